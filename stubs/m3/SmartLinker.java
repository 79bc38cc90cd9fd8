package m3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.SmartLinkedModule;

import java.util.ArrayList;
import java.util.List;

import l3.SmartLinkCallback;
import l3.ISmartLinker;

/**
 * Stand-in for the smart-link Wi-Fi library's linker (not served; no radio here). A module in
 * reach is one put in {@link #inReach} (a test's call); it joins when the linker sends a Wi-Fi name,
 * and is reported like the library reports it, on the main thread, and kept in {@link #linked}. With none in reach the link
 * times out after {@link #timeoutMillis}.
 */
public class SmartLinker implements ISmartLinker {
    public static final List<SmartLinkedModule> inReach = new ArrayList<>();
    /** Modules that joined the Wi-Fi by smart link. */
    public static final List<SmartLinkedModule> linked = new ArrayList<>();
    public static long timeoutMillis = 60000;
    private static SmartLinker instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SmartLinkCallback listener;
    private boolean running;

    public static synchronized SmartLinker o() {
        if (instance == null) {
            instance = new SmartLinker();
        }
        return instance;
    }

    @Override
    public void c(SmartLinkCallback listener) {
        this.listener = listener;
    }

    @Override
    public void a(Context context, String password, String ssid) throws Exception {
        if (ssid == null || ssid.isEmpty()) {
            throw new Exception("no ssid");
        }
        running = true;
        handler.post(() -> {
            if (!running || listener == null) {
                return;
            }
            synchronized (inReach) {
                if (inReach.isEmpty()) {
                    return;
                }
                for (SmartLinkedModule m : inReach) {
                    listener.g(m);
                }
                linked.addAll(inReach);
                inReach.clear();
            }
            running = false;
            listener.onCompleted();
        });
        handler.postDelayed(() -> {
            if (running && listener != null) {
                running = false;
                listener.onTimeOut();
            }
        }, timeoutMillis);
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }
}
