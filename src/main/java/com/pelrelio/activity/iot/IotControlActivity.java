/*
 * Runs a smart lamp's control screen. It reads device arguments from the launching Intent, builds
 * a title bar and a four-item tab strip (an on/off switch plus three mode tabs, of which at most
 * one is selected), and swaps fragments in one container to match the chosen mode. Device state
 * lives in the shared controlModel field, which is fetched on a background thread through
 * xmSystem, merged with a per-device JSON copy in SharedPreferences, and saved again after each
 * change a fragment reports through the CurveListener callbacks. Most UI paths return early or
 * close the screen while controlModel is still null.
 */
package com.pelrelio.activity.iot;

import app.camera.params.CameraInfoParams;
import app.camera.params.IotDeviceParams;
import app.handler.WeakHandler;
import app.state.DeviceNameSaver;
import app.state.DeviceNameState;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.tab.FixTabLayout;
import com.pelrelio.widget.common.tab.tab_item.StateControlTabItemLayout;
import com.pelrelio.widget.common.tab.tab_item.TwoStateSwitchItemLayout;
import com.pelrelio.widget.common.tab.tab_item.TwoStateTabItemLayout;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import tabs.TabEventListener;
import tabs.TabStateUpdater;

public class IotControlActivity extends BaseActivity implements CurveListener {

    /**
     * Holds the screen's views. bindViews must run before setupTabs, because setupTabs inflates
     * into tabLayout and reads the item views from it.
     */
    public static class ControlViewHolder {
        public View titleBar;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public ImageButton moreButton;
        public FrameLayout fragContainer;
        public FixTabLayout tabLayout;
        public TwoStateSwitchItemLayout switchTab;
        public StateControlTabItemLayout whiteLightTab;
        public StateControlTabItemLayout colorLightTab;
        public StateControlTabItemLayout colorRunTab;

        /**
         * tabIcons and tabTitles are parallel arrays in the order switch, white light, colour
         * light, colour run. setupTabs indexes both of them, and its four-item list, by the same i
         * up to tabIcons.length, so all three must keep the same length and order.
         */
        public final int[] tabIcons = new int[]{
                R.drawable.iot_lamp_switch,
                R.drawable.iot_lamp_whitelight,
                R.drawable.iot_lamp_colorlight,
                R.drawable.iot_lamp_circle
        };
        public final int[] tabTitles = new int[]{
                R.string.iot_tab_switch,
                R.string.iot_tab_bright,
                R.string.iot_tab_hsb,
                R.string.iot_tab_auto_change,
        };

        public static View getTitleBar(ControlViewHolder holder) {
            return holder.titleBar;
        }

        public static int[] getTabIcons(ControlViewHolder holder) {
            return holder.tabIcons;
        }

        public static int[] getTabTitles(ControlViewHolder holder) {
            return holder.tabTitles;
        }

        public static AutoFitTextView getTitleText(ControlViewHolder holder) {
            return holder.titleText;
        }

        public static ImageButton getBackButton(ControlViewHolder holder) {
            return holder.backButton;
        }

        public static ImageButton getMoreButton(ControlViewHolder holder) {
            return holder.moreButton;
        }

        /**
         * Each field stays null when rootView has no view with that id, and later calls on it
         * would then fail.
         */
        public void bindViews(View rootView) {
            titleBar = rootView.findViewById(R.id.vTitleAll);
            backButton = rootView.findViewById(R.id.btn_bar_back);
            titleIcon = rootView.findViewById(R.id.iv_title_icon);
            titleText = rootView.findViewById(R.id.tv_bar_title);
            moreButton = rootView.findViewById(R.id.vMore);
            fragContainer = rootView.findViewById(R.id.vFragContainer);
            tabLayout = rootView.findViewById(R.id.vTab);
        }

