/*
 * Drives the add-mobile-banking form the same way as the bank-account presenter. The view's data
 * is validated field by field, each failure is reported, and a valid method goes to
 * AddPaymentMethodUseCase. Its callback, bound in the constructor, clears progress and reports the
 * result to the view. onDestroy disposes the use case.
 */
package com.lantazo.wallet.paymentmethod.ui;

import com.lantazo.ring.CountryPicker;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.usecase.UseCase;
import com.lantazo.wallet.core.payment.model.MobileBankingField;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;
import com.lantazo.wallet.paymentmethod.usecase.AddPaymentMethodUseCase;

public class MobileBankingPresenter {
    AddPaymentMethodUseCase mobileBankingUseCase;
    MobileBankingView view;
    /**
     * Holds the most recent data read from the view by addMobileBankingAccount.
     */
    MobileBankingPaymentMethod mobileBankingData;

    public MobileBankingPresenter(AddPaymentMethodUseCase mobileBankingUseCase, MobileBankingView view) {
        this.mobileBankingUseCase = mobileBankingUseCase;
        this.view = view;
        bindUseCaseCallback();
    }

    /**
     * Every check runs, so all bad fields are flagged together. The account number must pass
     * isValidPhoneNumber, while payment system and country only need to pass isEmptyString. An
     * invalid number with a filled-in system and country gives one onError(ACCOUNT_NUMBER) and
     * false.
     */
    private boolean validateMobileBankingAccount(MobileBankingPaymentMethod mobileBankingPaymentMethod) {
        boolean result;
        if (!AppUtils.isValidPhoneNumber(mobileBankingPaymentMethod.getAccountNumber())) {
            view.onError(MobileBankingField.ACCOUNT_NUMBER);
            result = false;
        } else {
            result = true;
        }
        if (AppUtils.isEmptyString(mobileBankingPaymentMethod.getPaymentSystem())) {
            view.onError(MobileBankingField.PAYMENT_SYSTEM);
            result = false;
        }
        if (AppUtils.isEmptyString(mobileBankingPaymentMethod.getCountryName())) {
            view.onError(MobileBankingField.COUNTRY);
            result = false;
        }
        return result;
    }

    private void bindUseCaseCallback() {
        mobileBankingUseCase.setUseCaseCallback(new MobileBankingAddCallback());
    }

    /**
     * Shows progress and starts the request only for valid data; the callback hides the indicator
     * again.
     */
    public void addMobileBankingAccount() {
        mobileBankingData = view.getData();

        if (validateMobileBankingAccount(mobileBankingData)) {
            view.showProgress(true);
            mobileBankingUseCase.setRequestValues(new AddPaymentMethodUseCase.AddPaymentMethodRequest(mobileBankingData));
            mobileBankingUseCase.executeUseCase();
        }
    }

    /**
     * Passes the country picked on the host activity to the view's showSelectedCountry.
     */
    public void changeCountry(String country) {
        CountryPicker.chooseCountry(country, view.getHostActivity(), true, new CountryPicker.OnCountryChoiceListener() {
            public void onCountryCoice(String country, String countryName, String countryDialingCode, String countryCode) {
                view.showSelectedCountry(countryName, countryCode, country);
            }
        });
    }

    public void onDestroy() {
        mobileBankingUseCase.dispose();
    }

    public class MobileBankingAddCallback implements UseCase.UseCaseCallback<AddPaymentMethodUseCase.AddPaymentMethodResponse, WalletException> {
        public void onError(WalletException walletException) {
            view.showProgress(false);
            view.onAddError(walletException);
        }

        public void onSuccess(AddPaymentMethodUseCase.AddPaymentMethodResponse resp) {
            view.showProgress(false);
            view.onAddSuccess(resp.getPaymentMethod());
        }
    }
}
