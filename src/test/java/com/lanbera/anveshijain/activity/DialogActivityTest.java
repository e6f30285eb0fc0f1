/*
 * Opens the enlarged profile photo screen with an intent whose image extra points at a photo on
 * the local server, then checks its size and that a drawable was loaded.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ImageView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.stub.server.LocalServers;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile photo shown large: a full-width square loaded from the photo's address. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void theProfilePhotoIsShownAsAFullWidthSquare() {
        // The backend base URL ends in api/1.0/; swapping that suffix for the media path gives the
        // photo's address on the same server.
        String photo = LocalServers.backend().getBaseUrl().replace("api/1.0/", "media/fans/fan-1.jpg");
        DialogActivity screen = TestApp.open(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("image", photo));
        TestApp.run(2);

        ImageView image = screen.findViewById(R.id.iv_profile_dialog);
        // The image height is set from the display width, which makes the full-width image square.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, image.getLayoutParams().height);
        assertNotNull("the photo has loaded", image.getDrawable());
    }
}
