/*
 * Holds one cloud notice: the function it concerns, how and when to show it (style, delay,
 * priority), its message texts and image, a URL, and a result code. It implements Serializable so
 * Java serialization can write it, and toString returns Gson JSON.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class XmCloudInformation implements Serializable {
    /**
     * CLOUD_FUNCTION_* are String codes matching the type of the function field, and Style_* are
     * ints matching style. Neither setter checks its argument against these constants.
     */
    public static final String CLOUD_FUNCTION_BUY = "B";
    public static final String CLOUD_FUNCTION_RENEWAL = "R";
    public static final int Style_dialog = 1;
    public static final int Style_none = 4;
    public static final int Style_point = 2;
    public static final int Style_text = 3;
    private int URL_set;
    private int delay;
    private String function;
    private String operation;
    private int priority;
    private int result_code;
    private String server;
    /**
     * The numbers in style_1_* and style_3_* match Style_dialog (1) and Style_text (3).
     * Style_point and Style_none have no text field named after them.
     */
    private String style_1_image;
    private String style_1_msg;
    private String style_3_msg;

    /**
     * Gson uses field names as they are, so these two fields appear under the JSON keys "URL" and
     * "style", and URL_set appears as "URL_set".
     */
    private String URL;
    private int style;

    public int getDelay() {
        return this.delay;
    }

    public String getFunction() {
        return this.function;
    }

    public String getOperation() {
        return this.operation;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getResult_code() {
        return this.result_code;
    }

    public String getServer() {
        return this.server;
    }

    public int getStyle() {
        return this.style;
    }

    public String getStyle_1_image() {
        return this.style_1_image;
    }

    public String getStyle_1_msg() {
        return this.style_1_msg;
    }

    public String getStyle_3_msg() {
        return this.style_3_msg;
    }

    public String getURL() {
        return this.URL;
    }

    public int getURL_set() {
        return this.URL_set;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setStyle_1_image(String style_1_image) {
        this.style_1_image = style_1_image;
    }

    public void setStyle_1_msg(String style_1_msg) {
        this.style_1_msg = style_1_msg;
    }

    public void setStyle_3_msg(String style_3_msg) {
        this.style_3_msg = style_3_msg;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public void setURL_set(int urlSet) {
        this.URL_set = urlSet;
    }

    /**
     * A fresh Gson is built on each call. Static constants are skipped, null strings are omitted,
     * and ints such as delay and priority are written even when 0.
     */
    public String toString() {
        return new Gson().toJson(this);
    }
}
