/*
 * Central launcher that maps each EnumRequest to the activity class it opens and starts that
 * activity, either as a plain new-task start or for a result. For results, the request's ordinal
 * is the request code. When a listener is given, it is registered on the calling BaseActivity,
 * wrapped so it only sees results carrying that code. The start* helpers each fix one request,
 * turn a BundleProvider into the extras and delegate to startActivityForResult, so adding a screen
 * means a map entry plus, if wanted, a helper. postBindResult sends bind outcomes over the default
 * EventBus instead.
 */
package com.pelrelio.activity.interaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualDetailActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.addDevice.station_bind.ActivityBindSelectBaseStation;
import com.pelrelio.activity.device.ActivitySettingOnvifChangePwd;
import com.pelrelio.activity.device.ActivitySettingRtsp;
import com.pelrelio.activity.device.CloudAlarmDeleteActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceLowpowerAlarmSettingActivity;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.interaction.request.EnumRequest;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.activity.iot.IotControlActivity;
import com.pelrelio.activity.iot.IotOneSchedulerActivity;
import com.pelrelio.activity.iot.IotSchedulersActivity;
import com.pelrelio.activity.iot.IotSettingActivity;
import com.pelrelio.activity.iot.IotSmartSocketControl;
import com.pelrelio.activity.iot.IotSmartSweitchControl;
import com.pelrelio.activity.iot.IotWakeupActivity;
import com.pelrelio.activity.login.AgreementWebActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.schedule.ScheduleActivity;
import com.pelrelio.activity.main.schedule.ScheduleDetailsActivity;
import com.pelrelio.activity.more.VoiceAccessActivity;
import com.pelrelio.activity.more.VoiceAccessIPCTypeSelectActivity;
import com.pelrelio.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 介入每一个新页面跳转.
 */
public class BizActivityUtil {

    /**
     * Lookup table used by both start paths. A request absent from it yields a null class, and the
     * launch then fails with a NullPointerException. The table is built with an anonymous HashMap
     * subclass whose initializer block runs the puts once, at class load. It is public and
     * mutable, so entries can be added or replaced at runtime.
     */
    public static Map<EnumRequest, Class> activityByRequest = new HashMap<EnumRequest, Class>() {{
        put(EnumRequest.REQUEST_BASE_STARTUP, V2SpalshActivity.class);

        put(EnumRequest.REQUEST_IOT_CONTROL, IotControlActivity.class);
        put(EnumRequest.REQUEST_LAMP_SETTING, IotSettingActivity.class);
        put(EnumRequest.REQUEST_LAMP_SCHEDULERS, IotSchedulersActivity.class);
        put(EnumRequest.REQUEST_LAMP_ONE_SCHEDULER, IotOneSchedulerActivity.class);
        put(EnumRequest.REQUEST_LAMP_WAKEUP, IotWakeupActivity.class);
        put(EnumRequest.REQUEST_BIND_MANUAL, BindManualActivity.class);
        put(EnumRequest.REQUEST_BIND_PROCESS, BindProcessActivity.class);
        put(EnumRequest.REQUEST_BIND_MANUAL_DETAIL, BindManualDetailActivity.class);
        put(EnumRequest.REQUEST_DELETE_CLOUD_ALARM, CloudAlarmDeleteActivity.class);
        put(EnumRequest.REQUEST_SMART_SOCKET, IotSmartSocketControl.class);
        put(EnumRequest.REQUEST_VOICE_ACCESS_IPC_TYPE_SELECT, VoiceAccessIPCTypeSelectActivity.class);
        put(EnumRequest.REQUEST_VOICE_ACCESS_TYPE, VoiceAccessActivity.class);
        put(EnumRequest.REQUEST_SMART_SWITCH, IotSmartSweitchControl.class);
        put(EnumRequest.REQUEST_COUNTRY_CHOICE, ActivityCountryChoice.class);
        put(EnumRequest.REQUEST_SETTING_RTSP, ActivitySettingRtsp.class);
        put(EnumRequest.REQUEST_BIND_SELECT_BASE_STATION, ActivityBindSelectBaseStation.class);
        put(EnumRequest.REQUEST_SETTING_ONVIF_CHANGE_PWD, ActivitySettingOnvifChangePwd.class);
        put(EnumRequest.REQUEST_BIND_CHOOSE_DEVICE_TYPE, AddDevice_ChoiceTypeActivity.class);
        put(EnumRequest.REQUEST_BIND_CHOOSE_WAY, AddDeviceChoiceWayActivity.class);
        put(EnumRequest.REQUEST_BIND_SCAN_CHOOSE_WAY, ScanningQRCodeActivity2.class);
        put(EnumRequest.REQUEST_BIND_WIRE_SEARCH_DEVICE, AddDeviceByWiredTipActivity.class);
        put(EnumRequest.REQUEST_SETTING_COMBINE_ALARM, DeviceCombineAlarmSettingActivity.class);
        put(EnumRequest.REQUEST_SETTING_LOWPOWER_ALARM, DeviceLowpowerAlarmSettingActivity.class);
        put(EnumRequest.REQUEST_4G_BIND_ACTIVITY, IPC4GBindStartActivity.class);
        put(EnumRequest.REQUEST_LOW_POWER_SCHEDULE, ScheduleActivity.class);
        put(EnumRequest.REQUEST_LOW_POWER_SCHEDULE_DETAILS, ScheduleDetailsActivity.class);
    }};

