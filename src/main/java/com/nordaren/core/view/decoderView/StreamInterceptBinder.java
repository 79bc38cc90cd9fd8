/*
 * A single callback that receives a StreamInterceptDecoder to bind.
 */
package com.nordaren.core.view.decoderView;

import decoder.StreamInterceptDecoder;

public interface StreamInterceptBinder {
    void bind(StreamInterceptDecoder streamInterceptDecoder);
}
