package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.core.sys.ShadowXmSysApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register from the login form; the new account is then signed in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerNewAccountThenSignIn() {
        Flow.pastFirstStart();
        Activity login = Flow.loginForm();
        login.findViewById(R.id.btn_login_register).performClick();
        // Register is started for a result, which later carries the new name back to the login
        // form.
        Intent form = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CustomRegisterActivity.class.getName(), form.getComponent().getClassName());

        Activity register = Robolectric.buildActivity(CustomRegisterActivity.class, form).setup().get();
        ((EditText) register.findViewById(R.id.et_account)).setText("bob2024");
        ((EditText) register.findViewById(R.id.et_password1)).setText("hunter22");
        ((EditText) register.findViewById(R.id.et_password2)).setText("hunter22");
        register.findViewById(R.id.btn_get_verifycode).performClick();
        Flow.settle(500);
        ((EditText) register.findViewById(R.id.et_verifycode)).setText(String.valueOf(ShadowXmSysApi.verifyCodeOf("bob2024")));
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_custom_register).performClick();
        Flow.settle(1500);

        // The register form closes with result code 101.
        assertEquals(101, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        // The new name comes back under INTENT_KEY_STRING.
        assertEquals("bob2024", result.getStringExtra("INTENT_KEY_STRING"));
        // Robolectric does not deliver results by itself, so the same code and intent are handed
        // to the login form, which then signs the new account in.
        shadowOf(login).receiveResult(form, 101, result);
        Flow.settle(1500);
        Flow.assertLoggedIn("bob2024");
        assertTrue(Flow.reachedMain(login));
    }
}
