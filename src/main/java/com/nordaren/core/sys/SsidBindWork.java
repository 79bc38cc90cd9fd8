/*
 * Runs the SSID-based step of device setup, with the transports chosen by XmLinkType. SmartLink
 * uses startBroadcastSearch and the send flag, VoiceLink uses sendBroadcast and the search flag,
 * and MixLink uses both. startUuidSearch builds an XmBroadcastInfo from the target ssid and uuid,
 * the phone's Wi-Fi details and the current account, and logs and reports it with the password
 * masked. It then starts the link type's transports and, unless setSkipUuidSearch(true) was called
 * beforehand, starts a UUID search and an IPC status callback that pass found UUIDs to
 * UuidCallback. pauseWork, continueWork and the two exit methods then flip the flags on the same
 * DeviceSearcher, or stop and release it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.calviza.util.log.LogUtil;

import report.KeyValue;
import report.LogReporter;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;

import config.SdkLogger;

public class SsidBindWork implements WorkStep {

    private DeviceSearcher linkWorker;
    private IXmSystem xmSystem;
    private SdkLogger logger;
    private Context context;
    private UuidCallback sysContext;
    private String ssid;
    private String uuid;
    private XmLinkType linkType;
    /**
     * Read only inside startUuidSearch, so it takes effect only if set before that call.
     */
    private boolean skipUuidSearch = false;


    public SsidBindWork(String ssid, String uuid, XmLinkType linkType, UuidCallback sysContext, Context context, DeviceSearcher deviceSearcher,
                        IXmSystem serviceIntf, SdkLogger logger) {
        this.ssid = ssid;
        this.uuid = uuid;
        this.sysContext = sysContext;
        // Keeps the application context instead of the one passed in.
        this.context = context.getApplicationContext();
        this.linkWorker = deviceSearcher;
        this.xmSystem = serviceIntf;
        this.logger = logger;
        this.linkType = linkType;
    }


    @Override
    public boolean beginWork() {
        // Does nothing and returns false. The broadcasting and searching happen in
        // startUuidSearch.
        return false;
    }

    @Override
    public boolean startUuidSearch() {

        NetUtil netUtil = new NetUtil(context);
        String phonessid;
        String psw = netUtil.getPsw();
        // A null phone SSID becomes an empty string, so the broadcast field is never null.
        if (netUtil.getPhoneSsid() == null) {
            phonessid = "";
        } else {
            phonessid = netUtil.getPhoneSsid();
        }

        long mgrIp = 0;
        long userid = 0;
        XmAccount curAccount = xmSystem.xmGetCurAccount();
        // With no account, or a demo account, both the manager IP and the user id are sent as 0.
        // Unlike LanBindWork, there is no LAN IP override here.
        if (curAccount == null || curAccount.isDemo()) {
            mgrIp = 0;
            userid = 0;
        } else {
            mgrIp = curAccount.getmMgrIp();
            userid = curAccount.getmUserId();
        }

        String phoneIp = xmSystem.xmGetServerCode();
        String location = xmSystem.xmGetUserLoginCountry();
        String language = context.getResources().getConfiguration().locale.getLanguage().trim();
        LogUtil.i("beginWork : defaultLang.trim : "+language);

        String encKey = "s";
        String mSsid = ssid;
        // Passes the target ssid and uuid in the slots that LanBindWork leaves null.
        final XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(mSsid, netUtil.getSsid().getBytes(), uuid,
                psw, encKey, phonessid, mgrIp, phoneIp, language, userid, netUtil.getMac());

        // Boyun devices use a length offset of 100
        if(SdkConfigHolder.identifierCode == XmAppType.BoYun.value)
            info.lengthOffset = 100;

        // The password appears only as "***" in both the log and the report.
        logger.logArgs("xmStartCycleBroadCat-info- mSsid:{} ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} " +
                        "userid:{} mac:{} ", mSsid, info.ssid, "***",
                info.mgrIp, info.data, info.keytype, info.language, info.phoneIp, info.serverAddr, info.userid,
                new String(info.macAddr));

        LogReporter.record(LogAction.AddDev, new KeyValue("ssid", info.ssid), new KeyValue("psw", "***"),
                new KeyValue("wifimac", new String(info.macAddr)), new KeyValue("mgrIp", "" + info.mgrIp),
                new KeyValue("serveraddr", info.serverAddr), new KeyValue("username", ""), new KeyValue("userid", "" + info.userid),
                new KeyValue("location", location));
        // For MixLink both transports start. For SmartLink only startBroadcastSearch runs, and for
        // VoiceLink only sendBroadcast. Any other link type starts neither.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkWorker.startBroadcastSearch(info);
        }

        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkWorker.sendBroadcast(info);
        }

        // With the skip flag set, no search and no status callback are registered, so this step
        // never calls onUuid.
        if (!skipUuidSearch) {
            logger.log("---xmStartGetUuidBySsid run begin---");
            linkWorker.searchBroadcast(info, new OnXmListener<String>() {

                @Override
                public void onErr(XmErrInfo err) {
                    // Search errors are only logged and never reach the UuidCallback.
                    logger.log("@xmStartGetUuidBySsid----searched onErr:" + err.errCode);
                }

                @Override
                public void onSuc(String s) {
                    logger.logArg("@xmStartGetUuidBySsid----searched uuid:{} -----", s);
                    sysContext.onUuid(s);
                    LogReporter.record(LogAction.AddDev, new KeyValue("searchedUUID", s));
                }

            });
            linkWorker.addIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {

                @Override
                public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                    // Status 1 forwards the device mac as the UUID, alongside the search result,
                    // so onUuid can be called twice.
                    switch (status.status) {
                        case 0:
                            logger.log("--IPCStatus-ConnectWifiSuc");
                            break;
                        case 1:
                            logger.logArg("--IPCStatus-ConnectMgrSuc mac:{}", status.mac);
                            sysContext.onUuid(status.mac);
                            break;
                        case 2:
                            logger.log("--IPCStatus-ConnectMgrFai");
                            break;
                        default:
                            break;
                    }
                }

            });
        }

        return true;
    }

    @Override
    public boolean continueWork() {
        // Each flag is cleared only for the link types that use it. setPaused(false) runs for
        // every link type.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkWorker.setSearchEnabled(false);
        }
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkWorker.setSendEnabled(false);
        }
        linkWorker.setPaused(false);
        return true;
    }

    public void setSkipUuidSearch(boolean skip) {
        // Must be called before startUuidSearch to have any effect.
        skipUuidSearch = skip;
    }

    @Override
    public boolean exitSearchWork() {
        // The search is stopped before the searcher is released, whatever the link type.
        linkWorker.stopSearch();
        linkWorker.release();
        return true;
    }

    @Override
    public boolean exitSendWork() {
        // Only VoiceLink and MixLink install the empty ReadyListener. Only SmartLink and MixLink
        // call isConnected.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkWorker.setSearchCallback(new DeviceSearcher.ReadyListener() {
                @Override
                public void onReady() {

                }
            });
        }


        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkWorker.isConnected();
        }

        return true;
    }

    @Override
    public boolean pauseWork() {
        // Mirrors continueWork: for each link type it sets the flag that continueWork clears, then
        // pauses the searcher.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkWorker.setSendEnabled(true);
        }
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkWorker.setSearchEnabled(true);
        }
        linkWorker.setPaused(true);
        return true;
    }

}
