/*
 * Hosts a tabbed pager of content sections. It builds one child fragment per displayed bucket from
 * BucketHelper by mapping each bucket code to a fragment type, hands them to a ViewPager through
 * BucketMenuAdapter, and labels each tab with the bucket's name and thumbnail. onCreateView runs
 * initViews, then setMenuTab, which calls setAdapter, setTabs and showBalanceAlert, and finally
 * setListener. A page-change listener records the current page, reports the selected bucket's name
 * and hides the soft keyboard next to the "directline" bucket. The instance is retained across
 * configuration changes, so fragmentsList outlives the views and is cleared before each rebuild.
 */
package com.lanbera.anveshijain.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.ActivityPurchaseCoins;
import com.lanbera.anveshijain.activity.PaytmWalletActivity;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.adapter.BucketMenuAdapter;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.homepage.FragmentHome;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.Photo;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentCustomViewPager extends Fragment {

    public static final String TAG = "FragCustomViewPager";
    public ViewPager viewPager;
    public TextView tvRecharge, tvMsgTitle;
    public ImageView ivEcommerce;
    public TabLayout tabLayout;
    public ImageButton ibClose;
    public RelativeLayout layoutBalanceAlert;
    public BucketMenuAdapter mBucketMenuAdapter;
    /**
     * Snapshot of BucketHelper's displayed buckets, taken in setMenuTab. Tab positions and page
     * positions are looked up in it by index.
     */
    public List<BucketDetails> displayedBucketList;
    public Context mContext;
    /**
     * -1 until a page is selected through the listener or setCurrentPage.
     */
    public int currentPage = -1;
    /**
     * One child fragment per recognised bucket, in bucket order. It is created once in onCreate
     * and refilled by setMenuTab on every view creation.
     */
    public ArrayList<Fragment> fragmentsList;
    /**
     * Page shown first when setAdapter runs. It stays 0 unless the two-argument constructor sets
     * it.
     */
    public int tab_position;

    /**
     * default constructor
     */
    public FragmentCustomViewPager() {
    }

    /**
     * constructor with context and initially selected tab
     *
     * @param mContext     context used to launch activities
     * @param tab_position tab selected when the adapter is set
     */
    public FragmentCustomViewPager(Context mContext, int tab_position) {
        // The context stored here is replaced by the host activity in onCreate and again in
        // onCreateView.
        this.tab_position = tab_position;
        this.mContext = mContext;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment object survives configuration changes, so fields such as fragmentsList keep
        // their contents while the views are rebuilt.
        setRetainInstance(true);
        mContext = getActivity();

        // The null check keeps an existing list rather than replacing it.
        if (null == fragmentsList) {
            fragmentsList = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every view creation because a retained fragment can be attached to a new
        // activity instance.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_custom_view_pager, container, false);
        // initViews must run first: setMenuTab and setListener both dereference the views it looks
        // up.
        initViews(view);
        setMenuTab();
        setListener();
        return view;
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.frag_pager);
        layoutBalanceAlert = (RelativeLayout) view.findViewById(R.id.layoutBalanceAlert);
        ibClose = (ImageButton) view.findViewById(R.id.ibClose);
        tvRecharge = (TextView) view.findViewById(R.id.tvRecharge);
        tvMsgTitle = (TextView) view.findViewById(R.id.tvMsgTitle);
        ivEcommerce = (ImageView) view.findViewById(R.id.ivEcommerce);
    }

    /**
     * Builds the adapter over fragmentsList with the child fragment manager, because the pages are
     * nested fragments owned by this one.
     */
    private void setAdapter() {
        try {
            mBucketMenuAdapter = new BucketMenuAdapter(getChildFragmentManager(), fragmentsList, 1);
            // Keeps one page on each side of the current page alive, so adjacent sections are not
            // recreated on every swipe.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(mBucketMenuAdapter);
            viewPager.setCurrentItem(tab_position);
            // setupWithViewPager creates one tab per adapter page, so setTabs has to run after it
            // to replace each tab's view.
            tabLayout.setupWithViewPager(viewPager);

            setTabs(tabLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showBalanceAlert();
    }

    private void setListener() {
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only hides the banner, so it reappears the next time
                // showBalanceAlert finds a low balance.
                getBalanceAlertLayout(FragmentCustomViewPager.this).setVisibility(View.GONE);
            }
        });

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBalanceAlertLayout(FragmentCustomViewPager.this).setVisibility(View.GONE);
                // A boolean resource decides the recharge target: PaytmWalletActivity when it is
                // true, otherwise ActivityPurchaseCoins.
                if (getPagerContext(FragmentCustomViewPager.this).getResources().getBoolean(R.bool.paytm_build)) {
                    getPagerContext(FragmentCustomViewPager.this).startActivity(new Intent(getPagerContext(FragmentCustomViewPager.this), PaytmWalletActivity.class));
                } else {
                    ActivityPurchaseCoins.launch(getActivity());
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener reaches the fields through the static accessors at the bottom of
                // the class. The position indexes the same bucket list the pages were built from.
                String bucketName = ((BucketDetails) getDisplayedBucketList2(FragmentCustomViewPager.this).get(position)).name;

                MoEngageUtil.actionClicked(bucketName);

                // Keeps currentPage in step with swipes as well as with calls to setCurrentPage.
                setPageIndex(FragmentCustomViewPager.this, position);

                // Interior pages check both neighbours, and the keyboard is hidden if either
                // neighbour's code is "directline". For example, with buckets [home, directline,
                // videos], selecting 2 falls to the end-position branch, checks index 1 and hides
                // the keyboard.
                if (position >= 1 && position < getDisplayedBucketList2(FragmentCustomViewPager.this).size() - 1) {
                    String prevBucketName = ((BucketDetails) getDisplayedBucketList2(FragmentCustomViewPager.this).get(position - 1)).code;
                    String nxtBucketName = ((BucketDetails) getDisplayedBucketList2(FragmentCustomViewPager.this).get(position + 1)).code;
                    if (prevBucketName.equals("directline") || nxtBucketName.equals("directline")) {
                        Utils.hideSoftKeyboard(FragmentCustomViewPager.this, true);
                    }
                } else {
                    //start position
                    if (position == 0) {
                        String nxtBucketName = ((BucketDetails) getDisplayedBucketList2(FragmentCustomViewPager.this).get(position + 1)).code;
                        if (nxtBucketName.equals("directline")) {
                            Utils.hideSoftKeyboard(FragmentCustomViewPager.this, true);
                        }
                    }
                    //end position
                    if (position == getDisplayedBucketList2(FragmentCustomViewPager.this).size() - 1) {
                        String prevBucketName = ((BucketDetails) getDisplayedBucketList2(FragmentCustomViewPager.this).get(position - 1)).code;
                        if (prevBucketName.equals("directline")) {
                            Utils.hideSoftKeyboard(FragmentCustomViewPager.this, true);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This method will set up the fragments to be displayed for each displayed bucket.
     */
    private void setMenuTab() {
        // If the list is empty, nothing below runs, the adapter is never set and the pager stays
        // blank.
        displayedBucketList = BucketHelper.get().getDisplayedBucketList();

        if (displayedBucketList.size() > 0) {
            // Needed because the retained instance keeps the previous fragments. Without the
            // clear, every view recreation would append a duplicate set.
            fragmentsList.clear();

            for (int i = 0; i <= displayedBucketList.size() - 1; i++) {

                BucketDetails args = displayedBucketList.get(i);

                // Entries that are null or have no code get no page.
                if (args != null && args.code != null) {

                    // Mapping happens in two steps: the code string becomes a case number, and the
                    // number picks the fragment type. A code not listed keeps -1, matches no case
                    // below and adds no page.
                    int switchCase = -1;// by default it is -1

                    switch (args.code) {

                        case "social-life":
                            switchCase = 0;
                            break;

                        case "videos":
                            switchCase = 1;
                            break;

                        case "shutter-up":
                            switchCase = 2;
                            break;

                        case "photos":
                            switchCase = 3;
                            break;

                        case "foodgasm":
                            switchCase = 4;
                            break;

                        case "fitness-studio":
                            switchCase = 5;
                            break;

                        case "bodyholic":
                            switchCase = 6;
                            break;

                        case "events":
                            switchCase = 7;
                            break;

                        case "travel":
                            switchCase = 8;
                            break;

                        case "behind-the-scenes":
                            switchCase = 9;
                            break;

                        case "exclusive":
                            switchCase = 10;
                            break;

                        case "shows":
                            switchCase = 11;
                            break;

                        case "shoutout":
                            switchCase = 12;
                            break;

                        case "home":
                            switchCase = 13;
                            break;

                        case "directline":
                            switchCase = 14;
                            break;

                        case "wardrobe":
                            switchCase = 15;
                            break;

                        case "private-video-call":
                            switchCase = 16;
                    }

                    // For example, "travel" becomes 8, which shares the FragmentShutterUp branch
                    // with codes 2 to 10.
                    switch (switchCase) {

                        case 0:
                            // Each branch passes the bucket details to the fragment factory, so
                            // the page knows which bucket it shows.
                            fragmentsList.add(new FragmentSocialFeeds().getInstance(args));
                            break;

                        case 1:
                            fragmentsList.add(new FragmentVideos().getInstance(args));
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            // Nine bucket codes share this one fragment type. They differ only in
                            // the bucket details passed in.
                            fragmentsList.add(new FragmentShutterUp().getInstance(args));
                            break;

                        case 11:
                            fragmentsList.add(new FragmentShows().getInstance(args));
                            break;

                        case 12:
                            fragmentsList.add(FragmentCelebyte.getInstance(args));
                            break;

                        case 13:
                            // The home page is built with null instead of the bucket details,
                            // unlike every other branch.
                            fragmentsList.add(FragmentHome.getInstance(null));
                            break;

                        case 14:
                            fragmentsList.add(FragmentDirectLine.getInstance(args));
                            break;
                        case 15:
                            fragmentsList.add(FragmentWardrobeNew.getInstance(args));
                            break;

                        case 16:
                            fragmentsList.add(FragmentPrivateCall.getInstance(args));
                    }
                }
            }

            // Reached only when the bucket list is non-empty, after fragmentsList has been
            // rebuilt.
            setAdapter();
        }
    }

    /**
     * Walks the tabs created by setupWithViewPager. Tab i takes its name and thumbnail from
     * displayedBucketList at index i.
     */
    private void setTabs(TabLayout tabLayout) {
        int index = tabLayout.getTabCount();
        for (int i = 0; i < index; i++) {
            String tabName = displayedBucketList.get(i).name;
            Photo temp = displayedBucketList.get(i).photo;
            // The URL stays "" when the bucket has no photo or the photo has no thumb.
            String url = "";
            if (temp != null) {
                if (displayedBucketList.get(i).photo.thumb != null) {
                    url = displayedBucketList.get(i).photo.thumb;
                }
            }

            setCustomizedTab(i, url, tabName);
        }
    }

    private void Old_setTabs(TabLayout tabLayout) {
        int index = tabLayout.getTabCount();
        for (int i = 0; i < index; i++) {
            View view = null;
            String tabName = SingletonUserInfo.getInstance().getBucketDataList().get(i).name;

            switch (SingletonUserInfo.getInstance().getBucketDataList().get(i).code) {
                case "shutter-up":
                    view = getCustomizedTab(R.drawable.ic_gandibaat, tabName);
                    break;

                case "social-life":
                    view = getCustomizedTab(R.drawable.ic_newsfeed_icon, tabName);
                    break;

                case "photos":
                    view = getCustomizedTab(R.drawable.ic_photos_icon, tabName);
                    break;

                case "videos":
                    view = getCustomizedTab(R.drawable.ic_video_icon, tabName);
                    break;

                case "events":
                    view = getCustomizedTab(R.drawable.custom_logo, tabName);
                    break;

                case "travel":
                    view = getCustomizedTab(R.drawable.ic_travel_white, tabName);
                    break;

                case "foodgasm":
                case "fitness-studio":
                case "bodyholic":
                    view = getCustomizedTab(R.drawable.ic_food_white, tabName);
                    break;

                case "shows":
                    view = getCustomizedTab(R.drawable.custom_logo, tabName);
                    break;

                case "behind-the-scenes":
                    view = getCustomizedTab(R.drawable.custom_logo, tabName);
                    break;

                case "exclusive":
                    view = getCustomizedTab(R.drawable.custom_logo, tabName);
                    break;


            }

            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    /**
     * Returns the live list itself, so callers see later rebuilds made by setMenuTab.
     */
    public List<Fragment> getFragmentList() {
        return fragmentsList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The page is stored at once. The pager switch is posted to the view's queue and happens only
     * if the view exists and has an adapter; otherwise only currentPage changes.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    getViewPagerOf(FragmentCustomViewPager.this).setCurrentItem(page);
                }
            });
        }
    }

    private void showCoachmarksOnce() {

        if (PPSharedPreference.getInstance().getSharedPreferences().getBoolean("showcase_dashboard", true)) {

            try {
                List<TapTarget> targetViews = new ArrayList<>();

                for (int i = 0; i < displayedBucketList.size(); i++) {
                   if(  displayedBucketList.get(i).code.equalsIgnoreCase("shoutout"))
                   {
                       targetViews.add(Utils.getTargetView(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i), getString(R.string.fragment_custom_view_pager_tab_shoutouts_coachmark_title), getString(R.string.fragment_custom_view_pager_tab_shoutouts_coachmark_description)));
                       break;
                   }
                }

                new TapTargetSequence(getActivity()).targets(targetViews).considerOuterCircleCanceled(true).start();
            } catch (Exception e) {
                // coachmarks are optional, failures are ignored
            }

            PPSharedPreference.getInstance().getSharedPreferences()
                    .edit().putBoolean("showcase_dashboard", false).apply();
        }

    }

    /**
     * Inflates the shared tab layout with no parent, loads the thumbnail with Glide and installs
     * the view on the existing tab at pos. The tab at pos must already exist, or getTabAt returns
     * null.
     */
    @SuppressLint("ResourceType")
    private void setCustomizedTab(int pos, String img_url, String tabName) {
        View customTabView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
        ImageView tabIcon = (ImageView) customTabView.findViewById(R.id.iv_tab_icon);
        Glide.with(getContext()).load(img_url).into(tabIcon);
        TextView tabTextView = (TextView) customTabView.findViewById(R.id.tv_tab_name);
        tabTextView.setText(tabName);
        tabLayout.getTabAt(pos).setCustomView(customTabView);
    }

    @SuppressLint("ResourceType")
    private View getCustomizedTab(Drawable img_urlDrawable, String tabName) {
        View customTabView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
        ImageView tabIcon = (ImageView) customTabView.findViewById(R.id.iv_tab_icon);
        TextView tabTextView = (TextView) customTabView.findViewById(R.id.tv_tab_name);

        tabIcon.setImageDrawable(img_urlDrawable);
        tabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        tabTextView.setText(tabName);
        return customTabView;
    }

    @SuppressLint("ResourceType")
    private View getCustomizedTab(int drawable, String tabName) {
        View customTabView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
        ImageView tabIcon = (ImageView) customTabView.findViewById(R.id.iv_tab_icon);
        TextView tabTextView = (TextView) customTabView.findViewById(R.id.tv_tab_name);
        tabIcon.setImageResource(drawable);
        tabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        tabTextView.setText(tabName);
        return customTabView;
    }

    @SuppressLint("ResourceType")
    private void selectTab(View tabView) {
        View selector = tabView.findViewById(R.id.iv_tab_icon);
        selector.animate().scaleXBy(0.25f).scaleYBy(0.25f);
        ((ImageView) selector).setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        TextView categoryName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        categoryName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    @SuppressLint("ResourceType")
    private void deselectTab(View tabView) {
        View selector = tabView.findViewById(R.id.iv_tab_icon);
        selector.animate().scaleXBy(-0.25f).scaleYBy(-0.25f);
        ((ImageView) selector).setColorFilter(ContextCompat.getColor(getContext(), R.color.color_grey_light));
        TextView categoryName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        categoryName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
    }

    @SuppressLint("ResourceType")
    private void deselectTabWithoutAnimating(View tabView) {
        View selector = tabView.findViewById(R.id.iv_tab_icon);
        ((ImageView) selector).setColorFilter(ContextCompat.getColor(getContext(), R.color.color_grey_light));
        TextView categoryName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        categoryName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
    }

    /**
     * Runs only for a user with a non-empty token. A non-empty remote config message replaces the
     * banner title.
     */
    private void showBalanceAlert() {
        if (SingletonUserInfo.getInstance().getUserToken().length() > 0) {
            if (RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_msg").length() > 0) {
                ViewUtils.setText(tvMsgTitle, RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_msg"));
            }

            // The threshold and the wallet balance are both parsed as longs. For example, balance
            // "40" with threshold "50" gives 40 < 50, so the banner is shown. A null balance hides
            // it, and an empty threshold leaves the banner's visibility as it was.
            String lowBal = RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_key");
            if (lowBal.length() > 0) {
                if (null != SingletonUserInfo.getInstance().getWalletBalance()
                        && Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) < Long.parseLong(lowBal)) {
                    layoutBalanceAlert.setVisibility(View.VISIBLE);
                } else {
                    layoutBalanceAlert.setVisibility(View.GONE);
                }
            }

            // The web shortcut is offered only on this logged-in path.
            showEcommerceOption();
        }
    }

    /**
     * The icon is shown only when the isWebEnabled flag is true. The click handler reads web_url
     * and web_label at click time, so it uses the values current when tapped.
     */
    private void showEcommerceOption() {
        if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isWebEnabled")) {
            if (ivEcommerce != null) {
                ivEcommerce.setVisibility(View.VISIBLE);
                ivEcommerce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RazrApplication.mFirebaseRemoteConfig.getString("web_url").length() > 0) {
                            // The activity is started only for a non-empty URL. The title travels
                            // as a second extra, and CLEAR_TOP together with NEW_TASK sets the
                            // launch flags.
                            startActivity(new Intent(getPagerContext(FragmentCustomViewPager.this), WebLinkActivity.class)
                                    .putExtra("webURL", RazrApplication.mFirebaseRemoteConfig.getString("web_url"))
                                    .putExtra("webTITLE", RazrApplication.mFirebaseRemoteConfig.getString("web_label")).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the pager's hold on the adapter and its fragment list before
        // the fragment is torn down.
        viewPager.setAdapter(null);
        super.onDestroy();
    }

    /**
     * These static accessors give the anonymous listeners access to instance fields through an
     * explicit fragment reference.
     */
    public static RelativeLayout getBalanceAlertLayout(FragmentCustomViewPager fragmentCustomViewPager) {
        return fragmentCustomViewPager.layoutBalanceAlert;
    }

    public static Context getPagerContext(FragmentCustomViewPager fragmentCustomViewPager) {
        return fragmentCustomViewPager.mContext;
    }

    public static List getDisplayedBucketList2(FragmentCustomViewPager fragmentCustomViewPager) {
        return fragmentCustomViewPager.displayedBucketList;
    }

    /**
     * Sets currentPage and returns the same page value unchanged.
     */
    public static int setPageIndex(FragmentCustomViewPager fragmentCustomViewPager, int page) {
        fragmentCustomViewPager.currentPage = page;
        return page;
    }

    public static ViewPager getViewPagerOf(FragmentCustomViewPager fragmentCustomViewPager) {
        return fragmentCustomViewPager.viewPager;
    }
}
