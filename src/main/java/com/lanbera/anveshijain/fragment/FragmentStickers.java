/*
 * One page of a sticker grid. It shows the given items through a FragmentStickerAdapter in a
 * GridView. A tap on a cell takes that position's item back from the adapter and passes it to
 * onGiftSelected.
 */
package com.lanbera.anveshijain.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.FragmentStickerAdapter;
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo;
import com.lanbera.anveshijain.models.GridItemsCopy;

/**
 * One page of the sticker grid on the comment screens; a tap hands the sticker to the listener.
 */
@SuppressLint("ValidFragment")
public class FragmentStickers extends Fragment {
    /**
     * The items, context and listener are set only by the constructor. The adapter is rebuilt each
     * time the view is created.
     */
    public GridItemsCopy[] gridItems;
    public Context context;
    public OnGiftSelectedTwo onGiftSelected;
    public FragmentStickerAdapter stickerAdapter;

    public FragmentStickers(GridItemsCopy[] gridItems, Context context, OnGiftSelectedTwo onGiftSelected) {
        this.gridItems = gridItems;
        this.context = context;
        this.onGiftSelected = onGiftSelected;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_gift, container, false);
        GridView gridView = view.findViewById(R.id.gv_gift_grid);
        // The adapter is built from the same array the fragment holds, so grid positions line up
        // with gridItems indices.
        stickerAdapter = new FragmentStickerAdapter(context, gridItems);
        gridView.setAdapter(stickerAdapter);
        gridView.setOnItemClickListener((parent, item, position, id) -> {
            // With no listener, a tap does nothing.
            if (onGiftSelected != null) {
                onGiftSelected.onGiftSelected(stickerAdapter.getItem(position));
            }
        });
        return view;
    }
}
