/*
 * Builds a detached layout that shows the details of one bank-account payment method. The
 * constructor inflates the layout and finds its six text fields. It then copies the account name,
 * account number, swift-or-routing number, bank name, bank address and IBAN into them. The order
 * matters because binding writes into fields that inflation sets. Callers take the result of
 * getView, because this View object itself never holds any content.
 */
package com.lantazo.wallet.coinexchange.buy.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;

public class BankAccountView extends View {

    private Context context;
    private BankAccountPaymentMethod bankAccount;
    private View layoutView;
    private TextView accountNameView;
    private TextView accountNumberView;
    private TextView routingNumberView;
    private TextView bankNameView;
    private TextView bankAddressView;
    private TextView ibanView;

    public BankAccountView(Context context, BankAccountPaymentMethod bankAccount) {
        super(context);
        this.context = context;
        this.bankAccount = bankAccount;
        initViews();
        bindData();
    }

    private void initViews() {
        // With a null parent the layout gets no parent layout params, so whoever adds getView's
        // result to a container decides its sizing.
        layoutView = LayoutInflater.from(context).inflate(R.layout.wallet_payment_method_bankaccount, null);

        accountNameView = layoutView.findViewById(R.id.account_name);
        accountNumberView = layoutView.findViewById(R.id.account_number);
        routingNumberView = layoutView.findViewById(R.id.routing_number);
        bankNameView = layoutView.findViewById(R.id.bank_name);
        bankAddressView = layoutView.findViewById(R.id.bank_address);
        ibanView = layoutView.findViewById(R.id.iban_number);
    }

    private void bindData() {
        accountNameView.setText(this.bankAccount.getAccountName());
        accountNumberView.setText(this.bankAccount.getAccountNumber());
        routingNumberView.setText(this.bankAccount.getSwiftOrRoutingNumber());
        bankNameView.setText(this.bankAccount.getBankName());
        bankAddressView.setText(this.bankAccount.getBankAddress());
        ibanView.setText(this.bankAccount.getIbanNumber());
    }

    /**
     * Fixed type tag; PaymentMethodViewFactory builds this class for the BANKACCOUNT case, so the
     * two must agree.
     */
    public PaymentMethodType getMethod() {
        return PaymentMethodType.BANKACCOUNT;
    }

    public View getView() {
        return this.layoutView;
    }
}
