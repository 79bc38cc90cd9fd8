package app.netconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.DeviceIdUtils;
import com.pelrelio.base.PelrelioApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's reading of the net config that the config server sends (kept by CloudConfigManager
 * in the SDK preferences): server codes per country, server addresses, device models and the
 * network signatures.
 */
public class NetConfigManager implements ConfigProvider {
    private static final NetConfigManager INSTANCE = new NetConfigManager();
    private static final String SERVER_PREFIX = "__XM_SDK_SERVER_SP__";
    /** Setting: base URL of the big-data report service (this machine by default). */
    public static final String KEY_BIG_DATA_URL = "__XM_SDK_BIGDATA_URL_SP";

    public final CloudConfigManager cloud = new CloudConfigManager();

    public static NetConfigManager getInstance() {
        // Lazy init from the application, so getInstance works before any explicit init; it runs
        // only while appContext is null.
        if (INSTANCE.cloud.appContext == null && PelrelioApplication.getInstance() != null) {
            INSTANCE.init(PelrelioApplication.getInstance());
        }
        return INSTANCE;
    }

    /** The SDK's preferences, the file that OpenSelectActivity and the agreement pages read too. */
    public static SharedPreferences getSdkPrefs(Context context) {
        // The file name includes the device id, so each id has its own preferences file.
        return context.getSharedPreferences("__XM_SDK_SP" + DeviceIdUtils.getDeviceId(context), Context.MODE_PRIVATE);
    }

    @Override
    public void init(Context context) {
        // The application context is kept so no activity is held; the given context is used only
        // when that is null.
        cloud.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public String getAppKey() {
        return com.nordaren.utils.AppInfoUtil.getAuthKey();
    }

    /** The server address kept for a key, e.g. a region or a platform key. */
    @Override
    public String getHash(String value) {
        return cloud.getServerIp(value);
    }

    /** The address that marks a network (net_world, net_tel, ...) in the net_type map. */
    @Override
    public String getSignature(String value) {
        return cloud.getNetType(value);
    }

    public static String getServerCodeForCountry(String country) {
        return getInstance().lookupServerCode(country);
    }

    public String lookupServerCode(String country) {
        // An empty country skips the kept config and goes straight to the SDK's rule.
        String code = TextUtils.isEmpty(country) ? "" : cloud.getServerCodeByCountry(country);
        // no config kept for the country: the SDK's own rule, the one its login used
        return TextUtils.isEmpty(code) ? com.nordaren.core.sys.XmSystemImpl.serverCodeOf(country) : code;
    }

    /** The country whose server code is serverCode, or "" when none is kept. */
    public String getCountryByServerCode(String serverCode) {
        // The first key found wins if several countries share a code; getAll gives no fixed order.
        for (Map.Entry<String, ?> e : getSdkPrefs(cloud.appContext).getAll().entrySet()) {
            // String.valueOf lets non-string values compare by their text; a null serverCode never
            // matches.
            if (e.getKey().startsWith(SERVER_PREFIX) && String.valueOf(e.getValue()).equals(serverCode)) {
                return e.getKey().substring(SERVER_PREFIX.length());
            }
        }
        return "";
    }

    /** The country to log in to for a device, from the server code the device is on. */
    public String getServerByDeviceSID(String serverCode) {
        return getCountryByServerCode(serverCode);
    }

    public String getServerAddress(String region) {
        return cloud.getServerIp(region);
    }

    public String getBigDataBaseUrl(String serverCode) {
        return getSdkPrefs(cloud.appContext).getString(KEY_BIG_DATA_URL, "http://localhost:8080/");
    }

    /** Asks the config server whether this app may bind the device; null when unknown. */
    public Boolean checkCompatible(String uuid, String prefix) {
        // the check goes to the config host of the country the account logged in from
        cloud.country = XmSysManager.getInstance().xmGetUserLoginCountry();
        // Null means unknown, not false; unboxing it straight into a boolean throws.
        return cloud.checkBind(uuid, prefix);
    }

    /** The camera_type list of the config: [{"type": n, "model": [prefixes...]}, ...], or null. */
    public JSONArray getConfig() {
        String raw = getSdkPrefs(cloud.appContext).getString("__XM_SDK_CAMERATYPE_SP", "");
        try {
            // An empty or malformed stored list both give null, the same as having no config.
            return TextUtils.isEmpty(raw) ? null : new JSONArray(raw);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray loadDeviceModels() {
        return getConfig();
    }

    /**
     * The device type (0 plain, 1 PTZ, 2 side view, 3 panorama) whose model prefixes the first
     * part of devPara starts with; 0 without a config, -1 when the config names no such model.
     */
    public static int getDevTypeId(JSONArray config, String devPara) {
        if (config == null || config.length() == 0) {
            return 0;
        }
        // Only the text before the first '-' is matched, ignoring case: "ABC12-X9" gives "abc12".
        String model = devPara == null ? "" : devPara.split("-")[0].toLowerCase();
        for (int i = 0; i < config.length(); i++) {
            JSONObject type = config.optJSONObject(i);
            JSONArray models = type == null ? null : type.optJSONArray("model");
            for (int j = 0; models != null && j < models.length(); j++) {
                String prefix = models.optString(j).toLowerCase();
                // Empty prefixes are skipped since every model would start with them; the first
                // match in config order wins.
                if (!prefix.isEmpty() && model.startsWith(prefix)) {
                    // A matching entry without a "type" gives -1.
                    return type.optInt("type", -1);
                }
            }
        }
        return -1;
    }

    public static int getDevType(JSONArray config, String devPara) {
        return getDevTypeId(config, devPara);
    }

    /** The series digit of devPara (index 9, as XmDevice reads its HD level); "1" when absent. */
    public static String extractSeriesCode(String devPara) {
        // Needs at least 14 characters though only index 9 is read: a 14-character devPara whose
        // tenth character is '3' gives "3".
        if (devPara == null || devPara.length() < 14 || !Character.isDigit(devPara.charAt(9))) {
            return "1";
        }
        return devPara.substring(9, 10);
    }
}
