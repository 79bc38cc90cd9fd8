/*
 * Fetches the SDK's cloud configuration and bind status over HTTPS and caches the config in the
 * SDK's SharedPreferences. refreshConfig records the context and current country and, when the
 * country changes, runs updateConfigWithFallback. That method tries fetchConfig on the primary
 * host and then on the alternate host, and each fetch retries once with the NTP auth key before
 * saveConfig writes the recognised sections of the reply. The getters read those cached sections
 * back under the static prefsLock, and buildUrl picks the host from the cached server_ip map.
 * checkBindWithJump follows the same two-key pattern against the bind-check endpoint.
 */
package app.netconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.pelrelio.R;
import com.nordaren.core.biz.BizAppUtil;
import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.DataConvertUtils;
import com.nordaren.utils.HttpsUtils;
import com.nordaren.utils.JsonUtils;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.AppHelper;

import config.SdkLogger;
import logging.Logger2;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfigManager {
    /**
     * Country whose config was last requested; refreshConfig refetches only when CountryPrefs
     * reports a different one, and getServerCode and checkBind read it.
     */
    public String country;
    /**
     * Context used by the prefs reads and resource lookups here; assigned by refreshConfig.
     */
    public Context appContext;
    /**
     * Static, so all instances take the same monitor for their prefs reads and for the saveConfig
     * commit.
     */
    public static final Object prefsLock = new Object();
    public String logTag = "PwLog";
    public int retryCount = 3;
    public int updateMode = 1;
    public SdkLogger logger;

    /**
     * The only result values parseBindResult accepts; anything else counts as no usable reply.
     */
    private final String BIND_CHECK_SUCCESS = "success";
    private final String BIND_CHECK_UNMATCH = "unmatched";
    private final String BIND_CHECK_NODETECT = "no_detection";


    /**
     * Returns the parsed reply only when its result field holds one of the three known values.
     * Empty input, invalid JSON, a missing result field (getString throws) or an unknown value all
     * yield null, which checkBindWithJump takes as its cue to retry.
     */
    public final JSONObject parseBindResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        JSONObject obj;
        try {
            Logger2.debug("CheckBind",  "@checkBindJumpContent " + raw);
            obj = new JSONObject(raw);

            if (obj.getString("result").equals(BIND_CHECK_UNMATCH) || obj.getString("result").equals(BIND_CHECK_NODETECT) || obj.getString("result").equals(BIND_CHECK_SUCCESS)) {
                return obj;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bind check against the primary host, with ntpFlag false.
     */
    public Boolean checkBind(String cameraMac, String prefix) {
        return checkBindWithJump(false, cameraMac, prefix);
    }

    /**
     * Maps the server's answer to a tri-state: true for success or no_detection, false for
     * unmatched, null when neither auth key produced a recognised reply. ntpFlag only chooses the
     * host in buildUrl; the retry below chooses the key.
     */
    public final Boolean checkBindWithJump(boolean ntpFlag, String cameraMac, String prefix) {
        int CHECK_DIFFREENCE = 0;
        int NO_BINDING = 1;
        int NO_DETECTION = 2;

        String paramDomainFormat = "https://%1$s/Client/CheckAppAuthWithJump";
        String url = buildUrl(ntpFlag, paramDomainFormat, country);
        String param = buildBindParams(cameraMac, prefix, false);
        // The raw reply goes straight to parseBindResult, so an empty or malformed reply leads to
        // the NTP-key retry.
        String content = HttpsUtils.post(url, param);
        Logger2.debug("BindFunc", "===postHttpsContent after!!=== url:" + url + " param:" + param + " content:" + content);
        if (logger != null) {
            logger.log("@checkBindWithJump url:{} param:{} content:{}", url, param, content);
        }
        JSONObject content_obj = parseBindResult(content);

        // First reply unusable: post again to the same URL, this time with the NTP auth key
        // instead of the regular one.
        if (content_obj == null) {
            param = buildBindParams(cameraMac, prefix, true);
            content = HttpsUtils.post(url, param);
            Logger2.debug("BindFunc", "===checkBindWithJump ntp postHttpsContent　url " + url + " param:" + param + " content:" + content);
            content_obj = parseBindResult(content);
        }

        if (content_obj != null) {
            try {
                String result = content_obj.getString("result");
                Integer status_code = null;

                if (result.equals(BIND_CHECK_UNMATCH)) {
                    status_code = NO_BINDING;
                } else if (result.equals(BIND_CHECK_NODETECT)) {
                    status_code = NO_DETECTION;
                } else if (result.equals(BIND_CHECK_SUCCESS)) {
                    status_code = CHECK_DIFFREENCE;
                }

                if (status_code == null) {
                    return null;
                }

                // no_detection counts as passing, so a reply {"result":"no_detection"} returns
                // true while {"result":"unmatched"} returns false.
                return status_code == CHECK_DIFFREENCE || status_code == NO_DETECTION;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Only JSON object text passes; array text such as [1], an empty string or null returns false.
     */
    public boolean isValidJson(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(raw);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Flattens the cached func_down_pps array into alternating ar/ra values; for example
     * [{ar:a1,ra:r1},{ar:a2,ra:r2}] gives {a1,r1,a2,r2}. Returns null when nothing is cached, the
     * text does not parse or any item lacks either field.
     */
    public String[] getModelPairs() {
        SharedPreferences sp = getPrefs(appContext);
        String raw;
        synchronized(prefsLock) {
            raw = sp.getString("__XM_SDK_MODel_SP", "");
        }

        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONArray items = new JSONArray(raw);

                // Two slots per item: index 2i holds ar and 2i+1 holds ra, so three items need six
                // slots.
                String[] pairs = new String[items.length() * 2];
                for (int i = 0; i < items.length(); ++i) {
                    pairs[i * 2] = items.getJSONObject(i).getString("ar");
                    pairs[i * 2 + 1] = items.getJSONObject(i).getString("ra");
                }

                return pairs;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    // 获取PanoEx列表
    public XmPanoEx[] getPanoExList() {
        // Rebuilds the lens_config entries saved by saveConfig. One malformed entry discards the
        // whole list and returns null, as does an empty cache.
        SharedPreferences sp = getPrefs(appContext);
        String panoExListRaw;
        synchronized(prefsLock) {
            panoExListRaw = sp.getString("__XM_SDK_PANOEX_SP", "");
            Logger2.log("PanoExDebug","devTypeJsonStr:"+panoExListRaw);
        }

        if (!TextUtils.isEmpty(panoExListRaw)) {
            try {
                JSONArray panoArr = new JSONArray(panoExListRaw);

                XmPanoEx[] panoExList = new XmPanoEx[panoArr.length()];
                for (int i = 0; i < panoArr.length(); ++i) {
                    JSONObject panoExItem = panoArr.getJSONObject(i);
                    // PanoTypeEx is stored as a decimal string and the byte field as hex, so a
                    // non-numeric PanoTypeEx throws here and ends in the null return.
                    long panoTypeEx = Long.valueOf(panoExItem.getString("PanoTypeEx"));
                    panoExList[i] = new XmPanoEx(panoTypeEx, panoExItem.getString("sensor"), panoExItem.getString("lens"), DataConvertUtils.hexToBytes(panoExItem.getString("byte")));
                    Logger2.log("PanoExDebug","getNet panoEx:"+panoExList[i].getmPanoTypeEx());
                }

                return panoExList;
            } catch (Exception ignored) {

            }
        }

        return null;
    }

    // 获取IOT用的ip
    public String getIotServerIp(String country) {
        // Looks up the cached IOT_server_ip_2 map by the lower-cased country; "US" reads key "us".
        // Returns an empty string when nothing is cached or the key is absent.
        JSONObject ips;
        SharedPreferences sp = getPrefs(appContext);
        String serverIpStr;
        synchronized (prefsLock) {
            serverIpStr = sp.getString("__XM_SDK_IOT_IP_SP", "");
        }
        Logger2.log("netconMImpl","xmReLocateCountry getServerIp serverIpstr" + serverIpStr);
        if (!TextUtils.isEmpty(serverIpStr)) {
            try {
                ips = new JSONObject(serverIpStr);
                return ips.getString(country.toLowerCase());
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Form body for the bind check; ntpFlag swaps the regular auth key for the NTP one.
     */
    public String buildBindParams(String cameraMac, String prefix, boolean ntpFlag) {
        return String.format("mac=%1$s&prefix=%2$s&key=%3$s", cameraMac, prefix, ntpFlag ? AppInfoUtil.getNtpAuthKey() : AppInfoUtil.getAuthKey());
    }

    public String buildConfigParams(String country, boolean ntpFlag) {
        SharedPreferences sp = getPrefs(appContext);
        String key = ntpFlag ? AppInfoUtil.getNtpAuthKey() : AppInfoUtil.getAuthKey();

        String version;
        synchronized (prefsLock) {
            version = sp.getString("__XM_SDK_VERSION_SP", "");
        }
        if (TextUtils.isEmpty(version)) {
            version = "0.0.0.0";
        }

        // -1 means the identifier has not been loaded yet; it must be loaded before it feeds
        // app_id and api_version.
        if (SdkConfigHolder.identifierCode == -1) {
            SdkConfigHolder.loadIdentifier(appContext);
        }


        return String.format("version=%1$s&code=%2$s&key=%3$s&app_id=%4$s&l=%5$s&zone=%6$s&api_version=%7$s&app_version=%8$s",
                version,
                country,
                key,
                SdkConfigHolder.identifierCode,
                Locale.getDefault().getLanguage(),
                TimeZone.getDefault().getRawOffset() / 1000,
                "Android." + SdkConfigHolder.identifierCode + ".001",
                "" + BizAppUtil.versionToInt(AppHelper.getVersionName(appContext)));
    }

    /**
     * Fills paramDomainFormat with a host from the cached server_ip map. For country cn it uses
     * webcn normally and weben when ntpFlag is set; other countries get the reverse.
     */
    public String buildUrl(boolean ntpFlag, String paramDomainFormat, String country) {
        SharedPreferences sp = getPrefs(appContext);
        // Built-in host (the config_host setting) used until a server_ip map with both webcn and weben keys has been saved.
        String ipv4 = appContext.getString(R.string.config_host);
        String ipv6 = ipv4;

        String serverIpStr;
        synchronized(prefsLock) {
            serverIpStr = sp.getString("__XM_SDK_IP_SP", "");
        }

        Logger2.log("netcoMIm","xmReLocateCountry getNetConfigUrl serverips " + serverIpStr);

        // If the JSON is bad or either key is missing, both hosts end up as the built-in
        // config_host: ipv6 was never overwritten, and ipv4 is reset below. The cached map is then
        // blanked so later calls skip parsing it.
        if (!TextUtils.isEmpty(serverIpStr)) {
            try {
                JSONObject ips = new JSONObject(serverIpStr);
                ipv4 = ips.getString("webcn");
                ipv6 = ips.getString("weben");
            } catch (Exception ignored) {
                ipv4 = appContext.getString(R.string.config_host);
                try {
                    Logger2.log("netcoMIm","xmReLocateCountry getNetConfigUrl XmSdkIpsSp set kong ");
                    // commit writes synchronously; a failure here is ignored because the fallback
                    // host is already chosen.
                    sp.edit().putString("__XM_SDK_IP_SP", "").commit();
                } catch (Exception ignored2) {
                }
            }
        }

        String url;
        // The comparison ignores case, so CN and cn take the domestic order; a null country throws
        // NullPointerException.
        if (country.toLowerCase().equals("cn")) {
            // 中国服
            url = ntpFlag ? String.format(paramDomainFormat, ipv6) : String.format(paramDomainFormat, ipv4);
        } else {
            // 国际服
            url = ntpFlag ? String.format(paramDomainFormat, ipv4) : String.format(paramDomainFormat, ipv6);
        }

        return url;
    }

    /**
     * All cached config goes through the prefs instance that NetConfigManager supplies.
     */
    public final SharedPreferences getPrefs(Context context) {
        return NetConfigManager.getSdkPrefs(context);
    }

    // 获取类型
    public String getNetType(String country) {
        // Returns the net_type entry for the country exactly as given, whereas the IP getters
        // lower-case it. Returns null when nothing is cached or the key is absent.
        SharedPreferences sp = getPrefs(appContext);
        String netTypeStr = null;
        synchronized (prefsLock) {
            netTypeStr = sp.getString("__XM_SDK_NETTYPE_SP", "");
        }
        JSONObject json = null;
        if (!TextUtils.isEmpty(netTypeStr)) {
            try {
                json = new JSONObject(netTypeStr);
                return json.getString(country);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 获取服务器标识
    public String getServerCode() {
        // Uses the country last set by refreshConfig.
        return getServerCodeByCountry(country);
    }

    // 获取服务器标识
    public String getServerCodeByCountry(String country) {
        // The key suffix is the upper-cased country, matching how saveConfig stores domain;
        // returns an empty string when unset.
        SharedPreferences sp = getPrefs(appContext);
        synchronized (prefsLock) {
            return sp.getString("__XM_SDK_SERVER_SP__" + country.toUpperCase(), "");
        }
    }

    // 获取ip
    public String getServerIp(String country) {
        // Same lookup as getIotServerIp but on the server_ip map, which buildUrl also reads.
        JSONObject ips;
        SharedPreferences sp = getPrefs(appContext);
        String serverIpStr;
        synchronized (prefsLock) {
            serverIpStr = sp.getString("__XM_SDK_IP_SP", "");
        }
        Logger2.log("netconMImpl","xmReLocateCountry getServerIp serverIpstr" + serverIpStr);
        if (!TextUtils.isEmpty(serverIpStr)) {
            try {
                ips = new JSONObject(serverIpStr);
                return ips.getString(country.toLowerCase());
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Puts each recognised section of an Initconfig reply into one editor, and nothing is
     * persisted until the final commit. Sections absent from the reply keep their previously
     * cached values.
     */
    public final void saveConfig(String content, String country) {
        Logger2.trace();
        LogUtil.i("purchases saveConfigInSp json:" + content + ", country:" + country);
        SharedPreferences sp = getPrefs(appContext);
        SharedPreferences.Editor editor = sp.edit();

        JSONArray cameraTypeConfig = JsonUtils.getJsonArray(content, "camera_type");
        if (cameraTypeConfig != null) {
            editor.putString("__XM_SDK_CAMERATYPE_SP", cameraTypeConfig.toString());
        }

        JSONArray panoInfoList = JsonUtils.getJsonArray(content, "lens_config");
        if (panoInfoList != null) {
            editor.putString("__XM_SDK_PANOEX_SP", panoInfoList.toString());
            // The logger is optional, so sections are saved whether or not setLogger has been
            // called.
            if (logger != null) {
                logger.log("@saveConfigInSp lens_config:{} ", panoInfoList.toString());
            }
        }


        JSONArray arModelSpSound = JsonUtils.getJsonArray(content, "func_down_pps");
        if (arModelSpSound != null) {
            editor.putString("__XM_SDK_MODel_SP", arModelSpSound.toString());
            if (logger != null) {
                logger.log("@saveConfigInSp func_down_pps:{} ", arModelSpSound.toString());
            }
        }

        JSONObject adConfigComplex = JsonUtils.getJsonObject(content, "ad_config_complex");
        if (adConfigComplex != null) {
            String str = adConfigComplex.toString();
            Logger2.log(logTag, "save ad_config_complex:" + str);
            editor.putString("__XM_SDK_AD_CPX_SP", str);
            if (logger != null) {
                logger.log("@saveConfigInSp ad_config_complex:{} ", str);
            }
            LogUtil.i("save ad_config_complex:" + str);
        }

        JSONObject ips = JsonUtils.getJsonObject(content, "server_ip");
        if (ips != null) {
            Logger2.log(logTag, "xmReLocateCountry saveConfigInSp IPS:" + ips.toString());
            editor.putString("__XM_SDK_IP_SP", ips.toString());
            if (logger != null) {
                logger.log("@saveConfigInSp server_ip:{} ", ips.toString());
            }
        }

        String server = JsonUtils.getString(content, "domain");
        // domain is stored per country, so switching countries keeps each country's server code.
        if (!TextUtils.isEmpty(server)) {
            Logger2.debug(logTag, "saveConfigInSp setserverCode:" + server + " country:" + country);
            editor.putString("__XM_SDK_SERVER_SP__" + country.toUpperCase(), server);
            if (logger != null) {
                logger.log("@saveConfigInSp country:{} domain:{} ", country, server);
            }
        }

        String version = JsonUtils.getString(content, "version");
        if (!TextUtils.isEmpty(version)) {
            editor.putString("__XM_SDK_VERSION_SP", version);
            if (logger != null) {
                logger.log("@saveConfigInSp version:{} ", version);
            }
        }

        JSONObject netType = JsonUtils.getJsonObject(content, "net_type");
        if (netType != null) {
            String str = netType.toString();
            editor.putString("__XM_SDK_NETTYPE_SP", str);
            Logger2.log(logTag, "save netType:" + str);
        }

        // 保存IOT用的ip
        JSONObject iotIpServer2 = JsonUtils.getJsonObject(content, "IOT_server_ip_2");
        if (iotIpServer2 != null) {
            String str = iotIpServer2.toString();
            editor.putString("__XM_SDK_IOT_IP_SP", str);
            Logger2.log(logTag, "save IOT_server_ip:" + str);
        }
        // 保存产品列表

        JSONObject productList = JsonUtils.getJsonObject(content, "product_list");
        if (productList != null) {
            String str = productList.toString();
            editor.putString("__XM_SDK_PRODUCT_LIST_SP", str);
        }

        // 保存软解相关机型列表
        JSONArray SoftDecoderModel = JsonUtils.getJsonArray(content, "Soft_Decoder_Model");
        LogUtil.i("saveConfigInSp: " + SoftDecoderModel);
        if (SoftDecoderModel != null) {
            editor.putString("__XM_SDK_SolftDecoderModel_LIST_SP", SoftDecoderModel.toString());
            Logger2.log(logTag, "save SoftDecoder_Model_list:" + SoftDecoderModel.toString());
            LogUtil.i("save SoftDecoder_Model_list:" + SoftDecoderModel.toString());
        }
        // 保存ping地址列表
        JSONObject pingIP= JsonUtils.getJsonObject(content, "ping_list");
        if (pingIP != null) {
            editor.putString("__XM_SDK_Ping_IP_List", pingIP.toString());
            Logger2.log(logTag, "save ping_list:" + pingIP.toString());
        }
        // Stored for any non-null value, so an empty string is also written, unlike domain and
        // version.
        String pingEndTime = JsonUtils.getString(content, "ping_end_time");
        if (pingEndTime != null) {
            editor.putString("__XM_SDK_Ping_End_Time", pingEndTime);
            Logger2.log(logTag, "save ping_end_time:" + pingEndTime);
        }
        // Committed under prefsLock, the same monitor the getters hold while reading.
        synchronized(prefsLock) {
            editor.commit();
        }
    }

    public void setLogger(SdkLogger logger) {
        this.logger = logger;
    }


    /**
     * Tries the primary host first and the alternate host only when that fails, so one call can
     * make up to four POSTs: two keys per host.
     */
    public final void updateConfigWithFallback(String country) {
        if (!fetchConfig(false, country)) {
            fetchConfig(true, country);
        }
    }


    /**
     * Returns true only after a reply parsed as a JSON object and was saved; exceptions are
     * printed and reported as false.
     */
    public final boolean fetchConfig(boolean ntpFlag, String country) {
        try {
            String paramDomainFormat = "https://%1$s/Client/Initconfig";
            String url = buildUrl(ntpFlag, paramDomainFormat, country);
            // The host follows ntpFlag, but the first attempt always sends the regular key; the
            // retry below repeats the post with the NTP key.
            String param = buildConfigParams(country, false);
            LogUtil.i("updateConfig url: " + url + " param:" + param);
            String content = HttpsUtils.post(url, param);
            LogUtil.i("updateConfig response content 1:" + content);

            if (!isValidJson(content)) {
                param = buildConfigParams(country, true);
                LogUtil.i("updateConfig url2: " + url + " param:" + param);
                content = HttpsUtils.post(url, param);
                LogUtil.i("updateConfig response content 2:" + content);
            }

            if (isValidJson(content)) {
                saveConfig(content, country);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Stores the context, then fetches config only when the current country differs from the
     * cached one. Repeated calls for the same country make no request, while a null country, as on
     * the first call, always triggers one.
     */
    public void refreshConfig(Context context) {
        appContext = context;
        String nextCountry = CountryPrefs.getCurrentCountry();

        if (country == null || !country.equals(nextCountry)) {
            country = nextCountry;
            LogUtil.i("purchases asyncUpdateConfig: ");
            updateConfigWithFallback(country);
        }
    }

}
