/*
 * Robolectric tests for the home feed fragment found among the pages of the home screen's pager.
 * setUp clears the static state the app keeps between screens, signs in, opens HomeScreen through
 * HomeScreenTest and waits until the feed adapter has rows. Every test needs feed, so if no page
 * is a FragmentHome the wait fails on null. Rows follow the feed the backend serves: row 0 is the
 * banner pager and rows 1 to 3 are the Latest photos, Videos and Social life rows. A tap is judged
 * by the dialog it shows or the intent it starts from home.
 */
package com.lanbera.anveshijain.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.fragment.FragmentCustomViewPager;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.NoLivePreviewScreenDialog;
import com.lanbera.anveshijain.utils.ProgressBarHelper;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home feed tab: its rows from the backend, and what a tap on a banner or thumbnail opens. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private HomeScreen home;
    private FragmentHome feed;

    @Before
    public void setUp() throws Exception {
        // These static fields survive from one test to the next in the same process, so they are
        // reset before each sign-in.
        HomeScreen.bucketList = null;
        BucketHelper.helper = null;
        ProgressBarHelper.helper = null;
        Appconstants.DeepLink = "";
        TestApp.signIn("riya@fans.example");
        home = HomeScreenTest.open(null);
        // If more than one page were a FragmentHome, the loop would keep the last one.
        for (Fragment page : home.fragmentPager.getFragmentList()) {
            if (page instanceof FragmentHome) {
                feed = (FragmentHome) page;
            }
        }
        HomeScreenTest.until(() -> feed.adapter != null && feed.adapter.getItemCount() > 0);
    }

    /**
     * Scrolls first so the row is laid out and bound. Otherwise findViewHolderForAdapterPosition
     * can return null.
     */
    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestApp.run(1);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * row is the feed position and position is the index inside that row's horizontal list. The
     * wait ends only when the shared progress dialog is hidden again, so the content request has
     * finished before the result is checked.
     */
    private void tapThumbnail(int row, int position) {
        HomeAdapter.ContentViewHolder content = (HomeAdapter.ContentViewHolder) row(feed.recyclerView, row);
        ((SecondLevelAdapter.ContentViewHolder) row(content.recycler_hotcontest, position)).image_title.performClick();
        HomeScreenTest.until(() -> !ProgressBarHelper.helper.mProgress.isShowing());
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed dialog reads as null.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theFeedShowsTheBackendsBannersAndContentRows() {
        // Four rows: one banner row and three content rows.
        assertEquals(4, feed.adapter.getItemCount());
        ViewPager banners = ((HomeAdapter.BannerViewHolder) row(feed.recyclerView, 0)).itemView.findViewById(R.id.vp_multi_photo);
        assertEquals(5, banners.getAdapter().getCount());
        String[] titles = {"Latest photos", "Videos", "Social life"};
        for (int i = 0; i < titles.length; i++) {
            HomeAdapter.ContentViewHolder content = (HomeAdapter.ContentViewHolder) row(feed.recyclerView, i + 1);
            assertEquals(titles[i], content.txt_title.getText().toString());
            assertTrue(content.recycler_hotcontest.getAdapter().getItemCount() > 0);
            assertEquals(View.VISIBLE, content.txt_view_all.getVisibility());
        }
    }

    @Test
    public void aThumbnailOpensFreeContentAndOffersToUnlockPaidContent() {
        // Row 1, position 0 is a free photo and opens a preview dialog. Position 3 of the same row
        // is paid and shows the unlock offer, so each dialog is dismissed before the next tap.
        tapThumbnail(1, 0);
        assertTrue("a free photo is previewed", shownDialog() instanceof NotificationPreviewDialog);
        shownDialog().dismiss();

        tapThumbnail(1, 3);
        assertEquals("Unlock Premium: cover shoot",
                ((TextView) shownDialog().findViewById(R.id.tv_utils_dialog_title)).getText().toString());
        shownDialog().dismiss();

        // Row 2 is the Videos row, and its first thumbnail starts the player directly.
        tapThumbnail(2, 0);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        assertEquals("Title track", player.getStringExtra("VIDEO_NAME"));
    }

    @Test
    public void bannersOpenTheirPageOrTheLiveEvent() {
        ViewPager banners = ((HomeAdapter.BannerViewHolder) row(feed.recyclerView, 0)).itemView.findViewById(R.id.vp_multi_photo);
        // instantiateItem builds the banner page at position 4 without swiping the pager to it.
        View web = (View) banners.getAdapter().instantiateItem(banners, 4);
        web.findViewById(R.id.iv_item_multi_photo).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webURL").endsWith("/pages/tickets"));
        assertEquals("Tour tickets", page.getStringExtra("webTITLE"));

        View live = (View) banners.getAdapter().instantiateItem(banners, 2);
        live.findViewById(R.id.iv_item_multi_photo).performClick();
        // The live banner must lead to the no-live-preview dialog, and the wait allows the request
        // it sends to finish first.
        HomeScreenTest.until(() -> shownDialog() instanceof NoLivePreviewScreenDialog);

        View greeting = (View) banners.getAdapter().instantiateItem(banners, 3);
        greeting.findViewById(R.id.iv_item_multi_photo).performClick();
        TestApp.run(1);
        // The greeting banner switches the home pager rather than starting an activity, so the
        // current page must map to the shoutout bucket.
        int shown = FragmentCustomViewPager.getViewPagerOf(home.fragmentPager).getCurrentItem();
        assertEquals("shoutout", BucketHelper.get().getDisplayedBucketList().get(shown).code);
    }

    @Test
    public void viewAllOpensThePageOfTheRowsBucket() {
        ((HomeAdapter.ContentViewHolder) row(feed.recyclerView, 2)).txt_view_all.performClick();
        TestApp.run(1);
        int page = FragmentCustomViewPager.getViewPagerOf(home.fragmentPager).getCurrentItem();
        assertEquals("videos", BucketHelper.get().getDisplayedBucketList().get(page).code);
    }
}
