/*
 * Shows a paged list of private call requests in a RecyclerView and opens a full-screen details
 * dialog when a row is tapped. Pages arrive through add; while the next page loads,
 * addLoadingFooter appends a placeholder row, and add removes that row before appending the new
 * items. An item with a null id is treated as that footer, so onBindViewHolder uses the same row
 * layout for real requests and for the footer and switches between them by changing view
 * visibility. The isInternet flag, set through updateNoInternet, decides whether the footer shows
 * a spinner or a tappable retry area that calls back into the pagination callback.
 */
package com.lanbera.anveshijain.adapter

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.HelpSupportActivity
import com.lanbera.anveshijain.activity.RazrActivity
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.PrivateCallListModel
import com.lanbera.anveshijain.utils.Utils

import java.util.ArrayList

/**
 * activity is used for inflating dialogs, resolving drawables and colors, and starting activities;
 * retryWhilePaging receives the footer's retry taps.
 */
class PrivateCallListAdapter(val activity: RazrActivity, val retryWhilePaging: PaginationAdapterCallback) : RecyclerView.Adapter<PrivateCallListAdapter.ViewHolder>() {

    /**
     * Holds real items plus at most one trailing footer placeholder. It may end up as the same
     * list object the caller passed to add.
     */
    var list: MutableList<PrivateCallListModel.Data.List> = ArrayList(0)

    /**
     * Read only at bind time, so a change made through updateNoInternet shows on the footer the
     * next time it is bound.
     */
    var isInternet: Boolean = false

    /**
     * When the adapter is empty, the caller's list object becomes the adapter's list, so later
     * pages and footers are added into that same object. Otherwise the footer is removed first and
     * the size is measured after that. Example: 10 items plus a footer makes 11; removing the
     * footer gives 10, and a page of 10 is inserted at index 10, notifying positions 10 to 19.
     */
    fun add(list: MutableList<PrivateCallListModel.Data.List>) {
        if (this.list.isEmpty()) {
            this.list = list
            notifyItemRangeInserted(0, list.size)
        } else {
            this.removeLoadingFooter()
            val curSize = this.list.size
            this.list.addAll(curSize, list)
            notifyItemRangeInserted(curSize, list.size)
        }
    }

    /**
     * The footer goes at the end so that removeLoadingFooter, which inspects only the last
     * element, can find it. It is recognized by having a null id.
     */
    fun addLoadingFooter() {
        this.list.add(PrivateCallListModel.Data.List())
        notifyItemInserted(this.list.size - 1)
    }

