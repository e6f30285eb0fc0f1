/*
 * Drives the home screen under Robolectric against the servers the rule provides. It checks what
 * the screen shows and which activity it starts when signed in, as a guest, for an under-age fan,
 * for drawer and menu clicks, deep links, the live ripple, the coins chip, a server outage and the
 * back key. The app keeps state in statics (the bucket list, helper singletons, the deep link), so
 * setUp clears them before each test. The helpers open the screen and step the main looper with
 * TestApp.run until a condition holds, because the screen's answers arrive asynchronously. next
 * pops the intent each click queued, and holder scrolls the menu to a bucket code before its row
 * is clicked.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.adapter.NavigationMenuAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentCustomViewPager;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.profilegamification.ProfileGamificationActivity;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.NoLivePreviewScreenDialog;
import com.lanbera.anveshijain.utils.ProgressBarHelper;
import com.lanbera.stub.server.LocalServers;

import io.branch.referral.Branch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The home screen: bootstrap, drawer entries, deep links, live ripple, coins chip and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * The statics cleared here are filled during the screen's bootstrap and outlive a test, so
     * without this a later test could reuse an earlier test's bucket list or helpers; DeepLink
     * starts as the empty string, the value the deep-link test expects once a link has been
     * handled.
     */
    @Before
    public void setUp() throws Exception {
        HomeScreen.bucketList = null;
        BucketHelper.helper = null;
        ProgressBarHelper.helper = null;
        Appconstants.DeepLink = "";
    }

    /** Runs the main looper until the condition holds (at most 30 s of the app's clock). */
    public static void until(BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds costs no looper
        // time; the final assert turns a timeout into a failure instead of a silent return.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            TestApp.run(1);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** Opens the home screen and waits until it shows its pages (or has handed over). */
    public static HomeScreen open(String deeplink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class);
        // A null link adds no "deeplink" extra, so the screen opens as from the launcher.
        if (deeplink != null) {
            intent.putExtra("deeplink", deeplink);
        }
        HomeScreen home = TestApp.open(HomeScreen.class, intent);
        // Since && binds tighter than ||, this reads finishing || (pager set && added), so screens
        // that hand over to another activity (the date-of-birth check, a deep link to a screen)
        // also end the wait.
        until(() -> home.isFinishing() || home.fragmentPager != null && home.fragmentPager.isAdded());
        return home;
    }

    /** The next activity the screen started (the class name), or null. */
    static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // start; a click that started nothing gives null here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static Dialog shownDialog() {
        // Only the most recent dialog counts, and only while it shows, so a dismissed dialog reads
        // as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogText(Dialog dialog) {
        // The title view of the app's shared utility dialog, which the suggestion and success
        // dialogs of the profile test both use.
        return ((TextView) dialog.findViewById(R.id.tv_utils_dialog_title)).getText().toString();
    }

    @Test
    public void signedInHomeShowsTheBackendsMenuProfileAndPages() throws Exception {
        TestApp.signIn("riya@fans.example");
        HomeScreen home = open(null);

        // The seeded backend's menu gives 14 adapter rows; the guest and retry tests expect the
        // same count.
        assertEquals(14, home.recycle_view.getAdapter().getItemCount());
        assertEquals("Riya", HomeScreen.tvUserName.getText().toString());
        assertTrue(HomeScreen.tvUserEmail.getText().toString().contains("riya@fans.example"));
        assertEquals("App version: 3.0.9.1075", home.tv_version.getText().toString());
        assertEquals("a wardrobe bucket offers My Orders", View.VISIBLE, home.llMyOrders.getVisibility());
        // Signed in, the login row is hidden; the guest test expects it visible.
        assertEquals(View.GONE, home.llLogin.getVisibility());
        assertTrue(home.fragmentPager.isAdded());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aGuestWithoutAnAccountSeesTheMenuAndPages() {
        HomeScreen home = open(null);

        assertFalse(home.isFinishing());
        assertTrue(home.fragmentPager.isAdded());
        assertEquals(14, home.recycle_view.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.llLogin.getVisibility());
    }

    @Test
    public void aFanUnderSixteenIsSentToTheDateOfBirthCheck() throws Exception {
        String token = TestApp.signIn("riya@fans.example");
        HashMap<String, RequestBody> fields = new HashMap<>();
        fields.put("dob", RequestBody.create(MediaType.parse("text/plain"), "2015-03-03"));
        SingletonUserInfo.getInstance().setUserDetails(
                PostApiClient.get().updateUserV2(token, fields, null).execute().body().data.customer);

        HomeScreen home = open(null);

        // The screen starts the date-of-birth check and finishes itself, which is why open's wait
        // accepts isFinishing.
        assertEquals(ActivityDOBVerification.class.getName(), next(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        TestApp.signIn("riya@fans.example");
        HomeScreen home = open(null);
        // Games and Invite become visible only after later answers, so the loop below waits for
        // them before clicking.
        until(() -> home.llGames.getVisibility() == View.VISIBLE && home.llInvite.getVisibility() == View.VISIBLE);
        View header = HomeScreen.navigationView.getHeaderView(0);
        // Each row pairs a clickable view with the activity it must start; the header's balance
        // and the coins chip both lead to the wallet.
        Object[][] rows = {
                {header.findViewById(R.id.nav_cl_ac_balance), WalletActivity.class},
                {header.findViewById(R.id.nav_cl_profile), ProfileActivityNew.class},
                {home.coinsLayout, WalletActivity.class},
                {home.llMyOrders, WardrobeOrdersListActivity.class},
                {home.llGames, GameActivity.class},
                {home.llInvite, ReferAndEarnActivity.class},
                {home.nav_ll_setting, SettingsActivity.class},
                {home.tv_view_more_topfans, TopFanActivity.class},
        };
        // Each click is matched against exactly the one intent it queued, because next consumes
        // it.
        for (Object[] row : rows) {
            ((View) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next(home));
        }
        // Opening Games records in preferences that its "new" label has been shown.
        assertTrue(PPSharedPreference.getInstance().gamesNewLabelHasBeenShown());

        // The logo opens the web screen with its address in the "webURL" extra rather than an
        // activity of its own.
        home.imgLogo.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.vendor.example/", web.getStringExtra("webURL"));
    }

    @Test
    public void logOutInSettingsSignsTheFanOutHereAndAtBranchAndOpensTheLogin() throws Exception {
        TestApp.signIn("riya@fans.example");
        HomeScreen home = open(null);
        // Waits for the Branch identity that sign-in sets, so the logout below has one to clear.
        until(() -> Branch.getInstance().isUserIdentified());
        // The logout lives in Settings, which is opened on its own; the login it starts is still
        // read below through home's shadow.
        SettingsActivity settings = TestApp.open(SettingsActivity.class, new Intent());

        settings.findViewById(R.id.tv_settings_logout).performClick();
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(1);

        assertEquals(LoginActivityV2.class.getName(), next(home));
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
        // Branch clears its identity asynchronously, hence a wait rather than a plain assert.
        until(() -> !Branch.getInstance().isUserIdentified());
    }

    @Test
    public void menuRowsOpenTheirScreensAndPagesEvenBehindAnEntryThatIsNoPage() throws Exception {
        // The backend's menu starts with Top Fans, which has no page of its own.
        TestApp.reseed(seed -> {
            // Rebuilds the seed's buckets with top-fans first and all others after it in their old
            // order.
            JsonArray buckets = new JsonArray();
            for (JsonElement bucket : seed.getAsJsonArray("buckets")) {
                if (bucket.getAsJsonObject().get("code").getAsString().equals("top-fans")) {
                    buckets.add(bucket);
                }
            }
            // contains compares JSON elements by value, so the top-fans entry already moved to the
            // front is not added twice.
            seed.getAsJsonArray("buckets").forEach(b -> {
                if (!buckets.contains(b)) buckets.add(b);
            });
            seed.add("buckets", buckets);
        });
        TestApp.signIn("riya@fans.example");
        HomeScreen home = open(null);

        click(home, "top-fans");
        assertEquals(TopFanActivity.class.getName(), next(home));
        click(home, "ask");
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(AskActivityNew.class.getName(), ask.getComponent().getClassName());
        // "b-ask" is the seed's id for the ask bucket; the screen passes it to the screen it
        // opens.
        assertEquals("b-ask", ask.getStringExtra("BUCKET_ID"));
        click(home, "music");
        Intent music = shadowOf(home).getNextStartedActivity();
        assertEquals(PodcastListActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("b-music", music.getStringExtra("BUCKET_ID"));
        assertEquals("music", music.getStringExtra("BUCKET_TYPE"));
        click(home, "videos");
        // The selected pager item must be Videos in the displayed bucket list: a menu row with no
        // page before it must not shift the index the screen uses for the pager.
        assertEquals("Videos", BucketHelper.get().getDisplayedBucketList().get(page(home)).name);
        // The shoutout row carries its own greetings link inside the row, separate from the row's
        // click.
        holder(home, "shoutout").tvMyGreetings.performClick();
        assertEquals(VideoGreetingListActivity.class.getName(), next(home));
        TestApp.run(1);
        click(home, "story");
        // The story entry shows a dialog from storyHandler instead of starting an activity, and it
        // appears only after later looper steps.
        until(() -> home.storyHandler.dialogStory != null && home.storyHandler.dialogStory.isShowing());
    }

    /**
     * RecyclerView binds only rows near the visible area, so the row is scrolled to and laid out
     * with one looper step before its holder is read; an unbound position would give null. A code
     * absent from the menu raises an AssertionError.
     */
    private static NavigationMenuAdapter.ViewHolder holder(HomeScreen home, String code) {
        RecyclerView menu = home.recycle_view;
        java.util.List<BucketDetails> list = ((NavigationMenuAdapter) menu.getAdapter()).getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code.equals(code)) {
                menu.scrollToPosition(i);
                TestApp.run(1);
                return (NavigationMenuAdapter.ViewHolder) menu.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no menu row " + code);
    }

    static int page(HomeScreen home) {
        // The current item index of the ViewPager inside the pager fragment.
        return FragmentCustomViewPager.getViewPagerOf(home.fragmentPager).getCurrentItem();
    }

    /**
     * Clicks the menu row, then runs one step so the screen's response takes effect before the
     * caller asserts.
     */
    private static void click(HomeScreen home, String code) {
        holder(home, code).itemView.performClick();
        TestApp.run(1);
    }

    @Test
    public void aDeepLinkOpensItsPageOrScreen() throws Exception {
        TestApp.signIn("riya@fans.example");
        // A "videos" link selects pager item 2, and the screen clears the static DeepLink once it
        // has used it.
        HomeScreen home = open("videos");
        assertEquals(2, page(home));
        assertEquals("", Appconstants.DeepLink);

        // A second open within the same test: a link with no page of its own starts its screen
        // instead.
        home = open("top-fans");
        assertEquals(TopFanActivity.class.getName(), next(home));
        assertEquals("", Appconstants.DeepLink);
    }

    @Test
    public void theLiveRippleOffersTheArtistsLiveEvent() throws Exception {
        TestApp.signIn("riya@fans.example");
        HomeScreen home = open(null);
        // isCelebLive turns true only after the backend reports the artist live; the ripple click
        // then shows the no-preview dialog and has the event's details at hand.
        until(() -> home.isCelebLive);

        home.rippleBackground.performClick();

        until(() -> shownDialog() instanceof NoLivePreviewScreenDialog);
        assertNotNull(home.eventDetails);
    }

    @Test
    public void anIncompleteProfileIsAskedToCompleteBeforeTheWalletAndRewarded() throws Exception {
        // This fan's profile is incomplete, which the hint icon on the home screen shows.
        TestApp.signIn("kabir@fans.example");
        HomeScreen home = open(null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_profile_completion_hint).getVisibility());

        // With the profile incomplete, the coins chip offers the "Earn free coins" suggestion
        // instead of opening the wallet.
        home.coinsLayout.performClick();
        Dialog suggestion = shownDialog();
        assertEquals("Earn free coins", dialogText(suggestion));
        suggestion.findViewById(R.id.btn_utils_dialog_positive).performClick();
        // The gamification screen is started for a result, which lets receiveResult below answer
        // it as that screen would.
        Intent gamify = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ProfileGamificationActivity.class.getName(), gamify.getComponent().getClassName());

        // A successful result carrying both extras makes the screen show "Profile completed" with
        // the message from success_message.
        shadowOf(home).receiveResult(gamify, Activity.RESULT_OK, new Intent()
                .putExtra("success_message", "You earned 50 coins")
                .putExtra("profile_update_via_gamification", true));
        Dialog success = shownDialog();
        assertEquals("Profile completed", dialogText(success));
        assertEquals("You earned 50 coins",
                ((TextView) success.findViewById(R.id.tv_utils_dialog_message)).getText().toString());
    }

    @Test
    public void retryLoadsTheMenuAndPagesAfterTheServerWasDown() throws Exception {
        TestApp.signIn("riya@fans.example");
        // The servers are stopped before the screen opens, so bootstrap fails: no menu adapter and
        // no pager. open() is avoided here because its wait would never succeed.
        LocalServers.stop();
        HomeScreen home = TestApp.open(HomeScreen.class, new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
        assertNull(home.recycle_view.getAdapter());
        assertNull(home.fragmentPager);

        LocalServers.start();
        // With the servers back, retry reruns the bootstrap that failed, and the menu and pages
        // load.
        home.tvRetryMessage.performClick();

        until(() -> home.fragmentPager != null && home.fragmentPager.isAdded());
        assertEquals(14, home.recycle_view.getAdapter().getItemCount());
    }

    @Test
    public void backOnThePagesAsksBeforeLeavingTheApp() throws Exception {
        TestApp.signIn("riya@fans.example");
        HomeScreen home = open(null);

        // Back on the pages shows an exit prompt; cancel closes it and the activity keeps running.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit the app?",
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btn_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }
}
