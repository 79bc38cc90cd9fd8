/*
 * Holds a network reply: a numeric code, a message, the raw JSON text and an optional parsed
 * JSONObject, with isSuccess treating code 0 as success.
 */
package com.pelrelio.entity.web;

import java.io.Serializable;

import org.json.JSONObject;

public class NetResponseBody implements Serializable {
    private int code;
    private String msg;
    private String rawJson;
    /**
     * transient keeps this field out of Java serialization, so a deserialized copy has rootJson
     * null until setRootJson is called again; rawJson still holds the text.
     */
    private transient JSONObject rootJson;

    public NetResponseBody() {
    }

    public NetResponseBody(int code, String msg, String rawJson) {
        this.code = code;
        this.msg = msg;
        this.rawJson = rawJson;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRawJson() {
        return rawJson;
    }

    public JSONObject getRootJson() {
        return rootJson;
    }

    /**
     * A body made with the no-argument constructor has code 0 and so counts as success until
     * setCode changes it.
     */
    public boolean isSuccess() {
        return getCode() == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setRootJson(JSONObject rootJson) {
        this.rootJson = rootJson;
    }

    @Override
    public String toString() {
        return "NetResponseBody{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", rawJson='" + rawJson + '\'' +
                '}';
    }
}
