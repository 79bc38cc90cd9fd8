package com.nordaren.utils;

import android.text.TextUtils;

import app.util.AppTypeUtil;

import java.util.regex.Pattern;

/**
 * String checks and small text transforms used across the app.
 */
public class StringUtils {
    /** Device passwords: 6 to 18 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,18}$");
    /** AP (hot-spot) passwords: 8 to 18 letters or digits. */
    private static final Pattern AP_PASSWORD = Pattern.compile("^[A-Za-z0-9]{8,18}$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Same as isNotEmpty. */
    public static boolean l(CharSequence s) {
        return isNotEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        // trim() counts every character up to space as blank.
        return s != null && s.trim().length() > 0;
    }

    /** Not null, not blank and not the text "null". */
    public static boolean isValid(String s) {
        // " NULL " is rejected as well, since case is ignored after trimming.
        return isNotBlank(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEqual(String a, String b) {
        // Null-safe: two nulls are equal, but null and "" are not.
        return TextUtils.equals(a, b);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isValidPassword(String psw) {
        // 6 to 18 characters; AP passwords go through isPasswordValid with 8 to 18.
        return psw != null && PASSWORD.matcher(psw).matches();
    }

    public static boolean isValidFormat(String psw) {
        return isValidPassword(psw);
    }

    public static boolean isPasswordValid(String psw) {
        return psw != null && AP_PASSWORD.matcher(psw).matches();
    }

    /** Removes every match of the regular expression. */
    public static String removeMatches(String text, String regex) {
        // regex is a regular expression, not plain text: "a1b2" with "[0-9]" gives "ab".
        return text == null ? null : text.replaceAll(regex, "");
    }

    /** Removes the characters that the pattern (a class of forbidden characters) matches. */
    public static String filterWithPattern(String text, String pattern) {
        return removeMatches(text, pattern);
    }

    /** Account name as shown: without the app's platform prefix. */
    public static String formatUsername(String username) {
        return username == null ? "" : AppTypeUtil.removeAccountPrefix(username);
    }

    public static String formatAccount(String account) {
        return formatUsername(account);
    }

    /** The index-th "/"-separated part of a path, or "" when there is none. */
    public static String getPathSegment(String path, int index) {
        if (path == null) {
            return "";
        }
        // A leading "/" gives an empty first part: "/a/b" splits to "", "a", "b".
        String[] parts = path.split("/");
        return index >= 0 && index < parts.length ? parts[index] : "";
    }
}
