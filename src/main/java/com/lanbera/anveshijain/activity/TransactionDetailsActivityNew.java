/*
 * Shows one ledger transaction received as the "ITEM_OBJ" intent extra: its id, amount in INR,
 * timestamp, payment vendor, artist app, coin balances before and after, and a title built from
 * its status. onCreate inflates the layout, binds the views, reads the extra and fills the views,
 * then attaches click handlers. The record is kept in ledgerObject and shared with those handlers,
 * which read it only when tapped. Tapping the help link opens the support screen with the
 * transaction id. Tapping the artist line launches, or opens the store page for, one fixed app
 * chosen by the artist's first name.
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
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;
import com.lanbera.anveshijain.utils.Helper;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

public class TransactionDetailsActivityNew extends RazrActivity {

    public final String TAG = TransactionDetailsActivityNew.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public TextView tvTxnTitle, tvTxnId, tvTxnAmount, tvTxnDateTime, tvTxnPaidVia,
            tvArtistName, tvPreWalletBalance, tvHelpSupport, tvCurrentWalletBalance;
    public LinearLayout ll_previousBalance, ll_currentBalance;
    public ImageView ivArtistAppLogo;
    /**
     * Set in getData and left null when the extra holds no object; both click handlers check it
     * before use.
     */
    public LedgerInnerObjectData ledgerObject;
    /**
     * Screen name reported to analytics on every onResume.
     */
    public String screenName = "Coins Package Txn Detail Screen New";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utils.setStatusBarColor(this);
        // The layout must be inflated before initViews looks up its views, or every findViewById
        // call would return null.
        setContentView(R.layout.activity_txn_details);
        initViews();
        // getData writes into the views bound by initViews, so it must run after it; setListener
        // could run earlier because the handlers read ledgerObject only at tap time.
        getData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen comes to the foreground, so returning from the help screen
        // reports this screen again.
        Utils.setFirebaseAndGA(screenName);
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTxnTitle = (TextView) findViewById(R.id.tv_txn_title);
        tvTxnId = (TextView) findViewById(R.id.tvTxnId);
        tvTxnAmount = (TextView) findViewById(R.id.tvTxnAmount);
        tvTxnDateTime = (TextView) findViewById(R.id.tvTxnDateTime);
        tvTxnPaidVia = (TextView) findViewById(R.id.tv_paid_via);
        tvArtistName = (TextView) findViewById(R.id.tv_artistName);
        tvPreWalletBalance = (TextView) findViewById(R.id.tvPreWalletBalance);
        tvHelpSupport = (TextView) findViewById(R.id.tv_help_support);
        tvCurrentWalletBalance = (TextView) findViewById(R.id.tvCurrentWalletBalance);
        ll_previousBalance = (LinearLayout) findViewById(R.id.previousBalanceLayout);
        ll_currentBalance = (LinearLayout) findViewById(R.id.currentBalanceLayout);
        ivArtistAppLogo = (ImageView) findViewById(R.id.ivArtistAppLogo);
        Utils.setupToolbar(context, toolbar, true, "Transactions Details");
        // The toolbar's back arrow simply finishes this activity instead of navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Styles the help text as a blue link; the tap itself is handled in setListener.
        Utils.createHyperLinkText(context, getString(R.string.str_contact_help_support),
                tvHelpSupport, R.color.blue_color);
    }

    private void getData() {
        if (getIntent() != null) {
            // Casts whatever is stored under "ITEM_OBJ"; when it is absent, setData is skipped and
            // the views keep their layout defaults.
            ledgerObject = (LedgerInnerObjectData) getIntent().getExtras().get("ITEM_OBJ");
            if (ledgerObject != null) setData(ledgerObject);
        }
    }

    private void setData(final LedgerInnerObjectData ledgerObject) {

        ViewUtils.setText(tvTxnId, ledgerObject.get_id());
        // The amount is printed unformatted with a suffix, so 250 becomes "250 INR".
        ViewUtils.setText(tvTxnAmount, ledgerObject.getAmount() + " INR");
        ViewUtils.setText(tvTxnDateTime, ledgerObject.getUpdated_at());

        // The row needs a non-null type and a non-empty vendor, but only the vendor is printed:
        // vendor "UPI" gives "Paid via Wallet (UPI)". Otherwise the row is removed from layout
        // with GONE.
        if (ledgerObject.getMeta_info_type() != null && ledgerObject.getMeta_info_vendor() != null
                && ledgerObject.getMeta_info_vendor().length() > 0) {
            ViewUtils.setText(tvTxnPaidVia, "Paid via " + "Wallet" + " (" + ledgerObject.getMeta_info_vendor() + ")");
        } else {
            tvTxnPaidVia.setVisibility(View.GONE);
        }

        // Both names must be present; a null last name drops to the "NA." branch even when the
        // first name is set.
        if (ledgerObject.getArtist_info_first_name() != null && ledgerObject.getArtist_info_last_name() != null) {
            ViewUtils.setText(tvArtistName, Html.fromHtml("On " + "<font color=#0C8236>" + "The "
                    + ledgerObject.getArtist_info_first_name() + " " + ledgerObject.getArtist_info_last_name()
                    + " App" + "</font>" + "."));
            // Underline everything after the leading "On "
            SpannableString content = new SpannableString(tvArtistName.getText().toString());
            // Offset 3 is the length of "On "; for "On The A B App." (15 characters) the underline
            // covers indexes 3 to 15.
            content.setSpan(new UnderlineSpan(), 3, tvArtistName.getText().toString().length(), 0);
            // Rebuilding from toString drops the green span produced by Html.fromHtml, so this one
            // color applies to the whole line, including "On ".
            tvArtistName.setTextColor(ContextCompat.getColor(context, R.color.zeegram_bg_color));
            tvArtistName.setText(content);
        } else {
            // The "NA." line stays tappable, and the click handler still acts on the first name
            // alone if it is set.
            ViewUtils.setText(tvArtistName, Html.fromHtml("<font color=#0C8236>" + "NA" + "</font>" + "."));
        }

        // Both balance rows are shown only when the balance after the transaction is non-null and
        // non-zero; an after-value of 0 hides both rows even if the before-value is 50.
        if (ledgerObject.getCoins_after_txn() != null && ledgerObject.getCoins_after_txn() != 0) {
            ViewUtils.setText(tvPreWalletBalance, ledgerObject.getCoins_before_txn() + "");
            ViewUtils.setText(tvCurrentWalletBalance, ledgerObject.getCoins_after_txn() + "");
        } else {
            ll_previousBalance.setVisibility(View.GONE);
            ll_currentBalance.setVisibility(View.GONE);
        }

        if (ledgerObject.getStatus() != null) {

            // Matching is case sensitive, so "Success" or "PENDING" fall through to the generic
            // "Payment Status" title.
            switch (ledgerObject.getStatus()) {

                case "pending":
                    // Capitalises the first letter of the status, so "pending" becomes "Payment
                    // Pending"; the two cases below build their titles the same way.
                    ViewUtils.setText(tvTxnTitle, "Payment " + ledgerObject.getStatus().substring(0, 1)
                            .toUpperCase() + ledgerObject.getStatus().substring(1));
                    break;

                case "success":
                    ViewUtils.setText(tvTxnTitle, "Payment " + ledgerObject.getStatus().substring(0, 1)
                            .toUpperCase() + ledgerObject.getStatus().substring(1));
                    break;

                case "failed":
                    ViewUtils.setText(tvTxnTitle, "Payment " + ledgerObject.getStatus().substring(0, 1)
                            .toUpperCase() + ledgerObject.getStatus().substring(1));
                    break;

                default:
                    ViewUtils.setText(tvTxnTitle, "Payment Status");
                    break;
            }

        } else {
            // A missing status gets the same generic title as an unknown one.
            ViewUtils.setText(tvTxnTitle, "Payment Status");
        }
    }

    private void setListener() {

        tvHelpSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpSupportActivity.class);
                // The transaction id goes to the help screen as ORDER_ID only when a record was
                // loaded; otherwise the screen opens without it.
                if (ledgerObject != null) intent.putExtra("ORDER_ID", ledgerObject.get_id());
                // CLEAR_TOP removes activities above an existing help screen in the task; NEW_TASK
                // is added on top of that.
                startActivity(intent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // Opens the artist's app if installed and not running, otherwise its store page
        tvArtistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ledgerObject != null) {
                    // Only the first name is checked here, unlike setData, which needs both names
                    // before showing them.
                    if (ledgerObject.getArtist_info_first_name() != null) {
                        String artistName = ledgerObject.getArtist_info_first_name();

                        // The first name is matched exactly against six fixed names, each tied to
                        // one package; any other name makes the tap do nothing.
                        switch (artistName) {

                            case "Aria":
                                if (Utils.isAppInstalled("com.example.aria", context)) {
                                    // If the app is installed and already running, the tap does
                                    // nothing; there is no switch to the running app.
                                    if (!Helper.isAppRunning(context, "com.example.aria")) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.aria");
                                        startActivity(intent);
                                    }
                                } else {
                                    try {
                                        // The market scheme is handled by an installed store app;
                                        // if none can take it, startActivity throws
                                        // ActivityNotFoundException and the https store page is
                                        // opened instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.aria")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.aria")));
                                    }
                                }
                                break;

                            // Same launch-or-store steps as the first case, for this name's
                            // package.
                            case "Bela":
                                if (Utils.isAppInstalled("com.example.bela", context)) {
                                    if (!Helper.isAppRunning(context, "com.example.bela")) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.bela");
                                        startActivity(intent);
                                    }
                                } else {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bela")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.bela")));
                                    }
                                }
                                break;

                            // Same launch-or-store steps as the first case, for this name's
                            // package.
                            case "Chandra":
                                if (Utils.isAppInstalled("com.example.chandra", context)) {
                                    if (!Helper.isAppRunning(context, "com.example.chandra")) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.chandra");
                                        startActivity(intent);
                                    }
                                } else {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.chandra")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.chandra")));
                                    }
                                }
                                break;

                            // Same launch-or-store steps as the first case, for this name's
                            // package.
                            case "Dev":
                                if (Utils.isAppInstalled("com.example.dev", context)) {
                                    if (!Helper.isAppRunning(context, "com.example.dev")) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.dev");
                                        startActivity(intent);
                                    }
                                } else {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dev")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.dev")));
                                    }
                                }
                                break;

                            // Same launch-or-store steps as the first case, for this name's
                            // package.
                            case "Esha":
                                if (Utils.isAppInstalled("com.example.esha", context)) {
                                    if (!Helper.isAppRunning(context, "com.example.esha")) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.esha");
                                        startActivity(intent);
                                    }
                                } else {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.esha")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.esha")));
                                    }
                                }
                                break;

                            // Same launch-or-store steps as the first case, for this name's
                            // package.
                            case "Farhan":
                                if (Utils.isAppInstalled("com.example.farhan", context)) {
                                    if (!Helper.isAppRunning(context, "com.example.farhan")) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.farhan");
                                        startActivity(intent);
                                    }
                                } else {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.farhan")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.farhan")));
                                    }
                                }
                                break;

                            // Names outside the six cases are ignored, so the tap has no effect.
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }
}
