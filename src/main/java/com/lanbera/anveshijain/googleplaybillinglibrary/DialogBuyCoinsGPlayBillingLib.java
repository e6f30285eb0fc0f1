/*
 * Shows a full-width, bottom-anchored window with a horizontal list of coin packages and records
 * coin purchases with the backend. clickOnItem stores the chosen package list and index in shared
 * fields. callPurchaseApi later reads those fields to send analytics events, credit the wallet
 * balance held by SingletonUserInfo and show the result. When the purchase call fails with retry
 * type 1, the request is stored in SQLite, UploadingService is toggled, and retryDialog can resend
 * the same purchaseHashMap. onBackPressed reads isPurchasing and refuses to close while it is
 * true.
 */
package com.lanbera.anveshijain.googleplaybillinglibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.LiveInAppPackagesAdapter;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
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
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Implements ClickItemPosition so that setPackageAdapter can pass this activity to
 * LiveInAppPackagesAdapter as the receiver of clickOnItem callbacks.
 */
public class DialogBuyCoinsGPlayBillingLib extends AppCompatActivity implements ClickItemPosition {
    public LinearLayoutManager layoutManager;
    public CustomProgressBar progressBar;
    public static final String TAG = "DialogBuyCoins";

    public Context context;
    public RecyclerView rvBuyCoinList;
    /**
     * Read in initViews from the "auth_token" preference, defaulting to an empty string; it is
     * sent with every purchase request.
     */
    public String TOKEN;
    public ImageView ivCloseWindow;
    /**
     * Assigned only by setAdapter from the coin packages response.
     */
    public CoinsPackItem[] packagesList;
    /**
     * Holds the last request body given to callPurchaseApi, so retryDialog and
     * savePurchaseRequestIntoDB read the same vendor_order_id, package_sku and purchase_key
     * values.
     */
    public HashMap<String, Object> purchaseHashMap = new HashMap<>();
    public List<InAppPackages> inAppProductItemsList = new ArrayList<>();
    /**
     * purchaseCoinList and position are set together in clickOnItem, and every purchase callback
     * indexes purchaseCoinList with position, so both must be set before callPurchaseApi runs.
     */
    public List<InAppPackages> purchaseCoinList;
    public int position;
    /**
     * Reset to false in both the failure and the success callback of callPurchaseApi.
     */
    public boolean isPurchasing = false;

    public static final int RC_REQUEST = 10001;
    public String screenName = "Live Buy Coins Screen";


