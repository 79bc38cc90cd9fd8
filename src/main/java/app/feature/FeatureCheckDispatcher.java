/*
 * Single entry point for feature checks: picks a checker by device type through
 * FeatureCheckerFactory, and returns false when no checker exists, as for a null device or an
 * unlisted type.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * 文件: FeatureCheckDispatcher.java
 * <p>
 * 功能: 设备特性分发工厂类
 * <p>
 **/

public class FeatureCheckDispatcher {
    public boolean isFeatureSupported(XmDevice xmDevice, XmFeatureAction featureAction) {
        FeatureChecker checker = FeatureCheckerFactory.createChecker(xmDevice);
        if(checker == null) {
            return false;
        } else {
            return checker.isFeatureSupported(xmDevice, featureAction);
        }
    }
}
