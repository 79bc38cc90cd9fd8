package com.pelrelio.activity.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login form joins WeChat's client and QQ's stand-in; both answer that they are not installed. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @Test
    public void thirdPartyClientsAnswerNotInstalled() {
        Flow.pastFirstStart();
        LoginActivity login = (LoginActivity) Flow.loginForm();
        assertNotNull(login.mTencent);
        // The test device has no WeChat client, so this must be false.
        assertFalse(login.mWXapi.isWXAppInstalled());

        // A QQ login result with null data must still close the loading dialog.
        login.showLoadingWithCallback(login.loadingCallback);
        login.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, null);
        assertFalse(login.loadingDialog.isShowing());
    }
}
