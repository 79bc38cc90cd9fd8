/*
 * Shows the alarm recordings of the user's own cameras for one chosen day, with filters for
 * device, alarm type and date, a multi-select edit mode and swipe-to-delete. List reloads go
 * through reloadAlarmsWithPermission, which checks storage permission first, and the adapter is
 * rebuilt from alarmFilesByCamera, selectedFiles, editMode and selectedAlarmTypes each time a
 * filter changes. Deleting removes local snapshots and database rows, merges each camera's
 * adjacent cloud time ranges and modifies that camera's index file. restartIndexing then walks
 * pendingCameraIds on a background HandlerThread, fetching credentials and uploading each camera's
 * index with up to two one-second retries per step. After the last camera the thread stops and the
 * list reloads.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.db.AlarmDaoFactory;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceRegistry;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.AlarmFileSorter;
import com.pelrelio.myutil.AppContext;
import com.pelrelio.myutil.FileDeleter;
import com.pelrelio.myutil.FileNameUtils;
import com.pelrelio.myutil.TimeFormatUtil;
import com.pelrelio.myutil.time.CalendarNavigator;
import com.pelrelio.myutil.time.DayRangeUtils;
import com.pelrelio.myutil.collection.ListMapUtils;
import com.pelrelio.myutil.path.AlarmPathBuilder;
import permission.PermissionResultListener;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullSwipeMenuListview.PullToRefreshSwipeMenuListView;
import com.pelrelio.widget.pullSwipeMenuListview.SwipeMenu;
import com.pelrelio.widget.pullSwipeMenuListview.SwipeMenuCreator;
import com.pelrelio.widget.pullSwipeMenuListview.SwipeMenuItem;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.handler.MessageDispatcher;
import com.nordaren.utils.handler.WeakRefHandler;
import com.nordaren.utils.log.Logger;
import com.nordaren.utils.thread.ThreadPool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs in one of two modes read from the arguments: launchState 0 shows the title and full filter
 * header, and launchState 1 limits the list to the device given in "intent_filter_device_id" and
 * shows only the date header.
 */
@Deprecated
public class V2AlarmFragmentLutec extends BaseFragment implements AlarmChangeListener, PermissionResultListener {

	@ViewInject(R.id.vFilterAct)
	private View filterActRow;
	@ViewInject(R.id.tvAct)
	private TextView actText;
	@ViewInject(R.id.ivAct)
	private ImageView actIcon;
	@ViewInject(R.id.vFilterDate)
	private View dateFilterRow;
	@ViewInject(R.id.tvDate)
	private TextView dateText;
	@ViewInject(R.id.ivDate)
	private ImageView dateIcon;
	@ViewInject(R.id.vAnchor)
	private View anchorView;
	@ViewInject(R.id.vFilterHeadOnlyDate)
	private View onlyDateHeader;
	@ViewInject(R.id.vOnlyDate)
	private View onlyDateRow;
	@ViewInject(R.id.tvOnlyDate)
	private TextView onlyDateText;
	@ViewInject(R.id.vLastDate)
	private View lastDateButton;
	@ViewInject(R.id.vNextDate)
	private View nextDateButton;
	@ViewInject(R.id.vPromptShare)
	private LinearLayout sharePromptLayout;
	@ViewInject(R.id.vAlarmSwipeList)
	private PullToRefreshSwipeMenuListView alarmListView;
	/**
	 * Looked up again from DeviceRegistry under "TAG_DEV_MONITOR" in loadDevices,
	 * onActivityCreated and the playback methods, so it can be null when nothing is registered.
	 */
	private DeviceMonitor deviceMonitor;
	/**
	 * After loadDevices this never is null and holds no shared or IoT devices; in launchState 1 it
	 * holds at most the argument's device.
	 */
	private List<MdXmDevice> devices;
	/**
	 * Keyed by camera id and rebuilt from devices on every loadDevices; handed to each new
	 * AlarmAdapter.
	 */
	private Map<Integer, MdXmDevice> devicesById;
	/**
	 * Null means "all devices", which refreshSelectedDevice passes to the adapter as -1.
	 */
	private MdXmDevice selectedDevice;
	/**
	 * The day being listed; the date picker replaces the instance, and the previous and next
	 * buttons move it in place.
	 */
	private Calendar calendar;
	AlarmAdapter alarmAdapter;
	/**
	 * Rows ticked in edit mode, or the single swiped row; removeLocalAlarms removes the locally
	 * stored entries from this list in place during a delete.
	 */
	private List<XmIndexAlarmFile> selectedFiles;
	private PwInfoDialog noResultDialog;
	private PwInfoDialog confirmDialog;
	private AlarmDeleteReceiver alarmDeleteReceiver;
	private AlarmHostCallback hostCallback;
	private NewAlarmReceiver newAlarmReceiver;
	private HandlerThread indexThread;
	private Handler indexHandler;
	/**
	 * Camera ids whose cloud index files must be uploaded again after a delete; IndexHandler reads
	 * it by currentIndex, so it must be filled before restartIndexing runs.
	 */
	private List<Integer> pendingCameraIds;
	private IAlarmDao alarmDao;
	/**
	 * Created lazily in onViewCreated and passed to each new adapter.
	 */
	Map<Integer, Integer> retryCounts;
	XmIndexAlarmFile highlightedFile;
	HandlerThread updateThread;
	UpdateHandler updateHandler;
	@ViewInject(R.id.lay_alarm_none)
	private LinearLayout emptyLayout;
	@ViewInject(R.id.v2_tv_addlayout)
	private RelativeLayout editToggleLayout;
	@ViewInject(R.id.tvEdit)
	private TextView editText;
	@ViewInject(R.id.vDeleteLayout)
	private View deleteBar;
	@ViewInject(R.id.vSelectAll)
	private View selectAllView;
	@ViewInject(R.id.vDelete)
	private View deleteView;
	@ViewInject(R.id.vTitle)
	private View titleRow;
	@ViewInject(R.id.v2_tv_title)
	private TextView titleText;
	@ViewInject(R.id.vFilterHead)
	private View filterHead;
	@ViewInject(R.id.vFilterDevice)
	private View deviceFilterRow;
	@ViewInject(R.id.vDeviceName)
	private AutoFitTextView deviceNameText;
	@ViewInject(R.id.ivDevice)
	private ImageView deviceIcon;
	/**
	 * Attempts at fetching cloud credentials for the current camera; reset to 0 per camera in
	 * queryCameraAlarms, so with maxRetries 2 a camera gets at most three fetches.
	 */
	private int cloudRetryCount = 0;
	private final int maxRetries = 2;
	/**
	 * Same scheme for the index upload: reset when credentials arrive, at most three uploads with
	 * uploadRetryLimit 2.
	 */
	private int uploadRetryCount = 0;
	private final int uploadRetryLimit = 2;
	private final int loadLimit = 2;
	private final int queryLimit = 2;
	/**
	 * An empty set means no type filter; showAlarmTypeFilter clears it and then adds two type
	 * codes for either specific choice.
	 */
	private Set<Integer> selectedAlarmTypes = new HashSet<>();
	private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	private final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	private boolean editMode = false;
	/**
	 * Taken from the "intent_state" argument; when it is missing or not an Integer the exception
	 * is swallowed and the value stays 0.
	 */
	private int launchState = 0;
	private int defaultDuration = 600;
	/**
	 * Position in pendingCameraIds for the index pass; restartIndexing sets it to 0 and
	 * processNextCamera advances it by one.
	 */
	private int currentIndex = -1;
	/**
	 * Camera id to that camera's alarm files, the source of every adapter; picking a date clears
	 * it before loading.
	 */
	Map<Integer, List<XmIndexAlarmFile>> alarmFilesByCamera = new ConcurrentHashMap<>();

