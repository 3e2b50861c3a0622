/*
 * Drives the coin exchange home screen: it loads the user's wallet balance, a paged list of coins
 * offered for sale, payment methods, the coin sell config and the currency list, and pushes
 * results to a CoinExchangeHomeView. Collaborators come in through setters, initialize must run
 * next to attach the callbacks, and loadAllData then starts the requests. The sale list is paged
 * by the lastSellId cursor, where 0 means the first page, and noMoreCoinsForSale stops paging; a
 * filter change or a resume after onStop resets both. Of the user actions, only sendBuyRequest
 * starts a request; the others hand off to the view.
 */
package com.lantazo.wallet.coinexchange.home.presentation;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinexchange.charge.CoinExchangeCharge;
import com.lantazo.wallet.coinsale.model.CoinSale;
import com.lantazo.wallet.coinsale.model.CoinSaleSortType;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.coinsale.usecase.CoinsForSaleUseCase;
import com.lantazo.wallet.coinsale.usecase.UseCase;
import com.lantazo.wallet.coinsale.usecase.WalletInfoUseCase;
import com.lantazo.wallet.coinsale.repository.CurrencyListRepository;
import com.lantazo.wallet.coinsale.repository.LocalDataReceiver;
import com.lantazo.wallet.coinsale.repository.ReceivedDataListener;
import com.lantazo.wallet.coinsell.CoinSellConfig;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;
import com.lantazo.wallet.coinsell.PendingCoinRequests;
import com.lantazo.wallet.currency.CountryCurrency;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.payment.request.PaymentMethodRepository;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.core.purchase.usecase.PurchaseUseCase;
import com.lantazo.wallet.model.ProductStatus;

import java.util.ArrayList;
import java.util.List;

public class CoinExchangeHomePresenter {

    /**
     * Must be set before initialize, which builds the first wallet request from it.
     */
    private long userId = 0;

    private CoinSaleSortType coinsForSaleFilter = CoinSaleSortType.BY_DATE;
    private boolean ascending = true;
    private int pageSize = 10;
    /**
     * Paging cursor sent with each sale request: the sellId of the last offer held, or 0 to ask
     * for the first page.
     */
    private long lastSellId = 0;
    private List<CoinSale> coinsForSale = new ArrayList<>();
    /**
     * Set when the server answers with one of the reason codes checked in CoinsForSaleCallback;
     * loadCoinsForSale then does nothing until a filter change or a resume clears it.
     */
    boolean noMoreCoinsForSale = false;
    /**
     * Placeholder until the first successful wallet response replaces it; sellCoins and
     * convertCoin read whatever is held at the time.
     */
    public UserWalletInfo userWalletInfo = new UserWalletInfo(0, 0, 0);

    WalletInfoUseCase userWalletUseCase;
    CoinsForSaleUseCase coinsForSaleUseCase;
    private PurchaseUseCase coinPurchaseInfoUseCase;
    PaymentMethodsCallback paymentMethodsCallback;
    CoinExchangeHomeView view;
    List<PaymentMethod> userPaymentMethods;
    PaymentMethodServiceImpl paymentMethodRepository;
    CurrencyListCallback currencyListCallback;
    private boolean wasStopped = false;
    /**
     * The purchase last sent by sendBuyRequest, shown again by BuyCoinCallback when the purchase
     * succeeds.
     */
    private SaleDetails pendingPurchase;


    CoinExchangeCharge coinExchangeRepository;
    CoinExchangeCharge.ChargeCallback coinExchangeChargeCallback;

    CurrencyListRepository currencyListRepository;


    LocalDataReceiver localDataRepository;

    public void setGetUserWalletInfo(WalletInfoUseCase userWalletUseCase) {
        this.userWalletUseCase = userWalletUseCase;
    }

    public void setGetCoinsForSale(CoinsForSaleUseCase coinsForSaleUseCase) {
        this.coinsForSaleUseCase = coinsForSaleUseCase;
    }

    public void setCoinPurchaseInfo(PurchaseUseCase coinPurchaseInfoUseCase) {
        this.coinPurchaseInfoUseCase = coinPurchaseInfoUseCase;
    }

