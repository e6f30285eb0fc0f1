/*
 * Runs the app's main screen: a navigation drawer whose bucket menu comes from the server or a
 * local cache, a fragment container whose default content is a FragmentCustomViewPager, a live or
 * story badge, a top-fans strip and a promotional banner driven by Firebase Remote Config.
 * onCreate builds the views, wires the drawer, fetches remote config and requests the artist
 * config; that response in turn loads the bucket menu, runs the age, terms and version checks, and
 * ends in screenNavigation, which turns any deep link into a pager page or another activity.
 * Entering a live event is a chain of calls: upcoming events, a live-status task reporting to
 * mLiveStatusHandler, a block-status check, then a token request that opens the live screen or a
 * preview dialog. State is shared through statics (the current instance, bucketList, the RTM token
 * and id), SingletonUserInfo and shared preferences. A tail of static helpers takes an instance
 * and reads, writes or runs one of its private members.
 */
package com.lanbera.anveshijain.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.adapter.NavigationMenuAdapter;
import com.lanbera.anveshijain.adapter.TopFanAdapterCopy;
import com.lanbera.anveshijain.asynctask.LiveStatusAsyncTask;
import com.lanbera.anveshijain.asynctask.LiveStatusAsyncWithProgress;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.ParameterFirebase;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentCelebyte;
import com.lanbera.anveshijain.fragment.FragmentCustomViewPager;
import com.lanbera.anveshijain.fragment.FragmentDirectLine;
import com.lanbera.anveshijain.fragment.FragmentWardrobeNew;
import com.lanbera.anveshijain.fragment.GreetingsParentFragment;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.livestreaming.activity.LiveRoomActivity;
import com.lanbera.anveshijain.models.ArtistConfig;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.Data;
import com.lanbera.anveshijain.models.FansList;
import com.lanbera.anveshijain.models.FansListResponse;
import com.lanbera.anveshijain.models.HomePageResponse;
import com.lanbera.anveshijain.models.Likes;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.MenuBucket2;
import com.lanbera.anveshijain.models.MsgType;
import com.lanbera.anveshijain.models.Reward;
import com.lanbera.anveshijain.models.TopFanBean;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.models.agoramodel.AgoraMain;
import com.lanbera.anveshijain.models.sqlite.TopFansLeaderboard;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.services.ChatHeadService;
import com.lanbera.anveshijain.utils.ApiUtil;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.CustomerBucketUpdater;
import com.lanbera.anveshijain.utils.CustomerUtil;
import com.lanbera.anveshijain.utils.DevUtil;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.NoLivePreviewScreenDialog;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.StoryHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.login.LoginManager;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.RippleBackground;
import com.razrcorp.customui.SpacesItemDecoration;

import dm.audiostreamer.AudioStreamingManager;
import dm.audiostreamer.AudioStreamingReceiver;
import dm.audiostreamer.AudioStreamingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

/**
 * Acts as the click listener for the drawer's fixed rows, as the ClickItemPosition receiver for
 * NavigationMenuAdapter rows (clickOnItem), and as the ContentPurchaseResponse receiver that
 * reruns the live check after a purchase.
 */
public class HomeScreen extends RazrActivity implements View.OnClickListener, ClickItemPosition, ContentPurchaseResponse {

    /**
     * Sent with the overlay-permission settings screen in showChatHead; onActivityResult has no
     * branch for this code, so nothing runs when the user comes back from that screen.
     */
    public static final int CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE = 100;
    public static final int REQUEST_INVITE = 0;
    /**
     * onActivityResult acts on a result only when it carries this code and RESULT_OK; it then
     * reads the success_message and profile_update_via_gamification extras.
     */
    public static final int RQ_GAMIFY_PROFILE = 311;
    /**
     * Static so they outlive this instance; both stay empty until callApiGetToken or
     * callApiGetRTMToken gets a 200 response with a non-empty rtm_token, and both are overwritten
     * on each such response.
     */
    public static String RTM_CUSTOMER_ID = "";
    public static String RTM_TOKEN = "";
    public static int UID;
    /**
     * Static, so the live TapTargetSequence in mLiveCheckHandler is shown once for as long as the
     * class stays loaded, across every HomeScreen instance.
     */
    public static boolean showcaseShown;
    /**
     * Filled by menuApiCall through setBucketList and cleared in onDestroy. The retry label only
     * refetches while it is null, and clickOnItem refills it from the SingletonUserInfo cache when
     * it is empty.
     */
    public static ArrayList<BucketDetails> bucketList;
    /**
     * Reassigned to the newest instance by initViewComponents on each onCreate; getInstance
     * returns it and is null before the first onCreate.
     */
    public static HomeScreen homeScreen;
    public static CircleImageView imgUser;
    /**
     * Set to true by both callbacks of callApiGetAgoraToken, so it shows that a token request has
     * finished, whatever the outcome.
     */
    public static boolean isTokenCheck;
    public static CircleImageView ivCelebLive;
    public static NavigationView navigationView;
    /**
     * onCreate shows the reward dialog when this is non-null and then clears it, so each reward
     * set here is shown once.
     */
    public static Reward reward;
    /**
     * Height and width of the default display in pixels, written once in onCreate from
     * DisplayMetrics.
     */
    public static int rootHeight;
    public static int rootWidth;
    public static boolean showRewards;
    /**
     * Id of the fan of the month, written by topFansInfo when the response contains one.
     */
    public static String topFanId;
    public static TextView tvUserEmail, tvUserName, tvXpCount;
    /**
     * Auth token read from the "auth_token" preference in initViewComponents and reread in several
     * click paths; an empty string is treated as logged out wherever TOKEN.length() > 0 is
     * checked.
     */
    public String TOKEN;
    public String USER_LOGIN_TYPE;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Fragment currently shown in fragment_container; LoadFragment hides it before showing or
     * adding the next one and then replaces it.
     */
    public Fragment active;
    public AppBarLayout appBar;
    public ArtistConfig artistConfig;
    public View clAccountBal;
    public View coinsLayout;
    public ConfettiManager confettiManager;
    public Context context;
    public DrawerLayout drawerLayout;
    public BucketInnerContent eventDetails;
    public FloatingActionButton fabUpload;
    public ArrayList<TopFansLeaderboard> fanListData;
    public FansListResponse fansListResponseData;
    /**
     * Created lazily; deep links and openGreetingVideo assign a new instance, and LoadFragment may
     * point it back at an already added pager.
     */
    public FragmentCustomViewPager fragmentPager;
    public boolean hover_shown;
    public ImageView imgLogo;
    public boolean isCallOnce;
    /**
     * Cleared when the upcoming-events request returns, when mLiveStatusHandler handles a message
     * and when the ripple is tapped without network.
     */
    public boolean isLiveResponse;
    public ImageView ivAcBalArrow, ivDialogGreet, ivDialogGreetDismiss, ivEcommerce, ivGames, ivInvite, ivLastVisit, ivOrders, ivProfileArrow, ivSettings;
    public LinearLayout lastSeenLayout;
    public LinearLayoutManager layoutManager;
    public LinearLayout linearDialogGreetParent;
    public LinearLayoutManager linearLayoutManager;
    public View llGames, llHome, llInvite, llLogin, llMyOrders;
    public InterstitialAd mInterstitialAd;
    public TopFanAdapterCopy mTopFanAdapter;
    public View nav_ll_setting;
    public NavigationMenuAdapter navigationMenuAdapter;
    public DisplayImageOptions options;
    public ProgressBar pbDialogGreet, pbUserImage;
    public CustomProgressBar progressBar;
    public ProgressBar progressBarCoins;
    public RecyclerView recycle_view;
    public RippleBackground rippleBackground;
    public RecyclerView rvTopFans;
    public StoryHandler storyHandler;
    public Toolbar toolbar;
    public TextView tvAcBalLabel, tvBannerLabel, tvCoinsBalance, tvDialogGreetTitle, tvLastVisit, tvRetryMessage;
    public TextView tv_Home, tv_Invite, tv_LogIn, tv_MyOrders, tv_Setting, tv_games, tv_new_feature_games, tv_version, tv_view_more_topfans;
    public Typeface type;
    public String uploadFile;
    public UserData userData;
    public RelativeLayout view_greet_back;
    public final String TAG = "HomeScreen";
    /**
     * The one FragmentManager that every LoadFragment transaction goes through.
     */
    public FragmentManager fm = getSupportFragmentManager();
    /**
     * Name reported to analytics in onResume and in the sendEventGA calls of the live-event flow.
     */
    public String screenName = "HomeScreen";
    /**
     * Page to open when an existing pager is shown again; LoadFragment reads it in a delayed
     * runnable, so it must be set before LoadFragment is called.
     */
    public int pagerPosition = 0;
    public boolean requestGreetingsOpened = false;
    /**
     * Set through setUserTyping; onStop reports a cancelled direct-line send and clears it when it
     * is still true.
     */
    public boolean isUserTyping = false;
    /**
     * Written by mLiveCheckHandler. The ripple click uses it to choose between the live-event flow
     * and the story flow, and menuApiCall shows the story icon only while it is false.
     */
    public boolean isCelebLive = false;
    /**
     * Set when the config response asks for a forced update; while it stays true each onResume
     * calls callConfigUpdate, which clears it once the server version matches.
     */
    public boolean isUpdateAvailable = false;
    /**
     * Id of the drawer row that is currently highlighted; -1 means none, and
     * removeHighlightFromPrevItem does nothing for -1.
     */
    public int selectedNavId = -1;

    /**
     * Raw ArrayList accessors for the static bucketList; the setter returns the list it was given.
     */
    public static ArrayList getBucketList() {
        return bucketList;
    }

    public static ArrayList setBucketList(ArrayList bucketList) {
        HomeScreen.bucketList = bucketList;
        return bucketList;
    }

    /**
     * Returns the instance stored by initViewComponents, or null if no HomeScreen has been created
     * yet.
     */
    public static HomeScreen getInstance() {
        return homeScreen;
    }

