/*
 * Posted when the manufacturer query fails. It shows the single-button dialog with the queried
 * string, whose confirm opens the failure screen.
 */
package com.pelrelio.activity.addDevice;

class CountryErrorRunnable implements Runnable {
    private final CountryCallback callback;

    CountryErrorRunnable(CountryCallback countryCallback) {
        this.callback = countryCallback;
    }

    @Override
    public void run() {
        this.callback.activity.showManufacturerError(false, "", this.callback.countryCode);
    }
}
