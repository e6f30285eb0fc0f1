/*
 * Builds a second shared Retrofit API proxy the same way as ApiClient, but with its own production
 * host, a different header interceptor and a cache kept in a post_api subfolder. The static block
 * builds it on first class load, get() returns the current proxy, and setupRestClient replaces it.
 */
package com.lanbera.anveshijain.retrofit;

import com.lanbera.anveshijain.BuildConfig;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.interceptor.PostHeaderInterceptor;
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

public class PostApiClient {

    public static final int SOCKET_TIMEOUT = 300;
    public static final int CONNECTION_TIMEOUT = 300;

    public static API REST_CLIENT;

    public static String STG_BASE_URL = "https://staging-api.example/api/1.0/";
    public static String BASE_URL = "https://post-api.example/api/1.0/";

    public static HttpLoggingInterceptor logging;

    static {
        // Like ApiClient, this relies on the URL fields above being assigned before the block
        // runs.
        setupRestClient();
    }

    public static API get() {
        return REST_CLIENT;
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
        if(httpCacheDirectory != null) {
            try {
                int cacheSize = 10 * 1024 * 1024; // 10 MB
                // The subfolder keeps this cache apart from ApiClient's, which sits in the
                // external cache directory itself; OkHttp expects each Cache to own its directory.
                cache = new Cache(new File(httpCacheDirectory, "post_api"), cacheSize);
            } catch (Throwable ignored) {
            }
        }
        if(cache != null) {
            client.cache(cache);
        }

        // Application interceptor, so it sees each call once, before the cache and the network.
        client.interceptors().add(new PostHeaderInterceptor());

        OkHttpClient okClient = client.build();
        // The base URL is captured here from the build flag, so flipping BASE_URL afterwards needs
        // another setupRestClient call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getRootUrl())
                .addConverterFactory(GsonConverterFactory.create(MiscUtils.getGsonInstance()))
                .client(okClient)
                // callbacks on the main thread, as Retrofit does by itself only on the Dalvik VM
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        REST_CLIENT = retrofit.create(API.class);
    }

}
