/*
 * Plays a recording file from the current account's record directory through the SDK's file play
 * controller. onCreate places a GL view in the container, binds the controller to the camera ID
 * from the intent and wires four buttons to start, stop, pause and resume. fileHandle and playing
 * record what start produced, and they decide what back and destroy must stop.
 */
package com.pelrelio.activity.fileplay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

import app.storage.StoragePaths;
import java.util.Arrays;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.utils.log.Logger;

@ContentView(R.layout.acitivity_file_play)
public class V2FilePlayActivity extends BaseActivity {
    private IXmFilePlayCtrl playController;

    /**
     * Stays -1 until a start succeeds; start stores the handle returned by playOneCloudFile.
     */
    private int fileHandle = -1;
    private int jpgHandle = -1;
    private boolean playing = false;
    private IXmGlView playView;

    @ViewInject(R.id.start)
    Button startButton;
    @ViewInject(R.id.stop)
    Button stopButton;
    @ViewInject(R.id.pause)
    Button pauseButton;
    @ViewInject(R.id.resume)
    Button resumeButton;
    @ViewInject(R.id.file_playcontainer)
    private FrameLayout playContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves playController null, which onDestroy checks for.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // The @ViewInject fields stay null until this runs, so it must come before the container
        // and buttons are used.
        ViewUtils.inject(this);
        XmGlView tmp = (XmGlView) (playView = new XmGlView(this, null));
        // -1, -1 are MATCH_PARENT for width and height, so the view fills the container.
        playContainer.addView((View) tmp, -1, -1);
        playController = xmSystem.xmGetFilePlayController();
        // The recordings are the camera's the screen was opened for ("ID", as the play screens take it).
        playController.setCurCameraId(getIntent().getIntExtra("ID", 0));

        String path = StoragePaths.getRecordDir(xmSystem.xmGetCurAccount().getmUsername());
        Logger.info("Demo", "path" + path);
        playController.registerFileReadListener(new OnXmFileReadListener() {
            @Override
            public void onFileReadEvent(XmFileReadEvent xmFileReadEvent) {
                Logger.info("onFileReadEvent", "onFileReadEvent" + xmFileReadEvent.getmEventType() + xmFileReadEvent.getmNotExitFileName());
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the newest recording saved under the account's path.
                File[] files = new File(path).listFiles();
                if (files != null && files.length > 0) {
                    // File orders by path name, so the last element is the file whose name sorts
                    // highest.
                    Arrays.sort(files);
                    fileHandle = playController.playOneCloudFile(playView, files[files.length - 1].getAbsolutePath());
                    // A negative handle means the start failed, and playing stays false.
                    playing = fileHandle >= 0;
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops whatever fileHandle holds, which is -1 if nothing was started.
                playController.stopCloudFile(fileHandle);
                playing = false;
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playController.pauseCloud();
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playController.resumeCloud();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first. Playback is stopped only after a successful start, but
        // stopJpg is always called.
        if (playing) {
            playController.stopCloudFile(fileHandle);
            playing = false;
        }
        playController.stopJpg(jpgHandle);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止视频播放
        if (null != playController && (playing || playController.isFileplaying())) {
            playController.stopCloudFile(fileHandle);
            playing = false;
            playController.stopJpg(jpgHandle);
        }

    }
}
