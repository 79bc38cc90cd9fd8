/*
 * Runs a LAN device search, lists each device found, and hands the chosen one on to
 * AddDeviceByWiredConnectActivity. onCreate registers lanSearchListener with the binder manager
 * and calls startSearch. startSearch clears the shared devices list, starts the scan animation and
 * asks the SDK to search; once the SDK confirms, WiredTipCountTimer counts ticks and posts
 * STOP_SEARCH through the weak handler when its limit passes. Results are filtered and appended on
 * the main thread to the same list instance the adapter reads. The back button, taps on listed
 * devices and the help link end a running search through stopSearch, Wi-Fi loss shows a dialog
 * that leaves the page, and exitPage and onDestroy tear down the search, listener, timer and
 * receiver.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.widget.addprog.PwScanView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.handler.WeakHandler;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import app.timer.CountTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * xmSystem, hostActivity, messageHandler, showLoading, dismissLoading and the transition helpers
 * are not declared here, so they are inherited through BaseActivity.
 */
public class AddDeviceByWiredTipActivity extends BaseActivity {

    /**
     * Message codes understood by ActivityHandler.onHandled; any other code falls through its
     * switch and is ignored.
     */
    private static final int WIFI_STATE_CHANGED = 1;
    private static final int STOP_SEARCH = 5;
    private static final int REFRESH_LIST = 6;
    public Context context = this;

    public RequestBindBase requestData;
    public PwInfoDialog wifiChangedDialog;
    public TextView searchFailText;
    public Button researchButton;
    public ImageButton backButton;
    public PwScanView scanView;
    public ListView deviceList;//扫描到的设备列表
    public DeviceListAdapter deviceAdapter;
    public List<DeviceItem> devices;

    /**
     * True from startSearch until stopSearch; the back button, the timer and item clicks check it
     * to decide whether a search has to be ended first.
     */
    public boolean searching = false;
    public TextView listTitleText;
    public WifiStateBroadcastReciever wifiReceiver;
    /**
     * Read from the add_by_ap intent extra; while false, a result whose IP equals the current
     * Wi-Fi gateway is dropped.
     */
    public boolean addByAp = false;
    public DeviceManager2 deviceMonitor;
    public IXmExtraBinderManager binderManager;
    public ViewClickListener clickListener = new ViewClickListener();
    public PwInfoDialog quitDialog; //退出提示

    public PwInfoDialog addedDialog;   //设备已添加提示
    public TextView cannotSearchText;
    public Handler handler = new ActivityHandler(this);
    /**
     * Created once with the activity; restartCountTimer stops and restarts this same instance, so
     * elapsed carries over between searches unless it is reset.
     */
    public WiredTipCountTimer countTimer = new WiredTipCountTimer(false);
    /**
     * Holds the activity through WeakHandler and receives it as ref on each message, dispatching
     * the three message codes.
     */
    public static class ActivityHandler extends WeakHandler<AddDeviceByWiredTipActivity> {
        public ActivityHandler(AddDeviceByWiredTipActivity ref) {
            super(ref);
        }

