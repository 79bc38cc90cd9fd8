package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;

import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.FragmentAlarmV3;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

/** The alarm tab keeps one row per camera of the account, from the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

    @Test
    public void alarmTabHasARowPerCamera() throws Exception {
        Sdk.loginDemo();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(2);
        Sdk.await(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
        FragmentAlarmV3 tab = (FragmentAlarmV3) main.getSupportFragmentManager().findFragmentByTag("2");
        Sdk.await(() -> tab.alarmDataItems != null && tab.alarmDataItems.items.size() == 2);
        TreeSet<String> names = new TreeSet<>();
        for (FragmentAlarmV3.DeviceAlarmItem item : tab.alarmDataItems.items) {
            names.add(item.getDevice().getDevInfo().getmName());
        }
        assertEquals("[Front door, Living room]", names.toString());
    }
}
