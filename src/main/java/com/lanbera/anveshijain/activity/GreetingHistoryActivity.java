/*
 * Loads the user's greeting requests once, when the screen is created, and lists them or else
 * shows a single message line. loadHistory checks the network and fetches the list with the stored
 * auth token. It keeps only each entry's id and hands those ids to GreetingHistoryAdapter. The
 * message line, tvMessage, carries every non-list outcome: no network, a failed or non-200
 * response, and an empty list.
 */
package com.lanbera.anveshijain.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.GreetingHistoryAdapter;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.models.GreetingsList;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * The user's greeting requests, one card each; a card opens the request's details.
 */
public class GreetingHistoryActivity extends RazrActivity {

    public String screenName = "Greeting History Screen";
    public RecyclerView rvHistory;
    public ProgressBar progressBar;
    public TextView tvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_greeting_history);
        findViewById(R.id.iv_history_back).setOnClickListener(v -> onBackPressed());
        rvHistory = findViewById(R.id.rv_greeting_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.pb_greeting_history);
        tvMessage = findViewById(R.id.tv_greeting_history_message);
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    private void loadHistory() {
        if (!Utils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.str_network_not_available));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        // Only this one request is made. The list is not refreshed on resume and is not paged
        // further.
        PostApiClient.get().getGreetingsList(token, "YOUR_CELEBRITY_ID", "android", "3.0.9", "all", 1).enqueue(new RestCallBack<GreetingsList>() {
            @Override
            public void onResponseSuccess(Response<GreetingsList> response) {
                progressBar.setVisibility(View.GONE);
                GreetingsList body = response.body();
                // statusCode is checked for null before the != 200 test, which unboxes it. A null
                // data also counts as failure.
                if (body == null || body.statusCode == null || body.statusCode != 200 || body.data == null) {
                    // When a body exists, its own message is shown; the generic text is used only
                    // when there is no body at all.
                    showMessage(body != null ? body.message : getString(R.string.txt_something_wrong));
                    return;
                }
                // Only the ids are kept here; the rest of each list entry is dropped.
                ArrayList<String> requestIds = new ArrayList<>();
                if (body.data.list != null) {
                    for (GreetingsList.Data.List item : body.data.list) {
                        requestIds.add(item.id);
                    }
                }
                // A null list and an empty list both end here with the empty-state text.
                if (requestIds.isEmpty()) {
                    showMessage("You have not requested any greetings yet.");
                } else {
                    // Any earlier message is hidden before the list is attached.
                    tvMessage.setVisibility(View.GONE);
                    rvHistory.setAdapter(new GreetingHistoryAdapter(GreetingHistoryActivity.this, requestIds));
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                progressBar.setVisibility(View.GONE);
                showMessage(message);
            }
        });
    }

    private void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }
}
