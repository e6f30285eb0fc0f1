/*
 * Robolectric tests for the wardrobe tab as the RICH fan sees it: the rows for sale, the sold-out
 * badge, the wishlist heart, the detail page and the intro video. The heart is checked through
 * Utils.isItemWishlisted and through the drawable resource the ImageView now shows, so the stored
 * state and the icon must agree. The second test edits the seed before signing in, so the backend
 * serves the second item without a coins field, and it shows that a heart tap does not depend on a
 * price.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.ServicesFan;
import com.lanbera.anveshijain.activity.WardrobeDetailsActivity;
import com.lanbera.anveshijain.models.WardrobeList;
import com.lanbera.anveshijain.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wardrobe tab of HomeScreen: its intro, the items for sale, the wishlist heart. */
@RunWith(RobolectricTestRunner.class)
public class FragmentWardrobeNewTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void itemsForSaleOpenTheirPageAndAHeartKeepsOneInTheWishlist() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        View tab = ServicesFan.tab(home, "wardrobe", FragmentWardrobeNew.class).getView();
        RecyclerView items = tab.findViewById(R.id.rcv_wardrobe_list);
        // Four items are served. Only row 3 is sold out, and row 0 is checked to show the badge is
        // hidden when an item is in stock.
        assertEquals(4, items.getAdapter().getItemCount());
        assertEquals(View.GONE, ServicesFan.row(items, 0).findViewById(R.id.iv_soldout).getVisibility());
        assertEquals(View.VISIBLE, ServicesFan.row(items, 3).findViewById(R.id.iv_soldout).getVisibility());

        ImageView heart = ServicesFan.row(items, 2).findViewById(R.id.iv_like);
        heart.performClick();
        // Rows are counted from 0 while seed ids start at w-1, so row 2 is w-3.
        assertTrue(Utils.isItemWishlisted("w-3"));
        assertEquals(R.drawable.ic_like_feed, shadowOf(heart.getDrawable()).getCreatedFromResId());

        ServicesFan.row(items, 1).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WardrobeDetailsActivity.class.getName(), page.getComponent().getClassName());
        // The detail page gets the whole item as a Parcelable under "data", with the price kept as
        // the string "4000".
        WardrobeList item = page.getParcelableExtra("data");
        assertEquals("Stage dress", item.name);
        assertEquals("4000", item.coins);

        // The intro video area sits in the tab's own layout, outside the list, and opens the
        // player with the wardrobe intro file.
        tab.findViewById(R.id.layoutVideo).performClick();
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getStringExtra("VIDEO_URL").endsWith("/media/wardrobe/intro.mp4"));
    }

    @Test
    public void aHeartOnAnItemWithoutAPriceKeepsItInTheWishlist() throws Exception {
        // The seed has to be edited before sign-in and before the tab loads, so the list is
        // fetched from the changed data. Index 1 of the wardrobe array is w-2, which appears at
        // row 1.
        TestApp.reseed(seed -> seed.getAsJsonArray("wardrobe").get(1).getAsJsonObject().remove("coins"));
        ServicesFan.signIn(ServicesFan.RICH);
        View tab = ServicesFan.tab(ServicesFan.home(), "wardrobe", FragmentWardrobeNew.class).getView();
        ImageView heart = ServicesFan.row(tab.findViewById(R.id.rcv_wardrobe_list), 1).findViewById(R.id.iv_like);
        heart.performClick();
        assertTrue(Utils.isItemWishlisted("w-2"));
        assertEquals(R.drawable.ic_like_feed, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
