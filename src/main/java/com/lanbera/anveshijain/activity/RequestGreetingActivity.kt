/*
 * A form for requesting a greeting: a message with a character counter, a date picker, an optional
 * phone number with a country code, and terms and privacy checkboxes. Tapping the request button
 * runs `requestBtnClicked`, which validates the fields in a fixed order and checks the balance. It
 * then builds the parameters for `callReqGreetingApi`. On success the price is subtracted from the
 * cached wallet balance, the order detail screen opens, and a broadcast makes this activity's own
 * receiver finish it. Each outcome, including a back press, is reported through
 * `MoEngageUtil.actionShoutoutPurchase` with a status string. The picker listener writes
 * `selectedDateInMillis`, which is read again when the picker reopens. The file also defines an
 * `ImageView.load` extension used to show a photo.
 */
package com.lanbera.anveshijain.activity

import android.widget.ImageView
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.models.Photo
import com.bumptech.glide.Glide
import android.app.Activity
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.DatePicker
import android.widget.Toast
import androidx.appcompat.widget.ListPopupWindow
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.models.GreetingOrderDetail
import com.lanbera.anveshijain.models.OccasionList
import com.lanbera.anveshijain.models.RequestGreeting
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.CountryCustomDialog
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.TooltipWindow
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.utils.WebViewDialog
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import java.util.Calendar
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_request_greeting.*
import retrofit2.Response

/**
 * Uses the thumbnail first, then the cover. A null photo, or one with neither URL, gets the grey
 * placeholder drawable.
 */
fun ImageView.load(photo: Photo?) {

    val defaultPlaceholder = R.drawable.drawable_grey_square;
    if (photo != null && photo.thumb != null) {
        Glide.with(this.context).load(photo.thumb).into(this)
    } else if (photo != null && photo.cover != null) {
        Glide.with(this.context).load(photo.cover).into(this)
    } else {
        Glide.with(this.context).load(defaultPlaceholder).into(this)
    }

}

class RequestGreetingActivity : RazrActivity() {

    /**
     * Created and registered in `initBroadCastReceiver`, and unregistered in `onDestroy`.
     */
    private var broadCastReceiver: BroadcastReceiver? = null
    private var occasionList: List<OccasionList.Data.List>? = null
    /**
     * Zero means no date has been picked yet. `selectDateClicked` checks for a value above zero
     * before restoring the picker position.
     */
    var selectedDateInMillis: Long = 0
    /**
     * Fixed when the activity instance is created: 1000L * 60 * 60 * 24 * 7 = 604,800,000 ms past
     * that moment. The `L` makes the product Long.
     */
    val MIN_ALLOWED_DATE: Long = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 7
    /**
     * 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms, which still fits in an Int.
     */
    val MIN_SUGGESTED_DAYS_DIFF: Int = 1000 * 60 * 60 * 24 * 5  // 5 days

    val TAG: String = "RequestGreeting"
    private var occasionPos = -1
    val GREETING_COINS: Int = 199

