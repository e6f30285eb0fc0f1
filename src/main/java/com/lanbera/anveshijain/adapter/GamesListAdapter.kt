/*
 * Shows game entries in a RecyclerView, each row with a Glide-loaded thumbnail, the English name
 * and the rating, and passes row taps to the ClickItemPosition callback. Pages are appended
 * through add, which reports only the inserted range so existing rows are not rebound, while clear
 * empties the list and refreshes all rows.
 */
package com.lanbera.anveshijain.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.models.gamezop.GamesItem
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_games_list.view.*

class GamesListAdapter(val activity: Context, val clickedItem: ClickItemPosition)
    : RecyclerView.Adapter<GamesListAdapter.ViewHolder>() {
    var list = mutableListOf<GamesItem>()

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    // When the adapter is empty it takes the passed list object itself as its backing list, so
    // later appends go into that same object; otherwise new items go at the end, e.g. with 10 rows
    // and 5 new ones, positions 10 to 14 are reported as inserted.
    fun add(list: MutableList<GamesItem>) {
        if (this.list.isEmpty()) {
            this.list = list
            notifyItemRangeInserted(0, list.size)
        } else {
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
        Glide.with(activity.applicationContext).load(data.assets.thumb).into(holder.itemView.iv_item)
        holder.itemView.tvItemName.text = data.name.en
        holder.itemView.tvPlayed.text = "${data.rating}"

        holder.itemView.cv_game.setOnClickListener {
            clickedItem.clickOnItem(0, position, data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_games_list, parent, false)
        return ViewHolder(view)
    }

}
