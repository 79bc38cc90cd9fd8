/*
 * Supplies an array of panorama entries through a single method.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmPanoEx;

public interface PanoramaSource {
    XmPanoEx[] getPanoramas();
}
