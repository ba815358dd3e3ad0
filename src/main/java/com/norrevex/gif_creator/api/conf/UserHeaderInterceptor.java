package com.norrevex.gif_creator.api.conf;

import com.norrevex.gif_creator.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server who calls: every request carries the user's hash and, once the server has given
 * one, the user's id.
 */
public class UserHeaderInterceptor implements Interceptor {
    public static final String HEADER_USER_HASH = "User-Hash";
    public static final String HEADER_USER_ID = "User-Id";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // user/create is sent while App holds the user-creation lock until its reply, so that one
        // call must not wait for the id.
        boolean creatingUser = request.url().encodedPath().endsWith("user/create");
        Integer userId = App.getUserId(!creatingUser);
        Request.Builder builder = request.newBuilder();
        String hash = App.getUserHash();
        if (hash != null) {
            builder.header(HEADER_USER_HASH, hash);
        }
        if (userId != null) {
            builder.header(HEADER_USER_ID, String.valueOf(userId));
        }
        return chain.proceed(builder.build());
    }
}
