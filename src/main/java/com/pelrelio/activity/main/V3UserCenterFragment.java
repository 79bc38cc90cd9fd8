/*
 * Builds the account settings screen. onViewCreated wires the clickable rows, sets the logout
 * button label by account kind, hides rows for local accounts and snapshots the devices with owner
 * type 0 from the registered device monitor. onClick dispatches each row id to another activity, a
 * confirmation dialog, logout or cache clearing. Logout and cache clearing run off the main thread
 * behind the activity's loading indicator. The account-deletion screen can return result code
 * 1001, which triggers logout. A native ad loads only when the base class calls onIdle and only
 * for accounts that are neither local nor demo; its loader then follows the resume and destroy
 * callbacks.
 */
package com.pelrelio.activity.main;

import app.ad.delegate.NativeAdDelegate;
import app.camera.params.LocationParams;
import app.cloudstore.CloudStoreUtil;
import app.handler.WeakHandler;
import app.storage.StoragePaths;
import ads.AlarmPrefs;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import debuglog.DebugLogger;
import task.TaskExecutor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAlexa;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityOtherSettings;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.ActivityWebview;
import com.pelrelio.activity.more.DeleteAccountExplainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.MarketUtils;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class V3UserCenterFragment extends BaseFragment {

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Kept from onCreateView so onViewCreated can look up the ad containers after the view exists.
     */
    public View rootView;
    public ViewGroup adContainerParent;
    public FrameLayout adContainer;
    /**
     * Created only by loadNativeAd2. It is null before that and again after onDestroy, which is
     * why onResume and onDestroy check it.
     */
    public NativeAdDelegate nativeAdLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_v2_user_center, container, false);
        return rootView;
    }


    public LinearLayout appSettingLayout;
    public LinearLayout transferOrderLayout,
            aboutLayout,
            modifyPswLayout,choiseCountryLayout,voiceAccessLayout;

    /**
     * Looked up from MonitorRegistry under TAG_DEV_MONITOR and may be null when no monitor is
     * registered. In that case deviceList stays empty.
     */
    public DeviceManager2 devMonitor;

    /**
     * A snapshot of one device's name, online flag and camera id, copied when the view is created;
     * it does not follow later changes to the device.
     */
    public class DeviceItem {
        public DeviceItem() {
        }

        public String name;
        public boolean online;
        public int cameraId;

        public void setName(String name) {
            this.name = name;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }
    }

    /**
     * Filled once in onViewCreated with devices of owner type 0 only, the same filter
     * getOwnedDevices applies.
     */
    public ArrayList<DeviceItem> deviceList;

    public PwInfoDialog countryDialog;

    private void startCountryPicker() {
        // Opens the country chooser in setting mode. The result listener is empty, so this screen
        // does not react to the chosen country.
        boolean isSetting = true;
        LocationParams param = new LocationParams(isSetting);
        BizActivityUtil.startCountryChoice(activity, param, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });
    }

    private void showCountryChangeDialog() {
        // Only the OK button continues to startCountryPicker. The dialog is kept in countryDialog.
        countryDialog = new PwInfoDialog(getActivity());
        countryDialog.setTitleTextRes(R.string.dialog_title);
        countryDialog.setContentText("需要更改您定位的国家吗？");
        countryDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                startCountryPicker();
            }
        });
        countryDialog.show();
    }

    public TextView titleView;
    private void initTitle(View view) {
        titleView = (TextView) view.findViewById(R.id.v2_tv_title);
    }


    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);


        // With no current account the screen is not built: the host activity is finished and the
        // rest of the setup, which reads the account again, is skipped.
        if (system.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        deviceList = new ArrayList<DeviceItem>();
        devMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            ArrayList<MdXmDevice> devices = (ArrayList<MdXmDevice>) devMonitor.getDeviceList();
             for (MdXmDevice md: devices){
                 // Devices of any other owner type are left out of deviceList.
                 if (md.getDevInfo().getmOwnerType()==0) {
                     DeviceItem item = new DeviceItem();
                     item.setName(md.getDevInfo().getmName());
                     item.setCameraId(md.getDevInfo().getmCameraId());
                     item.setOnline(md.isOnline());
                     deviceList.add(item);
                 }
             }
        }

        initTitle(view);
        titleView.setText(R.string.app_setting);

        Button logoutButton = (Button)findView(R.id.btn_log_out);
        // Demo and local accounts see the login label and other accounts the quit label; both
        // labels lead to logout2 on click.
        if (isDemoOrLocalAccount()) {
            logoutButton.setText(R.string.login);
        } else {
            logoutButton.setText(R.string.quit);
        }

        // Each id wired here has a matching branch in onClick. The layouts are kept only where
        // later code hides them.
        appSettingLayout = (LinearLayout)findClickableView(R.id.app_setting); //应用设置
        findClickableView(R.id.feedback); //反馈
        aboutLayout = (LinearLayout)findClickableView(R.id.about); //关于


        modifyPswLayout = (LinearLayout)findClickableView(R.id.modify_psw);
        choiseCountryLayout = (LinearLayout)findClickableView(R.id.choise_country);
        voiceAccessLayout =(LinearLayout)findClickableView(R.id.vVoiceAccess);

        findClickableView(R.id.btn_log_out);

        findClickableView(R.id.other_settings); //更多设置
        findClickableView(R.id.clear);
        findClickableView(R.id.rl_delete_account);
        findClickableView(R.id.vVoiceAccess);
        transferOrderLayout = (LinearLayout)findClickableView(R.id.rl_transfer_order);
        View manualView = findClickableView(R.id.manual); // 入门手册
        // The manual row is hidden unless the market feature check passes.
        if (!MarketUtils.isFeatureEEnabled())
            manualView.setVisibility(View.GONE);

        boolean isLocal = system.xmGetCurAccount().isLocal();
        // Local accounts lose the app-setting and password rows, and the feedback row's top margin
        // drops to 0.
        if (isLocal) { // 本地登录
            // 反馈全宽度
            LinearLayout feedbackLayout = (LinearLayout)findView(R.id.feedback);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)feedbackLayout.getLayoutParams();
            params.topMargin = 0;
            feedbackLayout.setLayoutParams(params);


            // 应用设置+修改密码区域
            appSettingLayout.setVisibility(View.GONE);
            modifyPswLayout.setVisibility(View.GONE);
        }

        // 显示更多
        View otherSettingsLayout = findView(R.id.other_settings);
        View otherSettingDiv = findView(R.id.sep_other_settings_bottom);
        otherSettingsLayout.setVisibility(View.VISIBLE);
        otherSettingDiv.setVisibility(View.VISIBLE);

        // ad
        adContainerParent = (ViewGroup)rootView.findViewById(R.id.ad_container_parent);
        adContainer = (FrameLayout)rootView.findViewById(R.id.ad_container);

    }


    /**
     * Reads the current account twice and assumes it is non-null, which onViewCreated has already
     * checked before calling this.
     */
    public final boolean isDemoOrLocalAccount() {
        return system.xmGetCurAccount().isDemo() ||
                system.xmGetCurAccount().isLocal();
    }


    /**
     * Used by clearCache to post the delayed success message. onHandled adds nothing to the base
     * behaviour.
     */
    public Handler handler6 = new WeakHandler<V3UserCenterFragment>(this) {
        @Override
        public void onHandled(V3UserCenterFragment obj, Message msg) {
            super.onHandled(obj, msg);
        }
    };

    /**
     * Shows the loading indicator, then does the work on a new thread. With no current account,
     * nothing happens after showLoading.
     */
    private void logout2() {
        DebugLogger.log("[V3UserCenterFragment]logout() called.");
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Step 1, clear push token
                final XmAccount lastAcc = system.xmGetCurAccount();
                if (lastAcc != null) {
                    String userAccount = lastAcc.getmUsername();
                    int tokenType = lastAcc.getmTokenType();
                    // The push token for the account's username and token type is replaced with an
                    // empty string, and the never-remind-buy-cloud preference is reset to false.
                    // The account and IoT sessions are logged out only after that. lastAcc is read
                    // before those logout calls.
                    system.XmSetPushToken(new XmParamPushToken(userAccount , tokenType, ""));
                    AlarmPrefs.setNeverRemindBuyCloud(activity, false);


                    //Step 2, system logout
                    system.xmLogout();
                    system.xmIotLogout();
                    activity.applyExitTransition();
                }
            }
        }).start();
    }



    /**
     * Request code for the account-deletion screen started from onClick, matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //当注销账号成功后返回的result code.
        if (requestCode == REQUEST_CODE && resultCode == 1001) {
            logout2();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.app_setting){
            // Demo accounts get a permission toast instead of the screen, and a null account does
            // nothing.
            XmAccount acc = XmSysManager.getInstance().xmGetCurAccount();
            if (acc != null) {
                if (acc.isDemo()) {
                    ToastHelper.showShortResource(getActivity(), R.string.you_do_not_have_this_permission);
                } else {
                    startActivity(new Intent(activity, ActivityAppSetting.class));
                    activity.applyEnterTransition();
                }
            }
        }else if (id == R.id.feedback) {
            startActivity(new Intent(activity, ActivityProblemFeedback.class));
            activity.applyEnterTransition();
        }else if (id == R.id.manual) {
            startActivity(new Intent(activity, ActivityManual.class));
            activity.applyEnterTransition();
        }else if (id == R.id.other_settings) {
            startActivity(new Intent(activity, ActivityOtherSettings.class));
            activity.applyEnterTransition();
        }else if (id == R.id.about) {
            startActivity(new Intent(activity, ActivityAbout.class));
            activity.applyEnterTransition();
        }else if (id == R.id.modify_psw) {
            // The password row is gated by the account permission check, not by the demo flag used
            // for app settings.
            if (system.xmCheckAccountPermisstion(XmPermissonAction.Account_ModifyPsw) == false) {
                ToastHelper.showShortResource(getActivity(), R.string.you_do_not_have_this_permission);
            } else {
                startActivity(new Intent(activity, ResetPswHaveLoginActivity.class));
                activity.applyEnterTransition();
            }
        }else if (id == R.id.btn_log_out) {
            logout2();
        }
            else if (id == R.id.clear) {
            clearCache();
        }
            else if (id == R.id.choise_country) {
            showCountryChangeDialog();
        }else if (id == R.id.rl_delete_account) {
            startActivityForResult(new Intent(activity, DeleteAccountExplainActivity.class), REQUEST_CODE);
            activity.applyEnterTransition();
        }else if (id == R.id.vVoiceAccess) {
            startActivity(new Intent(activity, ActivityAlexa.class));
            activity.applyEnterTransition();
        }else if(id == R.id.rl_transfer_order){
            // Opens a web view with flag 1, the transfer index URL for the current server code and
            // pay parameters built from the owned devices. Unlike the other branches, no enter
            // transition is applied.
            String url = CloudStoreUtil.getTransferIndexUrl(system.xmGetServerCode());
            String param = CloudStoreUtil.buildPayUrlParams(getActivity(), true, getOwnedDevices());
            Intent intent = new Intent(getActivity(), ActivityWebview.class);
            intent.putExtra("KEY_CODE_FLAG", 1);
            intent.putExtra("KEY_CODE_URL", url);
            intent.putExtra("KEY_CODE_PARAM", param);
            startActivity(intent);
        }
    }

    /**
     * Re-reads the monitor from the registry on each call, overwriting devMonitor, and returns a
     * new list of the devices with owner type 0. It returns null when no monitor is registered and
     * an empty list when no device matches.
     */
    public final List<MdXmDevice> getOwnedDevices() {
        List<MdXmDevice> mdXmDeviceList = null;
        List<MdXmDevice> devList = null;
        devMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor == null) return null;
        mdXmDeviceList = (ArrayList<MdXmDevice>) devMonitor.getDeviceList();
        devList = new ArrayList<>();
        for (int i = 0; i < mdXmDeviceList.size(); i++) {
            if (mdXmDeviceList.get(i).getDevInfo().getmOwnerType() == 0) {
                devList.add(mdXmDeviceList.get(i));
            }
        }
        return devList;
    }

    /**
     * Deletes a directory with everything inside it; does nothing for a plain file.
     */
    public static void deleteRecursively(File file) {
        // Null, missing and non-directory files are ignored. Children are removed depth first, so
        // for a/b/c.txt the order is c.txt, then b, then a, and each directory is empty when its
        // own delete runs. Delete results are not checked.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Returns whether the file exists and is not an empty directory.
     */
    public final boolean hasContent(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        // An existing plain file counts as content; only null, missing or empty directories return
        // false.
        if (file.isDirectory() && file.listFiles().length == 0) {
            return false;
        }
        return true;
    }

    public final void clearCache() {
        // Shows the loading indicator, then deletes the cloud storage directory on the task
        // executor.
        activity.showLoading();
        {
            TaskExecutor.execute((Runnable) () -> {
                try {
                    //step 1, delete files
                    String path = StoragePaths.getCloudDir();

                    File folder = new File(path);
                    // When something was deleted, the indicator is dismissed and the success toast
                    // shown 2000 ms later through handler6. With nothing to delete, it is
                    // dismissed and the no-file toast shown at once. An exception only dismisses
                    // the indicator and prints the stack trace.
                    if (hasContent(folder)) {
                        deleteRecursively(folder);
                        handler6.postDelayed((Runnable) () -> {
                            activity.dismissLoading();
                            ToastHelper.showShortResource(activity, R.string.clear_suc);
                        }, 2000L);
                    } else {
                        activity.dismissLoading();
                        ToastHelper.showShortResource(activity, R.string.clear_no_file);
                    }
                } catch (Exception ex) {
                    activity.dismissLoading();
                    ex.printStackTrace();
                }
            });
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards resume to the ad loader only once an ad load has created one.
        if (nativeAdLoader != null) {
            nativeAdLoader.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // The loader is destroyed and set to null before super.onDestroy, so a later onResume
        // skips it.
        if (nativeAdLoader != null) {
            nativeAdLoader.onDestroy();
            nativeAdLoader = null;
        }
        super.onDestroy();
    }



    public final void loadNativeAd2() {
        // Skips null, local and demo accounts and logs why. Otherwise it creates a loader with
        // argument 4 and loads into the containers found in onViewCreated for the account's user
        // id.
        XmAccount acc = system.xmGetCurAccount();
        if (acc == null) {
            DebugLogger.log("[V3UserCenterFragment]loadNativeAd() cancel, accout is null.");
            return;
        }
        if (acc.isLocal() || acc.isDemo()) {
            DebugLogger.log("[V3UserCenterFragment]loadNativeAd() cancel, account is local or demo" + ", account=[" + acc + "].");
            return;
        }
        int userId = acc.getmUserId();
        DebugLogger.log("[V3UserCenterFragment]loadNativeAd() called, userId=[" + userId + "].");
        nativeAdLoader = new NativeAdDelegate(4);

        nativeAdLoader.loadAd3(activity, adContainerParent, adContainer, userId);

    }


    @Override
    public void onIdle() {
        super.onIdle();
        // The ad request waits until the base class reports the fragment idle.
        loadNativeAd2();
    }


}
