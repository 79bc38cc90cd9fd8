/*
 * Holds identifiers and signal readings for a cellular module, where the cgsn value also serves as
 * the IMEI.
 */
package com.nordaren.core.model;

import androidx.annotation.NonNull;

public class Xm4GDeviceParam {
	private String iccid;
	private String imsi;
	private String cgsn;
	private int RSSI;
	private String technology;

	public String getCgsn() {
		return cgsn;
	}

	public String getIccid() {
		return iccid;
	}

	/**
	 * Returns the cgsn field, since there is no separate IMEI field, so setCgsn changes what both
	 * getters return.
	 */
	public String getImei() {
		return cgsn;
	}

	public String getImsi() {
		return imsi;
	}

	public int getOper() {
		return oper;
	}

	public int getRSSI() {
		return RSSI;
	}

	public String getTechnology() {
		return technology;
	}

	public void setCgsn(String cgsn) {
		this.cgsn = cgsn;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setOper(int oper) {
		this.oper = oper;
	}

	public void setRSSI(int rSSI) {
		RSSI = rSSI;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	private int oper;

	@NonNull
	@Override
	public String toString() {
		// Leaves out iccid, so two objects that differ only in that field print the same.
		return "RSSI:" + RSSI + ", oper:" + oper +
				", technology:" + technology +
				", imsi:" + imsi + ", cgsn:" + cgsn;
	}
}
