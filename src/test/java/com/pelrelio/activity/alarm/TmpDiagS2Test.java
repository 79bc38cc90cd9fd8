package com.pelrelio.activity.alarm;

import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.FragmentAlarmV3;
import com.pelrelio.activity.main.V2MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpDiagS2Test {
    @Test
    public void diag() throws Exception {
        Sdk.loginDemo();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(2);
        Sdk.await(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
        FragmentAlarmV3 tab = (FragmentAlarmV3) main.getSupportFragmentManager().findFragmentByTag("2");
        for (int i = 0; i < 100; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100);
            if (i % 10 == 0 && tab.alarmDataItems != null) for (FragmentAlarmV3.DeviceAlarmItem it : tab.alarmDataItems.items) System.out.println("S2 " + i + " " + it.getDevice().getDevInfo().getmName() + " vt=" + it.viewType + " loading=" + it.loading);
        }
    }
}
