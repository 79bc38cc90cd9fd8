package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Playback control. It combines camera control with the record, capture, stream-count and
 * interceptor interfaces, so any implementation must supply all of them.
 */
public interface IXmPlaybackCameraCtrl extends INordaRenCtrl ,INordaRenRecordCtrl,INordaRenCaptureCtrl,INordaRenStreamCalculator,IXmIntercepter{


    /**
     * Registers the callback for playback cache position. It is separate from the result listener
     * passed to xmStartPlayback.
     */
    void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback xmPlaybackPosCallback);
    /**
     * 开始视频回放
     * @param view 显示视图
     * @param cameraId 播放的摄像头id
     * @param remoteFile 视频文件回放具体信息
     * @param bufTime 允许缓存的Buffer长度，单位毫秒
     * @param cb 视频回放返回码回调
     */
    boolean xmStartPlayback(IXmGlView view, int cameraId, XmRemoteFile remoteFile, int bufTime, OnXmListener<Integer> cb);

    /**
     * 继续回放录像
     * @param cameraId 摄像头id
     * @param remoteFile 视频文件回放具体信息
     * @param station 播放位置 s单位
     * @param cb 播放结果回调
     * @return true 成功，false 失败
     */
    boolean xmContinewPlayback(int cameraId, XmRemoteFile remoteFile, int station, OnXmListener<Integer> cb);

}
