package mipush;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.mipush.sdk.MiPushMessage;

import app.push2.RegIdListener;

/**
 * Receives Xiaomi push events: the registration id, delivered messages and clicked messages.
 */
public interface MiPushCallback extends RegIdListener {
    /**
     * Called when a push message arrives.
     */
    void onMessageReceived(@NonNull Context context, MiPushMessage message);

    /**
     * Called when the user taps a message's notification.
     */
    void onMessageClicked(@NonNull Context context, MiPushMessage message);
}