    @Override
    public void onBackPressed() {
        // While isPurchasing is true, back only shows a toast and the activity stays open.
        if (isPurchasing) {
            Toast.makeText(context, "Please wait... transactions is in progress", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_buy_coins);
        // Runs after setContentView so the gravity and width apply to the inflated window.
        setWindowAttributes();
        initViews();
        MoEngageUtil.actionClicked(screenName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    private void callCoinsPackages() {
        // Needs both a network connection and a non-empty TOKEN; with an empty token the method
        // returns without any message.
        if (Utils.isNetworkAvailable(context)) {
            if (TOKEN.length() > 0) {
                callCoinsPackagesApi();
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void callCoinsPackagesApi() {
        // Dismissed in the failure callback and in the non-200 and null-body branches below.
        progressBar.show();
        PostApiClient.get().
                getCoinsPackage("YOUR_LIVE_STREAM_CLIENT_ID", "android", "3.0.9").enqueue(new RestCallBack<CoinsAllPackages>() {
            @Override
            public void onResponseFailure(int statusCode, String errorMessage) {
                progressBar.dismiss();
                Toast.makeText(DialogBuyCoinsGPlayBillingLib.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<CoinsAllPackages> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            // A non-empty package array goes to setAdapter; an empty one shows the
                            // server message as a toast.
                            if (response.body().data.list.length > 0)
                                setAdapter(response.body().data.list);
                            else
                                Toast.makeText(DialogBuyCoinsGPlayBillingLib.this, response.body().message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DialogBuyCoinsGPlayBillingLib.this, response.body().message, Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        progressBar.dismiss();
                        Toast.makeText(DialogBuyCoinsGPlayBillingLib.this, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressBar.dismiss();
                    Toast.makeText(DialogBuyCoinsGPlayBillingLib.this, response.body().message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * retryType 1 marks a request that may be retried: on failure it is saved to the database and
     * offered again through retryDialog, and on success a success dialog is shown. Any other value
     * only logs analytics events under the "Google Failure Txn" label. The local non-cancelable
     * progress bar shadows the field of the same name.
     */
    private void callPurchaseApi(HashMap<String, Object> purchaseHashMap, int retryType) {
        CustomProgressBar progressBar = new CustomProgressBar(this,
                "Please wait while transaction is being processed. Do not press back button until transaction is completed.");
        progressBar.setCancelable(false);
        // Showing a dialog on a finishing activity would fail to attach to its window, so it is
        // skipped in that case.
        if (!isFinishing()) {
            progressBar.show();
        }
        // Stored before the call so that a later retry resends exactly this map.
        this.purchaseHashMap = purchaseHashMap;
        PostApiClient.get().
                purchaseInAppPackage(TOKEN, purchaseHashMap, "3.0.9").enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onResponseFailure(int statusCode, String errorMessage) {
                isPurchasing = false;
                MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "Api Response Failed" + errorMessage);
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                // Only retry type 1 persists the request and shows the Retry dialog; other types
                // just log the failure.
                if (retryType == 1) {
                    savePurchaseRequestIntoDB();
                    retryDialog(context, getString(R.string.txt_something_wrong), retryType);
                    Utils.sendEventGA(screenName, "Save Purchase Internal API : "
                            + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId
                            : ""), "Api Response Failed : " + errorMessage);
                } else {
                    Utils.sendEventGA(screenName, "Google Failure Txn Save Purchase Internal API : "
                            + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId
                            : ""), "Api Response Failed : " + errorMessage);

                }
            }

            @Override
            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                isPurchasing = false;
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                // A null body or a status other than 200 counts as failure and returns before the
                // wallet is credited.
                if (response.body() == null || response.body().status_code != 200) {
                    MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "Response StatusCode not 200 OR Response body is NULL");
                    Utils.singleBtnMsgDialog(context, getString(R.string.str_something_went_wrong));
                    if (retryType == 1)
                        Utils.sendEventGA(screenName, "Save Purchase Internal API : "
                                + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId
                                : ""), "Response Body null OR StatusCode not 200");
                    else Utils.sendEventGA(screenName, "Google Failure Txn Save Purchase Internal API : "
                            + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : ""),
                            "Response Body null OR StatusCode not 200");
                    return;
                }
                // Coins are credited only when data is present and valid_transaction equals 1;
                // every other case goes to the failure branch.
                if (response.body().data != null && response.body().data.valid_transaction == 1) {
                    InAppPackages inAppPackage = purchaseCoinList.get(position);
                    MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Success", 0, "");
                    MoEngageUtil.actionPurchaseCoinsSpecificPackage(String.valueOf(inAppPackage.coins));
                    // The stored balance string is parsed and treated as "0" when null, then the
                    // package coins are added. For example, "150" plus a 100-coin package gives
                    // 250, saved back as "250". A stored balance that is not numeric makes
                    // parseLong throw NumberFormatException.
                    long updatedWalletBalance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() :
                            "0") + purchaseCoinList.get(position).coins;
                    SingletonUserInfo.getInstance().setUpWalletBalance(updatedWalletBalance + "");
                    Utils.sendEventGA(screenName, "Save Purchase Internal API : "
                            + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : ""), "Success");
                    // The success dialog appears only for retry type 1; other types credit the
                    // wallet without showing it.
                    if (retryType == 1) {
                        Utils.showSuccessfulLiveTxnDialog(context, purchaseCoinList.get(position));
                    }
                } else {
                    MoEngageUtil.actionPurchaseCoins(purchaseCoinList.get(position).productId, "Failed", 9999, "Response Data null OR transaction invalid");
                    Utils.singleBtnMsgDialog(context, getString(R.string.str_something_went_wrong));
                    if (retryType == 1) {
                        Utils.sendEventGA(screenName, "Save Purchase Internal API : "
                                + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : ""), "Response Data null OR Invalid Txn");
                    } else {
                        Utils.sendEventGA(screenName, "Google Failure Txn Save Purchase Internal API : "
                                + (purchaseCoinList.get(position) != null ? purchaseCoinList.get(position).productId : ""), "Response Data null OR Invalid Txn");

                    }
                }
            }
        });
    }


    private void initViews() {
        // The progress bar and TOKEN are set up before the views, and the list scrolls
        // horizontally.
        progressBar = new CustomProgressBar(this, "Loading...");
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        ivCloseWindow = findViewById(R.id.ivCloseWindow);
        rvBuyCoinList = findViewById(R.id.rvBuyCoinList);
        rvBuyCoinList.setLayoutManager(layoutManager);
        progressBar.setCancelable(true);
        setListener();

    }

    /**
     * Reuses the feedback layout as a message box with its button relabelled "Retry". Tapping it
     * dismisses the dialog and, if the network is up, calls callPurchaseApi again with the stored
     * purchaseHashMap and the same retryType, so a retry that fails again saves the request and
     * opens another dialog. Touching outside closes the dialog without resending.
     */
    private void retryDialog(Context context, String content, int retryType) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tvHeader = dialog.findViewById(R.id.get_feedback);
        tvHeader.setText("Message");
        tvHeader.setTextSize(20f);
        TextView tvBtnOne = dialog.findViewById(R.id.btn_done);
        tvBtnOne.setText("Retry");
        TextView tvMsg = dialog.findViewById(R.id.tv_descrip);
        tvMsg.setText(content);

        dialog.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Utils.isNetworkAvailable(context)) {
                    callPurchaseApi(purchaseHashMap, retryType);
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Store transaction data to sqlite db
     */
    private void savePurchaseRequestIntoDB() {
        // Builds the row from the selected package and the stored request map. Concatenating a
        // missing map value with "" stores the text "null".
        InAppPurchasePackageData inAppPurchasePackageData = new InAppPurchasePackageData();
        inAppPurchasePackageData.package_id = purchaseCoinList.get(position).packageId;
        inAppPurchasePackageData.transaction_price = Utils.filterNonNumericChar(purchaseCoinList.get(position).price);
        inAppPurchasePackageData.currency_code = purchaseCoinList.get(position).price_currency_code != null
                ? purchaseCoinList.get(position).price_currency_code : "";
        inAppPurchasePackageData.vendor_order_id = purchaseHashMap.get("vendor_order_id") + "";
        inAppPurchasePackageData.app_package_name = context.getPackageName() + "";
        inAppPurchasePackageData.package_sku = purchaseHashMap.get("package_sku") + "";
        inAppPurchasePackageData.purchase_key = purchaseHashMap.get("purchase_key") + "";
        // Deletes any earlier row with the same vendor_order_id before inserting, so each order
        // keeps one row.
        SqliteDBHandler.getInstance().deleteInAppConsumePkgByVendorId(purchaseHashMap.get("vendor_order_id") + "");
        SqliteDBHandler.getInstance().insertData(7, inAppPurchasePackageData);

        // Sync Purchase Inapp package purchases
        if (Utils.isMyServiceRunning(context, UploadingService.class)) {
            stopService(new Intent(this, UploadingService.class));
        } else {
            // Reached only when the running check above returned false; startService is then
            // called after the state is queried a second time.
            if (!Utils.isMyServiceRunning(context, UploadingService.class)) {
                startService(new Intent(this, UploadingService.class));
            }
        }

    }

    private void setAdapter(CoinsPackItem[] list) {
        // Only stores the array; it does not attach an adapter to the list.
        packagesList = list;
    }

    private void setListener() {
        // Calls finish directly, so the isPurchasing check in onBackPressed does not apply to this
        // button.
        ivCloseWindow.setOnClickListener(view -> finish());
    }

    private void setPackageAdapter(List<InAppPackages> list) {
        inAppProductItemsList = list;
        // Sorts in place, ascending by coins, so inAppProductItemsList and the adapter see the
        // same ordered list. For example, packages of 500, 100 and 250 coins appear as 100, 250,
        // 500.
        Collections.sort(list, (product1, product2) -> (product1.coins - product2.coins));
        LiveInAppPackagesAdapter adapter = new LiveInAppPackagesAdapter(context, list, this);
        rvBuyCoinList.setAdapter(adapter);
    }

    private void setWindowAttributes() {
        // Anchors the window to the bottom of the screen at full width.
        WindowManager.LayoutParams parrams = this.getWindow().getAttributes();
        parrams.gravity = Gravity.BOTTOM;
        parrams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(parrams);
        // Touching outside the window does not close the activity.
        this.setFinishOnTouchOutside(false);
    }

    @Override
    public void clickOnItem(int type, int itemPosition, Object object) {
        // Type 0 is a package click; every other type is ignored.
        switch (type) {
            case 0:/*Coin Package Purchase Clicked*/
                position = itemPosition;
                // The adapter must pass an ArrayList of InAppPackages, or the cast throws
                // ClassCastException.
                purchaseCoinList = (ArrayList<InAppPackages>) object;
                MoEngageUtil.actionClicked(screenName + "_" + purchaseCoinList.get(position).coins + "_coins_clicked");

                if (Utils.isNetworkAvailable(context)) {
                    // An empty package list shows an error alert instead of starting a purchase.
                    if (purchaseCoinList.size() > 0) {

                    } else {
                        showError("Error launching purchase flow.");
                    }
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void showAlertDialog(String title) {
        // Uses NativeDialogTheme; the neutral OK button has a null listener, so pressing it only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NativeDialogTheme);
        builder.setMessage(title);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    public void showError(String errorMsg) {
        // Logs under TAG, then shows the same message in an alert with an "Error: " prefix.
        Log.e(TAG, "**** TrivialDrive Error: " + errorMsg);
        showAlertDialog("Error: " + errorMsg);
    }
}
