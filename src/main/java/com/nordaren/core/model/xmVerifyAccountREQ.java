/*
 * Request body holding a user name and a password or verification code, set through the
 * constructor or setters.
 */
package com.nordaren.core.model;

public class xmVerifyAccountREQ {
    //其值范围为1-20个字符，由字母+数字组成
    private String user_name;
    //用户密码(登陆)或验证码(注册)
    private String pass;

    public xmVerifyAccountREQ() {
    }

    public String getPass() {
        return pass;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Stores both values as given, and the 1–20 letters-and-digits rule for user_name is not
     * enforced here.
     */
    public xmVerifyAccountREQ(String user_name, String pass) {
        this.user_name = user_name;
        this.pass = pass;
    }
}
