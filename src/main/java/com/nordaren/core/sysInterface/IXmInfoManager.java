package com.nordaren.core.sysInterface;

import android.text.format.Time;

import androidx.annotation.NonNull;

import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

/**
 * SDK信息管理器接口
 */
public interface IXmInfoManager {

    /**
     * 检查Ip是否正常
     * @param retryCount 尝试次数
     * @return
     */
    boolean XmCallIpc(int retryCount);

    /**
     * 清空所有cache数据
     */
    void xmResetCacheStates();

    /**
     * 注册对某项cache是否更新监听
     * @param cache {@link XmInfoCacheState} 不同cache对应值
     * @param l 值为true，更新 ， false 未更新
     */
    void xmRegisterCacheStateChangeListener(XmInfoCacheState cache, OnCacheStateChangedListener l);

    /**
     * 反注册对某项cache是否更新监听
     * @param cache {@link XmInfoCacheState} 不同cache对应值
     * @param l 值为true，更新 ， false 未更新
     */
    void xmUnregisterCacheStateChangeListener(XmInfoCacheState cache, OnCacheStateChangedListener l);

    /**
     * 清空某项cache数据
      * @param cache {@link XmInfoCacheState} 不同cache对应值
     */
    void xmResetCacheState(XmInfoCacheState cache);

    /**
     * 保存缓存数据
     */
    void xmMemSates();

    /**
     * 恢复所有cache数据
     */
    boolean xmRecoverMemStates();

    /**
     * 恢复某项缓存cache数据
     * @param state {@link XmInfoCacheState} 不同cache对应值
     * @return
     */
    boolean xmRecoverMemState(XmInfoCacheState state);

    /**
     * 清空缓存数据
     */
    void xmClearMem();

    /**
     * 获取设备语言模式
     * @param xmSimpleListener {@link XmLanguage}
     * @return
     */
    boolean xmGetLanguage(@NonNull OnXmListener<XmLanguage> xmSimpleListener);

    /**
     * 设置设备语言模式
     * @param xmSimpleListener 响应监听 @{@link XmLanguage}
     * @param language 设备语言 @{@link XmLanguage}
     * @return
     */
    boolean xmSetLanguageType(@NonNull OnXmSimpleListener xmSimpleListener, @NonNull XmLanguage language);

    /**
     * 获取设备系统时区模式
     * @param xmSimpleListener {@link XmTimezone}
     * @return
     */
    boolean xmGetTimezoneType(@NonNull OnXmListener<XmTimezone> xmSimpleListener);

    /**
     * 获取设备系统时区模式
     * @return {@link XmTimezone}
     */
    XmTimezone xmGetTimeZoneTypeAsync();

    /**
     * 设置设备系统时区模式
     * @param xmSimpleListener 响应监听 @{@link XmTimezone}
     * @param timezone 时区 @{@link XmTimezone}
     * @return
     */
    boolean xmSetTimezoneType(@NonNull OnXmSimpleListener xmSimpleListener,@NonNull XmTimezone timezone);

    /**
     * 设备重启
     * @param xmSimpleListener 响应监听
     * @return
     */
    boolean xmIpcReboot(@NonNull OnXmSimpleListener xmSimpleListener);

    /**
     * 开始升级
     * @param fwVer 升级的版本
     * @param xmSimpleListener 响应监听
     * @return
     */
    boolean xmStartUpgrade(@NonNull String fwVer,
                           @NonNull OnXmSimpleListener xmSimpleListener);

    /**
     * 停止升级
     * @param xmSimpleListener 响应监听
     * @return
     */
    boolean xmStopUpgrade(@NonNull OnXmSimpleListener xmSimpleListener);

    /**
     * 设备校准
     * @param xmSimpleListener 响应监听
     * @return
     */
    boolean xmIpcCalibrate(@NonNull OnXmSimpleListener xmSimpleListener);

    /**
     * 获取设备ID
     * @return
     */
    int getCameraId();


    /**
     * 获取设备灯光参数
     * @param listener {@link XmLedBright}
     * @return
     */
    boolean xmGetLmParam(@NonNull OnXmListener<XmLedBright> listener);

