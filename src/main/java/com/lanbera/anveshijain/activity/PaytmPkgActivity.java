/*
 * Lets the user pick a coin package, pay for it through the Paytm payment SDK, report the outcome
 * to the app's server and credit the wallet on success. The package list arrives as a parcelable
 * intent extra and is shown in a RecyclerView. A tap on an item stores the chosen index and list,
 * then starts GenerateCheckSumAsyn, whose worker thread builds an order ID, fetches a checksum
 * from the server and hands both to onStartTransaction. The SDK callback then calls
 * callPurchaseCoinApi on a success code or callFailurePurchaseCoinApi otherwise, and both post
 * through callPurchaseApi. The fields position, purchaseCoinList, orderId and CHECKSUMHASH are
 * shared across these steps, so clickOnItem must run before any of them.
 */
package com.lanbera.anveshijain.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.PurchaseCoinAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.DynamicUrl;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.coinpackages.InAppOrderStatus;
import com.lanbera.anveshijain.models.coinpackages.InAppProductItem;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.JSONParser;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.security.SecureRandom;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ClickItemPosition so the adapter can report package taps through clickOnItem, and
 * View.OnClickListener for the back arrow.
 */
public class PaytmPkgActivity extends RazrActivity implements ClickItemPosition, View.OnClickListener {

    public String TAG = PaytmPkgActivity.class.getSimpleName();
    /**
     * Written by initOrderId on the GenerateCheckSumAsyn worker thread; it stays empty until then,
     * and also when the server response has no CHECKSUMHASH key.
     */
    public String CHECKSUMHASH = "";
    public Context mContext;
    public RecyclerView mRecyclerView;
    public ImageView iv_back_arrow;
    /**
     * Set anew by initOrderId on each payment attempt and read again by
     * callFailurePurchaseCoinApi, so a failure report carries the ID of the most recent attempt.
     */
    public String orderId;
    /**
     * Auth token read from shared preferences in initViews, an empty string if absent, and sent
     * with every purchase report.
     */
    public String TOKEN;
    public final String checkGenerationSumUrl = PostApiClient.getRootUrl()+"paytm/generatechecksum/prod";
    public String TxnStatusUrl = PostApiClient.getRootUrl()+"paytm/txnstatus/prod";
    public HashMap<String, String> checkSumHash = new HashMap<>();
    public HashMap<String, Object> purchaseHashMap = new HashMap<>();
    /**
     * Index of the tapped package, set in clickOnItem; initOrderId, onStartTransaction and both
     * purchase reports read price, coins and packageId at this index of purchaseCoinList.
     */
    public int position;
    public ArrayList<InAppProductItem> paytmProductItemsList = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * The list handed over by the adapter on a tap, not the intent list; it stays null until the
     * first tap.
     */
    public ArrayList<InAppProductItem> purchaseCoinList;
    public TextView tvWalletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the activity itself; dialogResult and callPurchaseApi cast it back to
        // Activity to check isFinishing.
        mContext = this;
        Utils.setStatusBarColor(PaytmPkgActivity.this);
        setContentView(R.layout.activity_paytm_pkgs);

