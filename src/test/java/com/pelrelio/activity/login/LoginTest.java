package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.core.sys.XmSysManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.netconfig.NetConfigManager;
import db.access.AccountDaoFactory;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Log in with an account; an empty password is refused, a wrong one is answered. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInWithAccount() {
        Flow.pastFirstStart();
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Activity login = Flow.loginForm();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(Flow.NAME);
        // With the password still empty, Login is not clickable; this is how an empty password is
        // refused.
        assertFalse(login.findViewById(R.id.btn_login_login).isClickable());

        // A wrong password leaves no account signed in, and the same form is reused for the right
        // one.
        Flow.logIn(login, Flow.NAME, "wrong99");
        assertNull(XmSysManager.getInstance().xmGetCurAccount());

        Flow.logIn(login, Flow.NAME, Flow.PSW);
        Flow.assertLoggedIn(Flow.NAME);
        assertTrue(Flow.reachedMain(login));
        // A successful login is also stored in the local account table.
        assertNotNull(AccountDaoFactory.getAccountDao(login).queryByName(Flow.NAME));
    }

    @Test
    public void anAccountDatabaseOfAnOldVersionIsRecreatedAndTheLoginStored() {
        // data.db as a build of schema version 10 left it, its account table without later columns
        File db = RuntimeEnvironment.getApplication().getDatabasePath("data.db");
        // This file is written before pastFirstStart drops the database helper, so the app opens
        // it and finds version 10.
        db.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
        old.execSQL("CREATE TABLE tb_account (userName VARCHAR, password VARCHAR, userId INTEGER PRIMARY KEY)");
        old.setVersion(10);
        old.close();

        Flow.pastFirstStart();
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Activity login = Flow.loginForm();
        Flow.logIn(login, Flow.NAME, Flow.PSW);
        Flow.assertLoggedIn(Flow.NAME);
        // Storing the login shows the old table was replaced by one the app can write to.
        assertNotNull(AccountDaoFactory.getAccountDao(login).queryByName(Flow.NAME));
    }

    @Test
    public void aRefusedLoginIsReportedAsFailed() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // takeRequest below reads the first request, so the login event must be the first one
            // posted here.
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
            server.start();
            Context app = Flow.pastFirstStart();
            NetConfigManager.getInstance().init(app);
            // The event URL is written after init, into the SDK's own prefs.
            NetConfigManager.getSdkPrefs(app).edit()
                    .putString(NetConfigManager.KEY_BIG_DATA_URL, server.url("/event/").toString()).commit();
            Flow.accountOnServer(Flow.NAME, Flow.PSW);
            Flow.logIn(Flow.loginForm(), Flow.NAME, "wrong99");

            // Returns null after 5 s without a request, and the test then fails on getBody.
            String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
            // The body is the failure message, so a mismatch shows what was sent.
            assertTrue(body, body.contains("\"eventType\":\"Login\"") && body.contains("\"success\":false"));
        }
    }
}
