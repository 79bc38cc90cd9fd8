package com.pelrelio.activity.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ads.LaunchPrefs;
import app.settings.SharedPrefs;
import db.access.DatabaseHelper;
import camera.xm.SdkInitializer;

/** Steps that the account tests share: a chosen country, an account on the server, the login form. */
final class Flow {
    static final String NAME = "alice01";
    static final String PSW = "secret1";

    /** Lets the SDK's worker threads answer and the main looper run what they post. */
    static void settle(int millis) {
        // Each round sleeps 20 ms of real time for SDK threads and moves the looper clock 50 ms.
        // settle(1500) runs 30 rounds, about 0.6 s of wall time; settle(300) runs 6 rounds.
        for (int t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than cutting the wait short.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A user past the first start: the terms agreed to, the country picked (as the country screen
     * stores it) and the SDK started for it. The SDK
     * and the account database live on between tests in one JVM, so what an earlier test left is
     * let go first.
     */
    static Context pastFirstStart() {
        // Logs out any account an earlier test left signed in.
        XmSysManager.getInstance().xmLogout();
        // Clears the static helper so that one left by an earlier test is not reused.
        DatabaseHelper.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        LaunchPrefs.setPrivacyAgreed(app, true);
        SharedPrefs.setString(app, "curkeyCountryPolitical", "DE");
        SdkInitializer.getInstance().ensureInited();
        // Initialisation finishes on SDK threads, so it is given time.
        settle(500);
        return app;
    }

    /** An account that the server already has (made on the server's side, not through the app). */
    static void accountOnServer(String name, String psw) {
        XmSysApi api = XmSysApi.getInstance();
        api.native_xmGetVerifyCode(name, 1, 1);
        api.native_xmRegisterAccount(name, psw, String.valueOf(ShadowXmSysApi.verifyCodeOf(name)), 1);
    }

    /** A new login screen; the screens started before it are let go first. */
    static Activity loginForm() {
        // Drains every started activity, so reachedMain sees only what this form starts
        // afterwards.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the account and password into the login form and taps Login. */
    static void logIn(Activity login, String name, String psw) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(psw);
        login.findViewById(R.id.btn_login_login).performClick();
        // The login answers on SDK threads, so the form is given time before the result is
        // checked.
        settle(1500);
    }

    /**
     * Consumes the queue of started activities. A second call returns false unless something new
     * was started since.
     */
    static boolean reachedMain(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (V2MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails rather than throwing a NullPointerException when no account is signed in.
     */
    static void assertLoggedIn(String name) {
        assertTrue(XmSysManager.getInstance().xmGetCurAccount() != null
                && name.equals(XmSysManager.getInstance().xmGetCurAccount().getmUsername()));
    }

    private Flow() {
    }
}
