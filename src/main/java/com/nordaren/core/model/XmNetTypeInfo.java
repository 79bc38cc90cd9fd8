/*
 * Names network operator types as strings and as int codes, and wraps one int code per instance.
 */
package com.nordaren.core.model;

public class XmNetTypeInfo {
    public final static String NET_NAME_EDU = "net_edu";               //教育类型
    public final static String NET_NAME_TEL = "net_tel";               //电信类型
    public final static String NET_NAME_CNC = "net_cnc";             //联通类型
    public final static String NET_NAME_WORLD = "net_world";          //国际类型
    public final static String NET_NAME_CMC = "net_cmc";            //移动类型

    public final static int NET_TYPE_UNKNOW = 0;
    /**
     * EDU, WORLD and UNKNOW all equal 0, so a stored 0 cannot tell these three apart; only TEL,
     * CNC and CMC have distinct codes.
     */
    public final static int NET_TYPE_EDU = 0;
    public final static int NET_TYPE_TEL = 1;
    public final static int NET_TYPE_CNC = 2;
    public final static int NET_TYPE_WORLD = 0;
    public final static int NET_TYPE_CMC = 3;
    /**
     * 0x11 is 17, outside the 0 to 3 range of the other codes.
     */
    public final static int XM_NET_4G = 0x11;               //4G网络

    private int net_type;

    public int getNet_type() {
        return net_type;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public XmNetTypeInfo(int net_type) {
        this.net_type = net_type;
    }
}
