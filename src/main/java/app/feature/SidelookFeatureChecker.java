/*
 * Checker for device type 2: only the side-look action is refused outright; every other action is
 * decided by the base parameter parsing.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/*
 * 设备类型2支持特性检查
 */
public class SidelookFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction action) {
        switch (action) {
            // 不支持侧视
            case Feature_perspectSidelook:
                return false;
            default:
                return super.isFeatureSupported(dev, action);
        }
    }
}
