/*
 * Runs the own-account settings screen as a fragment that shows the user's ID, primary mobile,
 * secondary number and email. It lets the user verify an email, add a secondary number or start a
 * password change. User taps and activity results either send packets through
 * CommunicationProvider or launch OTP activities whose results come back to onActivityResult by
 * request code. Server replies reach onReceivedMessage, which saves profile changes through
 * UserHelper and then posts view updates with runOnUiThread. onCreateView builds the views in
 * initUI before it sends the settings fetch request, so the reply finds the view fields set. The
 * fields email, awaitingOtp and verifyPending carry state from a sent request to its reply.
 */
package com.lantazo.ring.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.RecoverPasswordActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.ui.PrivacySettingsActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.RingEmailOTPActivity;
import com.lantazo.ringme.RingOTPActivity;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.widgets.PinEntryView;

import actions.PacketQueueProcessor;
import actions.CommunicationProvider;
import actions.PacketListener;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import app.messages.SendData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings screen: shows the ring ID, primary mobile, secondary number and email. It
 * drives the email verification, secondary number and password change flows. Server replies arrive
 * through PacketQueueProcessor for the ids in actionIds.
 */
public class AccountSettingsFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shown when no email is stored; tapping it opens the OTP verification dialog from settings
     * with request code 2003.
     */
    Button addEmailButton;

    /**
     * Reopens the email section; the upAddEmailToggleBtn case in onClick picks which row inside it
     * is shown.
     */
    ImageButton upAddEmailToggleButton;
    ImageButton emailEditButton;
    ImageButton numberEditButton;
    /**
     * Holds the address typed for a send-code request; its text watcher in initUI enables or dims
     * the send-code and verify controls.
     */
    EditText emailEditText;
    Button emailVerifyButton;
    /**
     * Send-code control; while the resend timer runs it is disabled and its text shows the seconds
     * left.
     */
    private TextView sendCodeEmailTV;
    LinearLayout addEmailLayout;
    private View rootView;
    private TextView ringIdTV, emailTV, numberTV, alternativeNumberTV;
    private Button addNumberButton, changePasswordButton, addPasswordButton;
    private RelativeLayout numberLayout, mobileLayout, hiddenEmailLayout;
    RelativeLayout emailAddressLayout;

    /**
     * The same array is passed to addActionReceiveListener in onCreate and to
     * removeActionReceiveListener in onDestroy, so registration and removal match.
     * onReceivedMessage handles 28, 221 and 222; any other action falls to its default branch.
     */
    private int[] actionIds = new int[]{25, 221, 28, 222};

    /**
     * Profile read in onCreateView; it supplies the user identity for email requests and the
     * initial email check in onClick.
     */
    private Profile profile;

    private String logTag = "AccountSettingsFragment";

    /**
     * Last alert built by showAlert; that alert's OK handler dismisses it through this field.
     */
    private AlertDialog dialog;

    /**
     * Filled in onCreateView by splitting the wallet's verified mobile; onClick only logs them.
     */
    private String mobileDialingCode = "", mobile = "";

    /**
     * Set by showProgressDialog and set back to null by hideProgressDialog, so null means no
     * dialog is held.
     */
    private ProgressDialog progressDialog;

    /**
     * Set when a four-digit code is submitted; the delayed check posted at that time calls
     * onVerifyTimeout only while this is still true.
     */
    private boolean verifyPending = false;
    private PinEntryView emailVerifyPinEntry;
    /**
     * Sixty-second timer built in initUI; the countdown helpers start and cancel it, and onDestroy
     * cancels it.
     */
    private CountDownTimer resendCountDownTimer;
    /**
     * Address confirmed by the last successful 221 reply; verify requests send the code for this
     * address rather than the edit text.
     */
    private String email = "";
    /**
     * emailVerified comes from the iev field of a 28 reply and gates the text watcher;
     * mobileVerified comes from imnv or from OTP activity results.
     */
    private boolean emailVerified = false, mobileVerified = false;

    /**
     * True from sending a request that carries a code until the next successful 221 reply, which
     * uses it to tell a verify reply from a send-code reply.
     */
    private boolean awaitingOtp;

    /**
     * Empty public constructor, as the framework needs one to recreate a fragment.
     */
    public AccountSettingsFragment() {
    }

    /**
     * These visibility and local-data hooks are required by the base class and the listener
     * interface; all three bodies are empty.
     */
    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {
    }

    @Override
    public void onLocalDataReceived(int actionId, Object data) {

    }

    /**
     * Requests focus on the field and appends an empty string, which leaves its text as it was; a
     * null field is ignored.
     */
    private void moveCursorToEnd(EditText et) {
        if (et != null) {
            et.requestFocus();
            et.append("");
        }
    }

    /**
     * Builds and sends one action 221 packet with the session id and a fresh random packet id,
     * which goes both in the JSON and in SendData. With requeststatus 1, from the verify button or
     * the pin entry, the code is added under vc and awaitingOtp is set; any other value, such as 0
     * from the send-code button, clears awaitingOtp. The el key is added only when emailTxt passes
     * isValidEmail. A JSONException ends the method with nothing sent.
     */
    private void sendEmailVerifyRequest(int requeststatus, String userIdentity, String emailTxt, String otpCode) {

        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakToSend = new JSONObject();
            if (AppUtils.isValidEmail(emailTxt)) {
                pakToSend.put("el", emailTxt);
            }
            pakToSend.put(ApiKeys.USER_IDENTITY, userIdentity);
            pakToSend.put(ApiKeys.ACTION, 221);
            pakToSend.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            pakToSend.put(ApiKeys.PACKET_ID, packetId);

            if (requeststatus == 1) {
                pakToSend.put("vc", otpCode);
                awaitingOtp = true;
            } else {
                awaitingOtp = false;
            }
            SendData sendData = new SendData(packetId, 221, 5, pakToSend);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
        }
    }

    /**
     * Posts to the UI thread because reply handlers call it from the packet callback. Each call
     * builds a new alert, stores it in dialog and shows it.
     */
    private void showAlert(final String title, final String alert) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(alert)
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Asks the user to confirm through an OTP to the wallet's verified mobile, whose number is
     * formatted into the body text. The verify listener starts RingOTPActivity with the profile's
     * dialing code and number, the argument 1 and requestCode, so the result arrives in
     * onActivityResult under that code; the cancel listener is empty. Callers pass 2004 from the
     * add and edit number buttons and 2002 from verifyMobileUsingRingOTP.
     */
    private void showOtpRequestDialog(final int requestCode) {
        String title = getResources().getString(R.string.otp_req_title);
        String body = String.format(getResources().getString(R.string.otp_req_body), WalletUtils.getVerifiedMobile());
        String cancelStr = getResources().getString(R.string.cancel);
        String verifyStr = getResources().getString(R.string.verify);
        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        View.OnClickListener verifyClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                RingOTPActivity.startActivityForResult(AccountSettingsFragment.this,
                        profile.getMobileDialingCode(),
                        profile.getMobilePhone(),
                        1,
                        requestCode);
            }
        };
        DialogUtils.showDigitsDialogWithDoubleBtn(getActivity(), title, body, cancelStr, verifyStr, cancelClick, verifyClick, false);
    }

    /**
     * Chains the OTP flows by request code; any result other than RESULT_OK is ignored. Most steps
     * read returnISVerified from the result intent, treating a missing extra as false.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, " resultCode " + resultCode + " " + data + "Request code: " + requestCode);
        ShareHelper.debugLog(logTag, "ResultCode: " + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 2001 comes from verifyMobileUsingRingOTP's direct OTP start; the mobile text
                    // is refreshed whether or not it was verified.
                    case 2001:
                        if (data != null) {
                            if (data.getBooleanExtra("returnISVerified", false)) {
                                mobileVerified = true;
                            }
                            updateMobileDisplay();
                        }
                        break;
                    // 2002 comes from the confirmation dialog; on success verifyMobileUsingRingOTP
                    // runs again and branches on WalletUtils.isOTPVerified as before.
                    case 2002:
                        if (data != null) {
                            if (data.getBooleanExtra("returnISVerified", false)) {
                                mobileVerified = true;
                                verifyMobileUsingRingOTP();
                            }
                            updateMobileDisplay();
                        }
                        break;
                    // 2003 comes from the add and edit email dialogs; once verified,
                    // RingEmailOTPActivity is opened and its result returns as 2005.
                    case 2003:
                        if (data != null && data.getBooleanExtra("returnISVerified", false)) {
                            mobileVerified = true;
                            RingEmailOTPActivity.startActivityForResult(this, 3, 2005);
                        }
                        break;
                    // 2004 follows the confirmation for adding a secondary number; on success
                    // RingOTPActivity starts with empty dialing code and number, and its result
                    // returns as 2006.
                    case 2004:
                        if (data != null) {
                            if (data.getBooleanExtra("returnISVerified", false)) {
                                RingOTPActivity.startActivityForResult(this, "", "", 3, 2006);
                            }
                            updateMobileDisplay();
                        }
                        break;
                    // 2005 shows the address returned under returneAdditionalEmail; a null or
                    // empty value switches the rows back to the add-email state.
                    case 2005:
                        if (data != null) {
                            updateEmailDisplay(data.getStringExtra("returneAdditionalEmail"));
                        }
                        break;
                    // 2006 joins the returned dialing code and number without a separator, for
                    // example +1 and 5550100 give +15550100, and shows that as the secondary
                    // number.
                    case 2006:
                        if (data.getBooleanExtra("returnISVerified", false)) {
                            String otpMobileDialingCode = data.getStringExtra("returnMBLDC");
                            String otpMbl = data.getStringExtra("returnMBL");
                            ShareHelper.debugLog(logTag, "onActivityResult 2006 " + otpMobileDialingCode + " " + otpMbl);
                            updateAlternativeNumber(otpMobileDialingCode + otpMbl);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disables send-code, shows 60 and starts the timer, whose ticks then replace the text with
     * the seconds left. When the control has been laid out, its current width and height are fixed
     * and the text centered first, so the shorter countdown text does not resize it; a zero width
     * or height skips that step.
     */
    private void startResendCountdown(TextView sendCodeEmailTV, CountDownTimer us) {

        if (sendCodeEmailTV.getWidth() > 0 && sendCodeEmailTV.getHeight() > 0) {
            sendCodeEmailTV.setWidth(sendCodeEmailTV.getWidth());
            sendCodeEmailTV.setHeight(sendCodeEmailTV.getHeight());
            sendCodeEmailTV.setGravity(Gravity.CENTER);
        }

        sendCodeEmailTV.setEnabled(false);
        sendCodeEmailTV.setText("60");
        us.start();
    }

    /**
     * Cancels the timer and restores the send-code label and enabled state; the alpha is left as
     * the text watcher or onFinish set it.
     */
    private void stopResendCountdown(TextView sendCodeEmailTV, CountDownTimer us) {
        us.cancel();
        sendCodeEmailTV.setText(getResources().getString(R.string.rng_send_code));
        sendCodeEmailTV.setEnabled(true);
    }

    /**
     * Sends a toggle-settings request for settings 11, 12 or 13 by view id, sending 0 when checked
     * and 1 when unchecked. Changes on a disabled button send nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (compoundButton.isEnabled()) {
            switch (compoundButton.getId()) {
                case R.id.img_view_arrow_right_incomming:
                    if (b)
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 11, 0);
                    else
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 11, 1);
                    break;
                case R.id.img_view_allow_friends_to_add_me:
                    if (b)
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 12, 0);
                    else
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 12, 1);
                    break;
                case R.id.img_view_allow_auto_friends:
                    if (b)
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 13, 0);
                    else
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 13, 1);
                    break;
            }
        }
    }

    /**
     * Routes the clicks registered in initUI; add number and edit number both open the same
     * confirmation with code 2004.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.relative_chat_setting:
                PrivacySettingsActivity.startActivityForResultC(getActivity(), 10, 500);
                break;
            case R.id.addNumberButton:
                ShareHelper.debugLog(logTag, "addNumberButton add scondary mobile");
                showOtpRequestDialog(2004);
                break;
            // Send-code asks the server to mail a code to the typed address; an invalid address
            // shows an alert instead, and its reply is handled in the 221 branch.
            case R.id.rng_rec_pass_SendCode_email_TV:
                String emailTxt = emailEditText.getText().toString();
                try {
                    if (AppUtils.isValidEmail(emailTxt)) {
                        sendEmailVerifyRequest(0, profile.getUserIdentity(), emailTxt, "");
                    } else {
                        showAlert(getResources().getString(R.string.signin_email_not_valid_title), getResources().getString(R.string.signin_email_not_valid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Sends the pin for the address kept in email from the last successful reply, not the
            // edit text, then clears the pin field.
            case R.id.emailVerifyBtn:
                String otpCode = emailVerifyPinEntry.getText().toString();
                try {
                    if (AppUtils.isValidEmail(email)) {
                        sendEmailVerifyRequest(1, profile.getUserIdentity(), email, otpCode);
                        emailVerifyPinEntry.clearText();

                    } else {
                        showAlert(getResources().getString(R.string.signin_email_not_valid_title), getResources().getString(R.string.signin_email_not_valid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Add and edit email both use request code 2003 but call different
            // WalletDialogProvider methods.
            case R.id.addEmailBtn:
                ShareHelper.debugLog(logTag, "mobile " + mobile + "| mobileDialingCode " + mobileDialingCode);
                WalletDialogProvider.showOTPVerificationDialogFromSettings(getActivity(), this, 2003, false);
                break;
            // Asks for recovery suggestions and disables the button; the 222 reply handler enables
            // it again.
            case R.id.changePassword:
                RequestSender.sendRecoverySuggestionRequest(logTag, App.getContext(), UserHelper.getInstance(App.getContext()).getUserIdentity(), true);
                changePasswordButton.setEnabled(false);
                break;
            case R.id.emailEditBtn:
                ShareHelper.debugLog(logTag, "mobile " + mobile + "| mobileDialingCode " + mobileDialingCode);
                WalletDialogProvider.showOTPVerificationDialog(getActivity(), this, 2003, false);
                break;
            case R.id.numberEditBtn:
                ShareHelper.debugLog(logTag, "addNumberButton add scondary mobile");
                showOtpRequestDialog(2004);
                break;
            // Reopens the email section, showing the stored-email row when profile.getEmail is
            // non-empty and the add button otherwise, and collapses the add-email input.
            case R.id.upAddEmailToggleBtn:
                emailAddressLayout.setVisibility(View.VISIBLE);
                if (profile.getEmail() != null && profile.getEmail().length() != 0) {
                    hiddenEmailLayout.setVisibility(View.VISIBLE);
                    addEmailButton.setVisibility(View.GONE);
                } else {
                    addEmailButton.setVisibility(View.VISIBLE);
                    hiddenEmailLayout.setVisibility(View.GONE);
                }
                addEmailLayout.setVisibility(View.GONE);
                emailEditButton.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Subscribes to replies here, before any view exists; onDestroy removes the same subscription.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    /**
     * Splits the wallet's verified mobile into dialing code and number, loads the profile, builds
     * the UI and then requests the current settings, whose reply arrives as action 28.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_settings, container, false);
        String[] mobDialCodeArr = CountryPicker.getMobileDialingCodeAndMobile(logTag, App.getContext(), WalletUtils.getVerifiedMobile());
        mobileDialingCode = mobDialCodeArr[0];
        mobile = mobDialCodeArr[1];
        profile = UserHelper.getInstance(getActivity().getApplicationContext()).getUserProfile();
        profile.getProfileImageCropWithProperCheck();
        new HashMap<String, Boolean>();
        initUI();
        RequestSender.sendFetchMySettingsRequest(logTag, UserHelper.getInstance(getActivity().getApplicationContext()).getUserIdentity());
        return rootView;
    }

    /**
     * Cancels the resend timer so onFinish, which calls getActivity, does not run after
     * destruction, then unsubscribes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resendCountDownTimer != null) {
            resendCountDownTimer.cancel();
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    /**
     * Parses each reply for the subscribed actions and saves profile data here, while all view
     * changes are posted with runOnUiThread.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

        int action = packet.getAction();
        // Packets with a check byte above 1 are dropped before their JSON is read.
        if (packet.getCheckByte() > 1)
            return;
        JSONObject jsonObject;
        ShareHelper.debugLog(logTag, "Action = " + action + ", json = " + packet.getJsonObject().toString());
        jsonObject = packet.getJsonObject();
        switch (action) {
            // settings of the own account
            case 28:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        final int emailVerifStatus = jsonObject.getInt("iev");
                        int mobileVerifStatus = jsonObject.getInt("imnv");
                        int fbVerifStatus = jsonObject.getInt("fbvld");
                        int twtrVerifStatus = jsonObject.getInt("twtrvld");
                        // Any non-zero imnv counts as verified; this is set before manageOTP below
                        // reads it.
                        if (mobileVerifStatus == 0) {
                            mobileVerified = false;
                        } else {
                            mobileVerified = true;
                        }
                        // Missing smbl or sel become empty strings, which the display helpers show
                        // as the add state.
                        final String secondaryMobileTxt = jsonObject.optString("smbl", "");
                        final String secondaryEmailTxt = jsonObject.optString("sel", "");
                        // Only when both mobile fields are present is the owner profile updated
                        // and saved, and the OTP state passed to WalletUtils.manageOTP with the
                        // joined number and mobileVerified.
                        if (jsonObject.has(ApiKeys.MOBILE_DIALING_CODE) && jsonObject.has(ApiKeys.MOBILE_PHONE)) {
                            String mobileDialingCode = jsonObject.getString(ApiKeys.MOBILE_DIALING_CODE);
                            String mobile = jsonObject.getString(ApiKeys.MOBILE_PHONE);
                            Profile profile = UserHelper.getInstance(App.getContext()).getOwnerProfile();
                            profile.setMobileDialingCode(mobileDialingCode);
                            profile.setMobilePhone(mobile);
                            UserHelper.getInstance(App.getContext()).saveOwnerProfile(profile);
                            WalletUtils.manageOTP(mobileVerified, mobileDialingCode + mobile, UserHelper.getInstance(App.getContext()).getOwnerUserIdentity());
                        }
                        // A present el overwrites the saved email, even when it is empty.
                        if (jsonObject.has("el")) {
                            String email = jsonObject.getString("el");
                            Profile profile = UserHelper.getInstance(App.getContext()).getOwnerProfile();
                            profile.setEmail(email);
                            UserHelper.getInstance(App.getContext()).saveOwnerProfile(profile);
                        }
                        // emailVerified is written on the UI thread, where the text watcher reads
                        // it; any iev above 0 counts as verified. The display updates then read
                        // the profile saved above.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.debugLog(logTag, "Verified iev Status " + emailVerifStatus);
                                if (emailVerifStatus > 0) {
                                    emailVerified = true;
                                } else {
                                    emailVerified = false;
                                }
                                updateMobileDisplay();
                                updateAlternativeNumber(secondaryMobileTxt);
                                updateEmailDisplay(secondaryEmailTxt);
                            }
                        });
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            // email verification
            case 221:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        // A success reply must carry el; without it getString throws and the
                        // JSONException handler only prints it.
                        final String emailTxt = jsonObject.getString("el");
                        ShareHelper.debugLog(logTag, "Verified Success " + emailTxt);
                        Profile profile = UserHelper.getInstance(App.getContext()).getOwnerProfile();
                        profile.setEmail(emailTxt);
                        UserHelper.getInstance(getActivity().getApplicationContext()).saveOwnerProfile(profile);
                        final String message = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                email = emailTxt;
                                emailEditText.setText(email);
                                emailTV.setText(email);
                                moveCursorToEnd(emailEditText);
                                // Started on every success, after setText, whose text watcher
                                // enables send-code; in the verify branch it is stopped again a
                                // few lines later.
                                startResendCountdown(sendCodeEmailTV, resendCountDownTimer);
                                emailTV.setVisibility(View.VISIBLE);
                                // A verify reply collapses the input, shows the stored-email row,
                                // re-enables the edit state and stops the countdown just started;
                                // a send-code reply keeps the countdown running and shows the edit
                                // button.
                                if (awaitingOtp) {
                                    addEmailLayout.setVisibility(View.GONE);
                                    awaitingOtp = false;
                                    hiddenEmailLayout.setVisibility(View.VISIBLE);
                                    emailAddressLayout.setVisibility(View.VISIBLE);
                                    emailEditButton.setSelected(false);
                                    stopResendCountdown(sendCodeEmailTV, resendCountDownTimer);
                                } else {
                                    emailEditButton.setVisibility(View.VISIBLE);
                                }
                                // When mg is present, it is shown as a success alert.
                                if (message != null) {
                                    showAlert("SUCCESS", message);
                                }
                                emailVerifyPinEntry.clearText();
                                AppUtils.hideKeyboardFromWindow(App.getContext(), emailVerifyPinEntry);
                                hideProgressDialog();
                            }
                        });
                    } else {
                        // A failure is shown only when it carries mg, which also hides the
                        // progress dialog; otherwise the five-second check from the pin entry is
                        // what hides it.
                        if (jsonObject.has("mg")) {
                            final String reason = jsonObject.getString("mg");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    showAlert("ERROR", reason);
                                }
                            });
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            // password recovery suggestions
            case 222:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        AuthResponseParser.RecoverOption option =
                                null;
                        if (jsonObject.has("sgtnsM")) {
                            option = AuthResponseParser.RecoverOption.getRecoverOption(jsonObject.getJSONObject("sgtnsM"));
                        }
                        final AuthResponseParser.RecoverOption finalOption = option;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                changePasswordButton.setEnabled(true);
                                ShareHelper.infoLog("ringid = " + (finalOption != null ? finalOption.mainOption : null));
                                ShareHelper.infoLog("useridentity = " + UserHelper.getInstance(App.getContext()).getUserIdentity());
                                // RecoverPasswordActivity starts only when there is at least one
                                // option and the main option contains the user's identity; for
                                // example optionCount 1 with a matching main option opens it,
                                // while optionCount 0 or a null option shows the short toast.
                                if (finalOption != null && finalOption.optionCount > 0
                                        && finalOption.mainOption.contains(UserHelper
                                        .getInstance(App.getContext()).getUserIdentity())) {
                                    ShareHelper.infoLog("STARTING ACTIVITY");
                                    Intent intent = new Intent(getActivity(), RecoverPasswordActivity.class);
                                    intent.putExtra(RecoverPasswordActivity.recOptionKey, finalOption);
                                    intent.putExtra("ivisfrmsetting", true);
                                    getActivity().startActivity(intent);
                                } else
                                    ShareHelper.toastShort(App.getContext(), getString(R.string.pass_recovery_no_option_msg));
                            }
                        });
                    } else {
                        // On failure with mg the button is enabled again and the reason is shown
                        // in an untitled alert.
                        if (jsonObject.has("mg")) {
                            final String reason = jsonObject.getString("mg");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changePasswordButton.setEnabled(true);
                                    showAlert("", reason);
                                }
                            });
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * When WalletUtils.isOTPVerified returns 1, confirmation goes through the dialog with code
     * 2002; otherwise RingOTPActivity starts directly for the profile's number with the argument 0
     * and code 2001.
     */
    public void verifyMobileUsingRingOTP() {
        if (WalletUtils.isOTPVerified() == 1) {
            showOtpRequestDialog(2002);

        } else {
            Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
            RingOTPActivity.startActivityForResult(this,
                    profile.getMobileDialingCode(),
                    profile.getMobilePhone(), 0,
                    2001);
        }
    }

    /**
     * Called by the delayed check five seconds after a code is submitted, while verifyPending is
     * still true; hides the progress dialog and ends the wait.
     */
    private void onVerifyTimeout() {
        hideProgressDialog();
        verifyPending = false;
    }

    /**
     * Null or empty text hides the secondary number row and shows the add button; any other text
     * shows the row with that text and the edit button.
     */
    private void updateAlternativeNumber(String txt) {
        if (TextUtils.isEmpty(txt)) {
            mobileLayout.setVisibility(View.GONE);
            addNumberButton.setVisibility(View.VISIBLE);
            numberEditButton.setVisibility(View.GONE);
        } else {
            mobileLayout.setVisibility(View.VISIBLE);
            addNumberButton.setVisibility(View.GONE);
            numberEditButton.setVisibility(View.VISIBLE);
            alternativeNumberTV.setText(txt);
        }

    }

    /**
     * Non-empty text shows the email row and edit button; null or empty shows the add button. A 28
     * reply passes sel here, so an empty sel hides emailTV even when el was saved.
     */
    private void updateEmailDisplay(String emailTxt) {
        if (!TextUtils.isEmpty(emailTxt)) {
            emailTV.setText("" + emailTxt);
            emailTV.setVisibility(View.VISIBLE);
            addEmailButton.setVisibility(View.GONE);
            emailEditButton.setVisibility(View.VISIBLE);
            hiddenEmailLayout.setVisibility(View.VISIBLE);
        } else {
            emailTV.setVisibility(View.GONE);
            addEmailButton.setVisibility(View.VISIBLE);
            emailEditButton.setVisibility(View.GONE);
            hiddenEmailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the profile from UserHelper on each call, so a number saved by a 28 reply shows up
     * here.
     */
    private void updateMobileDisplay() {
        Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
        numberTV.setText(profile.getMobileWithDialingCode());
    }

    /**
     * Does nothing when no dialog is held; after dismissing it clears the field so
     * showProgressDialog builds a fresh one. Exceptions from dismiss are swallowed.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up views, wires click, text and pin listeners, fills initial values and builds the
     * resend timer; called once from each onCreateView.
     */
    private void initUI() {
        emailAddressLayout = (RelativeLayout) rootView.findViewById(R.id.myEmailAddressLl);
        numberLayout = (RelativeLayout) rootView.findViewById(R.id.myNumberLl);
        hiddenEmailLayout = (RelativeLayout) rootView.findViewById(R.id.hiddenEmailRL);
        upAddEmailToggleButton = (ImageButton) rootView.findViewById(R.id.upAddEmailToggleBtn);
        upAddEmailToggleButton.setOnClickListener(this);
        numberEditButton = (ImageButton) rootView.findViewById(R.id.numberEditBtn);
        numberEditButton.setOnClickListener(this);
        addEmailLayout = (LinearLayout) rootView.findViewById(R.id.addEmailLl);
        emailEditButton = (ImageButton) rootView.findViewById(R.id.emailEditBtn);
        emailEditButton.setOnClickListener(this);
        emailEditText = (EditText) rootView.findViewById(R.id.emailET);
        emailVerifyPinEntry = (PinEntryView) rootView.findViewById(R.id.emailVerifyET);
        emailVerifyButton = (Button) rootView.findViewById(R.id.emailVerifyBtn);
        emailVerifyButton.setOnClickListener(this);

        ringIdTV = (TextView) rootView.findViewById(R.id.rindidTV);
        numberTV = (TextView) rootView.findViewById(R.id.NumberTV);
        emailTV = (TextView) rootView.findViewById(R.id.emailTV);
        ringIdTV.setText(ProfileMenuHelper.getModifiedUserIdentity(profile.getUserIdentity()));
        numberTV.setText(profile.getMobileWithDialingCode());
        // A null email makes equalsIgnoreCase throw; the exception is caught and emailTV is left
        // unset.
        try {
            if (!profile.getEmail().equalsIgnoreCase("")) {
                emailTV.setText(profile.getEmail());
                emailTV.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addNumberButton = (Button) rootView.findViewById(R.id.addNumberButton);

        addEmailButton = (Button) rootView.findViewById(R.id.addEmailBtn);
        addEmailButton.setOnClickListener(this);
        addNumberButton.setOnClickListener(this);
        mobileLayout = (RelativeLayout) rootView.findViewById(R.id.mobileWithDialingCodeRL);

        alternativeNumberTV = (TextView) rootView.findViewById(R.id.alternative_NumberTV);
        sendCodeEmailTV = (TextView) rootView.findViewById(R.id.rng_rec_pass_SendCode_email_TV);
        sendCodeEmailTV.setOnClickListener(this);
        changePasswordButton = (Button) rootView.findViewById(R.id.changePassword);
        addPasswordButton = (Button) rootView.findViewById(R.id.addPasswordBtn);
        changePasswordButton.setOnClickListener(this);
        addPasswordButton.setOnClickListener(this);
        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the email is verified, typing the stored address back (trimmed, ignoring
                // case) dims send-code and verify to 0.6 alpha and disables them; any other text,
                // or an unverified email, enables both at full alpha.
                if (emailVerified == true) {
                    String textEnteredEmail = emailEditText.getText().toString().trim();
                    String verifiedEmail = UserHelper.getInstance(getActivity().getApplicationContext()).getUserProfile().getEmail();
                    if (textEnteredEmail.equalsIgnoreCase(verifiedEmail)) {
                        sendCodeEmailTV.setEnabled(false);
                        sendCodeEmailTV.setAlpha(0.6f);
                        emailVerifyButton.setEnabled(false);
                        emailVerifyButton.setAlpha(.6f);
                    } else {
                        sendCodeEmailTV.setEnabled(true);
                        sendCodeEmailTV.setAlpha(1f);
                        emailVerifyButton.setEnabled(true);
                        emailVerifyButton.setAlpha(1f);
                    }
                } else {
                    sendCodeEmailTV.setEnabled(true);
                    sendCodeEmailTV.setAlpha(1f);
                    emailVerifyButton.setEnabled(true);
                    emailVerifyButton.setAlpha(1f);
                }
            }
        });
        // The keyboard Done action runs the same path as tapping send-code.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendCodeEmailTV.performClick();
                    return true;
                }
                return false;
            }
        });
        // These calls reset the rows to their defaults; the empty updateEmailDisplay hides emailTV
        // again until a 28 reply fills it.
        updateMobileDisplay();
        updateAlternativeNumber("");
        updateEmailDisplay("");
        // Fires a verify request once the trimmed pin is exactly four characters, then shows the
        // progress dialog and posts a five-second check. For example three characters send
        // nothing, while four send the code for the address kept in email.
        emailVerifyPinEntry.setCodeEnteredCallback(new PinEntryView.CodeEnteredListener() {
            @Override
            public void onCodeEntered(String totalCode) {
                String otpCode = emailVerifyPinEntry.getText().toString().trim();
                if (otpCode.length() == 4) {
                    sendEmailVerifyRequest(1, profile.getUserIdentity(), email, otpCode);
                    try {
                        verifyPending = true;
                        showProgressDialog();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (verifyPending) {
                                    onVerifyTimeout();
                                }
                            }
                        }, 5000L);
                    } catch (Exception e) {
                        try {
                            ShareHelper.printStackTrace(logTag, e);
                        } catch (Exception ex) {
                            ShareHelper.printStackTrace(logTag, ex);
                        }
                    }
                }
            }

            @Override
            public void onDoneEntered() {

            }
        });
        // Counts 60000 ms in 1000 ms ticks; each tick shows millisUntilFinished divided by 1000,
        // so 45300 ms shows 45. onFinish restores the send-code label and enables it at full
        // alpha.
        resendCountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeEmailTV.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                sendCodeEmailTV.setText(getActivity().getResources().getString(R.string.rng_send_code));
                sendCodeEmailTV.setEnabled(true);
                sendCodeEmailTV.setAlpha(1f);
            }
        };
        AppUtils.logoutFabricDigits(logTag);
    }

    /**
     * Creates a non-cancelable indeterminate dialog only when none is showing, so repeated pin
     * entries reuse the one on screen.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.authorizing), getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

}
