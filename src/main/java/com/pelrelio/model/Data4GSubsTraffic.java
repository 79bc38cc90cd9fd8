/*
 * Holds a 4G data plan's total traffic, remaining traffic, plan state code and an expiry value
 * kept as text.
 */
package com.pelrelio.model;

public class Data4GSubsTraffic {

    private String expire_t;
    private int total_flow;//流量总量
    private int residual_flow;//剩余流量
    private int state;//套餐状态

    /**
     * Returns residual_flow; this getter name drops the field's suffix, unlike getTotal_flow.
     */
    public int getResidual() {
        return residual_flow;
    }

    public int getState() {
        return state;
    }

    public int getTotal_flow() {
        return total_flow;
    }

    public void setExpire_t(String expire_t) {
        this.expire_t = expire_t;
    }

    public void setResidual_flow(int residual_flow) {
        this.residual_flow = residual_flow;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotal_flow(int total_flow) {
        this.total_flow = total_flow;
    }
}
