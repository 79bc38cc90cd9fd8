/*
 * Sends access-point binding data to a device and then watches for the device to report back its
 * identifier. beginWork chooses the send routine by mode and by the bind info's version. Outside
 * mode 2, beginWork starts the identifier search itself once the send succeeds. startUuidSearch
 * registers two listeners on the shared DeviceSearcher, and both feed the UuidCallback. pauseWork
 * and continueWork toggle the searcher's pause flag, and exitSearchWork stops the searcher and
 * then releases it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.calviza.util.log.LogUtil;

import com.google.gson.Gson;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;

import config.SdkLogger;
import report.KeyValue;
import report.LogReporter;

public class ApBindWork implements WorkStep {

    private IXmSystem system;

    private DeviceSearcher searcher;

    private SdkLogger logger;

    private UuidCallback callback;

    private Context context;

    private XmBindInfo bindInfo;

    /**
     * Set by the constructor; only the value 2 changes the path beginWork takes.
     */
    private int mode = 0x0;

    public ApBindWork(Context context, XmBindInfo bindInfo, UuidCallback callback, DeviceSearcher searcher, IXmSystem system, SdkLogger logger, int mode) {
        this.callback = callback;
        this.context = context;
        this.searcher = searcher;
        this.system = system;
        this.logger = logger;
        this.bindInfo = bindInfo;
        this.mode = mode;
    }

    @Override
    public boolean beginWork() {
        //发送配网信息
        boolean res = false;
        // In mode 2 the version field picks the sender: 0 uses the original routine, 1 the newer
        // one, and any other value leaves res false. No search is started on this branch.
        if (mode == 0x2) {

            int adding_ver = bindInfo.ap_adding_ver;//新的ap配网的版本号
            String json = new Gson().toJson(bindInfo);

            if (bindInfo.ap_adding_ver == 0x0) {
                res = XmSysManager.getInstance().sendIpcApBindInfo(bindInfo);
            } else if (bindInfo.ap_adding_ver == 0x1) {
                res = XmSysManager.getInstance().sendIpcApBindInfoNew(bindInfo);
            }

        } else {
            // The search starts only after a successful send, so a failed send returns false with
            // no listeners registered.
            res = XmSysManager.getInstance().sendIpcApBindInfo(bindInfo);
            if (res) {
                startUuidSearch();
            }
        }
        LogUtil.i("beginWork sendIpcApBindInfo res:" + res);

        return res;
    }

    @Override
    public boolean startUuidSearch() {
        //开启ap配对
        LogUtil.i("beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);

        // The gateway address is turned into an IP string and passed as the third argument, which
        // the interface names pwd.
        searcher.startSearchByCode(bindInfo.userId,bindInfo.ssid, NetUtil.toIpString(bindInfo.gateWayIp), new OnXmListener<String>() {

            @Override
            public void onSuc(String uuid) {
                callback.onUuid(uuid);
                LogReporter.report( LogAction.AddDev, new KeyValue("searchedUUID", uuid));
            }

            @Override
            public void onErr(XmErrInfo err) {
                LogUtil.i("beginWork xmStartGetUuidBySsid fail!" + err.errCode);
            }
        });
        // A status event with status 1 reports the device mac as the identifier, so onUuid can be
        // reached from either listener, and nothing here drops repeats.
        searcher.addIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus xmIPCStatus) {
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
