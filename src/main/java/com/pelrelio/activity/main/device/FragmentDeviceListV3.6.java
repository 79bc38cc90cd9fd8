/*
 * Drives the device list screen's dialogs and navigation for cameras: a 4G card-change notice,
 * cloud-storage and update promotions, unbind confirmation, firmware upgrade prompts, and the
 * add/bind and cloud-purchase flows. The promotion path starts in showCloudAndValueAddDialog,
 * which reads mCloudResultMap and mDevs, uses getForcePopCameraId to find a forced camera, and
 * otherwise applies a per-user time throttle before picking a camera. It then hands off to
 * showCloudDialog, which shows a cached image, downloads one, or falls back to the text dialog.
 * Delayed dialog work is posted on handler7. gotoCloudPurchase gathers 4G parameters from the
 * cache, a server query or the device before opening the purchase screen.
 */
package com.pelrelio.activity.main.device;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.cloudstore.CloudStoreUtil;

import debuglog.DebugLogger;

import listener.ActionListener;

import devicemonitor.DeviceMonitor;

import download.FileDownloader;

import logging.Logger2;

import app.settings.SharedPrefs;

import app.storage.StoragePaths;

import task.TaskExecutor;

import transition.ActivityTransitionHelper;

/**
 * 设备列表标签
 */
