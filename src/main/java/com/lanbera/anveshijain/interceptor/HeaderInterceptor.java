package com.lanbera.anveshijain.interceptor;

import com.lanbera.anveshijain.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every call to the app's backend carries: JSON answers wanted, the app's API
 * key, platform and version.
 */
public class HeaderInterceptor implements Interceptor {

    private static final String API_KEY = "YOUR_API_KEY";

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(addHeaders(chain.request().newBuilder()).build());
    }

    protected Request.Builder addHeaders(Request.Builder builder) {
        return builder.header("Accept", "application/json")
                .header("ApiKey", API_KEY)
                .header("Platform", "android")
                .header("App-Version", BuildConfig.VERSION_NAME);
    }
}
