/*
 * Lists greeting items in a RecyclerView, binding only a video thumbnail per row and opening the
 * ExoplayerView activity with the video URL and cover when it is tapped. Paging uses a loading
 * footer: addLoadingFooter appends an empty placeholder item, and the next add on a non-empty list
 * first removes that placeholder before appending the new page. Rows without a small video image
 * have their thumbnail and click cleared, so recycled views show nothing stale.
 */
package com.lanbera.anveshijain.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.GreetingsList
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_celebyte_list.view.*

class PublicCelebyteListAdapter(
    val activity: Context,
    val retryWhilePaging: PaginationAdapterCallback, val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<PublicCelebyteListAdapter.ViewHolder>() {

    var list = mutableListOf<GreetingsList.Data.List>()
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)
    var isInternet = false

    fun add(list: MutableList<GreetingsList.Data.List>) {
        if (this.list.isEmpty()) {
            this.list = list
            notifyItemRangeInserted(0, list.size)
        } else {
            // Drops the footer before measuring the size, e.g. 10 items plus the footer become 10,
            // so a new page of 5 is inserted at positions 10 to 14.
            removeLoadingFooter()
            val size = this.list.size
            this.list.addAll(size, list)
            notifyItemRangeInserted(size, list.size)
        }
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = list[position]
        // The null-aware check covers both a missing video and a missing small image URL.
        if (data.video?.xsmall != null) {
            Glide.with(activity.applicationContext).load(data.video.xsmall).into(holder.itemView.iv_video_thumbnail)
            holder.itemView.iv_video_thumbnail.setOnClickListener {
                onVideoClicked(data.video.url, data.video.cover, data.video.url_naked)
            }
        } else {
            // Clears the image and the listener so a recycled holder does not keep the previous
            // row's thumbnail and click.
            Glide.with(activity.applicationContext).clear(holder.itemView.iv_video_thumbnail)
            holder.itemView.iv_video_thumbnail.setOnClickListener(null)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_celebyte_list, parent, false)
        return ViewHolder(view)
    }

    fun addLoadingFooter() {
        // Added at the end and reported at index size - 1, so it appears below the last loaded
        // row.
        list.add(GreetingsList.Data.List())
        notifyItemInserted(list.size - 1)
    }

    fun removeLoadingFooter() {
        // Only the last item is checked; add reaches this only in its branch where the list
        // already has items.
        val position = this.list.size - 1
        val list = this.list[position]
        // The loading footer is the placeholder item without an id
        if (list.id == null) {
            this.list.remove(list)
            notifyItemRemoved(position)
        }
    }

    fun updateNoInternet(isInternet: Boolean) {
        this.isInternet = isInternet
    }

    @SuppressLint("CheckResult")
    private fun onVideoClicked(url: String, cover: String, downloadUrl: String) {
        val intent = Intent(activity, ExoplayerView::class.java)
        // The adapter holds only a Context, which may not be an Activity, and Android requires
        // this flag when starting an activity from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", url)
        intent.putExtra("COVER_IMG", cover)
        intent.putExtra("VIDEO_NAME", "Celebyte video")
        intent.putExtra("VIDEO_ID", "")
        activity.startActivity(intent)
    }
}
