/*
 * Runs the user profile screen. It shows the signed-in user's picture, blurred cover, name,
 * account id, fan badge, badge row and coin balance, and routes taps to sharing, the store, policy
 * pages, password reset, deactivation, coin purchase and logout. onCreate binds the views, then
 * each onResume re-reads the auth token and either renders the cached SingletonUserInfo user or,
 * when that is null, fetches the profile from the server. An edit dialog fills its fields from
 * user_data, validates them and sends them with callUpDateProfile as a multipart request; its
 * optional photo part is the file held in destination. TOKEN, user_data, bitmap, destination,
 * fileUri and imageFilePath are shared across these callbacks, and an empty TOKEN counts as logged
 * out.
 */
package com.lanbera.anveshijain.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.adapter.FragmentBadgesListAdapter;
import com.lanbera.anveshijain.commonclasses.DynamicUrl;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.profilegamification.ProfileGamificationActivity;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.ResetPasswordDialog;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.firebase.auth.FirebaseAuth;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.MontSerratTextView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Acts as the one click listener for the screen's own views: initViews registers this activity on
 * each clickable row and icon, and onClick picks the action by view id. The static helpers below
 * read and write fields on a given instance, so anonymous callbacks can reach that state through
 * them.
 */
public class ProfileActivityNew extends RazrActivity implements View.OnClickListener {
    /**
     * Has the value 2, the same as PICK_IMAGE_GALLERY, so a result delivered with request code 2
     * is handled by the gallery branch of onActivityResult.
     */
    public static final int CROP_FROM_CAMERA = 2;
    /**
     * Directory name handed to Utils.getOutputMediaFileUri by captureImage, the camera path used
     * below API 26.
     */
    public static final String IMAGE_DIRECTORY_NAME = "Fan App";

    /**
     * Request code for both camera paths, openCameraIntent and captureImage; onActivityResult
     * previews the photo only when this code arrives together with RESULT_OK.
     */
    public static final int PICK_FROM_CAMERA = 1;
    public static final int PICK_FROM_FILE = 3;
    public final int PICK_IMAGE_CAMERA = 1;
    /**
     * Request code sent with the gallery pick intent in getProfileImage and matched in
     * onActivityResult; PICK_IMAGE_CAMERA above shares the value 1 with PICK_FROM_CAMERA.
     */
    public final int PICK_IMAGE_GALLERY = 2;
    public String LOGIN_TYPE;
    /**
     * Auth token from the "auth_token" preference, re-read in initViews, onResume, callAPI and the
     * logout tap; every TOKEN check in this class treats an empty string as a logged-out user.
     */
    public String TOKEN;
    public String USER_LOGIN_TYPE;
    public RadioButton selectedGender;
    /**
     * Checked by the camera icon in the edit dialog: while it is false, tapping the icon runs
     * askForPermission instead of opening the picture chooser directly.
     */
    public boolean allowPermission;
    public RelativeLayout backLayout;
    public Button btn_cancel_dialog;
    public Button btn_submit;
    public ArrayList<String> data;
    public AlertDialog dialog;
    public ResetPasswordDialog dialogReset;
    public EditText ed_email, ed_first_name, ed_last_name, ed_number;
    /**
     * Where the camera is told to write the photo; captureImage and openCameraIntent set it before
     * launching, and the preview path below API 26 decodes the file at its path.
     */
    public Uri fileUri;
    public CircleImageView imgUserDialog;
    public TransitionImageView imgUserProfile;
    public ImageView img_facebook, img_gPlus, img_twitter, img_whatsapp;
    public InputStream inputStreamImg;
    public ImageView ivCamera, ivCoverPhoto;
    public ImageView ivSocialIcon;
    public ImageView ivFanBadge, ivSuperFan, iv_cancel_dialog, iv_edit_profile;
    public LinearLayout llChangePassword, llTxtRateUs, llTxtShare;
    public View layoutBuyCoins;
    public LinearLayoutManager layoutManager;
    public View ll_deactivate_account, ll_edit, ll_privacy_policy, ll_share, ll_terms_and_conditions;
    public Context mContext;
    public Uri mImageCaptureUri;
    public FragmentBadgesListAdapter mbadgesListAdapter;
    public DisplayImageOptions options;
    public ProgressBar pBCoin;
    public CustomProgressBar progressBar;
    public ProgressBar progress_bar, progress_bar_dialog;
    public RadioButton rb_female, rb_male;
    public RecyclerView rcv_badges_list;
    public Animation slide_down;
    public Animation slide_up;
    public TextView tvCancel;
    public TextView tvChooseImg;
    public TextView tvCoins;
    public TextView tvErrPassword;
    public TextView tvFanBadge, tvFanLevel, tvMailId, tvTakeImg, tvUsername;
    public TextView txtBookMark, txtChangePassword, txtGender, txtLogOut, txtRateUs, txtRefer, txtShare, txtWallet;
    public Typeface type;
    /**
     * Holds the last decoded and resized picture from the gallery or camera; both cancel handlers
     * of the edit dialog recycle it and set it back to null.
     */
    public Bitmap bitmap = null;
    public String imgPath = null;
    /**
     * File uploaded as the "photo" part by callUpDateProfile. A processed gallery pick or camera
     * capture sets it, both cancel handlers clear it, and while it is null an update sends no
     * photo.
     */
    public File destination = null;
    /**
     * Reused on each submit: the submit handler clears it, refills it, then hands it to
     * callUpDateProfile.
     */
    public HashMap<String, String> updateParams = new HashMap<>();
    /**
     * Current profile, set from the cached singleton, the profile fetch or the update response;
     * setUserData, the password reset request and the update success path read it.
     */
    public UserData user_data = null;
    /**
     * Absolute path of the file made by createImageFile; previewCapturedImage reads it on API 26
     * and above, so it has to be set before the camera result comes back.
     */
    public String imageFilePath = "";
    /**
     * Screen name reported to Utils.setFirebaseAndGA on each onResume.
     */
    public String screenName = "View Profile Screen";

    // Static accessors used by the anonymous callbacks below.

    public static DisplayImageOptions getOptions(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.options;
    }

    public static void callOpenCameraIntent(ProfileActivityNew profileActivityNew) {
        profileActivityNew.openCameraIntent();
    }

    public static void callCaptureImage(ProfileActivityNew profileActivityNew) {
        profileActivityNew.captureImage();
    }

    public static ProgressBar getProgressBarDialog(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.progress_bar_dialog;
    }

    public static FragmentBadgesListAdapter getBadgesListAdapter(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.mbadgesListAdapter;
    }

    /**
     * Like the other assigning helpers here, it returns the value it stored, so a call can sit
     * inside an expression.
     */
    public static FragmentBadgesListAdapter setBadgesListAdapter(ProfileActivityNew profileActivityNew, FragmentBadgesListAdapter adapter) {
        profileActivityNew.mbadgesListAdapter = adapter;
        return adapter;
    }

    public static Context getContextOf(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.mContext;
    }

    public static RecyclerView getRcvBadgesList(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.rcv_badges_list;
    }

    public static ProgressBar getProgressBarMain(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.progress_bar;
    }

    public static void requestResetPassword(ProfileActivityNew profileActivityNew, String oldPwd, String newPwd) {
        profileActivityNew.callResetPasswordApi(oldPwd, newPwd);
    }

    public static ResetPasswordDialog getDialogReset(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.dialogReset;
    }

    public static Bitmap getBitmap(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.bitmap;
    }

    public static Bitmap setBitmap(ProfileActivityNew profileActivityNew, Bitmap bitmap) {
        profileActivityNew.bitmap = bitmap;
        return bitmap;
    }

    public static TransitionImageView getImgUserProfile(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.imgUserProfile;
    }

    public static UserData getUserData(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.user_data;
    }

    public static ImageView getIvCoverPhoto(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.ivCoverPhoto;
    }

