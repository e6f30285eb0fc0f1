package com.lanbera.anveshijain.interceptor;

import android.text.TextUtils;

import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The headers of HeaderInterceptor, plus the signed-in customer's token for the calls whose
 * caller passes none.
 */
public class PostHeaderInterceptor extends HeaderInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = addHeaders(request.newBuilder());
        String token = SingletonUserInfo.getInstance().getUserToken();
        if (request.header("Authorization") == null && !TextUtils.isEmpty(token)) {
            builder.header("Authorization", token);
        }
        return chain.proceed(builder.build());
    }
}
