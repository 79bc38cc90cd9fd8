package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Result code of an account verification call.
 */
public class xmCode implements Serializable {
    /**
     * VerifyAccount and getVerificationCode return this. msg carries the text that goes with code.
     */
    private int code;
    private String msg;

    public xmCode() {
    }

    public xmCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
