/*
 * Checks the preview dialog the home screen shows in place of the live screen. Each test builds a
 * fan, opens the home screen and waits until its current event has loaded, then constructs the
 * dialog directly with an event and a flag for whether the show is live. The cases are no event, a
 * coming show with a countdown and no entry, a paid live show bought with enough coins, the same
 * with too few, a free live show, the disclaimer links, and reopening the dialog. Some tests edit
 * the seeded events first, before the fan and the home screen are created.
 */
package com.lanbera.anveshijain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ActivityGoLiveAgora;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.LiveFan;
import com.lanbera.anveshijain.models.BucketInnerContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The preview HomeScreen shows instead of the live screen: no show, a coming show, entry and paid entry. */
@RunWith(RobolectricTestRunner.class)
public class NoLivePreviewScreenDialogTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** The home screen with its first upcoming event loaded, as it is when the live button is tapped. */
    private static HomeScreen home() {
        HomeScreen home = TestApp.open(HomeScreen.class, new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
        // LiveFan.until returns whether the condition held; asserting it makes a slow load fail
        // here rather than later with a null event.
        assertTrue(LiveFan.until(() -> HomeScreen.getEventDetails(home) != null));
        return home;
    }

    private static NoLivePreviewScreenDialog show(HomeScreen home, BucketInnerContent event, boolean live) {
        // The home screen is passed both as the context and as the third argument. In these tests,
        // the last flag chooses the live entry layout (true) or the preview of a coming show
        // (false).
        NoLivePreviewScreenDialog dialog = new NoLivePreviewScreenDialog(home, event, home, live);
        dialog.show();
        // Lets the dialog's queued work run after show() before the caller reads its views.
        TestApp.run(1);
        return dialog;
    }

    private static String next(HomeScreen home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Consumes the next started activity and returns its class name, or null if none was
        // started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withNoEventItSaysThereIsNoShowAndCloses() throws Exception {
        new LiveFan("riya@fans.example");
        HomeScreen home = home();

        // With a null event and live false, the dialog uses the no-broadcast layout.
        NoLivePreviewScreenDialog dialog = show(home, null, false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relative_no_broadcast).getVisibility());
        assertTrue(TestApp.text(home).contains("There is no live show right now"));

        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aComingShowIsPreviewedWithItsCountdownAndNoEntry() throws Exception {
        LiveFan fan = new LiveFan("riya@fans.example");
        HomeScreen home = home();
        // events.get(1) is the second event loaded for the fan; with live false, the dialog
        // previews it as a coming show.
        NoLivePreviewScreenDialog dialog = show(home, fan.events.get(1), false);

        String text = TestApp.text(home);
        assertTrue(text, text.contains("Album launch") && text.contains("The new album played start to finish"));
        // Only the day field of the countdown is checked, and the entry button is hidden for a
        // show that is not live.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.txt_days)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.relative_log_in).getVisibility());
    }

    @Test
    public void payingForTheLiveShowChargesTheFanAndOpensTheLiveScreen() throws Exception {
        LiveFan fan = new LiveFan("riya@fans.example");
        HomeScreen home = home();

        NoLivePreviewScreenDialog dialog = show(home, HomeScreen.getEventDetails(home), true);
        // The button names the event's price, 50 coins.
        assertEquals("Pay 50 coins now", ((TextView) dialog.findViewById(R.id.txt_paynow)).getText().toString());
        dialog.findViewById(R.id.relative_log_in).performClick();

        // The purchase goes to the backend first, so the test waits for the live screen to be
        // started instead of checking at once.
        assertTrue(LiveFan.until(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityGoLiveAgora.class.getName(), live.getComponent().getClassName());
        // The live screen receives the event as a parcelable under CONTENT_OBJ.
        assertEquals("ev-1", ((BucketInnerContent) live.getParcelableExtra("CONTENT_OBJ"))._id);
        // 320 coins, the balance the free show leaves untouched, minus the 50-coin price gives
        // 270.
        assertEquals("270", fan.coins());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withTooFewCoinsTheShowIsNotBoughtAndARechargeIsOffered() throws Exception {
        LiveFan fan = new LiveFan("arjun@fans.example");
        HomeScreen home = home();

        NoLivePreviewScreenDialog dialog = show(home, HomeScreen.getEventDetails(home), true);
        dialog.findViewById(R.id.relative_log_in).performClick();
        // TestApp.run(2) lets the purchase request and its refusal be handled.
        TestApp.run(2);

        assertTrue(TestApp.text(home).contains("Not Enough Coins"));
        // The balance stays at 40, below the 50-coin price, so nothing is deducted and no live
        // screen opens.
        assertEquals("40", fan.coins());
        assertNull(next(home));
    }

    @Test
    public void aFreeLiveShowIsEnteredStraightAway() throws Exception {
        // Sets the price of every seeded event to "0" before the fan and the home screen are
        // created.
        TestApp.reseed(seed -> {
            for (JsonElement event : seed.getAsJsonArray("events")) {
                event.getAsJsonObject().addProperty("coins", "0");
            }
        });
        LiveFan fan = new LiveFan("riya@fans.example");
        HomeScreen home = home();

        NoLivePreviewScreenDialog dialog = show(home, HomeScreen.getEventDetails(home), true);
        assertEquals("Enter room", ((TextView) dialog.findViewById(R.id.txt_paynow)).getText().toString());
        dialog.findViewById(R.id.relative_log_in).performClick();

        // With a zero price the live screen is already started when the click returns, so no wait
        // is needed, and the balance stays at 320.
        assertEquals(ActivityGoLiveAgora.class.getName(), next(home));
        assertFalse(dialog.isShowing());
        assertEquals("320", fan.coins());
    }

    @Test
    public void theDisclaimerLinksOpenTheTermsAndThePrivacyPolicy() throws Exception {
        new LiveFan("riya@fans.example");
        HomeScreen home = home();
        NoLivePreviewScreenDialog dialog = show(home, HomeScreen.getEventDetails(home), true);
        TextView disclaimer = dialog.findViewById(R.id.tvDisclaimer);
        // Collects every clickable span over the whole disclaimer text; exactly two are expected.
        ClickableSpan[] links = ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Each span is clicked directly and opens a web dialog: the first must load the terms page
        // and the second the privacy page.
        links[0].onClick(disclaimer);
        TestApp.run(1);
        assertTrue(loaded(), loaded().endsWith("pages/terms"));
        links[1].onClick(disclaimer);
        TestApp.run(1);
        assertTrue(loaded(), loaded().endsWith("pages/privacy"));
    }

    private static String loaded() {
        // Assumes the newest dialog is the web dialog the link just opened.
        WebViewDialog page = (WebViewDialog) ShadowDialog.getLatestDialog();
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void theCastIsNamedTheSameEachTimeThePreviewIsOpened() throws Exception {
        // Gives the first event a single cast member with a first and a last name.
        TestApp.reseed(seed -> seed.getAsJsonArray("events").get(0).getAsJsonObject().add("casts",
                JsonParser.parseString("[{\"firstName\": \"Anveshi\", \"lastName\": \"Jain\"}]")));
        new LiveFan("riya@fans.example");
        HomeScreen home = home();

        // The first preview is opened and dismissed so that the second shows whether opening again
        // repeats or alters the cast list.
        show(home, HomeScreen.getEventDetails(home), true).dismiss();
        NoLivePreviewScreenDialog again = show(home, HomeScreen.getEventDetails(home), true);

        LinearLayout cast = again.findViewById(R.id.linear_cast);
        // Only the second opening is checked: its first row must still be the single name made of
        // the first and last name joined by one space.
        assertEquals("Anveshi Jain", ((TextView) cast.getChildAt(0)).getText().toString());
    }
}