    public static UserData assignUserData(ProfileActivityNew profileActivityNew, UserData userData) {
        profileActivityNew.user_data = userData;
        return userData;
    }

    public static AlertDialog getDialog(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.dialog;
    }

    /**
     * Builds an explicit intent from the application context; starting it is left to the caller,
     * and starting from a non-activity context also needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent makeIntent() {
        return new Intent(RazrApplication.getAppContext(), ProfileActivityNew.class);
    }

    public static boolean isAllowPermission(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.allowPermission;
    }

    public static void callAskForPermission(ProfileActivityNew profileActivityNew) {
        profileActivityNew.askForPermission();
    }

    public static void callGetProfileImage(ProfileActivityNew profileActivityNew) {
        profileActivityNew.getProfileImage();
    }

    public static boolean callValidate(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.validate();
    }

    public static EditText getEdFirstName(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.ed_first_name;
    }

    public static EditText getEdLastName(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.ed_last_name;
    }

    public static EditText getEdNumber(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.ed_number;
    }

    public static EditText getEdEmail(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.ed_email;
    }

    public static void callSetResponseData(ProfileActivityNew profileActivityNew, UserData userData) {
        profileActivityNew.setResponseData(userData);
    }

    public static String getToken(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.TOKEN;
    }

    public static CustomProgressBar getCustomProgressBar(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.progressBar;
    }

    public static void requestUpdateProfile(ProfileActivityNew profileActivityNew, HashMap<String, String> params) {
        profileActivityNew.callUpDateProfile(params);
    }

    public static TextView getTvUsername(ProfileActivityNew profileActivityNew) {
        return profileActivityNew.tvUsername;
    }

    /**
     * Shows the coin and edit-profile tap targets in sequence on the first visit only. The
     * "showcase_profile" flag defaults to true when absent and is set to false right after the
     * sequence starts, so a user who leaves partway through is not shown it again.
     */
    private void addShowCaseTo() {
        if (PPSharedPreference.getInstance().getSharedPreferences().getBoolean("showcase_profile", true)) {
            List<TapTarget> targets = new ArrayList<>();
            targets.add(Utils.getTargetView(layoutBuyCoins, getResources().getString(R.string.showcaseCoinsTitle),
                    getResources().getString(R.string.showcaseCoinsDescription)));
            targets.add(Utils.getTargetView(ll_edit, getResources().getString(R.string.showcaseEditProfileTitle),
                    getResources().getString(R.string.showcaseEditProfileDescription)));
            new TapTargetSequence(this).targets(targets).start();
            PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("showcase_profile", false).apply();
        }
    }

