/*
 * Request body for adding a user: a user name plus two code strings supplied by the adding side,
 * filled by the constructor or setters with no checks.
 */
package com.nordaren.core.model;

public class xmAddUserREQ {
    private String userName;
    // 被添加用户的16进制代码的低8位码, 由添加方提供
    private String code1;
    // 被添加用户的16进制代码的高8位码, 由添加方提供
    private String code2;

    public xmAddUserREQ() {
    }

    public String getCode1() {
        return code1;
    }

    public String getCode2() {
        return code2;
    }

    public String getUserName() {
        return userName;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Arguments follow field order, so code1 comes before code2. Passing them swapped swaps the
     * low and high halves.
     */
    public xmAddUserREQ(String userName, String code1, String code2) {
        this.userName = userName;
        this.code1 = code1;
        this.code2 = code2;
    }
}
