package com.lanbera.anveshijain.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

/**
 * Wallet "Xp" tab: the user's XP count, which is their wallet balance as the drawer shows it.
 */
public class FragmentUserExp extends Fragment {

    private TextView tvValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_stat, container, false);
        ((ImageView) view.findViewById(R.id.iv_stat_icon)).setImageResource(R.drawable.ic_done_all);
        ((TextView) view.findViewById(R.id.tv_stat_label)).setText("Your XP");
        tvValue = view.findViewById(R.id.tv_stat_value);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String balance = SingletonUserInfo.getInstance().getWalletBalance();
        tvValue.setText(TextUtils.isEmpty(balance) ? "0" : balance);
    }
}
