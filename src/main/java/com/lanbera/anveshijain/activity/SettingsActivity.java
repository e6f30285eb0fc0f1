/*
 * Settings screen whose rows all go through one onClick that switches on the view id. The terms
 * and privacy rows open URLs from DynamicUrl in the in-app web view. Help starts
 * HelpSupportActivity, and log out asks for confirmation before handing the work to HomeScreen.
 */
package com.lanbera.anveshijain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.DynamicUrl;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;

/**
 * Settings from the drawer: help and support, the terms and privacy pages, the app version and,
 * for a logged-in user, log out.
 */
public class SettingsActivity extends RazrActivity implements View.OnClickListener {

    public String screenName = "Settings Screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.tv_settings_version)).setText("App version: 3.0.9.1075");
        findViewById(R.id.iv_settings_back).setOnClickListener(this);
        findViewById(R.id.tv_settings_help).setOnClickListener(this);
        findViewById(R.id.tv_settings_terms).setOnClickListener(this);
        findViewById(R.id.tv_settings_privacy).setOnClickListener(this);
        View logout = findViewById(R.id.tv_settings_logout);
        logout.setOnClickListener(this);
        // Visibility is decided once, in onCreate, and not checked again on resume.
        logout.setVisibility(SingletonUserInfo.getInstance().isUserLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_settings_back) {
            onBackPressed();
        } else if (id == R.id.tv_settings_help) {
            MoEngageUtil.actionClicked("Settings_Help_Option");
            startActivity(HelpSupportActivity.makeIntent());
        } else if (id == R.id.tv_settings_terms) {
            openPage(DynamicUrl.getInstance().termsAndConditionsUrl(), getString(R.string.str_terms_conditions));
        } else if (id == R.id.tv_settings_privacy) {
            openPage(DynamicUrl.getInstance().privacyPolicyUrl(), getString(R.string.str_privacy_policy));
        } else if (id == R.id.tv_settings_logout) {
            // Logging out needs confirmation; Cancel only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.str_logout_msg)
                    .setPositiveButton("Log out", (dialog, which) -> logOut())
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    private void openPage(String url, String title) {
        // A null or empty URL from DynamicUrl shows a generic error instead of opening the web
        // view.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
        } else {
            Utils.openWebView(this, url, title);
        }
    }

    /**
     * The home screen clears the session and opens the login screen.
     */
    private void logOut() {
        MoEngageUtil.actionClicked("Settings_Logout_Option");
        // If no HomeScreen instance exists, no logout call is made and this screen simply closes.
        if (HomeScreen.getInstance() != null) {
            HomeScreen.getInstance().callLogOutAPI();
        }
        // Finishes whether or not the logout call ran.
        finish();
    }
}
