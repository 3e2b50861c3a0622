/*
 * Adds a purchase request to the payment repository contract, carrying the entry, chosen gateway,
 * price, a phone number and the transaction type.
 */
package com.lantazo.wallet.payment.repository;

import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.transaction.TransactionType;

public interface ProductPurchaseRepository extends PaymentRepository {
	void buyProduct(long entryId, PaymentGateway paymentGateway, double totalPrice, String phoneNo, TransactionType transactionType);
}
