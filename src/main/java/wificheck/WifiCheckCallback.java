package wificheck;

/**
 * Called by WifiChecker once the Wi-Fi name and password may be sent to the device.
 */
public interface WifiCheckCallback {
    /**
     * Never called when the password is refused or the user cancels a confirmation.
     */
    void onSuccess();
}
