/*
 * Shows a paged list of questions and answers fetched through a Retrofit client, and lets a
 * logged-in user post a new question. initViews wires the list, adapter and scroll listener, then
 * loads page one. Later pages come from the PaginationScrollListener subclass: it sets isLoading
 * and advances currentPage before calling loadNextPage, whose callbacks clear isLoading and either
 * append items or roll the page back. isLoading, isLastPage, TOTAL_PAGES and currentPage are the
 * state shared between that listener and the network callbacks. A question panel moves between
 * prompt, input and status states through click handlers, and isQuestionPromptShown tells
 * onBackPressed whether to close that panel or leave the screen.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.AskPojo;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.Comment;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.StatusUpdater;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class AskActivityNew extends RazrActivity implements
        PaginationAdapterCallback, View.OnClickListener {
    private final String TAG = "AskActivity";

    private RecyclerView rcv_question_list;
    private View tvNoResults;
    private QAndAAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Pages are numbered from 1, and currentPage starts here.
     */
    private final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at 1 and is replaced by the server's lastPage after the first non-empty page; the
     * scroll listener reads it through getTotalPageCount.
     */
    private int TOTAL_PAGES = 1;
    private int currentPage = PAGE_START;
    private final String screenName = "Ask Celeb Screen";
    /**
     * Starts true, so the first back press takes the panel-closing branch of onBackPressed instead
     * of finishing the activity.
     */
    private boolean isQuestionPromptShown = true;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_new);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    private void initViews(){
        progressBar = findViewById(R.id.main_progress);
        tvNoResults = findViewById(R.id.tv_no_results);

        rcv_question_list = findViewById(R.id.rcv_list);
        // Tells RecyclerView that its own size does not depend on adapter contents, so item
        // inserts do not force a relayout of the list view itself.
        rcv_question_list.setHasFixedSize(true);
        adapter = new QAndAAdapter(this);
        rcv_question_list.setAdapter(adapter);
        // setListeners casts the RecyclerView's current layout manager to LinearLayoutManager, so
        // the layout must supply a manager of that type.
        setListeners();

        // Offline at start, only the error layout is shown; its retry button calls loadFirstPage
        // later.
        if (Utils.isNetworkAvailable(this)) {
            loadFirstPage();
        } else {
            findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // These local views are effectively final, which lets the anonymous listeners below
        // capture and reuse them.
        TextView statusText = findViewById(R.id.tv_post_status);
        EditText questionInput = findViewById(R.id.et_question);
        Button sendButton = findViewById(R.id.bt_send);



        // Resets the panel to its prompt state: the input is cleared, the prompt layout replaces
        // the question layout, and the title button hides. The button label goes back to "Send" so
        // the next tap posts again.
        findViewById(R.id.tv_title_ask_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        questionInput.setText("");
                        questionInput.setVisibility(View.VISIBLE);
                        findViewById(R.id.tvLabel).setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        sendButton.setText("Send");

                        findViewById(R.id.question_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_close_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_question_layout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.rl_prompt_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_title_ask_btn).setVisibility(View.GONE);
                        isQuestionPromptShown = true;
                    }
                });

        // Swaps the prompt for the input layout; the panel container itself stays visible.
        findViewById(R.id.bt_ask_now).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.rl_prompt_layout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.ll_question_layout).setVisibility(View.VISIBLE);
                    }
                }
        );

        View closeButton = findViewById(R.id.iv_close_btn);
        // Hides the whole panel and restores the title button. Clearing isQuestionPromptShown
        // makes the next back press leave the screen.
        closeButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.question_container).setVisibility(View.GONE);
                    findViewById(R.id.iv_close_btn).setVisibility(View.GONE);
                    findViewById(R.id.tv_title_ask_btn).setVisibility(View.VISIBLE);
                    isQuestionPromptShown = false;
                }
            }
        );
        // The button posts while it reads "Send"; after a successful post it reads "Dismiss" and closes the prompt.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendButton.getText().toString().equalsIgnoreCase("Send")) {
                    callPostQuestionApi(questionInput.getText().toString(),
                            questionInput, statusText, sendButton);
                } else {
                    // "Dismiss" reuses the close button's handler, so the panel hides exactly as
                    // it does when close is tapped.
                    closeButton.performClick();
                }
            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.error_btn_retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadFirstPage();
                    }
                });
    }

    /**
     * Requests the page held in currentPage, which is PAGE_START on the first load and on a retry
     * from the error layout.
     */
    private void loadFirstPage() {

        // Shows the spinner and hides both the error and empty views, so a retry starts from a
        // clean screen.
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.error_layout).setVisibility(View.GONE);
        tvNoResults.setVisibility(View.GONE);

        ApiClient.get().getQandAList("5cda8e156338905d962b9472", "android", currentPage, "3.0.9").
                enqueue(new RestCallBack<AskPojo>() {
                    @Override
                    public void onResponseFailure(int responseCode, String errorMessage) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        // The full error layout appears only when nothing is listed; if items are
                        // already shown, the toast alone reports the failure.
                        if (adapter.getItemCount() == 0) {
                            findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, errorMessage);
                    }

                    @Override
                    public void onResponseSuccess(Response<AskPojo> response) {
                        progressBar.setVisibility(View.GONE);
                        AskPojo topicsPojo = response.body();
                        // A null body or an empty list shows the no-results view and leaves
                        // TOTAL_PAGES and isLastPage unchanged.
                        if (topicsPojo != null && topicsPojo.data.list.size() > 0) {
                            adapter.addAll(topicsPojo.data.list);
                            // For example, a reported lastPage of 4 makes the listener's
                            // getTotalPageCount return 4.
                            TOTAL_PAGES = topicsPojo.data.paginate.lastPage;
                            // Reaching the reported last page ends paging. For example, page 3 of
                            // 3 sets isLastPage and the listener stops asking.
                            if (currentPage == topicsPojo.data.paginate.lastPage) {
                                isLastPage = true;
                            }
                            String str = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + TOTAL_PAGES;
                        } else {
                            tvNoResults.setVisibility(View.VISIBLE);
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    }
                });
    }

    /**
     * Called after the scroll listener has set isLoading and moved currentPage forward. Offline,
     * this shows a toast and undoes both changes.
     */
    private void loadNextPage() {
        // Only the online branch touches the network; the offline branch rolls back at once.
        if (Utils.isNetworkAvailable(this)) {

            progressBar.setVisibility(View.VISIBLE);
            ApiClient.get().getQandAList("5cda8e156338905d962b9472", "android", currentPage, "3.0.9").
                    enqueue(new RestCallBack<AskPojo>() {
                        @Override
                        public void onResponseFailure(int responseCode, String errorMessage) {
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            // Rolls the page back so the next trigger asks for the same page
                            // again. For example, the listener moved 2 to 3, the request fails,
                            // currentPage returns to 2, and the next scroll requests 3 again.
                            currentPage -= 1;
                            if (adapter.getItemCount() == 0) {
                                tvNoResults.setVisibility(View.VISIBLE);
                            }
                            // Logged after the rollback, so the event carries the restored page
                            // number.
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, errorMessage);
                        }

                        @Override
                        public void onResponseSuccess(Response<AskPojo> response) {
                            progressBar.setVisibility(View.GONE);
                            // Cleared before the body is checked, so the listener can fire again
                            // whatever the outcome.
                            isLoading = false;
                            AskPojo topicsPojo = response.body();
                            if (topicsPojo != null && topicsPojo.data.list.size() > 0) {
                                // Hides the no-results view in case an earlier failed request
                                // showed it while the list was empty.
                                tvNoResults.setVisibility(View.GONE);
                                adapter.addAll(topicsPojo.data.list);
                                if (currentPage == topicsPojo.data.paginate.lastPage) {
                                    isLastPage = true;
                                }
                                String str = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + response.body().data.paginate.total;
                            } else {
                                // An empty page ends paging even if the server's pagination
                                // reported more pages.
                                isLastPage = true;
                            }
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Checks three things in order: a non-empty question, then network, then login. When any check
     * fails it shows a toast and leaves the panel untouched, so the typed text stays.
     */
    private void callPostQuestionApi(
            String question,
            EditText questionInput,
            TextView statusText,
            Button sendButton) {
        if (!question.isEmpty()) {
            if (Utils.isNetworkAvailable(this)) {
                if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    // Hides the input, label and button while posting, so a second send cannot be
                    // tapped before a callback arrives.
                    questionInput.setVisibility(View.INVISIBLE);
                    findViewById(R.id.tvLabel).setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);

                    // The updater is given the base text and the status view, and it is stopped in
                    // both callbacks.
                    StatusUpdater statusUpdater = new StatusUpdater("Sending", statusText);
                    statusUpdater.start();
                    statusText.setText("Sending");
                    statusText.setVisibility(View.VISIBLE);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("question", question);
                    // Reads the token stored under "auth_token"; if none is stored, an empty
                    // string is sent.
                    String token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
                    PostApiClient.get().postAskComment(token, params, "3.0.9").enqueue(new RestCallBack<Comment>() {
                        @Override
                        public void onResponseFailure(int responseCode, String errorMessage) {
                            // Restores the input, label and send button so the user can retry with
                            // the text they typed.
                            statusUpdater.stop();
                            statusText.setVisibility(View.INVISIBLE);
                            questionInput.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvLabel).setVisibility(View.VISIBLE);
                            sendButton.setVisibility(View.VISIBLE);
                            Toast.makeText(AskActivityNew.this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseSuccess(Response<Comment> response) {
                            statusUpdater.stop();
                            // Only a non-null body clears the input and replaces the status with
                            // the confirmation text.
                            if (response.body() != null) {
                                questionInput.setText("");
                                // The greeting starts with "Dear " unless a first name is known.
                                // For example, with first_name X the text reads "X your question
                                // has been sent to …".
                                String userName = "Dear ";
                                if (SingletonUserInfo.getInstance().getUserDetails() != null
                                        && SingletonUserInfo.getInstance().getUserDetails().first_name != null) {
                                    userName = SingletonUserInfo.getInstance().getUserDetails().first_name + " ";
                                }
                                String celebFirstName =
                                        AskActivityNew.this.getString(R.string.str_celeb_first_name);
                                String updatedStatus = "your question has been sent to " +
                                        celebFirstName +
                                        ". Your question along with "
                                        + celebFirstName
                                        + "'s answer will published and notified to you here.";
                                statusText.setText(userName + updatedStatus);
                                // The new label switches the send handler to its dismiss path.
                                sendButton.setText("Dismiss");
                                sendButton.setVisibility(View.VISIBLE);

                                // getCurrentFocus() returns null when no view has focus; the catch
                                // keeps that from ending the callback before it finishes.
                                try {
                                    InputMethodManager inputMethodManager =
                                            (InputMethodManager) AskActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(AskActivityNew.this.getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    Toast.makeText(AskActivityNew.this, "Please Login to submit a question", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(AskActivityNew.this, "Please enter a question", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the loaded items in one list and shows each one in a single item_ask row; items are
     * appended one at a time through add.
     */
    private class QAndAAdapter extends RecyclerView.Adapter<QAndAAdapter.ViewHolder> {
        private final String TAG = "QAndAAdapter";
        private List<AskPojo.Data.List> qAndAList;
        private Context context;

        // Pagination
        private boolean isLoadingAdded = false;
        private boolean retryPageLoad = false;
        private PaginationAdapterCallback mCallback;

        private String errorMsg;

        QAndAAdapter(List<AskPojo.Data.List> topicsList) {
            this.qAndAList = topicsList;
        }
        /**
         * Starts with an empty list that addAll fills page by page.
         */
        QAndAAdapter(Context context) {
            this.context = context;
            qAndAList = new ArrayList();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ask, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            AskPojo.Data.List qAndA = qAndAList.get(i);
            if (qAndA != null ) {
                setData(holder, qAndA);
            }
        }

        /**
         * Each section is switched on or off separately, so a row can show the question only, the
         * answer only, or both. Every branch sets visibility explicitly because recycled holders
         * keep their previous state.
         */
        private void setData(final @NonNull ViewHolder holder, AskPojo.Data.List qAndA) {

            if (qAndA.question != null && !(qAndA.question.trim().isEmpty())) {
                holder.tvUserQuestion.setText(qAndA.question);
                holder.llUserAsk.setVisibility(View.VISIBLE);

                if (qAndA.customer != null && qAndA.customer.name != null
                        && !qAndA.customer.name.trim().isEmpty()) {
                    holder.tvUserName.setText(qAndA.customer.name);
                } else {
                    // Falls back to "User" when there is no customer or the name is blank.
                    holder.tvUserName.setText("User");
                }

                if (qAndA.customer != null && qAndA.customer.picture != null
                && !qAndA.customer.picture.trim().isEmpty()) {
                    ImageUtils.loadImageUrl(holder.ivUserPic, qAndA.customer.picture);
                } else {
                    // Clears the picture so a recycled row does not keep the previous user's
                    // image.
                    holder.ivUserPic.setImageDrawable(null);
                }
            } else {
                holder.llUserAsk.setVisibility(View.GONE);
            }

            if (qAndA.answer != null && !(qAndA.answer.trim().isEmpty())) {
                holder.llCelebAsk.setVisibility(View.VISIBLE);
                holder.tvCelebAnswer.setText(qAndA.answer);
            } else {
                holder.llCelebAsk.setVisibility(View.GONE);
            }

            if (qAndA.updatedAt != null && !(qAndA.updatedAt.trim().isEmpty())) {
                holder.tvDateTime.setVisibility(View.VISIBLE);
                try {
                    // Converts a 24-hour server timestamp into day, short month name, year, and a
                    // 12-hour time with an am/pm marker.
                    String formattedDate = Utils.formatDateString(
                            qAndA.updatedAt,
                            "yyyy-MM-dd HH:mm:ss",
                            "dd MMM yyyy | hh:mm aaa");
                    holder.tvDateTime.setText(formattedDate);
                } catch (Exception e) {
                    // If the value cannot be parsed, the date is hidden but keeps its space,
                    // because INVISIBLE still takes up room in the layout.
                    holder.tvDateTime.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.tvDateTime.setVisibility(View.INVISIBLE);
            }

        }

        public void add(AskPojo.Data.List mc) {
            qAndAList.add(mc);
            // Notifies only the new last index, so addAll produces one insert notification per
            // item rather than a full refresh.
            notifyItemInserted(qAndAList.size() - 1);
        }

        public void addAll(List<AskPojo.Data.List> mcList) {
            for (AskPojo.Data.List mc : mcList) {
                add(mc);
            }
        }

        /**
         * Removes items from the front one at a time, each with its own removal notification,
         * until the count reaches zero.
         */
        public void clear() {
            isLoadingAdded = false;
            while (getItemCount() > 0) {
                remove(getItem(0));
            }
        }

        public AskPojo.Data.List getItem(int position) {
            return qAndAList.get(position);
        }

        @Override
        public int getItemCount() {
            String str = "CommentListSize : " + qAndAList.size();
            return qAndAList == null ? 0 : qAndAList.size();
        }

        public void remove(AskPojo.Data.List city) {
            // indexOf matches with equals, so only the first equal item is removed; an item that
            // is not found is ignored.
            int position = qAndAList.indexOf(city);
            if (position > -1) {
                qAndAList.remove(position);
                notifyItemRemoved(position);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvUserName, tvUserQuestion, tvCelebAnswer, tvDateTime;
            private ImageView ivUserPic;
            private View llUserAsk, llCelebAsk;
            private LinearLayout errorLayout;
            private ProgressBar mProgressBar;
            private ImageButton mRetryBtn;
            private TextView mErrorTxt;

            /**
             * Looks up every child view once per holder, so binding does no view searches.
             */
            ViewHolder(View itemView) {
                super(itemView);
                tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
                tvUserQuestion = (TextView) itemView.findViewById(R.id.tv_user_chat_text);
                ivUserPic = (ImageView) itemView.findViewById(R.id.iv_user_pic);
                tvCelebAnswer = (TextView) itemView.findViewById(R.id.tv_artist_chat_text);
                tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
                llUserAsk = itemView.findViewById(R.id.ll_user_ask);
                llCelebAsk = itemView.findViewById(R.id.ll_artist_ask);
                errorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
                mProgressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
                mRetryBtn = (ImageButton) itemView.findViewById(R.id.loadmore_retry);
                mErrorTxt = (TextView) itemView.findViewById(R.id.loadmore_errortxt);
            }
        }
    }

    /**
     * Retries currentPage as it stands, without advancing it and without setting isLoading.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    private void setListeners(){
        rcv_question_list.addOnScrollListener(new PaginationScrollListener((LinearLayoutManager) rcv_question_list.getLayoutManager()) {
            @Override
            public void loadNextPage() {
                // Order matters here. isLoading is set first so the listener won't fire again
                // during the request, and currentPage is raised before the call because
                // loadNextPage reads it.
                isLoading = true;
                currentPage += 1;
                AskActivityNew.this.loadNextPage();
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
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard whichever branch runs.
        hideKeyboard();
        if (isQuestionPromptShown) {
            findViewById(R.id.question_container).setVisibility(View.GONE);
            findViewById(R.id.iv_close_btn).setVisibility(View.GONE);
            findViewById(R.id.tv_title_ask_btn).setVisibility(View.VISIBLE);
            isQuestionPromptShown = false;
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard(){
        View view = AskActivityNew.this.getCurrentFocus();
        // With no focused view there is no window token and nothing to hide.
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) AskActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image id is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();

        }
    }
}
