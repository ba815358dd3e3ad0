/*
 * Application subclass that sets up process-wide state at startup. It builds the Retrofit API
 * clients, makes sure the device has a stored user hash and a server user id, and then calls
 * UtilGCM.regGCM. The API clients and the application context live in static fields, so the static
 * getters work only after onCreate has run. The user hash and id are kept in the default
 * SharedPreferences under "user_hash" and "id". A lock held across the asynchronous create-user
 * call lets getUserId(true) wait until the id arrives. The file helpers resolve the gif folders on
 * external storage and in the external cache.
 */
package com.norrevex.gif_creator;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.CommentApi;
import com.norrevex.gif_creator.api.ComplainApi;
import com.norrevex.gif_creator.api.GifApi;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.GifUploadApi;
import com.norrevex.gif_creator.api.LikeApi;
import com.norrevex.gif_creator.api.conf.RequestLoggingInterceptor;
import com.norrevex.gif_creator.api.conf.UserHeaderInterceptor;
import com.norrevex.gif_creator.api.request.CreateUserRequest;
import com.norrevex.gif_creator.api.request.UserApi;
import com.norrevex.gif_creator.api.response.UserResponse;
import com.norrevex.gif_creator.entity.User;
import com.norrevex.gif_creator.utils.UtilGCM;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class App extends Application {
    /**
     * isAdmin compares the stored user id against these values.
     */
    private static final List<Integer> ADMIN_IDS = Arrays.asList(1200587, 1266872);
    private static GifApi gifApi;
    private static LikeApi likeApi;
    private static CommentApi commentApi;
    private static GifUploadApi gifUploadApi;
    private static ComplainApi complainApi;
    private static UserApi userApi;

    /**
     * Set in onCreate; getHost and every preferences helper read it.
     */
    private static Context context;

    // Held while the user is being created on the server; getUserId(true) waits for it
    private static Lock lockUserCreate = new ReentrantLock();

    public static GifApi getGifApi() {
        return gifApi;
    }

    public static GifUploadApi getGifUploadApi() {
        return gifUploadApi;
    }

    public static LikeApi getLikeApi() {
        return likeApi;
    }

    public static CommentApi getCommentApi() {
        return commentApi;
    }

    public static ComplainApi getComplainApi() {
        return complainApi;
    }

    public static UserApi getUserApi() {
        return userApi;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because initGifApi reads the host string through context. initUser then
        // needs the userApi that initGifApi creates.
        context = getApplicationContext();
        initGifApi();
        initUser();
        UtilGCM.regGCM();
    }

    public static void initGifApi() {
        UserHeaderInterceptor interceptor = new UserHeaderInterceptor();
        RequestLoggingInterceptor rLinterceptor = new RequestLoggingInterceptor();

        ObjectMapper mapper = new ObjectMapper();
        // Lets beans with no properties, such as StandardRequest, serialize as {} rather than
        // throw.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Null and empty fields are left out of request JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        // Both interceptors run on every call in the order they are added, first the user header
        // and then the logging.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).addInterceptor(interceptor).addInterceptor(rLinterceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getHost() + "/api/")
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(client).build();

        // These clients share the 10-second timeouts; only gifUploadApi uses the second client.
        gifApi = retrofit.create(GifApi.class);
        complainApi = retrofit.create(ComplainApi.class);
        commentApi = retrofit.create(CommentApi.class);
        likeApi = retrofit.create(LikeApi.class);
        userApi = retrofit.create(UserApi.class);

        // Uploads get longer timeouts
        client = new OkHttpClient.Builder().readTimeout(90, TimeUnit.SECONDS).connectTimeout(90, TimeUnit.SECONDS).addInterceptor(interceptor).addInterceptor(rLinterceptor).build();
        // Same base URL, mapper and interceptors as above, so uploads differ only in their
        // 90-second timeouts.
        retrofit = new Retrofit.Builder()
                .baseUrl(getHost() + "/api/")
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(client).build();

        gifUploadApi = retrofit.create(GifUploadApi.class);
    }

    public static String getHost() {
        return context.getString(R.string.host);
    }

    public void initUser() {
        // The hash is built only once; after that the stored value is reused.
        if (TextUtils.isEmpty(getUserHash())) {
            // Used in place of the MAC hash when it can't be read.
            int mackAddrHash = 1234;
            try {
                WifiManager wifiMan = (WifiManager) context.getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                mackAddrHash = wifiInf.getMacAddress().hashCode();
            } catch (Exception e) {
                Log.e(App.class.getSimpleName(), "Can't get mac adress hash", e);
            }

            String deviceIdEncoded = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The ANDROID_ID hash fills the high 64 bits and the MAC hash the low 64, each int
            // being sign-extended to long. For example, new UUID(5, 1234) prints as
            // 00000000-0000-0005-0000-0000000004d2.
            UUID deviceUuid = new UUID(deviceIdEncoded.hashCode(), mackAddrHash);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("user_hash", deviceUuid.toString());
            // commit writes synchronously, so the getUserHash call below already sees the new
            // value.
            editor.commit();
        }
        // The server user is created only when no "id" is stored yet.
        if (getUserId(false) == null) {
            // Taken before the request is enqueued and released in whichever callback runs, so any
            // getUserId(true) call in between waits for the outcome.
            lockUserCreate.lock();
            getUserApi().create(CreateUserRequest.builder()
                    .hash(getUserHash())
                    .deviceName(Build.MODEL)
                    .osVersion(Build.VERSION.RELEASE)
                    .locale(Locale.getDefault().getLanguage())
                    .os(1).build()).enqueue(new GifApiCallback<UserResponse>() {
                @Override
                public void processComplete(UserResponse response) {
                    // Storing the id means later launches skip creation.
                    App.setUserId(response.getUser().getId());
                    lockUserCreate.unlock();
                }

                @Override
                public void processFailure(Call<UserResponse> call, StandardResponse response, Throwable t) {
                    super.processFailure(call, response, t);
                    // Releasing on failure as well keeps waiting callers from blocking, though
                    // they then get null.
                    lockUserCreate.unlock();
                }
            });
        }
    }

    public static String getUserHash() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_hash", null);
    }

    /**
     * With sync set, this blocks while initUser's creation call holds the lock. The -1 default is
     * never returned, because contains is checked first. The result is null when no id has been
     * stored.
     */
    public static Integer getUserId(boolean sync) {
        if (sync){
            lockUserCreate.lock();
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains("id")) {
                return prefs.getInt("id", -1);
            } else {
                return null;
            }
        }catch (Throwable e){
            Log.e(App.class.getSimpleName(), "Can't get user id", e);
            throw e;
        } finally {
            // Unlocks only when this call took the lock, so a lock held by initUser is left alone.
            if (sync) {
                lockUserCreate.unlock();
            }
        }
    }

    public static boolean isAdmin() {
        // Does not wait for the lock. While no id is stored the value is null, and contains(null)
        // is false, so the result is not admin.
        Integer userId = getUserId(false);
        return ADMIN_IDS.contains(userId);
    }

    public static void setUserId(int id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("id", id);
        editor.commit();
    }

    public static File getMyGifsDirectory() {
        // This directory is not created here, unlike the temp directories.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                , getContext().getString(R.string.folder_my_gifs));
    }

    public static File getTempPreviewsDirectory() {
        File tempPreviewsDirectory = new File(getContext().getExternalCacheDir().getAbsolutePath()
                , getContext().getString(R.string.folder_temp_preview));
        if (! tempPreviewsDirectory.exists()){
            // The mkdirs result is not checked, so the returned directory may still be missing.
            tempPreviewsDirectory.mkdirs();
        }
        return tempPreviewsDirectory;
    }

    public static File getTempGifsDirectory() {
        File tempGifsDirectory = new File(getContext().getExternalCacheDir().getAbsolutePath()
                , getContext().getString(R.string.folder_temp_gifs));
        if (! tempGifsDirectory.exists()){
            tempGifsDirectory.mkdirs();
        }
        return tempGifsDirectory;
    }

    public static List<File> getMyGifsFiles() {
        File f = getMyGifsDirectory();

        if (f.exists()) {
            // listFiles returns null if f isn't a directory or can't be read, and that case falls
            // through to an empty list.
            File[] files = f.listFiles();
            if (files != null) {
                // This list is fixed-size, while the fallback below is a mutable ArrayList.
                return Arrays.asList(files);
            }
        }
        return new ArrayList<>();
    }

    public static User getCurrentUser() {
        // getUserId(true) may block until user creation finishes, and the id is null if creation
        // failed.
        return User.builder()
                .id(getUserId(true))
                .hash(getUserHash())
                .build();
    }
}
