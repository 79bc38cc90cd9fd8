/*
 * Hosts the four-tab main screen after login and ties together the device list, the alarm
 * indicators, push-driven navigation and location checks for local accounts. onCreate builds the
 * tabs and registers listeners, then calls loadDeviceList. For local accounts that registers a LAN
 * monitor; otherwise it compares modification times to choose between the saved list and a server
 * fetch. Every path registers a monitor under "TAG_DEV_MONITOR" in MonitorRegistry, and most other
 * methods read that shared entry to find devices. Pending pushes are read from the "xgpush" value
 * in the "INTENT_KEY_PUSH" preferences and removed once handled.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import ads.AlarmPrefs;
import ads.LaunchPrefs;
import ads.LoginPrefs;

import app.handler.WeakHandler;
import app.settings.SharedPrefs;
import app.storage.StoragePaths;

import devicemonitor.DeviceManager2;
import devicemonitor.DeviceMonitor;
import devicemonitor.EditableDeviceManager;
import devicemonitor.LanDeviceMonitor;
import devicemonitor.MonitorBase;
import devicemonitor.MonitorRegistry;

import bus.EventBus;
import bus.EventSubscriber;

import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;

import db.access.AccountDaoFactory;

import task.TaskExecutor;

import logging.Logger2;

import debuglog.DebugLogger;

import com.pelrelio.biz.NotificationHelper;

import app.timer.CountTimer;

import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.VersionUtil;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.widget.count.AlarmCountIv;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.SoundPlayer;
import com.nordaren.utils.ToastHelper;

import listener.LogoutedListener;

import permission.PermissionResultListener;

import events.AlarmEvent;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RefreshListener and the new-alarm delete listener are implemented only to redraw the alarm dot.
 * The PermissionResultListener callback just logs the result.
 */
