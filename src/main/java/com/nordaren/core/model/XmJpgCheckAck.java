/*
 * Holds the answer of a JPEG check: a security type and version, a boolean result and an error
 * code, each set and read through plain accessors with no validation.
 */
package com.nordaren.core.model;

public class XmJpgCheckAck {
    /**
     * Three int codes 0, 1 and 2; no method here checks securityType against them.
     */
    public final static int NoEncrypt = 0;
    public final static int Encrypted = 1;
    public final static int Decrypted = 2;

    private int securityType;
    private int securityVersion;
    private boolean checkRet;
    private int decriptErrCode;

    public int getDecriptErrCode() {
        return decriptErrCode;
    }

    public int getSecurityType() {
        return securityType;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public boolean isCheckRet() {
        return checkRet;
    }

    public void setCheckRet(boolean checkRet) {
        this.checkRet = checkRet;
    }

    public void setDecriptErrCode(int decriptErrCode) {
        this.decriptErrCode = decriptErrCode;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }
}
