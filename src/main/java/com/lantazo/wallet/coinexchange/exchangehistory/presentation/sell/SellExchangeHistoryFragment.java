/*
 * Shows the sell-side exchange history as a paged list and serves as the view a presenter calls
 * back. initRepo builds the layout manager, the API with the history type codes and the presenter,
 * asks for the first page, then attaches a scroll listener that asks for each later page from the
 * presenter's pivot id. Each presenter callback returns early when the activity is null, and
 * otherwise posts its UI work through runOnUiThread. The isLoading and noMoreData flags, together
 * with the scroll fields from the base class, decide when the next page may be requested.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.BaseHistoryFragment;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter.SellHistoryAdapter;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApi;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApiImpl;

import java.util.ArrayList;

/**
 * Lists sell exchange history and pages in more on scroll. isLoading is true while a history
 * request is outstanding, and the scroll listener won't ask for another page until showHistory or
 * error clears it.
 */
public class SellExchangeHistoryFragment extends BaseHistoryFragment implements ExchangeHistoryView {

    /**
     * Tag passed to ShareHelper.debugLog when a further page is requested.
     */
    private String logTag = "SellExchangeHistoryFragment";
    private SellExchangeHistoryPresenter presenter;
    private ExchangeInvoiceApi interactor;
    private SellHistoryAdapter adapter;
    // the list the adapter shows (it keeps the first page's list, not a copy)
    private ArrayList<ExchangeHistory> histories;
    /**
     * Start index for the first request only; later pages start from the presenter's pivot id
     * instead.
     */
    private int startIndex;
    /**
     * Passed to ExchangeInvoiceApiImpl when initRepo builds the interactor.
     */
    private int[] historyTypes = {1209, 1208, 1210};
    private int requestType = 2;
    private int pageSize = 10;
    /**
     * Sent with every request, the first and each later page alike.
     */
    private int historyFilter = BaseHistoryFragment.DEFAULT_STATUS;
    /**
     * Handed to the adapter only when showHistory creates it, so it must be set before the first
     * page arrives; a later setUserWalletInfo call does not reach an adapter that already exists.
     */
    private UserWalletInfo walletUserInfo;

    @Override
    public void deleteSingleHistory(int action, long id) {
        // The presenter exists only after initRepo, so calls made before then are dropped.
        if (presenter == null) return;
        presenter.deleteSingleHistory(action, id);
    }

    @Override
    public void error(WalletException exception) {
        // Cleared before the activity check, so the scroll listener can ask again even when
        // nothing is shown.
        isLoading = false;
        Activity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(false);
                // An error with no message shows no toast and leaves noMoreData as it was.
                if (exception != null && exception.getErrorMessage() != null) {
                    int errorCode = exception.getServerReasonCode();
                    // these server reason codes stop further paging
                    noMoreData = errorCode == 18 || errorCode == 304;
                    Toast.makeText(SellExchangeHistoryFragment.this.activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initRepo() {
        // Must be set before loadMoreData, whose listener reads it on every scroll.
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        interactor = new ExchangeInvoiceApiImpl(historyTypes);
        presenter = new SellExchangeHistoryPresenter(SellExchangeHistoryFragment.this, interactor);
        presenter.setRequestModelData(startIndex, requestType, pageSize, historyFilter);
        // Set before the first request and before the listener is attached, so a scroll while the
        // first page is pending does not send a second request.
        isLoading = true;
        presenter.loadHistory(true);
        loadMoreData();
    }

    protected void loadMoreData() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // request the next page once the end of the list comes near
                if (!isLoading && !noMoreData && (totalItemCount <= lastVisibleItem + visibleThreshold)) {
                    // Later pages start at the presenter's pivot id rather than startIndex, and
                    // loadHistory gets false where the first load passed true.
                    presenter.setRequestModelData((int) presenter.getPivotId(), requestType, pageSize, historyFilter);
                    presenter.loadHistory(false);
                    isLoading = true;
                    ShareHelper.debugLog(logTag, "loadMoreData Called......");
                }
            }
        });
    }

    @Override
    public void notifyList(int action, long id) {
        Activity activity = this.activity;
        if (activity == null || adapter == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any action other than ACTION_DELETE is treated as an update of that item.
                if (action == BaseHistoryFragment.ACTION_DELETE) {
                    adapter.deleteSingleItem(id);
                } else {
                    adapter.updateSingleItem(id);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Runs after super.onDestroy and only when initRepo has created a presenter.
            presenter.onDestroy();
        }
    }

    @Override
    public void setProgressIndicator(final boolean b) {
        Activity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(b);
            }
        });
    }

    public void setUserWalletInfo(UserWalletInfo userWalletInfo) {
        this.walletUserInfo = userWalletInfo;
    }

    @Override
    public void showEmptyList() {
        Activity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty view appears only when no rows are listed, so an empty later page
                // leaves the rows already shown in place.
                if (adapter == null || adapter.getItemCount() == 0)
                    noDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showHistory(final ArrayList<ExchangeHistory> history) {
        Activity activity = this.activity;
        if (activity == null) return;
        // Cleared on the calling thread before the UI work is posted, so paging can resume as soon
        // as this page is delivered.
        isLoading = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideProgressBar(false);
                // Created only on the first delivery, which keeps its list; later pages are
                // appended to that list.
                if (adapter == null) {
                    histories = history;
                    adapter = new SellHistoryAdapter(SellExchangeHistoryFragment.this.activity, history, SellExchangeHistoryFragment.this);
                    adapter.setUserWalletInfo(walletUserInfo);
                    setupRecyclerView(adapter);
                } else {
                    histories.addAll(history);
                    adapter.notifyDataSetChanged();
                }
                // Any delivered page hides the empty view that showEmptyList may have shown
                // earlier.
                if (noDataView != null && noDataView.getVisibility() == View.VISIBLE)
                    noDataView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateInvoiceStatus(long id) {
        if (presenter == null) return;
        presenter.updateInvoiceStatus(id);
    }

    public void updateListItem(ExchangeHistory history) {
        // Updates that arrive before the first page has created the adapter are dropped; history
        // must not be null here.
        if (adapter != null) {
            adapter.updateSingleItem(history.getId(), history);
        }
    }
}
