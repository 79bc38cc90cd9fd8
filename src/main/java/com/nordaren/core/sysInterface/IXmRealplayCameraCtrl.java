package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * 视频实时播放逻辑接口
 */
public interface IXmRealplayCameraCtrl extends INordaRenCtrl,INordaRenRecordCtrl,INordaRenCaptureCtrl,INordaRenStreamCalculator,IXmIntercepter{


    /**
     * 启动播放<br/>
     * @param view 用于播放视频的surface view
     * @param cb 启动播放结果回调
     * @param iStreamId 流id
     * @return  true 成功， false 失败
     */
    boolean xmStart(IXmGlView view, int iStreamId, OnXmStartResultListener cb);

    /**
     * 启动播放
     * @param view  用于播放视频的surface view
     * @param frame_rate 帧率
     * @param streamId 流id
     * @param cb 启动播放结果回调
     * @return true 成功， false 失败
     */
    boolean xmStart(IXmGlView view, int frame_rate, int streamId, OnXmStartResultListener cb);

    /**
     * 获取当前流模式
     * @return  {@link XmStreamMode}
     */
    XmStreamMode getStreamMode();

    /**
     * 切换流模式 hd <=>  sd
     * @param streamMode 流模式 hd or  sd
     * @param cb 流切换结果回调
     * @return true 成功，false  失败
     */
    boolean xmSwitchStream(XmStreamMode streamMode, OnXmSimpleListener cb);


    /**
     * Overload of the inherited xmCapture. This one takes a file prefix, width, height and step
     * instead of a uid and high-snapshot flag. The saved path is delivered through cb.
     */
    boolean xmCapture(String path, String filePrefix, int width, int height, int step, OnXmListener<String> cb);



    /**
     * Has the same uid and getSvrPic pair as the inherited xmCapture, plus a file prefix. It has
     * no high-definition flag, and the result path is delivered through cb.
     */
    boolean xmThumbnail(String path, String filePrefix, String uid, boolean getSvrPic, OnXmListener<String> cb);

    /**
     * 云台是否需要旋转
     * @param bNeedRotate true 需要旋转，false 否
     */
    void setPtzNeedRotate(boolean bNeedRotate) ;

    /**
     * 获取jpg尾部数据
     * @return
     */
    public byte[] xmGetJpgTail();


    /**
     * 解注册流模式状态监听
     * @param listener
     */
    void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    /**
     * 注册流模式状态监听
     * @param listener
     */
    void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener);
}
