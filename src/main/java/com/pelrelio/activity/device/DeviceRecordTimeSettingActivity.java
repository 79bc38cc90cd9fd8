/*
 * Lets the user pick a recording window for one camera and sends it to the device. The window can
 * be a preset (day 8–18, night 18–8, all day 0–24) or a custom pair of hours picked in a popup.
 * The user can also pick a storage mode. On create the camera id comes from the intent and the
 * views are built, then the current record time is fetched. That reply fills mXmRecordTime, and
 * the matching button and icon are highlighted on the main thread. Every later choice writes into
 * that one shared XmRecordTime, with hours stored as seconds and storage mode in reserve1. Done
 * sends it with xmSetRecordTime and leaves.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class DeviceRecordTimeSettingActivity extends BaseActivity implements NumberPicker.Formatter{

	/**
	 * The four time buttons in a fixed order; highlightTimeButton walks this list to color the
	 * chosen one and dim the rest.
	 */
	private List<Button> mBtnList;
	private Button mBtn_day ,mBtn_night ,mBtn_allDay ,mBtn_default;
	private ImageView mIv_day ,mIv_night ,mIv_allDay ,mIv_default;
	private TextView mTv_day, mTv_night ,mTv_allDay ,mTv_default;
	/**
	 * Read from the "device_camera_id" extra, defaulting to 0; every xmGetInfoManager call on this
	 * screen uses it.
	 */
	private int mCameraId ;
	
	private View contentView;
	private PopupWindow popupWindow;
	/**
	 * Hours (0 to 24) of the last chosen window; for night, begin is 18 and end is 8, so begin can
	 * exceed end.
	 */
	private int begin_time;
	private int end_time;
	private TextView tvTitle;
	private TextView mTv_storageMode;
	private LinearLayout ll_storageMode;
	private TextView tvBtnLoop ,tvBtnEvent;
	/**
	 * Created with the activity on the main thread, so runnables posted from device callbacks
	 * update views on that thread.
	 */
	private Handler mHandler = new Handler();
	private AutoFitTextView mbtn_title_next;
	/**
	 * Stays null until the device reply arrives or the user makes a choice; updateRecordTime and
	 * setRecordReserve create it on demand.
	 */
	private XmRecordTime mXmRecordTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time);
		
		mCameraId = getIntent().getIntExtra("device_camera_id", 0);

		// initViews must run first, because the reply handled in initData touches the buttons,
		// labels and storage-mode views it finds.
		initViews();
		initData();
	}
	
	private void initViews(){
		setBarTitleRes(R.string.setting_record_time);
		bindClickListener(R.id.btn_bar_back);
		
		mbtn_title_next = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
		mbtn_title_next.setVisibility(View.VISIBLE);
		mbtn_title_next.setText(R.string.done);
		mbtn_title_next.setOnClickListener(this);
		
		mBtn_day = (Button) findViewById(R.id.btn_day);
		mBtn_night = (Button) findViewById(R.id.btn_night);
		mBtn_allDay = (Button) findViewById(R.id.btn_all_day);
		mBtn_default = (Button) findViewById(R.id.btn_default);
		mTv_default = (TextView) findViewById(R.id.tv_default);
		
		mIv_day = (ImageView) findViewById(R.id.iv_day);
		mIv_night = (ImageView) findViewById(R.id.iv_night);
		mIv_allDay = (ImageView) findViewById(R.id.iv_allday);
		mIv_default = (ImageView) findViewById(R.id.iv_default);
		
		mBtnList = new ArrayList<Button>();
		mBtnList.add(mBtn_day);
		mBtnList.add(mBtn_night);
		mBtnList.add(mBtn_allDay);
		mBtnList.add(mBtn_default);
		
		 // The day preset stores 8 and 18 hours, which updateRecordTime turns into 28800 and 64800
		 // seconds.
		 mBtn_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//DEFAULT_DAY_BEGIN
				begin_time = 8;
				//DEFAULT_DAY_END
				end_time = 18;
				updateRecordTime(8, 18);
				highlightTimeButton(mBtn_day);
				highlightIcon(mIv_day);
			}
		});
		
		 mBtn_night.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				begin_time = 18;
				// The night window crosses midnight and is stored as is, with begin 18 later than
				// end 8.
				end_time = 8;
				updateRecordTime(18, 8);
				highlightTimeButton(mBtn_night);
				highlightIcon(mIv_night);
			}
		});
		
		 mBtn_allDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				begin_time = 0;
				end_time = 24;
				updateRecordTime(0, 24);
				highlightTimeButton(mBtn_allDay);
				highlightIcon(mIv_allDay);
			}
		});
		 
		 // Custom only highlights and opens the popup; the record changes only when the popup's
		 // confirm button is pressed.
		 mBtn_default.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				highlightTimeButton(mBtn_default);
				highlightIcon(mIv_default);
				showTimePopup();
			}
		});

		 // Preset labels are fixed text; only mTv_default shows a range that changes.
		 mTv_day = (TextView) findViewById(R.id.alarm_time_day_info);
		 mTv_day.setText("08:00 - 18:00");
		 mTv_night = (TextView) findViewById(R.id.alarm_time_night_info);
		 mTv_night.setText("18:00 - 08:00");
		 mTv_allDay = (TextView) findViewById(R.id.alarm_time_all_day_info);
		 mTv_allDay.setText("00:00 - 24:00");

		// The popup is built once here and reused by every showTimePopup call.
		initTimePopup();

		mTv_storageMode = (TextView) findViewById(R.id.tv_storagemode);
		ll_storageMode = (LinearLayout) findViewById(R.id.ll_storagemode);

		tvBtnLoop = (TextView) bindClickListener(R.id.tvbtn_loop);
		tvBtnEvent = (TextView) bindClickListener(R.id.tvbtn_event);

		//新协议3.1.2.7.0才有合理存储模式
		xmSystem.xmGetInfoManager(mCameraId).xmGetCameraVersion(new OnXmListener<String>() {
			@Override
			public void onSuc(String version) {
				xmSystem.xmGetInfoManager(mCameraId).xmCheckIsValidFeatureVersion(
						XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {
							@Override
							public void onSuc(Boolean aBoolean) {
								if (aBoolean){
									//3.1.2.7.0有合理存储模式
									mTv_storageMode.setVisibility(View.VISIBLE);
									ll_storageMode.setVisibility(View.VISIBLE);
								}
							}
							@Override
							public void onErr(XmErrInfo xmErrInfo) {
							}
						});
			}
			@Override
			public void onErr(XmErrInfo xmErrInfo) {
					
			}
		});
	}
	
	/**
	 * Colors the passed button normal and every other listed button disabled, and hides the custom
	 * range label whenever another button is chosen. For example, passing mBtn_night gives night
	 * the normal color, dims day, all day and custom, and hides mTv_default. A button not in the
	 * list changes nothing.
	 */
	private void highlightTimeButton(Button mBtn){
		for(int i = 0;i<mBtnList.size();i++){
			if(mBtnList.contains(mBtn)){
				if(mBtnList.get(i).equals(mBtn)){
					mBtn.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
				}else{
					if(mBtnList.get(i).equals(mBtn_default)){
						mTv_default.setVisibility(View.INVISIBLE);
					}
					mBtnList.get(i).setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
				}
			}
		}
	}
	
	/**
	 * Each branch sets all four icons, giving only the matched one its highlight drawable; a view
	 * that matches none leaves the icons unchanged.
	 */
	private void highlightIcon(ImageView mIV){
		
		if(mIV.equals(mIv_day)){
			mIv_day.setBackground(getResources().getDrawable(R.drawable.dayhighlight));
			mIv_allDay.setBackground(getResources().getDrawable(R.drawable.allday));
			mIv_night.setBackground(getResources().getDrawable(R.drawable.night));
			mIv_default.setBackground(getResources().getDrawable(R.drawable.custom));
		}
		if(mIV.equals(mIv_allDay)){
			mIv_day.setBackground(getResources().getDrawable(R.drawable.day));
			mIv_allDay.setBackground(getResources().getDrawable(R.drawable.alldayhighlight));
			mIv_night.setBackground(getResources().getDrawable(R.drawable.night));
			mIv_default.setBackground(getResources().getDrawable(R.drawable.custom));
		}
		if(mIV.equals(mIv_night)){
			mIv_day.setBackground(getResources().getDrawable(R.drawable.day));
			mIv_allDay.setBackground(getResources().getDrawable(R.drawable.allday));
			mIv_night.setBackground(getResources().getDrawable(R.drawable.nighthighlight));
			mIv_default.setBackground(getResources().getDrawable(R.drawable.custom));
		}
		if(mIV.equals(mIv_default)){
			mIv_day.setBackground(getResources().getDrawable(R.drawable.day));
			mIv_allDay.setBackground(getResources().getDrawable(R.drawable.allday));
			mIv_night.setBackground(getResources().getDrawable(R.drawable.night));
			mIv_default.setBackground(getResources().getDrawable(R.drawable.customhighlight));
		}
	}
	
	/**
	 * Converts hours to seconds, e.g. 18 becomes 64800 and 24 becomes 86400. It creates the record
	 * if none exists yet, such as after a failed fetch.
	 */
	private void updateRecordTime(int begin,int end){
		if(mXmRecordTime == null){
			mXmRecordTime = new XmRecordTime();
		}
		mXmRecordTime.setBegin_time(begin*60*60);
		mXmRecordTime.setEnd_time(end*60*60);
	}
	
	/**
	 * Builds the custom-time popup: two hour pickers from 0 to 24, shown as two digits through
	 * this activity's format.
	 */
	private void initTimePopup() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.timerpicker_popupwindoe,null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final NumberPicker np_begin = (NumberPicker) contentView.findViewById(R.id.timepicker_start);
		final NumberPicker np_end = (NumberPicker) contentView.findViewById(R.id.timepicker_end);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.set_record_time));
		Button tvSure = (Button) contentView.findViewById(R.id.time_set_sure);
		Button tvCancel = (Button) contentView.findViewById(R.id.time_set_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Picker values are hours. For example, 7 and 22 store 25200 and 79200 seconds
					// and set the label to "07:00 -22:00".
					begin_time = np_begin.getValue();
					end_time = np_end.getValue();
					updateRecordTime(begin_time, end_time);
					mTv_default.setVisibility(View.VISIBLE);
					mTv_default.setText(format(begin_time)+":00 -"+format(end_time)+":00");
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
			}
		});

		np_begin.setMaxValue(24);
		np_begin.setMinValue(0);
		np_end.setMaxValue(24);
		np_end.setMinValue(0);
		np_begin.setFormatter(this);
		np_end.setFormatter(this);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);

		popupWindow.update();
		// Restores full window alpha on any dismiss, undoing the 0.7 dimming that showTimePopup
		// applies.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	private void showTimePopup(){
		// Centered in the window and shifted 20 pixels down; mBtn_day only supplies the window to
		// attach to.
		popupWindow.showAtLocation(mBtn_day, Gravity.CENTER, 0, 20);
		getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}
	
	private void initData(){
		// The loading indicator stays up until either callback dismisses it.
		showLoading();
		xmSystem.xmGetInfoManager(mCameraId).xmGetRecordTime(new OnXmListener<XmRecordTime>() {
			@Override
			public void onSuc(final XmRecordTime mRecord) {
				dismissLoading();
				mRecord.getReserve1();
				// The reply replaces the whole shared record, including any choice made before it
				// arrived.
				mXmRecordTime = mRecord;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshTimeSelection();
					}
				});

			}
			@Override
			public void onErr(XmErrInfo t) {
				dismissLoading();
                Logger2.d("AAAAA","xmGetRecordTime err");
				// After an error the record stays null unless the user makes a choice, so Done
				// then just goes back.
				ToastHelper.showShortResource(DeviceRecordTimeSettingActivity.this, R.string.connect_timeout);
			}
		});
	}

	/**
	 * Maps stored seconds back to whole hours by integer division, so 30600 becomes 8. A reply of
	 * 30600 to 64800 therefore matches the day preset. Any pair that matches no preset selects
	 * custom and shows its range.
	 */
	private void refreshTimeSelection(){
		Logger2.log("AAAAA", "getTimeSet");
		if (null == mXmRecordTime){
			return;
		}
		if(mXmRecordTime.getBegin_time()/3600 == 8&&mXmRecordTime.getEnd_time()/3600 == 18){
			Logger2.log("AAAAA", "day");
			highlightTimeButton(mBtn_day);
			highlightIcon(mIv_day);
		}else if(mXmRecordTime.getBegin_time()/3600 == 18&&mXmRecordTime.getEnd_time()/3600 == 8){
			Logger2.log("AAAAA", "night");
			highlightTimeButton(mBtn_night);
			highlightIcon(mIv_night);
		}else if(mXmRecordTime.getBegin_time()/3600 == 0&&mXmRecordTime.getEnd_time()/3600 == 24){
			Logger2.log("AAAAA", "all day");
			highlightTimeButton(mBtn_allDay);
			highlightIcon(mIv_allDay);
		}else{
			Logger2.log("AAAAA", "default");
			highlightTimeButton(mBtn_default);
			highlightIcon(mIv_default);
			mTv_default.setVisibility(View.VISIBLE);
			mTv_default.setText(format(mXmRecordTime.getBegin_time()/3600)+":00 -"+format(mXmRecordTime.getEnd_time()/3600)+":00");
			Logger2.log("AAAAA", "mTv_default.visible:"+mTv_default.getVisibility() +",time:"
					+format(mXmRecordTime.getBegin_time()/3600)+
					":00 -"+format(mXmRecordTime.getEnd_time()/3600)+":00");
		}
		// Storage mode comes from reserve1 and is written back through setRecordReserve.
		applyStorageMode(mXmRecordTime.getReserve1());
	}

	/**
	 * Both outcomes show a toast and then close the screen.
	 */
	private void saveRecordTime(XmRecordTime xmRecordTime){
		showLoading();
		xmSystem.xmGetInfoManager(mCameraId).xmSetRecordTime(xmRecordTime, new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				dismissLoading();
				ToastHelper.showLongResource(DeviceRecordTimeSettingActivity.this, R.string.set_success);
				onBackPressed();
			}
			@Override
			public void onErr(XmErrInfo t) {
				dismissLoading();
				ToastHelper.showLongResource(DeviceRecordTimeSettingActivity.this, R.string.operate_err);
				onBackPressed();
			}
		});
	}

	private void setRecordReserve(int mRecordReserve1) {
		if(null == mXmRecordTime){
			mXmRecordTime = new XmRecordTime();
		}
		// reserve1 carries the storage mode: 0 for loop, 1 for event.
		mXmRecordTime.setReserve1(mRecordReserve1);
	}

	/**
	 * 应用存储模式
	 * @param mode  0 循环存储; 1 事件存储
	 */
	private void  applyStorageMode(int mode){
		// The mode is stored before the checks, so a value other than 0 or 1 is kept while neither
		// button's color changes.
		setRecordReserve(mode);
		if (mode == 0){
			//循环存储
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					tvBtnLoop.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
					tvBtnEvent.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
				}
			});
		}else if (mode == 1){
			//事件存储
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					tvBtnLoop.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
					tvBtnEvent.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
				}
			});
		}
	}

	///实现NumberPicker.Formatter的函数  begin  ///

	/**
	 * 设置NumberPicker两位数显示
	 */
	@Override
	public String format(int value) {
		// Values below 10 get a leading zero: 5 gives "05" and 24 gives "24".
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	///实现NumberPicker.Formatter的函数   end ///

	@Override
	public void onClick(View v) {
		// Handles the back and Done buttons in the title bar and the two storage-mode buttons
		// bound in initViews.
		switch (v.getId()) {
			case R.id.btn_bar_back:
				onBackPressed();
				break;
			case R.id.btn_common_title_next:
				// The record is null only when the fetch failed and the user made no choice, so
				// there is nothing to send.
				if (null == mXmRecordTime){
					onBackPressed();
				}else{
					saveRecordTime(mXmRecordTime);
				}
				break;
			case R.id.tvbtn_loop:
				applyStorageMode(0);
				break;
			case R.id.tvbtn_event:
				applyStorageMode(1);
				break;
		}
	}
}