    /**
     * 设置设备灯光参数
     * @param ledBright {@link XmLedBright}
     * @param listener 响应回调
     * @return
     */
    boolean xmSetLmParam(XmLedBright ledBright, @NonNull OnXmSimpleListener listener);

    /**
     * 获取sd卡状态
     * @param listener {@link XmTFCard}
     */
    boolean xmGetTFCard(@NonNull OnXmListener<List<XmTFCard>> listener);

    /**
     * 获取设备网络配置
     * @param xmSimpleListener {@link XmDeviceNetworkConfig}
     * @return
     */
    boolean xmGetDeviceNetConfig(OnXmListener<XmDeviceNetworkConfig> xmSimpleListener);

    /**
     * 设置网络配置
     * @param deviceNetworkConfig {@link XmDeviceNetworkConfig}
     * @param listener {@link OnXmNetConfigListener}
     * @return
     */
    boolean xmSetDeviceNetConfig(XmDeviceNetworkConfig deviceNetworkConfig, OnXmNetConfigListener listener);

    /**
     * 设备更换名字
     * @param deviceName 设备名字
     * @param xmSimpleListener 响应回调
     * @return
     */
    boolean xmModifyDeviceName(@NonNull String deviceName, @NonNull OnXmSimpleListener xmSimpleListener);

    /**
     * 获取设备ap配网信息
     * @param l {@link XmApPwdInfo}
     * @return
     */
    boolean xmGetDeviceApInfo(OnXmListener<XmApPwdInfo> l);

    /**
     * 设置设备ap密码
     * @param pwd ap密码
     * @param l 响应回调
     * @return
     */
    boolean xmSetApPsw(String pwd, @NonNull OnXmSimpleListener l);

    /**
     * 判断版本是否符合
     * @param feature 版本号
     * @param l 比较是否符合
     * @return 是否正确
     */
    boolean xmCheckIsValidFeatureVersion(XmVersionFeature feature, OnXmListener<Boolean> l);

