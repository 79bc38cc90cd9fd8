/*
 * Fragment with a SeekBar that shows and sets a camera's LED brightness on one channel.
 * onViewCreated binds the bar, gets the channel's info manager and calls loadBrightness. It then
 * calls loadCameraVersion, which fetches the firmware version and calls loadBrightness again on
 * both success and error. The version decides which device calls are used: the light-mode
 * parameter calls when xmIsValidVersionFeature accepts Version_PTZGuardAndAp, otherwise the plain
 * brightness calls. The bar works in app units and the device in IPC units, with XmLedBright
 * converting in each direction, and only releasing the bar writes a value back.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

public class XmLightCtrlFragment extends BaseFragment {
  /**
   * Empty means the version is unknown; in that case onStopTrackingTouch fetches the version
   * before writing.
   */
  private String cameraVersion = "";
  private SeekBar seekBar;
  /**
   * Last bar position in app units, updated on every progress change, including those from
   * setProgress.
   */
  private int brightness;
  private IXmInfoManager infoManager;
  private SharedPreferences preferences;
  /**
   * Must be set through setChannel before onViewCreated, which reads it to choose the info
   * manager; otherwise it stays 0.
   */
  private int channel;
  /**
   * Info-manager callbacks post here, so the SeekBar is updated on the thread that constructed the
   * fragment.
   */
  private Handler handler8 = new LightCtrlHandler(this);

  public void setChannel(int channel) {
    this.channel = channel;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_lightctrl,container,false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
    infoManager = XmSysManager.getInstance().xmGetInfoManager(channel);
    preferences = getActivity().getSharedPreferences("SHAREDPERENCES_NAME",
        Context.MODE_PRIVATE);
    loadBrightness();
    loadCameraVersion();
  }


  private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener{

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Calls to setProgress from loadBrightness also land here, so the field follows the device
      // value without sending it back.
      brightness = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // With a known version the value is sent at once; otherwise the version is fetched and
      // cached first, and a failed fetch sends nothing.
      if (!cameraVersion.equals("")) {
        setBrightnessOnDevice(XmLedBright.tranBrightnessApp2Ipc(brightness));
        return;
      }
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
          @Override
          public void onSuc(String s) {
            cameraVersion = s;
            setBrightnessOnDevice(XmLedBright.tranBrightnessApp2Ipc(brightness));
          }

          @Override
          public void onErr(XmErrInfo xmErrInfo) {
          }
        });
    }
  }

  private void loadBrightness() {
    infoManager.xmResetCacheState(XmInfoCacheState.LedBright);
    // Runs twice at startup, first with an empty version and then with the fetched one, so both
    // reads may set the bar.
    if (!xmSystem.xmGetInfoManager(channel).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,
                                                       cameraVersion)) {
      infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
        @Override
        public void onSuc(final XmLedBright xmLedBright) {
          handler8.post(new Runnable() {
            @Override
            public void run() {
              int value = xmLedBright.getValue();
              int app = XmLedBright.tranBrightnessIpc2App(xmLedBright.getValue());
              seekBar.setProgress(app);
            }
          });
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
        }
      });
    } else {
      xmSystem.xmGetInfoManager(channel).xmGetLmParam(new OnXmListener<XmLedBright>() {
        @Override
        public void onSuc(final XmLedBright xmLedBright) {
          handler8.post(new Runnable() {
            @Override
            public void run() {
              // The light-mode path keeps brightness in the first element of values, which is
              // where setBrightnessOnDevice writes it.
              int value = xmLedBright.getValues()[0];
              int app = XmLedBright.tranBrightnessIpc2App(xmLedBright.getValues()[0]);
              seekBar.setProgress(app);
            }
          });
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {

        }
      });
    }
  }

  private void loadCameraVersion() {
    xmSystem.xmGetInfoManager(channel).xmGetCameraVersion(new OnXmListener<String>() {
      @Override
      public void onSuc(String s) {
        cameraVersion = s;
        loadBrightness();
      }

      @Override
      public void onErr(XmErrInfo xmErrInfo) {
        // A failed lookup still reloads brightness, with the version treated as empty.
        cameraVersion = "";
        loadBrightness();
      }
    });
  }


  /**
   * Takes a value already in IPC units and, on success, stores it under ManualModeBrightness
   * through the host activity; failures are ignored.
   */
  private void setBrightnessOnDevice(final int brightness) {
    if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,
        cameraVersion)) {
      XmLedBright scene = new XmLedBright();
      scene.setMode(100);
      scene.setValue(brightness);
      // The array has six slots, with only the first set to the brightness and the rest left at 0;
      // mode is fixed at 100.
      int valueArry[] = new int[6];
      valueArry[0] = brightness;
      scene.setValues(valueArry);
      infoManager.xmSetLmParam(scene, new OnXmSimpleListener() {
        @Override
        public void onSuc() {
          activity.putIntPref("ManualModeBrightness", brightness);
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
        }
      });
    } else {
      infoManager.xmSetBrightness(brightness, new OnXmSimpleListener() {

        @Override
        public void onSuc() {
          activity.putIntPref("ManualModeBrightness",
              brightness);
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
        }
      });
    }
  }

  private void bindViews(View parent) {
    seekBar = (SeekBar)parent.findViewById(R.id.ctrl_light_seekBar);
  }

  private static class LightCtrlHandler extends Handler {
    WeakReference<XmLightCtrlFragment> activityRef;

    LightCtrlHandler(XmLightCtrlFragment activity) {
      this.activityRef = new WeakReference<>(activity);
    }


    @Override
    public void dispatchMessage(Message msg) {
      // Posted Runnables also pass through dispatchMessage, so this drops them as well as messages
      // once the fragment has been collected.
      if (activityRef.get() == null) {
        return;
      }
      super.dispatchMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
      if (activityRef.get() == null) {
        return;
      }
      super.handleMessage(msg);
    }
  }
}
