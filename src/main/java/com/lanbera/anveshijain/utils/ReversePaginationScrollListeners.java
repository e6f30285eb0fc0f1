/*
 * Abstract RecyclerView scroll listener that asks a subclass to load an earlier page whenever a
 * scroll leaves the first item in view, for lists that grow at the top. Subclasses supply the
 * loading and last-page state that gates each request.
 */
package com.lanbera.anveshijain.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ReversePaginationScrollListeners extends RecyclerView.OnScrollListener {

    public LinearLayoutManager layoutManager;

    public ReversePaginationScrollListeners(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        int visibleWidgetCount = layoutManager.getChildCount();
        int totalWidgetCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // No request is made while one is loading or after the last page. Otherwise every scroll
        // event at the top calls loadPreviousPage again, so isLoading must turn true before it
        // returns. Example: 5 visible of 20 with first position 0 gives 5 <= 20 and 0 <= 0, so it
        // fires.
        if (!isLoading() && !isLastPage()) {
            if ((visibleWidgetCount + firstVisibleItemPosition) <= totalWidgetCount
                    && firstVisibleItemPosition <= 0) {
                loadPreviousPage();
            }
        }
    }

    public abstract void loadPreviousPage();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
