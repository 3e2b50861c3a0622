/*
 * Runs the form for posting coins for sale, or for editing an existing sale. On the first
 * onCreateView it inflates the layout and looks up the owner's country from their dialing code. It
 * then reads the arguments, builds the invoice, payment method and currency sources, wires a
 * SellPresenter with this fragment as its SellView, and fills the form. saveSale turns the form
 * into a SaleInfo and hands it to the presenter: new sales go to verifySaleInfo and existing ones
 * to updateSale. The SellView callbacks show a confirmation dialog whose Confirm button calls
 * presenter.saveSale, report errors, or close the screen. Most callbacks post their UI work
 * through runOnUiThread and do nothing if activity is null. Form state such as currencyCode,
 * searchText and rootView is held in inherited fields.
 */
package com.lantazo.wallet.coinexchange.sell.presentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantazo.ring.CountryPicker;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.MyExchangeHistoryActivity;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.coinsale.repository.CurrencyListRepository;
import com.lantazo.wallet.coinsale.repository.CurrencyListRepositoryImpl;
import com.lantazo.wallet.coinsell.CoinSellConfigHolder;
import com.lantazo.wallet.coinsell.PendingCoinRequests;
import com.lantazo.wallet.currency.CountryCurrency;
import com.lantazo.wallet.currency.CurrencyPicker;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApi;
import com.lantazo.wallet.exchange.invoice.ExchangeInvoiceApiImpl;
import com.lantazo.wallet.exchange.sale.SaleInfo;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.payment.request.PaymentMethodRepository;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;

import app.friends.UserHelper;

import java.util.List;

public class SaleFragment extends BaseSellFragment implements SellView {

    /**
     * Extra key under which updateSalesInvoice sends the edited sale record back to the calling
     * activity with RESULT_OK.
     */
    public static String SALE_HISTORY_DTO_KEY = "sale_history_dto";

    private String logTag = "WalletSaleFragment";
    private SellPresenter presenter;
    private CurrencyListRepository walletInfoRepository;
    private UserWalletInfo userWalletInfo;

    /**
     * Non-null only when the arguments carry an existing sale, and this switches the screen to
     * edit mode. In edit mode the form is prefilled, the coin amount is locked, saveSale calls
     * updateSale and showCurrency leaves the currency alone.
     */
    private ExchangeHistory saleDto;
    private ExchangeInvoiceApi coinIdsSource;
    private PaymentMethodRepository paymentMethodSource;

    /**
     * Category id arrays handed to ExchangeInvoiceApiImpl and PaymentMethodServiceImpl when the
     * presenter is built.
     */
    private int[] saleCategoryIds = new int[]{1206, 1207};
    private int[] depositCategoryIds = new int[]{1205};

    private double coinSellConversionPercentage;

    public SaleFragment() {
        // Read once at construction and shown later in the confirmation message.
        // CoinSellConfigHolder.coinSellConfig must already be non-null when the fragment is
        // created.
        coinSellConversionPercentage = CoinSellConfigHolder.coinSellConfig.getCoinSellConversionInPercentage();
    }

    private void loadArguments() {
        // The fragment must have arguments set. Calling containsKey on a null Bundle throws.
        savedArguments = getArguments();

        if (savedArguments.containsKey(WalletCoinsSellActivity.EXTRA_HISTORY_DTO)) {
            saleDto = (ExchangeHistory) savedArguments.getSerializable(WalletCoinsSellActivity.EXTRA_HISTORY_DTO);
        }

        if (savedArguments.containsKey("payment_methods")) {
            // The list is stored unchecked in the inherited paymentMethods field, and onCreateView
            // passes it to showPaymentMethod.
            paymentMethods = (List<PaymentMethod>) savedArguments.getSerializable("payment_methods");
        }
    }

