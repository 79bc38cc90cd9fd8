// Stand-in for the QQ sign-in SDK (com.tencent.tauth, not on Maven Central). It answers as a phone
// with no QQ installed: the QQ sign-in request never returns, so a result reaching
// onActivityResultData for it is reported to the listener as an error ("QQ is not installed"),
// and any other request's result is left alone.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int ERROR_NOT_INSTALLED = -6;

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
        return true;
    }
}
