/*
 * Checks the screen that gates the app on accepting updated terms. The continue button stays
 * disabled and back is ignored until the guidelines box is ticked. Accepting then starts
 * HomeScreen and stores both the acceptance flag and the policy version in SingletonUserInfo. A
 * separate test follows the terms link to WebLinkActivity.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accepting the updated terms, which the home screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTermsAcceptanceTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private ActivityTermsAcceptance terms;

    @Before
    public void signIn() throws Exception {
        // Sign-in comes before the screen opens, because the acceptance assertions read the
        // signed-in user's state from SingletonUserInfo.
        TestApp.signIn("kabir@fans.example");
        terms = TestApp.open(ActivityTermsAcceptance.class, new Intent());
    }

    @Test
    public void acceptingNeedsTheTickAndKeepsTheAcceptedVersion() {
        assertFalse(terms.findViewById(R.id.btnAcceptContinue).isEnabled());
        // Back is pressed while the box is unticked. Because the screen must not finish, the fan
        // has no way past without accepting.
        terms.onBackPressed();
        assertFalse("the terms cannot be skipped", terms.isFinishing());

        ((CheckBox) terms.findViewById(R.id.cbGuidelinesAcceptance)).setChecked(true);
        terms.findViewById(R.id.btnAcceptContinue).performClick();
        // Runs pending work so the accept request completes before the started activity and the
        // stored values are read.
        TestApp.run(2);

        assertEquals(HomeScreen.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
        assertTrue(SingletonUserInfo.getInstance().getTncAcceptance());
        // Accepting must record exactly the minimum_acceptance_policy_version the artist config
        // demands, not merely a true flag.
        assertEquals(SingletonUserInfo.getInstance().getArtistConfig().minimum_acceptance_policy_version,
                SingletonUserInfo.getInstance().getTncAcceptanceVersion());
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        terms.findViewById(R.id.tvTermsConditions).performClick();

        Intent page = shadowOf(terms).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), page.getComponent().getClassName());
        // The link passes the config's static_url.terms_conditions unchanged, in the "webURL"
        // extra that WebLinkActivity reads.
        assertEquals(SingletonUserInfo.getInstance().getArtistConfig().static_url.terms_conditions,
                page.getStringExtra("webURL"));
    }
}
