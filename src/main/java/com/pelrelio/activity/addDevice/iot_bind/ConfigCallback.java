/*
 * Handles the answer of the device query that bindByUuid starts. It dismisses the loading
 * indicator and then posts a runnable to the fragment's handler. The error tasks show the
 * manufacturer dialog without a link, and ShowNameTask shows it with the chosen link.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.text.TextUtils;

import com.nordaren.utils.StringUtils;

import presenter.DevicePresenter;
import app.settings.SharedPrefs;

public class ConfigCallback implements DevicePresenter.Callback {
    final BindIpcSmartConfigStartFragment fragment;
    final String uuid;

    public ConfigCallback(BindIpcSmartConfigStartFragment fragment, String uuid) {
        this.fragment = fragment;
        this.uuid = uuid;
    }

    @Override
    public void onFailed() {
        BindIpcSmartConfigStartFragment.getHostActivity(fragment).dismissLoading();
        BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new ShowErrorTaskA(this));
    }

    @Override
    public void onResult(boolean isManufacturer, String url, String tip) {
        BindIpcSmartConfigStartFragment.getHostActivity(fragment).dismissLoading();
        if (isManufacturer) {
            String country = SharedPrefs.getString2(fragment.getContext(), "curkeyCountryPolitical");
            if (TextUtils.isEmpty(country)) {
                country = "CN";
            }
            // Outside "CN" (the default for an empty stored country), tip replaces url. For
            // example, country "US" with an empty tip gives an empty link, which leads to
            // ShowErrorTaskB.
            if (!country.equals("CN")) {
                url = tip;
            }
            if (!StringUtils.isNotEmpty(url)) {
                BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new ShowErrorTaskB(this));
            } else {
                BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new ShowNameTask(this, url));
            }
        } else {
            BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new ShowFailTask(this));
        }
    }
}
