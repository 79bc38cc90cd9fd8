/*
 * Wraps org.json calls that parse a string or fetch a nested array, object or string by key. A
 * further helper serializes any object to JSON text through a Gson-based utility. Failures become
 * fallback values instead of exceptions. The readers return null, while toJsonString returns an
 * empty string, so callers must check for the value each one uses.
 */
package com.pelrelio.myutil;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import debuglog.DebugLogger;

public class JsonUtils {
    @Nullable
    public static JSONObject parseJsonObject(String jsonStr) {
        // Null and empty input both return null without attempting a parse; malformed text prints
        // the stack trace and also returns null.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 获取JsonObject中的  Json 数组对象
     *
     * @param jsonObj 父JsonObject
     * @param strName json键名
     * @return
     * @Description:
     */
    @Nullable
    public static JSONArray getJsonArray(JSONObject jsonObj, String strName) {
        // getJSONArray throws when the key is missing or holds another type. That case returns
        // null here, just like a null argument.
        if(jsonObj==null||strName==null){
            return null;
        }
        try {
            return jsonObj.getJSONArray(strName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取JsonObject中的  Json 对象
     *
     * @param jsonObj 父JsonObject
     * @param strName json键名
     * @return
     * @Description:
     */
    public static JSONObject getJsonObject(JSONObject jsonObj, String strName) {
        // Same conventions as getJsonArray: a null argument, a missing key or a non-object value
        // all give null.
        if(jsonObj==null||strName==null){
            return null;
        }
        try {
            return jsonObj.getJSONObject(strName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取JsonObject中的  Json 对象String
     *
     * @param jsonObj 父JsonObject
     * @param strName json键名
     * @return
     * @Description:
     */
    public static String getJsonString(JSONObject jsonObj, String strName) {
        if(jsonObj==null||strName==null){
            return null;
        }
        try {
            // getString also throws for an absent key, so a missing key and a null input both give
            // null.
            return jsonObj.getString(strName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     *
     * @param data json对象
     */
    public static String toJsonString(Object data) {
        String json = "";
        try {
            // A null object is logged and returns the empty string, not a JSON null literal.
            if (data == null) {
                DebugLogger.m("JSONUtil toJsonString - data is null");
                return json;
            }
            json = com.blankj.utilcode.util.GsonUtils.toJson(data);
        } catch (Exception e) {
            json = "";
            DebugLogger.d("JSONUtil toJsonString - Exception: " + e);
        }
        return json;
    }

}
