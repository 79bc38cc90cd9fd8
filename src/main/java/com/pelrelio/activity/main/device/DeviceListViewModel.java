/*
 * Backs a device-list screen with the signed-in account and with ad placement configs fetched from
 * the web. initData stores the account, user id and region once. requestCustomAdInfo then runs on
 * a background task: it waits briefly for the registered device monitor to report devices, builds
 * one POST describing the account and each device, and parses the returned "data" array into
 * H5AdConfig objects. These are stored by ad position and announced through liveH5AdConfig. A
 * shared lock guards the init and request flags, and onCleared raises an exit flag that the
 * background wait loop checks.
 */
package com.pelrelio.activity.main.device;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.calviza.util.log.LogUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.biz.BizWeb;
import com.pelrelio.biz.HttpClientManager;
import com.pelrelio.entity.web.BizPostRequest;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.NetResponseBody;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.JsonUtils;
import com.un.utilax.livedata.LiveDataSetDirect;
import com.nordaren.core.biz.BizAppUtil;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.utils.TimeUtil;
import com.nordaren.utils.TimeZoneUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.util.AppTypeUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import task.TaskExecutor;
import logging.Logger2;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;
import app.listutil.ListUtil;

public class DeviceListViewModel extends AndroidViewModel {

    /**
     * Guards the first-time assignment in initData and the pair of request flags, so concurrent
     * callers see a consistent state.
     */
    private final Object mLock = new Object();
    /**
     * True while a background ad request is running; it stops a second call from starting another
     * one.
     */
    private volatile boolean mIsRequesting = false;
    /**
     * Set only by a finished request that reported success, so a failed request leaves a later
     * call free to try again.
     */
    private boolean mIsAdInfoLoaded = false;

    /**
     * Volatile because onCleared writes it on the caller's thread while the background task reads
     * it between polls.
     */
    private volatile boolean mExited = false;

    /**
     * Carries only the time of the last finished ad request, as a change signal; observers then
     * read configs through getAdConfig.
     */
    public final LiveDataSetDirect<Long> liveH5AdConfig = new LiveDataSetDirect<>();
    /**
     * Keyed by ad position; written from the worker thread and read from callers, hence the
     * concurrent map.
     */
    private final ConcurrentHashMap<String, H5AdConfig> mAdConfigMap = new ConcurrentHashMap<>();

    private boolean mInitialized;
    private XmAccount mAccount;
    private int mUserId;
    private String mRegionCode;

    public DeviceListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns null until a request has stored a config for this position, or if the last response
     * had none for it.
     */
    public H5AdConfig getAdConfig(String adPosition) {
        return mAdConfigMap.get(adPosition);
    }

    /**
     * Null until initData has run; afterwards never null, because an empty login country is stored
     * as "".
     */
    public String getRegionCode() {
        return mRegionCode;
    }

    public int getUserId() {return mUserId;}

    /**
     * Runs at most once per view model: the flag is checked cheaply first, then again under the
     * lock, so only the first caller with a non-null account stores its values. The account,
     * region and server code are read before the lock is taken, which keeps those calls out of the
     * locked section. A null account leaves the model uninitialized, so a later call can still
     * succeed.
     */
    public void initData(XmAccount account) {
        if (mInitialized) {
            LogUtil.i("[DeviceListViewModel]initData cancel, init is true.");
            return;
        }

        if (account == null) {
            LogUtil.i("[DeviceListViewModel]initData account is null.");
            return;
        }

        int userId = account.getmUserId();
        String regionCode = XmSysManager.getInstance().xmGetUserLoginCountry();
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = "";
        }
        String serverCode = XmSysManager.getInstance().xmGetServerCode();
        synchronized (mLock) {
            if (mInitialized) {
                LogUtil.i("[DeviceListViewModel]initData cancel, init is true.");
                return;
            }

            mAccount = account;
            mUserId = userId;
            mRegionCode = regionCode;
            mInitialized = true;
        }

