/*
 * Shows one parent comment passed in through the intent, a paged list of its replies, and a
 * sticker picker for posting replies. onCreate reads the parent, then initViews finds the views,
 * fills the header via setReplyData, attaches listeners, loads the first page of replies and
 * fetches the sticker list. A reply goes out either as text from a tapped suggestion
 * (showSuggestions, callAPI, callReplyComments) or as a sticker (onGiftSelected, sendGift,
 * sendStickers, callSendLiveGiftApi). On success both paths append a locally built CommentList to
 * the adapter instead of reloading the list. The shared field commentText carries the outgoing
 * text or sticker URL, while currentPage, isLoading and isLastPage drive scroll pagination.
 */
package com.lanbera.anveshijain.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.FragmentUpfrontStickerAdapter;
import com.lanbera.anveshijain.adapter.ReplyCommentsAdapter;
import com.lanbera.anveshijain.adapter.StickerPagerAdapter;
import com.lanbera.anveshijain.adapter.SuggestionsAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentStickers;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.Comment;
import com.lanbera.anveshijain.models.CommentList;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.gifts.GiftsAllPackages;
import com.lanbera.anveshijain.models.gifts.GiftsPackItem;
import com.lanbera.anveshijain.models.sqlite.CommentsListInfo;
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.CircularTextView;
import com.razrcorp.customui.ReadMoreOption;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

/**
 * Implements the pagination retry callback, the sticker selection callback and the click listener
 * for its own views, so adapters and sticker fragments report back to this activity directly.
 */
