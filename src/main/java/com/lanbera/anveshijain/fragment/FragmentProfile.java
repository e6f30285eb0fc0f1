/*
 * Runs the profile screen: it shows the user's name, id line, fan badge, badge list and coin
 * balance, and offers an edit dialog that uploads changed fields and an optional new photo.
 * onCreateView binds the views and wires listeners. Each onResume re-reads the auth token and
 * fills the screen from SingletonUserInfo's cached user, fetching the profile over the network
 * only when that cache is empty. Editing runs a permission check, then a camera or gallery pick
 * whose result onActivityResult turns into the bitmap and destination fields, then a multipart
 * update whose success writes the new user back to the singleton and HomeScreen. TOKEN, user_data
 * and the picked-image fields are shared by all these callbacks, and an empty TOKEN blocks the
 * edit, coin, wallet and password actions.
 */
package com.lanbera.anveshijain.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.ViewGroup;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ActivityPurchaseCoins;
import com.lanbera.anveshijain.activity.DialogActivity;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PaytmWalletActivity;
import com.lanbera.anveshijain.adapter.FragmentBadgesListAdapter;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.ResetPasswordDialog;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;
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
 * The fragment is itself the click listener for the rows registered in initializeView, and onClick
 * tells them apart by view id; the edit row and share icons get their own anonymous listeners in
 * setClickListener.
 */
public class FragmentProfile extends Fragment implements View.OnClickListener {
    public LinearLayout ll_edit;
    /**
     * Request code for both camera paths, captureImage and openCameraIntent; onActivityResult only
     * previews a camera result when it comes back with this code and RESULT_OK.
     */
    public static final int PICK_FROM_CAMERA = 1;
    public static final int CROP_FROM_CAMERA = 2;
    public static final int PICK_FROM_FILE = 3;
    /**
     * Reported through Utils.setFirebaseAndGA on every onResume, so the event fires each time the
     * screen comes back, not only on first creation.
     */
    public String screenName = "View Profile Screen";

    public Context mContext;
    public LinearLayout ll_share, ll_logOut;
    public LinearLayout ll_wallet;
    public Button btn_submit, btn_cancel_dialog;
    public EditText ed_first_name, ed_last_name, ed_number, ed_email;
    public TextView tvTakeImg, tvChooseImg, tvCancel;
    public LinearLayout layoutBuyCoins;

    public ImageView ivSuperFan, ivCamera, ivFanBadge, img_gPlus, img_twitter, img_facebook, img_whatsapp, iv_cancel_dialog, iv_edit_profile;

    public TextView txtWallet, txtBookMark, txtRateUs, txtShare, txtRefer, txtChangePassword, txtGender;
    public ResetPasswordDialog dialogReset;

    public RadioButton rb_male, rb_female, selectedRadioButton;

    public AlertDialog dialog;

    public CircleImageView imgUserDialog;
    public TransitionImageView imgUserProfile;

    /**
     * Auth token read from the shared preference key "auth_token", where an empty string means
     * signed out; it is re-read in initializeView, onResume and callAPI, so click handlers see the
     * value from the latest resume.
     */
    public String TOKEN;
    public Typeface type;
    public Animation slide_down, slide_up;

    public RecyclerView rcv_badges_list;
    public LinearLayoutManager layoutManager;
    public FragmentBadgesListAdapter mbadgesListAdapter;

    public TextView tvUsername, tvMailId, tvCoins, tvFanLevel;

    public DisplayImageOptions options;
    public ProgressBar progress_bar, progress_bar_dialog;
    public ProgressBar pBCoin;

    public CustomProgressBar progressBar;

    /**
     * Folder name handed to Utils.getOutputMediaFileUri when captureImage builds the output
     * location for a camera shot below API 26.
     */
    public static final String IMAGE_DIRECTORY_NAME = "Anveshi Jain";
    /**
     * Camera output location: on API 26 and above openCameraIntent stores a FileProvider content
     * uri here, while below it captureImage stores the uri from Utils; previewCapturedImage reads
     * its path only on the lower-API branch.
     */
    public Uri fileUri;
    public Uri mImageCaptureUri;
    public ArrayList<String> data;

    /**
     * The gallery request code is 2 and PICK_FROM_CAMERA is 1, so onActivityResult can tell the
     * two results apart; the values must stay distinct.
     */
    public final int PICK_IMAGE_CAMERA = 1, PICK_IMAGE_GALLERY = 2;
    /**
     * bitmap holds the latest picked or captured preview and is recycled by the dialog's cancel
     * actions; destination is the file that callUpDateProfile sends as the "photo" part, set by a
     * camera preview or gallery pick and not reset after a submit.
     */
    public Bitmap bitmap = null;
    public String imgPath = null;
    public File destination = null;
    public InputStream inputStreamImg;
    /**
     * Cleared and refilled on each submit; callUpDateProfile reads back first_name, last_name,
     * mobile and gender from it.
     */
    public HashMap<String, String> updateParams = new HashMap<>();
    /**
     * Current user shown on screen, set from the singleton cache, the profile fetch or the update
     * response; the edit dialog prefills from it, the cancel actions restore its picture, and the
     * password reset reads its email.
     */
    public UserData user_data = null;

