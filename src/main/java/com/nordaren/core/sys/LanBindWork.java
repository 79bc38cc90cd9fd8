/*
 * Runs the LAN bind step of device setup on a shared DeviceSearcher. startUuidSearch collects the
 * phone's Wi-Fi details and the current account's manager IP and user id into an XmBroadcastInfo,
 * and logs and reports them with the password masked. It then starts a broadcast UUID search,
 * registers an IPC status callback, and begins a LAN bind. UUIDs found by the search, or sent as a
 * mac with status 1, go to UuidCallback.onUuid, and bind errors go to its onError with the
 * configured uuid. The other WorkStep methods set the searcher's send, search and paused flags, or
 * stop and release it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import report.KeyValue;
import report.LogReporter;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;

import config.SdkLogger;

import java.util.Objects;

public class LanBindWork implements WorkStep {
        private DeviceSearcher linkWorker;
        private IXmSystem xmSystem;
        private SdkLogger logger;
        private Context context;
        private UuidCallback sysContext;
        private String ssid;
        private String uuid;
        /**
         * When useLanIp is true and mgrIpOverride is non-zero, the override replaces the account's
         * manager IP in the broadcast. For example, useLanIp true with an override of 0 keeps the
         * account's value.
         */
        private boolean useLanIp = false;
        private int mgrIpOverride = 0;


        /**
         * Takes uuid before ssid, the reverse of the SsidBindWork constructor's order.
         */
        public LanBindWork(String uuid, String ssid, boolean useLanIp, int overrideLanIp, UuidCallback sysContext, Context context, DeviceSearcher deviceSearcher,
                           IXmSystem serviceIntf, SdkLogger logger) {
            this.ssid = ssid;
            this.uuid = uuid;
            this.sysContext = sysContext;
            this.context = context;
            this.linkWorker = deviceSearcher;
            this.xmSystem = serviceIntf;
            this.logger = logger;
            this.useLanIp = useLanIp;
            this.mgrIpOverride = overrideLanIp;
        }

    @Override
    public boolean beginWork() {
        // Does nothing and returns false. The broadcasting and binding happen in startUuidSearch.
        return false;
    }

    @Override
    public boolean startUuidSearch() {

        NetUtil netUtil = new NetUtil(context);
        String phonessid;
        String psw = netUtil.getPsw();
        // A null phone SSID is replaced by an empty string, so the broadcast field is never null.
        if (netUtil.getPhoneSsid() == null) {
            phonessid = "";
        } else {
            phonessid = netUtil.getPhoneSsid();
        }

        long mgrIp = 0;
        long userid = 0;
        XmAccount curAccount = xmSystem.xmGetCurAccount();
        // With no account, or a demo account, both the manager IP and the user id are sent as 0.
        if (curAccount == null || curAccount.isDemo()) {
            mgrIp = 0;
            userid = 0;
        } else {
            mgrIp = curAccount.getmMgrIp();
            if (useLanIp && mgrIpOverride != 0) {
                mgrIp = mgrIpOverride;
            }
            userid = curAccount.getmUserId();
        }


        String phoneIp = xmSystem.xmGetServerCode();
        String location = xmSystem.xmGetUserLoginCountry();
        String language = context.getResources().getConfiguration().locale.getLanguage().trim();

        // The first and third constructor arguments, which SsidBindWork fills with the target ssid
        // and uuid, are null here.
        final XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(null, netUtil.getSsid().getBytes(), null,
                psw, "s", phonessid, mgrIp, phoneIp, language, userid, netUtil.getMac());


        // The password is logged and reported only as "***". The phone's own SSID is logged
        // separately, as originssid.
        logger.logArgs("xmStartCycleBroadCat-info- ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} " +
                        "userid:{} mac:{} originssid:{} ", info.ssid, "***",
                info.mgrIp, info.data, info.keytype, info.language, info.phoneIp, info.serverAddr, info.userid,
                new String(info.macAddr), netUtil.getSsid());


        LogReporter.record(LogAction.AddDev, new KeyValue("ssid", info.ssid), new KeyValue("psw", "***"),
                new KeyValue("wifimac", new String(info.macAddr)), new KeyValue("mgrIp", "" + info.mgrIp),
                new KeyValue("serveraddr", info.serverAddr), new KeyValue("username", ""), new KeyValue("userid", "" + info.userid),
                new KeyValue("location", location));


        // Search errors are ignored; only a found UUID is forwarded and recorded.
        linkWorker.getUuidByBroadcast("xmlanbind", info, new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                logger.logArg("@xmStartGetUuidByLanKey----searched uuid:{} -----", s);
                sysContext.onUuid( s);
                LogReporter.record(LogAction.AddDev, new KeyValue("searchedUUID", s));
            }

            @Override
            public void onErr(XmErrInfo err) {

            }


        });


        // Status 1 forwards the device mac as the UUID. This is a second path to onUuid besides
        // the search result, so onUuid can be called more than once.
        linkWorker.addIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                switch (status.status) {
                    case 0:
                        logger.log("--IPCStatus-ConnectWifiSuc");
                        break;
                    case 1:
                        logger.logArg("--IPCStatus-ConnectMgrSuc mac:{}", status.mac);
                        sysContext.onUuid( status.mac);
                        break;
                    case 2:
                        logger.log("--IPCStatus-ConnectMgrFai");
                        break;
                    default:
                        break;
                }
            }
        });

        // On success the bind result only has toString applied and is not passed on. On failure
        // the error is logged and reported with this step's configured uuid.
        linkWorker.bindLan("xmlanbind", uuid, ssid, info, new OnXmListener<XmLanBindInfo>() {
            @Override
            public void onSuc(XmLanBindInfo info) {
                Objects.toString(info);
            }
            @Override
            public void onErr(XmErrInfo err) {
                err.toString();
                logger.logArg("@xmStartBindLanIpc onErr errcode:{}", err.errCode);
                sysContext.onError(uuid,  err);
            }
        });

        return true;
    }

    @Override
    public boolean continueWork() {
        // Clears both the search and send flags, then unpauses the searcher. pauseWork performs
        // the opposite.
        linkWorker.setSearchEnabled(false);
        linkWorker.setSendEnabled(false);
        linkWorker.setPaused(false);

        return true;
    }

    @Override
    public boolean exitSearchWork() {
        linkWorker.isRunning();
        // The search is stopped before the searcher is released.
        linkWorker.stopSearch();
        linkWorker.release();
        return true;
    }

    @Override
    public boolean exitSendWork() {
        linkWorker.isRunning();
        // Installs a ReadyListener whose onReady does nothing.
        linkWorker.setSearchCallback(new DeviceSearcher.ReadyListener() {
            @Override
            public void onReady() {

            }

        });

        linkWorker.isConnected();

        return true;
    }

    @Override
    public boolean pauseWork() {
        // Sets both the send and search flags, then pauses the searcher.
        linkWorker.setSendEnabled(true);
        linkWorker.setSearchEnabled(true);
        linkWorker.setPaused(true);
        return true;
    }

}
