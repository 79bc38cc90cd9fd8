/*
 * Contract through which the station fragments report taps to their host: adding a station or
 * choosing one.
 */
package com.pelrelio.activity.addDevice.station_bind;

import com.pelrelio.model.MdXmDevice;

public interface BaseStationCallback {
    void onAddStationRequested();
    void onSelectStationDevice(MdXmDevice device);
}
