/*
 * Gives access to a view's DecoderRenderer, its pre-play setup and its lifecycle delegate.
 */
package com.nordaren.core.view.decoderView;

public interface DecoderGlView  {
    DecoderRenderer getRender();
    void initRenderBeforePlay();
    void setLifeDelegate(LifeDelegate lifeDelegate, Object param);


}
