package com.pelrelio.activity.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec keep its own indicator under Robolectric, for RealTabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
