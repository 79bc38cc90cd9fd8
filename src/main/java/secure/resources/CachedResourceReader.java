/*
 * Serves decrypted string values through ResourcesReader. Each decrypted value is kept in a
 * concurrent map by key, so DecryptorProvider decrypts a key at most once per reader while it
 * keeps succeeding.
 */
package secure.resources;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import r3.ResourcesReader;

public class CachedResourceReader implements ResourcesReader {
    public final DecryptorProvider decryptorProvider;
    public final Map<String, String> mCache = new ConcurrentHashMap<>();

    public CachedResourceReader(Context context, String str) {
        this.decryptorProvider = new DecryptorProvider(context, str);
    }

    @Override
    public String getString(String key, String def) {
        String cached = this.mCache.get(key);
        if (cached != null) {
            return cached;
        }

        String decrypted = this.decryptorProvider.decrypt(key, def);
        // A null result returns def and is not cached, so a later call tries to decrypt that key
        // again.
        if (decrypted == null) {
            return def;
        }

        this.mCache.put(key, decrypted);
        return decrypted;
    }

    @Override
    public String toString() {
        return "SecurityResourcesReader{mKey=" + ", encrypt=true}";
    }
}
