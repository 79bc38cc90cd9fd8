/*
 * Routes every click from the device list to the host FragmentDeviceListV3, after checking the
 * device's owner type, its online state and account permissions. Many handlers branch on owner
 * type: 1 is turned away with a permission toast, 3 first opens a LAN manager connection to the
 * device's IP and TCP port and hands a listener the rest of the action, and other types go
 * straight to the fragment's own methods. All state lives in the fragment; this class keeps only
 * the reference to it. Screens launched from here receive the camera id or uuid as extras, and
 * settings and reset use request codes 104 and 106.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DeviceLampSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import debuglog.DebugLogger;
import ads.EncryptionTipPrefs;
import listener.ActionListener;
import logging.Logger2;
import app.settings.SharedPrefs;
import app.storage.StoragePaths;
import transition.ActivityTransitionHelper;

public class DeviceListCallback implements DeviceItemListener {
    /**
     * Host fragment whose static helpers do the real work; every handler reads and changes state
     * only through it.
     */
    public final FragmentDeviceListV3 fragment;

    public DeviceListCallback(FragmentDeviceListV3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddDeviceClick() {
        FragmentDeviceListV3.reloadDevices(fragment);
    }

    @Override
    public void onLedCloseClick(MdXmDevice dev) {
        // Each of the four lamp handlers rejects owner type 1 before showing any loading or
        // building a command.
        if (dev.getDevInfo().getmOwnerType() == 1) {
            ToastHelper.showLongResource(FragmentDeviceListV3.getHostActivity16(fragment),
                    R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        // The second argument is the only difference between the lamp handlers: 3 (off) here, 1 for
        // timer, 0 for motion, 2 for on; the same value is passed to sendLampControl.
        xmLampControl.addSingleLampPara(1, 3);
        // Owner type 3 is reached over the LAN: a manager connection is built from the device's
        // IP, TCP port and camera id, and LampControlCallback is given the device and the prepared
        // command.
        if (dev.getDevInfo().getmOwnerType() == 3) {
            XmDevice sp = dev.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, sp.getmIpcIp(), sp.getmIpcTcpPort(), sp.getmCameraId());
            FragmentDeviceListV3.getHostActivity18(fragment).showLoading();

            // Message 115 is queued on the fragment's handler 10000 ms (10 s) after the connection
            // attempt starts.
            FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessageDelayed(115, 10000);
            FragmentDeviceListV3.getXmSystem13(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new LampControlCallback(this, dev, xmLampControl));
        } else {
            // Other owner types send the command by camera id, and the fragment also receives the
            // lamp mode 3.
            FragmentDeviceListV3.sendLampControl(fragment, dev.getDevInfo().getmCameraId(), xmLampControl, 3);
        }
    }

    @Override
    public void onLedTimerClick(MdXmDevice dev) {
        if (dev.getDevInfo().getmOwnerType() == 1) {
            ToastHelper.showLongResource(FragmentDeviceListV3.getBaseActivity3(fragment), R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        xmLampControl.addSingleLampPara(1, 1);
        if (dev.getDevInfo().getmOwnerType() == 3) {
            XmDevice device = dev.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
            FragmentDeviceListV3.getBaseActivity9(fragment).showLoading();

            FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessageDelayed(115, 10000);
            // Same LAN path as the close handler, but the follow-up goes to
            // LampControlLanListener.
            FragmentDeviceListV3.getXmSystem52(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new LampControlLanListener(this, dev, xmLampControl));
        } else {
            FragmentDeviceListV3.sendLampControl(fragment, dev.getDevInfo().getmCameraId(), xmLampControl, 1);
        }
    }

    @Override
    public void onOfflineCloudClick(DeviceFourGItem item) {
        MdXmDevice dev = item.device;
        int position = item.position;
        // The item's position picks the action, for example position 4 or more opens the device
        // view and position 3 shows the not-online toast.
        if (position >= 4) {
            FragmentDeviceListV3.openDeviceView(fragment, dev.getDevInfo().getmCameraId());
        } else {
            ToastHelper.showShortResource(FragmentDeviceListV3.getBaseActivity32(fragment), R.string.camera_is_not_online);
        }
    }

    @Override
    public void onAlarmClick(MdXmDevice dev) {
        // Get result dispatcher from the parent activity (may be null)
        ActionListener dispatcher = null;
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseActivity) {
            dispatcher = ((BaseActivity) activity).getResultDispatcher();
        }
        // The online check runs before the ownership check, so an offline device of owner type 1
        // gets the not-online message.
        if (!dev.isOnline()) {
            ToastHelper.showShortResource(fragment.getActivity(),
                    R.string.camera_is_not_online);
            return;
        }
        if (dev.getDevInfo().getmOwnerType() == 1) {
            ToastHelper.showLongResource(FragmentDeviceListV3.getPermissionContext(fragment),
                    R.string.you_do_not_have_this_permission);
            return;
        }
        // Alarm state -1 toggles at once through the status helper (skipped if the helper is
        // null), 0 first asks for the camera version, 1 first asks for TF card info, and any other
        // value does nothing.
        if (dev.getmAlarmState() == -1) {
            if(FragmentDeviceListV3.getDeviceStatusHelper(fragment) != null)
                FragmentDeviceListV3.getDeviceStatusHelper(fragment).toggleAlarm(dev.getDevInfo().getmCameraId(), dispatcher, true, true);
        } else if (dev.getmAlarmState() == 0) {
            FragmentDeviceListV3.getHostActivity1(fragment).showLoading();
            // 比较版本号
            FragmentDeviceListV3.getXmSystem21(fragment).xmGetInfoManager(dev.getDevInfo().getmCameraId())
                    .xmGetCameraVersion(new PirCheckCallback(this, dev, dispatcher));
        } else if (dev.getmAlarmState() == 1) {
            FragmentDeviceListV3.getHostActivity55(fragment).showLoading();
            // 需要获得sd卡信息
            FragmentDeviceListV3.getXmSystem82(fragment).xmGetInfoManager(dev.getDevInfo().getmCameraId())
                    .xmGetTFCard(new TfCardCallback(this, dev));
        }
    }

    @Override
    public void onAnotherServerClick(View view) {
        FragmentDeviceListV3.handleViewClick(fragment);
    }

    @Override
    public void onSettingClick(MdXmDevice dev) {
        Logger2.info("FragmentDeviceListV3", "onToDevSetting");
        // Returns silently while the fragment's device list is null.
        if (FragmentDeviceListV3.getDeviceList(fragment) == null) return;
        // Owner type 3 skips the Device_setActions permission check through short-circuit
        // evaluation.
        boolean bDevCheck = dev.getDevInfo().getmOwnerType() == 3 || FragmentDeviceListV3.getXmSystem152(fragment)
                .xmCheckPermisson(XmPermissonAction.Device_setActions, dev.getDevInfo().getmCameraId());
        if (bDevCheck) {
            // Shared devices are refused even when the permission check passes.
            if (dev.getDevInfo().isShared()) {
                ToastHelper.showShortResource(fragment.getActivity(),
                        R.string.you_do_not_have_this_permission);
            } else {
                DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting mdXmDevice.isOnline(): " + dev.isOnline());
                if (dev.isOnline()) {
                    DebugLogger.debug("FragmentDeviceListV3","onToDevSetting getmOwnerType: " + (dev.getDevInfo().getmOwnerType() == 3));
                    // LAN devices connect first and continue in ConnectSettingListener; other
                    // online devices go straight to updateDeviceStatus.
                    if (dev.getDevInfo().getmOwnerType() == 3) {
                        XmDevice sp = dev.getDevInfo();
                        XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, sp.getmIpcIp(),
                                sp.getmIpcTcpPort(), sp.getmCameraId());
                        FragmentDeviceListV3.getLoadingActivity(fragment).showLoading();
                        FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessageDelayed(115, 10000);
                        FragmentDeviceListV3.getXmSystemForLan(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new ConnectSettingListener(this, dev));
                    } else {
                        DebugLogger.debug("FragmentDeviceListV3","onToDevSetting isBaseStationDevice(): " + dev.getDevInfo().isBaseStationDevice());
                        FragmentDeviceListV3.updateDeviceStatus(fragment, dev);
                    }
                } else if (dev.getDevInfo().isBaseStationDevice()) {
                    ToastHelper.showLongResource(FragmentDeviceListV3.getOfflineContext(fragment), R.string.offline);
                } else {
                    ToastHelper.showShortResource(FragmentDeviceListV3.getNotOnlineContext(fragment),
                            R.string.camera_is_not_online);
                }
            }
        } else {
            ToastHelper.showShortResource(fragment.getActivity(),
                    R.string.you_do_not_have_this_permission);
        }
    }

    @Override
    public void onPageChanged(int total) {
        FragmentDeviceListV3.changePage(fragment, total);
    }

    @Override
    public void onShareClick(MdXmDevice dev) {
        Logger2.info("AAAAAAAAAA", "onDevShare cameraId:" + dev.getDevInfo().getmCameraId() + ", uuid: " + dev.getDevInfo().getmUuid());
        if (FragmentDeviceListV3.getDeviceList(fragment) == null) return;
        // Checks run in order (list loaded, online, Ctrl_Share permission), and owner type is not
        // consulted, unlike the settings handler.
        if (!dev.isOnline()) {
            ToastHelper.showShortResource(FragmentDeviceListV3.getShareContext(fragment),
                    R.string.camera_is_not_online);
        } else if (!FragmentDeviceListV3.getXmSystem122(fragment)
                .xmCheckPermisson(XmPermissonAction.Ctrl_Share, dev.getDevInfo().getmCameraId())) {
            ToastHelper.showShortResource(fragment.getActivity(),
                    R.string.you_do_not_have_this_permission);
        } else {
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                    ShareDeviceActivity.class);
            intent.putExtra("cameraid", dev.getDevInfo().getmCameraId());
            intent.putExtra("uuid", dev.getDevInfo().getmUuid());
            fragment.startActivity(intent);
            // The enter transition is applied after startActivity so that it plays for the share
            // screen.
            FragmentDeviceListV3.getBaseActivity48(fragment).applyEnterTransition();
        }
    }

    @Override
    public void onDeleteClick(int pos) {
        // Although named pos, the value is used as a camera id: it is compared with getmCameraId
        // below and passed as the camera id in the permission check.
        DebugLogger.debug("FragmentDeviceListV3", "ivAnotherServer 5: " + XmSysManager.getInstance().xmCheckDevIsCommonServer(pos));
        // A device that is not on the common server only gets a confirmation dialog, and the
        // confirm and cancel listeners both receive the dialog so they can close it.
        if (!XmSysManager.getInstance().xmCheckDevIsCommonServer(pos)) {
            PwInfoDialog deleteDialog = new PwInfoDialog(FragmentDeviceListV3.getBaseActivity23(fragment));
            deleteDialog.setContentTextRes(R.string.ipc_is_not_on_current_server);
            deleteDialog.setOkTextRes(R.string.confirm, new PasswordConfirmClickListener(this, pos, deleteDialog));
            deleteDialog.setCancelTextRes(R.string.cancel, new DismissClickListener(this, deleteDialog));
            deleteDialog.show();
        } else {
            // When the fragment's listener is registered, deletion is local: the stored LAN device
            // list for the current user is edited and written back.
            if (FragmentDeviceListV3.isListenerRegistered(fragment)) {
                FragmentDeviceListV3.onDeviceState(fragment, pos);
                String file = StoragePaths.getLanDevicesDir(fragment.account.getmUserId() + "");
                List<XmDevice> devcies = null;
                Object temp = FileUtils2.readObject(file);
                if (temp != null) {
                    try {
                        // The cast checks only that the object is a List; a non-List throws
                        // ClassCastException, which is caught, so devcies stays null.
                        devcies = (List<XmDevice>) temp;
                    } catch (Exception ex) {
                    }
                }
                // A missing, unreadable or empty file leads to an empty list, so the file is
                // always rewritten.
                if (devcies == null || devcies.isEmpty()) {
                    devcies = new ArrayList<>();
                } else {
                    // Walking backwards keeps unvisited indices stable while removing, for example
                    // [A(5), B(5)] with pos 5: i=1 removes B, then i=0 removes A, whereas a
                    // forward loop would skip B after A was removed.
                    for (int i = devcies.size() - 1; i >= 0; i--) {
                        if (devcies.get(i).getmCameraId() == pos) {
                            devcies.remove(i);
                        }
                    }
                }

                FileUtils2.writeObject(devcies, file);

                DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting onDevDelete startSearchDevInLan 2: ");
                FragmentDeviceListV3.resetView(fragment);
            } else {
                // Any failure while looking up the device (for example findDevice returning null)
                // sets -1, and the method then returns without any message.
                int ownerType = 0;
                try {
                    ownerType = FragmentDeviceListV3.getDeviceStatusHelper(fragment).findDevice(pos)
                            .getDevInfo().getmOwnerType();
                } catch (Exception e) {
                    e.printStackTrace();
                    ownerType = -1;
                }
                if (ownerType < 0) {
                    return;
                }
                // Owner type 3 bypasses the Ctrl_DeleteDevice permission check, as in the other
                // handlers.
                boolean bDevCheck = ownerType == 3 || FragmentDeviceListV3.getXmSystem102(fragment)
                        .xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, pos);
                if (bDevCheck) {
                    FragmentDeviceListV3.selectDeviceAt(fragment, pos);
                } else {
                    ToastHelper.showShortResource(fragment.getActivity(),
                            R.string.you_do_not_have_this_permission);
                }
            }
        }
    }

    @Override
    public void onLedInductionClick(MdXmDevice dev) {
        if (dev.getDevInfo().getmOwnerType() == 1) {
            ToastHelper.showLongResource(FragmentDeviceListV3.getLampContext(fragment),
                    R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        xmLampControl.addSingleLampPara(1, 0);
        if (dev.getDevInfo().getmOwnerType() == 3) {
            XmDevice device = dev.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
            FragmentDeviceListV3.getXmSystem27(fragment).showLoading();
            // Same delayed message 115 as the other LAN lamp paths, before LampControlWifiListener
            // takes over.
            FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessageDelayed(115, 10000);
            FragmentDeviceListV3.getXmSystem28(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new LampControlWifiListener(this, dev, xmLampControl));
        } else {
            FragmentDeviceListV3.sendLampControl(fragment, dev.getDevInfo().getmCameraId(), xmLampControl, 0);
        }
    }

    @Override
    public void on4GClick(MdXmDevice dev) {
        DebugLogger.trace("on4gMall(MdXmDevice) dev.uuid: " + dev.getDevInfo().getmUuid() + ", dev.cameraId: " + dev.getDevInfo().getmCameraId());
        // Only the shared flag is checked here; owner type and online state are not.
        if (dev.getDevInfo().isShared()) {
            ToastHelper.showShortResource(FragmentDeviceListV3.getBaseActivity27(fragment),
                    R.string.you_do_not_have_this_permission);
        } else {
            FragmentDeviceListV3.onDeviceSelected(fragment, dev);
        }
    }

    @Override
    public void onLedSettingClick(MdXmDevice dev, boolean isChecked) {
        // Owner type 1 is checked before the switch state, and an unchecked switch only shows
        // can_not_set_led.
        if (dev.getDevInfo().getmOwnerType() == 1) {
            ToastHelper.showLongResource(FragmentDeviceListV3.getHostActivity7(fragment),
                    R.string.you_do_not_have_this_permission);
        } else if (!isChecked) {
            ToastHelper.showShortResource(fragment.getActivity(),
                    R.string.can_not_set_led);
        } else {
            Logger2.info("FragmentDeviceListV3", "onGoToLedCtrlSetting");
            Intent intent = new Intent(fragment.getActivity(), DeviceLampSettingActivity.class);
            intent.putExtra("device_camera_id", dev.getDevInfo().getmCameraId());
            // Started through the fragment, so the result for request 104 comes back to the
            // fragment's onActivityResult.
            fragment.startActivityForResult(intent, 104);
        }
    }

    @Override
    public void onPlayClick(MdXmDevice dev) {
        // The camera id is passed as the position argument, which onTabSelected uses as a camera
        // id.
        onTabSelected(dev.getDevInfo().getmCameraId());
    }

    @Override
    public void onOpenCloudSetting(int cameraId) {
        FragmentDeviceListV3.onCloudGuideOpened(fragment, cameraId);
    }

    @Override
    public void onValueAddClick(int cameraId) {
        FragmentDeviceListV3.openEchoShowPurchase(fragment, cameraId);
    }

    public void onTabSelected(int position) {
        // When the stored encryption-tip flag for this camera id is true, the copy dialog comes
        // first and EncryptionClickListener continues the action; otherwise playback starts at
        // once.
        if (EncryptionTipPrefs.isEncryptionTipShown(FragmentDeviceListV3.getBaseActivity37(fragment), position)) {
            FragmentDeviceListV3.showCopyDialog(fragment, new EncryptionClickListener(this, position));
        } else {
            FragmentDeviceListV3.startDevicePlay(fragment, position);
        }
    }

    @Override
    public void onValueAddUpdateClick(MdXmDevice dev) {
        // Does nothing until the fragment holds cloud results.
        if (FragmentDeviceListV3.getCloudResults(fragment) != null) {
            int position = dev.getDevInfo().getmCameraId();
            if (EncryptionTipPrefs.isEncryptionTipShown(FragmentDeviceListV3.getBaseActivity51(fragment), position)) {
                // Same encryption-tip check as onTabSelected, but a confirmed dialog leads to
                // EncryptionClickListenerV2 and openDevice instead of playback.
                FragmentDeviceListV3.showCopyDialog(fragment, new EncryptionClickListenerV2(this, position));
            } else {
                openDevice(position);
            }
        }
    }

    @Override
    public void onLedOpenClick(MdXmDevice dev) {
        if (dev.getDevInfo().getmOwnerType() == 1) {
            ToastHelper.showLongResource(FragmentDeviceListV3.getHostActivity35(fragment),
                    R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        xmLampControl.addSingleLampPara(1, 2);
        if (dev.getDevInfo().getmOwnerType() == 3) {
            XmDevice device = dev.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
            FragmentDeviceListV3.getHostActivity40(fragment).showLoading();
            // Unlike the close, timer and induction handlers, this LAN path posts no delayed
            // message 115 before connecting.
            FragmentDeviceListV3.getXmSystem22(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new LampControlOnlineListener(this, dev, xmLampControl));
        } else {
            FragmentDeviceListV3.sendLampControl(fragment, dev.getDevInfo().getmCameraId(), xmLampControl, 2);
        }
    }

    @Override
    public void onResetClick(MdXmDevice dev) {
        // The permission is checked for every owner type, with no owner-type-3 bypass.
        boolean bDevCheck = FragmentDeviceListV3.getXmSystemForPerm(fragment)
                .xmCheckPermisson(XmPermissonAction.Device_setActions, dev.getDevInfo().getmCameraId());
        if (!bDevCheck) {
            ToastHelper.showShortResource(fragment.getActivity(),
                    R.string.you_do_not_have_this_permission);
            return;
        }
        // The retry controller's waiting flag and the device uuid are stored on the fragment
        // before the reset screen opens with request code 106.
        FragmentDeviceListV3.getRetryController(fragment).setWaiting(true);
        FragmentDeviceListV3.getResetHelper(fragment).setResetUuid(dev.getDevInfo().getmUuid());

        Intent intent = new Intent(fragment.getActivity(), ResetDeviceActivity.class);
        fragment.startActivityForResult(intent, 106);
        ActivityTransitionHelper.applyEnterAnimation(fragment.getActivity());
    }

    @Override
    public void onPanoramaClick(MdXmDevice dev) {
        if (FragmentDeviceListV3.getDeviceList(fragment) == null) return;
        boolean bDevCheck = dev.getDevInfo().getmOwnerType() == 3 || FragmentDeviceListV3.getXmSystemForUnion(fragment)
                .xmCheckPermisson(XmPermissonAction.Ctrl_360Union, dev.getDevInfo().getmCameraId());
        if (bDevCheck) {
            if (dev.isOnline()) {
                if (dev.getDevInfo().getmOwnerType() == 3) {
                    XmDevice sp = dev.getDevInfo();
                    XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, sp.getmIpcIp(),
                            sp.getmIpcTcpPort(), sp.getmCameraId());
                    FragmentDeviceListV3.getHostActivity14(fragment).showLoading();
                    FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessageDelayed(115, 10000);

                    // The union page opens right after the connection request, without waiting for
                    // ConnectWaitListener, so both branches open it at once.
                    FragmentDeviceListV3.getXmSystem26(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new ConnectWaitListener(this));
                    FragmentDeviceListV3.openUnionPage(fragment, dev);
                } else {
                    FragmentDeviceListV3.openUnionPage(fragment, dev);
                }
            } else {
                ToastHelper.showShortResource(FragmentDeviceListV3.getHostActivity64(fragment), R.string.camera_is_not_online);
            }
        } else {
            ToastHelper.showShortResource(fragment.getActivity(), R.string.you_do_not_have_this_permission);
        }
    }

    @Override
    public void onCloudRedirectRepeated(DeviceFourGItem item) {
        MdXmDevice dev = item.device;
        XmDevice sp = dev.getDevInfo();
        final int pos = dev.getDevInfo().getmCameraId();
        // item.cloudResult is dereferenced without a null check, unlike onCloudPurchase.
        XmCloudInformation xmCloudInformation = item.cloudResult.getCloud();

        FragmentDeviceListV3.refreshCloudInfo(fragment, pos, xmCloudInformation);
        DebugLogger.trace("onGoToCloudNew: This is a gotoCloudPageByPageSign() ");
        long currentTime = System.currentTimeMillis();
        // Both timestamps are kept per account user id and device uuid, so each user and device
        // pair is throttled separately.
        long lastRequestTime = SharedPrefs.getLongDefaultMinusOne(FragmentDeviceListV3.getBaseActivity36(fragment),
                String.format(Locale.getDefault(), "SP_KEY_LAST_REQUEST_TIME-%d-%s", XmSysManager.getInstance().xmGetCurAccount().getmUserId(), sp.getmUuid()));
        long lastShowTextTime = SharedPrefs.getLongDefaultMinusOne(FragmentDeviceListV3.getBaseActivity38(fragment),
                String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s", XmSysManager.getInstance().xmGetCurAccount().getmUserId(), sp.getmUuid()));
        DebugLogger.trace("onGoToCloudNew lastRequestTime: " + lastRequestTime);
        DebugLogger.trace("onGoToCloudNew lastShowTextTime: " + lastShowTextTime);

        DebugLogger.trace("onGoToCloudNew device.getmName(): " +
                sp.getmName() + ", (currentTime - lastShowTextTime): " +
                (currentTime - lastShowTextTime) + ", (lastRequestTime - lastShowTextTime): " +
                (lastRequestTime - lastShowTextTime));
        DebugLogger.trace("onGoToCloudNew (7 * 24 * 60 * 60 * 1000): " + (7 * 24 * 60 * 60 * 1000));
        // The limit is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. If the text
        // was last shown 3 days ago, 259,200,000 is below the limit and the method returns;
        // lastRequestTime is only logged.
        if (currentTime - lastShowTextTime <= (7 * 24 * 60 * 60 * 1000)) {
            return;
        }
        FragmentDeviceListV3.showDeviceDialog(fragment, pos);
        // Only this item's row is redrawn, found through its position in the adapter.
        int position = FragmentDeviceListV3.getDeviceAdapter(fragment).getItemPosition(item);
        FragmentDeviceListV3.getDeviceAdapter(fragment).notifyItemChanged(position);
    }

    @Override
    public void onCloudRedirect(DeviceFourGItem item) {
        // Same as onCloudRedirectRepeated, but with no seven-day throttle, so the dialog shows on
        // every call.
        final int pos = item.device.getDevInfo().getmCameraId();

        XmCloudInformation xmCloudInformation = item.cloudResult.getCloud();
        FragmentDeviceListV3.refreshCloudInfo(fragment, pos, xmCloudInformation);

        FragmentDeviceListV3.showDeviceDialog(fragment, pos);
        int position = FragmentDeviceListV3.getDeviceAdapter(fragment).getItemPosition(item);
        FragmentDeviceListV3.getDeviceAdapter(fragment).notifyItemChanged(position);
    }

    @Override
    public void onLongClick(MdXmDevice dev) {
        FragmentDeviceListV3.openDeviceOptions(fragment, dev, 0);
    }

    @Override
    public void onSchedulerClick(MdXmDevice dev) {
        if (FragmentDeviceListV3.getDeviceList(fragment) == null) return;
        // Owner type 3 bypasses the Ctrl_Schedulers check; LAN devices then connect with
        // ConnectDeviceListener and no delayed message, while others go to handleDeviceUpdate.
        boolean bDevCheck = dev.getDevInfo().getmOwnerType() == 3 || FragmentDeviceListV3.getXmSystemForSchedulers(fragment)
                .xmCheckPermisson(XmPermissonAction.Ctrl_Schedulers, dev.getDevInfo().getmCameraId());
        if (bDevCheck) {
            if (dev.isOnline()) {
                if (dev.getDevInfo().getmOwnerType() == 3) {
                    XmDevice device = dev.getDevInfo();
                    XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                    FragmentDeviceListV3.getHostActivity69(fragment).showLoading();
                    FragmentDeviceListV3.getXmSystem110(fragment).xmSetLanMgrConnect(xmMgrBaseConnect, new ConnectDeviceListener(this, dev));
                } else {
                    FragmentDeviceListV3.handleDeviceUpdate(fragment, dev);
                }
            } else {
                ToastHelper.showShortResource(FragmentDeviceListV3.getBaseActivity19(fragment), R.string.camera_is_not_online);
            }
        } else {
            ToastHelper.showShortResource(fragment.getActivity(), R.string.you_do_not_have_this_permission);
        }
    }

    @Override
    public void onCloudPurchase(DeviceFourGItem item) {
        final int pos = item.device.getDevInfo().getmCameraId();

        // Cloud info is loaded on every call. The dialog and row refresh only happen when a cloud
        // object exists and its style is not 4.
        FragmentDeviceListV3.loadCloudInfoAt(fragment, pos);
        XmCloudResult cloudResult = item.cloudResult;
        if (cloudResult != null && cloudResult.getCloud() != null && item.cloudResult.getCloud().getStyle() != 4) {
            FragmentDeviceListV3.showDeviceDialog(fragment, pos);
            int position = FragmentDeviceListV3.getDeviceAdapter(fragment).getItemPosition(item);
            FragmentDeviceListV3.getDeviceAdapter(fragment).notifyItemChanged(position);
        }
    }

    /**
     * Passes true for both flags, the same call RefreshDeviceRunnable makes after the encryption
     * tip is confirmed.
     */
    public final void openDevice(int position) {
        FragmentDeviceListV3.updateDeviceState(fragment, position, true, true);
    }
}
