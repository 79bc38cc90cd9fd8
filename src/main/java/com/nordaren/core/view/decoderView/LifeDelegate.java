/*
 * Destroy, pause and resume callbacks, each receiving an opaque parameter.
 */
package com.nordaren.core.view.decoderView;

public interface LifeDelegate {
    void onDestroy(Object param);
    void onPause(Object param);
    void onResume(Object param);
}
