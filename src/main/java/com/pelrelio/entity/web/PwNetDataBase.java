package com.pelrelio.entity.web;

/**
 * Reply of the app's web API: result code, message and data.
 */
public class PwNetDataBase<T> {
    private int code;
    private String msg;
    private T data;

    @Override
    public String toString() {
        // String concatenation prints a null msg or data as "null" and otherwise uses data's own
        // toString.
        return "PwNetDataBase{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
