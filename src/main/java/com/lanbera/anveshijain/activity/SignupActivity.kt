/*
 * Runs the email sign-up screen: the sign-up button validates the form fields one at a time,
 * builds the request map and posts it through registerEmail. The first failing check sets an error
 * or shows a toast and stops, so only one problem is shown per tap. The artist config request
 * starts in onCreate, and its response is stored on SingletonUserInfo. After a 201 reply, the
 * saved referrer id is cleared and a dialog leads on to LoginActivity. The terms text gets two
 * clickable spans that open web views.
 */
package com.lanbera.anveshijain.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.Login
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.BranchUtil
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.TextViewUtils
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import kotlinx.android.synthetic.main.activity_signup.*
import retrofit2.Response
import javax.net.ssl.HttpsURLConnection

class SignupActivity : RazrActivity() {
    val TAG = "SignupActivity"
    val screenName = "Sign up screen"
    /**
     * Sent as the source of the sign-up event to both Branch and Firebase after a successful
     * registration.
     */
    val loginSource = "email"
    /**
     * Created on first use and shared by both network calls; each of their success and failure
     * callbacks dismisses it.
     */
    val progressBar: CustomProgressBar by lazy {
        CustomProgressBar(this, "")
    }


    /**
     * Checks run in this order: network, name, email, password, terms box, age box. The request is
     * sent only if every check passes.
     */
    private fun callRegisterApi() {
        if (!Utils.isNetworkAvailable(application)) {
            Utils.sendEventGA(screenName, "Register via Email", "No Internet")
            Utils.DialogOneButton(this, getString(R.string.str_info), getString(R.string.str_network_not_available), true)
            return
        } else {
            val name = et_name.text.toString()
            //To validate name
            if (TextUtils.isEmpty(name)) {
                TextViewUtils.setErrorText(et_name, "Full Name cannot be empty", true)
                return
            } else if (name.length <= 3) {
                TextViewUtils.setErrorText(et_name, "Full Name is too short.", true)
                return
            } else if (!Regex("^[a-zA-Z0-9.? ]*").matches(name)) {
                TextViewUtils.setErrorText(et_name, "Invalid Full Name", true)
                return
            }

            val email = et_email.text.toString().trim { it <= ' ' }
            if (!Utils.isValidEmail(email)) {
                TextViewUtils.setErrorText(et_email, "Please enter a valid email address", true)
                return
            }

            val password = et_password.text.toString()
            // Needs 6 to 20 characters with at least one digit and one letter and no whitespace:
            // "abc123" passes, while "abcdef" and "abc 123" fail.
            if (!Regex("((?=.*\\d)(?=.*[A-Za-z])(?=\\S+\$).{6,20})").matches(password)) {
                TextViewUtils.setErrorText(et_password, getString(R.string.str_demo_password), true)
                return
            }

            //To validate terms checkbox
            if (!cb_terms.isChecked) {
                Toast.makeText(applicationContext, "Please agree to the terms and conditions in order to continue", Toast.LENGTH_LONG).show()
                return
            }

            //To validate age checkbox
            if (!cb_18yrs.isChecked) {
                Toast.makeText(applicationContext, "You must be at least 18 years old in order to use this app", Toast.LENGTH_LONG).show()
                return
            }

            val createUserHashMap = HashMap<String, String>()
            createUserHashMap["first_name"] = name
            // The whole name goes in first_name; last_name is always sent empty.
            createUserHashMap["last_name"] = ""
            createUserHashMap["email"] = email
            createUserHashMap["password"] = password
            // The password is reused as its own confirmation, since the form has only one password
            // field.
            createUserHashMap["password_confirmation"] = password
            createUserHashMap["device_id"] = Utils.getDeviceId()
            createUserHashMap["identity"] = "email"

            // The referrer id is sent with every attempt and cleared only once a sign-up succeeds,
            // so a retry after a failed sign-up still carries it.
            val referrerId = PPSharedPreference.getInstance().sharedPreferences.getString("referrer_id", "")!!
            if (referrerId.isNotEmpty()) {
                createUserHashMap.put("referrer_customer_id", referrerId)
            }

            registerEmail(createUserHashMap)
        }
    }

    /**
     * Links the phrases "terms of use" and "privacy policy" inside tv_terms. Each link reads its
     * URL from DynamicUrl when tapped. If the URL is empty, a toast is shown instead of opening
     * the web view.
     */
    private fun setupTermsAndPrivacyPolicy() {
        val ss = SpannableString(tv_terms.text.toString())

        ss.withClickableSpan("terms of use") {
            val url: String = DynamicUrl.getInstance().termsAndConditionsUrl()
            if (url.isNotEmpty()) {
                MoEngageUtil.actionClicked("Register_Screen_Terms_And_Condition")
                Utils.openWebView(applicationContext, url, "Terms & Conditions")
            } else {
                Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        ss.withClickableSpan("privacy policy") {
            val url: String = DynamicUrl.getInstance().privacyPolicyUrl()
            if (url.isNotEmpty()) {
                MoEngageUtil.actionClicked("Register_Screen_Privacy_Policy")
                Utils.openWebView(applicationContext, url, "Privacy Policy")
            } else {
                Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        tv_terms.text = ss
        // Without LinkMovementMethod, the spans would be drawn but taps would not reach their
        // onClick.
        tv_terms.movementMethod = LinkMovementMethod.getInstance()
    }

    fun SpannableString.withClickableSpan(
        clickablePart: String,
        onClickListener: () -> Unit
    ): SpannableString {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Dropping pending input events keeps a queued tap from also reaching the
                    // TextView after the link has handled it.
                    widget.cancelPendingInputEvents()
                }
                onClickListener.invoke()
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext,
                    R.color.white)
            }
        }
        val start = this.indexOf(clickablePart)
        val endIndex=start+clickablePart.length
        this.setSpan(clickableSpan, start, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /*
        Shows a message dialog that opens the login screen when closed
     */
    private fun singleMessageDialog(c: Context, message: String) {
        val dialog = Dialog(c)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //setting custom layout to dialog
        dialog.setContentView(R.layout.layout_dialog_feedback)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Touching outside only dismisses the dialog; just the done button moves on to the login
        // screen.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        val textView = dialog.findViewById<View>(R.id.get_feedback) as TextView
        textView.text = "Message"
        textView.textSize = 20f
        val tvMessage = dialog.findViewById<View>(R.id.tv_descrip) as TextView
        tvMessage.text = message
        dialog.findViewById<View>(R.id.btn_done).setBackgroundResource(R.drawable.green_bg_box)
        //if button is clicked, close the custom dialog
        dialog.findViewById<View>(R.id.btn_done).setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this@SignupActivity, LoginActivity::class.java)
            startActivity(intent)
            // Finishing here removes the sign-up screen from the back stack, so Back from login
            // does not return to the form.
            finish()
        }
    }

