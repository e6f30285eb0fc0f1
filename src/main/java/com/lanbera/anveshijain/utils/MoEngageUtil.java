/*
 * Wraps the MoEngage SDK. Every event goes through track, which gets the MoEHelper for a context,
 * using the application's context when the caller passes none, and skips the event when that
 * context is null. Events that carry a status start from statusOf and add their own attributes.
 * User attributes go through setAttribute, which drops null values. setUserAttributes reads the
 * customer from SingletonUserInfo and the login type from PPSharedPreference, so it reports only
 * what those hold at the moment of the call.
 */
package com.lanbera.anveshijain.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.UserData;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.Properties;

/**
 * The app's MoEngage events and user attributes: each call hands one event (with its
 * attributes) or the customer's attributes to the MoEngage SDK.
 */
public class MoEngageUtil {

    private static final String MOENGAGE_APP_ID = "YOUR_MOENGAGE_APP_ID";

    /**
     * Only builds the configuration from the application and the app id and hands it to
     * MoEngage.initialise; no user data is set here.
     */
    public static void init(Application application) {
        MoEngage.initialise(new MoEngage.Builder(application, MOENGAGE_APP_ID).build());
    }

    /* ---------------- user ---------------- */

    public static void setUserAttributes(Context context) {
        // With no user details nothing is set, not even the unique id.
        UserData user = SingletonUserInfo.getInstance().getUserDetails();
        if (user == null) {
            return;
        }
        MoEHelper helper = MoEHelper.getInstance(context);
        // The unique id is set only when the user has an id; the attributes below are set either
        // way.
        if (user._id != null) {
            helper.setUniqueId(user._id);
        }
        setAttribute(helper, "first_name", user.first_name);
        setAttribute(helper, "last_name", user.last_name);
        setAttribute(helper, "email", user.email);
        setAttribute(helper, "mobile", user.mobile);
        setAttribute(helper, "gender", user.gender);
        setAttribute(helper, "dob", user.dob);
        // The wallet balance is sent as the string SingletonUserInfo keeps.
        setAttribute(helper, "wallet_balance", SingletonUserInfo.getInstance().getWalletBalance());
        setAttribute(helper, "login_type", PPSharedPreference.getInstance().getUserLoginType());
    }

    public static void updateDeviceAndAppInfo(Context context) {
        MoEHelper helper = MoEHelper.getInstance(context);
        // App version and version code are fixed strings, not read from the installed package.
        setAttribute(helper, "app_version", "3.0.9");
        setAttribute(helper, "app_version_code", "1075");
        setAttribute(helper, "device_model", Build.MANUFACTURER + " " + Build.MODEL);
        setAttribute(helper, "os_version", Build.VERSION.RELEASE);
        setAttribute(helper, "device_id", Utils.getDeviceId());
    }

    public static void newUser(Context context, boolean isNewUser) {
        // The attribute is set on every call, as "true" or "false"; the New User event is tracked
        // only when isNewUser is true.
        setAttribute(MoEHelper.getInstance(context), "new_user", String.valueOf(isNewUser));
        if (isNewUser) {
            track(context, "New User", new Properties());
        }
    }

    /**
     * A customer who had deactivated the account and logged in again is reported as reactivated.
     */
    public static void deActivateAccount(Context context, boolean reLoggedIn) {
        // Every call marks the account as not deactivated; the Account Reactivated event is added
        // only when reLoggedIn is true.
        setAttribute(MoEHelper.getInstance(context), "account_deactivated", "false");
        if (reLoggedIn) {
            track(context, "Account Reactivated", new Properties());
        }
    }

    public static void actionLogOut(Context context) {
        // The Logout event is tracked before logoutUser, while the SDK still has the customer as
        // its user.
        track(context, "Logout", new Properties());
        MoEHelper.getInstance(context).logoutUser();
    }

    /* ---------------- navigation ---------------- */

    public static void actionActivity(String activityName) {
        // Navigation events carry one or two string attributes naming the activity, screen or
        // element.
        track("Activity Opened", new Properties().addAttribute("activity", activityName));
    }

    public static void actionFragment(String screenName) {
        track("Fragment Opened", new Properties().addAttribute("screen", screenName));
    }

    public static void actionClicked(String element) {
        track("Clicked", new Properties().addAttribute("element", element));
    }

    public static void actionClicked(String screen, String element) {
        track("Clicked", new Properties().addAttribute("screen", screen).addAttribute("element", element));
    }

    /**
     * Records a dialog's title together with the choice made in it.
     */
    public static void actionDialog(String title, String choice) {
        track("Dialog", new Properties().addAttribute("title", title).addAttribute("choice", choice));
    }

    /**
     * This method and actionCallInternalApi both send Internal Api Call with status, reason and
     * api, so either name reaches the same event.
     */
    public static void actionApiCallInternal(String api, String status, String reason) {
        track("Internal Api Call", statusOf(status, reason).addAttribute("api", api));
    }

    public static void actionCallInternalApi(String api, String status, String reason) {
        track("Internal Api Call", statusOf(status, reason).addAttribute("api", api));
    }

    /* ---------------- login and profile ---------------- */

