/*
 * Lists the user's buy-side exchange history a page at a time and handles cancelling a purchase.
 * initRepo builds an invoice API filtered to a fixed set of status codes and a presenter over it.
 * It then loads the first page and attaches a scroll listener that requests further pages keyed by
 * the last loaded item's id. The presenter answers through the ExchangeHistoryView methods, which
 * post their UI work with runOnUiThread and do nothing when no activity is attached.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.buy;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.BaseHistoryFragment;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter.ExchangeHistoryAdapter;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApi;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApiImpl;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import java.util.ArrayList;

public class BuyHistoryFragment extends BaseHistoryFragment implements ExchangeHistoryView {
    private ExchangeInvoiceApi interactor;
    private ExchangeHistoryPresenter presenter;
    private String logTag = "BuyExchangeHistoryFragment";
    private int[] invoiceStatuses;
    private int pivotPosition;
    private int sortOrder;
    private int pageSize;
    private int statusFilter;
    private ExchangeHistoryAdapter adapter;

    public BuyHistoryFragment() {
        // These status codes are handed to ExchangeInvoiceApiImpl to select the invoices shown;
        // sort order 2 and ten items per request go with every page. pivotPosition is left at 0,
        // so the first request sends a pivot of 0.
        invoiceStatuses = new int[]{1209, 1208, 1212, 1210};
        sortOrder = 2;
        pageSize = 10;
        statusFilter = BaseHistoryFragment.DEFAULT_STATUS_FILTER;
    }

    @Override
    public void initRepo() {
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        interactor = new ExchangeInvoiceApiImpl(invoiceStatuses);
        presenter = new ExchangeHistoryPresenter(this, interactor);
        presenter.setRequestModelData(pivotPosition, sortOrder, pageSize, statusFilter);
        // Set before the request so the scroll listener cannot start a second load while the first
        // page is outstanding; showHistory or error clears it.
        isLoading = true;
        presenter.loadHistory(true);
        loadMoreData();
    }

    /**
     * On each scroll, when the last visible position is within visibleThreshold of the item count,
     * the next page is requested. For example, with 10 items and a threshold of 3, reaching
     * position 7 loads more because 10 <= 7 + 3. The pivot is the id of the last item in the most
     * recently received page, cast to int.
     */
    protected void loadMoreData() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && !noMoreData && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    presenter.setRequestModelData((int) presenter.getPivotId(), sortOrder, pageSize, statusFilter);
                    presenter.loadHistory(false);
                    isLoading = true;
                    ShareHelper.debugLog(logTag, "loadMoreData Called......");
                }
            }
        });
    }

    @Override
    public void setProgressIndicator(final boolean active) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(active);
            }
        });
    }

    @Override
    public void showEmptyList() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-data view appears only if nothing has been listed yet, so it stays hidden
                // when earlier pages already filled the list.
                if (adapter == null || adapter.getItemCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void notifyList(final int key, final long id) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(false);
                // Key 1 is what the presenter sends after a cancel result; the row with that id is
                // removed from the adapter.
                if (key == 1) {
                    if(adapter!=null) {
                        adapter.deleteSingleItem(id);
                    }
                }
            }
        });
    }

    @Override
    public void error(final WalletException error) {
        if(activity == null) {
            return;
        }
        // Cleared on the calling thread before posting, so paging retries on the next scroll
        // unless noMoreData gets set below.
        isLoading = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(false);
                if (error != null && error.getErrorMessage() != null) {
                    // reason codes 18 and 304 stop further paging
                    noMoreData = error.getServerReasonCode() == 18 || error.getServerReasonCode() == 304;
                    Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void cancelBuying(long id) {
        if (presenter != null) {
            // The progress bar shown here is hidden again by notifyList when the presenter reports
            // the cancel result.
            showHideProgressBar(true);
            presenter.cancelBuying(id);
        }
    }

    @Override
    public void showHistory(final ArrayList<ExchangeHistory> byInvoices) {
        if(activity == null) {
            return;
        }
        isLoading = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(false);
                // The first page creates the adapter and attaches it to the list; later pages are
                // appended to that same adapter.
                if (adapter == null) {
                    adapter = new ExchangeHistoryAdapter(BuyHistoryFragment.this.activity, byInvoices, BuyHistoryFragment.this);
                    setupRecyclerView(adapter);
                } else {
                    adapter.addMoreItems(byInvoices);
                }
                if (noDataView != null && noDataView.getVisibility() == View.VISIBLE) {
                    noDataView.setVisibility(View.GONE);
                }

            }
        });

    }
}
