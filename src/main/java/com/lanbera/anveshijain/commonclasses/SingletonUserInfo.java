package com.lanbera.anveshijain.commonclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.models.AppConfig;
import com.lanbera.anveshijain.models.ArtistConfig;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.utils.MiscUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The signed-in customer and the artist's configuration. Everything is kept in the app's
 * preferences (objects as JSON), so it survives a restart; clearUserDetails() forgets the customer
 * on logout and keeps the artist's data.
 */
public class SingletonUserInfo {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String USER_DETAILS = "user_details";
    private static final String WALLET_BALANCE = "wallet_balance";
    private static final String EMAIL_VERIFIED = "is_email_verified";
    private static final String MOBILE_VERIFIED = "is_mobile_verified";
    private static final String VERIFIED_EMAIL = "verified_email_address";
    private static final String VERIFIED_MOBILE = "verified_mobile_num";
    private static final String TNC_ACCEPTANCE = "tnc_acceptance";
    private static final String TNC_ACCEPTANCE_VERSION = "tnc_acceptance_version";
    private static final String INTERNAL_USER = "internal_user";
    private static final String CUSTOMER_EPU = "customer_epu";
    private static final String ARTIST_CONFIG = "artist_config";
    private static final String APP_CONFIG = "app_config";
    private static final String REWARD_PROGRAM = "reward_program";
    private static final String BUCKET_LIST = "bucket_list";

    private static SingletonUserInfo instance;

    private final Context context;
    private UserData userDetails;
    private ArtistConfig artistConfig;
    private AppConfig appConfig;
    private ArrayList<BucketDetails> bucketDataList;

    private SingletonUserInfo(Context context) {
        this.context = context;
        userDetails = read(USER_DETAILS, UserData.class);
        artistConfig = read(ARTIST_CONFIG, ArtistConfig.class);
        appConfig = read(APP_CONFIG, AppConfig.class);
        bucketDataList = read(BUCKET_LIST, new TypeToken<ArrayList<BucketDetails>>() {
        }.getType());
    }

    /**
     * One instance per application: a new application context (a new process) loads afresh
     * from the preferences.
     */
    public static synchronized SingletonUserInfo getInstance() {
        if (instance == null || instance.context != RazrApplication.getAppContext()) {
            instance = new SingletonUserInfo(RazrApplication.getAppContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PPSharedPreference.getInstance().getSharedPreferences();
    }

    private <T> T read(String key, Type type) {
        String json = prefs().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MiscUtils.getGsonInstance().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, MiscUtils.getGsonInstance().toJson(value)).apply();
        }
    }

    /**
     * The token the login calls returned, "" for a guest.
     */
    public String getUserToken() {
        String token = prefs().getString(AUTH_TOKEN, "");
        return token != null ? token : "";
    }

