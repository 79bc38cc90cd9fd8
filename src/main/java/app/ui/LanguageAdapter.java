/*
 * Fills a list view with one row per string in items, showing a check icon on rows whose matching
 * entry in checked is true. Rows are reused through a DeviceHolder kept in each view's tag.
 * checked needs at least as many entries as items.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter
{
  /**
   * Holds only the most recently bound row's views; every getView overwrites it.
   */
  public DeviceHolder holder;
  public String[] items;
  public Activity activity;
  public ArrayList<Boolean> checked;

  public LanguageAdapter(String[] items, ArrayList<Boolean> checked, Activity activity)
  {
    this.items = items;
    this.activity = activity;
    this.checked = checked;
  }

  public int getCount()
  {
    if (this.items == null)
      return 0;
    return this.items.length;
  }

  public Object getItem(int position)
  {
    return this.items[position];
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View itemView;
    if (convertView == null) {
      itemView = LayoutInflater.from(this.activity).inflate(R.layout.item_device_lan_time_setting, null);
      this.holder = new DeviceHolder();
      this.holder.label = (TextView) itemView.findViewById(R.id.tv_item);
      this.holder.icon = (ImageView) itemView.findViewById(R.id.iv_item);
      itemView.setTag(this.holder);
    }
    else
    {
      itemView = convertView;
      this.holder = ((DeviceHolder) itemView.getTag());
    }

    if (this.items == null)
      return itemView;

    this.holder.label.setText(this.items[position]);
    // Unboxing a null entry in checked throws NullPointerException.
    if ((Boolean)this.checked.get(position)) {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the icon's space so labels line up
      // on checked and unchecked rows.
      this.holder.icon.setVisibility(0);
    }
    else
    {
      this.holder.icon.setVisibility(4);
    }

    return itemView;
  }

  public class DeviceHolder
  {
    public TextView label;
    public ImageView icon;

    public DeviceHolder()
    {
    }
  }
}
