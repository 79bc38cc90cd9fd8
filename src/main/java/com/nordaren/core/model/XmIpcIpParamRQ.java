/*
 * Describes one ping request for a camera: the requesting user id, the address as a long, a
 * timeout in milliseconds and a reserve array. XmIpcIpParamRT has the same user_id and ip fields
 * alongside its result.
 */
package com.nordaren.core.model;

public class XmIpcIpParamRQ {
    private int user_id;
    private long ip;
    private int time_out_value;       //ping超时，ms
    private int reserve[];
    private int cameraId;

    /**
     * Leaves reserve null until setReserve is called.
     */
    public XmIpcIpParamRQ(){
    }

    public XmIpcIpParamRQ(int cameraId, int user_id, long ip, int time_out_value, int[] reserve) {
        this.cameraId = cameraId;
        this.user_id = user_id;
        this.ip = ip;
        this.time_out_value = time_out_value;
        // The array is stored by reference, so later changes by the caller show through
        // getReserve.
        this.reserve = reserve;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getIp() {
        return ip;
    }

    public void setIp(long ip) {
        this.ip = ip;
    }

    public int getTime_out_value() {
        return time_out_value;
    }

    public void setTime_out_value(int time_out_value) {
        this.time_out_value = time_out_value;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }
}
