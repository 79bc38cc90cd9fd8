/*
 * A Picasso request handler for http and https URIs that fetches through a Downloader and turns
 * its response into a Result. The Result is tagged as coming from the disk cache or the network.
 * The handler allows two retries, and only when network info is missing or connected. A cached
 * response of zero length raises ContentLengthException. Network loads with a known positive
 * length are counted in stats.
 */
package com.pelrelio.myutil.picasso;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/** A {@link RequestHandler} for images using {@link Downloader}. */
public class NetworkRequestHandler extends RequestHandler {


    public static class ContentLengthException extends IOException {
        public ContentLengthException(String message) {
            super(message);
        }
    }

    public final Downloader downloader;
    public final Stats stats;

    public NetworkRequestHandler(Downloader downloader, Stats stats) {
        this.downloader = downloader;
        this.stats = stats;
    }

    @Override public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        // getScheme can be null, and "http".equals(null) is false; matching is case sensitive, so
        // "HTTP" is not handled.
        return ("http".equals(scheme) || "https".equals(scheme));
    }

    @Override public int getRetryCount() {
        // Allows two more attempts after a failed load.
        return 2;
    }

    @Override public boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
        // Retry is refused only when network info exists and reports no connection.
        return info == null || info.isConnected();
    }

    @Override public boolean supportsReplay() {
        return true;
    }

    @Override public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        Downloader.Response2 response = downloader.load(request.uri, request.networkPolicy);
        if (response == null) {
            return null;
        }

        // A cached response counts as a disk load; all others count as network loads.
        Picasso.LoadedFrom loadedFrom = response.cached ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK;

        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            // A ready bitmap is returned as is, without reading any stream.
            return new RequestHandler.Result(bitmap, loadedFrom);
        }

        InputStream is = response.getStream();
        if (is == null) {
            return null;
        }
        // An empty cached response is treated as a failure so the request can be retried.
        if (loadedFrom == Picasso.LoadedFrom.DISK && response.getContentLength() == 0) {
            // The stream is closed before throwing so it is not left open.
            Utils.closeQuietly(is);
            throw new ContentLengthException("Received response with 0 content-length header.");
        }
        // Only network loads with a positive length are recorded: 2048 is counted, while 0 or -1
        // (unknown) is not.
        if (loadedFrom == Picasso.LoadedFrom.NETWORK && response.getContentLength() > 0) {
            stats.downloadFinished(response.getContentLength());
        }
        return new RequestHandler.Result(is, loadedFrom);
    }
}
