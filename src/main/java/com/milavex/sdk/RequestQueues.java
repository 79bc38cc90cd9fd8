/*
 * Process-wide static holder for several lazily built DispatchQueues, an image loader and the HTTP
 * user agent. Each queue is built over a BasicNetwork, or an ImageNetwork for images, that wraps
 * an HttpStackFactory.create(10000) stack, with different bounds per queue. init builds most of
 * them in a set order; the plain getters only return whatever was built and give null before that.
 * The user agent starts from a stored or system default and is replaced once a background WebView
 * lookup succeeds.
 */
package com.milavex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.WebSettings;

import java.util.HashSet;

public class RequestQueues {

    /**
     * ua
     */
    private static final String systemUserAgent;
    /**
     * Holds the strings passed to register; getRegistry returns this live set itself.
     */
    private static final HashSet<Object> registry;
    private static volatile DispatchQueue smallQueue;
    private static volatile DispatchQueue networkQueue;
    private static DispatchQueue mainThreadQueue;
    private static DispatchQueue logQueue;
    private static volatile DispatchQueue imageQueue;
    private static volatile DispatchQueue apiQueue;
    private static volatile String defaultUserAgent;
    private static volatile String userAgent;
    private static volatile DataStore dataCache = null;
    private static volatile ImageLoader imageLoader;

    static {
        // The http.agent property can be null, so the default can be null until init reads the
        // stored value.
        systemUserAgent = System.getProperty("http.agent");
        defaultUserAgent = systemUserAgent;
        registry = new HashSet<>();
    }


    /**
     * Returns networkQueue, which only getNetworkQueue creates; init does not call it.
     */
    public static DispatchQueue getRequestQueue() {
        return networkQueue;
    }

    /**
     * Double-checked creation: the unlocked read skips locking once the queue exists, and the read
     * under the class lock keeps two threads from each building a queue. Passes 2 and 5 to
     * DispatchQueue and starts it before publishing.
     */
    public static DispatchQueue getNetworkQueue(Context context) {
        DispatchQueue queue = networkQueue;
        if (queue == null) {
            synchronized (RequestQueues.class) {
                queue = networkQueue;
                if (queue == null) {
                    HttpStackFactory factory = HttpStackFactory.create(10000);
                    HttpStackWrapper httpStack = new HttpStackWrapper(factory);
                    BasicNetwork network = new BasicNetwork(httpStack);
                    networkQueue = new DispatchQueue(network, 2, 5);
                    networkQueue.start();
                    return networkQueue;
                }
            }
        }
        return queue;
    }

    public static DispatchQueue getLogQueue() {
        return logQueue;
    }

    public static DispatchQueue getSmallQueue() {
        return smallQueue;
    }

    public static DispatchQueue getMainThreadQueue() {
        return mainThreadQueue;
    }

    /**
     * Same double-checked creation as getNetworkQueue, passing 1 and 2.
     */
    public static DispatchQueue getSmallQueueFor(Context context) {
        DispatchQueue queue = smallQueue;
        if (queue == null) {
            synchronized (RequestQueues.class) {
                queue = smallQueue;
                if (queue == null) {
                    HttpStackFactory factory = HttpStackFactory.create(10000);
                    HttpStackWrapper httpStack = new HttpStackWrapper(factory);
                    BasicNetwork network = new BasicNetwork(httpStack);
                    smallQueue = new DispatchQueue(network, 1, 2);
                    smallQueue.start();
                    return smallQueue;
                }
            }
        }
        return queue;
    }

    /**
     * Its only caller is getLoaderQueue, inside the class lock, so the unlocked check still
     * creates just one MemoryDataStore.
     */
    private static DataStore getDataCache(Context context) {
        if (dataCache == null) {
            dataCache = new MemoryDataStore();
        }
        return dataCache;
    }

    public static DispatchQueue getApiQueue() {
        return apiQueue;
    }

    /**
     * Same double-checked creation, passing 2 and 10.
     */
    public static DispatchQueue getApiQueueFor(Context context) {
        DispatchQueue queue = apiQueue;
        if (queue == null) {
            synchronized (RequestQueues.class) {
                queue = apiQueue;
                if (queue == null) {
                    HttpStackFactory factory = HttpStackFactory.create(10000);
                    HttpStackWrapper httpStack = new HttpStackWrapper(factory);
                    BasicNetwork network = new BasicNetwork(httpStack);
                    apiQueue = new DispatchQueue(network, 2, 10);
                    apiQueue.start();
                    return apiQueue;
                }
            }
        }
        return queue;
    }

    public static DispatchQueue getImageQueue() {
        return imageQueue;
    }

    /**
     * 专门用于处理image相关的队列
     */
    public static DispatchQueue getImageQueueFor(Context context) {
        DispatchQueue queue = imageQueue;
        if (queue == null) {
            synchronized (RequestQueues.class) {
                queue = imageQueue;
                if (queue == null) {
                    HttpStackFactory factory = HttpStackFactory.create(10000);
                    HttpStackWrapper httpStack = new HttpStackWrapper(factory);
                    ImageNetwork network = new ImageNetwork(httpStack);
                    imageQueue = new DispatchQueue(network, 1, 6);
                    imageQueue.start();
                    return imageQueue;
                }
            }
        }
        return queue;
    }

