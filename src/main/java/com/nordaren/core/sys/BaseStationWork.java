/*
 * Finds a device's identifier through a base station, without sending any binding data. beginWork
 * does nothing and returns false, so startUuidSearch carries the flow. It asks the DeviceSearcher
 * for the identifier by station id and type, and it also listens for device status events; both
 * report to the UuidCallback. pauseWork and continueWork toggle the searcher, and exitSearchWork
 * stops and releases it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.calviza.util.log.LogUtil;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import config.SdkLogger;
import report.KeyValue;
import report.LogReporter;

public class BaseStationWork implements WorkStep {

    private IXmSystem system;

    private DeviceSearcher searcher;

    private SdkLogger logger;

    private UuidCallback callback;

    private Context context;

    private String stationId;

    private int stationType;

    public BaseStationWork( Context context,  String stationId,  int stationType, UuidCallback callback, DeviceSearcher searcher, IXmSystem system, SdkLogger logger) {
        this.callback = callback;
        // Only the application context is kept, so an Activity passed in is not held by this step.
        this.context =context.getApplicationContext();
        this.searcher = searcher;
        this.system = system;
        this.logger = logger;
        this.stationId = stationId;
        this.stationType = stationType;


    }

    @Override
    public boolean beginWork() {

        return false;
    }

    /**
     * Registers both listeners and returns true at once; the identifier arrives later through the
     * callback. The station type goes to the parameter the interface names gateWayId.
     */
    @Override
    public boolean startUuidSearch() {
        //开启基站配对
        searcher.getUuidByBaseStation(stationId, stationType, new OnXmListener<String>() {
            @Override
            public void onSuc(String uuid) {

                callback.onUuid(uuid);

                LogReporter.report(LogAction.AddDev, new KeyValue("searchedUUID", uuid));

            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // A failed lookup is only logged and does not reach the UuidCallback.
                LogUtil.i("bind BaseStation xmStartGetUuidForBaseStation info: "+errInfo );
            }
        });

        //监听广播
        searcher.addIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus xmIPCStatus) {
                // Only status 1 passes; that status's mac is then reported as the identifier.
                if (xmIPCStatus.status != 1) {
                    return;
                }
                callback.onUuid(xmIPCStatus.mac);
            }
        });

        return true;
    }

    @Override
    public boolean continueWork() {
        searcher.setPaused(false);
        //继续发送
        return true;
    }

    @Override
    public boolean exitSearchWork() {
        searcher.stopSearch();
        searcher.release();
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
