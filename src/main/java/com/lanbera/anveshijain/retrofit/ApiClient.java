/*
 * Builds, on first class load, one shared Retrofit API proxy whose OkHttp client has 300-second
 * connect and read timeouts, an optional 10 MB disk cache and a header interceptor. The static
 * block calls setupRestClient, so get() returns a ready proxy, and calling setupRestClient again
 * replaces it. getRootUrl picks the production or staging base URL from the build flag, and
 * response callbacks are posted to the main thread.
 */
package com.lanbera.anveshijain.retrofit;

import com.lanbera.anveshijain.BuildConfig;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.interceptor.HeaderInterceptor;
import com.lanbera.anveshijain.utils.MiscUtils;
import com.lanbera.anveshijain.utils.Utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final int SOCKET_TIMEOUT = 300;
    public static final int CONNECTION_TIMEOUT = 300;

    /**
     * Set only by setupRestClient; each call swaps in a new proxy, while callers still holding an
     * old one keep using its old client.
     */
    public static API REST_CLIENT;

    public static String STG_BASE_URL = "https://staging-api.example/api/1.0/";
    public static String BASE_URL = "https://cdn-api.example/api/1.0/";

    public static String LIVE_STREAM_URL = "http://stream-cdn.example/artist/myStream/playlist.m3u8";

    public static HttpLoggingInterceptor logging;

    static {
        // Static initialisers run in textual order, so the URL fields above are assigned before
        // this runs; moving this block above them would hand Retrofit a null base URL.
        setupRestClient();
    }

    public static API get() {
        return REST_CLIENT;
    }

    public static String getLiveStreamUrl() {
        return LIVE_STREAM_URL;
    }

    public static String getRootUrl() {
        if(BuildConfig.IS_PROD_ENV) {
            return BASE_URL;
        } else {
            return STG_BASE_URL;
        }
    }
    public static void setupRestClient() {

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        client.readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);

        Cache cache = null;
        File httpCacheDirectory = Utils.getExternalCacheDir(RazrApplication.getAppContext());
        // With no cache directory, or if the Cache constructor throws, cache stays null and the
        // client runs without disk caching.
        if(httpCacheDirectory != null) {
            try {
                int cacheSize = 10 * 1024 * 1024; // 10 MB
                cache = new Cache(httpCacheDirectory, cacheSize);
            } catch (Throwable ignored) {
            }
        }
        if(cache != null) {
            client.cache(cache);
        }

        // Added as an application interceptor, so it sees each call once, ahead of the cache and
        // the network.
        client.interceptors().add(new HeaderInterceptor());

        OkHttpClient okClient = client.build();
        // The base URL is read once here, so changing BASE_URL or STG_BASE_URL later takes effect
        // only after setupRestClient runs again.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getRootUrl())
                .addConverterFactory(GsonConverterFactory.create(MiscUtils.getGsonInstance()))
                .client(okClient)
                // callbacks on the main thread, as Retrofit does by itself only on the Dalvik VM
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        REST_CLIENT = retrofit.create(API.class);
    }

    public static final class ERROR_CODES {

        public static final int ERROR_CODE_UNKNOWN_HOST = 1;
        public static final int ERROR_CODE_JSON_EXCEPTION = 2;
        public static final int ERROR_CODE_SOCKET_TIMEOUT = 5;
        public static final int ERROR_CODE_UNKNOWN = 99;
    }
}
