/*
 * Decides whether a camera firmware version string is accepted for a device style by looking for
 * one of the listed year strings in it. Styles 0, 1 and 2 each use their own array, though the
 * three hold the same years; any other style is rejected.
 */
package com.pelrelio.myutil;

import debuglog.DebugLogger;

/**
 * VESISON MANAGER
 */
public class VersionUtils {
    public static final String[] supportedYearsA = {"2014", "2015", "2016", "2017"};
    public static final String[] supportedYearsB = {"2014", "2015", "2016", "2017"};
    public static final String[] supportedYearsC = {"2014", "2015", "2016", "2017"};

    /**
     * 判断IPC版本是否合法
     */
    public static boolean isSupportedVersion(int deviceStyle, String version) {
        boolean tag = false;
        // For style 2, a version containing both "V3.02.80" and "2017" is rejected before the year
        // check.
        if (deviceStyle == 1) {
            tag = contains(version, supportedYearsB);
        } else if (deviceStyle == 0) {
            tag = contains(version, supportedYearsA);
        } else if (deviceStyle == 2) {
            if(version.contains("V3.02.80") && version.contains("2017")){
                tag = false;
            }else {
                tag = contains(version, supportedYearsC);
            }
        }
        return tag;
    }

    /**
     * Matches when pattern is null or empty, when key contains "V3.02.70", or when key contains
     * any listed year and no "_V"; so "V3.02.70" versions pass even with "_V".
     */
    public static boolean contains(String key, String[] pattern) {
        DebugLogger.log("XmVersionUtils version:"+key);
        if (pattern == null || pattern.length == 0)
            return true;
        if(key.contains("V3.02.70")){
            return true;
        }
        for (String p : pattern) {
            if (key.contains(p)&&!key.contains("_V")) {
                return true;
            }
        }
        return false;
    }

}
