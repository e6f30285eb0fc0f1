/*
 * Opens the likes screen for one seeded content item and checks that each fan who liked it appears
 * in the screen's text.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fans who liked a content item (a screen nothing in the app opens; its extra is "_id"). */
@RunWith(RobolectricTestRunner.class)
public class ViewLikesActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void listsTheFansWhoLikedTheItem() {
        // The item id travels in the "_id" extra. The seed must hold likes for c-photo-1 from
        // these three fans.
        ViewLikesActivity activity = TestApp.open(ViewLikesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewLikesActivity.class).putExtra("_id", "c-photo-1"));
        // Runs queued work once more so the likes can be bound before the text is read.
        TestApp.run(1);

        String text = TestApp.text(activity);
        assertTrue(text, text.contains(" Riya"));
        assertTrue(text, text.contains(" Arjun"));
        assertTrue(text, text.contains(" Sana"));
    }
}
