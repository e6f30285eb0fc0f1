/*
 * Plays a viewer's side of a live broadcast: joins an Agora video channel, shows the first remote
 * video it decodes, and surrounds it with a chat feed, a gift panel, a coin balance, a watch-time
 * clock and floating hearts. Chat and gifts travel over two PubNub clients that share one
 * configuration. Other viewers' comments arrive by polling channel history and are queued, then
 * added one at a time after random delays. Other viewers' gifts arrive through a subscribe
 * listener. The user's own gifts pile up into a combo that is published, and charged through a
 * REST call, once taps stop for two seconds. onCreate builds the views, engine and clients,
 * onResume subscribes and starts the timers and handlers, onPause reverses that, and onDestroy
 * releases the engine and the clients.
 */
package com.lanbera.anveshijain.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.adapter.EmojiChatAdapter;
import com.lanbera.anveshijain.adapter.GiftPagerAdapterTwo;
import com.lanbera.anveshijain.adapter.PubNubCommentAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentGridGiftTwo;
import com.lanbera.anveshijain.heartflyer.HeartLayout;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.lanbera.anveshijain.models.gifts.GiftsAllPackages;
import com.lanbera.anveshijain.models.gifts.GiftsPackItem;
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityGoLiveAgora extends RazrActivity implements View.OnClickListener,
        OnGiftSelectedTwo, ClickItemPosition {

    /**
     * Keys of the string maps that comments and gifts are published with. The gift listener reads
     * incoming JSON back with these same keys, so both ends must use identical spellings.
     */
    public final String NAME = "userName";
    public final String COMMENT = "userComment";
    public final String PROFILEPIC = "userProfilePic";
    public final String UID = "userUid";
    public final String TIMESTAMP = "userTimeStamp";
    public final String GIFTURL = "giftUrl";
    public final String GIFTCOMBOCOUNT = "giftComboCount";
    public final String GIFTCOMBONAME = "giftComboName";
    public final String GIFTCOST = "giftCost";
    public final String TAG = "Screen GoLive";

    /**
     * Per-device id used as the PubNub uuid and written into every published map. The subscribe
     * filter and the publisher check in the gift listener both compare against it to drop this
     * device's own messages.
     */
    public final String userUID = "uid_" + Utils.getDeviceId();
    /**
     * These field initializers run when the activity object is built, before onCreate, so the user
     * singleton must already hold user details and artist config by then. A missing name or
     * picture becomes an empty string.
     */
    public final String userName = SingletonUserInfo.getInstance().getUserDetails().first_name != null ? SingletonUserInfo.getInstance().getUserDetails().first_name : "";
    public final String userPic = SingletonUserInfo.getInstance().getUserDetails().picture != null ? SingletonUserInfo.getInstance().getUserDetails().picture : "";
    /**
     * Publish and subscribe keys are read once from the artist config and passed to
     * PNConfiguration in initPubNub.
     */
    public final String pubKeys = SingletonUserInfo.getInstance().getArtistConfig().pubnub_publish_key;
    public final String subKeys = SingletonUserInfo.getInstance().getArtistConfig().pubnub_subcribe_key;
    /**
     * The channel is the first entry of the configured list. When the list or its first entry is
     * null, a fixed fallback name is used instead.
     */
    public final String commentChannel = SingletonUserInfo.getInstance().getArtistConfig().comment_channel_name != null && SingletonUserInfo.getInstance().getArtistConfig().comment_channel_name.get(0) != null ? SingletonUserInfo.getInstance().getArtistConfig().comment_channel_name.get(0) : "5cda8e156338905d962b9472.c.0";
    /**
     * Built the same way as the comment channel, from the gift channel list, with its own fixed
     * fallback name.
     */
    public final String giftChannel = SingletonUserInfo.getInstance().getArtistConfig().gift_channel_name != null && SingletonUserInfo.getInstance().getArtistConfig().gift_channel_name.get(0) != null ? SingletonUserInfo.getInstance().getArtistConfig().gift_channel_name.get(0) : "5cda8e156338905d962b9472.g.0";

    /**
     * comment
     */
    public RecyclerView rcvList, rcvEmojiList;
    /**
     * The comment client publishes comments and reads history. The gift client publishes gifts and
     * is the only one that carries subscribeCallback.
     */
    public PubNub pubnubComment, pubNubGift;
    /**
     * Built in initPubNub. It is added to pubNubGift in onResume and removed in onPause, so gift
     * messages are handled only while the screen is in the foreground.
     */
    public SubscribeCallback subscribeCallback;
    public TextView tvBackButton, tvConnectedPeople, tvUnread, tvLiveTime, tvGetCoins, tvComment;
    public ImageView ivSendComment, ivGiftBox, ivLikeLive, ivClaimClock;
    public RecyclerView rcvUserList;
    public ImageView ivUser;
    public LinearLayout imgLive;
    /**
     * isRemoteUserOffline is set when the broadcaster leaves. isWelcomeMessageVisible makes the
     * guideline message appear only on the first onResume of this activity instance.
     */
    public boolean isRemoteUserOffline, isWelcomeMessageVisible;

    /*4 Heart for animation*/
    public HeartLayout heartLayout, heartLayout2, heartLayout3, heartLayout4;

    /**
     * gifts is the gift panel. It and the claim and quantity overlays are closed in a fixed order
     * by the back key and by taps on the parent view.
     */
    public LinearLayout gifts, linearCoinClaim;
    public TextView tvMinutesClaim, tvHourClaim, tvSecondsClaim, tvClaim;
    /*Gift*/
    public RelativeLayout relativeParent;
    public CircleImageView ivBackLiveJoint;
    public CircleImageView ivLiveJoint;
    public Animation animFadein;
    public ViewPager viewPagerGifts;
    public CirclePageIndicator circlePageIndicator;

    public TextView txtGiftUserName, tvComboName, tvComboCount;
    public ImageView ivGiftImage;
    public CircleImageView ivGiftProfilePiv;
    public View viewGradientBack;
    public RelativeLayout relativeGiftCombo, relativeSend, relativeListCount;

    public TextView tvCount, tvSendGifts, tvCoinsCountClaim;
    /**
     * Gift of the combo in progress. sendGift compares it to the new selection by reference, so
     * only the same object continues a combo.
     */
    public GoLiveGiftsItem myPreviousSentGift;

    public RelativeLayout relativeGiftComboTwo;
    public CircleImageView ivGiftProfilePivTwo;
    public View viewGradientBackTwo;
    public TextView txtGiftUserNameTwo, tvComboNameTwo, tvComboCountTwo;
    public ImageView ivGiftImageTwo;
    public TextView tvCoinsBalance;
    public TextView tvLowBalanceAlert;

    /*Golive variables*/
    public TextView tvConnecting;
    public Context context;
    public TextView tvVideoPauseResume;
    public RelativeLayout relativeClaimReward;

    /**
     * Static, so the last value read in onCreate stays visible to other code after this activity
     * is gone.
     */
    public static String artist_key;
    public LinearLayout linearCoin;

    /*new controls*/
    public ImageView ivArrowDown;
    public LinearLayout linearInputEdit, linearInputShow;
    public EditText etComment;
    public TextView postBtn;
    public BucketInnerContent contentDetailsPojo;
    /**
     * Static list of gift packs from the last successful fetch. The end dialog clears it through
     * setListGifts(null).
     */
    public static ArrayList<GiftsPackItem> list_gifts;
    /**
     * Static current gift selection, set by onGiftSelected. Send and quantity taps do nothing
     * useful while it is null.
     */
    public static GoLiveGiftsItem giftsPackItem;
    /**
     * Auth token read in onCreate and re-read on every onResume. An empty token makes a coin tap
     * show the not-logged-in dialog.
     */
    public String TOKEN;

    /**
     * Running count of the combo that has not been published yet. It goes back to 0 after each
     * publish, and showMineGift treats 0 as no active combo.
     */
    public long myPreviousSentGiftCount = 0;

    /**
     * Screen width in pixels taken in onCreate. slideShow uses it to place banners off the right
     * edge before they animate in.
     */
    public int rootWidth;

    /**
     * Set when the player reports a 404 before any loading was seen. It stops a second end dialog
     * on later 404s, and onFirstRemoteVideoDecoded shows the dialog when it is already set.
     */
    public boolean isError;
    public int rootHeight;
    /**
     * Quantity choices for one send. Row i of the quantity list shows entry i. callGiftsAll may
     * replace the whole array with server values.
     */
    public int[] quantitiesArray = new int[]{1, 10, 99, 188, 999};
    public ListView listComboCount;

    /**
     * Remote uid last bound in setupRemoteVideo. onClientRoleChanged uses it to show that user's
     * view again.
     */
    public int uid;
    /**
     * Static flag set when the player starts or stops loading. onPlayerError uses it to pick which
     * branch opens the end dialog. onPause and the dialog's OK button reset it.
     */
    public static boolean isLiveStreamEnd;
    /**
     * Gates every heart drawn by the flyer timers. It changes only through setLiveStatus, the
     * player error path and the end dialog.
     */
    public boolean isLiveStatus;

    public GifImageView gifNoSignalTvLive;
    public ImageView ivNoSignalTvImageLive;
    public PowerManager.WakeLock wakeLock;
    /**
     * Request code shared by checkSelfPermission and onRequestPermissionsResult. Both must use the
     * same value for the result to start the engine.
     */
    public static final int PERMISSION_REQ_ID = 22;

    /**
     * Created anew by startHeartFlyer on every onResume and cancelled in onPause. destroyTimers
     * needs all three to exist.
     */
    public Timer mTimer1, mTimer2, mTimer3;


    /**
     * Needs setContentView and the context field set first, because the layout managers, Picasso
     * and the emoji adapter use context. It ends by wiring listeners and the showcase, which need
     * every view looked up.
     */
    private void initViews() {

        tvConnecting = findViewById(R.id.tvConnecting);
        tvVideoPauseResume = findViewById(R.id.tvVideoPauseResume);

        // Stays visible until the Agora join succeeds or the first remote frame is decoded,
        // whichever comes first.
        tvConnecting.setVisibility(View.VISIBLE);
        relativeParent = ((RelativeLayout) findViewById(R.id.relative_parent));
        imgLive = findViewById(R.id.imgLive);
        tvLiveTime = findViewById(R.id.tvLiveTime);
        tvLiveTime.setText("00:00");
        tvGetCoins = findViewById(R.id.tvGetCoins);
        tvGetCoins.setVisibility(View.GONE);

        /*comment adapter*/
        tvBackButton = findViewById(R.id.tvBackButton);
        tvConnectedPeople = findViewById(R.id.tv_connected_people);
        // Viewer count starts at 1. userBaseHandler overwrites it when it gets a message with arg1
        // == 1.
        tvConnectedPeople.setText("1");
        ivUser = findViewById(R.id.iv_user);
        ivUser.setVisibility(View.GONE);
        rcvUserList = findViewById(R.id.rcv_user_list);
        rcvList = findViewById(R.id.rcv_list_chat);
        rcvList.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        manager.setReverseLayout(false);
        // stackFromEnd fills the chat from the bottom, so the newest comments sit next to the
        // input row.
        manager.setStackFromEnd(true);
        rcvList.setLayoutManager(manager);
        // adapter is a field initialized at construction, so it already exists here even though it
        // is declared further down.
        rcvList.setAdapter(adapter);

        ivBackLiveJoint = findViewById(R.id.iv_back_live_joint);
        ivLiveJoint = findViewById(R.id.iv_live_joint);
        // Shows a blurred launcher icon behind the join avatar. BlurTransformation is given radius
        // 25 and sampling 2.
        Picasso.get().load(R.mipmap.ic_launcher_round)
                .placeholder(android.R.color.transparent).fit().transform(new BlurTransformation(context, 25, 2)).into(ivBackLiveJoint);
        tvUnread = findViewById(R.id.tv_unread);

        /*gift add*/
        relativeGiftCombo = ((RelativeLayout) findViewById(R.id.relative_gift_combo));
        relativeGiftComboTwo = ((RelativeLayout) findViewById(R.id.relative_gift_combo_two));
        relativeClaimReward = ((RelativeLayout) findViewById(R.id.relative_claim_reward));
        gifts = ((LinearLayout) findViewById(R.id.gifts));
        // The pager's two pages are views that already exist in the layout. Page 1 is the main
        // overlay and is shown first, and page 0 is reached by swiping.
        LiveStreamPagerAdapter adapterViewPager = new LiveStreamPagerAdapter();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_go_live);
        viewPager.setAdapter(adapterViewPager);
        viewPager.setCurrentItem(1);

        linearCoin = ((LinearLayout) findViewById(R.id.linear_coin));
        tvCoinsBalance = ((TextView) findViewById(R.id.tvCoinsBalance));

        /*gift viewpager*/
        viewPagerGifts = (ViewPager) findViewById(R.id.vp_gift_grid);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.pagerIndicator);
        relativeSend = ((RelativeLayout) findViewById(R.id.relative_send));

        tvCount = ((TextView) findViewById(R.id.tv_count));
        ivArrowDown = ((ImageView) findViewById(R.id.iv_arrow_down));
        tvSendGifts = ((TextView) findViewById(R.id.tv_send_gifts));
        relativeListCount = ((RelativeLayout) findViewById(R.id.relative_list_count));
        listComboCount = findViewById(R.id.list_combo_count);
        tvLowBalanceAlert = findViewById(R.id.tv_low_balance_alert);

        ivGiftProfilePiv = (CircleImageView) findViewById(R.id.iv_gift_profile_piv);
        txtGiftUserName = (TextView) findViewById(R.id.txtGiftUserName);
        tvComboName = (TextView) findViewById(R.id.tv_combo_name);
        tvComboCount = (TextView) findViewById(R.id.tv_combo_count);
        ivGiftImage = (ImageView) findViewById(R.id.iv_gift_image);
        viewGradientBack = (View) findViewById(R.id.view_gradient_back);

        ivGiftProfilePivTwo = (CircleImageView) findViewById(R.id.iv_gift_profile_piv_two);
        txtGiftUserNameTwo = (TextView) findViewById(R.id.txtGiftUserName_two);
        tvComboNameTwo = (TextView) findViewById(R.id.tv_combo_name_two);
        tvComboCountTwo = (TextView) findViewById(R.id.tv_combo_count_two);
        ivGiftImageTwo = (ImageView) findViewById(R.id.iv_gift_image_two);
        viewGradientBackTwo = (View) findViewById(R.id.view_gradient_back_two);

        linearInputShow = ((LinearLayout) findViewById(R.id.linear_input_show));
        ivGiftBox = ((ImageView) findViewById(R.id.iv_gift_box));
        ivLikeLive = ((ImageView) findViewById(R.id.iv_like_live));
        ivClaimClock = ((ImageView) findViewById(R.id.iv_claim_clock));
        postBtn = ((TextView) findViewById(R.id.post_btn));
        etComment = ((EditText) findViewById(R.id.et_comment));
        // Blocks long press and text selection. onCreateActionMode returns false, which cancels
        // the mode, so no copy or paste menu opens on the comment field.
        etComment.setLongClickable(false);
        etComment.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        rcvEmojiList = findViewById(R.id.rcv_emoji_list);
        rcvEmojiList.setHasFixedSize(true);
        rcvEmojiList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The activity is passed as the click callback, so tapping an emoji arrives at
        // clickOnItem.
        rcvEmojiList.setAdapter(new EmojiChatAdapter(context, Appconstants.emojiList, this));

        /*claim*/
        linearCoinClaim = ((LinearLayout) findViewById(R.id.linear_coin_claim));
        tvCoinsCountClaim = ((TextView) findViewById(R.id.tvCoinsCountlaim));
        tvClaim = ((TextView) findViewById(R.id.tv_claim));
        tvHourClaim = ((TextView) findViewById(R.id.tv_hour_claim));
        tvMinutesClaim = ((TextView) findViewById(R.id.tv_minutes_claim));
        tvSecondsClaim = ((TextView) findViewById(R.id.tv_seconds_claim));

        // Blink animation that the player listener starts on the live badge while loading changes.
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);

        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        heartLayout2 = (HeartLayout) findViewById(R.id.heart_layout2);
        heartLayout3 = (HeartLayout) findViewById(R.id.heart_layout3);
        heartLayout4 = (HeartLayout) findViewById(R.id.heart_layout4);


        // Listeners are wired after every view above is found, because setListerners dereferences
        // them.
        setListerners();
        addShowCaseTo();
    }


    /**
     * Shows the singleton's balance and updates the low-balance alert. Any exception, such as a
     * balance that is not a number, is caught and printed so the screen keeps working.
     */
    private void setWalletBalance() {
        try {
            if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
                ViewUtils.setText(tvCoinsBalance, SingletonUserInfo.getInstance().getWalletBalance());
                checkIfWalletBalanceLow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkIfWalletBalanceLow() {
        // Runs only when the shown balance is not blank. The alert shows at 10 coins or fewer: 10
        // shows it, 11 hides it.
        if (tvCoinsBalance.getText().toString().trim().length() > 0) {
            if (Long.parseLong(tvCoinsBalance.getText().toString().trim()) <= 10) {
                tvLowBalanceAlert.setVisibility(View.VISIBLE);
            } else {
                tvLowBalanceAlert.setVisibility(View.GONE);
            }
        }
    }

    private void setBuyCoinVisibility() {
        // The coin button shows only when remote config exists and its flag is true. Otherwise it
        // stays hidden.
        if (RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getBoolean("showBuyCoinsButtonForLiveAndroid")) {
            tvGetCoins.setVisibility(View.VISIBLE);
        } else {
            tvGetCoins.setVisibility(View.GONE);
        }
    }

    private void setListerners() {

        relativeParent.setOnClickListener(this);
        tvBackButton.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        tvUnread.setOnClickListener(this);
        tvGetCoins.setOnClickListener(this);

        // Tracks whether a finger is on the chat list. While isHold is true, scrolltoBottom counts
        // unread comments instead of scrolling. Returning false lets the list keep its normal
        // scrolling.
        rcvList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isHold = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isHold = false;
                        break;
                }

                return false;
            }
        });



        linearCoin.setOnClickListener(this);
        tvSendGifts.setOnClickListener(this);
        ivArrowDown.setOnClickListener(this);
        tvCount.setOnClickListener(this);
        // The overlay takes every touch, and an up or cancel event closes it, so tapping anywhere
        // outside the list dismisses the picker.
        relativeListCount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    relativeListCount.setVisibility(View.GONE);
                }
                return true;
            }
        });
        listComboCount.setAdapter(new ComboQuantityListAdapter());

        listComboCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index picks the quantity. With the default array, row 2 sets the count
                // to 99.
                tvCount.setText(quantitiesArray[position] + "");
                relativeListCount.setVisibility(View.GONE);
            }
        });


        ivGiftBox.setOnClickListener(this);
        ivLikeLive.setOnClickListener(this);
        ivClaimClock.setOnClickListener(this);
        postBtn.setOnClickListener(this);
        // The keyboard's send action runs the same path as the post button, including the login
        // and empty-text checks.
        etComment.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_SEND) {
                    postBtn.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });

        tvClaim.setOnClickListener(this);
    }

    /**
     * Must run after the engine is created and before joinChannel. It picks the live-broadcast
     * profile, 640x360 video at 15 fps, fixed portrait, and mutes this client's audio so it sends
     * no sound.
     */
    private void setupVideoProfile() {
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        mRtcEngine.enableVideo();

        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
        mRtcEngine.muteLocalAudioStream(true);
    }

    /**
     * Posts to the UI thread, so callers on any thread can show a long toast.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only one remote view is kept: once the container has a child, later calls return at once.
     * The surface is added now, but it is bound to the engine one second later. That bind is
     * skipped if onDestroy has already set the engine to null.
     */
    private void setupRemoteVideo(int uid) {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        if (container.getChildCount() >= 1) {
            return;
        }
        final SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(surface);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
            }
        }, 1000);
        // The uid tag lets onRemoteUserVideoMuted tell whether a mute event belongs to the view
        // that is shown.
        surface.setTag(uid); // for mark purpose
        this.uid = uid;
    }

    /**
     * Runs when the broadcaster leaves. It removes the video, resets the saved watch time to zero,
     * opens the live-ended screen with the content object, and finishes this activity.
     */
    private void onRemoteUserLeft() {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        container.removeAllViews();
        imgLive.clearAnimation();

        endLiveTimer();
        Intent intent = new Intent(context, ActivityLiveEnded.class);
        intent.putExtra("Object", contentDetailsPojo);
        // CLEAR_TOP together with NEW_TASK starts the ended screen without keeping this one under
        // it. finish() then closes this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Same teardown as onRemoteUserLeft, but it opens the offline screen and passes no content
     * object.
     */
    private void onLiveOfflineCall() {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        container.removeAllViews();
        imgLive.clearAnimation();
        endLiveTimer();
        startActivity(new Intent(context, ActivityOfflineLiveEnd.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }


    /**
     * Hides or shows the surface only when its tag matches uid. The pause banner is set up only
     * when it is hidden, so repeated mute events leave it as it is. Unmuting always hides it.
     * Exceptions are caught and printed.
     */
    private void onRemoteUserVideoMuted(final int uid, boolean muted) {
        try {
            FrameLayout container;
            container = (FrameLayout) findViewById(R.id.remote_video_view_container);
            SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
            if (surfaceView!=null && surfaceView.getTag()!=null) {
                Object tag = surfaceView.getTag();
                // setupRemoteVideo stores the tag as a boxed Integer, so this cast and unboxing
                // compare uids by value.
                if (tag != null && (Integer) tag == uid) {
                    surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
                }
            }

            if (muted) {
                if (tvVideoPauseResume.getVisibility() == View.GONE) {
                    tvVideoPauseResume.setText("Live streaming is paused");
                    tvVideoPauseResume.setBackgroundColor(ContextCompat.getColor(context, R.color.dim_background1));
                    tvVideoPauseResume.setTextColor(context.getResources().getColor(R.color.white));
                    tvVideoPauseResume.setVisibility(View.VISIBLE);
                }
            } else {
                tvVideoPauseResume.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the engine with the artist config's app id and mRtcEventHandler. A failure is logged
     * and rethrown as a RuntimeException, which stops the activity.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), SingletonUserInfo.getInstance().getArtistConfig().agora_id, mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }


    public RtcEngine mRtcEngine;
    /**
     * Agora calls these methods on its own thread. Handlers that touch views wrap the work in
     * runOnUiThread.
     */
    public final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onWarning(int warn) {

        }

        @Override
        public void onError(int err) {

            String logRes = "Error code:" + err;
            Toast.makeText(getApplicationContext(), logRes, Toast.LENGTH_SHORT).show();
        }

        // Joining succeeded, so the connecting label is hidden. No video is bound yet; that waits
        // for the first decoded frame.
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnecting.setVisibility(View.GONE);

                }
            });
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

            Toast.makeText(getApplicationContext(), "Rejoin sucessfully", Toast.LENGTH_SHORT).show();

        }

        // The first frame of a remote user binds that user's view. If the player had already hit a
        // 404 and set isError, the end dialog is shown as well.
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                    tvConnecting.setVisibility(View.GONE);
                    if (isError) {
                        showLiveEndDialog();
                    }
                }
            });
        }

        // Any remote user going offline ends viewing. The flag is set before navigating so code
        // that reads it later sees the broadcaster as gone.
        @Override
        public void onUserOffline(final int uid, int reason) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRemoteUserOffline = true;
                    onRemoteUserLeft();
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {


        }

        // After a role change, the view of the last bound uid is forced visible by reporting it as
        // unmuted.
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {

            String msg = "Client role changed from " + oldRole + " to " + newRole;
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVideoMuted(ActivityGoLiveAgora.this.uid, false);
                }
            });
        }
    };

    /**
     * The token and numeric uid come from shared preferences. The uid string goes through
     * Integer.parseInt, so an empty or non-numeric stored value throws NumberFormatException. The
     * channel name comes from the artist config.
     */
    private void joinChannel() {
        String token = PPSharedPreference.getInstance().getSharedPreferences().getString("agora_token", "");
        String randomUid = PPSharedPreference.getInstance().getSharedPreferences().getString("agora_random_uid", "");
        mRtcEngine.joinChannel(token, SingletonUserInfo.getInstance().getArtistConfig().channel_namespace, "Extra Optional Data",
                Integer.parseInt(randomUid));
    }

    /**
     * Safe to call after onDestroy has set the engine field to null, because it checks for null
     * first.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) mRtcEngine.leaveChannel();

    }


    /**
     * Closes the topmost overlay first, in order: quantity list, gift panel, claim panel. Only
     * when all three are hidden does back leave the screen.
     */
    @Override
    public void onBackPressed() {

        if (relativeListCount.getVisibility() == View.VISIBLE) {
            relativeListCount.setVisibility(View.GONE);

        } else if (gifts.getVisibility() == View.VISIBLE) {
            gifts.setVisibility(View.GONE);

        } else if (relativeClaimReward.getVisibility() == View.VISIBLE) {
            relativeClaimReward.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {

        // Each view id gets its own case. Ids that are not listed fall through the switch and do
        // nothing.
        switch (v.getId()) {
            case R.id.relative_parent:
                // A tap on the background hides the keyboard, then closes the first visible
                // overlay in the same order as the back key.
                Utils.hideKeyboard(context);

                if (relativeListCount.getVisibility() == View.VISIBLE) {
                    relativeListCount.setVisibility(View.GONE);
                    break;
                }
                if (gifts.getVisibility() == View.VISIBLE) {
                    gifts.setVisibility(View.GONE);
                    break;
                }
                if (relativeClaimReward.getVisibility() == View.VISIBLE) {
                    relativeClaimReward.setVisibility(View.GONE);
                    break;
                }
                break;
            case R.id.iv_user:
                // Switches the viewer list between shown and hidden and swaps the toggle icon to
                // match.
                if (rcvUserList.getVisibility() == View.VISIBLE) {
                    ivUser.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel));
                    rcvUserList.setVisibility(View.GONE);
                } else {
                    ivUser.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                    rcvUserList.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tv_unread:
                // Tapping the unread badge clears the hold so scrolltoBottom scrolls down and
                // resets the counter.
                isHold = false;
                scrolltoBottom();
                break;
            case R.id.linear_coin:
                // Needs a non-empty auth token. A build flag then chooses between the wallet
                // screen and the coin purchase screen.
                if (TOKEN.length() > 0) {
                    if (context.getResources().getBoolean(R.bool.paytm_build)) {
                        context.startActivity(new Intent(context, WalletActivity.class));
                    } else {
                        ActivityPurchaseCoins.launch(ActivityGoLiveAgora.this);

                    }
                } else {
                    Utils.showNotLoggedInDialog(context);
                }
                break;

            case R.id.tvBackButton:
                onBackPressed();
                break;


            case R.id.tvGetCoins:
                DialogBuyCoins.launch(ActivityGoLiveAgora.this);

                break;

            case R.id.tv_send_gifts:
                // Sending needs network access and a selected gift. Otherwise a toast explains
                // which one is missing.
                if (Utils.isNetworkAvailable(context)) {
                    if (giftsPackItem != null) {
                        sendGift(giftsPackItem);
                    } else {
                        Toast.makeText(context, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.tv_count:
            case R.id.iv_arrow_down:
                // The quantity picker opens only after a gift is selected.
                if (null != giftsPackItem) {
                    showCountPopUp(relativeSend);
                }
                break;
            case R.id.iv_gift_box:
                Utils.hideKeyboard(context);
                gifts.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_like_live:

                // Each tap adds one red heart to the fourth heart layout, posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        heartLayout4.addHeart(getResources().getColor(R.color.red), R.drawable.heart, R.drawable.heart);
                    }
                });

                break;

            case R.id.iv_claim_clock:
                relativeClaimReward.setVisibility(View.VISIBLE);
                break;

            case R.id.post_btn:
                // Needs login and non-blank text. The trimmed text is published and the field is
                // cleared right away.
                if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    if (etComment.getText().toString().trim().length() > 0) {
                        publishMessage(etComment.getText().toString().trim());
                        etComment.setText("");
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.str_write_something), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.str_login_first), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.tv_claim:
                relativeClaimReward.setVisibility(View.GONE);

                break;
            case R.id.tv_comment:
                Utils.hideSoftKeyboard((Activity) context, false);
                break;

        }


    }


    /**
     * Feeds the quantity picker from quantitiesArray. It inflates a new row on every getView, and
     * notifyDataSetChanged after the array is replaced makes the list follow the new length.
     */
    public class ComboQuantityListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return quantitiesArray.length;
        }

        @Override
        public Object getItem(int position) {
            return quantitiesArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.item_list_combo, null);
            TextView txt = (TextView) v.findViewById(R.id.tv_count_q);
            txt.setText(quantitiesArray[position] + "");
            return v;
        }
    }


    /**
     * Resumes the clock from the watch time saved in preferences. timeSwapBuff holds earlier
     * sessions, startTime marks the uptime at this resume, and the first tick runs right away.
     */
    private void startLiveTimer() {
        timeSwapBuff = PPSharedPreference.getInstance().getSharedPreferences().getLong("user_live_consume_time", 0);
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }


    private void stopTimer() {
        // Adds this session to the saved total and stores it. For example, 65000 ms saved plus
        // 30000 ms watched stores 95000, so the next resume shows 1:35.
        timeSwapBuff += timeInMilliseconds;
        customHandler.removeCallbacks(updateTimerThread);
        PPSharedPreference.getInstance().getSharedPreferences().edit().putLong("user_live_consume_time", timeSwapBuff).apply();
    }

    /**
     * Clears both counters and the saved value, so the next viewing starts at 0:00.
     */
    private void endLiveTimer() {
        timeSwapBuff = 0;
        timeInMilliseconds = 0;
        customHandler.removeCallbacks(updateTimerThread);
        PPSharedPreference.getInstance().getSharedPreferences().edit().putLong("user_live_consume_time", 0).apply();
    }



    /**
     * startTime is an uptime mark, timeSwapBuff is earlier saved time, and timeInMilliseconds is
     * this session's time. All three are in milliseconds.
     */
    public long startTime = 0L, timeSwapBuff = 0L, timeInMilliseconds = 0L;
    /**
     * Created with the constructing thread's looper. Activities are built on the main thread, so
     * the clock runs there.
     */
    public Handler customHandler = new Handler();
    public Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {
            updateLiveTime();
        }

    };

    /**
     * The total is saved time plus time since resume. For 125400 ms, secs is 125, mins is 2 and
     * secs becomes 5, shown as 2:05. Minutes do not roll into hours, so 3700 s shows 61:40. Each
     * tick posts the next one a second later until removeCallbacks stops it.
     */
    private void updateLiveTime() {
        timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
        long updatedTime = timeSwapBuff + timeInMilliseconds;
        int secs = (int) (updatedTime / 1000);
        int mins = secs / 60;
        secs = secs % 60;
        long milliseconds = updatedTime % 1000;
        ViewUtils.setText(tvLiveTime, mins + ":" + String.format("%02d", secs));
        customHandler.postDelayed(updateTimerThread, 1000);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while watching. Users who are not internal also get FLAG_SECURE,
        // which blocks screenshots and screen recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!SingletonUserInfo.getInstance().isInternalUser())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The layout must be set before initViews looks up views, and context before initViews
        // passes it on.
        setContentView(R.layout.activity_go_live_agora);

        context = this;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock is acquired here with no timeout.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        rootHeight = displayMetrics.heightPixels;
        rootWidth = displayMetrics.widthPixels;

        // Runs before the token and views are read.
        Utils.setHardCodeInitializeValues(context);

        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        artist_key = PPSharedPreference.getInstance().getSharedPreferences().getString("artist_key", "");
        initViews();
        setWalletBalance();

        // The && stops at the first missing permission. checkSelfPermission then asks for both,
        // and onRequestPermissionsResult starts the engine only if both are granted.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
            initAgoraEngineAndJoinChannel();

        }

        // When the gifts-updated flag is false and the SQLite cache has general gifts, the cache
        // fills the pager without a network call. Otherwise, including when the flag is true,
        // gifts are fetched from the server.
        if (!PPSharedPreference.getInstance().getSharedPreferences().getBoolean("is_gift_updated", false)) {

            if (SqliteDBHandler.getInstance().getGiftByType("general") != null && SqliteDBHandler.getInstance().getGiftByType("general").size() > 0) {
                initializeDBGiftGridViewPager(context, SqliteDBHandler.getInstance().getGiftByType("general"));
            } else {
                callGiftsAll();
            }

        } else {
            callGiftsAll();
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Content object that onRemoteUserLeft later passes to the ended screen.
            contentDetailsPojo = getIntent().getParcelableExtra("CONTENT_OBJ");
        }

        // Runs last in onCreate, which always comes before onResume, so the PubNub clients exist
        // when onResume subscribes.
        initPubNub();
    }

    /**
     * Player fields set only by exoplayerView. getPlayer returns null until that runs.
     */
    public SimpleExoPlayerView simpleExoPlayerView;
    public SimpleExoPlayer player;

    /**
     * Re-reads balance, buy-button flag and token, since they may change while the screen is away.
     * It closes the quantity and claim overlays, then restarts subscriptions, hearts, the clock
     * and the polling handlers.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBuyCoinVisibility();
        setWalletBalance();
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        if (relativeListCount.getVisibility() == View.VISIBLE) {
            relativeListCount.setVisibility(View.GONE);
        }
        if (relativeClaimReward.getVisibility() == View.VISIBLE) {
            relativeClaimReward.setVisibility(View.GONE);
        }

        // Only the gift client gets the listener. Comments are read by fetchHistory polling, not
        // by this callback.
        pubNubGift.addListener(subscribeCallback);
        pubnubComment.subscribe().channels(Arrays.asList(commentChannel)).execute();
        pubNubGift.subscribe().channels(Arrays.asList(giftChannel)).execute();
        /*Heart flyer*/
        startHeartFlyer();
        startLiveTimer();

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Utils.setFirebaseAndGA(screenName);

        /*for pubnub comments*/
        commentFetchHandler.postDelayed(commentFetchRunnable, 3000);
        // The viewer runnable only reposts itself every fetchDelay.
        viewersFetchHandler.postDelayed(viewerFetchRunnable, fetchDelay);
        if (!isWelcomeMessageVisible) {
            isWelcomeMessageVisible = true;
            chatGuidelineMessage();
        }
    }

    @Override
    public void onPause() {
        // Stops the viewer loop and saves the watch time before the activity pauses.
        viewersFetchHandler.removeCallbacks(viewerFetchRunnable);
        stopTimer();
        // Clears the static stream flag, so a 404 after returning is treated as a first error.
        isLiveStreamEnd = false;
        imgLive.clearAnimation();
        try {
            /*stop heart flyer*/
            destroyTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

        // Unsubscribes both channels and removes the gift listener, matching what onResume added.
        pubnubComment.unsubscribe().channels(Arrays.asList(commentChannel)).execute();
        pubNubGift.unsubscribe().channels(Arrays.asList(giftChannel)).execute();
        pubNubGift.removeListener(subscribeCallback);

    }

    /**
     * Cancels the three heart timers. Posts already queued on the main looper still run, but each
     * is gated by isLiveStatus.
     */
    private void destroyTimers() {

        mTimer1.cancel();
        mTimer2.cancel();
        mTimer3.cancel();
    }

    @Override
    public boolean checkSelfPermission(String permission, int requestCode) {
        String logCheckSelfPermission = "checkSelfPermission " + permission + " " + requestCode;
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * Create, configure, join: setupVideoProfile and joinChannel both need the engine made by
     * initializeAgoraEngine.
     */
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        setupVideoProfile();
        joinChannel();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        String logRequestPermLR = "onRequestPermissionsResult " + Arrays.toString(grantResults) + " " + requestCode;

        switch (requestCode) {
            case PERMISSION_REQ_ID: {
                // Starts the engine only when exactly two results are both granted. A denial, or
                // an empty array from a cancelled dialog, shows a toast and finishes the activity.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initAgoraEngineAndJoinChannel();
                } else {
                    showLongToast("Need permissions " + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Order matters: onCreate checks index 0 and index 1 separately.
     */
    public static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onGiftSelected(GoLiveGiftsItem giftsItem) {
        // Stores the selection in the static field and fades the send row to 30% when nothing is
        // selected.
        giftsPackItem = giftsItem;

        if (giftsPackItem != null) {
            relativeSend.setAlpha(1);
        } else {
            relativeSend.setAlpha(0.3f);
        }
    }

    /*Gift*/


    private void initializeDBGiftGridViewPager(Context context, final List<GoLiveGiftsItem> giftsRawList) {

        // Splits the gifts into pages of six. For 14 gifts the pages hold 6, 6 and 2, and each
        // item's index counts from 0 within its page. An empty list makes no pages. context is
        // cast to OnGiftSelectedTwo, so callers must pass this activity.
        FragmentGridGiftTwo myFragment;
        List<FragmentGridGiftTwo> fragments = new ArrayList<>();
        Iterator<GoLiveGiftsItem> iterator = giftsRawList.iterator();
        while (iterator.hasNext()) {
            ArrayList<GridItemsCopy> giftsList = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                if (iterator.hasNext()) {
                    GoLiveGiftsItem giftsItem = iterator.next();
                    giftsList.add(new GridItemsCopy(i, giftsItem));
                }
            }
            GridItemsCopy[] gifts = giftsList.toArray(new GridItemsCopy[0]);
            myFragment = new FragmentGridGiftTwo(gifts, ActivityGoLiveAgora.this, (OnGiftSelectedTwo) context);
            fragments.add(myFragment);
        }

        // Replaces any earlier gift adapter. The indicator is attached again so its dots match the
        // new page count.
        GiftPagerAdapterTwo adapter = new GiftPagerAdapterTwo(getSupportFragmentManager(), fragments);
        viewPagerGifts.setAdapter(adapter);
        circlePageIndicator.setViewPager(viewPagerGifts);
    }


    /**
     * Continues or starts the user's gift combo.
     */
    private void sendGift(GoLiveGiftsItem giftsPackItem) {

        // With no combo yet, the new gift becomes the combo gift, so the same-gift branch below
        // runs.
        if (myPreviousSentGift == null) {
            myPreviousSentGift = giftsPackItem;
        }
        if (myPreviousSentGift == giftsPackItem) {
            // Checks the balance against the whole combo, not only this tap. With 10 pending, 10
            // more and 5 coins each, 100 coins must be available.
            if (isWalletBalance(myPreviousSentGift, myPreviousSentGiftCount + getGiftCount())) {
                showMineGift(myPreviousSentGift);
            } else {
                // When the balance is too low, any pending count is published now, so the sends
                // the balance did cover are not lost.
                if (myPreviousSentGiftCount > 0) {
                    hideMyGift(myPreviousSentGift);
                }
            }
        } else {
            // A different gift first flushes the visible combo of the old gift. It then becomes
            // the combo gift, and the recursion runs exactly once more, this time through the
            // same-gift branch.
            if (relativeGiftCombo.getVisibility() == View.VISIBLE) {
                hideMyGift(myPreviousSentGift);
            }
            myPreviousSentGift = giftsPackItem;
            sendGift(giftsPackItem);
        }

    }

    /**
     * Returns true only for a logged-in user whose balance is above 0 and covers coins × quantity.
     * On success it lowers only the shown balance; the singleton changes after the server replies.
     * For coins 5, quantity 20 and balance 120, the cost is 100, so 20 is shown.
     */
    private boolean isWalletBalance(GoLiveGiftsItem giftsPackItem, long total_quantity) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            // The coin value must print as digits only, so a negative value fails this test and
            // shows the login toast.
            if ((giftsPackItem.coins + "").matches("[0-9]+")) {
                if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0 && Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) > 0) {
                    if (giftsPackItem.coins * total_quantity <= Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance())) {
                        showDeductedBalance(Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - (giftsPackItem.coins * total_quantity));
                        return true;
                    } else {
                        // Cost above balance opens the recharge dialog, and the method returns
                        // false.
                        Utils.AlertDialogRechargeCoins(context, "Recharge", "Not Enough Coins", "Please recharge and try again");
                    }

                } else {
                    Utils.AlertDialogRechargeCoins(context, "Recharge", "Not Enough Coins", "Please recharge and try again");
                }

            } else {
                Toast.makeText(getApplicationContext(), "Please Login first to send gifts", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please Login first to send gifts", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private long getGiftCount() {
        // The count text always comes from quantitiesArray, either the default or the server's
        // list.
        return Long.parseLong(tvCount.getText().toString().trim());
    }

    private void showDeductedBalance(long balance) {
        tvCoinsBalance.setText(balance + "");
    }


    /**
     * Adds this tap's quantity to the user's combo banner.
     */
    private void showMineGift(GoLiveGiftsItem giftsPackItem) {
        if (relativeGiftCombo.getVisibility() == View.VISIBLE) {
            // The banner is already showing, so the pending publish is cancelled, the count grows,
            // and the two-second wait starts again. With the banner visible and the count at 0,
            // this tap changes nothing here.
            if (myPreviousSentGiftCount > 0) {
                myComboHandler.removeCallbacks(publishMyComboRunnable);
                myPreviousSentGiftCount = myPreviousSentGiftCount + getGiftCount();
                tvComboName.setText("x" + myPreviousSentGiftCount + " ");
                tvComboCount.setText(myPreviousSentGiftCount + " ");
                myComboHandler.postDelayed(publishMyComboRunnable, 2000);
            }
        } else {

            // A new banner clears the old images before loading new ones, so a stale gift never
            // flashes.
            ivGiftImage.setImageResource(0);
            ivGiftProfilePiv.setImageResource(0);
            ImageUtils.loadLowResImage(ivGiftProfilePiv, userPic, R.drawable.user_profile, null);
            txtGiftUserName.setText(userName);

            myPreviousSentGiftCount = myPreviousSentGiftCount + getGiftCount();
            tvComboCount.setText("x" + myPreviousSentGiftCount + " ");
            tvComboName.setText("x" + myPreviousSentGiftCount + " ");
            // The banner slides in only after the gift image loads. The first publish waits an
            // extra 400 ms, beyond the two seconds, to cover the slide-in.
            ImageUtils.loadLowResImage(ivGiftImage, giftsPackItem.thumb, R.color.transparent, new Utils.Callback() {
                @Override
                public void onTaskCompleted() {
                    slideShow(relativeGiftCombo);
                    myComboHandler.postDelayed(publishMyComboRunnable, 2000 + 400);
                }
            });
        }
    }


    /**
     * Flushes the pending combo immediately. The timer is removed first so publishMyComboRunnable
     * cannot publish the same count a second time. Nothing is sent when the count is 0.
     */
    private void hideMyGift(GoLiveGiftsItem giftsPackItem) {
        myComboHandler.removeCallbacks(publishMyComboRunnable);
        if (myPreviousSentGiftCount > 0) {
            sendPublishGift(giftsPackItem, myPreviousSentGiftCount);
            myPreviousSentGiftCount = 0;
            // slideHide ends with the banner INVISIBLE, so the next showMineGift takes its
            // new-banner branch.
            slideHide(relativeGiftCombo);
        }

    }

    /**
     * Runs combo publishes on the main thread, so they never overlap with sendGift changing the
     * count.
     */
    public Handler myComboHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs two seconds after the last combo addition. It publishes the total for the current combo
     * gift, then resets the count and hides the banner.
     */
    public Runnable publishMyComboRunnable = new Runnable() {
        @Override
        public void run() {
            sendPublishGift(myPreviousSentGift, myPreviousSentGiftCount);
            myPreviousSentGiftCount = 0;
            slideHide(relativeGiftCombo);
        }
    };


    @Override
    public void onDestroy() {
        // Releases the PubNub clients, the viewer loop and the Agora engine. mRtcEngine is set to
        // null so the delayed bind in setupRemoteVideo skips its work.
        super.onDestroy();
        pubnubComment.destroy();
        pubNubGift.destroy();
        viewersFetchHandler.removeCallbacks(viewerFetchRunnable);

        leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    /**
     * True while a finger is on the chat list. Set by the list's touch listener and cleared by the
     * unread badge.
     */
    public boolean isHold;

    /**
     * Pages are existing layout views, not inflated ones. instantiateItem returns the view itself,
     * so isViewFromObject can test by identity.
     */
    public class LiveStreamPagerAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(View collection, int position) {

            int resId = 0;
            // Only positions 0 and 1 map to views, which matches getCount of 2.
            switch (position) {
                case 0:
                    resId = R.id.relative_page_one;
                    break;
                case 1:
                    resId = R.id.relative_parent;
                    break;
            }
            return findViewById(resId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    /**
     * These public static methods let code outside the class read or set this instance's fields
     * and call its private methods, given the instance.
     */
    public static int[] getQuantitiesArray(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.quantitiesArray;
    }

    public static int[] setQuantitiesArray(ActivityGoLiveAgora activityGoLiveAgora, int[] quantitiesArray) {
        activityGoLiveAgora.quantitiesArray = quantitiesArray;
        return activityGoLiveAgora.quantitiesArray;
    }


    @Override
    public void clickOnItem(int position, int subPosition, Object item) {
        // An emoji tap publishes the emoji string as a normal comment and hides the emoji strip.
        // Users who are not logged in get a toast instead.
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            publishMessage((String) item);
            if (rcvEmojiList.getVisibility() == View.VISIBLE) {
                rcvEmojiList.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_login_first), Toast.LENGTH_SHORT).show();
        }

    }


    public static TextView getTvCount(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.tvCount;
    }

    public static TextView getPostBtn(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.postBtn;
    }

    public Handler viewersFetchHandler = new Handler(Looper.getMainLooper());
    public Runnable viewerFetchRunnable = new Runnable() {
        @Override
        public void run() {
            fetchViewers();
        }
    };
    /**
     * Repeat interval of the viewer loop, 5000 ms.
     */
    public long fetchDelay = 1000 * 5; // 5 seconds
    public int seconds = 1000;

    /**
     * Posts the next run only, so the loop keeps going until onPause or onDestroy removes it.
     */
    private void fetchViewers() {
        viewersFetchHandler.postDelayed(viewerFetchRunnable, fetchDelay);
    }

    public Handler userBaseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with arg1 == 1 update the count, which is shown as the text of
            // msg.obj.
            if (msg.arg1 == 1) {
                tvConnectedPeople.setText("" + msg.obj.toString());
            }
        }
    };

    public Handler othersGiftHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 2400 ms after another viewer's banner slides in, and slides it out again.
     */
    public Runnable hideOthersGiftRunnable = new Runnable() {
        @Override
        public void run() {
            slideHide(relativeGiftComboTwo);
        }
    };


    private void showOthersGift(Map<String, String> map) {
        // A gift from someone else that arrives while the second banner is visible is not shown.
        // The sender's combo name already ends in a space, so count 10 shows as "x10  ".
        if (relativeGiftComboTwo.getVisibility() != View.VISIBLE) {
            ivGiftImageTwo.setImageResource(0);
            ivGiftProfilePivTwo.setImageResource(0);

            txtGiftUserNameTwo.setText(map.get(NAME));
            tvComboNameTwo.setText("x" + map.get(GIFTCOMBONAME) + " ");
            ImageUtils.loadLowResImage(ivGiftProfilePivTwo, map.get(PROFILEPIC), R.drawable.user_profile, null);
            // As with the user's own banner, the slide-in and the hide timer wait for the gift
            // image to load.
            ImageUtils.loadLowResImage(ivGiftImageTwo, map.get(GIFTURL), R.color.transparent, new Utils.Callback() {
                @Override
                public void onTaskCompleted() {

                    slideShow(relativeGiftComboTwo);
                    othersGiftHandler.postDelayed(hideOthersGiftRunnable, 2000 + 400);
                }
            });
        }
    }

    private long getRandomDelay() {
        // nextInt(3500) gives 0 to 3499, so the delay is 500 to 3999 ms.
        return mRandom.nextInt(3500) + 500;
    }


    private void fetchHistory() {
        // Asks for the last 10 messages of the comment channel. The reply arrives later, on the
        // client's callback thread.
        pubnubComment.history().channel(commentChannel).count(10).async(new PNCallback<PNHistoryResult>() {
            @Override
            public void onResponse(PNHistoryResult result, PNStatus status) {
                if (null != result) {
                    updateList(result);
                }
            }
        });
        // The next poll is scheduled whatever the response, so polling keeps going after failures.
        commentFetchHandler.postDelayed(commentFetchRunnable, commentFetchDelay);
    }

    private void updateList(PNHistoryResult result) {
        // Queues a batch only when its start timetoken is newer than the stored mark, then stores
        // the batch's end timetoken as the new mark. For mark 100 and a batch of 150 to 190, the
        // batch is queued and the mark becomes 190. A repeat batch starting at 150 is then
        // skipped.
        if (result.getStartTimetoken() != null) {
            if (result.getStartTimetoken() > adapter.getLastTimeToken()) {
                adapter.setLastTimeToken(result.getEndTimetoken());
                if (result.getMessages().size() > 0) {
                    listPendingComment.addAll(result.getMessages());
                    commentAddHandler.postDelayed(commentAddRunnable, getRandomDelay());
                }
            }
        }
    }

    private void addCommentRandomly() {
        // Takes the queue in order: the head is added to the chat and then removed. Another add
        // follows after a random delay while items remain, so 3 queued comments appear over
        // roughly 1.5 to 12 seconds.
        adapter.add(listPendingComment.get(0));
        scrolltoBottom();
        listPendingComment.remove(0);
        if (listPendingComment.size() > 0) {
            commentAddHandler.postDelayed(commentAddRunnable, getRandomDelay());
        } else {
            commentAddHandler.removeCallbacks(commentAddRunnable);
        }
    }

    private void initPubNub() {
        // Both clients are built from this one configuration, so they share the uuid, keys, filter
        // and TLS setting.
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(subKeys);
        pnConfiguration.setPublishKey(pubKeys);
        pnConfiguration.setUuid(userUID);
        // The filter compares a message's uuid field with this device's id, so this device should
        // not receive messages it sent.
        pnConfiguration.setFilterExpression("uuid != '" + userUID + "'");
        pnConfiguration.setSecure(true);
        // a PubNub service on this machine, when the setting names one (see README)
        if (System.getProperty("pubnub.origin") != null) pnConfiguration.setOrigin(System.getProperty("pubnub.origin")).setSecure(false);

        pubnubComment = new PubNub(pnConfiguration);
        pubNubGift = new PubNub(pnConfiguration);
        // Reconnects on an unexpected disconnect or a timeout. Other status categories are
        // ignored.
        subscribeCallback = new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                    pubnub.reconnect();
                } else if (status.getCategory() == PNStatusCategory.PNTimeoutCategory) {
                    pubnub.reconnect();
                } else {
                    String errorMessage = "status: " + status;

                }
            }


            @Override
            public void message(PubNub pubnub, PNMessageResult incomingMsg) {
                // Only the gift channel is handled, and messages whose publisher equals this
                // client's uuid are skipped.
                if (incomingMsg.getChannel() != null && incomingMsg.getChannel().equals(giftChannel)) {
                    if (!incomingMsg.getPublisher().equalsIgnoreCase(pubNubGift.getConfiguration().getUuid())) {
                        try {
                            // optString returns an empty string for missing keys, so a partial
                            // gift still shows with blank fields. Malformed JSON is printed and
                            // dropped.
                            JSONObject messageJson = new JSONObject(incomingMsg.getMessage().toString());
                            final Map<String, String> map = new HashMap<>();
                            map.put(NAME, messageJson.optString(NAME));
                            map.put(UID, messageJson.optString(UID));
                            map.put(PROFILEPIC, messageJson.optString(PROFILEPIC));
                            map.put(GIFTCOMBOCOUNT, messageJson.optString(GIFTCOMBOCOUNT));
                            map.put(GIFTCOST, messageJson.optString(GIFTCOST));
                            map.put(GIFTCOMBONAME, messageJson.optString(GIFTCOMBONAME));
                            map.put(GIFTURL, messageJson.optString(GIFTURL));
                            map.put(TIMESTAMP, messageJson.optString(TIMESTAMP));

                            // The listener runs off the main thread, so the banner update is
                            // posted to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOthersGift(map);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }
        };
    }

    private void showCountPopUp(View view) {
        // Refreshes the rows in case callGiftsAll replaced quantitiesArray. It then shows the
        // overlay and lines the list up with the count label's left edge on screen.
        listComboCount.invalidate();
        ((ComboQuantityListAdapter) listComboCount.getAdapter()).notifyDataSetChanged();
        relativeListCount.setVisibility(View.VISIBLE);
        listComboCount.setX(locateView(tvCount).left);
    }

    /**
     * Returns the view's rectangle in screen coordinates, or null for a null view.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        Rect location = null;
        try {
            //Get the location of view on the screen
            v.getLocationOnScreen(loc_int);

        } catch (NullPointerException npe) {
            //Happens when the view doesn't exist on screen anymore.
            return location;
        }
        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }


    /**
     * Shrinks the view from 1.3× to normal size over 500 ms, pivoting on its left edge at
     * mid-height, and keeps the final state.
     */
    private void scaleView(View v) {
        Animation anim = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(500);
        v.startAnimation(anim);
    }


    /**
     * Shows the view and moves it off the right edge, then slides it to x = 0 starting 200 ms
     * later over 500 ms. On a 1080-px-wide screen with a 400-px banner, it starts at x = 1880.
     */
    private void slideShow(final View b) {
        try {
            b.setVisibility(View.VISIBLE);
            b.setX(rootWidth + b.getWidth() * 2);
            b.animate().x(0f).setStartDelay(200).setDuration(500).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slides the view left to twice its width over 300 ms, then makes it INVISIBLE, not GONE. It
     * keeps its size, so the next slideShow can use getWidth.
     */
    private void slideHide(final View b) {
        try {
            b.animate()
                    .x(-b.getWidth() * 2)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            b.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drives the history polling loop on the main thread. onResume starts it and fetchHistory
     * keeps it going.
     */
    public Handler commentFetchHandler = new Handler(Looper.getMainLooper());
    public Runnable commentFetchRunnable = new Runnable() {
        @Override
        public void run() {
            fetchHistory();
        }
    };
    /**
     * Paces queued comments one at a time. It is tied to the constructing thread, which is the
     * main thread for activities.
     */
    public Handler commentAddHandler = new Handler();
    public Runnable commentAddRunnable = new Runnable() {
        @Override
        public void run() {
            addCommentRandomly();
        }
    };
    /**
     * Counts comments added while the chat is held. scrolltoBottom resets it when it scrolls.
     */
    public int unReadCommentCount = 0;
    /**
     * FIFO of history items waiting to be shown. updateList appends to it and addCommentRandomly
     * takes from the front.
     */
    public List<PNHistoryItemResult> listPendingComment = new ArrayList<>();
    public Random mRandom = new Random();
    public int sec = 1000;
    /**
     * Gap between history polls, 5000 ms.
     */
    public long commentFetchDelay = 1000 * 5; // 5 seconds


    private void scrolltoBottom() {
        // While held, each new comment adds to the badge: three comments show "3 Unread".
        // Otherwise the list scrolls to its last item once it has more than two items, and the
        // badge is hidden and reset.
        if (isHold) {
            unReadCommentCount++;
            tvUnread.setText(unReadCommentCount + " Unread");
            if (tvUnread.getVisibility() != View.VISIBLE && unReadCommentCount > 0) {
                tvUnread.setVisibility(View.VISIBLE);
            }
        } else {
            if (rcvList.getAdapter() != null && adapter.getItemCount() > 2) {
                rcvList.smoothScrollToPosition(rcvList.getAdapter().getItemCount() - 1);
            }
            if (tvUnread.getVisibility() == View.VISIBLE) {
                tvUnread.setVisibility(View.GONE);
            }
            if (unReadCommentCount > 0) {
                unReadCommentCount = 0;
            }
        }

    }


    private void chatGuidelineMessage() {
        try {
            // The guideline text comes from remote config. Nothing is added when config is missing
            // or the text is empty.
            if (RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getString("messageLiveGuidelines").length()>0)
                entryMessage(RazrApplication.mFirebaseRemoteConfig.getString("messageLiveGuidelines"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Charges the server for a gift.
     */
    private void callSendLiveGiftApi(final GoLiveGiftsItem giftsPackItem1, String total_quantity) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            HashMap<String, String> map = new HashMap<>();

            map.put("gift_id", giftsPackItem1._id);
            map.put("total_quantity", total_quantity);
            // Posts the gift id and quantity with the user's auth token. The reply arrives
            // asynchronously through RestCallBack.
            Call<GiftsAllPackages> call = PostApiClient.get().postSendGift(TOKEN, map, "3.0.9");
            call.enqueue(new RestCallBack<GiftsAllPackages>() {


                @Override
                public void onResponseFailure(int statusCode, String errorMessage) {
                    Toast.makeText(getContext(ActivityGoLiveAgora.this), errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseSuccess(Response<GiftsAllPackages> response) {
                    if (null != response.body()) {
                        if (null != response.body().data) {
                            if (response.body().status_code == 200) {
                                // On status 200 the server's coins_after_txn becomes the balance.
                                // When it is null, the fallback is the stored balance minus the
                                // coins of the selected gift (the static giftsPackItem): 500 and
                                // 20 give "480". The low-balance alert is then checked again.
                                SingletonUserInfo.getInstance().setUpWalletBalance(response.body().data.purchase.coins_after_txn != null ? response.body().data.purchase.coins_after_txn : Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - giftsPackItem.coins + "");
                                ViewUtils.setText(tvCoinsBalance, response.body().data.purchase.coins_after_txn != null ? response.body().data.purchase.coins_after_txn : Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - giftsPackItem.coins + "");
                                checkIfWalletBalanceLow();
                            } else {
                                // Any status other than 200, or missing data, shows the server's
                                // message as a toast.
                                Toast.makeText(getContext(ActivityGoLiveAgora.this), response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(ActivityGoLiveAgora.this), response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(ActivityGoLiveAgora.this), response.body().message, Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else {
            Toast.makeText(context, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }

    private void publishGift(final Map<String, String> map) {

        // Publishes the gift map. The result callback only builds log strings and changes nothing.
        pubNubGift.publish().message(map).channel(giftChannel).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                String logResultS = "onResponse: result :" + result;
                String statusS = "onResponse: status :" + status.isError();

            }
        });
    }


    /**
     * Does nothing for a null gift.
     */
    private void sendPublishGift(GoLiveGiftsItem gift, long sendCount) {
        if (gift != null) {
            Map<String, String> map = new HashMap<>();
            map.put(NAME, userName);
            map.put(UID, userUID);
            map.put(PROFILEPIC, userPic);
            map.put(GIFTCOMBOCOUNT, sendCount + "");
            map.put(GIFTCOMBONAME, sendCount + " ");
            // GIFTCOST is coins times count: 5 coins sent 10 times gives "50". GIFTCOMBONAME is
            // the count followed by a space.
            map.put(GIFTCOST, gift.coins * sendCount + "");
            map.put(GIFTURL, gift.thumb);
            map.put(TIMESTAMP, System.currentTimeMillis() + "");

            // Publishes first so other viewers see the gift, then charges the server.
            publishGift(map);
            callSendLiveGiftApi(gift, sendCount + "");
        }
    }

    /*comment*/
    private void publishMessage(String message) {
        // The comment shows in the local list at once, without waiting for the publish result.
        Map<String, String> map = new HashMap<>();
        map.put(NAME, userName);
        map.put(COMMENT, message);
        map.put(UID, userUID);
        map.put(PROFILEPIC, userPic);
        map.put(TIMESTAMP, System.currentTimeMillis() + "");
        adapter.add(map);

        scrolltoBottom();

        pubnubComment.publish().message(map).channel(commentChannel).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {

            }
        });
    }

    /**
     * Adds a guideline entry under a fixed marker name with the artist's small photo. It is only
     * shown locally and never published.
     */
    private void entryMessage(String message) {
        Map<String, String> map = new HashMap<>();
        map.put(NAME, "$C-Guidelines$");
        map.put(COMMENT, message);
        map.put(UID, userUID);
        map.put(PROFILEPIC, SingletonUserInfo.getInstance().getArtistConfig().artist.photo.xsmall);
        map.put(TIMESTAMP, System.currentTimeMillis() + "");
        adapter.add(map);

        scrolltoBottom();
    }


    /**
     * Timer 1 adds a heart every 500 ms, and timer 2 one every 3 s. Timer 3 adds a burst of nine
     * hearts every 3 s, 100 ms apart from 0 to 800 ms. The timer threads post to the main looper,
     * and each heart is drawn only if isLiveStatus is true at that moment.
     */
    private void startHeartFlyer() {

        mTimer1 = new Timer();
        mTimer2 = new Timer();
        mTimer3 = new Timer();
        mTimer1.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {

                            heartLayout.addHeart(getResources().getColor(R.color.white), R.drawable.heart, R.drawable.heart);
                        }
                    }
                });
            }
        }, 500, 500);

        mTimer2.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout2.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                });
            }
        }, 3000, 3000);

        mTimer3.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                });
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 100);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 200);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 300);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 400);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 500);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 600);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 700);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveStatus) {
                            heartLayout3.addHeart(getResources().getColor(R.color.white));
                        }
                    }
                }, 800);
            }
        }, 3000, 3000);
    }


    /**
     * Fetches the general gift list and the quantity choices.
     */
    private void callGiftsAll() {


        Call<GiftsAllPackages> call = ApiClient.get().postGiftData("5cda8e156338905d962b9472", "android", "paid", "general", "3.0.9");

        call.enqueue(new RestCallBack<GiftsAllPackages>() {

            @Override
            public void onResponseFailure(int statusCode, String errorMessage) {

                // On failure, the cached general gifts fill the pager if any exist. Otherwise the
                // pager stays as it was.
                if (SqliteDBHandler.getInstance().getGiftByType("general") != null && SqliteDBHandler.getInstance().getGiftByType("general").size() > 0) {
                    initializeDBGiftGridViewPager(context, SqliteDBHandler.getInstance().getGiftByType("general"));
                }
                String logFail = "onResponseFailure: " + errorMessage;
            }

            @Override
            public void onResponseSuccess(Response<GiftsAllPackages> response) {

                // Needs a non-empty list. Otherwise the earlier pager and cache stay as they are.
                if (null != response.body() && null != response.body().data && null != response.body().data.list && response.body().data.list.size() > 0) {

                    list_gifts = response.body().data.list;

                    if (list_gifts.size() > 0) {
                        // The old general gifts are deleted before inserting, so the cache holds
                        // only the latest list.
                        SqliteDBHandler.getInstance().deleteGiftByType("general"); /*delete previous all gifts*/
                        List<GoLiveGiftsItem> giftsRawList = new ArrayList<>();
                        Iterator<GiftsPackItem> iterator = list_gifts.iterator();
                        while (iterator.hasNext()) {

                            GiftsPackItem item = iterator.next();
                            // Copies the id, thumbnail (when the photo has one), coins and type
                            // into a cache item. Each item is inserted as it is copied.
                            GoLiveGiftsItem copyItem = new GoLiveGiftsItem();
                            copyItem._id = item._id;
                            if (null != item.photo && null != item.photo.thumb) {
                                copyItem.thumb = item.photo.thumb;
                            }

                            copyItem.coins = item.coins;
                            copyItem.type = item.type;
                            giftsRawList.add(copyItem);
                            SqliteDBHandler.getInstance().insertData(4, copyItem);
                        }
                        if (giftsRawList.size() > 0) {
                            initializeDBGiftGridViewPager(context, giftsRawList);
                        }

                    }


                }

                // Quantities are replaced whenever the server sends a non-empty array, even if the
                // gift list was empty, and the picker is refreshed.
                if (null != response.body() && null != response.body().data && response.body().data.quantities != null && response.body().data.quantities.length > 0) {
                    setQuantitiesArray(ActivityGoLiveAgora.this, response.body().data.quantities);
                    ((ComboQuantityListAdapter) getListComboCount(ActivityGoLiveAgora.this).getAdapter()).notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Created when the activity object is built, so initViews and the polling code can use it from
     * the start.
     */
    public PubNubCommentAdapter adapter = new PubNubCommentAdapter(this);


    /**
     * Static access to the shared gift list. The end dialog clears it by passing null.
     */
    public static ArrayList getListGifts() {
        return list_gifts;
    }

    public static ArrayList setListGifts(ArrayList list_gifts) {
        ActivityGoLiveAgora.list_gifts = list_gifts;
        return ActivityGoLiveAgora.list_gifts;
    }


    /**
     * Lets outside code run one poll. That poll also schedules the next one.
     */
    public static void fetchHistory2(ActivityGoLiveAgora activityGoLiveAgora) {
        activityGoLiveAgora.fetchHistory();
    }

    public static RelativeLayout getRelativeGiftComboTwo(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.relativeGiftComboTwo;
    }

    public static GoLiveGiftsItem getMyPreviousSentGift(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.myPreviousSentGift;
    }

    public static long getMyPreviousSentGiftCount(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.myPreviousSentGiftCount;
    }

    public static long setMyPreviousSentGiftCount(ActivityGoLiveAgora activityGoLiveAgora, long myPreviousSentGiftCount) {
        activityGoLiveAgora.myPreviousSentGiftCount = myPreviousSentGiftCount;
        return activityGoLiveAgora.myPreviousSentGiftCount;
    }

    public static RelativeLayout getRelativeGiftCombo(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.relativeGiftCombo;
    }

    public static Runnable getPublishMyComboRunnable(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.publishMyComboRunnable;
    }

    public static Handler getMyComboHandler(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.myComboHandler;
    }

    public static Runnable getHideOthersGiftRunnable(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.hideOthersGiftRunnable;
    }

    public static Handler getOthersGiftHandler(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.othersGiftHandler;
    }

    public static ListView getListComboCount(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.listComboCount;
    }

    public static String getGiftChannel(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.giftChannel;
    }

    public static PubNub getPubNubGift(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.pubNubGift;
    }

    /**
     * Shows a gift from another viewer for outside code, following the same visibility rule as the
     * listener path.
     */
    public static void showOthersGift2(ActivityGoLiveAgora activityGoLiveAgora, Map<String, String> map) {
        activityGoLiveAgora.showOthersGift(map);
    }

    public static SimpleExoPlayer getPlayer(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.player;
    }

    public static void showLiveEndDialog2(ActivityGoLiveAgora activityGoLiveAgora)
    {
        activityGoLiveAgora.showLiveEndDialog();
    }

    public static boolean isError(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.isError;
    }
    public static boolean setError(ActivityGoLiveAgora activityGoLiveAgora, boolean error){
        activityGoLiveAgora. isError = error;
        return activityGoLiveAgora.isError;
    }

    public static boolean isLiveStatus(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.isLiveStatus;
    }
    public static boolean setLiveStatus(ActivityGoLiveAgora activityGoLiveAgora,boolean isLiveStatus){
        activityGoLiveAgora.isLiveStatus = isLiveStatus;
        return activityGoLiveAgora.isLiveStatus;
    }


    public static void initGiftGridViewPager(ActivityGoLiveAgora activityGoLiveAgora, Context context, List<GoLiveGiftsItem> giftsPackItems) {
        activityGoLiveAgora.initializeDBGiftGridViewPager(context, giftsPackItems);
    }

    public static void updateList2(ActivityGoLiveAgora activityGoLiveAgora, PNHistoryResult result)
    {
        activityGoLiveAgora.updateList(result);
    }

    public static HeartLayout getHeartLayout(ActivityGoLiveAgora activityGoLiveAgora)
    {
        return activityGoLiveAgora.heartLayout;
    }

    public static HeartLayout getHeartLayout2(ActivityGoLiveAgora activityGoLiveAgora)
    {
        return activityGoLiveAgora.heartLayout2;
    }

    public static HeartLayout getHeartLayout3(ActivityGoLiveAgora activityGoLiveAgora)
    {
        return activityGoLiveAgora.heartLayout3;
    }

    public static HeartLayout getHeartLayout4(ActivityGoLiveAgora activityGoLiveAgora)
    {
        return activityGoLiveAgora.heartLayout4;
    }


    public static void addCommentRandomly2(ActivityGoLiveAgora activityGoLiveAgora)
    {
        activityGoLiveAgora.addCommentRandomly();
    }

    /**
     * These wrappers run the engine-event paths from outside the class. They should be called on
     * the main thread, as the handler's own runOnUiThread calls are.
     */
    public static void callOnRemoteUserVideoMuted(ActivityGoLiveAgora activityGoLiveAgora,int uid, boolean muted){
        activityGoLiveAgora.onRemoteUserVideoMuted(uid,muted);
    }
    public static void callOnRemoteUserLeft(ActivityGoLiveAgora activityGoLiveAgora){
        activityGoLiveAgora.onRemoteUserLeft();
    }
    public static TextView getTvVideoPauseResume(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.tvVideoPauseResume;
    }


    public static Context getContext(ActivityGoLiveAgora activityGoLiveAgora){return  activityGoLiveAgora.context;}

    public static RtcEngine getRtcEngine(ActivityGoLiveAgora activityGoLiveAgora){return activityGoLiveAgora.mRtcEngine;}
    public static int getUid(ActivityGoLiveAgora activityGoLiveAgora){return activityGoLiveAgora.uid;}
    public static boolean  isRemoteUserOffline(ActivityGoLiveAgora activityGoLiveAgora){return  activityGoLiveAgora.isRemoteUserOffline;}

    public static boolean  setRemoteUserOffline(ActivityGoLiveAgora activityGoLiveAgora,boolean isRemoteUserOffline){
        activityGoLiveAgora.isRemoteUserOffline = isRemoteUserOffline;
        return activityGoLiveAgora.isRemoteUserOffline;

    }


    public static boolean setHold(ActivityGoLiveAgora activityGoLiveAgora,boolean isHold){
        activityGoLiveAgora.isHold = isHold;
        return activityGoLiveAgora.isHold;

    }
    public static RelativeLayout getRelativeListCount(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.relativeListCount;
    }

    public static TextView getTvConnectedPeople(ActivityGoLiveAgora activityGoLiveAgora) {
        return activityGoLiveAgora.tvConnectedPeople;
    }

    public static void fetchViewers2(ActivityGoLiveAgora activityGoLiveAgora){
        activityGoLiveAgora.fetchViewers();
    }
    public static TextView getTvCoinsBalance(ActivityGoLiveAgora activityGoLiveAgora){
        return  activityGoLiveAgora.tvCoinsBalance;
    }

    public static TextView getTvConnecting(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.tvConnecting;
    }

    public static void checkIfWalletBalanceLow2(ActivityGoLiveAgora activityGoLiveAgora){
        activityGoLiveAgora.checkIfWalletBalanceLow();
    }
    /**
     * Wrappers for the banner animations and the gift publish. Each behaves like its private
     * method.
     */
    public static void slideShow2(ActivityGoLiveAgora activityGoLiveAgora,View view){activityGoLiveAgora.slideShow(view);}
    public static void slideHide2(ActivityGoLiveAgora activityGoLiveAgora,View view){activityGoLiveAgora.slideHide(view);}
    public static void sendPublishGift2(ActivityGoLiveAgora activityGoLiveAgora,GoLiveGiftsItem gift, long totalSent){activityGoLiveAgora.sendPublishGift(gift,totalSent);}
    public static Animation getAnimFadein(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.animFadein;
    }
    public static LinearLayout getImgLive(ActivityGoLiveAgora activityGoLiveAgora){
        return activityGoLiveAgora.imgLive;
    }

     /**
      * Binds a remote uid's view for outside code. It returns at once if a view is already in the
      * container.
      */
     public static void  setupRemoteVideoOf(ActivityGoLiveAgora activityGoLiveAgora,int remoteUid){
        activityGoLiveAgora.setupRemoteVideo(remoteUid);

     }
    public static void updateLiveTime2(ActivityGoLiveAgora activityGoLiveAgora){
        activityGoLiveAgora.updateLiveTime();
    }
    /**
     * Screen name passed to the analytics call in onResume.
     */
    public String screenName = "Celeb Live Screen";

    private void addShowCaseTo() {

        // The showcase preference defaults to true and is set to false once the sequence starts,
        // so it appears only once.
        if (PPSharedPreference.getInstance().getSharedPreferences().getBoolean("showcase_go_live", true)) {

            List<TapTarget> listTapTargetView = new ArrayList<>();

            listTapTargetView.add(Utils.getTargetView(postBtn, context.getResources().getString(R.string.showcaseLiveCommentTitle), context.getResources().getString(R.string.showcaseLiveCommentDescription)));
            listTapTargetView.add(Utils.getTargetView(ivGiftBox, context.getResources().getString(R.string.showcaseGiftsTitle), context.getResources().getString(R.string.showcaseGiftsDescription)));

            // Walks through the comment button, then the gift box.
            new TapTargetSequence(this).targets(listTapTargetView).start();

            PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("showcase_go_live", false).apply();
        }

    }

    /**
     * Builds a looping HLS player for the stream address saved in preferences.
     */
    private void exoplayerView() {

        // Create the track selector and load control
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(ActivityGoLiveAgora.this, trackSelector, loadControl);


        simpleExoPlayerView = new SimpleExoPlayerView(this);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        // Hides the playback controls and fills the view, cropping as needed.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setMinimumHeight(rootHeight);


        // Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "exoplayer2example"), defaultBandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // HLS source for the live stream, looped and prepared on the player.
        MediaSource videoSource;
        // The value 1 passed here is the HLS minimum loadable retry count.
        videoSource = new HlsMediaSource(Uri.parse(PPSharedPreference.getInstance().getSharedPreferences().getString("pref_live_stream_url", "")),
                dataSourceFactory, 1, null, null);

        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);

        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                String logLoading = "Listener-onLoadingChanged...isLoading:" + isLoading;
                // Any change in loading marks the stream as seen, so a later 404 takes the first
                // branch in onPlayerError.
                isLiveStreamEnd = true;
                getImgLive(ActivityGoLiveAgora.this).startAnimation(getAnimFadein(ActivityGoLiveAgora.this));



            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
                String logState = "Listener-onPlayerStateChanged..." + playbackState;
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {


                // Only source errors whose message contains 404 open the end dialog. With
                // isLiveStreamEnd set, the flag is cleared each time. Otherwise isError makes the
                // dialog open only once.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());

                    if (error.getSourceException().getMessage() != null && error.getSourceException().getMessage().contains("404")) {

                        if (isLiveStreamEnd) {
                            isLiveStreamEnd = false;
                            showLiveEndDialog();
                        } else {
                            if (!isError)
                            {
                                isError = true;
                                showLiveEndDialog();
                            }
                        }
                    }
                }


                // Restart playback from the beginning after any error.
                player.stop();
                player.prepare(loopingSource);
                player.setPlayWhenReady(true);

                getImgLive(ActivityGoLiveAgora.this).clearAnimation();
                // After any error the live badge stops blinking and hearts stop appearing until
                // isLiveStatus is set again.
                isLiveStatus = false;

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

        player.setPlayWhenReady(true);
    }


    /*NO STREAM SECTION*/
    private void showLiveEndDialog() {
        // Resets the saved watch time first, so the next viewing starts at zero.
        endLiveTimer();
        final Dialog liveEndDialog = new Dialog(this);
        // The dialog cannot be cancelled, so only the OK button leaves the screen. It spans the
        // full width.
        liveEndDialog.setCancelable(false);
        liveEndDialog.setContentView(R.layout.dialog_not_live);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(liveEndDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        liveEndDialog.getWindow().setAttributes(lp);

        final Button btnOk = (Button) liveEndDialog.findViewById(R.id.btn_ok);


        final TextView txtAlertDialog = (TextView) liveEndDialog.findViewById(R.id.txt_alert_dialog);
        txtAlertDialog.setText("Live has Ended");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK clears the stream flags and the shared gift list, dismisses the dialog and
                // finishes the activity.
                isLiveStreamEnd = false;
                ActivityGoLiveAgora.this.isLiveStatus = false;
                ActivityGoLiveAgora.setListGifts(null);


                if (liveEndDialog != null && liveEndDialog.isShowing())
                    liveEndDialog.dismiss();
                finish();
            }
        });


        // show() can throw when the activity window is no longer valid, so the error is caught and
        // printed.
        try {
            liveEndDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
