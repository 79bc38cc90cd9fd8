/*
 * Holds process-wide SDK settings in static fields: the application context plus an identifier
 * code and string read from config values. Until loadIdentifier succeeds, the identifier fields
 * keep their defaults of -1 and null.
 */
package com.nordaren.core.global;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.utils.ConfigUtils;

public class SdkConfigHolder {

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context value) {
        // Stores the application context rather than the given one, so a short-lived context
        // passed here is not held by the static field; a null value throws.
        appContext = value.getApplicationContext();
    }

    public static int identifierCode = -1;
    public static String identifierString = null;

    /**
     * Returns false on an empty or non-numeric code, leaving identifierCode as it was. The string
     * is read only after the code parses, so a null string gives false even though identifierCode
     * has already been set.
     */
    public static boolean loadIdentifier(Context context) {
        String sSdkIdentifierCode = ConfigUtils.getConfigValue(context, "PW_CONFIG_SDK_IDENTIFIER_CODE");
        if (TextUtils.isEmpty(sSdkIdentifierCode)) {
            return false;
        }
        try {
            identifierCode = Integer.valueOf(sSdkIdentifierCode);
        } catch (NumberFormatException e) {
            return false;
        }
        identifierString = ConfigUtils.getConfigValue(context, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        return identifierString != null;
    }

}
