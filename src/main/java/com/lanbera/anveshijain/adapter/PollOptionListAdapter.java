/*
 * Shows the options of one poll as rows, hides vote percentages until the user has voted or the
 * poll has expired, and then fills each row's bar in proportion to its share of the votes. The
 * caller sets the total, expiry flag and remaining time through the setters before binding.
 * Binding position 0 loads any earlier vote from SQLite, and the last row shows the vote count and
 * time left. Tapping an option records the vote at once in memory and in SQLite, then sends it to
 * the server. If the server fails, the vote is taken back. The shared fields myVoteId, totalVotes
 * and clickAnimate carry that state between binds and callbacks.
 */
package com.lanbera.anveshijain.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.sqlite.PollOtionsData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.List;

import retrofit2.Response;

/**
 * Adapter for poll options list
 */
public class PollOptionListAdapter extends RecyclerView.Adapter<PollOptionListAdapter.ViewHolder> {

    /**
     * Used for the login dialog and the failure toast.
     */
    public Context context;
    public List<PollOtionsData> pollOptions;
    public boolean isExpire = false;
    /**
     * Id of the option this user voted for; empty means no vote, and every branch tests length()
     * rather than null.
     */
    public String myVoteId = "";
    /**
     * Count used as the denominator for percentages; it includes the user's own vote, which is
     * added on top of the value passed to setTotalVotes.
     */
    public long totalVotes = 0;
    public String expireTime = "";
    /**
     * Set by a tap so the next rebind animates the bars; cleared by the last row's animation once
     * it reaches its final weight.
     */
    public boolean clickAnimate = false;

