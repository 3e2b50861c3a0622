/*
 * Shows a form for adding or updating a mobile banking payment method and hands user actions to a
 * MobileBankingPresenter, which receives this fragment as its MobileBankingView. onCreateView
 * binds the views, fills in the default country, builds the presenter and, when the arguments
 * carry a "payment_method_update" entry, prefills the form for an update. The dialing code of the
 * chosen country decides whether the payment system comes from a fixed spinner list or from a free
 * text field, and getData reads whichever one is active. When onError flags a field, a text
 * watcher is attached that clears the mark once the field has text again. A progress dialog is
 * shown and hidden through showProgress, and a delayed task cancels it if it is still showing.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.adapter.BaseSpinnerAdapter;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.MobileBankingField;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.payment.request.PaymentMethodServiceImpl;
import com.lantazo.wallet.paymentmethod.ui.MobileBankingPresenter;
import com.lantazo.wallet.paymentmethod.ui.MobileBankingView;
import com.lantazo.wallet.paymentmethod.usecase.AddPaymentMethodUseCase;

import java.util.ArrayList;
import java.util.Collections;

import app.common.text.util.StringUtils;
import app.friends.UserHelper;

public class MobileBankingFragment extends Fragment implements MobileBankingView, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Created in initPresenter, which onCreateView calls after bindViews; onClick and onDestroy
     * expect it to be set.
     */
    MobileBankingPresenter presenter;
    private EditText accountNumberInput;
    private EditText paymentSystemInput;
    private EditText dialingCodeInput;
    private ImageView underlineView;
    private TextView countryNameView;
    private Button addButton;
    private ProgressDialog progressDialog;
    /**
     * Holds the delayed cancel posted by showProgressDialog so onDestroy can drop it; each new
     * dialog replaces it with a fresh Handler.
     */
    private Handler pdCanceller;
    /**
     * The method being edited, or null when adding; getData sets the update flag from whether it
     * is null.
     */
    PaymentMethod updatedMethod;

    private Spinner paymentSystemSpinner;

    /**
     * Entries of the bd_mobile_banking_methods string array, in order; spinner positions index
     * into this list.
     */
    private ArrayList<String> paymentSystems;

    /**
     * Set by onItemSelected; getData uses it only while usesPaymentSpinner is true.
     */
    private String selectedPaymentSystem;

    /**
     * Short code of the shown country, stored by showSelectedCountry and sent as the country name
     * by getData.
     */
    private String countryShortCode;

    /**
     * Each watcher is created the first time onError flags its field, so a field gets at most one
     * watcher however often the error repeats.
     */
    private MobileBankingFieldWatcher accountNumberWatcher;

    private MobileBankingFieldWatcher paymentSystemWatcher;

    private MobileBankingFieldWatcher countryWatcher;

    /**
     * True while the dialing code is exactly "+880"; it decides which payment system control is
     * visible and which one getData reads.
     */
    private boolean usesPaymentSpinner;

    /**
     * Passed to every CountryPicker call and to the presenter's changeCountry.
     */
    private String tag = "WalletPaymentMethodMobileBankingFragment";

    private void initPresenter () {
        // The service is built with a fixed pair of integer codes; the use case wraps it and the
        // presenter gets this fragment as its view.
        PaymentMethodServiceImpl service = new PaymentMethodServiceImpl(new int[]{1202, 1203});
        AddPaymentMethodUseCase addPaymentMethodUseCase = new AddPaymentMethodUseCase(service);
        presenter = new MobileBankingPresenter(addPaymentMethodUseCase, this);
    }

    private void updateFieldVisibility (String dialingCode) {
        // The assignment inside the condition records the mode and picks the branch in one step,
        // so usesPaymentSpinner always matches what is visible. The match is exact: "880" without
        // the plus sign or with extra spaces selects the text field.
        if (usesPaymentSpinner = dialingCode.equals("+880")) {
            paymentSystemInput.setVisibility(View.GONE);
            paymentSystemSpinner.setVisibility(View.VISIBLE);
            underlineView.setVisibility(View.VISIBLE);
        }
        else {
            paymentSystemSpinner.setVisibility(View.GONE);
            paymentSystemInput.setVisibility(View.VISIBLE);
            underlineView.setVisibility(View.GONE);
        }

    }

    /**
     * Joins the dialing code and the local number with no separator, e.g. "+880" and "12345" give
     * "+88012345".
     */
    String getAccountNumber () {
        return dialingCodeInput.getText().toString() + accountNumberInput.getText().toString();
    }

    void bindViews (View v) {
        accountNumberInput = v.findViewById(R.id.mobile_account_number_et);
        paymentSystemInput = v.findViewById(R.id.payment_system_et);
        dialingCodeInput = v.findViewById(R.id.country_dial_code_et);
        countryNameView = v.findViewById(R.id.country_name_tv);
        addButton = v.findViewById(R.id.mobile_banking_method_add_btn);
        paymentSystemSpinner = v.findViewById(R.id.payment_systems_spinner);
        underlineView = v.findViewById(R.id.payment_systems_underline_view);

        dialingCodeInput.setOnClickListener(this);
        countryNameView.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // The spinner list comes from a fixed resource array and is rebuilt each time the view is
        // created.
        String[] array = getResources().getStringArray(R.array.bd_mobile_banking_methods);
        paymentSystems = new ArrayList<>();
        Collections.addAll(paymentSystems, array);

        // Rows of view type 1 get 10 dp padding on every side and an underline, except the last
        // entry, so the list has no trailing line.
        BaseSpinnerAdapter spinnerAdapter = new BaseSpinnerAdapter(getContext(), R.layout.simple_spinner_item_with_underline, paymentSystems) {
            @Override
            public void bindSpinnerView(int viewType, int position, Object listItem, View view) {
                TextView textView = view.findViewById(R.id.simple_spinner_item_tv);
                textView.setText((String) listItem);
                if (viewType == 1) {
                    int padding = AppUtils.dpToPx(10);
                    textView.setPadding(padding, padding, padding, padding);
                    if (position != paymentSystems.size() - 1) {
                        ImageView underlineView = view.findViewById(R.id.underline_view);
                        underlineView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        paymentSystemSpinner.setAdapter(spinnerAdapter);
        // Registering this fragment keeps selectedPaymentSystem in step with the spinner.
        paymentSystemSpinner.setOnItemSelectedListener(this);
        // Shows the default country before setupView runs, so a new method starts with it and an
        // edited one overrides it; this also sets the visibility mode.
        CountryInfo countryInfo = CountryPicker.getDefaultCountryDto(tag, getActivity());
        showSelectedCountry(countryInfo.getCountryName(), countryInfo.getCountryShortCode(), countryInfo.getCountryCode());
    }

    /**
     * Removes a field's error only when that field has text, so deleting back to empty keeps the
     * mark. It is called by the field's watcher after each edit.
     */
    void clearFieldError (MobileBankingField field) {
        switch (field) {
            case COUNTRY:
                if (countryNameView.getText().length() > 0) {
                    countryNameView.setError(null);
                }
                break;
            case PAYMENT_SYSTEM:
                if (paymentSystemInput.getText().length() > 0) {
                    paymentSystemInput.setError(null);
                }
                break;
            case ACCOUNT_NUMBER:
                if (accountNumberInput.getText().length() > 0) {
                    accountNumberInput.setError(null);
                }
                break;
        }
    }



    /**
     * Builds a new object from the current form on each call. The verified phone comes from the
     * owner profile, not from the form; the payment system comes from the spinner or the text
     * field by usesPaymentSpinner; the country is sent as its short code.
     */
    @Override
    public MobileBankingPaymentMethod getData() {
        MobileBankingPaymentMethod paymentMethod = new MobileBankingPaymentMethod();
        paymentMethod.setPaymentMethodType(PaymentMethodType.MOBILEBANKING);
        paymentMethod.setVerifiedPhoneNumber(UserHelper.getInstance(getContext()).getOwnerProfile().getMobileWithDialingCode());
        paymentMethod.setAccountNumber(getAccountNumber());
        paymentMethod.setPaymentSystem(usesPaymentSpinner ? selectedPaymentSystem : paymentSystemInput.getText().toString());
        paymentMethod.setCountryName(countryShortCode);
        paymentMethod.setUpdate(updatedMethod != null);
       return paymentMethod;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The reference is cleared only after a showing dialog is dismissed; a dialog that is no
     * longer showing stays referenced until showProgressDialog replaces it. Exceptions from
     * dismiss are caught and ignored.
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

    /**
     * Posts the toast to the UI thread, so it can be called from another thread; the text is the
     * server message carried by the exception.
     */
    @Override
    public void onAddError(WalletException exception) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getHostActivity(), exception.getServerMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the saved method to the host activity under "payment_method_add_request" with
     * RESULT_OK, then closes that activity.
     */
    @Override
    public void onAddSuccess(PaymentMethod paymentMethod) {
        Intent intent = new Intent();
        intent.putExtra("payment_method_add_request", paymentMethod);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping either the country name or the dialing code starts the country change; the add
        // button starts the add or update request.
        if (id == R.id.country_name_tv || id == R.id.country_dial_code_et) {
            presenter.changeCountry(tag);
        }
        else if (id == R.id.mobile_banking_method_add_btn) {
            presenter.addMobileBankingAccount();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View v = inflater.inflate(R.layout.wallet_payment_method_mobile_banking_fragment, container, false);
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
        // Drops the pending delayed cancel before dismissing the dialog, then releases the
        // presenter.
        if (pdCanceller != null) pdCanceller.removeCallbacksAndMessages(null);
        hideProgressDialog();
        presenter.onDestroy();
    }

    @Override
    public void onError(MobileBankingField field) {
        // Marks the field with the required-key error and, the first time only, attaches a watcher
        // for that field.
        switch (field) {
            case COUNTRY:
                countryNameView.setError(WalletConstants.requiredKey);
                if (countryWatcher == null) {
                    countryWatcher = new MobileBankingFieldWatcher(field);
                    countryNameView.addTextChangedListener(countryWatcher);
                }
                break;
            case PAYMENT_SYSTEM:
                paymentSystemInput.setError(WalletConstants.requiredKey);
                if (paymentSystemWatcher == null) {
                    paymentSystemWatcher = new MobileBankingFieldWatcher(field);
                    paymentSystemInput.addTextChangedListener(paymentSystemWatcher);
                }
                break;
            case ACCOUNT_NUMBER:
                accountNumberInput.setError(WalletConstants.requiredKey);
                if (accountNumberWatcher == null) {
                    accountNumberWatcher = new MobileBankingFieldWatcher(field);
                    accountNumberInput.addTextChangedListener(accountNumberWatcher);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes paymentSystems because the adapter was built from that same list.
        selectedPaymentSystem = paymentSystems.get(position);
    }

    /**
     * Prefills the form from an existing method, which must be a MobileBankingPaymentMethod; null
     * leaves it unchanged. The stored short code drives the country name and dialing code lookups.
     * showSelectedCountry runs first because it sets usesPaymentSpinner, which then decides
     * whether the payment system goes to the spinner or to the text field. The button text changes
     * to update.
     */
    public void setupView (PaymentMethod paymentMethod) {
        if (paymentMethod != null) {
            MobileBankingPaymentMethod mobileBankingPaymentMethod = (MobileBankingPaymentMethod) paymentMethod;
            String countryName = CountryPicker.getCountryByShortCode(tag, mobileBankingPaymentMethod.getCountryName());
            String shortCode = mobileBankingPaymentMethod.getCountryName();
            String countryCode = CountryPicker.getDialingCodeByShortCode(tag, mobileBankingPaymentMethod.getCountryName());
            showSelectedCountry(countryName, shortCode, countryCode);
            // Fills a missing verified phone on the passed object from the owner profile; the form
            // has no field that shows it.
            if (StringUtils.isNullOrEmpty(mobileBankingPaymentMethod.getVerifiedPhoneNumber()))
                mobileBankingPaymentMethod.setVerifiedPhoneNumber(UserHelper.getInstance(getContext()).getOwnerProfile().getMobileWithDialingCode());
            if (usesPaymentSpinner) {
                // The spinner finds the stored name only if it matches an array entry exactly.
                int index = paymentSystems.indexOf(mobileBankingPaymentMethod.getPaymentSystem());
                paymentSystemSpinner.setSelection(index);
            }
            else {
                paymentSystemInput.setText(mobileBankingPaymentMethod.getPaymentSystem());
            }
            // Only the second part of the split account number, the local number, is shown, and
            // only when the split yields at least two parts; the dialing code field keeps the
            // looked-up code.
            String[] numbers = CountryPicker.getMobileDialingCodeAndMobile(tag, getContext(), mobileBankingPaymentMethod.getAccountNumber());
            if (numbers.length > 1) accountNumberInput.setText(numbers[1]);
            addButton.setText(R.string.update);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (show) showProgressDialog();
        else hideProgressDialog();
    }

    protected void showProgressDialog() {
        // A new dialog opens only if none is showing, so repeated show requests don't stack
        // dialogs; the user can also cancel it.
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
            pdCanceller = new Handler();
            // Cancels the dialog after 15000 ms (15 s) if it is still showing. It acts only on the
            // dialog shown here, not on one opened later.
            pdCanceller.postDelayed(progressRunnable, 15000);
        }
    }

    @Override
    public void showSelectedCountry(String name, String countryShortCode, String dialingCode) {
        countryNameView.setText(name);
        this.countryShortCode = countryShortCode;
        dialingCodeInput.setText(dialingCode);
        updateFieldVisibility(dialingCode);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Watcher bound to one field; after each edit it asks the fragment to clear that field's
     * error, and the other two callbacks do nothing.
     */
    private class MobileBankingFieldWatcher implements TextWatcher {

        private MobileBankingField field;

        private MobileBankingFieldWatcher(MobileBankingField field) {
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
            MobileBankingFragment.this.clearFieldError(field);
        }
    }
}