    /**
     * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
     * absent package, which maps to false, and any successful lookup returns true.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = this.mContext.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Runtime permissions exist from API 23 (VERSION_CODES.M). Below that, install-time grants
     * apply and the chooser opens at once.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions not yet granted, so with both already granted the list
            // stays empty and the chooser opens at once.
            List<String> permissionsNeeded = new ArrayList<>();

            int result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int resultCamera = checkSelfPermission(Manifest.permission.CAMERA);

            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (resultCamera != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }

            // When one or both permissions are missing, it requests them under code 777 and leaves
            // without opening the chooser; this method does not open it in that case.
            if (!permissionsNeeded.isEmpty()) {
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 777);
            } else {
                getProfileImage();
            }
        } else {
            getProfileImage();
        }
    }

    /**
     * Re-reads the token and picks the data source. With a token it passes the cached singleton
     * user, which may be null, to callSingletoneUserData, and that method falls back to a server
     * fetch on null. Without a token the badge row gets an adapter built with null user data.
     */
    private void callAPI() {
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        if (TOKEN.length() > 0) {
            callSingletoneUserData(SingletonUserInfo.getInstance().getUserDetails());
        } else {
            mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, null);
            rcv_badges_list.setAdapter(mbadgesListAdapter);
        }
    }

    /**
     * Fetches the profile with the token and the same literal version argument used by every
     * request in this class; a failed call shows the error body as a toast.
     */
    private void callProfileDetails() {
        PostApiClient.get().getUserProfileV2(TOKEN, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseFailure(int errorCode, final String errorBody) {
                Toast.makeText(getContextOf(ProfileActivityNew.this), errorBody, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<Login> response) {
                // A null body shows the generic info dialog, and a status_code other than 200
                // changes nothing on screen. For 200 the badge adapter is rebuilt even when
                // customer is null, in which case it receives null, while user_data and the header
                // are updated only for a non-null customer.
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.customer != null) {
                            user_data = response.body().data.customer;
                            callSetResponseData(ProfileActivityNew.this, response.body().data.customer);
                        }
                        setBadgesListAdapter(ProfileActivityNew.this, new FragmentBadgesListAdapter(getContextOf(ProfileActivityNew.this), response.body().data.customer));
                        getRcvBadgesList(ProfileActivityNew.this).setAdapter(getBadgesListAdapter(ProfileActivityNew.this));
                    }
                } else {
                    Utils.DialogOneButton(getContextOf(ProfileActivityNew.this), getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }
        });
    }

    /**
     * Needs user_data to be set, since its email is sent with the old and new passwords. The local
     * CustomProgressBar hides the field of the same name. Both outcomes hide it, dismiss the reset
     * dialog and show a one-button message, so the dialog closes whether or not the change
     * succeeded.
     */
    private void callResetPasswordApi(String oldPwd, String newPwd) {
        CustomProgressBar progressBar = new CustomProgressBar(mContext, "");
        progressBar.showProgressBar();
        PostApiClient.get().resetPassword(TOKEN, user_data.email, oldPwd, newPwd, "3.0.9").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseFailure(int smartCode, final String smartData) {
                progressBar.hideProgressBar();
                getDialogReset(ProfileActivityNew.this).dismiss();
                Utils.singleBtnMsgDialog(getContextOf(ProfileActivityNew.this), smartData, null);
            }

            @Override
            public void onResponseSuccess(Response<ResponseBean> responseBeanResponse) {
                // Falls back to the generic string when the body is null or its message is null or
                // empty; a body whose message is "" still shows the fallback.
                String message = getContextOf(ProfileActivityNew.this).getString(R.string.txt_something_wrong);
                if (responseBeanResponse.body() != null) {
                    if (responseBeanResponse.body().message != null && responseBeanResponse.body().message.length() > 0) {
                        message = responseBeanResponse.body().message;
                    }
                }
                progressBar.hideProgressBar();
                getDialogReset(ProfileActivityNew.this).dismiss();
                Utils.singleBtnMsgDialog(getContextOf(ProfileActivityNew.this), message, null);
            }
        });
    }

    /**
     * Renders a cached user without a network call; a null userData goes to callProfileDetails
     * instead. The badge row gets the user only when badges is non-null and non-empty, and
     * otherwise gets an adapter built with null.
     */
    private void callSingletoneUserData(final UserData userData) {
        if (userData != null) {
            user_data = userData;
            if (userData.badges == null) {
                mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, null);
                rcv_badges_list.setAdapter(mbadgesListAdapter);
            } else if (userData.badges.size() > 0) {
                mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, userData);
                rcv_badges_list.setAdapter(mbadgesListAdapter);

            } else {
                mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, null);
                rcv_badges_list.setAdapter(mbadgesListAdapter);
            }

            // Picasso shows the placeholder while loading and on error, and the cover gets a
            // blurred copy of the same URL; with a null picture both views keep what they already
            // show.
            if (userData.picture != null) {
                Picasso.get().load(userData.picture).placeholder(R.drawable.user_profile).error(R.drawable.user_profile).into(imgUserProfile);
                ImageUtils.loadBlurImage(ivCoverPhoto, userData.picture, R.color.shade_grey);
            }

            // Opens DialogActivity with the picture URL. From API 21 the profile image is the
            // shared element named by transition_dialog, and below that a plain start is used. The
            // listener is set again on each call and captures that call's userData.
            imgUserProfile.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onClick(View view) {

                    Intent dialogIntent = new Intent(ProfileActivityNew.this, DialogActivity.class).putExtra("image", userData.picture);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ProfileActivityNew.this, getImgUserProfile(ProfileActivityNew.this), getString(R.string.transition_dialog));
                        startActivity(dialogIntent, options.toBundle());
                    } else {
                        startActivity(dialogIntent);
                    }
                }
            });

            // A null or empty first name shows the literal "User Name".
            if (userData.first_name != null) {
                if (userData.first_name.length() > 0) {
                    ViewUtils.setText(tvUsername, userData.first_name);
                } else {
                    ViewUtils.setText(tvUsername, "User Name");
                }
            } else {
                ViewUtils.setText(tvUsername, "User Name");
            }

            // The account id line takes the first case that holds: a verified address stored in
            // the singleton; otherwise, if the email is flagged verified, the profile email;
            // otherwise the profile email without the check icon, or an empty string. The check
            // icon and 5 px padding appear only in the first two cases.
            if (SingletonUserInfo.getInstance().getIsEmailVerified() && SingletonUserInfo.getInstance().getVerifiedEmailAddress() != null && SingletonUserInfo.getInstance().getVerifiedEmailAddress().length() > 0) {
                ViewUtils.setText(tvMailId, "Account Id: " + SingletonUserInfo.getInstance().getVerifiedEmailAddress());
                tvMailId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_white, 0);
                tvMailId.setCompoundDrawablePadding(5);
            } else if (SingletonUserInfo.getInstance().getIsEmailVerified() && !Utils.isEmpty(userData.email)) {
                ViewUtils.setText(tvMailId, "Account Id: " + userData.email);
                tvMailId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_white, 0);
                tvMailId.setCompoundDrawablePadding(5);
            } else {
                tvMailId.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!Utils.isEmpty(userData.email)) {
                    ViewUtils.setText(tvMailId, "Account Id: " + userData.email);
                } else {
                    ViewUtils.setText(tvMailId, "");
                }
            }

            // TOP FAN appears only when HomeScreen.topFanId is non-empty and equals this user's
            // _id. Any other case, including a null or empty topFanId, shows SUPER FAN. equals is
            // called on _id, so _id must be non-null whenever topFanId is set.
            if (HomeScreen.topFanId != null && HomeScreen.topFanId.length() > 0) {
                if (userData._id.equals(HomeScreen.topFanId)) {
                    ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.badge_top_fan);
                    ViewUtils.setText(tvFanBadge, "TOP FAN");
                } else {
                    ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
                    ViewUtils.setText(tvFanBadge, "SUPER FAN");
                }
            } else {
                ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
                ViewUtils.setText(tvFanBadge, "SUPER FAN");
            }

        } else {
            callProfileDetails();
        }
    }

    /**
     * Sends the profile update as multipart form parts. The map must hold first_name, last_name,
     * mobile, email and gender, gender because toLowerCase is called on it. platform is sent as
     * the literal "android" rather than taken from the map.
     */
    private void callUpDateProfile(HashMap<String, String> updateParams) {

        MultipartBody.Part body = null;
        // The photo part is built only when a picture was picked or captured; with destination
        // null the request carries the text fields and a null photo part.
        if (destination != null) {
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), destination);
            body = MultipartBody.Part.createFormData("photo", destination.getName(), requestFile);
        }

        RequestBody fbody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("first_name"));
        RequestBody lbody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("last_name"));
        RequestBody platform = RequestBody.create(MediaType.parse("text/plain"), "android");
        RequestBody mbody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("mobile"));
        RequestBody ebody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("email"));
        RequestBody gbody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("gender").toLowerCase());

        // Each outcome dismisses the shared CustomProgressBar that the submit handler showed, and
        // reports Success or Failed with a reason through MoEngageUtil.
        PostApiClient.get().updateUserV2(TOKEN, fbody, lbody, platform, mbody, ebody, gbody, body, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseFailure(int smartCode, final String smartData) {
                getCustomProgressBar(ProfileActivityNew.this).dismiss();
                MoEngageUtil.actionUpdateProfile("Failed", smartData);
                Toast.makeText(getContextOf(ProfileActivityNew.this), smartData, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<Login> responseBeanResponse) {

                Login login = responseBeanResponse.body();

                // State is updated only for a non-null body with status_code 200 and a non-null
                // customer. The other three outcomes dismiss the progress bar, log the reason and
                // show either a toast or the info dialog.
                if (login != null) {
                    if (login.status_code == 200) {
                        if (login.data != null && login.data.customer != null) {
                            getCustomProgressBar(ProfileActivityNew.this).dismiss();
                            user_data = login.data.customer;
                            if (getDialog(ProfileActivityNew.this) != null) {
                                getDialog(ProfileActivityNew.this).dismiss();
                            }
                            // The typed first name is set first and ViewUtils.setText is called
                            // after it with the first_name from the server response, so the later
                            // call decides the text whenever it writes the view.
                            if (getEdFirstName(ProfileActivityNew.this).getText().toString().length() > 0) {
                                getTvUsername(ProfileActivityNew.this).setText(getEdFirstName(ProfileActivityNew.this).getText().toString());
                            }
                            ViewUtils.setText(getTvUsername(ProfileActivityNew.this), getUserData(ProfileActivityNew.this).first_name);
                            // Writes the new customer to the singleton and passes it to the home
                            // screen, so the home header and the next onResume here, which reads
                            // the singleton, show the updated data.
                            SingletonUserInfo.getInstance().setUserDetails(login.data.customer);
                            HomeScreen.getInstance().setUpUserDetails(getUserData(ProfileActivityNew.this));
                            Toast.makeText(getContextOf(ProfileActivityNew.this), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();

                            String picture = login.data.customer.picture;

                            if (picture != null) {
                                // Loads the new picture with the shared display options. The main
                                // progress bar is shown when loading starts and hidden on
                                // completion or failure, and the image is made visible on
                                // completion.
                                ImageLoader.getInstance().displayImage(picture, getImgUserProfile(ProfileActivityNew.this), getOptions(ProfileActivityNew.this), new SimpleImageLoadingListener() {
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        getProgressBarMain(ProfileActivityNew.this).setVisibility(View.GONE);
                                        getImgUserProfile(ProfileActivityNew.this).setVisibility(View.VISIBLE);
                                    }

                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        getProgressBarMain(ProfileActivityNew.this).setVisibility(View.GONE);
                                    }

                                    public void onLoadingStarted(String imageUri, View view) {
                                        getProgressBarMain(ProfileActivityNew.this).setVisibility(View.VISIBLE);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                        // Rounded percent loaded: 3072 of 4096 bytes gives
                                        // round(3072 * 100.0 / 4096) = 75. Float division keeps a
                                        // small ratio from truncating to 0 before rounding.
                                        getProgressBarMain(ProfileActivityNew.this).setProgress(Math.round(current * 100.0F / total));
                                    }
                                });
                                ImageUtils.loadBlurImage(getIvCoverPhoto(ProfileActivityNew.this), picture, R.color.shade_grey);
                            }
                            MoEngageUtil.actionUpdateProfile("Success", "");
                        } else {
                            getCustomProgressBar(ProfileActivityNew.this).dismiss();
                            MoEngageUtil.actionUpdateProfile("Failed", "response customer null");
                            Toast.makeText(ProfileActivityNew.this, "Server error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        getCustomProgressBar(ProfileActivityNew.this).dismiss();
                        MoEngageUtil.actionUpdateProfile("Failed", "response status_code " + login.status_code);
                        Toast.makeText(ProfileActivityNew.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    getCustomProgressBar(ProfileActivityNew.this).dismiss();
                    MoEngageUtil.actionUpdateProfile("Failed", "response body is NULL");
                    Utils.DialogOneButton(getContextOf(ProfileActivityNew.this), getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }
        });
    }

    /**
     * Camera path below API 26: Utils.getOutputMediaFileUri supplies the target Uri, kept in
     * fileUri so previewCapturedImage can decode the file after the camera returns.
     */
    private void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = Utils.getOutputMediaFileUri(Utils.MEDIA_TYPE_IMAGE, IMAGE_DIRECTORY_NAME);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
    }

    /**
     * Resets local login state. It clears the singleton user, resets the home screen's static
     * name, picture and XP views when they exist, sets the wallet balance to "0" and logs out of
     * the Facebook login SDK.
     */
    private void clearLogInData() {
        SingletonUserInfo.getInstance().clearUserDetails();
        Toast.makeText(getBaseContext(), "Successfully logged out.", Toast.LENGTH_SHORT).show();
        if (HomeScreen.tvUserName != null) {
            HomeScreen.tvUserName.setText("User Name");
        }
        if (HomeScreen.imgUser != null) {
            ImageUtils.loadDrawableImage(HomeScreen.imgUser, R.drawable.user);
        }
        if (HomeScreen.tvXpCount != null) {
            HomeScreen.tvXpCount.setText("0");
        }
        SingletonUserInfo.getInstance().setUpWalletBalance("0");
        LoginManager.getInstance().logOut();
    }

    /**
     * Creates an empty temp file in the app's external Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp, an underscore, a random suffix added by createTempFile, and .jpg.
     * Its path goes into imageFilePath for previewCapturedImage.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName,".jpg",mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows the take, choose and cancel picker at full width and wrap-content height (-1 and -2
     * are MATCH_PARENT and WRAP_CONTENT). It cannot be dismissed by back or outside taps, so one
     * of its three options has to close it.
     */
    private void getProfileImage() {
        final Dialog chooserDialog = new Dialog(this, R.style.DialogeTheme);
        chooserDialog.setCancelable(false);
        chooserDialog.setContentView(R.layout.choosemedia_popup);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(chooserDialog.getWindow().getAttributes());
        layoutParams.width = -1;
        layoutParams.height = -2;
        chooserDialog.getWindow().setAttributes(layoutParams);
        this.tvTakeImg = (TextView) chooserDialog.findViewById(R.id.tv_take_picture);
        this.tvChooseImg = (TextView) chooserDialog.findViewById(R.id.tv_choose_picture);
        this.tvCancel = (TextView) chooserDialog.findViewById(R.id.tv_cancel_popup);
        this.tvTakeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooserDialog.dismiss();
                // From API 26 the camera writes through a FileProvider content Uri made in
                // openCameraIntent; older versions use captureImage and a Uri from Utils.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    callOpenCameraIntent(ProfileActivityNew.this);
                } else {
                    callCaptureImage(ProfileActivityNew.this);
                }
            }
        });
        this.tvChooseImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooserDialog.dismiss();
                // Accepts any image MIME type; the result comes back under PICK_IMAGE_GALLERY.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY);
            }
        });
        this.tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooserDialog.dismiss();
            }
        });
        // An exception from show is printed, and the picker is then not shown.
        try {
            chooserDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a text share target by substring. It lists the activities that handle ACTION_SEND with
     * text/plain and takes the first whose package or activity name, lowercased, contains type;
     * only the names are lowercased, so type must be lowercase to match. Returns null when no
     * activity handles the intent or none matches. Subject and text are added only to a matched
     * intent.
     */
    private Intent getShareIntent(String type, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        boolean found = false;
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
            return intent;
        }
        return null;
    }

    /**
     * Image options shared by the profile and dialog loads: memory and disk caching, RGB_565 at 2
     * bytes per pixel instead of 4, a 100 ms fade-in and EXIF orientation. onCreate builds them
     * before the first onResume load uses them.
     */
    private void initImageDisplayLoader() {
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Binds the screen's views and registers this activity as their click listener; it reads
     * mContext, so onCreate must set that first.
     */
    private void initViews() {
        this.TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        this.LOGIN_TYPE = PPSharedPreference.getInstance().getSharedPreferences().getString("login_type", "");

        this.backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        this.backLayout.setOnClickListener(this);


        this.layoutBuyCoins = findViewById(R.id.layoutBuyCoins);
        this.img_facebook = (ImageView) findViewById(R.id.img_facebook);
        this.img_twitter = (ImageView) findViewById(R.id.img_twitter);
        this.img_gPlus = (ImageView) findViewById(R.id.img_gPlus);
        this.img_whatsapp = (ImageView) findViewById(R.id.img_whatsapp);
        this.iv_edit_profile = (ImageView) findViewById(R.id.iv_edit_profile);
        this.ivFanBadge = (ImageView) findViewById(R.id.ivFanBadge);
        this.imgUserProfile = (TransitionImageView)  findViewById(R.id.imgUserProfile);
        this.tvCoins = (TextView) findViewById(R.id.tvXpCount);
        this.tvUsername = (TextView) findViewById(R.id.tvUsername);
        this.tvFanLevel = (TextView) findViewById(R.id.tvFanLevel);
        this.txtBookMark = (TextView) findViewById(R.id.txtBookMark);
        this.txtRateUs = (TextView) findViewById(R.id.txtRateUs);
        this.llTxtRateUs = (LinearLayout) findViewById(R.id.ll_txt_rate_us);
        this.txtLogOut = (TextView) findViewById(R.id.txtLogOut);
        this.txtShare = (TextView) findViewById(R.id.txtShare);
        this.llTxtShare = (LinearLayout) findViewById(R.id.ll_txt_share);
        this.txtRefer = (TextView) findViewById(R.id.txtRefer);
        this.ll_edit = findViewById(R.id.ll_edit);
        this.pBCoin = (ProgressBar) findViewById(R.id.progressBarCoin);
        this.progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        this.txtChangePassword = (TextView) findViewById(R.id.txtChangePassword);
        this.llChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
        this.tvMailId = (TextView) findViewById(R.id.tvMailId);
        this.ivSocialIcon = (ImageView) findViewById(R.id.ivSocialIcon);
        this.ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        this.tvFanBadge = (TextView) findViewById(R.id.tvFanBadge);

        this.llChangePassword.setOnClickListener(this);
        this.ll_terms_and_conditions = findViewById(R.id.ll_terms_and_conditions);
        this.ll_privacy_policy = findViewById(R.id.ll_privacy_policy);
        this.ll_deactivate_account = findViewById(R.id.ll_deactivate_account);
        this.rcv_badges_list = (RecyclerView) findViewById(R.id.rcv_badges_list);
        this.tvErrPassword = (TextView) findViewById(R.id.tv_error_pwd);
        this.rcv_badges_list.setHasFixedSize(true);
        // Badges scroll in one horizontal row; setHasFixedSize tells the RecyclerView that its own
        // size does not change with adapter contents.
        this.layoutManager = new LinearLayoutManager(this.mContext, RecyclerView.HORIZONTAL, false);
        this.rcv_badges_list.setLayoutManager(this.layoutManager);
        this.layoutBuyCoins.setOnClickListener(this);
        this.llTxtRateUs.setOnClickListener(this);
        this.llTxtShare.setOnClickListener(this);
        this.ll_edit.setOnClickListener(this);
        this.ll_terms_and_conditions.setOnClickListener(this);
        this.ll_privacy_policy.setOnClickListener(this);
        this.ll_deactivate_account.setOnClickListener(this);
        this.img_facebook.setOnClickListener(this);
        this.img_gPlus.setOnClickListener(this);
        this.img_twitter.setOnClickListener(this);
        this.img_whatsapp.setOnClickListener(this);

        // The deactivate row is shown only when a token is present.
        if (this.TOKEN.length() > 0) {
            this.ll_deactivate_account.setVisibility(View.VISIBLE);
        } else {
            this.ll_deactivate_account.setVisibility(View.GONE);
        }

        // Change password stays visible only when the "login_type" preference is exactly "email";
        // the tap handler reads the login type through getUserLoginType and compares it ignoring
        // case.
        if (this.LOGIN_TYPE.isEmpty() || !this.LOGIN_TYPE.equals("email")) {
            this.llChangePassword.setVisibility(View.GONE);
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        this.slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        // Shared CustomProgressBar shown by the submit handler and dismissed by every
        // callUpDateProfile outcome.
        progressBar = new CustomProgressBar(mContext, "");
        addShowCaseTo();
        // Shows a social icon for google or facebook logins and hides it for any other value.
        switch (PPSharedPreference.getInstance().getUserLoginType()) {
            case "google":
                ivSocialIcon.setImageResource(R.drawable.google_plus_login);
                break;
            case "facebook":
                ivSocialIcon.setImageResource(R.drawable.facebook_login);
                break;
            default:
                ivSocialIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Camera path for API 26 and above. It goes ahead only when some app handles
     * ACTION_IMAGE_CAPTURE and the temp file was created; otherwise nothing is launched and no
     * message is shown. The photo is written through a FileProvider content Uri for that file,
     * which fileUri also keeps.
     */
    private void openCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                // without a file there is nothing to capture into
            }
            if (photoFile != null) {
                Uri photoUri = FileProvider.getUriForFile(mContext, "com.example.fanapp.provider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                fileUri = photoUri;
                startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
            }
        }
    }


    /**
     * Checks the fields in order and stops at the first failure with a toast or inline error.
     * Trimmed names may hold only letters, digits, dots, question marks and spaces; the trailing *
     * would accept an empty string, but the empty check before it already rejects one. The mobile
     * must be an optional + and 7 to 15 digits, so "+919876543210" (12 digits) passes while
     * "12345" and "98765-43210" fail. The email goes to Utils.isValidEmail.
     */
    private boolean validate() {
        if (this.ed_first_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(this.mContext, "First Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!this.ed_first_name.getText().toString().trim().matches("^[a-zA-Z0-9.? ]*")) {
            TextViewUtils.setErrorText(this.ed_first_name, "Invalid First Name", true);
            return false;
        } else if (this.ed_last_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(this.mContext, "Last Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!this.ed_last_name.getText().toString().trim().matches("^[a-zA-Z0-9.? ]*")) {
            TextViewUtils.setErrorText(this.ed_last_name, "Invalid Last Name", true);
            return false;
        } else if (!this.ed_number.getText().toString().trim().matches("[+]{0,1}[0-9]{7,15}")) {
            Toast.makeText(this.mContext, "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (Utils.isValidEmail(this.ed_email.getText().toString().trim())) {
            return true;
        } else {
            Toast.makeText(this.mContext, "Please enter a valid email address", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Confirms logout in a non-cancelable full-width dialog. OK dismisses it and runs
     * clearLogoutUserInfo, printing rather than passing on any exception; Cancel only dismisses.
     */
    public void AlertDialogLogOut(Context context, String message) {
        final Dialog logoutDialog = new Dialog(context, R.style.DialogeTheme);
        logoutDialog.setCancelable(false);
        logoutDialog.setContentView(R.layout.alertdialog_not_login);
        ((MontSerratTextView) logoutDialog.findViewById(R.id.txt_alert_dialog)).setText(message);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(logoutDialog.getWindow().getAttributes());
        layoutParams.width = -1;
        layoutParams.height = -2;
        logoutDialog.getWindow().setAttributes(layoutParams);
        Button btn_ok = (Button) logoutDialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) logoutDialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutDialog.dismiss();
                try {
                    clearLogoutUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        try {
            logoutDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears stored data with Utils.deleteAllData and resets login state, then reads "login_type"
     * as it stands after that clearing. Each path starts LoginActivityV2 with NEW_TASK and
     * CLEAR_TOP and finishes this screen. The google path also signs out of Firebase Auth, and if
     * that throws, the exception is printed and the method returns without opening the login
     * screen.
     */
    public void clearLogoutUserInfo() {
        Utils.deleteAllData();
        clearLogInData();
        USER_LOGIN_TYPE = PPSharedPreference.getInstance().getSharedPreferences().getString("login_type", "");
        if (this.USER_LOGIN_TYPE.length() > 0) {
            switch (this.USER_LOGIN_TYPE) {
                case "google":
                    try {
                        FirebaseAuth.getInstance().signOut();
                        Intent intent = new Intent(mContext, LoginActivityV2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case "facebook":
                    Intent intent4 = new Intent(mContext, LoginActivityV2.class);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent4);
                    finish();
                    return;
                default:
                    Intent intent5 = new Intent(mContext, LoginActivityV2.class);
                    intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent5);
                    finish();
                    return;
            }
        }
        Intent intent = new Intent(mContext, LoginActivityV2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the bitmap into the shared MediaStore images collection under the title "Title" and
     * returns the new entry's Uri, which the blur loader then reads; each call adds another image
     * to the device gallery.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null));
    }

    /**
     * Handles camera results only with RESULT_OK and gallery results whenever data is present, so
     * a gallery result without data does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.inputStreamImg = null;
        Uri selectedImage;
        if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
            try {
                previewCapturedImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_GALLERY) {
            if (data != null) {
                selectedImage = data.getData();
                try {
                    // Gallery path: loads the full bitmap, resolves the picked Uri to a file path
                    // that becomes destination for the upload, resizes the preview to 400 with
                    // Utils.getResizedBitmap, and shows it in the dialog and profile image with a
                    // blurred cover made from a MediaStore copy. It needs the edit dialog's
                    // imgUserDialog to be bound; an exception is printed and skips the remaining
                    // steps.
                    this.bitmap = MediaStore.Images.Media.getBitmap(this.mContext.getContentResolver(), selectedImage);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    this.bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    this.imgPath = Utils.getRealPathFromURI(selectedImage, this.mContext);
                    this.destination = new File(this.imgPath);
                    this.bitmap = Utils.getResizedBitmap(this.bitmap, 400);
                    this.imgUserDialog.setImageBitmap(this.bitmap);
                    this.imgUserProfile.setImageBitmap(this.bitmap);
                    ImageUtils.loadBlurImageFromUri(this.ivCoverPhoto, getImageUri(getApplicationContext(), this.bitmap), R.color.shade_grey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view id, and each case returns. The four share icons ignore a tap that
     * Utils.isDoubleClick reports as a repeat.
     */
    @Override
    public void onClick(View v) {
        Intent shareIntent;
        Intent i;
        ArrayList<Intent> targetShareIntents;
        switch (v.getId()) {
            case R.id.backLayout:
                onBackPressed();
                return;
            case R.id.img_facebook:
                if (!Utils.isDoubleClick()) {
                    // Checks that the package is installed, then pins a text share to it through
                    // getShareIntent. With a match the chooser is built from that one intent, and
                    // after remove(0) the EXTRA_INITIAL_INTENTS array is empty. If getShareIntent
                    // returns null the tap does nothing further.
                    if (appInstalledOrNot("com.facebook.katana")) {
                        targetShareIntents = new ArrayList<>();
                        shareIntent = getShareIntent("com.facebook.katana", "subject", "https://play.google.com/store/apps/details?id=com.example.fanapp&hl=en");
                        if (shareIntent != null) {
                            targetShareIntents.add(shareIntent);
                        }
                        try {
                            if (targetShareIntents.size() > 0) {
                                i = Intent.createChooser(targetShareIntents.remove(0), "Share with");
                                i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
                                MoEngageUtil.actionClicked("Profile_FB_Shared");
                                startActivity(i);
                                return;
                            }
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this.mContext, "Please installed Facebook applications.", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this.mContext, "Please installed Facebook applications.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    MoEngageUtil.actionClicked("Profile_FB_Share: Not Installed");
                    Toast.makeText(this.mContext, "Please installed Facebook applications.", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            // This and the next two share icons send the store link as plain text to one fixed
            // package; when that package is not installed, startActivity throws
            // ActivityNotFoundException and a toast is shown.
            case R.id.img_gPlus:
                if (!Utils.isDoubleClick()) {
                    shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fanapp&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.google.android.apps.plus");
                    try {
                        MoEngageUtil.actionClicked("Profile_G+_Shared");
                        startActivity(shareIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        MoEngageUtil.actionClicked("Profile_G+_Shared : Not Installed");
                        Toast.makeText(this.mContext, "Please installed Google+ applications.", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        MoEngageUtil.actionClicked("Profile_G+_Shared : Not Installed");
                        e.printStackTrace();
                        Toast.makeText(this.mContext, "Please installed Google+ applications.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
            case R.id.img_twitter:
                if (!Utils.isDoubleClick()) {
                    shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fanapp&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.twitter.android");
                    try {
                        MoEngageUtil.actionClicked("Profile_Twitter_Shared");
                        startActivity(shareIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        MoEngageUtil.actionClicked("Profile_Twitter_Share: Not Installed");
                        Toast.makeText(this.mContext, "Please installed Twitter applications.", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        MoEngageUtil.actionClicked("Profile_Twitter_Share: Not Installed");
                        e.printStackTrace();
                        Toast.makeText(this.mContext, "Please installed Twitter applications.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
            case R.id.img_whatsapp:
                if (!Utils.isDoubleClick()) {
                    shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fanapp&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.whatsapp");
                    try {
                        MoEngageUtil.actionClicked("Profile_WhatsApp_Shared");
                        startActivity(shareIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Unlike the other two fixed-package shares, this not-installed branch
                        // logs no MoEngageUtil event.
                        Toast.makeText(this.mContext, "Please installed WhatsApp applications.", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        MoEngageUtil.actionClicked("Profile_WhatsApp_Share: Not Installed");
                        e.printStackTrace();
                        Toast.makeText(this.mContext, "Please installed WhatsApp applications.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
            // When logged in, a build resource flag chooses between the wallet activity and
            // ActivityPurchaseCoins; when logged out, the not-logged-in dialog is shown.
            case R.id.layoutBuyCoins:
                if (TOKEN.length() > 0) {
                    MoEngageUtil.actionClicked("Profile_Coins");
                    if (mContext.getResources().getBoolean(R.bool.paytm_build)) {
                        mContext.startActivity(new Intent(mContext, PaytmWalletActivity.class));
                    } else {
                        ActivityPurchaseCoins.launch(this);
                    }
                } else {
                    MoEngageUtil.actionClicked("Profile_Coins_Not_Logged_In");
                    Utils.showNotLoggedInDialog(mContext);
                }
                return;
            case R.id.ll_change_password:
                // With a token and an email login, opens ResetPasswordDialog, whose callback
                // passes both passwords to callResetPasswordApi. Any other login type writes a
                // message into tvErrPassword and flips its visibility, so successive taps show and
                // hide it.
                if (TOKEN.length() > 0) {
                    String loginType = PPSharedPreference.getInstance().getUserLoginType();
                    if (!loginType.isEmpty() && loginType.equalsIgnoreCase("email")) {
                        dialogReset = new ResetPasswordDialog(this, new ResetPasswordDialog.ResetPasswordCallback() {
                            @Override
                            public void onTaskCompleted(String oldPwd, String newPwd) {
                                requestResetPassword(ProfileActivityNew.this,oldPwd,newPwd);
                            }
                        });
                        dialogReset.show();
                        return;
                    }

                    String googleLogin = "You are logged in using your " + loginType + " account, the ability to change password is not applicable for social accounts.";
                    tvErrPassword.setText(googleLogin);
                    if (tvErrPassword.getVisibility() == View.GONE) {
                        tvErrPassword.setVisibility(View.VISIBLE);
                    } else {
                        tvErrPassword.setVisibility(View.GONE);
                    }

                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
                return;
            // The confirmation and the request itself are left to
            // Utils.showDialogDeactivateAccount.
            case R.id.ll_deactivate_account:
                MoEngageUtil.actionClicked("DeactivateAccount");
                Utils.showDialogDeactivateAccount(mContext);
                return;
            // Editing happens in ProfileGamificationActivity, started for a result under
            // HomeScreen.RQ_GAMIFY_PROFILE; when the user comes back, onResume renders the profile
            // again from the singleton.
            case R.id.ll_edit:
                if (TOKEN.length() > 0) {
                    MoEngageUtil.actionClicked("Profile_Edit");
                    startActivityForResult(new Intent(this, ProfileGamificationActivity.class), HomeScreen.RQ_GAMIFY_PROFILE);
                } else {
                    MoEngageUtil.actionClicked("Profile_Edit_Not_Logged_In");
                    Utils.showNotLoggedInDialog(mContext);
                }
                return;
            // The privacy policy and terms URLs come from DynamicUrl; an empty URL shows the
            // generic error toast instead of opening the web view.
            case R.id.ll_privacy_policy:
                String privacyPolicy = DynamicUrl.getInstance().privacyPolicyUrl();
                if (!privacyPolicy.isEmpty()) {
                    MoEngageUtil.actionClicked("Profile_Screen_Privacy_Policy");
                    Utils.openWebView(getApplicationContext(), privacyPolicy, "Privacy Policy");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.ll_terms_and_conditions:
                String termsAndConditionsUrl = DynamicUrl.getInstance().termsAndConditionsUrl();
                if (!termsAndConditionsUrl.isEmpty()) {
                    MoEngageUtil.actionClicked("Profile_Screen_Terms_And_Condition");
                    Utils.openWebView(getApplicationContext(), termsAndConditionsUrl, "Terms & Conditions");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.ll_txt_bookmark:
                MoEngageUtil.actionClicked("Profile_Bookmark");
                Toast.makeText(this.mContext, "Coming soon", Toast.LENGTH_SHORT).show();
                return;
            // Logout needs a network connection and a token read fresh from preferences; with no
            // token nothing happens. mContext is this activity, set in onCreate, which is why the
            // cast holds.
            case R.id.ll_txt_log_out:
                if (Utils.isNetworkAvailable(this.mContext)) {
                    TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
                    if (TOKEN.length() > 0) {
                        MoEngageUtil.actionClicked("Logout");
                        ((ProfileActivityNew) this.mContext).AlertDialogLogOut(this, getString(R.string.str_logout_msg));
                        return;
                    }
                    return;
                }
                MoEngageUtil.actionClicked("Logout_No_Internet");
                Toast.makeText(this.mContext, R.string.msg_internet_connection, Toast.LENGTH_SHORT).show();
                return;
            // Tries the store app's market: scheme first and, when no app handles it, opens the
            // store's web page for this package.
            case R.id.ll_txt_rate_us:
                try {
                    MoEngageUtil.actionClicked("Profile_RateUs");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.mContext.getPackageName())));
                    return;
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.mContext.getPackageName())));
                    return;
                }
            case R.id.ll_txt_share:
                Utils.getShareIntent("");
                return;
            // Opens the wallet when logged in, otherwise the not-logged-in dialog.
            case R.id.nav_ll_wallet:
                if (TOKEN.length() > 0) {
                    MoEngageUtil.actionClicked("Profile_Wallet");
                    startActivity(new Intent(mContext, PaytmWalletActivity.class));
                    return;
                } else {
                    MoEngageUtil.actionClicked("Profile_Wallet_Not_Logged_In");
                    Utils.showNotLoggedInDialog(mContext);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * mContext must be set before initViews, which uses it for the layout manager and the
     * CustomProgressBar; the image options are built after the views and before the first onResume
     * load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_profile);
        initViews();
        initImageDisplayLoader();
    }

    /**
     * Re-reads the token on each resume so a login or logout done elsewhere is picked up before
     * callAPI renders the profile again; the coin balance is refreshed from the singleton and the
     * screen view is reported.
     */
    @Override
    public void onResume() {
        super.onResume();
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        callAPI();
        setWalletBalance();
        Utils.setFirebaseAndGA(this.screenName);
    }

    @Override
    public void onStop() {
        // Any exception from super.onStop is rethrown unchanged.
        try {
            super.onStop();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Shows a captured photo and points destination at its file, so the next submit uploads it;
     * imgUserDialog must already be bound by the edit dialog.
     */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options;
            // From API 26 the file at imageFilePath is decoded with inSampleSize 8, giving 1/8 of
            // the width and height, so a 4000 x 3000 photo decodes to 500 x 375. A null result
            // only picks the fallback dialog drawable; Glide loads the file itself into the dialog
            // avatar and the profile image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                bitmap = BitmapFactory.decodeFile(imageFilePath, options);
                destination = new File(imageFilePath);
                if (bitmap == null) {
                    imgUserDialog.setImageResource(R.drawable.user_profile);
                } else {
                    Glide.with(this)
                            .load(imageFilePath)
                            .into(imgUserDialog);
                }
                Glide.with(this)
                        .load(imageFilePath)
                        .into(imgUserProfile);
            } else {
                // Below API 26 the file is read through fileUri's path, then resized to 400 and
                // shown with a blurred cover made from a MediaStore copy; a null resize result
                // shows the default avatar in the dialog.
                options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                this.destination = new File(fileUri.getPath());
                Bitmap result = Utils.getResizedBitmap(this.bitmap, 400);
                this.bitmap = result;
                if (result != null) {
                    imgUserDialog.setImageBitmap(result);
                    imgUserProfile.setImageBitmap(this.bitmap);
                    ImageUtils.loadBlurImageFromUri(this.ivCoverPhoto, getImageUri(getApplicationContext(), this.bitmap), R.color.shade_grey);
                } else {
                    this.imgUserDialog.setImageResource(R.drawable.user_profile);
                }
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught here, for example when imgUserDialog has not
            // been bound; onActivityResult catches any other exception around this call.
            e.printStackTrace();
        }
    }

    /**
     * Renders a profile fetched from the server: the picture with the main progress bar and a
     * blurred cover, then name and fan badge under the same rules as callSingletoneUserData. It
     * leaves the account id, badge row and image click listener as they are.
     */
    private void setResponseData(UserData userData) {
        if (userData.picture != null) {

            ImageLoader.getInstance().displayImage(userData.picture, this.imgUserProfile, this.options, new SimpleImageLoadingListener() {
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress_bar.setVisibility(View.GONE);
                    imgUserProfile.setVisibility(View.VISIBLE);
                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progress_bar.setVisibility(View.GONE);
                }

                public void onLoadingStarted(String imageUri, View view) {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }, new ImageLoadingProgressListener() {
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Same rounded percentage as the update path, so 512 of 2048 bytes gives 25.
                    progress_bar.setProgress(Math.round(current * 100.0F / total));
                }
            });

            ImageUtils.loadBlurImage(ivCoverPhoto, userData.picture, R.color.shade_grey);

        }

        if (userData.first_name != null) {
            if (userData.first_name.length() > 0) {
                ViewUtils.setText(tvUsername, userData.first_name);
            } else {
                ViewUtils.setText(tvUsername, "User Name");
            }
        } else {
            ViewUtils.setText(tvUsername, "User Name");
        }

        if (HomeScreen.topFanId != null && HomeScreen.topFanId.length() > 0) {
            if (userData._id.equals(HomeScreen.topFanId)) {
                ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.badge_top_fan);
                ViewUtils.setText(tvFanBadge, "TOP FAN");
            } else {
                ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
                ViewUtils.setText(tvFanBadge, "SUPER FAN");
            }
        } else {
            ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
            ViewUtils.setText(tvFanBadge, "SUPER FAN");
        }
    }

    /**
     * Builds and shows the edit dialog. Its views are stored in activity fields, so validate,
     * setUserData and previewCapturedImage can use them only after this has run; setUserData fills
     * them from user_data once the dialog is shown.
     */
    public void profile_info_dialog() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.mContext, R.style.DialogeTheme));
        View dialogView = inflater.inflate(R.layout.profile_edit_dialog, null);
        RadioGroup radioSex = (RadioGroup) dialogView.findViewById(R.id.radioSex);
        this.iv_cancel_dialog = (ImageView) dialogView.findViewById(R.id.iv_cancel_dialog);
        this.ivCamera = (ImageView) dialogView.findViewById(R.id.ivCamera);
        this.ed_first_name = (EditText) dialogView.findViewById(R.id.ed_first_name);
        this.ed_last_name = (EditText) dialogView.findViewById(R.id.ed_last_name);
        this.ed_number = (EditText) dialogView.findViewById(R.id.ed_number);
        this.ed_email = (EditText) dialogView.findViewById(R.id.ed_email);
        this.btn_submit = (Button) dialogView.findViewById(R.id.btn_submit);
        this.btn_cancel_dialog = (Button) dialogView.findViewById(R.id.btn_cancel_dialog);
        this.txtGender = (TextView) dialogView.findViewById(R.id.txtGender);
        // Takes whichever radio button is checked when the dialog is built; the submit handler
        // looks the button up again at tap time, so a later selection is what gets sent.
        this.selectedGender = (RadioButton) dialogView.findViewById(radioSex.getCheckedRadioButtonId());
        this.rb_male = (RadioButton) dialogView.findViewById(R.id.rb_male);
        this.rb_female = (RadioButton) dialogView.findViewById(R.id.rb_female);
        this.imgUserDialog = (CircleImageView) dialogView.findViewById(R.id.imgUser);
        this.progress_bar_dialog = (ProgressBar) dialogView.findViewById(R.id.progress_bar_dialog);
        dialogBuilder.setView(dialogView);
        this.dialog = dialogBuilder.create();
        this.dialog.show();
        this.dialog.setCancelable(true);
        if (this.dialog.isShowing()) {
            Utils.setFirebaseAndGA("Edit Profile Screen");
        }
        setUserData();
        this.type = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        this.ed_first_name.setTypeface(this.type);
        this.ed_last_name.setTypeface(this.type);
        this.ed_email.setTypeface(this.type);
        this.ed_number.setTypeface(this.type);
        this.btn_submit.setTypeface(this.type);
        this.txtGender.setTypeface(this.type);
        this.rb_female.setTypeface(this.type);
        this.rb_male.setTypeface(this.type);
        // Discards an unsaved picture. It clears destination so no photo is uploaded later,
        // reloads the saved picture from the singleton user (which must be non-null), recycles the
        // held bitmap and restores the blurred cover; without a saved picture the default drawable
        // is shown.
        this.iv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoEngageUtil.actionClicked("Profile_Edit_Dialog_CANCEL");
                destination = null;
                String picture = SingletonUserInfo.getInstance().getUserDetails().picture;
                if (picture != null) {
                    getImgUserProfile(ProfileActivityNew.this).setImageDrawable(null);
                    ImageLoader.getInstance().displayImage(picture, getImgUserProfile(ProfileActivityNew.this));
                    if (getBitmap(ProfileActivityNew.this) != null) {
                        getBitmap(ProfileActivityNew.this).recycle();
                        setBitmap(ProfileActivityNew.this, null);
                    }
                    ImageUtils.loadBlurImage(getIvCoverPhoto(ProfileActivityNew.this), picture, R.color.shade_grey);
                } else {
                    getImgUserProfile(ProfileActivityNew.this).setImageResource(R.drawable.default_user);
                }
                getDialog(ProfileActivityNew.this).dismiss();
            }
        });
        this.ivCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoEngageUtil.actionClicked("Profile_Edit_Dialog_Camera");
                if (!isAllowPermission(ProfileActivityNew.this)) {
                    callAskForPermission(ProfileActivityNew.this);
                    return;
                }
                callGetProfileImage(ProfileActivityNew.this);
            }
        });
        this.btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation runs first and short-circuits, so Utils.isDoubleClick is consulted
                // only for valid input.
                if (callValidate(ProfileActivityNew.this) && !Utils.isDoubleClick()) {
                    MoEngageUtil.actionClicked("Profile_Edit_Dialog_SUBMIT");
                    updateParams.clear();
                    updateParams.put("first_name", getEdFirstName(ProfileActivityNew.this).getText().toString());
                    updateParams.put("last_name", getEdLastName(ProfileActivityNew.this).getText().toString());
                    updateParams.put("platform", "android");
                    updateParams.put("mobile", getEdNumber(ProfileActivityNew.this).getText().toString());
                    updateParams.put("email", getEdEmail(ProfileActivityNew.this).getText().toString());
                    // Gender is the text of the radio button checked at tap time, lowercased; a
                    // button has to be checked, since the lookup result is dereferenced.
                    int radioId = radioSex.getCheckedRadioButtonId();
                    selectedGender = (RadioButton) dialogView.findViewById(radioId);
                    updateParams.put("gender", "" + selectedGender.getText().toString().toLowerCase());
                    // Offline, the network dialog is shown; online without a token, the handler
                    // returns with no request and no message.
                    if (Utils.isNetworkAvailable(getContextOf(ProfileActivityNew.this))) {
                        if (getToken(ProfileActivityNew.this).length() > 0) {
                            getCustomProgressBar(ProfileActivityNew.this).show();
                            MoEngageUtil.actionCallInternalApi("callUpDateProfile", "CALLED", "Profile_Edit_Dialog_SUBMIT_Clicked");
                            requestUpdateProfile(ProfileActivityNew.this, updateParams);
                        }
                        return;
                    }
                    MoEngageUtil.actionCallInternalApi("callUpDateProfile", "NOT CALLED", "No Internet");
                    Utils.DialogOneButton(ProfileActivityNew.this, getString(R.string.str_info), getString(R.string.str_network_not_available), true);
                }
            }
        });
        // Same restore steps as the cancel icon above, logged under a different event name.
        this.btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoEngageUtil.actionClicked("Profile_Edit_Dialog_CANCEL_btn");
                destination = null;
                String picture = SingletonUserInfo.getInstance().getUserDetails().picture;
                if (picture != null) {
                    getImgUserProfile(ProfileActivityNew.this).setImageDrawable(null);
                    ImageLoader.getInstance().displayImage(picture, getImgUserProfile(ProfileActivityNew.this));
                    if (getBitmap(ProfileActivityNew.this) != null) {
                        getBitmap(ProfileActivityNew.this).recycle();
                        setBitmap(ProfileActivityNew.this, null);
                    }
                    ImageUtils.loadBlurImage(getIvCoverPhoto(ProfileActivityNew.this), picture, R.color.shade_grey);
                } else {
                    getImgUserProfile(ProfileActivityNew.this).setImageResource(R.drawable.default_user);
                }
                getDialog(ProfileActivityNew.this).dismiss();
            }
        });
    }

    /**
     * Fills the edit fields from user_data; while user_data is null the fields keep their layout
     * defaults. Null names become empty strings.
     */
    private void setUserData() {
        if (this.user_data != null) {
            if (this.user_data.first_name != null) {
                this.ed_first_name.setText(this.user_data.first_name);
            } else {
                this.ed_first_name.setText("");
            }
            if (this.user_data.last_name != null) {
                this.ed_last_name.setText(this.user_data.last_name);
            } else {
                this.ed_last_name.setText("");
            }
            // A verified email locks the field and shows the check icon with 7 px padding,
            // preferring the singleton's verified address over the profile email; an unverified
            // one stays editable and shows the profile email or nothing.
            if (SingletonUserInfo.getInstance().getIsEmailVerified() && SingletonUserInfo.getInstance().getVerifiedEmailAddress() != null && SingletonUserInfo.getInstance().getVerifiedEmailAddress().length() > 0) {
                this.ed_email.setClickable(false);
                this.ed_email.setFocusable(false);
                this.ed_email.setEnabled(false);
                this.ed_email.setText(SingletonUserInfo.getInstance().getVerifiedEmailAddress());
                this.ed_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify, 0);
                this.ed_email.setCompoundDrawablePadding(7);
            } else if (SingletonUserInfo.getInstance().getIsEmailVerified() && !Utils.isEmpty(this.user_data.email)) {
                this.ed_email.setClickable(false);
                this.ed_email.setFocusable(false);
                this.ed_email.setEnabled(false);
                this.ed_email.setText(this.user_data.email);
                this.ed_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify, 0);
                this.ed_email.setCompoundDrawablePadding(7);
            } else {
                this.ed_email.setClickable(true);
                this.ed_email.setFocusable(true);
                this.ed_email.setEnabled(true);
                this.ed_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!Utils.isEmpty(this.user_data.email)) {
                    this.ed_email.setText(this.user_data.email);
                } else {
                    this.ed_email.setText("");
                }
            }
            // Mobile follows the same three cases as email, driven by the mobile-verified flag and
            // number, without setting padding.
            if (SingletonUserInfo.getInstance().getIsMobileVerified() && SingletonUserInfo.getInstance().getVerifiedMobileNum() != null && SingletonUserInfo.getInstance().getVerifiedMobileNum().length() > 0) {
                this.ed_number.setText(SingletonUserInfo.getInstance().getVerifiedMobileNum());
                this.ed_number.setClickable(false);
                this.ed_number.setFocusable(false);
                this.ed_number.setEnabled(false);
                this.ed_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify, 0);
            } else if (SingletonUserInfo.getInstance().getIsMobileVerified() && !Utils.isEmpty(this.user_data.mobile)) {
                this.ed_number.setText(this.user_data.mobile);
                this.ed_number.setClickable(false);
                this.ed_number.setFocusable(false);
                this.ed_number.setEnabled(false);
                this.ed_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify, 0);
            } else {
                this.ed_number.setClickable(true);
                this.ed_number.setFocusable(true);
                this.ed_number.setEnabled(true);
                this.ed_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!Utils.isEmpty(this.user_data.mobile)) {
                    this.ed_number.setText(this.user_data.mobile);
                } else {
                    this.ed_number.setText("");
                }
            }
            // Only "male" and "female", matched ignoring case, check a radio button; any other
            // value leaves the group as the layout set it.
            if (this.user_data.gender != null) {
                switch (this.user_data.gender.toLowerCase()) {
                    case "male":
                        this.rb_male.setChecked(true);
                        break;
                    case "female":
                        this.rb_female.setChecked(true);
                        break;
                }
            }
            try {
                // A picture goes into the dialog avatar with the dialog progress bar and the cover
                // is blurred again; the return skips the default avatar below, which applies only
                // when there is no picture. Exceptions are printed.
                if (this.user_data.picture != null) {
                    ImageLoader.getInstance().displayImage(this.user_data.picture, this.imgUserDialog, this.options, new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            getProgressBarDialog(ProfileActivityNew.this).setVisibility(View.GONE);
                            getImgUserProfile(ProfileActivityNew.this).setVisibility(View.VISIBLE);
                        }

                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            getProgressBarDialog(ProfileActivityNew.this).setVisibility(View.GONE);
                        }

                        public void onLoadingStarted(String imageUri, View view) {
                            getProgressBarDialog(ProfileActivityNew.this).setVisibility(View.VISIBLE);
                        }
                    }, new ImageLoadingProgressListener() {
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            getProgressBarDialog(ProfileActivityNew.this).setProgress(Math.round(current * 100.0F / total));
                        }
                    });
                    ImageUtils.loadBlurImage(this.ivCoverPhoto, this.user_data.picture, R.color.shade_grey);
                    return;
                }
                this.imgUserDialog.setImageResource(R.drawable.user_profile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the coin spinner and shows the singleton's wallet balance, or "0" when it is null or
     * empty.
     */
    private void setWalletBalance() {
        this.pBCoin.setVisibility(View.GONE);
        if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            ViewUtils.setText(tvCoins, SingletonUserInfo.getInstance().getWalletBalance());
        } else {
            ViewUtils.setText(tvCoins, "0");
        }
    }
}
