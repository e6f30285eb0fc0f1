package com.lanbera.anveshijain.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a grid panel (gifts on the live screen, stickers on the comment screens), one
 * fragment per page.
 */
public class GiftPagerAdapterTwo extends FragmentPagerAdapter {

    public List<? extends Fragment> fragments;

    public GiftPagerAdapterTwo(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
