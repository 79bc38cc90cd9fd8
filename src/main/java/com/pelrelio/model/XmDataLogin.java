/*
 * Carries login input in public, writable fields. Each constructor fills only its own subset, so
 * the other fields keep default values.
 */
package com.pelrelio.model;

public class XmDataLogin {
    public int loginWay;
    public String account;
    public String password;
    public String headUrl;
    public String nickName;
    public String code;
    public long mgrIp;

    /**
     * Leaves headUrl, nickName and code null.
     */
    public XmDataLogin(int loginWay, String account, String password, long mgrIp) {
        this.loginWay = loginWay;
        this.account = account;
        this.password = password;
        this.mgrIp = mgrIp;
    }

    /**
     * Leaves mgrIp at 0.
     */
    public XmDataLogin(int loginWay, String account, String password, String headUrl, String nickName, String code) {
        this.loginWay = loginWay;
        this.account = account;
        this.password = password;
        this.headUrl = headUrl;
        this.nickName = nickName;
        this.code = code;
    }
}