        @Override
        public void onHandled(AddDeviceByWiredTipActivity ref, Message msg) {
            switch (msg.what) {
                // Wi-Fi was lost: the scan animation stops and the non-cancelable dialog appears,
                // whose only button calls exitPage.
                case WIFI_STATE_CHANGED: {
                    ref.scanView.stop();
                    ref.wifiChangedDialog.show();
                }
                break;

                case STOP_SEARCH: {
                    ref.stopSearch();
                }
                break;
                case REFRESH_LIST: {
                    ref.deviceAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Binds views and listeners, backs the list with the devices field and registers the Wi-Fi
     * receiver; it must run before startSearch, which uses scanView, searchFailText, deviceList
     * and listTitleText.
     */
    private void initView() {
        TextView title = findViewById(R.id.tv_bar_title);
        title.setText(R.string.search_device_in_lan);
        scanView = findViewById(R.id.saomiao);
        researchButton = findViewById(R.id.research);
        researchButton.setOnClickListener(clickListener);

        backButton = findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(clickListener);

        cannotSearchText = findViewById(R.id.add_device_ensure_can_not_search_device);
        cannotSearchText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        cannotSearchText.setOnClickListener(clickListener);

        searchFailText = findViewById(R.id.tv_search_fail);
        listTitleText = findViewById(R.id.tv_listview_title);
        deviceList = findViewById(R.id.list_devices);

        // The adapter keeps this same list object, so clear and add calls made on devices
        // elsewhere show up after notifyDataSetChanged.
        devices = new ArrayList<>();
        deviceAdapter = new DeviceListAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceItemClickListener());

        // Registered here and unregistered in both exitPage and onDestroy.
        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setListener(new WifiChangeListener());
        wifiReceiver.register();
        // Not cancelable and without a cancel button, so OK, which calls exitPage, is the only way
        // out.
        wifiChangedDialog = new PwInfoDialog(this);
        wifiChangedDialog.setCancelable(false);
        wifiChangedDialog.hideCancelButton();
        wifiChangedDialog.setContentTextRes(R.string.add_device_wifi_changed);
        wifiChangedDialog.setOkButton(null, new DialogOkListener() {
            @Override
            public void onClick() {
                exitPage();
            }
        });
    }


    /**
     * Both callbacks react only to loss (false); regaining Wi-Fi does nothing. The isShowing check
     * keeps another message from being queued while the dialog is already up.
     */
    public class WifiChangeListener implements WifiStateBroadcastReciever.WifiStateListener {
        public WifiChangeListener() {
        }

        @Override
        public void onWifiEnableChanged(boolean awailable) {
            if (!awailable) {
                if (!wifiChangedDialog.isShowing()) {
                    Message msg = handler.obtainMessage();
                    msg.what = WIFI_STATE_CHANGED;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean part) {
            if (!part) {
                if (!wifiChangedDialog.isShowing()) {
                    Message msg = handler.obtainMessage();
                    msg.what = WIFI_STATE_CHANGED;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(final XmDevice xmDevice) {
            // The search delivers on its own thread; the list that the ListView reads is only
            // changed on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> onSearchedLanDev(xmDevice));
                return;
            }
            DhcpInfo info;
            // Unless adding by AP, a result whose IP string equals the DHCP gateway, as converted
            // by IpUtils.intToIp, is skipped.
            if (!addByAp) {
                info = ((WifiManager) AddDeviceByWiredTipActivity.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
                if (xmDevice.getmIpcIp().equals(IpUtils.intToIp(info.gateway))) return;
            }
            // A result whose camera ID matches a listed one is dropped, so repeated reports of one
            // device yield a single row.
            for (DeviceItem item : devices) {
                if (item.getDevice().getmCameraId() == xmDevice.getmCameraId())
                    return;
            }
            // Rows are added only when a device monitor was found in MonitorRegistry; without it
            // nothing is listed, though the refresh message is still sent.
            if (deviceMonitor != null) {
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setDevice(xmDevice);
                // Online means the monitor already knows this UUID and reports it online; such
                // rows show the added marker and open the already-added dialog when tapped.
                if (deviceMonitor.getDeviceByUuid(xmDevice.getmUuid()) != null && deviceMonitor.getDeviceByUuid(xmDevice.getmUuid()).isOnline())
                    deviceItem.setOnline(true);
                else deviceItem.setOnline(false);
                devices.add(deviceItem);
            }
            handler.sendEmptyMessage(REFRESH_LIST);
        }
    };

    /**
     * One search result: the SDK device plus whether the device monitor reported it online at the
     * moment it was found.
     */
    public static class DeviceItem {
        public boolean online;
        public XmDevice device;

        public XmDevice getDevice() {
            return device;
        }

        public static boolean isOnline2(DeviceItem item) {
            return item.online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setDevice(XmDevice device) {
            this.device = device;
        }
    }

    /**
     * 设备列表适配器
     */
    public class DeviceListAdapter extends BaseAdapter {

        public Context context;
        /**
         * The initializer is replaced in the constructor, so this ends up as the activity's own
         * devices list.
         */
        public List<DeviceItem> devices = new ArrayList<>();

        public DeviceListAdapter(Context context, List<DeviceItem> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView and its ViewHolder tag when the ListView supplies one, so
         * findViewById runs only for newly inflated rows; the row shows the device UUID in tv_mac.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_device_search_in_lan, null);

                holder.macText = convertView.findViewById(R.id.tv_mac);
                holder.addedLayout = convertView.findViewById(R.id.rv_added);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            XmDevice xmDevice = devices.get(position).getDevice();
            holder.macText.setText(xmDevice.getmUuid());

            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            if (DeviceItem.isOnline2(devices.get(position))) {
                holder.addedLayout.setVisibility(View.VISIBLE);
            } else {
                holder.addedLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView macText;
            public RelativeLayout addedLayout;
        }
    }

    /**
     * 列表项点击监听器
     */
    public class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Ends a running search first. Online devices get the already-added dialog; any other goes
         * to AddDeviceByWiredConnectActivity with the device under "device" and the bind request
         * under "mRequestData", started for result with request code 100.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (searching) stopSearch();
            if (DeviceItem.isOnline2(devices.get(i))) {
                showAddedDialog();
                return;
            }
            Intent intent = new Intent(AddDeviceByWiredTipActivity.this.hostActivity, AddDeviceByWiredConnectActivity.class);
            XmDevice device = devices.get(i).getDevice();
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            bundle.putParcelable("mRequestData", requestData);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            applyEnterTransition();
        }
    }

    public class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bar_back: {
                    // Leaving mid-search asks first; showQuitDialog stops the search itself, and
                    // its continue button restarts it without resetting the timer count.
                    if (searching) {
                        showQuitDialog();
                        return;
                    }
                    exitPage();
                }
                break;

                case R.id.research: {
                    startSearch(true);
                }
                break;

                // A running search is stopped before the help page opens, so the timer and the SDK
                // search do not keep going behind it.
                case R.id.add_device_ensure_can_not_search_device: {
                    if (searching)
                        stopSearch();
                    Intent intent = new Intent(AddDeviceByWiredTipActivity.this.hostActivity, AddDeviceByWiredCannotSearchActivity.class);
                    startActivity(intent);
                    applyEnterTransition();

                }
                break;
            }
        }
    }

    /**
     * 重置搜索倒计时器
     *
     * @param isFirst 是否为第一次
     */
    public final void restartCountTimer(boolean isFirst) {
        // Stops, sets a 15-tick limit and restarts the timer. Only isFirst clears elapsed: a
        // search stopped at elapsed 10 and continued from the quit dialog sends STOP_SEARCH after
        // seven more ticks, while a fresh search waits seventeen.
        if (countTimer != null) {
            countTimer.stop();
            countTimer.setLimit(15);
            if (isFirst) {
                countTimer.resetElapsed();
            }
            countTimer.start(1000L, true);
        }
    }

    public class WiredTipCountTimer extends CountTimer {
        public int elapsed = 0; // 累计的秒数
        public int limit;

        public WiredTipCountTimer(boolean accuracy) {
            super(accuracy, "WiredTipCountTimer");
        }

        public void resetElapsed() {
            elapsed = 0;
        }

        public void setLimit(int l) {
            limit = l;
        }

        /**
         * Counts one per tick until elapsed passes limit; after that every tick sends STOP_SEARCH
         * while searching is still true, and stopSearch clears that flag and stops the timer.
         */
        @Override
        public void onTick() {
            if (elapsed > limit) {
                if (searching) {
                    handler.sendEmptyMessage(STOP_SEARCH);
                }
                return;
            }
            elapsed++;
        }
    }

    /**
     * Does nothing when binderManager is null. Loading is shown until the SDK reports whether the
     * search started.
     */
    public final void beginLanSearch(final boolean first) {
        if (binderManager != null) {
            showLoading();
            binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                    handler.sendEmptyMessage(STOP_SEARCH);
                }

                @Override
                public void onSuc() {
                    dismissLoading();
                    // The timeout only starts once the SDK confirms the search began. If the start
                    // fails, the search is ended at once through STOP_SEARCH.
                    restartCountTimer(first);
                }
            });
        }
    }