	/**
	 * Pairs a camera-id filter with the number of devices it matches, plus a retry counter
	 * starting at 0.
	 */
	class DeviceCount {
		int cameraId;
		int count = 0;
		int retries = 0;

		public DeviceCount(int id, int total) {
			cameraId = id;
			count = total;
		}
	}

	/**
	 * Registered in onViewCreated; turns message 1001 into handleAlarmChange.
	 */
	private V2AlarmFragmentLutec.MessageCallback messageCallback = new V2AlarmFragmentLutec.MessageCallback();
	private UiHandler uiHandler = new UiHandler(this);
	/**
	 * Maps the adapter position to a file through getItems, so the position must index the
	 * adapter's current, filtered list.
	 */
	AlarmAdapter.AlarmItemClickListener itemClickListener = new AlarmAdapter.AlarmItemClickListener() {
		@Override
		public void onItemClick(int position) {
			XmIndexAlarmFile alarmFile = alarmAdapter.getItems().get(position);
			onAlarmFileClicked(alarmFile);
		}
	};
	private CaptureReceiver captureReceiver = new CaptureReceiver();

	/**
	 * Registers this fragment with the host activity before super.onCreate; onDestroy unregisters
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity.registerCallback(this);
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_alarm_lutec, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a current account the host activity is finished and none of the view setup below
		// runs.
		if (nordaRen.xmGetCurAccount() == null) {
			activity.finish();
		} else {
			ViewUtils.inject(this, view);
			titleText.setText(R.string.alarm);
			calendar = Calendar.getInstance();
			if (alarmDao == null) {
				alarmDao = AlarmDaoFactory.getAlarmDao(getActivity().getApplicationContext());
			}

			// Left null when the host does not implement AlarmHostCallback; finishDeletion checks
			// for that.
			if (getActivity() != null && getActivity() instanceof AlarmHostCallback) {
				hostCallback = (AlarmHostCallback) getActivity();
			}

			registerMessageCallback(messageCallback);
			startUpdateThread();
			selectedFiles = new ArrayList<>();

			try {
				launchState = (Integer) getArguments().get("intent_state");
			} catch (Exception e) {
			}

			// loadDevices reads launchState, so the argument must be parsed first or single-device
			// filtering would be skipped.
			loadDevices();
			updateHeaderVisibility();
			if (retryCounts == null) {
				retryCounts = new ConcurrentHashMap<>();
			}

			registerDeleteReceiver();
			newAlarmReceiver = new NewAlarmReceiver();
			registerActionReceiver(newAlarmReceiver, "com.xm.NewAlarmAction");
			alarmListView.setEmptyView(emptyLayout);
			deviceFilterRow.setOnClickListener(this);
			filterActRow.setOnClickListener(this);
			dateFilterRow.setOnClickListener(this);
			editToggleLayout.setOnClickListener(this);
			selectAllView.setOnClickListener(this);
			deleteView.setOnClickListener(this);
			onlyDateRow.setOnClickListener(this);
			lastDateButton.setOnClickListener(this);
			nextDateButton.setOnClickListener(this);
			// The swipe menu exists only outside edit mode; a swipe-delete replaces any selection
			// with that one row and then takes the same confirm path as the delete button.
			alarmListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (!editMode) {
						if (devices == null) {
							return;
						}

						selectedFiles.clear();
						XmIndexAlarmFile alarmFile = alarmAdapter.getItems().get(position);
						selectedFiles.add(alarmFile);
						onDeleteClicked();
					}

				}
			});
			// Only the header that updateHeaderVisibility shows for this mode gets the date; other
			// launchState values leave both date texts unset.
			if (launchState == 0) {
				dateText.setText(displayDateFormat.format(calendar.getTime()));
			} else if (launchState == 1) {
				onlyDateText.setText(displayDateFormat.format(calendar.getTime()));
			}

			try {
				// Registration errors are swallowed, so the fragment keeps working without capture
				// updates.
				IntentFilter intentFilter = new IntentFilter("com._360eyes.new_capture");
				this.getContext().registerReceiver(captureReceiver, intentFilter);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * UpdateHandler runs on this thread's looper and throttles list refreshes before posting them
	 * to the main thread.
	 */
	private void startUpdateThread() {
		updateThread = new HandlerThread("UpdateAlarmListThread");
		updateThread.start();
		updateHandler = new UpdateHandler(updateThread.getLooper());
	}

