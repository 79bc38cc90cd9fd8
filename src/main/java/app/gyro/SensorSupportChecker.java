package app.gyro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class SensorSupportChecker {

    /**
     * Check gyroscope sensor.
     *
     * @param context Android context(activity).
     * @return 0 if a gyroscope is present, 1 otherwise.
     */
    public static int checkGyroscope(Context context) {
        // Uses the sensor list rather than the default sensor, so any gyroscope present counts as
        // support.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> gyroList = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        // Null or empty list both mean unsupported and return 1.
        if (gyroList == null || gyroList.isEmpty()) {
            return 1;
        }
        return 0;
    }

}
