/*
 * Connects to the Play billing service, loads coin packages, prices them through the store, and
 * buys and credits the package the user selects. initialize() builds the client and starts the
 * connection. onBillingSetupFinished then either resumes a purchase that was cut off by a
 * reconnect, or consumes leftover purchases and loads the package list from the app server or the
 * local SQLite cache. queryProductsOnPlayStore merges the store's SkuDetails with the server's
 * CoinsPackItem data into packageListOnPage; the page displays that list, and purchasePackage
 * indexes into it. Finished purchases arrive in onPurchasesUpdated, are consumed, and are then
 * reported to the server, whose confirmation adds coins to the cached wallet balance; every result
 * reaches the UI through BillingPageInterface.
 */
package com.lanbera.anveshijain.googleplaybillinglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.coinpackages.CoinsAllPackages;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.coinpackages.InAppOrderStatus;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as both the purchase listener and the connection listener of its own BillingClient, so
 * every billing callback lands on this object. Each instance is tied to one Activity, which is
 * used to build the client, launch purchase flows, name analytics events and show dialogs.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    public static final String TAG = "BillingHelper";
    /**
     * Created in initialize(); every other billing call dereferences it, so initialize() must run
     * before any of them.
     */
    public BillingClient billingClient;
    public BillingPageInterface billingPage;
    public Activity activity;
    /**
     * Rows shown on the page, built by mapToInAppPackages after a successful store query and null
     * until then. purchasePackage indexes it by the position the page reports, and getInAppPackage
     * searches it by SKU.
     */
    public List<InAppPackages> packageListOnPage;
    /**
     * Raw store details from the last successful query, searched by getSkuDetails to find the
     * object launchBillingFlow needs.
     */
    public List<SkuDetails> packageListFromGoogle;
    /**
     * Set true only by a successful setup and false on disconnect; purchasePackage reads it to
     * choose between launching the flow and reconnecting first.
     */
    public boolean isConnected;
    /**
     * Read once at construction from the auth_token preference, defaulting to an empty string when
     * absent, and sent with each purchase report.
     */
    public final String apiToken;
    /**
     * -1 until a package is chosen; kept so that a purchase deferred by a reconnect resumes with
     * the same index.
     */
    public int positionOfSelectedPackage = -1;
    /**
     * Set when purchasePackage has to reconnect; the next successful setup clears it and resumes
     * the purchase in place of the normal package load.
     */
    public boolean isPurchaseInterrupted = false;

    /**
     * The page side of the helper: progress, messages, the merged package list and wallet changes
     * reach the UI only through these methods.
     */
    public interface BillingPageInterface {
        void showProgress();

        void hideProgress();

        void showToast(String message);

        void displayPackages(List<InAppPackages> packages);

        void updateWalletBalance();
    }

    /**
     * Only stores references and reads the token; no billing connection exists until initialize()
     * is called.
     */
    public BillingHelper(BillingPageInterface billingPage, Activity activity) {
        this.billingPage = billingPage;
        this.activity = activity;
        apiToken = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
    }

    /**
     * setListener(this) routes purchase results to onPurchasesUpdated and startConnection(this)
     * routes the setup result to onBillingSetupFinished. The billing library requires
     * enablePendingPurchases before build().
     */
    public void initialize() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isConnected = true;
            // A resumed purchase takes priority, so in that case leftover purchases are not
            // consumed and the package list is not reloaded.
            if (isPurchaseInterrupted) {
                isPurchaseInterrupted = false;
                purchasePackage(positionOfSelectedPackage);
            } else {
                // Started before the package load so that purchases paid earlier but never
                // reported are consumed and sent to the server.
                checkPendingPurchases();
                // Chooses the package source: the server when the is_pkg_updated flag is set,
                // otherwise the cached rows if readAllData(3) has any, otherwise the server. For
                // example, with the flag false and 4 cached rows, those 4 rows are mapped back to
                // CoinsPackItem and sent straight to the store query without a server call.
                boolean isPackageUpdated = PPSharedPreference.getInstance().getSharedPreferences().getBoolean("is_pkg_updated", false);
                boolean isPackagesFoundLocally = (SqliteDBHandler.getInstance().readAllData(3) != null
                        && SqliteDBHandler.getInstance().readAllData(3).size() > 0);
                if (isPackageUpdated)
                    callPackageListApi();
                else if (isPackagesFoundLocally)
                    queryProductsOnPlayStore(mapToCoinsPackItem(SqliteDBHandler.getInstance().readAllData(3)));
                else callPackageListApi();
            }
        } else {
            // A setup failure only shows a toast and logs the response code; isConnected keeps its
            // previous value.
            billingPage.showToast("Error occurred while connecting to Google Play");
            Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - onBillingSetupFinished" + ", message - " + billingResult.getDebugMessage(), "Response code - " + billingResult.getResponseCode());
            MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - onBillingSetupFinished" + ", response code - " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only clears the flag; a reconnect happens later, when purchasePackage finds the flag
        // false.
        isConnected = false;
        Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - onBillingServiceDisconnected", "Response code - " + "9999");
        MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - onBillingServiceDisconnected" + ", response code - " + "9999");
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only purchases in the PURCHASED state are consumed here; purchases in other states, such
        // as PENDING, pass through the loop untouched.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Consuming lets the same in-app product be bought again. The server is told
                    // only after the consume succeeds, so a failed consume credits nothing.
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Resolves the package by SKU from packageListOnPage to supply the
                                // coins and the server package id for the report.
                                callPackagePurchaseApi(purchase, getInAppPackage(purchase.getSku()));
                            } else {
                                billingPage.showToast("Error occurred while processing purchase");
                                Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - onPurchasesUpdated -> onConsumeResponse" + ", message - " + billingResult.getDebugMessage(), "Response code - " + billingResult.getResponseCode());
                                MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - onPurchasesUpdated -> onConsumeResponse" + ", response code - " + billingResult.getResponseCode());
                            }
                        }
                    };
                    billingClient.consumeAsync(consumeParams, listener);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            billingPage.showToast("Purchase cancelled");
            // The product id is sent empty because a cancelled flow returns no purchase to take it
            // from.
            MoEngageUtil.actionPurchaseCoins("", "Cancelled", billingResult.getResponseCode(), "User cancelled purchase");
        } else {
            // Handle any other error codes.
            billingPage.showToast("Error occurred while processing purchase");
            MoEngageUtil.actionPurchaseCoins("", "Failed", billingResult.getResponseCode(), "Purchase failed");
        }
    }

    /**
     * Consumes every INAPP purchase the store still reports and then reports each one to the
     * server, like onPurchasesUpdated, except that it does not check the purchase state and only
     * shows a toast when a consume fails.
     */
    private void checkPendingPurchases() {
        int responseCode = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getResponseCode();
        List<Purchase> pendingPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (responseCode == BillingClient.BillingResponseCode.OK && pendingPurchases != null) {
            for (Purchase purchase : pendingPurchases) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // On a successful consume, the purchase is reported with whatever package
                // packageListOnPage holds for its SKU at that moment.
                ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        callPackagePurchaseApi(purchase, getInAppPackage(purchase.getSku()));
                    } else {
                        billingPage.showToast("Error occurred while processing purchase");
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        } else {
            Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - checkPendingPurchases", "Response code - " + responseCode);
            MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - checkPendingPurchases" + ", Response code - " + responseCode);
        }
    }

    /**
     * Sends the SKUs of the given items to the store and builds the page list from the store's
     * answer. Only SKUs the store returns become rows. For example, if the server lists SKUs a, b
     * and c and the store knows only a and c, two packages are displayed and cached.
     */
    public void queryProductsOnPlayStore(CoinsPackItem[] coinsPackItems) {
        List<String> skuList = new ArrayList<>();
        for (CoinsPackItem c : coinsPackItems)
            skuList.add(c.sku); //Product id
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP); //Set ’subs’ if you want subscriptions instead
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A null or empty result counts as a failure, so the page list, the
                        // display and the cache stay as they were.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                            // Both lists are replaced together, so that getSkuDetails and
                            // getInAppPackage search the same query's data.
                            packageListFromGoogle = skuDetailsList;
                            packageListOnPage = mapToInAppPackages(skuDetailsList, coinsPackItems);
                            billingPage.displayPackages(packageListOnPage);
                            // Written after display so that a later setup can build the list from
                            // the cache without calling the server.
                            savePackagesToLocalDb();
                        } else {
                            billingPage.showToast("An error occurred while loading packages");
                            Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - queryProductsOnPlayStore -> onSkuDetailsResponse" + ", message - " + "An error occurred while loading packages", "Response code - " + billingResult.getResponseCode());
                            MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - queryProductsOnPlayStore -> onSkuDetailsResponse" + ", response code - " + billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * Stores the index first so that the reconnect path can resume it. The index must be in range
     * of packageListOnPage, which must already be loaded.
     */
    public void purchasePackage(int positionOfSelectedPackage) {
        this.positionOfSelectedPackage = positionOfSelectedPackage;
        if (isConnected) {
            // Looks up the store details by productId without regard to case; no match produces a
            // toast and no flow is launched.
            SkuDetails skuDetails = getSkuDetails(packageListOnPage.get(positionOfSelectedPackage).productId);
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            } else
                billingPage.showToast("Error occurred while processing purchase");
        } else {
            // Reconnect and resume the purchase once setup finishes
            isPurchaseInterrupted = true;
            // When setup succeeds, onBillingSetupFinished sees isPurchaseInterrupted and calls
            // this method again with the saved index.
            billingClient.startConnection(this);
        }
    }

    /**
     * Linear search that ignores case; it returns null when no query has succeeded yet or when no
     * SKU matches.
     */
    private SkuDetails getSkuDetails(String sku) {
        if (packageListFromGoogle != null) {
            for (SkuDetails sd : packageListFromGoogle) {
                if (sd.getSku().equalsIgnoreCase(sku))
                    return sd;
            }
        }
        return null;
    }

    private void callPackageListApi() {
        // The progress indicator stays up until either callback hides it.
        billingPage.showProgress();
        PostApiClient.get().getCoinsPackage("YOUR_APP_ID", "android", "3.0.9").enqueue(new RestCallBack<CoinsAllPackages>() {

            @Override
            public void onResponseFailure(int code, String msg) {
                billingPage.hideProgress();
                billingPage.showToast(msg);
                Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - callPackageListApi -> onResponseFailure" + ", message - " + msg, "Response code - " + code);
                MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - callPackageListApi -> onResponseFailure" + ", response code - " + code);
            }

            @Override
            public void onResponseSuccess(Response<CoinsAllPackages> response) {
                billingPage.hideProgress();
                // Success requires a body, status_code 200, non-null data and at least one item.
                // Otherwise the server's message and code are shown and logged, or a generic
                // message with code 9999 when the body is absent.
                if (response.body() != null && response.body().status_code == 200 && response.body().data != null && response.body().data.list.length > 0) {
                    queryProductsOnPlayStore(response.body().data.list);
                } else {
                    String msg = "Error occurred while loading packages";
                    int responseCode = 9999;
                    if (response.body() != null) {
                        msg = response.body().message;
                        responseCode = response.body().status_code;
                    }
                    billingPage.showToast(msg);
                    Utils.sendEventGA(activity.getLocalClassName(), "Google Play Billing Library Error - callPackageListApi -> onResponseSuccess" + ", message - " + msg, "Response code - " + responseCode);
                    MoEngageUtil.actionClicked(activity.getLocalClassName(), "Google Play Billing Library Error - callPackageListApi -> onResponseSuccess" + ", response code - " + responseCode);
                }
            }
        });

    }

    /**
     * Rebuilds server-shaped items from cached rows so that cached and server packages take the
     * same store query path. Only the id, SKU, coins and offer are copied; the price fields come
     * from the store again.
     */
    private CoinsPackItem[] mapToCoinsPackItem(List<InAppPackages> inAppPackages) {
        CoinsPackItem[] coinsPackItems = new CoinsPackItem[inAppPackages.size()];
        for (int i = 0; i < inAppPackages.size(); i++) {
            InAppPackages inAppPackage = inAppPackages.get(i);
            CoinsPackItem coinsPackItem = new CoinsPackItem();
            coinsPackItem._id = inAppPackage.packageId;
            coinsPackItem.sku = inAppPackage.productId;
            coinsPackItem.coins = inAppPackage.coins;
            coinsPackItem.offer = inAppPackage.offer;
            coinsPackItems[i] = coinsPackItem;
        }
        return coinsPackItems;
    }

    /**
     * For each store entry, fills the price, type, title and description from the store, and the
     * coins, package id and offer from the first item whose sku equals it exactly, case included.
     * For example, with store SKU a and items [b, a], j=1 matches. A SKU with no matching item
     * keeps those three fields at their defaults.
     */
    private List<InAppPackages> mapToInAppPackages(List<SkuDetails> skuDetailsList, CoinsPackItem[] coinsPackItems) {
        List<InAppPackages> inAppPackages = new ArrayList<>();
        for (int i = 0; i < skuDetailsList.size(); i++) {
            InAppPackages inAppPackage = new InAppPackages();
            SkuDetails skuDetails = skuDetailsList.get(i);
            inAppPackage.productId = skuDetails.getSku();
            inAppPackage.price = skuDetails.getPrice();
            inAppPackage.type = skuDetails.getType();
            // Micros are the store amount times one million, so a price of 1.99 is stored as the
            // text 1990000.
            inAppPackage.price_amount_micros = String.valueOf(skuDetails.getPriceAmountMicros());
            inAppPackage.price_currency_code = skuDetails.getPriceCurrencyCode();
            inAppPackage.title = skuDetails.getTitle();
            inAppPackage.description = skuDetails.getDescription();
            for (int j = 0; j < coinsPackItems.length; j++) {
                if (inAppPackage.productId.equals(coinsPackItems[j].sku)) {
                    inAppPackage.coins = coinsPackItems[j].coins;
                    inAppPackage.packageId = coinsPackItems[j]._id;
                    inAppPackage.offer = coinsPackItems[j].offer;
                    break;
                }
            }
            inAppPackages.add(inAppPackage);
        }
        return inAppPackages;
    }

    /**
     * Returns null when no row matches; callers pass the result on unchecked.
     */
    private InAppPackages getInAppPackage(String sku) {
        for (InAppPackages ip : packageListOnPage) {
            if (ip.productId.equalsIgnoreCase(sku))
                return ip;
        }
        return null;
    }

    /**
     * Reports one consumed purchase to the server. On a failed call the retry dialog keeps the
     * same Purchase, so the report can be repeated without consuming again.
     */
    private void callPackagePurchaseApi(Purchase purchase, InAppPackages packages) {
        HashMap<String, Object> reqParams = getPackagePurchaseApiParams(purchase, packages);
        billingPage.showProgress();

        PostApiClient.get().purchaseInAppPackage(apiToken, reqParams, "3.0.9").enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onResponseFailure(int statusCode, String msg) {
                billingPage.hideProgress();
                MoEngageUtil.actionPurchaseCoins(packages.productId, "Failed", 9999, "Api Response Failed :" + msg);
                retryDialog(purchase);
                Utils.sendEventGA(activity.getLocalClassName(), "Save Purchase Internal API : " + (packages != null ? packages.productId : ""), "Api Response Failed : " + msg);

            }

            @Override
            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                handleSuccessResponse(response, packages);
            }
        });
    }

    /**
     * The wallet is credited only when status_code is 200 and valid_transaction is 1. After
     * crediting, the page is refreshed, a success dialog is shown, and an email verification popup
     * follows when the user is unverified and the remote config flag is on.
     */
    private void handleSuccessResponse(Response<InAppOrderStatus> response, InAppPackages packages) {
        billingPage.hideProgress();
        if (response.body() != null && response.body().status_code == 200) {
            if (response.body().data != null && response.body().data.valid_transaction == 1) {
                MoEngageUtil.actionPurchaseCoins(packages.productId, "Success", 0, "");
                MoEngageUtil.actionPurchaseCoinsSpecificPackage(String.valueOf(packages.coins));
                // A null cached balance counts as "0". For example, a cached "150" plus a package
                // of 100 coins stores "250".
                long walletBalance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() : "0");
                walletBalance = walletBalance + packages.coins;
                SingletonUserInfo.getInstance().setUpWalletBalance("" + walletBalance);
                Utils.sendEventGA(activity.getLocalClassName(), "Save Purchase Internal API : " + packages.productId, "Success");
                billingPage.updateWalletBalance();
                Utils.showSuccessfulTxnDialog(activity, packages);
                if (!SingletonUserInfo.getInstance().getIsEmailVerified() && RazrApplication.mFirebaseRemoteConfig != null && RazrApplication.mFirebaseRemoteConfig.getBoolean("showEmailAddressVerifyPopup")) {
                    Utils.showEmailVerifyDialog(activity, new Utils.CallbackWithMsg() {
                        @Override
                        public void onTaskCompleted(String responseMessage) {
                            Utils.showCustomToast(activity, responseMessage);
                        }
                    });
                }
            } else {
                // The server answered but did not accept the transaction, so a generic dialog is
                // shown and no coins are added.
                Utils.singleBtnMsgDialog(activity, activity.getString(R.string.str_something_went_wrong));
                MoEngageUtil.actionPurchaseCoins(packages.productId, "Failed", 9999, "Response Data null OR transaction invalid, " + response.body().message);
                Utils.sendEventGA(activity.getLocalClassName(), "Save Purchase Internal API : " + packages.productId, "Response Data null OR Invalid Txn, " + response.body().message);
            }
        } else {
            // Covers a missing body or a status other than 200; the server message is logged when
            // a body exists, and null otherwise.
            MoEngageUtil.actionPurchaseCoins(packages.productId, "Failed", 9999, "Response StatusCode not 200 OR Response body is NULL, " + (response.body() != null ? response.body().message : null));
            Utils.singleBtnMsgDialog(activity, activity.getString(R.string.str_something_went_wrong));
            Utils.sendEventGA(activity.getLocalClassName(), "Save Purchase Internal API : " + packages.productId, "Response Body null OR StatusCode not 200, " + (response.body() != null ? response.body().message : null));
        }
    }

    /**
     * Builds the server request body from the store purchase and its page row. The store's
     * formatted price goes through Utils.filterNonNumericChar before sending. Concatenating with
     * "" turns a null value into the text null instead of failing.
     */
    private HashMap<String, Object> getPackagePurchaseApiParams(Purchase purchase, InAppPackages packages) {
        HashMap<String, Object> reqParams = new HashMap<>();
        reqParams.put("package_id", packages.packageId);
        reqParams.put("transaction_price", Utils.filterNonNumericChar(packages.price));
        String currencyCode = packages.price_currency_code;
        reqParams.put("currency_code", currencyCode != null ? currencyCode : "");
        reqParams.put("vendor_order_id", "" + purchase.getOrderId());
        reqParams.put("app_package_name", "" + purchase.getPackageName());
        reqParams.put("package_sku", "" + purchase.getSku());
        reqParams.put("purchase_key", "" + purchase.getPurchaseToken());
        reqParams.put("ser_acc", "dev");
        return reqParams;
    }

    /**
     * Builds the same keys from a stored purchase record. The app package name comes from the
     * activity, because no Purchase object is available here.
     */
    private HashMap<String, Object> getPackagePurchaseApiParams(InAppPurchasePackageData unusedPurchase) {
        HashMap<String, Object> reqParams = new HashMap<>();
        reqParams.put("package_id", unusedPurchase.package_id);
        reqParams.put("transaction_price", Utils.filterNonNumericChar(unusedPurchase.transaction_price));
        String currencyCode = unusedPurchase.currency_code;
        reqParams.put("currency_code", currencyCode != null ? currencyCode : "");
        reqParams.put("vendor_order_id", "" + unusedPurchase.vendor_order_id);
        reqParams.put("app_package_name", "" + activity.getPackageName());
        reqParams.put("package_sku", "" + unusedPurchase.package_sku);
        reqParams.put("purchase_key", "" + unusedPurchase.purchase_key);
        reqParams.put("ser_acc", "dev");
        return reqParams;
    }

    /**
     * Shows a full-screen dialog built from the feedback layout, with its title, button and text
     * replaced. Retry dismisses the dialog and, only when the network is available, sends the same
     * purchase report again. Without a network it shows a toast, and the dialog is already gone.
     */
    private void retryDialog(final Purchase purchase) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Tapping outside the dialog closes it without retrying.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final TextView tvTitle = dialog.findViewById(R.id.get_feedback);
        tvTitle.setText("Message");
        tvTitle.setTextSize(20);


        TextView btnDone = dialog.findViewById(R.id.btn_done);
        btnDone.setText("Retry");


        TextView tvDescrip = dialog.findViewById(R.id.tv_descrip);
        tvDescrip.setText(activity.getString(R.string.txt_something_wrong));


        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (Utils.isNetworkAvailable(activity))
                    callPackagePurchaseApi(purchase, getInAppPackage(purchase.getSku()));
                else
                    Toast.makeText(activity, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a report from prebuilt parameters and finds the package from their package_sku entry.
     * On an accepted transaction it credits the wallet the same way handleSuccessResponse does,
     * but shows no dialogs and sends no purchase events; every other outcome is only logged.
     */
    private void callPackagePurchaseApi(HashMap<String, Object> reqParams) {
        billingPage.showProgress();
        InAppPackages packages = getInAppPackage((String) reqParams.get("package_sku"));
        PostApiClient.get().purchaseInAppPackage(apiToken, reqParams, "3.0.9").enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onResponseFailure(int statusCode, String msg) {
                // Failure handling is wrapped so that an exception thrown while logging is printed
                // and not propagated out of the callback.
                try {
                    billingPage.hideProgress();
                    Utils.sendEventGA(activity.getLocalClassName(), "Google Pending Txn Save Purchase Internal API : " + packages.productId, "Api Response Failed : " + msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                billingPage.hideProgress();
                if (response.body() != null && response.body().status_code == 200) {
                    if (response.body().data != null && response.body().data.valid_transaction == 1) {
                        long walletBalance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() : "0");
                        walletBalance = walletBalance + packages.coins;
                        SingletonUserInfo.getInstance().setUpWalletBalance("" + walletBalance);
                        billingPage.updateWalletBalance();
                        Utils.sendEventGA(activity.getLocalClassName(), "Google Pending Txn Save Purchase Internal API : " + packages.productId, "Success");
                    } else {
                        Utils.sendEventGA(activity.getLocalClassName(), "Google Pending Txn Save Purchase Internal API : " + packages.productId, "Response Data null OR Not valid Txn");
                    }
                } else {
                    Utils.sendEventGA(activity.getLocalClassName(), "Google Pending Txn Save Purchase Internal API : " + packages.productId, "Response Body null OR StatusCode not 200");
                }
            }
        });
    }

    /**
     * Replaces the cached rows with the current page list, deleting first and then inserting each
     * row. It does this only when the list is non-empty, so an empty list never clears the cache.
     */
    private void savePackagesToLocalDb() {
        if (packageListOnPage.size() > 0) {
            SqliteDBHandler.getInstance().deleteAllData(3);
            for (int i = 0; i < packageListOnPage.size(); i++) {
                SqliteDBHandler.getInstance().insertData(3, packageListOnPage.get(i));
            }
        }
    }

}
