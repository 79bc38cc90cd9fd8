package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.netconfig.NetConfigManager;

import com.nordaren.core.biz.BizIpUtil;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import listener.DevOnlineStateListener;
import listener.InitedListener;

/** The SDK layer's jobs, through XmSystemImpl and its managers, with the native library's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmSystemTest {
    /**
     * Static, so each account name stays unique across the tests in a run.
     */
    private static int seq;
    private Application app;
    private XmSysManager sys;

    /** Waits for one SDK answer. */
    static class Result<T> implements OnXmListener<T>, OnXmSimpleListener {
        /**
         * Count of one: the first of onSuc or onErr ends the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        XmErrInfo err;

        public void onSuc(T t) {
            value = t;
            done.countDown();
        }

        /**
         * For calls that answer with no value; value stays null.
         */
        public void onSuc() {
            done.countDown();
        }

        public void onErr(XmErrInfo info) {
            err = info;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // Fails after 10 s without an answer, so the test never hangs.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void freshSdk() throws Exception {
        // Clears the singleton by reflection so each test starts with an uninitialised SDK.
        Field f = XmSystemImpl.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        NetConfigManager.getInstance().init(app);
        sys = XmSysManager.getInstance();
    }

    private void init() throws InterruptedException {
        Result<Void> r = new Result<>();
        sys.xmInitWithCountryCode(app, r);
        // Init has to succeed; err is set only by onErr.
        assertEquals(null, r.await().err);
    }

    /** Registers a new account with the code the service sent and logs it in. */
    private String registerAndLogin() throws Exception {
        // seq makes each registered name new.
        String user = "user" + (++seq) + "@mail.test";
        // The double-brace subclass makes the call in its initializer and passes itself as the
        // listener.
        assertEquals(null, new Result<Void>() {{ sys.xmGetAccountManager().xmGetVerifycode(user, this); }}.await().err);
        // ShadowXmSysApi gives the code sent to this user, so registration can go through.
        String code = String.valueOf(ShadowXmSysApi.verifyCodeOf(user));
        assertEquals(null, new Result<Void>() {{ sys.xmGetAccountManager().xmRegisterAccount(user, "secret1", code, this); }}.await().err);
        Result<XmAccount> login = new Result<>();
        sys.xmLogin(user, "secret1", login);
        assertEquals(user, login.await().value.getmUsername());
        return user;
    }

    private List<XmDevice> devices(String user) throws InterruptedException {
        Result<List<XmDevice>> r = new Result<>();
        sys.xmGetDeviceListFromServer(user, r);
        return r.await().value;
    }

    @Test
    public void sdkStartsAndTellsTheApp() throws Exception {
        // Registered before init, so the inited event cannot be missed.
        CountDownLatch inited = new CountDownLatch(1);
        sys.xmGetSysEventDistributor().registerOnInitedListener(new InitedListener() {
            @Override
            public void onInited() {
                inited.countDown();
            }
        });
        assertFalse(sys.isInited());
        XmSysManager.init(app);
        assertTrue(inited.await(10, TimeUnit.SECONDS));
        assertTrue(sys.isInited());
    }

    @Test
    public void cloudHostResolvesToThisMachineAndIsCached() {
        // The login host for fr resolves to loopback, and the address is cached under
        // SP_KEY_IPC_DNS_IP_fr.
        assertEquals("127.0.0.1", BizIpUtil.getLoginServerIp(app, "fr"));
        assertEquals("127.0.0.1", app.getSharedPreferences("SP_FILE_COMMON", 0).getString("SP_KEY_IPC_DNS_IP_fr", ""));
    }

    /**
     * Without init, login throws NotInitException instead of answering the listener.
     */
    @Test(expected = NotInitException.class)
    public void loginBeforeInitIsRefused() throws Exception {
        sys.xmLogin("a@mail.test", "x", new Result<XmAccount>());
    }

    @Test
    public void accountRegistersAndLogsInAndAWrongPasswordIsRefused() throws Exception {
        init();
        String user = "new" + (++seq) + "@mail.test";
        new Result<Void>() {{ sys.xmGetAccountManager().xmGetVerifycode(user, this); }}.await();
        String code = String.valueOf(ShadowXmSysApi.verifyCodeOf(user));
        assertEquals(null, new Result<Void>() {{ sys.xmGetAccountManager().xmRegisterAccount(user, "secret1", code, this); }}.await().err);

        Result<XmAccount> wrong = new Result<>();
        sys.xmLogin(user, "secret2", wrong);
        // A wrong password gives ERR_NO_USER_KEYERR and leaves no current account.
        assertEquals(XmErrInfo.ERR_NO_USER_KEYERR, wrong.await().err.errCode);
        assertEquals(null, sys.xmGetCurAccount());

        Result<XmAccount> ok = new Result<>();
        sys.xmLogin(user, "secret1", ok);
        assertEquals(user, ok.await().value.getmUsername());
        assertEquals(user, sys.xmGetCurAccount().getmUsername());

        String other = "new" + (++seq) + "@mail.test";
        new Result<Void>() {{ sys.xmGetAccountManager().xmGetVerifycode(other, this); }}.await();
        Result<Void> badCode = new Result<>();
        // A made-up code is refused with ERR_NO_USER_VERIFYCODE_WRONG.
        sys.xmGetAccountManager().xmRegisterAccount(other, "secret1", "000000", badCode);
        assertEquals(XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG, badCode.await().err.errCode);
    }

    @Test
    public void deviceListOfTheLoggedInAccountComesBack() throws Exception {
        init();
        String user = registerAndLogin();
        List<XmDevice> list = devices(user);
        // A new account gets two devices back, and the first is named Living room.
        assertEquals(2, list.size());
        assertEquals("Living room", list.get(0).getmName());
        // Listed devices can also be found by camera id.
        assertNotNull(sys.xmFindDevice(list.get(1).getmCameraId()));

        sys.xmLogout();
        Result<List<XmDevice>> afterLogout = new Result<>();
        // After logout the call returns false and still answers the listener with
        // ERR_NO_HAVE_NOT_LOGIN.
        assertFalse(sys.xmGetDeviceListFromServer(user, afterLogout));
        assertEquals(XmErrInfo.ERR_NO_HAVE_NOT_LOGIN, afterLogout.await().err.errCode);
    }

    @Test
    public void deviceSettingIsReadAndWrittenBack() throws Exception {
        init();
        int cameraId = devices(registerAndLogin()).get(0).getmCameraId();
        IXmInfoManager info = sys.xmGetInfoManager(cameraId);
        Result<XmTimezone> read = new Result<>();
        info.xmGetTimezoneType(read);
        // The device starts at timezone type 14; the write below changes it to 20.
        assertEquals(14, read.await().value.getZoneType());

        assertEquals(null, new Result<Void>() {{ info.xmSetTimezoneType(this, new XmTimezone(20)); }}.await().err);

        // A new manager reads the device again.
        sys.reMoveInfoManager(cameraId);
        Result<XmTimezone> reread = new Result<>();
        sys.xmGetInfoManager(cameraId).xmGetTimezoneType(reread);
        assertEquals(20, reread.await().value.getZoneType());
    }

    @Test
    public void lanSearchAndConnectionEventsReachTheirListeners() throws Exception {
        init();
        List<Boolean> mgrStates = new CopyOnWriteArrayList<>();
        // Manager connection states, in the order they are told.
        sys.registerOnMgrConnectChangeListener(mgrStates::add);
        List<Integer> online = new CopyOnWriteArrayList<>();
        sys.xmGetSysEventDistributor().registerOnDevOnlineStateListener(new DevOnlineStateListener() {
            @Override
            public void onDevOnlineStateChanged(int cameraId, boolean isOnline) {
                online.add(cameraId);
            }
        });
        List<XmDevice> mine = devices(registerAndLogin());
        // Both devices' online states have been told by the time the list comes back.
        assertTrue(online.contains(mine.get(0).getmCameraId()) && online.contains(mine.get(1).getmCameraId()));
        // So far there is exactly one connected event, from the login.
        assertEquals(List.of(true), mgrStates);

        List<XmDevice> found = new CopyOnWriteArrayList<>();
        sys.xmGetExtraBinderManager().xmAddLanSearchListener(found::add);
        assertEquals(null, new Result<Void>() {{ sys.xmGetExtraBinderManager().xmBeginSearchDevInLan(app, this); }}.await().err);
        assertTrue(found.stream().anyMatch(d -> d.getmUuid().equals("LANCAM-0000001")));
        // Searching stays on after the begin call has answered.
        assertTrue(sys.xmGetExtraBinderManager().xmIsLanSearching());

        // A dropped connection is told, and the manager monitor signs in again.
        assertEquals(null, new Result<Void>() {{ sys.xmSetMgrDisConnect(this); }}.await().err);
        // Waits up to 10 s (100 × 100 ms) for the drop to be told and the reconnect to finish.
        for (int i = 0; i < 100 && !(mgrStates.contains(false) && sys.isXmMgrConnected()); i++) {
            Thread.sleep(100);
        }
        assertTrue(mgrStates.contains(false));
        assertTrue(sys.isXmMgrConnected());
    }
}
