/*
 * Holds one device network setup as plain ints: a DHCP flag, an IP address, a mask and a gateway,
 * plus a two-slot DNS array and a four-slot reserve array. The no-argument constructor creates
 * those arrays. The full constructor keeps the caller's arrays as given. toString prints the
 * scalar fields and both DNS slots, and clone builds a copy that has arrays of its own.
 */
package com.nordaren.core.model;

public class XmNetworkInfo {
    private int dhcp_enable;
    private int ip;
    private int mask;
    private int gateway;
    private int[] dnsaddr;
    private int[] reserve;

    public int getDhcp_enable() {
        return dhcp_enable;
    }

    public int[] getDnsaddr() {
        return dnsaddr;
    }

    public int getGateway() {
        return gateway;
    }

    public int getIp() {
        return ip;
    }

    public int getMask() {
        return mask;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setDhcp_enable(int dhcp_enable) {
        this.dhcp_enable = dhcp_enable;
    }

    public void setDnsaddr(int[] dnsaddr) {
        this.dnsaddr = dnsaddr;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }

    public XmNetworkInfo() {
        // Two DNS slots, which matches the two indices that toString reads.
        dnsaddr = new int[2];
        reserve = new int[4];
    }

    @Override
    public String toString() {
        // Reads dnsaddr[0] and dnsaddr[1] directly, so dnsaddr needs at least two entries; reserve
        // is not printed.
        String info = "dhcp_enable:" + getDhcp_enable() + ",ip:" + getIp() + ",mask:" + getMask() + ",gateway:" + getGateway() +
                "," + "dnsaddr:" + dnsaddr[0] + "、" + dnsaddr[1];
        return info;
    }

    @Override
    public XmNetworkInfo  clone() throws CloneNotSupportedException{
        XmNetworkInfo net = new XmNetworkInfo();
        net.dhcp_enable = dhcp_enable;
        net.ip = ip;
        net.mask = mask;
        net.gateway = gateway;
        // The arrays are cloned and not shared, so writing to the copy's slots leaves this object
        // unchanged; a null array stays null.
        net.dnsaddr = dnsaddr== null? null:dnsaddr.clone();
        net.reserve = reserve== null? null:reserve.clone();
        return net;
    }

    public XmNetworkInfo(int dhcp_enable, int ip, int mask, int gateway, int[] dnsaddr, int[] reserve) {
        this.dhcp_enable = dhcp_enable;
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        // Both arrays are stored by reference, so later changes the caller makes to them show
        // through here.
        this.dnsaddr = dnsaddr;
        this.reserve = reserve;
    }
}
