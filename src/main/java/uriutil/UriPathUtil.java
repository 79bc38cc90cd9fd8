package uriutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a file:// or media content:// uri, or null when it has none. */
public class UriPathUtil {
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file uri carries its path itself, so no query is needed.
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the DATA column of the first row is read; a null cursor or no row gives null.
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // a uri whose provider has no data column has no path
        }
        return null;
    }
}
