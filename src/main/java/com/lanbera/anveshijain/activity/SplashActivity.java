/*
 * Shows a splash layout, blocks rooted devices with a dialog and otherwise starts background work
 * before routing the user after a fixed two-second delay. Launch data from notification extras and
 * dynamic links is copied into static Appconstants fields, device and segment details are sent to
 * the server at most about once an hour, and pending in-app purchases stored in SQLite are
 * replayed to the server. A remote config fetch runs alongside, and both its callback and the
 * delayed runnable can show a maintenance dialog instead of navigating. The delayed runnable sends
 * users to login, DOB verification or the home screen, and the static price and vendorId fields
 * carry purchase details from the request into its callback.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.ParameterFirebase;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Likes;
import com.lanbera.anveshijain.models.coinpackages.InAppOrderStatus;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.CustomerUtil;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    public final String TAG = "SplashActivity";
    public ImageView iv_splash;
    public Handler handler = new Handler();
    /**
     * Reused request body for the device token call; sendUpdateDeviceToken clears it before each
     * fill.
     */
    public HashMap<String, String> TOKENHash = new HashMap<>();
    public String TOKEN;
    public String screenName = "Splash Screen";
    /**
     * Shared body for pending purchase requests, cleared and refilled for each stored row in the
     * loop.
     */
    public HashMap<String, Object> purchaseHashMap = new HashMap<>();
    public Context context;
    /**
     * Gate for purchase replay: true while a purchase request is in flight, so rows met in the
     * loop during that time send nothing; both callbacks reset it to false.
     */
    public boolean isGetSuccess;
    /**
     * Static so the purchase callback can read, via getPrice, the price of the row whose request
     * was sent.
     */
    public static String price;
    /**
     * Static vendor order id of the row last sent; the callback uses it to delete that row from
     * SQLite.
     */
    public static String vendorId;

    /**
     * Returns the context field, which onCreate sets to the activity itself; it is null before
     * onCreate runs.
     */
    public static Context getActivityContext(SplashActivity activity) {
        return activity.context;
    }

    /**
     * Sets the gate on the given activity and returns the same value it was passed.
     */
    public static boolean setGetSuccess(SplashActivity activity, boolean isGetSuccess) {
        activity.isGetSuccess = isGetSuccess;
        return isGetSuccess;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SUPER CLASS MUST BE CALLED FIRST SO SET CONTENT SHOULD BE AFTER SUPER KEYWORD
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Layout is set only after the window flags and super.onCreate, as the code's own comment
        // requires.
        setContentView(R.layout.activity_splash_screen);
        iv_splash = findViewById(R.id.iv_splash);
        context = this;
        // On a rooted device only the dialog appears and setUpMethodcalls is skipped, so no
        // delayed navigation is posted and no network calls are made.
        if (Utils.isDeviceRooted()) {
            Utils.SingleButtonDialogWithFinish(SplashActivity.this, "Message", "This application will not work on rooted device, try to install in other device.", false);
        } else {
            //All methods call
            setUpMethodcalls();
        }

        //RESETTING THE POSITION OF COMMENT WHEN APP IS STARTING
        Appconstants.POSITION_COMMENT_ADDED = -1;
        // These two resets run in both branches, so they happen even on rooted devices.
        Appconstants.COMMENTS_OPENED_FROM = "";

    }

    @Override
    public void onDestroy() {
        // Drops the splash drawable so the bitmap is not held by the view after the activity ends.
        if (iv_splash != null) {
            iv_splash.setImageDrawable(null);
        }
        // Removes the pending two-second navigation runnable, so it cannot start another screen or
        // call finish on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent;
        // the extras and dynamic link reads themselves run only from onCreate.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);//FIREBASE AND GA
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Branch session on each start, not just on first creation.
        BranchUtil.getInstance().initSession(this);
    }

    private void setUpMethodcalls() {
        // An empty token means no saved login; then the user stats and purchase replay steps are
        // skipped.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        Utils.setHardCodeInitializeValues(context);
        // The FCM token can be null here if not yet issued; getSegmentId checks for null before
        // sending it.
        Appconstants.FCM_ID = FirebaseInstanceId.getInstance().getToken();
        // Starts an asynchronous fetch; the delayed runnable below reads whatever config values
        // are active when it fires.
        getfirebaseRemoteConfigData();
        if (TOKEN.length() > 0) {
            //call user stats api first
            CustomerUtil.getUserStats(context, TOKEN);
            //And then call purchase api
            checkPurchaseExists();
        }
        // Stores a plain true flag under the last_visit_time key, not a time.
        PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("last_visit_time", true).apply();
        // 60 * 60 * 1000 is 3,600,000 ms, one hour. With no saved last_login_time the default 0
        // makes the difference huge, so the first launch always calls getSegmentId; getSegmentId
        // then saves the current time, so launches within the next hour skip it.
        if ((System.currentTimeMillis() - PPSharedPreference.getInstance().getSharedPreferences().getLong("last_login_time", 0L)) > 60 * 60 * 1000) {
            getSegmentId();
        }
        getFirebaseDynamicLinkData();
        getNotificationData();
        // Runs after 2 * 1000 = 2000 ms on the main thread; onDestroy removes it if the activity
        // goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If maintenance is on, the dialog is shown and this activity stays open with no
                // navigation.
                if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isServerUnderMaintenance")) {
                    Utils.showMaintenanceErrorDialog(SplashActivity.getActivityContext(SplashActivity.this), RazrApplication.mFirebaseRemoteConfig.getString("serverMessage"));
                } else {
                    // Users not logged in always go to login, whatever their DOB.
                    if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivityV2.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (!RazrApplication.mFirebaseRemoteConfig.getBoolean("isServerUnderMaintenance")) {
                            Intent intent;
                            // With no user details or an empty DOB the user is sent to DOB
                            // verification; with a DOB, the age in years decides between
                            // verification and home.
                            if (SingletonUserInfo.getInstance().getUserDetails() != null && !TextUtils.isEmpty(SingletonUserInfo.getInstance().getUserDetails().dob)) {

                                Utils.setAgeDifference(SingletonUserInfo.getInstance().getUserDetails().dob);

                                // Users younger than ActivityDOBVerification.MINIMUM_AGE go to
                                // verification; any age at or above it goes to the home screen.
                                if (Utils.ageYearDiffFromCurrent(Utils.getYear(SingletonUserInfo.getInstance().getUserDetails().dob)) < ActivityDOBVerification.MINIMUM_AGE) {
                                    intent = new Intent(SplashActivity.this, ActivityDOBVerification.class);
                                } else {
                                    intent = new Intent(SplashActivity.this, HomeScreen.class);
                                }
                                startActivity(intent);
                            } else {
                                intent = new Intent(SplashActivity.this, ActivityDOBVerification.class);
                                startActivity(intent);
                            }
                            // Finishing removes the splash from the back stack, so Back from the
                            // next screen does not return here.
                            finish();
                        }
                    }
                }

            }
        }, 2 * 1000);


        MoEngageUtil.updateDeviceAndAppInfo(getApplicationContext());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity from this activity gets the slide animation, because
        // overridePendingTransition must run right after the start call.
        applyTransitionAnimation();
    }

    public void applyTransitionAnimation() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Copies the deeplink and content_id extras of the current intent into Appconstants; other
     * keys are ignored and any exception is printed and swallowed.
     */
    public void getNotificationData() {
        try {
            //NOTIFICATION DATA
            if (getIntent().getExtras() != null) {
                // getExtras is read again on each access; the loop only checks keys by exact name.
                for (String key : getIntent().getExtras().keySet()) {
                    if (key.equals("deeplink")) {
                        Appconstants.DeepLink = getIntent().getExtras().getString(key);
                    }
                    if (key.equals("content_id")) {
                        Appconstants.Field_Id = getIntent().getExtras().getString(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current time as last_login_time first, so the hourly check passes even if the
     * steps below throw.
     */
    public void getSegmentId() {
        PPSharedPreference.getInstance().getSharedPreferences().edit().putLong("last_login_time", System.currentTimeMillis()).apply();
        try {
            // A segment id of -1 means none has been picked yet; an existing id is kept.
            if (PPSharedPreference.getInstance().getSegmentId() == -1) {
                //Pick a segment id between 1 and 24 from the current time
                int segmentId = (int) ((System.currentTimeMillis() % 24) + 1);
                PPSharedPreference.getInstance().setSegmentId(segmentId);
            }

            //Call the retrofit post api
            Appconstants.FCM_ID = FirebaseInstanceId.getInstance().getToken();
            Appconstants.SEGMENT_ID = String.valueOf(ParameterFirebase.getSegmentID(getApplicationContext()));
            String mTOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
            TOKEN = mTOKEN;
            // With no FCM token yet, the device token call is skipped for this launch and waits
            // for the next hourly run.
            if (Appconstants.FCM_ID != null) {
                callUpdateDeviceToken(mTOKEN);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the FCM token and segment id again before sending, so the request uses current values.
     */
    private void callUpdateDeviceToken(String TOKEN) {
        Appconstants.FCM_ID = FirebaseInstanceId.getInstance().getToken();
        Appconstants.SEGMENT_ID = String.valueOf(ParameterFirebase.getSegmentID(getApplicationContext()));
        sendUpdateDeviceToken(TOKEN);
    }


    /**
     * Sends platform, device id, FCM id and topic id with the saved auth token; the response is
     * not acted on and failures are ignored.
     */
    private void sendUpdateDeviceToken(String TOKEN) {
        TOKENHash.clear();
        TOKENHash.put("platform", "android");
        TOKENHash.put("device_id", "" + Utils.getDeviceId());
        TOKENHash.put("fcm_id", Appconstants.FCM_ID);
        TOKENHash.put("topic_id", getString(R.string.topic_id));
        PostApiClient.get().updateDeviceToken(TOKEN, TOKENHash, "3.0.9").enqueue(new RestCallBack<Likes>() {
            @Override
            public void onResponseSuccess(Response<Likes> response) {
                if (response.body() != null) {
                    int status_code = response.body().status_code;
                }
            }

            @Override
            public void onResponseFailure(int errorStatusCode, String errorMessage) {
            }
        });
    }

    private void getfirebaseRemoteConfigData() {
        try {
            // Cache lifetime is 3600 seconds, one hour, so fetches within that time may return
            // cached values; developer mode sets it to 0 so every launch fetches.
            long cacheExpiration = 3600;
            if (RazrApplication.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }
            RazrApplication.mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(SplashActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Fetched values take effect only after activateFetched; a failed
                                // fetch leaves the earlier values active.
                                RazrApplication.mFirebaseRemoteConfig.activateFetched();
                                // This can show the maintenance dialog before the delayed runnable
                                // checks the same flag again.
                                if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isServerUnderMaintenance")) {
                                    Utils.showMaintenanceErrorDialog(SplashActivity.getActivityContext(SplashActivity.this), RazrApplication.mFirebaseRemoteConfig.getString("serverMessage"));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFirebaseDynamicLinkData() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        if (data != null) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = data.getLink();
                            String completeUrl = "Complete Url __ " + deepLink;
                            // Each check below is a substring test on the raw query, and each
                            // matching parameter overwrites its static Appconstants field.
                            if (deepLink != null && deepLink.getQuery() != null) {
                                if (deepLink.getQuery().contains("bucket_code")) {
                                    Appconstants.DeepLink = deepLink.getQueryParameter("bucket_code");
                                }
                                if (deepLink.getQuery().contains("content_id")) {
                                    // For ?bucket_code=music&content_id=42, DeepLink becomes music
                                    // and AudioContentId becomes 42, and Field_Id is left as it
                                    // was; any other bucket puts 42 into Field_Id instead.
                                    if (deepLink.getQueryParameter("bucket_code") != null
                                            && deepLink.getQueryParameter("bucket_code").equals("music")) {
                                        Appconstants.AudioContentId = deepLink.getQueryParameter("content_id");
                                    } else {
                                        Appconstants.Field_Id = deepLink.getQueryParameter("content_id");
                                    }
                                }
                                if (deepLink.getQuery().contains("CAPTION_ALBUM")) {
                                    Appconstants.AlbumCaption = deepLink.getQueryParameter("CAPTION_ALBUM");
                                }
                                if (deepLink.getQuery().contains("TITLE_ALBUM")) {
                                    Appconstants.AlbumTitle = deepLink.getQueryParameter("TITLE_ALBUM");
                                }
                                if (deepLink.getQuery().contains("DATE_ALBUM")) {
                                    Appconstants.AlbumDate = deepLink.getQueryParameter("DATE_ALBUM");
                                }
                                if (deepLink.getQuery().contains("COVER_ALBUM")) {
                                    Appconstants.AlbumCover = deepLink.getQueryParameter("COVER_ALBUM");
                                }
                                if (deepLink.getQuery().contains("COUNT_ALBUM")) {
                                    Appconstants.AlbumCount = deepLink.getQueryParameter("COUNT_ALBUM");
                                }
                                if (deepLink.getQuery().contains("PARENT_ID")) {
                                    Appconstants.Parent_Id = deepLink.getQueryParameter("PARENT_ID");
                                }
                                if (deepLink.getQuery().contains("BUCKET_ID")) {
                                    Appconstants.Bucket_Id = deepLink.getQueryParameter("BUCKET_ID");
                                }
                                // Content_Id gets the content_id value whatever the bucket, so for
                                // the music example it is also 42.
                                if (deepLink.getQuery().contains("content_id")) {
                                    Appconstants.Content_Id = deepLink.getQueryParameter("content_id");
                                }
                            }

                            // Reads any app invite carried in the same link data.
                            FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(data);
                            if (invite != null) {
                                String invitationId = invite.getInvitationId();
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // Link read failures are ignored; the splash still navigates after the delay.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }


    /**
     * Runs only when a saved auth token exists; a null or empty list from SQLite makes no request.
     */
    private void checkPurchaseExists() {
        List<InAppPurchasePackageData> inAppPurchasePackageDataArrayList = SqliteDBHandler.getInstance().readAllData(7);
        if (inAppPurchasePackageDataArrayList != null && inAppPurchasePackageDataArrayList.size() > 0) {
            callApiPurchasePending(inAppPurchasePackageDataArrayList);
        }
    }

    private void callApiPurchasePending(final List<InAppPurchasePackageData> inAppPurchasePackageDataArrayList) {
        // With no network nothing is sent, so the stored rows stay for a later launch.
        if (Utils.isNetworkAvailable(context)) {
            try {
                // Each row fills the shared map in turn; a request goes out only for rows reached
                // while the gate is false.
                for (int y = 0; y < inAppPurchasePackageDataArrayList.size(); y++) {
                    purchaseHashMap.clear();
                    purchaseHashMap.put("package_id", inAppPurchasePackageDataArrayList.get(y).package_id);
                    purchaseHashMap.put("transaction_price", inAppPurchasePackageDataArrayList.get(y).transaction_price);
                    purchaseHashMap.put("currency_code", inAppPurchasePackageDataArrayList.get(y).currency_code);
                    purchaseHashMap.put("vendor_order_id", "" + inAppPurchasePackageDataArrayList.get(y).vendor_order_id);
                    purchaseHashMap.put("app_package_name", "" + inAppPurchasePackageDataArrayList.get(y).app_package_name);
                    purchaseHashMap.put("package_sku", "" + inAppPurchasePackageDataArrayList.get(y).package_sku);
                    purchaseHashMap.put("purchase_key", "" + inAppPurchasePackageDataArrayList.get(y).purchase_key);
                    purchaseHashMap.put("ser_acc", "dev");
                    if (!isGetSuccess) {
                        isGetSuccess = true;
                        // Stores this row's price and vendor id in the static fields, where the
                        // callback reads them through getPrice and getVendorId.
                        price = inAppPurchasePackageDataArrayList.get(y).transaction_price;
                        vendorId = inAppPurchasePackageDataArrayList.get(y).vendor_order_id;
                        PostApiClient.get().purchaseInAppPackage(SingletonUserInfo.getInstance().getUserToken(), purchaseHashMap, "3.0.9").enqueue(new RestCallBack<InAppOrderStatus>() {
                            @Override
                            public void onResponseFailure(int errorStatusCode, String errorMessage) {
                                isGetSuccess = false;
                                // A 400 response deletes the stored row by vendor id, so it is not
                                // replayed; other failures keep it for the next launch.
                                if (errorStatusCode == 400) {
                                    SqliteDBHandler.getInstance().deleteInAppConsumePkgByVendorId(getVendorId());
                                }
                            }

                            @Override
                            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                                // Clears the gate on every successful response, whatever its body
                                // holds.
                                isGetSuccess = false;
                                if (response.body() != null) {
                                    if (response.body().status_code == 200) {
                                        if (response.body().data != null) {
                                            // Only a valid transaction deletes the row and credits
                                            // the wallet; any other status or data keeps the row.
                                            if (response.body().data.valid_transaction == 1) {
                                                SqliteDBHandler.getInstance().deleteInAppConsumePkgByVendorId(getVendorId());
                                                // Adds the row's price, read as an integer, to the
                                                // wallet balance, treating a null or empty balance
                                                // as 0; for example a balance of 150 and price 50
                                                // gives 200.
                                                SingletonUserInfo.getInstance().setUpWalletBalance("" + (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0 ? SingletonUserInfo.getInstance().getWalletBalance() : "0") + Integer.parseInt(getPrice())));
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the price of the row whose purchase request was last sent, or null before any was
     * sent.
     */
    public static String getPrice() {
        return price;
    }

    /**
     * Returns the vendor order id of the row last sent; callbacks use it to find the SQLite row to
     * delete.
     */
    public static String getVendorId() {
        return vendorId;
    }
}
