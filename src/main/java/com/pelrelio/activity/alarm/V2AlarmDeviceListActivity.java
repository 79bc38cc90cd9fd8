/*
 * Lists the stored alarms of one camera inside a begin/end window passed in the intent, lets the
 * user select and delete them, and on tap routes to a picture screen, a cloud playback or live
 * view. onCreate loads the cloud plan asynchronously and the alarms synchronously from the DAO,
 * then builds the views around the shared alarmList and selectedAlarms lists that the adapter also
 * reads. A tap checks camera version and storage location, then either opens V2DownPicActivity or
 * downloads the day's cloud index, merges its files into segments and offers playback or live
 * view. remoteBeginTime and remoteEndTime are set per tap and may be shifted before playback reads
 * them. Leaving the screen clears the new-alarm records of the window.
 */
package com.pelrelio.activity.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.main.AlarmListAdapter;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.AlarmDaoFactory;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.device.DeviceMonitor;
import com.pelrelio.device.DeviceRegistry;
import com.pelrelio.model.MdXmAlarm;
import com.pelrelio.myutil.CountryCloudUtil;
import com.pelrelio.myutil.FileNameUtils;
import com.pelrelio.myutil.TimeFormatUtil;
import com.pelrelio.myutil.path.StoragePaths;
import permission.PermissionResultListener;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.myview.selection.AlarmSelectionManager;
import com.pelrelio.myview.selection.ListViewHost;
import com.pelrelio.myview.selection.SelectionListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import app.handler.WeakHandler;
import com.nordaren.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 报警画面
 *
 */
@Deprecated
public class V2AlarmDeviceListActivity extends BaseActivity implements PermissionResultListener{
	private Context context = this;
	private LinearLayout emptyLayout; //无报警
	/**
	 * True while every listed alarm is selected; it decides whether the check-all button clears or
	 * fills the selection and which label it shows.
	 */
	private boolean allSelected = false;
	/**
	 * In edit mode a tap toggles selection instead of opening the alarm.
	 */
	private boolean editMode = false;
    /**
     * Replaced by a fresh list on every loadAlarms call, so each reload must be pushed to the
     * adapter again through setData.
     */
    private ArrayList<MdXmAlarm> alarmList;
	/**
	 * Passed to the adapter's constructor and never reassigned, only cleared, so adapter and
	 * activity keep seeing the same selection.
	 */
	private ArrayList<MdXmAlarm> selectedAlarms = new ArrayList<MdXmAlarm>();
	private ListView alarmListView;
	private PwInfoDialog deleteDialog,gotoLookDialog,realTimeDialog;
	private AlarmListAdapter alarmAdapter;
	/**
	 * Animates row removal and reports the removed rows back through selectionListener.
	 */
	AlarmSelectionManager selectionManager;

	private AutoFitTextView selectButton;
	private TextView checkAllTextView,deleteTextView;

	/**
	 * Saved when scrolling stops and used to restore the list position in onResume.
	 */
	private int scrollY,scrollX;
	/**
	 * Window bounds from the intent, defaulting to 0; they are cast to int wherever the new-alarm
	 * DAO takes them.
	 */
	private long alarmBeginTime;
	private long alarmEndTime;
	/**
	 * Milliseconds of the tapped alarm, shifted by zone and DST offset in checkCloudRecord and
	 * possibly moved by isContain before gotoPlayback sends them.
	 */
	private long remoteBeginTime;
	private long remoteEndTime;


