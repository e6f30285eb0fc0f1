/*
 * Runs the sign-in chooser screen. Its buttons lead to Google or Facebook social login, an email
 * login screen, a sign-up screen, or straight to the home screen. On the Google path, loginGoogle
 * starts the Google picker, onActivityResult turns the chosen account into a Firebase credential,
 * and the Firebase auth-state listener then fills loginHash with the signed-in user's profile. On
 * the Facebook path, loginFacebook clicks a LoginButton from code, and a Graph "me" request fills
 * the same loginHash. Both paths end in callLogin, which posts the map to the backend. On success
 * it stores the token, user details and content ids, logs analytics, opens HomeScreen and
 * finishes. init must run in onCreate before onStart, because onStart registers mAuthListener on
 * mAuth.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.MetaIds;
import com.lanbera.anveshijain.models.ResponseData;
import com.lanbera.anveshijain.models.sqlite.Likes;
import com.lanbera.anveshijain.models.sqlite.Purchases;
import com.lanbera.anveshijain.models.sqlite.Stickers;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.DevUtil;
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * One onClick serves every button on the screen, choosing the action by view id.
 */
public class LoginSignupActivity extends RazrActivity implements View.OnClickListener{
    public static final String TAG = "LoginFragment";
    /**
     * Request code for the Google sign-in intent; onActivityResult checks for it before reading a
     * Google result.
     */
    public static final int RC_SIGN_IN = 0;
    public ScrollView svScrollview;
    public LinearLayout linearAuthLogin;
    public TextView tvBtnLogin, tvForget, tvTitleLogin, tvAccount, tvSwitch;
    public ImageView ivEmail, ivPassword, ivPasswordEye;
    /**
     * Held as plain View because they are only used as click targets.
     */
    public View ivAuthGoogle, ivAuthFacebook ,tvSkip,llEmail ;
    public LinearLayout linearSwitchLogin, linearEmail, linearEtEmail, linearPassword, linearEtPassword;
    public EditText etEmail, etPassword;
    /**
     * Created in init; it receives every activity result in onActivityResult, so the Facebook SDK
     * can finish its login and call the callback registered in loginFacebook.
     */
    public CallbackManager callbackManager;
    public Context context;

    //google
    public static GoogleApiClient mGoogleApiClient;
    /**
     * Set in init; onStart and onStop add and remove mAuthListener on it, and
     * firebaseAuthWithGoogle signs in through it.
     */
    public static FirebaseAuth mAuth;
    /**
     * Called whenever the Firebase auth state changes. It only acts when a user is signed in, and
     * then builds the Google request and calls callLogin.
     */
    public FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Filled from Utils.getDeviceId in init and sent as device_id by both social paths.
     */
    public String deviceId ;
    /**
     * Keys of loginHash, the request body for the social-login call.
     */
    public static final String REFERRER_ID = "referrer_customer_id";
    public static final String IMAGE_URL = "profile_pic_url";
    public static final String DEVICE_ID = "device_id";
    public static final String FCM_ID = "fcm_id";

    public static final String SEGMENT_ID = "segment_id";
    public static final String PLATFORM = "platform";
    /**
     * Starts as "Email" and is set to "google" or "facebook" before each call and on each failure.
     * It labels the GA events and chooses the event family in logMoEngageLogInAction, where any
     * value other than "google" takes the Facebook branch.
     */
    public String loginSource = "Email";
    public String device_id;
    public String username;
    public String password;
    public static final String EMAIL = "email";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    public static final String PASSWORD = "password";
    public static final String IDENTITY = "identity";
    public static final String GOOGLE_ID = "google_id";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String GENDER = "gender";


