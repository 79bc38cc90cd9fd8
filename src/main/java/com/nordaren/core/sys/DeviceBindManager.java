/*
 * Wraps the WorkManager bind flows with a login check and de-duplication by device uuid. Each
 * begin or before override checks for a current account. Without one it sends a not-logged-in
 * error to the bind listener and stops; otherwise it clears the handled-uuid list and hands off to
 * the superclass. The per-uuid callbacks (unbindDevice, bindByOther, bindBySelf) read and fill
 * that list, so each uuid reaches the listener once per flow. That holds until exitSearchWork
 * clears the list or a failed detail lookup unmarks the uuid. The listener and the filter are
 * plain fields that may be null, and every use checks them first.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.util.Base64;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmQRCodeBindInfo;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmDetailListener;

import report.KeyValue;
import report.LogReporter;

import java.util.ArrayList;

public class DeviceBindManager extends WorkManager {
    public OnXmBindListener bindListener;
    public IDeviceBindFilter deviceFilter;
    /**
     * Uuids already handled in the current flow. The helper methods lock on the list itself, and
     * isPerformed matches entries without regard to case.
     */
    public ArrayList<String> performedUuids;

    public DeviceBindManager(DeviceSearcher deviceSearcher) {
        super(deviceSearcher);
        this.bindListener = null;
        this.deviceFilter = null;
        this.performedUuids = new ArrayList();
    }

    public final void addToPerformed(String uuid) {
        synchronized (this.performedUuids) {
            this.performedUuids.add(uuid);
        }
    }

    /**
     * Compares upper-cased forms in a linear scan, so "ab12" and "AB12" count as the same uuid.
     */
    public final boolean isPerformed(String uuid) {
        synchronized (this.performedUuids) {
            for (String performed : this.performedUuids) {
                if (performed.toUpperCase().equals(uuid.toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sends the error with an empty uuid because no particular device is involved; callers use it
     * when no account is signed in.
     */
    public final void reportNotLoggedIn() {
        if (this.bindListener != null) {
            this.bindListener.addErr("", new XmErrInfo(147L, 5000010L, "you must login first!!"));
        }
    }

    /**
     * Removes only an exact, case-sensitive match, unlike the lookup in isPerformed, so callers
     * must pass the same string that was added.
     */
    public final void removeFromPerformed(String uuid) {
        synchronized (this.performedUuids) {
            this.performedUuids.remove(uuid);
        }
    }

    @Override // com.nordaren.core.sys.WorkManager
    public boolean beforeIpcApWork(Context context, XmBindInfo bindInfo, int curNum) {
        // Binding needs a signed-in account. Without one the listener gets an error and the method
        // returns false without calling the superclass.
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        // Clearing the list before handing off starts each bind flow with no devices marked, so
        // devices seen in an earlier flow are reported again.
        this.performedUuids.clear();
        return super.beforeIpcApWork(context, bindInfo, curNum);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public boolean begin4gCameraWork(Context context, XmBindInfo bindInfo) {
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        this.performedUuids.clear();
        return super.begin4gCameraWork(context, bindInfo);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void beginApWork(Context context, String SSID, String ssidPassword) {
        // Same login guard and reset as the other entry points; this void variant just returns
        // when no account exists.
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        this.performedUuids.clear();
        super.beginApWork(context, SSID, ssidPassword);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public boolean beginBaseStationSubWork(Context context, String baseStationSSID, int baseStationSsidType) {
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        this.performedUuids.clear();
        return super.beginBaseStationSubWork(context, baseStationSSID, baseStationSsidType);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void beginBoYunWork(Context context, String bcode, String userId) {
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        this.performedUuids.clear();
        super.beginBoYunWork(context, bcode, userId);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public boolean beginIpcApWork(Context context, XmBindInfo bindInfo, int curNum) {
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        this.performedUuids.clear();
        return super.beginIpcApWork(context, bindInfo, curNum);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void beginLanWork(Context context, String devSn, String devPassword, boolean isOneKey, int searchTimeout) {
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        this.performedUuids.clear();
        super.beginLanWork(context, devSn, devPassword, isOneKey, searchTimeout);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void beginWork(Context context, String devSn, String sysCode, XmLinkType connType) {
        if (this.mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        this.performedUuids.clear();
        super.beginWork(context, devSn, sysCode, connType);
    }

    @Override // com.nordaren.core.sys.WorkManager
    public String createQRCodeStr(String uuid, String password, XmQRCodeBindInfo xmQRCodeBindInfo) {
        // Builds "V=1&S=<uuid>&P=<password>&PW=<info>", with each value Base64-encoded using the
        // default flags. For example, uuid "abc" gives S=YWJj. The trim removes the trailing
        // newline that the default flag appends.
        byte[] data_uuid = uuid.getBytes();
        byte[] data_password = password.getBytes();
        byte[] data_info = xmQRCodeBindInfo.transSlef2Bytes();
        return "V=1&S=" + Base64.encodeToString(data_uuid, 0).trim() + "&P=" + Base64.encodeToString(data_password, 0).trim() + "&PW=" + Base64.encodeToString(data_info, 0).trim();
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void exitAllWork() {
        super.exitAllWork();
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void exitSearchWork() {
        // Stopping the search also forgets the handled uuids, so a later search reports the same
        // devices again.
        super.exitSearchWork();
        this.performedUuids.clear();
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void onError(String uuid, XmErrInfo code) {
        // Passes superclass errors on with their uuid; they are dropped when no listener is set.
        if (this.bindListener != null) {
            this.bindListener.addErr(uuid, code);
        }
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void setDeviceFilter(IDeviceBindFilter deviceFilter) {
        this.deviceFilter = deviceFilter;
    }

    @Override // com.nordaren.core.sys.WorkManager
    public void setOnBindListener(OnXmBindListener bindListener) {
        this.bindListener = bindListener;
    }

    @Override // com.nordaren.core.sys.WorkManager
    public synchronized boolean unbindDevice(String uuid, String category) {
        // A uuid that is already handled returns true without a second lookup or listener call.
        if (isPerformed(uuid)) {
            this.mLogger.debug("@performBindByNoBodyDev　isInPerformedList　uuid:{}", uuid);
            return true;
        }
        this.mLogger.info("@performBindByNoBodyDev　uuid:{} name:{}", uuid, category);
        // The uuid is marked before the asynchronous lookup starts, so a repeat call for it while
        // the lookup is pending is ignored.
        addToPerformed(uuid);
        // A filter returning true skips the detail lookup entirely while leaving the uuid marked;
        // both paths return true.
        if (this.deviceFilter == null || !this.deviceFilter.filter(uuid)) {
            // The lookup answers through onErr or onSuc, which reach the listener as addErr or
            // addedSuccess.
            this.config.getDeviceDetail(uuid, category, new OnXmDetailListener<XmDevice, String>() {
                @Override
                public void onErr(String uuid, XmErrInfo errInfo) {
                    LogReporter.report(LogAction.AddDev, new KeyValue("binderr", uuid));
                    if (DeviceBindManager.this.bindListener != null) {
                        DeviceBindManager.this.bindListener.addErr(uuid, errInfo);
                    }
                    // Every error code except 500010 unmarks the uuid so a later call can retry.
                    // With that code the uuid stays marked and is not retried in this flow.
                    if (errInfo.errCode != 500010L) {
                        DeviceBindManager.this.removeFromPerformed(uuid);
                    }
                    DeviceBindManager.this.mLogger.info("@xmBindDevice mAddListener:{} errcode:{}", DeviceBindManager.this.bindListener, errInfo);
                }

                @Override
                public void onSuc(XmDevice result) {
                    LogReporter.report(LogAction.AddDev, new KeyValue("bindsuc", result.getmUuid()));
                    if (DeviceBindManager.this.bindListener != null) {
                        DeviceBindManager.this.bindListener.addedSuccess(result);
                    }
                    DeviceBindManager.this.mLogger.debug("@addedSuccess mAddListener:{}", DeviceBindManager.this.bindListener);
                }
            });
            return true;
        }
        return true;
    }

    @Override // com.nordaren.core.sys.WorkManager
    public synchronized boolean bindByOther(String uuid, String category) {
        // On first sight of a uuid this notifies addedByOther with a null second argument and
        // marks the uuid; repeats only log. It always returns true.
        if (isPerformed(uuid)) {
            this.mLogger.debug("@performBindByOtherDev　isInPerformedList　uuid:{}", uuid);
        } else {
            if (this.bindListener != null) {
                this.bindListener.addedByOther(uuid, null);
            }
            addToPerformed(uuid);
        }
        return true;
    }

    @Override // com.nordaren.core.sys.WorkManager
    public synchronized boolean bindBySelf(String uuid, String category) {
        // Same pattern as bindByOther, but it notifies addedBySelf instead.
        if (isPerformed(uuid)) {
            this.mLogger.debug("@performBindBySelfDev　isInPerformedList　uuid:{}", uuid);
        } else {
            if (this.bindListener != null) {
                this.bindListener.addedBySelf(uuid, null);
            }
            addToPerformed(uuid);
        }
        return true;
    }
}
