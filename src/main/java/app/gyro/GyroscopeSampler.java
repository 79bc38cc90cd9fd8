package app.gyro;

import android.hardware.SensorEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Downsamples gyroscope events to one every 10 ms and emits their average every 50 ms, about five
 * samples per batch.
 */
public class GyroscopeSampler {

    /**
     * Zero means unset; the first event seeds both clocks so neither step fires on it.
     */
    public long lastSampleTime = 0;
    public long lastBatchTime = 0;

    public List<SensorEvent> buffer = new ArrayList<>();
    private final List<float[]> bufferValues = new ArrayList<>();
    public FilterListener listener;

    /**
     * Get sensor threshold filter level.
     *
     * @return threshold.
     */
    public float getThreshold() {
        return 0.05f;
    }

    /**
     * Filter gyroscope sensor events.
     *
     * @param event sensor event.
     */
    public void filterEvent(SensorEvent event) {
        final long timestamp = event.timestamp;
        if (lastSampleTime == 0) {
            lastSampleTime = timestamp;
        }
        if (lastBatchTime == 0) {
            lastBatchTime = timestamp;
        }

        // step 1: sample at the specified frequency.
        if (timestamp - lastSampleTime > 1.0E7f) {
            buffer.add(event);
            bufferValues.add(event.values.clone());
            lastSampleTime = timestamp;
        }

        // step 2: filter at the specified interval.
        if (timestamp - lastBatchTime > 5.0E7f) {
            float[] avg = new float[]{0f, 0f, 0f};
            for (float[] values : bufferValues) {
                avg[0] += values[0];
                avg[1] += values[1];
                avg[2] += values[2];
            }
            // An empty buffer divides 0 by 0, giving NaN, which isNearZero does not treat as zero.
            avg[0] /= buffer.size();
            avg[1] /= buffer.size();
            avg[2] /= buffer.size();

            if (!isAllNearZero(avg) && listener != null) {// step 3: drop near-zero averages.
                // The averages overwrite the triggering event's values, so the listener gets a
                // reused event object.
                copyVector(avg, event.values);
                listener.onFiltered(event);
            }

            buffer.clear();
            bufferValues.clear();
            lastBatchTime = timestamp;
        }

    }

    public static void copyVector(final float[] src,
                                  final float[] dest) {
        if (src == null || dest == null || src.length != dest.length) {
            return;
        }
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
    }

    /**
     * Determine whether the sensor data is approximately zero.
     *
     * @param value sensor data value.
     * @return true if approximately zero.
     */
    public static boolean isNearZero(float value) {
        // Truncates to two decimals toward zero: 0.0099 becomes 0.00 and counts as zero, 0.01 does
        // not.
        final float d = new BigDecimal(Math.abs(value))
                .setScale(2, BigDecimal.ROUND_FLOOR)
                .floatValue();
        return d == 0f;
    }

    /**
     * Determine whether the every float data if it approximately zero.
     *
     * @param floats float array.
     * @return true if all data approximately zero.
     */
    public static boolean isAllNearZero(float[] floats) {
        for (float f : floats) {
            if (!isNearZero(f)) {
                return false;
            }
        }
        return true;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {
        void onFiltered(SensorEvent event);
    }

}