    /**
     * Builds the dialog once and reuses it. Each call stops the search before showing it, so
     * continue starts a new search with startSearch(false), which empties the list but keeps the
     * elapsed count.
     */
    public final void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = new PwInfoDialog(hostActivity);
            quitDialog.setContentTextRes(R.string.add_device_config_back);
            quitDialog.setCanceledOnTouchOutside(false);
            quitDialog.setOkTextRes(R.string.add_device_quit, new DialogOkListener() {
                @Override
                public void onClick() {
                    exitPage();
                }
            });
            quitDialog.setCancelTextRes(R.string.add_device_continue, new DialogCancelListener() {
                @Override
                public void onClick() {
                    startSearch(false);
                }
            });
        }
        stopSearch();
        quitDialog.show();
    }

    /**
     * Built once with only an OK button, to which no listener is attached here; the search is
     * stopped on every call.
     */
    public final void showAddedDialog() {
        if (addedDialog == null) {
            addedDialog = new PwInfoDialog(this);
            addedDialog.setContentTextRes(R.string.ap_add_dev_added);
            addedDialog.setCanceledOnTouchOutside(false);
            addedDialog.hideCancelButton();
        }
        stopSearch();
        addedDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_tip);
        // Without a current account the page closes before any view, receiver or search is set up,
        // which is why onDestroy checks for nulls.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        Bundle t = getIntent().getExtras();
        Objects.toString(t);
        // Bind request data comes from the extras when present, else a default RequestBindBase; it
        // is passed on unchanged to the connect page.
        if (t != null) {
            requestData = new RequestBindBase(t);
        } else {
            requestData = new RequestBindBase();
        }
        int type = requestData.deviceType;
        addByAp = getIntent().getBooleanExtra("add_by_ap", false);
        // Null when nothing is registered under this tag, in which case search results are not
        // listed.
        deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        binderManager = xmSystem.xmGetExtraBinderManager();
        initView();

        // Registered before the first search so that no early result is missed; exitPage and
        // onDestroy remove it.
        binderManager.xmAddLanSearchListener(lanSearchListener);
        startSearch(true);
    }

    /**
     * Sets searching, restarts the scan animation, hides the failure text, empties and shows the
     * list and resets the title, then asks the SDK to search; first is passed on to decide whether
     * the timeout count starts over.
     */
    public final void startSearch(boolean first) {
        searching = true;
        if (!scanView.isRunning()) {
            scanView.start();
        }
        if (searchFailText.getVisibility() == View.VISIBLE) {
            searchFailText.setVisibility(View.GONE);
        }
        devices.clear();
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
        if (deviceList.getVisibility() == View.GONE)
            deviceList.setVisibility(View.VISIBLE);
        listTitleText.setText(getString(R.string.tv_search_device_in_lan_seaching));
        researchButton.setVisibility(View.GONE);
        beginLanSearch(first);
    }

    /**
     * Reached from the timer, the quit and added dialogs, item clicks, the help link and failed
     * search starts. Loading stays up until the SDK answers the end request; the title switches to
     * the finished text and the research button returns.
     */
    public final void stopSearch() {
        searching = false;
        countTimer.stop();
        showLoading();
        binderManager.xmEndSearchDev(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
            }

            @Override
            public void onSuc() {
                dismissLoading();
            }
        });

        listTitleText.setText(getString(R.string.tv_search_device_in_lan_success));
        // An empty result replaces the list with the failure text; startSearch reverses both.
        if (devices.size() == 0) {
            if (searchFailText.getVisibility() == View.GONE)
                searchFailText.setVisibility(View.VISIBLE);
            if (deviceList.getVisibility() == View.VISIBLE)
                deviceList.setVisibility(View.GONE);
        }
        researchButton.setVisibility(View.VISIBLE);
        if (scanView.isRunning())
            scanView.stop();
    }

    /**
     * Repeats exitPage's teardown because the activity can be destroyed without passing through
     * exitPage; the callbacks are empty since nothing is left to update.
     */
    @Override
    public void onDestroy() {
        if (scanView != null)
            scanView.stop();
        if (binderManager != null) {
            binderManager.xmEndSearchDev(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }

                @Override
                public void onSuc() {
                }
            });
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
        if (countTimer != null) {
            countTimer.stop();
        }
        // Swallows the failure when exitPage already unregistered the receiver, or when onCreate
        // returned early and wifiReceiver is still null.
        try {
            wifiReceiver.unregister();
        } catch (Exception ignore) {
        }

        super.onDestroy();
    }

    /**
     * Ends the search, removes the listener, stops the timer and unregisters the receiver, then
     * leaves with result code 50 via onBackPressed; onDestroy later runs the same steps again.
     */
    private void exitPage() {
        if (scanView != null)
            scanView.stop();
        if (binderManager != null) {
            binderManager.xmEndSearchDev(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }

                @Override
                public void onSuc() {
                }
            });
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
        if (countTimer != null) {
            countTimer.stop();
        }
        try {
            wifiReceiver.unregister();
        } catch (Exception ignore) {
        }
        setResult(50);
        onBackPressed();
    }

    /**
     * Switches on resultCode, not requestCode: 101, 102 and 103 from the connect page are passed
     * up unchanged and close this page, while any other code leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 101: {
                setResult(101);
                finish();
                applyExitTransition();
            }

            break;
            case 102: {
                setResult(102);
                finish();
                applyExitTransition();
            }
            break;
            case 103: {
                setResult(103);
                finish();
                applyExitTransition();
            }
            break;

            default:
                break;
        }
    }
}
