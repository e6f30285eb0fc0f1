/*
 * Collects contact details, a message and a call length for a private video call request, checks
 * the wallet balance, and posts the request to the server. onCreate prefills email and phone from
 * SingletonUserInfo, builds the duration picker from the artist config's rate cards or falls back
 * to a fixed time_interval, and wires every button. A tap on the request button rereads the
 * balance and hands off to requestBtnClicked, which validates the fields in order and then calls
 * callRequestCallApi. On success the cached wallet balance is replaced, PrivateCallBookedActivity
 * opens and this screen finishes. The fields duration and selectedDurationPos are shared by the
 * duration picker and the request path, and a broadcast registered in onCreate and unregistered in
 * onDestroy closes the screen.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.models.ArtistConfig
import com.lanbera.anveshijain.models.Artist_languages
import com.lanbera.anveshijain.models.RequestPrivateCallModel
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.CountryCustomDialog
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.TextUtil
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar

import retrofit2.Response

class RequestPrivateCallActivity : RazrActivity() {

    /**
     * Set by initBroadCastReceiver; a non-null value tells onDestroy that there is a registration
     * to undo.
     */
    var broadCastReceiver: BroadcastReceiver? = null

    var selectedDateInMillis: Long = 0
    val MIN_ALLOWED_DATE: Long = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 7)
    val MIN_SUGGESTED_DAYS_DIFF: Int = 5 * DateUtils.DAY_IN_MILLIS.toInt()

    /**
     * Indexed with selectedLangPos when the request is built; that position comes from the
     * language popup's click handler.
     */
    var languageList: List<Artist_languages>? = null
    /**
     * Starts as an empty mutable list so onCreate can addAll the rate cards into it. Positions in
     * this list are what selectedDurationPos refers to, and the duration adapter receives an array
     * copy made by toTypedArray.
     */
    var durationList: MutableList<ArtistConfig.PrivateVideoCall.Ratecard>? = mutableListOf()

    val TAG: String = "RequestPrivateCall"

    /**
     * Created by lazy on first access, not when the activity object is constructed.
     */
    private val lpSelectLanguage: ListPopupWindow by lazy {
        ListPopupWindow(this@RequestPrivateCallActivity)
    }
    /**
     * Stays -1 until the language popup reports a tap. requestBtnClicked decides whether a
     * language was chosen from the tv_pref_lang label text, not from this value.
     */
    var selectedLangPos = -1
    /**
     * Call length in minutes, sent as "duration". It is set from the tapped or preselected rate
     * card, or from time_interval when the config has no rate cards.
     */
    var duration = 0


    private val lpSelectDuration: ListPopupWindow by lazy {
        ListPopupWindow(this@RequestPrivateCallActivity)
    }
    /**
     * Index into durationList, -1 until a card is preselected or tapped. The request button uses
     * it to choose which card's coins are compared with the balance.
     */
    var selectedDurationPos = -1


    /**
     * Shows each language by its name in an item_pref_lang row. getView inflates that layout
     * itself, so the item_view passed to the superclass does not shape these rows. The !! throws
     * at construction if the array is null.
     */
    class CustomArrayAdapter(context: Context, item_view: Int, val languageList: Array<Artist_languages>?) : ArrayAdapter<Artist_languages>(context, item_view, languageList!!) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // A recycled row is reused as it is; only a new row is inflated, and it is inflated
            // without a parent.
            if (view == null) {
                var vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.item_pref_lang, null)
            }

            val tvSelectedLang = view?.findViewById<View>(R.id.tv_selected_lang) as TextView

            tvSelectedLang.text = languageList!![position].name

            return view
        }

    }

    /**
     * Same pattern as CustomArrayAdapter but for rate cards, and each row reads as minutes: a card
     * with duration 15 shows "15 minutes".
     */
    class CustomDurationArrayAdapter(context: Context, item_view: Int, val durationList: Array<ArtistConfig.PrivateVideoCall.Ratecard>?) : ArrayAdapter<ArtistConfig.PrivateVideoCall.Ratecard>(context, item_view, durationList!!) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                var vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.item_pref_lang, null)
            }

            val tvSelectedLang = view?.findViewById<View>(R.id.tv_selected_lang) as TextView

            tvSelectedLang.text = "${durationList!![position].duration} minutes"

            return view
        }

    }


    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, RequestPrivateCallActivity::class.java))
        }
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: at density 1.33, 12dp
     * gives 15.96 + 0.5 = 16.46, which becomes 16.
     */
    fun convertDipToPixels(dips: Float): Int {
        val scale: Float = resources.displayMetrics.density
        return (dips * scale + 0.5f).toInt()
    }

    /**
     * Shows a progress bar and sends params with the stored auth token. Every outcome branch below
     * dismisses the bar before it shows a message or navigates.
     */
    private fun callRequestCallApi(params: HashMap<String, Any>) {
        val progressBar = CustomProgressBar(this@RequestPrivateCallActivity, "Loading...")
        progressBar.showProgressBar()

        val sharedPreference = PPSharedPreference.getInstance()
        // When no token is stored, an empty string is sent.
        val authToken = sharedPreference.getSharedPreferences().getString("auth_token", "")

        PostApiClient.get().requestPrivateCall(authToken, params).enqueue(object : RestCallBack<RequestPrivateCallModel>() {
            override fun onResponseFailure(errorCode: Int, message: String) {
                progressBar.dismiss()
                Toast.makeText(this@RequestPrivateCallActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                // The reported price is the config's base coin count, not the coins of the
                // selected rate card.
                val price = SingletonUserInfo.getInstance().artistConfig.private_video_call.coins
                MoEngageUtil.actionShoutoutPurchase(price.toString(), "Failed", "Error code: $errorCode, error message: $message")
            }

            override fun onResponseSuccess(response: Response<RequestPrivateCallModel>) {
                val model = response.body()

                val price = SingletonUserInfo.getInstance().artistConfig.private_video_call.coins

                if (model != null) {
                    // Success needs both HTTP 200 and error set to false in the body.
                    if (response.code() == 200 && !model.error) {
                        progressBar.dismiss()
                        val data = model.data
                        // The server's post-transaction coin count replaces the cached wallet
                        // balance, so later balance reads see the new amount.
                        SingletonUserInfo.getInstance().setUpWalletBalance(data.coin_after_transaction.toString())
                        PrivateCallBookedActivity.launch(this@RequestPrivateCallActivity, model)
                        // Finishing after the launch keeps this form from reappearing when the
                        // user goes back from the booked screen.
                        finish()
                    } else {
                        progressBar.dismiss()
                        // A non-200 response whose body still parsed shows the body's own message.
                        if (response.code() != 200) {
                            Toast.makeText(this@RequestPrivateCallActivity, model.message,Toast.LENGTH_SHORT).show();
                        } else {
                            // With HTTP 200 but error set to true, the first non-empty entry of
                            // error_messages goes into a one-button dialog; an empty or absent
                            // list leads to the generic toast.
                            val errorMsg = if (model.error_messages != null && model.error_messages.size > 0) model.error_messages[0] else ""
                            if (model.error_messages != null && model.error_messages.isNotEmpty() && errorMsg!!.isNotEmpty()) {
                                Utils.singleButtonDialogCelebyte(this@RequestPrivateCallActivity, errorMsg)
                            } else {
                                Toast.makeText(this@RequestPrivateCallActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    // No parsed body means there is nothing to show but the generic message.
                    progressBar.dismiss()
                    Toast.makeText(this@RequestPrivateCallActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_private_call)

        // Email and phone are prefilled from the cached user details; the user may edit both
        // before sending.
        val userInfo = SingletonUserInfo.getInstance()
        val userDetails = userInfo.userDetails;
        val emailID = userDetails.email
        val phoneNum = userDetails.mobile
        val et_email = findViewById<EditText>(R.id.et_email)
        val et_phone_num = findViewById<EditText>(R.id.et_phone_num)

        et_email.setText(emailID)
        et_phone_num.setText(phoneNum)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<EditText>(R.id.et_write_message).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Rewrites the counter on every change, so a 42-character message shows "42/250".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    findViewById<TextView>(R.id.tv_msg_counter).setText("${s.length}/250")
                }
            }
        })

        val privateVideoCall = SingletonUserInfo.getInstance().artistConfig.private_video_call

        if (privateVideoCall != null) {
            // One or more rate cards show the duration picker. Otherwise the fixed time_interval
            // is shown as plain text and becomes the duration.
            if (privateVideoCall.ratecard != null && privateVideoCall.ratecard.size > 0) {
                if (durationList != null) {
                    durationList!!.addAll(privateVideoCall.ratecard)
                }

                // With exactly one card there is nothing to choose, so the drop-down arrow is
                // removed and explicit padding is set in its place.
                if (durationList != null && durationList!!.size == 1) {
                    findViewById<TextView>(R.id.tv_duration).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    findViewById<TextView>(R.id.tv_duration).setPadding(convertDipToPixels(16f), convertDipToPixels(12f), convertDipToPixels(16f), convertDipToPixels(12f))
                } else {
                    findViewById<TextView>(R.id.tv_duration).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0)
                }

                // Must run after durationList has been filled, because it builds the adapter and
                // the preselection from that list.
                setupDurationSelector()

                findViewById<TextView>(R.id.tv_label_duration).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_duration).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_call_duration).visibility = View.GONE
            } else {

                findViewById<TextView>(R.id.tv_label_duration).visibility = View.GONE
                findViewById<TextView>(R.id.tv_duration).visibility = View.GONE

                // The submit label is the request string followed directly by the coin count.
                findViewById<TextView>(R.id.tv_submit).setText(getString(R.string.str_private_call_label_request) + privateVideoCall.coins)

                findViewById<TextView>(R.id.tv_call_duration).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_call_duration).text = "Video call duration: ${privateVideoCall.time_interval} minutes"

                duration = privateVideoCall.time_interval
            }
        }

        // The dialog returns a country array whose second element is shown with a leading +;
        // requestBtnClicked strips that + again before sending.
        findViewById<TextView>(R.id.tv_phone_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val countryList = Utils.getCountryList(applicationContext)
                if (countryList.isNotEmpty()) {
                    CountryCustomDialog(this@RequestPrivateCallActivity, countryList, object : ClickItemPosition {
                        override fun clickOnItem(pos: Int, textpos: Int, item: Any?) {
                            val countryData = item as Array<String>
                            val phoneCode = "+" + countryData[1]
                            findViewById<TextView>(R.id.tv_phone_code).text = phoneCode
                        }
                    }).show()
                }
            }
        })

        // This first check uses the config's base coins and only toggles the recharge banner; the
        // request button does its own check on every tap.
        val rechargeCoins = privateVideoCall.coins
        val walletBalance = SingletonUserInfo.getInstance().walletBalance.toLong()

        // An equal balance counts as enough: 100 coins against a price of 100 hides the banner.
        val hasBal = (walletBalance >= rechargeCoins)

        if (hasBal) {
            findViewById<LinearLayout>(R.id.ll_recharge_now).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_recharge_now).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_request_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The balance is read again on each tap and compared with the coins of the
                // selected rate card, or privateVideoCall.coins when none is selected.
                val currentBalance = SingletonUserInfo.getInstance().walletBalance.toLong()
                val hasBalNow = if (selectedDurationPos >= 0) currentBalance >= durationList!![selectedDurationPos].coins else currentBalance >= rechargeCoins
                requestBtnClicked(hasBalNow)
            }
        })

        findViewById<TextView>(R.id.tv_recharge_now_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the coin purchase screen over this one.
                startActivity(Intent(this@RequestPrivateCallActivity, ActivityPurchaseCoins::class.java))
            }
        })

        var linkTxt = getString(R.string.activity_request_private_call_terms_conditions)

        // Makes the "Terms & conditions" part of the text clickable. The URL is fetched from
        // DynamicUrl at click time, and an empty URL gives the generic toast instead of opening a
        // page.
        TextUtil.linkify(linkTxt,"Terms & conditions",findViewById<TextView>(R.id.tv_terms_conditions),{

            val url = DynamicUrl.getInstance().termsAndConditionsUrl()

            if(url.isNotEmpty()){
                MoEngageUtil.actionClicked("Request_Private_Call_Screen_Terms_And_Condition")
                Utils.openWebView(applicationContext,url,"Terms & Conditions")
            }else{
                Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }

        },R.color.white)

        // Registered as the last step of onCreate and matched by the unregister in onDestroy.
        initBroadCastReceiver()
    }

    fun initBroadCastReceiver() {
        // Any broadcast with this filter's action closes the screen; the intent's contents are not
        // read.
        broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finish()
            }
        }

        val intentFilter = IntentFilter("com.arms.celebs.private_call_request.abc_123_21dfdf1255")
        registerReceiver(broadCastReceiver, intentFilter)
    }

    /**
     * Checks run in the order email, phone, message, terms, and the first failure shows a toast
     * and returns, so each tap reports at most one error. The balance flag is looked at only after
     * every field passes, so a user short of coins still sees field errors first.
     */
    private fun requestBtnClicked(hasBal: Boolean) {
        val email = findViewById<EditText>(R.id.et_email).text.toString()

        if (email.isBlank() || !Utils.isValidEmail(email)) {
            val toast = Toast.makeText(this@RequestPrivateCallActivity, "Please enter a valid email ID", Toast.LENGTH_LONG)
            toast.show()
            return
        }

        // Regex.matches needs the whole string to be digits, so "9876543210" passes while "98765
        // 43210" or a leading + fails.
        val phoneNumber = findViewById<EditText>(R.id.et_phone_num).text.toString()

        // 7 to 15 digits
        if (phoneNumber.isBlank() || !Regex("((\\d){7,15})").matches(phoneNumber)) {
            val toast = Toast.makeText(this@RequestPrivateCallActivity, "Please enter a valid mobile number", Toast.LENGTH_LONG)
            toast.show()
            return
        }

        // Removes the + added by the country dialog, so "+91" is sent as "91".
        val phoneCode = findViewById<TextView>(R.id.tv_phone_code).text.toString().removePrefix("+")

        val message = findViewById<EditText>(R.id.et_write_message).text.toString()
        if (message.isBlank()) {
            val toast = Toast.makeText(this@RequestPrivateCallActivity, "Please enter a message for ${getString(R.string.str_celeb_first_name)}", Toast.LENGTH_LONG)
            toast.show()
            return
        }

        val isChecked = findViewById<CheckBox>(R.id.cb_terms).isChecked

        if (!isChecked) {
            val toast = Toast.makeText(this@RequestPrivateCallActivity, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_LONG)
            toast.show()
            return
        }

        if (hasBal) {
            val params = HashMap<String, Any>()
            params.put("mobile_code", phoneCode)
            params.put("mobile", phoneNumber)
            params.put("email", email)
            params.put("message", message)
            params.put("artist_id", "YOUR_ARTIST_ID")

            // A language is sent only when the label no longer reads as the placeholder, which
            // happens once the popup has set a language name.
            if (findViewById<TextView>(R.id.tv_pref_lang).text.toString() != getString(R.string.activity_request_private_call_select_lang_label)) {
                params.put("language_id", languageList?.get(selectedLangPos)!!._id)
            }

            // Always sent as an Int count of minutes, whichever path set it.
            params.put("duration", duration)
            callRequestCallApi(params)

        } else {
            // When coins fall short no request is sent; the dialog points the user to a recharge.
            Utils.AlertDialogRechargeCoins(this@RequestPrivateCallActivity, "Recharge", "Not Enough Coins", "Please recharge and try again")
        }
    }

    /**
     * Wires the language popup to tv_pref_lang: the adapter gets an array copy of languageList,
     * and a tap shows the chosen name and stores its position in selectedLangPos.
     */
    private fun setupLangSelector() {
        lpSelectLanguage.setAdapter(CustomArrayAdapter(this@RequestPrivateCallActivity, R.layout.item_select_occasion, languageList?.toTypedArray()))

        lpSelectLanguage.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val artist_languages = languageList?.get(position)
                findViewById<TextView>(R.id.tv_pref_lang).text = artist_languages?.name

                selectedLangPos = position

                lpSelectLanguage.dismiss()
            }
        })

        lpSelectLanguage.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        lpSelectLanguage.anchorView = findViewById(R.id.tv_pref_lang)

        findViewById<TextView>(R.id.tv_pref_lang).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                lpSelectLanguage.show()
            }
        })
    }

    private fun setupDurationSelector() {
        // The adapter holds an array copy, so changes made to durationList later do not reach the
        // popup.
        lpSelectDuration.setAdapter(CustomDurationArrayAdapter(this@RequestPrivateCallActivity, R.layout.item_select_occasion, durationList?.toTypedArray()))

        lpSelectDuration.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val ratecard = durationList?.get(position)
                findViewById<TextView>(R.id.tv_duration).setText("${ratecard?.duration} minutes")

                // The submit label follows the tapped card, so a card costing 250 coins shows the
                // request text followed by 250.
                findViewById<TextView>(R.id.tv_submit).setText(getString(R.string.str_private_call_label_request) + "" + ratecard?.coins)

                // duration and selectedDurationPos change together, so the balance check and the
                // duration that is sent always refer to the same card.
                duration = ratecard!!.duration
                selectedDurationPos = position

                lpSelectDuration.dismiss()
            }
        })

        lpSelectDuration.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        lpSelectDuration.anchorView = findViewById(R.id.tv_duration)

        // Preselect the rate card marked as default
        for (position in 0 until durationList!!.size) {
            // The first card flagged default, or the only card, wins, and the loop stops there.
            if (durationList!![position].default_ratecard || durationList!!.size == 1) {
                lpSelectDuration.setSelection(position)
                selectedDurationPos = position

                // With a single rate card the list never opens (the click handler needs more than
                // one entry), so this loop is the only place duration gets its value. If no card
                // is flagged default among several, duration stays 0 until the user picks one.
                duration = durationList!![position].duration

                findViewById<TextView>(R.id.tv_duration).setText("${durationList!![position].duration} minutes")
                findViewById<TextView>(R.id.tv_submit).setText(getString(R.string.str_private_call_label_request) + "" + durationList!![position].coins)

                break
            }
        }

        findViewById<TextView>(R.id.tv_duration).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap while the popup is open closes it; a tap while it is closed opens it only
                // when there is more than one card.
                if (!lpSelectDuration.isShowing) {
                    if (durationList!!.size > 1) {
                        lpSelectDuration.show()
                    }
                } else {
                    lpSelectDuration.dismiss()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // The null check covers the case where onCreate never reached initBroadCastReceiver.
        if (broadCastReceiver != null)
            unregisterReceiver(broadCastReceiver)
    }

    /**
     * Reached from the system back action and from the iv_back_arrow button. super finishes the
     * screen first, then a Cancelled event is reported with the shoutout greeting price.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val price = SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins
        MoEngageUtil.actionShoutoutPurchase(price, "Cancelled", "User pressed back button")
    }
}
