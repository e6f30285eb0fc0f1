/*
 * Shows the confirmation for a booked private call, using the RequestPrivateCallModel passed in by
 * launch. It displays the server message with its links made tappable, and the passbook id as the
 * order id. The requests button opens the private call list and closes this screen. When the
 * singleton reports isCustomerEPU and the mobile number is not verified, a mobile-verify dialog
 * opens on top straight away.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.TextView
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.RequestPrivateCallModel
import com.lanbera.anveshijain.utils.Utils

class  PrivateCallBookedActivity : RazrActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_call_booked)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }

        // The extra is written by launch; if it is missing, the apiResponse.message access below
        // throws.
        val apiResponse =intent.getParcelableExtra<RequestPrivateCallModel>("apiResponse")
        findViewById<TextView>(R.id.tv_message).setLinkTextColor(resources.getColor(R.color.blue))
        findViewById<TextView>(R.id.tv_message).setText(apiResponse.message)
        Linkify.addLinks(findViewById<TextView>(R.id.tv_message), Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
        // The Linkify.ALL mask includes both kinds of link from the previous call's mask.
        Linkify.addLinks(findViewById<TextView>(R.id.tv_message), Linkify.ALL)
        findViewById<TextView>(R.id.tv_order_id).setText("Your order Id - " + apiResponse.data.passbook_id)

        findViewById<TextView>(R.id.tv_requests_btn).setOnClickListener {
            myRequestsBtnClicked()
        }

        if (SingletonUserInfo.getInstance().isCustomerEPU && !SingletonUserInfo.getInstance()
                .isMobileVerified
        ) {
            Utils.showMobileVerifyDialog(
                this, Dialog(this, R.style.DialogSlideAnimTwo),
                false,
                false,
                object : Utils.CallbackWithMsg {
                    override fun onTaskCompleted(msg: String?) {
                        Utils.showCustomToast(
                            this@PrivateCallBookedActivity,
                            msg
                        )
                        // After verification, the result message is shown as a toast and a
                        // "balanceUpdated" broadcast is sent for any receivers of that action.
                        sendBroadcast(Intent("balanceUpdated"))
                    }

                }
            )
        }
    }

    private fun myRequestsBtnClicked() {
        PrivateCallListActivity.launch(this)
        // Finishing after the launch means that pressing back on the list does not return to this
        // confirmation.
        finish()
    }

    companion object {
        @JvmStatic
        fun launch(
            activity: Activity,
            apiResponse: RequestPrivateCallModel
        ) {
            val intent = Intent(activity, PrivateCallBookedActivity::class.java)
            intent.putExtra("apiResponse", apiResponse)
            activity.startActivity(intent)
        }
    }
}
