package com.hiflying.smartlink;

/**
 * Stand-in for the smart-link Wi-Fi library's SmartLinkedModule (not served): a Wi-Fi module that
 * answered the smart-link broadcast, with its mac, ip and id.
 */
public class SmartLinkedModule {
    private final String mac;
    private final String ip;
    private final String id;

    public SmartLinkedModule(String mac, String ip, String id) {
        this.mac = mac;
        this.ip = ip;
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getId() {
        return id;
    }
}