    private void bindSaleData() {
        // Sets defaults from the owner's country. The country name falls back to the short code,
        // searchText holds that code, and currencyCode holds the code's currency.
        if (this.countryInfo != null) {
            countryNameText.setText(this.countryInfo.getCountryName() == null ? this.countryInfo.getCountryShortCode() : this.countryInfo.getCountryName());
            searchText = this.countryInfo.getCountryShortCode();
            currencyCode = CurrencyPicker.getCurrencyDTO(searchText).getCurrencyIso();
            currencyText.setText(currencyCode);
        }

        // Cached pending currencies are used when there are any; otherwise the presenter is asked
        // to load them. For a new sale, either path can reach showCurrency, which replaces
        // currencyCode.
        if (PendingCoinRequests.pendingCoinRequests.size() > 0) {
            showCurrency(PendingCoinRequests.pendingCoinRequests);
        } else {
            presenter.loadCurrencyList();
        }

        // A new sale stops here. The rest prefills the form from the existing record and overrides
        // the defaults above.
        if (saleDto == null){
            return;
        }

        presenter.loadPaymentMethods();

        countryNameText.setText(CurrencyPicker.getCurrencyDTO(saleDto.getCountryIso()).getCountryName() == null ? saleDto.getCountryIso() : (CurrencyPicker.getCurrencyDTO(saleDto.getCountryIso()).getCountryName() + ""));
        currencyText.setText((saleDto.getCurrencyName() == null ? saleDto.getCurrencyIso() : saleDto.getCurrencyName()) + "");
        coinAmountEdit.setText(saleDto.getCoinAmount() + "");
        coinAmountEdit.setAlpha(0.4f);
        // The faded alpha plus TYPE_NULL keep an existing sale's coin amount from being typed
        // over, so only the price stays editable.
        coinAmountEdit.setInputType(InputType.TYPE_NULL);
        salePriceEdit.setText(saleDto.getProductPrice() + "");
        // Puts the cursor after the price text: a price of 25.5 gives "25.5", so the cursor lands
        // at 4.
        salePriceEdit.setSelection(String.valueOf(saleDto.getProductPrice()).length());

        // The sale's own country and currency replace the defaults, so saveSale sends them back
        // unchanged unless the user picks another currency.
        searchText = saleDto.getCountryIso();
        currencyCode = saleDto.getCurrencyIso();
    }

