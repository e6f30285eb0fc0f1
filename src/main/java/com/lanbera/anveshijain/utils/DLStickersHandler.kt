/*
 * Drives the direct-line sticker tray from one in-memory list, stickers, which starts as the rows
 * of type stickers cached in SQLite. loadStickers draws that cache at once and then asks the
 * server. A non-empty reply replaces both the cached rows and the list, then redraws the tray.
 * showStickers rebuilds the upfront row and the grid pages from the list and hands this object to
 * each adapter, so a tap comes back to onGiftSelected. That method checks network, sending state
 * and balance before calling the fragment's postMessage.
 */
package com.lanbera.anveshijain.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.adapter.FragmentUpfrontStickerAdapter
import com.lanbera.anveshijain.adapter.StickerPagerAdapter
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.fragment.FragmentDirectLine
import com.lanbera.anveshijain.fragment.FragmentStickers
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo
import com.lanbera.anveshijain.models.GridItemsCopy
import com.lanbera.anveshijain.models.gifts.GiftsAllPackages
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import retrofit2.Response

/**
 * Stickers of the direct line: loads the sticker catalogue (cached in the gifts table), fills the
 * upfront row and the sticker grid pages, and sends a tapped sticker as a paid message.
 */
class DLStickersHandler(val context: Context?, val fragment: FragmentDirectLine, val container: ViewGroup) : OnGiftSelectedTwo {
    private val STICKER_TYPE = "stickers"
    private val UPFRONT_COUNT = 10
    private val PAGE_SIZE = 12
    /**
     * Read once at construction; a null result from the table becomes an empty list, so
     * areStickersAvailable stays false until a server reply fills it.
     */
    private var stickers: List<GoLiveGiftsItem> = SqliteDBHandler.getInstance().getGiftByType(STICKER_TYPE) ?: emptyList()

    fun areStickersAvailable(): Boolean = stickers.isNotEmpty()

    fun loadStickers() {
        // Cached stickers are drawn before the request is made, so the tray works offline; a good
        // reply then draws it a second time.
        if (stickers.isNotEmpty()) showStickers()
        ApiClient.get().postGiftData("5cda8e156338905d962b9472", "android", "all", STICKER_TYPE, "3.0.9")
            .enqueue(object : RestCallBack<GiftsAllPackages>() {
                override fun onResponseSuccess(response: Response<GiftsAllPackages>?) {
                    val list = response?.body()?.data?.list
                    // A null or empty list keeps both the cache and the current tray, so a bad
                    // reply never clears stickers already shown.
                    if (list.isNullOrEmpty()) return
                    // Old rows of this type are deleted before the new ones are inserted, so the
                    // table holds only the latest catalogue.
                    SqliteDBHandler.getInstance().deleteGiftByType(STICKER_TYPE)
                    val loaded = ArrayList<GoLiveGiftsItem>()
                    for (item in list) {
                        val sticker = GoLiveGiftsItem()
                        sticker._id = item._id
                        sticker.thumb = item.photo?.thumb
                        sticker.coins = item.coins
                        sticker.type = item.type
                        loaded.add(sticker)
                        SqliteDBHandler.getInstance().insertData(4, sticker)
                    }
                    stickers = loaded
                    showStickers()
                }

                override fun onResponseFailure(errorCode: Int, msg: String?) {
                    Utils.sendEventGA("DirectLine", "Stickers API", "Failed : $msg")
                }
            })
    }

    private fun showStickers() {
        // The reply may arrive after the fragment is detached; requireContext and requireActivity
        // below would throw then.
        if (!fragment.isAdded) return
        val root = container.rootView
        val upfront = root.findViewById<RecyclerView>(R.id.rcv_upfront_sticker)
        val pager = root.findViewById<ViewPager>(R.id.vp_gift_grid)
        // Only the first 10 stickers go to the upfront row, indexed 0 to 9.
        val upfrontItems = stickers.take(UPFRONT_COUNT).mapIndexed { i, sticker -> GridItemsCopy(i, sticker) }
        if (upfront != null) {
            upfront.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            upfront.adapter = FragmentUpfrontStickerAdapter(fragment.requireContext(), upfrontItems, this)
        }
        if (pager != null) {
            // Splits the list into pages of 12, each with indexes restarting at 0; for example, 30
            // stickers give pages of 12, 12 and 6.
            val pages = stickers.chunked(PAGE_SIZE).map { page ->
                FragmentStickers(page.mapIndexed { i, sticker -> GridItemsCopy(i, sticker) }.toTypedArray(), fragment.requireActivity(), this)
            }
            pager.adapter = StickerPagerAdapter(fragment.childFragmentManager, pages)
        }
        fragment.showUpfrontStickers()
    }

    /**
     * A sticker costs its coins: it is ignored while another message is being sent, it is sent
     * when the wallet covers it, otherwise the recharge options open.
     */
    override fun onGiftSelected(sticker: GoLiveGiftsItem?) {
        if (sticker == null || Utils.isDoubleClick()) return
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }
        val balance = SingletonUserInfo.getInstance().walletBalance
        val coins = sticker.coins.toLong()
        // While the fragment is still sending a message, a tap does nothing.
        if (fragment.isSendingMsg) return
        // A null or empty balance counts as 0. With a balance of "50", a 20-coin sticker is sent
        // and a 60-coin one opens the recharge options for "60".
        if ((if (balance.isNullOrEmpty()) 0L else balance.toLong()) >= coins && !fragment.isSendingMsg) {
            // The sticker container is hidden before posting, so the tray closes as the message
            // goes out.
            container.rootView.findViewById<View>(R.id.rl_stickers_container)?.visibility = View.GONE
            fragment.postMessage("", sticker, fragment.TYPE_STICKER)
        } else {
            Utils.showRechargeOptions(context, coins.toString())
        }
    }
}
