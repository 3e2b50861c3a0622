/*
 * Drives the add-PayPal form. The view's data is validated, each failing field is reported, and a
 * valid method goes to AddPaymentMethodUseCase. Its callback, bound in the constructor, clears
 * progress and reports the result to the view. onDestroy disposes the use case.
 */
package com.lantazo.wallet.paymentmethod.ui;

import androidx.annotation.NonNull;

import app.common.base.util.NullChecks;
import com.lantazo.ring.CountryPicker;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.usecase.UseCase;
import com.lantazo.wallet.core.payment.model.PaypalField;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;
import com.lantazo.wallet.paymentmethod.usecase.AddPaymentMethodUseCase;

public class PaypalPresenter {
    AddPaymentMethodUseCase paypalUseCase;
    PaypalView view;
    PaypalPaymentMethod paypalData;

    public PaypalPresenter(AddPaymentMethodUseCase paypalUseCase, @NonNull PaypalView view) {
        this.paypalUseCase = paypalUseCase;
        // The view is checked with NullChecks.checkNotNull before it is stored for the other
        // methods to use.
        NullChecks.checkNotNull(view);
        this.view = view;
        bindUseCaseCallback();
    }

    /**
     * Both checks always run, so the view can flag both fields at once. An invalid PayPal address
     * with a valid verified phone gives one onError(PAYPAL_EMAIL_ADDRESS) and false.
     */
    private boolean validatePaypalAccount(PaypalPaymentMethod paypalPaymentMethod) {
        boolean result;
        if (!AppUtils.isValidEmail(paypalPaymentMethod.getPaypalEmailAddress())) {
            view.onError(PaypalField.PAYPAL_EMAIL_ADDRESS);
            result = false;
        } else {
            result = true;
        }
        if (!AppUtils.isValidPhoneNumber(paypalPaymentMethod.getVerifiedPhoneNumber())) {
            view.onError(PaypalField.VERIFIED_PHONE_NO);
            result = false;
        }
        return result;
    }

    private void bindUseCaseCallback() {
        paypalUseCase.setUseCaseCallback(new PaypalAddCallback());
    }

    /**
     * Stores the view's data in paypalData, then shows progress and starts the request only when
     * validation passes.
     */
    public void addPaypalAccount() {
        paypalData = view.getData();

        if (validatePaypalAccount(paypalData)) {
            view.showProgress(true);
            paypalUseCase.setRequestValues(new AddPaymentMethodUseCase.AddPaymentMethodRequest(paypalData));
            paypalUseCase.executeUseCase();
        }
    }

    /**
     * Passes the country picked on the host activity to the view's showSelectedDialingCode.
     */
    public void changeDialingCode(String country) {
        CountryPicker.chooseCountry(country, view.getHostActivity(), true, new CountryPicker.OnCountryChoiceListener() {
            public void onCountryCoice(String country, String countryName, String countryDialingCode, String countryCode) {
                view.showSelectedDialingCode(countryName, countryCode, country);
            }
        });
    }

    public void onDestroy() {
        paypalUseCase.dispose();
    }

    public class PaypalAddCallback implements UseCase.UseCaseCallback<AddPaymentMethodUseCase.AddPaymentMethodResponse, WalletException> {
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
