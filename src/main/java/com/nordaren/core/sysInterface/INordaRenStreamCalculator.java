package com.nordaren.core.sysInterface;

/**
 * 码流统计接口
 */
public interface INordaRenStreamCalculator {
    /**
     * 注册码流统计监听接口
     * @param listener {@link OnStreamCountListener}
     */
    void registerOnStreamCountListener(OnStreamCountListener listener);


    /**
     * 解注册码流统计监听接口
     * @param listener {@link OnStreamCountListener}
     */
    void unregisterOnStreamCountListener(OnStreamCountListener listener);


    /**
     * 设置码流返回监听
     * @param listener 见详细信息{@link OnGetStreamListener}, 不需监听时置为null
     */
    void setOnGetStreamListener(OnGetStreamListener listener);

    /**
     * 获取码流细节
     * @param listener 见详细信息{@link OnGetDetailStreamListener}, 不需监听时置为null
     */
    void setOnGetDetailStreamListener(OnGetDetailStreamListener listener);
}
