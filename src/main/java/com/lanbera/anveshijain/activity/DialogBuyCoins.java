/*
 * Shows coin packages in a bottom-anchored, full-width activity and sells them through in-app
 * billing, using an IabHelper for setup, inventory, purchase and consume, and a directly bound
 * IInAppBillingService for SKU details. Once setup succeeds, the list comes from the local SQLite
 * cache or from the server, whose packages trigger a second inventory query that merges store
 * details with server coin counts, caches them and fills the adapter. A tap launches the purchase
 * flow; a finished purchase is consumed and then reported to the server, which credits the wallet
 * balance, while failed reports are stored for UploadingService and offered for retry. The clicked
 * index and list, the last request map and the isPurchasing flag are shared by every callback in
 * that chain.
 */
package com.lanbera.anveshijain.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.LiveInAppPackagesAdapter;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.googleplaybillinglibrary.DialogBuyCoinsGPlayBillingLib;
import com.lanbera.anveshijain.inapppurchases.IabBroadcastReceiver;
import com.lanbera.anveshijain.inapppurchases.IabHelper;
import com.lanbera.anveshijain.inapppurchases.IabResult;
import com.lanbera.anveshijain.inapppurchases.Inventory;
import com.lanbera.anveshijain.inapppurchases.Purchase;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.coinpackages.CoinsAllPackages;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.coinpackages.InAppOrderStatus;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.services.UploadingService;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.RemoteConfigUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements IabBroadcastListener so receivedBroadcast re-queries inventory when the store
 * announces changed purchases, and ClickItemPosition so adapter taps arrive at clickOnItem.
 */
public class DialogBuyCoins extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener, ClickItemPosition {

    public static final String TAG = "DialogBuyCoins";

    /**
     * Holds this activity; later code casts it back to Activity to check isFinishing before
     * showing dialogs.
     */
    public Context context;
    public RecyclerView rvBuyCoinList;
    public LinearLayoutManager layoutManager;
    public CustomProgressBar progressBar;
    /**
     * Auth token read once in initViews, defaulting to an empty string; every server call in this
     * class is skipped while it is empty.
     */
    public String TOKEN;
    public ImageView ivCloseWindow;
    /**
     * Request parameters shared across calls: callPendingPurchase, callPurchaseCoins and
     * callPurchaseFailure clear and refill it, and savePurchaseRequestIntoDB and the retry button
     * read it back, so it always holds the last request built.
     */
    public HashMap<String, Object> purchaseHashMap = new HashMap<>();
    /**
     * Index set by clickOnItem into purchaseCoinList and read by every purchase callback;
     * checkPurchaseStatus also overwrites it with an index into its own id list.
     */
    public int position;
    /**
     * The adapter's list, passed in on a tap; null until the first click, and read at position by
     * all purchase, consume and report callbacks.
     */
    public List<InAppPackages> purchaseCoinList;
    public List<InAppPackages> inAppProductItemsList = new ArrayList<>();
    /**
     * Server packages; null until callCoinsPackagesApi succeeds. Whether it is null decides which
     * branch queryInventoryListener takes.
     */
    public CoinsPackItem[] packagesList;

    // The helper object
    public IabHelper iabHelper;
    /**
     * True from launching the purchase flow until the purchase fails or the server report
     * finishes; onBackPressed refuses to leave while it is set.
     */
    public boolean isPurchasing = false;
    /**
     * handleActivityResult in onActivityResult recognises the purchase result by this code.
     */
    public static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow

