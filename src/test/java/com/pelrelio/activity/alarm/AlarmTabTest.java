package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.FragmentAlarmV3;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Calendar;
import java.util.TreeSet;

/** The alarm tab lists each camera's alarms of the shown day from the SDK stand-in (TF index and cloud steps). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

    @Test
    public void alarmTabListsAlarmsByDayAndDeviceOpenedAndDeleted() throws Exception {
        Sdk.loginDemo();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(2);
        Sdk.await(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
        FragmentAlarmV3 tab = (FragmentAlarmV3) main.getSupportFragmentManager().findFragmentByTag("2");
        Sdk.await(() -> tab.alarmDataItems != null && tab.alarmDataItems.items.size() == 2
                && tab.alarmDataItems.items.stream().allMatch(i -> i.viewType == 2));
        TreeSet<String> names = new TreeSet<>();
        for (FragmentAlarmV3.DeviceAlarmItem item : tab.alarmDataItems.items) {
            names.add(item.getDevice().getDevInfo().getmName());
            assertTrue(item.getAlarmCount() > 0);
        }
        assertEquals("[Front door, Living room]", names.toString());

        // an alarm opens its clip in the player
        FragmentAlarmV3.DeviceAlarmItem first = tab.alarmDataItems.items.get(0);
        tab.playAlarmFile(first.files.get(0));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(V2DevicePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getDevice().getDevInfo().getmCameraId(), play.getIntExtra("ID", 0));

        // yesterday: a cloud alarm per camera; the first one's is deleted, which leaves its day empty
        for (FragmentAlarmV3.DeviceAlarmItem item : tab.alarmDataItems.items) {
            ShadowXmSysApi.setOnline(item.getDevice().getDevInfo().getmCameraId(), true);
        }
        tab.views.filterDate.performClick();
        CustomCalendarView days = (CustomCalendarView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        days.events.select(yesterday);
        Sdk.await(() -> tab.alarmDataItems.items.stream().allMatch(i -> i.viewType == 2 && i.getAlarmCount() == 1));
        FragmentAlarmV3.DeviceAlarmItem gone = tab.alarmDataItems.items.get(0), kept = tab.alarmDataItems.items.get(1);
        tab.expandDevice(gone);
        tab.views.deleteSelectAll.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tab.views.deleteSelect.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Sdk.await(() -> gone.viewType == 1 && kept.viewType == 2);
    }
}
