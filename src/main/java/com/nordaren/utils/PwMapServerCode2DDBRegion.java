/*
 * Maps a server code, ignoring case, to a DynamoDB region name. An empty code falls back to the
 * "ca" entry, and an unknown code falls back to "us-west-1".
 */
package com.nordaren.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves DynamoDB endpoint region from server code.
 */
public class PwMapServerCode2DDBRegion {
    public static final Map<String, String> REGION_BY_SERVER_CODE = new HashMap<String, String>() {
        {
            put("ca", "us-west-1");
            put("sh", "cn-north-1");
            put("sg", "ap-southeast-1");
            put("fr", "eu-central-1");
            put("sp", "sa-east-1");
            put("ru", "eu-central-1");
        }
    };

    public static String resolveRegion(String serverCode) {
        String key = TextUtils.isEmpty(serverCode) ? "ca" : serverCode;
        // For example, "SG" becomes "sg" and yields "ap-southeast-1".
        String region = REGION_BY_SERVER_CODE.get(key.toLowerCase());
        return TextUtils.isEmpty(region) ? "us-west-1" : region;
    }
}
