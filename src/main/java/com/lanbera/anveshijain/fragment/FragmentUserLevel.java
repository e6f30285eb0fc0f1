package com.lanbera.anveshijain.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.UserData;

/**
 * Wallet "Level" tab: the user's fan level, TOP FAN when they are the fan of the month, SUPER FAN
 * otherwise.
 */
public class FragmentUserLevel extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_stat, container, false);
        UserData user = SingletonUserInfo.getInstance().getUserDetails();
        boolean topFan = user != null && user._id != null && user._id.equals(HomeScreen.topFanId);
        ((ImageView) view.findViewById(R.id.iv_stat_icon)).setImageResource(topFan ? R.drawable.badge_top_fan : R.drawable.ic_super_fan_icon);
        ((TextView) view.findViewById(R.id.tv_stat_value)).setText(topFan ? "TOP FAN" : "SUPER FAN");
        ((TextView) view.findViewById(R.id.tv_stat_label)).setText("Your fan level");
        return view;
    }
}
