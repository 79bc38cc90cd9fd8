package com.pelrelio.myutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a saved photo or video to the system share sheet.
 */
public class ShareFileUtil {
    public static void shareFile(Activity activity, Uri uri) {
        String type = activity.getContentResolver().getType(uri);
        Intent send = new Intent(Intent.ACTION_SEND);
        // Falls back to any type when the resolver cannot tell the type.
        send.setType(type == null ? "*/*" : type);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content uri without holding its own permission.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
