/*
 * Runs each request on its own thread pool as a NetworkDispatcher task built from the shared cache
 * and delivery. Finished requests are removed from the active set, and every registered listener
 * is told about them. TaskQueue is the pool's work queue and holds a reference back to the pool,
 * so the pool starts extra threads before it lets tasks wait.
 */
package com.milavex.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private final Cache cache;
    private final Set<Request2<?>> activeRequests = new HashSet<>();
    private final ResponseDelivery network;
    private TaskQueue queue = new TaskQueue();

    public RequestQueue(Cache cache, int corePoolSize, int maxPoolSize, ResponseDelivery network) {
        new AtomicInteger();
        this.cache = cache;
        this.network = network;

        // Threads above the core count end after 60 idle seconds. TaskQueue needs the finished
        // executor, so it is linked afterwards.
        executor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                60L, TimeUnit.SECONDS,
                queue,
                new NamedThreadFactory());

        // ThreadPoolExecutor only adds threads above the core count when offer returns false.
        // Without this link, offer would always queue, and the pool would never grow past
        // corePoolSize.
        queue.setExecutor(executor);
    }

    private final List<RequestFinishedListener> finishedListeners = new ArrayList<RequestFinishedListener>();

    private ThreadPoolExecutor executor = null;


    /**
     * Returns null for a null request or an empty URL. If submit throws, for example with a
     * rejected task, the error is logged and the request is still returned as if it had been
     * queued.
     */
    public <T> Request2<T> addRequest(Request2<T> request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return null;
        }
        try {
            executor.submit(new NetworkDispatcher(cache, request, network));
        } catch (Exception e) {
            ErrorLogger.log(e, "add request error");
        }
        return request;
    }

    public void onStart(){

    }
    public void start() {
        onStart();
    }

    /**
     * The active set is updated first, then each listener is called on the current thread while
     * the listener list is locked.
     */
    public <T> void finishRequest(Request2<T> request) {

        synchronized (activeRequests) {
            activeRequests.remove(request);
        }
        synchronized (finishedListeners) {
            for (RequestFinishedListener<T> listener : finishedListeners) {
                listener.onRequestFinished(request);
            }
        }
    }

    public interface RequestFinishedListener<T> {
        void onRequestFinished(Request2<T> request);
    }

    public static class TaskQueue extends LinkedBlockingQueue<Runnable> {

        private ThreadPoolExecutor executor;

        public void setExecutor(ThreadPoolExecutor executor) {
            this.executor = executor;
        }

        // Refuse to queue while the pool can still grow, so new threads get started
        @Override
        public boolean offer(Runnable runnable) {
            // Example: the pool has 2 threads, both busy, and a maximum of 5, so offer returns
            // false and the executor starts a third thread. With 5 threads, or with any thread
            // idle, the task is queued.
            if (executor != null && executor.getActiveCount() >= executor.getPoolSize()
                    && executor.getPoolSize() < executor.getMaximumPoolSize()) {
                return false;
            }
            return super.offer(runnable);
        }
    }

}
