/*
 * Exercises the paid direct-line tab of HomeScreen: a text message, a sticker, a gallery photo,
 * and a send with too few coins. Each test signs in through ServicesFan, opens the tab with line,
 * and acts on its views. It then checks the outcome three ways: the room history read back from
 * the backend with room, the coin balance on the server and in SingletonUserInfo, and what the
 * screen shows. The photo test fakes the gallery by registering a PNG stream and an orientation
 * cursor for one content URI before delivering the picker's result.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.activity.ServicesFan;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The direct line tab of HomeScreen: paid text, sticker and photo messages to the artist. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDirectLineTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** What the backend holds in the fan's room, oldest first. */
    private static List<BucketInnerContent> room() throws IOException {
        // Reads page 1 of the history using the room_id the app stored in shared preferences; if
        // none is stored, the empty default is sent.
        Map<String, String> query = new HashMap<>();
        query.put("page", "1");
        String roomId = PPSharedPreference.getInstance().getSharedPreferences().getString("room_id", "");
        return PostApiClient.get().getChatHistory(roomId, query).execute().body().data.list;
    }

    private static View line(HomeScreen home) {
        // Opening the tab and then running pending work once lets its initial loading finish
        // before any view is read.
        View tab = ServicesFan.tab(home, "directline", FragmentDirectLine.class).getView();
        TestApp.run(1);
        return tab;
    }

    /** The picture of the fan's row just sent (the artist's notice of a first message is below it), once loaded. */
    private static void pictureShown(View tab) {
        // HomeScreenTest.until waits until the row's image view has been given a drawable, so the
        // check does not depend on when the load completes.
        ImageView picture = ServicesFan.row(tab.findViewById(R.id.rcv_chats), 1).findViewById(R.id.iv_chat_image);
        HomeScreenTest.until(() -> picture.getDrawable() != null);
    }

    @Test
    public void aTextMessageIsPaidForAndReachesTheArtist() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        View tab = line(home);
        assertEquals("the page hides the home behind it", PixelFormat.OPAQUE, tab.getBackground().getOpacity());
        EditText input = tab.findViewById(R.id.edt_message);
        input.setText("Loving the new album, can't stop listening!");

        tab.findViewById(R.id.lly_send_msg).performClick();
        TestApp.run(2);

        List<BucketInnerContent> messages = room();
        // Index 0 is the fan's message and index 1 the artist's reply, given the oldest-first
        // order.
        assertEquals("Loving the new album, can't stop listening!", messages.get(0).message);
        assertEquals("producer", messages.get(1).message_by);
        // The server balance and the cached singleton balance are both asserted at 8990, so the
        // app must update its local copy after paying as well as the server.
        assertEquals("8990", ServicesFan.coins(token));
        assertEquals("8990", SingletonUserInfo.getInstance().getWalletBalance());
        assertEquals("", input.getText().toString());
        String shown = TestApp.text(home);
        assertTrue(shown, shown.contains("Your message has reached Aria."));
        assertTrue(shown, shown.contains("Loving the new album, can't stop listening!"));
    }

    @Test
    public void aStickerCostsItsOwnPriceAndShowsInTheChat() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        View tab = line(ServicesFan.home());
        RecyclerView stickers = tab.findViewById(R.id.rcv_upfront_sticker);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.llStickers).getVisibility());
        // Six stickers are offered; clicking row 2 picks the third, whose image URL must end in
        // st-3.png and be stored with type gift.
        assertEquals(6, stickers.getAdapter().getItemCount());

        ServicesFan.row(stickers, 2).performClick();
        TestApp.run(2);
        pictureShown(tab);

        assertTrue(room().get(0).message, room().get(0).message.endsWith("/media/stickers/st-3.png"));
        assertEquals("gift", room().get(0).type);
        assertEquals("8990", ServicesFan.coins(token));
        assertEquals("8990", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void aPhotoFromTheGalleryIsPreviewedThenSentForTheMessagePriceAndShown() throws Exception {
        String token = ServicesFan.signIn(ServicesFan.RICH);
        HomeScreen home = ServicesFan.home();
        View tab = line(home);
        // The storage permission is granted before the attachment click so the click can go
        // straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.findViewById(R.id.iv_attachment).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // The picked URI is backed by a shadow resolver that serves a 120 by 80 PNG for it and a
        // cursor holding one orientation value of 0, so the app can both read the bytes and query
        // the rotation.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(Collections.singletonList(MediaStore.Images.Media.ORIENTATION));
        gallery.setResults(new Object[][]{{0}});
        shadowOf(home.getContentResolver()).setCursor(photo, gallery);
        // receiveResult delivers the pick to HomeScreen as if the fan had chosen this photo; the
        // run that follows lets the preview dialog appear.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        TestApp.run(2);

        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(TestApp.text(home).contains("terms of use"));
        preview.findViewById(R.id.ll_send).performClick();
        TestApp.run(2);
        pictureShown(tab);

        BucketInnerContent sent = room().get(0);
        assertEquals("photo", sent.type);
        // The stored message is a path under /files/ on the stub server rather than the local
        // content URI.
        assertTrue(sent.message, sent.message.contains("/files/"));
        assertEquals("8990", ServicesFan.coins(token));
    }

    @Test
    public void withTooFewCoinsTheMessageWaitsForARecharge() throws Exception {
        // This fan has no coins, so the send must stop at the recharge prompt.
        String token = ServicesFan.signIn("kabir@fans.example");
        HomeScreen home = ServicesFan.home();
        View tab = line(home);
        ((EditText) tab.findViewById(R.id.edt_message)).setText("Hello!");

        tab.findViewById(R.id.lly_send_msg).performClick();
        TestApp.run(1);

        assertTrue(TestApp.text(home), TestApp.text(home).contains("You need 10 coins for this."));
        // Nothing reaches the room and the balance stays 0, showing that no message is posted and
        // no coins are charged.
        assertTrue(room().isEmpty());
        assertEquals("0", ServicesFan.coins(token));
    }
}
