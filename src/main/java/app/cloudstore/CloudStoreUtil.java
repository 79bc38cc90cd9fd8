/*
 * Static helpers behind the device cloud-service features: posting account, binding and payment
 * parameters, querying cloud-service and 4G card details, and downloading, editing and uploading a
 * day's cloud index file. Queries follow a refresh schedule kept in SharedPrefs.
 * filterDevicesToQuery picks the devices whose refresh time has passed, loadCachedCloudInfo serves
 * the rest from cache, and parseCloudInfoResponse stores each reply with its next refresh time.
 * Most HTTP posts retry once with the other app key when the reply is empty or reads Permission
 * denied. The asynchronous set-time chain runs checkCloudSetTime, checkCloudValid,
 * requestCloudCredential, downloadIndexFile and uploadIndexFileForDelete through the callback
 * classes.
 */
package app.cloudstore;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrelio.biz.cloud.ResultCloudErr;
import com.pelrelio.model.Data4GTraffic;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.NetData;
import com.pelrelio.myutil.CloudStorageUtils;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.DnsUtils;
import com.pelrelio.myutil.StringUtils;
import com.nordaren.core.biz.BizAppUtil;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.HttpsUtils;
import com.nordaren.utils.StrUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.date.DateStore;
import timeutil.CalendarUtils;
import timeutil.TimeFormatter;
import app.storage.StoragePaths;
import app.netconfig.NetConfigManager;
import app.util.AppTypeUtil;
import logging.Logger2;
import debuglog.DebugLogger;
import app.settings.SharedPrefs;

public class CloudStoreUtil {
    private static final String TAG = "BizCloudStoreUtilTAG";
    private static final String URL_APP_INT = "https://app-intl.example/Api/Api_Interactive";
    private static final String URL_APP_CN = "https://app-cn.example:20443/Api/Api_Interactive";

    /**
     * Prefix for the cached cloud JSON of each device; the user id and the uuid are appended
     * directly, with no separator.
     */
    private static final String KEY_CLOUD_INFORMATION = "SP_KEY_QueryCloudInformation_Json";


