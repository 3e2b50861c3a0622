/*
 * Guards the wallet screen with a four-digit PIN kept in PreferenceStore, and also creates or
 * resets that PIN. With a saved PIN and no reset extra, the code-entered callback checks each full
 * entry, opens HomeWalletActivity on a match and counts misses across visits, removing the PIN
 * data on the fifth. With no saved PIN or in reset mode, the done callback stores a first entry
 * under pin_set_first and saves it as pin_set when a second entry matches.
 */
package com.lantazo.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.PinEntryView;

import app.friends.PreferenceStore;

public class WalletPinLoginActivity extends LocalizedActivity implements View.OnClickListener
{
    //For Title Bar
    private ImageView backButton;
    public TextView titleView;
    public TextView enterPinTextView;
    public TextView wrongAttemptTextView;
    private PinEntryView pinEntryView;
    private Context context;
    /**
     * Set from the WALLET_PIN_RESET extra; when true, a saved PIN is not used for login and a new
     * one is created over it.
     */
    private Boolean pinResetMode = false;

    private void initActionBar()
    {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.wallet_pin_login));
    }

    private void initViews()
    {
        pinEntryView = (PinEntryView) findViewById(R.id.walletLocalPasswordView);
        enterPinTextView = (TextView) findViewById(R.id.enterPinTV);
        wrongAttemptTextView = (TextView) findViewById(R.id.wrongPinAttemptTV);
    }

    private void setupPinEntry()
    {
        // One-element array so the anonymous listener can read the PIN captured here once; a PIN
        // saved later on this screen is not reread.
        final String[] savedPin = new String[1];
        savedPin[0] = PreferenceStore.getInstance(context).getString("pin_set", "");
        // A first entry left by an earlier visit is dropped: its confirmation counts only on the
        // screen that took it, where doneCount has reached 1.
        PreferenceStore.getInstance(context).setString("pin_set_first", "");
        if ((savedPin[0].length() == 0) || pinResetMode)
        {
            enterPinTextView.setText("Please create your Pin");
        }
        else
        {
            enterPinTextView.setText("Please enter your Pin");
        }
        pinEntryView.setCodeEnteredCallback(new PinEntryView.CodeEnteredListener() {
            // Counts done presses in the current round: 1 means a first entry and more than 1 a
            // confirmation; a mismatch sets it back to 0.
            int doneCount = 0;
            // Loaded once per screen and written back on each miss, so misses add up across visits
            // until a correct PIN or the fifth miss zeroes them.
            int wrongAttempts = PreferenceStore.getInstance(context).getInt("wallet_pin_wrong_attempts", 0);

            @Override
            public void onCodeEntered(String code) {
                String pin = pinEntryView.getText().toString().trim();
                // Nothing happens here while creating a PIN with four digits or in reset mode,
                // since onDoneEntered handles those; shorter entries match neither branch.
                if ((savedPin[0].length() != 0) || (pin.length() != 4)) {
                    if ((pin.length() == 4 && pin.equals(savedPin[0])) && !pinResetMode) {
                        PreferenceStore.getInstance(context).setInt("wallet_pin_wrong_attempts", 0);
                        Intent intent = new Intent(getApplicationContext(), HomeWalletActivity.class);
                        startActivity(intent);
                        finish();
                    } else if ((pin.length() == 4 && !pin.equals(savedPin[0])) && !pinResetMode) {
                        enterPinTextView.setText("Invalid Pin!");
                        wrongAttempts++;
                        PreferenceStore.getInstance(context).setInt("wallet_pin_wrong_attempts", wrongAttempts);
                        wrongAttemptTextView.setVisibility(View.VISIBLE);
                        pinEntryView.clearText();
                        // For example, a stored count of 3 plus one wrong entry makes 4 and reads
                        // "4 wrong attempt, 1 more left"; the next miss reaches 5 and triggers the
                        // block below.
                        wrongAttemptTextView.setText("You have tried " + wrongAttempts + " wrong attempt, " + ((5 - wrongAttempts)) + " more left.");
                        if (wrongAttempts == 5) {
                            Toast.makeText(context, getString(R.string.wrong_wallet_pin_alert), Toast.LENGTH_SHORT).show();
                            // Zeroes the counter after removing the PIN data, then closes without
                            // opening the wallet.
                            PreferenceStore.getInstance(context).removeWalletPinData();
                            PreferenceStore.getInstance(context).setInt("wallet_pin_wrong_attempts", 0);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onDoneEntered() {
                doneCount++;
                String pin = pinEntryView.getText().toString().trim();
                String pinFirstEnter = PreferenceStore.getInstance(context).getString("pin_set_first", "");
                // First done press of a round while creating or resetting: a four-digit entry
                // becomes the pending first entry. For example, with no saved PIN, entering 1234
                // and pressing done stores 1234 under pin_set_first and asks for confirmation.
                if (((((savedPin[0].length() == 0) && (pin.length() == 4)) && (doneCount == 1)) && !pin.equals(pinFirstEnter)) || (((pin.length() == 4) && (doneCount == 1)) && (!pin.equals(pinFirstEnter)) && pinResetMode)) {
                    enterPinTextView.setText("Please Confirm your Pin");
                    pinEntryView.clearText();
                    PreferenceStore.getInstance(context).setString("pin_set_first", pin);
                } else if ((((savedPin[0].length() != 0) || (pin.length() != 4)) || (doneCount <= 1)) || (!pin.equals(pinFirstEnter))) {
                    if (((pin.length() != 4) || (doneCount <= 1)) || (!pin.equals(pinFirstEnter)) || (!pinResetMode)) {
                        enterPinTextView.setText("Pin doesn't match");
                        doneCount = 0;
                        pinEntryView.clearText();
                        PreferenceStore.getInstance(context).setString("pin_set_first", "");
                        return;
                    }
                    // Reset-mode save overwrites pin_set and clears the pending entry and the miss
                    // counter before opening the wallet.
                    PreferenceStore.getInstance(context).setString("pin_set", pin);
                    PreferenceStore.getInstance(context).setString("pin_set_first", "");
                    PreferenceStore.getInstance(context).setInt("wallet_pin_wrong_attempts", 0);
                    Intent intent = new Intent(getApplicationContext(), HomeWalletActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(context, "Your Pin has been saved!", Toast.LENGTH_SHORT).show();
                    AppUtils.hideKeyboardFromWindow(context, pinEntryView);
                } else {
                    // No saved PIN, four digits, a second done press and a match: entering 1234
                    // and then 1234 saves 1234 as pin_set.
                    PreferenceStore.getInstance(context).setString("pin_set", pin);
                    PreferenceStore.getInstance(context).setString("pin_set_first", "");
                    PreferenceStore.getInstance(context).setInt("wallet_pin_wrong_attempts", 0);
                    Intent intent = new Intent(getApplicationContext(), HomeWalletActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(context, "Your Pin has been saved!", Toast.LENGTH_SHORT).show();
                    AppUtils.hideKeyboardFromWindow(context, pinEntryView);
                }
            }
        });
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_pin_login_activity);
        context = this;
        if (getIntent().hasExtra("WALLET_PIN_RESET"))
        {
            pinResetMode = this.getIntent().getBooleanExtra("WALLET_PIN_RESET", false);
            ShareHelper.debugLog("WalletPinLoginActivity", "Wallet Pin Reset : " + pinResetMode);
        }
            // context and the views must be set before setupPinEntry, which reads preferences
            // through context and writes the prompt text.
            initActionBar();
            initViews();
            setupPinEntry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
