/*
 * Collects a date of birth through a date picker, checks it here and then saves it to the user's
 * profile before going on to the home screen. selectDate fills selectedDob, and verify reads it.
 * verify runs its checks in a fixed order (a date chosen, the age rule, the network) and only then
 * posts. Every failure, whether local or from the server, ends up in the tvError line through
 * showError. Picking a new date hides that line again.
 */
package com.lanbera.anveshijain.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Age gate: asks the date of birth of a logged-in user who has none stored, or who is under 16.
 * Under 16 (by year, as the other gates count it) is refused; otherwise the dob is saved to the
 * profile and the user goes on to HomeScreen.
 */
public class ActivityDOBVerification extends RazrActivity {

    /**
     * The age is a plain difference of calendar years. A birth year 15 below the current one gives
     * 15 and is refused; a difference of 16 passes.
     */
    public static final int MINIMUM_AGE = 16;
    public String screenName = "DOB Verification Screen";
    public TextView tvDob, tvError;
    public CustomProgressBar progressBar;
    /**
     * Null until a date is picked. It also seeds the picker, so reopening it starts at the last
     * choice.
     */
    public Calendar selectedDob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_dob_verification);
        progressBar = new CustomProgressBar(this, getString(R.string.str_please_wait));
        tvDob = findViewById(R.id.tv_dob);
        tvError = findViewById(R.id.tv_dob_error);
        tvDob.setOnClickListener(v -> selectDate());
        findViewById(R.id.btn_dob_continue).setOnClickListener(v -> verify());
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    private void selectDate() {
        Calendar initial = selectedDob != null ? selectedDob : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            selectedDob = Calendar.getInstance();
            // Calendar months are zero-based, so the month shown is month + 1. For example, picker
            // month 0 is shown as 01.
            selectedDob.set(year, month, dayOfMonth);
            tvDob.setText(String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
            tvError.setVisibility(View.GONE);
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // Future dates cannot be picked, so the year difference in verify is never negative.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void verify() {
        if (selectedDob == null) {
            showError("Please select your date of birth.");
            return;
        }
        if (Calendar.getInstance().get(Calendar.YEAR) - selectedDob.get(Calendar.YEAR) < MINIMUM_AGE) {
            showError("You must be at least " + MINIMUM_AGE + " years old to use this app.");
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.str_network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // The server gets year-month-day with zero padding. For example, day 5 of month index 2
        // ends in -03-05.
        String dob = String.format(Locale.US, "%04d-%02d-%02d", selectedDob.get(Calendar.YEAR),
                selectedDob.get(Calendar.MONTH) + 1, selectedDob.get(Calendar.DAY_OF_MONTH));
        HashMap<String, RequestBody> fields = new HashMap<>();
        // The dob is sent as a plain-text request part. It is the only field in the map, and the
        // third argument to updateUserV2 is null.
        fields.put("dob", RequestBody.create(MediaType.parse("text/plain"), dob));
        // If no token is stored, an empty string is sent in its place.
        String token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        progressBar.showProgressBar();
        PostApiClient.get().updateUserV2(token, fields, null).enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseSuccess(Response<Login> response) {
                progressBar.hideProgressBar();
                Login body = response.body();
                // Success needs status_code 200 and a customer inside data. Anything else goes to
                // the else branch, even when the HTTP call itself succeeded.
                if (body != null && body.status_code == 200 && body.data != null && body.data.customer != null) {
                    // Stores the returned customer and recomputes the age from the dob the server
                    // returned, not from the one picked here.
                    SingletonUserInfo.getInstance().setUserDetails(body.data.customer);
                    Utils.setAgeDifference(body.data.customer.dob);
                    Intent intent = new Intent(ActivityDOBVerification.this, HomeScreen.class);
                    // Clearing the task means Back from HomeScreen cannot return to this gate.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Shows the server's message when there is one, and falls back to the generic
                    // text when the body or its message is null.
                    showError(body != null && body.message != null ? body.message : getString(R.string.txt_something_wrong));
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                progressBar.hideProgressBar();
                // The failure message from the callback is shown as it is.
                showError(message);
            }
        });
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }
}
