package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alarm area detail screen sends the motion detection settings, read back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAreaTest {

    /**
     * Reads the motion settings back from the device. onErr ends the wait too, and the cast then
     * throws, failing the test.
     */
    private static XmMotionParam motion(IXmInfoManager info) throws Exception {
        final Object[] box = new Object[1];
        info.xmGetMotionParams(new OnXmListener<XmMotionParam>() {
            public void onSuc(XmMotionParam p) { box[0] = p; }
            public void onErr(XmErrInfo e) { box[0] = e; }
        });
        Sdk.await(() -> box[0] != null);
        return (XmMotionParam) box[0];
    }

    @Test
    public void detectionSenseIsSaved() throws Exception {
        XmDevice d = Sdk.loginDemo();
        IXmInfoManager info = XmSysManager.getInstance().xmGetInfoManager(d.getmCameraId());
        Intent i = new Intent().putExtra("device_camera_id", d.getmCameraId()).putExtra("param", motion(info));
        AlarmAreaSetDetailActivity a = Robolectric.buildActivity(AlarmAreaSetDetailActivity.class, i).setup().get();
        // Calls the level listener directly, as if the user had picked level 3 on the scroll.
        a.levelScroll.selectListener.onLevelSelected(3);
        a.onViewClicked(R.id.next);
        // Saving finishes the screen, so the settings are read only after that.
        Sdk.await(a::isFinishing);
        assertEquals(3, motion(info).getDetectionSense());
    }

    @Test
    public void alarmTurnedOnInTheTypeScreenShowsOnItsRow() throws Exception {
        XmDevice d = Sdk.loginDemo();
        AlarmAreaSetActivity a = Robolectric.buildActivity(AlarmAreaSetActivity.class).setup().get();
        com.pelrelio.model.MdXmDeviceAlarmSwitch row = null;
        for (com.pelrelio.model.MdXmDeviceAlarmSwitch s : a.alarmSwitches) {
            // If no row matches the camera id, row stays null and the checks below throw.
            if (s.getDevInfo().getmCameraId() == d.getmCameraId()) row = s;
        }
        // An effectively final copy, so the lambdas below can use it.
        final com.pelrelio.model.MdXmDeviceAlarmSwitch camera = row;
        // The switch states are loaded behind the loading dialog, so they are read only once it is
        // gone.
        Sdk.await(() -> a.loadingDialog == null || !a.loadingDialog.isShowing());
        assertEquals(false, camera.getAlarmSwitchOpen());
        a.onOpenAlarm(null, d.getmCameraId());
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(a);
        Sdk.await(() -> shadow.peekNextStartedActivityForResult() != null);
        // the type screen saves the PIR alarm and returns its type
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 3, new Intent().putExtra("alarmtype", 2));
        // The row's switch must turn on once the type screen's result arrives.
        Sdk.await(camera::getAlarmSwitchOpen);
    }
}
