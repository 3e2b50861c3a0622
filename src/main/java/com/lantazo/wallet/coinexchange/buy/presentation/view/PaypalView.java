/*
 * Builds a detached layout that shows the email address of a PaypalPaymentMethod. The constructor
 * inflates the layout, finds the email field and then fills it. Callers take getView's result,
 * since this View object itself has no content.
 */
package com.lantazo.wallet.coinexchange.buy.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;

public class PaypalView extends View {

    private Context context;
    private PaypalPaymentMethod paypalMethod;
    private View layoutView;
    private TextView emailView;

    public PaypalView(Context context, PaypalPaymentMethod method) {
        super(context);
        this.context = context;
        this.paypalMethod = method;
        initViews();
        bindData();
    }

    private void initViews() {
        // With a null parent, sizing is left to whichever container the layout is added to.
        layoutView = LayoutInflater.from(context).inflate(R.layout.wallet_payment_method_paypal, null);

        emailView = layoutView.findViewById(R.id.paypal_email_address);
    }

    private void bindData() {
        emailView.setText(this.paypalMethod.getPaypalEmailAddress());
    }

    /**
     * Must match the PAYPAL case in PaymentMethodViewFactory.
     */
    public PaymentMethodType getMethod() {
        return PaymentMethodType.PAYPAL;
    }

    public View getView() {
        return this.layoutView;
    }


}