    /**
     * Null until onServiceConnected runs and again after a disconnect; the inventory listener
     * calls getSkuDetails on it.
     */
    public IInAppBillingService billingService;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy so its methods can be called.
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };
    /**
     * Created only after billing setup succeeds, which is why onDestroy checks it for null before
     * unregistering.
     */
    public IabBroadcastReceiver broadcastReceiver;
    /**
     * Screen label passed to every analytics call in this class.
     */
    public String screenName = "Live Buy Coins Screen";

    /**
     * Chooses which purchase screen to open from a remote config flag: when the flag is true the
     * other activity is started, otherwise this one.
     */
    public static void launch(Context context) {
        if (RemoteConfigUtil.instance().getBoolean("use_google_play_billing_library")) {
            Intent intent = new Intent(context, DialogBuyCoinsGPlayBillingLib.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, DialogBuyCoins.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before the setup listener fires, since that listener uses progressBar
        // and rvBuyCoinList.
        super.onCreate(savedInstanceState);
        context = this;
        /** Setting up dialog full width*/
        /** Requesting customise windo*/
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_buy_coins);
        setWindowAttributes();
        // The bind is asynchronous, so billingService may still be null for a short time after
        // this returns.
        bindBillingServices();
        initViews();

        // Create the helper, passing it our context and the public key to verify signatures with
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(false);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup only an error dialog is shown; no receiver is registered and
                // no packages are loaded, so the list stays empty.
                if (!result.isSuccess()) {
                    logAndShowError("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;
                // Important: Dynamically register for broadcast messages about updated purchases.
                broadcastReceiver = new IabBroadcastReceiver(DialogBuyCoins.this);
                // The receiver listens for the store's PURCHASES_UPDATED action and calls
                // receivedBroadcast.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(broadcastReceiver, broadcastFilter);
                try {
                    // packagesList is still null at this point, so this first query runs the
                    // listener's cache branch and looks for pending purchases among the cached
                    // products.
                    iabHelper.queryInventoryAsync(queryInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    logAndShowError("Error querying inventory. Another async operation in progress.");
                }

                // When "is_pkg_updated" is false, a non-empty cache is shown and nothing is
                // fetched; an empty cache or a true flag fetches packages from the server instead.
                // readAllData(3) runs up to three times here.
                if (!PPSharedPreference.getInstance().getSharedPreferences().getBoolean("is_pkg_updated", false)) {
                    if (SqliteDBHandler.getInstance().readAllData(3) != null &&
                            SqliteDBHandler.getInstance().readAllData(3).size() > 0) {
                        // The inventory listener's final dismiss hides this progress bar.
                        progressBar.show();
                        setPackageAdapter(SqliteDBHandler.getInstance().readAllData(3));
                    } else {
                        callCoinsPackages();
                    }
                } else {
                    callCoinsPackages();
                }
            }
        });
        // Records an analytics event each time the screen is created.
        MoEngageUtil.actionClicked(screenName);
    }

    private void bindBillingServices() {
        // Since Android 5 a service cannot be bound with an implicit intent, so the Play Store
        // package is set explicitly.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void setWindowAttributes() {
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Bottom gravity plus full width makes the activity sit at the bottom of the screen like a
        // sheet.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
        // Touches outside the window do not close it; only the close icon, back press or finish
        // do.
        setFinishOnTouchOutside(false);
    }

    private void initViews() {
        // Cancelable, so the user can dismiss this general loading bar.
        progressBar = new CustomProgressBar(this, "Loading...");
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        // Horizontal list, so packages scroll sideways.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        ivCloseWindow = (ImageView) findViewById(R.id.ivCloseWindow);
        rvBuyCoinList = (RecyclerView) findViewById(R.id.rvBuyCoinList);
        rvBuyCoinList.setLayoutManager(layoutManager);
        progressBar.setCancelable(true);
        setListener();
    }

    private void setPackageAdapter(List<InAppPackages> productsFromServer) {
        // Keeps the same list reference, so the in-place sort below also reorders
        // inAppProductItemsList.
        inAppProductItemsList = productsFromServer;
        // Sorts ascending by coin count; packages of 500, 100 and 250 coins display as 100, 250,
        // 500.
        Collections.sort(productsFromServer, (r1, r2) -> r1.coins - r2.coins);
        // Passes this activity as the click callback, which lands in clickOnItem.
        rvBuyCoinList.setAdapter(new LiveInAppPackagesAdapter(context, productsFromServer, this));
    }

    private void setListener() {
        ivCloseWindow.setOnClickListener((View view) -> {
            finish();
        });
    }

    private void callCoinsPackages() {
        if (Utils.isNetworkAvailable(context)) {
            // Online with an empty token does nothing at all: no request, no toast and no progress
            // bar.
            if (TOKEN.length() > 0) {
                callCoinsPackagesApi();
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void callCoinsPackagesApi() {
        // On a successful response with packages the bar stays up until queryInventoryListener
        // dismisses it.
        progressBar.show();
        // Arguments are the artist id, platform and app version strings sent with the request.
        Call<CoinsAllPackages> call = PostApiClient.get().getCoinsPackage("YOUR_ARTIST_ID", "android", "3.0.9");
        call.enqueue(new RestCallBack<CoinsAllPackages>() {
            @Override
            public void onResponseFailure(int statusCode, String message) {
                progressBar.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<CoinsAllPackages> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            // Only a non-empty package array moves on; a 200 response with null
                            // data or an empty list just shows the server's message.
                            if (response.body().data.list.length > 0) {
                                // Hands the server packages to setAdapter, which starts the
                                // SKU-details path instead of building a view.
                                setAdapter(response.body().data.list);
                            } else {
                                Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressBar.dismiss();
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressBar.dismiss();
                    Toast.makeText(context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds no adapter itself: it stores the packages and re-queries inventory, and the listener
     * then merges, caches and displays them.
     */
    private void setAdapter(CoinsPackItem[] coinsPackItems) {
        packagesList = coinsPackItems;
        try {
            // Fails with IabAsyncInProgressException if the query started during setup is still
            // running, in which case only an error dialog appears.
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            logAndShowError("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                MoEngageUtil.actionClicked("Coins_Package_listing is Failed to query inventory: " + result);
                logAndShowError("Failed to query inventory: " + result);
                return;
            }

            MoEngageUtil.actionClicked("Coins_Package_Listing: Query inventory was successful.");
            // SKUs are collected in server order; that order is used for the first-SKU consume
            // check further down.
            ArrayList<String> productIdsList = new ArrayList<>();
            if (packagesList != null) {
                if (packagesList.length > 0) {
                    for (int i = 0; i < packagesList.length; i++) {
                        productIdsList.add(packagesList[i].sku);
                    }
                    Bundle querySkus = new Bundle();
                    // "ITEM_ID_LIST" is the bundle key the billing service reads the SKUs from.
                    querySkus.putStringArrayList("ITEM_ID_LIST", productIdsList);
                    Bundle skuDetails = null;
                    try {
                        // Queries in-app ("inapp") products with billing API version 3 for this
                        // app's package.
                        skuDetails = billingService.getSkuDetails(3, context.getPackageName(),
                                "inapp", querySkus);
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        // Reset before parsing, so a non-zero response code leaves the list empty.
                        inAppProductItemsList = new ArrayList<>(); // product details reset
                        if (response == 0) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            for (int i = 0; i < responseList.size(); i++) {
                                try {
                                    InAppPackages item = new InAppPackages();
                                    // Each entry is a JSON string; optString returns an empty
                                    // string for any missing field.
                                    JSONObject object = new JSONObject(responseList.get(i));
                                    item.productId = object.optString("productId");
                                    item.price = object.optString("price");
                                    item.type = object.optString("type");
                                    item.price_amount_micros = object.optString("price_amount_micros");
                                    item.price_currency_code = object.optString("price_currency_code");
                                    item.title = object.optString("title");
                                    item.description = object.optString("description");
                                    // Attaches coins, packageId and offer from the server package
                                    // whose sku equals the store productId. A store entry with no
                                    // matching server package keeps the InAppPackages defaults for
                                    // those fields.
                                    for (int j = 0; j < packagesList.length; j++) {
                                        if (object.optString("productId").equals(packagesList[j].sku)) {
                                            item.coins = packagesList[j].coins;
                                            item.packageId = packagesList[j]._id;
                                            item.offer = packagesList[j].offer;
                                            break;
                                        }
                                    }
                                    inAppProductItemsList.add(item);
                                } catch (JSONException e) {
                                    progressBar.dismiss();
                                    e.printStackTrace();
                                }
                            }
                            // Push data to Database
                            if (inAppProductItemsList.size() > 0) {
                                // The cache is replaced as a whole only when at least one product
                                // parsed, so an empty result leaves the previous cache intact.
                                // This cache feeds the next screen open and callPendingPurchase's
                                // lookup.
                                SqliteDBHandler.getInstance().deleteAllData(3);
                                for (int i = 0; i < inAppProductItemsList.size(); i++) {
                                    SqliteDBHandler.getInstance().insertData(3, inAppProductItemsList.get(i));
                                }

                                // Adapter
                                setPackageAdapter(inAppProductItemsList);
                            } else {
                                progressBar.dismiss();
                            }
                        } else {
                            progressBar.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } catch (RemoteException e) {
                        progressBar.dismiss();
                        e.printStackTrace();
                    }


                    // An owned purchase of the first package is consumed right away
                    Purchase gasPurchase = inventory.getPurchase(productIdsList.get(0));
                    if (gasPurchase != null && verifyPurchase(gasPurchase)) {
                        try {
                            // Consumption ends in consumeFinishedListener, which reads
                            // purchaseCoinList at position just as a tapped purchase does.
                            iabHelper.consumeAsync(inventory.getPurchase(productIdsList.get(0)), consumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            logAndShowError("Error consuming product. Another async operation in progress.");
                        }
                        return;
                    } else if (inventory != null && productIdsList.size() > 0) {
                        // With nothing of the first SKU owned, the remaining SKUs are scanned for
                        // a purchase to report as pending.
                        checkPurchaseStatus(inventory, productIdsList);
                    }
                }
            } else if (inventory != null && SqliteDBHandler.getInstance().readAllData(3) != null &&
                    SqliteDBHandler.getInstance().readAllData(3).size() > 0) {
                ArrayList<String> productIds = new ArrayList<>();
                List<InAppPackages> inAppPackagesList = SqliteDBHandler.getInstance().readAllData(3);
                if (inAppPackagesList.size() > 0) {
                    // A non-cancelable wait dialog covers the pending check; it is shown only if
                    // the activity is not finishing and is dismissed by the handler below.
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getResources().getString(R.string.str_please_wait));
                    if (!((Activity) context).isFinishing()) {
                        progressDialog.show();
                    }
                    for (int i = 0; i < inAppPackagesList.size(); i++) {
                        productIds.add(inAppPackagesList.get(i).productId);
                    }

                    if (productIds.size() > 0) {
                        checkPurchaseStatus(inventory, productIds);
                    }

                    // The Handler is created on the main thread and dismisses the dialog 1000 ms
                    // later if it is still showing, whatever the pending report's progress.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000);
                }
            }
            // Reached on every path except the early returns above.
            progressBar.dismiss();
        }
    };

    /**
     * Scans the ids in order and stops at the first owned purchase whose state equals 1. Its index
     * goes into position and the purchase goes to callPendingPurchase. Any exception is printed
     * and swallowed.
     */
    private void checkPurchaseStatus(Inventory inventory, ArrayList<String> productIdsList) {
        try {
            for (int i = 0; i < productIdsList.size(); i++) {
                if (inventory.hasPurchase(productIdsList.get(i))) {
                    Purchase purchase = inventory.getPurchase(productIdsList.get(i));
                    if (purchase != null) {
                        if (purchase.getPurchaseState() == 1) {
                            position = i;
                            callPendingPurchase(purchase);
                            break;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds the report from the cached package that matches the purchase's SKU rather than from
     * the clicked list. A SKU missing from the cache sends nothing.
     */
    private void callPendingPurchase(Purchase purchase) {
        InAppPackages hitPackageInfo = SqliteDBHandler.getInstance().getInAppPackageInfo(purchase.getSku());
        if (hitPackageInfo != null) {
            purchaseHashMap.clear();
            purchaseHashMap.put("package_id", hitPackageInfo.packageId);
            purchaseHashMap.put("transaction_price", Utils.filterNonNumericChar(hitPackageInfo.price));
            // A null currency code is sent as an empty string.
            purchaseHashMap.put("currency_code", hitPackageInfo.price_currency_code != null ? hitPackageInfo.price_currency_code : "");
            // String concatenation turns a null order id, package name, SKU or token into the text
            // "null".
            purchaseHashMap.put("vendor_order_id", "" + purchase.getOrderId());
            purchaseHashMap.put("app_package_name", "" + purchase.getPackageName());
            purchaseHashMap.put("package_sku", "" + purchase.getSku());
            purchaseHashMap.put("purchase_key", "" + purchase.getToken());
            // Marks this request as a resend of a purchase found in inventory rather than a fresh
            // one.
            purchaseHashMap.put("pending_retry", "1");
            purchaseHashMap.put("ser_acc", "dev");

            // Unlike callPurchaseCoins, being offline or having no token stores nothing and shows
            // no retry, so the purchase is reported only on a later inventory check.
            if (Utils.isNetworkAvailable(context)) {
                if (TOKEN.length() > 0) {
                    callPurchasePendingApi(purchaseHashMap, hitPackageInfo);
                }
            }
        }
    }

    /**
     * Reports a pending purchase behind a spinner. Only a valid transaction changes state, by
     * crediting the wallet; no success dialog is shown either way.
     */
    private void callPurchasePendingApi(HashMap<String, Object> params, InAppPackages packageItem) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.str_please_wait));
        if (!((Activity) context).isFinishing()) {
            progressDialog.show();
        }
        // From callPendingPurchase this is the same map object, so the assignment changes nothing
        // there.
        this.purchaseHashMap = params;
        Call<InAppOrderStatus> call = PostApiClient.get().purchaseInAppPackage(TOKEN, params, "3.0.9");
        call.enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onResponseFailure(int statusCode, String message) {
                // A failed call is only logged as an event: no database save and no retry dialog.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Utils.sendEventGA(screenName, "Google Pending Txn Save Purchase Internal API : " + packageItem.productId, "Api Response Failed : " + message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.body() != null && response.body().status_code == 200) {
                    if (response.body().data != null &&
                            response.body().data.valid_transaction == 1) {
                        // Updating wallet coins
                        long balance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() : "0");
                        balance = balance + packageItem.coins;
                        SingletonUserInfo.getInstance().setUpWalletBalance("" + balance);
                        Utils.sendEventGA(screenName, "Google Pending Txn Save Purchase Internal API : " + packageItem.productId, "Success");
                    } else {
                        Utils.sendEventGA(screenName, "Google Pending Txn Save Purchase Internal API : " + packageItem.productId, "Response Data null OR Not valid Txn");
                    }
                } else {
                    Utils.sendEventGA(screenName, "Google Pending Txn Save Purchase Internal API : " + packageItem.productId, "Response Body null OR StatusCode not 200");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only if setup succeeded and the receiver was registered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (iabHelper != null) {
            // Setting iabHelper to null afterwards is what the callbacks check for when they stop
            // early.
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }
        // Unbinds only while connected, since billingService is non-null only between connect and
        // disconnect.
        if (billingService != null) unbindService(serviceConnection);
    }

    /* Purchase Transaction Code*/
    /**
     * Reads the developer payload of a purchase; every purchase is accepted.
     */
    public boolean verifyPurchase(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    // Callback for when a purchase is finished
    public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
            String payload = "Purchase finished: " + iabResult + ", purchase: " + purchase;
            if (progressBar != null && progressBar.isShowing()) {
                // Cancels the progress bar shown when the purchase was launched from clickOnItem.
                progressBar.cancel();
            }
            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", iabResult.getResponse(), "PurchaseFinishedListener: mHelper null : " + iabResult.getMessage());
                logAndShowError("PurchaseFinishedListener Helper null : " + getString(R.string.txt_something_wrong));
                Utils.singleBtnMsgDialog(context, getString(R.string.txt_something_wrong));
                isPurchasing = false;
                return;
            }
            if (iabResult == null) {
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 0, "PurchaseFinishedListener: result null");
                logAndShowError("PurchaseFinishedListener: Result null : " + getString(R.string.txt_something_wrong));
                isPurchasing = false;
                return;
            }

            if (iabResult.isFailure()) {
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", iabResult.getResponse(), iabResult.getMessage());
                Utils.sendEventGA(screenName, "Google Purchase Initiated : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Failed : " + iabResult.getMessage());

                // A failure whose message contains "1005" gets no error dialog, but it is still
                // logged to analytics and clears isPurchasing.
                if (!iabResult.getMessage().contains("1005"))
                    logAndShowError("" + iabResult.getMessage());
                isPurchasing = false;
                return;
            }
            if (!verifyPurchase(purchase)) {
                logAndShowError("Error purchasing. Authenticity verification failed.");
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", iabResult.getResponse(), "Error purchasing. Authenticity verification failed.");
                isPurchasing = false;
                return;
            }

            if (purchaseCoinList != null && purchaseCoinList.size() > 0) {
                // The purchased SKU must equal the tapped item's productId; otherwise a generic
                // error is shown and the purchase is left unconsumed.
                if (purchase.getSku().equals(purchaseCoinList.get(position).productId)) {
                    // Consume the purchase
                    try {
                        // isPurchasing stays true here; the consume result and the server report
                        // clear it later.
                        iabHelper.consumeAsync(purchase, consumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        logAndShowError("Another async operation in progress.");
                        isPurchasing = false;
                        return;
                    }
                } else {
                    isPurchasing = false;
                    Utils.singleBtnMsgDialog(context, getString(R.string.str_something_went_wrong));
                }
            } else {
                isPurchasing = false;
                Utils.singleBtnMsgDialog(context, getString(R.string.str_something_went_wrong));
            }
        }
    };

    /**
     * Handles the end of consumption for both tapped purchases and owned purchases found by the
     * inventory listener. Success reports the purchase with type 1; failure reports it with type 0
     * and shows an error.
     */
    public IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            String payload = "Consumption finished. Purchase: " + purchase + ", result: " + result;
            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", result.getResponse(), "mConsumeFinishedListener mHelper null : " + result.getMessage());
                logAndShowError("ConsumeFinishedListener Helper null : " + getString(R.string.txt_something_wrong));
                isPurchasing = false;
                return;
            }
            if (result.isSuccess()) {
                try {
                    Utils.sendEventGA(screenName, "Google Purchase Initiated : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Success");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // successfully consumed, so the purchase is saved on the server
                callPurchaseCoins(purchase, 1);

            } else {
                isPurchasing = false;
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", result.getResponse(), result.getMessage());
                // Type 0 sends a failure report; a failed send is only logged and never saved to
                // the database.
                callPurchaseFailure(purchase, 0);
                try {
                    Utils.sendEventGA(screenName, "Google Purchase Initiated : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Failed : Error while consuming: " + result.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logAndShowError("Error while consuming: " + result);
            }
        }
    };


    /**
     * Builds the report for the tapped package and the consumed purchase. Offline, the request is
     * saved for UploadingService and a retry dialog is offered. Online with an empty token,
     * nothing is sent.
     */
    private void callPurchaseCoins(Purchase purchase, int purchaseType) {
        if (purchaseCoinList == null || purchaseCoinList.size() == 0) {
            isPurchasing = false;
            Utils.singleBtnMsgDialog(context, getResources().getString(R.string.str_something_went_wrong));
            return;
        }
        purchaseHashMap.clear();
        purchaseHashMap.put("package_id", purchaseCoinList.get(position).packageId);
        purchaseHashMap.put("transaction_price", Utils.filterNonNumericChar(purchaseCoinList.get(position).price));
        purchaseHashMap.put("currency_code", purchaseCoinList.get(position).price_currency_code != null ? purchaseCoinList.get(position).price_currency_code : "");
        purchaseHashMap.put("vendor_order_id", "" + purchase.getOrderId());
        purchaseHashMap.put("app_package_name", "" + purchase.getPackageName());
        purchaseHashMap.put("package_sku", "" + purchase.getSku());
        purchaseHashMap.put("purchase_key", "" + purchase.getToken());
        purchaseHashMap.put("ser_acc", "dev");

        if (Utils.isNetworkAvailable(context)) {
            if (TOKEN.length() > 0) {
                callPurchaseApi(purchaseHashMap, purchaseType);
            }
        } else {
            isPurchasing = false;
            MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "No Internet");
            // Saving before the dialog keeps the record even if the user dismisses the dialog
            // without retrying; it reads the purchaseHashMap just filled above.
            savePurchaseRequestIntoDB();
            retryDialog(context, context.getString(R.string.txt_something_wrong), purchaseType);
            try {
                Utils.sendEventGA(screenName, "Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "No Internet");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a failure report for the tapped package. The SKU comes from the clicked item and the
     * app package name from the context, not from the purchase. Any exception while building or
     * sending is printed and swallowed.
     */
    private void callPurchaseFailure(Purchase purchase, int purchaseType) {
        try {
            purchaseHashMap.clear();
            purchaseHashMap.put("package_id", purchaseCoinList.get(position).packageId);
            purchaseHashMap.put("transaction_price", Utils.filterNonNumericChar(purchaseCoinList.get(position).price));
            purchaseHashMap.put("currency_code", "" + purchaseCoinList.get(position).price_currency_code != null ? purchaseCoinList.get(position).price_currency_code : "");
            purchaseHashMap.put("vendor_order_id", "" + purchase.getOrderId());
            purchaseHashMap.put("app_package_name", "" + context.getPackageName());
            purchaseHashMap.put("package_sku", "" + purchaseCoinList.get(position).productId);
            purchaseHashMap.put("purchase_key", "" + purchase.getToken());
            purchaseHashMap.put("ser_acc", "dev");

            if (Utils.isNetworkAvailable(context)) {
                if (TOKEN.length() > 0) {
                    callPurchaseApi(purchaseHashMap, purchaseType);
                }
            } else {
                // Offline, a retry dialog is offered but no database record is written, unlike the
                // type 1 path.
                retryDialog(context, context.getString(R.string.txt_something_wrong), purchaseType);
                Utils.sendEventGA(screenName, "Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the report behind a non-cancelable progress bar and always clears isPurchasing once
     * the call returns. Failures of type 1 are saved for upload and offered for retry, type 0
     * failures are only logged, and a valid transaction credits the wallet.
     */
    private void callPurchaseApi(HashMap<String, Object> params, int purchaseType) {
        CustomProgressBar customProgressBar = new CustomProgressBar(DialogBuyCoins.this, "Please wait while transaction is being processed. Do not press back button until transaction is completed.");
        customProgressBar.setCancelable(false);
        if (!((Activity) context).isFinishing()) {
            customProgressBar.show();
        }
        // The retry dialog resends purchaseHashMap, so storing params here makes a retry repeat
        // exactly this request.
        this.purchaseHashMap = params;
        Call<InAppOrderStatus> call = PostApiClient.get().purchaseInAppPackage(TOKEN, params, "3.0.9");
        call.enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onResponseFailure(int statusCode, String message) {
                isPurchasing = false;
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "Api Response Failed" + message);
                if (customProgressBar.isShowing()) {
                    customProgressBar.dismiss();
                }
                if (purchaseType == 1) {
                    // Each failed retry comes back here, saves again (the delete by vendor order
                    // id keeps one row) and opens another retry dialog.
                    savePurchaseRequestIntoDB();
                    retryDialog(context, context.getString(R.string.txt_something_wrong), purchaseType);
                    Utils.sendEventGA(screenName, "Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Api Response Failed : " + message);
                } else {
                    Utils.sendEventGA(screenName, "Google Failure Txn Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Api Response Failed : " + message);
                }
            }

            @Override
            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                isPurchasing = false;
                if (customProgressBar.isShowing()) {
                    customProgressBar.dismiss();
                }
                if (response.body() != null && response.body().status_code == 200) {
                    // Only data with valid_transaction equal to 1 counts as success; a 200
                    // response without it shows a generic error.
                    if (response.body().data != null && response.body().data.valid_transaction == 1) {
                        /**Show Successful Dialog*/
                        InAppPackages inAppPackage = purchaseCoinList.get(position);
                        MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Success", 0, "");
                        MoEngageUtil.actionPurchaseCoinsSpecificPackage(String.valueOf(inAppPackage.coins));
                        // Updating wallet coins
                        long balance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() : "0");
                        balance = balance + purchaseCoinList.get(position).coins;
                        SingletonUserInfo.getInstance().setUpWalletBalance("" + balance);
                        Utils.sendEventGA(screenName, "Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Success");
                        if(purchaseType == 1){
                            Utils.showSuccessfulLiveTxnDialog(context, purchaseCoinList.get(position));
                        }
                    } else {
                        MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "Response Data null OR transaction invalid");
                        Utils.singleBtnMsgDialog(context, getString(R.string.str_something_went_wrong));
                        if (purchaseType == 1) {
                            Utils.sendEventGA(screenName, "Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Response Data null OR Invalid Txn");
                        } else {
                            Utils.sendEventGA(screenName, "Google Failure Txn Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Response Data null OR Invalid Txn");
                        }
                    }
                } else {
                    MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "Response StatusCode not 200 OR Response body is NULL");
                    Utils.singleBtnMsgDialog(context, getString(R.string.str_something_went_wrong));
                    if (purchaseType == 1) {
                        Utils.sendEventGA(screenName, "Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Response Body null OR StatusCode not 200");
                    } else {
                        Utils.sendEventGA(screenName, "Google Failure Txn Save Purchase Internal API : " + purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : "", "Response Body null OR StatusCode not 200");
                    }
                }
            }
        });
    }

    /**
     * Handles only clickedType 0. The clicked list and index are stored before launching, because
     * every later purchase callback reads them rather than taking parameters.
     */
    @Override
    public void clickOnItem(int clickedType, int itemPosition, Object object) {
        switch (clickedType) {
            case 0: {
                position = itemPosition;
                // The adapter's object is cast to a raw ArrayList; a different type would throw
                // ClassCastException here, outside the try block.
                purchaseCoinList = (ArrayList) object;
                MoEngageUtil.actionClicked(screenName + "_" + purchaseCoinList.get(position).coins + "_coins_clicked");
                if (Utils.isNetworkAvailable(context)) {
                    if (purchaseCoinList.size() > 0) {
                        try {
                            if (progressBar != null) {
                                progressBar.show();
                            }
                            isPurchasing = true;
                            // Passes an empty developer payload; the result comes back through
                            // onActivityResult to purchaseFinishedListener.
                            iabHelper.launchPurchaseFlow(DialogBuyCoins.this, purchaseCoinList.get(itemPosition).productId, RC_REQUEST, purchaseFinishedListener, "");
                        } catch (IabHelper.IabAsyncInProgressException ex) {
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.cancel();
                            }
                            isPurchasing = false;
                            logAndShowError("Error launching purchase flow. Another async operation in progress.");
                        } catch (Exception ex) {
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.cancel();
                            }
                            isPurchasing = false;
                            ex.printStackTrace();
                        }
                    } else {
                        logAndShowError("Error launching purchase flow.");
                    }
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String ln = "onActivityResult(" + requestCode + "," + resultCode + "," + data;

        // if we were disposed of in the meantime, quit.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Broadcast receiver to notify purchase updates
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Re-queries with the same listener, so the branch taken depends on whether server
            // packages have been loaded yet.
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            logAndShowError("Error querying inventory. Another async operation in progress.");
        }
    }


    @Override
    public void onBackPressed() {
        // Back is blocked for the whole purchase, from launch through consume and server report,
        // until isPurchasing is cleared.
        if (isPurchasing) {
            Toast.makeText(context, "Please wait... transactions is in progress", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every error in this class goes through here: a log line plus an alert dialog.
     */
    public void logAndShowError(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        showAlertDialog("Error: " + message);
    }

    public void showAlertDialog(String message) {
        // The neutral OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this, R.style.NativeDialogTheme);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view event on every resume, not only on creation.
        Utils.setFirebaseAndGA(screenName);
    }

    /**
     * Builds the stored record from the tapped package plus the order id, SKU and token held in
     * purchaseHashMap, so it must be called after that map has been filled for the same purchase.
     */
    private void savePurchaseRequestIntoDB() {
        // Insert into table, then stop the upload service if it is running, otherwise start it
        InAppPurchasePackageData model = new InAppPurchasePackageData();
        model.package_id = purchaseCoinList.get(position).packageId;
        model.transaction_price = Utils.filterNonNumericChar(purchaseCoinList.get(position).price);
        model.currency_code = purchaseCoinList.get(position).price_currency_code != null ? purchaseCoinList.get(position).price_currency_code : "";
        // A key missing from the map is stored as the text "null".
        model.vendor_order_id = "" + purchaseHashMap.get("vendor_order_id");
        model.app_package_name = "" + context.getPackageName();
        model.package_sku = "" + purchaseHashMap.get("package_sku");
        model.purchase_key = "" + purchaseHashMap.get("purchase_key");
        // Avoid duplication
        SqliteDBHandler.getInstance().deleteInAppConsumePkgByVendorId("" + purchaseHashMap.get("vendor_order_id"));
        // Insert into DB
        SqliteDBHandler.getInstance().insertData(7, model);
        // Upload Service
        if (Utils.isMyServiceRunning(context, UploadingService.class)) {
            stopService(new Intent(DialogBuyCoins.this, UploadingService.class));
        } else if (!Utils.isMyServiceRunning(context, UploadingService.class)) {
            startService(new Intent(DialogBuyCoins.this, UploadingService.class));
        }
    }

    /* ******************* Internal API Hit section ****************************/
    private void retryDialog(Context context, String message, int purchaseType) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        /** Modify the dialog design here*/
        ((TextView) dialog.findViewById(R.id.get_feedback)).setText("Message");
        ((TextView) dialog.findViewById(R.id.get_feedback)).setTextSize(20f);
        ((TextView) dialog.findViewById(R.id.btn_done)).setText("Retry");

        /** Set message here*/
        ((TextView) dialog.findViewById(R.id.tv_descrip)).setText(message);


        dialog.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (Utils.isNetworkAvailable(context)) {
                    callPurchaseApi(purchaseHashMap, purchaseType);
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
