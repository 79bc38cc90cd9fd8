package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.model.MdXmDevice;

import java.util.List;

/** One row per device that a cloud plan can be bought for, showing the device's name. */
public class BuyCloudDeviceAdapter extends BaseAdapter {
    public final Context context;
    public final List<MdXmDevice> devices;

    /**
     * Keeps the caller's list, not a copy: changes to it show after notifyDataSetChanged.
     */
    public BuyCloudDeviceAdapter(Context context, List<MdXmDevice> devices) {
        this.context = context;
        this.devices = devices;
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
        // Ids are row positions, so a row's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1 is a single TextView, which is why the row view is cast straight
            // to TextView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(devices.get(position).getDevInfo().getmName());
        return convertView;
    }
}
