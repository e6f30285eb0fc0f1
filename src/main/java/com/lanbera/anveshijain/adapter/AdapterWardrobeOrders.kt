/*
 * Binds a paged list of wardrobe orders into a RecyclerView, filling product name, coins, order
 * id, date, delivery status and a product image for each row. For paging, add takes the first page
 * as it is; on later pages it removes the blank loading footer before appending. addLoadingFooter
 * adds that footer, and clear resets the list. A row tap goes to the ClickItemPosition callback,
 * while the help link opens HelpSupportActivity for that order.
 */
package com.lanbera.anveshijain.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.HelpSupportActivity
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.WardrobeList
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_wardrobe_order.view.*

class AdapterWardrobeOrders(
    val activity: Context,
    val retryWhilePaging: PaginationAdapterCallback,
    val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var isInternet = false
    var list = mutableListOf<WardrobeList>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PublicCelebyteListAdapter.ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_wardrobe_order, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        // Each text is written only when its source is non-null; the product name needs both
        // product and its name to be present.
        if (item.product != null && item.product!!.name != null) holder.itemView.tv_name.text = item.product!!.name

        if (item.coins != null) holder.itemView.tv_coins.text = item.coins

        if (item._id != null) holder.itemView.tv_order_id.text = item._id

        if (item.created_at != null) holder.itemView.tv_order_date.text = item.created_at

        //delivery info
        if (item.delivery_info?.delivery_status != null)
            // delivery_info is read with ?., so a missing delivery_info skips the status line the
            // same way a missing status does.
            holder.itemView.tv_status.text = item.delivery_info.delivery_status

        //for image

        if (item.product != null) {
            if (item.product!!.media != null && item.product!!.media!!.size > 0 && item.product!!.media!!.size > 0) {

                // Only the first media entry is used: its url when it is a photo, otherwise its
                // cover. For example, an order whose first entry is a video shows that video's
                // cover.
                val photoURL: String = if (item.product!!.media!![0].type == "photo") item.product!!.media!![0].url
                else item.product!!.media!![0].cover


                Glide.with(activity.applicationContext)
                        .load(photoURL)
                        .placeholder(R.drawable.wardrobe_placeholder)
                        .into(holder.itemView.iv_item)
            }
        }

        holder.itemView.tv_help.setOnClickListener {
            val intent = Intent(activity, HelpSupportActivity::class.java)
            // The order id and an empty CAPTURE_TYPE go to the help screen as extras; a null _id
            // is put as null.
            intent.putExtra("ORDER_ID", item._id)
            intent.putExtra("CAPTURE_TYPE", "")
            activity.startActivity(intent)
        }

        holder.itemView.setOnClickListener {
            clickedItem.clickOnItem(-1, position, item)
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    /**
     * For Pagination
     */
    fun add(list: MutableList<WardrobeList>) {
        /**
         * The first page becomes the backing list itself. Example: with 8 orders plus a footer, a
         * page of 4 removes the footer, and insertion is notified at positions 8 to 11.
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
        // The last index is read with no size check, so there must be at least one row; only a row
        // with a null _id, the footer, is removed.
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
