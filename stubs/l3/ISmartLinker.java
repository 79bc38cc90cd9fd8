package l3;

import android.content.Context;

/**
 * Stand-in for the smart-link Wi-Fi library's linker interface (not served): c sets the listener,
 * a starts sending the Wi-Fi name and password, stop ends it.
 */
public interface ISmartLinker {
    void c(SmartLinkCallback listener);

    void a(Context context, String password, String ssid) throws Exception;

    void stop();
}
