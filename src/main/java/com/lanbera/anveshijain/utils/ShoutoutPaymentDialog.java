/*
 * Shows a payment dialog for a shoutout greeting priced in coins from the artist configuration,
 * and on pay posts the given request params with the stored auth token. The requiresConfirmation
 * flag picks both the layout and the init method, so each layout must contain the views its method
 * looks up. A successful response lowers the local wallet balance, opens the order detail screen,
 * dismisses the dialog and sends a broadcast. Each outcome of a pay attempt is also reported
 * through actionShoutoutPurchase with a status and a message.
 */
package com.lanbera.anveshijain.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.GreetingOrderDetailActivity;
import com.lanbera.anveshijain.activity.RazrActivity;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.GreetingOrderDetail;
import com.lanbera.anveshijain.models.GreetingsList;
import com.lanbera.anveshijain.models.RequestGreeting;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;

import java.util.HashMap;

import retrofit2.Response;

public class ShoutoutPaymentDialog extends Dialog {

    /**
     * Typed as the hosting activity so the order screen and the error dialog can be launched from
     * it.
     */
    public RazrActivity activity;
    /**
     * Sent unchanged as the greeting request body.
     */
    public HashMap<String, Object> params;
    public boolean requiresConfirmation;

    public ShoutoutPaymentDialog(@NonNull RazrActivity context, HashMap<String, Object> params, boolean requiresConfirmation) {
        super(context);
        this.activity = context;
        this.params = params;
        this.requiresConfirmation = requiresConfirmation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (requiresConfirmation) setContentView(R.layout.dialog_shoutout_payment_date_confirmation);
        else setContentView(R.layout.dialog_shoutout_payment);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        if (requiresConfirmation) initConfirmation();
        else initDefault();
    }

    private void initDefault() {
        View ivCancel = findViewById(R.id.iv_cancel_dialog);

        TextView tvCoins = findViewById(R.id.shoutout_payment_coins);
        TextView tvMessage = findViewById(R.id.shoutout_payment_message);

        View btnPay = findViewById(R.id.tv_pay_btn);

        String shoutoutCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
        tvCoins.setText(shoutoutCoins);
        // The message is the coin amount followed by the localized text, for example "150 " and
        // then the string.
        tvMessage.setText(shoutoutCoins + " " + getContext().getString(R.string.activity_request_greeting_payment_msg));

        // In this layout closing does not report a cancel event, unlike the confirmation layout.
        ivCancel.setOnClickListener(v -> dismiss());
        btnPay.setOnClickListener(this::onPayBtnClicked);
    }

    private void onPayBtnClicked(View payBtn) {
        callReqGreetingApi(params, payBtn);
    }

