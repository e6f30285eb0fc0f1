/*
 * Checks the payment screen of an occasion greeting. The test builds the intent with the extras
 * the screen reads and confirms a 500-coin price is quoted. It then taps pay and reads back from
 * the backend the pending greeting and the coin balance. The order screen that the payment starts
 * is checked against that same pending greeting, so the started intent and the backend have to
 * agree on it.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.models.GreetingOrderDetail;
import com.lanbera.anveshijain.models.GreetingsList;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/**
 * The payment step of an occasion greeting (nothing in the app starts it; opened with the extras
 * its launch() puts): paying places the greeting for that occasion and opens its order.
 */
@RunWith(RobolectricTestRunner.class)
public class ReqGreetingPaymentActivityTest {

    /**
     * Each test runs under the rule that TestApp.servers() returns, and the backend calls made
     * directly through PostApiClient below rely on it.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void payingPlacesTheOccasionGreetingAndOpensItsOrder() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        // The scheduled day is nine days ahead and is formatted by %tF as yyyy-MM-dd, so it is a
        // future date whenever the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 9);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReqGreetingPaymentActivity.class)
                .putExtra("occasionId", "oc-2").putExtra("scheduledAt", String.format(Locale.US, "%tF", day))
                .putExtra("to", "Mum and Dad").putExtra("relationship", "Parents").putExtra("from", "Dev")
                .putExtra("message", "Happy anniversary to the best parents in the world!")
                .putExtra("country_code", "91").putExtra("phone_number", "9800000006")
                .putExtra("other_occassion_name", "").putExtra("isPrivate", true);
        ReqGreetingPaymentActivity payment = TestApp.open(ReqGreetingPaymentActivity.class, intent);
        // The assertion message is the screen's whole text, so a failure shows what was actually
        // quoted.
        assertTrue(TestApp.text(payment), TestApp.text(payment).contains("500 " + payment.getString(R.string.activity_request_greeting_payment_msg)));

        payment.findViewById(R.id.tv_join_waitlist_btn).performClick();
        TestApp.run(2);

        // The first entry on page 1 of the pending greetings is expected to be the one just paid
        // for.
        GreetingsList.Data.List placed = PostApiClient.get().getGreetingsList(token, "", "android", "3.0.9", "pending", 1)
                .execute().body().data.list.get(0);
        assertEquals("Happy anniversary to the best parents in the world!", placed.message);
        // RICH starts with 9000 coins, and 9000 - 500 = 8500.
        assertEquals("8500", ServicesFan.coins(token));
        Intent order = shadowOf(payment).getNextStartedActivity();
        assertEquals(GreetingOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        GreetingOrderDetail detail = order.getParcelableExtra("data");
        assertEquals("Anniversary", detail.occasionName);
        assertEquals("Mum and Dad", detail.greetingReceiver);
        // The order screen is tied to the placed greeting through the greeting's id field.
        assertEquals(placed.id, detail.orderId);
    }
}
