/*
 * Adapts a Bitmap transformation to drawable resources. transform takes the bitmap held in the
 * drawable's state, wraps it with the pool in a BitmapWithPool and runs the bitmap transformation
 * on it. It builds a new drawable around the result only when a different bitmap comes back. getId
 * reuses the bitmap transformation's id.
 */
package cj.mobile.download;

import android.graphics.Bitmap;

public final class BitmapDrawableTransformation implements Transformation<DrawableResource> {
    public final Transformation<Bitmap> bitmapTransformation;
    public final BitmapPool bitmapPool;

    public BitmapDrawableTransformation(Transformation<Bitmap> bitmapTransformation, BitmapPool bitmapPool) {
        this.bitmapTransformation = bitmapTransformation;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public final String getId() {
        String result = this.bitmapTransformation.getId();
        return result;
    }

    @Override
    public final Resource<DrawableResource> transform(Resource<DrawableResource> resource, int targetWidth, int targetHeight) {
        DrawableResource drawable = (DrawableResource) resource.get();
        Bitmap bitmap = ((DrawableResource) resource.get()).state.bitmap;
        BitmapWithPool lockedBitmap = new BitmapWithPool(bitmap, this.bitmapPool);
        Transformation bitmapTransformation = this.bitmapTransformation;
        Bitmap transformed = (Bitmap)bitmapTransformation.transform(lockedBitmap, targetWidth, targetHeight).get();
        Resource resource1;
        // When the transformation hands back the same bitmap, the incoming resource is returned as
        // is, so no new drawable is built.
        if (!transformed.equals(bitmap)) {
            resource1 = (Resource) (new DrawableResourceWrapper(new DrawableResource(drawable, transformed, this.bitmapTransformation)));
        } else {
            resource1 = resource;
        }

        return (Resource<DrawableResource>) resource1;
    }
}
