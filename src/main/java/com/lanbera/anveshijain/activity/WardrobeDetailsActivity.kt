/*
 * Shows one wardrobe item and lets a logged-in user buy it with wallet coins after entering
 * delivery contact details. onCreate reads the WardrobeList from the intent, initViews fills the
 * views and hides empty sections, and setListeners sends every tap to the single onClick. A
 * purchase must pass the login check, form validation and a balance check before
 * purchaseWardrobeItem posts the order, and every result is logged through MoEngageUtil. The terms
 * text can be opened from its clickable span or from the view itself, and termsSpanTapped keeps
 * one tap from opening it twice.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.RazrApplication
import com.lanbera.anveshijain.adapter.AdapterWardrobePhotos
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.models.WardrobeList
import com.lanbera.anveshijain.models.WardrobeResponse
import com.lanbera.anveshijain.retrofit.API
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.CountryCustomDialog
import com.lanbera.anveshijain.utils.GetIpAddressOfNetwork
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.TextViewUtils
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.utils.WebViewDialog
import com.google.android.material.tabs.TabLayout

import java.util.HashMap
import java.util.Locale

import retrofit2.Response

/**
 * The activity is its own click listener, so every button and text tap goes through the when block
 * in onClick, keyed by view id.
 */
class WardrobeDetailsActivity : RazrActivity(), View.OnClickListener {
    lateinit var viewpager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var tvName: TextView
    lateinit var tvCoins: TextView
    lateinit var btnBuy: Button
    lateinit var tvToolbarTitle: TextView
    lateinit var ivBackArrow: ImageView
    lateinit var tv_phone_code: TextView
    lateinit var tvTermsConditions: TextView
    lateinit var tvDvnote: TextView
    lateinit var tvDescription: TextView
    lateinit var tvDeliveryDetails: TextView
    lateinit var tvSize: TextView
    lateinit var tvMaterial: TextView
    lateinit var tvOccasion: TextView
    lateinit var etName: EditText
    lateinit var etAddress: EditText
    lateinit var etPincode: EditText
    lateinit var etPhone: EditText
    lateinit var etEmail: EditText
    lateinit var rbWork: RadioButton
    lateinit var radioGroup: RadioGroup
    lateinit var rbHome: RadioButton
    lateinit var cbGift: CheckBox
    lateinit var ivSoldout: ImageView
    lateinit var wardrobeData: WardrobeList
    lateinit var adapter: AdapterWardrobePhotos
    lateinit var cvDetails: CardView
    lateinit var tvNoImage: ImageView
    /**
     * Starts as "home", but nothing in this class sends it with the order.
     */
    var deliveryPlace = "home"
    /**
     * Set to this in onCreate before initViews, which relies on it with the !! operator and safe
     * calls.
     */
    var context: Context? = null
    lateinit var cbTac: CheckBox
    /**
     * Set by the span's onClick and cleared by the view's onClick, so it lasts only for a single
     * tap.
     */
    private var termsSpanTapped = false
    private fun initViews() {
        viewpager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        btnBuy = findViewById(R.id.btn_buy)
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        ivBackArrow = findViewById(R.id.iv_back_arrow)
        tv_phone_code = findViewById(R.id.tv_phone_code)
        tvName = findViewById(R.id.tv_name)
        tvCoins = findViewById(R.id.tv_coins)
        tvSize = findViewById(R.id.tv_size)
        tvMaterial = findViewById(R.id.tv_material)
        tvOccasion = findViewById(R.id.tv_occasion)
        tvDescription = findViewById(R.id.tv_description)
        etName = findViewById(R.id.et_name)
        etAddress = findViewById(R.id.et_address)
        etPincode = findViewById(R.id.et_pincode)
        etPhone = findViewById(R.id.et_phone)
        etEmail = findViewById(R.id.et_email)
        rbWork = findViewById(R.id.rb_work)
        radioGroup = findViewById(R.id.radiogroup)
        rbHome = findViewById(R.id.rb_home)
        cbGift = findViewById(R.id.cb_gift)
        tvTermsConditions = findViewById(R.id.tv_terms_conditions)
        tvDeliveryDetails = findViewById(R.id.tv_delivery_details)
        tvDvnote = findViewById(R.id.tv_dvnote)
        ivSoldout = findViewById(R.id.iv_soldout)
        cvDetails = findViewById(R.id.cv_details)
        tvNoImage = findViewById(R.id.tv_no_media)

        // Picks the delivery note in priority order: the artist config's plain-text note, then the
        // remote-config value parsed as HTML, and otherwise hides both the note and its label.
        if (SingletonUserInfo.getInstance().artistConfig.wardrobe != null && !SingletonUserInfo.getInstance().artistConfig.wardrobe.delivery_note.isNullOrEmpty()) {
            tvDeliveryDetails.text = SingletonUserInfo.getInstance().artistConfig.wardrobe.delivery_note
        } else {
            if (RazrApplication.mFirebaseRemoteConfig.getString("messageWardrobeDeliveryNote").isNotEmpty()) {
                tvDeliveryDetails.text = HtmlCompat.fromHtml(RazrApplication.mFirebaseRemoteConfig.getString("messageWardrobeDeliveryNote"), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                tvDeliveryDetails.visibility = View.GONE
                tvDvnote.visibility = View.GONE
            }
        }

        if (wardrobeData.name != null) {
            tvToolbarTitle.text = wardrobeData.name
            tvName.text = wardrobeData.name
        }
        if (wardrobeData.coins != null) {
            tvCoins.text = wardrobeData.coins
        }
        // A null or empty description hides the whole details card, not just the text.
        if (wardrobeData.description != null && wardrobeData.description.isNotEmpty()) {
            tvDescription.text = wardrobeData.description
        } else {
            cvDetails.visibility = View.GONE
        }
        if (wardrobeData.outofstock != null) {
            // Only the exact value "yes" marks the item sold out; null or any other value leaves
            // the buy button enabled.
            if (wardrobeData.outofstock == "yes") {
                ivSoldout.visibility = View.VISIBLE
                btnBuy.isEnabled = false
                btnBuy.isClickable = false
                btnBuy.backgroundTintList = context?.resources?.getColorStateList(R.color.grey_color)
            }
        }
        setTermsAndConditionsListener()
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one error shows at a
     * time. Empty phone or email shows a toast, while bad content marks the field itself.
     */
    private fun isValid(): Boolean {
        when {
            TextUtils.isEmpty(etName.text.trim()) -> {
                TextViewUtils.setErrorText(etName, "Name must not be empty", true)
                return false
            }
            // Allows letters, digits, dots, question marks and spaces after trimming; for example
            // "Anna K." passes but "Anna-K" fails.
            !etName.text.trim().matches(Regex("^[a-zA-Z0-9.? ]*")) -> {
                TextViewUtils.setErrorText(etName, "Invalid Name", true)
                return false
            }
            TextUtils.isEmpty(etPhone.text.trim()) -> {
                Toast.makeText(context, "Phone must not be empty", Toast.LENGTH_SHORT).show()
                return false
            }
            // Accepts 7 to 15 digits with nothing else, so "98765 43210" fails because of the
            // space.
            !etPhone.text.trim().matches(Regex("((\\d){7,15})")) -> {
                TextViewUtils.setErrorText(etPhone, "Mobile number should contain 10 digits", true)
                return false
            }
            TextUtils.isEmpty(etEmail.text.trim()) -> {
                Toast.makeText(context, "Email must not be empty", Toast.LENGTH_SHORT).show()
                return false
            }
            !Utils.isValidEmail(etEmail.text.trim().toString()) -> {
                TextViewUtils.setErrorText(etEmail, "Invalid email", true)
                return false
            }
            else -> {
                return true
            }
        }
    }

    /**
     * Builds the order form and sends it with the stored auth token, which is an empty string if
     * none is saved. The callback handles every outcome.
     */
    private fun purchaseWardrobeItem() {
        val paramsGift: HashMap<String, String> = HashMap()
        paramsGift["artist_id"] = "YOUR_ARTIST_ID"
        paramsGift["product_id"] = wardrobeData._id
        paramsGift["platform"] = "android"
        paramsGift["v"] = "3.0.9"
        paramsGift["ip"] = GetIpAddressOfNetwork(context).getIPaddress()
        paramsGift["delivery_name"] = etName.text.toString().trim()
        // The selected country code is joined directly to the typed number, so "+44" and
        // "7700900123" are sent as "+447700900123".
        paramsGift["delivery_mobile"] = tv_phone_code.text.toString() + etPhone.text.toString().trim()
        // The email is lowercased before trimming, so the stored address is case-insensitive.
        paramsGift["delivery_email"] = etEmail.text.toString().lowercase(Locale.getDefault()).trim()
        val api: API = PostApiClient.get()
        val token = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "")

        api.purchaseWardrobeItem(token, "3.0.9", paramsGift).enqueue(object : RestCallBack<WardrobeResponse>() {

            override fun onResponseFailure(errorCode: Int, msg: String) {
                Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                MoEngageUtil.actionWardrobePurchase(wardrobeData.coins, "Failed", "Error code: $errorCode, error message: $msg")
            }

            override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                val wardrobeResponse = response.body()
                if (wardrobeResponse != null) {
                    // The error flag is checked before status_code, so an error body shows its
                    // first message even if the status is 200.
                    if (wardrobeResponse.error) {
                        Toast.makeText(context, wardrobeResponse.error_messages[0], Toast.LENGTH_SHORT).show()
                        MoEngageUtil.actionWardrobePurchase(wardrobeData.coins, "Failed", wardrobeResponse.error_messages[0])
                    } else if (wardrobeResponse.status_code == 200) {
                        // Sets the wallet balance to the server's post-transaction coin count
                        // instead of subtracting the price locally.
                        SingletonUserInfo.getInstance().setUpWalletBalance(wardrobeResponse.data.purchase.coins_after_txn)
                        Utils.singleButtonDialogWardrobe(context)
                        MoEngageUtil.actionWardrobePurchase(wardrobeData.coins, "Success", "")
                    } else {
                        Toast.makeText(context, wardrobeResponse.message, Toast.LENGTH_SHORT).show()
                        MoEngageUtil.actionWardrobePurchase(wardrobeData.coins, "Failed", "HTTP status code is NOT 200")
                    }
                } else {
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                    MoEngageUtil.actionWardrobePurchase(wardrobeData.coins, "Failed", "Response body is NULL")
                }
            }
        })
    }

