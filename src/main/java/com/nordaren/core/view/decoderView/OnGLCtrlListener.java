/*
 * Joins the seven view callback interfaces into one type, so a single object can receive every
 * kind of view event.
 */
package com.nordaren.core.view.decoderView;

public interface OnGLCtrlListener extends OnPtzCtrlListener, OnImagePlayListener, OnGlRegionChangeListener, OnGlTimeDisplayListener, OnGlModelEnableListener, OnGlZoomChangeListener,OnGlLensRotateChangeListener {


}
