/*
 * Holds one device record as a plain mutable bean with nine fields, filled through the setters or
 * the all-field constructor and rendered as JSON by toString. Gson serializes private fields under
 * their own names, so these snake_case field names are the JSON keys, and renaming a field changes
 * the text toString produces.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

public class NordaRenInfo {
    public NordaRenInfo() {
    }

    private int device_id;
    private String device_name;
    private String device_params;
    private String device_passwd;
    private String device_sn;
    private int device_type;
    private String login_server_code;
    /**
     * The manager server address is kept as an int rather than dotted text, so any conversion to
     * or from a printable address happens outside this class.
     */
    private int manage_server_ip;
    private String not_used;

    public int getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_params() {
        return device_params;
    }

    public String getDevice_passwd() {
        return device_passwd;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public int getDevice_type() {
        return device_type;
    }

    public String getLogin_server_code() {
        return login_server_code;
    }

    public int getManage_server_ip() {
        return manage_server_ip;
    }

    public String getNot_used() {
        return not_used;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_params(String device_params) {
        this.device_params = device_params;
    }

    public void setDevice_passwd(String device_passwd) {
        this.device_passwd = device_passwd;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setLogin_server_code(String login_server_code) {
        this.login_server_code = login_server_code;
    }

    public void setManage_server_ip(int manage_server_ip) {
        this.manage_server_ip = manage_server_ip;
    }

    public void setNot_used(String not_used) {
        this.not_used = not_used;
    }

    /**
     * A new Gson is built on each call. Null strings are left out of the output by Gson's default
     * settings, and every field with a value is written, device_passwd included.
     */
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * The parameter order differs from the field order: sn comes before params and name, the
     * server int before the login code, and type comes last. Positional callers must follow this
     * signature, not the field list.
     */
    public NordaRenInfo(int device_id, String device_sn, String device_params, String device_name, String device_passwd, int manage_server_ip, String login_server_code, String not_used, int device_type) {
        this.device_id = device_id;
        this.device_sn = device_sn;
        this.device_params = device_params;
        this.device_name = device_name;
        this.device_passwd = device_passwd;
        this.manage_server_ip = manage_server_ip;
        this.login_server_code = login_server_code;
        this.not_used = not_used;
        this.device_type = device_type;
    }
}
