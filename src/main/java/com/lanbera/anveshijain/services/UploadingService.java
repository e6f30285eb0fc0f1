/*
 * Retries server confirmation of in-app purchases stored in the local table read by
 * readAllData(7). A Timer runs updateTask every 10 seconds. Each run stops the service when
 * offline or when the table is empty; otherwise it sends a row to purchaseInAppPackage. A valid
 * reply deletes the row by vendor order id and adds its price to the cached wallet balance, while
 * a 400 deletes the row without credit. isGetSuccess, price and vendorId are shared between the
 * timer thread and the network callback so that one request is in flight at a time.
 */
package com.lanbera.anveshijain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.coinpackages.InAppOrderStatus;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class UploadingService extends Service {

    public static final String TAG = UploadingService.class.getSimpleName();
    public Timer timer;
    /**
     * The request body is reused: it is cleared and refilled for each row.
     */
    public HashMap<String, Object> purchaseHashMap = new HashMap<>();
    public List<InAppPurchasePackageData> pkgList = new ArrayList<>();
    /**
     * price and vendorId belong to the request in flight, and its callbacks read them.
     */
    public String price;
    public String vendorId;
    /**
     * True while a purchase request is outstanding; both callbacks reset it.
     */
    public boolean isGetSuccess;
    public InAppPurchasePackageData purchasePackageData;

    public TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (this) {
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    // A non-null empty list means nothing is pending, so the service stops.
                    if (SqliteDBHandler.getInstance().readAllData(7) != null && SqliteDBHandler.getInstance().readAllData(7).size() == 0) {

                        stopSelf();
                    } else {
                        pkgList = SqliteDBHandler.getInstance().readAllData(7);
                        try {
                            for (int i = 0; i < pkgList.size(); i++) {
                                purchaseHashMap.clear();
                                purchaseHashMap.put("package_id", pkgList.get(i).package_id);
                                purchaseHashMap.put("transaction_price", pkgList.get(i).transaction_price);
                                purchaseHashMap.put("currency_code", pkgList.get(i).currency_code);
                                purchaseHashMap.put("vendor_order_id", "" + pkgList.get(i).vendor_order_id);
                                purchaseHashMap.put("app_package_name", "" + pkgList.get(i).app_package_name);
                                purchaseHashMap.put("package_sku", "" + pkgList.get(i).package_sku);
                                purchaseHashMap.put("purchase_key", "" + pkgList.get(i).purchase_key);
                                // Only the first row starts a request. Later rows, and all rows
                                // while a request is outstanding, are skipped and retried on a
                                // later tick, because rows stay in the table until they are
                                // deleted.
                                if (!isGetSuccess) {
                                    isGetSuccess = true;
                                    price = pkgList.get(i).transaction_price;
                                    vendorId = pkgList.get(i).vendor_order_id;
                                    PostApiClient.get().purchaseInAppPackage(SingletonUserInfo.getInstance().getUserToken(), purchaseHashMap, "3.0.9").enqueue(new RestCallBack<InAppOrderStatus>() {
                                        @Override
                                        public void onResponseSuccess(Response<InAppOrderStatus> response) {
                                            isGetSuccess = false;
                                            // A reply counts only with status_code 200, non-null
                                            // data and valid_transaction 1; any other success
                                            // reply keeps the row.
                                            if (response.body() != null && response.body().status_code == 200 && response.body().data != null && response.body().data.valid_transaction == 1) {
                                                SqliteDBHandler.getInstance().deleteInAppConsumePkgByVendorId(vendorId);
                                                // Adds price to the cached balance, with null
                                                // counting as 0, e.g. "50" plus "20" gives "70".
                                                // Integer.parseInt throws NumberFormatException if
                                                // either value is not an integer.
                                                SingletonUserInfo.getInstance().setUpWalletBalance("" + (Integer.parseInt(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() : "0") + Integer.parseInt(price)));
                                            }
                                        }

                                        @Override
                                        public void onResponseFailure(int errorCode, String errorBody) {
                                            isGetSuccess = false;
                                            // Only a 400 removes the row; other errors leave it to
                                            // be resent.
                                            if (errorCode == 400) {
                                                SqliteDBHandler.getInstance().deleteInAppConsumePkgByVendorId(vendorId);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    stopSelf();
                }
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer("UploadingInAppService");
        try {
            // First run after 10,000 ms, then every 10,000 ms on the timer's own thread.
            timer.schedule(updateTask, 10000L, 10000L);
        } catch (Exception e) {
            Log.e("UploadingInAppService", "Exception : " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            timer.purge();
            timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
