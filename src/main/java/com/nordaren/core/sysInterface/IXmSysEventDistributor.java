package com.nordaren.core.sysInterface;

import listener.FourGMgrDisconnectListener;
import listener.AccountRegisteredListener;
import listener.AlarmDownListener;
import listener.DebugListener;
import listener.DevAddListener;
import listener.AlarmListener;
import listener.DevDeleteListener;
import listener.DevOnlineStateListener;
import listener.DevRenameListener;
import listener.FFmpegDecodeErrListener;
import listener.FrameDateLengthListener;
import listener.InitedListener;
import listener.InviteListener;
import listener.InviteUpAckListener;
import listener.IotOnlineStateListener;
import listener.LoginedListener;
import listener.LogoutedListener;
import listener.MgrConnectTimeoutListener;
import listener.MgrDisconnectListener;
import listener.NetTfIndexFileInfoListener;
import listener.PlayDisconnectListener;
import listener.PlaybackCompleteListener;
import listener.PswModifyListener;
import listener.RealPlayWanToLanListener;
import listener.NativeCrashListener;

/**
 * 统一的SDK事件分发器
 */
public interface IXmSysEventDistributor {

    /**
     * 注册监听
     * @param listener  监听接口, {@link InitedListener}
     * @return
     */
    boolean registerOnInitedListener(InitedListener listener);

    /**
     * 解注册监听
     * @param cb  set the {@link InitedListener} that register before
     * @return
     */
    boolean unregisterOnInitedListener(InitedListener cb);

    /**
     * 注册监听
     * @param listener  {@link DevAddListener}
     * @return
     */
    boolean registerOnDevAddListener(DevAddListener listener);

    /**
     * 解注册监听
     * @param cb  set the {@link DevAddListener} that register before
     * @return
     */
    boolean unregisterOnDevAddListener(DevAddListener cb);

    /**
     * 注册设备删除监听
     * @param listener {@link DevDeleteListener}
     * @return
     */
    boolean registerOnDevDeleteListener(DevDeleteListener listener);

    /**
     *  解注册设备删除监听
     * @param cb  set the callback that register before
     * @return
     */
    boolean unregisterOnDevDeleteListener(DevDeleteListener cb);

    /**
     * 注册设备在线状态监听
     * @param listener 设备在线状态监听 {@link DevOnlineStateListener}
     * @return
     */
    boolean registerOnDevOnlineStateListener(DevOnlineStateListener listener);

    /**
     * 解注册设备在线状态监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnDevOnlineStateListener(DevOnlineStateListener cb);

    /**
     * 注册报警监听  @{@link AlarmListener}
     * @param listener 报警监听
     * @return
     */
    boolean registerOnAlarmListener(AlarmListener listener);

    /**
     * 解注册报警监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnAlarmListener(AlarmListener cb);

    /**
     * 注册Iot在线状态监听
     * @param listener {@link IotOnlineStateListener}
     * @return
     */
    boolean registerOnIotOnlineStateListener(IotOnlineStateListener listener);

    /**
     * 解注册Iot在线状态监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnIotOnlineStateListener(IotOnlineStateListener cb);

    /**
     * 注册设备重命名监听
     * @param listener {@link DevRenameListener}
     * @return
     */
    boolean registerOnDevRenameListener(DevRenameListener listener);

    /**
     * 解注册设备重命名监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnDevRenameListener(DevRenameListener cb);

    /**
     * 注册密码修改监听
     * @param cb {@link PswModifyListener}
     * @return
     */
    boolean registerOnPswModifyListener(PswModifyListener cb);

    /**
     * 解注册密码修改监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnPswModifyListener(PswModifyListener cb);

    /**
     * 注册邀请通知监听
     * @param cb {@link InviteListener}
     * @return
     */
    boolean registerOnInviteListener(InviteListener cb);

    /**
     * 解注册邀请通知监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnInviteListener(InviteListener cb);

    /**
     * 注册邀请应答监听
     * @param cb {@link InviteUpAckListener}
     * @return
     */
    boolean registerOnInviteUpAckListener(InviteUpAckListener cb);

    /**
     * 解注册邀请应答监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnInviteUpAckListener(InviteUpAckListener cb);

    /**
     * 注册帧数据长度监听
     * @param cb {@link FrameDateLengthListener}
     * @return
     */
    boolean registerOnFrameDateLengthListener(FrameDateLengthListener cb);

    /**
     * 解注册帧数据长度监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnFrameDateLengthListener(FrameDateLengthListener cb);

    /**
     * 注册设备回放完成回调
     * @param cb {@link PlaybackCompleteListener}
     * @return
     */
    boolean registerOnPlaybackCompleteListener(PlaybackCompleteListener cb);

