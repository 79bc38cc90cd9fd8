/*
 * Pairs a preset point name with its zoom parameters and an integer preset time; XmSetIpcGurad
 * holds an array of these.
 */
package com.nordaren.core.model;

public class XmPresentParam {
	String pointname;
	XmZoomPara para;
	int presentTime;
	public String getPointname() {
		return pointname;
	}
	public void setPointname(String pointname) {
		this.pointname = pointname;
	}
	public XmZoomPara getPara() {
		return para;
	}
	public void setPara(XmZoomPara para) {
		this.para = para;
	}
	public int getPresentTime() {
		return presentTime;
	}
	public void setPresentTime(int presentTime) {
		this.presentTime = presentTime;
	}
	
	
}