    /**
     * Shows one fragment in fragment_container and hides the rest, keeping every added fragment
     * alive so its state survives switching. Fragments are tagged by simple class name, so at most
     * one fragment per class sits in the container. Any exception is printed and swallowed, which
     * leaves active unchanged.
     */
    public void LoadFragment(Fragment fragmentToLoad) {
        try {
            // The simple class name is the tag; passing a new instance of a class already added
            // finds the old one and shows it, and the new instance is dropped.
            String backStateName = fragmentToLoad.getClass().getSimpleName();
            Fragment fragment = fm.findFragmentByTag(backStateName);
            // First load of this class: add it, hiding the current fragment first when one is
            // active.
            if (fragment == null) {
                if (active != null) {
                    fm.beginTransaction().hide(active).add(R.id.fragment_container, fragmentToLoad, backStateName).commitAllowingStateLoss();
                } else {
                    fm.beginTransaction().add(R.id.fragment_container, fragmentToLoad, backStateName).commitAllowingStateLoss();
                }
            } else {
                // Reuse path: the argument is swapped for the instance already in the manager so
                // that active tracks the one really on screen; a reused pager also becomes
                // fragmentPager.
                fragmentToLoad = fragment;
                if (fragment instanceof FragmentCustomViewPager)
                    fragmentPager = (FragmentCustomViewPager) fragment;
                fm.beginTransaction().hide(active).show(fragment).commitAllowingStateLoss();

                // Only a reshown pager gets a page change. It is posted 300 ms later, so it runs
                // after executePendingTransactions below has shown the pager, and it reads
                // pagerPosition at that time rather than now.
                if (fragmentToLoad.getClass().getSimpleName().equals(fragmentPager.getClass().getSimpleName())) {
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    fragmentPager.setCurrentPage(pagerPosition);
                                }
                            }, 300);

                }
            }
            // Runs the commit at once, so the fragment is attached before active is updated and
            // before callers check isAdded or isVisible.
            fm.executePendingTransactions();
            active = fragmentToLoad;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the pager only when none exists, giving it the start page; otherwise pagerPosition
     * makes LoadFragment switch the existing pager to that page. Example: onBackPressed calls this
     * with 0 to return to the first page.
     */
    public void LoadPagerFragment(int position) {
        if (fragmentPager == null)
            fragmentPager = new FragmentCustomViewPager(context, position);
        pagerPosition = position;
        LoadFragment(fragmentPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;
        Utils.setStatusBarColor(HomeScreen.this);
        // FLAG_SECURE blocks screenshots and display on non-secure screens for every user except
        // internal ones.
        if (!SingletonUserInfo.getInstance().isInternalUser()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // for security
        }
        setContentView(R.layout.activity_home_screen);
        initImageDisplayLoader();

        // Root view size
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics with the default display's size; the two statics below keep it in
        // pixels.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        rootHeight = outMetrics.heightPixels;
        rootWidth = outMetrics.widthPixels;

        /** View initialization **/
        initViewComponents();
        /** set Drawable Handle **/
        setDrawerNavigationListener();
        // Fetches remote config asynchronously; its callback can show the promotional banner and
        // toggle the invite and games rows at any time after this point.
        firebaseRemoteConfig();

        // TOKEN was read in initViewComponents above; callApi reads its length, so this call has
        // to stay after initViewComponents.
        callApi();
        // Milliseconds since the stored last_login_time, which defaults to 0 and so counts as long
        // ago on first launch. The limit 1000 * 60 * 60 is 3,600,000 ms, one hour; updateFCMId
        // stores the current time, so relaunching within the hour skips the device-token update.
        long loginTimeDiff = System.currentTimeMillis() - PPSharedPreference.getInstance().getSharedPreferences().getLong("last_login_time", 0);
        if (loginTimeDiff > 1000 * 60 * 60) {
            updateFCMId();
        }

        /** Get Keyhash **/
        getKeyHash();

        // A reward stored in the static before this activity started is shown here once and then
        // cleared.
        if (reward != null) {
            showRewardDialog();
            reward = null;
        }
        CustomerBucketUpdater.get().updateIfRequired();
    }

    /**
     * Uses the artist config already held by this instance when there is one; otherwise requests
     * it, and the response drives the bucket load. A non-empty TOKEN also loads the profile.
     */
    private void callApi() {
        /** Get Config Details **/
        if (artistConfig == null)
            callConfig();
        else {
            screenNavigation();
            setAdapter();
            setUserLastVisitedTime(artistConfig);
        }

        /** Get Profile Details**/
        if (TOKEN.length() > 0) {
            callProfileAPI();
        }
    }

    /**
     * Uses the user details cached in SingletonUserInfo when they exist and makes no request;
     * otherwise fetches them from the server.
     */
    public void callProfileAPI() {

        if (SingletonUserInfo.getInstance().getUserDetails() != null)
            setUserLastVisited(SingletonUserInfo.getInstance().getUserDetails());
        else
            callProfileDetails();
    }

    /**
     * Requests the artist config, which starts most of the screen's setup. The artistConfig null
     * check is the only guard against repeated calls. Whatever the response, callBucketAPI runs,
     * so the menu still loads on errors.
     */
    public void callConfig() {
        if (artistConfig == null) {
            progressBar.show();
            ApiClient.get().getConfig("5c64113f5da34ec48fbd3fa9", "android", "3.0.9").enqueue(new RestCallBack<Login>() {
                @Override
                public void onResponseSuccess(Response<Login> response) {
                    progressBar.dismiss();
                    if (response.body() != null && response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.artistconfig != null) {
                                /** Save Artist config Details**/
                                SingletonUserInfo.getInstance().setArtistConfigDetails(response.body().data.artistconfig);
                                SingletonUserInfo.getInstance().setRewardObject(response.body().data.rewardprogram);
                                if (response.body().data.app_config != null) {
                                    SingletonUserInfo.getInstance().setAppConfig(response.body().data.app_config);
                                }

                                // May start the DOB or terms screen and finish this activity; the
                                // statements after it still run in this callback.
                                checkAgeVerificationAndTncAcceptance(response.body().data.artistconfig);
                                String log = "onResponseSuccess: created_at -> " + response.body().data.artistconfig.created_at;
                                log = "onResponseSuccess: updated_at -> " + response.body().data.artistconfig.updated_at;

                                // Has to run before setUserLastVisitedTime, which overwrites the
                                // last_updated_* preferences with the new values; in the other
                                // order every comparison would find equal timestamps and report no
                                // update.
                                checkConfigUpdated(response.body().data.artistconfig);

                                setUserLastVisitedTime(response.body().data.artistconfig);

                                // Shows the version dialog when the name is non-null and differs
                                // from "3.0.9", or the number is not 1075. Example: name "3.1.0"
                                // with number 1080 shows it; name null with number 1075 does not.
                                // Only a force-update value of exactly "true" sets
                                // isUpdateAvailable.
                                if ((response.body().data.artistconfig.android_version_name != null && !response.body().data.artistconfig.android_version_name.equals("3.0.9")) || response.body().data.artistconfig.android_version_no != 1075) {
                                    if (!TextUtils.isEmpty(response.body().data.artistconfig.android_force_update) && response.body().data.artistconfig.android_force_update.equals("true")) {
                                        isUpdateAvailable = true;
                                    }
                                    Utils.appVersionDialog(getHomeContext(HomeScreen.this), response.body().data.artistconfig);
                                }
                            } else {
                                // Here artistconfig is null, so this stores null in
                                // this.artistConfig and only makes the last-seen layout visible.
                                setUserLastVisitedTime(response.body().data.artistconfig);
                            }
                        }
                        // Runs for each 200 response, whether or not the data carried an artist
                        // config.
                        callBucketAPI();
                        // An EPU customer whose mobile number is not verified gets the
                        // verification dialog; on completion it shows the returned message and
                        // broadcasts "balanceUpdated".
                        if (SingletonUserInfo.getInstance().isCustomerEPU() && !SingletonUserInfo.getInstance().getIsMobileVerified()) {
                            Dialog sheetDialog = new Dialog(getHomeContext(HomeScreen.this), R.style.DialogSlideAnimTwo);
                            Utils.showMobileVerifyDialog(getHomeContext(HomeScreen.this), sheetDialog, false, false, new Utils.CallbackWithMsg() {
                                @Override
                                public void onTaskCompleted(String msg) {
                                    Utils.showCustomToast(getHomeContext(HomeScreen.this), msg);
                                    getHomeContext(HomeScreen.this).sendBroadcast(new Intent("balanceUpdated"));
                                }
                            });
                        }
                    } else {
                        // Non-200 status: buckets still load, then the server message is shown in
                        // a one-button dialog.
                        callBucketAPI();
                        Utils.DialogOneButton(getHomeContext(HomeScreen.this), getString(R.string.str_info), response.body().message, true);
                    }
                }

                @Override
                public void onResponseFailure(int errorCode, String errorMessage) {
                    // On failure the menu still loads, and the last-visit text, version label and
                    // age/terms check fall back to the artist config cached in SingletonUserInfo;
                    // with no cache the last-visit views are hidden.
                    progressBar.dismiss();
                    lastSeenLayout.setVisibility(View.VISIBLE);
                    View headerview = navigationView.getHeaderView(0);
                    callBucketAPI();
                    if (SingletonUserInfo.getInstance().getArtistConfig() != null) {
                        tvLastVisit.setVisibility(View.VISIBLE);
                        ivLastVisit.setVisibility(View.VISIBLE);
                        tvLastVisit.setText(SingletonUserInfo.getInstance().getArtistConfig().artist.date_diff_for_human);
                        String appVersion = "App version: 3.0.9.1075";
                        tv_version.setText(appVersion);
                        checkAgeVerificationAndTncAcceptance(SingletonUserInfo.getInstance().getArtistConfig());
                    } else {
                        tvLastVisit.setVisibility(View.GONE);
                        ivLastVisit.setVisibility(View.GONE);
                    }
                }


            });
        }
    }

    /**
     * Stores the config in this.artistConfig even when it is null, saves its three last_updated
     * timestamps for checkConfigUpdated to compare on a later launch, caches it in
     * SingletonUserInfo and fills the last-visit and version labels. Any exception, such as a
     * config without an artist, is printed and the rest of the UI update is skipped.
     */
    private void setUserLastVisitedTime(ArtistConfig artistConfig) {
        this.artistConfig = artistConfig;

        try {
            lastSeenLayout.setVisibility(View.VISIBLE);
            if (artistConfig != null) {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putString("last_updated_buckets", artistConfig.last_updated_buckets).apply();
                PPSharedPreference.getInstance().getSharedPreferences().edit().putString("last_updated_gifts", artistConfig.last_updated_gifts).apply();
                PPSharedPreference.getInstance().getSharedPreferences().edit().putString("last_updated_packages", artistConfig.last_updated_packages).apply();
                SingletonUserInfo.getInstance().setArtistConfigDetails(artistConfig);


                View headerview = navigationView.getHeaderView(0);
                // A null date_diff_for_human hides both the last-visit text and its icon.
                if (artistConfig.artist.date_diff_for_human != null) {
                    tvLastVisit.setVisibility(View.VISIBLE);
                    ivLastVisit.setVisibility(View.VISIBLE);
                    tvLastVisit.setText(artistConfig.artist.date_diff_for_human);
                } else {
                    tvLastVisit.setVisibility(View.GONE);
                    ivLastVisit.setVisibility(View.GONE);
                }


                String appVersion = "App version: " + "3.0.9.1075";
                ViewUtils.setText(tv_version, appVersion);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper around callApiGetAgoraToken.
     */
    private void callAgoraToken() {
        callApiGetAgoraToken();
    }

    /**
     * Requires an artist config in SingletonUserInfo, since channel_namespace is read from it
     * before the request is sent. A 200 response with a non-empty token stores the token and uid
     * in preferences, then opens the live screen for a purchased event, a preview dialog for an
     * unpurchased one, or the live screen with no event when none is held. A 200 response with an
     * empty token does nothing beyond clearing the progress bar.
     */
    private void callApiGetAgoraToken() {
        progressBar.show();
        PostApiClient.get().getAgoraAuthToken(TOKEN, "", "5c64113f5da34ec48fbd3fa9", "android", "3.0.9", SingletonUserInfo.getInstance().getArtistConfig().channel_namespace).enqueue(new RestCallBack<AgoraMain>() {
            @Override
            public void onResponseSuccess(Response<AgoraMain> response) {
                isTokenCheck = true;
                progressBar.cancel();
                if (response.body() != null && response.body().status_code == 200) {
                    Utils.sendEventGA(getScreenName(HomeScreen.this), "Agora Token API : ", "Success");
                    if (response.body().data != null && response.body().data.token != null && response.body().data.token.length() > 0) {

                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_token", response.body().data.token).apply();
                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_random_uid", "" + response.body().data.uid).apply();
                        if (getEventDetails(HomeScreen.this) != null) {
                            if (getEventDetails(HomeScreen.this)._id != null && Utils.isEventPurchased(getEventDetails(HomeScreen.this)._id)) {
                                // The event goes to the live screen as a Parcelable extra under
                                // "CONTENT_OBJ".
                                startActivity(new Intent(HomeScreen.this, ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (Parcelable) getEventDetails(HomeScreen.this)));
                            } else {
                                new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this), HomeScreen.this, true).show();
                            }
                        } else {
                            startActivity(new Intent(HomeScreen.this, ActivityGoLiveAgora.class));
                        }


                    }
                } else {
                    // Non-200 status: the server message is shown as a toast and the failure is
                    // reported to analytics.
                    Toast.makeText(getHomeContext(HomeScreen.this), response.body().message, Toast.LENGTH_SHORT).show();
                    Utils.sendEventGA(getScreenName(HomeScreen.this), "Agora Token API : ", "Body null OR Response not 200");
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                progressBar.cancel();
                isTokenCheck = true;
                Toast.makeText(getHomeContext(HomeScreen.this), errorMessage, Toast.LENGTH_SHORT).show();
                Utils.sendEventGA(getScreenName(HomeScreen.this), "Agora Token API : ", "Failure :" + errorMessage);
            }
        });
    }

    /**
     * Requires logged-in user details, since the user id is sent. On a 200 response with a
     * non-empty rtm_token it fills the RTM statics, stores the access token and customer uid in
     * preferences and maps the live config keys before choosing a screen.
     */
    private void callApiGetToken(String id) {
        progressBar.show();
        PostApiClient.get().getDynamicLiveKeys(TOKEN, id, SingletonUserInfo.getInstance().getUserDetails()._id, "5c64113f5da34ec48fbd3fa9", "android", "3.0.9").enqueue(new RestCallBack<AgoraMain>() {
            @Override
            public void onResponseSuccess(Response<AgoraMain> response) {
                progressBar.cancel();
                if (response.body() != null && response.body().status_code == 200) {
                    if (response.body().data != null && response.body().data.rtm_token != null && response.body().data.rtm_token.length() > 0) {

                        RTM_TOKEN = response.body().data.rtm_token;
                        RTM_CUSTOMER_ID = response.body().data.customer_id;
                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_token", response.body().data.access_token).apply();
                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_random_uid", "" + response.body().data.customer_uid).apply();
                        Utils.mappingLiveConfigKeys(response.body().data);
                        if (getEventDetails(HomeScreen.this) != null) {
                            if (getEventDetails(HomeScreen.this)._id != null && Utils.isEventPurchased(getEventDetails(HomeScreen.this)._id)) {

                                // The remote-config flag redirectToLiveRoom picks the screen: true
                                // opens LiveRoomActivity, false or no remote config opens
                                // ActivityGoLiveAgora. Example: a purchased event with the flag on
                                // goes to LiveRoomActivity with the event.
                                if (RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getBoolean("redirectToLiveRoom")) {
                                    LiveRoomActivity.Launch(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this));
                                } else {
                                    getHomeContext(HomeScreen.this).startActivity(new Intent(getHomeContext(HomeScreen.this), ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (Parcelable) getEventDetails(HomeScreen.this)));
                                }

                            } else {
                                // An event that is not purchased, or has no id, gets the preview
                                // dialog instead of a live screen.
                                new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this), HomeScreen.this, true).show();
                            }
                        } else {

                            // With no current event the same flag chooses the screen, and
                            // LiveRoomActivity is launched with a null event.
                            if (RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getBoolean("redirectToLiveRoom")) {
                                LiveRoomActivity.Launch(getHomeContext(HomeScreen.this), null);
                            } else {
                                getHomeContext(HomeScreen.this).startActivity(new Intent(HomeScreen.this, ActivityGoLiveAgora.class));
                            }
                        }
                    }
                } else {
                    Toast.makeText(getHomeContext(HomeScreen.this), response.body().message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                progressBar.cancel();
                Toast.makeText(getHomeContext(HomeScreen.this), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as callApiGetToken, except that it sends the artist's channel_namespace instead of
     * an event id and does not call Utils.mappingLiveConfigKeys; it requires both the artist
     * config and the user details.
     */
    private void callApiGetRTMToken() {
        progressBar.show();
        PostApiClient.get().getRTMAuthToken(TOKEN, SingletonUserInfo.getInstance().getArtistConfig().channel_namespace, SingletonUserInfo.getInstance().getUserDetails()._id, "5c64113f5da34ec48fbd3fa9", "android", "3.0.9").enqueue(new RestCallBack<AgoraMain>() {
            @Override
            public void onResponseSuccess(Response<AgoraMain> response) {
                progressBar.cancel();
                if (response.body() != null && response.body().status_code == 200) {
                    if (response.body().data != null && response.body().data.rtm_token != null && response.body().data.rtm_token.length() > 0) {

                        RTM_TOKEN = response.body().data.rtm_token;
                        RTM_CUSTOMER_ID = response.body().data.customer_id;

                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_token", response.body().data.access_token).apply();
                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_random_uid", "" + response.body().data.customer_uid).apply();
                        if (getEventDetails(HomeScreen.this) != null) {
                            if (getEventDetails(HomeScreen.this)._id != null && Utils.isEventPurchased(getEventDetails(HomeScreen.this)._id)) {

                                if (RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getBoolean("redirectToLiveRoom")) {
                                    LiveRoomActivity.Launch(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this));
                                } else {
                                    getHomeContext(HomeScreen.this).startActivity(new Intent(getHomeContext(HomeScreen.this), ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (Parcelable) getEventDetails(HomeScreen.this)));
                                }

                            } else {
                                new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this), HomeScreen.this, true).show();
                            }
                        } else {

                            if (RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getBoolean("redirectToLiveRoom")) {
                                LiveRoomActivity.Launch(getHomeContext(HomeScreen.this), null);
                            } else {
                                getHomeContext(HomeScreen.this).startActivity(new Intent(HomeScreen.this, ActivityGoLiveAgora.class));
                            }
                        }
                    }
                } else {
                    Toast.makeText(getHomeContext(HomeScreen.this), response.body().message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                progressBar.cancel();
                Toast.makeText(getHomeContext(HomeScreen.this), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Reads the cached menu when "is_buckets_updated" is false and the cache is non-empty, and
     * fetches it otherwise. checkConfigUpdated writes that flag: stored last_updated_buckets "A"
     * and server value "B" set it to true, forcing a refetch.
     */
    private void callBucketAPI() {
        progressBar.show();
        boolean updatedBucket = PPSharedPreference.getInstance().getSharedPreferences().getBoolean("is_buckets_updated", false);
        if (!updatedBucket) {
            ArrayList<BucketDetails> bucketDetailsList = SingletonUserInfo.getInstance().getBucketDataList();

            if (bucketDetailsList != null && bucketDetailsList.size() > 0) {

                if (progressBar != null)
                    progressBar.dismiss();

                // screenNavigation runs before the adapter is built here; it reads BucketHelper's
                // displayed list, not the navigation adapter.
                screenNavigation();
                this.navigationMenuAdapter = new NavigationMenuAdapter(context, bucketDetailsList, this);
                recycle_view.setAdapter(this.navigationMenuAdapter);
                // The My Orders row depends on the bucket list, so it is refreshed each time the
                // menu is loaded.
                setMyOrderVisibility();

            } else {
                menuApiCall();
            }
        } else {
            menuApiCall();
        }
    }

    /**
     * Fetches the menu buckets. A 200 response with a non-empty list saves it to the static, the
     * SingletonUserInfo cache and the menu list, rebuilds the adapter and refreshes My Orders. An
     * empty list skips all of that but still runs screenNavigation.
     */
    private void menuApiCall() {
        ApiClient.get().getMenuBuckets("5c64113f5da34ec48fbd3fa9", "android", "3.0.9").enqueue(new RestCallBack<MenuBucket2>() {
            @Override
            public void onResponseSuccess(Response<MenuBucket2> response) {
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.list.size() > 0) {
                            setBucketList(response.body().data.list);
                            SingletonUserInfo.getInstance().saveBucketDataList(bucketList);
                            SingletonUserInfo.getInstance().setBucketMenuList(response.body().data.list);
                            setAdapter();
                            setMyOrderVisibility();
                        }
                        screenNavigation();
                        // The story icon is shown only when no live event has been detected, so a
                        // live badge set earlier is not replaced.
                        if (!isCelebLive && SingletonUserInfo.getInstance().isStoryAvailable()) {
                            updateLiveIconState("story");
                        }
                    }
                } else {
                    Toast.makeText(getHomeContext(HomeScreen.this), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                // On failure the screen still runs screenNavigation, so the pager, or a "Could not
                // load buckets" toast when no buckets are displayed, appears without a menu.
                progressBar.dismiss();
                screenNavigation();
                Toast.makeText(getHomeContext(HomeScreen.this), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the profile and hands the customer to setUserLastVisited. A non-200 status or a
     * missing customer is ignored without a message; only a null body shows a toast.
     */
    private void callProfileDetails() {
        PostApiClient.get().getUserProfileV2(TOKEN, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseSuccess(Response<Login> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.customer != null) {
                            setUserLastVisited(response.body().data.customer);
                        }
                    }
                } else {
                    Toast.makeText(getHomeContext(HomeScreen.this), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                Toast.makeText(getHomeContext(HomeScreen.this), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /** Update FCM ID to server **/
    private void callUpdateDeviceToken(String authToken) {
        // Stores the FCM token and segment id in Appconstants statics, which sendUpdateDeviceToken
        // reads.
        Appconstants.FCM_ID = FirebaseInstanceId.getInstance().getToken();
        Appconstants.SEGMENT_ID = String.valueOf(ParameterFirebase.getSegmentID(getApplicationContext()));
        String log = "fcm_id " + Appconstants.FCM_ID;
        sendUpdateDeviceToken(authToken);
    }


    /** Update FCM ID to server **/
    private void sendUpdateDeviceToken(String authToken) {
        // "" + Utils.getDeviceId() turns a null id into the string "null" instead of sending no
        // value.
        HashMap params = new HashMap<>();
        params.put("platform", "android");
        params.put("device_id", "" + Utils.getDeviceId());
        params.put("fcm_id", Appconstants.FCM_ID);
        params.put("topic_id", getString(R.string.topic_id));

        // The response is not acted on, so a failed update shows nothing to the user.
        PostApiClient.get().updateDeviceToken(authToken, params, "3.0.9").enqueue(new RestCallBack<Likes>() {
            @Override
            public void onResponseSuccess(Response<Likes> response) {
                if (response.body() != null) {
                    int status_code = response.body().status_code;
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {

            }
        });
    }


    /**
     * Options for the profile image: memory and disk caching, RGB_565 at two bytes per pixel
     * instead of four for ARGB_8888, a 100 ms fade-in and EXIF orientation; setUpUserDetails uses
     * them.
     */
    private void initImageDisplayLoader() {
        /** Initialize image loader **/
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }


    private void initViewComponents() {
        // Stored before any view work, so getInstance returns this activity from here on.
        homeScreen = this;
        View headerview = null;
        new Dialog(context, R.style.DialogSlideAnimTwo);

        view_greet_back = findViewById(R.id.view_greet_back);
        // The banner views are found before the progress bar and toolbar; the banner's offscreen
        // position is set in a posted runnable inside.
        initialiseGreetUi();
        /** Progress bar Dialog **/
        progressBar = new CustomProgressBar(context, "");

        appBar = findViewById(R.id.app_bar);
        this.tvRetryMessage = findViewById(R.id.tvRetryMessage);
        this.tvRetryMessage.setOnClickListener(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        lastSeenLayout = findViewById(R.id.nav_lastSeenLayout);
        imgUser = findViewById(R.id.imgUser);
        tv_Setting = findViewById(R.id.nav_tv_settings);
        nav_ll_setting = findViewById(R.id.nav_ll_settings);
        tv_Invite = findViewById(R.id.nav_tv_invite);
        tv_view_more_topfans = findViewById(R.id.tv_view_more_topfans);
        tv_version = findViewById(R.id.nav_tv_version);
        tv_LogIn = findViewById(R.id.nav_tv_LogIn);
        llLogin = findViewById(R.id.nav_ll_login);
        // Hidden here and made visible again below; setUpLoginLogOutOptions in onResume sets the
        // final state from the login status.
        llLogin.setVisibility(View.GONE);
        tv_Home = findViewById(R.id.nav_tv_Home);
        llHome = findViewById(R.id.nav_ll_home);
        llInvite = findViewById(R.id.nav_ll_invite);

        tv_MyOrders = findViewById(R.id.nav_tv_my_orders);
        llMyOrders = findViewById(R.id.nav_ll_my_orders);
        imgLogo = findViewById(R.id.nav_imgLogo);
        tv_games = findViewById(R.id.nav_tv_games);
        llGames = findViewById(R.id.nav_ll_games);

        ivEcommerce = findViewById(R.id.ivEcommerce);
        fabUpload = findViewById(R.id.fabUpload);

        llLogin.setVisibility(View.VISIBLE);
        /** navigation adapter list. **/
        recycle_view = findViewById(R.id.nav_recycle_view);
        recycle_view.addItemDecoration(new SpacesItemDecoration(0));
        // Nested scrolling is disabled on the drawer list so the list does not handle
        // nested-scroll events itself.
        recycle_view.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycle_view.setLayoutManager(linearLayoutManager);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        headerview = navigationView.getHeaderView(0);
        // The header's image view replaces the one found on the activity above; the header copy is
        // the one used from here on.
        imgUser = headerview.findViewById(R.id.imgUser);
        tvUserName = headerview.findViewById(R.id.tvUserName);
        tvUserEmail = headerview.findViewById(R.id.tvUserEmail);
        ivProfileArrow = headerview.findViewById(R.id.iv_profile_arrow);
        ivAcBalArrow = headerview.findViewById(R.id.nav_ac_bal_arrow);
        pbUserImage = headerview.findViewById(R.id.pbUserImage);
        tvXpCount = headerview.findViewById(R.id.tvXpCount);
        tvAcBalLabel = headerview.findViewById(R.id.tv_balance);
        progressBarCoins = headerview.findViewById(R.id.progressBarCoins);
        clAccountBal = navigationView.getHeaderView(0).findViewById(R.id.nav_cl_ac_balance);

        drawerLayout = findViewById(R.id.drawer_layout);
        /** Displays last user visited **/
        tvLastVisit = findViewById(R.id.tvLastVisit);
        ivLastVisit = findViewById(R.id.iv_celeb_seen);
        ivInvite= findViewById(R.id.ivInvite);
        ivOrders= findViewById(R.id.ivOrders);
        ivGames= findViewById(R.id.ivGames);
        ivSettings= findViewById(R.id.ivSettings);

        // Needs navigationView, which was set above, to attach the profile header's click handler.
        setUpNavigationOptionsMenu();

        // TOKEN is set here, before callApi in onCreate reads its length.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        /** fans data **/
        rvTopFans = findViewById(R.id.rvTopFans);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvTopFans.setLayoutManager(layoutManager);

        rippleBackground = findViewById(R.id.liveRippleLayout);
        ivCelebLive = findViewById(R.id.ivCelebLive);
        tvCoinsBalance = findViewById(R.id.tvCoinsBalance);
        coinsLayout = findViewById(R.id.coinsLayout);
        tv_new_feature_games = findViewById(R.id.tv_new_feature_games);
        // Tap on the live badge. A double tap within Utils.isDoubleClick's window is ignored. With
        // network and a logged-in user: a live celebrity opens the upcoming-events flow, otherwise
        // an available story opens, otherwise the events flow runs anyway. Logged-out users get
        // the not-logged-in dialog; without network isLiveResponse is cleared and a toast is
        // shown.
        rippleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    MoEngageUtil.actionClicked("Home_live_Ripple");
                    DevUtil.copyPushToken();
                    if (Utils.isNetworkAvailable(getHomeContext(HomeScreen.this))) {
                        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            if (isCelebLive) {
                                getUpComingEvents();

                            } else {
                                if (SingletonUserInfo.getInstance().isStoryAvailable()) {
                                    /**
                                     * Story Navigation
                                     */
                                    getStoryHandler().loadStoryData();
                                } else {
                                    getUpComingEvents();
                                }
                            }
                        } else {
                            Utils.showNotLoggedInDialog(HomeScreen.this);
                        }
                    } else {
                        isLiveResponse = false;
                        Toast.makeText(getHomeContext(HomeScreen.this), getString(R.string.str_network_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            private void loadLiveInfoBasedOnConditions() {

            }
        });

        /**
         * On Click listener for home screens
         */
        tv_view_more_topfans.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        nav_ll_setting.setOnClickListener(this);
        llHome.setOnClickListener(this);
        clAccountBal.setOnClickListener(this);

        llInvite.setOnClickListener(this);
        llMyOrders.setOnClickListener(this);
        imgLogo.setOnClickListener(this);
        coinsLayout.setOnClickListener(this);
        llGames.setOnClickListener(this);
    }

    /**
     * Finds the banner views and sets their click handlers. The banner starts below its own top
     * edge: the posted runnable runs after layout, when getHeight is measured, so a 600 px banner
     * is placed at y 600; showGreet slides it to 0 and hideGreet back.
     */
    private void initialiseGreetUi() {
        this.linearDialogGreetParent = (LinearLayout) findViewById(R.id.linear_dialog_greet_parent);
        this.ivDialogGreet = (ImageView) findViewById(R.id.iv_dialog_greet);
        this.pbDialogGreet = (ProgressBar) findViewById(R.id.pb_dialog_greet);
        this.tvDialogGreetTitle = (TextView) findViewById(R.id.tv_dialog_greet_title);
        tvBannerLabel = findViewById(R.id.tvBannerLabel);
        this.ivDialogGreetDismiss = (ImageView) findViewById(R.id.iv_dialog_greet_dismiss);
        linearDialogGreetParent.post(() -> linearDialogGreetParent.setY(linearDialogGreetParent.getHeight()));

        linearDialogGreetParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the banner opens banner_action_url when remote config provides one;
                // with no URL the tap closes the banner.
                if(RazrApplication.mFirebaseRemoteConfig.getString("banner_action_url").length()>0)
                    Utils.openWebView(getHomeContext(HomeScreen.this),RazrApplication.mFirebaseRemoteConfig.getString("banner_action_url"),"");
                else
                    hideGreet();
            }
        });

        // The label only opens the URL; with no URL the tap does nothing.
        tvBannerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(RazrApplication.mFirebaseRemoteConfig.getString("banner_action_url").length()>0)
                    Utils.openWebView(getHomeContext(HomeScreen.this),RazrApplication.mFirebaseRemoteConfig.getString("banner_action_url"),"");
            }
        });

        this.ivDialogGreetDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGreet();
            }
        });
        // The banner ignores taps until showGreet's slide-in animation ends and enables them.
        this.linearDialogGreetParent.setClickable(false);
    }

    /**
     * Builds the hamburger toggle. Each time the drawer opens it refreshes the wallet balance and
     * the verified email in the header; any exception there is swallowed so the drawer still
     * opens.
     */
    private void setDrawerNavigationListener() {
        drawerToggle = new ActionBarDrawerToggle(
                HomeScreen.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
                        ViewUtils.setText(tvXpCount, SingletonUserInfo.getInstance().getWalletBalance());
                    }

                    if (getUserData(HomeScreen.this) != null) {
                        if (tvUserEmail != null) {
                            Utils.displayVerifiedEmail(getHomeContext(HomeScreen.this), tvUserEmail, getUserData(HomeScreen.this).email);
                        }
                    }
                } catch (Exception e) {
                }
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        /** DrawerListener handler. **/
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the hamburger icon to the drawer's current state.
        drawerToggle.syncState();
        // Context.getColor exists from API 23; older devices use the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.tertiary_text));
        } else {
            drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.tertiary_text));
        }
    }

    /**
     * Runs from onResume while isUpdateAvailable is set. The flag is cleared only when the server
     * reports exactly "3.0.9" and 1075; a mismatch shows the dialog again. On failure, any error
     * code other than RestCallBack.ERROR_CODE_CANCELED shows the dialog with a config built here
     * whose only field set is android_force_update, as "true".
     */
    public void callConfigUpdate() {
        progressBar.show();
        ApiClient.get().getConfig("5c64113f5da34ec48fbd3fa9", "android", "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseSuccess(Response<Login> response) {
                // Dismissed when a response arrives; on a cancelled request the failure callback
                // below skips the dismiss.
                progressBar.dismiss();
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.artistconfig != null) {
                                // Same version rule as callConfig; a match clears
                                // isUpdateAvailable, so onResume stops rechecking.
                                if ((response.body().data.artistconfig.android_version_name != null && !response.body().data.artistconfig.android_version_name.equals("3.0.9")) || response.body().data.artistconfig.android_version_no != 1075) {

                                    Utils.appVersionDialog(getHomeContext(HomeScreen.this), response.body().data.artistconfig);
                                } else isUpdateAvailable = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                if (errorCode != RestCallBack.ERROR_CODE_CANCELED) {
                    ArtistConfig config = new ArtistConfig();
                    config.android_force_update = "true";
                    Utils.appVersionDialog(getHomeContext(HomeScreen.this), config);
                    progressBar.dismiss();
                }
            }
        });
    }

    /**
     * Closes an open drawer before handling any click, including clicks from views outside the
     * drawer such as the coins layout and the retry label.
     */
    @Override
    public void onClick(final View view) {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        }
        switch (view.getId()) {
            // Coins badge: needs a loaded profile with profile_completed, otherwise the
            // profile-completion popup is shown. The token is reread from preferences so that a
            // login or logout since onCreate is seen.
            case R.id.coinsLayout:
                if (userData != null && userData.profile_completed) {
                    /** Start navigation drawer wallet activity. **/
                    TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
                    if (TOKEN.length() > 0) {
                        Intent intent = new Intent(context, WalletActivity.class);
                        startActivity(intent);
                        MoEngageUtil.actionClicked("Home_Drawer_Wallet_Option");
                    } else {
                        Utils.showNotLoggedInDialog(context);
                    }
                } else {
                    Utils.showProfileCompletionSuggestionPopup(this);
                }
                break;
            // The balance row highlights itself and opens the wallet for any logged-in user,
            // without the profile-completion check the coins badge has.
            case R.id.nav_cl_ac_balance: {
                ifItemIsNotSelected(view.getId());
                /** Start navigation drawer wallet activity. **/
                TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
                if (TOKEN.length() > 0) {
                    Intent intent = new Intent(context, WalletActivity.class);
                    startActivity(intent);
                    MoEngageUtil.actionClicked("Home_Drawer_Wallet_Option");
                } else {
                    Utils.showNotLoggedInDialog(context);
                }
                break;
            }
            // The Home row only moves the highlight and logs the tap; it does not change the
            // fragment.
            case R.id.nav_ll_home: {
                ifItemIsNotSelected(view.getId());
                MoEngageUtil.actionClicked("Home_Drawer_Home_Option");
                break;
            }
            case R.id.nav_ll_invite: {
                ifItemIsNotSelected(view.getId());
                /** Start navigation drawer Invite activity. **/

                MoEngageUtil.actionClicked("Invite a friend");

                // The invite screen checks SingletonUserInfo's login state rather than TOKEN.
                if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    Intent intent = new Intent(context, ReferAndEarnActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showNotLoggedInDialog(context);
                }
                break;
            }
            case R.id.nav_ll_my_orders: {
                ifItemIsNotSelected(view.getId());
                MoEngageUtil.actionClicked("My Orders");
                WardrobeOrdersListActivity.launch(this);
                break;
            }
            case R.id.nav_ll_games: {
                ifItemIsNotSelected(view.getId());
                MoEngageUtil.actionClicked("Game Zone");
                // Marks the games "new" label as seen; onResume hides the label from then on.
                PPSharedPreference.getInstance().disableGamesNewFeatureLabel();
                GameActivity.launch(this);
                break;
            }
            case R.id.nav_imgLogo: {
                // The drawer logo opens a fixed external page in the app's web view.
                Utils.openWebView(context, "https://www.vendor.example/", "VENDOR");
                break;
            }
            case R.id.nav_ll_login: {
                ifItemIsNotSelected(view.getId());
                MoEngageUtil.actionClicked("Home_Drawer_Login_Option");
                Intent intent = new Intent(context, LoginActivityV2.class);
                startActivity(intent);

                break;
            }
            case R.id.nav_ll_settings: {
                ifItemIsNotSelected(view.getId());
                /** Start navigation drawer Settings activity. **/
                MoEngageUtil.actionClicked("Home_Drawer_Setting_Option");
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tvRetryMessage:
                try {
                    // Retries only with network and while the static bucketList is still null; a
                    // loaded menu makes the retry a no-op.
                    if (Utils.isNetworkAvailable(context)) {
                        if (bucketList == null) {
                            progressBar.show();
                            callBucketAPI();
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // on an exception this falls through to the top fans screen

            case R.id.tv_view_more_topfans:
                MoEngageUtil.actionClicked("Home_ViewMore_Fans");
                Intent intent = new Intent(context, TopFanActivity.class);
                startActivity(intent);
                break;


        }
    }

    /**
     * Moves the highlight only when a different row is chosen. Example: with -1 selected, tapping
     * Settings clears nothing (-1 is skipped), highlights Settings and stores its id; tapping
     * Settings again changes nothing.
     */
    public void ifItemIsNotSelected(int navId) {
        if (selectedNavId != navId) {
            removeHighlightFromPrevItem(selectedNavId);
            highlightSelItem(navId);
            selectedNavId = navId;
        }
    }

    /**
     * Restores a row to a transparent background and primary_text. Fixed rows have their own
     * cases; any other id is looked up inside the bucket RecyclerView, which only finds rows that
     * are currently bound.
     */
    public void removeHighlightFromPrevItem(int navId) {
        switch (navId) {
            case R.id.nav_cl_ac_balance:
                navigationView.findViewById(R.id.nav_cl_ac_balance).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tvAcBalLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                tvXpCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                ivAcBalArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_cl_profile:
                navigationView.findViewById(R.id.nav_cl_profile).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tvUserName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                tvUserEmail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                ivProfileArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_ll_games:
                llGames.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tv_games.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                ivGames.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_ll_home:
                llHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tv_Home.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_ll_invite:
                llInvite.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tv_Invite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                ivInvite.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_ll_login:
                llLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tv_LogIn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_ll_my_orders:
                llMyOrders.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tv_MyOrders.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                ivOrders.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            case R.id.nav_ll_settings:
                nav_ll_setting.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                tv_Setting.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                ivSettings.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                break;
            default:
                if (navId != -1) {
                    // The greeting entries return early once their view is found; when it is not
                    // found they fall through to the generic lookup by id below.
                    if (navId == R.id.menu_nav_tv_request_greeting) {
                        TextView requestGreeting = recycle_view.findViewById(navId);
                        if (requestGreeting != null) {
                            requestGreeting.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.transparent));
                            requestGreeting.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                            return;
                        }
                    }
                    if (navId == R.id.menu_nav_tv_my_greetings) {
                        TextView myGreetings = recycle_view.findViewById(navId);
                        if (myGreetings != null) {
                            myGreetings.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.transparent));
                            myGreetings.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                            return;
                        }
                    }
                    if (navId == R.id.nav_ll_greeting) {
                        View greetingsLayout = recycle_view.findViewById(R.id.nav_ll_greeting);
                        TextView tvGreeting = recycle_view.findViewById(R.id.nav_tv_label_greeting);
                        ImageView ivGreetings = recycle_view.findViewById(R.id.nav_iv_greeting);
                        ImageView ivGreetingIcon = recycle_view.findViewById(R.id.nav_iv_greeting_icon);

                        if (greetingsLayout != null && tvGreeting != null && ivGreetings != null) {
                            greetingsLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.transparent));
                            tvGreeting.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                            ivGreetings.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                            ivGreetingIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                            return;
                        }
                    }
                    // The generic case expects the row to contain tv_menu_name and ivMenu
                    // children.
                    View view = recycle_view.findViewById(navId);
                    if (view != null) {
                        view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                        ((TextView) view.findViewById(R.id.tv_menu_name)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                        ((ImageView) view.findViewById(R.id.ivMenu)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
                    }
                }
                break;
        }

    }


    /**
     * Mirror of removeHighlightFromPrevItem: the same row lookup, but with drawable_menu_item_bg
     * and secondary_text.
     */
    private void highlightSelItem(int selectedId) {
        switch (selectedId) {
            case R.id.nav_cl_ac_balance:
                navigationView.findViewById(R.id.nav_cl_ac_balance).setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tvAcBalLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                tvXpCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                ivAcBalArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_cl_profile:
                navigationView.findViewById(R.id.nav_cl_profile).setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tvUserName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                tvUserEmail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                ivProfileArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_ll_games:
                llGames.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tv_games.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                ivGames.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_ll_home:
                llHome.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tv_Home.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_ll_invite:
                llInvite.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tv_Invite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                ivInvite.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_ll_login:
                llLogin.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tv_LogIn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_ll_my_orders:
                llMyOrders.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tv_MyOrders.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                ivOrders.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            case R.id.nav_ll_settings:
                nav_ll_setting.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                tv_Setting.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                ivSettings.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                break;
            default:
                // Ids other than the fixed rows are searched in the bucket list; an id that is not
                // bound there is ignored.
                if (selectedId != -1) {
                    if (selectedId == R.id.menu_nav_tv_request_greeting) {
                        TextView requestGreeting = recycle_view.findViewById(selectedId);
                        if (requestGreeting != null) {
                            requestGreeting.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                            requestGreeting.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                            return;
                        }
                    }
                    if (selectedId == R.id.menu_nav_tv_my_greetings) {
                        TextView myGreetings = recycle_view.findViewById(selectedId);
                        if (myGreetings != null) {
                            myGreetings.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                            myGreetings.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                            return;
                        }
                    }
                    if (selectedId == R.id.nav_ll_greeting) {
                        View greetingsLayout = recycle_view.findViewById(R.id.nav_ll_greeting);
                        TextView tvGreeting = recycle_view.findViewById(R.id.nav_tv_label_greeting);
                        ImageView ivGreetings = recycle_view.findViewById(R.id.nav_iv_greeting);
                        ImageView ivGreetingIcon = recycle_view.findViewById(R.id.nav_iv_greeting_icon);

                        if (greetingsLayout != null && tvGreeting != null && ivGreetings != null) {
                            greetingsLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                            tvGreeting.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                            ivGreetings.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                            ivGreetingIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                            return;
                        }
                    }
                    View view = recycle_view.findViewById(selectedId);
                    if (view != null) {
                        view.setBackground(ContextCompat.getDrawable(getApplicationContext(), (R.drawable.drawable_menu_item_bg)));
                        ((TextView) view.findViewById(R.id.tv_menu_name)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                        ((ImageView) view.findViewById(R.id.ivMenu)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text));
                    }
                }

                break;
        }
    }


    /**
     * My Orders is shown only while a "wardrobe" bucket exists in SingletonUserInfo.
     */
    public void setMyOrderVisibility() {
        if (SingletonUserInfo.getInstance().bucketExists("wardrobe")) {
            llMyOrders.setVisibility(View.VISIBLE);
        } else {
            llMyOrders.setVisibility(View.GONE);
        }

    }


    public AppBarLayout getAppBar() {
        return appBar;
    }

    /**
     * clearing preferences data on logout
     */
    private void clearLogInData() {

        // Clears the cached user details first, so setUpLoginLogOutOptions below sees a logged-out
        // user and shows the login row.
        SingletonUserInfo.getInstance().clearUserDetails();

        /** Update logout options. **/
        setUpLoginLogOutOptions();

        /** Displays toast Logged out Successfully. **/
        Toast.makeText(getBaseContext(), "Successfully logged out.", Toast.LENGTH_SHORT).show();
        MoEngageUtil.actionLogOut(getApplicationContext());
        if (tvUserName != null)
            tvUserName.setText("User Name");
        ViewUtils.setText(tvXpCount, "0");

        /** Updates User profile image. **/
        if (imgUser != null) {
            ImageUtils.loadDrawableImage(imgUser, R.drawable.user);
        }
        // The Facebook session is cleared whatever the login type was.
        LoginManager.getInstance().logOut();// clear cache login details of facebook.
    }

    /**
     * Full logout: reads the login type before the local data is deleted, deletes it, resets the
     * UI, logs out the Branch session, then opens LoginActivityV2 with NEW_TASK and CLEAR_TOP.
     * Only the google branch also signs out of Firebase, and if that sign-out throws, the login
     * screen is not started.
     */
    private void clearLogOutUserData() {
        USER_LOGIN_TYPE = PPSharedPreference.getInstance().getSharedPreferences().getString("login_type", "");
        /** Deletes all local database. **/
        Utils.deleteAllData();
        /** clearing preferences data on logout. **/
        clearLogInData();
        BranchUtil.getInstance().logout();
        if (USER_LOGIN_TYPE.contains("facebook")) {
            Intent intent = new Intent(context, LoginActivityV2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (USER_LOGIN_TYPE.contains("google")) {
            try {
                FirebaseAuth.getInstance().signOut();

                Intent intent = new Intent(context, LoginActivityV2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, LoginActivityV2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Confirmation dialog for leaving the app. YES ends every activity in the task and then kills
     * the process with System.exit(0), on the exception path too; NO only dismisses the dialog.
     * Both choices are logged with the dialog title.
     */
    private void dialogExitFromApp() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogeTheme));
        View dialogLayout = inflater.inflate(R.layout.alert_dialog_two, null);
        final TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancle);
        final Button btnyes = (Button) dialogLayout.findViewById(R.id.btn_yes);

        // The typeface is loaded from assets each time the dialog is built.
        type = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        tvTitle.setTypeface(type);
        btnyes.setTypeface(type);
        btnCancel.setTypeface(type);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoEngageUtil.actionDialog(tvTitle.getText().toString(),"YES");
                try {
                    finishAffinity();
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(0);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoEngageUtil.actionDialog(tvTitle.getText().toString(),"NO");
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is used only when the profile was updated through the gamification flow and a
        // success message is present.
        if (resultCode == Activity.RESULT_OK && requestCode == RQ_GAMIFY_PROFILE) {
            String successMessage = intent.getStringExtra("success_message");
            boolean isProfileUpdatedViaGamification = intent.getBooleanExtra("profile_update_via_gamification", false);
            if (isProfileUpdatedViaGamification && !TextUtils.isEmpty(successMessage)) {
                Utils.showProfileCompletionSuccessPopup(this, successMessage);
            }
        }
    }


    /**
     * Opens the greeting list and logs the tap; the position argument is not used.
     */
    private void myGreetingsClicked(int position) {
        VideoGreetingListActivity.launch(this);
        MoEngageUtil.actionClicked("Home_Drawer_My_Greetings_Option");
    }


    private void openGreetingVideo() {

        // If a pager is already added, LoadFragment keeps that one and points fragmentPager back
        // at it, so this new instance and its page 0 are dropped.
        LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
        // The video plays only when name, URL and thumbnail are all non-empty; afterwards the deep
        // link and all three shoutout statics are cleared whatever happened, so the next
        // screenNavigation does not replay it.
        if (!Appconstants.ShoutoutVideoName.isEmpty() && !Appconstants.ShoutoutVideoUrl.isEmpty() && !Appconstants.ShoutoutThumbnailUrl.isEmpty()) {
            Intent intent = new Intent(context, ExoplayerView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("VIDEO_URL", Appconstants.ShoutoutVideoUrl);
            intent.putExtra("COVER_IMG", Appconstants.ShoutoutThumbnailUrl);
            intent.putExtra("VIDEO_NAME", Appconstants.ShoutoutVideoName);
            intent.putExtra("VIDEO_ID", "");
            context.startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
        }
        Appconstants.DeepLink = "";
        Appconstants.ShoutoutVideoName = "";
        Appconstants.ShoutoutVideoUrl = "";
        Appconstants.ShoutoutThumbnailUrl = "";

    }

    /**
     * Opens the podcast detail screen from the album, bucket, parent and content values held in
     * Appconstants statics.
     */
    private void openMusicPlayer() {
        Intent musicIntent = new Intent(context, PodcastDetailViewActivity.class);
        musicIntent.putExtra("TITLE_ALBUM", Appconstants.AlbumTitle);
        musicIntent.putExtra("CAPTION_ALBUM", Appconstants.AlbumCaption);
        musicIntent.putExtra("DATE_ALBUM", Appconstants.AlbumDate);
        musicIntent.putExtra("COVER_ALBUM", Appconstants.AlbumCover);
        musicIntent.putExtra("COUNT_ALBUM", Appconstants.AlbumCount);
        musicIntent.putExtra("BUCKET_ID", Appconstants.Bucket_Id);
        musicIntent.putExtra("BUCKET_CODE", Appconstants.DeepLink);
        musicIntent.putExtra("PARENT_ID", Appconstants.Parent_Id);
        musicIntent.putExtra("content_id", Appconstants.Content_Id);
        // SINGLE_TOP reuses the podcast screen if it is already on top instead of stacking another
        // copy.
        musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(musicIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Utils.setFirebaseAndGA(screenName);

        // Coming back from a live room shows the "out of live room" message and skips the rest of
        // this refresh until the next resume.
        if (LiveRoomActivity.IS_OUT_FROM_LIVE) {
            LiveRoomActivity.IS_OUT_FROM_LIVE = false;
            Utils.singleBtnMsgDialog(context, getString(R.string.str_out_from_live_room));
        } else {
            setUpLoginLogOutOptions();

            /** Get event status **/
            if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                // For logged-in users this checks for an upcoming event and sets the live badge
                // through mLiveCheckHandler.
                getEventStatus();
            }
            if (Appconstants.feedback) {
                Utils.showFeedbackDialog(context, "", null);
            }
            if (PPSharedPreference.getInstance().gamesNewLabelHasBeenShown()) {
                tv_new_feature_games.setVisibility(View.GONE);
            } else {
                tv_new_feature_games.setVisibility(View.VISIBLE);
            }

            // Refreshes the coins badge each resume, since the balance may have changed on another
            // screen.
            updateArmsBalance();
            // A pending forced update is checked again on every resume until callConfigUpdate
            // clears the flag.
            if (isUpdateAvailable) {
                callConfigUpdate();
            }
        }

    }

    /**
     * Rebuilds the top-fans cache and strip from fansListResponseData, which has to be set before
     * this is called. SQLite table 12 is cleared, the fan of the month is stored with its flag set
     * to true, and each leaderboard user is stored and added to the strip. The strip adapter shows
     * only leaderboard users; the fan of the month goes to the database and topFanId.
     */
    private void topFansInfo() {

        SqliteDBHandler.getInstance().deleteAllData(12);
        TopFansLeaderboard topFansLeaderboard = null;
        FansList topFansList = fansListResponseData.fan_of_the_month;
        if (topFansList != null) {
            topFanId = fansListResponseData.fan_of_the_month._id;
            topFansLeaderboard = new TopFansLeaderboard(fansListResponseData.fan_of_the_month.first_name,
                    fansListResponseData.fan_of_the_month.last_name,
                    fansListResponseData.fan_of_the_month.identity,
                    fansListResponseData.fan_of_the_month.picture,
                    fansListResponseData.fan_of_the_month.badge.icon, true);

            SqliteDBHandler.getInstance().insertData(12, topFansLeaderboard);
        }

        // An empty leaderboard leaves the previous adapter in place.
        if (fansListResponseData.leader_board_users.size() > 0) {
            fanListData = new ArrayList<>();

            for (FansList fansData : fansListResponseData.leader_board_users) {
                TopFansLeaderboard leaderboard = new TopFansLeaderboard();

                leaderboard.setFirst_name(fansData.first_name);
                leaderboard.setLast_name(fansData.last_name);
                leaderboard.setIdentity(fansData.identity);
                leaderboard.setPicture(fansData.picture);
                // Every leaderboard entry needs a badge, since its icon is read without a check.
                leaderboard.setIcon(fansData.badge.icon);
                fanListData.add(leaderboard);

                SqliteDBHandler.getInstance().insertData(12, leaderboard);
            }

            if (fanListData.size() > 0) {
                mTopFanAdapter = new TopFanAdapterCopy(context, fanListData);
                rvTopFans.setAdapter(mTopFanAdapter);
            }

        }
    }

    /**
     * Builds the drawer adapter from the SingletonUserInfo cache when it is non-empty, and
     * dismisses the progress bar in either case.
     */
    private void setAdapter() {
        ArrayList<BucketDetails> bucketDetailsList = SingletonUserInfo.getInstance().getBucketDataList();

        if (bucketDetailsList != null && bucketDetailsList.size() > 0) {
            this.navigationMenuAdapter = new NavigationMenuAdapter(context, bucketDetailsList, this);
            recycle_view.setAdapter(this.navigationMenuAdapter);
        }
        progressBar.dismiss();
    }

    /**
     * Saves the picture URL to the "pref_user_image" preference before filling the header.
     */
    private void setUserLastVisited(UserData user) {
        lastSeenLayout.setVisibility(View.VISIBLE);
        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("pref_user_image", user.picture).apply();
        setUpUserDetails(user);
    }

    public void showRewardDialog() {
        if (reward != null && !TextUtils.isEmpty(reward.description))
            Utils.showRewardDialog(context, reward.description);
    }

    /**
     * Fills the drawer header from the user and stores it in userData, which the coins badge
     * checks. Any exception is printed and the remaining steps are skipped; for example, a
     * non-numeric wallet balance makes Long.parseLong throw before the analytics attributes and
     * the profile hint are updated.
     */
    public void setUpUserDetails(UserData user) {
        try {
            userData = user;

            if (user.picture != null) {
                // The header image loads with the cached display options, and pbUserImage shows
                // progress until loading completes or fails.
                ImageLoader.getInstance().displayImage(user.picture, imgUser, options, new SimpleImageLoadingListener() {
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
                        if (pbUserImage != null)
                            pbUserImage.setVisibility(View.GONE);
                        if (imgUser != null)
                        imgUser.setVisibility(View.VISIBLE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Percent loaded, rounded: 512 of 2048 bytes gives Math.round(25.0f) = 25.
                        pbUserImage.setProgress(Math.round(100.0f * current / total));
                    }
                });

            } else {
                ImageUtils.loadDrawableImage(imgUser, R.drawable.user);
            }
            if (tvUserEmail != null) {
                Utils.displayVerifiedEmail(context, tvUserEmail, user.email);
            }else{
                tvUserEmail.setVisibility(View.GONE);
            }

            if (user.first_name != null) {
                ViewUtils.setText(tvUserName,user.first_name);
            } else {
                tvUserName.setText("");
            }
            // A balance of "0" or below shows "0"; a positive value is shown as given.
            if (SingletonUserInfo.getInstance().getWalletBalance() != null && Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) > 0) {
                ViewUtils.setText(tvXpCount, SingletonUserInfo.getInstance().getWalletBalance());
            } else {
                ViewUtils.setText(tvXpCount,"0");
            }
            /**
             * Send moEngage Attributes
             */
            MoEngageUtil.setUserAttributes(this);

            View hintView = findViewById(R.id.iv_profile_completion_hint);

            // An incomplete profile shows the hint badge and, once per install, the coins
            // coachmark.
            if (user.profile_completed) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
                showProfileCompletionCoachmarkOnce();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProfileCompletionCoachmarkOnce() {
        // The preference defaults to true and is set to false right after the coachmark is shown,
        // so it appears at most once until preferences are cleared.
        boolean shouldShow = PPSharedPreference.getInstance().getSharedPreferences().getBoolean("PREF_SHOW_PROFILE_COMPLETION_COACHMARK", true);
        if (shouldShow) {
            Utils.setCoachmarkView(this, findViewById(R.id.ivCoins), "Earn Free Coins!", "Complete your Profile and get free coins", null);

            PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("PREF_SHOW_PROFILE_COMPLETION_COACHMARK", false).apply();
        }
    }

    /**
     * Saves the current time as last_login_time before sending, so onCreate's one-hour gate counts
     * from this attempt whether or not it succeeds.
     */
    public void updateFCMId() {
        try {
            TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
            PPSharedPreference.getInstance().getSharedPreferences().edit().putLong("last_login_time", System.currentTimeMillis()).apply();

            if (TOKEN.length() > 0) {
                callUpdateDeviceToken(TOKEN);
            } else {
                callUpdateDeviceToken(TOKEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static makes the next instance load the menu again through callBucketAPI.
        bucketList = null;
        // Stops audio playback, hides the player notification and stops the streaming service; any
        // exception is printed so super.onDestroy still runs.
        AudioStreamingManager audioStreamingManager = AudioStreamingManager.getInstance(context);
        if (audioStreamingManager != null) {
            try {
                audioStreamingManager.unSubscribeCallBack();
                audioStreamingManager.onStop();
                audioStreamingManager.setShowPlayerNotification(false);
                Intent svc = new Intent(context, AudioStreamingService.class);
                context.stopService(svc);
                RazrApplication app = (RazrApplication) getApplication();
                app.unregisterReceiver(new AudioStreamingReceiver());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * When a direct-line send container is on screen and the sticker panel is open, a touch
     * outside the container closes the panel, restores the upfront stickers and consumes the
     * touch, so no child view receives it. Otherwise the touch is dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View internetAlert = findViewById(R.id.ll_send_container);
        if (internetAlert != null) {
            Rect outRect = new Rect();
            internetAlert.getGlobalVisibleRect(outRect);
            View emojiContainer = findViewById(R.id.rl_stickers_container);
            if (emojiContainer.getVisibility() == View.VISIBLE && !outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                emojiContainer.setVisibility(View.GONE);
                showUpfrontStickers();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the first added FragmentDirectLine among the pager's fragments is told to show its
     * upfront stickers.
     */
    private void showUpfrontStickers() {
        if (fragmentPager != null && fragmentPager.isAdded()) {
            List<Fragment> list = fragmentPager.getFragmentList();
            for (int i = 0; i < list.size(); i++) {
                Fragment fragment = list.get(i);
                if (fragment instanceof FragmentDirectLine && fragment.isAdded()) {
                    ((FragmentDirectLine) fragment).showUpfrontStickers();
                    return;
                }
            }
        }
    }

    /**
     * Drawer bucket-row callback: viewID 0 is a row tap and 1 is the row's greeting action. Taps
     * inside Utils.isDoubleClick's window are dropped. The object is expected to be a
     * BucketDetails; the codes handled below open their own screens and any other code opens the
     * matching pager page.
     */
    @Override
    public void clickOnItem(final int viewID, int position, Object object) {
        if (!Utils.isDoubleClick()) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            }
            BucketDetails bucketDetails = (BucketDetails) object;
            switch (viewID) {
                case 0:
                    switch (bucketDetails.code) {
                        case "top-fans":
                            MoEngageUtil.actionClicked("Home_Drawer_Top10_Option");
                            Intent topfanIntent = new Intent(context, TopFanActivity.class);
                            startActivity(topfanIntent);
                            break;
                        case "ask":
                            MoEngageUtil.actionClicked("Home_Drawer_Ask_Option");
                            Intent askIntent = new Intent(this, AskActivityNew.class);
                            askIntent.putExtra("BUCKET_ID", bucketDetails._id);
                            askIntent.putExtra("BUCKET_CODE", bucketDetails.code);
                            startActivity(askIntent);
                            break;
                        case "music":
                            MoEngageUtil.actionClicked("Home_Drawer_Music_Option");
                            // Music needs a non-empty TOKEN; without one the not-logged-in dialog
                            // is shown.
                            if (TOKEN.length() > 0) {
                                Intent podcastIntent = new Intent(this, PodcastListActivity.class);
                                podcastIntent.putExtra("BUCKET_ID", bucketDetails._id);
                                podcastIntent.putExtra("BUCKET_TYPE", bucketDetails.code);
                                podcastIntent.putExtra("Album_Name", bucketDetails.caption);
                                startActivity(podcastIntent);
                            } else {
                                Utils.showNotLoggedInDialog(context);
                            }
                            break;
                        case "story":
                            MoEngageUtil.actionClicked("Home_Drawer_Story_Option");
                            getStoryHandler().loadStoryData();
                            break;
                        default:
                            // A code missing from the displayed buckets falls back to page 0.
                            // Example: with pages [photos, videos], a tap on videos gives page 1.
                            int position1 = 0;

                            // Refills the static from the SingletonUserInfo cache when it is
                            // empty; the page search below reads BucketHelper's displayed list.
                            if (bucketList == null || bucketList.isEmpty()) {
                                bucketList = SingletonUserInfo.getInstance().getBucketDataList();
                            }
                            for (int i = 0; i < BucketHelper.get().getDisplayedBucketList().size(); i++) {
                                if (bucketDetails.code.equalsIgnoreCase(BucketHelper.get().getDisplayedBucketList().get(i).code)) {
                                    position1 = i;
                                    break;
                                }
                            }

                            // Same steps as LoadPagerFragment: create the pager only when missing,
                            // then set pagerPosition so a pager that already exists switches to
                            // that page.
                            if (fragmentPager == null) {
                                fragmentPager = new FragmentCustomViewPager(context, position1);
                            }
                            pagerPosition = position1;
                            LoadFragment(fragmentPager);
                            break;
                    }
                    break;

                case 1:
                    // Only the "shoutout" bucket reacts to the secondary action, by opening the
                    // greeting list.
                    if (bucketDetails.code.equalsIgnoreCase("shoutout")) {
                        myGreetingsClicked(position);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Computes a Base64 SHA-1 digest ("SHA" names SHA-1) of each signing certificate into a local
     * string that is not used further; any exception is ignored.
     */
    private void getKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String log = "keyhash " + new String(Base64.encode(md.digest(), 0));
            }
        } catch (Exception e) {
        }
    }

    private void firebaseRemoteConfig() {
        try {
            // cacheExpiration is the amount of time fetched data is cached in seconds,
            // 0 in developer mode.
            long cacheExpiration = 60 * 60;
            // In developer mode the cache expiry drops to 0, so each fetch reaches the server.
            if (RazrApplication.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }

            // Passing the activity scopes the listener to it, so the callback is removed when the
            // activity stops and does not run against a stopped screen.
            RazrApplication.mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // This flag is read before activateFetched, so it comes from the values
                        // activated earlier, not from this fetch. Maintenance shows the server
                        // message and skips activation and all UI updates below.
                        if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isServerUnderMaintenance")) {
                            Utils.showMaintenanceErrorDialog(getHomeContext(HomeScreen.this), RazrApplication.mFirebaseRemoteConfig.getString("serverMessage"));
                        } else {

                            // Activates the fetched values, so every read after this sees them.
                            // Any running confetti is stopped before the banner may be shown
                            // again.
                            RazrApplication.mFirebaseRemoteConfig.activateFetched();
                            if (confettiManager != null) {
                                confettiManager.terminate();
                            }
                            if (RazrApplication.mFirebaseRemoteConfig.getBoolean("is_promotion_enable")) {
                                showGreet();
                            }

                            showVisibilityOfReferEarn();

                            showGamezoneVisibility();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the invite row only when remote config has the string "true" for
     * isReferralEnableAndroid; any other value, or no remote config, hides it.
     */
    private void showVisibilityOfReferEarn() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = RazrApplication.mFirebaseRemoteConfig;
        if (mFirebaseRemoteConfig != null && mFirebaseRemoteConfig.getString("isReferralEnableAndroid").equals("true")) {
            llInvite.setVisibility(View.VISIBLE);
        } else {
            llInvite.setVisibility(View.GONE);
        }

    }

    /**
     * Only shows the icon and wires its click to web_url; a false isWebEnabled does not hide an
     * icon shown earlier.
     */
    private void showEcommerceOption() {
        if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isWebEnabled")) {
            if (ivEcommerce != null) {
                ivEcommerce.setVisibility(View.VISIBLE);
                ivEcommerce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RazrApplication.mFirebaseRemoteConfig.getString("web_url").length() > 0)
                            Utils.openWebView(getHomeContext(HomeScreen.this), RazrApplication.mFirebaseRemoteConfig.getString("web_url"), "");
                    }
                });
            }
        }
    }


    /**
     * Posts a fixed "test" notification on channel "my_channel_01". On Android O and later the
     * channel is created before notify; notification id 1 replaces any earlier notification with
     * that id.
     */
    private void sendTestNotification() {
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_icon))
                .setSmallIcon(R.drawable.ic_status_icon)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle("test")
                .setContentText("test")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{1000, 1000})
                .build();


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(1, notification);
    }

    /**
     * Initializes mobile ads and loads one interstitial. After an ad closes, the next one is
     * requested so a later showInterstitialAd has an ad ready.
     */
    private void setUpInterestitialAd() {
        /** Interstitial Ads **/
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                getInterstitialAd(HomeScreen.this).loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Shows the interstitial only once it has finished loading; otherwise nothing happens.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            MoEngageUtil.actionClicked("Exit Ad Shown");
            mInterstitialAd.show();
        }
    }

    /**
     * Shows a short toast with the custom_toast layout; an inflation error is printed and no toast
     * appears.
     */
    private void showLiveNowToast() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.custom_toast,
                    null);
            Toast toast = new Toast(getApplicationContext());
            toast.setView(toastLayout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts ChatHeadService as a foreground service. Up to API 22 no overlay permission has to be
     * granted at runtime; later versions need Settings.canDrawOverlays, and when it is missing and
     * requestPermission is true, the app's overlay-permission settings page opens.
     */
    @SuppressLint("NewApi")
    private void showChatHead(Context context, boolean requestPermission) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(context.getApplicationContext(), ChatHeadService.class);
            ContextCompat.startForegroundService(context.getApplicationContext(), intent);
            return;
        }
        if (Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(context.getApplicationContext(), ChatHeadService.class);
            ContextCompat.startForegroundService(context.getApplicationContext(), intent);
            return;
        }
        if (requestPermission) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * Does nothing without user details in SingletonUserInfo. A missing date of birth, or an age under 16 by
     * Utils.ageYearDiffFromCurrent, opens the DOB screen. Otherwise the terms screen opens only
     * when all of these hold: terms are not accepted, both version strings are non-empty, and the
     * two differ. Whichever screen opens replaces this one, since this activity finishes right
     * after starting it.
     */
    private void checkAgeVerificationAndTncAcceptance(ArtistConfig artistConfig) {
        Intent intent = null;
        if (SingletonUserInfo.getInstance().getUserDetails() == null) {
            return;
        }
        if (!TextUtils.isEmpty(SingletonUserInfo.getInstance().getUserDetails().dob)) {
            Utils.setAgeDifference(SingletonUserInfo.getInstance().getUserDetails().dob);
            int ageDiff = Utils.ageYearDiffFromCurrent(Utils.getYear(SingletonUserInfo.getInstance().getUserDetails().dob));
            if (ageDiff < ActivityDOBVerification.MINIMUM_AGE) {
                intent = new Intent(this, ActivityDOBVerification.class);
            } else {
                // Example: terms not accepted, policy version "2" and stored version "1" open the
                // terms screen; an empty stored version or equal versions open nothing.
                if (!SingletonUserInfo.getInstance().getTncAcceptance() && !TextUtils.isEmpty(artistConfig.minimum_acceptance_policy_version) && !TextUtils.isEmpty(SingletonUserInfo.getInstance().getTncAcceptanceVersion()) && !artistConfig.minimum_acceptance_policy_version.equals(SingletonUserInfo.getInstance().getTncAcceptanceVersion())) {
                    intent = new Intent(this, ActivityTermsAcceptance.class);

                }
            }
        } else {
            intent = new Intent(this, ActivityDOBVerification.class);
        }
        if (intent != null) {
            // CLEAR_TOP with NEW_TASK starts the check screen as the task's main screen, and
            // finish below removes this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads the top-fan leaderboard. A 200 response with data rebuilds the cache and strip through
     * topFansInfo; other statuses show the server message; a null body does nothing. On a network
     * failure the strip shows the rows topFansInfo last stored in SQLite, if there are any.
     */
    public void callAPITopFan() {

        try {
            ApiClient.get().getFansClassification("5c64113f5da34ec48fbd3fa9", "android", "3.0.9").

                    enqueue(new RestCallBack<TopFanBean>() {

                        @Override
                        public void onResponseSuccess(Response<TopFanBean> response) {
                            if (response.body() != null) {
                                if (response.body().status_code == 200) {
                                    if (response.body().data != null) {
                                        fansListResponseData = response.body().data;
                                        topFansInfo();
                                    } else {
                                        Toast.makeText(getHomeContext(HomeScreen.this), response.body().message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getHomeContext(HomeScreen.this), response.body().message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onResponseFailure(int errorCode, String errorMessage) {
                            if (SqliteDBHandler.getInstance().getTopFanLeaderBoardList() != null && SqliteDBHandler.getInstance().getTopFanLeaderBoardList().size() > 0) {
                                mTopFanAdapter = new TopFanAdapterCopy(getHomeContext(HomeScreen.this), SqliteDBHandler.getInstance().getTopFanLeaderBoardList());
                                rvTopFans.setAdapter(mTopFanAdapter);
                            }

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the navigation adapter to be set. Opens the pager's page of the "shoutout" bucket,
     * as the drawer's greetings row does, when that bucket exists.
     */
    public void showShoutoutsPage() {
        BucketDetails shoutoutBucket = null;
        List<BucketDetails> list = navigationAdapter().getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code.equalsIgnoreCase("shoutout")) {
                shoutoutBucket = list.get(i);
                break;
            }
        }
        if (shoutoutBucket != null) {
            // Goes through clickOnItem, so the drawer closes and the Utils.isDoubleClick guard
            // applies to this call as well.
            clickOnItem(0, 0, shoutoutBucket);
        }
    }

    /**
     * Lets other code set the highlighted row without changing highlight colors.
     */
    public void setSelectedNavId(int selectedNavId) {
        this.selectedNavId = selectedNavId;
    }

    public int getSelectedNavId() {
        return selectedNavId;
    }

    /**
     * Shows the coins badge only for logged-in users. The balance needs to be numeric for
     * Long.parseLong; a value of 0 or below shows "0". Example: "-5" displays 0 and "120" displays
     * 120.
     */
    public void updateArmsBalance() {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            coinsLayout.setVisibility(View.VISIBLE);
            String balance = SingletonUserInfo.getInstance().getWalletBalance();
            if (balance != null && Long.parseLong(balance) > 0) {
                ViewUtils.setText(tvCoinsBalance,balance);
            } else {
                ViewUtils.setText(tvCoinsBalance,"0");
            }
        } else {
            coinsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back press order: close the banner, else close the drawer, else act on the pager. A visible
     * pager asks to exit the app; otherwise the pager's first page is shown.
     */
    @Override
    public void onBackPressed() {
        if (linearDialogGreetParent.getVisibility() == View.VISIBLE) {
            hideGreet();
        } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else {
            // A pager created here is not yet added, so isVisible is false and
            // LoadPagerFragment(0) adds it.
            if (fragmentPager == null) {
                fragmentPager = new FragmentCustomViewPager(context, 0);
            }

            if (fragmentPager.isVisible()) {
                dialogExitFromApp();
            } else {
                LoadPagerFragment(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }


    private void refreshUIifShoutoutsPresent() {
        // Rebinds only the first "shoutout" row in the drawer adapter; navigationAdapter must
        // already be set.
        List<BucketDetails> list = navigationAdapter().getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code.equalsIgnoreCase("shoutout")) {
                navigationAdapter().notifyItemChanged(i);
                break;
            }
        }

        if (fragmentPager != null && fragmentPager.isAdded()) {
            List<Fragment> fragments = fragmentPager.getFragmentList();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof GreetingsParentFragment && fragment.isAdded()) {
                    ((GreetingsParentFragment) fragment).showGreetingsGuide(list.get(i));
                    break;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the user was typing a direct-line message, the send is reported as cancelled, with
        // its coin cost parsed as an int from the artist config.
        if (isUserTyping) {
            MoEngageUtil.actionSendDirectLine(Integer.parseInt(SingletonUserInfo.getInstance().getArtistConfig().direct_line.coins), "text", "Cancelled", "App has been stopped without User sending Direct Line");
            isUserTyping = false;
        }
        // Closes the story handler when the screen stops, creating it first if it did not exist
        // yet.
        getStoryHandler().close();
    }


    /**
     * Runs the local logout path in clearLogOutUserData; no server request is made here.
     */
    public void callLogOutAPI() {
        clearLogOutUserData();
    }

    public void setUserTyping(boolean isTyping) {
       isUserTyping = isTyping;
    }

    public RippleBackground rippleBackground() {
        return rippleBackground;
    }


    /**
     * For buckets, gifts and coin packages, sets an "updated" flag by comparing the server
     * timestamp with the stored one. A key with no stored timestamp, such as on first launch,
     * leaves its flag unchanged. Example: stored "t1" and server "t2" set true; equal values or a
     * null server value set false.
     */
    private void checkConfigUpdated(ArtistConfig artistConfig) {

        /**
         * set true if bucket api already called before
         */
        if (PPSharedPreference.getInstance().getSharedPreferences().getString("last_updated_buckets", "").length() > 0) {
            if (artistConfig.last_updated_buckets != null && !artistConfig.last_updated_buckets.equals(PPSharedPreference.getInstance().getSharedPreferences().getString("last_updated_buckets", ""))) {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("is_buckets_updated", true).apply();
            } else {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("is_buckets_updated", false).apply();
            }

        }
        /**
         * set true if gifts api already called before
         */
        if (PPSharedPreference.getInstance().getSharedPreferences().getString("last_updated_gifts", "").length() > 0) {
            if (artistConfig.last_updated_gifts != null && !artistConfig.last_updated_gifts.equals(PPSharedPreference.getInstance().getSharedPreferences().getString("last_updated_gifts", ""))) {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("is_gift_updated", true).apply();
            } else {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("is_gift_updated", false).apply();
            }

        }

        /**
         * set true if coins api already called before
         */
        if (PPSharedPreference.getInstance().getSharedPreferences().getString("last_updated_packages", "").length() > 0) {
            if (artistConfig.last_updated_packages != null && !artistConfig.last_updated_packages.equals(PPSharedPreference.getInstance().getSharedPreferences().getString("last_updated_packages", ""))) {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("is_pkg_updated", true).apply();
            } else {
                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("is_pkg_updated", false).apply();
            }

        }

    }

    /**
     * Null until callBucketAPI or setAdapter has built an adapter, so callers need the bucket menu
     * loaded first.
     */
    @NotNull
    public NavigationMenuAdapter navigationAdapter() {
        return navigationMenuAdapter;
    }

    /**
     * The purchase result and position are not read; the live status of the current event is
     * checked again with a progress indicator, so eventDetails must be non-null.
     */
    @Override
    public void contentPurchaseResponse(boolean isPurchased, int selectedPosition) {
        new LiveStatusAsyncWithProgress(context, mLiveStatusHandler, 0, eventDetails.agora_config).execute();
    }

    /**
     * Clears eventDetails, then loads upcoming events and keeps the first one. If there is an
     * event, LiveStatusAsyncTask reports its status to mLiveCheckHandler to set the badge; if not,
     * a running ripple is stopped. Results that are not SUCCESS change nothing.
     */
    public void getEventStatus() {
        eventDetails = null;
        HashMap query = new HashMap<>();
        query.put("artist_id", "5c64113f5da34ec48fbd3fa9");
        query.put("platform", "android");
        query.put("v", "3.0.9");
        ApiUtil.callUpcomingEventList(context, query, (type, msg, data) -> {
            if (type == MsgType.SUCCESS) {
                Data data1 = (Data) data;
                if (data1 != null && data1.list != null && data1.list.size() != 0) {
                    eventDetails = data1.list.get(0);
                    Utils.sendEventGA(screenName, "Upcoming Event API : ", "Success :  Event available");

                } else {
                    Utils.sendEventGA(screenName, "Upcoming Event API : ", "Success :  Event not available");
                }

                if (eventDetails != null)
                    new LiveStatusAsyncTask(context, mLiveCheckHandler, 0, eventDetails.agora_config).execute();
                else if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()) {
                    rippleBackground.stopRippleAnimation();
                }
            }
        });
    }

    public void screenNavigation() {

        /** Intent extra for sending user to Respected bucket id's. **/
        String screenPath = getIntent().getStringExtra("deeplink");
        if (screenPath != null)
            Appconstants.DeepLink = screenPath;
        String content_id = getIntent().getStringExtra("content_id");
        if (content_id != null)
            Appconstants.Field_Id = content_id;

        // Each deep-link branch clears DeepLink before acting, so the same link is not handled
        // twice; "greetings" is cleared inside openGreetingVideo.
        if (!TextUtils.isEmpty(Appconstants.DeepLink) && Appconstants.DeepLink.equalsIgnoreCase("live")) {
            Appconstants.DeepLink = "";
            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));

            // The live branch waits one second before requesting upcoming events, after the pager
            // transaction above has been executed.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            getUpComingEvents();
                        }
                    }, 1000);

        } else if (Appconstants.DeepLink.equalsIgnoreCase("top-fans")) {
            Appconstants.DeepLink = "";
            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
            Intent topfanIntent = new Intent(HomeScreen.this, TopFanActivity.class);
            startActivity(topfanIntent);

        } else if (Appconstants.DeepLink.equalsIgnoreCase("ask")) {
            Appconstants.DeepLink = "";
            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
            Intent askIntent = new Intent(this, AskActivityNew.class);
            startActivity(askIntent);

        } else if (Appconstants.DeepLink.equalsIgnoreCase("music")) {
            Appconstants.DeepLink = "";
            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
            openMusicPlayer();

        } else if (Appconstants.DeepLink.equalsIgnoreCase("greetings")) {
            openGreetingVideo();

        } else if (Appconstants.DeepLink.equalsIgnoreCase("private-video-call")) {
            Appconstants.DeepLink = "";
            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
            PrivateCallListActivity.launch(this);

        } else if (Appconstants.DeepLink.equalsIgnoreCase("story")) {
            Appconstants.DeepLink = "";
            String storyId = Appconstants.Field_Id;
            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
            // The story id comes from Field_Id, taken from the "content_id" extra or left from an
            // earlier link.
            getStoryHandler().setStoryPosition(storyId);
            getStoryHandler().loadStoryData();
        } else {
            // Any other link is matched against the displayed bucket codes, ignoring case.
            // Example: buckets [feed, photos, videos] and link "videos" open page 2. An empty or
            // unknown link reaches the last index without a match and opens page 0.
            List<BucketDetails> list = BucketHelper.get().getDisplayedBucketList();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (Appconstants.DeepLink.equalsIgnoreCase(list.get(i).code)) {
                        // Only a matched bucket link resets Z_ISLIVE and the "from_live"
                        // preference.
                        Appconstants.Z_ISLIVE = false;
                        Appconstants.DeepLink = "";
                        PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("from_live", false).apply();
                        if (fragmentPager == null) {
                            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, i));
                        } else {
                            fragmentPager.setCurrentPage(i);
                        }
                        break;
                    } else if (list.size() - 1 == i) {
                        if (fragmentPager == null) {
                            LoadFragment(fragmentPager = new FragmentCustomViewPager(context, 0));
                        } else {
                            fragmentPager.setCurrentPage(0);
                        }
                    }
                }
            } else {
                Toast.makeText(context, "Could not load buckets", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the local data and session without leaving this screen: deletes the local data,
     * resets the header with the user_profile placeholder and shows the login row. Firebase
     * sign-out happens only for a "google" login type, and the Facebook session is always cleared.
     * Any exception is printed and the remaining steps are skipped.
     */
    public void clearLocalUserData() {
        try {
            /** Deletes all local database. **/
            Utils.deleteAllData();
            SingletonUserInfo.getInstance().clearUserDetails();

            if (tvUserName != null)
                tvUserName.setText("User Name");

            /** Updates User profile image. **/
            if (imgUser != null) {
                ImageUtils.loadDrawableImage(imgUser, R.drawable.user_profile);
            }
            setUpLoginLogOutOptions();

            String loginType = PPSharedPreference.getInstance().getSharedPreferences().getString("login_type", "");

            if (loginType.length() > 0) {
                switch (loginType) {
                    case "google":
                        FirebaseAuth.getInstance().signOut();
                        break;
                }
            }

            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpNavigationOptionsMenu() {

        // Tapping the profile header highlights it, closes the drawer and opens the profile
        // screen.
        navigationView.getHeaderView(0).findViewById(R.id.nav_cl_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ifItemIsNotSelected(R.id.nav_cl_profile);
                drawerLayout.closeDrawers();
                startActivity(ProfileActivityNew.makeIntent());
            }
        });

        Utils.englishLanguageSelected();


    }

    /**
     * Logged-in users see their email and no login row; logged-out users see the login row and no
     * email.
     */
    private void setUpLoginLogOutOptions() {
        try {
            if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                llLogin.setVisibility(View.GONE);
                tvUserEmail.setVisibility(View.VISIBLE);
            } else {
                llLogin.setVisibility(View.VISIBLE);
                tvUserEmail.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of entering a live event. The first upcoming event that has an agora_config goes
     * to LiveStatusAsyncWithProgress, which reports to mLiveStatusHandler. No event, no config or
     * a failed request opens the preview dialog with no event. A response flagged as an error only
     * shows the error messages.
     */
    public void getUpComingEvents() {
        progressBar.show();
        eventDetails = null;
        HashMap<String, String> query = new HashMap<>();
        query.put("artist_id", "5c64113f5da34ec48fbd3fa9");
        query.put("platform", "android");
        query.put("v", "3.0.9");
        PostApiClient.get().upcomingEventsV2("5c64113f5da34ec48fbd3fa9", query).enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onResponseSuccess(Response<HomePageResponse> homePageResponse) {
                isLiveResponse = false;
                progressBar.cancel();
                if (homePageResponse.body() != null) {
                    if (homePageResponse.body().error) {
                        Utils.displayErrorToast(getHomeContext(HomeScreen.this), homePageResponse.body().errorMessages, 0);
                        Utils.sendEventGA(getScreenName(HomeScreen.this), "Upcoming Event API : ", "Api Response Error : "+homePageResponse.body().errorMessages.get(0));
                    } else {
                        if (homePageResponse.isSuccessful() && homePageResponse.body().data != null && homePageResponse.body().data.list != null && homePageResponse.body().data.list.size() != 0) {
                            eventDetails = homePageResponse.body().data.list.get(0);
                            Utils.sendEventGA(getScreenName(HomeScreen.this), "Upcoming Event API : ", "Success : "+homePageResponse.body().message +" Event available");
                        } else {
                            Utils.sendEventGA(getScreenName(HomeScreen.this), "Upcoming Event API : ", "Success : "+homePageResponse.body().message +" Event not available");
                        }
                        if (eventDetails != null && eventDetails.agora_config != null)
                            new LiveStatusAsyncWithProgress(getHomeContext(HomeScreen.this), getLiveStatusHandler(HomeScreen.this), 0, eventDetails.agora_config).execute();
                        else {
                            new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), null, HomeScreen.this, false).show();
                        }
                    }
                } else {
                    // eventDetails was cleared when this request started, so unless another
                    // callback has set it meanwhile this branch ends in the preview dialog.
                    if (eventDetails != null && eventDetails.agora_config != null)
                        new LiveStatusAsyncWithProgress(getHomeContext(HomeScreen.this), getLiveStatusHandler(HomeScreen.this), 0, eventDetails.agora_config).execute();
                    else {
                        new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), null, HomeScreen.this, false).show();
                    }
                    Utils.sendEventGA(getScreenName(HomeScreen.this), "Upcoming Event API : ", "Api Response Failed : body null");

                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                progressBar.cancel();
                isLiveResponse = false;
                Utils.sendEventGA(getScreenName(HomeScreen.this), "Upcoming Event API : ", "Api Response Failed : "+errorMessage);
                new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), null, HomeScreen.this, false).show();
            }
        });
    }

    /**
     * Receives LiveStatusAsyncTask results on the main looper, so the UI work runs on the main
     * thread. arg1 == 1 means live: the badge turns live and the one-time showcase may appear. Any
     * other value shows the story badge when a story exists, else the offline badge.
     */
    public Handler mLiveCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.arg1 == 1) {
                isCelebLive = true;
                if (!showcaseShown) {
                    new TapTargetSequence(HomeScreen.this)
                            .targets(
                                    Utils.getTargetView(rippleBackground(), getResources().getString(R.string.showcaseliveTitle), getResources().getString(R.string.showcaseliveDescription))
                            )
                            .considerOuterCircleCanceled(true)
                            .start();
                    showcaseShown = true;
                }
                updateLiveIconState("live");
            } else {
                isCelebLive = false;
                if (SingletonUserInfo.getInstance().isStoryAvailable()) {
                    updateLiveIconState("story");
                } else {
                    updateLiveIconState("offline");
                }
            }
        }
    };

    // Change the icon of the live based on event status.
    private void updateLiveIconState(@NonNull String state) {
        TextView liveNowText = findViewById(R.id.tvLiveNow);
        ViewGroup.LayoutParams layoutParams = ivCelebLive.getLayoutParams();
        View ivLoading = findViewById(R.id.iv_story_animation);
        switch (state) {
            case "live":
                rippleBackground.startRippleAnimation();
                liveNowText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_color));
                liveNowText.setVisibility(View.VISIBLE);
                layoutParams.height = (int) Utils.dp2px(40, getApplicationContext());
                layoutParams.width = (int) Utils.dp2px(40, getApplicationContext());
                ivCelebLive.setLayoutParams(layoutParams);
                ivCelebLive.setBorderWidth((int) Utils.dp2px(1, getApplicationContext()));
                ivCelebLive.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.red_color));
                ivLoading.setVisibility(View.GONE);

                break;
            case "story":
                rippleBackground.stopRippleAnimation();
                ivLoading.setVisibility(View.VISIBLE);
                liveNowText.setVisibility(View.GONE);
                layoutParams.height = (int) Utils.dp2px(35, getApplicationContext());
                layoutParams.width = (int) Utils.dp2px(35, getApplicationContext());
                ivCelebLive.setLayoutParams(layoutParams);
                ivCelebLive.setBorderWidth(0);
                break;
            default:
                rippleBackground.stopRippleAnimation();
                liveNowText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                liveNowText.setVisibility(View.VISIBLE);
                layoutParams.height = (int) Utils.dp2px(40, getApplicationContext());
                layoutParams.width = (int) Utils.dp2px(40, getApplicationContext());
                ivCelebLive.setLayoutParams(layoutParams);
                ivCelebLive.setBorderWidth((int) Utils.dp2px(1, getApplicationContext()));
                ivCelebLive.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                ivLoading.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * Handles the with-progress live check. arg1 == 1 starts the ripple and runs the block check
     * that leads to the token request; any other value, or an exception, opens the preview dialog
     * for the current event.
     */
    public Handler mLiveStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            isLiveResponse = false;
            try {
                if (message.arg1 == 1) {
                    rippleBackground.startRippleAnimation();
                    runBlockStatusCheck(HomeScreen.this);

                } else {

                    rippleBackground.stopRippleAnimation();
                    new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this), HomeScreen.this, false).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
                new NoLivePreviewScreenDialog(getHomeContext(HomeScreen.this), getEventDetails(HomeScreen.this), HomeScreen.this, false).show();
            }
        }
    };

    /**
     * Asks whether the user is blocked for the current event, sending an empty event id when there
     * is no event. A SUCCESS result shows the returned message in a dialog and stops; any other
     * result requests live tokens when the event has an id, or toasts "Event is empty".
     */
    private void checkBlockStatus() {
        String eventId = "";
        if (eventDetails != null) {
            eventId = eventDetails._id;
        }
        CustomerUtil.getUserBlockStatus(context, TOKEN, SingletonUserInfo.getInstance().getUserDetails()._id, eventId, (type, msg) -> {

            if (type == MsgType.SUCCESS) {
                Utils.singleBtnMsgDialog(context, msg);
            } else {
                if (!TextUtils.isEmpty(eventDetails._id)) {
                    callApiGetToken(eventDetails._id);
                } else {
                    Utils.showToastMsg(context, "Event is empty", Toast.LENGTH_SHORT);
                }

            }

        });
    }

    /**
     * Starts the upcoming-events flow only for a logged-in user whose artist config has a
     * non-empty agora_id and channel_namespace.
     */
    private void redirectToLiveWindow() {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            if (SingletonUserInfo.getInstance().getArtistConfig() != null && SingletonUserInfo.getInstance().getArtistConfig().agora_id != null && SingletonUserInfo.getInstance().getArtistConfig().agora_id.length() > 0) {
                if (SingletonUserInfo.getInstance().getArtistConfig().channel_namespace != null && SingletonUserInfo.getInstance().getArtistConfig().channel_namespace.length() > 0) {
                    getUpComingEvents();
                }
            }
        }
    }

    /**
     * Stops playback only in resumed FragmentCelebyte and FragmentWardrobeNew pages of an added
     * pager; resumeCelebytePlayer below starts the same players again.
     */
    public void pauseCelebytePlayer() {
        if (fragmentPager != null && fragmentPager.isAdded()) {
            List<Fragment> list = fragmentPager.getFragmentList();
            for (Fragment fragment : list) {
                if (fragment instanceof FragmentCelebyte) {
                    if (fragment.isResumed()) {
                        ((FragmentCelebyte) fragment).stopPlayer();
                    }
                }
                if (fragment instanceof FragmentWardrobeNew) {
                    if (fragment.isResumed()) {
                        ((FragmentWardrobeNew) fragment).stopPlayer();
                    }
                }
            }
        }
    }

    public void resumeCelebytePlayer() {
        if (fragmentPager != null && fragmentPager.isAdded()) {
            List<Fragment> list = fragmentPager.getFragmentList();
            for (Fragment fragment : list) {
                if (fragment instanceof FragmentCelebyte) {
                    if (fragment.isResumed()) {
                        ((FragmentCelebyte) fragment).initializePlayer();
                    }
                }
                if (fragment instanceof FragmentWardrobeNew) {
                    if (fragment.isResumed()) {
                        ((FragmentWardrobeNew) fragment).initializePlayer();
                    }
                }
            }
        }
    }

    /**
     * Loads the holiday_offer_url image into the banner. A failed load hides the banner. A
     * successful one dims the background, sets the optional button label and the title, then
     * slides the banner to y 0 over 400 ms; when the slide ends, confetti starts and the banner
     * takes taps.
     */
    private void showGreet() {
        String url = RazrApplication.mFirebaseRemoteConfig.getString("holiday_offer_url");

        Glide.with(context).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        linearDialogGreetParent.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        linearDialogGreetParent.setVisibility(View.VISIBLE);
                        ivDialogGreetDismiss.setVisibility(View.VISIBLE);
                        view_greet_back.setBackgroundResource(R.color.dim_background);
                        // The button label appears only when both banner_action_url and
                        // banner_btn_lbl are non-empty.
                        if (RazrApplication.mFirebaseRemoteConfig.getString("banner_action_url") != null
                                && RazrApplication.mFirebaseRemoteConfig.getString("banner_action_url").length() > 0
                                && RazrApplication.mFirebaseRemoteConfig.getString("banner_btn_lbl").length() > 0) {
                            tvBannerLabel.setVisibility(View.VISIBLE);
                            tvBannerLabel.setText(RazrApplication.mFirebaseRemoteConfig.getString("banner_btn_lbl"));
                        }
                        // is_claim_offer chooses claim_title over holiday_offer_msg as the title;
                        // an empty title is hidden.
                        if (RazrApplication.mFirebaseRemoteConfig.getBoolean("is_claim_offer")) {
                            tvDialogGreetTitle.setText(RazrApplication.mFirebaseRemoteConfig.getString("claim_title"));
                            if (tvDialogGreetTitle.getText() != null && tvDialogGreetTitle.getText().toString().length() == 0) {
                                tvDialogGreetTitle.setVisibility(View.GONE);
                            }

                        } else {
                            tvDialogGreetTitle.setText(RazrApplication.mFirebaseRemoteConfig.getString("holiday_offer_msg"));
                            if (tvDialogGreetTitle.getText() != null && tvDialogGreetTitle.getText().toString().length() == 0) {
                                tvDialogGreetTitle.setVisibility(View.GONE);
                            }
                        }

                        linearDialogGreetParent.animate().y(0).setDuration(400).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                confettiManager = createHolidayConfetti();
                                linearDialogGreetParent.setClickable(true);
                            }
                        }).start();
                        // Returning false lets Glide still put the image into ivDialogGreet.
                        return false;


                    }
                })
                .into(ivDialogGreet);
    }

    /**
     * Slides the banner down by its own height over 400 ms, then stops the confetti, removes the
     * dim and disables taps. INVISIBLE, not VISIBLE, means onBackPressed stops treating the banner
     * as open.
     */
    private void hideGreet() {
        linearDialogGreetParent.animate().y(linearDialogGreetParent.getHeight()).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (confettiManager != null) {
                    confettiManager.terminate();
                }

                view_greet_back.setBackgroundResource(0);
                linearDialogGreetParent.setClickable(false);

                linearDialogGreetParent.setVisibility(View.INVISIBLE);


            }
        }).start();

    }

    /**
     * Builds endless confetti over the banner background from "~"-separated six-digit hex colors
     * without '#'. Example: "FF0000~00FF00~abc" gives red, green and 0. An entry of another
     * length, or one that fails to parse, stays 0, which is fully transparent. The confetti runs
     * until terminate is called, as hideGreet and firebaseRemoteConfig do.
     */
    public ConfettiManager createHolidayConfetti() {
        context.getResources();
        String color = RazrApplication.mFirebaseRemoteConfig.getString("holiday_offer_color_list");
        String[] colorArray = color.split("~");
        int[] colorCodes = new int[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            try {
                if (colorArray[i].length() == 6)
                    colorCodes[i] = Color.parseColor("#" + colorArray[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return CommonConfetti.rainingConfetti(view_greet_back, colorCodes)
                .infinite();
    }

    /**
     * Shows the games row only while the showGamezopOption remote-config flag is true.
     */
    private void showGamezoneVisibility() {
        if (RazrApplication.mFirebaseRemoteConfig.getBoolean("showGamezopOption")) {
            llGames.setVisibility(View.VISIBLE);
        } else {
            llGames.setVisibility(View.GONE);
        }
    }

    /**
     * Created on first use and then reused, so story loading, positioning and closing all act on
     * one handler.
     */
    private StoryHandler getStoryHandler() {

        if (storyHandler == null)
            storyHandler = new StoryHandler(this);
        return storyHandler;
    }

    /**
     * From here on, each static helper takes an explicit instance and reads, writes or runs one of
     * its members; the setters return the value they were given.
     */
    public static RecyclerView getRvTopFans(HomeScreen homeScreen) {
        return homeScreen.rvTopFans;
    }

    public static boolean setUpdateAvailable(HomeScreen homeScreen, boolean isUpdateAvailable) {
        homeScreen.isUpdateAvailable = isUpdateAvailable;
        return isUpdateAvailable;
    }

    public static void runAgeAndTncCheck(HomeScreen homeScreen, ArtistConfig artistConfig) {
        homeScreen.checkAgeVerificationAndTncAcceptance(artistConfig);
    }

    public static void runConfigUpdateCheck(HomeScreen homeScreen, ArtistConfig artistConfig) {
        homeScreen.checkConfigUpdated(artistConfig);
    }

    public static void runLastVisitedTimeUpdate(HomeScreen homeScreen, ArtistConfig artistConfig) {
        homeScreen.setUserLastVisitedTime(artistConfig);
    }

    public static void runBucketApi(HomeScreen homeScreen) {
        homeScreen.callBucketAPI();
    }

    public static LinearLayout getLastSeenLayout(HomeScreen homeScreen) {
        return homeScreen.lastSeenLayout;
    }

    public static ImageView getIvDialogGreetDismiss(HomeScreen homeScreen) {
        return homeScreen.ivDialogGreetDismiss;
    }

    public static TextView getTvLastVisit(HomeScreen homeScreen) {
        return homeScreen.tvLastVisit;
    }

    public static ImageView getIvLastVisit(HomeScreen homeScreen) {
        return homeScreen.ivLastVisit;
    }

    public static TextView getTvVersion(HomeScreen homeScreen) {
        return homeScreen.tv_version;
    }

    public static void runUserLastVisited(HomeScreen homeScreen, UserData user) {
        homeScreen.setUserLastVisited(user);
    }

    public static ProgressBar getPbUserImage(HomeScreen homeScreen) {
        return homeScreen.pbUserImage;
    }

    public static UserData getUserData(HomeScreen homeScreen) {
        return homeScreen.userData;
    }

    public static void runSetAdapter(HomeScreen homeScreen) {
        homeScreen.setAdapter();
    }

    public static int getPagerPosition(HomeScreen homeScreen) {
        return homeScreen.pagerPosition;
    }

    public static FragmentCustomViewPager getFragmentPager(HomeScreen homeScreen) {
        return homeScreen.fragmentPager;
    }

    public static RelativeLayout getViewGreetBack(HomeScreen homeScreen) {
        return homeScreen.view_greet_back;
    }

    /**
     * Writes the static flag directly; no instance is involved.
     */
    public static boolean setTokenCheck(boolean isTokenCheck) {
        HomeScreen.isTokenCheck = isTokenCheck;
        return isTokenCheck;
    }

    public static String getScreenName(HomeScreen homeScreen) {
        return homeScreen.screenName;
    }

    public static Handler getLiveStatusHandler(HomeScreen homeScreen) {
        return homeScreen.mLiveStatusHandler;
    }

    public static TextView getTvBannerLabel(HomeScreen homeScreen) {
        return homeScreen.tvBannerLabel;
    }

    public static TextView getTvDialogGreetTitle(HomeScreen homeScreen) {
        return homeScreen.tvDialogGreetTitle;
    }

    public static ConfettiManager getConfettiManager(HomeScreen homeScreen) {
        return homeScreen.confettiManager;
    }

    public static ConfettiManager setConfettiManager(HomeScreen homeScreen, ConfettiManager confettiManager) {
        homeScreen.confettiManager = confettiManager;
        return confettiManager;
    }

    public static boolean isCelebLive(HomeScreen homeScreen) {
        return homeScreen.isCelebLive;
    }

    public static boolean setCelebLive(HomeScreen homeScreen, boolean isCelebLive) {
        homeScreen.isCelebLive = isCelebLive;
        return isCelebLive;
    }

    public static void runUpdateLiveIconState(HomeScreen homeScreen, String state) {
        homeScreen.updateLiveIconState(state);
    }

    /**
     * Returns the context field that onCreate set to the activity itself; the network callbacks
     * use it for dialogs and toasts.
     */
    public static Context getHomeContext(HomeScreen homeScreen) {
        return homeScreen.context;
    }

    public static void runHideGreet(HomeScreen homeScreen) {
        homeScreen.hideGreet();
    }

    public static boolean setLiveResponse(HomeScreen homeScreen, boolean isLiveResponse) {
        homeScreen.isLiveResponse = isLiveResponse;
        return isLiveResponse;
    }

    public static RippleBackground getRippleBackground(HomeScreen homeScreen) {
        return homeScreen.rippleBackground;
    }

    public static void runBlockStatusCheck(HomeScreen homeScreen) {
        homeScreen.checkBlockStatus();
    }

    /**
     * Null while no upcoming event is held, including the time between getEventStatus or
     * getUpComingEvents starting and its response.
     */
    public static BucketInnerContent getEventDetails(HomeScreen homeScreen) {
        return homeScreen.eventDetails;
    }

    public static BucketInnerContent setEventDetails(HomeScreen homeScreen, BucketInnerContent eventDetails) {
        homeScreen.eventDetails = eventDetails;
        return eventDetails;
    }

    public static CustomProgressBar getProgressBar(HomeScreen homeScreen) {
        return homeScreen.progressBar;
    }

    public static void runShowGreet(HomeScreen homeScreen) {
        homeScreen.showGreet();
    }

    public static void runReferEarnVisibility(HomeScreen homeScreen) {
        homeScreen.showVisibilityOfReferEarn();
    }

    public static void runGamezoneVisibility(HomeScreen homeScreen) {
        homeScreen.showGamezoneVisibility();
    }

    public static InterstitialAd getInterstitialAd(HomeScreen homeScreen) {
        return homeScreen.mInterstitialAd;
    }

    /**
     * Goes through the lazy getter, so this creates the story handler if there is none yet.
     */
    public static StoryHandler getStoryHandlerOf(HomeScreen homeScreen) {
        return homeScreen.getStoryHandler();
    }

    public static LinearLayout getLinearDialogGreetParent(HomeScreen homeScreen) {
        return homeScreen.linearDialogGreetParent;
    }

    public static FansListResponse setFansListResponse(HomeScreen homeScreen, FansListResponse fansListResponse) {
        homeScreen.fansListResponseData = fansListResponse;
        return fansListResponse;
    }

    /**
     * Requires fansListResponseData to be set first, for example through setFansListResponse.
     */
    public static void runTopFansInfo(HomeScreen homeScreen) {
        homeScreen.topFansInfo();
    }

    public static TopFanAdapterCopy getTopFanAdapter(HomeScreen homeScreen) {
        return homeScreen.mTopFanAdapter;
    }

    public static TopFanAdapterCopy setTopFanAdapter(HomeScreen homeScreen, TopFanAdapterCopy topFanAdapter) {
        homeScreen.mTopFanAdapter = topFanAdapter;
        return topFanAdapter;
    }
}
