package com.zalterel.chip.apps.ereading.kissmanga.listener;

import android.widget.AbsListView;

/**
 * ListView version of EndlessRecyclerViewScrollListener. onLoadMore returns whether a request
 * was actually made; only then does the listener wait for the item count to grow.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list shrank (for example it was cleared), so start counting again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
            if (loading) currentPage++;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
