/*
 * Entry points that start a mobile-banking payment through the SSLCommerz SDK. Two overloads build
 * a PaymentRequest from loose values and delegate to the overload with the same callback type that
 * takes a ready request. Those overloads in turn hand the request to a fresh
 * MobileBankingPaymentHandler. The pairs differ in their callback type,
 * PaymentRepository.PaymentCompletionCallback or PaymentCompleteListener, and only the listener
 * variant sets the market-server flag.
 */
package com.lantazo.wallet.payment;

import android.content.Context;

import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.payment.checkout.MobileBankingPaymentHandler;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentRequest;
import com.lantazo.wallet.payment.repository.PaymentRepository;
import com.lantazo.wallet.transaction.TransactionType;

public class PaymentSdkLauncher {

    public static void openSslSDKPaymentScreen(Context context, String transactionId, double amount,
                                               WalletUtils.PaymentType paymentApiType,
                                               TransactionType paymentInterface,
                                               PaymentRepository.PaymentCompletionCallback callback) {
        // The market-server flag is not set here, so the request keeps PaymentRequest's default
        // for it, and the handler takes whichever validation path that default selects after a
        // gateway success.
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setTransactionId(transactionId);
        paymentRequest.setTotalAmount(amount);
        paymentRequest.setPaymentAPIType(paymentApiType);
        paymentRequest.setPaymentInterface(paymentInterface);
        openSslSDKPaymentScreen(context, paymentRequest, callback);
    }

    public static void openSslSDKPaymentScreen(Context context, PaymentRequest paymentRequest,
                                               PaymentRepository.PaymentCompletionCallback callback) {
        // A new handler per call keeps each payment's request and callback in its own instance.
        // The handler may first fetch store credentials from the user's settings before it opens
        // the gateway.
        MobileBankingPaymentHandler completePayment = new MobileBankingPaymentHandler();
        completePayment.completePaymentUsingMobileBanking(context, paymentRequest, callback);
    }

    public static void openSslSDKPaymentScreen(final Context context,
                                               boolean isMarketServerPayment, String transactionId,
                                               double amount, WalletUtils.PaymentType paymentAPIType,
                                               TransactionType paymentInterface,
                                               PaymentCompleteListener listener) {
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setTransactionId(transactionId);
        paymentRequest.setTotalAmount(amount);
        paymentRequest.setPaymentAPIType(paymentAPIType);
        paymentRequest.setMarketServerPayment(isMarketServerPayment);
        paymentRequest.setPaymentInterface(paymentInterface);
        openSslSDKPaymentScreen(context, paymentRequest, listener);
    }

    public static void openSslSDKPaymentScreen(final Context context,
                                               PaymentRequest paymentRequest,
                                               PaymentCompleteListener listener) {

        MobileBankingPaymentHandler completePayment = new MobileBankingPaymentHandler();
        completePayment.completePaymentUsingMobileBanking(context, paymentRequest, listener);
    }
}
