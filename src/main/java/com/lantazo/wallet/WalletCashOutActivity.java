/*
 * Collects payout details for a cash-out by either PayPal or bank transfer, sends them through
 * WalletRequests, and shows the server's reply in a dialog. onCreate registers for packets with
 * action 1076 and builds the screen. init hides both forms and builds the payment-type spinner,
 * whose selection decides which form is visible. onClick then reads that visibility to choose
 * which send method runs. Both verified-number fields are prefilled from the user profile, so init
 * must load mobileWithDialingCode before the two field initialisers run. Replies arrive through
 * onReceivedMessage and are moved to the UI thread before any dialog is shown.
 */
package com.lantazo.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.CoinConversionAdapter;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class WalletCashOutActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backImageView;
    private EditText myAccNumET;
    private EditText verifiedMobileNumET;
    private EditText swiftCodeET;
    private EditText accNameET;
    private EditText emailAddressET;
    private EditText bankNameET;

    private EditText paypalUserEmailET;
    private EditText paypalEmailET;
    private EditText paypalVerifiedNumET;
    private EditText paypalAlterContactET;

    private EditText bankAddressET;
    private EditText ibanNumberET;
    private TextView amountTV;
    private TextView titleTV;
    private EditText alterContactNumET;
    private Button confirmBTN;
    /**
     * Country name picked in the bank form's spinner. It stays empty until a selection is
     * reported, and the bank request refuses to send while it is empty.
     */
    private String mCountry = "";
    private String logTag = "WalletCashOutActivity";
    /**
     * Filled in init from the user profile, then copied into both verified-number fields. It is
     * empty before that point.
     */
    private String mobileWithDialingCode = "";
    private LinearLayout bankFormLL;
    private LinearLayout paypalFormLL;
    private CoinConversionAdapter paymentTypeAdapter;
    private Spinner paymentSpinner;
    private ArrayList<String> paymentTypeList;
    /**
     * Packet actions this screen listens for. The same array is passed to both add and remove, so
     * the registration made in onCreate is undone in onDestroy.
     */
    private int actions[] = {1076};

    /**
     * Binds the bank form's text fields and fills the country spinner from CountryPicker's name
     * list. The selected name goes into mCountry.
     */
    private void initBankInputFields() {
        accNameET = findViewById(R.id.acc_name_ET);
        myAccNumET = findViewById(R.id.acc_number_ET);
        swiftCodeET = findViewById(R.id.acc_swift_ET);
        bankNameET = findViewById(R.id.bank_name_ET);
        bankAddressET = findViewById(R.id.bank_address_ET);
        ibanNumberET = findViewById(R.id.iban_number_ET);
        emailAddressET = findViewById(R.id.email_address_ET);
        verifiedMobileNumET = findViewById(R.id.verified_number_ET);
        alterContactNumET = findViewById(R.id.alter_contact_num_ET);
        final Spinner spinner = (Spinner) findViewById(R.id.spinner_country);
        final ArrayList<String> countryArrayList = CountryPicker.getCountryNameArrayList();
        CoinConversionAdapter dataAdapter = new CoinConversionAdapter(this,
                R.layout.coin_conversion_dropdown_item, countryArrayList);

        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from countryArrayList, so the spinner position indexes
                // that same list directly.
                mCountry = countryArrayList.get(position);
                ShareHelper.debugLog(logTag, "mSelectedCountry = " + mCountry);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //fixed fields values
        verifiedMobileNumET.setText(mobileWithDialingCode);
    }

    /**
     * Binds the PayPal form's fields and prefills its verified number the same way as the bank
     * form.
     */
    private void initPayPalInputFields() {
        paypalEmailET = findViewById(R.id.paypal_email_address_ET);
        paypalUserEmailET = findViewById(R.id.paypal_user_email_ET);
        paypalVerifiedNumET = findViewById(R.id.paypal_verified_number_ET);
        paypalAlterContactET = findViewById(R.id.paypal_alter_contact_num_ET);

        //fixed fields values
        paypalVerifiedNumET.setText(mobileWithDialingCode);
    }

    /**
     * Spinner position 0 is "Paypal" and position 1 is "Bank", following the insertion order
     * below. The switch in the listener depends on that order, so reorder both together.
     */
    private void initSpinner() {
        paymentSpinner = findViewById(R.id.paymentSpinner);

        paymentTypeList = new ArrayList<>();
        paymentTypeList.add("Paypal");
        paymentTypeList.add("Bank");

        paymentTypeAdapter = new CoinConversionAdapter(this, R.layout.coin_conversion_dropdown_item, paymentTypeList);
        paymentSpinner.setAdapter(paymentTypeAdapter);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one form is made visible per selection. onClick chooses the request from
                // which form is visible, so these visibility calls are what route the confirm
                // button.
                switch (position) {
                    case 0:
                        bankFormLL.setVisibility(View.GONE);
                        paypalFormLL.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bankFormLL.setVisibility(View.VISIBLE);
                        paypalFormLL.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Wires the back arrow to onClick and sets the action bar title.
     */
    private void initActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);

        titleTV = findViewById(R.id.actionbar_title);
        titleTV.setText(R.string.cash_out);
    }

    /**
     * Both forms start hidden. Until the payment spinner reports a selection, the confirm button
     * does nothing, because onClick sends only when one of them is visible.
     */
    private void init() {
        bankFormLL = findViewById(R.id.bank_cashout_form_LL);
        paypalFormLL = findViewById(R.id.paypal_cashout_form_LL);
        bankFormLL.setVisibility(View.GONE);
        paypalFormLL.setVisibility(View.GONE);
        // Falls back to 0 when the intent has no CASH_OUT_LIMIT extra.
        long myAmount = getIntent().getLongExtra("CASH_OUT_LIMIT", 0);
        ShareHelper.debugLog(logTag, "myAmount == " + myAmount);
        amountTV = findViewById(R.id.cash_out_amount_TV);
        // Concatenating with "" turns the long into a String, since TextView.setText has no long
        // overload.
        amountTV.setText("" + myAmount);
        confirmBTN = findViewById(R.id.cash_out_confirm_BTN);
        confirmBTN.setOnClickListener(this);

        // Must come after the two form layouts are looked up, because the spinner listener changes
        // their visibility.
        initSpinner();

        // Has to run before initPayPalInputFields and initBankInputFields, which copy this value
        // into their verified-number fields.
        mobileWithDialingCode = UserHelper.getInstance(this).getUserProfile().getMobileWithDialingCode();

        initPayPalInputFields();
        initBankInputFields();
    }

    /**
     * Trims all nine bank fields. Account name, account number, SWIFT, bank name, bank address,
     * country and email must be non-empty. IBAN, verified number and alternate number may be
     * empty. Any failed check shows a toast and sends nothing.
     */
    private void sendBankCashOutRequest() {
        String myAcc = accNameET.getText().toString().trim();
        String accNumber = myAccNumET.getText().toString().trim();
        String swiftCode = swiftCodeET.getText().toString().trim();
        String bankName = bankNameET.getText().toString().trim();
        String bankAddress = bankAddressET.getText().toString().trim();
        String ibanNum = ibanNumberET.getText().toString().trim();
        String emailAddress = emailAddressET.getText().toString().trim();
        String verifiedNum = verifiedMobileNumET.getText().toString().trim();
        String alterNum = alterContactNumET.getText().toString().trim();

        // Example: a SWIFT field holding only spaces trims to "", so its length is 0 and the
        // mandatory_field toast is shown instead of sending.
        if (myAcc.length() >= 1 && accNumber.length() >= 1 && swiftCode.length() >= 1 && bankName.length() >= 1 && bankAddress.length() >= 1 && mCountry.length() >= 1
            && emailAddress.length() >= 1) {
            if (AppUtils.isValidEmail(emailAddress)) {
                // Arguments are positional, so keep this order aligned with the parameter list of
                // WalletRequests.sendBankCashOutRequest when either changes.
                WalletRequests.sendBankCashOutRequest(emailAddress, mCountry, ibanNum, swiftCode, accNumber, myAcc, bankAddress, bankName, alterNum, verifiedNum, emailAddress);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.signin_email_not_valid), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.mandatory_field), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs both PayPal email fields to be non-empty and both to pass isValidEmail. The two
     * contact numbers are sent as typed, even when empty.
     */
    private void sendPayPalCashOutRequest() {
        String paypalEmail = paypalEmailET.getText().toString().trim();
        String paypalUserEmail = paypalUserEmailET.getText().toString().trim();
        String paypalVerifiedNum = paypalVerifiedNumET.getText().toString().trim();
        String paypalAlterNum = paypalAlterContactET.getText().toString().trim();

        if (paypalEmail.length() >= 1 && paypalUserEmail.length() >= 1) {
            if (AppUtils.isValidEmail(paypalEmail) && AppUtils.isValidEmail(paypalUserEmail)) {
                WalletRequests.sendPaypalCashOutRequest(paypalEmail, paypalAlterNum, paypalVerifiedNum, paypalUserEmail);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.signin_email_not_valid), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.mandatory_field), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back finishes the screen. For confirm, the bank form is checked first, then PayPal, and when
     * neither form is visible the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.cash_out_confirm_BTN:
                if(bankFormLL.getVisibility() == View.VISIBLE) {
                    sendBankCashOutRequest();
                } else if(paypalFormLL.getVisibility() == View.VISIBLE) {
                    sendPayPalCashOutRequest();
                }
                break;
        }
    }

    /**
     * The packet listener is registered before the layout is set, and onDestroy removes it with
     * the same actions array.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_cash_out_activity);
        initActionBar();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
    }

    /**
     * Packets whose check byte is above 1 are dropped before parsing. For action 1076, success
     * shows the "mg" text in a dialog whose OK closes the screen. Failure picks a dialog by the
     * "rc" return code. All UI work is posted with runOnUiThread.
     */
    @Override
    public void onReceivedMessage(Packet p) {
        try {
            int action = p.getAction();
            if (p.getCheckByte() <= 1) {
                ShareHelper.debugLog(logTag, p.getJsonObject().toString());
            } else {
                return;
            }
            JSONObject jobject = p.getJsonObject();
            switch (action) {
                case 1076:
                    // optBoolean yields false when the success key is missing, so such a reply
                    // takes the failure branch.
                    boolean isSuccess = jobject.optBoolean(ApiKeys.SUCCESS);
                    final String message = jobject.optString("mg");
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialogWithSingleBtn(WalletCashOutActivity.this, "", message,
                                        getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        },
                                        false);
                            }
                        });
                    } else {
                        final int returnCode = jobject.optInt("rc");
                        // Held in a one-element array so the anonymous Runnables can read the
                        // value. The array reference stays effectively final while element 0 is
                        // replaced below.
                        String messages[] = {jobject.optString("mg")};
                        // optInt gives 0 when "rc" is absent, so such a reply falls to the default
                        // case.
                        switch (returnCode) {
                            case 100000:
                                // An empty "mg" is replaced with the please_try_later string, so
                                // the dialog never shows a blank message.
                                if (messages[0].length() <= 0) {
                                    messages[0] = getString(R.string.please_try_later);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showDialogWithSingleBtn(WalletCashOutActivity.this, getString(R.string.cashout_unavailable), messages[0],
                                                getResources().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }, true);
                                    }
                                });
                                break;
                            // This code ignores "mg" and always shows the cashout_pending string.
                            case 100004:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showDialogWithSingleBtn(WalletCashOutActivity.this, getString(R.string.cashout_unavailable), getString(R.string.cashout_pending),
                                                getResources().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }, true);
                                    }
                                });
                                break;
                            default:
                                // Other codes behave like 100000: the server message if non-empty,
                                // otherwise please_try_later.
                                if (messages[0].length() <= 0) {
                                    messages[0] = getString(R.string.please_try_later);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showDialogWithSingleBtn(WalletCashOutActivity.this, getString(R.string.cashout_unavailable), messages[0],
                                                getResources().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }, true);
                                    }
                                });
                                break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "" + e.toString());
        }
    }

    /**
     * Required by PacketListener and left empty here.
     */
    @Override
    public void onLocalDataReceived(int key, Object data) {

    }
}
