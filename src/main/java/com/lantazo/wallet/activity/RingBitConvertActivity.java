/*
 * Lets the user convert a RingBit balance into coins, driven by a RingBitConversionDto read from
 * the launching Intent. The screen shows the balance, limits, charge and description, and previews
 * the coin amount as the user types. The convert button is enabled only while the typed amount
 * parses and lies within the DTO's minimum and maximum. Pressing it sends the request through
 * WalletRequests; the reply arrives as packet action 992 through the PacketQueueProcessor
 * listener, registered in onCreate and removed in onDestroy. On the UI thread the reply resets the
 * form and shows the server message, and confirming a success dialog finishes with result code
 * 100.
 */
package com.lantazo.wallet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.wallet.model.RingBitConversionDto;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import org.json.JSONObject;

public class RingBitConvertActivity extends AppCompatActivity implements View.OnClickListener, PacketListener {

    private static final String LOG_TAG = RingBitConvertActivity.class.getSimpleName();
    private ImageView backButton;
    public TextView titleText,
            transferText,
            minMaxText,
            chargeText,
            ringBitText,
            equalCoinText,
            descriptionText;
    private EditText amountEditText, remarksEditText;
    private Button convertButton;
    private ProgressBar progressBar;
    private RingBitConversionDto conversionDto;

    /**
     * Packet actions this screen listens for; 992 is the conversion reply handled in
     * onReceivedMessage. The same array is passed when adding and removing the listener, so both
     * calls cover the same actions.
     */
    private int actionIds[] = new int[]{992};

    /**
     * Starts the screen for a result with request code 100. The extra key must match the one
     * readDtoFromIntent reads. The caller receives result code 100 only after the user confirms a
     * successful conversion.
     */
    public static void startActivity(Activity activity, RingBitConversionDto conversionDto) {
        Intent intent = new Intent(activity, RingBitConvertActivity.class);
        intent.putExtra("extra_ringbit_converion_dto", conversionDto);
        activity.startActivityForResult(intent, 100);
    }

    private void readDtoFromIntent() {
        // Stays null if the extra is absent, which is why the binding, preview and text-watcher
        // code each check for null before using it.
        conversionDto = getIntent().getParcelableExtra("extra_ringbit_converion_dto");
    }

    private String formatMinMaxLimit() {
        // Limits are cast to int only for display, so a minimum of 10.9 shows as 10 while the text
        // watcher still compares against 10.9.
        String limitStr = String.format(getResources().getString(R.string.min_max_limit), (int) (conversionDto.getMinAmount()), (int) (conversionDto.getMaxAmount()));
        return limitStr;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        descriptionText = (TextView) findViewById(R.id.description);

        backButton.setOnClickListener(this);
        remarksEditText = (EditText) findViewById(R.id.remarksEditText);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.convert);
        ringBitText = (TextView) findViewById(R.id.rinBitTextView);
        transferText = (TextView) findViewById(R.id.transfer_txt);
        amountEditText = (EditText) findViewById(R.id.convertAmountEditText);
        minMaxText = (TextView) findViewById(R.id.minMaxTV);
        chargeText = (TextView) findViewById(R.id.charge_text_tv);
        convertButton = (Button) findViewById(R.id.convertBtn);
        convertButton.setOnClickListener(this);
        progressBar = findViewById(com.facebook.ads.R.id.progressBar);
        equalCoinText = (TextView) findViewById(R.id.equalCoin);

        // The button starts disabled and the preview starts at 0 until the watcher accepts a typed
        // amount.
        convertButton.setEnabled(false);
        updateEqualCoin(0);
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher's outcome also guards submitConversion: the button can only be
                // pressed while this text parsed as a number within the limits.
                String textMsg = editable.toString().trim();

