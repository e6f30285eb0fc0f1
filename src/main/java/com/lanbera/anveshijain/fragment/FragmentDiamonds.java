/*
 * Shows the user's coin balance and sends them to one of two purchase flows. onCreate reads the
 * auth token from shared preferences. onCreateView inflates the layout and uses the paytm_build
 * boolean resource to show either layoutPaytmWallet or layoutGoogleWallet, with this fragment as
 * its click listener. Each onResume either fetches the balance from the server (while coins is
 * still null) or shows the balance cached in SingletonUserInfo. Tapping the paytm entry fetches
 * the package list and hands it to PaytmPkgActivity; the other entry launches
 * ActivityPurchaseCoins.
 */
package com.lanbera.anveshijain.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ActivityPurchaseCoins;
import com.lanbera.anveshijain.activity.PaytmPkgActivity;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.models.coinpackages.CoinsAllPackages;
import com.lanbera.anveshijain.models.coinpackages.InAppProductItem;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.MontSerratTextView;

import java.util.ArrayList;

import retrofit2.Response;

public class FragmentDiamonds extends Fragment implements View.OnClickListener {


    public ProgressBar pBCoins;
    /**
     * Balance string from the last successful getCoinsXp reply. It stays null until a reply
     * carries non-null coins, so until then every onResume calls the server again.
     */
    public String coins;
    /**
     * Read once in onCreate and empty when no token is stored. An empty token makes
     * callPatymPackages return without any message.
     */
    public String TOKEN;
    public MontSerratTextView tvXpCount, tvGoogleWallet;
    public Context mContext;
    public ArrayList<InAppProductItem> paytmProductItemsList = new ArrayList<>();
    /**
     * True while a package request is in flight. It is set before the request is enqueued and
     * cleared in both callbacks, so a tap in between only shows a toast.
     */
    public boolean isResponse;
    public LinearLayout layoutGoogleWallet, layoutPaytmWallet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the host activity; callPaytmPackagesApi later casts it to Activity to check
        // isFinishing.
        mContext = getActivity();

        this.TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diamonds, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {

        pBCoins = v.findViewById(R.id.progressBarCoins);
        tvXpCount = v.findViewById(R.id.tvXpCount);
        tvGoogleWallet = v.findViewById(R.id.tvGoogleWallet);
        layoutGoogleWallet = v.findViewById(R.id.layoutGoogleWallet);
        layoutPaytmWallet = v.findViewById(R.id.layoutPaytmWallet);
        // Only the entry chosen by this flag is made visible and given the click listener.
        boolean isPaytmBuild = mContext.getResources().getBoolean(R.bool.paytm_build);
        makePaymentVisible(isPaytmBuild);

    }

    private void makePaymentVisible(boolean isPaytmBuild) {
        if (isPaytmBuild) {
            layoutPaytmWallet.setVisibility(View.VISIBLE);
            layoutGoogleWallet.setVisibility(View.GONE);
            layoutPaytmWallet.setOnClickListener(this);
        }else{
            layoutPaytmWallet.setVisibility(View.GONE);
            layoutGoogleWallet.setVisibility(View.VISIBLE);
            // The listener goes on the text view rather than its layout, which matches the
            // R.id.tvGoogleWallet case in onClick.
            tvGoogleWallet.setOnClickListener(this);
        }
    }

