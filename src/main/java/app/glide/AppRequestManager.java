/*
 * Extends Glide's request manager so that every load or conversion call returns a TimelineRenderer
 * builder, and every options object it keeps is a TouchController. The as() override creates the
 * builders, and the other overrides only cast what the base class returns. That works because the
 * base class builds those results through as(). setRequestOptions wraps plain options in a
 * TouchController before storing them, and the two default-option methods reach it through the
 * base class. Each override narrows its return type so callers can chain calls without casting.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppRequestManager extends RequestManager {

    /**
     * All four arguments go straight to the base request manager, which ties request pausing and
     * clearing to the given lifecycle.
     */
    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                             @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public AppRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The base method returns this same manager, so the cast only narrows the type for
        // chaining.
        return (AppRequestManager)super.addDefaultRequestListener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> TimelineRenderer<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed builder comes from here, which is why the casts below hold.
        return new TimelineRenderer<>(this.glide, this, resourceClass, this.context);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Bitmap> asBitmap() {
        // The base class calls as(Bitmap.class) and then applies bitmap-only options, so the
        // result is still the TimelineRenderer built above.
        return (TimelineRenderer<Bitmap>)super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> asDrawable() {
        return (TimelineRenderer<Drawable>)super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<File> asFile() {
        return (TimelineRenderer<File>)super.asFile();
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<GifDrawable> asGif() {
        return (TimelineRenderer<GifDrawable>)super.asGif();
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<File> download(@Nullable Object model) {
        // Builds a File builder and loads the given model with it, so the result is the downloaded
        // file rather than a decoded image.
        return (TimelineRenderer<File>)super.download(model);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<File> downloadOnly() {
        return (TimelineRenderer<File>)super.downloadOnly();
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable Bitmap bitmap) {
        return (TimelineRenderer<Drawable>)super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable Drawable drawable) {
        return (TimelineRenderer<Drawable>)super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable String string) {
        return (TimelineRenderer<Drawable>)super.load(string);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable Uri uri) {
        return (TimelineRenderer<Drawable>)super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable File file) {
        return (TimelineRenderer<Drawable>)super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(
            @RawRes @DrawableRes @Nullable Integer resourceId) {
        // The resource id may be a raw or a drawable resource, as both annotations allow.
        return (TimelineRenderer<Drawable>)super.load(resourceId);
    }

    /**
     * Kept only to narrow the return type of the base method, which is itself deprecated.
     */
    @CheckResult
    @Deprecated
    @Override
    public TimelineRenderer<Drawable> load(@Nullable URL url) {
        return (TimelineRenderer<Drawable>)super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable byte[] model) {
        return (TimelineRenderer<Drawable>)super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public TimelineRenderer<Drawable> load(@Nullable Object model) {
        // Catch-all overload for models that match none of the typed overloads above.
        return (TimelineRenderer<Drawable>)super.load(model);
    }

    @NonNull
    @Override
    public synchronized AppRequestManager setDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        // Replaces the manager's default options; the base class then passes them to
        // setRequestOptions, so they end up wrapped in a TouchController.
        return (AppRequestManager)super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        // Merges the given options into the current defaults instead of replacing them, and the
        // merged result also passes through setRequestOptions.
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already a TouchController are stored as they are, so they are not
        // wrapped a second time.
        if (requestOptions instanceof TouchController) {
            super.setRequestOptions(requestOptions);
            return;
        }
        // For example, a plain RequestOptions with a placeholder set becomes a new TouchController
        // with that placeholder copied in by apply().
        super.setRequestOptions(new TouchController().apply(requestOptions));
    }
}
