/*
 * Shows the coin-exchange home screen: the user's coin balances, a paged list of coins offered for
 * sale, and entry points to convert, sell, view history and sort the list. onCreate builds the
 * action bar and views first, then wires a presenter with its use cases and repositories and asks
 * it to load everything. The presenter answers through this class's view methods, and most of them
 * post their work with runOnUiThread because they may be called off the main thread. Scrolling
 * asks the presenter for more sale items, the filter sheet tells it which sort order to use, and
 * lifecycle events are forwarded to it.
 */
package com.lantazo.wallet.coinexchange.home.presentation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.RingidVersionActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import com.lantazo.wallet.coinexchange.buy.presentation.CoinPurchaseActivity;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.MyExchangeHistoryActivity;
import com.lantazo.wallet.coinexchange.sell.presentation.WalletCoinsSellActivity;
import com.lantazo.wallet.coinsale.model.CoinSale;
import com.lantazo.wallet.coinsale.model.CoinSaleSortType;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.coinsale.repository.CoinSaleRepositoryImpl;
import com.lantazo.wallet.coinsale.repository.CurrencyListRepositoryImpl;
import com.lantazo.wallet.coinsale.repository.LocalDataReceiver;
import com.lantazo.wallet.coinsale.repository.WalletInfoRepositoryImpl;
import com.lantazo.wallet.coinsale.usecase.CoinsForSaleUseCase;
import com.lantazo.wallet.coinsale.usecase.WalletInfoUseCase;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;
import com.lantazo.wallet.coinexchange.charge.CoinExchangeChargeImpl;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.core.payment.usecase.PurchaseRemoteDataSource;
import com.lantazo.wallet.core.purchase.usecase.PurchaseUseCase;
import com.lantazo.wallet.helper.CoinConversionLauncher;
import com.lantazo.wallet.model.ProductStatus;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;

import app.friends.UserHelper;

import java.util.List;

/**
 * Acts as the presenter's view and as the shared click handler for the convert, sell, transactions
 * and filter texts.
 */
public class CoinExchangeHomeActivity extends LocalizedActivity implements CoinExchangeHomeView, View.OnClickListener {
    private ImageView backButton;
    private TextView actionBarTitle;
    private ImageView moreOptionsButton;

    private TextView convertCoinText;
    private TextView sellCoinText;
    private TextView transactionsText;
    private TextView totalCoinText;
    private TextView myCoinText;
    private TextView giftCoinText;
    private TextView coinForSaleTotalResultText;
    private TextView filterText;

    private RecyclerView coinsRecyclerView;
    private CoinExchangeAdapter coinExchangeAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Gates paging: onLoadMore only requests another page while isPackedIdReseted() returns true.
     */
    private SequenceTracker sequenceManager;
    private EndlessScrollListener loadMoreListener;
    /**
     * Created in initPresenter, so it is null until onCreate reaches that step; every click and
     * view callback assumes it exists.
     */
    private CoinExchangeHomePresenter presenter;
    private BuyButtonListener buyButtonListener;

    private BottomSheetDialog filterDialog;
    private Button applyButton, clearButton;
    private RadioGroup filterRadioGroup;
    private FilterClickListener filterClickListener;
    /**
     * Set back to null after a dismiss, so a second dismiss call finds nothing to close.
     */
    private ProgressDialog progressDialog;

    /**
     * Dismisses only a dialog that is still showing. Any exception from dismiss is swallowed, so a
     * late call during teardown does not crash the screen.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds each collaborator and injects it through setters. The view is attached and initialize
     * is called before the user id and charge repository are set. loadAllData comes last so that
     * every collaborator is in place before the first request goes out. The action code arrays are
     * passed to the payment service and local data receiver as given.
     */
    private void initPresenter() {
        int[] paymentActions = new int[]{1205};
        int[] localDataActions = new int[]{6011};

        WalletInfoRepositoryImpl walletInfoRepository = new WalletInfoRepositoryImpl();
        WalletInfoUseCase userWalletInfoUseCase = new WalletInfoUseCase(walletInfoRepository);

        CoinSaleRepositoryImpl coinSaleRepository = new CoinSaleRepositoryImpl();
        CoinsForSaleUseCase coinsForSaleUseCase = new CoinsForSaleUseCase(coinSaleRepository);

        PaymentMethodServiceImpl paymentMethodService = new PaymentMethodServiceImpl(paymentActions);

        CoinExchangeChargeImpl coinExchangeCharge = new CoinExchangeChargeImpl();

        PurchaseRemoteDataSource purchaseRemoteDataSource = new PurchaseRemoteDataSource();
        PurchaseUseCase purchaseUseCase = new PurchaseUseCase(purchaseRemoteDataSource);

        LocalDataReceiver localDataReceiver = new LocalDataReceiver(localDataActions);
        CurrencyListRepositoryImpl currencyListRepository = new CurrencyListRepositoryImpl();

        presenter = new CoinExchangeHomePresenter();
        presenter.setGetUserWalletInfo(userWalletInfoUseCase);
        presenter.setGetCoinsForSale(coinsForSaleUseCase);
        presenter.setPaymentMethodRepository(paymentMethodService);
        presenter.setLocaldataRepository(localDataReceiver);
        presenter.setCoinPurchaseInfo(purchaseUseCase);
        presenter.setCurrencyListRepository(currencyListRepository);

        presenter.setView(this);
        presenter.initialize();

        // The user's table id is read from the shared user helper using the application context.
        presenter.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());

