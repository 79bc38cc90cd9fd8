package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Request for a verification code.
 */
public class xmVerifycodeREQ implements Serializable {
    private String userName;
    private int type;
    /**
     * An int code, not a locale string. type and language go to native_getVerificationCode as
     * given.
     */
    private int language;

    public xmVerifycodeREQ() {
    }

    public xmVerifycodeREQ(String userName, int type, int language) {
        this.userName = userName;
        this.type = type;
        this.language = language;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
