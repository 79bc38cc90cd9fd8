package com.pelrelio.activity.more;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import app.util.AppTypeUtil;

/** Test support: registers an account on the camera library's stand-in and logs the app into it. */
final class Accounts {
    /**
     * Registers the user on the library's shadow with the code it issued, then logs in. Errors
     * from init or login are not raised; they only end the wait.
     */
    static XmAccount login(String user, String psw) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        IXmSystem sys = XmSysManager.getInstance();
        // Logs out first, so an account left by an earlier test is not current during init.
        sys.xmLogout();
        CountDownLatch inited = new CountDownLatch(1);
        sys.xmInitWithCountryCode(c, new OnXmSimpleListener() {
            @Override public void onSuc() { inited.countDown(); }
            @Override public void onErr(XmErrInfo info) { inited.countDown(); }
        });
        // The callbacks may be posted to the main looper, which only runs while await idles it.
        await(inited);
        // Registration takes the platform form of the name, while xmLogin below takes the plain
        // user.
        String name = AppTypeUtil.toPlatformUsername(user);
        XmSysApi api = XmSysApi.getInstance();
        // Asking for a code makes the shadow issue one, and verifyCodeOf reads it back for the
        // registration.
        api.native_xmGetVerifyCode(name, 0, 0);
        api.native_xmRegisterAccount(name, psw, String.valueOf(ShadowXmSysApi.verifyCodeOf(name)), 0);
        CountDownLatch logged = new CountDownLatch(1);
        sys.xmLogin(user, psw, new OnXmListener<XmAccount>() {
            @Override public void onSuc(XmAccount a) { logged.countDown(); }
            @Override public void onErr(XmErrInfo info) { logged.countDown(); }
        });
        await(logged);
        return sys.xmGetCurAccount();
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each round. On
     * timeout it returns quietly, and later asserts fail.
     */
    static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
