/*
 * Checker for device type 1 (PTZ): 360 linkage, calibration, cruise and guard are always refused;
 * other actions, including the newer PTZ track feature, fall through to the base parameter
 * parsing.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * 球机支持的特性检查
 */
public class PtzFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction action) {
        switch (action) {
            // 球机不支持360度联动
            case Feature_360union:
            // 球机不支持校准
            case Feature_calibrate:
            // 球机不支持巡航
            case Feature_PTZTrack:
            // 球机不支持布防
            case Feature_PTZGuard:
                return false;

            default:
                return super.isFeatureSupported(dev, action);
        }
    }
}
