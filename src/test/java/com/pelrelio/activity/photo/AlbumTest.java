package com.pelrelio.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.nordaren.core.sys.XmSysManager;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.DateGroupItem;
import com.pelrelio.activity.main.PhotoItem;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.main.V3PhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import com.pelrelio.widget.dialog.PwInfoDialog;

import app.util.VersionSpUtil;

/** The album tab: saved snapshots and recordings by day, one of them full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    static final long DAY = 86400000L;

    static Uri put(String dir, String user, String mime, long timeMs) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + "/_360eyes/" + user + "/");
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMs / 1000);
        Uri collection = mime.startsWith("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, v);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(new byte[4096]);
        }
        return uri;
    }

    static V3PhotoFragment openAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VersionSpUtil.init(app);
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(1);
        Sdk.await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof V3PhotoFragment));
        return (V3PhotoFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof V3PhotoFragment).findFirst().get();
    }

    @Test
    public void albumGroupsSavedMediaByDayAndOpensOneFullScreen() throws Exception {
        Sdk.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String user = XmSysManager.getInstance().xmGetCurAccount().getmUsername();
        long today = System.currentTimeMillis();
        put("Pictures", user, "image/jpeg", today - 2 * DAY);
        put("Pictures", user, "image/jpeg", today - 60000);
        put("Movies", user, "video/mp4", today);

        V3PhotoFragment album = openAlbum();
        Sdk.await(() -> album.items.size() == 4);
        assertEquals(View.VISIBLE, album.listView.getVisibility());
        assertEquals(2, ((PhotoItem) album.items.get(1)).count);
        assertEquals(1, ((PhotoItem) album.items.get(3)).count);
        String newestDay = ((DateGroupItem) album.items.get(0)).getDateKey();

        // A day opens as a grid, and an item of the grid full screen.
        album.listView.performItemClick(null, 1, 1);
        Intent dayIntent = shadowOf(album.getActivity()).getNextStartedActivity();
        assertEquals(newestDay, dayIntent.getStringExtra("media_day"));
        V2PhotoActivity day = Robolectric.buildActivity(V2PhotoActivity.class, dayIntent).setup().get();
        assertEquals(2, day.gridView.getAdapter().getCount());
        day.gridView.performItemClick(null, 0, 0);
        Intent showIntent = shadowOf(day).getNextStartedActivity();
        MediaShowActivity show = Robolectric.buildActivity(MediaShowActivity.class, showIntent).setup().get();
        TextView title = show.findViewById(R.id.tv_bar_title);
        assertEquals("1/2", title.getText().toString());

        // A finger's swipe over the recording's preview, through the window.
        View media = show.findViewById(R.id.play_container);
        int[] at = new int[2];
        media.getLocationInWindow(at);
        float y = at[1] + media.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        show.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        show.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, y, 0));
        show.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("2/2", title.getText().toString());

        show.findViewById(R.id.imgbtn_share).performClick();
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(show.currentMedia.getUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Uri deleted = show.currentMedia.getUri();
        show.findViewById(R.id.imgbtn_delete).performClick();
        PwInfoDialog dialog = (PwInfoDialog) ShadowDialog.getLatestDialog();
        dialog.okButton.performClick();
        Sdk.await(show::isFinishing);
        assertTrue(!RuntimeEnvironment.getApplication().getContentResolver().query(deleted, null, null, null, null).moveToFirst());
    }

    @Test
    public void backFromADayLeavesNoLoadingDialog() throws Exception {
        Sdk.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        put("Pictures", XmSysManager.getInstance().xmGetCurAccount().getmUsername(), "image/jpeg", System.currentTimeMillis());
        V3PhotoFragment album = openAlbum();
        V2MainActivity main = (V2MainActivity) album.getActivity();
        Sdk.await(() -> album.items.size() == 2 && main.loadingDialog != null && !main.loadingDialog.isShowing());
        album.listView.performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void anEmptyAlbumHidesTheList() throws Exception {
        Sdk.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        V3PhotoFragment album = openAlbum();
        Sdk.await(() -> album.adapter != null);
        assertEquals(View.GONE, album.listView.getVisibility());
        assertNotNull(album.getView().findViewById(R.id.v2_tv_addlayout));
    }

    @Test
    public void aDeletedDayLeavesTheNextDayItsFullRow() throws Exception {
        Sdk.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String user = XmSysManager.getInstance().xmGetCurAccount().getmUsername();
        long today = System.currentTimeMillis();
        put("Pictures", user, "image/jpeg", today - 2 * DAY);
        put("Pictures", user, "image/jpeg", today);
        V3PhotoFragment album = openAlbum();
        Sdk.await(() -> album.items.size() == 4 && album.listView.getChildCount() == 4);
        int rowHeight = album.listView.getChildAt(3).getHeight();

        // Select, the newest day, delete and confirm; its rows slide out and the older day moves up.
        album.addLayout.performClick();
        album.listView.performItemClick(null, 1, 1);
        album.deleteAllText.performClick();
        ((PwInfoDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        Sdk.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return album.dismissHelper.pendingViews.isEmpty() && album.listView.getChildCount() == 2;
        });
        assertEquals(rowHeight, album.listView.getChildAt(1).getHeight());
    }

    /** On a phone before Android 10 the album asks for storage first: the user's yes lists the snapshot saved in shared storage. */
    @Test
    public void theStorageGrantedAtTheRequestLoadsTheAlbum() throws Exception {
        Sdk.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/_360eyes/" + XmSysManager.getInstance().xmGetCurAccount().getmUsername() + "/shot.jpg");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[4096]);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            VersionSpUtil.init(RuntimeEnvironment.getApplication());
            V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
            main.tabHost.setCurrentTab(1);
            Sdk.await(() -> shadowOf(main).getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            V3PhotoFragment album = (V3PhotoFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof V3PhotoFragment).findFirst().get();
            Sdk.await(() -> album.items.size() == 2);
            assertEquals(View.VISIBLE, album.listView.getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