    public static void actionLogin(String type, String source, String status, String reason) {
        // Login carries type and source on top of status and reason; the per-method events below
        // carry only status and reason, with the method in the event name.
        track("Login", statusOf(status, reason).addAttribute("type", type).addAttribute("source", source));
    }

    public static void actionEmailLogIn(String status, String reason) {
        track("Email Login", statusOf(status, reason));
    }

    public static void actionEmailSignUp(String status, String reason) {
        track("Email Sign Up", statusOf(status, reason));
    }

    public static void actionFacebookLogIn(String status, String reason) {
        track("Facebook Login", statusOf(status, reason));
    }

    public static void actionFacebookSignUp(String status, String reason) {
        track("Facebook Sign Up", statusOf(status, reason));
    }

    public static void actionGoogleLogIn(String status, String reason) {
        track("Google Login", statusOf(status, reason));
    }

    public static void actionGoogleSignUp(String status, String reason) {
        track("Google Sign Up", statusOf(status, reason));
    }

    public static void actionMobileLogIn(String status, String reason) {
        track("Mobile Login", statusOf(status, reason));
    }

    public static void actionMobileSignUp(String status, String reason) {
        track("Mobile Sign Up", statusOf(status, reason));
    }

    public static void actionUpdateProfile(String status, String reason) {
        track("Update Profile", statusOf(status, reason));
    }

    public static void actionProfileGamification(String status, String reason) {
        track("Profile Gamification", statusOf(status, reason));
    }

    /**
     * Refer has no status; it records the referrer, the medium and the campaign.
     */
    public static void actionRefer(String referrerId, String medium, String campaign) {
        track("Refer", new Properties().addAttribute("referrer_id", referrerId)
                .addAttribute("medium", medium).addAttribute("campaign", campaign));
    }

    /* ---------------- content ---------------- */

    public static void actionLike(String contentId, String bucketCode, long coins, String status, String reason) {
        // Coins go as a number here and in Share and View Album, while the purchase events below
        // send coins as the string they are given.
        track("Like", statusOf(status, reason).addAttribute("content_id", contentId)
                .addAttribute("bucket_code", bucketCode).addAttribute("coins", coins));
    }

    public static void actionShare(String contentId, String bucketCode, long coins) {
        track("Share", new Properties().addAttribute("content_id", contentId)
                .addAttribute("bucket_code", bucketCode).addAttribute("coins", coins));
    }

    public static void actionComment(String contentId, String bucketCode, String comment, String status, String reason) {
        track("Comment", statusOf(status, reason).addAttribute("content_id", contentId)
                .addAttribute("bucket_code", bucketCode).addAttribute("comment", comment));
    }

    public static void actionViewAlbum(String parentId, long coins, String bucketCode, String screen) {
        track("View Album", new Properties().addAttribute("album_id", parentId).addAttribute("coins", coins)
                .addAttribute("bucket_code", bucketCode).addAttribute("screen", screen));
    }

    /* ---------------- purchases ---------------- */

    public static void actionPurchaseCoins(String sku, String status, int responseCode, String reason) {
        track("Purchase Coins", statusOf(status, reason).addAttribute("sku", sku).addAttribute("response_code", responseCode));
    }

    public static void actionPurchaseCoinsSpecificPackage(String coins) {
        // The coin amount is part of the event name, so each package has its own event: coins
        // "100" tracks Purchase Coins 100, with the amount also sent as an attribute.
        track("Purchase Coins " + coins, new Properties().addAttribute("coins", coins));
    }

    public static void actionEventPurchase(String bucketCode, String eventId, String eventName, String coins, String status, String reason) {
        track("Event Purchase", statusOf(status, reason).addAttribute("bucket_code", bucketCode)
                .addAttribute("event_id", eventId).addAttribute("event_name", eventName).addAttribute("coins", coins));
    }

    public static void actionShoutoutPurchase(String coins, String status, String reason) {
        track("Shoutout Purchase", statusOf(status, reason).addAttribute("coins", coins));
    }

    public static void actionWardrobePurchase(String coins, String status, String reason) {
        track("Wardrobe Purchase", statusOf(status, reason).addAttribute("coins", coins));
    }

    /**
     * Direct line sends coins as an int, together with the message type.
     */
    public static void actionSendDirectLine(int coins, String type, String status, String reason) {
        track("Send Direct Line", statusOf(status, reason).addAttribute("coins", coins).addAttribute("type", type));
    }

    /* ---------------- SDK hand-off ---------------- */

    private static Properties statusOf(String status, String reason) {
        // Each call makes fresh Properties holding status and reason; callers chain their own
        // attributes onto the returned object.
        return new Properties().addAttribute("status", status).addAttribute("reason", reason);
    }

    private static void track(String event, Properties properties) {
        // Uses the application context, so callers need not pass one.
        track(RazrApplication.getAppContext(), event, properties);
    }

    private static void track(Context context, String event, Properties properties) {
        // A null context drops the event without error.
        if (context != null) {
            MoEHelper.getInstance(context).trackEvent(event, properties);
        }
    }

    private static void setAttribute(MoEHelper helper, String name, String value) {
        // Only null is filtered out; an empty string is still sent as the attribute's value.
        if (value != null) {
            helper.setUserAttribute(name, value);
        }
    }

}
