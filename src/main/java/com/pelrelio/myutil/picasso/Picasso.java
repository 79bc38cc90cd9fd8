package com.pelrelio.myutil.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image loading into ImageViews: local files, resources and decoders load at once, http(s)
 * addresses on a background thread. A placeholder shows until the image is set, and stays when it
 * cannot be loaded.
 */
public class Picasso {
    public final Context context;
    public final Bitmap.Config config;

    public Picasso(Context context, Bitmap.Config config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Decodes as ARGB_8888 by default; t() picks another config, which applies only to file
     * decoding.
     */
    public static Picasso with(Context context) {
        return new Picasso(context, Bitmap.Config.ARGB_8888);
    }

    /**
     * Short alias of with; the other short names below forward the same way to their named
     * methods.
     */
    public static Picasso s(Context context) {
        return with(context);
    }

    public static Picasso t(Context context, Bitmap.Config config) {
        return new Picasso(context, config);
    }

    public RequestCreator load(File file) {
        RequestCreator r = new RequestCreator(this);
        r.file = file;
        return r;
    }

    public RequestCreator l(File file) {
        return load(file);
    }

    public RequestCreator load(String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            RequestCreator r = new RequestCreator(this);
            r.url = path;
            return r;
        }
        return load(path == null ? null : new File(path));
    }

    public RequestCreator m(String path) {
        return load(path);
    }

    public RequestCreator load(int resourceId) {
        RequestCreator r = new RequestCreator(this);
        r.resourceId = resourceId;
        return r;
    }

    public RequestCreator j(int resourceId) {
        return load(resourceId);
    }

    /** Loads with the given decoder, called with args. */
    public RequestCreator n(WeakReference<o> decoder, Object... args) {
        RequestCreator r = new RequestCreator(this);
        r.decoder = decoder;
        r.decoderArgs = args;
        return r;
    }

    public static class RequestCreator {
        /**
         * Remembers the last request per view, so a download finishing after a newer into() on the
         * same view is dropped. This stops a reused list row from showing an old image. Weak keys
         * let views be collected.
         */
        private static final Map<ImageView, RequestCreator> latest = new WeakHashMap<>();
        public final Picasso picasso;
        public File file;
        public String url;
        public int resourceId;
        public WeakReference<o> decoder;
        public Object[] decoderArgs;
        public int placeholderRes;
        public Drawable placeholderDrawable;
        public Transformation transformation;

        public RequestCreator(Picasso picasso) {
            this.picasso = picasso;
        }

        public RequestCreator placeholder(int resId) {
            placeholderRes = resId;
            return this;
        }

        public RequestCreator f(int resId) {
            return placeholder(resId);
        }

        public RequestCreator placeholder(Drawable drawable) {
            placeholderDrawable = drawable;
            return this;
        }

        public RequestCreator g(Drawable drawable) {
            return placeholder(drawable);
        }

        /** Shows the image without a fade; images are always set at once here. */
        public RequestCreator b() {
            return this;
        }

        public RequestCreator transform(Transformation t) {
            transformation = t;
            return this;
        }

        public void d(ImageView target) {
            into(target);
        }

        public void into(final ImageView target) {
            // Recorded before any early return, so every later request replaces the earlier one
            // for this view.
            latest.put(target, this);
            // A drawable placeholder wins over a resource placeholder when both are set.
            if (placeholderDrawable != null) {
                target.setImageDrawable(placeholderDrawable);
            } else if (placeholderRes != 0) {
                target.setImageResource(placeholderRes);
            }
            // A resource source wins over every other source and skips the transformation.
            if (resourceId != 0) {
                target.setImageResource(resourceId);
                return;
            }
            if (url != null) {
                // Created here so the result is posted to the main thread; views may only be
                // touched there.
                final Handler main = new Handler(Looper.getMainLooper());
                // Each web request starts its own thread, with no pool and no cache.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = download(url);
                        // A failed download leaves the placeholder in place.
                        if (bitmap != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (latest.get(target) == RequestCreator.this) {
                                        target.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                }).start();
                return;
            }
            Bitmap bitmap = null;
            // If the decoder has been collected, loading falls through to the file, if there is
            // one.
            if (decoder != null && decoder.get() != null) {
                bitmap = decoder.get().a(decoderArgs);
            } else if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This is the only place the Picasso config applies.
                options.inPreferredConfig = picasso.config;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            }
            if (bitmap != null) {
                // A null decode leaves the placeholder. The transformation applies to both decoder
                // and file images.
                target.setImageBitmap(transformation != null ? transformation.transform(bitmap) : bitmap);
            }
        }

        /**
         * Runs off the main thread. Any failure, whether a bad address, an HTTP error or an
         * undecodable body, gives null.
         */
        public Bitmap download(String address) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                try (InputStream in = c.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // The transformation runs on the download thread here, so it must not touch
                    // views.
                    return bitmap != null && transformation != null ? transformation.transform(bitmap) : bitmap;
                } finally {
                    // Disconnects after the stream closes, whether decoding succeeded or not.
                    c.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
