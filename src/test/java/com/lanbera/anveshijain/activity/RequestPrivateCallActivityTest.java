/*
 * Drives the private video call booking form and checks what the backend records for each booking:
 * status, coins and message in the call list, plus the fan's balance. fill() only enters a message
 * and ticks the terms, because the contact details come prefilled, as the first test shows. A
 * duration is picked from a popup list found by walking the newest window's view tree with list().
 * The chosen duration sets the price: 1000 coins for 5 minutes and 1800 for 10. Bookings the
 * balance cannot cover are refused, and no coins are charged.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.PrivateCallListModel;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.List;

/** Booking a private video call: the form, what the booking costs, and the booked screen. */
@RunWith(RobolectricTestRunner.class)
public class RequestPrivateCallActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private static void fill(RequestPrivateCallActivity form) {
        ((EditText) form.findViewById(R.id.et_write_message)).setText("Can we talk about your next album?");
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
    }

    /**
     * Returns all of the fan's calls on page 1; the tests expect a new booking at index 0.
     */
    private static List<PrivateCallListModel.Data.List> calls(String token) throws IOException {
        return PostApiClient.get().getPrivateCallList(token, "all", 1).execute().body().data.list;
    }

    @Test
    public void bookingPaysForTheDefaultCallAndShowsTheBookedScreen() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        RequestPrivateCallActivity form = ServicesFan.open(RequestPrivateCallActivity.class);
        String shown = TestApp.text(form);
        // The prefilled contact block shows e-mail, country code and number, each on its own line.
        assertTrue(shown, shown.contains("dev@fans.example\n+91\n9800000006"));
        assertTrue(shown, shown.contains("5 minutes"));
        fill(form);

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(2);

        PrivateCallListModel.Data.List booked = calls(token).get(0);
        assertEquals("pending", booked.status);
        assertEquals(Integer.valueOf(1000), booked.coins);
        assertEquals("Can we talk about your next album?", booked.message);
        // The default 5-minute call costs 1000 coins, so 9000 - 1000 = 8000, both in the backend
        // and in the singleton wallet.
        assertEquals("8000", ServicesFan.coins(token));
        assertEquals("8000", SingletonUserInfo.getInstance().getWalletBalance());
        assertTrue(form.isFinishing());

        PrivateCallBookedActivity done = (PrivateCallBookedActivity) ServicesFan.next(form);
        shown = TestApp.text(done);
        assertTrue(shown, shown.contains("Your 5 minute call request is waiting for a slot."));
        // The booked screen quotes the call's passbookId as its order id.
        assertTrue(shown, shown.contains("Your order Id - " + booked.passbookId));
        // The requests button opens the call list and closes the booked screen.
        done.findViewById(R.id.tv_requests_btn).performClick();
        assertEquals(PrivateCallListActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    /**
     * Does a depth-first search for the first ListView in a view tree. A view that is not a
     * ViewGroup ends the loop at once, and null means no ListView was found.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLongerCallPickedFromTheRateCardCostsItsOwnRate() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        RequestPrivateCallActivity form = ServicesFan.open(RequestPrivateCallActivity.class);
        form.findViewById(R.id.tv_duration).performClick();
        // The duration choices open as a popup window, so the newest view that the window manager
        // holds is that popup's root.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(form.getWindowManager())).getViews();
        ListView durations = list(windows.get(windows.size() - 1));
        // There are two choices; position 1 is the second one, the 10-minute call.
        assertEquals(2, durations.getAdapter().getCount());
        durations.performItemClick(null, 1, 1);
        assertTrue(TestApp.text(form).contains("10 minutes"));
        fill(form);

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(2);

        assertEquals(Integer.valueOf(1800), calls(token).get(0).coins);
        // The 10-minute call costs 1800 coins, so 9000 - 1800 = 7200.
        assertEquals("7200", ServicesFan.coins(token));
    }

    @Test
    public void formChecksTheMobileNumberAndTooFewCoinsOfferARecharge() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.POOR);
        RequestPrivateCallActivity form = ServicesFan.open(RequestPrivateCallActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_recharge_now).getVisibility());
        fill(form);
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("98-00");
        // A malformed number is refused as soon as the button is tapped, before any coin check, so
        // no TestApp.run is needed.
        form.findViewById(R.id.ll_request_btn).performClick();
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_phone_num)).setText("9800000001");
        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(1);

        // With a valid number, POOR's 320 coins cannot pay the 1000 for the default call, so
        // nothing is booked and the balance stays 320.
        assertTrue(TestApp.text(form), TestApp.text(form).contains("Not Enough Coins"));
        assertTrue(calls(token).isEmpty());
        assertEquals("320", ServicesFan.coins(token));
    }

    @Test
    public void enoughCoinsForTheDefaultCallButNotTheChosenOneOfferARecharge() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.POOR);
        // Buying coins_1300 brings POOR to 320 + 1300 = 1620, which covers the default 1000 but
        // not the 1800 of the 10-minute call chosen below. The singleton is updated before the
        // form opens, so the form starts from that balance.
        CoinPurchases.buy(token, "pk-4", "coins_1300", "499");
        SingletonUserInfo.getInstance().setUpWalletBalance(ServicesFan.coins(token));
        RequestPrivateCallActivity form = ServicesFan.open(RequestPrivateCallActivity.class);
        form.findViewById(R.id.tv_duration).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(form.getWindowManager())).getViews();
        list(windows.get(windows.size() - 1)).performItemClick(null, 1, 1);
        fill(form);

        form.findViewById(R.id.ll_request_btn).performClick();
        TestApp.run(2);

        assertTrue(TestApp.text(form), TestApp.text(form).contains("Not Enough Coins"));
        assertTrue(calls(token).isEmpty());
        // The refusal charges nothing, so the balance stays 1620.
        assertEquals("1620", ServicesFan.coins(token));
    }
}
