package com.nordaren.utils;

import android.content.Context;

/**
 * Short forms of ToastHelper's calls.
 */
public class ToastUtil {
    public static void show(Context context, String text) {
        ToastHelper.showShortText(context, text);
    }

    /**
     * Does exactly what showShortResource does.
     */
    public static void show(Context context, int resId) {
        ToastHelper.showShortResource(context, resId);
    }

    /**
     * Long duration, resource text only.
     */
    public static void showLong(Context context, int resId) {
        ToastHelper.showLongResource(context, resId);
    }

    public static void showShortResource(Context context, int resId) {
        ToastHelper.showShortResource(context, resId);
    }
}
