package com.pelrelio.activity.addDevice;

/**
 * A step in the add-device wizard, moved forward, back, reset, or finished with the bound device.
 */
public interface WizardStep {

    void next();

    void last();

    void reset();

    void onBound(String uuid);

}
