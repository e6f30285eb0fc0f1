/*
 * Shows the comments for one piece of content. Comments are fetched from the server page by page
 * and copied into a local store through SqliteDBHandler, and the screen falls back to those stored
 * rows when the network or the server returns nothing. Users post text comments by tapping
 * suggestions, or send stickers picked from a horizontal upfront row or a paged grid. After a
 * successful post, a local row is put at the top of the list and the stored comment count for the
 * content goes up by one. The scroll listener and the asynchronous callbacks share the fields
 * currentPage, isLoading, isLastPage and isPostSuccess. launch sets
 * Appconstants.COMMENTS_OPENED_FROM, which later decides which stored content record gets its
 * count updated.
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
import com.lanbera.anveshijain.adapter.FragmentChatAdapter;
import com.lanbera.anveshijain.adapter.FragmentUpfrontStickerAdapter;
import com.lanbera.anveshijain.adapter.StickerPagerAdapter;
import com.lanbera.anveshijain.adapter.SuggestionsAdapter;
import com.lanbera.anveshijain.adapter.VideosAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentStickers;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.Comment;
import com.lanbera.anveshijain.models.CommentList;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.gifts.GiftsAllPackages;
import com.lanbera.anveshijain.models.gifts.GiftsPackItem;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.CommentsListInfo;
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;
import com.lanbera.anveshijain.models.sqlite.VideoBucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own pagination retry callback, click listener, sticker-selection listener and
 * purchase-result listener, so the adapters and fragments it creates report back to this instance.
 */
public class CommentsActivity extends RazrActivity implements PaginationAdapterCallback, View.OnClickListener, OnGiftSelectedTwo, ContentPurchaseResponse {
    private final String TAG = CommentsActivity.class.getSimpleName();
    Context mContext;
    String contentId;
    /**
     * commentText holds the text being posted, either a tapped suggestion or a sticker URL.
     * callPostComments, callSendLiveGiftApi, saveCommentIntoDB and the analytics calls all read
     * it, so it must be set before callAPI or sendStickers. BUCKET_ID and contentId together scope
     * the cached comment rows.
     */
    private String commentText = "", BUCKET_ID;
    /**
     * Replaced by the server list of whichever page arrived last; it is not a running total of
     * everything shown.
     */
    private ArrayList<CommentList> commentsList = new ArrayList<>();
    /**
     * Rebuilt for each page with only the rows that have non-empty comment text; these rows are
     * what the adapter receives.
     */
    List<CommentsListInfo> dbCommentsList = new ArrayList<>();

    LinearLayoutManager layoutManager;
    RecyclerView rcv_comment_list;
    FragmentChatAdapter chatAdapter;
    /**
     * Reused across posts; each post overwrites the content_id, comment and type keys before
     * sending.
     */
    HashMap<String, String> commentHash = new HashMap<>();
    ProgressBar pb_delay;
    TextView tv_delay;
    RelativeLayout relativeStickersDelay;
    /**
     * Auth token read from shared preferences under "auth_token", or "" when absent; onClick
     * treats an empty token as not logged in.
     */
    private String TOKEN;

    /**
     * Pagination Start
     */
    private static final int PAGE_START = 1;
    ProgressBar progressBar;
    LinearLayout errorLayout;
    Button btnRetry;
    TextView txtError;
    RelativeLayout llStickers;
    /**
     * While isLoading is true, the scroll listener requests no more pages; isLastPage stops paging
     * entirely. Both are cleared or set in the network callbacks.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * TOTAL_PAGES is passed to the server as the second paging argument and is also what the
     * scroll listener reports as the page count.
     */
    private int TOTAL_PAGES = 5;
    /**
     * The scroll listener raises currentPage before a request, and the failure and offline paths
     * lower it again.
     */
    private int currentPage = PAGE_START;
    /**
     * Holds the most recent comment-list request so onBackPressed can cancel it before the screen
     * finishes.
     */
    Call<Comment> commentCall;
    ImageView imgUser;
    /**
     * Static, so it is shared by every instance; it comes from the "SELECTED_POSITION" extra with
     * 0 as the default.
     */
    public static int SELECTED_POSITION;
    /**
     * Static list read from the "CONTENT_OBJECT" serializable extra in onCreate.
     */
    public static ArrayList<BucketInnerContent> CONTENT_OBJECT;
    LinearLayout giftsLikeComment;
    LinearLayout imgDialogClose;
    TextView tvNoComments;
    /**
     * Static default "0", overwritten by stickers_price from the sticker response and passed to
     * the subscribe dialog.
     */
    public static String stickerPrice = "0";
    /**
     * Read from Utils when the activity object is built, set to true by contentPurchaseResponse,
     * and checked by sendGift_Old.
     */
    boolean isSubscribed = Utils.isSubscribeStickers();
    String screenName = "Comment Screen";
    RecyclerView rcv_upfront_sticker;
    /**
     * Horizontal manager for the upfront sticker row, built as a field with this activity as its
     * context.
     */
    LinearLayoutManager upfront_sticker_Manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    /**
     * Static, so the sticker list outlives this screen; callStickersApi skips the network whenever
     * the list is already non-empty.
     */
    static List<GoLiveGiftsItem> goLiveGiftsItemList;
    CirclePageIndicator pagerIndicator;
    ViewPager vpGiftGrid;
    /**
     * True while a comment post is in flight; callAPI refuses to start another until a callback
     * sets it back to false.
     */
    private boolean isPostSuccess;
    /**
     * Set by updateCommentCountInDb; onBackPressed uses it to report the list position of the
     * content and then clears it.
     */
    boolean commentAdded = false;
    /**
     * Taken from the "BUCKET_CODE" extra; used in analytics events and as the key for looking up
     * the stored bucket content.
     */
    String BUCKET_TYPE;

