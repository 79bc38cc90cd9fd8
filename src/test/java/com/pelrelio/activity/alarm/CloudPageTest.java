package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.nordaren.core.model.XmDevice;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A camera's cloud page shows the state of its cloud order: a demo camera has a running plan. */
@RunWith(RobolectricTestRunner.class)
public class CloudPageTest {

    @Test
    public void cameraWithPlanShowsItInUse() throws Exception {
        XmDevice d = Sdk.loginDemo();
        Intent i = new Intent().putExtra("device_camera_id", d.getmCameraId());
        DevCloudActivity a = Robolectric.buildActivity(DevCloudActivity.class, i).setup().get();
        TextView state = a.findViewById(R.id.cloud_zone_state);
        // contentEquals, because getText returns a CharSequence that need not be a String.
        Sdk.await(() -> a.getString(R.string.cloud_zone_using).contentEquals(state.getText()));
        assertTrue(a.hasCloudOrder);
        // The page's order flag and its cloud switch must both be on for a camera with a running
        // plan.
        assertTrue(a.cloudSwitch.getState());
    }
}