public class V2MainActivity extends MgrConnectFocusActivity implements RefreshListener,
      INewAlarmDao.OnDataDeletedListener, PermissionResultListener {

   /**
    * Tab tags, used both as fragment tags for getFragmentByTag and as indices that onTabChanged
    * decodes with Integer.decode. Index 0 is the device list, 2 the alarm tab and 3 the user
    * center.
    */
   public final String[] tabIds = {"0", "1", "2", "3"};

   /**
    * Captured from the alarm tab's fragment when tab 2 is selected. Until then, alarm events and
    * push navigation skip notifying it.
    */
   public AlarmChangeListener alarmFragment;

   /**
    * Guarded by the "deletedemoshakeptz" preference. Each subdirectory of the Capture folder is
    * probed for three fixed jpg paths, and any that exist are deleted. Exceptions are printed and
    * swallowed, so a failure leaves the flag unset and the scan repeats on the next onCreate,
    * which runs this on a plain background thread.
    */
   public final void deleteDemoFiles() {
      if (getBoolPref("deletedemoshakeptz", false) == false) {
         String path = StoragePaths.getStorageRoot() + File.separator
               + "_360eyes/Capture/";
         try {
            File file = new File(path);
            if (file.exists()) {
               File files[] = file.listFiles();
               if (files != null) {
                  for (int i = 0; i < files.length; i++) {
                     if (files[i].isDirectory()) {
                        File file2 = new File(files[i].getPath()
                              + "/533725/533725.jpg");
                        if (file2.exists()) {
                           file2.delete();
                        }
                        File file3 = new File(files[i].getPath()
                              + "/535391/535391.jpg");
                        if (file3.exists()) {
                           file3.delete();
                        }
                        File file4 = new File(files[i].getPath()
                              + "/535394/535394.jpg");
                        if (file4.exists()) {
                           file4.delete();
                        }
                     }
                  }
                  // Written after the loop, so the flag is stored only when listFiles returned a
                  // list. A missing folder, a null listing or an exception in the loop leaves it
                  // false, and the next launch tries again.
                  putBooleanPref("deletedemoshakeptz", true);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Local accounts never contact the server. For other accounts the user-right record is fetched
    * on TaskExecutor, and its last modify time is compared with the value stored per username
    * under "ABS_LAST_MODIFY_TIME". That value is written only after a successful server fetch, so
    * -1 means none has succeeded yet for this user.
    */
   public final void loadDeviceList() {
      XmAccount account = xmSystem.xmGetCurAccount();
      if (account != null && account.isLocal()) {
         DebugLogger.debug(
               "getDeviceList in V2MainActivity getDeviceListFromServerABS: 0");
         loadLocalDeviceList();
      } else {
         showLoading();
         final long startTime = System.currentTimeMillis();
         TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
               long start2 = System.currentTimeMillis();
               final XmUserRightABS xmUserRightABS =
                     xmSystem.XmGetUserRightABS();
               Logger2.trace("XmGetUserRightABS from V2MainActivity, spend time: "
                     + (System.currentTimeMillis() - start2));
               // Without the user-right record there is no server time to compare, so the saved
               // list is used.
               if (xmUserRightABS == null) {
                  DebugLogger.debug(
                        "getDeviceList in V2MainActivity getDeviceListFromLocal: abs null");
                  loadDeviceListFromLocal();
               } else {
                  // Keyed by username, so switching accounts never compares against another
                  // account's stored time.
                  final int last_time = SharedPrefs.getIntDefaultMinusOne(
                        hostActivity, "ABS_LAST_MODIFY_TIME"
                              + xmSystem.xmGetCurAccount()
                                    .getmUsername());
                  DebugLogger.debug("V2MainActivity localTime:" + last_time
                        + ", XmUserRightABS time:"
                        + xmUserRightABS.getLast_modify_time());
                  // Worked cases: server 0 with stored -1 fetches and stores 0. Server 0 with any
                  // stored value uses the saved list. Stored 100 with server 150 fetches and
                  // stores 150. Server 150 with stored 150 or higher uses the saved list.
                  if (xmUserRightABS.getLast_modify_time() == 0) {
                     if (last_time == -1) {
                        DebugLogger.debug(
                              "getDeviceList in V2MainActivity getDeviceListFromServerABS: last_time=-1");
                        requestDeviceListFromServer(
                              xmUserRightABS.getLast_modify_time());
                     } else {
                        DebugLogger.debug(
                              "getDeviceList in V2MainActivity getDeviceListFromLocal: last_time!=-1");
                        loadDeviceListFromLocal();
                     }
                  } else if (xmUserRightABS
                        .getLast_modify_time() > last_time) {
                     DebugLogger.debug(
                           "getDeviceList in V2MainActivity getDeviceListFromServerABS: getLast_modify_time>last_time");
                     requestDeviceListFromServer(
                           xmUserRightABS.getLast_modify_time());
                  } else {
                     DebugLogger.debug(
                           "getDeviceList in V2MainActivity getDeviceListFromServerABS: getLast_modify_time<=last_time");
                     loadDeviceListFromLocal();
                  }
               }

               // The elapsed time is divided by 1000, so it is logged in whole seconds.
               Logger2.trace("getDeviceList end from V2MainActivity, spend time: "
                     + (System.currentTimeMillis() - startTime) / 1000);
               dismissLoading();
            }
         });
      }
   }

   /**
    * Registers a LanDeviceMonitor instead of the list-based DeviceMonitor. For local accounts
    * neither the saved list nor the server list is read.
    */
   public final void loadLocalDeviceList() {
      dismissLoading();
      Logger2.debug("V2MainActivity",  "local login add new XmLanDeviceMonitor");
      MonitorRegistry.register("TAG_DEV_MONITOR",
            new LanDeviceMonitor(getContext()));
   }

   /**
    * Counts consecutive server failures in requestDeviceListFromServer. It returns to 0 only when
    * the third failure in a row falls back to an empty list; success does not reset it.
    */
   public int reloadCount = 0;

   /**
    * last_time is the server's modification time. It is stored only when the fetch succeeds, which
    * is what lets the next loadDeviceList choose the saved list. A null account sends the user
    * back to the splash screen and finishes this activity.
    */
   public final void requestDeviceListFromServer(final int last_time) {
      showLoading();
      XmAccount account = xmSystem.xmGetCurAccount();
      if (account == null) {
         DebugLogger.debug("V2mainActivity getDeviceListFromServer acc == null");
         dismissLoading();
         openSplash();
         return;
      } else if (account.isLocal()) {
         loadLocalDeviceList();
      } else {
         xmSystem.xmGetDeviceListFromCacheOrServer(
               XmSystemImpl.getInstance().xmGetCurAccount().getmUsername(),
               new OnXmListener<List<XmDevice>>() {
                  @Override
                  public void onSuc(final List<XmDevice> retList) {
                     // The callback thread is not assumed to be the main thread. Saving, the
                     // registry update and the view refreshes are therefore posted to mainHandler.
                     mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           // The raw list is saved for loadDeviceListFromLocal, and last_time is
                           // recorded for this username. The next launch with an unchanged server
                           // time then reads this saved list instead of fetching again.
                           DeviceMonitor.saveDeviceList(hostActivity, retList);
                           SharedPrefs.setInt(hostActivity,
                                 "ABS_LAST_MODIFY_TIME"
                                       + xmSystem.xmGetCurAccount()
                                             .getmUsername(),
                                 last_time);
                           List<MdXmDevice> list =
                                 DeviceMonitor.buildDeviceList(
                                       getContext(),
                                       retList);
                           DebugLogger.infof("V2MainActivity", "initMonitor " +
                                 "getDeviceListFromServer " +
                                 "BuildMonitorStub 5: ");
                           // Replaces whatever monitor was registered under the shared tag. The
                           // refresh calls below, and every later registry lookup, see this new
                           // one.
                           MonitorRegistry.register("TAG_DEV_MONITOR",
                                 new DeviceMonitor(list, getContext()));
                           DebugLogger.debug("-----V2mainActivity " +
                                 "xmGetDeviceList onSuc build devs:"
                                 + retList.size() + " lastTime:" + last_time);

                           ((DeviceMonitor) MonitorRegistry.get(
                                 "TAG_DEV_MONITOR"))
                                 .getDeviceList();
                           // All three read the monitor registered above. checkPendingPushAlarm
                           // can open the call dialog, which only appears if the camera is found
                           // in that monitor.
                           updateAlarmPoint();
                           refreshDeviceList();
                           checkPendingPushAlarm();
                           DebugLogger.infof("V2MainActivity", "run closeLoadingDialog" +
                                 " currentTimeMillis: "
                                 + System.currentTimeMillis());
                           dismissLoading();
                        }
                     });
                  }

                  @Override
                  public void onErr(XmErrInfo xmErrInfo) {
                     DebugLogger.debug("-----V2mainActivity xmGetDeviceList " +
                           "onErr build :" + xmErrInfo.errCode + ", count:" +
                           reloadCount);
                     // Retries go through loadDeviceList, which re-reads the user-right record and
                     // may pick the saved list instead. Trace: a failure at count 0 retries and
                     // sets 1, and a failure at 1 retries and sets 2. A failure at 2 resets to 0
                     // and registers an empty DeviceMonitor, so the screen still renders.
                     if (reloadCount < 2) {
                        loadDeviceList();
                        reloadCount++;
                     } else {
                        reloadCount = 0;
                        DebugLogger.infof("V2MainActivity", "initMonitor " +
                              "getDeviceListFromServer BuildMonitorStub 6: ");
                        MonitorRegistry.register("TAG_DEV_MONITOR",
                              new DeviceMonitor(new ArrayList<MdXmDevice>(),
                                    getContext()));
                        mainHandler.post(new Runnable() {
                           @Override
                           public void run() {
                              updateAlarmPoint();
                              refreshDeviceList();
                              checkPendingPushAlarm();
                              dismissLoading();
                           }
                        });
                     }
                  }
               });
      }
   }

   /**
    * Builds a DeviceMonitor from the saved list. A null cache still registers an empty monitor, so
    * later lookups of the tag find a manager. This can run on the TaskExecutor thread, so the UI
    * refreshes are posted to mainHandler.
    */
   public final void loadDeviceListFromLocal() {
      DebugLogger.debug("getListXmDeviceFromLocal");
      List<XmDevice> cacheList =
            DeviceMonitor.loadDeviceList(hostActivity);
      if (cacheList != null) {
         List<MdXmDevice> list =
               DeviceMonitor.buildDeviceList(getContext(),
                     cacheList);
         DebugLogger.infof("V2MainActivity", "initMonitor getDeviceListFromServer " +
               "BuildMonitorStub 7: ");
         MonitorRegistry.register("TAG_DEV_MONITOR",
               new DeviceMonitor(list, getContext()));
         DebugLogger.debug("-----xmGetDeviceList onSuc build ");
         mainHandler.post(new Runnable() {
            @Override
            public void run() {
               updateAlarmPoint();
               refreshDeviceList();
               checkPendingPushAlarm();
            }
         });
      } else {
         DebugLogger.debug("getDeviceListFromLocal is null ----- BuildMonitorStub ");
         MonitorRegistry.register("TAG_DEV_MONITOR",
               new DeviceMonitor(new ArrayList<MdXmDevice>(), getContext()));
         mainHandler.post(new Runnable() {
            @Override
            public void run() {
               updateAlarmPoint();
               refreshDeviceList();
               checkPendingPushAlarm();
            }
         });
      }
   }

   /**
    * Created by registerListeners. unregisterListeners ignores any exception raised while
    * unregistering it.
    */
   public LocationReceiver locationReceiver;
   /**
    * Static reference to the newest instance. It is assigned before the account check, so it is
    * set even when onCreate finishes early.
    */
   public static Activity currentActivity;
   public AlarmCountIv alarmCountView;
   /**
    * Built in onCreate from the login country, falling back to "CN" when the stored code is empty.
    */
   public DevicePresenter countryProvider;

   public final boolean isLoggedIn() {
      return xmSystem.xmGetCurAccount() != null;
   }

   /**
    * Finishes after starting the splash screen, so this activity is removed rather than kept
    * beneath it.
    */
   public final void openSplash() {
      startActivityThenEnter(V2SpalshActivity.class);
      finish();
   }

   public PwFragmentTabHost tabHost;
   /**
    * Icons and titles are indexed by tab position and must stay aligned with tabIds. selectTab
    * indexes tabIcons by widget child position, so the widget must not hold more children than
    * there are entries.
    */
   public final int[] tabIcons =
         new int[]{R.drawable.mycamera_off, R.drawable.ablum_off,
               R.drawable.alarm_off, R.drawable.setting_off};
   public final int[] tabTitles =
         new int[]{R.string.my_camera, R.string.ablum, R.string.alarm,
               R.string.setting};
   public TabWidget tabWidget;
   public NewAlarmSubscriber newAlarmSubscriber;
   public XmAlarmSubscriber xmAlarmSubscriber;
   public INewAlarmDao newAlarmDao;
   /**
    * Two values from getTodayRangeSeconds, cast to int and used as lower and upper bounds for the
    * alarm queries in checkPendingPushAlarm. If parsing failed it stays null, and that method then
    * skips its database check.
    */
   public long[] alarmTimeRange;


   /**
    * Called in onCreate before loadDeviceList, whose callbacks reach checkPendingPushAlarm and
    * need this range.
    */
   public final void loadAlarmTimeRange() {
      try {
         alarmTimeRange = DateTimeUtils.getTodayRangeSeconds();
      } catch (ParseException e) {
         e.printStackTrace();
      }
   }


   /**
    * Passes Upgrade_FROM_MAIN = 1 to ActivityAbout. Opened from the OK buttons of both upgrade
    * dialogs in showDialog.
    */
   public final void openAbout() {
      final Intent itt = new Intent(this, ActivityAbout.class);
      itt.putExtra("Upgrade_FROM_MAIN", 1);
      startActivity(itt);
      applyEnterTransition();
   }

   /**
    * Shows nothing when no manager is registered or the camera id is unknown to it. One dialog
    * instance is reused: the content text and the non-cancelable setting are applied only when it
    * is created. The title and OK listener are reset on every call, so the button opens the latest
    * device rather than the first one.
    */
   public final void showCallDialog(final int cameraId) {
      DeviceManager2 mgr =
            (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
      if (mgr != null) {
         final MdXmDevice dev = mgr.getDeviceByCameraId(cameraId);
         if (dev != null) {
            if (deviceCallDialog == null) {
               deviceCallDialog = new PwInfoDialog(V2MainActivity.this);
               deviceCallDialog.setCancelable(false);
               deviceCallDialog.setTitle(getString(R.string.device_name)
                     + dev.getDevInfo().getmName());
               deviceCallDialog.setContentTextRes(R.string.call_request);
               deviceCallDialog.setOkTextRes(R.string.record_goto_look,
                     new DialogOkListener() {
                        @Override
                        public void onClick() {
                           openDevicePlay(dev);
                        }
                     });
            } else {
               deviceCallDialog
                     .setTitle(getString(R.string.device_name) + dev.getDevInfo()
                           .getmName());
               deviceCallDialog.setOkTextRes(R.string.record_goto_look,
                     new DialogOkListener() {
                        @Override
                        public void onClick() {
                           openDevicePlay(dev);
                        }
                     });
            }
            deviceCallDialog.show();
         }
      }
   }

   /**
    * Created lazily by showCallDialog and kept for reuse across calls.
    */
   public PwInfoDialog deviceCallDialog;

   /**
    * Must run before initView, which calls init on this host.
    */
   private void initTabHost() {
      tabHost = (PwFragmentTabHost) findViewById(android.R.id.tabhost);
   }


   /**
    * Dispatches by message code. Codes 0 and 2 show dialogs built from a DialogInfo in msg.obj,
    * and 1 shows the fixed upgrade dialog. Code 3, sent by relocateCountry after a successful
    * relocation, opens the login screen and finishes.
    */
   public static class UiHandler extends WeakHandler<V2MainActivity> {

      public UiHandler(V2MainActivity actv) {
         super(actv);
      }

      @Override
      public void onHandled(V2MainActivity outer, Message msg) {
         int what = msg.what;
         DialogInfo info;
         switch (what) {
            case 0:
               info = (DialogInfo) msg.obj;
               outer.showDialog(DialogEnum.DIALOG_SHOWWEB_YES, info);
               break;
            case 1:
               outer.showDialog(DialogEnum.DIALOG_SHOWWEB_NO, null);
               break;
            case 2:
               info = (DialogInfo) msg.obj;
               outer.showDialog(DialogEnum.DIALOG_SHOWMSG, info);
               break;
            case 3:
               outer.startActivity(new Intent(outer, LoginActivity.class));
               outer.applyExitTransition();
               outer.finish();
               break;
         }
      }
   }

   public UiHandler uiHandler;

   /**
    * Each tab's fragment class is attached under its tabIds tag, which later getFragmentByTag
    * lookups depend on. selectTab(0) paints the initial colors directly instead of relying on the
    * change listener.
    */
   private void initView() {
      tabHost.init(V2MainActivity.this, this.getSupportFragmentManager(),
            R.id.realtabcontent);
      tabWidget = tabHost.getTabWidget();
      tabHost.addTab(
            tabHost.newTabSpec(tabIds[0])
                  .setIndicator(createTabView(0)),
            FragmentDeviceListV3.class, null);
      tabHost.addTab(
            tabHost.newTabSpec(tabIds[1])
                  .setIndicator(createTabView(1)),
            V3PhotoFragment.class, null);
      tabHost.addTab(
            tabHost.newTabSpec(tabIds[2])
                  .setIndicator(createTabView(2)),
            FragmentAlarmV3.class,
            null);
      tabHost.addTab(
            tabHost.newTabSpec(tabIds[3])
                  .setIndicator(createTabView(3)),
            V3UserCenterFragment.class,
            null);

      tabHost.setOnTabChangedListener(new TabChangeListener());
      tabHost.setCurrentTab(0);
      selectTab(0);
      //离线用户隐藏报警和设置界面入口
      if (xmSystem.xmGetCurAccount().isLocal()) {
         tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
         tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
      }
   }

   /**
    * 更新报警图标
    */
   public final void updateAlarmPoint() {
      refreshAlarmPoint();
   }

   /**
    * Every icon is reset to its base drawable before tinting. The selected index gets the primary
    * icon color and all others grey. An index that matches no child, such as 5, leaves every tab
    * grey.
    */
   public final void selectTab(final int tab) {
      ViewGroup mTabWg = tabHost.getTabWidget();
      for (int i = 0; i < mTabWg.getChildCount(); i++) {
         final View child = tabHost.getTabWidget().getChildAt(i);
         final ImageView icon = (ImageView) child
               .findViewById(R.id.tab_item_img);
         final TextView title = (TextView) child
               .findViewById(R.id.tab_item_name);
         icon.setImageResource(tabIcons[i]);
         if (i == tab) {
            icon.setColorFilter(getResources().
                  getColor(R.color.color_other_icon_primary));
            title.setTextColor(getResources().getColor(
                  R.color.color_other_icon_primary));
         } else {
            icon.setColorFilter(getResources().getColor(R.color.color_primary_grey));
            title.setTextColor(getResources().getColor(R.color.color_primary_grey));
         }
      }
   }

   /**
    * Clears the new-alarm flag for each device in the registered manager, then recomputes the dot,
    * which hides unless a flag was set again in between. Cameras not in the list keep their flags,
    * and nothing changes when no manager or list exists.
    */
   public final void clearAlarmFlags() {
      DeviceManager2 mgr =
            (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
      if (mgr != null) {
         List<MdXmDevice> devList = mgr.getDeviceList();
         if (devList != null) {
            for (MdXmDevice device : devList) {
               int cameraid = device.getDevInfo().getmCameraId();
               AlarmPrefs.clearAlarmHasNew(hostActivity, cameraid);
            }
            refreshAlarmPoint();
         }
      }
   }

   /**
    * When the stored "xgpush" value equals "xgpush", this opens the alarm tab and removes the
    * value; putString with null removes the key, and commit writes it synchronously, so the jump
    * happens only once. If tabHost is still null, the value stays for a later call.
    */
   public final void checkNotificationIntent() {
      DebugLogger.debug("checkFromNotic xgpush:" + getSharedPreferences(
            "INTENT_KEY_PUSH", Context.MODE_PRIVATE)
            .getString("xgpush", ""));
      if (getSharedPreferences(
            "INTENT_KEY_PUSH", Context.MODE_PRIVATE).getString(
            "xgpush", "").equals(
            "xgpush")) {

         if (tabHost != null) {
            tabHost.setCurrentTab(2);
            selectTab(2);
            getSharedPreferences(
                  "INTENT_KEY_PUSH", Context.MODE_PRIVATE).edit()
                  .putString("xgpush", null).commit();
            // 如果报警界面已经初始化，直接刷新
            if (alarmFragment != null) {
               alarmFragment.onAlarmChanged(false, null);
            }
         }
      }
   }

   /**
    * Two sources can open the call dialog. A stored value of "call" is consumed first, and the
    * camera id comes from the application. Otherwise today's alarms are checked, and the dialog
    * appears only if the first type-40 alarm's record id is also among the new-alarm records. All
    * of the user's new-alarm records in that range are then deleted, so the same alarm does not
    * reopen the dialog.
    */
   public final void checkPendingPushAlarm() {
      int cameraId = 0;
      if (getSharedPreferences(
            "INTENT_KEY_PUSH", Context.MODE_PRIVATE)
            .getString("xgpush", "")
            .equals("call")) {
         getSharedPreferences("INTENT_KEY_PUSH",
               Context.MODE_PRIVATE).edit().putString("xgpush",
               null).commit();
         cameraId = application.getCallCameraId();
         showCallDialog(cameraId);
      } else {
         XmAccount curUser = xmSystem.xmGetCurAccount();
         // alarmTimeRange is null when parsing failed, and the length check guards the two index
         // reads below.
         if (curUser != null && alarmTimeRange != null && alarmTimeRange.length >= 2) {
            IAlarmDao dao = AccountDaoFactory.getAlarmDao(hostActivity);
            INewAlarmDao newAlarmDao = AccountDaoFactory.getNewAlarmDao(hostActivity);
            List<DbXmAlarm> list = dao.queryByTimeAndType(curUser.getmUserId(),
                  (int) alarmTimeRange[0], (int) alarmTimeRange[1], 40);
            List<DbXmNewAlarm> newAlarmList = newAlarmDao.queryAllByTime(
                  curUser.getmUserId(), (int) alarmTimeRange[0], (int) alarmTimeRange[1]);
            if (list != null && !list.isEmpty() && newAlarmList != null && !newAlarmList.isEmpty()) {
               List<Integer> newAlarmIds = new ArrayList<>();
               for (DbXmNewAlarm newAlarm : newAlarmList) {
                  newAlarmIds.add(newAlarm.getRecordId());
               }
               // Only the first entry of the returned type-40 list is compared; later entries are
               // ignored.
               DbXmAlarm callAlarm = list.get(0);
               if (newAlarmIds.contains(callAlarm.getRecordId())) {
                  newAlarmDao.deleteByTime(curUser.getmUserId(), (int) alarmTimeRange[0], (int) alarmTimeRange[1]);
                  cameraId = callAlarm.getCameraId();
                  showCallDialog(cameraId);
               }
            }
         }
      }
   }

   public final void openDevicePlay(MdXmDevice device) {
      startPlayActivity(device);
   }

   /**
    * Changes visibility only when the count view exists and is visible. Called when the
    * already-selected alarm tab is tapped again.
    */
   public final void hideAlarmCount() {
      View view = alarmCountView;
      if (view != null && view.getVisibility() == View.VISIBLE) {
         alarmCountView.setVisibility(View.GONE);
      }
   }

   /**
    * Plays only when AppUtils does not report sound suppressed and the "sound_play_switch"
    * preference, which defaults to true, is on. The clip is loaded in onCreate and stopped in
    * onDestroy.
    */
   public final void playAlarmSound() {
      if (!AppUtils.isSoundSuppressed(getContext())
            && preferences.getBoolean("sound_play_switch", true)) {
         SoundPlayer.play(R.raw.alarmbeep, 500, null);
      }
   }

   /**
    * The play screen receives only the camera id, under the key "ID".
    */
   public final void startPlayActivity(MdXmDevice device) {
      Intent intent = new Intent(this, V2DevicePlayActivity.class);
      Bundle bundle=new Bundle();
      bundle.putInt("ID", device.getDevInfo().getmCameraId());
      intent.putExtras(bundle);
      startActivity(intent);
      applyEnterTransition();
   }

   /**
    * Runs on each tab change. Besides recoloring the tabs, all of its extra work is for tab 2.
    */
   public class TabChangeListener implements TabHost.OnTabChangeListener {

      @Override
      public void onTabChanged(String tabId) {
         // The tags are single digits, so Integer.decode maps "0" through "3" straight to indices
         // without hex or octal parsing.
         Integer index = Integer.decode(tabId);
         Logger2.infof("V2MainActivity", "onTabChanged System.currentTimeMillis(): %d, tabId: %d", System.currentTimeMillis(), index);
         selectTab(index);
         //注册报警列表点击监听
         if (index == 2) {
            // A click listener on the indicator replaces the widget's default tab switching for
            // that view, so the handler switches tabs itself when another tab is current. Tapping
            // the alarm tab while it is already open only hides the count badge. The listener is
            // set again on each selection of tab 2.
            tabWidget.getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  //跳转报警列表
                  if (tabHost.getCurrentTab() != index) {
                     tabHost.setCurrentTab(index);
                     selectTab(index);
                  } else { //点击报警列表图标，设置为不显示的状态
                     hideAlarmCount();
                  }
               }
            });

            // The fragment exists only once its tab has been shown, so alarmFragment is captured
            // here. A fragment that is not an AlarmChangeListener leaves the previous value.
            Fragment f = tabHost.getFragmentByTag(tabIds[2]);
            if (f != null) {
               if (f instanceof AlarmChangeListener) {
                  alarmFragment = ((AlarmChangeListener) f);
               }
            }

            DebugLogger.infof("V2MainActivity", "onTabChanged index:2, clearAlarmPoint " +
                  "System.currentTimeMillis(): "
                  + System.currentTimeMillis());
            // Showing tab 2 clears every listed device's new-alarm flag, which hides the dot.
            clearAlarmFlags();
            DebugLogger.infof("V2MainActivity", "onTabChanged index:2 finished");
         }
      }
   }

   /**
    * Inflated without a parent. For tab 2 the count and dot views are captured before
    * updateAlarmPoint runs. During onCreate the monitor may not be registered yet, in which case
    * the dot keeps its layout state.
    */
   public final View createTabView(final int id) {
      final View view = LayoutInflater.from(this).inflate(
            R.layout.v2_main_tab_item, null);
      final ImageView icon = (ImageView) view.findViewById(R.id.tab_item_img);
      final TextView title = (TextView) view.findViewById(R.id.tab_item_name);
      if (id == 2) {
         //初始化报警数量view
         alarmCountView = (AlarmCountIv) view.findViewById(R.id.tab_item_count);
         alarmPointView = (ImageView) view.findViewById(R.id.vAlarmPoint);
         updateAlarmPoint();
      }
      icon.setImageResource(tabIcons[id]);
      title.setText(tabTitles[id]);
      return view;
   }


   /**
    * Set only by createTabView(2). The show and hide calls do nothing while it is null.
    */
   public ImageView alarmPointView;

   /**
    * Shows the dot if any listed device has its new-alarm flag set, stopping at the first hit.
    * Example: with devices 3, 7 and 9 and a flag only on 7, it shows after the second check. With
    * no manager or a null list the dot is left as it was, while an empty list hides it.
    */
   public final void refreshAlarmPoint() {
      DeviceManager2 mgr2 =
            (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
      if (mgr2 != null) {
         boolean showReddot = false;
         List<MdXmDevice> devList = mgr2.getDeviceList();
         if (devList != null) {
            for (MdXmDevice device : devList) {
               int cameraid = device.getDevInfo().getmCameraId();
               if (AlarmPrefs.isAlarmHasNew(hostActivity, cameraid)) {
                  showReddot = true;
                  break;
               }
            }
            if (showReddot) {
               showAlarmPoint();
            } else {
               hideAlarmPoint();
            }
         }
      }

   }



   /**
    * Order matters. The tab host must be found before initView, and newAlarmDao must be assigned
    * before registerListeners uses it. The alarm time range must also exist before
    * loadDeviceList's callbacks reach checkPendingPushAlarm. A null account finishes without
    * building anything.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      DebugLogger.debug("V2MainActivity ===onCreate==");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_v2_main);
      currentActivity = this;
      XmAccount acc =
            xmSystem.xmGetCurAccount();
      if (acc == null) {
         finish();
         return;
      }
      String countryCode = xmSystem.xmGetUserLoginCountry();

      countryProvider =
            DevicePresenterFactory.createPresenter(this, TextUtils.isEmpty(
                  countryCode) ? "CN" : countryCode);

      if (!isLoggedIn()) {
         Logger2.info("MainLifeIp", "---onCreate gotoSplashActivity----");
         openSplash();
         return;
      }

      // Local accounts need location. A missing permission is requested with code 104. If
      // permission is held but location is off, the GPS guide dialog is posted and shows after
      // onCreate returns.
      unbindPermissionTarget(this);
      if (xmSystem.xmGetCurAccount().isLocal()) {
         if (VersionUtil.isLocationRequired()) {
            if (!PermissionUtil.hasPermission(this,
                  PermissionUtil.PermissionType.Location)) {
               //请求权限
               requestPermission(V2MainActivity.this,
                     PermissionUtil.PermissionType.Location_wifi, 104, true);
            } else if (VersionUtil.isLocationRequired() &&
                  !VersionUtil.isLocationEnabled(this)) {
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     showGpsGuideDialog();
                  }
               });
            }
         }
      }

      uiHandler = new UiHandler(this);
      initTabHost();
      newAlarmDao = AccountDaoFactory.getNewAlarmDao(this);
      loadAlarmTimeRange();
      registerListeners();
      initView();
      checkNotificationIntent();

      SoundPlayer.load(getContext(), R.raw.alarmbeep);
      // deleteDemoFiles does file I/O, so it runs on its own thread rather than the main thread.
      new Thread(new Runnable() {
         @Override
         public void run() {
            deleteDemoFiles();
         }
      }).start();
      Logger2.trace("login workflow step9: V2MainActivity onCreate");
      // Even with a saved list, a missing registry entry forces a full load, because
      // refreshDeviceList only reads the registry.
      if (savedInstanceState != null) {
         // 如果保存的列表不为空，则直接重新加载列表
         // 否则，重新请求
         ArrayList<MdXmDevice> devList =
               (ArrayList<MdXmDevice>) savedInstanceState.getSerializable(
                     "DevList");
         if (devList != null) {
            if ((DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR") == null) {
               loadDeviceList();
            } else {
               refreshDeviceList();
            }
         } else {
            loadDeviceList();
         }
      } else {
         loadDeviceList();
      }

      checkAppLaunchCount();

   }

   /**
    * Opens the system location settings with request code 1001, which onActivityResult checks when
    * the user returns.
    */
   private void checkLocationSettings() {
      if (VersionUtil.isLocationRequired()) {
         if (!VersionUtil.isLocationEnabled(this)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1001);
         }
      }
   }

   //   当setting跳转回来时会调用此函数
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent
         data) {
      super.onActivityResult(requestCode, resultCode, data);
      // If location is still off after returning from settings, the fail dialog is posted. Its OK
      // button logs the user out.
      if (requestCode == 1001
            && VersionUtil.isLocationRequired()) {
         if (!VersionUtil.isLocationEnabled(this)) {
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  showLocationFailDialog();
               }
            });
         }
      }
   }

   /**
    * Unregisters both monitors immediately. Then, on the main thread, it turns auto-login off and
    * blanks the saved password. Finally it opens the login screen with KEY_ACCOUNT_DUEOTHERLOGIN
    * set to true and finishes.
    */
   public LogoutedListener logoutListener = new LogoutedListener() {
      @Override
      public void onLogouted(String username, String errMsg) {
         MonitorRegistry.unregister("TAG_DEV_MONITOR");
         MonitorRegistry.unregister("TAG_Media_MONITOR");
         mainHandler.post(new Runnable() {
            @Override
            public void run() {
               Logger2.info("ActivityLife", "--------relocate---onLogouted---------");
               SharedPreferences sharedPref =
                     V2MainActivity.this
                           .getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
               LoginPrefs.setLoginAuto(hostActivity, false);
               clearSavedPassword(sharedPref);
               Intent it = new Intent();
               it.setClass(V2MainActivity.this,
                     LoginActivity.class);
               it.putExtra(AppConstants.KEY_ACCOUNT_DUEOTHERLOGIN, true);
               startActivity(it);
               finish();
               applyExitTransition();
            }
         });
      }
   };

   /**
    * Exceptions from the wrapped calls are swallowed so the following steps still run. Each step
    * is skipped when its object was never created. Called from onDestroy.
    */
   public final void unregisterListeners() {
      if (newAlarmSubscriber != null) {
         try {
            EventBus.getInstance().unregister(newAlarmSubscriber);
         } catch (Exception e) {
         }
         ;
      }
      if (locationReceiver != null) {
         try {
            unregisterReceiver(locationReceiver);
         } catch (Exception e) {

         }

      }
      if (xmAlarmSubscriber != null) {
         EventBus.getInstance().unregister(xmAlarmSubscriber);
         try {
            EventBus.getInstance().unregister(xmAlarmSubscriber);
         } catch (Exception e) {

         }

      }
      try {
         xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
      } catch (Exception e) {

      }
      if (newAlarmDao != null) {
         newAlarmDao.unregisterOnDataDeleteListener(this);
      }
   }

   /**
    * Requires newAlarmDao to be assigned first. Registering this activity as the delete listener
    * makes onNewAlarmDbDeleted redraw the dot.
    */
   public final void registerListeners() {
      locationReceiver = new LocationReceiver();
      newAlarmSubscriber = new NewAlarmSubscriber();
      xmAlarmSubscriber = new XmAlarmSubscriber();
      EventBus.getInstance().register(newAlarmSubscriber);
      EventBus.getInstance().register(xmAlarmSubscriber);
      xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
      newAlarmDao.registerOnDataDeleteListener(this);
   }

   /**
    * True for 2500 ms after the first back press. The timer's timeout clears it, so only a second
    * press within that window sends the task to the background.
    */
   public boolean exitPending = false;
   public CountTimer exitTimer = new CountTimer(false, "MainActivityXmTimer") {
      @Override
      public void onTimeout() {
         exitPending = false;
      }
   };

   /**
    * resolveActivity is checked first, so a device with no app for the market URI gets a toast
    * instead of an ActivityNotFoundException.
    */
   public static void openMarketPage(Context context) {
      Uri uri = Uri.parse("market://details?id=com.calnomex");
      Intent it = new Intent(Intent.ACTION_VIEW, uri);
      if (it.resolveActivity(context.getPackageManager()) != null) {
         context.startActivity(it);
      } else {
         ToastHelper.showShortText(context, "no market!");
      }
   }

   /**
    * Shows the review dialog after a 2000 ms delay, and only when the stored launch count equals
    * exactly 9999.
    */
   public final void checkAppLaunchCount() {
      int launchCount = LaunchPrefs.getAppLaunchCount(application);
      Logger2.debug("TAG","checkAppLaunchCount launch_count:" + launchCount);
      if (launchCount == 9999) {
         mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               showReviewDialog();
            }
         }, 2000);
      }
   }

   /**
    * OK opens the store page and cancel just dismisses. Neither choice is recorded here, so the
    * dialog shows again whenever the count check passes.
    */
   public final void showReviewDialog() {
      final PwInfoDialog dialog = new PwInfoDialog(hostActivity);
      dialog.setTitle(R.string.dialog_title);
      dialog.setContentTextRes(R.string.give_us_a_review_score);
      dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
         @Override
         public void onClick() {
            openMarketPage(hostActivity);
         }
      });
      dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
         @Override
         public void onClick() {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Holds the dialog last built by showDialog. The upgrade cancel handlers and the message OK
    * handler reset it to null.
    */
   public PwInfoDialog infoDialog;
   public static PwInfoDialog reloginDialog2;

   /**
    * Shows the relogin dialog only for broadcasts whose action is "LOCATION_CHANGE_ACTION".
    */
   @Deprecated
   public class LocationReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent.getAction().equals("LOCATION_CHANGE_ACTION")) {
            showReloginDialog2();
         }
      }
   }

   //这里不用，暂时兼容处理这里代码
   @Deprecated
   public void showReloginDialog2() {
      // Non-cancelable; the only way out is OK, which stores NeedReLogin = true and starts
      // relocateCountry.
      reloginDialog2 = new PwInfoDialog(V2MainActivity.this);
      reloginDialog2.setCancelable(false);
      reloginDialog2.setTitleTextRes(R.string.dialog_title)
            .setContentTextRes(R.string.position_change_remind_add)
            .setOkTextRes(R.string.login_again, new DialogOkListener() {
               @Override
               public void onClick() {
                  putBooleanPref("NeedReLogin", true);
                  relocateCountry();
               }
            });
      reloginDialog2.show();
   }

   /**
    * Carries the title and message in msg.obj for UiHandler codes 0 and 2.
    */
   public class DialogInfo {
      public String title;
      public String message;
   }

   public enum DialogEnum {
      DIALOG_SHOWWEB_YES,
      DIALOG_SHOWWEB_NO,
      DIALOG_SHOWMSG
   }

   /**
    * DIALOG_SHOWWEB_YES and DIALOG_SHOWMSG read di, so they need a non-null DialogInfo.
    * DIALOG_SHOWWEB_NO uses fixed text and is sent with null. Cancelling either upgrade dialog
    * stores UPGRADE_APP = true.
    */
   public void showDialog(V2MainActivity.DialogEnum de, DialogInfo di) {
      switch (de) {
         case DIALOG_SHOWWEB_YES:
            infoDialog = new PwInfoDialog(this);
            infoDialog
                  .setContentText(di.message)
                  .setTitleText(di.title)
                  .setOkButton(getResources().getString(
                        R.string.goto_upgrade),
                        new DialogOkListener() {
                           @Override
                           public void onClick() {

                              openAbout();
                           }
                        })
                  .setCancelText(
                        getResources()
                              .getString(
                                    R.string.not_remind_again),
                        new DialogCancelListener() {
                           @Override
                           public void onClick() {
                              infoDialog = null;
                              putBooleanPref("UPGRADE_APP", true);
                           }
                        });
            infoDialog.show();
            break;
         case DIALOG_SHOWWEB_NO:
            infoDialog = new PwInfoDialog(this);
            infoDialog
                  .setContentTextRes(
                        R.string.upgrade_tip)
                  .setOkButton(getResources().getString(
                        R.string.goto_upgrade),
                        new DialogOkListener() {
                           @Override
                           public void onClick() {
                              openAbout();
                           }
                        })
                  .setCancelText(
                        getResources()
                              .getString(
                                    R.string.not_remind_again),
                        new DialogCancelListener() {
                           @Override
                           public void onClick() {
                              infoDialog = null;
                              putBooleanPref("UPGRADE_APP", true);
                           }
                        });
            infoDialog.show();
            break;
         case DIALOG_SHOWMSG:
            infoDialog = new PwInfoDialog(this);
            infoDialog
                  .setContentText(di.message)
                  .setTitleText(di.title)
                  .setOkButton(getResources().getString(R.string.app_msg_ok),
                        new DialogOkListener() {
                           @Override
                           public void onClick() {
                              infoDialog = null;
                           }
                        })
                  .hideCancelButton();
            infoDialog.show();
            break;
         default:
            break;
      }
   }

   /**
    * xmReLocateCountry returns whether a request is in flight. When it returns false, no callback
    * is awaited and the loading indicator is dismissed at once. Success goes through message 3,
    * which opens the login screen; errors go to handleRequestError.
    */
   @Deprecated
   public final void relocateCountry() {
      showLoading();
      Logger2.info("relocate", "----sysRelocate begin---");
      boolean pending = xmSystem.xmReLocateCountry(
            new OnXmListener<String>() {
               @Override
               public void onSuc(String s) {
                  dismissLoading();
                  uiHandler.sendEmptyMessage(3);
               }

               @Override
               public void onErr(XmErrInfo xmErrInfo) {
                  handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                  dismissLoading();
               }
            });
      if (!pending) {
         dismissLoading();
      }
   }

   /**
    * Wrapped in runOnUiThread so refreshAlarmPoint may be called from any thread.
    */
   public final void hideAlarmPoint() {
      runOnUiThread(new Runnable() {

         @Override
         public void run() {
            if (alarmPointView != null) {
               alarmPointView.setVisibility(View.GONE);
            }
         }
      });
   }

   public final void showAlarmPoint() {
      runOnUiThread(new Runnable() {

         @Override
         public void run() {
            if (alarmPointView != null) {
               alarmPointView.setVisibility(View.VISIBLE);
            }
         }
      });
   }

   //本地登陆下定位弹窗
   public PwInfoDialog gpsGuideDialog = null;
   /**
    * Recreated on each call to showLocationFailDialog.
    */
   public PwInfoDialog locationFailDialog = null;
   /**
    * Latched true on any focus loss and reset only by the location fail dialog's OK. Every later
    * focus gain therefore re-checks location for local accounts.
    */
   public boolean focusLost = false;

   /**
    * Returns early while one is already showing, because onCreate and each focus gain can both
    * call it. OK opens location settings only if location is still off. Cancel posts the fail
    * dialog, which leads to logout.
    */
   public void showGpsGuideDialog() {
      if (gpsGuideDialog != null && gpsGuideDialog.isShowing()) {
         return;
      }
      DebugLogger.debug("===showOpenGPSGuideDialog===");
      gpsGuideDialog = new PwInfoDialog(V2MainActivity.this);
      gpsGuideDialog.setCancelable(false);
      gpsGuideDialog
            .setTitleTextRes(R.string.dialog_title)
            .setContentTextRes(R.string.open_gps_tips)
            .setOkTextRes(R.string.go_to_settings, new DialogOkListener() {
               @Override
               public void onClick() {
                  if (VersionUtil.isLocationRequired()) {
                     if (!VersionUtil.isLocationEnabled(V2MainActivity.this)) {
                        checkLocationSettings();
                     }
                  }
                  gpsGuideDialog.dismiss();
               }
            })
            .setCancelTextRes(R.string.cancel,
                  new DialogCancelListener() {
                     @Override
                     public void onClick() {
                        gpsGuideDialog.dismiss();
                        mainHandler.post(new Runnable() {
                           @Override
                           public void run() {
                              showLocationFailDialog();
                           }
                        });
                     }
                  });
      gpsGuideDialog.show();
   }

   /**
    * Non-cancelable with the cancel button hidden, so once shown the only way out is OK, which
    * logs out.
    */
   public void showLocationFailDialog() {
      locationFailDialog = new PwInfoDialog(V2MainActivity.this);
      locationFailDialog.setCancelable(false);
      locationFailDialog.setTitleTextRes(R.string.dialog_title)
            .setContentTextRes(R.string.get_wifissid_need_location_permission_fail)
            .hideCancelButton()
            .setOkTextRes(R.string.confirm, new DialogOkListener() {
               @Override
               public void onClick() {
                  locationFailDialog.dismiss();
                  focusLost = false;
                  logout();
               }
            });
      locationFailDialog.show();
   }

   /**
    * The network calls run on a new thread. The push token is set to an empty string first, then
    * the account session and the IoT session are logged out.
    */
   public final void logout() {
      showLoading();
      new Thread(new Runnable() {
         @Override
         public void run() {
            XmAccount account = xmSystem.xmGetCurAccount();
            String username = account.getmUsername();
            xmSystem.XmSetPushToken(
                  new XmParamPushToken(username, account.getmTokenType(), ""));
            xmSystem.xmLogout();
            xmSystem.xmIotLogout();
            applyExitTransition();
         }
      }).start();
   }

   /**
    * Finds the account row stored under KEY_ACCOUNT_NAME and blanks only its password. If no row
    * is found, the database is left unchanged.
    */
   public final void clearSavedPassword(SharedPreferences sharedPref) {
      IAccountDao dao = AccountDaoFactory.getAccountDao(this);
      DbXmAccount account = dao.queryByName(
            sharedPref.getString(AppConstants.KEY_ACCOUNT_NAME, null));
      if (account != null) {
         account.setPassword("");
         dao.updateAccount(account);
      }
   }

   /**
    * Any exception is swallowed, for example a NullPointerException when the device fragment has
    * not been created yet, so nothing is refreshed.
    */
   public final void refreshDeviceList() {
      try {
         ((FragmentDeviceListV3) tabHost.getFragmentByTag(tabIds[0])).refreshDeviceList();
      } catch (Exception e) {
      }
   }


   /**
    * Stops LAN searching while paused, and only when the registered monitor is an
    * EditableDeviceManager.
    */
   @Override
   public void onPause() {
      super.onPause();
      MonitorBase mb = MonitorRegistry.get("TAG_DEV_MONITOR");
      if (mb instanceof EditableDeviceManager) {
         ((EditableDeviceManager) mb).stopLanSearch();
      }
   }

   /**
    * A non-empty auto-upload reason triggers a feedback mail, sent under the current username or
    * "unkownAccount" when no one is logged in. The notification state is only logged.
    */
   @Override
   public void onResume() {
      super.onResume();
      DebugLogger.debug("=====onResume===== in V2MainActivity");
      String timezoneID = TimeZone.getDefault().getID();
      TimeZone tz = TimeZone.getDefault();
      String  ab = tz.getDisplayName(false, TimeZone.SHORT);
      DebugLogger.debug("timezone: " + ab + " Timezon id :: " + timezoneID);
      if (!TextUtils.isEmpty(LoginPrefs.getAutoUploadLogReason(getApplicationContext()))) {
         if (xmSystem.xmGetCurAccount() != null) {
            ActivityProblemFeedback.sendFeedbackMail(getApplicationContext(),
                  xmSystem.xmGetCurAccount().getmUsername());
         } else {
            ActivityProblemFeedback.sendFeedbackMail(getApplicationContext(),
                  "unkownAccount");
         }
      }
      checkNotificationEnabled(this);
   }

   /**
    * The result changes only the log level: debug when enabled, error when disabled.
    */
   public final void checkNotificationEnabled(Context context) {
      String msg = "[V2MainActivity][Push]checkNotificationEnabled enabled = ";
      boolean enabled = NotificationHelper.isEnabled(context);
      msg += enabled;
      if (enabled) {
         DebugLogger.debug(msg);
      } else {
         DebugLogger.error("PwLog", msg);
      }
   }

   /**
    * Unregisters every listener and stops the alarm sound loaded in onCreate.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      unregisterListeners();
      DebugLogger.debug("AirkissBindActivity destroy destoryMonitor");
      SoundPlayer.stop(R.raw.alarmbeep, null);
   }

   /**
    * Returns true for every key, so all key-up events stop here. On back, the first press shows a
    * warning and starts a 2500 ms timer. A second press before it fires moves the task to the
    * background rather than finishing, so the activity stays alive.
    */
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (exitPending) {
            this.moveTaskToBack(true);
         } else {
            ToastHelper.showShortText(this, getResources()
                  .getString(R.string.exit_warn));
            exitPending = true;
            exitTimer.reset();
            DebugLogger.infof("V2MainActivity", "XmTimer start 11: ");
            exitTimer.start(2500, false);
         }
      }
      return true;
   }

   /**
    * Stores the manager's list under "DevList" before super. onCreate only checks whether the list
    * is non-null, then relies on the registry.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      DeviceManager2 mgr =
            (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
      if (mgr != null) {
         outState.putSerializable("DevList",
               (ArrayList<MdXmDevice>) mgr.getDeviceList());
      }
      super.onSaveInstanceState(outState);
   }

   /**
    * Delivered on the main thread. Only "com.xm.NewAlarmAction" events that carry an alarm are
    * handled, and the dot is always refreshed. Sound and the fragment callback happen only when
    * the camera belongs to the registered manager, so alarms for unknown devices stay silent.
    */
   public class NewAlarmSubscriber extends EventSubscriber {
      @Subscribe(threadMode = ThreadMode.MAIN)
      public void onMessageEvent(final AlarmEvent event) {
         if (event.getAction().equals("com.xm.NewAlarmAction")) {
            DbXmAlarm e = event.getAlarm();
            if (e != null) {
               updateAlarmPoint();// 更新报警提示标识

               DeviceManager2 mgr = (DeviceManager2)
                     MonitorRegistry.get("TAG_DEV_MONITOR");
               if (mgr != null && mgr.getDeviceByCameraId(e
                     .getCameraId()) != null) {
                  playAlarmSound();//播放报警铃声
                  if (alarmFragment != null) {
                     alarmFragment.onAlarmChanged(true, e);
                  }
               }
            }
         }
      }
   }

   /**
    * Removes any pending "xgpush" value, so checkNotificationIntent and checkPendingPushAlarm do
    * not act on it again, then opens the alarm tab. Does nothing while tabHost is still null.
    */
   public class XmAlarmSubscriber extends EventSubscriber {
      @Subscribe(threadMode = ThreadMode.MAIN)
      public void onMessageEvent(final AlarmEvent event) {
         if (event.getAction().equals("com.xm.XmAlarmAction")) {
            if (tabHost != null) {
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     getSharedPreferences("INTENT_KEY_PUSH",
                           Context.MODE_PRIVATE).edit().putString("xgpush"
                           , null).commit();
                     tabHost.setCurrentTab(2);
                     selectTab(2);
                     updateAlarmPoint();// 更新报警提示标识
                  }
               });
            }
         }
      }
   }

   /**
    * The guide dialog appears only when focus returns after a loss, never on the first focus. It
    * also requires a local account with location required and turned off.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus == false) {
         focusLost = true;
      }
      if (focusLost && hasFocus) {
         XmAccount acc =
               xmSystem.xmGetCurAccount();
         //主界面显示定位弹窗
         if (acc != null && acc.isLocal()) {
            if (VersionUtil.isLocationRequired()) {
               if (!(VersionUtil.isLocationEnabled(this))) {
                  showGpsGuideDialog();
               }
            }
         }
      }
   }

   /**
    * conditionType is ignored; any deletion recomputes the dot.
    */
   @Override
   public void onNewAlarmDbDeleted(int conditionType) {
      updateAlarmPoint();
   }


   /**
    * Recomputes the alarm dot.
    */
   @Override
   public void onRefresh() {
      updateAlarmPoint();
   }

   /**
    * Runs on every resume, after onResume.
    */
   @Override
   public void onPostResume() {
      super.onPostResume();
      DebugLogger.debug("======onPostResume=====");
      tabHost.refresh();
   }

   /**
    * Only logs. The location request made in onCreate with code 104 gets no further handling here.
    */
   @Override
   public void onPermissionResult(boolean havePermission, int requestCode) {
      DebugLogger.debug("[V2MainActivity]onPermissionResult requestCode:" +
            requestCode + ", havePermission:" + havePermission);

   }

   /**
    * The status bar backdrop's height follows the top inset, and the root gets the bottom inset as
    * padding while its other padding is kept. Example: with top 72 and bottom 48, the backdrop
    * becomes 72 pixels tall and the root has 48 pixels of bottom padding.
    */
   @Override
   public void applyWindowInsets() {
      final View rootView = findViewById(R.id.main_root_container);
      final View statusBarBackground = findViewById(R.id.status_bar_background);

      // 设置观察者监听 insets 变化
      ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
         // 获取系统状态栏和导航栏占据的空间
         Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         int topInset = systemBars.top;
         int bottomInset = systemBars.bottom;
         Logger2.trace("[V2MainActivity]applySystemInsets: insets=["
               + insets + "], view=[" + v + "], context=[" + v.getContext()
               + "], top=[" + topInset + "], bottom=[" + bottomInset + "]");

         // 更新状态栏背景的高度
         ViewGroup.LayoutParams statusLp = statusBarBackground.getLayoutParams();
         statusLp.height = topInset;
         statusBarBackground.setLayoutParams(statusLp);

         // 根布局底部设置 padding
         v.setPadding(
               v.getPaddingLeft(),
               v.getPaddingTop(),
               v.getPaddingRight(),
               bottomInset
         );
         // 返回处理后的 insets，供子视图继续处理
         return insets;
      });
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      // Fragment-issued requests come back under the fragment library's own codes, above 0xFFFF;
      // they and codes 273 and 274 go to the base class's own handler.
      switch (requestCode > 0xFFFF ? 274 : requestCode) {
         case 273:
         case 274:
            this.superRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
         default:
            // Other codes, such as 104 from onCreate, take the normal path and are logged with the
            // code in hex.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            DebugLogger.debug("[V2MainActivity]onRequestPermissionsResult() requestCode=[0x" +
                  Integer.toHexString(requestCode) + "], " + "permissions=[" + Arrays.toString(permissions) + "], " +
                  "grantResults=[" + Arrays.toString(grantResults) + "]");
            break;
      }
   }

   @Override
   public void onRestart() {
      // Logs the restart before calling super.
      Logger2.debug("V2MainActivity", "===onRestart===");
      super.onRestart();
   }
}
