/*
 * Shows the user's coin balance above a ledger-history fragment and opens the coin purchase screen
 * from the wallet card. The balance is shown from SingletonUserInfo through setData, or fetched
 * from the server through callUpdateCoins, which writes the fetched value back to
 * SingletonUserInfo. A receiver registered in onCreate sets isBalanceUpdated when a
 * "balanceUpdated" broadcast arrives; the next onResume then fetches the balance again and reloads
 * the ledger's first page.
 */
package com.lanbera.anveshijain.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.fragment.FragmentLedgerHistory;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.List;

import retrofit2.Response;

public class WalletActivity extends RazrActivity {

    public static final String TAG = "WalletActivity";
    public static final String ACTION_BALANCE_UPDATED = "balanceUpdated";

    /**
     * Null until a fetch returns a non-null coin value; onResume uses this to choose between
     * fetching and showing the cached balance.
     */
    public String coins;
    public View progressBar;
    public String token;
    public TextView tvCoinsCount;
    public boolean isBalanceUpdated = false;
    public BroadcastReceiver balanceUpdateReceiver;
    public IntentFilter balanceUpdatedIntentFilter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet);
        findViewById(R.id.backLayout).setOnClickListener((View v) -> onBackPressed());
        progressBar = findViewById(R.id.tv_loading);
        tvCoinsCount = findViewById(R.id.tvXpCount);
        // Read once in onCreate, falling back to an empty string when none is stored; each balance
        // request sends this value.
        token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        // The cached balance is shown right away; the first onResume still fetches from the server
        // because coins is null at that point.
        setData();

        findViewById(R.id.cv_wallet).setOnClickListener(view -> {
                    MoEngageUtil.actionClicked("Wallet_Coins_Tab_GoogleWallet");
                    ActivityPurchaseCoins.launch(WalletActivity.this);
                }
        );

        FragmentLedgerHistory fragmentLedgerHistory = new FragmentLedgerHistory();
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment,
                fragmentLedgerHistory, FragmentLedgerHistory.class.getSimpleName()).commit();

        findViewById(R.id.iv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWalletInfo();
            }
        });
        initBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration that onCreate makes through initBroadcastReceiver.
        unregisterReceiver(balanceUpdateReceiver);
    }

    private void initBroadcastReceiver() {
        balanceUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a flag is set here, so the fetch waits for the next onResume instead of
                // running while the activity is in the background.
                isBalanceUpdated = true;
            }
        };
        balanceUpdatedIntentFilter = new IntentFilter(ACTION_BALANCE_UPDATED);
        registerReceiver(balanceUpdateReceiver, balanceUpdatedIntentFilter);
    }

    @Override
    public void onResume() {
        if (coins == null) {
            callUpdateCoins();
        } else {
            setData();
        }
        String logMessage = "onResume -> isBalanceUpdated : " + isBalanceUpdated;
        // The flag is cleared before the calls so one broadcast causes one extra fetch; on a first
        // resume with the flag already set, callUpdateCoins runs twice.
        if (isBalanceUpdated) {
            isBalanceUpdated = false;
            callUpdateCoins();
            updatePurchaseHistory();
        }
        super.onResume();
    }

    private void callUpdateCoins() {
        progressBar.setVisibility(View.VISIBLE);
        PostApiClient.get().getCoinsXp(token, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseSuccess(Response<Coins> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.coins != null) {
                                // A non-200 status or missing data leaves the shown balance
                                // unchanged with no message; only a null body shows a toast.
                                coins = response.body().data.coins;
                                String logMessage = "onUpdateCoins -> onResponseSuccess response.body().data.coins : " + coins;
                                ViewUtils.setText(tvCoinsCount, response.body().data.coins);
                                // Storing the value in SingletonUserInfo lets setData show it on
                                // later resumes without a request.
                                SingletonUserInfo.getInstance().setUpWalletBalance(response.body().data.coins);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int code, String msg) {
                progressBar.setVisibility(View.GONE);
                // On failure the cached balance from SingletonUserInfo, or "0" when there is none,
                // is shown instead.
                setData();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setData() {
        if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            // The count is hidden behind the progress view for 1200 ms, and the runnable reads the
            // balance only when it runs, so a value stored by a fetch within that delay is the one
            // shown.
            progressBar.setVisibility(View.VISIBLE);
            tvCoinsCount.setVisibility(View.GONE);
            // The no-argument Handler uses the calling thread's looper, which is the main thread
            // here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    tvCoinsCount.setVisibility(View.VISIBLE);
                    ViewUtils.setText(tvCoinsCount, SingletonUserInfo.getInstance().getWalletBalance());
                }
            }, 1200);
        } else {
            // With no cached balance, "0" is shown at once with no delay.
            ViewUtils.setText(tvCoinsCount, "0");
        }
    }

    private void showWalletInfo() {
        View view = View.inflate(this, R.layout.dialog_wallet_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.show();

    }

    private void updatePurchaseHistory() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        // Only the first fragment in the manager is checked, and loadFirstPage runs only when it
        // is an added FragmentLedgerHistory.
        if (fragmentList.size() > 0) {
            if (fragmentList.get(0) != null) {
                if (fragmentList.get(0) instanceof FragmentLedgerHistory) {
                    if (fragmentList.get(0).isAdded()) {
                        ((FragmentLedgerHistory) fragmentList.get(0)).loadFirstPage();
                    }
                }
            }
        }
    }
}
