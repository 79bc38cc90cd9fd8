package com.nordaren.core.model;

/**
 * 网络
 */
public class XmDeviceNetworkConfig {
    /**
     * state = null  未设置 state = 0 成功
     * state & 0x01 IP冲突
     * state & 0x02 网络未知错误
     */
    public static int STATIC_IP_RESULT_SUCCESS = 0x00;
    /**
     * These are distinct bits, so a state may carry both conflict and unknown at once; test with a
     * mask, not equality.
     */
    public static int STATIC_IP_RESULT_IP_CONFLICT = 0x01;
    public static int STATIC_IP_RESULT_IP_UNKNOWN = 0x02;

    private int cur_net; //0 有线 1 WIFI 2 无连接
    private boolean result = false;  //本次设置结果
    private XmNetworkInfo ethInfo;  //有线网络信息
    private XmNetworkInfo wifiInfo; //WIFI
    /**
     * Index 0 holds the static-IP result state; the accessors only touch it when the array length
     * is at least 8.
     */
    private int reserve[] = new int[8]; //预留

    /**
     * 获取当前的网络状态 0 有线 1 WIFI 2 无连接
     *
     * @return 网络状态
     */
    public int getCur_net() {
        return cur_net;
    }

    /**
     * 获取是否使用了DHCP
     *
     * @return 是否使用DHCP
     */
    public boolean getDhcpEnable() {
        // Uses ethInfo or wifiInfo according to cur_net without a null check, so the matching info
        // must be set first; any other cur_net returns false.
        switch (cur_net) {
            case 0:
                return ethInfo.getDhcp_enable() == 1 ? true : false;
            case 1:
                return wifiInfo.getDhcp_enable() == 1 ? true : false;
            default:
                return false;
        }
    }

    /**
     * 获取有线网络信息
     *
     * @return 有线网络信息
     */
    public XmNetworkInfo getEthInfo() {
        return ethInfo;
    }

    /**
     * 获取当前IP地址
     *
     * @return IP地址
     */
    public int getIp() {
        // Returns 0 when cur_net is neither 0 nor 1, which cannot be told apart from a real zero
        // address.
        switch (cur_net) {
            case 0:
                return ethInfo.getIp();
            case 1:
                return wifiInfo.getIp();
            default:
                return 0;
        }
    }
    /**
     * 获取当前IP地状态
     * @return - STATIC_IP_RESULT_SUCCESS;
                STATIC_IP_RESULT_IP_CONFLICT;
                STATIC_IP_RESULT_IP_UNKNOWN;
     */
    public int getIpState() {
        // A null or short reserve reports the unknown state rather than success.
        if(reserve != null && reserve.length >= 8){
            return reserve[0];
        }
        return STATIC_IP_RESULT_IP_UNKNOWN;
    }


    /**
     * 获取当前网络地址的掩码
     *
     * @return 掩码
     */
    public int getMask() {
        switch (cur_net) {
            case 0:
                return ethInfo.getMask();
            case 1:
                return wifiInfo.getMask();
            default:
                return 0;
        }
    }

    /**
     * 获取当前网络信息
     *
     * @return 当前网络信息
     */
    public XmNetworkInfo getNetInfo() {
        switch (cur_net) {
            case 0:
                return ethInfo;
            case 1:
                return wifiInfo;
            default:
                return null;
        }
    }

    /**
     * 获取预留数据
     *
     * @return 预留数据
     */
    public int[] getReserve() {
        return reserve;
    }

    /**
     * 获取WIFI网络信息
     *
     * @return WIFI网络信息
     */
    public XmNetworkInfo getWifiInfo() {
        return wifiInfo;
    }

    /**
     * 获取本次配置是否设置正确
     *
     * @return 是否设置成功
     */
    public boolean isResult() {
        return result;
    }

    /**
     * 重置结果集合
     */
    public void resetResultData() {
        // Clears only result and reserve[0]; the network infos are left as they are.
        result = false;
        if(reserve != null && reserve.length >= 8){
            reserve[0] = 0;
        }
    }

    /**
     * 设置网络状态
     *
     * @param cur_net 0 有线 1 WIFI 2 无连接
     */
    public void setCur_net(int cur_net) {
        this.cur_net = cur_net;
    }

    /**
     * 设置是否使用DHCP
     *
     * @param dhcp_enable 是否使用DHCP
     */
    public void setDhcpEnable(int dhcp_enable) {
        // When cur_net is neither 0 nor 1, the call is silently ignored.
        switch (cur_net) {
            case 0:
                ethInfo.setDhcp_enable(dhcp_enable);
                break;
            case 1:
                wifiInfo.setDhcp_enable(dhcp_enable);
                break;
            default:
                break;
        }
    }

    /**
     * 设置有线网络信息
     *
     * @param ethInfo 网络信息
     */
    public void setEthInfo(XmNetworkInfo ethInfo) {
        this.ethInfo = ethInfo;
    }

    /**
     * 设置当前网络地址
     *
     * @param ip 网络地址
     */
    public void setIp(int ip) {
        switch (cur_net) {
            case 0:
                ethInfo.setIp(ip);
                break;
            case 1:
                wifiInfo.setIp(ip);
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前IP地状态
     * @param state - STATIC_IP_RESULT_SUCCESS;
    STATIC_IP_RESULT_IP_CONFLICT;
    STATIC_IP_RESULT_IP_UNKNOWN;
     */
    public void setIpState(int state) {
        if(reserve != null && reserve.length >= 8){
            reserve[0] = state;
        }
    }

    /**
     * 设置预留数据
     *
     * @param reserve 预留
     */
    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }

    /**
     * 设置本次配置是否设置正确
     *
     * @param result 是否设置正确
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * 设置WIFI信息
     *
     * @param wifiInfo WIFI信息
     */
    public void setWifiInfo(XmNetworkInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("cur_net:" + cur_net + ", ");
        // Throws if reserve is null, and reading reserve[7] needs at least 8
        // entries. Only the first and last reserve entries are printed.
        builder.append("ethInfo:" + ethInfo + ", ");
        builder.append("wifiInfo:" + wifiInfo + ", ");
        builder.append("reserve:" + reserve[0] + "," + reserve[7]);
        return builder.toString();
    }

    @Override
    public XmDeviceNetworkConfig clone() throws CloneNotSupportedException {
        // The copy is built by hand rather than with super.clone(), and the nested infos and the
        // reserve array are copied too. result is not copied, so the clone starts with false.
        XmDeviceNetworkConfig next = new XmDeviceNetworkConfig();
        next.cur_net = this.cur_net;
        next.ethInfo = this.ethInfo == null ? null : this.ethInfo.clone();
        next.wifiInfo = this.wifiInfo == null ? null : this.wifiInfo.clone();
        next.reserve = this.reserve == null ? null : this.reserve.clone();
        return next;
    }

    /**
     * The reserve array is stored by reference, so later changes by the caller show through this
     * object.
     */
    public XmDeviceNetworkConfig(int curNet, XmNetworkInfo ethInfo, XmNetworkInfo wifiInfo, int[] reserve) {
        super();
        this.cur_net = curNet;
        this.ethInfo = ethInfo;
        this.wifiInfo = wifiInfo;
        this.reserve = reserve;
    }

    public XmDeviceNetworkConfig() {
        super();
    }

}
