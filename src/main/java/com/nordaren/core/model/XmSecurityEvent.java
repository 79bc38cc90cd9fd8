/*
 * Reports one security event as a type code, expected to be one of five constants from 0 to 4,
 * along with a security version. toString turns the object into JSON with Gson on each call.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

public class XmSecurityEvent {
    /**
     * 不需要处理
     */
    public static final int EventSecurityOK = 0;

    /**
     * 需要用户去设置密码
     */
    public static final int EventSecurityNeedDefaultPsw = 1;
    /**
     * 默认密码错误
     */
    public static final int EventSecurityDefaultPswError = 2;
    /**
     * 出厂默认密码，建议用户去设置密码
     */
    public static final int EventSecurityNeedCustomPsw = 3;
    /**
     * 自定义密码错误
     */
    public static final int EventSecurityCustomPswError = 4;

    /**
     * Not checked against the constants; the default of 0 equals EventSecurityOK.
     */
    private int mEventType;
    private int mSecurityVersion;

    public int getmEventType() {
        return mEventType;
    }

    public int getmSecurityVersion() {
        return mSecurityVersion;
    }

    public void setmEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public void setmSecurityVersion(int mSecurityVersion) {
        this.mSecurityVersion = mSecurityVersion;
    }

    @Override
    public String toString() {
        // Gson skips static fields by default, so the JSON holds only mEventType and
        // mSecurityVersion, keyed by those field names.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
