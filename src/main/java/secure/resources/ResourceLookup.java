/*
 * Finds string resources by name in a given package, including names built from a prefix plus an
 * encoded SHA-256 digest of a label.
 */
package secure.resources;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceLookup {
    /**
     * str is the package passed to getIdentifier. An empty name, an unknown identifier (0) or a
     * missing value all give null.
     */
    public static String findStringResource(Context context, String str, String str2) {
        if (TextUtils.isEmpty(str2)) {
            return null;
        }
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(str2, "string", str);
        if (identifier == 0) {
            return null;
        }

        try {
            return resources.getString(identifier);
        } catch (Resources.NotFoundException unused) {
            return null;
        }
    }

    /**
     * The resource name is str2 followed by TouchController.encode of the digest of str3's UTF-8
     * bytes. Any hashing or encoding exception gives null.
     */
    public static String findHashedResource(Context context, String str, String str2, String str3) {
        try {
            return findStringResource(context, str, str2 + TouchController.encode(sha256(str3.getBytes("utf-8"))));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Gets a new MessageDigest on each call, so threads share no digest state; the result is
     * always 32 bytes.
     */
    public static byte[] sha256(byte[] bArr) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(bArr);
    }
}
