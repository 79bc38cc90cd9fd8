/*
 * Shows one camera's cloud-storage order and lets the user toggle cloud recording, buy or renew a
 * plan, open cloud playback, read the terms or delete cloud alarms. onCreate resolves the device
 * through the registered device monitor and the camera id extra, then init wires the views and
 * starts an order lookup. Every lookup ends in sendResult, which posts code 1001 (no usable order)
 * or 1003 (valid order) to CloudOrderHandler, and that handler alone rewrites the status texts,
 * the switch and the playback row. The view fields and the handler must both exist before any
 * lookup runs, and the order of steps in onCreate provides this.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.login.AgreementWebActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.play.CloudPlayBackActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myutil.picasso.Picasso;
import com.pelrelio.widget.img.RoundImgView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.io.File;

import permission.PermissionResultListener;

import app.camera.params.CameraBindParams;
import app.handler.WeakHandler;
import app.storage.StoragePaths;
import app.util.VersionSpUtil;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

import logging.Logger2;

/**
 * Acts as the click listener for the rows bound in init and as the callback for the storage
 * permission request made by openCloudPlayback.
 */
public class DevCloudActivity extends BaseActivity implements ActionListener, PermissionResultListener {

    /**
     * Enabled by CloudOrderHandler on a valid order and disabled when there is none.
     */
    public RelativeLayout gotoPlaybackLayout;
    public RelativeLayout deleteAlarmLayout;

    @Override
    public boolean canRequestAgain(int requestCode, int resultCode) {
        return false;
    }

    /**
     * Request code 109 is the one openCloudPlayback passes when it asks for storage access. On a
     * grant it calls openCloudPlayback again, which now takes the permission branch; a denial and
     * any other code do nothing.
     */
    @Override
    public void onPermissionResult(boolean result, int requestCode) {
        switch (requestCode) {
            case 109:
                if (result) {
                    openCloudPlayback();
                }
                break;
        }
    }

    /**
     * Set by CloudOrderHandler: true after a 1003 message and false after a 1001 message.
     */
    public boolean hasCloudOrder = false;

    public FrameLayout imageContainer;
    public TextView nameText;
    public TextView contentText;
    public TextView buyText;
    public PwSwitch cloudSwitch;
    public TextView zoneStateText;

    public MdXmDevice device;
    public DeviceManager2 devMonitor;
    /**
     * Obtained once in onCreate for cameraId and used by the switch listener and queryCloudOrder,
     * while loadCloudInfo and publishCloudOrder fetch the manager again from xmSystem.
     */
    public IXmInfoManager infoManager;

    /**
     * Read from the device_camera_id extra and 0 when that extra is absent; the monitor lookup
     * then decides whether the screen stays open.
     */
    public int cameraId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes back from the purchase screen, whichever row opened it. A result
        // code of 1 resets the CloudOrder cache state before queryCloudOrder runs again to refresh
        // the screen.
        if (requestCode == 100) {
            if (resultCode == 1) {
                infoManager.xmResetCacheState(XmInfoCacheState.CloudOrder);
                queryCloudOrder();
                recordBuyFirst();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud);

        // Binds the view fields first, because init and the handler both write to them.
        bindViews();

        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        devMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        // Without the monitor, or without a device for this camera id, there is nothing to show,
        // so the screen closes with the exit transition and never reaches init.
        if (devMonitor == null) {
            finish();
            applyExitTransition();
            return;
        }
        device = devMonitor.getDeviceByCameraId(cameraId);
        if (device == null) {
            finish();
            applyExitTransition();
            return;
        }
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        // Created before init because init starts a lookup whose success callbacks call
        // sendResult, and sendResult needs this handler.
        handler = new CloudOrderHandler(this);

        init();
    }

