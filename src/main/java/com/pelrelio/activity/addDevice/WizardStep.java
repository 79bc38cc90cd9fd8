package com.pelrelio.activity.addDevice;

/**
 * A step in the add-device wizard, moved forward, back, reset, or failed with a reason.
 */
public interface WizardStep {

    void next();

    void last();

    void reset();

    void onFailed(String reason);

}
