/*
 * Shows two tabs backed by a ViewPager. Once the view exists, the fragment injects the pager and
 * tab strip, builds a CloudAlarmFragment and a V2AlarmFragment with matching titles, wraps them in
 * an index-based adapter and links the tabs to the pager. The host context must implement
 * OnFragmentInteractionListener or attaching throws, and the reference is dropped on detach.
 * Optional param1 and param2 arguments are read in onCreate.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.alarm.CloudAlarmFragment;
import com.pelrelio.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link V2AlarmFragment2.OnFragmentInteractionListener} interface.
 */
@Deprecated
public class V2AlarmFragment2 extends BaseFragment {
    private OnFragmentInteractionListener listener;
    private TabPagerAdapter tabAdapter;

    @ViewInject(R.id.home_viewpage)
    private ViewPager viewPager;
    @ViewInject(R.id.home_tab)
    private TabLayout tabLayout;

    /**
     * fragmentList and titleList are parallel: the entry at index n of each describes the same
     * tab, so the two lists must stay the same length.
     */
    private List<Fragment> fragmentList;
    private List<String> titleList;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_v2_alarm_fragment2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills viewPager and tabLayout from the inflated view; setupTabs dereferences both, so
        // this call must come first.
        ViewUtils.inject(this, view);

        setupTabs();
    }

    private void setupTabs() {
        fragmentList = new ArrayList<>() ;
        fragmentList.add(new CloudAlarmFragment()) ;
        fragmentList.add(new V2AlarmFragment()) ;

        titleList = new ArrayList<>() ;

        titleList.add("云存储") ;
        titleList.add("本地TF卡") ;

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The child fragment manager ties the pages to this fragment rather than to the host
        // activity's manager.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentList, titleList);

        viewPager.setAdapter(tabAdapter);
        // Linking happens after setAdapter so that the TabLayout builds one tab per page of the
        // adapter just set.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Keeps the caller's two lists by reference; index i in a maps to index i in c, and b reports
     * the fragment count.
     */
    private class TabPagerAdapter extends androidx.fragment.app.i {

        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(androidx.fragment.app.f fm
                , List<Fragment> fragments, List<String> titles) {

            super(fm);

            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment a(int i) {

            return fragments.get(i);
        }

        @Override
        public int b() {

            return fragments.size();
        }

        @Override
        public CharSequence c(int position) {

            // Throws IndexOutOfBoundsException if titles is shorter than fragments.
            return titles.get(position);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that does not implement the interface fails at once with a
        // RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
