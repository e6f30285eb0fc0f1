/*
 * Scroll listener that asks for the next page when a NestedScrollView is scrolled down to its
 * bottom and the last item of a grid is in view. Subclasses supply the loading state and the page
 * loader. onScrollChange calls only isLoading and loadNextPage; getTotalPageCount and isLastPage
 * are not consulted here.
 */
package com.lanbera.anveshijain.utils;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

public abstract class NestedScrollViewPaginationListener implements NestedScrollView.OnScrollChangeListener {

    public GridLayoutManager layoutManager;

    public NestedScrollViewPaginationListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // If the Nested ScrollY is at the bottom
        if (v.getChildAt(v.getChildCount() - 1) != null) {
            // The bottom is reached when scrollY is at least the content height minus the viewport
            // height, and only on a downward move. For example, content of 2000 and a viewport of
            // 800 fire from scrollY 1200.
            if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                    scrollY > oldScrollY) {

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // The grid's own counts decide the load. With 10 attached children starting at
                // position 30 of 40 items, 30 + 10 >= 40 triggers it, and isLoading stops repeat
                // calls while a load is in progress.
                if (!isLoading() && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {

                    loadNextPage();
                }
            }
        }
    }

    public abstract void loadNextPage();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
