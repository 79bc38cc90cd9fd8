/*
 * Holds a socket device's reported state, made up of a params string, a version string and the
 * current status. isOpen turns the status into a boolean.
 */
package com.nordaren.core.model;

public class xmDeviceSocketState {
    //0 今开启不支持倒计时，1 今开启支持倒计时
    private String device_params;
    //现设备版本号
    private String device_version;
    //1 今开启插座当前状态
    private int cur_status;

    //1 今开启插座当前状态: 1 : 开启， 0 : 关闭
    public int getCur_status() {
        return cur_status;
    }

    public String getDevice_params() {
        return device_params;
    }

    public String getDevice_version() {
        return device_version;
    }

    /**
     * Only 1 counts as open. 0, any other value, and the 0 default of an object built with the
     * no-arg constructor all give false.
     */
    public boolean isOpen(){ return cur_status == 1;}

    public void setCur_status(int cur_status) {
        this.cur_status = cur_status;
    }

    public void setDevice_params(String device_params) {
        this.device_params = device_params;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public xmDeviceSocketState() {
    }

    public xmDeviceSocketState(String device_params, String device_version, int cur_status) {
        this.device_params = device_params;
        this.device_version = device_version;
        this.cur_status = cur_status;
    }
}
