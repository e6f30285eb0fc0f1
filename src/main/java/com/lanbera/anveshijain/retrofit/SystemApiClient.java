/*
 * Builds a shared Retrofit API proxy for one fixed host, used in every build, with 300-second
 * timeouts and the same header interceptor as ApiClient but no disk cache. The static block builds
 * it on first class load, and get() returns it.
 */
package com.lanbera.anveshijain.retrofit;

import com.lanbera.anveshijain.interceptor.HeaderInterceptor;
import com.lanbera.anveshijain.utils.MiscUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SystemApiClient {

    public static final int SOCKET_TIMEOUT = 300;
    public static final int CONNECTION_TIMEOUT = 300;

    public static API REST_CLIENT;

    private static final String BASE_URL = "https://system-api.example/api/1.0/";

    static {
        setupRestClient();
    }

    public static API get() {
        return REST_CLIENT;
    }

    public static void setupRestClient() {

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        client.readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);

        client.interceptors().add(new HeaderInterceptor());

        OkHttpClient okClient = client.build();
        // No callbackExecutor is set, so Retrofit delivers callbacks with its platform default
        // rather than an explicit main-thread Handler.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getRootUrl())
                .addConverterFactory(GsonConverterFactory.create(MiscUtils.getGsonInstance()))
                .client(okClient)
                .build();

        REST_CLIENT = retrofit.create(API.class);
    }

    public static String getRootUrl() {
        return BASE_URL;
    }
}
