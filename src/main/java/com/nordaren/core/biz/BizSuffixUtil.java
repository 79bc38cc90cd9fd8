/*
 * Maps a dash-separated suffix to a code by upper-casing its last segment and looking it up in
 * RegionCodes, so "x-us" looks up "US"; empty input or a negative lookup gives 1.
 */
package com.nordaren.core.biz;

import region.RegionCodes;

public class BizSuffixUtil {
    public static int suffixToType(String suffix) {
        if (suffix != null && !suffix.isEmpty()) {
            String[] split = suffix.split("-");
            if (split.length > 0) {
                int iot = RegionCodes.codeOf(split[split.length - 1].toUpperCase());
                if (iot >= 0) {
                    return iot;
                }
            }
        }
        return 1;
    }
}
