/*
 * Converts orientation readings into scaled integer angles. getRotationAnglesFromSensors offsets
 * azimuth and pitch by a reference rotation given in radians, clamps both to [-90, 90], and hands
 * them to toScaledAngles. toScaledAngles wraps a negative azimuth into [0, 360], clamps pitch, and
 * multiplies both by 100.
 */
package app.settings;

import com.pelrelio.myutil.CollectionUtils;

public class OrientationUtil {

    public static long[] getRotationAnglesFromSensors(float[] values, float[] rotationAngles, float
            magneticDeviation) {
        if (CollectionUtils.hasLength(values, 2) == false)return null;
        if (CollectionUtils.hasLength(rotationAngles, 3) == false)
            return null;

        float azimuth = values[0];
        float pitch = values[1];

        // Azimuth above 180 is moved into the negative range, e.g. 350 becomes -10.
        if (azimuth > 180) {
            azimuth = azimuth - 360;
        }

        float xx = (float) (Math.toDegrees(rotationAngles[0]));
        float yy = (float) (Math.toDegrees(rotationAngles[1]));


        // The (int) casts truncate, so a reference angle under one degree on either axis counts as
        // zero and the call returns null.
        if (Math.abs((int) xx) != 0 && Math.abs((int) yy) != 0) {
            // Azimuth is offset by the second reference angle, while pitch is offset by the first.
            azimuth -= yy;
        } else {
            return null;
        }

        // Clamp azimuth to [-90, 90]
        if (azimuth < -90F) {
            azimuth = -90F;
        } else if (azimuth > 90F) {
            azimuth = 90F;
        }


        // Clamp pitch to [-90, 90]
        pitch -= xx;
        if (pitch < -90) {
            pitch = -90F;
        } else if (pitch > 90) {
            pitch = 90F;
        }

        return toScaledAngles(new float[]{azimuth, pitch});
    }

    public static long[] toScaledAngles(float[] rotationAngles) {
        if (CollectionUtils.hasLength(rotationAngles, 2) == false) {
            //rotation values must be of length 2, [azimuth, pitch]
            return null;
        }
        //sensor rotation values
        float azimuth = rotationAngles[0];
        float pitch = rotationAngles[1];

        if (azimuth < 0) {
            azimuth += 360F;
        } else if (azimuth > 360) {
            azimuth = 360;
        }
        if (pitch < -90F) {
            pitch = -90F;
        } else if (pitch > 90F) {
            pitch = 90F;
        }
        // Worked example: azimuth -10 wraps to 350 and becomes 35000; pitch 30 is shifted to 210
        // and becomes 21000. The pitch range [-90, 90] therefore maps to [9000, 27000].
        long scaledAzimuth = (long) (azimuth * 100);
        // Pitch is shifted by 180 before scaling
        long scaledPitch = (long) ((pitch + 180F) * 100);
        return new long[]{scaledAzimuth, scaledPitch};
    }

}
