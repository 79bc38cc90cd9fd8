package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A user that a device is shared with.
 */
public class XmSharedUserInfo implements Serializable {
    /**
     * The id that xmDeleteShareDevice takes as authorizeid to end this user's share of the device.
     */
    private int authorizeId;
    private String username;

    public XmSharedUserInfo() {
    }

    public XmSharedUserInfo(int authorizeId, String username) {
        this.authorizeId = authorizeId;
        this.username = username;
    }

    public int getAuthorizeId() {
        return authorizeId;
    }

    public void setAuthorizeId(int authorizeId) {
        this.authorizeId = authorizeId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
