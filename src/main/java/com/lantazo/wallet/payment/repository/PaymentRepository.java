/*
 * Base contract shared by payment repositories: a dispose step that ends their listening, and a
 * callback through which payment results, errors, cash-wallet checks and purchase starts come
 * back.
 */
package com.lantazo.wallet.payment.repository;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.model.PaymentResult;

public interface PaymentRepository {
	void dispose();

	/**
	 * Reports the results of payment requests back to the activity.
	 */
	interface PaymentCompletionCallback {

		void onSuccess(PaymentResult result);

		void onError(WalletException walletException);

		void onCashBackPreRequisiteChecked(boolean isInformationAvailable, String infoMessage);

		void onBuyProduct(int paymentGatewayId, String tranId, double cashAmount, String message);
	}

}
