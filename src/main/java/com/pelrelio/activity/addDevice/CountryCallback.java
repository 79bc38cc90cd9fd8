/*
 * Receives the manufacturer query started by checkCountryCode, hides the loading view and posts
 * one runnable on the activity's messageHandler, each calling showManufacturerError. Only the
 * found case passes true and a link. Not found, error and cancel pass false and an empty link.
 * countryCode holds the string addErr received and fills the dialog message.
 */
package com.pelrelio.activity.addDevice;

import android.text.TextUtils;

import com.nordaren.utils.StringUtils;

import presenter.DevicePresenter;

class CountryCallback implements DevicePresenter.Callback {
    final AddDeviceConfigSearchActivity activity;
    final String countryCode;

    CountryCallback(AddDeviceConfigSearchActivity addDeviceConfigSearchActivity, String str) {
        this.activity = addDeviceConfigSearchActivity;
        this.countryCode = str;
    }

    @Override
    public void onResult(boolean z, String str, String str2) {
        this.activity.dismissLoading();
        if (z) {
            // Pref curkeyCountryPolitical picks the link: CN, or an unset pref, keeps str, and any
            // other value uses str2.
            String stringPref = this.activity.getStringPref("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(stringPref)) {
                stringPref = "CN";
            }
            if (!stringPref.equals("CN")) {
                str = str2;
            }
            if (!StringUtils.isNotEmpty(str)) {
                this.activity.getMainHandler().post(new CountryNotFoundRunnable(this));
                return;
            } else {
                this.activity.getMainHandler().post(new CountryFoundRunnable(this, str));
                return;
            }
        }
        this.activity.getMainHandler().post(new CountryErrorRunnable(this));
    }

    @Override
    public void onCancel() {
        this.activity.dismissLoading();
        this.activity.getMainHandler().post(new CountryCancelRunnable(this));
    }
}
