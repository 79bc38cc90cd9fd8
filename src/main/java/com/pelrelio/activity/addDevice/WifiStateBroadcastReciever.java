package com.pelrelio.activity.addDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Tells its listener when Wi-Fi is switched on or off and when the network connection comes or goes.
 */
public class WifiStateBroadcastReciever extends BroadcastReceiver {

    public interface WifiStateListener {
        void onWifiEnableChanged(boolean enabled);

        void onWifiConnectivityChanged(boolean connected);
    }

    private final Context context;
    private WifiStateListener listener;
    private boolean registered;

    public WifiStateBroadcastReciever(Context context) {
        // Application context, so a receiver kept beyond its screen does not hold the Activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister() {
        // The flag makes a second unregister a no-op; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // Read once into a local, so a setListener(null) between the check and the call cannot
        // null it.
        WifiStateListener l = listener;
        if (l == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // ENABLING, DISABLING and UNKNOWN are ignored; only the final states are reported.
            if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                l.onWifiEnableChanged(state == WifiManager.WIFI_STATE_ENABLED);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Any active, connected network counts, including mobile data.
            l.onWifiConnectivityChanged(info != null && info.isConnected());
        }
    }
}
