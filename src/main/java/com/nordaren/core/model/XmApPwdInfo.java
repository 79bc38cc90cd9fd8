/*
 * Holds an access-point password with an encryption-type flag and two reserve ints. The two
 * constants give 0 for unencrypted and 1 for encrypted.
 */
package com.nordaren.core.model;

public class XmApPwdInfo {
    public static final int Encrypt_Type_Unencrypted = 0;
    public static final int Encrypt_Type_Encrypted = 1;

    private int encrypt_type;
    private String password;
    private int reserve1;
    private int reserve2;

    public int getEncrypt_type() {
        return encrypt_type;
    }

    public void setEncrypt_type(int encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    /**
     * Leaves encrypt_type at 0, which equals Encrypt_Type_Unencrypted, and password at null.
     */
    public XmApPwdInfo() {
    }

    /**
     * Stores each argument as given, with no check that encrypt_type is one of the two constants.
     */
    public XmApPwdInfo(int encrypt_type, String password, int reserve1, int reserve2) {
        this.encrypt_type = encrypt_type;
        this.password = password;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
    }
}
