/*
 * Drives the home feed's top banner row in a HomeScreen run under Robolectric, against the servers
 * that TestApp.servers() supplies. setUp clears the statics that HomeScreen, BucketHelper,
 * ProgressBarHelper and Appconstants keep, signs in, opens the home screen, waits for the feed
 * adapter to fill and then finds the ViewPager inside the row at adapter position 0. tapBanner
 * builds one banner page, clicks its photo and blocks until the progress dialog closes, so each
 * assertion after it sees the finished outcome.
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
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.ProgressBarHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The banner pager on top of the home feed: a video or photo banner opens its content. */
@RunWith(RobolectricTestRunner.class)
public class MultiPhotoAdapterTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private HomeScreen home;
    private ViewPager banners;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a single test in the same process, so a bucket list, helper or deep link
        // left by an earlier test would leak into this one without these resets.
        HomeScreen.bucketList = null;
        BucketHelper.helper = null;
        ProgressBarHelper.helper = null;
        Appconstants.DeepLink = "";
        TestApp.signIn("riya@fans.example");
        home = HomeScreenTest.open(null);
        FragmentHome feed = null;
        // The feed is found by type among the pager's fragments; if none matches, feed stays null
        // and the wait below throws a NullPointerException.
        for (Fragment page : home.fragmentPager.getFragmentList()) {
            if (page instanceof FragmentHome) {
                feed = (FragmentHome) page;
            }
        }
        // The lambda can only capture an effectively final local, and feed is reassigned inside
        // the loop, so this copy is what the wait reads.
        FragmentHome shown = feed;
        HomeScreenTest.until(() -> shown.adapter != null && shown.adapter.getItemCount() > 0);
        RecyclerView list = feed.recyclerView;
        // findViewHolderForAdapterPosition returns null for a row with no bound view holder, so
        // row 0 is scrolled into place and TestApp.run(1) is called before it is looked up.
        list.scrollToPosition(0);
        TestApp.run(1);
        banners = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vp_multi_photo);
    }

    private void tapBanner(int position) {
        // instantiateItem builds the page for that position through the adapter directly, so the
        // test does not depend on which page the pager currently shows.
        View page = (View) banners.getAdapter().instantiateItem(banners, position);
        View photo = page.findViewById(R.id.iv_item_multi_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        // This wait reads ProgressBarHelper.helper, which setUp cleared, so it relies on the app
        // having set it again by the time the click has been handled.
        HomeScreenTest.until(() -> !ProgressBarHelper.helper.mProgress.isShowing());
    }

    @Test
    public void aVideoBannerPlaysItsVideoAndAPaidPhotoBannerOffersToUnlockIt() {
        // Position 1 is expected to be the video banner: its click starts ExoplayerView with the
        // banner's name as VIDEO_NAME.
        tapBanner(1);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        assertEquals("Title track", player.getStringExtra("VIDEO_NAME"));

        // Position 0 is the paid photo banner; it opens no activity but shows the unlock dialog,
        // read back as the latest dialog.
        tapBanner(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unlock Exclusive: new look",
                ((TextView) dialog.findViewById(R.id.tv_utils_dialog_title)).getText().toString());
    }
}
