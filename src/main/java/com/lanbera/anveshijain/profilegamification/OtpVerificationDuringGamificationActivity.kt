/*
 * Verifies an email address or a mobile number with a one-time code and returns the verified value
 * to the caller as an activity result. The launching intent's "data" map decides how it starts:
 * type "email" opens the email step, any other type opens the phone step, and "value" pre-fills
 * the field. The screen moves through PAGE_STATE values via showState, and every text change goes
 * to updateVerificationState, which reads curState to choose the rule that enables or disables the
 * submit button. Submit first requests a code; on success the screen switches to VERIFY_OTP and
 * starts the resend countdown, and a verified code updates SingletonUserInfo, sets RESULT_OK and
 * finishes.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.RazrActivity
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.models.Login
import com.lanbera.anveshijain.models.MobileVerify
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.CountryCustomDialog
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import com.google.android.material.snackbar.Snackbar
import com.mukesh.OtpView
import retrofit2.Response

class OtpVerificationDuringGamificationActivity : RazrActivity() {
    /**
     * Used as the category or label for analytics events and MoEngage action logging.
     */
    val TAG: String = "OtpVerifyGamification"
    /**
     * Class simple name, reported for screen tracking each time onResume runs.
     */
    val screenName = OtpVerificationDuringGamificationActivity::class.java.simpleName
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var etEmail: EditText
    private lateinit var llPhoneNum: LinearLayout
    private lateinit var tvPhoneCode: TextView
    private lateinit var etPhoneNumber: EditText
    private lateinit var tvError: TextView
    private lateinit var otpInput: OtpView
    private lateinit var tvResend: TextView
    private lateinit var btnVerify: Button
    /**
     * Created in initViews and shown while a network call is in flight.
     */
    private var customProgressBar: CustomProgressBar? = null
    private lateinit var countryDialog: CountryCustomDialog
    lateinit var tvStaticText: TextView

    /**
     * Steps of the screen; the same submit button requests a code in both ENTER states and
     * verifies the code in VERIFY_OTP.
     */
    enum class PAGE_STATE {
        ENTER_EMAIL, ENTER_PHONE_NUMBER, VERIFY_OTP
    }

    /**
     * Set only by showState; onCreate calls showState before setListeners, so the watchers and the
     * button never read it uninitialised.
     */
    lateinit var curState: PAGE_STATE
    /**
     * Filled from the "data" extra; "type" selects email versus mobile throughout, and "value" is
     * the pre-filled address or number.
     */
    var intentData: HashMap<String, String> = HashMap()
    /**
     * Dialling prefix used in validation and in requests, with the plus sign included; it keeps
     * this default unless a country is picked in the dialog.
     */
    var countryCode: String = "+91"
    /**
     * Parameters of the last callGetOtpApi request, reused unchanged by requestVerificationCode
     * for resends.
     */
    lateinit var getOtpParams : HashMap<String, String>
    /**
     * Counts down 30 seconds in 1-second ticks while the resend link is locked; the single
     * instance is restarted rather than recreated, so cancel() before start() resets any running
     * countdown.
     */
    val timer: CountDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tvResend.isClickable = false
            // Integer division truncates, so 12,400 ms left reads "Resend otp in 12 seconds".
            tvResend.text = "Resend otp in " + millisUntilFinished / 1000 + " seconds"
            // Clearing the underline bit with an inverted mask leaves every other paint flag
            // unchanged.
            tvResend.paintFlags = tvResend.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }

        override fun onFinish() {
            tvResend.isClickable = true
            tvResend.text = resources.getString(R.string.str_label_resend_otp)
            // Setting the bit back restores the link look once the link is clickable again.
            tvResend.paintFlags = tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    lateinit var mContext: Context


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification_during_gamification)
        mContext = this
        // Order matters: intent data must be read before showState uses "value", and views must be
        // bound before showState touches them.
        getIntentData()
        initViews()
        if (intentData["type"] == "email") {
            showState(PAGE_STATE.ENTER_EMAIL)
        } else {
            showState(PAGE_STATE.ENTER_PHONE_NUMBER)
        }
        // Listeners are attached only after the first showState, so the pre-filled setText fires
        // no watcher; showState validates that prefill itself.
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        Utils.setFirebaseAndGA(screenName)
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard whenever the screen leaves the foreground.
        Utils.hideKeyboard(this)
    }

    private fun initViews() {
        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        tvMessage = findViewById(R.id.tv_message)

        etEmail = findViewById(R.id.et_email)
        llPhoneNum = findViewById(R.id.ll_phone_num)
        tvPhoneCode = findViewById(R.id.tv_phone_code)
        etPhoneNumber = findViewById(R.id.et_phone_num)
        tvError = findViewById(R.id.tv_error)
        otpInput = findViewById(R.id.otp_input)
        tvResend = findViewById(R.id.tv_resend)
        btnVerify = findViewById(R.id.btn_submit)

        // Starts with the disabled look; the validation in showState swaps it once the input has
        // been checked.
        btnVerify.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        customProgressBar = CustomProgressBar(this, "Loading..")
    }

    private fun setListeners() {
        ivBack.setOnClickListener {
            onBackPressed()
        }

        // Clearing the typed code fires the watcher, which disables submit until a new code is
        // typed.
        tvResend.setOnClickListener {
            otpInput.text?.clear()
            requestVerificationCode()
        }

        // One button serves both actions: curState picks verification in VERIFY_OTP and a code
        // request in the other states.
        btnVerify.setOnClickListener {
            if (curState == PAGE_STATE.VERIFY_OTP) {
                verifyOtp()
            } else {
                getOtp()
            }
        }

        // Each field gets its own watcher, but all of them call updateVerificationState, which
        // validates by curState rather than by which field changed.
        etEmail.addTextChangedListener(addTextWatcher())
        etPhoneNumber.addTextChangedListener(addTextWatcher())
        otpInput.addTextChangedListener(addTextWatcher())

        tvPhoneCode.setOnClickListener {
            onPhoneCodeClicked()
        }
    }

    private fun getIntentData() {
        // Precondition: the intent carries a serializable HashMap under "data"; the unchecked cast
        // assumes String keys and values.
        intentData =
            intent.getSerializableExtra("data") as HashMap<String, String>
    }

    /**
     * Builds the country picker from Utils.getCountryList; with an empty list no dialog opens and
     * only the event is logged.
     */
    private fun onPhoneCodeClicked() {
        val list = Utils.getCountryList(applicationContext)
        if (list.size > 0) {
            countryDialog = CountryCustomDialog(this, list, object : ClickItemPosition {
                override fun clickOnItem(position: Int, userType: Int, mObj: Any) {
                    // Each item is a string array whose second entry is the code without the plus,
                    // so an entry of "44" yields "+44"; the typed number is then re-validated
                    // because the 10-digit rule applies only under +91.
                    countryCode = "+" + (mObj as Array<String>)[1]
                    tvPhoneCode.text = countryCode
                    countryDialog.dismiss()
                    updateVerificationState(etPhoneNumber.text.toString())
                }
            })
            // Back or an outside touch cannot cancel the dialog, so it closes through a selection.
            countryDialog.setCancelable(false)
            countryDialog.show()
            MoEngageUtil.actionClicked(TAG, "Clicked Country Code Label")
        } else {
            MoEngageUtil.actionClicked(TAG, "Country Code Size 0")
        }
    }

    /**
     * Records the step in curState before validating, because updateVerificationState branches on
     * curState.
     */
    private fun showState(state: PAGE_STATE) {
        curState = state
        when (curState) {
            PAGE_STATE.ENTER_EMAIL -> {
                tvTitle.text = "EMAIL VERIFICATION"
                tvMessage.text = "Enter your email ID below"

                etEmail.visibility = View.VISIBLE
                // The first apply fills the field and the second validates the same value to set
                // the initial button state; "value" must be present, because the non-null
                // assertion throws otherwise.
                intentData["value"].apply { etEmail.setText(this) }.apply {
                    updateVerificationState(this!!)
                }
                btnVerify.text = "GET OTP"
            }

            PAGE_STATE.ENTER_PHONE_NUMBER -> {
                tvTitle.text = "MOBILE VERIFICATION"
                tvMessage.text = "Enter your mobile number below"

                llPhoneNum.visibility = View.VISIBLE
                intentData["value"].apply { etPhoneNumber.setText(this) }.apply {
                    updateVerificationState(this!!)
                }
                btnVerify.text = "GET OTP"
            }

            PAGE_STATE.VERIFY_OTP -> {
                // The message echoes the current field content, which may have been edited since
                // the prefill.
                tvMessage.text = if (intentData["type"] == "email")
                    "OTP sent to ${etEmail.text.toString()}. Kindly enter it below"
                else "OTP sent to ${etPhoneNumber.text.toString()}. Kindly enter it below"
                // Both entry views are hidden; the title keeps the text set by the previous step.
                etEmail.visibility = View.GONE
                llPhoneNum.visibility = View.GONE
                otpInput.visibility = View.VISIBLE
                tvResend.visibility = View.VISIBLE

                // Validates whatever the OTP view holds, so submit matches the current code from
                // the start.
                updateVerificationState(otpInput.text.toString())

                btnVerify.text = "SUBMIT"
            }
        }
    }

    /**
     * Shows or hides tvError and enables submit for the text of the current step; it is called by
     * the watchers, by showState and after a country change.
     */
    private fun updateVerificationState(enteredText: String) {
        when (curState) {
            PAGE_STATE.ENTER_EMAIL -> {
                if (Utils.isValidEmail(enteredText)) {
                    tvError.visibility = View.GONE
                    enableSubmitButton(true)
                } else {
                    tvError.visibility = View.VISIBLE
                    enableSubmitButton(false)
                    // Empty input gets a prompt instead of an invalid-format message.
                    if (TextUtils.isEmpty(enteredText)) {
                        tvError.text = "Please enter your email ID"
                    } else {
                        tvError.text = "Email you entered is invalid"
                    }
                }
            }

            PAGE_STATE.ENTER_PHONE_NUMBER -> {
                // Indian numbers need exactly 10 digits; every number needs 7 to 15 digits
                val removeZeroValidation: Boolean = ("\\+91".toRegex().matches(countryCode)
                        && !"((\\d){10})".toRegex().matches(enteredText.toString()))
                val phoneValidation: Boolean = !"((\\d){7,15})".toRegex().matches(enteredText.toString())

                if (removeZeroValidation || phoneValidation) {
                    tvError.visibility = View.VISIBLE
                    enableSubmitButton(false)
                    if (TextUtils.isEmpty(enteredText)) {
                        tvError.text = "Please enter your mobile number"
                    } else {
                        // The message depends only on the country code, so every non-empty failure
                        // outside +91 shows the 7-digit text.
                        if ("\\+91".toRegex().matches(countryCode)) {
                            tvError.text = "Mobile number should be 10 digits long"
                        } else {
                            tvError.text = "Mobile number should be at least 7 digits long"
                        }
                    }
                } else {
                    tvError.visibility = View.GONE
                    enableSubmitButton(true)
                }
            }

            else -> {
                // VERIFY_OTP never shows tvError; only the button state follows Utils.isValidOtp.
                tvError.visibility = View.GONE
                if (Utils.isValidOtp(enteredText)) {
                    enableSubmitButton(true)
                } else {
                    enableSubmitButton(false)
                }
            }
        }
    }

    /**
     * Builds the verify request from the field of the active type and the typed code parsed as an
     * integer; parseInt drops leading zeros, so "0123" is sent as 123.
     */
    private fun verifyOtp() {

        val verify = if (intentData["type"] == "email") {
            MobileVerify(
                "email",
                etEmail.text.toString(),
                "verify",
                Integer.parseInt(otpInput.text.toString())
            )
        } else {
            // The mobile form passes the country code as its own argument, between the identity
            // and the number.
            MobileVerify(
                "mobile",
                this.countryCode,
                etPhoneNumber.text.toString(),
                "verify",
                Integer.parseInt(otpInput.text.toString())
            )
        }
        callVerifyOtpApi(verify)
    }

    /**
     * Collects the request parameters for the active type; trim with it <= ' ' strips leading and
     * trailing spaces and control characters.
     */
    private fun getOtp() {

        if (intentData["type"] == "email") {
            val param =  HashMap<String,String>()
            param["email"] = etEmail.text.toString().trim { it <= ' ' }
            param["identity"] = "email"
            param["activity"] = "verify"
            callGetOtpApi(param)
        } else {
            val param =  HashMap<String,String>()
            param["mobile"] = etPhoneNumber.text.toString().trim { it <= ' ' }
            param["identity"] = "mobile"
            param["mobile_code"] = this.countryCode
            param["activity"] = "verify"
            callGetOtpApi(param)
        }
    }

    /**
     * Keeps the clickable, focusable and enabled flags and the background in step, so the button
     * looks and acts disabled together.
     */
    private fun enableSubmitButton(enable: Boolean) {
        btnVerify.isClickable = enable
        btnVerify.isFocusable = enable
        btnVerify.isEnabled = enable

        if (enable) {
            btnVerify.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else {
            btnVerify.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        }
    }

    /**
     * Returns a new watcher on each call; only onTextChanged acts, and it passes the field's full
     * current text.
     */
    private fun addTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            @RequiresApi(Build.VERSION_CODES.M)
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                updateVerificationState(s.toString())
            }
        }
    }

    private fun setStaticText(){
        val msg = if (intentData["type"].equals("email",false))
            resources.getString(R.string.activity_otp_text_otp_info1) + " "+
                    intentData["type"] + " " + intentData["value"] + " " +
                    resources.getString(R.string.activity_otp_text_otp_info2)
        else
            resources.getString(R.string.activity_otp_text_otp_info1) + " "+
                    intentData["type"] + " " + intentData["value"] + " " +
                    resources.getString(R.string.activity_otp_text_otp_info2)

        tvStaticText.text = msg
    }

    /**
     * Stores params for resends, shows the progress bar only while the activity is alive, and
     * posts the send-code request with the user token. A success body with error false moves the
     * screen to VERIFY_OTP and starts the countdown; every other outcome keeps the entry step,
     * shows a snackbar and logs failure events.
     */
    private fun callGetOtpApi(params: HashMap<String, String>){
        getOtpParams = params
        // Read once here, so the callbacks label their events with the type in force when the
        // request was made.
        var type = intentData["type"]

        if (!isDestroyed && !isFinishing) {
            customProgressBar?.show()
        }

        val call = PostApiClient.get()
            .sendOtpToUser(SingletonUserInfo.getInstance().userToken, params)

        call.enqueue(object : RestCallBack<Login>() {
            override fun onResponseFailure(errorCode: Int, msg: String) {
                customProgressBar!!.dismiss()
                Utils.sendEventGA(
                    TAG,
                    "Send " + type + " Otp API : " + msg,
                    "Failed"
                )
                MoEngageUtil.actionApiCallInternal(
                    "send" + type.toString() + "OtpToUser",
                    "Failed",
                    msg
                )
                Utils.showSnackbar(
                    this@OtpVerificationDuringGamificationActivity,
                    "" + msg,
                    Snackbar.LENGTH_SHORT
                )
            }

            override fun onResponseSuccess(response: Response<Login>) {
                customProgressBar!!.dismiss()
                if (response.body() != null) {
                    // A server-side error arrives as a normal response with error set; the first
                    // error message is shown, or the generic text when it is null.
                    if ((response.body()!!.error)) {
                        Utils.showSnackbar(
                            this@OtpVerificationDuringGamificationActivity,
                            if (response.body()!!.error_messages[0] != null) response.body()!!.error_messages[0] else applicationContext.resources.getString(
                                R.string.txt_something_wrong
                            ),
                            Snackbar.LENGTH_SHORT
                        )

                        Utils.sendEventGA(
                            TAG,
                            "Send " + type + " Otp API",
                            "Failed error true "
                        )
                        MoEngageUtil.actionApiCallInternal(
                            "send" + type + "OtpToUser",
                            "Failed",
                            "error true"
                        )
                    } else {
                        // showState runs before startTimer, so the resend link is visible when the
                        // countdown begins.
                        showState(PAGE_STATE.VERIFY_OTP)
                        startTimer()
                        Utils.sendEventGA(
                            TAG,
                            "Send " + type + " Otp API ",
                            "Success"
                        )
                        MoEngageUtil.actionApiCallInternal(
                            "send" + type + "OtpToUser",
                            "Success",
                            "No Error"
                        )
                    }
                } else {
                    Utils.showSnackbar(
                        this@OtpVerificationDuringGamificationActivity,
                        applicationContext.resources.getString(R.string.txt_something_wrong),
                        Snackbar.LENGTH_SHORT
                    )

                    Utils.sendEventGA(
                        TAG,
                        "Send " + type + " Otp API",
                        "Failed body null"
                    )
                    MoEngageUtil.actionApiCallInternal(
                        "send" + type + "OtpToUser",
                        "Failed",
                        "body null"
                    )
                }
            }
        })
    }

    /**
     * Posts the verify request; on success without error it marks the email or mobile as verified
     * in SingletonUserInfo and hands the result back to the caller.
     */
    private fun callVerifyOtpApi(mobileVerifyJson: MobileVerify?) {

        var type = intentData["type"]
        if (!isDestroyed && !isFinishing) {
            customProgressBar?.show()
        }
        val call = PostApiClient.get().verifyMobileOtp(
            SingletonUserInfo.getInstance().userToken,
            mobileVerifyJson
        )

        call.enqueue(object : RestCallBack<Login>() {
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                customProgressBar!!.dismiss()
                Utils.sendEventGA(
                    TAG,
                    "Send ${type} Otp API : " + msg,
                    "Failed"
                )
                MoEngageUtil.actionApiCallInternal(
                    "send${type}OtpToUser",
                    "Failed",
                    msg.toString()
                )
                Toast.makeText(
                    this@OtpVerificationDuringGamificationActivity,
                    "" + msg,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponseSuccess(response: Response<Login>?) {
                customProgressBar!!.dismiss()
                if (response?.body() != null) {
                    val login = response?.body()!!
                    if (!login.error) {
                        Utils.sendEventGA(screenName, "Verify OTP", "Success")
                        // equals with ignoreCase false is an exact match, like the == checks
                        // elsewhere.
                        if (type.equals("email", false)) {
                            SingletonUserInfo.getInstance().setIsEmailVerified(true)
                            SingletonUserInfo.getInstance().setVerifiedEmailAddress(etEmail.text.toString())
                        } else {
                            SingletonUserInfo.getInstance().setIsMobileVerified(true)
                            SingletonUserInfo.getInstance().setVerifiedMobileNum(etPhoneNumber.text.toString())
                        }
                        // Result contract: "type", "object" holding login.data, "value" holding
                        // the verified text, and "mobile_code" only in the mobile flow.
                        val intent = Intent()
                        intent.putExtra("type",type)
                        intent.putExtra("object", login.data)
                        intent.putExtra("value",if (type == "email") etEmail.text.toString() else etPhoneNumber.text.toString())
                        if(type != "email") intent.putExtra("mobile_code",countryCode)

                        setResult(RESULT_OK,intent)
                        finish()
                    } else {
                        Utils.sendEventGA(
                            TAG,
                            "Send ${type} Otp API",
                            "Failed error true "
                        )
                        MoEngageUtil.actionApiCallInternal(
                            "send${type}OtpToUser",
                            "Failed",
                            "error true"
                        )

                        // A rejected code gets a single-button dialog with the first error
                        // message, and the screen stays on VERIFY_OTP for another try.
                        Utils.singleBtnMsgDialog(
                            this@OtpVerificationDuringGamificationActivity,
                            login.error_messages[0]
                        )
                    }
                } else {
                    Toast.makeText(
                        this@OtpVerificationDuringGamificationActivity,
                        resources.getString(R.string.txt_something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                    Utils.sendEventGA(
                        TAG,
                        "Send ${type} Otp API",
                        "Failed body null"
                    )
                    MoEngageUtil.actionApiCallInternal(
                        "send${type}OtpToUser",
                        "Failed",
                        "body null"
                    )
                }
            }
        })
    }

    /**
     * Resends with getOtpParams; VERIFY_OTP, where the resend link appears, is reached only
     * through the success branch of callGetOtpApi, after those params were stored.
     */
    private fun requestVerificationCode() {

        if (!isDestroyed && !isFinishing) {
            customProgressBar?.show()
        }
        val call = PostApiClient.get()?.sendOtpToUser(
            SingletonUserInfo.getInstance().userToken,
            getOtpParams
        )

        call?.enqueue(object : RestCallBack<Login>() {
            override fun onResponseSuccess(response: Response<Login>?) {
                customProgressBar?.cancel()
                if (response != null) {
                    // A null body falls back to true through the elvis operator, so a 200 with no
                    // body counts as failure; only a 200 with error false restarts the countdown.
                    if (response.code() == 200 && (response.body()?.error
                            ?: true) == false
                    ) {
                        timer.cancel()
                        timer.start()
                    } else {
                        // Restores the link text and underline so the user can try again; the
                        // countdown is not restarted.
                        tvResend.text = resources.getString(R.string.str_label_resend_otp)
                        tvResend.paintFlags =
                            tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        Toast.makeText(
                            mContext,
                            response.body()?.error_messages?.get(0)
                                ?: resources.getString(R.string.txt_something_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }

            // Network or HTTP failure: the message is logged and toasted, and the countdown is
            // left as it was.
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                customProgressBar?.cancel()
                Log.e(TAG, msg)
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Cancelling first makes the restart safe while an earlier countdown is still running.
     */
    private fun startTimer() {
        timer.cancel()
        timer.start()
    }
}