                if (textMsg.length() > 0) {
                    double amountTxt;
                    try {
                        amountTxt = Double.parseDouble(textMsg);
                    } catch (NumberFormatException e) {
                        // NaN fails both range comparisons below, so text such as "1.2.3" lands in
                        // the disabled branch instead of throwing.
                        amountTxt = Double.NaN;
                    }
                    // Bounds are inclusive; with min 10 and max 500, "10" and "500" enable the
                    // button while "9.99" disables it and resets the preview to 0.
                    if (conversionDto != null && amountTxt >= conversionDto.getMinAmount() && amountTxt <= conversionDto.getMaxAmount()) {
                        convertButton.setEnabled(true);
                        updateEqualCoin(amountTxt);
                    } else {
                        convertButton.setEnabled(false);
                        updateEqualCoin(0);
                    }
                } else {
                    convertButton.setEnabled(false);
                    updateEqualCoin(0);
                }
            }
        });
    }

    private void submitConversion() {
        AppUtils.hideKeyboardFromWindow(RingBitConvertActivity.this, amountEditText);
        AppUtils.hideKeyboardFromWindow(RingBitConvertActivity.this, remarksEditText);
        if (!NetworkUtils.isConnectedToInternet(RingBitConvertActivity.this)) {
            Toast.makeText(RingBitConvertActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // This parse depends on the watcher having accepted the text, which is the only path that
        // enables the convert button.
        double amount = Double.parseDouble(amountEditText.getText().toString().trim());
        String remarks = remarksEditText.getText().toString().trim();

        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the request is in flight; the 992 reply handler re-enables it.
        convertButton.setEnabled(false);

        // The outcome arrives asynchronously as action 992 in onReceivedMessage, not as a return
        // value.
        WalletRequests.sendRingBitToCoinConversionRequest(remarks, amount);
    }

    private void bindConversionDetails() {
        if (conversionDto != null) {
            // The balance is shown with two decimal places.
            ringBitText.setText(String.valueOf("" + CryptoCurrencyHelper.getFormattedAmount(conversionDto.getTotalRingBit(), 2)));
            minMaxText.setText(formatMinMaxLimit());
            // The percent sign is added because updateEqualCoin treats the conversion charge as a
            // percentage.
            String chargeStr = LotteryUtils.getFormattedAmount(conversionDto.getConversionCharge()) + "%";
            String chargeInfo = getString(R.string.charge_applicable_txt, chargeStr);
            chargeText.setText(chargeInfo);
            descriptionText.setText(conversionDto.getConversionDescription());
        }
    }

    // Coins received after deducting the percentage conversion charge, rounded up
    private void updateEqualCoin(double amount) {
        if (conversionDto != null) {
            // Worked example: amount 10 with a charge of 2.5 gives 10 - 0.25 = 9.75.
            double amountTxt = amount - (conversionDto.getConversionCharge() / 100.0 * amount);
            // Continuing the example at rate 3: 9.75 * 3 = 29.25, and ceil makes it 30 coins.
            long convertedCoin = (long) Math.ceil((amountTxt) * conversionDto.getConversionRate());
            equalCoinText.setText(String.valueOf((convertedCoin)));
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the convert button submits the typed amount.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.convertBtn:
                submitConversion();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_bit_convert);
        readDtoFromIntent();
        // Registration here pairs with the removal in onDestroy, so replies stop reaching this
        // activity once it is destroyed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initViews();
        bindConversionDetails();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A missing success key counts as failure.
            final boolean success = jsonObject.optBoolean(ApiKeys.success, false);

            ShareHelper.jsonLog(LOG_TAG, "Conversion :: ", jsonObject);
            switch (action) {
                case 992:
                    // View changes are posted to the UI thread with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The form is reset whatever the outcome. Setting the amount to an
                            // empty string runs the text watcher, which disables the button again
                            // and zeroes the preview.
                            progressBar.setVisibility(View.GONE);
                            convertButton.setEnabled(true);
                            updateEqualCoin(0);
                            amountEditText.setText("");
                            remarksEditText.setText("");

                            progressBar.setVisibility(View.GONE);
                            convertButton.setEnabled(true);
                            updateEqualCoin(0);
                            amountEditText.setText("");
                            remarksEditText.setText("");

                            // The server message is read from the "mg" key; optString gives an
                            // empty string when it is absent.
                            String msg = jsonObject.optString("mg");

                            if (!success) {
                                // On failure, the dialog's button only dismisses it, so the user
                                // stays on the screen and can retry.
                                DialogUtils.showAlert(RingBitConvertActivity.this, 1, getResources().getString(R.string.ok), null, null, 0, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, false);
                            } else {
                                DialogUtils.showAlert(RingBitConvertActivity.this, 1, getResources().getString(R.string.ok), null, null, 0, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button on a success dialog sets result
                                        // code 100 and closes the screen, signalling the caller
                                        // that a conversion went through.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            setResult(100);
                                            finish();
                                        }
                                    }
                                }, false);
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
        }
    }
}