    /**
     * The queue comes from the plain getImageQueue, not getImageQueueFor, so the image queue must
     * exist first or the loader gets null; init keeps that order.
     */
    public static ImageCache getImageLoader(Context context) {
        ImageLoader loader = imageLoader;
        if (loader == null) {
            synchronized (RequestQueues.class) {
                loader = imageLoader;
                if (loader == null) {
                    DispatchQueue queue = getImageQueue();
                    int size = MemoryUtils.getCacheSize(context);
                    LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(size) {
                        @Override
                        public int sizeOf(String key, Bitmap value) {
                            if (value != null) {
                                return value.getRowBytes() * value.getHeight();
                            }
                            return super.sizeOf(key, null);
                        }
                    };
                    imageLoader = new ImageLoader(queue, context, new ImageCache.ImageCacheCallback() {});
                    return imageLoader;
                }
            }
        }
        return loader;
    }

    /**
     * A null or empty loaded value falls back to the default, which may itself be null when
     * neither the stored preference nor http.agent had one.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            return defaultUserAgent;
        }
        return userAgent;
    }

    /**
     * The only queue given a delivery: results are posted through a Handler on the main looper. It
     * passes 2 and Integer.MAX_VALUE.
     */
    private static DispatchQueue getHandlerQueue(Context context) {
        DispatchQueue queue = mainThreadQueue;
        if (queue == null) {
            synchronized (RequestQueues.class) {
                queue = mainThreadQueue;
                if (queue == null) {
                    HttpStackFactory factory = HttpStackFactory.create(10000);
                    HttpStackWrapper httpStack = new HttpStackWrapper(factory);
                    BasicNetwork network = new BasicNetwork(httpStack);
                    mainThreadQueue = new DispatchQueue(network, 2, Integer.MAX_VALUE, new HandlerDelivery(new Handler(Looper.getMainLooper())));
                    mainThreadQueue.start();
                    return mainThreadQueue;
                }
            }
        }
        return queue;
    }

    /**
     * Only an exactly null userAgent schedules loadUserAgent; the method returns the value read
     * under the lock.
     */
    public static String initUserAgent(Context context) {
        SdkInitializer.InitCallback2.init(context);
        String agent = userAgent;
        if (TextUtils.isEmpty(agent)) {
            synchronized (RequestQueues.class) {
                agent = userAgent;
                if (agent == null) {
                    // UA is loaded asynchronously; this call still returns null
                    TaskExecutor.ThreadPoolHolder.getInstance().execute(() -> loadUserAgent(context));
                }
            }
        }
        return agent;
    }

    /**
     * Ensures the data cache exists before creating logQueue, passing 1 and 10.
     */
    public static DispatchQueue getLoaderQueue(Context context) {
        DispatchQueue queue = logQueue;
        if (queue == null) {
            synchronized (RequestQueues.class) {
                queue = logQueue;
                if (queue == null) {
                    HttpStackFactory factory = HttpStackFactory.create(10000);
                    HttpStackWrapper httpStack = new HttpStackWrapper(factory);
                    BasicNetwork network = new BasicNetwork(httpStack);
                    if (dataCache == null) {
                        getDataCache(context);
                    }
                    logQueue = new DispatchQueue(network, 1, 10);
                    logQueue.start();
                    return logQueue;
                }
            }
        }
        return queue;
    }

    /**
     * On success the WebView user agent is published and then saved under "user-agent-cache",
     * which init reads as the next launch's default. On failure userAgent is set to the default
     * only when that is non-empty; otherwise it stays null, so a later initUserAgent schedules
     * another attempt.
     */
    private static void loadUserAgent(Context context) {
        String userAgent = "";
        long start = System.currentTimeMillis();
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
            RequestQueues.userAgent = userAgent;
            long append = (System.currentTimeMillis() - start);
            SdkLogger.info("getUA time " + append + " \n  ua = " + userAgent);

            saveUserAgent(context);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(RequestQueues.defaultUserAgent)) {
                RequestQueues.userAgent = RequestQueues.defaultUserAgent;
            }
            SdkLogger.error("Failed to get user agent", e);
        }
    }

    /**
     * Persists the static field, not a parameter, so it must run after userAgent is assigned.
     */
    private static void saveUserAgent(Context context) {
        //保存为默认的UA
        PrefsStore.put("user-agent-cache", userAgent);
    }

    public static HashSet getRegistry() {
        return registry;
    }

    /**
     * The stored default is read before the background lookup starts, so getUserAgent has a
     * fallback meanwhile. The image queue is created before getImageLoader, which reads it through
     * the plain getter. The network queue is not created here.
     */
    public static void init(Context context) {
        defaultUserAgent = PrefsStore.get("user-agent-cache", systemUserAgent);
        initUserAgent(context);
        getSmallQueueFor(context);
        getImageQueueFor(context);
        getHandlerQueue(context);
        getApiQueueFor(context);
        getImageLoader(context);
        getLoaderQueue(context);
    }

    public static void register(String s) {
        registry.add(s);
    }
}
