/*
 * Checks when a PaginationScrollListener asks for the next page by scrolling a real RecyclerView
 * under Robolectric and counting its loadNextPage calls. listOf builds a laid-out list of
 * fixed-height rows and hooks up a listener whose overrides read and bump this test's fields. Each
 * test steers the listener by setting loading or lastPage between scrolls. JUnit makes a new
 * instance for each test, so those fields start at zero and false every time.
 */
package com.lanbera.anveshijain.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end-of-list rule every paged list (comments, feeds, ledgers, likes) loads its next page by. */
@RunWith(RobolectricTestRunner.class)
public class PaginationScrollListenerTest {

    private int pagesAsked;
    private boolean loading;
    private boolean lastPage;

    private RecyclerView listOf(int items) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // At 100px a row, 30 rows make 3000px of content, three times the list's height.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        list.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override public int getTotalPageCount() { return 3; }
            @Override public boolean isLoading() { return loading; }
            @Override public boolean isLastPage() { return lastPage; }
            @Override public void loadNextPage() { pagesAsked++; }
        });
        // Measuring and laying out at 480 by 1000 gives the list its size, so ten rows are placed
        // and scrollBy has laid-out rows to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        return list;
    }

    @Test
    public void asksForTheNextPageOnlyAtTheEndOfTheList() {
        RecyclerView list = listOf(30);
        list.scrollBy(0, 500);
        assertEquals("halfway down, no page is asked for", 0, pagesAsked);

        // Another 1500px brings the offset to 2000, the farthest 3000px of rows can scroll in a
        // 1000px list, so the last row sits at the bottom.
        list.scrollBy(0, 1500);
        assertEquals("at the end, the next page is asked for", 1, pagesAsked);
    }

    @Test
    public void asksForNothingWhileLoadingOrAfterTheLastPage() {
        RecyclerView list = listOf(30);
        loading = true;
        list.scrollBy(0, 2000);
        loading = false;
        lastPage = true;
        // At the end a further downward scroll moves nothing, so the list steps back first and
        // then comes down onto the end again, this time with loading off and lastPage on.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertEquals(0, pagesAsked);
    }
}
