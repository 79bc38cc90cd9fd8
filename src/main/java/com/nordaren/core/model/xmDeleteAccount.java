package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Request to delete (cancel) an account.
 */
public class xmDeleteAccount implements Serializable {
    private String userName;
    /**
     * Text, unlike xmCode.code. It is passed to native_deleteAccount exactly as given.
     */
    private String code;

    public xmDeleteAccount() {
    }

    public xmDeleteAccount(String userName, String code) {
        this.userName = userName;
        this.code = code;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
