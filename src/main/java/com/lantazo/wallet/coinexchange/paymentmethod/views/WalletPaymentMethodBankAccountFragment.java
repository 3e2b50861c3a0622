/*
 * Bank account form for a payment method, acting as the view of a BankAccountPresenter.
 * onCreateView binds the fields, pre-fills the owner's phone and the default country, builds the
 * presenter, and then fills the form from an existing method in the arguments, if there is one.
 * Taps on add and on the country or dial-code field go to the presenter, which calls back into
 * getData, onError, showProgress, showSelectedCountry and onAddSuccess or onAddError. Field errors
 * are shown with setError and are cleared by a per-field text watcher once the field has text
 * again. On success the saved method is returned as the host activity's result.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lantazo.ringagent.R;
import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.CountryPicker;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;
import com.lantazo.wallet.core.payment.model.BankAccountField;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.paymentmethod.ui.BankAccountPresenter;
import com.lantazo.wallet.paymentmethod.ui.BankAccountView;
import com.lantazo.wallet.paymentmethod.usecase.AddPaymentMethodUseCase;

import app.common.text.util.StringUtils;
import app.friends.UserHelper;

public class WalletPaymentMethodBankAccountFragment extends Fragment implements BankAccountView, View.OnClickListener {


    /**
     * Passed to CountryPicker and to the presenter on each country lookup.
     */
    private String logTag = "WalletPaymentMethodBankAccountFragment";
    private BankAccountPresenter presenter;

    private EditText accountNameEdit;
    private EditText accountNumberEdit;
    private EditText swiftEdit;
    private EditText bankNameEdit;
    private EditText bankAddressEdit;
    private EditText ibanEdit;
    private EditText emailEdit;
    private EditText verifiedPhoneEdit;
    private EditText dialCodeEdit;
    private EditText alternatePhoneEdit;
    private TextView countryNameText;
    private Button addButton;

    /**
     * Short code of the chosen country. It is set only by showSelectedCountry and is sent as the
     * account's country in getData; the dial code is kept separately in dialCodeEdit.
     */
    private String countryCode;

    /**
     * Each watcher is created the first time its field reports an error and is then kept, so
     * repeated errors never attach a second watcher to the same field.
     */
    private ErrorClearingWatcher accountNameWatcher;
    private ErrorClearingWatcher accountNumberWatcher;
    private ErrorClearingWatcher bankNameWatcher;
    private ErrorClearingWatcher bankAddressWatcher;
    private ErrorClearingWatcher ibanWatcher;
    private ErrorClearingWatcher swiftWatcher;
    private ErrorClearingWatcher verifiedPhoneWatcher;
    private ErrorClearingWatcher countryWatcher;

    /**
     * Non-null when an existing method is being edited; getData uses it only to set the update
     * flag.
     */
    PaymentMethod existingPaymentMethod;
    private ProgressDialog progressDialog;


    private void setupPresenter() {
        // The service goes into the add use case, and the presenter receives that use case and
        // this fragment as its view.
        PaymentMethodServiceImpl paymentMethodService = new PaymentMethodServiceImpl(new int[]{1202, 1203});
        AddPaymentMethodUseCase addPaymentMethodUseCase = new AddPaymentMethodUseCase(paymentMethodService);
        presenter = new BankAccountPresenter(addPaymentMethodUseCase, this);
    }

    /**
     * Joins the dial code and the typed number with no separator, so "+1" and "5550100" give
     * "+15550100". When the number field is empty, only the dial code is returned.
     */
    String getAlternatePhoneNumber() {
        StringBuilder phoneNumber = new StringBuilder();
        phoneNumber.append(dialCodeEdit.getText().toString());
        phoneNumber.append(alternatePhoneEdit.getText().toString());
        return phoneNumber.toString();
    }

    void bindViews(View view) {
        accountNameEdit = (EditText) view.findViewById(R.id.acc_name_ET);
        accountNumberEdit = (EditText) view.findViewById(R.id.acc_number_ET);
        swiftEdit = (EditText) view.findViewById(R.id.acc_swift_ET);
        bankNameEdit = (EditText) view.findViewById(R.id.bank_name_ET);
        bankAddressEdit = (EditText) view.findViewById(R.id.bank_address_ET);
        ibanEdit = (EditText) view.findViewById(R.id.iban_number_ET);
        emailEdit = (EditText) view.findViewById(R.id.email_address_ET);
        verifiedPhoneEdit = (EditText) view.findViewById(R.id.verified_number_ET);
        countryNameText = (TextView) view.findViewById(R.id.country_name_tv);
        dialCodeEdit = (EditText) view.findViewById(R.id.country_dial_code_et);
        alternatePhoneEdit = (EditText) view.findViewById(R.id.alternate_phone_number_et);
        addButton = (Button) view.findViewById(R.id.bank_account_add_btn);
        // The dial-code field takes clicks just like the country name, so tapping either one
        // starts the country change through the presenter.
        dialCodeEdit.setOnClickListener(this);
        countryNameText.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Defaults for a new method; setupView overwrites them when an existing method is being
        // edited.
        verifiedPhoneEdit.setText(UserHelper.getInstance(getContext()).getOwnerProfile().getMobileWithDialingCode());
        CountryInfo currentCountry = CountryPicker.getDefaultCountryDto(logTag,getActivity());
        showSelectedCountry(currentCountry.getCountryName(),currentCountry.getCountryShortCode(),currentCountry.getCountryCode());

    }

    /**
     * Clears the error only when the field holds text, so emptying a field keeps its error. Fields
     * with no case here are left unchanged.
     */
    void clearFieldError(BankAccountField field) {
        switch (field) {
            case ACCOUNT_NAME:
                if (accountNameEdit.getText().length()>0) {
                    accountNameEdit.setError(null);
                }
                break;
            case ACCOUNT_NUMBER:
                if (accountNumberEdit.getText().length()>0) {
                    accountNumberEdit.setError(null);
                }
                break;
            case BANK_NAME:
                if (bankNameEdit.getText().length()>0) {
                    bankNameEdit.setError(null);
                }
                break;
            case BANK_ADDRESS:
                if (bankAddressEdit.getText().length()>0) {
                    bankAddressEdit.setError(null);
                }
                break;
            case IBAN_NUMBER:
                if (ibanEdit.getText().length()>0) {
                    ibanEdit.setError(null);
                }
                break;
            case SWIFT_NUMBER:
                if (swiftEdit.getText().length()>0) {
                    swiftEdit.setError(null);
                }
                break;
            case COUNTRY:
                if (countryNameText.getText().length()>0) {
                    countryNameText.setError(null);
                }
                break;
            case VERIFIED_PHONE_NO:
                if (verifiedPhoneEdit.getText().length()>0) {
                    verifiedPhoneEdit.setError(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public BankAccountPaymentMethod getData() {
        BankAccountPaymentMethod bankAccount = new BankAccountPaymentMethod();
        bankAccount.setPaymentMethodType(PaymentMethodType.BANKACCOUNT);
        bankAccount.setAccountName(accountNameEdit.getText().toString());
        bankAccount.setAccountNumber(accountNumberEdit.getText().toString());
        bankAccount.setBankName(bankNameEdit.getText().toString());
        bankAccount.setBankAddress(bankAddressEdit.getText().toString());
        bankAccount.setSwiftOrRoutingNumber(swiftEdit.getText().toString());
        bankAccount.setIbanNumber(ibanEdit.getText().toString());
        bankAccount.setEmailAddress(emailEdit.getText().toString());
        // Text fields are read as typed, and the country is whatever short code
        // showSelectedCountry stored last.
        bankAccount.setCountry(countryCode);
        bankAccount.setVerifiedPhoneNumber(verifiedPhoneEdit.getText().toString());
        // Marks the result as an update whenever the form was opened with an existing method,
        // whatever fields were changed.
        bankAccount.setAlternatePhoneNumber(getAlternatePhoneNumber());
        bankAccount.setUpdate(existingPaymentMethod!=null);
        return bankAccount;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    protected void hideProgressDialog() {
        try {
            // Dismisses only a dialog that is showing, and drops the reference so that the next
            // showProgressDialog builds a fresh one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {}

    }

    @Override
    public void onAddError(final WalletException e) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getHostActivity(), e.getServerMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onAddSuccess(PaymentMethod bankAccountPaymentMethod) {
        // The saved method is put in the host's result under "payment_method_add_request" with
        // RESULT_OK, and then the host activity finishes, closing this form with it.
        Intent result = new Intent();
        result.putExtra("payment_method_add_request", bankAccountPaymentMethod);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_account_add_btn:
                presenter.addBankAccount();
                break;
            case R.id.country_dial_code_et:
            case R.id.country_name_tv:
                presenter.changeCountry(logTag);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wallet_payment_method_bank_account_fragment, container, false);

        // bindViews must come first, because setupView writes into the bound fields and the click
        // handlers call the presenter.
        bindViews(v);
        setupPresenter();

        // Reads the argument set by the host. A null value leaves the new-method defaults from
        // bindViews in place.
        existingPaymentMethod = (PaymentMethod) getArguments().get("payment_method_update");
        setupView(existingPaymentMethod);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the presenter after the fragment's own teardown.
        presenter.onDestroy();
    }

    @Override
    public void onError(BankAccountField field) {
        // Each case marks one field with WalletConstants.requiredKey as the error text. The first
        // time only, it also attaches a watcher that clears the error once the field has text.
        switch (field) {
            case ACCOUNT_NAME:
                accountNameEdit.setError(WalletConstants.requiredKey);
                if (accountNameWatcher == null) {
                    accountNameWatcher = new ErrorClearingWatcher(field);
                    accountNameEdit.addTextChangedListener(accountNameWatcher);
                }
                break;
            case ACCOUNT_NUMBER:
                accountNumberEdit.setError(WalletConstants.requiredKey);
                if (accountNumberWatcher == null) {
                    accountNumberWatcher = new ErrorClearingWatcher(field);
                    accountNumberEdit.addTextChangedListener(accountNumberWatcher);
                }
                break;
            case BANK_NAME:
                bankNameEdit.setError(WalletConstants.requiredKey);
                if (bankNameWatcher == null) {
                    bankNameWatcher = new ErrorClearingWatcher(field);
                    bankNameEdit.addTextChangedListener(bankNameWatcher);
                }
                break;
            case BANK_ADDRESS:
                bankAddressEdit.setError(WalletConstants.requiredKey);
                if (bankAddressWatcher == null) {
                    bankAddressWatcher = new ErrorClearingWatcher(field);
                    bankAddressEdit.addTextChangedListener(bankAddressWatcher);
                }
                break;
            case IBAN_NUMBER:
                ibanEdit.setError(WalletConstants.requiredKey);
                if (ibanWatcher == null) {
                    ibanWatcher = new ErrorClearingWatcher(field);
                    ibanEdit.addTextChangedListener(ibanWatcher);
                }
                break;
            case SWIFT_NUMBER:
                swiftEdit.setError(WalletConstants.requiredKey);
                if (swiftWatcher == null) {
                    swiftWatcher = new ErrorClearingWatcher(field);
                    swiftEdit.addTextChangedListener(swiftWatcher);
                }
                break;
            case COUNTRY:
                // The country name is a TextView, which also accepts setError and text watchers;
                // its text changes through showSelectedCountry.
                countryNameText.setError(WalletConstants.requiredKey);
                if (countryWatcher == null) {
                    countryWatcher = new ErrorClearingWatcher(field);
                    countryNameText.addTextChangedListener(countryWatcher);
                }
                break;
            case VERIFIED_PHONE_NO:
                verifiedPhoneEdit.setError(WalletConstants.requiredKey);
                if (verifiedPhoneWatcher == null) {
                    verifiedPhoneWatcher = new ErrorClearingWatcher(field);
                    verifiedPhoneEdit.addTextChangedListener(verifiedPhoneWatcher);
                }
                break;
            default:
                break;
        }
    }

    public void setupView(PaymentMethod paymentMethodData) {

        if (paymentMethodData != null) {
            // Requires the method passed in to be a BankAccountPaymentMethod; any other type
            // throws ClassCastException at this cast.
            BankAccountPaymentMethod bankAccountPaymentMethod = (BankAccountPaymentMethod) paymentMethodData;

            accountNameEdit.setText(bankAccountPaymentMethod.getAccountName());
            accountNumberEdit.setText(bankAccountPaymentMethod.getAccountNumber());
            bankNameEdit.setText(bankAccountPaymentMethod.getBankName());
            bankAddressEdit.setText(bankAccountPaymentMethod.getBankAddress());
            swiftEdit.setText(bankAccountPaymentMethod.getSwiftOrRoutingNumber());
            ibanEdit.setText(bankAccountPaymentMethod.getIbanNumber());
            emailEdit.setText(bankAccountPaymentMethod.getEmailAddress());

            // Both the country name and the dial code are looked up from the stored short code,
            // and showSelectedCountry then refreshes countryCode as well.
            String country = CountryPicker.getCountryByShortCode(logTag, bankAccountPaymentMethod.getCountry());
            String dialCode = CountryPicker.getDialingCodeByShortCode(logTag, bankAccountPaymentMethod.getCountry());
            showSelectedCountry(country,bankAccountPaymentMethod.getCountry(),dialCode);

            // An empty stored verified phone is filled from the owner profile. This writes into
            // the passed object itself, which is the same object as existingPaymentMethod.
            if (StringUtils.isNullOrEmpty(bankAccountPaymentMethod.getVerifiedPhoneNumber())) {
                bankAccountPaymentMethod.setVerifiedPhoneNumber(UserHelper.getInstance(getContext()).getOwnerProfile().getMobileWithDialingCode());
            }

            verifiedPhoneEdit.setText(bankAccountPaymentMethod.getVerifiedPhoneNumber());

            // Only the number part is put back, and the dial-code field keeps the code derived
            // from the country above. When the split gives a single element, the alternate phone
            // field stays empty.
            String[] splits = CountryPicker.getMobileDialingCodeAndMobile(logTag, getContext(), bankAccountPaymentMethod.getAlternatePhoneNumber());
            if (splits.length>1) {
                alternatePhoneEdit.setText(splits[1]);
            }

            // The button label switches to update, so the same form serves for editing.
            addButton.setText(R.string.update);
        }
    }

    @Override
    public void showProgress(boolean visible) {
        if (visible) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    protected void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Cancelable, so the user can also close it with back before the presenter hides it.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true, true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
            // Cancels the dialog after 15000 ms (15 s) even if showProgress(false) never comes. It
            // acts only on the dialog shown by this call.
            final ProgressDialog shownDialog = progressDialog;
            Runnable run = new Runnable() {
                public void run() {
                    if (shownDialog != null) {
                        if (shownDialog.isShowing()) {
                            shownDialog.cancel();
                        }
                    }
                }
            };
            new Handler().postDelayed(run, 15000);
        }
    }

    @Override
    public void showSelectedCountry(String countryName, String shortCode, String dialCode) {
        // Called from bindViews, from setupView and through the view interface. Storing shortCode
        // here keeps getData in step with the country shown.
        countryNameText.setText(countryName);
        countryCode = shortCode;
        dialCodeEdit.setText(dialCode);
    }

    /**
     * Bound to one field. Only afterTextChanged does anything, passing that field to
     * clearFieldError after each edit.
     */
    private class ErrorClearingWatcher implements TextWatcher {

        private BankAccountField field;

        private ErrorClearingWatcher(BankAccountField field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            clearFieldError(field);
        }
    }
}
