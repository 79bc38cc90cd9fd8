/*
 * Accumulates video and audio byte and packet counts fed by addVideoBytes and addAudioBytes. On
 * each tick it reports them as totals for that interval: bytes divided by 1024 go to the rate
 * listeners and raw counts go to the count listener, and then the counters are zeroed. startTimer
 * starts an auto-restarting one-second tick. Every start overload zeroes the counters first, so a
 * restart never reports old totals. One shared instance is created lazily by getInstance and
 * stopped and dropped by destroyInstance.
 */
package com.nordaren.core.view.decoderView;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;

import logging.Logger2;
import app.timer.CountTimer;

import java.util.ArrayList;
import java.util.List;

public class StreamRateTimer extends CountTimer {
    public List<OnStreamRateListener> rateListeners = new ArrayList<OnStreamRateListener>();
    public OnStreamCountListener countListener;

    /**
     * Written by the add methods, read and zeroed by onTick; each value covers one interval.
     */
    public volatile long videoBytes;
    public volatile long audioBytes;
    public volatile int videoCount;
    public volatile int audioCount;

    public static StreamRateTimer instance;

    /**
     * Rechecked under the class lock so concurrent calls stop the timer only once; a later
     * getInstance builds a fresh timer.
     */
    public static void destroyInstance() {
        if (instance != null) {
            synchronized (StreamRateTimer.class) {
                if (instance != null) {
                    instance.stop();
                    instance = null;
                }
            }
        }
    }

    public static StreamRateTimer getInstance() {
        if (instance == null) {
            synchronized (StreamRateTimer.class) {
                if (instance == null) {
                    instance = new StreamRateTimer();
                }
            }
        }

        return instance;
    }

    public StreamRateTimer(){
        super(true, "XmStreamRateTimer");
    }

    @SuppressWarnings("deprecation")
    public void startTimer() {
        videoBytes = audioBytes = 0;
        videoCount = audioCount = 0;
        LogUtil.d("[XmStreamRateTimer]XmTimer start.");
        start(1000, true);
    }

    @Override
    public void onTick() {
        Thread.currentThread().setName("StreamRate");

        LogUtil.i("[XmStreamRateTimer]onPlaybackPos mVedioStreamByte: " + videoBytes + ", mAudioStreamByte: " + audioBytes);

        // Example: 153600 video bytes in one 1000 ms tick are reported as 150. Integer division
        // drops any remainder below 1024.
        for (int i = 0; i < rateListeners.size(); ++i) {
            rateListeners.get(i).onStreamRate(videoBytes / 1024, audioBytes / 1024);
        }

        if (countListener != null) {
            countListener.onStreamCount(videoCount, audioCount);
        }

        Logger2.info("[XmStreamRateTimer]mVedioStreamCount:" + videoCount
                + ", mAudioStreamCount:" + audioCount);

        // Zeroed after reporting, so each tick reports only what arrived since the previous one.
        videoBytes = audioBytes = 0;
        videoCount = audioCount = 0;
    }

    @Deprecated
    @Override
    public synchronized void start(long delay) {
        videoBytes = audioBytes = 0;
        videoCount = audioCount = 0;

        super.start(delay);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public synchronized void start(long interval, boolean autoRestart) {
        videoBytes = audioBytes = 0;
        videoCount = audioCount = 0;

        super.start(interval, autoRestart);
    }

    public void addAudioBytes(long bytes) {
        audioBytes += bytes;
        ++audioCount;
    }

    public void addVideoBytes(long bytes) {
        videoBytes += bytes;
        ++videoCount;
    }

    public void addRateListener(OnStreamRateListener listener) {
        rateListeners.add(listener);
    }

    public void setCountListener(OnStreamCountListener listener) {
        countListener = listener;
    }
}
