/*
 * Mediates between the sell history view and ExchangeInvoiceApi, passing itself as the callback
 * for every request. setRequestModelData stores the paging parameters that the next loadHistory
 * sends, so it must be called first. The latest received list is kept to derive the pivot id for
 * the next page and to decide whether an error should show the empty state. Delete and
 * status-update requests turn the progress indicator on, and their callbacks turn it off and tell
 * the view which item changed.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell;

import androidx.annotation.NonNull;

import com.lantazo.wallet.coinexchange.exchangehistory.presentation.BaseHistoryFragment;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApi;

import java.util.ArrayList;

public class SellExchangeHistoryPresenter implements ExchangeInvoiceApi.ExchangeActionCallback {

    private ArrayList<ExchangeHistory> invoices = new ArrayList<>();
    private ExchangeHistoryView view;
    private ExchangeInvoiceApi interactor;
    private int startIndex;
    private int pageSize;
    private int historyFilter;
    private int requestType;

    public SellExchangeHistoryPresenter(ExchangeHistoryView view, @NonNull ExchangeInvoiceApi interactor) {
        this.view = view;
        this.interactor = interactor;
        initialize();
    }

    public void deleteSingleHistory(int action, long id) {
        view.setProgressIndicator(true);
        interactor.deleteExchangeInvoice(action, id, this);
    }

    /**
     * Returns 0 when nothing has been received, otherwise the id of the last entry; for example, a
     * batch ending with id 57 yields 57.
     */
    public long getPivotId() {
        long id = 0;
        if (invoices != null && invoices.size() != 0) {
            ExchangeHistory invoice = invoices.get(invoices.size() - 1);
            id = invoice.getId();
        }
        return id;
    }

    /**
     * Sends whatever setRequestModelData stored last; the flag only controls the progress
     * indicator.
     */
    public void loadHistory(boolean isToShowProgress) {
        view.setProgressIndicator(isToShowProgress);
        interactor.getExchangeHistory(startIndex, requestType, pageSize, historyFilter, this);
    }

    @Override
    public void onDeleteInvoice(boolean isDeleted, long id) {
        if (view == null) return;
        view.setProgressIndicator(false);
        view.notifyList(BaseHistoryFragment.ACTION_DELETE, id);
    }

    public void onDestroy() {
        // Only the interactor is disposed; the view reference stays set.
        if (interactor != null) {
            interactor.dispose();
        }
    }

    @Override
    public void onCancelBuying(boolean isCancelled, long id) {

    }

    @Override
    public void onError(WalletException exception) {
        if (view == null) return;
        view.error(exception);
        // Switches to the empty state only when no list has been received yet.
        if (invoices == null || invoices.size() == 0) {
            view.showEmptyList();
        }
    }

    @Override
    public void onReceivedHistory(ArrayList<ExchangeHistory> exchangeHistories) {
        if (view == null) return;
        // The view is updated before invoices is replaced, and each new batch replaces the old one
        // rather than being appended, so the pivot follows the latest batch.
        view.showHistory(exchangeHistories);
        invoices = exchangeHistories;
    }

    @Override
    public void onUpdateInvoice(boolean isUpdated, long id) {
        if (view == null) return;
        view.setProgressIndicator(false);
        view.notifyList(BaseHistoryFragment.ACTION_UPDATE, id);
    }

    private void initialize() {

    }

    public void setRequestModelData(int startIndex, int requestType, int pageSize, int status) {
        this.startIndex = startIndex;
        this.requestType = requestType;
        this.pageSize = pageSize;
        this.historyFilter = status;
    }

    public void updateInvoiceStatus(long id) {
        view.setProgressIndicator(true);
        interactor.updateInvoiceStatus(id, this);
    }
}
