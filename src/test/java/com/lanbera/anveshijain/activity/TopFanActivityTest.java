/*
 * Tests the top fans screen for a fan who is signed in before each test. Each test opens the
 * screen and checks either its names, its list or its permission handling. The first test fetches
 * the classification itself through the API client and compares the screen against that response.
 * Because of this, its assertions follow whatever the backend returns rather than fixed names. The
 * share test clicks the icon and then calls the permission callback by hand with a mixed result.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.models.FansList;
import com.lanbera.anveshijain.models.FansListResponse;
import com.lanbera.anveshijain.retrofit.ApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/** The top fans leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class TopFanActivityTest {

    /**
     * JUnit applies the rule returned by TestApp.servers() around each test method in this class.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Runs before every test, so each screen opened here belongs to a signed-in fan.
     */
    @Before
    public void signIn() throws Exception {
        TestApp.signIn("sana@fans.example");
    }

    /**
     * Reads a view's current text by id. The cast throws ClassCastException if the id names a view
     * that is not a TextView.
     */
    private static String text(TopFanActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theLeaderboardShowsTheFanOfTheMonthTheTopTwoAndTheRestRanked() throws IOException {
        // Makes the same classification request synchronously, so the expected names come from the
        // response. Retrofit's body() is null on a non-2xx reply, which would fail here with a
        // NullPointerException.
        FansListResponse board = ApiClient.get().getFansClassification("YOUR_ARTIST_ID", "android", "3.0.9")
                .execute().body().data;
        List<FansList> fans = board.leader_board_users;

        TopFanActivity screen = TestApp.open(TopFanActivity.class, new Intent());

        assertEquals(board.fan_of_the_month.first_name + " " + board.fan_of_the_month.last_name, text(screen, R.id.tv_top_fan));
        // The first two leaderboard users fill their own header slots: index 0 is the die-hard fan
        // and index 1 the loyal fan.
        assertEquals(fans.get(0).first_name + " " + fans.get(0).last_name, text(screen, R.id.tv_die_hard_fan));
        assertEquals(fans.get(1).first_name + " " + fans.get(1).last_name, text(screen, R.id.tv_loyal_fan));
        RecyclerView list = screen.findViewById(R.id.rv_leaderboard_list);
        // Because the top two sit in the header, the list holds only the rest. With 7 users, for
        // example, the adapter reports 5 items. At least three users are needed or get(2) below
        // throws.
        assertEquals(fans.size() - 2, list.getAdapter().getItemCount());
        String shown = TestApp.text(screen);
        // The third user is shown as #1 in the list, because ranking restarts after the header
        // pair.
        assertTrue(shown, shown.contains("#1\n" + fans.get(2).first_name));
    }

    @Test
    public void theLoadedLeaderboardIsShownWithItsHeaderAndRows() {
        TopFanActivity screen = TestApp.open(TopFanActivity.class, new Intent());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_layout).getVisibility());
        String shown = TestApp.text(screen);
        assertTrue(shown, shown.contains("The most active fans of the month"));
        assertTrue(shown, shown.contains("#1\n"));
    }

    @Test
    public void sharingWithoutTheStoragePermissionLeadsToTheAppSettings() {
        TopFanActivity screen = TestApp.open(TopFanActivity.class, new Intent());

        screen.findViewById(R.id.ivShare).performClick();
        // Only CAMERA is granted. The callback is then invoked directly with code 777 and storage
        // denied, and the assertions below expect that to start the app-details settings intent.
        shadowOf(screen).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(777,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI names this app's own package, so settings opens on this app's page.
        assertEquals("package:com.lanbera.anveshijain", settings.getData().toString());
    }
}
