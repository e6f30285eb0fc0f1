/*
 * Tests the in-app web page by opening it with the "webURL" and "webTITLE" extras and inspecting
 * its WebView through Robolectric shadows. Link handling is exercised by calling the page's
 * WebViewClient directly, and the menu by calling the popup listener. The recharge flow is
 * exercised by reporting a finished page whose URL carries a status. The activity's tvHeaderTitle,
 * mWebview and tvOption fields are read directly.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The in-app web page: its links, its menu and the coins recharge page. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private static WebLinkActivity open(String url, String title) {
        return TestApp.open(WebLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class)
                .putExtra("webURL", url).putExtra("webTITLE", title));
    }

    @Test
    public void aPageOpensWithItsTitleAndItsPhoneAndMailLinksLeaveForTheirApps() {
        // Builds a page URL on the local backend by replacing the API path with a pages path.
        String url = LocalServers.backend().getBaseUrl().replace("api/1.0/", "pages/tickets");
        WebLinkActivity page = open(url, "Tour tickets");
        assertEquals("Tour tickets", page.tvHeaderTitle.getText().toString());
        assertEquals(url, shadowOf(page.mWebview).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.mWebview).getWebViewClient();
        // A true result means the WebView does not load the tel: link itself; a dial intent is
        // started instead.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebview, "tel:+911234567890"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());
        // A mailto: link becomes a send intent with the address as the first EXTRA_EMAIL entry.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebview, "mailto:tickets@vendor.example"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("tickets@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theMenuCopiesTheLinkOrOpensItInTheBrowser() {
        String url = LocalServers.backend().getBaseUrl().replace("api/1.0/", "pages/tickets");
        WebLinkActivity page = open(url, "Tour tickets");

        page.tvOption.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing the copy item puts the page URL on the clipboard and shows a toast.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_copy_link));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link Copied!", ShadowToast.getTextOfLatestToast());

        // The same popup object is used again for the second item, which sends the URL to an
        // external viewer.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_open_browser));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void aFinishedRechargeRefreshesTheWalletAndClosesThePage() throws Exception {
        TestApp.signIn("riya@fans.example");
        // Before loading, the recharge URL has the signed-in fan's email added to its path after
        // "/email=".
        WebLinkActivity page = open("https://recharge.vendor.example/coins", "Recharge");
        assertEquals("https://recharge.vendor.example/coins/email=riya@fans.example",
                shadowOf(page.mWebview).getLastLoadedUrl());

        // Only onPageFinished is called, with a URL whose apm_recharge_status=success marks the
        // recharge as done.
        shadowOf(page.mWebview).getWebViewClient().onPageFinished(page.mWebview,
                "https://recharge.vendor.example/done?apm_recharge_status=success");

        // The refresh and finish complete asynchronously, so the test waits until the page is
        // finishing before reading the balance.
        HomeScreenTest.until(page::isFinishing);
        // By then the cached balance must hold the backend's value for this fan, 320.
        assertEquals("320", SingletonUserInfo.getInstance().getWalletBalance());
    }
}
