/*
 * Runs on the activity's handler after a cancelled manufacturer query and shows the single-button
 * dialog leading to the failure screen.
 */
package com.pelrelio.activity.addDevice;

class CountryCancelRunnable implements Runnable {
    private final CountryCallback callback;

    CountryCancelRunnable(CountryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.showManufacturerError(false, "", this.callback.countryCode);
    }
}