    /**
     * Must run after initViews, because these fields are lateinit and are only assigned there.
     */
    private fun setListeners() {
        btnBuy.setOnClickListener(this)
        tvTermsConditions.setOnClickListener(this)
        ivBackArrow.setOnClickListener(this)
        tv_phone_code.setOnClickListener(this)
    }
    private fun setTermsAndConditionsListener() {
        // The span starts at length minus 18, so the disclaimer string must have at least 18
        // characters, or setSpan gets a negative start.
        val fullString: String = context!!.resources.getString(R.string.str_disclaimer_wardrobe)
        val str: Spannable = SpannableString(fullString)

        // the last 18 characters of the disclaimer open the terms page
        str.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                // The view's own click listener runs after this for the same tap; it checks this flag.
                termsSpanTapped = true
                WebViewDialog(context!!, DynamicUrl.getInstance().termsAndConditionsUrl()).show()
            }

            // Draws the linked part in blue and underlined, so it looks like a link.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@WardrobeDetailsActivity, R.color.blue_color)
                ds.isUnderlineText = true
            }
        }, fullString.length - 18, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvTermsConditions.text = str
        // LinkMovementMethod is what sends touches on the span to its onClick; without it the span
        // could not be clicked.
        tvTermsConditions.movementMethod = LinkMovementMethod.getInstance()
    }
    /**
     * Opens the terms page from a tap outside the span. A blank URL shows an error toast instead
     * of an empty dialog.
     */
    private fun termsClicked() {
        val termsAndConditionsUrl = DynamicUrl.getInstance().termsAndConditionsUrl()
        if (termsAndConditionsUrl.isNotBlank()) {
            WebViewDialog(this, termsAndConditionsUrl).show()
        } else {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_buy -> {
                // A user who is not logged in gets no response here, not even a message.
                if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    if (isValid()) {
                        // Both values are converted to Long before comparing. With a balance of
                        // 500, a price of "450" goes to purchase and "600" opens the recharge
                        // dialog. A non-numeric coins value would throw here.
                        if (SingletonUserInfo.getInstance().getWalletBalance().toLong() >= wardrobeData.coins.toLong()) {
                            purchaseWardrobeItem()
                        } else {
                            MoEngageUtil.actionEventPurchase(null, wardrobeData._id, wardrobeData.name ?: "", wardrobeData.coins, "Failed", "Not Enough Balance")
                            Utils.showRechargeDialogWardrobe(context, wardrobeData)
                        }
                    }
                }
            }
            R.id.tv_terms_conditions -> {
                // If the span already opened the dialog, the flag is cleared and nothing else
                // happens. Otherwise the tap fell outside the span and termsClicked opens the
                // page.
                if (termsSpanTapped) {
                    termsSpanTapped = false
                } else {
                    termsClicked()
                }
            }

            R.id.iv_back_arrow -> {
                // The cancel event is logged only when outofstock is exactly "no". Sold-out or
                // null items close without logging.
                if (wardrobeData.outofstock == "no") {
                    MoEngageUtil.actionWardrobePurchase(wardrobeData.coins, "Cancelled", "User pressed back button")
                }
                finish()
            }

            R.id.tv_phone_code -> {
                val list = Utils.getCountryList(applicationContext)
                // The country picker opens only when a non-empty list is loaded.
                if (list.isNullOrEmpty().not()) {
                    CountryCustomDialog(this, list, object : ClickItemPosition {
                        override fun clickOnItem(position: Int, viewId: Int, data: Any?) {
                            // Each picked entry is cast to a string array, and its second element
                            // becomes the shown code with a "+" prefix.
                            tv_phone_code.text = "+" + (data as Array<String>)[1]
                        }
                    }).show()
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wardrobe_details)
        // Must come before initViews, which reads context, and before any toast or dialog that
        // uses it.
        context = this
        // The "data" extra is required. The !! operator throws if the activity starts without it,
        // and launch is the method that supplies it.
        wardrobeData = intent.getParcelableExtra("data")!!

        // wardrobeData must be assigned before this call, since initViews reads it and lateinit
        // throws if it is unset.
        initViews()
        setListeners()

        // show the placeholder image only when there are no photos
        if (wardrobeData.media != null && wardrobeData.media.size > 0) {
            tvNoImage.visibility = View.GONE
            viewpager.visibility = View.VISIBLE
            adapter = AdapterWardrobePhotos(this, wardrobeData.media)
            viewpager.adapter = adapter
            // Passing true lets the tab indicators update when the adapter's page count changes.
            tabLayout.setupWithViewPager(viewpager, true)
        } else {
            tvNoImage.visibility = View.VISIBLE
            viewpager.visibility = View.GONE
        }
    }
    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity, data : WardrobeList) {
            val intent = Intent(callingActivity, WardrobeDetailsActivity::class.java)
            intent.putExtra("data", data)
            callingActivity.startActivity(intent)
        }
    }
}
