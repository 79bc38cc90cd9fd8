package com.pelrelio.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSysManager;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.V3PhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A recording opens in the MP4 player; the panorama screens open from the union choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnionAndMp4Test {

    @Test
    public void aRecordingOpensInTheMp4Player() throws Exception {
        Sdk.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String user = XmSysManager.getInstance().xmGetCurAccount().getmUsername();
        AlbumTest.put("Movies", user, "video/mp4", System.currentTimeMillis());
        V3PhotoFragment album = AlbumTest.openAlbum();
        Sdk.await(() -> album.items.size() == 2);
        Intent show = new Intent(RuntimeEnvironment.getApplication(), MediaShowActivity.class)
                .putExtra("media_day", ((com.pelrelio.activity.main.DateGroupItem) album.items.get(0)).getDateKey())
                .putExtra("media_position", 0);
        MediaShowActivity a = Robolectric.buildActivity(MediaShowActivity.class, show).setup().get();
        a.playButton.performClick();
        Intent mp4 = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayMp4FileActivity.class.getName(), mp4.getComponent().getClassName());
        PlayMp4FileActivity player = Robolectric.buildActivity(PlayMp4FileActivity.class, mp4).setup().get();
        assertEquals(a.currentMedia.getPath(), ((TextView) player.findViewById(R.id.path_tv)).getText().toString());
    }

    @Test
    public void theUnionChoiceOpensTheDemoPictureAndTheShakeScreen() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GotoUnionActivity.class).putExtra("device_camera_id", camera.getmCameraId());
        GotoUnionActivity choice = Robolectric.buildActivity(GotoUnionActivity.class, it).setup().get();

        choice.problemImage.performClick();
        Intent demo = shadowOf(choice).getNextStartedActivity();
        assertEquals(GotoUnionActivity.class.getName(), demo.getStringExtra("FromID"));
        assertFalse(Robolectric.buildActivity(ShowUnionPicActivity.class, demo).setup().get().isFinishing());

        choice.findViewById(R.id.btn_large).performClick();
        choice.findViewById(R.id.btn_finish).performClick();
        Intent shake = shadowOf(choice).getNextStartedActivity();
        assertEquals(V2ShakeMashineActivity.class.getName(), shake.getComponent().getClassName());
        assertEquals(103, shake.getIntExtra("shakemashine_union_type", 0));
        assertEquals(camera.getmCameraId(), shake.getIntExtra("device_camera_id", 0));
        // A plain camera (the first demo one) can't sweep: the screen reports it and closes.
        assertTrue(Robolectric.buildActivity(V2ShakeMashineActivity.class, shake).setup().get().isFinishing());
    }
}
