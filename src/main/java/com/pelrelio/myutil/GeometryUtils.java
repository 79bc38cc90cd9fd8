/*
 * Converts between screen points and polar coordinates centred on a rectangle. Angles are in
 * degrees counterclockwise from the positive x axis. Radius is a fraction of half the rectangle's
 * width, so 1.0 reaches its left and right edges. Both methods write into a caller-supplied array
 * and leave it untouched when the input fails validation.
 */
package com.pelrelio.myutil;

import android.graphics.Rect;

public class GeometryUtils {
    /**
     * @brief：极坐标系转换直角坐标系
     */
    public static final void polarToCartesian(Rect rect, float[] polarCoordinate, int[] cartesianCoordinateResult) {
        // 参数校验
        if (rect == null
                || rect.isEmpty()
                || polarCoordinate == null
                || polarCoordinate.length < 3
                || cartesianCoordinateResult == null
                || cartesianCoordinateResult.length < 2) {
            return;
        }

        int x = rect.centerX();
        int y = rect.centerY();
        {
            float cosValue = polarCoordinate[0];
            // Degrees to radians: 90 becomes pi/2.
            float radian = (float) (cosValue / 180.0 * Math.PI);
            float cosValueNuturalL = (float) Math.cos(radian);
            float sinValueNuturalL = (float) Math.sin(radian);
            // rect.width() / 2 is integer division, so a width of 201 gives 100 before it is
            // scaled by the radius fraction.
            float radiusT = rect.width() / 2 * polarCoordinate[1];
            int radius = (int) radiusT;
            cartesianCoordinateResult[0] = (int) (x + radius * cosValueNuturalL);
            // Screen y grows downward, so the sine term is subtracted. In a 200 by 200 rect at the
            // origin, angle 90 and radius 0.5 give (100, 50).
            cartesianCoordinateResult[1] = (int) (y - radius * sinValueNuturalL);
        }
    }

    /**
     * @brief：直角坐标系转换成极坐标系
     */
    public static final void cartesianToPolar(Rect rect, int xCordinate, int yCordinate, float[] polarCoordinateResult) {
        // 参数校验
        if (rect == null
                || rect.isEmpty()
                || polarCoordinateResult == null
                || polarCoordinateResult.length < 2) {
            return;
        }
        // A point outside the rectangle leaves the result array unchanged.
        if (!rect.contains(xCordinate, yCordinate)) {
            return;
        }

        int x = rect.centerX();
        int y = rect.centerY();
        {
            float radiusT = (float) Math.sqrt(Math.pow(xCordinate - x, 2) + Math.pow(yCordinate - y, 2));
            // acos yields only 0..180 degrees. At the exact centre radiusT is 0, and the angle
            // becomes NaN.
            float angle = (float) ((float) Math.acos((xCordinate - x) / radiusT) * 180 / Math.PI);    //角度angle
            // Points below the centre are mirrored into 180..360. In a 200 by 200 rect at the
            // origin, (100, 150) gives acos(0) = 90, which is stored as 270, with radius 50 / 100
            // = 0.5.
            polarCoordinateResult[0] = (yCordinate > y ? 360 - angle : angle);
            polarCoordinateResult[1] = (float) (radiusT / (rect.width() / 2.0));
        }
    }

}