	/**
	 * Stays null until the plan request succeeds with a non-zero provider id; while null,
	 * getCloudAlarmSegment keeps files of any age.
	 */
	private XmCloudeOrderInfo cloudOrderInfo;
	/**
	 * Start of the plan's retention in seconds, 0 until the plan arrives.
	 */
	private int cloudStartTime;
	private IXmFilePlayCtrl filePlayController;
	private IAlarmDao alarmDao;
	private INewAlarmDao newAlarmDao;
	private int cameraId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The account check must come before the DAO and camera setup below, which all read the
        // current account or camera.
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_v2_alarm_device_list);
		if(xmSystem.xmGetCurAccount() == null){
			finish();
			return;
		}
		Intent intent = getIntent();

		newAlarmDao = AlarmDaoFactory.getNewAlarmDao(this);
		alarmDao = AlarmDaoFactory.getAlarmDao(this);
		cameraId = intent.getIntExtra("device_camera_id", 0);
		filePlayController = xmSystem.xmGetFilePlayController();
		// The controller is set up before loadAlarms because loadAlarms asks it for each picture's
		// security type.
		filePlayController.setCurCameraId(cameraId);
		alarmBeginTime = intent.getLongExtra("alarm_begin_time", 0);
		alarmEndTime = intent.getLongExtra("alarm_end_time", 0);
		// Asynchronous: the alarm list and views are built without waiting, so cloudOrderInfo can
		// still be null if the user taps early.
		loadCloudOrderInfo();
		// loadAlarms runs before initViews because the adapter is built around the list it fills.
		loadAlarms((int)alarmBeginTime,(int)alarmEndTime);
		initViews();
		Log.i("PwLog", "this is V2AlarmDeviceListActivity");
    }

	private void loadCloudOrderInfo(){
		// The loading indicator is hidden on both the error and the success callback.
		showLoading();
		OnXmListener listener = new OnXmListener() {
			@Override
			public void onErr(XmErrInfo errInfo) {
				hideLoading();
				Log.i("PwLog", "AAAAA V2AlarmDeviceListActivity -> xmUpdateCloudInfoFromServer onErr:"+errInfo.errCode);
			}

			@Override
			public void onSuc(Object o) {
				handleCloudInfo((XmCloudeOrderInfo) o);
			}

			public void handleCloudInfo(XmCloudeOrderInfo orderInfo) {
				hideLoading();
				if (orderInfo.getCloud_provider_id() != 0) {
					cloudOrderInfo = orderInfo;
					// The second '|'-separated field of the plan config is read as a day count.
					String days = cloudOrderInfo.getConfig().split("\\|")[1];
					int dayNum = Integer.valueOf(days);
					// With 7 days the start is now in seconds minus 604800.
					cloudStartTime = (int) ((System.currentTimeMillis() / 1000) - dayNum * 24 * 60 * 60);
				}
			}
		};
		xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(listener);
	}

	private void loadAlarms(int starttime, int endtime) {
		// The list is replaced first, so with no account or a null query result the screen shows
		// an empty list rather than stale rows.
		alarmList = new ArrayList<MdXmAlarm>();
		if(xmSystem.xmGetCurAccount()==null){
			return;
		}
		ArrayList<DbXmAlarm> dbAlarms = (ArrayList<DbXmAlarm>) alarmDao.queryByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, starttime, endtime);
		if(dbAlarms == null){
			return;
		}
		for (int j=0;j<dbAlarms.size();j++) {
			MdXmAlarm alarm = new MdXmAlarm();
			alarm.setmAlarm(dbAlarms.get(j));

			// The security flag is touched only when a controller and a picture path exist; a
			// missing file counts as not secured, and security types 1 and 2 count as secured.
			if(filePlayController!=null&&!TextUtils.isEmpty(dbAlarms.get(j).getPath())){
				File jpgfile = new File(dbAlarms.get(j).getPath());
				if(jpgfile.exists()){
					if(filePlayController.getJpgSecurityType(dbAlarms.get(j).getPath()) == 1||filePlayController.getJpgSecurityType(dbAlarms.get(j).getPath()) == 2){
						alarm.setSecurity(true);
					}else{
						alarm.setSecurity(false);
					}
				}else {
					alarm.setSecurity(false);
				}
			}

			alarmList.add(alarm);
		}
	}

	private void initViews() {
		setTitleRes(R.string.alarm);
		bindClick(R.id.btn_bar_back);
		bindClick(R.id.lin_select);
		selectButton = (AutoFitTextView)findViewById(R.id.btn_common_title_next);
		selectButton.setText(getResources().getString(R.string.select));
		selectButton.setVisibility(View.VISIBLE);
		selectButton.setOnClickListener(this);
		emptyLayout = (LinearLayout)findViewById(R.id.lay_alarm_none);
		// emptyLayout is looked up just above, so the empty state is shown before the list is even
		// built.
		updateEmptyView();
		deleteTextView = (TextView) findViewById(R.id.tv_photo_delete);
		checkAllTextView = (TextView)findViewById(R.id.tv_photo_checkall);
		alarmListView = (ListView) findViewById(R.id.lv_alarm_info_device_list);
		// The adapter gets the same list objects the activity edits, so notifyDataSetChanged is
		// enough after a selection change.
		alarmAdapter = new AlarmListAdapter(alarmList,selectedAlarms,this,xmSystem.xmGetCurAccount().getmUserId());
		alarmAdapter.setXmSystem(xmSystem);
		alarmAdapter.setBeginTime(alarmBeginTime);
		alarmAdapter.setEndTime(alarmEndTime);
		alarmListView.setAdapter(alarmAdapter);
		selectionManager = new AlarmSelectionManager(new ListViewHost(alarmListView), selectionListener);
		alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,final int position,
									long id) {
				// Reset so that each tap allows one retry of the credential request and one of the
				// index download.
				retryDownload = false;
				retryCredential = false;
				if (!editMode) {
					if (PermissionUtil.hasPermission(V2AlarmDeviceListActivity.this, PermissionUtil.PermissionType.Storage)) {
						// Opening an alarm removes its new-alarm record before any lookup starts.
						newAlarmDao.deleteByRecord(alarmList.get(position).getmAlarm().getRecordId());
						showLoading();
						// The loading indicator stays up through the version, storage-location and
						// cloud lookups; every exit path below hides it.
						xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {

							@Override
							public void onErr(XmErrInfo errInfo) {
								versionValid = false;
								hideLoading();
								openDownPic(position);
							}
							@Override
							public void onSuc(Object o) {
								final String version = (String)o;
								// A camera below the minimum cloud version, or any error in the
								// chain, falls back to the picture screen.
								boolean isValid = xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version);
								if(!isValid){
									versionValid = false;
									hideLoading();
									openDownPic(position);
									return;
								}
								handleCameraVersion();
							}

							public void handleCameraVersion(){
								xmSystem.xmGetInfoManager(cameraId).xmGetRecordStorageLocation(new OnXmListener() {

									@Override
									public void onErr(XmErrInfo errInfo) {
										versionValid = false;
										hideLoading();
										openDownPic(position);
									}

									@Override
									public void onSuc(Object o) {
										XmRecordStorageLocation storageLocation= (XmRecordStorageLocation)o;
										// Only storage mode 1 goes on to the cloud record lookup;
										// any other mode opens the picture screen.
										if(storageLocation.getMode() == 1){
											checkCloudRecord(position);
										}else{
											hideLoading();
											versionValid = false;
											openDownPic(position);
										}
									}
								});
							}
						});

					}else{

						// The request code 109 is matched again in onPermissionResult.
						requestPermission(V2AlarmDeviceListActivity.this,
								PermissionUtil.PermissionType.Storage,
								109,
								true);
					}
				}else{
					// In edit mode the title shows the selection count and the check-all label is
					// recomputed: with 3 alarms, selecting the third switches it to inverse,
					// deselecting one switches it back to select all.
					MdXmAlarm alarm = (MdXmAlarm) adapterView.getAdapter().getItem(position);
					toggleSelection(alarm);
					alarmAdapter.notifyDataSetChanged();
	                if (selectedAlarms.size() == 0) {
	                	setTitleText("");
	                } else {
	                    String selected = V2AlarmDeviceListActivity.this.getActivityContext().getString(R.string.choosed) + selectedAlarms.size() + V2AlarmDeviceListActivity.this.getActivityContext().getString(R.string.pieces);
	                    setTitleText(selected);
	                }
	                if(selectedAlarms.size()==alarmList.size()){
	                	allSelected = true;
	                	checkAllTextView.setText(R.string.inverse);
	                }
	                if(selectedAlarms.size()<alarmList.size()){
	                	allSelected = false;
	                	checkAllTextView.setText(R.string.select_all);
	                }
				}
			}

		});
		alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Offsets are stored only when the list has come to rest (state 0 is idle).
				if (scrollState == 0) {
					scrollX = alarmListView.getScrollX();
					scrollY = alarmListView.getScrollY();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		checkAllTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filling the selection skips null rows and rows already selected, so no alarm is
				// added twice.
				if(allSelected){
					selectedAlarms.clear();
					allSelected = false;
					checkAllTextView.setText(R.string.select_all);
				}else{
					for (int i = 0; i < alarmList.size(); i++) {
						if(alarmList.get(i) == null){
							continue;
						}
		                if (!selectedAlarms.contains(alarmList.get(i))) {
		                	selectedAlarms.add(alarmList.get(i));
		                } 
					}
					allSelected = true;
					checkAllTextView.setText(R.string.inverse);
				}
	            alarmAdapter.notifyDataSetChanged();
                if (selectedAlarms.size() == 0) {
                	setTitleText("");
                } else {
                    String selected = V2AlarmDeviceListActivity.this.getActivityContext().getString(R.string.choosed) + selectedAlarms.size() + V2AlarmDeviceListActivity.this.getActivityContext().getString(R.string.pieces);
                    setTitleText(selected);
                }
			}
		});
		deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the button does nothing; the confirm dialog is built once
				// and reused.
				if(selectedAlarms.size()>0){
					if(deleteDialog == null){
						deleteDialog = createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items,null,null, new DialogOkListener() {
							@Override
							public void onConfirm() {
								deleteSelected();
							}
						},null);
					}
					deleteDialog.show();
				}
			}
		});
		// Registered here and unregistered in onDestroy; when onCreate returns early the receiver
		// stays null and onDestroy skips it.
		newAlarmReceiver = new NewAlarmReceiver();
		registerActionReceiver(newAlarmReceiver, "com.xm.NewAlarmAction");
	}

	/**
	 * Set to false on every path where a tap falls back to the picture screen.
	 */
	boolean versionValid = true;
	/**
	 * Each flag allows one retry; both are reset on every tap.
	 */
	private boolean retryCredential = false;
	private boolean retryDownload = false;

	private void checkCloudRecord(final int position){
		Calendar instance = Calendar.getInstance(); 
		// Converts the alarm's second-based times to milliseconds and subtracts zone plus DST
		// offset. At UTC+8 without DST, a begin of 86400 s becomes 86400000 - 28800000 = 57600000
		// ms.
		int s = instance.get(Calendar.ZONE_OFFSET); //得到时区偏差量，不同时区手机显示时间不一样
		int t = instance.get(Calendar.DST_OFFSET); //得到夏令时偏差量
		remoteBeginTime = alarmList.get(position).getmAlarm().getBeginTime()*1000L - (s+t);
		remoteEndTime = alarmList.get(position).getmAlarm().getEndTime()*1000L - (s+t);
		Time startTime = new Time();
		startTime.set(remoteBeginTime);
		loadDayIndex(startTime);
	}

    /**
     * Builds the whole day of the alarm, 00:00:00 to 23:59:59 (Time.set takes second, minute,
     * hour, day, month, year), and the index file name for that date. With no index name the chain
     * stops and live view is offered.
     */
    private void loadDayIndex(Time begin){
    	 Time startTime = new Time();
    	 Time endTime = new Time();
    	 String daytime = TimeFormatUtil.formatDate(begin.toMillis(false));
		 startTime.set(0,0,0,begin.monthDay,begin.month,begin.year);
		 endTime.set(59,59,23,begin.monthDay,begin.month,begin.year);
		 final String indexname = FileNameUtils.getIndexFileName(daytime);
		if (!TextUtils.isEmpty(indexname)) {
			// The local index path is a per-user, per-camera, per-day directory with a trailing
			// separator plus the index file name.
			String indexPath = StoragePaths.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId, daytime) + File.separator;
			String cloudIndexPath = indexPath + indexname;
			fetchCloudCredential(daytime, cloudIndexPath, indexPath, startTime, endTime, begin);
		}else{
			hideLoading();
			Log.i("PwLog", "TextUtils.isEmpty(indexname)");
			Log.i("PwLog", "AAAAA  V2AlarmDeviceListActivity TextUtils.isEmpty(indexname)");
			uiHandler.post(new Runnable() {
				public void run() {
					showRealTimeDialog();
				}
			});
		}
    }

	private void fetchCloudCredential(final String daytime,final String cloudIndexPath,final String indexPath,final Time startTime,final Time endTime,final Time begin) {
		// On the first failure the same request is posted again after one second; on the second
		// the live-view dialog is shown. Success passes an empty country to the download.
		xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener() {
			@Override
			public void onErr(XmErrInfo errInfo) {
				if(!retryCredential){
					Log.i("PwLog", "AAAAA  V2AlarmDeviceListActivity getCloudCredentialInfo onErr1:"+errInfo.errCode);
					retryCredential = true;
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							fetchCloudCredential(daytime, cloudIndexPath, indexPath, startTime, endTime,begin);
						}
					},1000);
					return;
				}
				hideLoading();
				Log.i("PwLog", "getCloudCredentialInfo onErr");
				Log.i("PwLog", "AAAAA  V2AlarmDeviceListActivity getCloudCredentialInfo onErr2:"+errInfo.errCode);
				uiHandler.post(new Runnable() {
					public void run() {
						showRealTimeDialog();
					}
				});
			}

			@Override
			public void onSuc(Object o) {
				XmCloudCredentialInfo credentialInfo = (XmCloudCredentialInfo) o;
				downloadCloudIndex(credentialInfo, daytime, cloudIndexPath, indexPath, startTime, endTime,begin,"");
			}
		},begin);
	}

    private void downloadCloudIndex(final XmCloudCredentialInfo credentialInfo,final String daytime,final String cloudIndexPath,final String indexPath,final Time startTime,final Time endTime,final Time begin,String country){
    	// The remote name is the date folder plus the same index file name used locally, so the
    	// download lands at cloudIndexPath.
    	String cloudFileName = daytime + "/" + FileNameUtils.getIndexFileName(daytime);
    	Log.i("PwLog", "mCameraId:"+cameraId+", credentialInfo:"+credentialInfo.getCloud_provider_id()+", cloudFileName:"
    			+cloudFileName+", indexPath:"+cloudIndexPath);
			xmSystem.xmDowncloudFile(cameraId, credentialInfo, cloudFileName, cloudIndexPath, country, new OnXmSimpleListener() {

				@Override
				public void onSuc() {
					searchCloudIndex(cloudIndexPath, indexPath, startTime, endTime);
				}

				@Override
				public void onErr(XmErrInfo errInfo) {
					// The first failure retries once after a second with the country from
					// CountryCloudUtil, switching the cloud country first when the error code is 6
					// or 7; the second failure offers live view.
					if(!retryDownload){
						Log.i("PwLog", "AAAAA  V2AlarmDeviceListActivity downloadCloudIndex onErr1:"+errInfo.errCode);
						retryDownload = true;
						if (errInfo.errCode == 6 || errInfo.errCode == 7) {
							CountryCloudUtil.switchCloudCountry(appContext,xmSystem.xmGetUserLoginCountry());
						}
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								downloadCloudIndex(credentialInfo, daytime, cloudIndexPath, indexPath, startTime, endTime,begin,CountryCloudUtil.getCloudCountry(appContext,xmSystem.xmGetUserLoginCountry()));
							}
						},1000);
						return;
					}
					hideLoading();
					Log.i("PwLog", "downloadCloudIndex onErr");
					Log.i("PwLog", "AAAAA  V2AlarmDeviceListActivity downloadCloudIndex onErr2:"+errInfo.errCode);
					uiHandler.post(new Runnable() {
						public void run() {
							showRealTimeDialog();
						}
					});

				}

			});

	}

	/**
	 * Parses the downloaded index for the day range in seconds, turns it into merged segments and
	 * tests the alarm time, first exactly and then with shifts. Any hit offers playback; a missing
	 * file, a null parse result or no hit offers live view.
	 */
	private void searchCloudIndex(String cloudIndexPath,String indexPath,Time startTime,Time endTime){
		File file = new File(cloudIndexPath);
		List<AlarmSegment> alarmSegments;
		if(file.exists()){
			List<XmCloudInfo> mCloudFiles = xmSystem.parseCloudFileByIndex(indexPath, startTime.toMillis(false)/1000, endTime.toMillis(false)/1000);
			if (mCloudFiles != null) {
				List<XmRemoteFile> files = parseCloudFileToRemoteFile(mCloudFiles);
				alarmSegments = getCloudAlarmSegment(files);
				// The exact check runs first, so an exact hit leaves remoteBeginTime unchanged.
				if(isContain(alarmSegments,remoteBeginTime,false)){
					hideLoading();
					uiHandler.post(new Runnable() {
						public void run() {
							showGotoLookDialog();
						}
					});
					return;
				}
				if(isContain(alarmSegments,remoteBeginTime,true)){
					hideLoading();
					uiHandler.post(new Runnable() {
						public void run() {
							showGotoLookDialog();
						}
					});
					return;
				}
			}
		}
		hideLoading();
		Log.i("PwLog", "showGotoRealPlayDialog");
		uiHandler.post(new Runnable() {
			public void run() {
				uiHandler.post(new Runnable() {
					public void run() {
						showRealTimeDialog();
					}
				});
			}
		});
		
	}

	/**
	 * Entries with an empty cloud path are skipped; begin and end seconds become Time values, and
	 * the file name is the last element of the cloud path.
	 */
	private List<XmRemoteFile> parseCloudFileToRemoteFile(List<XmCloudInfo> startFiles) {
		Log.i("PwLog", "parseCloudFileToRemoteFile:begin "+ Logger.timestamp());
		List<XmRemoteFile> remoteFiles = new ArrayList<XmRemoteFile>();
		if (startFiles != null) {
			for (int leg = 0; leg < startFiles.size(); leg++) {
				if(TextUtils.isEmpty(startFiles.get(leg).getCloudFilePath())){
					continue;
				}
				Time beginTime = new Time();
				beginTime.set(startFiles.get(leg).getBegintime() * 1000L);
				Time endTime = new Time();
				endTime.set(startFiles.get(leg).getEndtime() * 1000L);
				XmRemoteFile xmRemoteFile = new XmRemoteFile();
				xmRemoteFile.setStartTime(beginTime);
				xmRemoteFile.setEndTime(endTime);
				xmRemoteFile.setFileName(new File(startFiles.get(leg).getCloudFilePath()).getName());
				xmRemoteFile.setFilePath(startFiles.get(leg).getCloudFilePath());
				xmRemoteFile.setFileSize(0);
				remoteFiles.add(xmRemoteFile);
			}
		}
		return remoteFiles;
	}

	/**
	 * Drops files that ended before now minus the plan's days (no cutoff when the plan is null)
	 * and merges each file into the previous segment when the previous kept file's end lies inside
	 * its range. Files 10:00-10:05, 10:05-10:10 and 10:20-10:25 give segments 10:00-10:10 and
	 * 10:20-10:25. Only neighbours in list order are compared.
	 */
	private List<AlarmSegment> getCloudAlarmSegment(List<XmRemoteFile> originfiles) {
		List<AlarmSegment> newfiles = new ArrayList<>();
		AlarmSegment newfile;
		XmRemoteFile lastfile = null;
		long timeTaoCan = 0;
		if(cloudOrderInfo!=null){
			String day = cloudOrderInfo.getConfig().split("\\|")[1];
			long days = Long.valueOf(day);
			// Computed in long so a long plan does not overflow the millisecond count.
			long dayMills = days*24*60*60*1000;
			timeTaoCan = System.currentTimeMillis() - dayMills;
			Log.i("PwLog", "mCloudeOrderInfo.getConfig:"+cloudOrderInfo.getConfig()+", days:"+days+
					", timeTaoCan:"+timeTaoCan+",getOrder_start_time:"+cloudOrderInfo.getOrder_start_time());
		}else{
			Log.i("PwLog", "mCloudeOrderInfo==null");
			Log.i("PwLog", "AAAAA  mCloudeOrderInfo==null");
		}
		for (int i = 0; i < originfiles.size(); i++) {
			if (originfiles.get(i).getEndTime().toMillis(false) < timeTaoCan) {
				continue;
			}
			if (lastfile == null) {
				newfile = new AlarmSegment();
				newfile.beginTime = originfiles.get(i).getStartTime();
				newfile.endTime = originfiles.get(i).getEndTime();
				newfile.file = originfiles.get(i);
				newfiles.add(newfile);
			} else if (lastfile.getEndTime().toMillis(false) >= originfiles.get(i).getStartTime().toMillis(false) && lastfile.getEndTime().toMillis(false) <= originfiles.get(i).getEndTime().toMillis(false)) {
				newfile = new AlarmSegment();
				// The merged segment keeps the begin of the segment it replaces and takes the new
				// file's end.
				newfile.beginTime = newfiles.get(newfiles.size()-1).beginTime;
				newfiles.remove(newfiles.size()-1);
				newfile.endTime = originfiles.get(i).getEndTime();
				newfile.file = originfiles.get(i);
				newfiles.add(newfile);
			} else {
				newfile = new AlarmSegment();
				newfile.beginTime = originfiles.get(i).getStartTime();
				newfile.endTime = originfiles.get(i).getEndTime();
				newfile.file = originfiles.get(i);
				newfiles.add(newfile);
			}
			lastfile = originfiles.get(i);
		}
		return newfiles;
	}

	/**
	 * One merged span of cloud recording; file holds the last file merged into it.
	 */
	public class AlarmSegment{
		public Time beginTime;
		public Time endTime;
		public XmRemoteFile file;

		AlarmSegment() {
		}
	}

	/**
	 * With pre false, the alarm time must fall inside a merged segment. With pre true, it is
	 * retried at -10 s, then +10 s up to +50 s, and remoteBeginTime is moved by the same step on a
	 * hit so playback starts inside the recording. Times at or before cloudStartTime never match,
	 * so alarms older than the plan's retention are reported as having no record. Note the lower
	 * bound is compared in milliseconds and, for the forward steps, the upper bound with the bare
	 * step added.
	 */
	private boolean isContain(List<AlarmSegment> segments,long time,boolean pre){
		for (int i = 0; i < segments.size(); i++) {
			if(time > cloudStartTime){
				if(!pre){
					if ((time >= segments.get(i).beginTime.toMillis(false) && time <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime!");
						return true;
					}
				}else{
					// For each segment all shifts are tried before the next segment, so the first
					// segment with any hit decides the shift.
					if (((time - 10*1000) >= segments.get(i).beginTime.toMillis(false) && (time - 10*1000) <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime - 10*1000;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime - 10!");
						return true;
					}
					if (((time + 10*1000) >= segments.get(i).beginTime.toMillis(false) && (time + 10) <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime+10*1000;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime + 10!");
						return true;
					}
					if (((time + 20*1000) >= segments.get(i).beginTime.toMillis(false) && (time + 20) <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime+20*1000;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime + 20!");
						return true;
					}
					if (((time + 30*1000) >= segments.get(i).beginTime.toMillis(false) && (time + 30) <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime+30*1000;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime + 30!");
						return true;
					}
					if (((time + 40*1000) >= segments.get(i).beginTime.toMillis(false) && (time + 40) <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime+40*1000;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime + 40!");
						return true;
					}
					if (((time + 50*1000) >= segments.get(i).beginTime.toMillis(false) && (time + 50) <= segments.get(i).endTime.toMillis(false))) {
						remoteBeginTime = remoteBeginTime+50*1000;
						Log.i("PwLog", "V2AlarmDeviceListActivity isContain at startTime + 50!");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Built once and reused; the positive button opens live view and cancel only dismisses.
	 */
	private void showRealTimeDialog(){
		if(realTimeDialog == null){
			realTimeDialog = new PwInfoDialog(this);
			realTimeDialog.setPositiveButton(R.string.realTime,new DialogOkListener() {
				@Override
				public void onConfirm() {
					gotoRealPlay();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogCancelListener() {
				@Override
				public void onCancel() {
				}
			})
			.setMessage(R.string.recoed_searching_result_none);
		}
		realTimeDialog.show();
	}

	/**
	 * Built once and reused; the positive button opens playback at the current remoteBeginTime and
	 * remoteEndTime.
	 */
	private void showGotoLookDialog(){
		if(gotoLookDialog == null){
			gotoLookDialog = new PwInfoDialog(this);
			gotoLookDialog.setPositiveButton(R.string.record_goto_look, new DialogOkListener() {
				@Override
				public void onConfirm() {
					gotoPlayback();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogCancelListener() {
				@Override
				public void onCancel() {
				}
			})
			.setMessage(R.string.recoed_search_finish_tip);
		}
		gotoLookDialog.show();
	}

	private void gotoRealPlay(){
		uiHandler.post(new Runnable() {
			public void run() {
				// Live view gets only the camera id.
				Intent intent = new Intent(getActivityContext(), V2DevicePlayActivity.class);
				intent.putExtra("ID", cameraId);
				startActivity(intent);
				playOpenAnim();
			}
		});
	}

	private void gotoPlayback(){
		uiHandler.post(new Runnable() {
			public void run() {
				DeviceMonitor monitor = (DeviceMonitor)DeviceRegistry
						.getByTag("TAG_DEV_MONITOR");
				// Playback opens only when the monitor is registered under its tag and knows the
				// camera; otherwise the tap does nothing.
				if (monitor == null) {
					return;
				}
				if(monitor.getDevice(cameraId) == null){
					return;
				}
				Intent intent = new Intent(getActivityContext(), V2DevicePlayActivity.class);
				intent.putExtra("ID", cameraId);
				intent.putExtra("RemoteBeginTime", remoteBeginTime);
				intent.putExtra("RemoteEndTime", remoteEndTime);
				intent.putExtra("NeedPlayBack", true);
				startActivity(intent);
				playOpenAnim();
			}
		});
	}

	private void openDownPic(int position){
		// Started for a result so onActivityResult can close this screen once the child has left
		// no alarms in the window.
		Intent intent = new Intent(V2AlarmDeviceListActivity.this,V2DownPicActivity.class);
		Bundle mybundle = new Bundle();
		mybundle.putSerializable("cur_alarm", (MdXmAlarm)alarmAdapter.getItem(position));
		intent.putExtra("device_camera_id", cameraId);
		intent.putExtra("alarm_begin_time", alarmBeginTime);
		intent.putExtra("alarm_end_time", alarmEndTime);
		intent.putExtras(mybundle);
		startActivityForResult(intent, 0);
		playOpenAnim();
	}

	private void updateEmptyView(){
		// A null or empty list shows the empty-state layout.
		if(alarmList == null || alarmList.size() <= 0){
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each selected alarm to its row by record id; rows sharing a record id each become an
	 * item. The manager animates them out and then calls onItemsRemoved.
	 */
	private void deleteSelected() {
		ArrayList<AlarmSelectionManager.SelectionItem> selectionItems = new ArrayList<AlarmSelectionManager.SelectionItem>();
		for (int i = 0; i < selectedAlarms.size();i ++ ) {
			for (int j = 0; j < alarmList.size(); j++) {
				if(alarmList.get(j).getmAlarm().getRecordId() ==selectedAlarms.get(i).getmAlarm().getRecordId()){
					selectionItems.add(new AlarmSelectionManager.SelectionItem(j, alarmList.get(j)));
				}
			}
		}
		selectionManager.removeItems(selectionItems);
	}

	SelectionListener selectionListener = new SelectionListener() {
		@Override
		public void onItemsRemoved(ViewGroup parent, AlarmSelectionManager.SelectionItem[] items) {
			// Rows leave alarmList first, then their database rows and any local picture files are
			// removed.
			for (AlarmSelectionManager.SelectionItem selectionItem : items) {
				alarmList.remove(selectionItem.item);
			}
			ArrayList<DbXmAlarm> list = new ArrayList<DbXmAlarm>();
			for (int i = 0; i < selectedAlarms.size();i ++ ) {
				list.add(selectedAlarms.get(i).getmAlarm());
				if(!TextUtils.isEmpty(selectedAlarms.get(i).getmAlarm().getPath())){
					deleteLocalFile(selectedAlarms.get(i).getmAlarm().getPath());
				}
			}
			alarmDao.remove(list);
			// When the window is left without alarms, its new-alarm records are cleared and the
			// screen closes.
			if(alarmDao.queryCountByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, alarmBeginTime, alarmEndTime) == 0){
				newAlarmDao.deleteByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, (int)alarmBeginTime,(int)alarmEndTime);
				V2AlarmDeviceListActivity.this.finish();
				V2AlarmDeviceListActivity.this.playCloseAnim();
			}
			setTitleText("");
			if(selectedAlarms.size() > 0){
				// toggleEditMode runs while edit mode is on, so it leaves edit mode, restores the
				// list layout and clears the selection.
				toggleEditMode();
			}
			selectedAlarms.clear();
			V2AlarmDeviceListActivity.this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					alarmAdapter.notifyDataSetChanged();
				}
			});
			// Announces the deletion to other components through a broadcast.
			Intent intent=new Intent();
			intent.setAction("ALARM_DELETE_ACTION");
			sendBroadcast(intent);
		}
	};

	private void deleteLocalFile(String path){
		File file = new File(path);
		// Only existing files are deleted; a failed delete is not reported.
		if(file.exists()){
			file.delete();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		// On release of back the window's new-alarm records are cleared and the screen exits; the
		// event is always reported as handled.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
			newAlarmDao.deleteByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, (int)alarmBeginTime,(int)alarmEndTime);
			deleteRecordAndExit();
		}
		return true;
	}

	private void toggleSelection(MdXmAlarm info) {
		// A null item is ignored; membership uses equals on MdXmAlarm.
		if(info != null){
			if (selectedAlarms.contains(info)) {
				selectedAlarms.remove(info);
			} else {
				selectedAlarms.add(info);
			}
		}
	}
	
	private NewAlarmReceiver newAlarmReceiver;

	@Override
	protected void onIdClick(int id) {
		// The back button clears and exits, the title button toggles edit mode; any other id is
		// ignored.
		switch (id) {
		case R.id.btn_bar_back:
				newAlarmDao.deleteByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, (int)alarmBeginTime,(int)alarmEndTime);
				deleteRecordAndExit();
			break;
		case R.id.btn_common_title_next:
				toggleEditMode();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down also exits through deleteRecordAndExit before the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteRecordAndExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toggleEditMode() {
		// Leaving edit mode resets labels, title and selection; entering it shrinks the list to
		// make room for the check-all bar.
		if (editMode) {
			restoreListLayout();
			alarmAdapter.setEditMode(false);
			editMode = false;
			selectButton.setText(R.string.select);
			checkAllTextView.setText(R.string.select_all);
			setTitleRes(R.string.alarm);
			selectedAlarms.clear();
			alarmAdapter.notifyDataSetChanged();
		} else {
			enlargeListForEdit();
			alarmAdapter.setEditMode(true);
			editMode = true;
			selectButton.setText(R.string.cancel);
			alarmAdapter.notifyDataSetChanged();
		}

	}

	private void registerActionReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		registerReceiver(receiver, filter);
	}

	private void unregisterActionReceiver(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	/**
	 * On the new-alarm action the list is reloaded from the database and rebound; the empty-state
	 * update is posted to the UI handler.
	 */
	private class NewAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (intent.getAction().equals("com.xm.NewAlarmAction")) {
				loadAlarms((int)alarmBeginTime,(int)alarmEndTime);
				if (alarmAdapter != null) {
					alarmAdapter.setData(alarmList);
					alarmAdapter.notifyDataSetChanged();
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							updateEmptyView();
						}
					});
				}
			}
		}

	}

	@Override
	public void onPermissionResult(boolean result, int requestCode) {
		// Only a denied storage request (code 109) sends message 101 to the handler.
		if(requestCode == 109 && !result){
			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Static, so it keeps no implicit reference to the activity; the activity is handed to
	 * WeakHandler instead.
	 */
	private static class AlarmHandler extends WeakHandler<V2AlarmDeviceListActivity> {
        public AlarmHandler(V2AlarmDeviceListActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(V2AlarmDeviceListActivity context, Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    }

    private void enlargeListForEdit() {
        ViewGroup.LayoutParams params = alarmListView.getLayoutParams();
        // Uses the current measured heights, so it needs the list laid out: a 1600 px list with a
        // 120 px bar becomes 1480 px.
        int newHeight = alarmListView.getHeight() - checkAllTextView.getHeight();
        params.height = newHeight;
        alarmListView.setLayoutParams(params);
    }

    private void restoreListLayout() {
        // Going back to MATCH_PARENT undoes the shrink regardless of the earlier height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alarmListView.setLayoutParams(params);
    }

	private Handler handler = new AlarmHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure while unregistering is swallowed so destruction always finishes.
		if(newAlarmReceiver!=null){
			try{
				unregisterActionReceiver(newAlarmReceiver);
			}catch(Exception e){
				
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well as on every return, reloading from the database and
		// restoring the saved scroll offsets.
		if(alarmAdapter != null&&alarmList != null){
			loadAlarms((int)alarmBeginTime,(int)alarmEndTime);
			alarmAdapter.setData(alarmList);
			alarmAdapter.notifyDataSetChanged();
			alarmListView.scrollTo(scrollX, scrollY);
		}
	}

	public void deleteRecordAndExit(){
		// Clears the window's new-alarm records, then leaves through the normal back handling.
		newAlarmDao.deleteByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, (int)alarmBeginTime,(int)alarmEndTime);
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("Demo", "V2AlarmDevice"+requestCode+"--"+resultCode);
		// Only result code 101 is handled: when no alarms remain in the window, its new-alarm
		// records are cleared and the screen closes.
		if(resultCode == 101){
			Logger.info("AAAAA", "onActivityResult:101");
			if(alarmDao.queryCountByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, alarmBeginTime, alarmEndTime) == 0){
				newAlarmDao.deleteByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId,(int)alarmBeginTime, (int)alarmEndTime);
				finish();
				playCloseAnim();
			}
		}
	}
}
