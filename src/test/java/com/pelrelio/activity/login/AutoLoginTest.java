package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sys.XmSystemImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A signed-in user stays signed in across a restart; after logging out the form waits. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void staysLoggedInAcrossRestart() {
        Flow.pastFirstStart();
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Flow.logIn(Flow.loginForm(), Flow.NAME, Flow.PSW);
        Flow.assertLoggedIn(Flow.NAME);

        // Only the SDK's in-memory account is dropped. The app's stored login stays, so the new
        // form has to sign in by itself.
        restart();
        Activity login = Flow.loginForm();
        // Auto-login answers on SDK threads, so the form is given time before anything is checked.
        Flow.settle(1500);
        Flow.assertLoggedIn(Flow.NAME);
        assertTrue(Flow.reachedMain(login));
    }

    @Test
    public void logOut() {
        Flow.pastFirstStart();
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Flow.logIn(Flow.loginForm(), Flow.NAME, Flow.PSW);

        XmSysManager.getInstance().xmLogout();
        Flow.settle(300);
        assertNull(XmSysManager.getInstance().xmGetCurAccount());
        // Logout is checked before the restart, so a null account afterwards means the form did
        // not sign back in.
        restart();
        Activity login = Flow.loginForm();
        Flow.settle(1500);
        assertNull(XmSysManager.getInstance().xmGetCurAccount());
        assertFalse(Flow.reachedMain(login));
        // Logout clears the session but leaves the account name filled in.
        assertEquals(Flow.NAME, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
    }

    /** A new process: the SDK's session is gone, what the app stored stays. */
    private static void restart() {
        // The field is set by name; if it is renamed in XmSystemImpl, this fails at run time
        // rather than at compile time.
        ReflectionHelpers.setField(XmSystemImpl.getInstance(), "curAccount", null);
    }
}
