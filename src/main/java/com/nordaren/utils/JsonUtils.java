package com.nordaren.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.pelrelio.myutil.JsonUtils.getJsonString;
import static com.pelrelio.myutil.JsonUtils.parseJsonObject;

/**
 * Reads one field of a JSON text; null when the text or the field is missing or of another type.
 */
public class JsonUtils {

    public static JSONArray getJsonArray(String json, String name) {
        // Each call parses json anew, so reading three fields parses the text three times.
        return com.pelrelio.myutil.JsonUtils.getJsonArray(parseJsonObject(json), name);
    }

    public static JSONObject getJsonObject(String json, String name) {
        return com.pelrelio.myutil.JsonUtils.getJsonObject(parseJsonObject(json), name);
    }

    public static String getString(String json, String name) {
        return getJsonString(parseJsonObject(json), name);
    }
}
