/*
 * Pairs a numeric user id with a username in public, directly writable fields.
 */
package com.pelrelio.model;

public class DevShareUser {

    public int userId;
    public String username;

    public DevShareUser() {
    }

    public DevShareUser(int userId, String username) {
        this.userId = userId;
        this.username = username;
    }
}
