/*
 * Opens the help screen either through makeIntent, as settings does, or with an ORDER_ID extra, as
 * a purchase does, then fills the form and submits. A ticket counts as sent only if a new mail
 * lands in the local backend's outbox, read through mails(). Validation cases check the toast text
 * and that the outbox size is unchanged. Sign-in decides whether the form is prefilled or a login
 * prompt appears, and stopping the servers brings up the app's own subject list.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Help and support: the subjects from the backend, raising a ticket, the contact links. */
@RunWith(RobolectricTestRunner.class)
public class HelpSupportActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Every open lets pending work run once, so the subject request has answered before the test
     * reads the list.
     */
    private static HelpSupportActivity open(Intent intent) {
        HelpSupportActivity activity = TestApp.open(HelpSupportActivity.class, intent);
        TestApp.run(1);
        return activity;
    }

    /** Opened as the settings screen opens it, with no extras. */
    private static HelpSupportActivity openFromSettings() {
        return open(HelpSupportActivity.makeIntent());
    }

    /**
     * Opens the subject picker, then clicks each entry whose label equals the given one; with no
     * match nothing is chosen and the subject stays unset.
     */
    private static void chooseSubject(HelpSupportActivity activity, String label) {
        activity.findViewById(R.id.tv_subject).performClick();
        ListView subjects = activity.findViewById(R.id.list_subject);
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            if (label.equals(subjects.getAdapter().getItem(i))) {
                // A null view is enough for performItemClick; the position and id select the
                // subject.
                subjects.performItemClick(null, i, i);
            }
        }
        TestApp.run(1);
    }

    /**
     * Tests compare the outbox size before and after a submit, or read its last entry.
     */
    private static List<String> mails() {
        return LocalServers.backend().getOutbox();
    }

    @Test
    public void aSignedInFanRaisesATicketOnASubjectFromTheBackend() throws Exception {
        TestApp.signIn("riya@fans.example");
        HelpSupportActivity activity = openFromSettings();
        assertEquals("Riya Kapoor", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        assertEquals("riya@fans.example", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());

        chooseSubject(activity, "Live event");
        // A subject other than Transaction keeps the transaction id field hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.et_txnId).getVisibility());
        ((EditText) activity.findViewById(R.id.et_description)).setText("The live show froze for me.");
        activity.findViewById(R.id.tv_submit).performClick();
        TestApp.run(2);

        String text = TestApp.text(activity);
        assertTrue(text, text.contains("[dialog]"));
        assertTrue(text, text.contains("has been raised. We will get back to you at riya@fans.example."));
        // The newest mail names the subject's key in brackets, here live.
        assertTrue(mails().get(mails().size() - 1), mails().get(mails().size() - 1).contains("(live) was received"));
        assertEquals("the form is reset", "", ((EditText) activity.findViewById(R.id.et_description)).getText().toString());
    }

    @Test
    public void afterATicketIsSentTheNextOneNeedsASubjectAgain() throws Exception {
        TestApp.signIn("riya@fans.example");
        HelpSupportActivity activity = openFromSettings();
        chooseSubject(activity, "Live event");
        ((EditText) activity.findViewById(R.id.et_description)).setText("The live show froze for me.");
        activity.findViewById(R.id.tv_submit).performClick();
        TestApp.run(2);
        // After a successful send the subject label returns to its prompt, so a second submit
        // without choosing again is refused.
        assertEquals("Select Subject", ((TextView) activity.findViewById(R.id.tv_subject)).getText().toString());
        int mailsBefore = mails().size();

        ((EditText) activity.findViewById(R.id.et_description)).setText("It froze again.");
        activity.findViewById(R.id.tv_submit).performClick();
        TestApp.run(2);

        assertEquals("Subject field should not be empty!", ShadowToast.getTextOfLatestToast());
        // The unchanged outbox size proves the refused ticket was never sent.
        assertEquals(mailsBefore, mails().size());
    }

    @Test
    public void openedFromAPurchaseTheTicketIsAboutThatTransaction() throws Exception {
        TestApp.signIn("sana@fans.example");
        HelpSupportActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), HelpSupportActivity.class)
                .putExtra("ORDER_ID", "passbook-42"));
        // The ORDER_ID extra preselects the Transaction subject and fills the transaction id, so
        // only a description is still needed.
        assertEquals("Transaction", ((TextView) activity.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("passbook-42", ((EditText) activity.findViewById(R.id.et_txnId)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_description)).setText("Coins not added.");
        activity.findViewById(R.id.tv_submit).performClick();
        TestApp.run(2);

        assertTrue(TestApp.text(activity), TestApp.text(activity).contains("has been raised"));
        assertTrue(mails().get(mails().size() - 1).contains("(transaction) was received"));
    }

    @Test
    public void aTransactionTicketNeedsATransactionId() throws Exception {
        TestApp.signIn("sana@fans.example");
        HelpSupportActivity activity = openFromSettings();
        chooseSubject(activity, "Transaction");
        // Choosing Transaction shows the id field, which must then be filled before a submit goes
        // through.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_txnId).getVisibility());
        ((EditText) activity.findViewById(R.id.et_description)).setText("Coins not added.");
        int mailsBefore = mails().size();

        activity.findViewById(R.id.tv_submit).performClick();
        TestApp.run(1);

        assertEquals("Transaction Id field is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(mailsBefore, mails().size());
    }

    @Test
    public void anEmptyFormIsRefusedAndAGuestIsAskedToLogIn() throws Exception {
        // A guest gets the login prompt even with an empty form, while a signed-in fan with the
        // same empty form gets the validation toast instead.
        HelpSupportActivity guest = openFromSettings();
        guest.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestApp.text(guest).contains("[dialog]\nLogin required"));

        TestApp.signIn("sana@fans.example");
        HelpSupportActivity fan = openFromSettings();
        fan.findViewById(R.id.tv_submit).performClick();
        assertEquals("Subject Description field should not be empty!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenTheSubjectsCannotBeLoadedTheAppsOwnAreOffered() {
        // With the servers stopped before opening, the subject request fails and the app's three
        // built-in subjects, starting with General, fill the list.
        LocalServers.stop();
        HelpSupportActivity activity = openFromSettings();

        ListView subjects = activity.findViewById(R.id.list_subject);
        assertEquals(3, subjects.getAdapter().getCount());
        assertEquals("General", subjects.getAdapter().getItem(0));
    }

    @Test
    public void theFaqAndTermsLinksOpenTheArtistsPages() throws Exception {
        // The artist config is fetched from the backend and stored in the shared user info before
        // opening, and the link addresses checked below come from that config.
        SingletonUserInfo.getInstance().setArtistConfigDetails(ApiClient.get()
                .getConfig("5cda8e156338905d962b9472", "android", "3.0.9").execute().body().data.artistconfig);
        HelpSupportActivity activity = openFromSettings();

        for (int id : new int[]{R.id.tvFAQ, R.id.textPrivacyPolicy}) {
            TextView link = activity.findViewById(id);
            ((Spanned) link.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(link);
            // Each link starts WebLinkActivity with the artist's page address in webURL, ending in
            // /pages/faq or /pages/terms.
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("webURL"), web.getStringExtra("webURL")
                    .endsWith(id == R.id.tvFAQ ? "/pages/faq" : "/pages/terms"));
        }
    }
}
