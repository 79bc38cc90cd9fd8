/*
 * Holds a guard setting: a version, an on/off flag, a preset count and an array of XmPresentParam
 * entries, with plain accessors.
 */
package com.nordaren.core.model;

public class XmIpcGuardInfo {
    int iversion;
    int iEnable;  //0:关，1:开
    /**
     * Stored apart from iGuard; nothing here keeps it equal to iGuard.length.
     */
    int iPreset_num;
    XmPresentParam[] iGuard;//守望相关参数数组；

    public int getIversion() {
        return iversion;
    }

    public int getiEnable() {
        return iEnable;
    }

    public int getiPreset_num() {
        return iPreset_num;
    }

    public XmPresentParam[] getiGuard() {
        return iGuard;
    }

    public void setIversion(int iversion) {
        this.iversion = iversion;
    }

    public void setiEnable(int iEnable) {
        this.iEnable = iEnable;
    }

    public void setiPreset_num(int iPreset_num) {
        this.iPreset_num = iPreset_num;
    }

    public void setiGuard(XmPresentParam[] iGuard) {
        this.iGuard = iGuard;
    }
}
