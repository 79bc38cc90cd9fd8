package presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import task.TaskExecutor;

/**
 * Asks the vendor's service, for the user's country, who made a device, whether a paid upgrade is
 * offered, and which pages sell cloud plans. The service address is the "base_url" setting of the
 * "device_presenter" preferences (this machine by default). Answers come back on the main thread;
 * when the service can't be reached the callback's failure method is called.
 */
public class DevicePresenter {
    public static final String PREFS = "device_presenter";
    public static final String KEY_BASE_URL = "base_url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080";

    public interface Callback {
        void onResult(boolean success, String brand, String hint);

        /** The lookup didn't complete; implementations override one of these names. */
        default void onCancel() { onFailed(); }

        default void onFailed() { onError(); }

        default void onError() {
        }
    }

    public interface UpgradeCallback {
        void onUpgradeCheck(boolean allow2Charge, String uuid, String url);

        void onNeedUpgrade();
    }

    private final Context context;
    private final String country;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DevicePresenter(Context context, String country) {
        // Keeps the application context when there is one, so a presenter that outlives a screen
        // doesn't hold on to it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.country = country;
    }

    public String getReferer() {
        // Read on every call, so a changed setting applies to the next request.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    private String url(String path, String... keyValues) {
        // country is always the first parameter. path is appended to the base as it is, so it must
        // start with "/".
        Uri.Builder b = Uri.parse(getReferer() + path).buildUpon().appendQueryParameter("country", country);
        // keyValues come in name/value pairs: an odd last name is dropped and a null value is sent
        // empty. Example: url("/x", "a", null, "b") gives base + "/x?country=<country>&a=".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            b.appendQueryParameter(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return b.build().toString();
    }

    public String getPurchaseUrl(String serverCode) {
        return url("/cloud/purchase", "serverCode", serverCode);
    }

    public String getGuidePurchaseUrl(String serverCode) {
        return url("/cloud/guide", "serverCode", serverCode);
    }

    /** The param object's fields as a form body, "name=value&...". */
    public String buildParams(Object param) {
        StringBuilder sb = new StringBuilder();
        // Walks up to Object, excluding Object itself, so inherited fields are included. Example:
        // fields id=7 and name "a b" give "id=7&name=a+b".
        for (Class<?> c = param.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields and compiler-made ones, such as an inner class's outer reference,
                // are skipped.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(param);
                    sb.append(sb.length() == 0 ? "" : "&").append(f.getName()).append('=')
                            .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
                } catch (Exception e) {
                    // a field that can't be read is left out
                }
            }
        }
        return sb.toString();
    }

    private JSONObject get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits on connecting and on each read, so a silent server ends in the failure
        // path.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // An HTTP error status makes getInputStream throw, which callers treat like an unreachable
        // service.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // A body that isn't a JSON object throws and takes the same failure path.
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /** Looks up the maker of the device: onResult(found, brand, hint), or a failure. */
    public void queryManufacturer(final String uuid, final Callback callback) {
        // The network call runs off the main thread, and both outcomes are posted back to it.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject o = get(url("/device/manufacturer", "uuid", uuid));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Missing fields read as false and as empty strings.
                            callback.onResult(o.optBoolean("found"), o.optString("brand"), o.optString("hint"));
                        }
                    });
                } catch (Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // onCancel falls through to onFailed and then onError unless the
                            // callback overrides one of them.
                            callback.onCancel();
                        }
                    });
                }
            }
        });
    }

    public void queryDevice(String uuid, Callback callback) {
        queryManufacturer(uuid, callback);
    }

    /** Asks whether a paid upgrade is offered; no answer means the plain upgrade path. */
    public void checkUpgrade(final UpgradeCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    // Any failure, including an error status or a non-JSON answer, ends in
                    // onNeedUpgrade.
                    answer = get(url("/upgrade/check"));
                } catch (Exception e) {
                    // unreachable: no paid upgrade
                }
                final JSONObject o = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (o == null) {
                            callback.onNeedUpgrade();
                        } else {
                            callback.onUpgradeCheck(o.optBoolean("allow2Charge"), o.optString("uuid"), o.optString("url"));
                        }
                    }
                });
            }
        });
    }
}