    /** Tells the screens subscribed on the event bus how a bind step ended. */
    public static void postBindResult(EnumResult result) {
        // The result goes to the default bus, so only subscribers registered there for EnumResult
        // receive it.
        org.greenrobot.eventbus.EventBus.getDefault().post(result);
    }

    /**
     * Returns the constant's declaration position in EnumResult, so the value shifts if constants
     * are reordered. It is unrelated to the EnumRequest ordinals used as request codes.
     */
    public static int ordinalOf(EnumResult result) {
        return result.ordinal();
    }

    /**
     * Fire-and-forget start, with no result and no transition. FLAG_ACTIVITY_NEW_TASK lets ctx be
     * any Context, such as an application or service context, not only an activity. A null bundle
     * just means no extras.
     */
    public static void startActivity(Context ctx, Bundle bundle, EnumRequest request) {
        final Class aClass = activityByRequest.get(request);
        Intent intent = new Intent(ctx, aClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }


    /**
     * Opens the agreement page through AgreementWebActivity.start2, then applies the enter
     * transition on the caller.
     */
    public static void openAgreementWeb(BaseActivity activity, String agreementUrl) {
        AgreementWebActivity.start2(activity,agreementUrl);
        activity.applyEnterTransition();
    }


    /**
     * Launches the mapped activity and routes its result back. The request code is the enum
     * ordinal, so the fifth declared constant gives code 4. With a null listener nothing is
     * registered here, and the result reaches only listeners the activity already has.
     */
    public static void startActivityForResult(BaseActivity activity, EnumRequest request, Bundle bundle, BaseActivity.ActivityResultListener listener) {
        // Ordinals are unique within EnumRequest, so two requests never share a request code.
        final int tag = request.ordinal();
        if (null != listener) {
            // only forward results that belong to this request
            activity.registerActivityResultListener((requestCode, resultCode, data) -> {
                // Only results carrying this request's code get through; results from other
                // screens or settings pages opened by the same activity are ignored by this
                // wrapper.
                if (requestCode == tag) {
                    listener.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
        Class aClass = activityByRequest.get(request);
        // The returned name is discarded. For a request missing from the map, aClass is null and
        // this call throws NullPointerException before the Intent is built or launched.
        aClass.getSimpleName();
        Intent intent = new Intent(activity, aClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, tag);
        activity.applyEnterTransition();
    }

    public static void startActivityForResultWithoutBundle(BaseActivity activity, EnumRequest request, BaseActivity.ActivityResultListener listener) {
        // Same as startActivityForResult, but with no extras.
        startActivityForResult(activity, request, null, listener);
    }

    /**
     * Like the other BundleProvider helpers here, bundleProvider must be non-null because
     * toBundle() is called unconditionally. The bundle it returns may be null, which just sends no
     * extras.
     */
    public static void start4GBindActivity(BaseActivity activity, BundleProvider bundleProvider,
                                           BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_4G_BIND_ACTIVITY, bundleProvider.toBundle(), listener);
    }

    public static void startBindProcess(BaseActivity activity, BundleProvider bundleProvider,
                                        BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_BIND_PROCESS, bundleProvider.toBundle(), listener);
    }

    public static void startChooseDeviceType(BaseActivity activity, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithoutBundle(activity, EnumRequest.REQUEST_BIND_CHOOSE_DEVICE_TYPE, listener);
    }

    public static void startChooseWay(BaseActivity activity, BundleProvider bundleProvider,
                                      BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_BIND_CHOOSE_WAY, bundleProvider.toBundle(), listener);
    }

    public static void startBindManual(BaseActivity activity, BundleProvider bundleProvider,
                                       BaseActivity.ActivityResultListener listener) {
        Objects.toString(activity);
        startActivityForResult(activity, EnumRequest.REQUEST_BIND_MANUAL, bundleProvider.toBundle(), listener);
    }

    /**
     * When the country screen is not in select mode, it returns its pick as the "countryCode"
     * extra with result code 101, and the listener receives that under this request's code.
     */
    public static void startCountryChoice(BaseActivity activity, BundleProvider bundleProvider,
                                          BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_COUNTRY_CHOICE, bundleProvider.toBundle(), listener);
    }

    public static void startDeleteCloudAlarm(BaseActivity activity, BundleProvider bundleProvider,
                                             BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_DELETE_CLOUD_ALARM, bundleProvider.toBundle(), listener);
    }