    /**
     * 解注册设备回放完成回调
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnPlaybackCompleteListener(PlaybackCompleteListener cb);

    /**
     * 注册播放断开回调
     * @param cb {@link PlayDisconnectListener}
     * @return
     */
    boolean registerOnPlayDisconnectListener(PlayDisconnectListener cb);

    /**
     * 解注册播放断开回调
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnPlayDisconnectListener(PlayDisconnectListener cb);

    /**
     * 注册登录回调
     * @param cb  {@link LoginedListener}
     * @return true 表示注册成功
     */
    boolean registerOnLoginedListener(LoginedListener cb);

    /**
     * 解注册登录回调
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnLoginedListener(LoginedListener cb);

    /**
     * 注册sdk登出通知
     * @param cb {@link LogoutedListener}
     * @return
     */
    boolean registerOnLogoutedListener(LogoutedListener cb);

    /**
     * 解注册sdk登出通知
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnLogoutedListener(LogoutedListener cb);

    /**
     * 注册服务器连接断开通知
     * @param cb  {@link MgrDisconnectListener}
     * @return true 表示注册成功
     */
    boolean registerOnMgrDisconnectListener(MgrDisconnectListener cb);

    /**
     * 解注册服务器连接断开通知
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnMgrDisconnectListener(MgrDisconnectListener cb);

    /**
     * 注册服务器连接超时通知
     * @param cb {@link MgrConnectTimeoutListener}
     * @return
     */
    boolean registerOnMgrConnectTimeoutListener(MgrConnectTimeoutListener cb);

    /**
     * 解注册服务器连接超时通知
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnMgrConnectTimeoutListener(MgrConnectTimeoutListener cb);

    /**
     * 注册账号注册监听
     * @param cb {@link AccountRegisteredListener}
     * @return
     */
    boolean registerOnAccountRegisteredListener(AccountRegisteredListener cb);

    /**
     * 解注册账号注册监听
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnAccountRegisteredListener(AccountRegisteredListener cb);

    /**
     * 注册4g服务器连接断开回调
     * @param cb {@link FourGMgrDisconnectListener}
     * @return
     */
    boolean registerOn4GMgrDisconnectListener(FourGMgrDisconnectListener cb);

    /**
     * 解注册4g服务器连接断开回调
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOn4GMgrDisconnectListener(FourGMgrDisconnectListener cb);

    /**
     * 注册调试回调
     * @param debugListener  {@link DebugListener}
     * @return
     */
    boolean registerOnDebugListener(DebugListener debugListener);

    /**
     * 解注册调试回调
     * @param cb set the callback that register before
     * @return
     */
    boolean unregisterOnDebugListener(DebugListener cb);

    /**
     * 注册TF卡索引文件信息监听
     * @param listener {@link NetTfIndexFileInfoListener}
     * @return
     */
    boolean registerOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener listener);

    /**
     * 解注册TF卡索引文件信息监听
     * @param listener set NetTfIndexFileInfoListener that register before
     * @return
     */
    boolean unregisterOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener listener);

    /**
     * 注册实时播放外网切换局域网状态监听
     * @param listener {@link RealPlayWanToLanListener}
     * @return
     */
    boolean registerOnRealPlayWanToLanListener(RealPlayWanToLanListener listener);

    /**
     * 解注册实时播放外网切换局域网状态监听
     * @param listener set RealPlayWanToLanListener that register before
     * @return
     */
    boolean unregisterRealPlayWanToLanListener(RealPlayWanToLanListener listener);

    /**
     * 注册报警下载监听
     * @param listener {@link AlarmDownListener}
     */
    boolean registerOnAlarmDownListener(AlarmDownListener listener);

    /**
     * 解注册报警下载监听
     * @param cb  set AlarmDownListener that register before
     */
    boolean unregisterOnAlarmDownListener(AlarmDownListener cb);

    /**
     * Native崩溃日志回调
     * @param cb  {@link NativeCrashListener}
     */
    boolean registerOnNativeCrashListener(NativeCrashListener cb);

    /**
     * 解注册Native崩溃日志
     * @param cb  set NativeCrashListener that register before
     */
    boolean unregisteOnNativeCrashListener(NativeCrashListener cb);

    /**
     * 注册ffmpeg解码错误回调
     * @param cb  {@link FFmpegDecodeErrListener}
     */
    boolean registerOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener cb);

    /**
     * 解注册ffmpeg解码错误回调
     * @param cb set FFmpegDecodeErrListener that register before
     */
    boolean unregisterOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener cb);

}
