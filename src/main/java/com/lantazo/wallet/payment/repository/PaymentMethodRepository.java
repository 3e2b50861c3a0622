/*
 * Declares an asynchronous lookup of the payment methods for a bonus type, delivered later through
 * a callback with a market flag, plus a dispose step.
 */
package com.lantazo.wallet.payment.repository;

import androidx.annotation.NonNull;

import com.lantazo.wallet.model.PaymentGateway;

import java.util.List;

public interface PaymentMethodRepository {

	void dispose();

	void getPaymemtMethods(int bonusType, @NonNull PaymentMethodRepository. PaymentMethodsCallback callback);
	/**
	 * Delivers the sorted payment methods to the caller.
	 */
	interface PaymentMethodsCallback {

		void onSuccess(List<PaymentGateway> paymentMethods, boolean marketEnable);
	}
	
}
