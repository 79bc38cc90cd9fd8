/*
 * Declares a single no-argument callback for requesting a refresh.
 */
package com.pelrelio.activity.main;

public interface RefreshListener {
    void onRefresh();
}
