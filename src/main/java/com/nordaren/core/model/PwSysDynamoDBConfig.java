package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Cloud table client settings.
 */
public class PwSysDynamoDBConfig implements Serializable {
    private String access;
    private String secret;
    private String position;

    /**
     * Leaves access, secret and position null until the setters run.
     */
    public PwSysDynamoDBConfig() {
    }

    /**
     * Arguments are stored as given in the order access, secret, position; all are strings, so a
     * swap compiles silently.
     */
    public PwSysDynamoDBConfig(String access, String secret, String position) {
        this.access = access;
        this.secret = secret;
        this.position = position;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