        // Reads the fields after the lock is released; this is safe here because a return above
        // has already been taken unless this call is the one that set them.
        LogUtil.i("[DeviceListViewModel]initData account=[id="+mAccount.getmUserId()
                +", name="+mAccount.getmUsername()+""+mAccount.getmMgrIp()+"], regionCode=["
                +mRegionCode+"], serverCode=["+serverCode+"].");
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * The mutual check-and-set under the lock lets only one caller start the worker. Once a
     * request has succeeded, every later call returns at once. While one is in flight, extra calls
     * are dropped rather than queued.
     */
    public void requestCustomAdInfo() {
        synchronized (mLock) {
            if (mIsAdInfoLoaded) {
                Logger2.debug("[DeviceListViewModel]requestCustomAdInfo - had got, return.");
                return;
            }

            if (mIsRequesting) {
                return;
            }
            mIsRequesting = true;
        }
        Logger2.debug("[DeviceListViewModel]requestCustomAdInfo - start.");
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                XmSysManager xmSysManager = XmSysManager.getInstance();
                XmAccount xmAccount = xmSysManager.xmGetCurAccount();
                // With no current account or with a local account there is nothing to ask the
                // server for, so the request is reported as a failure. That clears the in-flight
                // flag and leaves the loaded flag false.
                if (xmAccount == null) {
                    Logger2.warn("[DeviceListViewModel]requestCustomAdInfo - xmAccount is null, return.");
                    onAdInfoFinished(false, null);
                    return;
                }
                if (xmAccount.isLocal()) {
                    Logger2.debug("[DeviceListViewModel]requestCustomAdInfo - local account, return.");
                    onAdInfoFinished(false, null);
                    return;
                }
                // Wait up to five times, one second apart, for the device monitor to provide devices.
                List<MdXmDevice> deviceList = null;
                // The sleep also follows the fifth empty poll, so the worst case waits about five
                // seconds before sending with whatever list was last returned.
                for (int i = 0; i < 5; i++) {
                    // Returning here skips onAdInfoFinished, so mIsRequesting stays true; this
                    // only happens after onCleared, when the model is no longer used.
                    if (isExited(DeviceListViewModel.this)) {
                        Logger2.debug("[DeviceListViewModel]requestCustomAdInfo - mExited is true, return.");
                        return;
                    }
                    deviceList = getMonitorDevices();
                    if (!ListUtil.isEmpty(deviceList)) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtil.e("[DeviceListViewModel]requestCustomAdInfo - Thread.sleep exception: "+e, e);
                    }
                }
                // A missing monitor yields null; it is replaced by an empty list so the request
                // still carries a device array.
                if (deviceList == null) {
                    deviceList = new ArrayList<>(0);
                }
                String webDomain;
                // The server code chooses between the two web URL keys passed to BizWeb.getWebUrl.
                if (TextUtils.equals("", xmSysManager.xmGetServerCode())) {
                    webDomain = BizWeb.getWebUrl(null, "web_cloud_cn");
                } else {
                    webDomain = BizWeb.getWebUrl(null, "web_cloud_en");
                }
                NetResponseBody respBody = null;
                // Only a null result is retried, up to three attempts back to back with no delay.
                // A response that parses but reports failure is not retried.
                for (int i = 0; i < 3; i++) {
                    respBody = requestAdInfo(xmAccount, webDomain, deviceList);
                    if (respBody != null) {
                        break;
                    }
                }
                // A successful body whose "data" is absent, or fails to parse, still ends with
                // isSuccess true but a null list. In that case the stored configs are left as they
                // were, and no later call will request again.
                if (respBody != null && respBody.isSuccess()) {
                    List<H5AdConfig> dataList = null;
                    try {
                        JSONArray dataArray = JsonUtils.getJsonArray(respBody.getRootJson(), "data");
                        if (dataArray != null) {
                            dataList = new ArrayList<>(dataArray.length());
                            for (int i = 0; i < dataArray.length(); i++) {
                                String itemJson = dataArray.get(i).toString();
                                // Items that Gson turns into null are skipped rather than stored.
                                H5AdConfig h5AdConfig = GsonUtils.fromJson(itemJson, H5AdConfig.class);
                                if (h5AdConfig != null) {
                                    dataList.add(h5AdConfig);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("[DeviceListViewModel]requestCustomAdInfo parse config fail. resp=["+respBody+"].", e);
                    } finally {
                        // Placed in finally so the flags are reset even if parsing throws part
                        // way; the list then holds only the items parsed before the error.
                        onAdInfoFinished(true, dataList);
                    }
                } else {
                    LogUtil.i("[DeviceListViewModel]requestCustomAdInfo fail, response not success. resp=["+respBody+"].");
                    onAdInfoFinished(false, null);
                }
            }

            // The map is replaced only when a list is supplied, so a failed request keeps any
            // configs from before. Entries sharing an ad position overwrite each other, and the
            // last one in the response wins. The flags are updated under the lock before the
            // signal is posted, so an observer reacting to it sees the request as finished.
            private void onAdInfoFinished(boolean isSuccess, List<H5AdConfig> dataList) {
                if (dataList != null) {
                    mAdConfigMap.clear();
                    for (H5AdConfig h5AdConfig : dataList) {
                        mAdConfigMap.put(h5AdConfig.getAdPosition(), h5AdConfig);
                    }
                }
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo onFinished. suc=["+isSuccess+"], data=["+dataList+"].");
                synchronized (mLock) {
                    mIsRequesting = false;
                    mIsAdInfoLoaded = isSuccess;
                }
                liveH5AdConfig.postValue(System.currentTimeMillis());
            }

            // Builds and sends one POST synchronously on the worker thread and returns null on any
            // transport, HTTP or empty-body failure.
            private NetResponseBody requestAdInfo(XmAccount xmAccount, String webDomain, List<MdXmDevice> deviceList) {
                final String username = AppTypeUtil.toPlatformUsername(xmAccount.getmUsername());
                final int userId = xmAccount.getmUserId();
                final String lan = Locale.getDefault().getLanguage();
                // Uses the region stored by initData, which is null if initData was never called.
                final String region = getRegionCode();
                // The raw zone offset is converted from milliseconds to whole seconds, so an
                // offset of 28,800,000 ms is sent as 28800.
                long eightHourSecond = TimeZoneUtil.getRawOffsetMillis() / 1000;
                String CUR_APP_VERSION = "";
                final int appVer = BizAppUtil.versionToInt(CUR_APP_VERSION);
                ArrayList<BizPostRequest.Device> deviceInfoList = buildDevices(deviceList);
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo deviceList=["+deviceInfoList+"].");
                BizPostRequest.BaseInfo baseInfo = new BizPostRequest.BaseInfo();
                baseInfo.setAccount(username);
                baseInfo.setAccountId(userId);
                baseInfo.setNickname("");
                baseInfo.setLan(lan);
                baseInfo.setRegion(region);
                baseInfo.setZone((int) eightHourSecond);
                baseInfo.setAppId(18);
                baseInfo.setAppVersion(appVer);
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo baseInfo=["+baseInfo+"].");
                // The current time feeds genWebKey2, and the resulting key is sent as the first
                // field of the request.
                long n = TimeUtil.currentTimeMillis();
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo now=["+n+"].");
                String str = BizWeb.genWebKey2(n);
                BizPostRequest bizPost = new BizPostRequest(str, baseInfo, deviceInfoList);
                String url = webDomain + "/H5AdProcess";
                RequestBody body = RequestBody.create(HttpClientManager.jsonMediaType(), GsonUtils.toJson(bizPost));
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
                Call respCall = HttpClientManager.getInstance().getClient().newCall(request);
                Response response = null;
                try {
                    response = respCall.execute();
                } catch (IOException e) {
                    LogUtil.e("[DeviceListViewModel]requestCustomAdInfo - call.execute exception: "+e, e);
                }
                if (response == null) {
                    Logger2.warn("[DeviceListViewModel]requestCustomAdInfo - response is null.");
                    return null;
                }
                if (!response.isSuccessful()) {
                    Logger2.warn("[DeviceListViewModel]requestCustomAdInfo - response is not successful, code=["+response.code()+"].");
                    return null;
                }
                String body2Str = HttpClientManager.readBodyString(response);
                if (TextUtils.isEmpty(body2Str)) {
                    Logger2.warn("[DeviceListViewModel]requestCustomAdInfo - response body is empty.");
                    return null;
                }
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo - response body: "+body2Str);
                NetResponseBody respBody = null;
                try {
                    // If parsing fails after the body object is created, the caught exception
                    // leaves a partly filled body rather than null. An example is a missing "code"
                    // field, which makes getInt throw. The retry loop then stops and the isSuccess
                    // check decides the outcome.
                    JSONObject rootJson = JsonUtils.parseJsonObject(body2Str);
                    respBody = new NetResponseBody();
                    respBody.setCode(rootJson.getInt("code"));
                    // "msg" is optional and defaults to an empty string, whereas "code" must be
                    // present.
                    respBody.setMsg(rootJson.optString("msg", ""));
                    respBody.setRawJson(body2Str);
                    respBody.setRootJson(rootJson);
                } catch (Exception e) {
                    LogUtil.e("[DeviceListViewModel]requestCustomAdInfo - GsonUtils.fromJson exception: "+e, e);
                }
                return respBody;
            }

            // Looks the monitor up by its registry tag on every poll, so a monitor registered
            // while the loop waits is picked up on the next attempt.
            private List<MdXmDevice> getMonitorDevices() {
                DeviceMonitor devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (devMonitor == null) {
                    return null;
                }
                return devMonitor.getDeviceList();
            }

            // Devices that cannot be described, because the entry or its device info is null, are
            // left out, so the result can be shorter than the input.
            private ArrayList<BizPostRequest.Device> buildDevices(List<MdXmDevice> deviceList) {
                if (deviceList == null) {
                    return null;
                }
                ArrayList<BizPostRequest.Device> list = new ArrayList<>(deviceList.size());
                for (MdXmDevice oneDevice : deviceList) {
                    BizPostRequest.Device deviceInfo = buildDevice(oneDevice);
                    if (deviceInfo != null) {
                        list.add(deviceInfo);
                    }
                }
                return list;
            }

            private BizPostRequest.Device buildDevice(MdXmDevice oneDevice) {
                if (oneDevice == null) {
                    return null;
                }
                XmDevice xmDevice = oneDevice.getDevInfo();
                if (xmDevice == null) {
                    return null;
                }
                String uuid = xmDevice.getmUuid();
                int camId = xmDevice.getmCameraId();
                String camName = xmDevice.getmName();
                String camModel = xmDevice.getmDevPara();
                // Strips at most one leading five-character prefix of each kind; for example
                // "00000ABC" is sent as "ABC". A null model becomes an empty string.
                if (camModel != null) {
                    if (camModel.startsWith("00000")) {
                        camModel = camModel.substring(5);
                    }
                    if (camModel.startsWith("01111")) {
                        camModel = camModel.substring(5);
                    }
                } else {
                    camModel = "";
                }
                String firmwareVer = getFirmwareVersion(camId);
                String serverCode = xmDevice.getmServerCode();
                // An online device is sent with an empty state and an offline one with "off".
                // Shared devices are marked "share" and all others "owner".
                String camState = oneDevice.isOnline() ? "" : "off";
                String camShareState = xmDevice.isShared() ? "share" : "owner";
                String imsi = "";
                String msn = "";
                String iccid = "";
                // The SIM-related fields are filled only for devices that report the 4G camera
                // feature; other devices send them empty. If a 4G device's parameters cannot be
                // read, all three are sent as "unknown".
                if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, camId)) {
                    Xm4GDeviceParam xm4GDeviceParam = get4gParam(camId);
                    if (xm4GDeviceParam != null) {
                        imsi = xm4GDeviceParam.getImsi();
                        iccid = xm4GDeviceParam.getIccid();
                        msn = xm4GDeviceParam.getCgsn();
                    }
                    else {
                        iccid  = msn  = imsi = "unknown";
                    }
                }
                BizPostRequest.Device deviceInfo = new BizPostRequest.Device();
                deviceInfo.setUuid(uuid);
                deviceInfo.setDeviceId(camId);
                deviceInfo.setDeviceName(camName);
                deviceInfo.setDeviceType(camModel);
                deviceInfo.setFirmwareVersion(firmwareVer);
                deviceInfo.setServer(serverCode);
                deviceInfo.setDeviceState(camState);
                deviceInfo.setDeviceAttribute(camShareState);
                deviceInfo.setImsi(imsi);
                deviceInfo.setIccid(iccid);
                deviceInfo.setMsn(msn);
                return deviceInfo;
            }