    private void showSaleConfirmation(Context context, SaleInfo sale, double conversionPercentage ){
        // Discard, a back press or a tap outside only dismisses the dialog. Only Confirm goes on
        // to save.
        final Dialog confirmDialog = new Dialog(context);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmDialog.setContentView(R.layout.video_call_dialog_with_button);
        TextView title = (TextView) confirmDialog.findViewById(R.id.tv_dialog_title);
        TextView message = (TextView) confirmDialog.findViewById(R.id.tv_message);
        TextView cancel = (TextView) confirmDialog.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) confirmDialog.findViewById(R.id.tv_turn_on);
        title.setText("Sale Confirmation");
        // With 500 coins and 2.0 the text reads "The amount 500, including the conversation charge
        // 2.0% , will be deducted...".
        message.setText("Thanks for posting a \"For Sale\" request. The amount " + sale
                .getCoinAmount() + ", including the conversation charge "+conversionPercentage+"% , will be deducted from your "
                + "Available Balance.");
        cancel.setText("Discard");
        ok.setText("Confirm");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }

                // Saves the same SaleInfo that was passed to showConfirmation, after the dialog is
                // gone.
                presenter.saveSale(sale);
            }
        });
        confirmDialog.show();
    }

    public static SaleFragment newInstance() {
        return new SaleFragment();
    }

    @Override
    public void createSaleInvoice(final String message) {
        // The callback can arrive after the fragment has lost its activity. It is then dropped.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                // A non-empty message is toasted first. Then the exchange history screen is opened
                // and this activity is finished.
                if (message != null && message.length() != 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                MyExchangeHistoryActivity.startActivity(SaleFragment.this.activity, null, 1);
                activity.finish();
            }
        });
    }

    @Override
    public void error(final WalletException exception) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                hideProgressDialog();
                if (exception != null && exception.getErrorMessage() != null) {
                    Toast.makeText(activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the currency holder reacts to clicks. The picker uses the same pending currency
        // list as bindSaleData, and the chosen code replaces currencyCode for saveSale, while
        // searchText keeps the country.
        switch (v.getId()) {
            case R.id.coin_sell_currency_holder: {
                CurrencyPicker.selectCurrency(activity, PendingCoinRequests.pendingCoinRequests
                        , new CurrencyPicker.CurrencySelectListener() {
                            @Override
                            public void onSelectCurrency(CountryCurrency countryCurrency) {
                                currencyText.setText(countryCurrency.getCurrencyIso());
                                currencyCode = countryCurrency.getCurrencyIso();
                            }
                        });
            }
            break;
            default: {
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When rootView is already set, the whole setup is skipped and the same view is returned,
        // so the presenter is built only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wallet_sell_fragment, container, false);
            activity = getActivity();
            String modile_dialing_code = UserHelper.getInstance(getContext()).getOwnerProfile().getMobileDialingCode();
            countryInfo = CountryPicker.getCountryDtoFromDialingCode(logTag, modile_dialing_code);
            // Arguments must be loaded before showPaymentMethod and bindSaleData use
            // paymentMethods and saleDto. The presenter must exist before bindSaleData calls it.
            loadArguments();
            initUI(rootView);
            coinIdsSource = new ExchangeInvoiceApiImpl(saleCategoryIds);
            paymentMethodSource = new PaymentMethodServiceImpl(depositCategoryIds);
            CurrencyListRepositoryImpl currencyListRepository = new CurrencyListRepositoryImpl();
            walletInfoRepository = currencyListRepository;
            presenter = new SellPresenter(coinIdsSource, paymentMethodSource, currencyListRepository, this, activity);
            // Only a value set through setUserWalletInfo before the first onCreateView reaches the
            // presenter. Later calls change only this field.
            presenter.setUserWalletInfo(userWalletInfo);
            // setup the presenter and all other data source stuff

            presenter.initialize();
            showPaymentMethod(paymentMethods);
            bindSaleData();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null if onCreateView never ran.
        if (presenter != null)
            presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress dialog so it is not left showing while the fragment is paused.
        this.hideProgressDialog();
        if (presenter != null)
            presenter.onPause();
    }

    /**
     * Reads the form into saleInfo. An empty or unreadable amount or price becomes -404 and is passed on as is.
     * The coin amount is parsed as a double and cut to a whole number: "12.9" gives 12.
     */
    public void saveSale() {
        String coinAmount = coinAmountEdit.getText().toString().trim();
        String price = salePriceEdit.getText().toString().trim();
        long coinCount = -404;
        if (TextUtils.isEmpty(coinAmount)) {
            coinCount = -404;
        } else {
            try {
                coinCount = (long) Double.parseDouble(coinAmount);
            } catch (NumberFormatException e) {
                coinCount = -404;
            }
        }

        double productPrice = -404;
        if (price.length() > 0) {
            try {
                productPrice = Double.parseDouble(price);
            } catch (NumberFormatException e) {
                productPrice = -404;
            }
        }
        // selectedPosition, currencyCode and searchText come from the inherited form state.
        // Example: amount "" and price "abc" give coinCount -404 and productPrice -404.
        saleInfo = new SaleInfo(selectedPosition, coinCount, productPrice, currencyCode, searchText);
        // A new sale goes to verification. An edit copies the record's id into the SaleInfo and
        // passes both the new values and the old record to updateSale.
        if (saleDto == null) {
            presenter.verifySaleInfo(saleInfo);
        } else {
            saleInfo.setSaleId(saleDto.getId());
            presenter.updateSale(saleInfo, saleDto);
        }
    }

    @Override
    public void setProgressIndicator(final boolean show) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The payment method warning icon is hidden whenever progress toggles.
                    // showErrorMessage type 3 is what shows it again.
                    paymentMethodIcon.setVisibility(View.GONE);
                    if (show) {
                        SaleFragment.this.showProgressDialog();
                    } else
                        SaleFragment.this.hideProgressDialog();
                }
            });
        }
    }

    /**
     * Must be called before the first onCreateView to take effect on the presenter.
     */
    public void setUserWalletInfo(UserWalletInfo userWalletInfo) {
        this.userWalletInfo = userWalletInfo;
    }

    @Override
    public void showConfirmation(@NonNull SaleInfo sale) {
        showSaleConfirmation(activity, sale, coinSellConversionPercentage);
    }

    /**
     * Only the first currency's code is shown, and currencyCode is set to match it. An edited
     * sale keeps its own currency.
     */
    @Override
    public void showCurrency(List<CountryCurrency> currencies) {
        // Example: [EUR, USD] for a new sale shows and selects EUR. In edit mode, or with a null
        // or empty list, nothing changes.
        if (currencies != null && currencies.size() > 0 && saleDto == null) {
            CountryCurrency currency = currencies.get(0);
            currencyText.setText(currency.getCurrencyIso());
            currencyCode = currency.getCurrencyIso();
        }
    }

    @Override
    public void showErrorMessage(int type, String message) {
        // Type 1 marks the amount field and 2 the price field, 3 shows the payment method icon, 4
        // gives a short toast and 5 a long one; other types are ignored. Unlike the other
        // callbacks, this one is not posted with runOnUiThread, so it must be called on the main
        // thread.
        switch (type) {
            case 1:
                coinAmountEdit.setError(message);
                break;

            case 2:
                salePriceEdit.setError(message);
                break;

            case 3:
                paymentMethodIcon.setVisibility(View.VISIBLE);
                break;

            case 4:
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;

            case 5:
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void showPaymentMethod(final List<PaymentMethod> paymentMethods) {
        // setupRecycler is inherited and builds the payment method list from the given methods.
        setupRecycler(paymentMethods);
    }

    @Override
    public void showUserPaymentMethods(final List<PaymentMethod> userPaymentMethods) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void updateSalesInvoice() {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // When editing, the existing record takes the values from the last saveSale and is
                // returned as the activity result. A new sale just finishes.
                if (saleDto != null) {
                    Intent intent = new Intent();
                    saleDto.setType(saleInfo.getType());
                    saleDto.setCurrencyIso(saleInfo.getCountryIso());
                    saleDto.setProductPrice(saleInfo.getProductPrice());
                    saleDto.setCurrencyIso(saleInfo.getCurrencyIso());
                    saleDto.setCoinAmount(saleInfo.getCoinAmount());
                    // The update time is stamped with the current time in milliseconds.
                    saleDto.setUpdateTime(System.currentTimeMillis());
                    intent.putExtra(SALE_HISTORY_DTO_KEY, saleDto);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        });

    }
}
