package com.renbezo.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginConfig {
    public long blockTime;
    public List<PluginEntry> plugins;
    public String rawJson;
    public boolean valid;
    public long version;

    public PluginConfig() {
        this.valid = false;
        this.version = 0L;
        this.blockTime = 0L;
        this.plugins = Collections.EMPTY_LIST;
        this.rawJson = "";
        this.valid = true;
    }

    public PluginConfig(String str) {
        this.valid = false;
        this.version = 0L;
        this.blockTime = 0L;
        this.plugins = Collections.EMPTY_LIST;
        this.rawJson = "";
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(str);
            this.version = json.optLong("version", 0L);
            this.blockTime = json.optLong("blockTime", 0L);
            JSONArray array = json.optJSONArray("plugins");
            if (array != null) {
                this.plugins = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        PluginEntry entry = new PluginEntry(item);
                        if (entry.valid) {
                            this.plugins.add(entry);
                        }
                    }
                }
                this.rawJson = str;
                this.valid = true;
            }
        } catch (Throwable unused) {
        }
    }

    private int pluginCount() {
        List<PluginEntry> list = this.plugins;
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
