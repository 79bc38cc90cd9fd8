/*
 * Shows the memory-card partitions of one camera and lets the user format the card. onCreate
 * resolves the camera id, its info manager and its device kind, then initView wires the views and
 * starts the first card query, while loadCameraVersion may hide the format button. Query callbacks
 * post message 0 (card list) or 2 (error) to WeakActivityHandler, which rewrites the labels on the
 * thread that created it. Formatting goes through a confirm dialog, and on success
 * finishWithResult notifies the device monitor and closes with result code 4. remainSpaceBefore
 * and formatSucceeded carry state from one query or format call to a later refresh.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;
import java.util.List;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

/**
 * 设备内存卡存储信息页
 */
public class DeviceTfInfoActivity extends BaseActivity implements ActionListener {

    private TextView videoZoneText;

    /**
     * The video views show partition 0 of the card; the image views below show partition 1.
     */
    private TextView videoStateText;
    private TextView videoTotalText;
    private TextView videoRemainText;

    private TextView imageZoneText;
    private TextView imageStateText;
    private TextView imageTotalText;
    private TextView imageRemainText;

    /**
     * Shown by the handler only when partition 0 reports a total below 6 * 1024.
     */
    private TextView lowSpaceText;
    /**
     * Refresh action in the title bar; the handler hides it after a successful load and shows it
     * after an error.
     */
    private AutoFitTextView refreshView;
    private Button formatButton;

    /**
     * Read from the intent extra "device_camera_id"; when the extra is absent it is 0 and the
     * lookups below use that.
     */
    private int cameraId;
    private XmDevice device;
    private IXmInfoManager infoManager;
    /**
     * Created in onCreate before any query, because every card-query callback posts its result
     * through it.
     */
    private WeakActivityHandler handler;
    /**
     * Holds one of DEV_TYPE_IPC, DEV_TYPE_DOORBELL or DEV_TYPE_UNKNOWN, and decides whether the
     * image zone is shown.
     */
    private int deviceType;
    private LinearLayout imgZoneLayout;

