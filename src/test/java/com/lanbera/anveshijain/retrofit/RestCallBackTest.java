/*
 * Sends real Retrofit calls from the app's API clients to the local servers the rule starts, and
 * records which of RestCallBack's two callbacks fires and with what. A helper enqueues the call
 * with a callback that stores either the successful response or the error code and message in
 * fields, then blocks until one of them is set. Each test then asserts on those fields. JUnit
 * builds a fresh instance for each test, so the fields start null every time.
 */
package com.lanbera.anveshijain.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;

/** How RestCallBack sorts the answers of real calls to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RestCallBackTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private Response<Login> success;
    private Integer errorCode;
    private String errorMessage;

    private void call(Call<Login> call) {
        call.enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseSuccess(Response<Login> response) {
                success = response;
            }

            @Override
            public void onResponseFailure(int code, String message) {
                errorCode = code;
                errorMessage = message;
            }
        });
        // The callback runs asynchronously, so this waits for it. The wait checks errorCode rather
        // than errorMessage, so a failure that carries a null message still ends it.
        HomeScreenTest.until(() -> success != null || errorCode != null);
    }

    @Test
    public void aSuccessfulAnswerGoesToSuccessWithItsBody() {
        call(ApiClient.get().getConfig("5ce4fdbcd02c5f3d955e3df1", "android", "3.0.9"));

        assertEquals("3.0.9", success.body().data.artistconfig.android_version_name);
        assertNull(errorCode);
    }

    @Test
    public void anErrorAnswerGivesItsStatusAndTheServersMessage() {
        call(PostApiClient.get().getUserProfileV2("not-a-token", "3.0.9"));

        assertNull(success);
        // A 401 goes to the failure branch with the server's own message, not a generic one.
        assertEquals(401, (int) errorCode);
        assertEquals("Your session has expired. Please login again.", errorMessage);
    }

    @Test
    public void anUnreachableServerGivesTheUnknownHostCode() {
        // With the servers stopped, the call fails before any response arrives, and RestCallBack
        // maps that failure to its unknown-host code instead of a status.
        LocalServers.stop();

        call(ApiClient.get().getConfig("5ce4fdbcd02c5f3d955e3df1", "android", "3.0.9"));

        assertNull(success);
        assertEquals(ApiClient.ERROR_CODES.ERROR_CODE_UNKNOWN_HOST, (int) errorCode);
    }

    @Test
    public void aCallTheAppCancelsGivesTheCancelledCode() {
        Call<Login> call = ApiClient.get().getConfig("5ce4fdbcd02c5f3d955e3df1", "android", "3.0.9");
        // Cancelling before enqueue makes Retrofit deliver an immediate failure for the cancelled
        // call, which RestCallBack reports with its own cancelled code rather than a network
        // error.
        call.cancel();

        call(call);

        assertEquals(RestCallBack.ERROR_CODE_CANCELED, (int) errorCode);
    }
}
