/*
 * Shows a guide for one bucket, passed in through getInstance, with its name and the coin price
 * from the shared artist config. It lets the user watch the how-it-works video, open the terms and
 * enter the room. Entering and opening the terms both require a logged-in user, and entering also
 * needs the terms box checked. A successful entry switches the parent to greeting options, expands
 * them in HomeScreen's navigation adapter, and stores the acceptance flag that
 * GreetingOptionsFragment checks.
 */
package com.lanbera.anveshijain.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.HomeScreen
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.BucketDetails
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.utils.WebViewDialog

class GreetingsGuideFragment : Fragment() {

    companion object {
        @JvmStatic
        fun getInstance(detail: BucketDetails): GreetingsGuideFragment {
            val fragment = GreetingsGuideFragment()
            val args = Bundle()
            // Stored under "detail", the key onActivityCreated reads back to set the title.
            args.putParcelable("detail",detail)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_greetings_guide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Casts the argument to BucketDetails directly, so the fragment must be created through
        // getInstance.
        requireView().findViewById<TextView>(R.id.tv_greeting_title).text = (arguments?.get("detail") as BucketDetails).name
        // Reads the price straight from artistConfig.shoutout with no null checks, unlike the
        // options screen.
        requireView().findViewById<TextView>(R.id.tv_request_price).text = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
        requireView().findViewById<LinearLayout>(R.id.ll_how_it_works).setOnClickListener { onHowItWorksClicked() }
        requireView().findViewById<LinearLayout>(R.id.ll_enter_room).setOnClickListener { enterRoomClicked() }
        requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).setOnClickListener { termsClicked() }
    }

    private fun onHowItWorksClicked() {
        val shoutout = SingletonUserInfo.getInstance().artistConfig.shoutout
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The video extras are only added and the player started when a URL is present; otherwise
        // a generic error toast is shown.
        if(shoutout.how_to_video?.url != null){
            intent.putExtra("VIDEO_URL", shoutout.how_to_video?.url)
            if(shoutout.how_to_video?.cover != null){
                intent.putExtra("COVER_IMG", shoutout.how_to_video?.cover)
            }
            intent.putExtra("VIDEO_NAME", "How it works")
            intent.putExtra("VIDEO_ID", "")

            startActivity(intent)
        }else{
            activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
        }

    }

    private fun enterRoomClicked() {
        // Login is checked before the terms box, so a logged-out user gets the login dialog
        // whatever the box state.
        if(SingletonUserInfo.getInstance().isUserLoggedIn) {
            val isChecked = requireView().findViewById<CheckBox>(R.id.cb_terms_conditions).isChecked
            if (!isChecked) {
                activity?.let { it -> Toast.makeText(it, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_SHORT).show() }
            } else {
                (parentFragment as GreetingsParentFragment).showGreetingOptions()
                (activity as HomeScreen).navigationAdapter().expandGreetingOptions()
                // The acceptance is saved after the switch to options. On later visits the options
                // screen then hides its terms row and pre-checks its box.
                PPSharedPreference.getInstance().setShoutoutTermsAccepted(true)
            }
        }else{
            Utils.showNotLoggedInDialog(activity)
        }
    }

    private fun termsClicked() {

        // Even reading the terms requires login here, while the options screen opens them without
        // this check.
        if(SingletonUserInfo.getInstance().isUserLoggedIn) {
            val termsAndConditionsUrlForShoutouts = DynamicUrl.getInstance().termsAndConditionsUrlForShoutouts();
            if (termsAndConditionsUrlForShoutouts.isNotBlank()) {
                activity?.let { WebViewDialog(it, termsAndConditionsUrlForShoutouts).show() }
            } else {
                activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
            }
        }else{
            Utils.showNotLoggedInDialog(activity)
        }
    }

}//end class
