package com.nordaren.core.sysInterface;

import androidx.annotation.NonNull;

/**
 * 录像控制接口
 */
public interface INordaRenRecordCtrl {
    /**
     * 注册录像监听接口
     * @param listener 录像监听 {@link OnXmRecordEventListener}
     * @return true 成功 ，false 失败
     */
    boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener listener);

    /**
     * 解注册录像监听接口
     * @param listener
     * @return true 成功 ，false 失败
     */
    boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener listener);


    /**
     * 是否正在录像
     * @return
     */
    boolean isRecording();

    /**
     * 开始录像
     * @param path mp4文件存放路径(以/结尾，斜杠应该使用Linux斜杠)
     * @param uid
     * @param isHigh 获取录像命名为标清或者高清文件
     * @return true 开始成功，false 失败
     */
    boolean xmRecord(String path, String uid, boolean isHigh);

    /**
     * 停止录像
     * @param cb {@link OnXmListener<String>} 停止结果回调
     */
    void xmStopRecord(@NonNull OnXmListener<String> cb);
}
