/*
 * Handles the manufacturer lookup started by requestLanInfo: it dismisses loading and posts one of
 * four runnables to the activity's message handler. Failure posts NotFoundRunnable and cancel
 * posts CancelRunnable. On success a target string is picked, and whether it is empty decides
 * between FailRunnable and SuccessRunnable.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.text.TextUtils;

import com.nordaren.utils.StringUtils;

import presenter.DevicePresenter;

public class PresenterCallback implements DevicePresenter.Callback {

    final AddDeviceByWiredConnectActivity activity;
    final String requestKey;

    PresenterCallback(AddDeviceByWiredConnectActivity activity, String uuid) {
        this.activity = activity;
        this.requestKey = uuid;
    }

    @Override
    public void onResult(boolean success, String brand, String hint) {
        this.activity.dismissLoading();
        if (!success) {
            this.activity.getMessageHandler().post((Runnable) new NotFoundRunnable(this));
        } else {
            // The stored country, CN when empty, selects brand for CN and hint otherwise; an empty
            // selection is treated as failure.
            String country = this.activity.getStringPref("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(country)) country = "CN";
            String target = country.equals("CN") ? brand : hint;
            if (!StringUtils.isNotEmpty(target)) {
                this.activity.getMessageHandler().post((Runnable) new FailRunnable(this));
            } else {
                this.activity.getMessageHandler().post((Runnable) new SuccessRunnable(this, target));
            }
        }
    }

    @Override
    public void onCancel() {
        this.activity.dismissLoading();
        this.activity.getMessageHandler().post((Runnable) new CancelRunnable(this));
    }
}