public class FragmentDeviceListV3 extends BaseFragment implements
		View.OnClickListener, ActionListener {
	public PwInfoDialog deviceInfoDialog;
	public PwInfoDialog mDeviceUnbindDialog;
	public int mPosition;
	public PwInfoDialog mTipDialog;
	public XmAccount account;
	/**
	 * Promotion results keyed by camera id. Both showCloudAndValueAddDialog and
	 * getForcePopCameraId scan it, and only entries with a non-null value are considered.
	 */
	public Map<Integer, XmCloudResult> mCloudResultMap;
	public PwImageDialog imageDialog;
	/**
	 * Current device models. The promotion logic searches this list by camera id to check whether
	 * the matching camera is online.
	 */
	public List<MdXmDevice> mDevs;
	public Map<Integer, Integer> mCameraIdMap;
	public DeviceMonitor deviceManager;
	/**
	 * Posts the delayed dialog runnables used by showCloudInfoDialog and
	 * showCloudInformationImageDialog.
	 */
	public Handler handler7 = new DeviceListHandler(this, null);
	public long mLastClickTime = 0L;
	public int mCount = 0;
	public boolean mIsShowing = false;
	public long mLastRefreshTime = 0L;
	/**
	 * Map keyed by device uuid. It is set to TRUE once the card-changed dialog has been shown for
	 * that device.
	 */
	public Map<String, Boolean> mCardChangeFlags = new HashMap<>();

	/**
	 * Device plus the title and content shown in the upgrade dialog.
	 */
	public class DeviceEntry {
		public MdXmDevice device;
		public String title;
		public String content;

		public DeviceEntry() {}
	}

	/**
	 * Builds a one-button, non-dismissable notice that the 4G card of the device with this uuid
	 * has changed, with the device name filled into the message. The confirm button calls
	 * handleCardChangedConfirm.
	 */
	@SuppressLint("StringFormatInvalid")
	public final void showDeviceCardChanged(final String deviceUuid) {
		// A camera id of 0 means no camera matches the uuid, so no dialog is built.
		int cameraId = getCameraIdByUuid(deviceUuid );
		if(cameraId == 0 ) return   ;
		DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 6");
		Object[] args = {xmSystem.xmFindDevice(cameraId).getmName()};
		final PwInfoDialog dialog = new PwInfoDialog(FragmentDeviceListV3.this.activity);
		dialog.setTitle(R.string.dialog_title);
		// The format string comes from the top activity's resources, with the device name as its
		// only argument.
		dialog.setContentText(String.format(ActivityStack.getInstance().getTopActivity().getResources().
				getString(R.string.ipc_4g_card_changed_cannot_continue_to_use), args));
		dialog.hideCancelButton();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOkTextRes(R.string.confirm,new DialogOkListener() {
			@Override
			public void onClick() {
				FragmentDeviceListV3.handleCardChangedConfirm(FragmentDeviceListV3.this);
			}
		});
		// The uuid is flagged and the dialog shown inside one UI-thread runnable, so both happen
		// together even when this method is called from another thread.
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FragmentDeviceListV3.accessCardChangeFlags(FragmentDeviceListV3.this).put(deviceUuid, Boolean.TRUE);
				dialog.show();
			}
		});

	}
	/**
	 * Rebuilds 4G list items from device objects serialized under the current user's LAN devices
	 * directory. The result is an empty list when nothing is stored or the stored object is not a
	 * List.
	 */
	public final List<DeviceFourGItem> getCloudDevices() {
		final List<DeviceFourGItem> items = new ArrayList<DeviceFourGItem>();
		String cloudPath = StoragePaths.getLanDevicesDir("" + account.getmUserId());
		List<XmDevice> cloudDevices = null;
		Object obj = FileUtils2.readObject(cloudPath);
		try {
			// A stored object that is not a List fails this cast, and the catch turns that into
			// null. A null read passes the cast unchanged.
			cloudDevices = (List<XmDevice>) obj;
		} catch (Exception e) {
			cloudDevices = null;
		}

		if (cloudDevices != null) {
			for (XmDevice device : cloudDevices) {
				// Each stored device is wrapped with offline and empty defaults, since no live
				// state is known here.
				MdXmDevice mdDevice = new MdXmDevice(device, false,"","",0,false);
				items.add(new DeviceFourGItem(mdDevice));
			}
		}
		return items;
	}
	/**
	 * Shows at most one promotion dialog: a cloud offer (type 1) or an update notice (type 2). A
	 * forced camera skips the time throttle, while the normal path picks the first qualifying
	 * camera.
	 */
	public final void showCloudAndValueAddDialog() {

		DebugLogger.g("showCloudAndValueaddDialog mCloudResultMap: " + mCloudResultMap);
		// Nothing can be matched without both results and devices, and getForcePopCameraId below
		// depends on the map being non-null.
		if (mCloudResultMap == null || mCloudResultMap.isEmpty()) {
			return;
		}

		DebugLogger.g("showCloudAndValueaddDialog mDevs: " + mDevs);
		if (mDevs == null || mDevs.isEmpty()) {
			return;
		}

		XmCloudResult xmCloudResult = null;
		//type: 1 cloud 2 update
		int type = 0;
		int cameraId = getForcePopCameraId();
		if(cameraId == -1) {
			long currentTime = System.currentTimeMillis();
			// Both values are stored per user id. The interval is held in minutes.
			long lastShowDialogTime = SharedPrefs.getLongDefaultMinusOne(
					ActivityStack.getInstance().getTopActivity().getApplicationContext(),
					String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", account.getmUserId()));
			long delay = SharedPrefs.getLongDefaultMinusOne(
					ActivityStack.getInstance().getTopActivity().getApplicationContext(),
					String.format(Locale.getDefault(), "SP_KEY_SHOW_DIALOG_INTERVAL-%d", account.getmUserId()));

			DebugLogger.g("filterRefreshCloudAndValueAddedDevices currentTime: " + currentTime);
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices lastShowDialogTime: " + lastShowDialogTime);
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices (currentTime - lastShowDialogTime): " + (currentTime - lastShowDialogTime));
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices delay: " + (delay * 60 * 1000));
			// The interval is converted to milliseconds. For example, an interval of 30 gives
			// 1,800,000 ms, so a dialog last shown 600,000 ms ago blocks this one. If both stored
			// values are -1, the limit is -60,000 and the elapsed time is always larger, so the
			// code continues.
			if ((currentTime - lastShowDialogTime) <= (delay * 60 * 1000)) {
				return;
			}
			// A camera qualifies only if it has a result, is known to the system, has owner type
			// 0, and is online in mDevs. The cloud offer is checked before the update.
			for (Integer key : mCloudResultMap.keySet()) {
				cameraId = key;//当前的摄像机id
				XmCloudResult cloudResult = mCloudResultMap.get(key);
				DebugLogger.g("showCloudAndValueaddDialog result: " + cloudResult);
				if (cloudResult == null) continue;
				DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 2");
				XmDevice tmpDev = xmSystem.xmFindDevice(cameraId);
				if (tmpDev == null)
					continue;
				DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 3");
				int ownerType = xmSystem.xmFindDevice(cameraId).getmOwnerType();
				if (ownerType != 0)
					continue;
				DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog mDevs.size(): " + mDevs.size());
				for (MdXmDevice device : mDevs) {
					if (device.getDevInfo().getmCameraId() == cameraId) {
						DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog device.isOnline(): " + device.isOnline());
						if (device.isOnline()) {
							if (cloudResult.getCloud() != null) {
								if (cloudResult.getCloud().getResult_code() == 0) {
									if (cloudResult.getCloud().getStyle() == 1) {
										xmCloudResult = cloudResult;
										type = 1;
										// This break leaves only the mDevs loop. The check against
										// xmCloudResult further down then ends the outer loop.
										break;
									}
								}
							}

							if (cloudResult.getUpdate() != null) {
								if (cloudResult.getUpdate().getResult_code() == 0) {
									if (cloudResult.getUpdate().getStyle() == 1) {
										xmCloudResult = cloudResult;
										type = 2;
										break;
									}
								}
							}
							// Once the matching online device has been checked, the rest of mDevs
							// is skipped even if neither offer qualified.
							break;
						}
					}
				}

				if (xmCloudResult != null) break;
			}
		} else { //强推
			// The result is non-null here because getForcePopCameraId only returns keys whose
			// value is non-null. In the forced case any cloud entry is enough, whatever its result
			// code.
			XmCloudResult xmResult = mCloudResultMap.get(cameraId);
			if(xmResult.getCloud() != null)
			{
				xmCloudResult = xmResult;
				type = 1;
			}
			else if(xmResult.getUpdate() != null && xmResult.getUpdate().getResult_code() == 0)
			{
				xmCloudResult = xmResult;
				type = 2;
			}
			else
				cameraId = 0;
		}

		Logger2.h("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + type);
		// If the normal scan found nothing, type stays 0 and cameraId holds the last key scanned,
		// which is never used.
		if (type == 1) {
			showCloudDialog(cameraId, xmCloudResult);
		} else if (type == 2) {
			showCloudUpdateDialog(cameraId, xmCloudResult);
		}
	}

	/**
	 * Fetches the camera's cloud order info behind a loading indicator. A provider id above 0
	 * opens DevCloudActivity for that camera with request code 102. A lower provider id or an
	 * error shows the not-online toast instead.
	 */
	public final void requestCloudInfo(final int cameraId) {
		activity.showLoading();
		xmSystem.xmGetInfoManager(cameraId)
				.xmUpdateCloudInfoFromServer(
						new OnXmListener<XmCloudeOrderInfo>() {
							@Override
							public void onSuc(XmCloudeOrderInfo xmClouldInfo) {
								FragmentDeviceListV3.getBaseActivity22(FragmentDeviceListV3.this).dismissLoading();
								if (xmClouldInfo.getCloud_provider_id() <= 0) {
									ToastHelper
											.showLongResource(
													FragmentDeviceListV3.getBaseActivity26(FragmentDeviceListV3.this),
													R.string.camera_is_not_online);
									return;
								}
								Intent it = new Intent(getActivity(),
										DevCloudActivity.class);
								it.putExtra("device_camera_id",
										cameraId);
								startActivityForResult(it, 102);
								ActivityTransitionHelper
										.applyTransition(getActivity());
							}

							@Override
							public void onErr(XmErrInfo errInfo) {
								FragmentDeviceListV3.getBaseActivity14(FragmentDeviceListV3.this).dismissLoading();
								ToastHelper
										.showLongResource(
												FragmentDeviceListV3.getBaseActivity18(FragmentDeviceListV3.this),
												R.string.camera_is_not_online);
							}
						});
	}

	/**
	 * Shows the cloud offer for a camera. It requires a non-null getCloud(), which both callers in
	 * showCloudAndValueAddDialog guarantee for type 1.
	 */
	public final void showCloudDialog(final int cameraId, final XmCloudResult xmCloudResult) {
		DebugLogger.g("showCloudDialog XmCloudResult: " + xmCloudResult);
		if (xmCloudResult == null) return;
		DebugLogger.c("FragmentDeviceListV3","showCloudDialog url: " + xmCloudResult.getCloud().getStyle_1_image());
		String url = xmCloudResult.getCloud().getStyle_1_image();
		if (!TextUtils.isEmpty(url)) {
			// The cache name is the URL's last path segment under a CloudImage folder. For
			// example, an image URL ending in /img/a.png maps to CloudImage/a.png under
			// StoragePaths.getFilesDir().
			String fileName = StoragePaths.getFilesDir() + File.separator
			+ "CloudImage" + File.separator
			+ url.substring(url.lastIndexOf(File.separator) + 1);
			DebugLogger.c("FragmentDeviceListV3","showCloudDialog fileName: " + fileName);
			DebugLogger.g("showCloudDialog fileName: " + fileName);
			File file = new File(fileName);
			DebugLogger.c("FragmentDeviceListV3","showCloudDialog file.exists(): " + file.exists());
			DebugLogger.g("showCloudDialog file.exists(): " + file.exists());
			// A cached image is shown at once on the UI thread. Otherwise it is downloaded to the
			// same path, and the listener is given that path along with the result and camera.
			if (file.exists()) {
				activity.runOnUiThread(new CloudDialogTask(this,fileName, xmCloudResult, cameraId) );
			} else {
				FileDownloader.download(url, fileName, new CloudDownloadListener(this,xmCloudResult, cameraId, fileName) );
			}
		} else {
			// With no image URL, the text dialog is used. Confirm and cancel both call
			// updateDeviceState; only the last flag differs (true for confirm, false for cancel).
			showCloudInfoDialog(xmCloudResult.getCloud(), new DialogOkListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.updateDeviceState(FragmentDeviceListV3.this, cameraId, false, true);
				}
			}, new DialogCancelListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.updateDeviceState(FragmentDeviceListV3.this, cameraId, false, false);
				}
			});
		}
	}

	/**
	 * Returns the first camera, in the map's iteration order, that passes the same filters as the
	 * normal scan and whose cloud entry has priority 1. It returns -1 when none matches. The
	 * caller must first make sure mCloudResultMap is non-null.
	 */
	public final int getForcePopCameraId() {
		for (Integer key : mCloudResultMap.keySet()) {
			int cameraId = key;//当前的摄像机id
			XmCloudResult cloudResult = mCloudResultMap.get(key);
			DebugLogger.g("showCloudAndValueaddDialog getForcePop result: " + cloudResult);
			if (cloudResult == null) continue;
			DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 2");
			XmDevice tmpDev = xmSystem.xmFindDevice(cameraId);
			if (tmpDev == null)
				continue;
			DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 3");
			int ownerType = xmSystem.xmFindDevice(cameraId).getmOwnerType();
			if (ownerType != 0)
				continue;
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop mDevs.size(): " + mDevs.size());
			for (MdXmDevice device : mDevs) {
				if (device.getDevInfo().getmCameraId() == cameraId) {
					DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop device.isOnline(): " + device.isOnline());
					if (device.isOnline()) {
						if (cloudResult.getCloud() != null && cloudResult.getCloud().getPriority() == 1) return cameraId;
						break;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * After a 100 ms delay on handler7, shows the image dialog. The dialog is created once and
	 * reused, with its image and listeners replaced on each call. The info is recorded as shown
	 * through recordCloudInfoShown.
	 */
	public final void showCloudInformationImageDialog(final String imagePath, final XmCloudInformation xmClouldInfo, final DialogOkListener okListener, final DialogCancelListener cancelListener) {
		Logger2.h("FragmentDeviceListV3", "showCloudInformationDialog:");
		handler7.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this) == null) {
					FragmentDeviceListV3.assignImageDialog(FragmentDeviceListV3.this,
							new PwImageDialog(FragmentDeviceListV3.getHostActivity9(FragmentDeviceListV3.this)));
				}
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).setImagePath(imagePath);
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).setOkListener(okListener);
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).setCancelListener(cancelListener);
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).show();
				FragmentDeviceListV3.recordCloudInfoShown(FragmentDeviceListV3.this, xmClouldInfo);
			}
		}, 100);
	}

	// for notification permission
	public final long getNotificationRequestTime(Application application) {
		// With no host activity there is nothing to read, so 0 is returned.
		if(activity!=null){
			return activity.getLongPref("sp_notification_permission_request");
		}else{
			return 0L;
		}
	}

	/**
	 * Text version of the cloud offer. It is delayed 100 ms, reuses a single PwInfoDialog created
	 * lazily, and shows the entry's style_1_msg with confirm and cancel buttons.
	 */
	public final void showCloudInfoDialog(final XmCloudInformation xmClouldInfo, final DialogOkListener okListener, final DialogCancelListener cancelListener) {
		Logger2.h("FragmentDeviceListV3", "showCloudInformationDialog:");
		handler7.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this) == null) {
					FragmentDeviceListV3.assignCloudInfoDialog(FragmentDeviceListV3.this,
							new PwInfoDialog(FragmentDeviceListV3.getHostActivity28(FragmentDeviceListV3.this)));
				}
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setTitle(R.string.dialog_title);
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setContentText(xmClouldInfo.getStyle_1_msg());
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setOkTextRes(R.string.confirm, okListener);
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setCancelTextRes(R.string.cancel, cancelListener);
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).show();
				FragmentDeviceListV3.recordCloudInfoShown(FragmentDeviceListV3.this, xmClouldInfo);
			}
		}, 100);
	}

	/**
	 * Collects the device's 4G parameters inside a Runnable passed to TaskExecutor, then opens the
	 * cloud purchase screen. Two parameter sets are used: the cached device params, and the card
	 * params that may be read from the device.
	 */
	public final void gotoCloudPurchase(final MdXmDevice device) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				FragmentDeviceListV3.getLoadingActivity(FragmentDeviceListV3.this).showLoading();
				XmDevice xmDevice = device.getDevInfo();
				Xm4GDeviceParam xm4GDeviceParam = (Xm4GDeviceParam) FragmentDeviceListV3.getDeviceParamMap(FragmentDeviceListV3.this)
						.get(xmDevice.getmUuid());
				Xm4GDeviceParam xm4GDeviceCardParam = (Xm4GDeviceParam) FragmentDeviceListV3.getCardParamMap(FragmentDeviceListV3.this)
						.get(xmDevice.getmUuid());

				// On a cache miss, only this one device is queried, and a non-null answer is
				// stored back in the cache through putDeviceParam.
				if (xm4GDeviceParam == null) {
					List<MdXmDevice> tempMdXmDeviceList = new ArrayList<>();
					tempMdXmDeviceList.add(device);
					Map<String, Xm4GDeviceParam> map = CloudStoreUtil.query4GDeviceParams(
							FragmentDeviceListV3.getHostActivity2(FragmentDeviceListV3.this), tempMdXmDeviceList);
					xm4GDeviceParam = map.get(xmDevice.getmUuid());
					if (xm4GDeviceParam != null) {
						FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
						FragmentDeviceListV3.putDeviceParam(fragment, FragmentDeviceListV3.getDeviceParamMap(fragment), map, xmDevice.getmUuid());
					}
				}

				// Card params are requested from the device only when it is online, since an
				// offline device cannot answer.
				if (xm4GDeviceCardParam == null && device.isOnline()) {
					xm4GDeviceCardParam = FragmentDeviceListV3.getXmSystem5(FragmentDeviceListV3.this).
							xmGetInfoManager(device.getDevInfo().getmCameraId()).
							XmGet4gDeviceParams(FragmentDeviceListV3.getXmSystem3(FragmentDeviceListV3.this).xmGetCurAccount().getmUserId());
				}

				if (xm4GDeviceParam != null && xm4GDeviceCardParam != null) {
					// A differing IMSI or CGSN on an offline device stops the flow with an offline
					// toast. An online device with different values still continues.
					if ((!xm4GDeviceParam.getImsi().equals(xm4GDeviceCardParam.getImsi())
							|| !xm4GDeviceParam.getCgsn().equals(xm4GDeviceCardParam.getCgsn()))
							&& !device.isOnline()) {
						ToastHelper.showShortResource(FragmentDeviceListV3.getHostActivity22(FragmentDeviceListV3.this),R.string.offline);
						FragmentDeviceListV3.getHostActivity26(FragmentDeviceListV3.this).dismissLoading();
						return;
					}
				}

				// Empty strings are used so the IMSI and CGSN extras are never null when no card
				// params could be found.
				if (xm4GDeviceCardParam == null) {
					xm4GDeviceCardParam = new Xm4GDeviceParam();
					xm4GDeviceCardParam.setImsi("");
					xm4GDeviceCardParam.setCgsn("");
				}

				FragmentDeviceListV3.getHostActivity30(FragmentDeviceListV3.this).dismissLoading();
				Intent intent = new Intent(FragmentDeviceListV3.getHostActivity32(FragmentDeviceListV3.this), ActivityCloudStoragePurchase.class);
				intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
				intent.putExtra("sp_key_cloud_sign", 0);
				intent.putExtra("Mall_4G", true);
				intent.putExtra("IMSI", xm4GDeviceCardParam.getImsi());
				intent.putExtra("CGSN", xm4GDeviceCardParam.getCgsn());
				intent.putExtra("OnLine", device.isOnline());
				FragmentDeviceListV3.getHostActivity36(FragmentDeviceListV3.this).startActivity(intent);
				FragmentDeviceListV3.getHostActivity41(FragmentDeviceListV3.this).applyEnterTransition();
			}
		});
	}

	/**
	 * 显示解绑对话框
	 * 
	 * @param cameraId
	 */
	public final void showUnbindDialog(final int cameraId) {
		int resource = R.string.continue_to_unbind_the_camera;

		// The device is looked up again without a null check. Owner type 1 switches the message to
		// the shared-camera wording.
		MdXmDevice device  = deviceManager.getDeviceByCameraId(cameraId);
		if (device.getDevInfo().getmOwnerType() == 1) {
			resource = R.string.present_camera_will_be_relieve_share;
		}
		mDeviceUnbindDialog = activity.createPwDialog(
				R.string.dialog_title, resource, null, null, new DialogOkListener() {
					@Override
					public void onClick() {
						DebugLogger.g("==mDeviceUnbindDialog== ");
						// The device is looked up again on confirm because it may have been
						// removed while the dialog was open. A shared device calls
						// updateCameraState with the account's user id, and an owned one calls
						// onDeviceChanged.
						MdXmDevice device = FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).getDeviceByCameraId(cameraId);
						if (device == null) return;
						if (device.getDevInfo().getmOwnerType() == 1) {//Share device
							FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
							FragmentDeviceListV3.updateCameraState(fragment, cameraId, fragment.account.getmUserId());
						} else {
							DebugLogger.c("serverCode","DeviceUnBind: 2");
							FragmentDeviceListV3.onDeviceChanged(FragmentDeviceListV3.this, device.getDevInfo());
						}
					}
				}, null);
		mDeviceUnbindDialog.show();
	}

	/**
	 * 进入绑定设备流程
	 */
	public final void startBindDevice() {
		// A bind request with next disabled. When the manual-bind activity returns,
		// RESULT_BIND_MANUAL_NEXT is posted whatever the result code is.
		RequestBindBase request = new RequestBindBase(0, 1);
		request.setNeedNext(false);
		BizActivityUtil.startBindManualDetail((BaseActivity) getActivity(), request, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                BizActivityUtil.postBindResult(EnumResult.RESULT_BIND_MANUAL_NEXT);
            }
        });
	}

	/**
	 * Type 100 shows the entry's own title and content, and its "no more" button also saves the
	 * ignore choice through saveUpgradeIgnored. Type 101 shows the fixed upgrade tip, and its "no
	 * more" button only dismisses and reconnects. In both types, resume play calls
	 * updateDeviceItem with 2.
	 */
	public final void showUpgradeDialog(final DeviceEntry entry, final int type)
	{
		PwInfoDialog pwI = new PwInfoDialog(activity);
		// The dialog is kept in deviceInfoDialog because the "no more" handlers dismiss it through
		// that field.
		deviceInfoDialog = pwI;
		if( type == 100)
		{
			pwI.hideCancelButton();
			deviceInfoDialog.setTitleText(entry.title).setContentText(entry.content);
			deviceInfoDialog.setOkTextRes(R.string.goto_upgrade, new DialogOkListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.startUpgrade(FragmentDeviceListV3.this, entry.device);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.updateDeviceItem(FragmentDeviceListV3.this, entry.device, 2);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.accessDeviceInfoDialog(FragmentDeviceListV3.this).dismiss();
					FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).onDeviceReconnect(entry.device.getDevInfo().getmCameraId());
					FragmentDeviceListV3.saveUpgradeIgnored(FragmentDeviceListV3.this, entry.device);
				}
			});
		}
		else if( type == 101)
		{
			pwI.hideCancelButton();
			deviceInfoDialog.setContentTextRes(R.string.upgrade_ipc_tip);
			deviceInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.startUpgrade(FragmentDeviceListV3.this, entry.device);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.updateDeviceItem(FragmentDeviceListV3.this, entry.device, 2);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.accessDeviceInfoDialog(FragmentDeviceListV3.this).dismiss();
					FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).onDeviceReconnect(entry.device.getDevInfo().getmCameraId());
				}
			});
		}
		deviceInfoDialog.show();
	}

	/**
	 * The bind state is cleared before the permission check, so it is reset even when the user
	 * lacks permission to add a device.
	 */
	public final void addDevice() {
		app.setBindFlag(false);
		app.setBindDevice(null);
		// 添加前检测权限
		if(!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			ToastHelper.showShortResource(getActivity(), R.string.you_do_not_have_this_permission);
			return;
		}

		BizActivityUtil.startChooseDeviceType(activity, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Whatever the result, a refresh and reload are posted 1000 ms later. The refresh
				// runs only when the device status helper exists.
				FragmentDeviceListV3.accessHandler(FragmentDeviceListV3.this).postDelayed(new Runnable() {
					@Override
					public void run() {
						if( FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) != null )
						{
							DebugLogger.c("FragmentDeviceListV3","onReceive mMonitor.refresh(): 6");
							FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();
						}
						FragmentDeviceListV3.reloadAfterAdd(FragmentDeviceListV3.this);
					}
				},1000);
				// Only result codes 101 and 1 also reload the list at once. For example, a result
				// of 0 gets only the delayed refresh.
				if (resultCode != 101 && resultCode != 1) {
					return;
				}
				FragmentDeviceListV3.fetchDeviceList(FragmentDeviceListV3.this);
				FragmentDeviceListV3.refreshDeviceItems(FragmentDeviceListV3.this);

            }
        });
	}

}
