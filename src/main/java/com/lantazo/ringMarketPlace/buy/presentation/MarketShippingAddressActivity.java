/*
 * Form that creates a new shipping address or edits one passed in the launch intent; an address
 * extra switches it into edit mode and prefills the fields. On save, it validates the required
 * fields and the email, copies the form into the address, and sends it through AddressPresenter as
 * an add or an update. A progress dialog and a 15-second TickScheduler observer cover the wait,
 * which ends on the presenter's error or success callback or on the first tick. Success returns
 * the saved address to the caller with RESULT_OK and finishes; an error shows a toast and leaves
 * the form open.
 */
package com.lantazo.ringMarketPlace.buy.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.FormValidator;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.shipping.PackageShippingRepoImpl;
import com.lantazo.ringMarketPlace.shipping.ShippingService;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

public class MarketShippingAddressActivity extends LocalizedActivity implements View.OnClickListener, AddressView, TickObserver {

    /**
     * Also passed as the key to every CountryPicker call.
     */
    private String TAG = "MarketShippingAddressActivity";

    private EditText contactNameEdit;
    private EditText mobileEdit;
    private EditText emailEdit;
    private EditText streetEdit;
    private EditText apartmentEdit;
    private EditText stateEdit;
    private EditText cityEdit;
    private EditText postCodeEdit;
    private TextView countryNameText;
    private TextView dialingCodeText;
    private Button saveButton;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView titleText;
    private Intent intent;
    private boolean editMode;
    private ProgressDialog progressDialog;
    private Activity activity;
    private ShippingService addressRepository;
    private AddressPresenter presenter;
    /**
     * Returned from getInterval, so the wait for a save reply lasts 15 s.
     */
    private int timeoutMillis = 15 * 1000;
    /**
     * Set when a save is sent and cleared by either callback or the tick; while set, save clicks
     * are ignored.
     */
    private boolean awaitingResult;
    private SwitchCompat defaultSwitch;
    /**
     * Set by prefillCountry and the country-name picker only; choosing a dialing code leaves it
     * unchanged.
     */
    private String countryIso;
    /**
     * Handed to the repository in createPresenter.
     */
    private int[] actionCodes = {4075, 4076};
    /**
     * Null for a new address until the first save; in edit mode it is the object read from the
     * intent.
     */
    private ShippingAddress address;
    
    // Checks every required field so each one can report its own state.
    private boolean hasRequiredFields() {
        // Apartment and state are not checked, so they may stay empty.
        boolean isValid;
        isValid = FormValidator.hasText(contactNameEdit);
        if (!FormValidator.hasText(mobileEdit)) {
            isValid = false;
        }
        if (!FormValidator.hasText(emailEdit)) {
            isValid = false;
        }
        if (!FormValidator.hasText(streetEdit)) {
            isValid = false;
        }
        if (!FormValidator.hasText(cityEdit)) {
            isValid = false;
        }
        if (!FormValidator.hasText(postCodeEdit)) {
            isValid = false;
        }

        return isValid;
    }

    private void readIntentAddress() {
        if (intent == null) {
            intent = getIntent();
        }

        // The presence of this extra alone turns on edit mode.
        if (intent.hasExtra(MarketPackageShippingActivity.addressDtoExtra)) {
            address = (ShippingAddress) intent.getSerializableExtra(MarketPackageShippingActivity.addressDtoExtra);
            editMode = true;
        }
    }

