/*
 * Lets the user pick an online base station to bind a device to. On create, it reads the current
 * device list from the monitor registry and keeps only base stations that are online. It then puts
 * either an empty page or a list page into the fragment container. Both fragments report taps back
 * through BaseStationCallback. Tapping a station starts manual binding, and the add action starts
 * the choose-way flow. Some result codes from those flows are passed on to this activity's caller,
 * which then closes this screen.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.BundleProvider;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myview.AutoFitTextView;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

import java.util.ArrayList;
import java.util.List;

import listener.ClickListener;

public class ActivityBindSelectBaseStation extends BaseActivity implements BaseStationCallback {
    /**
     * Holds the title bar views and the fragment container, looked up once from the decor view;
     * the static getters only return the stored fields.
     */
    public static class ActivityViews {
        public static final int layoutRes = R.layout.layout_bind_select_base_station;

        public RelativeLayout titleLayout;
        public ImageButton leftButton;
        public AutoFitTextView middleText;
        public FrameLayout fragContainer;

        public ActivityViews(View parent) {
            titleLayout = parent.findViewById(R.id.vTitle);
            leftButton = parent.findViewById(R.id.vLeft);
            middleText = parent.findViewById(R.id.vMiddle);
            fragContainer = parent.findViewById(R.id.vFragContainer);
        }

        public static ImageButton getLeftButton(ActivityViews views) {
            return views.leftButton;
        }

        public static AutoFitTextView getMiddleText(ActivityViews views) {
            return views.middleText;
        }
    }

    /**
     * Reads deviceType and addMode from the launching intent's extras, and toBundle writes them
     * back under the same keys so the pair round-trips through a Bundle. A missing key reads as 0,
     * the Bundle.getInt default.
     */
    public class IntentArgs implements BundleProvider {
        public int deviceType;
        public int addMode;

        public IntentArgs(Bundle data){
            readFrom(data);
        }

        public void readFrom(Bundle data) {
            deviceType = data.getInt("deviceType");
            addMode = data.getInt("addMode");
        }

        @Override
        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putInt("deviceType", deviceType);
            b.putInt("addMode", addMode);
            return b;
        }
    }

    public ActivityViews views;
    public IntentArgs args;


    /**
     * Sets the title, then fills the container from the monitor's current device list. If no
     * DeviceManager2 is registered under the tag, it returns after the title, so the container
     * stays empty. A null device list is treated as empty.
     */
    private void initView(){
        ActivityViews.getMiddleText(views).setText(R.string.select_base_station);

        DeviceManager2 deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (null == deviceManager){
            return;
        }
        List<MdXmDevice> devices = deviceManager.getDeviceList();
        if (null == devices){
            devices = new ArrayList<>();
        }

        // Only online base stations can be selected
        ArrayList<MdXmDevice> deviceBaseStation = new ArrayList<>();
        for (MdXmDevice device : devices){
            boolean isBaseStation = device.getDevInfo().isBaseStationDevice();
            boolean isOnline = device.isOnline();
            if (isBaseStation && isOnline){
                deviceBaseStation.add(device);
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f;
        // With no match the empty page is shown; otherwise the list page gets the filtered
        // devices. For example, three devices of which two are online base stations give a list of
        // two. replace() swaps out any fragment already in the container.
        if (deviceBaseStation.isEmpty()){
            f = FragmentBaseStationEmpty.newInstance();

        }else{
            FragmentBaseStationExist.ExistArgs args = new FragmentBaseStationExist.ExistArgs(deviceBaseStation);
            f = FragmentBaseStationExist.newInstance(args);
        }
        ft.replace(R.id.vFragContainer, f);
        ft.commit();
    }

    /**
     * The back button finishes the activity and then runs the exit transition.
     */
    private void setupClickListeners(){
        ActivityViews.getLeftButton(views).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
                applyExitTransition();
            }
        });
    }

    /**
     * Called from either fragment's add action. Starts the choose-way flow with a request built
     * from 3. Only a result code of 1 is passed to this activity's caller, and the screen then
     * finishes; any other code leaves it open.
     */
    @Override
    public void onAddStationRequested() {
        RequestBindBase requestBindBase = new RequestBindBase(3);
        BizActivityUtil.startChooseWay(hostActivity, requestBindBase, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1){
                    setResult(resultCode);
                    finish();
                }
            }
        });
    }

    /**
     * Called when a listed station is tapped. Builds a bind request that carries the station's
     * camera id and starts manual binding. A result of 10 is forwarded with setResult and closes
     * this screen; other results keep it open.
     */
    @Override
    public void onSelectStationDevice(MdXmDevice device) {
        RequestBindBase requestBindBase = new RequestBindBase(
                4,
                5,
                device.getDevInfo().getmCameraId());
        BizActivityUtil.startBindManual(hostActivity, requestBindBase, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 10){
                    setResult(10);
                    finish();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ActivityViews looks up its views, and the views must exist
        // before initView and setupClickListeners use them.
        super.onCreate(savedInstanceState);
        setContentView(ActivityViews.layoutRes);
        views  = new ActivityViews(getWindow().getDecorView());
        args = new IntentArgs(getIntent().getExtras());
        initView();
        setupClickListeners();
    }
}
