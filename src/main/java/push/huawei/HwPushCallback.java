/*
 * Callback contract for push events: a new push token and an incoming RemoteMessage, each
 * delivered with a Context.
 */
package push.huawei;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.hms.push.RemoteMessage;

public interface HwPushCallback {

    abstract void onNewToken(Context context, String token);
    void onMessageReceived(@NonNull Context context, RemoteMessage remoteMessage);


}
