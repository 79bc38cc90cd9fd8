package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.nordaren.core.model.XmDevice;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Cloud playback opens on the camera's cloud recordings and lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudPlayBackTest {

    @Test
    public void cloudPlaybackOpensInCloudMode() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli()); // today, when the cloud kept its clips
        // The intent DevCloudActivity builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudPlayBackActivity.class)
                .putExtra("ID", camera.getmCameraId()).putExtra("NeedPlayCloud", true)
                .putExtra("CloudPlayBackActivity", true);
        CloudPlayBackActivity a = Robolectric.buildActivity(CloudPlayBackActivity.class, intent).setup().get();
        assertFalse(a.isFinishing());
        assertEquals(camera.getmName(), ((TextView) a.findViewById(R.id.tv_bar_title)).getText().toString());
        assertTrue(a.timeLineFragment.fromCloudPlayBack);
        Sdk.await(() -> a.timeLineFragment.isPlaybackMode);
        // The user picks today (undrawn here, the timeline has no centre time yet): its three clips are listed.
        a.timeLineFragment.onDatePicked(java.time.Instant.now().getEpochSecond());
        Sdk.await(() -> a.timeLineFragment.timeSpans.size() == 3);
    }
}
