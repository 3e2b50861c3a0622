package com.lantazo.ring.profile.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;

/**
 * Calls onLoadMore once the list is within visibleThreshold items of its end. Pages start at 1, so
 * the first request is for page 2.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollListener";
    // The total number of items in the data set after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 1;


    private LinearLayoutManager layoutManager;




    int visibleItemCount, totalItemCount, firstVisibleItem;



    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    public EndlessScrollListener(int visibleThreshold, LinearLayoutManager layoutManager) {
        this.visibleThreshold = visibleThreshold;
        this.layoutManager = layoutManager;
    }
/**
 * Only the item count is reset; currentPage and loading keep their values. After the reset, the
 * next scroll with any items clears loading.
 */
public void clearPreviousData(){
        this.previousTotal = 0;
}
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

        ShareHelper.errorLog(TAG, "scrolleState " + newState + " scrollY " + recyclerView.getScrollY() + " Y " + recyclerView.getY());
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // loading starts true and clears only when the item count grows past previousTotal. If
            // a load adds nothing, no further load is requested.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // For example, with total 30, visible 6 and first 20: 24 <= 25, so the next page is
            // requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                currentPage++;
                onLoadMore(currentPage);
                loading = true;
            }
    }

    public abstract void onLoadMore(int pageCount);
}
