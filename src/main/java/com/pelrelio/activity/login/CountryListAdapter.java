package com.pelrelio.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.model.CountryInfo;

import java.util.List;

/**
 * Country list rows: the name and, under it, the local name.
 */
public class CountryListAdapter extends BaseAdapter {
    public Context context;
    public List<CountryInfo> countries;

    public CountryListAdapter(Context context, List<CountryInfo> countries) {
        this.context = context;
        // The list is kept by reference, so changes to it show after notifyDataSetChanged. It must
        // not be null, because getCount reads its size.
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when there is no recycled row. The platform two-line layout supplies
            // text1 and text2, and attachToRoot is false because the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CountryInfo info = countries.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getCountryName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getLocalName());
        return convertView;
    }
}
