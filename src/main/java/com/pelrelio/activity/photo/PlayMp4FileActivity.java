/*
 * Plays one local video file full screen, with the standard playback controls, and shows its path
 * in a text view; the path comes from the "mp4_path" extra of the launching intent.
 */
package com.pelrelio.activity.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class PlayMp4FileActivity extends BaseActivity {

    VideoView videoView;
    MediaController mediaController;

    /**
     * This field is static, so every instance shares it, and each onCreate overwrites it with the
     * newest intent's path.
     */
    private static String mp4Path;

    TextView pathText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_mp4_file);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching intent must carry extras; getExtras returns null when there are none.
        Bundle bundle = getIntent().getExtras();
        mp4Path = bundle.getString("mp4_path");

        pathText = findViewById(R.id.path_tv);

        videoView = (VideoView) this.findViewById(R.id.video_view);
        mediaController = new MediaController(this);
        // For a missing or empty path, nothing is played and the path text keeps its layout
        // default.
        if (!TextUtils.isEmpty(mp4Path)) {
            videoView.setVideoPath(mp4Path);
            videoView.setMediaController(mediaController);
            videoView.seekTo(0);
            videoView.requestFocus();
            videoView.start();

            pathText.setText(mp4Path);
        }
    }
}
