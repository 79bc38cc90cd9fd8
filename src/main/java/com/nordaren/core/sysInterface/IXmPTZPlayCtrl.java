package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * 云台播放逻辑接口
 */
public interface IXmPTZPlayCtrl extends IXmSecurityPlayCtrl {
    /**
     * 开始云台任务
     * @param cameraId 摄像头id
     * @param uid 设备id
     * @param mode 设置参数类型
     * @param isHd 抓图是否存储为高清文件
     * @return true 成功 ， false 失败
     */
    boolean startPTZ(int cameraId, String uid, XmPtzMode mode, boolean isHd);

    /**
     * 停止云台任务
     * @param fastStop 结果回调
     * @return true 成功, false 失败
     */
    boolean stopPTZ(OnXmSimpleListener fastStop);

    /**
     * 云台任务是否正在执行中
     * @return true 执行中, false 未执行
     */
    boolean isPTZPlaying();

    /**
     * 抓图是否截取完成
     * @return true 成功, false 失败
     */
    boolean isCaptureTaskCompleted();

    /**
     * 当发生错误时，选择继续下一个步骤
     * @return  true 成功， false 失败
     */
    boolean contineAtLastErrorStep();

    /**
     * 注册云台处理监听
     * @param listener  详细信息查看 {@link OnPTZProcessListener}
     */
    void registerOnPTZProcessListener(OnPTZProcessListener listener);

    /**
     * 解注册处理监听
     * @param listener  详细信息查看 {@link OnPTZProcessListener}
     */
    void unregisterOnPTZProcessListener(OnPTZProcessListener listener);

    /**
     * 设置保存路径,必须配合{@link #startPTZ(int, String, XmPtzMode, boolean)} 使用
     */
    void setPtzSubPicSavePath(String str);

    /**
     * 设置设备安防密码
     * @param psw 安全密码
     * @return true, 开始执行设置动作，false,失败
     */
    public boolean setRealPlaySecurityPsw(String psw);

    /**
     * 播放云台拼图
     * @param view
     * @param owner
     * @return
     */
    public boolean playUnionPicture(IXmGlView view, String owner);
    /**
     * 设置播放拼图所属账号
     * @return true, ok  false, 失败
     */
    public boolean setRealPlayOwnerAccount(int channel, String ownerAccount);
}
