/*
 * Declares an asynchronous contract for listing a user's payment methods and saving one, with
 * results delivered through callbacks rather than return values. Each callback has one success
 * path and one error path carrying a WalletException.
 */
package com.lantazo.wallet.payment.request;

import androidx.annotation.NonNull;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

import java.util.List;

public interface PaymentMethodRepository {
    void getPaymentMethods(@NonNull PaymentMethodsCallback callback);

    void setupPaymentMethod(@NonNull PaymentMethod paymentMethod, @NonNull SetupCallback callback);

    void dispose();

    /**
     * No method of this interface takes this callback; the service's getSupportedPaymentMethods
     * does.
     */
    interface SupportedMethodsCallback {
        void onSuccess(List<PaymentMethod> paymentMethods);

        void onError(WalletException walletException);
    }

    interface PaymentMethodsCallback {
        void onSuccess(List<PaymentMethod> paymentMethods);

        void onError(WalletException walletException);
    }

    interface SetupCallback {
        void onSuccess(PaymentMethod paymentMethod);

        void onError(WalletException walletException);
    }

}
