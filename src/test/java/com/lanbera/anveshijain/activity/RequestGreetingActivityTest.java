/*
 * Drives the greeting request form as a fan would and checks each outcome against the backend's
 * pending greetings and coin balance, and against the wallet kept in SingletonUserInfo. fill()
 * completes the message, a date picked in the dialog and the terms box, and it returns the picked
 * date so a test can match it to the scheduled greeting. Tests then change one input or the
 * backend's state before tapping request. A paid request closes the form and opens the order
 * screen, while each refusal shown here leaves the coins where they were.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.GreetingOrderDetail;
import com.lanbera.anveshijain.models.GreetingsList;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The greeting request form: what it sends, what it costs, and what stops it. */
@RunWith(RobolectricTestRunner.class)
public class RequestGreetingActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * This message is longer than the 20-character minimum that the form enforces, as the second
     * test shows.
     */
    private static final String MESSAGE = "Please wish my friend Tara a very happy birthday!";

    /** Fills the form as a fan does: message, an occasion date ten days ahead, terms ticked. */
    private static String fill(RequestGreetingActivity form, String message) {
        ((EditText) form.findViewById(R.id.et_write_message)).setText(message);
        // Tapping the date row opens a DatePickerDialog, which the shadow then exposes as the
        // latest dialog.
        form.findViewById(R.id.ll_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the values pass
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Gives the confirmed date time to be handled before the form is filled further.
        TestApp.run(1);
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        // The date is formatted as yyyy-MM-dd so a test can check it as the prefix of the
        // backend's scheduleAt.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /**
     * Returns the fan's pending greetings from page 1; the list is empty when nothing was placed.
     */
    private static GreetingsList pending(String token) throws IOException {
        return PostApiClient.get().getGreetingsList(token, "", "android", "3.0.9", "pending", 1).execute().body();
    }

    @Test
    public void requestPaysForTheGreetingAndOpensItsOrder() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        RequestGreetingActivity form = ServicesFan.open(RequestGreetingActivity.class);
        // RICH has enough coins, so the recharge row starts hidden, unlike for POOR in the later
        // tests.
        assertEquals(View.GONE, form.findViewById(R.id.ll_recharge_now).getVisibility());
        String date = fill(form, MESSAGE);

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(2);

        GreetingsList.Data.List placed = pending(token).data.list.get(0);
        assertEquals(MESSAGE, placed.message);
        assertTrue(placed.scheduleAt, placed.scheduleAt.startsWith(date));
        // 9000 - 500 = 8500, and the same figure must also reach the wallet in SingletonUserInfo.
        assertEquals("8500", ServicesFan.coins(token));
        assertEquals("8500", SingletonUserInfo.getInstance().getWalletBalance());
        assertTrue("the form closes itself", form.isFinishing());

        Intent started = shadowOf(form).peekNextStartedActivity();
        assertEquals(GreetingOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        GreetingOrderDetail order = started.getParcelableExtra("data");
        // Here the order screen's id is the greeting's passbookId, and the screen built by
        // ServicesFan.next must show it.
        assertEquals(placed.passbookId, order.orderId);
        String shown = TestApp.text(ServicesFan.next(form));
        assertTrue(shown, shown.contains("ORDER ID - " + placed.passbookId));
        assertTrue(shown, shown.contains("Message - " + MESSAGE));
        assertTrue(shown, shown.contains("Request pending"));
    }

    @Test
    public void formAsksForALongerMessageAndTheTermsBeforeSending() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        RequestGreetingActivity form = ServicesFan.open(RequestGreetingActivity.class);
        // "Happy birthday!" has 15 characters, under 20, so the toast is asserted straight after
        // the tap with no TestApp.run.
        fill(form, "Happy birthday!");
        form.findViewById(R.id.ll_request_btn).performClick();
        assertEquals("Message should contain atleast 20 characters", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_write_message)).setText(MESSAGE);
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(false);
        // With a valid message but the terms unticked, the request is refused again. Nothing is
        // sent, so the list stays empty and the balance stays at 9000.
        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(1);
        assertEquals(form.getString(R.string.activity_greeting_options_error_agree_to_terms), ShadowToast.getTextOfLatestToast());
        assertTrue(pending(token).data.list.isEmpty());
        assertEquals("9000", ServicesFan.coins(token));
    }

    @Test
    public void tooFewCoinsOffersARechargeInsteadOfARequest() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.POOR);
        RequestGreetingActivity form = ServicesFan.open(RequestGreetingActivity.class);
        // POOR holds 320 coins, less than the 500 a greeting costs, so the recharge row shows as
        // soon as the form opens.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_recharge_now).getVisibility());
        fill(form, MESSAGE);

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(1);

        assertTrue(TestApp.text(form), TestApp.text(form).contains("Not Enough Coins"));
        assertTrue(pending(token).data.list.isEmpty());
        // The refusal comes before any charge, so the balance is still 320.
        assertEquals("320", ServicesFan.coins(token));
        form.findViewById(R.id.tv_recharge_now_btn).performClick();
        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whenTheLastSlotsAreTakenMeanwhileTheBackendRefusesAndNothingIsCharged() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        RequestGreetingActivity form = ServicesFan.open(RequestGreetingActivity.class);
        String date = fill(form, MESSAGE);
        // Two greetings are placed directly for the same date at 500 coins each, so 9000 - 1000 =
        // 8000 before the form's own request is tried.
        for (int i = 0; i < 2; i++) {
            Map<String, Object> other = new HashMap<>();
            other.put("schedule_at", date);
            other.put("message", "Another greeting that takes a slot.");
            PostApiClient.get().requestGreeting(token, other).execute();
        }

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(2);

        // After the two direct requests, the backend refuses the form's request for that date. The
        // fan sees only the generic error toast, the balance stays 8000, just the two direct
        // greetings are pending, and the form stays open with nothing started.
        assertEquals(form.getString(R.string.txt_something_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("8000", ServicesFan.coins(token));
        assertEquals(2, pending(token).data.list.size());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aFanRechargedWhileTheFormIsOpenCanPlaceTheRequest() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.POOR);
        RequestGreetingActivity form = ServicesFan.open(RequestGreetingActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_recharge_now).getVisibility());
        fill(form, MESSAGE);
        // Buying coins_500 takes POOR from 320 to 820. The singleton wallet is then refreshed
        // without reopening the form, and the request goes through.
        CoinPurchases.buy(token, "pk-3", "coins_500", "199");
        SingletonUserInfo.getInstance().setUpWalletBalance(ServicesFan.coins(token));

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(2);

        assertTrue(TestApp.text(form), form.isFinishing());
        assertEquals(MESSAGE, pending(token).data.list.get(0).message);
        // 820 - 500 = 320.
        assertEquals("320", ServicesFan.coins(token));
    }
}
