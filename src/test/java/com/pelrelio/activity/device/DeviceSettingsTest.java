package com.pelrelio.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.List;

/** Device settings screens against the SDK stand-in: each change is read back from it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private static <T> T read(java.util.function.Consumer<OnXmListener<T>> call) throws Exception {
        final Object[] box = new Object[1];
        call.accept(new OnXmListener<T>() {
            public void onSuc(T v) { box[0] = v; }
            public void onErr(XmErrInfo e) { box[0] = e; }
        });
        Sdk.await(() -> box[0] != null);
        return (T) box[0];
    }

    @Test
    public void infoPageShowsTheCamerasVersion() throws Exception {
        XmDevice d = Sdk.loginDemo();
        Intent i = new Intent().putExtra("device_camera_id", d.getmCameraId());
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class, i).setup().get();
        Sdk.await(() -> a.systemVersionView.getText().length() > 0);
        assertEquals("V3.02.80_C1W(2024)", a.systemVersionView.getText().toString());
        assertEquals("C1W", a.modelView.getText().toString());
    }

    @Test
    public void rtspScreenShowsTheAddressOfTheCamerasInfo() throws Exception {
        XmDevice d = Sdk.loginDemo();
        info(d).XmSetDeviceOnvifState(new com.nordaren.core.model.XmRtspSetting(1, ""));
        DeviceInfoActivity infoPage = Robolectric.buildActivity(DeviceInfoActivity.class, camera(d)).setup().get();
        Sdk.await(() -> infoPage.ipAddressView.getText().length() > 0);
        ActivitySettingRtsp a = Robolectric.buildActivity(ActivitySettingRtsp.class, new Intent().putExtra("cameraId", d.getmCameraId())).setup().get();
        Sdk.await(() -> a.views.ipAddressView.getText().length() > 0);
        assertEquals(infoPage.ipAddressView.getText().toString(), a.views.ipAddressView.getText().toString());
        assertEquals("255.255.255.0", a.views.ipMaskView.getText().toString());
    }

    @Test
    public void renameAndPasswordWithMismatchRefused() throws Exception {
        XmDevice d = Sdk.loginDemo();
        Intent i = new Intent().putExtra("xmdevice", d);
        DeviceSettindPswActivity a = Robolectric.buildActivity(DeviceSettindPswActivity.class, i).setup().get();
        Sdk.await(() -> a.encryption != null);

        a.renameButton.performClick();
        a.nameEdit.setText("Garage");
        a.renameButton.performClick();
        Sdk.await(() -> "Garage".equals(Sdk.fromServer(d.getmCameraId()).getmName()));

        a.onViewClicked(R.id.rev_custome_encryption);
        a.onViewClicked(R.id.btn_makesure);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        a.pswInput.setText("Abc12345");
        a.pswReInput.setText("Abc12346");
        a.onViewClicked(R.id.btn_makesure);
        Sdk.await(() -> a.getString(R.string.the_password_does_not_match).equals(ShadowToast.getTextOfLatestToast()));
        int before = read((OnXmListener<XmEncryption> l) -> XmSysManager.getInstance().xmGetInfoManager(d.getmCameraId()).xmGetEncryptionInfo(l)).getLevel();

        a.pswReInput.setText("Abc12345");
        a.onViewClicked(R.id.btn_makesure);
        Sdk.await(() -> a.isFinishing());
        XmEncryption after = read((OnXmListener<XmEncryption> l) -> XmSysManager.getInstance().xmGetInfoManager(d.getmCameraId()).xmGetEncryptionInfo(l));
        assertEquals(2, after.getLevel());
        assertEquals(true, before != 2);
    }

    @Test
    public void cameraIsRenamedToANameWithAnApostrophe() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class, camera(d)).setup().get();
        a.findViewById(R.id.lay_rename).performClick();
        a.renameDialog.inputField.setText("Kid's room"); // the old name replaced at once, as by a paste
        assertEquals("Kids room", a.renameDialog.inputField.getText().toString());
        a.renameDialog.findViewById(R.id.dialog_ok).performClick();
        Sdk.await(() -> "Kids room".equals(Sdk.fromServer(d.getmCameraId()).getmName()));
    }

    private static Intent camera(XmDevice d) {
        return new Intent().putExtra("device_camera_id", d.getmCameraId());
    }

    @Test
    public void timeZoneAndLanguageAreSet() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceTimeZoneSettingActivity tz = Robolectric.buildActivity(DeviceTimeZoneSettingActivity.class, camera(d)).setup().get();
        ListView zones = tz.findViewById(R.id.lv_setting);
        Sdk.await(() -> zones.getAdapter() != null);
        zones.performItemClick(null, 20, 0);
        tz.findViewById(R.id.btn_common_title_next).performClick();
        Sdk.await(() -> read((OnXmListener<XmTimezone> l) -> info(d).xmGetTimezoneType(l)).getZoneType() == 20);

        DeviceLanSettingActivity lan = Robolectric.buildActivity(DeviceLanSettingActivity.class, camera(d)).setup().get();
        ListView langs = lan.findViewById(R.id.lv_setting);
        Sdk.await(() -> langs.getAdapter() != null);
        langs.performItemClick(null, 1, 0);
        lan.findViewById(R.id.btn_common_title_next).performClick();
        Sdk.await(() -> read((OnXmListener<XmLanguage> l) -> info(d).xmGetLanguage(l)).getLangType() == XmLanguage.CHINESE_S);
    }

    @Test
    public void recordTimeIsSetToNight() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceRecordTimeSettingActivity a = Robolectric.buildActivity(DeviceRecordTimeSettingActivity.class, camera(d)).setup().get();
        Sdk.await(() -> a.findViewById(R.id.btn_night).isEnabled());
        a.findViewById(R.id.btn_night).performClick();
        a.findViewById(R.id.btn_common_title_next).performClick();
        Sdk.await(a::isFinishing);
        XmRecordTime t = read((OnXmListener<XmRecordTime> l) -> info(d).xmGetRecordTime(l));
        assertEquals(18 * 3600, t.getBegin_time());
        assertEquals(8 * 3600, t.getEnd_time());
    }

    @Test
    public void settingsRowsAndRecordModesNameWhatTheyDo() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class, camera(d)).setup().get();
        DeviceRecordTimeSettingActivity r = Robolectric.buildActivity(DeviceRecordTimeSettingActivity.class, camera(d)).setup().get();
        Sdk.await(() -> a.viewRow.isClickable());
        assertWorded(a.getWindow().getDecorView());
        assertWorded(r.getWindow().getDecorView());
    }

    /** Each shown view that takes a click shows a text or a picture, its own or a child's. */
    private static void assertWorded(View v) {
        if (!v.isShown()) return;
        if (v.hasOnClickListeners()) assertTrue(String.valueOf(v), worded(v));
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) assertWorded(((ViewGroup) v).getChildAt(k));
    }

    private static boolean worded(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return true;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) if (worded(((ViewGroup) v).getChildAt(k))) return true;
        return false;
    }

    @Test
    public void soundVolumeIsSaved() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceSoundControlActivity a = Robolectric.buildActivity(DeviceSoundControlActivity.class, camera(d)).setup().get();
        Sdk.await(() -> a.talkSeekBar.getProgress() == 70);
        a.broadcastSeekBar.setProgress(35);
        a.findViewById(R.id.btn_common_title_next).performClick();
        DeviceSoundControlActivity again = Robolectric.buildActivity(DeviceSoundControlActivity.class, camera(d)).setup().get();
        Sdk.await(() -> again.broadcastSeekBar.getProgress() == 35);
    }

    @Test
    public void onvifPasswordNeedsAMatchingConfirmation() throws Exception {
        XmDevice d = Sdk.loginDemo();
        Intent i = new Intent().putExtra("cameraId", d.getmCameraId());
        ActivitySettingOnvifChangePwd a = Robolectric.buildActivity(ActivitySettingOnvifChangePwd.class, i).setup().get();
        ActivitySettingOnvifChangePwd.ChangePwdViews v = a.views;
        v.Pwd0View.setText("secret12");
        v.Pwd1View.setText("secret13");
        a.findViewById(R.id.vConfirm).performClick();
        Sdk.await(() -> a.getString(R.string.the_password_does_not_match).equals(ShadowToast.getTextOfLatestToast()));
        v.Pwd1View.setText("secret12");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.vConfirm).performClick();
        Sdk.await(a::isFinishing);
        assertEquals("secret12", info(d).XmGetDeviceOnvifState().getPassword());
    }

    @Test
    public void rowsThatTheCameraLacksAreHiddenNotLeftObtaining() throws Exception {
        XmDevice d = Sdk.loginDemo(); // Living room: no PTZ, firmware without a storage location choice
        DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class, camera(d)).setup().get();
        String obtaining = a.getString(R.string.obtaining);
        Sdk.await(() -> !obtaining.contentEquals(a.viewOrientationText.getText()));
        Sdk.await(() -> !a.shakeTraceLayout.isShown() && !a.recordStorageLayout.isShown());
    }

    @Test
    public void viewAngleIsSaved() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceViewSettingActivity a = Robolectric.buildActivity(DeviceViewSettingActivity.class, camera(d)).setup().get();
        a.findViewById(R.id.lay_bottom).performClick();
        a.findViewById(R.id.btn_common_title_next).performClick();
        Sdk.await(() -> read((OnXmListener<XmInstallState> l) -> info(d).xmGetInstallState(l)).getmAngle() == 270);
    }

    @Test
    public void alarmTypeIsSetToPir() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceAlarmTypeSettingActivity a = Robolectric.buildActivity(DeviceAlarmTypeSettingActivity.class, camera(d)).setup().get();
        Sdk.await(() -> a.alarmInfo != null);
        a.onViewClicked(R.id.lay_pir_alarm);
        a.onViewClicked(R.id.btn_common_title_next);
        Sdk.await(() -> read((OnXmListener<XmAlarmInfo> l) -> info(d).xmGetAlarmSwitchState(l)).getState() == 2);
        Sdk.await(a::isFinishing); // and the settings screen is told the saved type
        assertEquals(2, org.robolectric.Shadows.shadowOf(a).getResultIntent().getIntExtra("alarmtype", -1));
    }

    @Test
    public void combinedPirAlarmPushIsTurnedOn() throws Exception {
        Sdk.loginDemo();
        int front = Sdk.frontDoor();
        com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity a = openCombinedAlarm(front);
        assertEquals(false, a.isFinishing()); // the camera's alarm is in the combined form
        ((com.pelrelio.widget.switchbtn.PwSwitch) a.findViewById(R.id.vSwitchAlarmPush)).toggle();
        IXmInfoManager info = XmSysManager.getInstance().xmGetInfoManager(front);
        Sdk.await(() -> new com.nordaren.core.model.XmCombineAlarmInfo(read((OnXmListener<XmAlarmInfo> l) -> info.xmGetSwitchAlarmState(l))).isPush());
        assertEquals(3, a.combineAlarmInfo.getCombineAlarmLevel());
    }

    @Test
    public void scrollStartedOnThePushSwitchLeavesItAsItWas() throws Exception {
        Sdk.loginDemo();
        com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity a = openCombinedAlarm(Sdk.frontDoor());
        com.pelrelio.widget.switchbtn.PwSwitch push = a.findViewById(R.id.vSwitchAlarmPush);
        boolean before = push.getState();
        // the finger lands on the switch, then the page scrolls and takes the gesture
        push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 40, 0));
        assertEquals(before, push.getState());
    }

    /** The camera's combined alarm screen, once its alarm info has loaded. */
    public static com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity openCombinedAlarm(int camera) throws Exception {
        Intent i = new Intent().putExtras(new app.camera.params.CameraIdParams(camera).toBundle());
        com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity a = Robolectric.buildActivity(
                com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity.class, i).setup().get();
        Sdk.await(() -> a.combineAlarmInfo != null);
        return a;
    }

    @Test
    public void tfCardIsShownAndFormatted() throws Exception {
        XmDevice d = Sdk.loginDemo();
        DeviceTfInfoActivity a = Robolectric.buildActivity(DeviceTfInfoActivity.class, camera(d)).setup().get();
        TextView total = a.findViewById(R.id.tv_video_all_zone), left = a.findViewById(R.id.tv_video_left_zone);
        Sdk.await(() -> total.getText().toString().equals("32768M"));
        assertEquals("20480M", left.getText().toString());
        a.findViewById(R.id.tf_formate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Sdk.await(a::isFinishing);
        List<XmTFCard> cards = read((OnXmListener<List<XmTFCard>> l) -> info(d).xmGetTFCard(l));
        assertEquals(cards.get(0).getTotalSpace(), cards.get(0).getRemainSpace());
    }

    @Test
    public void iotLampIsSwitchedOn() throws Exception {
        Sdk.loginDemo();
        Intent i = new Intent().putExtra("cameraId", 7001).putExtra("cameraName", "Lamp");
        com.pelrelio.activity.iot.IotControlActivity a = Robolectric.buildActivity(com.pelrelio.activity.iot.IotControlActivity.class, i).setup().get();
        Sdk.await(() -> a.controlModel != null);
        com.nordaren.core.model.XmIotControlModel q = new com.nordaren.core.model.XmIotControlModel();
        q.setCameraId(7001);
        assertEquals(0, com.nordaren.core.sys.XmSystemImpl.getInstance().xmIotGetAllConfig(q).getOpenState());
        com.pelrelio.activity.iot.IotControlActivity.triggerToggleSwitch(a);
        Sdk.await(() -> com.nordaren.core.sys.XmSystemImpl.getInstance().xmIotGetAllConfig(q).getOpenState() == 1);
    }

    @Test
    public void iotLampSwitchedOnInColourModeGetsItsSavedColour() throws Exception {
        Sdk.loginDemo();
        // The colour that the screen saved for the lamp last time, picked in its kelvin->hsv mode (no colour run).
        com.nordaren.core.model.XmIotControlModel saved = new com.nordaren.core.model.XmIotControlModel();
        saved.setCameraId(7001);
        saved.setMode(2);
        saved.setSingleHsvColor(120, 1f, 1f);
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_IOT_CONFIG", 0).edit()
                .putString("7001", new com.google.gson.Gson().toJson(saved)).commit();
        Intent i = new Intent().putExtra("cameraId", 7001).putExtra("cameraName", "Lamp");
        com.pelrelio.activity.iot.IotControlActivity a = Robolectric.buildActivity(com.pelrelio.activity.iot.IotControlActivity.class, i).setup().get();
        Sdk.await(() -> a.controlModel != null);
        com.nordaren.core.model.XmIotControlModel q = new com.nordaren.core.model.XmIotControlModel();
        q.setCameraId(7001);
        a.showModeTab(1, false);
        com.pelrelio.activity.iot.IotControlActivity.triggerToggleSwitch(a);
        Sdk.await(() -> com.nordaren.core.sys.XmSystemImpl.getInstance().xmIotGetAllConfig(q).getOpenState() == 1);
        assertEquals(120f, com.nordaren.core.sys.XmSystemImpl.getInstance().xmIotGetAllConfig(q).mSingleHue, 0f);
    }

    private static IXmInfoManager info(XmDevice d) {
        return XmSysManager.getInstance().xmGetInfoManager(d.getmCameraId());
    }
}