        presenter.setCoinExchangeRepository(coinExchangeCharge);

        presenter.loadAllData();
    }

    /**
     * Back closes the screen; the ellipsis icon is made visible and opens the about screen.
     */
    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionBarTitle = findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getString(R.string.wallet_coin_exchange));

        moreOptionsButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionsButton.setImageResource(R.drawable.circle_ellipsis);
        moreOptionsButton.setVisibility(View.VISIBLE);
        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAboutScreen();
            }
        });
    }

    /**
     * Binds the summary texts and routes their clicks to onClick. Sets up the list with its
     * adapter, buy listener and endless-scroll listener. Builds the filter bottom sheet once, so
     * later opens reuse the same dialog and radio state.
     */
    private void initViews() {
        totalCoinText = findViewById(R.id.total_coin_tv);
        myCoinText = findViewById(R.id.coin_exchange_my_coin_tv);
        giftCoinText = findViewById(R.id.coin_exchange_gift_coin_tv);
        coinForSaleTotalResultText = findViewById(R.id.coin_for_sale_total_result);
        filterText = findViewById(R.id.coin_exchange_filter);
        convertCoinText = findViewById(R.id.convert_coin_tv);
        sellCoinText = findViewById(R.id.sell_coin_tv);
        transactionsText = findViewById(R.id.transactions_tv);

        convertCoinText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        sellCoinText.setOnClickListener(this);
        transactionsText.setOnClickListener(this);

        // Shows a count of zero until the presenter reports the real total. This runs on the main
        // thread already, so runOnUiThread applies it at once.
        setCoinForSaleTotalResult(0);

        coinsRecyclerView = findViewById(R.id.coin_exchange_recycler);
        coinExchangeAdapter = new CoinExchangeAdapter();
        buyButtonListener = new BuyButtonListener();
        // Buy taps on a row go to BuyButtonListener, which hands the chosen sale to the presenter.
        coinExchangeAdapter.setBuyButtonClickLister(buyButtonListener);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        coinsRecyclerView.setLayoutManager(layoutManager);

        coinsRecyclerView.setAdapter(coinExchangeAdapter);

        sequenceManager = new SequenceTracker();

        // Lasts 15 seconds and ticks every 5 seconds. On a tick with no connection it clears the
        // scroll listener's paging state, resets the tracker's sequences and cancels itself. When
        // it runs to the end it does the same reset. loadMoreListener is assigned below, but it is
        // read only inside these callbacks, after construction.
        CountDownTimer countDownTimer = new CountDownTimer(15 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    loadMoreListener.clearPreviousData();
                    sequenceManager.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                loadMoreListener.clearPreviousData();
                sequenceManager.resetSequencesWithPacketId();
            }
        };
        // The page number is not used; the presenter decides what comes next. Without a
        // connection, or while the tracker is not reset, the listener's previous paging state is
        // cleared instead of sending a request.
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (NetworkUtils.isConnectedToInternet(App.getContext()) && sequenceManager.isPackedIdReseted()) {
                    presenter.loadCoinsForSale();
                } else {
                    clearPreviousData();
                }
            }
        };
        coinsRecyclerView.addOnScrollListener(loadMoreListener);

        filterClickListener = new FilterClickListener();
        filterDialog = new BottomSheetDialog(this);
        // Inflated without a parent because the bottom sheet supplies its own container through
        // setContentView.
        View filterView = getLayoutInflater().inflate(R.layout.wallet_coin_for_sale_filter_bottom_sheet, null);

        applyButton = filterView.findViewById(R.id.filter_apply_btn);
        applyButton.setOnClickListener(filterClickListener);
        clearButton = filterView.findViewById(R.id.filter_clear_btn);
        clearButton.setOnClickListener(filterClickListener);

        // Read when Apply is pressed, and reset to the date option by Clear.
        filterRadioGroup = filterView.findViewById(R.id.coinForSaleFilterRadioGroup);

        filterDialog.setContentView(filterView);
    }

    /**
     * Opens the about screen with the extra "fromabout" set to 5, reusing it if it is already on
     * top. onActivityResult only acts on request codes 5999 and 11, so a result from this request
     * code is not used.
     */
    private void openAboutScreen() {
        Intent intent = new Intent(this, RingidVersionActivity.class);
        intent.putExtra("fromabout", 5);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 500);
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    private void showProgressDialog() {
        // The show call passes cancelable as false, and the next line then allows the dialog to be
        // cancelled by a touch outside it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.response_waiting), true, false);
        progressDialog.setCanceledOnTouchOutside(true);
        // Replaces the default spinner with the app's own progress drawable.
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * A successful result from request code 5999 or 11 carries the updated payment method list
     * under "payment_method_added". That list replaces the presenter's copy, which showSellCoins
     * later passes on. A missing list leaves the presenter's copy unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 5999
            || requestCode == 11)) {

            List userPaymentMethods = (List) data.getSerializableExtra("payment_method_added");
            if (userPaymentMethods != null) {
                presenter.userPaymentMethods = userPaymentMethods;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coin_exchange_filter:
                // Opens the sheet only when it is not already visible, so repeated taps do not
                // stack it.
                if (!filterDialog.isShowing())
                    filterDialog.show();
                break;

            case R.id.convert_coin_tv:
                presenter.convertCoin();
                break;

            case R.id.sell_coin_tv:
                presenter.sellCoins();
                break;

            case R.id.transactions_tv:
                presenter.exchangeHistory();
                break;
        }
    }

    /**
     * Order matters: initViews must run before initPresenter, because loadAllData may report back
     * at once and write to the adapter and text views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_coin_exchange);

        initActionBar();

        initViews();

        initPresenter();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, while the activity is still in a valid state, and
        // super.onDestroy runs after it.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onError(final CoinExchangeRequestType requestType, final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only errors from buy requests are shown, as a toast. Errors of every other
                // request type are dropped here.
                if (requestType.equals(CoinExchangeRequestType.BUYCOIN)) {
                    Toast.makeText(CoinExchangeHomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void removeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void setCoinForSaleTotalResult(final int totalResults) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The total is inserted into a format string resource, for example 12 gives that
                // string with 12 filled in.
                coinForSaleTotalResultText.setText(getString(R.string.coin_for_sale_total_result, totalResults));
            }
        });
    }

    @Override
    public void showBuySuccessMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoinExchangeHomeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showCoinBuy(SaleDetails saleDetails) {
        // A null sale does nothing. A sale whose status code equals PURCHASE_REQUESTED opens the
        // exchange history at index 0 instead of asking again. Any other status falls through to
        // the confirmation dialog.
        if (saleDetails == null || saleDetails.getStatus().code == ProductStatus.PURCHASE_REQUESTED.code) {
            if (saleDetails != null && saleDetails.getStatus().code == ProductStatus.PURCHASE_REQUESTED.code) {
                MyExchangeHistoryActivity.startActivity(CoinExchangeHomeActivity.this, presenter.userWalletInfo, 0);
            }
            return;
        }
        // A final copy, so the confirm listener can capture the sale.
        final SaleDetails finalSaleDetail = saleDetails;
        DialogUtils.showDialogWithDoubleBtn(this,
                getResources().getString(R.string.wallet_coin_purchase_confirmation),
                Html.fromHtml(getString(R.string.wallet_coin_purchase_confirmation_message, CoinSellConfigHolder.coinSellConfig.getBuyerLockedCoinAmountInPercentage())),
                getString(R.string.cancel),
                getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only Confirm sends the buy request; the Cancel listener does nothing
                        // itself.
                        presenter.sendBuyRequest(finalSaleDetail);
                    }
                }, false);
    }

    @Override
    public void showCoinConvert(UserWalletInfo userWalletInfo) {
        // Passes the gift coin balance and the minimum gift amount for conversion to the
        // conversion screen.
        CoinConversionLauncher.startWalletCoinConversionActivity(this, userWalletInfo.getGiftCoins(), userWalletInfo.getGiftCoinConversionMinValue());
    }

    /**
     * Used for later pages: the whole list is handed over but only the given range is reported as
     * inserted. startPosition and itemCount must match the items that were appended.
     */
    @Override
    public void showCoinsForSale(final List<CoinSale> coinList, final int startPosition, final int itemCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coinExchangeAdapter.setCoinExchangeList(coinList);
                // Only the appended range is announced. For example, growing a 10-item list to 20
                // uses startPosition 10 and itemCount 10, so the rows already on screen keep their
                // positions.
                coinExchangeAdapter.notifyItemRangeInserted(startPosition, itemCount);
            }
        });
    }

    @Override
    public void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    @Override
    public void showInsufficientBalance(UserWalletInfo userWalletInfo) {
        // Conversion is offered only when gift coins are above the conversion minimum. With a
        // minimum of 100, gift coins of 100 or 50 show a single Buy button, while 150 shows both
        // Convert and Buy.
        if (userWalletInfo.getGiftCoins() <= userWalletInfo.getGiftCoinConversionMinValue()) {
            final UserWalletInfo finalUserWalletInfo = userWalletInfo;
            DialogUtils.showDialogWithSingleBtn(this,
                    getString(R.string.insufficient_balance),
                    Html.fromHtml(getString(R.string.coin_exchange_insufficient_balance_message_buy, CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSaleWithPercentage())),
                    getString(R.string.buy_coin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the payment gateway with the user's available coin count and
                            // two false flags.
                            WalletPaymentGatewayActivity.startActivity(CoinExchangeHomeActivity.this, finalUserWalletInfo.getAvailableCoins(), false, false);
                        }
                    }, true);
        } else {
            final UserWalletInfo finalUserWalletInfo = userWalletInfo;
            DialogUtils.showDialogWithDoubleBtn(this,
                    getString(R.string.insufficient_balance),
                    Html.fromHtml(getString(R.string.coin_exchange_insufficient_balance_message_buy_convert, CoinSellConfigHolder.coinSellConfig.getMinCoinAmountForSaleWithPercentage())),
                    getString(R.string.convert_coin),
                    getString(R.string.buy_coin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reuses showCoinConvert, so this button goes to the same conversion
                            // screen as the Convert text.
                            showCoinConvert(finalUserWalletInfo);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WalletPaymentGatewayActivity.startActivity(CoinExchangeHomeActivity.this, finalUserWalletInfo.getAvailableCoins(), false, false);
                        }
                    }, true);
        }
    }

    @Override
    public void showMyExchangeHistory() {
        // Opens the history at index 0 for the wallet info the presenter currently holds, which
        // may still be null if it has not loaded yet.
        MyExchangeHistoryActivity.startActivity(CoinExchangeHomeActivity.this, presenter.userWalletInfo, 0);
    }

    @Override
    public void showPurchase(SaleDetails saleDetails) {
        CoinPurchaseActivity.startActivity(CoinExchangeHomeActivity.this, saleDetails);
    }

    @Override
    public void showSellCoins() {
        // The payment methods come from the presenter, including any list delivered back through
        // onActivityResult. No sale is preselected, so the first argument is null.
        WalletCoinsSellActivity.startActivity(CoinExchangeHomeActivity.this, null, presenter.getUserPaymentMethods(), presenter.userWalletInfo);
    }

    @Override
    public void showUserWalletInfo(final UserWalletInfo userWalletInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The total is the sum of available and gift coins; the two lines below show each
                // part on its own.
                totalCoinText.setText(userWalletInfo.getAvailableCoins() + userWalletInfo.getGiftCoins() + "");
                myCoinText.setText(userWalletInfo.getAvailableCoins() + "");
                giftCoinText.setText(userWalletInfo.getGiftCoins() + "");
            }
        });
    }

    /**
     * Used for a fresh first page, for example after a sort change. It clears the scroll
     * listener's paging state so load-more starts over, replaces the list and redraws every row.
     */
    @Override
    public void showCoinsForSale(final List<CoinSale> coinList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMoreListener.clearPreviousData();
                coinExchangeAdapter.setCoinExchangeList(coinList);
                coinExchangeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Forwards the tapped sale to the presenter, which chooses between the confirmation, purchase
     * and insufficient-balance paths.
     */
    private class BuyButtonListener implements CoinExchangeAdapter.BuyButtonClickListener {
        @Override
        public void onBuyButtonClick(CoinSale coinSale) {
            presenter.buy(coinSale);
        }
    }

    /**
     * Handles both buttons on the filter sheet and always closes the sheet afterwards.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == applyButton) {
                // Returns -1 when no option is checked, and that case falls through to price order
                // together with any id not matched below.
                int id = filterRadioGroup.getCheckedRadioButtonId();
                if (id == R.id.date_rb) {
                    presenter.onCoinsForSaleFilterChange(CoinSaleSortType.BY_DATE);
                } else if (id == R.id.coin_amount_rb) {
                    presenter.onCoinsForSaleFilterChange(CoinSaleSortType.BY_COIN_AMOUNT);
                } else {
                    presenter.onCoinsForSaleFilterChange(CoinSaleSortType.BY_PRICE);
                }
            } else {
                // Clear resets the radio group to the date option and asks for date order, the
                // same state a fresh sheet would apply.
                RadioButton radioButton = filterRadioGroup.findViewById(R.id.date_rb);
                radioButton.setChecked(true);
                presenter.onCoinsForSaleFilterChange(CoinSaleSortType.BY_DATE);
            }
            filterDialog.dismiss();
        }
    }
}
