/*
 * A dialog-styled step in a device-binding wizard where the user picks the Wi-Fi network, password
 * and server region that the device will be given. The host activity supplies the shared bind data
 * (BindState) and the step navigation (WizardStep), and onAttach casts it to both. Two receivers
 * keep the SSID fields current and raise a no-network dialog when Wi-Fi drops. Changing the region
 * resolves a new server code, and it can force a relocate and re-login. OK rejects the device's
 * own access point, checks the credentials, writes them into the bind data and advances the
 * wizard.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import app.camera.params.LocationParams;
import app.country.CountryCodeCallback;
import app.country.CountryCodeSync;
import app.devicenet.WifiCredentials;
import wificheck.WifiCheckCallback;
import wificheck.WifiChecker;
import app.settings.CountryList;
import app.settings.SharedPrefs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.KeyboardUtils;
import com.pelrelio.myutil.net_device.WifiUtil;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.ToastHelper;

import java.util.Locale;
import java.util.TimeZone;

import logging.Logger2;

/**
 * Lifecycle order matters: onAttach sets dataProvider and stepController, onViewCreated builds
 * views and receivers, onStart and onStop swap the watcher listener, and onDestroy unregisters
 * both receivers.
 */
public class BindWifiSelectFragment extends BaseFragment {
    /**
     * Filled in onViewCreated; every handler here reads widgets through it, so none may run before
     * the view exists.
     */
    public WidgetHolder views;


    public BindState dataProvider;
    public WizardStep stepController;

    public NetUtil netUtil;
    public WifiStateBroadcastReciever wifiStateReceiver;
    /**
     * Starts as the bind data's domain and is replaced by region changes; applyWifiBindInfo copies
     * it into the bind data, falling back to a default when it is null or empty.
     */
    public String serverCode;
    /**
     * Created lazily by showNoNetworkDialog and then reused, so repeated Wi-Fi loss shows a single
     * dialog.
     */
    public PwInfoDialog pwDialog;

    /**
     * Registered on the application context in onViewCreated and removed in onDestroy; it
     * refreshes the SSID and password fields whenever Wi-Fi reports connected.
     */
    public BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the Wi-Fi network's state is checked; connectivity changes on other
                // transports still reach here but do nothing unless Wi-Fi is connected.
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                Logger2.g("NetworkInfo in BindWifiSelectFragment: " + info.toString());


                if (info.isConnected()) {
                    // Wifi is connected
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String ssid = netUtil.getSsid();
                            // The same SSID goes into both the editable name field and the SSID
                            // label, and OK reads the name field.
                            WidgetHolder.getWifiNameText(views).setText(ssid);
                            WidgetHolder.getWifiSsidText(views).setText(ssid);
                            final String password = WifiCredentials.getSavedPassword(context, ssid);
                            // A missing or empty saved password clears the field, so a password
                            // typed for an earlier network is not carried over.
                            if (password == null || password.isEmpty()) {
                                WidgetHolder.getPasswordText(views).setText("");
                            } else {
                                WidgetHolder.getPasswordText(views).setText(password);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Wires the five interactive widgets; called from onViewCreated after bindViews, because the
     * getters return null before that.
     */
    private void bindClickListeners() {
        WidgetHolder.getCancelButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        WidgetHolder.getOkButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces in an SSID or password
                // are never sent to the device.
                final String ssid = WidgetHolder.getWifiNameText(views).getText().toString().trim();
                final String password = WidgetHolder.getPasswordText(views).getText().toString().trim();
                // Network-mode detection is requested only when the bind data says binding is
                // required and is ready.
                boolean determineNetMode = dataProvider.isBindRequired() && dataProvider.isReady();
                // Connecting the device through its own access point cannot work, so this branch
                // only shows a dialog and writes no bind data.
                if (isDeviceApSsid(ssid)) {
                    showSwitchWifiDialog();
                } else {
                    // applyWifiBindInfo runs only from onSuccess; if the check fails, the wizard
                    // stays on this step.
                    WifiChecker.check(getContext(), ssid, password, true, determineNetMode, new WifiCheckCallback() {
                        @Override
                        public void onSuccess() {
                            applyWifiBindInfo(ssid, password);
                        }
                    });
                }
            }
        });

