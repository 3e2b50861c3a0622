/*
 * Screen titled for wallet PIN setup that checks a phone-verification status before going on.
 * onCreate registers for one packet action, reads an optional PIN-reset flag and wires the verify
 * button and the toolbar back button. A successful reply to that action stores its imnv value in
 * verificationStatus. Pressing verify while the status is 0 shows an alert asking the user to
 * verify the number; any other value calls verifyMobileUsingDigits. onDestroy unregisters the
 * listener with the same array.
 */
package com.lantazo.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class WalletUserVerificationActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {

    private Toolbar toolbar;
    private LinearLayout backLayout;
    public TextView titleText;
    private Button verifyButton;
    /**
     * Stays 0 until a successful reply carries imnv, so pressing verify before then always shows
     * the alert.
     */
    int verificationStatus;
    AlertDialog alertDialog;

    /**
     * The only packet action this screen listens for; onDestroy unregisters with this same array.
     */
    private int actions[] = {
            28
    };

    /**
     * Becomes true only when the intent carries WALLET_PIN_RESET set to true.
     */
    private boolean isPinReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_user_verification_activity);
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actions, WalletUserVerificationActivity.this);

        if (getIntent().hasExtra("WALLET_PIN_RESET")) {
            isPinReset = getIntent().getBooleanExtra("WALLET_PIN_RESET", false);
            ShareHelper.debugLog("WalletUserVerificationActivity", "Wallet Pin Reset : " + isPinReset);
        }

        setupVerifyButton();
        initActionBar();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    private void setupVerifyButton() {
        verifyButton = (Button)findViewById(R.id.verifyUserNumberButton);

        verifyButton.setOnClickListener(this);

        AppUtils.logoutFabricDigits("WalletUserVerificationActivity");

    }

    /**
     * Uses toolbar, so it must run after setupCustomActionBar; initActionBar keeps that order.
     */
    private void setupBackButton() {
        backLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_layout);
        backLayout.setOnClickListener(this);
        titleText = (TextView) toolbar.findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.wallet_pin_setup));
    }

    private void initActionBar() {
        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_without_search_view);
        setupBackButton();
    }


    public void verifyMobileUsingDigits() {
        return;

    }

    /**
     * The OK handler dismisses through the alertDialog field, which always points to the dialog
     * created most recently.
     */
    private void showAlertDialog(final String title, final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WalletUserVerificationActivity.this);
                    alertDialogBuilder.setTitle(title);
                    alertDialogBuilder
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.actionbar_back_selection_layout: {
                finish();
                break;
            }

            case R.id.verifyUserNumberButton: {
                if (verificationStatus == 0) {
                    showAlertDialog(getString(R.string.signup_alert), getString(R.string.verify_number_alert));
                } else {
                    verifyMobileUsingDigits();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actions, WalletUserVerificationActivity.this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            int action = packet.getAction();
            ShareHelper.errorLog("WalletUserVerificationActivity", "onReceive " + action);


            // Packets whose check byte is above 1 are ignored.
            if (packet.getCheckByte() <= 1) {

                ShareHelper.errorLog("WalletUserVerificationActivity", packet.getJsonObject().toString());

                JSONObject jsonObject = packet.getJsonObject();


                ShareHelper.errorLog("WalletUserVerificationActivity", "onReceive Wallet " + jsonObject);

                switch (action) {


                    case 28:
                        // A missing success key counts as failure. imnv is read only on success,
                        // so a failed reply keeps the previous status.
                        boolean success = false;
                        if (jsonObject.has(ApiKeys.success)) {
                            success = jsonObject.getBoolean(ApiKeys.success);
                        }
                        if (success) {
                            ShareHelper.debugLog("WalletUserVerificationActivity", "JsonObject " + jsonObject);
                            if (jsonObject.has(ApiKeys.mobile)) {
                                jsonObject.getString(ApiKeys.mobile);
                            }
                            if (jsonObject.has("imnv")) {
                                verificationStatus = jsonObject.getInt("imnv");
                            }

                        }
                        break;

                    default:
                        break;
                }

            }
        } catch (Exception e) {
            // Exceptions, such as JSON errors, are logged and the screen's state is left
            // unchanged.
            ShareHelper.errorLog("WalletUserVerificationActivity", "" + e.toString());
        }
    }
}