    private void initConfirmation() {
        View ivCancel = findViewById(R.id.iv_cancel_dialog);
        TextView tvCoins = findViewById(R.id.shoutout_payment_coins);
        View tvCancel = findViewById(R.id.tv_cancel);
        View llPayBtn = findViewById(R.id.ll_pay_btn);

        String shoutoutCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
        tvCoins.setText(shoutoutCoins);

        // Both close controls dismiss the dialog and record the purchase as cancelled by the user.
        ivCancel.setOnClickListener(v -> {
            dismiss();
            MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, "Cancelled", "User cancelled");
        });
        tvCancel.setOnClickListener(v -> {
            dismiss();
            MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, "Cancelled", "User cancelled");
        });
        llPayBtn.setOnClickListener(v -> onPayBtnClicked(llPayBtn));
    }

    /**
     * api call for request greeting
     */
    private void callReqGreetingApi(HashMap<String, Object> params, View payBtn) {

        // Hidden so it cannot be tapped again while the request is in flight; both the failure and
        // the success callback make it visible again first.
        payBtn.setVisibility(View.INVISIBLE);

        // Falls back to an empty token when none is stored.
        String authToken = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        PostApiClient.get().requestGreeting(authToken, params).enqueue(new RestCallBack<RequestGreeting>() {
            @Override
            public void onResponseFailure(int erroreCode, String message) {
                payBtn.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();

                String shoutoutCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
                String event_status = "Failed";
                String event_message = "Error code: " + erroreCode + ", error message: " + message;
                MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, event_status, event_message);
            }

            @Override
            public void onResponseSuccess(Response<RequestGreeting> response) {

                payBtn.setVisibility(View.VISIBLE);

                RequestGreeting reqGreeting = response.body();
                String shoutoutCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
                String event_status = "";
                String event_message = "";

                // A missing body is handled first, so the later branches can read fields of
                // reqGreeting without a null check.
                if (reqGreeting == null) {
                    Toast.makeText(getContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                    event_status = "Failed";
                    event_message = "Response body is NULL";
                    MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, event_status, event_message);
                } else if (response.code() == 200) {

                    // The error flag in the body decides success, even when the HTTP code is 200.
                    if (!response.body().error) {

                        // Update wallet balance
                        long deductedWallet = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - Long.parseLong(shoutoutCoins);
                        // The new balance is computed locally. Both strings must parse as whole
                        // numbers or parseLong throws; for a balance of "500" and a price of "150"
                        // the stored value becomes "350".
                        SingletonUserInfo.getInstance().setUpWalletBalance(String.valueOf(deductedWallet));

                        GreetingOrderDetail shoutOrder = copyOrderDetail(reqGreeting.data);
                        // Launched from the activity, with an order built from the response data.
                        GreetingOrderDetailActivity.launch(activity, shoutOrder, true);
                        // Dismiss this dialog
                        dismiss();

                        // Broadcasts a fixed action so that any registered receivers can react to
                        // the new request.
                        Intent intent = new Intent("com.lanbera.celebs.shoutout_greeting_request.abc_123_212_555");
                        getContext().sendBroadcast(intent);

                        event_status = "Success";
                        event_message = "";
                        MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, event_status, event_message);
                    }
                    // If error in response
                    else {
                        String[] errorMessages = response.body().error_messages;
                        // Only the first server message is shown, in a dialog; a missing or empty
                        // list falls back to a generic toast.
                        String apiErrorMsg = (errorMessages != null && errorMessages.length > 0) ? errorMessages[0] : null;
                        if (apiErrorMsg != null && !apiErrorMsg.isEmpty()) {
                            Utils.singleDialog(activity, apiErrorMsg);
                            MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, "Failed", apiErrorMsg);
                        } else {
                            Toast.makeText(getContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                            MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, "Failed", "Error occurred but no error message was received");
                        }
                    }
                } else {
                    // Non-200 codes that still carry a body show the server's message text.
                    Toast.makeText(getContext(), reqGreeting.message, Toast.LENGTH_SHORT).show();
                    event_status = "Failed";
                    event_message = "HTTP status code is NOT 200";
                    MoEngageUtil.actionShoutoutPurchase(shoutoutCoins, event_status, event_message);
                }
            }
        });
    }


    /**
     * Maps the response's passbook and shoutout data into the model that the detail screen
     * expects.
     */
    private GreetingOrderDetail copyOrderDetail(RequestGreeting.Data data) {
        GreetingOrderDetail orderDetail = new GreetingOrderDetail();
        // orderId comes from the passbook entry, while shoutoutId holds the shoutout's own id.
        orderDetail.orderId = data.passbook.id;

        RequestGreeting.Data.Shoutout shout = data.shoutout;
        orderDetail.shoutoutId = shout.id;
        orderDetail.occasionIconUrl = "occasion icon url";
        orderDetail.occasionName = shout.occasion.name;
        orderDetail.occasionDate = shout.scheduleAt;
        orderDetail.greetingReceiver = shout.toName;
        orderDetail.relationship = shout.relationship;
        orderDetail.message = shout.message;
        orderDetail.greetingSender = shout.fromName;
        orderDetail.paymentDate = shout.createdAt;
        // "pending", "processing", "submitted", "rejected", "completed"
        for (GreetingsList.Data.History shoutStatus : shout.history) {
            // Later history entries overwrite earlier ones in the same bucket, and unknown
            // statuses are skipped. Example: pending at t1, processing at t2 and completed at t3
            // give a pending date of t2 and a received date of t3.
            switch (shoutStatus.status) {
                case "pending":
                case "processing":
                case "submitted":
                    orderDetail.pendingDate = shoutStatus.executed_at;
                    break;
                case "completed":
                    orderDetail.receivedDate = shoutStatus.executed_at;
                    break;
                case "rejected":
                    orderDetail.declinedDate = shoutStatus.executed_at;
                    break;
            }
        }

        return orderDetail;
    }
}
