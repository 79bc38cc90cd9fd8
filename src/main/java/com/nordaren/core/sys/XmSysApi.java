/*
 * Exposes a native account, device, cloud and media layer to Java as a single object. Apart from
 * getInstance, every method is declared native, so each call passes its arguments straight through
 * JNI to compiled code and returns whatever that code builds, with no Java-side checking, caching
 * or state in between. Callers reach the methods through the shared instance in the static field.
 * Callback, event-distributor and Surface objects go in through the registration and setter calls,
 * and player controllers come back from the getter calls. Nothing in this class enforces an order
 * between initialisation, login and device calls, so any sequencing rule lives on the native side.
 */
package com.nordaren.core.sys;

import android.text.format.Time;
import android.view.Surface;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.PwSysDynamoDBConfig;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationBindResult;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBaseStationSubDeviceBindInfo;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.NordaRenInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import java.util.List;

/**
 * The native methods are instance methods, not static ones, so each native function receives the
 * calling object as its receiver. A library providing these functions must already be loaded, or
 * registered, when the first call is made; otherwise the JVM throws UnsatisfiedLinkError at that
 * call.
 */
public class XmSysApi {
    /**
     * The instance is created eagerly during class initialisation, so it exists before any method
     * can run. The field is public, static and not final, so any code can replace it, and
     * getInstance then returns the replacement. The implicit public constructor also allows other
     * instances, and all of them bind to the same native functions.
     */
    public static XmSysApi instance = new XmSysApi();

    /**
     * Returns the field's current value with no locking and no lazy creation, because class
     * initialisation has already set it. The result is non-null unless some code has written null
     * into the public field.
     */
    public static XmSysApi getInstance() {
        return instance;
    }


    /***************************************************************************************************************/

    ///////抓取dns
    public native String native_getIPV4DNSWithHostName(String name);
    ///////////////////////////////////////////开放接口///////////////////////////////////////////////////


    //////////sys层
    public native boolean native_xmInit(XmSysDataDef.XmInitInfo initinfo);

