/*
 * Callback contract for a curve editor: reports curve, point and range changes and clearing, each
 * paired with a validity query.
 */
package com.pelrelio.activity.iot;

public interface CurveListener {

    public void onCurveChanged(float[][] points);
    public boolean isCurveValid(float[][] points);
    public void onPointSelected(float[] point);
    public boolean isPointValid(float[] point);
    public void onRangeChanged(int i, int j);
    public boolean isRangeValid(int x, int y);
    public void onCleared();
}
