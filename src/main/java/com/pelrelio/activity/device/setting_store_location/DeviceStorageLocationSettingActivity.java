package com.pelrelio.activity.device.setting_store_location;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the record storage locations with the current one ticked ("mode" extra). Choosing one sets
 * it on the camera and returns it as result code 5 with the "mode" extra, as DeviceSettingActivity
 * expects.
 */
public class DeviceStorageLocationSettingActivity extends BaseActivity {

    public int cameraId;
    public int mode;
    public final List<StoreLocationItem> items = new ArrayList<>();
    public RecyclerView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_store_location);
        // Without an account, the screen closes before any setup.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // The camera id comes as "device_camera_id", 0 when missing.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // -1 matches no item, so nothing is ticked when the extra is missing.
        mode = getIntent().getIntExtra("mode", -1);
        setBarTitleRes(R.string.dev_record_storagelocation_tf);
        String tf = getString(R.string.dev_record_storagelocation_tf);
        String cloud = getString(R.string.dev_record_storagelocation_cloud);
        // Fixed order: TF, then cloud, then both.
        items.add(new StoreLocationItem(XmRecordStorageLocation.MODE_TF, tf));
        items.add(new StoreLocationItem(XmRecordStorageLocation.MODE_CLOUD, cloud));
        items.add(new StoreLocationItem(XmRecordStorageLocation.MODE_TF_CLOUD, tf + "/" + cloud));
        listView = findViewById(R.id.vRecyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<ViewHolderStoreItem>() {
            @Override
            public ViewHolderStoreItem onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolderStoreItem(LayoutInflater.from(parent.getContext())
                        .inflate(ViewHolderStoreItem.LAYOUT_ID, parent, false));
            }

            @Override
            public void onBindViewHolder(ViewHolderStoreItem holder, int position) {
                final StoreLocationItem item = items.get(position);
                holder.textView.setText(item.locationName);
                // Only the item equal to mode shows the tick; INVISIBLE keeps the row layout the
                // same.
                holder.imageView.setVisibility(item.locationId == mode ? View.VISIBLE : View.INVISIBLE);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing the ticked item still writes it to the camera.
                        setLocation(item.locationId);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    public final void setLocation(final int newMode) {
        XmRecordStorageLocation location = new XmRecordStorageLocation();
        location.setMode(newMode);
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmSetRecordStorageLocation(location, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // mode changes only after the camera accepts; result 5 with "mode" is what
                        // DeviceSettingActivity reads.
                        mode = newMode;
                        setResult(5, new Intent().putExtra("mode", newMode));
                        finish();
                    }
                });
            }

            @Override
            public void onErr(final XmErrInfo err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the screen stays and the tick is unchanged.
                        dismissLoading();
                        handleRequestError(err.errId, err.errCode);
                    }
                });
            }
        });
    }
}
