package com.nordaren.utils;

/**
 * Text checks.
 */
public class StrUtil {
    /** Not null and not only blanks. */
    public static boolean hasText(String s) {
        // trim() treats every character up to space as blank, tabs and newlines included.
        return StringUtils.isNotBlank(s);
    }
}
