/*
 * Shows a paged list of greeting orders in a RecyclerView, with one card per order and a trailing
 * placeholder row used as a paging footer. Each bind looks at the item's id: rows with an id get a
 * card, and a row whose id is null shows either a progress spinner or a retry layout, depending on
 * isInternet. The caller appends a footer with addLoadingFooter while a page loads. The next add
 * call removes that footer before appending the new rows. Tapping a completed order's thumbnail
 * starts the ExoplayerView activity.
 */
package com.lanbera.anveshijain.adapter

import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.RazrActivity
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.GreetingsList
import com.lanbera.anveshijain.utils.Utils
import com.bumptech.glide.Glide

/**
 * The activity serves as the Glide context and starts the player. retryWhilePaging is called from
 * the footer's error layout. clickedItem receives row taps, always with -1 and null around the
 * position.
 */
class VideoGreetingsAdapter(val activity: RazrActivity, val retryWhilePaging: PaginationAdapterCallback, val clickedItem: ClickItemPosition) : RecyclerView.Adapter<VideoGreetingsAdapter.ViewHolder>() {

    /**
     * Holds the data rows plus at most one trailing footer item whose id is null. The first add
     * stores the caller's list object itself rather than copying it.
     */
    var list: MutableList<GreetingsList.Data.List> = mutableListOf()
    var isInternet: Boolean = false

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_greetings_list, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Only stores the flag and does not notify, so a footer already on screen keeps its look until
     * it is bound again.
     */
    fun updateNoInternet(isInternet: Boolean) {
        this.isInternet = isInternet
    }

    /**
     * Each branch sets the visibility of the progress bar, error layout and card, because a
     * recycled view may still show any of them from an earlier row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val b = list.get(position)

        if ( b.id != null ) {
            holder.itemView.findViewById<ProgressBar>(R.id.loadmore_progress).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout).visibility = View.GONE
            holder.itemView.findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE

            // For example, a passbookId of A1 is shown as "ORDER ID - A1".
            val spn = SpannableString("ORDER ID - ${b.passbookId}")
            holder.itemView.findViewById<TextView>(R.id.tv_order_id).text = spn

            holder.itemView.findViewById<TextView>(R.id.tv_message).text = b.message

            val status = b.status
            setDisplayStatusText(status, holder.itemView.findViewById(R.id.tv_greeting_status))

            // Reparses createdAt from a 24-hour pattern into day, short month name and year,
            // followed by 12-hour time with an am/pm marker.
            val displayDateOfDelivery = Utils.formatDateString(b.createdAt, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")
            holder.itemView.findViewById<TextView>(R.id.tv_date_uploaded).text = displayDateOfDelivery

            // Clipping the thumbnail to its outline needs API 21, so older devices show it
            // unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.findViewById<ImageView>(R.id.iv_video_thumbnail).setClipToOutline(true)
            }

            val status1 = b.status
            val video = b.video

            // Only completed orders with a video cover get a thumbnail and a click listener.
            if ( status1 != null && status1 == "completed" && video != null && video.cover != null) {
                Glide.with(activity.applicationContext).load(b.video.cover).into(holder.itemView.findViewById<ImageView>(R.id.iv_video_thumbnail))

                holder.itemView.findViewById<ImageView>(R.id.iv_video_thumbnail).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onVideoClicked(b.video.url, b.video.cover, b.video.url_naked, b.passbookId)
                    }
                })
            }
            else {
                // The image and the listener are reset because a recycled view may keep the
                // clickable thumbnail of an earlier completed row.
                Glide.with(activity.applicationContext).clear(holder.itemView.findViewById<ImageView>(R.id.iv_video_thumbnail))
                holder.itemView.findViewById<ImageView>(R.id.iv_video_thumbnail).setOnClickListener(null)
            }

            // The position is captured at bind time and passed to clickedItem when the row is
            // tapped.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickedItem.clickOnItem(-1, position, null)
                }
            })
        }
        else {
            if (isInternet) {
                holder.itemView.findViewById<ProgressBar>(R.id.loadmore_progress).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout).visibility = View.GONE
                holder.itemView.findViewById<CardView>(R.id.card_view).visibility = View.GONE
            } else {
                holder.itemView.findViewById<ProgressBar>(R.id.loadmore_progress).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout).visibility = View.VISIBLE
                holder.itemView.findViewById<CardView>(R.id.card_view).visibility = View.GONE

                // The retry listener is attached only when the offline footer is shown.
                holder.itemView.findViewById<LinearLayout>(R.id.loadmore_errorlayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        retryWhilePaging.retryPageLoad()
                    }
                })
            }
        }
    }


    /**
     * The first page is inserted from index 0. Later pages drop the footer first, so the insert
     * index is taken after removal. For example, 10 rows plus a footer makes 11 items, removal
     * leaves 10, and a new page of 10 fills indices 10 to 19.
     */
    fun add(list: MutableList<GreetingsList.Data.List>) {
        if (this.list.isEmpty()) {
            this.list = list
            notifyItemRangeInserted(0, list.size)
        } else {
            removeLoadingFooter()
            val index = this.list.size
            this.list.addAll(index, list)
            notifyItemRangeInserted(index, list.size)
        }
    }

    /**
     * The empty model has a null id, so onBindViewHolder renders it as the footer at the last
     * index.
     */
    fun addLoadingFooter() {
        this.list.add(GreetingsList.Data.List())
        notifyItemInserted(this.list.size - 1)
    }

    /**
     * Checks only the last item and removes it only if its id is null, so calling this with no
     * footer leaves the data rows untouched.
     */
    fun removeLoadingFooter() {
        val position: Int = this.list.size - 1
        val item: GreetingsList.Data.List? = this.list.get(position)

        // The loading footer is the only item without an id
        if ( item!!.id == null) {
            this.list.remove(item)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        this.list.clear()
        notifyDataSetChanged()
    }

    /**
     * Passes the URL and cover as extras, with a fixed display name and an empty id.
     */
    private fun onVideoClicked(videoUrl: String, videoCover: String, videoNaked: String, passbookId: String) {
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", videoUrl)
        intent.putExtra("COVER_IMG", videoCover)
        intent.putExtra("VIDEO_NAME", "Shoutouts video")
        intent.putExtra("VIDEO_ID", "")
        activity.startActivity(intent)
    }

    /**
     * Maps pending, processing and submitted to yellow "Pending", rejected to red "Declined" and
     * completed to green "Received". Any other status shows "N/A" and leaves the text color as it
     * was.
     */
    fun setDisplayStatusText(status: String, tvStatus: TextView) {
        when(status) {
            "pending" -> {
                tvStatus.text = "Pending"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.color_yellow))
            }
            "processing" -> {
                tvStatus.text = "Pending"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.color_yellow))
            }
            "rejected" -> {
                tvStatus.text = "Declined"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.red_razr_color))
            }
            "completed" -> {
                tvStatus.text = "Received"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.md_green_500))
            }
            "submitted" -> {
                tvStatus.text = "Pending"
                tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.color_yellow))
            }
            else -> tvStatus.text = "N/A"
        }
    }

}
