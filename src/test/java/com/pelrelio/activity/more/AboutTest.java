package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.AppInfoUtil;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page shows the app's version; without an account it closes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void logOut() {
        // Logs out after each test, so the next test does not start with this account current.
        XmSysManager.getInstance().xmLogout();
    }

    @Test
    public void showsVersionForAccountAndClosesWithout() throws Exception {
        // With no account, the page finishes during setup.
        XmSysManager.getInstance().xmLogout();
        assertTrue(Robolectric.buildActivity(ActivityAbout.class).setup().get().isFinishing());

        Accounts.login("ann@example.com", "secret1");
        ActivityAbout a = Robolectric.setupActivity(ActivityAbout.class);
        String shown = ((TextView) a.findViewById(R.id.about_appname)).getText().toString();
        // The expected text is current_version filled with "v" and the version name, then the
        // version code in brackets. For example, name 1.2 and code 12 give "v1.2(12)".
        assertEquals(a.getString(R.string.current_version, "v" + AppInfoUtil.getVersionName(a))
                + "(" + AppInfoUtil.getVersionCode(a) + ")", shown);
    }
}
