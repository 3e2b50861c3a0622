/*
 * Loads one page of the user's exchange history and handles cancellations, going between a view
 * and an ExchangeInvoiceApi interactor. setRequestModelData stores the request parameters, then
 * loadHistory sends them with this presenter as the callback. Results come back through
 * onReceivedHistory, onError and onCancelBuying, each doing nothing once the view is null.
 * getPivotId reads the last loaded entry, and onDestroy releases the interactor.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.buy;

import androidx.annotation.NonNull;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApi;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import java.util.ArrayList;

public class ExchangeHistoryPresenter implements ExchangeInvoiceApi.ExchangeActionCallback {
    private ExchangeHistoryView view;
    private ExchangeInvoiceApi interactor;

    /**
     * Holds the currentPageIndex from setRequestModelData; every field stays 0 until that method
     * is called.
     */
    private int pivotPosition;
    private int sortOrder;
    private int pageSize;
    private int statusFilter;
    /**
     * Replaced as a whole by each received batch, not appended to.
     */
    private ArrayList<ExchangeHistory> invoices = new ArrayList<>();

    public ExchangeHistoryPresenter(ExchangeHistoryView view, @NonNull ExchangeInvoiceApi interactor) {
        this.view = view;
        this.interactor = interactor;
        init();
    }

    private void init() {

    }

    /**
     * Id of the last entry in the latest batch, or 0 when nothing has been loaded yet.
     */
    public long getPivotId() {
        long id = 0;
        if (invoices != null && invoices.size() != 0) {
            ExchangeHistory history = invoices.get(invoices.size() - 1);
            id = history.getId();
        }
        return id;
    }

    public void setRequestModelData(int currentPageIndex, int sortOrder, int pageSize, int statusFilter) {
        this.pivotPosition = currentPageIndex;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
        this.statusFilter = statusFilter;

    }

    public void cancelBuying(long id) {
        if (interactor != null) {
            interactor.cancelBuying(id, this);
        }
    }

    /**
     * Shows or hides the progress indicator from isVisible, then requests a page with the stored
     * parameters.
     */
    public void loadHistory(boolean isVisible) {
        view.setProgressIndicator(isVisible);
        interactor.getExchangeHistory(pivotPosition, sortOrder, pageSize, statusFilter, this);
    }

    @Override
    public void onError(WalletException error) {
        if (view == null) {
            return;
        }
        view.error(error);
        // The empty-list state is shown only when no entries are held, so an error does not clear
        // a list already shown.
        if (invoices == null || invoices.size() == 0) {
            view.showEmptyList();
        }
    }

    @Override
    public void onDeleteInvoice(boolean isSuccess, long id) {

    }

    @Override
    public void onCancelBuying(boolean isSuccess, long id) {
        if (view == null) {
            return;
        }
        // The row is removed only when isSuccess says the cancellation went through.
        if (isSuccess) {
            view.notifyList(1, id);
        }
    }

    @Override
    public void onUpdateInvoice(boolean isSuccess, long id) {

    }

    @Override
    public void onReceivedHistory(ArrayList<ExchangeHistory> invoices) {
        if(view==null){
            return;
        }
        view.showHistory(invoices);
        // Stored after showing, so getPivotId then reads the last entry of this batch.
        this.invoices = invoices;
    }

    /**
     * Only the interactor is released; the view reference is kept.
     */
    public void onDestroy() {
        if (interactor != null) {
            interactor.dispose();
        }
    }


}
