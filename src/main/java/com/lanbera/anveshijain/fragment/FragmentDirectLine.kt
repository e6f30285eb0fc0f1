/*
 * Shows a paid one-to-one chat room and lets a logged-in user send coin-priced text messages and
 * stickers. onCreateView reads the bucket arguments and remote flags, builds the views and
 * listeners, then calls callApi. callApi either subscribes the user to obtain a room id, stored
 * under "room_id" in shared preferences, or loads page 1 of the chat history. Scrolling toward
 * older messages loads later pages through a delayed runnable. A send goes through postMessage,
 * and its callback lands in postingSuccessful or postingFailed, both of which clear the sending
 * state and log analytics events. The paths share currentPage, the loading and last-page flags,
 * roomId, coinsPerMessage and isSendingMsg.
 */
package com.lanbera.anveshijain.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.RazrApplication
import com.lanbera.anveshijain.activity.HomeScreen
import com.lanbera.anveshijain.adapter.AdapterDirectLine
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.BucketDetails
import com.lanbera.anveshijain.models.BucketInnerContent
import com.lanbera.anveshijain.models.HomePageResponse
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.DLPhotosHandler
import com.lanbera.anveshijain.utils.DLStickersHandler
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.RemoteConfigUtil
import com.lanbera.anveshijain.utils.ReversePaginationScrollListeners
import com.lanbera.anveshijain.utils.Utils

import java.util.HashMap

import retrofit2.Response

/**
 * Implements PaginationAdapterCallback so the chat adapter can ask for a page retry through
 * retryPageLoad. The host must be a HomeScreen, because the text watcher casts activity to
 * HomeScreen and postingSuccessful casts mContext to it.
 */
class FragmentDirectLine : Fragment(), PaginationAdapterCallback {

