package com.lanbera.stub.server;

import com.lanbera.anveshijain.asynctask.LiveStatusAsyncTask;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import io.branch.referral.Branch;

/**
 * Starts the stand-in backend and PubNub servers on free localhost ports and points the app at
 * them: the REST clients' base URLs (rebuilt with setupRestClient()), the live-status address,
 * the PubNub origin in the system property {@link #PUBNUB_ORIGIN} ("localhost:port", to be
 * used over plain HTTP), and Branch's service address (Branch.setAPIUrl; its https connections
 * trust the stand-in's certificate). The seed file is stubs/backend-seed.json, or the property
 * "stub.seed". Remote Config's fetch() takes its server values from the JSON file named by the
 * property {@link #REMOTE_CONFIG}: stubs/remote-config.json unless a run has named another.
 */
public final class LocalServers {

    public static final String PUBNUB_ORIGIN = "pubnub.origin";
    public static final String REMOTE_CONFIG = "remoteconfig.values";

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
        System.setProperty(REMOTE_CONFIG, System.getProperty(REMOTE_CONFIG, "stubs/remote-config.json"));
        HttpsURLConnection.setDefaultSSLSocketFactory(Http.tls().getSocketFactory());
        pointBranch();
        System.out.println("Stand-in backend at " + url + ", PubNub at " + pubnub.getOrigin());
    }

    public static synchronized void stop() {
        if (backend != null) {
            backend.stop();
            pubnub.stop();
            backend = null;
            pubnub = null;
            pointBranch();
        }
    }

    /**
     * Points Branch's SDK at the backend's link service or, while none runs, at a local port where
     * nothing answers: it never reaches Branch's own service from here.
     */
    public static synchronized void pointBranch() {
        Branch.setAPIUrl(backend != null ? backend.getBranchUrl() : "https://127.0.0.1:1/");
    }

    public static BackendServer backend() {
        return backend;
    }

    public static PubNubServer pubnub() {
        return pubnub;
    }
}
