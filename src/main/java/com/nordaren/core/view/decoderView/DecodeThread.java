/*
 * Runs a loop that keeps draining decoded frames from a VideoDecoder and paces itself to a
 * per-frame interval. While no decoder is set, the loop waits on a condition. setDecoder with a
 * non-null decoder and requestStop both signal that condition under the shared lock. Each pass
 * tells the DecodeStats callback either that a frame came out (reset) or that the codec failed
 * (onOutputError).
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频解码线程
 */
public class DecodeThread implements Runnable {
    public Condition condition;
    public ReentrantLock lock;
    public boolean stopped = false;
    public VideoDecoder decoder;
    public DecodeStats callback;
    /**
     * Target length of one loop pass in milliseconds; run sleeps for whatever part of it the
     * dequeue did not use.
     */
    public int frameIntervalMs = 50;

    public DecodeThread(DecodeStats callback) {
        lock = new ReentrantLock();
        condition = lock.newCondition();
        this.callback = callback;
    }

    /**
     * Sets the flag and wakes a waiting loop so it sees stopped and exits; a loop that is busy
     * decoding exits after its current pass and sleep.
     */
    public void requestStop() {
        lock.lock();
        stopped = true;
        try {
            condition.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lock.unlock();
    }

    /**
     * 设置解码器
     */
    public void setDecoder(VideoDecoder decoder) {
        // Only a non-null decoder is signaled; setting null makes the loop fall into waiting on
        // its next pass.
        this.decoder = decoder;
        if (decoder != null) {
            lock.lock();
            try {
                condition.signalAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.unlock();
        }
    }

    public synchronized void setFrameRate(int frameRate) {
        // Integer division happens before scaling: 25 fps gives 40 * 0.95 = 38 ms, 30 fps gives 33
        // * 0.95 = 31 ms, and 0 is treated as 20 fps, giving 47 ms.
        frameIntervalMs = (int) ((1000 / (frameRate == 0 ? 20 : frameRate)) * 0.95f);
    }

    @Override
    public void run() {
        while (!stopped) {
            if (decoder != null) {
                long time = System.currentTimeMillis();
                try {
                    // dequeueOutput returns 0 when a frame was released to the surface and -4 on a
                    // codec error. Exceptions are swallowed so one bad pass cannot end the loop.
                    int outIndex = decoder.dequeueOutput(true, null);
                    if (outIndex >= 0) {
                        callback.reset();
                    }
                    if (outIndex == -4) {
                        callback.onOutputError();
                    }
                } catch (Exception ignored) {
                }
                long end = System.currentTimeMillis();
                // For example, with a 38 ms interval and a 25 ms dequeue, the loop sleeps 13 ms; a
                // dequeue longer than the interval means no sleep.
                long delayms = frameIntervalMs - (end - time);
                if (delayms > 0) {
                    try {
                        Thread.sleep(delayms);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                lock.lock();
                // Rechecked under the lock so a stop or decoder signaled before the await cannot be missed.
                if (!stopped && decoder == null) {
                    try {
                        condition.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lock.unlock();
            }
        }
    }
}