    /**
     * One request map shared by both paths. Each fill starts with clear(), so a key from an
     * earlier attempt, such as facebook_id, does not end up in a Google request.
     */
    public HashMap<String, String> loginHash = new HashMap<>();
    /**
     * Created on first use by showProgressBar and reused after that.
     */
    public CustomProgressBar progressBar;
    /**
     * Used as the GA category and as the screen name reported in onResume.
     */
    public String screenName = "Login Screen";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before initViews, because findViewById looks up views in it.
        // Listeners are attached after the views are found, and init runs last to build the auth
        // clients.
        setContentView(R.layout.activity_login_signup);
        initViews();
        setListeners();
        init();
    }

    /**
     * initialization views
     */
    private void initViews() {
        ivAuthGoogle = findViewById(R.id.ll_google);
        ivAuthFacebook =  findViewById(R.id.ll_facebook);
        tvSwitch = findViewById(R.id.tv_signup);
        tvSkip = findViewById(R.id.tv_skip);
        llEmail = findViewById(R.id.ll_email);
    }

    /**
     * initialization click listeners
     */
    private void setListeners() {
        // Each of these five views routes its tap to onClick.
        tvSwitch.setOnClickListener(this);
        ivAuthGoogle.setOnClickListener(this);
        ivAuthFacebook.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        llEmail.setOnClickListener(this);

    }

    /**
     * to goto sign up page
     */
    private void gotoSignupPage() {
        startActivity(new Intent(this, SignupActivity.class));
    }

    /**
     * check validation
     */
    private boolean checkValidation() {
        // Reads the trimmed fields into the username and password members. It checks, in order, an
        // empty email, the email format, then an empty password; the first failure sets an error
        // on its field and returns false. A pass clears both error texts.
        username = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            TextViewUtils.setErrorText(etEmail,
                    context.getResources().getString(R.string.msg_enter_email_address), true);
            return false;
        } else if (!Utils.isValidEmail(username)) {
            TextViewUtils.setErrorText(etEmail, context.getResources().
                    getString(R.string.msg_invalid_email), true);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            TextViewUtils.setErrorText(etPassword,
                    context.getResources().getString(R.string.msg_enter_password), true);
            return false;
        } else {
            TextViewUtils.setErrorText(etPassword, null, true);
            TextViewUtils.setErrorText(etEmail, null, true);
            return true;
        }
    }

    /**
     * show password or hide password
     */
    private void showHidePassword(View view, EditText editText) {
        // Flips the selected state of the eye icon; selected means the password is shown as plain
        // text.
        view.setSelected(view.isSelected() ? false : true);
        // With empty text the transformation is not changed, even though the selection state
        // flipped above.
        if (editText != null && editText.getText().toString().length() > 0) {
            if (view.isSelected()) {
                editText.setTransformationMethod(null);
                // Puts the caret back at the end of the text after the display mode changes.
                editText.setSelection(editText.length());
            } else {
                editText.setTransformationMethod(new PasswordTransformationMethod());
                editText.setSelection(editText.length());
            }
        }
    }

    private void showProgressBar() {
        // Only one dialog instance is ever created here; each call shows that same dialog.
        if (progressBar == null) {
            progressBar = new CustomProgressBar(context, "");
        }
        progressBar.show();
    }

    private void dismissProgressBar() {
        // Dismisses only when showing, so later calls from other callbacks do nothing.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase also calls the listener once when it is registered. A user who is already
        // signed in to Firebase therefore starts a backend login as soon as the screen starts.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The auto-managed client is tied to this activity, so it is not kept past destroy.
        mGoogleApiClient = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener while stopped keeps auth changes in the background from calling
        // callLogin.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * set up the Facebook and Google sign-in clients and the Firebase auth listener
     */
    private void init() {
        // Resets the "from_gide" preference to false each time this screen is created.
        PPSharedPreference.getInstance().getSharedPreferences().edit().
                putBoolean("from_gide", false).apply();

        deviceId = Utils.getDeviceId();
        callbackManager = CallbackManager.Factory.create();
        // The FCM token can be null here; both request builders add fcm_id only when it is
        // non-null.
        Appconstants.FCM_ID = FirebaseInstanceId.getInstance().getToken();
        mAuth = FirebaseAuth.getInstance();
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        // enableAutoManage ties the client's connection to this activity's lifecycle. The sign-in
        // options ask for an ID token for the web client id, which firebaseAuthWithGoogle later
        // needs.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                String logMessage = "onConnectionFailed: " + connectionResult.getErrorMessage();
            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        mGoogleApiClient.connect();
        // This listener is the only place where the Google path reaches callLogin;
        // firebaseAuthWithGoogle handles only failures.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // A null user means signed out, and that state is ignored.
                if (user != null) {
                    // User is signed in
                    String userName = user.getDisplayName();
                    String mEmail = user.getEmail();
                    Uri photoUrl = user.getPhotoUrl();
                    // Touches the dialog only while the activity is not finishing.
                    if (!isFinishing()) {
                        dismissProgressBar();
                    }
                    String logMessage = "onAuthStateChanged:signed_in:" + userName + "/" + mEmail + "/" + photoUrl;
                    loginHash.clear();
                    loginHash.put(EMAIL, mEmail);
                    // Password, last name and gender are sent empty for a Google login.
                    loginHash.put(PASSWORD, "");
                    loginHash.put(FIRST_NAME, userName);
                    loginHash.put(LAST_NAME, "");
                    loginHash.put(GENDER, "");
                    loginHash.put(IDENTITY, "google");
                    // String.valueOf of a null Uri gives the text "null", so a user without a
                    // photo sends profile_pic_url as "null".
                    loginHash.put(IMAGE_URL, String.valueOf(photoUrl));
                    loginHash.put(GOOGLE_ID, user.getUid());
                    loginHash.put(DEVICE_ID, deviceId);
                    loginHash.put(SEGMENT_ID, Appconstants.SEGMENT_ID);
                    if (Appconstants.FCM_ID != null) {
                        loginHash.put(FCM_ID, Appconstants.FCM_ID);
                    }
                    loginHash.put(PLATFORM, "android");

                    // The referrer id is used once. It is read, added to the request, then reset
                    // to "" so a later login does not send it again.
                    String referrerId = PPSharedPreference.getInstance().getSharedPreferences().getString("referrer_id", "");
                    if (!referrerId.isEmpty()) {
                        loginHash.put(REFERRER_ID, referrerId);
                        SharedPreferences.Editor editor = PPSharedPreference.getInstance().getSharedPreferences().edit();
                        editor.putString("referrer_id", "");
                        editor.apply();
                    }
                    // When offline the request is skipped; only the failure is logged and a toast
                    // is shown.
                    if (Utils.isNetworkAvailable(context)) {
                        // Stores the login type before the request is made.
                        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("login_type", "google").apply();
                        loginSource = "google";
                        callLogin(loginHash);
                    } else {
                        dismissProgressBar();
                        loginSource = "google";
                        MoEngageUtil.actionGoogleLogIn("Failed", "Api not called because of no internet");
                        Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * log the login or sign-up result to MoEngage and Branch
     */
    private void logMoEngageLogInAction(boolean isNewUser, String status, String errorReason) {
        // Reports the new-user flag, then picks one of four MoEngage events by source and new-user
        // flag. New users also get a Branch registration event, and returning users a login event.
        // For example, loginSource "facebook" with isNewUser true gives actionFacebookSignUp plus
        // a "Registration" event.
        MoEngageUtil.newUser(getApplicationContext(), isNewUser);
        if (loginSource.equals("google")) {
            if (isNewUser) {
                MoEngageUtil.actionGoogleSignUp(status, errorReason);
                BranchUtil.getInstance().logRegistrationEvent(getApplicationContext(), "Registration", loginSource);
            } else {
                MoEngageUtil.actionGoogleLogIn(status, errorReason);
                BranchUtil.getInstance().logLoginEvent(getApplicationContext(), "Login", loginSource);
            }
        } else {
            if (isNewUser) {
                MoEngageUtil.actionFacebookSignUp(status, errorReason);
                BranchUtil.getInstance().logRegistrationEvent(getApplicationContext(), "Registration", loginSource);
            } else {
                MoEngageUtil.actionFacebookLogIn(status, errorReason);
                BranchUtil.getInstance().logLoginEvent(getApplicationContext(), "Login", loginSource);
            }
        }
    }

    /**
     * login to facebook
     */
    public void loginFacebook() {
        // Creates a LoginButton that is never added to the layout and asks for public_profile and
        // email. It registers the callback on callbackManager, then clicks the button from code to
        // start the Facebook login. The result comes back through onActivityResult.
        showProgressBar();
        LoginButton loginButton = new LoginButton(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                String resultMessage = "fb result " + result.getAccessToken().getToken();
                // After Facebook login succeeds, a Graph "me" request fetches the profile fields
                // listed below, and its callback builds the request.
                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                        if (object != null) {
                            String logMessage = "json of fb " + graphResponse;
                            loginHash.clear();
                            // An email is required: the key must be present and not the text
                            // "null". Otherwise the user is asked to allow email sharing and is
                            // logged out of Facebook, so the next attempt asks again.
                            if (object.has(EMAIL) && object.optString(EMAIL) != null && !object.optString(EMAIL).equals("null")) {
                                loginHash.put(EMAIL, object.optString(EMAIL));
                                loginHash.put(FIRST_NAME, object.optString(FIRST_NAME));
                                loginHash.put(LAST_NAME, object.optString(LAST_NAME));
                                loginHash.put(GENDER, object.optString(GENDER));
                                loginHash.put(PASSWORD, "");
                                loginHash.put(IDENTITY, "facebook");
                                // The Graph "id" field becomes facebook_id.
                                loginHash.put(FACEBOOK_ID, object.optString("id"));
                                loginHash.put(DEVICE_ID, deviceId);
                                loginHash.put(SEGMENT_ID, Appconstants.SEGMENT_ID);
                                if (Appconstants.FCM_ID != null) {
                                    loginHash.put(FCM_ID, Appconstants.FCM_ID);
                                }
                                loginHash.put(PLATFORM, "android");

                                // Same one-time referrer handling as on the Google path.
                                String referrerId = PPSharedPreference.getInstance().getSharedPreferences().getString("referrer_id", "");
                                if (!referrerId.isEmpty()) {
                                    loginHash.put(REFERRER_ID, referrerId);
                                    SharedPreferences.Editor editor = PPSharedPreference.getInstance().getSharedPreferences().edit();
                                    editor.putString("referrer_id", "");
                                    editor.apply();
                                }
                                // Offline handling matches the Google path, with an extra GA
                                // event.
                                if (Utils.isNetworkAvailable(context)) {
                                    PPSharedPreference.getInstance().getSharedPreferences().edit().putString("login_type", "facebook").apply();
                                    loginSource = "facebook";
                                    callLogin(loginHash);
                                } else {
                                    dismissProgressBar();
                                    loginSource = "facebook";
                                    MoEngageUtil.actionFacebookLogIn("Failed", "Api not called because no internet");
                                    Utils.sendEventGA(screenName, "Login via Facebook", "Error : No Internet");
                                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dismissProgressBar();
                                Utils.singleBtnMsgDialog(LoginSignupActivity.this,
                                        getString(R.string.activity_login_msg_allow_email_from_facebook));
                                LoginManager.getInstance().logOut();
                            }
                        } else {
                            // A null Graph object stops the flow with a generic error toast.
                            dismissProgressBar();
                            Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The fields parameter controls which profile keys appear in the object read
                // above; executeAsync delivers that object to onCompleted.
                parameters.putString("fields", "id,name,link,email,first_name,last_name,gender");
                request.setParameters(parameters);
                request.executeAsync();
                String successMessage = "Success result " + result;
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login dismisses the dialog and logs the cancellation; no
                // request is sent.
                dismissProgressBar();
                loginSource = "facebook";
                MoEngageUtil.actionFacebookLogIn("Cancelled", "onCancel Called");
                Utils.sendEventGA(screenName, "Login via Facebook", "Cancelled");
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                dismissProgressBar();
                loginSource = "facebook";
                MoEngageUtil.actionFacebookLogIn("Failed", e.getMessage());
                Utils.sendEventGA(screenName, "Login via Facebook", "Error : " + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                String errorMessage = "fb error 2 " + e.getMessage();
                // The logout is wrapped so that an exception there is caught and printed instead
                // of escaping onError.
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        });
        // Starts the Facebook login as if the button had been tapped.
        loginButton.callOnClick();
    }

    /**
     * start Google sign-in
     */
    public void loginGoogle() {
        // The dialog is shown first and stays up until onActivityResult or the auth callbacks
        // dismiss it.
        showProgressBar();
        if (Utils.isNetworkAvailable(context)) {
            // Signs out of the last Google account when the client is connected, so the picker
            // asks for an account again instead of reusing it.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            dismissProgressBar();
            Utils.sendEventGA(screenName, "Lgin via Google", "Error : No Internet");
            Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK gets every result above; only results with RC_SIGN_IN are read as
        // Google sign-in here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null or failed result dismisses the dialog and shows a generic error.
            if (result != null && result.isSuccess()) {
                Utils.sendEventGA(screenName, "Login via Google", "Success");
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    // Hands the account to Firebase. The backend login follows later, from
                    // mAuthListener, once Firebase reports the signed-in user.
                    firebaseAuthWithGoogle(account);
                } else {
                    dismissProgressBar();
                    Utils.sendEventGA(screenName, "Login via Google", "Error : Authentication failed");
                    Toast.makeText(this, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                dismissProgressBar();
                Toast.makeText(this, R.string.str_something_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        String logMessage = "firebaseAuthWithGoogle:" + acct.getId();

        // Builds a Firebase credential from the Google ID token alone; the access-token argument
        // is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success needs no action here, since mAuthListener handles the signed-in
                        // user. Only a failure is logged, reported to GA and shown as a toast.
                        if (!isFinishing()) {
                            dismissProgressBar();
                        }
                        String completeMessage = "signInWithCredential:onComplete:" + task.isSuccessful();
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(LoginSignupActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            Utils.sendEventGA(screenName, "Login via Google", "Authentication failed");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Chooses the action by the tapped view's id.
        switch (view.getId()) {
            case R.id.ll_google:
                loginGoogle();
                break;
            case R.id.ll_facebook:
                loginFacebook();
                break;
            case R.id.tv_signup:
                gotoSignupPage();
                break;
            case R.id.iv_password_eye:
                showHidePassword(view, etPassword);
                break;
            case R.id.tv_skip:
                // Opens HomeScreen without finishing, so Back returns to this screen.
                startActivity(new Intent(this, HomeScreen.class));
                break;
            case R.id.ll_email:
                // Calls DevUtil.copyPushToken, then opens the email LoginActivity.
                DevUtil.copyPushToken();
                startActivity(new Intent(LoginSignupActivity.this, LoginActivity.class));
                break;
        }
    }

    /**
     * report the screen name to Firebase and Google Analytics
     */
    @Override
    public void onResume() {
        // Reports the screen name before the superclass onResume runs.
        Utils.setFirebaseAndGA(screenName);
        super.onResume();
    }


    private void callLogin(HashMap<String, String> hashMap) {
        // Sends the same map for both providers; the second argument is passed as given. Results
        // come back to the RestCallBack on success or failure.
        PostApiClient.get().socialLogin(hashMap, "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseSuccess(Response<Login> response) {
                dismissProgressBar();
                Login loginResponse = response.body();
                // A null body is logged as a failure with the new-user flag false.
                if (loginResponse != null) {
                    if (loginResponse.error) {
                        // A response flagged as an error shows its first error message in a
                        // dialog.
                        Utils.singleBtnMsgDialog(LoginSignupActivity.this, loginResponse.error_messages[0]);
                    } else {
                        // A status other than 200 without the error flag is only logged; the
                        // dialog is already gone and no message is shown.
                        if (loginResponse.status_code == 200) {
                            Utils.sendEventGA(screenName, "Login via " + loginSource, "Success");
                            // The auth token and the login_first_time flag are stored for later
                            // screens.
                            PPSharedPreference.getInstance().getSharedPreferences().edit()
                                    .putString("auth_token", loginResponse.data.token).apply();
                            // this is fresh login
                            PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("login_first_time", true).apply();
                            MetaIds metaIds = loginResponse.data.metaids;
                            // room_id is written only when metaids exists and the room id is
                            // non-empty; otherwise any earlier stored value is kept.
                            if (metaIds != null && !TextUtils.isEmpty(metaIds.directline_room_id)) {
                                PPSharedPreference.getInstance().getSharedPreferences().edit().putString("room_id", loginResponse.data.metaids.directline_room_id).apply();
                            }
                            if (response.body() != null && response.body().data != null && response.body().data.reward != null) {
                                //Store the reward on the Home Screen
                                HomeScreen.reward = response.body().data.reward;
                            }
                            // Fills the user singleton with the customer record and its mobile and
                            // email verification flags.
                            SingletonUserInfo.getInstance().setUserDetails(loginResponse.data.customer);
                            SingletonUserInfo.getInstance().setIsMobileVerified(loginResponse.data.customer.mobile_verified);
                            SingletonUserInfo.getInstance().setIsEmailVerified(loginResponse.data.customer.email_verified);
                            // Replaces the locally stored likes, purchases, stickers and wallet
                            // balance with the response data.
                            saveDataIntoDB(loginResponse.data);

                            try {
                                // Removing the listener before leaving keeps the still-signed-in
                                // Firebase user from starting another login before onStop runs.
                                if (mAuthListener != null) {
                                    mAuth.removeAuthStateListener(mAuthListener);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(LoginSignupActivity.this, HomeScreen.class);
                            // CLEAR_TOP with NEW_TASK opens HomeScreen, and finish() below removes
                            // this screen so Back does not return to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            MoEngageUtil.setUserAttributes(LoginSignupActivity.this.getApplicationContext());
                            // Analytics run after HomeScreen is started, using the server's
                            // new_user and re_loggedin flags and the customer id.
                            logMoEngageLogInAction(loginResponse.data.new_user, "Success", "");
                            BranchUtil.getInstance().login(loginResponse.data.customer._id);
                            MoEngageUtil.deActivateAccount(LoginSignupActivity.this.getApplicationContext(),loginResponse.data.re_loggedin);
                            FirebaseAnalyticsUtil.actionLogin(loginSource);
                            finish();
                        } else {
                            logMoEngageLogInAction(loginResponse.data.new_user, "Failed", "response status_code " + loginResponse.status_code);
                        }
                    }
                } else {
                    logMoEngageLogInAction(false, "Failed", "response status_code response body null");
                    Utils.sendEventGA(screenName, "Login via " + loginSource, "Error : " + response.message());
                }
            }

            @Override
            public void onResponseFailure(int responseCode, String errorMessage) {
                // A network or server failure logs with new-user false, shows the error text in a
                // toast and logs out of Facebook. The logout happens on both paths and is wrapped
                // in try.
                dismissProgressBar();
                logMoEngageLogInAction(false, "Failed", errorMessage);
                Utils.sendEventGA(screenName, "Login via " + loginSource, "Error : " + errorMessage);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gson turns the like and purchase id lists into JSON strings. Each local table is emptied and
     * then gets one new row; deleteAllData and insertData use the same id for each type: 1 for
     * Likes, 2 for Purchases and 14 for Stickers.
     */
    private void saveDataIntoDB(ResponseData data) {
        Gson gson = new Gson();
        String likeContentIds = gson.toJson(data.metaids.like_content_ids);
        String purchaseContentIds = gson.toJson(data.metaids.purchase_content_ids);

        //Empty Like and Purchase and insert fresh Data in DB
        SqliteDBHandler.getInstance().deleteAllData(1);
        SqliteDBHandler.getInstance().deleteAllData(2);

        Likes likes = new Likes();
        likes.setLike_content_ids(likeContentIds);
        SqliteDBHandler.getInstance().insertData(1, likes);
        Purchases pur = new Purchases();
        pur.setPurchase_content_ids(purchaseContentIds);
        SqliteDBHandler.getInstance().insertData(2, pur);

        // The sticker ids are kept as the server's string and passed straight into Stickers.
        SqliteDBHandler.getInstance().deleteAllData(14);
        String stickerIds=data.metaids.purchase_stickers;
        Stickers stickers =new Stickers(stickerIds);
        SqliteDBHandler.getInstance().insertData(14, stickers);

        // insert wallet balance data
        if (data.coinsxp!=null){
            // The coin count is turned into a string by concatenating it with "", so 150 coins
            // becomes "150".
            SingletonUserInfo.getInstance().setUpWalletBalance(""+data.coinsxp.coins);
        }
    }
}
