/*
 * Compares len characters of a starting at toffset with b starting at ooffset. It delegates to
 * String when both are strings and otherwise walks both sequences with charAt.
 */
package com.nordaren.utils;

/**
 * {@link String#regionMatches(boolean, int, String, int, int)} for any {@link CharSequence}.
 */
public class TextRegionMatcher {
    public static boolean regionMatches(CharSequence a, boolean ignoreCase, int toffset,
                                        CharSequence b, int ooffset, int len) {
        if (a instanceof String && b instanceof String) {
            return ((String) a).regionMatches(ignoreCase, toffset, (String) b, ooffset, len);
        }
        int to = toffset;
        int po = ooffset;
        int pl = len;
        while (pl-- > 0) {
            char c1 = a.charAt(to++);
            char c2 = b.charAt(po++);
            if (c1 == c2) {
                continue;
            }
            if (ignoreCase) {
                // Characters count as equal when either their upper-case or lower-case forms
                // agree; e.g. "ABC" against a StringBuilder holding "abc" matches on all three
                // pairs.
                if (Character.toUpperCase(c1) == Character.toUpperCase(c2) || Character.toLowerCase(c1) == Character.toLowerCase(c2)) {
                    continue;
                }
            }
            return false;
        }
        return true;
    }
}
