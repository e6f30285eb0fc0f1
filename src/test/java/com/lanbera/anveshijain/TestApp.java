package com.lanbera.anveshijain;

import android.app.Activity;
import android.content.Intent;

import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.MobileVerify;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.stub.server.LocalServers;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** What the job tests share: the stand-in servers, a signed-in fan, and screens run on the looper. */
public final class TestApp {

    private TestApp() {
    }

    /** The stand-in servers, started before each test and stopped after it. */
    public static TestRule servers() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                LocalServers.start();
            }

            @Override
            protected void after() {
                LocalServers.stop();
            }
        };
    }

    /** Restarts the stand-in servers on a copy of stubs/backend-seed.json that the test changes. */
    public static void reseed(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/backend-seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        LocalServers.stop();
        System.setProperty("stub.seed", file.getPath());
        LocalServers.start();
        System.clearProperty("stub.seed");
    }

    /**
     * Signs a fan in by e-mail OTP at the stand-in backend and keeps the account as the login
     * screens do (token, customer, Branch's identity and the artist's config); returns the token.
     */
    public static String signIn(String email) throws IOException {
        AppRunner.startProcess();
        Map<String, String> request = new HashMap<>();
        request.put("identity", "email");
        request.put("email", email);
        request.put("platform", "android");
        PostApiClient.get().sendOtpToUser("", request).execute();
        int otp = Integer.parseInt(LocalServers.backend().lastOtp(email));
        Login login = PostApiClient.get()
                .verifyMobileOtpV2("", new MobileVerify("email", email, "login", otp)).execute().body();
        PPSharedPreference.getInstance().getSharedPreferences().edit()
                .putString("auth_token", login.data.token).apply();
        SingletonUserInfo.getInstance().setUserDetails(login.data.customer);
        BranchUtil.getInstance().login(login.data.customer._id);
        SingletonUserInfo.getInstance().setArtistConfigDetails(
                ApiClient.get().getConfig("YOUR_ARTIST_ID", "android", "3.0.9").execute().body().data.artistconfig);
        return login.data.token;
    }

    /** Starts an activity as the system would and runs the main looper for a while. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        AppRunner.startProcess();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppRunner.run(Duration.ofSeconds(2));
        return controller.get();
    }

    /** Runs the main looper (and lets the servers answer) for the given seconds. */
    public static void run(int seconds) {
        AppRunner.run(Duration.ofSeconds(seconds));
    }

    /** All the text the screen shows now, with the latest toast, in one string. */
    public static String text(Activity activity) {
        String toast = ShadowToast.getTextOfLatestToast();
        return String.join("\n", AppRunner.visibleText(activity)) + (toast == null ? "" : "\n" + toast);
    }
}
