package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GoogleApiClient of play-services-base (not served here): Google Play services
 * are missing here, so a connection attempt fails with SERVICE_MISSING, reported on the main
 * thread to the listener given to enableAutoManage.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context context;
    private final OnConnectionFailedListener failedListener;
    private final Map<Api<?>, Object> apis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        failedListener = builder.failedListener;
        apis = builder.apis;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (apis.isEmpty()) {
            throw new IllegalStateException("must call addApi() to add at least one API");
        }
        mainHandler.post(() -> {
            if (failedListener != null) {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        });
    }

    /**
     * Always false, unlike the library once connected.
     */
    public boolean isConnected() {
        return false;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private OnConnectionFailedListener failedListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Keeps only the listener, ignoring the activity; the library's auto-manage also connects
         * with the activity's lifecycle, so here a failure arrives only after connect().
         */
        public Builder enableAutoManage(@NonNull FragmentActivity activity, OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public <O> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
