/*
 * Adds wallet-paid completion of an entry and a cash-wallet precheck for an amount.
 */
package com.lantazo.wallet.payment.repository;

public interface WalletPaymentRepository extends PaymentRepository {
	void paymentCompleteUsingWallet(long entryId, int paymentGateway);

	void cashWalletPreRequeCheck(double totalCash);
	
}
