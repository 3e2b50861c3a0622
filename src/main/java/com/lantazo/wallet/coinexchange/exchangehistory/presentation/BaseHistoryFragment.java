package com.lantazo.wallet.coinexchange.exchangehistory.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

/**
 * Shared base for the history tabs. It inflates one common layout and leaves loading to initRepo
 * in subclasses.
 */
public abstract class BaseHistoryFragment extends Fragment {

    public static int                                                    TYPE_BUY       = 1,
            TYPE_SELL        = 2;
    public static int                                                    STATUS_ALL          = 1,
            STATUS_PENDING = 2;
    /**
     * Which side of an exchange a request speaks for, sent as its "consumer". The history request
     * sends its filter there too: the sell tab asks for the user's sales, the buy tab for the
     * user's purchases.
     */
    public static int                                                    buyerConsumer  = TYPE_BUY,
            sellerConsumer = TYPE_SELL;
    public static int                                                    DEFAULT_STATUS = sellerConsumer,
            DEFAULT_STATUS_FILTER = buyerConsumer;
    /**
     * What notifyList is told happened to one history item.
     */
    public static int                                                    ACTION_DELETE  = 1,
            ACTION_UPDATE  = 2;
    protected       RecyclerView                                                recyclerView;
    protected       LinearLayoutManager                  layoutManager;
    protected       ProgressBar                                                 progressBar;
    protected       int                                                         viewType       = 2;
    protected       View                                                  rootView;
    protected       Activity                                                    activity;
    protected       ImageView                                                   noDataView;
    /**
     * Paging state for subclasses. isLoading starts false.
     */
    protected       int                                                         totalPages, currentPage;
    protected       boolean                                                     isLoading      = false, hasMore;
    /**
     * Scroll state read by the subclasses' scroll listeners: a next page is asked for once the last
     * visible row comes within visibleThreshold of the end, until noMoreData is set.
     */
    protected       int                                                         totalItemCount, lastVisibleItem, visibleThreshold = 2;
    protected       boolean                                                     noMoreData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance. Later calls return the same
        // rootView, so initUI and initRepo each run once.
        if (rootView == null) {
            rootView = inflater.inflate(com.lantazo.ringagent.R.layout.wallet_exchange_history_fragment, container, false);
            // activity is captured before initRepo runs so that subclasses can use it there.
            activity = getActivity();
            initUI(rootView);
            initRepo();
        }
        return rootView;
    }


    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        noDataView = (ImageView) rootView.findViewById(com.lantazo.ringagent.R.id.no_data_yet);
        recyclerView = (RecyclerView) rootView.findViewById(com.lantazo.ringagent.R.id.exchange_history_recycler);
    }

    public abstract void initRepo();

    /**
     * Returns early only when both layoutManager and adapter are null. Otherwise both are applied
     * to recyclerView as they are, so subclasses set layoutManager before calling this.
     */
    protected void setupRecyclerView(RecyclerView.Adapter adapter) {
        if (layoutManager == null && adapter == null) return;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no space.
     */
    protected void showHideProgressBar(boolean isShow) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