    /**
     * Starts false and is set true only by a granted permission result, so until then each camera
     * tap goes through askForPermission first; being an instance field it resets whenever a new
     * fragment instance is created.
     */
    public boolean allowPermission;

    /**
     * Network fallback used when the singleton holds no user: on status 200 with a customer it
     * stores that customer in user_data, fills the header through setResponseData and rebuilds the
     * badge adapter; a non-200 body does nothing, and a missing body shows a one-button dialog.
     */
    private void callProfileDetails() {

        PostApiClient.get().getUserProfileV2(TOKEN, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseFailure(int responseFailureCode, String failureMessage) {
                Toast.makeText(mContext, failureMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<Login> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.customer != null) {
                            user_data = response.body().data.customer;
                            setResponseData(response.body().data.customer);
                        }

                        mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, response.body().data.customer);
                        rcv_badges_list.setAdapter(mbadgesListAdapter);

                    }
                } else {
                    Utils.DialogOneButton(mContext, getString(R.string.str_info), getString(R.string.txt_something_wrong), true);
                }
            }
        });

    }

    /**
     * Shows a blocking progress view, then sends user_data.email with the old and new passwords;
     * on either outcome it hides the progress, closes dialogReset and shows a one-button message,
     * so dialogReset must be the dialog created in onClick.
     */
    private void callResetPasswordApi(String oldPassword, String newPassword) {
        final CustomProgressBar progressDialog = new CustomProgressBar(mContext, "");
        progressDialog.showProgressBar();

        PostApiClient.get().resetPassword(TOKEN, user_data.email, oldPassword, newPassword, "3.0.9").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseFailure(int responseFailureCode, String failureMessage) {
                progressDialog.hideProgressBar();
                dialogReset.dismiss();
                Utils.singleBtnMsgDialog(mContext, failureMessage, null);
            }

            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                // The server message wins only when it is non-empty: a body whose message is "" or
                // null falls back to the generic txt_something_wrong text, while any non-empty
                // message is shown exactly as sent.
                String strError = mContext.getString(R.string.txt_something_wrong);
                if (response.body() != null && response.body().message != null && response.body().message.length() > 0) {
                    strError = response.body().message;
                }
                progressDialog.hideProgressBar();
                dialogReset.dismiss();
                Utils.singleBtnMsgDialog(mContext, strError, null);
            }
        });
    }

    /**
     * Called on every onResume: with a token the logout row is shown and the screen is filled from
     * the cached user; without one the logout row is hidden and the badge list gets an adapter
     * built with a null user.
     */
    private void callAPI() {
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        if (TOKEN.length() > 0) {
            ll_logOut.setVisibility(View.VISIBLE);
            callSingletoneUserData(SingletonUserInfo.getInstance().getUserDetails());
        } else {
            ll_logOut.setVisibility(View.GONE);
            mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, null);
            rcv_badges_list.setAdapter(mbadgesListAdapter);
        }
    }

    /**
     * Fills the header locally from a cached user without any network call; a null user instead
     * triggers callProfileDetails, which fills the same views once the response arrives.
     */
    private void callSingletoneUserData(final UserData userData) {
        if (userData != null) {
            user_data = userData;
            // The adapter receives the user only when its badges list is non-empty; a null list
            // and an empty list both pass null, so the adapter sees the same input as the
            // signed-out case.
            if (userData.badges != null) {
                if (userData.badges.size() > 0) {
                    mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, userData);
                    rcv_badges_list.setAdapter(mbadgesListAdapter);
                } else {
                    mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, null);
                    rcv_badges_list.setAdapter(mbadgesListAdapter);
                }
            } else {
                mbadgesListAdapter = new FragmentBadgesListAdapter(mContext, null);
                rcv_badges_list.setAdapter(mbadgesListAdapter);
            }

            // Picasso uses the user_profile drawable both while loading and on error; a null
            // picture leaves whatever image the view already shows.
            if (userData.picture != null) {
                Picasso.get().load(userData.picture).placeholder(R.drawable.user_profile).error(R.drawable.user_profile).into(imgUserProfile);
            }

            // The listener captures this userData argument rather than the user_data field, and is
            // replaced on each call, so after an update the next resume rebinds it to the
            // refreshed cached user.
            imgUserProfile.setOnClickListener(new View.OnClickListener() {
                // The annotation only quiets the API-level lint check on
                // makeSceneTransitionAnimation; the runtime SDK check below is still what keeps
                // older devices on the plain startActivity path.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DialogActivity.class);
                    intent.putExtra("image", userData.picture);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The shared-element name comes from the transition_dialog string, so
                        // DialogActivity's image needs the same transition name for the picture to
                        // animate between screens.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), imgUserProfile, getString(R.string.transition_dialog));
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            });

            // A null first name and an empty first name both show the literal "User Name".
            if (userData.first_name != null) {
                if (userData.first_name.length() > 0) {
                    ViewUtils.setText(tvUsername, userData.first_name);
                } else {
                    ViewUtils.setText(tvUsername, "User Name");
                }
            } else {
                ViewUtils.setText(tvUsername, "User Name");
            }

            // A non-empty email is shown after the "Arms Id: " prefix; null or empty clears the
            // line.
            if (userData.email != null) {
                if (userData.email.length() > 0) {
                    ViewUtils.setText(tvMailId, "Arms Id: " + userData.email);
                } else {
                    ViewUtils.setText(tvMailId, "");
                }
            } else {
                ViewUtils.setText(tvMailId, "");
            }

            // The top-fan drawable appears only when HomeScreen.topFanId is non-empty and equals
            // the user's _id; for example topFanId "a1" with _id "a1" gives badge_top_fan, while
            // an empty topFanId gives the super-fan icon whatever the id.
            if (HomeScreen.topFanId != null && HomeScreen.topFanId.length() > 0) {
                if (userData._id.equals(HomeScreen.topFanId)) {
                    ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.badge_top_fan);
                } else {
                    ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
                }
            } else {
                ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
            }

        } else {
            callProfileDetails();
        }
    }

    private void callUpdateCoinsApi() {
        if (Utils.isNetworkAvailable(mContext)) {
            TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
            if (TOKEN.length() > 0) {
                callUpdateCoins();
            }
        }
    }

    private void callUpdateCoins() {
        PostApiClient.get().getCoinsXp(TOKEN, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseFailure(int responseFailureCode, String failureMessage) {
                Toast.makeText(mContext, failureMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<Coins> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.coins != null) {
                                ViewUtils.setText(tvCoins, response.body().data.coins != null ? response.body().data.coins : "");
                                SingletonUserInfo.getInstance().setUpWalletBalance(response.body().data.coins);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads only the cached balance string in SingletonUserInfo and makes no network call; null or
     * empty shows "0", and the coin spinner is hidden either way.
     */
    private void setWalletBalance() {
        pBCoin.setVisibility(View.GONE);
        if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            ViewUtils.setText(tvCoins, SingletonUserInfo.getInstance().getWalletBalance());
        } else {
            ViewUtils.setText(tvCoins, "0");
        }
    }

    /**
     * Runs the guided tour once per install: the "showcase_profile" flag defaults to true and is
     * written false right after the three-step sequence starts, so leaving the tour partway does
     * not bring it back.
     */
    private void addShowCaseTo() {
        boolean showCaseCall = PPSharedPreference.getInstance().getSharedPreferences().getBoolean("showcase_profile", true);
        if (showCaseCall) {
            List<TapTarget> listUser = new ArrayList<>();
            // The targets are the buy-coins row, edit row and wallet text, so this must run after
            // initializeView has bound those views.
            listUser.add(Utils.getTargetView(layoutBuyCoins, getResources().getString(R.string.showcaseCoinsTitle), getResources().getString(R.string.showcaseCoinsDescription)));
            listUser.add(Utils.getTargetView(ll_edit, getResources().getString(R.string.showcaseEditProfileTitle), getResources().getString(R.string.showcaseEditProfileDescription)));
            listUser.add(Utils.getTargetView(txtWallet, getResources().getString(R.string.showcaseWalletTitle), getResources().getString(R.string.showcaseWalletDescription)));
            new TapTargetSequence(getActivity()).targets(listUser).start();
            PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("showcase_profile", false).apply();
        }
    }

    private void setClickListener() {
        ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit dialog opens only when the token from the latest read is non-empty;
                // otherwise the shared not-logged-in dialog is shown.
                if (TOKEN.length() > 0) {
                    profile_info_dialog();
                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
            }
        });

        img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isDoubleClick drops a tap that comes too soon after the previous one, so a
                // fast second tap cannot start a second share screen.
                if (!Utils.isDoubleClick()) {
                    if (!appInstalledOrNot("com.facebook.katana")) {
                        Toast.makeText(mContext, "Please installed Facebook applications.", Toast.LENGTH_SHORT).show();
                    } else {
                        // getShareIntent returns null when no plain-text send handler matches the
                        // package id, so the list stays empty and the size check below starts
                        // nothing.
                        List<Intent> targetShareIntents = new ArrayList<Intent>();
                        Intent shareIntent = getShareIntent("com.facebook.katana", "subject", "https://play.google.com/store/apps/details?id=com.lanbera.anveshijain&hl=en");
                        if (shareIntent != null) {
                            targetShareIntents.add(shareIntent);
                        }
                        try {
                            if (targetShareIntents.size() > 0) {
                                // The first intent is removed from the list to seed the chooser,
                                // and whatever is left is passed as EXTRA_INITIAL_INTENTS; with
                                // the single intent built here that extra is an empty array.
                                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share with");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                                startActivity(chooserIntent);
                            }
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "Please installed Facebook applications.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Please installed Facebook applications.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        // Pins a plain-text send to one package; when that package is not installed startActivity
        // throws ActivityNotFoundException, which is caught and shown as a toast, and the next two
        // icons follow the same pattern.
        img_gPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lanbera.anveshijain&hl=en");
                    i.setType("text/plain");
                    i.setPackage("com.google.android.apps.plus");

                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Please installed Google+ applications.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Please installed Google+ applications.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        img_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lanbera.anveshijain&hl=en");
                    i.setType("text/plain");
                    i.setPackage("com.twitter.android");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Please installed Twitter applications.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Please installed Twitter applications.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        img_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lanbera.anveshijain&hl=en");
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");
                    try {
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Please installed WhatsApp applications.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Please installed WhatsApp applications.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Asks the package manager for every activity that handles a plain-text send, then picks the
     * first whose lower-cased package or class name contains the given id, adds subject and text,
     * and pins the package; it returns null when nothing resolves or nothing matches.
     */
    private Intent getShareIntent(String type, String subject, String text) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Only the resolved names are lower-cased, not the id, so an id with capitals
                // would never match; the one caller passes an all-lower-case package id.
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
            return share;
        }
        return null;
    }

    /**
     * Shows the camera result in both the dialog and the header image. On API 26 and above it
     * reads from imageFilePath, decodes a small sample only to see whether the file is an image,
     * and lets Glide load the full file; below that it decodes from fileUri, resizes through Utils
     * and sets the bitmap directly.
     */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 divides each side by 8, so a 4000x3000 photo decodes as 500x375,
            // one sixty-fourth of the pixels.
            options.inSampleSize = 8;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bitmap = BitmapFactory.decodeFile(imageFilePath, options);
                // This assignment is what makes the captured photo part of the next profile
                // submit.
                destination = new File(imageFilePath);
                if (bitmap == null)
                    imgUserDialog.setImageResource(R.drawable.user_profile);
                else {

                    Glide.with(this).load(imageFilePath).into(imgUserDialog);
                }
                Glide.with(this).load(imageFilePath).into(imgUserProfile);
            } else {
                // If this decode returns null, the compress call on the next line throws
                // NullPointerException, which the catch below absorbs, so neither the preview nor
                // destination changes.
                bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                destination = new File(fileUri.getPath());
                // The value 400 is passed to Utils.getResizedBitmap, and the returned bitmap
                // replaces the decoded one before being shown.
                bitmap = Utils.getResizedBitmap(bitmap, 400);

                if (bitmap != null) {
                    imgUserDialog.setImageBitmap(bitmap);
                    imgUserProfile.setImageBitmap(bitmap);
                } else {
                    imgUserDialog.setImageResource(R.drawable.user_profile);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * The parameter is a package id, not a uri: getPackageInfo succeeds only if that package is
     * installed, and NameNotFoundException maps to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Universal Image Loader options shared by the header, dialog and post-update loads: caching
     * in memory and on disk, RGB_565 decoding at 2 bytes per pixel instead of 4, a 100 ms fade-in,
     * and EXIF orientation applied. The cancel actions in the edit dialog call displayImage
     * without these options.
     */
    private void initImageDisplayLoader() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Binds the header views, registers the fragment as listener for the coin, wallet, password,
     * bookmark, rate and share rows, and sets the badge list to scroll horizontally; the token is
     * read first because the logout visibility below depends on it.
     */
    private void initializeView(View v) {
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        layoutBuyCoins = v.findViewById(R.id.layoutBuyCoins);
        img_facebook = v.findViewById(R.id.img_facebook);
        img_twitter = v.findViewById(R.id.img_twitter);
        img_gPlus = v.findViewById(R.id.img_gPlus);
        img_whatsapp = v.findViewById(R.id.img_whatsapp);
        iv_edit_profile = v.findViewById(R.id.iv_edit_profile);
        ivFanBadge = v.findViewById(R.id.ivFanBadge);
        imgUserProfile = v.findViewById(R.id.imgUserProfile);
        tvCoins = v.findViewById(R.id.tvCoins);
        tvUsername = v.findViewById(R.id.tvUsername);
        tvFanLevel = v.findViewById(R.id.tvFanLevel);
        txtWallet = v.findViewById(R.id.txtWallet);
        ll_wallet = v.findViewById(R.id.nav_ll_wallet);
        txtBookMark = v.findViewById(R.id.txtBookMark);
        txtRateUs = v.findViewById(R.id.txtRateUs);
        txtShare = v.findViewById(R.id.txtShare);
        txtRefer = v.findViewById(R.id.txtRefer);
        ll_edit = v.findViewById(R.id.ll_edit);
        ll_logOut = v.findViewById(R.id.ll_logOut);
        pBCoin = v.findViewById(R.id.progressBarCoin);
        progress_bar = v.findViewById(R.id.progress_bar);
        txtChangePassword = v.findViewById(R.id.txtChangePassword);
        tvMailId = v.findViewById(R.id.tvMailId);

        txtChangePassword.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);

        rcv_badges_list = v.findViewById(R.id.rcv_badges_list);
        rcv_badges_list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rcv_badges_list.setLayoutManager(layoutManager);

        layoutBuyCoins.setOnClickListener(this);
        txtBookMark.setOnClickListener(this);
        txtRateUs.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        txtRefer.setOnClickListener(this);

        // Gives the logout row a correct first state; callAPI sets it again on each resume.
        if (TOKEN.length() > 0) {
            ll_logOut.setVisibility(View.VISIBLE);
        } else {
            ll_logOut.setVisibility(View.GONE);
        }

        // Installs a VmPolicy built with no detections enabled, which replaces the process-wide VM
        // StrictMode policy, not just this fragment's.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        // The shared progress view must exist before any submit, because the submit handler and
        // every callUpDateProfile callback use it.
        setUpProgressDialog();

        addShowCaseTo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: mContext is needed by the layout manager and progress view, the
        // loader options must be ready before any image load, and setClickListener dereferences
        // views that initializeView finds.
        View v = inflater.inflate(R.layout.frag_profile_new, container, false);
        mContext = getActivity();
        initImageDisplayLoader();
        initializeView(v);
        setClickListener();
        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates a new edit dialog on every call and rebinds the dialog fields to it, so those
     * fields always point at the latest dialog; the form is prefilled from user_data and the fonts
     * are applied after the dialog is shown.
     */
    public void profile_info_dialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.DialogeTheme));
        final View dialogView = inflater.inflate(R.layout.profile_edit_dialog, null);

        final RadioGroup radioGroup = dialogView.findViewById(R.id.radioSex);
        iv_cancel_dialog = dialogView.findViewById(R.id.iv_cancel_dialog);
        ivCamera = dialogView.findViewById(R.id.ivCamera);
        ed_first_name = dialogView.findViewById(R.id.ed_first_name);
        ed_last_name = dialogView.findViewById(R.id.ed_last_name);
        ed_number = dialogView.findViewById(R.id.ed_number);
        ed_email = dialogView.findViewById(R.id.ed_email);
        btn_submit = dialogView.findViewById(R.id.btn_submit);
        btn_cancel_dialog = dialogView.findViewById(R.id.btn_cancel_dialog);
        txtGender = dialogView.findViewById(R.id.txtGender);

        // This lookup reflects the layout's initial check state; the submit handler repeats it so
        // that it sees the user's final choice.
        int selectedId = radioGroup.getCheckedRadioButtonId();

        selectedRadioButton = dialogView.findViewById(selectedId);
        rb_male = dialogView.findViewById(R.id.rb_male);
        rb_female = dialogView.findViewById(R.id.rb_female);

        imgUserDialog = dialogView.findViewById(R.id.imgUser);
        progress_bar_dialog = dialogView.findViewById(R.id.progress_bar_dialog);

        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        dialog.show();
        dialog.setCancelable(true);

        // The edit-screen analytics event is sent only when show() left the dialog visible.
        if (dialog.isShowing())
            Utils.setFirebaseAndGA("Edit Profile Screen");
        // setUserData writes into the views bound just above, so it must run after these lookups.
        setUserData();

        // The font is loaded from assets on every open; createFromAsset fails if that file name is
        // missing from the assets folder.
        type = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");

        ed_first_name.setTypeface(type);
        ed_last_name.setTypeface(type);
        ed_email.setTypeface(type);
        ed_number.setTypeface(type);
        btn_submit.setTypeface(type);
        txtGender.setTypeface(type);
        rb_female.setTypeface(type);
        rb_male.setTypeface(type);

        iv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the profile image to the stored picture, since a camera or gallery pick
                // already put the new image into imgUserProfile. The stored picture is read from
                // user_data. The picked bitmap is recycled to release its memory.
                if (user_data != null && user_data.picture != null) {
                    ImageLoader.getInstance().displayImage(user_data.picture, imgUserProfile);
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                } else {
                    imgUserProfile.setImageResource(R.drawable.default_user);
                }
                dialog.dismiss();
            }
        });
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a permission result has set the flag, every camera tap goes through
                // askForPermission, which still opens the chooser directly when nothing is
                // missing.
                if (!allowPermission) {
                    askForPermission();
                    return;
                }
                getProfileImage();
            }

        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the double-tap guard, so an invalid form shows its toast
                // on every tap.
                if (validate()) {
                    if (!Utils.isDoubleClick()) {
                        updateParams.clear();
                        updateParams.put("first_name", ed_first_name.getText().toString());
                        updateParams.put("last_name", ed_last_name.getText().toString());
                        // callUpDateProfile builds its platform part from its own literal, so
                        // changing this entry alone does not change what is sent.
                        updateParams.put("platform", "andorid");
                        updateParams.put("mobile", ed_number.getText().toString());
                        // Gender is the text of whichever radio button is checked at submit time;
                        // setUserData prefills by matching the stored value against "Male" and
                        // "Female", so this text is what a later open compares.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        selectedRadioButton = dialogView.findViewById(selectedId);
                        updateParams.put("gender", "" + selectedRadioButton.getText());
                        if (Utils.isNetworkAvailable(mContext)) {
                            // With an empty token nothing is sent and no message is shown; the
                            // progress view appears only when the request actually starts.
                            if (TOKEN.length() > 0) {
                                progressBar.show();
                                callUpDateProfile(updateParams);
                            }
                        } else {
                            Utils.DialogOneButton(getActivity(), getString(R.string.str_info), getString(R.string.str_network_not_available), true);
                        }
                    }
                }
            }
        });

        // Does the same restore-and-dismiss as the close icon above, so a picked but unsaved photo
        // leaves the header view.
        btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_data != null && user_data.picture != null) {
                    ImageLoader.getInstance().displayImage(user_data.picture, imgUserProfile);
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                } else {
                    imgUserProfile.setImageResource(R.drawable.default_user);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the trimmed first and last names are required; the first empty one shows a toast and
     * returns false, and phone and email are not checked.
     */
    private boolean validate() {
        if (ed_first_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "First Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ed_last_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "Last Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * On API 23 and above (above LOLLIPOP_MR1) it collects whichever of read-storage and camera
     * are not yet granted and requests only those under code 777; when none are missing, or on
     * older APIs where install-time grants apply, it opens the chooser without setting
     * allowPermission.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            final List<String> permissionsList = new ArrayList<String>();
            int permissionReadExternal = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCamera = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionReadExternal != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.CAMERA);

            if (!permissionsList.isEmpty())
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 777);
            else
                getProfileImage();
        } else {
            getProfileImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults) {
        switch (requestCode) {

            case 777:
                // The result array has one entry per permission that askForPermission actually
                // requested, so its length is 1 or 2, or 0 if interrupted. Any denial sends the user to the app
                // settings screen without setting allowPermission.
                if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || (grantResults[1] == PackageManager.PERMISSION_DENIED))) {
                    Utils.openAppSettings(mContext);
                } else if (grantResults.length == 1 && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    Utils.openAppSettings(mContext);
                } else if (grantResults.length > 0) {
                    allowPermission = true;
                    getProfileImage();
                }
                break;

            default:
                // Any other request code goes to the base Fragment handling unchanged.
                super.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);
                break;
        }
    }

    /**
     * Absolute path of the temp file made by createImageFile; previewCapturedImage reads it on API
     * 26 and above, and it stays empty until the first such capture.
     */
    public String imageFilePath = "";

    public final String TAG = "FragmentProfile";

    /**
     * Camera path below API 26: the output location comes from Utils under IMAGE_DIRECTORY_NAME
     * and is kept in fileUri for previewCapturedImage, and the result arrives with
     * PICK_FROM_CAMERA.
     */
    private void captureImage() {
        Intent intent;

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        fileUri = Utils.getOutputMediaFileUri(Utils.MEDIA_TYPE_IMAGE, IMAGE_DIRECTORY_NAME);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * Camera path on API 26 and above: it launches only if some activity handles image capture and
     * the temp file was created; if createImageFile throws, the exception is swallowed and nothing
     * starts.
     */
    private void openCameraIntent() {
        Intent ii = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (ii.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // matches a provider declared for the app whose paths cover the pictures folder.
                Uri imgUri = FileProvider.getUriForFile(mContext, "com.lanbera.anveshijain.provider", photoFile);
                ii.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                // fileUri keeps the content uri, but previewCapturedImage reads imageFilePath on
                // this API level, so that path is what the preview uses.
                fileUri = imgUri;

                startActivityForResult(ii, PICK_FROM_CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The prefix follows the pattern "IMG_" plus a yyyyMMdd_HHmmss stamp plus "_", and
        // createTempFile then adds generated characters and ".jpg", so two shots in the same
        // second still get different names.
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        File file = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                file      /* directory */
        );

        // This side effect is what previewCapturedImage relies on to find the capture.
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * A single CustomProgressBar is reused for every profile submit.
     */
    private void setUpProgressDialog() {
        progressBar = new CustomProgressBar(mContext, "");
    }

    /**
     * Prefills the edit dialog from user_data; a null user leaves the fields as inflated, and each
     * null string becomes an empty field.
     */
    private void setUserData() {
        if (user_data != null) {
            if (user_data.first_name != null) {
                ed_first_name.setText(user_data.first_name);
            } else {
                ed_first_name.setText("");
            }

            if (user_data.last_name != null) {
                ed_last_name.setText(user_data.last_name);
            } else {
                ed_last_name.setText("");
            }

            if (user_data.email != null) {
                ed_email.setText(user_data.email);
            } else {
                ed_email.setText("");
            }

            if (user_data.mobile != null) {
                ed_number.setText(user_data.mobile);
            } else {
                ed_number.setText("");
            }

            if (user_data.gender != null) {
                // Only the exact strings "Male" and "Female" check a button; any other stored
                // value leaves the radio group in its inflated state.
                switch (user_data.gender) {
                    case "Male":
                        rb_male.setChecked(true);
                        break;
                    case "Female":
                        rb_female.setChecked(true);
                        break;
                }
            }

            try {
                if (user_data.picture != null) {
                    ImageLoader.getInstance().displayImage(user_data.picture, imgUserDialog, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progress_bar_dialog.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progress_bar_dialog.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progress_bar_dialog.setVisibility(View.GONE);
                            // Completion shows the header image, not the dialog image, even though
                            // the load targets the dialog view.
                            imgUserProfile.setVisibility(View.VISIBLE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // The percentage is computed in float: 512 of 2048 bytes gives 25;
                            // with total 0, 0/0 is NaN and rounds to 0, while a positive current
                            // gives infinity, which rounds to Integer.MAX_VALUE and is then held
                            // at the bar's maximum.
                            progress_bar_dialog.setProgress(Math.round(100.0f * current / total));

                        }
                    });
                } else {
                    imgUserDialog.setImageResource(R.drawable.user_profile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the header after a network fetch; unlike callSingletoneUserData it sets neither the
     * email line nor the image click listener.
     */
    private void setResponseData(final UserData customer) {
        if (customer.picture != null) {
            ImageLoader.getInstance().displayImage(customer.picture, imgUserProfile, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progress_bar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progress_bar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress_bar.setVisibility(View.GONE);
                    imgUserProfile.setVisibility(View.VISIBLE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    progress_bar.setProgress(Math.round(100.0f * current / total));

                }
            });
        }

        if (customer.first_name != null) {
            if (customer.first_name.length() > 0) {
                ViewUtils.setText(tvUsername, customer.first_name);
            } else {
                ViewUtils.setText(tvUsername, "User Name");
            }
        } else {
            ViewUtils.setText(tvUsername, "User Name");
        }

        if (HomeScreen.topFanId != null && HomeScreen.topFanId.length() > 0) {
            if (customer._id.equals(HomeScreen.topFanId)) {
                ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.badge_top_fan);
            } else {
                ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
            }
        } else {
            ImageUtils.loadDrawableImage(ivFanBadge, R.drawable.ic_super_fan_icon);
        }
    }

    private void setUpdateProfileData(final UserData data) {
        if (data.first_name.length() > 0) {
            ViewUtils.setText(tvUsername, data.first_name);
            try {
                View hView = HomeScreen.navigationView.getHeaderView(0);
                TextView tvUserName = hView.findViewById(R.id.tvUserName);
                final CircleImageView imgUser = hView.findViewById(R.id.imgUser);
                final ProgressBar pbUserImage = hView.findViewById(R.id.pbUserImage);
                ViewUtils.setText(tvUserName, data.first_name);
                ImageLoader.getInstance().displayImage(data.picture, imgUser, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pbUserImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pbUserImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pbUserImage.setVisibility(View.GONE);
                        imgUser.setVisibility(View.VISIBLE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        pbUserImage.setProgress(Math.round(100.0f * current / total));

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ViewUtils.setText(tvUsername, "User Name");
        }

    }

    /**
     * Runs on every return to the screen, so after an edit, a purchase or a wallet visit the
     * header is rebuilt from the singleton cache without a fetch when a user is cached.
     */
    @Override
    public void onResume() {
        super.onResume();

        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        callAPI();

        setWalletBalance();

        Utils.setFirebaseAndGA(screenName);

    }

    /**
     * Builds one multipart request: a "photo" part only when destination is set, plus text parts
     * for the names, mobile, gender, platform and fb_id. Every outcome dismisses the progress view
     * and logs a labelled result through MoEngageUtil; only status 200 with a customer updates
     * state.
     */
    private void callUpDateProfile(final HashMap<String, String> updateParams) {
        MultipartBody.Part body = null;
        if (destination != null) {
            // RequestBody.create with a File reads the file when the request is written, so the
            // file must still exist when the upload runs.
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), destination);

            body = MultipartBody.Part.createFormData("photo", destination.getName(), requestFile);
        }
        RequestBody fname = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("first_name"));
        RequestBody lname = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("last_name"));
        RequestBody platform = RequestBody.create(MediaType.parse("text/plain"), "andorid");
        RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("mobile"));
        // fb_id is always sent as this fixed string, whatever the form holds.
        RequestBody fb_id = RequestBody.create(MediaType.parse("text/plain"), "invalid_email_address");
        RequestBody gender = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("gender"));

        PostApiClient.get().updateUserV2(TOKEN, fname, lname, platform, mobile, fb_id, gender, body, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseFailure(int responseFailureCode, String failureMessage) {
                progressBar.dismiss();
                MoEngageUtil.actionLogin("Update Profile", "", "Failed", failureMessage);
                Toast.makeText(mContext, failureMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<Login> response) {
                Login loginData = response.body();
                if (loginData != null) {
                    if (loginData.status_code == 200) {
                        if (loginData.data.customer != null) {
                            progressBar.dismiss();
                            user_data = loginData.data.customer;

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The header first shows the typed name and is then overwritten with
                            // the server's first_name on the next line, so the server value is
                            // what stays.
                            if (ed_first_name.getText().toString().length() > 0)
                                tvUsername.setText(ed_first_name.getText().toString());

                            ViewUtils.setText(tvUsername, user_data.first_name);

                            // Updating the singleton is what lets the next onResume show the new
                            // data through callAPI without a fetch.
                            SingletonUserInfo.getInstance().setUserDetails(loginData.data.customer);

                            HomeScreen.getInstance().setUpUserDetails(user_data);

                            Toast.makeText(mContext, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();

                            // Loading the server picture replaces the local preview bitmap in the
                            // header with the stored image.
                            if (loginData.data.customer.picture != null) {
                                ImageLoader.getInstance().displayImage(loginData.data.customer.picture, imgUserProfile, options, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        progress_bar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        progress_bar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        progress_bar.setVisibility(View.GONE);
                                        imgUserProfile.setVisibility(View.VISIBLE);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                        progress_bar.setProgress(Math.round(100.0f * current / total));

                                    }
                                });
                            }
                            MoEngageUtil.actionLogin("Update Profile", "", "Success", "");
                        } else {
                            progressBar.dismiss();
                            MoEngageUtil.actionLogin("Update Profile", "", "Partial_Success", "response customer null");
                            Toast.makeText(getActivity(), "Server error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressBar.dismiss();
                        MoEngageUtil.actionLogin("Update Profile", "", "Partial_Success", "response status_code " + loginData.status_code);
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressBar.dismiss();
                    MoEngageUtil.actionLogin("Update Profile", "", "Partial_Success", "response body null");
                    Utils.DialogOneButton(mContext, getString(R.string.str_info), getString(R.string.txt_something_wrong), true);
                }
            }
        });
    }

    /**
     * Builds a new, non-cancelable chooser dialog on each call, so back presses and outside taps
     * do not close it and only its three rows do; the window is forced to full width and content
     * height before the rows are wired.
     */
    private void getProfileImage() {

        final Dialog chooserDialog = new Dialog(getActivity(), R.style.DialogeTheme);
        chooserDialog.setCancelable(false);
        chooserDialog.setContentView(R.layout.choosemedia_popup);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(chooserDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        chooserDialog.getWindow().setAttributes(params);
        tvTakeImg = chooserDialog.findViewById(R.id.tv_take_picture);
        tvChooseImg = chooserDialog.findViewById(R.id.tv_choose_picture);
        tvCancel = chooserDialog.findViewById(R.id.tv_cancel_popup);
        tvTakeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
                // Both camera paths report back with PICK_FROM_CAMERA; API 26 and above uses the
                // FileProvider file, while older versions use the uri from Utils.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openCameraIntent();
                } else
                    captureImage();
            }
        });
        tvChooseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
                // ACTION_PICK over external images returns a content uri in the result intent,
                // which onActivityResult matches by the value PICK_IMAGE_GALLERY.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_GALLERY);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
            }
        });
        // If show() throws, the error is only logged and no chooser appears.
        try {
            chooserDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A camera result is previewed only with RESULT_OK, while the gallery branch checks only that
     * the result intent is non-null. Either way a failure is logged and leaves the preview and
     * destination as they were.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputStreamImg = null;
        if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                previewCapturedImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_GALLERY) {
            if (data != null) {
                Uri selectedImage = data.getData();
                try {
                    // MediaStore.Images.Media.getBitmap decodes the full-size image before it is
                    // resized through Utils below.
                    bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), selectedImage);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                    imgPath = Utils.getRealPathFromURI(selectedImage, mContext);
                    // If Utils.getRealPathFromURI returns null, new File(null) throws
                    // NullPointerException, the catch below absorbs it, and neither preview nor
                    // destination changes.
                    destination = new File(imgPath);
                    bitmap = Utils.getResizedBitmap(bitmap, 400);
                    imgUserDialog.setImageBitmap(bitmap);
                    imgUserProfile.setImageBitmap(bitmap);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutBuyCoins:
                if (TOKEN.length() > 0) {
                    // The paytm_build resource boolean chooses the wallet screen or the coin
                    // purchase screen as the buy-coins target.
                    if (mContext.getResources().getBoolean(R.bool.paytm_build)) {
                        mContext.startActivity(new Intent(mContext, PaytmWalletActivity.class));
                    } else {
                        ActivityPurchaseCoins.launch(getActivity());
                    }
                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
                break;

            // The wallet row always opens PaytmWalletActivity, whatever paytm_build says.
            case R.id.nav_ll_wallet:
                if (TOKEN.length() > 0) {
                    startActivity(new Intent(mContext, PaytmWalletActivity.class));
                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
                break;

            case R.id.txtChangePassword:
                if (TOKEN.length() > 0) {
                    // The dialog is kept in dialogReset because callResetPasswordApi's callbacks
                    // dismiss it; the callback hands over the two passwords entered in that
                    // dialog.
                    dialogReset = new ResetPasswordDialog(getActivity(), new ResetPasswordDialog.ResetPasswordCallback() {
                        @Override
                        public void onTaskCompleted(String oldPassword, String newPassword) {
                            callResetPasswordApi(oldPassword, newPassword);
                        }
                    });
                    dialogReset.show();
                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
                break;

            case R.id.txtBookMark:
                Toast.makeText(mContext, "Coming soon", Toast.LENGTH_SHORT).show();
                break;

            case R.id.txtRateUs:

                final String appPackageName = mContext.getPackageName();
                try {
                    // The store-app scheme is tried first; when no app handles it,
                    // ActivityNotFoundException switches to the web listing for the same package
                    // name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.txtShare:
                Utils.getShareIntent("");
                break;

            default:
                break;
        }
    }
}
