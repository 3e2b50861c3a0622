/*
 * Collects a display name and an optional password for a passwordless sign-up, sends them as one
 * profile request, and returns the server-confirmed details to the calling activity. The caller
 * passes the sign-up details in through startActivityForResult; the screen first shows the name
 * step, then the password step, where Confirm sends an encrypted password and Skip sends none.
 * Both send paths first need the phone-state permission, then send the request, show a progress
 * dialog and start a 10-second timeout. The reply comes back through the PacketListener callback
 * for action 126, which stores the new identity in preferences and finishes with RESULT_OK on
 * success. It re-enables the buttons on failure.
 */
package com.lantazo.ring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lantazo.baseclasses.ProfileWithDialingCode;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PasswordCheckerView;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.SimpleEncryption;
import com.lantazo.utils.UserDataParser;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class PasswordlessSignUpConfirmationActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

    EditText nameField;
    Button nextButton, confirmButton,  skipButton;
    private TextView mobileTextView;
    private PasswordCheckerView passwordChecker;
    private LinearLayout profileLayout, passwordLayout;
    private ImageView backButton;
    private ProgressDialog progressDialog;
    AlertDialog alertDialog;
    Dialog dialog;

    /**
     * True from a successful send until a reply or timeout; the delayed timeout check reads it to
     * know whether a reply already came.
     */
    private boolean requestPending = false;
    /**
     * Bumped on every send so that only the timeout posted by the latest send can fire; older
     * timeouts see a newer value and do nothing.
     */
    private int requestSeq = 0;
    /**
     * Shared sign-up state: filled from the intent in onCreate, updated with the name and the
     * email field, sent with the request, and returned to the caller on success.
     */
    private AuthResponseParser.AuthDetails signUpData;
    /**
     * ringId, authServerIp and comPort are captured once in onCreate and written back by
     * resetFetchedData on every resume.
     */
    private String ringId = null;
    private String authServerIp = null;
    private int comPort = 0;
    private long lastClickTime = 0L;
    /**
     * Only action registered with the packet processor; the same array instance is used to add and
     * remove the listener so both calls match.
     */
    private int[] receivedActions = new int[]{
            126
    };

    /**
     * Returns true when the permission is already held. Otherwise it starts the request with code
     * 7 and returns false, and onRequestPermissionsResult resumes the send.
     */
    private boolean requestPhoneStatePermission() {
        if (!PermissionUtils.check_PHONE_STATE_Permission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 7);
            return false;
        }
        return true;
    }

    /**
     * Clears the field so the next showProgress builds a new dialog; exceptions from dismissing,
     * such as a window that is already gone, are ignored.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run after signUpData is loaded, because it prefills the name and mobile label from it.
     */
    private void bindViews() {
        mobileTextView = findViewById(R.id.conf_signup_mobile_TV);
        nameField = findViewById(R.id.r_signup_name_ET);
        nextButton = findViewById(R.id.r_signup_next_BTN);
        skipButton = findViewById(R.id.btn_skip);
        confirmButton = findViewById(R.id.btn_confirm);
        backButton = findViewById(R.id.iv_back);

        confirmButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        passwordChecker = findViewById(R.id.pcv_signup);

        profileLayout = findViewById(R.id.ll_setup_profile);
        passwordLayout = findViewById(R.id.ll_password_check);

        // Starts on the name step; the Next button and the back arrow switch between the two
        // layouts.
        profileLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks less than a second after the last accepted one are ignored, e.g. accepted
                // at 5000 ms, then 5600 ms is dropped; a dropped click does not move
                // lastClickTime.
                long SPAM_CLICK_TOLERANCE = 1000;
                if ((System.currentTimeMillis() - lastClickTime) < SPAM_CLICK_TOLERANCE) {
                    ShareHelper.debugLog("PasswordlessSignUpConfirmationActivity", "done onclick too quick");
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                try {
                    AppUtils.hideKeyboardFromWindow(PasswordlessSignUpConfirmationActivity.this, v);
                    // Validation order: an empty trimmed name is checked before the AppUtils name
                    // rule, and each failure shows an alert and refocuses the field without
                    // leaving the name step.
                    String myname = nameField.getText().toString().trim();
                    if (myname.length() < 1) {
                        showAlert(getString(R.string.signup_alert), getString(R.string.signup_name_not_given_error));
                        focusAndMoveCursorToEnd(nameField);
                        return;
                    } else if (!AppUtils.isNameValid(myname)) {
                        showAlert(getString(R.string.signup_alert), getString(R.string.signup_name_given_error));

                        focusAndMoveCursorToEnd(nameField);
                        return;
                    }
                    // The name is kept only in signUpData here; nothing is sent until Confirm or
                    // Skip.
                    signUpData.userName = myname;
                    passwordLayout.setVisibility(View.VISIBLE);
                    profileLayout.setVisibility(View.GONE);

                } finally {
                    ShareHelper.debugLog("PasswordlessSignUpConfirmationActivity", "done onclick finally");
                }
            }
        });

        // Added before the field is prefilled below, so that setText fires it and the Next button
        // starts enabled or disabled to match; whitespace-only text counts as empty.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (nameField.getText().toString().trim().equalsIgnoreCase("")) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        if (signUpData.userName != null && signUpData.userName.length() > 0) {
            nameField.setText(signUpData.userName);
            nameField.append("");
        } else {
            nameField.setText("");
        }

        if (TextUtils.isEmpty(signUpData.mobileNumber) || TextUtils.isEmpty(signUpData.dialingCode)) {
            mobileTextView.setText("");
        } else {
            // Shown as dialing code in brackets before the number, e.g. "(+1) 5550100"; if either
            // part is empty the label stays blank.
            mobileTextView.setText("(" + signUpData.dialingCode + ") " + signUpData.mobileNumber);
        }

    }

    /**
     * The selection is wrapped in a try so that a failing setSelection still leaves focus on the
     * field.
     */
    private void focusAndMoveCursorToEnd(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.append("");
            try {
                editText.setSelection(editText.getText().length());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without a connection it only shows a toast: no progress, no pending flag and no timeout are
     * set.
     */
    private void sendSignUpRequest() {

        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            try {
                RequestSender.sendADD_PROFILE_DETAILS("PasswordlessSignUpConfirmationActivity", this, signUpData);
                requestPending = true;
                showProgress();
                // Treat the request as timed out if no response arrives within 10 seconds
                final int seq = ++requestSeq;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (requestPending && seq == requestSeq) {
                            onSignUpTimeout();
                        }
                    }
                }, 10000);
            } catch (Exception e) {
                // If the send throws, no progress or timeout is set up, so the user can simply
                // press again.
                showAlert("Error", "Please try again.");
            }
        } else {
            AppUtils.checkNetworkToast(getApplicationContext());
        }
    }

    /**
     * Posts to the UI thread so it can be called from the packet callback as well as from clicks.
     */
    private void showAlert(final String title, final String message) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PasswordlessSignUpConfirmationActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.signup_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Dismisses through the field, which holds the dialog most
                                    // recently built by this method.
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs SignUpDialogTask on the UI thread; isFinish is passed through to that task.
     */
    private void showErrorDialog(String title, String message, boolean isFinish) {
        try {
            runOnUiThread(new SignUpDialogTask(this, isFinish, title, message));
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        // Skips creating a second dialog while one is showing; the last argument makes it
        // non-cancelable, so the user cannot close it while a request is pending.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(PasswordlessSignUpConfirmationActivity.this, getString(R.string.authorizing), getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    /**
     * The details travel as a Serializable extra under "signUpData", the same key onCreate reads
     * and the success path uses for the result intent.
     */
    public static void startActivityForResult(Activity activity, AuthResponseParser.AuthDetails signUpData, int requestCode) {
        Intent intent = new Intent(activity, PasswordlessSignUpConfirmationActivity.class);
        intent.putExtra("signUpData", signUpData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Clearing requestPending here is what lets the user send again; a reply that arrives later
     * still goes through onReceivedMessage.
     */
    private void onSignUpTimeout() {
        dismissProgress();
        requestPending = false;
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // onCreate sets this flag to false, so back behaves normally unless the flag has been set
        // to true since, in which case the task is sent to the background instead of closing the
        // screen.
        if (PrefsManager.getBoolean("prefCongratsViewed", false)) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip: {
                // Skip sends no password: the email field is cleared before the request.
                signUpData.email = null;
                if (requestPhoneStatePermission()) {
                    sendSignUpRequest();
                }
                break;
            }
            case R.id.btn_confirm: {
                String password = passwordChecker.getPassword();
                // A null password means the checker did not accept it, so nothing is sent and the
                // password step stays open.
                if (password == null) {
                    return;
                }
                // The email field carries the encrypted password in the request.
                signUpData.email = SimpleEncryption.getEncryptedPassword(password);
                if (requestPhoneStatePermission()) {
                    sendSignUpRequest();
                }
                break;
            }
            case R.id.iv_back: {
                passwordLayout.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, hence this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordless_sign_up_confirmation);
        try {
            signUpData = (AuthResponseParser.AuthDetails) getIntent().getSerializableExtra("signUpData");
        } catch (Exception e) {
            ShareHelper.printStackTrace("PasswordlessSignUpConfirmationActivity", e);
        }
        // Without sign-up details every later step would fail on null, so the screen closes before
        // binding any views.
        if (signUpData == null) {
            finish();
            return;
        }
        lastClickTime = 0L;
        bindViews();
        PrefsManager.putBoolean("prefCongratsViewed", false);
        // Registered only after the early-return check; onDestroy removes it with the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, this);
        this.ringId = this.signUpData.ringId;
        this.authServerIp = ServerUrls.getAuthServerIp();
        this.comPort = ServerUrls.getComPort();
    }


    @Override
    protected void onDestroy() {

        PacketQueueProcessor.getInstance().removeActionReceiveListener(receivedActions, this);
        if (getIntent().getExtras() != null) {
            getIntent().getExtras().clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (getCurrentFocus() != null) {
            AppUtils.hideKeyboardFromWindow(this, getCurrentFocus());
        }
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog("PasswordlessSignUpConfirmationActivity", "action = " + packet.getAction());
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any received packet first disables both send buttons and clears the progress
                    // and pending state; the failure and exception paths turn the buttons back on.
                    confirmButton.setEnabled(false);
                    skipButton.setEnabled(false);
                    dismissProgress();
                    requestPending = false;
                }
            });

            final JSONObject jsonObject = packet.getJsonObject();
            final int action = packet.getAction();
            String uniqueUserId = "";
            String firstName = "";
            String resultCode = "";

            if (action == 126) {
                // getBoolean and the getString calls below throw when a key is missing, which
                // sends control to the catch block and re-enables the buttons.
                boolean success = jsonObject.getBoolean(ApiKeys.success);

                if (success) {
                    final ProfileWithDialingCode userProfile = new ProfileWithDialingCode();

                    uniqueUserId = jsonObject.getString(ApiKeys.uniqueUserId);
                    userProfile.setUserIdentity(uniqueUserId);

                    firstName = jsonObject.getString("nm");
                    userProfile.setFirstName(firstName);

                    // Uses the server's mobile number and dialing code when present, otherwise the
                    // values the user entered.
                    userProfile.setMobilePhone(jsonObject.optString(ApiKeys.mobile, signUpData.mobileNumber));
                    userProfile.setMobileDialingCode(jsonObject.optString(ApiKeys.mobileDeviceCode, signUpData.dialingCode));
                    ShareHelper.debugLog("PasswordlessSignUpConfirmationActivity", "mSignUpData.ringID " + signUpData.ringId + " mSignUpData.mobile " + signUpData.mobileNumber + " mSignUpData.mobileDialingCode " + signUpData.dialingCode);
                    // Replaces the email field with the server's password value, which is also
                    // stored under "encrpt_password".
                    signUpData.email = jsonObject.getString(ApiKeys.userPassword);
                    PrefsManager.putString("encrpt_password", signUpData.email);
                    PrefsManager.putString("pref_lst_sgnp_uId_rfr", userProfile.getUserIdentity());
                    PrefsManager.putString("prefEditTextReferHint", jsonObject.optString("referFieldHintMsg"));
                    PrefsManager.putInt("prefRefWay", jsonObject.optInt(ApiKeys.REFERRAL_WAY, 0));

                    WalletUtils.saveOTPVerifiedMobile(signUpData.dialingCode + signUpData.mobileNumber);
                    WalletUtils.saveOTPVerifiedUserId(userProfile.getUserIdentity());

                    UserDataParser.parseAndSaveSignUpBonusData("PasswordlessSignUpConfirmationActivity", action, jsonObject);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Long.parseLong needs the user identity to be a decimal number; if it
                            // throws here inside the UI runnable, the outer catch does not apply.
                            PrefsManager.putLong("pref_u_r_id", Long.parseLong(userProfile.getUserIdentity()));
                            PrefsManager.putString("prefRingID", userProfile.getUserIdentity());
                            PrefsManager.putString("mobilePhone76", userProfile.getMobilePhone());
                            PrefsManager.putString("dialingCode76", userProfile.getMobileDialingCode());
                            ShareHelper.debugLog("PasswordlessSignUpConfirmationActivity", "userProfile.getUserIdentity() " + userProfile.getUserIdentity() + " userProfile.getMobilePhone() " + userProfile.getMobilePhone() + " userProfile.getMobilePhoneDialingCode() " + userProfile.getMobileDialingCode());
                            PrefsManager.removePref("prefftchdrngd_86");

                            if (getCurrentFocus() == null) {
                                AppUtils.hideKeyboardFromWindow(PasswordlessSignUpConfirmationActivity.this);
                            } else {
                                AppUtils.hideKeyboardFromWindow(getApplicationContext(), getCurrentFocus());
                            }

                            // The returned details carry the server-assigned identity in ringId,
                            // so resetFetchedData's earlier value is no longer what the caller
                            // sees.
                            signUpData.ringId = userProfile.getUserIdentity();

                            Intent intent = new Intent();
                            intent.putExtra("signUpData", signUpData);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    // Shows the server's "mg" message and leaves the screen open so the user can
                    // retry.
                    showErrorDialog("Signup Error", jsonObject.getString("mg"), false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.setEnabled(true);
                            skipButton.setEnabled(true);
                        }
                    });
                }
                if (jsonObject.has("rc")) {
                    // Appending to the empty string turns the code into text, e.g. rc 3 gives "3";
                    // when absent the event gets "".
                    resultCode += jsonObject.optInt("rc");
                }

                // Sent for both success and failure, with empty ID and name on failure; an
                // exception before this line skips the event.
                FirebaseAnalyticsHelper.getInstance().sendSignUpEvent(signUpData.dialingCode, uniqueUserId, firstName, resultCode, success);
            }
        } catch (Exception e) {
            ShareHelper.errorLog("PasswordlessSignUpConfirmationActivity", "Exception - onReceivedMessage : " + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setEnabled(true);
                    skipButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is cancelled, does nothing. For code 7 the send
        // goes ahead without reading the grant value.
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == 7) {
                sendSignUpRequest();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        resetFetchedData();
        super.onResume();
    }

    /**
     * Restores the ring ID and the server address and port captured in onCreate into signUpData
     * and preferences; a null ring ID skips only the numeric preference.
     */
    public void resetFetchedData() {
        this.signUpData.ringId = this.ringId;
        if (this.ringId != null) {
            PrefsManager.putLong("pref_u_r_id", Long.parseLong(this.ringId));
        }
        PrefsManager.putString("authServerIP", this.authServerIp);
        PrefsManager.putInt("comPort", this.comPort);
    }

    @Override
    public void onLocalDataReceived(int dataType, Object data) {

    }

}
