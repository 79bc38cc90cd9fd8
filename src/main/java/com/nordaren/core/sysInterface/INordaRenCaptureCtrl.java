package com.nordaren.core.sysInterface;

/**
 * 抓图控制接口
 */
public interface INordaRenCaptureCtrl {
    /**
     * capture
     * @param path jpg文件存放路径(以/结尾，斜杠应该使用Linux斜杠)
     * @param uid
     * @param getSvrPic 是否获取服务器图片
     * @param cb 截图处理后的回调
     * @param isHighSnapshot 是否高清截图
     * @return  true 成功，false 失败
     */
    boolean xmCapture(String path, String uid, boolean getSvrPic, OnXmListener<String> cb, boolean isHighSnapshot);
}
