/*
 * Tests the wardrobe item page with fans seeded as rich or poor in coins. item() fetches the store
 * listing through ApiClient and opens the page with the matching item as its "data" extra, as the
 * grid would. After a buy click, the tests check the backend through orders() and
 * ServicesFan.coins. They also check the page text and, on success, the wallet balance cached in
 * SingletonUserInfo.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.WardrobeList;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

/** A wardrobe item's page: buying it for coins, and what stops a purchase. */
@RunWith(RobolectricTestRunner.class)
public class WardrobeDetailsActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** The item's page as the wardrobe grid opens it, with the item the grid got from the backend. */
    private static WardrobeDetailsActivity item(String name) throws IOException {
        // Reads the first page of the store listing with an empty token. A name missing from that
        // page ends the test with an AssertionError naming the item.
        for (WardrobeList item : ApiClient.get().getWardrobeItems("", "android", "3.0.9", 1, "store").execute().body().data.lists) {
            if (name.equals(item.name)) {
                return TestApp.open(WardrobeDetailsActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), WardrobeDetailsActivity.class).putExtra("data", item));
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Fills the three delivery fields before a buy click. The last test shows the email field
     * being validated.
     */
    private static void deliverTo(WardrobeDetailsActivity page, String name, String phone, String email) {
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.et_email)).setText(email);
    }

    private static List<WardrobeList> orders(String token) throws IOException {
        // Reads the fan's first page of wardrobe orders from the backend, so results are checked
        // outside the app.
        return PostApiClient.get().getWardrobeOrders(token, "", "android", "3.0.9", 1).execute().body().data.lists;
    }

    @Test
    public void buyingPlacesTheOrderForDeliveryAndPaysForIt() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        WardrobeDetailsActivity page = item("Signed cap");
        String shown = TestApp.text(page);
        // The item's name and its price appear on consecutive lines.
        assertTrue(shown, shown.contains("Signed cap\n800"));
        assertTrue(shown, shown.contains("Orders are delivered in 10 to 15 working days."));
        // A mixed-case email is accepted here, unlike the malformed one in the last test.
        deliverTo(page, "Dev Malhotra", "9800000006", "Dev@Fans.Example");

        page.findViewById(R.id.btn_buy).performClick();
        TestApp.run(2);

        WardrobeList order = orders(token).get(0);
        assertEquals("Signed cap", order.product.name);
        assertEquals("ordered", order.delivery_info.delivery_status);
        // The cap costs 800 coins. After the purchase, 8200 remains both on the backend and in the
        // app's cached balance.
        assertEquals("8200", ServicesFan.coins(token));
        assertEquals("8200", SingletonUserInfo.getInstance().getWalletBalance());
        assertTrue(TestApp.text(page), TestApp.text(page).contains("Order placed"));
    }

    @Test
    public void soldOutItemCannotBeBought() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        WardrobeDetailsActivity page = item("Concert scarf");
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_soldout).getVisibility());
        // The buy button is disabled, so no purchase can start from this page.
        assertFalse(page.findViewById(R.id.btn_buy).isEnabled());
    }

    @Test
    public void wrongDeliveryDetailsOrTooFewCoinsStopThePurchase() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.POOR);
        WardrobeDetailsActivity page = item("Signed cap");
        deliverTo(page, "Riya Kapoor", "9800000001", "riya.at.fans");
        page.findViewById(R.id.btn_buy).performClick();
        // A malformed email is flagged on the field itself after the first click.
        assertEquals("Invalid email", ((EditText) page.findViewById(R.id.et_email)).getError().toString());

        ((EditText) page.findViewById(R.id.et_email)).setText("riya@fans.example");
        page.findViewById(R.id.btn_buy).performClick();
        // With a valid email the request goes out. The poor fan's 320 coins fall short of the 800
        // needed.
        TestApp.run(1);

        assertTrue(TestApp.text(page), TestApp.text(page).contains("You need 800 coins to order Signed cap."));
        // No order exists and the balance is unchanged at 320.
        assertTrue(orders(token).isEmpty());
        assertEquals("320", ServicesFan.coins(token));
    }
}
