/*
 * Gathers the values of a guard or preset request: a version, user and device ids, an enable flag,
 * an array of XmPresentParam, a command code, a start preset and a preset count. The five
 * constants give the command codes 0 to 4 used in iCommand. toString renders the whole object,
 * including nested presets, as JSON through Gson.
 */
package com.nordaren.core.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class XmSetIpcGurad {

    public static final int PTZ_OPERATION_SET_PRESET    = 0;            /** 设置指定编号的预置点   **/
    public static final int PTZ_OPERATION_CLEAR_PRESET  = 1;            /** 清除指定编号的预置点   **/
    public static final int PTZ_OPERATION_GOTO_PRESET   = 2;            /** 转到指定编号的预置点   **/
    public static final int PTZ_OPERATION_START_TOUR    = 3;            /** 开始巡航               **/
    public static final int PTZ_OPERATION_STOP_TOUR     = 4;


    int iversion;
    int user_id;
    int device_id;
    int iEnable;
    /**
     * Gson writes this array with each element's name, zoom parameters and time; a null array is
     * left out of the JSON.
     */
    XmPresentParam  []iGuard;
    int iCommand;           /*	0, 设置预置点;                  1，清除预置点;   2,  转到到预置点
                                                    3, 启动连续画面;                4, 停止连续画面*/
    int Start_Preset;       /*表动作到哪个预置点*/
    /**
     * Nothing in this class ties this count to the length of iGuard; each is set on its own.
     */
    int iPreset_num;

    public int getDevice_id() {
        return device_id;
    }

    public int getIversion() {
        return iversion;
    }

    public int getStart_Preset() {
        return Start_Preset;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getiCommand() {
        return iCommand;
    }

    public int getiEnable() {
        return iEnable;
    }

    public XmPresentParam[] getiGuard() {
        return iGuard;
    }

    public int getiPreset_num() {
        return iPreset_num;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setIversion(int iversion) {
        this.iversion = iversion;
    }

    public void setStart_Preset(int start_Preset) {
        Start_Preset = start_Preset;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setiCommand(int iCommand) {
        this.iCommand = iCommand;
    }

    public void setiEnable(int iEnable) {
        this.iEnable = iEnable;
    }

    public void setiGuard(XmPresentParam[] iGuard) {
        this.iGuard = iGuard;
    }

    public void setiPreset_num(int iPreset_num) {
        this.iPreset_num = iPreset_num;
    }

    @NonNull
    @Override
    public String toString() {
        // The JSON keys are the field names as written, such as iversion and Start_Preset, so
        // renaming a field changes the output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