    val TAG = "FragmentDirectLine"
    /**
     * Read from shared preferences when the fragment object is constructed, with an empty string
     * when "auth_token" is absent. This class does not re-read it, so the same value is sent on
     * every subscribe and post request made by this instance.
     */
    var token: String? = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "")
    /**
     * One-based page of chat history. getChatHistory resets it to 1, and loadPreviousPage advances
     * it before the next page is requested, so callNextPageData always sends the already advanced
     * number.
     */
    var currentPage = 1
    /**
     * Kept as a field because the reverse pagination scroll listener is built around this same
     * layout manager in setListeners.
     */
    lateinit var llm: LinearLayoutManager
    lateinit var adapterDirectLine: AdapterDirectLine
    lateinit var rcvChats: RecyclerView

    /**
     * Filled from the fragment arguments in onCreateView; only BUCKET_TYPE is used further, to
     * build screenName.
     */
    var BUCKET_ID: String? = null
    var BUCKET_NAME: String? = null
    var BUCKET_TYPE: String? = null
    lateinit var mContext: Context
    /**
     * Read by the scroll listener through isLoading. It is set to true when an older page is
     * requested and back to false when that page's response arrives or the device is found
     * offline.
     */
    var isLoadingPage: Boolean = false
    /**
     * Read by the scroll listener through isLastPage. It becomes true once the loaded page number
     * reaches paginate.lastPage, and is reset whenever a fresh first page replaces the list.
     */
    var is_LastPage: Boolean = false
    /**
     * Returned to the scroll listener as the total page count. It starts at 5 and is overwritten
     * with paginate.lastPage by the first successful history response.
     */
    var lastPageIndex: Int = 5
    val TOTAL_PAGES: Int = 5
    /**
     * -1 means the artist config gave no coin price. updateUi then disables sending, and the send
     * button shows a "coins not set" toast instead of posting.
     */
    var coinsPerMessage: Int = -1
    lateinit var edtMessage: EditText
    lateinit var pb_direct: ProgressBar
    lateinit var errorProgressBar: ProgressBar
    lateinit var layoutNoInternet: LinearLayout
    lateinit var main_view: RelativeLayout
    lateinit var txtSendCoins: TextView
    lateinit var ivArmsCoins: ImageView
    lateinit var llySendMsg: RelativeLayout
    lateinit var llyCoinsText: LinearLayout
    lateinit var btnErrorRetry: Button
    lateinit var txtMsgSize: TextView
    lateinit var pbCoinsText: ProgressBar
    lateinit var ivSend: ImageView

    /**
     * Becomes false once the user closes the upfront sticker strip. Every path that shows the
     * strip again checks this flag, so the close lasts for the life of this instance.
     */
    private var showingUpfrontStickers: Boolean = true
    /**
     * Set from the remote flag in onCreateView. Together with the handler's areStickersAvailable,
     * it gates the sticker icon and the upfront strip.
     */
    private var areStickersEnabled: Boolean = false
    private lateinit var ivStickers: ImageView
    private lateinit var rlStickersContainer: View
    private lateinit var llUpfrontStickers: View
    private lateinit var rcvUpfrontStickers: View
    private lateinit var llSendContainer: ViewGroup
    private lateinit var vpGiftGrid: View
    private lateinit var ivCloseSticker: View
    private lateinit var tvMoreStickers: View
    /**
     * These three values choose the request parameters in postMessage and the event labels
     * ("text", "sticker", "photo") in postingSuccessful and postingFailed.
     */
    val TYPE_MESSAGE = 1
    val TYPE_STICKER = 2
    val TYPE_PHOTO = 3

    /**
     * Default cap on message length, replaced by the artist config's message_length in
     * intializeView when that value is non-empty.
     */
    var maxMsgLength = 500
    lateinit var dlStickersHandler: DLStickersHandler
    lateinit var dlPhotosHandler: DLPhotosHandler
    /**
     * Assigned only in getChatHistory, from the stored "room_id". postMessage and callNextPageData
     * send this field, so it holds "" until the first getChatHistory call has run.
     */
    var roomId: String = ""
    private lateinit var ivAttachment: View
    /**
     * Set from the remote flag in onCreateView. It controls whether the attachment icon is shown
     * initially and when the message box becomes empty.
     */
    private var sendingPhotosEnabled: Boolean = false

    companion object {
        @JvmStatic
        fun getInstance(bucketDetails: BucketDetails): Fragment {
            val fragment = FragmentDirectLine()
            val args = Bundle()
            args.putString("BUCKET_ID", bucketDetails._id)
            args.putString("BUCKET_TYPE", bucketDetails.code)
            args.putString("BUCKET_NAME", bucketDetails.name)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Default label for analytics events; onCreateView replaces it with one built from the bucket
     * type.
     */
    var screenName = "Home Direct Line Screen"
    /**
     * True between postMessage and its callback. The send button ignores taps while it is set, and
     * updateUiWhileSending is the only method that changes it.
     */
    var isSendingMsg: Boolean = false
    /**
     * Tied to the main looper so that the delayed page load, and the view and adapter changes it
     * makes, run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted with a 100 ms delay by the scroll listener; it goes through loadNextPage so that the
     * login and network checks are applied before any request.
     */
    private val runnable = Runnable {
        loadNextPage()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires the fragment to be attached; activity!! throws otherwise. The stored context is
        // used for toasts, network checks and the adapter, and later it is cast to HomeScreen.
        mContext = activity!!

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // arguments!! throws unless the fragment was created through getInstance or otherwise
        // given a bundle.
        BUCKET_ID = arguments!!.getString("BUCKET_ID");
        BUCKET_TYPE = arguments!!.getString("BUCKET_TYPE");
        BUCKET_NAME = arguments!!.getString("BUCKET_NAME");
        screenName = "Home ${BUCKET_TYPE} Screen"

        var view = inflater.inflate(R.layout.activity_direct_line, container, false)
        // Both flags are read before intializeView, because that method decides from
        // sendingPhotosEnabled whether the attachment icon starts visible.
        areStickersEnabled = RemoteConfigUtil.instance().getBoolean("enable_directline_stickers")
        sendingPhotosEnabled =
            RemoteConfigUtil.instance().getBoolean("enable_directline_send_photo")
        intializeView(view)
        // The order matters here. The sticker handler needs llSendContainer, which intializeView
        // assigns. setListeners needs both handlers. callApi runs last, because its callbacks
        // touch views and the adapter.
        dlStickersHandler = DLStickersHandler(context, this, llSendContainer)
        dlPhotosHandler = DLPhotosHandler(this)
        setListeners()
        callApi()

        return view

    }

    /**
     * Applies the artist's message length and coin price before any view is set up, so the counter
     * text and the input filter both use the final maxMsgLength. For example, a message_length of
     * "300" gives a counter of "0/300" and a 300-character cap. A non-numeric value makes toInt
     * throw.
     */
    private fun intializeView(view: View) {
        if (SingletonUserInfo.getInstance().artistConfig != null && SingletonUserInfo.getInstance().artistConfig.direct_line != null) {
            if (!TextUtils.isEmpty(SingletonUserInfo.getInstance().artistConfig.direct_line.message_length))
                maxMsgLength =
                    SingletonUserInfo.getInstance().artistConfig.direct_line.message_length.toInt()
            if (!TextUtils.isEmpty(SingletonUserInfo.getInstance().artistConfig.direct_line.coins))
                coinsPerMessage =
                    SingletonUserInfo.getInstance().artistConfig.direct_line.coins.toInt()

        }
        pbCoinsText = view.findViewById(R.id.pb_coins_text)
        ivSend = view.findViewById(R.id.iv_send)
        llyCoinsText = view.findViewById(R.id.lly_coins_text)
        ivArmsCoins = view.findViewById(R.id.iv_arms_coins)
        pb_direct = view.findViewById(R.id.pb_direct)
        main_view = view.findViewById(R.id.main_view)
        errorProgressBar = view.findViewById(R.id.errorProgressBar)
        btnErrorRetry = view.findViewById(R.id.btn_error_retry)
        layoutNoInternet = view.findViewById(R.id.layoutNoInternet)
        txtSendCoins = view.findViewById(R.id.txt_send_coins)
        txtMsgSize = view.findViewById(R.id.txt_msg_size)
        txtMsgSize.text = "0/" + maxMsgLength
        llySendMsg = view.findViewById(R.id.lly_send_msg)
        edtMessage = view.findViewById(R.id.edt_message)
        ivStickers = view.findViewById(R.id.iv_stickers)
        rlStickersContainer = view.findViewById(R.id.rl_stickers_container)
        llSendContainer = view.findViewById(R.id.ll_send_container)
        ivCloseSticker = view.findViewById(R.id.iv_close_sticker)
        llUpfrontStickers = view.findViewById(R.id.llStickers)
        tvMoreStickers = view.findViewById(R.id.tv_stickers_more)
        rcvUpfrontStickers = view.findViewById(R.id.rcv_upfront_sticker)
        vpGiftGrid = view.findViewById(R.id.vp_gift_grid)
        ivAttachment = view.findViewById(R.id.iv_attachment)

        // The LengthFilter stops typing past maxMsgLength, so the counter tops out at, for
        // example, "500/500" with the default.
        edtMessage.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxMsgLength)))
        //-----------------------------------------Recyclerview------------------------------------------------
        rcvChats = view.findViewById(R.id.rcv_chats)
        llm = LinearLayoutManager(mContext)
        rcvChats.setHasFixedSize(true)
        rcvChats.setLayoutManager(llm)
        // The adapter receives this fragment as its PaginationAdapterCallback, which is how
        // retryPageLoad gets called.
        adapterDirectLine = mContext?.let { AdapterDirectLine(it, this) }!!
        rcvChats.setAdapter(adapterDirectLine)
        // With a reversed layout, adapter position 0 is drawn at the bottom. The newest message
        // therefore lives at index 0, older pages are appended at the end, and stack-from-end
        // keeps a short list pinned to the bottom.
        llm.setReverseLayout(true)
        llm.setStackFromEnd(true)

        //------------------------------------------------------------------------------------------------
        rcvChats.setHasFixedSize(true)

        // The attachment icon starts visible only when photo sending is enabled; the text watcher
        // hides it again while text is present.
        if (sendingPhotosEnabled)
            ivAttachment.visibility = View.VISIBLE

    }

    private fun setListeners() {
        // In the reversed list, older messages are reached by scrolling up. When the listener asks
        // for an earlier page, the loading flag is raised and currentPage is advanced before the
        // runnable is posted. The other three overrides hand the listener this fragment's page
        // state.
        rcvChats.addOnScrollListener(object :
            ReversePaginationScrollListeners(llm) {
            override fun loadPreviousPage() {
                isLoadingPage = true
                currentPage++
                handler.postDelayed(runnable, 100)

            }

            override fun getTotalPageCount(): Int {
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                return is_LastPage
            }

            override fun isLoading(): Boolean {
                return isLoadingPage
            }


        })

        // The checks run in this order: double tap, login, non-empty text, network, configured
        // price, then balance. Each failure shows its own dialog, toast or field error and stops
        // there.
        llySendMsg.setOnClickListener {
            if (!Utils.isDoubleClick()) {
                if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    if (!TextUtils.isEmpty(edtMessage.text.toString())) {
                        if (Utils.isNetworkAvailable(mContext)) {
                            if (coinsPerMessage != -1) {
                                var walletBalance = SingletonUserInfo.getInstance().walletBalance
                                // An empty balance counts as 0, and any other non-numeric balance
                                // makes toInt throw. For example, balance "12" with
                                // coinsPerMessage 10 posts the message. Balance "8" opens the
                                // recharge options for 10 coins. A tap while a send is in
                                // progress is ignored.
                                if (isSendingMsg) return@setOnClickListener
                                if ((if (walletBalance.isEmpty()) 0 else walletBalance.toInt()) >= coinsPerMessage && !isSendingMsg) {
                                    postMessage(edtMessage.text.toString(), null, TYPE_MESSAGE)
                                } else {
                                    // The recharge options are passed the price of one message as
                                    // a string, for example "10".
                                    Utils.showRechargeOptions(mContext, coinsPerMessage.toString())
                                }
                            } else {
                                Toast.makeText(
                                    mContext,
                                    getString(R.string.str_coins_not_set),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                mContext,
                                getString(R.string.msg_internet_connection),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // An empty message box gets focus and an inline error instead of a
                        // request.
                        edtMessage.requestFocus()
                        edtMessage.setError("Type your message here")

                    }
                } else {
                    Utils.showNotLoggedInDialog(mContext)
                }
            }
        }

        // Keeps the "n/max" counter in step with the text and tells the HomeScreen host whether
        // the user is typing. For example, typing "hi" with the default limit shows "2/500".
        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    txtMsgSize.text = s.length.toString() + "/" + maxMsgLength
                    (activity as HomeScreen).setUserTyping(true)
                } else {
                    txtMsgSize.text = "0/" + maxMsgLength
                    (activity as HomeScreen).setUserTyping(false)
                }

                // The sticker and attachment icons appear only while the box is empty. Stickers
                // also need both the remote flag and available stickers, so typing any character
                // hides both icons.
                if (s.length == 0) {
                    if (areStickersEnabled && dlStickersHandler.areStickersAvailable())
                        ivStickers.visibility = View.VISIBLE
                    if (sendingPhotosEnabled)
                        ivAttachment.visibility = View.VISIBLE
                } else {
                    ivStickers.visibility = View.GONE
                    ivAttachment.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        btnErrorRetry.setOnClickListener {
            callApi()
        }

        // Toggles the full sticker panel. Closing it brings back the upfront strip unless the user
        // dismissed the strip. Opening it hides the strip and the soft keyboard, so the two
        // sticker views are not shown at once.
        ivStickers.setOnClickListener {
            if (rlStickersContainer.visibility == View.VISIBLE) {
                rlStickersContainer.visibility = View.GONE
                if (showingUpfrontStickers)
                    llUpfrontStickers.visibility = View.VISIBLE
            } else {
                rlStickersContainer.visibility = View.VISIBLE
                llUpfrontStickers.visibility = View.GONE
                Utils.hideSoftKeyboard(this, true)
            }
        }

        // Hides the strip for the rest of this fragment's life, because every later re-show checks
        // showingUpfrontStickers.
        ivCloseSticker.setOnClickListener {
            llUpfrontStickers.visibility = View.GONE
            showingUpfrontStickers = false
        }

        // Both a click handler and a focus handler are needed. A focus change fires only when
        // focus moves into the field, while tapping a field that already has focus fires only the
        // click.
        edtMessage.setOnClickListener {
            rlStickersContainer.visibility = View.GONE
            if (showingUpfrontStickers && areStickersEnabled && dlStickersHandler.areStickersAvailable())
                llUpfrontStickers.visibility = View.VISIBLE
        }

        edtMessage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rlStickersContainer.visibility = View.GONE
                if (showingUpfrontStickers && areStickersEnabled && dlStickersHandler.areStickersAvailable())
                    llUpfrontStickers.visibility = View.VISIBLE
            }
        }

        // Swaps the upfront strip for the full sticker panel.
        tvMoreStickers.setOnClickListener {
            llUpfrontStickers.visibility = View.GONE
            rlStickersContainer.visibility = View.VISIBLE
        }

        ivAttachment.setOnClickListener {
            dlPhotosHandler.showPhotoSelector()
        }
    }

    /**
     * Entry point for the first load and for the retry button. With network available it shows the
     * main view, then either subscribes or loads history. Offline, it shows the no-internet
     * layout, whose retry button calls back here.
     */
    private fun callApi() {
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            if (Utils.isNetworkAvailable(mContext)) {
                layoutNoInternet.visibility = View.GONE
                main_view.visibility = View.VISIBLE
                // With no stored room id the user is subscribed first. The subscribe success path
                // calls getChatHistory and loadStickers itself, so they are not called here.
                if (isNotSubscribe()) {
                    registerUserToDirectLine()
                } else {
                    getChatHistory()
                    if (areStickersEnabled)
                        dlStickersHandler.loadStickers()
                }
            } else {
                main_view.visibility = View.GONE
                layoutNoInternet.visibility = View.VISIBLE
            }
        } else {
            // Logged-out users get only the two local welcome messages and the send-button state
            // from updateUi; no request is made.
            addWelcomeMessages()
            updateUi()
        }

    }

    /**
     * Treats a missing or empty "room_id" in shared preferences as not subscribed.
     */
    private fun isNotSubscribe(): Boolean {
        if (TextUtils.isEmpty(
                PPSharedPreference.getInstance().sharedPreferences.getString(
                    "room_id",
                    ""
                )
            )
        ) {
            return true
        } else {
            return false
        }
    }

    /**
     * true enables the input and send button. false disables them and dims them to 0.5 alpha.
     */
    private fun setInputEnabled(enabled: Boolean) {
        edtMessage.isEnabled = enabled
        llySendMsg.isEnabled = enabled
        if (!enabled) {
            edtMessage.alpha = 0.5f
            llySendMsg.alpha = 0.5f
        }
    }

    /**
     * Subscribes the user to the chat and stores the returned room id under "room_id", which is
     * the value isNotSubscribe and getChatHistory later read. Both progress bars are shown while
     * the request is in flight.
     */
    private fun registerUserToDirectLine() {
        errorProgressBar.visibility = View.VISIBLE
        pb_direct.visibility = View.VISIBLE
        var service = PostApiClient.get()
        val call =
            service.subscribeToDirectLine(
                token,
                "3.0.9"
            )
        // On a failed request the no-internet layout replaces the main view, so the retry button
        // can run callApi again.
        call.enqueue(object : RestCallBack<HomePageResponse>() {
            override fun onResponseFailure(errorCode: Int, msg: String) {
                pb_direct.visibility = View.GONE
                layoutNoInternet.visibility = View.VISIBLE
                errorProgressBar.visibility = View.GONE
                main_view.visibility = View.GONE
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()

            }

            override fun onResponseSuccess(response: Response<HomePageResponse>) {
                pb_direct.visibility = View.GONE
                errorProgressBar.visibility = View.GONE
                if (response.body() != null) {
                    // When the body's error flag is set, the first error message is shown and
                    // nothing is saved. The room id therefore stays empty, and the next callApi
                    // tries to subscribe again.
                    if (response.body()!!.error) {
                        Toast.makeText(
                            mContext,
                            response.body()?.errorMessages?.get(0),
                            Toast.LENGTH_SHORT
                        ).show()

                        return
                    }

                    // A successful body without a room id only shows the server message, and no
                    // history is loaded.
                    if (TextUtils.isEmpty(response.body()?.data?.directlineRoomId)) {
                        Toast.makeText(mContext, response.body()!!.message, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        //Save Room ID to SharedPreference
                        PPSharedPreference.getInstance().sharedPreferences.edit().putString(
                            "room_id",
                            response.body()?.data?.directlineRoomId
                        ).apply()
                        //Call Chat History after this
                        getChatHistory()

                        if (areStickersEnabled)
                            dlStickersHandler.loadStickers()

                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT)
                            .show()
                }

            }

        })
    }

    /**
     * Loads page 1 of the history for the stored room and rebuilds the list from it. It also
     * refreshes roomId, which the later page loads and message posts reuse.
     */
    private fun getChatHistory() {
        errorProgressBar.visibility = View.VISIBLE
        pb_direct.visibility = View.VISIBLE
        // Resetting to 1 means a retry or re-subscribe starts pagination over rather than
        // continuing from a later page.
        currentPage = 1
        val params = HashMap<String, String>()
        params["page"] = currentPage.toString()
        params["platform"] = "android"
        params["v"] = "3.0.9"
        roomId =
            PPSharedPreference.getInstance().sharedPreferences.getString("room_id", "")!!
        var service = PostApiClient.get()
        val call = service.getChatHistory(roomId, params)
        call.enqueue(object : RestCallBack<HomePageResponse>() {
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                updateUi()
                pb_direct.visibility = View.GONE
                layoutNoInternet.visibility = View.VISIBLE
                errorProgressBar.visibility = View.GONE
                main_view.visibility = View.GONE
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                // The page number in this event is always 1 here, because currentPage was reset
                // above.
                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", msg)
            }

            override fun onResponseSuccess(response: Response<HomePageResponse>) {
                pb_direct.visibility = View.GONE
                errorProgressBar.visibility = View.GONE
                layoutNoInternet.visibility = View.GONE
                main_view.visibility = View.VISIBLE
                // Only a non-null body with statusCode 200 counts as success; anything else shows
                // the generic error toast and still applies the coin state through updateUi.
                if (response.body() != null && response.body()?.statusCode == 200) {
                    errorProgressBar.visibility = View.GONE
                    // Stored before the list is checked, so the scroll listener's total page count
                    // is updated even when the page is empty.
                    lastPageIndex = response.body()!!.data.paginate.lastPage
                    if (response.body()?.data?.list != null && response.body()?.data?.list!!.size > 0) {
                        // If items are already present, for example after a retry, they are
                        // cleared first so the new page 1 replaces them instead of being added to
                        // them. The last-page flag is reset at the same time.
                        if (adapterDirectLine.itemCount > 0) {
                            adapterDirectLine.clear()
                            adapterDirectLine.notifyDataSetChanged()
                            is_LastPage = false
                        }
                        // The server list is walked from its last element to its first. A page [a,
                        // b, c] is added as c, b, a, so a sits at the highest index, which is
                        // drawn at the top of the reversed list.
                        for (i in response.body()?.data?.list!!.size - 1 downTo 0) {
                            adapterDirectLine.add(response.body()?.data?.list?.get(i)!!)
                        }

                        // With lastPage 3, page 1 is below it, so a loading footer is added for
                        // the scroll listener. With lastPage 1, the list is marked as complete
                        // instead.
                        if (currentPage < response.body()!!.data.paginate.lastPage) adapterDirectLine.addLoadingFooter() else is_LastPage =
                            true

                        // The room's sendMessage value turns the input on or off. Without a
                        // message_room object, the input is left as it is.
                        if (response.body()!!.data.message_room != null) {
                            setInputEnabled(response.body()!!.data.message_room.sendMessage)
                        }

                        Utils.sendEventGA(
                            screenName,
                            "API Pagination Number $currentPage",
                            "Success"
                        )
                        // Position 0 is the bottom of the reversed list, so this scrolls to the
                        // newest message.
                        rcvChats.smoothScrollToPosition(0)
                        updateUi()

                    } else {
                        Utils.sendEventGA(
                            screenName,
                            "API Pagination Number $currentPage",
                            "No data found"
                        )
                        // An empty first page keeps whatever items are already shown and displays
                        // the server's message.
                        Toast.makeText(mContext, response.body()!!.message, Toast.LENGTH_SHORT)
                            .show()
                        updateUi()
                    }
                } else {
                    Utils.sendEventGA(
                        screenName,
                        "API Pagination Number $currentPage",
                        "Error : Null or not 200"
                    )
                    Toast.makeText(
                        mContext,
                        getString(R.string.str_something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                    updateUi()
                }
            }
        })
    }

    /**
     * Applies the coin price to the send button. A price of -1 disables the button, hides the coin
     * label and icon, and shows a toast. A price of 0 only disables and dims the button. Any other
     * value is shown as the per-message price, for example "10".
     */
    private fun updateUi() {
        if (coinsPerMessage == -1) {
            llySendMsg.isEnabled = false
            llySendMsg.alpha = 0.5f
            txtSendCoins.visibility = View.GONE
            ivArmsCoins.visibility = View.GONE
            Toast.makeText(mContext, getString(R.string.str_coins_not_set), Toast.LENGTH_SHORT)
                .show()
        } else if (coinsPerMessage == 0) {
            llySendMsg.isEnabled = false
            llySendMsg.alpha = 0.5f
        } else {
            txtSendCoins.text = coinsPerMessage.toString()
        }
    }

    /**
     * Builds two messages locally for logged-out users, without a request. The first is flagged as
     * a system message and the second is not. Both embed the current maxMsgLength, so a limit of
     * 300 reads "Max limit of 300 characters".
     */
    private fun addWelcomeMessages() {
        var message1 = BucketInnerContent()
        message1.message =
            "Max limit of " + maxMsgLength + " characters per message. Say whatever you want, just avoid bad words etc. since that message may be quarantined & coins won't be refunded. Enjoy your Direct Line with her."
        message1.message_by = "producer"
        message1.system = "true"
        message1.type = "text"
        adapterDirectLine.add(message1)

        var message2 = BucketInnerContent()
        message2.message =
            "Hey! Welcome to my Direct Line. You can send me a DM here (upto $maxMsgLength characters) and I will respond only to you. Just avoid bad language coz I would hate that. Let's chat!"
        message2.message_by = "producer"
        message2.system = "false"
        message2.type = "text"
        adapterDirectLine.add(message2)

    }


    //------------------------------------------Direct Line APIS--------------------------------------------------//
    private fun loadNextPage() {
        // Does nothing for a logged-out user. Online, it passes true to the adapter's
        // updateNoInternet, hides the no-internet layout and requests the page that currentPage
        // already names.
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            if (Utils.isNetworkAvailable(mContext)) {
                adapterDirectLine.updateNoInternet(true)
                layoutNoInternet.visibility = View.GONE

                callNextPageData()
            } else {
                // Offline, both flags are cleared so the listener can ask again. currentPage was
                // already advanced, so a later retryPageLoad requests that same page rather than
                // skipping it.
                adapterDirectLine.updateNoInternet(false)
                isLoadingPage = false
                is_LastPage = false
            }
        }
    }

    /**
     * Requests the page in currentPage, with the same parameters as getChatHistory, for the roomId
     * saved by getChatHistory.
     */
    private fun callNextPageData() {

        val params = HashMap<String, String>()
        params["page"] = currentPage.toString()
        params["platform"] = "android"
        params["v"] = "3.0.9"
        var service = PostApiClient.get()
        val call = service.getChatHistory(roomId, params)
        call.enqueue(object : RestCallBack<HomePageResponse>() {
            override fun onResponseFailure(errorCode: Int, msg: String) {
                // On failure the adapter gets the same updateNoInternet(false) call as the offline
                // case in loadNextPage, and the error is toasted and logged with the page number.
                adapterDirectLine.updateNoInternet(false)
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", msg)
            }

            override fun onResponseSuccess(response: Response<HomePageResponse>) {
                // The footer is removed before the new items are appended, so it does not end up
                // in the middle of the list. A new footer is added after them only when more pages
                // remain.
                adapterDirectLine.removeLoadingFooter()
                isLoadingPage = false
                if (response.body() != null && response.body()?.statusCode == 200) {

                    if (response.body()!!.data.list.size > 0) { // response is not empty
                        // As on page 1, the list is added from its last element to its first. Page
                        // 2 items therefore stack above page 1 in the reversed layout.
                        for (i in response.body()!!.data.list.size - 1 downTo 0) {
                            adapterDirectLine.add(response.body()!!.data.list.get(i))
                        }

                        // The last page is declared when the page number equals paginate.lastPage.
                        // Otherwise a footer is added back so the scroll listener can ask for the
                        // next page.
                        if (currentPage == response.body()!!.data.paginate.lastPage) {
                            is_LastPage = true
                        } else {
                            adapterDirectLine.addLoadingFooter()
                        }

                        Utils.sendEventGA(
                            screenName,
                            "API Pagination Number $currentPage",
                            "Success"
                        )
                    } else {
                        Utils.sendEventGA(
                            screenName,
                            "API Pagination Number $currentPage",
                            "No data found"
                        )
                    }
                } else {

                    Utils.sendEventGA(
                        screenName,
                        "API Pagination Number $currentPage",
                        "Error : Null or not 200"
                    )
                }

            }

        })
    }

    /**
     * Handles every completed send request. It first clears the sending state, then splits on null
     * response, null body, body with the error flag set, and a 200 body carrying chat_message. On
     * success it charges the cached wallet, inserts the returned messages at the bottom and may
     * ask for mobile verification. Each branch logs the outcome under the label for msgType.
     */
    fun postingSuccessful(
        response: Response<HomePageResponse>?,
        sticker: GoLiveGiftsItem?,
        msgType: Int
    ) {
        pb_direct.visibility = View.GONE
        // The sending state is cleared before any branch runs, so the send button and sticker
        // views recover whatever the outcome.
        updateUiWhileSending(0)
        if (response != null) {
            if (response.body() != null) {
                if (response.body()?.error!!) {
                    Toast.makeText(
                        mContext,
                        response.body()!!.errorMessages[0],
                        Toast.LENGTH_SHORT
                    ).show()
                    // The event label is "error" alone when the first message is empty, and
                    // otherwise, for example, "error : Low balance".
                    var error = "error"
                    if (!TextUtils.isEmpty(response.body()!!.errorMessages[0]))
                        error = error + " : " + response.body()!!.errorMessages[0]
                    if (msgType == TYPE_MESSAGE) {
                        Utils.sendEventGA(
                            screenName,
                            "Post Direct Line Message",
                            error
                        )

                        MoEngageUtil.actionSendDirectLine(
                            coinsPerMessage,
                            "text",
                            "Failed",
                            error
                        )
                    } else if (msgType == TYPE_STICKER) {
                        Utils.sendEventGA(
                            screenName,
                            "Post Direct Line Sticker",
                            error
                        )

                        // For stickers, the failed event reports the sticker's own coin price
                        // rather than the message price.
                        MoEngageUtil.actionSendDirectLine(
                            sticker!!.coins,
                            "sticker",
                            "Failed",
                            error
                        )
                    } else if (msgType == TYPE_PHOTO) {
                        Utils.sendEventGA(
                            screenName,
                            "Post Direct Line Photo",
                            error
                        )

                        MoEngageUtil.actionSendDirectLine(
                            coinsPerMessage,
                            "photo",
                            "Failed",
                            error
                        )
                    }
                } else if (response.body()?.statusCode == 200 && response.body()?.data != null && response.body()?.data?.chat_message != null) {
                    Utils.hideKeyboard(mContext)
                    if (msgType == TYPE_MESSAGE) {
                        // The cached balance is reduced locally by the price of what was sent. For
                        // example, "25" with a message price of 10 becomes "15", and the same
                        // balance with a 5-coin sticker becomes "20". A non-numeric balance makes
                        // toLong throw.
                        SingletonUserInfo.getInstance().setUpWalletBalance((SingletonUserInfo.getInstance().walletBalance.toLong() - coinsPerMessage).toString())
                    } else if (msgType == TYPE_STICKER) {
                        SingletonUserInfo.getInstance().setUpWalletBalance((SingletonUserInfo.getInstance().walletBalance.toLong() - sticker!!.coins).toString())
                    } else if (msgType == TYPE_PHOTO) {
                        SingletonUserInfo.getInstance().setUpWalletBalance((SingletonUserInfo.getInstance().walletBalance.toLong() - coinsPerMessage).toString())
                    }
                    (mContext as HomeScreen).updateArmsBalance()

                    if (response.body()?.data != null && response.body()?.data?.chat_message != null) {
                        var message = response.body()?.data!!.chat_message
                        // The server message's fields are copied into a BucketInnerContent, the
                        // type the adapter holds, before it is inserted.
                        var chatMessage = BucketInnerContent()
                        chatMessage.message = message.message
                        chatMessage.message_by = message.message_by
                        chatMessage.type = message.type
                        chatMessage.read = message.read
                        chatMessage.reply = message.reply
                        chatMessage.system = message.system
                        chatMessage.picture = message.picture
                        chatMessage.name = message.name
                        chatMessage.date = message.date
                        edtMessage.setText("")
                        // Index 0 is the bottom of the reversed list, where the newest message
                        // belongs. The input is cleared at the same time so the sent text is not
                        // left in the box.
                        adapterDirectLine.add(0, chatMessage)
                        rcvChats.smoothScrollToPosition(0)
                    }

                    // An optional system message is inserted at index 0 after the chat message. It
                    // therefore ends up at the very bottom, and the chat message moves to index 1.
                    if (response.body()?.data != null && response.body()?.data?.system_message != null) {
                        var message = response.body()?.data!!.system_message
                        var sysMessage = BucketInnerContent()
                        sysMessage.message = message.message
                        sysMessage.message_by = message.message_by
                        sysMessage.type = message.type
                        sysMessage.read = message.read
                        sysMessage.reply = message.reply
                        sysMessage.system = message.system
                        sysMessage.picture = message.picture
                        sysMessage.name = message.name
                        sysMessage.date = message.date

                        edtMessage.setText("")
                        adapterDirectLine.add(0, sysMessage)
                        rcvChats.smoothScrollToPosition(0)
                    }

                    if (response.body()?.data != null) {
                        if (msgType == TYPE_MESSAGE) {
                            Utils.sendEventGA(
                                screenName,
                                "Post Direct Line Message",
                                "success"
                            )
                            MoEngageUtil.actionSendDirectLine(coinsPerMessage, "text", "Success", "")
                            // Only a successful text message applies the response's send_message
                            // value to the input; sticker and photo successes leave the input as
                            // it was.
                            setInputEnabled(response.body()?.data!!.send_message)
                        } else if (msgType == TYPE_STICKER) {
                            Utils.sendEventGA(
                                screenName,
                                "Post Direct Line Sticker",
                                "success"
                            )
                            MoEngageUtil.actionSendDirectLine(
                                coinsPerMessage,
                                "sticker",
                                "Success",
                                ""
                            )
                        } else if (msgType == TYPE_PHOTO) {
                            Utils.sendEventGA(
                                screenName,
                                "Post Direct Line Photo",
                                "success"
                            )
                            MoEngageUtil.actionSendDirectLine(coinsPerMessage, "photo", "Success", "")
                        }

                    }

                    //Dialog to verify
                    if (SingletonUserInfo.getInstance()
                            .isCustomerEPU && !SingletonUserInfo.getInstance()
                            .isMobileVerified
                    ) {
                        // After a successful send, a customer flagged isCustomerEPU whose mobile
                        // number is not verified is shown the verification dialog. When that
                        // dialog's task completes, its message is toasted and a "balanceUpdated"
                        // broadcast is sent.
                        val verifyDialog =
                            Dialog(mContext, R.style.DialogSlideAnimTwo)
                        Utils.showMobileVerifyDialog(
                            mContext,
                            verifyDialog,
                            false,
                            false,
                            object : Utils.CallbackWithMsg {
                                override fun onTaskCompleted(message: String) {
                                    Utils.showCustomToast(
                                        mContext,
                                        message
                                    )
                                    mContext.sendBroadcast(Intent("balanceUpdated"))
                                }
                            })
                    }

                } else {
                    // Reached when the body is present but has no error flag and either the status
                    // is not 200 or data or chat_message is missing. The failure is logged for the
                    // message type and a generic toast is shown.
                    if (msgType == TYPE_MESSAGE) {
                        Utils.sendEventGA(
                            screenName,
                            "Post Direct Line Message",
                            "Error : null object or not 200"
                        )

                        MoEngageUtil.actionSendDirectLine(
                            coinsPerMessage,
                            "text",
                            "Failed",
                            "Error : null object or not 200"
                        )
                    } else if (msgType == TYPE_STICKER) {
                        Utils.sendEventGA(
                            screenName,
                            "Post Direct Line Sticker",
                            "Error : null object or not 200"
                        )

                        MoEngageUtil.actionSendDirectLine(
                            coinsPerMessage,
                            "sticker",
                            "Failed",
                            "Error : null object or not 200"
                        )
                    } else if (msgType == TYPE_PHOTO) {
                        Utils.sendEventGA(
                            screenName,
                            "Post Direct Line Photo",
                            "Error : null object or not 200"
                        )

                        MoEngageUtil.actionSendDirectLine(
                            coinsPerMessage,
                            "photo",
                            "Failed",
                            "Error : null object or not 200"
                        )
                    }
                    Toast.makeText(
                        mContext,
                        getString(R.string.str_something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // A response whose body is null is reported with the label "Response body is
                // NULL".
                Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT)
                    .show()
                if (msgType == TYPE_MESSAGE) {
                    Utils.sendEventGA(
                        screenName,
                        "Post Direct Line Message",
                        "Response body is NULL"
                    )

                    MoEngageUtil.actionSendDirectLine(
                        coinsPerMessage,
                        "text",
                        "Failed",
                        "Response body is NULL"
                    )
                } else if (msgType == TYPE_STICKER) {
                    Utils.sendEventGA(
                        screenName,
                        "Post Direct Line Sticker",
                        "Response body is NULL"
                    )

                    MoEngageUtil.actionSendDirectLine(
                        coinsPerMessage,
                        "sticker",
                        "Failed",
                        "Response body is NULL"
                    )
                } else if (msgType == TYPE_PHOTO) {
                    Utils.sendEventGA(
                        screenName,
                        "Post Direct Line Photo",
                        "Response body is NULL"
                    )

                    MoEngageUtil.actionSendDirectLine(
                        coinsPerMessage,
                        "photo",
                        "Failed",
                        "Response body is NULL"
                    )
                }
            }
        } else {
            // A null response object is reported separately from a null body, so the two cases can
            // be told apart in analytics.
            Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT)
                .show()
            if (msgType == TYPE_MESSAGE) {
                Utils.sendEventGA(
                    screenName,
                    "Post Direct Line Message",
                    "Response object is NULL"
                )

                MoEngageUtil.actionSendDirectLine(
                    coinsPerMessage,
                    "text",
                    "Failed",
                    "Response object is NULL"
                )
            } else if (msgType == TYPE_STICKER) {
                Utils.sendEventGA(
                    screenName,
                    "Post Direct Line Sticker",
                    "Response object is NULL"
                )

                MoEngageUtil.actionSendDirectLine(
                    coinsPerMessage,
                    "sticker",
                    "Failed",
                    "Response object is NULL"
                )
            } else if (msgType == TYPE_PHOTO) {
                Utils.sendEventGA(
                    screenName,
                    "Post Direct Line Photo",
                    "Response object is NULL"
                )

                MoEngageUtil.actionSendDirectLine(
                    coinsPerMessage,
                    "photo",
                    "Failed",
                    "Response object is NULL"
                )
            }
        }
    }

    /**
     * Handles a send request that failed at the transport or HTTP level. It clears the sending
     * state, hides the progress bar, toasts the message and logs a "Failed" event for msgType. No
     * balance is charged.
     */
    fun postingFailed(msg: String?, msgType: Int) {
        updateUiWhileSending(0)
        pb_direct.visibility = View.GONE
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
        if (msgType == TYPE_MESSAGE) {
            Utils.sendEventGA(
                screenName,
                "Post Direct Line Message",
                "Failed: $msg"
            )
            MoEngageUtil.actionSendDirectLine(coinsPerMessage, "text", "Failed", msg!!)
        } else if (msgType == TYPE_STICKER) {
            Utils.sendEventGA(
                screenName,
                "Post Direct Line Sticker",
                "Failed: $msg"
            )
            MoEngageUtil.actionSendDirectLine(coinsPerMessage, "sticker", "Failed", msg!!)
        } else if (msgType == TYPE_PHOTO) {
            Utils.sendEventGA(
                screenName,
                "Post Direct Line Photo",
                "Failed: $msg"
            )
            MoEngageUtil.actionSendDirectLine(coinsPerMessage, "photo", "Failed", msg!!)
        }
    }


    /**
     * Called through PaginationAdapterCallback. It reruns loadNextPage with the currentPage
     * already set, so the page that failed is requested again.
     */
    override fun retryPageLoad() {
        loadNextPage()
    }


    /**
     * Sends one item to the room and puts the UI into the sending state until postingSuccessful or
     * postingFailed runs. A text message sends "text" with its body, and a sticker sends "gift"
     * with the sticker's id. Every request carries roomId, which getChatHistory sets. The message
     * argument is used only for TYPE_MESSAGE, and sticker must be non-null for TYPE_STICKER.
     */
    fun postMessage(message: String, sticker: GoLiveGiftsItem?, msgType: Int) {
        pb_direct.visibility = View.VISIBLE
        // Any non-zero mode selects the sending state; 4 is passed here.
        updateUiWhileSending(4)
        val params = HashMap<String, String>()
        if (msgType == TYPE_MESSAGE) {
            params["type"] = "text"
            params["message"] = message
        } else if (msgType == TYPE_STICKER) {
            params["type"] = "gift"
            params["gift_id"] = sticker!!._id
        }
        params["directline_room_id"] = roomId
        params["message_by"] = "customer"
        params["v"] = "3.0.9"
        params["platform"] = "android"

        val service = PostApiClient.get()
        val call = service.postDirectLineMessage(token, "3.0.9", params)
        call.enqueue(object : RestCallBack<HomePageResponse>() {
            override fun onResponseSuccess(response: Response<HomePageResponse>) {
                postingSuccessful(response, sticker, msgType)
            }

            override fun onResponseFailure(errorCode: Int, msg: String?) {
                postingFailed(msg, msgType)
            }
        })
    }

    /**
     * Reports the screen name to analytics only when the fragment is currently visible, using the
     * activity, which must be attached.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisible) {
            Utils.setFirebaseAndGA(screenName)
            RazrApplication.mFirebaseAnalytics
                .setCurrentScreen(activity!!, screenName, null)
        }
    }

    /**
     * Shows the upfront sticker strip unless the user has closed it.
     */
    fun showUpfrontStickers() {
        if (showingUpfrontStickers)
            llUpfrontStickers.visibility = View.VISIBLE
    }

    /**
     * A mode of 0 ends sending: the send icon and coin label come back, the spinner is hidden, and
     * the sticker views return to full opacity. Any other value starts sending: the spinner is
     * shown and the sticker views are dimmed to 0.4. This method is the only writer of
     * isSendingMsg, which the send button checks.
     */
    fun updateUiWhileSending(sendingMode: Int) {
        if (sendingMode == 0) {
            isSendingMsg = false
            pbCoinsText.visibility = View.INVISIBLE
            ivSend.visibility = View.VISIBLE
            llyCoinsText.visibility = View.VISIBLE
            rcvUpfrontStickers.alpha = 1f
            vpGiftGrid.alpha = 1f
        } else {
            isSendingMsg = true
            pbCoinsText.visibility = View.VISIBLE
            ivSend.visibility = View.INVISIBLE
            llyCoinsText.visibility = View.INVISIBLE
            rcvUpfrontStickers.alpha = 0.4f
            vpGiftGrid.alpha = 0.4f
        }
    }

    /**
     * Every activity result is passed to the photo handler, which receives resultCode before
     * requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dlPhotosHandler.uponSelection(resultCode, requestCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results go to the photo handler before the base class handles them.
        dlPhotosHandler.handlePermissionResult(requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
