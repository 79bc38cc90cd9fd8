package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.core.sys.XmSysManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import db.access.AccountDaoFactory;

/** Log in with an account; an empty password is refused, a wrong one is answered. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInWithAccount() {
        Flow.pastFirstStart();
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Activity login = Flow.loginForm();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(Flow.NAME);
        assertFalse(login.findViewById(R.id.btn_login_login).isClickable());

        Flow.logIn(login, Flow.NAME, "wrong99");
        assertNull(XmSysManager.getInstance().xmGetCurAccount());

        Flow.logIn(login, Flow.NAME, Flow.PSW);
        Flow.assertLoggedIn(Flow.NAME);
        assertTrue(Flow.reachedMain(login));
        assertNotNull(AccountDaoFactory.getAccountDao(login).queryByName(Flow.NAME));
    }
}
