/*
 * Makes direct ByteBuffers: wrapBytes copies an array into a native-order direct buffer rewound to
 * position 0, and two native methods allocate and free buffers.
 */
package com.nordaren.core.view.decoderView.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferUtil {
    public BufferUtil() {
    }

    public static ByteBuffer wrapBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.order(ByteOrder.nativeOrder());
        buffer.put(bytes);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static native ByteBuffer native_allocBuffer(int size);

    public static native void native_freeBuffer(ByteBuffer buffer);
}
