package com.pelrelio.model;

public class XmCloudState {
    //云存储状态
    /**
     *  未知
     * an unknown state of cloud service that device support.
     */
    public static final int UnKnow = 0;
    /**
     * 设备不支持云存储
     * the state of cloud service that device unsupport.
     */

    public static final int NotSupportCloud = 1;
    /**
     * 不在线，没有订单
     * ac state that devcie was not online and no order.
     */
    public static final int NotOnLineAndNoOrder = 1;

    /**
     * 设备支持云存储但是没有购买
     * ac state that devcie was support cloud but not buy.
     */
    public static final int SupportCloudAndNotBuy = 2;
    /**
     * 设备支持云存储已经过期
     * ac state that devcie was support cloud but expired.
     */
    public static final int SupportCloudAndBuyBefore = 3;
    /**
     * 设备支持切在有效期中
     * ac state that devcie was support cloud and already buy.
     */
    public static final int SupportCloudAndBuy = 4;

}
