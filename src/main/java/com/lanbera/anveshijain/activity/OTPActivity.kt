/*
 * Runs a one-time-code login. onCreate reads the target ("data") and its kind ("type") from the
 * launching intent and asks the server to send a code to that target straight away. A successful
 * send restarts a 30-second countdown that keeps the resend link disabled; when the countdown
 * ends, the link can be tapped again to resend. Tapping verify sends the typed code together with
 * the same type and data. On an error-free response with status 200, it stores the auth token and
 * login flags in shared preferences, fills the user singleton, rewrites the cached likes,
 * purchases and stickers tables, and opens HomeScreen before finishing. Both network calls share
 * the lazily built progress dialog.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.Login
import com.lanbera.anveshijain.models.MobileVerify
import com.lanbera.anveshijain.models.ResponseData
import com.lanbera.anveshijain.models.sqlite.Likes
import com.lanbera.anveshijain.models.sqlite.Purchases
import com.lanbera.anveshijain.models.sqlite.Stickers
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.SqliteDBHandler
import com.lanbera.anveshijain.utils.TextViewUtils
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Response
import java.net.HttpURLConnection

class OTPActivity : RazrActivity() {

    /**
     * Used as the screen label only for the successful-login analytics event; every other event
     * here uses the fixed "Email Verify PopUp Screen" label.
     */
    val screenName = "OTP Screen"

    /**
     * Both are set in onCreate from the intent extras written by launch. data is the target that
     * codes are sent to, and it is reused for every resend and in the verify request.
     */
    var type: String = ""
    var data: String =""

    /**
     * lazy builds the dialog on its first use, which happens in onCreate, after the activity
     * context exists.
     */
    val progressBar: CustomProgressBar by lazy {
        CustomProgressBar(this,"")
    }

    /**
     * The label put back on the resend link whenever a send fails or the countdown ends.
     */
    val RESEND = "Resend"

    //Send Email OTP
    private fun requestOTP(email: String) {

        // The dialog is only shown while the activity is not finishing, so a closing screen never
        // opens it.
        if (!isFinishing) {
            progressBar.show()
        }

        //login using email flow
        var data = HashMap<String, String>()
        // These three fixed keys make up the whole send-code request body; only the email value
        // varies.
        data.put("email", email)
        data.put("identity", "email")
        data.put("activity", "login")


        // The user token comes from the singleton. The call runs asynchronously, and the callbacks
        // below run when it completes.
        var call: Call<Login> = PostApiClient.get().sendOtpToUser(SingletonUserInfo.getInstance().getUserToken(), data)

        call.enqueue(object : RestCallBack<Login>() {

            override fun onResponseSuccess(response: Response<Login>?) {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                // Both response and its body may be null; either case falls through to the generic
                // error toast in the else branch.
                val body = response?.body()
                if(body != null) {
                    // error true means the server refused to send a code. Its first message is
                    // shown, or a generic string if that entry is null. error_messages must hold
                    // at least one element for the [0] index.
                    if (body.error) {
                        Toast.makeText(
                            this@OTPActivity,
                            if(body.error_messages[0] != null){
                                body.error_messages[0].toString()
                            }else{
                                resources.getString(R.string.txt_something_wrong)
                            }, Toast.LENGTH_SHORT
                        ).show()
                        Utils.sendEventGA("Email Verify PopUp Screen", "Send Email Otp API", "Failed error true ")
                        MoEngageUtil.actionApiCallInternal(
                            "sendEmailOtpToUser",
                            "Failed",
                            "error true"
                        )
                        // The countdown is not started on a refused send, so the link reads Resend
                        // and can be tapped again.
                        findViewById<TextView>(R.id.tv_resend)!!.text = RESEND
                        return
                    } else {
                        // Cancelling first means a resend restarts the full 30 seconds instead of
                        // continuing the old countdown.
                        timer.cancel()
                        timer.start()
                        Utils.sendEventGA("Email Verify PopUp Screen", "Send Email Otp API ", "Success")
                        MoEngageUtil.actionApiCallInternal(
                            "sendEmailOtpToUser",
                            "Success",
                            "No Error"
                        )
                    }
                }else{
                    Toast.makeText(this@OTPActivity, resources.getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show()
                    Utils.sendEventGA("Email Verify PopUp Screen", "Send Email Otp API", "Failed body null")
                    MoEngageUtil.actionApiCallInternal(
                        "sendEmailOtpToUser",
                        "Failed",
                        "body null"
                    )
                }
            }

            // A network or HTTP failure gets the same cleanup as a refused send. The message is
            // shown as is; "" + msg turns a null msg into the text "null".
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                findViewById<TextView>(R.id.tv_resend)!!.text = RESEND
                Utils.sendEventGA("Email Verify PopUp Screen", "Send Email Otp API : " + msg, "Failed")
                MoEngageUtil.actionApiCallInternal(
                    "sendEmailOtpToUser",
                    "Failed",
                    msg.toString()
                )
                Toast.makeText(this@OTPActivity, "" + msg, Toast.LENGTH_SHORT).show()
            }
        })
    }



    /**
     * Rewrites the locally cached ids from a login response. Table 1 gets the liked content ids
     * and table 2 the purchased content ids, each serialized by Gson into a JSON string. Table 14
     * gets the purchased stickers. Each insert is preceded by deleteAllData on the same table
     * number.
     */
    private fun saveDataIntoDB(data: ResponseData){
        val g = Gson()
        val like_content_ids = g.toJson(data.metaids.like_content_ids)
        val purchase_content_ids = g.toJson(data.metaids.purchase_content_ids)

        SqliteDBHandler.getInstance().deleteAllData(1)
        SqliteDBHandler.getInstance().deleteAllData(2)

        val likes = Likes()
        likes.like_content_ids = like_content_ids
        SqliteDBHandler.getInstance().insertData(
            1,
            likes
        )

        val purchases = Purchases()
        purchases.purchase_content_ids = purchase_content_ids
        SqliteDBHandler.getInstance().insertData(
            2,
            purchases
        )

        SqliteDBHandler.getInstance().deleteAllData(14)

        val arraySticker = data.metaids.purchase_stickers

        SqliteDBHandler.getInstance().insertData(
            14,
            Stickers(arraySticker)
        )

        // The wallet balance changes only when the response carries coinsxp; the coin count is
        // passed as a string.
        if(data.coinsxp != null ){
            SingletonUserInfo.getInstance().setUpWalletBalance("" + data.coinsxp.coins)
        }

    }


    //OTP verification using Mobile.
    private fun verifyOTP(otp: String) {

        if (!isFinishing) {
            progressBar.show()
        }
        // The request pairs the code, converted by Utils.getInteger, with the type and data from
        // the intent and the fixed activity "login".
        val verify = MobileVerify(type, data, "login", Utils.getInteger(otp))

        val call = PostApiClient.get()
            .verifyMobileOtpV2(SingletonUserInfo.getInstance().getUserToken(), verify)

        call.enqueue(object : RestCallBack<Login>() {


            override fun onResponseSuccess(response: Response<Login>?) {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                val body = response?.body()
                if (body != null) {
                    val loginApiResponse = body
                    // A rejected code shows the server's first message in a dialog and returns,
                    // which leaves the screen open for another attempt.
                    if (loginApiResponse.error) {
                        Utils.sendEventGA(
                            "Email Verify PopUp Screen",
                            "Send Email Otp API",
                            "Failed error true "
                        )
                        MoEngageUtil.actionApiCallInternal(
                            "sendEmailOtpToUser",
                            "Failed",
                            "error true"
                        )

                        Utils.singleBtnMsgDialog(
                            this@OTPActivity,
                            loginApiResponse.error_messages[0]
                        )
                        return
                    } else {
                        Utils.sendEventGA(
                            "Email Verify PopUp Screen",
                            "Send Email Otp API ",
                            "Success"
                        )
                        MoEngageUtil.actionApiCallInternal(
                            "sendEmailOtpToUser",
                            "Success",
                            "No Error"
                        )
                    }

                    // Even an error-free body logs the user in only when status_code is 200. Any
                    // other code is only reported as a failed login, and the screen stays open.
                    if (loginApiResponse?.status_code == HttpURLConnection.HTTP_OK){
                        Utils.sendEventGA(screenName, "Login via " + "OTP", "Success")
                        // From here on the code needs a non-null data object; the !! operator
                        // throws if the body has none.
                        PPSharedPreference.getInstance().sharedPreferences.edit()
                            .putString("auth_token", loginApiResponse.data!!.token).apply()
                        PPSharedPreference.getInstance().sharedPreferences.edit()
                            .putBoolean("login_first_time", true).apply()
                        PPSharedPreference.getInstance().sharedPreferences.edit()
                            .putString("login_type", "OTP").apply()

                        // A reward in the response is handed to HomeScreen through its static
                        // reward field before HomeScreen is started.
                        response.body()?.data?.reward?.let{
                            HomeScreen.reward =  it
                        }


                        // room_id is written only when metaids exists and its room id is
                        // non-empty; otherwise any stored room_id is left as it was.
                        if (loginApiResponse.data!!.metaids != null &&!TextUtils.isEmpty(
                                loginApiResponse.data!!.metaids.directline_room_id)){
                            PPSharedPreference.getInstance().sharedPreferences.edit()
                                .putString(
                                    "room_id",
                                    loginApiResponse.data!!.metaids.directline_room_id
                                ).apply()
                        }

                        // User details and both verification flags reach the singleton before the
                        // tables are rewritten and before HomeScreen opens.
                        SingletonUserInfo.getInstance().setUserDetails(loginApiResponse.data!!.customer)
                        SingletonUserInfo.getInstance().setIsMobileVerified(loginApiResponse.data.customer.mobile_verified)
                        SingletonUserInfo.getInstance().setIsEmailVerified(loginApiResponse.data.customer.email_verified)
                        saveDataIntoDB(loginApiResponse.data)

                        val intent = Intent(this@OTPActivity, HomeScreen::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // This ORs NEW_TASK onto the CLEAR_TOP set on the previous line, so both
                        // flags are set.
                        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                        MoEngageUtil.setUserAttributes(applicationContext)
                        MoEngageUtil.actionEmailLogIn("Success", "")
                        MoEngageUtil.deActivateAccount(applicationContext, loginApiResponse.data.re_loggedin)
                        FirebaseAnalyticsUtil.actionLogin("OTP")
                        // Finishing means that pressing back on HomeScreen does not return to this
                        // screen.
                        finish()
                    }else{
                        MoEngageUtil.actionEmailLogIn("Failed", "response status_code "+loginApiResponse.status_code)
                    }
                }else{
                    Toast.makeText(this@OTPActivity, resources.getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show()
                    Utils.sendEventGA(
                        "Email Verify PopUp Screen",
                        "Send Email Otp API",
                        "Failed body null"
                    )
                    MoEngageUtil.actionApiCallInternal(
                        "sendEmailOtpToUser",
                        "Failed",
                        "body null"
                    )
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String?) {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                Utils.sendEventGA(
                    "Email Verify PopUp Screen",
                    "Send Email Otp API : " + msg,
                    "Failed"
                )
                MoEngageUtil.actionApiCallInternal(
                    "sendEmailOtpToUser",
                    "Failed",
                    msg.toString()
                )
                Toast.makeText(this@OTPActivity, "" + msg, Toast.LENGTH_SHORT).show()
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        Utils.setStatusBarColor(this)
        // getStringExtra returns a platform type, so assigning it to a non-null String throws if
        // the extra is missing; the screen must be opened through launch.
        data = intent.getStringExtra("data")
        type = intent.getStringExtra("type")
        // The first code is requested as soon as the screen opens, before the user does anything.
        requestOTP(data)
        val infoText = resources.getString(R.string.activity_otp_text_otp_info1) + " " + data + " " + resources.getString(R.string.activity_otp_text_otp_info2)
        findViewById<TextView>(R.id.tv_emailtext).text = infoText
        // Taps have effect only while the view is clickable, and each countdown tick turns that
        // off.
        findViewById<TextView>(R.id.tv_resend).setOnClickListener {
            requestOTP(data)
        }

        findViewById<Button>(R.id.bt_verify).setOnClickListener {

            // Trimming means input made only of spaces counts as empty; it shows the enter-code
            // error instead of calling the server.
            val otp = findViewById<EditText>(R.id.et_otp).text.trim()
            if (TextUtils.isEmpty(otp)) {
               TextViewUtils.setErrorText(
                    findViewById<EditText>(R.id.et_otp),
                    application.resources.getString(R.string.msg_enter_otp),
                    true
                )

            } else {
                verifyOTP(otp.toString())
            }
        }
        findViewById<ImageView>(R.id.ivback).setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Cancelling here stops further ticks from touching the views of a destroyed activity.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    /**
     * The countdown runs 30000 ms with a tick every 1000 ms. For example, with 12400 ms left the
     * link reads "Resend Code in 12 seconds", because integer division drops the remainder.
     */
    val timer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tv_resend).isClickable = false
            findViewById<TextView>(R.id.tv_resend).text = "Resend Code in " + millisUntilFinished / 1000 + " seconds"
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.tv_resend).isClickable = true
            findViewById<TextView>(R.id.tv_resend).text = RESEND
        }
    }

    /**
     * launch writes the "data" and "type" extras that onCreate reads back.
     */
    companion object{
        @JvmStatic
        fun launch(callingActivity: Activity,data: String, type :String) {
            val intent = Intent(callingActivity, OTPActivity::class.java)
            intent.putExtra("data",data)
            intent.putExtra("type",type)
            callingActivity.startActivity(intent)
        }
    }

}
