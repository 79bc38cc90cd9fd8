package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Upgrade request for an IoT device.
 */
public class XmIotUpgrade implements Serializable {
    private String uuid;
    private String url;
    private String version;

    public XmIotUpgrade() {
    }

    /**
     * Three strings in the order uuid, url, version; a swap compiles silently, so keep this order.
     */
    public XmIotUpgrade(String uuid, String url, String version) {
        this.uuid = uuid;
        this.url = url;
        this.version = version;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
