/*
 * Gathers the static helpers the screens call directly: analytics hits, device and text checks,
 * toasts, message dialogs built on one shared layout, and flows that call the server with the
 * user's token and then update local state. Likes, purchases and the sticker pack are recorded in
 * SqliteDBHandler tables and in preferences, and the purchase checks read those same records back,
 * so writes and checks must stay in step. Server calls go through PostApiClient with a
 * RestCallBack, and their results arrive as callbacks that show dialogs or toasts and broadcast
 * balanceUpdated. The one mutable static field is the time of the last accepted tap.
 */
package com.lanbera.anveshijain.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.ActivityPurchaseCoins;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.PreviewActivity;
import com.lanbera.anveshijain.activity.WalletActivity;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.activity.YouTubeActivity;
import com.lanbera.anveshijain.adapter.ReportOptionsAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.models.ArtistConfig;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.MobileVerify;
import com.lanbera.anveshijain.models.Notification;
import com.lanbera.anveshijain.models.PurchaseContentHistoryItem;
import com.lanbera.anveshijain.models.ReportOptionModel;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.Reward;
import com.lanbera.anveshijain.models.WardrobeList;
import com.lanbera.anveshijain.models.agoramodel.AgoraData;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.models.sqlite.Likes;
import com.lanbera.anveshijain.models.sqlite.PollOtionsData;
import com.lanbera.anveshijain.models.sqlite.PurchaseContent;
import com.lanbera.anveshijain.models.sqlite.Purchases;
import com.lanbera.anveshijain.models.sqlite.Stickers;
import com.lanbera.anveshijain.models.sqlite.TopFansLeaderboard;
import com.lanbera.anveshijain.models.sqlite.VideoBucketContentsData;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.profilegamification.ProfileGamificationActivity;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Response;

/**
 * The app's shared helpers: analytics, device checks, the common dialogs and toasts, content
 * conversion and purchase state, navigation to players and web pages, and text and date
 * formatting.
 */
public class Utils {

    public static final String TAG = "Utils";
    /**
     * Sent as artist_id with each server call in this class and stored in preferences by
     * setHardCodeInitializeValues.
     */
    private static final String ARTIST_ID = "5cda8e156338905d962b9472";
    /**
     * Sent as the v parameter with each server call in this class; it is a constant here and is
     * not read from the installed package.
     */
    private static final String APP_VERSION = "3.0.9";
    /**
     * Window, in elapsed milliseconds, within which isDoubleClick reports a repeated tap.
     */
    private static final long DOUBLE_CLICK_INTERVAL_MILLIS = 1000;
    /**
     * Preference key of the wishlist's string set.
     */
    private static final String PREF_WISHLIST = "wishlist_ids";
    /**
     * Pattern of the date-of-birth text read by setAgeDifference and getYear. parse needs the time
     * part as well, so a bare "yyyy-MM-dd" date throws ParseException.
     */
    private static final String DOB_FORMAT = "yyyy-MM-dd hh:mm:ss";
    /**
     * -1 means no tap has been accepted yet; elapsedRealtime is never negative, so the first call
     * is always accepted.
     */
    private static long lastClickTime = -1;

    /**
     * Run after a dialog's OK or after the server accepts a like.
     */
    public interface Callback {
        void onTaskCompleted();
    }

    /**
     * Receives the server's message, or a fallback text, after a verification succeeds.
     */
    public interface CallbackWithMsg {
        void onTaskCompleted(String msg);
    }

    /* ======================= analytics ======================= */