        /**
         * Inflates the tab strip into tabLayout, then gives each of the four items a
         * TabStateUpdater that builds its icon and title and recolours them by state.
         */
        public void setupTabs(Context context) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final Resources resources = context.getResources();
            inflater.inflate(R.layout.iot_tab, tabLayout, true);
            tabLayout.setBackgroundColor(resources.getColor(R.color.color_iot_trans_background));
            switchTab = tabLayout.findViewById(R.id.vItemSwitch);
            // The three mode tabs are cast to TwoStateTabItemLayout but stored as
            // StateControlTabItemLayout. The list below puts them in the same order as the icon
            // and title arrays.
            whiteLightTab = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemWhiteLight);
            colorLightTab = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemColorLight);
            colorRunTab = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemColorRun);
            List<StateControlTabItemLayout> psList = new ArrayList<>();
            psList.add(switchTab);
            psList.add(whiteLightTab);
            psList.add(colorLightTab);
            psList.add(colorRunTab);

            for (int i = 0; i < tabIcons.length; ++i) {
                StateControlTabItemLayout psItem = psList.get(i);
                // A final copy of i, so each anonymous updater keeps its own index rather than the
                // loop variable.
                final int index = i;
                psItem.setFuncUpdateStateUI(new TabStateUpdater() {
                    @Override
                    public void inflateItem(ViewGroup layout) {
                        inflater.inflate(R.layout.iot_tab_item, layout, true);
                        ImageView iv = (ImageView) layout.findViewById(R.id.tab_item_img);
                        TextView tv = (TextView) layout.findViewById(R.id.tab_item_name);
                        iv.setImageResource(tabIcons[index]);
                        tv.setText(tabTitles[index]);
                    }

                    @Override
                    public void update(View v, int state) {
                        ImageView iv = v.findViewById(R.id.tab_item_img);
                        TextView tv = v.findViewById(R.id.tab_item_name);
                        // State 0 draws the icon and text grey. Any other state, such as 1, draws
                        // them in the primary icon colour.
                        if (state == 0) {
                            iv.setColorFilter(resources.getColor(R.color.color_primary_grey));
                            tv.setTextColor(resources.getColor(R.color.color_primary_grey));
                        } else {
                            iv.setColorFilter(resources.getColor(R.color.color_other_icon_primary));
                            tv.setTextColor(resources.getColor(R.color.color_other_icon_primary));
                        }
                    }
                });
                // Builds the item and then forces the unselected look, so every tab starts grey
                // until the config loads.
                psItem.update();
                psItem.setState(0);  // 未选中状态
            }
        }

        /**
         * 选中前面3个颜色相关的tab中的某一个, 其余2个不选中
         *
         * @param idNeedSelect 表示选中哪个, 取值为0,1,2; 其他值表示全部不选中
         */
        public void selectTab(int idNeedSelect) {
            // Example: selectTab(1) sets colorLightTab to 1 and whiteLightTab and colorRunTab to
            // 0. selectTab(-1) sets all three to 0. The switch tab is never touched here.
            List<StateControlTabItemLayout> psList = new ArrayList<>();
            psList.add(whiteLightTab);
            psList.add(colorLightTab);
            psList.add(colorRunTab);

            for (int i = 0; i < 3; ++i) {
                StateControlTabItemLayout needReselect = psList.get(i);
                if (i == idNeedSelect) {
                    needReselect.setState(1);
                } else {
                    needReselect.setState(0);
                }
            }
        }
    }

    /**
     * controlModel stays null until fetchConfig's background query returns. Code that reads it
     * must either check for null or run after that.
     */
    public ControlViewHolder viewHolder;
    public XmIotControlModel controlModel;
    public CameraInfoParams cameraArgs;
    public TextView disconnectedView;

    /**
     * A WeakHandler bound to this activity. Message 101 hides the disconnected banner and message
     * 102 shows it; any other message code is ignored.
     */
    public Handler uiHandler = new WeakHandler<IotControlActivity>(this) {

        @Override
        public void onHandled(IotControlActivity ref, Message msg) {
            switch (msg.what) {
                case 101: {
                    getDisconnectedView(reference.get()).setVisibility(View.GONE);
                }
                break;
                case 102: {
                    getDisconnectedView(reference.get()).setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };

    /**
     * Must run after initView, because switchTab and the three mode tabs are only assigned in
     * setupTabs.
     */
    private void bindListeners() {
        ControlViewHolder.getBackButton(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        ControlViewHolder.getMoreButton(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses controlModel.mVersion, so the tap is ignored until the config has loaded.
                if (controlModel == null) {
                    return;
                }
                // Builds the settings screen's arguments from the launch arguments and from the
                // version held in the loaded config.
                IotDeviceParams iotDeviceParams = new IotDeviceParams(
                        cameraArgs.cameraId, 3,
                        controlModel.mVersion,
                        cameraArgs.cameraName, cameraArgs.mac);
                BizActivityUtil.startLampSetting(IotControlActivity.this,
                        iotDeviceParams,
                        new BaseActivity.ActivityResultListener() {
                            @Override
                            public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                                // When the settings screen returns a device name, it replaces
                                // cameraArgs.cameraName, so a later returnResult sends the new
                                // name back to this screen's caller.
                                if (data != null) {
                                    DeviceNameState state = new DeviceNameState();
                                    state.restoreFromBundle(data.getExtras());
                                    String newDeviceName = state.deviceName;
                                    if (newDeviceName != null) {
                                        cameraArgs.cameraName = newDeviceName;
                                        ControlViewHolder.getTitleText(viewHolder).setText(cameraArgs.cameraName);
                                    }
                                }
                                // 删除设备
                                if (resultCode == BizActivityUtil.ordinalOf(EnumResult.RESULT_LAMP_DELETE)) {
                                    setResult(resultCode);
                                    finish();
                                }
                            }
                        });
            }
        });

        viewHolder.switchTab.setOnTabEvent(new TabEventListener() {
            @Override
            public void onTabClick(int state) {
                triggerToggleSwitch(IotControlActivity.this);
            }
        });

        // The list order makes i equal the mode number that showModeTab and selectTab use: 0 white
        // light, 1 colour light, 2 colour run.
        List<StateControlTabItemLayout> tempList = new ArrayList<>();
        tempList.add(viewHolder.whiteLightTab);
        tempList.add(viewHolder.colorLightTab);
        tempList.add(viewHolder.colorRunTab);
        for (int i = 0; i < 3; ++i) {
            final int index = i;
            tempList.get(i).setOnTabEvent(new TabEventListener() {
                @Override
                public void onTabClick(int state) {
                    // A click on an already selected tab (state 1) does nothing, so tapping it
                    // again never deselects it.
                    if (state == 1) {
                        return;  // 只有当tab需要被选中时再选中, 否则忽略(模拟check与uncheck)
                    }
                    showModeTab(index, false);  // index 0,1,2
                }
            });
        }
    }

    /**
     * Depends on viewHolder already being bound in onCreate.
     */
    private void initView() {
        disconnectedView = (TextView) findViewById(R.id.tv_mgr_disconnected);
        ControlViewHolder.getTitleBar(viewHolder).setBackgroundColor(
                getResources().getColor(R.color.color_iot_trans_background));
        viewHolder.setupTabs(getContext());
    }

    /**
     * Static bridges so inner anonymous classes and tasks can reach instance members through an
     * explicit reference.
     */
    public static TextView getDisconnectedView(IotControlActivity ref) {
        return ref.disconnectedView;
    }

    public static void triggerToggleSwitch(IotControlActivity ref) {
        ref.toggleSwitchAsync();
    }

    public static Context getActivityContext(IotControlActivity ref) {
        return ref.getContext();
    }

    public static IXmSystem getXmSystem(IotControlActivity ref) {
        return ref.xmSystem;
    }

    public static void restoreConfigOf(IotControlActivity ref) {
        ref.restoreConfig();
    }

    /**
     * Steps run in this order: bind the views from the decor view, parse cameraArgs from the
     * extras, set the title, build the tabs, then attach the listeners. The device config is not
     * fetched here; fetchConfig runs from onIdle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_control);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        viewHolder = new ControlViewHolder();
        viewHolder.bindViews(getWindow().getDecorView());

        cameraArgs = new CameraInfoParams();
        cameraArgs.fromBundle(getIntent().getExtras());
        ControlViewHolder.getTitleText(viewHolder).setText(cameraArgs.cameraName);

        initView();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * Returns the current device name, which may have been renamed through settings, with the
     * default result code, both for the back button and for the title bar's back arrow.
     */
    public void returnResult() {
        DeviceNameSaver saver = new DeviceNameSaver();
        saver.deviceName = cameraArgs.cameraName;
        Intent resultData = new Intent();
        resultData.putExtras(saver.toBundle());
        setResult(BizActivityUtil.ordinalOf(EnumResult.RESULT_DEFAULT), resultData);
        finish();
    }

    public static boolean toggleOpenStateStatic(IotControlActivity ref) {
        return ref.toggleOpenState();
    }

    /**
     * Called on a background thread and needs controlModel to be loaded. When mode is 1 and the
     * lamp is off, it turns the lamp on by sending the stored HSV colour. Otherwise it flips the
     * open state: a stored 1 is sent as 0 and a 0 as 1. It returns whether xmSystem accepted the
     * change.
     */
    public final boolean toggleOpenState() {
        int openState = controlModel.getOpenState();
        int mode = controlModel.getMode();

        if (mode == 1 && openState == 0) {
            XmIotControlModel model = new XmIotControlModel();
            model.setCameraId(cameraArgs.cameraId);
            model.setSingleHsvColor(controlModel.getSingleHsvColor());
            return xmSystem.xmIotSetDeviceColor(model);
        } else {
            XmIotControlModel model = new XmIotControlModel();
            model.setCameraId(cameraArgs.cameraId);
            model.setOpenState(openState == 0 ? 1 : 0);
            return xmSystem.xmIotSetOpenState(model);
        }
    }

    /**
     * Queries the full config in the background and merges it with the cached copy. On the main
     * thread it then shows the stored mode's tab when the lamp is on, or the switch fragment when
     * it is off. The screen closes if the query returns null (after a toast) or if the mode is
     * invalid.
     */
    public final void fetchConfig() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                XmIotControlModel queryModel = new XmIotControlModel();
                queryModel.setCameraId(cameraArgs.cameraId);
                // controlModel is written on the worker thread and read afterwards in
                // onPostExecute, which runs on the main thread.
                controlModel = getXmSystem(IotControlActivity.this).xmIotGetAllConfig(queryModel);
                restoreConfigOf(IotControlActivity.this);
                return null;
            }

            @Override
            public void onPreExecute() {
                IotControlActivity.this.showLoading();
            }

            @Override
            public void onPostExecute(Void aVoid) {
                IotControlActivity.this.dismissLoading();
                if (controlModel != null) {
                    if (controlModel.isValidMode()) {
                        if (controlModel.isOpen()) {
                            // reactAtOnce is true only on this first load after fetching.
                            // User-driven tab changes pass false.
                            showModeTab(controlModel.getMode(), true);
                        } else {
                            showSwitchTab();
                        }
                    } else {
                        finish();
                    }
                } else {
                    ToastUtil.showShortResource(IotControlActivity.getActivityContext(IotControlActivity.this), R.string.iot_get_fail);
                    finish();
                }
            }

        }.execute();
    }

    /**
     * Stores controlModel as JSON under the camera id turned into a string, so each device keeps
     * its own entry. apply() writes to disk asynchronously.
     */
    public void saveConfig() {
        SharedPreferences sp = getSharedPreferences("SP_IOT_CONFIG", MODE_PRIVATE);
        Gson gson = new Gson();
        String configStr = gson.toJson(controlModel);
        sp.edit().putString(String.valueOf(cameraArgs.cameraId), configStr).apply();
    }

    /*
     * 标记设备灯为打开状态
     */
    public void markOpen() {
        // The tab is marked as on even while controlModel is null; only the model update needs the
        // null check.
        if (controlModel != null) {
            controlModel.setOpenState(1);
        }
        viewHolder.switchTab.setState(1);
    }

    /**
     * Runs the toggle off the main thread behind the loading indicator, then redraws the tabs and
     * the fragment from controlModel.
     */
    public final void toggleSwitchAsync() {
        new AsyncTask<Void, Void, Void>() {

            // Written by doInBackground and read in onPostExecute. It stays false when the device
            // call throws, so a failure leaves the model unchanged.
            public boolean success = false;

            @Override
            public void onPreExecute() {
                IotControlActivity.this.showLoading();
            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    success = toggleOpenStateStatic(IotControlActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // The loading indicator is still dismissed when there is no config, so the screen
                // is never left blocked.
                if (controlModel == null) {
                    IotControlActivity.this.dismissLoading();
                    return;
                }
                if (success) {
                    // Mirrors the accepted change in the local model and the switch tab, without
                    // querying the device again.
                    controlModel.switchOpenState();

                    viewHolder.switchTab.toggle();
                }

                // Runs whether or not the toggle succeeded, so a failed toggle still redraws the
                // current state. controlModel is non-null here, as checked above.
                if (controlModel.isOpen()) {
                    showModeTab(controlModel.getMode(), false);
                } else {
                    showSwitchTab();
                }
                IotControlActivity.this.dismissLoading();
            }
        }.execute();
    }

    /**
     * Deselects every mode tab, syncs the switch tab with the model's open state, and shows the
     * switch fragment, which is mode -1.
     */
    public void showSwitchTab() {
        viewHolder.selectTab(-1);  // 相当于取消选中全部mode模式
        updateTabState();
        showFragment(-1, false);
    }

    /**
     * The mode is stored in the model before the fragments change, so the following steps and
     * later fetches see the new mode.
     */
    public void showModeTab(final int mode, final boolean reactAtOnce) {
        if (controlModel == null) {
            return;
        }
        controlModel.setMode(mode);
        viewHolder.selectTab(mode);
        updateTabState();
        showFragment(mode, reactAtOnce);
    }

    /**
     * Hides every attached fragment, then shows the one for mode, creating it under a fixed tag
     * only the first time. Reused fragments keep the DataHolder values and reactAtOnce they were
     * created with. A mode outside -1 to 2 leaves all of them hidden.
     */
    public void showFragment(int mode, boolean reactAtOnce) {

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();

        FragmentTransaction ft = fm.beginTransaction();

        // The animations must be set before the hide, add and show calls in order to apply to
        // them.
        ft.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment fm2 : fragmentList) {
                if (fm2 != null) {
                    ft.hide(fm2);
                }
            }
        }

        switch (mode) {
            case -1:
                Fragment frag = fm.findFragmentByTag("IotLampSwitchFragment");
                if (frag == null) {
                    frag = IotLampSwitchFragment.newInstance();
                    ft.add(R.id.vFragContainer, frag, "IotLampSwitchFragment");
                }
                ft.show(frag);
                break;

            case 0:
                Fragment fra = fm.findFragmentByTag("IotLampBrightFragment");
                if (fra == null) {
                    fra = IotLampBrightFragment.newInstance(new IotLampBrightFragment.DataHolder(
                                    controlModel.getColorTempKelvin(),
                                    controlModel.getTempBrightness()),
                            reactAtOnce);
                    ft.add(R.id.vFragContainer, fra, "IotLampBrightFragment");
                }
                ft.show(fra);
                break;

            case 1:
                fra = fm.findFragmentByTag("IotLampColorControlFragment");
                if (fra == null) {
                    fra = IotLampColorControlFragment.newInstance(
                            new IotLampColorControlFragment.DataHolder(controlModel.getSingleHsvColor()),
                            reactAtOnce);
                    ft.add(R.id.vFragContainer, fra, "IotLampColorControlFragment");
                }
                ft.show(fra);
                break;

            case 2:
                fra = fm.findFragmentByTag("IotLampColorAutoChangeFragment");
                if (fra == null) {
                    fra = IotLampColorAutoChangeFragment.newInstance(
                            new IotLampColorAutoChangeFragment.DataHolder(controlModel.getMuiltColors()),
                            reactAtOnce);
                    ft.add(R.id.vFragContainer, fra, "IotLampColorAutoChangeFragment");
                }
                ft.show(fra);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss avoids the exception a normal commit throws after the activity's
        // state has been saved, which can happen when an AsyncTask finishes late.
        ft.commitAllowingStateLoss();
    }

    /**
     * Copies the model's open state (0 or 1) onto the switch tab. It does nothing until the config
     * has loaded.
     */
    public final void updateTabState() {
        if (controlModel == null) return;
        viewHolder.switchTab.setState(controlModel.getOpenState());
    }

    /**
     * The listener's idle callback loads the device config, and its cleared callback toggles the
     * lamp's power.
     */
    @Override
    public void onIdle() {
        fetchConfig();
    }

    @Override
    public void onCleared() {
        toggleSwitchAsync();
    }

    /**
     * Records a colour run the device has accepted, saves it, and marks the lamp as on. Each of
     * the three change callbacks follows this same store, save, mark-open pattern.
     */
    @Override
    public void onCurveChanged(float[][] curve) {
        controlModel.setMuiltColors(curve);
        saveConfig();

        markOpen();
    }

    @Override
    public void onPointSelected(float[] hsvArray) {
        controlModel.setSingleHsvColor(hsvArray);
        saveConfig();

        markOpen();  // 更新界面开关打开
    }

    /**
     * Sends the colour curve to the device in a fresh model that carries only the camera id and
     * the curve. The returned boolean is the device call's success flag.
     */
    @Override
    public boolean isCurveValid(float[][] curve) {
        XmIotControlModel model = new XmIotControlModel();
        model.setCameraId(cameraArgs.cameraId);
        model.setMuiltColors(curve);
        return xmSystem.xmIotSetColorRun(model);
    }


    /*设置hsv颜色
     */
    @Override
    public boolean isPointValid(float[] hsvArray) {
        // Sends one HSV colour to the device. This is the same call toggleOpenState uses when it
        // turns a mode-1 lamp on.
        XmIotControlModel model = new XmIotControlModel();
        model.setCameraId(cameraArgs.cameraId);
        model.setSingleHsvColor(hsvArray);
        return xmSystem.xmIotSetDeviceColor(model);
    }

    @Override
    public boolean isRangeValid(int kelvin, int brightness) {
        // Sends a colour temperature and brightness pair to the device. Nothing is stored locally
        // until onRangeChanged reports the change.
        XmIotControlModel model = new XmIotControlModel();
        model.setCameraId(cameraArgs.cameraId);
        model.setColorTempKelvin(kelvin);
        model.setTempBrightness(brightness);
        return xmSystem.xmIotSetColorTemperatureBrightness(model);
    }

    @Override
    public void onRangeChanged(int kelvin, int brightness) {
        controlModel.setColorTempKelvin(kelvin);
        controlModel.setTempBrightness(brightness);
        saveConfig();

        // 标识设备已经打开了
        markOpen();
    }

    /**
     * 获取缓存中的数据, 如果不存在则设置为默认
     */
    public final void restoreConfig() {
        // Runs on fetchConfig's worker thread just after the query. If the cached JSON cannot be
        // parsed, or parses to null, the fetched model is reset to defaults; otherwise the cached
        // values are merged into it.
        if (controlModel == null) return;
        SharedPreferences sp = getSharedPreferences("SP_IOT_CONFIG", MODE_PRIVATE);
        String configStr = sp.getString(String.valueOf(cameraArgs.cameraId), "");
        XmIotControlModel tempModel;
        Gson gson = new Gson();
        try {
            tempModel = gson.fromJson(configStr, XmIotControlModel.class);
        } catch (JsonSyntaxException e) {
            tempModel = null;
        }
        if (tempModel == null) {
            controlModel.setDefault();
        } else {
            controlModel.mergeData(tempModel);
        }

        // Saving the merged result means the next restore for this device starts from it.
        saveConfig();  // 把合并好的数据作为下一次的数据
    }
}
