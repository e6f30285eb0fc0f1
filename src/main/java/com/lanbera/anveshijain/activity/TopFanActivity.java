/*
 * Shows a fan leaderboard fetched from a remote API, with a shareable screenshot of the screen. On
 * creation it binds the views, wires listeners and starts the request. A 200 response passes its
 * data to topFansInfo, which rewrites table 12 of the local database and builds the list.
 * setResponseData then reads a top-fan record back from that table, fills the header and attaches
 * the list adapter. setTopLeadersData moves the first two list entries into the two podium slots,
 * and failures, non-200 codes or null bodies show the error layout, while swipe-refresh and the
 * retry button repeat the whole fetch.
 */
package com.lanbera.anveshijain.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.LeaderBoardAdapterCopy;
import com.lanbera.anveshijain.models.FansList;
import com.lanbera.anveshijain.models.FansListResponse;
import com.lanbera.anveshijain.models.TopFanBean;
import com.lanbera.anveshijain.models.sqlite.TopFansLeaderboard;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.lanbera.anveshijain.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class TopFanActivity extends RazrActivity implements View.OnClickListener {
    public CircleImageView ivDieHardFan, ivLoyalFan, ivTopFan;
    public TextView tvTopFan, tvDieHardFan, tvLoyalFan;
    public ImageView  iv_back_arrow;
    public RecyclerView rv_leaderboard;
    public LinearLayoutManager layoutManager;
    public TextView txtHeading;
    public Typeface type;
    public ImageView ivBadgeTopFan, ivBadgeDieHardFan, ivBadgeLoyalFan;
    public ProgressBar pbTopFan, pbDieHardFan, pbLoyalFan;
    public LeaderBoardAdapterCopy mLeaderBoardAdapter;

    public Button btnRetry;
    public ProgressBar errorProgressBar;
    public ProgressBar loadingProgressBar;
    public LinearLayout layoutNoInternet,ll_layout;
    public Context context;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public FansListResponse fansListResponseData;
    /**
     * Built fresh from each non-empty leaderboard response; it is the list the adapter shows, so
     * it shrinks when the podium entries are removed from the adapter.
     */
    public ArrayList<TopFansLeaderboard> fanListData;
    public File shareImageFile = null;
    public String screenName = "Top Fan Leader Board Screen";
    public ImageView ivShare, ivCrown;
    /**
     * Starts false on every launch and turns true only after the permission dialog returns without
     * a denial; from then on the share button skips the permission check.
     */
    public boolean allowPermission;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before intializeView because the views, typeface loading, layout manager and
        // network callbacks all use this field.
        context = TopFanActivity.this;
        Utils.setStatusBarColor(TopFanActivity.this);
        setContentView(R.layout.activity_top_fan);
        intializeView();
    }

    /**
     * Runtime permissions exist only above API 22, so older devices go straight to the capture.
     * Only the permissions not yet granted are requested, under request code 777. If both are
     * already granted, no dialog appears and the screenshot is taken at once.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissionsNeeded = new ArrayList<>();
            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera = checkSelfPermission(Manifest.permission.CAMERA);
            if (readPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (camera != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.CAMERA);
            if (!permissionsNeeded.isEmpty()) {
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 777);
            } else {
                takeScreenshot();
            }
        } else {

            takeScreenshot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 777:
                // grantResults has one entry per requested permission, so its length is 1 or 2
                // depending on what askForPermission asked for. A denial of either sends the user
                // to the app settings screen instead of sharing.
                if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED))
                    Utils.openAppSettings(context);
                else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    Utils.openAppSettings(context);
                else {
                    allowPermission = true;
                    takeScreenshot();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shared entry point for the first load, swipe-to-refresh and the retry button, so every
     * reload resets the loading state the same way.
     */
    private void callAPI() {
        // The content is hidden while loading; a 200 response shows it again.
        ll_layout.setVisibility(View.GONE);
        errorProgressBar.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        callLeaderBoardDetails();
    }

    private void callLeaderBoardDetails() {
        // The artist id, platform and version are fixed strings, and the outcome arrives in one of
        // the two callback methods below.
        ApiClient.get().getFansClassification("YOUR_ARTIST_ID", "android", "3.0.9").enqueue(new RestCallBack<TopFanBean>() {
            @Override
            public void onResponseFailure(int statusCode, String errorMessage) {
                mSwipeRefreshLayout.setRefreshing(false);
                errorProgressBar.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                // The error layout appears only when nothing is listed, so a failed refresh keeps
                // the earlier entries on screen. Because the two podium entries are removed from
                // the adapter, a response with only two users leaves a count of 0, and the error
                // layout does appear.
                if (rv_leaderboard.getAdapter() == null || !(rv_leaderboard.getAdapter().getItemCount()>0)) {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseSuccess(Response<TopFanBean> response) {
                loadingProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // The status_code field in the body is checked separately from the HTTP
                    // result. A successful HTTP call carrying another code still ends in the error
                    // layout.
                    if (response.body().status_code == 200) {
                        layoutNoInternet.setVisibility(View.GONE);
                        errorProgressBar.setVisibility(View.GONE);
                        ll_layout.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A 200 response with no data leaves the content visible but unchanged and
                        // only shows a toast.
                        if (response.body().data != null) {
                            fansListResponseData = response.body().data;
                            topFansInfo();
                        } else {
                            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        errorProgressBar.setVisibility(View.GONE);
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                    errorProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    // the body is null here, so show the HTTP status message instead
                    Utils.DialogOneButton(context, getString(R.string.str_info), response.message(), true);
                }
            }
        });
    }
    /**
     * createTempFile inserts generated characters between the prefix and ".jpg", so two captures
     * within the same second still get distinct names. The folder is the app's own external
     * pictures directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        image.getAbsolutePath();
        return image;
    }

    /**
     * Every view must be looked up before setListener and callAPI run, because callAPI immediately
     * changes the visibility of ll_layout and both progress bars.
     */
    private void intializeView() {
        btnRetry = findViewById(R.id.btnRetry);
        errorProgressBar = findViewById(R.id.errorProgressBar);
        errorProgressBar.setVisibility(View.GONE);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        layoutNoInternet.setVisibility(View.GONE);
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        // scheme colors for activity indicator
        mSwipeRefreshLayout.setColorSchemeColors(getResources()
                .getColor(
                        R.color.colorPrimaryLight));
        txtHeading = findViewById(R.id.txtHeading);
        ll_layout = findViewById(R.id.ll_layout);
        type = Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf");
        txtHeading.setTypeface(type);
        ivShare = findViewById(R.id.ivShare);
        iv_back_arrow = findViewById(R.id.iv_back_arrow);
        rv_leaderboard = findViewById(R.id.rv_leaderboard_list);
        // Declares that item changes do not resize the RecyclerView itself, which lets it skip
        // relayout of its parent.
        rv_leaderboard.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        rv_leaderboard.setLayoutManager(layoutManager);
        ivTopFan = findViewById(R.id.iv_top_fan);
        ivDieHardFan = findViewById(R.id.iv_die_hard_fan);
        ivLoyalFan = findViewById(R.id.iv_loyal_fan);
        tvTopFan = findViewById(R.id.tv_top_fan);
        tvDieHardFan = findViewById(R.id.tv_die_hard_fan);
        tvLoyalFan = findViewById(R.id.tv_loyal_fan);
        ivBadgeTopFan = findViewById(R.id.iv_badge_top_fan);
        ivBadgeDieHardFan = findViewById(R.id.iv_badge_die_hard_fan);
        ivBadgeLoyalFan = findViewById(R.id.iv_badge_loyal_fan);
        pbTopFan = findViewById(R.id.pb_top_fan);
        pbDieHardFan = findViewById(R.id.pb_die_hard_fan);
        pbLoyalFan = findViewById(R.id.pb_loyal_fan);
        setListener();
        callAPI();

    }

    private void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        callAPI();
                    }
                }
        );
        btnRetry.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }

    /**
     * Any exception while reading or showing the stored top fan is only logged. The header then
     * keeps whatever it showed before, and the list is still built below.
     */
    private void setResponseData() {
        // set LeaderBoard Data
        try {
            TopFansLeaderboard topFanLeaderBoard = SqliteDBHandler.getInstance().getTopFanLeaderBoard();
            if (topFanLeaderBoard.picture != null) {
                ImageUtils.loadImageUrl(ivTopFan, topFanLeaderBoard.picture, pbTopFan, null);
            }
            //Set Name of Leader Board
            if (topFanLeaderBoard.first_name == null && topFanLeaderBoard.last_name == null) {
                ViewUtils.setText(tvTopFan, "UserName");
            } else {
                ViewUtils.setText(tvTopFan, topFanLeaderBoard.first_name + " " + topFanLeaderBoard.last_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter replaces the old one on every successful load, so a refresh never appends
        // to the previous list.
        if (fanListData != null && fanListData.size() > 0) {
            mLeaderBoardAdapter = new LeaderBoardAdapterCopy(context, fanListData);
            rv_leaderboard.setAdapter(mLeaderBoardAdapter);
            setTopLeadersData();
        } else {
            // Reached when the list is empty. The content layout stays visible under the error
            // layout.
            loadingProgressBar.setVisibility(View.GONE);
            layoutNoInternet.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Takes index 1 before index 0 on purpose, because removing index 0 first would shift the
     * second entry down. For a list [A, B, C, D], B goes to the loyal slot, leaving [A, C, D]. A
     * then goes to the die-hard slot, and [C, D] remain in the list.
     */
    private void setTopLeadersData() {
        // Data for Loyal Leader Board second
        if (mLeaderBoardAdapter.getItem(1) != null) {
            TopFansLeaderboard topLeadersData = mLeaderBoardAdapter.getItem(1);
            mLeaderBoardAdapter.removeItem(1);
            if (topLeadersData.picture != null) {
                ImageUtils.loadImageUrl(ivLoyalFan, topLeadersData.picture, pbLoyalFan, null);
            }
            //Set Name Of Loyal Leader Board
            if (topLeadersData.first_name == null && topLeadersData.last_name == null) {
                ViewUtils.setText(tvLoyalFan, "NA");
            } else {
                String userName = topLeadersData.first_name + " " + topLeadersData.last_name;
                // trim removes the stray space when one name part is empty.
                ViewUtils.setText(tvLoyalFan, userName.trim());
            }
        }
        // Data for Die Hard Fan Leader Board First
        if (mLeaderBoardAdapter.getItem(0) != null) {
            TopFansLeaderboard topLeadersData = mLeaderBoardAdapter.getItem(0);
            mLeaderBoardAdapter.removeItem(0);
            if (topLeadersData.picture != null) {
                ImageUtils.loadImageUrl(ivDieHardFan, topLeadersData.picture, pbDieHardFan, null);
            }
            //Set Name Of Die Hard Fan leaderBoard
            if (topLeadersData.first_name == null && topLeadersData.last_name == null) {
                ViewUtils.setText(tvDieHardFan, "NA");
            } else {
                String userName = topLeadersData.first_name + " " + topLeadersData.last_name;
                ViewUtils.setText(tvDieHardFan, userName.trim());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                callAPI();
                break;

            case R.id.iv_back_arrow:
                onBackPressed();
                break;
            case R.id.ivShare:
                // Ignores rapid repeated taps so that only one permission dialog or capture
                // starts.
                if (!Utils.isDoubleClick()) {
                    if (!allowPermission) {
                        askForPermission();
                    } else {
                        takeScreenshot();
                    }
                }
                break;
        }
    }

    /**
     * Captures the whole window, including the status and header areas, writes it as a JPEG and
     * hands the file to the share helper. The drawing cache is enabled only while the bitmap is
     * created from it.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            String dirPath;
            // create bitmap screen capture
            dirPath = Environment.getExternalStorageDirectory().toString();
            String mPath = dirPath + "/" + now + ".jpg";
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            // From API 26 the file goes into the app's own pictures directory through
            // createImageFile. Older versions write to the external storage root under a name
            // built from the current date's text form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                shareImageFile = createImageFile();
            } else
                shareImageFile = new File(mPath);
            // Clears any existing file with the same name so the stream below writes a fresh
            // image.
            if (shareImageFile.exists())
                shareImageFile.delete();
            FileOutputStream outputStream = new FileOutputStream(shareImageFile);
            // 100 is the highest JPEG quality value compress accepts, giving the largest, least
            // lossy file.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            if (shareImageFile != null) {
                Utils.shareFanOfTheMonth(shareImageFile, context);
            } else {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        } catch (Throwable e) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread after each 200 response with data. Clearing table 12 first keeps
     * repeated refreshes from piling up duplicate rows.
     */
    private void topFansInfo() {
        /* store LeaderBoard Fans in the local database and display them in the adapter*/
        SqliteDBHandler.getInstance().deleteAllData(12);
            if (fansListResponseData.fan_of_the_month != null) {
                FansList topFanLeaderBoard = fansListResponseData.fan_of_the_month;
                // The fan of the month is stored with the final flag set to true. The list rows
                // below use the no-argument constructor, which separates the two kinds of record
                // in the table.
                TopFansLeaderboard topFanDataFirst = new TopFansLeaderboard(topFanLeaderBoard.first_name, topFanLeaderBoard.last_name, topFanLeaderBoard.identity, topFanLeaderBoard.picture, topFanLeaderBoard.badge.icon, true);
                SqliteDBHandler.getInstance().insertData(12, topFanDataFirst);
            }
            // When the leaderboard list is empty, setResponseData is not called. The previous
            // list, adapter and podium stay as they were, although the table was already cleared.
            if (fansListResponseData.leader_board_users.size() > 0) {
                fanListData = new ArrayList<>();
                for (FansList leaderBoard : fansListResponseData.leader_board_users) {
                    TopFansLeaderboard topFanData = new TopFansLeaderboard();
                    topFanData.setFirst_name(leaderBoard.first_name);
                    topFanData.setLast_name(leaderBoard.last_name);
                    topFanData.setIdentity(leaderBoard.identity);
                    topFanData.setPicture(leaderBoard.picture);
                    topFanData.setIcon(leaderBoard.badge.icon);
                    fanListData.add(topFanData);
                    // Each row is written to the database as well as kept in memory, so the table
                    // matches what the adapter shows.
                    SqliteDBHandler.getInstance().insertData(12, topFanData);
                }
                setResponseData();
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume, including a return from the share sheet or
        // settings, not only on the first display.
        Utils.setFirebaseAndGA(screenName);
    }
}
