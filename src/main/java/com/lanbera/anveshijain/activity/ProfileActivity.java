/*
 * Hosts the profile fragment under a back control and keeps the stored auth token in TOKEN,
 * reading it at creation and again on every resume. clearLogInData clears user details and the
 * wallet balance, resets drawer views held as static fields on HomeScreen, and logs out of
 * Facebook.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentProfile;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.facebook.login.LoginManager;
import com.razrcorp.customui.CircleImageView;

public class ProfileActivity extends RazrActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private Context mContext;
    private String TOKEN;
    private String USER_LOGIN_TYPE;

    /**
     * Builds the intent from the application context, so no Activity is needed to create it.
     */
    public static Intent makeIntent()
    {
        return new Intent(RazrApplication.getAppContext(), ProfileActivity.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_profile_two);
        initViews();
        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // is skipped.
        if(savedInstanceState==null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentFragment, new FragmentProfile())
                    .commit();
        }
    }

    private void initViews() {
        PPSharedPreference pp = PPSharedPreference.getInstance();
        SharedPreferences sps = pp.getSharedPreferences();
        // An empty string stands in when no token is stored.
        TOKEN = sps.getString("auth_token", "");
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLayout:
                onBackPressed();
                break;
        }
    }

    private void clearLogInData() {
        SingletonUserInfo.getInstance().clearUserDetails();
        Toast.makeText(getBaseContext(), "Successfully logged out.", Toast.LENGTH_SHORT).show();
        /*Drawer Data*/
        TextView tvUserName = HomeScreen.tvUserName;
        // The drawer views are static fields on HomeScreen and can be null, so each one is checked
        // before it is reset.
        if (tvUserName != null)
            tvUserName.setText("User Name");
        CircleImageView imgUser = HomeScreen.imgUser;
        if (imgUser != null)
            ImageUtils.loadDrawableImage(imgUser, R.drawable.user);
        TextView tvXpCount = HomeScreen.tvXpCount;
        if (tvXpCount != null)
            tvXpCount.setText("0");

        SingletonUserInfo.getInstance().setUpWalletBalance("0");
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onResume() {
        super.onResume();
        PPSharedPreference pp = PPSharedPreference.getInstance();
        SharedPreferences sps = pp.getSharedPreferences();
        // Re-reads the token on each resume, so a change made while another screen was in front is
        // picked up.
        TOKEN = sps.getString("auth_token", "");
    }

    @Override
    public void onStop() {
        // The catch rethrows the same exception, so errors from super.onStop propagate exactly as
        // they would without it.
        try {
            super.onStop();
        } catch (Exception e) {
            throw e;
        }
    }
}
