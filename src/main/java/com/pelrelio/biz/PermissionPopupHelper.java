/*
 * Shows at most one permission-explanation popup at a time, pinned to the top of an activity
 * window, and dismisses it on request. showPermissionPopup anchors to the activity's decor view
 * and delegates to showPopupAtView. That method refuses when arguments are missing, the activity
 * is finishing or destroyed, the anchor is not attached to a window, or a popup is already
 * showing.
 */
package com.pelrelio.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import app.permission2.PermissionInstructionPopup;

import logging.Logger2;

import debuglog.DebugLogger;

/**
 * 权限弹窗帮助类。
 */
public class PermissionPopupHelper {

    /**
     * The popup this helper currently owns; null when none has been shown or after dismissPopup.
     */
    public PermissionInstructionPopup popupWindow;

    public void dismissPopup() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                // Cleared only after a successful dismiss, so if dismiss throws the old popup
                // stays referenced.
                popupWindow = null;
            }
        } catch (Exception e) {
            DebugLogger.info("[PermissionPopupHelper]dismiss - Exception: " + e);
        }
    }

    /**
     * 显示权限弹窗提示
     * @param mContext activity
     * @param titles 提示文字标题，格式： @permission-group@permission-description
     * @return  是否需要展示
     */
    public boolean showPermissionPopup(Activity mContext, @NonNull String... titles) {
        if (mContext == null) {
            return false;
        }
        Window window = mContext.getWindow();
        if (window == null) {
            DebugLogger.info("[PermissionPopupHelper]show() activity=[" + mContext + "], window is null.");
            return false;
        }
        return showPopupAtView(mContext, window.getDecorView(), titles);
    }

    /**
     * 显示权限弹窗提示
     * @param mContext activity
     * @param parentView 弹窗展示挂靠的父View。
     * @param titles 提示文字标题，格式： @permission-group@permission-description
     * @return 是否需要展示
     */
    public boolean showPopupAtView(Activity mContext,View parentView ,@NonNull String... titles) {
        if (mContext == null || parentView == null || titles == null || titles.length == 0) {
            Logger2.debug("[PermissionPopupHelper]showAtView() fail, param invalid.");
            return false;
        }
        if (!TextUtils.equals("othermarket", "othermarket")) {
            Logger2.debug("[PermissionPopupHelper]showAtView() fail, market=[othermarket].");
            return false;
        }

        if (mContext.isFinishing() || mContext.isDestroyed()) {
            Logger2.debug("[PermissionPopupHelper]showAtView() fail, activity lifecycle not valid.");
            return false;
        }

        // A view without a window token is not attached yet, and a popup cannot be shown against
        // it.
        if (parentView.getWindowToken() == null) {
            Logger2.debug("[PermissionPopupHelper]showAtView() fail, windowToken is null.");
            return false;
        }

        // Returns false without replacing the current popup, so repeated requests do not stack
        // windows.
        if (popupWindow != null && popupWindow.isShowing()) {
            DebugLogger.info("[PermissionPopupHelper]showAtView() isShowing mWindow=[" + popupWindow + "].");
            return false;
        }

        Logger2.debug("[PermissionPopupHelper]showAtView() begin.");
        PermissionInstructionPopup window = null;
        try {
            window = new PermissionInstructionPopup(mContext, titles);
            //从顶部弹出
            window.showAtLocation(parentView, Gravity.TOP, 0, 0);
        } catch (Exception e) {
            DebugLogger.info("[PermissionPopupHelper]showAtView - Exception: " + e);
            window = null;
        }
        // Reached whenever the checks pass: true is returned even if construction or showing
        // threw, in which case popupWindow ends up null.
        popupWindow = window;
        return true;
    }
}
