/*
 * A service that, when started in the app's main process, starts the core system's initialization
 * for the saved country and stops itself once that succeeds. onCreate fetches the system
 * singleton, a handler and the preferences. onStartCommand uses initStarted and
 * xmSystem.isInited() to start startXmSysInit at most once per service instance. That method asks
 * the core to map the country to a server code, which it stores in preferences, and starts an
 * InitTimer. The timer's task calls xmInitWithCountryCode with the timer as callback; an error
 * restarts it, success ends the log report and stops the service, and onDestroy cancels the timer.
 */
package com.pelrelio.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.ProcessUtils;

import report.KeyValue;
import report.LogReporter;
import app.handler.WeakHandler;
import logging.Logger2;
import app.timer.CountTimer;

/**
 * @Description: Init XmSystem
 */

public class XmInitMsgService extends BaseService {
    public final String logTag = "PwLog";
    public IXmSystem xmSystem;
    public Handler handler;
    public InitTimer initTimer;
    public SharedPreferences preferences;
    /**
     * Set after the first start so later start commands to this instance launch no second timer.
     * It is set even when the country is empty and no timer was started, and it resets only when
     * the service is created again.
     */
    public boolean initStarted = false;

    public XmInitMsgService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        xmSystem = XmSystemImpl.getInstance();
        handler = new WeakHandler<>(this);
        // This preferences file holds the server code found for each country, written in the onSuc
        // callback below.
        preferences = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initTimer != null) {
            initTimer.cancel();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.logDebug("AAAAAAAAAA", "===XmInitMsgService===1");
        ProcessUtils.isMainProcess(this, getPackageName());
        getPackageName();
        // A start command from any other process skips initialization and only writes the debug
        // logs.
        if (ProcessUtils.isMainProcess(this, getPackageName())) {
            Logger2.logDebug("AAAAAAAAAA", "===XmInitMsgService===2");
            if (!initStarted && !xmSystem.isInited()) {
                Logger2.logDebug("AAAAAAAAAA", "===XmInitMsgService===3");
                LogReporter.begin(LogAction.Init);
                startXmSysInit();
                initStarted = true;
            }
        }
        Logger2.logDebug("AAAAAAAAAA", "===XmInitMsgService===4");
        return super.onStartCommand(intent, flags, startId);
    }

    public final void startXmSysInit() {
        final String country = CountryPrefs.getCurrentCountry();
        Logger2.logDebug("beginXmSysInit", "countrypolitial:" + country);
        // With an empty country neither the server-code lookup nor the init timer runs.
        if (!TextUtils.isEmpty(country)) {
            xmSystem.xmParseCountryCodeToServerCode(this, new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }

                @Override
                public void onSuc(String result) {
                    // The key joins the fixed prefix and the country, e.g. "keycountry2servecode"
                    // + "US". commit writes the preferences synchronously. onErr stores nothing.
                    preferences.edit().putString("keycountry2servecode" + country, result).commit();
                }
            });
        }
        if (!TextUtils.isEmpty(country)) {
            LogReporter.append(LogAction.Init, new KeyValue("lastlocation", country));

            // The constructor ignores the second argument.
            initTimer = new InitTimer(country, "");
            initTimer.start();
        }

    }

    /**
     * A CountTimer whose doInTask starts initialization and which is itself the init callback, so
     * onErr and onSuc decide whether the task runs again.
     */
    public class InitTimer extends CountTimer implements OnXmSimpleListener {
        public String countryCode;
        /**
         * When true, an error is only logged and not retried. It defaults to false, so every error
         * restarts the timer.
         */
        public boolean retryOnError = false;

        public InitTimer(String country, String error) {
            super(false, "InitMsgServiceInitTimer");
            this.countryCode = country;
        }

        @Override
        public void doInTask() {
            Logger2.logDebug("AAAAAAAAAA", "=====InitTimer=====  doInTask1");
            // With no country the task returns without calling the core, so no callback arrives
            // and no retry is scheduled.
            if (TextUtils.isEmpty(countryCode)) {
                return;
            }
            xmSystem.xmInitWithCountryCode(getApplicationContext(), this);
        }

        public void start() {
            // The first start passes 100, while onErr restarts with 500, so retries use the larger
            // value.
            start(100L);
        }

        @Override
        public void onErr(XmErrInfo error) {
            // Every failure's error code is added to the Init log report before the retry
            // decision.
            LogReporter.append(LogAction.Init, new KeyValue("errcode", "" + error.errCode));
            if (retryOnError) return;
            start(500L);
        }

        @Override
        public void onSuc() {
            LogReporter.end(LogAction.Init, true, new KeyValue("initend", ""));
            // stopSelf leads to onDestroy, which cancels this timer.
            XmInitMsgService.this.stopSelf();
        }
    }


}
