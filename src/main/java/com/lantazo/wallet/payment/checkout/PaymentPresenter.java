/*
 * Contract for the presenter behind the payment methods screen. It loads gateways for a purpose
 * and API type, and it reacts to a chosen gateway or a wallet payment. It forwards outcomes to the
 * PaymentCompleteListener registered through setupPaymentCompleteListener. The invoice id and
 * price come in through setters.
 */
package com.lantazo.wallet.payment.checkout;

import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;

public interface PaymentPresenter {

    void loadPaymentMethods(PaymentPurpose purpose,
                            WalletUtils.PaymentType paymentType,
                            TransactionType paymentInterface);

    /**
     * This PaymentGateway is com.lantazo.wallet.model.PaymentGateway, a different type from the
     * enum in payment.model.
     */
    void paymentSelected(PaymentGateway payment, PaymentPurpose paymentType);

    void paymentCompleteUsingWallet(int mainCoinAmount, boolean cashWalletTry);

    void notifyPaymentCompleted(PaymentResult result);

    void notifyPaymentCompletedFailure(WalletException exception);

    void setupPaymentCompleteListener(PaymentCompleteListener completeListener);

    void setInvoiceID(long invoiceID);

    void setPrice(double price);

    void dispose();
}
