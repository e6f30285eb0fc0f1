/*
 * Signs a user in with email and password. The login button runs checkValidation, then loginEmail
 * builds the request map and, when the network is up, hands it to callLogin. callLogin's callback
 * stores the token, user details and the liked, purchased and sticker ids, then opens HomeScreen
 * and finishes. Other controls open sign-up, skip to HomeScreen, open the forgot-password dialog
 * or start OTPActivity. The one lazily built progressBar is shown before the request and dismissed
 * on each outcome of it, and analytics calls record each outcome.
 */
package com.lanbera.anveshijain.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.Appconstants
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.Login
import com.lanbera.anveshijain.models.ResponseData
import com.lanbera.anveshijain.models.sqlite.Likes
import com.lanbera.anveshijain.models.sqlite.Purchases
import com.lanbera.anveshijain.models.sqlite.Stickers
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.BranchUtil
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil
import com.lanbera.anveshijain.utils.ForgetPasswordDialog
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.SqliteDBHandler
import com.lanbera.anveshijain.utils.TextViewUtils
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import com.facebook.login.LoginManager
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import retrofit2.Response

class LoginActivity : RazrActivity() {

    /**
     * Used as the category for every Utils.sendEventGA call in this activity.
     */
    val screenName = "Login Screen"
    /**
     * Built on first access, which happens only from a click handler after onCreate, so the dialog
     * gets a fully created activity.
     */
    val progressBar: CustomProgressBar by lazy { CustomProgressBar(this, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextView>(R.id.tv_switch).setOnClickListener {
            startActivity(Intent(this, SignupActivity::class.java))
        }
        // This activity is not finished here, so back from HomeScreen returns to the login form.
        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            startActivity(Intent(this, HomeScreen::class.java))
        }
        findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.et_email).text.toString()
            if (Patterns.EMAIL_ADDRESS.matcher(email.toString()).matches())
                ForgetPasswordDialog(this, email.toString()).show()
            else ForgetPasswordDialog(this, "").show()
        }
        findViewById<Button>(R.id.bt_login).setOnClickListener {
            // Trimmed so that surrounding spaces neither fail checkValidation nor reach the
            // server.
            val email = findViewById<TextInputEditText>(R.id.et_email).text.toString().trim()
            val password = findViewById<TextInputEditText>(R.id.et_password).text.toString().trim()
            if (checkValidation(email, password)) {
                loginEmail(email, password)
            }
        }

        // The OTP path validates only the email, with the same messages as checkValidation. It
        // then passes "email" as the identity type to OTPActivity.
        findViewById<Button>(R.id.bt_getotp).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.et_email).text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                TextViewUtils.setErrorText(
                    findViewById<TextInputEditText>(R.id.et_email),
                    application.resources.getString(R.string.msg_enter_email_address), true
                )
            } else if (!Utils.isValidEmail(email)) {
                TextViewUtils.setErrorText(
                    findViewById<TextInputEditText>(R.id.et_email),
                    application.resources.getString(R.string.msg_invalid_email), true
                )
            } else {
                OTPActivity.launch(this, email, "email")
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    /**
     * login api call
     * @param loginHash having username and password
     */
    private fun callLogin(loginHash: HashMap<String, String>) {
        if (!isFinishing)
            progressBar.show()
        val call = PostApiClient.get().login(loginHash, "3.0.9")

        call.enqueue(object : RestCallBack<Login?>() {

            // Records the failure and shows the server message. It then logs out of the Facebook
            // LoginManager so no social session stays active. Any exception from that logout is
            // only printed, so the toast already shown still stands.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                MoEngageUtil.actionEmailLogIn("Failed", msg)
                Utils.sendEventGA(screenName, "Login via " + "email", "Error : " + msg)
                progressBar?.dismiss()
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                try {
                    val loginManager = LoginManager.getInstance()
                    loginManager.logOut()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // A received response still needs checking: the body can be null, can carry an error
            // flag, or can have a status code other than 200.
            override fun onResponseSuccess(response: Response<Login?>) {
                progressBar?.dismiss()
                val body = response.body()
                if (body != null) {

                    // Only the first error message is shown, so this branch requires
                    // error_messages to hold at least one entry.
                    if (body.error)
                        Utils.singleBtnMsgDialog(this@LoginActivity, body.error_messages[0])
                    else if (body.status_code == 200) {
                        Utils.sendEventGA(screenName, "Login via " + "email", "Success")
                        PPSharedPreference.getInstance().sharedPreferences.edit().putString("auth_token", body.data.token).apply()
                        PPSharedPreference.getInstance().sharedPreferences.edit().putBoolean("login_first_time", true).apply()
                        // The reward is copied into the static HomeScreen.reward before HomeScreen
                        // is started below, so the value is already set when that screen opens.
                        if (response.body() != null)
                            if (response.body()!!.data != null)
                                if (response.body()!!.data.reward != null)
                                    HomeScreen.reward = response.body()!!.data.reward
                        SingletonUserInfo.getInstance().setUserDetails(body.data.customer)
                        SingletonUserInfo.getInstance().setIsMobileVerified(body.data.customer.mobile_verified)
                        SingletonUserInfo.getInstance().setIsEmailVerified(body.data.customer.email_verified)
                        // Local tables and the wallet balance are replaced before HomeScreen
                        // starts, so the next screen reads this user's data.
                        saveDataIntoDB(body.data)
                        // room_id is written only when metaids exists and the id is non-empty.
                        // Otherwise the stored value from an earlier session is left as it is.
                        body.data.metaids?.let {
                            if (!TextUtils.isEmpty(body.data.metaids.directline_room_id)) {
                                PPSharedPreference.getInstance().sharedPreferences.edit().
                                    putString("room_id", body.data.metaids.directline_room_id).apply()
                            }
                        }
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeScreen.
                        // finish() at the end also removes this screen, so back does not return to
                        // login.
                        val intent = Intent(this@LoginActivity, HomeScreen::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        MoEngageUtil.setUserAttributes(applicationContext)
                        MoEngageUtil.newUser(applicationContext, false)
                        MoEngageUtil.actionEmailLogIn("Success", "")
                        BranchUtil.getInstance().login(body.data.customer._id)
                        BranchUtil.getInstance().logLoginEvent(applicationContext, "Login", "email")
                        MoEngageUtil.deActivateAccount(applicationContext, body.data.re_loggedin)
                        FirebaseAnalyticsUtil.actionLogin("email")
                        finish()
                    } else {
                        // The spinner was already dismissed at the top of this method, so the user
                        // sees only the form again.
                        MoEngageUtil.actionEmailLogIn("Failed", "response status_code " + body.status_code)
                    }
                } else {
                    // A null body is reported with the HTTP status message from Retrofit's
                    // response.
                    MoEngageUtil.actionEmailLogIn("Failed", "response status_code response body null")
                    Utils.sendEventGA(screenName, "Login via " + "email",
                            "Error : " + response.message())
                    progressBar?.dismiss()
                }
            }
        })

    }

    /**
     * Checks run in order: empty email, email format, empty password. The first failure sets its
     * field error and returns false. For example, if both fields are empty, only the email error
     * appears. Both errors are cleared only when all checks pass.
     */
    private fun checkValidation(email: String?, password: String?): Boolean {
        return if (TextUtils.isEmpty(email)) {
            TextViewUtils.setErrorText(
                findViewById<TextInputEditText>(R.id.et_email),
                application.resources.getString(R.string.msg_enter_email_address), true
            )
            false
        } else if (!Utils.isValidEmail(email)) {
            TextViewUtils.setErrorText(
                findViewById<TextInputEditText>(R.id.et_email),
                application.resources.getString(R.string.msg_invalid_email), true
            )
            false
        } else if (TextUtils.isEmpty(password)) {
            TextViewUtils.setErrorText(
                findViewById<TextInputEditText>(R.id.et_password),
                application.resources.getString(R.string.msg_enter_password), true
            )
            false
        } else {
            TextViewUtils.setErrorText(findViewById<TextInputEditText>(R.id.et_password), null, true)
            TextViewUtils.setErrorText(findViewById<TextInputEditText>(R.id.et_email), null, true)
            true
        }
    }

    /**
     * Reads data.metaids without a null check, so it requires metaids to be present in the
     * response.
     */
    private fun saveDataIntoDB(data: ResponseData) {
        val gson = Gson()
        // The id lists are serialized with Gson so each is stored as a single JSON text value.
        val likesJson = gson.toJson(data.metaids.like_content_ids)
        val purchaseJson = gson.toJson(data.metaids.purchase_content_ids)

        //Clear data from database
        SqliteDBHandler.getInstance().deleteAllData(1)
        // Each table id is cleared before the insert with the same id. This replaces the previous
        // user's rows instead of appending to them.
        SqliteDBHandler.getInstance().deleteAllData(2)

        val likes = Likes()
        likes.setLike_content_ids(likesJson)
        SqliteDBHandler.getInstance().insertData(1, likes)

        val purchases = Purchases()
        purchases.setPurchase_content_ids(purchaseJson)
        SqliteDBHandler.getInstance().insertData(2, purchases)

        //add to DB
        SqliteDBHandler.getInstance().deleteAllData(14)
        // Purchased stickers are passed to the Stickers model as received, without JSON
        // conversion.
        val purchaseStickersUrls = data.metaids.purchase_stickers
        val stickers = Stickers(purchaseStickersUrls)
        SqliteDBHandler.getInstance().insertData(14, stickers)
        // The wallet is updated only when coinsxp is present. The coin count is converted to a
        // string for setUpWalletBalance.
        if (data.coinsxp != null) {
            SingletonUserInfo.getInstance().setUpWalletBalance(data.coinsxp.coins.toString() + "")
        }

    }

    /**
     * launch login email
     * @param username
     * @param password
     */
    fun loginEmail(username: String, password: String) {
        // The spinner is shown before the network check, so the offline branch below has to
        // dismiss it.
        progressBar.show()
        val loginHash = HashMap<String, String>()
        loginHash["email"] = username
        loginHash["password"] = password
        // The identity, device id, segment id and platform are always sent. fcm_id is added only
        // when a token is already known.
        loginHash["identity"] = "email"
        loginHash["device_id"] = Utils.getDeviceId()
        loginHash["segment_id"] =  Appconstants.SEGMENT_ID
        val fcm_id = Appconstants.FCM_ID
        if (fcm_id != null)
            loginHash["fcm_id"] = fcm_id
        loginHash["platform"] = "android"

        val network = Utils.isNetworkAvailable(applicationContext)
        if (network) {

            // login_type is stored only when a request is actually sent.
            PPSharedPreference.getInstance().sharedPreferences.edit().putString("login_type", "email").apply()
            // A stored referrer id is sent once and then reset to empty. For example, after a
            // referral link sets "abc", the first login sends referrer_customer_id=abc and later
            // logins send none.
            val refererId = PPSharedPreference.getInstance().sharedPreferences.getString("referrer_id", "")!!
            if (!refererId.isEmpty()) {
                loginHash["referrer_customer_id"] = refererId
                PPSharedPreference.getInstance().sharedPreferences.edit().putString("referrer_id", "").apply()
            }

            // callLogin shows the spinner again unless the activity is finishing; it is still the
            // same single dialog instance.
            callLogin(loginHash)
        } else {
            // The offline case is recorded to analytics and shown as a toast. No request is made
            // and login_type is left unchanged.
            progressBar?.dismiss()
            Utils.sendEventGA(screenName, "Login via Email",
                    "No Internet")
            Toast.makeText(applicationContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }
}