    public static void sendEventGA(String screen, String action, String label) {
        // tracker() gives null when the application context is not a RazrApplication, and the hit
        // is then dropped.
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(screen).setAction(action).setLabel(label).build());
        }
    }

    /**
     * The same screen name goes to the analytics tracker as a screen view and to Firebase as a
     * SCREEN_VIEW event; each side is skipped on its own when it is not set up.
     */
    public static void setFirebaseAndGA(String screenName) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if (RazrApplication.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            RazrApplication.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    private static Tracker tracker() {
        Context app = RazrApplication.getAppContext();
        // The default tracker is reached through the application object, so any other application
        // context gives null.
        return app instanceof RazrApplication ? ((RazrApplication) app).getDefaultTracker() : null;
    }

    /* ======================= device and general ======================= */

    public static boolean isNetworkAvailable(Context context) {
        // A null context falls back to the application context.
        Context ctx = context != null ? context : RazrApplication.getAppContext();
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // The network must be connected, not only present, so a network that is still connecting
        // counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * True for a second tap within a second of the last accepted one; an accepted tap is
     * remembered.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: taps at 10000 and 10400 ms are 400 ms apart, so the second is a double click
        // and the stored time stays 10000; a tap at 11100 is accepted and stored. A rejected tap
        // never moves the window, and the time is shared by every screen because it is static.
        if (lastClickTime >= 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * A device counts as rooted when its build is signed with test keys or an "su" binary sits
     * in one of the usual places.
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Build.TAGS contains test-keys on builds signed with test keys instead of release keys.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : suPaths) {
            // Any one of these paths existing is enough.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceId() {
        // Read on each call from the application context's content resolver; nothing is cached.
        return Settings.Secure.getString(RazrApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceIpAddress(Context context) {
        return new GetIpAddressOfNetwork(context).getIPaddress();
    }

    /**
     * The external cache directory when storage is mounted, else the internal one.
     */
    public static File getExternalCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        // Null is returned only for a null context; otherwise one of the two directories is always
        // given.
        return dir != null ? dir : context.getCacheDir();
    }

    public static void setStatusBarColor(Context context) {
        // The context is unwrapped to its activity, so a wrapped activity context also works; a
        // non-activity context does nothing.
        Activity activity = activityOf(context);
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    public static float dp2px(int dp, Context context) {
        // Example: 4 dp at a density of 2.0 gives 8.0 px; the result is not rounded here.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The whole number in the text, 0 when it is empty or not a number.
     */
    public static int getInteger(String text) {
        try {
            // trim() lets " 12 " give 12. Null throws in trim and is caught like any bad number,
            // so null, "abc" and values beyond int range all give 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A content's coins as a number; null coins count as free (0).
     */
    public static long coinsOf(String coins) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number, such as
        // "" or "10.5"; only null maps to 0.
        return coins != null ? Long.parseLong(coins) : 0L;
    }

    public static boolean isAnInteger(String text) {
        if (text == null) {
            return false;
        }
        try {
            // Same parse as getInteger, so " 7 " and "007" count while "7.0" does not.
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text and the literal word null, in any case, count as empty too.
        return text == null || text.trim().isEmpty() || text.equalsIgnoreCase("null");
    }

    /**
     * Seeds the values the live screens read from preferences: the artist's key and the live
     * stream address.
     */
    public static void setHardCodeInitializeValues(Context context) {
        // apply() writes to disk in the background, but readers in this process see the new values
        // at once.
        PPSharedPreference.getInstance().getSharedPreferences().edit()
                .putString("artist_key", ARTIST_ID)
                .putString("pref_live_stream_url", ApiClient.getLiveStreamUrl())
                .apply();
    }

    /**
     * The app's texts are English: the process locale and the app's resources are set to it.
     */
    public static void englishLanguageSelected() {
        // The process default locale drives formatting, and the configuration change updates
        // resource lookup of the application context only.
        Locale.setDefault(Locale.ENGLISH);
        Context app = RazrApplication.getAppContext();
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
    }

    /**
     * Empties every table of the local store (used at logout).
     */
    public static void deleteAllData() {
        // 1 to 16 are exactly the table numbers SqliteDBHandler defines; a number outside them
        // would throw there.
        for (int table = 1; table <= 16; table++) {
            SqliteDBHandler.getInstance().deleteAllData(table);
        }
    }

    /**
     * Logs the hash of the app's signing key, which the social logins need registered.
     */
    public static void printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // Each signing certificate's bytes are hashed with "SHA" (SHA-1) and logged as
                    // Base64 on one line, one line per signature.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the caller is not told.
            Log.e("KeyHash", "Key hash not available: " + e);
        }
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flag 0 asks for no extra details; only NameNotFoundException becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Services are compared by fully qualified class name across every entry the call
            // returns.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bundle's entries as a JSON object text, null for no bundle.
     */
    public static String getJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // JSONObject.wrap converts collections, arrays and maps to JSON types; a
                // JSONException for one key is printed and the other keys still go in.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text or no clipboard service does nothing, and no toast appears.
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the digits and the decimal point of a price: "Rs 1,299.00" gives "1299.00".
     */
    public static String filterNonNumericChar(String text) {
        // Only digits and dots survive: "1.299,50" gives "1.29950", and a minus sign is dropped.
        return text == null ? "" : text.replaceAll("[^0-9.]", "");
    }

    public static String getEmojiByUnicode(int unicode) {
        // Character.toChars gives a surrogate pair above 0xFFFF, so 0x1F600 becomes a two-char
        // string; an invalid code point throws IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    /**
     * Short count: 999 stays "999", 1200 gives "1.2K", 3400000 gives "3.4M".
     */
    public static String format(long value) {
        // Negative values are below 1000 too, so they come back as plain numbers.
        if (value < 1000) {
            return String.valueOf(value);
        }
        String[] suffixes = {"K", "M", "B", "T"};
        double shortened = value;
        int index = -1;
        // Divides by 1000 per step, stopping at T; a value past 999 T keeps T, so 5000000000000000
        // gives "5000T".
        while (shortened >= 1000 && index < suffixes.length - 1) {
            shortened /= 1000;
            index++;
        }
        // From 100 up, or when the value is already whole, the fraction is dropped; otherwise it
        // is cut, not rounded, to one decimal. Example: 1290 gives 1.29 and then "1.2K", and
        // 125500 gives 125.5 and then "125K".
        String number = shortened >= 100 || shortened == Math.floor(shortened)
                ? String.valueOf((long) Math.floor(shortened))
                : String.format(Locale.ENGLISH, "%.1f", Math.floor(shortened * 10) / 10);
        // Cutting can leave a trailing ".0": 1040 gives 1.04, then "1.0", then "1K".
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + suffixes[index];
    }

    /**
     * The date re-written in outputFormat; a date not in inputFormat throws
     * IllegalArgumentException.
     */
    public static String formatDateString(String date, String inputFormat, String outputFormat) {
        try {
            // Locale.ENGLISH keeps month and day names in English whatever the device language; a
            // null date throws NullPointerException, which is not caught here.
            Date parsed = new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date not in " + inputFormat + ": " + date, e);
        }
    }

    /* ======================= validation ======================= */

    public static boolean isValidEmail(CharSequence email) {
        // Empty or null input is rejected before the platform email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A phone number has 7 to 15 digits.
     */
    public static boolean isValidPhone(int length) {
        // Checks only the length; requestCode checks the digits separately with isDigitsOnly.
        return length >= 7 && length <= 15;
    }

    public static boolean isValidOtp(String otp) {
        // Exactly six digits from 0 to 9, with no trimming here, so verifyCode trims before
        // calling.
        return otp != null && otp.matches("\\d{6}");
    }

    /**
     * 6 to 20 characters with at least one letter and one digit, and no spaces.
     */
    public static boolean isValidPassword(String password) {
        // Example: "abc123" passes, "abcdef" fails for lack of a digit, and "abc 123" fails on the
        // space.
        return password != null && password.matches("^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$");
    }

    /* ======================= age ======================= */

    /**
     * Sets the age-rating filter of the content lists from the date of birth: the customer's age
     * in whole years.
     */
    public static void setAgeDifference(String dob) {
        try {
            Calendar birth = Calendar.getInstance();
            // Parsing needs the time part of DOB_FORMAT. A null dob throws NullPointerException
            // inside parse and is caught below with ParseException, so AGE_RATE then keeps its
            // previous value.
            birth.setTime(new SimpleDateFormat(DOB_FORMAT, Locale.ENGLISH).parse(dob));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // The year difference drops by one while this year's birthday is still ahead. Example:
            // for a birthday on the 20th of a month, on the 19th of that month the difference is
            // lowered by one, and from the 20th on it is not.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            // Clamped at 0, so a birth date in the future gives age 0.
            Appconstants.AGE_RATE = String.valueOf(Math.max(age, 0));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The year of a "yyyy-MM-dd ..." date, 0 when it cannot be read.
     */
    public static int getYear(String dob) {
        // Same pattern as setAgeDifference, so a date without the time part gives 0.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(DOB_FORMAT, Locale.ENGLISH).parse(dob));
            return calendar.get(Calendar.YEAR);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static int ageYearDiffFromCurrent(int year) {
        // Only calendar years are compared; unlike setAgeDifference, the birthday is not
        // considered.
        return Calendar.getInstance().get(Calendar.YEAR) - year;
    }

    /* ======================= media files ======================= */

    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Any type other than MEDIA_TYPE_VIDEO, not only MEDIA_TYPE_IMAGE, gets a .jpg name.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * A new file Uri in the public pictures folder under directoryName, for a camera to write to.
     */
    public static Uri getOutputMediaFileUri(int type, String directoryName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryName);
        // The folder is created on first use; null when it neither exists nor can be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Timestamp to the second, so two calls within the same second give the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String name = type == MEDIA_TYPE_VIDEO ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg";
        // Only the name is chosen; the file itself is not created here.
        return Uri.fromFile(new File(dir, name));
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are asked for the MediaStore DATA column. A provider that returns no cursor
        // falls back to the Uri's path, and an empty cursor or absent column gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The bitmap scaled so that its longer side is maxSize, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Example: 4000 x 3000 with maxSize 1000 has ratio 1.33 and becomes 1000 x 750. A square
        // takes the else branch and gets maxSize on both sides, and smaller images are scaled up
        // as well.
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = (int) (maxSize / ratio);
        } else {
            height = maxSize;
            width = (int) (maxSize * ratio);
        }
        // Each side is at least 1 px, because createScaledBitmap throws for 0 and a very thin
        // image would otherwise round down to 0.
        return Bitmap.createScaledBitmap(image, Math.max(width, 1), Math.max(height, 1), true);
    }

    /* ======================= keyboard and views ======================= */

    public static void hideKeyboard(Context context) {
        // Uses the focused view's window token, or the decor view's when nothing has focus; a
        // context with no activity behind it does nothing.
        Activity activity = activityOf(context);
        if (activity != null) {
            View focused = activity.getCurrentFocus();
            hideKeyboardFrom(activity, focused != null ? focused : activity.getWindow().getDecorView());
        }
    }

    public static void hideSoftKeyboard(Activity activity, boolean clearFocus) {
        View focused = activity.getCurrentFocus();
        hideKeyboardFrom(activity, focused != null ? focused : activity.getWindow().getDecorView());
        // Focus is cleared only when asked, and only on the view that held it.
        if (clearFocus && focused != null) {
            focused.clearFocus();
        }
    }

    public static void hideSoftKeyboard(Fragment fragment, boolean clearFocus) {
        // A fragment not attached to an activity does nothing.
        if (fragment.getActivity() != null) {
            hideSoftKeyboard(fragment.getActivity(), clearFocus);
        }
    }

    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the view to its full height with a short animation.
     */
    public static void expand(final View view) {
        // Measured at the parent's exact width with unbounded height to get the full height before
        // layout; the parent must already have been laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, 0, view.getMeasuredHeight(), true);
    }

    public static void collapse(final View view) {
        // Starts from the current measured height, so the view must have been laid out before.
        animateHeight(view, view.getMeasuredHeight(), 0, false);
    }

    private static void animateHeight(final View view, int from, final int to, final boolean visibleAtEnd) {
        // The height is set to the start value before the view becomes VISIBLE, so it does not
        // appear at full size for one frame before the animation.
        view.getLayoutParams().height = from;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // 250 ms in both directions.
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The height returns to WRAP_CONTENT at the end, so later content changes resize
                // the view; a collapsed view is GONE, so WRAP_CONTENT takes no space.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setVisibility(visibleAtEnd ? View.VISIBLE : View.GONE);
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static void setupToolbar(Context context, Toolbar toolbar, boolean showBack, String title) {
        // The context is not unwrapped here, so only a direct AppCompatActivity hosts the toolbar
        // as action bar; any other context gets only the title.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
                activity.getSupportActionBar().setTitle(title);
            }
        } else {
            toolbar.setTitle(title);
        }
    }

    /**
     * Shows the text underlined in the given color, as a link.
     */
    public static void createHyperLinkText(Context context, String text, TextView textView, int colorRes) {
        // Both spans cover the whole text; there is no click span, so unlike TextUtil.linkify the
        // text only looks like a link.
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, text.length(), 0);
        textView.setText(content);
    }

    /**
     * The account email with a verified mark when the customer's email is verified; the verified
     * address is preferred over the given one.
     */
    public static void displayVerifiedEmail(Context context, TextView textView, String email) {
        SingletonUserInfo userInfo = SingletonUserInfo.getInstance();
        // A verified address takes precedence over the email argument.
        if (userInfo.getIsEmailVerified() && !isEmpty(userInfo.getVerifiedEmailAddress())) {
            textView.setText(userInfo.getVerifiedEmailAddress());
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_white, 0);
        } else {
            textView.setText(isEmpty(email) ? "" : email);
            // In this branch the mark still shows when the verified flag is set and email is not
            // empty, for example when no verified address is stored.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.getIsEmailVerified() && !isEmpty(email) ? R.drawable.ic_verify_white : 0, 0);
        }
        // Padding in raw pixels, not dp.
        textView.setCompoundDrawablePadding(5);
    }

    /**
     * One name line per cast member in the layout.
     */
    public static void addDynamicViewsToCastLayout(Context context, List<BucketInnerContent.Cast> casts, LinearLayout layout) {
        // Old views are removed first, so calling it again replaces the list instead of adding to
        // it.
        layout.removeAllViews();
        for (BucketInnerContent.Cast cast : casts) {
            TextView name = new TextView(context);
            name.setText(cast.firstName != null ? cast.firstName.trim() : "");
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 4 dp on each side of each name.
            int padding = (int) dp2px(4, context);
            name.setPadding(padding, padding, padding, padding);
            layout.addView(name);
        }
    }

    public static TapTarget getTargetView(View view, String title, String description) {
        // A TapTarget with the library's default look, for setCoachmarkView or a caller's
        // sequence.
        return TapTarget.forView(view, title, description);
    }

    public static void setCoachmarkView(Activity activity, View view, String title, String description, TapTargetView.Listener listener) {
        // Draws the coach mark over the activity's window; listener receives the taps.
        TapTargetView.showFor(activity, getTargetView(view, title, description), listener);
    }

    /* ======================= toasts and snackbars ======================= */

    public static void showCustomToast(Context context, String message) {
        // Does nothing for a null context or an empty message; otherwise shows a long, centred
        // toast.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastMsg(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void displayErrorToast(Context context, String message) {
        // A null or empty message falls back to the generic something-wrong string.
        Toast.makeText(context, TextUtils.isEmpty(message) ? context.getString(R.string.txt_something_wrong) : message, Toast.LENGTH_SHORT).show();
    }

    public static void displayErrorToast(Context context, List<String> messages, int index) {
        // A null list or an index past the end falls back to the same generic message.
        displayErrorToast(context, messages != null && messages.size() > index ? messages.get(index) : null);
    }

    public static void showSnackbar(Activity activity, String message, int duration) {
        if (activity != null) {
            // Anchored to the activity's content view, so it appears over whatever the screen
            // shows.
            Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
        }
    }

    /* ======================= dialogs ======================= */

    /**
     * One dialog of the shared message layout: title, message, and a positive button with an
     * optional negative one. A button closes the dialog and then runs its action (may be null).
     */
    private static Dialog messageDialog(Context context, String title, String message, String positive, String negative,
                                        boolean cancelable, final Runnable onPositive, final Runnable onNegative) {
        // Most dialogs in this class start here; the image, feedback, web and verification dialogs
        // build their own.
        final Dialog dialog = new Dialog(context, R.style.DialogeTheme);
        dialog.setContentView(R.layout.dialog_utils_message);
        dialog.setCancelable(cancelable);
        // Full screen width, height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = dialog.findViewById(R.id.tv_utils_dialog_title);
        tvTitle.setText(title);
        // An empty title hides the title row instead of leaving a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tv_utils_dialog_message)).setText(message);
        Button btnPositive = dialog.findViewById(R.id.btn_utils_dialog_positive);
        btnPositive.setText(positive);
        btnPositive.setOnClickListener(v -> {
            // Dismissed before the action runs, so an action that opens another dialog or finishes
            // the activity does it with this one already closed.
            dialog.dismiss();
            if (onPositive != null) {
                onPositive.run();
            }
        });
        Button btnNegative = dialog.findViewById(R.id.btn_utils_dialog_negative);
        // With a null label the button's visibility and listener stay as the layout sets them.
        if (negative != null) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negative);
            btnNegative.setOnClickListener(v -> {
                dialog.dismiss();
                if (onNegative != null) {
                    onNegative.run();
                }
            });
        }
        return dialog;
    }

    private static void show(Context context, Dialog dialog) {
        Activity activity = activityOf(context);
        // Shown unless the context leads to an activity that is finishing; a context with no
        // activity behind it, such as the application context, still shows.
        if (activity == null || !activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void DialogOneButton(Context context, String title, String message, boolean cancelable) {
        // OK only closes; no action follows.
        show(context, messageDialog(context, title, message, "OK", null, cancelable, null, null));
    }

    /**
     * OK closes the screen the dialog was shown on.
     */
    public static void SingleButtonDialogWithFinish(final Context context, String title, String message, boolean cancelable) {
        // The activity is looked up when OK is pressed; a non-activity context closes nothing.
        show(context, messageDialog(context, title, message, "OK", null, cancelable, () -> {
            Activity activity = activityOf(context);
            if (activity != null) {
                activity.finish();
            }
        }, null));
    }

    public static void singleBtnMsgDialog(Context context, String message) {
        // Same dialog with no callback.
        singleBtnMsgDialog(context, message, null);
    }

    /**
     * callback (may be null) runs after OK.
     */
    public static void singleBtnMsgDialog(Context context, String message, final Callback callback) {
        // Titled with the app name and not cancelable, so only OK closes it; the cast turns the
        // Callback method reference into the Runnable that messageDialog takes.
        show(context, messageDialog(context, context.getString(R.string.app_name), message, "OK", null, false,
                callback != null ? (Runnable) callback::onTaskCompleted : null, null));
    }

    public static void singleDialog(Context context, String message) {
        // Same as singleBtnMsgDialog(context, message).
        singleBtnMsgDialog(context, message);
    }

    public static void singleButtonDialogCelebyte(Context context, String message) {
        // Titled with the str_info string and, unlike singleBtnMsgDialog, cancelable.
        show(context, messageDialog(context, context.getString(R.string.str_info), message, "OK", null, true, null, null));
    }

    public static void singleButtonDialogWardrobe(Context context) {
        // Fixed text; the caller passes no message.
        show(context, messageDialog(context, "Order placed", "Thank you! Your order has been placed. You can follow it in My Orders.",
                "OK", null, true, null, null));
    }

    public static void showNotLoggedInDialog(final Context context) {
        // A null context returns before any dialog is built.
        if (context == null) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context; Cancel only
        // closes.
        show(context, messageDialog(context, "Login required", "Please log in to continue.", "Login", "Cancel", true,
                () -> context.startActivity(new Intent(context, LoginActivityV2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), null));
    }

    public static void AlertDialogTwoButton(Context context) {
        // Same as showNotLoggedInDialog.
        showNotLoggedInDialog(context);
    }

    /**
     * The server is down for maintenance: the message is shown and OK closes the app's screen.
     */
    public static void showMaintenanceErrorDialog(Context context, String message) {
        // Not cancelable, so back cannot close it, and OK finishes the activity behind it.
        SingleButtonDialogWithFinish(context, "Under maintenance", message, false);
    }

    /**
     * A newer version exists: Update opens the store page. A forced update cannot be put off.
     */
    public static void appVersionDialog(final Context context, ArtistConfig config) {
        // Only the exact string "true" forces the update; "TRUE" or "1" does not.
        boolean forced = "true".equals(config.android_force_update);
        Runnable openStore = () -> {
            String packageName = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (android.content.ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        // Forced means no Later button and not cancelable. Update still dismisses first, so even a
        // forced dialog closes once the store opens.
        show(context, messageDialog(context, "Update available",
                "A new version of the app is available. Please update to continue enjoying the latest features.",
                "Update", forced ? null : "Later", !forced, openStore, null));
    }

    public static void showRewardDialog(Context context, String description) {
        // OK only closes.
        show(context, messageDialog(context, "Congratulations!", description, "OK", null, true, null, null));
    }

    public static void showRewardDialog(Activity activity, Reward reward) {
        // Only a reward with a description shows a dialog.
        if (reward != null && !TextUtils.isEmpty(reward.description)) {
            showRewardDialog(activity, reward.description);
        }
    }

    public static void showProfileCompletionSuggestionPopup(final Activity activity) {
        // The result returns to the activity's onActivityResult with request code
        // HomeScreen.RQ_GAMIFY_PROFILE.
        show(activity, messageDialog(activity, "Earn free coins", "Complete your profile to earn free coins.",
                "Complete now", "Later", true,
                () -> activity.startActivityForResult(new Intent(activity, ProfileGamificationActivity.class), HomeScreen.RQ_GAMIFY_PROFILE),
                null));
    }

    public static void showProfileCompletionSuccessPopup(Activity activity, String message) {
        // OK sends the balanceUpdated broadcast, the same one purchaseContent sends.
        show(activity, messageDialog(activity, "Profile completed", message, "OK", null, true,
                () -> activity.sendBroadcast(new Intent("balanceUpdated")), null));
    }

    /**
     * The rating and feedback form of the app (LiveEventFeedbackDialog without an event); title,
     * when given, heads it. listener (may be null) hears when it closes.
     */
    public static void showFeedbackDialog(Context context, final String title, final ClickItemPosition listener) {
        // Appconstants.feedback is set to false whenever the dialog calls back, before the
        // caller's listener runs.
        final LiveEventFeedbackDialog dialog = new LiveEventFeedbackDialog(context, null, (type, position, data) -> {
            Appconstants.feedback = false;
            if (listener != null) {
                listener.clickOnItem(type, position, data);
            }
        });
        if (!TextUtils.isEmpty(title)) {
            // The title is set once the dialog is shown, when its layout exists.
            dialog.setOnShowListener(d -> ((TextView) dialog.findViewById(R.id.txt_event_name)).setText(title));
        }
        show(context, dialog);
    }

    /**
     * Not enough coins: the button opens the coin store.
     */
    public static void AlertDialogRechargeCoins(final Context context, String buttonLabel, String title, String message) {
        // The positive label comes from the caller; Cancel only closes.
        show(context, messageDialog(context, title, message, buttonLabel, "Cancel", true, () -> openCoinStore(context), null));
    }

    public static void showRechargeOptions(Context context, String coinsNeeded) {
        // coinsNeeded is put into the message as given, with no formatting.
        AlertDialogRechargeCoins(context, "Recharge", "Not Enough Coins",
                "You need " + coinsNeeded + " coins for this. Please recharge and try again.");
    }

    public static void showRechargeDialogWardrobe(Context context, WardrobeList item) {
        AlertDialogRechargeCoins(context, "Recharge", "Not Enough Coins",
                "You need " + item.coins + " coins to order " + (item.name != null ? item.name : "this item") + ". Please recharge and try again.");
    }

    private static void openCoinStore(Context context) {
        // A boolean resource decides which screen opens for buying coins.
        if (context.getResources().getBoolean(R.bool.paytm_build)) {
            context.startActivity(new Intent(context, WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            ActivityPurchaseCoins.launch(context);
        }
    }

    public static void showSuccessfulTxnDialog(Activity activity, InAppPackages pack) {
        // The coin count is read from the package as it is.
        show(activity, messageDialog(activity, "Purchase successful",
                pack.coins + " coins have been added to your wallet.", "OK", null, true, null, null));
    }

    /**
     * After buying coins from the live screen: OK goes back to the live show.
     */
    public static void showSuccessfulLiveTxnDialog(final Context context, InAppPackages pack) {
        // Not cancelable; its one button finishes the activity behind the dialog.
        show(context, messageDialog(context, "Purchase successful",
                pack.coins + " coins have been added to your wallet. Enjoy the live show!", "Back to live", null, false,
                () -> {
                    Activity activity = activityOf(context);
                    if (activity != null) {
                        activity.finish();
                    }
                }, null));
    }

    /**
     * Confirms deactivation; the account is then deactivated and the customer logged out.
     */
    public static void showDialogDeactivateAccount(final Context context) {
        // Deactivate runs deactivateAccount; Cancel only closes.
        show(context, messageDialog(context, "Deactivate account",
                "Your profile and activity will be hidden until you log in again. Do you want to deactivate your account?",
                "Deactivate", "Cancel", true, () -> deactivateAccount(context), null));
    }

    private static void deactivateAccount(final Context context) {
        // Checked before the spinner, so an offline device sees only a toast.
        if (!isNetworkAvailable(context)) {
            showCustomToast(context, context.getString(R.string.msg_internet_connection));
            return;
        }
        final CustomProgressBar progress = new CustomProgressBar(context, "");
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("artist_id", ARTIST_ID);
        params.put("platform", "android");
        params.put("v", APP_VERSION);
        PostApiClient.get().deactivateAccount(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                progress.dismiss();
                ResponseBean body = response.body();
                // Only status_code 200 in the body counts; any other body or a null body is shown
                // as an error.
                if (body != null && body.status_code == 200) {
                    // In order: analytics logout, local tables, user details and the saved token
                    // are cleared; then the login screen starts with CLEAR_TASK, so no earlier
                    // screen stays below it.
                    MoEngageUtil.actionClicked("Account_Deactivated");
                    MoEngageUtil.actionLogOut(context);
                    deleteAllData();
                    SingletonUserInfo.getInstance().clearUserDetails();
                    PPSharedPreference.getInstance().getSharedPreferences().edit().remove("auth_token").apply();
                    context.startActivity(new Intent(context, LoginActivityV2.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    displayErrorToast(context, body != null ? body.message : null);
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                // The spinner is dismissed on both paths before any toast.
                progress.dismiss();
                displayErrorToast(context, message);
            }
        });
    }

    /* ---------------- mobile and email verification ---------------- */

    /**
     * Verifies the customer's mobile number in the given dialog: number, then the one-time code.
     * mandatory hides "Later". On success callback gets the server's message.
     */
    public static void showMobileVerifyDialog(Context context, Dialog dialog, boolean cancelable, boolean mandatory, CallbackWithMsg callback) {
        // The given dialog gets the shared layout, which replaces whatever content it had.
        new OtpVerification(context, dialog, "mobile", cancelable, mandatory, callback).start();
    }

    public static void showEmailVerifyDialog(Activity activity, CallbackWithMsg callback) {
        // The email flow is always cancelable and never mandatory, in a new dialog with its own
        // animation style.
        new OtpVerification(activity, new Dialog(activity, R.style.DialogSlideAnimTwo), "email", true, false, callback).start();
    }

    /**
     * The two steps of verifying a mobile number or email with a one-time code.
     */
    private static class OtpVerification {
        private final Context context;
        private final Dialog dialog;
        private final String identity;
        private final boolean mandatory;
        private final CallbackWithMsg callback;
        /**
         * Only the exact identity "mobile" selects the phone flow; any other string is handled as
         * email.
         */
        private final boolean isMobile;
        /**
         * The number or address a code was sent to; set only after the local checks pass, and
         * reused by the verify step.
         */
        private String value;

        OtpVerification(Context context, Dialog dialog, String identity, boolean cancelable, boolean mandatory, CallbackWithMsg callback) {
            this.context = context;
            this.dialog = dialog;
            this.identity = identity;
            this.mandatory = mandatory;
            this.callback = callback;
            this.isMobile = identity.equals("mobile");
            // Layout and size are set once here so start() and the later steps find the same
            // views.
            dialog.setContentView(R.layout.dialog_utils_message);
            dialog.setCancelable(cancelable);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        void start() {
            EditText input = input();
            // Email starts filled from the user details when there are any; mobile starts empty.
            input.setText(isMobile ? "" : valueOrEmpty(SingletonUserInfo.getInstance().getUserDetails() != null ? SingletonUserInfo.getInstance().getUserDetails().email : null));
            // The email variation is combined with TYPE_CLASS_TEXT because a variation alone sets
            // no input class.
            input.setInputType(isMobile ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            input.setHint(isMobile ? "Mobile number (+91)" : "Email address");
            setTexts(isMobile ? "Verify your mobile number" : "Verify your email",
                    "We will send a one-time code to confirm it.", isMobile ? "Get OTP" : "Get code");
            // Steps are switched by replacing the positive button's listener: first requestCode,
            // then verifyCode.
            positive().setOnClickListener(v -> requestCode());
            show(context, dialog);
        }

        private void requestCode() {
            String entered = input().getText().toString().trim();
            // Mobile needs 7 to 15 characters, all digits, so "12345 67890" fails on the space;
            // email uses Patterns.EMAIL_ADDRESS.
            if (isMobile ? !isValidPhone(entered.length()) || !TextUtils.isDigitsOnly(entered) : !isValidEmail(entered)) {
                input().setError(isMobile ? "Please enter a valid mobile number" : context.getString(R.string.msg_invalid_email));
                return;
            }
            if (!isNetworkAvailable(context)) {
                showCustomToast(context, context.getString(R.string.msg_internet_connection));
                return;
            }
            // Stored before the request, so the code step shows and sends the same value.
            value = entered;
            HashMap<String, String> params = new HashMap<>();
            params.put("identity", identity);
            params.put("activity", "verify");
            if (isMobile) {
                params.put("mobile", value);
                // The country code is fixed to +91 in both steps.
                params.put("mobile_code", "+91");
            } else {
                params.put("email", value);
            }
            // Disabled while the request runs so a second tap cannot ask for another code; both
            // callbacks enable it again.
            positive().setEnabled(false);
            PostApiClient.get().sendOtpToUser(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<Login>() {
                @Override
                public void onResponseSuccess(Response<Login> response) {
                    positive().setEnabled(true);
                    Login body = response.body();
                    // error false means the code was sent, and the dialog switches to the code
                    // step.
                    if (body != null && !body.error) {
                        // The event name is built from identity, for example
                        // "sendmobileOtpToUser".
                        MoEngageUtil.actionApiCallInternal("send" + identity + "OtpToUser", "Success", "No Error");
                        askForCode();
                    } else {
                        input().setError(firstError(body));
                    }
                }

                @Override
                public void onResponseFailure(int errorCode, String message) {
                    positive().setEnabled(true);
                    MoEngageUtil.actionApiCallInternal("send" + identity + "OtpToUser", "Failed", message);
                    input().setError(message);
                }
            });
        }

        private void askForCode() {
            EditText input = input();
            // Cleared and set to numeric input so the same field now takes the code.
            input.setText("");
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setHint("6-digit code");
            setTexts("Enter the code", "Enter the code sent to " + value + ".", "Verify");
            positive().setOnClickListener(v -> verifyCode());
        }

        private void verifyCode() {
            String otp = input().getText().toString().trim();
            if (!isValidOtp(otp)) {
                input().setError(context.getString(R.string.msg_enter_otp));
                return;
            }
            // isValidOtp has already checked six digits, so parseInt cannot fail, but leading
            // zeros are lost: "012345" is sent as 12345.
            MobileVerify verify = isMobile
                    ? new MobileVerify("mobile", "+91", value, "verify", Integer.parseInt(otp))
                    : new MobileVerify("email", value, "verify", Integer.parseInt(otp));
            positive().setEnabled(false);
            PostApiClient.get().verifyMobileOtp(SingletonUserInfo.getInstance().getUserToken(), verify).enqueue(new RestCallBack<Login>() {
                @Override
                public void onResponseSuccess(Response<Login> response) {
                    positive().setEnabled(true);
                    Login body = response.body();
                    if (body != null && !body.error) {
                        SingletonUserInfo userInfo = SingletonUserInfo.getInstance();
                        if (isMobile) {
                            // Local user info changes only after the server accepts the code.
                            userInfo.setIsMobileVerified(true);
                            userInfo.setVerifiedMobileNum(value);
                        } else {
                            userInfo.setIsEmailVerified(true);
                            userInfo.setVerifiedEmailAddress(value);
                        }
                        // When the response carries coins, the wallet balance is replaced with
                        // them.
                        if (body.data != null && body.data.coinsxp != null) {
                            userInfo.setUpWalletBalance(String.valueOf(body.data.coinsxp.coins));
                        }
                        sendEventGA("Verify " + identity + " PopUp", "Verify OTP", "Success");
                        // Closed before the callback, so the caller reacts with the dialog already
                        // gone.
                        dialog.dismiss();
                        if (callback != null) {
                            // An empty server message is replaced by "Verified successfully".
                            callback.onTaskCompleted(!TextUtils.isEmpty(body.message) ? body.message : "Verified successfully");
                        }
                    } else {
                        input().setError(firstError(body));
                    }
                }

                @Override
                public void onResponseFailure(int errorCode, String message) {
                    positive().setEnabled(true);
                    // The transport error message is shown on the input itself.
                    input().setError(message);
                }
            });
        }

        private void setTexts(String title, String message, String positiveLabel) {
            ((TextView) dialog.findViewById(R.id.tv_utils_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_utils_dialog_message)).setText(message);
            positive().setText(positiveLabel);
            input().setVisibility(View.VISIBLE);
            Button later = dialog.findViewById(R.id.btn_utils_dialog_negative);
            // Later is hidden when verification is mandatory; otherwise it only closes and leaves
            // the user unverified.
            later.setVisibility(mandatory ? View.GONE : View.VISIBLE);
            later.setText("Later");
            later.setOnClickListener(v -> dialog.dismiss());
        }

        private String firstError(Login body) {
            // The first server message, or the generic string when there is no body or the array
            // is empty.
            return body != null && body.error_messages != null && body.error_messages.length > 0
                    ? body.error_messages[0] : context.getString(R.string.txt_something_wrong);
        }

        private EditText input() {
            // Views are looked up from the dialog on each use rather than kept in fields.
            return dialog.findViewById(R.id.et_utils_dialog_input);
        }

        private Button positive() {
            return dialog.findViewById(R.id.btn_utils_dialog_positive);
        }
    }

    /* ======================= images ======================= */

    private static void showImageDialog(Context context, String url, String title) {
        // Black full-screen theme with no title bar; the close view dismisses it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_full_image);
        ((TextView) dialog.findViewById(R.id.tv_full_image_title)).setText(title != null ? title : "");
        dialog.findViewById(R.id.tv_full_image_close).setOnClickListener(v -> dialog.dismiss());
        ImageUtils.loadImageWithProgress(dialog.findViewById(R.id.iv_full_image), url, dialog.findViewById(R.id.pb_full_image));
        show(context, dialog);
    }

    public static void showPhoto(Context context, String url) {
        // Same full-image dialog, with no title.
        showImageDialog(context, url, null);
    }

    public static void showDialogFullImage(Activity activity, String url) {
        // Same as showPhoto, for callers that hold an activity.
        showImageDialog(activity, url, null);
    }

    public static void showFanImagePreview(Context context, TopFansLeaderboard fan) {
        // First and last name joined by a space; a missing part becomes empty, so a missing last
        // name leaves a trailing space.
        showImageDialog(context, fan.picture, valueOrEmpty(fan.first_name) + " " + valueOrEmpty(fan.last_name));
    }

    public static void showContentPreview(Activity activity, String url, PurchaseContentHistoryItem item) {
        // A history item without content gets no title.
        showImageDialog(activity, url, item.content != null ? item.content.name : null);
    }

    /**
     * Saves the image at url into the device's pictures.
     */
    public static void saveImageLocally(final Activity activity, String url) {
        // Glide loads the bitmap and calls back on the main thread; insertImage returns null on
        // failure, which shows the generic error.
        Glide.with(activity).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                        "IMG_" + System.currentTimeMillis(), activity.getString(R.string.app_name));
                Toast.makeText(activity, saved != null ? "Saved to gallery" : activity.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Toast.makeText(activity, activity.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Downloads the file at url into the device's downloads.
     */
    public static void openAction(Context context, String url) {
        // An empty url shows the generic error and starts no download.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(url);
        // The notification stays after the download completes; the file is named after the url's
        // last path segment, or "download" when it has none.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "download");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a download service, nothing is queued and no toast appears.
        if (manager != null) {
            manager.enqueue(request);
            Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
        }
    }

    /* ======================= navigation and sharing ======================= */

    public static void openWebView(Context context, String url, String title) {
        // Passes the address and title under the keys webURL and webTITLE, with NEW_TASK so a
        // non-activity context can start it.
        Intent intent = new Intent(context, WebLinkActivity.class);
        intent.putExtra("webURL", url);
        intent.putExtra("webTITLE", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A page (a game) over the whole screen, in portrait or landscape; closing it restores the
     * screen's orientation.
     */
    public static void openFullScreenWebView(final Activity activity, String url, String title, boolean isPortrait) {
        // Saved before forcing an orientation, so the dismiss listener can restore it.
        final int previousOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WebViewDialog dialog = new WebViewDialog(activity, url);
        dialog.setTitle(title);
        dialog.setOnDismissListener(d -> activity.setRequestedOrientation(previousOrientation));
        // FLAG_FULLSCREEN hides the status bar while the page is open.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        show(activity, dialog);
    }

    public static void openDialer(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openEmail(Context context, String subject, String to) {
        // A mailto: Uri with ACTION_SENDTO limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, "Send email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openAppSettings(Context context) {
        // The package: Uri selects this app's details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shares the text (or, when empty, an invitation to the app with its store link) through the
     * system share sheet, and returns the share intent.
     */
    public static Intent getShareIntent(String text) {
        Context context = RazrApplication.getAppContext();
        // Null or empty text falls back to the app name and its store page link.
        String message = !TextUtils.isEmpty(text) ? text
                : context.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Starts the chooser itself, then also returns the plain share intent without the chooser.
        context.startActivity(Intent.createChooser(intent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return intent;
    }

    /**
     * A share intent aimed at the given app, or null when that app is not installed.
     */
    public static Intent getShareIntent(Context context, String packageName, String subject, String text) {
        // setPackage sends the intent straight to that app, with no chooser; null tells the caller
        // the app is absent.
        if (!isAppInstalled(packageName, context)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Shares the fan-of-the-month card image through the share sheet.
     */
    public static void shareFanOfTheMonth(File image, Context context) {
        try {
            // The file is copied into MediaStore to get a content Uri that other apps can read; a
            // missing file throws FileNotFoundException, which is caught below.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image.getAbsolutePath(), image.getName(), "Fan of the month");
            if (uri == null) {
                Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            intent.putExtra(Intent.EXTRA_TEXT, "Fan of the month on " + context.getString(R.string.app_name));
            context.startActivity(Intent.createChooser(intent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (java.io.FileNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a song of an album as a link that opens it in the app (the link carries the album
     * details the start screen reads).
     */
    public static void shareAudioDynamicLink(Context context, String caption, String title, String date, String cover,
                                             String count, String bucketCode, String parentId, String bucketId, String contentId) {
        // Each album detail becomes a query parameter of the deep link, encoded by
        // appendQueryParameter.
        Uri deepLink = Uri.parse("https://app.example/share").buildUpon()
                .appendQueryParameter("bucket_code", bucketCode)
                .appendQueryParameter("content_id", contentId)
                .appendQueryParameter("CAPTION_ALBUM", caption)
                .appendQueryParameter("TITLE_ALBUM", title)
                .appendQueryParameter("DATE_ALBUM", date)
                .appendQueryParameter("COVER_ALBUM", cover)
                .appendQueryParameter("COUNT_ALBUM", count)
                .appendQueryParameter("PARENT_ID", parentId)
                .appendQueryParameter("BUCKET_ID", bucketId)
                .build();
        // buildDynamicLink builds the long link locally, with no network call, wrapping the deep
        // link under the domain prefix.
        Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix("https://app.example.page.link")
                .buildDynamicLink()
                .getUri();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title goes on its own line above the link when there is one.
        intent.putExtra(Intent.EXTRA_TEXT, (title != null ? title + "\n" : "") + link);
        context.startActivity(Intent.createChooser(intent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /* ======================= live ======================= */

    /**
     * Copies the customer's live keys of an event to where the live screens read them: the
     * Agora token and user id in the preferences.
     */
    public static void mappingLiveConfigKeys(AgoraData data) {
        if (data == null) {
            return;
        }
        // customer_uid is joined to "" so it is stored as text whatever its type.
        PPSharedPreference.getInstance().getSharedPreferences().edit()
                .putString("agora_token", data.access_token)
                .putString("agora_random_uid", "" + data.customer_uid)
                .apply();
    }

    /**
     * The "app id/channel" part of Agora's channel-users address: the artist's Agora app and the
     * channel the live screen joins.
     */
    public static String setUpAgoraUrlNew(AgoraData data) {
        ArtistConfig config = SingletonUserInfo.getInstance().getArtistConfig();
        // With no artist config the result is only "/".
        return config == null ? "/" : config.agora_id + "/" + config.channel_namespace;
    }

    /* ======================= content conversion ======================= */

    /**
     * The content as a list row of the bucket with the given code and parent. With a context the
     * row (and a poll's options) is also kept in the local store for offline use.
     */
    public static BucketContentsData getBucketDataObject(Context context, String code, String parentId, BucketInnerContent content) {
        BucketContentsData data = toContentsData(content);
        data.code = code;
        data.parent_id = parentId;
        if (context != null) {
            // insertData adds a new row on each call, so converting the same content twice stores
            // two rows, and getBucketContentsData then returns the older one.
            SqliteDBHandler.getInstance().insertData(5, data);
            // savePollOptions checks the type itself, so only polls store options.
            savePollOptions(content);
        }
        return data;
    }

    public static BucketContentsData getBucketWiseDataObject(Context context, String code, String bucketId, String id, BucketInnerContent content) {
        BucketContentsData data = toContentsData(content);
        data.code = code;
        data._id = id;
        // The server's bucket_id is kept; the bucketId argument fills it only when empty.
        if (TextUtils.isEmpty(data.bucket_id)) {
            data.bucket_id = bucketId;
        }
        // Nothing is written to the store here, unlike getBucketDataObject.
        return data;
    }

    public static VideoBucketContentsData getVideoBucketDataObject(BucketInnerContent content, String code, Context context) {
        // A Gson round trip copies every field whose JSON name matches one in
        // VideoBucketContentsData; nested values are flattened by hand below.
        JsonObject json = MiscUtils.getGsonInstance().toJsonTree(content).getAsJsonObject();
        VideoBucketContentsData data = MiscUtils.getGsonInstance().fromJson(json, VideoBucketContentsData.class);
        data.code = code;
        if (content.stats != null) {
            // Stored as childrenCount here, while toContentsData puts the same number in count.
            data.childrenCount = content.stats.childrens;
            data.like_count = String.valueOf(content.stats.likes);
            data.comment_count = String.valueOf(content.stats.comments);
        }
        if (content.photo != null) {
            data.photo_cover = content.photo.cover;
        }
        if (content.video != null) {
            data.video_cover = content.video.cover;
            data.player_type = content.video.player_type;
            data.video_url = content.video.url;
            data.embed_code = content.video.embed_code;
        }
        // Poll options are stored only for a poll when a context is given.
        if (content.type != null && content.type.equals("poll") && context != null) {
            savePollOptions(content);
        }
        return data;
    }

    /**
     * Same-named fields are copied as they are; the nested photo, video, audio and stats are
     * flattened into the row's columns (an audio cover stands in for the photo).
     */
    private static BucketContentsData toContentsData(BucketInnerContent content) {
        JsonObject json = MiscUtils.getGsonInstance().toJsonTree(content).getAsJsonObject();
        BucketContentsData data = MiscUtils.getGsonInstance().fromJson(json, BucketContentsData.class);
        if (content.stats != null) {
            // Stats numbers become text; content without stats keeps whatever the round trip
            // copied.
            data.count = String.valueOf(content.stats.childrens);
            data.like_count = String.valueOf(content.stats.likes);
            data.comment_count = String.valueOf(content.stats.comments);
        }
        if (content.photo != null) {
            data.photo_cover = content.photo.cover;
            // The medium size is preferred, with the thumb as fallback.
            data.photo_thumb_m = !TextUtils.isEmpty(content.photo.medium) ? content.photo.medium : content.photo.thumb;
        }
        if (content.video != null) {
            data.video_cover = content.video.cover;
            data.player_type = content.video.player_type;
            data.video_url = content.video.url;
            data.embed_code = content.video.embed_code;
        }
        // Runs after the photo block, so an audio cover replaces a photo cover when both exist.
        if (content.audio != null && content.audio.cover != null) {
            data.photo_cover = content.audio.cover;
        }
        return data;
    }

    /**
     * Keeps a poll's options (the "options" of the content: id, label, votes) for its option
     * list.
     */
    private static void savePollOptions(BucketInnerContent content) {
        // Options are tied to the content id, so content without an id stores nothing.
        if (content._id == null || !"poll".equals(content.type)) {
            return;
        }
        // Read from the content's JSON under the key "options"; a missing or non-array value
        // stores nothing and leaves any stored options unchanged.
        JsonElement options = MiscUtils.getGsonInstance().toJsonTree(content).getAsJsonObject().get("options");
        if (options == null || !options.isJsonArray()) {
            return;
        }
        List<PollOtionsData> list = new ArrayList<>();
        for (JsonElement element : (JsonArray) options) {
            PollOtionsData option = MiscUtils.getGsonInstance().fromJson(element, PollOtionsData.class);
            // An option that has _id but no id gets its id from _id, because the vote lookups
            // match on id.
            if (option.id == null && element.getAsJsonObject().has("_id")) {
                option.id = element.getAsJsonObject().get("_id").getAsString();
            }
            // Links each option to its poll for getPollOptionList and the vote lookups.
            option.poll_content_id = content._id;
            list.add(option);
        }
        // Replaces the poll's stored options while keeping the customer's vote.
        SqliteDBHandler.getInstance().savePollOptions(content._id, list);
    }

    /**
     * The image to show for a content: its cover, else its thumbnail, else its video cover.
     */
    public static String getPhotoFromContent(BucketContentsData data) {
        // Example: with only a video cover, both this and getBlurPhotoFromContent return it; with
        // no image at all they return "".
        return firstNonEmpty(data.photo_cover, data.photo_thumb_m, data.video_cover);
    }

    /**
     * The small image of a locked content, shown blurred: its thumbnail, else its cover.
     */
    public static String getBlurPhotoFromContent(BucketContentsData data) {
        return firstNonEmpty(data.photo_thumb_m, data.photo_cover, data.video_cover);
    }

    private static String firstNonEmpty(String... values) {
        // Null and empty values are both skipped.
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /* ======================= likes, purchases, wishlist ======================= */

    public static boolean isContentLiked(String contentId) {
        // A null id is never liked; otherwise the id is looked up in the stored JSON list.
        return contentId != null && storedIds(1).contains(contentId);
    }

    public static void saveLikeId(String contentId) {
        // All likes live as one JSON list in a single row of table 1; an id already present leaves
        // the table untouched.
        List<String> ids = storedIds(1);
        if (!ids.contains(contentId)) {
            ids.add(contentId);
            Likes likes = new Likes();
            likes.setLike_content_ids(MiscUtils.getGsonInstance().toJson(ids));
            // Delete then insert keeps exactly one row, which storedIds reads as rows.get(0).
            SqliteDBHandler.getInstance().deleteAllData(1);
            SqliteDBHandler.getInstance().insertData(1, likes);
        }
    }

    /**
     * Sends the like to the server; callback runs when it is accepted.
     */
    public static void createLike(final String contentId, final String screenName, boolean like, final Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content_id", contentId);
        // The like flag is sent as "1" or "0"; the local likes table is not touched here.
        params.put("like", like ? "1" : "0");
        params.put("artist_id", ARTIST_ID);
        params.put("platform", "android");
        params.put("v", APP_VERSION);
        PostApiClient.get().likeContent(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                // On failure only an analytics event with the content id is sent; the callback
                // does not run and nothing is shown.
                if (response.body() != null && response.body().status_code == 200) {
                    if (callback != null) {
                        callback.onTaskCompleted();
                    }
                } else {
                    sendEventGA(screenName, "Like : " + contentId, "Failed : " + (response.body() != null ? response.body().message : "body null"));
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                sendEventGA(screenName, "Like : " + contentId, "Failed : " + message);
            }
        });
    }

    /**
     * Bought at login time or since (purchases table).
     */
    public static boolean isContentPurchased(String contentId) {
        // Reads the JSON list in the single row of table 2, which markPurchased keeps up to date.
        return contentId != null && storedIds(2).contains(contentId);
    }

    /**
     * Bought according to any record the app keeps: the purchases table, the stored unlocked
     * images, or this session's recent purchases.
     */
    public static boolean isContentPurchasedNew(String contentId) {
        // Evaluated left to right, so table 13 is queried only when the purchases list and the
        // recent purchases both say no.
        return isContentPurchased(contentId) || isRecentPurchase(contentId)
                || (contentId != null && SqliteDBHandler.getInstance().getContentPurchaseDataById(contentId) != null);
    }

    public static boolean isRecentPurchase(String contentId) {
        // Reads the comma-separated ids kept in preferences.
        return contentId != null && recentPurchases().contains(contentId);
    }

    public static boolean isEventPurchased(String eventId) {
        // Events are checked exactly like contents.
        return isContentPurchasedNew(eventId);
    }

    public static boolean isSubscribeStickers() {
        // subscribeStickers leaves a single row; its purchase_stickers text of "true" (in any
        // case) or "1" means bought.
        List rows = SqliteDBHandler.getInstance().readAllData(14);
        if (rows.isEmpty()) {
            return false;
        }
        String bought = ((Stickers) rows.get(0)).purchase_stickers;
        return "true".equalsIgnoreCase(bought) || "1".equals(bought);
    }

    public static boolean isItemWishlisted(String itemId) {
        // The empty default set applies when nothing is saved yet.
        return PPSharedPreference.getInstance().getSharedPreferences().getStringSet(PREF_WISHLIST, Collections.<String>emptySet()).contains(itemId);
    }

    public static void saveWishlistId(String itemId) {
        if (itemId == null) {
            return;
        }
        // Copied into a new HashSet because the set returned by getStringSet must not be modified,
        // and saving that same instance back may not be written.
        Set<String> ids = new HashSet<>(PPSharedPreference.getInstance().getSharedPreferences().getStringSet(PREF_WISHLIST, Collections.<String>emptySet()));
        ids.add(itemId);
        PPSharedPreference.getInstance().getSharedPreferences().edit().putStringSet(PREF_WISHLIST, ids).apply();
    }

    /**
     * The content ids kept as a JSON list in the first row of the likes (1) or purchases (2)
     * table.
     */
    private static List<String> storedIds(int table) {
        List rows = SqliteDBHandler.getInstance().readAllData(table);
        String json = null;
        if (!rows.isEmpty()) {
            // Any table other than 1 is read as Purchases.
            json = table == 1 ? ((Likes) rows.get(0)).getLike_content_ids() : ((Purchases) rows.get(0)).getPurchase_content_ids();
        }
        List<String> ids = null;
        try {
            // Gson returns null for null input, so no row and a null text both end as an empty
            // list.
            ids = MiscUtils.getGsonInstance().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // A new, modifiable list each call; adding to it changes nothing until the caller saves
        // it.
        return ids != null ? ids : new ArrayList<String>();
    }

    private static List<String> recentPurchases() {
        String stored = PPSharedPreference.getInstance().getSharedPreferences().getString(PPSharedPreference.RECENT_PURCHASES, "");
        List<String> ids = new ArrayList<>();
        // Example: "a,,b" gives [a, b]; an empty preference splits into one empty piece, which is
        // skipped.
        for (String id : stored.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Records a purchase everywhere the purchase checks look: purchases table, recent purchases,
     * and the unlocked images when the server sent them.
     */
    private static void markPurchased(String contentId, BucketInnerContent unlocked) {
        // Same single-row JSON pattern as saveLikeId, on table 2.
        List<String> ids = storedIds(2);
        if (!ids.contains(contentId)) {
            ids.add(contentId);
            Purchases purchases = new Purchases();
            purchases.setPurchase_content_ids(MiscUtils.getGsonInstance().toJson(ids));
            SqliteDBHandler.getInstance().deleteAllData(2);
            SqliteDBHandler.getInstance().insertData(2, purchases);
        }
        // Also kept in preferences for isRecentPurchase.
        List<String> recent = recentPurchases();
        if (!recent.contains(contentId)) {
            recent.add(contentId);
            PPSharedPreference.getInstance().getSharedPreferences().edit()
                    .putString(PPSharedPreference.RECENT_PURCHASES, TextUtils.join(",", recent)).apply();
        }
        // Images are stored only when the response carries a photo; that row in table 13 then
        // answers getContentPurchaseDataById.
        if (unlocked != null && unlocked.photo != null) {
            PurchaseContent purchased = new PurchaseContent();
            purchased.type = unlocked.type;
            purchased.photo_cover = unlocked.photo.cover;
            purchased.photo_thumb = !TextUtils.isEmpty(unlocked.photo.medium) ? unlocked.photo.medium : unlocked.photo.thumb;
            // xsmall is preferred, with the thumb just chosen as fallback; the portrait small
            // image uses the same value.
            purchased.photo_small = !TextUtils.isEmpty(unlocked.photo.xsmall) ? unlocked.photo.xsmall : purchased.photo_thumb;
            purchased.portrait_photo_small = purchased.photo_small;
            SqliteDBHandler.getInstance().savePurchaseContent(contentId, purchased);
        }
    }

    /* ======================= buying contents, events and stickers ======================= */

    /**
     * Offers a locked content for its price in coins. With enough coins the content is bought,
     * recorded as purchased and the listener told (true, position); otherwise the coin store is
     * offered.
     */
    public static void showPaidContentDialog(final Context context, final BucketContentsData data, final int position, final ContentPurchaseResponse listener) {
        // A logged-out customer sees only the login dialog.
        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
            showNotLoggedInDialog(context);
            return;
        }
        // getInteger turns a missing or non-numeric coin value into 0, so such content is priced
        // at 0 here.
        final long price = getInteger(data.coins);
        final long balance = getInteger(SingletonUserInfo.getInstance().getWalletBalance());
        // Example: "Unlock for 50 coins. Your balance: 30 coins."
        Dialog dialog = messageDialog(context, "Unlock " + (TextUtils.isEmpty(data.name) ? "this content" : data.name),
                "Unlock for " + price + " coins. Your balance: " + balance + " coins.",
                "Unlock", "Cancel", true, () -> {
                    // Price and balance are the values from when the dialog was built; with 30
                    // against 50, Unlock offers the recharge dialog.
                    if (balance < price) {
                        showRechargeOptions(context, String.valueOf(price));
                    } else {
                        // No progress bar is passed, so purchaseContent makes its own.
                        purchaseContent(context, data, null, position, listener, false);
                    }
                }, null);
        // The shared layout's image view is made visible here and shows the blurred image of the
        // content.
        ImageView cover = dialog.findViewById(R.id.iv_utils_dialog_image);
        cover.setVisibility(View.VISIBLE);
        ImageUtils.loadBlurImageWithProgress(cover, getBlurPhotoFromContent(data), null);
        show(context, dialog);
        // The analytics event name carries the content id.
        MoEngageUtil.actionClicked("Paid_Content_Dialog_" + data._id);
    }

    /**
     * Buys entry to a paid live event; the listener is told (true, 0) on success.
     */
    public static void purchaseLiveEvent(Context context, BucketContentsData data, CustomProgressBar progressBar, ContentPurchaseResponse listener) {
        // Checked before any request; too few coins records a failed event purchase with the
        // reason.
        if (getInteger(SingletonUserInfo.getInstance().getWalletBalance()) < getInteger(data.coins)) {
            showRechargeOptions(context, data.coins);
            MoEngageUtil.actionEventPurchase(data.code, data._id, data.name, data.coins, "Failed", "Not Enough Balance");
            return;
        }
        // Events always report position 0 to the listener.
        purchaseContent(context, data, progressBar, 0, listener, true);
    }

    private static void purchaseContent(final Context context, final BucketContentsData data, CustomProgressBar progressBar,
                                        final int position, final ContentPurchaseResponse listener, final boolean isEvent) {
        if (!isNetworkAvailable(context)) {
            showCustomToast(context, context.getString(R.string.msg_internet_connection));
            return;
        }
        // A caller's progress bar is reused when given.
        final CustomProgressBar progress = progressBar != null ? progressBar : new CustomProgressBar(context, "");
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("content_id", data._id);
        // Coins are sent as the content's stored text.
        params.put("coins", data.coins);
        params.put("artist_id", ARTIST_ID);
        params.put("platform", "android");
        params.put("v", APP_VERSION);
        PostApiClient.get().purchaseContent(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<Notification>() {
            @Override
            public void onResponseSuccess(Response<Notification> response) {
                progress.dismiss();
                Notification body = response.body();
                if (body != null && body.status_code == 200) {
                    // Recorded locally first; body.data.content carries the unlocked images when
                    // the server sends them.
                    markPurchased(data._id, body.data != null ? body.data.content : null);
                    // The caller's data object is changed in place, so a list holding it sees it
                    // unlocked.
                    data.locked = "false";
                    // The local balance drops at once, floored at 0 (50 - 30 gives 20, 20 - 30
                    // gives 0), then CustomerUtil.getUserStats is called and balanceUpdated is
                    // broadcast.
                    long balance = getInteger(SingletonUserInfo.getInstance().getWalletBalance()) - getInteger(data.coins);
                    SingletonUserInfo.getInstance().setUpWalletBalance(String.valueOf(Math.max(balance, 0)));
                    CustomerUtil.getUserStats(context, SingletonUserInfo.getInstance().getUserToken());
                    context.sendBroadcast(new Intent("balanceUpdated"));
                    reportPurchase(data, isEvent, "Success", "");
                    if (listener != null) {
                        listener.contentPurchaseResponse(true, position);
                    }
                } else {
                    String message = body != null ? body.message : null;
                    // A failure is reported and shown, and the listener is not told.
                    reportPurchase(data, isEvent, "Failed", message);
                    displayErrorToast(context, message);
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                progress.dismiss();
                reportPurchase(data, isEvent, "Failed", message);
                displayErrorToast(context, message);
            }
        });
    }

    private static void reportPurchase(BucketContentsData data, boolean isEvent, String status, String reason) {
        // Example: a failed content with reason x is sent as "Failed : x", and with no reason just
        // "Failed".
        sendEventGA(isEvent ? "Live Event" : "Paid Content", "Purchase : " + data._id, status + (TextUtils.isEmpty(reason) ? "" : " : " + reason));
        if (isEvent) {
            // Event purchases send full details to MoEngageUtil; contents send only a status name.
            MoEngageUtil.actionEventPurchase(data.code, data._id, data.name, data.coins, status, reason);
        } else {
            MoEngageUtil.actionClicked("Content_Purchase_" + status);
        }
    }

    /**
     * Offers the sticker pack for its price; a screen that listens for purchases (a
     * ContentPurchaseResponse) is told when the pack is bought.
     */
    public static void showDialogSubscribe(final Context context, final String price) {
        // The price is shown as given, in coins.
        show(context, messageDialog(context, "Unlock stickers", "Get all stickers for " + price + " coins.",
                "Buy", "Cancel", true, () -> {
                    // The balance is read when Buy is pressed, unlike showPaidContentDialog, which
                    // reads it when the dialog is built.
                    if (getInteger(SingletonUserInfo.getInstance().getWalletBalance()) < getInteger(price)) {
                        showRechargeOptions(context, price);
                    } else {
                        subscribeStickers(context, price);
                    }
                }, null));
    }

    private static void subscribeStickers(final Context context, final String price) {
        final CustomProgressBar progress = new CustomProgressBar(context, "");
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("coins", price);
        params.put("artist_id", ARTIST_ID);
        params.put("platform", "android");
        params.put("v", APP_VERSION);
        PostApiClient.get().purchaseStickers(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                progress.dismiss();
                ResponseBean body = response.body();
                if (body != null && body.status_code == 200) {
                    // Replaced with one row whose purchase_stickers is "true", which
                    // isSubscribeStickers reads.
                    SqliteDBHandler.getInstance().deleteAllData(14);
                    SqliteDBHandler.getInstance().insertData(14, new Stickers("true"));
                    // Balance reduced locally and floored at 0, as in purchaseContent.
                    long balance = getInteger(SingletonUserInfo.getInstance().getWalletBalance()) - getInteger(price);
                    SingletonUserInfo.getInstance().setUpWalletBalance(String.valueOf(Math.max(balance, 0)));
                    MoEngageUtil.actionClicked("Stickers_Subscribed");
                    showCustomToast(context, body.message);
                    // Only a context that implements ContentPurchaseResponse is told.
                    if (context instanceof ContentPurchaseResponse) {
                        ((ContentPurchaseResponse) context).contentPurchaseResponse(true, 0);
                    }
                } else {
                    displayErrorToast(context, body != null ? body.message : null);
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                progress.dismiss();
                displayErrorToast(context, message);
            }
        });
    }

    /* ======================= reporting ======================= */

    /**
     * A menu on the anchor with the one entry title; choosing it lists the report reasons of the
     * app config, and the chosen one is sent for the content.
     */
    public static void showReportingDialog(final Context context, final String contentId, final String title, View anchor) {
        PopupMenu menu = new PopupMenu(context, anchor);
        // Item id 1 in a menu that holds only this entry, so any choice opens the reasons.
        menu.getMenu().add(Menu.NONE, 1, Menu.NONE, title);
        menu.setOnMenuItemClickListener(item -> {
            showReportReasons(context, contentId, title);
            return true;
        });
        menu.show();
    }

    private static void showReportReasons(final Context context, final String contentId, String title) {
        // The reasons are the reported_tags of the app config at the time of the call.
        final ArrayList<ReportOptionModel> reasons = SingletonUserInfo.getInstance().getAppConfig().reported_tags;
        // A one-element array lets the adapter's lambda record the choice; the last reason tapped
        // wins.
        final ReportOptionModel[] chosen = new ReportOptionModel[1];
        // The positive action is null because its listener is replaced below.
        final Dialog dialog = messageDialog(context, title, "Why are you reporting this?", "Report", "Cancel", true, null, null);
        RecyclerView list = dialog.findViewById(R.id.rv_utils_dialog_list);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new ReportOptionsAdapter(context, reasons, (type, position, item) -> chosen[0] = (ReportOptionModel) item));
        // Replaces messageDialog's listener, so the dialog stays open until a reason is chosen.
        dialog.findViewById(R.id.btn_utils_dialog_positive).setOnClickListener(v -> {
            if (chosen[0] == null) {
                Toast.makeText(context, "Please choose a reason", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            sendReport(context, contentId, chosen[0]);
        });
        show(context, dialog);
    }

    private static void sendReport(final Context context, String contentId, ReportOptionModel reason) {
        // Login is checked only when sending, after a reason was chosen.
        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
            showNotLoggedInDialog(context);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("content_id", contentId);
        // The reason's label is sent as the report text.
        params.put("reason", reason.label);
        params.put("artist_id", ARTIST_ID);
        params.put("platform", "android");
        params.put("v", APP_VERSION);
        PostApiClient.get().reportContent(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                ResponseBean body = response.body();
                if (body != null && body.status_code == 200) {
                    showCustomToast(context, !TextUtils.isEmpty(body.message) ? body.message : "Thanks, we will look into it.");
                } else {
                    displayErrorToast(context, body != null ? body.message : null);
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                displayErrorToast(context, message);
            }
        });
    }

    /* ======================= playing contents ======================= */

    /**
     * Plays a content's video: YouTube videos in the YouTube player, the app's own in the video
     * player.
     */
    private static void playVideo(Context context, String playerType, String embedCode, String url, String cover, String name, String id) {
        // Only the exact player type "youtube" goes to YouTubeActivity, and it needs an embed
        // code.
        if ("youtube".equals(playerType)) {
            if (TextUtils.isEmpty(embedCode)) {
                Toast.makeText(context, "Currently this video is not available.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, YouTubeActivity.class);
            intent.putExtra("embed", embedCode);
            intent.putExtra("VIDEO_NAME", valueOrEmpty(name));
            intent.putExtra("VIDEO_ID", valueOrEmpty(id));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, ExoplayerView.class);
            intent.putExtra("VIDEO_URL", url);
            intent.putExtra("COVER_IMG", valueOrEmpty(cover));
            intent.putExtra("VIDEO_NAME", valueOrEmpty(name));
            intent.putExtra("VIDEO_ID", valueOrEmpty(id));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the item at index of the list (the content itself when the list has none there).
     */
    public static void openifVideoContent(Context context, BucketContentsData data, List<VideoBucketContentsData> list, int index) {
        // No list or an index out of range falls back to data itself.
        if (list != null && index >= 0 && index < list.size()) {
            VideoBucketContentsData item = list.get(index);
            playVideo(context, item.player_type, item.embed_code, item.video_url, item.video_cover, item.name, item._id);
        } else {
            openifVideoCopy(context, data);
        }
    }

    public static void openifVideoCopy(Context context, BucketContentsData data) {
        playVideo(context, data.player_type, data.embed_code, data.video_url, data.video_cover, data.name, data._id);
    }

    public static void openifVideo(Activity activity, BucketInnerContent content) {
        // Content without a video shows the generic error.
        if (content == null || content.video == null) {
            Toast.makeText(activity, activity.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        playVideo(activity, content.video.player_type, content.video.embed_code, content.video.url, content.video.cover, content.name, content._id);
    }

    public static void showContentImagePreview(Context context, BucketContentsData data) {
        Intent intent = new Intent(context, PreviewActivity.class);
        // The whole row travels in the intent under the key DATA.
        intent.putExtra("DATA", data);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /* ======================= countries ======================= */

    /** ISO code and dialing code of each country, "IN:91". */
    private static final String DIAL_CODES = "AF:93,AL:355,DZ:213,AD:376,AO:244,AG:1,AR:54,AM:374,AU:61,AT:43,AZ:994,"
            + "BS:1,BH:973,BD:880,BB:1,BY:375,BE:32,BZ:501,BJ:229,BT:975,BO:591,BA:387,BW:267,BR:55,BN:673,BG:359,"
            + "BF:226,BI:257,KH:855,CM:237,CA:1,CV:238,CF:236,TD:235,CL:56,CN:86,CO:57,KM:269,CG:242,CD:243,CR:506,"
            + "CI:225,HR:385,CU:53,CY:357,CZ:420,DK:45,DJ:253,DM:1,DO:1,EC:593,EG:20,SV:503,GQ:240,ER:291,EE:372,"
            + "SZ:268,ET:251,FJ:679,FI:358,FR:33,GA:241,GM:220,GE:995,DE:49,GH:233,GR:30,GD:1,GT:502,GN:224,GW:245,"
            + "GY:592,HT:509,HN:504,HK:852,HU:36,IS:354,IN:91,ID:62,IR:98,IQ:964,IE:353,IL:972,IT:39,JM:1,JP:81,"
            + "JO:962,KZ:7,KE:254,KI:686,KW:965,KG:996,LA:856,LV:371,LB:961,LS:266,LR:231,LY:218,LI:423,LT:370,"
            + "LU:352,MO:853,MG:261,MW:265,MY:60,MV:960,ML:223,MT:356,MH:692,MR:222,MU:230,MX:52,FM:691,MD:373,"
            + "MC:377,MN:976,ME:382,MA:212,MZ:258,MM:95,NA:264,NR:674,NP:977,NL:31,NZ:64,NI:505,NE:227,NG:234,"
            + "KP:850,MK:389,NO:47,OM:968,PK:92,PW:680,PS:970,PA:507,PG:675,PY:595,PE:51,PH:63,PL:48,PT:351,"
            + "QA:974,RO:40,RU:7,RW:250,KN:1,LC:1,VC:1,WS:685,SM:378,ST:239,SA:966,SN:221,RS:381,SC:248,SL:232,"
            + "SG:65,SK:421,SI:386,SB:677,SO:252,ZA:27,KR:82,SS:211,ES:34,LK:94,SD:249,SR:597,SE:46,CH:41,SY:963,"
            + "TW:886,TJ:992,TZ:255,TH:66,TL:670,TG:228,TO:676,TT:1,TN:216,TR:90,TM:993,TV:688,UG:256,UA:380,"
            + "AE:971,GB:44,US:1,UY:598,UZ:998,VU:678,VE:58,VN:84,YE:967,ZM:260,ZW:263";

    /**
     * Countries as {name, dialing code, ISO code}, sorted by name.
     */
    public static List<String[]> getCountryList(Context context) {
        List<String[]> countries = new ArrayList<>();
        // Each entry splits at the colon into ISO code and dialing code.
        for (String entry : DIAL_CODES.split(",")) {
            String[] parts = entry.split(":");
            // The display name comes from the ISO code through Locale in English, so names do not
            // follow the device language.
            countries.add(new String[]{new Locale("", parts[0]).getDisplayCountry(Locale.ENGLISH), parts[1], parts[0]});
        }
        // Sorted by that name, ignoring case.
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareToIgnoreCase(b[0]);
            }
        });
        // A new list is built on each call.
        return countries;
    }

    /* ======================= helpers ======================= */

    private static String valueOrEmpty(String value) {
        // Turns null into "" for intent extras and titles.
        return value != null ? value : "";
    }

    private static Activity activityOf(Context context) {
        // Walks the base contexts until it reaches an Activity; an application context, or a
        // wrapper around one, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
