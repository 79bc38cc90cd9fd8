/*
 * A VideoView that sizes itself to the video's aspect ratio. setVideoPath reads two values from
 * the file's metadata into videoHeight and videoWidth. onMeasure compares the view's shape with
 * the video's and scales one side to match. While both values are still at their initial 1,
 * measuring falls back to VideoView's own.
 */
package com.pelrelio.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public int measuredWidth = 480;
    public int measuredHeight = 480;
    public int videoWidth = 1;
    public int videoHeight = 1;


    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Portrait view: a portrait video fills the view, while a landscape or square video keeps
        // the width and scales the height. For example, view 1080x1920 and video 1920x1080 give a
        // ratio of 0.5625 and a height of 607.
        if (height > width) {
            if (videoHeight > videoWidth) {
                measuredHeight = height;
                measuredWidth = width;
            } else {
                measuredWidth = width;
                float ratioHV = (float) videoHeight / videoWidth;
                measuredHeight = (int) (width * ratioHV);
            }
        } else {
            // Landscape or square view: a portrait video keeps the height and scales the width.
            // For example, view 1920x1080 and video 720x1280 give a width of 607; other videos
            // fill the view.
            if (videoHeight > videoWidth) {
                measuredHeight = height;
                float ratioWH = (float) videoWidth / videoHeight;
                measuredWidth = (int) (height * ratioWH);
            } else {
                measuredWidth = width;
                measuredHeight = height;
            }
        }
        // Both still 1 means no metadata was ever parsed, so the computed size is not used.
        if (videoHeight == videoWidth && videoHeight == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            // If the source cannot be opened, the previous video dimensions stay in place.
            return;
        }
        String h = retriever.extractMetadata(19);
        String w = retriever.extractMetadata(18);
        try {
            videoHeight = Integer.parseInt(h);
            videoWidth = Integer.parseInt(w);
        } catch (NumberFormatException e) {
        }
    }
}
