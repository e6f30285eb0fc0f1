/*
 * Shows the in-app coin packages, the wallet balance and four policy links, and starts a Play
 * purchase when a package row is tapped. onCreate binds the views first, then creates a
 * BillingHelper with this activity as its page interface. displayPackages, updateWalletBalance,
 * showProgress, hideProgress and showToast are the hooks that interface implies. displayPackages
 * sorts the packages by coin count and hands them to an adapter that reports taps through
 * clickOnItem, which passes the tapped position to billingHelper.purchasePackage. A low-balance
 * card, driven by two remote config values, offers a web recharge page as an alternative.
 */
package com.lanbera.anveshijain.googleplaybillinglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.RazrActivity;
import com.lanbera.anveshijain.adapter.InAppPackagesAdapter;
import com.lanbera.anveshijain.commonclasses.DynamicUrl;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityPurchaseCoinsGPlayBillingLib extends RazrActivity implements ClickItemPosition, BillingHelper.BillingPageInterface {

    public static final String TAG = "ActivityPurchaseCoins";
    public RecyclerView rvPurchaseCoinList;
    public BillingHelper billingHelper;
    public TextView tvWalletBalance, tvProcessFlow;
    public CustomProgressBar progressBar;
    public LinearLayout ll_backArrow;
    public String screenName = "Purchase Coins Screen";
    public TextView tvRefundPolicy;
    public TextView tvTermsCondition;
    public TextView tvPrivacyPolicy;
    /**
     * Holds this activity itself; it is set first in onCreate so initViews and the click handlers
     * can use it.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_purchase_coin);
        // Views are bound before the BillingHelper exists, because this activity is handed to it
        // as the page interface and those callbacks write to the list, balance text and progress
        // bar.
        initViews();

        billingHelper = new BillingHelper(this, this);
        billingHelper.initialize();
        setListener();
        MoEngageUtil.actionClicked(screenName);
        // Runs after the helper is started, so the low-balance card is decided from whatever
        // wallet balance is already cached in SingletonUserInfo.
        showWebRechargeOptionIfLowBal();
    }

    private void initViews() {
        progressBar = new CustomProgressBar(this, "");
        ll_backArrow = findViewById(R.id.ll_iv_back);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvPurchaseCoinList = findViewById(R.id.rvPurchaseCoinList);
        rvPurchaseCoinList.setLayoutManager(mLayoutManager);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvRefundPolicy = findViewById(R.id.tvRefundPolicy);
        // Lets the user dismiss the loading dialog with back; it is dismissed in code once
        // packages arrive.
        progressBar.setCancelable(true);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvTermsCondition = findViewById(R.id.tvTermsCondition);
        tvRefundPolicy = findViewById(R.id.tvRefundPolicy);
        tvProcessFlow = findViewById(R.id.tvProcessFlow);

        setPrivacyPolicyListener();
        setTermsConditionListener();
        setRefundPolicyListener();
        setProcessFlowListener();
        // Fills the balance on first draw; the same method is an interface override, so the helper
        // can refresh it later.
        updateWalletBalance();
    }

    private void setListener() {
        ll_backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Only adapter type 0 (the package list) is handled; other types are ignored. The data is the
     * adapter's full package list, and position indexes into it after the ascending sort in
     * setPackageAdapter.
     */
    @Override
    public void clickOnItem(int adapterType, int position, Object data) {
        if (adapterType == 0) {
            ArrayList<InAppPackages> packages = (ArrayList<InAppPackages>) data;
            MoEngageUtil.actionClicked(screenName + "_" + packages.get(position).coins + "_coins_clicked");
            // The network check comes before the purchase call; offline, only a toast is shown and
            // no billing flow starts.
            if (Utils.isNetworkAvailable(context)) {
                if (packages.size() > 0) {
                    // Only the row index is passed on; the helper resolves which package it means.
                    billingHelper.purchasePackage(position);
                } else showError("Error launching purchase flow.");
            } else
                Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void displayPackages(List<InAppPackages> purchases) {
        setPackageAdapter(purchases);
    }

    private void setPackageAdapter(List<InAppPackages> purchases) {
        // Sorts in place on the list the caller passed, ascending by coin count, e.g. packages of
        // 500, 100 and 250 coins are shown as 100, 250, 500.
        Collections.sort(purchases, new Comparator<InAppPackages>() {
            @Override
            public int compare(InAppPackages o1, InAppPackages o2) {
                return o1.coins.intValue() - o2.coins.intValue();
            }
        });
        // The first package list ends the initial loading state, so the progress dialog is closed
        // here, not in hideProgress.
        progressBar.dismiss();

        InAppPackagesAdapter adapter = new InAppPackagesAdapter(context, purchases, this);
        rvPurchaseCoinList.setAdapter(adapter);
    }

    @Override
    public void updateWalletBalance() {
        // A null balance leaves the text view unchanged instead of writing a placeholder.
        if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
            ViewUtils.setText(tvWalletBalance, SingletonUserInfo.getInstance().getWalletBalance());
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        // Recreates the dialog if it was never built, so this hook works even if called before
        // initViews.
        if (progressBar == null) {
            progressBar = new CustomProgressBar(this, "");
        }
        // The isShowing check keeps repeated calls from stacking dialogs.
        if (!progressBar.isShowing()) {
            progressBar.showProgressBar();
        }
    }

    @Override
    public void hideProgress() {
        // Safe to call when nothing is showing; it does nothing then.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.hideProgressBar();
        }
    }

    /**
     * set privacy policy text
     */
    private void setPrivacyPolicyListener() {
        SpannableString linkPrivacyPolicy = new SpannableString("Privacy Policy");
        // The URL is read at tap time, not at setup, so a value loaded later by DynamicUrl is
        // still used; an empty URL shows the generic error toast instead of opening a page.
        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = DynamicUrl.getInstance().privacyPolicyUrl();
                if (!url.isEmpty()) {
                    MoEngageUtil.actionClicked("Purchase_Coins_Screen_Privacy_Policy");
                    Utils.openWebView(getApplicationContext(), url, "Privacy Policy");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(ContextCompat.getColor(ActivityPurchaseCoinsGPlayBillingLib.this, R.color.tertiary_text));
                ds.setUnderlineText(true); // set to false to remove underline
            }
        };
        // The span covers the whole label, from 0 to its length, so any tap on the text opens the
        // link.
        linkPrivacyPolicy.setSpan(clickableSpanPolicy, 0, linkPrivacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyPolicy.setText(linkPrivacyPolicy);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // taps would do nothing.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Removes the colored background the link would otherwise show while pressed.
        tvPrivacyPolicy.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * set process flow text
     */
    private void setProcessFlowListener() {
        SpannableString linkProcessPolicy = new SpannableString("Process Flow");

        ClickableSpan clickableSpanProcess = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = DynamicUrl.getInstance().processFlowUrl();
                if (!url.isEmpty()) {
                    MoEngageUtil.actionClicked("Purchase_Coins_Screen_Process_Flow");
                    Utils.openWebView(getApplicationContext(), url, "Process Flow");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(ContextCompat.getColor(ActivityPurchaseCoinsGPlayBillingLib.this, R.color.tertiary_text));
                ds.setUnderlineText(true); // set to false to remove underline
            }
        };

        // Same whole-label span and link setup as the privacy policy text.
        linkProcessPolicy.setSpan(clickableSpanProcess, 0, linkProcessPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvProcessFlow.setText(linkProcessPolicy);
        tvProcessFlow.setMovementMethod(LinkMovementMethod.getInstance());
        tvProcessFlow.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * set refund details text
     */
    private void setRefundPolicyListener() {
        // Same pattern as the other links; the label text is reused as the web view title.
        SpannableString linkRefundPolicy = new SpannableString("Cancellation & Refund Policy");
        ClickableSpan clickableSpanProcess = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = DynamicUrl.getInstance().refundPolicyUrl();
                if (!url.isEmpty()) {
                    MoEngageUtil.actionClicked("Purchase_Coins_Screen_Refund_Policy");
                    Utils.openWebView(getApplicationContext(), url, "Cancellation & Refund Policy");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(ContextCompat.getColor(ActivityPurchaseCoinsGPlayBillingLib.this, R.color.tertiary_text));
                ds.setUnderlineText(true); // set to false to remove underline
            }
        };
        linkRefundPolicy.setSpan(clickableSpanProcess, 0, linkRefundPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRefundPolicy.setText(linkRefundPolicy);
        tvRefundPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvRefundPolicy.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Same link pattern, except the web view is opened with the activity context rather than the
     * application context.
     */
    private void setTermsConditionListener() {
        SpannableString linkTerms = new SpannableString("Terms & Conditions");
        ClickableSpan clickableSpanProcess = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = DynamicUrl.getInstance().termsAndConditionsUrl();
                if (!url.isEmpty()) {
                    MoEngageUtil.actionClicked("Terms_And_Condition");
                    Utils.openWebView(context, url, "Terms & Conditions");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(ContextCompat.getColor(ActivityPurchaseCoinsGPlayBillingLib.this, R.color.tertiary_text));
                ds.setUnderlineText(true); // set to false to remove underline
            }
        };
        linkTerms.setSpan(clickableSpanProcess, 0, linkTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsCondition.setText(linkTerms);
        tvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsCondition.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Shows the web recharge card only when both remote config strings are non-empty, a balance is
     * cached and it is below the configured threshold. If either string is empty or the balance is
     * null, the card keeps its layout default visibility.
     */
    private void showWebRechargeOptionIfLowBal() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = RazrApplication.mFirebaseRemoteConfig;
        String price = mFirebaseRemoteConfig.getString("low_balance_alert_key");
        String low_balance_alert_msg_for_coins_purchase_page = mFirebaseRemoteConfig.getString("low_balance_alert_msg_for_coins_purchase_page");
        if (price.length() > 0 && low_balance_alert_msg_for_coins_purchase_page.length() > 0) {
            if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
                // Both values are parsed as longs, so a non-numeric balance or threshold throws
                // NumberFormatException. For example, a balance of "40" against a threshold of
                // "100" shows the card, while "150" hides it.
                if (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) < Long.parseLong(price)) {
                    findViewById(R.id.cv_web_recharge_option).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_recharge_description)).setText(Html.fromHtml(low_balance_alert_msg_for_coins_purchase_page));

                    findViewById(R.id.btn_recharge_wallet).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String email = SingletonUserInfo.getInstance().getUserDetails().email;
                            // A missing email becomes an empty string, so the URL never contains
                            // the text "null".
                            if (email == null) email = "";
                            // The email is appended as is, without URL encoding.
                            String url = "https://recharge.example/wallet-recharge/artist/ARTIST_ID/email=" + email + "&coins=199";

                            Utils.openWebView(ActivityPurchaseCoinsGPlayBillingLib.this, url , "Recharge Wallet");
                        }
                    });
                } else {
                    // An equal or higher balance hides the card explicitly, overriding any visible
                    // default.
                    findViewById(R.id.cv_web_recharge_option).setVisibility(View.GONE);
                }
            }
        }
    }


    public void showAlertDialog(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        String logMessage = "Showing alert dialog: " + message;
        bld.create().show();
    }

    /**
     * Logs the raw message and shows it in a dialog with an "Error: " prefix; clickOnItem uses it
     * when the package list is empty.
     */
    public void showError(String errMessage) {
        Log.e(TAG, "**** TrivialDrive Error: " + errMessage);
        showAlertDialog("Error: " + errMessage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume, whereas the MoEngage screen event in onCreate fires
        // once per creation.
        Utils.setFirebaseAndGA(screenName);
    }
}
