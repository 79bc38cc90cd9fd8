/*
 * Routes integer-keyed events to listeners registered for each key. Each register method files its
 * listener in mStrongRecievers under one id, or under two for the online-state pairs. postEvent
 * and postDebugEvent pass an EventInfo to onEventRecieve, which matches the id to a branch;
 * dispatch copies that id's receivers under the instance lock and then calls each one without it.
 * Each branch casts the receiver to its listener type and eventData to the type it expects. Invite
 * events are also cached per device id, replayed to each newly registered invite listener, and
 * cleared on logout.
 */
package com.nordaren.core.event;

import android.util.SparseArray;

import app.netconfig.NetConfigManager;
import app.util.AppTypeUtil;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFFmegErrCb;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmInviteUpgradeAck;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmVideoDateLegth;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.utils.ShellUtils;

import listener.AccountRegisteredListener;
import listener.AlarmDownListener;
import listener.AlarmListener;
import listener.DebugListener;
import listener.DevAddListener;
import listener.DevDeleteListener;
import listener.DevOnlineStateListener;
import listener.DevRenameListener;
import listener.FFmpegDecodeErrListener;
import listener.FourGMgrDisconnectListener;
import listener.FrameDateLengthListener;
import listener.InitedListener;
import listener.InviteListener;
import listener.InviteUpAckListener;
import listener.IotOnlineStateListener;
import listener.LoginedListener;
import listener.LogoutedListener;
import listener.MgrConnectTimeoutListener;
import listener.MgrDisconnectListener;
import listener.NativeCrashListener;
import listener.NetTfIndexFileInfoListener;
import listener.PlayDisconnectListener;
import listener.PlaybackCompleteListener;
import listener.PswModifyListener;
import listener.RealPlayWanToLanListener;

import config.SdkLogger;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers are held by strong references until removed, so a listener that is never unregistered
 * stays reachable from this object for as long as the distributor lives.
 */
public class XmSysEventDistributor implements IXmSysEventDistributor {

    /**
     * Public, like ID_NativeCrashEvent, ID_LoginEvent and ID_LogoutEvent; postDebugEvent fills in
     * this id itself, while every other id reaches onEventRecieve only through an EventInfo built
     * by the caller of postEvent.
     */
    public static final int ID_DebugEvent = 1000;
    public static final int ID_NativeCrashEvent = 999;

    private static final int ID_MgrDisconnectEvent = 1001;
    /**
     * The 4G disconnect has its own id and listener type, so MgrDisconnectListener receivers are
     * not told of it and must register separately for it.
     */
    private static final int ID_4GMgrDisconnectEvent = 20021;

    private static final int ID_CameraOnlineEvent = 1002;
    private static final int ID_CameraOfflineEvent = 1003;
    private static final int ID_IotOnlineEvent = 1020;
    private static final int ID_IotOfflineEvent = 1021;
    private static final int ID_CameraAlarmEvent = 1004;

    private static final int ID_CameraAlarmDownPosEvent = 1005;
    private static final int ID_CameraAlarmDownSucEvent = 1006;
    private static final int ID_CameraAlarmDownFaiEvent = 1007;
    private static final int ID_CameraInviteEvent = 1008;
    private static final int ID_CameraInviteingAckEvent = 1009;

    private static final int ID_VedioRealPlayDisconnectEvent = 1010;
    private static final int ID_VedioPlaybackCompleteEvent = 1011;
    private static final int ID_VedioRealLanSwitchEvent = 1012;

    /**
     * These three ids, like ID_IotMgrDisconnectEvent further down, are tested by no branch of
     * onEventRecieve, so an EventInfo posted with any of them reaches no listener.
     */
    private static final int ID_PTZUnionNoNextPoint = 1013;
    private static final int ID_PTZUnionPicInputOver = 1014;
    private static final int ID_PTZUnionFinished = 1015;

    private static final int ID_FFmpegBufferOverflow = 1016;//ffmpeg缓冲区溢出

    private static final int ID_TF_Index_ACK = 1017;//tf卡时间
    private static final int ID_Frame_date_length_ACK = 1018;//帧时间

    private static final int ID_IotMgrDisconnectEvent = 1019;

    private static final int ID_MgrConnectTimeoutEvent = 1022;//管理服务器连接超时

