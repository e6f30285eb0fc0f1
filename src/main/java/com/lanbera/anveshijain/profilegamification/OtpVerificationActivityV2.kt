/*
 * Runs the one-time-code step of login: it reads the identity details passed in the starting
 * intent, shows where the code went, and lets the user ask for a new code once a 30-second
 * countdown ends. It then submits the typed six-digit code. The login map from the intent feeds
 * the on-screen label, the resend request and the verify request alike. A stored referrer id is
 * moved into that map and cleared from preferences by whichever request runs first. A successful
 * verify stores the token and account data, sends analytics, fetches user stats, and only then
 * routes to the birth-date or home screen and finishes.
 */
package com.lanbera.anveshijain.profilegamification

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ActivityDOBVerification
import com.lanbera.anveshijain.activity.HomeScreen
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.OnActionCompleted
import com.lanbera.anveshijain.models.Login
import com.lanbera.anveshijain.models.MobileVerify
import com.lanbera.anveshijain.models.MsgType
import com.lanbera.anveshijain.models.ResponseData
import com.lanbera.anveshijain.models.sqlite.Likes
import com.lanbera.anveshijain.models.sqlite.Purchases
import com.lanbera.anveshijain.models.sqlite.Stickers
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.BranchUtil
import com.lanbera.anveshijain.utils.CustomerUtil
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.SqliteDBHandler
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import com.google.gson.Gson
import com.mukesh.OtpView

import retrofit2.Call
import retrofit2.Response

/**
 * Serves as its own click listener; onClick dispatches by view id to back, resend or verify.
 */
class OtpVerificationActivityV2 : AppCompatActivity(), View.OnClickListener {

    val TAG = "OtpVerActivity"
    val REFERRER_ID = "referrer_customer_id"
    private lateinit var mContext: Context
    private var customProgressBar: CustomProgressBar? = null
    /**
     * Login details from the intent, read by the keys identity, email, mobile_code and mobile,
     * plus referrer_customer_id once a stored referrer is found.
     */
    private var loginHashMap = java.util.HashMap<String, String>()
    private var otpHashMap = java.util.HashMap<String, Any>()
    private lateinit var ivBack: ImageView
    private lateinit var tvStaticText: TextView
    private lateinit var otpInput: OtpView
    private lateinit var tvResend: TextView
    private lateinit var btnVerify: Button
    private lateinit var textWatcher: TextWatcher
    /**
     * Screen name sent with analytics events and the screen-view call in onResume.
     */
    private val screenName: String = OtpVerificationActivityV2::class.java.simpleName

