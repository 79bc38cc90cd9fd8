/*
 * Runs device bind and Wi-Fi config flows by keeping one current work object and an integer tag
 * for its kind. Each begin method may stop the current work, records the new kind, builds the
 * matching work with this manager and the shared searcher, then starts it and, where it has a
 * return value, returns that start result. The exit, pause and continue calls are passed on to the
 * current work. When a UUID comes back through onUuid, the searcher's listener sends each outcome
 * to one of the three abstract bind hooks that subclasses implement.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.calviza.util.log.LogUtil;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;

import report.KeyValue;
import report.LogReporter;

/**
 * Runs one bind or config work at a time. Each begin method stops the current work if its kind
 * differs (an SSID bind or config stops it always), then replaces it and starts the new one.
 */
public abstract class WorkManager extends SysBase implements IXmBinderManager, UuidCallback {
    // Kind of the running work; starting a different kind stops the current one first
    public int state = 0;
    /**
     * Shared by every work built here and also used directly by onUuid, so one searcher serves all
     * flows.
     */
    public DeviceSearcher config;

    public WorkManager(DeviceSearcher deviceSearcher) {
        config = deviceSearcher;
    }

    @Override
    public void beginWork(Context context, String uid, String bindKey) {
        // With no link type given, the SSID bind uses MixLink.
        beginWork(context, uid, bindKey, XmLinkType.MixLink);
    }

    /**
     * Stays null until the first begin call, and the exit, pause and continue methods do nothing
     * while it is null.
     */
    public WorkStep currentWork;

    @Override
    public void beginWork(Context context, String uid, String bindKey, XmLinkType linkType) {
        // The old work is exited even when it is an SSID bind too, so its send and search do not
        // keep running beside the new one.
        exitAllWork();
        state = 2;
        currentWork = new SsidBindWork(uid, bindKey, linkType, this, context, config, mSys, mLogger);
        currentWork.startUuidSearch();
    }

    @Override
    public void exitSearchWork() {
        if (currentWork != null) {
            currentWork.exitSearchWork();
        }
    }

    @Override
    public boolean beginIpcApWork(Context con, final XmBindInfo xmBindInfo, int timeout) {
        // beforeIpcApWork also sets 6, so the AP work it prepared is replaced here without an
        // exit.
        if (state != 6) {
            exitAllWork();
        }
        state = 6;
        currentWork = new ApBindWork(con, xmBindInfo, this, config, mSys, mLogger, timeout);

        // A caller of beforeIpcApWork then beginIpcApWork gets a fresh ApBindWork on each call;
        // the second one is started with startUuidSearch rather than beginWork.
        return currentWork.startUuidSearch();
    }

    @Override
    public boolean beforeIpcApWork(Context con, final XmBindInfo xmBindInfo, int timeout) {
        if (state != 6) {
            exitAllWork();
        }
        state = 6;
        currentWork = new ApBindWork(con, xmBindInfo, this, config, mSys, mLogger, timeout);

        // Unlike the other begin methods, this one starts the work through beginWork and returns
        // its result.
        return currentWork.beginWork();
    }

    @Override
    public boolean begin4gCameraWork(Context con, XmBindInfo mXmBindInfo) {

        // Seen kinds: 1, 2, 3, 4, 5, 6, 7, 8; a match skips exitAllWork, so the old object is only
        // dropped, never exited.
        if (state != 7) {
            exitAllWork();
        }
        state = 7;
        currentWork = new FourGWork(con, mXmBindInfo, this, config, mSys, mLogger);
        return currentWork.startUuidSearch();
    }

    @Override
    public boolean beginBaseStationSubWork(Context con, final String modelName, int timeout) {
        if (state != 8) {
            exitAllWork();
        }
        state = 8;
        currentWork = new BaseStationWork(con, modelName, timeout, this, config, mSys, mLogger);

        return currentWork.startUuidSearch();
    }

    @Override
    public void beginApWork(Context con, final String cameraUid, final String diviceName) {
        if (state != 1) {
            exitAllWork();
        }
        state = 1;
        // This kind installs a work that is built without the camera UID or device name, so those
        // arguments are not used here.
        currentWork = new EmptyWorkStep();
        currentWork.startUuidSearch();
    }

    @Override
    public void beginBoYunWork(final Context con, final String ssid, final String qrCodeContent) {
        if (state != 4) {
            exitAllWork();
        }
        state = 4;
        currentWork = new UuidByKeyWork(ssid, qrCodeContent, this, con, config, mSys, mLogger);
        currentWork.startUuidSearch();
    }

    @Override
    public void beginJustConfigWifi(Context context, String SSID, String superKey) {
        // Like the SSID bind, Wi-Fi-only config exits the old work whatever the kind, even another
        // kind 5.
        exitAllWork();
        state = 5;
        // The SSID takes the place of the UID argument that beginWork passes in this position.
        SsidBindWork swork = new SsidBindWork(SSID, superKey, XmLinkType.MixLink, this, context, config, mSys, mLogger);
        currentWork = swork;
        // The skip flag is set before startUuidSearch runs, so that call already has it.
        swork.setSkipUuidSearch(true);
        currentWork.startUuidSearch();
    }

    @Override
    public void beginLanWork(Context con, String username, String gwId, boolean bIsComplete, int model) {
        if (state != 3) {
            exitAllWork();
        }
        state = 3;
        currentWork = new LanBindWork(username, gwId, bIsComplete, model, this, con, config, mSys, mLogger);
        currentWork.startUuidSearch();
    }

    @Override
    public void exitAllWork() {
        // Send is stopped before search, and state is left unchanged, so a later begin of the same
        // kind will not exit again.
        if (currentWork != null) {
            currentWork.exitSendWork();
            currentWork.exitSearchWork();
        }
    }

    @Override
    public void exitSendWork() {
        if (currentWork != null) {
            currentWork.exitSendWork();
        }
    }

    @Override
    public void continueWork() {
        if (currentWork != null) {
            currentWork.continueWork();
        }
    }

    @Override
    public void pauseWork() {
        if (currentWork != null) {
            currentWork.pauseWork();
        }
    }




    @Override
    public void onUuid(final String uuid) {
        LogUtil.i("===startBind=== uuid:" + uuid);
        // Exactly one hook runs per listener callback: onStart unbinds, onFinish binds by self,
        // onCancel binds by other.
        config.searchWithListener(uuid, new DeviceSearcher.SearchListener() {

            @Override
            public void onStart() {
                mLogger.logInfo("@onUnBind  uuid：{}-----", uuid);
                unbindDevice(uuid, uuid);
                LogReporter.report(LogAction.AddDev, new KeyValue("canbind", uuid));
            }

            @Override
            public void onFinish() {
                mLogger.logInfo("@startBind　onBindBySelf  uuid：{}-----", uuid);
                bindBySelf(uuid, uuid);
            }

            @Override
            public void onCancel() {
                // The hook runs before the log and report, so a throw from it skips both.
                bindByOther(uuid, uuid);
                mLogger.logInfo("@startBind　onBindByOther  uuid：{}-----", uuid);
                LogReporter.report(LogAction.AddDev, new KeyValue("otherbind", uuid));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // An error only logs, so no hook runs and the work is left as it is.
                mLogger.logError("@startBind　xmGetBindState errcode:{} uuid：{}-----", errInfo.errCode, uuid);
            }
        });
    }

    /**
     * The three hooks return a boolean that onUuid ignores.
     */
    public abstract boolean unbindDevice(String uuid, String source);

    public abstract boolean bindByOther(String uuid, String source);

    public abstract boolean bindBySelf(String uuid, String source);

}
