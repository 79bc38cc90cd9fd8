package com.pelrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.nordaren.core.sys.XmSysManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** From the launcher the app reaches the privacy agreement, and after Agree the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesAgreementThenLogin() {
        // The agreement dialog is expected to open from a logged-out state; a login left by
        // another test in this JVM could change where the splash leads.
        XmSysManager.getInstance().xmLogout(); // a fresh start: no session left by an earlier test
        Activity launcher = Robolectric.buildActivity(OpenSelectActivity.class).setup().get();
        // Setting up the launcher already starts the splash; the test fails here if anything else
        // is started first.
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(V2SpalshActivity.class.getName(), splash.getComponent().getClassName());

        Activity agreement = Robolectric.buildActivity(V2SpalshActivity.class, splash).setup().get();
        // Running the main looper lets the posted agreement dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The Agree button is found by its visible text, so the test does not depend on the
        // dialog's view ids.
        View agree = find(dialog.getWindow().getDecorView(), agreement.getString(R.string.privacy_and_agreement_agree));
        assertNotNull(agree);
        agree.performClick();
        // Two seconds of main-looper time are run so that a delayed move to the login screen has
        // happened before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent login = shadowOf(agreement).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertTrue(form.findViewById(R.id.et_login_account).isShown());
        assertTrue(form.findViewById(R.id.btn_login_login).isShown());
    }

    /**
     * Depth-first search that returns the first TextView whose text matches, or null.
     * contentEquals compares only the characters, so a styled CharSequence still matches.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