    /**
     * The callback object is handed to native code as a reference, and whether native code keeps
     * it after returning is decided there. The unregister call below takes no argument, so it
     * cannot single out one callback among several.
     */
    public native boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback statusCallback);

    public native boolean native_xmUnregisterIPCStatusCb();

    /**
     * The Surface travels as a plain object reference, and this class stores no field for it.
     * Keeping the Surface valid while native rendering uses it is therefore up to the caller and
     * the native side.
     */
    public native void native_setSurface(Surface holder);

    public native void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback streamCallback);


    //注册事件分发器
    public native void native_registeEventDistributor(XmSysEventDistributor eventDistributor);


    ////////////////////////////////////////账号和通用///////////////////////////////////////////////////

    public native XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo logininfo);

    /**
     * Shares its parameter and return types with native_xmLogin, so only the method name decides
     * which native routine handles the login data.
     */
    public native XmAccount native_xmLoginThird(XmSysDataDef.XmLoginInfo logininfo);

    public native XmAccount native_xmLoginDemoAccount(int mtu);

    //返回当前用户的SessionId
    public native String native_xmGetSessionId();


    public native boolean native_xmLogout();

    public native boolean native_downloadCloudGuideImage(String url, String path, String filename);

    /**
     * The return type is the boxed Boolean rather than boolean, so native code can return null.
     * Assigning the result to a boolean auto-unboxes it and throws NullPointerException in that
     * case.
     */
    public native Boolean native_xmCheckAccountExist(String account);

    /**
     * 获取账号验证码
     * @return
     */
    public native boolean native_xmGetVerifyCode(String account, int type, int languge);

    /**
     * Returns a boxed Integer, so a null result is possible; compare with null before unboxing it
     * into an int.
     */
    public native Integer native_xmCheckVerifyCode(String account, String pwd);

    public native xmCode native_getVerificationCode(xmVerifycodeREQ code);

    public native boolean native_addUser(xmAddUserREQ code);

    public native xmCode native_VerifyAccount(xmVerifyAccountREQ pwdREQ);

    /**
     * 注销账号
     * @param deleteAccount
     *
     * @return
     */
    public native boolean native_deleteAccount(xmDeleteAccount deleteAccount);

    public native boolean native_VerifyNetwork(xmVerifyAccountREQ req);

    /**
     * 注册账号
     *
     * @return
     */
    public native boolean native_xmRegisterAccount(String account, String password, String verifyCode, int type);


    /**
     * 重置账号密码本地校验码
     * @param account
     * @param pwd
     * @param verifyCode
     * @return
     */
    public native boolean native_xmResetPswByVerifyCode(String account, String pwd, String verifyCode);


    /**
     * All three parameters are Strings, so the compiler cannot catch a swapped old and new
     * password. The order is account, then oid_pwd, then new_pwd.
     */
    public native boolean native_xmResetPswByPsw(String account, String oid_pwd, String new_pwd);

    public native boolean native_xmSetPushToken(XmParamPushToken pushToken);

    /////////////////////////////////////////////局域网///////////////////////////////////////////////////

    //搜索局域网IPC
    public native int native_xmBeginSearchDevInLan(XmLanSearchInfo searchInfo);

    //获取Ap模式下的摄像机
    public native int native_xmBeginSearchDevInApTCP(XmLanSearchInfo searchInfo);

    //结束搜索
    public native boolean native_xmEndSearchDevInLan();

    /**
     * Both arguments are primitives, so no null can reach native code through this call. The long
     * is passed through unchanged.
     */
    public native boolean native_xmConnectDevInLan(long thiz, int timeOut);


    //////////////////////////////UDP管理线程接口////////////////////////////////////////////////////

    public native int native_XmGeTSanWangTongServerIp(int mgrParam);

    //获取以及绑定过的设备
    public native List<XmDevice> native_xmGetDeviceListFromNet();

    /**
     * The List is built in native code, which decides its concrete type and whether it can be
     * modified. Nothing on the Java side guarantees a non-null result, so check it before
     * iterating.
     */
    public native List<XmDevice> native_xmGetDeviceListFromNetABS(String sessionId);

    /**
     * Returns the brief element type for the same session argument. The two calls bind to separate
     * native functions, so a change to one does not carry over to the other.
     */
    public native List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String sessionId);

    //获取已经绑定过的摄像头IOT.
    public native List<XmDevice> native_xmIotGetCameraList();

    //获取已经绑定过的摄像头IOT
    public native List<XmDevice> native_xmIotGetCameraListABS(String sessionId);

    public native List<XmDeviceBriefInfo> native_xmIotGetBriefCameraList(String sessionId);

    public native boolean native_xmSetTrackState(int cameraId, XmTrackState state);

    public native XmTrackState native_xmGetTrackState(int cameraId);

    /**
     * 设备在线状态接口集合
     */
    //获取在线状态
    public native boolean native_xmGetOnlineState(int cameraId);

    /**
     * The timeout is an int that Java passes through without a range check, so zero or a negative
     * value reaches native code as is.
     */
    public native boolean native_xmCheckConnectIPCServer(int cameraId, int timeOut);

    /**
     * 设备绑定相关接口集合
     */
    //通过二维码发送绑定设备消息
    public native boolean native_xmSendApBindInfo(XmBindInfo bindInfo);

    public native XmDevice native_xmBindDevice(String uuid, String devName);

    public native XmIotDevice native_xmIotBindDevice(String uuid, String devName);

    public native XmIotBindState native_xmIotGetBindState(String uuid);

    //获取iot摄像机信息
    public native boolean native_xmIotGetCameraInfo(String uuid);

    //从key获取UUID
    public native String native_xmIotGetUuidByKey(String key);

    /**
     * Returns a primitive int, unlike native_xmGetCameraId further down, which maps a String to a
     * boxed Integer. Only the boxed form can signal absence with null; here any "not found" result
     * must be an int value.
     */
    public native int native_xmIotGetCameraId(String key);


    ///////////////////////////////灯控接口/////////////////////////////////////////////////

    public native boolean native_callIpc(int cameraId, int type);


    /*查询 IPC 设备绑定的帐户，通过设备 ID 查询设备绑定的帐户*/
    public native Integer native_xmGetDevBindState(String browstationuuid);

    //AP模式绑定设备
    public native boolean native_xmSendIpcApBindInfo(XmBindInfo bindInfo);

    ////联网
    public native boolean native_xmSendIpcApBindInfoNew(XmBindInfo bindInfo);

    ///配网
    public native List<XmApSearchWifiRecvInfo> native_xmSendIpcSearchWifiInfo(XmApSearchWifiReqInfo pwdInfo);

    public native boolean native_setDeviceOnvifPassword(int cameraId, String password);

    public native boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    /**
     * 暂停或开启扫描
     * @param pause
     * @return
     */
    public native boolean native_xmPauseCycleBroadcast(boolean pause);

    public native NordaRenInfo native_xmGetCameraInfo(int cameraId, int menuId);

    public native boolean native_xmStopCycleBroadcast();

    public native XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int cameraId, int cloudType);

    /**
     * Takes the camera id followed by ten String arguments in a fixed order. Because they share
     * one type, swapping for example the MD5 and SHA-256 values, or authToken and signedData,
     * still compiles, so callers must keep this exact order.
     */
    public native XmCloudResultCode native_xmCloudFileUpload(int cameraId, String filename, String filePath, String filetype, String album, String authToken, String signedData,
                                                             String useFileMd5, String useFileSHA256, String uploadType, String id
    );

    /**
     * Uses the same argument order as the upload call, with downloadType in the position where the
     * upload call takes uploadType.
     */
    public native XmCloudResultCode native_xmCloudDownload(int cameraId, String filename, String filePath, String filetype, String album, String authToken, String signedData,
                                                           String useFileMd5, String useFileSHA256, String downloadType, String id);

    /**
     * All four parameters are long, so a call with fileid and expire swapped still compiles. Keep
     * the order fileid, expire, tag, type.
     */
    public native boolean native_xmCloudFileModify(long fileid, long expire, String base64FileTag, long type);

    /**
     * This call and the two after it share one signature, an int in and an XmCloudeOrderInfo out,
     * so only the method name selects which native routine runs.
     */
    public native XmCloudeOrderInfo native_xmGetCloudOrderInfo(int da);

    public native XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int da);

    public native XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int da);

    /**
     * Returns void, so a failure to cache cannot be reported to the caller. native_getErrData
     * below is the only method in this class that returns XmErrInfo.
     */
    public native void native_cacheErrData(int cameraId, int channel, String data);

    public native XmErrInfo native_getErrData();

    /**
     * The SSID and password are taken as raw byte arrays rather than Strings, so the caller
     * chooses the character encoding before the call. Native code decides the length of the
     * returned int array.
     */
    public native int[] native_genAirKissBindData(byte[] ssid, byte[] password);

    public native String native_get4GMgrIp();

    public native boolean native_Set4GMgrConnect(XmMgrBaseConnect connect);

    public native boolean native_SetMgrDisConnect();

    public native boolean native_SetMgrConnect(XmMgrBaseConnect connect);

    public native boolean native_xmDisconnectMgr();

    /**
     * Returns a boxed Integer for an int argument, so a null result is possible and must be
     * checked before unboxing.
     */
    public native Integer native_xmGetInstallState(int sn);

    public native boolean native_Switch4GMgr(int enable);


    public native boolean native_xmReConfigMgrIp(String ip);

    /**
     * Overloaded with the String form on the next line, and Java picks one by the argument's
     * static type. A bare null argument matches both and does not compile, so cast it. Each
     * overload binds to its own native symbol, because JNI adds the argument signature to the
     * symbol name of overloaded natives.
     */
    public native String native_xmGetUuidBySsid(byte[] ssid);

    public native String native_xmGetUuidBySsid(String tracknum);


    public native boolean native_xmIotMgrSignIn();

    public native boolean native_xmMgrSignin();

    public native boolean native_xmIotMgrSignOut();

    public native boolean native_xmDownloadOneVoice(int cameraId, int vol);

    /**
     * The port is a long, so Java accepts values outside the 0 to 65535 UDP range; no range check
     * is applied on this side.
     */
    public native boolean native_sendAirkissUDPMsgToIotDevice(String ssid, String ip, long port, String sendData);

    /**
     * Takes the address and port first and the payload last, with timeOut also a long. Swapping
     * port and timeOut therefore compiles without warning.
     */
    public native boolean native_xmSendUDPMsgToIotDevice(String ip, long port, long timeOut, String sendData);

    public native boolean native_xmIotDeleteDevice(String uuid);

    //基站设置函数，主要用于低功耗
    public native boolean native_xmSetLowPowerDeepSleep(int cameraId, boolean set);

    public native boolean native_xmGetSupprotVoice(int cameraId);

    public native String native_getQRCodeStr(XmBindInfo bindInfo);

    /**
     * The length travels separately from the array, and nothing here compares it with buf.length.
     * For a 320-byte buffer, pass 320 or less so that native code does not read past the array.
     */
    public native boolean native_xmSendTalkData(int cameraId, byte[] buf, long len);

    ////双向语音
    public native boolean native_xmCtrlTalk(int cameraId, boolean ctrl);


    public native boolean native_xmSetCloudState(int cameraId, boolean enable);

    public native boolean native_xmIotResetNetMgrIp(String ip);

    //获取wifi名
    public native XmWifi native_xmGetWifi(int cameraId);

    public native XmTimezone native_xmGetZonetype(int cameraId);

    /**
     * The offset is an int and the zone type is a long, so the two cannot be swapped silently; a
     * long argument in the int position does not compile.
     */
    public native boolean native_xmSetZonetype(int cameraId, int offsetTime, long zoneType);

    //获取用户权限
    public native XmUserRightABS native_xmGetUserRightABS();

    //设置镜头翻转
    public native boolean native_xmSetLensRotate(int cameraId, int flag);

    //取消分享设备
    public native boolean native_xmDeleteShareDevice(int cameraId, int shareId);

    //分享好友绑定设备
    public native Integer native_xmShareDevice(int cameraId, String account, String devName, String id, String domain);

    public native void native_testError();

    /**
     * Takes three Strings and a broadcast info object. Stopping is a separate call with no
     * arguments, so it cannot name which bind attempt to stop.
     */
    public native XmLanBindInfo native_xmBindLanIpc(String ssid, String bindInfo, String signature, XmSysDataDef.XmBroadcastInfo broadcastInfo);

    public native boolean native_xmStopBindLanIpc();

    /**
     * APP发起云端报警下载
     * @param filename
     * @param xmAlarm
     * @param type
     * @return
     */
    public native Integer native_xmDownloadAlarmPic(String filename, XmAlarm xmAlarm, int type);

    /**
     * Returns a boxed Boolean; using it in an if statement unboxes it and throws on null.
     */
    public native Boolean native_xmTalkSwitchState(int cameraId);

    @Deprecated
    public native boolean native_xmSetBaseStationState(int cameraId, XmBaseStationControl state);

    public native XmSysDataDef.XmTestInfo testFunc(String str, XmSysDataDef.XmTestInfo xmTestInfo, int i);

    public native void testFuc1(int str, int i);



    /**
     * This call and the next share the same int parameter and return type, so only the method name
     * selects the native routine.
     */
    public native XmDeviceLowPowerState native_xmLowPowerState(int cameraId);

    public native XmDeviceLowPowerState native_xmLowPowerWakeUp(int cameraId);

    public native XmBaseStationLowPowerState native_xmGetLowpowerReadonlyState(int cameraId);

    /**
     * Each controller getter crosses JNI on every call, because this class keeps no cached
     * controller. Whether repeated calls return the same object is decided in native code.
     */
    public native XmRealplayController native_xmGetRealplayController();

    public native XmPlaybackController native_xmGetPlaybackController();

    public native XmFilePlayController native_xmGetFileplayController();

    public native XmPTZPlayController native_xmGetPTZPlayController();

    //同步局域网设备时间
    public native boolean native_xmSyncLanIpcTime(String mac);

    public native String native_getAppCommonConf(String key);

    public native XmAppVersion native_xmGetAppVersion(int cameraId);

    //获取设备hardversion
    public native XmDeviceVersion native_xmGetDeviceVersion(int cameraId);

    public native boolean native_xmSetInstallState(int cameraId, int mac);

    public native XmApPwdInfo native_getDeviceApInfo(int cameraId);

    public native Xm4GDeviceParam native_xmGet4gDeviceParams(int cameraId, int fd);

    public native String native_xmGet4gCameraScretKey(String devId);

    /**
     * 获取设备编码方案参数
     *
     * @param cameraId
     * @return
     */
    public native XmEncryption native_ipc_getEncryption(int cameraId);


    public native String native_xmAnalysis4GUuid(String uuid);

    //删除设备
    public native boolean native_xmDeleteDevice(int cameraId, String devname);

    //////////////////////////云录像/////////////////////

    public native boolean native_xmSearchRemoteIndexFile(int cameraId, XmShmTime startTime, String form);

    public native XmRecordTime native_xmGetRecrrdTime(int cameraId);

    public native boolean native_xmSetRecrrdTime(int cameraId, XmRecordTime pwSysTimeInfo);

    /**
     * The start and end values are mutable android.text.format.Time objects passed by reference,
     * and no copy is taken here. The caller should not change them while the call runs.
     */
    public native List<XmRemoteFile> native_xmGetRemoteFiles(int cameraId, Time start, Time end, boolean forEnd);

    /**
     * Takes two long values after the path, so swapping cloudinfo and mgrsn still compiles.
     */
    public native List<XmCloudInfo> native_xmParseCloudInfo(String path, long cloudinfo, long mgrsn);


    /**
     * Returns an int status for a String key, unlike the boolean query on the next declaration.
     */
    public native int native_xmSetIsFullDayIndex(String key);

    public native boolean native_xmIsFullDayIndex(String browstationuuid);


    ////////////////////////////////////////////xm_ipc_10/////////////////////////////////////////////////

    //设置镜头红外灯模式
    public native boolean native_xmSetLmParam(int brightMode, XmLedBright xmInfraredParam);

    public native boolean native_xmSetPtzGuard(int cameraId, XmSetIpcGurad xmSetIpcGurad);

    /**
     * Returns the RT model built from the RQ model rather than a boolean, so the caller reads the
     * outcome from the returned object, which may be null.
     */
    public native XmIpcIpParamRT native_SetDeviceIPParam(int cameraid, XmIpcIpParamRQ xmIpcIpParamRQ);

    public native boolean native_ipc_calibrate(int cameraId, int flag);

    /**
     * Maps a String to a boxed Integer, so check the result for null before using it as a camera
     * id.
     */
    public native Integer native_xmGetCameraId(String sn);

    public native boolean native_ipc_reboot(int cameraId);

    public native boolean native_ipc_tfcardFormat(int cameraId);

    /**
     * Returns void, so initialisation errors cannot show up here. The getter below, called with
     * forcedReInit, is the only declared way to read a configuration object back.
     */
    public native void nGlobalInitDynamoDBClient(String access, String secret, String position);

    public native PwSysDynamoDBConfig nGetPwSysDynamoDBConfig(boolean forcedReInit);

    public native boolean native_xmSetCamZoom(int cameraId, int enable);

    @Deprecated
    public native XmBaseStationControl native_xmGetBaseStationState(int cameraid);

    //绑定基站设备
    @Deprecated
    public native XmBaseStationBindResult native_xmStartBindBaseStationDevice(XmBaseStationBindInfo bindInfo);

    @Deprecated
    public native XmBaseStation native_xmGetBaseStationDevices(int old);

    @Deprecated
    public native XmBaseStationBindResult native_xmStartBindBaseStationDeviceNew(XmBaseStationSubDeviceBindInfo bindInfo1);

    @Deprecated
    public native boolean native_xmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq baseStationReleaseReq);

    public native XmAllConfigInfo native_xmGetAllConfigInfo(int cameraId);

    //获取设备版本信息
    public native XmFwParams native_xmGetFwParams(int cameraId);
    /////////////////////警报//////////////////////////////////

    //开关警报
    public native boolean native_xmSetAlarmSwitch(int cameraId, XmAlarmInfo alarmInfo);

    public native XmAlarmInfo native_xmGetAlarmSwitch(int cameraId);

    public native boolean native_xmSetSwitchAlarm(int cameraId, XmAlarmInfo alarmInfo);

    public native XmAlarmInfo native_xmGetSwitchAlarm(int cameraId);

    /////////////////////end 警报//////////////////////////////////

    //设备向导设置设备语言类型
    public native boolean native_xmSetLangType(int cameraId, int lang);

    //设备向导获取设备语言类型
    public native XmLanguage native_xmGetLangType(int cameraId);


    //获取摄像机MAC和设备类型
    public native XmDevParamsFromAp native_xmGetIpcMacAndDevType(int cameraId);

    /**
     * Has the same signature as the declaration above; only the New suffix in the name selects the
     * other native routine.
     */
    public native XmDevParamsFromAp native_xmGetIpcMacAndDevTypeNew(int cameraId);


    ////////////////////////////////////////////////////////////////////////////////

    public native boolean native_xmModifyDevName(int cameraId, String devname);

    public native boolean native_xmIotModifyDeviceName(int cameraId, String devname);


    public native boolean native_xmSetApPsw(int cameraId, String stringbindtoken);

    ////////////////////////////////////////////////////////////////////////////////

    public native boolean native_xmStartUpgrade(int cameraId, String path);


    ////////////////////////////////////////////////////////////////////////////////
    //获取WiFi信息
    public native XmDeviceNetworkConfig native_xmGetDeviceNetConfig(int cameraId);

    //设置WiFi信息
    public native XmDeviceNetworkConfig native_SetDeviceNetConfig(int cameraId, XmDeviceNetworkConfig xmDeviceNetworkConfig);

    public native XmLedBright native_xmGetBrightness(int cameraId);

    public native boolean native_xmCtrlBright(int cameraId, int mode, int bright);

    public native XmLedBright native_xmGetLmParam(int cameraId);


    public native boolean native_xmStopUpgrade(int cameraId);

    public native boolean native_xmSetMotionParam(int cameraId, XmMotionParam xmMotionParam);

    public native XmMotionParam native_xmGetMotionParam(int cameraId);

    public native XmVolume native_xmGetVolume(int cameraId);

    public native boolean native_xmSetVolume(int cameraId, XmVolume xmVolume);

    public native XmVolume native_ipc_getVolumeWithExtra(int cameraId);

    /**
     * Takes and returns XmSchedule. Whether the returned object is the same one passed in is
     * decided natively, so don't assume the argument was changed in place.
     */
    public native XmSchedule native_XmSchedule(XmSchedule xmSchedule);

    public native List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cameraId);

    public native XmRecordStorageLocation native_xmGetRecordStorageLocation(int cameraId);

    public native boolean native_xmSetRecordStorageLocation(int cameraId, XmRecordStorageLocation param);

    public native List<XmTFCard> native_xmGetTFCardInfo(int cameraId);

    /**
     * Both parsers return lists of XmAlarmFile; this one also takes a path String, while the next
     * one works from the index-file object alone.
     */
    public native List<XmAlarmFile> native_xmParseTFIndexFile(XmAllNetTfIndexFile xmAllNetTfIndexFile, String path);

    public native List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile xmAllNetTfIndexFile);

    /**
     * The old and new passwords are adjacent String parameters, so a swap compiles; keep oldpwd
     * before newpwd.
     */
    public native boolean native_xmSetEncryption(int cameraId, XmEncryption encryption, String oldpwd, String newpwd);


    //////////////////////////////////////////4G camera/////////////////////////////////////////
    //////////////////////////////////////////4G/////////////////////////////////////////
    public native boolean native_xmIotInit(String param);

    public native XmAccount native_xmIotLogin(XmSysDataDef.XmLoginInfo logininfo);

    public native boolean native_xmIotLogout(int param);

    /**
     * The socket calls that follow take the socket as an int and are keyed on that value alone.
     */
    public native xmDeviceSocketState native_GetIOTSocketAllState(int socket);

    public native boolean native_SetIOTSocketOpenState(int socket, int state);

    public native boolean native_SetIOTSocketTimeSchedule(int socket, xmIotTimeSchedule schedule);

    public native List<xmIotTimeSchedule> native_GetIOTSocketTimerSchedules(int socket);

    public native boolean native_DeleteIOTSocketTimerSchedule(int socket, int scheduleId);

    /**
     * Several IoT calls take an XmIotControlModel and return one. The result comes from native
     * code and may be a different object from the argument, so read values from the return.
     */
    public native XmIotControlModel native_xmIotGetSocketState(XmIotControlModel socket);

    public native boolean native_xmIotSetSocketState(XmIotControlModel socket);

    public native boolean native_xmIotSetOpenState(XmIotControlModel socket);

    public native XmIotControlModel native_xmIotGetOpenState(XmIotControlModel socket);

    public native boolean native_xmIotGetOnlineState(int socket);

    public native XmIotControlModel native_xmIotGetAllConfig(XmIotControlModel socket);

    /**
     * The set, delete and get schedule calls all take an XmIotTimerSchedule; the get returns a
     * list wrapper type instead of the input type.
     */
    public native boolean native_xmIotSetTimeSchedule(XmIotTimerSchedule socket);

    public native boolean native_xmIotDeleteTimeSchedule(XmIotTimerSchedule socket);

    public native XmIotTimerScheduleList native_xmIotGetTimeSchedule(XmIotTimerSchedule socket);

    public native boolean native_xmIotSetWakeupSchedule(XmIotWakeupSchedule socket);

    public native XmIotWakeupSchedule native_xmIotGetWakeupSchedule(XmIotWakeupSchedule socket);

    public native boolean native_StartIOTUpgrade(XmIotUpgrade socket);


    public native XmIpcGuardInfo native_xmGetPtzGuardInfo(int cameraId);

    //获取灯颜色
    public native XmIotControlModel native_xmIotGetDeviceColor(XmIotControlModel sn);

    //设置灯颜色
    public native boolean native_xmIotSetDeviceColor(XmIotControlModel sn);

    //获取灯语状态
    public native XmIotControlModel native_xmIotGetColorRun(XmIotControlModel sn);

    //设置灯语状态
    public native boolean native_xmIotSetColorRun(XmIotControlModel sn);

    //获取色温
    public native XmIotControlModel native_xmIotGetColorTemperatureInKelvin(XmIotControlModel sn);

    //设置色温
    public native boolean native_xmIotSetColorTemperatureInKelvin(XmIotControlModel sn);

    //设置色温亮度
    public native boolean native_xmIotSetColorTemperatureBrightness(XmIotControlModel sn);

    //********************************************************************************//
    //设置摄像机设备名
    public native boolean native_Set2IPCDevName(int cameraId, String sn);

    public native XmRtspSetting native_GetDeviceOnvifState(int cameraId);

    public native boolean native_SetDeviceOnvifState(int cameraId, XmRtspSetting xmRtspSetting);

    //获取灯色温参数
    public native XmLampControl native_GetIPCledCommomparas(int cameraId);

    //设置灯色温参数
    public native boolean native_SetIPCledCommomparas(int cameraId, XmLampControl xmLampControl);

    //********************************************************************************//

    public native boolean native_xmPanoExInit(XmPanoEx[] result);
}
