/*
 * Holds one manifest record (a name, a version, three download URLs and a hash) built from a JSON
 * object by the static fromJson factory, which writes the public fields directly.
 */
package com.renbezo.core;

import org.json.JSONObject;

public final class ManifestEntry {
    /**
     * Stays false on an entry made with the constructor; fromJson sets it to true on every entry
     * it builds.
     */
    public boolean loaded = false;
    public String name;
    public long version;
    public String url;
    public String secondaryUrl;
    public String backupUrl;
    public String hash;
    private boolean isLoaded() {
        return loaded;
    }

    private String getHash() {
        return hash;
    }

    private void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    private String getSecondaryUrl() {
        return secondaryUrl;
    }

    private String getBackupUrl() {
        return backupUrl;
    }

    private long getVersion() {
        return version;
    }

    private void setVersion(long version) {
        this.version = version;
    }

    private String getName() {
        return name;
    }


    private String getUrl() {
        return url;
    }

    private void markLoaded() {
        loaded = true;
    }

    /**
     * Returns null when entryObj is null. Missing keys do not cause a failure: optString gives an
     * empty string and optLong gives 0, so an object without "version" yields version 0.
     */
    public static ManifestEntry fromJson(JSONObject entryObj) {
        ManifestEntry newEntry = null;
        try {
            if(entryObj != null) {
                newEntry = new ManifestEntry();
                newEntry.loaded = true;
                newEntry.name = entryObj.optString("name");
                newEntry.version = entryObj.optLong("version");
                newEntry.url = entryObj.optString("url");
                // The JSON keys differ from the field names: "sUrl" fills secondaryUrl and "eUrl"
                // fills backupUrl.
                newEntry.secondaryUrl = entryObj.optString("sUrl");
                newEntry.backupUrl = entryObj.optString("eUrl");
                newEntry.hash = entryObj.optString("hash");
            }
        } catch(Throwable t) {
            // a partially filled entry is still returned
            return newEntry;
        }
        return newEntry;
    }

    private void setHash(String hash) {
        this.hash = hash;
    }

    private void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setUrl(String url) {
        this.url = url;
    }
}
