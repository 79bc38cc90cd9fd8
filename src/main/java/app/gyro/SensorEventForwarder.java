/*
 * Sensor listener that passes every reading straight to a GyroscopeSampler and ignores accuracy
 * changes. The sampler must be non-null, or each reading throws.
 */
package app.gyro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorEventForwarder implements SensorEventListener {

    public GyroscopeSampler filter;

    public SensorEventForwarder(GyroscopeSampler filter) {
        this.filter = filter;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        filter.filterEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

}