    public void setView(CoinExchangeHomeView view) {
        this.view = view;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    public void setPaymentMethodRepository(PaymentMethodServiceImpl paymentMethodRepository) {
        this.paymentMethodRepository = paymentMethodRepository;
    }

    public void setLocaldataRepository(LocalDataReceiver localDataRepository) {
        this.localDataRepository = localDataRepository;
    }

    public void setCoinExchangeRepository(CoinExchangeCharge coinExchangeRepository) {
        this.coinExchangeRepository = coinExchangeRepository;
    }

    public void setCurrencyListRepository(CurrencyListRepository currencyListRepository) {
        this.currencyListRepository = currencyListRepository;
    }

    /**
     * Every use case and repository setter must have been called first, or this throws on a null
     * field; loadAllData and the load methods in turn rely on the callbacks created here.
     */
    public void initialize() {
        userWalletUseCase.setUseCaseCallback(new UserWalletCallback());
        coinsForSaleUseCase.setUseCaseCallback(new CoinsForSaleCallback());


        userWalletUseCase.setRequestValues(new WalletInfoUseCase.WalletInfoParams(userId));

        paymentMethodsCallback = new PaymentMethodsCallback();
        coinPurchaseInfoUseCase.setUseCaseCallback(new BuyCoinCallback());

        coinExchangeChargeCallback = new CoinExchangeChargeCallback();

        localDataRepository.setReceivedCallback(new ReceivedDataCallback());
        currencyListCallback = new CurrencyListCallback();
    }

    /**
     * Fires the sell config, currency list, payment method, wallet and sale list requests in that
     * order; their results arrive through the callbacks created in initialize.
     */
    public void loadAllData() {
        coinExchangeRepository.coinExchangeCharge(coinExchangeChargeCallback);
        currencyListRepository.getCurrencyList(currencyListCallback);
        loadPaymentMethods();
        loadUserWalletInfo();
        loadCoinsForSale();
    }

    public void loadCoinsForSale() {
        if (!noMoreCoinsForSale) {
            // Sends the current sort type, direction, page size of 10 and cursor, so a lastSellId
            // of 0 fetches the first page.
            CoinsForSaleUseCase.CoinsForSaleParams p = new CoinsForSaleUseCase.CoinsForSaleParams(coinsForSaleFilter, ascending, pageSize, lastSellId);
            coinsForSaleUseCase.setRequestValues(p);
            coinsForSaleUseCase.executeUseCase();
        }
    }

    public void loadPaymentMethods() {
        paymentMethodRepository.getPaymentMethods(paymentMethodsCallback);
    }

    public void loadUserWalletInfo() {
        WalletInfoUseCase.WalletInfoParams p = new WalletInfoUseCase.WalletInfoParams(userId);
        userWalletUseCase.setRequestValues(p);
        userWalletUseCase.executeUseCase();
    }

    /**
     * First-page path: the held list is emptied and refilled, the view gets the whole list, and
     * the cursor moves to the last offer's sellId. An empty result leaves the cursor at 0, so the
     * next load asks for the first page again.
     */
    private void replaceCoinsForSale(List<CoinSale> newCoinsForSale) {
        coinsForSale.clear();
        addNewCoins(newCoinsForSale);
        view.showCoinsForSale(coinsForSale);

        if (!coinsForSale.isEmpty()) {
            lastSellId = coinsForSale.get(coinsForSale.size() - 1).getSellId();
        }

    }

    /**
     * Next-page path: only offers not already held are added. With 10 held and 4 new ones, the
     * view gets the list with a start of 11 and a count of 4, and the cursor moves to the 14th
     * offer's sellId; if every offer is a duplicate, neither the view nor the cursor changes.
     */
    private void appendCoinsForSale(List<CoinSale> newCoinsForSale) {
        int oldTotalItemCount = coinsForSale.size();
        int newItemCount = addNewCoins(newCoinsForSale);
        if (newItemCount > 0) {
            view.showCoinsForSale(coinsForSale, oldTotalItemCount + 1, newItemCount);

            if (!coinsForSale.isEmpty()) {
                lastSellId = coinsForSale.get(coinsForSale.size() - 1).getSellId();
            }
        }
    }

    /**
     * Dedups by CoinSale.equals through a linear contains, so repeats inside newCoins are dropped
     * too; the return value counts only the offers actually added.
     */
    private int addNewCoins(List<CoinSale> newCoins) {
        int newItemCount = 0;

        for (CoinSale newCoin : newCoins) {
            if (!coinsForSale.contains(newCoin)) {
                coinsForSale.add(newCoin);
                newItemCount++;
            }
        }
        return newItemCount;
    }

    /**
     * Copies the offer's fields into a new SaleDetails; its status is left for sendBuyRequest to
     * set.
     */
    private SaleDetails toPurchaseRequest(CoinSale coinSaleInfo) {
        SaleDetails purchaseRequest = new SaleDetails();
        purchaseRequest.setSellId(coinSaleInfo.getSellId());
        purchaseRequest.setAmount(coinSaleInfo.getCoinAmount());
        purchaseRequest.setPrice(coinSaleInfo.getPrice());
        purchaseRequest.setCurrencyType(coinSaleInfo.getCurrencyType());
        purchaseRequest.setCurrencyISo(coinSaleInfo.getCurrencyISO());
        purchaseRequest.setPaymentMethodTypes(coinSaleInfo.getPaymentMethodTypes());
        purchaseRequest.setRequestTimestamp(coinSaleInfo.getRequestTimestamp());
        return purchaseRequest;
    }

    /**
     * Choosing the current type again does nothing. Otherwise the cursor and paging flag reset and
     * the total is zeroed; the held list is not cleared here but is replaced when the first-page
     * result arrives, since lastSellId is then 0.
     */
    public void onCoinsForSaleFilterChange(CoinSaleSortType type) {
        if (coinsForSaleFilter != type) {
            coinsForSaleFilter = type;
            lastSellId = 0;
            noMoreCoinsForSale = false;
            view.setCoinForSaleTotalResult(0);
            loadCoinsForSale();
        }
    }


    public void onDestroy() {
        userWalletUseCase.dispose();
        coinsForSaleUseCase.dispose();
        paymentMethodRepository.dispose();
        currencyListRepository.dispose();
        localDataRepository.dispose();
        coinExchangeRepository.dispose();
    }

    /**
     * Acts only after onStop: it drops the held list, shows it empty at once, resets paging and
     * the total, and reloads the wallet and the first page of offers; a resume with no prior stop
     * does nothing.
     */
    public void onResume() {
        if (wasStopped) {
            lastSellId = 0;
            wasStopped = false;
            noMoreCoinsForSale = false;
            coinsForSale.clear();
            view.showCoinsForSale(coinsForSale);
            view.setCoinForSaleTotalResult(0);
            loadUserWalletInfo();
            loadCoinsForSale();
        }
    }


    public void onStop() {
        wasStopped = true;
    }


    /**
     * Marks the purchase as requested and runs the purchase use case with the progress dialog
     * shown; BuyCoinCallback removes the dialog on either outcome.
     */
    public void sendBuyRequest(SaleDetails purchaseInfo) {
        view.showDialog();
        purchaseInfo.setStatus(ProductStatus.PURCHASE_REQUESTED);
        coinPurchaseInfoUseCase.setRequestValues(new PurchaseUseCase.Request(purchaseInfo));
        coinPurchaseInfoUseCase.executeUseCase();
        pendingPurchase = purchaseInfo;
    }

    /**
     * Sends nothing: it converts the offer and hands it to the view to show the buy step.
     */
    public void buy(CoinSale coinSaleInfo) {
        SaleDetails purchaseInfo = toPurchaseRequest(coinSaleInfo);
        view.showCoinBuy(purchaseInfo);
    }

    public void convertCoin() {
        view.showCoinConvert(userWalletInfo);
    }

    public void exchangeHistory() {
        view.showMyExchangeHistory();
    }

    /**
     * Does nothing until the coin sell config has been stored in the shared holder; then the held
     * available coins are compared with the configured minimum, and a balance below it shows the
     * insufficient balance view instead of the sell screen.
     */
    public void sellCoins() {
        if (CoinSellConfigHolder.coinSellConfig == null)
            return;

        if (userWalletInfo.getAvailableCoins() < CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSaleWithPercentage()) {
            view.showInsufficientBalance(userWalletInfo);
        } else {
            view.showSellCoins();
        }
    }


    /**
     * Null until the payment method request succeeds; a failed request leaves it null, since that
     * callback's onError does nothing.
     */
    public List<PaymentMethod> getUserPaymentMethods() {
        return userPaymentMethods;
    }


    private class UserWalletCallback implements UseCase.UseCaseCallback<WalletInfoUseCase.WalletInfoResult, WalletException> {

        @Override
        public void onError(WalletException ex) {
            view.onError(CoinExchangeRequestType.USERWALLET, ex.getServerMessage());
        }

        @Override
        public void onSuccess(WalletInfoUseCase.WalletInfoResult result) {
            // Kept so later sell and convert actions use the latest balance.
            userWalletInfo = result.getUserWalletInfo();
            view.showUserWalletInfo(userWalletInfo);
        }
    }

    private class CoinsForSaleCallback implements UseCase.UseCaseCallback<CoinsForSaleUseCase.CoinsForSaleResult, WalletException> {
        /**
         * Any other error is dropped without telling the view, and paging stays open so a later
         * load can retry.
         */
        @Override
        public void onError(WalletException ex) {
            // After these reason codes no further coins for sale are requested
            if (ex.getServerReasonCode() == 18 ||
                    ex.getServerReasonCode() == 304) {
                noMoreCoinsForSale = true;
                view.onError(CoinExchangeRequestType.COINSFORSALE, ex.getServerMessage());
            }
        }

        @Override
        public void onSuccess(CoinsForSaleUseCase.CoinsForSaleResult result) {
            // A cursor of 0 means this answers a first-page request, so the total is shown and the
            // list replaced; any other cursor appends.
            if (lastSellId == 0) {
                view.setCoinForSaleTotalResult(result.getTotalResult());
                replaceCoinsForSale(result.getCoinForSales());
            } else {
                appendCoinsForSale(result.getCoinForSales());
            }
        }
    }

    private class PaymentMethodsCallback implements PaymentMethodRepository.PaymentMethodsCallback {
        @Override
        public void onSuccess(List<PaymentMethod> paymentMethods) {
            userPaymentMethods = paymentMethods;
        }

        @Override
        public void onError(WalletException exception) {
        }
    }


    private class BuyCoinCallback implements UseCase.UseCaseCallback<PurchaseUseCase.Result, WalletException> {

        @Override
        public void onError(WalletException ex) {
            view.removeDialog();
            view.onError(CoinExchangeRequestType.BUYCOIN, ex.getServerMessage());
        }

        @Override
        public void onSuccess(PurchaseUseCase.Result result) {
            view.removeDialog();
            view.showBuySuccessMessage(result.getResult());
            // Shows the stored pendingPurchase rather than anything from the result.
            view.showPurchase(pendingPurchase);
            pendingPurchase.setStatus(ProductStatus.PURCHASE_REQUESTED);
        }
    }

    private class ReceivedDataCallback implements ReceivedDataListener {
        @Override
        public void onDataReceived(int actionId, Object data) {
            // This local data action closes the screen
            if (actionId == 6011) {
                view.finishActivity();
            }
        }
    }

    private class CoinExchangeChargeCallback implements CoinExchangeCharge.ChargeCallback {

        @Override
        public void onSuccess(CoinSellConfig coinSellConfig) {
            // Stored in a static holder, which sellCoins reads; a failed request leaves the holder
            // as it was, so sellCoins keeps returning early.
            CoinSellConfigHolder.coinSellConfig = coinSellConfig;
        }

        @Override
        public void onError(WalletException error) {

        }
    }

    private class CurrencyListCallback implements CurrencyListRepository.CurrencyListCallback {

        @Override
        public void onSuccess(List<CountryCurrency> countryCurrencies) {
            // The currency list goes into a static field of PendingCoinRequests, replacing
            // whatever list it held.
            PendingCoinRequests.pendingCoinRequests = countryCurrencies;
        }
    }
}
