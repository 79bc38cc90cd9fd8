/*
 * Shows and edits a camera's ONVIF switch and, while ONVIF is on, its static IP address, through
 * the per-camera info manager on xmSystem. Loading on create runs as a chain of GpsCheckCallback
 * steps: check the firmware version, read the ONVIF state, then read the network config. Each step
 * calls next() to start the one after it. The shared netConfig field holds the last config read or
 * applied. refreshNetworkViewUi renders it and switches the single action button between a
 * retrieve handler and a modify handler. Turning ONVIF on makes a DHCP address static, and turning
 * it off sends the camera back to DHCP.
 */
package com.pelrelio.activity.device;

import app.camera.params.CameraInfoParams;
import app.gps.GpsCheckCallback;
import app.util.VersionCheckUtil;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmNetworkInfo;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmNetConfigListener;
import com.nordaren.utils.ToastHelper;

import task.TaskExecutor;

import listener.ClickListener;

public class ActivitySettingRtsp extends BaseActivity {

    public CameraInfoParams launchParams;
    public SettingViews views;
    /**
     * Set by checkCameraVersion before the ONVIF state is read, and read by updateOnvifSwitch to
     * decide whether the change-password link may appear. It stays false if the version query
     * fails.
     */
    public boolean versionSupported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_rtsp);
        views = new SettingViews(getWindow().getDecorView());
        launchParams = new CameraInfoParams();
        launchParams.fromBundle(getIntent().getExtras());
        initView();
        bindListeners();
        showLoading();
        // The showLoading above is closed by whichever step ends the chain. That is either
        // loadNetConfig's next here, or queryOnvifState itself when the state is missing or off,
        // in which case the network config is never loaded. The cancel branches are empty; the
        // steps shown only ever call next().
        checkCameraVersion(new GpsCheckCallback() {
            @Override
            public void next() {
                queryOnvifState(new GpsCheckCallback() {
                    @Override
                    public void next() {
                        loadNetConfig(new GpsCheckCallback() {
                            @Override
                            public void next() {
                                dismissProgressOnUi();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void bindListeners() {
        SettingViews.getBackButton(views).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                //返回
                finish();
                applyExitTransition();
            }
        });
        // applyOnvifToggle shows its own loading indicator; this callback only hides it once the
        // toggle and its follow-up network step have finished.
        SettingViews.getSwitch(views).setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                applyOnvifToggle(state, new GpsCheckCallback() {
                    @Override
                    public void next() {
                        dismissProgressOnUi();
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
        SettingViews.getChangeOnvifPwd(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same launch params to BizActivityUtil when opening the password
                // screen.
                BizActivityUtil.startOnvifChangePwd(hostActivity, launchParams);
            }
        });
    }

    private void initView() {
        //TITLE
        SettingViews.getTitle(views).setText(launchParams.cameraName);
        //改成下划线
        SettingViews.getChangeOnvifPwd(views).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        SettingViews.getChangeOnvifPwd(views).getPaint().setAntiAlias(true);
        //默认隐藏ip设置入口
        SettingViews.getSettingIpLayout(views).setVisibility(View.GONE);
    }

    /**
     * Bound to the action button by refreshNetworkViewUi when no usable config is held. It reloads
     * the config, which also repeats the DHCP-to-static conversion in loadNetConfig if the camera
     * is on DHCP.
     */
    public View.OnClickListener retrieveClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            showLoading();
            loadNetConfig(new GpsCheckCallback() {
                @Override
                public void next() {
                    dismissProgressOnUi();
                }

                @Override
                public void cancel() {
                }
            });
        }
    };

    /**
     * Bound when a config is shown. It checks the typed address against the current subnet and
     * applies it as a static IP on a copy of netConfig. netConfig is replaced only when the camera
     * reports no address conflict.
     */
    public View.OnClickListener modifyClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            showLoading();
            XmDeviceNetworkConfig configToApply = null;
            //1.基于展示的配置,生成一个带修改的新的配置
            XmDeviceNetworkConfig networkConfig = null;
            try {
                // Works on a clone so the shown config stays untouched if validation or the
                // request fails. If netConfig is null or the clone throws, the exception is caught
                // and the click ends with only the loading indicator dismissed.
                networkConfig = netConfig.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (networkConfig == null) {
                dismissProgressOnUi();
                return;
            }
            //2.看看新的ip地址是否合法,只用检查 段内-网络地址 广播
            String newAddrString = SettingViews.getIpAddressView(views).getText().toString();
            // A result of 0 from IpUtils.ipToInt is taken as an unreadable address, so no range
            // check runs.
            int newAddr = IpUtils.ipToInt(newAddrString);
            if (newAddr == 0) {
                ToastHelper.showShortResource(hostActivity, R.string.psw_format_error);
                dismissProgressOnUi();
                return;
            }
            //到这里 newAddrString是格式正确的字符串
            int mask = netConfig.getMask();
            int limit0 = Integer.reverseBytes(mask & netConfig.getIp());
            int limit1 = limit0 + ~Integer.reverseBytes(mask) - 1;
            //小端->大端
            int newAddrRev = Integer.reverseBytes(newAddr);
            if (newAddrRev < (limit0 + 2) || newAddrRev > limit1) {
                ToastHelper.showShortResource(hostActivity, R.string.not_valid_ip);
                dismissProgressOnUi();
                return;
            }
            //到这里,newAddrString是合法的静态地址
            networkConfig.setDhcpEnable(0);
            networkConfig.setIp(newAddr);
            networkConfig.resetResultData();
            configToApply = networkConfig;
            // A final copy so the listener can install it as netConfig after a successful apply
            // with no conflict.
            final XmDeviceNetworkConfig configToUse = configToApply;
            xmSystem.xmGetInfoManager(launchParams.cameraId).xmSetDeviceNetConfig(configToApply, new OnXmNetConfigListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    //设置失败
                    ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                    dismissProgressOnUi();
                }

                @Override
                public void onSuc(XmDeviceNetworkConfig value) {
                    if (value != null) {
                        int result = value.getIpState();
                        // On a conflict only the state is copied onto the existing netConfig, so
                        // the old address stays on screen with the conflict tip. Otherwise the
                        // applied config becomes netConfig. A null result leaves netConfig
                        // unchanged.
                        if (result == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT) {
                            netConfig.setIpState(result);
                        } else {
                            netConfig = configToUse;
                            ToastHelper.showShortResource(hostActivity, R.string.set_suc);
                        }
                    } else {
                        ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshNetworkViewUi();
                            dismissProgressOnUi();
                        }
                    });
                }
            });
        }
    };

    /**
     * Lets background tasks and SDK listeners close the loading indicator by posting
     * dismissLoading to the main thread.
     */
    public final void dismissProgressOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /**
     * Null means no usable config. That holds before the first load, after a load that returned
     * null, while ONVIF is being turned on and reloaded, and after disableDhcp succeeds.
     * refreshNetworkViewUi treats null as the retrieve state.
     */
    public XmDeviceNetworkConfig netConfig;

    /**
     * Fetches the config, stores it and refreshes the screen. If the camera uses DHCP, it then
     * sends a copy with DHCP off and the same IP, so the current address becomes static. The
     * callback's next() runs exactly once on every path: a failed fetch, a null or static config,
     * a failed clone, or an answer to the set request.
     */
    public final void loadNetConfig(final GpsCheckCallback dhcpCallback) {
        xmSystem.xmGetInfoManager(launchParams.cameraId).xmGetDeviceNetConfig(new OnXmListener<XmDeviceNetworkConfig>() {
            @Override
            public void onSuc(XmDeviceNetworkConfig value) {
                // The first refresh is posted before the DHCP check, so a DHCP camera shows the
                // ip_not_static tip until the conversion answers and posts a second refresh.
                netConfig = value;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshNetworkViewUi();
                    }
                });
                if (netConfig == null) {
                    dhcpCallback.next();
                    return;
                }
                if (!netConfig.getDhcpEnable()) {
                    //静态IP 直接跳过
                    dhcpCallback.next();
                    return;
                }
                //动态变静态
                XmDeviceNetworkConfig dhcpToStatic = null;
                try {
                    dhcpToStatic = netConfig.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dhcpToStatic == null) {
                    dhcpCallback.next();
                    return;
                }
                //立即变成静态的
                int ip = netConfig.getIp();
                dhcpToStatic.setDhcpEnable(0);
                dhcpToStatic.setIp(ip);
                final XmDeviceNetworkConfig dhcpToStaticFinal = dhcpToStatic;
                xmSystem.xmGetInfoManager(launchParams.cameraId).xmSetDeviceNetConfig(dhcpToStatic, new OnXmNetConfigListener() {
                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                        dhcpCallback.next();
                    }

                    @Override
                    public void onSuc(XmDeviceNetworkConfig value) {
                        if (value == null) {
                            ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                            dhcpCallback.next();
                            return;
                        }
                        int result = value.getIpState();
                        // As in modifyClickListener, a conflict only marks netConfig, which still
                        // holds the DHCP config, so the screen shows the conflict tip. Otherwise
                        // the static copy replaces it.
                        if (result == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT) {
                            netConfig.setIpState(result);
                        } else {
                            netConfig = dhcpToStaticFinal;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshNetworkViewUi();
                            }
                        });
                        dhcpCallback.next();
                    }
                });
            }

            // A failed fetch keeps whatever netConfig held; on the first load that is null, so the
            // refresh shows the retrieve state.
            @Override
            public void onErr(XmErrInfo errInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshNetworkViewUi();
                    }
                });
                //什么也不做 直接下一步即可
                dhcpCallback.next();
            }
        });
    }

    /**
     * The state query returns its result directly, so it runs in a TaskExecutor task. A missing
     * result, or a state other than 1, ends the load chain here and closes the loading indicator,
     * so next() is reached only when ONVIF is on.
     */
    public final void queryOnvifState(final GpsCheckCallback onvifCallback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final XmRtspSetting setting = xmSystem.xmGetInfoManager(launchParams.cameraId).XmGetDeviceOnvifState();
                if (setting == null) {
                    dismissProgressOnUi();
                    return;
                }
                int onvifState = setting.state;
                // updateOnvifSwitch posts to the main thread itself, so it can be called from this
                // task.
                updateOnvifSwitch(onvifState);
                if (onvifState != 1) {
                    //onvif 关闭,跟静态/IP不要紧
                    dismissProgressOnUi();
                    return;
                }
                onvifCallback.next();
            }
        });
    }

    /**
     * On success versionSupported follows VersionCheckUtil's answer for the version string. On
     * error it keeps its current value, and next() runs in both cases.
     */
    public final void checkCameraVersion(final GpsCheckCallback versionCallback) {
        xmSystem.xmGetInfoManager(launchParams.cameraId).xmGetCameraVersionParall(new OnXmListener<String>() {
            @Override
            public void onSuc(String cameraVersion) {
                // the firmware version decides whether the change-pwd entry is shown
                if (VersionCheckUtil.isBothTfCloudAlarmSupported(cameraVersion)) {
                    versionSupported = true;
                } else {
                    versionSupported = false;
                }
                versionCallback.next();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                versionCallback.next();
            }
        });
    }

    /**
     * Turns DHCP back on by sending a copy of netConfig with the DHCP flag set. If netConfig is
     * null the clone call throws, the exception is caught, and next() runs with no request sent.
     * On success netConfig is cleared, so a later refresh shows the retrieve state; on error it is
     * kept.
     */
    public final void disableDhcp(final GpsCheckCallback diableCallback) {
        XmDeviceNetworkConfig staticToDhcp = null;
        try {
            staticToDhcp = netConfig.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (staticToDhcp == null) {
            diableCallback.next();
            return;
        }
        staticToDhcp.setDhcpEnable(1);
        xmSystem.xmGetInfoManager(launchParams.cameraId).xmSetDeviceNetConfig(staticToDhcp, new OnXmNetConfigListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                diableCallback.next();
            }

            @Override
            public void onSuc(XmDeviceNetworkConfig value) {
                netConfig = null;
                diableCallback.next();
            }
        });
    }


    /**
     * Sends the new state. On failure it shows a toast, puts the switch back to the opposite state
     * and calls nextCheck.next() at once. On success, turning ONVIF on clears and reloads
     * netConfig, which makes a DHCP address static, while turning it off returns the camera to
     * DHCP. Either way nextCheck.next() runs after that network step.
     */
    public final void applyOnvifToggle(final boolean on, final GpsCheckCallback nextCheck) {
        showLoading();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                XmRtspSetting setting = new XmRtspSetting();
                // 1 means on and 0 means off, matching the values read by queryOnvifState and
                // updateOnvifSwitch.
                setting.state = on ? 1 : 0;
                boolean setSuc = xmSystem.xmGetInfoManager(launchParams.cameraId).XmSetDeviceOnvifState(setting);
                if (!setSuc) {
                    // The switch has already moved, so the opposite value is pushed back to undo
                    // the change on screen.
                    setting.state = on ? 0 : 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                        }
                    });
                    updateOnvifSwitch(setting.state);
                    nextCheck.next();
                    return;
                }
                updateOnvifSwitch(setting.state);
                if (on) {
                    // Cleared first so that, if the reload fails, the screen shows the retrieve
                    // state instead of the address from before the toggle.
                    netConfig = null;
                    loadNetConfig(new GpsCheckCallback() {
                        @Override
                        public void next() {
                            nextCheck.next();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                } else {
                    disableDhcp(new GpsCheckCallback() {
                        @Override
                        public void next() {
                            nextCheck.next();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run on the main thread, and each caller posts it with runOnUiThread. A null config or
     * missing network info clears both fields, hides the tip and binds retrieveClickListener.
     * Otherwise it shows the mask and IP and binds modifyClickListener to the same button.
     */
    public final void refreshNetworkViewUi() {
        if (netConfig == null) {
            //网络信息获取失败状态
            SettingViews.getIpMaskView(views).setText("");
            SettingViews.getIpAddressView(views).setText("");
            SettingViews.getFailTipView(views).setVisibility(View.GONE);
            SettingViews.getChangeOrGetView(views).setText(R.string.retrieve);
            SettingViews.getChangeOrGetView(views).setOnClickListener(retrieveClickListener);
            return;
        }
        XmNetworkInfo info = netConfig.getNetInfo();
        if (info == null) {
            //网络信息获取失败状态
            SettingViews.getIpMaskView(views).setText("");
            SettingViews.getIpAddressView(views).setText("");
            SettingViews.getFailTipView(views).setVisibility(View.GONE);
            SettingViews.getChangeOrGetView(views).setText(R.string.retrieve);
            SettingViews.getChangeOrGetView(views).setOnClickListener(retrieveClickListener);
            return;
        }
        //网络信息获取正常
        String maskString = IpUtils.intToIp(info.getMask());
        SettingViews.getIpMaskView(views).setText(maskString);
        String ipString = IpUtils.intToIp(info.getIp());
        SettingViews.getIpAddressView(views).setText(ipString);
        //动态还是静态
        int state = info.getDhcp_enable();
        // An IP conflict takes priority over the DHCP tip, so a conflicting config shows only
        // ip_conflict whatever its DHCP flag.
        if (netConfig.getIpState() == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT) {
            SettingViews.getFailTipView(views).setVisibility(View.VISIBLE);
            SettingViews.getFailTipView(views).setText(R.string.ip_conflict);
        } else {
            if (state == 1) {
                SettingViews.getFailTipView(views).setVisibility(View.VISIBLE);
                SettingViews.getFailTipView(views).setText(R.string.ip_not_static);
            } else {
                SettingViews.getFailTipView(views).setVisibility(View.GONE);
            }
        }
        SettingViews.getChangeOrGetView(views).setText(R.string.modify);
        SettingViews.getChangeOrGetView(views).setOnClickListener(modifyClickListener);
    }

    /**
     * Posts to the main thread so background tasks can call it. The switch shows on only for state
     * 1. The change-password link needs both state 1 and versionSupported, while the IP section
     * follows state 1 alone.
     */
    public final void updateOnvifSwitch(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingViews.getSwitch(views).setState(state == 1);
                if (versionSupported) {
                    if (state == 1) {
                        SettingViews.getChangeOnvifPwd(views).setVisibility(View.VISIBLE);
                    } else {
                        SettingViews.getChangeOnvifPwd(views).setVisibility(View.GONE);
                    }
                } else {
                    SettingViews.getChangeOnvifPwd(views).setVisibility(View.GONE);
                }

                if (state == 1) {
                    SettingViews.getSettingIpLayout(views).setVisibility(View.VISIBLE);
                } else {
                    SettingViews.getSettingIpLayout(views).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resolves each view once by id from the decor view, and the activity reaches them through the
     * static getters. Each cast expects the layout to declare the id with that widget type.
     */
    public static class SettingViews {
	    public AutoFitTextView title;
	    public LinearLayout renameLayout;
	    public ImageButton backButton;
	    public PwSwitch switchView;
	    public TextView ipMaskView, failTipView, changeOrGetView, changeOnvifPwdView;
	    public LinearLayout settingIpLayout;
	    public EditText ipAddressView;
	    public FrameLayout rightContainer;
	    public AutoFitTextView titleNext;
	    public SettingViews(View root) {
	        backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
	        rightContainer = (FrameLayout) root.findViewById(R.id.tv_bar_right_container);
	        titleNext = (AutoFitTextView) root.findViewById(R.id.btn_common_title_next);
	        title = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
	        renameLayout = (LinearLayout) root.findViewById(R.id.lay_rename);
	        switchView = (PwSwitch) root.findViewById(R.id.vSwitch);
	        changeOnvifPwdView = (TextView) root.findViewById(R.id.vChangeOnvifPwd);
	        settingIpLayout = (LinearLayout) root.findViewById(R.id.vSettingIp);
	        ipMaskView = (TextView) root.findViewById(R.id.vIpMask);
	        ipAddressView = (EditText) root.findViewById(R.id.vIpAddress);
	        failTipView = (TextView) root.findViewById(R.id.vGetFailTip);
	        changeOrGetView = (TextView) root.findViewById(R.id.vChangeOrGet);
	    }

	    public static AutoFitTextView getTitle(SettingViews views) {
	        return views.title;
	    }

	    public static TextView getChangeOnvifPwd(SettingViews views) {
	        return views.changeOnvifPwdView;
	    }

	    public static LinearLayout getSettingIpLayout(SettingViews views) {
	        return views.settingIpLayout;
	    }

	    public static ImageButton getBackButton(SettingViews views) {
	        return views.backButton;
	    }

	    public static PwSwitch getSwitch(SettingViews views) {
	        return views.switchView;
	    }

	    public static TextView getIpMaskView(SettingViews views) {
	        return views.ipMaskView;
	    }

	    public static EditText getIpAddressView(SettingViews views) {
	        return views.ipAddressView;
	    }

	    public static TextView getFailTipView(SettingViews views) {
	        return views.failTipView;
	    }

	    public static TextView getChangeOrGetView(SettingViews views) {
	        return views.changeOrGetView;
	    }
	}
}
