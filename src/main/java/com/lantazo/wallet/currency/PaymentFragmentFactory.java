/*
 * Maps a payment method type to a new fragment for that method.
 */
package com.lantazo.wallet.currency;

import androidx.fragment.app.Fragment;

import com.lantazo.wallet.coinexchange.paymentmethod.views.PaypalFragment;
import com.lantazo.wallet.coinexchange.paymentmethod.views.WalletPaymentMethodBankAccountFragment;
import com.lantazo.wallet.coinexchange.paymentmethod.views.MobileBankingFragment;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;

public class PaymentFragmentFactory {

    public static Fragment getFragmentFromPaymentMethod(PaymentMethodType paymentMethodType){
        // Starts with a PayPal fragment, so any type not matched below still returns one; a null
        // type throws NullPointerException at the switch.
        Fragment fragment = new PaypalFragment();
        switch (paymentMethodType){
            case PAYPAL:
                fragment = new PaypalFragment();
                break;
            case BANKACCOUNT:
                fragment = new WalletPaymentMethodBankAccountFragment();
                break;
            case MOBILEBANKING:
                fragment = new MobileBankingFragment();
        }
        return fragment;
    }
}
