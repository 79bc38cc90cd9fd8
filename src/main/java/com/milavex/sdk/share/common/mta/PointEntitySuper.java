/*
 * Builds one analytics event from the subclass's getters and stores it, encrypted, as a row in a
 * local "point" table. insertPointDB and insertPointDB_CurThread point mPointEntityClass at this
 * and fill in a missing timestamp, then call insertToDB. insertToDB checks the subclass gates and
 * has toMap collect every getter value by reflection. It then merges in the custom options and the
 * app and SDK fields, and toJsonString turns the map into one JSON string for the database. Device
 * identifiers come from DeviceProfile, except that a non-null getDeviceContext overrides carrier,
 * both IMEI slots and OAID.
 */
package com.milavex.sdk.share.common.mta;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.milavex.sdk.MilaVexSdk;
import com.milavex.sdk.AdEventReporter;
import com.milavex.sdk.DbManager;
import com.milavex.sdk.DbStatement;
import com.milavex.sdk.DeviceContext;
import com.milavex.sdk.DeviceProfile;
import com.milavex.sdk.Environment2;
import com.milavex.sdk.IdentityManager;
import com.milavex.sdk.ReflectMethods;
import com.milavex.sdk.SdkLogger;
import com.milavex.sdk.StringEncryptor;
import com.milavex.sdk.TaskExecutor;
import com.milavex.sdk.UrlValueEncoder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public abstract class PointEntitySuper {

    /**
     * Static and shared by every instance: counts how many times isShowLog has re-read the server
     * URL, so the check stops after eleven reads.
     */
    private static int index = 0;
    public static boolean isShowLog = false;

    /**
     * The object whose getters toMap invokes through reflection. toMap calls getClass on it, so it
     * must be set first; both insert methods assign this before inserting.
     */
    protected Object mPointEntityClass;

    public PointEntitySuper() {
    }

    /**
     * unique_key == app_id
     */
    public abstract String appId();

    private String category;
    private String sub_category;
    private String ac_type;
    private String device_type;
    private String device_model;
    private String vender;
    /**
     * Created once when the class loads, so every event in the process reports the same s_id.
     */
    private static final String mSessionId = UUID.randomUUID().toString();
    private String ext;
    private int is_emulator;
    private String timestamp;
    private String lat;
    private String lng;

    private String browserUA;
    private String resolution;
    private String screen_angle;
    private String screen_density;
    private int c_height, c_width;
    // 设备名，例如xiaomi
    private String brand;
    private String advid;

    private Map<String, String> options;

    private String wifi_id, wifi_mac;

    /**
     * In the string path of toJsonString, each written entry key is appended here. It is per
     * instance and never reset, so it keeps growing across calls.
     */
    private StringBuilder key = new StringBuilder("timedt,ac_type,category");

    private boolean isShowLog() {
        try {
            if (index > 10 || isShowLog) {
                return isShowLog;
            }
            Environment2.getServerUrl();
            isShowLog = Environment2.getServerUrl().startsWith("http://");
            index++;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * 首字母大写
     */
    public static String captureName(String str) {
        // Only ASCII 'a'..'z' (97-122) is shifted down by 32, so "abc" becomes "Abc" and "1abc" is
        // unchanged. An empty string throws ArrayIndexOutOfBoundsException.
        char[] cs = str.toCharArray();
        if (cs[0] > 96 && cs[0] < 123) {
            cs[0] -= 32;
            str = String.valueOf(cs);
        }
        return str;
    }

    /**
     * 首字母小写
     */
    public static String lowFirstChar(String str) {
        // The mirror of captureName: 'A'..'Z' (65-90) goes up by 32, so "Category" becomes
        // "category". toMap relies on this to turn getter names into keys.
        char[] cs = str.toCharArray();
        if (cs[0] > 64 && cs[0] < 91) {
            cs[0] += 32;
            str = String.valueOf(cs);
        }
        return str;
    }

    public String getCategory() {
        return category;
    }

    public String getSub_category() {
        return sub_category;
    }

    public String getAc_type() {
        return ac_type;
    }

    public String getdt() {
        return device_type;
    }

    public String getd_m() {
        return device_model;
    }

    /**
     * Getter names are the wire keys, because toMap strips "get" from each one. This value is
     * renamed to "_user_id", and getUser_id stays "user_id".
     */
    public String getSDK_User_id() {
        return IdentityManager.getInstance().getUserId();
    }

    public String getUser_id() {
        return DeviceProfile.getUserId();
    }

    public String gets_id() {
        return mSessionId;
    }

    public String getSha1() {
        return DeviceProfile.get().getSha1();
    }

    public String getVender() {
        return vender;
    }

    public String getBrand() {
        return brand;
    }

    public String getpkg() {
        return DeviceProfile.get().getPackageName();
    }

    public String getappver() {
        return DeviceProfile.get().getAppVersion();
    }

    /**
     * The os field is fixed at 1 for every event.
     */
    public int getOs() {
        return 1;
    }

    public String getos_ver() {
        return DeviceProfile.getOsVersion();
    }

    /**
     * Cached network type, where -1 means not read yet. A failed parse returns 0 without caching,
     * so the next call tries again.
     */
    int netType = -1;

    public int getnet_t() {
        try {
            if (netType > -1) {
                return netType;
            }
            netType = Integer.parseInt(String.valueOf(DeviceProfile.get().getNetType()));
            return netType;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A non-null DeviceContext from the subclass takes precedence. Otherwise the numeric carrier
     * code from DeviceProfile is returned as a string.
     */
    public String getCarrier() {
        if (getDeviceContext() != null) {
            return getDeviceContext().getCarrier();
        }
        return String.valueOf(DeviceProfile.get().getCarrierCode());
    }

    public String getImei() {
        if (!TextUtils.isEmpty(DeviceProfile.get().getImeiValue())) {
            return DeviceProfile.get().getImeiValue();
        }
        return "";
    }

    public String getand_id() {
        if (!TextUtils.isEmpty(DeviceProfile.get().getAndroidId())) {
            return DeviceProfile.get().getAndroidId();
        }
        return "";
    }

    public String getadvid() {
        return advid;
    }

    public String getaccid() {
        return Environment2.getConfig().getAccountId();
    }

    public String getGaid() {
        return DeviceProfile.get().getGaid();
    }

    public String getImei1() {
        if (getDeviceContext() != null) {
            return getDeviceContext().getImei1();
        }
        return DeviceProfile.get().getImei(0);
    }

    public String getImei2() {
        if (getDeviceContext() != null) {
            return getDeviceContext().getImei2();
        }
        return DeviceProfile.get().getImei(1);
    }

    public int getIs_New() {
        return Environment2.getConfig().isNew();
    }

    public String getOaid() {
        if (getDeviceContext() != null) {
            return getDeviceContext().getOaid();
        }
        return DeviceProfile.get().getOaid();
    }

    public int getIse() {
        return is_emulator;
    }

    public String getwma() {
        return wifi_mac;
    }

    public String getwid() {
        return wifi_id;
    }

    /**
     * Only "Asia/Shanghai" is reported as the offset "8". Any other zone is sent by its ID, for
     * example "Europe/Paris".
     */
    public String gettz() {
        if ("Asia/Shanghai".equals(TimeZone.getDefault().getID())) {
            return "8";
        }
        return TimeZone.getDefault().getID();
    }

    public String getSeq_id() {
        return "";
    }

    /**
     * An empty or non-numeric timestamp falls back to the current time, so "abc" yields now and
     * "1700" yields 1700.
     */
    public long getts() {
        if (TextUtils.isEmpty(timestamp)) {
            return System.currentTimeMillis();
        }
        try {
            return Long.parseLong(timestamp);
        } catch (Exception e) {
        }
        return System.currentTimeMillis();
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getExt() {
        return ext;
    }

    public String getua() {
        return browserUA;
    }

    public String getsr() {
        return resolution;
    }

    public String getsa() {
        return screen_angle;
    }

    public String getsd() {
        return screen_density;
    }

    public int getsh() {
        return c_height;
    }

    public int getsw() {
        return c_width;
    }

    /**
     * Created lazily, so this never returns null, and the null check in insertToDB always passes.
     */
    public Map<String, String> getOptions() {
        if (options == null) {
            options = new HashMap<>();
        }
        return options;
    }

    public void setCategory(String category) {
        SdkLogger.info("PointEntitySuper setCategory category = " + category);
        this.category = category;
    }

    public void setAc_type(String ac_type) {
        this.ac_type = ac_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setExt_string(String ext) {
        this.ext = ext;
    }

    public void setIs_emulator(int is_emulator) {
        this.is_emulator = is_emulator;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setBrowserUA(String browserUA) {
        this.browserUA = browserUA;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setAdvid(String advid) {
        this.advid = advid;
    }

    public void setScreen_density(String screen_density) {
        this.screen_density = screen_density;
    }

    public void setScreen_angle(String screen_angle) {
        this.screen_angle = screen_angle;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public void setC_height(int c_height) {
        this.c_height = c_height;
    }

    public void setC_width(int c_width) {
        this.c_width = c_width;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public void setWifi_mac(String wifi_mac) {
        this.wifi_mac = wifi_mac;
    }

    public void setWifi_id(String wifi_id) {
        this.wifi_id = wifi_id;
    }

    /**
     * Integers, Longs and anything whose text starts with "{" are written raw; everything else is
     * wrapped in quotes. For example 5 is written as 5, "x" as "x" in quotes, and {"a":1} as a
     * nested object.
     */
    private void append(StringBuilder stringBuilder, Object o) {
        if (o.toString().startsWith("{") || o instanceof Integer || o instanceof Long) {
            stringBuilder.append(o);
        } else {
            stringBuilder.append("\"" + o + "\"");
        }
    }

    /**
     * An empty map returns null, which insertToDB treats as nothing to store.
     */
    public String toJsonString(Map<String, Object> map) {
        if (map.isEmpty()) {
            return null;
        }

        StringBuilder item = new StringBuilder();
        // The fallback path runs when the map has neither category nor ac_type. It ignores the
        // map's entries and builds the JSON from this object's fields, adding the screen and
        // device fields only for "init" events. A JSONException is rethrown unchecked and caught
        // by insertToDB's handler.
        if (isMapException(map)) {
            JSONObject temp = new JSONObject();
            try {

                temp.put("category", category);
                temp.put("ac_type", ac_type);
                // If the subclass returns an empty appId, the SDK-wide app id is used instead.
                temp.put("unique_key", !TextUtils.isEmpty(appId()) ? appId() : MilaVexSdk.getInstance().getAppId());
                temp.put("sdkver", MilaVexSdk.getVersionName());
                temp.put("oaid", getOaid());
                temp.put("vender", vender);
                temp.put("brand", brand);
                temp.put("os_ver", getos_ver());
                temp.put("os", 1);
                temp.put("is_New", getIs_New());
                temp.put("pkg", getpkg());
                temp.put("d_m", getd_m());
                temp.put("pkg", getpkg());
                temp.put("net_t", getnet_t());
                temp.put("ts", getts());
                temp.put("ext", getExt());
                temp.put("appver", getappver());
                if (!TextUtils.isEmpty(getand_id())) {
                    temp.put("and_id", getand_id());
                }
                if (!TextUtils.isEmpty(getImei())) {
                    temp.put("imei", getImei());
                }

                if (!TextUtils.isEmpty(lat)) {
                    temp.put("lat", lat);
                }
                if (!TextUtils.isEmpty(lng)) {
                    temp.put("lng", lng);
                }
                if ("init".equals(category)) {

                    temp.put("sha1", getSha1());
                    temp.put("ua", getua());
                    temp.put("sha1", getSha1());
                    temp.put("ise", getIse());
                    temp.put("sr", getsr());
                    temp.put("sw", getsw());
                    temp.put("sh", getsh());
                    temp.put("sd", getsd());
                    temp.put("dt", getdt());
                    temp.put("dm", getd_m());
                    temp.put("tz", gettz());
                    temp.put("sa", getsa());
                }

                return temp.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        } else {
            // category and ac_type are written first. A missing one is emitted as the quoted text
            // "null".
            item.append("{\"category\":\"").append(map.get("category")).append("\",");
            item.append("\"ac_type\":\"").append(map.get("ac_type")).append("\",");

            // Only "init" events keep the device and screen keys. This removes entries from the
            // caller's map, not a copy.
            if (!"init".equals(map.get("category"))) {
                map.remove("sha1");
                map.remove("ua");
                map.remove("ise");
                map.remove("sr");
                map.remove("sw");
                map.remove("sh");
                map.remove("sd");
                map.remove("dt");
                map.remove("dm");
                map.remove("tz");
                map.remove("sa");
            }
            map.remove("category");
            map.remove("ac_type");

            // A comma is written before every entry after the first one written. Null values are
            // skipped without a comma.
            boolean first = false;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object o = entry.getValue();
                if (o != null) {
                    if (first) {
                        item.append(",");
                    }
                    key.append("," + entry.getKey());
                    item.append("\"").append(entry.getKey()).append("\":");
                    // Integers and Longs pass through as numbers. Strings are URL-encoded unless
                    // urlEncodeFilter exempts the key. Other objects become their toString text,
                    // which append then quotes unless it starts with "{".
                    if (o instanceof Integer) {
                        o = Integer.parseInt(o.toString());
                    } else if (o instanceof Long) {
                        o = Long.parseLong(o.toString());
                    } else if (o instanceof String) {
                        if (urlEncodeFilter(entry.getKey())) {
                            o = o.toString();
                        } else {
                            o = UrlValueEncoder.encode((String) o);
                        }
                    } else {
                        o = o.toString();
                    }

                    append(item, o);
                    first = true;
                }
            }
            item.append("}");
            return item.toString();
        }
    }

    /**
     * 此处黑名黑名单 无需进行url转码等处理
     */
    private boolean urlEncodeFilter(String value) {

        // These two keys are exempt from URL encoding, so a motion_before value like {"x":1}
        // reaches append unchanged and is embedded as a nested object.
        String[] filter = {"motion_before", "motion_after"};

        List<String> filterList = Arrays.asList(filter);
        if (filterList.contains(value)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for a null map or when both keys are absent. One of category or ac_type is
     * enough for the string path.
     */
    public boolean isMapException(Map<String, Object> map) {
        if (map == null || (map.get("category") == null && map.get("ac_type") == null)) {
            return true;
        }
        return false;
    }

    /**
     * Each "get" method reported by ReflectMethods becomes a key: "get" is stripped and the first
     * letter lowered, so getnet_t gives net_t and getts gives ts. getLogs and getDeviceContext are
     * excluded. Null and empty-string values are dropped. A failing getter is logged and skipped,
     * so one bad getter does not lose the event.
     */
    public Map<String, Object> toMap() {

        List<Method> methods = ReflectMethods.getMethods(mPointEntityClass.getClass());

        Map<String, Object> item = new HashMap<>(methods.size());

        for (Method method : methods) {
            if (!method.getName().startsWith("get") || method.getName().equals("getLogs") || method.getName().equals("getDeviceContext")) {
                continue;
            }
            try {
                Object value = method.invoke(mPointEntityClass);

                String name = method.getName().substring(3);
                name = PointEntitySuper.lowFirstChar(name);

                if (value == null || (value instanceof String && TextUtils.isEmpty((String) value))) {
                    continue;
                }

                // Fixes key spellings: for example, getSDK_User_id gives "sDK_User_id", which
                // matches "sdk_user_id" here and becomes "_user_id". "class" from getClass is
                // discarded.
                if (name.equalsIgnoreCase("content_length")) {
                    name = "content-length";
                } else if (name.equalsIgnoreCase("content_type")) {
                    name = "content-type";
                } else if (name.equalsIgnoreCase("user_id")) {
                    name = "user_id";
                } else if (name.equalsIgnoreCase("sdk_user_id")) {
                    name = "_user_id";
                } else if (name.equalsIgnoreCase("class")) {
                    continue;
                }

                item.put(name, value);

            } catch (Throwable e) {
                SdkLogger.error("name " + method.getName() + e.getMessage());
            }
        }

        return item;
    }

    /**
     * The timestamp is filled on the caller's thread so that ts records when the event was raised,
     * not when the executor runs it. No callback is passed.
     */
    public void insertPointDB() {
        mPointEntityClass = this;

        if (TextUtils.isEmpty(timestamp)) {
            setTimestamp(String.valueOf(System.currentTimeMillis()));
        }

        TaskExecutor.ThreadPoolHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                insertToDB(null);
            }
        });
    }

    /**
     * Same as insertPointDB, but the insert runs synchronously on the calling thread.
     */
    public void insertPointDB_CurThread() {
        mPointEntityClass = this;

        if (TextUtils.isEmpty(timestamp)) {
            setTimestamp(String.valueOf(System.currentTimeMillis()));
        }

        insertToDB(null);
    }

    /**
     * A blocked ac_type or an empty appId returns silently, and the listener is never called in
     * those cases.
     */
    public void insertToDB(final DbManager.Callback listener) {
        try {
            if (isAcTypeBlock()) {
                return;
            } else {
                if (TextUtils.isEmpty(appId())) {
                    return;
                }
            }
            Map<String, Object> map = toMap();
            if (getOptions() != null) {

                // toMap picks up getOptions as an "options" entry. It is removed and its pairs
                // merged flat, so an option key equal to a built-in key replaces that value.
                map.remove("options");

                //以键值对的方式存储自定义参数 如f1=v1,f2=v2...
                map.putAll(getOptions());
            }

            // Put after the options merge, so these two values always win over custom options.
            map.put("unique_key", appId());
            map.put("sdkver", MilaVexSdk.getVersionName());

            final String item = toJsonString(map);


            if (TextUtils.isEmpty(item)) {
                return;
            }
            if (isShowLog()) {
                SdkLogger.debug("statistic dc_debug item = " + item);
            }

            // With no helper the event is dropped and the listener is not told.
            SQLiteOpenHelper helper = DbManager.getHelper();
            if (helper != null) {
                SQLiteDatabase db = helper.getWritableDatabase();
                DbStatement.Insert.Builder builder = new DbStatement.Insert.Builder();
                builder.setTable("point");
                Map<String, Object> values = new HashMap<String, Object>();

                // The row stores only the encrypted JSON, and encryption = 1 marks it as
                // encrypted.
                values.put("item", StringEncryptor.encrypt(item, "gt_android_point"));
                values.put("encryption", 1);

                builder.setValues(values);

                // Success and failure are both forwarded to the optional listener, and failures
                // are also logged.
                DbManager.execute(db, builder.build(), new DbManager.Callback() {
                    @Override
                    public void onFailed(Throwable paramThrowable) {
                        if (listener != null) {
                            listener.onFailed(paramThrowable);
                        }
                        SdkLogger.error("MTA failed cb: " + paramThrowable.getMessage());
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }
        } catch (Throwable paramThrowable) {
            // Any throwable is reported and logged but not rethrown, and the listener is not
            // notified.
            AdEventReporter.reportError(paramThrowable);
            SdkLogger.error("PointEntitySuper insert db error", paramThrowable);
        }

    }


    /**
     * Returning true stops the event before any map is built or any row is written.
     */
    public abstract boolean isAcTypeBlock();

    /**
     * A non-null result replaces DeviceProfile as the source for carrier, both IMEI slots and
     * OAID.
     */
    public abstract DeviceContext getDeviceContext();
}
