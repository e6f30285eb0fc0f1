/*
 * Opens the games list for a fan signed in through the ServicesFan helpers, taps the second game
 * and follows it into a WebViewDialog. It checks the game page address, the landscape orientation
 * forced while the dialog shows, and the return to unspecified orientation once it is closed.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.utils.WebViewDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game zone: the games catalogue, and a game played full screen for this artist. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void gamesAreListedAndOneOpensFullScreenForTheArtist() throws Exception {
        ServicesFan.signIn(ServicesFan.POOR);
        GameActivity games = ServicesFan.open(GameActivity.class);
        String shown = TestApp.text(games);
        assertTrue(shown, shown.contains("Bubble Pop\n4.5"));
        assertTrue(shown, shown.contains("Street Racer\n4.2"));

        // Row 1 is the second game; the tap goes to its card view, not to the row itself.
        ServicesFan.row(games.findViewById(R.id.rv_gameslist), 1).findViewById(R.id.cv_game).performClick();
        TestApp.run(1);

        Dialog game = ShadowDialog.getLatestDialog();
        assertTrue(game instanceof WebViewDialog);
        assertTrue(game.isShowing());
        WebView page = game.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page address carries the game id as both path and id parameter, plus the sub value
        // cfg-1.
        assertTrue(url, url.endsWith("/pages/game-2?id=game-2&sub=cfg-1"));
        // The activity turns landscape while the game dialog shows; closing the dialog resets it
        // to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, games.getRequestedOrientation());
        game.findViewById(R.id.tv_web_close).performClick();
        TestApp.run(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, games.getRequestedOrientation());
    }
}
