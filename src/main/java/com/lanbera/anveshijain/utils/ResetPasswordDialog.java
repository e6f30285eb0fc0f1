/*
 * Shows a full-screen dialog with old, new and confirm password fields, each with a tappable end
 * icon that toggles masking, and passes the old and new passwords to a caller-supplied callback
 * once they pass validation. onCreate inflates the layout, then initWidgets binds the views and
 * addListeners wires them, so the view fields stay null until the dialog is created. The three
 * mask flags are shared between the touch listeners and the show/hide methods, and stay in step
 * with the eye icon each method sets. Tapping the forget link opens a separate dialog on top of
 * this one.
 */
package com.lanbera.anveshijain.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanbera.anveshijain.R;

public class ResetPasswordDialog extends Dialog {

    public ImageView ivCancelDialog;
    public EditText etOldPassword, etNewPassword, etConfirmPassword;
    public TextView tvChangePassword, tvForgetPassword;
    public Context context;

    /**
     * Each flag starts true, so the first tap on an icon reveals that field's text and the next
     * tap hides it again.
     */
    public boolean isOldMasked = true, isNewMasked = true, isConfirmMasked = true;
    /**
     * Called only from the change-password click handler after every check passes; the dialog is
     * not dismissed there.
     */
    public ResetPasswordCallback callback;


    public interface ResetPasswordCallback {
        void onTaskCompleted(String oldPassword, String newPassword);
    }

    public ResetPasswordDialog(@NonNull Context context, ResetPasswordCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_reset_password);
        // A transparent background with match-parent size lets the layout draw its own card and
        // surrounding area across the whole screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Widgets must be looked up before listeners can be attached to them.
        initWidgets();
        addListeners();
    }

    /**
     * initialize the UI widgets
     */
    private void initWidgets() {

        ivCancelDialog = findViewById(R.id.iv_cancel_dialog);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        tvChangePassword = findViewById(R.id.tv_change_password);
        tvForgetPassword = findViewById(R.id.tv_forget_password);

    }

    /**
     * add On-click listener
     */
    private void addListeners() {

        // Treats a finger lift at or right of the field's right edge minus the end drawable's
        // width as a tap on the eye icon; index 2 of getCompoundDrawables is the right-hand
        // drawable. For a field ending at 1000 with a 60-wide icon, any lift at raw x 940 or more
        // toggles. With no right drawable that slot is null, and the exception is caught and
        // printed.
        etOldPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (etOldPassword.getRight() - etOldPassword.getCompoundDrawables()[2].getBounds().width())) {
                            showHideOldPassword();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false lets the EditText handle the same event as well, so it still
                // takes focus and places the cursor.
                return false;
            }
        });

        // Same icon hit test as the old-password field, here toggling the new-password mask.
        etNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (etNewPassword.getRight() - etNewPassword.getCompoundDrawables()[2].getBounds().width())) {
                            showHideNewPassword();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        // Same icon hit test again, toggling the confirm-password mask.
        etConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (etConfirmPassword.getRight() - etConfirmPassword.getCompoundDrawables()[2].getBounds().width())) {
                            showHideConfirmPassword();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        ivCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String strOldPwdEmpty = context.getString(R.string.dialog_reset_password_err_old_pwd_empty);
                String strNewPwdEmpty = context.getString(R.string.dialog_reset_password_err_new_pwd_empty);
                String strNewPwdNotMatch = context.getString(R.string.dialog_reset_password_err_cnf_pwd_empty);

                // Values are trimmed, so leading and trailing spaces never reach the callback, and
                // a field holding only spaces counts as empty.
                String oldPassword = etOldPassword.getText().toString().trim();
                String confirmPassword = etConfirmPassword.getText().toString().trim();
                String newPassword = etNewPassword.getText().toString().trim();

                // Checks run in a fixed order: old, new and confirm for emptiness, then the
                // password rule, then the match. The first failure marks its field and stops, so
                // each tap shows at most one error.
                if (oldPassword.isEmpty()) {
                    TextViewUtils.setErrorText(etOldPassword, strOldPwdEmpty, true);
                    return;
                }
                if (newPassword.isEmpty()) {
                    TextViewUtils.setErrorText(etNewPassword, strNewPwdEmpty, true);
                    return;
                }
                if (confirmPassword.isEmpty()) {
                    TextViewUtils.setErrorText(etConfirmPassword, strNewPwdNotMatch, true);
                    return;
                }

                // The format rule is applied only to the new password; the confirm value is then
                // compared with it exactly, case included.
                if (Utils.isValidPassword(newPassword) == false) {
                    TextViewUtils.setErrorText(etNewPassword,
                            context.getResources().getString(R.string.str_demo_password), true);
                    return;
                }

                if (newPassword.equals(confirmPassword)) {
                    callback.onTaskCompleted(oldPassword, newPassword);
                } else {
                    TextViewUtils.setErrorText(etConfirmPassword, context.getResources().getString(R.string.error_password_not_matched), true);
                }
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with a null callback and without dismissing this dialog, so it stacks
                // above it.
                new ForgetPasswordDialog(context, null)
                        .show();
            }
        });

        // One shared listener shows the cursor only in whichever field currently has focus.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((EditText) v).setCursorVisible(hasFocus);
            }
        };
        etOldPassword.setOnFocusChangeListener(focusChangeListener);
        etNewPassword.setOnFocusChangeListener(focusChangeListener);
        etConfirmPassword.setOnFocusChangeListener(focusChangeListener);

    }


    /**
     * Method show hide confirm password
     */
    private void showHideConfirmPassword() {
        // Empty fields are not toggled, so their icon and mask stay as they were. Changing the
        // transformation method moves the cursor, so the selection is put back at the end, and the
        // icon is swapped so the touch test measures the new drawable.
        if (etConfirmPassword != null && etConfirmPassword.getText().toString().length() > 0) {
            if (isConfirmMasked) {
                isConfirmMasked = false;
                etConfirmPassword.setTransformationMethod(null);
                etConfirmPassword.setSelection(etConfirmPassword.length());
                etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.login_eye_open), null);
            } else {
                isConfirmMasked = true;
                etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                etConfirmPassword.setSelection(etConfirmPassword.length());
                etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.login_eye_icon), null);
            }
        }
    }

    /**
     * Method show hide New password
     */
    private void showHideNewPassword() {
        // Same toggle as the confirm field, driven by isNewMasked.
        if (etNewPassword != null && etNewPassword.getText().toString().length() > 0) {
            if (isNewMasked) {
                isNewMasked = false;
                etNewPassword.setTransformationMethod(null);
                etNewPassword.setSelection(etNewPassword.length());
                etNewPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.login_eye_open), null);
            } else {
                isNewMasked = true;
                etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
                etNewPassword.setSelection(etNewPassword.length());
                etNewPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.login_eye_icon), null);
            }
        }
    }

    /**
     * Method show hide old password
     */
    private void showHideOldPassword() {
        // Same toggle as the confirm field, driven by isOldMasked; a null transformation shows the
        // text in plain form.
        if (etOldPassword != null && etOldPassword.getText().toString().length() > 0) {
            if (isOldMasked) {
                isOldMasked = false;
                etOldPassword.setTransformationMethod(null);
                etOldPassword.setSelection(etOldPassword.length());
                etOldPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.login_eye_open), null);
            } else {
                isOldMasked = true;
                etOldPassword.setTransformationMethod(new PasswordTransformationMethod());
                etOldPassword.setSelection(etOldPassword.length());
                etOldPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.login_eye_icon), null);
            }
        }
    }
}
