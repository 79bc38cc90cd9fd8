/*
 * Keeps the stored auto-login flag in step with account events. Once registerListeners has
 * subscribed an instance to the system event distributor, a successful login by any user other
 * than "_local_" records the account name and turns auto login on. A password change, or a logout
 * while loginHandlingEnabled is true, turns it off, and the flag itself is kept through LoginPrefs
 * with the application context.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;

import ads.LoginPrefs;

import listener.LoginedListener;
import listener.LogoutedListener;
import listener.PswModifyListener;

import logging.Logger2;

/**
 *          Description : 登录登出之后处理是否自动登录
 */
public class AutoLoginListener implements LogoutedListener, LoginedListener, PswModifyListener {

    /**
     * Static, so one switch governs every instance; when false, onLogouted leaves the auto-login
     * flag untouched.
     */
    public static boolean loginHandlingEnabled=true;          //登出时是否处理自动登录标识，true表示处理。
    public Context appContext;


    public AutoLoginListener(@NonNull Context context) {
        // The application context is kept instead of the caller's, so the listener holds no
        // reference to an Activity that created it.
        appContext=context.getApplicationContext();
    }

    /**
     * 登出时调用
     *
     * @param strID    用户ID
     * @param reason   登出原因
     */
    @Override
    public void onLogouted(@NonNull String strID, @Nullable String reason) {
        if(loginHandlingEnabled){
            LoginPrefs.setLoginAuto(appContext,false);
        }

    }

    //修改密码后取消自动登录
    @Override
    public void onPswModify(@NonNull String strID) {
        LoginPrefs.setLoginAuto(appContext,false);
    }


    public void registerListeners() {
        IXmSystem ipcamera = XmSysManager.getInstance();
        ipcamera.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        ipcamera.xmGetSysEventDistributor().registerOnLoginedListener(this);
        ipcamera.xmGetSysEventDistributor().registerOnPswModifyListener(this);
    }

    /**
     * 登入成功时调用
     * @param user     用户ID
     * @param strPsw   用户的密码
     */
    @Override
    public void onLogined(@NonNull String user, @NonNull String strPsw) {
        SharedPreferences mSharedPreferences = appContext.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // The "_local_" user skips both writes, leaving the last account name and the auto-login
        // flag as they were.
        if (!user.equals("_local_")) {
            mSharedPreferences.edit().putString(AppConstants.KEY_LAST_ACCOUNT, user).apply();
            Logger2.info("MyCheckAutoLoginFlagListener, onLogined, setIsAutoLogin: true");
            LoginPrefs.setLoginAuto(appContext,true);
        }
    }
}
