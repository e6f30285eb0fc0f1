/*
 * Robolectric tests of PrivateCallListActivity for a fan signed in through ServicesFan as RICH,
 * whose one call request comes from the backend. Tapping a row opens a details dialog; its text,
 * clipboard copy and help button are checked. The status filter is driven through
 * VideoGreetingListActivityTest.filter with a menu item id, and each choice refills the same
 * RecyclerView.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "My private call requests": the fan's calls from the backend and the details of one. */
@RunWith(RobolectricTestRunner.class)
public class PrivateCallListActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void aCallShowsItsDetailsMeetingLinkAndHelpForItsOrder() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        PrivateCallListActivity list = ServicesFan.open(PrivateCallListActivity.class);
        // The row shows the status and the coin price on adjacent lines.
        assertTrue(TestApp.text(list), TestApp.text(list).contains("Accepted\n1000"));

        ServicesFan.row(list.findViewById(R.id.rv_private_call_list), 0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        String shown = TestApp.text(list);
        // TestApp.text of the activity includes the open dialog's text, so the details dialog's
        // fields are read in order here.
        assertTrue(shown, shown.contains("Order ID\npb-pc-1\nStatus\nAccepted\nCoins\n1000"));
        assertTrue(shown, shown.contains("Looking forward to it!"));
        TextView link = details.findViewById(R.id.tv_meeting_link);
        assertTrue(link.getText().toString().contains("Click here"));

        // The copy icon puts the order id, pb-pc-1, on the system clipboard.
        details.findViewById(R.id.iv_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pb-pc-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Help opens HelpSupportActivity with the order id and the "Transaction" capture type as
        // extras.
        details.findViewById(R.id.tv_help_btn).performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("pb-pc-1", help.getStringExtra("ORDER_ID"));
        assertEquals("Transaction", help.getStringExtra("CAPTURE_TYPE"));
    }

    @Test
    public void filterAsksTheBackendForOneStatusAndSaysWhenThereIsNone() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        PrivateCallListActivity list = ServicesFan.open(PrivateCallListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_private_call_list);

        // Choosing Pending asks the backend for that one status; this fan has none, so the list is
        // empty and the no-pending message is shown.
        VideoGreetingListActivityTest.filter(list, R.id.menu_pending);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(TestApp.text(list).contains(list.getString(R.string.activity_private_call_list_msg_no_requests_pending)));

        VideoGreetingListActivityTest.filter(list, R.id.menu_all);
        // Choosing All brings back the one accepted call.
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
