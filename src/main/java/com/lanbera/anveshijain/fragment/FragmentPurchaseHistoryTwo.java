/*
 * Shows a history screen where three child pages for purchases, spendings and rewards sit in a
 * swipeable pager linked to a tab strip. onCreateView inflates the layout and hands it to
 * initialiseViews. initialiseViews builds the page list, attaches the adapter to the pager and the
 * pager to the tabs, then reports an event string for the first tab and for each later page
 * selection. The inner adapter serves pages from that shared list and picks each title from the
 * page's class, and both the tab labels and the event names use those titles.
 */
package com.lanbera.anveshijain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.google.android.material.tabs.TabLayout;
import com.razrcorp.customui.CustomViewPager;

import java.util.ArrayList;

public class FragmentPurchaseHistoryTwo extends Fragment {
    public Context context;
    public TabLayout tabLayoutHistory;
    public CustomViewPager viewPagerHistory;
    public HistoryPagerAdapter mPagerAdapter;
    public ArrayList<Fragment> fragmentsList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_history_two, container, false);

        context = getActivity();

        initialiseViews(view);

        return view;
    }

    private void initialiseViews(View view) {
        tabLayoutHistory = (TabLayout) view.findViewById(R.id.tabLayout_history);
        viewPagerHistory = (CustomViewPager) view.findViewById(R.id.viewPager_history);

        fragmentsList = new ArrayList<>();
        fragmentsList.add(new FragmentPurchaseCopy());
        fragmentsList.add(new FragmentSpendingsCopy());
        fragmentsList.add(new FragmentRewardsCopy());

        mPagerAdapter = new HistoryPagerAdapter(getChildFragmentManager(), fragmentsList);
        viewPagerHistory.setAdapter(mPagerAdapter);
        // The limit equals the page count, so with three pages every page stays attached while the
        // user swipes.
        viewPagerHistory.setOffscreenPageLimit(fragmentsList.size());
        // Tab labels come from the adapter's getPageTitle, so this must run after setAdapter.
        tabLayoutHistory.setupWithViewPager(viewPagerHistory);

        // The starting page does not fire onPageSelected, so page 0 is reported here, giving
        // "Wallet_Page_History_Purchase_Tab".
        MoEngageUtil.actionClicked("Wallet_Page_History_" + mPagerAdapter.getPageTitle(0) + "_Tab");

        viewPagerHistory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting position 2, for example, reports "Wallet_Page_History_Reward_Tab".
                MoEngageUtil.actionClicked("Wallet_Page_History_" + mPagerAdapter.getPageTitle(position) + "_Tab");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Declared as an inner class, so getPageTitle can read the outer fragmentsList.
     */
    public class HistoryPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> mFragmentsList;

        public HistoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragmentsList) {
            super(fm);
            this.mFragmentsList = mFragmentsList;
        }

        @Override
        public int getCount() {
            return ( mFragmentsList.size());
        }

        @Override
        public Fragment getItem(int position) {
            return  mFragmentsList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the outer list, which is the same list passed to the constructor; an unmatched
            // page type yields an empty title and the event "Wallet_Page_History__Tab".
            if( fragmentsList.get(position) instanceof FragmentPurchaseCopy ) {
                return "Purchase";
            } else if( fragmentsList.get(position) instanceof FragmentSpendingsCopy ) {
                return "Spending";
            } else if( fragmentsList.get(position) instanceof FragmentRewardsCopy ) {
                return "Reward";
            } else {
                return "";
            }
        }
    }
}
