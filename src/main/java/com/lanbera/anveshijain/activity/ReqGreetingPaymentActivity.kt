/*
 * Shows the greeting price against the user's cached wallet balance, sends the greeting request,
 * and opens the order detail screen when the request succeeds. `launch` packs the form values into
 * intent extras. `onCreate` compares balance with price once and wires the buttons. A tap with
 * enough coins runs `callReqGreetingApi`, which reads those extras back into request parameters
 * and enqueues the call. On an HTTP 200 response with a body, `copyOrderDetail` maps the returned
 * shoutout into a `GreetingOrderDetail` and hands it to `GreetingOrderDetailActivity`. The request
 * button is hidden while a call is in flight, and both callbacks show it again.
 */
package com.lanbera.anveshijain.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.GreetingOrderDetail
import com.lanbera.anveshijain.models.RequestGreeting
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.Utils
import retrofit2.Response

class ReqGreetingPaymentActivity : RazrActivity() {

    private fun callReqGreetingApi() {
        // An invisible view receives no clicks, so hiding the button stops a second request until
        // one of the callbacks below restores it.
        val joinWaitListButton: TextView = findViewById(R.id.tv_join_waitlist_btn)
        joinWaitListButton.visibility = View.INVISIBLE

        // The Elvis fallback covers a null return, so the token sent is the empty string when none
        // is stored.
        val token: String = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "") ?: ""
        val queryParams = HashMap<String, Any?>()

        queryParams["artist_id"] = "5cda8e156338905d962b9472"
        queryParams["platform"] = "android"
        queryParams["v"] = "3.0.9"
        // These keys must match the ones written in `launch`. A missing string extra yields null,
        // which the `Any?` map stores as is.
        queryParams["occassion_id"] = intent.getStringExtra("occasionId")
        queryParams["from_name"] = intent.getStringExtra("from")
        queryParams["to_name"] = intent.getStringExtra("to")
        queryParams["relationship"] = intent.getStringExtra("relationship")
        queryParams["schedule_at"] = intent.getStringExtra("scheduledAt")
        queryParams["message"] = intent.getStringExtra("message")
        queryParams["from_mobile_code"] = intent.getStringExtra("country_code")
        queryParams["from_mobile"] = intent.getStringExtra("phone_number")
        queryParams["other_occassion_name"] = intent.getStringExtra("other_occassion_name")
        // If the extra is absent, the request is sent with `make_private` false.
        queryParams["make_private"] = intent.getBooleanExtra("isPrivate", false)

        // `enqueue` returns at once, so the button stays hidden until a callback runs.
        PostApiClient.get().requestGreeting(token, queryParams).enqueue(object : RestCallBack<RequestGreeting>() {

            override fun onResponseFailure(errorCode: Int, msg: String) {
                val joinWaitListButton: TextView = findViewById(R.id.tv_join_waitlist_btn)
                joinWaitListButton.visibility = View.VISIBLE
                Toast.makeText(this@ReqGreetingPaymentActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
            }

            override fun onResponseSuccess(response: Response<RequestGreeting>) {
                val joinWaitListButton: TextView = findViewById(R.id.tv_join_waitlist_btn)
                joinWaitListButton.visibility = View.VISIBLE
                val requestGreetingApiResponse = response.body()

                if (requestGreetingApiResponse != null) {
                    // Success needs both a parsed body and status 200. A non-200 response that
                    // still has a body shows the server's own message instead of the generic one.
                    if (response.code() == 200) {
                        // requested successfully
                        val detail = copyOrderDetail(requestGreetingApiResponse.data)
                        GreetingOrderDetailActivity.launch(this@ReqGreetingPaymentActivity, detail, true)
                    } else {
                        // failure from backend
                        Toast.makeText(this@ReqGreetingPaymentActivity, requestGreetingApiResponse.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    // something went wrong
                    Toast.makeText(this@ReqGreetingPaymentActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Builds the detail object from the response. If `data` or `shoutout` is null, the safe-call
     * skips the block, and every field except the icon URL keeps its default.
     */
    private fun copyOrderDetail(data: RequestGreeting.Data?): GreetingOrderDetail {
        return GreetingOrderDetail().apply detail@{
            // placeholder value
            occasionIconUrl = "occasion icon url"

            data?.shoutout?.apply {
                orderId = id
                occasionName = occasion?.name
                occasionDate = scheduleAt
                greetingReceiver = toName
                // Inside the inner `apply`, `this` is the shoutout, which has its own
                // `relationship` and `message`. Without the `this@detail` qualifier, the
                // assignment would write the shoutout's value back onto the shoutout.
                this@detail.relationship = relationship
                this@detail.message = message
                greetingSender = fromName
                paymentDate = createdAt

                // copy history
                history?.forEach { h ->
                    when (h.status) {
                        "pending",
                        "submitted",
                        "processing" -> {
                            pendingDate = h.executed_at
                        }
                        "completed" -> {
                            receivedDate = h.executed_at
                        }
                        "rejected" -> {
                            declinedDate = h.executed_at
                        }
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_greeting_payment)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }

        // Price and balance are both truncated to Int before comparing. For example, a price of
        // 199 with a balance of 150 gives false and shows the recharge row.
        val priceGreeting = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins

        val getGreetingCoins = priceGreeting.toInt()

        val userBalance = SingletonUserInfo.getInstance().walletBalance.toInt()

        // This is computed once here and captured by the click listener below.
        val isEnoughCoins = userBalance >= getGreetingCoins

        if (isEnoughCoins){
            findViewById<LinearLayout>(R.id.ll_recharge_now).visibility = View.GONE
        }

        else {
            findViewById<LinearLayout>(R.id.ll_recharge_now).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_join_waitlist_btn).setOnClickListener {
            if (isEnoughCoins) {
                callReqGreetingApi()
            } else {
                // Without enough coins, the tap opens the recharge dialog and no request is sent.
                Utils.AlertDialogRechargeCoins(this, "Recharge", "Not Enough Coins", "Please recharge and try again")
            }
        }

        findViewById<TextView>(R.id.tv_price).text = "$getGreetingCoins"

        // For a price of 199, the message reads "199 " followed by the string resource.
        findViewById<TextView>(R.id.tv_msg).text = "$getGreetingCoins" + " " + getString(R.string.activity_request_greeting_payment_msg)

        findViewById<TextView>(R.id.tv_recharge_now_btn).setOnClickListener {
            startActivity(Intent(this, ActivityPurchaseCoins::class.java))
        }
    }

    /**
     * Every value is stored as a string extra except `isPrivate`. The keys written here are the
     * ones `callReqGreetingApi` reads back.
     */
    companion object {
        @JvmStatic
        fun launch(
            callingActivity: RazrActivity,
            occasionId: String,
            scheduledAt: String,
            to: String,
            relationship: String,
            from: String,
            message: String,
            countryCode: String,
            phoneNum: String,
            otherOccasion: String,
            isPrivate: Boolean
        ) {
            val intent = Intent(callingActivity, ReqGreetingPaymentActivity::class.java).apply {
                putExtra("occasionId", occasionId)
                putExtra("scheduledAt", scheduledAt)
                putExtra("to", to)
                putExtra("relationship", relationship)
                putExtra("from", from)
                putExtra("message", message)
                putExtra("country_code", countryCode)
                putExtra("phone_number", phoneNum)
                putExtra("other_occassion_name", otherOccasion)
                putExtra("isPrivate", isPrivate)
            }
            callingActivity.startActivity(intent)
        }
    }

}
