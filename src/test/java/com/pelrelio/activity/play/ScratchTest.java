package com.pelrelio.activity.play;

import android.text.format.Time;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.view.widget.timeline.XmTimelineView;
import com.pelrelio.activity.device.Sdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        XmDevice camera = Sdk.loginDemo();
        V2DevicePlayActivity a = LiveViewTest.open(camera.getmCameraId());
        Sdk.await(() -> a.realplayCtrl.isPlaying());
        a.playCtrlFragment.captureButton.performClick();
        for (int i = 0; i < 200; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        System.out.println("SCRATCH toast " + ShadowToast.getTextOfLatestToast());
        XmTimeLineFragment timeline = a.timeLineFragment;
        long recorded = XmSysApi.getInstance().native_xmGetRemoteFiles(camera.getmCameraId(), null, null, false).get(0).getStartTimeLong();
        Time day = timeline.startOfDay(recorded);
        System.out.println("SCRATCH query " + day + " rec " + recorded);
        timeline.queryTfRange(day, timeline.endOfDay(day));
        XmTimelineView view = (XmTimelineView) timeline.timelineView;
        for (int i = 0; i < 300; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        System.out.println("SCRATCH rects " + view.renderer.getTimeSignRects().size());
    }
}
