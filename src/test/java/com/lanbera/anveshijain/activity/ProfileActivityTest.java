/*
 * One Robolectric test of ProfileActivity, opened from its makeIntent. It checks that the content
 * container holds a FragmentProfile whose layout includes the buy-coins view, and that tapping the
 * back bar finishes the activity.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.fragment.FragmentProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older profile screen (nothing starts it; opened as the system would): its page and back bar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void itShowsTheProfilePageAndTheBackBarLeaves() {
        ProfileActivity profile = TestApp.open(ProfileActivity.class, ProfileActivity.makeIntent());
        // The profile page is a FragmentProfile in contentFragment; layoutBuyCoins is looked up to
        // show that the page's layout is inflated.
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof FragmentProfile);
        assertNotNull(profile.findViewById(R.id.layoutBuyCoins));

        // The back bar finishes the activity rather than starting another one.
        profile.findViewById(R.id.backLayout).performClick();

        assertTrue(profile.isFinishing());
    }
}
