/*
 * Finds a device's identifier from the SSID in its bind info, without sending binding data first.
 * beginWork returns false, so the flow rests on startUuidSearch. That method asks the
 * DeviceSearcher to look up the identifier for the SSID and also listens for device status events,
 * and both report through the UuidCallback. pauseWork and continueWork toggle the searcher's pause
 * flag, and exitSearchWork stops the searcher and then releases it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.calviza.util.log.LogUtil;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import config.SdkLogger;
import report.KeyValue;
import report.LogReporter;

public class FourGWork implements WorkStep {

        private IXmSystem system;

        private DeviceSearcher searcher;

        private SdkLogger logger;

        private UuidCallback callback;

        private Context context;

        private XmBindInfo bindInfo;

        public FourGWork( Context context, XmBindInfo bindInfo, UuidCallback callback, DeviceSearcher searcher, IXmSystem system, SdkLogger logger) {
            this.callback = callback;
            // The application context is kept instead of the one passed in, so no Activity is
            // held.
            this.context =context.getApplicationContext();
            this.searcher = searcher;
            this.system = system;
            this.logger = logger;
            this.bindInfo = bindInfo;

        }

        @Override
        public boolean beginWork() {
            return false;
        }

        /**
         * Returns true once both listeners are registered; the identifier comes later, and only
         * through the callback.
         */
        @Override
        public boolean startUuidSearch() {
            //开启4g配对
            LogUtil.i("4g beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);

            searcher.getUuidBySsid( bindInfo.ssid, new OnXmListener<String>() {
                @Override
                public void onSuc(String uuid) {
                    LogUtil.i("4G", "4G beginWork xmStartGetUuidBySsid onSuc! " + uuid);
                    callback.onUuid(uuid);

                    LogReporter.report( LogAction.AddDev, new KeyValue("searchedUUID", uuid));

                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    // A failed lookup is logged with its error code and goes no further.
                    LogUtil.i("4G beginWork xmStartGetUuidBySsid fail!" + errInfo.errCode);
                }
            });

            searcher.addIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
                @Override
                public void onGetIPCStatus(XmSysDataDef.XmIPCStatus xmIPCStatus) {
                    // Only status 1 counts; that status's mac is then passed on as the identifier,
                    // so the callback may hear from both paths.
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
            //继续发送
            searcher.setPaused(false);
            return true;
        }

        @Override
        public boolean exitSearchWork() {
            //停止搜索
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
