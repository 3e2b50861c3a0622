/*
 * Drives the add-bank-account form. The view supplies a BankAccountPaymentMethod, each required
 * field is checked and each failure is reported to the view, and only a fully valid method is
 * handed to AddPaymentMethodUseCase. The use-case callback, bound in the constructor, turns off
 * the progress indicator and forwards the saved method or the error back to the view. The host is
 * expected to call onDestroy, which disposes the use case and its repository.
 */
package com.lantazo.wallet.paymentmethod.ui;

import com.lantazo.ring.CountryPicker;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.usecase.UseCase;
import com.lantazo.wallet.core.payment.model.BankAccountField;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;
import com.lantazo.wallet.paymentmethod.usecase.AddPaymentMethodUseCase;

public class BankAccountPresenter {
    AddPaymentMethodUseCase bankAccountUseCase;
    BankAccountView view;

    public BankAccountPresenter(AddPaymentMethodUseCase bankAccountUseCase, BankAccountView view) {
        this.bankAccountUseCase = bankAccountUseCase;
        this.view = view;
        // Binding here means the callback exists before addBankAccount can call executeUseCase.
        bindUseCaseCallback();
    }

    /**
     * Runs every check even after one fails, so the view can flag all bad fields at once. An empty
     * bank name and IBAN give onError(BANK_NAME), then onError(IBAN_NUMBER), and false. The first
     * check sets result, and later ones can only clear it.
     */
    private boolean validateBankAccount(BankAccountPaymentMethod bankAccountPaymentMethod) {
        boolean result;
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getAccountName())) {
            view.onError(BankAccountField.ACCOUNT_NAME);
            result = false;
        } else {
            result = true;
        }
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getAccountNumber())) {
            view.onError(BankAccountField.ACCOUNT_NUMBER);
            result = false;
        }
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getSwiftOrRoutingNumber())) {
            view.onError(BankAccountField.SWIFT_NUMBER);
            result = false;
        }
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getBankName())) {
            view.onError(BankAccountField.BANK_NAME);
            result = false;
        }
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getBankAddress())) {
            view.onError(BankAccountField.BANK_ADDRESS);
            result = false;
        }
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getCountry())) {
            view.onError(BankAccountField.COUNTRY);
            result = false;
        }
        if (AppUtils.isEmptyString(bankAccountPaymentMethod.getIbanNumber())) {
            view.onError(BankAccountField.IBAN_NUMBER);
            result = false;
        }
        return result;
    }

    private void bindUseCaseCallback() {
        bankAccountUseCase.setUseCaseCallback(new BankAccountAddCallback());
    }

    /**
     * Progress is shown only once validation passes; an invalid form makes no request and leaves
     * the indicator off.
     */
    public void addBankAccount() {
        BankAccountPaymentMethod bankAccountData = view.getData();
        if (validateBankAccount(bankAccountData)) {
            view.showProgress(true);
            bankAccountUseCase.setRequestValues(new AddPaymentMethodUseCase.AddPaymentMethodRequest(bankAccountData));
            bankAccountUseCase.executeUseCase();
        }
    }

    /**
     * Opens the country picker with the given country and the host activity, and passes the
     * picker's values to showSelectedCountry.
     */
    public void changeCountry(String country) {
        CountryPicker.chooseCountry(country, view.getHostActivity(), true, new CountryPicker.OnCountryChoiceListener() {
            public void onCountryCoice(String country, String countryName, String countryDialingCode, String countryCode) {
                view.showSelectedCountry(countryName, countryCode, country);
            }
        });
    }

    public void onDestroy() {
        bankAccountUseCase.dispose();
    }

    /**
     * Each outcome clears the progress indicator before reporting, matching the showProgress(true)
     * in addBankAccount.
     */
    public class BankAccountAddCallback implements UseCase.UseCaseCallback<AddPaymentMethodUseCase.AddPaymentMethodResponse, WalletException> {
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
