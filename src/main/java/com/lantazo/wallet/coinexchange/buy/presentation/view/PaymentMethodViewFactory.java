/*
 * Turns a payment method into its inflated detail layout. It switches on the method's type, casts
 * the method to the matching subclass, builds the corresponding view class and returns that view's
 * getView result.
 */
package com.lantazo.wallet.coinexchange.buy.presentation.view;

import android.content.Context;
import android.view.View;

import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;

public class PaymentMethodViewFactory {

    /**
     * Returns null for a type outside the three cases. The casts throw ClassCastException if the
     * object's class does not match its reported type, and a null type makes the switch throw
     * NullPointerException.
     */
    public static View getView(PaymentMethod paymentMethod, Context context){
        View view = null;
        switch (paymentMethod.getPaymentMethodType()) {
            case PAYPAL:
                view = new PaypalView(context, (PaypalPaymentMethod) paymentMethod).getView();
                break;
            case BANKACCOUNT:
                view = new BankAccountView(context, (BankAccountPaymentMethod) paymentMethod).getView();
                break;
            case MOBILEBANKING:
                view = new MobileBankingView(context, (MobileBankingPaymentMethod) paymentMethod).getView();
                break;
        }
        return view;
    }
}
