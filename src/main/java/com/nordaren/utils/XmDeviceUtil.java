package com.nordaren.utils;

import com.nordaren.core.sys.XmSysManager;

/**
 * Whether a device's server code is worth showing: only when it differs from the account's.
 */
public class XmDeviceUtil {
    public static boolean isShowServerCode(String serverCode) {
        // Null or empty gives false; the match ignores letter case.
        return StringUtils.isNotEmpty(serverCode) && !serverCode.equalsIgnoreCase(XmSysManager.getInstance().xmGetServerCode());
    }
}
