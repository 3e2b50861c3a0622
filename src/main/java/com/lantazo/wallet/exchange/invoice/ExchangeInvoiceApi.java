/*
 * Contract for sales-invoice work: creating and updating a sale, deleting an invoice, changing its
 * status, cancelling a purchase, and reading paged history. Every call returns at once, and
 * results arrive later through a callback. InvoiceCallback serves create and update.
 * ExchangeActionCallback serves delete, status, cancel and history. dispose ends the use of an
 * instance.
 */
package com.lantazo.wallet.exchange.invoice;

import androidx.annotation.NonNull;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.exchange.sale.SaleInfo;

import java.util.ArrayList;

public interface ExchangeInvoiceApi {

    void saveSaleInfo(@NonNull SaleInfo saleInfo, @NonNull InvoiceCallback callback);
    void updateSalesInvoice(@NonNull SaleInfo saleInfo, @NonNull InvoiceCallback callback);
    void deleteExchangeInvoice(int type, long id, @NonNull ExchangeActionCallback callback);
    void updateInvoiceStatus(long id, @NonNull ExchangeActionCallback callback);
    void cancelBuying(long id, @NonNull ExchangeActionCallback callback);
    void getExchangeHistory(int type, int offset, int limit, int statusInfo, ExchangeActionCallback callback);
    void dispose();

    interface InvoiceCallback {
        void onCreateInvoice(String msg);
        void onUpdateInvoice(SaleInfo saleInfo);
        void onError(WalletException exception);
    }

    interface ExchangeActionCallback {
        void onDeleteInvoice(boolean isDeleted, long invoiceId);
        void onUpdateInvoice(boolean isUpdatedStatus, long invoiceId);
        void onCancelBuying(boolean isCanceledBuying, long invoiceId);
        void onReceivedHistory(ArrayList<ExchangeHistory> exchangeHistoryArrayList);
        void onError(WalletException exception);
    }

}
