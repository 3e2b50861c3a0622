/*
 * Runs a two-page phone verification flow: page one takes a dial code and number and asks the
 * server for a code, and page two takes that code and sends it back to be checked. workId, read
 * from the launching intent, decides which RequestSender calls go out and which reply action is
 * acted on (315, 217/218 or 318). Replies arrive in onReceivedMessage from PacketQueueProcessor.
 * Packet ids kept in pendingPacketSendBy separate code-request replies from verification replies.
 * A 60 s countdown controls resending, a 5 s token-checked timer reports network timeouts, and an
 * SMS retriever receiver can fill in the code on its own. The outcome goes back through setResult
 * with returnISVerified and the number.
 */
package com.lantazo.ringme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SignupCodeSMSBroadcastReceiver;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as a PacketListener for the ids in actionIds,
 * so every button tap and every server reply passes through onClick or onReceivedMessage.
 */
public class RingOTPActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    /**
     * False from the moment a countdown starts until it finishes. startResendCountdown does
     * nothing while it is false, so a second code-request reply cannot restart the timer or switch
     * pages again.
     */
    private boolean canResend = true;
    private ProgressDialog progressDialog;
    /**
     * Code typed on page two. It is set on the done tap and handed back to the caller as the
     * vfcode extra.
     */
    private String verificationCode;
    /**
     * Mode taken from the extWorkId extra. 1 uses the wallet requests and keeps the number fields
     * locked, 2 the recovery requests, 3 the secondary-phone requests, and any other value the
     * plain number verification.
     */
    private int workId = 0;
    /**
     * Prefill from the intent. In mode 1 a successful reply may overwrite these with the server's
     * number, and that number is then the one returned on success.
     */
    private String initialDialCode = "";
    private String initialMobile = "";
    private String ringId = "";
    /**
     * Passed unchanged to both recovery requests in mode 2.
     */
    private boolean isAdditional = false;
    private String alertTitle = "";
    private int sendMethod = 1;//1 for sms and 2 for call.
    /**
     * Keyed by dial code plus number, e.g. "+15551234". The value becomes true once a countdown
     * for that number has finished, and updateSendButtons then enables resend and call-me whenever
     * that number is typed again.
     */
    private HashMap<String, Boolean> waitMap;
    /**
     * Key of the number the latest code request was for; the countdown writes to waitMap under it.
     * Mode 1 never sets it, so it stays empty and updateWaitMap ignores it.
     */
    private String lastRequestKey = "";
    private Dialog confirmDialog;
    private boolean codeReceiverRegistered = false;
    /**
     * Set when an SMS code has been filled in automatically, so later retrieval events are
     * ignored. Each new send clears it.
     */
    private boolean phoneCodeAutoConsumed = false;
    /**
     * Taken from the "smsPrfx" key of code-request replies; the previous value is kept when the
     * key is absent.
     */
    private String smsPrefix = "";
    /**
     * Value of "hcd" from a successful 217 reply, sent together with the typed code in the mode 2
     * verification request.
     */
    private String recoveryCode = "";
    /**
     * True from sending a request until any reply on a registered action arrives. The delayed
     * timeout runnables only act while it is true.
     */
    private boolean waitingForResponse = false;
    /**
     * Bumped for each request that starts a 5 s timer, so only the latest timer may act.
     */
    private int timeoutToken = 0;
    AlertDialog alertDialog;
    /**
     * Actions registered in onCreate and removed in onDestroy; the same array must be used for
     * both calls. 3333 is handled by onLocalDataReceived, the others by onReceivedMessage.
     */
    private int[] actionIds = new int[]{315, 212, 217, 218, 318, 3333};
    //ui
    private LinearLayout countryHolderLayout;
    private TextView countryNameView;
    private EditText dialCodeField;
    private Button sendCodeButton;
    private EditText phoneField;
    private Button doneButton;
    private TextView mobileHintText, phoneSummaryText;
    private Button callMeButton, resendButton;
    private TextView countdownText;
    private LinearLayout pageOne;
    private ConstraintLayout pageTwo, headerContainer;
    private EditText codeField;
    private TextView codeHintText, alreadyHaveCodeText;
    private RelativeLayout alreadyHaveCodeLayout, outerLayout;
    /**
     * Created on first registration and reused afterwards; codeReceiverRegistered tracks whether
     * it is currently registered.
     */
    private BroadcastReceiver smsReceiver;
    private CountDownTimer resendTimer;
    /**
     * Maps the packet ids of code requests to the send method used. A reply whose client packet id
     * is in this map counts as a code-request reply, and any other as a verification reply,
     * because verifyCode records nothing here.
     */
    private HashMap<String, Integer> pendingPacketSendBy;

    /**
     * Fills in the retrieved code and submits it as if done were tapped. CountDownTimer.cancel
     * does not call onFinish, so onFinish is called here directly to re-enable the send buttons
     * and inputs and to set the number's waitMap entry to true.
     */
    private void fillAutoCode(String value) {
        ShareHelper.debugLog("RingOTPActivity", "isPhoneCodeAutoConsumed " + phoneCodeAutoConsumed);
        if (!phoneCodeAutoConsumed) {
            phoneCodeAutoConsumed = true;
            resendTimer.cancel();
            resendTimer.onFinish();
            codeField.setText(value.trim().toString());
            doneButton.performClick();
        }
    }

    private void setInputsEnabled(boolean en) {
        // Mode 1 works on a fixed number, so the number inputs stay disabled whatever the caller
        // asks for.
        if (workId == 1) en = false;
        countryHolderLayout.setEnabled(en);
        dialCodeField.setEnabled(en);
        phoneField.setEnabled(en);
    }

    /**
     * A cancel is also reported with RESULT_OK. Callers tell the two outcomes apart by
     * returnISVerified, which is false here, with empty number extras.
     */
    final void returnCancelled() {
        Intent intent = new Intent();
        intent.putExtra("returnISVerified", false);
        intent.putExtra("returnMBLDC", "");
        intent.putExtra("returnMBL", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Along with the number, passes the send method last used and the code the user typed. Both
     * must already be set, which the done handler does before verifyCode.
     */
    final void returnVerified(String dCode, String mobile) {
        Intent intent = new Intent();
        intent.putExtra("returnISVerified", true);
        intent.putExtra("returnMBLDC", dCode);
        intent.putExtra("returnMBL", mobile);
        intent.putExtra("sendby", sendMethod);
        intent.putExtra("vfcode", verificationCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the send method recorded when the packet was sent, or fallbackValue when the id was
     * never recorded.
     */
    private int getPendingSendMethod(String packetId, int fallbackValue) {
        if (pendingPacketSendBy.containsKey(packetId)) {
            return pendingPacketSendBy.get(packetId);
        } else {
            return fallbackValue;
        }
    }

    /**
     * Exceptions from dismiss are swallowed. The field is cleared so that showProgress builds a
     * new dialog next time.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception exce) {
        }
    }

    /**
     * Picks the title by mode: the recovery title for 2, the alternative-mobile title for 3, and
     * the default for any other value, including 1.
     */
    private void setupTitle() {
        TextView viewTitle = findViewById(R.id.r_otp_activity_title);
        String titleStr = getApplicationContext().getResources().getString(R.string.ring_otp_activity_title);
        if (workId == 2) {
            titleStr = getApplicationContext().getResources().getString(R.string.ring_otp_activity_title_recovery);
        } else if (workId == 3) {
            titleStr = getApplicationContext().getResources().getString(R.string.ring_mobile_alternative_activity_title);
        }
        viewTitle.setText(titleStr);
        ((ImageView) findViewById(R.id.r_otp_btn_back)).setOnClickListener(this);
    }

    /**
     * Finds the views, wires the listeners and the countdown, and fills the number fields. It
     * relies on workId and the initial values already read by readIntentExtras.
     */
    private void bindViews() {
        countryHolderLayout = findViewById(R.id.a_r_otp_CourtryHolderLLayout);
        dialCodeField = findViewById(R.id.a_r_otp_LoginCountryDialCode);
        phoneField = findViewById(R.id.a_r_otp_phone_ET);
        sendCodeButton = findViewById(R.id.a_r_otp_SendCode_BTN);
        countdownText = findViewById(R.id.a_r_otp_SendCodeTime_TV);
        callMeButton = findViewById(R.id.a_r_otp_CallMe_BTN);
        resendButton = findViewById(R.id.a_r_otp_resendCode_BTN);
        codeField = findViewById(R.id.a_r_otp_vc_ET);
        doneButton = findViewById(R.id.a_r_otp_done_BTN);

        mobileHintText = findViewById(R.id.a_r_otp_mobile_hint_TV);
        alreadyHaveCodeText = findViewById(R.id.a_r_otp_already_have_code_TV);
        codeHintText = findViewById(R.id.a_r_otp_code_hint_TV);
        phoneSummaryText = findViewById(R.id.plsa_code_for_phone_TV);
        alreadyHaveCodeLayout = findViewById(R.id.a_r_otp_already_have_code_RL);
        pageOne = findViewById(R.id.a_r_otp_page1);
        pageTwo = findViewById(R.id.a_r_otp_page2);
        countryNameView = findViewById(R.id.txt_view_country_name);

        pageOne.setVisibility(View.VISIBLE);
        pageTwo.setVisibility(View.INVISIBLE);
        // Widths are only known after layout, so page two is moved one page width to the right in
        // a posted runnable and only then made visible, which keeps page one in view.
        pageOne.post(new Runnable() {
            @Override
            public void run() {
                pageTwo.setTranslationX(pageOne.getWidth());
                pageTwo.setVisibility(View.VISIBLE);
            }
        });

        doneButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        callMeButton.setOnClickListener(this);
        codeField.setOnClickListener(this);
        alreadyHaveCodeText.setOnClickListener(this);
        // Country defaults come from CountryPicker, falling back to +1 and Canada when it returns
        // null. The intent's dial code further down overrides both.
        String[] cuntrys = CountryPicker.getCounntryValues("RingOTPActivity", this);
        if (cuntrys != null) {
            dialCodeField.setText(cuntrys[1]);
            countryNameView.setText(cuntrys[0]);
        } else {
            dialCodeField.setText("+1");
            countryNameView.setText("Canada");
        }

        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables done once the code reaches 4 characters. The done handler checks the
                // length again before it sends anything.
                if (codeField.getText().length() >= 4) {
                    doneButton.setAlpha(1f);
                    doneButton.setEnabled(true);
                }
            }
        });
        // Runs 60 000 ms with 1 s ticks. For example, a tick with 59 000 ms left shows "59".
        resendTimer = new CountDownTimer(1 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Every tick keeps resending blocked and the inputs disabled. The false written to
                // waitMap only takes effect if the number has no true entry yet.
                canResend = false;
                countdownText.setText("" + millisUntilFinished / 1000);
                updateWaitMap(lastRequestKey, false);
                setInputsEnabled(false);
            }

            // Re-enables every send path and the inputs, and marks the last requested number as
            // having finished its wait.
            public void onFinish() {
                canResend = true;
                updateWaitMap(lastRequestKey, true);
                setInputsEnabled(true);
                countdownText.setVisibility(View.INVISIBLE);
                sendCodeButton.setText(getResources().getString(R.string.rng_send_code));
                sendCodeButton.setEnabled(true);
                resendButton.setEnabled(true);
                callMeButton.setEnabled(true);
            }
        };
        countryHolderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty dial code replaces the field, while the name is set either way.
                // updateSendButtons then checks waitMap for the new dial code and number.
                CountryPicker.chooseCountry("RingOTPActivity", RingOTPActivity.this, true, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String dialCode, String fullName, String countryCode, String flagLoc) {
                        countryNameView.setText(fullName);
                        ShareHelper.debugLog("RingOTPActivity", dialCode + " " + fullName + " " + countryCode);
                        if (dialCode != null && dialCode.length() > 0) {
                            dialCodeField.setText(dialCode);
                            updateSendButtons();
                        }
                    }
                });
            }
        });

        // A dial code from the intent overrides the CountryPicker default, and the country name is
        // looked up from it.
        if (!TextUtils.isEmpty(initialDialCode)) {
            dialCodeField.setText(initialDialCode);
            countryNameView.setText(CountryPicker.getCountryFullNameByDialingCode("RingOTPActivity", initialDialCode));
        }
        if (!TextUtils.isEmpty(initialMobile)) {
            phoneField.setText(initialMobile);
        }
        String hintStr = getApplicationContext().getResources().getString(R.string.ring_otp_mobile_hint_verify_mobile_pro);
        // Mode 1 locks the number and uses its own hint. Other modes watch the number field, and
        // mode 2 also hides the already-have-code shortcut.
        if (workId == 1) {
            setInputsEnabled(false);
            hintStr = getApplicationContext().getResources().getString(R.string.ring_otp_mobile_hint_forget_password_otp);
        } else {
            if (workId == 2) {
                alreadyHaveCodeLayout.setVisibility(View.GONE);
            }
            // Re-checks resend and call-me on each edit, so they follow whether the typed number
            // has a finished countdown.
            phoneField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSendButtons();
                }
            });
        }
        mobileHintText.setText(hintStr);
        countdownText.setVisibility(View.INVISIBLE);
        // Done, resend and call-me start disabled, leaving send-code as the only way forward until
        // a code has been requested.
        doneButton.setEnabled(false);
        resendButton.setEnabled(false);
        callMeButton.setEnabled(false);
        // Taps on these background views reach onClick, which hides the keyboard. switchPage
        // detaches the header and outer ones while page two is shown.
        headerContainer = findViewById(R.id.header_container);
        outerLayout = findViewById(R.id.outter_relative);
        ScrollView rootView = findViewById(R.id.root_view);
        headerContainer.setOnClickListener(this);
        outerLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        dialCodeField.setOnClickListener(this);
    }

    /**
     * Returns the waitMap flag, or false for an empty or unknown number.
     */
    private boolean isWaitingFor(String number) {
        if (!TextUtils.isEmpty(number) && waitMap.containsKey(number))
            return waitMap.get(number);
        return false;
    }

    /**
     * Mode 2 reads the ring id and the isAdditional flag and leaves the initial numbers empty.
     * Other modes read the prefill, and TextUtils.isEmpty in bindViews treats a missing extra the
     * same as an empty one.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        workId = intent.getIntExtra("extWorkId", 0);
        if (workId == 2) {
            intent.getStringExtra("extMBLWITHDC");
            ringId = intent.getStringExtra("extRingId");
            isAdditional = intent.getBooleanExtra("extIsAdditional", false);
        } else {
            initialMobile = intent.getStringExtra("extMBL");
            initialDialCode = intent.getStringExtra("extMBLDC");
        }
    }

    /**
     * A page-one translation of 0 means page one is showing, so the activity finishes as cancelled
     * and true is returned. On page two a dialog asks first and false is returned so the back
     * press is consumed. The switchPage(1) listener is passed in the slot that matches the go-back
     * label, and the no-op one with cancel.
     */
    private boolean handleBackNavigation() {
        if (pageOne.getTranslationX() == 0) {
            returnCancelled();
            return true;
        } else {

            View.OnClickListener leftListner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPage(1);
                }
            };
            View.OnClickListener rightListner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            confirmDialog = DialogUtils.showDialogWithDoubleBtn(this, getString(R.string.alert), getString(R.string.msg_code_entry_go_back), getString(R.string.cancel), getString(R.string.go_back), rightListner, leftListner, false);
            return false;
        }
    }

    /**
     * Registers the SMS receiver for the retriever filter at most once until it is unregistered.
     * It is called from onResume, from retriever start success and from a granted permission, and
     * the flag prevents double registration.
     */
    private void registerCodeReceiver() {
        if (!codeReceiverRegistered) {
            if (smsReceiver == null)
                smsReceiver = new SignupCodeSMSBroadcastReceiver();
            registerReceiver(smsReceiver, SignupCodeSMSBroadcastReceiver.smsRetrievedFilter);
            codeReceiverRegistered = true;
            ShareHelper.debugLog("RingOTPActivity", "registerCodeReceiver enter");
        }
    }

    /**
     * Returns true only for the ids of code requests that requestCode recorded.
     */
    private boolean isPendingPacket(String packetId) {
        return pendingPacketSendBy.containsKey(packetId);
    }

    /**
     * The retriever is started before the request goes out, so it is listening when the code SMS
     * may arrive. Clearing phoneCodeAutoConsumed lets the next retrieved code be filled in.
     */
    private void sendVerification(final String dialCode, final String mobile) {
        startSmsRetriever3();
        requestCode(dialCode, mobile);
        phoneCodeAutoConsumed = false;
        waitingForResponse = true;
        showProgress();
        // Example: a request at 0 s takes token 1 and a resend at 3 s takes token 2. At 5 s the
        // first runnable sees 2 ≠ 1 and does nothing, and only the second can report a timeout, at
        // 8 s.
        final int token = ++timeoutToken;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingForResponse && token == timeoutToken) {
                    onNetworkTimeout();
                }
            }
        }, 5000);
    }

    /**
     * Sends the mode's code request without a code and records the returned packet id with
     * sendMethod, which is how onReceivedMessage recognises the reply. Mode 2 sends the number as
     * "dial:mobile", e.g. "+1:5551234", and mode 1 sends no number at all.
     */
    private void requestCode(String dialCode, String mobile) {
        String packatId = "";
        if (workId == 1) {
            packatId = RequestSender.sendACTION_VERIFY_MY_WALLET(null, sendMethod);
        } else if (workId == 2) {
            lastRequestKey = dialCode + mobile;
            packatId = RequestSender.sendGetRecoverdPasscodeRequest("RingOTPActivity", getApplicationContext(), dialCode + ":" + mobile, ringId, 2, sendMethod, isAdditional);
        } else if (workId == 3) {
            lastRequestKey = dialCode + mobile;
            packatId = RequestSender.sendAddSecondaryPhoneRequest(dialCode, mobile, null, sendMethod);
        } else {
            lastRequestKey = dialCode + mobile;
            packatId = RequestSender.sendACTION_VERIFY_MY_NUMBER(dialCode, mobile, null, sendMethod);
        }
        // An empty id is not recorded, so its reply counts as non-pending in the 315 and 318
        // branches.
        if (!TextUtils.isEmpty(packatId)) {
            pendingPacketSendBy.put(packatId, sendMethod);
        }
    }

    /**
     * Sends the same kinds of request as requestCode, this time with the typed code; mode 2 also
     * passes recoveryCode from the 217 reply. No packet id is stored, so these replies count as
     * verification replies.
     */
    private void verifyCode(String dialCode, String mobile, String verificationCode) {
        if (workId == 1) {
            RequestSender.sendACTION_VERIFY_MY_WALLET(verificationCode, sendMethod);
        } else if (workId == 2) {
            RequestSender.sendVerifyRecoverdPasscodeRequest("RingOTPActivity", getApplicationContext(), dialCode + ":" + mobile, ringId, verificationCode, 2, sendMethod, isAdditional, recoveryCode);
        } else if (workId == 3) {
            RequestSender.sendAddSecondaryPhoneRequest(dialCode, mobile, verificationCode, sendMethod);
        } else {
            RequestSender.sendACTION_VERIFY_MY_NUMBER(dialCode, mobile, verificationCode, sendMethod);
        }
    }

    /**
     * <p>
     * Request for confirm mobile number.
     * </p>
     *
     * @param mobile mobile number.
     */
    private void confirmPhoneDialog(final String dialCode, final String mobile) {
        // The guard stops a second tap from stacking another dialog while one is showing. Yes
        // sends the request, edit returns focus to the number field, and both clear confirmDialog.
        // The message reads e.g. "(+1)5551234".
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            Resources res = getApplicationContext().getResources();
            View.OnClickListener rightListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendVerification(dialCode, mobile);
                    confirmDialog = null;
                }
            };

            View.OnClickListener leftListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneField.requestFocus();
                    confirmDialog = null;
                }
            };
            String title = res.getString(R.string.ring_otp_confirm_phone);
            String message = "(" + dialCode + ")" + mobile;
            confirmDialog = DialogUtils.showDialogWithDoubleBtn(this, title, message, res.getString(R.string.edit), res.getString(R.string.yes), leftListener, rightListener, false);
        }
    }

    /**
     * Shows the message and keeps the activity open.
     */
    private void showMessage(String title, String message) {
        showMessageDialog(title, message, false);
    }

    private void showMessageDialog(String title, String message, boolean finishActivityLater) {
        showAlert(title, message, finishActivityLater, false, "", "");
    }

    /**
     * Posts ShowAlertRunnable to the UI thread with all the parameters, so callers on any thread
     * can use it. Exceptions from posting are swallowed.
     */
    private void showAlert(final String alertTitle, final String alertMessage, final boolean finishActivityLater, final boolean verified, final String dialCode, final String mobile) {
        try {
            this.runOnUiThread(new ShowAlertRunnable(this, alertTitle, alertMessage, finishActivityLater, verified, dialCode, mobile));
        } catch (Exception exception) {
        }
    }

    /**
     * A null or empty server message finishes the activity straight away as verified. Otherwise
     * the message is shown with finishActivityLater and verified set, and the number is passed on.
     */
    private void handleVerifyResult(String messgage, String dialCode, String mobile) {
        if (TextUtils.isEmpty(messgage)) {
            returnVerified(dialCode, mobile);
        } else {
            showAlert("", messgage, true, true, dialCode, mobile);
        }
    }

    /**
     * <p>
     * Switch between the two pages (first and second) as per given step.
     * </p>
     *
     * @param number page number(first or second).
     */
    private void switchPage(int number) {
        // Page 1 slides page two out to the right and page one back to 0. It also restores the
        // background listeners that hide the keyboard, and resets the done label.
        if (number == 1) {
            doneButton.setText("" + getString(R.string.send_code));
            pageTwo.animate().translationX(pageOne.getWidth());
            pageOne.animate().translationX(0);
            headerContainer.setOnClickListener(this);
            outerLayout.setOnClickListener(this);
        } else {
            // Page 2 forces the soft keyboard open for code entry and shows the number being
            // verified. It detaches the header and outer listeners so taps there no longer hide
            // the keyboard.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception ex) {
            }
            String dialCode = dialCodeField.getText().toString().trim();
            String mobile = phoneField.getText().toString().trim();

            phoneSummaryText.setText(dialCode + " " + mobile);
            doneButton.setText("" + getString(R.string.next));
            pageTwo.animate().translationX(0);
            pageOne.animate().translationX(-pageOne.getWidth());
            headerContainer.setOnClickListener(null);
            outerLayout.setOnClickListener(null);
        }
    }

    /**
     * Shows a non-cancelable indeterminate dialog unless one is already showing, so repeated sends
     * do not stack dialogs.
     */
    private void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.authorizing), getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    /**
     * Starts the Play services SMS Retriever. The receiver is only registered once the start
     * succeeds, and a failure is only logged.
     */
    private void startSmsRetriever3() {
        ShareHelper.debugLog("RingOTPActivity", "startSmsRetriever");
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ShareHelper.debugLog("RingOTPActivity", "startSmsRetriever onSuccess");
                registerCodeReceiver();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ShareHelper.debugLog("RingOTPActivity", "startSmsRetriever onFailure");
            }
        });
    }

    /**
     * Only runs while canResend is true. It disables every send path, shows "60" straight away,
     * starts the timer and moves to code entry.
     */
    private void startResendCountdown() {
        if (canResend) {
            canResend = false;
            sendCodeButton.setEnabled(false);
            resendButton.setEnabled(false);
            callMeButton.setEnabled(false);
            countdownText.setText("60");
            countdownText.setVisibility(View.VISIBLE);
            resendTimer.start();
            switchPage(2);
        }
    }

    /**
     * Reached only from the 5 s runnables. It removes the progress dialog and clears the waiting
     * flag, then asks the user to check the network.
     */
    private void onNetworkTimeout() {
        dismissProgress();
        waitingForResponse = false;
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
    }

    /**
     * Errors from unregisterReceiver are logged and the flag is cleared anyway, so the next
     * onResume registers again.
     */
    private void unregisterCodeReceiver() {
        ShareHelper.debugLog("RingOTPActivity", "unregisterCodeReceiver isCodeReceiverRegistered " + codeReceiverRegistered);
        if (codeReceiverRegistered) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception ex) {
                ShareHelper.printStackTrace("RingOTPActivity", ex);
            }
            codeReceiverRegistered = false;
            ShareHelper.debugLog("RingOTPActivity", "unregisterCodeReceiver enter");
        }
    }

    /**
     * Builds the key in the same dial-code-plus-number form as lastRequestKey, e.g. "+1" and
     * "5551234" give "+15551234", and enables resend and call-me only if that number's wait has
     * finished.
     */
    private void updateSendButtons() {
        String numbr = dialCodeField.getText().toString().trim() + phoneField.getText().toString().trim();
        if (isWaitingFor(numbr)) {
            resendButton.setEnabled(true);
            callMeButton.setEnabled(true);
        } else {
            resendButton.setEnabled(false);
            callMeButton.setEnabled(false);
        }
    }

    /**
     * Writes only when the key is new or currently false, so a true entry never goes back to
     * false. Example: ticks write "+15551234"→false, onFinish writes true, and the ticks of a
     * later countdown for the same key leave it true.
     */
    private void updateWaitMap(String key, boolean value) {
        if (!TextUtils.isEmpty(key) && (!waitMap.containsKey(key) || !waitMap.get(key))) {
            ShareHelper.debugLog("RingOTPActivity", "updateWaitMap 2" + value);
            waitMap.put(key, value);
        }
    }

    /**
     * Called/Callable with Fragment
     */
    public static void startActivityForResult(Fragment fragment, String extMBLDC, String extMBL, int extWorkId, int aActivityRequstCode) {
        // Launches from the fragment so the result returns to that fragment. Mode and prefill
        // travel in the extras that readIntentExtras reads.
        Intent intent = new Intent(fragment.getContext(), RingOTPActivity.class);
        intent.putExtra("extWorkId", extWorkId);
        intent.putExtra("extMBL", extMBL);
        intent.putExtra("extMBLDC", extMBLDC);
        fragment.startActivityForResult(intent, aActivityRequstCode);
    }

    public static void startActivityForResultForRecovery(Activity activity, String ringId, String extMBLDCWITHDC, boolean extIsAdditional, int aActivityRequstCode) {
        // Fixes mode 2 and passes the ring id and isAdditional flag that the recovery requests
        // use.
        Intent intent = new Intent(activity, RingOTPActivity.class);
        intent.putExtra("extWorkId", 2);
        intent.putExtra("extRingId", ringId);
        intent.putExtra("extMBLWITHDC", extMBLDCWITHDC);
        intent.putExtra("extIsAdditional", extIsAdditional);
        activity.startActivityForResult(intent, aActivityRequstCode);
    }

    @Override
    public void onBackPressed() {
        // Default back handling only runs after handleBackNavigation has already finished the
        // activity as cancelled.
        if (handleBackNavigation())
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_r_otp_CallMe_BTN:
            case R.id.a_r_otp_SendCode_BTN:
            case R.id.a_r_otp_resendCode_BTN:
                // Send-code, resend and call-me share this path. Call-me sets method 2 and the
                // other two set 1, before the number is checked.
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    if (view.getId() == R.id.a_r_otp_CallMe_BTN) {
                        sendMethod = 2;
                    } else {
                        sendMethod = 1;
                    }
                    String mobileCountryCode = dialCodeField.getText().toString().trim();
                    String phone = phoneField.getText().toString().trim();
                    if (phone.length() < 1) {
                        showMessage(alertTitle, getString(R.string.signin_mobile_not_given_alert));
                    } else {
                        // Only the send-code button outside mode 1 asks for confirmation; resend,
                        // call-me and mode 1 send at once.
                        if (view.getId() != R.id.a_r_otp_SendCode_BTN || workId == 1) {
                            sendVerification(mobileCountryCode, phone);
                        } else {
                            confirmPhoneDialog(mobileCountryCode, phone);
                        }
                    }
                } else {
                    AppUtils.checkNetworkToast(getApplicationContext());
                }
                break;
            case R.id.a_r_otp_LoginCountryDialCode:
                countryHolderLayout.performClick();
                break;
            case R.id.a_r_otp_already_have_code_TV: {
                String phone = phoneField.getText().toString().trim();
                // Jumping straight to code entry needs a typed number only in the default mode;
                // the other modes go to page two regardless.
                if (workId != 0 || phone.length() >= 1) {
                    switchPage(2);
                } else {
                    showMessage(alertTitle, getString(R.string.signin_mobile_not_given_alert));
                }
            }
            break;
            case R.id.a_r_otp_done_BTN:
                // Re-checks that a number is given and that the code has at least 4 characters,
                // then sends verifyCode with the same 5 s token timeout that sendVerification
                // uses.
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    String mobileCountryCode = dialCodeField.getText().toString().trim();
                    String phone = phoneField.getText().toString().trim();
                    if (phone.length() < 1) {
                        showMessage(alertTitle, getString(R.string.signin_mobile_not_given_alert));
                        return;
                    }
                    verificationCode = codeField.getText().toString().trim();
                    if (verificationCode.length() < 4) {
                        showMessage(alertTitle, "Verification Code is required!");
                        codeField.requestFocus();
                    } else {
                        verifyCode(mobileCountryCode, phone, verificationCode);
                        waitingForResponse = true;
                        showProgress();
                        final int token = ++timeoutToken;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (waitingForResponse && token == timeoutToken) {
                                    onNetworkTimeout();
                                }
                            }
                        }, 5000);
                    }
                } else {
                    AppUtils.checkNetworkToast(getApplicationContext());
                }
                break;
            case R.id.a_r_otp_vc_ET:
                codeField.requestFocus();
                break;
            case R.id.header_container:
            case R.id.outter_relative:
            case R.id.root_view:
                // Hides the keyboard for taps on the background.
                AppUtils.hideKeyboardFromWindow(RingOTPActivity.this, view);
                break;
            case R.id.r_otp_btn_back:
                // The return value is ignored here. On page one, returnCancelled has already
                // finished the activity.
                handleBackNavigation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_otp);
        // Registers for packet actions and creates both maps before readIntentExtras and
        // bindViews, because the title, views and listeners depend on workId and on the maps.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        waitMap = new HashMap<>();
        pendingPacketSendBy = new HashMap<>();
        readIntentExtras();
        setupTitle();
        bindViews();
        // Mode 1 starts with the number fields locked, so the keyboard is hidden at start.
        if (workId == 1) {
            AppUtils.hideKeyboardFromWindow(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not touch the views after destruction, and
        // unregisters with the same actionIds.
        resendTimer.cancel();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
        // 3333: code retrieved from the incoming SMS
        if (action == 3333) {
            // The data is cast to String; any failure, including a bad cast, is only logged.
            try {
                fillAutoCode((String) data);
            } catch (Exception ex) {
                ShareHelper.printStackTrace("RingOTPActivity", ex);
            }
        }
    }

    @Override
    protected void onPause() {
        if (this.getCurrentFocus() != null)
            AppUtils.hideKeyboardFromWindow(this, this.getCurrentFocus());
        // Unregistered on every pause and registered again in onResume, so the receiver is active
        // only while the activity is in the foreground.
        unregisterCodeReceiver();
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Any reply on a registered action clears the waiting flag, which stops the pending
            // timeout, and removes the progress dialog. UI work is posted with runOnUiThread
            // throughout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingForResponse = false;
                    dismissProgress();
                }
            });
            ShareHelper.debugLog("RingOTPActivity", "action = " + packet.getAction() + " data = " + packet.getJsonObject().toString());

            final JSONObject jsonObject = packet.getJsonObject();

            // Only the action that matches the current mode is handled: 315 in mode 1, 217 and 218
            // in mode 2, 318 in mode 3. JSON errors, such as a missing success key, end in the
            // catch below.
            switch (packet.getAction()) {
                case 315:
                    if (workId == 1) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final String dialCode = jsonObject.optString(ApiKeys.mobileDeviceCode, "");
                            final String mobile = jsonObject.optString(ApiKeys.mobile, "");
                            final String messgage = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
                            // A pending id marks the reply to a code request, which starts the
                            // countdown and opens page two. A non-pending id marks the reply to a
                            // verification.
                            final boolean isPending = isPendingPacket(packet.getClientPacketID());
                            if (isPending) {
                                smsPrefix = jsonObject.optString("smsPrfx", smsPrefix);
                            }
                            getPendingSendMethod(packet.getClientPacketID(), sendMethod);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isPending) {
                                        startResendCountdown();
                                    }
                                    // When the server reports a full number, it is saved to the
                                    // owner profile and as the wallet's verified mobile, and each
                                    // field is updated only if it differs.
                                    if (!TextUtils.isEmpty(dialCode) && !TextUtils.isEmpty(mobile)) {
                                        Profile profile = UserHelper.getInstance(App.getContext()).getOwnerProfile();
                                        profile.setMobileDialingCode(dialCode);
                                        profile.setMobilePhone(mobile);
                                        UserHelper.getInstance(App.getContext()).saveOwnerProfile(profile);
                                        WalletUtils.saveVerifiedMobile(dialCode + mobile);
                                        if (!dialCode.equals(initialDialCode)) {
                                            initialDialCode = dialCode;
                                            dialCodeField.setText(initialDialCode);
                                            countryNameView.setText(CountryPicker.getCountryFullNameByDialingCode("RingOTPActivity", initialDialCode));
                                        }
                                        if (!mobile.equals(initialMobile)) {
                                            initialMobile = mobile;
                                            phoneField.setText(initialMobile);
                                        }
                                    }
                                    // For a verification reply, the current number and the owner
                                    // id are stored as OTP-verified before the activity finishes
                                    // or the message is shown.
                                    if (!isPending) {
                                        WalletUtils.saveOTPVerifiedMobile(initialDialCode + initialMobile);
                                        WalletUtils.saveOTPVerifiedUserId(UserHelper.getInstance(RingOTPActivity.this).getOwnerUserIdentity());
                                        handleVerifyResult(messgage, initialDialCode, initialMobile);
                                    } else if (messgage != null && messgage.length() > 0) {
                                        showMessage("", messgage);
                                    }
                                }
                            });
                        } else {
                            if (jsonObject.has("mg")) {
                                final int resultCode = jsonObject.optInt("rc", 0);
                                final String mg = jsonObject.getString("mg");
                                final boolean isPending = isPendingPacket(packet.getClientPacketID());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For a code-request reply with rc 39 or 17, the dialog is
                                        // told to finish the activity later, and 39 also clears
                                        // the three stored wallet values. Any other failure shows
                                        // the message and stays.
                                        if (isPending && (resultCode == 39 || resultCode == 17)) {
                                            if (resultCode == 39) {
                                                WalletUtils.saveOTPVerifiedMobile("");
                                                WalletUtils.saveOTPVerifiedUserId("");
                                                WalletUtils.saveVerifiedMobile("");
                                            }
                                            showMessageDialog("", mg, true);
                                        } else {
                                            showMessageDialog("", mg, false);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                case 218:
                    if (workId == 2) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final String messgage = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
                            // The mobile value joins the mobileDeviceCode and mobile keys, and the
                            // "hcd" value is what gets passed as the dial code.
                            final String mobile = jsonObject.optString(ApiKeys.mobileDeviceCode, "") + jsonObject.optString(ApiKeys.mobile, "");
                            final String dialCode = jsonObject.getString("hcd");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleVerifyResult(messgage, dialCode, mobile);
                                }
                            });
                        } else if (jsonObject.has("mg")) {
                            final String mg = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(alertTitle, mg);
                                }
                            });
                        }
                    }
                    break;
                case 217:
                    if (workId == 2) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final String messgage = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
                            // Code-request reply in recovery mode: it keeps "hcd" as recoveryCode
                            // for verifyCode, then starts the countdown and shows any message.
                            recoveryCode = jsonObject.getString("hcd");
                            smsPrefix = jsonObject.optString("smsPrfx", smsPrefix);
                            getPendingSendMethod(packet.getClientPacketID(), sendMethod);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startResendCountdown();
                                    if (messgage != null && messgage.length() > 0) {
                                        showMessage("", messgage);
                                    }
                                }
                            });
                        } else if (jsonObject.has("mg")) {
                            final String mg = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(alertTitle, mg);
                                }
                            });
                        }
                    }
                    break;

                case 318:
                    if (workId == 3) {
                        boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                        // The same action answers both the code request and the verification, so
                        // the pending check decides between starting the countdown and finishing
                        // with the result.
                        final boolean isPending = isPendingPacket(packet.getClientPacketID());
                        if (isSuccess) {
                            final String dialCode = jsonObject.getString(ApiKeys.mobileDeviceCode);
                            final String mobile = jsonObject.getString(ApiKeys.mobile);
                            if (isPending) {
                                smsPrefix = jsonObject.optString("smsPrfx", smsPrefix);
                            }
                            final String messgage = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
                            getPendingSendMethod(packet.getClientPacketID(), sendMethod);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isPending) {
                                        startResendCountdown();
                                        if (messgage != null) {
                                            showMessage("", messgage);
                                        }
                                    } else {
                                        handleVerifyResult(messgage, dialCode, mobile);
                                    }
                                }
                            });
                        } else {
                            // Failure replies are expected to carry "mg"; getString throws without
                            // it and the outer catch logs the error. rc 17 on a code-request reply
                            // tells the dialog to finish the activity later.
                            final int resultCode = jsonObject.optInt("rc", 0);
                            final String mg = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((isPending && resultCode == 17)) {
                                        showMessageDialog("", mg, true);
                                    } else {
                                        showMessageDialog("", mg, false);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("RingOTPActivity", ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 12, a grant registers the SMS receiver and a denial only shows a toast.
        // Other codes go to the superclass.
        switch (requestCode) {
            case 12: {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerCodeReceiver();
                } else
                    Toast.makeText(this, "Read Sms Permission Denied", Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Pairs with the unregister in onPause; the flag stops a second registration if the
        // retriever already registered the receiver.
        registerCodeReceiver();
        super.onResume();
    }

    public static void startActivityForResult(Activity activity, String extMBLDC, String extMBL, int extWorkId, int aActivityRequstCode) {
        // Activity counterpart of the fragment launcher, with the same extras.
        Intent intent = new Intent(activity, RingOTPActivity.class);
        intent.putExtra("extWorkId", extWorkId);
        intent.putExtra("extMBL", extMBL);
        intent.putExtra("extMBLDC", extMBLDC);
        activity.startActivityForResult(intent, aActivityRequstCode);
    }
}
