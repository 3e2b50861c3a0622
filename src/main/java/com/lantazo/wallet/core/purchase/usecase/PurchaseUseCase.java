/*
 * Runs a purchase through a PurchaseDataSource and adapts its replies to the UseCase result types.
 * executeUseCase passes this object as the data-source callback; onSuccess wraps the server
 * message in a Result, while onError forwards the WalletException unchanged. The Request's
 * SaleDetails is what the data source sends.
 */
package com.lantazo.wallet.core.purchase.usecase;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.payment.usecase.PurchaseDataSource;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.coinsale.usecase.UseCase;

public class PurchaseUseCase extends UseCase<PurchaseUseCase.Request, PurchaseUseCase.Result, WalletException>
        implements PurchaseDataSource.Callback {

    PurchaseDataSource dataSource;

    public PurchaseUseCase(PurchaseDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void dispose() {
        dataSource.dispose();
    }

    public void executeUseCase() {
        // requestValues must already hold a Request, since its saleDetails is read here.
        dataSource.getPurchaseResponse(requestValues.saleDetails, this);
    }

    @Override
    public void onError(WalletException error) {
        callback.onError(error);
    }

    @Override
    public void onSuccess(String message) {
        callback.onSuccess(new Result(message));
    }

    public static final class Request {

        private final SaleDetails saleDetails;

        public Request(SaleDetails saleDetails) {
            this.saleDetails = saleDetails;
        }
    }

    public static final class Result {
        private final String result;

        public Result(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }
}
