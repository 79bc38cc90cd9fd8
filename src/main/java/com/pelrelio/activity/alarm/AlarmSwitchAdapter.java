/*
 * Binds a list of alarm-switch device entries to list rows, each showing the device name and
 * either an offline icon or the alarm buttons. Each click on open, close or reset goes to the
 * AlarmSwitchListener with the camera id of that row's device, which is read from the list when
 * the click happens. Rows are recycled through a view holder stored as the view's tag. Because of
 * that, every bind sets the click listeners and the visibility of every part again.
 */
package com.pelrelio.activity.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDeviceAlarmSwitch;

import java.util.List;

public class AlarmSwitchAdapter extends BaseAdapter {

    /**
     * Kept as passed in. getCount, getItem and getView read it directly, so a click callback uses
     * whatever entry sits at that position when the button is pressed.
     */
    public List<MdXmDeviceAlarmSwitch> devices;
    public Activity activity;
    /**
     * May be null; button clicks are then ignored.
     */
    public AlarmSwitchListener listener;

    public AlarmSwitchAdapter(Activity activity, List<MdXmDeviceAlarmSwitch> devices, AlarmSwitchListener listener) {
        this.devices = devices;
        this.activity = activity;
        this.listener = listener;
    }

    public interface AlarmSwitchListener {
        //发出关闭、打开、重置命令
        void onCloseAlarm(View v, int cameraId);

        void onOpenAlarm(View v, int cameraId);

        void onResetAlarm(View v, int cameraId);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not a device or camera identifier.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AlarmSwitchViewHolder holder;
        if (convertView == null) {
            holder = new AlarmSwitchViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.listview_alarmset, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.closeButton = (Button) convertView.findViewById(R.id.btn_close_alarm);
            holder.openButton = (Button) convertView.findViewById(R.id.btn_open_alarm);
            holder.resetButton = (Button) convertView.findViewById(R.id.btn_reset_alarm);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.netErrIcon = (ImageView) convertView.findViewById(R.id.net_err);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // the path below.
            convertView.setTag(holder);
        } else {
            holder = (AlarmSwitchViewHolder) convertView.getTag();
        }
        // Listeners are set on every bind, because a recycled row may still carry listeners for
        // another position. Each one captures the position and looks up the camera id only at
        // click time.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseAlarm(v, devices.get(position).getDevInfo().getmCameraId());
                }
            }
        });
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenAlarm(v, devices.get(position).getDevInfo().getmCameraId());
                }
            }
        });
        holder.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResetAlarm(v, devices.get(position).getDevInfo().getmCameraId());
                }
            }
        });
        // Each branch sets the visibility of the open button, the button layout and the net error
        // icon. This matters because a recycled row keeps whatever state its previous position
        // left it in. Offline hides both button groups and shows the icon; online hides the icon
        // and shows exactly one group.
        if (!devices.get(position).getOnline()) {
            holder.openButton.setVisibility(View.GONE);
            holder.netErrIcon.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.GONE);
        } else {
            if (devices.get(position).getAlarmSwitchOpen()) {//报警开 显示关按钮
                holder.openButton.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.VISIBLE);
            }
            holder.netErrIcon.setVisibility(View.GONE);
        }
        holder.nameView.setText(devices.get(position).getDevInfo().getmName());
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    public class AlarmSwitchViewHolder {
        public TextView nameView;
        public ImageView netErrIcon;
        public LinearLayout layout;
        public Button closeButton;
        public Button openButton;
        public Button resetButton;
    }

}