    /**
     * A full data-set change is reported because every row, footer included, is dropped.
     */
    fun clear() {
        this.list.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    /**
     * Looks only at the last element and removes it only when its id is null, so a list ending in
     * a real item is left unchanged. It reads the last element unconditionally, so the list must
     * not be empty when this is called.
     */
    fun removeLoadingFooter() {
        val position = this.list.size - 1
        val item = this.list[position]
        // The loading footer is an item without an id
        if (item.id == null) {
            this.list.remove(item)
            notifyItemRemoved(position)
        }
    }

    /**
     * Only stores the flag and does not notify the adapter, so a footer that is already visible
     * keeps its current look until it is rebound.
     */
    fun updateNoInternet(isInternet: Boolean) {
        this.isInternet = isInternet
    }

    /**
     * Maps a raw status string to a display label and color. "submitted", "processing" and
     * "pending" all read as Pending in yellow, "completed" as Received, and "rejected" as
     * Declined. Any other value gets the text N/A and the text color is not changed.
     */
    fun setDisplayStatusText(status: String, tvStatus: TextView) {
        when (status) {
            "submitted" -> {
                tvStatus.text = "Pending"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.color_yellow))
            }
            "processing" -> {
                tvStatus.text = "Pending"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.color_yellow))
            }
            "pending" -> {
                tvStatus.text = "Pending"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.color_yellow))
            }
            "completed" -> {
                tvStatus.text = "Received"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.md_green_500))
            }
            "rejected" -> {
                tvStatus.text = "Declined"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.red_razr_color))
            }
            else -> {
                tvStatus.text = "N/A"
            }
        }
    }

    /**
     * The layout contains the request card, a progress bar and an error layout. Each bind sets all
     * three visibilities, because a recycled row may have been used before for the other kind of
     * item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val privateCall = list[position]
        if (privateCall.id != null) {
            val loadmoreProgress = holder.itemView.findViewById<ProgressBar>(R.id.loadmore_progress)
            loadmoreProgress.visibility = View.GONE
            val loadmoreErrorLayout = holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout)
            loadmoreErrorLayout.visibility = View.GONE
            val cardView = holder.itemView.findViewById<CardView>(R.id.card_view)
            cardView.visibility = View.VISIBLE

            val tvDateRequested = holder.itemView.findViewById<TextView>(R.id.tv_date_requested)
            tvDateRequested.text = privateCall.createdAt

            val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_request_status)
            // Real items must have a non-null status and coins, because both are force-unwrapped
            // here.
            val status = privateCall.status!!
            // The label is the raw status with its first letter capitalized, for example "pending"
            // becomes "Pending". The switch below compares in lowercase, so "Pending" from the
            // server still gets its color.
            tvStatus.text = status.capitalize()
            // Rescheduled uses the same drawable and color as accepted. Any status not listed here
            // sets no icon or color.
            when (status.toLowerCase()) {
                "accepted" -> {
                    val statusIV = holder.itemView.findViewById<ImageView>(R.id.iv_status)
                    statusIV.background = activity.getDrawable(R.drawable.drawable_private_call_status_accepted)
                    val tvRequestStatus = holder.itemView.findViewById<TextView>(R.id.tv_request_status)
                    tvRequestStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_accepted))
                }
                "rescheduled" -> {
                    val statusIV = holder.itemView.findViewById<ImageView>(R.id.iv_status)
                    statusIV.background = activity.getDrawable(R.drawable.drawable_private_call_status_accepted)
                    val tvRequestStatus = holder.itemView.findViewById<TextView>(R.id.tv_request_status)
                    tvRequestStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_accepted))
                }
                "pending" -> {
                    val statusIV = holder.itemView.findViewById<ImageView>(R.id.iv_status)
                    statusIV.background = activity.getDrawable(R.drawable.drawable_private_call_status_pending)
                    val tvRequestStatus = holder.itemView.findViewById<TextView>(R.id.tv_request_status)
                    tvRequestStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_pending))
                }
                "rejected" -> {
                    val statusIV = holder.itemView.findViewById<ImageView>(R.id.iv_status)
                    statusIV.background = activity.getDrawable(R.drawable.drawable_private_call_status_rejected)
                    val tvRequestStatus = holder.itemView.findViewById<TextView>(R.id.tv_request_status)
                    tvRequestStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_rejected))
                }
                "completed" -> {
                    val statusIV = holder.itemView.findViewById<ImageView>(R.id.iv_status)
                    statusIV.background = activity.getDrawable(R.drawable.drawable_private_call_status_completed)
                    val tvRequestStatus = holder.itemView.findViewById<TextView>(R.id.tv_request_status)
                    tvRequestStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_completed))
                }
            }

            val tvCoinsAmount = holder.itemView.findViewById<TextView>(R.id.tv_coins_amount)
            tvCoinsAmount.text = privateCall.coins!!.toString()


            // The listener captures this position's item, so a click opens the details for the
            // item that was last bound to this row.
            holder.itemView.setOnClickListener {
                showCallDetails(privateCall)
            }
        } else {
            // Footer row: the card is hidden, and the flag chooses between a loading spinner and
            // the retry area.
            if (isInternet) {
                val loadmoreProgress = holder.itemView.findViewById<ProgressBar>(R.id.loadmore_progress)
                loadmoreProgress.visibility = View.VISIBLE
                val loadmoreErrorLayout = holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout)
                loadmoreErrorLayout.visibility = View.GONE
                val cardView = holder.itemView.findViewById<CardView>(R.id.card_view)
                cardView.visibility = View.GONE
            } else {
                val loadmoreProgress = holder.itemView.findViewById<ProgressBar>(R.id.loadmore_progress)
                loadmoreProgress.visibility = View.GONE
                val loadmoreErrorLayout = holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout)
                loadmoreErrorLayout.visibility = View.VISIBLE
                val cardView = holder.itemView.findViewById<CardView>(R.id.card_view)
                cardView.visibility = View.GONE
                // A retry tap only notifies the callback. Loading the page and updating the footer
                // are left to the callback's implementer.
                holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout).setOnClickListener {
                    retryWhilePaging.retryPageLoad()
                }
            }
        }
    }

    /**
     * Every row uses one layout whatever the view type, because footer and item share it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_private_call_list, parent, false))
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    /**
     * Builds a full-screen dialog with a transparent background. Each detail is filled in only
     * when present; otherwise its value and its label are both hidden. The dialog is shown only
     * while the activity is not finishing. The views are still looked up and filled in afterwards,
     * because setContentView has already created them.
     */
    private fun showCallDetails(privateCall: PrivateCallListModel.Data.List) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_private_call_details)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCanceledOnTouchOutside(true)
        if (!activity.isFinishing) {
            dialog.show()
        }

        val tvDateBooked = dialog.findViewById<TextView>(R.id.tv_date_booked)
        val tvOrderId = dialog.findViewById<TextView>(R.id.tv_order_id)
        val tvStatus = dialog.findViewById<TextView>(R.id.tv_status)
        val tvCoinsAmount = dialog.findViewById<TextView>(R.id.tv_coins_amount)
        val tvDateScheduled = dialog.findViewById<TextView>(R.id.tv_date_scheduled)
        val tvMessage = dialog.findViewById<TextView>(R.id.tv_message)
        val tvReason = dialog.findViewById<TextView>(R.id.tv_reason)
        val tvMeetingLink = dialog.findViewById<TextView>(R.id.tv_meeting_link)

        val tvDateBookedLabel = dialog.findViewById<TextView>(R.id.tv_date_booked_label)
        val tvOrderIdLabel = dialog.findViewById<TextView>(R.id.tv_order_id_label)
        val tvStatusLabel = dialog.findViewById<TextView>(R.id.tv_status_label)
        val tvCoinsAmountLabel = dialog.findViewById<TextView>(R.id.tv_coins_amount_label)
        val tvDateScheduledLabel = dialog.findViewById<TextView>(R.id.tv_date_scheduled_label)
        val tvMessageLabel = dialog.findViewById<TextView>(R.id.tv_message_label)
        val tvReasonLabel = dialog.findViewById<TextView>(R.id.tv_reason_label)
        val tvMeetingLinkLabel = dialog.findViewById<TextView>(R.id.tv_meeting_link_label)

        val tvHelpBtn = dialog.findViewById<TextView>(R.id.tv_help_btn)
        val ivCancel = dialog.findViewById<ImageView>(R.id.iv_cancel)
        val ivCopyToClipboard = dialog.findViewById<ImageView>(R.id.iv_copy_to_clipboard)

        /**
         * Blank here means null, empty or whitespace only, so a whitespace-only date hides the row
         * as well.
         */
        if (privateCall.createdAt.isNullOrBlank()) {
            tvDateBooked.visibility = View.GONE
            tvDateBookedLabel.visibility = View.GONE
        } else {
            tvDateBooked.text = privateCall.createdAt
        }

        if (privateCall.passbookId.isNullOrBlank()) {
            tvOrderId.visibility = View.GONE
            tvOrderIdLabel.visibility = View.GONE
        } else {
            tvOrderId.text = privateCall.passbookId
        }

        if (privateCall.status.isNullOrBlank()) {
            tvStatus.visibility = View.GONE
            tvStatusLabel.visibility = View.GONE
        } else {
            tvStatus.text = privateCall.status!!.capitalize()
            // These colors match the list row's choices, with rescheduled again sharing the
            // accepted color.
            when (privateCall.status!!.toLowerCase()) {
                "pending" -> tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_pending))
                "rescheduled" -> tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_accepted))
                "accepted" -> tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_accepted))
                "rejected" -> tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_rejected))
                "completed" -> tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_private_call_completed))
            }
        }

        /**
         * Only an exact 0 hides the amount. A null value does not equal 0, so it reaches the else
         * branch, which needs a non-null value.
         */
        if (privateCall.coins == 0) {
            tvCoinsAmount.visibility = View.GONE
            tvCoinsAmountLabel.visibility = View.GONE
        } else {
            tvCoinsAmount.text = privateCall.coins!!.toString()
        }

        if (privateCall.scheduledAt.isNullOrBlank()) {
            tvDateScheduled.visibility = View.GONE
            tvDateScheduledLabel.visibility = View.GONE
        } else {
            tvDateScheduled.text = privateCall.scheduledAt
        }

        if (privateCall.message.isNullOrBlank()) {
            tvMessage.visibility = View.GONE
            tvMessageLabel.visibility = View.GONE
        } else {
            tvMessage.text = privateCall.message
        }

        if (privateCall.reason.isNullOrBlank()) {
            tvReason.visibility = View.GONE
            tvReasonLabel.visibility = View.GONE
        } else {
            tvReason.text = privateCall.reason
        }

        if (privateCall.url.isNullOrBlank()) {
            tvMeetingLink.visibility = View.GONE
            tvMeetingLinkLabel.visibility = View.GONE
        } else {
            // LinkMovementMethod is what makes the anchor in the HTML respond to taps. Setting
            // isClickable alone would not open the link.
            tvMeetingLink.isClickable = true
            tvMeetingLink.movementMethod = LinkMovementMethod.getInstance()
            // The URL is placed inside an HTML anchor, so the row shows the text "Click here"
            // instead of the raw address.
            val text = "<a href='${privateCall.url}'> Click here </a>"
            // From API 24 the flags overload of fromHtml is used, and on older versions the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvMeetingLink.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvMeetingLink.text = Html.fromHtml(text)
            }
        }

        /**
         * Opens help for this request, passing its passbookId as ORDER_ID and marking the capture
         * type as a transaction.
         */
        tvHelpBtn.setOnClickListener {
            val intentHelpAndSupport = Intent(activity, HelpSupportActivity::class.java)
            intentHelpAndSupport.putExtra("ORDER_ID", privateCall.passbookId)
            intentHelpAndSupport.putExtra("CAPTURE_TYPE", "Transaction")
            activity.startActivity(intentHelpAndSupport)
        }

        ivCancel.setOnClickListener {
            dialog.dismiss()
        }

        /**
         * Copies passbookId even when the order-id row was hidden because it was blank.
         */
        ivCopyToClipboard.setOnClickListener {
            Utils.copyToClipboard(activity, privateCall.passbookId)
        }
    }

    /**
     * Starts ExoplayerView in a new task with the video URL and cover image as extras, plus a
     * fixed video name.
     */
    private fun onVideoClicked(url: String, cover: String, downloadUrl: String, orderId: String) {

        val videoIntent = Intent(activity, ExoplayerView::class.java)
        videoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        videoIntent.putExtra("VIDEO_URL", url)
        videoIntent.putExtra("COVER_IMG", cover)
        videoIntent.putExtra("VIDEO_NAME", "Shoutouts video")
        videoIntent.putExtra("VIDEO_ID", "")
        activity.startActivity(videoIntent)
    }

}
