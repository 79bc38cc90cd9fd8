/*
 * Lets the user view and change a camera's sound settings: a video-stream tip switch, a network
 * tip switch and three 0–100 sliders for intercom, tip and microphone volume. On create it stops
 * at once if there is no current account. Otherwise it requests the device's volume state and
 * camera version, and their callbacks forward results as messages 0, 1 and 2 to a VolumeHandler
 * that updates the views. Done sends the slider and switch values in one request and closes the
 * screen; back only closes it. streamEnabled and netConnectEnabled keep the last loaded switch
 * states so that a failed save can restore them.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DeviceSoundControlActivity extends BaseActivity implements ActionListener {

    /**
     * Created in onCreate before any request is made, because the volume and version callbacks
     * post to it.
     */
    public VolumeHandler messageHandler3;


    public int cameraId;
    public boolean isLocal = false;
    /**
     * Intent extra key. When it is true, initView hides the video and online switch rows.
     */
    public static String EXTRA_IS_LOCAL = "IS_LOCAL";

    public PwSwitch videoSwitch, netVolumeSwitch;
    public SeekBar talkSeekBar, broadcastSeekBar, micSeekBar;
    public TextView microphoneText;
    public RelativeLayout microphoneLayout;
    public FrameLayout micSeparator;

    /**
     * Switch states last reported by the device; the error path in applyVolumeSettings puts the
     * switches back to these values.
     */
    public boolean netConnectEnabled, streamEnabled;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_device_sound_control);
        // The return after finish skips all handler, view and listener setup.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        messageHandler3 = new VolumeHandler(this);
        Intent intent = getIntent();
        cameraId = intent.getIntExtra("device_camera_id", 0);
        isLocal = getIntent().getBooleanExtra(EXTRA_IS_LOCAL, false);
        initView();

        addResultListener(this);

    }

    @Override
    public boolean onAction(int type, int value) {
        return false;
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    public static class VolumeHandler extends Handler {
        public WeakReference<DeviceSoundControlActivity> activityRef;

        public VolumeHandler(DeviceSoundControlActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops the message once the activity has been collected; handleMessage itself does
            // not check again.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        // 0: tip switch states, 1: volume values, 2: hide the microphone controls
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    HashMap<TipVolumeType, Boolean> map = (HashMap<TipVolumeType, Boolean>) msg.obj;
                    boolean busy = false, net = false, upgrade = false;
                    for (TipVolumeType key : map.keySet()) {
                        switch (key) {
                            case StreamType:
                                // The field copies the switch's own state back rather than the map
                                // value, so it always matches what the switch shows.
                                activityRef.get().videoSwitch.setState(map.get(key));
                                activityRef.get().streamEnabled = activityRef.get().videoSwitch.getState();
                                break;
                            // net ends up true if either NetConnect or NetConnectErr is true. For
                            // example, NetConnect false with NetConnectErr true turns the switch
                            // on.
                            case NetConnect:
                                net = map.get(key) || net;
                                break;
                            case NetConnectErr:
                                net = map.get(key) || net;
                                break;
                            case UpgradeStart:
                                upgrade = map.get(key) || upgrade;
                                break;
                            case UpgradeSuc:
                                upgrade = map.get(key) || upgrade;
                                break;
                            case SsidInput:
                                busy = map.get(key) || busy;
                                break;
                            case PswErr:
                                busy = map.get(key) || busy;
                                break;
                            case DingDong:
                                busy = map.get(key) || busy;
                                break;
                        }
                        // This runs inside the loop after each key, so the switch and the field
                        // end with the value built up over all keys. An empty map leaves both
                        // unchanged.
                        activityRef.get().netVolumeSwitch.setState(net);
                        activityRef.get().netConnectEnabled = net;
                    }
                }
                break;
                case 1: {
                    HashMap<VolumeValueType, Integer> map = (HashMap<VolumeValueType, Integer>) msg.obj;
                    for (VolumeValueType key : map.keySet()) {
                        switch (key) {
                            case IntercomVolume:
                                // Each reported volume becomes the slider's progress directly and
                                // is bounded by setMax(100) in initView; a type missing from the
                                // map leaves its slider as it was.
                                activityRef.get().talkSeekBar.setProgress(map.get(key));
                                break;
                            case TipVolume:
                                activityRef.get().broadcastSeekBar.setProgress(map.get(key));
                                break;
                            case MicVolume:
                                activityRef.get().micSeekBar.setProgress(map.get(key));
                                break;
                        }
                    }
                }
                break;
                case 2: {
                    // Sent when the camera version passes the check in loadCameraVersion or cannot
                    // be read. Base-station devices already have these three views hidden by
                    // initView.
                    activityRef.get().microphoneText.setVisibility(View.GONE);
                    activityRef.get().microphoneLayout.setVisibility(View.GONE);
                    activityRef.get().micSeparator.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    private void initView() {

        setBarTitleRes(R.string.sound_setting);

        // The title bar's next button is reused as the done button.
        bindClickListener(R.id.btn_common_title_next);

        AutoFitTextView doneBtn = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        doneBtn.setVisibility(View.VISIBLE);

        doneBtn.setText(getResources().getString(R.string.done));

        microphoneText = (TextView) findViewById(R.id.tv_microphone);
        microphoneLayout = (RelativeLayout) findViewById(R.id.rv_microphone);
        micSeparator = (FrameLayout) findViewById(R.id.sep_micro);
        // Base-station devices hide the microphone label, row and separator from the start.
        if (xmSystem.xmFindDevice(cameraId).isBaseStationDevice()) {
            microphoneText.setVisibility(View.GONE);
            microphoneLayout.setVisibility(View.GONE);
            micSeparator.setVisibility(View.GONE);
        }

        videoSwitch = (PwSwitch) findViewById(R.id.video_switch_btn);
        netVolumeSwitch = (PwSwitch) findViewById(R.id.device_connect_net_volume_switch);
        talkSeekBar = (SeekBar) findViewById(R.id.ctrl_talk_seekBar);
        broadcastSeekBar = (SeekBar) findViewById(R.id.ctrl_broadcast_seekBar);
        micSeekBar = (SeekBar) findViewById(R.id.ctrl_mic_seekBar);
        // All three sliders run from 0 to 100, and both the values loaded in message 1 and the
        // values sent in applyVolumeSettings use this range.
        talkSeekBar.setMax(100);
        broadcastSeekBar.setMax(100);
        micSeekBar.setMax(100);

        xmSystem.xmGetInfoManager(cameraId).xmGetVolumeState(new OnXmVolumeSwitchListener() {

            @Override
            public void onSuc(HashMap<TipVolumeType, Boolean> tipStateMap, HashMap<VolumeValueType, Integer> volumeValMap) {
                // Results go out as two messages, so the views change in handleMessage on the
                // handler's thread. The switch map is queued before the volume map.
                Message msg1 = messageHandler3.obtainMessage(0);
                msg1.obj = tipStateMap;
                messageHandler3.sendMessage(msg1);
                Message msg2 = messageHandler3.obtainMessage(1);
                msg2.obj = volumeValMap;
                messageHandler3.sendMessage(msg2);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A load error only goes to handleRequestError; the switches and sliders keep
                // their layout defaults.
                handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });

        loadCameraVersion();

        // Local mode hides the video switch row, its separator and the online row, but
        // buildTipVolumeMap still reads and sends the video switch state on save.
        if (isLocal) {
            RelativeLayout viewVideoSwitchItem = (RelativeLayout) findViewById(R.id.vItemVideoOnOff);
            FrameLayout viewVideoSwitchSep = (FrameLayout) findViewById(R.id.vSepSwitch);
            RelativeLayout onlineSwitchItem = (RelativeLayout) findViewById(R.id.vItemCameraOnline);
            viewVideoSwitchItem.setVisibility(View.GONE);
            viewVideoSwitchSep.setVisibility(View.GONE);
            onlineSwitchItem.setVisibility(View.GONE);
        }

    }

    public final void loadCameraVersion() {
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {

            @Override
            public void onSuc(String cameraVersion) {
                // The microphone controls stay visible only when isSupportedVersion(2, version) is
                // false; a true result or an error sends message 2 to hide them.
                if (VersionUtils.isSupportedVersion(2, cameraVersion)) {
                    messageHandler3.sendMessage(messageHandler3.obtainMessage(2));
                }

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                messageHandler3.sendMessage(messageHandler3.obtainMessage(2));
            }

        });

    }

    /**
     * Sends the three slider values and the tip map from buildTipVolumeMap in one request. onClick
     * finishes the activity right after this call, without waiting for the result.
     */
    public final void applyVolumeSettings() {
        HashMap<VolumeValueType, Integer> values = new HashMap<>();
        values.put(VolumeValueType.TipVolume, broadcastSeekBar.getProgress());
        values.put(VolumeValueType.IntercomVolume, talkSeekBar.getProgress());
        values.put(VolumeValueType.MicVolume, micSeekBar.getProgress());
        xmSystem.xmGetInfoManager(cameraId).xmSetVolumeSwitchAndValues(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(DeviceSoundControlActivity.this, R.string.operate_err);
                }
                // On failure the switches go back to the states last loaded from the device, but
                // the sliders are not reset.
                videoSwitch.setState(streamEnabled);
                netVolumeSwitch.setState(netConnectEnabled);

            }
        },
                values, buildTipVolumeMap());
    }

    /**
     * Only StreamType and the two network types follow the switches, and every other tip type is
     * always sent as true. NetConnect and NetConnectErr both take the state of the single network
     * switch.
     */
    public final HashMap<TipVolumeType, Boolean> buildTipVolumeMap() {
        HashMap<TipVolumeType, Boolean> map = new HashMap<>();
        map.put(TipVolumeType.StreamType, videoSwitch.getState());
        map.put(TipVolumeType.Welcome, true);
        map.put(TipVolumeType.NetConnect, netVolumeSwitch.getState());
        map.put(TipVolumeType.NetConnectErr, netVolumeSwitch.getState());
        map.put(TipVolumeType.UpgradeStart, true);
        map.put(TipVolumeType.UpgradeSuc, true);
        map.put(TipVolumeType.SsidInput, true);
        map.put(TipVolumeType.DingDong, true);
        map.put(TipVolumeType.PswErr, true);

        return map;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Starts the save request, then closes without waiting for it to finish.
            case R.id.btn_common_title_next: {
                applyVolumeSettings();
                finish();
                applyExitTransition();
            }
            break;
            case R.id.btn_bar_back: {
                finish();
                applyExitTransition();
            }
            break;
        }
    }
}