    /**
     * Ids in the 20000 range share one SparseArray with the 1000 range; each value is both a
     * registration key and a branch test, so two equal ids would share one receiver list and one
     * branch.
     */
    private static final int ID_CameraDeleteEvent = 20014;
    private static final int ID_CameraAddEvent = 20015;
    private static final int ID_CameraRenameEvent = 20013;
    private static final int ID_InitedEvent = 20016;
    public static final int ID_LoginEvent = 20017;
    public static final int ID_LogoutEvent = 20018;
    private static final int ID_ModifyedPsWEvent = 20019;
    private static final int ID_AccountRegisteredEvent = 20020;

    /**
     * Newest invite per device id, keyed by getmDeviceId; filled by each invite event, read by
     * registerOnInviteListener to replay, and emptied by a logout event.
     */
    private SparseArray<XmInvite> mCacheInviteArr = new SparseArray<>();

    /**
     * Static, so each constructor call replaces it and the static log helpers see the logger of
     * the most recently built instance.
     */
    private static SdkLogger mLogger;
    public XmSysEventDistributor(SdkLogger logger)
    {
        // The constructor only stores the logger; the receiver lists and the invite cache start
        // empty.
        mLogger = logger;
    }
    /**
     * Adapter that dispatch applies to every receiver of one id; each branch of onEventRecieve
     * supplies one that casts the receiver and calls the matching listener method.
     */
    public interface EventCallback
    {
        void invoke(Object recieverObject);
    }


    /**
     * Event handed in from outside; eventId selects the branch, and eventData must have the type
     * that branch casts to, such as Integer for online, offline and delete events or String for
     * login and logout.
     */
    public static class EventInfo
    {
        public int eventId;
        public Object eventData = null;
    }

    /**
     * One list per event id, created on the first add and never taken out of the map, so an id
     * whose receivers were all removed keeps an empty list and dispatch then calls nothing.
     */
    private SparseArray<List<Object>> mStrongRecievers = new SparseArray<>();

    /**
     * Returns false only for a null receiver. Receivers are compared by identity, so adding the
     * same object twice under one id is a no-op that still returns true, while two equal but
     * distinct objects are both kept. Order of addition is the order in which dispatch calls them.
     */
    public final synchronized boolean addReceiver(int eventID, Object recieverObject)
    {
        if (null == recieverObject)
        {
            return false;
        }

        List<Object> recievers = mStrongRecievers.get(eventID);
        if (null == recievers)
        {
            recievers = new ArrayList<>();
            recievers.add(recieverObject);
            mStrongRecievers.put(eventID, recievers);
        }
        else
        {
            int nCount = recievers.size();
            for (int i = 0; i < nCount; i++)
            {
                if (recievers.get(i) == recieverObject)
                {
                    return true;
                }
            }

            recievers.add(recieverObject);
        }

        return true;
    }

    /**
     * Removes every entry identical to recieverObject under eventID, not just the first, and
     * returns true whether or not anything was found; only a null receiver yields false.
     */
    public final synchronized boolean removeReceiver(int eventID, Object recieverObject)
    {
        if (null == recieverObject)
        {
            return false;
        }

        List<Object> recievers = mStrongRecievers.get(eventID);
        if (null == recievers)
        {
            // An id that never had receivers counts as success, so unregistering twice or before
            // ever registering returns true without effect.
            return true;
        }

        int nCount = recievers.size();
        for (int i = 0; i < nCount; i++)
        {
            if (recievers.get(i) == recieverObject)
            {
                // After removing index i the next element has shifted into i, so i and nCount both
                // step back. Example with [A, B, A] removing A: i=0 removes, list [B, A], i=-1
                // then 0 sees B, i=1 removes A, nCount becomes 1 and the loop ends with [B].
                recievers.remove(i);
                i--;
                nCount--;
            }
        }

        return true;
    }

