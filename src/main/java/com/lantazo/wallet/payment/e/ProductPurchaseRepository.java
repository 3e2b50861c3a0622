package com.lantazo.wallet.payment.e;

import com.lantazo.wallet.model.PaymentMethod;
import com.lantazo.wallet.transaction.TransactionType;

public interface ProductPurchaseRepository extends PaymentRepository {
	/**
	 * Sends the purchase request; results arrive through the PaymentCompletionCallback.
	 */
	void buyProduct(long entryId, PaymentMethod paymentGateway, double totalPrice, String phoneNo, TransactionType transactionType);
}