    /**
     * 判断版本号是否符合规范
     * @param independentFeature 版本控制枚举 {@link XmVersionFeatureIndependent}
     * @param version 版本号
     * @return 是否正确
     */
    boolean xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent independentFeature, String version);

    /**
     * 设置加密接口
     * @param xmEncryption 开关 {@link XmEncryption}
     * @param oldAes 旧的密码16字节
     * @param newAes 新密码16字节
     * @param l 响应回调
     * @return
     */
    boolean xmSetEncryptionInfo(XmEncryption xmEncryption, String oldAes, String newAes, @NonNull OnXmSimpleListener l);

    /**
     * 获取设备加密信息
     * @param l {@link XmEncryption}
     * @return
     */
    boolean xmGetEncryptionInfo(@NonNull OnXmListener<XmEncryption> l);

    /**
     * 获取设备是否存在SD卡
     * @return true，有  false，没有
     */
    boolean xmIsTFCardExist();

    /**
     * 校验版本定制功能是否有效
     * @param xmVersionFeature
     * @param version 版本
     * @return true, 有  false, 无
     */
    boolean xmIsValidVersionFeature(XmVersionFeature xmVersionFeature, String version);

    /**
     * 获取云凭证信息
     * @param l 回调
     * @param time 时间
     * @return  true  false
     */
    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> l, Time time);

    /**
     * Overload of the two-argument form that adds the reg flag. The parallel variant's docs
     * describe reg as "whether to register".
     */
    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> l, Time time, boolean reg);

    /**
     * Parallel counterpart of xmGetCloudCredentialInfo with the same listener and time arguments.
     * The four-argument form below adds the reg flag.
     */
    boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> l, Time time);

    /**
     * 获取云凭证信息
     * @param l 回调
     * @param time 时间
     * @param reg 是否注册
     * @return  true  false
     */
    boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> l, Time time,boolean reg);

    /**
     * 获取设备版本号
     * @param l 响应回调
     * @return
     */
    boolean xmGetCameraVersion(@NonNull OnXmListener<String> l);

    /**
     * 获取设备版本号
     * @param l 响应回调
     * @return
     */
    boolean xmGetCameraVersionParall(@NonNull OnXmListener<String> l);

    /**
     * 获取设备版本号
     * @return 设备版本
     */
    String xmGetCameraVersionParall();

    /**
     * 获取本地设备版本号
     * @return  返回本地设备版本号
     */
    String xmGetLocalCameraVersion();
    /**
     * 获取设备版本号
     * @return 设备版本
     */
    String xmGetCameraVersion();

    /**
     * 检查安防状态
     * @param l 响应回调
     * @return
     */
    boolean xmGetSwitchAlarmState(@NonNull OnXmListener<XmAlarmInfo> l);

    /**
     * 设置安防状态
     * @param alarm 安全状态参数
     * @param l 响应回调
     * @return
     */
    boolean xmSetSwitchAlarmState(XmAlarmInfo alarm, @NonNull OnXmSimpleListener l);

    /**
     * 检查群组安防状态
     * @param l 响应回调
     * @return
     */
    boolean xmGetAlarmSwitchState(@NonNull OnXmListener<XmAlarmInfo> l);

    /**
     * 设置报警开关状态
     * @param alarm 安防信息
     * @param l 响应回调
     * @return
     */
    boolean xmSetAlarmSwitchState(XmAlarmInfo alarm, @NonNull OnXmSimpleListener l);

    /**
     * 设置群组安防状态
     * @param alarm 安防信息
     * @param l 响应回调
     * @return
     */
    boolean xmSetCombineAlarmState(XmAlarmInfo alarm, @NonNull OnXmSimpleListener l);

    /**
     * 下载报警图片
     * @param path 存放路径
     * @param uid 设备uid
     * @param alarm 报警信息 {@link XmAlarm}
     * @param listener 下载回调
     * @return
     */
    boolean xmDownloadAlarmPic(@NonNull String path, @NonNull String uid, @NonNull XmAlarm alarm,
                               @NonNull OnXmAlarmDownloadListener listener);


    /**
     * 设置云状态
     * @param l 响应回调
     * @param isCloud 是否有云，有传true，无传false
     * @return
     */
    boolean xmSetCloudState(OnXmSimpleListener l, boolean isCloud);

    /**
     * 从本地缓存获取云订单信息
     * @return
     */
    String xmGetCloudOrderFromSp();

    /**
     * 从服务器更新云服务信息
     * @param listener
     * @return
     */
    boolean xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * Same listener type as xmUpdateCloudInfoFromServer. This one is named for devices that are
     * offline.
     */
    boolean xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * Sync-named twin of the offline-device update. It still reports through the listener and
     * returns only whether the request was made.
     */
    boolean xmUpdateCloudInfoFromServerByOfflineDevSync(OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * Works from an XmDevice passed in rather than the current device. No listener is taken, so
     * the boolean is the only feedback the caller gets.
     */
    boolean updateCloudInfoBackGround(XmDevice xmDevice);

    /**
     * 从服务器获取云订单信息
     * @return
     */
    XmCloudeOrderInfo xmGetCloudOrderFromServer();

    /**
     * 根据sn从服务器获取云订单信息
     * @param sn
     * @param listener
     * @return
     */
    boolean xmGetCloudOrderFromServer(String sn, OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * Reports the resulting XmCloudeOrderInfo through the listener. The boolean return says only
     * whether the request was issued.
     */
    boolean xmMakeSeverPublishOrderToIPC(OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * Callback form with no return value, so failure can show only through the listener.
     */
    void xmGetCloudOrderInfo(OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * Returning form of the same query. Unlike the listener form, the caller gets the value
     * directly.
     */
    XmCloudeOrderInfo xmGetCloudOrderInfo();

    /**
     * 格式化SD卡
     * @param l {@link OnXmSimpleListener}
     * @return
     */
    boolean xmFormatTfCard(@NonNull OnXmSimpleListener l);

    /**
     * 是否首次购买云服务
     * @return
     */
    public boolean xmIsFirstTimeBuyCloud();

    /**
     * 检查今天是否购买了云服务
     * @param orderId
     * @return
     */
    @Deprecated
    boolean xmCheckIsBuyCloudToday(int orderId);

    /**
     * Pairs with the deprecated xmCheckIsBuyCloudToday. Call it to end that check.
     */
    void stopCheckIsBuyCloudToday();

    /**
     * 获取SD卡定时录像状态
     * @param listener {@link XmRecordTime}
     * @return
     */
    public boolean xmGetRecordTime(@NonNull OnXmListener<XmRecordTime> listener);

    /**
     * 设置SD卡定时录像状态
     * @param listener responded call back
     * @param recordTime {@link XmRecordTime}
     * @return
     */
    public boolean xmSetRecordTime(XmRecordTime recordTime, @NonNull OnXmSimpleListener listener);


    public boolean xmSetRecordStorageLocation(XmRecordStorageLocation location, OnXmSimpleListener listener);

    /**
     * 获取当前设备路由器信息
     * @param xmSimpleListener
     * responded call back {@link XmWifi}
     * @return
     */
    boolean xmGetWifi(@NonNull OnXmListener<XmWifi> xmSimpleListener);


    /**
     * The date is passed as a String, so its format must be one the device accepts. The result
     * comes back through the simple listener.
     */
    public boolean xmSyncLanIPCTime(String data, OnXmSimpleListener l);

    /**
     * 获取固件参数
     * @param xmSimpleListener {@link XmFwParams}
     */
    public boolean xmGetFwParams(@NonNull OnXmListener<XmFwParams> xmSimpleListener);
    /**
     * Getter that pairs with xmSetIPCledCommomparas. The XmLampControl it delivers is the type
     * that setter takes.
     */
    public boolean xmGetIPCledCommomparas(@NonNull OnXmListener<XmLampControl> xmSimpleListener);
    /**
     * Setter for the value read by xmGetIPCledCommomparas. The listener must be non-null.
     */
    public boolean xmSetIPCledCommomparas(XmLampControl lampControl, @NonNull OnXmSimpleListener l);

    /**
     * 获取运动参数
     * @param listener {@link XmMotionParam}
     * @return true 成功， false 失败
     */
    public boolean xmGetMotionParams(@NonNull OnXmListener<XmMotionParam> listener);

    /**
     * 设置运动参数
     * @param listener {@link XmMotionParam}
     * @param motionParam {@link XmMotionParam}
     * @return true 成功， false 失败
     */
    public boolean xmSetMotionParams(@NonNull OnXmSimpleListener listener, @NonNull XmMotionParam motionParam);


    /**
     * 设置镜头旋转
     * @param switchType 旋转类型
     * @return true 成功， false 失败
     */
    public boolean XmSetLensRotate(int switchType);


    /**
     * 设置摄像头变倍
     * @param dir 变倍参数
     * @return true 成功， false 失败
     */
    public boolean XmSetCamZoom(int dir);

    /**
     * 设置安装状态
     * @param listener 响应回调
     * @param state {@link XmInstallState}
     * @return true 成功， false 失败
     */
    public boolean xmSetInstallState(@NonNull OnXmSimpleListener listener, @NonNull XmInstallState state);

    /**
     * 获取安装状态
     * @param listener {@link OnXmListener}
     * @return true 成功， false 失败
     */
    public boolean xmGetInstallState(@NonNull OnXmListener<XmInstallState> listener);

    /**
     * 获取本地缓存的4G设备参数
     * @param changes
     * @return {@link Xm4GDeviceParam}
     */
    public Xm4GDeviceParam XmGet4gDeviceParamsLocal(int changes);
    /**
     * 获取4G设备参数
     * @param changes
     * @return {@link Xm4GDeviceParam}
     */
    public Xm4GDeviceParam XmGet4gDeviceParams(int changes);

    /**
     * 获取设备端口信息
     * @return {@link XmRtspSetting}
     */
    public XmRtspSetting XmGetDeviceOnvifState();

    /**
     * 设置设备端口
     * @param rtspSetting responded call back
     * {@link XmRtspSetting}
     * @return
     */
    boolean XmSetDeviceOnvifState(XmRtspSetting rtspSetting);

    /**
     * 设置设备密码{onvifPwd}
     * @param onvifPwd 密码
     * @return
     */
    boolean XmSetDeviceOnvifPassword(String onvifPwd);


    /**
     * 获取跟踪状态
     * @param l  {@link XmTrackState}
     * @return
     */
    public boolean xmGetTrackState(OnXmListener<XmTrackState> l);

    /**
     * 设置跟随运动开关接口
     * @param l 回调
     * @param trackState {@link XmTrackState}
     * @return
     */
    public boolean xmSetTrackState(OnXmSimpleListener l, XmTrackState trackState);

    /**
     * 获取呼吸灯状态
     * @param l 回调
     * @return
     */
    public boolean xmGetBreathLightState(@NonNull OnXmListener<Boolean> l);

    /**
     * Reads a boolean switch state. xmSetPTZTrackSSwitchState below writes the same switch.
     */
    public boolean xmGetPTZTrackSwitchState(@NonNull OnXmListener<Boolean> l);
    /**
     * Note the double S in the name; callers must use it exactly. The isOn flag is the value that
     * xmGetPTZTrackSwitchState reads back.
     */
    public boolean xmSetPTZTrackSSwitchState(boolean isOn, @NonNull OnXmSimpleListener l);

    /**
     * 获取云台守护信息
     * @param l 回调 {@link XmIpcGuardInfo}
     * @return
     */
    boolean xmGetPtzGuard(@NonNull OnXmListener<XmIpcGuardInfo> l);

    /**
     * 设置云台守护
     * @param guard {@link XmSetIpcGurad}
     * @param l 回调
     * @return
     */
    boolean xmSetPtzGuard(XmSetIpcGurad guard, @NonNull OnXmSimpleListener l);
    /**
     * 获取亮度
     * @param l
     * @return
     */
    public boolean xmGetBrightness(@NonNull OnXmListener<XmLedBright> l);

    /**
     * 设置亮度
     * @param brightness 亮度
     * @param l
     * @return
     */
    boolean xmSetBrightness(int brightness, @NonNull OnXmSimpleListener l);
    /**
     * 设置呼吸灯接口
     * @param l
     * @return
     */
    public boolean xmSetBreathLightState(@NonNull OnXmSimpleListener l, boolean isOn);

    /**
     * The ledMode int is sent as given, so no range is enforced in this interface. Brightness
     * itself is set separately through xmSetBrightness.
     */
    public boolean xmSetBrightnessMode(int ledMode, @NonNull OnXmSimpleListener l);


    /**
     * 获取录像文件存放位置类型
     * @param l 回调
     * @return
     */
    public boolean xmGetRecordStorageLocationMode(@NonNull OnXmListener<Integer> l);


    /**
     * 获取录像文件存放位置
     * @param l 回调 {@link XmRecordStorageLocation}
     * @return
     */
    public boolean xmGetRecordStorageLocation(@NonNull OnXmListener<XmRecordStorageLocation> l);

    /**
     * Parallel counterpart of xmGetRecordStorageLocation with the same non-null listener and
     * result type.
     */
    boolean xmGetRecordStorageLocationParall(@NonNull OnXmListener<XmRecordStorageLocation> l);
    /**
     * 获取声音开关状态
     * @param l 回调 {@link OnXmVolumeSwitchListener}
     * @return
     */
    public boolean xmGetVolumeState(@NonNull OnXmVolumeSwitchListener l);


    /**
     * 设置声音开关和音量
     * @param l 回调 {@link OnXmSimpleListener}
     * @return
     */
    public boolean xmSetVolumeSwitchAndValues(@NonNull OnXmSimpleListener l, @NonNull HashMap<XmVolume.VolumeValueType, Integer> volume
            , @NonNull HashMap<XmVolume.TipVolumeType, Boolean> tip);

}
