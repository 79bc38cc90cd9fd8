/*
 * Lists device version features, each carrying an int value equal to its position here, 0 through
 * 11.
 */
package com.nordaren.core.model;

public enum XmVersionFeature {

    Version_Encryption(0),            //加密协议头
    Version_ShakeTrace(1),            //声袭
    Version_TfAndMicro(2),            //TF录制和麦克风功能
    Version_PTZGuardAndAp(3),         //防护点，以及AP模式
    Version_NetTfIndexFile(4),	    //录像机新索引文件
    Version_FireSmart(5),			//火光烟雾检测
    Version_MinCloudIPCVersion6(6),            //最低支持云升级版本6
    Version_V31270(7),			//支持3.1.2.70版本云升级的功能
    Version_VRTSP(8),              //VR推流
    Version_BothTfCloudAlarm(9),   //TF录制+云存

    VERSION_SUPPORT_CALL_COMBINE_ALARM(10),    //是否支持呼叫联动

    VERSION_SCHEDULE(11);         //是否支持设备自动关机/开机/开锁

    /**
     * Public and not final, and each constant is one shared instance, so assigning value changes
     * it for every user in the process.
     */
    public int value;

    XmVersionFeature(int value) {
        this.value = value;
    }

}
