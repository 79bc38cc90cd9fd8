/*
 * Callback that receives a Context and a device token string.
 */
package app.push2;

import android.content.Context;

public interface RegIdListener {
    void onReceiveRegId(Context context, String deviceToken);
}
