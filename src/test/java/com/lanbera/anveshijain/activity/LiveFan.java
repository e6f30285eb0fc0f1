package com.lanbera.anveshijain.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.lanbera.anveshijain.AppRunner;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.agoramodel.AgoraData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.stub.server.LocalServers;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A signed-in fan left as HomeScreen leaves things before it opens a live screen: the artist
 * config, the menu, the wallet, the first upcoming event and that event's live keys.
 */
public final class LiveFan {

    static final String ARTIST = "5ce4fdbcd02c5f3d955e3df1";
    static final String COMMENTS = "5cda8e156338905d962b9472.c.0";
    static final String GIFTS = "5cda8e156338905d962b9472.g.0";

    public final String token;
    /** The upcoming events the backend lists; the first is the one HomeScreen takes. */
    public final List<BucketInnerContent> events;
    public final BucketInnerContent event;
    public final AgoraData keys;
    private ActivityController<ActivityGoLiveAgora> live;

    public LiveFan(String email) throws IOException {
        token = TestApp.signIn(email);
        SingletonUserInfo user = SingletonUserInfo.getInstance();
        user.setBucketMenuList(ApiClient.get().getMenuBuckets(ARTIST, "android", "3.0.9").execute().body().data.list);
        user.setUpWalletBalance(coins());
        Map<String, String> query = new HashMap<>();
        query.put("artist_id", ARTIST);
        query.put("platform", "android");
        query.put("v", "3.0.9");
        events = PostApiClient.get().upcomingEventsV2(ARTIST, query).execute().body().data.list;
        event = events.get(0);
        keys = PostApiClient.get()
                .getDynamicLiveKeys(token, event._id, user.getUserDetails()._id, ARTIST, "android", "3.0.9").execute().body().data;
        Utils.mappingLiveConfigKeys(keys);
    }

    /** The fan's balance at the backend. */
    public String coins() {
        try {
            return PostApiClient.get().getCoinsXp(token, "3.0.9").execute().body().data.coins;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live screen as HomeScreen starts it for a bought event, with camera and storage allowed. */
    ActivityGoLiveAgora openLive() {
        AppRunner.startProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        live = Robolectric.buildActivity(ActivityGoLiveAgora.class, new Intent(RuntimeEnvironment.getApplication(), ActivityGoLiveAgora.class)
                .putExtra("CONTENT_OBJ", (Parcelable) event)).setup();
        AppRunner.run(Duration.ofSeconds(2));
        return live.get();
    }

    /** Leaves the live screen the way the system ends it, so its engine and PubNub clients stop. */
    void close() {
        if (live != null && !live.get().isDestroyed()) {
            live.pause().stop().destroy();
        }
    }

    /** Runs the main looper in short steps until the condition holds (at most 30 s of app time). */
    public static boolean until(BooleanSupplier condition) {
        for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
            AppRunner.run(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** Another viewer of the show: a PubNub client of its own on the stand-in service. */
    static PubNub viewer(String uuid) {
        PNConfiguration configuration = new PNConfiguration();
        configuration.setSubscribeKey("sub-local");
        configuration.setPublishKey("pub-local");
        configuration.setUuid(uuid);
        configuration.setOrigin(System.getProperty(LocalServers.PUBNUB_ORIGIN)).setSecure(false);
        return new PubNub(configuration);
    }

    static void publish(PubNub viewer, String channel, Map<String, String> message) throws PubNubException {
        viewer.publish().message(message).channel(channel).sync();
    }

    /** What the channel holds, oldest first. */
    static List<JsonElement> history(PubNub viewer, String channel) {
        List<JsonElement> messages = new ArrayList<>();
        try {
            for (PNHistoryItemResult item : viewer.history().channel(channel).count(100).sync().getMessages()) {
                messages.add(item.getEntry());
            }
        } catch (PubNubException e) {
            throw new IllegalStateException(e);
        }
        return messages;
    }
}
