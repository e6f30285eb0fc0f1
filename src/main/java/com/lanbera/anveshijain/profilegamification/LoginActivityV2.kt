/*
 * Signs a user in through one of several routes and routes them onward: phone or email with an
 * emailed or texted code, Facebook, Google through Firebase, or a Truecaller profile. Every route
 * clears and refills the shared loginHashMap right before its request, so the route that ran last
 * decides what is posted. Phone and email post an OTP request and hand the map to
 * OtpVerificationActivityV2. The social routes call loginWithSocial, which stores the token, user
 * details and content ids, fetches user stats, then opens the DOB check or the home screen.
 * onActivityResult hands each result on to the Facebook, Google and Truecaller handlers.
 */
package com.lanbera.anveshijain.profilegamification

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.RazrApplication
import com.lanbera.anveshijain.activity.ActivityDOBVerification
import com.lanbera.anveshijain.activity.HomeScreen
import com.lanbera.anveshijain.commonclasses.Appconstants
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.OnActionCompleted
import com.lanbera.anveshijain.models.Login
import com.lanbera.anveshijain.models.MsgType
import com.lanbera.anveshijain.models.ResponseData
import com.lanbera.anveshijain.models.sqlite.Likes
import com.lanbera.anveshijain.models.sqlite.Purchases
import com.lanbera.anveshijain.models.sqlite.Stickers
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.BranchUtil
import com.lanbera.anveshijain.utils.CountryCustomDialog
import com.lanbera.anveshijain.utils.CustomerUtil
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.lanbera.anveshijain.utils.SqliteDBHandler
import com.lanbera.anveshijain.utils.Utils
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueException
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import com.truecaller.android.sdk.clients.VerificationCallback
import com.truecaller.android.sdk.clients.VerificationDataBundle

import java.util.HashMap
import java.util.Locale

import retrofit2.Response

/**
 * The activity is its own radio-group and click listener, so one onCheckedChanged and one onClick
 * switch on view ids for every control wired in initCheckChangeListener and initOnClickListeners.
 */
