package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceSettingsTest;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.widget.myScrollView.LevelScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The alarm area detail screen sends the motion detection settings, read back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAreaTest {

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
        a.levelScroll.selectListener.onLevelSelected(3);
        a.onViewClicked(R.id.next);
        Sdk.await(a::isFinishing);
        assertEquals(3, motion(info).getDetectionSense());
    }

    @Test
    public void aFingerLetGoCloserToItsNodeKeepsTheLevel() throws Exception {
        XmDevice d = Sdk.loginDemo();
        IXmInfoManager info = XmSysManager.getInstance().xmGetInfoManager(d.getmCameraId());
        Intent i = new Intent().putExtra("device_camera_id", d.getmCameraId()).putExtra("param", motion(info));
        AlarmAreaSetDetailActivity a = Robolectric.buildActivity(AlarmAreaSetDetailActivity.class, i).setup().get();
        LevelScrollView level = a.levelScroll;
        Sdk.await(() -> level.isShown() && level.getWidth() > 0);
        int[] at = new int[2];
        level.getLocationInWindow(at);
        float y = at[1] + level.getHeight() * 7 / 10f;
        float node3 = at[0] + level.padding + (level.itemStep + level.itemSize) * 3;
        long t = SystemClock.uptimeMillis();
        // a tap on node 3, then the thumb held there and let go 25 px to the left, nearer node 3 than node 2
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, node3, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, node3, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, node3, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_MOVE, node3 - 25, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 200, MotionEvent.ACTION_UP, node3 - 25, y, 0));
        a.onViewClicked(R.id.next);
        Sdk.await(a::isFinishing);
        assertEquals(3, motion(info).getDetectionSense());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone of today, tall enough for the lamp screen's picker
    public void theLampScreensCombinedAlarmPickerHasItsLastLevelAtTheLineEnd() throws Exception {
        Sdk.loginDemo();
        int front = Sdk.frontDoor();
        // push on makes Front door's combined alarm the lamp screen's levels 1 to 5
        com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity combined = DeviceSettingsTest.openCombinedAlarm(front);
        ((com.pelrelio.widget.switchbtn.PwSwitch) combined.findViewById(R.id.vSwitchAlarmPush)).toggle();
        Sdk.await(() -> combined.combineAlarmInfo.isPush());
        com.pelrelio.activity.device.DeviceLampSettingActivity a = Robolectric.buildActivity(
                com.pelrelio.activity.device.DeviceLampSettingActivity.class, new Intent().putExtra("device_camera_id", front)).setup().get();
        Sdk.await(() -> a.levelScrollView != null && !a.levelScrollView.isLayoutRequested());
        LevelScrollView level = a.levelScrollView;
        int[] at = new int[2];
        level.getLocationInWindow(at);
        float y = at[1] + level.getHeight() * 7 / 10f;
        long t = SystemClock.uptimeMillis();
        // a tap on the line's right end, where the last level's node is drawn
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + level.getWidth() - level.padding, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + level.getWidth() - level.padding, y, 0));
        assertEquals(4, level.getCurrentLevel());
    }

    @Test
    public void alarmTurnedOnInTheTypeScreenShowsOnItsRow() throws Exception {
        XmDevice d = Sdk.loginDemo();
        AlarmAreaSetActivity a = Robolectric.buildActivity(AlarmAreaSetActivity.class).setup().get();
        com.pelrelio.model.MdXmDeviceAlarmSwitch row = null;
        for (com.pelrelio.model.MdXmDeviceAlarmSwitch s : a.alarmSwitches) {
            if (s.getDevInfo().getmCameraId() == d.getmCameraId()) row = s;
        }
        final com.pelrelio.model.MdXmDeviceAlarmSwitch camera = row;
        Sdk.await(() -> a.loadingDialog == null || !a.loadingDialog.isShowing());
        assertEquals(false, camera.getAlarmSwitchOpen());
        a.onOpenAlarm(null, d.getmCameraId());
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(a);
        Sdk.await(() -> shadow.peekNextStartedActivityForResult() != null);
        // the type screen saves the PIR alarm and returns its type
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 3, new Intent().putExtra("alarmtype", 2));
        Sdk.await(camera::getAlarmSwitchOpen);
    }
}
