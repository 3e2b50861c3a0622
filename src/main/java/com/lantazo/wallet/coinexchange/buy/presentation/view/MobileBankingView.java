/*
 * Builds a detached layout that shows a mobile banking payment method. The constructor inflates
 * the layout, finds the vendor-name and account-number fields, then fills them from
 * getPaymentSystem and getAccountNumber. Binding must follow inflation because it writes into
 * fields that inflation sets. Callers take getView's result, since this View object itself holds
 * no content.
 */
package com.lantazo.wallet.coinexchange.buy.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;

public class MobileBankingView extends View {

    private Context context;
    private MobileBankingPaymentMethod mobileBankingMethod;

    private View layoutView;
    private TextView vendorNameView;
    private TextView accountNumberView;

    public MobileBankingView(Context context, MobileBankingPaymentMethod method) {
        super(context);
        this.context = context;
        this.mobileBankingMethod = method;
        initViews();
        bindData();
    }

    private void initViews() {
        // A null parent leaves the layout without parent layout params until a caller adds it to a
        // container.
        layoutView = LayoutInflater.from(context).inflate(R.layout.wallet_payment_method_mobilebanking, null);

        vendorNameView = layoutView.findViewById(R.id.vendor_name);
        accountNumberView = layoutView.findViewById(R.id.account_number);
    }

    private void bindData() {
        vendorNameView.setText(this.mobileBankingMethod.getPaymentSystem());
        accountNumberView.setText(this.mobileBankingMethod.getAccountNumber());
    }

    /**
     * Must match the MOBILEBANKING case in PaymentMethodViewFactory.
     */
    public PaymentMethodType getMethod() {
        return PaymentMethodType.MOBILEBANKING;
    }

    public View getView() {
        return this.layoutView;
    }
}
