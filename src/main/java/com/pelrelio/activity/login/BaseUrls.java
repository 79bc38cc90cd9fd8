package com.pelrelio.activity.login;

/**
 * The two addresses of the terms pages: the international one and the mainland one.
 */
public class BaseUrls {
    public final String enUrl;
    public final String cnUrl;

    public BaseUrls(String enUrl, String cnUrl) {
        this.enUrl = enUrl;
        this.cnUrl = cnUrl;
    }

    public String getEnUrl() {
        return enUrl;
    }

    public String getCnUrl() {
        return cnUrl;
    }

    @Override
    public String toString() {
        // For logging only. Java string concatenation prints a missing address as "null".
        return "BaseUrls{en=" + enUrl + ", cn=" + cnUrl + "}";
    }
}
