/*
 * Loads bitmaps from Android resources for requests that carry a non-zero resource id or an
 * android.resource URI. load resolves the Resources and id through Utils, decodes them at a size
 * driven by the request's target dimensions, and wraps the bitmap in a Result marked as loaded
 * from disk.
 */
package com.pelrelio.myutil.picasso;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ResourceRequestHandler extends RequestHandler {
    public final Context context;

    /**
     * Options come from the request. When requiresInSampleSize accepts them, a first
     * decodeResource call fills them and calculateInSampleSize applies the target width and
     * height. Only the second decode produces the returned bitmap, which may be null.
     */
    public static Bitmap decodeSampledResource(Resources resources, int drawableId, Request data) {
        BitmapFactory.Options options = createBitmapOptions(data);
        if (requiresInSampleSize(options)) {
            BitmapFactory.decodeResource(resources, drawableId, options);
            calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }

        Bitmap b = BitmapFactory.decodeResource(resources, drawableId, options);
        return b;
    }

    public ResourceRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // The resource id is checked first, so the uri is not read when an id is set.
        if(data.resourceId != 0)
            return true;

        return "android.resource".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        Resources res = Utils.getResources(context, data);
        int id = Utils.getResourceId(res, data);
        Bitmap bitmap = decodeSampledResource(res, id, data);
        // A failed decode gives null instead of a Result.
        if(bitmap == null)
            return null;
        else
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
