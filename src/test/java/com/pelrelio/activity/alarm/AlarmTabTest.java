package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.ShadowXmFilePlayController;
import com.nordaren.core.sys.ShadowXmPlaybackController;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.FragmentAlarmV3;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import app.alarm.CloudAlarmManager;
import app.alarm.IndexListCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The alarm tab lists each camera's alarms of the shown day from the SDK stand-in (TF index and cloud steps). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

    private static FragmentAlarmV3.DeviceAlarmItem row(FragmentAlarmV3 tab, String name) {
        for (FragmentAlarmV3.DeviceAlarmItem item : tab.alarmDataItems.items) {
            if (item.getDevice().getDevInfo().getmName().equals(name)) return item;
        }
        return null;
    }

    /** Switches the main screen to the alarm tab and gives its fragment once it is attached. */
    private static FragmentAlarmV3 openAlarmTab(V2MainActivity main) throws Exception {
        main.tabHost.setCurrentTab(2);
        Sdk.await(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
        return (FragmentAlarmV3) main.getSupportFragmentManager().findFragmentByTag("2");
    }

    /** Lets the clock run on while the test waits, as it does on a phone: the tab's retries and coalesced reloads are delayed messages. */
    private static boolean ticked() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        return true;
    }

    @Test
    public void alarmTabListsAlarmsByDayAndDeviceOpenedAndDeleted() throws Exception {
        Sdk.loginDemo();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        FragmentAlarmV3 tab = openAlarmTab(main);
        Sdk.await(() -> ticked() && tab.alarmDataItems != null && tab.alarmDataItems.items.size() == 2 && row(tab, "Front door") != null);
        // the newer camera's alarms come from its card's index and the cloud (credential and order steps)
        FragmentAlarmV3.DeviceAlarmItem front = row(tab, "Front door"), living = row(tab, "Living room");
        Sdk.await(() -> ticked() && front.viewType == 2 && !front.loading);
        assertTrue(front.getAlarmCount() > 0);

        // an alarm opens its clip in the player
        tab.playAlarmFile(front.files.get(0));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(V2DevicePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(front.getDevice().getDevInfo().getmCameraId(), play.getIntExtra("ID", 0));
        // the card's recording, at the alarm's time, not live view
        V2DevicePlayActivity player = Robolectric.buildActivity(V2DevicePlayActivity.class, play).setup().get();
        drawFirstFrame(player);
        ShadowXmPlaybackController card = Shadow.extract(player.playbackCtrl);
        Sdk.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return card.playing != null;
        });
        long alarmAt = play.getLongExtra("RemoteBeginTime", 0);
        assertTrue(card.playing.getStartTimeLong() <= alarmAt && alarmAt < card.playing.getEndTimeLong());
        assertTrue(!player.realplayCtrl.isPlaying());

        // yesterday: the cloud kept one alarm of the newer camera; deleting it leaves its day empty
        ShadowXmSysApi.setOnline(living.getDevice().getDevInfo().getmCameraId(), true);
        ShadowXmSysApi.setOnline(front.getDevice().getDevInfo().getmCameraId(), true);
        tab.views.filterDate.performClick();
        CustomCalendarView days = (CustomCalendarView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        days.events.select(yesterday);
        Sdk.await(() -> front.viewType == 2 && front.getAlarmCount() == 1 && living.viewType == 1);
        tab.expandDevice(front);
        tab.views.deleteSelectAll.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tab.views.deleteSelect.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Sdk.await(() -> front.viewType == 1);
    }

    @Test
    public void yesterdaysAlarmPlaysItsCloudClip() throws Exception {
        Sdk.login("dora05"); // new cameras, whose cloud still keeps yesterday's clip
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        FragmentAlarmV3 tab = openAlarmTab(main);
        Sdk.await(() -> ticked() && tab.alarmDataItems != null && row(tab, "Front door") != null && !row(tab, "Front door").loading);
        FragmentAlarmV3.DeviceAlarmItem front = row(tab, "Front door");
        tab.views.filterDate.performClick();
        CustomCalendarView days = (CustomCalendarView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        days.events.select(yesterday);
        Sdk.await(() -> ticked() && front.viewType == 2 && front.getAlarmCount() == 1);

        // its alarm plays the cloud's clip at the alarm's time, not live view
        tab.playAlarmFile(front.files.get(0));
        Intent play = shadowOf(main).getNextStartedActivity();
        ActivityController<V2DevicePlayActivity> shown = Robolectric.buildActivity(V2DevicePlayActivity.class, play).setup();
        V2DevicePlayActivity player = shown.get();
        drawFirstFrame(player);
        ShadowXmFilePlayController cloud = Shadow.extract(XmSysManager.getInstance().xmGetFilePlayController());
        Sdk.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return cloud.playing != null || player.realplayCtrl.isPlaying();
        });
        assertTrue(cloud.playing != null && !player.realplayCtrl.isPlaying());

        // the screen left (back) stops its clip, so the alarm then plays again: the clip left playing gave "Unknown error"
        shown.pause().stop().destroy();
        tab.playAlarmFile(front.files.get(0));
        V2DevicePlayActivity again = Robolectric.buildActivity(V2DevicePlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        drawFirstFrame(again);
        Sdk.await(() -> ticked() && again.timeLineFragment.fileplayId != 0);
        assertTrue(again.timeLineFragment.fileplayId > 0);
    }

    /** Rows with alarms come first: yesterday, the off-line Front door's alarm kept by the cloud puts its row above Living room's, which has none. */
    @Test
    public void aCameraWithAlarmsIsListedAboveOneWithout() throws Exception {
        Sdk.login("order01");
        for (MdXmDevice m : ((devicemonitor.DeviceMonitor) devicemonitor.MonitorRegistry.get("TAG_DEV_MONITOR")).getDeviceList()) {
            if (m.getDevInfo().getmName().equals("Front door")) ShadowXmSysApi.setOnline(m.getDevInfo().getmCameraId(), false);
        }
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        FragmentAlarmV3 tab = openAlarmTab(main);
        Sdk.await(() -> ticked() && tab.alarmDataItems != null && tab.alarmDataItems.items.size() == 2 && row(tab, "Front door") != null);
        FragmentAlarmV3.DeviceAlarmItem front = row(tab, "Front door"), living = row(tab, "Living room");
        Sdk.await(() -> ticked() && !front.loading && !living.loading);
        tab.views.filterDate.performClick();
        CustomCalendarView days = (CustomCalendarView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        days.events.select(yesterday);
        Sdk.await(() -> ticked() && front.viewType == 2 && living.viewType == 1);
        assertEquals(Arrays.asList(front, living), tab.alarmAdapter.getData());
    }

    /** Draws the player's screen once: its first frame. */
    private static void drawFirstFrame(Activity player) {
        View screen = player.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The day's list is built whatever second of its minute a cloud clip begins at: one late in its minute looped the merge for ever. */
    @Test
    public void aCloudClipLateInItsMinuteIsMergedWithTheCardsAlarms() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        CloudAlarmManager manager = new CloudAlarmManager(RuntimeEnvironment.getApplication(), 1, "",
                new MdXmDevice(camera, true, "", "", 0, false), Calendar.getInstance(), null);
        XmCloudInfo clip = new XmCloudInfo(XmIndexAlarmFile.ALARM_MOVE, 655, 685, null); // 55 s into its minute
        clip.setCloudFilePath("/cloud/clip.mp4");
        List<XmIndexAlarmFile> merged = new ArrayList<>();
        Thread merge = new Thread(() -> manager.mergeCloudAndAlarms(Arrays.asList(clip),
                Arrays.asList(new XmAlarmFile(XmIndexAlarmFile.ALARM_MOVE, 1200, 1230)),
                new IndexListCallback() {
                    public void onResult(List<XmIndexAlarmFile> list) { merged.addAll(list); }
                    public void onEmpty() {}
                }));
        merge.setDaemon(true);
        merge.start();
        merge.join(10000);
        assertEquals(2, merged.size());
        assertEquals("/cloud/clip.mp4", merged.get(0).getRemoteFiles().get(0).getFilePath());
    }

    /** A cloud alarm keeps the clips that follow it when a clip of another kind ends its item. */
    @Test
    public void aCloudAlarmEndedByAnotherKindOfClipKeepsItsFollowingClips() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        CloudAlarmManager manager = new CloudAlarmManager(RuntimeEnvironment.getApplication(), 1, "",
                new MdXmDevice(camera, true, "", "", 0, false), Calendar.getInstance(), null);
        XmCloudInfo alarm = new XmCloudInfo(XmIndexAlarmFile.ALARM_MOVE, 600, 630, null);
        alarm.setCloudFilePath("/cloud/alarm.mp4");
        XmCloudInfo next = new XmCloudInfo(XmIndexAlarmFile.ALARM_NORMAL, 630, 660, null);
        next.setCloudFilePath("/cloud/next.mp4");
        XmCloudInfo other = new XmCloudInfo(108, 900, 930, null);
        other.setCloudFilePath("/cloud/other.mp4");
        List<XmIndexAlarmFile> items = new ArrayList<>();
        manager.mergeCloudAndAlarms(Arrays.asList(alarm, next, other), new ArrayList<XmAlarmFile>(),
                new IndexListCallback() {
                    public void onResult(List<XmIndexAlarmFile> list) { items.addAll(list); }
                    public void onEmpty() {}
                });
        assertEquals(1, items.size());
        assertEquals(660, items.get(0).getEndTime());
        assertEquals(2, items.get(0).getRemoteFiles().size());
        assertEquals("/cloud/next.mp4", items.get(0).getRemoteFiles().get(1).getFilePath());
    }
}
