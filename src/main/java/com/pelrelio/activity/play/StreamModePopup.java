/*
 * A popup menu for choosing the video stream mode of one device channel. The public constructor
 * inflates the layout and delegates to the view constructor, which finds the buttons, maps each
 * XmStreamMode to its button and registers clicks; it then shows the option rows that suit the
 * device. A click calls switchStream, which asks the realplay controller to switch and, on
 * success, re-reads the controller's mode to move the highlight, dismisses the popup, notifies the
 * listener and stores a play-mode code on the device record. applyPlayMode turns that stored code
 * back into a mode, and showAbove places the popup centred above an anchor view.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelrelio.R;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.handler.WeakHandler;
import app.netconfig.NetConfigManager;
import db.access.AccountDaoFactory;

import java.util.HashMap;

public class StreamModePopup extends PopupWindow implements View.OnClickListener {
  private View contentView;
  private int channel;
  private int deviceIndex;
  private StreamModeListener callback;
  /**
   * Last mode read from the controller; null until the first syncStreamMode, and compared by
   * switchStream to skip a switch to the same mode.
   */
  private XmStreamMode currentMode;
  private Context context;
  /**
   * Lets syncStreamMode find the old and new button to recolour; a mode with no entry, such as a
   * null currentMode, gives null, which switchHighlight skips.
   */
  private HashMap<XmStreamMode, Button> streamButtons = new HashMap<XmStreamMode, Button>();
  private Button btnFluency;
  private Button btnQuality;
  private Button btn3mp;
  private Button btn2k;
  private Button btnAdapter;
  private Button btnFhd;
  private Button uhdButton;
  private Button smoothButton;

  private LinearLayout hdLayout;
  private LinearLayout mp3Layout;
  private LinearLayout k2Layout;
  private LinearLayout fhdLayout;
  private LinearLayout uhdLayout;
  private LinearLayout smoothLayout;

  private IXmRealplayCameraCtrl realplayCtrl;

  private IDeviceDao deviceDao;
  private DbXmDevice device;

  private XmDevice xmDevice;
  /**
   * Chooses the DR mode set (ModelUltraHD_DR, ModeFluency_DR) over the series-code set, both for
   * visible rows and in applyPlayMode.
   */
  private boolean isDefaultMode;

  /**
   * Runs the highlight update and dismiss posted from the switch success callback on the thread
   * that built the popup.
   */
  private Handler handler = new StreamModeHandler(this);

  /**
   * Its message hook does nothing; the handler is only a target for posted Runnables.
   */
  private static class StreamModeHandler extends WeakHandler<StreamModePopup> {

    public StreamModeHandler(StreamModePopup owner) {
      super(owner);
    }

    @Override
    public void onHandled(StreamModePopup reference, Message msg) {

    }
  }

  /**
   * The delegated constructor runs initMenu before context is set, which works because nothing
   * there uses it. Only this constructor sets context, deviceDao and xmDevice, which
   * switchHighlight, applyPlayMode and the switch success path use.
   */
  @SuppressWarnings("deprecation")
  public StreamModePopup(Context context, int channel, int deviceIndex, IXmSystem xmSystem) {
    this(
        LayoutInflater.from(context).inflate(R.layout.menu_mainpage_fluency, null)

        , LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    this.context = context;
    isDefaultMode = false;
    this.isDefaultMode = true;

    this.channel = channel;
    this.deviceIndex = deviceIndex;
    setFocusable(true);
    setOutsideTouchable(true);
    setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.fluencymenu));
    deviceDao = AccountDaoFactory.getDeviceDao(this.context);
    // The device's parameter string supplies the series code that updateVisibility and
    // applyPlayMode branch on.
    xmDevice = xmSystem.xmFindDevice(deviceIndex);
    String xmDev = xmDevice.getmDevPara();
    updateVisibility(xmDev);
  }

  @SuppressWarnings("deprecation")
  public StreamModePopup(View contentView, int width, int height, boolean focus) {
    super(contentView, width, height, focus);
    isDefaultMode = false;
    this.contentView = contentView;
    realplayCtrl = XmSysManager.getInstance().xmGetRealplayController();
    initMenu();
  }

  /**
   * Outside DR mode one quality row shows, picked by series code: "2" FHD, "3" 3MP, "4" 2K, any
   * other HD. In DR mode, which the public constructor sets, only the UHD and smooth rows show and
   * the fluency button is hidden; the adapter button is never hidden here.
   */
  private void updateVisibility(String xmDev) {

    String type = NetConfigManager.extractSeriesCode(xmDev);
    if (!isDefaultMode) {
      if (type.equals("2")) {
        fhdLayout.setVisibility(View.VISIBLE);
        mp3Layout.setVisibility(View.GONE);
        k2Layout.setVisibility(View.GONE);
        hdLayout.setVisibility(View.GONE);
        uhdLayout.setVisibility(View.GONE);
        smoothLayout.setVisibility(View.GONE);
      } else if (type.equals("3")) {
        //3mp
        fhdLayout.setVisibility(View.GONE);
        mp3Layout.setVisibility(View.VISIBLE);
        k2Layout.setVisibility(View.GONE);
        hdLayout.setVisibility(View.GONE);
        uhdLayout.setVisibility(View.GONE);
        smoothLayout.setVisibility(View.GONE);
      } else if (type.equals("4")) {
        //2k
        fhdLayout.setVisibility(View.GONE);
        mp3Layout.setVisibility(View.GONE);
        k2Layout.setVisibility(View.VISIBLE);
        hdLayout.setVisibility(View.GONE);
        uhdLayout.setVisibility(View.GONE);
        smoothLayout.setVisibility(View.GONE);
      } else {
        //hd
        fhdLayout.setVisibility(View.GONE);
        mp3Layout.setVisibility(View.GONE);
        k2Layout.setVisibility(View.GONE);
        hdLayout.setVisibility(View.VISIBLE);
        uhdLayout.setVisibility(View.GONE);
        smoothLayout.setVisibility(View.GONE);

      }
    } else {
      //DR case
      fhdLayout.setVisibility(View.GONE);
      mp3Layout.setVisibility(View.GONE);
      k2Layout.setVisibility(View.GONE);
      hdLayout.setVisibility(View.GONE);
      btnFluency.setVisibility(View.GONE);
      uhdLayout.setVisibility(View.VISIBLE);
      smoothLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads the stored play mode for (channel, deviceIndex): 0 becomes the series quality mode or
   * UHD DR, 1 a fluency mode, and anything else adapter. For example 0 with series "3" gives
   * Mode3MP. Switches without notifying the listener and returns the stored code, or -1 when no
   * record exists.
   */
  public int applyPlayMode() {
    device = deviceDao.queryByKey(channel, deviceIndex);
    if (null != device) {
      int playMode = device.getPlayMode();
      XmStreamMode mode = null;
      switch (playMode) {
        case 0:
          String type = NetConfigManager.extractSeriesCode(xmDevice.getmDevPara());
          if (isDefaultMode) {
            mode = XmStreamMode.ModelUltraHD_DR;
          } else {
            // A series code outside "1" to "4" leaves mode null here.
            if (type.equals("1"))
              mode = XmStreamMode.ModeHd;
            else if (type.equals("2"))
              mode = XmStreamMode.ModeFhd;
            else if (type.equals("3"))
              mode = XmStreamMode.Mode3MP;
            else if (type.equals("4"))
              mode = XmStreamMode.Mode2K;
          }

          break;

        case 1:
          if (isDefaultMode) {
            mode = XmStreamMode.ModeFluency_DR;
          } else {
            mode = XmStreamMode.ModeFluency;
          }
          break;

        case 2:
          mode = XmStreamMode.ModeAdapter;
          break;
        default:
          mode = XmStreamMode.ModeAdapter;
      }
      switchStream(mode, false);
      return device.getPlayMode();
    }
    return -1;
  }

  private void initMenu() {
    findViews(contentView);
    streamButtons.put(XmStreamMode.Mode2K, btn2k);
    streamButtons.put(XmStreamMode.Mode3MP, btn3mp);
    streamButtons.put(XmStreamMode.ModeFhd, btnFhd);
    streamButtons.put(XmStreamMode.ModeHd, btnQuality);
    streamButtons.put(XmStreamMode.ModelUltraHD_DR, uhdButton);
    streamButtons.put(XmStreamMode.ModeFluency, btnFluency);
    streamButtons.put(XmStreamMode.ModeFluency_DR, smoothButton);
    streamButtons.put(XmStreamMode.ModeAdapter, btnAdapter);
    btn2k.setOnClickListener(this);
    btn3mp.setOnClickListener(this);
    btnFhd.setOnClickListener(this);
    btnQuality.setOnClickListener(this);
    btnFluency.setOnClickListener(this);
    btnAdapter.setOnClickListener(this);
    uhdButton.setOnClickListener(this);
    smoothButton.setOnClickListener(this);
  }

  private void findViews(View contentView) {
    btn2k = (Button) contentView.findViewById(R.id.menu_item_2k_priority);
    btn3mp = (Button) contentView.findViewById(R.id.menu_item_3mp_priority);
    btnFhd = (Button) contentView.findViewById(R.id.menu_item_fhd_priority);
    btnFluency = (Button) contentView.findViewById(R.id.menu_item_fluency_priority);
    btnAdapter = (Button) contentView.findViewById(R.id.menu_item_adapter_priority);
    btnQuality = (Button) contentView.findViewById(R.id.menu_item_quality_priority);
    uhdButton = (Button) contentView.findViewById(R.id.menu_item_uhd_priority);
    smoothButton = (Button) contentView.findViewById(R.id.menu_item_smooth_priority);

    fhdLayout = (LinearLayout) contentView.findViewById(R.id.ll_fhd);
    mp3Layout = (LinearLayout) contentView.findViewById(R.id.ll_3mp);
    k2Layout = (LinearLayout) contentView.findViewById(R.id.ll_2k);
    hdLayout = (LinearLayout) contentView.findViewById(R.id.ll_hd);
    uhdLayout = (LinearLayout) contentView.findViewById(R.id.ll_uhd);
    smoothLayout = (LinearLayout) contentView.findViewById(R.id.ll_smooth_model);
  }

  /**
   * Old button goes back to the default black text and the new one takes the primary colour;
   * either may be null.
   */
  private void switchHighlight(Button oldBtn, Button newBtn) {
    if (null != oldBtn) {
      oldBtn.setTextColor(context.getResources().getColor(R.color.color_primary_black));
    }
    if (null != newBtn) {
      newBtn.setTextColor(context.getResources().getColor(R.color.color_primary));
    }
  }

  public void setCallback(StreamModeListener callback) {
    this.callback = callback;
  }

  /**
   * isCallback separates user clicks, which notify the listener, from applyPlayMode, which does
   * not. Asking for the current mode returns at once, so the popup stays open.
   */
  private void switchStream(final XmStreamMode mode, final boolean isCallback) {
    if (currentMode == mode) {
      return;
    }
    realplayCtrl.xmSwitchStream(mode, new OnXmSimpleListener() {
      @Override
      public void onErr(final XmErrInfo xmErrInfo) {
        if (callback != null) {
          callback.onErr(xmErrInfo);
        }
      }

      @Override
      public void onSuc() {
        // Posted rather than run here, so the highlight comes from the controller's reported mode
        // and the view work happens on the handler's thread.
        handler.post(new Runnable() {
          public void run() {
            syncStreamMode();
            dismiss();
          }
        });
        if (callback != null && isCallback) {
          callback.onStreamChanged(mode);
        }
        device = deviceDao.queryByKey(channel, deviceIndex);
        if (null != device) {
          if (null != deviceDao) {
            // Stored codes: any quality mode becomes 0, either fluency mode 1, adapter or anything
            // else 2. Mode2K saves 0, which applyPlayMode later turns into the mode for the
            // device's series code, not necessarily 2K.
            int playMode = 2;
            switch (mode) {
              case ModeHd:
              case Mode3MP:
              case Mode2K:
              case ModeFhd:
              case ModelUltraHD_DR:
                playMode = 0;
                break;

              case ModeFluency:
              case ModeFluency_DR:
                playMode = 1;
                break;
              case ModeAdapter:
                playMode = 2;
                break;
              default:
                playMode = 2;
            }
            device.setPlayMode(playMode);
            deviceDao.updateDevice(device);
            return;
          }
        }
      }
    });
  }

  /**
   * Every menu button goes through switchStream with isCallback true, so the listener hears about
   * user choices.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.menu_item_2k_priority) {
      switchStream(XmStreamMode.Mode2K, true);
    } else if (id == R.id.menu_item_3mp_priority) {
      switchStream(XmStreamMode.Mode3MP, true);
    } else if (id == R.id.menu_item_fhd_priority) {
      switchStream(XmStreamMode.ModeFhd, true);
    } else if (id == R.id.menu_item_quality_priority) {
      switchStream(XmStreamMode.ModeHd, true);
    } else if (id == R.id.menu_item_fluency_priority) {
      switchStream(XmStreamMode.ModeFluency, true);
    } else if (id == R.id.menu_item_adapter_priority) {
      switchStream(XmStreamMode.ModeAdapter, true);
    } else if (id == R.id.menu_item_smooth_priority) {
      switchStream(XmStreamMode.ModeFluency_DR, true);
    } else if (id == R.id.menu_item_uhd_priority) {
      switchStream(XmStreamMode.ModelUltraHD_DR, true);
    }
  }

  /**
   * Measuring with UNSPECIFIED gives the popup's natural size before it is shown. With the anchor
   * at x 100 and width 200 and the popup width 120, left is 100 + 100 - 60 = 140. With anchor y
   * 800 and popup height 300, top is 500. Both offsets are then added as given.
   */
  public void showAbove(View anchor, int xMoveLeft, int yMoveUp) {
    syncStreamMode();
    contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int width = contentView.getMeasuredWidth();
    int height = contentView.getMeasuredHeight();
    int anchor_contentplayer_location[] = new int[2];
    anchor.getLocationOnScreen(anchor_contentplayer_location);
    int x = anchor_contentplayer_location[0];
    int y = anchor_contentplayer_location[1];
    int left = x + anchor.getWidth() / 2 - width / 2;
    int top = y - height;
    showAtLocation(anchor, Gravity.NO_GRAVITY, left + xMoveLeft, top + yMoveUp);
  }

  /**
   * Treats the controller's reported mode as the truth and only recolours when it differs from the
   * cached one.
   */
  private void syncStreamMode() {
    XmStreamMode mode = realplayCtrl.getStreamMode();
    if (currentMode != mode) {
      switchHighlight(streamButtons.get(currentMode), streamButtons.get(mode));
      currentMode = mode;
    }
  }
}
