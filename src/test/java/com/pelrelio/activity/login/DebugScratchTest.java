package com.pelrelio.activity.login;

import android.app.Activity;
import android.util.Log;
import com.nordaren.core.sys.XmSysManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugScratchTest {
    @Test
    public void a1() {
        Flow.countryPicked();
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Flow.logIn(Flow.loginForm(), Flow.NAME, Flow.PSW);
        System.out.println("DBG1 cur=" + XmSysManager.getInstance().xmGetCurAccount());
    }

    @Test
    public void debug() {
        ShadowLog.stream = System.out;
        Flow.countryPicked();
        System.out.println("DBG inited=" + XmSysManager.getInstance().isInited());
        Flow.accountOnServer(Flow.NAME, Flow.PSW);
        Activity login = Flow.loginForm();
        Flow.logIn(login, Flow.NAME, Flow.PSW);
        System.out.println("DBG cur=" + XmSysManager.getInstance().xmGetCurAccount());
    }
}
