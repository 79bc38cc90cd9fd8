/*
 * Works out, for one camera, whether a TF card is present, whether its firmware supports cloud
 * storage and whether a cloud order exists, and folds these into a StorageState or a status code
 * from 101 to 106. Each question has a blocking form that reads values straight from the camera's
 * info manager and a callback form that queries the camera. The async path chains private
 * callbacks: the TF card result starts the cloud support check, which starts the order check only
 * for codes 301 or 302, and the final listener gets one StorageState filled in along the way. A
 * failed TF card, version or order query becomes a negative result delivered through onSuc.
 */
package com.pelrelio.myutil;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.StorageState;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;

import app.util.VersionCheckUtil;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import debuglog.DebugLogger;

import java.util.List;

public class CloudStorageUtils {

    // 300: 不支持云, 301/302: 支持云
    public static int getCloudSupportState(MdXmDevice mDevice) {
        // Low-power devices are reported as 302 before any firmware version is read, so their
        // version is never checked.
        if (mDevice.getDevInfo().isLowPowerDevice()) {
            //低功耗,支持云
            return 302;
        }
        // Reads the firmware version synchronously from the camera's info manager; an empty or
        // null string counts as no cloud support.
        String nordaRenVersion = XmSystemImpl.getInstance().xmGetInfoManager(mDevice.getDevInfo().getmCameraId()).xmGetCameraVersionParall();
        if (TextUtils.isEmpty(nordaRenVersion)) {
            return 300;
        }
        // The TF cloud alarm check outranks the minimum-version check: a version passing both
        // yields 302, one passing only compareFirmwareVersion against versionMinCloudIpc6 yields
        // 301, and anything else falls through to 300.
        if (VersionCheckUtil.isTfCloudAlarmSupported(nordaRenVersion)) {
            return 302;
        } else if (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, nordaRenVersion)) {
            return 301;
        }
        return 300;
    }

    /**
     * Callback form of getCloudSupportState, giving the same three codes through listener.onSuc,
     * but it first screens the device parameter string and reads the version asynchronously.
     */
    public static void checkCloudSupport(MdXmDevice mDevice, final OnXmListener<Integer> listener) {
        if (mDevice.getDevInfo().isLowPowerDevice()) {
            //低功耗,支持云
            listener.onSuc(302);
            return;
        }
        // ps stays null when reading, lowercasing or splitting the device parameter string throws,
        // for example when that string is null.
        String[] ps = null;
        try {
            ps = mDevice.getDevInfo().getmDevPara().toLowerCase().split("-");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ps != null && ps.length > 0) {
            String firstStr = ps[0];
            // The version is queried unless the first dash-separated segment starts with "00000"
            // or "01111", has at least eight characters and has "3" as its eighth character; only
            // that combination goes straight to 300. For example "00000123-x" gives 300 at once,
            // while "00000124-x" leads to a version query.
            if (!(firstStr.startsWith("00000") || firstStr.startsWith("01111")) || firstStr.length() < 8 || !firstStr.substring(7, 8).equals("3")) {
                XmSystemImpl.getInstance().xmGetInfoManager(mDevice.getDevInfo().getmCameraId()).xmGetCameraVersionParall(new OnXmListener<String>() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        DebugLogger.log("checkIsSupportTfCloud onErr info: "+xmErrInfo.toString());
                        // A failed version query is reported as 300 through onSuc, so the caller's
                        // onErr is never used here.
                        listener.onSuc(300);
                    }

                    @Override
                    public void onSuc(String nordaRenVersion) {
                        DebugLogger.log("checkIsSupportTfCloud onSuc versionInfo: "+nordaRenVersion);


                        // Same precedence as the blocking form: TF cloud alarm support gives 302,
                        // otherwise the minimum-version check decides between 301 and 300.
                        if (VersionCheckUtil.isTfCloudAlarmSupported(nordaRenVersion)) {
                            listener.onSuc(302);
                        } else {
                            if (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, nordaRenVersion)) {
                                listener.onSuc(301);
                            } else {
                                listener.onSuc(300);
                            }
                        }
                    }
                });
            } else {
                listener.onSuc(300);
            }
        }
    }

    /**
     * Blocking assembly of a StorageState: TF presence from isTfCardExist, support from
     * getCloudSupportState, and the order flag only for 301 or 302; with 300 the cloud setters are
     * not called at all.
     */
    public static StorageState getStorageState(int cameraId) {
        // The device is found through the DeviceManager2 registered under "TAG_DEV_MONITOR"; the
        // cast depends on that registration.
        MdXmDevice dev = ((DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR")).getDeviceByCameraId(cameraId);
        StorageState state = new StorageState();
        boolean tfCardEnable = isTfCardExist(cameraId);
        state.setTFCardEnable(tfCardEnable);
        int cloudSupportState = getCloudSupportState(dev);
        if (cloudSupportState == 301 || cloudSupportState == 302) {
            state.setCloudSupport(true);
            state.setCloudEnable(hasCloudOrder(cameraId));
        }
        return state;
    }

    /**
     * Non-blocking counterpart of getStorageState; cb receives the state only after the TF card,
     * cloud support and, when supported, cloud order queries have answered, in that order.
     */
    public static void getStorageStateAsync(int cameraId, OnXmListener<StorageState> cb) {
        MdXmDevice dev = ((DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR")).getDeviceByCameraId(cameraId);
        checkTfCardExist(cameraId, new TfCardCheckCallback(dev, cb, cameraId));
    }

    /**
     * TF present maps to 101-103 and absent to 104-106, with an order outranking mere support.
     * Example: card present, support code 301 but cloud_provider_id 0 gives cloudEnable false and
     * cloudSupport true, so 102.
     */
    public static int getStorageStatusCode(int cameraId) {
        // 有存储卡: 101-103, 无存储卡: 104-106
        StorageState state = getStorageState(cameraId);

        //有TF
        if (state.isTFCardEnable() ) {
            //有云并且有权限
            if (state.isCloudEnable()) {
                return 103;
            } else if (state.isCloudSupport()) {
                return 102;
            }
            return 101;
        }
        //无TF
        else {
            if (state.isCloudEnable()) {
                return 106;
            } else if (state.isCloudSupport()) {
                return 105;
            }
            return 104;
        }
    }

    /**
     * Applies the same mapping as getStorageStatusCode to the asynchronously built state, e.g. no
     * card but an active order gives 106.
     */
    public static void getStorageStatusCodeAsync(int cameraId, OnXmListener<Integer> cb) {
        getStorageStateAsync(cameraId, new OnXmListener<StorageState>() {
            @Override
            public void onSuc(StorageState state) {
                int code;
                if (state.isTFCardEnable()) {
                    if (state.isCloudEnable()) {
                        code =  103;
                    } else if (state.isCloudSupport()) {
                        code =  102;
                    }else {
                        code = 101;
                    }
                } else {
                    if (state.isCloudEnable()) {
                        code =  106;
                    } else if (state.isCloudSupport()) {
                        code = 105;
                    }else {
                        code = 104;
                    }
                }
                cb.onSuc(code);
            }

            @Override
            public void onErr(XmErrInfo err) {
                //ignore
            }
        });
    }

    /**
     * A non-empty card list means a card is present; an empty list or a query error both report
     * false through onSuc.
     */
    public static void checkTfCardExist(int cameraId, final OnXmListener<Boolean> cb) {
        XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onSuc(List<XmTFCard> xmTFCards) {
                if (xmTFCards.size() == 0) {
                    cb.onSuc(false);
                } else {
                    cb.onSuc(true);
                }
            }

            @Override
            public void onErr(XmErrInfo x) {
                cb.onSuc(false);
            }
        });
    }

    /**
     * Blocking check answered directly by the info manager; getStorageState uses it.
     */
    public static boolean isTfCardExist(int cameraId) {
        return XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsTFCardExist();
    }

    /**
     * An error gives false; otherwise any nonzero cloud_provider_id counts as an existing order.
     */
    public static void checkCloudOrder(final int cameraId, final OnXmListener<Boolean> cb) {
        XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(XmErrInfo x) {
                Gson gson = new Gson();
                String log = gson.toJson(x);
                cb.onSuc(false);
            }

            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                // The current time and the order end time are only written to the log; the result
                // does not compare them.
                long currentTime = System.currentTimeMillis();
                long end = info.getOrder_end_time();

                DebugLogger.log("checkCloudOrder xmGetCloudOrderIndo onSuc cameraId: " + cameraId+", currentTime: "+currentTime+", info.getCloud_provider_id(): "+info.getCloud_provider_id()+", info.getOrder_end_time(): "+info.getOrder_end_time());

                if(info.getCloud_provider_id() == 0){
                    cb.onSuc(false);
                    return;
                }
                cb.onSuc(true);
            }
        });
    }

    /**
     * Blocking form of checkCloudOrder with the same rule, nonzero cloud_provider_id meaning an
     * order exists; the info is serialised with Gson only for the log line.
     */
    public static boolean hasCloudOrder(final int cameraId) {
        XmCloudeOrderInfo orderInfo = XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo();
        Gson gson = new Gson();
        String s = gson.toJson(orderInfo);
        DebugLogger.log("queryCloudOrderFromIPC cameraId: " + cameraId + ", orderInfo: " + s);
        return orderInfo.getCloud_provider_id() != 0;
    }


    /**
     * First stage of getStorageStateAsync; it keeps the device, the final listener and the camera
     * id so later stages can reach them through their outer references.
     */
    private static class TfCardCheckCallback implements OnXmListener<Boolean> {
        final MdXmDevice dev;
        final OnXmListener<StorageState> cb;
        final int cameraId;
        public TfCardCheckCallback(MdXmDevice dev, OnXmListener<StorageState> cb, int cameraId) {
            this.dev = dev;
            this.cb = cb;
            this.cameraId = cameraId;
        }

        @Override
        public void onSuc(Boolean t) {
            // A fresh StorageState is made per request and handed down the chain, so separate
            // requests never share one.
            StorageState state = new StorageState();
            state.setTFCardEnable(t);
            checkCloudSupport(dev, new CloudSupportCallback(this, state));
        }

        @Override
        public void onErr(XmErrInfo err) {
            //ignore
        }
    }

    /**
     * Second stage: holds the partly filled state and the first stage, whose cb and cameraId it
     * needs.
     */
    private static class CloudSupportCallback implements OnXmListener<Integer> {
        final TfCardCheckCallback outer;
        final StorageState state;
        public CloudSupportCallback(TfCardCheckCallback outer, StorageState state) {
            this.outer = outer;
            this.state = state;
        }

        @Override
        public void onSuc(Integer t) {
            // With 300 the state goes out with only the TF flag set; with 301 or 302 delivery
            // waits for checkCloudOrder; any other code delivers nothing.
            switch (t) {
                case 300:
                    //不支持云
                    outer.cb.onSuc(state);
                    break;
                case 301:
                case 302:
                    //支持云功能
                    state.setCloudSupport(true);
                    checkCloudOrder(outer.cameraId, new CloudEnableCallback(this));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onErr(XmErrInfo err) {
            //ignore
        }
    }

    /**
     * Final stage: stores the order result and passes the finished state to the listener held two
     * levels up in outer.outer.cb.
     */
    private static class CloudEnableCallback implements OnXmListener<Boolean> {
        final CloudSupportCallback outer;
        public CloudEnableCallback(CloudSupportCallback outer) {
            this.outer = outer;
        }

        @Override
        public void onSuc(Boolean t) {
            //支持+订单状态
            outer.state.setCloudEnable(t);
            outer.outer.cb.onSuc(outer.state);
        }

        @Override
        public void onErr(XmErrInfo err) {
            //ignore
        }
    }
}
