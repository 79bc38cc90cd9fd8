/*
 * Shows a camera's low-power settings: battery level, a deep-sleep switch and an estimated
 * remaining working time. On create it reads the camera id from the intent and shows a tinted
 * placeholder icon. It then loads the battery level and the low-power state on background tasks
 * and pushes each result to the UI thread. Toggling the switch sends the new deep-sleep setting to
 * the device on another background task, and a toast appears only when that call reports success.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmCommonControl;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.sys.XmSysManager;

import java.util.Locale;

import task.TaskExecutor;

public class DeviceSettingLowPowerActivity extends BaseActivity {
    public final String logTag = "PwLog";
    public int cameraId;
    public ImageButton backButton;
    public AutoFitTextView titleView;
    public ImageView deepSleepStateView;
    public PwSwitch deepSleepSwitch;
    public TextView batteryVolView;
    public TextView expectTimeView;

    @Override
    public void onViewClicked(int viewId) {
        if (viewId == R.id.btn_bar_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_device_setting_low_power);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, and every device call in this activity uses this
        // id.
        cameraId = intent.getIntExtra("device_camera_id", 0);
        backButton = findViewById(R.id.btn_bar_back);
        titleView = findViewById(R.id.tv_bar_title);
        titleView.setText(getString(R.string.low_power));
        deepSleepStateView = findViewById(R.id.vDeepSleepStateRefresh);
        deepSleepSwitch = findViewById(R.id.vDeepSleepSwitch);
        batteryVolView = findViewById(R.id.vBatteryVol);
        expectTimeView = findViewById(R.id.vTextExceptTimeRemainder);
        // The refresh icon is tinted with the primary color and stays visible until
        // updateLowPowerState hides it and shows the switch.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
        deepSleepStateView.setImageResource(R.drawable.info_upgrade);
        deepSleepStateView.setColorFilter(colorFilter);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // loadBatteryLevel only schedules its own task, so the battery request runs
                // alongside the state query below and does not delay it.
                loadBatteryLevel();
                final XmDeviceLowPowerState state = xmSystem.XmLowPowerState(cameraId);
                // A null state leaves the placeholder icon in place and the expected-time text
                // unset.
                if (state != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLowPowerState(state);
                        }
                    });
                }
            }
        });
        backButton.setOnClickListener(this);
        deepSleepSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean newState) {
                setDeepSleep(newState);
            }
        });
    }

    public final void updateLowPowerState(XmDeviceLowPowerState state) {
        deepSleepStateView.setVisibility(View.GONE);
        deepSleepSwitch.setVisibility(View.VISIBLE);
        state.toString();
        // Only a psMode of 1 turns the switch on; any other value shows it off.
        deepSleepSwitch.setState(state.getPsMode() == 1);
        // remaining days, shown two days short and never below one
        int expectDay = state.getExpectWorkHours() / 24;
        // For example, 150 hours gives 6 days, shown as 4. 72 hours gives 3, shown as 1. 60 hours
        // gives 2, which is not above 2, so it is also shown as 1.
        expectDay = (expectDay > 2) ? (expectDay - 2) : 1;
        String expectTimeText = String.format(Locale.getDefault(), getString(R.string.expect_time_remainder), expectDay);
        expectTimeView.setText(expectTimeText);
    }

    public final void setDeepSleep(final boolean enabled) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean resetSuccess = xmSystem.XmSetLowPowerDeepSleep(cameraId, enabled);
                // When the call returns false, no toast is shown and the switch is not moved back
                // to its earlier position.
                if (resetSuccess) {
                    if (enabled) {
                        ToastHelper.showShortResource(DeviceSettingLowPowerActivity.this, R.string.enter_deep_sleep);
                    } else {
                        ToastHelper.showShortResource(DeviceSettingLowPowerActivity.this, R.string.exit_deep_sleep_on_next_wake_up);
                    }
                }
            }
        });
    }

    /**
     * The request runs on its own background task, so this returns at once. A null control leaves
     * the battery text unchanged.
     */
    private void loadBatteryLevel() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                XmCommonControl control = XmSysManager.getInstance().XmGetLowpowerReadonlyState(cameraId);
                if (control == null) {
                    return;
                }
                // Value 0 of the read-only control is shown as a whole percentage, so 87 becomes
                // "87%" because %% writes a literal percent sign.
                final int level = control.getValue(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        batteryVolView.setText(String.format(Locale.getDefault(), "%d%%", level));
                    }
                });
            }
        });
    }
}
