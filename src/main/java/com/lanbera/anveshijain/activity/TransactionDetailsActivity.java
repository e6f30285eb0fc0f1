/*
 * Shows the details of one coin package purchase passed in through the launching intent, and lets
 * the user open help or the artist's app from the same screen. onCreate binds the views first,
 * then getData reads the purchase from the intent and setData fills the views, and then
 * setListener attaches the click handlers. The purchase is kept in the shared coinsPackItem field,
 * which both click handlers read when tapped. onResume reports the screen name to analytics each
 * time the screen comes to the front.
 */
package com.lanbera.anveshijain.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.sqlite.CoinPkgPurchaseHistoryData;
import com.lanbera.anveshijain.utils.Helper;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

public class TransactionDetailsActivity extends RazrActivity {
    public final String TAG = TransactionDetailsActivity.class.getSimpleName();
    /**
     * Passed to Utils.setFirebaseAndGA in onResume, so this string is the name under which every
     * visit to the screen is reported.
     */
    public String screenName = "Coins Package Txn Detail Screen";

    public Context context;
    public Toolbar toolbar;
    public TextView tvTxnTitle, tvTxnAmount, tvTxnId, tvCurrentWalletBalance,
            tvTxnPaidVia, tvArtistName, tvPreWalletBalance, tvTxnDateTime, tvHelpSupport;
    public LinearLayout ll_previousBalance, ll_currentBalance, ll_platform;
    public ImageView ivArtistAppLogo,iv_platform;
    /**
     * Set once in getData and read later by setData and by both click listeners. If the intent
     * carries no item it stays null: help then opens without an order id and tapping the artist
     * name does nothing.
     */
    public CoinPkgPurchaseHistoryData coinsPackItem;
    public TextView tv_platform;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initViews, because the toolbar setup and the help link both take
        // this context.
        context = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_txn_details);
        // Views are bound here before getData runs, since setData writes straight into these
        // fields and would hit null views otherwise.
        initViews();
        getData();
        setListener();
    }

    private void getData() {
        if (getIntent() != null) {
            // The extra comes back as a plain Object and is cast to the purchase type. When it is
            // absent the views keep whatever the layout defines.
            coinsPackItem = (CoinPkgPurchaseHistoryData) getIntent().getExtras().get("ITEM_OBJ");
            if (coinsPackItem != null) {
                setData(coinsPackItem);
            }

        }

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvTxnTitle = findViewById(R.id.tv_txn_title);
        tvTxnId = findViewById(R.id.tvTxnId);
        tvTxnAmount = findViewById(R.id.tvTxnAmount);
        tvTxnDateTime = findViewById(R.id.tvTxnDateTime);
        tvTxnPaidVia = findViewById(R.id.tv_paid_via);
        tvArtistName = findViewById(R.id.tv_artistName);
        tvPreWalletBalance = findViewById(R.id.tvPreWalletBalance);
        tvHelpSupport = findViewById(R.id.tv_help_support);
        tvCurrentWalletBalance = findViewById(R.id.tvCurrentWalletBalance);
        ll_previousBalance = findViewById(R.id.previousBalanceLayout);
        ll_currentBalance = findViewById(R.id.currentBalanceLayout);
        ivArtistAppLogo = findViewById(R.id.ivArtistAppLogo);
        ll_platform = findViewById(R.id.ll_platform);
        iv_platform = findViewById(R.id.iv_platform);
        tv_platform = findViewById(R.id.tv_platform);


        Utils.setupToolbar(context, toolbar, true, "Transactions Details");
        // The back arrow finishes this activity, returning to whichever screen launched it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Turns the help string into link-styled text in the blue colour; the click itself is
        // wired separately in setListener.
        Utils.createHyperLinkText(context, getString(R.string.str_contact_help_support), tvHelpSupport, R.color.blue_color);

    }

    private void setData(CoinPkgPurchaseHistoryData coinsPackItem) {
        ViewUtils.setText(tvTxnId, coinsPackItem._id);
        // Joins price and currency code with a space, e.g. price "99" and code "INR" give "99
        // INR".
        ViewUtils.setText(tvTxnAmount, coinsPackItem.transaction_price + " " + coinsPackItem.currency_code);
        ViewUtils.setText(tvTxnDateTime, coinsPackItem.updated_at);
        ViewUtils.setText(tvTxnPaidVia, "Paid via Wallet (" + coinsPackItem.vendor + ")");
        String imgPath = coinsPackItem.artist_photo;
        // The logo is loaded only for a non-null path; otherwise the image from the layout stays.
        if (imgPath != null) {
            ImageUtils.loadImage(ivArtistAppLogo, imgPath);
        }

        if (coinsPackItem.artist_first_name != null && coinsPackItem.artist_last_name != null) {
            // Builds "On The <first> <last> App." with the name part coloured through an HTML font
            // tag, e.g. first "A" and last "B" give "On The A B App.".
            ViewUtils.setText(tvArtistName, Html.fromHtml("On <font color=#0C8236>The " + coinsPackItem.artist_first_name + " " + coinsPackItem.artist_last_name + " App" + "</font>."));
            // Copying getText() through toString() keeps only the characters, so the HTML colour
            // is dropped here and the whole text gets one colour below.
            SpannableString content = new SpannableString(tvArtistName.getText().toString());
            // Underlines from index 3, just past "On ", to the end; for "On The A B App." (15
            // characters) that covers "The A B App.".
            content.setSpan(new UnderlineSpan(), 3, tvArtistName.getText().toString().length(), 0);
            tvArtistName.setTextColor(ContextCompat.getColor(context, R.color.zeegram_bg_color));
            tvArtistName.setText(content);
        } else {
            // Used when either name is missing. The click handler checks only the first name, so a
            // text of "NA." can still react to taps.
            ViewUtils.setText(tvArtistName, Html.fromHtml("<font color=#0C8236>" + "NA" + "</font>."));
        }

        // Show the wallet balances only when the response has both keys
        if (coinsPackItem.previous_wallet_balance != null && coinsPackItem.current_wallet_balance != null) {
            ViewUtils.setText(tvPreWalletBalance, coinsPackItem.previous_wallet_balance);
            // An empty current balance is shown as "0"; the previous balance is shown exactly as
            // received.
            ViewUtils.setText(tvCurrentWalletBalance, coinsPackItem.current_wallet_balance.length() > 0 ? coinsPackItem.current_wallet_balance : "0");
        } else {
            // Both rows are hidden together whenever either balance is missing, so one balance is
            // never shown without the other.
            ll_previousBalance.setVisibility(View.GONE);
            ll_currentBalance.setVisibility(View.GONE);
        }

        // Set the transaction title from the order status
        if (coinsPackItem.order_status != null) {
            switch (coinsPackItem.order_status) {
                case "pending":
                    // Each known status is capitalised after "Payment ", e.g. "failed" gives
                    // "Payment Failed". These three values are non-empty, so the substring calls
                    // always have a first character.
                    ViewUtils.setText(tvTxnTitle, "Payment " + coinsPackItem.order_status.substring(0, 1).toUpperCase() + coinsPackItem.order_status.substring(1));
                    break;
                case "successful":
                    ViewUtils.setText(tvTxnTitle, "Payment " + coinsPackItem.order_status.substring(0, 1).toUpperCase() + coinsPackItem.order_status.substring(1));
                    break;
                case "failed":
                    ViewUtils.setText(tvTxnTitle, "Payment " + coinsPackItem.order_status.substring(0, 1).toUpperCase() + coinsPackItem.order_status.substring(1));
                    break;
                default:
                    // Any other status value, including a differently cased one, gets the generic
                    // title.
                    ViewUtils.setText(tvTxnTitle, "Payment Status");
                    break;
            }
        } else {
            ViewUtils.setText(tvTxnTitle, "Payment Status");
        }

        // Show the platform the payment was made from
        if (coinsPackItem.platform != null && coinsPackItem.platform.length() > 0) {
            // The row is made visible for any non-empty value; a value outside the three cases
            // below shows the row with the icon and text the layout already holds.
            ll_platform.setVisibility(View.VISIBLE);
            switch (coinsPackItem.platform) {
                case "android":
                    iv_platform.setImageResource(R.drawable.ic_android);
                    // Shows the raw value as received, e.g. "ios", without changing case.
                    tv_platform.setText("" + coinsPackItem.platform);
                    break;
                case "ios":
                    iv_platform.setImageResource(R.drawable.ic_apple);
                    tv_platform.setText("" + coinsPackItem.platform);
                    break;
                case "web":
                    iv_platform.setImageResource(R.drawable.ic_web);
                    tv_platform.setText("" + coinsPackItem.platform);
                    break;
            }
        }

    }

    private void setListener() {
        tvHelpSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is passed only when a purchase was loaded.
                Intent intent = new Intent(context, HelpSupportActivity.class);
                if (coinsPackItem != null) {
                    intent.putExtra("ORDER_ID", coinsPackItem._id);
                }
                // setFlags replaces any flags on the intent; CLEAR_TOP removes the activities
                // above an existing help screen in the task, so that screen comes to the top.
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        tvArtistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target app is chosen by the artist's first name alone. Each case repeats the
                // same steps with its own package name, and a name with no case does nothing.
                if (coinsPackItem != null && coinsPackItem.artist_first_name != null) {
                    switch (coinsPackItem.artist_first_name) {
                        case "Aria":
                            // When the app is installed it is launched only if it is not already
                            // running; if it is running, the tap has no visible effect.
                            if (Utils.isAppInstalled("com.example.artist.aria", context)) {
                                if (!Helper.isAppRunning(context, "com.example.artist.aria")) {
                                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.artist.aria");
                                    startActivity(intent);
                                }
                            } else {
                                try {
                                    // When the app is not installed, the market URI is tried first
                                    // so a store app can open the listing.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.artist.aria")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    // If no app handles the market URI, ActivityNotFoundException
                                    // is caught and the same listing is opened as a web page
                                    // instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.artist.aria")));
                                }
                            }
                            break;
                        case "Bianca":
                            if (Utils.isAppInstalled("com.example.artist.bianca", context)) {
                                if (!Helper.isAppRunning(context, "com.example.artist.bianca")) {
                                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.artist.bianca");
                                    startActivity(intent);
                                }
                            } else {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.artist.bianca")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.artist.bianca")));
                                }
                            }
                            break;
                        case "Carter":
                            if (Utils.isAppInstalled("com.example.artist.carter", context)) {
                                if (!Helper.isAppRunning(context, "com.example.artist.carter")) {
                                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.artist.carter");
                                    startActivity(intent);
                                }
                            } else {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.artist.carter")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.artist.carter")));
                                }
                            }
                            break;
                        case "Delia":
                            if (Utils.isAppInstalled("com.example.artist.delia", context)) {
                                if (!Helper.isAppRunning(context, "com.example.artist.delia")) {
                                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.artist.delia");
                                    startActivity(intent);
                                }
                            } else {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.artist.delia")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.artist.delia")));
                                }
                            }
                            break;
                        case "Ellis":
                            if (Utils.isAppInstalled("com.example.artist.ellis", context)) {
                                if (!Helper.isAppRunning(context, "com.example.artist.ellis")) {
                                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.artist.ellis");
                                    startActivity(intent);
                                }
                            } else {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.artist.ellis")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.artist.ellis")));
                                }
                            }
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the help screen or the artist's app reports
        // the screen again.
        Utils.setFirebaseAndGA(screenName);
    }
}
