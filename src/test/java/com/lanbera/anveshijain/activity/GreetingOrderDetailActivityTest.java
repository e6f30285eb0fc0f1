/*
 * Each order page is reached as a fan reaches it: order() signs in, opens the greetings list, taps
 * a row and takes the next started activity, so row 0 is a received greeting and row 1 a declined
 * one. The download tests go through the storage permission, the DownloadManager as shadowed by
 * Robolectric and the completion broadcast, checking the label, the queued request and whether a
 * second tap is refused or queues again. Sharing and help are checked through the intents the page
 * starts.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A greeting's order page, opened from "My greetings": its timeline, video, download and help. */
@RunWith(RobolectricTestRunner.class)
public class GreetingOrderDetailActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** The order page of the greeting at that row of "My greetings". */
    private static GreetingOrderDetailActivity order(int row) throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        VideoGreetingListActivity list = ServicesFan.open(VideoGreetingListActivity.class);
        ServicesFan.row(list.findViewById(R.id.rv_greetings), row).performClick();
        // ServicesFan.next gives the activity the list started, cast to the order page.
        return (GreetingOrderDetailActivity) ServicesFan.next(list);
    }

    @Test
    public void receivedGreetingPlaysAndDownloadsOnceStorageIsAllowed() throws Exception {
        GreetingOrderDetailActivity order = order(0);
        String shown = TestApp.text(order);
        assertTrue(shown, shown.contains("Video received"));

        order.findViewById(R.id.fl_video_received).performClick();
        Intent player = shadowOf(order).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/greetings/gr-1.mp4"));

        order.findViewById(R.id.ll_download).performClick();
        // The first tap, before the permission is granted, only asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(order).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow and then calling the result handler with code 11 resumes the
        // download that the first tap could not start.
        order.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TextView label = order.findViewById(R.id.tv_download);
        assertEquals("Downloading...", label.getText().toString());
        DownloadManager downloads = (DownloadManager) order.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The id of the single queued download ties together the query row, the shadow request and
        // the completion broadcast.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/media/greetings/gr-1.mp4"));
        // The destination file is named after the video's last path segment.
        assertEquals("gr-1.mp4", shadowOf(shadowOf(downloads).getRequest(id)).getDestination().getLastPathSegment());

        // A completion broadcast for that id turns the label to Downloaded.
        order.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestApp.run(1);
        assertEquals("Downloaded", label.getText().toString());
        // A second tap after success only shows a toast, and the request count stays at 1.
        order.findViewById(R.id.ll_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your video has already been downloaded"));
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void aFailedDownloadIsNotReportedAsDownloadedAndCanBeTriedAgain() throws Exception {
        // Granted up front, so the first tap queues the download at once without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GreetingOrderDetailActivity order = order(0);
        order.findViewById(R.id.ll_download).performClick();
        DownloadManager downloads = (DownloadManager) order.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        // The request is marked failed before the completion broadcast, so the page must check the
        // status rather than take the broadcast as success.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);

        order.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestApp.run(1);

        assertNotEquals("Downloaded", ((TextView) order.findViewById(R.id.tv_download)).getText().toString());
        order.findViewById(R.id.ll_download).performClick();
        // A second request is queued, so the failed download left the page ready to try again.
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void receivedGreetingsShareHandsItsLinkToTheSystemShare() throws Exception {
        GreetingOrderDetailActivity order = order(0);

        order.findViewById(R.id.ll_share).performClick();

        // The share intent appears only after background work, so the test waits for it with
        // HomeScreenTest.until.
        HomeScreenTest.until(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent send = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries a local-server link with the greetings deeplink and the video's
        // file name.
        assertTrue(text, text.contains("http://127.0.0.1:") && text.contains("deeplink=greetings")
                && text.contains("gr-1.mp4"));
    }

    @Test
    public void declinedGreetingShowsTheReasonHasNothingToDownloadAndGetsHelpForTheOrder() throws Exception {
        GreetingOrderDetailActivity order = order(1);
        String shown = TestApp.text(order);
        assertTrue(shown, shown.contains("Request declined"));
        assertTrue(shown, shown.contains("The date was too close to the request."));

        // A declined order has no video, so the download tap shows only the generic error toast.
        order.findViewById(R.id.ll_download).performClick();
        assertEquals(order.getString(R.string.txt_something_wrong), ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.cv_need_help).performClick();
        Intent help = shadowOf(order).getNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        // The help screen gets this order's id and Greetings as the capture type.
        assertEquals("pb-gr-2", help.getStringExtra("ORDER_ID"));
        assertEquals("Greetings", help.getStringExtra("CAPTURE_TYPE"));
    }
}