	/**
	 * Quits only a running thread; if the thread was never started the exception is swallowed.
	 */
	private void stopUpdateThread() {
		try {
			if (updateThread.isAlive()) {
				updateThread.quit();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onLazyLoad() {
		refreshIfDevicesLoaded();
	}

	/**
	 * A new thread is started for each index pass; IndexHandler stops it once every pending camera
	 * is done.
	 */
	private void startIndexThread() {
		indexThread = new HandlerThread("mUpIndexThread");
		indexThread.start();
		indexHandler = new IndexHandler(indexThread.getLooper());
	}

	private void stopIndexThread() {
		try {
			if (indexThread.isAlive()) {
				indexThread.quit();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Covers the whole day held in calendar and hands it to the credential and upload chain; a
	 * null id or an empty index file name skips straight to the next camera so the pass still
	 * finishes.
	 */
	private void queryCameraAlarms(final Integer cameraId) {
		if (cameraId == null) {
			processNextCamera();
		} else {
			Time requestTime = new Time();
			requestTime.set(calendar.getTimeInMillis());
			Time startTime = new Time();
			Time endTime = new Time();
			// Time.set takes second, minute, hour first, so these give 00:00:00 and 23:59:59 of
			// the same day.
			startTime.set(0, 0, 0, requestTime.monthDay, requestTime.month, requestTime.year);
			endTime.set(59, 59, 23, requestTime.monthDay, requestTime.month, requestTime.year);
			String timeSpan = TimeFormatUtil.formatDay(requestTime.toMillis(false));
			String baseName = FileNameUtils.getIndexFileName(timeSpan);
			if (!TextUtils.isEmpty(baseName)) {
				// The directory ends with a separator so the base name can be appended directly.
				String dirPath = AlarmPathBuilder.getIndexDir(nordaRen.xmGetCurAccount().getmUsername(),
						(int)cameraId, timeSpan) + File.separator;
				String filePath = dirPath + baseName;
				cloudRetryCount = 0;
				downloadCloudIndex(timeSpan, filePath, dirPath, startTime, endTime, requestTime, (int)cameraId);
			} else {
				processNextCamera();
			}

		}
	}

	/**
	 * 8 is View.GONE and 0 is View.VISIBLE: mode 1 swaps the title and full filter bar for the
	 * date-only header.
	 */
	private void updateHeaderVisibility() {
		if (launchState == 1) {
			titleRow.setVisibility(8);
			filterHead.setVisibility(8);
			onlyDateHeader.setVisibility(0);
		} else {
			titleRow.setVisibility(0);
			filterHead.setVisibility(0);
			onlyDateHeader.setVisibility(8);
		}
	}

	private void registerActionReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter intentFilter = new IntentFilter(action);
		activity.registerReceiver(receiver, intentFilter);
	}

	private void unregisterActionReceiver(BroadcastReceiver receiver) {
		activity.unregisterReceiver(receiver);
	}

	/**
	 * Builds devices and devicesById from the monitor, then in launchState 1 sets the initial
	 * device filter.
	 */
	private void loadDevices() {
		deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
		if (deviceMonitor != null) {
			devices = deviceMonitor.getDevices();
		}

		if (devices == null) {
			devices = new ArrayList<>();
		}

		// Walks backwards so removing index i leaves indices below it unchanged; with five
		// devices, removing the one at 3 still visits 2, 1 and 0 correctly.
		for (int i = devices.size() - 1; i >= 0; --i) {
			MdXmDevice device = (MdXmDevice) devices.get(i);
			if (device.getDevInfo().isShared()) {
				devices.remove(i);
			} else if (device.getDevInfo().isIotDevice()) {
				devices.remove(i);
			} else if (launchState == 1) {
				int deviceId = (Integer) getArguments().get("intent_filter_device_id");
				if (deviceId != device.getDevInfo().getmCameraId()) {
					devices.remove(i);
				}
			}
		}

		if (devices != null) {
			devicesById = new HashMap<>();
			Iterator<MdXmDevice> iterator = devices.iterator();

			while (iterator.hasNext()) {
				MdXmDevice device = (MdXmDevice) iterator.next();
				devicesById.put(device.getDevInfo().getmCameraId(), device);
			}
		}

		// Any exception while reading the argument resets the filter to null, which means all
		// devices.
		if (launchState == 1) {
			try {
				int filterId = (Integer) getArguments().get("intent_filter_device_id");
				this.selectedDevice = this.devicesById.get(filterId);
				if (this.selectedDevice != null && this.selectedDevice.getDevInfo().isShared()) {
					this.sharePromptLayout.setVisibility(0);
				}
			} catch (Exception e) {
				this.selectedDevice = null;
			}
		}

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
	}

	/**
	 * Request code 109 is the storage request made by reloads and deletes; only a denial is acted
	 * on, by sending 101 to uiHandler.
	 */
	@Override
	public void onPermissionResult(boolean isOk, int requestCode) {
		if (requestCode == 109) {
			if (!isOk) {
				uiHandler.sendEmptyMessage(101);
			}
		}

	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Fetches cloud credentials for the camera and the day in requestTime, then uploads the index
	 * file; errors are retried after 1 s on mainHandler. Example: three errors in a row move
	 * cloudRetryCount 0, 1, 2, and the third calls processNextCamera so one failing camera cannot
	 * stall the pass.
	 */
	private void downloadCloudIndex(final String timeSpan, final String filePath, final String dirPath,
									final Time startTime, final Time endTime, final Time requestTime,
									final int cameraId) {
		nordaRen.xmGetInfoManager((int)cameraId).xmGetCloudCredentialInfo(new OnXmListener() {
			public void onSuc(Object credentials) {
				handleCredentials((XmCloudCredentialInfo) credentials);
			}

			public void onErr(XmErrInfo xmErrInfo) {
				if (cloudRetryCount < maxRetries) {
					++cloudRetryCount;
					mainHandler.postDelayed(new Runnable() {
						public void run() {
							downloadCloudIndex(timeSpan, filePath, dirPath,
									startTime, endTime, requestTime, cameraId);
						}
					}, 1000L);
				} else {
					processNextCamera();
				}

			}

			public void handleCredentials(XmCloudCredentialInfo credentials) {
				// A fresh credential set starts the upload with its own retry budget.
				uploadRetryCount = 0;
				uploadCloudIndexFile(credentials, timeSpan, filePath, dirPath,
						startTime, endTime, cameraId);
			}
		}, requestTime);
	}

	/**
	 * Uploads the local index file to "timeSpan/indexFileName" on the cloud side; success and
	 * exhausted retries both advance to the next camera, and retries reuse the same credentials.
	 */
	private void uploadCloudIndexFile(final XmCloudCredentialInfo credentials, final String timeSpan,
									  final String filePath, final String dirPath, final Time startTime,
									  final Time endTime, final int cameraId) {
		String indexServerPath = timeSpan + "/" + FileNameUtils.getIndexFileName(timeSpan);
		nordaRen.xmUploadCloudIndexFile(cameraId, credentials, indexServerPath,
				filePath, "", new OnXmSimpleListener() {
					public void onErr(XmErrInfo xmErrInfo) {
						if (uploadRetryCount < uploadRetryLimit) {
							++uploadRetryCount;
							mainHandler.postDelayed(new Runnable() {
								public void run() {
									uploadCloudIndexFile(credentials, timeSpan, filePath, dirPath,
											startTime, endTime, cameraId);
								}
							}, 1000L);
						} else {
							processNextCamera();
						}

					}

					public void onSuc() {
						processNextCamera();
					}
				});
	}

	/**
	 * Advances before posting, so the message handled next reads the following camera;
	 * indexHandler must exist, which restartIndexing ensures.
	 */
	private void processNextCamera() {
		++currentIndex;
		Message msg = indexHandler.obtainMessage(1100);
		indexHandler.sendMessage(msg);
	}

	/**
	 * Builds a new adapter instead of notifying the old one so edit mode, selections, the type
	 * filter and the device filter are all picked up; type is a camera id or -1 for all devices.
	 */
	private void rebuildAlarmAdapter(int type) {
		alarmListView.setPullLoadEnable(false);
		alarmListView.setPullRefreshEnable(true);
		if (!editMode) {
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu, SwipeMenu secondaryMenu) {
					// 60 dp in pixels; at a density of 2.0 the delete button is 120 px wide.
					int _widget = (int) (60.0F * getResources().getDisplayMetrics().density);
					SwipeMenuItem item = new SwipeMenuItem(getContext());
					item.setWidth(_widget);
					item.setBackground(R.color.color_red);
					item.setIcon(R.drawable.delete_icon, R.color.color_white);
					menu.addMenuItem(item);
				}
			};
			alarmListView.setMenuCreator(creator);
		} else {
			alarmListView.setMenuCreator((SwipeMenuCreator) null);
		}

		Logger.d("123", "map size=" + alarmFilesByCamera.size());
		alarmAdapter = new AlarmAdapter(getContext(), alarmFilesByCamera, devicesById, retryCounts,
				itemClickListener, editMode, selectedFiles, type, selectedAlarmTypes);
		alarmAdapter.setHighlightedFile(highlightedFile);
		alarmListView.setAdapter(alarmAdapter);
		alarmListView.stopRefresh();
		// Pull-to-refresh reloads every device; load-more is disabled above and does nothing.
		alarmListView.setXListViewListener(new PullToRefreshSwipeMenuListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				V2AlarmFragmentLutec.this.reloadAlarms(0);
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void refreshIfDevicesLoaded() {
		if (devices != null && !devices.isEmpty()) {
			reloadAlarms(0);
		}

	}

	/**
	 * type 0 means all devices, a positive value one camera id.
	 */
	public void reloadAlarms(int type) {
		reloadAlarmsWithPermission(false, type);
	}

	/**
	 * requestPermission true also clears alarmFilesByCamera, which the date picker uses so the
	 * previous day's rows disappear; without storage permission the refresh spinner stops and
	 * permission is requested with code 109.
	 */
	public void reloadAlarmsWithPermission(boolean requestPermission, int type) {
		if (devices.isEmpty()) {
			alarmListView.stopRefresh();
		} else {
			if (requestPermission) {
				alarmFilesByCamera.clear();
			}

			if (PermissionUtil.hasPermission(activity, PermissionUtil.PermissionType.Storage)) {
				loadAlarmsForDevices(type);
			} else {
				alarmListView.stopRefresh();
				activity.requestPermission(activity, PermissionUtil.PermissionType.Storage, 109, true);
			}

		}
	}

	/**
	 * A positive cameraId limits the work to that camera; zero or less covers every device.
	 * Example: with cameraId 0 and three non-IoT devices, count is 3 and three ThreadPool tasks
	 * are queued.
	 */
	public void loadAlarmsForDevices(int cameraId) {
		if (devices != null && !devices.isEmpty()) {
			int count = 0;

			for (MdXmDevice device : devices) {
				if (cameraId > 0 ? cameraId == device.getDevInfo().getmCameraId() : !device.getDevInfo().isIotDevice()) {
					++count;
				}
			}

			DeviceCount deviceCount = new DeviceCount(cameraId, count);

			for (final MdXmDevice device : devices) {
				if (cameraId <= 0 || cameraId == device.getDevInfo().getmCameraId()) {
					ThreadPool.execute(new Runnable() {
						public void run() {
							int id = device.getDevInfo().getmCameraId();
						}
					});
				}
			}

		}
	}

	/**
	 * Must follow filling pendingCameraIds, since the first 1100 message reads it at index 0.
	 */
	public void restartIndexing() {
		startIndexThread();
		Logger.d("123", "alarm map clear");
		currentIndex = 0;
		Message msg = indexHandler.obtainMessage(1100);
		indexHandler.sendMessage(msg);
	}

	/**
	 * Outside edit mode a tap plays the file, except in launchState 1 where taps do nothing; in
	 * edit mode a tap toggles the file in selectedFiles, matched through contains and remove.
	 */
	public void onAlarmFileClicked(XmIndexAlarmFile alarmFile) {
		if (!editMode) {
			if (launchState != 1) {
				playAlarmFile(alarmFile);
			}

		} else {
			if (selectedFiles.contains(alarmFile)) {
				selectedFiles.remove(alarmFile);
			} else {
				selectedFiles.add(alarmFile);
			}

			alarmAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The dialog is created once and reused; OK opens live view for the camera, Cancel just
	 * closes.
	 */
	private void showRealtimeDialog(final int cameraId) {
		if (noResultDialog == null) {
			noResultDialog = new PwInfoDialog(activity);
		}

		noResultDialog.setOkButton(R.string.realTime, new DialogOkListener() {
			@Override
			public void onOk() {
				openPlayActivity(cameraId);
			}
		}).setCancelButton(R.string.cancel, new DialogCancelListener() {
			@Override
			public void onCancel() {
			}
		}).setMessage(R.string.recoed_searching_result_none);
		noResultDialog.show();
	}

	/**
	 * Passes only the camera id, with none of the playback extras startPlayback adds.
	 */
	private void openPlayActivity(final int cameraId) {
		mainHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
				intent.putExtra("ID", cameraId);
				startActivity(intent);
				activity.onStartNewActivity();
			}
		});
	}

	private void refreshSelectedDevice() {
		if (selectedDevice == null) {
			rebuildAlarmAdapter(-1);
		} else {
			rebuildAlarmAdapter(selectedDevice.getDevInfo().getmCameraId());
		}

	}

	/**
	 * Pending 1001 messages are removed first, so a burst of changes ends in one reload carrying
	 * the latest alarm; b delays it by 100 ms.
	 */
	@Override
	public void onAlarmChanged(boolean b, DbXmAlarm dbAlarm) {
		if (alarmHandler != null) {
			alarmHandler.removeMessages(1001);
			Message msg = alarmHandler.obtainMessage(1001);
			if (dbAlarm != null) {
				msg.obj = dbAlarm;
			}

			alarmHandler.sendMessageDelayed(msg, b ? 100L : 0L);
		}
	}

	/**
	 * Skipped while hidden; a null alarm reloads all devices, otherwise only that alarm's camera.
	 */
	private void handleAlarmChange(DbXmAlarm dbAlarm) {
		if (this.isVisible()) {
			if (dbAlarm == null) {
				reloadAlarms(0);
			} else {
				reloadAlarms(dbAlarm.getCameraId());
			}
		}

	}

	/**
	 * The adapter is null until the first load, so the exception is swallowed here.
	 */
	public void onResume() {
		super.onResume();

		try {
			this.alarmAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.v2_tv_addlayout:
				toggleEditMode();
				break;
			case R.id.vLastDate:
				CalendarNavigator.toPreviousDay(this.calendar);
				this.dateText.setText(this.displayDateFormat.format(this.calendar.getTime()));
				this.onlyDateText.setText(this.displayDateFormat.format(this.calendar.getTime()));
				this.reloadAlarms(0);
				break;
			case R.id.vNextDate:
				// Stops at today so no future day can be chosen; the day steps, unlike the date
				// picker, do not clear the map before reloading.
				if (CalendarNavigator.isSameDay(Calendar.getInstance(), this.calendar)) {
					break;
				}

				CalendarNavigator.toNextDay(this.calendar);
				this.dateText.setText(this.displayDateFormat.format(this.calendar.getTime()));
				this.onlyDateText.setText(this.displayDateFormat.format(this.calendar.getTime()));
				this.reloadAlarms(0);
				break;
			case R.id.vFilterAct:
				this.showAlarmTypeFilter();
				break;
			case R.id.vFilterDate:
				showDatePicker();
				break;
			case R.id.vFilterDevice:
				showDeviceFilter();
				break;
			case R.id.vOnlyDate:
				showDatePicker();
				break;
			case R.id.vSelectAll:
				selectAllAlarms();
				break;
			case R.id.vDelete:
				onDeleteClicked();
		}

	}

	/**
	 * Does nothing with an empty selection, so no confirm dialog appears for zero items.
	 */
	private void onDeleteClicked() {
		if (!selectedFiles.isEmpty()) {
			showDeleteConfirm();
		}
	}

	/**
	 * Selects exactly what the adapter shows, so rows hidden by the current filters stay
	 * unselected.
	 */
	private void selectAllAlarms() {
		selectedFiles.clear();
		List<XmIndexAlarmFile> files = alarmAdapter.getItems();
		selectedFiles.addAll(files);
		alarmAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode first so a filter change cannot keep a stale selection; the popup is half
	 * the screen width and wraps its content.
	 */
	private void showDeviceFilter() {
		exitEditMode();
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		ListView listView = new ListView(getContext());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
		listView.setLayoutParams(params);
		DeviceFilterAdapter adapter = new DeviceFilterAdapter(getContext(), devices);
		listView.setAdapter(adapter);
		final PopupWindow popup = new PopupWindow(listView, metrics.widthPixels / 2, -2);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(resources.getDrawable(R.drawable.rect_corner_stroke1));
		deviceNameText.setTextColor(Color.BLUE);
		deviceIcon.setImageResource(R.drawable.upward);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				deviceNameText.setTextColor(getResources().getColor(R.color.color_primary_black));
				deviceIcon.setImageResource(R.drawable.downward);
			}
		});
		popup.showAsDropDown(deviceFilterRow);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				// Row 0 is "All Devices", so device rows are shifted by one: position 3 picks
				// devices.get(2).
				if (position == 0) {
					selectedDevice = null;
					deviceNameText.setText(R.string.All_Devices);
				} else {
					selectedDevice = (MdXmDevice) devices.get(position - 1);
					deviceNameText.setText(selectedDevice.getDevInfo().getmName());
				}

				refreshSelectedDevice();
			}
		});
	}