    public PollOptionListAdapter(Context context, List<PollOtionsData> pollOptionsData) {
        this.context = context;
        this.pollOptions = pollOptionsData;
        hasStableIds();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so onBindViewHolder is never called and its
        // pollOptions.get(0) lookup is not reached.
        if (null != pollOptions && pollOptions.size() > 0) {
            return pollOptions.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // Fetch voted Id from DB
        if (i == 0 && myVoteId.length() == 0){
            // Get answered id
            myVoteId = SqliteDBHandler.getInstance().getVotedPollOptionId(
                    pollOptions.get(0).getPoll_content_id());
            // A stored vote is not part of the count from the server, so it is added here; the
            // length check above keeps this to once, since myVoteId stays filled afterwards.
            if (myVoteId.length() > 0){
                // User has already voted
                totalVotes = totalVotes + 1;
            }
        }

        // Set share and expire stats
        if (i == getItemCount() - 1){
            // Only the last row carries the summary, for example "12 votes • Poll Ended". Other
            // rows hide it explicitly because recycled holders may still show it.
            if (isExpire) {
                viewHolder.socialStatText.setVisibility(View.VISIBLE);
                viewHolder.socialStatText.setText(totalVotes + " votes " + "\u2022" + " Poll Ended");
            } else {
                // Without an expiry time the summary stays hidden even though the poll is open.
                if(null != expireTime && expireTime.length() > 0){
                    viewHolder.socialStatText.setVisibility(View.VISIBLE);
                    viewHolder.socialStatText.setText(totalVotes + " votes " + "\u2022" + " " + expireTime + " left");
                } else {
                    viewHolder.socialStatText.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.socialStatText.setVisibility(View.GONE);
        }

        viewHolder.captionText.setText(pollOptions.get(i).getLabel());

        // Percentages appear only after a vote or once the poll has ended; before that every bar
        // stays at full weight so the result is not shown early.
        if (myVoteId.length() > 0 || isExpire) {
            // Set percentage of votes
            int votePercent = 0;
            if (myVoteId.length() > 0 && myVoteId.equals(pollOptions.get(i).getId())) {
                // Get percentage of answer for this option
                viewHolder.myVoteIcon.setVisibility(View.VISIBLE);
                // The user's chosen option adds one to its stored count, matching the +1 in
                // totalVotes. For example, 4 stored votes with totalVotes 10 gives (4+1)*100/10 =
                // 50. Integer division drops any fraction.
                int votesCount = (int) ((pollOptions.get(i).getVotes() + 1) * 100);
                try {
                    if (totalVotes > 0) {
                        votePercent = (int) (votesCount / totalVotes);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    votePercent = 1;
                }
            } else {
                // Get percentage of answer for this option
                viewHolder.myVoteIcon.setVisibility(View.GONE);
                // Other options use their stored count, for example 3 votes out of 10 gives 300/10
                // = 30. A zero total leaves the percentage at 0.
                int votesCount = (int) ((pollOptions.get(i).getVotes()) * 100);
                try {
                    if (totalVotes > 0) {
                        votePercent = (int) (votesCount / totalVotes);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    votePercent = 1;
                }
            }

            viewHolder.percentText.setVisibility(View.VISIBLE);
            viewHolder.percentText.setText(votePercent + "%");

            if (clickAnimate){
                // on clicking set animate progress
                ValueAnimator percentAnimator = ValueAnimator.ofFloat(100, 100 - votePercent);
                percentAnimator.setDuration(1000);
                percentAnimator.setStartDelay(100);
                percentAnimator.setInterpolator(new LinearInterpolator());
                final int finalVotePercent = votePercent;
                percentAnimator.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                LinearLayout.LayoutParams percentParams = (LinearLayout.LayoutParams) viewHolder.optionPercentView.getLayoutParams();
                                percentParams.weight = (float) animation.getAnimatedValue();
                                viewHolder.optionPercentView.requestLayout();

                                // Remove click animate flag once the last option reaches its final weight
                                if (getItemCount() == i + 1 && (float) animation.getAnimatedValue() == 100 - finalVotePercent) {
                                    clickAnimate = false;
                                }
                            }
                        });
                percentAnimator.start();
            } else {
                // on notifyDataSet set percentage
                LinearLayout.LayoutParams percentParams = (LinearLayout.LayoutParams) viewHolder.optionPercentView.getLayoutParams();
                percentParams.weight = (100 - votePercent);
                viewHolder.optionPercentView.requestLayout();
            }


        } else {
            // Show weight as 100
            LinearLayout.LayoutParams percentParams = (LinearLayout.LayoutParams) viewHolder.optionPercentView.getLayoutParams();
            // Full weight with no percentage is the "not yet revealed" look; recycled holders need
            // it reset here.
            percentParams.weight = 100;
            viewHolder.percentText.setVisibility(View.GONE);
        }

        // Set click events
        setClickListeners(viewHolder, i);
    }

    private void setClickListeners(final ViewHolder viewHolder, final int position) {
        // Rows take taps only while the user has not voted and the poll is open; otherwise the
        // listener is removed so a recycled holder cannot keep an old one.
        if (myVoteId.length() == 0 && !isExpire) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guests get the login dialog and no vote is recorded.
                    if (!SingletonUserInfo.getInstance().isUserLoggedIn()){
                        // Open login dialog
                        Utils.showNotLoggedInDialog(context);
                    } else {
                        // User clicked on view
                        if (myVoteId.length() == 0) {
                            // perform click action
                            myVoteId = pollOptions.get(position).getId();
                            // The vote is applied before the server answers, so the rebind shows
                            // the result at once; sendMyVote undoes these steps if the request
                            // fails.
                            totalVotes = totalVotes + 1;
                            // clicked on option
                            clickAnimate = true;
                            // update in db
                            SqliteDBHandler.getInstance().updatePollMyVote(myVoteId, true);
                            // Send vote to server
                            sendMyVote(position);
                            // Notify adapter
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    /**
     * A vote the server does not take is taken back here and in the database, so the fan can vote
     * again.
     */
    private void sendMyVote(int position) {
        // The request carries the user token, the poll id and the chosen option id. A success
        // needs no work because the vote is already applied locally.
        String userToken = SingletonUserInfo.getInstance().getUserToken();
        PostApiClient.get().submitPollVote(userToken, pollOptions.get(position).getPoll_content_id(),
                pollOptions.get(position).getId(),
                "3.0.9").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {

            }

            @Override
            public void onResponseFailure(int code, String msg) {
                // Reverses each step of the tap: the SQLite flag, myVoteId and the +1 in
                // totalVotes. The rebind then hides the percentages and adds the click listeners
                // again so the user can vote once more.
                SqliteDBHandler.getInstance().updatePollMyVote(pollOptions.get(position).getId(), false);
                myVoteId = "";
                totalVotes = totalVotes - 1;
                notifyDataSetChanged();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View optionPercentView;
        public TextView percentText;
        public TextView captionText;
        public ImageView myVoteIcon;
        public TextView socialStatText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Find and init all layout items
            optionPercentView = itemView.findViewById(R.id.view_option_percent);
            percentText = itemView.findViewById(R.id.tv_option_percent);
            // The three optional views start hidden; onBindViewHolder shows them only when its
            // conditions hold.
            percentText.setVisibility(View.GONE);
            captionText = itemView.findViewById(R.id.tv_option_caption);
            myVoteIcon = itemView.findViewById(R.id.iv_my_vote);
            myVoteIcon.setVisibility(View.GONE);
            socialStatText = itemView.findViewById(R.id.tv_poll_stat_social);
            socialStatText.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public PollOptionListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate a layout from xml and return the holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_poll, parent, false);
        return new PollOptionListAdapter.ViewHolder(view);
    }

    public String getMyVoteId() {
        return myVoteId;
    }

    public long getTotalVotes() {
        return totalVotes;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    public void setTotalVotes(String totalVotes) {
        // Only a non-empty, digits-only string is parsed, and zero is ignored, so a bad or empty
        // value keeps the current total.
        if (null != totalVotes && totalVotes.length() > 0 && totalVotes.matches("\\d+")) {
            long count = Long.parseLong(totalVotes);
            if (count > 0) {
                this.totalVotes = count;
            }
        }
    }

    public void setExpireTime(String expire_at) {
        // A null or empty value leaves any earlier expiry time in place.
        if (null != expire_at && expire_at.length() > 0) {
            this.expireTime = expire_at;
        }
    }
}