    /**
     * Counts down 30000 ms in 1000 ms ticks. While it runs, the resend label cannot be clicked, is
     * not underlined and shows whole seconds left. For example, 29400 ms left shows 29, since
     * integer division drops the remainder. On finish, the label is clickable and underlined
     * again.
     */
    val timer = object : CountDownTimer(30000, 1000) {
        override fun onFinish() {
            tvResend.isClickable = true
            tvResend.text = resources.getString(R.string.str_label_resend_otp)
            tvResend.paintFlags = tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        override fun onTick(millisUntilFinished: Long) {
            tvResend.isClickable = false
            tvResend.text = "Resend otp in ${millisUntilFinished / 1000} seconds"
            // Masking with the inverted flag clears only the underline bit and keeps the other
            // paint flags; onFinish sets it back with or.
            tvResend.paintFlags = tvResend.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }

    /**
     * Chooses the next screen from the cached user details. Missing details or an empty birth date
     * open the birth-date screen. So does an age below ActivityDOBVerification.MINIMUM_AGE, worked
     * out from the birth year. Otherwise the home screen opens. Each intent uses CLEAR_TOP with
     * NEW_TASK, and this activity finishes afterwards, so the user does not land back here.
     */
    private fun checkAgeVerificationAndProceed() {
        if (SingletonUserInfo.getInstance().userDetails == null || TextUtils.isEmpty(
                SingletonUserInfo.getInstance().userDetails.dob
            )
        ) {
            val intent = Intent(this, ActivityDOBVerification::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            Utils.setAgeDifference(SingletonUserInfo.getInstance().userDetails.dob)
            val birthYear =
                Utils.getYear(SingletonUserInfo.getInstance().userDetails.dob)
            if (Utils.ageYearDiffFromCurrent(birthYear) < ActivityDOBVerification.MINIMUM_AGE) {
                val intent = Intent(this, ActivityDOBVerification::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                val intent = Intent(this, HomeScreen::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        // The progress bar shown by verifyOTP stays up through the stats fetch and is dismissed
        // here, just before finishing, whichever screen was opened.
        if (customProgressBar != null && customProgressBar!!.isShowing) {
            customProgressBar!!.dismiss()
        }
        this@OtpVerificationActivityV2.finish()
    }

    /**
     * Expects a serializable HashMap under the key data; the cast throws if the extra has another
     * type. Must run before initViews, because setStaticText reads this map.
     */
    private fun getIntentData() {
        loginHashMap = intent.getSerializableExtra("data") as java.util.HashMap<String, String>
    }

    private fun initAddTextChangedListener() {
        otpInput.addTextChangedListener(textWatcher)
    }

    private fun initOnClickListeners() {
        ivBack.setOnClickListener(this)
        tvResend.setOnClickListener(this)
        btnVerify.setOnClickListener(this)
    }

    /**
     * Both the before and on callbacks pass the trimmed text to setVerifyButton. The on callback
     * sees the new text, so the button state follows the latest input.
     */
    private fun initTextWatcher() {
        textWatcher = object : TextWatcher {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                setVerifyButton(s.trim())
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                setVerifyButton(s.trim())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    /**
     * The verify button starts grey until six characters are typed. The progress bar is created
     * here, so later calls check it for null before use.
     */
    private fun initViews() {
        ivBack = findViewById(R.id.iv_back)
        tvStaticText = findViewById(R.id.tv_email_text)
        otpInput = findViewById(R.id.otp_input)
        tvResend = findViewById(R.id.tv_resend)
        btnVerify = findViewById(R.id.btn_verify)
        btnVerify.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        setStaticText()
        customProgressBar = CustomProgressBar(this, "Loading..")
    }

    /**
     * Asks the server to send a fresh code using the same login map. The progress bar is shown
     * only while the activity is neither finishing nor destroyed, since showing it on a dead
     * window could fail.
     */
    private fun requestVerificationCode() {
        if (!isDestroyed && !isFinishing) {
            if (customProgressBar != null) {
                customProgressBar!!.show()
            }
        }
        val referrerID =
            PPSharedPreference.getInstance().sharedPreferences.getString("referrer_id", "")!!
        // Moves a pending referrer id into the login map and blanks it in preferences, so it is
        // attached by the first request that finds it. The map keeps it for later requests.
        if (referrerID.isNotEmpty()) {
            loginHashMap.put(REFERRER_ID, referrerID)
            val editor = PPSharedPreference.getInstance().sharedPreferences.edit()
            editor.putString("referrer_id", "")
            editor.apply()
        }
        PostApiClient.get()?.let {
            val call: Call<Login>? = it.sendOtpToUser(SingletonUserInfo.getInstance().userToken, loginHashMap)
            if (call != null) {
                call.enqueue(object : RestCallBack<Login>() {
                    override fun onResponseFailure(errorCode: Int, msg: String?) {
                        if (customProgressBar != null) {
                            customProgressBar!!.cancel()
                        }
                        Log.e(TAG, msg)
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponseSuccess(response: Response<Login>?) {
                        if (customProgressBar != null) {
                            customProgressBar!!.cancel()
                        }

                        if (response != null) {
                            // Counts as sent only when the HTTP code is 200 and the body's error
                            // flag is false. Cancelling before starting makes a running countdown
                            // restart from 30 seconds.
                            if (response.code() == 200 && response.body()?.error == false) {
                                timer.cancel()
                                timer.start()
                            } else {
                                // On any other reply, the label goes back to the plain underlined
                                // resend text. The toast shows the first server error message, or
                                // a generic one when the body or its list is null.
                                tvResend.text = resources.getString(R.string.str_label_resend_otp)
                                tvResend.paintFlags =
                                    tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                                Toast.makeText(
                                    mContext,
                                    response.body()?.error_messages?.get(0)
                                        ?: resources.getString(R.string.txt_something_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Replaces the cached likes, purchases and stickers with this login's data. Each table is
     * emptied before one new row is inserted, so repeated logins do not pile up rows. The content
     * id lists are stored as JSON strings made by Gson.
     */
    private fun saveDataIntoDB(data: ResponseData) {
        val gson = Gson()
        val likedContentIds = gson.toJson(data.metaids.like_content_ids)
        val purchaseContentIds = gson.toJson(data.metaids.purchase_content_ids)
        // Table ids: 1 = likes, 2 = purchases, 14 = stickers
        SqliteDBHandler.getInstance().deleteAllData(1)
        SqliteDBHandler.getInstance().deleteAllData(2)
        val likes = Likes()
        likes.like_content_ids = likedContentIds
        SqliteDBHandler.getInstance().insertData(1, likes)
        val purchases = Purchases()
        purchases.purchase_content_ids = purchaseContentIds
        SqliteDBHandler.getInstance().insertData(2, purchases)
        SqliteDBHandler.getInstance().deleteAllData(14)
        SqliteDBHandler.getInstance()
            .insertData(14, Stickers(data.metaids.purchase_stickers))
        // The wallet balance changes only when the reply carries a coinsxp object; otherwise the
        // previous value stays.
        if (data.coinsxp != null) {
            SingletonUserInfo.getInstance().setUpWalletBalance("" + data.coinsxp.coins)
        }
    }

    /**
     * Builds the sent-to label. For identity email it reads info1, then "email", then the address,
     * then info2, joined by spaces. Any other identity shows mobile_code and mobile with no space
     * between them. For example, "+1" and "5550100" become "+15550100".
     */
    private fun setStaticText() {
        tvStaticText.text =
            if (loginHashMap["identity"].equals("email")) {
                resources.getString(R.string.activity_otp_text_otp_info1) +
                        " " + loginHashMap["identity"] + " " + loginHashMap["email"] + " " +
                        resources.getString(R.string.activity_otp_text_otp_info2)
            } else {
                resources.getString(R.string.activity_otp_text_otp_info1) +
                        " " + loginHashMap["identity"] + " " + loginHashMap["mobile_code"] +
                        loginHashMap["mobile"] + " " +
                        resources.getString(R.string.activity_otp_text_otp_info2)
            }
    }

    /**
     * Enables and colours the verify button only for exactly six characters; any other length
     * disables it and turns it grey. The isNotEmpty check adds nothing beyond the length test.
     */
    private fun setVerifyButton(s: CharSequence) {
        if (s.isNotEmpty() && s.length == 6) {
            btnVerify.isClickable = true
            btnVerify.isFocusable = true
            btnVerify.isEnabled = true
            btnVerify.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else {
            btnVerify.isClickable = false
            btnVerify.isFocusable = false
            btnVerify.isEnabled = false
            btnVerify.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        }
    }

    /**
     * Cancelling first makes the countdown restart from the full 30 seconds even if it is already
     * running.
     */
    private fun startTimer() {
        timer.cancel()
        timer.start()
    }

    /**
     * Sends the typed code to the server. Any identity other than mobile takes the email branch,
     * so the map's identity value decides which fields are sent. The typed text is parsed as an
     * integer, so non-digit input throws before any request. After a success, the progress bar
     * stays visible until the stats callback moves on.
     */
    private fun verifyOTP() {
        if (!isDestroyed && !isFinishing) {
            if (customProgressBar != null) {
                customProgressBar!!.show()
            }
        }
        val referrerID =
            PPSharedPreference.getInstance().sharedPreferences.getString("referrer_id", "")!!
        // If a resend already used up the preference, this finds it empty, but the id is still in
        // the login map from that resend.
        if (referrerID.isNotEmpty()) {
            loginHashMap.put(REFERRER_ID, referrerID)
            val editor = PPSharedPreference.getInstance().sharedPreferences.edit()
            editor.putString("referrer_id", "")
            editor.apply()
        }
        val mobileVerify: MobileVerify = if (loginHashMap["identity"].equals("mobile")) {
            val mobileCode = loginHashMap["mobile_code"]
            val mobileNumber: String? = loginHashMap["mobile"]
            val otp = Integer.parseInt(otpInput.text.toString())
            MobileVerify("mobile", mobileCode, mobileNumber, "login", otp)
        } else {
            val email: String? = loginHashMap["email"]
            val otp = Integer.parseInt(otpInput.text.toString())
            MobileVerify("email", email, "login", otp)
        }
        // A new account made by this login is credited to the referrer.
        mobileVerify.referrer_customer_id = loginHashMap[REFERRER_ID]
        // Sent with the token held by SingletonUserInfo, not the one this reply returns.
        PostApiClient.get().verifyMobileOtpV2(SingletonUserInfo.getInstance().userToken, mobileVerify)
            .enqueue(object : RestCallBack<Login>() {
                override fun onResponseFailure(errorCode: Int, msg: String?) {
                    customProgressBar?.dismiss() ?: throw NullPointerException()
                    Utils.sendEventGA(
                        "Email Verify PopUp Screen",
                        "Send Email Otp API : $msg",
                        "Failed"
                    )
                    MoEngageUtil.actionApiCallInternal("sendEmailOtpToUser", "Failed", msg.toString())
                    Toast.makeText(
                        this@OtpVerificationActivityV2,
                        "" + msg,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponseSuccess(response: Response<Login>?) {
                    response ?: throw NullPointerException()
                    val originalData = response.body()
                    if (originalData != null) {
                        // A body with its error flag set shows the first error message in a dialog
                        // and stops before any data is stored.
                        if (originalData.error!!) {
                            Utils.singleBtnMsgDialog(
                                this@OtpVerificationActivityV2,
                                originalData.error_messages[0]
                            )
                            customProgressBar?.dismiss()
                            return
                        }
                        // On success, the new auth token and the first-login flag are saved to
                        // preferences before the user details and local tables are filled.
                        if (originalData.status_code == 200) {
                            Utils.sendEventGA(
                                screenName,
                                "Login via " + "OTP",
                                "Success"
                            )
                            PPSharedPreference.getInstance().sharedPreferences
                                .edit()
                                .putString("auth_token", originalData.data.token).apply()
                            PPSharedPreference.getInstance().sharedPreferences
                                .edit()
                                .putBoolean("login_first_time", true).apply()
                            // A reward in the reply is handed to HomeScreen through its shared
                            // field; with no reward, the field is left as it was.
                            response.body()?.data?.let { data ->
                                data.reward?.let { HomeScreen.reward = it }
                            }
                            SingletonUserInfo.getInstance().userDetails = originalData.data.customer
                            saveDataIntoDB(originalData.data)
                            // The chat room id is saved only when metaids exists and the id is
                            // non-empty, so an earlier stored room id survives a reply without
                            // one.
                            if (originalData.data.metaids != null && !TextUtils.isEmpty(
                                    originalData.data.metaids.directline_room_id
                                )
                            ) {
                                PPSharedPreference.getInstance().sharedPreferences.edit()
                                    .putString(
                                        "room_id",
                                        originalData.data.metaids.directline_room_id
                                    ).apply()
                            }
                            MoEngageUtil.setUserAttributes(applicationContext)
                            // new_user decides whether the engagement event is a sign-up or a
                            // login.
                            if (originalData.data.new_user) {
                                MoEngageUtil.actionMobileSignUp("Success", "")
                            } else {
                                MoEngageUtil.actionMobileLogIn("Success", "")
                            }
                            BranchUtil.getInstance()
                                .login(originalData.data.customer._id)
                            BranchUtil.getInstance()
                                .logLoginEvent(
                                    applicationContext,
                                    "Login",
                                    "OTP"
                                )
                            MoEngageUtil.deActivateAccount(
                                applicationContext,
                                originalData.data.re_loggedin
                            )
                            FirebaseAnalyticsUtil.actionLogin("OTP")
                            // Navigation waits for the stats fetch made with the new token. The
                            // callback proceeds whatever message type it reports, so a failed
                            // fetch still moves on.
                            CustomerUtil.getUserStats(
                                mContext,
                                originalData.data.token,
                                object : OnActionCompleted {
                                    override fun actionCompleted(msgType: MsgType, message: String) {
                                        checkAgeVerificationAndProceed()
                                    }
                                })
                        } else {
                            // A body with no error flag but a status code other than 200 is logged
                            // as a failed login. The user stays here with the progress bar
                            // dismissed.
                            MoEngageUtil.actionMobileLogIn(
                                "Failed",
                                "response status_code " + originalData.status_code
                            )
                            customProgressBar?.dismiss()
                        }
                    } else {
                        // An empty body is reported to both analytics services with the HTTP
                        // message, and the user stays on this screen.
                        MoEngageUtil.actionMobileLogIn(
                            "Failed",
                            "response status_code response body null"
                        )
                        Utils.sendEventGA(
                            screenName,
                            "Login via " + "OTP",
                            "Error : " + response.message()
                        )
                        customProgressBar?.dismiss() ?: throw NullPointerException()
                    }
                }

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_resend -> {
                // Clearing the input fires the watcher, which disables the verify button until a
                // new six-digit code is typed.
                otpInput.text?.clear()
                requestVerificationCode()
            }
            R.id.btn_verify -> verifyOTP()
        }
    }

    /**
     * The order matters. The layout must be set before findViewById, and the intent must be read
     * before initViews builds the label. The watcher must be built before it is attached, because
     * textWatcher is lateinit and reading it earlier throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification_v2)
        mContext = this
        getIntentData()
        initViews()
        initOnClickListeners()
        initTextWatcher()
        initAddTextChangedListener()
        // Starts the countdown at once, so resend stays locked for the first 30 seconds on this
        // screen.
        startTimer()
    }

    override fun onResume() {
        super.onResume()
        Utils.setFirebaseAndGA(screenName)
    }

    override fun onDestroy() {
        // Stops the countdown so its ticks do not update views after the activity is destroyed.
        timer.cancel()
        super.onDestroy()
    }
}
