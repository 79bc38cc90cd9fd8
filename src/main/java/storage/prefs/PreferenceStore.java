/*
 * Key-value storage contract. init binds a Context and a store name; typed getters and setters
 * then work by key, alongside remove and delete.
 */
package storage.prefs;

import android.content.Context;

public interface PreferenceStore {

    void init(Context context, String name);

    boolean delete();

    int getInt3(String key);

    long getLong3(String key);

    String getString3(String key);

    void setLong(String key, long value);

    void setString(String key, String value);

    void setInt(String key, int value);

    void remove(String name);
}