        WidgetHolder.getChangeWifiText(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsIntentUtil.openWifiSettings(getActivity());
                // Runs straight after launching the system Wi-Fi settings so the activity's enter
                // transition plays; the new SSID arrives later through wifiChangeReceiver.
                activity.applyEnterTransition();
            }
        });

        WidgetHolder.getShowPasswordIcon(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles masking: visible switches to masked with the "unshowpsw" icon, masked
                // switches to visible with the "showpsw" icon.
                boolean pswVisible = WidgetHolder.getPasswordText(views).getPswVisible();
                if (pswVisible) {
                    WidgetHolder.getShowPasswordIcon(views).setImageResource(R.drawable.unshowpsw);
                    WidgetHolder.getPasswordText(views).setPswVisible(false);

                } else if (!pswVisible) {
                    WidgetHolder.getShowPasswordIcon(views).setImageResource(R.drawable.showpsw);
                    WidgetHolder.getPasswordText(views).setPswVisible(true);
                }
            }
        });

        WidgetHolder.getChangeRegionText(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationParams params = new LocationParams(false);
                BizActivityUtil.startCountryChoice(activity, params, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only result code 101 carries a chosen country; any other code, including
                        // a cancelled picker, leaves the region unchanged.
                        if (resultCode != 101) {
                            return;
                        }

                        String countryCode = data.getStringExtra("countryCode");
                        applyCountryCode(countryCode);
                    }
                });
            }
        });
    }

    /**
     * Sizes the dialog to 80% of the top activity's screen width, e.g. 1080 px wide gives
     * (int)(0.8 × 1080) = 864 px, with height -2 (WRAP_CONTENT). The password starts unmasked and
     * the 5 GHz notice is always shown.
     */
    private void setupLayout() {
        WidgetHolder.getPasswordText(views).setPswVisible(true);

        DisplayMetrics metrics = ActivityStack.getInstance().getTopActivity().getResources().getDisplayMetrics();
        int width = (int) (0.8 * metrics.widthPixels);
        WidgetHolder.getLayoutAll(views).setLayoutParams(new LinearLayout.LayoutParams(width, -2));
        WidgetHolder.getNotice5gText(views).setVisibility(View.VISIBLE);
    }


    /**
     * Asks the system for a server code and stores it in serverCode. countryCode is used here only
     * to look up the name shown in the re-login dialog. When initNow is false, as from
     * applyCountryCode, errors are not reported, and the loading indicator is dismissed either
     * way.
     */
    private void changeLocationToServerCode(final String countryCode, final boolean initNow) {
        activity.showLoading();
        Logger2.d("Reloc", "===changeLocTogetServerCode=======");
        system.xmParseCountryCodeToServerCode(activity, new OnXmListener<String>() {
            @Override
            public void onSuc(String serverCodeTempIn) {
                serverCode = serverCodeTempIn;
                // A server code that differs from the one in use means the account must move
                // servers, which needs a re-login; an equal code only updates serverCode silently.
                if (!serverCode.equals(system.xmGetServerCode())) {
                    Logger2.d("Reloc", "===showMustReLoginDialog=======");
                    String countryName = CountryList.getInstance().getNameByCode(countryCode);
                    BindWifiSelectFragment.this.showMustReLoginDialog(countryName);
                }

                activity.dismissLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (initNow) {
                    activity.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                }
                activity.dismissLoading();
            }
        });
    }

    /**
     * Moves the account to the chosen country's server. On success it saves the country, sets
     * result code 2 and closes the activity. On error it shows a generic toast unless
     * handleRequestError already handled the error.
     */
    private void relocateToCode(final String countryCode) {
        activity.showLoading();
        Logger2.d("sysRelocate", "===sysRelocate=======" + countryCode);
        boolean status = system.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(String serviceCodetempIn) {
                CountryPrefs.setCurrentCountry(countryCode);
                Logger2.i("sysRelocate", "===onSuc=======, servercode:setServerCode %s", serviceCodetempIn);

                activity.setResult(2);
                activity.finish();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.d("Reloc", "===onErr(=======" + xmErrInfo.toString());

                if (!activity.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(activity, R.string.operate_err);
                }
                activity.dismissLoading();
            }
        });

        // A false return from the relocate call dismisses the loading indicator here, so a refused
        // request does not leave the spinner showing.
        if (!status) {
            activity.dismissLoading();
        }
    }

    /**
     * 检查当前选择的网络是否是设备ap
     */
    public final boolean isDeviceApSsid(String ssid) {
        // A case-sensitive prefix match on the SSID as shown; an SSID that differs only in letter
        // case counts as a normal network.
        if (ssid.startsWith("IPC365_AP-")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new WidgetHolder();
        views.bindViews(view);

        setupLayout();
        bindClickListeners();

        netUtil = new NetUtil(activity);
        // Loads the country table before any getNameByCode or getCodeByName lookup in this
        // fragment.
        CountryList.getInstance().parse(getActivity().getApplicationContext());

        serverCode = dataProvider.getData().domain;
        // The login country code is only used to label the region field; serverCode comes from the
        // bind data instead.
        String updateFlag = system.xmGetUserLoginCountry();
        String countryName = CountryList.getInstance().getNameByCode(updateFlag);
        WidgetHolder.getRegionText(views).setText(countryName);

        // All three callbacks are empty, so the outcome does not change this fragment's state.
        CountryCodeSync.loadServerCode(getContext(), new CountryCodeCallback() {
            @Override
            public void onCodeChanged(String countryCode) {
            }

            @Override
            public void onCodeUnchanged(String xmServerCode) {
            }

            @Override
            public void onCodeError() {
            }
        });

        // The application context is used to register, and onDestroy unregisters through the
        // application context too. Both calls must stay paired with the same receiver object.
        WifiUtil.registerWifiReceiver(getContext().getApplicationContext(), wifiChangeReceiver);

        // A second receiver for Wi-Fi enable and connectivity changes; the listener set here is
        // replaced in onStart and cleared in onStop.
        wifiStateReceiver = new WifiStateBroadcastReciever(getActivity());
        wifiStateReceiver.setListener(new WifiStateWatcher());
        wifiStateReceiver.register();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; all binding happens in onViewCreated once the view exists.
        return inflater.inflate(WidgetHolder.layoutId, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity implements only one of the interfaces, the exception is logged and the
        // fields that were not assigned stay null, and later uses of them fail.
        try {
            dataProvider = (BindState) activity;
            stepController = (WizardStep) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both callbacks react only to loss: each posts the no-network dialog through the handler, and
     * a restored connection needs no action, since wifiChangeReceiver refreshes the fields.
     */
    public class WifiStateWatcher implements WifiStateBroadcastReciever.WifiStateListener {
        @Override
        public void onWifiEnableChanged(boolean available) {
            if (!available) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkDialog();
                    }
                });
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean available) {
            if (!available) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkDialog();
                    }
                });
            }
        }
    }


    /**
     * An informational dialog with a single OK button that just dismisses it; it is shown through
     * runOnUiThread, so callers may be on any thread.
     */
    public final void showSwitchWifiDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(getActivity());
        dialog.setTitle(R.string.dialog_title);
        dialog.setContentTextRes(R.string.switch_to_the_wifi_on_an_internet_router);
        dialog.hideCancelButton();
        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Holds the widgets of the iot_bind_wifi_select layout. The static getters take the holder as
     * an argument and return fields that stay null until bindViews runs.
     */
    public static class WidgetHolder {
        public final static int layoutId = R.layout.iot_bind_wifi_select;

        public TextView wifiNameText;
        public TextView wifiSsidText;
        public TextView changeWifiText;
        public PasswordText passwordText;
        public ImageView showPasswordIcon;
        public TextView regionText;
        public TextView changeRegionText;
        public Button okButton;
        public Button cancelButton;
        public LinearLayout layoutAll;
        public TextView notice5gText;

        public static TextView getWifiNameText(WidgetHolder object) {
            return object.wifiNameText;
        }

        public static TextView getWifiSsidText(WidgetHolder object) {
            return object.wifiSsidText;
        }

        public static TextView getChangeWifiText(WidgetHolder object) {
            return object.changeWifiText;
        }

        public static PasswordText getPasswordText(WidgetHolder object) {
            return object.passwordText;
        }

        public static ImageView getShowPasswordIcon(WidgetHolder object) {
            return object.showPasswordIcon;
        }

        public static TextView getRegionText(WidgetHolder object) {
            return object.regionText;
        }

        public static TextView getChangeRegionText(WidgetHolder object) {
            return object.changeRegionText;
        }

        public static Button getOkButton(WidgetHolder object) {
            return object.okButton;
        }

        public static Button getCancelButton(WidgetHolder object) {
            return object.cancelButton;
        }

        public static LinearLayout getLayoutAll(WidgetHolder object) {
            return object.layoutAll;
        }

        public static TextView getNotice5gText(WidgetHolder object){
            return object.notice5gText;
        }


        /**
         * Must run once on the inflated view before any getter is used; an id missing from the
         * layout leaves its field null.
         */
        public void bindViews(View view) {
            layoutAll = view.findViewById(R.id.vAll);
            passwordText = view.findViewById(R.id.vPassword);
            showPasswordIcon = view.findViewById(R.id.vShowPassword);
            wifiNameText = view.findViewById(R.id.vWifiName);
            changeWifiText = view.findViewById(R.id.vChangeWifi);
            regionText = view.findViewById(R.id.vRegion);
            changeRegionText = view.findViewById(R.id.vChangeRegion);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
            notice5gText = view.findViewById(R.id.tv_notice_not_support_5g);
            wifiSsidText = view.findViewById(R.id.tv_wifi_ssid);
        }
    }


    /**
     * 应用Wifi信息
     *
     * @param ssid     <非空>
     */
    public void applyWifiBindInfo(String ssid, String password) {
        // Returns without advancing when no WifiManager is available, so OK then does nothing
        // visible.
        Context appCtx = getContext().getApplicationContext();
        WifiManager wifiManager = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        Locale locale = appCtx.getResources().getConfiguration().locale;
        // The fields below are written onto the object returned by getData() before
        // stepController.next().
        XmBindInfo bindInfo = dataProvider.getData();

        bindInfo.ssid = ssid;
        bindInfo.bssid = wifiInfo.getBSSID();
        bindInfo.password = password;
        bindInfo.gateWayIp = dhcpInfo.gateway;
        bindInfo.language = locale.getLanguage();
        // Raw UTC offset in seconds without daylight saving, e.g. UTC+8 gives 28,800,000 ms / 1000
        // = 28800.
        bindInfo.timezone = TimeZone.getDefault().getRawOffset() / 1000;
        // An empty or null serverCode falls back to the "sh" domain, so the bind data always
        // carries a non-empty domain.
        if (serverCode != null && !serverCode.isEmpty()) {
            bindInfo.domain = serverCode;
        } else {
            bindInfo.domain = "sh";
        }

        // The keyboard is hidden before the step change so it does not stay over the next step.
        KeyboardUtils.hideKeyboard(WidgetHolder.getPasswordText(views));
        String infoJsonText = new Gson().toJson(bindInfo);
        stepController.next();
    }

    /**
     * Updates the region label through the handler, then resolves the new server code without
     * error reporting; the label changes even if resolving later fails.
     */
    public void applyCountryCode(String countryCode) {
        final String countryName = CountryList.getInstance().getNameByCode(countryCode);

        handler.post(new Runnable() {
            @Override
            public void run() {
                WidgetHolder.getRegionText(views).setText(countryName);
            }
        });

        changeLocationToServerCode(countryCode, false);
    }

    /**
     * A non-cancelable choice between re-logging in on the new server and keeping the old region.
     */
    public void showMustReLoginDialog(final String locCountryName) {
        Logger2.b("AddDeviceUserTip", "showMustReLoginDialog switchServer");

        handler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog reLoginDialog = new PwInfoDialog(getContext());
                reLoginDialog.setCancelable(false);
                reLoginDialog.setContentTextRes(R.string.add_relocate_tip)
                        .setOkTextRes(R.string.login_again, new DialogOkListener() {
                            @Override
                            public void onClick() {
                                // commit() writes the re-login flag synchronously, so it is stored
                                // before relocateToCode can finish the activity.
                                getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();

                                // Turns the shown country name back into a code for the relocate,
                                // which depends on names in CountryList mapping one-to-one to
                                // codes.
                                String countryCode = CountryList.getInstance().getCodeByName(locCountryName);
                                CountryPrefs.setCurrentCountry(countryCode);

                                relocateToCode(countryCode);
                            }
                        })
                        .setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                            @Override
                            public void onClick() {
                                // Cancel restores the stored country's name and its cached server
                                // code, undoing the label and serverCode set by the abandoned
                                // region change.
                                final String savedCode = SharedPrefs.getString2(getContext(), "curkeyCountryPolitical");
                                WidgetHolder.getRegionText(views).setText(CountryList.getInstance().getNameByCode(savedCode));
                                serverCode = SharedPrefs.getString2(getContext(), "keycountry2servecode" + savedCode);
                            }
                        });
                reLoginDialog.show();
            }
        });
    }

    /**
     * Can be reached from both watcher callbacks for one Wi-Fi loss; the isShowing check keeps a
     * second show from stacking over the first. Its OK button leaves the step through
     * onBackPressed.
     */
    public final void showNoNetworkDialog() {
        if (pwDialog == null) {
            pwDialog = new PwInfoDialog(getActivity());
            pwDialog.setCancelable(false);
            pwDialog.hideCancelButton();
            pwDialog.setContentTextRes(R.string.no_network_is_available_please_connect_to_wifi_first);
            pwDialog.setOkButton(null, new DialogOkListener() {
                @Override
                public void onClick() {
                    activity.onBackPressed();
                }
            });
        }

        if (!pwDialog.isShowing()) {
            pwDialog.show();
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDestroy() {
        // Unregisters through the application context, matching the registration in onViewCreated,
        // with the same receiver object.
        getContext().getApplicationContext().unregisterReceiver(wifiChangeReceiver);
        wifiStateReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh watcher is attached on every start and cleared on stop, so no-network dialogs
        // appear only while the fragment is visible.
        wifiStateReceiver.setListener(new WifiStateWatcher());
    }

    @Override
    public void onStop() {
        super.onStop();
        wifiStateReceiver.setListener(null);
    }
}
