/*
 * Holds a user's permission summary, made up of a last-modification time and IOT and IPC flags,
 * set through the constructor or setters and printed as JSON.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

public class XmUserRightABS {
    //表示上次修改的截止时间点，即在从该时间点之后后台有过权限的修改
    private int last_modify_time;
    //0表示无IOT权限，1代表有IOT权限
    private int has_iot_dev;
    //表示无ipc权限，1代表有ipc权限
    private int has_ipc_dev;

    public XmUserRightABS() {
    }

    public int getHas_iot_dev() {
        return has_iot_dev;
    }

    public int getHas_ipc_dev() {
        return has_ipc_dev;
    }

    public int getLast_modify_time() {
        return last_modify_time;
    }

    public void setHas_iot_dev(int has_iot_dev) {
        this.has_iot_dev = has_iot_dev;
    }

    public void setHas_ipc_dev(int has_ipc_dev) {
        this.has_ipc_dev = has_ipc_dev;
    }

    public void setLast_modify_time(int last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    @Override
    public String toString() {
        // Gson writes the private fields under their Java names, e.g.
        // {"last_modify_time":0,"has_iot_dev":1,"has_ipc_dev":0}, so renaming a field changes the
        // JSON keys.
        return new Gson().toJson(this);
    }


    public XmUserRightABS(int last_modify_time, int has_iot_dev, int has_ipc_dev) {
        this.last_modify_time = last_modify_time;
        this.has_iot_dev = has_iot_dev;
        this.has_ipc_dev = has_ipc_dev;
    }
}
