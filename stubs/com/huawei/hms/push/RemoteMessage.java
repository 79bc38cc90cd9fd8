// Stand-in for the Huawei HMS push message: a data message with its JSON data string.
package com.huawei.hms.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteMessage {
    private final String data;
    private final String from;
    private final String messageId;
    /**
     * This is when the stub object was built, not when the message was sent as in HMS.
     */
    private final long sentTime = System.currentTimeMillis();

    public RemoteMessage(String from, String messageId, String data) {
        this.from = from;
        this.messageId = messageId;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return null;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException | NullPointerException ignored) {
        }
        return map;
    }

    public int getMessageType() {
        return 0;
    }

    public int getTtl() {
        return 0;
    }

    public String getToken() {
        return null;
    }
}
