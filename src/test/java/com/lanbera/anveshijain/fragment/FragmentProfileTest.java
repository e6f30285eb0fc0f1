/*
 * Exercises the older profile page through ProfileActivity against the local stub servers. Tests
 * sign a fan in, open the page, and click its rows or dialogs. They then verify both the screen
 * and the backend: profile fields are read back with getUserProfileV2, a password change is proved
 * by logging in with the new password, and each row's started activity or store link is checked.
 * The last test runs signed out and expects a login prompt dialog in place of any navigation.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ActivityPurchaseCoins;
import com.lanbera.anveshijain.activity.DialogActivity;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PaytmWalletActivity;
import com.lanbera.anveshijain.activity.ProfileActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The older profile page, shown by ProfileActivity (nothing starts it; opened as the system would). */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private static ProfileActivity open() {
        return TestApp.open(ProfileActivity.class, ProfileActivity.makeIntent());
    }

    /**
     * Clicks the view and returns the class of the activity it started; each call consumes one
     * started intent, so calls must match clicks one to one.
     */
    private static String next(ProfileActivity profile, int view) {
        profile.findViewById(view).performClick();
        return shadowOf(profile).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSignedInFanSeesTheirProfileAndPicture() throws IOException {
        TestApp.signIn("riya@fans.example");
        ProfileActivity profile = open();

        String screen = TestApp.text(profile);
        assertTrue(screen, screen.contains("Riya"));
        assertTrue(screen, screen.contains("Arms Id: riya@fans.example"));
        profile.findViewById(R.id.imgUserProfile).performClick();
        Intent picture = shadowOf(profile).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(SingletonUserInfo.getInstance().getUserDetails().picture, picture.getStringExtra("image"));
    }

    @Test
    public void theEditedNameAndGenderAreSaved() throws IOException {
        String token = TestApp.signIn("riya@fans.example");
        TestApp.open(HomeScreen.class, new Intent());
        ProfileActivity profile = open();
        profile.findViewById(R.id.ll_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText first = edit.findViewById(R.id.ed_first_name);
        // The dialog opens with the stored first name, showing it is filled from the profile.
        assertEquals("Riya", first.getText().toString());
        first.setText("Rhea");
        edit.findViewById(R.id.rb_female).performClick();

        edit.findViewById(R.id.btn_submit).performClick();
        TestApp.run(2);

        // Success is checked in several places: the dialog closes, a toast appears, the server
        // record changes, the cached SingletonUserInfo changes, and the page text changes.
        assertFalse(edit.isShowing());
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        UserData saved = PostApiClient.get().getUserProfileV2(token, "3.0.9").execute().body().data.customer;
        assertEquals("Rhea", saved.first_name);
        assertEquals("Female", saved.gender);
        assertEquals("Rhea", SingletonUserInfo.getInstance().getUserDetails().first_name);
        assertTrue(TestApp.text(profile).contains("Rhea"));
    }

    @Test
    public void anEmptyLastNameIsNotSent() throws IOException {
        String token = TestApp.signIn("riya@fans.example");
        ProfileActivity profile = open();
        profile.findViewById(R.id.ll_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.ed_last_name)).setText(" ");

        edit.findViewById(R.id.btn_submit).performClick();
        TestApp.run(1);

        // The dialog stays open with a toast and the server keeps the earlier last name, so no
        // update was sent.
        assertTrue(edit.isShowing());
        assertEquals("Last Name must not be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("Kapoor", PostApiClient.get().getUserProfileV2(token, "3.0.9").execute().body().data.customer.last_name);
    }

    @Test
    public void theFanChangesTheirPassword() throws IOException {
        // A new account with a known password is created through the API first, since the change
        // dialog asks for the current password.
        Map<String, String> signUp = new HashMap<>();
        signUp.put("first_name", "Tara");
        signUp.put("email", "tara@mail.example");
        signUp.put("password", "first1pass");
        signUp.put("password_confirmation", "first1pass");
        signUp.put("identity", "email");
        PostApiClient.get().createNewUser(signUp, "3.0.9").execute();
        TestApp.signIn("tara@mail.example");
        ProfileActivity profile = open();

        profile.findViewById(R.id.txtChangePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText("first1pass");
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("second2pass");
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("second2pass");
        dialog.findViewById(R.id.tv_change_password).performClick();
        TestApp.run(2);

        assertFalse(dialog.isShowing());
        assertTrue(TestApp.text(profile).contains("Your password has been changed."));
        Map<String, String> login = new HashMap<>();
        login.put("email", "tara@mail.example");
        login.put("password", "second2pass");
        login.put("identity", "email");
        // A 200 from logging in with the new password proves the change reached the server.
        assertEquals(200, PostApiClient.get().login(login, "3.0.9").execute().code());
    }

    @Test
    public void theRowsOpenWalletCoinsAndStore() throws IOException {
        TestApp.signIn("riya@fans.example");
        ProfileActivity profile = open();

        assertEquals(PaytmWalletActivity.class.getName(), next(profile, R.id.nav_ll_wallet));
        assertEquals(ActivityPurchaseCoins.class.getName(), next(profile, R.id.layoutBuyCoins));
        // The rate row opens a market link for the app's own package id.
        profile.findViewById(R.id.txtRateUs).performClick();
        assertEquals("market://details?id=com.lanbera.anveshijain",
                shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.txtBookMark).performClick();
        // The bookmark row only shows a toast.
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignedOutFanIsAskedToLogInForCoinsAndEditing() {
        // No sign-in here, so the page runs with no cached user.
        ProfileActivity profile = open();

        profile.findViewById(R.id.layoutBuyCoins).performClick();
        assertTrue(TestApp.text(profile).contains("Please log in to continue."));
        // The first prompt is dismissed so the next check sees a newly shown dialog.
        ShadowDialog.getLatestDialog().dismiss();
        profile.findViewById(R.id.ll_edit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestApp.text(profile).contains("Please log in to continue."));
        // Neither click started an activity.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
