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
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.model.XmErrInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.settings.SharedPrefs;
import camera.xm.SdkInitializer;

/** Steps that the account tests share: a chosen country, an account on the server, the login form. */
final class Flow {
    static final String NAME = "alice01";
    static final String PSW = "secret1";

    /** Lets the SDK's worker threads answer and the main looper run what they post. */
    static void settle(int millis) {
        for (int t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The country picked (as the country screen stores it) and the SDK started for it. The SDK
     * lives on between tests in one JVM, so a session that an earlier test left is ended first.
     */
    static Context countryPicked() {
        XmSysManager.getInstance().xmLogout();
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefs.setString(app, "curkeyCountryPolitical", "DE");
        SdkInitializer.getInstance().ensureInited();
        settle(500);
        return app;
    }

    /** An account that the server already has. */
    static void accountOnServer(String name, String psw) {
        XmSysManager.getInstance().xmGetAccountManager().xmGetVerifycode(name, NOTHING);
        settle(300);
        String code = String.valueOf(ShadowXmSysApi.verifyCodeOf(name));
        XmSysManager.getInstance().xmGetAccountManager().xmRegisterAccount(name, psw, code, NOTHING);
        settle(300);
    }

    /** A new login screen; the screens started before it are let go first. */
    static Activity loginForm() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the account and password into the login form and taps Login. */
    static void logIn(Activity login, String name, String psw) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(psw);
        login.findViewById(R.id.btn_login_login).performClick();
        settle(1500);
    }

    static boolean reachedMain(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (V2MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    static void assertLoggedIn(String name) {
        assertTrue(XmSysManager.getInstance().xmGetCurAccount() != null
                && name.equals(XmSysManager.getInstance().xmGetCurAccount().getmUsername()));
    }

    static final OnXmSimpleListener NOTHING = new OnXmSimpleListener() {
        @Override
        public void onErr(XmErrInfo info) {
        }

        @Override
        public void onSuc() {
        }
    };

    private Flow() {
    }
}
