/*
 * Shows one day's alarm recordings for each of the account's own cameras, as an expandable list of
 * device rows, two-hour time groups and alarm files. loadDevices reads the device monitor and
 * drops shared and base-station devices; buildDeviceItems makes one loading row per device;
 * refreshAlarms then starts a CloudAlarmManager query per device, and each AlarmResultCallback
 * writes its result back to the row with its camera id on the UI thread. deviceObserver keeps the
 * rows in step with devices being added, deleted or renamed. calendar, typeFilter and the static
 * TimeSlotHelper slots are shared state, and the slots must be rebuilt for calendar before files
 * are grouped. Deleting files removes their thumbnails and database rows, edits the local cloud
 * index per camera, then uploads each camera's index in turn on a HandlerThread with up to two
 * retries per step.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.broadcast.LifecycleEventObserverBase;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.AlarmFileSorter;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.FileUtils2;
import com.pelrelio.myutil.ImageUtils;
import com.pelrelio.myutil.StringUtils;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myutil.picasso.Picasso;
import com.pelrelio.myutil.picasso.Transformation;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.FileUtils;
import com.nordaren.utils.ToastHelper;

import app.alarm.CloudAlarmManager;
import app.alarm.IndexResultCallback;
import db.access.AccountDaoFactory;
import debuglog.DebugLogger;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import devicemonitor.Response2;
import task.TaskExecutor;
import app.handler.HandlerThreadHelper;
import app.handler.WeakHandler;
import listener.ClickListener;
import logging.Logger2;
import maputil.MapHelper;
import permission.PermissionResultListener;
import purchase.PurchaseHelper;
import app.storage.StoragePaths;
import timeutil.AlarmTimeUtils;
import timeutil.CalendarUtils;
import timeutil.TimeFormatter;
import app.util.VersionCheckUtil;

import ads.AlarmPrefs;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.myutil.CloudStorageUtils;
import com.pelrelio.myutil.DnsUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Alarm change notifications from AlarmChangeListener are debounced onto the work handler as
 * message 1001. A denied storage permission for request code 109 is passed to alarmHandler as
 * msgPermissionDenied.
 */
public class FragmentAlarmV3 extends BaseFragment implements AlarmChangeListener,PermissionResultListener{
    private static final String TAG = "FragmentAlarmV3TAG";
	public final int storageTypeNew = 2;
	public final int storageTypeNoNew = 2;
	/**
	 * Camera ids whose cloud index file is re-uploaded after a delete; reloadAlarmList fills it
	 * and ProgressHandler walks it by currentPos.
	 */
	public List<Integer> deviceIds;
	public PwInfoDialog confirmDialog;
	public PwInfoDialog noResultDialog;
	public PwInfoDialog tipDialog;
	public IAlarmDao alarmDao;
	/**
	 * Retry counter shared by CloudCredentialListener and CloudSimpleListener. queryDeviceIndex
	 * resets it for each camera and a credential success resets it again, so the credential step
	 * and the upload step each get two retries.
	 */
	public int requestCount = 0;
	/**
	 * Index into deviceIds of the camera being uploaded; it stays -1 until startBatchRead sets it
	 * to 0, and sendNextIndexMessage advances it.
	 */
	public int currentPos = -1;
	/**
	 * Background thread for the index upload chain; startUpIndexThread makes a new one per batch
	 * and stopUpIndexThread quits it.
	 */
	public HandlerThread upIndexThread;
	/**
	 * Runs on upIndexThread's looper, so message 1100, 1101 and every retry posted through it run
	 * on that thread, one at a time.
	 */
	public Handler progressHandler;
	/**
	 * Twelve two-hour windows of the selected day, starting at its local midnight. The fields are
	 * static, so every instance shares them, and init must run again whenever calendar changes
	 * (initRecyclerView and onDateSelected do so) before updateFiles groups files into slots.
	 */
	public static class TimeSlotHelper{
		public static int index;
		public static Map<Integer,Long> slots = new ConcurrentHashMap<>();
		public static void init(Calendar ca){
			long time = CalendarUtils.startOfDay(ca).getTimeInMillis();
			index = 11;
			//0,1,2,3,4,5,6,7,8,9,10,11
			for(int i=0;i<=index;i++){
				// Slot i starts i times two hours (7200000 ms) after midnight; slot 0 starts at
				// 00:00, slot 3 at 06:00 and slot 11 at 22:00.
				slots.put(i,7200000 * i + time);
			}
		}
		/**
		 * A key not in the map, such as a negative index or any index before init, unboxes null,
		 * throws, and is returned as 0.
		 */
		public static long getCurTime(int i){
			try{
				return slots.get(i).longValue();
			}catch(Exception e){
				return 0L;
			}
		}
		/**
		 * End of slot i is its start plus two hours; for slot 11 that is midnight of the next day.
		 */
		public static long getEndTime(int i){
			return getCurTime(i)+7200000L;
		}
		public static int getIndex(){
			return index;
		}
	}


	/**
	 * Flat row list handed to the adapter; buildDeviceItems also stores it as alarmDataItems.rows,
	 * so sortItems reorders the same list the adapter was given.
	 */
	public ArrayList<MultiItemEntity> adapterItems;
	/**
	 * Looks up every view of the fragment layout once, in onViewCreated; the static getters read
	 * the fields of the instance passed in.
	 */
	public static class FragmentViews{
		public AutoFitTextView titleText;
		public LinearLayout filterHead;
		public LinearLayout anchor;
		public LinearLayout filterAct;
		public TextView actText;
		public ImageView actIcon;
		public LinearLayout filterDate;
		public TextView dateText;
		public ImageView dateIcon;
		public SuperSwipeRefreshLayout refreshLayout;
		public RecyclerView alarmList;
		public FrameLayout deleteLayout;
		public LinearLayout deleteCancel;
		public LinearLayout deleteSelectAll;
		public LinearLayout deleteSelect;
		public FragmentViews(View view){
			titleText = view.findViewById(R.id.vTitleText);
			filterHead = view.findViewById(R.id.vFilterHead);
			anchor = view.findViewById(R.id.vAnchor);
			filterAct = view.findViewById(R.id.vFilterAct);
			actText = view.findViewById(R.id.tvAct);
			actIcon = view.findViewById(R.id.ivAct);
			filterDate = view.findViewById(R.id.vFilterDate);
			dateText = view.findViewById(R.id.tvDate);
			dateIcon = view.findViewById(R.id.ivDate);
			refreshLayout = view.findViewById(R.id.vRefreshLayout);
			alarmList = view.findViewById(R.id.vAlarmList);
			deleteLayout = view.findViewById(R.id.vDeleteLayout);
			deleteCancel = view.findViewById(R.id.vDeleteCancel);
			deleteSelectAll = view.findViewById(R.id.vDeleteSelectAll);
			deleteSelect = view.findViewById(R.id.vDeleteSelect);
		}
		public static TextView getDateText(FragmentViews v){return v.dateText;}
		public static AutoFitTextView getTitleText(FragmentViews v){return v.titleText;}
		public static ImageView getActIcon(FragmentViews v){return v.actIcon;}
		public static TextView getActText(FragmentViews v){return v.actText;}
		public static LinearLayout getAnchor(FragmentViews v){return v.anchor;}
		public static LinearLayout getFilterAct(FragmentViews v){return v.filterAct;}
		public static LinearLayout getFilterDate(FragmentViews v){return v.filterDate;}
		public static ImageView getDateIcon(FragmentViews v){return v.dateIcon;}
		public static SuperSwipeRefreshLayout getRefreshLayout(FragmentViews v){return v.refreshLayout;}
		public static RecyclerView getAlarmList(FragmentViews v){return v.alarmList;}
		/**
		 * The delete bar is shown while one device is in select mode (expandDevice) and hidden by
		 * collapseAll.
		 */
		public void showDeleteLayout(){deleteLayout.setVisibility(View.VISIBLE);}
		public void hideDeleteLayout(){deleteLayout.setVisibility(View.GONE);}
		public static LinearLayout getDeleteSelect(FragmentViews v) {return v.deleteSelect;}
		public static LinearLayout getDeleteCancel(FragmentViews v) {return v.deleteCancel;}
		public static LinearLayout getDeleteSelectAll(FragmentViews v) {return v.deleteSelectAll;}
	}
	/**
	 * Camera id to device, rebuilt from scratch by every loadDevices; the observer also adds and
	 * removes entries as devices come and go.
	 */
	public Map<Integer,MdXmDevice> devicesById;
	public DeviceManager2 deviceMonitor;
    public List<MdXmDevice> devices;
    public List<XmIndexAlarmFile> alarmFiles;
	public int pageIndex =0;
    public Calendar calendar;
	/**
	 * Alarm type codes the list keeps; empty means every type. showAlarmTypeFilter fills it with
	 * two codes per choice and updateFiles applies it through filterByType.
	 */
	public Set<Integer>typeFilter=new HashSet<Integer>();
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	public FragmentViews views;
	public EmptyViewHolder emptyHolder;
	public AlarmDataSet alarmDataItems;
	/**
	 * Top-level row for one device (level 0); its children are TimeGroupItem rows (level 1)
	 * holding AlarmFileItem rows. viewType picks the layout in the adapter, and checked marks the
	 * single device whose files are in select mode.
	 */
	public static class DeviceAlarmItem extends AbstractExpandableItem<TimeGroupItem>implements MultiItemEntity{
		public int viewType = 3;//1: no alarms, 2: has alarms, 3: loading or failed
		/**
		 * Unfiltered files last given to updateFiles; filteredFiles is rebuilt from it whenever
		 * the type filter changes, without a new query.
		 */
		public List<XmIndexAlarmFile> files;
		public List<XmIndexAlarmFile> filteredFiles = new ArrayList<>();
		public boolean loading = false;
		/**
		 * Values come from AlarmResultCallback.storeLocation; the bind methods treat 3 as mixed TF
		 * card and cloud, 2 as cloud on rows with alarms, and the rest as TF card.
		 */
		public int status=1;//data location
		public int alarmCount=0;
		public boolean checked=false;
		public long latestTime = 0;
		public MdXmDevice device;
		/**
		 * Set on an empty result from the query's onCloudQuery value; bindDeviceNoNew reads it for
		 * the buy-cloud tip and button.
		 */
		public boolean needCloudTip = false;
		/**
		 * Whether the TF card query returned at least one card; set by RefreshTfCardTask.
		 */
		public boolean storageReady = false;
		/**
		 * Result of the cloud order check; when true the buy-cloud button stays hidden.
		 */
		public boolean buyHidden = false;
		public boolean isLoading(){return loading;}
		public void setStorageReady(boolean r){storageReady=r;}
		public boolean hasStorage(){return storageReady;}
		public void setBuyHidden(boolean h){buyHidden = h;}
		public boolean isBuyHidden(){return buyHidden;}

		public MdXmDevice getDevice(){return device;}
		public int getAlarmCount(){return alarmCount;}
		public long getLatestTime(){return latestTime;}
		@Override
		public int getLevel() {return 0;}
		@Override
		public int getItemType() {return viewType;}
		public int getViewType(){return viewType;}
		public void setViewType(int v){viewType = v;}
		public boolean isChecked(){return checked;}
		public DeviceAlarmItem(MdXmDevice device){this.device = device;}
		/**
		 * Returns 0 when the device or its info is missing, so such rows all share key 0 in
		 * AlarmDataSet's index.
		 */
		public int getCameraId2(){
			try{
				return device.getDevInfo().getmCameraId();
			}catch(Exception e){
				return 0;
			}
		}
		/**
		 * Marks this device as the one in select mode and switches every group and file under it
		 * into select mode; no file is checked yet.
		 */
		public void selectAll(){
	                    checked=true;
				List<TimeGroupItem>timeGroups = getSubItems();
			if(timeGroups==null)return;
				for(TimeGroupItem timeGroup:timeGroups){
					timeGroup.enterSelectMode();
				}
		}


		/**
		 * Checks every file under this device; it does not change select mode, so it only shows
		 * when the device is already in select mode.
		 */
		public void selectSubItems(){
				List<TimeGroupItem>timeGroups = getSubItems();
				if(timeGroups==null)return;
				for(TimeGroupItem timeGroup:timeGroups){
					timeGroup.checkAll();
				}
		}
		/**
		 * Drops the time groups; callers collapse the row in the adapter first so the old child
		 * rows leave the flat list before the groups are replaced.
		 */
		public void clearSubItems(){
				if(mSubItems!=null) {
					mSubItems.clear();
				}
		}
		public int getStatus(){return status;}
		public void setNeedCloudTip(boolean shouldAsk){
			needCloudTip = shouldAsk;
		}
		/**
		 * Leaves select mode for this device; each file's exitSelectMode also unchecks it, so the
		 * next selection starts clean.
		 */
		public void deselectAll(){
			checked=false;
				List<TimeGroupItem>timeGroups = getSubItems();
				if(timeGroups==null)return;
				for(TimeGroupItem timeGroup:timeGroups){
	                timeGroup.exitSelectMode();
				}
		}
		/**
		 * With a null or empty filter every file passes; otherwise a file passes when its
		 * getAlarmTypeWithDb code is in the set, so {101, 3} keeps types 101 and 3 only.
		 */
		public void filterByType(Set<Integer>typeFilter){
			filteredFiles.clear();
			if(typeFilter==null||typeFilter.isEmpty()){
				filteredFiles.addAll(this.files);
			}else{

				for(XmIndexAlarmFile file:files){
					int type = file.getAlarmTypeWithDb();
					if(typeFilter.contains(type)){
						filteredFiles.add(file);
					}
				}
			}
		}
		/**
		 * A null or empty list returns at once and leaves files, count, latest time and groups as
		 * they were. Otherwise the list is sorted in place, filtered, counted, and grouped into
		 * the current TimeSlotHelper slots; callers clear the old groups first.
		 */
		public void updateFiles(List<XmIndexAlarmFile>files,Set<Integer>filter){
			if(files==null||files.isEmpty())return;
			AlarmFileSorter.sortAlarmFiles(files,false);
			this.files = files;
			filterByType(filter);
			// The count shown on the row is of filtered files, so it changes with the type filter.
			this.alarmCount =filteredFiles.size();
			if(filteredFiles!=null&&!filteredFiles.isEmpty()) {
				// After the newest-first sort the first filtered file is the newest.
				this.latestTime = filteredFiles.get(0).getCorrectStartTime();
			}else{
				this.latestTime = 0;
			}
			// Grouping starts at the last slot (22:00 to 24:00) and moves to earlier slots only.
			TimeGroupItem lastGroup=null;
			int ti = TimeSlotHelper.getIndex();
			long s = TimeSlotHelper.getCurTime(ti);
			// files are sorted newest first; walk the two-hour slots backwards
			for(int i= 0;i<filteredFiles.size();i++){
					XmIndexAlarmFile file = filteredFiles.get(i);
					// Times are taken with the local zone offset of each file's date so they can be
					// compared with the local-midnight slot bounds.
					long t = file.getCorrectStartTime();
					// The file is older than the current slot, so step back one slot, start a new
					// group, and reprocess the same file (i--). Example: in slot 11 (from 22:00) a
					// file at 21:30 moves the walk to slot 10 (from 20:00) and opens its group
					// there. The slot end is not checked, so any file at or after 22:00 goes into
					// slot 11.
					if(t<s){
						ti--;
						// Going below slot 0 means the file is before midnight of the selected
						// day; it and all older files get no group, though they still count in
						// alarmCount.
						if(ti<0)return;
						s = TimeSlotHelper.getCurTime(ti);
						lastGroup=null;
						i--;
					}else{
						long e = TimeSlotHelper.getEndTime(ti);
						// Groups are created only when a file lands in a slot, so empty slots give
						// no row and groups come out newest first.
						if(lastGroup==null){
							lastGroup = new TimeGroupItem(
							TimeFormatter.format(s),
							TimeFormatter.format(e));
							addSubItem(lastGroup);
						}
						lastGroup.addSubItem(new AlarmFileItem(file));
					}
			}
		}

