/*
 * Lets the user choose a camera's mounting view from a list of option rows and writes the choice
 * to the device as an angle. initViews picks which rows are visible from the device type, an
 * asynchronous firmware version query and feature checks, then reads the current install state so
 * the saved choice can be pre-checked. Async results reach the screen through ViewSettingHandler.
 * The selection is held only by which of five check images is VISIBLE: onClick keeps at most one
 * visible, and saveViewAngle turns it back into an angle. A successful write makes the handler
 * return that angle as the activity result and close.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;

import bus.EventBus;

import events.InstallStateEvent;

import logging.Logger2;

public class DeviceViewSettingActivity extends BaseActivity implements View.OnClickListener, ActionListener {
    /**
     * Points at the activity itself; the error callback of the install-state write uses it to show
     * a toast.
     */
    public Context context = this;
    /**
     * Read from the "device_camera_id" extra, defaulting to 0. Every device lookup and
     * info-manager call here, including those in the handler, is keyed by it.
     */
    public int cameraId;
    /**
     * Assigned in onCreate before initViews, because the callbacks started in initViews post to
     * it.
     */
    public ViewSettingHandler handler;
    /**
     * Title-bar button relabelled as the done action; clicking it saves the selection.
     */
    public AutoFitTextView doneButton;
    /**
     * The five check images; the visible one is the selection, and saveViewAngle tests them in the
     * order wall, top, bottom, straight, reverse.
     */
    public ImageView topImage;
    public ImageView wallImage;
    public ImageView bottomImage;
    public ImageView wallStraightImage;
    public ImageView wallReverseImage;

    /**
     * Tappable option rows; their visibility decides which choices a given device offers.
     */
    public RelativeLayout wallLayout;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout cardStraightLayout;
    public RelativeLayout cardReverseLayout;
    public TextView topText;
    public TextView bottomText;
    public TextView wallText;
    /**
     * Taken from the "device_param" extra; the type 1 version callback calls indexOf on it, so it
     * must be non-null for those devices.
     */
    public String deviceParam;
    /**
     * Stays empty until a version query succeeds; the handler's type 3 branch applies its version
     * rule only once this is non-empty.
     */
    public String version = "";


    /**
     * Binds the views and configures the rows. Type -1 is handled synchronously, and the feature
     * checks are skipped for it. Other types go through the per-type blocks and then the feature
     * checks. The method ends by registering clicks and requesting the install state.
     */
    private void initViews() {
        setBarTitleRes(R.string.perspective);
        doneButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        doneButton.setText(R.string.done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        topImage = (ImageView) this.findViewById(R.id.iv_top);
        wallImage = (ImageView) this.findViewById(R.id.iv_wall);
        bottomImage = (ImageView) this.findViewById(R.id.iv_bottom);
        wallReverseImage = (ImageView) this.findViewById(R.id.iv_wall_reverse);
        wallStraightImage = (ImageView) this.findViewById(R.id.iv_wall_straight);
        wallLayout = (RelativeLayout) this.findViewById(R.id.lay_wall);
        topLayout = (RelativeLayout) this.findViewById(R.id.lay_top);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.lay_bottom);
        cardStraightLayout = (RelativeLayout) this.findViewById(R.id.lay_card_straight);
        cardReverseLayout = (RelativeLayout) this.findViewById(R.id.lay_card_reverse);
        topText = (TextView) this.findViewById(R.id.tv_top);
        bottomText = (TextView) this.findViewById(R.id.tv_bottom);
        wallText = (TextView) this.findViewById(R.id.tv_wall);
        Logger2.log("DeviceViewSettingActivity", "pelrelioSystem.xmFindDevice(cameraid).getmDevType:" + xmSystem.xmFindDevice(cameraId).getmDevType());

        // For type -1 the rows are wall hidden, and both card rows plus top and bottom shown, all
        // with no version or feature query.
        if (xmSystem.xmFindDevice(cameraId).getmDevType() == -1) {
            wallLayout.setVisibility(View.GONE);
            cardStraightLayout.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
            cardReverseLayout.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.tv_card_straight);
            TextView textViews = (TextView) findViewById(R.id.tv_wall_reverse);
        } else {
            // Type 2 relabels the top and bottom rows with the wall straight and wall reverse
            // strings. saveViewAngle and the handler swap 90 and 270 for this type so they match
            // these labels.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
                topText.setText(R.string.wall_straight);
                bottomText.setText(R.string.wall_reverse);
            }
            // Type 1 hides the wall row and its separator at once, then waits on the firmware
            // version before deciding which card rows to show.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 1) {// 判断版本号
                showLoading();
                wallLayout.setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);
                final IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
                manager.xmGetCameraVersion(new OnXmListener<String>() {

                    @Override
                    public void onSuc(String str) {
                        // Kept in the field so the handler can read it later.
                        version = str;
                        dismissLoading();
                        Logger2.log("AAAAA", ":" + xmSystem.xmFindDevice(cameraId).getmDevType() + "," + deviceParam + "," + str);
                        // Both card rows appear only if the version supports the feature and
                        // deviceParam has no "XD". For example, "AB-XD2" gives indexOf 3, which is
                        // not -1, so only the straight row shows, relabelled with the wall string.
                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, str) && deviceParam.indexOf("XD") == -1) {
                            // The runnable runs on the handler's looper, the main thread, since
                            // the handler is built in onCreate.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    cardReverseLayout.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.VISIBLE);
                                    cardStraightLayout.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findViewById(R.id.tv_card_straight)).setText(R.string.wall);
                                    cardStraightLayout.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        // Without a version the rows cannot be chosen, so a timeout toast is shown
                        // and the screen closes.
                        dismissLoading();
                        ToastHelper.showLongResource(DeviceViewSettingActivity.this, R.string.connect_timeout);
                        finish();
                        applyExitTransition();
                    }
                });
            }
            // Type 3 always ends with the wall row hidden. A supported version shows both card
            // rows; otherwise only the straight row shows, relabelled as wall, and the reverse row
            // is hidden explicitly.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 3) {// 判断版本号
                showLoading();
                final IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
                manager.xmGetCameraVersion(new OnXmListener<String>() {

                    @Override
                    public void onSuc(final String str) {
                        dismissLoading();
                        version = str;
                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, str)) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    wallLayout.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);
                                    cardStraightLayout.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                                    cardReverseLayout.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    wallLayout.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tv_card_straight)).setText(R.string.wall);
                                    cardStraightLayout.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                                    cardReverseLayout.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        dismissLoading();
                        ToastHelper.showLongResource(DeviceViewSettingActivity.this, R.string.connect_timeout);
                        finish();
                        applyExitTransition();
                    }
                });
            }
            // Type 11 shows only the two card rows, with the reverse separator hidden. Because
            // this is posted, it runs after initViews returns, so after the feature checks below;
            // those checks only hide rows this runnable also hides.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 11) {
                Logger2.log("DeviceViewSettingActivity", "XmDevice.BASE_STATION_LOW_POWER");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setVisibility(View.GONE);
                        wallLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        cardReverseLayout.setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.GONE);
                        cardStraightLayout.setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                    }
                });
            }
            // The feature checks run for every type except -1, right after the synchronous blocks
            // and before any version reply. They only hide rows, and the later version runnables
            // never show top or bottom again, so these hides stay in place.
            if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectLookup, cameraId)) {
                Logger2.d("CheckFeatureSys", "perspectLookup:" + XmFeatureAction.Feature_perspectLookup);
                // The shared "seperate" separator goes with the bottom row.
                bottomLayout.setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);
            }
            if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectOverlooking, cameraId)) {
                Logger2.d("CheckFeatureSys", "perspectOverlooking:" + XmFeatureAction.Feature_perspectOverlooking);
                topLayout.setVisibility(View.GONE);
            }
            if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectSidelook, cameraId)) {
                Logger2.d("CheckFeatureSys", "Sidelook:" + XmFeatureAction.Feature_perspectSidelook);
                wallLayout.setVisibility(View.GONE);
            }
        }
        // Together with the done button set up above, these are the ids that onClick handles.
        this.bindClickListener(R.id.lay_wall);
        this.bindClickListener(R.id.lay_top);
        this.bindClickListener(R.id.lay_bottom);
        this.bindClickListener(R.id.btn_bar_back);
        this.bindClickListener(R.id.lay_card_straight);
        this.bindClickListener(R.id.lay_card_reverse);
        // Asks the device for its stored angle so the current choice is pre-checked.
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetInstallState(new OnXmListener<XmInstallState>() {

            @Override
            public void onSuc(XmInstallState xmInstallState) {
                dismissLoading();
                // Message 0 carries the angle as an Integer; the handler maps it to a check image
                // per device type.
                Message msg = handler.obtainMessage(0);
                msg.obj = xmInstallState.getmAngle();
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // On failure no row is pre-checked, so pressing done without tapping a row
                // finishes without saving.
                handleRequestError(errInfo.errId, errInfo.errCode);
                dismissLoading();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the account check. Without an account the activity finishes
        // before the handler or views are set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_view_setting);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        cameraId = intent.getIntExtra("device_camera_id", 0);
        deviceParam = intent.getStringExtra("device_param");
        Logger2.log("DeviceViewSettingActivity", "mDevPara:" + deviceParam);
        // Must come before initViews, whose callbacks and posted runnables use the handler.
        this.handler = new ViewSettingHandler(this);
        initViews();
    }

    /**
     * Turns the visible check into an angle; the first visible image in the chain wins. Example: a
     * type 2 device with top checked gives 270, while any other type with top checked gives 90.
     * Straight and wall both give 0, and reverse gives 180.
     */
    public final void saveViewAngle() {
        int angle = 0;
        if (wallImage.getVisibility() == View.VISIBLE) {
            angle = 0;
        } else if (topImage.getVisibility() == View.VISIBLE) {
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
                angle = 270;
            } else {
                angle = 90;
            }
        } else if (bottomImage.getVisibility() == View.VISIBLE) {
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
                angle = 90;
            } else {
                angle = 270;
            }
        } else if (wallStraightImage.getVisibility() == View.VISIBLE) {
            angle = 0;
        } else if (wallReverseImage.getVisibility() == View.VISIBLE) {
            angle = 180;
        } else {
            // nothing selected: leave without saving
            setResult(0);
            finish();
            applyExitTransition();
            return;
        }
        // The same object's angle is sent to the handler on success, so the returned result equals
        // what was written.
        final XmInstallState installState = new XmInstallState(angle);
        // The write is asynchronous; closing happens only on success, through handler message 1.
        xmSystem.xmGetInfoManager(cameraId).xmSetInstallState(new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                Message msg = handler.obtainMessage(1);
                msg.obj = installState.getmAngle();
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // handleRequestError returns whether it dealt with the error; if not, a generic
                // failure toast is shown and the screen stays open.
                if (!handleRequestError(errInfo.errId, errInfo.errCode)) {
                    ToastHelper.showShortResource(context, R.string.operate_err);
                }
            }
        }, installState);
        //发布event
        InstallStateEvent event = new InstallStateEvent();
        // The event is posted right after the write is started, without waiting for its outcome.
        EventBus.getInstance().post(event);
    }

    @Override
    public boolean onAction(int what, int errCode) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_common_title_next) {
            saveViewAngle();
        } else if (view.getId() == R.id.btn_bar_back) {
            finish();
            applyExitTransition();
        } else if (view.getId() == R.id.lay_top) {
            topImage.setVisibility(View.VISIBLE);
            wallImage.setVisibility(View.INVISIBLE);
            bottomImage.setVisibility(View.INVISIBLE);
            wallStraightImage.setVisibility(View.INVISIBLE);
            wallReverseImage.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.lay_wall) {
            wallImage.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            bottomImage.setVisibility(View.INVISIBLE);
            wallStraightImage.setVisibility(View.INVISIBLE);
            wallReverseImage.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.lay_bottom) {
            wallImage.setVisibility(View.INVISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            bottomImage.setVisibility(View.VISIBLE);
            wallStraightImage.setVisibility(View.INVISIBLE);
            wallReverseImage.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.lay_card_straight) {
            wallImage.setVisibility(View.INVISIBLE);
            wallStraightImage.setVisibility(View.VISIBLE);
            wallReverseImage.setVisibility(View.INVISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            bottomImage.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.lay_card_reverse) {
            wallImage.setVisibility(View.INVISIBLE);
            wallReverseImage.setVisibility(View.VISIBLE);
            wallStraightImage.setVisibility(View.INVISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            bottomImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed activity alive.
     * Being static, it has no hidden reference to the outer instance.
     */
    public static class ViewSettingHandler extends Handler {
        public WeakReference<DeviceViewSettingActivity> activityRef;

        public ViewSettingHandler(DeviceViewSettingActivity activity) {
            activityRef = new WeakReference<DeviceViewSettingActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Posted Runnables also pass through dispatchMessage, so the row updates posted by
            // initViews are dropped once the activity has been collected.
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            // Fetched through the singleton; only the type 3 branch uses it, for its version test.
            IXmInfoManager manager = XmSysManager.getInstance().xmGetInfoManager(activityRef.get().cameraId);
            switch (msg.what) {
                // Maps the stored angle to one check image. It only sets one image visible and
                // never hides the others. Device types without a branch below get no check.
                case 0:
                    Logger2.log("DeviceViewSettingActivity", "HANDLER_SETIV angle:" + ((Integer) msg.obj).intValue());
                    // Type 1 maps 0 to straight, 90 to top, 180 to reverse and 270 to bottom; any
                    // other value checks nothing.
                    if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 1) {
                        switch (((Integer) msg.obj).intValue()) {
                            case 0:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().topImage.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().wallReverseImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().bottomImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 3) {
                        // Once a version is known and lacks the feature, only the straight row
                        // exists, so straight is checked whatever the angle; for example, 180
                        // still checks straight. While the version is still empty, the switch
                        // below runs instead.
                        if (StringUtils.isNotEmpty(activityRef.get().version)
                                && !manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activityRef.get().version)) {
                            activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                            return;
                        }
                        switch (((Integer) msg.obj).intValue()) {
                            case 0:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().wallReverseImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 2) {
                        // This is the inverse of saveViewAngle's swap for type 2: picking bottom
                        // saves 90, and 90 here checks bottom again. Unknown angles fall back to
                        // top.
                        switch (((Integer) msg.obj).intValue()) {
                            case 90:
                                activityRef.get().bottomImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().topImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().topImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 0) {
                        // Type 0 maps 0 to wall, 90 to top and 270 to bottom; anything else, such
                        // as 180, checks wall.
                        switch (((Integer) msg.obj).intValue()) {
                            case 0:
                                activityRef.get().wallImage.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().topImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().bottomImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().wallImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == -1) {
                        // Type -1 offers all four non-wall rows, so all four angles map one to
                        // one, and unknown values fall back to straight.
                        switch (((Integer) msg.obj).intValue()) {
                            case 0:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().topImage.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().wallReverseImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().bottomImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 11) {
                        // Type 11 has only the card rows, so 180 checks reverse and every other
                        // value, for example 90, checks straight.
                        switch (((Integer) msg.obj).intValue()) {
                            case 0:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().wallReverseImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    break;
                // Sent only after a successful write. The intent just carries the angle under
                // "DATA_RESULT_VIEW" back to the caller with result code 1 before the screen
                // closes.
                case 1:
                    Intent intent = new Intent(activityRef.get(), DeviceSettingActivity.class);
                    intent.putExtra("DATA_RESULT_VIEW", ((Integer) msg.obj).intValue());
                    activityRef.get().setResult(1, intent);
                    activityRef.get().finish();
                    activityRef.get().applyExitTransition();
                    break;
                default:
                    break;
            }
        }
    }
}