     /**
      * The config is stored only if the body is present, the status is 200, and both data and
      * artistconfig are non-null; in every other case it is left unchanged. Failures are ignored.
      */
     fun callArtistConfigApi() {
        ApiClient.get().getConfig("YOUR_ARTIST_ID", "android", "3.0.9")
            .enqueue(object : RestCallBack<Login>() {
                override fun onResponseSuccess(response: Response<Login>) {
                    progressBar.dismiss()
                    if (response.body() != null) {
                        if (response.body()!!.status_code == HttpsURLConnection.HTTP_OK) {
                            if (response.body()!!.data != null) {
                                if (response.body()!!.data.artistconfig != null) {
                                    SingletonUserInfo.getInstance()
                                        .artistConfigDetails = response.body()!!.data.artistconfig
                                }
                            }
                        }
                    }
                }

                override fun onResponseFailure(errorCode: Int, msg: String) {
                }
            })
    }

    /*
        Init function
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        //To set onclick listener on back button
        iv_back.setOnClickListener { onBackPressed() }

        //To navigate on homescreen
        tv_skip.setOnClickListener {
            // Opens the home screen without finishing this activity, so Back returns to the form.
            startActivity(Intent(this@SignupActivity, HomeScreen::class.java))
        }

        //To navigate on login screen
        tv_switch.setOnClickListener { startActivity(Intent(this@SignupActivity, LoginActivity::class.java)) }

        //To initiate login with a new user
        bt_signup.setOnClickListener { callRegisterApi() }
        //To call artist config api
        callArtistConfigApi()
        //To setup terms and privacy policy links
        setupTermsAndPrivacyPolicy()
    }

    /**
     * Posts the form map and branches on the status_code in the response body, not the HTTP code.
     * 201 counts as success, 202 and all other codes show the first server error message, and a
     * null body does nothing beyond hiding the progress bar.
     */
    fun registerEmail(loginHash: HashMap<String, String>) {
        progressBar.show()

        PostApiClient
            .get()
            .createNewUser(loginHash, "3.0.9")
            .enqueue(object : RestCallBack<Login>() {

                override fun onResponseFailure(errorCode: Int, msg: String) {
                    progressBar.dismiss()
                    MoEngageUtil.actionEmailSignUp("Failed", msg)
                    Utils.sendEventGA(screenName, "Register via Email", "Error : $msg")
                    Toast.makeText(this@SignupActivity, "Sign Up failed", Toast.LENGTH_SHORT).show()
                }

                override fun onResponseSuccess(response: Response<Login>) {
                    progressBar.dismiss()

                    if (response.body() != null) {
                        if (response.body()!!.status_code == HttpsURLConnection.HTTP_CREATED) {
                            // Clearing the referrer id only after a 201 means a retry after a
                            // failed attempt still sends it.
                            PPSharedPreference.getInstance().sharedPreferences.edit().apply {
                                putString("referrer_id", "")
                                apply()
                            }
                            // The next screen is reached only through this dialog's done button,
                            // which opens LoginActivity.
                            singleMessageDialog(this@SignupActivity, getString(R.string.str_success_registration))
                            Utils.sendEventGA(screenName, "Register via Email", "Success")
                            response.body()?.let {
                                if (it.data != null && it.data.reward != null) {
                                    // The reward is kept in a static field on HomeScreen, so that
                                    // screen can read it later.
                                    HomeScreen.reward = it.data.reward
                                }
                            }
                            val context = applicationContext
                            MoEngageUtil.setUserAttributes(context)
                            MoEngageUtil.newUser(context, true)
                            MoEngageUtil.actionEmailSignUp("Success", "")

                            //Branch.io event
                            BranchUtil.getInstance().logRegistrationEvent(applicationContext, "Registration", loginSource)

                            FirebaseAnalyticsUtil.actionSignUp(loginSource)
                        } else if (response.body()!!.status_code == HttpsURLConnection.HTTP_ACCEPTED) {
                            // A 202 is shown as an error with the server's first message, and
                            // unlike other codes it is also logged to GA.
                            Utils.singleBtnMsgDialog(this@SignupActivity, response.body()!!.error_messages[0])
                            MoEngageUtil.actionEmailSignUp("Failed", "response status_code ${response.body()!!.status_code}")
                            Utils.sendEventGA(screenName, "Register via Email", "Error : ${response.body()!!.error_messages[0]}")
                        } else {
                            Utils.singleBtnMsgDialog(this@SignupActivity, response.body()!!.error_messages[0])
                            MoEngageUtil.actionEmailSignUp("Failed", "response status_code ${response.body()!!.status_code}")
                        }

                    }
                }
            })
    }
}
