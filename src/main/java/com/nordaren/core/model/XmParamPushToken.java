package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Push token of this phone for an account.
 */
public class XmParamPushToken implements Serializable {
    private String userName;
    /**
     * tokenType goes with the token. Logins pass the same pair as XmLoginInfo.token and
     * mTokenType.
     */
    private int tokenType;
    private String token;

    public XmParamPushToken() {
    }

    /**
     * XmSetPushToken hands the whole object to the native layer as it is.
     */
    public XmParamPushToken(String userName, int tokenType, String token) {
        this.userName = userName;
        this.tokenType = tokenType;
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
