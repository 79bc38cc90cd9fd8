// Stand-in for the CJ ad SDK's entry point: it keeps the privacy choices the app gives and loads nothing.
package cj.mobile;

import android.app.Application;

public class CJMobileAd {
    public static void privacyCompliance(Application application, boolean agreed) {
    }

    public static void isCanUseAppList(boolean canUse) {
    }
}
