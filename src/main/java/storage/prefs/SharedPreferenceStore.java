/*
 * Implements the store on Android SharedPreferences. init saves the Context and file name, and
 * every read or write fetches the named private preferences again through getPreferences. Writes
 * use apply, which updates memory at once and writes to disk asynchronously. Missing keys read as
 * 0, 0L or an empty string.
 */
package storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceStore implements PreferenceStore{

    public Context context;
    public String name;

    @Override
    public void init(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public int getInt3(String key) {
        return getPreferences().getInt(key, 0);
    }

    @Override
    public long getLong3(String key) {
        return getPreferences().getLong(key, 0L);
    }

    @Override
    public String getString3(String key) {
        return getPreferences().getString(key, "");
    }

    @Override
    public void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    @Override
    public void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    @Override
    public void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();

    }

    /**
     * context is null until init runs, so calling any getter or setter before init throws a
     * NullPointerException.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void remove(String name) {
        getPreferences().edit().remove(name).apply();
    }
}