    private val lpSelectReason: ListPopupWindow by lazy {
        ListPopupWindow(this)
    }
    private val lpSelGreetingReceiver: ListPopupWindow by lazy {
        ListPopupWindow(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_request_greeting)

        this.iv_back_arrow.setOnClickListener {
            this.onBackPressed()
        }

        // Only hints are set here, so the day text stays empty until a date is actually picked,
        // and the day check in `requestBtnClicked` still fails.
        this.setCurrentDateAsHint()
        this.ll_select_date.setOnClickListener {
            this.selectDateClicked()
        }

        this.et_write_message.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // A 37-character message shows "37/250".
                    this@RequestGreetingActivity.tv_msg_counter.text = s.length.toString() + "/250"
                }
            }

        })

        // The price is appended straight after the label with no separator.
        this.tv_submit.text = getString(R.string.str_greetings_label_request) + SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
        this.tv_phone_code.setOnClickListener {
            val countryList = Utils.getCountryList(this@RequestGreetingActivity.applicationContext)
            // With an empty country list, tapping the code does nothing.
            if (!countryList.isEmpty()) {
                CountryCustomDialog(this@RequestGreetingActivity, countryList, object : ClickItemPosition {
                    override fun clickOnItem(position: Int, type: Int, item: Any?) {
                        // The selected item holds the country data; index 1 is the dialing code
                        val phoneCode = "+" + (item as Array<String>)[1]
                        // The "+" added here is stripped again in `requestBtnClicked` before
                        // sending.
                        this@RequestGreetingActivity.tv_phone_code.text = phoneCode
                    }
                }).show()
            }
        }

        // The Int price is widened to Long when compared with the balance below.
        val greetingCoins: Int = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins.toInt()

        var hasBal = false
        // The balance is compared at creation to set the recharge prompt, and compared again each
        // time the request button is tapped.
        if (SingletonUserInfo.getInstance().walletBalance.toLong() >= greetingCoins) {
            this.ll_recharge_now.visibility = View.GONE
            hasBal = true
        } else {
            this.ll_recharge_now.visibility = View.VISIBLE
        }
        this.ll_request_btn.setOnClickListener {
            // Recomputed on every tap, so any change to the cached balance since `onCreate`
            // counts.
            hasBal = SingletonUserInfo.getInstance().walletBalance.toLong() >= greetingCoins
            this.requestBtnClicked(hasBal)
        }

        this.iv_message_info.setOnClickListener {
            this.displayMessageInfo()
        }

        this.tv_recharge_now_btn.setOnClickListener {
            //Navigate to Recharge Page
            val i = Intent(this@RequestGreetingActivity, ActivityPurchaseCoins::class.java)
            startActivity(i)
        }

        this.ll_terms_conditions.setOnClickListener {
            this.termsClicked()
        }

        this.initBroadCastReceiver()
    }

    /**
     * Unlike the payment screen's mapper, this expects `data`, `passbook`, `shoutout` and
     * `history` to be present. The order id comes from the passbook, not the shoutout.
     */
    private fun copyOrderDetail(data: RequestGreeting.Data): GreetingOrderDetail {
        val orderDetail = GreetingOrderDetail()

        orderDetail.orderId = data.passbook.id

        val shoutout = data.shoutout
        orderDetail.occasionDate = shoutout.scheduleAt
        orderDetail.message = shoutout.message
        orderDetail.paymentDate = shoutout.createdAt

        for (entry in shoutout.history) {
            // Entries with a null status are skipped. For the others, a later entry in the same
            // group overwrites the earlier date.
            val status = entry.status ?: continue
            when (status) {
                "pending",
                "submitted",
                "processing" -> {
                    orderDetail.pendingDate = entry.executed_at
                }
                "rejected" -> {
                    orderDetail.declinedDate = entry.executed_at
                }
                "completed" -> {
                    orderDetail.receivedDate = entry.executed_at
                }
            }
        }
        return orderDetail
    }

    private fun displayMessageInfo() {
        TooltipWindow(this, 3, getString(R.string.popup_shoutout_message_info_msg_txt))
            .showToolTip(this@RequestGreetingActivity.iv_message_info, TooltipWindow.POSITION_BELOW, true)
    }

    private fun callReqGreetingApi(params: HashMap<String, Any>) {
        // The progress bar is dismissed on every branch of both callbacks below.
        val progress = CustomProgressBar(this@RequestGreetingActivity, "Loading...")
        progress.showProgressBar()

        // An empty string is sent when no token is stored.
        val auth_token = PPSharedPreference.getInstance().sharedPreferences
            .getString("auth_token", "")
        PostApiClient.get().requestGreeting(auth_token, params)
            .enqueue(object : RestCallBack<RequestGreeting?>() {
                override fun onResponseSuccess(response: Response<RequestGreeting?>) {
                    val price = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            // The success path needs all three: a body, HTTP 200, and `error`
                            // false.
                            if (!response.body()!!.error) {
                                progress.dismiss()

                                // Deduct wallet balance
                                val walletBalance = SingletonUserInfo.getInstance().walletBalance
                                val walletBalVal = walletBalance.toLong()

                                // The deduction is local only. For example, a balance of "500"
                                // with a price of 199 stores "301".
                                val newBalance = walletBalVal - price.toLong()
                                SingletonUserInfo.getInstance().setUpWalletBalance(newBalance.toString())

                                // Launch greeting request order page
                                GreetingOrderDetailActivity.launch(this@RequestGreetingActivity, this@RequestGreetingActivity.copyOrderDetail(response.body()!!.data), true)

                                // This uses the same action string `initBroadCastReceiver` filters
                                // on. The order detail screen is launched first, and then this
                                // activity is finished through its own receiver.
                                val intent = Intent("com.lanbera.celebs.shoutout_greeting_request.abc_123_212_555")
                                this@RequestGreetingActivity.sendBroadcast(intent)  // Send broadcast - finish this activity

                                MoEngageUtil.actionShoutoutPurchase(price, "Success", "")
                            } else {
                                progress.dismiss()

                                // get first error message
                                if (response.body()!!.error_messages != null &&
                                    response.body()!!.error_messages.size > 0 &&
                                    response.body()!!.error_messages[0].length != 0
                                ) {
                                    val errMsg = response.body()!!.error_messages[0]
                                    Utils.singleButtonDialogCelebyte(
                                        this@RequestGreetingActivity,
                                        errMsg
                                    )
                                    MoEngageUtil.actionShoutoutPurchase(
                                        price,
                                        "Failed",
                                        errMsg
                                    )
                                } else {
                                    Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong,
                                        Toast.LENGTH_SHORT).show()
                                    MoEngageUtil.actionShoutoutPurchase(price, "Failed", "Error occurred but no error message was received")
                                }
                            }
                        } else {
                            progress.dismiss()
                            Toast.makeText(this@RequestGreetingActivity, response.body()!!.message,
                                Toast.LENGTH_SHORT).show()
                            MoEngageUtil.actionShoutoutPurchase(price, "Failed", "HTTP status code is NOT 200")
                        }
                    } else {
                        progress.dismiss()
                        Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong,
                            Toast.LENGTH_SHORT).show()
                        MoEngageUtil.actionShoutoutPurchase(price, "Failed", "Response body is NULL")
                    }
                }

                override fun onResponseFailure(errorCode: Int, message: String) {
                    progress.dismiss()
                    Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong,
                        Toast.LENGTH_SHORT).show()
                    val price = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
                    MoEngageUtil.actionShoutoutPurchase(price, "Failed", "Error code: ${errorCode}, error message: ${message}")
                }
            })
    }

    private fun requestBtnClicked(hasBal: Boolean) {
        // Checks run in this order: message not blank, at least 20 characters, day picked, phone
        // format, terms. Each failure shows a toast and returns before the balance check, so a
        // 19-character message never reaches it.
        val msg = this.et_write_message.text.toString()
        if (msg.isBlank()) {
            Toast.makeText(this@RequestGreetingActivity, R.string.popup_shoutout_message_info_msg_txt,
                Toast.LENGTH_LONG).show()
            return
        }
        if (msg.length < 20) {
            Toast.makeText(
                this@RequestGreetingActivity,
                "Message should contain atleast 20 characters",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val selectedDay = this.tv_select_day.text.toString()
        if (selectedDay.isBlank()) {
            Toast.makeText(this@RequestGreetingActivity, "Please select occasion date", Toast.LENGTH_LONG).show()
            return
        }
        val selectedYear = this.tv_select_year.text.toString()
        val selectedMonthName = this.tv_select_month.text.toString()
        val monthDigits = getMonthIndex(selectedMonthName)
        // The picker writes the day unpadded, so "5" becomes "05" here. Together with
        // `getMonthIndex`, "March" and day 5 end in "-03-05".
        val forDay = String.format("%02d", selectedDay.toInt())
        val scheduleAt = "$selectedYear-$monthDigits-$forDay"

        val mobileNumber = this.et_phone_num.text.toString()
        // The phone number is optional, but if given it must be 7 to 15 digits with no spaces or
        // "+". "98765" fails because it has only 5 digits.
        if (!mobileNumber.isBlank() && !mobileNumber.matches("((\\d){7,15})".toRegex())) {
            Toast.makeText(this@RequestGreetingActivity, "Please enter a valid mobile number", Toast.LENGTH_LONG).show()
            return
        }
        var mobileCode = ""
        // The country code is sent only with a number, so "+44" becomes "44", and a blank number
        // sends both fields empty.
        if (!mobileNumber.isBlank()) {
            val my_mobile_code = tv_phone_code.getText().toString()
            mobileCode = my_mobile_code.removePrefix("+")
        }

        val currentTime = System.currentTimeMillis()
        val selectedTime = this.selectedDateInMillis
        val diff = selectedTime.compareTo(currentTime + MIN_SUGGESTED_DAYS_DIFF)

        if (!this.cb_terms.isChecked) {
            Toast.makeText(this@RequestGreetingActivity, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_LONG).show()
            return
        }
        // `hasBal` comes from the click listener's fresh comparison.
        if (hasBal) {
            val params = HashMap<String, Any>()
            params["schedule_at"] = scheduleAt
            params["message"] = msg
            params["from_mobile_code"] = mobileCode
            params["from_mobile"] = mobileNumber
            params["make_private"] = this.cb_make_private.isChecked
            params["artist_id"] = "YOUR_ARTIST_ID"
            params["platform"] = "android"
            params["v"] = "3.0.9"

            callReqGreetingApi(params)
        } else {
            Utils.AlertDialogRechargeCoins(
                this,
                "Recharge",
                "Not Enough Coins",
                "Please recharge and try again"
            )
        }

    }

    private fun selectDateClicked() {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // The picker opens on today's date unless a date was picked before.
        val dpd = DatePickerDialog(
            this@RequestGreetingActivity,
            0,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker,
                    mYear: Int,
                    mMonth: Int,
                    mDay: Int
                ) {
                    this@RequestGreetingActivity.tv_select_day.text = mDay.toString()
                    this@RequestGreetingActivity.tv_select_month.text = getMonthName(mMonth)
                    this@RequestGreetingActivity.tv_select_year.text = mYear.toString()

                    val cldr = Calendar.getInstance()  //create instance

                    // Only year, month and day are set, so the instance keeps the current time of
                    // day. `selectedDateInMillis` therefore carries that clock time, not midnight.
                    cldr[mYear, mMonth] = mDay  //set the date

                    this@RequestGreetingActivity.selectedDateInMillis = cldr.timeInMillis
                }
            },
            year,
            month,
            day
        )
        // `MIN_ALLOWED_DATE` was fixed when the activity was created, not when the picker opens.
        dpd.datePicker.minDate = MIN_ALLOWED_DATE
        if (this.selectedDateInMillis > 0) {
            val cldr = Calendar.getInstance()  // Create Calender instance
            cldr.timeInMillis = this.selectedDateInMillis   // Set date in millis

            // Set the previously selected date on the picker
            dpd.datePicker.updateDate(
                cldr.get(Calendar.YEAR),
                cldr.get(Calendar.MONTH),
                cldr.get(Calendar.DAY_OF_MONTH)
            )
        }
        dpd.show()
    }

    /**
     * Pre fills day, month, year with current date as hint
     */
    private fun setCurrentDateAsHint() {
        // Pre fill with current date
        val c: Calendar = Calendar.getInstance()
        // The day hint is zero-padded, while the picked day text is not.
        this.tv_select_day.hint = String.format("%02d", c.get(Calendar.DAY_OF_MONTH))
        this.tv_select_month.hint = getMonthName(c.get(Calendar.MONTH))
        this.tv_select_year.hint = c.get(Calendar.YEAR).toString()
    }

    /**
     * Takes a 0-based index as `Calendar.MONTH` gives it, so 0 is January. An index outside 0 to
     * 11 returns the marker string.
     */
    fun getMonthName(monthIndex: Int): String {
        var snAsDate = "WRONG MONTH INDEX"
        when (monthIndex) {
            0 -> {
                snAsDate = "January"
            }
            1 -> {
                snAsDate = "February"
            }
            2 -> {
                snAsDate = "March"
            }
            3 -> {
                snAsDate = "April"
            }
            4 -> {
                snAsDate = "May"
            }
            5 -> {
                snAsDate = "June"
            }
            6 -> {
                snAsDate = "July"
            }
            7 -> {
                snAsDate = "August"
            }
            8 -> {
                snAsDate = "September"
            }
            9 -> {
                snAsDate = "October"
            }
            10 -> {
                snAsDate = "November"
            }
            11 -> {
                snAsDate = "December"
            }
        }
        return snAsDate
    }

    /**
     * The URL comes from `DynamicUrl`. A blank URL shows the generic error instead of the web
     * dialog.
     */
    private fun termsClicked() {
        var termsUrl = DynamicUrl.getInstance().termsAndConditionsUrlForShoutouts()
        if (!termsUrl.isBlank()) {
            WebViewDialog(this@RequestGreetingActivity, termsUrl).show()
        } else {
            Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reverses `getMonthName` into a 1-based two-digit string, matching the names exactly. An
     * unmatched name returns the marker string, which `requestBtnClicked` puts into `schedule_at`
     * as is.
     */
    fun getMonthIndex(monthName: String): String {
        // Assuming it returns number as "01" for Jan and so on
        var monthIndex = ""
        when (monthName) {
            "January" -> {
                monthIndex = "01"
            }
            "February" -> {
                monthIndex = "02"
            }
            "March" -> {
                monthIndex = "03"
            }
            "April" -> {
                monthIndex = "04"
            }
            "May" -> {
                monthIndex = "05"
            }
            "June" -> {
                monthIndex = "06"
            }
            "July" -> {
                monthIndex = "07"
            }
            "August" -> {
                monthIndex = "08"
            }
            "September" -> {
                monthIndex = "09"
            }
            "October" -> {
                monthIndex = "10"
            }
            "November" -> {
                monthIndex = "11"
            }
            "December" -> {
                monthIndex = "12"
            }
            else -> {
                monthIndex = "WRONG MONTH NAME"
            }
        }
        return monthIndex
    }

    /**
     * The back arrow calls this too, so both the arrow and the system back report "Cancelled".
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val price = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
        MoEngageUtil.actionShoutoutPurchase(price, "Cancelled", "User pressed back button")
    }

    /**
     * Listens for the action broadcast after a successful request. On receipt, the activity
     * finishes itself.
     */
    fun initBroadCastReceiver() {
        this.broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                this@RequestGreetingActivity.finish()
            }
        }
        val filter = IntentFilter("com.lanbera.celebs.shoutout_greeting_request.abc_123_212_555")
        registerReceiver(this.broadCastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only when a receiver exists avoids calling `unregisterReceiver` with null.
        this.broadCastReceiver?.let {
            unregisterReceiver(this.broadCastReceiver)
        }
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, RequestGreetingActivity::class.java))
        }
    }
}
