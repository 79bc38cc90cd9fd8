/*
 * Lists the cameras the signed-in account owns and lets the user open the cloud storage purchase
 * screen for one of them. initData must run before initListView, because the adapter and the click
 * handler both read the devices list it builds. A tap only proceeds if the camera is online and
 * its firmware reports the required cloud feature version. The chosen camera ID is then kept in
 * selectedCameraId for onActivityResult. When the purchase screen returns, refreshCloudInfo,
 * checkCloudOrder, publishOrderToIpc and checkFirstTimeBuyCloud run as a chain of asynchronous
 * server calls, each started from the previous one's success callback.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import adapters.BuyCloudDeviceAdapter;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

@Deprecated
public class BuyCloudListActivity extends BaseActivity {

    /**
     * Filled only by initData and handed to the adapter, so a row position in onItemClick indexes
     * the same entry here.
     */
    public List<MdXmDevice> devices;

    public BuyCloudDeviceAdapter adapter;

    public ListView listView;

    public DeviceManager2 deviceMonitor;

    /**
     * Zero means no camera has been chosen, and both onActivityResult and refreshCloudInfo skip
     * their work for it.
     */
    public int selectedCameraId;//跳转購買前選中的攝像頭ID，在onActivityResult時使用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before initListView because the adapter is built from devices and
        // showNoCameraIfEmpty calls devices.size().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cloud_list);
        initData();
        initListView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    private void initListView() {
        setBarTitleRes(R.string.cloud_buy);
        bindClickListener(R.id.btn_bar_back);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new BuyCloudDeviceAdapter(this, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MdXmDevice device = devices.get(position);
                // Declared final so the asynchronous feature-check listener below can capture it.
                final int cameraId = device.getDevInfo().getmCameraId();
                // 离线
                if (!device.isOnline()) {
                    ToastHelper.showLongResource(BuyCloudListActivity.this, R.string.camera_is_not_online);
                    return;
                }


                // The firmware check reports its answer asynchronously, so the purchase screen
                // opens only from onSuc and only when the answer is true.
                xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_MinCloudIPCVersion6, new OnXmListener<Boolean>() {
                    @Override
                    public void onSuc(Boolean aBoolean) {
                        if (!aBoolean) {
                            ToastHelper.showLongResource(BuyCloudListActivity.this,R.string.this_device_does_not_support_this_feature);
                            return;
                        }
                        // Stored before launching because the purchase screen's result does not
                        // carry the camera ID back.
                        selectedCameraId = cameraId;
                        Intent intent = new Intent(BuyCloudListActivity.this, ActivityCloudStoragePurchase.class);
                        intent.putExtra("device_camera_id", cameraId);
                        intent.putExtra("sp_key_cloud_sign", 0);
                        // Request code 100 is the only one onActivityResult acts on.
                        startActivityForResult(intent, 100);
                        applyEnterTransition();
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        // Every failure of the feature check is shown as a connection timeout,
                        // whatever its error code.
                        ToastHelper.showLongResource(BuyCloudListActivity.this, R.string.connect_timeout);
                    }
                });
            }
        });
        // An empty list still leaves the empty ListView on screen; the toast only explains it.
        showNoCameraIfEmpty();
    }

    public final void checkFirstTimeBuyCloud(final int cameraId) {
        // Camera ID 0 is treated as "no camera", so no request is sent.
        if (cameraId == 0)
            return;
        xmSystem.xmGetInfoManager(cameraId).xmIsFirstTimeBuyCloud();
    }

    public final void showNoCameraIfEmpty() {
        if (devices.size() == 0) {
            ToastHelper.showLongResource(this, R.string.no_camera);
        }
    }

    public final void checkCloudOrder(final int cameraId) {
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo order) {
                // Provider ID 0 means the order is first published to the camera, and the
                // first-purchase check follows on success; otherwise the check runs directly.
                // Errors end the chain silently.
                if (order.getCloud_provider_id() == 0) {
                    publishOrderToIpc(cameraId);
                }else {
                    checkFirstTimeBuyCloud(cameraId);
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }
        });
    }

    public final void publishOrderToIpc(final int cameraId) {
        // 发布到ipc
        xmSystem.xmGetInfoManager(cameraId).xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo order) {
                checkFirstTimeBuyCloud(cameraId);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not examined, so cloud info is refreshed even when the purchase screen is
        // cancelled.
        if (requestCode == 100) {
            if (selectedCameraId!=0){
                refreshCloudInfo(selectedCameraId);
            }
        }
    }

    public final void refreshCloudInfo(final int cameraId) {
        if (cameraId == 0)
            return;
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                // A refreshed provider ID of 0 stops the chain here, so checkCloudOrder only ever
                // runs with a non-zero provider ID at refresh time.
                if (xmCloudeOrderInfo.getCloud_provider_id() == 0) {
                    return;
                }
                checkCloudOrder(cameraId);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
    }

    private void initData() {
        devices = new ArrayList<>();
        // The same registry key is read by DeleteAccountActivity, which casts the result to
        // DeviceMonitor instead.
        deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        ArrayList<MdXmDevice> all = (ArrayList) deviceMonitor.getDeviceList();
        for (int i = 0; i < all.size(); i++) {
            // Only owner type 0 is kept; for owner types [0, 1, 0] the list gets the first and
            // third devices.
            if (all.get(i).getDevInfo().getmOwnerType() == 0) {
                devices.add(all.get(i));
            }
        }
    }
}
