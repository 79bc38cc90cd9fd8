package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Change the password when signed in, and reset a forgotten one with a verification code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPswTest {

    @Test
    public void changePasswordThenSignInWithIt() {
        Flow.pastFirstStart();
        Flow.accountOnServer("carol77", "oldpass1");
        Flow.logIn(Flow.loginForm(), "carol77", "oldpass1");

        // This screen works on the account signed in just above.
        Activity reset = Robolectric.buildActivity(ResetPswHaveLoginActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.et_reset_input_old_psw)).setText("oldpass1");
        ((EditText) reset.findViewById(R.id.et_reset_psw)).setText("newpass2");
        ((EditText) reset.findViewById(R.id.et_reset_psw_re)).setText("newpass2");
        reset.findViewById(R.id.btn_reset_mod).performClick();
        Flow.settle(500);
        // Changing the password closes the screen and signs the user out, so only the new password
        // can sign back in.
        assertTrue(reset.isFinishing());
        assertNull(XmSysManager.getInstance().xmGetCurAccount());

        // A new form, as after the sign-out.
        Flow.logIn(Flow.loginForm(), "carol77", "newpass2");
        Flow.assertLoggedIn("carol77");
    }

    @Test
    public void forgottenPasswordIsResetWithCode() {
        Flow.pastFirstStart();
        Flow.accountOnServer("dave88", "oldpass1");
        Activity login = Flow.loginForm();
        login.findViewById(R.id.btn_login_forget_psw).performClick();
        // The reset form is started for a result, which goes back to the login form.
        Intent form = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity reset = Robolectric.buildActivity(RegResetPswActivity.class, form).setup().get();
        ((EditText) reset.findViewById(R.id.et_account)).setText("dave88");
        reset.findViewById(R.id.btn_get_verifycode).performClick();
        Flow.settle(300);
        ((EditText) reset.findViewById(R.id.et_verifycode)).setText(String.valueOf(ShadowXmSysApi.verifyCodeOf("dave88")));
        ((EditText) reset.findViewById(R.id.et_password1)).setText("newpass2");
        reset.findViewById(R.id.btn_reset_mod).performClick();
        Flow.settle(300);

        // The reset form closes with result code 101.
        assertEquals(101, shadowOf(reset).getResultCode());
        // Robolectric does not deliver results by itself. With this result the login form signs in
        // without the new password being typed.
        shadowOf(login).receiveResult(form, 101, shadowOf(reset).getResultIntent());
        Flow.settle(1500);
        Flow.assertLoggedIn("dave88");
        assertTrue(Flow.reachedMain(login));
    }
}
