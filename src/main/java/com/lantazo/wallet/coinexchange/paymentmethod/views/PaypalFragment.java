/*
 * Shows a form for adding or updating a PayPal payment method and hands user actions to a
 * PaypalPresenter, which receives this fragment as its PaypalView. onCreateView binds the views,
 * prefills the verified phone from the owner profile and the dialing code from the default
 * country, builds the presenter and, when the arguments carry a "payment_method_update" entry,
 * fills the form from it. getData turns the fields into a PaypalPaymentMethod, with the alternate
 * phone joined from the dialing code and the local number. When onError flags the PayPal email or
 * the verified phone, the field is marked and a watcher is attached that clears the mark once it
 * has text again.
 */
package com.lantazo.wallet.coinexchange.paymentmethod.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.core.payment.model.PaypalField;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;
import com.lantazo.wallet.paymentmethod.ui.PaypalPresenter;
import com.lantazo.wallet.paymentmethod.ui.PaypalView;
import com.lantazo.wallet.paymentmethod.usecase.AddPaymentMethodUseCase;

import app.common.text.util.StringUtils;
import app.friends.UserHelper;

public class PaypalFragment extends Fragment implements PaypalView, View.OnClickListener {

    /**
     * Built in initPresenter; onClick and onDestroy use it.
     */
    private PaypalPresenter presenter;

    EditText paypalEmailInput;
    EditText userEmailInput;
    EditText verifiedNumberInput;
    EditText dialingCodeInput;
    EditText accountNumberInput;
    Button addButton;
    /**
     * The method being edited, or null when adding; getData sets the update flag from whether it
     * is null.
     */
    PaymentMethod updatedMethod;

    /**
     * Each watcher is created on the first error for its field, so a field gets at most one.
     */
    PaypalFieldWatcher emailWatcher, verifiedNumberWatcher;

    private ProgressDialog progressDialog;

    /**
     * Passed to every CountryPicker call and to the presenter's changeDialingCode.
     */
    private String tag = "WalletPaymentMethodPaypalFragment";

    private void initPresenter () {
        // The service is built with a fixed pair of integer codes; the use case wraps it and the
        // presenter gets this fragment as its view.
        PaymentMethodServiceImpl service = new PaymentMethodServiceImpl(new int[]{1202, 1203});
        AddPaymentMethodUseCase addPaymentMethodUseCase = new AddPaymentMethodUseCase(service);
        presenter = new PaypalPresenter(addPaymentMethodUseCase, this);
    }

    /**
     * Joins the dialing code and the local number with no separator, e.g. "+1" and "5550100" give
     * "+15550100"; an empty local number leaves the dialing code alone.
     */
    String getAlternatePhoneNumber () {
        return dialingCodeInput.getText().toString() + accountNumberInput.getText().toString();
    }

    void bindViews (View v) {
        paypalEmailInput = v.findViewById(R.id.paypal_email_address_ET);
        userEmailInput = v.findViewById(R.id.paypal_user_email_ET);
        verifiedNumberInput = v.findViewById(R.id.paypal_verified_number_ET);
        dialingCodeInput = v.findViewById(R.id.country_dial_code_et);
        accountNumberInput = v.findViewById(R.id.mobile_account_number_et);
        addButton = v.findViewById(R.id.paypal_method_add_btn);
        // The verified phone is prefilled here from the owner profile, and getData reads it back
        // from the field, so whatever the field holds is sent.
        verifiedNumberInput.setText(UserHelper.getInstance(getContext()).getOwnerProfile().getMobileWithDialingCode());
        dialingCodeInput.setOnClickListener(this);
        addButton.setOnClickListener(this);
        CountryInfo countryInfo = CountryPicker.getDefaultCountryDto(tag, getActivity());
        // Only the dialing code of the default country is used; showSelectedDialingCode ignores
        // the name and the short code.
        showSelectedDialingCode(countryInfo.getCountryName(), countryInfo.getCountryShortCode(), countryInfo.getCountryCode());
    }

    /**
     * Finds the field by view id; only the PayPal email and the verified phone are handled, and an
     * error is cleared only while the field has text.
     */
    void clearError (View v) {
        int id = v.getId();
        if (id == R.id.paypal_email_address_ET) {
            if (paypalEmailInput.getText().length() > 0) {
                paypalEmailInput.setError(null);
            }
        }
        else if (id == R.id.paypal_verified_number_ET) {
            if (verifiedNumberInput.getText().length() > 0) {
                verifiedNumberInput.setError(null);
            }
        }
    }



