/*
 * Converts between a repeat list position and a weekday bit mask, and turns a mask into display
 * text. In the mask 0x01 to 0x20 are Monday to Saturday, 0x40 is Sunday and 0x80 marks a one-time
 * trigger. List positions follow repeatTypeNames: 0 one-time, 1 every day, 2 working days, 3
 * weekend, 4 custom.
 */
package com.pelrelio.activity.iot;

import android.content.Context;
import android.content.res.Resources;

import com.pelrelio.R;

import java.util.ArrayList;

public class RepeatTypeDataUtil {

    /**
     * Order must match the position switches in toRepeatOpts and toRepeatIndex, with custom last,
     * because the list dialog treats its final row as custom.
     */
    public static ArrayList<Integer> repeatTypeNames = new ArrayList<Integer>() {
        {
            add(R.string.iot_repeat_type_one_trigger);
            add(R.string.iot_repeat_type_every_day);
            add(R.string.iot_repeat_type_working_day);
            add(R.string.iot_repeat_type_weekend);
            add(R.string.iot_repeat_type_custom);
        }
    };

    /**
     * Starts with Sunday, unlike the mask, where Sunday is bit 0x40 after Saturday's 0x20.
     */
    public static ArrayList<Integer> weekDayNames = new ArrayList<Integer>() {
        {
            add(R.string.sunday);
            add(R.string.monday);
            add(R.string.tuesday);
            add(R.string.wednesday);
            add(R.string.thursday);
            add(R.string.friday);
            add(R.string.saturday);
        }
    };

    public static ArrayList<Integer> getRepeatTypeNames() {
        return repeatTypeNames;
    }

    public static ArrayList<Integer> getWeekDayNames() {
        return weekDayNames;
    }

    /**
     * Position to mask; custom (4) and unknown positions give 0. Example: 2 gives 0x1F, the Monday
     * to Friday bits 0x01 to 0x10.
     */
    public static int toRepeatOpts(int repeatType) {
        switch (repeatType) {
            case 0:
                return 0x80;
            case 1:
                return 0x7F;
            case 2:
                return 0x1F;
            case 3:
                return 0x60;
            default:
                return 0;
        }
    }

    /**
     * Inverse of toRepeatOpts for the four preset masks only; any other mask, e.g. 0x05 (Monday
     * and Wednesday), gives -1.
     */
    public static int toRepeatIndex(int repeatOpts) {
        switch (repeatOpts) {
            case 0x80:
                return 0;
            case 0x7F:
                return 1;
            case 0x1F:
                return 2;
            case 0x60:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Takes the bit mask despite the parameter name; a mask of 0 yields an empty string.
     */
    public static String describeRepeat(Context context, int repeatType) {
        Resources res = context.getResources();
        if(repeatType == 0) {
            return "";
        }
        // Any value of 0x80 or more counts as one-time, even when day bits are also set.
        if (repeatType >= 0x80) {//一次性
            return res.getString(R.string.iot_repeat_type_one_trigger);
        }
        if(repeatType == 0x7F) {//每天
            return res.getString(R.string.iot_repeat_type_every_day);
        }
        if(repeatType == 0x1F) {//周一至周五
            return res.getString(R.string.iot_repeat_type_working_day);
        }
        if(repeatType == 0x60) {//周末
            return res.getString(R.string.iot_repeat_type_weekend);
        }
        // Custom masks list the set days Sunday first, then Monday to Saturday; e.g. 0x41 gives
        // the Sunday and Monday names separated by a space.
        StringBuilder sb = new StringBuilder();
        if((repeatType & 0x40) > 0) {
            sb.append(res.getString(R.string.sunday));
            sb.append(" ");
        }
        if((repeatType & 0x01) > 0) {
            sb.append(res.getString(R.string.monday));
            sb.append(" ");
        }
        if((repeatType & 0x02) > 0) {
            sb.append(res.getString(R.string.tuesday));
            sb.append(" ");
        }
        if((repeatType & 0x04) > 0) {
            sb.append(res.getString(R.string.wednesday));
            sb.append(" ");
        }
        if((repeatType & 0x08) > 0) {
            sb.append(res.getString(R.string.thursday));
            sb.append(" ");
        }
        if((repeatType & 0x10) > 0) {
            sb.append(res.getString(R.string.friday));
            sb.append(" ");
        }
        if((repeatType & 0x20) > 0) {
            sb.append(res.getString(R.string.saturday));
            sb.append(" ");
        }
        // trim removes the space left after the last day name.
        return sb.toString().trim();
    }
}
