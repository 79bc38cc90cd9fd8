package sdcard;

import android.content.Context;
import android.os.Environment;

/** Where the shared external storage is mounted. */
public class SdCardPaths {
    public static String getSdCardRoot(Context context) {
        // Absolute path of the primary shared external storage directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
