/*
 * OkHttp interceptor that logs each call's method, URL and response code under the tag GifApi.
 */
package com.norrevex.gif_creator.api.conf;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call's method, URL and HTTP result code.
 */
public class RequestLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The line is logged only after the response returns. If proceed throws, nothing is logged
        // and the exception propagates.
        Response response = chain.proceed(request);
        Log.i("GifApi", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
