/*
 * Finds a device identifier by a key and value pair and passes the result to the UuidCallback.
 * beginWork does nothing, so startUuidSearch starts the lookup. Unlike the other steps, it
 * registers no status listener, and exitSearchWork stops the searcher without releasing it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import config.SdkLogger;
import report.KeyValue;
import report.LogReporter;

public class UuidByKeyWork implements WorkStep {

    private IXmSystem system;

    private DeviceSearcher searcher;

    private SdkLogger logger;

    private UuidCallback callback;

    private Context context;

    private String key;

    private String value;

    public UuidByKeyWork(String key, String value, UuidCallback callback, Context context, DeviceSearcher searcher, IXmSystem system, SdkLogger logger) {
        this.key = key;
        this.value = value;
        this.callback = callback;
        // Only the application context is kept, so an Activity passed in is not held.
        this.context =context.getApplicationContext();
        this.searcher = searcher;
        this.system = system;
        this.logger = logger;
    }

    @Override
    public boolean beginWork() {

        return false;
    }

    /**
     * Returns true once the request is handed to the searcher, whatever the lookup later yields.
     */
    @Override
    public boolean startUuidSearch() {


        //按key获取uuid
        searcher.getUuidByKey( key,  value, new OnXmListener<String>() {

            @Override
            public void onSuc(String uuid) {
                logger.log("@xmStartGetUuidByKEY----searched uuid:{} -----", uuid);
                callback.onUuid(uuid);

                LogReporter.report( LogAction.AddDev, new KeyValue("searchedUUID", uuid));
            }

            // Errors are dropped here: nothing is logged and the callback is not told.
            @Override
            public void onErr(XmErrInfo err) {

            }
        });

         return true;
    }

    @Override
    public boolean continueWork() {
        // pauseWork and continueWork only flip the searcher's pause flag; this step does not start
        // the lookup again.
        searcher.setPaused(false);
        return true;
    }

    @Override
    public boolean exitSearchWork() {
        searcher.stopSearch();
        return true;
    }

    @Override
    public boolean exitSendWork() {

        return true;
    }

    @Override
    public boolean pauseWork() {
        searcher.setPaused(true);
        return true;
    }



}
