package com.nordaren.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether some installed app can open an intent, before it is started.
 */
public class IntentUtils {

    public static boolean canHandle(Context context, Intent intent) {
        // Starting an intent that nothing resolves throws ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
