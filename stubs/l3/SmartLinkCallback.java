package l3;

import com.hiflying.smartlink.SmartLinkedModule;

/**
 * Stand-in for the smart-link Wi-Fi library's link listener (not served): g reports a module that
 * joined, then onCompleted; onTimeOut when none joined in time.
 */
public interface SmartLinkCallback {
    void g(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
