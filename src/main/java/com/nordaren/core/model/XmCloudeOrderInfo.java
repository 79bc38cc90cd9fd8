/*
 * Describes one cloud order for a device and user: the provider, an enable flag, the storage mode,
 * start and end times, and a config string from which getValidDays extracts a day count. It
 * implements Serializable, and toString delegates to toJsonString, so both return the same Gson
 * JSON.
 */
package com.nordaren.core.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class XmCloudeOrderInfo implements Serializable {

    boolean cloud_enable_state;
    int cloud_provider_id;
    String config;
    int device_id;
    /**
     * Start and end are plain ints. Nothing here compares them or checks them against the current
     * time.
     */
    int order_end_time;
    int order_start_time;
    int storage_mode;
    int user_id;

    public boolean getCloud_enable_state() {
        return this.cloud_enable_state;
    }

    public int getCloud_provider_id() {
        return this.cloud_provider_id;
    }

    public String getConfig() {
        return this.config;
    }

    public int getDevice_id() {
        return this.device_id;
    }

    public int getOrder_end_time() {
        return this.order_end_time;
    }

    public int getOrder_start_time() {
        return this.order_start_time;
    }

    public int getStorage_mode() {
        return this.storage_mode;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public void setCloud_enable_state(boolean cloud_enable_state) {
        this.cloud_enable_state = cloud_enable_state;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setOrder_end_time(int order_end_time) {
        this.order_end_time = order_end_time;
    }

    public void setOrder_start_time(int order_start_time) {
        this.order_start_time = order_start_time;
    }

    public void setStorage_mode(int storage_mode) {
        this.storage_mode = storage_mode;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @NonNull
    public String toString() {
        return toJsonString();
    }

    @NonNull
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    // config has the form "x|days"; returns -1 when absent or not a number
    public int getValidDays() {
        int days;
        if (this.config == null || this.config.isEmpty()) {
            return -1;
        }
        // The pipe is escaped because split takes a regular expression. For example, "7|30" splits
        // into ["7","30"] and gives 30, while "7|30|9" still reads only the second part.
        String[] split = this.config.split("\\|");
        // A config without a pipe, or with nothing after it such as "7|" (split drops the trailing
        // empty part), yields one part and returns -1.
        if (split == null || split.length < 2) {
            return -1;
        }
        try {
            // Integer.valueOf rejects spaces and decimals, so " 30" or "30.5" are caught below and
            // give -1. A config of "x|-1" parses to -1 and cannot be told apart from the missing
            // case.
            days = Integer.valueOf(split[1]).intValue();
        } catch (NumberFormatException e) {
            days = -1;
        }
        return days;
    }
}
