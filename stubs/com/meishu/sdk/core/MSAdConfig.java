// Stand-in for the Meishu ad SDK's config: only its privacy controller, whose defaults allow nothing.
package com.meishu.sdk.core;

public class MSAdConfig {
    public static class CustomController {
        public boolean isCsjUsePhoneState() {
            return false;
        }

        public boolean isCanUsePermissionRecordAudio() {
            return false;
        }

        public String getDevImei() {
            return null;
        }

        public boolean isCanUseImsi() {
            return false;
        }

        public String getMacAddress() {
            return null;
        }

        public String getAndroidId() {
            return null;
        }

        public boolean isCanUseLocation() {
            return false;
        }

        public boolean isCanUsePhoneState() {
            return false;
        }

        public boolean isCanUseWifiState() {
            return false;
        }

        public boolean isCanUseAndroidId() {
            return false;
        }

        public boolean canUseMacAddress() {
            return false;
        }

        public boolean canReadInstalledPackages() {
            return false;
        }

        public boolean canUseNetworkState() {
            return false;
        }

        public String getOaid() {
            return null;
        }

        public boolean canUseStoragePermission() {
            return false;
        }
    }
}
