package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * 文件: FeatureChecker.java
 * <p>
 * 功能:
 * 1、特性决策类型检查类
 * 2、isFeatureSupported 是否支持该特性
 *    1、dev XmDevice
 *    2、action 检查的项
 *    3、return 特性是否支持
 **/

public interface FeatureChecker {
    /**
     * Returns whether the given device supports the given feature.
     */
    boolean isFeatureSupported(XmDevice xmDevice, XmFeatureAction action);
}
