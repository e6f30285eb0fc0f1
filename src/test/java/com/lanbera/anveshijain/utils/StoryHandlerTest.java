/*
 * Drives the stories dialog of HomeScreen from a story deep link. openStoryLink builds the intent,
 * opens the home screen through HomeTabs.home and keeps the dialog from the screen's story
 * handler. Each test then clicks the dialog's next, previous or label views and reads which of the
 * photo, video and label views are visible. TestApp.run is called after clicks whose effect needs
 * time to pass, and one test edits the seed data with TestApp.reseed before the link is opened.
 */
package com.lanbera.anveshijain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.fragment.HomeTabs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The stories viewer: opened by a story link at its position, stepped through, and its promotions. */
@RunWith(RobolectricTestRunner.class)
public class StoryHandlerTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Both are set by openStoryLink, so each test must call it before any helper that reads
     * viewer.
     */
    private HomeScreen home;
    private Dialog viewer;

    @Before
    public void setUp() throws Exception {
        // frames follow the looper's clock, so the stories take their time
        ShadowChoreographer.setPaused(true);
    }

    private void openStoryLink(String position) throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("deeplink", "story");
        // With no position the link carries no content_id and the viewer starts at the first
        // story; the tests show that a position of 2 opens the story reached by one step forward
        // from the first.
        if (position != null) {
            link.putExtra("content_id", position);
        }
        home = HomeTabs.home(HomeTabs.FAN, link);
        viewer = HomeScreen.getStoryHandlerOf(home).dialogStory;
        assertTrue(viewer.isShowing());
    }

    private String label() {
        TextView label = viewer.findViewById(R.id.text_view);
        // A hidden label reads as an empty string, so a story without a promotion compares equal
        // to "" whatever text the view last held.
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    private boolean showsVideo() {
        return viewer.findViewById(R.id.video_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void storiesStepForwardAndBackAndTheViewerClosesAfterTheLast() throws Exception {
        openStoryLink(null);
        assertFalse("the first story is a photo without a label", showsVideo());
        assertEquals("", label());

        viewer.findViewById(R.id.iv_next).performClick();
        TestApp.run(1);
        assertTrue(showsVideo());
        assertEquals("Get tickets", label());

        viewer.findViewById(R.id.iv_next).performClick();
        TestApp.run(1);
        assertEquals("Shop now", label());

        viewer.findViewById(R.id.iv_prev).performClick();
        TestApp.run(1);
        assertEquals("Get tickets", label());

        viewer.findViewById(R.id.iv_next).performClick();
        // Next from the second story reaches the third, Shop now; the longer run lets that story's
        // time pass.
        TestApp.run(4);
        assertFalse("after the last story's time the viewer closes", viewer.isShowing());
    }

    @Test
    public void aStoryTypedPhotoInCapitalsShowsAsAPhoto() throws Exception {
        TestApp.reseed(seed -> {
            for (JsonElement content : seed.getAsJsonArray("contents")) {
                // Only the first story, c-story-1, gets its type in capitals; every other story
                // keeps its seed data.
                if (content.getAsJsonObject().get("_id").getAsString().equals("c-story-1")) {
                    content.getAsJsonObject().addProperty("type", "Photo");
                }
            }
        });
        openStoryLink(null);
        assertFalse(showsVideo());
        // Checking that the image view is visible, and not only that the video is hidden, makes a
        // story that shows neither fail.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.image_view).getVisibility());
    }

    @Test
    public void aStoryLinkStartsAtItsPositionAndAWebPromotionOpensThePage() throws Exception {
        openStoryLink("2");
        assertTrue(showsVideo());
        assertEquals("Get tickets", label());

        // The checks follow with no TestApp.run, so the dialog must close and the page start must
        // be recorded within the click itself.
        viewer.findViewById(R.id.text_view).performClick();
        assertFalse(viewer.isShowing());
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webURL").endsWith("/pages/tickets"));
        assertEquals("Get tickets", page.getStringExtra("webTITLE"));
    }

    @Test
    public void aBucketPromotionOpensThatBucketsTab() throws Exception {
        openStoryLink("3");
        assertEquals("Shop now", label());

        viewer.findViewById(R.id.text_view).performClick();
        TestApp.run(1);
        assertFalse(viewer.isShowing());
        // The pager's current item indexes displayedBucketList, giving the bucket whose tab is
        // shown.
        assertEquals("Wardrobe", HomeScreen.getFragmentPager(home).displayedBucketList
                .get(HomeScreen.getFragmentPager(home).viewPager.getCurrentItem()).name);
    }
}
