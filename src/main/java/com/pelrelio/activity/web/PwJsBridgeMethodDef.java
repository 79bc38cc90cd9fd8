/*
 * Holds the method-name strings that page JavaScript and the native side use to name bridge calls.
 * PwWebView compares these names against the "method" field of JSON sent from the page, and also
 * passes them itself when it wraps fixed-purpose interface calls. WebViewActivity's listener
 * dispatches on them by string equality. A JS call succeeds only when its name matches one of
 * these values exactly, case included.
 */
package com.pelrelio.activity.web;

/**
 * Declared as an annotation type but used only as a holder for constants, since every field here
 * is implicitly public static final. Each value equals its field name, so a JS caller sends the
 * field name itself as "method".
 */
public @interface PwJsBridgeMethodDef {
    // ===============================< 基本 >=============================

    // js调用，获取app相关信息
    String jsGetAppInfo = "jsGetAppInfo";
    // js调用，获取账号相关信息
    String jsGetAccountInfo = "jsGetAccountInfo";
    // js调用，请求推送消息
    String jsRequestMobilePush = "jsRequestMobilePush";
    // js调用，退出广告运营页面
    String jsWebAdClose = "jsWebAdClose";
    // js调用，保存图片
    String jsSaveToAlbum = "jsSaveToAlbum";
    // js调用，获取延时摄影信息
    String jsGetDeviceTimeLapse = "jsGetDeviceTimeLapse";
    // js调用，设置延时摄影
    String jsSetDeviceTimeLapse = "jsSetDeviceTimeLapse";
    // js调用，跳转到图集
    String jsToTimeLapsePhotoAlbum = "jsToTimeLapsePhotoAlbum";

    /**
     * These names have no description beside them; each is still matched by exact string, so
     * renaming a value breaks any page that sends the old name.
     */
    String jumpInvoicePage = "jumpInvoicePage";
    String jsGetDeviceInfo = "jsGetDeviceInfo";
    String jsJumpFeedBackPage = "jsJumpFeedBackPage";
    String jsJumpHelpFaq = "jsJumpHelpFaq";
    String jsJumpDeviceDebug = "jsJumpDeviceDebug";
    String jsJumpDeviceSettingPage = "jsJumpDeviceSettingPage";
    String jsGetAutoColorSupport = "jsGetAutoColorSupport";
    String jsGetDiagnosisAlarm = "jsGetDiagnosisAlarm";
    String jsSetAbilityState = "jsSetAbilityState";
    String jsGetAbilityState = "jsGetAbilityState";

    // 设备安装位置测试，js主动调用app接口
    String jsJumpDevicePirTest = "jsJumpDevicePirTest";
    // 设备安装位置数据，app返回给js数据
    String alarmPirTestData = "alarmPirTestData";
    // 设备安装位置完毕，js主动调用app接口，结束安装位置功能
    String alarmSetFinish = "alarmSetFinish";
    /**
     * The three entries above form one exchange: the page starts the test, the app pushes
     * alarmPirTestData back, and the page ends it with alarmSetFinish.
     */
    String jsSetAbilityMallList = "jsSetAbilityMallList";


    /**
     * Changing any value here must be matched in the page's JavaScript, because the string is the
     * only link between the two sides.
     */
    String jsJumpScalePlay = "jsJumpScalePlay";

    /**
     * js跳转到绑定提示页
     */
    String jsJumpBindTip = "jsJumpBindTip";
    /**
     * 跳转 隐私政策
     */
    String jsJumpPrivatePolicy = "jsJumpPrivatePolicy";
    /**
     * 通知原生完成订单创建
     */
    String jsNotifyAbilityOrderCreated = "jsNotifyAbilityOrderCreated";

    /**
     * 开通试用页面，带参数 abilityId
     */
    String openTrialPage = "openTrialPage";

    /**
     * 跳转时间云页面
     */
    String jsJumpAbilityTimeScaleUse = "jsJumpAbilityTimeScaleUse";
    /**
     * 跳转时间云管理页面
     */
    String jsJumpAbilityManager = "jsJumpAbilityManager";
    /**
     * 跳转时间云设备列表页面
     */
    String jsJumpTimeScaleList = "jsJumpTimeScaleList";

    /**
     * 使用太阳能面板事件
     */
    String jsClickUseSolar = "jsClickUseSolar";

    /**
     * 点击没有多余太阳能面板事件
     */
    String jsJumpNoSolar = "jsJumpNoSolar";

    /**
     * 跳转到商城页面
     */
    String jsJumpAbilityMallPage = "jsJumpAbilityMallPage";

    /**
     * 跳转url协议
     */
    String jsJumpWebUrlProtocol = "jsJumpWebUrlProtocol";

    /**
     * js获取当前账号下所有设备的"设备信息"
     */
    String getDeviceListForAbilityMall = "getDeviceListForAbilityMall";


    // ===============================< SHOP >=============================
    // 获取云设备列表
    String jsGetCloudDeviceList = "jsGetCloudDeviceList";
    // 获取云存储信息
    String jsGetCloudStorageInfo = "jsGetCloudStorageInfo";
    // 获取可付款渠道
    String querySupportedPayChannels = "querySupportedPayChannels";


    // ===============================< 平台 >=============================
    String jsGetChannelList = "jsGetChannelList";
    // 获取设备图片列表
    String jsGetDeviceImageList = "jsGetDeviceImageList";
    // 获取云服务摄像头录制列表（按天）
    String jsGetDeviceCloudVideoInfoList = "jsGetDeviceCloudVideoInfoList";
    // 获取指定月份天的云录像、云截图情况
    String jsGetDeviceMonthCloudVideoInfo = "jsGetDeviceMonthCloudVideoInfo";


    // 获取设备列表
    String jsGetDeviceList = "jsGetDeviceList";
    /**
     * In WebViewActivity, canHandleJsMethod answers true for just jsGetAppInfo and
     * jsGetAccountInfo, so a page probing any other name here through jsBridgeMethodSupport gets
     * support=false from that screen.
     */
    String jsGetDeviceReport = "jsGetDeviceReport";
    // 设置标题栏显示
    String setTitleBarVisible = "setTitleBarVisible";
}
