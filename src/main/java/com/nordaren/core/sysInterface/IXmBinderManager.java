package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmQRCodeBindInfo;

/**
 * 设备绑定管理器接口
 */
public interface IXmBinderManager {

    /**
     * 开始任务接口
     *  @param context
     *             上下文
     * @param uid
     *             uid
     * @param password
     *             密码
     */
    void beginWork(Context context, String uid, String password);


    /**
     * 开始有网模式下的配网任务
     * @param context
     * @param ssid
     * @param password
     */
    void beginJustConfigWifi(Context context,String ssid,String password);
    /**
     * 开始任务接口
     *  @param context
     *             上下文
     * @param uid
     *             uid
     * @param password
     *             密码
     * @param type
     *             连接类型
     */
    void beginWork(Context context, String uid, String password, XmLinkType type);

    /**
     * 继续配对wifi操作
     */
    void continueWork();

    /**
     * Ap 配wifi接口
     * @param context
     * @param uid
     * @param password
     */
    void beginApWork(Context context,String uid,String password);

    /**
     * Takes the same context, uid and password as beginWork and beginApWork, and returns nothing.
     * Any result can only arrive through the listener set with setOnBindListener.
     */
    void beginBoYunWork(Context context, String uid, String password);
    /**
     * ap配网连接接口
     *
     * @param context
     *            上下文
     * @param deviceInfo
     *             配网设备信息
     * @param ifModfiyApPsw
     *             是否需要更改ap密码
     */
    boolean beforeIpcApWork(Context context, XmBindInfo deviceInfo, int ifModfiyApPsw);

    /**
     * ap配网工作接口
     *
     * @param context
     *            上下文
     * @param deviceInfo
     *            ap配网中设备信息
     * @param wifipwd
     *            wifi密码
     */
    boolean beginIpcApWork(Context context, XmBindInfo deviceInfo, int wifipwd);


    /**
     * Unlike the uid and password starters, this takes a whole XmBindInfo, the same type used by
     * the ap methods. It returns a boolean, so a false result can be checked at once instead of
     * waiting for a callback.
     */
    boolean begin4gCameraWork(Context context, XmBindInfo bindInfo);

    /**
     * 暂停任务
     */
    void pauseWork();

    /**
     * 设置绑定界面回调
     *
     * @param listener
     *            绑定界面回调 {@link OnXmBindListener}
     */
    void setOnBindListener(OnXmBindListener listener);

    /**
     * 局域网搜索设备
     *
     * @param context
     *            上下文
     * @param uid
     *            设备uid
     * @param password
     *            设备密码
     * @param dhcp
     *            是否动态获取Ip true or false
     * @param wifiStatus
     *            是否需要配网
     */
    void beginLanWork(Context context, String uid, String password, boolean dhcp, int wifiStatus);

    /**
     * 退出所有绑定接口
     */
    void exitAllWork();

    /**
     * 退出搜索设备接口
     */
    void exitSearchWork();

    /**
     * 退出发送任务
     */
    void exitSendWork();

    /**
     * 生成二维码绑定信息
     *
     * @param sn
     * @param pwd
     * @param info
     */
    String createQRCodeStr(String sn, String pwd, XmQRCodeBindInfo info);

    /**
     * 设置设备过滤器
     *
     * @param filter
     */
    public void setDeviceFilter(IDeviceBindFilter filter);

    /**
     * 开始子基站任务
     *
     * @param context
     *            上下文
     * @param eseeId
     *            uid
     * @param cameraId
     *            摄像头id
     */
    boolean beginBaseStationSubWork(Context context, String eseeId, int cameraId);

}
