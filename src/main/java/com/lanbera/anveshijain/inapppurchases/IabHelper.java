/*
 * Wraps the Play Store billing service so the app can list owned purchases, buy an item and
 * consume it. startSetup must succeed first: it binds the service and sets setupDone, which each
 * later operation checks. launchPurchaseFlow, queryInventoryAsync and consumeAsync each take the
 * one async slot through flagStartAsync, so a second operation throws until flagEndAsync frees the
 * slot. A bought item returns through handleActivityResult. Like every queried purchase, it must
 * pass verifySignature before it counts as valid. disposeWhenFinished unbinds either at once or
 * when the running operation frees the slot.
 */
package com.lanbera.anveshijain.inapppurchases;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over the Play Store in-app billing service (API version 3): binds the service, queries
 * owned purchases, runs the purchase flow and consumes purchases. Every purchase's signature is
 * checked against the app's public key. One asynchronous operation runs at a time.
 */
public class IabHelper {

    /**
     * Codes 0 and above are the billing service's own responses. Codes from -1001 down are
     * produced by this helper. getResponseDesc turns either kind into text.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Holds the application context. dispose sets it to null, and after that no operation can
     * reach the package name or the service.
     */
    private Context context;
    private final String signatureBase64;
    /**
     * Puts listener calls and disposal onto the main thread, whichever thread finished the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects, and set to null on disconnect or dispose. Operations use it
     * only after checkSetupDone.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean debugLog;
    /**
     * True only after isBillingSupported has answered OK. dispose clears it.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Set when disposal is requested while an operation runs. flagEndAsync then carries out the
     * disposal.
     */
    private boolean disposeAfterAsync;
    /**
     * The single async slot. It is read and written by synchronized methods. asyncOperation names
     * the operation holding the slot, for the error message.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * The request code of the running purchase flow. handleActivityResult compares against it to
     * tell its own result apart from other activity results.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeping only the application context means the helper never holds on to an activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the billing service. The listener hears a failure when no billing service is
     * installed, when it gives no usable binder, or when it does not support in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // After a successful setup, a second setup is refused. A failed setup leaves setupDone
        // false, so setup can be tried again.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The connection can arrive after dispose. In that case the service is ignored and
                // no listener runs.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (service == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // Only an OK answer marks setup as done, so after any other answer,
                            // every operation keeps failing checkSetupDone.
                            setupDone = true;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                        } else {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone keeps its value here; only the binder reference is dropped.
                service = null;
            }
        };

        // Binding is tried only when a service resolves for this action inside the Play Store
        // package. Otherwise the listener hears "billing unavailable" at once, on the calling
        // thread.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Set to null so dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Unbinds the service now, or once the running asynchronous operation ends.
     */
    public synchronized void disposeWhenFinished() {
        // This method is synchronized like the async flags. So a disposal request cannot fall
        // between an operation's check of the slot and its release.
        if (asyncInProgress) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        setupDone = false;
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        // Once disposed, late service connections and background results reach no listener.
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Asks the Play Store for the buy intent of sku and starts it; the result comes back through
     * handleActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Before setup this throws IllegalStateException, and while another operation runs it
        // throws IabAsyncInProgressException. Neither error reaches the listener.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Each early exit frees the async slot before calling the listener, so the
                // listener may start a new operation.
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) listener.onIabPurchaseFinished(result, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored before the intent starts, because handleActivityResult needs both
            // the code and the listener when the result comes back.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // The slot stays taken here. handleActivityResult frees it when the result arrives.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            flagEndAsync();
            result = e instanceof RemoteException
                    ? new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow")
                    : new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Handles the purchase flow's activity result. Returns false when requestCode is not the one
     * the flow was started with.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code changes no state, including the async slot, and false
        // tells the caller to handle it elsewhere.
        if (requestCode != this.requestCode) return false;
        checkSetupDone("handleActivityResult");
        // The slot is freed before any check, so every result handled here frees it, whether good
        // or bad.
        flagEndAsync();
        IabResult result;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
            if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Example: RESULT_OK with response 7 takes the second branch, which reports code 7 with no
        // purchase. RESULT_CANCELED takes the user-cancelled branch whatever the response code is.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, null);
                return true;
            }
            // When the signature fails, the parsed purchase still reaches the listener, but with
            // the verification-failed code. A listener must check the result before trusting the
            // purchase.
            if (!verifySignature(purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, purchase);
                return true;
            }
            if (purchaseListener != null) {
                purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchashing item.");
            if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, null);
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, null);
        }
        return true;
    }

    /**
     * Lists the owned in-app purchases on a background thread; the listener runs on the main
     * thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The remote calls run on a new thread. The slot is freed on that thread, and only after
        // that is the result posted.
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = new Inventory();
            try {
                int response = queryPurchases(inventory);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            flagEndAsync();
            final IabResult finalResult = result;
            // The inventory is passed on only on success. After an error on any page, the listener
            // gets null and never a partial list.
            final Inventory finalInventory = result.isSuccess() ? inventory : null;
            // disposed is checked after the work is done, so a helper disposed during the query
            // stays silent.
            if (!disposed && listener != null) {
                mainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
            }
        }).start();
    }

    /**
     * Consumes a purchase on a background thread so it can be bought again; the listener runs on
     * the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            String token = purchase.getToken();
            // Only inapp items with a non-empty token reach the service. Either check can fail
            // without any remote call.
            if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
            } else if (TextUtils.isEmpty(token)) {
                result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
            } else {
                try {
                    int response = service.consumePurchase(3, context.getPackageName(), token);
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
            }
            flagEndAsync();
            final IabResult finalResult = result;
            if (!disposed && listener != null) {
                mainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
            }
        }).start();
    }

    /**
     * Example: -1003 gives index 3, "-1003:Purchase signature verification failed". -1011 gives
     * index 11, which is past the eleven helper entries, so the result is "-1011:Unknown IAB
     * Helper Error". 2 gives "2:Unknown", and 9 or -5 give the code followed by ":Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            // Each helper entry sits at the distance of its code below -1000, so the lookup
            // depends on the entries staying in that order.
            int index = -1000 - code;
            if (index >= 0 && index < iabhelperMsgs.length) return iabhelperMsgs[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        // Reads the owned items page by page. Each reply may carry a continuation token, and the
        // loop stops when the token is null or empty.
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Purchases are paired with signatures by their shared index in the two lists.
            if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase with a failing signature is left out of the inventory and only
                // logged. The query still counts as successful.
                if (verifySignature(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    logDebug("Purchase signature verification FAILED: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * SHA1withRSA check of the signed purchase data against the app's public key. An empty key,
     * data or signature, or a key that does not decode, fails.
     */
    private boolean verifySignature(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded again on every call. getBytes uses the platform's default
            // charset, which on Android is UTF-8.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    private int getResponseCodeFromBundle(Bundle b) {
        // A missing bundle or missing code counts as OK. An Integer is returned as is, a Long is
        // narrowed to int, and any other type becomes a bad response.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    private int getResponseCodeFromIntent(Intent i) {
        return getResponseCodeFromBundle(i.getExtras());
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Throwing here leaves the running operation's name and flag unchanged.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
        if (disposeAfterAsync) {
            disposeAfterAsync = false;
            // Disposal is posted rather than run directly, so unbinding happens on the main thread
            // even when the slot is freed on a worker thread.
            mainHandler.post(this::dispose);
        }
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }
}
