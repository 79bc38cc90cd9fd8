/*
 * Supplies rows for a list whose first row is a fixed all-activities entry, followed by one row
 * per string in items, so each later position maps to items[position - 1]. Rows are inflated once
 * and reused through a ViewHolder kept as the view's tag. The separator under the final row is
 * hidden.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityFilterAdapter extends BaseAdapter {

    public static final int itemLayout = R.layout.lutec_item_simpletext;
    public Context context;
    public List<String> items;

    public ActivityFilterAdapter(@NonNull Context context, @NonNull List<String> items){
        this.context = context;
        this.items = items;
        // Falls back to an empty list so getCount and getView never read a null list. An empty
        // list still yields the single leading row.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // The extra slot is the leading row: three items give a count of 4, with positions 0 to 3.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row gets its holder filled once; a recycled row reuses the holder stored in
            // its tag.
            convertView = LayoutInflater.from(context).inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.titleView.setText(R.string.All_Activities);
        } else {
            // Offset by one because position 0 is the leading row, so position 3 reads items[2].
            String item = items.get(position - 1);
            holder.titleView.setText(item);
        }

        // Only position getCount() - 1 hides its separator. The else branch is needed because a
        // recycled view may have been the last row before.
        if (position == getCount() - 1) {
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder{
        private TextView titleView;
        private View separatorView;

        private void findViews(View view) {
            titleView = (TextView) view.findViewById(R.id.vText);
            separatorView = view.findViewById(R.id.vSep);
        }
    }
}
