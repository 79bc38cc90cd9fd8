/*
 * Declares the single facade through which callers reach the SDK: setup and login, device lists,
 * connections to the management servers, cloud and TF index files, pairing and IoT device control.
 * Feature groups such as account, binding, live and cloud playback, file playback, PTZ, talk, info
 * queries and event distribution come from accessor methods; the talk and info accessors take an
 * int play handle, and the others take no argument. Devices are addressed by an int play handle,
 * an int deviceId or a String uuid, depending on the method. Many operations return a boolean and
 * also take an OnXmListener or OnXmSimpleListener. The login methods declare NotInitException and
 * InInitTimeException, and the interface exposes isInited and xmInitWithCountryCode next to them.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;

import java.util.Date;
import java.util.List;
import java.util.Map;

import logging.LoggerConfig;

/**
 * Callers keep their device key consistent with each method's parameter, since xmPlayHandle,
 * deviceId and uuid are not interchangeable in these signatures.
 */
public interface IXmSystem {

    void updateMonitorDevParentId(XmDevice device);

    void globalInitDynamoDBClient(String serviceURL);

    /**
     * Reads the ONVIF RTSP setting for a play handle as an XmRtspSetting, the same type that
     * XmSetDeviceOnvifState below takes, so a read value can be edited and written back.
     */
    XmRtspSetting XmGetDeviceOnvifState(int xmPlayHandle);

    boolean XmSetDeviceOnvifState(int xmPlayHandle, XmRtspSetting setting);

    /**
     * Stores the flag that isNeedPlayBySanWangTong reads back; the parameter name differs from the
     * method name but carries the same boolean.
     */
    void setIsNeedPlayBySanWangTong(boolean isNeedPlayByThirdStandard);

    boolean isNeedPlayBySanWangTong();

    int getNetTypeByIp(String ipStr);

    String XmAnalysis4GUuid(String ipAddress);

    String XmGet4gCameraScretKey(String uuid);

    int XmGeTSanWangTongServerIp(int xmPlayHandle);

    //==========================Amazon New Api ===========

