/*
 * Posted when the query succeeds but the chosen link is empty. It shows the single-button dialog
 * leading to the failure screen.
 */
package com.pelrelio.activity.addDevice;

class CountryNotFoundRunnable implements Runnable {
    private final CountryCallback callback;

    CountryNotFoundRunnable(CountryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.showManufacturerError(false, "", this.callback.countryCode);
    }
}
