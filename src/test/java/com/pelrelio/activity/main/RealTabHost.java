package com.pelrelio.activity.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (whose default shadow keeps tabs in a list of its
 * own and puts no tab views in the TabWidget, which the main screen's tab bar reads).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
