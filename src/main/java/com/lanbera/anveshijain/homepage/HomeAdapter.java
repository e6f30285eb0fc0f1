/*
 * Backs a vertical home-screen list whose rows are a swipeable banner pager, a titled horizontal
 * strip of content items, or a loading/retry footer, chosen from each BucketInnerContent's type
 * field. A paginating caller appends pages with add or addAll and wraps each fetch in
 * addLoadingFooter and removeLoadingFooter, while updateNoInternet switches the footer between
 * spinner and retry layout; tapping retry calls retryPageLoad on the callback. Taps on banners or
 * strip items by a logged-in user go through callDetailApi, which fetches the item's detail and
 * then plays a video, previews a photo or offers a paid-content dialog, depending on coin price
 * and purchase state. Several banner actions cast the Activity to HomeScreen, so those taps only
 * act when it is one. refreshCallback and refreshPos carry a tapped strip position across the
 * asynchronous detail call so that strip can refresh after a purchase.
 */
package com.lanbera.anveshijain.homepage;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.GameActivity;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ClickItemPositionHome;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.Notification;
import com.lanbera.anveshijain.models.NotificationData;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.VideoBucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;
import com.lanbera.anveshijain.utils.ProgressBarHelper;
import com.lanbera.anveshijain.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HomeAdapter";
    private Activity mContext;
    private List<BucketInnerContent> contents;
    /**
     * Starts true, so footers show the spinner until updateNoInternet(false) is called.
     */
    private boolean isInternet = true;
    private PaginationAdapterCallback mCallback;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the
     * values only need to differ from one another.
     */
    private final int BANNERS = 0, CONTENT = 1, PROGRESS_LAYOUT = 4;
    private String bucketType, bucketCode, screenName, contentTag;
    /**
     * Matched against BucketInnerContent.type: "banner" rows get the pager and "content" rows the
     * horizontal strip.
     */
    private final String CASE_ARTIST = "artist", CASE_CONTENT= "content", CASE_BANNER = "banner";
    /**
     * Set when a strip item is tapped, and cleared once the paid-content dialog reports back and
     * the strip has been refreshed.
     */
    public SecondLevelAdapter.Callback refreshCallback;
    /**
     * -1 means no strip position is waiting for a refresh.
     */
    private int refreshPos = -1;

    /**
     * The list starts empty and is filled only through add and addAll; the Activity is kept for
     * inflating dialogs, toasts and HomeScreen navigation.
     */
    public HomeAdapter(PaginationAdapterCallback paginationAdapterCallback,
                       Activity context, String bucketType, String bucketCode, String contentTag) {
        this.mContext = context;
        this.contents = new ArrayList<>();
        this.mCallback = paginationAdapterCallback;
        this.bucketType = bucketType;
        this.bucketCode = bucketCode;
        this.contentTag = contentTag;
        // The id is the row position (see getItemId), so an id follows the slot, not the item in
        // it, and ids are not declared stable.
        setHasStableIds(false);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Rebinds every row because the footer's index is not tracked; displayProgressView reads
     * isInternet on each footer bind.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v2;
        // Any view type other than BANNERS or PROGRESS_LAYOUT falls through to the content-strip
        // layout.
        switch (viewType) {
            case BANNERS:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_banner_view, parent, false);
                viewHolder = new BannerViewHolder(v2);
                break;
            case PROGRESS_LAYOUT:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_progress_layout, parent, false);
                viewHolder = new ProgressViewHolder(v2);
                break;
            case CONTENT:
            default:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_hotcontent_items, parent, false);
                viewHolder = new ContentViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (contents == null) {
            return;
        }
        // getItemViewType maps a null type to PROGRESS_LAYOUT, so the holder here is a
        // ProgressViewHolder; the casts in this method depend on that same mapping.
        String type = contents.get(position).type;
        if (type == null) {
            displayProgressView((ProgressViewHolder) holder, position);
            return;
        }
        switch (type) {
            case CASE_BANNER: {
                displayBannerViews((BannerViewHolder) holder, position);
                break;
            }
            case CASE_CONTENT:
                displayArtistViews((ContentViewHolder) holder, position, CASE_CONTENT);
                break;
            // Other non-null types were given a ContentViewHolder but are left showing the
            // inflated layout unbound.
            default:
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, type "banner" returns 0, "content" or any other non-null string returns 1,
        // and null returns 4.
        if (contents.get(position).type != null) {
            if (contents.get(position).type.equals(CASE_BANNER))
                return BANNERS;
            return CONTENT;
        }
        else {
            return PROGRESS_LAYOUT;
        }
    }

    /**
     * Items are inserted one by one, so each triggers its own notifyItemInserted rather than one
     * range update.
     */
    public void addAll(List<BucketInnerContent> mainProducts) {
        for (BucketInnerContent newsFeeds : mainProducts) {
            add(newsFeeds);
        }
    }

    public void add(BucketInnerContent r) {
        contents.add(r);
        // The new row is always last; for example, a list that grows to size 3 reports an
        // insertion at index 2.
        notifyItemInserted(contents.size() - 1);
    }

    /**
     * The footer is a bare BucketInnerContent appended at the end, and it is drawn as the progress
     * row when its type is null.
     */
    public void addLoadingFooter() {
        add(new BucketInnerContent());
    }

    /**
     * Expects at least one row: with an empty list the index is -1 and List.get throws.
     */
    public void removeLoadingFooter() {
        int position = contents.size() - 1;
        BucketInnerContent item = getItem(position);
        if (item != null) {
            // Any last row whose _id is null is taken to be the footer and removed; a last row
            // with an _id is left in place.
            if (item._id == null) {
                contents.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public BucketInnerContent getItem(int position) {
        return contents.get(position);
    }

    /**
     * Rows are always removed from the front, one at a time, so each step reports removal at index
     * 0 until the list is empty.
     */
    public void clear() {
        if (getItemCount() != 0) {
            while (getItemCount() > 0) {
                remove(getItem(0));
            }
        }
    }

    /**
     * indexOf matches by equals and removes only the first match; an item not in the list is
     * ignored without notifying.
     */
    public void remove(BucketInnerContent r) {
        int position = contents.indexOf(r);
        if (position > -1) {
            contents.remove(position);
            notifyItemRemoved(position);
        }
    }

    /*Displays Banners on View*/
    private void displayBannerViews(final BannerViewHolder holder, int position) {
        // Each banner is converted with the adapter's bucket code and type, then its _id is
        // replaced by the banner's value, so the click handler below sees value as the id for the
        // detail call or for openWebView.
        List<BucketContentsData> contentsData = new ArrayList<>();
        for (BucketInnerContent content : contents.get(position).banners) {
            BucketContentsData data = Utils.getBucketWiseDataObject(mContext, bucketCode, bucketType,
                    content._id, content);
            data._id = content.value;
            contentsData.add(data);
        }
        // A new pager adapter and click listener are built on every bind of a banner row.
        MultiPhotoAdapter photoAdapter = new MultiPhotoAdapter(mContext, contentsData,
                new ClickItemPosition() {
                    @Override
                    public void clickOnItem(int position1, int refreshPos, Object object1) {
                        try {
                            // Logged-out users get the two-button alert and no action; logged-in
                            // taps dispatch on the banner's type.
                            if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                                if (object1 != null) {
                                    BucketContentsData data = (BucketContentsData) object1;
                                    if (data != null && data.type != null) {
                                        switch (data.type) {
                                            case "video":
                                                if (data._id != null) {
                                                    Utils.sendEventGA(screenName,
                                                            "View Video: " + data._id, "Viewed");
                                                    callDetailApi(data);
                                                }
                                                break;
                                            case "photo":
                                                if (data._id != null) {
                                                    Utils.sendEventGA(screenName,
                                                            "View Photo: " + data._id, "Viewed");
                                                    callDetailApi(data);
                                                }
                                                break;
                                            case "webview":
                                                if (data._id != null && data.name != null) {
                                                    Utils.sendEventGA(screenName,
                                                            "Webview : " + data._id, "Viewed");
                                                    Utils.openWebView(mContext, data._id, data.name);
                                                }
                                                break;
                                            // Navigation cases call HomeScreen methods through a
                                            // cast; if the Activity is another type the cast
                                            // throws and the catch below swallows it.
                                            case "live":
                                                ((HomeScreen) mContext).getUpComingEvents();
                                                break;
                                            case "greeting":
                                                ((HomeScreen) mContext).showShoutoutsPage();
                                                break;
                                            case "directline": {
                                                BucketDetails details = new BucketDetails();
                                                // Inside this case data.type is already
                                                // "directline", so the code is always that string;
                                                // only name may fall back when null.
                                                details.code = data.type != null ? data.type : "directline";
                                                details.name = data.name != null ? data.name : "directline";
                                                ((HomeScreen) mContext).clickOnItem(0, 0, details);
                                                break;
                                            }
                                            case "private-video-call":
                                            case "private_video_call": {
                                                BucketDetails details = new BucketDetails();
                                                // The code keeps whichever spelling matched, hyphen
                                                // or underscore, and name falls back to "video
                                                // call".
                                                details.code = data.type != null ? data.type : "private-video-call";
                                                details.name = data.name != null ? data.name : "video call";
                                                ((HomeScreen) mContext).clickOnItem(0, 0, details);
                                                break;
                                            }
                                            case "gamezop":
                                                GameActivity.launch(((HomeScreen) mContext));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            } else {
                                Utils.AlertDialogTwoButton(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The indicator is attached after the adapter so it can read the pager's page count.
        holder.vp_multi_photo.setAdapter(photoAdapter);
        holder.cpi_multi_photo.setViewPager(holder.vp_multi_photo);
    }

    /*Moves to the next banner every ten seconds and starts over after the last one*/
    private void autoSlideBanners(final BannerViewHolder holder, List<BucketContentsData> bannerArray) {
        // The count sits in a one-element array so the timer callbacks can change it. The timer
        // runs 10 s per banner with a 10 s tick, so 3 banners give a 30 s run whose ticks show
        // pages 0, 1, 2; onFinish then starts a fresh timer with the count back at 0.
        final int[] count = {0};
        CountDownTimer countDownTimer = new CountDownTimer(10000 * bannerArray.size(), 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Page changes go through runOnUiThread because ViewPager must be touched on the
                // main thread.
                mContext.runOnUiThread(() -> {
                    if (count[0] >= bannerArray.size()) {
                        this.onFinish();
                    }
                    holder.vp_multi_photo.setCurrentItem(count[0]);
                    count[0]++;
                });
            }

            @Override
            public void onFinish() {
                autoSlideBanners(holder, bannerArray);
            }
        };
        countDownTimer.start();
    }

    /*Artists View Here*/
    private void displayArtistViews(final ContentViewHolder holder, final int position, String
            itemViewType) {
        // The layout manager is replaced on every bind so a recycled holder always scrolls
        // horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);
        holder.recycler_hotcontest.setLayoutManager(layoutManager);
        holder.txt_title.setText(contents.get(position).name);

        // One display object per inner item, built with this adapter's bucket code and type; the
        // strip adapter receives this list.
        List<BucketContentsData> items = new ArrayList<>();
        for (BucketInnerContent content : contents.get(position).contents) {
            items.add(Utils.getBucketWiseDataObject(mContext, bucketCode, bucketType,
                    content._id, content));
        }

        // Without a bucket the row hides "view all", drops its listener and detaches the strip
        // adapter so a recycled holder shows none of a previous row's items.
        if (contents.get(position).bucket != null) {
            // "View all" appears only when SingletonUserInfo knows the bucket code, and tapping it
            // opens that bucket through HomeScreen.
            if (SingletonUserInfo.getInstance().bucketExists(contents.get(position).bucket.code)) {
                holder.txt_view_all.setVisibility(View.VISIBLE);
                holder.txt_view_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row at the position captured at bind time, looked up again
                        // when the click happens.
                        BucketDetails details = new BucketDetails();
                        details.code = contents.get(position).bucket.code;
                        details._id = contents.get(position).bucket._id;
                        details.name = contents.get(position).bucket.name;
                        ((HomeScreen) mContext).clickOnItem(0, 0, details);
                    }
                });
            } else {
                holder.txt_view_all.setVisibility(View.GONE);
            }

            SecondLevelAdapter secondLevelAdapter = new SecondLevelAdapter(mContext, items,
                    new ClickItemPositionHome() {
                        @Override
                        public void clickOnItem(int pos, int refreshPos, BucketContentsData object, SecondLevelAdapter.Callback adapter) {
                            if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                                if (object != null) {
                                    // Stores the strip's callback and the item's position before
                                    // the asynchronous call; the paid-content dialog's result uses
                                    // them later to refresh that one item.
                                    refreshCallback = adapter;
                                    HomeAdapter.this.refreshPos = refreshPos;
                                    callDetailApi(object);
                                }
                            } else {
                                Utils.AlertDialogTwoButton(mContext);
                            }
                        }
                    });
            holder.recycler_hotcontest.setAdapter(secondLevelAdapter);
            // Forces the newly attached strip adapter to lay out its items.
            secondLevelAdapter.notifyDataSetChanged();
        } else {
            holder.txt_view_all.setVisibility(View.GONE);
            holder.txt_view_all.setOnClickListener(null);
            holder.recycler_hotcontest.setAdapter(null);
        }
    }

    /**
     * Shows a blocking progress indicator, then requests the item's detail by its _id; both the
     * failure and success paths dismiss the indicator before doing anything else.
     */
    private void callDetailApi(BucketContentsData data) {
        ProgressBarHelper.get(mContext).showProgress();
        ApiClient.get().getNotificationDetailV1(data._id, "YOUR_APP_ID",
                "android", "3.0.9")
                .enqueue(new RestCallBack<Notification>() {
                    @Override
                    public void onResponseFailure(int status, String message) {
                        ProgressBarHelper.get(mContext).dismissProgress();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseSuccess(Response<Notification> repos) {
                        ProgressBarHelper.get(mContext).dismissProgress();
                        if (repos.body() != null) {
                            // Success is judged by the status_code in the body, not the HTTP code;
                            // any other value shows the body's message.
                            if (repos.body().status_code == 200) {
                                if (repos.body().data != null) {
                                    if (repos.body().data.content != null) {
                                        // Rebuilds the display object from the server's content,
                                        // keeping the code of the item that was tapped.
                                        BucketContentsData data1 = Utils.getBucketDataObject(
                                                mContext, data.code, "", repos.body().data.content);
                                        // The coin price decides the flow: a positive amount is
                                        // paid content, and zero or an unparsable value is treated
                                        // as free.
                                        int amt = getCoinAmt(data1.coins);
                                        if (amt > 0) {
                                            // Paid content the user already owns opens the same
                                            // way as free content.
                                            if (Utils.isContentPurchasedNew(data1._id)) {
                                                if ("video".equalsIgnoreCase(data1.type)) {
                                                    openVideo(repos, data1);
                                                } else if ("photo".equalsIgnoreCase(data1.type)) {
                                                    new NotificationPreviewDialog(mContext, Utils.getBucketDataObject(
                                                            null, data1.code, "1", repos.body().data.content),
                                                            (status, position) -> {
                                                            }).show();
                                                }
                                            } else {
                                                // Unpurchased content shows the paid dialog. When it
                                                // reports back, the stored strip position is
                                                // refreshed and both fields are reset, so the
                                                // refresh fires once. refreshCallback is set only by
                                                // strip taps.
                                                Utils.showPaidContentDialog(mContext, data1, 0, (status, position) -> {
                                                    if (refreshCallback != null) {
                                                        if (HomeAdapter.this.refreshPos != -1) {
                                                            refreshCallback.refresh(HomeAdapter.this.refreshPos);
                                                            refreshCallback = null;
                                                            HomeAdapter.this.refreshPos = -1;
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            // Free content: videos start playback, photos open a
                                            // preview dialog, and other types do nothing.
                                            if ("video".equalsIgnoreCase(data1.type)) {
                                                openVideo(repos, data1);
                                            } else if ("photo".equalsIgnoreCase(data1.type)) {
                                                new NotificationPreviewDialog(mContext, Utils.getBucketDataObject(
                                                        null, data1.code, "1", repos.body().data.content),
                                                        (status, position) -> {
                                                        }).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(mContext, repos.body().message,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, repos.body().message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, repos.body().message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A missing body gets the generic error string, since there is no
                            // server message to show.
                            Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Returns without playing if any level of the response is null, then plays a one-item list
     * starting at index 0.
     */
    private void openVideo(Response<Notification> repos, BucketContentsData data1) {
        Notification notification = repos.body();
        if (notification == null) return;
        NotificationData notificationData = notification.data;
        if (notificationData == null) return;
        BucketInnerContent innerContent = notificationData.content;
        if (innerContent == null) return;
        // The video object is built from the raw response content with this adapter's contentTag,
        // not from data1.
        VideoBucketContentsData videoContentsData = Utils.getVideoBucketDataObject(innerContent, contentTag, mContext);
        videoContentsData.partial_play_duration = "0";

        ArrayList<VideoBucketContentsData> dataArrayList = new ArrayList<>();
        dataArrayList.add(videoContentsData);
        Utils.openifVideoContent(mContext, data1, dataArrayList, 0);
    }

    /**
     * Parses the coin string; for example "25" gives 25, while null or "abc" throw, are caught,
     * and give 0. A negative number is returned as is and fails the > 0 check like a free item.
     */
    private int getCoinAmt(String coins) {
        int amt = 0;
        try {
            amt = Integer.parseInt(coins);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return amt;
    }

    /**
     * Exactly one of the spinner and the retry layout is visible, chosen by the current isInternet
     * flag.
     */
    private void displayProgressView(ProgressViewHolder holder, int position) {
        if (isInternet) {
            holder.loadmore_errorlayout.setVisibility(View.GONE);
            holder.loadmore_progress.setVisibility(View.VISIBLE);
        } else {
            holder.loadmore_progress.setVisibility(View.GONE);
            holder.loadmore_errorlayout.setVisibility(View.VISIBLE);
        }
    }

    /*Banner ViewHolder*/
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ViewPager vp_multi_photo;
        private CirclePageIndicator cpi_multi_photo;

        /**
         * Looks up the pager and its dot indicator once, so displayBannerViews can attach a new
         * adapter on each bind.
         */
        BannerViewHolder(View itemView) {
            super(itemView);
            vp_multi_photo = itemView.findViewById(R.id.vp_multi_photo);
            cpi_multi_photo = itemView.findViewById(R.id.cpi_multi_photo);
        }
    }

    /*Artist ViewHolder*/
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title,txt_view_all;
        RecyclerView recycler_hotcontest;
        CardView linear_row_parent;
        View mSpace;

        /**
         * Caches the title, "view all" label and inner strip list that displayArtistViews fills on
         * each bind.
         */
        ContentViewHolder(View v) {
            super(v);
            txt_title= v.findViewById(R.id.txt_title);
            txt_view_all= v.findViewById(R.id.txt_view_all);
            recycler_hotcontest= v.findViewById(R.id.recycler_content);
            linear_row_parent= v.findViewById(R.id.linear_row_parent);
            mSpace= v.findViewById(R.id.mSpace);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout loadmore_errorlayout;
        public ProgressBar loadmore_progress;

        /**
         * Both children start hidden and displayProgressView shows one on bind. Tapping the error
         * layout asks the pagination callback to retry the failed page load.
         */
        ProgressViewHolder(View v) {
            super(v);
            loadmore_errorlayout = v.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);
            loadmore_progress = v.findViewById(R.id.loadmore_progress);
            loadmore_progress.setVisibility(View.GONE);

            loadmore_errorlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.retryPageLoad();
                }
            });
        }
    }

}
