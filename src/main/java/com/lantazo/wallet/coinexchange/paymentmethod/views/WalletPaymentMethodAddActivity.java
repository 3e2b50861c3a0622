/*
 * Hosts the form for adding or editing one payment method. The method type and an optional
 * existing method come from the intent, and a factory picks the form fragment for that type. The
 * existing method is handed to that fragment as its argument so the form can be filled for
 * editing. The only click handled here is the action bar's back button.
 */
package com.lantazo.wallet.coinexchange.paymentmethod.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.currency.PaymentFragmentFactory;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

public class WalletPaymentMethodAddActivity extends LocalizedActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private FrameLayout paymentInfoLayout;

    PaymentMethodType paymentMethod;
    private PaymentMethod paymentMethodUpdate;

    Fragment paymentFragment;


    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.wallet_setup_payment_method);
    }


    void loadPaymentMethodFragment() {
        Intent intent = getIntent();
        // Either extra may be absent. A null "payment_method_update" leaves the bank account form
        // empty and marks its result as a new method, not an update.
        paymentMethod = (PaymentMethodType) intent.getSerializableExtra("payment_method");
        paymentMethodUpdate = (PaymentMethod) intent.getSerializableExtra("payment_method_update");

        paymentInfoLayout = (FrameLayout) findViewById(R.id.payment_method_info_layout);
        Fragment restoredFragment = getSupportFragmentManager().findFragmentById(R.id.payment_method_info_layout);
        // After recreation the FragmentManager has already restored the form with its original
        // arguments, so no new fragment is built.
        if (restoredFragment != null) {
            paymentFragment = restoredFragment;
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        paymentFragment = PaymentFragmentFactory.getFragmentFromPaymentMethod(paymentMethod);
        Bundle bundle = new Bundle();
        // Stored under the same key that the bank account fragment reads in onCreateView.
        bundle.putSerializable("payment_method_update",paymentMethodUpdate);
        paymentFragment.setArguments(bundle);
        transaction.replace(R.id.payment_method_info_layout,paymentFragment).commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            default:
                break;
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_payment_method_add_activity);
        setupActionBar();
        // Runs after setContentView, because it looks up the container view and the fragment held
        // in it.
        loadPaymentMethodFragment();

    }
}
