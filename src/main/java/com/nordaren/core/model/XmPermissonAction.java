package com.nordaren.core.model;

/**
 * Permission actions for the settings, control, account and cloud pages.
 */
public enum XmPermissonAction
{
    /**
     * 设置页面
     */
    Device_setActions,
    /**
     * 控制页面
     */
    Device_ctrlActions,

    /**
     * 设置页面 音量开关设置
     */
    Set_VolumeSwitch,

    /**
     * 设置页面 呼吸灯开关设置
     */
    Set_BreathLightState,
    /**
     * 设置页面 音量大小设置
     */
    Set_VolumeValue,
    /**
     * 设置页面 语言设置
     */
    Set_LanguageType,
    /**
     * 设置页面 时区设置
     */
    Set_TimezoneType,
    /**
     * 设置页面 设备安装方式
     */
    Set_InstallState,
    /**
     * 设置页面 设备修改名称
     */
    Set_ModifyDeviceName,

    /**
     * 设置页面 亮度设置
     */
    Set_Brightness,
    /**
     * 设置页面 告警设置
     */
    Set_AlarmConfig,
    /**
     * 设置页面 加密设置
     */
    Set_Encryption,

    /**
     * 控制页面 升级操作
     */
    Ctrl_Upgrade,


    /**
     * 控制页面 对讲按钮
     */
    Ctrl_Talk,

    /**
     * 控制页面 码流切换
     */
    Ctrl_SwitchStream,
    /**
     * 控制页面 本地回看
     */
    Ctrl_Playback,
    /**
     * 控制页面 远程录像
     */
    Ctrl_SearchRemoteFile,

    /**
     * 控制页面 删除设备
     */
    Ctrl_DeleteDevice,
    /**
     * 控制页面 设备分享
     */
    Ctrl_Share,
    /**
     * 设备页面 自定义添加设备
     */
    Account_AddDev,

    /**
     * 设备页面 修改主账号登录密码
     */
    Account_ModifyPsw,

    /**
     * 控制页面 360度全览
     */
    Ctrl_360Union,
    /**
     * 控制页面 联动
     */
    Ctrl_Schedulers,
    /**
     * 设置页面 重启设备
     */
    Ctrl_Reboot,

    /**
     * 校准
     */
    Ctrl_calibrate,


    /**
     * 云台守望
     */
    Ctrl_ptzguard,

    /**
     * 云存储购买
     */
    CloudFile_Buy,

    /**
     * PTZ跟踪
     */
    PTZTrack
}
