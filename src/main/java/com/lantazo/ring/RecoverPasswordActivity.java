/*
 * Walks the user through password recovery in three stages. First a dialog offers the recovery
 * entries present in the RecoverOption extra. Then the chosen code screen reports whether the code
 * was verified, and a verified result stores the server hash and enables the change button. Last,
 * the button encrypts the typed password and sends the reset request. The reply arrives in
 * onReceivedMessage off the UI thread, so each screen change is posted with runOnUiThread. The
 * reply either finishes the screen with the account id and both password forms or shows the
 * server's message.
 */
package com.lantazo.ring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.RingEmailOTPActivity;
import com.lantazo.ringme.RingOTPActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AuthResponseParser.RecoverOption;
import com.lantazo.utils.PasswordCheckerView;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.SimpleEncryption;

import org.json.JSONObject;

import java.util.ArrayList;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

/**
 * Recovers a forgotten password from the suggestions of action 222 (extra recOptionKey): the user
 * picks the phone number (option "1") or e-mail (option "2"), proves it with a code in
 * RingOTPActivity or RingEmailOTPActivity (recovery work id 2), then sets a new password, sent
 * with action 219. On success the result carries extUidStr, extPassStr (the encrypted password)
 * and extPlainPassStr so that the sign-in screen can sign in at once.
 */
public class RecoverPasswordActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {

    public static final String recOptionKey = "extRecoverOption";

    private static final String TAG = "RecoverPasswordActivity";
    /**
     * The two request codes tell onActivityResult which code screen replied, and therefore which
     * extra holds the hash.
     */
    private static final int REQUEST_PHONE_CODE = 2101;
    private static final int REQUEST_EMAIL_CODE = 2102;
    /**
     * Recovery types of actions 217/218/219: 2 by phone, 3 by e-mail.
     */
    private static final int RECOVERY_BY_PHONE = 2;
    private static final int RECOVERY_BY_EMAIL = 3;

    /**
     * The same array is passed to addActionReceiveListener and to removeActionReceiveListener.
     */
    private final int[] actions = {219};

    private RecoverOption recoverOption;
    private PasswordCheckerView passwordCheckerView;
    private Button changePasswordButton;
    private ProgressBar progressBar;
    /**
     * Set when an option is picked and sent as the recovery type of the reset request, so it is 2
     * or 3.
     */
    private int recoveryType;
    /**
     * Stays null until a code screen reports verification, and onClick sends nothing while it is
     * null.
     */
    private String verifiedHashCode;
    /**
     * Both forms are kept from the send until the reply, because the reply arrives later on
     * another thread.
     */
    private String pendingPlainPassword;
    private String pendingEncryptedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_layout);
        setupCustomActionBar(this, getString(R.string.ring_otp_activity_title_recovery), true);
        recoverOption = (RecoverOption) getIntent().getSerializableExtra(recOptionKey);
        // With no option the screen closes before registering the listener or touching any view.
        if (recoverOption == null || recoverOption.optionCount <= 0) {
            ShareHelper.toastShort(getApplicationContext(), getString(R.string.pass_recovery_no_option_msg));
            finish();
            return;
        }
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        passwordCheckerView = findViewById(R.id.password_checker_view);
        changePasswordButton = findViewById(R.id.btn_change_pass);
        changePasswordButton.setOnClickListener(this);
        // The button stays disabled until a code has been verified.
        changePasswordButton.setEnabled(false);
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        chooseRecoveryOption();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    /**
     * Lists the suggested phone number and e-mail; picking one opens its code screen.
     */
    private void chooseRecoveryOption() {
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Integer> types = new ArrayList<>();
        // Each present option adds its label and its type at the same index, so the dialog's
        // "which" selects both. For example, with only optionTwo present, which 0 means e-mail,
        // type 3.
        if (recoverOption.optionOne != null) {
            labels.add(recoverOption.optionOne);
            types.add(RECOVERY_BY_PHONE);
        }
        if (recoverOption.optionTwo != null) {
            labels.add(recoverOption.optionTwo);
            types.add(RECOVERY_BY_EMAIL);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.ring_otp_activity_title_recovery)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoveryType = types.get(which);
                        if (recoveryType == RECOVERY_BY_PHONE) {
                            RingOTPActivity.startActivityForResultForRecovery(RecoverPasswordActivity.this,
                                    recoverOption.mainOption, labels.get(which), false, REQUEST_PHONE_CODE);
                        } else {
                            RingEmailOTPActivity.startActivityForResult(RecoverPasswordActivity.this, 2,
                                    REQUEST_EMAIL_CODE, recoverOption.mainOption);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog closes the screen without setting a result, so the
                        // caller gets RESULT_CANCELED.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of any other request are not part of this flow.
        if (requestCode != REQUEST_PHONE_CODE && requestCode != REQUEST_EMAIL_CODE) {
            return;
        }
        // A screen that returns without verification reopens the option dialog, so the user can
        // pick again or back out.
        if (data != null && data.getBooleanExtra("returnISVerified", false)) {
            // The code screens return the server's recovery hash: as returnMBLDC for a phone and
            // as returneHashCode for an e-mail.
            verifiedHashCode = requestCode == REQUEST_PHONE_CODE
                    ? data.getStringExtra("returnMBLDC") : data.getStringExtra("returneHashCode");
            changePasswordButton.setEnabled(true);
        } else {
            chooseRecoveryOption();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_change_pass) {
            String password = passwordCheckerView.getPassword();
            if (password == null || verifiedHashCode == null) {
                return;
            }
            pendingPlainPassword = password;
            // The password is encrypted once, and that one value is sent, stored and returned.
            pendingEncryptedPassword = SimpleEncryption.getEncryptedPassword(password);
            RequestSender.sendResetPasswordRequest(TAG, getApplicationContext(), recoverOption.mainOption,
                    pendingEncryptedPassword, recoveryType, verifiedHashCode, null, null);
            // The spinner stays up until a 219 reply, and both of its branches hide it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Only the reply to the reset request is handled here.
        if (packet.getAction() != 219) {
            return;
        }
        try {
            JSONObject object = packet.getJsonObject();
            if (object.getBoolean(ApiKeys.success)) {
                // The new encrypted password is stored before the screen closes, so the saved
                // sign-in data matches the new password.
                PrefsManager.putString("encrpt_password", pendingEncryptedPassword);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Intent result = new Intent();
                        result.putExtra("extUidStr", recoverOption.mainOption);
                        result.putExtra("extPassStr", pendingEncryptedPassword);
                        result.putExtra("extPlainPassStr", pendingPlainPassword);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            } else {
                // Uses the server's "mg" text, or the incorrect-password string when the reply has
                // none.
                final String message = object.optString("mg", getString(R.string.pass_incorrect));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        ShareHelper.toastShort(getApplicationContext(), message);
                    }
                });
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing success key, is only logged, and the screen
            // stays as it is.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * No local data events are used by this screen.
     */
    @Override
    public void onLocalDataReceived(int action, Object data) {
    }
}
