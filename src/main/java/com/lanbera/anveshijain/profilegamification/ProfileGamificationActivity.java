/*
 * Shows an editable user profile, scores how complete it is, then uploads the edits as a multipart
 * request and hands the server's answer back to the caller. On create, views are bound and
 * listeners attached, and the form is filled either from the cached SingletonUserInfo user or from
 * a profile request. Each field gets a status icon and a flag in ProgressCalculator, and text
 * watchers, the date picker and the gender popup keep both current as the user edits. Email and
 * mobile are verified in OtpVerificationDuringGamificationActivity, and its result re-enters
 * onUpdateBtnClicked through two pending flags. Photos from the camera or gallery land in
 * photoFile and are attached to the upload, and the activity finishes with RESULT_OK and extras
 * once the server accepts the update.
 */
package com.lanbera.anveshijain.profilegamification;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.RazrActivity;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.ResponseData;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.CountryCustomDialog;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.TooltipWindow;
import com.lanbera.anveshijain.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Form state lives in fields shared by the listeners, the OTP and image activity results, and the
 * upload request.
 */
public class ProfileGamificationActivity extends RazrActivity {

    public static final String TAG = "ProfileGamification";
    /**
     * Result extra keys the caller reads after goToHome: whether the profile counts as complete,
     * the message to show, and the ResponseData returned by the server.
     */
    public static final String IS_PROFILE_COMPLETED = "profile_update_via_gamification";
    public static final String SUCCESS_MESSAGE = "success_message";
    /**
     * One request code serves both email and mobile verification; onActivityResult tells them
     * apart by the "type" extra the OTP screen returns.
     */
    public static final int RQ_VERIFY_OTP = 131;
    public static final String RESPONSE_DATA_OBJECT = "data_object";

    private ImageView profilePhoto;
    /**
     * Set when the user chooses Continue on the mobile prompt; a verified mobile result then
     * clears it and re-runs onUpdateBtnClicked.
     */
    private boolean mobileVerificationInProgress;
    /**
     * Same role for the email prompt: on a verified email result it is cleared, and the flow
     * continues either to onUpdateBtnClicked or to the mobile prompt.
     */
    private boolean emailVerificationDuringUpdate;
    private TextView updateButton;
    /**
     * Profile last passed to fillProfileData. onUpdateBtnClicked reads its verified flags and
     * refuses to go on while it is null, for example while the profile request is still pending.
     */
    UserData userDetails;
    private ImageView backButton;
    ProgressBar progressBar;
    EditText firstNameInput, lastNameInput, emailInput, mobileInput;
    TextView genderText;
    private TextView dobDayText, dobMonthText, dobYearText;
    private View dobLayout;
    CountryCustomDialog countryDialog;

    private final long MAX_ALLOWED_DATE = System.currentTimeMillis();
    /**
     * Request codes for the camera and gallery intents; both results go to displayProfilePicture,
     * which tells them apart by whether the Intent carries a Uri.
     */
    private final int PICK_IMAGE_CAMERA = 1, PICK_IMAGE_GALLERY = 2;
    /**
     * Folder name passed to Utils.getOutputMediaFileUri on the pre-Oreo camera path.
     */
    private final String IMAGE_DIRECTORY_NAME = "Star Fan";
    /**
     * Output Uri handed to the camera; on pre-Oreo devices displayProfilePicture decodes the photo
     * from its path.
     */
    private Uri fileUri;
    /**
     * Image chosen for upload. Null means no new photo, so callUpdateProfileApi sends no photo
     * part.
     */
    private File photoFile;

    // status icon for all fields
    private StatusIcon photoStatus, firstNameStatus, lastNameStatus, emailStatus, mobileStatus, dobStatus, genderStatus;
    /**
     * Each icon is paired with the StatusIcon holder of the same field; click handlers show a hint
     * only when that holder records the error drawable.
     */
    private ImageView photoStatusIcon, firstNameStatusIcon, lastNameStatusIcon, emailStatusIcon, mobileStatusIcon, dobStatusIcon, genderStatusIcon;
    TextView emailVerifyText, mobileVerifyText;

    private ListPopupWindow lpSelectGender;

    /**
     * Dialing code with a leading plus. +91 selects the exact 10-digit rule, and any other code
     * selects the 7 to 15 digit rule.
     */
    String countryCode;

    /**
     * Created in initialize before any text is set, because the watchers call it on every change,
     * including the changes fillProfileData causes.
     */
    ProgressCalculator progressCalculator;

    private ImageView photoInfoIcon, firstNameInfoIcon, lastNameInfoIcon, emailInfoIcon, phoneInfoIcon,
            dobInfoIcon, genderInfoIcon;
    private TextView countryCodeText, percentText;

    private TextView referEarnText;
    private String referLink;
    private ProgressBar referEarnProgress;
    private ImageView referEarnIcon;
    private RelativeLayout rootView;

    /**
     * The status holders are made at construction so they exist before any view or listener
     * touches them; +91 is the starting code until the country dialog changes it.
     */
    public ProfileGamificationActivity() {

        photoStatus = new StatusIcon();
        firstNameStatus = new StatusIcon();
        lastNameStatus = new StatusIcon();
        emailStatus = new StatusIcon();
        mobileStatus = new StatusIcon();
        dobStatus = new StatusIcon();
        genderStatus = new StatusIcon();

        countryCode = "+91";

        mobileVerificationInProgress = false;
        emailVerificationDuringUpdate = false;
    }

    ProgressBar emailVerifyProgress, mobileVerifyProgress;

