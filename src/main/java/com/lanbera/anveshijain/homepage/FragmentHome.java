/*
 * Loads the home feed from the API page by page and shows it in a RecyclerView through
 * HomeAdapter, with a pull-to-refresh and a scroll listener both feeding the same request method.
 * The fields currentPage, isLoading and isLastPage are shared state: the refresh handler resets
 * them, the scroll listener reads them and advances currentPage, and the response callbacks update
 * them. Each request always asks for whatever page currentPage holds, so callers must set it
 * before calling. Banner items from the first banner bucket of each response are also copied into
 * a list of bucket content records.
 */
package com.lanbera.anveshijain.homepage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.HomeModel;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements PaginationAdapterCallback so the adapter, which receives this fragment, can ask it to
 * retry a page load.
 */
public class FragmentHome extends Fragment implements PaginationAdapterCallback {

  public String screenName = "Home Screen";
  public LinearLayoutManager linearLayoutManager;
  public HomeScreen activity;
  public HomeAdapter adapter;
  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public TextView statusText;
  public ProgressBar progressBar;

  /**
   * Page numbers start at 1; the scroll listener raises this before a request and a failed later
   * page lowers it again.
   */
  public int currentPage = 1;
  /**
   * These three values go to the adapter and to Utils.getBucketWiseDataObject for each banner
   * record.
   */
  public String BUCKET_ID = "home";
  public String BUCKET_CODE = "home";
  public String BUCKET_TYPE = "home";
  /**
   * Grows with every successful response that holds a banner bucket and is emptied only by a
   * pull-to-refresh.
   */
  public List<BucketContentsData> bannerBucketWiseContentObjectData = new ArrayList<>();
  public CirclePageIndicator pageIndicator;
  public ViewPager viewPager;
  public LinearLayout emptyLayout;

  public Toolbar toolbar;

  /**
   * Builds the fragment and attaches the given bundle as its arguments.
   */
  public static FragmentHome getInstance(Bundle b) {
    FragmentHome fragment = new FragmentHome();
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View mv = inflater.inflate(
        R.layout.fragment_home,
        container, false);

    // Views are looked up first because every later step uses them, and activity is set before
    // initAdapters because the layout manager and adapter are built with it.
    findViews(mv);
    activity = (HomeScreen) getActivity();
    setRefreshListeners();
    initAdapters();
    addScrollListener();
    loadFirstPage();

    return mv;
  }

  private void findViews(View mv) {
    viewPager = mv.findViewById(R.id.vp_multi_photo);
    pageIndicator = mv.findViewById(R.id.cpi_multi_photo);
    toolbar = mv.findViewById(R.id.toolbar);
    recyclerView = mv.findViewById(R.id.recycler_dashboard);
    refreshLayout = mv.findViewById(R.id.swipe_dashboard);
    progressBar = mv.findViewById(R.id.pb_dashboard_places_loading);
    statusText = mv.findViewById(R.id.tv_status_text);
    emptyLayout = mv.findViewById(R.id.empty_layout);
  }

  private void initAdapters() {
    linearLayoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(true);
    recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    adapter = new HomeAdapter(this, activity, BUCKET_ID, BUCKET_CODE, BUCKET_TYPE);
    recyclerView.setAdapter(adapter);
  }

  private void setRefreshListeners() {
    refreshLayout.setOnRefreshListener(() -> {
      // When offline, the refresh only stops its spinner and keeps the rows already shown.
      if (Utils.isNetworkAvailable(activity)) {
        // Resetting the paging state and clearing old rows makes the next request fetch page 1 as
        // a fresh list.
        currentPage = 1;
        isLastPage = false;
        isLoading = false;
        adapter.clear();
        bannerBucketWiseContentObjectData.clear();
        loadFirstPage();
      } else {
        refreshLayout.setRefreshing(false);
      }
    });
  }

  private void loadFirstPage() {

    Call<HomeModel> rform = ApiClient.get()
            .callHomePageApiV1(Appconstants.AGE_RATE, currentPage, "android","3.0.9","YOUR_ARTIST_ID");
    rform.enqueue(new RestCallBack<HomeModel>() {
      @Override
      public void onResponseSuccess(Response<HomeModel> response) {
        refreshLayout.setRefreshing(false);
        isLoading = false;
        HomeModel dashModel = response.body();

        // Success needs both a parsed body and a status code of 200; anything else shows the empty
        // layout.
        if (dashModel != null && dashModel.getStatusCode() == 200) {
          recyclerView.setVisibility(View.VISIBLE);
          emptyLayout.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);

          if (dashModel.getData().getList() != null && dashModel.getData().getList().size() > 0) {
            // A later page extends the list, so only its loading footer is dropped. Page 1 drops
            // any rows already held and resets isLastPage, so it replaces the list.
            if (currentPage > 1) {
              adapter.removeLoadingFooter();
            } else if (adapter.getItemCount() > 0) {
              adapter.clear();
              adapter.notifyDataSetChanged();
              isLastPage = false;
            }

            List<BucketInnerContent> totalList = dashModel.getData().getList();

            if (totalList.size() > 0) {
              adapter.addAll(totalList);
              adapter.setScreenName(screenName);
            }

            // With last_page 3, page 2 adds a footer so scrolling can load page 3; on page 3 the
            // test 3 < 3 fails, so isLastPage becomes true and the listener stops asking.
            if (currentPage < dashModel.getData().getPaginateData().last_page)
              adapter.addLoadingFooter();
            else
              isLastPage = true;

          } else {
            // A missing or empty list hides the recycler and shows the empty layout.
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
          }

          // Collect the contents of the first banner bucket
          if (dashModel.getData().getList() != null) {
            for (BucketInnerContent dataObject : dashModel.getData().getList()) {
              // Only the first bucket whose type is banner, compared without case, is copied; the
              // break skips any later ones.
              if (dataObject.type.equalsIgnoreCase("banner")) {
                for (BucketInnerContent bannerObject : dataObject.banners) {
                  BucketContentsData bCData = Utils.getBucketWiseDataObject(activity, BUCKET_CODE, BUCKET_ID, bannerObject._id, bannerObject);
                  bannerBucketWiseContentObjectData.add(bCData);
                }
                break;
              }
            }
          }
        } else {
          recyclerView.setVisibility(View.GONE);
          emptyLayout.setVisibility(View.VISIBLE);
          if (dashModel != null) {
            // The message text comes from the body's error messages, not from a numeric code.
            Toast.makeText(activity, "Failed with error code : " + dashModel.getErrorMessages(), Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      public void onResponseFailure(int code, String message) {
        isLoading = false;
        // A failed later page is asked for again by the next scroll.
        if (currentPage > 1) currentPage -= 1;
        // The callback can arrive after the fragment is detached, when getContext returns null, so
        // the toast is skipped then.
        if (getContext() != null) {
          Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        refreshLayout.setRefreshing(false);
      }
    });
  }

  private void addScrollListener() {
    recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
      @Override
      public void loadMoreItems() {
        // Marking a load as running before the request lets isLoading report true, so the listener
        // does not start another page until a callback clears it.
        isLoading = true;
        currentPage += 1;
        // Load the next page of the feed
        loadFirstPage();
      }

      @Override
      public int getTotalPageCount() {
        // Reports the fixed TOTAL_PAGES value, not the last_page sent by the server.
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
  }

  @Override
  public void retryPageLoad() {

  }

  /**
   * Read by the scroll listener through its overrides and written by the refresh handler and the
   * response callbacks.
   */
  public boolean isLoading = false;
  public boolean isLastPage = false;
  public int TOTAL_PAGES = 5;
}