    /**
     * With a non-empty cached balance, the text is cleared and the progress bar shown for 1200 ms
     * before the balance is written. A null or empty balance shows "0" at once.
     */
    private void setData() {
        if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            pBCoins.setVisibility(View.VISIBLE);
            tvXpCount.setText("");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pBCoins.setVisibility(View.GONE);
                    ViewUtils.setText(tvXpCount, SingletonUserInfo.getInstance().getWalletBalance());
                }
            }, 1200);

        } else {
            ViewUtils.setText(tvXpCount, "0");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPaytmWallet:
                // The analytics event is logged on every tap, including taps that the double-click
                // check then drops.
                MoEngageUtil.actionClicked("Wallet_Coins_Tab_PaytmWallet");
                if (!Utils.isDoubleClick()) {
                    callPatymPackages();
                }

                break;
            case R.id.tvGoogleWallet:
                MoEngageUtil.actionClicked("Wallet_Coins_Tab_GoogleWallet");
                ActivityPurchaseCoins.launch(getActivity());
                break;
        }
    }

    /**
     * The request goes out only with a network connection, a non-empty token and no request
     * already pending.
     */
    private void callPatymPackages() {

        if (Utils.isNetworkAvailable(mContext)) {
            if (this.TOKEN.length() > 0) {
                if (!isResponse) {
                    callPaytmPackagesApi();
                } else {
                    Toast.makeText(mContext, "Operation is in progress", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(mContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }


    private void callPaytmPackagesApi() {
        ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.style_progressBar);
        progressDialog.setMessage("Please wait");
        // Shows the dialog only if the activity is not finishing; the callbacks check isShowing
        // before dismissing.
        if (!((Activity) mContext).isFinishing())
            progressDialog.show();
        isResponse = true;

        String moduleId = "YOUR_MODULE_ID";
        String platform = "android";
        String appVersion = "3.0.9";
        ApiClient.get().getPaytmCoinsPackage(moduleId, platform, appVersion).enqueue(new RestCallBack<CoinsAllPackages>() {
            @Override
            public void onResponseSuccess(Response<CoinsAllPackages> res) {
                // Cleared first so that the user can retry after any outcome.
                isResponse = false;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (res.body() != null) {
                    if (res.body().status_code == 200) {
                        if (res.body().data != null) {
                            if (res.body().data.list.length > 0) {
                                // Each reply replaces the list rather than appending to it. Each
                                // package becomes a "Paytm" item priced in INR; for example price
                                // 99 becomes "INR 99". An entry that throws is skipped, so the
                                // list can end up empty, which shows "Server error".
                                paytmProductItemsList = new ArrayList<>();
                                InAppProductItem item;
                                for (int i = 0; i < res.body().data.list.length; i++) {
                                    try {
                                        item = new InAppProductItem();
                                        item.packageId = res.body().data.list[i]._id;
                                        item.price = "INR " + String.valueOf(res.body().data.list[i].price);
                                        item.coins = res.body().data.list[i].coins;
                                        item.price_currency_code = "INR";
                                        item.type = "Paytm";
                                        paytmProductItemsList.add(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (paytmProductItemsList.size() > 0) {
                                    startActivity(new Intent(mContext, PaytmPkgActivity.class)
                                            .putParcelableArrayListExtra("PKG_LIST", paytmProductItemsList));
                                } else {

                                    Toast.makeText(mContext, "Server error", Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                // An empty package list, null data or a non-200 status all show
                                // the server's own message.
                                Toast.makeText(mContext, res.body().message, Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(mContext, res.body().message, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(mContext, res.body().message, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(mContext, "Server error", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMsg) {
                isResponse = false;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A success with non-null coins stores the balance in the field, the view and
     * SingletonUserInfo, so later setData calls reuse it. Any other success only hides the
     * progress bar. On failure it falls back to the cached balance through setData and shows the
     * error.
     */
    private void callUpdateCoins() {
        pBCoins.setVisibility(View.VISIBLE);
        PostApiClient.get().getCoinsXp(TOKEN, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseSuccess(retrofit2.Response<Coins> res) {
                pBCoins.setVisibility(View.GONE);
                if (res.body() != null) {
                    if (res.body().status_code == 200) {
                        if (res.body().data != null) {
                            if (res.body().data.coins != null) {
                                coins = res.body().data.coins;
                                ViewUtils.setText(tvXpCount, res.body().data.coins);
                                SingletonUserInfo.getInstance().setUpWalletBalance(res.body().data.coins);
                            }

                        }
                    }
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMsg) {
                pBCoins.setVisibility(View.GONE);
                setData();
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {

        // Once a balance has been fetched, later resumes skip the network and redisplay the cached
        // value.
        if (coins == null) {
            callUpdateCoins();
        } else {
            setData();
        }
        super.onResume();
    }
}