    /**
     * Calls eventCallback once per receiver registered under eventID, on the calling thread and in
     * registration order; returns at once if the id never had a receiver.
     */
    public final void dispatch(int eventID, Class classObject, EventCallback eventCallback)
    {
        List<Object> snapshotList = null;
        // Uses the same monitor as the synchronized add and remove methods, so the copy never sees
        // a list midway through a change.
        synchronized(this)
        {
            List<Object> recievers = mStrongRecievers.get(eventID);
            if (null == recievers)
            {
                return;
            }

            // Copying under the lock lets callbacks run without holding it and lets a listener add
            // or remove receivers during its own callback without disturbing this loop; such
            // changes take effect from the next dispatch.
            snapshotList = new ArrayList<>(recievers);
        }

        int nCount = snapshotList.size();
        for(int i = 0; i < nCount; i++)
        {
            // Each call is isolated: an exception, including a ClassCastException from a receiver
            // or eventData of the wrong type, is printed and the remaining receivers are still
            // called.
            try
            {
                eventCallback.invoke(snapshotList.get(i));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the message and id in an XmSysDebugEventInfo and delivers it synchronously to
     * DebugListener receivers through the same branch a posted debug event would take.
     */
    public void postDebugEvent(String debugStr, int debugId) {
        EventInfo event = new EventInfo();
        event.eventId = ID_DebugEvent;
        XmSysEvent.XmSysDebugEventInfo video = new XmSysEvent.XmSysDebugEventInfo();
        video.debugId = debugId;
        video.msg = debugStr;
        event.eventData = video;

        onEventRecieve(event);
    }

    /**
     * A null event is ignored and an id with no branch in onEventRecieve is dropped silently; all
     * matching listeners have run before this returns.
     */
    public void postEvent(EventInfo eventInfo)
    {
        if(null == eventInfo)
        {
            return;
        }
        onEventRecieve(eventInfo);
    }

    /**
     * Selects the branch for eventId and builds its callback; eventInfo is captured by each
     * anonymous callback, so every receiver of one event sees the same eventData object.
     */
    private void onEventRecieve(EventInfo eventInfo) {
        if (eventInfo.eventId == ID_NativeCrashEvent) {
            // eventData is ignored here; logcat is read inside the callback, so it is read again
            // for each registered crash listener.
            dispatch(ID_NativeCrashEvent, NativeCrashListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    NativeCrashListener listener = (NativeCrashListener) recieverObject;
                    listener.onNativeCrash(ShellUtils.readLogcat());
                }
            });
        } else if (eventInfo.eventId == ID_DebugEvent) {
            dispatch(ID_DebugEvent, DebugListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    DebugListener listener = (DebugListener) recieverObject;
                    listener.onDebug((XmSysEvent.XmSysDebugEventInfo) eventInfo.eventData);
                }
            });
        } else if (eventInfo.eventId == ID_MgrDisconnectEvent) {
            // The log line is written once per event, before dispatch, even when no listener is
            // registered.
            Logger2.log("ID_MgrDisconnectEvent","ID_MgrDisconnectEvent=====================");
            dispatch(ID_MgrDisconnectEvent, MgrDisconnectListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    MgrDisconnectListener listener = (MgrDisconnectListener) recieverObject;
                    listener.onMgrDisconnect();
                }
            });
        }
        else if (eventInfo.eventId == ID_4GMgrDisconnectEvent) {
            dispatch(ID_4GMgrDisconnectEvent, FourGMgrDisconnectListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    FourGMgrDisconnectListener listener = (FourGMgrDisconnectListener) recieverObject;
                    listener.on4GMgrDisconnect();
                }
            });
        }else if (eventInfo.eventId == ID_MgrConnectTimeoutEvent) {
            Logger2.log("ID_MgrConnectTimeoutEvent","ID_MgrConnectTimeoutEvent==============");
            dispatch(ID_MgrConnectTimeoutEvent, MgrConnectTimeoutListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    MgrConnectTimeoutListener listener = (MgrConnectTimeoutListener) recieverObject;
                    listener.onMgrConnectTimeout();
                }
            });
        } else if (eventInfo.eventId == ID_CameraOnlineEvent) {
            // eventData must be an Integer; the online and offline branches differ only in the
            // boolean passed, and one listener hears both because registerOnDevOnlineStateListener
            // adds it under both ids.
            dispatch(ID_CameraOnlineEvent, DevOnlineStateListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    DevOnlineStateListener listener = (DevOnlineStateListener) recieverObject;
                    listener.onDevOnlineStateChanged((Integer) eventInfo.eventData, true);
                }
            });
        } else if (eventInfo.eventId == ID_CameraOfflineEvent) {
            dispatch(ID_CameraOfflineEvent, DevOnlineStateListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    DevOnlineStateListener listener = (DevOnlineStateListener) recieverObject;
                    listener.onDevOnlineStateChanged((Integer) eventInfo.eventData, false);
                }
            });
        } else if (eventInfo.eventId == ID_IotOnlineEvent) {
            // Same pairing as the camera online state, for IotOnlineStateListener receivers that
            // registerOnIotOnlineStateListener files under both ids.
            dispatch(ID_IotOnlineEvent, IotOnlineStateListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    IotOnlineStateListener listener = (IotOnlineStateListener) recieverObject;
                    listener.onIotOnlineStateChanged((Integer) eventInfo.eventData, true);
                }
            });
        } else if (eventInfo.eventId == ID_IotOfflineEvent) {
            dispatch(ID_IotOfflineEvent, IotOnlineStateListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    IotOnlineStateListener listener = (IotOnlineStateListener) recieverObject;
                    listener.onIotOnlineStateChanged((Integer) eventInfo.eventData, false);
                }
            });
        } else if (eventInfo.eventId == ID_CameraAlarmEvent) {
            dispatch(ID_CameraAlarmEvent, AlarmListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    // eventData is cast inside the callback, so a wrong type fails once per
                    // receiver and each failure is printed by dispatch.
                    XmAlarm alarmInfo = (XmAlarm) eventInfo.eventData;
                    AlarmListener listener = (AlarmListener) recieverObject;
                    listener.onAlarm(alarmInfo);
                }
            });
        } else if (eventInfo.eventId == ID_CameraAlarmDownPosEvent) {
            dispatch(ID_CameraAlarmDownPosEvent, AlarmDownListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    AlarmDownListener listener = (AlarmDownListener) recieverObject;
                    listener.onDownPos((Integer) eventInfo.eventData);
                }
            });
        } else if (eventInfo.eventId == ID_CameraAlarmDownSucEvent) {
            // Dispatched to the ID_CameraAlarmDownPosEvent list rather than its own id;
            // registerOnAlarmDownListener files listeners only there, so success reaches the same
            // AlarmDownListener that receives positions.
            dispatch(ID_CameraAlarmDownPosEvent, AlarmDownListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    AlarmDownListener listener = (AlarmDownListener) recieverObject;
                    listener.onSuc();
                }
            });
        } else if (eventInfo.eventId == ID_CameraAlarmDownFaiEvent) {
            // Same routing as the success case, ending in onFail.
            dispatch(ID_CameraAlarmDownPosEvent, AlarmDownListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    AlarmDownListener listener = (AlarmDownListener) recieverObject;
                    listener.onFail();
                }
            });
        } else if (eventInfo.eventId == ID_CameraInviteEvent) {
            // The invite is cached before dispatch, keyed by device id, so a later
            // registerOnInviteListener replays it; append with a key already present replaces the
            // earlier invite, so only the newest per device is kept.
            XmInvite xmInvite = (XmInvite) eventInfo.eventData;
            Logger2.debug("EventDistri","---info.eventId == ID_CameraInviteEvent-- " + xmInvite.getmDeviceId() + " version:" + xmInvite.getmSoftwareVersion());
            mCacheInviteArr.append(xmInvite.getmDeviceId(), xmInvite);
            dispatch(ID_CameraInviteEvent, InviteListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    XmInvite xmInvite = (XmInvite) eventInfo.eventData;
                    Logger2.debug("EventDistri","=ID_CameraInviteEvent==onCall " + xmInvite.getmDeviceId());
                    InviteListener listener = (InviteListener) recieverObject;
                    listener.onInvite(xmInvite);
                }
            });
        } else if (eventInfo.eventId == ID_CameraInviteingAckEvent) {
            XmInviteUpgradeAck xmInviteUpgradeAck = (XmInviteUpgradeAck) eventInfo.eventData;
            dispatch(ID_CameraInviteingAckEvent, InviteUpAckListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    XmInviteUpgradeAck xmInviteUpgradeAck = (XmInviteUpgradeAck) eventInfo.eventData;
                    InviteUpAckListener listener = (InviteUpAckListener) recieverObject;
                    // getmCmd chooses the listener method: 1000 reports progress with getmDownpos,
                    // 1001 failure with getmErrcode, 1002 completion; any other value calls no
                    // listener method.
                    if (xmInviteUpgradeAck.getmCmd() == 1000) {
                        listener.onUpgradeProgress(xmInviteUpgradeAck.getmCameraId(), xmInviteUpgradeAck.getmDownpos());
                    } else if (xmInviteUpgradeAck.getmCmd() == 1001) {
                        listener.onUpgradeFail(xmInviteUpgradeAck.getmCameraId(), xmInviteUpgradeAck.getmErrcode());
                    } else if (xmInviteUpgradeAck.getmCmd() == 1002) {
                        listener.onUpgradeFinished(xmInviteUpgradeAck.getmCameraId());
                    }
                }
            });
        } else if (eventInfo.eventId == ID_VedioRealPlayDisconnectEvent) {
            dispatch(ID_VedioRealPlayDisconnectEvent, PlayDisconnectListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    PlayDisconnectListener listener = (PlayDisconnectListener) recieverObject;
                    listener.onPlayDisconnect();
                }
            });
        } else if (eventInfo.eventId == ID_VedioPlaybackCompleteEvent) {
            dispatch(ID_VedioPlaybackCompleteEvent, PlaybackCompleteListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    XmRemotePlayOver remotePlayOver = (XmRemotePlayOver) eventInfo.eventData;
                    PlaybackCompleteListener listener = (PlaybackCompleteListener) recieverObject;
                    listener.onPlaybackComplete(remotePlayOver);
                }
            });
        } else if (eventInfo.eventId == ID_VedioRealLanSwitchEvent) {
            dispatch(ID_VedioRealLanSwitchEvent, RealPlayWanToLanListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    RealPlayWanToLanListener listener = (RealPlayWanToLanListener) recieverObject;
                    listener.onChange();
                }
            });
        } else if (eventInfo.eventId == ID_CameraAddEvent) {
            dispatch(ID_CameraAddEvent, DevAddListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    // The device type is recomputed inside the callback, so with several
                    // DevAddListener receivers the model list is loaded and the same XmDevice is
                    // updated once per receiver, each time before its onDevAdd call.
                    XmDevice device = (XmDevice) eventInfo.eventData;
                    device.setmDevType(NetConfigManager.getDevTypeId(NetConfigManager.getInstance().loadDeviceModels(),device.getmDevPara()));

                    DevAddListener listener = (DevAddListener) recieverObject;
                    listener.onDevAdd(device);
                }
            });
        } else if (eventInfo.eventId == ID_CameraRenameEvent) {
            dispatch(ID_CameraRenameEvent, DevRenameListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    XmRenameDev renameInfo = (XmRenameDev) eventInfo.eventData;

                    DevRenameListener listener = (DevRenameListener) recieverObject;
                    listener.onDevRename(renameInfo);
                }
            });
        } else if (eventInfo.eventId == ID_CameraDeleteEvent) {
            dispatch(ID_CameraDeleteEvent, DevDeleteListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    DevDeleteListener listener = (DevDeleteListener) recieverObject;
                    // eventData must be an Integer and is passed straight to onDevDelete.
                    listener.onDevDelete((Integer) eventInfo.eventData);
                }
            });
        } else if (eventInfo.eventId == ID_InitedEvent) {
            dispatch(ID_InitedEvent, InitedListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    InitedListener listener = (InitedListener) recieverObject;
                    listener.onInited();
                }
            });
        } else if (eventInfo.eventId == ID_LoginEvent) {
            dispatch(ID_LoginEvent, LoginedListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    LoginedListener listener = (LoginedListener) recieverObject;
                    // Each listener gets the account string twice: first with
                    // AppTypeUtil.removeAccountPrefix applied, then unchanged.
                    listener.onLogined(AppTypeUtil.removeAccountPrefix((String) eventInfo.eventData),  (String) eventInfo.eventData);
                }
            });
        } else if (eventInfo.eventId == ID_LogoutEvent) {
            // Clearing before dispatch means invite listeners registered during or after a logout
            // callback receive no invites from the session that ended.
            mCacheInviteArr.clear();
            dispatch(ID_LogoutEvent, LogoutedListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    LogoutedListener listener = (LogoutedListener) recieverObject;
                    // Logout listeners receive the stripped and the raw account in the same order
                    // as login listeners.
                    listener.onLogouted(AppTypeUtil.removeAccountPrefix((String) eventInfo.eventData),  (String) eventInfo.eventData);
                }
            });
        } else if (eventInfo.eventId == ID_ModifyedPsWEvent) {
            dispatch(ID_ModifyedPsWEvent, PswModifyListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    PswModifyListener listener = (PswModifyListener) recieverObject;
                    // Only the prefix-stripped account reaches onPswModify; account registration
                    // below passes on the stripped form alone as well.
                    listener.onPswModify(AppTypeUtil.removeAccountPrefix((String) eventInfo.eventData) );
                }
            });
        } else if (eventInfo.eventId == ID_AccountRegisteredEvent) {
            dispatch(ID_AccountRegisteredEvent, AccountRegisteredListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    AccountRegisteredListener listener = (AccountRegisteredListener) recieverObject;
                    listener.onAccountRegistered(AppTypeUtil.removeAccountPrefix((String) eventInfo.eventData) );
                }
            });
        } else if (eventInfo.eventId == ID_FFmpegBufferOverflow) {
            dispatch(ID_FFmpegBufferOverflow, FFmpegDecodeErrListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    XmFFmegErrCb errInfo = (XmFFmegErrCb) eventInfo.eventData;
                    FFmpegDecodeErrListener listener = (FFmpegDecodeErrListener) recieverObject;
                    // Only the frame width and height from XmFFmegErrCb reach the listener.
                    listener.onDecodeErr(errInfo.getWidth(),errInfo.getHeight());
                }
            });
        } else if (eventInfo.eventId == ID_TF_Index_ACK) {
            dispatch(ID_TF_Index_ACK, NetTfIndexFileInfoListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    // The XmNetTfIndexFileInfo object itself is passed on, so every receiver
                    // shares one instance.
                    XmNetTfIndexFileInfo netTfIndexFileInfo = (XmNetTfIndexFileInfo) eventInfo.eventData;
                    NetTfIndexFileInfoListener listener = (NetTfIndexFileInfoListener) recieverObject;
                    listener.onNetTfIndexFileInfo(netTfIndexFileInfo);
                }
            });
        } else if (eventInfo.eventId == ID_Frame_date_length_ACK) {
            dispatch(ID_Frame_date_length_ACK, FrameDateLengthListener.class, new EventCallback() {
                @Override
                public void invoke(Object recieverObject) {
                    XmVideoDateLegth xmVideoDateLegth = (XmVideoDateLegth) eventInfo.eventData;
                    FrameDateLengthListener listener = (FrameDateLengthListener) recieverObject;
                    // The listener gets the value of getDateLegth rather than the XmVideoDateLegth
                    // object.
                    listener.onFrameDateLength(xmVideoDateLegth.getDateLegth());
                }
            });
        }
    }

    /**
     * Logs a fixed marker only when a logger has been given to a constructor; it runs apart from
     * the ID_NativeCrashEvent dispatch path.
     */
    private static void onNativeCrash()
    {
        if(mLogger != null)
        {
            mLogger.log("------onNativeCrash-------");
        }
    }

    /**
     * The mLogger check gates the write, but the text itself goes to Logger2 under the NativeDebug
     * tag.
     */
    private static void onNativeDebugMsg(final String msg) {
        if(mLogger != null)
        {
            Logger2.log("NativeDebug",msg);
        }
    }

    /**
     * Each register and unregister method below maps one listener type to its event id through
     * addReceiver or removeReceiver and returns their result.
     */
    @Override
    public boolean registerOnMgrDisconnectListener(MgrDisconnectListener listener) {
        return addReceiver(ID_MgrDisconnectEvent, listener);
    }

    @Override
    public boolean registerOn4GMgrDisconnectListener(FourGMgrDisconnectListener listener) {
        return addReceiver(ID_4GMgrDisconnectEvent, listener);
    }

    @Override
    public boolean unregisterOnMgrDisconnectListener(MgrDisconnectListener listener) {
        return removeReceiver(ID_MgrDisconnectEvent, listener);
    }

    @Override
    public boolean unregisterOn4GMgrDisconnectListener(FourGMgrDisconnectListener listener) {
        return removeReceiver(ID_4GMgrDisconnectEvent, listener);
    }

    @Override
    public boolean registerOnMgrConnectTimeoutListener(MgrConnectTimeoutListener listener)
    {
        // Timeout listeners are separate from disconnect listeners; an object implementing both
        // must register through each method to hear both events.
        return addReceiver(ID_MgrConnectTimeoutEvent, listener);
    }

    @Override
    public boolean unregisterOnMgrConnectTimeoutListener(MgrConnectTimeoutListener listener)
    {
        return removeReceiver(ID_MgrConnectTimeoutEvent, listener);
    }

    @Override
    public boolean registerOnInitedListener(InitedListener listener) {
        return addReceiver(ID_InitedEvent, listener);
    }

    @Override
    public boolean unregisterOnInitedListener(InitedListener listener) {
        return removeReceiver(ID_InitedEvent, listener);
    }

    @Override
    public boolean registerOnLogoutedListener(LogoutedListener listener) {
        return addReceiver(ID_LogoutEvent, listener);
    }

    @Override
    public boolean unregisterOnLogoutedListener(LogoutedListener listener) {
        return removeReceiver(ID_LogoutEvent, listener);
    }

    @Override
    public boolean registerOnLoginedListener(LoginedListener listener) {
        return addReceiver(ID_LoginEvent, listener);
    }

    @Override
    public boolean unregisterOnLoginedListener(LoginedListener listener) {
        return removeReceiver(ID_LoginEvent, listener);
    }


    @Override
    public boolean registerOnAccountRegisteredListener(AccountRegisteredListener listener) {
        return addReceiver(ID_AccountRegisteredEvent, listener);
    }

    @Override
    public boolean unregisteOnNativeCrashListener(NativeCrashListener listener) {
        return removeReceiver(ID_NativeCrashEvent, listener);
    }

    @Override
    public boolean registerOnNativeCrashListener(NativeCrashListener listener) {
        return addReceiver(ID_NativeCrashEvent, listener);
    }

    @Override
    public boolean unregisterOnAccountRegisteredListener(AccountRegisteredListener listener) {
        return removeReceiver(ID_AccountRegisteredEvent, listener);
    }

    @Override
    public boolean registerOnPswModifyListener(PswModifyListener listener) {
        return addReceiver(ID_ModifyedPsWEvent, listener);
    }

    @Override
    public boolean unregisterOnPswModifyListener(PswModifyListener listener) {
        return removeReceiver(ID_ModifyedPsWEvent, listener);
    }

    @Override
    public boolean registerOnDevAddListener(DevAddListener listener) {
        return addReceiver(ID_CameraAddEvent, listener);
    }

    @Override
    public boolean unregisterOnDevAddListener(DevAddListener listener) {
        return removeReceiver(ID_CameraAddEvent, listener);
    }

    @Override
    public boolean registerOnDevDeleteListener(DevDeleteListener listener) {
        return addReceiver(ID_CameraDeleteEvent, listener);
    }

    @Override
    public boolean unregisterOnDevDeleteListener(DevDeleteListener listener) {
        return removeReceiver(ID_CameraDeleteEvent, listener);
    }

    @Override
    public boolean registerOnDevRenameListener(DevRenameListener listener) {
        return addReceiver(ID_CameraRenameEvent, listener);
    }

    @Override
    public boolean unregisterOnDevRenameListener(DevRenameListener listener) {
        return removeReceiver(ID_CameraRenameEvent, listener);
    }

    /**
     * Registers under both the online and offline ids so one listener hears both transitions; the
     * && skips the offline add when the first returns false, which happens only for a null
     * listener.
     */
    @Override
    public boolean registerOnDevOnlineStateListener(DevOnlineStateListener listener) {
        boolean bSuc = addReceiver(ID_CameraOnlineEvent, listener);
        bSuc = bSuc && addReceiver(ID_CameraOfflineEvent, listener);
        return bSuc;
    }

    /**
     * Mirrors registration: for a non-null listener both ids are cleared and true is returned even
     * if the listener was never present.
     */
    @Override
    public boolean unregisterOnDevOnlineStateListener(DevOnlineStateListener listener) {
        boolean bSuc = removeReceiver(ID_CameraOnlineEvent, listener);
        bSuc = bSuc && removeReceiver(ID_CameraOfflineEvent, listener);
        return bSuc;
    }

    @Override
    public boolean registerOnIotOnlineStateListener(IotOnlineStateListener listener) {
        boolean bSuc = addReceiver(ID_IotOnlineEvent, listener);
        bSuc = bSuc && addReceiver(ID_IotOfflineEvent, listener);
        return bSuc;
    }

    @Override
    public boolean unregisterOnIotOnlineStateListener(IotOnlineStateListener listener) {
        boolean bSuc = removeReceiver(ID_IotOnlineEvent, listener);
        bSuc = bSuc && removeReceiver(ID_IotOfflineEvent, listener);
        return bSuc;
    }

    /**
     * Play-disconnect listeners take no event data; their branch ignores eventData entirely.
     */
    @Override
    public boolean registerOnPlayDisconnectListener(PlayDisconnectListener listener) {
        return addReceiver(ID_VedioRealPlayDisconnectEvent, listener);
    }

    @Override
    public boolean unregisterOnPlayDisconnectListener(PlayDisconnectListener listener) {
        return removeReceiver(ID_VedioRealPlayDisconnectEvent, listener);
    }

    @Override
    public boolean registerOnRealPlayWanToLanListener(RealPlayWanToLanListener listener) {
        return addReceiver(ID_VedioRealLanSwitchEvent, listener);
    }

    @Override
    public boolean unregisterRealPlayWanToLanListener(RealPlayWanToLanListener listener) {
        return removeReceiver(ID_VedioRealLanSwitchEvent, listener);
    }

    @Override
    public boolean registerOnAlarmListener(AlarmListener listener) {
        return addReceiver(ID_CameraAlarmEvent, listener);
    }

    @Override
    public boolean unregisterOnAlarmListener(AlarmListener listener) {
        return removeReceiver(ID_CameraAlarmEvent, listener);
    }

    /**
     * Unlike the other register methods this ignores the addReceiver result and always returns
     * true.
     */
    @Override
    public boolean registerOnInviteListener(InviteListener listener) {
        addReceiver(ID_CameraInviteEvent, listener);
        // Replay the cached invites to the new listener
        for (int i = 0; i < mCacheInviteArr.size(); i++) {
            // Replay runs on the calling thread after the listener is already in the receiver
            // list, in ascending device-id order since SparseArray keeps keys sorted. Example:
            // invites cached for devices 7 and 3 reach the listener as 3 then 7.
            listener.onInvite(mCacheInviteArr.valueAt(i));
        }
        return true;
    }

    @Override
    public boolean unregisterOnInviteListener(InviteListener listener) {
        return removeReceiver(ID_CameraInviteEvent, listener);
    }

    /**
     * Upgrade-ack listeners receive progress, failure and completion through this one id, split by
     * command value in the dispatch branch.
     */
    @Override
    public boolean registerOnInviteUpAckListener(InviteUpAckListener listener) {
        return addReceiver(ID_CameraInviteingAckEvent, listener);
    }

    @Override
    public boolean unregisterOnInviteUpAckListener(InviteUpAckListener listener) {
        return removeReceiver(ID_CameraInviteingAckEvent, listener);
    }

    /**
     * This single registration covers the download position, success and failure events, which all
     * dispatch to ID_CameraAlarmDownPosEvent.
     */
    @Override
    public boolean registerOnAlarmDownListener(AlarmDownListener listener) {
        return addReceiver(ID_CameraAlarmDownPosEvent, listener);
    }

    @Override
    public boolean unregisterOnAlarmDownListener(AlarmDownListener listener) {
        return removeReceiver(ID_CameraAlarmDownPosEvent, listener);
    }

    @Override
    public boolean registerOnDebugListener(DebugListener listener) {
        return addReceiver(ID_DebugEvent, listener);
    }

    @Override
    public boolean unregisterOnDebugListener(DebugListener listener) {
        return removeReceiver(ID_DebugEvent, listener);
    }

    @Override
    public boolean registerOnPlaybackCompleteListener(PlaybackCompleteListener listener) {
        return addReceiver(ID_VedioPlaybackCompleteEvent, listener);
    }

    @Override
    public boolean unregisterOnPlaybackCompleteListener(PlaybackCompleteListener listener) {
        return removeReceiver(ID_VedioPlaybackCompleteEvent, listener);
    }

    @Override
    public boolean registerOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener listener) {
        return addReceiver(ID_FFmpegBufferOverflow, listener);
    }

    @Override
    public boolean unregisterOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener listener) {
        return removeReceiver(ID_FFmpegBufferOverflow, listener);
    }

    /**
     * The TF index listener is keyed by ID_TF_Index_ACK and receives the XmNetTfIndexFileInfo
     * object unchanged.
     */
    @Override
    public boolean registerOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener listener) {
        return addReceiver(ID_TF_Index_ACK, listener);
    }

    @Override
    public boolean unregisterOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener listener) {
        return removeReceiver(ID_TF_Index_ACK, listener);
    }

    /**
     * Registered under ID_Frame_date_length_ACK, whose branch hands the listener only the length
     * value.
     */
    @Override
    public boolean registerOnFrameDateLengthListener(FrameDateLengthListener listener) {
        return addReceiver(ID_Frame_date_length_ACK, listener);
    }

    @Override
    public boolean unregisterOnFrameDateLengthListener(FrameDateLengthListener listener) {
        return removeReceiver(ID_Frame_date_length_ACK, listener);
    }
}
