/*
 * Contract for receiving push SDK events: the client id once it is assigned, pass-through message
 * payloads, and taps on notifications the SDK has shown.
 */
package push.listener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public interface GeTuiCallback {
    /**
     * 获取 clientId
     */
    void onReceiveClientId(Context context, String strClientId);

    /**
     * 收到 消息透传
     */
    void onReceiveMessageData(@NonNull Context context, GTTransmitMessage gtTransmitMessage);

    /**
     * 消息推送被点击
     */
    void onNotificationClicked(@NonNull Context context, GTNotificationMessage gtNotificationMessage);
}
