package com.nordaren.utils;

/**
 * Shortens text for display.
 */
public class StrUtils {
    /** The last n characters with "..." before them when the text is longer. */
    public static String cutString(String s, int n) {
        if (s == null || s.length() <= n) {
            return s;
        }
        // Keeps the end: ("abcdef", 3) gives "...def"; a negative n throws.
        return "..." + s.substring(s.length() - n);
    }
}
