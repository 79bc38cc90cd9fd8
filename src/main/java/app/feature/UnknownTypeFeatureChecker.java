/*
 * Checker for devices whose type is -1: it refuses the same four actions as the default checker,
 * namely 360 linkage, calibration, cruise and guard, and defers all others to the base rules.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * 未知设备，用于校验其支持特性
 */
public class UnknownTypeFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction action) {
        switch (action) {
            // 不支持360度联动
            case Feature_360union:
            // 不支持校准
            case Feature_calibrate:
            // 不支持巡航
            case Feature_PTZTrack:
            // 不支持布防
            case Feature_PTZGuard:
                return false;

            default:
                return super.isFeatureSupported(dev, action);
        }
    }
}
