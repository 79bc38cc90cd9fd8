package com.nordaren.core.view.decoderView;

/**
 * Lifecycle callbacks; each one gets back the param object passed in with the delegate.
 */
public interface LifeDelegate {
    void onRelease(Object param);
    void onDetach(Object param);
    void onAttach(Object param);
}
