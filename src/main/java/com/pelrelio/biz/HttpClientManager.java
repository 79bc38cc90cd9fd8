/*
 * Holds one shared OkHttp client with 65-second read and write timeouts, plus helpers for a JSON
 * media type and for reading a response body as text.
 */
package com.pelrelio.biz;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClientManager {
    public OkHttpClient client = null;

    public HttpClientManager() {
        client = new OkHttpClient().newBuilder()
                .readTimeout(65, TimeUnit.SECONDS)
                .writeTimeout(65, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClientManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The holder class is initialized only when getInstance first touches it, so the client is
     * built lazily and once, under the JVM's class-initialization rules.
     */
    public static class InstanceHolder {
        public static final HttpClientManager INSTANCE = new HttpClientManager();
    }

    /**
     *  json格式的okhttp MediaType。
     */
    public static MediaType jsonMediaType(){
        return MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Returns null for a null response, a null body or an IOException while reading; string()
     * consumes the body, so it can be read only once.
     */
    public static String readBodyString(Response response) {
        if(response==null){
            return null;
        }
        ResponseBody body=response.body();
        if(body==null){
            return null;
        }
        String result = null;
        try {
            result = body.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
