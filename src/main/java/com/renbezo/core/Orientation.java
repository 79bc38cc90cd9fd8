package com.renbezo.core;

import java.io.Serializable;

/**
 * Holds orientation values scaled by 100, both as given and optionally
 * replaced by bounded random values.
 */
public final class Orientation implements Serializable {

    /**
     * {@code pitch} × 100; random when created with jitter, otherwise the given value.
     */
    public int pitch;
    private int rawPitch;

    /**
     * {@code yaw} × 100; random when created with jitter, otherwise the given value.
     */
    public int yaw;
    private int rawYaw;

    /**
     * {@code roll} × 100; random when created with jitter, otherwise the given value.
     */
    public int roll;
    private int rawRoll;

    public float strength;

    public double speed;

    private int getRawRoll() {
        return rawRoll;
    }

    private int getYaw() {
        return yaw;
    }

    private void setRoll(int roll) {
        this.roll = roll;
    }

    private void setRawPitch(int i) {
        this.rawPitch = i;
    }

    private void setPitch(int i) {
        this.pitch = i;
    }

    private int getRoll() {
        return roll;
    }

    private int getRawPitch() {
        return rawPitch;
    }

    private int getRawYaw() {
        return rawYaw;
    }

    private void setRawYaw(int i) {
        this.rawYaw = i;
    }

    private void setRawRoll(int i) {
        this.rawRoll = i;
    }

    private float getStrength() {
        return strength;
    }

    private double getSpeed() {
        return speed;
    }

    private void setSpeed(double d) {
        this.speed = d;
    }

    /**
     * Pitch falls in [-30, 30); yaw in [-b, b) with b = 5 - |pitch|/10, so a steeper pitch narrows
     * yaw, e.g. pitch 20 gives yaw within ±3.
     */
    private static float[] randomAngles() {
        float nextFloat = -30.0f + (RandomSource.random.nextFloat() * 60.0f);
        float abs = 5.0f - (Math.abs(nextFloat) / 10.0f);
        float nextFloat2 = (RandomSource.random.nextFloat() * (2.0f * abs)) + (-abs);
        // Roll span shrinks as pitch and yaw grow but never drops below 5, so roll always falls in
        // [5, 10] at least and [5, 17) at most.
        float abs2 = (12.0f - (Math.abs(nextFloat) / 10.0f)) - (Math.abs(nextFloat2) / 10.0f);
        if (abs2 < 5.0f) {
            abs2 = 5.0f;
        }
        return new float[]{nextFloat, nextFloat2, (RandomSource.random.nextFloat() * abs2) + 5.0f};
    }

    /**
     * Creates an orientation from the given angles; when {@code z} is set the
     * public angles are replaced by random ones within bounded ranges.
     */
    public static Orientation create(float f, float f2, float f3, double d, float f4, boolean z) {
        Orientation orientation = new Orientation();
        orientation.speed = d;
        orientation.strength = f4;
        // Scaling truncates toward zero, so 1.239 becomes 123 and -0.5 becomes -50; fractions past
        // two decimals are lost.
        orientation.rawPitch = (int) (100.0f * f);
        orientation.rawYaw = (int) (100.0f * f2);
        orientation.rawRoll = (int) (100.0f * f3);
        // Without jitter the public angles equal the raw ones; with jitter the raw ones still keep
        // the given input.
        if (!z) {
            orientation.pitch = orientation.rawPitch;
            orientation.yaw = orientation.rawYaw;
            orientation.roll = orientation.rawRoll;
            return orientation;
        }
        // Same ranges as randomAngles(): pitch 30.0 maximum stores as under 3000, roll stores
        // between 500 and about 1700.
        float nextFloat = -30.0f + (RandomSource.random.nextFloat() * 60.0f);
        float abs = 5.0f - (Math.abs(nextFloat) / 10.0f);
        float nextFloat2 = (RandomSource.random.nextFloat() * (2.0f * abs)) + (-abs);
        float abs2 = (12.0f - (Math.abs(nextFloat) / 10.0f)) - (Math.abs(nextFloat2) / 10.0f);
        if (abs2 < 5.0f) {
            abs2 = 5.0f;
        }
        float[] fArr = {nextFloat, nextFloat2, (RandomSource.random.nextFloat() * abs2) + 5.0f};
        // Stored values are the random angles times 100, truncated, matching the scale of the raw
        // fields.
        orientation.pitch = (int) (fArr[0] * 100.0f);
        orientation.yaw = (int) (fArr[1] * 100.0f);
        orientation.roll = (int) (fArr[2] * 100.0f);
        return orientation;
    }

    private void setStrength(float f) {
        this.strength = f;
    }

    private void setYaw(int i) {
        this.yaw = i;
    }

    private int getPitch() {
        return pitch;
    }

}
