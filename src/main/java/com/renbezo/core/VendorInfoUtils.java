/*
 * Reports vendor facts from Build fields and from the installed versionCode of vendor system apps.
 * getVersionCode looks up a package through the SDK context's PackageManager and turns any failure
 * into null. The public methods then return an empty string instead of null when a value is not
 * available.
 */
package com.renbezo.core;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.ptg.adsdk.lib.PtgAdSdk;

public final class VendorInfoUtils {
    public static String encodedValue1 = "JEh6PQ==";
    public static String encodedValue2 = "PVF8PQ==";
    public static String encodedValue3 = "IERoP0g=";
    public static String encodedValue4 = "KkhtPUxl";
    public static String encodedValue5 = "OlRtJURl";
    public static String encodedValue6 = "Ok5iPVM=";

    /**
     * True when either BRAND or MANUFACTURER equals the fixed name, ignoring case; a null field
     * just fails its own check.
     */
    public static boolean isHonorDevice() {
        try {
            String brand = Build.BRAND;
            String manufacturer = Build.MANUFACTURER;
            if (brand != null && brand.equalsIgnoreCase("HONOR")) {
                return true;
            }
            return manufacturer != null && manufacturer.equalsIgnoreCase("HONOR");
        } catch (Exception e) {
            return false;
        }
    }

    public static String directGetHmsVersionCode() {
        // On a non-matching ROM this returns "" without touching PackageManager.
        if (!RomUtils.isHuawei()) {
            return "";
        }
        String version = getVersionCode("com.huawei.hwid");
        return version == null ? "" : version;
    }

    public static String getAppStoreVer() {
        try {
            String version = "";
            if (RomUtils.isHuawei()) {
                version = getVersionCode("com.huawei.appmarket");
            } else {
                // Manufacturers are compared ignoring case, and one not listed leaves version as
                // "".
                String value = Build.MANUFACTURER;
                if (value.equalsIgnoreCase("vivo")) {
                    version = getVersionCode("com.bbk.appstore");
                } else if (value.equalsIgnoreCase("xiaomi")) {
                    version = getVersionCode("com.xiaomi.market");
                } else if (value.equalsIgnoreCase("oppo")) {
                    String pkgName;
                    // From API 28 on, a different store package is looked up for this vendor than
                    // on older releases.
                    if (Build.VERSION.SDK_INT >= 28) {
                        pkgName = "com.heytap.market";
                    } else {
                        pkgName = "com.oppo.market";
                    }
                    version = getVersionCode(pkgName);
                }
            }
            return version == null ? "" : version;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getVersionCode(String packageName) {
        try {
            PackageInfo info = PtgAdSdk.getContext().getPackageManager().getPackageInfo(packageName, 0);
            if (info == null) {
                return null;
            }
            // The int versionCode is turned into text, for example 123 becomes "123".
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return null;
        }
    }
}
