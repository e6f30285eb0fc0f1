/*
 * Binds a paged list of wardrobe items into a RecyclerView, showing name, coin price, sold-out
 * badge, first photo and a wishlist heart for each row. Pages arrive through add, and
 * addLoadingFooter appends a blank placeholder row while the next page loads; add removes that row
 * before appending. A row tap goes to the ClickItemPosition callback, while a heart tap stores the
 * id through Utils and logs a like event through MoEngageUtil, tagged with bucketCode.
 */
package com.lanbera.anveshijain.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.WardrobeList
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.Utils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_wardrobe_alternate.view.*

class AdapterWardrobeList(
    val activity: Context,
    val retryWhilePaging: PaginationAdapterCallback,
    val clickedItem: ClickItemPosition,
    val bucketCode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var isInternet = false
    // Backing rows for the adapter; after the first add this is the caller's own list object, not
    // a copy.
    var list = mutableListOf<WardrobeList>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_wardrobe_alternate, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        if (item.name != null) holder.itemView.tvItemName.text = item.name

        if (item.coins != null) holder.itemView.tvCoins.text = item.coins

        // Only the exact string "yes" shows the sold-out badge; null or any other value hides it,
        // which also resets a recycled row.
        if (item.outofstock != null && item.outofstock == "yes") {
            holder.itemView.iv_soldout.visibility = View.VISIBLE
        } else {
            holder.itemView.iv_soldout.visibility = View.GONE
        }

        //for image
        if (item.media != null && item.media!!.size > 0) {
            // Scans media in order and loads only the first entry whose type is "photo", so video
            // entries before it are skipped.
            for (i in 0 until item.media!!.size) {

                if (item.media!![i].type == "photo") {
                    Glide.with(activity.applicationContext)
                            .load(item.media!![i].url)
                            .placeholder(R.drawable.wardrobe_placeholder)
                            .into(holder.itemView.iv_item)
                    break
                }
            }
        } else {
            holder.itemView.iv_item.setImageResource(R.drawable.wardrobe_placeholder)
        }

        holder.itemView.setOnClickListener {
            // The position is captured at bind time, and -1 is passed as the first argument.
            clickedItem.clickOnItem(-1, position, item)
        }

        //for wishlisting
        if (item._id != null) {
            if (Utils.isItemWishlisted(item._id!!))
                holder.itemView.iv_like.setImageResource(R.drawable.ic_like_feed)
            else
                holder.itemView.iv_like.setImageResource(R.drawable.ic_unlike_feed)
        } else {
            holder.itemView.iv_like.setImageResource(R.drawable.ic_unlike_feed)
        }

        // Stores the id and switches the heart to the liked icon at once, then reports the like
        // with the coins converted by Utils.coinsOf.
        holder.itemView.iv_like.setOnClickListener {
            Utils.saveWishlistId(item._id)
            holder.itemView.iv_like.setImageResource(R.drawable.ic_like_feed)

            MoEngageUtil.actionLike(
                    item._id,
                    bucketCode,
                    Utils.coinsOf(item.coins),
                    "Success", ""
            )
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    /**
     * For Pagination
     */
    fun add(list: MutableList<WardrobeList>) {
        /**
         * The first page replaces the list outright, and later pages drop the footer first.
         * Example: with 10 rows plus a footer and 5 new items, removing the footer leaves 10, and
         * the batch goes to positions 10 to 14.
         */
        if (this.list.isEmpty()) {
            this.list = list
            notifyItemRangeInserted(0, list.size)
        } else {

            removeLoadingFooter()

            val position = this.list.size
            this.list.addAll(
                    position,
                    list
            )
            notifyItemRangeInserted(position, list.size)
        }
    }

    fun addLoadingFooter() {
        list.add(WardrobeList())
        notifyItemInserted(list.size - 1)
    }

    fun removeLoadingFooter() {
        // Index size - 1 is read with no size check, so the list must not be empty; the last row
        // is removed only when its _id is null, which marks the blank footer.
        val position = list.size - 1

        val result = list[position]

        if (result._id == null) {
            list.remove(result)
            notifyItemRemoved(position)
        }
    }


    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    fun updateNoInternet(internet: Boolean) {
        isInternet = internet
    }
}
