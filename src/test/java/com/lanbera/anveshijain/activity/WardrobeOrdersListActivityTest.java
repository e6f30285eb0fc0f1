/*
 * Tests the fan's wardrobe order list against seeded data: a rich fan with an order, a poor fan
 * with none, and a reseeded case with more orders than one page. Each test signs in through
 * ServicesFan and opens the screen through it. The reseed runs before that so the screen loads the
 * altered data.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "My orders": the fan's wardrobe orders from the backend, and help for one of them. */
@RunWith(RobolectricTestRunner.class)
public class WardrobeOrdersListActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void ordersShowTheirDeliveryAndGetHelpForTheOrder() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        WardrobeOrdersListActivity orders = ServicesFan.open(WardrobeOrdersListActivity.class);
        String shown = TestApp.text(orders);
        // A row reads name, price and order id on consecutive lines.
        assertTrue(shown, shown.contains("Signed cap\n800\nwo-1"));
        assertTrue(shown, shown.contains("shipped"));

        // The help link on row 0 passes that order's id to the help screen.
        ServicesFan.row(orders.findViewById(R.id.rcv_wardrobe_orders), 0).findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(orders).getNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("wo-1", help.getStringExtra("ORDER_ID"));
    }

    @Test
    public void aFanWithoutOrdersIsToldSo() throws Exception {
        ServicesFan.signIn(ServicesFan.POOR);
        WardrobeOrdersListActivity orders = ServicesFan.open(WardrobeOrdersListActivity.class);
        assertTrue(TestApp.text(orders), TestApp.text(orders).contains("You have not placed any orders yet"));
    }

    @Test
    public void withMoreThanAPageOfOrdersTheLoadingRowAtTheEndIsShown() throws Exception {
        TestApp.reseed(seed -> {
            for (JsonElement fan : seed.getAsJsonArray("customers")) {
                JsonArray orders = fan.getAsJsonObject().getAsJsonArray("orders");
                // Fans without an orders array are skipped by the null check. Every other fan gets
                // eleven copies of its first order with ids wo-2 through wo-12, so a fan seeded
                // with one order ends with 12.
                for (int i = 2; orders != null && i <= 12; i++) {
                    JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
                    order.addProperty("_id", "wo-" + i);
                    orders.add(order);
                }
            }
        });
        ServicesFan.signIn(ServicesFan.RICH);
        WardrobeOrdersListActivity orders = ServicesFan.open(WardrobeOrdersListActivity.class);
        RecyclerView list = orders.findViewById(R.id.rcv_wardrobe_orders);
        // The first page shows 10 of the 12 orders, followed by one loading row.
        assertEquals("ten orders and the loading row", 11, list.getAdapter().getItemCount());

        list.scrollToPosition(10);
        // Nothing further is asserted; the test relies on ServicesFan.row returning the loading
        // row at position 10 once it is scrolled into view.
        ServicesFan.row(list, 10);
    }
}
