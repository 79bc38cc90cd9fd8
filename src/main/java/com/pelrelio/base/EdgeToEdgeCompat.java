/*
 * Lets activities draw behind the status and navigation bars, then pads chosen views so their
 * content clears those bars. enable switches a ComponentActivity to edge-to-edge with black bars
 * and light icons. The two apply methods install insets listeners that rewrite a view's padding
 * each time the window dispatches insets.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Objects;

import logging.Logger2;

public class EdgeToEdgeCompat {

    /**
     * Replaces any insets listener already on the view. Left and right padding stay as they are.
     * Top and bottom take the system-bar inset on the chosen sides and keep the current padding
     * otherwise. Example: status bar 63, navigation bar 126, padding 8 on all sides, applyTop true
     * and applyBottom false give 8, 63, 8, 8.
     */
    public static void applySystemInsets(final View view, final  boolean applyTop, final boolean applyBottom) {
        if (view == null) {
            Logger2.error("[EdgeToEdgeCompat]applySystemInsets: view is null.");
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Logger2.info("[EdgeToEdgeCompat]applySystemInsets: insets=[" + insets + "], view=[" + v + "], context=[" + v.getContext() + "]");
            final Insets temp = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            final int top = applyTop ? temp.top : view.getPaddingTop();
            final int bottom = applyBottom ? temp.bottom : view.getPaddingBottom();
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
            return insets;
        });
    }

    public static void applySystemInsetsWithPlayer(final View view) {

        if (view == null) {
            Logger2.error("[EdgeToEdgeCompat]applySystemInsetsWithPlayer: view is null.");
            return;
        }

        // The padding is captured once, at call time. Portrait passes can then restore the
        // original left and right sides after a landscape pass has overwritten them.
        final Rect rect = new Rect();
        rect.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            final Context context = v.getContext();
            final int orietation = context.getResources().getConfiguration().orientation;
            final boolean landspace = (orietation == Configuration.ORIENTATION_LANDSCAPE);
            Logger2.info("[EdgeToEdgeCompat]applySystemInsetsWithPlayer: insets=[" + insets + "], view=[" + v + "], context=[" + v.getContext() + "], orientation=[" + orietation + "].");
            // In landscape each side takes the larger of the cutout and bar insets and drops the
            // captured padding. Example: cutout left 80 with bars left 0 gives left 80.
            if (landspace) {
                final Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(Math.max(displayCutout.left, bars.left),
                        Math.max(displayCutout.top, bars.top),
                        Math.max(displayCutout.right, bars.right),
                        Math.max(displayCutout.bottom, bars.bottom));

            } else {
                // In portrait, top and bottom take the bar insets and left and right take the
                // captured padding.
                final Insets temp = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                final int top = temp.top;
                final int bottom = temp.bottom;
                v.setPadding(rect.left, top, rect.right, bottom);
            }
            return insets;
        });

    }

    public static void enable(@NonNull ComponentActivity activity) {
        // A null activity throws NullPointerException before the window is touched.
        Objects.requireNonNull(activity);
        EdgeToEdge.enable(activity);
        final Window window = activity.getWindow();
        if (window == null) {
            Logger2.error("[EdgeToEdgeCompat]enable: window is null.");
            return;
        }
        // These run after EdgeToEdge.enable, so the black bars and light icons replace the colors
        // and icon style it applied.
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
        WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(window, window.getDecorView());
        controllerCompat.setAppearanceLightStatusBars(false);
        controllerCompat.setAppearanceLightNavigationBars(false);
    }

}