    private void init() {
        setBarTitleWithBack(getResources().getString(R.string.cloud_main));

        bindClickListener(R.id.rev_order_form);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.rev_gotoPlayback);
        bindClickListener(R.id.rev_buy);
        bindClickListener(R.id.rev_introduce);
        bindClickListener(R.id.vDeleteAlarm);
        // A stored image path is shown only if the file exists, so a non-empty path to a missing
        // file leaves the container empty. An empty path shows the default camera icon tinted with
        // the primary colour.
        if (!TextUtils.isEmpty(device.getmImgPath())) {
            File imgFile = new File(device.getmImgPath());
            RoundImgView img = new RoundImgView(this);
            if (imgFile.exists()) {
                Picasso.s(this).l(imgFile).d(img);
                imageContainer.addView(img);
            }
        } else {
            ImageView defaultImg = new ImageView(this);
            defaultImg.setImageResource(R.drawable.camera_online_default);
            defaultImg.setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
            imageContainer.addView(defaultImg);
        }
        nameText.setText(device.getDevInfo().getmName());
        cloudSwitch.setIsDrawText(false);
        // The switch has already flipped when this runs, so each failure path calls
        // setState(!state) to put it back: device offline, an order with provider id 0, a failed
        // order request, a failed state change, or no info manager.
        cloudSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean state) {
                if (!device.isOnline()) {
                    cloudSwitch.setState(!state);
                    ToastHelper.showShortResource(DevCloudActivity.this, R.string.offline);
                } else {
                    infoManager.xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                        @Override
                        public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                            // Provider id 0 means no cloud order everywhere in this class, so the
                            // toggle is refused.
                            if (xmCloudeOrderInfo.getCloud_provider_id() == 0) {
                                cloudSwitch.setState(!state);
                            } else {
                                showLoading();
                                if (infoManager != null) {
                                    infoManager.xmSetCloudState(new OnXmSimpleListener() {
                                        @Override
                                        public void onErr(XmErrInfo xmErrInfo) {
                                            dismissLoading();
                                            handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                                            cloudSwitch.setState(!state);
                                        }

                                        @Override
                                        public void onSuc() {
                                            // On success the switch keeps its new state, and the
                                            // CloudOrder cache state is reset as it is after a
                                            // purchase.
                                            infoManager.xmResetCacheState(XmInfoCacheState.CloudOrder);
                                            dismissLoading();
                                        }
                                    }, state);
                                } else {
                                    cloudSwitch.setState(!state);
                                    ToastHelper.showShortResource(DevCloudActivity.this, R.string.cloud_tip_not_have);
                                }
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            cloudSwitch.setState(!state);
                            handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                        }
                    });
                }
            }
        });
        // An online device goes through queryCloudOrder. An offline one goes straight to
        // loadCloudInfo, which asks the server and never tries to publish the order to the device.
        if (device.isOnline()) {
            queryCloudOrder();
        } else {
            loadCloudInfo();
        }
    }


    /**
     * Refreshes order info from the server: a provider id other than 0 posts 1003, otherwise 1001.
     * Both carry the info, which the handler ignores for 1001. An error dismisses the spinner but
     * posts no message, so the status views stay as they were.
     */
    public final void loadCloudInfo() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                dismissLoading();
                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                    sendResult(1003, xmCloudeOrderInfo);
                } else {
                    sendResult(1001, xmCloudeOrderInfo);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
                handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    /**
     * Shows the spinner and keeps it up until a result is posted or publishCloudOrder takes over;
     * a null infoManager just dismisses it. The source depends on the current online state: the
     * device-side query when online, or a server query with the per-camera cloud order directory
     * when offline. In both cases provider id 0 falls through to publishCloudOrder instead of
     * reporting 1001 directly.
     */
    public final void queryCloudOrder() {
        showLoading();
        if (infoManager == null) {
            dismissLoading();
            return;
        }
        if (device.isOnline()) {
            infoManager.xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    xmCloudeOrderInfo.toString();
                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                        dismissLoading();
                        sendResult(1003, xmCloudeOrderInfo);
                    } else {
                        publishCloudOrder();
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // A failed lookup reports no order, then passes the error to
                    // handleRequestError.
                    dismissLoading();
                    sendResult(1001, null);
                    handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                }
            });
        } else {
            String cloudOrderDir = StoragePaths.getCloudOrderDir(cameraId);
            infoManager.xmGetCloudOrderFromServer(cloudOrderDir, new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    xmCloudeOrderInfo.getCloud_provider_id();
                    xmCloudeOrderInfo.getCloud_enable_state();
                    xmCloudeOrderInfo.getOrder_start_time();
                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                        dismissLoading();
                        sendResult(1003, xmCloudeOrderInfo);
                    } else {
                        publishCloudOrder();
                    }

                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                    sendResult(1001, null);
                    handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                    Logger2.d("AAAAA", "xmGetCloudOrderIndo:" + xmErrInfo.errCode);
                }
            });
        }
    }

    /**
     * Second attempt when the first lookup found no provider. It refreshes the order from the
     * server, and if that has a provider it asks xmMakeSeverPublishOrderToIPC to push the order to
     * the camera; that answer decides between 1003 and 1001. Provider id 0 from the server, or an
     * error at either step, reports 1001. Only the first step's error reaches handleRequestError.
     */
    public final void publishCloudOrder() {
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                xmCloudeOrderInfo.toString();
                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                    xmSystem.xmGetInfoManager(cameraId).xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
                        @Override
                        public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                            xmCloudeOrderInfo.toString();
                            if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                // Both outcomes of the publish step are posted through uiHandler,
                                // so dismissLoading and sendResult run on that handler's thread.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        sendResult(1003, xmCloudeOrderInfo);
                                    }
                                });

                            } else {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        sendResult(1001, xmCloudeOrderInfo);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            long errCode = xmErrInfo.errCode;
                            Logger2.d("AAAAA", "xmMakeSeverPublishOrderToIPC:" + xmErrInfo.errCode);
                            dismissLoading();
                            sendResult(1001, null);
                        }
                    });
                } else {
                    dismissLoading();
                    sendResult(1001, null);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                long errCode = xmErrInfo.errCode;
                dismissLoading();
                sendResult(1001, null);
                handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    public final void recordBuyFirst() {
        Logger2.d("AAAAA", "checkIsBuyCloudToday=====is_buy_first_" + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + "_" + cameraId + ",===" + VersionSpUtil.getBoolean("is_buy_first_" + cameraId));
        VersionSpUtil.getBoolean("is_buy_first_" + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + "_" + cameraId);

    }

    public CloudOrderHandler handler;
    /**
     * Message codes for CloudOrderHandler. 1001 may carry null or an order, while every 1003
     * carries the XmCloudeOrderInfo that the handler casts.
     */
    private static final int WTM_CLOUD_ORDER_IS_NULL = 1001;
    private static final int WTM_CLOUD_ORDER_IS_VALID = 1003;

    /**
     * The message comes from handler, so it is delivered to CloudOrderHandler.onHandled, and
     * handler is non-null once onCreate gets past its early exits.
     */
    private void sendResult(int result, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = result;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Holds the activity only through a weak reference. Each case reads reference again
     * instead of using the reference parameter.
     */
    public static class CloudOrderHandler extends WeakHandler<DevCloudActivity> {
        public CloudOrderHandler(DevCloudActivity reference) {
            super(reference);
        }

        /**
         * A 1001 message sets both order texts to the no-order string, marks the zone unused, and
         * disables the playback row and the switch. A 1003 message shows the expiry, sets the
         * switch to the order's enable flag and enables both. Other codes are ignored.
         */
        @Override
        public void onHandled(DevCloudActivity reference, Message msg) {
            super.onHandled(reference, msg);
            switch (msg.what) {
                case WTM_CLOUD_ORDER_IS_NULL:
                    reference.hasCloudOrder = false;
                    reference.contentText.setText(R.string.cloud_tip_not_have);
                    reference.buyText.setText(R.string.cloud_tip_not_have);
                    reference.zoneStateText.setText(R.string.cloud_zone_unusing);
                    reference.gotoPlaybackLayout.setEnabled(false);
                    reference.cloudSwitch.setEnabled(false);
                    break;
                case WTM_CLOUD_ORDER_IS_VALID:
                    reference.hasCloudOrder = true;
                    XmCloudeOrderInfo xmCloudeOrderInfo = (XmCloudeOrderInfo) msg.obj;
                    // The end time is in epoch seconds; showExpireText multiplies by 1000 for the
                    // date text.
                    long endDate = xmCloudeOrderInfo.getOrder_end_time();
                    reference.showExpireText(endDate);
                    boolean isOpen = xmCloudeOrderInfo.getCloud_enable_state();
                    reference.cloudSwitch.setState(isOpen);
                    reference.zoneStateText.setText(R.string.cloud_zone_using);
                    reference.gotoPlaybackLayout.setEnabled(true);
                    reference.cloudSwitch.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * second is the order end time in epoch seconds. An end already in the past returns without
     * touching contentText or buyText, so both keep their earlier text. Otherwise the remaining
     * time splits into whole days and leftover hours: 90000 seconds left gives 90000 / 86400 = 1
     * day and 90000 / 3600 % 24 = 25 % 24 = 1 hour.
     */
    public final void showExpireText(long second) {
        Time endTime = new Time();
        long mill = second * 1000;
        endTime.set(mill);
        long now_second = System.currentTimeMillis() / 1000;
        if (now_second > second) {
            return;
        }
        long deltaTime = (second - now_second);
        long deltaDay = deltaTime / (3600 * 24);
        long deltaHour = (second - now_second) / 3600 % 24;
        // more than 1300 days left counts as a permanent order
        if (deltaDay > 1300) {
            // With 1301 days left both views show the permanent text, while with 1300 days the end
            // date and the day and hour count are still shown.
            contentText.setText(R.string.cloud_service_is_permanently_valid);
            buyText.setText(getString(R.string.cloud_term_of_validity) + ":" + getString(R.string.cloud_service_is_permanently_valid));
        } else {
            // Fills the cloud_limit_time template with the days first and the hours second.
            buyText.setText(getString(R.string.cloud_term_of_validity) + ":" + DateTimeUtils.formatDateTime(mill));
            contentText.setText(String.format(getString(R.string.cloud_limit_time), deltaDay, deltaHour));
        }

    }

    public final void bindViews() {
        imageContainer = findViewById(R.id.dev_img);
        nameText = findViewById(R.id.tv_name);
        contentText = findViewById(R.id.tv_content);
        buyText = findViewById(R.id.tv_buy);
        cloudSwitch = findViewById(R.id.cloud_switch);
        zoneStateText = findViewById(R.id.cloud_zone_state);
        gotoPlaybackLayout = findViewById(R.id.rev_gotoPlayback);
        deleteAlarmLayout = findViewById(R.id.vDeleteAlarm);
    }

    /**
     * Playback opens only with storage permission; otherwise the request goes out with code 109
     * and onPermissionResult calls back here on a grant. The playid extra is forwarded from this
     * activity's intent and is 0 when absent.
     */
    public final void openCloudPlayback() {
        if (PermissionUtil.hasPermission(this, PermissionUtil.PermissionType.Storage)) {
            Intent intent = new Intent(this, CloudPlayBackActivity.class);
            intent.putExtra("ID", cameraId);
            intent.putExtra("playid", getIntent().getIntExtra("playid", 0));
            intent.putExtra("NeedPlayCloud", true);
            intent.putExtra("CloudPlayBackActivity", true);
            startActivity(intent);
            applyEnterTransition();
        } else {
            requestPermission(this, PermissionUtil.PermissionType.Storage, 109, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The order-form row and the buy row open the same purchase screen with request code
            // 100 and differ only in sp_key_cloud_sign (2 here, 0 for buy), so onActivityResult
            // treats their results alike.
            case R.id.rev_order_form:
                Intent intent = new Intent(this, ActivityCloudStoragePurchase.class);
                intent.putExtra("device_camera_id", cameraId);
                intent.putExtra("sp_key_cloud_sign", 2);
                startActivityForResult(intent, 100);
                applyEnterTransition();
                break;
            case R.id.rev_buy:
                Logger2.log("PwLog", "onClick: rev_buy =========== enter !");
                Intent buyIntent = new Intent(this, ActivityCloudStoragePurchase.class);
                buyIntent.putExtra("device_camera_id", cameraId);
                buyIntent.putExtra("sp_key_cloud_sign", 0);
                startActivityForResult(buyIntent, 100);
                applyEnterTransition();
                break;
            case R.id.btn_bar_back:
                finish();
                applyExitTransition();
                break;
            case R.id.rev_gotoPlayback:
                openCloudPlayback();
                break;
            case R.id.rev_introduce:
                AgreementWebActivity.start2(this, "cloudterms");
                applyEnterTransition();
                break;
            case R.id.vDeleteAlarm:
                // The delete-alarm screen receives only the camera id, and its result callback
                // does nothing.
                CameraBindParams params = new CameraBindParams();
                params.cameraId = cameraId;
                BizActivityUtil.startDeleteCloudAlarm(hostActivity, params, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
                break;
        }
    }

}