    boolean xmAmazonLogin(String userRegionCode, String userID,
                          String token, int loginPlatform,
                          @NonNull OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    //======================================================


    boolean xmGetLocalNetType(@NonNull OnXmListener<XmNetTypeInfo> listener);

    boolean xmMgrSigninOld(OnXmSimpleListener listener);

    @Deprecated
    boolean xmMgrSignin(OnXmSimpleListener listener);

    @Deprecated
    boolean xmMgrDisconnect();

    /**
     * Tests a content string, while xmSetIsFullDayIndex below takes an index file string and
     * reports its outcome as an int rather than a boolean.
     */
    boolean xmIsFullDayIndex(String content);
    int xmSetIsFullDayIndex(String indexFile);


    /**
     * 获取当前连接云的地址。
     */
    String xmGetMgrIp();

    /**
     * 云服务是否已连接
     */
    boolean isXmMgrConnected();

    /**
     * Counterpart of isXmMgrConnected for the IoT management connection, whose change listeners
     * are registered through registerOnIotMgrConnectChangeListener.
     */
    boolean isXmIotMgrConnected();

    /**
     * Counterpart of isXmMgrConnected for the 4G management connection set up through
     * xmSet4GMgrConnect.
     */
    boolean isXm4GMgrConnected();

    /**
     * 获取设备在线状态。
     */
    boolean xmGetOnlineState(int xmPlayHandle);

    /**
     * 获取相关账号管理功能的接口集合
     */
    IXmAccountManager xmGetAccountManager();


    /**
     * 获取设备绑定设备功能的接口集合
     */
    IXmBinderManager xmGetBinderManager();

    /**
     * 获取额外的设备绑定设备功能的接口集合
     */
    IXmExtraBinderManager xmGetExtraBinderManager();

    /**
     * 实时视频播放控制接口。
     */
    IXmRealplayCameraCtrl xmGetRealplayController();

    /**
     * 云端视频播放控制接口。
     */
    IXmPlaybackCameraCtrl xmGetPlaybackController();

    /**
     * 获取sdcard存储的录像文件的播放控制接口
     */
    IXmFilePlayCtrl xmGetFilePlayController();

    /**
     * 获取PTZ操作接口
     */
    IXmPTZPlayCtrl xmGetPTZPlayController();

    /**
     * 获取对讲相关接口
     */
    IXmTalkManager xmGetTalkManager(int xmPlayHandle);

    /**
     * 事件分发器
     */
    IXmSysEventDistributor xmGetSysEventDistributor();

    /**
     * 获取信息查询相关接口
     */
    IXmInfoManager xmGetInfoManager(int xmPlayHandle);

    /**
     * 获取当前错误信息
     */
    XmErrInfo xmGetErrInfo();

    /**
     * 获取当前SDK的版本号
     */
    String xmGetSDKVersion();

    /**
     * 获取当前SDK的版本号
     */
    int xmGetSDKVersionCode();

    String downloadCloudGuideImage(String urlimage);
    /**
     * @hide
     */
    String xmGetPlatformUIDForCurUsername();

    /**
     * 注册手机标志参数
     */
    boolean XmSetPushToken(XmParamPushToken pushTokenInfo);

    /**
     * 设置渲染图层
     */
    void setSurface(Surface surface);

    /**
     * @hide
     */
    void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener connectStateChangeListener);
    /**
     * @hide
     */
    void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener connectStateChangeListener);

    /**
     * @hide
     */
    void registerOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener connectStateChangeListener);
    /**
     * @hide
     */
    void unregisterOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener connectStateChangeListener);

    /**
     * 当前是否已经被初始化
     */
    boolean isInited();

    /**
     * 初始化方法
     */
    void xmInitWithCountryCode(Context context, OnXmSimpleListener listener);

    /**
     * 登陆方法
     */
    boolean xmLogin(final String username, final String pwd, @NonNull OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    /**
     * 使用demo登陆测试demo
     */
    boolean xmLoginDemo(@NonNull OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException;

    /**
     * 第三方登陆
     */
    boolean xmLoginThird(final int loginType, final String THLoginOpenId, final String THLoginOpenAccessToken, @NonNull OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    /**
     * 本地登陆。
     */
    boolean xmLocalLogin(final OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    /**
     * 退出账号
     */
    boolean xmLogout();

    /**
     * 获取当前登陆的账号
     */
    public XmAccount xmGetCurAccount();

    /**
     * 查找设备
     */
    XmDevice xmFindDevice(int xmPlayHandle);

    /**
     * Looks a device up by its uuid string, whereas xmFindDevice above looks one up by play
     * handle.
     */
    XmDevice findDevice(String uuid);


    /**
     * remove the info manager of a device
     */
    void reMoveInfoManager(int xmPlayHandle);

    /**
     * 获取设备连接列表
     */
    boolean xmGetDeviceList(@NonNull OnXmListener<List<XmDevice>> listener);

    /**
     * 获取设备列表
     */
    boolean xmGetDeviceListFromServer(final String userName, @NonNull OnXmListener<List<XmDevice>> listener);

    /**
     * 获取设备列表
     */
    boolean xmGetDeviceListFromCacheOrServer(final String userName, @NonNull OnXmListener<List<XmDevice>> listener);

    /**
     * 获取设备列表2
     */
    boolean xmGetDeviceListAfterLoginSucceed(final String userName, @NonNull OnXmListener<List<XmDevice>> listener);

    /**
     * 检测设备注册状态
     */
    boolean xmGetOnlineState(int xmPlayHandle, final OnXmSimpleListener listener);

    /**
     * 连接设备
     */
    boolean xmConnectToDevServer(int xmPlayHandle, final OnXmSimpleListener listener);

    /**
     * 确认当前连接的serverCode
     */
    String xmGetServerCode();

    /**
     * 获取当前连接的serverCode来源。
     */
    int xmGetServercodeConfigType();

    /**
     * 确认设备是否连接通用服务器。
     */
    boolean xmCheckDevIsCommonServer(int xmPlayHandle);

    /**
     * 获取SessionId
     */
    String XmGetSessionId();

    /**
     * 通过零时的用户连接云，拉取用户设备列表基本信息
     */
    boolean xmRefreshDeviceListBrief(String tmpUserName, @NonNull OnXmListener<List<XmDeviceBriefInfo>> listener);


    /**
     * Takes the brief-info list type that xmRefreshDeviceListBrief delivers to its listener; the
     * method returns void, so any resulting XmDevice can only reach the caller through the
     * listener.
     */
    void xmGetDeviceByTypeSynchronized(List<XmDeviceBriefInfo> briefInfos, OnXmListener<XmDevice> listener);

    /**
     * 按类型获取设备
     */
    boolean xmGetDeviceByType(int deviceType, int deviceModel, OnXmListener<XmDevice> listener);

    /**
     * 设置设备IP参数
     */
    XmIpcIpParamRT XmSetDeviceIPParam(int xmPlayHandle, XmIpcIpParamRQ xmIpcIpParamRQ);


    /**
     * Keyed by deviceId rather than play handle, and the time range uses android.text.format.Time
     * values for start and stop.
     */
    boolean xmGetRemoteDeviceListFromNet(int deviceId, Time startTimre, Time stopTime, @NonNull OnXmListener<List<XmRemoteFile>> onXmListener);
    /**
     * The permission is passed as a free-form String, and the listener is typed to Integer rather
     * than taking a simple success callback.
     */
    boolean xmShareDevice(int deviceId, String userName, String permission, @NonNull OnXmListener<Integer> listener);
    /**
     * The share to remove is named by authorizeid together with deviceId, and completion is
     * reported through the simple listener.
     */
    boolean xmDeleteShareDevice(int deviceId, int authorizeid, @NonNull OnXmSimpleListener onXmSimpleListener);
    boolean xmDeleteDevice(int deviceId, String uid, @NonNull OnXmSimpleListener onXmSimpleListener);
    /**
     * Unlike xmDeleteDevice above, this takes no listener, so its boolean return is the only
     * result the caller gets.
     */
    boolean xmDeleteBaseStationSubDevice(int deviceId, String uid);
    /**
     * 检查账号权限的方法
     */
    boolean xmCheckPermisson(XmPermissonAction xmPermissonAction, int deviceId);

    /**
     * 获取低功耗设备属性方法
     */
    XmDeviceLowPowerState XmLowPowerState(int deviceId);

    /**
     * 低功耗设备唤醒
     */
    XmDeviceLowPowerState XmLowPowerWakeUp(int deviceId);

    /**
     * 获取wifi摄像头的mac地址
     */
    XmDevParamsFromAp XmGetIpcMacAndDevType(int deviceId);
    /**
     * Shares its signature and return type with XmGetIpcMacAndDevType, so callers can switch
     * between the two without changing arguments.
     */
    XmDevParamsFromAp XmGetIpcMacAndDevTypeNew(int deviceId);

    /**
     * 获取基站属性方法
     */
    XmBaseStationLowPowerState XmGetLowpowerReadonlyState(int deviceId);

    /**
     * 设置是否是低功耗深度睡眠
     */
    boolean XmSetLowPowerDeepSleep(int deviceId,boolean isDeepSleep);

    /**
     * 切换服务器地址方法
     */
    boolean xmSet4GMgrConnect(XmMgrBaseConnect mgrServerInfo, final OnXmSimpleListener listener);

    /**
     * 断开4g输入的地址
     */
    boolean xmSet4GMgrDisConnect(final OnXmSimpleListener listener);

    /**
     * 切换服务器地址方法
     */
    boolean xmSetLanMgrConnect(XmMgrBaseConnect mgrServerInfo, final OnXmSimpleListener listener);

    /**
     * 断开服务器连接
     */
    boolean xmSetMgrDisConnect(final OnXmSimpleListener listener);

    /**
     * 4G壳地址方法
     */
    int getm4GMgrPort();

    /**
     * Returns the 4G manager address as a String, while getm4GMgrIp below returns it as an int, so
     * callers pick the form they need.
     */
    String get4GMgrIp();

    int getm4GMgrIp();

    /**
     * The device list arrives in a parameter named onXmListener despite being a List of XmDevice,
     * and the outcome is reported through simpleListener.
     */
    void login4GMgr(List<XmDevice> onXmListener, final OnXmSimpleListener simpleListener);

    void switch4GMgr(int type, final OnXmSimpleListener simpleListener);

    /*
    对外升级功能接口
     */
    boolean xmStartIOTUpgrade(XmIotUpgrade onXmListener);

    String xmGetIotUuidBykey(String uuid);


    /*
    对外PING 检测网络质量接口，
     */
    Map<String,String> XmGetPingIpList();
    /**
     * Pairs with XmGetPingIpList, which returns a String-to-String map, by exposing a Date for the
     * same ping data.
     */
    Date XmGetPingIpEndTime();

    /*
     发配网的接口
     */
    int[] xmGenAirKissData(byte[] password, byte[] utf8Bytes);

    /*
    配网接口
     */
    boolean sendApBindInfo(XmBindInfo bindInfo);

    /*
    配网IPC接口
     */

    boolean sendIpcApBindInfo(XmBindInfo bindInfo);
    /**
     * Has the same signature as sendIpcApBindInfo, taking one XmBindInfo and returning a boolean.
     */
    boolean sendIpcApBindInfoNew(XmBindInfo bindInfo);

    /**
     * Returns the received Wi-Fi search results directly as a list, with no listener.
     */
    List<XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(XmApSearchWifiReqInfo searchInfo);

    int getOSType();

    /*
    云放参数获取接口
     */
    List<XmCloudInfo> parseCloudFileByIndex(String indexPath, long start, long stop);

    /**
     * Shares its parameter list with xmSearchRemoteIndexFile below; both take a start time as
     * XmShmTime and an index path and report completion through a simple listener.
     */
    boolean xmSearchTfIndexFile(int deviceID, XmShmTime xmShmTimestart, String indexPath, OnXmSimpleListener listener);

    boolean xmSearchRemoteIndexFile(int deviceID, XmShmTime xmShmTimestart, String indexPath, OnXmSimpleListener listener);

    /**
     * The parsed result arrives as a list of XmAlarmFile through the listener, and Dev_Name is
     * passed separately from the index file object.
     */
    boolean xmParseTFIndexFile(XmAllNetTfIndexFile indexFile, String Dev_Name, OnXmListener<List<XmAlarmFile>> listener);

    boolean xmGetDeviceSharedUsers(final int deviceId, @NonNull OnXmListener<List<XmSharedUserInfo>> listener);
    /*
    modify the cloud index file
     */
    boolean xmModifyCloudIndexFile(long startTime, long endTime, String isStart, long indexFilePath);

    /**
     * Upload and the download below both take an XmCloudCredentialInfo and an sTaskID string; the
     * download adds an audio flag and a local directory for output.
     */
    boolean xmUploadCloudIndexFile(int deviceID, XmCloudCredentialInfo credentialInfo, String sTaskID ,String indexFile, String indexPath, OnXmSimpleListener listener);

    boolean xmDownloadCloudVideo(int deviceID, XmCloudCredentialInfo credentialInfo, String sTaskID, String indexFile,boolean audio, String localFileDir, OnXmSimpleListener listener);

    /**
     * Returns only a boolean, while VerifyAccount and getVerificationCode below return an xmCode
     * object.
     */
    boolean addUser(xmAddUserREQ addUserIn);

    /*
    account verification flow
     */
    xmCode VerifyAccount(xmVerifyAccountREQ addUserIn);

    xmCode getVerificationCode(xmVerifycodeREQ addUserIn);

    boolean xmDeleteAccount(xmDeleteAccount xmDeleteAccount);


    /**
     * 检测是否能连接IPC服务器
     */
    boolean XmCheckConnectIPCServer(int deviceID,int ServerType);

    /**
     * Returns the logger configuration.
     */
    LoggerConfig xmGetLoggerConfiger();

    void checkAndSignInMgrForRefreshDevice();


    /**
     * Checks a feature against a play handle, whereas xmCheckPermisson above checks an action
     * against a deviceId.
     */
    boolean xmCheckFeature(XmFeatureAction xmFeatureAction,int xmPlayHandle);


    /**
     * Getter for the flag written by setGl3Enabled below.
     */
    boolean isGl3Enabled() ;
    String getAppCommonConf(String key);
    String getPurchaseDevType(String key);
    void setGl3Enabled(boolean gl3Enabled) ;
    /**
     * Takes the XmBindInfo type also used by sendApBindInfo, here in a parameter named
     * onXmListener, and returns a String.
     */
    String XmGetQRCodeStr(XmBindInfo onXmListener);

    /**
     * Binding needs both a uuid and a productKey and returns the resulting XmIotDevice, while
     * xmDeleteIotDevice below needs only the uuid.
     */
    XmIotDevice xmBindIotDevice(String uuid, String productKey);

    boolean xmDeleteIotDevice(String uuid);

    boolean xmIotResetNetMgrIp(String ip);

    //data
    boolean xmIotSetSocketState(XmIotControlModel controlModel);

    /**
     * Like the other IoT setters here, this takes one XmIotControlModel and returns a boolean.
     */
    boolean xmIotSetOpenState(XmIotControlModel controlModel);

    boolean xmIotSetDeviceColor(XmIotControlModel controlModel);

    boolean xmIotSetColorRun(XmIotControlModel controlModel);

    boolean xmIotSetColorTemperatureInKelvin(XmIotControlModel controlModel);

    boolean xmIotSetColorTemperatureBrightness(XmIotControlModel controlModel);

    //get
    XmIotControlModel xmIotGetAllConfig(XmIotControlModel iotDevice);

    /**
     * IoT getters take an XmIotControlModel and return one, so the same model type carries both
     * the request and the reply.
     */
    XmIotControlModel xmIotGetSocketState(XmIotControlModel iotDevice);

    XmIotControlModel xmIotGetDeviceColor(XmIotControlModel iotDevice);

    XmIotControlModel xmIotGetColorRun(XmIotControlModel iotDevice);

    XmIotControlModel xmIotGetOpenState(XmIotControlModel iotDevice);

    XmIotControlModel xmIotGetColorTemperatureInKelvin(XmIotControlModel iotDevice);

    boolean xmIotIsEnable();

    XmAccount xmIotGetAccount();

    void xmIotLogout();

    /**
     * Takes a raw OnXmListener without a type argument, unlike the typed listeners on the other
     * login methods.
     */
    boolean  xmIotLogin(String username, String password, final String serverCode, int loginType, OnXmListener listener);

    void xmIotMgrSignIn(OnXmSimpleListener listener);

    boolean xmIotMgrSignOut();

    boolean xmRenameIotDevice(int xmPlayHandle,String devName);

    int xmGetIotDeviceCameraId(String UUID);

    /**
     * The port is a long here but a String in xmSendAirkissUDPMsgToIotDevice below, and both take
     * a repeat count named times.
     */
    boolean xmSendUDPMsgToIotDevice(String serverhost, long port,long times,String url);

    boolean xmSendAirkissUDPMsgToIotDevice(String serverhost, String port,long times,String url);

    /**
     * Pairs with xmIotGetWakeupSchedule below, which takes and returns the same
     * XmIotWakeupSchedule type.
     */
    boolean xmIotSetWakeupSchedule(XmIotWakeupSchedule schedule);

    XmSchedule xmSchedule(XmSchedule schedule);

    /**
     * Set, get and delete of timer schedules all take an XmIotTimerSchedule; only the get returns
     * a list type, XmIotTimerScheduleList.
     */
    boolean xmIotSetTimeSchedule(XmIotTimerSchedule schedule);

    XmIotTimerScheduleList xmIotGetTimeSchedule(XmIotTimerSchedule schedule);

    boolean xmIotDeleteTimeSchedule(XmIotTimerSchedule schedule);

    XmIotBindState xmGetIotBindState(String iotUuid);

    XmIotWakeupSchedule xmIotGetWakeupSchedule(XmIotWakeupSchedule schedule);

    boolean xmGetIotOnLineState(int xmPlayHandle);

    String XmGetSolftDecoderModels();

    /**
     * Takes the same request type as VerifyAccount but returns only a boolean.
     */
    boolean VerifyNetwork(xmVerifyAccountREQ xmVerifyAccountREQ);

    /**
     * Checks an action against the account alone, with no deviceId as in xmCheckPermisson.
     */
    boolean xmCheckAccountPermisstion(XmPermissonAction xmPermissonAction);

    XmUserRightABS XmGetUserRightABS();

    String xmGetUserLoginCountry();

    xmDeviceSocketState xmGetIOTSocketAllState(int xmPlayHandle);
    /**
     * Socket schedules here are keyed by play handle, and a single schedule is deleted by its int
     * scheduleId.
     */
    List<xmIotTimeSchedule> xmGetIOTSocketTimerSchedules(int xmPlayHandle);
    boolean xmSetIOTSocketTimeSchedule(int xmPlayHandle,xmIotTimeSchedule schedule);
    boolean xmDeleteIOTSocketTimerSchedule(int xmPlayHandle, int scheduleId);
    boolean xmSetIOTSocketOpenState(int xmPlayHandle,int Powerstate);

    /**
     * Has the same parameters as xmDowncloudFile below, so either variant can be called with the
     * same arguments.
     */
    boolean xmDowncloudFileParall(final int deviceID, final XmCloudCredentialInfo credentialInfo, final String sTaskID, final String indexFile, final String localFileDir, final OnXmSimpleListener listener);

    boolean xmDowncloudFile(final int deviceID, final XmCloudCredentialInfo credentialInfo, final String sTaskID, final String indexFile, final String localFileDir, final OnXmSimpleListener listener);

    /**
     * Has the same parameters as xmParseAllNetTfIndexFile below, and both deliver the list of
     * XmAlarmFile through the listener.
     */
    boolean xmParseAllNetTfIndexFileParall(final XmAllNetTfIndexFile indexFile, final OnXmListener<List<XmAlarmFile>> listener);

    boolean xmParseAllNetTfIndexFile(final XmAllNetTfIndexFile indexFile, final OnXmListener<List<XmAlarmFile>> listener);

    String XmGetIPV4WithHostName(String userbleIP);

    /**
     * Needs an Android Context, unlike xmReLocateCountry below; both deliver a String through
     * their listener.
     */
    boolean xmParseCountryCodeToServerCode(Context context,@NonNull OnXmListener<String> listener);

    boolean xmReLocateCountry(OnXmListener<String> listener);
}
