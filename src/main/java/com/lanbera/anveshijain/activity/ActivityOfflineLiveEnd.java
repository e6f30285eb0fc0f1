package com.lanbera.anveshijain.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;

/**
 * Shown when the artist's stream drops off during a live show: says the artist is offline and
 * leads back home.
 */
public class ActivityOfflineLiveEnd extends RazrActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_offline_live_end);
        findViewById(R.id.iv_offline_close).setOnClickListener(v -> finish());
        findViewById(R.id.btn_offline_home).setOnClickListener(v -> {
            MoEngageUtil.actionClicked("Live_Offline_Home_Button");
            startActivity(new Intent(this, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
