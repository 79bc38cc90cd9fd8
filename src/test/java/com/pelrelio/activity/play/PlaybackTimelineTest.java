package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.format.Time;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.ShadowXmPlaybackController;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.view.widget.timeline.TimeScaleView;
import com.nordaren.core.view.widget.timeline.XmTimelineView;
import com.pelrelio.activity.device.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import app.media.MediaFiles;

/** The SD-card timeline under the live view: a day's recordings, and playing one of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTimelineTest {

    @Test
    public void aDaysRecordingsFillTheTimelineAndOnePlays() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        V2DevicePlayActivity a = LiveViewTest.open(camera.getmCameraId());
        XmTimeLineFragment timeline = a.timeLineFragment;
        // The day of the camera's recordings, as the SD card lists them.
        long recorded = XmSysApi.getInstance().native_xmGetRemoteFiles(camera.getmCameraId(), null, null, false).get(0).getStartTimeLong();
        Time day = timeline.startOfDay(recorded);
        timeline.queryTfRange(day, timeline.endOfDay(day));
        XmTimelineView view = (XmTimelineView) timeline.timelineView;
        // The stand-in camera holds three recordings that day.
        Sdk.await(() -> view.renderer.getTimeSignRects().size() == 3);

        List<TimeScaleView.SignRect> rects = view.renderer.getTimeSignRects();
        long start = rects.get(0).record.begin.toMillis(false);
        // As the user drags the timeline onto the first recording.
        view.renderer.setCenterTime(start + 1000);
        timeline.onEnterPlayback(rects.get(0).record, start + 1000);
        ShadowXmPlaybackController player = Shadow.extract(a.playbackCtrl);
        Sdk.await(() -> player.playing != null);
        assertEquals(start, player.playing.getStartTimeLong());
        Sdk.await(() -> a.playbackCtrl.isPlaying() && !a.realplayCtrl.isPlaying());
    }

    @Test
    public void aSnapshotDuringPlaybackLandsInTheAlbum() throws Exception {
        XmDevice camera = Sdk.loginDemo();
        V2DevicePlayActivity a = LiveViewTest.open(camera.getmCameraId());
        Sdk.await(() -> a.realplayCtrl.isPlaying());
        a.playFileAt(XmSysApi.getInstance().native_xmGetRemoteFiles(camera.getmCameraId(), null, null, false).get(0), 0);
        Sdk.await(() -> a.playbackCtrl.isPlaying() && !a.realplayCtrl.isPlaying());
        a.playCtrlFragment.captureButton.performClick();
        String user = a.xmSystem.xmGetCurAccount().getmUsername();
        Sdk.await(() -> MediaFiles.listMedia(a, "_360eyes/" + user + "/").size() == 1);
    }

    @Test
    public void inTheSmallHoursTodaysRecordingsLieBeforeNow() throws Exception {
        long early = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusMinutes(30).toInstant().toEpochMilli();
        ShadowXmSysApi.clock = Clock.fixed(Instant.ofEpochMilli(early), ZoneId.systemDefault());
        try {
            XmDevice camera = Sdk.login("early01");
            SystemClock.setCurrentTimeMillis(early); // the phone's clock too: 00:30
            V2DevicePlayActivity a = LiveViewTest.open(camera.getmCameraId());
            Time day = a.timeLineFragment.startOfDay(early);
            a.timeLineFragment.queryTfRange(day, a.timeLineFragment.endOfDay(day));
            XmTimelineView view = (XmTimelineView) a.timeLineFragment.timelineView;
            Sdk.await(() -> view.renderer.getTimeSignRects().size() == 3);
            for (TimeScaleView.SignRect r : view.renderer.getTimeSignRects()) {
                assertTrue(r.record.begin.toMillis(false) >= day.toMillis(false) && r.record.end.toMillis(false) < early);
            }
        } finally {
            ShadowXmSysApi.clock = Clock.systemDefaultZone();
            XmSysManager.getInstance().xmLogout();
        }
    }
}
