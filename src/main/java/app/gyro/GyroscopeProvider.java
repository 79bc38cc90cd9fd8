/*
 * Looks up the system sensor service and its default gyroscope. init must run before either field
 * is read, and gyroSensor is null when the device has no gyroscope.
 */
package app.gyro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class GyroscopeProvider {

    public SensorManager sensorManager;
    public Sensor gyroSensor;

    public void init(Context context) {
        final SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager = manager;
        this.gyroSensor = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

}
