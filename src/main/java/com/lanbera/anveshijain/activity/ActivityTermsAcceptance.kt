/*
 * Gates the user behind an acceptance screen: the continue button stays disabled until the
 * guidelines checkbox is ticked, while three links open terms, privacy and community guideline
 * pages in WebLinkActivity using URLs from the artist config held by SingletonUserInfo. onCreate
 * prepares the progress bar and IP helper, disables the button, then wires the listeners. Pressing
 * continue sends the acceptance fields, device IP and stored auth token through
 * CustomerUtil.callTermsAcceptance. Success records the acceptance and opens HomeScreen; failure
 * shows the returned message.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.OnActionCompleted
import com.lanbera.anveshijain.models.MsgType
import com.lanbera.anveshijain.utils.CustomerUtil
import com.lanbera.anveshijain.utils.GetIpAddressOfNetwork
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import kotlinx.android.synthetic.main.activity_terms_policy_acceptance.*

class ActivityTermsAcceptance : AppCompatActivity() {

    lateinit var getIpAddressOfNetwork: GetIpAddressOfNetwork
    lateinit var mContext: Context
    lateinit var customProgressBar: CustomProgressBar
    // Read once when the activity object is constructed, before onCreate runs; if the stored value
    // comes back null, toString yields the text "null" rather than an empty string.
    val token = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "").toString()

    // Shared request body, refilled on every makeApiCall; the String fields below hold its key
    // names, not values.
    val hashMap: HashMap<String, String> = HashMap()
    var activityVersion: String = "activity_version"
    var userId: String = "user_id"
    var product: String = "product"
    var version: String = "v"
    var platform: String = "platform"
    var artistId: String = "artist_id"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_policy_acceptance)
        // Assigned first because the progress bar, IP helper and every click handler take this
        // context.
        mContext = this
        customProgressBar =
            CustomProgressBar(mContext, resources.getString(R.string.str_please_wait))
        getIpAddressOfNetwork = GetIpAddressOfNetwork(mContext)

        //content disabled
        resetButtonBg(false)

        //Set Listener
        setListener()

    }

    private fun setListener() {

        //Terms and Conditions
        tvTermsConditions.setOnClickListener(object : View.OnClickListener {override fun onClick(view: View?) {
            val i = Intent(mContext, WebLinkActivity::class.java)
            val s = tvTermsConditions.text
            // Drops the label's first character to form the page title, so a label "xTerms" gives
            // the title "Terms"; the label needs at least one character.
            i.putExtra("webTITLE", "" + s.subSequence(1, s.length).toString())
            // The config, its static_url and the URL text are each checked in turn, so a missing
            // config or an empty link shows a snackbar instead of launching the page.
            if (SingletonUserInfo.getInstance().artistConfig != null && SingletonUserInfo.getInstance().artistConfig.static_url != null &&
                !TextUtils.isEmpty(SingletonUserInfo.getInstance().artistConfig.static_url.terms_conditions)
            ) {
                i.putExtra("webURL", SingletonUserInfo.getInstance().artistConfig.static_url.terms_conditions)
                startActivity(i)
            } else {
                Utils.showSnackbar(mContext as Activity?, resources.getString(R.string.str_link_not_available), Snackbar.LENGTH_LONG)
            }
        }
        })

        //Privacy Policy
        tvPrivacyPolicy.setOnClickListener(object : View.OnClickListener {override fun onClick(view: View?) {
            val i = Intent(mContext, WebLinkActivity::class.java)
            val s = tvPrivacyPolicy.text
            // Same title trimming as the terms link, applied to the privacy label.
            i.putExtra("webTITLE", "" + s.subSequence(1, s.length).toString())
            if (SingletonUserInfo.getInstance().artistConfig != null && SingletonUserInfo.getInstance().artistConfig.static_url != null &&
                !TextUtils.isEmpty(SingletonUserInfo.getInstance().artistConfig.static_url.privacy_policy)
            ) {
                i.putExtra("webURL", SingletonUserInfo.getInstance().artistConfig.static_url.privacy_policy)
                startActivity(i)
            } else {
                Utils.showSnackbar(mContext as Activity?, resources.getString(R.string.str_link_not_available), Snackbar.LENGTH_LONG)
            }
        }
        })

        //Community Guidelines
        tvCommunityGuideline.setOnClickListener(object : View.OnClickListener {override fun onClick(view: View?) {
            val i = Intent(mContext, WebLinkActivity::class.java)
            val s = tvCommunityGuideline.text
            i.putExtra("webTITLE", "" + s.subSequence(1, s.length).toString())

            // Same guard as the other links, but reads the community guidelines URL field.
            if (SingletonUserInfo.getInstance().artistConfig != null && SingletonUserInfo.getInstance().artistConfig.static_url != null &&
                !TextUtils.isEmpty(SingletonUserInfo.getInstance().artistConfig.static_url.ott_community_guidelines_url)
            ) {
                i.putExtra("webURL", SingletonUserInfo.getInstance().artistConfig.static_url.ott_community_guidelines_url)
                startActivity(i)
            } else {
                Utils.showSnackbar(mContext as Activity?, resources.getString(R.string.str_link_not_available), Snackbar.LENGTH_LONG)
            }

        }
        })

        //CheckBox Listener
        cbGuidelinesAcceptance.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Ticking enables the button and unticking disables it again, so the button state
                // always follows the checkbox.
                resetButtonBg(true)
            } else {
                resetButtonBg(false)
            }
        }


        //Accept Continue Button Click
        btnAcceptContinue.setOnClickListener(object : View.OnClickListener {override fun onClick(view: View?) {


            // The tick is checked again even though an unticked box leaves the button disabled,
            // and isDoubleClick filters rapid repeat taps so one press sends one request.
            if (cbGuidelinesAcceptance.isChecked && !Utils.isDoubleClick()) {
                makeApiCall()
            }
        }
        })
    }

    private fun makeApiCall() {
        // Cleared first so no entry from an earlier attempt leaks into this request.
        hashMap.clear()
        hashMap.put(
            activityVersion,
            SingletonUserInfo.getInstance().artistConfig.minimum_acceptance_policy_version.toString() + ""
        )
        hashMap.put(userId, SingletonUserInfo.getInstance().userDetails._id + "")
        hashMap.put(product, "apm")
        hashMap.put(version, "3.0.9.1075")
        hashMap.put(platform, "android")
        hashMap.put(artistId, "YOUR_ARTIST_ID")

        var ipAddress: String = ""
        // The IP is sent as an empty string if the helper was never set up.
        if (::getIpAddressOfNetwork.isInitialized) {
            ipAddress = "" + getIpAddressOfNetwork.getIPaddress()
        }

        // Shown before the call; the callback cancels it on both success and failure, before
        // acting on the result.
        customProgressBar.show()

        CustomerUtil.callTermsAcceptance(mContext, ipAddress, token, hashMap, object : OnActionCompleted {
            override fun actionCompleted(msgType: MsgType, message: String) {
                if (customProgressBar.isShowing()) {
                    customProgressBar.cancel()
                }
                // Compares by identity against the enum constant, so any other MsgType counts as
                // failure and shows the message.
                if (msgType === MsgType.SUCCESS) {
                    // The acceptance is stored before leaving, so it is already recorded when
                    // HomeScreen starts.
                    SingletonUserInfo.getInstance().saveTncAcceptance(true)
                    navigateToNextScreen()
                } else {
                    Utils.showSnackbar(mContext as Activity?, message, Snackbar.LENGTH_LONG)
                }
            }
        })

    }

    private fun navigateToNextScreen() {
        val intent = Intent(this, HomeScreen::class.java)
        // CLEAR_TOP together with NEW_TASK plus finish() keeps this screen from staying on the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
    // Returns true only when enabling and false when disabling; the callers here ignore the
    // result.
    private fun resetButtonBg(flag: Boolean): Boolean {

        if (flag == true) {
            btnAcceptContinue.setClickable(true);
            btnAcceptContinue.setFocusable(true);
            btnAcceptContinue.setEnabled(true);

            //Button as ACCEPT_CONTINUE_Color
            btnAcceptContinue.setBackgroundResource(R.drawable.bg_goldcolor_corner_8dp);

        } else if (flag == false) {
            btnAcceptContinue.setClickable(false);
            btnAcceptContinue.setFocusable(false);
            btnAcceptContinue.setEnabled(false);

            //Button to Disable_color
            btnAcceptContinue.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp);
            return false;

        } else {
            btnAcceptContinue.setClickable(false);
            btnAcceptContinue.setFocusable(false);
            btnAcceptContinue.setEnabled(false);

            //Button to Disable_color
            btnAcceptContinue.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp);
            return false;

        }
        return true;
    }

    // Not calling super means the back key does nothing, so the user cannot leave by going back.
    override fun onBackPressed() {
        //Back navigation is disabled on this screen
    }
}
