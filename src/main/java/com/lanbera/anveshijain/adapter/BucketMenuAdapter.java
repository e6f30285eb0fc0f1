/*
 * FragmentPagerAdapter that serves fragments from a caller-supplied list. The item count and each
 * item come straight from that list by index. getTabView builds a separate icon-only tab view for
 * a given drawable resource.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanbera.anveshijain.R;

import java.util.ArrayList;

public class BucketMenuAdapter extends FragmentPagerAdapter {

    /**
     * The constructor stores the caller's list reference, so later changes to that list change
     * what getCount and getItem return.
     */
    public ArrayList<Fragment> fragmentsList;

    public BucketMenuAdapter(FragmentManager fm, ArrayList<Fragment> fragmentStatePagerList, int behavior) {
        super(fm, behavior);
        this.fragmentsList = fragmentStatePagerList;
    }

    @Override
    public void finishUpdate(ViewGroup arg0) {
        // The base implementation may throw a NullPointerException here; it is logged and ignored
        try {
            super.finishUpdate(arg0);
        } catch (NullPointerException nullPointerException) {
            // The exception is printed to standard output and not rethrown, so the pager carries
            // on.
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    /**
     * Inflated with a null parent, so the caller must attach the returned view itself, for example
     * to a tab.
     */
    public View getTabView(int drawableId, Context ctx) {
        View tabView = LayoutInflater.from(ctx).inflate(R.layout.item_custom_tab, null);
        ImageView tab_icon = tabView.findViewById(R.id.iv_tab_icon);
        tab_icon.setImageResource(drawableId);
        return tabView;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragmentsList.get(position);
    }

}