public class ReplyCommentsActivity extends RazrActivity implements PaginationAdapterCallback, OnGiftSelectedTwo, View.OnClickListener, ContentPurchaseResponse {
    private final String TAG = "ReplyCommentActivity";
    protected Context mContext;
    /**
     * Parent comment read from the "CHAT_OBJECT" intent extra; it supplies contentId and PARENT_ID
     * and fills the header views.
     */
    private CommentsListInfo mCommentListObj;
    private CircleImageView ivChatUser;
    private TextView tvChatUserName, tvChatText, tvDateTime;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private Button btnRetry;
    private TextView txtError;
    private CircularTextView circularTextView;
    private LinearLayout ll_comment, giftsLikeComment;
    private ReplyCommentsAdapter mCommentAdapter;
    private RecyclerView rcv_comment_list;
    private ImageView ivChatImage, imgBack;
    private TextView tvNoComments;
    /**
     * Id of the parent comment; sent as parent_id with every text or sticker reply and used to
     * request the reply pages.
     */
    private String PARENT_ID;
    /**
     * Auth token from shared preferences, empty string when none is stored; onClick treats an
     * empty value as not logged in.
     */
    private String TOKEN;
    private ReadMoreOption readMoreOption;
    private String contentId;
    /**
     * Outgoing reply body: a suggestion's text or a sticker's thumb URL. Both success callbacks
     * read it again to build the local reply, so the echoed item shows whatever value it holds
     * when the response arrives.
     */
    private String commentText = "";
    private RecyclerView rcv_upfront_sticker;
    private LinearLayout linearGrid;
    private ViewPager vpGiftGrid;
    private CirclePageIndicator pagerIndicator;
    private TextView tv_delay;
    private ProgressBar pb_delay;
    private RelativeLayout relativeStickersDelay;
    private RelativeLayout llStickers;
    /**
     * Static, so the sticker price and the fetched sticker list outlive this activity; a later
     * instance of the screen reuses the list in callStickersApi without a network call.
     */
    private static String stickerPrice = "0";
    private static List<GoLiveGiftsItem> goLiveGiftsItemList;
    private List<CommentList> commentsList = new ArrayList<>();
    /**
     * Request body for text replies, cleared and refilled on each call.
     */
    private HashMap<String, String> commentHash = new HashMap<>();
    private LinearLayoutManager layoutManager;
    /**
     * Pagination state: currentPage starts at 1 and is raised by the scroll listener before each
     * next-page load; isLoading keeps loads from overlapping and isLastPage stops further
     * requests. TOTAL_PAGES is sent as a request argument and also returned to the listener as the
     * page count.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    private String screenName = "Reply On Comment Screen";
    private boolean isSubscribed = Utils.isSubscribeStickers();
    /**
     * Built in a field initializer with the activity as context; lays the upfront sticker strip
     * out horizontally.
     */
    private LinearLayoutManager upfront_sticker_Manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    /**
     * Toggles between the full sticker panel and the upfront strip. Closing the panel restores the
     * strip only when Appconstants.showUpfrontStickers is set. Opening it first asks the keyboard
     * to hide, then swaps the views 200 ms later on a Handler bound to the main looper.
     */
    private void showGifts() {
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
            if (Appconstants.showUpfrontStickers) {
                llStickers.setVisibility(View.VISIBLE);
            } else {
                llStickers.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llStickers.setVisibility(View.GONE);
                    giftsLikeComment.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Network gate for text replies; when offline only a toast is shown, nothing is sent, and
     * commentText keeps the tapped suggestion.
     */
    private void callAPI(String type) {
        if (Utils.isNetworkAvailable(mContext)) {
            callReplyComments(type);
        } else {
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    // Method to call Api to post a reply comment
    private void callReplyComments(final String type) {
        // The token is read again here, so a token saved after initViews ran is still used for
        // text replies.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        commentHash.clear();
        commentHash.put("parent_id", PARENT_ID);
        commentHash.put("content_id", contentId);
        commentHash.put("comment", commentText);
        commentHash.put("type", type);
        // The response body has its own status_code, and only 200 counts as a posted reply; any
        // other code shows the server's message.
        PostApiClient.get().replyComment(TOKEN, commentHash, "3.0.9").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseFailure(int status, String message) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {

                if (response.body() != null) {
                    if (response.body().status_code == 200) {

                        tvNoComments.setVisibility(View.GONE);
                        // Rather than refetching, a reply is built locally with the current user's
                        // first name, the sent text, a "just now" label and the type. Its other
                        // fields stay at their defaults.
                        CommentList comment = new CommentList();
                        comment.customer_name = SingletonUserInfo.getInstance().getUserDetails().first_name;
                        comment.comment = commentText;
                        comment.date_diff_for_human = "just now";
                        comment.type = type;
                        mCommentAdapter.add(comment);
                        // Scrolls to the last adapter position so the echoed reply comes into
                        // view.
                        rcv_comment_list.scrollToPosition(mCommentAdapter.getItemCount() - 1);
                        hideKeyboard();
                    } else {
                        Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts a sticker as a reply with the given quantity; sendStickers always passes "1". The
     * sticker's thumb URL goes in the comment field with type "stickers", and the TOKEN read in
     * initViews is used.
     */
    private void callSendLiveGiftApi(GoLiveGiftsItem clickedGiftItem, String count) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {

            String systemGiftUrl;
            HashMap<String, String> giftsHash = new HashMap<>();
            giftsHash.put("artist_id", "5cda8e156338905d962b9472");
            giftsHash.put("platform", "android");
            giftsHash.put("gift_id", clickedGiftItem._id);
            giftsHash.put("total_quantity", count);
            giftsHash.put("parent_id", PARENT_ID);
            giftsHash.put("content_id", contentId);
            systemGiftUrl = clickedGiftItem.thumb;
            // A null thumb becomes an empty string so the request map holds no null value.
            if (systemGiftUrl == null) {
                systemGiftUrl = "";
            }
            giftsHash.put("comment", systemGiftUrl);
            giftsHash.put("type", "stickers");
            giftsHash.put("replied_by", "customer");
            giftsHash.put("v", "3.0.9");
            PostApiClient.get().postSendGiftReplyComment(TOKEN, giftsHash, "3.0.9").enqueue(new RestCallBack<GiftsAllPackages>() {
                @Override
                public void onResponseFailure(int status, String message) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseSuccess(Response<GiftsAllPackages> response) {

                    GiftsAllPackages data = response.body();
                    if (data != null) {

                        if (data.status_code == 200) {

                            if (data.data != null) {

                                // Updates the cached wallet balance. The server's
                                // coins_after_purchase is preferred; when it is null the sticker
                                // cost is subtracted locally, e.g. a stored balance of "150" and a
                                // 20-coin sticker give "130".
                                SingletonUserInfo.getInstance().setUpWalletBalance(data.data.coins_after_purchase == null ? "" + (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - clickedGiftItem.coins) : data.data.coins_after_purchase);

                            }

                            tvNoComments.setVisibility(View.GONE);
                            // Same local echo as the text path, with type "stickers"; commentText
                            // holds the thumb URL set by sendGift.
                            CommentList comment = new CommentList();
                            comment.customer_name = SingletonUserInfo.getInstance().getUserDetails().first_name;
                            comment.comment = commentText;
                            comment.date_diff_for_human = "just now";
                            comment.type = "stickers";
                            mCommentAdapter.add(comment);
                            rcv_comment_list.scrollToPosition(mCommentAdapter.getItemCount() - 1);
                            hideKeyboard();

                            // Users flagged EPU whose mobile is not yet verified get a
                            // verification dialog after sending. When it completes, its message is
                            // shown and a "balanceUpdated" broadcast is sent.
                            if (SingletonUserInfo.getInstance().isCustomerEPU() && !SingletonUserInfo.getInstance().getIsMobileVerified()) {
                                Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnimTwo);
                                Utils.showMobileVerifyDialog(mContext, dialog, false, false, new Utils.CallbackWithMsg() {
                                    @Override
                                    public void onTaskCompleted(String message) {
                                        Utils.showCustomToast(mContext, message);
                                        mContext.sendBroadcast(new Intent("balanceUpdated"));
                                    }
                                });
                            }

                        } else {
                            Toast.makeText(mContext, data.message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, data.message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stickers come from one of three sources, in order: the static list from an earlier fetch,
     * then the network, then, only when the request fails, the rows stored in the local database.
     * When the request fails and no stored rows exist, the retry overlay is shown.
     */
    private void callStickersApi() {
        if (goLiveGiftsItemList != null && goLiveGiftsItemList.size() > 0) {
            initializeDBGiftGridViewPager(mContext, goLiveGiftsItemList);
        } else {
            ApiClient.get().
                    postGiftData("5cda8e156338905d962b9472", "android", "all", "stickers", "3.0.9").enqueue(new RestCallBack<GiftsAllPackages>() {
                @Override
                public void onResponseFailure(int status, String message) {
                    if (SqliteDBHandler.getInstance().getGiftByType("stickers") != null && SqliteDBHandler.getInstance().getGiftByType("stickers").size() > 0) {
                        initializeDBGiftGridViewPager(mContext, SqliteDBHandler.getInstance().getGiftByType("stickers"));
                    } else {
                        showRetry();
                    }
                }

                @Override
                public void onResponseSuccess(Response<GiftsAllPackages> response) {
                    if (response.body() != null && response.body().data != null) {
                        // The price is kept even when the list is empty; the subscribe dialog in
                        // onClick shows it.
                        stickerPrice = response.body().data.stickers_price;
                        if (response.body().data.list != null && response.body().data.list.size() > 0) {
                            // Old sticker rows are deleted before the loop writes each fresh item,
                            // so the stored rows match this response and the failure path can fall
                            // back to them later.
                            SqliteDBHandler.getInstance().deleteGiftByType("stickers");
                            goLiveGiftsItemList = new ArrayList<>();
                            for (GiftsPackItem obj : response.body().data.list) {
                                GoLiveGiftsItem goLiveGiftsItem = new GoLiveGiftsItem();
                                goLiveGiftsItem._id = obj._id;
                                goLiveGiftsItem.thumb = obj.photo.thumb;
                                goLiveGiftsItem.coins = obj.coins;
                                goLiveGiftsItem.type = obj.type;
                                goLiveGiftsItemList.add(goLiveGiftsItem);
                                SqliteDBHandler.getInstance().insertData(4, goLiveGiftsItem);
                            }
                            if (goLiveGiftsItemList.size() > 0) {
                                initializeDBGiftGridViewPager(mContext, goLiveGiftsItemList);
                            }
                        }
                        // Runs whenever the body and data are present, even with an empty list, so
                        // the loading overlay always fades out after a successful response.
                        causeDelay();
                    }
                }
            });
        }
    }

    /**
     * Blocks the sticker area for about two seconds. The overlay becomes clickable so it consumes
     * taps, shows the spinner at half opacity, waits one second, fades to transparent over one
     * second, and stops taking taps only in the end action.
     */
    private void causeDelay() {
        relativeStickersDelay.setClickable(true);
        tv_delay.setVisibility(View.GONE);
        pb_delay.setVisibility(View.VISIBLE);
        relativeStickersDelay.setAlpha(0.5F);
        relativeStickersDelay.animate()
                .alpha(0.0F)
                .setDuration(1*1000)
                .setStartDelay(1*1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        relativeStickersDelay.setClickable(false);
                    }
                })
                .start();
    }

    /**
     * Leaves the overlay fully opaque and tappable with the retry label showing; a tap on tv_delay
     * reaches onClick, which calls callStickersApi again.
     */
    private void showRetry() {
        tv_delay.setVisibility(View.VISIBLE);
        pb_delay.setVisibility(View.GONE);
        relativeStickersDelay.setAlpha(1.0F);
        relativeStickersDelay.setClickable(true);
    }

    /**
     * Called by the upfront strip adapter and the pager fragments when a sticker is tapped; it
     * checks the network first and then rejects a null selection.
     */
    @Override
    public void onGiftSelected(GoLiveGiftsItem clickedGiftItem) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (clickedGiftItem != null) {
                sendGift(clickedGiftItem);
            } else {
                Toast.makeText(mContext, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the thumb URL, or an empty string for a null item, a null thumb or an empty thumb;
     * callers treat the empty string as an error.
     */
    private String getGiftUrl(GoLiveGiftsItem clickedGiftItem) {
        String giftUrl = "";
        if (clickedGiftItem != null && clickedGiftItem.thumb != null && clickedGiftItem.thumb.length() > 0) {
            giftUrl = clickedGiftItem.thumb;
        }
        return giftUrl;
    }

    /**
     * Paid stickers need enough coins. An empty wallet string counts as 0, so a sticker costing 10
     * with balance "5" or "" opens the recharge dialog, while balance "10" passes. Stickers
     * costing 0 skip the balance check, and both paths need a non-empty thumb URL.
     */
    private void sendGift(GoLiveGiftsItem clickedGiftItem) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {

            String systemGiftUrl = getGiftUrl(clickedGiftItem);

            if (clickedGiftItem.coins > 0) {
                long balance = 0;
                String walletBalance = SingletonUserInfo.getInstance().getWalletBalance();
                if (!walletBalance.isEmpty()) {
                    balance = Long.parseLong(walletBalance);
                }

                if (balance >= clickedGiftItem.coins) {
                    if (!systemGiftUrl.isEmpty()) {

                        // The URL becomes commentText so the empty check in sendStickers and the
                        // local echo after success both use it.
                        commentText = systemGiftUrl;
                        hideKeyboard();
                        sendStickers(clickedGiftItem);
                        // The overlay starts right after the request is queued, whatever its
                        // outcome, so the next sticker tap is blocked for about two seconds.
                        causeDelay();

                    } else {
                        Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utils.AlertDialogRechargeCoins(this, "Recharge", "Not Enough Coins", "Please recharge and try again");
                }
            } else {
                // Free stickers follow the same steps as paid ones, without touching the balance.
                if (!systemGiftUrl.isEmpty()) {

                    commentText = systemGiftUrl;
                    hideKeyboard();
                    sendStickers(clickedGiftItem);
                    causeDelay();
                } else {
                    Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Utils.showNotLoggedInDialog(this);
        }
    }

    /**
     * Refuses a blank commentText. When contentId is null nothing is sent and no message is shown.
     */
    private void sendStickers(GoLiveGiftsItem clickedGiftItem) {
        if (commentText.trim().isEmpty()) {
            Toast.makeText(mContext, "Please enter proper message.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (contentId != null) {
            callSendLiveGiftApi(clickedGiftItem, "1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the app returns while the full panel is open, the panel is collapsed and the strip
        // shown, without the Appconstants.showUpfrontStickers check that showGifts and
        // onBackPressed make.
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
            llStickers.setVisibility(View.VISIBLE);
        }

        // Records a screen view under screenName.
        Utils.setFirebaseAndGA(screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_reply_comment_two);

        // mContext must be set before initViews, because the view setup and every callback it
        // schedules use it.
        mContext = ReplyCommentsActivity.this;
        if (getIntent() != null) {
            mCommentListObj = getIntent().getParcelableExtra("CHAT_OBJECT");
            // The parent comment supplies both ids used by the reply and gift requests.
            contentId = mCommentListObj.contentId;
            PARENT_ID = mCommentListObj._id;
        }
        initViews();
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view it does
     * nothing.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Finds all views before setReplyData and setListeners use them, and sets the adapter before
     * loadFirstPage so its callback has a list to add to. Stickers are requested even when
     * offline, since a failed request falls back to the database.
     */
    private void initViews() {
        //        To set up readmore and readless link
        readMoreOption = new ReadMoreOption.Builder(mContext).build();

        // Read once here; callSendLiveGiftApi and onClick use this value.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        ivChatUser = findViewById(R.id.imgUser);
        tvChatUserName = findViewById(R.id.txtUserName);
        tvChatText = findViewById(R.id.chat_text);
        ivChatImage = findViewById(R.id.iv_chat_image_reply);
        tvDateTime = findViewById(R.id.tvDateTime);


//        Empty State Views
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        btnRetry = (Button) findViewById(R.id.error_btn_retry);
        txtError = (TextView) findViewById(R.id.error_txt_cause);
        circularTextView = (CircularTextView) findViewById(R.id.circularTextView);

//        Comment view XML
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        rcv_comment_list = findViewById(R.id.recycle_newsComment);

        imgBack = findViewById(R.id.imgBack);
        tvNoComments = findViewById(R.id.tvNoComments);

        circularTextView = (CircularTextView) findViewById(R.id.circularTextView);
        giftsLikeComment = (LinearLayout) findViewById(R.id.gifts_like_comment);
        rcv_upfront_sticker = findViewById(R.id.rcv_upfront_sticker);
        giftsLikeComment.setOnClickListener(this);
        relativeStickersDelay = findViewById(R.id.relative_stickers_delay);
        tv_delay = findViewById(R.id.tv_delay);
        tv_delay.setOnClickListener(this);
        pb_delay = findViewById(R.id.pb_delay);
        llStickers = findViewById(R.id.llStickers);
        // The coin view is hidden here, so the linear_coin case in onClick has no visible view to
        // tap.
        findViewById(R.id.linear_coin).setVisibility(View.GONE);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        vpGiftGrid = findViewById(R.id.vp_gift_grid);

        // The strip and reply lists each get their own layout manager; the reply manager is passed
        // to PaginationScrollListener in setListeners.
        rcv_upfront_sticker.setLayoutManager(upfront_sticker_Manager);
        rcv_upfront_sticker.setHasFixedSize(true);

        rcv_comment_list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mContext);
        rcv_comment_list.setLayoutManager(layoutManager);
        mCommentAdapter = new ReplyCommentsAdapter(this);

        rcv_comment_list.setAdapter(mCommentAdapter);

        setReplyData();
        setListeners();

        if (Utils.isNetworkAvailable(mContext)) {
            loadFirstPage();
        } else {
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        callStickersApi();

        showSuggestions();
    }

    /**
     * Builds both sticker views from one list. The strip gets the first min(size, 10) items,
     * indexed from 0. The pager gets every item split into pages of twelve. With 30 stickers the
     * strip shows 10 and the pager has pages of 12, 12 and 6, so the indicator is shown. With 12
     * stickers there is a single page and the indicator is hidden. An empty list hides the strip
     * and creates no pages.
     */
    private void initializeDBGiftGridViewPager(Context context, List<GoLiveGiftsItem> goLiveGiftsItemList) {
        tv_delay.setVisibility(View.GONE);
        int scrollingViewPageItemCount = 12;
        List<FragmentStickers> fragmentsLandscape = new ArrayList<>();
        Iterator<GoLiveGiftsItem> iterator = goLiveGiftsItemList.iterator();
        int upfrontCount = goLiveGiftsItemList.size() <= 10 ? goLiveGiftsItemList.size() : 10;
        int i = 0;
        List<GridItemsCopy> gridItemsCopyList = new ArrayList<>();
        while (i < upfrontCount) {
            GridItemsCopy gridItemsCopy = new GridItemsCopy(i, goLiveGiftsItemList.get(i));
            gridItemsCopyList.add(gridItemsCopy);
            i++;
        }
        if (gridItemsCopyList.size() != 0) {
            // The cast needs the passed context to be this activity, which is what every caller
            // passes as mContext.
            FragmentUpfrontStickerAdapter fragmentUpfrontAdapter = new FragmentUpfrontStickerAdapter(context, gridItemsCopyList, (OnGiftSelectedTwo) context);
            rcv_upfront_sticker.setAdapter(fragmentUpfrontAdapter);
            // Even with items, the strip shows only when Appconstants.showUpfrontStickers is set.
            if (Appconstants.showUpfrontStickers)
                llStickers.setVisibility(View.VISIBLE);
            else llStickers.setVisibility(View.GONE);
        } else {
            llStickers.setVisibility(View.GONE);
        }

        // Split all stickers into pages of twelve for the pager
        while (iterator.hasNext()) {
            List<GridItemsCopy> gridItems = new ArrayList<>();
            for (int j = 0; j < scrollingViewPageItemCount; j++) {
                // The last page stops filling when the iterator runs out, so it can hold fewer
                // than twelve items.
                if (iterator.hasNext()) {
                    GoLiveGiftsItem dbSystemGiftsModel = iterator.next();
                    // Index j restarts at 0 on each page, giving the item's position within its
                    // page.
                    GridItemsCopy gridItemsCopy = new GridItemsCopy(j, dbSystemGiftsModel);
                    gridItems.add(gridItemsCopy);
                }
            }
            GridItemsCopy[] gridItemsCopies = gridItems.toArray(new GridItemsCopy[0]);
            FragmentStickers fragmentStickers = new FragmentStickers(gridItemsCopies, ReplyCommentsActivity.this, (OnGiftSelectedTwo) context);
            fragmentsLandscape.add(fragmentStickers);
        }

        StickerPagerAdapter giftPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), fragmentsLandscape);
        vpGiftGrid.setAdapter(giftPagerAdapter);
        // The indicator is attached only when there are two or more pages.
        if (vpGiftGrid.getAdapter().getCount() > 1) {
            pagerIndicator.setViewPager(vpGiftGrid);
        } else {
            pagerIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Requests currentPage, which is 1 on the first call. On success the replies are added to the
     * adapter and commentsList points at this page's list; an empty body or list shows the "no
     * comments" view.
     */
    private void loadFirstPage() {
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.get().
                getReplyForNode("5cda8e156338905d962b9472", "android", PARENT_ID, currentPage, TOTAL_PAGES, "3.0.9")
                .enqueue(new RestCallBack<Comment>() {
                    @Override
                    public void onResponseFailure(int status, String message) {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);

                        // On failure the "no comments" view appears only when nothing is listed
                        // yet, so replies already shown stay visible.
                        if (mCommentAdapter.getItemCount() == 0)
                            tvNoComments.setVisibility(View.VISIBLE);
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, message);

                    }

                    @Override
                    public void onResponseSuccess(Response<Comment> response) {
                        progressBar.setVisibility(View.GONE);

                        if (response.body() != null && response.body().data.list.size() > 0) {
                            tvNoComments.setVisibility(View.GONE);
                            commentsList = response.body().data.list;
                            mCommentAdapter.addAll(response.body().data.list);

                            // With currentPage 1 and TOTAL_PAGES 5 this test is false on the first
                            // load; here an empty result does not set isLastPage.
                            if (currentPage > TOTAL_PAGES)
                                isLastPage = true;
                        } else {
                            tvNoComments.setVisibility(View.VISIBLE);
                        }

                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    }
                });
    }

    /**
     * Called after the scroll listener has raised currentPage, or by retryPageLoad without raising
     * it, which requests the same page again.
     */
    private void loadNextPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.VISIBLE);

            ApiClient.get().
                    getReplyForNode("5cda8e156338905d962b9472", "android", PARENT_ID, currentPage, TOTAL_PAGES, "3.0.9")
                    .enqueue(new RestCallBack<Comment>() {
                        @Override
                        public void onResponseFailure(int status, String message) {

                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                            progressBar.setVisibility(View.GONE);
                            if (mCommentAdapter.getItemCount() == 0)
                                tvNoComments.setVisibility(View.VISIBLE);
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, message);
                        }

                        @Override
                        public void onResponseSuccess(Response<Comment> response) {
                            progressBar.setVisibility(View.GONE);
                            // Clearing isLoading lets the scroll listener ask for another page.
                            isLoading = false;
                            if (response.body() != null && response.body().data.list.size() > 0) {
                                tvNoComments.setVisibility(View.GONE);
                                mCommentAdapter.addAll(response.body().data.list);
                                commentsList = response.body().data.list;
                                // Stops paging when the loaded page equals the server's
                                // paginate_data.total, e.g. loading page 3 of a total of 3. An
                                // empty page also ends paging.
                                if (currentPage == (response.body().data.paginate_data.total))
                                    isLastPage = true;
                            } else {
                                isLastPage = true;
                            }

                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");

                        }
                    });
        } else {
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the header from the parent comment. Type "text" shows the text with a read-more link
     * on a bordered background. Type "stickers" hides the text and loads the comment as an image
     * URL. Other non-empty types fall through the switch with no change. A null type sets the text
     * without changing visibility, and a null comment shows "NA".
     */
    private void setReplyData() {
        if (mCommentListObj != null) {

            if (null != mCommentListObj.comment) {
                if (null != mCommentListObj.type) {
                    if (mCommentListObj.type.length() > 0) {

                        switch (mCommentListObj.type) {

                            case "text":
                                tvChatText.setVisibility(View.VISIBLE);
                                ivChatImage.setVisibility(View.GONE);
                                TextViewUtils.setText(tvChatText, String.valueOf(mCommentListObj.comment));
                                readMoreOption.addReadMoreTo(tvChatText, mCommentListObj.comment);
                                ll_comment.setBackground(mContext.getResources().getDrawable(R.drawable.linear_border_comment));
                                break;

                            case "stickers":
                                tvChatText.setVisibility(View.GONE);
                                ivChatImage.setVisibility(View.VISIBLE);
                                Glide.with(mContext).load(mCommentListObj.comment).into(ivChatImage);
                                ll_comment.setBackground(null);
                                break;

                        }

                    }

                } else {
                    TextViewUtils.setText(tvChatText, String.valueOf(mCommentListObj.comment));
                    readMoreOption.addReadMoreTo(tvChatText, mCommentListObj.comment);
                }


            } else {
                TextViewUtils.setText(tvChatText, "NA");
            }

            ViewUtils.setText(tvDateTime, mCommentListObj.date_diff_for_human != null ? mCommentListObj.date_diff_for_human : " ");
            // A missing or empty first name is shown as "Anonymous".
            if (mCommentListObj.first_name != null && mCommentListObj.first_name.length() > 0) {
                ViewUtils.setText(tvChatUserName, mCommentListObj.first_name);
            } else
                ViewUtils.setText(tvChatUserName, "Anonymous");

            // A profile picture is shown when present; otherwise a red circle shows the first
            // letter of the display name.
            if (mCommentListObj.picture != null && mCommentListObj.picture.length() > 0) {
                circularTextView.setVisibility(View.GONE);
                ivChatUser.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(ivChatUser, mCommentListObj.picture);
            } else {
                ivChatUser.setVisibility(View.GONE);
                circularTextView.setVisibility(View.VISIBLE);
                String displayName = mCommentListObj.first_name != null && mCommentListObj.first_name.length() > 0 ? mCommentListObj.first_name : "Anonymous";
                // The display name is never empty here, so taking its first character is in range;
                // "Anonymous" gives "A".
                String first_letter = (String) displayName.subSequence(0, 1);
                circularTextView.setStrokeWidth(1);
                circularTextView.setStrokeColor("#e30613");
                circularTextView.setText(first_letter);
                circularTextView.setSolidColor("#e30613");
            }

        }
    }

    private void setListeners() {
        imgBack.setOnClickListener(this);

        // The listener reads isLoading and isLastPage through these overrides before asking for
        // more.
        rcv_comment_list.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadNextPage() {
                // Sets isLoading and raises currentPage before the request, then calls the
                // activity's method, qualified with ReplyCommentsActivity.this because the
                // listener's method has the same name.
                isLoading = true;
                currentPage += 1;
                ReplyCommentsActivity.this.loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // The "more" control opens or closes the full sticker panel.
        findViewById(R.id.tv_stickers_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifts();
            }
        });

    }

    /**
     * Tapping a suggestion posts it at once as a text reply when the user is logged in and
     * contentId is known. A logged-out user gets the login dialog; a null contentId sends nothing.
     */
    private void showSuggestions() {
        RecyclerView suggestionsRv = findViewById(R.id.rv_suggestions);
        suggestionsRv.setAdapter(new SuggestionsAdapter(this, new SuggestionsAdapter.Listener() {
            @Override
            public void onSuggestionClicked(String suggestion) {
                commentText = suggestion;
                if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    if (contentId != null) {
                        callAPI("text");
                    }
                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
            }
        }));
    }

    /**
     * With the full sticker panel open, Back only closes it and restores the strip per
     * Appconstants.showUpfrontStickers. Otherwise the keyboard is hidden and the activity handles
     * Back as usual.
     */
    @Override
    public void onBackPressed() {
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
            if (Appconstants.showUpfrontStickers)
                llStickers.setVisibility(View.VISIBLE);
            else llStickers.setVisibility(View.GONE);
        } else {
            hideKeyboard();
            super.onBackPressed();
        }
    }

    /**
     * Adapter retry callback; reloads currentPage without raising it.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    @Override
    public void onClick(View clickedView) {
        // tv_delay retries the sticker fetch, imgBack acts like the Back key, and linear_coin
        // opens the subscribe dialog with stickerPrice when a token is stored, otherwise the login
        // dialog.
        switch (clickedView.getId()) {
            case R.id.tv_delay:
                callStickersApi();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.linear_coin:
                if (TOKEN.length() > 0) {
                    Utils.showDialogSubscribe(mContext, stickerPrice);
                } else {
                    Utils.showNotLoggedInDialog(mContext);
                }
                break;
        }
    }

    @Override
    public void contentPurchaseResponse(boolean isPurchased, int success) {

    }
}