    /**
     * Builds one watcher per input and dispatches on the watched view's id, so a single listener
     * class serves all four fields; any other id is ignored.
     */
    private TextWatcher addTextWatcher(final View view) {

        return new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                switch (view.getId()) {
                    case R.id.et_fname:
                        // Any three characters count here, spaces included, while
                        // onUpdateBtnClicked demands at least three letters only: "Al " passes
                        // this check but fails the update.
                        if (charSequence.length() < 3) {
                            firstNameStatusIcon.setVisibility(View.VISIBLE);
                            firstNameStatus.resId = R.drawable.ic_error;
                            firstNameStatusIcon.setImageResource(firstNameStatus.resId);
                            progressCalculator.setFirstNameAdded(false);
                        }
                        else {
                            firstNameStatusIcon.setVisibility(View.VISIBLE);
                            firstNameStatus.resId = R.drawable.ic_verifed_tick;
                            firstNameStatusIcon.setImageResource(firstNameStatus.resId);
                            progressCalculator.setFirstNameAdded(true);
                        }
                        // Recomputed after each keystroke so the bar reflects the flag just set.
                        progressCalculator.updateProgress();
                        break;
                    case R.id.et_lname:
                        if (charSequence.length() < 3) {
                            lastNameStatusIcon.setVisibility(View.VISIBLE);
                            lastNameStatus.resId = R.drawable.ic_error;
                            lastNameStatusIcon.setImageResource(lastNameStatus.resId);
                            progressCalculator.setLastNameAdded(false);
                        }
                        else {
                            lastNameStatusIcon.setVisibility(View.VISIBLE);
                            lastNameStatus.resId = R.drawable.ic_verifed_tick;
                            lastNameStatusIcon.setImageResource(lastNameStatus.resId);
                            progressCalculator.setLastNameAdded(true);
                        }
                        progressCalculator.updateProgress();
                        break;
                    case R.id.et_email:
                        // A well-formed address only offers the verify action and hides the icon.
                        // Progress is not changed here, because email counts only once it is
                        // verified through onActivityResult.
                        if (Utils.isValidEmail(charSequence)) {
                            emailVerifyText.setVisibility(View.VISIBLE);
                            emailStatusIcon.setVisibility(View.GONE);
                        }
                        else {
                            emailStatusIcon.setVisibility(View.VISIBLE);
                            emailVerifyText.setVisibility(View.GONE);
                            emailStatus.resId = R.drawable.ic_error;
                            emailStatusIcon.setImageResource(emailStatus.resId);
                        }
                        break;
                    case R.id.et_mobile:
                        String mobileString = charSequence.toString();

                        // Because && binds tighter than ||, +91 needs exactly 10 digits (which
                        // also satisfies 7 to 15), and other codes need 7 to 15 digits. With +91,
                        // "98765" shows the error; with +44, "1234567" shows the verify action.
                        if (countryCode.matches("\\+91") && mobileString.matches("((\\d){10})") == false
                                || mobileString.matches("((\\d){7,15})") == false) {
                            mobileStatusIcon.setVisibility(View.VISIBLE);
                            mobileVerifyText.setVisibility(View.GONE);
                            mobileStatus.resId = R.drawable.ic_error;
                            mobileStatusIcon.setImageResource(mobileStatus.resId);
                        }
                        else {
                            mobileVerifyText.setVisibility(View.VISIBLE);

                            mobileStatusIcon.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            public void afterTextChanged(Editable editable) {}
        };
    }

    /**
     * Binds every view from the layout set in onCreate. It must run before initialize, whose
     * listeners and ProgressCalculator use these fields.
     */
    private void findViews() {
        profilePhoto = findViewById(R.id.iv_photo);
        firstNameInput = findViewById(R.id.et_fname);
        lastNameInput = findViewById(R.id.et_lname);
        emailInput = findViewById(R.id.et_email);
        mobileInput = findViewById(R.id.et_mobile);
        dobDayText = findViewById(R.id.dob_day);
        dobMonthText = findViewById(R.id.dob_month);
        dobYearText = findViewById(R.id.dob_year);
        genderText = findViewById(R.id.tv_select_gender);
        referEarnText = findViewById(R.id.tv_refer_earn);

        photoStatusIcon = findViewById(R.id.iv_status_photo);
        firstNameStatusIcon = findViewById(R.id.iv_status_fname);
        lastNameStatusIcon = findViewById(R.id.iv_status_lname);
        emailStatusIcon = findViewById(R.id.iv_status_email);
        mobileStatusIcon = findViewById(R.id.iv_status_mobile_number);
        dobStatusIcon = findViewById(R.id.iv_status_dob);
        genderStatusIcon = findViewById(R.id.iv_status_gender);

        backButton = findViewById(R.id.iv_back);
        countryCodeText = findViewById(R.id.tv_code_select);
        dobLayout = findViewById(R.id.ll_select_dob);

        progressBar = findViewById(R.id.progress_bar);
        percentText = findViewById(R.id.tv_percent_completed);
        updateButton = findViewById(R.id.tv_update_btn);

        photoInfoIcon = findViewById(R.id.iv_info_profile_photo);
        firstNameInfoIcon = findViewById(R.id.iv_info_fname);
        lastNameInfoIcon = findViewById(R.id.iv_info_lname);
        emailInfoIcon = findViewById(R.id.iv_info_email);
        phoneInfoIcon = findViewById(R.id.iv_info_phone_num);
        dobInfoIcon = findViewById(R.id.iv_info_dob);
        genderInfoIcon = findViewById(R.id.iv_info_gender);

        referEarnProgress = findViewById(R.id.pb_refer_earn);
        referEarnIcon = findViewById(R.id.iv_refer_earn);
        rootView = findViewById(R.id.rl_root_view);

        emailVerifyText = findViewById(R.id.tv_verify_email);
        mobileVerifyText = findViewById(R.id.tv_verify_mobile);
        emailVerifyProgress = findViewById(R.id.pb_verify_email);
        mobileVerifyProgress = findViewById(R.id.pb_verify_mobile);

        countryCodeText = findViewById(R.id.tv_code_select);

        tv_title = findViewById(R.id.tv_title);
        // The caller may override the toolbar title through the "toolbar_title" extra; otherwise
        // the layout's text stays.
        if (getIntent().hasExtra("toolbar_title")) {
            tv_title.setText(getIntent().getStringExtra("toolbar_title"));
        }
    }

    private TextView tv_title;

    /**
     * Order matters here. Listeners are attached first so that later setText calls run the
     * watchers, and the calculator exists before fillProfileData feeds it. With no cached user,
     * the form is filled later from the profile response.
     */
    private void initialize() {
        setListeners();
        progressCalculator = new ProgressCalculator(progressBar, percentText);
        UserData userData = SingletonUserInfo.getInstance().getUserDetails();
        if (userData != null) {
            fillProfileData(userData);
        }
        else {
            callProfileApi();
        }
        // With no cached link and no user yet, this returns early; callProfileApi calls it again
        // once the profile arrives.
        showReferralLink();
    }

    /**
     * Sets each field, its status icon and its progress flag from the given profile, then redraws
     * progress once. setText here fires the text watchers, so each branch sets its icon afterwards
     * to override what the watcher chose. Any exception is only printed, which leaves the form
     * partly filled.
     */
    public void fillProfileData(UserData userData) {
        try {


            userDetails = userData;
            // A picture URL counts toward progress at once. Picasso falls back to the default user
            // drawable if the load fails, but the flag stays set.
            if (!TextUtils.isEmpty(userData.picture)) {
                Picasso.get().load(userData.picture).error(R.drawable.ic_default_user).into(profilePhoto);
                photoStatus.resId = R.drawable.ic_profile_image_verifed;
                photoStatusIcon.setImageResource(photoStatus.resId);
                photoStatusIcon.setVisibility(View.VISIBLE);
                progressCalculator.setPhotoAdded(true);
            }
            else {
                ImageUtils.loadDrawableImage(profilePhoto, R.drawable.ic_default_user);
                photoStatus.resId = R.drawable.ic_add_profile_image;
                photoStatusIcon.setImageResource(photoStatus.resId);
                photoStatusIcon.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(userDetails.first_name)) {
                firstNameInput.setText(userDetails.first_name);
                firstNameStatusIcon.setVisibility(View.VISIBLE);
                firstNameStatus.resId = R.drawable.ic_verifed_tick;
                firstNameStatusIcon.setImageResource(firstNameStatus.resId);
                progressCalculator.setFirstNameAdded(true);
            }
            else {
                firstNameStatusIcon.setVisibility(View.VISIBLE);
                firstNameStatus.resId = R.drawable.ic_error;
                firstNameStatusIcon.setImageResource(firstNameStatus.resId);
                progressCalculator.setFirstNameAdded(false);
            }

            if (!TextUtils.isEmpty(userDetails.last_name)) {
                lastNameInput.setText(userDetails.last_name);
                lastNameStatusIcon.setVisibility(View.VISIBLE);
                lastNameStatus.resId = R.drawable.ic_verifed_tick;
                lastNameStatusIcon.setImageResource(lastNameStatus.resId);
                progressCalculator.setLastNameAdded(true);
            }
            else {
                lastNameStatusIcon.setVisibility(View.VISIBLE);
                lastNameStatus.resId = R.drawable.ic_error;
                lastNameStatusIcon.setImageResource(lastNameStatus.resId);
                progressCalculator.setLastNameAdded(false);
            }

            // A verified email locks the input and shows a tick. An unverified one shows the error
            // icon and hides the verify action the watcher may have just shown. Only the verified
            // flag feeds progress, so an unverified address adds nothing.
            if (!TextUtils.isEmpty(userDetails.email)) {
                emailInput.setText(userDetails.email);
                if (userDetails.email_verified) {
                    emailInput.setEnabled(false);
                    emailStatusIcon.setVisibility(View.VISIBLE);
                    emailVerifyText.setVisibility(View.GONE);
                    emailStatus.resId = R.drawable.ic_verifed_tick;
                    emailStatusIcon.setImageResource(emailStatus.resId);
                }
                else {
                    emailStatusIcon.setVisibility(View.VISIBLE);
                    emailVerifyText.setVisibility(View.GONE);
                    emailStatus.resId = R.drawable.ic_error;
                    emailStatusIcon.setImageResource(emailStatus.resId);
                }
                progressCalculator.setEmailVerified(userDetails.email_verified);
            }
            else {
                // With no email, the progress flag is not touched at all.
                emailStatusIcon.setVisibility(View.VISIBLE);
                emailStatus.resId = R.drawable.ic_error;
                emailStatusIcon.setImageResource(emailStatus.resId);
            }

            if (!TextUtils.isEmpty(userDetails.mobile)) {
                mobileInput.setText(userDetails.mobile);
                // A verified number also drops the country-code click listener, so the code can no
                // longer be changed.
                if (userDetails.mobile_verified) {
                    mobileInput.setEnabled(false);
                    countryCodeText.setOnClickListener(null);
                    mobileStatusIcon.setVisibility(View.VISIBLE);
                    mobileStatus.resId = R.drawable.ic_verifed_tick;
                    mobileVerifyText.setVisibility(View.GONE);
                    mobileStatusIcon.setImageResource(mobileStatus.resId);
                }
                else {
                    mobileStatusIcon.setVisibility(View.VISIBLE);
                    mobileVerifyText.setVisibility(View.GONE);
                    mobileStatus.resId = R.drawable.ic_error;
                    mobileStatusIcon.setImageResource(mobileStatus.resId);
                }
                progressCalculator.setNumberVerified(userDetails.mobile_verified);
            }
            else {
                mobileStatusIcon.setVisibility(View.VISIBLE);
                mobileStatus.resId = R.drawable.ic_error;
                mobileStatusIcon.setImageResource(mobileStatus.resId);
            }

            // setDob also records selectedDateInMillis, which the picker and the upload reuse.
            if (!TextUtils.isEmpty(userDetails.dob)) {

                setDob();
                dobStatusIcon.setVisibility(View.VISIBLE);
                dobStatus.resId = R.drawable.ic_verifed_tick;
                dobStatusIcon.setImageResource(dobStatus.resId);
                progressCalculator.setDobAdded(true);
            }
            else {
                dobStatusIcon.setVisibility(View.VISIBLE);
                dobStatus.resId = R.drawable.ic_error;
                dobStatusIcon.setImageResource(dobStatus.resId);
                progressCalculator.setDobAdded(false);
            }

            // The stored values "male" and "female" map to indexes 0 and 1 of genders. Any other
            // non-empty value leaves the label unchanged but still counts as added.
            if (!TextUtils.isEmpty(userDetails.gender)) {
                if (userDetails.gender.equals("male")) {
                    genderText.setText(genders.get(0));
                }
                else if (userDetails.gender.equals("female")) {
                    genderText.setText(genders.get(1));
                }
                genderStatusIcon.setVisibility(View.VISIBLE);
                genderStatus.resId = R.drawable.ic_verifed_tick;
                genderStatusIcon.setImageResource(genderStatus.resId);
                progressCalculator.setGenderAdded(true);
            }
            else {
                genderStatusIcon.setVisibility(View.VISIBLE);
                genderStatus.resId = R.drawable.ic_error;
                genderStatusIcon.setImageResource(genderStatus.resId);
                progressCalculator.setGenderAdded(false);
            }

            progressCalculator.updateProgress();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every click and text listener; it is called once from initialize, before the form is
     * filled.
     */
    private void setListeners() {
        backButton.setOnClickListener(v -> onBackPressed());

        dobLayout.setOnClickListener(v -> {
            selectDateClicked();
        });

        firstNameInput.addTextChangedListener(addTextWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(addTextWatcher(lastNameInput));
        emailInput.addTextChangedListener(addTextWatcher(emailInput));
        mobileInput.addTextChangedListener(addTextWatcher(mobileInput));

        countryCodeText.setOnClickListener(v -> onPhoneCodeClicked());

        updateButton.setOnClickListener(v -> {
            onUpdateBtnClicked();
        });

        setupSelGenderSelector();

        photoInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_profile_photo));
        });
        firstNameInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_first_name));
        });
        lastNameInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_last_name));
        });
        emailInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_email));
        });
        phoneInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_phone_number));
        });
        dobInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_dob));
        });
        genderInfoIcon.setOnClickListener(v -> {
            showMessage(v, getString(R.string.msg_gender));
        });

        // The photo and its status icon lead to the same path: the chooser dialog if camera and
        // storage permission are both held, otherwise a permission request whose result can reopen
        // it.
        profilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionsGranted()) {
                    onUpdatePictureClicked();
                }
                else {
                    requestForPermissions();
                }
            }
        });

        photoStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionsGranted()) {
                    onUpdatePictureClicked();
                }
                else {
                    requestForPermissions();
                }
            }
        });

        referEarnIcon.setOnClickListener(v -> {
            onReferEarnClicked();
        });

        // Status icon taps explain the problem only while the error drawable shows, as recorded in
        // the matching StatusIcon; a tick does nothing.
        firstNameStatusIcon.setOnClickListener(v -> {
            if (firstNameStatus.resId == R.drawable.ic_error) {
                Utils.showSnackbar(this, "First name should contain at least 3 characters (spaces are not allowed)", Snackbar.LENGTH_SHORT);
            }
        });
        lastNameStatusIcon.setOnClickListener(v -> {
            if (lastNameStatus.resId == R.drawable.ic_error) {
                Utils.showSnackbar(this, "Last name should contain at least 3 characters (spaces are not allowed)", Snackbar.LENGTH_SHORT);
            }
        });
        // The message narrows the cause in order: an empty field, then an invalid address, then a
        // valid but unverified one.
        emailStatusIcon.setOnClickListener(v -> {
            if (emailStatus.resId == R.drawable.ic_error) {
                String emailText = emailInput.getText().toString();
                if (TextUtils.isEmpty(emailText)) {
                    Utils.showSnackbar(this, "Please enter your email ID", Snackbar.LENGTH_SHORT);
                }
                else if (Utils.isValidEmail(emailText) == false) {
                    Utils.showSnackbar(this, "Email you entered is invalid", Snackbar.LENGTH_SHORT);
                }
                else {
                    Utils.showSnackbar(this, "Please verify your email ID", Snackbar.LENGTH_SHORT);
                }
            }
        });

        // The message follows the current country code: +91 asks for 10 digits, and other codes
        // ask for at least 7.
        mobileStatusIcon.setOnClickListener(v -> {
            if (mobileStatus.resId == R.drawable.ic_error) {
                String mobileText = mobileInput.getText().toString();
                if (TextUtils.isEmpty(mobileText)) {
                    Utils.showSnackbar(this, "Please enter your mobile number", Snackbar.LENGTH_SHORT);
                }
                else if (countryCode.matches("\\+91")) {
                    Utils.showSnackbar(this, "Mobile number should be 10 digits long", Snackbar.LENGTH_SHORT);
                }
                else {
                    Utils.showSnackbar(this, "Mobile number should be at least 7 digits long", Snackbar.LENGTH_SHORT);
                }
            }
        });
        dobStatusIcon.setOnClickListener(v -> {
            if (dobStatus.resId == R.drawable.ic_error) {
                Utils.showSnackbar(this, "Date of Birth not added", Snackbar.LENGTH_SHORT);
            }
        });
        genderStatusIcon.setOnClickListener(v -> {
            if (genderStatus.resId == R.drawable.ic_error) {
                Utils.showSnackbar(this, "Gender not added", Snackbar.LENGTH_SHORT);
            }
        });

        // Tapping the email or mobile input opens the OTP screen with the current text; its result
        // comes back to onActivityResult under RQ_VERIFY_OTP.
        emailInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailClicked();
            }
        });

        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoneNumberClicked();
            }
        });
    }

    /**
     * Fetches the profile with the stored auth token, or an empty one if none is stored. The form
     * is filled only on a 200 status with a customer; other codes leave it unfilled without a
     * message, and a missing body shows a generic error.
     */
    private void callProfileApi() {
        String auth = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        PostApiClient.get().getUserProfileV2(auth, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseFailure(int errorCode, String msg) {
                Utils.showSnackbar(ProfileGamificationActivity.this, msg, Snackbar.LENGTH_SHORT);
            }

            @Override
            public void onResponseSuccess(Response<Login> response) {
                if (response.body() != null) {
                    final Login profileCallBack = response.body();
                    if (profileCallBack.status_code == 200) {
                        if (response.body().data.customer != null) {
                            fillProfileData(response.body().data.customer);
                            // Repeated here because the first showReferralLink call had no user to
                            // build a link for.
                            showReferralLink();
                        }
                    }
                }
                else {
                    Utils.showSnackbar(ProfileGamificationActivity.this, getString(R.string.str_something_wrong), Snackbar.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * Maps a zero-based Calendar month to its English name, so 0 gives January and 11 gives
     * December; the date picker's month uses the same base. Values outside 0 to 11 return a marker
     * string.
     */
    private String getMonthName(int month) {
        switch (month) {
            case 0:
                return "January";
            case 1:
                return "February";
            case 2:
                return "March";
            case 3:
                return "April";
            case 4:
                return "May";
            case 5:
                return "June";
            case 6:
                return "July";
            case 7:
                return "August";
            case 8:
                return "September";
            case 9:
                return "October";
            case 10:
                return "November";
            case 11:
                return "December";
        }
        return "WRONG MONTH INDEX";
    }

    /**
     * Records which drawable an icon currently shows, so click handlers can compare it with
     * R.drawable.ic_error; 0 means nothing is set yet.
     */
    public static class StatusIcon {

        public int resId;

        public StatusIcon() {
            resId = 0;
        }
    }

    /**
     * Opens a date picker capped at the same day sixteen years before today. It starts on today's
     * date, or on the recorded birth date when there is one.
     */
    private void selectDateClicked() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Calendar maxDateCal = Calendar.getInstance();
        // Subtracting 16 years from the current date gives the latest birth date the picker
        // allows.
        maxDateCal.add(Calendar.YEAR, -16);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, 0, (view, highestYear, highestMonth, highestDay) -> {
        }, 0, 0, 0);

        // On a pick, the three labels, the tick and the progress flag are set, and the date is
        // kept in millis for the upload; month1 is zero-based, so 4 shows May.
        datePickerDialog = new DatePickerDialog(this, 0, (view, year1, month1, dayOfMonth) -> {
            dobDayText.setText(String.valueOf(dayOfMonth));
            dobMonthText.setText(getMonthName(month1));
            dobYearText.setText(String.valueOf(year1));

            dobStatusIcon.setVisibility(View.VISIBLE);
            dobStatus.resId = R.drawable.ic_verifed_tick;
            dobStatusIcon.setImageResource(dobStatus.resId);

            // Calendar.set keeps the current time of day, but only the yyyy-MM-dd part is ever
            // sent, so the time does not matter.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year1, month1, dayOfMonth);
            selectedDateInMillis = calendar.getTimeInMillis();

            progressCalculator.setDobAdded(true);
            progressCalculator.updateProgress();
        }, year, month, day);

        datePickerDialog.getDatePicker().setMaxDate(maxDateCal.getTimeInMillis());

        // 0 means no date yet; otherwise the picker moves to the stored birth date.
        if (selectedDateInMillis > 0) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(selectedDateInMillis);
            datePickerDialog.getDatePicker().updateDate(
                    selectedCalendar.get(Calendar.YEAR),
                    selectedCalendar.get(Calendar.MONTH),
                    selectedCalendar.get(Calendar.DAY_OF_MONTH));
        }

        datePickerDialog.show();
    }

    /**
     * Opens the country list. A pick stores "+" plus the item's second entry, so an entry of 44
     * gives +44, and then re-checks the typed number under the new rule. An empty list only logs
     * an analytics event.
     */
    private void onPhoneCodeClicked() {
        List countryList = Utils.getCountryList(getApplicationContext());
        if (countryList.size() > 0) {
            countryDialog = new CountryCustomDialog(this, countryList, (i, i1, item) -> {
                // The item is cast to String[], so the list must hold string arrays with the
                // dialing code at index 1.
                countryCode = "+" + ((String[]) item)[1];
                countryCodeText.setText(countryCode);
                countryDialog.dismiss();

                // re-check the entered number against the newly selected country code
                String mobileText = mobileInput.getText().toString();
                if (countryCode.matches("\\+91") && mobileText.matches("((\\d){10})") == false
                        || mobileText.matches("((\\d){7,15})") == false) {
                    mobileStatusIcon.setVisibility(View.VISIBLE);
                    mobileVerifyText.setVisibility(View.GONE);
                    mobileStatus.resId = R.drawable.ic_error;
                    mobileStatusIcon.setImageResource(mobileStatus.resId);
                }
                else {
                    mobileVerifyText.setVisibility(View.VISIBLE);
                    mobileStatusIcon.setVisibility(View.GONE);
                }
            });
            countryDialog.setCancelable(false);
            countryDialog.show();
            MoEngageUtil.actionClicked("ProfileGamification", "Clicked Country Code Label");
        }
        else {
            MoEngageUtil.actionClicked("ProfileGamification", "Country Code Size 0");
        }
    }

    /**
     * Sends the typed number to the OTP screen as a "type"/"value" map. Email uses the same
     * request code, and the returned "type" tells the two apart.
     */
    private void onPhoneNumberClicked() {
        Intent intent = new Intent(this, OtpVerificationDuringGamificationActivity.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "mobile");
        data.put("value", mobileInput.getText().toString());
        intent.putExtra("data", data);
        startActivityForResult(intent, RQ_VERIFY_OTP);
    }

    private void onEmailClicked() {
        Intent intent = new Intent(this, OtpVerificationDuringGamificationActivity.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "email");
        data.put("value", emailInput.getText().toString());
        intent.putExtra("data", data);
        startActivityForResult(intent, RQ_VERIFY_OTP);
    }

    private void setCurrentDateAsHint() {
        final Calendar c = Calendar.getInstance();
        dobDayText.setHint(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));
        dobMonthText.setHint(getMonthName(c.get(Calendar.MONTH)));
        dobYearText.setHint(String.valueOf(c.get(Calendar.YEAR)));
    }

    /**
     * Reads the stored dob as yyyy-MM-dd hh:mm:ss, re-renders it as dd-MMMM-yyyy and splits on
     * hyphens into day, month name and year labels. The same date is stored in millis. If it
     * cannot be parsed, that value stays 0, so the picker starts on today and no dob is uploaded
     * unless one is picked.
     */
    private void setDob() {
        String dateString = Utils.formatDateString(userDetails.dob, "yyyy-MM-dd hh:mm:ss", "dd-MMMM-yyyy");
        selectedDateInMillis = convertDateToMillis(userDetails.dob, "yyyy-MM-dd hh:mm:ss");

        String[] dateSplit = dateString.split("-");
        dobDayText.setText(dateSplit[0]);
        dobMonthText.setText(dateSplit[1]);
        dobYearText.setText(dateSplit[2]);
    }

    /**
     * Builds the gender popup anchored to the gender label. Choosing a row shows its text, sets
     * the tick and marks gender as added.
     */
    private void setupSelGenderSelector() {
        lpSelectGender = new ListPopupWindow(this);

        final GenderAdapter adapter = new GenderAdapter(this, R.layout.item_gender, genders);
        lpSelectGender.setAdapter(adapter);

        lpSelectGender.setOnItemClickListener((adapterView1, view1, i, l) -> {
            genderText.setText(genders.get(i));
            lpSelectGender.dismiss();

            genderStatusIcon.setVisibility(View.VISIBLE);
            genderStatus.resId = R.drawable.ic_verifed_tick;
            genderStatusIcon.setImageResource(genderStatus.resId);

            progressCalculator.setGenderAdded(true);
            progressCalculator.updateProgress();
        });

        lpSelectGender.setAnchorView(genderText);

        genderText.setOnClickListener(v -> lpSelectGender.show());
    }

    /**
     * Order matters: fillProfileData maps male to index 0 and female to index 1, and
     * callUpdateProfileApi lowercases the shown text to send male or female.
     */
    List<String> genders = Arrays.asList("Male", "Female");

    /**
     * An inner class so it can call the activity's getSystemService; each row is a bare TextView
     * inflated from item_view.
     */
    public class GenderAdapter extends ArrayAdapter<String> {

        public final List<String> genders;
        public final int item_view;

        public GenderAdapter(Context context, int resource, List<String> genders) {
            super(context, resource, genders);
            item_view = resource;
            this.genders = genders;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView textView;

            // Reuses a recycled row when one is given; otherwise it inflates without a parent, so
            // layout params from the row XML's root are not applied.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                textView = (TextView) vi.inflate(item_view, null);
            }
            else {
                textView = (TextView) convertView;
            }
            textView.setText(genders.get(position));

            return textView;
        }
    }

    /**
     * Parses dateString with the given pattern in the default locale. It returns 0 when parsing
     * fails, which the rest of the class reads as no date.
     */
    private long convertDateToMillis(String dateString, String dateFormat) {
        long millisDate = 0;
        try {
            SimpleDateFormat parseTime = new SimpleDateFormat(dateFormat);
            Date date = parseTime.parse(dateString);
            millisDate = date.getTime();
            System.out.println("Date is converted to millis " + millisDate);

        }
        catch (Exception e) {
            System.out.println("Parse Exception : " + e);
        }
        return millisDate;
    }

    /**
     * Formats millis with the given pattern, and returns null for 0 or a formatting failure, which
     * makes callUpdateProfileApi leave dob out. A date picked as day 5 of month index 0 formats as
     * yyyy-01-05 with its year.
     */
    private String convertDateToString(long dateInMillis, String dateFormat) {
        String dateString = null;
        if (dateInMillis != 0) {
            try {
                Date date = new Date(dateInMillis);
                SimpleDateFormat objSDF = new SimpleDateFormat(dateFormat);
                dateString = objSDF.format(date);

                System.out.println("Date as string " + dateString);
            }
            catch (Exception e) {
                System.out.println("Parse Exception : " + e);
            }
        }

        return dateString;
    }

    /**
     * Birth date in epoch millis, where 0 means none. setDob and the picker write it;
     * selectDateClicked and callUpdateProfileApi read it.
     */
    private long selectedDateInMillis = 0;

    /**
     * Shows a full-width chooser with camera, gallery and cancel buttons. The dialog is not
     * cancelable, so one of the three buttons must close it.
     */
    private void onUpdatePictureClicked() {

        final Dialog dialog = new Dialog(this, R.style.DialogeTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.choosemedia_popup);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        TextView takePic = dialog.findViewById(R.id.tv_take_picture);
        TextView choosePic = dialog.findViewById(R.id.tv_choose_picture);
        TextView cancelPopUp = dialog.findViewById(R.id.tv_cancel_popup);

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Oreo and later take the FileProvider path into app-specific storage; older
                // releases use the Uri from Utils.getOutputMediaFileUri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openCameraIntent();
                }
                else {
                    captureImage();
                }
            }
        });

        choosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Gallery results carry the picked image's Uri, which is how displayProfilePicture
                // recognises them.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_GALLERY);
            }
        });

        cancelPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A failure to show the dialog is only logged.
        try {
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Absolute path of the last file made by createImageFile; the Oreo camera branch of
     * displayProfilePicture decodes from it.
     */
    private String imageFilePath;

    /**
     * Does nothing when no app can handle image capture or when the file cannot be created. The
     * local photoFile hides the field, which is set only when the result arrives.
     */
    private void openCameraIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            }
            catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a provider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        "com.example.starfan.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fileUri = photoURI;
                startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA);
            }
        }
    }

    /**
     * Creates an empty JPEG in the app's external pictures folder, named IMG_ plus a
     * yyyyMMdd_HHmmss stamp and a suffix chosen by createTempFile. It records the file's path for
     * displayProfilePicture.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Pre-Oreo capture: the output Uri comes from Utils and is kept in fileUri so
     * displayProfilePicture can find the photo.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = Utils.getOutputMediaFileUri(Utils.MEDIA_TYPE_IMAGE, IMAGE_DIRECTORY_NAME);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, PICK_IMAGE_CAMERA);
    }

    /**
     * Shows the chosen or captured photo and sets photoFile, which callUpdateProfileApi uploads.
     * Progress and the photo status icon are not changed here.
     */
    private void displayProfilePicture(Intent data) {

        // A null Intent, or one without a Uri, means the camera result: the photo was written to
        // the EXTRA_OUTPUT target, so it is read from that path instead. An Intent with a Uri is a
        // gallery pick.
        if (data == null || data.getData() == null) {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();

                // Decodes at one eighth of each dimension to save memory, so a 4000x3000 photo
                // becomes 500x375; a null bitmap means the file could not be read.
                options.inSampleSize = 8;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, options);
                    // photoFile is set even when decoding fails, so the captured file is still
                    // attached to the upload.
                    photoFile = new File(imageFilePath);
                    if (bitmap == null) {
                        profilePhoto.setImageResource(R.drawable.user_profile);
                    }
                    else {
                        Glide.with(this).load(imageFilePath).into(profilePhoto);
                    }

                }
                else {
                    // If decoding returns null, compress throws NullPointerException, which the
                    // catch absorbs before photoFile is set.
                    final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                    photoFile = new File(fileUri.getPath());
                    // 400 is passed straight to Utils.getResizedBitmap; a null result falls back
                    // to the default user drawable.
                    Bitmap resized_bitmap = Utils.getResizedBitmap(bitmap, 400);
                    if (resized_bitmap != null) {
                        profilePhoto.setImageBitmap(resized_bitmap);
                    }
                    else {
                        profilePhoto.setImageResource(R.drawable.ic_default_user);
                    }
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        else {
            //get the Uri of the returned image
            Uri picUri = data.getData();

            Bitmap bitmap = null;
            try {
                // Reads the full image through the content resolver. Any failure, including a Uri
                // that Utils cannot turn into a path, is only logged and leaves photoFile as it
                // was.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                String impath = Utils.getRealPathFromURI(picUri, this);
                photoFile = new File(impath);
                Bitmap resized_bitmap = Utils.getResizedBitmap(bitmap, 400);
                profilePhoto.setImageBitmap(resized_bitmap);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shares the link with ACTION_SEND as plain text. If no app handles it, startActivity throws
     * and a generic error is shown.
     */
    private void onReferEarnClicked() {

        if (referLink != null) {
            try {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_referal_description));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, referLink);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            }
            catch (Exception e) {
                Utils.showSnackbar(ProfileGamificationActivity.this, getResources().getString(R.string.str_something_wrong), Snackbar.LENGTH_SHORT);
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the link cached in preferences when there is one; otherwise it asks BranchUtil for a
     * link keyed to the user id and caches the result, so later visits skip generation. Without
     * any user it returns early and leaves the spinner visible.
     */
    private void showReferralLink() {
        referLink = PPSharedPreference.getInstance().getSharedPreferences().getString("referral_link", "");

        if (!TextUtils.isEmpty(referLink)) {
            referEarnProgress.setVisibility(View.GONE);
            referEarnText.setVisibility(View.VISIBLE);
            referEarnText.setText(referLink);
            return;
        }

        String description = getString(R.string.str_referal_description);
        String message = getString(R.string.str_referal_description);
        // Prefers the profile already shown and falls back to the cached user, because this runs
        // both before and after the profile request.
        final UserData userData = userDetails != null ? userDetails : SingletonUserInfo.getInstance().getUserDetails();
        if (userData == null) {
            return;
        }
        String userid = userData._id;
        BranchUtil.getInstance().generateReferralLink(ProfileGamificationActivity.this, "referral", userid, description, message, new BranchUtil.Callback() {
            @Override
            public void error() {
                Utils.showSnackbar(ProfileGamificationActivity.this, getString(R.string.txt_something_wrong), Snackbar.LENGTH_SHORT);
            }

            @Override
            public void onLinkCreated(String link) {
                referEarnProgress.setVisibility(View.GONE);
                referEarnText.setVisibility(View.VISIBLE);
                if (link != null) {
                    referLink = link;
                    referEarnText.setText(referLink);

                    PPSharedPreference.getInstance().getSharedPreferences().edit().putString("referral_link", link).apply();
                }
            }
        });
    }

    /**
     * Validates the form in order and stops at the first problem with a message; the email and
     * mobile checks apply only while that item is unverified. It then prompts for email
     * verification first, then mobile, and uploads directly only when both are verified.
     */
    private void onUpdateBtnClicked() {
        // Letters only, at least three: "Ann" passes, while "An" and "Ann Marie" fail.
        if (firstNameInput.getText().toString().matches("[a-zA-Z]{3,}") == false) {
            Utils.showSnackbar(this, "First name should contain at least 3 characters (no spaces allowed)", Snackbar.LENGTH_LONG);
            return;
        }
        if (lastNameInput.getText().toString().length() == 0) {
            Utils.showSnackbar(this, "Please enter your last name", Snackbar.LENGTH_LONG);
            return;
        }

        if (userDetails == null) {
            Utils.showSnackbar(this, getString(R.string.str_something_wrong), Snackbar.LENGTH_LONG);
            return;
        }

        if (userDetails.email_verified == false) {
            String emailText = emailInput.getText().toString();
            if (TextUtils.isEmpty(emailText)) {
                Utils.showSnackbar(this, "Please enter your email ID", Snackbar.LENGTH_LONG);
                return;
            }
            else if (Utils.isValidEmail(emailText) == false) {
                Utils.showSnackbar(this, "Email you entered is invalid", Snackbar.LENGTH_LONG);
                return;
            }
        }

        if (userDetails.mobile_verified == false) {
            String mobileText = mobileInput.getText().toString();
            if (TextUtils.isEmpty(mobileText)) {
                Utils.showSnackbar(this, "Please enter your mobile number", Snackbar.LENGTH_LONG);
                return;
            }

            // With +91, a number that is not 10 digits stops here; a 10-digit +91 number then also
            // passes the 7 to 15 check below.
            if (countryCode.matches("\\+91") && mobileText.matches("((\\d){10})") == false) {
                Utils.showSnackbar(this, "Mobile number should be 10 digits long", Snackbar.LENGTH_LONG);
                return;
            }
            else if (mobileText.matches("((\\d){7,15})") == false) {
                Utils.showSnackbar(this, "Mobile number should be at least 7 digits long", Snackbar.LENGTH_LONG);
                return;
            }
        }

        // Each prompt's Continue starts OTP verification and sets a flag that onActivityResult
        // uses to resume; Later uploads at once.
        if (userDetails.email_verified == false) {
            showEmailVerificationPrompt();
            return;
        }
        else if (userDetails.mobile_verified == false) {
            showMobileVerificationPrompt();
            return;
        }

        callUpdateProfileApi();
    }

    /**
     * Later uploads straight away without verifying the number. Continue opens the OTP screen and
     * sets the flag, so a verified result re-runs onUpdateBtnClicked.
     */
    private void showMobileVerificationPrompt() {
        new AlertDialog.Builder(this)
                .setTitle("Please verify your mobile number for free coins!")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPhoneNumberClicked();
                        mobileVerificationInProgress = true;
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callUpdateProfileApi();
                    }
                })
                .show();
    }

    /**
     * Later uploads directly, which skips the mobile prompt as well. Continue leads through
     * onActivityResult to either the update check or the mobile prompt.
     */
    private void showEmailVerificationPrompt() {
        new AlertDialog.Builder(this)
                .setTitle("Please verify your email ID for free coins!")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onEmailClicked();
                        emailVerificationDuringUpdate = true;
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callUpdateProfileApi();
                    }
                })
                .show();
    }

    /**
     * Shows msg in a tooltip below the tapped info icon.
     */
    private void showMessage(View anchorView, String msg) {
        TooltipWindow tipWindow = new TooltipWindow(ProfileGamificationActivity.this, 3, msg);
        tipWindow.showToolTip(anchorView, TooltipWindow.POSITION_BELOW, true);
    }

    /**
     * Set when an OTP result finds both email and mobile verified. It makes the result count as a
     * completed profile even when the server's flag is false.
     */
    private boolean coinsRewardedForVerification = false;

    /**
     * Sends only name, gender, birth date and an optional photo as multipart parts; email and
     * mobile are never included, since the OTP screen handles them. Empty names and gender, and a
     * missing date, are left out of the map.
     */
    private void callUpdateProfileApi() {
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        // The shown label is lowercased, so "Female" is sent as female, matching the values
        // fillProfileData reads.
        String gender = genderText.getText().toString().toLowerCase();
        // Null when no date is recorded, which drops the dob part.
        String dob = convertDateToString(selectedDateInMillis, "yyyy-MM-dd");

        HashMap<String, RequestBody> map = new HashMap<>();

        if (!TextUtils.isEmpty(firstName)) {
            map.put("first_name", RequestBody.create(MediaType.parse("text/plain"), firstName));
        }
        if (!TextUtils.isEmpty(lastName)) {
            map.put("last_name", RequestBody.create(MediaType.parse("text/plain"), lastName));
        }
        if (!TextUtils.isEmpty(gender)) {
            map.put("gender", RequestBody.create(MediaType.parse("text/plain"), gender));
        }
        if (dob != null) {
            map.put("dob", RequestBody.create(MediaType.parse("text/plain"), dob));
        }

        MultipartBody.Part body = null;

        // The file goes under the form field "photo" with its own file name.
        if (photoFile != null) {
            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), photoFile);

            // MultipartBody.Part is used to send also the actual file name
            body =
                    MultipartBody.Part.createFormData("photo", photoFile.getName(), requestFile);
        }

        String auth = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        // Hidden while the request runs so it cannot be tapped again; both callbacks show it
        // again.
        updateButton.setVisibility(View.GONE);
        PostApiClient.get().updateUserV2(auth, map, body).enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseFailure(int errorCode, String msg) {
                updateButton.setVisibility(View.VISIBLE);
                MoEngageUtil.actionProfileGamification("Failed", msg);
                Utils.showSnackbar(ProfileGamificationActivity.this, msg, Snackbar.LENGTH_SHORT);
            }

            @Override
            public void onResponseSuccess(Response<Login> response) {
                updateButton.setVisibility(View.VISIBLE);
                final Login userInfo = response.body();

                if (userInfo != null) {
                    if (userInfo.status_code == 200) {
                        if (userInfo.data != null && userInfo.data.customer != null) {

                            // The returned customer replaces the cached user and is passed to the
                            // home screen before this activity finishes.
                            SingletonUserInfo.getInstance().setUserDetails(userInfo.data.customer);
                            HomeScreen.getInstance().setUpUserDetails(userInfo.data.customer);

                            MoEngageUtil.actionProfileGamification("Success", "");

                            Utils.setAgeDifference(userInfo.data.customer.dob);

                            // Either the server's flag or both verifications done in this session
                            // mark the profile as complete for the caller.
                            boolean profileCompleted = userInfo.data.customer.profile_completed || ProfileGamificationActivity.this.coinsRewardedForVerification;

                            goToHome(profileCompleted, userInfo.message, userInfo.data);
                        }
                        else {
                            MoEngageUtil.actionProfileGamification("Failed", "response customer null");
                            Utils.showSnackbar(ProfileGamificationActivity.this, "Server error", Snackbar.LENGTH_SHORT);
                        }
                    }
                    else {
                        MoEngageUtil.actionProfileGamification("Failed", "response status_code " + userInfo.status_code);
                        Utils.showSnackbar(ProfileGamificationActivity.this, "Something went wrong", Snackbar.LENGTH_SHORT);
                    }
                }
                else {
                    MoEngageUtil.actionProfileGamification("Failed", "response body is NULL");
                    Utils.DialogOneButton(ProfileGamificationActivity.this, getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }
        });
    }

    /**
     * Static flag set on every successful update; nothing in this class clears it.
     */
    public static boolean isProfileUpdate = false;

    /**
     * Returns RESULT_OK with the completion flag, a message (a default when the server sends none)
     * and the server data, then closes the screen.
     */
    private void goToHome(boolean isProfileCompleted, String message, ResponseData data) {
        isProfileUpdate = true;
        Intent intent = new Intent();
        intent.putExtra(IS_PROFILE_COMPLETED, isProfileCompleted);
        intent.putExtra(SUCCESS_MESSAGE, TextUtils.isEmpty(message) ? "Profile updated successfully" : message);
        intent.putExtra(RESPONSE_DATA_OBJECT, data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Routes results by request code; a cancelled or failed result does nothing. For
     * RQ_VERIFY_OTP, the verified state is read from SingletonUserInfo rather than from the
     * returned extras, and any returned reward is shown first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // handle requests for camera and Gallery
            if (requestCode == PICK_IMAGE_CAMERA || requestCode == PICK_IMAGE_GALLERY) {
                displayProfilePicture(data);
            }
            else if (requestCode == RQ_VERIFY_OTP) {
                String type = data.getStringExtra("type");
                String value = data.getStringExtra("value");

                ResponseData responseData = data.getParcelableExtra("object");
                if (responseData != null && responseData.reward != null) {
                    Utils.showRewardDialog(ProfileGamificationActivity.this,responseData.reward);
                }
                // Any type other than email is treated as mobile.
                if (type.equalsIgnoreCase("email")) {
                    // check whether it is verified
                    boolean isEmailVerified = SingletonUserInfo.getInstance().getIsEmailVerified();

                    if (isEmailVerified) {
                        emailInput.setEnabled(false);
                        emailInput.setText(value);

                        emailStatusIcon.setVisibility(View.VISIBLE);
                        emailVerifyText.setVisibility(View.GONE);
                        emailStatus.resId = R.drawable.ic_verifed_tick;
                        emailStatusIcon.setImageResource(emailStatus.resId);

                        progressCalculator.setEmailVerified(isEmailVerified);
                        progressCalculator.updateProgress();

                        // Coins count as rewarded only when both email and mobile are verified.
                        boolean isPhoneVerified = SingletonUserInfo.getInstance().getIsMobileVerified();

                        if (isPhoneVerified) {
                            coinsRewardedForVerification = true;
                        }

                        // Resumes the update flow only when the email prompt started this
                        // verification; opening the OTP screen by tapping the field leaves the
                        // flag clear.
                        if (emailVerificationDuringUpdate) {
                            emailVerificationDuringUpdate = false;

                            if (isPhoneVerified) {
                                onUpdateBtnClicked();
                            }
                            else {
                                showMobileVerificationPrompt();
                            }
                        }
                    }
                }
                else {
                    boolean isPhoneVerified = SingletonUserInfo.getInstance().getIsMobileVerified();
                    if (isPhoneVerified) {
                        mobileInput.setEnabled(false);
                        mobileInput.setText(value);

                        // The returned code replaces the label and the picker is disabled; the
                        // countryCode field itself is not updated from it.
                        String mobileCode = data.getStringExtra("mobile_code");

                        countryCodeText.setOnClickListener(null);
                        countryCodeText.setText(mobileCode);

                        mobileStatusIcon.setVisibility(View.VISIBLE);
                        mobileVerifyText.setVisibility(View.GONE);
                        mobileStatus.resId = R.drawable.ic_verifed_tick;
                        mobileStatusIcon.setImageResource(mobileStatus.resId);

                        progressCalculator.setNumberVerified(isPhoneVerified);
                        progressCalculator.updateProgress();

                        // Coins count as rewarded only when the email is verified as well.
                        if (SingletonUserInfo.getInstance().getIsEmailVerified()) {
                            // Either verification order sets the reward flag once both checks come
                            // back true.
                            coinsRewardedForVerification = true;
                        }

                        // Resumes the update flow only when the mobile prompt started this
                        // verification.
                        if (mobileVerificationInProgress) {
                            mobileVerificationInProgress = false;
                            onUpdateBtnClicked();
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout first, then findViews, then initialize, since each step needs what the previous one
     * set up.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_gamification);
        findViews();
        initialize();
    }

    private static final int PERMISSIONS_REQ_CODE = 777;

    /**
     * Before Marshmallow, permissions are granted at install, so the check reports true. From
     * Marshmallow on, both storage write and camera must be granted.
     */
    private boolean permissionsGranted() {
        boolean isEnable = true;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);

            if (writePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                isEnable = false;
            }
        }

        return isEnable;
    }

    /**
     * Requests only the missing permissions, so the result holds one or two entries; below
     * Marshmallow nothing is requested.
     */
    private void requestForPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQ_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // With two entries, both must be granted to open the chooser; on refusal a message is
        // shown for each permission that was asked, whether or not that one was refused. An empty
        // result, as when the request is interrupted, shows a combined message.
        if (requestCode == PERMISSIONS_REQ_CODE) {
            if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onUpdatePictureClicked();
                }
                else {
                    // camera and write permission not granted
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showSnackbar(this, "Storage permission is required to update your photo", Snackbar.LENGTH_SHORT);
                    }
                    if (permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showSnackbar(this, "Storage permission is required to update your photo", Snackbar.LENGTH_SHORT);
                    }
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        Utils.showSnackbar(this, "Camera permission is required to update your photo", Snackbar.LENGTH_SHORT);
                    }
                    if (permissions[1].equals(Manifest.permission.CAMERA)) {
                        Utils.showSnackbar(this, "Camera permission is required to update your photo", Snackbar.LENGTH_SHORT);
                    }
                }
            }
            else if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onUpdatePictureClicked();
                }
                else {
                    // write/camera permission not granted
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showSnackbar(this, "Storage permission is required to update your photo", Snackbar.LENGTH_SHORT);
                    }
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        Utils.showSnackbar(this, "Camera permission is required to update your photo", Snackbar.LENGTH_SHORT);
                    }
                }
            }
            else {
                // camera and write permission not granted
                Utils.showSnackbar(this, "Camera and Storage permissions are required to update your photo", Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Hides the soft keyboard whenever the screen stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        Utils.hideKeyboard(this);
    }
}
