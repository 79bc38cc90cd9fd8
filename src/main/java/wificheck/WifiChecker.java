package wificheck;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nordaren.utils.ToastHelper;
import com.pelrelio.R;
import com.pelrelio.widget.dialog.PwInfoDialog;

/**
 * Checks the Wi-Fi name and password the user gave before a device is sent them. A password of 1
 * to 7 characters can't be a WPA password and is refused; an empty one (an open network) and,
 * when asked, a 5 GHz network the phone is on need the user's confirmation.
 */
public class WifiChecker {

    public static void check(Context context, String ssid, String password, boolean checkPassword,
                             boolean checkBand, WifiCheckCallback callback) {
        // 1 to 7 characters is below the 8-character WPA minimum, so the password is refused with
        // a toast and the callback is never called.
        if (checkPassword && password != null && password.length() > 0 && password.length() < 8) {
            ToastHelper.showLongResource(context, R.string.please_enter_the_correct_wifi_password);
            return;
        }
        // Reached only with a null or empty password. Once the user confirms, the band check
        // follows.
        if (checkPassword && (password == null || password.isEmpty())) {
            confirm(context, R.string.wifi_psw_null, () -> checkBand(context, checkBand, callback));
            return;
        }
        checkBand(context, checkBand, callback);
    }

    private static void checkBand(Context context, boolean checkBand, WifiCheckCallback callback) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Frequency is in MHz, and above 4900 means 5 GHz. The network checked is the one the
        // phone is on, not ssid.
        if (checkBand && info != null && info.getFrequency() > 4900) {
            confirm(context, R.string.add_device_wifi_maybe_5g, callback);
        } else {
            callback.onSuccess();
        }
    }

    private static void confirm(Context context, int message, WifiCheckCallback onOk) {
        PwInfoDialog dialog = new PwInfoDialog(context);
        dialog.setContentTextRes(message);
        dialog.setOkTextRes(R.string.confirm, onOk::onSuccess);
        // Cancel only closes the dialog; nothing is called.
        dialog.setCancelTextRes(R.string.cancel, () -> { });
        dialog.show();
    }
}
