/*
 * Hands successful responses and errors to an executor as ResponseDeliveryRunnable tasks, so
 * delivery runs on that executor's threads instead of the caller's.
 */
package com.milavex.sdk;

import java.util.concurrent.ExecutorService;

public class ExecutorDelivery implements ResponseDelivery {

    private final ExecutorService executor;

    public ExecutorDelivery(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void deliver(Request2<?> request, ApiResponse<?> response) {

        deliverWithCallback(request, response, null);
    }

    /**
     * The request is marked delivered and tagged before the task is queued, so both are already
     * set when the task starts. The optional runnable travels with the task; deliver passes null.
     */
    public void deliverWithCallback(Request2<?> request, ApiResponse<?> response, Runnable runnable) {
        request.markDelivered();
        request.addMarker("post-response");
        executor.execute(new ResponseDeliveryRunnable(request, response, runnable));
    }

    /**
     * Errors are not marked delivered. The error is wrapped in an ApiResponse so the same task
     * type handles both outcomes.
     */
    @Override
    public void deliverError(Request2<?> request, ApiResponse2 error) {
        request.addMarker("post-error");
        ApiResponse<?> response = ApiResponse.error(error);
        executor.execute(new ResponseDeliveryRunnable(request, response, null));
    }
}
