/*
 * Holds a camera lamp's light settings: a mode, an open state, four HSV slots, one single HSV
 * colour, and a colour temperature with its brightness. mergeData and setDefault both branch on
 * mMode. They touch the four slots in modes 0 and 1, the single colour in modes 0 and 2, and the
 * kelvin pair in modes 1 and 2, so the mode must be set before calling either.
 */
package com.nordaren.core.model;

public class XmIotControlModel {
    public int mCameraId;
    public int mMode;  /*0:tsn->hsv  1:tsn->kelvin  2:kelvin->hsv*/
    public int mOpenState; /*0:off  1:on  2:RUN*/
    /**
     * Parallel arrays: entry i of each gives the H, S and V of slot i.
     */
    public float mHue[], mSaturation[], mBrightness[];
    public float mSingleHue, mSingleSaturation, mSingleBrightness;
    public int mColorTempKelvin;
    public int mTempBrightness;
    public String mVersion;

    /**
     * ****************************************************************************
     * @Function getter settter
     */
    public int getCameraId() {
        return mCameraId;
    }

    public int getMode() {
        return mMode;
    }

    public int getOpenState() {
        return mOpenState;
    }

    public int getColorTempKelvin() {
        return mColorTempKelvin;
    }

    public int getTempBrightness() {
        return mTempBrightness;
    }

    public void setCameraId(int id) {
        this.mCameraId = id;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setOpenState(int state) {
        this.mOpenState = state;
    }

    public void setColorTempKelvin(int kelvin) {
        this.mColorTempKelvin = kelvin;
    }

    public void setTempBrightness(int brt) {
        mTempBrightness = brt;
    }


    /**
     * ****************************************************************************
     * @Function others
     */
    public float[][] getMuiltColors() {
        // Returns null unless all three arrays hold at least four entries; e.g. mHue[2]=90 with
        // saturation and brightness 1 yields row {90, 1, 1}.
        if (mHue == null || mSaturation == null || mBrightness == null
                || mHue.length < 4 || mSaturation.length < 4 || mBrightness.length < 4) {
            return null;
        }

        float[][] rs = new float[4][3];
        for (int i = 0; i < rs.length; ++i) {
            rs[i][0] = mHue[i];
            rs[i][1] = mSaturation[i];
            rs[i][2] = mBrightness[i];
        }
        return rs;
    }

    public float[] getSingleHsvColor() {
        // Returns the separate single-colour fields.
        return new float[]{mSingleHue, mSingleSaturation, mSingleBrightness};
    }

    public boolean isOpen() {
        // State 2 reports false; only 1 counts as open.
        return mOpenState == 1;
    }

    public void switchOpenState() {
        // Any state other than 0, including 2, becomes 0.
        mOpenState = (mOpenState == 0) ? 1 : 0;
    }


    /**
     * ****************************************************************************
     * @Function set
     */
    public void setMuiltColors(float[][] colors) {
        // Null or fewer than four rows leaves the existing arrays as they are; each row that is
        // read must have at least three values.
        if (colors == null || colors.length < 4)
            return;

        // New arrays are allocated and filled by value, so the caller's rows, such as
        // DEFAULT_COLOR_RUN, are not shared.
        mHue = new float[4];
        mSaturation = new float[4];
        mBrightness = new float[4];
        // Only the first four rows are read; any further rows are ignored.
        for (int i = 0; i < mHue.length; ++i) {
            mHue[i] = colors[i][0];
            mSaturation[i] = colors[i][1];
            mBrightness[i] = colors[i][2];
        }
    }

    public void setSingleHsvColor(float[] color) {
        // Fewer than three values keeps the current colour.
        if (color == null || color.length < 3)
            return;

        mSingleHue = color[0];
        mSingleSaturation = color[1];
        mSingleBrightness = color[2];
    }

    public void setSingleHsvColor(float h, float s, float v) {
        mSingleHue = h;
        mSingleSaturation = s;
        mSingleBrightness = v;
    }

    public boolean isValidMode() {
        return (mMode == 0
                || mMode == 1
                || mMode == 2);
    }

    public void mergeData(XmIotControlModel config) {
        // If config lacks a full four-slot set, getMuiltColors returns null and setMuiltColors
        // ignores it, keeping this object's slots.
        if (mMode == 0) {
            setSingleHsvColor(config.getSingleHsvColor());
            setMuiltColors(config.getMuiltColors());
        } else if (mMode == 1) {
            setTempBrightness(config.getTempBrightness());
            setColorTempKelvin(config.getColorTempKelvin());
            setMuiltColors(config.getMuiltColors());
        } else if (mMode == 2) {
            setTempBrightness(config.getTempBrightness());
            setColorTempKelvin(config.getColorTempKelvin());
            setSingleHsvColor(config.getSingleHsvColor());
        }
    }

    /**
     * ****************************************************************************
     * @Function default
     */
    public final static float[][] DEFAULT_COLOR_RUN = {{288, 1f, 1f}, {180, 1f, 1f}, {90, 1f, 1f}, {10, 1f, 1f}};
    public final static float[] DEFAULT_COLOR = {288, 1f, 1f};
    public final static int DEFAULT_BRIGHT = 50;
    public final static int DEFAULT_KELVIN = 6500;

    /**
     * Any mode other than 0, 1 or 2 changes nothing; e.g. mode 1 gets brightness 50, kelvin 6500
     * and the four DEFAULT_COLOR_RUN slots.
     */
    public void setDefault() {
        if (mMode == 0) { //  tsn->hsv
            setSingleHsvColor(DEFAULT_COLOR);
            setMuiltColors(DEFAULT_COLOR_RUN);
        } else if (mMode == 1) { // tsn->kelvin
            setTempBrightness(DEFAULT_BRIGHT);
            setColorTempKelvin(DEFAULT_KELVIN);
            setMuiltColors(DEFAULT_COLOR_RUN);
        } else if (mMode == 2) { // kelvin->hsv
            setTempBrightness(DEFAULT_BRIGHT);
            setColorTempKelvin(DEFAULT_KELVIN);
            setSingleHsvColor(DEFAULT_COLOR);
        }
    }
}
