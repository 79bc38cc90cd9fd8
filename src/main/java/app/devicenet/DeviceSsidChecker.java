/*
 * Reports whether a WiFi SSID starts with one of four fixed prefixes; a null or empty SSID is
 * always rejected.
 */
package app.devicenet;

public class DeviceSsidChecker {

    public static final boolean isKnownDeviceSsid(String ssid) {
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        return ssid.startsWith("PWIOT-") || ssid.startsWith("IPC365_AP-")
                || ssid.startsWith("PW_MT7682-") || ssid.startsWith("QQ");
    }
}
