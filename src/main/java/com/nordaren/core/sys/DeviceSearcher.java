/*
 * Declares the search and discovery calls that the work steps use to find a device's identifier,
 * along with pause, stop and release controls. The steps in this package start a lookup with a
 * listener and add an IPC status callback. They toggle setPaused between pauseWork and
 * continueWork, and on exit they call stopSearch, in most cases followed by release.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

public interface DeviceSearcher {

    boolean searchWithListener(String key, SearchListener listener);

    boolean setSendEnabled(boolean enabled);

    boolean isConnected();

    void setPaused(boolean bool);

    /**
     * 设置搜索的回调
     */
    void setSearchCallback(ReadyListener listener);

    boolean startBroadcastSearch(XmSysDataDef.XmBroadcastInfo xmBroadcastInfo);

    boolean isRunning();

    boolean sendBroadcast(XmSysDataDef.XmBroadcastInfo info);

    void stopSearch();

    void setSearchEnabled(boolean enabled);

    /**
     * Lifecycle events for a search started through searchWithListener.
     */
    public static interface SearchListener {

        void onStart();

        void onFinish();

        void onCancel();

        void onErr(XmErrInfo errInfo);
    }

    static interface ReadyListener{
        void onReady();
    }

    boolean bindLan(String userId, String uuid, String pwd, XmSysDataDef.XmBroadcastInfo info, OnXmListener<XmLanBindInfo> listener);

    void release();

    boolean searchBroadcast(XmSysDataDef.XmBroadcastInfo info, OnXmListener<String> listener);
    /**
     * The third argument is named pwd; ApBindWork passes the gateway address as a string there.
     */
    boolean startSearchByCode(int userId, String ssid, String pwd, OnXmListener<String> listener);

    boolean getDeviceDetail(String uuid, String userId, OnXmDetailListener<XmDevice, String> listener);

    boolean getUuidByKey(String key, String value, OnXmListener<String> listener);

    boolean getUuidBySsid(String ssid, OnXmListener<String> listener);

    /**
     * BaseStationWork passes the station type as the second argument.
     */
    boolean getUuidByBaseStation(String baseStation, int gateWayId, OnXmListener<String> onXmListener);

    boolean getUuidByBroadcast(String clientId, XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String> onXmListener);

    /**
     * The work steps that register a callback act only on status 1 and use its mac as the
     * identifier.
     */
    boolean addIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback xmIPCStatusCallback);
}