    private void dismissProgress() {
        try {
            // The field is nulled only when a showing dialog is dismissed, which lets showProgress
            // create a fresh one; any exception is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void createPresenter() {
        // The presenter reports back through this activity as its AddressView.
        addressRepository = new PackageShippingRepoImpl(actionCodes);
        presenter = new AddressPresenter(addressRepository, this);
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);

        searchButton = (ImageView) findViewById(R.id.action_bar_search_img);
        searchButton.setVisibility(View.GONE);

        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.set_address);
    }

    private void bindViews() {
        contactNameEdit = findViewById(R.id.edt_contact_name);
        mobileEdit = findViewById(R.id.mobile_no);
        emailEdit = findViewById(R.id.edt_email_address);
        streetEdit = findViewById(R.id.street_address);
        apartmentEdit = findViewById(R.id.apt_address);
        stateEdit = findViewById(R.id.state_province);
        cityEdit = findViewById(R.id.city);
        postCodeEdit = findViewById(R.id.zip_postal_code);
        defaultSwitch = (SwitchCompat) findViewById(R.id.set_as_default_switch);
        countryNameText = findViewById(R.id.country_name_tv);
        dialingCodeText = findViewById(R.id.country_dialing_code);
        saveButton = findViewById(R.id.save_address_btn);
        countryNameText.setOnClickListener(this);
        dialingCodeText.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The title set by setupActionBar is overwritten here, so setupActionBar and
        // readIntentAddress must both run before bindViews.
        if (editMode) {
            titleText.setText(R.string.update_address);
        }
    }

    private void fillFields() {
        // Every null field of the address becomes an empty string in the form.
        if(address != null) {
            contactNameEdit.setText(address.getContactName() != null ? address.getContactName() : "");
            emailEdit.setText(address.getEmail() != null ? address.getEmail() : "");
            mobileEdit.setText(address.getMobile() != null ? address.getMobile() : "");
            dialingCodeText.setText(address.getDialingCode() != null ? address.getDialingCode() : "");
            stateEdit.setText(address.getState() != null ? address.getState() : "");
            cityEdit.setText(address.getCity() != null ? address.getCity() : "");
            countryNameText.setText(address.getCountry() != null ? address.getCountry() : "");
            postCodeEdit.setText(address.getPostCode() != null ? address.getPostCode() : "");
            streetEdit.setText(address.getStreet() != null ? address.getStreet() : "");
            apartmentEdit.setText(address.getApartment() != null ? address.getApartment() : "");
            defaultSwitch.setChecked(address.isDefault());
        }
    }

    private void prefillCountry() {
        // The array is read as [0] country name, [1] dialing code and [3] ISO code.
        String[] country = CountryPicker.getCounntryValues(TAG, activity);
        if (country != null) {
            // A new address gets the picker's country; for Bangladesh with an empty city, the city
            // defaults to Dhaka.
            if (address == null) {
                dialingCodeText.setText(country[1]);
                countryNameText.setText(country[0]);
                countryIso = country[3];
                if (countryNameText.getText().toString().equalsIgnoreCase("Bangladesh") && TextUtils.isEmpty(cityEdit.getText().toString())) {
                    cityEdit.setText("Dhaka");
                }
            } else {
                // When editing, only the ISO code is taken, falling back to "" when null; the
                // texts filled by fillFields stay as they are.
                countryIso = address.getCountryIso() != null ? address.getCountryIso() : "";
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_img:
                finish();
                break;
            case R.id.country_name_tv:
                CountryPicker.chooseCountry(TAG, activity, true, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String countryCode, String countryName, String dialingCode, String countryIsoo) {
                        // Choosing a country updates its name and ISO code but not the dialing
                        // code.
                        countryNameText.setText(countryName);
                        countryIso = countryIsoo;
                        ShareHelper.debugLog(TAG, countryIsoo);
                    }
                });
                break;
            case R.id.country_dialing_code:
                CountryPicker.chooseCountry(TAG, activity, true, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String countryCode, String countryName, String dialingCode, String countryIso) {
                        // The dialing code text gets the countryCode argument, and countryIso is
                        // not touched.
                        dialingCodeText.setText(countryCode);
                    }
                });
                break;
            case R.id.save_address_btn:
                if (!awaitingResult) {
                    // Every required field is checked first, and only then is the email validated.
                    if (hasRequiredFields() && FormValidator.isEmailAddress(emailEdit, true)) {
                        // In edit mode the object from the intent is updated in place rather than
                        // replaced.
                        address = address == null ? new ShippingAddress() : address;
                        address.setContactName(contactNameEdit.getText().toString().trim());
                        address.setStreet(streetEdit.getText().toString().trim());
                        address.setCity(cityEdit.getText().toString().trim());
                        address.setCountry(countryNameText.getText().toString().trim());
                        address.setApartment(apartmentEdit.getText().toString().trim());
                        address.setPostCode(postCodeEdit.getText().toString().trim());
                        address.setEmail(emailEdit.getText().toString().trim());
                        address.setMobile(mobileEdit.getText().toString().trim());
                        address.setState(stateEdit.getText().toString().trim());
                        address.setDialingCode(dialingCodeText.getText().toString().trim());
                        address.setDefault(defaultSwitch.isChecked());
                        address.setCountryIso(countryIso);

                        // If the presenter is missing, nothing is sent and no progress or timeout
                        // starts.
                        if (presenter != null) {
                            if (editMode) {
                                presenter.updateShippingAddress(address);
                            } else {
                                presenter.addShippingAddress(address);
                            }

                            setProgressIndicator(true);
                            awaitingResult = true;
                            // Starts the timeout observer; onTick, the callbacks and onDestroy all
                            // remove it.
                            TickScheduler.start(this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_shipping_address_layout);
        activity = this;
        setupActionBar();
        readIntentAddress();
        createPresenter();
        bindViews();
        fillFields();
        prefillCountry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer so no tick reaches a destroyed activity.
        TickScheduler.removeObserver(this);
    }

    /**
     * reqId comes back to the caller's onActivityResult; a null dto opens the form in add mode.
     */
    public static void startActivity(Activity callerActivity, int reqId, ShippingAddress dto) {
        if (NetworkUtils.isConnectedToInternet(callerActivity)) {
            Intent intent = new Intent(callerActivity, MarketShippingAddressActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (dto != null) {
                intent.putExtra(MarketPackageShippingActivity.addressDtoExtra, dto);
            }
            callerActivity.startActivityForResult(intent, reqId);
        } else {
            Toast.makeText(callerActivity, callerActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public long getInterval() {
        return timeoutMillis;
    }

    @Override
    public void onTick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                awaitingResult = false;
                dismissProgress();
                TickScheduler.removeObserver(MarketShippingAddressActivity.this);
            }
        });
    }

    public void setProgressIndicator(boolean active) {
        if (active) {
            showProgress(getString(R.string.loading_text));
        } else {
            dismissProgress();
        }
    }

    private void showProgress(String text) {
        // Avoids stacking dialogs; back can cancel the dialog, but a touch outside cannot.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", text, true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    @Override
    public void showErrorMessage(final MarketException exception) {
        // The flag and observer are cleared on the calling thread, and only the dialog and toast
        // are posted to the UI thread.
        awaitingResult = false;
        TickScheduler.removeObserver(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // A toast appears only when the exception carries a non-empty message.
                if (exception != null && !TextUtils.isEmpty(exception.getErrorMessage())) {
                    Toast.makeText(activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAddressAddedUpdated(final ShippingAddress address) {
        awaitingResult = false;
        TickScheduler.removeObserver(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Intent data = new Intent();
                // Returns the saved address under the same extra key the caller used to pass one
                // in.
                data.putExtra(MarketPackageShippingActivity.addressDtoExtra, address);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
