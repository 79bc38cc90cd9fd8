package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Stream encryption setting of a camera: type, level and the security version of its password.
 */
public class XmEncryption implements Serializable {
    private int type;
    private int level;
    private int securityVersion;

    /**
     * The only constructor; type, level and security version start at 0 and are set one by one.
     */
    public XmEncryption() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }

    @Override
    public String toString() {
        // Lists all three fields, in declaration order.
        return "XmEncryption{type=" + type + ", level=" + level + ", securityVersion=" + securityVersion + "}";
    }
}
