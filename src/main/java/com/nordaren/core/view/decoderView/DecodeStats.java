/*
 * Counts hardware decode events and tells the SurfaceSource when decoding should be treated as
 * failed. onInitSuccess stores the active resolution and restarts the timer with 15000. When the
 * timer runs doInTask, two or more frames decoded at that resolution trigger onDecodeFailure. Init
 * errors are tallied per resolution in entries, and input and output errors in plain counters;
 * each reports failure at 4, 100 and 100 respectively, after stopping the timer. clear zeroes the
 * counters and drops the resolution but keeps entries.
 */
package com.nordaren.core.view.decoderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;
import app.timer.CountTimer;

public class DecodeStats {
    public SurfaceSource source;
    public Resolution resolution;
    public int inputErrorCount;
    public int frameCount;
    public int resetCount;
    public int outputErrorCount;
    /**
     * The check reads frameCount and resolution as the other callbacks set them; any exception,
     * such as from a null resolution, is printed rather than thrown.
     */
    public CountTimer timer = new CountTimer(true, "HardDecodeErrTimer") {
        @Override
        public void doInTask() {

            Logger2.d("HardDecodeErr", "=====mDecoderTimer======doInTask:" + frameCount +" MinFrameCount 2");
            try {
                if (frameCount >= 2) {
                    Logger2.d("HardDecodeErr", "XmTimer　onDecodeFailure wid:" + resolution.width + " hei:" + resolution.height);
                    source.onDecodeFailure(resolution.width, resolution.height);
                }

                return;
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    };

    public void reset() {
        resetCount = 0;
        timer.stop();
    }

    public DecodeStats(SurfaceSource source) {
        this.source = source;
    }

    /**
     * The counters are not zeroed here, so earlier counts carry over unless clear ran first.
     */
    public void onInitSuccess(int wid, int hei) {
        resolution = new Resolution();
        resolution.width = wid;
        resolution.height = hei;
         timer.stop();
        timer.start(15000);
        Logger2.d("HardDecodeErr", "=====InitCodeSuc======wid:" + wid + " hei:" + hei);
    }

    /**
     * Entries match on exact width and height, and the first error creates an entry with count 1.
     * So the fourth call for 1920x1080 brings the count to 4 and reports failure, and so does each
     * later call for that size.
     */
    public void onInitError(int wid, int hei) {
        Entry entry = null;
        for (Entry e : entries) {
            if (e.resolution.width == wid && e.resolution.height == hei) {
                entry = e;
                entry.count++;
                break;
            }
        }
        if (entry == null) {
            entry = new Entry();
            entry.count++;
            entry.resolution = new Resolution();
            entry.resolution.width = wid;
            entry.resolution.height = hei;
            entries.add(entry);
        }
        if (entry.count >= 4) {
            timer.stop();
            Logger2.d("HardDecodeErr", "InitCoderErr　onDecodeFailure wid:" + wid + " hei:" + hei);
            source.onDecodeFailure(wid, hei);
        }
    }

    /**
     * Only errors at the stored size are counted. Before onInitSuccess or after clear, the null
     * resolution throws inside the log line and the exception is caught.
     */
    public void onInputError(int wid, int hei) {
        try {
            Logger2.d("HardDecodeErr", "======inputCoderErr=======wid:" + wid + " hei:" + hei+" "+resolution.width+" "+resolution.height);
            if (wid == resolution.width && hei == resolution.height) {
                inputErrorCount++;
                if (inputErrorCount >= 100) {
                    timer.stop();
                    Logger2.d("HardDecodeErr", "inputCoderErr　onDecodeFailure wid:" + resolution.width + " hei:" + resolution.height);
                    source.onDecodeFailure(wid, hei);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFrameDecoded(int wid, int hei) {
        try {
            if (wid == resolution.width && hei == resolution.height) {
                frameCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Output errors are counted for any size; from the hundredth call on, every call reports
     * failure with the stored resolution.
     */
    public void onOutputError() {
        Logger2.d("HardDecodeErr", "========outputCoderErr=======");
        try {
            outputErrorCount++;
            if (outputErrorCount >= 100) {
                timer.stop();
                Logger2.d("HardDecodeErr", "outputCoderErr　onDecodeFailure wid:" + resolution.width + " hei:" + resolution.height);
                source.onDecodeFailure(resolution.width, resolution.height);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * entries and resetCount are left untouched, so the per-resolution init-error tallies persist
     * after a clear.
     */
    public void clear() {
        timer.stop();
        resolution = null;
        inputErrorCount = 0;
        frameCount = 0;
        outputErrorCount = 0;
    }

    public class Resolution {
        public int width;
        public int height;
    }

    public class Entry {
        public Resolution resolution;
        public int count;
    }

    public List<Entry> entries = new ArrayList<>();
}
