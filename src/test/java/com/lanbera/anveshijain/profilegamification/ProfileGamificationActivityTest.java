/*
 * Opens ProfileGamificationActivity the way the app does, from ProfileActivityNew's edit row, and
 * checks what the form saves, fetches, shares and uploads. The @Before method signs in, opens
 * HomeScreen and builds the profile screen through an ActivityController so it can be paused and
 * resumed around the form. openForm clicks the edit row, keeps the started intent in edit, pauses
 * the profile and opens the form from that intent, and a test that saves hands the form's result
 * back through edit. atBackend reads the profile with the token from sign-in, so assertions check
 * the server's copy.
 */
package com.lanbera.anveshijain.profilegamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.activity.ProfileActivityNew;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.stub.server.LocalServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The profile completion form, opened from the profile screen's edit row. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGamificationActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private String token;
    /**
     * Kept as a controller, not only the activity, so a test can pause the profile while the form
     * is in front and resume it afterwards.
     */
    private ActivityController<ProfileActivityNew> profileScreen;
    private ProfileActivityNew profile;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("riya@fans.example");
        TestApp.open(HomeScreen.class, new Intent());
        profileScreen = Robolectric.buildActivity(ProfileActivityNew.class, ProfileActivityNew.makeIntent()).setup();
        profile = profileScreen.get();
    }

    /**
     * Set only by openForm; the save test uses it to route the form's result back to the profile
     * screen.
     */
    private ShadowActivity.IntentForResult edit;

    private ProfileGamificationActivity openForm() {
        profile.findViewById(R.id.ll_edit).performClick();
        edit = shadowOf(profile).getNextStartedActivityForResult();
        // The profile is paused as it would be with the form on top; the save test resumes it at
        // the end and only then checks the shown name.
        profileScreen.pause();
        // The form must be started for result with request code 311, and receiveResult later uses
        // this same intent to reach the profile.
        assertEquals(311, edit.requestCode);
        return TestApp.open(ProfileGamificationActivity.class, edit.intent);
    }

    private UserData atBackend() throws IOException {
        // The token comes from the @Before sign-in, so this reads that signed-in user's profile.
        return PostApiClient.get().getUserProfileV2(token, "3.0.9").execute().body().data.customer;
    }

    @Test
    public void theCompletedFormIsSavedAndTheProfileShowsIt() throws IOException {
        ProfileGamificationActivity form = openForm();
        assertTrue(TestApp.text(form).contains("Kapoor"));
        ((EditText) form.findViewById(R.id.et_fname)).setText("Rhea");
        form.findViewById(R.id.tv_select_gender).performClick();
        // The gender choices are a ListPopupWindow on the application; item 0 is the one the
        // backend then holds as male.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        form.findViewById(R.id.ll_select_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May and the backend is expected to hold
        // 2001-05-20 00:00:00.
        picker.updateDate(2001, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(1);

        form.findViewById(R.id.tv_update_btn).performClick();
        TestApp.run(2);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        UserData saved = atBackend();
        assertEquals("Rhea", saved.first_name);
        assertEquals("male", saved.gender);
        assertEquals("2001-05-20 00:00:00", saved.dob);
        assertEquals("Rhea", SingletonUserInfo.getInstance().getUserDetails().first_name);
        // The profile sees the form's result only once it is handed back through edit, and resume
        // then makes it show the new first name.
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        profileScreen.resume();
        assertTrue(TestApp.text(profile).contains("Rhea"));
    }

    @Test
    public void withNoDetailsAtHandTheFormFetchesAndShowsTheFansData() {
        profile.findViewById(R.id.ll_edit).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The cached user details and the stored referral link are cleared after the intent is
        // built but before the form opens, so the form has to load the data itself.
        SingletonUserInfo.getInstance().setUserDetails(null);
        PPSharedPreference.getInstance().getSharedPreferences().edit().remove("referral_link").apply();

        ProfileGamificationActivity form = TestApp.open(ProfileGamificationActivity.class, intent);

        String shown = TestApp.text(form);
        assertTrue(shown, shown.contains("Kapoor"));
    }

    @Test
    public void theReferAndEarnRowSharesTheFansReferralLink() {
        ProfileGamificationActivity form = openForm();
        TextView link = form.findViewById(R.id.tv_refer_earn);
        // The referral link appears in the row later, so the test waits until it starts with the
        // local server's address.
        HomeScreenTest.until(() -> link.getText().toString().startsWith("http://127.0.0.1:"));
        String shown = link.getText().toString();
        assertTrue(shown, shown.contains("deeplink=referral")
                && shown.contains("content_id=" + SingletonUserInfo.getInstance().getUserDetails()._id));

        // The share icon starts an ACTION_SEND intent whose text is exactly the link shown in the
        // row.
        form.findViewById(R.id.iv_refer_earn).performClick();

        Intent send = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFirstNameShorterThanThreeLettersIsNotSent() throws IOException {
        ProfileGamificationActivity form = openForm();
        ((EditText) form.findViewById(R.id.et_fname)).setText("Ri");

        // The name just typed has two letters, one short of the three the form requires, so Update
        // shows the error and the backend keeps the earlier first name.
        form.findViewById(R.id.tv_update_btn).performClick();
        TestApp.run(1);

        String shown = TestApp.text(form);
        assertTrue(shown, shown.contains("First name should contain at least 3 characters (no spaces allowed)"));
        assertEquals("Riya", atBackend().first_name);
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploaded() throws IOException {
        // Both permissions are granted up front so choosing a picture does not stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 JPEG is written to the cache directory so the picked Uri points at a real
            // image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProfileGamificationActivity form = openForm();
        form.findViewById(R.id.iv_photo).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.tv_choose_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The picked image comes back as a file Uri in the result's data.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.tv_update_btn).performClick();
        TestApp.run(2);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String picture = atBackend().picture;
        // The uploaded picture's URL is the backend base URL with api/1.0/ replaced by files/, and
        // the local user details must hold the same URL.
        assertTrue(picture, picture.startsWith(LocalServers.backend().getBaseUrl().replace("api/1.0/", "files/")));
        assertEquals(picture, SingletonUserInfo.getInstance().getUserDetails().picture);
    }
}
