/*
 * Robolectric tests of PreviewActivity, opened the way a tab opens it. preview() fetches a photo's
 * content from the backend, builds a BucketContentsData from it, sets its source and passes it to
 * Utils.showContentImagePreview from a bare activity. It then opens the intent that call started.
 * The tests then check the name, the like count before and after a tap, the comments intent, and
 * that likes and comments are hidden for an Instagram source.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.models.GetLikes;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-screen photo preview: the photo and its name, like and comments. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** Opens the preview of a photo as a tab does, through Utils.showContentImagePreview. */
    private static PreviewActivity preview(String contentId, String source) throws Exception {
        // The content comes from the notification detail endpoint, with the fixed id, "android"
        // and "3.0.9" as its other arguments, and is turned into the same BucketContentsData type
        // the tabs hold.
        BucketContentsData photo = Utils.getBucketDataObject(null, "photos", "", ApiClient.get()
                .getNotificationDetail(contentId, "5cda8e156338905d962b9472", "android", "3.0.9").execute().body().data.content);
        // source is set before the preview opens; the instagram test shows that it decides whether
        // the like and comment bar is shown.
        photo.source = source;
        // A bare, fully set-up Activity is the starting context; showContentImagePreview starts
        // the preview from it, and its next started intent is opened.
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.showContentImagePreview(tab, photo);
        return TestApp.open(PreviewActivity.class, shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void aSignedInFanLikesThePhotoShownWithItsName() throws Exception {
        TestApp.signIn("meera@fans.example");
        PreviewActivity activity = preview("c-photo-1", "custom");
        assertTrue(TestApp.text(activity), TestApp.text(activity).contains("Red carpet"));
        TextView likes = activity.findViewById(R.id.tvLikeCount);
        // trim() is used because the count view's text may carry surrounding spaces; this photo
        // starts with 3 likes.
        assertEquals("3", likes.getText().toString().trim());

        likes.performClick();
        TestApp.run(1);

        assertEquals("4", likes.getText().toString().trim());
        // Reading the likes back from the backend shows the tap reached the server, not only the
        // counter on screen.
        GetLikes atBackend = ApiClient.get().getLikes("5cda8e156338905d962b9472", "android", "c-photo-1", 1, 15, "3.0.9")
                .execute().body();
        assertEquals("Meera", atBackend.data.list.get(0).customer.first_name);
    }

    @Test
    public void theCommentCountOpensTheCommentsOfThePhoto() throws Exception {
        PreviewActivity activity = preview("c-photo-1", "custom");

        activity.findViewById(R.id.tvCommentCount).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c-photo-1", next.getStringExtra("CONTENT_ID"));
    }

    @Test
    public void aPostFromInstagramShowsNoLikesOrComments() throws Exception {
        PreviewActivity activity = preview("c-photo-1", "instagram");

        // For an instagram source the whole like and comment row is GONE, not just empty.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_like_comment).getVisibility());
    }
}
