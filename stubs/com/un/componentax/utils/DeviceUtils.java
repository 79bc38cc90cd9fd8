// Stand-in for componentax's DeviceUtils (an outside helper library that no registry serves):
// answers from the phone's reported manufacturer.
package com.un.componentax.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