class LoginActivityV2: AppCompatActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    val TAG = "LoginActivityV2"
    /**
     * Key used by getLoginVerificationCode for the referrer entry; callApiWithTrueCaller writes
     * the same key as a literal string.
     */
    val REFERRER_ID = "referrer_customer_id"
    private lateinit var mContext: Context
    /**
     * Request body shared by every login route; each route clears it before filling it, and the
     * OTP route passes this same map on to the next screen.
     */
    private val loginHashMap = HashMap<String, String>()
    /**
     * Created once in initViews. It is shown before each network request and cancelled or
     * dismissed in that request's callbacks.
     */
    private var customProgressBar: CustomProgressBar? = null

    private lateinit var rbEmail: RadioButton
    private lateinit var rbPhone: RadioButton
    private lateinit var radioGroup: RadioGroup
    private lateinit var layoutMobile: LinearLayout
    private lateinit var layoutMobileInput: RelativeLayout
    private lateinit var layoutTruecaller: LinearLayout
    private lateinit var tvDivider: TextView
    private lateinit var tvPhoneCode: TextView
    private lateinit var tvTacLabel: TextView
    private lateinit var etPhone: EditText
    private lateinit var etEmail: EditText
    private lateinit var btnNext: Button
    private lateinit var btnFacebookLogin: ImageButton
    private lateinit var btnGoogleLogin: ImageButton

    private var textWatcher: TextWatcher? = null
    lateinit var mGoogleSignInOptions: GoogleSignInOptions
    lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var firebaseAuth: FirebaseAuth
    private val screenName = LoginActivityV2::class.java.simpleName
    /**
     * Request code for the Google sign-in intent; onActivityResult only runs the Google branch
     * when the returned code equals it.
     */
    val RC_SIGN_IN = 1
    /**
     * Recreated on each Facebook attempt and null until the first one, so the safe call in
     * onActivityResult skips it before any Facebook login.
     */
    private var callbackManager: CallbackManager? = null
    private var accessToken: AccessToken? = null
    private var isLoggedIn = false

    /**
     * Receives the Truecaller profile outcome; it keeps the last profile so onVerificationRequired
     * can read its phone number.
     */
    private val sdkCallback: ITrueCallback = object : ITrueCallback {
        var trueProfile: TrueProfile? = null
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            this.trueProfile = trueProfile

            // The dialog is only shown while the activity is alive, because showing a window on a
            // finishing or destroyed activity fails.
            if (!isDestroyed && !isFinishing) customProgressBar?.show()
            initApiCall(trueProfile)
        }

        override fun onFailureProfileShared(trueError: TrueError) {
            // Type 1 shows the connection dialog, type 3 shows a fixed message, and the listed
            // types fall back to manual mobile entry; any other type is ignored.
            when(trueError.errorType) {
                1 ->  Utils.singleBtnMsgDialog(this@LoginActivityV2, getString(R.string.msg_internet_connection))
                3 -> Utils.singleBtnMsgDialog(this@LoginActivityV2, "Incorrect Key, please use another login method.")
                10, 4, 14, 15, 14, 5 -> visibilityManualMobileView(View.GONE)
            }
        }

        override fun onVerificationRequired(trueError: TrueError?) {
            // Starts verification for the stored profile's number with country code "IN"; progress
            // and results arrive in apiCallback.
            TruecallerSDK.getInstance().requestVerification("IN",
                    trueProfile!!.phoneNumber, apiCallback, this@LoginActivityV2)
        }
    }

    val apiCallback: VerificationCallback = object : VerificationCallback {
        override fun onRequestSuccess(requestCode: Int, extras: VerificationDataBundle?) {
            if (requestCode == 3) {
                extras?.getString("ttl")
            }
            if (requestCode == VerificationCallback.TYPE_MISSED_CALL_INITIATED) {
                extras?.getString("ttl")
            }
        }

        override fun onRequestFailure(requestCode: Int, e: TrueException) {
        }
    }

    /**
     * The order matters: setContentView must come before initViews, and initViews must run before
     * every later step, since they all touch its lateinit views or progress bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.printKeyHash(this.applicationContext)
        setContentView(R.layout.activity_login_v2)
        mContext = this@LoginActivityV2
        initViews()
        // Its success callback dismisses customProgressBar, which initViews has already created
        // above.
        callArtistConfigApi()
        initOnClickListeners()
        initTrueCallerSDKWithVisibility()
        initCheckChangeListener()
        initTextWatcher()
        initAddTextChangedListener()
        setupTextWebLinks()
        //google login
        configureGoogleSignIn()


    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name to analytics each time the activity returns to the foreground.
        Utils.setFirebaseAndGA(screenName)
    }

    /**
     * Re-initialises the SDK with the same options as initTrueCallerSDKWithVisibility but fixed
     * policy and terms strings; the Truecaller click handler calls it before each profile request.
     */
    private fun initTrueCallerSDK() {
        val trueScope = TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(128)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .privacyPolicyUrl("<<YOUR_PRIVACY_POLICY_LINK>>")
                .termsOfServiceUrl("<<YOUR_PRIVACY_POLICY_LINK>>")
                .footerType(256)
                .consentTitleOption(0)
                .sdkOptions(16)
                .build()

        TruecallerSDK.init(trueScope)
    }


    /**
     * Gated by the remote-config flag. When it is on and the SDK reports itself usable, the
     * Truecaller button replaces manual mobile entry; a failed init or an off flag leaves manual
     * entry showing, and the divider label differs between the two cases.
     */
    private fun initTrueCallerSDKWithVisibility() {
        if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isTruecallerEnable")) {
            try {
                val trueScope = TruecallerSdkScope.Builder(this, sdkCallback)
                        .consentMode(128)
                        .loginTextPrefix(0)
                        .loginTextSuffix(0)
                        .ctaTextPrefix(0)
                        .buttonShapeOptions(1024)
                        .privacyPolicyUrl(DynamicUrl.getInstance()?.privacyPolicyUrl())
                        .termsOfServiceUrl(DynamicUrl.getInstance()?.termsAndConditionsUrl())
                        .footerType(256)
                        .consentTitleOption(0)
                        .sdkOptions(16)
                        .build()
                TruecallerSDK.init(trueScope)
                if (TruecallerSDK.getInstance().isUsable) {
                    visibilityManualMobileView(View.VISIBLE)
                } else visibilityManualMobileView(View.GONE)

                tvDivider.text = "Social Login"
            } catch (e: Exception) {
                visibilityManualMobileView(View.GONE)
            }


        } else {
            tvDivider.text = "Other Platforms"
            visibilityManualMobileView(View.GONE)
        }

    }

    /**
     * Binds every lateinit view. Next starts grey and only turns active once the text watcher sees
     * valid input.
     */
    private fun initViews() {
        rbEmail = findViewById(R.id.rb_email)
        rbPhone = findViewById(R.id.rb_phone)
        radioGroup = findViewById(R.id.radio_group)
        layoutMobile = findViewById(R.id.layout_mobile)
        layoutMobileInput = findViewById(R.id.layout_input)
        layoutTruecaller = findViewById(R.id.layout_truecaller)
        tvDivider = findViewById(R.id.tv_divider)
        tvPhoneCode = findViewById(R.id.tv_phone_code)
        tvTacLabel = findViewById(R.id.tv_tac_label)
        etPhone = findViewById(R.id.et_phone)
        etEmail = findViewById(R.id.et_email)
        btnNext = findViewById(R.id.btn_next)
        btnFacebookLogin = findViewById(R.id.btn_facebook_login)
        btnGoogleLogin = findViewById(R.id.btn_google_login)
        btnNext.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        customProgressBar = CustomProgressBar(this@LoginActivityV2, "Loading")
    }

    private fun initCheckChangeListener() {
        radioGroup.setOnCheckedChangeListener(this)
    }

    //on Text change listener
    private fun initTextWatcher() {
        // One watcher serves both fields and tells them apart by comparing the incoming text's
        // hash with each field's current text hash. The first matching branch wins, so the phone
        // check runs first; text matching neither field leaves the button as it is.
        textWatcher = object : TextWatcher {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int,
                                           after: Int) {
                // beforeTextChanged sees the text before the edit and onTextChanged sees it after;
                // both re-evaluate the button.
                when (charSequence.hashCode()) {
                    etPhone.text.hashCode() -> setNextButton(charSequence.trim(), true)
                    etEmail.text.hashCode() ->  setNextButton(charSequence.trim(), false)
                }
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int,
                                       count: Int) {
                when (charSequence.hashCode()) {
                    etPhone.text.hashCode() -> setNextButton(charSequence.trim(), true)
                    etEmail.text.hashCode() ->  setNextButton(charSequence.trim(), false)
                }

            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    /**
     * Must run after initTextWatcher, since textWatcher is still null before then.
     */
    private fun initAddTextChangedListener() {
        etPhone.addTextChangedListener(textWatcher)
        etEmail.addTextChangedListener(textWatcher)
    }

    private fun initApiCall(trueProfile: TrueProfile) {
        callApiWithTrueCaller(trueProfile)
    }

    /**
     * Builds a Truecaller login body and posts it through loginWithSocial; any earlier contents of
     * loginHashMap are discarded.
     */
    private fun callApiWithTrueCaller(trueProfile: TrueProfile) {
        val mobileCode: String
        val mobile: String
        val phoneNumber = trueProfile.phoneNumber
        // Numbers longer than three characters are split after the third: "+919876543210" gives
        // mobile_code "+91" and mobile "9876543210", because indexOf finds the prefix at 0. Empty
        // or shorter numbers send both fields empty.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length > 3) {
            // the first three characters are taken as the country code
            mobileCode = phoneNumber.substring(0, 3)
            mobile = phoneNumber.substring(phoneNumber.indexOf(mobileCode) + 3)
        } else {
            mobileCode = ""
            mobile = ""
        }
        loginHashMap.clear()
        // Prefixing with "" turns a null profile field into the text "null" rather than omitting
        // the key.
        loginHashMap["email"] = "" + trueProfile.email
        loginHashMap["first_name"] = "" + trueProfile.firstName
        loginHashMap["last_name"] = "" + trueProfile.lastName
        loginHashMap["gender"] = "" + trueProfile.gender
        loginHashMap["identity"] = "truecaller"
        loginHashMap["mobile"] = "" + mobile
        loginHashMap["mobile_code"] = "" + mobileCode
        loginHashMap["truecaller_id"] = "" + trueProfile.signature
        loginHashMap["device_id"] = Utils.getDeviceId()
        loginHashMap["device_ip"] = Utils.getDeviceIpAddress(mContext)
        loginHashMap["segment_id"] = Appconstants.SEGMENT_ID
        val fcmId = Appconstants.FCM_ID
        // device_token is only sent when an FCM id has been stored; otherwise the key is left out.
        if (fcmId != null) {
            loginHashMap["device_token"] = fcmId
        }
        loginHashMap["platform"] = "android"
        // A stored referrer id is sent once and then blanked, so later logins on this device do
        // not repeat it.
        val referrerId = PPSharedPreference.getInstance().sharedPreferences.getString("referrer_id", "")!!
        if (referrerId.isNotEmpty()) {
            loginHashMap["referrer_customer_id"] = referrerId
            val editorID = PPSharedPreference.getInstance().sharedPreferences.edit()
            editorID.putString("referrer_id", "")
            editorID.apply()
        }
        loginWithSocial()
    }

    /**
     * Phone input is judged by its length only, email input by Utils.isValidEmail. Anything else,
     * including a phone-flagged value of invalid length, falls to the last branch, which disables
     * and greys the button.
     */
    private fun setNextButton(charSequence: CharSequence, isMobile: Boolean) {
        if (isMobile && Utils.isValidPhone(charSequence.length)) {
            btnNext.isClickable = true
            btnNext.isFocusable = true
            btnNext.isEnabled = true
            btnNext.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)

        } else if (!isMobile && Utils.isValidEmail(charSequence)) {
            btnNext.isClickable = true
            btnNext.isFocusable = true
            btnNext.isEnabled = true
            btnNext.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else {
            btnNext.isClickable = false
            btnNext.isFocusable = false
            btnNext.isEnabled = false
            btnNext.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        }
    }

    /**
     * VISIBLE shows the Truecaller button and hides manual entry and Next; any other value does
     * the reverse.
     */
    private fun visibilityManualMobileView(visibility: Int) {
        if (visibility == View.VISIBLE) {
            btnNext.visibility = View.GONE
            layoutMobileInput.visibility = View.GONE
            layoutTruecaller.visibility = View.VISIBLE
        } else {
            btnNext.visibility = View.VISIBLE
            layoutMobileInput.visibility = View.VISIBLE
            layoutTruecaller.visibility = View.GONE
        }
    }

    /**
     * Reads the group's checked id rather than the checkedId argument. Clearing the hidden field
     * fires the watcher with empty text, so a valid value left in the hidden field does not keep
     * Next enabled.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (group?.checkedRadioButtonId) {
            R.id.rb_email -> {
                layoutMobile.visibility = View.GONE
                etEmail.visibility = View.VISIBLE
                etPhone.text?.clear()
            }
            R.id.rb_phone -> {
                layoutMobile.visibility = View.VISIBLE
                etEmail.visibility = View.GONE
                etEmail.text?.clear()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_phone_code -> {
                val phoneCodeList = Utils.getCountryList(applicationContext)
                if (phoneCodeList.isNotEmpty()) {
                    val countryDialog = CountryCustomDialog(this, phoneCodeList, object : ClickItemPosition {
                        override fun clickOnItem(position: Int, typeData: Int, data: Any?) {
                            // Index 1 of the picked item is shown as the dialing code with a "+"
                            // prefix, and btn_next later sends that label text as mobile_code.
                            val phoneCode = "+" + (data as Array<*>)[1]
                            tvPhoneCode.text = phoneCode
                        }
                    })
                    countryDialog.show()
                }
            }

            R.id.btn_next -> {
                // The body depends on the checked radio button. If neither matches, only
                // identity-less data such as a referrer id is sent.
                loginHashMap.clear()
                when (radioGroup.checkedRadioButtonId) {
                    R.id.rb_phone -> {
                        loginHashMap["identity"] = "mobile"
                        loginHashMap["mobile"] = etPhone.text.toString().trim()
                        loginHashMap["mobile_code"] = tvPhoneCode.text.toString().trim()
                        loginHashMap["activity"] = "login"
                    }
                    R.id.rb_email -> {
                        loginHashMap["identity"] = "email"
                        // Email is trimmed and lowercased with the default locale before sending.
                        loginHashMap["email"] = etEmail.text.toString().trim().toLowerCase(Locale.getDefault())
                        loginHashMap["activity"] = "login"
                    }
                }
                getLoginVerificationCode()

            }

            R.id.btn_facebook_login -> {
                callFacebookLogin()
            }

            R.id.btn_google_login -> {
                callGoogleLogin()

            }

            R.id.layout_truecaller -> {
                // Double taps are ignored. The SDK is re-initialised on each tap and the profile
                // is only requested when it is usable; the result reaches sdkCallback after
                // onActivityResult passes it on.
                if (!Utils.isDoubleClick()) {
                    initTrueCallerSDK()
                    val truecallerSDK = TruecallerSDK.getInstance()
                    if(truecallerSDK.isUsable) TruecallerSDK.getInstance().getUserProfile(this@LoginActivityV2)
                }
            }
        }
    }

    /**
     * Any unexpired Facebook session is logged out first, so each attempt asks for permissions
     * again. A new callback manager is registered each time; the result comes later through
     * onActivityResult.
     */
    private fun callFacebookLogin() {
        if (!isDestroyed && !isFinishing) customProgressBar?.show()
        accessToken = AccessToken.getCurrentAccessToken()
        isLoggedIn = accessToken != null && !accessToken!!.isExpired
        if (isLoggedIn) {
            LoginManager.getInstance().logOut()
        }

        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { json, _ ->

                    loginHashMap.clear()
                    // Login only goes ahead when the profile returns a real email. A missing
                    // email, or the literal text "null", cancels the progress bar and logs out of
                    // Facebook.
                    if (json.has("email") && json.optString("email") != "null") {
                        val facebookEmail = json.optString("email")
                        loginHashMap["email"] = facebookEmail
                        loginHashMap["identity"] = "facebook"
                        val fbUserId = json.optString("id")
                        loginHashMap.put("facebook_id", fbUserId)
                        // login_type is read back by logMoEngageLogInAction to choose which
                        // analytics events to log.
                        PPSharedPreference.getInstance()?.sharedPreferences?.edit()?.putString("login_type", "facebook")?.apply()
                        loginWithSocial()
                    } else {
                        customProgressBar?.cancel()
                        LoginManager.getInstance().logOut()
                    }
                }
                val parameters = Bundle()
                // Asks the Graph API for these profile fields; only id and email are used above.
                parameters.putString("fields", "id,name,link,email,first_name,last_name,gender")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                customProgressBar?.cancel()

            }

            override fun onError(exception: FacebookException) {
                customProgressBar?.cancel()
            }


        })
    }

    /**
     * Signing out first makes the account chooser appear on every attempt instead of reusing the
     * last account.
     */
    private fun callGoogleLogin() {
        mGoogleSignInClient.signOut()

        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }
    /**
     * Every result goes to the Facebook callback manager when one exists. Google results are
     * handled only for RC_SIGN_IN, and Truecaller gets every result while its flag is on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        callbackManager?.onActivityResult(requestCode, resultCode, data)


        if (requestCode == RC_SIGN_IN) {

            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {

                // getResult throws ApiException when sign-in fails or is cancelled, which leads to
                // the failure toast.
                val acct: GoogleSignInAccount? = task.getResult(ApiException::class.java)

                acct?.apply {
                    firebaseAuthWithGoogle(this)
                }
            } catch (e: ApiException) {
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show();
            }


        }

        // Any exception from the Truecaller handling is swallowed, so it cannot block the other
        // handlers above.
        try {
            if (RazrApplication.mFirebaseRemoteConfig.getBoolean("isTruecallerEnable")) {
                TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data)
            }
        } catch (exception: Exception) {
        }

    }

    private fun initOnClickListeners() {
        tvPhoneCode.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnFacebookLogin.setOnClickListener(this)
        btnGoogleLogin.setOnClickListener(this)
        layoutTruecaller.setOnClickListener(this)
    }

    /**
     * Consumes any stored referrer id, then posts the OTP request with the current user token. The
     * next screen opens only when the HTTP code is 200 and the body's error flag is present and
     * false; otherwise the first server error message is shown.
     */
    private fun getLoginVerificationCode() {
        if (!isDestroyed && !isFinishing) customProgressBar?.show()
        val sharedPreferences = PPSharedPreference.getInstance().sharedPreferences
        val referrerId = sharedPreferences.getString("referrer_id", "")
        if (!referrerId.isNullOrEmpty()) {
            loginHashMap[REFERRER_ID] = referrerId
            val editorID = sharedPreferences.edit()
            editorID.putString("referrer_id", "")
            editorID.apply()
        }
        PostApiClient.get()?.run {
            this.sendOtpToUser(SingletonUserInfo.getInstance().userToken, loginHashMap)?.enqueue(object : RestCallBack<Login>() {
                override fun onResponseFailure(errorCode: Int, msg: String?) {
                    customProgressBar?.cancel()
                    Log.e(TAG, msg)
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                }

                override fun onResponseSuccess(response: Response<Login>?) {
                    customProgressBar?.cancel()
                    response?.let {
                        if (it.code() == 200 && it.body()?.error != null && !it.body()?.error!!) {
                            val otpIntent = Intent(mContext, OtpVerificationActivityV2::class.java)
                            // The same loginHashMap instance is attached as the "data" extra for
                            // the next screen.
                            otpIntent.putExtra("data", loginHashMap)
                            startActivity(otpIntent)
                        } else Toast.makeText(mContext, it.body()!!.error_messages[0], Toast.LENGTH_SHORT).show()
                    }
                }


            })
        }

    }

    /**
     * Replaces the cached likes, purchases and stickers with the lists from this login. Each
     * selector (1, 2, 14) is cleared and then given a single row, and the content id lists are
     * stored as JSON strings.
     */
    private fun saveDataIntoDB(data: ResponseData) {
        val json = Gson()
        val sLikeContentIds = json.toJson(data.metaids.like_content_ids)
        val sPurchaseContentIds = json.toJson(data.metaids.purchase_content_ids)
        SqliteDBHandler.getInstance().deleteAllData(1)
        SqliteDBHandler.getInstance().deleteAllData(2)
        val likes = Likes()
        likes.setLike_content_ids(sLikeContentIds)
        SqliteDBHandler.getInstance().insertData(1, likes)
        val purchase = Purchases()
        purchase.setPurchase_content_ids(sPurchaseContentIds)
        SqliteDBHandler.getInstance().insertData(2, purchase)
        SqliteDBHandler.getInstance().deleteAllData(14)
        val stickerObj =  Stickers(data.metaids.purchase_stickers)
        SqliteDBHandler.getInstance().insertData(14, stickerObj)
        // The wallet balance is only updated when the response carries coinsxp.
        data.coinsxp?.let {
            SingletonUserInfo.getInstance().setUpWalletBalance(""+data.coinsxp.coins)
        }
    }

    /**
     * Makes the two phrases inside the terms label clickable; each one opens its URL in a web
     * view.
     */
    private fun setupTextWebLinks() {
        val tvTermCondition = tvTacLabel.text.toString()
        val spannableString = SpannableString(tvTermCondition)
        spannableString.withClickableSpan("Terms & Conditions") { Utils.openWebView(this.applicationContext, DynamicUrl.getInstance()?.termsAndConditionsUrl(), getString(R.string.str_terms_conditions)) }
        spannableString.withClickableSpan("Privacy Policy") { Utils.openWebView(this.applicationContext, DynamicUrl.getInstance()?.privacyPolicyUrl(), getString(R.string.str_privacy_policy)) }

        tvTacLabel.text = spannableString
        tvTacLabel.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Spans the first occurrence of text. If text starts at 10, "Terms & Conditions" (18 chars)
     * covers 10 up to 28. If the phrase is missing, indexOf gives -1 and setSpan rejects the
     * range.
     */
    private fun SpannableString.withClickableSpan(text: String, onSpanClick: () -> Unit): SpannableString
    {
        val spanColor = ContextCompat.getColor(this@LoginActivityV2.applicationContext, R.color.tertiaryText)
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Cancels the widget's pending input events so its own click handling does not
                // also fire for this tap.
                widget.cancelPendingInputEvents()
                onSpanClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Draws the link underlined in the tertiary text colour each time it is drawn.
                ds.isUnderlineText = true
                ds.color = spanColor
            }
        }

        val startIndex = indexOf(text)

        setSpan(
                span,
                startIndex,
                startIndex + text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return this
    }

    /**
     * Requests an ID token for the web client id together with the email; firebaseAuthWithGoogle
     * needs that token to build its Firebase credential.
     */
    private fun configureGoogleSignIn() {
        firebaseAuth = FirebaseAuth.getInstance()
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                 .requestIdToken(getString(R.string.default_web_client_id))
                 .requestEmail()
                 .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)

    }

    /**
     * Exchanges the Google ID token for a Firebase credential. A failed exchange only shows a
     * toast, while the auth-state listener below starts the server login whenever a Firebase user
     * is present.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        val credential: AuthCredential = GoogleAuthProvider.getCredential(acct.idToken, null)


        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Toast.makeText(this@LoginActivityV2, "Google sign in failed:(", Toast.LENGTH_LONG).show()
                    }

                }
        firebaseAuth.addAuthStateListener {
            if (it.currentUser != null) {
                loginHashMap.clear()
                loginHashMap["email"] = it.currentUser?.email.toString()
                loginHashMap["identity"] = "google"
                loginHashMap["google_id"] = it.currentUser?.uid.toString()
                PPSharedPreference.getInstance()?.sharedPreferences?.edit()?.putString("login_type", "google")?.apply()

                loginWithSocial()

            }
        }
    }

    /**
     * Runs only while the activity is alive; otherwise nothing is sent. A login succeeds only when
     * the body exists, its error flag is false and status_code is 200. Other cases show the first
     * error message or a generic one and log the outcome.
     */
    private fun loginWithSocial() {
        if (!isDestroyed && !isFinishing) {
            customProgressBar?.show()
            //api call here
            PostApiClient.get()?.run {
                this.socialLogin(loginHashMap, "3.0.9")?.enqueue(object : RestCallBack<Login>(){
                    override fun onResponseFailure(errorCode: Int, msg: String?) {
                        customProgressBar?.dismiss()
                        Log.e(TAG, msg)
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                        logMoEngageLogInAction(false, "Failed", msg!!)
                    }

                    override fun onResponseSuccess(response: Response<Login>?) {
                        val login = response!!.body()
                        // Identity is read back from the request map to label the analytics events
                        // for this route.
                        val loginType = loginHashMap["identity"]

                        if (login != null) {
                            if (!login.error) {
                                if (login.status_code == 200) {
                                    Utils.sendEventGA(screenName, "Login via $loginType" , "Success")
                                    // The auth token and first-login flag are saved before
                                    // anything else reads the user session.
                                    PPSharedPreference.getInstance().sharedPreferences.edit().putString("auth_token", login.data.token).apply()
                                    PPSharedPreference.getInstance().sharedPreferences.edit().putBoolean("login_first_time", true).apply()
                                    // A returned reward is handed to HomeScreen's static fields so
                                    // the home screen can show it.
                                    login.data.reward?.let { HomeScreen.showRewards = true; HomeScreen.reward = it }
                                    SingletonUserInfo.getInstance().userDetails = login.data.customer
                                    saveDataIntoDB(login.data)

                                    if (login.data.metaids != null && !TextUtils.isEmpty(login.data.metaids.directline_room_id)) {
                                        PPSharedPreference.getInstance().sharedPreferences.edit().putString("room_id", login.data.metaids.directline_room_id).apply()
                                    }

                                    MoEngageUtil.setUserAttributes(applicationContext)
                                    val isNewUser = login.data?.new_user ?: throw NullPointerException()
                                    logMoEngageLogInAction(isNewUser, "Success","")

                                    BranchUtil.getInstance().login(login.data.customer._id)
                                    BranchUtil.getInstance().logLoginEvent(applicationContext, "Login", loginType)
                                    MoEngageUtil.deActivateAccount(applicationContext, login.data.re_loggedin)
                                    FirebaseAnalyticsUtil.actionLogin(loginType)

                                    // Navigation waits for the user-stats call and proceeds
                                    // whatever message type it returns.
                                    CustomerUtil.getUserStats(this@LoginActivityV2.mContext, login.data.token, object : OnActionCompleted {
                                        override fun actionCompleted(msgType: MsgType, message: String) {

                                            checkAgeVerificationAndProceed()

                                        }

                                    })

                                } else {
                                    Toast.makeText(mContext, login.error_messages[0], Toast.LENGTH_SHORT).show()
                                    val isNewUser = login.data?.new_user ?: throw NullPointerException()
                                    logMoEngageLogInAction(isNewUser, "Failed", "response status_code " + login.status_code)
                                }
                            } else {
                                Utils.singleBtnMsgDialog(this@LoginActivityV2, login.error_messages[0])
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show()
                            logMoEngageLogInAction(false, "Failed", "response body is NULL")
                            Utils.sendEventGA(screenName, "Login via $loginType" , "Error : " + response.message())
                            customProgressBar!!.dismiss()
                        }
                    }

                })
            }
        }

    }

    /**
     * Logs Google events when the stored login_type is "google" and Facebook events otherwise. A
     * Truecaller login, which writes no login_type, therefore logs under whichever value was last
     * stored, or Facebook when none was.
     */
    private fun logMoEngageLogInAction(isNewUser: Boolean, status:String, reason:String) {
        MoEngageUtil.newUser(applicationContext, isNewUser)
        if (PPSharedPreference.getInstance()?.sharedPreferences?.getString("login_type","") == "google") {
            if (isNewUser) MoEngageUtil.actionGoogleSignUp(status, reason) else MoEngageUtil.actionGoogleLogIn(status, reason)
        } else {
            if (isNewUser) MoEngageUtil.actionFacebookSignUp(status, reason) else MoEngageUtil.actionFacebookLogIn(status, reason)
        }
    }

    /**
     * Users with a stored DOB whose age in years is at least ActivityDOBVerification.MINIMUM_AGE
     * go to HomeScreen; everyone else, including users with no DOB, goes to the DOB screen.
     */
    private fun checkAgeVerificationAndProceed() {
        val intent = if (SingletonUserInfo.getInstance().userDetails != null && !TextUtils.isEmpty(SingletonUserInfo.getInstance().userDetails.dob)) {
            Utils.setAgeDifference(SingletonUserInfo.getInstance().userDetails.dob)
            val ageDiff = Utils.ageYearDiffFromCurrent(Utils.getYear(SingletonUserInfo.getInstance().userDetails.dob))
            if(ageDiff < ActivityDOBVerification.MINIMUM_AGE) {
                Intent(this@LoginActivityV2, ActivityDOBVerification::class.java)
            }else{
                Intent(this@LoginActivityV2, HomeScreen::class.java)
            }
        } else {
            Intent(this@LoginActivityV2, ActivityDOBVerification::class.java)
        }
        // These flags start the target on top of a cleared stack, and finish() below stops Back
        // from returning to login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        if (customProgressBar != null && customProgressBar!!.isShowing) {
            customProgressBar!!.dismiss()
        }
        finish()
    }

    /**
     * Fetches artist and app configuration and stores each part only when the status is 200 and
     * that part is present. Failures are ignored, and the progress bar is dismissed on success.
     */
    fun callArtistConfigApi() {
        ApiClient.get().getConfig("YOUR_ARTIST_ID", "android", "3.0.9")
                .enqueue(object : RestCallBack<Login>() {
                    override fun onResponseFailure(errorCode: Int, msg: String) {
                    }

                    override fun onResponseSuccess(response: Response<Login>) {
                        if (customProgressBar != null) {
                            customProgressBar!!.dismiss()
                        } else {
                            throw NullPointerException()
                        }
                        val responseOfArtistConfig = response.body()
                        if (responseOfArtistConfig != null) {
                            if (responseOfArtistConfig.status_code == 200) {
                                if (responseOfArtistConfig.data != null) {
                                    if (responseOfArtistConfig.data.artistconfig!= null){
                                        SingletonUserInfo.getInstance().setArtistConfigDetails(responseOfArtistConfig.data.artistconfig)
                                    }
                                    if (responseOfArtistConfig.data.app_config!=null) SingletonUserInfo.getInstance().setAppConfig(responseOfArtistConfig.data.app_config)
                                }
                                return
                            }
                        }
                    }
                })

    }

}