	/**
	 * Row 0 shows all types and rows 1 and 2 each select two type codes; the set is cleared first
	 * so "all" leaves it empty.
	 */
	private void showAlarmTypeFilter() {
		exitEditMode();
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		ListView listView = new ListView(getContext());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
		listView.setLayoutParams(params);
		final List<String> strings = new ArrayList<>();
		strings.add(this.getResources().getString(R.string.alarm_type_normal));
		strings.add(this.getResources().getString(R.string.alarm_type_pir));
		AlarmTypeFilterAdapter adapter = new AlarmTypeFilterAdapter(this.getContext(), strings);
		listView.setAdapter(adapter);
		final PopupWindow popup = new PopupWindow(listView, metrics.widthPixels / 2, -2);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(resources.getDrawable(R.drawable.rect_corner_stroke1));
		actText.setTextColor(Color.BLUE);
		actIcon.setImageResource(R.drawable.upward);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				actText.setTextColor(getResources().getColor(R.color.color_primary_black));
				actIcon.setImageResource(R.drawable.downward);
			}
		});
		popup.showAsDropDown(filterActRow);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				V2AlarmFragmentLutec.this.selectedAlarmTypes.clear();
				String name;
				if (position == 0) {
					V2AlarmFragmentLutec.this.actText.setText(R.string.All_Activities);
				} else {
					name = (String)strings.get(position - 1);
					V2AlarmFragmentLutec.this.actText.setText(name);
					if (position == 1) {
						V2AlarmFragmentLutec.this.selectedAlarmTypes.add(101);
						V2AlarmFragmentLutec.this.selectedAlarmTypes.add(3);
					} else if (position == 2) {
						V2AlarmFragmentLutec.this.selectedAlarmTypes.add(102);
						V2AlarmFragmentLutec.this.selectedAlarmTypes.add(41);
					}
				}

				V2AlarmFragmentLutec.this.refreshSelectedDevice();
			}
		});
	}

	/**
	 * Opens a full-width calendar; a chosen day replaces calendar and triggers a reload that
	 * clears the old entries first.
	 */
	private void showDatePicker() {
		exitEditMode();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final CustomCalendarView calendarView = new CustomCalendarView(getContext(), calendar);
		Resources resources = AppContext.getInstance().getContext().getResources();
		List<String> weekList = new ArrayList<>();
		weekList.add(resources.getString(R.string.sunday));
		weekList.add(resources.getString(R.string.monday));
		weekList.add(resources.getString(R.string.tuesday));
		weekList.add(resources.getString(R.string.wednesday));
		weekList.add(resources.getString(R.string.thursday));
		weekList.add(resources.getString(R.string.friday));
		weekList.add(resources.getString(R.string.saturday));
		calendarView.setWeekStr(weekList);
		final PopupWindow popup = new PopupWindow(calendarView, metrics.widthPixels, -2);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));
		calendarView.setOnClickListener(new CustomCalendarView.CalendarViewListener() {
			@Override
			public void onDateSelected(Calendar day) {
				popup.dismiss();
				// The picker's own Calendar becomes the fragment's, so later day steps change that
				// object in place.
				V2AlarmFragmentLutec.this.calendar = day;
				V2AlarmFragmentLutec.this.dateText.setText(displayDateFormat.format(calendar.getTime()));
				V2AlarmFragmentLutec.this.onlyDateText.setText(displayDateFormat.format(calendar.getTime()));
				reloadAlarmsWithPermission(true, 0);
			}

			@Override
			public void onDayClicked(int type, String dayString) {
			}

			@Override
			public void onMonthChanged(Calendar month) {
			}

			@Override
			public void onPreviousMonth() {
				calendarView.monthChange(-1);
			}

			@Override
			public void onNextMonth() {
				calendarView.monthChange(1);
			}
		});
		dateText.setTextColor(Color.BLUE);
		dateIcon.setImageResource(R.drawable.upward);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				dateText.setTextColor(getResources().getColor(R.color.color_primary_black));
				dateIcon.setImageResource(R.drawable.downward);
			}
		});
		if (launchState == 0) {
			popup.showAsDropDown(anchorView);
		} else {
			// 80 is Gravity.BOTTOM: in single-device mode the calendar appears at the bottom of
			// the window.
			popup.showAtLocation(this.activity.getWindow().getDecorView(), 80, 0, 0);
		}

	}

	/**
	 * Only refreshes the date labels and rebuilds the adapter from the current map; nothing is
	 * fetched again.
	 */
	public void refreshDateViews() {
		dateText.setText(displayDateFormat.format(calendar.getTime()));
		onlyDateText.setText(displayDateFormat.format(calendar.getTime()));
		refreshSelectedDevice();
	}

	private void toggleEditMode() {
		if (editMode) {
			exitEditMode();
		} else {
			enterEditMode();
		}

	}

	/**
	 * Refused while the map has no entries; otherwise clears the selection, shows the delete bar
	 * and rebuilds so the adapter gets editMode true and the swipe menu is removed.
	 */
	private void enterEditMode() {
		if (!editMode) {
			if (alarmFilesByCamera == null || alarmFilesByCamera.isEmpty()) {
				return;
			}

			editMode = true;
			editText.setText(R.string.cancel);
			editText.setTextColor(getResources().getColor(R.color.color_white));
			deleteBar.setVisibility(0);
			selectedFiles.clear();
			refreshSelectedDevice();
		}

	}

	/**
	 * Mirror of enterEditMode; also called by every filter popup and after a delete.
	 */
	private void exitEditMode() {
		if (editMode) {
			editMode = false;
			editText.setText(R.string.select);
			editText.setTextColor(getResources().getColor(R.color.color_white));
			deleteBar.setVisibility(8);
			selectedFiles.clear();
			refreshSelectedDevice();
		}

	}

	/**
	 * The delete goes ahead only when storage permission is already held; otherwise permission is
	 * requested with code 109.
	 */
	private void showDeleteConfirm() {
		confirmDialog = activity.createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items,
				null, null, new DialogOkListener() {
					@Override
					public void onOk() {
						if (PermissionUtil.hasPermission(activity, PermissionUtil.PermissionType.Storage)) {
							deleteCloudAlarms();
						} else {
							activity.requestPermission(activity, PermissionUtil.PermissionType.Storage, 109, true);
						}

					}
				}, null);
		confirmDialog.show();
	}

	/**
	 * Checks each selection against today's range, not the shown day: reason 2 on any file blocks
	 * the whole delete, and reason 1 files are counted. Example: three files with reasons 0, 1, 0
	 * give a count of 1 below 3, so a confirm drops that file and deletes the other two; all three
	 * at 1 only shows a toast.
	 */
	private void deleteCloudAlarms() {
		if (selectedFiles != null && !selectedFiles.isEmpty()) {
			final long[] range = new long[2];
			DayRangeUtils.getDayRange(Calendar.getInstance(), range);
			int deleteStatus = 0;
			int containsPickAlarm = 0;
			Iterator<XmIndexAlarmFile> iterator = selectedFiles.iterator();

			while(iterator.hasNext()) {
				final XmIndexAlarmFile file = (XmIndexAlarmFile)iterator.next();
				int reason = file.canBeDeleteWithReason(range);
				if (reason == 1) {
					++containsPickAlarm;
				} else if (reason == 2) {
					deleteStatus = 1;
					break;
				}
			}

			if (deleteStatus != 0) {
				ToastUtil.show(activity, R.string.lutec_can_not_delete_today_cloud_alarm);
			} else if (containsPickAlarm == selectedFiles.size()) {
				ToastUtil.show(activity, R.string.lutec_select_item_not_contain_cloud_alarm);
			} else if (containsPickAlarm > 0) {
				confirmDialog = activity.createInfoDialog(R.string.reminder, R.string.lutec_only_support_delete_cloud_alarm,
						null, null, new DialogOkListener() {
							@Override
							public void onOk() {
								// Walks backwards so removals do not skip the next element.
								for(int i = selectedFiles.size() - 1; i >= 0; --i) {
									if (((XmIndexAlarmFile)selectedFiles.get(i)).canBeDeleteWithReason(range) == 1) {
										selectedFiles.remove(i);
									}
								}

								finishDeletion();
							}
						}, (DialogCancelListener)null);
				confirmDialog.show();
			} else {
				finishDeletion();
			}

		}
	}

	/**
	 * Deletes snapshots for every selected file, then removes locally stored alarms from the
	 * database and from selectedFiles, so only cloud entries reach the grouping and merge below.
	 */
	private void finishDeletion() {
		if (pendingCameraIds == null) {
			pendingCameraIds = new ArrayList<>();
		} else {
			pendingCameraIds.clear();
		}

		deleteLocalSnapshots(selectedFiles);
		removeLocalAlarms(selectedFiles);
		// The merge joins only neighbours in list order, so it depends on this sort.
		AlarmFileSorter.sort(selectedFiles, true);
		Map<Integer, List<XmIndexAlarmFile>> filesByCamera = new HashMap<>();
		Iterator<XmIndexAlarmFile> iterator = selectedFiles.iterator();

		while(iterator.hasNext()) {
			XmIndexAlarmFile file = (XmIndexAlarmFile)iterator.next();
			ListMapUtils.addToList(filesByCamera, file.getCameraId(), file);
		}

		Set<Integer> cameraIdSet = new HashSet<>();
		Iterator<Integer> ids = filesByCamera.keySet().iterator();

		while(ids.hasNext()) {
			Integer id = (Integer)ids.next();
			cameraIdSet.add(id);
		}

		// These ids drive the upload pass started by restartIndexing.
		pendingCameraIds.addAll(cameraIdSet);
		// Merge each camera's back-to-back time ranges into single index entries
		Map<Integer, List<XmIndexAlarmFile>> selectedIndexFiles = new HashMap<>();

		List<XmIndexAlarmFile> files;
		XmIndexAlarmFile current;
		XmIndexAlarmFile existingLastFile;
		Iterator<Integer> item = filesByCamera.keySet().iterator();
		while (item.hasNext()) {
			Integer index = (Integer)item.next();
			if (!selectedIndexFiles.containsKey(index)) {
				List<XmIndexAlarmFile> newList = new ArrayList<>();
				selectedIndexFiles.put(index, newList);
			}

			files = filesByCamera.get(index);
			List<XmIndexAlarmFile> mergedFiles = (List)selectedIndexFiles.get(index);

			// Ranges join only when a start equals the previous end exactly. Example: [100,200],
			// [200,300], [400,500] become [100,300] and [400,500].
			for(int i = 0; i < files.size(); ++i) {
				current = files.get(i);
				if (i == 0) {
					// Merged entries are new objects, so the selected files keep their own times.
					existingLastFile = new XmIndexAlarmFile();
					existingLastFile.setStartTime(current.getStartTime());
					existingLastFile.setEndTime(current.getEndTime());
					existingLastFile.setCameraId(current.getCameraId());
					mergedFiles.add(existingLastFile);
				} else {
					existingLastFile = (XmIndexAlarmFile)mergedFiles.get(mergedFiles.size() - 1);
					if (current.getStartTime() == existingLastFile.getEndTime()) {
						existingLastFile.setEndTime(current.getEndTime());
					} else {
						XmIndexAlarmFile newIndexFile = new XmIndexAlarmFile();
						newIndexFile.setStartTime(current.getStartTime());
						newIndexFile.setEndTime(current.getEndTime());
						newIndexFile.setCameraId(current.getCameraId());
						mergedFiles.add(newIndexFile);
					}
				}
			}
		}

		Iterator<Integer> cameraIds = selectedIndexFiles.keySet().iterator();

		while(cameraIds.hasNext()) {
			Integer index = (Integer)cameraIds.next();
			files = selectedIndexFiles.get(index);
			Iterator<XmIndexAlarmFile> fileIterator = files.iterator();

			while(fileIterator.hasNext()) {
				XmIndexAlarmFile indexFile = fileIterator.next();
				// The index path and the day start passed on come from the shown day in calendar,
				// the same day the upload pass will use.
				String timeSpan = TimeFormatUtil.formatDay(calendar.getTimeInMillis());
				String dirPath = AlarmPathBuilder.getIndexDir(this.nordaRen.xmGetCurAccount().getmUsername(),
						indexFile.getCameraId(), timeSpan) + File.separator;
				String baseName = FileNameUtils.getIndexFileName(timeSpan);
				String filePath = dirPath + File.separator + baseName;
				long[] range = new long[2];
				DayRangeUtils.getDayRange(calendar, range);
				this.nordaRen.xmModifyCloudIndexFile(indexFile.getStartTime(),
						indexFile.getEndTime(), filePath, range[0]);
			}
		}

		// The success toast appears right away, before the upload pass has finished; exitEditMode
		// clears selectedFiles and rebuilds the list.
		exitEditMode();
		restartIndexing();
		if (hostCallback != null) {
			hostCallback.onAlarmsDeleted();
		}

		ToastUtil.show(activity, R.string.delete_cloud_success);
	}

	/**
	 * Changes the given list in place, removing each entry that carries a DbXmAlarm, and deletes
	 * those rows in a single alarmDao call.
	 */
	private void removeLocalAlarms(List<XmIndexAlarmFile> aFiles) {
		if (aFiles != null) {
			List<DbXmAlarm> alarms = new ArrayList<>();

			for(int i = aFiles.size() - 1; i >= 0; --i) {
				XmIndexAlarmFile aFile = aFiles.get(i);
				DbXmAlarm alarm = aFile.getDbAlarm();
				if (alarm != null) {
					alarms.add(alarm);
					aFiles.remove(i);
				}
			}

			if (!alarms.isEmpty()) {
				alarmDao.remove(alarms);
			}

		}
	}

	/**
	 * The snapshot path is the account's snapshot directory for the camera plus the converted
	 * start time and ".jpg"; it runs on every selected file, including locally stored alarms.
	 */
	private void deleteLocalSnapshots(List<XmIndexAlarmFile> aFiles) {
		for(int i = 0; i < aFiles.size(); ++i) {
			XmIndexAlarmFile aFile = aFiles.get(i);
			long nTime = DayRangeUtils.convertCloudTime(aFile.getStartTime());
			int nDevId = aFile.getCameraId();
			final String filePath = AlarmPathBuilder.getSnapshotDir(XmSystem.getInstance().xmGetCurAccount().getmUserId(),
					nDevId) + File.separator + nTime + ".jpg";
			FileDeleter.delete(filePath);
		}

	}

	/**
	 * Each unregister is wrapped because unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered, as after the no-account exit in onViewCreated.
	 */
	public void onDestroy() {
		super.onDestroy();

		try {
			this.getActivity().unregisterReceiver(alarmDeleteReceiver);
		} catch (Exception e) {
		}

		try {
			this.unregisterActionReceiver(newAlarmReceiver);
			this.activity.unregisterCallback(this);
			this.getActivity().unregisterReceiver(captureReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.activity.unregisterCallback(this);
		this.stopIndexThread();
		this.stopUpdateThread();
	}

	private void registerDeleteReceiver() {
		alarmDeleteReceiver = new AlarmDeleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ALARM_DELETE_ACTION");
		this.getActivity().registerReceiver(alarmDeleteReceiver, intentFilter);
	}

	/**
	 * Posts the label and list refresh to the UI thread for the delete broadcast.
	 */
	private void refreshOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				refreshDateViews();
			}
		});
	}

	/**
	 * For an alarm stored locally it first asks for device recordings around the alarm window:
	 * none opens the live-view dialog, otherwise playback starts; a file without a stored alarm
	 * starts playback straight away.
	 */
	private void playAlarmFile(final XmIndexAlarmFile alarmFile) {
		DeviceMonitor deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
		if (deviceMonitor != null) {
			MdXmDevice device = deviceMonitor.getDevice(alarmFile.getCameraId());
			if (device != null) {
				DbXmAlarm alarm = alarmFile.getDbAlarm();
				if (alarm != null) {
					// Shift the alarm window by the local zone and DST offset, widened by 20 s each side
					Calendar ca = Calendar.getInstance();
					// Fields 15 and 16 are Calendar.ZONE_OFFSET and DST_OFFSET in milliseconds.
					// Example at UTC+1 without DST: offset 3,600,000, so a begin of 1,000 s gives
					// a start of 1,000,000 minus 3,600,000 minus 20,000 ms.
					int zoneOffset = ca.get(15);
					int dstOffset = ca.get(16);
					int offset = zoneOffset + dstOffset;
					long alarmStart = alarm.getBeginTime() * 1000L;
					// The offset is taken out here already, so the end gets only the 20 s margin
					// added below.
					long alarmEnd = alarm.getEndTime() * 1000L - (long)offset;
					Time startTime = new Time();
					startTime.set(alarmStart - (long)offset - 20000L);
					Time endTime = new Time();
					endTime.set(alarmEnd + 20000L);
					activity.showProgress();
					nordaRen.xmGetRemoteDeviceListFromNet(alarm.getCameraId(), startTime,
							endTime, new OnXmListener() {
								public void onSuc(Object files) {
									handleRemoteFiles((List)files);
								}

								public void onErr(XmErrInfo xmErrInfo) {
									// Listener callbacks are moved to the main thread before the
									// progress and the UI are touched.
									mainHandler.post(new Runnable() {
										public void run() {
											activity.closeProgress();
											ToastUtil.show(activity, R.string.record_searching_fail);
										}
									});
								}

								public void handleRemoteFiles(final List<XmRemoteFile> files) {
									mainHandler.post(new Runnable() {
										public void run() {
											activity.closeProgress();
											if (files.size() == 0) {
												showRealtimeDialog(alarmFile.getCameraId());
											} else {
												startPlayback(alarmFile);
											}

										}
									});
								}
							});
				} else {
					startPlayback(alarmFile);
				}
			}
		}

	}

	/**
	 * Passes the file's remote files, or a one-item list built from the file itself, plus begin
	 * and end times converted by cloud or local rules depending on whether a stored alarm exists.
	 */
	private void startPlayback(XmIndexAlarmFile alarmFile) {
		DeviceMonitor deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
		if (deviceMonitor != null) {
			int cameraId = alarmFile.getCameraId();
			MdXmDevice device = deviceMonitor.getDevice(cameraId);
			if (device != null) {
				Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
				intent.putExtra("ID", cameraId);
				intent.putExtra("DEVINFORMATION", device);
				List<XmRemoteFile> remoteFiles = alarmFile.getRemoteFiles();
				if (remoteFiles == null) {
					remoteFiles = new ArrayList<>();
					remoteFiles.add(alarmFile.toRemoteFile());
				}

				intent.putParcelableArrayListExtra("ListRemoteFile", (ArrayList)remoteFiles);
				long begin;
				long end;
				if (alarmFile.getDbAlarm() == null) {
					begin = DayRangeUtils.convertCloudTime(alarmFile.getStartTime());
					end = DayRangeUtils.convertCloudTime(alarmFile.getEndTime());
				} else {
					begin = DayRangeUtils.convertLocalTime(alarmFile.getStartTime());
					end = DayRangeUtils.convertLocalTime(alarmFile.getEndTime());
				}

				intent.putExtra("RemoteBeginTime", begin);
				intent.putExtra("RemoteEndTime", end);
				intent.putExtra("NeedPlayBack", true);
				// Index type 1 asks for cloud playback; alarm_type is 2 for index type 0, 1 for
				// index type 1 and 0 for any other value.
				boolean needPlayCloud = alarmFile.getIndexType() == 1;
				intent.putExtra("NeedPlayCloud", needPlayCloud);
				intent.putExtra("from_alarm", true);
				intent.putExtra("alarm_item", alarmFile);
				int alarmType = 0;
				if (alarmFile.getIndexType() == 0) {
					alarmType = 2;
				} else if (alarmFile.getIndexType() == 1) {
					alarmType = 1;
				}

				intent.putExtra("alarm_type", alarmType);
				startActivity(intent);
				activity.onStartNewActivity();
			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Refreshes the visible rows for a new capture, only in single-device mode and only once an
	 * adapter exists.
	 */
	private class CaptureReceiver extends BroadcastReceiver {
		private CaptureReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com._360eyes.new_capture") && V2AlarmFragmentLutec.this.launchState == 1 && V2AlarmFragmentLutec.this.alarmAdapter != null) {
				V2AlarmFragmentLutec.this.alarmAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Refreshes the labels and rebuilds from the current map without fetching again.
	 */
	private class NewAlarmReceiver extends BroadcastReceiver {
		private NewAlarmReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.xm.NewAlarmAction")) {
					refreshDateViews();
				}

			}
		}
	}

	private class AlarmDeleteReceiver extends BroadcastReceiver {
		private AlarmDeleteReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ALARM_DELETE_ACTION")) {
				refreshOnUiThread();
			}

		}
	}

	/**
	 * Turns message 1001 into handleAlarmChange, passing its alarm or null for a full reload.
	 */
	private class MessageCallback implements MessageDispatcher.Callback {
		private MessageCallback() {
		}

		@Override
		public boolean handleMessage(Object caller, Message msg) {
			if (msg.what == 1001) {
				DbXmAlarm alarm = null;
				if (msg.obj != null) {
					alarm = (DbXmAlarm)msg.obj;
				}

				handleAlarmChange(alarm);
			}

			return false;
		}
	}

	/**
	 * Runs on the index thread: 1100 handles the camera at currentIndex, and 1101 ends the pass by
	 * stopping the thread, reloading the list and closing the progress.
	 */
	class IndexHandler extends Handler {
		public IndexHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1100:
					Logger.d("123", "currentPos:" + currentIndex + ",size=" + pendingCameraIds.size());
					// With two cameras, indices 0 and 1 are queried, and the next
					// processNextCamera makes it 2, which ends the pass.
					if (currentIndex >= pendingCameraIds.size()) {
						indexHandler.sendEmptyMessage(1101);
					} else {
						Integer targetId = (Integer)pendingCameraIds.get(currentIndex);
						Logger.d("123", "xmGetInfoManager begin:" + System.currentTimeMillis());
						queryCameraAlarms(targetId);
					}
					break;
				case 1101:
					Logger.d("123", "MSG_CLOSE_PROGRESS begin:" + System.currentTimeMillis());
					stopIndexThread();
					reloadAlarms(0);
					activity.closeProgress();
			}

		}
	}

	/**
	 * Throttles message 10000 to at most one list rebuild per 1000 ms. Example: a refresh at t=0
	 * and messages at t=300 and t=500 give one delayed message for t=1000, since the second finds
	 * nextSendTime already ahead of it.
	 */
	class UpdateHandler extends Handler {
		public final int intervalMillis;
		public long lastSentTime;
		public long nextSendTime;

		public UpdateHandler(Looper looper) {
			super(looper);
			this.intervalMillis = 1000;
			this.lastSentTime = 0L;
			this.nextSendTime = 0L;
		}

		public void handleMessage(Message msg) {
			if (msg.what == 10000) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - this.lastSentTime >= 1000L) {
					this.lastSentTime = currentTime;
					Log.i("PwLog", "download index:update ui list");
					// The rebuild touches views, so it is posted to the main thread instead of
					// running on this looper.
					mainHandler.post(new Runnable() {
						public void run() {
							refreshSelectedDevice();
						}
					});
				} else {
					Log.i("PwLog", "download index:update ui post msg");
					if (this.nextSendTime < currentTime) {
						this.nextSendTime = this.lastSentTime + 1000L;
						this.sendEmptyMessageDelayed(10000, this.nextSendTime - currentTime);
					}
				}
			}

		}
	}

	/**
	 * Receives 101 from onPermissionResult when storage permission is denied.
	 */
	private static class UiHandler extends WeakRefHandler<V2AlarmFragmentLutec> {
		public UiHandler(V2AlarmFragmentLutec f) {
			super(f);
		}

		@Override
		public void handle(V2AlarmFragmentLutec fragment, Message msg) {
			int what = msg.what;
		}
	}
}
