package com.pelrelio.activity.login;

import org.json.JSONObject;

/**
 * Answers the calls that a terms page's script makes through the "PwAndroid" bridge.
 */
public interface JsBridgeHandler {
    /**
     * Lets the bridge tell which methods this handler answers.
     */
    boolean isSupported(String method);

    void onNoResult(String method, JSONObject paramsJson);

    String onWithResult(String method, JSONObject paramsJson);
}
