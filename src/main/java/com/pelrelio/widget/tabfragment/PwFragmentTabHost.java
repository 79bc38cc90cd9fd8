package com.pelrelio.widget.tabfragment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * The main screen's tab host: each tab holds one fragment, found again by its tab tag.
 */
public class PwFragmentTabHost extends FragmentTabHost {
    public FragmentManager fragmentManager;

    public PwFragmentTabHost(Context context) {
        super(context);
    }

    public PwFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, FragmentManager manager, int containerId) {
        fragmentManager = manager;
        // setup must run before any tab is added.
        setup(context, manager, containerId);
    }

    public Fragment getFragmentByTag(String tag) {
        // This returns null before init.
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    /** Runs the pending tab switch so the current tab's fragment is attached. */
    public void refresh() {
        // This does nothing before init or after the manager's state is saved.
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            fragmentManager.executePendingTransactions();
        }
    }
}
