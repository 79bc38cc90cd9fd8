package app.storage;

import android.os.Build;

/** Which storage model and system the device runs. */
public class ScopedStorageSupport {
    /** Android 10 and later keep shared media behind MediaStore (scoped storage). */
    public static boolean isScoped() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Whether the system reports itself as HarmonyOS. */
    public static boolean isHarmonyOs() {
        try {
            // Looked up by reflection because most systems lack the class; any failure, its
            // absence included, counts as not HarmonyOS.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Throwable e) {
            return false;
        }
    }
}