            // Reads the locally cached 4G parameters using the user id stored by initData. That id
            // is zero if initData has not run.
            private Xm4GDeviceParam get4gParam(int camId) {
                IXmInfoManager xmInfoManager = XmSysManager.getInstance().xmGetInfoManager(camId);
                if (xmInfoManager != null) {
                    return xmInfoManager.XmGet4gDeviceParamsLocal(getUserId());
                }
                return null;
            }

            // Returns "unknown" when no info manager exists for the camera or when it has no local
            // version string.
            private String getFirmwareVersion(int camId) {
                IXmInfoManager xmInfoManager = XmSysManager.getInstance().xmGetInfoManager(camId);
                if (xmInfoManager == null) {
                    return "unknown";
                }
                String result = xmInfoManager.xmGetLocalCameraVersion();
                if (result != null && result.contains("")) {
                    int idx = result.lastIndexOf("");
                    result = result.substring(idx);
                    return result;
                }
                return "unknown";
            }
        });
    }

    /**
     * Static access to the volatile flag from inside the anonymous task; reading it at each poll
     * lets the wait loop stop soon after the model is cleared.
     */
    private static boolean isExited(DeviceListViewModel viewModel) {
        return viewModel.mExited;
    }

    @Override
    public void onCleared() {
        mExited = true;
        super.onCleared();
    }

}