    private PwInfoDialog formatDialog;
    /**
     * Remaining space of partition 0 from the last query made with formatted == false; a later
     * query with formatted == true is compared against it.
     */
    private long remainSpaceBefore = 0;
    /**
     * Set true only when the format call succeeds and reset to false by every successful card
     * query; refresh passes it as loadTfCard's flag.
     */
    private boolean formatSucceeded;
    /**
     * These capacity rows and frames start hidden and the data message hides them again.
     */
    private RelativeLayout totalCapacityRow;
    private RelativeLayout remainingCapacityRow;
    private FrameLayout totalCapacityFrame;
    private FrameLayout remainingCapacityFrame;
    private RelativeLayout imgTotalCapacityRow;
    private RelativeLayout imgRemainingCapacityRow;
    private FrameLayout imgTotalCapacityFrame;
    private FrameLayout imgRemainingCapacityFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tf_info);
        // Without a logged-in account nothing below can be resolved, so the page closes before
        // creating the handler or issuing queries.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // Created on the thread running onCreate, so handleMessage touches views on that thread
        // even when query callbacks arrive elsewhere.
        handler = new WeakActivityHandler(this);
        addResultListener(this);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        device = xmSystem.xmFindDevice(cameraId);
        // A null device yields DEV_TYPE_UNKNOWN, which the handler treats like a camera (image
        // zone shown).
        deviceType = getDeviceType(device);
        // initView already starts the card query, so the version query runs alongside it rather
        // than before it.
        initView();
        loadCameraVersion();
    }

    private void initView() {
        setBarTitleRes(R.string.micro_sd_card_information);
        bindClickListener(R.id.btn_bar_back);
        imgZoneLayout = (LinearLayout) findViewById(R.id.ll_img_zone);
        remainingCapacityRow = (RelativeLayout) findViewById(R.id.rl_remaining_capacity);
        remainingCapacityFrame = (FrameLayout) findViewById(R.id.fl_remaining_capacity);
        totalCapacityRow = (RelativeLayout) findViewById(R.id.rl_total_capacity);
        totalCapacityFrame = (FrameLayout) findViewById(R.id.fl_total_capacity);
        imgRemainingCapacityRow = (RelativeLayout) findViewById(R.id.rl_img_remaining_capacity);
        imgRemainingCapacityFrame = (FrameLayout) findViewById(R.id.fl_img_remaining_capacity);
        imgTotalCapacityRow = (RelativeLayout) findViewById(R.id.rl_img_total_capacity);
        imgTotalCapacityFrame = (FrameLayout) findViewById(R.id.fl_img_total_capacity);


        videoZoneText = (TextView) findViewById(R.id.device_tf_video_zone);
        imageZoneText = (TextView) findViewById(R.id.device_tf_img_zone);

        videoZoneText.setText(getText(R.string.zone).toString() + getText(R.string.video).toString());
        imageZoneText.setText(getText(R.string.zone).toString() + getText(R.string.image).toString());

        videoStateText = (TextView) findViewById(R.id.tv_video_state);
        videoTotalText = (TextView) findViewById(R.id.tv_video_all_zone);
        videoRemainText = (TextView) findViewById(R.id.tv_video_left_zone);

        imageStateText = (TextView) findViewById(R.id.tv_pic_state);
        imageTotalText = (TextView) findViewById(R.id.tv_pic_all_zone);
        imageRemainText = (TextView) findViewById(R.id.tv_pic_left_zone);

        lowSpaceText = (TextView) findViewById(R.id.tv_tf_space_is_lower_than_8g);
        formatButton = (Button) bindClickListener(R.id.tf_formate);

        refreshView = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        refreshView.setText(getResources().getText(R.string.refresh));
        // With formatSucceeded true the refresh reports whether partition 0 gained free space;
        // otherwise it just reloads and records a new baseline.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formatSucceeded) {
                    loadTfCard(true);
                } else {
                    loadTfCard(false);
                }
            }
        });
        totalCapacityRow.setVisibility(View.GONE);
        totalCapacityFrame.setVisibility(View.GONE);
        remainingCapacityRow.setVisibility(View.GONE);
        remainingCapacityFrame.setVisibility(View.GONE);
        videoStateText.setText(R.string.normal_360eyes);

        imgTotalCapacityRow.setVisibility(View.GONE);
        imgTotalCapacityFrame.setVisibility(View.GONE);
        imgRemainingCapacityRow.setVisibility(View.GONE);
        imgRemainingCapacityFrame.setVisibility(View.GONE);
        imageStateText.setText(R.string.normal_360eyes);

        // First load uses formatted == false, so it records remainSpaceBefore from partition 0.
        loadTfCard(false);
    }


    /**
     * Runs only after a successful format: stamps the format time on the device monitor, sets
     * result 4 for the caller and leaves through the normal back path.
     */
    private void finishWithResult() {
        // The registry may hold no monitor under this key, so the notification is skipped on null.
        DeviceManager2 m = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (m != null) {
            m.onTfCardFormatted(cameraId, System.currentTimeMillis());
        }
        setResult(4);
        onBackPressed();
    }

    /**
     * Device kinds returned by getDeviceType.
     */
    private static final int DEV_TYPE_IPC = 1;
    private static final int DEV_TYPE_DOORBELL = 2;
    private static final int DEV_TYPE_UNKNOWN = 0;

    /**
     * 获取设备类型
     */
    private int getDeviceType(XmDevice device) {
        if (device == null) {
            return DEV_TYPE_UNKNOWN;
        }
        // devPara is read as a string code: an optional five-character prefix, then two characters
        // checked for "pw", then one kind digit.
        String devPara = device.getmDevPara();
        // Codes of five characters or fewer are taken as cameras, which also keeps the
        // substring(0, 5) below in range.
        if (devPara.length() < 5) {
            return DEV_TYPE_IPC;
        }
        if (devPara.length() == 5) {
            return DEV_TYPE_IPC;
        }
        // Only the prefixes "00000" and "01111" are stripped, e.g. "00000pw1x" becomes "pw1x";
        // other prefixes stay in place and are read as part of the code.
        String startWith = devPara.substring(0, 5);
        if (startWith.equals("00000") || startWith.equals("01111")) {
            devPara = devPara.substring(5);
        }
        // After stripping, the rest may be shorter than two or three characters; those cases give
        // a short gen and an empty kind digit instead of throwing.
        String gen = devPara.length() < 2 ? devPara : devPara.substring(0, 2);
        String cameraDeviceType = devPara.length() < 3 ? "" : devPara.substring(2, 3);

        // Worked cases: "pw1x" gives gen "pw" and a doorbell regardless of the digit; "01111ab3x"
        // becomes "ab3x", digit "3", camera; "ab9" gives digit "9", unknown.
        if (gen.toLowerCase().equals("pw")) {
            return DEV_TYPE_DOORBELL;
        } else if (cameraDeviceType.equals("2")) {
            return DEV_TYPE_DOORBELL;
        } else if (cameraDeviceType.equals("1")) {
            return DEV_TYPE_IPC;
        } else if (cameraDeviceType.equals("3")) {
            return DEV_TYPE_IPC;
        } else {
            return DEV_TYPE_UNKNOWN;
        }
    }

    /**
     * Result-listener hook registered in onCreate; returns false for every id and command.
     */
    @Override
    public boolean onAction(int id, int cMD) {
        return false;
    }

    /**
     * Queries the card partitions; formatted selects whether this load checks a format (compare
     * against remainSpaceBefore) or records a new baseline.
     */
    private void loadTfCard(final boolean formatted) {
        // Without an info manager no query runs and no loading indicator is shown.
        if (infoManager == null) return;
        lowSpaceText.setVisibility(View.GONE);
        showLoading();
        infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onSuc(List<XmTFCard> obj) {
                dismissLoading();
                // Cleared on every successful reply, so only the first refresh after a format does
                // the comparison.
                formatSucceeded = false;
                // An empty list also enters this branch, but its loop has nothing to visit, so no
                // toast is shown and the baseline is kept.
                if (formatted || obj.size() == 0) {

                    for (int i = 0; i < obj.size(); i++) {
                        if (obj.get(i).getPartNum() == 0) {
                            // Example: baseline 1000 and partition 0 now reports 1500, so the
                            // success toast shows; 1000 or less shows the failure toast.
                            if (obj.get(i).getRemainSpace() > remainSpaceBefore) {
                                ToastHelper.showShortResource(DeviceTfInfoActivity.this, R.string.dev_tfcard_format_suc);
                            } else {
                                ToastHelper.showShortResource(DeviceTfInfoActivity.this, R.string.dev_tfcard_format_fail);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < obj.size(); i++) {
                        if (obj.get(i).getPartNum() == 0) {
                            remainSpaceBefore = obj.get(i).getRemainSpace();
                        }
                    }
                }
                // The list is handed to the handler as message 0 so the labels are updated on the
                // handler's thread.
                Message msg = handler.obtainMessage(0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo obj) {
                // Error reporting runs first, then message 2 fills every label with the exception
                // text and reveals refresh.
                handleRequestError(obj.errId, obj.errCode);
                dismissLoading();
                Message msg = handler.obtainMessage(2);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 加载固件版本，判断是否支持格式化
     */
    private void loadCameraVersion() {
        if (infoManager == null) return;
        // Both outcomes change the view through messageHandler.post rather than directly inside
        // the callback.
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String obj) {
                String firmware = obj;
                // The format button is hidden when the version check with argument 2 returns true.
                if (VersionUtils.isSupportedVersion(2, firmware)) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            formatButton.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onErr(XmErrInfo info) {
                // A failed version query also hides the format button.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        formatButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Maps a partition status to a label: 0 gives the normal text, 1 the exception text, any other
     * code null.
     */
    private String getStatusText(int status) {
        if (status == 0) {
            return getResources().getString(R.string.normal_360eyes);
        } else if (status == 1) {
            return getResources().getString(R.string.exception);
        }
        return null;
    }

    /**
     * Static with only a weak reference, so queued messages do not keep a closed activity
     * reachable.
     */
    public static class WeakActivityHandler extends Handler {
        private WeakReference<DeviceTfInfoActivity> activityRef;

        public WeakActivityHandler(DeviceTfInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages arriving after the activity has been collected are dropped here, before
            // handleMessage dereferences activityRef.
            DeviceTfInfoActivity ca = activityRef.get();
            if (ca == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Always the List<XmTFCard> posted by loadTfCard's success callback;
                    // partitions other than 0 and 1 are ignored.
                    List<XmTFCard> list = (List<XmTFCard>) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPartNum() == 0) {
                            // Example: a total of 4096 is below 6144 and shows the low-space
                            // notice; 15000 hides it.
                            if (list.get(i).getTotalSpace() < 6 * 1024) {
                                activityRef.get().lowSpaceText.setVisibility(View.VISIBLE);
                            } else {
                                activityRef.get().lowSpaceText.setVisibility(View.GONE);
                            }

                            activityRef.get().videoStateText.setText(
                                    activityRef.get().getStatusText(list.get(i).getStatus()));
                            // Sizes are shown as the raw number with an "M" suffix, no unit
                            // conversion.
                            activityRef.get().videoTotalText.setText(list.get(i).getTotalSpace() + "M");
                            activityRef.get().videoRemainText.setText(list.get(i).getRemainSpace() + "M");
                        } else if (list.get(i).getPartNum() == 1) {
                            activityRef.get().imageStateText.setText(
                                    activityRef.get().getStatusText(list.get(i).getStatus()));
                            activityRef.get().imageTotalText.setText(list.get(i).getTotalSpace() + "M");
                            activityRef.get().imageRemainText.setText(list.get(i).getRemainSpace() + "M");
                        }
                    }
                    // A successful load re-enables formatting and gives the button its primary
                    // color.
                    activityRef.get().formatButton.setEnabled(true);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_primary));
                    activityRef.get().refreshView.setVisibility(View.GONE);
                    // For doorbells the image zone is removed; for cameras and unknown devices it
                    // is shown.
                    if (activityRef.get().deviceType == DEV_TYPE_DOORBELL) {
                        activityRef.get().imgZoneLayout.setVisibility(View.GONE);
                        activityRef.get().remainingCapacityRow.setVisibility(View.GONE);
                        activityRef.get().remainingCapacityFrame.setVisibility(View.GONE);
                    } else {
                        activityRef.get().imgZoneLayout.setVisibility(View.VISIBLE);
                        activityRef.get().remainingCapacityRow.setVisibility(View.VISIBLE);
                        activityRef.get().remainingCapacityFrame.setVisibility(View.VISIBLE);
                    }
                    // These run after the device-type branch, so the total and remaining rows and
                    // frames end up hidden for every type; only imgZoneLayout still depends on it.
                    activityRef.get().totalCapacityRow.setVisibility(View.GONE);
                    activityRef.get().totalCapacityFrame.setVisibility(View.GONE);
                    activityRef.get().remainingCapacityRow.setVisibility(View.GONE);
                    activityRef.get().remainingCapacityFrame.setVisibility(View.GONE);

                    activityRef.get().imgTotalCapacityRow.setVisibility(View.GONE);
                    activityRef.get().imgTotalCapacityFrame.setVisibility(View.GONE);
                    activityRef.get().imgRemainingCapacityRow.setVisibility(View.GONE);
                    activityRef.get().imgRemainingCapacityFrame.setVisibility(View.GONE);
                    break;
                // Replaces all six labels with the formatting text and greys out the button until
                // a later data message re-enables it.
                case 1:
                    //格式化状态
                    activityRef.get().videoStateText.setText(
                            activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().videoTotalText.setText(
                            activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().videoRemainText.setText(
                            activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().imageStateText.setText(
                            activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().imageTotalText.setText(
                            activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().imageRemainText.setText(
                            activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().formatButton.setEnabled(false);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_secondary_grey));
                    break;
                // Same six labels get the exception text; the button is disabled and refresh
                // becomes the way to retry.
                case 2:
                    //错误状态
                    activityRef.get().videoStateText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().videoTotalText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().videoRemainText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().imageStateText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().imageTotalText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().imageRemainText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().formatButton.setEnabled(false);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_secondary_grey));
                    activityRef.get().refreshView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The dialog is built once on first use and reused on later taps, keeping the same confirm
     * listener.
     */
    private void showFormatDialog() {
        if (formatDialog == null) {
            formatDialog = new PwInfoDialog(this);
            formatDialog.setContentTextRes(R.string.tf_card_format_tip);
            formatDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    showLoading();
                    // The info manager is looked up again for cameraId here instead of reusing the
                    // field.
                    xmSystem.xmGetInfoManager(cameraId).xmFormatTfCard(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo info) {
                            formatSucceeded = false;
                            // The generic failure toast shows only when handleRequestError returns
                            // false.
                            if (!handleRequestError(info.errId, info.errCode)) {
                                ToastHelper.showShortResource(DeviceTfInfoActivity.this, R.string.operate_err);
                            }
                            dismissLoading();
                        }

                        @Override
                        public void onSuc() {
                            // The flag is set before finishWithResult is posted, so the page
                            // closes on the next pass of messageHandler.
                            formatSucceeded = true;
                            dismissLoading();
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult();
                                }
                            });
                        }
                    });
                }
            });
        }
        formatDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the views bound through bindClickListener: back closes with the exit transition, the
     * format button opens the confirm dialog; refresh has its own listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            finish();
            applyExitTransition();
        } else if (id == R.id.tf_formate) {
            showFormatDialog();
        }
    }
}