    @Override
    public PaypalPaymentMethod getData() {
        PaypalPaymentMethod paymentMethod = new PaypalPaymentMethod();
        paymentMethod.setPaymentMethodType(PaymentMethodType.PAYPAL);
        paymentMethod.setPaypalEmailAddress(paypalEmailInput.getText().toString());
        paymentMethod.setEmailAddress(userEmailInput.getText().toString());
        paymentMethod.setVerifiedPhoneNumber(verifiedNumberInput.getText().toString());
        paymentMethod.setAlternatePhoneNumber(getAlternatePhoneNumber());
        paymentMethod.setUpdate(updatedMethod != null);
        return paymentMethod;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The reference is cleared only after a showing dialog is dismissed; exceptions from dismiss
     * are caught and ignored.
     */
    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAddError(WalletException exception) {
        // Posts the toast to the UI thread, so it can be called from another thread; the text is
        // the server message carried by the exception.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getHostActivity(), exception.getServerMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAddSuccess(PaymentMethod paymentMethod) {
        // Returns the saved method to the host activity under "payment_method_add_request" with
        // RESULT_OK, then closes that activity.
        Intent intent = new Intent();
        intent.putExtra("payment_method_add_request", paymentMethod);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the dialing code field starts the dialing code change; the add button starts the
        // add or update request.
        if (id == R.id.country_dial_code_et) {
            presenter.changeDialingCode(tag);
        }
        else if (id == R.id.paypal_method_add_btn) {
            presenter.addPaypalAccount();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View v = inflater.inflate(R.layout.wallet_payment_method_paypal_fragment, container, false);
        bindViews(v);
        initPresenter();
        Bundle bundle = getArguments();
        // A missing "payment_method_update" entry leaves updatedMethod null and the form in add
        // mode.
        updatedMethod = (PaymentMethod) bundle.get("payment_method_update");
        setupView(updatedMethod);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base class teardown.
        presenter.onDestroy();
    }

    @Override
    public void onError(PaypalField field) {
        // Only the PayPal email and verified phone values are marked; the switch ignores any other
        // value.
        switch (field) {
            case PAYPAL_EMAIL_ADDRESS:
                paypalEmailInput.setError(WalletConstants.requiredKey);
                if (emailWatcher == null) {
                    emailWatcher = new PaypalFieldWatcher(paypalEmailInput);
                    paypalEmailInput.addTextChangedListener(emailWatcher);
                }
                break;
            case VERIFIED_PHONE_NO:
                verifiedNumberInput.setError(WalletConstants.requiredKey);
                if (verifiedNumberWatcher == null) {
                    verifiedNumberWatcher = new PaypalFieldWatcher(verifiedNumberInput);
                    verifiedNumberInput.addTextChangedListener(verifiedNumberWatcher);
                }
                break;
        }
    }

    /**
     * Prefills the form from an existing method, which must be a PaypalPaymentMethod; null leaves
     * the add form. A missing verified phone is filled on the object from the owner profile before
     * it is shown. Both parts of the split alternate phone are applied only when the local part is
     * non-empty; otherwise the default dialing code stays. The button text changes to update.
     */
    public void setupView (PaymentMethod paymentMethod) {
        if (paymentMethod != null) {
            PaypalPaymentMethod paypalPaymentMethod = (PaypalPaymentMethod) paymentMethod;
            paypalEmailInput.setText(paypalPaymentMethod.getPaypalEmailAddress());
            userEmailInput.setText(paypalPaymentMethod.getEmailAddress());
            if (StringUtils.isNullOrEmpty(paypalPaymentMethod.getVerifiedPhoneNumber()))
                paypalPaymentMethod.setVerifiedPhoneNumber(UserHelper.getInstance(getContext()).getOwnerProfile().getMobileWithDialingCode());
            verifiedNumberInput.setText(paypalPaymentMethod.getVerifiedPhoneNumber());
            String[] numbers = CountryPicker.getMobileDialingCodeAndMobile(tag, getContext(), paypalPaymentMethod.getAlternatePhoneNumber());
            if (numbers.length > 1 && !StringUtils.isNullOrEmpty(numbers[1])) {
                dialingCodeInput.setText(numbers[0]);
                accountNumberInput.setText(numbers[1]);
            }
            addButton.setText(R.string.update);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (show) showProgressDialog();
        else hideProgressDialog();
    }

    protected void showProgressDialog() {
        // A new dialog opens only if none is showing, so repeated requests don't stack dialogs.
        // The Handler is a local variable, so nothing else keeps a reference to the pending task.
        if (progressDialog == null || !progressDialog.isShowing()) {
            String message = getString(R.string.please_wait);
            progressDialog = ProgressDialog.show(getActivity(), "", message, true, true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminateDrawable(getResources()
                    .getDrawable(R.drawable.ringprogress));
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                }
            };
            Handler pdCanceller = new Handler();
            // Cancels the dialog after 15000 ms (15 s) if it is still showing. It acts only on the
            // dialog shown here, not on one opened later.
            pdCanceller.postDelayed(progressRunnable, 15000);
        }
    }

    @Override
    public void showSelectedDialingCode(String name, String countryShortCode, String dialingCode) {
        dialingCodeInput.setText(dialingCode);
    }

    /**
     * Watcher tied to one view; after each edit it passes that view to clearError, which matches
     * it by id, and the other two callbacks do nothing.
     */
    private class PaypalFieldWatcher implements TextWatcher {

        private View target;

        private PaypalFieldWatcher(View target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            PaypalFragment.this.clearError(target);
        }
    }

}
