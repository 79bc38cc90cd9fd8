/*
 * Checker for device type 0: calibration, cruise, guard and 360 linkage are always refused, and
 * every other action is decided by the parameter parsing in BaseFeatureChecker.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/*
 * 普通/默认设备支持的特性检查
 */
public class DefaultFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction act) {
        switch (act) {
            //  不支持360度联动
            case Feature_360union:
            // 不支持校准
            case Feature_calibrate:
            // 不支持巡航
            case Feature_PTZTrack:
            // 不支持布防
            case Feature_PTZGuard:
                return false;
            default:
                return super.isFeatureSupported(dev, act);
        }
    }
}
