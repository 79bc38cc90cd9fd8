/*
 * Specializes XmAlarmInfo for a low-power device, keeping a push flag in mode[1] and a motion
 * sensitivity in reserve[1]. The push and sensitivity helpers only act once initLowpower has run
 * or arrays of the right size are copied in.
 */
package com.nordaren.core.model;

import java.util.Arrays;

public class XmLowpowerAlarmInfo extends XmAlarmInfo{
    public XmLowpowerAlarmInfo() {
        super();
    }

    public XmLowpowerAlarmInfo(XmAlarmInfo info) {
        // A null source returns without copying; otherwise the three arrays are shared by
        // reference, not copied.
        if (info == null) {
            return;
        }
        this.mode = info.mode;
        this.reserve = info.reserve;
        this.reserve2 = info.reserve2;
    }

    public void initSensitivity(int level) {
        switch (level) {
            case 1:
                setPirSensitivity(60);
                break;
            case 2:
                setPirSensitivity(70);
                break;
            case 3:
                setPirSensitivity(99);
                break;
            default:
                setPirSensitivity(60);
                break;
        }
    }

    public void initLowpower(boolean isPush, int sensitivity) {
        mode = new int[16];
        reserve = new int[4];
        reserve2 = new byte[62];

        Arrays.fill(reserve, -1); // 0xFF 表示不打开
        Arrays.fill(reserve2, (byte) 0);

        mode[1] = isPush ? 1 : 0; //  0:只录像， 1:录像并推送

        // Runs after reserve is allocated, since setPirSensitivity ignores writes while reserve is
        // null or short.
        initSensitivity(sensitivity);

    }

    public boolean checkDataMode() {
        return mode != null && mode.length >=16;
    }

    public boolean isPush() {
        if (!checkDataMode()) {
            return false;
        }

        return (mode[1] == 1 || mode[1] == 2);
    }

    public int getPirSensitivityLevel() {
        if (reserve == null || reserve.length < 4) {
            return -1;
        }

        // Reverses initSensitivity: 60, 70 and 99 give 1, 2 and 3, and any other value gives 1; -1
        // means reserve is missing or short.
        switch (reserve[1]) {
            case 60:
                return 1;
            case 70:
                return 2;
            case 99:
                return 3;
            default:
                return 1;
        }
    }

    public void setPirSensitivity(int val) {
        if (reserve != null && reserve.length >= 4) {
            reserve[1] = val;
        }
    }
}