    /**
     * Starts the screen with the content and bucket extras. The caller's position is stored as
     * "POSITION" and is later copied to Appconstants.POSITION_COMMENT_ADDED if a comment was
     * added.
     */
    public static void launch(Context activityContext, String contentId, String bucketCode, String bucketId, int position, String commentsOpenedFrom) {

        Intent intent = new Intent(activityContext, CommentsActivity.class);
        intent.putExtra("CONTENT_ID", contentId);
        intent.putExtra("BUCKET_CODE", bucketCode);
        intent.putExtra("BUCKET_ID", bucketId);
        intent.putExtra("POSITION", position);
        activityContext.startActivity(intent);

        // updateCommentCountInDb compares this static value with VideosAdapter's simple name: a
        // match updates the stored video content, and any other value updates the stored bucket
        // content.
        Appconstants.COMMENTS_OPENED_FROM = commentsOpenedFrom;
    }

    /**
     * The layout has to be set before initViews, because initViews looks up views and immediately
     * starts the comment and sticker requests using the extras read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.like_comment_listview);
        mContext = this;

        if (getIntent() != null) {
            contentId = getIntent().getStringExtra("CONTENT_ID");
            BUCKET_ID = getIntent().getStringExtra("BUCKET_ID");
            BUCKET_TYPE = getIntent().getStringExtra("BUCKET_CODE");
            SELECTED_POSITION = getIntent().getIntExtra("SELECTED_POSITION", 0);
            CONTENT_OBJECT = (ArrayList<BucketInnerContent>) getIntent().getExtras().getSerializable("CONTENT_OBJECT");
        }
        initViews();
    }

    /**
     * Performing a Retrofit API Call to fetch the comments list
     */
    private void loadFirstPage() {

        progressBar.setVisibility(View.VISIBLE);
        // Resetting to 1 makes a reload start over; the scroll listener counts up from here.
        currentPage = 1;
        commentCall = ApiClient.get().getCommentsForNode("5cda8e156338905d962b9472", "android", contentId, currentPage, TOTAL_PAGES, "3.0.9");
        commentCall.enqueue(new RestCallBack<Comment>() {
            @Override
            public void onResponseSuccess(Response<Comment> response) {
                progressBar.setVisibility(View.GONE);

                if (response.body() != null) {

                    if (response.body().data.list.size() > 0) {
                        tvNoComments.setVisibility(View.GONE);

                        // Clears the existing rows and resets isLastPage only when the adapter
                        // already has items, so a reload can page again from the start.
                        if (chatAdapter.getItemCount() > 0) {
                            commentsList.clear();
                            chatAdapter.clear();
                            chatAdapter.notifyDataSetChanged();
                            isLastPage = false;
                        }

                        commentsList = response.body().data.list;
                        // Cached rows for this bucket and content are deleted before the fresh
                        // page is inserted, so stale comments from an earlier visit are not mixed
                        // in.
                        SqliteDBHandler.getInstance().deleteCommentsDataById(BUCKET_ID, contentId);
                        dbCommentsList = new ArrayList<>();
                        // Each server comment is copied into a row. Null user fields become "",
                        // and missing stats give 0 replies.
                        for (int i = 0; i < commentsList.size(); i++) {
                            CommentsListInfo commentsListInfo = new CommentsListInfo();
                            commentsListInfo.bucketId = BUCKET_ID;
                            commentsListInfo.contentId = contentId;
                            commentsListInfo._id = commentsList.get(i)._id;
                            commentsListInfo.comment = commentsList.get(i).comment;
                            commentsListInfo.type = commentsList.get(i).type;
                            commentsListInfo.date_diff_for_human = commentsList.get(i).date_diff_for_human;
                            commentsListInfo.status = commentsList.get(i).status;
                            commentsListInfo.replied_by = commentsList.get(i).replied_by;
                            commentsListInfo.commented_by = commentsList.get(i).commented_by;

                            if (commentsList.get(i).user != null) {
                                commentsListInfo.email = commentsList.get(i).user.email != null ? commentsList.get(i).user.email : "";
                                commentsListInfo.first_name = commentsList.get(i).user.first_name != null ? commentsList.get(i).user.first_name : "";
                                commentsListInfo.last_name = commentsList.get(i).user.last_name != null ? commentsList.get(i).user.last_name : "";
                                commentsListInfo.picture = commentsList.get(i).user.picture != null ? commentsList.get(i).user.picture : "";
                                commentsListInfo.gender = commentsList.get(i).user.gender != null ? commentsList.get(i).user.gender : "";
                            }
                            if (commentsList.get(i).stats != null) {
                                commentsListInfo.replies = commentsList.get(i).stats.replies;
                            } else {
                                commentsListInfo.replies = 0;
                            }
                            // Rows whose comment text is empty are neither shown nor cached; for
                            // example, a page of 5 comments with one empty text adds 4 rows.
                            if (commentsListInfo.comment.length()>0){
                                dbCommentsList.add(commentsListInfo);
                                SqliteDBHandler.getInstance().insertData(8, commentsListInfo);
                            }
                        }

                        if (dbCommentsList.size() > 0) {
                            chatAdapter.addAll(dbCommentsList);
                        }

                        // currentPage is 1 at this point and TOTAL_PAGES is 5, so this is false
                        // and further pages are left to loadNextPage.
                        if (currentPage > TOTAL_PAGES) {
                            isLastPage = true;
                        }
                        // Records a success event tagged with the page number through
                        // Utils.sendEventGA.
                        Utils.sendEventGA(screenName,
                                "API Pagination Number " + currentPage, "Success");

                    } else {

                        // An empty server list falls back to the cache. First it checks that the
                        // store under key 8 has any rows at all, then it looks for rows of this
                        // bucket and content.
                        if ((SqliteDBHandler.getInstance().readAllData(8) != null) && (SqliteDBHandler.getInstance().getRowCount(8) > 0)) {

                            if (SqliteDBHandler.getInstance().getCommentsListByBucketCode(BUCKET_ID, contentId).size() > 0) {
                                // This local list shadows the field; the field keeps whatever it
                                // held before.
                                final List<CommentsListInfo> dbCommentsList = SqliteDBHandler.getInstance().getCommentsListByBucketCode(BUCKET_ID, contentId);
                                chatAdapter.addAll(dbCommentsList);
                            } else {
                                tvNoComments.setVisibility(View.VISIBLE);
                            }

                        } else {
                            tvNoComments.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null body shows the "no comments" text without consulting the cache.
                    tvNoComments.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseFailure(int code, String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                Utils.sendEventGA(screenName,
                        "API Pagination Number " + currentPage, errorMsg);

                if ((SqliteDBHandler.getInstance().readAllData(8) != null) && (SqliteDBHandler.getInstance().getRowCount(8) > 0)) {
                    if (SqliteDBHandler.getInstance().getCommentsListByBucketCode(BUCKET_ID, contentId).size() > 0) {
                        final List<CommentsListInfo> dbCommentsList = SqliteDBHandler.getInstance().getCommentsListByBucketCode(BUCKET_ID, contentId);
                        chatAdapter.addAll(dbCommentsList);
                    } else {
                        tvNoComments.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (chatAdapter.getItemCount() == 0) {
                        tvNoComments.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Requests currentPage, which the scroll listener has already raised, and appends the rows. On
     * failure or when offline it lowers currentPage again, so the next scroll asks for the same
     * page.
     */
    private void loadNextPage() {

        if (Utils.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            commentCall = ApiClient.get().getCommentsForNode("5cda8e156338905d962b9472", "android", contentId, currentPage, TOTAL_PAGES, "3.0.9");
            commentCall.enqueue(new RestCallBack<Comment>() {
                @Override
                public void onResponseSuccess(Response<Comment> response) {
                    progressBar.setVisibility(View.GONE);
                    // Clearing isLoading lets the scroll listener ask for another page.
                    isLoading = false;
                    if (response.body() != null && response.body().data.list.size() > 0) {
                        tvNoComments.setVisibility(View.GONE);

                        // Unlike the first page, no cached rows are deleted here; the new rows are
                        // added to the store on top of those already saved.
                        commentsList = response.body().data.list;

                        dbCommentsList = new ArrayList<>();
                        for (int i = 0; i < commentsList.size(); i++) {
                            CommentsListInfo commentsListInfo = new CommentsListInfo();
                            commentsListInfo.bucketId = BUCKET_ID;
                            commentsListInfo.contentId = contentId;
                            commentsListInfo._id = commentsList.get(i)._id;
                            commentsListInfo.comment = commentsList.get(i).comment;
                            commentsListInfo.type = commentsList.get(i).type;
                            commentsListInfo.date_diff_for_human = commentsList.get(i).date_diff_for_human;
                            commentsListInfo.status = commentsList.get(i).status;
                            commentsListInfo.replied_by = commentsList.get(i).replied_by;
                            commentsListInfo.commented_by = commentsList.get(i).commented_by;

                            if (commentsList.get(i).user != null) {
                                commentsListInfo.email = commentsList.get(i).user.email != null ? commentsList.get(i).user.email : "";
                                commentsListInfo.first_name = commentsList.get(i).user.first_name != null ? commentsList.get(i).user.first_name : "";
                                commentsListInfo.last_name = commentsList.get(i).user.last_name != null ? commentsList.get(i).user.last_name : "";
                                commentsListInfo.picture = commentsList.get(i).user.picture != null ? commentsList.get(i).user.picture : "";
                                commentsListInfo.gender = commentsList.get(i).user.gender != null ? commentsList.get(i).user.gender : "";
                            }
                            if (commentsList.get(i).stats != null) {
                                commentsListInfo.replies = commentsList.get(i).stats.replies;
                            } else {
                                commentsListInfo.replies = 0;
                            }
                            if (commentsListInfo.comment.length()>0){
                                dbCommentsList.add(commentsListInfo);
                                SqliteDBHandler.getInstance().insertData(8, commentsListInfo);
                            }
                        }
                        if (dbCommentsList.size() > 0) {
                            chatAdapter.addAll(dbCommentsList);
                        }
                        // Paging ends when the requested page equals paginate_data.total; for
                        // example, with a total of 3, fetching page 3 sets isLastPage.
                        if (currentPage == response.body().data.paginate_data.total)
                            isLastPage = true;
                        Utils.sendEventGA(screenName,
                                "API Pagination Number " + currentPage, "Success");
                    } else {
                        // A null body or an empty list is taken as the end of the comments.
                        isLastPage = true;
                    }
                }

                @Override
                public void onResponseFailure(int code, String errorMsg) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    // Rollback example: the listener raised currentPage from 2 to 3, the request
                    // failed, so it returns to 2 and the next scroll requests page 3 again.
                    currentPage -= 1;
                    Utils.sendEventGA(screenName,
                            "API Pagination Number " + currentPage, errorMsg);
                    if (chatAdapter.getItemCount() == 0) {
                        tvNoComments.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            isLoading = false;
            // Same rollback as a failed request, applied when no network is available before
            // anything is sent.
            currentPage -= 1;
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }


    public void getInstance(Context mContext, String contentId) {
        this.contentId = contentId;
        this.mContext = mContext;
    }

    /**
     * Binds the views, sets up the comment list and the upfront sticker row, then loads comments,
     * stickers, listeners and suggestions. It needs contentId and BUCKET_ID to be set already,
     * because the adapter and the cache lookups use them.
     */
    private void initViews() {

        // The token is read once here; callPostComments reads it again before each post.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        progressBar = findViewById(R.id.main_progress);
        progressBar.setVisibility(View.GONE);

        errorLayout = findViewById(R.id.error_layout);
        btnRetry = findViewById(R.id.error_btn_retry);
        txtError = findViewById(R.id.error_txt_cause);
        imgUser = findViewById(R.id.imgUser);
        rcv_comment_list = findViewById(R.id.recycle_newsComment);
        imgDialogClose = findViewById(R.id.imgDialogClose);
        tvNoComments = findViewById(R.id.tvNoComments);
        giftsLikeComment = findViewById(R.id.gifts_like_comment);
        rcv_upfront_sticker = findViewById(R.id.rcv_upfront_sticker);
        relativeStickersDelay = findViewById(R.id.relative_stickers_delay);

        giftsLikeComment.setOnClickListener(this);

        tv_delay = findViewById(R.id.tv_delay);
        tv_delay.setOnClickListener(this);
        pb_delay = findViewById(R.id.pb_delay);
        llStickers = findViewById(R.id.llStickers);


        // The coin section is hidden on this screen.
        findViewById(R.id.linear_coin).setVisibility(View.GONE);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        vpGiftGrid = findViewById(R.id.vp_gift_grid);


        //recyclerView for comments
        rcv_comment_list.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(mContext);
        rcv_comment_list.setLayoutManager(layoutManager);
        // The adapter receives contentId at construction, so onCreate must have read the extras
        // before this point.
        chatAdapter = new FragmentChatAdapter(this, contentId);
        rcv_comment_list.setAdapter(chatAdapter);

        rcv_upfront_sticker.setLayoutManager(upfront_sticker_Manager);
        rcv_upfront_sticker.setHasFixedSize(true);

        //Pagination Work starts here
        if (Utils.isNetworkAvailable(mContext)) {
            // Offline, cached rows are used when the store has any rows. Otherwise showRetry makes
            // the sticker overlay show its retry text, and the toast appears in both cases.
            loadFirstPage();
        } else {
            if ((SqliteDBHandler.getInstance().readAllData(8) != null) && (SqliteDBHandler.getInstance().getRowCount(8) > 0)) {
                final List<CommentsListInfo> dbCommentsList = SqliteDBHandler.getInstance().getCommentsListByBucketCode(BUCKET_ID, contentId);
                chatAdapter.addAll(dbCommentsList);
            } else {
                showRetry();
            }
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // Stickers are requested regardless of how the comment loading went.
        callStickersApi();
        setListeners();
        showSuggestions();
    }

    /**
     * Swaps the error layout for the progress bar, but only when the error layout is currently
     * visible.
     */
    private void hideErrorView() {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a sticker as a comment of type "stickers", using the sticker thumb URL as the comment
     * text. A 200 response updates the wallet balance, adds a local row at the top and may ask for
     * mobile verification. Without login it only shows a toast.
     */
    private void callSendLiveGiftApi(GoLiveGiftsItem giftData, String totalQuantity) {

        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            HashMap<String, String> sendMessageHash = new HashMap<>();
            sendMessageHash.put("artist_id", "5cda8e156338905d962b9472");
            sendMessageHash.put("platform", "android");
            sendMessageHash.put("gift_id", giftData._id);
            sendMessageHash.put("total_quantity", totalQuantity);
            sendMessageHash.put("content_id", contentId);
            // A null thumb is sent as "" so the map holds no null value.
            sendMessageHash.put("comment", giftData.thumb == null ? "" : giftData.thumb);
            sendMessageHash.put("type", "stickers");
            sendMessageHash.put("commented_by", "customer");
            sendMessageHash.put("v", "3.0.9");

            PostApiClient.get().postSendGiftComment(TOKEN, sendMessageHash)
                    .enqueue(new RestCallBack<GiftsAllPackages>() {
                        @Override
                        public void onResponseSuccess(Response<GiftsAllPackages> response) {
                            GiftsAllPackages responseBean = response.body();
                            if (responseBean != null) {
                                if (responseBean.status_code == 200) {
                                    if (responseBean.data != null) {
                                        // The new balance is the server's coins_after_purchase
                                        // when present; otherwise it is the current balance minus
                                        // the sticker's coins, for example "120" and 20 coins give
                                        // "100".
                                        SingletonUserInfo.getInstance().setUpWalletBalance(responseBean.data.coins_after_purchase == null ? (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - giftData.coins) + "" : responseBean.data.coins_after_purchase);
                                    }

                                    // Clears the in-flight flag that callAPI checks.
                                    isPostSuccess = false;
                                    if (responseBean.status_code == 200) {
                                        MoEngageUtil.actionComment(contentId,
                                                BUCKET_TYPE, commentText, "Success", "");
                                        tvNoComments.setVisibility(View.GONE);
                                        // saveCommentIntoDB stores commentText, which sendGift set
                                        // to the sticker URL, so the local row shows the sticker.
                                        saveCommentIntoDB("stickers");
                                        rcv_comment_list.scrollToPosition(0);
                                        hideKeyboard();
                                    } else {
                                        MoEngageUtil.actionComment(contentId,
                                                BUCKET_TYPE, commentText, "Partial_Success", "status_code " + responseBean.status_code);
                                        Toast.makeText(mContext, responseBean.message, Toast.LENGTH_SHORT).show();
                                    }
                                    // Logged-in users for whom isCustomerEPU is true and whose
                                    // mobile is not verified get the verification dialog. When it
                                    // completes, it shows a toast and broadcasts "balanceUpdated".
                                    if (SingletonUserInfo.getInstance().isCustomerEPU() && !SingletonUserInfo.getInstance().getIsMobileVerified()) {
                                        Dialog mobileVerifyDialog;
                                        mobileVerifyDialog = new Dialog(mContext, R.style.DialogSlideAnimTwo);
                                        Utils.showMobileVerifyDialog(mContext, mobileVerifyDialog, false, false, new Utils.CallbackWithMsg() {
                                            @Override
                                            public void onTaskCompleted(String msg) {
                                                Utils.showCustomToast(mContext, msg);
                                                mContext.sendBroadcast(new Intent("balanceUpdated"));
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(mContext, responseBean.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponseFailure(int code, String errorMsg) {
                            //Some error occured
                            isPostSuccess = false;
                            MoEngageUtil.actionComment(contentId,
                                    BUCKET_TYPE, commentText, "Failed", errorMsg);
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(mContext, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses the static sticker list when it is non-empty. Otherwise it fetches stickers, replaces
     * the cached sticker rows, rebuilds the static list and the grid, and on failure uses cached
     * stickers or shows the retry overlay.
     */
    private void callStickersApi() {

        if (goLiveGiftsItemList != null && goLiveGiftsItemList.size() > 0) {
            initializeDBGiftGridViewPager(mContext, goLiveGiftsItemList);

        } else {
            ApiClient.get().postGiftData("5cda8e156338905d962b9472", "android", "all", "stickers", "3.0.9")
                    .enqueue(new RestCallBack<GiftsAllPackages>() {
                        @Override
                        public void onResponseSuccess(Response<GiftsAllPackages> response) {
                            if (response.body() != null && response.body().data != null) {
                                // The price is updated even when the response carries no stickers.
                                stickerPrice = response.body().data.stickers_price;
                                if (response.body().data.list != null && response.body().data.list.size() > 0) {
                                    // Cached stickers are deleted before inserting, so the store
                                    // holds only this response's stickers.
                                    SqliteDBHandler.getInstance().deleteGiftByType("stickers");
                                    goLiveGiftsItemList = new ArrayList<>();
                                    for (GiftsPackItem item : response.body().data.list) {
                                        GoLiveGiftsItem giftsItem = new GoLiveGiftsItem();
                                        giftsItem._id = item._id;
                                        // thumb stays unset when the photo or its thumb is
                                        // missing; getGiftUrl then gives "" and sendGift shows an
                                        // error toast for that sticker.
                                        if (item.photo != null && item.photo.thumb != null) {
                                            giftsItem.thumb = item.photo.thumb;
                                        }
                                        giftsItem.coins = item.coins;
                                        giftsItem.type = item.type;
                                        goLiveGiftsItemList.add(giftsItem);
                                        SqliteDBHandler.getInstance().insertData(4, giftsItem);
                                    }
                                    if (goLiveGiftsItemList.size() > 0) {
                                        initializeDBGiftGridViewPager(mContext, goLiveGiftsItemList);
                                    }
                                }
                                // Runs for any response with data, fading out the overlay that was
                                // covering the sticker area.
                                causeDelay();
                            }
                        }

                        @Override
                        public void onResponseFailure(int code, String errorMsg) {
                            if (SqliteDBHandler.getInstance().getGiftByType("stickers") != null && SqliteDBHandler.getInstance().getGiftByType("stickers").size() > 0) {
                                initializeDBGiftGridViewPager(mContext, SqliteDBHandler.getInstance().getGiftByType("stickers"));
                            } else {
                                showRetry();
                            }
                        }
                    });
        }
    }

    /**
     * Shows the progress spinner on the overlay at half opacity and keeps the overlay clickable.
     * After a 1000 ms start delay it fades to transparent over another 1000 ms, then becomes
     * non-clickable, about two seconds after the call.
     */
    private void causeDelay() {
        relativeStickersDelay.setClickable(true);
        tv_delay.setVisibility(View.GONE);
        pb_delay.setVisibility(View.VISIBLE);
        relativeStickersDelay.setAlpha(0.5f);
        relativeStickersDelay
                .animate()
                .alpha(0f)
                .setDuration(1000)
                .setStartDelay(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        relativeStickersDelay.setClickable(false);
                    }
                }).start();
    }

    /**
     * Puts the first stickers, up to ten, into the horizontal upfront row, and splits the whole
     * list into grid pages of up to twelve for the pager. For example, 30 stickers give 10 upfront
     * items and pages of 12, 12 and 6, so three fragments and a visible indicator.
     */
    private void initializeDBGiftGridViewPager(Context context, List<GoLiveGiftsItem> goLiveGiftsItemList) {

        tv_delay.setVisibility(View.GONE);
        List<FragmentStickers> fragments = new ArrayList<>();
        Iterator<GoLiveGiftsItem> iterator = goLiveGiftsItemList.iterator();

        // Caps the upfront row at 10; a list of 4 gives 4 upfront items.
        int upFrontStickers = 10;
        if (goLiveGiftsItemList.size() <= 10) {
            upFrontStickers = goLiveGiftsItemList.size();
        }

        List<GridItemsCopy> upFrontStickersList = new ArrayList<>();
        for (int i = 0; i < upFrontStickers; i++) {
            upFrontStickersList.add(new GridItemsCopy(i, goLiveGiftsItemList.get(i)));
        }

        if (upFrontStickersList.size() != 0) {
            // Assumes the context is this activity; both callers pass mContext, which onCreate set
            // to this.
            FragmentUpfrontStickerAdapter upfrontStickerAdapter = new FragmentUpfrontStickerAdapter(context, upFrontStickersList, (OnGiftSelectedTwo) context);
            rcv_upfront_sticker.setAdapter(upfrontStickerAdapter);
            // Even with stickers available, the upfront row is shown only when
            // Appconstants.showUpfrontStickers is true.
            if (Appconstants.showUpfrontStickers) {
                llStickers.setVisibility(View.VISIBLE);
            } else {
                llStickers.setVisibility(View.GONE);
            }
        } else {
            llStickers.setVisibility(View.GONE);
        }

        // This iterator walks the full list from the start, so stickers in the upfront row appear
        // again in the first grid page.
        for (; iterator.hasNext(); ) {

            List<GridItemsCopy> gifts = new ArrayList<>();

            // The index restarts at 0 for each page, so grid positions are numbered within their
            // own page.
            for (int i = 0; i < 12; i++) {
                if (iterator.hasNext())
                    gifts.add(new GridItemsCopy(i, iterator.next()));
            }

            GridItemsCopy[] grids = gifts.toArray(new GridItemsCopy[0]);
            FragmentStickers fragment = new FragmentStickers(grids, this, (OnGiftSelectedTwo) context);

            fragments.add(fragment);
        }

        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager(), fragments);

        vpGiftGrid.setAdapter(adapter);

        // The indicator is attached only when there is more than one page; 12 or fewer stickers
        // make one page and hide it.
        if (vpGiftGrid.getAdapter().getCount() > 1) {
            pagerIndicator.setViewPager(vpGiftGrid);
        } else {
            pagerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the overlay opaque and clickable and shows the tv_delay text; tapping that text
     * reaches onClick, which calls callStickersApi again.
     */
    private void showRetry() {
        tv_delay.setVisibility(View.VISIBLE);
        pb_delay.setVisibility(View.GONE);
        relativeStickersDelay.setAlpha(1.0f);
        relativeStickersDelay.setClickable(true);
    }

    /**
     * Wires the close button, infinite-scroll paging on the comment list, and the "more stickers"
     * toggle.
     */
    private void setListeners() {

        imgDialogClose.setOnClickListener(this);

        rcv_comment_list.addOnScrollListener(new PaginationScrollListener(layoutManager) {

            @Override
            public void loadNextPage() {
                // isLoading is set and the page raised before the request, so a second scroll
                // event cannot fetch the same page; the callbacks clear isLoading and undo the
                // increment on failure.
                isLoading = true;
                currentPage += 1;
                // The activity name is needed here, because an unqualified call would invoke this
                // anonymous listener's own loadNextPage again.
                CommentsActivity.this.loadNextPage();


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

        findViewById(R.id.tv_stickers_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifts();
            }
        });
    }


    /**
     * Toggles the full sticker panel. Closing it restores the upfront row according to
     * Appconstants.showUpfrontStickers. Opening it hides the keyboard first and waits 200 ms
     * before swapping the row for the panel.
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
                public void run() {
                    llStickers.setVisibility(View.GONE);
                    giftsLikeComment.setVisibility(View.VISIBLE);
                }
            }, 200);
        }

    }

    /**
     * A tapped suggestion becomes commentText and is posted at once as a "text" comment; users who
     * are not logged in get the login dialog instead.
     */
    private void showSuggestions() {
        RecyclerView rvSuggestions = findViewById(R.id.rv_suggestions);
        rvSuggestions.setAdapter(new SuggestionsAdapter(this, new SuggestionsAdapter.Listener() {
            @Override
            public void onSuggestionClicked(String suggestion) {
                commentText = suggestion;
                if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    Utils.showNotLoggedInDialog(mContext);
                } else if (contentId != null) {
                    callAPI("text");
                }
            }
        }));
    }

    /**
     * Each return to the screen closes the full sticker panel and reapplies the upfront-row
     * setting, which may have changed while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);

        }
        if (Appconstants.showUpfrontStickers) {
            llStickers.setVisibility(View.VISIBLE);
        } else {
            llStickers.setVisibility(View.GONE);
        }
    }

    /**
     * Refuses blank or whitespace-only text. Otherwise it sends the sticker with a quantity of
     * "1", provided contentId is set.
     */
    private void sendStickers(GoLiveGiftsItem giftData) {

        if (commentText.trim().isEmpty()) {
            Toast.makeText(mContext, "Please enter proper message.", Toast.LENGTH_SHORT).show();

        } else {
            if (contentId != null) {
                callSendLiveGiftApi(giftData, "1");
            }
        }
    }

    /**
     * Runs only when some view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The first back press closes an open sticker panel. Otherwise it cancels the pending comment
     * fetch, reports the position if a comment was added, and finishes.
     */
    @Override
    public void onBackPressed() {
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
            if (Appconstants.showUpfrontStickers) {
                llStickers.setVisibility(View.VISIBLE);
            } else {
                llStickers.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            if (commentCall != null) {
                commentCall.cancel();
            }
            if (commentAdded) {
                commentAdded = false;
                // The "POSITION" extra defaults to -1. Clearing commentAdded first means one added
                // comment reports the position once.
                Appconstants.POSITION_COMMENT_ADDED = getIntent().getIntExtra("POSITION", -1);
            }
            finish();
        }

    }

    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    /**
     * Builds a local row from commentText and the logged-in user's details, puts it at the top of
     * the list, stores it and raises the stored comment count. No _id is set, so the row has no
     * server id.
     */
    private void saveCommentIntoDB(String type) {
        CommentsListInfo commentsListInfo = new CommentsListInfo();
        commentsListInfo.bucketId = BUCKET_ID;
        commentsListInfo.contentId = contentId;
        commentsListInfo.comment = commentText;
        commentsListInfo.type = type;
        commentsListInfo.email = SingletonUserInfo.getInstance().getUserDetails().email != null ? SingletonUserInfo.getInstance().getUserDetails().email : "";
        commentsListInfo.first_name = SingletonUserInfo.getInstance().getUserDetails().first_name != null ? SingletonUserInfo.getInstance().getUserDetails().first_name : "";
        commentsListInfo.last_name = SingletonUserInfo.getInstance().getUserDetails().last_name != null ? SingletonUserInfo.getInstance().getUserDetails().last_name : "";
        commentsListInfo.picture = SingletonUserInfo.getInstance().getUserDetails().picture != null ? SingletonUserInfo.getInstance().getUserDetails().picture : "";
        commentsListInfo.replies = 0;
        // A fixed label stands in for the server's relative time until the list is reloaded.
        commentsListInfo.date_diff_for_human = "just now";

        chatAdapter.addItemOnTop(commentsListInfo);
        chatAdapter.notifyDataSetChanged();

        SqliteDBHandler.getInstance().insertData(8, commentsListInfo);

        updateCommentCountInDb();
    }

    /**
     * A second tap while a post is still pending is dropped without a message; the flag is cleared
     * in either callback of callPostComments.
     */
    private void callAPI(String type) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (!isPostSuccess) {
                isPostSuccess = true;
                callPostComments(type);
            }
        } else {
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-reads the token so a login made after the screen opened is used, then posts through the
     * shared commentHash map.
     */
    private void callPostComments(String type) {
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        commentHash.put("content_id", contentId);
        // The server gets the trimmed text, while saveCommentIntoDB stores commentText as it is.
        commentHash.put("comment", commentText.trim());
        commentHash.put("type", type);
        PostApiClient.get().postComment(TOKEN, commentHash, "3.0.9").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                isPostSuccess = false;
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        MoEngageUtil.actionComment(contentId,
                                BUCKET_TYPE, commentText, "Success", "");
                        tvNoComments.setVisibility(View.GONE);
                        saveCommentIntoDB(type);
                        // Scrolls to the top so the row just added by saveCommentIntoDB comes into
                        // view.
                        rcv_comment_list.smoothScrollToPosition(0);
                        hideKeyboard();
                    } else {
                        MoEngageUtil.actionComment(contentId,
                                BUCKET_TYPE, commentText, "Partial_Success", "status_code " + response.body().status_code);
                        Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MoEngageUtil.actionComment(contentId,
                            BUCKET_TYPE, commentText, "Partial_Success", "response body null");
                    Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int code, String errorMsg) {
                //Some error occured
                isPostSuccess = false;
                MoEngageUtil.actionComment(contentId,
                        BUCKET_TYPE, commentText, "Failed", errorMsg);
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * tv_delay retries the sticker load, the close button behaves like back, and linear_coin opens
     * the subscribe dialog only when a token is present.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delay:
                callStickersApi();
                break;
            case R.id.imgDialogClose:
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

    /**
     * Checks the network first, then the item; a null item gets a "select a gift" toast.
     */
    @Override
    public void onGiftSelected(GoLiveGiftsItem giftsItem) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (giftsItem != null) {
                sendGift(giftsItem);
            } else {
                Toast.makeText(mContext, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires login. A sticker with a coin cost needs a wallet balance of at least that cost, and
     * a free sticker skips the check. An empty balance string counts as 0, so a balance of 15
     * against a cost of 20 opens the recharge dialog.
     */
    private void sendGift(GoLiveGiftsItem giftsItem) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            String url = getGiftUrl(giftsItem);
            if (giftsItem.coins > 0) {
                String stWalletBalance = SingletonUserInfo.getInstance().getWalletBalance();
                long walletBalance = !stWalletBalance.isEmpty() ? Long.parseLong(stWalletBalance) : 0;
                if (walletBalance >= giftsItem.coins) {
                    if (!url.isEmpty()) {
                        // The sticker URL becomes the comment text that sendStickers checks and
                        // that the post and the local row use.
                        commentText = url;
                        hideKeyboard();
                        sendStickers(giftsItem);
                        // Covers the sticker area with the fading overlay right after the send
                        // starts.
                        causeDelay();
                    } else {
                        Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utils.AlertDialogRechargeCoins(CommentsActivity.this, "Recharge", "Not Enough Coins", "Please recharge and try again");
                }
            } else {
                if (!url.isEmpty()) {
                    commentText = url;
                    hideKeyboard();
                    sendStickers(giftsItem);
                    causeDelay();
                } else {
                    Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Utils.showNotLoggedInDialog(CommentsActivity.this);
        }
    }

    /**
     * Gates on isSubscribed instead of the wallet. A non-subscriber gets the subscribe dialog with
     * the current stickerPrice.
     */
    private void sendGift_Old(GoLiveGiftsItem giftsItem) {
        if (isSubscribed) {
            if (giftsItem != null && giftsItem.thumb != null && giftsItem.thumb.length() > 0) {
                commentText = giftsItem.thumb;
                hideKeyboard();
                sendStickers(giftsItem);
                causeDelay();
            } else {
                Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }

        } else {
            Utils.showDialogSubscribe(mContext, stickerPrice);
        }
    }


    /**
     * Returns the thumb URL, or "" when the item is null or its thumb is null or empty; callers
     * test for "" to reject the sticker.
     */
    private String getGiftUrl(GoLiveGiftsItem giftsItem) {
        return (giftsItem != null && giftsItem.thumb != null) && (giftsItem.thumb.length() > 0) ? giftsItem.thumb : "";
    }

    @Override
    public void contentPurchaseResponse(boolean isPurchased, int position) {
        isSubscribed = true;
    }

    /**
     * Adds one to the stored comment count of this content. It uses the video record when the
     * screen was opened from VideosAdapter, otherwise the bucket record keyed by BUCKET_TYPE and
     * contentId. For example, "7" becomes "8", while a count that is not an integer is written
     * back unchanged.
     */
    private void updateCommentCountInDb() {
        if (Appconstants.COMMENTS_OPENED_FROM.equals(VideosAdapter.class.getSimpleName())) {
            VideoBucketContentsData videoBucketContentsData = SqliteDBHandler.getInstance().getVideoBucketContentsData(contentId);
            if (videoBucketContentsData != null && Utils.isAnInteger(videoBucketContentsData.comment_count)) {
                videoBucketContentsData.comment_count = String.valueOf(Integer.parseInt(videoBucketContentsData.comment_count) + 1);
            }
            SqliteDBHandler.getInstance().updateVideoBucketContentsData(videoBucketContentsData);
        } else {
            BucketContentsData bucketContentsData = SqliteDBHandler.getInstance().getBucketContentsData(BUCKET_TYPE, contentId);
            if (bucketContentsData != null && Utils.isAnInteger(bucketContentsData.comment_count)) {
                bucketContentsData.comment_count = String.valueOf(Integer.parseInt(bucketContentsData.comment_count) + 1);
            }
            SqliteDBHandler.getInstance().updateBucketContentsData(bucketContentsData);
            // Updates the preview dialog's count too, so an open preview shows the same number as
            // the stored record.
            if (NotificationPreviewDialog.isShown() && bucketContentsData != null) {
                NotificationPreviewDialog.updateCommentCount(bucketContentsData.comment_count);
            }
        }
        // Lets onBackPressed report this content's position to the opening screen.
        commentAdded = true;
    }
}