    public static void startBindManualDetail(BaseActivity activity, BundleProvider bundleProvider,
                                             BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_BIND_MANUAL_DETAIL, bundleProvider.toBundle(), listener);
    }

    public static void startLampOneScheduler(BaseActivity activity, BundleProvider bundleProvider,
                                             BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_LAMP_ONE_SCHEDULER, bundleProvider.toBundle(), listener);
    }

    public static void startLampSchedulers(BaseActivity activity, BundleProvider bundleProvider,
                                           BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_LAMP_SCHEDULERS, bundleProvider.toBundle(), listener);
    }

    public static void startLampSetting(BaseActivity activity, BundleProvider bundleProvider,
                                        BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_LAMP_SETTING, bundleProvider.toBundle(), listener);
    }

    public static void startLampWakeup(BaseActivity activity, BundleProvider bundleProvider,
                                       BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_LAMP_WAKEUP, bundleProvider.toBundle(), listener);
    }

    /**
     * These two low-power helpers take a Bundle directly, so null is allowed and means no extras.
     */
    public static void startLowPowerSchedule(BaseActivity activity, Bundle bundle,
                                             BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_LOW_POWER_SCHEDULE, bundle, listener);
    }
    public static void startLowPowerScheduleDetails(BaseActivity activity, Bundle bundle,
                                             BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_LOW_POWER_SCHEDULE_DETAILS, bundle, listener);
    }

    /**
     * Passes a null listener, so this helper gives the caller no result callback.
     */
    public static void startOnvifChangePwd(BaseActivity activity, BundleProvider bundleProvider) {
        startActivityForResult(activity, EnumRequest.REQUEST_SETTING_ONVIF_CHANGE_PWD, bundleProvider.toBundle(), null);
    }


    public static void startScanChooseWay(BaseActivity activity, BundleProvider bundleProvider,
                                          BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_BIND_SCAN_CHOOSE_WAY, bundleProvider.toBundle(), listener);
    }

    public static void startCombineAlarmSetting(BaseActivity activity, BundleProvider bundleProvider,
                                         BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_SETTING_COMBINE_ALARM, bundleProvider.toBundle(), listener);
    }

    public static void startLowpowerAlarmSetting(BaseActivity activity, BundleProvider bundleProvider,
                                                BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_SETTING_LOWPOWER_ALARM, bundleProvider.toBundle(), listener);
    }


    /**
     * Also started without a listener; any result arrives only through listeners the activity
     * already has.
     */
    public static void startRtspSetting(BaseActivity activity, BundleProvider bundleProvider) {
        startActivityForResult(activity, EnumRequest.REQUEST_SETTING_RTSP, bundleProvider.toBundle(), null);
    }

    /**
     * Uses the plain new-task start, so there is no result and no enter transition, and it works
     * from any Context.
     */
    public static void startBaseStartup(Context ctx, BundleProvider bundleProvider) {
        startActivity(ctx, bundleProvider.toBundle(), EnumRequest.REQUEST_BASE_STARTUP);
    }

    public static void startVoiceAccess(BaseActivity activity, BundleProvider bundleProvider,
                                        BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_VOICE_ACCESS_TYPE, bundleProvider.toBundle(), listener);
    }

    public static void startWireSearchDevice(BaseActivity activity, BundleProvider bundleProvider,
                                             BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, EnumRequest.REQUEST_BIND_WIRE_SEARCH_DEVICE, bundleProvider.toBundle(), listener);
    }
}
