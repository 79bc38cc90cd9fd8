/*
 * Starts crash capture through the xCrash library at most once per process, and only when
 * isCrashReportAllowed permits it. The first caller that passes the permission check sets the
 * initialized flag under initLock, runs the application's crash pre-initialization, and hands
 * xCrash a callback that logs the crash file path and then kills the process.
 */
package com.pelrelio.biz;

import android.content.Context;

import androidx.annotation.NonNull;

import app.log.LogPaths;

import app.calviza.util.log.LogUtil;

import ads.LaunchPrefs;

import com.pelrelio.base.MarketUtils;
import com.pelrelio.base.PelrelioApplication;

import xcrash.ICrashCallback;
import xcrash.XCrash;

/**
 * @desc  XCrash崩溃日志收集上报
 */
public class CrashReportHelper {

    public static final Object initLock = new Object();
    public static boolean initialized = false;

    public static void initCrashReporter(Context context) {
        // Fast path for repeat calls, so the lock is not taken once setup has happened.
        if (initialized) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Refusal returns before the flag is set, so a later call, for example after the user
        // accepts the privacy terms, can still initialize.
        if (!isCrashReportAllowed(appContext)) {
            return;
        }
        //防重复
        synchronized (initLock) {
            // Rechecked under the lock so two concurrent first calls cannot both proceed; the flag
            // is set before XCrash.init, so a failing init is not retried.
            if (initialized) {
                return;
            }
            initialized = true;
        }
        PelrelioApplication.preInitCrashReport();
        //崩溃回调处理
        ICrashCallback callback = new ICrashCallback() {

            @Override
            public void onCrash(String logPath, String emergency) {
                LogUtil.d("onCrash() logPath: " + logPath + ", emergency: " + emergency);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        };
        //初始化
        XCrash.init(appContext, new XCrash.InitParameters()
                .d(com.blankj.utilcode.util.AppUtils.getAppVersionName())
                .h(true)
                .g(10)
                .f(10)
                .e(callback)
                .n(true)
                .m(10)
                .l(10)
                .k(callback)
                .c(true)
                .b(10)
                .a(callback)
                .i(LogPaths.getXcrashPath(appContext))
                .j(1000)

        );
    }

    /**
     * 判定是否允许上报崩溃。
     *
     * @param context 应用上下文对象。
     * @return true: 允许上报； false: 不允许上报。
     */
    public static boolean isCrashReportAllowed(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        // Returns the stored privacy-consent answer when isOtherMarket accepts the literal passed
        // here, and true otherwise.
        return MarketUtils.isOtherMarket("othermarket")
                ? LaunchPrefs.isPrivacyAgreed(appContext)
                : true;
    }
}
