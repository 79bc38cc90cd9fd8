/*
 * Holds the outcome of one ping: user id, address, measured delay and a result code taken from the
 * NET_PING_* constants, whose values 0 to 6 match the comment on result.
 */
package com.nordaren.core.model;

public class XmIpcIpParamRT {
    /**
     * 0 is the only success code; 1 to 6 each name a distinct failure.
     */
    public final static int NET_PING_OK = 0;
    public final static int NET_PING_TIMEOUT = 1;
    public final static int NET_PING_SOCK_ERROR = 2;
    public final static int NET_PING_SOCK_SEND_ERROR = 3;
    public final static int NET_PING_SOCK_RECV_ERROR = 4;
    public final static int NET_PING_DOMAIN_NAME = 5;
    public final static int NET_PING_DATA_ERROR = 6;

    private int user_id;
    private long ip;
    private int delay_time;       //ping的时间
    private int result;           //ping结果,0: ping网络OK,1: ping超时，2: ping网络socket error,3: 发送报文失败,4:接收报文失败,5:域名解析失败6:报文格式错
    private int cameraId;

    /**
     * Every field stays 0, so a default-built instance reads as NET_PING_OK.
     */
    public XmIpcIpParamRT(){
    }

    public XmIpcIpParamRT(int cameraId, int user_id, long ip, int delay_time, int result) {
        this.cameraId = cameraId;
        this.user_id = user_id;
        this.ip = ip;
        this.delay_time = delay_time;
        this.result = result;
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

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