    public boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getUserToken());
    }

    public UserData getUserDetails() {
        return userDetails;
    }

    /**
     * Also takes over the customer's verified email and mobile, which the setters below change
     * in the customer too, and the terms version the customer accepted.
     */
    public void setUserDetails(UserData userDetails) {
        this.userDetails = userDetails;
        write(USER_DETAILS, userDetails);
        if (userDetails != null) {
            setIsEmailVerified(userDetails.email_verified);
            setIsMobileVerified(userDetails.mobile_verified);
            setVerifiedEmailAddress(userDetails.email_verified ? userDetails.email : null);
            setVerifiedMobileNum(userDetails.mobile_verified ? userDetails.mobile : null);
            setTncAcceptanceVersion(userDetails.activity_version);
        }
    }

    /**
     * The coins balance as text; "0" until the server has told one.
     */
    public String getWalletBalance() {
        return prefs().getString(WALLET_BALANCE, "0");
    }

    public void setUpWalletBalance(String balance) {
        prefs().edit().putString(WALLET_BALANCE, balance).apply();
    }

    public boolean getIsEmailVerified() {
        return prefs().getBoolean(EMAIL_VERIFIED, false);
    }

    public void setIsEmailVerified(boolean verified) {
        prefs().edit().putBoolean(EMAIL_VERIFIED, verified).apply();
        if (userDetails != null) {
            userDetails.email_verified = verified;
            write(USER_DETAILS, userDetails);
        }
    }

    public boolean getIsMobileVerified() {
        return prefs().getBoolean(MOBILE_VERIFIED, false);
    }

    public void setIsMobileVerified(boolean verified) {
        prefs().edit().putBoolean(MOBILE_VERIFIED, verified).apply();
        if (userDetails != null) {
            userDetails.mobile_verified = verified;
            write(USER_DETAILS, userDetails);
        }
    }

    public String getVerifiedEmailAddress() {
        return prefs().getString(VERIFIED_EMAIL, null);
    }

    public void setVerifiedEmailAddress(String email) {
        prefs().edit().putString(VERIFIED_EMAIL, email).apply();
    }

    public String getVerifiedMobileNum() {
        return prefs().getString(VERIFIED_MOBILE, null);
    }

    public void setVerifiedMobileNum(String mobile) {
        prefs().edit().putString(VERIFIED_MOBILE, mobile).apply();
    }

    /**
     * Whether the customer accepted the current terms and policies.
     */
    public boolean getTncAcceptance() {
        return prefs().getBoolean(TNC_ACCEPTANCE, false);
    }

    public void saveTncAcceptance(boolean accepted) {
        prefs().edit().putBoolean(TNC_ACCEPTANCE, accepted).apply();
    }

    /**
     * The policy version the customer last accepted, as the server reports it; "" if unknown.
     */
    public String getTncAcceptanceVersion() {
        return prefs().getString(TNC_ACCEPTANCE_VERSION, "");
    }

    public void setTncAcceptanceVersion(String version) {
        prefs().edit().putString(TNC_ACCEPTANCE_VERSION, version).apply();
    }

    /**
     * Staff accounts, which may take screenshots of the app. Nothing in the app sets the flag, so
     * it reads false.
     */
    public boolean isInternalUser() {
        return prefs().getBoolean(INTERNAL_USER, false);
    }

    /**
     * Customers flagged for mobile verification after they spend coins. Nothing in the app sets
     * the flag, so it reads false.
     */
    public boolean isCustomerEPU() {
        return prefs().getBoolean(CUSTOMER_EPU, false);
    }

    /**
     * Logout: forgets the token and everything about the customer. The login type stays, so
     * the caller can still sign out of the provider it came from.
     */
    public void clearUserDetails() {
        userDetails = null;
        prefs().edit()
                .remove(AUTH_TOKEN)
                .remove(USER_DETAILS)
                .remove(WALLET_BALANCE)
                .remove(EMAIL_VERIFIED)
                .remove(MOBILE_VERIFIED)
                .remove(VERIFIED_EMAIL)
                .remove(VERIFIED_MOBILE)
                .remove(TNC_ACCEPTANCE)
                .remove(TNC_ACCEPTANCE_VERSION)
                .remove(INTERNAL_USER)
                .remove(CUSTOMER_EPU)
                .apply();
    }

    public ArtistConfig getArtistConfig() {
        return artistConfig;
    }

    public ArtistConfig getArtistConfigDetails() {
        return artistConfig;
    }

    public void setArtistConfigDetails(ArtistConfig artistConfig) {
        this.artistConfig = artistConfig;
        write(ARTIST_CONFIG, artistConfig);
    }

    /**
     * Never null: an empty config until the server has sent one.
     */
    public AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        write(APP_CONFIG, appConfig);
    }

    public void setRewardObject(Object rewardProgram) {
        write(REWARD_PROGRAM, rewardProgram);
    }

    /**
     * Never null: empty until a menu has been loaded.
     */
    public ArrayList<BucketDetails> getBucketDataList() {
        if (bucketDataList == null) {
            bucketDataList = new ArrayList<>();
        }
        return bucketDataList;
    }

    /**
     * Stores the menu so the next start can show it without asking the server.
     */
    public void saveBucketDataList(ArrayList<BucketDetails> bucketList) {
        write(BUCKET_LIST, bucketList);
    }

    /**
     * The menu in use from now on.
     */
    public void setBucketMenuList(ArrayList<BucketDetails> bucketList) {
        bucketDataList = bucketList;
    }

    public BucketDetails getBucketDetail(String code) {
        for (BucketDetails bucketDetails : getBucketDataList()) {
            if (bucketDetails.code != null && bucketDetails.code.equals(code)) {
                return bucketDetails;
            }
        }
        return null;
    }

    public boolean bucketExists(String code) {
        return getBucketDetail(code) != null;
    }

    public boolean isStoryAvailable() {
        return bucketExists("story");
    }
}
