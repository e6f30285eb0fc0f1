package com.lanbera.anveshijain.adapter;

import androidx.fragment.app.FragmentManager;

import com.lanbera.anveshijain.fragment.FragmentStickers;

import java.util.List;

/**
 * Pages of the sticker panel on the comment screens.
 */
public class StickerPagerAdapter extends GiftPagerAdapterTwo {

    public StickerPagerAdapter(FragmentManager fm, List<FragmentStickers> fragments) {
        super(fm, fragments);
    }
}
