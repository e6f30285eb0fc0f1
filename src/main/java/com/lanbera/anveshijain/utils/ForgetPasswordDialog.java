/*
 * Dialog that collects an email and, once the email passes the checks, closes itself and opens
 * OTPActivity with that email and the type email. The email given to the constructor only
 * pre-fills the field; the value submitted is whatever the field holds at the time.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.OTPActivity;

/**
 * "Forgot password" dialog: takes the account's email and opens the email one-time-code login,
 * which signs the customer in without the password.
 */
public class ForgetPasswordDialog extends Dialog {

    private final Context context;
    private final String email;

    public ForgetPasswordDialog(Context context, String email) {
        super(context);
        this.context = context;
        this.email = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forget_password);
        // Set after the content so the dialog spans the screen width and wraps its content in
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText etEmail = findViewById(R.id.et_forget_email);
        if (!TextUtils.isEmpty(email)) {
            etEmail.setText(email);
        }
        findViewById(R.id.btn_forget_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_forget_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, with the dialog still open:
                // an empty field, then a malformed address, then no network.
                String enteredEmail = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(enteredEmail)) {
                    TextViewUtils.setErrorText(etEmail, context.getString(R.string.msg_enter_email_address), true);
                } else if (!Utils.isValidEmail(enteredEmail)) {
                    TextViewUtils.setErrorText(etEmail, context.getString(R.string.msg_invalid_email), true);
                } else if (!Utils.isNetworkAvailable(context)) {
                    Utils.showCustomToast(context, context.getString(R.string.msg_internet_connection));
                } else {
                    MoEngageUtil.actionClicked("Forgot_Password_Send_Code");
                    // The dialog is dismissed before the OTP screen starts, so it does not stay
                    // open behind it.
                    dismiss();
                    openOtpLogin(enteredEmail);
                }
            }
        });
    }

    private void openOtpLogin(String enteredEmail) {
        // An Activity context launches through OTPActivity.launch. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity, and it passes the email and type as the
        // extras data and type.
        if (context instanceof Activity) {
            OTPActivity.launch((Activity) context, enteredEmail, "email");
        } else {
            context.startActivity(new Intent(context, OTPActivity.class)
                    .putExtra("data", enteredEmail).putExtra("type", "email")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
