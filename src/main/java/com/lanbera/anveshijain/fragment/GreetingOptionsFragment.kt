/*
 * Shows the greeting request screen. It stretches the header picture to the screen width, shows
 * the coin price from the shared artist config, and wires taps on the request card, the
 * my-greetings row, the terms row and the how-it-works text. A request tap goes through
 * onGreetingRequestClicked, which needs the terms box checked and a non-blank price. Only then
 * does callGreetingsQuotaApi ask the server for the remaining quota and open either the waitlist
 * or the request screen. The terms row is hidden and the box pre-checked when the stored
 * acceptance flag is already set.
 */
package com.lanbera.anveshijain.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.RequestGreetingActivity
import com.lanbera.anveshijain.activity.VideoGreetingListActivity
import com.lanbera.anveshijain.activity.WaitlistActivity
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.GreetingsQuota
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack

import com.lanbera.anveshijain.utils.WebViewDialog

import retrofit2.Response

class GreetingOptionsFragment : Fragment() {
    companion object {
        @JvmStatic
        fun getInstance(): GreetingOptionsFragment {
            val fragment = GreetingOptionsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_greeting_options, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scales the picture by screen width over drawable width, for example 1080 / 540 = 2.0 on
        // both axes. postScale multiplies onto the matrix already on the view.
        val matrix = requireView().findViewById<ImageView>(R.id.iv_celeb_pic).imageMatrix
        val imageWidth = requireView().findViewById<ImageView>(R.id.iv_celeb_pic).drawable.intrinsicWidth
        val screenWidth = resources.displayMetrics.widthPixels
        val scale = screenWidth / imageWidth.toFloat()
        matrix.postScale(scale, scale)
        requireView().findViewById<ImageView>(R.id.iv_celeb_pic).imageMatrix = matrix

        requireView().findViewById<CardView>(R.id.cv_greeting_request).setOnClickListener { onGreetingRequestClicked() }
        requireView().findViewById<LinearLayout>(R.id.ll_my_greetings).setOnClickListener {
                activity?.let { VideoGreetingListActivity.launch(it) }}
        // When the config or its shoutout is null, the price label keeps its inflated text. A
        // blank label later makes a request tap show the error toast instead of calling the
        // server.
        if (SingletonUserInfo.getInstance().artistConfig != null && SingletonUserInfo.getInstance().artistConfig.shoutout!= null) {
            val shoutout = SingletonUserInfo.getInstance().artistConfig.shoutout
            requireView().findViewById<TextView>(R.id.tv_coins_amount).text=shoutout.greeting_coins
        }
        //TERMS AND CONDITIONS AND CHECK BOX
        requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).setOnClickListener { termsClicked() }
        // The flag is stored by GreetingsGuideFragment when the user enters the room with the box
        // checked. Pre-checking the box here lets the request check pass without the hidden row.
        if (PPSharedPreference.getInstance().shoutTermsAccepted())
        {
            requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.cb_terms_conditions).isChecked = true
        }
        requireView().findViewById<TextView>(R.id.tv_how_it_works).setOnClickListener { howItWorksClicked() }
    }

    /**
     * The order of checks is terms first, then price, so an unchecked box always gives the terms
     * message even when the price is missing.
     */
    private fun onGreetingRequestClicked() {
        val isChecked = requireView().findViewById<CheckBox>(R.id.cb_terms_conditions).isChecked
        if (!isChecked) {
            activity?.let { it -> Toast.makeText(it, getString(R.string.activity_greeting_options_error_agree_to_terms) , Toast.LENGTH_LONG).show() }
        } else if(requireView().findViewById<TextView>(R.id.tv_coins_amount).text.toString().isNotBlank()){
            callGreetingsQuotaApi()
        }else{
            activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun termsClicked() {
        val termsAndConditionsUrlForShoutouts = DynamicUrl.getInstance().termsAndConditionsUrlForShoutouts();
        if (termsAndConditionsUrlForShoutouts.isNotBlank())
        {
            activity?.let { WebViewDialog(it, termsAndConditionsUrlForShoutouts).show() }
        }else{
            activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun howItWorksClicked() {
        // A safe call is used, so a missing config or shoutout ends in the error toast instead of
        // a crash.
        val shoutout = SingletonUserInfo.getInstance().artistConfig?.shoutout
        if (shoutout == null) {
            activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
            return
        }
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The player is only started when a video URL exists; the cover image is optional and
        // skipped when null.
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

    private fun callGreetingsQuotaApi() {

        // Hides the request layout while the quota call runs. Both callbacks make it visible
        // again, using view?. because the view may be gone by the time the reply arrives.
        requireView().findViewById<LinearLayout>(R.id.ll_request_greeting).visibility = View.INVISIBLE
        PostApiClient.get().getGreetingsQuota("YOUR_ARTIST_ID", "android", "3.0.9").enqueue(object : RestCallBack<GreetingsQuota>() {
            override fun onResponseSuccess(response: Response<GreetingsQuota>) {
                view?.findViewById<LinearLayout>(R.id.ll_request_greeting)?.visibility = View.VISIBLE
                val body = response.body()
                if (body != null) {
                    // Only a 200 code with a body is read for quota. Any other code with a body
                    // shows the server's message.
                    if (response.code() == 200) {
                        val v = body.data
                        val shoutout = v?.shoutout
                        if (shoutout != null) {
                            // A quota of 0 or less opens the waitlist; 1 or more opens the request
                            // form.
                            if (shoutout.quota_remaining < 1) {
                                activity?.let { WaitlistActivity.launch(it) }
                            } else {
                                activity?.let { RequestGreetingActivity.launch(it) }
                            }
                        } else {
                            // A missing data or shoutout block shows the server's message text.
                            activity?.let { it -> Toast.makeText(it, body.message, Toast.LENGTH_LONG).show() }
                        }
                    } else {
                        activity?.let { it -> Toast.makeText(it, body.message, Toast.LENGTH_LONG).show() }
                    }
                }else{
                    activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_LONG).show() }
                }
            }
            override fun onResponseFailure(errorCode: Int, msg: String) {
                view?.findViewById<LinearLayout>(R.id.ll_request_greeting)?.visibility = View.VISIBLE
                activity?.let { it -> Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_LONG).show() }
            }
        })
    }

}//end class
