/*
 * Maps a device's type number to a new checker instance on each call: 0 default, 1 PTZ, 2
 * side-look, 3 panorama, -1 unknown type. A null device or any other type yields null, which
 * FeatureCheckDispatcher turns into false.
 */
package app.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystemImpl;

/**
 * 文件: FeatureCheckerFactory.java
 * <p>
 * 功能: 设备检查工厂类
 * 	1、0为普通设备
 * 	2、1为球机
 * 	3、2为侧视检查
 * 	4、3为 全景摄像机
 **/

public class FeatureCheckerFactory {
    public static FeatureChecker createChecker(XmDevice xmDevice) {
        FeatureChecker checker = null;
        if (xmDevice == null) {
            // NULL_DEVICE 空设备，返回null
            checker = null;
        } else {
            checker = createCheckerByType(xmDevice);
        }

        return checker;
    }

    /**
     * Callers must pass a non-null device; createChecker does the null check before delegating
     * here.
     */
    public static FeatureChecker createCheckerByType(XmDevice xmDevice) {
        FeatureChecker checker = null;

        // 设备类型：0普通，1球机，2侧视检查，3全景摄像机，-1未知
        int devType = xmDevice.getmDevType();
        if (devType == 0) {
            // DEFAULT_DEV 普通设备
            checker = new DefaultFeatureChecker();
        } else if (devType == 1) {
            // PTZ_DEV 云台设备(球机)
            checker = new PtzFeatureChecker();
        } else if (devType == 2) {
            checker = new SidelookFeatureChecker();
        } else if (devType == 3) {
            // PANORAMA_DEV 全景设备
            checker = new PerspectiveFeatureChecker();
        } else if (devType == -1) {
            // UNKNOWN_TYPE_DEV 未知设备
            checker = new UnknownTypeFeatureChecker();
        } else {
            // 其他，报错
            XmSystemImpl.getInterfaceInstance().getConfig().log("@getCheckerFromParseDev unkown devtype:"+ devType);
        }

        // Null here means the type was not recognised; that type is only logged through the SDK
        // config.
        return checker;
    }
}
