/*
 * Tracks whether push is bound to a signed-in account. After registerListeners subscribes it, a
 * login by a non-local account marks push as logged in, and any logout clears that mark and
 * forgets the last device id and serial number kept on the application singleton.
 */
package com.pelrelio.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;

import ads.PushPrefs;

import listener.LoginedListener;
import listener.LogoutedListener;

import debuglog.DebugLogger;

/**
 * PwPush登录登出的处理类。
 */
public class PushAccountListener implements LogoutedListener, LoginedListener{

    /**
     * Application context, so the listener holds no reference to a short-lived Activity.
     */
    public Context appContext;

    public PushAccountListener(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void onLogouted(@NonNull String strID, @Nullable String reason) {
        DebugLogger.info("PwPush On Logout:"+reason);
        PushPrefs.clearPushLogin(appContext);
        PelrelioApplication.getInstance().setLastDeviceId(null);
        PelrelioApplication.getInstance().setLastSn(null);
    }


    public void registerListeners() {
        IXmSystem ipcamera = XmSysManager.getInstance();
        ipcamera.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        ipcamera.xmGetSysEventDistributor().registerOnLoginedListener(this);
    }

    @Override
    public void onLogined(@NonNull String user, @NonNull String strPsw) {
        // Whether the account is local is read from the system manager's current account, not from
        // the user argument.
        if (XmSysManager.getInstance().xmGetCurAccount().isLocal()) {
            return;
        }
        PushPrefs.markPushLoggedIn(appContext);
    }
}
