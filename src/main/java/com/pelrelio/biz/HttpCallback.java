/*
 * Fire-and-forget OkHttp callback that only logs: the failure message, or the whole response body
 * read as a string, which consumes that body.
 */
package com.pelrelio.biz;

import java.io.IOException;

import logging.Logger2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class HttpCallback implements Callback {

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        Logger2.info("onFailure " + e.getMessage());
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        Logger2.info("onResponse " + response.body().string());
    }
}
