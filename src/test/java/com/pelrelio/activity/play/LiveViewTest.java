package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.ShadowXmRealplayController;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.media.MediaFiles;
import app.storage.StoragePaths;

/** The live view of a camera and the controls that act on the camera through the SDK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    static V2DevicePlayActivity open(int cameraId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Snapshots and recordings go to the phone's shared storage, as on a phone with an SD card.
        StoragePaths.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The intent the device list builds for a tapped camera.
        Intent intent = new Intent(app, V2DevicePlayActivity.class).putExtra("ID", cameraId);
        return Robolectric.buildActivity(V2DevicePlayActivity.class, intent).setup().get();
    }

    @Test
    public void liveViewPlaysTheCameraAndItsButtonsReachIt() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        V2DevicePlayActivity a = open(camera.getmCameraId());
        Sdk.await(() -> a.realplayCtrl.isPlaying());
        assertEquals(camera.getmName(), ((TextView) a.findViewById(R.id.tv_bar_title)).getText().toString());

        a.findViewById(R.id.btn_ptz_right).performClick();
        a.findViewById(R.id.btn_ptz_up).performClick();
        a.findViewById(R.id.btn_zoom_in).performClick();
        int[] head = ShadowXmRealplayController.headOf(camera.getmCameraId());
        Sdk.await(() -> head[0] == 1 && head[1] == -1 && head[2] == 2);

        XmPlayCtrlFragment ctrl = a.playCtrlFragment;
        ctrl.soundButton.performClick();
        assertTrue(a.realplayCtrl.isPlayAudioOpen());
        ctrl.soundButton.performClick();
        assertFalse(a.realplayCtrl.isPlayAudioOpen());

        long t = SystemClock.uptimeMillis();
        ctrl.intercomButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Sdk.await(() -> ctrl.intercomStateTip.getText().toString().equals(a.getString(R.string.release_intercom)));

        ctrl.captureButton.performClick();
        // The snapshot lands in the album's folder of the account.
        String user = a.xmSystem.xmGetCurAccount().getmUsername();
        Sdk.await(() -> MediaFiles.listMedia(a, "_360eyes/" + user + "/").size() == 1);

        ctrl.recordButton.performClick();
        assertTrue(a.realplayCtrl.isRecording());
        ctrl.recordButton.performClick();
        // The recording (an MP4 without frames from the stand-in) lands in the album too.
        Sdk.await(() -> MediaFiles.listMedia(a, "_360eyes/" + user + "/").size() == 2);
    }

    @Test
    public void aCameraThatIsNotTheAccountsDoesNotPlay() throws Exception {
        Sdk.loginDemo();
        V2DevicePlayActivity a = open(1);
        assertTrue(a.isFinishing());
    }

    /** A snapshot that can't be copied to the album leaves no empty entry there, and the caller gets no address. */
    @Test
    public void aSnapshotThatCannotBeCopiedLeavesNoEmptyAlbumEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String gone = new File(app.getCacheDir(), "gone.jpg").getAbsolutePath();
        assertNull(MediaFiles.saveFile(app, gone, "Pictures/_360eyes/alice01/"));
        assertEquals(0, MediaFiles.listMedia(app, "_360eyes/alice01/").size());
    }
}
