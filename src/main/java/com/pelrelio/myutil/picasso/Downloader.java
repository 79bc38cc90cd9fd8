package com.pelrelio.myutil.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * The downloader interface which can be used to customized the downloading process
 * for loading images. Downloaders are responsible for implementing their own
 * in-memory and on-disk caching policies.
 * 下载接口器，可以自定义下载流程为图片加载，下载器实现自身的缓存策略。
 */
public interface Downloader {
    /**
     * 下载结果响应包装类
     */
    class Response2 {
        /**
         * Result of one load: the stream to read, whether it came from cache, and its length.
         */
        public final InputStream stream;
        public final Bitmap bitmap;
        public final boolean cached;
        public final long contentLength;

        public Response2(InputStream stream, boolean cached, long contentLength) {
            // A stream is required, so objects built by this constructor always have a null
            // bitmap.
            if (stream == null) {
                throw new IllegalArgumentException("Stream may not be null.");
            }
            this.stream = stream;
            this.bitmap = null;
            this.cached = cached;
            this.contentLength = contentLength;
        }

        /** @deprecated Used {@link #getStream()} instead. */
        @Deprecated
        public Bitmap getBitmap() {
            return bitmap;
        }

        public InputStream getStream() {
            return stream;
        }

        public long getContentLength() {
            return contentLength;
        }
    }

    class ResponseException extends IOException {
        final boolean localCacheOnly;
        final int responseCode;

        public ResponseException(String message, int networkPolicy, int responseCode) {
            super(message);
            // True when the request allowed only offline loading.
            this.localCacheOnly = NetworkPolicy.isOfflineOnly(networkPolicy);
            this.responseCode = responseCode;
        }
    }

    /**
     * Returns the response for uri under networkPolicy, or throws IOException when the load fails.
     */
    Response2 load(Uri uri, int networkPolicy) throws IOException;
}
