/*
 * Posted when the query yields a non-empty link. It shows the two-button dialog: confirm opens
 * code as a URL, and cancel opens the failure screen.
 */
package com.pelrelio.activity.addDevice;

class CountryFoundRunnable implements Runnable {
    private final CountryCallback callback;

    private final String code;

    CountryFoundRunnable(CountryCallback countryCallback, String str) {
        this.callback = countryCallback;
        this.code = str;
    }

    @Override
    public void run() {
        this.callback.activity.showManufacturerError(true, this.code, this.callback.countryCode);
    }
}
