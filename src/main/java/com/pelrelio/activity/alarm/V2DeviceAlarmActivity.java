/*
 * Lists the monitored devices that have alarms within a time range passed in the intent, and keeps
 * that list current. onCreate reads the range, gets devices from the registered monitor and fills
 * alarmInfos through loadDeviceAlarms. The adapter shows that same list object. A delete callback
 * from the new-alarm DAO and a new-alarm broadcast both lead to refreshList on the UI handler,
 * which rebuilds the list in place. onDestroy undoes both registrations.
 */
package com.pelrelio.activity.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.AlarmDaoFactory;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.device.DeviceMonitor;
import com.pelrelio.device.DeviceRegistry;
import com.pelrelio.model.MdDeviceAlarmInfo;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.TimeFormatUtil;
import com.nordaren.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 报警信息 暂弃用
 */
@Deprecated
public class V2DeviceAlarmActivity extends BaseActivity implements
		INewAlarmDao.OnDataDeletedListener {
	private ListView deviceListView;
	private int userId;
	private long beginTime;
	private long endTime;
	private IAlarmDao alarmDao;
	private INewAlarmDao newAlarmDao;
	private AlarmActionReceiver receiver;
	/** 是否是今日 */
	private boolean isToday = false;

	private List<MdXmDevice> devices;
	private DeviceMonitor deviceMonitor;
	/**
	 * Shared by the adapter and the click handler. refreshList clears and refills this same
	 * instance, so positions from the list view index straight into it.
	 */
	private List<MdDeviceAlarmInfo> alarmInfos = new ArrayList<MdDeviceAlarmInfo>();
	private AlarmDeviceAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_device_alarm);
		Intent intent = this.getIntent();
		// Without a current account the activity closes before any DAO, listener or receiver is
		// set up, which is why onDestroy null-checks them.
		if (xmSystem.xmGetCurAccount() == null) {
			this.finish();
			return;
		}
		userId = xmSystem.xmGetCurAccount().getmUserId();
		// Both bounds default to 0 when the extra is missing.
		beginTime = intent.getLongExtra("alarm_begin_time", 0L);
		endTime = intent.getLongExtra("alarm_end_time", 0L);
		deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
		computeIsToday();
		newAlarmDao = AlarmDaoFactory.createNewAlarmDao(this);
		alarmDao = AlarmDaoFactory.createAlarmDao(this);
		// With no registered monitor, devices stays null and the list stays empty; any later
		// refresh finds nothing and closes the screen.
		if (deviceMonitor != null) {
			devices = deviceMonitor.getDevices();
			loadDeviceAlarms();
		}
		initViews();
		// 注册删除报警数据的回调
		newAlarmDao.registerOnDataDeleteListener(this);
		// 注册实时报警的BroadcastReceiver
		receiver = new AlarmActionReceiver();
		registerActionReceiver(receiver, "com.xm.NewAlarmAction");
	}

	/**
	 * 加载报警设备消息列表
	 */
	private void loadDeviceAlarms() {
		// 从数据库加载报警消息, 每个设备的
		if (devices != null && devices.size() > 0) {
			// Each device costs three queries, even one that is dropped later for having no
			// alarms.
			for (MdXmDevice v2 : devices) {

				int cameraId = v2.getDevInfo().getmCameraId();
				MdDeviceAlarmInfo mdDeviceAlarmInfo = new MdDeviceAlarmInfo();
				// 设置设备名
				mdDeviceAlarmInfo.setDeviceName(v2.getDevInfo().getmName());
				// 设置设备封面图地址
				mdDeviceAlarmInfo.setPath(v2.getmImgPath());
				// 查询未读总数并设置
				int alarmCount = newAlarmDao.queryAllCountByCameraIdAndTime(
						userId, cameraId, (int) beginTime,
						(int) endTime);
				// The new-alarm DAO takes the range bounds as int, so the casts above narrow the
				// long values, while the other DAO gets them unchanged.
				mdDeviceAlarmInfo.setNewAlarmCount(alarmCount);
				// 查询该设备最新报警时间并设置
				long time = alarmDao.queryLatestTimeByCameraId(userId,
						cameraId, beginTime, endTime);
				// Keeps only the second space-separated token of the formatted time, so the
				// formatted string must contain a space or the indexing throws.
				mdDeviceAlarmInfo.setLastAlarmTime(TimeUtils.formatTime(time).split(" ")[1]);
				// 设置cameraId
				mdDeviceAlarmInfo.setCameraId(v2.getDevInfo().getmCameraId());

				// 设置是否为今日
				mdDeviceAlarmInfo.setCurrentDay(isToday);
				// 只保留时间范围内有报警的设备
				int count = alarmDao.queryCountByCameraIdAndTime(userId,
						cameraId, beginTime, endTime);
				// Devices with zero alarms in the range are skipped, so list positions need not
				// match positions in devices.
				if (count > 0) {
					this.alarmInfos.add(mdDeviceAlarmInfo);
				}
			}
		}
	}

	/**
	 * 判断是否是今日
	 */
	private void computeIsToday() {
		try {
			// isToday becomes true only when beginTime equals the first entry of the first row and
			// endTime the first entry of the second row returned by getWeekRange. A ParseException
			// leaves it false.
			if (beginTime == TimeFormatUtil.getWeekRange()[0][0]
					&& endTime == TimeFormatUtil.getWeekRange()[1][0]) {
				isToday = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		setBarTitle(R.string.alarm);
		deviceListView = (ListView) findViewById(R.id.lv_alarm_device);
		adapter = new AlarmDeviceAdapter(this, alarmInfos);
		this.deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(V2DeviceAlarmActivity.this,
						V2AlarmDeviceListActivity.class);
				intent.putExtra("alarm_begin_time", beginTime);
				intent.putExtra("alarm_end_time", endTime);
				// Passes the range on unchanged, together with the camera of the tapped row.
				intent.putExtra("device_camera_id", alarmInfos.get(position).getCameraId());
				startActivity(intent);
				enterAnimation();
			}
		});
	}

	/**
	 * 注册一个广播接收者
	 */
	private void registerActionReceiver(BroadcastReceiver receiver,
			String action) {
		registerReceiver(receiver, new IntentFilter(action));
	}

	/**
	 * 注销一个广播接受者
	 */
	private void unregisterActionReceiver(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	@Override
	public void onNewAlarmDbDeleted(int affectItems) {
		// The rebuild runs on the UI handler, where the adapter also reads alarmInfos.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				refreshList();
			}
		});

	}

	private void refreshList() {
		alarmInfos.clear();
		loadDeviceAlarms();
		// Once no device has alarms left, result code 1001 is set and the screen closes;
		// notifyDataSetChanged still runs afterwards.
		if (alarmInfos.size() <= 0) {
			setResult(1001);
			finish();
			exitAnimation();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_bar_back) {
			finish();
			exitAnimation();
		}
		// super.onClick runs even after finish for the back button.
		super.onClick(v);
	}

	/**
	 * 报警页面专用的BroadcastReceiver
	 */
	private class AlarmActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (intent.getAction().equals("com.xm.NewAlarmAction")) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销报警页面的BroadcastReceiver
		if (receiver != null) {
			// Any exception thrown while unregistering is ignored.
			try {
				unregisterActionReceiver(receiver);
			} catch (Exception e) {
			}
		}

		// 注销删除报警数据的回调
		if (newAlarmDao != null) {
			newAlarmDao.unregisterOnDataDeleteListener(this);
		}
	}
}
