package com.lanbera.stub.server;

import com.lanbera.anveshijain.asynctask.LiveStatusAsyncTask;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import java.io.IOException;

/**
 * Starts the stand-in backend and PubNub servers on free localhost ports and points the app at
 * them: the REST clients' base URLs (rebuilt with setupRestClient()), the live-status address,
 * and the PubNub origin in the system property {@link #PUBNUB_ORIGIN} ("localhost:port", to be
 * used over plain HTTP). The seed file is stubs/backend-seed.json, or the property "stub.seed".
 */
public final class LocalServers {

    public static final String PUBNUB_ORIGIN = "pubnub.origin";

    private static BackendServer backend;
    private static PubNubServer pubnub;

    private LocalServers() {
    }

    public static synchronized void start() throws IOException {
        if (backend != null) {
            return;
        }
        backend = new BackendServer(0, System.getProperty("stub.seed", "stubs/backend-seed.json"));
        backend.start();
        pubnub = new PubNubServer(0);
        pubnub.start();
        String url = backend.getBaseUrl();
        ApiClient.BASE_URL = url;
        ApiClient.STG_BASE_URL = url;
        ApiClient.setupRestClient();
        PostApiClient.BASE_URL = url;
        PostApiClient.STG_BASE_URL = url;
        PostApiClient.setupRestClient();
        LiveStatusAsyncTask.CHANNEL_USER_URL = url.replace(BackendServer.ROOT.substring(1), "dev/v1/channel/user/");
        System.setProperty(PUBNUB_ORIGIN, pubnub.getOrigin());
        System.out.println("Stand-in backend at " + url + ", PubNub at " + pubnub.getOrigin());
    }

    public static synchronized void stop() {
        if (backend != null) {
            backend.stop();
            pubnub.stop();
            backend = null;
            pubnub = null;
        }
    }

    public static BackendServer backend() {
        return backend;
    }

    public static PubNubServer pubnub() {
        return pubnub;
    }
}
