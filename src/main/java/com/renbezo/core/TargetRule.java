package com.renbezo.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TargetRule {
    public String rule;
    public String targetHash;
    public List<String> targets = new ArrayList();

    private List<String> getTargets() {
        return this.targets;
    }

    private String getTargetHash() {
        return this.targetHash;
    }

    private void setTargetHash(String str) {
        this.targetHash = str;
    }

    private void setRule(String str) {
        this.rule = str;
    }

    private String getRule() {
        return this.rule;
    }

    public final boolean isValid() {
        return (this.targets.isEmpty() || this.rule.isEmpty()) ? false : true;
    }

    public final TargetRule parseFrom(JSONObject json) {
        if (json == null) {
            return this;
        }
        try {
            JSONArray targetsArr = json.optJSONArray("target");
            this.targets.clear();
            if (targetsArr != null) {
                int len = targetsArr.length();
                for (int i = 0; i < len; i++) {
                    String s = targetsArr.getString(i);
                    if (s != null) {
                        this.targets.add(s);
                    }
                }
            }
            this.targetHash = json.optString("targetHash");
            this.rule = json.optString("rule");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
