/*
 * Backs a RecyclerView chat thread in which each BucketInnerContent in messageList becomes one
 * row, with its layout picked from the item's system, message_by and type fields. getItemViewType
 * maps an item to one of eight integer codes, onCreateViewHolder inflates the layout for that code
 * into a holder class, and onBindViewHolder casts the holder back by the same code and fills it,
 * loading pictures through Glide. The add, addAll, remove, clear and footer methods each edit
 * messageList and then send the matching notify call, so the list and the RecyclerView stay in
 * step. The isInternet flag, set through updateNoInternet, decides whether the fallback footer row
 * shows a spinner or a retry layout that calls PaginationAdapterCallback.retryPageLoad.
 */
package com.lanbera.anveshijain.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.BucketInnerContent
import com.lanbera.anveshijain.utils.ImageUtils
import com.lanbera.anveshijain.utils.TextViewUtils
import com.lanbera.anveshijain.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.razrcorp.customui.CircleImageView
import com.razrcorp.customui.blinkprogress.BlinkingLoader

/**
 * mContext is used both for Glide requests and, when a photo is tapped, as an Activity for the
 * full-image dialog, so the context passed in must be an Activity for those taps to work.
 */
class AdapterDirectLine(mContext: Context, mCallback: PaginationAdapterCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for every row, footer included; it is public and mutable, so edits made to it
     * directly skip the notify calls that add and remove send.
     */
    var messageList: ArrayList<BucketInnerContent>
    /**
     * Row type codes returned by getViewType and compared in onCreateViewHolder and
     * onBindViewHolder; code 1 is the fallback for any item that matches no other rule.
     */
    private val noInternetView = 1
    private val messageFromArtist = 2
    private val messageFromCustomer = 3
    private val infoMessages = 4
    private val stickerFromCustomer = 5
    private val stickerFromArtist = 6
    private val photoFromCustomer = 7
    private val photoFromArtist = 8
    /**
     * Starts true, so the footer shows a spinner until updateNoInternet(false) is called.
     */
    private var isInternet = true
    private var mContext: Context
    /**
     * Called only from the footer's retry layout when isInternet is false.
     */
    private var mCallback: PaginationAdapterCallback

    /**
     * The rules are checked top to bottom and the first match wins. For example, an item with
     * system "true", message_by "producer" and type "text" becomes infoMessages, not
     * messageFromArtist. A null field fails every string comparison and does not throw.
     */
    private fun getViewType(position: Int): Int {
        return if ("true" == messageList[position].system) {
            infoMessages
        } else if ("producer" == messageList[position].message_by && messageList[position].type == "text") {
            messageFromArtist
        } else if ("customer" == messageList[position].message_by && messageList[position].type == "text") {
            messageFromCustomer
        } else if ("producer" == messageList[position].message_by && messageList[position].type == "gift") {
            stickerFromArtist
        } else if ("customer" == messageList[position].message_by && messageList[position].type == "gift") {
            stickerFromCustomer
        } else if ("producer" == messageList[position].message_by && messageList[position].type == "photo") {
            photoFromArtist
        } else if ("customer" == messageList[position].message_by && messageList[position].type == "photo") {
            photoFromCustomer
        } else {
            // Any item that fails all seven rules, such as message_by "admin" or type "video", is
            // drawn as the loading or no-internet footer.
            noInternetView
        }
    }

    /**
     * The id is just the position, and the init block turns stable ids off, so RecyclerView does
     * not rely on these ids to track items across moves.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Fills a text message from the producer side, showing the body and its date.
     */
    private fun initArtistView(artistMessage: ArtistMessage, position: Int) {
        val content = messageList[position]
        // Holders are recycled, so both branches set the visibility explicitly; an empty message
        // keeps the row but hides its bubble.
        if (!TextUtils.isEmpty(content.message)) {
            artistMessage.llArtistAsk.visibility = View.VISIBLE
            artistMessage.tvCelebAnswer.text = content.message
            TextViewUtils.setText(artistMessage.txtArtistTimestamp, content.date)
        } else {
            artistMessage.llArtistAsk.visibility = View.GONE
        }
    }

    /**
     * Fills a text message from the customer: body, timestamp with an optional read tick, and
     * avatar with a progress bar.
     */
    private fun initCustomerView(customerMessage: CustomerMessage, position: Int) {
        val content = messageList[position]
        if (!TextUtils.isEmpty(content.message)) {
            customerMessage.llUserAsk.visibility = View.VISIBLE
            customerMessage.tvUserQuestion.text = content.message
            if (!TextUtils.isEmpty(content.date)) {
                customerMessage.txtConsumerTimestamp.compoundDrawablePadding = 5
                customerMessage.txtConsumerTimestamp.text = content.date
                customerMessage.txtConsumerTimestamp.visibility = View.VISIBLE
                // Only the exact string "true" in read shows the ic_done_all tick at the right end
                // of the timestamp.
                if ("true" == content.read) {
                    customerMessage.txtConsumerTimestamp.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_done_all,
                        0
                    )
                } else {
                    // The tick is cleared explicitly because a recycled holder may still carry it
                    // from an earlier read message.
                    customerMessage.txtConsumerTimestamp.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }
            } else {
                // INVISIBLE rather than GONE keeps the timestamp's space in the bubble, and
                // padding and drawables are reset so no stale tick shows.
                customerMessage.txtConsumerTimestamp.compoundDrawablePadding = 0
                customerMessage.txtConsumerTimestamp.visibility = View.INVISIBLE
                customerMessage.txtConsumerTimestamp.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
            if (!TextUtils.isEmpty(content.picture)) {
                ImageUtils.loadImageUrl(
                    customerMessage.ivUserPic,
                    content.picture,
                    customerMessage.pbCustomer
                )
            } else {
                // Clearing cancels any Glide load still pending on this recycled ImageView, so a
                // late image from an earlier binding cannot replace the default avatar set next.
                Glide.with(mContext).clear(customerMessage.ivUserPic)
                customerMessage.ivUserPic.setImageResource(R.drawable.default_user)
                customerMessage.pbCustomer.visibility = View.GONE
            }
        } else {
            customerMessage.llUserAsk.visibility = View.GONE
        }
    }

    private fun initInfoMessageView(infoMessages: InfoMessages, position: Int) {
        val content = messageList[position]
        if (!TextUtils.isEmpty(content.message)) {
            infoMessages.llyInfo.visibility = View.VISIBLE
            infoMessages.txtInfoMessage.text = content.message
        } else {
            infoMessages.llyInfo.visibility = View.GONE
        }
    }

    /**
     * Draws the footer row from the isInternet flag alone; the item's contents are not read.
     */
    private fun initNoInternetView(noInternetViewHolder: NoInternetViewHolder, position: Int) {
        if (isInternet) {
            noInternetViewHolder.loadMoreErrorLayout.visibility = View.GONE
            noInternetViewHolder.loadMoreProgress.visibility = View.VISIBLE
        } else {
            noInternetViewHolder.loadMoreErrorLayout.visibility = View.VISIBLE
            noInternetViewHolder.loadMoreProgress.visibility = View.GONE
            // The listener is only set in the offline branch; each tap asks the callback to reload
            // the page.
            noInternetViewHolder.loadMoreErrorLayout.setOnClickListener {
                mCallback.retryPageLoad()
            }
        }
    }

    /**
     * For photo rows, message holds the image source passed to Glide, not text. The blinking
     * loader shows until the image is ready, and tapping opens it full screen.
     */
    private fun loadArtistPhoto(artistPhoto: ArtistPhoto, position: Int) {
        val content = messageList[position]
        if (!TextUtils.isEmpty(content.message)) {
            artistPhoto.llArtistAsk.visibility = View.VISIBLE
            // Clips the photo to the outline of its view, so the image follows the background's
            // shape.
            artistPhoto.ivPhoto.clipToOutline = true
            artistPhoto.dotLoading.visibility = View.VISIBLE
            // The loader is shown before the request starts and hidden only in onResourceReady.
            Glide.with(mContext)
                .load(content.message)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on with its usual failure handling of the
                        // target; the loader is left as it is.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?, dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        artistPhoto.dotLoading.visibility = View.GONE
                        // Returning false lets Glide still put the drawable into ivPhoto after the
                        // loader is hidden.
                        return false
                    }
                })
                .into(artistPhoto.ivPhoto)
            // The click lambda captures this binding's content, so a recycled holder gets a fresh
            // listener with the new URL on each bind.
            artistPhoto.ivPhoto.setOnClickListener {
                Utils.showDialogFullImage(
                    mContext as Activity, content.message
                )
            }
            TextViewUtils.setText(artistPhoto.txtArtistTimestamp, content.date)
        } else {
            artistPhoto.llArtistAsk.visibility = View.GONE
        }
    }

    /**
     * Same flow as loadArtistPhoto for a gift row, loading message into ivSticker, but with no
     * outline clipping and no tap action.
     */
    private fun loadArtistSticker(artistSticker: ArtistSticker, position: Int) {
        val content = messageList[position]
        if (!TextUtils.isEmpty(content.message)) {
            artistSticker.llArtistAsk.visibility = View.VISIBLE
            artistSticker.dotLoading.visibility = View.VISIBLE
            Glide.with(mContext)
                .load(content.message)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?, dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        artistSticker.dotLoading.visibility = View.GONE
                        return false
                    }
                })
                .into(artistSticker.ivSticker)
            TextViewUtils.setText(artistSticker.txtArtistTimestamp, content.date)
        } else {
            artistSticker.llArtistAsk.visibility = View.GONE
        }
    }

    /**
     * Same flow as loadArtistPhoto on the customer side, plus the sender's avatar loaded from
     * picture.
     */
    private fun loadCustomerPhoto(customerPhoto: CustomerPhoto, position: Int) {
        val content = messageList[position]
        if (!TextUtils.isEmpty(content.message)) {
            customerPhoto.llUserAsk.visibility = View.VISIBLE
            customerPhoto.ivPhoto.clipToOutline = true
            customerPhoto.dotLoading.visibility = View.VISIBLE
            Glide.with(mContext)
                .load(content.message)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?, dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        customerPhoto.dotLoading.visibility = View.GONE
                        return false
                    }
                })
                .into(customerPhoto.ivPhoto)
            customerPhoto.ivPhoto.setOnClickListener {
                Utils.showDialogFullImage(
                    mContext as Activity, content.message
                )
            }
            // Loaded without the empty check used in initCustomerView, so the avatar comes from
            // whatever picture holds.
            Glide
                .with(mContext)
                .load(content.picture)
                .into(customerPhoto.ivUserPic)
            TextViewUtils.setText(customerPhoto.txtConsumerTimestamp, content.date)
        } else {
            customerPhoto.llUserAsk.visibility = View.GONE
        }
    }

    /**
     * Gift row from the customer: sticker from message with the blinking loader, avatar from
     * picture, and the timestamp.
     */
    private fun loadCustomerSticker(customerSticker: CustomerSticker, position: Int) {
        val content = messageList[position]
        if (!TextUtils.isEmpty(content.message)) {
            customerSticker.llUserAsk.visibility = View.VISIBLE
            customerSticker.dotLoading.visibility = View.VISIBLE
            Glide.with(mContext)
                .load(content.message)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?, dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        customerSticker.dotLoading.visibility = View.GONE
                        return false
                    }
                })
                .into(customerSticker.ivSticker)
            Glide
                .with(mContext)
                .load(content.picture)
                .into(customerSticker.ivUserPic)
            TextViewUtils.setText(customerSticker.txtConsumerTimestamp, content.date)
        } else {
            customerSticker.llUserAsk.visibility = View.GONE
        }
    }

    /**
     * Appends at the end and notifies that index; with 3 rows, the new item goes to index 3 and
     * notifyItemInserted(3) follows.
     */
    fun add(r: BucketInnerContent) {
        messageList.add(r)
        notifyItemInserted(messageList.size - 1)
    }

    /**
     * The parameter shadows the messageList field, so the loop walks the argument. Each item goes
     * through add, giving one insert notification per item rather than one range notification.
     */
    fun addAll(messageList: List<BucketInnerContent>) {
        for (content in messageList) {
            add(content)
        }
    }

    /**
     * Appends a blank item; as long as its fields match none of the getViewType rules, it is drawn
     * as the footer row.
     */
    fun addLoadingFooter() {
        val content = BucketInnerContent()
        add(content)
    }

    /**
     * Always removes whatever is at index 0 until the list is empty, sending one removal
     * notification per row; with N rows this loops N times.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until messageList.size.
     */
    fun getItem(position: Int): BucketInnerContent {
        return messageList[position]
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun getItemViewType(position: Int): Int {
        return getViewType(position)
    }

    /**
     * Dispatches on the same code used in onCreateViewHolder, so each cast matches the holder
     * class created for that code.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == messageFromArtist) {
            initArtistView(holder as ArtistMessage, position)
        } else if (itemViewType == messageFromCustomer) {
            initCustomerView(holder as CustomerMessage, position)
        } else if (itemViewType == infoMessages) {
            initInfoMessageView(holder as InfoMessages, position)
        } else if (itemViewType == stickerFromArtist) {
            loadArtistSticker(holder as ArtistSticker, position)
        } else if (itemViewType == stickerFromCustomer) {
            loadCustomerSticker(holder as CustomerSticker, position)
        } else if (itemViewType == photoFromArtist) {
            loadArtistPhoto(holder as ArtistPhoto, position)
        } else if (itemViewType == photoFromCustomer) {
            loadCustomerPhoto(holder as CustomerPhoto, position)
        } else {
            // Every unmatched code lands here, matching the item_progress fallback in
            // onCreateViewHolder.
            initNoInternetView(holder as NoInternetViewHolder, position)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the inflater
     * comes from the parent's context, not mContext.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == messageFromArtist) {
            val view = inflater.inflate(R.layout.direct_item_artist_ask, parent, false)
            ArtistMessage(view)
        } else if (viewType == messageFromCustomer) {
            val view = inflater.inflate(R.layout.direct_item_user_ask, parent, false)
            CustomerMessage(view)
        } else if (viewType == infoMessages) {
            val view = inflater.inflate(R.layout.item_direct_info_messages, parent, false)
            InfoMessages(view)
        } else if (viewType == stickerFromArtist) {
            val view = inflater.inflate(R.layout.item_artist_sticker_directline, parent, false)
            ArtistSticker(view)
        } else if (viewType == stickerFromCustomer) {
            val view = inflater.inflate(R.layout.item_user_sticker_directline, parent, false)
            CustomerSticker(view)
        } else if (viewType == photoFromArtist) {
            val view = inflater.inflate(R.layout.item_artist_photo_directline, parent, false)
            ArtistPhoto(view)
        } else if (viewType == photoFromCustomer) {
            val view = inflater.inflate(R.layout.item_user_photo_directline, parent, false)
            CustomerPhoto(view)
        } else {
            // The fallback layout must contain loadmore_progress and loadmore_errorlayout for
            // NoInternetViewHolder's lookups.
            val view = inflater.inflate(R.layout.item_progress, parent, false)
            NoInternetViewHolder(view)
        }
    }

    /**
     * indexOf matches by equals and removes only the first match; an item not found, or null when
     * no null is stored, gives -1 and nothing changes.
     */
    fun remove(r: BucketInnerContent?) {
        val position = messageList.indexOf(r)
        if (position > -1) {
            messageList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Removes the last row only if its message is null, which is how the blank footer is
     * recognised. It needs a non-empty list: with 0 rows the position is -1 and getItem throws.
     */
    fun removeLoadingFooter() {
        val position = messageList.size - 1
        if (getItem(position).message == null) {
            messageList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Rebinding every row is what makes a visible footer switch between spinner and retry layout.
     */
    fun updateNoInternet(isInternet: Boolean) {
        this.isInternet = isInternet
        notifyDataSetChanged()
    }

    /**
     * Each holder class looks up its views once, when it is created, so binding reuses the cached
     * references. The ids must exist in the layout inflated for its type.
     */
    class ArtistMessage(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCelebAnswer: TextView
        var txtArtistTimestamp: TextView
        var llArtistAsk: LinearLayout

        init {
            tvCelebAnswer = itemView.findViewById(R.id.tv_artist_chat_text)
            txtArtistTimestamp = itemView.findViewById(R.id.txt_artist_timestamp)
            llArtistAsk = itemView.findViewById(R.id.ll_artist_ask)
        }
    }

    class CustomerMessage(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pbCustomer: ProgressBar
        var txtConsumerTimestamp: TextView
        var tvUserQuestion: TextView
        var ivUserPic: CircleImageView
        var llUserAsk: LinearLayout

        init {
            pbCustomer = itemView.findViewById(R.id.pb_customer)
            txtConsumerTimestamp = itemView.findViewById(R.id.txt_consumer_timestamp)
            tvUserQuestion = itemView.findViewById(R.id.tv_user_chat_text)
            ivUserPic = itemView.findViewById(R.id.iv_user_pic)
            llUserAsk = itemView.findViewById(R.id.ll_user_ask)
        }
    }

    /**
     * Shares the ids iv_chat_image, dotLoading and iv_user_pic with CustomerPhoto, so the sticker
     * and photo layouts must both define them.
     */
    class CustomerSticker(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pbCustomer: ProgressBar
        var txtConsumerTimestamp: TextView
        var ivSticker: ImageView
        var dotLoading: BlinkingLoader
        var ivUserPic: CircleImageView
        var llUserAsk: LinearLayout

        init {
            pbCustomer = itemView.findViewById(R.id.pb_customer)
            txtConsumerTimestamp = itemView.findViewById(R.id.txt_consumer_timestamp)
            ivSticker = itemView.findViewById(R.id.iv_chat_image)
            dotLoading = itemView.findViewById(R.id.dotLoading)
            ivUserPic = itemView.findViewById(R.id.iv_user_pic)
            llUserAsk = itemView.findViewById(R.id.ll_user_ask)
        }
    }

    class ArtistSticker(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivSticker: ImageView
        var dotLoading: BlinkingLoader
        var txtArtistTimestamp: TextView
        var llArtistAsk: LinearLayout

        init {
            ivSticker = itemView.findViewById(R.id.iv_chat_image)
            dotLoading = itemView.findViewById(R.id.dotLoading)
            txtArtistTimestamp = itemView.findViewById(R.id.txt_artist_timestamp)
            llArtistAsk = itemView.findViewById(R.id.ll_artist_ask)
        }
    }

    class CustomerPhoto(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pbCustomer: ProgressBar
        var txtConsumerTimestamp: TextView
        var ivPhoto: ImageView
        var dotLoading: BlinkingLoader
        var ivUserPic: CircleImageView
        var llUserAsk: LinearLayout

        init {
            pbCustomer = itemView.findViewById(R.id.pb_customer)
            txtConsumerTimestamp = itemView.findViewById(R.id.txt_consumer_timestamp)
            ivPhoto = itemView.findViewById(R.id.iv_chat_image)
            dotLoading = itemView.findViewById(R.id.dotLoading)
            ivUserPic = itemView.findViewById(R.id.iv_user_pic)
            llUserAsk = itemView.findViewById(R.id.ll_user_ask)
        }
    }

    class ArtistPhoto(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPhoto: ImageView
        var dotLoading: BlinkingLoader
        var txtArtistTimestamp: TextView
        var llArtistAsk: LinearLayout

        init {
            ivPhoto = itemView.findViewById(R.id.iv_chat_image)
            dotLoading = itemView.findViewById(R.id.dotLoading)
            txtArtistTimestamp = itemView.findViewById(R.id.txt_artist_timestamp)
            llArtistAsk = itemView.findViewById(R.id.ll_artist_ask)
        }
    }

    class InfoMessages(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtInfoMessage: TextView
        var llyInfo: LinearLayout

        init {
            txtInfoMessage = itemView.findViewById(R.id.txt_info_message)
            llyInfo = itemView.findViewById(R.id.lly_info)
        }
    }

    /**
     * Holds the two footer states, which initNoInternetView shows one at a time.
     */
    class NoInternetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var loadMoreProgress: ProgressBar
        var loadMoreErrorLayout: LinearLayout

        init {
            loadMoreProgress = itemView.findViewById(R.id.loadmore_progress)
            loadMoreErrorLayout = itemView.findViewById(R.id.loadmore_errorlayout)
        }
    }

    /**
     * Inserts at a given index and shifts later rows down. position must be in
     * 0..messageList.size, or ArrayList.add throws.
     */
    fun add(position: Int, r: BucketInnerContent) {
        messageList.add(position, r)
        notifyItemInserted(position)
    }

    /**
     * Runs after the type-code constants and isInternet are set, since Kotlin runs initializers in
     * declaration order; it assigns the three properties declared without initializers.
     */
    init {
        setHasStableIds(false)
        messageList = ArrayList()
        messageList.clear()
        this.mContext = mContext
        this.mCallback = mCallback
    }
}
