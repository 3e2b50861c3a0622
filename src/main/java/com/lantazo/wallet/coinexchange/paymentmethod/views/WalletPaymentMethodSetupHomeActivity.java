/*
 * Home screen of payment-method setup: it shows which payment methods the service supports, marks
 * the ones the user has added, and returns the added list to its caller. onCreate binds the action
 * bar and the three option rows, then creates PaymentMethodListPresenter, which starts loading the
 * supported methods. In update mode it also loads the existing methods and hides the done button.
 * Tapping a row hands the choice to the presenter, and a method added on the next screen comes
 * back through onActivityResult to the presenter. The presenter reports back through the three
 * show callbacks, and finish returns the presenter's current list.
 */
package com.lantazo.wallet.coinexchange.paymentmethod.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.coinexchange.sell.presentation.WalletCoinsSellActivity;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.paymentmethod.ui.PaymentMethodListPresenter;
import com.lantazo.wallet.paymentmethod.ui.PaymentMethodListView;

import java.io.Serializable;
import java.util.List;

public class WalletPaymentMethodSetupHomeActivity extends LocalizedActivity implements View.OnClickListener, PaymentMethodListView {

    private ImageView backButton;
    private TextView titleView;
    private Button doneButton;

    RelativeLayout paypalLayout;
    RelativeLayout bankAccountLayout;
    RelativeLayout mobileBankingLayout;
    private CheckBox paypalCheck;
    private CheckBox bankAccountCheck;
    private CheckBox mobileBankingCheck;
    private LinearLayout noPaymentMethodLayout;
    /**
     * Set from the intent in checkForUpdateMode; true hides the done button and loads the user's
     * existing methods.
     */
    boolean forUpdate;


    PaymentMethodListPresenter presenter;


    private void initPresenter() {
        // The service gets two fixed int codes. The presenter begins loading supported methods as
        // soon as it is created, so the option rows must be bound before this runs.
        PaymentMethodServiceImpl paymentMethodService = new PaymentMethodServiceImpl(new int[]{1200, 1205});
        presenter = new PaymentMethodListPresenter(paymentMethodService, this);
        presenter.loadSupportedPaymentMethods();

    }

    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.wallet_setup_payment_method);

        doneButton= (Button) findViewById(R.id.payment_method_done_btn);
        // Done is only dimmed here, not disabled, so taps still reach onClick;
        // showAddedPaymentMethod brightens it once a method is added.
        doneButton.setAlpha((float) 0.4);
        doneButton.setOnClickListener(this);
    }

    void readIntentExtras() {
        Intent intent = getIntent();
    }

    /**
     * Every exit, including back, returns RESULT_OK with the presenter's current list under
     * payment_method_added, cast to Serializable for the extra.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        List<PaymentMethod> paymentMethodList = presenter.getPaymentMethods();
        result.putExtra("payment_method_added", (Serializable) paymentMethodList);
        setResult(RESULT_OK, result);
        super.finish();
    }

    void checkForUpdateMode() {
        Intent intent = getIntent();
        forUpdate = intent.getBooleanExtra("is_for_payment_methods_update",false);
        // Needs both doneButton and the presenter, so it must run after setupActionBar and
        // initPresenter.
        if (forUpdate) {
            doneButton.setVisibility(View.GONE);
            presenter.setForUpdate(forUpdate);
            presenter.loadPaymentMethods();
        }
    }

    void setupPaymentOptions() {

        noPaymentMethodLayout = (LinearLayout) findViewById(R.id.no_payment_method_layout);
        paypalLayout = (RelativeLayout) findViewById(R.id.payment_with_paypal_layout);
        bankAccountLayout = (RelativeLayout) findViewById(R.id.payment_with_bank_account_layout);
        mobileBankingLayout = (RelativeLayout) findViewById(R.id.payment_with_mobile_banking_layout);
        paypalLayout.setOnClickListener(this);
        bankAccountLayout.setOnClickListener(this);
        mobileBankingLayout.setOnClickListener(this);
        
        paypalCheck = (CheckBox) findViewById(R.id.paypal_chk);
        bankAccountCheck = (CheckBox) findViewById(R.id.bank_account_chk);
        mobileBankingCheck = (CheckBox) findViewById(R.id.mobile_banking_chk);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // request code used when a payment method is added
                case 5998:
                    // The key matches the one the bank-account fragment uses when it sets its
                    // result; a null method is ignored.
                    PaymentMethod paymentMethod = (PaymentMethod) data.getSerializableExtra("payment_method_add_request");
                    if (paymentMethod!=null) {
                        presenter.addPaymentMethod(paymentMethod);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.payment_with_paypal_layout:
            case R.id.payment_with_bank_account_layout:
            case R.id.payment_with_mobile_banking_layout:
                // The tapped row and this activity go to the presenter, which decides what to open
                // for that choice.
                presenter.paymentMethodSelected(v, this);
                break;
            case R.id.payment_method_done_btn:
                // There is no break, so control drops into default, which only breaks.
                presenter.paymentMethodsAdditionCompleted();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_payment_method_setup_home_activity);
        setupActionBar();
        // Rows and check boxes are bound before initPresenter because its load can call back into
        // showSupportedPaymentMethod.
        setupPaymentOptions();
        initPresenter();
        readIntentExtras();
        checkForUpdateMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showAddedPaymentMethod(final List<PaymentMethod> paymentMethods) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only turns checks on; an empty list changes nothing, leaving done dimmed and the
                // no-method notice as it was. For example, a list holding PAYPAL and BANKACCOUNT
                // shows and ticks those two checks, brightens done and hides the notice.
                if (paymentMethods.size() > 0) {
                    for (PaymentMethod paymentMethod : paymentMethods) {
                        switch (paymentMethod.getPaymentMethodType()) {
                            case PAYPAL:
                                paypalCheck.setVisibility(View.VISIBLE);
                                paypalCheck.setChecked(true);
                                break;
                            case BANKACCOUNT:
                                bankAccountCheck.setVisibility(View.VISIBLE);
                                bankAccountCheck.setChecked(true);
                                break;
                            case MOBILEBANKING:
                                mobileBankingCheck.setVisibility(View.VISIBLE);
                                mobileBankingCheck.setChecked(true);
                            default:
                                break;
                        }
                    }
                    doneButton.setEnabled(true);
                    doneButton.setAlpha((float) 1.0);
                    noPaymentMethodLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showCompletedPaymentMethod(List<PaymentMethod> paymentMethods) {
        Intent result = new Intent();
        result.putExtra("payment_method_added", (Serializable) paymentMethods);
        setResult(RESULT_OK, result);
        Intent intent = new Intent(this, WalletCoinsSellActivity.class);
        intent.putExtra("payment_methods",(Serializable)paymentMethods);
        startActivity(intent);
        finish();
    }

    @Override
    public void showSupportedPaymentMethod(final List<PaymentMethod> paymentMethods) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only reveals the rows for types in the list. Rows are never hidden here, and an
                // empty list leaves them as the layout defined them.
                if (paymentMethods.size() > 0) {
                    for (PaymentMethod paymentMethod : paymentMethods) {
                        switch (paymentMethod.getPaymentMethodType()) {
                            case PAYPAL:
                                paypalLayout.setVisibility(View.VISIBLE);
                                break;
                            case BANKACCOUNT:
                                bankAccountLayout.setVisibility(View.VISIBLE);
                                break;
                            case MOBILEBANKING:
                                mobileBankingLayout.setVisibility(View.VISIBLE);
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

}
