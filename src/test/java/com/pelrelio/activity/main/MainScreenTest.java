package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.myutil.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import app.util.AppTypeUtil;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;

/** The main screen after login: its tabs, the device list and the user centre. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A new account on the stand-in server (it comes with two cameras), logged in. */
    public static XmAccount login(String user) throws Exception {
        XmSysManager sys = XmSysManager.getInstance();
        // Initialisation is asynchronous; isInited is polled until it holds.
        XmSysManager.init(RuntimeEnvironment.getApplication());
        await(sys::isInited);
        // An account left by an earlier test is logged out, so this login starts clean.
        if (sys.xmGetCurAccount() != null) {
            sys.xmLogout();
        }
        // The account is registered under the platform form of the name, while xmLogin below is
        // given the name as typed.
        String name = AppTypeUtil.toPlatformUsername(user);
        XmSysApi api = XmSysApi.getInstance();
        api.native_xmGetVerifyCode(name, 0, 0);
        api.native_xmRegisterAccount(name, "secret1", String.valueOf(ShadowXmSysApi.verifyCodeOf(name)), 0);
        // Filled in from an SDK thread. On failure it holds an XmErrInfo, and the cast on return
        // throws ClassCastException.
        final Object[] box = new Object[1];
        sys.xmLogin(user, "secret1", new OnXmListener<XmAccount>() {
            public void onSuc(XmAccount a) { box[0] = a; }
            public void onErr(XmErrInfo e) { box[0] = e; }
        });
        await(() -> box[0] != null);
        return (XmAccount) box[0];
    }

    /** Waits for done, letting the SDK's threads answer and the main looper's clock move on. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 300 rounds of a 10 ms sleep and 50 ms of looper time: about 3 s of wall time and
        // 15 s on the looper clock.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // done is checked once more, so a condition met in the last round still passes.
        assertTrue("timed out", done.call());
    }

    /**
     * Switches to the tab and waits, since its fragment is added asynchronously.
     */
    static Fragment tab(V2MainActivity main, int index) throws Exception {
        main.tabHost.setCurrentTab(index);
        await(() -> main.tabHost.getFragmentByTag(main.tabIds[index]) != null);
        return main.tabHost.getFragmentByTag(main.tabIds[index]);
    }

    static RecyclerView list(V2MainActivity main) throws Exception {
        // Tab 0 is the device list.
        return tab(main, 0).getView().findViewById(R.id.vDeviceList);
    }

    /** Waits until the camera's card in the list reads online. */
    static void awaitOnline(V2MainActivity main, RecyclerView list, String name) throws Exception {
        String online = main.getString(R.string.online);
        await(() -> row(list, name) != null
                && online.contentEquals(((TextView) row(list, name).findViewById(R.id.dev_online_text)).getText()));
    }

    /** The list row showing the camera of that name, or null. */
    static View row(RecyclerView list, String name) {
        // Only rows laid out on screen are children, so a row scrolled out of view is not found.
        // The taller screen in mainWithCameras is needed for this.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.dev_name);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static V2MainActivity mainWithCameras(String user) throws Exception {
        login(user);
        RuntimeEnvironment.setQualifiers("+h640dp"); // room for both cards, Front door's lamp row and its words too
        // Qualifiers apply only to activities built after they are set.
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        RecyclerView list = list(main);
        await(() -> row(list, "Living room") != null && row(list, "Front door") != null);
        return main;
    }

    static Intent nextStarted(V2MainActivity main, Class<?> screen) throws Exception {
        Intent[] box = new Intent[1];
        await(() -> {
            Intent i;
            // Drains every started intent and keeps the last match. Intents for other screens are
            // thrown away, so a later call cannot find them.
            while ((i = shadowOf(main).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) box[0] = i;
            }
            return box[0] != null;
        });
        return box[0];
    }

    @Test
    public void afterLoginTheMainScreenShowsItsTabsAndTheAccountsCameras() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser1");
        assertTrue(tab(main, 1) instanceof V3PhotoFragment);
        assertTrue(tab(main, 2) instanceof FragmentAlarmV3);
        assertTrue(tab(main, 3) instanceof V3UserCenterFragment);
        assertTrue(tab(main, 0) instanceof FragmentDeviceListV3);
    }

    @Test
    public void pullingTheListRefreshesItAndDeletingEveryCameraLeavesTheEmptyState() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser2");
        RecyclerView list = list(main);
        SwipeRefreshLayout refresh = tab(main, 0).getView().findViewById(R.id.vRefreshLayout);
        // The listener is private; calling it directly runs the same refresh a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Set first, so the wait below sees the refresh end.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        await(() -> !refresh.isRefreshing());
        await(() -> row(list, "Living room") != null && row(list, "Front door") != null);

        for (String name : new String[]{"Living room", "Front door"}) {
            row(list, name).findViewById(R.id.vLayoutDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            await(() -> row(list, name) == null);
        }
        // With no camera left, the list holds a single row, the help card.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.btn_video_help) != null);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_video_help)).isShown());
    }

    @Test
    public void aCamerasMenuOpensItsSettingsAndSharingAndATapOpensTheLiveView() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser3");
        RecyclerView list = list(main);
        awaitOnline(main, list, "Front door");
        row(list, "Front door").findViewById(R.id.vLayoutShare).performClick();
        Intent share = nextStarted(main, ShareDeviceActivity.class);
        assertNotNull(share.getExtras().get("uuid"));

        row(list, "Front door").findViewById(R.id.vLayoutSetting).performClick();
        Intent setting = nextStarted(main, DeviceSettingActivity.class);
        // The defaults -1 here and -2 below differ, so two missing extras cannot match.
        int settingCamera = setting.getIntExtra("device_camera_id", -1);

        row(list, "Front door").findViewById(R.id.dev_play).performClick();
        // The first time, the camera's encryption prompt comes first; OK encrypts and opens it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent play = nextStarted(main, V2DevicePlayActivity.class);
        assertEquals(settingCamera, play.getIntExtra("ID", -2));
    }

    @Test
    public void aCameraComingOnlineWhileNoScreenIsOpenIsMarkedOnline() throws Exception {
        XmDevice camera = Sdk.login("mainuser8");
        // every screen is closed; the process and its device monitor live on
        if (ActivityStack.activityStack != null) {
            // An empty activity stack means no screen is open.
            ActivityStack.activityStack.clear();
        }
        DeviceMonitor monitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        ShadowXmSysApi.setOnline(camera.getmCameraId(), true);
        // The monitor has to notice the change with no screen open to refresh it.
        Sdk.await(() -> monitor.findDeviceById(camera.getmCameraId()).isOnline());
    }

    @Test
    public void localLoginOnACamerasHotSpotListsThatCameraAndATapOpensItsLiveView() throws Exception {
        XmSysManager sys = XmSysManager.getInstance();
        XmSysManager.init(RuntimeEnvironment.getApplication());
        await(sys::isInited);
        if (sys.xmGetCurAccount() != null) {
            sys.xmLogout();
        }
        // Drops a monitor left registered by an earlier test before the local login.
        MonitorRegistry.unregister("TAG_DEV_MONITOR");
        // The phone is on the hot spot of the camera LANCAM-0000001.
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("IPC365_AP-0001");
        shadowOf(wm).setConnectionInfo(wifi);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
        final Object[] box = new Object[1];
        sys.xmLocalLogin(new OnXmListener<XmAccount>() {
            public void onSuc(XmAccount a) { box[0] = a; }
            public void onErr(XmErrInfo e) { box[0] = e; }
        });
        await(() -> box[0] != null);
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        RecyclerView list = list(main);
        // The hot-spot camera is listed under the name "Camera".
        awaitOnline(main, list, "Camera");
        row(list, "Camera").findViewById(R.id.dev_play).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        nextStarted(main, V2DevicePlayActivity.class);
        MonitorRegistry.unregister("TAG_DEV_MONITOR"); // its LAN searches stop
        // Logs out, so the local account does not carry into the next test.
        sys.xmLogout();
    }

    @Test
    public void aLampIconOpensTheLampSettingsAfterTheListIsRebuilt() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser6");
        FragmentDeviceListV3 devices = (FragmentDeviceListV3) tab(main, 0);
        RecyclerView list = list(main);
        awaitOnline(main, list, "Front door");
        devices.refreshLedCtrlMode();
        // The icon's tag turns TRUE once the card's lamp row is filled in.
        await(() -> Boolean.TRUE.equals(row(list, "Front door").findViewById(R.id.img_led_ctrl_setting).getTag()));
        devices.refreshDeviceList(); // as on each change of a camera
        // One second on the looper clock lets the rebuild finish, so the tap lands on the rebuilt
        // row.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row(list, "Front door").findViewById(R.id.img_led_ctrl_setting).performClick();
        nextStarted(main, com.pelrelio.activity.device.DeviceLampSettingActivity.class);
    }

    @Test
    public void theLampModeTappedOnTheCardIsTheOneHighlighted() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser7");
        RecyclerView list = list(main);
        awaitOnline(main, list, "Front door");
        row(list, "Front door").findViewById(R.id.img_led_ctrl_open).performClick();
        // The highlighted mode's icon is tinted with the primary icon colour in SRC_ATOP mode.
        PorterDuffColorFilter lit = new PorterDuffColorFilter(main.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_ATOP);
        await(() -> lit.equals(((ImageView) row(list, "Front door").findViewById(R.id.img_led_ctrl_open)).getColorFilter()));
    }

    @Test
    public void theAnswerToThePhoneStateRequestClosesItsNote() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser5");
        FragmentDeviceListV3 devices = (FragmentDeviceListV3) tab(main, 0);
        devices.requestAdPermissions(main);
        assertNotNull(devices.adPermissionHelper);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Answers with 0, which is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        // The helper is dropped once the answer arrives, and that closes its note.
        assertNull(devices.adPermissionHelper);
    }

    @Test
    public void theUserCentreShowsTheAccountAndOpensItsEntries() throws Exception {
        V2MainActivity main = mainWithCameras("mainuser4");
        View centre = tab(main, 3).getView();
        assertEquals(main.getString(R.string.quit), ((Button) centre.findViewById(R.id.btn_log_out)).getText().toString());
        centre.findViewById(R.id.feedback).performClick();
        nextStarted(main, ActivityProblemFeedback.class);
        centre.findViewById(R.id.about).performClick();
        nextStarted(main, ActivityAbout.class);
    }

    @Test
    public void theReloginDialogClosesWhenTheManagerReconnectsWhileTheAppIsInTheBackground() throws Exception {
        login("relogin1");
        ActivityController<V2MainActivity> screen = Robolectric.buildActivity(V2MainActivity.class).setup();
        V2MainActivity main = screen.get();
        main.showReloginDialog();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("showRelogin") != null);
        // Paused, state saved and stopped, as when the app goes to the background. After the state
        // is saved, fragments can no longer be changed the usual way.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // The manager reports a reconnect, and the relogin dialog has to close even in this state.
        main.mgrConnectListener.onChange(true);
        await(() -> main.getSupportFragmentManager().findFragmentByTag("showRelogin") == null);
    }
}
