/*
 * Runs the "choose the camera's Wi-Fi" step of the add-device wizard: it asks the device for the
 * Wi-Fi networks it can see, lists them by signal strength, takes a password, and writes the
 * credentials into the host's bind data before moving to the next step. onViewCreated starts a
 * search, and SearchWifiRunnable runs searchWifi off the main thread. It then filters and sorts
 * wifiList and shows one of three layouts on the UI thread. Tapping a row goes through
 * onItemSelected, optionally a weak-signal warning, the password dialog and WifiChecker, then
 * saveCredentialsAndBind. The host activity must implement BindState and WizardStep, because
 * onAttach casts it to both.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;

import app.devicenet.DeviceSsidChecker;
import logging.Logger2;
import task.TaskExecutor;
import wificheck.WifiCheckCallback;
import wificheck.WifiChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BindApSearchWifiFragment extends BaseFragment {
    /**
     * The host activity viewed as BindState, assigned in onAttach. It supplies the XmBindInfo
     * being filled and the bind request whose deviceType, bindWay and cancelable flag choose
     * addresses and wizard behaviour.
     */
    private BindState addDeviceHost;
    /**
     * The same host activity viewed as WizardStep, used to go back (last), forward (next) or
     * restart (reset) the wizard.
     */
    private WizardStep addDeviceNavigator;
    /**
     * Filtered and RSSI-sorted list; ListView positions and the position passed to every dialog
     * index into this list, and the adapter is built on this same object.
     */
    private List<XmApSearchWifiRecvInfo> wifiList;//列表显示
    /**
     * Unfiltered copy of the last non-null search result, refilled alongside wifiList.
     */
    private List<XmApSearchWifiRecvInfo> allWifiList;//所有的列表
    /**
     * Created in onViewCreated; it unregisters itself once it sees the phone join a non-device
     * network.
     */
    private WifiConnectReceiver wifiReceiver;

    private ListView wifiListView;
    private WifiListAdapter wifiAdapter;

    //按钮
    private SuperSwipeRefreshLayout refreshLayout;
    private CommonButton reSearchNoWifiButton;
    private CommonButton reSearchButton;
    private CommonButton rebindButton;
    private CommonButton inputWifiButton;
    private LinearLayout wifiListLayout;
    private RelativeLayout searchErrorLayout;
    private RelativeLayout noWifiLayout;
    private TextView testText;
    /**
     * Counts started searches; startWifiSearch shows the reset-camera dialog instead of searching
     * once this exceeds 3, unless upgradeDismissed is set.
     */
    private int retryCount = 0;
    /**
     * Set when the user picks the "no more" button of the reset-camera dialog; from then on the
     * retry limit no longer blocks searches.
     */
    private boolean upgradeDismissed = false;
    /**
     * Set once a search ends with no networks or an error; WifiConnectReceiver ignores every
     * broadcast until then.
     */
    private boolean searchFinished = false;
    /**
     * Eye-toggle state for the manual SSID/password dialog; both buttons reset it so the next
     * dialog starts with the password hidden.
     */
    private boolean passwordVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_ap_search_wifi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wifiReceiver = new WifiConnectReceiver();
        // initViews must run before the first search, because startWifiSearch and the runnable
        // touch layout fields assigned there.
        initViews(view);
        startWifiSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(View view) {
        ((ImageButton) view.findViewById(R.id.btn_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns to the previous wizard step rather than closing the
                // activity.
                addDeviceNavigator.last();
            }
        });
        TextView titleTv = view.findViewById(R.id.tv_bar_title);
        titleTv.setText(R.string.choise_camera_wifi);

        refreshLayout = view.findViewById(R.id.vRefreshLayout);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int direction) {
            }

            @Override
            public void onPullEnable(boolean cancel) {
            }

            @Override
            public void onRefresh() {
                // The search runs asynchronously, so the pull spinner is stopped at once and the
                // loading indicator shown by SearchWifiRunnable covers the wait.
                startWifiSearch();//刷新
                refreshLayout.setRefreshing(false);
            }
        });

        wifiListView = view.findViewById(R.id.listview_wifi);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is an index into wifiList, which the adapter displays in the
                // same order.
                onItemSelected(position);
            }
        });

        wifiListLayout = (LinearLayout) findView(R.id.ll_ap_list);
        searchErrorLayout = (RelativeLayout) view.findViewById(R.id.rl_search_err);
        noWifiLayout = (RelativeLayout) view.findViewById(R.id.rl_search_no_wifi);

        rebindButton = (CommonButton) findClickableView(R.id.btn_rebind);
        rebindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back lets the user redo the previous step, for example reconnecting to the
                // device's access point.
                addDeviceNavigator.last();
            }
        });

        reSearchNoWifiButton = (CommonButton) findClickableView(R.id.btn_re_search_by_no_wifi);
        reSearchNoWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWifiSearch();
            }
        });

        reSearchButton = (CommonButton) findView(R.id.btn_re_search);
        reSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWifiSearch();
            }
        });

        inputWifiButton = (CommonButton) findView(R.id.btn_input_wifi);
        inputWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiInputDialog();
            }
        });
        // Manual entry stays available, so a network missing from the scan can still be typed in.
        inputWifiButton.setVisibility(View.VISIBLE);

        testText = (TextView) findView(R.id.tv_test);
    }

    /**
     * Retry gate, traced: retryCount goes 0→1→2→3→4 on the first four calls, and the fifth call
     * sees 4 > 3 and only shows the reset dialog. showSearchError resets the count to 3, which
     * allows one more search before the dialog returns.
     */
    private void startWifiSearch() {
        if (retryCount > 3 && !upgradeDismissed) {
            showResetCameraDialog();
            return;
        } else {
            retryCount++;
        }


        // All three result layouts are hidden while searching; the runnable later makes exactly
        // one of them (or the reset dialog) visible.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiListLayout.setVisibility(View.GONE);
                searchErrorLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.GONE);
            }
        });

        // searchWifi blocks on a device request and can sleep, so it runs on the TaskExecutor
        // instead of the UI thread.
        TaskExecutor.execute(new SearchWifiRunnable());
    }

    /**
     * Worker for one search: wait, query up to 64 networks, rebuild the lists, and pick the list,
     * no-network or error outcome.
     */
    class SearchWifiRunnable implements Runnable {

        @Override
        public void run() {
            activity.showLoading();
            try {
                // A one-second pause before the first request; an interrupt is only logged and the
                // search proceeds.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (wifiList == null) {
                wifiList = new ArrayList<>();
            }
            if (allWifiList == null) {
                allWifiList = new ArrayList<>();
            }
            // One page is requested: up to 64 entries starting at index 0.
            int total = 64;
            int fromId = 0;

            Logger2.debug("seaarchWifiRecvInfos", "seaarchWifiRecvInfos total:" + total + ", fromId:" + fromId);
            List<XmApSearchWifiRecvInfo> result = searchWifi(total, fromId);

            activity.dismissLoading();
            // A null result keeps whatever the lists held before, so a failed refresh can leave
            // the previous networks on screen; a non-null result, even an empty one, replaces both
            // lists.
            if (result != null) {
                Logger2.debug("seaarchWifiRecvInfos", "seaarchWifiRecvInfos result.size:" + result.size());
                wifiList.clear();
                allWifiList.clear();
                wifiList.addAll(result);
                allWifiList.addAll(result);
            }
            // Entries whose SSID fails StringUtils.isValid are dropped before sorting, so no row
            // shows an invalid name.
            removeInvalidSsid(wifiList);
            sortByRssi(wifiList);

            if (wifiList != null && wifiList.size() != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh adapter is attached each time, wrapping the same wifiList object
                        // the dialogs index into.
                        wifiAdapter = new WifiListAdapter(activity, wifiList);
                        wifiListView.setAdapter(wifiAdapter);
                        wifiListLayout.setVisibility(View.VISIBLE);
                    }
                });

            } else if (wifiList != null && wifiList.size() == 0) {
                // An empty list after filtering shows the no-network layout with its own re-search
                // button.
                showNoWifiLayout();
            } else {
                Logger2.debug("searchWifiRunnable", "mDatas is null");
                showSearchError();
            }
        }
    }

    /**
     * Ends a search as failed: marks it finished so the receiver reacts, sets retryCount to 3 so
     * exactly one more search is allowed, then shows the list layout and the reset-camera dialog.
     */
    private void showSearchError() {
        searchFinished = true;
        retryCount = 3;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiListLayout.setVisibility(View.VISIBLE);
                noWifiLayout.setVisibility(View.GONE);
                showResetCameraDialog();
            }
        });
    }

    /**
     * Marks the search finished and swaps the list layout for the no-network layout.
     */
    private void showNoWifiLayout() {
        searchFinished = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiListLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Asks for the password of wifiList[position]. If that SSID matches the one saved by the last
     * successful check, the saved password is prefilled.
     */
    private void showPasswordDialog(final int position) {
        // These preference keys are the ones saveCredentialsAndBind writes, so prefill works only
        // after a check has passed.
        final String currentSsid = activity.getStringPref("KEY_SSID", "");
        final String currentPwd = activity.getStringPref("KEY_PWD", "");

        final PwInfoDialog dialog = new PwInfoDialog(activity);
        String title = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.please_enter_the_wifi_password);
        // The title resource is formatted with the selected network's SSID.
        title = String.format(title, wifiList.get(position).getSSID());
        dialog.setTitle(title);
        dialog.setInputWithHintRes(true, R.string.please_enter_the_correct_wifi_password);

        if (currentSsid.equals(wifiList.get(position).getSSID()))
        {
            dialog.setInputText(currentPwd);
        }

        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                // SSID and password are read when the user confirms, looking the network up again
                // by position in wifiList.
                final String ssid = wifiList.get(position).getSSID();
                final String pw = dialog.getInputText();

                // Only WifiChecker's onSuccess continues to saving and binding; no other outcome
                // is handled here.
                WifiChecker.check(activity, ssid, pw, true, false, new WifiCheckCallback() {
                    @Override
                    public void onSuccess() {
                        saveCredentialsAndBind(position, ssid, pw);
                    }
                });
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        // The dialog is shown on the UI thread; the OK listener does not dismiss it here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }

    /**
     * Manual entry dialog with an SSID field, a password field and an eye toggle;
     * setCancelable(false) leaves only its buttons to close it.
     */
    private void showWifiInputDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.please_input_wifi_and_pwd);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.item_input_wifi_and_psw, null);
        final PasswordText wifiET = (PasswordText) contentView.findViewById(R.id.et_wifi);
        final PasswordText pwdET = (PasswordText) contentView.findViewById(R.id.et_password);
        final ImageView eyeCB = (ImageView) contentView.findViewById(R.id.cb_see_psw);
        eyeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips both the field's visibility and the icon, keeping them in step
                // with passwordVisible.
                if (passwordVisible) {
                    passwordVisible = false;
                    pwdET.setPswVisible(false);
                    eyeCB.setImageResource(R.drawable.unshowpsw);
                } else {
                    passwordVisible = true;
                    pwdET.setPswVisible(true);
                    eyeCB.setImageResource(R.drawable.showpsw);
                }
            }
        });

        dialog.setContentView2(contentView);

        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                passwordVisible = false;
                final String ssid = wifiET.getText().toString();
                final String pw = pwdET.getText().toString();
                // Only the SSID is required; an empty password still goes on to WifiChecker.
                if (TextUtils.isEmpty(ssid)) {
                    showEmptySsidDialog();
                    return;
                }

                WifiChecker.check(activity, ssid, pw, true, false, new WifiCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Position -1 marks a typed-in network, which saveCredentialsAndBind
                        // records with an empty BSSID.
                        saveCredentialsAndBind(-1, ssid, pw);
                    }
                });
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                passwordVisible = false;
            }
        });

        dialog.setCancelable(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }

    /**
     * Notice with only an OK button, shown when the typed SSID is empty.
     */
    private void showEmptySsidDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContentTextRes(R.string.the_wifi_ssid_is_null);
        dialog.hideCancelButton();

        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Offers to quit the add-device activity or to dismiss the dialog; the dismiss button also
     * lifts the retry limit through upgradeDismissed.
     */
    private void showResetCameraDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.hideTitleLine();

        View contentView = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView contentTV = contentView.findViewById(R.id.tv_content);
        contentTV.setText(R.string.go_to_reset_camera_to_rebind);
        dialog.setContentView2(contentView);

        dialog.setOkTextRes(R.string.add_device_quit, new DialogOkListener() {
            @Override
            public void onClick() {
                // Quitting finishes the host activity, ending the whole wizard.
                activity.finish();
            }
        });
        dialog.setCancelTextRes(R.string.upgrade_app_nomore, new DialogCancelListener() {
            @Override
            public void onClick() {
                upgradeDismissed = true;
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }

    /**
     * Warns about a weak network; "still use" continues to the password dialog for the same
     * position, and "change Wi-Fi" just closes the warning.
     */
    private void showWeakSignalDialog(final int position) {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContentTextRes(R.string.current_wifi_weak);
        dialog.setOkTextRes(R.string.still_to_use, new DialogOkListener() {
            @Override
            public void onClick() {
                showPasswordDialog(position);
            }
        });
        dialog.setCancelTextRes(R.string.iot_change_wifi, new DialogCancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void onItemSelected(int position) {
        // RSSI here is a level on the same scale the adapter maps to six icons; levels below 3 (0,
        // 1, 2 or negative) trigger the weak-signal warning first.
        if (wifiList.get(position).getRSSI() < 3) {
            showWeakSignalDialog(position);
        } else {
            showPasswordDialog(position);
        }
    }

    /**
     * Saves the SSID and password for later prefill and fills the XmBindInfo from
     * addDeviceHost.getData() with account, network, gateway, locale and domain. It then advances
     * the wizard so the next step can use the filled data.
     */
    private void saveCredentialsAndBind(int position, String ssid, String pw) {
        activity.putStringPref("KEY_SSID", ssid);
        activity.putStringPref("KEY_PWD", pw);

        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        Locale loc = ActivityStack.getInstance().getTopActivity().getResources().getConfiguration().locale;

        XmBindInfo xmBindInfo = addDeviceHost.getData();
        xmBindInfo.userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        xmBindInfo.ssid = ssid;
        // A listed network contributes its BSSID; a typed-in one (position -1) gets an empty
        // string.
        xmBindInfo.bssid = (position == -1) ? "" : wifiList.get(position).getBSSID();
        String str = new Gson().toJson(xmBindInfo);
        xmBindInfo.password = pw;

        // Device type 3 passes the gateway through IpUtils.toLastOctetTwoInt. Other types pass
        // the raw DhcpInfo int. searchWifi uses the same rule for dirIp.
        if (addDeviceHost.getBindRequest().deviceType == 3) {
            xmBindInfo.gateWayIp = IpUtils.toLastOctetTwoInt(dhcpInfo.gateway);
        } else {
            xmBindInfo.gateWayIp = dhcpInfo.gateway;
        }

        // The language code comes from the top activity's configuration locale.
        xmBindInfo.language = loc.getLanguage();
        // Raw offset converted from milliseconds to seconds, e.g. UTC+8 gives 28,800,000 / 1000 =
        // 28,800; getRawOffset ignores daylight saving.
        xmBindInfo.timezone = TimeZone.getDefault().getRawOffset() / 1000;
        // A missing or empty domain in the host data defaults to "sh".
        if (addDeviceHost.getData().domain == null || addDeviceHost.getData().domain.isEmpty()) {
            xmBindInfo.domain = "sh";
        } else {
            xmBindInfo.domain = addDeviceHost.getData().domain;
        }
        addDeviceNavigator.next();
    }

    /**
     * After a search has finished, watches connectivity changes. When Wi-Fi is connected to an
     * SSID that DeviceSsidChecker does not recognise as a device network, it unregisters itself
     * and opens BindProcessActivity.
     */
    class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts before searchFinished are ignored, so a connectivity change during the
            // search cannot start binding.
            if (!searchFinished) {
                return;
            }
            Logger2.debug("WifiConnectReceiver", "onReceive");
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo.isConnected()) {
                    NetUtil netUtil = new NetUtil(activity);
                    String currentSsid = netUtil.getCurrentSsid();
                    if (!DeviceSsidChecker.isKnownDeviceSsid(currentSsid)) {
                        Logger2.debug("WifiConnectReceiver", "is select wifi ssid");
                        // Unregistering first stops a later broadcast from launching
                        // BindProcessActivity a second time.
                        context.unregisterReceiver(wifiReceiver);
                        try {
                            Intent nextIntent = new Intent(activity, BindProcessActivity.class);
                            // With CLEAR_TOP plus SINGLE_TOP, an existing BindProcessActivity in
                            // the task is brought to the front and activities above it are closed,
                            // instead of a second one being created.
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(nextIntent);
                        } catch (Exception e) {
                            // ignored
                        }
                    } else {
                        Logger2.debug("WifiConnectReceiver", "is not select wifi ssid");
                    }
                }
            }
        }
    }

    /**
     * Builds the search request from the DHCP gateway or a fixed address, sends it through
     * XmSysManager on the calling thread, and retries once. The result may be null or empty.
     */
    private List<XmApSearchWifiRecvInfo> searchWifi(int total, int fromId) {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        int dirIp = 0;
        // Device type 3 sends the gateway through IpUtils.toLastOctetTwoInt; other types use the
        // raw DhcpInfo integer, matching saveCredentialsAndBind.
        if (addDeviceHost.getBindRequest().deviceType == 3) {
            dirIp = IpUtils.toLastOctetTwoInt(dhcpInfo.gateway);
        } else {
            dirIp = dhcpInfo.gateway;
        }
        String apIp = "192.168.0.1" + IpUtils.intToIp(dirIp);
        Logger2.debug("ApIp", "ApIp:" + apIp);
        String bindIp = IpUtils.intToIp(dirIp);

        XmApSearchWifiReqInfo reqInfo = new XmApSearchWifiReqInfo();
        reqInfo.setUserId(XmSysManager.getInstance().xmGetCurAccount().getmUserId());
        reqInfo.setReqNum(total);//要搜索的wifi数量
        reqInfo.setFromIdx(fromId);//开始的索引

        if (addDeviceHost.isCancelable()) {
            reqInfo.setBindIpInt(IpUtils.ipToInt("192.168.10.254"));
            reqInfo.setBindPort(19002);
        } else {
            reqInfo.setBindIpInt(dirIp);
            reqInfo.setBindPort(23456);
        }

        List<XmApSearchWifiRecvInfo> xmApSearchWifiRecvInfoList = XmSysManager.getInstance().sendIpcAp2SearchWifi(reqInfo);
        String json = new Gson().toJson(xmApSearchWifiRecvInfoList);

        // A null or empty reply gets one retry after one second; the second reply is returned as
        // is, and an interrupt skips the retry.
        if (xmApSearchWifiRecvInfoList == null || xmApSearchWifiRecvInfoList.size() == 0) {
            try {
                Thread.sleep(1000);
                xmApSearchWifiRecvInfoList = XmSysManager.getInstance().sendIpcAp2SearchWifi(reqInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return xmApSearchWifiRecvInfoList;
    }

    /**
     * Removes entries in place; stepping i back after a removal rechecks the element that shifted
     * into slot i. Example: for [a, "", b] the blank is removed at i=1, i returns to 0, and the
     * loop then checks b at index 1.
     */
    private void removeInvalidSsid(List<XmApSearchWifiRecvInfo> dataArray) {
        if (dataArray != null) {
            for (int i = 0; i < dataArray.size(); i++) {
                String ssid = dataArray.get(i).getSSID();
                if (!StringUtils.isValid(ssid)) {
                    dataArray.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * In-place descending sort by RSSI. For each slot i, the largest value seen is carried through
     * the rest, and each smaller value it passes is dropped into that position. Traced on [2,5,3]:
     * i=0 gives [5,2,3], and i=1 swaps 2 for 3 to give [5,3,2].
     */
    private List<XmApSearchWifiRecvInfo> sortByRssi(List<XmApSearchWifiRecvInfo> wifiList) {
        if (wifiList == null) {
            return null;
        }
        for (int i = 0; i < wifiList.size(); i++) {
            XmApSearchWifiRecvInfo max = wifiList.get(i);
            for (int j = i + 1; j < wifiList.size(); j++) {
                if (max.getRSSI() < wifiList.get(j).getRSSI()) {
                    XmApSearchWifiRecvInfo temp = wifiList.get(j);
                    wifiList.set(j, max);
                    max = temp;
                }
            }
            wifiList.set(i, max);
        }

        return wifiList;
    }


    /**
     * Shows each network's SSID with a signal icon chosen from its RSSI level.
     */
    class WifiListAdapter extends BaseAdapter {
        private Context context;
        private List<XmApSearchWifiRecvInfo> wifiList;
        /**
         * Six icons, indices 0 to 5; getView clamps RSSI levels into this range.
         */
        private int[] signalIcons = {R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3, R.drawable.wifi4, R.drawable.wifi5};

        public WifiListAdapter(Context context, List<XmApSearchWifiRecvInfo> wifiList) {
            this.context = context;
            this.wifiList = wifiList;
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // rows reuse it.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, null);
                viewHolder.ssidText = (TextView) convertView.findViewById(R.id.tv_ssid);
                viewHolder.rssiImage = (ImageView) convertView.findViewById(R.id.img_wifi_rssi);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.ssidText.setText(wifiList.get(position).getSSID());
            // RSSI is clamped to 0..5 before indexing, e.g. 7 becomes min(7,5)=5 (wifi5) and -2
            // becomes max(0,-2)=0 (wifi0).
            int rssiLevel = Math.max(0, Math.min(wifiList.get(position).getRSSI(), signalIcons.length - 1));
            viewHolder.rssiImage.setImageResource(signalIcons[rssiLevel]);
            Logger2.debug("RSSI", "RSSI:" + wifiList.get(position).getRSSI());
            return convertView;
        }

        class ViewHolder {
            TextView ssidText;
            ImageView rssiImage;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NetUtil netUtil = new NetUtil(activity);
        String currentSsid = netUtil.getCurrentSsid();

        // On return, if the phone is no longer on a device SSID and bindWay is 6, bindWay is
        // switched to 16 and the wizard is reset.
        if (!DeviceSsidChecker.isKnownDeviceSsid(currentSsid)) {
            if (addDeviceHost.getBindRequest().bindWay == 6) {
                addDeviceHost.getBindRequest().bindWay = 16;
                addDeviceNavigator.reset();
            }
        }
    }

    /**
     * Casts the host to both wizard interfaces. A ClassCastException is only printed, which leaves
     * addDeviceHost and addDeviceNavigator null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            addDeviceHost = (BindState) activity;
            addDeviceNavigator = (WizardStep) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
