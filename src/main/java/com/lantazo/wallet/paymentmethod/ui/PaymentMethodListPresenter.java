/*
 * Keeps the user's payment methods in a list, and each add goes through a replace-by-type step
 * because PaymentMethod equality compares types. Loaded or newly added methods replace any stored
 * method of the same type, and the whole list is pushed to the view. Supported methods from the
 * service go straight to the view without being stored. Tapping a method layout opens the add
 * activity for that type, attaching the stored method when update mode is on.
 */
package com.lantazo.wallet.paymentmethod.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.paymentmethod.views.WalletPaymentMethodAddActivity;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.payment.request.PaymentMethodRepository;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodListPresenter {
    List<PaymentMethod> paymentMethods;
    PaymentMethodServiceImpl paymentMethodListUseCase;
    PaymentMethodsCallback paymentMethodsCallback;
    SupportedMethodsCallback supportedMethodsCallback;
    PaymentMethodListView view;
    boolean forUpdate;

    public PaymentMethodListPresenter(PaymentMethodServiceImpl paymentMethodListUseCase, PaymentMethodListView view) {
        // initState runs first, so the list and both callbacks exist before anything can load or
        // add methods.
        initState();
        this.paymentMethodListUseCase = paymentMethodListUseCase;
        this.view = view;
    }

    /**
     * contains and remove use PaymentMethod.equals, so a method of the same type is dropped and
     * the new one appended. With [BANKACCOUNT, PAYPAL], adding a new BANKACCOUNT gives [PAYPAL,
     * BANKACCOUNT].
     */
    void addOrReplacePaymentMethod(PaymentMethod paymentMethod) {
        if (paymentMethods.contains(paymentMethod)) {
            paymentMethods.remove(paymentMethod);
        }
        paymentMethods.add(paymentMethod);
    }

    public void addPaymentMethod(PaymentMethod newMethod) {
        addOrReplacePaymentMethod(newMethod);
        view.showAddedPaymentMethod(paymentMethods);
    }

    public void addPaymentMethods(List<PaymentMethod> newMethod) {
        for (PaymentMethod listNewMethod : newMethod) {
            addOrReplacePaymentMethod(listNewMethod);
        }

        view.showAddedPaymentMethod(paymentMethods);
    }

    /**
     * Returns the first stored method of the given type, or null when none is stored. Each stored
     * method needs a type, since equals is called on it.
     */
    PaymentMethod findPaymentMethod(PaymentMethodType paymentMethodType) {
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod.getPaymentMethodType().equals(paymentMethodType)) {
                return paymentMethod;
            }
        }
        return null;
    }

    void initState() {
        paymentMethods = new ArrayList<>();
        paymentMethodsCallback = new PaymentMethodsCallback();
        supportedMethodsCallback = new SupportedMethodsCallback();
    }

    /**
     * Returns the live list, not a copy, so callers see later additions.
     */
    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void loadPaymentMethods() {
        paymentMethodListUseCase.getPaymentMethods(paymentMethodsCallback);
    }

    public void loadSupportedPaymentMethods() {
        paymentMethodListUseCase.getSupportedPaymentMethods(supportedMethodsCallback);
    }

    public void onDestroy() {
        paymentMethodListUseCase.dispose();
    }

    /**
     * Maps the tapped layout id to a PaymentMethodType sent as the payment_method extra; an id
     * outside the three cases adds no extra and leaves paymentMethod null. The stored method is
     * attached as payment_method_update only in update mode and only when one of that type exists,
     * which works because PaymentMethod is Serializable. The caller activity receives the result
     * under request code 5998.
     */
    public void paymentMethodSelected(View view, Activity callerActivity) {
        Intent intent = new Intent(view.getContext(), WalletPaymentMethodAddActivity.class);
        PaymentMethod paymentMethod = null;
        switch (view.getId()) {
            case R.id.payment_with_bank_account_layout:
                intent.putExtra("payment_method", PaymentMethodType.BANKACCOUNT);
                paymentMethod = findPaymentMethod(PaymentMethodType.BANKACCOUNT);
                break;
            case R.id.payment_with_mobile_banking_layout:
                intent.putExtra("payment_method", PaymentMethodType.MOBILEBANKING);
                paymentMethod = findPaymentMethod(PaymentMethodType.MOBILEBANKING);
                break;
            case R.id.payment_with_paypal_layout:
                intent.putExtra("payment_method", PaymentMethodType.PAYPAL);
                paymentMethod = findPaymentMethod(PaymentMethodType.PAYPAL);
                break;
        }

        if (forUpdate && paymentMethod != null) {
            intent.putExtra("payment_method_update", paymentMethod);
        }

        callerActivity.startActivityForResult(intent, 5998);
    }

    public void paymentMethodsAdditionCompleted() {
        view.showCompletedPaymentMethod(paymentMethods);
    }

    /**
     * Must be set before paymentMethodSelected for the update extra to be attached.
     */
    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    /**
     * Loaded methods are merged through addPaymentMethods, so they replace stored methods of the
     * same type.
     */
    private class PaymentMethodsCallback implements PaymentMethodRepository.PaymentMethodsCallback {
        @Override
        public void onSuccess(List<PaymentMethod> data) {
            addPaymentMethods(data);
        }

        @Override
        public void onError(WalletException error) {

        }
    }

    /**
     * Supported methods are shown as received and are not added to paymentMethods.
     */
    private class SupportedMethodsCallback implements PaymentMethodRepository.SupportedMethodsCallback {
        @Override
        public void onError(WalletException error) {
        }

        @Override
        public void onSuccess(List<PaymentMethod> data) {
            view.showSupportedPaymentMethod(data);
        }
    }
}
