/*
 * Connects a caller to CoinSaleRepository for one coin-sale query. Callers set the request values
 * and the use-case callback on the UseCase base, then call executeUseCase; the repository reports
 * back to this object, which wraps a success into CoinsForSaleResult and passes errors through
 * unchanged.
 */
package com.lantazo.wallet.coinsale.usecase;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.CoinSale;
import com.lantazo.wallet.coinsale.model.CoinSaleSortType;
import com.lantazo.wallet.coinsale.repository.CoinSaleRepository;

import java.util.List;

public class CoinsForSaleUseCase extends UseCase<CoinsForSaleUseCase.CoinsForSaleParams,
        CoinsForSaleUseCase.CoinsForSaleResult, WalletException>
        implements CoinSaleRepository.CoinSaleCallback {

    private CoinSaleRepository repository;

    public CoinsForSaleUseCase(CoinSaleRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onSuccess(CoinSaleRepository.CoinSaleListData listData) {
        // Keeps the server total alongside the list.
        callback.onSuccess(new CoinsForSaleResult(listData.coinSales, listData.totalResult));
    }

    @Override
    public void onError(WalletException error) {
        callback.onError(error);
    }

    public void dispose() {
        repository.dispose();
    }

    public void executeUseCase() {
        // requestValues is passed as set, so setRequestValues must come first; setUseCaseCallback
        // must too, since the replies use callback.
        repository.getCoinsForSale(requestValues, this);
    }


    public static final class CoinsForSaleParams {

        CoinSaleSortType filterType;
        boolean desc;
        int limit;
        long pvtid;

        /**
         * Argument order is filterType, desc, limit, pvtid; they become the request's orderBy,
         * isDesc, lmt and pvtid fields.
         */
        public CoinsForSaleParams(CoinSaleSortType filterType, boolean desc, int limit, long pvtid) {
            this.filterType = filterType;
            this.limit = limit;
            this.desc = desc;
            this.pvtid = pvtid;
        }

        public CoinSaleSortType getCoinForSaleFilterType() {
            return filterType;
        }

        public int getLimit() {
            return limit;
        }

        public long getPvtid() {
            return pvtid;
        }

        public boolean isDesc() {
            return desc;
        }
    }

    public static final class CoinsForSaleResult {
        private final List<CoinSale> coinSales;
        private final int totalResult;

        public CoinsForSaleResult(List<CoinSale> coinSales, int totalResult) {
            this.coinSales = coinSales;
            this.totalResult = totalResult;
        }

        /**
         * Returns the same list the repository built, not a copy.
         */
        public List<CoinSale> getCoinForSales() {
            return coinSales;
        }

        public int getTotalResult() {
            return totalResult;
        }
    }
}