		public void setLoading(boolean loading) {
			this.loading = loading;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
	/**
	 * Middle row (level 1, item type 10) holding the files of one two-hour slot; the texts are the
	 * slot bounds as TimeFormatter formats them.
	 */
	public static class TimeGroupItem extends AbstractExpandableItem<AlarmFileItem>implements MultiItemEntity{
		public boolean selectMode=false;
		public String startText;
		public String endText;
		public TimeGroupItem(String sTime, String eTime){
						startText = sTime;
						endText = eTime;
        }
		@Override
		public int getLevel() {
            return 1;
        }
		@Override
		public int getItemType() {
            return 10;
        }
		public boolean isSelectMode(){return selectMode;}
		public String getEndText(){return endText;}
		public String getStartText(){return startText;}
		/**
		 * Drives the group's checkbox icon: one checked file is enough to show it checked.
		 */
		public boolean isAnyChecked(){
			List<AlarmFileItem> fileItems = getSubItems();
			if(fileItems!=null){
				for(AlarmFileItem fileItem:fileItems){
					if(fileItem.isChecked()){
						return true;
					}
				}
			}
			return false;
		}
		/**
		 * Puts the group and every file in it into select mode without checking any file.
		 */
		public void enterSelectMode(){
			selectMode=true;
			List<AlarmFileItem> fileItems = getSubItems();
			if(fileItems!=null){
				for(AlarmFileItem fileItem:fileItems){
					fileItem.enterSelectMode();
				}
			}
		}
		/**
		 * Checks every file in the group; used by the device's select-all and by the group's
		 * checkbox.
		 */
		public void checkAll(){
			List<AlarmFileItem> fileItems = getSubItems();
			if(fileItems!=null){
				for(AlarmFileItem fileItem:fileItems){
					fileItem.check();
				}
			}
		}
		public void uncheckAll(){
			List<AlarmFileItem> fileItems = getSubItems();
			if(fileItems!=null){
				for(AlarmFileItem fileItem:fileItems){
					fileItem.uncheck();
				}
			}
		}
		public void exitSelectMode(){
			selectMode=false;
			List<AlarmFileItem> fileItems = getSubItems();
			if(fileItems!=null){
				for(AlarmFileItem fileItem:fileItems){
					fileItem.exitSelectMode();
				}
			}
		}
	}
	/**
	 * Leaf row (item type 20) for one alarm file, carrying its own select mode and check state.
	 */
	public static class AlarmFileItem implements MultiItemEntity{
		public XmIndexAlarmFile alarmFile;
		public boolean selectMode=false;
		public boolean checked=false;
		public AlarmFileItem(XmIndexAlarmFile file){alarmFile=file;}
		@Override
		public int getItemType() {
			return 20;
		}
		public XmIndexAlarmFile getAlarmFile(){return alarmFile;}
		public boolean isSelectMode(){return selectMode;}
		public boolean isChecked(){return checked;}
		public void check(){checked=true;}
		public void uncheck(){checked=false;}

		public void toggle(){checked=!checked;}
		public void enterSelectMode(){
			selectMode=true;
		}
		/**
		 * Leaving select mode also unchecks the file, so a later selection does not pick up old
		 * checks.
		 */
		public void exitSelectMode(){
			selectMode=false;
			uncheck();
		}
	}
    /**
     * Holds the device rows in list order together with an index by camera id. addItem and
     * removeItem keep the two in step. Two devices with the same camera id leave only the later
     * one indexed. rows is the adapter's list, which sortItems puts in the same order.
     */
    public static class AlarmDataSet{
    	public List<DeviceAlarmItem>items;
    	public SparseArray<DeviceAlarmItem>itemsByCamera;
    	public List<MultiItemEntity>rows;
    	/**
    	 * A null list is replaced by an empty one so later loops can run; indexItems then builds
    	 * the camera id index.
    	 */
    	public AlarmDataSet(List<DeviceAlarmItem>items){
    		this.items = items;
    		if(items==null){
    			this.items = new ArrayList<>();
    		}
    		indexItems();
    	}
    	/**
    	 * Touches only items and the index, not rows; the observer adds the row to the adapter
    	 * separately with addData.
    	 */
    	public void addItem(DeviceAlarmItem item){
    		items.add(item);
    		itemsByCamera.put(item.getCameraId2(),item);
    	}
    	/**
    	 * An unknown id does nothing. The row in rows is left for the UI-thread runnable that
    	 * removes it from the adapter.
    	 */
    	public void removeItem(int cameraId){
    		DeviceAlarmItem item = itemsByCamera.get(cameraId);
    		if(item == null){
    			return;
	        }
    		itemsByCamera.remove(cameraId);
    		items.remove(item);
	    }
    	/**
    	 * Creates the index on first use and puts every item; entries are never cleared here, so a
    	 * later item with the same camera id replaces the earlier one.
    	 */
    	public final void indexItems(){
    		if(items!=null){
    		    if(itemsByCamera==null){
    		        itemsByCamera = new SparseArray<>();
                }
    			for(DeviceAlarmItem item:items){
    				itemsByCamera.put(item.getCameraId2(),item);
	            }
	        }
	    }
	    /**
	     * Returns null before the index exists or when no device has the id.
	     */
	    public DeviceAlarmItem findItem(int cameraId){
    		if(itemsByCamera==null){
    			return null;
		    }
		    return itemsByCamera.get(cameraId);
	    }
	    /**
	     * Device rows go in this order: view type 2 (has alarms), then type 1 (no alarms), then
	     * the rest; within one type the newer latestTime comes first. Example: same type, latest
	     * times 1000 and 5000 give 5000 - 1000 = 4000 > 0, so the 5000 row sorts first.
	     */
	    public void sortItems(){
    		if(items==null||items.isEmpty()){
    			return;
		    }
		    Collections.sort(items, new Comparator<MultiItemEntity>() {
			    @Override
			    public int compare(MultiItemEntity o1, MultiItemEntity o2) {
				    DeviceAlarmItem item1 = (DeviceAlarmItem)o1;
				    DeviceAlarmItem item2 = (DeviceAlarmItem)o2;
				    int type1 = item1.getViewType();
				    int type2 = item2.getViewType();
				    if(type1==type2){
				    	long compare = item2.getLatestTime();
				    	compare-=item1.getLatestTime();
				    	return (int)compare;
				    }
				    if(type1==2)return -1;
				    if(type2==2)return 1;

				    if(type1==1)return -1;
				    if(type2==1)return 1;
				    return 0;
			    }
		    });
		    // Without rows, only items is sorted.
		    if(rows==null){
		    	return;
		    }
		    // Each device row takes the children expanded under it along to its new place.
		    List<MultiItemEntity>sorted = new ArrayList<>();
		    for(DeviceAlarmItem item:items){
		    	// A device row missing from rows, for example one added to items whose addData has
		    	// not run yet, is skipped here.
		    	int p = rows.indexOf(item);
		    	if(p<0){
		    		continue;
			    }
		    	sorted.add(item);
		    	// Copies the rows after the device until the next device row; these are its
		    	// expanded time groups and files.
		    	for(int i=p+1;i<rows.size()&&!(rows.get(i) instanceof DeviceAlarmItem);i++){
		    		sorted.add(rows.get(i));
			    }
		    }
		    // A row whose device has already left items stays until its posted removal runs.
		    for(MultiItemEntity row:rows){
		    	if(!sorted.contains(row))sorted.add(row);
		    }
		    // Clearing and refilling keeps rows the same list object that initRecyclerView passed
		    // to the adapter.
		    rows.clear();
		    rows.addAll(sorted);
	    }
    }
	/**
	 * Holds the empty view's message, which isDeviceListEmpty and hasStoragePermission set to say
	 * why the list is empty.
	 */
	public static class EmptyViewHolder{
    	public TextView emptyMsg;
    	public EmptyViewHolder(View view){
    		emptyMsg = view.findViewById(R.id.vEmptyMsg);
	    }
	    public static TextView getEmptyMsg(EmptyViewHolder holder){return holder.emptyMsg;}
    }
	/**
	 * Holder for a device row with alarms (view type 2): thumbnail, counts, latest time, expand
	 * arrow and play button.
	 */
	public static class DeviceNewViewHolder extends BaseViewHolder{
		public LinearLayout root;
		public TextView deviceName;
		public TextView restoreLocation;
		public TextView totalAlarm;
		public TextView lastAlarmTime;
		public ImageView refresh;
		public LinearLayout play;
		public ImageView restoreIcon;
		public LinearLayout layoutAbove;
		public ImageView arrow;
		public TextView refreshingText;
		public ImageView thumbnail;
		public ImageView delete;
		public DeviceNewViewHolder(View view){
		    super(view);
			root = view.findViewById(R.id.vAll);
			deviceName = view.findViewById(R.id.vDeviceName);
			restoreLocation = view.findViewById(R.id.vRestoreLocation);
			totalAlarm = view.findViewById(R.id.vTotalAlarm);
			lastAlarmTime = view.findViewById(R.id.vLastAlarmTime);
			refresh = view.findViewById(R.id.vRefresh);
			play = view.findViewById(R.id.vPlay);
			restoreIcon = view.findViewById(R.id.vRestoreIcon);
			layoutAbove = view.findViewById(R.id.vLayoutAbove);
			arrow = view.findViewById(R.id.vArrow);
			refreshingText = view.findViewById(R.id.vIsRefresh);
			thumbnail = view.findViewById(R.id.vCameraThumbnail);
			delete = view.findViewById(R.id.vDelete);
	    }

		public static ImageView getThumbnail(DeviceNewViewHolder holder) {return holder.thumbnail;}
		public static TextView getRefreshingText(DeviceNewViewHolder holder){return holder.refreshingText;}
		public static ImageView getArrow(DeviceNewViewHolder holder){return holder.arrow;}
		public static LinearLayout getPlay(DeviceNewViewHolder holder){return holder.play;}
		public static ImageView getRefresh(DeviceNewViewHolder holder){return holder.refresh;}
		public static LinearLayout getLayoutAbove(DeviceNewViewHolder holder) {return holder.layoutAbove;}
		public static TextView getLastAlarmTime(DeviceNewViewHolder holder) {return holder.lastAlarmTime;}
		public static ImageView getDelete(DeviceNewViewHolder holder){return holder.delete;}
		public static TextView getTotalAlarm(DeviceNewViewHolder holder){return holder.totalAlarm;}
		public static ImageView getRestoreIcon(DeviceNewViewHolder holder){return holder.restoreIcon;}
		public static TextView getRestoreLocation(DeviceNewViewHolder holder){return holder.restoreLocation;}
		public static TextView getDeviceName(DeviceNewViewHolder holder){return holder.deviceName;}
    }
	public static class DeviceInfoViewHolder extends BaseViewHolder {
		public LinearLayout root;
		public TextView deviceName;
		public TextView info;
		public ImageView refresh;
		 public DeviceInfoViewHolder(View view){
		     super(view);
			 root = view.findViewById(R.id.vAll);
			 deviceName = view.findViewById(R.id.vDeviceName);
			 info = view.findViewById(R.id.vInfo);
			 refresh = view.findViewById(R.id.vRefresh);
		 }
	}
	/**
	 * Holder shared by view types 1 (no alarms) and 3 (loading or failed), which inflate the same
	 * layout.
	 */
	public static class DeviceNoNewViewHolder extends BaseViewHolder {
		public LinearLayout root;
		public TextView deviceName;
		public TextView restoreLocation;
		public ImageView refresh;
		public ImageView restoreIcon;
		public TextView info;
		public AppCompatTextView buyCloud;
		public DeviceNoNewViewHolder(View view){
			super(view);
			root = view.findViewById(R.id.vAll);
			deviceName = view.findViewById(R.id.vDeviceName);
			restoreLocation = view.findViewById(R.id.vRestoreLocation);
			refresh = view.findViewById(R.id.vRefresh);
			restoreIcon = view.findViewById(R.id.vRestoreIcon);
			info = view.findViewById(R.id.vInfo);
			buyCloud = view.findViewById(R.id.vBuyCloud);
		}

		public static TextView getDeviceName(DeviceNoNewViewHolder holder){return holder.deviceName;}
		public static ImageView getRestoreIcon(DeviceNoNewViewHolder holder){return holder.restoreIcon;}
		public static TextView getRestoreLocation(DeviceNoNewViewHolder holder){return holder.restoreLocation;}
		public static TextView getInfo(DeviceNoNewViewHolder holder){return holder.info;}
		public static ImageView getRefresh(DeviceNoNewViewHolder holder){return holder.refresh;}
		public static AppCompatTextView getBuyCloud(DeviceNoNewViewHolder holder){return holder.buyCloud;}
	}
	/**
	 * Holder for a time group row (item type 10) with its slot bounds, file count, arrow and
	 * checkbox icon.
	 */
	public static class DeviceTimeViewHolder extends BaseViewHolder {
		public LinearLayout root;
		public TextView startTime;
		public TextView endTime;
		public TextView alarmCount;
		public ImageView arrow;
		public ImageView icon;
		public LinearLayout iconLayout;
		public DeviceTimeViewHolder(View view){
		    super(view);
			root = view.findViewById(R.id.vAll);
			startTime = view.findViewById(R.id.vStartTime);
			endTime = view.findViewById(R.id.vEndTime);
			alarmCount = view.findViewById(R.id.vAlarmCount);
			arrow = view.findViewById(R.id.vArrow);
			icon = view.findViewById(R.id.vIcon);
			iconLayout = view.findViewById(R.id.vIconLayout);
	    }

		public static LinearLayout getRoot(DeviceTimeViewHolder holder){return holder.root;}
		public static LinearLayout getIconLayout(DeviceTimeViewHolder holder){return holder.iconLayout;}
		public static ImageView getIcon(DeviceTimeViewHolder holder){return holder.icon;}
		public static TextView getAlarmCount(DeviceTimeViewHolder holder){return holder.alarmCount;}
		public static TextView getEndTime(DeviceTimeViewHolder holder){return holder.endTime;}
		public static TextView getStartTime(DeviceTimeViewHolder holder){return holder.startTime;}
		public static ImageView getArrow(DeviceTimeViewHolder holder){return holder.arrow;}
    }
	/**
	 * Holder for one alarm file row (item type 20) with type text, time, storage icon, thumbnail
	 * and checkbox icon.
	 */
	public static class DeviceAlarmViewHolder extends BaseViewHolder{
		public LinearLayout item;
		public ImageView icon;
		public TextView alarmType;
		public ImageView storageType;
		public TextView timeText;
		public ImageView thumbnail;
		public DeviceAlarmViewHolder(View view){
		    super(view);
			item = view.findViewById(R.id.vItem);
			icon = view.findViewById(R.id.vIcon);
			alarmType = view.findViewById(R.id.vAlarmType);
			storageType = view.findViewById(R.id.vStorageType);
			timeText = view.findViewById(R.id.vTime);
			thumbnail = view.findViewById(R.id.vImg);
	    }
		public static TextView getTimeText(DeviceAlarmViewHolder holder){return holder.timeText;}
		public static TextView getAlarmType(DeviceAlarmViewHolder holder){return holder.alarmType;}
		public static ImageView getThumbnail(DeviceAlarmViewHolder holder) {return holder.thumbnail;}

		public static LinearLayout getItemLayout(DeviceAlarmViewHolder holder){return holder.item;}
		public static ImageView getIcon(DeviceAlarmViewHolder viewHolder) {return viewHolder.icon;}

		public static ImageView getStorageType(DeviceAlarmViewHolder holder){return holder.storageType;}
    }
	public static class WeakAlarmHandler extends WeakHandler<FragmentAlarmV3> {
    	public WeakAlarmHandler(FragmentAlarmV3 referent) {
		    super(referent);
	    }

	    @Override
	    public void onHandled(FragmentAlarmV3 fragmentAlarmV3, Message msg) {
		    int what = msg.what;
	    }
    }
	public int stateIdle =0;
	public AlarmDeleteReceiver deleteMsgReceiver;
	/**
	 * Message codes for alarmHandler; onPermissionResult sends msgPermissionDenied.
	 */
	public final int msgPermissionDenied=101;
	public final int msgRetry=102;
	/**
	 * Handed to resetWorkHandler in onViewCreated; it handles message 1001 from onAlarmChanged.
	 */
	public AlarmMessageCallback messageCallback = new AlarmMessageCallback();
	public Handler alarmHandler = new WeakAlarmHandler(this);
	/**
	 * Observer on the device monitor. Response2 codes: zero re-adds a device, one and eight delete
	 * one, seven refreshes one device, nine renames, and 6 refreshes all. It runs on the notifying
	 * thread, so adapter changes are posted to the UI thread while the lists are changed at once.
	 */
	public Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (null == observable || deviceMonitor == null) {
                return;
            }
			if(! (data instanceof Response2) ){
				return;
			}

			Response2 responsedata = (Response2) data;

            responsedata.getCode();
            // Add event: any existing entry with this camera id is removed first, then the
            // monitor's device is added back with a new row, so a re-add replaces the old row.
            if (responsedata.isCodeZero()) {
                final int delCamId = responsedata.getArg();
                if (devices == null) {
                    return;
                }
                if (devicesById == null) {
                    return;
                }
                List<MdXmDevice> mdXmDeviceLists = deviceMonitor.getDeviceList();
                // An empty monitor list ends the event before anything is removed or added.
                if (mdXmDeviceLists == null || mdXmDeviceLists.isEmpty()) {
                    return;
                }

                // Breaks right after the first match, so removing from devices inside the for-each
                // never continues the iteration.
                for (MdXmDevice device : devices) {
                    if (delCamId != device.getDevInfo().getmCameraId()) {
                        continue;
                    }
					Logger2.debug(TAG, "mDevList.remove:" + device.getDevInfo().getmUuid());
                    devicesById.remove(delCamId);
                    devices.remove(device);
                    if (alarmDataItems != null) {
                        DeviceAlarmItem found;
                        try {
	                        found = alarmDataItems.findItem(delCamId);
                        }catch(Exception e){
                        	e.printStackTrace();
                        	found = null;
                        }
					    // When the device is listed but has no row, the whole event ends here and
					    // the add step below does not run.
					    if (found == null) {
                            return;
                        }
						alarmDataItems.removeItem(delCamId);
						final DeviceAlarmItem removed = found;
						// Collapsing before removing takes the row's expanded children out of the
						// flat list with it; a position of -1 is passed through as is.
						activity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								int p = ExpandableItemAdapter.positionOf(alarmAdapter,removed);
								alarmAdapter.collapse(p,false,false);
								alarmAdapter.remove(p);
								alarmAdapter.notifyDataSetChanged();
							}
						});
                    }
                    break;
                }
                // Only the first monitor entry with the id is considered, and a base-station
                // device ends the event without an add.
                MdXmDevice added = null;
                for (MdXmDevice device : mdXmDeviceLists) {
                    if (delCamId != device.getDevInfo().getmCameraId()) {
                        continue;
                    }
					Logger2.debug(TAG, "mDevList.add:" + device.getDevInfo().getmUuid());
					device.isOnline();
					device.getDevInfo().isBaseStationDevice();
                    if (!device.getDevInfo().isBaseStationDevice()) {//only ipc can add
                        added = device;
                    }
                    break;
                }
                if (added == null) {
                    return;
                }
                devices.add(added);
                devicesById.put(delCamId, added);
                final int cameraId = delCamId;
                // The new row starts loading, so it shows the view type 3 "please wait" layout
                // until its query reports.
                final DeviceAlarmItem newItem = new DeviceAlarmItem(added);
                newItem.setLoading(true);
                // Without alarmDataItems the device is still recorded in devices and devicesById,
                // but no row is made.
                if (alarmDataItems != null) {
                    alarmDataItems.addItem(newItem);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
	                        // addData appends at the end; the query started here sorts the row
	                        // into place when it reports.
	                        alarmAdapter.addData(newItem);
	                        refreshDeviceAlarms(cameraId);
                        }
                    });
                }
			} else if (responsedata.isCodeOne()) {//delete
				Logger2.debug("mDevStateObserver", "Delete device");
                // Also reached through syncDeviceAlarmItems, which replays removed devices as
                // these events.
                int delCamId = responsedata.getArg();
                if (devicesById == null) {
                    return;
                }
                // An id not in devicesById is ignored, so a repeated delete does nothing.
                if (!devicesById.containsKey(delCamId)) {
                    return;
                }
                final MdXmDevice eliminated = devicesById.get(delCamId);
                if (eliminated == null) {
                    return;
                }

				devicesById.remove(delCamId);
                devices.remove(eliminated);
                if (alarmDataItems == null) {
                    return;
                }
                DeviceAlarmItem found = null;
                try {
	                found = alarmDataItems.findItem(delCamId);
                }catch(Exception e){
					e.printStackTrace();
                }
	            if (found == null) {
                    return;
                }
				alarmDataItems.removeItem(delCamId);
				final DeviceAlarmItem removed = found;
					activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							int p = ExpandableItemAdapter.positionOf(alarmAdapter,removed);
							alarmAdapter.collapse(p,false,false);
							alarmAdapter.remove(p);
							alarmAdapter.notifyDataSetChanged();
						}
					});
                return;
            } else if (responsedata.isCodeSeven()) {//refresh
                if (responsedata.getArg() != 0) {
                    refreshDeviceAlarms(responsedata.getArg());
                }
            } else if (responsedata.isCodeEight()) {
				Logger2.debug("mDevStateObserver", "Delete device");
                // Same as the delete above, but the camera id comes from the extras key "deviceId"
                // instead of the argument.
                int delCamId = responsedata.getExtras().getInt("deviceId");
                if (devicesById == null) {
                    return;
                }
                if (!devicesById.containsKey(delCamId)) {
                    return;
                }
                final MdXmDevice eliminated = devicesById.get(delCamId);
                if (eliminated == null) {
                    return;
                }
				devicesById.remove(delCamId);
                devices.remove(eliminated);

                if (alarmDataItems == null) {
                    return;
                }
                DeviceAlarmItem found = null;
                try {
	                found = alarmDataItems.findItem(delCamId);
                }catch(Exception e){
					e.printStackTrace();
                }
	            if (found == null) {
                    return;
                }
				alarmDataItems.removeItem(delCamId);
				final DeviceAlarmItem removed = found;
					activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							int p = ExpandableItemAdapter.positionOf(alarmAdapter,removed);
							alarmAdapter.collapse(p,false,false);
							alarmAdapter.remove(p);
							alarmAdapter.notifyDataSetChanged();
						}
					});

            } else if(responsedata.isCodeNine()) {//rename
                // Copies the monitor's new name onto the row's own device object, then re-queries
                // that camera so the row is rebound.
                int delCamId = responsedata.getExtras().getInt("deviceId");
                MdXmDevice device = deviceMonitor.getDeviceByCameraId(delCamId);
                if(device==null)
                {
					Logger2.warn(TAG, "deviceRename device is null");
                	return;
                }
	            if(alarmDataItems==null){
	                Logger2.warn(TAG, "deviceRename mAlarmDataItems is null");
		            return;
	            }
	            DeviceAlarmItem tmpitem = alarmDataItems.findItem(delCamId);
	            if(tmpitem!=null){
	                if(tmpitem.device!=null&&tmpitem.device.getDevInfo()!=null){
		                tmpitem.device.getDevInfo().setmName(device.getDevInfo().getmName());
		                refreshDeviceAlarms(delCamId);
					}
	            }

            }else if(responsedata.getCode()==6){
				if(responsedata.getArg()!=0){
	                refreshAlarms(false);
                }
            }
			Objects.toString(devices);
        }
    };
	/**
	 * Camera whose cloud purchase screen was opened by checkCloudSupport with request code 101.
	 */
	public int pendingCameraId;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        activity.unbindPermissionTarget(this);
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_alarm_v3, container, false);

	}
	/**
	 * Only request code 109, the storage request used throughout this fragment, is handled; a
	 * grant does nothing here.
	 */
	@Override
    public void onPermissionResult(boolean havePermission, int Requestode) {
		DebugLogger.info("[FragmentAlarmV3TAG]onPermissionResult() havePermission=[" + havePermission + "], Requestode=[" + Requestode + "]");
		if (Requestode == 109) {
			if (havePermission == false) {
				alarmHandler.sendEmptyMessage(msgPermissionDenied);
			}
		}
    }
    /**
     * Listens for the "ALARM_DELETE_ACTION" broadcast and refreshes on it. The three-argument
     * registerReceiver with flags exists from API 26, so older versions use the two-argument form.
     */
    public final void registerDeleteReceiver(){
    	deleteMsgReceiver = new AlarmDeleteReceiver();
    	IntentFilter infilter = new IntentFilter();
	    infilter.addAction("ALARM_DELETE_ACTION");
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    activity.registerReceiver(deleteMsgReceiver, infilter,4);
	    } else {
		    activity.registerReceiver(deleteMsgReceiver, infilter);
	    }

    }
	/**
	 * Order matters: no account finishes the activity before any view is used; calendar is set
	 * before initRecyclerView builds the time slots and before the date label; loadDevices runs
	 * before initRecyclerView makes the rows; and refreshAlarms(true) starts the first queries
	 * last.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (system.xmGetCurAccount() == null) {
			activity.finish();
			return;
		}
		views = new FragmentViews(view);
		FragmentViews.getTitleText(views).setText(R.string.alarm);

		calendar = Calendar.getInstance();
		// An already set DAO is kept.
		if(alarmDao==null){
			alarmDao = AccountDaoFactory.getAlarmDao(getActivity().getApplicationContext());
		}

		// The host activity, when it implements RefreshListener, is told after a delete via
		// alarmListener.onRefresh.
		if (getActivity() != null && getActivity() instanceof RefreshListener){
			alarmListener = (RefreshListener) getActivity();
		}
		resetWorkHandler(messageCallback);
		alarmFiles = new ArrayList<>();
		loadDevices();
		Logger2.info("Alarm:initDevicesInfo=" + devices);
		registerDeleteReceiver();
		FragmentViews.getDateText(views).setText(dateFormat.format(calendar.getTime()));
		initRecyclerView(activity);

		bindClickListeners();
		getLifecycle().addObserver(new LifecycleEventObserverBase() {
			@Override
			public void onDestroyed() {
				super.onDestroyed();
			}

			@Override
			public void onCreated() {
				super.onCreated();
			}
		});
		refreshAlarms(true);
	}
	/**
	 * Wires the filter, date and pull-to-refresh controls and the delete bar's cancel, select-all
	 * and delete buttons.
	 */
	private void bindClickListeners(){
		FragmentViews.getFilterAct(views).setOnClickListener(new ClickListener(){
			@Override
			public void onSingleClick(View v){
				showAlarmTypeFilter();
			}
		});
		FragmentViews.getFilterDate(views).setOnClickListener(new ClickListener(){
			@Override
			public void onSingleClick(View v){
				showDatePicker();
			}
		});
		// 给刷新控件添加刷新监听回调
		FragmentViews.getRefreshLayout(views).setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener(){
			@Override
			public void onPullDistance(int distance) {
			}

			@Override
			public void onPullEnable(boolean enable) {

			}

			@Override
			public void onRefresh() {
				// The pull spinner stops at once; progress then shows on each device row's loading
				// state.
				FragmentViews.getRefreshLayout(views).setRefreshing(false);
				refreshAlarms(false);
			}
		});
		FragmentViews.getDeleteCancel(views).setOnClickListener(new ClickListener(){
			@Override
			public void onSingleClick(View v){
				collapseAll();
			}
		});
		FragmentViews.getDeleteSelectAll(views).setOnClickListener(new ClickListener(){
			@Override
			public void onSingleClick(View v){
				selectAllFiles();
				// selectAllFiles changes only item state, so the adapter must be told to rebind.
				alarmAdapter.notifyDataSetChanged();
			}
		});
		FragmentViews.getDeleteSelect(views).setOnClickListener(new ClickListener() {
			@Override
			public void onSingleClick(View view) {
				// alarmFiles is reused as the delete list; it is replaced by the current selection
				// before the confirm dialog.
				List<XmIndexAlarmFile> selected = getSelectedFiles();
				alarmFiles.clear();
				alarmFiles.addAll(selected);
				confirmDelete();
			}
		});
	}
	/**
	 * Undoes what setup registered: the device observer, the delete receiver (an exception, such
	 * as when it was never registered, is ignored) and the upload thread.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if( deviceMonitor != null ){
			deviceMonitor.deleteObserver(deviceObserver);
		}
		try {
			getActivity().unregisterReceiver(deleteMsgReceiver);
		}catch(Exception e){

		}
		try {
			activity.releasePermissionTarget(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		activity.releasePermissionTarget(this);
		stopUpIndexThread();
	}

    /**
     * Makes one loading row per device, builds alarmDataItems with rows set to the same list that
     * is returned, sorts, and starts the TF card checks. With no devices an empty list is returned
     * and alarmDataItems is left as it was.
     */
    private ArrayList<MultiItemEntity> buildDeviceItems(){
    	ArrayList<MultiItemEntity>items = new ArrayList<>();
    	ArrayList<DeviceAlarmItem>deviceAlarmItems = new ArrayList<>();
		if(devices==null||devices.isEmpty()){
			return items;
		}
		for(final MdXmDevice device:devices){
			DeviceAlarmItem item = new DeviceAlarmItem(device);
			item.setLoading(true);
            deviceAlarmItems.add(item);
			items.add(item);
		}
		alarmDataItems = new AlarmDataSet(deviceAlarmItems);
		alarmDataItems.rows = items;
		alarmDataItems.sortItems();
		// RefreshTfCardTask reads alarmDataItems, so it starts only after alarmDataItems is set
		// above.
		loadTimeGroupsAsync();
		return items;
	}
	/**
	 * Posts a full refresh without collapsing to the UI thread; the delete receiver uses it.
	 */
	public final void refreshOnUi(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				refreshAlarms(false);
			}
		});
	}
	/**
	 * Runs on the work handler. Message 1001 carries an optional DbXmAlarm: present refreshes its
	 * camera, absent refreshes all.
	 */
	public class AlarmMessageCallback implements HandlerThreadHelper.HandlerCallback{
		private AlarmMessageCallback(){}

		@Override
		public boolean handleMessage(Object handler, Message msg) {
			if(msg.what==1001){
				DbXmAlarm dbAlarm = null;
				Object obj = msg.obj;
				if(obj!=null){
					dbAlarm = (DbXmAlarm)obj;
				}
                onAlarmChanged(dbAlarm);
			}
			return false;
		}
	}

	/**
	 * Removing pending 1001 messages first means a burst of changes leaves only the last one
	 * queued; isDelay holds it for 100 ms.
	 */
	@Override
	public void onAlarmChanged(boolean isDelay, DbXmAlarm alarm) {
		Handler handler = workHandler;
		if(handler==null)return;
		handler.removeMessages(1001);
		Message msg = workHandler.obtainMessage(1001);
		if(alarm!=null){
			msg.obj = alarm;
		}
		workHandler.sendMessageDelayed(msg,isDelay?100L:0L);
	}
	/**
	 * Changes are ignored while the fragment is not visible or the selected day is not today.
	 */
	public final void onAlarmChanged(DbXmAlarm alarm){
		if(!isVisible()){
			return;
		}
		if(!CalendarUtils.isSameDay(calendar, Calendar.getInstance())) return;
		if(alarm == null){
			refreshAlarms(false);
		}else{
			refreshDeviceAlarms(alarm.getCameraId());
		}
	}
    /**
     * took reaches RefreshDevicesRunnable as its collapse flag. An empty device list sets the
     * empty message and stops; without storage permission it asks for it under code 109 instead of
     * querying. The TF card and cloud check runs in both of those cases unless the fragment is
     * hidden.
     */
    public void refreshAlarms(boolean took){
    	if(isDeviceListEmpty()){
    		return;
	    }
		if(hasStoragePermission()){
			loadAlarmsInBackground(took);
		}else{
			activity.requestPermission(activity,PermissionUtil.PermissionType.Storage,109,false);
		}
		checkTFCardAndCloud();
    }
	/**
	 * Drops rows for devices the monitor no longer lists, reloads devices, starts TF card checks,
	 * then runs the per-device queries on the executor.
	 */
	public final void loadAlarmsInBackground(boolean took){
		syncDeviceAlarmItems();
		loadDevices();
		loadTimeGroupsAsync();
		TaskExecutor.execute(new RefreshDevicesRunnable(this,took));
	}
	/**
	 * Regroups each row's existing files after the type filter changes, without querying again. It
	 * records whether the device row and its first group were expanded, collapses so the old
	 * children leave the flat list, rebuilds the groups, and expands those again.
	 */
	public final void refreshExpandedState(){
		if(alarmDataItems==null)return;
		if(alarmDataItems.items==null)return;
		for(DeviceAlarmItem item:alarmDataItems.items){
			boolean expanded = item.isExpanded();
			boolean timeExpanded = false;
			MultiItemEntity subItem = item.getSubItem(0);
			if(subItem!=null&&((TimeGroupItem) subItem).isExpanded()){
				timeExpanded = true;
			}
			alarmAdapter.collapse(ExpandableItemAdapter.positionOf(alarmAdapter,item),false,false);
			item.clearSubItems();
			// A row whose files is still null gets no groups back, because updateFiles returns
			// early.
			item.updateFiles(item.files,typeFilter);

			if(expanded){
				alarmAdapter.expand(ExpandableItemAdapter.positionOf(alarmAdapter,item),false,false);
				MultiItemEntity gItem = item.getSubItem(0);
				if(gItem!=null) {
					if (timeExpanded) {
						// The position is looked up after the device expands, since the first
						// group's row exists in the flat list only then.
						alarmAdapter.expand(ExpandableItemAdapter.positionOf(alarmAdapter, item.getSubItem(0)), false, false);
					}
				}
			}
		}
		alarmDataItems.sortItems();
		alarmAdapter.notifyDataSetChanged();
	}
    /**
     * Like refreshAlarms but for one camera; without storage permission it only requests it.
     */
    public void refreshDeviceAlarms(int cameraId){
		if(isDeviceListEmpty()){
			return;
		}
	    if(hasStoragePermission()){
			queryDeviceAlarms(cameraId);
			return;
	    }
		activity.requestPermission(activity,PermissionUtil.PermissionType.Storage,109,true);
    }
	/**
	 * Reloads devices so devicesById matches the monitor; an unknown, shared or base-station id
	 * returns without querying. The callback gets a clone of calendar so a result for a day no
	 * longer selected is dropped by isSearchDayShow.
	 */
	public final void queryDeviceAlarms(final int cameraId){
		loadDevices();
		final MdXmDevice device = devicesById.get(cameraId);
		if(device==null){
			return;
		}
		final int deviceCameraId = device.getDevInfo().getmCameraId();
		final AlarmResultCallback callback = new AlarmResultCallback(deviceCameraId,(Calendar)calendar.clone());
		// The loading flag is set on the UI thread before the query runs on the executor.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				DeviceAlarmItem item;
				try {
					item = alarmDataItems.findItem(deviceCameraId);
				}catch(Exception e){
					e.printStackTrace();
					item = null;
				}
				if(item==null)return;
				item.setLoading(true);
				alarmAdapter.notifyDataSetChanged();
			}
		});
		TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
	            XmAccount xmAccount = XmSysManager.getInstance().xmGetCurAccount();
	            new CloudAlarmManager(activity,xmAccount.getmUserId(),xmAccount.getmUsername(),device,calendar,callback).startGetAlarm();
            }
        });

	}

	/**
	 * Starts the per-device TF card and cloud order checks on the executor.
	 */
	public final void loadTimeGroupsAsync(){
		TaskExecutor.execute(new RefreshTfCardTask(this));
	}
	/**
	 * One instance per device query. onIndexSource and onCloudQuery store values that the final
	 * onError, onEmpty or onResult writes to the row; if they have not come by then, the defaults
	 * 0 and false are used.
	 */
	public class AlarmResultCallback implements IndexResultCallback {
		public int storeLocation = 0;
		public boolean supportCloud = false;
		public int cameraId;
		public Calendar calendar;
		public AlarmResultCallback(int cameraId,Calendar tmpC){
			Logger2.debug("IOnBizAlarmResult", "OnBizAlarmResult");
			this.cameraId = cameraId;
			calendar = tmpC;
		}
		/**
		 * The row becomes view type 3, which shows "search failed" for an online device and
		 * "offline" otherwise.
		 */
		@Override
		public void onError(long code, String msg) {
			Logger2.debug("IOnBizAlarmResult", "onErr" + Logger2.callerInfo());
			if(!isSearchDayShow())return;
			activity.runOnUiThread(new Runnable(){
				@Override
					public void run() {
					// Any query result ends select mode for every device and hides the delete bar
					// before the row changes.
					collapseAll();
					DeviceAlarmItem item;
					try {
						item = alarmDataItems.findItem(cameraId);
					}catch(Exception e){
						e.printStackTrace();
						item = null;
					}
					if(item==null)return;
						int p = ExpandableItemAdapter.positionOf(alarmAdapter,item);
						alarmAdapter.collapse(p,false,false);
					item.setViewType(3);
					item.setStatus(storeLocation);
					item.setLoading(false);
					alarmDataItems.sortItems();
					alarmAdapter.notifyDataSetChanged();

					}
			});
		}

		@Override
		public void onEmpty() {
			Logger2.debug("IOnBizAlarmResult", "onEmpty");
			if(!isSearchDayShow())return;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					collapseAll();
					DeviceAlarmItem item;
					try {
						item = alarmDataItems.findItem(cameraId);
					}catch(Exception e){
						e.printStackTrace();
						item = null;
					}
					if(item==null)return;
					int p = ExpandableItemAdapter.positionOf(alarmAdapter,item);
					alarmAdapter.collapse(p,false,false);
					item.setViewType(1);
					item.setStatus(storeLocation);
					item.setLoading(false);
					item.setNeedCloudTip(supportCloud);
					alarmDataItems.sortItems();
					alarmAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onResult(final List<XmIndexAlarmFile> alarmFiles) {
			Logger2.debug("IOnBizAlarmResult", "onSuc");
			if(!isSearchDayShow())return;
			alarmFiles.size();
			activity.runOnUiThread(new Runnable(){
				@Override
					public void run() {
					collapseAll();
					DeviceAlarmItem item;
					try {
						item = alarmDataItems.findItem(cameraId);
					}catch(Exception e){
						e.printStackTrace();
						item = null;
					}
					if(item==null)return;
					boolean expanded = item.isExpanded();
					boolean timeExpanded = false;
					MultiItemEntity subItem = item.getSubItem(0);
					if(subItem!=null&&((TimeGroupItem) subItem).isExpanded()){
						timeExpanded = true;
					}
					int p = ExpandableItemAdapter.positionOf(alarmAdapter,item);
					alarmAdapter.collapse(p,false,false);
					item.setStatus(storeLocation);
					item.setLoading(false);
					item.setViewType(2);
					item.clearSubItems();
					// An empty list makes updateFiles return early, so the row has no groups but
					// keeps its previous count and latest time.
					item.updateFiles(alarmFiles,typeFilter);
					// Sorting before re-expanding puts the row at its new position first, so the
					// expand position is looked up after the move.
					alarmDataItems.sortItems();

					if(expanded){
						alarmAdapter.expand(ExpandableItemAdapter.positionOf(alarmAdapter,item),false,false);
						MultiItemEntity gItem = item.getSubItem(0);
						if(gItem!=null) {
							if (timeExpanded) {
								alarmAdapter.expand(ExpandableItemAdapter.positionOf(alarmAdapter, item.getSubItem(0)), false, false);
							}
						}
					}

					alarmAdapter.notifyDataSetChanged();

					}
			});
		}
		@Override
		public void onCloudQuery(boolean supportCloud) {
			Logger2.debug("IOnBizAlarmResult", "setSupportCloud");
			this.supportCloud =  supportCloud;
		}

		@Override
		public void onIndexSource(int mode) {
			Logger2.debug("IOnBizAlarmResult", "onStoreLocationConfirm" + mode);
			storeLocation = mode;
		}
		/**
		 * True only when the query's day matches the day now selected; results for another day are
		 * dropped.
		 */
		public boolean isSearchDayShow() {
			Logger2.debug("IOnBizAlarmResult", "isSearchDayShow");
			return CalendarUtils.isSameDay(calendar,FragmentAlarmV3.this.calendar);
		}

	}
	/**
	 * Refreshes the list on each "ALARM_DELETE_ACTION" broadcast.
	 */
	public class AlarmDeleteReceiver extends BroadcastReceiver{
		private AlarmDeleteReceiver(){}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ALARM_DELETE_ACTION")){
			   refreshOnUi();
			}
		}

	}
	public ExpandableItemAdapter alarmAdapter;
	/**
	 * Callbacks from the static adapter back into the fragment.
	 */
	public interface AlarmItemListener{
		void onPurchase(DeviceAlarmItem item);
		void onPlayFile(AlarmFileItem item);
		void onDevicePlay(DeviceAlarmItem item);
		void onDeviceSelect(DeviceAlarmItem item);
		void onRefreshDevice(DeviceAlarmItem item);
	}


	public AlarmItemListener itemListener = new AlarmItemListener(){
		@Override
		public void onPurchase(DeviceAlarmItem item){
			Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
			intent.putExtra("device_camera_id", item.getDevice().getDevInfo().getmCameraId());
			intent.putExtra("sp_key_cloud_sign", 0);
			intent.putExtra("needGuide", true);
			startActivityForResult(intent, 100);

		}
		@Override
		public void onDeviceSelect(final DeviceAlarmItem item){
			expandDevice(item);
		}
		@Override
		public void onRefreshDevice(DeviceAlarmItem item){
	        // A row already loading is not queried again, so repeated taps do not stack queries.
	        if(item.isLoading())return;
	        int cameraId = item.getDevice().getDevInfo().getmCameraId();
	        refreshDeviceAlarms(cameraId);
		}
		@Override
		public void onDevicePlay(DeviceAlarmItem item){
			if(!item.getDevice().isOnline()){
				ToastHelper.showLongResource(activity,R.string.equipment_offline);
			}
			boolean isToday = CalendarUtils.isSameDay(calendar,Calendar.getInstance());
			if(isToday) {
				int userId=0;
				int cameraId=0;
				try{
					userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
					cameraId = item.getDevice().getDevInfo().getmCameraId();
				}catch(Exception e){

				}
				if(userId==0||cameraId==0) {
					return;
				}
				AlarmFileItem latest = null;
				// Day bounds are shifted by the zone offset into seconds, so the database query
				// takes local wall-clock seconds. Example: at UTC+2 the offset is 7200000 ms,
				// local midnight M ms becomes (M + 7200000) / 1000 s, and a returned value v
				// becomes v * 1000 - 7200000 ms.
				int timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
				Calendar s = CalendarUtils.startOfDay(calendar);
				long startTime = s.getTimeInMillis();
				startTime = (startTime+timezoneOffset)/1000l;
				CalendarUtils.toEndOfDay(s);
				long endTime = (s.getTimeInMillis()+timezoneOffset)/1000l-1l;
				long latestLocalTime = alarmDao.queryLatestTimeByCameraId(userId,cameraId,startTime,endTime);
				latestLocalTime = latestLocalTime*1000l-timezoneOffset;
				try {
					// First file of the first group is the newest one, because groups and files
					// are both newest first; a row without groups leaves latest null and nothing
					// plays.
					latest = item.getSubItem(0).getSubItem(0);
				}catch(Exception e){
				}
				if(latest!=null){
					if(latestLocalTime>latest.getAlarmFile().getCorrectEndTime()){
						PwInfoDialog dlg = new PwInfoDialog(activity);
						dlg.setContentTextRes(R.string.alarm_not_refresh_go_real_play);
						final int id = cameraId;
						dlg.setCancelTextRes(R.string.cancel, new DialogCancelListener(){
							@Override
							public void onClick() {

							}
						});
						dlg.setOkTextRes(R.string.confirm, new DialogOkListener(){
							@Override
							public void onClick() {
								openPlayback(id);
							}
						});
						dlg.show();
					}else{
						playAlarmFile(latest.getAlarmFile());
					}
				}
			}else {
				AlarmFileItem latest = null;
				try {
					latest = item.getSubItem(0).getSubItem(0);
				}catch(Exception e){
				}
				if(latest!=null){
					playAlarmFile(latest.getAlarmFile());
				}
			}
		}
		@Override
		public void onPlayFile(final AlarmFileItem item) {
			for(MdXmDevice device:deviceMonitor.getDeviceList()){
				if(device.getDevInfo().getmCameraId()==item.getAlarmFile().getCameraId()){
					if(device.isOnline()){
						playAlarmFile(item.getAlarmFile());
					}else{
						XmSysManager.getInstance().xmGetInfoManager(item.getAlarmFile().getCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
							@Override
							public void onSuc(XmCloudeOrderInfo instance) {
								if(instance.getCloud_provider_id()!=0){
									int timeSeconds = (int)(System.currentTimeMillis()/1000L);
									if(instance.getOrder_end_time()>timeSeconds){
										playAlarmFile(item.getAlarmFile());
										return;
									}
									ToastHelper.showLongResource(activity,R.string.equipment_offline);
								}
							}
							@Override
							public void onErr(XmErrInfo e){
								ToastHelper.showLongResource(activity,R.string.equipment_offline);
							}
						});
					}

				}
			}
		}
	};
	/**
	 * TimeSlotHelper.init must run before buildDeviceItems, because the rows' groups come from
	 * those slots.
	 */
	public void initRecyclerView(Context mContext){
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setAutoMeasureEnabled(true);
		FragmentViews.getAlarmList(views).setLayoutManager(layoutManager);
		TimeSlotHelper.init(calendar);
		adapterItems = buildDeviceItems();
		alarmAdapter = new ExpandableItemAdapter(adapterItems,itemListener,calendar);
		alarmAdapter.bindToRecyclerView(FragmentViews.getAlarmList(views));
		FragmentViews.getAlarmList(views).setItemAnimator(new DefaultItemAnimator());
		alarmAdapter.setEmptyView(R.layout.layout_item_alarm_empty);
		emptyHolder = new EmptyViewHolder(alarmAdapter.getEmptyView());

	}
	/**
	 * Besides testing, sets the empty view's message when there are no devices.
	 */
	public final boolean isDeviceListEmpty(){
    	boolean empty = devices==null||devices.isEmpty();
    	if(empty){
    		EmptyViewHolder.getEmptyMsg(emptyHolder).setText(R.string.no_alarm);
	    }
    	return empty;
	}
	/**
	 * Besides testing, sets the empty view's message when storage permission is missing.
	 */
	public final boolean hasStoragePermission(){
		boolean has = PermissionUtil.hasPermission(activity, PermissionUtil.PermissionType.Storage);
    	if(!has){
    		EmptyViewHolder.getEmptyMsg(emptyHolder).setText(R.string.no_storage_permisson);
	    }
    	return has;
	}
	/**
	 * Skipped while the fragment is hidden; CheckDevicesRunnable may prompt to buy cloud storage
	 * for the first eligible camera.
	 */
	public final void checkTFCardAndCloud(){
		Logger2.info("FragmentAlarmV3 checkTFCardAndCloud() mHidden = " + hidden);
		if(hidden){
			return;
		}
		TaskExecutor.execute(new CheckDevicesRunnable(this));
	}
	public RefreshListener alarmListener;
	/**
	 * Maps item types 1 and 3 (device without alarms or loading/failed), 2 (device with alarms),
	 * 10 (time group) and 20 (file) to layouts. isToday is computed once in the constructor from
	 * the calendar then selected.
	 */
	public static class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>{
		public boolean isToday = false;
		public AlarmItemListener listener;
		public Calendar calendar;
		/**
		 * Position in the flat list including expanded children; -1 for null, missing, or an empty
		 * list.
		 */
		public static int positionOf(ExpandableItemAdapter adapter, MultiItemEntity item){
			return adapter.indexOfItem(item);
		}
		private int indexOfItem(MultiItemEntity item){
			if(item!=null&&mData!=null&&!mData.isEmpty()){
				return mData.indexOf(item);
			}
			return -1;
		}
	    public ExpandableItemAdapter(List<MultiItemEntity> data, AlarmItemListener listener,Calendar c) {
	        super(data);
			this.listener = listener;
			calendar = c;
			isToday = CalendarUtils.isSameDay(c,Calendar.getInstance());
	    }

	    @Override
	    public void convert(BaseViewHolder holder, MultiItemEntity item) {
	    	holder.getItemViewType();
			if(item instanceof DeviceAlarmItem){
				DeviceAlarmItem parentItem = (DeviceAlarmItem)item;
				StringBuilder sb = new StringBuilder();
				sb.append(parentItem.getDevice().getDevInfo().getmUuid())
				.append(", ")
				.append(parentItem.getDevice().getDevInfo().getmCameraId());
			}
	        switch (holder.getItemViewType()) {
	            case 1:
	            	DeviceNoNewViewHolder viewHolder = (DeviceNoNewViewHolder)holder;
					bindDeviceNoNew(viewHolder,(DeviceAlarmItem) item);
	                break;
				case 2:
					DeviceNewViewHolder deviceNewViewHolder = (DeviceNewViewHolder)holder;
					bindDeviceNew(deviceNewViewHolder,(DeviceAlarmItem) item);
	                break;
	            case 3:
	            	DeviceNoNewViewHolder infoViewHolder = (DeviceNoNewViewHolder) holder;
					bindDeviceStatus(infoViewHolder,(DeviceAlarmItem) item);
					break;
	            case 10:
	            	DeviceTimeViewHolder timeViewHolder = (DeviceTimeViewHolder)holder;
					bindTimeGroup(timeViewHolder,(TimeGroupItem)item);
					break;
				case 20:
					DeviceAlarmViewHolder alarmViewHolder = (DeviceAlarmViewHolder)holder;
					bindAlarmFile(alarmViewHolder,(AlarmFileItem)item);
					break;
	        }
	    }
		@Override
		public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
			 View v = null;
			 BaseViewHolder holder = null;
			 switch(viewType){
	            case 1:
            	 v = LayoutInflater.from(parent.getContext())
                     .inflate(R.layout.layout_item_alarm_device_no_new, parent, false);
            	 holder = new DeviceNoNewViewHolder(v);
                break;
	            case 2:
            	 	v = LayoutInflater.from(parent.getContext())
                     .inflate(R.layout.layout_item_alarm_device_new, parent, false);
            	 holder = new DeviceNewViewHolder(v);
                 break;
	            case 3:
					v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.layout_item_alarm_device_no_new, parent, false);
					holder = new DeviceNoNewViewHolder(v);
	                break;
				case 10:
					v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.layout_item_alarm_time, parent, false);
					holder = new DeviceTimeViewHolder(v);
					break;
				case 20:
					v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.layout_item_alarm_content, parent, false);
					holder = new DeviceAlarmViewHolder(v);
					break;
	        }
			if(holder==null) return super.onCreateDefViewHolder(parent, viewType);
			return holder;
		}
		/**
		 * The arrow follows expansion; in select mode the icon is a checkbox showing whether any
		 * file is checked, otherwise a tinted clock.
		 */
		public final void bindTimeGroup(DeviceTimeViewHolder holder,final TimeGroupItem item){
			if(item.isExpanded()){
				DeviceTimeViewHolder.getArrow(holder).setImageResource(R.drawable.alarm_down);
			}else{
				DeviceTimeViewHolder.getArrow(holder).setImageResource(R.drawable.alarm_next);
			}
			DeviceTimeViewHolder.getStartTime(holder).setText(item.getStartText());
			DeviceTimeViewHolder.getEndTime(holder).setText(item.getEndText());
			// Shows the number of files in the group, or an empty string when it has no children.
			DeviceTimeViewHolder.getAlarmCount(holder).setText(""+(item.getSubItems()!=null?(Object)Integer.valueOf(item.getSubItems().size()):""));
			if(item.isSelectMode()){
				DeviceTimeViewHolder.getIcon(holder).clearColorFilter();
				if(item.isAnyChecked()) {
					DeviceTimeViewHolder.getIcon(holder).setImageResource(R.drawable.checked);
				}else{
					DeviceTimeViewHolder.getIcon(holder).setImageResource(R.drawable.nocheck);
				}
			}else {
				DeviceTimeViewHolder.getIcon(holder).setImageResource(R.drawable.icon_time);
				DeviceTimeViewHolder.getIcon(holder).setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_grey));
			}
			// All-or-none: if any file is checked every file is unchecked, else every file is
			// checked. Example: 2 of 5 checked, one tap unchecks all 5.
			DeviceTimeViewHolder.getIconLayout(holder).setOnClickListener(new ClickListener() {
					                @Override
					                public void onSingleClick(View v) {
										if(item.isSelectMode()){
	                                        if(item.isAnyChecked()){
												item.uncheckAll();
											}else{
												item.checkAll();
											}
											notifyDataSetChanged();
										}
									}
				            });

			DeviceTimeViewHolder.getRoot(holder).setOnClickListener(new ClickListener() {
	                @Override
	                public void onSingleClick(View v) {
		                int pos = positionOf(ExpandableItemAdapter.this,item);
	                    if(item.isExpanded()){
		                    collapse(pos);
	                    }else{
	                        expand(pos);
	                    }
	                }
	            });
		}
		/**
		 * Type text falls back to the normal alarm string when the type maps to -1 or lookup
		 * throws. The thumbnail is loaded from the alarm picture directory under the file's start
		 * time in milliseconds plus ".jpg", with a tinted placeholder.
		 */
		public final void bindAlarmFile(DeviceAlarmViewHolder holder, final AlarmFileItem item){
			XmIndexAlarmFile alarmFile = item.getAlarmFile();
			try{
				int alarmResId = XmIndexAlarmFile.getAlarmTypeDescribe(alarmFile.getAlarmTypeWithDb());
				if(alarmResId==-1){
					DeviceAlarmViewHolder.getAlarmType(holder).setText(R.string.alarm_type_normal);
				}else {
					DeviceAlarmViewHolder.getAlarmType(holder).setText(alarmResId);
				}
			}catch(Exception e){
				e.printStackTrace();
				DeviceAlarmViewHolder.getAlarmType(holder).setText(R.string.alarm_type_normal);
			}
			long time = alarmFile.getCorrectStartTime();
			DeviceAlarmViewHolder.getTimeText(holder).setText(TimeFormatter.format(time));
			try{
                Activity activity = ActivityStack.getInstance().getTopActivity();
				Drawable defaultPic = ContextCompat.getDrawable(activity, R.drawable.alarm_default);
				defaultPic.setColorFilter(ContextCompat.getColor(activity, R.color.color_primary), PorterDuff.Mode.SRC_IN);
				String thumbnailPath = StoragePaths.getAlarmPicDir(XmSysManager.getInstance().xmGetCurAccount().getmUserId(),alarmFile.getCameraId()) + File.separator + time + ".jpg";
				boolean localFileExits = FileUtils.isFileExist(thumbnailPath);
                Logger2.debug(BaseQuickAdapter.TAG, "FileUtils.isFileExist:" + localFileExits);
				Picasso.with(mContext).load(new File(thumbnailPath)).placeholder(defaultPic).into(DeviceAlarmViewHolder.getThumbnail(holder));
			}catch(Exception e){
                e.printStackTrace();
            }
			if(item.isSelectMode()){
				DeviceAlarmViewHolder.getIcon(holder).clearColorFilter();
				if(item.isChecked()) {
					DeviceAlarmViewHolder.getIcon(holder).setImageResource(R.drawable.checked);
				}else{
					DeviceAlarmViewHolder.getIcon(holder).setImageResource(R.drawable.nocheck);
				}
			}else {
				DeviceAlarmViewHolder.getIcon(holder).setImageResource(R.drawable.human_motion_iron);
				DeviceAlarmViewHolder.getIcon(holder).setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_grey));
			}
			// Index type 1 shows the cloud icon; every other type shows the SD icon.
			int storageType = item.getAlarmFile().getIndexType();
			if(storageType==0){
				DeviceAlarmViewHolder.getStorageType(holder).setImageResource(R.drawable.sd_icon);
			}else if(storageType==1){
				DeviceAlarmViewHolder.getStorageType(holder).setImageResource(R.drawable.cloud_icon);
			}else if(storageType==3){
				DeviceAlarmViewHolder.getStorageType(holder).setImageResource(R.drawable.sd_icon);
			}else{
				DeviceAlarmViewHolder.getStorageType(holder).setImageResource(R.drawable.sd_icon);
			}
			DeviceAlarmViewHolder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
					// In select mode a tap toggles the file and rebinds both the parent group (its
					// checkbox depends on its files) and the file; outside select mode it plays.
					if(item.isSelectMode()){
						item.toggle();

						int pos = getParentPosition(item);
						notifyItemChanged(pos);
						int selfPos = positionOf(ExpandableItemAdapter.this,item);
						notifyItemChanged(selfPos);
						return;
					}
					listener.onPlayFile(item);
				}
			});
		}
		/**
		 * For view type 3: loading shows "please wait", an online device "search failed", and an
		 * offline one "offline" with the refresh button hidden.
		 */
		public final void bindDeviceStatus(DeviceNoNewViewHolder holder, final DeviceAlarmItem parentItem){
			DeviceNoNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
			DeviceNoNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
			DeviceNoNewViewHolder.getDeviceName(holder).setText(parentItem.getDevice().getDevInfo().getmName());
			if(parentItem.isLoading()){
				DeviceNoNewViewHolder.getInfo(holder).setText(R.string.please_wait);
			}else if(parentItem.getDevice().isOnline()){
				DeviceNoNewViewHolder.getInfo(holder).setText(R.string.search_alarm_fail);
			}else{
				DeviceNoNewViewHolder.getInfo(holder).setText(R.string.equipment_offline);
				DeviceNoNewViewHolder.getRefresh(holder).setVisibility(View.INVISIBLE);
			}

			DeviceNoNewViewHolder.getRefresh(holder).setOnClickListener(new ClickListener(){
				@Override
				public void onSingleClick(View v){
					listener.onRefreshDevice(parentItem);
				}
			});
		}
		/**
		 * For view type 1. Status 3 shows a mixed TF/cloud label; the other statuses show the TF
		 * label only when a TF card was found. The buy-cloud button shows when needCloudTip is
		 * set, the order check did not hide it and the device is online.
		 */
		public final void bindDeviceNoNew(DeviceNoNewViewHolder holder, final DeviceAlarmItem parentItem){
			Activity topA = ActivityStack.getInstance().getTopActivity();
			Resources resources = topA.getResources();
			DeviceNoNewViewHolder.getDeviceName(holder).setText(parentItem.getDevice().getDevInfo().getmName());
            int status = parentItem.getStatus();
            DeviceNoNewViewHolder.getRestoreIcon(holder).setVisibility(View.VISIBLE);
            DeviceNoNewViewHolder.getRestoreLocation(holder).setVisibility(View.VISIBLE);
			if(status==2){
				Logger2.debug(BaseQuickAdapter.TAG, parentItem.device.getDevInfo().getmCameraId() + ":" + parentItem.hasStorage());
				if (parentItem.hasStorage()) {
					DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
				} else {
					DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
					DeviceNoNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}
            }else if(status==1){
				Logger2.debug(BaseQuickAdapter.TAG, parentItem.device.getDevInfo().getmCameraId() + ":" + parentItem.hasStorage());
				if(parentItem.hasStorage()){
					DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
				}else{
					DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
					DeviceNoNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}
            }else if(status==3){
            	DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.mix_icon);
				String s1 = resources.getString(R.string.dev_record_storagelocation_tf);
	            String s2 = resources.getString(R.string.dev_record_storagelocation_cloud);
	            DeviceNoNewViewHolder.getRestoreLocation(holder).setText(s1+"/"+s2);
            }else {
				Logger2.debug(BaseQuickAdapter.TAG, parentItem.device.getDevInfo().getmCameraId() + ":" + parentItem.hasStorage());
				if(parentItem.hasStorage()){
					DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
				}else{
					DeviceNoNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
					DeviceNoNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}
			}
			if(parentItem.isLoading()){
				DeviceNoNewViewHolder.getInfo(holder).setText(R.string.please_wait);
			}else{
				MdXmDevice device = parentItem.getDevice();
				device.getDevInfo().getmUuid();
				parentItem.hasStorage();
				if(!device.isOnline()){
					DeviceNoNewViewHolder.getInfo(holder).setText(R.string.equipment_offline);
					DeviceNoNewViewHolder.getRefresh(holder).setVisibility(View.INVISIBLE);
					DeviceNoNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNoNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}else{
					// The buy-cloud tip replaces "no alarm" only for an online device with
					// needCloudTip, status 0 or 1, today's list and no TF card.
					boolean needShowNoCloudTip = parentItem.needCloudTip && (status==1||status==0) && isToday && !parentItem.hasStorage();
					if(needShowNoCloudTip){
						DeviceNoNewViewHolder.getInfo(holder).setText(R.string.tip_no_store_go_buy_cloud);
					}else{
						DeviceNoNewViewHolder.getInfo(holder).setText(R.string.no_alarm);
					}
				}
			}
			boolean showCloudBuy = parentItem.needCloudTip&&!parentItem.isBuyHidden() && parentItem.getDevice().isOnline();
			if(showCloudBuy){
				DeviceNoNewViewHolder.getBuyCloud(holder).setVisibility(View.VISIBLE);
			}else{
				DeviceNoNewViewHolder.getBuyCloud(holder).setVisibility(View.GONE);
			}
			DeviceNoNewViewHolder.getBuyCloud(holder).setOnClickListener(new ClickListener(){
				@Override
				public void onSingleClick(View v){
					listener.onPurchase(parentItem);
				}
			});
			DeviceNoNewViewHolder.getRefresh(holder).setOnClickListener(new ClickListener(){
				@Override
				public void onSingleClick(View v){
					listener.onRefreshDevice(parentItem);
				}
			});
		}
		/**
		 * For view type 2. The thumbnail comes from the device image path, scaled to a thumbnail
		 * with the source bitmap recycled. Status 2 shows the cloud label, 3 the mixed label, the
		 * rest the TF label only with a TF card; the delete icon is hidden in every case.
		 */
		public final void bindDeviceNew(DeviceNewViewHolder holder, final DeviceAlarmItem parentItem){
			if(parentItem==null)return;
			Activity topA = ActivityStack.getInstance().getTopActivity();
			Resources resources = topA.getResources();
			MdXmDevice info = parentItem.getDevice();
			try {
				Drawable defaultPic = resources.getDrawable(R.drawable.camera_online_default);
				defaultPic.setColorFilter(
						ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary),
						PorterDuff.Mode.SRC_IN);
				Picasso.with(mContext)
						.load(new File(info.getmImgPath()))
						.placeholder(defaultPic)
						.transform(new Transformation() {
							@Override
							public Bitmap transform(Bitmap source) {
								Bitmap t = ImageUtils.toThumbnail(source);
								source.recycle();
								return t;
							}

							@Override
							public String key() {
								return "";
							}
						})
						.into(DeviceNewViewHolder.getThumbnail(holder));
			}catch(Exception e){
				e.printStackTrace();
			}
			DeviceNewViewHolder.getDeviceName(holder).setText(info.getDevInfo().getmName());
			if(parentItem.isLoading()){
				DeviceNewViewHolder.getRefreshingText(holder).setText(R.string.refreshing);
			}else{
				DeviceNewViewHolder.getRefreshingText(holder).setText("");
			}
			if(parentItem.isExpanded()){
				DeviceNewViewHolder.getArrow(holder).setImageResource(R.drawable.alarm_down);
			}else{
				DeviceNewViewHolder.getArrow(holder).setImageResource(R.drawable.alarm_next);
			}
			int status = parentItem.getStatus();
            DeviceNewViewHolder.getRestoreIcon(holder).setVisibility(View.VISIBLE);
            DeviceNewViewHolder.getRestoreLocation(holder).setVisibility(View.VISIBLE);
            if(status==2){
				DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.cloud_icon);
				DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_cloud);
				info.getDevInfo().getmUuid();
            }else if(status==1){
				Logger2.debug(BaseQuickAdapter.TAG, parentItem.device.getDevInfo().getmCameraId() + ":" + parentItem.hasStorage());
				if(parentItem.hasStorage()){
					DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
				}else{
					DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
					DeviceNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}
            }else if(status==3){
            	DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.mix_icon);
				String s1 = resources.getString(R.string.dev_record_storagelocation_tf);
	            String s2 = resources.getString(R.string.dev_record_storagelocation_cloud);
	            DeviceNewViewHolder.getRestoreLocation(holder).setText(s1+"/"+s2);
            }else if(status==0){
				Logger2.debug(BaseQuickAdapter.TAG, parentItem.device.getDevInfo().getmCameraId() + ":" + parentItem.hasStorage());
				if(parentItem.hasStorage()){
					DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
				}else{
					DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
					DeviceNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}
            }else{
				Logger2.debug(BaseQuickAdapter.TAG, parentItem.device.getDevInfo().getmCameraId() + ":" + parentItem.hasStorage());
				if(parentItem.hasStorage()){
					DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
				}else{
					DeviceNewViewHolder.getRestoreIcon(holder).setImageResource(R.drawable.sd_icon);
					DeviceNewViewHolder.getRestoreLocation(holder).setText(R.string.dev_record_storagelocation_tf);
					DeviceNewViewHolder.getRestoreIcon(holder).setVisibility(View.INVISIBLE);
					DeviceNewViewHolder.getRestoreLocation(holder).setVisibility(View.INVISIBLE);
				}
			}
            if(status==2){
                DeviceNewViewHolder.getDelete(holder).setVisibility(View.GONE);
            }else if(status==1){
                DeviceNewViewHolder.getDelete(holder).setVisibility(View.GONE);
            }else if(status==0){
                DeviceNewViewHolder.getDelete(holder).setVisibility(View.GONE);
            }else{
            	DeviceNewViewHolder.getDelete(holder).setVisibility(View.GONE);
            }
			int totalAlarm = parentItem.getAlarmCount();
			DeviceNewViewHolder.getTotalAlarm(holder).setText(""+totalAlarm);

			String timeStr = "";
			// A latest time of 0 means no filtered files and leaves the text blank.
			long latestTime = parentItem.getLatestTime();
			if(latestTime>0){
				timeStr = TimeFormatter.format(latestTime);
			}
			DeviceNewViewHolder.getLastAlarmTime(holder).setText(timeStr);
			DeviceNewViewHolder.getLayoutAbove(holder).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
		                int pos = positionOf(ExpandableItemAdapter.this,parentItem);
	                    if(parentItem.isExpanded()){
		                    collapse(pos);
	                    }else{
	                        expand(pos);
	                    }
	                }
	            });
			DeviceNewViewHolder.getRefresh(holder).setOnClickListener(new ClickListener(){
				@Override
				public void onSingleClick(View v){
					listener.onRefreshDevice(parentItem);
				}
			});
			DeviceNewViewHolder.getPlay(holder).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					listener.onDevicePlay(parentItem);
				}
			});
			DeviceNewViewHolder.getDelete(holder).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					listener.onDeviceSelect(parentItem);
	            }
	        });

		}
	}
	/**
	 * Ends select mode, then shows a half-screen-wide popup of alarm types under the filter
	 * button. Row 0 is handled as "all", so a row at position p uses typeList entry p - 1.
	 */
	public final void showAlarmTypeFilter(){

		collapseAll();

		Resources resources = ActivityStack.getInstance().getTopActivity().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		ListView listView = new ListView(getContext());
		listView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

		final List<String> typeList = new ArrayList<>();
		typeList.add(getResources().getString(R.string.alarm_type_normal));
		typeList.add(getResources().getString(R.string.alarm_type_pir));
		typeList.add(getResources().getString(R.string.alarm_type_call));

		listView.setAdapter(new ActivityFilterAdapter(getContext(), typeList));

		// 1. 定义PopupWindow
		final PopupWindow popupWindow = new PopupWindow(listView, dm.widthPixels/2, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.rect_corner_stroke1));

		FragmentViews.getActText(views).setTextColor(Color.BLUE);
		FragmentViews.getActIcon(views).setImageResource(R.drawable.upward);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentViews.getActText(views).setTextColor(
                        ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(),R.color.color_primary_black));
				FragmentViews.getActIcon(views).setImageResource(R.drawable.downward);
            }
        });

		// 2. 指定弹出框来源View
		popupWindow.showAsDropDown(FragmentViews.getFilterAct(views));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				// Cleared first so the "all" row leaves an empty filter, which keeps every type.
				typeFilter.clear();
				if (position == 0) {
					FragmentViews.getActText(views).setText(R.string.All_Activities);
				}else {
					String item = typeList.get(position-1);
					FragmentViews.getActText(views).setText(item);
					// Each choice keeps two type codes: row 1 keeps 101 and 3, row 2 keeps 102 and
					// 41, row 3 keeps 104 and 40.
					if (position == 1) {
						typeFilter.add(101);
						typeFilter.add(3);
					}else if (position == 2) {
						typeFilter.add(102);
						typeFilter.add(41);
					}else if (position == 3) {
						typeFilter.add(104);
						typeFilter.add(40);
					}
				}
				// The filter is applied to the files already loaded; no new query runs.
				refreshExpandedState();
			}
		});
	}
	/**
	 * On confirm, deletes when storage permission is held, otherwise asks for it under code 109.
	 */
	public final void showDeleteConfirm(){
		confirmDialog = activity.createPwDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null,new DialogOkListener(){
			@Override
			public void onClick() {
				if(PermissionUtil.hasPermission(activity, PermissionUtil.PermissionType.Storage)){
					deleteSelectedAlarms();
					return;
				}
				activity.requestPermission(activity,PermissionUtil.PermissionType.Storage,109,true);
			}
		},null);
		confirmDialog.show();
	}
	/**
	 * Only one device can be in select mode, so every device leaves it before this one enters and
	 * expands.
	 */
	public final void expandDevice(final DeviceAlarmItem item){
		for(DeviceAlarmItem parent:alarmDataItems.items) {
			parent.deselectAll();
		}
		item.selectAll();
		alarmAdapter.expand(ExpandableItemAdapter.positionOf(alarmAdapter,item),false,false);
		views.showDeleteLayout();
		alarmAdapter.notifyDataSetChanged();
    }
	/**
	 * Ends select mode for every device and hides the delete bar; rows stay expanded or collapsed
	 * as they were.
	 */
	public final void collapseAll(){
	    if(alarmDataItems!=null&&alarmDataItems.items!=null) {
		    for (DeviceAlarmItem parent : alarmDataItems.items) {
			    parent.deselectAll();
		    }
		    views.hideDeleteLayout();
		    alarmAdapter.notifyDataSetChanged();
	    }
	}
	/**
	 * Checks every file of the device now in select mode, found as the first checked row.
	 */
	public final void selectAllFiles(){
		for(DeviceAlarmItem item:alarmDataItems.items){
			if(item.isChecked()){
				item.selectSubItems();
				break;
			}
		}
	}
	/**
	 * devices becomes the monitor's device list (or an empty list when there is none), with shared
	 * and base-station devices removed. The walk runs backwards so removing entry i does not skip
	 * the next one; devicesById is then rebuilt, a later duplicate id winning.
	 */
	public final void loadDevices(){
		deviceMonitor=(DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if(deviceMonitor!=null){
            devices=deviceMonitor.getDeviceList();
        }
        if(devices==null){
            devices=new ArrayList<MdXmDevice>();
        }
        for(int i=devices.size()-1; i>=0; i--){
			MdXmDevice device = devices.get(i);
            if(device.getDevInfo().isShared()){
				devices.remove(i);
            }else if(device.getDevInfo().isBaseStationDevice()){
				devices.remove(i);
            }
		}
		if(devices!=null){
			devicesById = new HashMap<>();
			for(MdXmDevice ipc:devices){
				int id = ipc.getDevInfo().getmCameraId();
				devicesById.put(id,ipc);
				ipc.isOnline();
			}
		}
	}
	/**
	 * Rows whose camera id the monitor no longer lists are collected first and then replayed
	 * through deviceObserver's delete branch, so alarmDataItems.items is not changed while it is
	 * being walked.
	 */
	public final void syncDeviceAlarmItems(){
		if(alarmDataItems==null){
			return;
		}
		deviceMonitor=(DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
		List<MdXmDevice> deviceList = deviceMonitor!=null?deviceMonitor.getDeviceList():null;
		if(deviceList==null){
			return;
		}
		List<Response2> removals = new ArrayList<>();
		for(int i=0;i<alarmDataItems.items.size();i++){
			DeviceAlarmItem item = alarmDataItems.items.get(i);
			Logger2.debug("updateAlarmDataItems", "updateAlarmDataItems:" + item.device.getDevInfo().getmUuid());
			int cameraId = item.device.getDevInfo().getmCameraId();
			boolean found = false;
			for(int j=0;j<deviceList.size();j++){
				if(item.getDevice().getDevInfo().getmCameraId()==deviceList.get(j).getDevInfo().getmCameraId()){
					found = true;
				}
			}
			if(!found){
				Logger2.debug("updateAlarmDataItems", "updateAlarmDataItems delete:" + item.device.getDevInfo().getmUuid());
				removals.add(new Response2(1, cameraId));
			}
		}
		// replay removed devices through the observer as delete events
		for(Response2 removal:removals){
			deviceObserver.update(new Observable(), removal);
		}
	}
    /**
     * Ends select mode and shows a full-width month calendar under the date bar. Choosing a day
     * replaces calendar, rebuilds the time slots for it, updates the label and refreshes with
     * collapsed rows; the month buttons only move the view.
     */
    public final void showDatePicker(){
		collapseAll();
		Resources resources = ActivityStack.getInstance().getTopActivity().getResources();
    	DisplayMetrics dm = resources.getDisplayMetrics();

	    final CustomCalendarView calendarView = new CustomCalendarView(getContext(), calendar);
    	final List<String> tmpWeekStr = new ArrayList<>();
    	tmpWeekStr.add(resources.getString(R.string.sunday));
    	tmpWeekStr.add(resources.getString(R.string.monday));
    	tmpWeekStr.add(resources.getString(R.string.tuesday));
    	tmpWeekStr.add(resources.getString(R.string.wednesday));
    	tmpWeekStr.add(resources.getString(R.string.thursday));
    	tmpWeekStr.add(resources.getString(R.string.friday));
    	tmpWeekStr.add(resources.getString(R.string.saturday));
		calendarView.setWeekStr(tmpWeekStr);

    	// 1. 定义PopupWindow
    	final PopupWindow popupWindow = new PopupWindow(calendarView, dm.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
    	popupWindow.setOutsideTouchable(true);
    	popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(
				ActivityStack.getInstance().getTopActivity(), R.color.color_white)));

    	// PopupWindow点击监听
    	calendarView.setOnClickListener(new CustomCalendarView.DateChangeListener() {
			@Override
			public void onDayClick(Calendar c) {

			}
			@Override
			public void onPrevMonth() {
				calendarView.shiftMonth(-1);
			}

			@Override
			public void onDateSelected(Calendar c) {
                popupWindow.dismiss();
                calendar = c;
                TimeSlotHelper.init(calendar);
                FragmentViews.getDateText(views).setText(dateFormat.format(calendar.getTime()));
                refreshAlarms(true);
			}
			@Override
			public void onWeekChanged(int position, String week) {

			}

			@Override
			public void onNextMonth() {
				calendarView.shiftMonth(1);
			}
		});

    	FragmentViews.getDateText(views).setTextColor(Color.BLUE);
		FragmentViews.getDateIcon(views).setImageResource(R.drawable.upward);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentViews.getDateText(views).setTextColor(
                        ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(),R.color.color_primary_black));
				FragmentViews.getDateIcon(views).setImageResource(R.drawable.downward);
            }
        });
    	// 2. 指定弹出框来源View
    	popupWindow.showAsDropDown(FragmentViews.getAnchor(views));

	}

	/**
	 * The dialog is made once and reused; OK opens live view of the camera.
	 */
	public final void showNoResultDialog(final int cameraId){
		if(noResultDialog==null){
			noResultDialog = new PwInfoDialog(activity);
		}
		noResultDialog.setOkTextRes(R.string.realTime, new DialogOkListener(){
			@Override
			public void onClick() {
				openPlayback(cameraId);
			}
		}).setCancelTextRes(R.string.cancel, new DialogCancelListener(){
			@Override
			public void onClick() {

			}
		}).setContentTextRes(R.string.recoed_searching_result_none);
		noResultDialog.show();
	}

	@Override
	public void onResume(){
	    super.onResume();
	    // The adapter is null when onViewCreated stopped early for a missing account, so the call
	    // is wrapped.
	    try{
	    alarmAdapter.notifyDataSetChanged();
	    }catch(Exception e){
	    }
	}

	public final void confirmDelete(){
		if(alarmFiles.isEmpty()){
			return;
		}
		showDeleteConfirm();
	}
	/**
	 * Each selected file is checked against today's bounds: result 2 aborts with a toast, and
	 * result 1 marks it as not deletable here. If every file is 1 the delete stops; if some are 1
	 * a dialog drops them first. Example: three selected, one result 1 and two 0, the dialog trims
	 * the list to two and deletes those.
	 */
	public final void deleteSelectedAlarms(){
		if(alarmFiles==null||alarmFiles.isEmpty()){
			return;
		}
		final long[]times = new long[2];
		AlarmTimeUtils.fillDayBounds(Calendar.getInstance(),times);
		int notTodayCount = 0;
		for(XmIndexAlarmFile file:alarmFiles){
			int result = file.canBeDeleteWithReason(times);
			if(result==1){
				notTodayCount++;
				continue;
            }
			if(result==2){
                ToastHelper.showShortResource(activity,R.string.lutec_can_not_delete_today_cloud_alarm);
                return;
            }
		}
		if(notTodayCount==alarmFiles.size()){
            ToastHelper.showShortResource(activity,R.string.lutec_select_item_not_contain_cloud_alarm);
		    return;
        }
        if(notTodayCount>0){
            confirmDialog = activity.createPwDialog(R.string.reminder, R.string.lutec_only_support_delete_cloud_alarm, null, null,new DialogOkListener(){
                @Override
                public void onClick() {
                    for(int i=alarmFiles.size()-1;i>=0;i--){
                        if(alarmFiles.get(i).canBeDeleteWithReason(times)==1){
                            alarmFiles.remove(i);
                        }
                    }
                    reloadAlarmList();
                }
            },null);
            confirmDialog.show();
		    return;
        }
        reloadAlarmList();
	}
	/**
	 * Removes each file's cached thumbnail, named by its start time in milliseconds, from the
	 * account's alarm picture directory.
	 */
	public final void deleteThumbnails(List<XmIndexAlarmFile> files){
		for(int i=0;i<files.size();i++){
			XmIndexAlarmFile file = files.get(i);
			long startMillis = AlarmTimeUtils.toMillis(file.getStartTime());
			int cameraId = file.getCameraId();
			FileUtils2.deleteFile(StoragePaths.getAlarmPicDir(XmSysManager.getInstance().xmGetCurAccount().getmUserId(),cameraId) + File.separator + startMillis + ".jpg");
		}
	}
	/**
	 * Files backed by a database record are removed from the database in one call and taken out of
	 * the list, so only index-file entries reach the cloud index edit. The walk is backwards so
	 * removal does not skip entries.
	 */
	public final void removeDbAlarms(List<XmIndexAlarmFile> files){
		if(files==null){
			return;
		}
		List<DbXmAlarm> dbAlarms = new ArrayList<>();
		for(int i=files.size()-1;i>=0;i--){
			DbXmAlarm dbAlarm = files.get(i).getDbAlarm();
			if(dbAlarm!=null){
				dbAlarms.add(dbAlarm);
				files.remove(i);
			}
		}
		if(!dbAlarms.isEmpty()){
			alarmDao.remove(dbAlarms);
		}
	}
	/**
	 * Deletes thumbnails and database rows, groups the rest by camera, merges touching ranges,
	 * removes each range from that camera's local index file for the selected day, then uploads
	 * the changed index files and refreshes.
	 */
	public final void reloadAlarmList(){
		if(deviceIds==null){
			deviceIds = new ArrayList<>();
		}else{
			deviceIds.clear();
		}
		deleteThumbnails(alarmFiles);
		removeDbAlarms(alarmFiles);
		AlarmFileSorter.sortAlarmFiles(alarmFiles,true);
		Map<Integer,List<XmIndexAlarmFile>>alarmMap = new HashMap<Integer,List<XmIndexAlarmFile>>();
		for(XmIndexAlarmFile file:alarmFiles){
			MapHelper.addToList(alarmMap,file.getCameraId(),file);
		}
		Set<Integer>idSet = new HashSet<>();
		for(Integer id:alarmMap.keySet()){
			idSet.add(id);
		}
		// deviceIds lists each camera that had files, and drives the upload chain.
		deviceIds.addAll(idSet);
		// merge contiguous alarm ranges per camera
		Map<Integer,List<XmIndexAlarmFile>>beNewMap = new HashMap<>();
		for(Integer key : alarmMap.keySet()){
            if(!beNewMap.containsKey(key)){
				beNewMap.put(key,new ArrayList<XmIndexAlarmFile>());
			}
			List<XmIndexAlarmFile>files = alarmMap.get(key);
			List<XmIndexAlarmFile>newFiles = beNewMap.get(key);
			// Back-to-back files are merged when one starts exactly where the previous ended.
			// Example: [100,160], [160,220], [300,360] become [100,220] and [300,360].
			for(int i=0;i<files.size();i++){
				XmIndexAlarmFile file = files.get(i);
				if(i==0){
					XmIndexAlarmFile newFile = new XmIndexAlarmFile();
					newFile.setStartTime(file.getStartTime());
					newFile.setEndTime(file.getEndTime());
					newFile.setCameraId(file.getCameraId());
					newFiles.add(newFile);
				}else{
					XmIndexAlarmFile previous = newFiles.get(newFiles.size()-1);
					if(file.getStartTime()==previous.getEndTime()){
						previous.setEndTime(file.getEndTime());

					}else{
						XmIndexAlarmFile newFile2 = new XmIndexAlarmFile();
						newFile2.setStartTime(file.getStartTime());
						newFile2.setEndTime(file.getEndTime());
						newFile2.setCameraId(file.getCameraId());
						newFiles.add(newFile2);

					}
				}
			}
		}
		for(Integer key : beNewMap.keySet()){
			for(XmIndexAlarmFile file:beNewMap.get(key)){
				String fileDate = DateTimeUtils.formatDateCompact(calendar.getTimeInMillis());
				String url00 = StoragePaths.getCloudDeviceDir(system.xmGetCurAccount().getmUsername(),file.getCameraId(),fileDate);
				url00 = url00+ File.separator;
                String url0 = url00+File.separator+StringUtils.buildIndexFileName(fileDate);
				long[] dayTimes = new long[2];
				AlarmTimeUtils.fillDayBounds(calendar,dayTimes);
				// Each merged range is removed from the index file, with the day's start from
				// fillDayBounds as the reference time.
				system.xmModifyCloudIndexFile(file.getStartTime(),file.getEndTime(), url0, dayTimes[0]);
			}
		}
		collapseAll();
		startBatchRead();
        if(alarmListener!=null){
            alarmListener.onRefresh();
        }
		ToastHelper.showShortResource(activity,R.string.delete_cloud_success);
    }

	/**
	 * Starts a fresh upload thread and queues message 1100 for the first camera in deviceIds.
	 */
	public void startBatchRead(){
		startUpIndexThread();
		currentPos=0;
		Message msg;
		msg = progressHandler.obtainMessage(1100);
		progressHandler.sendMessage(msg);
	}
	/**
	 * Called when a camera's upload ends, by success or by running out of retries; moves to the
	 * next camera.
	 */
	public final void sendNextIndexMessage(){
		Message msg;
		currentPos++;
		msg = progressHandler.obtainMessage(1100);
		progressHandler.sendMessage(msg);
	}
	/**
	 * 1100 starts the camera at currentPos, or sends 1101 once every id is done; 1101 quits the
	 * thread, refreshes the list and dismisses loading.
	 */
	public class ProgressHandler extends Handler{
		public ProgressHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1100:
					Logger2.debug("123","currentPos:"+currentPos+",size="+deviceIds.size());
		    		if (currentPos >= deviceIds.size()) {
            			progressHandler.sendEmptyMessage(1101);
            			return;
        			}
					Integer id = deviceIds.get(currentPos);
					Logger2.debug("123","xmGetInfoManager begin:"+System.currentTimeMillis());
					queryDeviceIndex(id);
					break;
				case 1101://请求结束了，刷新界面
					Logger2.debug("123","MSG_CLOSE_PROGRESS begin:"+System.currentTimeMillis());
					stopUpIndexThread();
					refreshAlarms(false);
					activity.dismissLoading();
				break;
					
			}
		}
	}
	/**
	 * A new thread per batch; progressHandler is bound to its looper.
	 */
	public final void startUpIndexThread() {
        upIndexThread = new HandlerThread("mUpIndexThread");
        upIndexThread.start();
        progressHandler = new ProgressHandler(upIndexThread.getLooper());
    }
    /**
     * Before the first batch upIndexThread is null, and the exception is caught.
     */
    public final void stopUpIndexThread() {
        try {
            if (upIndexThread.isAlive()) {
                upIndexThread.quit();
            }
        } catch (Exception e) {
        }
    }
	/**
	 * A null id, or an empty index file name, skips to the next camera. Otherwise it builds the
	 * selected day's 00:00:00 and 23:59:59 times and the local index path, resets the retry count
	 * and asks for cloud credentials.
	 */
	public final void queryDeviceIndex(Integer cameraId){
		if(cameraId==null){
			sendNextIndexMessage();
			return;
		}
		Time startTime, endTime, tartgeTime;
        tartgeTime = new Time();
        tartgeTime.set(calendar.getTimeInMillis());
        startTime = new Time();
        endTime = new Time();
        startTime.set(0, 0, 0, tartgeTime.monthDay, tartgeTime.month,
                tartgeTime.year);
        endTime.set(59, 59, 23, tartgeTime.monthDay, tartgeTime.month,
                tartgeTime.year);
        String fileDateStr = DateTimeUtils.formatDateCompact(tartgeTime.toMillis(false));
        String fileName = StringUtils.buildIndexFileName(fileDateStr);
        if(TextUtils.isEmpty(fileName)){
			sendNextIndexMessage();
			return;
        }

		String cloudFilePath = StoragePaths.getCloudDeviceDir(system.xmGetCurAccount().getmUsername(),cameraId,fileDateStr) + File.separator;
        String filePathName = cloudFilePath + fileName;
        requestCount = 0;
		fetchCloudCredential(fileDateStr,filePathName,cloudFilePath,startTime,endTime,tartgeTime,cameraId);

	}
	/**
	 * The listener keeps every argument so a retry can repeat this call with the same values.
	 */
	public final void fetchCloudCredential(String fileDateStr,String filePathName,String cloudFilePath,Time startTime,Time endTime,Time tartgeTime,int mCameraId){
		system.xmGetInfoManager(mCameraId).xmGetCloudCredentialInfo(new CloudCredentialListener(this,fileDateStr, filePathName, cloudFilePath, startTime, endTime, tartgeTime, mCameraId),tartgeTime);
	}
	/**
	 * The remote path is the compact date, "/", then the index file name. cloudId is empty on the
	 * first try and a DNS server on retries.
	 */
	public final void uploadCloudIndex(XmCloudCredentialInfo info,String fileDateStr,String filePathName,String cloudFilePath, Time startTime, Time endTime, int mCameraId,String cloudId) {
		String orignalPath = fileDateStr + "/" + StringUtils.buildIndexFileName(fileDateStr);
		system.xmUploadCloudIndexFile(mCameraId, info, orignalPath, filePathName, cloudId, new CloudSimpleListener(this,info,fileDateStr, filePathName, cloudFilePath, startTime, endTime, mCameraId));
	}
	/**
	 * Shows loading while the camera version is read. A version that supports cloud purchase opens
	 * the purchase screen with request code 101 and records pendingCameraId; otherwise a toast. An
	 * error is passed to the activity's error handling plus a timeout toast.
	 */
	public final void checkCloudSupport(final int cameraId){
		activity.showLoading();
		system.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
			@Override
			public void onSuc(String version) {
				if(VersionCheckUtil.isSupported(VersionCheckUtil.CLOUD_PURCHASE_VERSION, version)){
					activity.dismissLoading();
					Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
					intent.putExtra("device_camera_id", cameraId);
					intent.putExtra("needGuide", true);
					startActivityForResult(intent, 101);
					pendingCameraId = cameraId;
					PurchaseHelper.onPurchaseOpened(getActivity());
					return;
				}
				activity.dismissLoading();
				ToastHelper.showShortResource(activity,R.string.this_device_does_not_support_this_feature);
			}

			@Override
			public void onErr(XmErrInfo info) {
				new Gson().toJson(info);
				activity.dismissLoading();
				activity.handleRequestError(info.errId, info.errCode);
				ToastHelper.showShortResource(activity,R.string.connect_timeout);
			}
		});
	}
	/**
	 * Files backed by a database record first search the device's remote recordings around the
	 * alarm; others play at once. Example: begin 1000 s and end 1030 s with zero offset give a
	 * search from 980000 ms to 1050000 ms, 20 seconds either side.
	 */
	public final void playAlarmFile(XmIndexAlarmFile file){
		DeviceManager2 monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
		if(monitor==null||monitor.getDeviceByCameraId(file.getCameraId())==null){
			return;
		}
		DbXmAlarm dbAlarm = file.getDbAlarm();
		if(dbAlarm!=null){
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(dbAlarm.getBeginTime() * 1000L);
			int timezoneOffset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
			long beginMillis = dbAlarm.getBeginTime() * 1000L;
			long endMillis = dbAlarm.getEndTime() * 1000L - timezoneOffset;
			Time startTime = new Time();
			startTime.set(beginMillis - timezoneOffset - 20000L);
			Time endTime = new Time();
			endTime.set(endMillis + 20000L);
			activity.showLoading();
			system.xmGetRemoteDeviceListFromNet(dbAlarm.getCameraId(), startTime, endTime, new RemoteFileSearchListener(this, file));
			return;
		}
		startPlayback(file);
	}
	/**
	 * The stored times go through toMillis for index files and dbTimeToMillis for database-backed
	 * ones. Index type 1 plays from the cloud. alarm_type is 2 for index types 0 and 3, 1 for type
	 * 1, and 0 for the rest.
	 */
	public final void startPlayback(XmIndexAlarmFile file){
		DeviceManager2 monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
		if(monitor==null){
			return;
		}
		int cameraId = file.getCameraId();
		MdXmDevice device = monitor.getDeviceByCameraId(cameraId);
		if(device==null){
			return;
		}
		Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
		intent.putExtra("ID", cameraId);
		intent.putExtra("DEVINFORMATION", device);
		long beginTime;
		long endTime;
		if(file.getDbAlarm()==null){
			beginTime = AlarmTimeUtils.toMillis(file.getStartTime());
			endTime = AlarmTimeUtils.toMillis(file.getEndTime());
		}else{
			beginTime = AlarmTimeUtils.dbTimeToMillis(file.getStartTime());
			endTime = AlarmTimeUtils.dbTimeToMillis(file.getEndTime());
		}
		intent.putExtra("RemoteBeginTime", beginTime);
		intent.putExtra("RemoteEndTime", endTime);
		intent.putExtra("NeedPlayBack", true);
		intent.putExtra("NeedPlayCloud", file.getIndexType() == 1);
		intent.putExtra("from_alarm", true);
		int alarmType;
		if(file.getIndexType()==0){
			alarmType = 2;
		}else if(file.getIndexType()==1){
			alarmType = 1;
		}else if(file.getIndexType()==3){
			alarmType = 2;
		}else{
			alarmType = 0;
		}
		intent.putExtra("alarm_type", alarmType);
		startActivity(intent);
		activity.applyEnterTransition();
	}
	/**
	 * Opens live view with only the camera id, posted through the fragment's handler.
	 */
	public final void openPlayback(final int cameraId){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
				intent.putExtra("ID", cameraId);
				startActivity(intent);
				activity.applyEnterTransition();
			}
		});
	}
	/**
	 * The device observer is added here and removed in onDestroy.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		deviceMonitor=(DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if(deviceMonitor!=null)
		    deviceMonitor.addObserver(deviceObserver);
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// Read by checkTFCardAndCloud, which skips its check while hidden.
		this.hidden=hidden;
	}
	public boolean hidden;

    /**
     * Collects checked files from the first checked device only, in group then file order, so
     * newest first.
     */
    public final List<XmIndexAlarmFile> getSelectedFiles(){
    	List<XmIndexAlarmFile> files = new ArrayList<>();
		DeviceAlarmItem parent = null;
		for(DeviceAlarmItem item:alarmDataItems.items){
			if(item.isChecked()){
				parent = item;
				break;
			}
		}
		if(parent!=null){
			List<TimeGroupItem>timeGroups = parent.getSubItems();
			if(timeGroups!=null){
				for(TimeGroupItem timeGroup:timeGroups){
					List<AlarmFileItem> fileItems = timeGroup.getSubItems();
					if(fileItems==null)continue;
					for(AlarmFileItem fileItem:fileItems){
						if(fileItem.isChecked()){
							files.add(fileItem.getAlarmFile());
						}
					}
				}
			}
		}
		return files;
    }

	@Override
	public void onActivityResult(int requestCode ,int resultCode ,Intent data) {

		// Only the purchase screen opened with request code 100 refreshes the list.
		if(requestCode==100){

				refreshAlarms(false);
		}
	}

    /**
     * Runs on the executor over the fragment's devices: offline ones are skipped. The first online
     * device with storage status 105, while the never-remind flag is off, gets the cloud purchase
     * prompt on the UI thread, and the walk stops there.
     */
    public static class CheckDevicesRunnable implements Runnable {

        public final FragmentAlarmV3 fragment;

        public CheckDevicesRunnable(FragmentAlarmV3 fragmentAlarmV3) {
            fragment = fragmentAlarmV3;
        }

        @Override
        public void run() {
            int i = 0;
            while (i < this.fragment.devices.size()) {
                MdXmDevice mdXmDevice = this.fragment.devices.get(i);
                mdXmDevice.isOnline();
                if (!mdXmDevice.isOnline()) {
                    i++;
                } else {
                    XmDevice devInfo = mdXmDevice.getDevInfo();
                    int cameraId = devInfo.getmCameraId();
                    int storageStatusCode = CloudStorageUtils.getStorageStatusCode(cameraId);
                    devInfo.getmUuid();
                    AlarmPrefs.isNeverRemindBuyCloud(this.fragment.getContext());
                    devInfo.getmUuid();
                    AlarmPrefs.isNeverRemindBuyCloud(this.fragment.getContext());
                    // the purchase prompt is shown for the first matching device only
                    if (storageStatusCode != 105 || AlarmPrefs.isNeverRemindBuyCloud(this.fragment.getContext())) {
                        i++;
                    } else if (this.fragment.getActivity() == null || this.fragment.requireActivity().isFinishing()) {
                        return;
                    } else {
                        this.fragment.getActivity().runOnUiThread(new CheckDevicesRunnable.ShowPwDialogRunnable(this, devInfo, cameraId));
                        return;
                    }
                }
            }
        }

        /**
         * Shows the prompt only when no earlier tip dialog is showing; it cannot be cancelled, so
         * the user picks confirm or never remind.
         */
        public static class ShowPwDialogRunnable implements Runnable {

            public final CheckDevicesRunnable checker;
            public final XmDevice device;
            public final int cameraId;

            public ShowPwDialogRunnable(CheckDevicesRunnable checkDevicesRunnable, XmDevice xmDevice, int i) {
                this.checker = checkDevicesRunnable;
                this.device = xmDevice;
                this.cameraId = i;
            }

            @Override
            public void run() {
                if (this.checker.fragment.tipDialog == null || !this.checker.fragment.tipDialog.isShowing()) {
                    this.checker.fragment.tipDialog = new PwInfoDialog(this.checker.fragment.getContext());
                    this.checker.fragment.tipDialog.setContentText(String.format(
                            Locale.getDefault(),
                            this.checker.fragment.getContext().getString(R.string.str_cant_record_buy_cloud)
                                    , this.device.getmName()));
                    this.checker.fragment.tipDialog.setCancelTextRes(
                            R.string.not_remind_again,
                            new CheckDevicesRunnable.ShowPwDialogRunnable.DontRemindClickListener(this));
                    this.checker.fragment.tipDialog.setOkTextRes(
                            R.string.confirm,
                            new CheckDevicesRunnable.ShowPwDialogRunnable.ConfirmClickListener(this));
                    this.checker.fragment.tipDialog.setCancelable(false);
                    this.checker.fragment.tipDialog.show();
                }
            }

            /**
             * Confirm goes on to the camera version check and, if supported, the purchase screen.
             */
            public static class ConfirmClickListener implements DialogOkListener {

                public final CheckDevicesRunnable.ShowPwDialogRunnable showTask;

                public ConfirmClickListener(CheckDevicesRunnable.ShowPwDialogRunnable showPwDialogRunnable) {
                    this.showTask = showPwDialogRunnable;
                }

                @Override
                public void onClick() {
                    showTask.checker.fragment.checkCloudSupport(showTask.cameraId);
                }
            }

            /**
             * Sets the never-remind flag, so later checks skip the prompt for every device.
             */
            public static class DontRemindClickListener implements DialogCancelListener{

                public final CheckDevicesRunnable.ShowPwDialogRunnable showTask;

                public DontRemindClickListener(CheckDevicesRunnable.ShowPwDialogRunnable showPwDialogRunnable) {
                    this.showTask = showPwDialogRunnable;
                }

                @Override
                public void onClick() {
                    AlarmPrefs.setNeverRemindBuyCloud(showTask.checker.fragment.getContext(), true);
                }
            }
        }
    }

    /**
     * 获取云录像索引的参数
     */
    public static class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {

        public final FragmentAlarmV3 fragment;
        /**
         * Holds the date string passed as fileDateStr; userId holds the local index file path and
         * userName the cloud directory, in the order fetchCloudCredential passes them.
         */
        public final String uid;
        public final String userId;
        public final String userName;
        public final Time timeStart;
        public final Time timeEnd;
        public final Time timeNow;
        /**
         * Holds the camera id.
         */
        public final int queryType;

        public CloudCredentialListener(FragmentAlarmV3 fragmentAlarmV3, String str, String str2, String str3, Time time, Time time2, Time time3, int i) {
            this.fragment = fragmentAlarmV3;
            this.uid = str;
            this.userId = str2;
            this.userName = str3;
            this.timeStart = time;
            this.timeEnd = time2;
            this.timeNow = time3;
            this.queryType = i;

        }

        /**
         * Resets requestCount so the upload step gets its own two retries, then uploads with an
         * empty cloud id.
         */
        @Override
        public void onSuc(XmCloudCredentialInfo info) {
            this.fragment.requestCount = 0;
            this.fragment.uploadCloudIndex(info, this.uid, this.userId, this.userName, this.timeStart, this.timeEnd, this.queryType, "");

        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            // Up to two retries, one second apart, on the upload thread: the count goes 0, 1, 2,
            // and the third error moves on to the next camera.
            if (this.fragment.requestCount < 2) {
                this.fragment.requestCount++;
                this.fragment.progressHandler.postDelayed(new CloudCredentialListener.RetryRunnable(this), 1000);
                return;
            }
            this.fragment.sendNextIndexMessage();
        }

        /**
         * Repeats the credential request with the stored arguments.
         */
        public static class RetryRunnable implements Runnable {

            public final CloudCredentialListener listener;

            public RetryRunnable(CloudCredentialListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                this.listener.fragment.fetchCloudCredential(listener.uid, listener.userId, listener.userName,
                        listener.timeStart, listener.timeEnd, listener.timeNow, listener.queryType);
            }
        }
    }

    public static class CloudSimpleListener implements OnXmSimpleListener {

        public final FragmentAlarmV3 fragment;
        public final XmCloudCredentialInfo info;
        /**
         * Same mapping as CloudCredentialListener: uid is the date string, userId the local index
         * path, userName the cloud directory and queryType the camera id.
         */
        public final String uid;
        public final String userId;
        public final String userName;
        public final Time timeStart;
        public final Time timeEnd;
        public final int queryType;

        public CloudSimpleListener(FragmentAlarmV3 fragmentAlarmV3, XmCloudCredentialInfo xmCloudCredentialInfo, String str, String str2, String str3, Time time, Time time2, int i) {
            this.fragment = fragmentAlarmV3;
            this.info = xmCloudCredentialInfo;
            this.uid = str;
            this.userId = str2;
            this.userName = str3;
            this.timeStart = time;
            this.timeEnd = time2;
            this.queryType = i;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            // Shares requestCount with the credential listener: up to two retries one second apart,
            // then the query ends as it would on success.
            if (this.fragment.requestCount < 2) {
                // on error codes 6 and 7 switch the DNS server before retrying
                if (xmErrInfo.errCode == 6 || xmErrInfo.errCode == 7) {
                    DnsUtils.switchDnsServer(this.fragment.getContext(), this.fragment.system.xmGetUserLoginCountry());
                }

                this.fragment.requestCount++;
                this.fragment.progressHandler.postDelayed(new CloudSimpleListener.RetryHandleRunnable(this), 1000);
                return;
            }
            this.fragment.sendNextIndexMessage();
        }

        /**
         * A finished upload moves the chain to the next camera.
         */
        @Override
        public void onSuc() {
            this.fragment.sendNextIndexMessage();

        }

        /**
         * Retries pass the DNS server for the login country as the cloud id.
         */
        public static class RetryHandleRunnable implements Runnable {

            public final CloudSimpleListener listener;

            public RetryHandleRunnable(CloudSimpleListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                this.listener.fragment.uploadCloudIndex(listener.info, this.listener.uid, this.listener.userId,
                        this.listener.userName, this.listener.timeStart, this.listener.timeEnd, this.listener.queryType,
                        DnsUtils.getDnsServer(this.listener.fragment.getContext(), this.listener.fragment.system.xmGetUserLoginCountry()));
            }
        }
    }

    /**
     * Runs on the executor. For each device it copies the monitor's online state to the row's
     * device, posts a loading update to the UI thread, and starts that device's query with a
     * callback holding a clone of calendar.
     */
    public static class RefreshDevicesRunnable implements Runnable {

            public final boolean collapse;
        public final FragmentAlarmV3 fragment;

        public RefreshDevicesRunnable(FragmentAlarmV3 fragmentAlarmV3, boolean z) {
            fragment = fragmentAlarmV3;
            collapse = z;
        }

        @Override
        public void run() {
            for (MdXmDevice mdXmDevice : this.fragment.devices) {
                int cameraId = mdXmDevice.getDevInfo().getmCameraId();
                this.fragment.alarmDataItems.findItem(cameraId).getDevice().setOnline(mdXmDevice.isOnline());
                FragmentAlarmV3.AlarmResultCallback alarmResultCallback = fragment.new AlarmResultCallback(cameraId, (Calendar) this.fragment.calendar.clone());
                this.fragment.getActivity().runOnUiThread(new RefreshDevicesRunnable.UpdateItemRunnable(this, cameraId));
                XmAccount xmGetCurAccount = XmSysManager.getInstance().xmGetCurAccount();
                new CloudAlarmManager(this.fragment.getContext(), xmGetCurAccount.getmUserId(), xmGetCurAccount.getmUsername(), mdXmDevice, this.fragment.calendar, alarmResultCallback).startGetAlarm();
            }
        }

        /**
         * Marks one row as loading on the UI thread; with collapse set it first collapses the row
         * and clears its groups.
         */
        public static class UpdateItemRunnable implements Runnable{

            public final RefreshDevicesRunnable task;
            public final int cameraId;

            public UpdateItemRunnable(RefreshDevicesRunnable refreshDevicesRunnable, int i) {
                this.task = refreshDevicesRunnable;
                this.cameraId = i;
            }

            @Override
            public void run() {
                FragmentAlarmV3.DeviceAlarmItem deviceAlarmItem = null;
                try {
                    deviceAlarmItem = task.fragment.alarmDataItems.findItem(cameraId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (deviceAlarmItem != null) {
                    // collapse the device group and reset its content before reloading
                    if (this.task.collapse) {
                        this.task.fragment.alarmAdapter.collapse(this.task.fragment.alarmAdapter.getData().indexOf(deviceAlarmItem), false, false);
                        deviceAlarmItem.clearSubItems();
                        // Status 3 makes the row show the mixed TF/cloud label until the query
                        // writes its own storage location.
                        deviceAlarmItem.setStatus(3);
                    }
                    deviceAlarmItem.setLoading(true);
                    this.task.fragment.alarmAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts one TF card query per device item without waiting; each result goes back to the item
     * through its camera id.
     */
    public static class RefreshTfCardTask implements Runnable {

        public final FragmentAlarmV3 fragment;

        public RefreshTfCardTask(FragmentAlarmV3 fragmentAlarmV3) {
            fragment = fragmentAlarmV3;
        }

        @Override
        public void run() {
            // Reads the rows on the executor thread; each query's listener finds its row again by
            // camera id.
            for (int i = 0; i < this.fragment.alarmDataItems.items.size(); i++) {
                int cameraId = this.fragment.alarmDataItems.items.get(i).device.getDevInfo()
                        .getmCameraId();
                XmSysManager.getInstance().xmGetInfoManager(cameraId)
                        .xmGetTFCard(new RefreshTfCardTask.TfCardCheckListener(this, cameraId, i));
            }
        }

        /**
         * 刷新是否有TF卡、是否是云存储的检查监听器
         */
        public static class TfCardCheckListener implements
                OnXmListener<List<XmTFCard>> {

            /**
             * Position of the item in deviceItems when the query was issued; callbacks find the item by
             * camera id instead.
             */
            public final int index;
            /**
             * Key for finding the row when a callback arrives.
             */
            public final int cameraId;
            public final RefreshTfCardTask
                    task;

            public TfCardCheckListener(
                    RefreshTfCardTask task, int cameraId, int position) {
                this.task = task;
                this.cameraId = cameraId;
                index = position;
            }

            /**
             * Returns null if the row has been removed since the query started.
             */
            private FragmentAlarmV3.DeviceAlarmItem findItem() {
                return this.task.fragment.alarmDataItems.findItem(cameraId);
            }

            @Override
            public void onSuc(List<XmTFCard> list) {
                boolean isHaveTFCard = true;
                if (list == null) {
                    isHaveTFCard = false;
                } else if (list.size() == 0) {
                    isHaveTFCard = false;
                }
                Logger2.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + isHaveTFCard);
                FragmentAlarmV3.DeviceAlarmItem item = findItem();
                if (item != null) {
                    item.setStorageReady(isHaveTFCard);
                }
                CloudStorageUtils.checkCloudOrder(cameraId,
                        new RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener2(this));
            }

            /**
             * A failed TF card query counts as no card, then the cloud order check follows.
             */
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onErr:" + xmErrInfo.errCode);
                FragmentAlarmV3.DeviceAlarmItem item = findItem();
                if (item != null) {
                    item.setStorageReady(false);
                }
                CloudStorageUtils.checkCloudOrder(cameraId,
                        new RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener(this));
            }

            /**
             * Takes the cloud order result after the TF card query failed, writing it to the item with the
             * listener's camera id.
             */
            public static class SetCameraFlagListener implements
                    OnXmListener<Boolean> {

                public final RefreshTfCardTask.TfCardCheckListener
                        tfCardListener;

                public SetCameraFlagListener(
                        RefreshTfCardTask.TfCardCheckListener tfCardListener) {
                    this.tfCardListener = tfCardListener;
                }

                @Override
                public void onSuc(Boolean bool) {
                    // The item is looked up by camera id, so a reordered or shortened list still gets the
                    // right row.
                    FragmentAlarmV3.DeviceAlarmItem item = this.tfCardListener.findItem();
                    if (item != null) {
                        // A true result hides the buy-cloud button; the adapter is then rebound on
                        // the UI thread. Errors leave the flag unchanged.
                        item.setBuyHidden(bool);
                    }
                    this.tfCardListener.task.fragment.getActivity().runOnUiThread(
                            new RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener.NotifyAdapterRunnable(this));
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }

                public static class NotifyAdapterRunnable implements
                        Runnable {

                    public final RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener
                            flagListener;

                    public NotifyAdapterRunnable(
                            RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener flagListener) {
                        this.flagListener = flagListener;
                    }

                    @Override
                    public void run() {
                        this.flagListener.tfCardListener.task.fragment.alarmAdapter.notifyDataSetChanged();
                    }
                }
            }

            /**
             * Takes the cloud order result after a successful TF card query, writing it to the item with the
             * listener's camera id.
             */
            public static class SetCameraFlagListener2 implements
                    OnXmListener<Boolean> {

                public final RefreshTfCardTask.TfCardCheckListener
                        tfCardListener;

                public SetCameraFlagListener2(
                        RefreshTfCardTask.TfCardCheckListener tfCardListener) {
                    this.tfCardListener = tfCardListener;
                }

                @Override
                public void onSuc(Boolean bool) {
                    // The item is looked up by camera id, so a reordered or shortened list still gets the
                    // right row.
                    FragmentAlarmV3.DeviceAlarmItem item = this.tfCardListener.findItem();
                    if (item != null) {
                        // Same as SetCameraFlagListener: a true result hides the buy-cloud button,
                        // then the adapter is rebound on the UI thread.
                        item.setBuyHidden(bool);
                    }
                    this.tfCardListener.task.fragment.getActivity().runOnUiThread(
                            new RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener2.NotifyAdapterRunnable(this));
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }

                public static class NotifyAdapterRunnable implements
                        Runnable {

                    public final RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener2
                            flagListener;

                    public NotifyAdapterRunnable(
                            RefreshTfCardTask.TfCardCheckListener.SetCameraFlagListener2 flagListener) {
                        this.flagListener = flagListener;
                    }

                    @Override
                    public void run() {
                        this.flagListener.tfCardListener.task.fragment.alarmAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 从远端搜索回放文件的Listener
     */
    public static class RemoteFileSearchListener implements
            OnXmListener<List<XmRemoteFile>> {

        /**
         * Posts both outcomes through the fragment's handler, where loading is dismissed.
         */
        public final FragmentAlarmV3 fragment;


        public final XmIndexAlarmFile file;

        public RemoteFileSearchListener(FragmentAlarmV3 fragmentAlarmV3,
                XmIndexAlarmFile xmIndexAlarmFile) {
            this.fragment = fragmentAlarmV3;
            this.file = xmIndexAlarmFile;
        }

        @Override
        public void onSuc(List<XmRemoteFile> xmFileList) {
            // The result list is handed unchanged to SearchResultRunnable.
            this.fragment.handler.post(new RemoteFileSearchListener.SearchResultRunnable(
                    this, xmFileList));
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            this.fragment.handler.post(new RemoteFileSearchListener.SearchFailedRunnable(
                    this));
        }

        public static class SearchFailedRunnable implements
                Runnable {

            public final RemoteFileSearchListener
                    remoteFileSearchListener;

            public SearchFailedRunnable(
                    RemoteFileSearchListener remoteFileSearchListener) {
                this.remoteFileSearchListener = remoteFileSearchListener;
            }

            @Override
            public void run() {
                this.remoteFileSearchListener.fragment.activity.dismissLoading();
                ToastHelper.showShortResource(this.remoteFileSearchListener.fragment.getContext(),
                        R.string.record_searching_fail);
            }
        }

        public static class SearchResultRunnable implements
                Runnable {

            public final RemoteFileSearchListener
                    remoteFileSearchListener;
            public final List xmFileList;

            public SearchResultRunnable(
                    RemoteFileSearchListener remoteFileSearchListener, List list) {
                this.remoteFileSearchListener = remoteFileSearchListener;
                this.xmFileList = list;
            }

            @Override
            public void run() {
                this.remoteFileSearchListener.fragment.activity.dismissLoading();
                // No remote recordings gives the dialog offering live view; otherwise playback
                // starts for the file.
                if (this.xmFileList.size() == 0) {
                    this.remoteFileSearchListener.fragment.showNoResultDialog(this.remoteFileSearchListener.file.getCameraId());
                } else {
                    this.remoteFileSearchListener.fragment.startPlayback(this.remoteFileSearchListener.file);
                }
            }
        }
    }
}
