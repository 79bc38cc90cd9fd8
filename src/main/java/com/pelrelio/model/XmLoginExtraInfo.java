package com.pelrelio.model;

/**
 * What the app keeps of the last login besides the login data: the account's user id (0 when
 * logged out).
 */
public class XmLoginExtraInfo {
    private int userId;

    public int getUserId() {
        return userId;
    }

    /**
     * 0 is the logged-out value.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}