    /**
     * Format that takes the user id; it stores the dialog_limit_min value read from a
     * cloud-information reply.
     */
    private static final String KEY_INTERVAL_SECOND_DIALOG = "SP_KEY_SHOW_DIALOG_INTERVAL-%d";
    private static final String KEY_LAST_REFRESH_TIME = "SP_KEY_LAST_MONDAY";
    /**
     * Format that takes the user id and uuid; it stores the epoch millis after which the device
     * must be queried again.
     */
    private static final String KEY_LAST_REFRESH_LIMIT_TIME = "SP_KEY_LAST_REFRESH_LIMIT_TIME-%d-%s";
    /**
     * Format that takes the user id and uuid; it stores the millis when the matching cloud
     * function was first seen, and -1 means unset.
     */
    private static final String KEY_LAST_SHOW_TEXT_VIDEO_TIME = "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s";
    /**
     * Format that takes the user id and uuid; it stores the millis of the last reply that gave
     * this device a result.
     */
    private static final String KEY_LAST_REQUEST_TIME = "SP_KEY_LAST_REQUEST_TIME-%d-%s";
    /**
     * Posts an account cancellation for the current user id and reports whether the server's
     * result_code was 0. The first request uses the primary or secondary key, as isPrimaryKey
     * chooses. Returns false when both attempts fail, when result_code is not 0, or when the reply
     * is not JSON with an integer result_code.
     */
    public static final Boolean deleteAccount(String userCode, boolean isPrimaryKey) {
        String url = "";
        String key = "";
        if (XmSysManager.getInstance().xmGetUserLoginCountry().toLowerCase().equals("")) {
            url = "https://pay-cn.example:20001/Api/Api_cancellation_account";
        } else {
            url = "https://pay-intl.example/Api/Api_cancellation_account";
        }
        if (isPrimaryKey) {
            key = AppInfoUtil.getPrimaryKey();
        } else {
            key = AppInfoUtil.getSecondaryKey();
        }

        String name = String.format(Locale.getDefault(), "", "", userCode);
        String param = String.format("name=%1$s&key=%2$s&user_id=%3$s", name, key, XmSysManager.getInstance().xmGetCurAccount().getmUserId());
        Logger2.debug(TAG, "BizCloudStoreUtil DeleteAccount url:" + url);
        String content = HttpsUtils.post(url, param);
        // An empty or Permission denied reply swaps to the opposite key for exactly one retry; a
        // second empty or denied reply ends with false.
        if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
            if (isPrimaryKey) {
                key = AppInfoUtil.getSecondaryKey();
            } else {
                key = AppInfoUtil.getPrimaryKey();
            }
            content = HttpsUtils.post(url, String.format("name=%1$s&key=%2$s&user_id=%3$s", name, key, XmSysManager.getInstance().xmGetCurAccount().getmUserId()));
            if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
              
                return false;
            }
        }


        try {
            JSONObject object = new JSONObject(content);
            int code = object.getInt("result_code");
            if (code == 0) {
                
                return true;
            } else {
              
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    /**
     * Thin entry point; requestCloudCredential holds the retry logic and the split between the
     * error callback and the credential callback.
     */
    public static void requestCredential(final Time time, final int cameraId, final CloudResultCallback callback, final CredentialCallback callback1) {
        requestCloudCredential(time, cameraId, callback, callback1);
    }
    /**
     * 向服务器上报设备绑定信息
     */
    public static void bindEvent(Context context, String country, MdXmDevice mdXmDevice, boolean isUseDefaultTimestamp, String validTimestamp) {
        // Reports a device binding and does not wait for a result. It builds a form body from the
        // account, locale, time zone and device fields and posts it with a 10 s timeout. The reply
        // is ignored.
        XmAccount account = XmSysManager.getInstance().xmGetCurAccount();
        String userCode = AppTypeUtil.toPlatformUsername(account.getmUsername());
        String url = "";
        if (country.toLowerCase().equals("")) {
            url = "https://pay-cn.example:20001/Api/Api_BindEvent";
        } else {
            url = "https://pay-intl.example/Api/Api_BindEvent";
        }
        String userId = "" + account.getmUserId();
        String key;
        // A server-supplied timestamp in yyyy-MM-dd HH:mm:ss takes priority and is turned into the
        // key. If it cannot be parsed, the method returns without posting anything. Without a
        // timestamp, the flag picks the primary or secondary key.
        if (StrUtil.hasText(validTimestamp)) {
            Date date;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = formatter.parse(validTimestamp);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (date == null) {
                return;
            }
            key = AppInfoUtil.toTimestamp(date);
        } else {
            if (isUseDefaultTimestamp) {
                key = AppInfoUtil.getPrimaryKey();
            } else {
                key = AppInfoUtil.getSecondaryKey();
            }
        }
        String lan = Locale.getDefault().getLanguage();
        String item_id = "18";

        String region = XmSysManager.getInstance().xmGetUserLoginCountry();
        String app_version = String.valueOf(BizAppUtil.versionToInt(""));
        // The zone computed next is the raw offset in seconds, without daylight saving; for
        // example, UTC+8 gives 28800000 / 1000 = 28800.
        String api_version = String.format(String.format("Android.%1$s.001", item_id));
        // 获取时区
        int zone = TimeZone.getDefault().getRawOffset() / 1000;

        String uuid = mdXmDevice.getDevInfo().getmUuid();
        String device_id = "" + mdXmDevice.getDevInfo().getmCameraId();
        String device_firmware = "" + XmSysManager.getInstance().xmGetInfoManager(mdXmDevice.getDevInfo().getmCameraId()).xmGetLocalCameraVersion();
        String device_name = mdXmDevice.getDevInfo().getmName();
        String device_type = "" + mdXmDevice.getDevInfo().getmDevPara();
        String device_server = "" + mdXmDevice.getDevInfo().getmServerCode();
        // device_status is sent as off for offline devices; device_ownership is share or owner,
        // taken from the shared flag.
        String device_status = mdXmDevice.isOnline() ? "" : "off";
        String device_ownership = mdXmDevice.getDevInfo().isShared() ? "share" : "owner";
        // Seventeen positional values fill the form body, and their order must match the %n$s
        // indexes in the pattern.
        String param = String.format("name=%1$s&user_id=%2$s&key=%3$s&lan=%4$s&app_id=%5$s&region=%6$s&app_version=%7$s&api_version=%8$s&zone=%9$s&uuid=%10$s&device_id=%11$s&device_firmware=%12$s&device_name=%13$s&device_type=%14$s&device_server=%15$s&device_status=%16$s&device_ownership=%17$s", userCode, userId, key, lan, item_id, region, app_version, api_version, zone, uuid, device_id, device_firmware, device_name, device_type, device_server, device_status, device_ownership);
        HttpsUtils.postWithTimeout(url, param, 10 * 1000);
    }

    /**
     * 检查所选时间是否在云服务有效期内
     */
    public static void checkCloudValid(final int cameraId, final Calendar selCal, final CloudResultCallback callback) {
        // Refreshes the camera's cloud order from the server, then accepts selCal only if it lies
        // inside the last validDays days. A failed refresh is reported as an update failure rather
        // than a validity failure.
        OnXmListener<XmCloudeOrderInfo> listener = new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                callback.onError(ResultCloudErr.RESULT_ERR_UPDATE_CLOUD_FAIL);
            }

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                // 检查cloud的截至时间
                int validDays = xmCloudeOrderInfo.getValidDays();
                // expire is the epoch second that lies validDays days before now. For example,
                // validDays 7 puts it 7 * 86400 = 604800 s back. A selection at or before that
                // second is reported as an alarm timeout, because the comparison below is strict.
                int expire = (int) (System.currentTimeMillis() / 1000 - validDays * 86400);

                long selectTime = selCal.getTimeInMillis() / 1000;
                if (selectTime > expire) {
                    callback.onSuccess();
                } else {
                    callback.onError(ResultCloudErr.RESULT_ERR_CLOUD_ALARM_TIMEOUT);
                }
            }
        };
        XmSysManager.getInstance().xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(listener);
    }

    /**
     * 添加云服务设置时间
     * 上传前执行下载
     */
    public static void checkCloudSetTime(Context context, final int cameraId, final Calendar calcurrent, final Calendar selCal, final CloudResultCallback callback,IXmSystem system) {
        /*
         * 当天不允许设置云服务
         */
        if (CalendarUtils.isSameDay(calcurrent, Calendar.getInstance())) {
            // Today's date is rejected before any network call is made.
            callback.onError(ResultCloudErr.RESULT_ERR_TODAY);
            return;
        }
        // 检查云服务合法性
        checkCloudValid(cameraId, calcurrent, new CloudSetTimeCallback(callback, calcurrent, cameraId, context, selCal, system));
    }

    /**
     * Downloads the index file for calcurrent's day into that day's temp directory. The remote
     * path is the formatted date, a slash, and the index file name built from the same date. Two
     * retries can follow the first attempt, so at most three downloads are tried before
     * RESULT_ERR_DOWNLOAD_FAIL is reported.
     */
    public static void downloadIndexFile(final Context context, final String username, final int cameraId, final XmCloudCredentialInfo credentialInfo, final Calendar calcurrent, final CloudResultCallback callback) {
        String strday = TimeFormatter.formatDate(calcurrent.getTimeInMillis());
        final String filePath = strday + "/" + StringUtils.buildIndexFileName(strday);
        final String fileSavePath = StoragePaths.getCloudTempDayDir(calcurrent);
        OnXmSimpleListener listener1 = new OnXmSimpleListener() {
            // 允许重试2次
            public int retryTime = 2;

            @Override
            public void onErr(XmErrInfo errInfo) {
                Logger2.debug("DeleteCloudFile", "xmDowncloudFile err:" + errInfo.errCode);
                // Error codes 6 and 7 switch the DNS server for the login country; this also
                // happens when no retries remain.
                if (errInfo.errCode == 0x6L || errInfo.errCode == 0x7L) {

                    DnsUtils.switchDnsServer(context, XmSysManager.getInstance().xmGetUserLoginCountry());
                }
                // The check uses a post-decrement: a starting value of 2 allows retries while it
                // reads 2 and then 1, and at 0 the error is reported. The listener passes itself
                // to the retry, so the counter persists across attempts.
                if (retryTime-- > 0) {
                    XmSysManager.getInstance().xmDowncloudFile(cameraId, credentialInfo, filePath, fileSavePath, DnsUtils.getDnsServer(context, XmSysManager.getInstance().xmGetUserLoginCountry()), this);
                } else {
                    callback.onError(ResultCloudErr.RESULT_ERR_DOWNLOAD_FAIL);
                }
            }

            @Override
            public void onSuc() {
                Logger2.debug("DeleteCloudFile", "xmDowncloudFile onSuc");
                callback.onSuccess();
            }
        };
        // The first attempt passes an empty DNS server string, while retries pass the one chosen
        // by DnsUtils for the login country.
        XmSysManager.getInstance().xmDowncloudFile(cameraId, credentialInfo, filePath, fileSavePath, "", listener1);
    }

    /**
     *从总设备列表中筛选需要查询的设备
     */
    public static void filterDevicesToQuery(Context context, List<MdXmDevice> mAllDevice, List<MdXmDevice> requestDevices) {
        // 获取当前时间戳
        long currentTimeMillis = System.currentTimeMillis();
        // 周一全局刷新所有设备
        if (DateTimeUtils.isMonday()) {
            // Splits the caller's device list in place: devices to query move into requestDevices,
            // and devices still within their refresh limit stay in mAllDevice. On Mondays every
            // device moves regardless of its limit, and the current time is saved through
            // DateStore.
            String key = KEY_LAST_REFRESH_TIME + XmSysManager.getInstance().xmGetCurAccount().getmUserId();
            SharedPrefs.getString2(context, key);
            DateStore.saveDate(currentTimeMillis);
            // Removes devices from the front one at a time, so mAllDevice ends empty while
            // requestDevices keeps the original order.
            int size = mAllDevice.size();
            while (size > 0) {
                //加到请求设备的列表中，同时从总设备列表中删除
                requestDevices.add(mAllDevice.get(0));
                mAllDevice.remove(0);
                size--;
            }
        } else {
            // 筛选超过刷新限制时间的设备
            for (int i = 0; i < mAllDevice.size(); ) {
                String uuid = mAllDevice.get(i).getDevInfo().getmUuid();
                // A missing record reads as -1, so a device that was never queried always moves.
                // For example, a stored limit one hour ahead keeps the device on the cached path
                // for that hour.
                long record = SharedPrefs.getLongDefaultMinusOne(context, String.format(Locale.getDefault(), KEY_LAST_REFRESH_LIMIT_TIME, XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid));
                if (record < currentTimeMillis) {
                    //超过云刷新限制，需要加到请求的设备清单里
                    requestDevices.add(mAllDevice.get(i));
                    //从总的清单中看删除该设备
                    mAllDevice.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Returns 4G card parameters keyed by uuid, taking cached entries first and querying the
     * server only for the rest. Cached devices are removed from allDevice, so the caller's list
     * ends up holding only the devices that had no cache entry. The request uses the primary key
     * first.
     */
    public static Map<String, Xm4GDeviceParam> query4GDeviceParams(Context context, List<MdXmDevice> allDevice) {
        Map<String, Xm4GDeviceParam> map = new HashMap<>();
        Gson gson = new Gson();
        //缓存过的不用再查询
        for (int i = 0; i < allDevice.size(); i++) {
            String key = "Key_4G_Card_param" + allDevice.get(i).getDevInfo().getmUuid();
            String val = SharedPrefs.getString2(context, key);
            if (!TextUtils.isEmpty(val)) {
                Xm4GDeviceParam xm4GDeviceParam = gson.fromJson(val, Xm4GDeviceParam.class);
                map.put(allDevice.get(i).getDevInfo().getmUuid(), xm4GDeviceParam);
                allDevice.get(i).getDevInfo().getmUuid();
                allDevice.get(i).getDevInfo().getmCameraId();
                // The i-- offsets the loop's i++, so the element that shifted into slot i is still
                // checked.
                allDevice.remove(i);
                i--;
            }
        }
        //所有设备都有缓存，不用再查询
        if (allDevice.size() == 0) {
            return map;
        }

        String app_version = String.valueOf(BizAppUtil.versionToInt(""));
        String api_version = String.format(String.format("Android.%1$s.001", "18"));
        String item_id = "18";
        String device_info_list = buildDeviceInfoJson(allDevice);
        // buildDeviceInfoJson skips shared devices. If all remaining devices are shared, it yields
        // {} (length 2) and no request is made.
        if (device_info_list == null || device_info_list.length() < 4) {
            return map;
        }
        String primaryKey = AppInfoUtil.getPrimaryKey();
        String param = String.format("app_id=%1$s&app_version=%2$s&api_version=%3$s&UUID_list=%4$s&key=%5$s&user_name=%6$s&user_id=%7$s", item_id, app_version, api_version, device_info_list, primaryKey, "" + XmSysManager.getInstance().xmGetCurAccount().getmUsername(), "" + XmSysManager.getInstance().xmGetCurAccount().getmUserId());
        String content = HttpsUtils.post("https://pay-cn.example:20001/Api/Api_DcpAuth", param);
        // Makes one retry with the secondary key when the primary key's reply is empty or reads
        // Permission denied.
        if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
            primaryKey = AppInfoUtil.getSecondaryKey();
            param = String.format("app_id=%1$s&app_version=%2$s&api_version=%3$s&UUID_list=%4$s&key=%5$s&user_name=%6$s&user_id=%7$s", item_id, app_version, api_version, device_info_list, primaryKey, "" + XmSysManager.getInstance().xmGetCurAccount().getmUsername(), "" + XmSysManager.getInstance().xmGetCurAccount().getmUserId());
            content = HttpsUtils.post("https://pay-cn.example:20001/Api/Api_DcpAuth", param);
            if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                return map;
            }
        }

        try {
            JSONObject object = new JSONObject(content);
            int resultCode = object.getInt("result_code");
            if (resultCode == 0) {//正确
                // Each uncached device's entry in the nested data object supplies imsi and
                // modulesn. Devices with an empty or missing entry are skipped and stay out of the
                // map.
                JSONObject Data = object.getJSONObject("");
                for (int i = 0; i < allDevice.size(); i++) {
                    if (TextUtils.isEmpty(Data.optString(allDevice.get(i).getDevInfo().getmUuid()))) {
                        continue;
                    }
                    JSONObject jdata = Data.getJSONObject(allDevice.get(i).getDevInfo().getmUuid());
                    if (jdata == null) {
                        allDevice.get(i).getDevInfo().getmUuid();
                        continue;
                    }
                    allDevice.get(i).getDevInfo().getmUuid();
                    Xm4GDeviceParam param1 = new Xm4GDeviceParam();
                    param1.setImsi(jdata.getString("imsi"));
                    param1.setCgsn(jdata.getString("modulesn"));
                    Logger2.debug(TAG, "xm4GDeviceParam:" + param1.getCgsn() + "," + param1.getImsi());
                    // Stores the result under the same key the cache lookup above reads, so the
                    // next call skips this device.
                    SharedPrefs.setString(context, "Key_4G_Card_param" + allDevice.get(i).getDevInfo().getmUuid(), gson.toJson(param1));
                    map.put(allDevice.get(i).getDevInfo().getmUuid(), param1);
                }

            } else {
                object.getString("msg");
            }
        } catch (JSONException e) {
            // A JSON error ends parsing, but devices handled before it stay in both the map and
            // the cache.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 根据UUID从缓存中读取对应参数
     */
    public static Xm4GDeviceParam get4GDeviceParam(Context context, String uuid) {
        // Reads only the cache written by query4GDeviceParams and returns null when nothing is
        // stored for the uuid.
        String key = "Key_4G_Card_param" + uuid;
        String val = SharedPrefs.getString2(context, key);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(val)) {
            Xm4GDeviceParam xm4GDeviceParam = gson.fromJson(val, Xm4GDeviceParam.class);
            return xm4GDeviceParam;
        }
        return null;
    }

    /**
     * Posts one device's info with the secondary key and parses the reply with Gson into a NetData
     * holding a list of Data4GTraffic. The TypeToken keeps the generic list type that Gson needs.
     */
    public static NetData<List<Data4GTraffic>> queryTrafficData(Context context, MdXmDevice mdXmDevice) {
        XmAccount account = XmSysManager.getInstance().xmGetCurAccount();
        String userCode = String.format(Locale.getDefault(), "", "", account.getmUsername());
        int userId = account.getmUserId();
        String primaryKey = AppInfoUtil.getSecondaryKey();
        String item_id = "18";
        String region = XmSysManager.getInstance().xmGetUserLoginCountry();
        String app_version = String.valueOf(BizAppUtil.versionToInt(""));
        String api_version = String.format("Android.%1$s.001", item_id);
        String device_info_list = buildDeviceInfo(mdXmDevice);

        String param1 = String.format("name=%1$s&user_id=%2$s&key=%3$s&app_id=%4$s&region=%5$s&app_version=%6$s&api_version=%7$s&device_info_list=%8$s", userCode, userId, primaryKey, item_id, region, app_version, api_version, device_info_list);
        String content1 = HttpsUtils.post("", param1);

        Gson gson = new Gson();
        NetData<List<Data4GTraffic>> lstNetData = gson.fromJson(content1, new TypeToken<NetData<List<Data4GTraffic>>>() {
        }.getType());
        return lstNetData;
    }

    /**
     * Requests a cloud credential for the given Time and retries up to twice after the first
     * failure. Success goes only to callback1 and failure goes only to callback, so a caller must
     * supply both. For example, CloudSetTimeCallback passes an error-only callback and a
     * CloudCredentialHandler.
     */
    public static void requestCloudCredential(final Time time, final int cameraId, final CloudResultCallback callback, final CredentialCallback callback1) {
        OnXmListener<XmCloudCredentialInfo> listener = new OnXmListener<XmCloudCredentialInfo>() {
            public int times = 2;
            @Override
            public void onErr(XmErrInfo errInfo) {
                // The listener re-registers itself, so its shared times counter limits the
                // attempts to three in total.
                if (times-- > 0) {
                    XmSysManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(this, time);
                } else {
                    callback.onError(ResultCloudErr.RESULT_ERR_GET_CREDENTIAL_FAIL);
                }
            }

            @Override
            public void onSuc(XmCloudCredentialInfo xmCloudCredentialInfo) {
                callback1.onCredential(xmCloudCredentialInfo);
            }
        };
        XmSysManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(listener, time);
    }

    /**
     * Builds a JSON object that maps each unshared device's uuid to [camera id, name, local
     * firmware version, capability value]. Shared devices are left out, so an empty or all-shared
     * list yields {}. A later device with the same uuid replaces an earlier one.
     */
    public static String buildDeviceInfoJson(List<MdXmDevice> allDevice) {
        JSONObject device_info_list = new JSONObject();
        for (int i = 0; i < allDevice.size(); i++) {
            if (!allDevice.get(i).getDevInfo().isShared()) {
                List<String> listDevInfo = new ArrayList<>();
                //设备id
                listDevInfo.add("" + allDevice.get(i).getDevInfo().getmCameraId());
                //设备昵称
                listDevInfo.add(allDevice.get(i).getDevInfo().getmName());
                //设备软件版本
                listDevInfo.add(XmSysManager.getInstance().xmGetInfoManager(allDevice.get(i).getDevInfo().getmCameraId()).xmGetLocalCameraVersion());
                //设备能力集
                listDevInfo.add("" + allDevice.get(i).getDevInfo().getmDevPara());

                JSONArray arrayDataDevInfo = new JSONArray(listDevInfo);
                try {
                    device_info_list.put(allDevice.get(i).getDevInfo().getmUuid(), arrayDataDevInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.debug(TAG, "getDeviceInfo:" + device_info_list.toString());
        return device_info_list.toString();
    }

    /**
     * Builds a single-entry object for one device, mapping its uuid to seven strings: camera id,
     * name, firmware version, device type, server code, online marker and ownership. Unlike the
     * list builders, it includes shared devices and sends the device type rather than the
     * capability value.
     */
    public static String buildDeviceInfo(MdXmDevice mdXmDevice) {
        XmDevice xmDevice = mdXmDevice.getDevInfo();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(String.valueOf(xmDevice.getmCameraId()));
        jsonArray.put(xmDevice.getmName());
        jsonArray.put(XmSysManager.getInstance().xmGetInfoManager(xmDevice.getmCameraId()).xmGetLocalCameraVersion());
        jsonArray.put(String.valueOf(xmDevice.getmDevType()));
        jsonArray.put(xmDevice.getmServerCode());
        jsonArray.put(mdXmDevice.isOnline() ? "" : "off");
        jsonArray.put(xmDevice.isShared() ? "share" : "owner");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(xmDevice.getmUuid(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject.toString();
        return jsonObject.toString();
    }

    /**
     * Uses the same mapping as buildDeviceInfoJson for unshared devices, then appends the server
     * code and the online marker, giving six values per uuid.
     */
    public static String buildDeviceInfoListJson(List<MdXmDevice> allDevice) {
        JSONObject device_info_list = new JSONObject();
        for (int i = 0; i < allDevice.size(); i++) {
            if (!allDevice.get(i).getDevInfo().isShared()) {
                List<String> listDevInfo = new ArrayList<>();
                //设备id
                listDevInfo.add("" + allDevice.get(i).getDevInfo().getmCameraId());
                //设备昵称
                listDevInfo.add(allDevice.get(i).getDevInfo().getmName());
                //设备软件版本
                listDevInfo.add(XmSysManager.getInstance().xmGetInfoManager(allDevice.get(i).getDevInfo().getmCameraId()).xmGetLocalCameraVersion());
                //设备能力集
                listDevInfo.add("" + allDevice.get(i).getDevInfo().getmDevPara());
                //serverCode
                listDevInfo.add(allDevice.get(i).getDevInfo().getmServerCode());
                //online status
                listDevInfo.add(allDevice.get(i).isOnline() ? "" : "off");

                JSONArray arrayDataDevInfo = new JSONArray(listDevInfo);
                try {
                    device_info_list.put(allDevice.get(i).getDevInfo().getmUuid(), arrayDataDevInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.debug(TAG, "getDeviceInfo:" + device_info_list.toString());
        return device_info_list.toString();
    }

    /**
     * 获取中转页地址
     */
    public static String getTransferIndexUrl(String country) {
        // Returns one of two fixed transfer-page endpoints depending on the country string; a null
        // country throws a NullPointerException.
        if (country.equals("")) {
            return "https://pay-cn.example:20001/Index/transfer_index";
        } else {
            return "https://pay-intl.example/Index/transfer_index";
        }
    }

    /**
     * Builds the payment-page query string from the user, the chosen key, language, country,
     * time-zone offset in seconds and the list of unshared devices. It then appends the product
     * price list cached in the SDK preferences, which is empty when none is stored.
     */
    public static String buildPayUrlParams(Context context, boolean isUseDefaultTimeKey, List<MdXmDevice> devices) {
        String userCode = AppTypeUtil.toPlatformUsername(XmSysManager.getInstance().xmGetCurAccount().getmUsername());
        String key = "";
        if (isUseDefaultTimeKey) {
            key = AppInfoUtil.getPrimaryKey();
        } else {
            key = AppInfoUtil.getSecondaryKey();
        }
        String lan = Locale.getDefault().getLanguage();
        String item_id = "18";
        String country = XmSysManager.getInstance().xmGetUserLoginCountry();
        String api_version = String.format(String.format("Android.%1$s.001", item_id));
        // 获取时区
        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        String deviceInfoList = buildDeviceInfoListJson(devices);


        String param = String.format("name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&zone=%7$s&device_info_list=%8$s",
                userCode, key, lan, item_id, country, api_version, zone, deviceInfoList);
        String pricelist = NetConfigManager.getSdkPrefs(context)
                .getString("__XM_SDK_PRODUCT_LIST_SP", "");
        param += ("&pricelist=" + pricelist);
        return param;
    }

    /**
     * 解析服务器返回的云信息
     */
    public static Map<Integer, XmCloudResult> parseCloudInfoResponse(Context context, JSONObject jRoot,
                                                                      List<MdXmDevice> requestDevices) {
       
        // 返回云服务信息
        Map<Integer, XmCloudResult> result = new HashMap<>();

        // 获取本次请求时间戳
        long currentRequestTime = System.currentTimeMillis();

        // Reads one reply keyed by device uuid. For each device it stores the cloud JSON, the last
        // request time and the next refresh time, and it returns the parsed results keyed by
        // camera id. Parsed devices are removed from requestDevices, leaving only those the reply
        // did not cover. Returns null if a JSON read fails.
        try {
            // An optional dialog_limit_min in the reply is saved for the current user.
            if (jRoot.has("dialog_limit_min")) {
                long dialogLimitTime = jRoot.getLong("dialog_limit_min");
                SharedPrefs.setLong(context, String.format(Locale.getDefault(), KEY_INTERVAL_SECOND_DIALOG, XmSysManager.getInstance().xmGetCurAccount().getmUserId()), dialogLimitTime);
            }
            // 遍历json
            Gson gson = new Gson();

            // minValue starts at one year in minutes, 365 * 24 * 60 = 525600, so a device whose
            // result has no delays waits a year before its next refresh.
            long minValue = 365 * 24 * 60;

            // The index advances only for skipped devices, because each removal shifts the next
            // device into slot i.
            for (int i = 0; i < requestDevices.size(); ) {
                MdXmDevice mdev = requestDevices.get(i);
                String uuid = mdev.getDevInfo().getmUuid();
                if (jRoot.has(uuid)) {
                    String content = jRoot.getString(uuid);
               
                    if (StrUtil.hasText(content)) {
                        XmCloudResult cloudResult = gson.fromJson(content, XmCloudResult.class);
                        result.put(mdev.getDevInfo().getmCameraId(), cloudResult);

                        // 去最小刷新时间
                        if (cloudResult.getCloud() != null) {
                            // minValue is never reset per device, so each device's refresh time
                            // uses the smallest delay seen so far in this reply, not only its own.
                            // For example, delays of 30 and then 120 give both devices 30 minutes.
                            minValue = Math.min(minValue, cloudResult.getCloud().getDelay());
                        }
                        if (cloudResult.getUpdate() != null) {
                            minValue = Math.min(minValue, cloudResult.getUpdate().getDelay());
                        }
                        // Converts the delay from minutes to milliseconds; for example, 30 minutes
                        // adds 30 * 60 * 1000 = 1800000 ms to the request time.
                        long newCurrentRequestTime = currentRequestTime + minValue * 60 * 1000L;
                        String cloudFunction = cloudResult.getCloud() != null ? cloudResult.getCloud().getFunction() : null;
                        if (cloudFunction != null && cloudFunction.equals("")) {
                            // For the matching cloud function, the show time is stamped only when
                            // none is stored (0 or -1), so later replies keep the first stamp.
                            long mLastShowCloudTime = SharedPrefs.getLongDefaultMinusOne(context,
                                    String.format(Locale.getDefault(), KEY_LAST_SHOW_TEXT_VIDEO_TIME,
                                            XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid));
                            if (mLastShowCloudTime <= 0) {
                                SharedPrefs.setLong(context, String.format(Locale.getDefault(), KEY_LAST_SHOW_TEXT_VIDEO_TIME,
                                        XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid),
                                        currentRequestTime);
                            }
                        }
                        SharedPrefs.setLong(context, String.format(Locale.getDefault(), KEY_LAST_REQUEST_TIME, XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid),
                                currentRequestTime);

                        // filterDevicesToQuery compares this limit with the current time to decide
                        // whether the device is due.
                        SharedPrefs.setLong(context, String.format(Locale.getDefault(), KEY_LAST_REFRESH_LIMIT_TIME, XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid),
                                newCurrentRequestTime);
                        // The raw JSON is cached so loadCachedCloudInfo can rebuild the result
                        // without a request.
                        SharedPrefs.setString(context, KEY_CLOUD_INFORMATION + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + uuid, content);
                        requestDevices.remove(i);
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Delegates without a validation timestamp, so the first request uses the primary or secondary
     * key.
     */
    public static Map<Integer, XmCloudResult> queryCloudInformation(final Context context, String country, boolean isUseDefaultKey, String url, List<MdXmDevice> allDevice) {
        return queryCloudInformation(context, country, isUseDefaultKey, "", allDevice, null);
    }

    /**
     * Queries cloud details for devices past their refresh limit and serves the rest from cache.
     * allDevice is changed in place: afterwards it holds only the devices that were not due. The
     * returned map merges cached and fresh results by camera id. On a request or JSON failure,
     * only what was gathered so far is returned.
     */
    public static Map<Integer, XmCloudResult> queryCloudInformation(final Context context, String country, boolean isUseDefaultKey, String url, List<MdXmDevice> allDevice, String validateTimestamp) {
        List<MdXmDevice> requestDevices = new ArrayList<>();
        filterDevicesToQuery(context, allDevice, requestDevices);

        Map<Integer, XmCloudResult> result = new HashMap<>();
        // 未到刷新时间的设备读取缓存
        if (allDevice.size() > 0) {
            // loadCachedCloudInfo returns only the entries that pass its function and order
            // checks, so some cached devices can be absent from the result.
            Map<Integer, XmCloudResult> costsMap = loadCachedCloudInfo(context, allDevice);
            result.putAll(costsMap);
        }
        DebugLogger.info("queryCloudInformation requestDevices.size(): " + requestDevices.size());
        // When no device is due, no network call is made.
        if (requestDevices.size() == 0) {
            return result;
        }

        String jsonDevice = buildDeviceInfoJson(requestDevices);
        // The url argument is sent as the api_type form field, not used as the endpoint.
        String content = postCloudInfoRequest(country, isUseDefaultKey, url, validateTimestamp, jsonDevice);
        // An empty, null or Permission denied reply returns only the cached part.
        if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
            return result;
        } else {

            try {
                JSONObject jRoot = new JSONObject(content);
                // A reply containing error_msg is never parsed as device data.
                if (content.contains("error_msg")) {
                    // A key error without a timestamp retries once, using the server's additional
                    // field as the timestamp. The retry carries a timestamp, so a second key error
                    // ends the recursion. The retry runs filterDevicesToQuery again over
                    // requestDevices.
                    if (jRoot.getString("error_msg").equals("key error") && !StrUtil.hasText(validateTimestamp)) {
                        // key错误时用服务器返回的时间生成key重试
                        result.putAll(queryCloudInformation(context, country, isUseDefaultKey, url, requestDevices, jRoot.getString("additional")));
                        return result;
                    } else {
                        return result;
                    }
                }
                // Devices still in requestDevices after parsing had no usable entry in the reply
                // and are absent from the result.
                Map<Integer, XmCloudResult> costsMap = parseCloudInfoResponse(context, jRoot, requestDevices);
                result.putAll(costsMap);


            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Rebuilds results from the cached JSON of each device for the current user. A device is
     * returned only when its cached cloud function matches and CloudStorageUtils reports no cloud
     * order. When an order exists, the device's show-text time is reset to -1 instead. Devices
     * with no cache, a null parse result, no cloud part or another function value are omitted.
     */
    public static Map<Integer, XmCloudResult> loadCachedCloudInfo(final Context context, List<MdXmDevice> allDevice) {
        Map<Integer, XmCloudResult> result = new HashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < allDevice.size(); i++) {
            XmDevice device = allDevice.get(i).getDevInfo();
            String content = SharedPrefs.getString2(context, KEY_CLOUD_INFORMATION + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + device.getmUuid());
            device.getmName();
            if (!TextUtils.isEmpty(content)) {
                XmCloudResult cloudResult = gson.fromJson(content, XmCloudResult.class);
                if (cloudResult != null) {
                    new Gson().toJson(cloudResult);

                    String cloudFunction = cloudResult.getCloud() != null ? cloudResult.getCloud().getFunction() : null;
                    device.getmName();
                    if (cloudFunction != null && cloudFunction.equals("")) {
                        if (!CloudStorageUtils.hasCloudOrder(device.getmCameraId())) {
                            result.put(device.getmCameraId(), cloudResult);
                        } else {
                            SharedPrefs.setLong(context, String.format(Locale.getDefault(), KEY_LAST_SHOW_TEXT_VIDEO_TIME,
                                    XmSysManager.getInstance().xmGetCurAccount().getmUserId(), device.getmUuid()), -1L);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Forgets one device's cached cloud state for the current user, so the next query treats it as
     * never requested. It also resets some per-user entries and removes the uuid from a combined
     * JSON object stored under the bare cache prefix plus the user id.
     */
    public static void removeCloudInformation(Context context, int cameraid, String uuid) {
        SharedPrefs.setString(context, KEY_LAST_REFRESH_TIME + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), "");
        SharedPrefs.setLong(context, KEY_LAST_REFRESH_LIMIT_TIME + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), 0);
        SharedPrefs.setLong(context, KEY_LAST_SHOW_TEXT_VIDEO_TIME + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), -1L);

        String content = SharedPrefs.getString2(context, KEY_CLOUD_INFORMATION + XmSysManager.getInstance().xmGetCurAccount().getmUserId());
        Logger2.debug(TAG, "removeCloudInformation content:" + content);
        try {
            // An empty stored value is treated as {}. A parse or storage exception is printed, and
            // the removals after it are skipped.
            JSONObject object = new JSONObject(TextUtils.isEmpty(content) ? "{}" : content);
            object.remove(uuid);
            String contentResult = object.toString();
            Logger2.debug(TAG, "removeCloudInformation contentResult:" + contentResult);
            SharedPrefs.setString(context, KEY_CLOUD_INFORMATION + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), contentResult);
            //清除缓存里该设备的信息和刷新定时器
            SharedPrefs.removeKey(context, KEY_CLOUD_INFORMATION + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + uuid);
            // With the refresh limit gone, filterDevicesToQuery reads -1 and queues the device on
            // its next call.
            SharedPrefs.removeKey(context, String.format(Locale.getDefault(), KEY_LAST_REFRESH_LIMIT_TIME, XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid));
            SharedPrefs.removeKey(context, String.format(Locale.getDefault(), KEY_LAST_SHOW_TEXT_VIDEO_TIME, XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid));
            SharedPrefs.removeKey(context, String.format(Locale.getDefault(), KEY_LAST_REQUEST_TIME, XmSysManager.getInstance().xmGetCurAccount().getmUserId(), uuid));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the cloud-information request to one of two endpoints chosen by country and returns
     * the raw reply. It returns null when validateTimestamp cannot be parsed. The url argument is
     * sent as api_type. A timestamp, when present, is turned into the key; otherwise
     * isUseDefaultKey picks the primary or secondary key.
     */
    public static String postCloudInfoRequest(String country, boolean isUseDefaultKey, String url,
                                               String validateTimestamp, String jsonDevice) {
        String url1;
        if (country.toLowerCase().equals("")) {
            url1 = URL_APP_CN;
        } else {
            url1 = URL_APP_INT;
        }

        String strUsername = "";
        String key = "";
        String user_id = "";
        String lan = "";
        String item_id = "";
        String region = "";
        String api_version = "";
        String device_info_list = "";
        String debug = "";
        XmAccount xAccount = XmSysManager.getInstance().xmGetCurAccount();
        strUsername = AppTypeUtil.toPlatformUsername(xAccount.getmUsername());
        user_id = xAccount.getmUserId() + "";
        if (StrUtil.hasText(validateTimestamp)) {
            Date date = null;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = formatter.parse(validateTimestamp);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (date == null) {
                return null;
            }
            key = AppInfoUtil.toTimestamp(date);
        } else {
            if (isUseDefaultKey) {
                key = AppInfoUtil.getPrimaryKey();
            } else {
                key = AppInfoUtil.getSecondaryKey();
            }
        }
        lan = Locale.getDefault().getLanguage();
        item_id = "18";
        region = XmSysManager.getInstance().xmGetUserLoginCountry();
        api_version = String.format(String.format("Android.%1$s.001", item_id));
        device_info_list = jsonDevice;
        debug = "";
        String param = String.format("name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&api_type=%7$s&device_info_list=%8$s&user_id=%9$s&debug=%10$s",
                strUsername, key, lan, item_id, region, api_version, url, device_info_list, user_id, debug);
        Logger2.debug(TAG, "queryCloudInformation requestCloudInformation url:" + url1);
        String content = HttpsUtils.postWithTimeout(url1, param, 10 * 1000);
        Logger2.debug(TAG, "queryCloudInformation requestCloudInformation content:" + content);
        // An empty or Permission denied reply triggers one retry with the key opposite to the
        // isUseDefaultKey choice, even when the first key came from a timestamp. The retry's reply
        // is returned as it is.
        if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
            String secondKey = "";
            if (isUseDefaultKey) {
                secondKey = AppInfoUtil.getSecondaryKey();
            } else {
                secondKey = AppInfoUtil.getPrimaryKey();
            }
            param = String.format("name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&api_type=%7$s&device_info_list=%8$s&user_id=%9$s&debug=%10$s",
                    strUsername, secondKey, lan, item_id, region, api_version, url, device_info_list, user_id, debug);
            String content1 = HttpsUtils.postWithTimeout(url1, param, 10 * 1000);
            Logger2.debug(TAG, "queryCloudInformation postHttpsContent from web content:" + content1);
            content = content1;
        }
        return content;
    }

    /**
     * 上传云服务文件
     */
    public static void uploadIndexFileForDelete(final Context context, final int cameraid, String username, final Calendar calcurrent, XmCloudCredentialInfo credentialInfo, final CloudResultCallback callback) {
        // Uploads the edited index file for calcurrent's day, using the same temp directory and
        // remote path that downloadIndexFile used, so both must build them the same way. Two
        // retries can follow the first upload before RESULT_ERR_UPLOAD_FAIL is reported.
        String strday = TimeFormatter.formatDate(calcurrent.getTimeInMillis());
        final String filePath = strday + "/" + StringUtils.buildIndexFileName(strday);
        final String fileSavePath = StoragePaths.getCloudTempDayDir(calcurrent);
        OnXmSimpleListener listener = new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                callback.onSuccess();
            }

            public int reUploadTime = 2;

            @Override
            public void onErr(XmErrInfo errInfo) {
                if (reUploadTime-- > 0) {
                    // Unlike in the download, the DNS switch for codes 6 and 7 happens only when a
                    // retry remains.
                    if (errInfo.errCode == 0x6L || errInfo.errCode == 0x7L) {
                        DnsUtils.switchDnsServer(context, XmSysManager.getInstance().xmGetUserLoginCountry());
                    }
                    XmSysManager.getInstance().xmUploadCloudIndexFile(cameraid, credentialInfo, filePath, fileSavePath, DnsUtils.getDnsServer(context, XmSysManager.getInstance().xmGetUserLoginCountry()), this);
                } else {
                    callback.onError(ResultCloudErr.RESULT_ERR_UPLOAD_FAIL);
                }
            }
        };
        XmSysManager.getInstance().xmUploadCloudIndexFile(cameraid, credentialInfo, filePath, fileSavePath, "", listener);
    }
}
