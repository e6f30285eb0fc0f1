/*
 * Scroll listener for a linear RecyclerView that requests the next page once the last item comes
 * into view. Subclasses report loading and last-page state; onScrolled checks both on every scroll
 * and calls loadNextPage, which by default forwards to the empty loadMoreItems.
 */
package com.lanbera.anveshijain.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract  class PaginationScrollListener extends RecyclerView.OnScrollListener {

    public LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager)
    {
        this.layoutManager=layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Example: 5 children from position 15 of 20 items gives 20 >= 20, so a page is requested;
        // position -1 (nothing laid out) is excluded. isLoading must turn true as soon as loading
        // starts, or each further scroll event requests again.
        if (!isLoading() && !isLastPage()) {
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {

                loadNextPage();

            }
        }
    }

    public abstract int getTotalPageCount();

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    /**
     * Called when the list has been scrolled to its end and the next page should be loaded. Lists
     * override this or loadMoreItems, which it calls.
     */
    protected void loadNextPage() {
        loadMoreItems();
    }

    protected void loadMoreItems() {
    }

}
