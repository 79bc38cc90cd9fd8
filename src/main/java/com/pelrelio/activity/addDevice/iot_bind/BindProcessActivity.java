/*
 * Runs the add-device wizard. It builds the bind info from the current account, reads the request
 * from the launch intent, and shows one fragment per step, chosen from the device type and bind
 * way. Fragments move the wizard with the WizardStep calls next, last and reset, which change the
 * step counter and the fragment back stack together. They read shared state through getData and
 * getBindRequest. Each fragment shown is also added to the back stack, so going back pops entries
 * instead of rebuilding them.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.activity.addDevice.scan_bind.QRCodeCreateFragment;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.RenameDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;

import listener.LogoutedListener;
import logging.Logger2;

/**
 * Hosts the add-device wizard. step picks the fragment, with deviceType and bindWay choosing the
 * branch. The activity also supplies bindInfo to its fragments as BindState.
 */
public class BindProcessActivity extends BaseActivity implements BindState, WizardStep {
    /**
     * Index of the current wizard step, from 0 to 2. next, last and reset change it together with
     * the back-stack pops.
     */
    public int step = 0;
    public XmBindInfo bindInfo;  //传递给sdk的绑定信息
    public RequestBindBase requestBind;    //App界面传递
    /**
     * The finish is posted through messageHandler instead of running inside the logout callback.
     */
    public LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String from, String accountId) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BindProcessLayouts.layout);
        Logger2.log("BindProcessActivityTAG", "onCreate");
        XmAccount account = XmSysManager.getInstance().xmGetCurAccount();
        // Without a current account there is no user id to bind with, so the wizard closes at
        // once.
        if (account == null) {
            finish();
            applyExitTransition();
            return;
        }

        bindInfo = new XmBindInfo();

        // Default values. BindApStartFragment later overwrites the IP and port for its bind types
        // 1 and 6.
        bindInfo.bindPort = 18002;
        bindInfo.version = 1;
        bindInfo.userId = account.getmUserId();
        bindInfo.domain = xmSystem.xmGetServerCode();
        bindInfo.mgrIp = xmSystem.xmGetMgrIp();
        bindInfo.mgrIpInt = account.getmMgrIp();

        requestBind = new RequestBindBase();
        // The device type and bind way come only from the intent extras. Without them there is
        // nothing to route on, so the activity finishes.
        if(getIntent().getExtras()==null){
            finish();
            return;
        }
        requestBind.loadFromBundle(getIntent().getExtras());

        // Registered only after every check has passed, and unregistered in onDestroy.
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
        goToStep(step);
    }

    @Override
    public void onDestroy() {
        Logger2.log("BindProcessActivityTAG", "onDestroy");
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is swallowed.
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts only on the first step, where last() closes the wizard. At later steps the
        // press is consumed without going back, because super is not called.
        if (step == 0) {
            last();
        }
    }

    public void goToStep(int step) {
        Logger2.log("BindProcessActivityTAG", "deviceType:"+requestBind.deviceType+" bindWay:"+requestBind.bindWay);
        // The current Wi-Fi SSID is passed to the step-2 start fragments.
        String name = new NetUtil(hostActivity).getCurrentSsid();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Logger2.logFormat("BindProcessActivity, goStep, step=%d", step);
        // The first two animations play on forward steps. The last two play when the back stack is
        // popped.
        ft.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left, R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
        // For types 1 and 2, way 6 opens on the AP select screen and other ways open on Wi-Fi
        // select. Steps 1 and 2 branch on the way. A way with no matching branch leaves the
        // transaction empty, and it is still committed.
        if(requestBind.deviceType== 1 || requestBind.deviceType== 2){
            switch (step){
                case 0:
                    if(requestBind.bindWay== 6)
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(),"BindApSelect");
                    else
                        ft.replace(R.id.vFragContainer, new BindWifiSelectFragment());
                    ft.addToBackStack(null);
                    break;
                case 1:
                    if(requestBind.bindWay== 4){
                        ft.replace(R.id.vFragContainer, BindSmartConfigStartFragment.newInstance());
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay== 1){
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(),"BindApSelect");
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, new BindApSearchWifiFragment(),"BindApSelect");
                        ft.addToBackStack(null);
                    }
                    break;
                case 2:
                    if(requestBind.bindWay== 1){
                        ft.replace(R.id.vFragContainer, BindApStartFragment.newInstance(name
                                , 1));
                        ft.addToBackStack(null);

                    } else if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, BindApStartFragment.newInstance(name
                                , 6));
                        ft.addToBackStack(null);
                    }
                    break;
            }
        }else if(requestBind.deviceType== 3 || requestBind.deviceType== 4){
            switch (step){
                case 0:
                    if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(),"BindBaseStation");
                        ft.addToBackStack(null);
                    }
                    break;
                case 1:
                    if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, new BindApSearchWifiFragment(),"BindBaseStation");
                        ft.addToBackStack(null);
                    }
                    break;
                case 2:
                    if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, BindIpcApStartFragment.newInstance(name,6));
                        ft.addToBackStack(null);
                    }
                    break;
            }
        }else if(requestBind.deviceType== 0){
            switch (step) {
                case 0:
                    if(requestBind.bindWay== 6)
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(),"BindApSelect");
                    else
                        ft.replace(R.id.vFragContainer, new BindWifiSelectFragment());
                    ft.addToBackStack(null);
                    break;
                case 1:
                    if(requestBind.bindWay== 0) {
                        ft.replace(R.id.vFragContainer, BindIpcSmartConfigStartFragment.newInstance());
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay== 1 || requestBind.bindWay== 16){
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(),"BindApSelect");
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, new BindApSearchWifiFragment(),"BindApSelect");
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay== 3){
                        ft.replace(R.id.vFragContainer, new QRCodeCreateFragment(),"BindScanQRSelect");
                        ft.addToBackStack(null);
                    }
                    break;
                case 2:
                    if(requestBind.bindWay== 1 || requestBind.bindWay== 16){
                        ft.replace(R.id.vFragContainer, BindIpcApStartFragment.newInstance(name,1));
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay== 6){
                        ft.replace(R.id.vFragContainer, BindIpcApStartFragment.newInstance(name,6));
                        ft.addToBackStack(null);
                    }else if(requestBind.bindWay == 3) {
                        // Stored on the shared bind info, which the fragments get through getData.
                        bindInfo.setIpc_bind_type(3);
                        ft.replace(R.id.vFragContainer, BindIpcSmartConfigStartFragment.newInstance());
                        ft.addToBackStack(null);
                    }
                    break;
            }
        }

        ft.commit();
    }

    @Override
    public void last() {
        if (step == 0) {
            finish();
            applyExitTransition();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // For way 1, going back from step 2 returns straight to step 0. For example, at step 2
            // two pops remove the start and AP-select screens, leaving the step-0 fragment and
            // step 0.
            if(requestBind.bindWay== 1 && step==2){
                step = 0;
                fm.popBackStack();
                fm.popBackStack();
            }else {
                step--;
                fm.popBackStack();
            }
        }
    }

    @Override
    public void next() {
        // The step is advanced before goToStep so the fragment is chosen for the new index.
        step++;
        goToStep(step);
    }

    @Override
    public void reset() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops step+1 entries in total. At step 2, one pop plus two in the loop clears all three,
        // and then step 0 is shown again.
        fm.popBackStack();
        while (step > 0) {
            step--;
            fm.popBackStack();
        }
        step = 0;
        goToStep(step);
    }

    @Override
    public boolean isReady() {
        // True only for bind way 0.
        if(requestBind.bindWay==0)
            return true;
        else
            return false;
    }

    @Override
    public boolean isBindRequired() {
        // Only device type 0 requires binding.
        return requestBind.deviceType==0?true:false;
    }

    @Override
    public boolean isCancelable() {
        boolean ret = false;
        // Only device types 1 and 2 can be cancelled.
        if(requestBind.deviceType==1||requestBind.deviceType==2)
            ret = true;
        return ret;
    }

    @Override
    public XmBindInfo getData() {
        return bindInfo;
    }

    @Override
    public RequestBindBase getBindRequest() {
        return requestBind;
    }

    /**
     * Called when the device is bound. It asks for a name and falls back to
     * the uuid when none is entered. Either button sets result 1 and closes the wizard.
     */
    @Override
    public void onBound(final String uuid) {
        final RenameDialog dialog = new RenameDialog(hostActivity, "");
        dialog.setListeners(new DialogCancelListener() {
            @Override
            public void onClick() {
                setResult(1);
                finish();
                applyExitTransition();
            }
        }, new DialogOkListener() {
            @Override
            public void onClick() {
                String deviceName = dialog.getName();
                if(!StringUtils.isNotEmpty(deviceName)){
                    deviceName = uuid;
                }
                // Checked again because the uuid itself can be empty, in which case no rename is
                // sent.
                if(StringUtils.isNotEmpty(deviceName)){
                    // The rename targets the camera id looked up from the uuid, not the uuid
                    // itself.
                    xmSystem.xmRenameIotDevice(xmSystem.xmGetIotDeviceCameraId(uuid), deviceName);
                }
                setResult(1);
                finish();
                applyExitTransition();
            }
        });
        dialog.show();
    }

    /**
     * Holds the layout id that onCreate passes to setContentView.
     */
    public static class BindProcessLayouts {
        public static final int layout = R.layout.iot_bind_index_empty;
    }
}
