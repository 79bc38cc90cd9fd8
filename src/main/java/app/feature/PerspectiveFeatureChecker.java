/*
 * Checker for device type 3 (panorama): it logs each query, then refuses cruise, up-view,
 * overlook, guard, calibration and 360 linkage. Every other action goes to the parameter-based
 * rules in BaseFeatureChecker.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

import logging.Logger2;

/*
 * 全景摄像机支持特性检查
 */
public class PerspectiveFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction act) {
        // Debug log of the device type and action, written before any decision is made.
        Logger2.d("CHECK", "====check== " + dev.getmDevType() + " " + act);

        switch (act) {
            // 全景摄像机不支持巡航
            case Feature_PTZTrack:
            // 全景摄像机不支持仰视
            case Feature_perspectLookup:
            // 全景摄像机不支持俯视
            case Feature_perspectOverlooking:
            // 全景摄像机不支持布防
            case Feature_PTZGuard:
            // 全景摄像机不支持校准
            case Feature_calibrate:
            // 不支持360度联动
            case Feature_360union:
                return false;
            default:
                return super.isFeatureSupported(dev, act);
        }
    }
}
