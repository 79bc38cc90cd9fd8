/*
 * Page shown when there is no online base station to choose. It inflates a layout with an
 * underlined add link. A click on that link goes to the host's onAddStationRequested through the
 * listener captured in onAttach.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import listener.ClickListener;

public class FragmentBaseStationEmpty extends BaseFragment {

    /**
     * Looks up the add link and draws it underlined.
     */
    public static class EmptyViews{
        public static final int layoutRes = R.layout.layout_page_select_base_station_empty;

        public TextView addButton;

        public EmptyViews(View parent) {
            addButton = parent.findViewById(R.id.vAdd);
            addButton.getPaint().setAntiAlias(true);
            addButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        public static TextView getAddButton(EmptyViews views) {
            return views.addButton;
        }
    }


    public EmptyViews views;
    public BaseStationCallback listener;

    /**
     * The click goes straight to the host callback, which onAttach stores.
     */
    private void setupClickListeners(){
        EmptyViews.getAddButton(views).setOnClickListener(new ClickListener(){
            @Override
            public void onViewClick(View v) {
                listener.onAddStationRequested();
            }
        });
    }

    public static FragmentBaseStationEmpty newInstance() {
        FragmentBaseStationEmpty fragment = new FragmentBaseStationEmpty();
        return fragment;
    }

    public FragmentBaseStationEmpty() {
    }


    /**
     * Stores the host as listener when it implements BaseStationCallback; a failed cast is caught
     * and leaves listener null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (BaseStationCallback)activity;
        }catch (Exception e){
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EmptyViews.layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        views = new EmptyViews(view);
        setupClickListeners();
    }
}
