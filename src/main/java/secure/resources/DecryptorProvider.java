/*
 * Chooses one decryptor at construction and passes every decrypt call to it. KeyedDecryptor is
 * used when key material is found and the API level is 26 or higher; otherwise MediaAdapter is
 * used.
 */
package secure.resources;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import r3.Decryptor;

/**
 * Crypto Decryptor Provider
 */
public class DecryptorProvider {
    public final Decryptor decryptor;

    public DecryptorProvider(Context context, String str) {
        boolean z;
        // The key material is read here only to choose the decryptor. The chosen decryptor gets
        // just the context and str.
        if (TextUtils.isEmpty(readKeyMaterial(context, str)) || Build.VERSION.SDK_INT < 26) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            this.decryptor = new KeyedDecryptor(context, str);
        } else {
            this.decryptor = new MediaAdapter(context, str);
        }
    }

    /**
     * Looks up, in package str, the string resource named "agc_plugin_" plus the encoded SHA-256
     * digest of "crypto". It decodes that value with TouchController and reads the bytes as UTF-8.
     * A missing resource or a failed decode gives null.
     */
    public final String readKeyMaterial(Context context, String str) {
        String findHashedResource = ResourceLookup.findHashedResource(context, str, "agc_plugin_", "crypto");
        if (findHashedResource == null) {
            return null;
        }

        try {
            return new String(TouchController.decode(findHashedResource), "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.getMessage();
            return null;
        }
    }

    public String decrypt(String str, String str2) {
        return this.decryptor.decrypt(str, str2);
    }
}
