package com.pelrelio.activity.addDevice.bind_manual;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.ToastHelper;

import drawables.DrawableUtil;

/**
 * First screen of every bind flow (REQUEST_BIND_MANUAL): shows how the device must look before it
 * is added, for the request's device type and bind way (BindModeUtil), then "next" opens the
 * flow that adds it. A child's result other than cancel is handed back to the caller.
 */
public class BindManualActivity extends BaseActivity {

    public RequestBindBase bindRequest;
    public IXmBinderManager binderManager;

    public final ActivityResultListener childResult = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            // A cancelled child keeps this screen open for another try; any other result code is
            // passed back and closes it.
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_bind_manual);
        bindRequest = new RequestBindBase(getIntent().getExtras());
        BindModeInfo mode = BindModeUtil.getBindMode(this, bindRequest.deviceType, bindRequest.bindWay);
        // The title is optional; 0 keeps the layout's title.
        if (mode.titleRes > 0) {
            ((TextView) findViewById(R.id.vTitle)).setText(mode.titleRes);
        }
        ImageView image = findViewById(R.id.vImg);
        if (mode.iconRes != null) {
            // iconRes holds frames: a positive delay builds an animation from them, otherwise only
            // the first frame shows.
            if (mode.delayMillis > 0) {
                AnimationDrawable anim = DrawableUtil.getAnimationDrawable(this, mode.iconRes, mode.delayMillis);
                image.setImageDrawable(anim);
                anim.start();
            } else {
                image.setImageResource(mode.iconRes[0]);
            }
        }
        ((TextView) findViewById(R.id.vText)).setText(mode.text);
        TextView detail = findViewById(R.id.vDetail);
        // 0 means there is no detail help, so the link is hidden.
        if (mode.detailRes == 0) {
            detail.setVisibility(View.GONE);
        } else {
            detail.setText(mode.detailRes);
            detail.setOnClickListener(v -> {
                // The detail screen gets only type and way, and no next step.
                RequestBindBase request = new RequestBindBase(bindRequest.deviceType, bindRequest.bindWay);
                request.setNeedNext(false);
                BizActivityUtil.startBindManualDetail(hostActivity, request, null);
            });
        }
        findViewById(R.id.vLeft).setOnClickListener(v -> {
            finish();
            applyExitTransition();
        });
        findViewById(R.id.vNext).setOnClickListener(v -> next());
    }

    /**
     * Wired ways search the LAN; the 4G camera is read from its QR code; a battery camera (type 4,
     * way 5) joins the base station whose camera id the request carries; every other way runs the
     * bind wizard.
     */
    public void next() {
        // Order matters: bindWay 2 wins over any device type, and type 5 is tested before the type
        // 4, way 5 case.
        if (bindRequest.bindWay == 2) {
            BizActivityUtil.startWireSearchDevice(hostActivity, bindRequest, childResult);
        } else if (bindRequest.deviceType == 5) {
            BizActivityUtil.startScanChooseWay(hostActivity, bindRequest, childResult);
        } else if (bindRequest.deviceType == 4 && bindRequest.bindWay == 5) {
            bindToBaseStation();
        } else {
            BizActivityUtil.startBindProcess(hostActivity, bindRequest, childResult);
        }
    }

    public void bindToBaseStation() {
        XmDevice station = xmSystem.xmFindDevice(bindRequest.cameraId);
        binderManager = xmSystem.xmGetBinderManager();
        // The listener is set before the work starts, so no early result is missed.
        binderManager.setOnBindListener(new OnXmBindListener() {
            @Override
            public void addedSuccess(XmDevice device) {
                done(10, 0);
            }

            @Override
            public void addedBySelf(String uuid, String desc) {
                // A device already bound to this account counts as success.
                done(10, 0);
            }

            @Override
            public void addedByOther(String uuid, String desc) {
                done(0, R.string.add_device_bound_by_other);
            }

            @Override
            public void onDevConnectMgrErr(String uuid) {
                done(0, R.string.add_failed);
            }

            @Override
            public void addErr(String uuid, XmErrInfo errInfo) {
                done(0, R.string.add_failed);
            }
        });
        // A station unknown to the SDK, or a refused start, reports failure at once.
        if (station == null || !binderManager.beginBaseStationSubWork(this, station.getmUuid(), bindRequest.cameraId)) {
            done(0, R.string.add_failed);
        }
    }

    public void done(final int result, final int message) {
        messageHandler.post(() -> {
            // The binder work stops on every outcome, success or failure.
            binderManager.exitAllWork();
            // 10 closes the screen with that result; 0 shows message and stays for another try.
            if (result != 0) {
                setResult(result);
                finish();
            } else {
                ToastHelper.showLongResource(hostActivity, message);
            }
        });
    }
}
