package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordaren.core.sys.ShadowXmFilePlayController;
import com.nordaren.core.sys.XmSysManager;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.fileplay.V2FilePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import app.storage.StoragePaths;

/** The local file player plays the newest recording saved for the account. */
@RunWith(RobolectricTestRunner.class)
public class FilePlayTest {

    @Test
    public void startPlaysTheNewestRecordingAndStopEndsIt() throws Exception {
        int cameraId = Sdk.loginDemo().getmCameraId();
        File dir = new File(StoragePaths.getRecordDir(XmSysManager.getInstance().xmGetCurAccount().getmUsername()));
        dir.mkdirs();
        for (String name : new String[]{"2024-05-01-10-00-00.mp4", "2024-05-02-10-00-00.mp4"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2FilePlayActivity.class).putExtra("ID", cameraId);
        V2FilePlayActivity a = Robolectric.buildActivity(V2FilePlayActivity.class, intent).setup().get();
        ShadowXmFilePlayController player = Shadow.extract(XmSysManager.getInstance().xmGetFilePlayController());

        a.findViewById(R.id.start).performClick();
        assertEquals(new File(dir, "2024-05-02-10-00-00.mp4").getAbsolutePath(), player.playing);
        a.findViewById(R.id.pause).performClick();
        assertTrue(player.paused);
        a.findViewById(R.id.stop).performClick();
        assertNull(player.playing);
    }

    @Test
    public void leavingWhilePlayingStopsThePlayback() throws Exception {
        int cameraId = Sdk.loginDemo().getmCameraId();
        File dir = new File(StoragePaths.getRecordDir(XmSysManager.getInstance().xmGetCurAccount().getmUsername()));
        dir.mkdirs();
        new FileOutputStream(new File(dir, "2024-05-01-10-00-00.mp4")).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2FilePlayActivity.class).putExtra("ID", cameraId);
        V2FilePlayActivity a = Robolectric.buildActivity(V2FilePlayActivity.class, intent).setup().get();
        ShadowXmFilePlayController player = Shadow.extract(XmSysManager.getInstance().xmGetFilePlayController());

        a.findViewById(R.id.start).performClick();
        assertNotNull(player.playing);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(player.playing);
    }
}
