/*
 * Shows an array of GridItemsCopy in a GridView and reports taps. The items, the activity and the
 * OnGiftSelectedTwo listener come in through the constructors. The view is inflated in
 * onCreateView, and the adapter and item click handler are attached in onActivityCreated only when
 * an activity was supplied. A tap passes the adapter's item to the listener, animates the tapped
 * cell's image and refreshes the grid.
 */
package com.lanbera.anveshijain.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.FragmentGiftGridAdapterTwo;
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.lanbera.anveshijain.utils.ImageUtils;

@SuppressLint("ValidFragment")
public class FragmentGridGiftTwo extends Fragment {
    /**
     * Starts as an empty array, so a fragment built with the no-arg constructor has nothing to
     * show.
     */
    public GridItemsCopy[] gridItems = new GridItemsCopy[0];
    public FragmentGiftGridAdapterTwo mGridAdapter;
    public GridView mGridView;

    public OnGiftSelectedTwo onGiftSelected;
    public Activity activity;

    public FragmentGridGiftTwo() {
    }

    public FragmentGridGiftTwo(GridItemsCopy[] gridItems, Activity activity) {
        this.gridItems = gridItems;
        this.activity = activity;
    }

    public FragmentGridGiftTwo(GridItemsCopy[] gridItems, Activity activity, OnGiftSelectedTwo onGiftSelected) {
        this.gridItems = gridItems;
        this.activity = activity;
        this.onGiftSelected = onGiftSelected;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_gift, container, false);
        mGridView = (GridView) view.findViewById(R.id.gv_gift_grid);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no activity, as after the no-arg constructor, no adapter and no click listener are
        // set.
        if (this.activity != null) {
            mGridAdapter = new FragmentGiftGridAdapterTwo(this.activity, gridItems);

            if (mGridView != null) {
                mGridView.setAdapter(mGridAdapter);
            }
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    onGiftSelected.onGiftSelected(mGridAdapter.getItem(position));
                    animation(view, position);
                    mGridAdapter.notifyDataSetChanged();
                }
            });

        }
    }


    /**
     * getChildAt indexes only the visible children, so the adapter position is shifted by the
     * first visible position; for example, position 7 with first visible 4 gives child 3. Only an
     * ImageView as the cell's first child is animated, and any exception is printed and ignored.
     */
    private void animation(View view, int pos) {
        try {
            ViewGroup roots = (ViewGroup)mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());

            if(roots.getChildCount()>0&&roots.getChildAt(0) instanceof ImageView) {
                ImageUtils.setViewAnimation((ImageView) roots.getChildAt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
