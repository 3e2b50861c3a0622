/*
 * Adapts PaymentMethodRepository.setupPaymentMethod to the UseCase callback contract.
 * executeUseCase sends the payment method from the request values to the repository, with this
 * object as its SetupCallback. The repository's error is passed on unchanged, and its saved method
 * is wrapped in an AddPaymentMethodResponse. The callback and request values must be set before
 * executeUseCase, as the presenters do.
 */
package com.lantazo.wallet.paymentmethod.usecase;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.usecase.UseCase;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.payment.request.PaymentMethodRepository;

public class AddPaymentMethodUseCase
        extends UseCase<AddPaymentMethodUseCase.AddPaymentMethodRequest, AddPaymentMethodUseCase.AddPaymentMethodResponse, WalletException>
        implements PaymentMethodRepository.SetupCallback {
    PaymentMethodRepository paymentMethodManager;

    public AddPaymentMethodUseCase(PaymentMethodRepository paymentMethodManager) {
        this.paymentMethodManager = paymentMethodManager;
    }

    /**
     * Disposes the repository, which is where each presenter's onDestroy ends up.
     */
    public void dispose() {
        paymentMethodManager.dispose();
    }

    public void executeUseCase() {
        paymentMethodManager.setupPaymentMethod(requestValues.paymentMethod, this);
    }

    @Override
    public void onError(WalletException error) {
        callback.onError(error);
    }

    @Override
    public void onSuccess(PaymentMethod data) {
        callback.onSuccess(new AddPaymentMethodResponse(data));
    }

    /**
     * Wraps the method to add; executeUseCase reads its field directly.
     */
    public static final class AddPaymentMethodRequest {
        PaymentMethod paymentMethod;

        public AddPaymentMethodRequest(PaymentMethod requestParam) {
            paymentMethod = requestParam;
        }
    }

    public static final class AddPaymentMethodResponse {
        PaymentMethod paymentMethod;

        public AddPaymentMethodResponse(PaymentMethod responseParam) {
            paymentMethod = responseParam;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }
    }
}