        // initViews runs first because it finds tvWalletBalance, which setWalletBalance writes to.
        initViews();
        setWalletBalance();
        if (getIntent() != null) {
            paytmProductItemsList = new ArrayList<>();
            // getParcelableArrayListExtra returns null when the extra is missing, so the adapter
            // is set only for a present, non-empty list; otherwise the RecyclerView stays empty.
            paytmProductItemsList = getIntent().getParcelableArrayListExtra("PKG_LIST");
            if (paytmProductItemsList != null && paytmProductItemsList.size() > 0) {
                setListAdapter(paytmProductItemsList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        mRecyclerView = findViewById(R.id.rcv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        iv_back_arrow = findViewById(R.id.iv_back_arrow);
        iv_back_arrow.setOnClickListener(this);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);

        //Bottom views
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvTermsCondition = findViewById(R.id.tvTermsCondition);
        tvRefundPolicy = findViewById(R.id.tvRefundPolicy);
        tvProcessFlow = findViewById(R.id.tvProcessFlow);
        progressBar = findViewById(R.id.proBar);
        // Each footer TextView becomes a single clickable link; the views must already be found
        // above before these run.
        setPrivacyPolicyListener();
        setTermsConditionListener();
        setRefundPolicyListener();
        setProcessFlowListener();
    }

    private void initOrderId() {
        Random r = new SecureRandom();
        // Masking with Long.MAX_VALUE clears the sign bit, so the suffix is never negative; for
        // example a draw of -5 becomes 9223372036854775803, giving ORDERID9223372036854775803.
        orderId = "ORDERID" + (r.nextLong() & Long.MAX_VALUE);
        JSONParser jsonParser = new JSONParser();
        List params = new ArrayList<>();
        //parameter pass to the server
        params.add(new BasicNameValuePair("MID", Appconstants.MID));
        params.add(new BasicNameValuePair("ORDER_ID", orderId));
        params.add(new BasicNameValuePair("CUST_ID", SingletonUserInfo.getInstance().getUserDetails()._id));

        params.add(new BasicNameValuePair("INDUSTRY_TYPE_ID", Appconstants.INDUSTRY_TYPE_ID));
        params.add(new BasicNameValuePair("CHANNEL_ID", Appconstants.CHANNEL_ID));
        // substring(4) drops the first four characters of the package price and sends the rest as
        // the amount, so "ABC 199" would be sent as "199"; a price shorter than four characters
        // throws StringIndexOutOfBoundsException.
        String pkgPrice = purchaseCoinList.get(position).price;
        params.add(new BasicNameValuePair("TXN_AMOUNT", pkgPrice.substring(4)));
        params.add(new BasicNameValuePair("WEBSITE", Appconstants.WEBSITE));
        // The callback URL ends with the order ID, so each order gets its own callback URL, and
        // onStartTransaction rebuilds it the same way.
        params.add(new BasicNameValuePair("CALLBACK_URL", Appconstants.varifyurl + orderId));
        // Blocking HTTP call. It runs on the GenerateCheckSumAsyn worker thread, and everything
        // below, including onStartTransaction, runs on that same thread; only the error dialogs
        // are posted to the UI thread.
        JSONObject response = jsonParser.makeHttpRequest(checkGenerationSumUrl, "POST", params, 1);
        if (response != null) {
            try {
                Log.e("CheckSum result >>", response.toString());
                // A response without a data object throws JSONException and falls into the error
                // dialog below; a data object without CHECKSUMHASH still proceeds to the SDK, with
                // an empty hash.
                JSONObject object = response.getJSONObject("data");
                CHECKSUMHASH = object.has("CHECKSUMHASH") ? object.getString("CHECKSUMHASH") : "";
                Log.e(TAG, "response CheckSumHash: " + CHECKSUMHASH);

                onStartTransaction(CHECKSUMHASH, orderId);
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.DialogOneButton(mContext, getString(R.string.str_info), getString(R.string.txt_something_wrong), true);
                    }
                });
            }
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.DialogOneButton(mContext, getString(R.string.str_info), getString(R.string.txt_something_wrong), true);
                }
            });
        }
    }

    /**
     * Binds the adapter with this activity as its click listener, which routes package taps to
     * clickOnItem.
     */
    private void setListAdapter(ArrayList<InAppProductItem> paytmProductItemsList) {
        PurchaseCoinAdapter mAdapter = new PurchaseCoinAdapter(mContext, paytmProductItemsList, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public class GenerateCheckSumAsyn extends AsyncTask<ArrayList<String>, Void, String> {
        /**
         * Created together with the task, so on the UI thread inside clickOnItem; it is shown in
         * onPreExecute and dismissed in onPostExecute, which runs only after initOrderId, and so
         * the SDK start call, has returned.
         */
        public ProgressDialog dialog = new ProgressDialog(PaytmPkgActivity.this,R.style.style_progressBar);

        @Override
        public String doInBackground(ArrayList<String>... params) {
            // initOrderId blocks this worker thread through the checksum request and the SDK start
            // call; the returned CHECKSUMHASH is used only for the log in onPostExecute.
            initOrderId();
            return CHECKSUMHASH;
        }

        @Override
        public void onPostExecute(String result) {
            Log.e(TAG, "  signup result  " + result);
            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            dialog.setMessage("Please wait");
            // Showing a dialog on an activity that is finishing can fail, hence the isFinishing
            // check before show.
            if (!((Activity) mContext).isFinishing())
                dialog.show();
        }
    }

    /**
     * Builds the SDK order from the same fields initOrderId sent to the checksum endpoint,
     * recomputing TXN_AMOUNT and CALLBACK_URL the same way, then adds the returned hash. It runs
     * on the worker thread inside initOrderId, and the payment result arrives later through the
     * callback below.
     */
    public void onStartTransaction(String cHECKSUMHASH, String orderID) {
        // The production service matches the prod endpoints used for the checksum and status URLs.
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", Appconstants.MID);
        paramMap.put("ORDER_ID", orderID);
        paramMap.put("CUST_ID", SingletonUserInfo.getInstance().getUserDetails()._id);
        paramMap.put("INDUSTRY_TYPE_ID", Appconstants.INDUSTRY_TYPE_ID);
        paramMap.put("CHANNEL_ID", Appconstants.CHANNEL_ID);

        // Must yield the same TXN_AMOUNT sent in initOrderId; both read purchaseCoinList at
        // position and trim it with substring(4).
        String pkgPrice = purchaseCoinList.get(position).price;
        paramMap.put("TXN_AMOUNT", pkgPrice.substring(4));
        paramMap.put("WEBSITE", Appconstants.WEBSITE);
        paramMap.put("CALLBACK_URL", Appconstants.varifyurl + orderID);
        paramMap.put("CHECKSUMHASH", cHECKSUMHASH);

        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order, null);

        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String s) {
                // SDK UI errors only show a toast with the SDK's message; nothing is reported to
                // the server.
                Toast.makeText(getActivityContext(PaytmPkgActivity.this), "someUIErrorOccurred " + s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTransactionResponse(Bundle bundle) {
                try {
                    // Utils.getJson turns the SDK result bundle into a JSON string; a null string
                    // is reported as a failure without any dialog.
                    String currentTnx = Utils.getJson(bundle);
                    if (currentTnx != null){
                        JSONObject txnResponse = new JSONObject(currentTnx);
                        if (txnResponse.has("RESPCODE")){
                            // Only RESPCODE "01" leads to the success report; "269" and every
                            // other code take identical steps, reporting RESPMSG as the failure
                            // message and showing it in a non-cancelable dialog.
                            if (txnResponse.optString("RESPCODE").equals("01"))
                                purchaseCoinApi(PaytmPkgActivity.this, txnResponse);
                            else  if (txnResponse.optString("RESPCODE").equals("269")){
                                failurePurchaseCoinApi(PaytmPkgActivity.this, txnResponse.optString("RESPMSG"));
                                dialogResult(getActivityContext(PaytmPkgActivity.this),"Message", txnResponse.optString("RESPMSG"),false);

                            } else{
                                failurePurchaseCoinApi(PaytmPkgActivity.this, txnResponse.optString("RESPMSG"));
                                dialogResult(getActivityContext(PaytmPkgActivity.this),"Message", txnResponse.optString("RESPMSG"),false);
                            }
                        }else {
                            // A result with no RESPCODE key is reported with a fixed message and a
                            // generic dialog.
                            failurePurchaseCoinApi(PaytmPkgActivity.this, "response null or failure");
                            dialogResult(PaytmPkgActivity.this, "Message", "Something went wrong. Please try again", false);

                        }
                    }else {
                        failurePurchaseCoinApi(PaytmPkgActivity.this, "Response Data Bundle null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON string that fails to parse reports the exception message and shows no
                    // dialog.
                    failurePurchaseCoinApi(PaytmPkgActivity.this, e.getMessage());
                }

            }

            @Override
            public void networkNotAvailable() {
                Utils.DialogOneButton(getActivityContext(PaytmPkgActivity.this), getString(R.string.str_info), getString(R.string.txt_something_wrong), true);

            }

            @Override
            public void clientAuthenticationFailed(String s) {
                // Authentication and page-load errors show a dialog but, unlike
                // onTransactionResponse, send no failure report to the server.
                dialogResult(PaytmPkgActivity.this, "Message", "ClientAuthenticationFailed " + s, false);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                dialogResult(PaytmPkgActivity.this, "Message", getString(R.string.txt_something_wrong), false);
            }

            @Override
            public void onBackPressedCancelTransaction() {
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                // Cancellation likewise only shows a non-cancelable dialog; nothing is reported to
                // the server.
                String failureMessage = "Payment Transaction Failed " + s;
                dialogResult(PaytmPkgActivity.this, "Message", "Payment Transaction Failed " + s, false);
            }
        });
    }

    /**
     * Success report: copies order ID, amount, SDK transaction ID and currency from the SDK
     * response, where optString gives "" for absent keys, plus the package ID at position into the
     * shared purchaseHashMap, then posts it if the network is up; without network the report is
     * dropped after a toast.
     */
    private void callPurchaseCoinApi(JSONObject txnResponse) {
        String txnLog = "txnResponse: "+txnResponse.toString();
        try {
            // Clearing first matters because the same map is reused by the failure report, which
            // adds failed_payload; without the clear, a stale failed_payload would be sent along
            // with a success.
            purchaseHashMap.clear();
            purchaseHashMap.put("env", "prod");

            purchaseHashMap.put("ORDER_ID", "" + txnResponse.optString("ORDERID"));
            purchaseHashMap.put("transaction_price", "" + txnResponse.optString("TXNAMOUNT"));
            purchaseHashMap.put("vendor_order_id", "" + txnResponse.optString("TXNID"));
            purchaseHashMap.put("currency_code", txnResponse.optString("CURRENCY"));
            purchaseHashMap.put("package_id", purchaseCoinList.get(position).packageId);

            if (Utils.isNetworkAvailable(mContext)) {
                callPurchaseApi(purchaseHashMap);
            } else {
                Toast.makeText(mContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.DialogOneButton(mContext, getString(R.string.str_info), getString(R.string.txt_something_wrong), true);
        }
    }

    /**
     * Failure report: unlike the success path it takes the order ID from the orderId field and
     * sends the package price string unchanged, without the substring(4) trim, plus a fixed vendor
     * order ID and INR currency. The failed_payload object marks the report as failed and carries
     * the message.
     */
    private void callFailurePurchaseCoinApi(String message) {
        try {
            purchaseHashMap.clear();
            purchaseHashMap.put("env", "prod");
            purchaseHashMap.put("ORDER_ID", "" + orderId);
            purchaseHashMap.put("transaction_price", "" + purchaseCoinList.get(position).price);
            purchaseHashMap.put("vendor_order_id", "987654321");
            purchaseHashMap.put("currency_code", "INR");
            purchaseHashMap.put("package_id", purchaseCoinList.get(position).packageId);
            JSONObject failedPayload = new JSONObject();
            failedPayload.put("is_failed", "true");
            failedPayload.put("message", message);
            purchaseHashMap.put("failed_payload", failedPayload);

            if (Utils.isNetworkAvailable(mContext)) {
                callPurchaseApi(purchaseHashMap);
            } else {
                Toast.makeText(mContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.DialogOneButton(mContext, getString(R.string.str_info), getString(R.string.txt_something_wrong), true);
        }
    }

    private void callPurchaseApi(HashMap<String, Object> purchaseHashMap) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.style_progressBar);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.str_txn_message));
        if (!((Activity) mContext).isFinishing())
            progressDialog.show();
        // Both callers already pass the field itself, so this keeps the field pointing at the map
        // being sent.
        this.purchaseHashMap = purchaseHashMap;
        // Sends the map with TOKEN and a fixed version string; the reply arrives asynchronously
        // through RestCallBack, and the non-cancelable progress dialog is dismissed in both
        // outcomes.
        Call<InAppOrderStatus> callName = PostApiClient.get().purchasePaytmPackage(TOKEN, purchaseHashMap, "3.0.9");
        callName.enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onResponseSuccess(Response<InAppOrderStatus> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        // Only a body with status_code 200 and data.valid_transaction 1 credits
                        // coins; every other case, including a null body or null data, shows the
                        // same generic dialog and keeps the screen open.
                        if (response.body().data != null && response.body().data.valid_transaction == 1) {
                            // The credit is applied locally: the stored balance, with null treated
                            // as "0", plus the package's coins, so "150" plus 100 coins stores
                            // "250". A non-numeric stored balance throws NumberFormatException
                            // here.
                            long totalCoinsAvailable=Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()!=null?SingletonUserInfo.getInstance().getWalletBalance():"0");
                            long coins = totalCoinsAvailable+purchaseCoinList.get(position).coins;
                            SingletonUserInfo.getInstance().setUpWalletBalance(""+coins);
                            Toast.makeText(getActivityContext(PaytmPkgActivity.this), "Transaction successful", Toast.LENGTH_SHORT).show();
                            // This screen closes only on the credited path.
                            finish();
                        } else {
                            Utils.DialogOneButton(getActivityContext(PaytmPkgActivity.this), getString(R.string.str_info), getString(R.string.str_something_went_wrong), true);
                        }
                    } else {
                        Utils.DialogOneButton(getActivityContext(PaytmPkgActivity.this), getString(R.string.str_info), getString(R.string.str_something_went_wrong), true);
                    }
                } else {
                    Utils.DialogOneButton(getActivityContext(PaytmPkgActivity.this), getString(R.string.str_info), getString(R.string.str_something_went_wrong), true);
                }
            }

            @Override
            public void onResponseFailure(int statusCode, String error) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Utils.DialogOneButton(getActivityContext(PaytmPkgActivity.this), getString(R.string.str_info), getString(R.string.str_something_went_wrong), true);
            }
        });
    }

    /**
     * Shows a message with one OK button; bool sets whether back or an outside touch can dismiss
     * it. The context must be an Activity, since it is cast for the isFinishing check.
     */
    public void dialogResult(final Context mContext, String title, String message, final boolean bool) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(bool);
        if (!((Activity) mContext).isFinishing())
            alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static accessors wrapping instance members; the SDK callback above uses getActivityContext,
     * purchaseCoinApi and failurePurchaseCoinApi. getActivityContext returns mContext, which
     * onCreate sets to this activity.
     */
    public static Context getActivityContext(PaytmPkgActivity activity) {
        return activity.mContext;
    }

    /**
     * Runs initOrderId on the calling thread, which then makes a blocking HTTP request and starts
     * the SDK, so callers need a worker thread and a prior package tap.
     */
    public static void requestChecksum(PaytmPkgActivity paytmPkgActivity) {
        paytmPkgActivity.initOrderId();
    }

    public static String getChecksumHash(PaytmPkgActivity paytmPkgActivity) {
        return paytmPkgActivity.CHECKSUMHASH;
    }

    public static String getTag(PaytmPkgActivity paytmPkgActivity) {
        return paytmPkgActivity.TAG;
    }

    public static void purchaseCoinApi(PaytmPkgActivity paytmPkgActivity, JSONObject txnResponse) {
        paytmPkgActivity.callPurchaseCoinApi(txnResponse);
    }

    public static void failurePurchaseCoinApi(PaytmPkgActivity paytmPkgActivity, String message) {
        paytmPkgActivity.callFailurePurchaseCoinApi(message);
    }

    public static int getPosition(PaytmPkgActivity paytmPkgActivity) {
        return paytmPkgActivity.position;
    }

    /**
     * Returns the raw list, which is null before the first package tap.
     */
    public static ArrayList getPurchaseCoinList(PaytmPkgActivity paytmPkgActivity) {
        return paytmPkgActivity.purchaseCoinList;
    }

    @Override
    public void clickOnItem(int id, int position, Object dataObject) {
        // id 0 is a coin package click
        if (id == 0) {
            this.position = position;
            // The adapter passes its whole list as dataObject; anything other than an ArrayList
            // throws ClassCastException here. An empty list shows a toast instead of starting a
            // payment.
            purchaseCoinList = (ArrayList<InAppProductItem>) dataObject;
            if (Utils.isNetworkAvailable(mContext)) {
                if (purchaseCoinList.size() > 0) {
                    // THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind
                    // other AsyncTasks on the default serial executor; each tap starts a new task
                    // and so a new order ID.
                    new GenerateCheckSumAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //Bottom views
    public TextView tvPrivacyPolicy, tvTermsCondition, tvRefundPolicy, tvProcessFlow;

    @Override
    public void onClick(View view) {
        // Only the back arrow is routed here; any other view falls through the switch with no
        // effect.
        switch (view.getId()) {
            case R.id.iv_back_arrow:
                onBackPressed();
                break;
        }
    }

    /**
     * The span covers the whole text, so a tap anywhere on it opens the link; LinkMovementMethod
     * is what delivers taps to a ClickableSpan, and the transparent highlight hides the press
     * background. An empty URL from DynamicUrl shows a toast instead of opening a page.
     */
    private void setPrivacyPolicyListener() {
        SpannableString spString = new SpannableString("Privacy Policy");
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String webUrl = DynamicUrl.getInstance().privacyPolicyUrl();
                if (!webUrl.isEmpty()) {
                    MoEngageUtil.actionClicked("Paytm_Screen_Screen_Privacy_Policy");
                    Utils.openWebView(getApplicationContext(), webUrl, "Privacy Policy");
                } else
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides the default link styling with the primary dark color and an underline.
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        spString.setSpan(privacySpan, 0, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyPolicy.setText(spString);
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Same pattern as the privacy link, with the terms URL, its own click event name and web view
     * title.
     */
    private void setTermsConditionListener() {
        SpannableString spString1 = new SpannableString("Terms & Conditions");
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String webUrl = DynamicUrl.getInstance().termsAndConditionsUrl();
                if (!webUrl.isEmpty()) {
                    MoEngageUtil.actionClicked("Paytm_Screen_Terms_And_Condition");
                    Utils.openWebView(getApplicationContext(), webUrl, "Terms & Conditions");
                } else
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        spString1.setSpan(termsSpan, 0, spString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsCondition.setText(spString1);
        tvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsCondition.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Same pattern again for the cancellation and refund policy URL and title.
     */
    private void setRefundPolicyListener() {
        SpannableString spString2 = new SpannableString("Cancellation & Refund Policy");
        ClickableSpan refundSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String webUrl = DynamicUrl.getInstance().refundPolicyUrl();
                if (!webUrl.isEmpty()) {
                    MoEngageUtil.actionClicked("Paytm_Screen_Refund_Policy");
                    Utils.openWebView(getApplicationContext(), webUrl, "Cancellation & Refund Policy");
                } else
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        spString2.setSpan(refundSpan, 0, spString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRefundPolicy.setText(spString2);
        tvRefundPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvRefundPolicy.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Same pattern once more for the process flow URL and title.
     */
    private void setProcessFlowListener() {
        SpannableString spString1 = new SpannableString("Process Flow");
        ClickableSpan processSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String webUrl = DynamicUrl.getInstance().processFlowUrl();
                if (!webUrl.isEmpty()) {
                    MoEngageUtil.actionClicked("Paytm_Screen_Process_Flow");
                    Utils.openWebView(getApplicationContext(), webUrl, "Process Flow");
                } else
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        spString1.setSpan(processSpan, 0, spString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProcessFlow.setText(spString1);
        tvProcessFlow.setMovementMethod(LinkMovementMethod.getInstance());
        tvProcessFlow.setHighlightColor(Color.TRANSPARENT);
    }
    /**
     * Shows the stored balance string as is; with a null balance the view keeps its layout text.
     */
    private void setWalletBalance() {
        if (SingletonUserInfo.getInstance().getWalletBalance()!=null){
            ViewUtils.setText(tvWalletBalance,SingletonUserInfo.getInstance().getWalletBalance());
        }
    }
}
