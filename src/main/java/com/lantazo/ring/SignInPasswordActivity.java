/*
 * Signs a user in with an ID and password, and starts password recovery from the same screen. A
 * tap on Next reads both fields into loginData and calls attemptSignIn. If authServerIp is not yet
 * known, attemptSignIn first runs ServerLookupTask, an HTTP lookup; otherwise it sends a sign-in
 * packet and arms a delayed check guarded by signInPending. Replies come back through
 * onReceivedMessage for the two action codes registered in onCreate. A good sign-in reply is saved
 * to preferences and passed to completeSignIn, which picks the next screen; a recovery reply opens
 * RecoverPasswordActivity, whose result feeds back into attemptSignIn.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupRegistry;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.UserDataParser;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.AuthResponseParser.AuthDetails;
import com.lantazo.utils.AuthResponseParser.RecoverOption;
import com.lantazo.utils.SimpleEncryption;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.localization.dataModel.LanguageDTO;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.VendorAppStarter;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.WalletUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.FriendListDataProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SignInPasswordActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Holds the message text from the latest sign-in reply. onReceivedMessage sets it before it
     * posts the dialog tasks that read it.
     */
    String serverMessage = "";
    private ProgressDialog progressDialog;
    private Intent launchIntent;
    private EditText ringIdInput;
    private EditText passwordInput;
    private Button nextButton;
    /**
     * Holds the ID, the encoded password and the lookup results for the current attempt. initViews
     * creates it with statusCode 1 when it is null. readCredentials, onActivityResult, the
     * set-password tap and the lookup parser all fill it.
     */
    private AuthDetails loginData;

    private RelativeLayout headerLayout;
    private RelativeLayout outerLayout;
    /**
     * True from the moment a sign-in packet is sent until a reply arrives, the 12-second check
     * fires or a lookup fails. The delayed check in attemptSignIn acts only while it is still
     * true.
     */
    private boolean signInPending = false;
    /**
     * Action codes this activity listens for. 20 is the action sendSignInPacket sends and case 20
     * handles; 222 is handled as a recovery reply. The same array object is passed to the add in
     * onCreate and to the remove in onDestroy.
     */
    private int[] responseCodes = new int[]{20, 222};
    /**
     * Null until ServerLookupTask succeeds. While it is null or empty, both sign-in and the
     * set-password tap run a lookup first instead of sending.
     */
    private String authServerIp = null;

    private LinearLayout progressBackground;
    private ProgressBar progressBar;

    boolean mandatoryUpdate = false;
    private ImageView backButton;
    private TextView setPasswordText;
    /**
     * Ring ID saved by the previous successful sign-in. It is read once in initViews, before a new
     * reply overwrites prefRingID, so clearChangedAccountPrefs can tell whether a different
     * account signed in.
     */
    private String lastRingId;
    /**
     * Tracks whether the password field shows plain text. It starts false and flips on each tap of
     * the eye icon.
     */
    private boolean passwordVisible = false;
    private ImageView showHidePassIcon;

    /**
     * Dismisses and drops the shared progress dialog only when onUIThread is true; a false
     * argument does nothing. Clearing the reference lets the show methods build a fresh dialog
     * next time.
     */
    private void dismissProgressDialog(boolean onUIThread) {
        try {
            if (onUIThread && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("SignInPasswordActivity", e);
        }
    }

    /**
     * Runs from onCreate after setContentView, so every lookup here resolves against the sign-in
     * layout. It reads the previous ring ID, prepares loginData, hides the inline progress views
     * and wires the click handling.
     */
    private void initViews() {
        launchIntent = getIntent();
        lastRingId = PrefsManager.getString("prefRingID", "");
        if (loginData == null) {
            loginData = new AuthDetails();
            loginData.statusCode = 1;
        }
        // Keeps the soft keyboard from opening by itself when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        progressBar = findViewById(R.id.center_progress_dialog);
        progressBackground = findViewById(R.id.linear_hidden_bg_progress);
        progressBar.setVisibility(View.GONE);
        progressBackground.setVisibility(View.GONE);

        ringIdInput = findViewById(R.id.et_ringid);
        passwordInput = findViewById(R.id.et_password);
        showHidePassIcon = findViewById(R.id.show_hide_pass_phone);
        showHidePassIcon.setVisibility(View.GONE);
        nextButton = findViewById(R.id.btn_phn_user_next);
        nextButton.setOnClickListener(this);
        headerLayout = findViewById(R.id.new_signin_header);
        outerLayout = findViewById(R.id.outter_relative);
        setPasswordText = findViewById(R.id.tv_set_password);
        setPasswordText.setOnClickListener(this);

        final View rootView = findViewById(R.id.root_view);
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or
                        // device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        // The keyboard counts as open when the gap exceeds 15% of the root height.
                        // With a 2000 px root and r.bottom at 1200, the gap is 800, above 300, so
                        // the header goes; at r.bottom 1900 the gap of 100 brings it back.
                        if (keypadHeight > screenHeight * 0.15) {
                            // keyboard is opened
                            headerLayout.setVisibility(View.GONE);
                        } else {
                            // keyboard is closed
                            headerLayout.setVisibility(View.VISIBLE);
                            // Moves focus onto the header once the keyboard closes, taking it away
                            // from the text fields.
                            headerLayout.requestFocus();
                        }
                    }
                });

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(
                this);
        // Taps on the surrounding layouts go to onClick, which hides the keyboard.
        outerLayout.setOnClickListener(this);
        headerLayout.

                setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Starts channel creation with mode 2. completeSignIn calls this for the Live app type when no
     * page profile came back.
     */
    private void openChannelSetup() {
        CreateChannelActivity.startActivity(SignInPasswordActivity.this, 2);
    }

    /**
     * Trims both fields and returns false, leaving loginData untouched, if either one is empty.
     * The password is kept only in the form SimpleEncryption returns, and sendSignInPacket sends
     * that form.
     */
    private boolean readCredentials() {
        String ringId = ringIdInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(ringId) || TextUtils.isEmpty(password)) return false;
        loginData.ringId = ringId;
        loginData.userPassword = SimpleEncryption.getEncryptedPassword(password);
        return true;
    }

    /**
     * Builds the sign-in JSON from loginData plus device details and sends it as a session-less
     * packet with action 20, the action that case 20 of onReceivedMessage reads. Any exception is
     * only logged, so the caller still marks the attempt pending and the timeout in attemptSignIn
     * ends the wait.
     */
    private void sendSignInPacket() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.uniqueUserId, loginData.ringId);
            jsonObject.put(ApiKeys.userPassword, loginData.userPassword);

            jsonObject.put("did", SettingsState.GET_DEVICEID(getApplicationContext()));

            jsonObject.put("lt", 1);
            jsonObject.put(ApiKeys.version, "256");
            jsonObject.put(ApiKeys.device, 2);
            jsonObject.put("apt", 8);
            // The push token is added only when it is present and non-empty; otherwise the key is
            // left out.
            String fcmToken = FcmTokenHelper.getFCMToken();
            if (fcmToken != null && fcmToken.length() > 0) {
                jsonObject.put(ApiKeys.deviceToken, fcmToken);
            }
            jsonObject.put("mdlNm", Build.MODEL);
            jsonObject.put("osVsn", Build.VERSION.RELEASE);
            jsonObject.put("appVsnCd", 13);
            jsonObject.put("appVsnNm", "1.1.3");
            RequestSender.sendSessionLessPacket(20,
                    3, jsonObject);
        } catch (Exception e) {
            ShareHelper.printStackTrace("SignInPasswordActivity", e);
        }
    }

    /**
     * Needs network first; offline, it shows an error and returns. Without authServerIp it starts
     * ServerLookupTask in mode 1 and returns. That task calls attemptSignIn again once
     * authServerIp is set, so the second call takes the send branch. The caller is responsible for
     * having loginData ready.
     */
    private void attemptSignIn() {
        if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            showErrorDialog("", "Problem with server communication. Please check your internet or try again later.");
            return;
        }
        if (authServerIp == null || authServerIp.length() < 1) {
            new ServerLookupTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
            return;
        } else {
            try {
                sendSignInPacket();
                // Every caller runs on the UI thread, and the reply handler's reset is posted to
                // that thread. So the reset runs after this line, never before it.
                signInPending = true;
                if (progressBar.getVisibility() != View.VISIBLE) {
                    showAuthorizingDialog(true);
                }
                Handler handler = new Handler();
                // 60 * 200 ms gives 12000 ms, a 12-second wait. If no reply has cleared
                // signInPending by then, an error dialog appears when the inline progress bar is
                // visible, and onSignInTimeout closes the dialog and shows a toast.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (signInPending) {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                showErrorDialog(getString(R.string.error), getString(R.string.check_network_and_retry_later));
                            }
                            onSignInTimeout();
                        }
                    }
                }, 60 * 200);
            } catch (Exception e) {
                showErrorDialog("Error", "Please try again.");
            }
        }
    }

    /**
     * Posts a one-button dialog to the UI thread, so it can be called from any thread. Its OK
     * button closes the activity only when the inline progress bar is visible; otherwise the
     * screen stays. Errors while posting are dropped.
     */
    private void showErrorDialog(final String title, final String errorMessage) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (progressBar.getVisibility() == View.VISIBLE)
                                finish();
                        }
                    };

                    DialogUtils.showDialogWithSingleBtn(SignInPasswordActivity.this, title, errorMessage, "OK", listener, false);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows a cancelable spinner titled with progressMessage; the recovery requests use it. A
     * dialog that is already showing is left in place rather than stacked.
     */
    private void showProgressDialog(final String progressMessage) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, progressMessage,
                    getString(R.string.please_wait), true, true);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    /**
     * Follows the same single-dialog rule as showProgressDialog, but titled Authorizing and not
     * cancelable, so the user waits for a reply, the timeout or a lookup result. A false argument
     * does nothing.
     */
    private void showAuthorizingDialog(final boolean show) {
        if (!show) {
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.authorizing),
                    getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    /**
     * Shows a non-cancelable update prompt on the UI thread. The title comes from the
     * versionUpdateTitle resource and msg is the body. Both buttons finish the activity; the
     * download button first opens the store page for ShareHelper's dynamic package name.
     */
    void showVersionUpdateDialog(String titel, final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(SignInPasswordActivity.this);
                alertDialog.setTitle(getResources().getString(R.string.versionUpdateTitle));
                alertDialog.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.download),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Hands the reply's message and profiles to a SignInPromptRunnable run on the UI thread.
     * onReceivedMessage calls this in place of completeSignIn when a reply carries the
     * download-mandatory key.
     */
    private void showAccountChooser(final String msg, final Profile myProfile, final ArrayList<Profile> pageProfileList,
                                    final Profile myEventProfile) {
        runOnUiThread(new SignInPromptRunnable(this, msg, myProfile, pageProfileList, myEventProfile));
    }

    /**
     * Offers retry or recovery after a failed sign-in; the retry listener does nothing itself.
     * Recover turns off auto login and, given a non-empty ring ID, acts by app type. Pro and Agent
     * send a recovery request behind a cancelable spinner when online, or show a network toast
     * when offline. Live opens the store entry; other types get no action.
     */
    private void showRecoveryOptions(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener cancelBtnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };

                    View.OnClickListener okBtnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsManager.putBoolean("autologin",
                                    false);
                            if (loginData.ringId != null && loginData.ringId.length() > 0) {
                                if (AppUtils.isAppTypeRingIdPro()
                                        || AppUtils.isAppTypeAgent()) {
                                    if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                                        showProgressDialog("");
                                        RequestSender.sendRecoverySuggestionRequest(
                                                "SignInPasswordActivity",
                                                getApplicationContext(),
                                                loginData.ringId, true);
                                    } else {
                                        ShareHelper.toastShort(getApplicationContext(), getString(R.string.check_network));
                                    }
                                } else if (AppUtils.isAppTypeRingIdLive()) {
                                    openStorePage();
                                }
                            }
                        }
                    };

                    DialogUtils.showDialogWithDoubleBtn(SignInPasswordActivity.this, getString(R.string.signin_unsuccess), message, getString(R.string.retry),
                            "Recover", cancelBtnClickListener, okBtnClickListener, true);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Finishes a successful sign-in in order. It registers the user and pages with UserHelper,
     * then requests the event profile when there is one, else the user's own profile. It then
     * syncs contacts, removes stale session prefs, fetches settings and resets changed-account
     * prefs before picking the next screen on the UI thread.
     */
    final void completeSignIn(final Profile myProfile, final ArrayList<Profile> pageProfiles,
                              final Profile myEventProfile, String tag) {
        UserHelper
                .handleLogin(App.getContext(), myProfile, myEventProfile, pageProfiles);
        RequestSender.sendProfileRequest(
                myEventProfile != null ? myEventProfile.getUserTableId() : myProfile.getUserTableId(), false);
        FriendListDataProcessor.getInstance().syncContact(true);
        PrefsManager.removePref("prefLstUsdRingID");
        PrefsManager.removePref("prefMltplLgn");
        PrefsManager.removePref("prefSssnInvldUidBl");
        // Update info is reset for the Pro, Agent and Vendor types, and for any type once a page
        // profile exists.
        if (AppUtils.isAppTypeRingIdPro()
                || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()
                || myEventProfile != null) {
            ServerUrls.resetAppUpdateInfo("SignInPasswordActivity");
        }
        RequestSender.sendFetchMySettingsRequest("SignInPasswordActivity", myProfile.getUserIdentity());
        // Runs after the reply handler has saved the new prefRingID, but it compares against
        // lastRingId from initViews, so it still sees the previous account.
        clearChangedAccountPrefs();
        if (ChatManager.isInstanceExist()) {
            ChatManager.getInstance().updateSession();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Navigation happens only when UserHelper reports a non-empty identity after
                    // handleLogin; otherwise the screen stays as it is.
                    String ringId = UserHelper.getInstance(App.getContext()).getUserIdentity();
                    if (ringId != null && ringId.length() > 0) {
                        AppUtils.saveLoginProviderData(SignInPasswordActivity.this, myProfile.getUserTableId(), myProfile.getUserIdentity(),
                                myProfile.getFullName(),
                                myProfile.getImagePath(), myProfile.getMobilePhone(), myProfile.getMobileDialingCode(), false);
                        // The default of true means an absent key takes this path.
                        // clearChangedAccountPrefs removes the key on an account switch, so a new
                        // account lands here.
                        if (PrefsManager.getBoolean("prefWelcomeViewed", true)) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(ringIdInput.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                            // Restores touch input and hides the inline progress views when they
                            // were shown.
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                progressBar.setVisibility(View.GONE);
                                progressBackground.setVisibility(View.GONE);
                            }
                            if (AppUtils.isAppTypeRingIdLive() && myEventProfile == null) {
                                openChannelSetup();
                            } else {
                                WelcomeActivity.startActivity(SignInPasswordActivity.this, false);
                            }
                        } else if (AppUtils.isAppTypeRingIdLive() && myEventProfile == null) {
                            openChannelSetup();
                        } else if (AppUtils.isAppTypeVendor()) {
                            VendorAppStarter.startVendorApp(SignInPasswordActivity.this);
                        } else {
                            // Preloads the conversation lists for the user and then for each owned
                            // page before Home opens. Any failure here is ignored, so Home still
                            // starts.
                            try {
                                ChatManager.getInstance().getConversationList(
                                        "SignInPasswordActivity",
                                        UserHelper.getInstance(App.getContext())
                                                .getUserTableId());
                                List<Long> userTableIdList = ChatUtils.getMyPageIdList();
                                for (long userTableId : userTableIdList) {
                                    ChatManager.getInstance().getConversationList(
                                            "SignInPasswordActivity for my page",
                                            userTableId);
                                }
                            } catch (Exception e) {
                            }
                            HomeActivity.startHomeActivity(SignInPasswordActivity.this);
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("SignInPasswordActivity", e);
                }
            }
        });
    }

    /**
     * Opens the installed app for the package named here when it exists; otherwise it opens that
     * package's store listing through a market URI. Failures are only logged.
     */
    private void openStorePage() {
        try {
            // launch the installed app if it is present
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    "com.lantazo.ring");

            if (intent == null) {
                // the app is not installed, open its market page instead
                intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + "com.lantazo.ring"));
            }

            startActivity(intent);
        } catch (Exception e) {
            ShareHelper.printStackTrace("SignInPasswordActivity", e);
        }
    }

    /**
     * Ends a timed-out attempt. It closes the dialog, clears signInPending so the check is not
     * acted on again, and shows a long network toast.
     */
    private void onSignInTimeout() {
        dismissProgressDialog(true);
        signInPending = false;
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
    }

    /**
     * One watcher serves both inputs and rechecks both of them on every change.
     */
    private void setListeners() {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next and the eye icon are enabled only while both trimmed fields are non-empty;
                // a field holding only spaces counts as empty.
                if (ringIdInput.getText().toString().trim().equalsIgnoreCase("") || passwordInput.getText().toString().trim().equalsIgnoreCase("")) {
                    nextButton.setEnabled(false);
                    showHidePassIcon.setVisibility(View.GONE);
                } else {
                    nextButton.setEnabled(true);
                    showHidePassIcon.setVisibility(View.VISIBLE);
                }
            }
        };
        ringIdInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        // Switches between masked and plain display, then puts the cursor back at the end of the
        // text after each switch.
        showHidePassIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    showHidePassIcon.setImageResource(R.drawable.hide_password);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordVisible = true;
                    showHidePassIcon.setImageResource(R.drawable.show_password);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        });
    }

    /**
     * Clears per-account prefs only when the new and previous ring IDs are both non-empty and
     * differ. lastRingId "a1" with new ID "b2" clears them; an empty lastRingId, as on a first
     * sign-in, clears nothing.
     */
    private void clearChangedAccountPrefs() {
        if (!TextUtils.isEmpty(loginData.ringId) && !TextUtils.isEmpty(lastRingId) && !loginData.ringId.equals(lastRingId)) {
            PrefsManager.removePref("prefWelcomeViewed");
            PrefsManager.removePref("pref_def_feed_exp_tm");
            PrefsManager.removePref("sPrefLiveCount");
        }
    }

    /**
     * Request 1001 is the code case 222 uses to start RecoverPasswordActivity. An OK result
     * carrying both the ID and password extras signs in again straight away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("extUidStr") && data.hasExtra("extPassStr")) {
                    loginData.ringId = data.getStringExtra("extUidStr");
                    String plnTxtPassword = data.getStringExtra("extPlainPassStr");
                    // The password extra is used as it arrives, without SimpleEncryption. It goes
                    // into loginData and is saved under encrpt_password, while the plain text only
                    // fills the field.
                    loginData.userPassword = data.getStringExtra("extPassStr");
                    PrefsManager.putString("encrpt_password", loginData.userPassword);

                    ShareHelper.debugLog("SignInPasswordActivity", loginData.ringId);
                    passwordInput.setText(plnTxtPassword);

                    // attemptSignIn runs the server lookup itself if authServerIp is still unset.
                    attemptSignIn();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.outter_relative:
            case R.id.new_signin_header:
            case R.id.root_view:
                AppUtils.hideKeyboardFromWindow(SignInPasswordActivity.this, view);
                break;
            case R.id.btn_phn_user_next:
                // When readCredentials returns false, the tap has no effect.
                if (readCredentials()) {
                    attemptSignIn();
                }
                break;

            // Starts recovery for the typed ID. It needs network and a non-empty ID, stores the ID
            // in loginData and shows a spinner. It then either looks up the server first in mode 2
            // or sends the recovery request at once.
            case R.id.tv_set_password:
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    if (!TextUtils.isEmpty(ringIdInput.getText().toString().trim())) {
                        loginData.ringId = ringIdInput.getText().toString().trim();
                        showProgressDialog("");
                        if (authServerIp == null || authServerIp.length() < 1) {
                            new ServerLookupTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            RequestSender.sendRecoverySuggestionRequest("SignInPasswordActivity",
                                    getApplicationContext(), loginData.ringId, true);
                        }
                    } else {
                        ShareHelper.toastShort(getApplicationContext(), getString(R.string.signin_ringID_not_given_alert));
                    }
                } else {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.check_network));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_password_activity);

        // The listener is registered before the views are built; onDestroy undoes this
        // registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(responseCodes,
                SignInPasswordActivity.this);

        initViews();
        setListeners();

    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registration, using the same array and listener.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(responseCodes,
                SignInPasswordActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard for the focused view before the activity leaves the foreground.
        if (getCurrentFocus() != null) {
            AppUtils.hideKeyboardFromWindow(SignInPasswordActivity.this, getCurrentFocus());
        }
        super.onPause();
    }

    /**
     * Handles replies for the registered actions. Every reply, whatever its content, first posts a
     * UI task that closes the dialog and clears signInPending, which stops the 12-second timeout.
     * JSON reads through getString, getLong or getBoolean throw on a missing key; the final catch
     * logs the error, and everything after it, including analytics, is skipped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog(true);
                    signInPending = false;
                }
            });
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            ShareHelper.debugLog("SignInPasswordActivity",
                    "action = " + action);
            switch (action) {
                case 20: {
                    Profile myProfile = new Profile();
                    String mobileNumber = "";
                    String dialingCode = "";
                    String ringId = "";
                    String fullName = "";
                    String responseCode = "";
                    String key = "";
                    // success chooses between storing a new session and reporting the server's
                    // message.
                    boolean successs = jsonObject.getBoolean(ApiKeys.success);
                    ArrayList<Profile> pageProfiles = null;
                    Profile myEventProfile = null;
                    if (successs) {
                        PrefsManager.putString("sessionid",
                                jsonObject.getString(ApiKeys.sessionId));
                        PrefsManager.putBoolean("pref_is_loggedin", true);
                        PrefsManager.putBoolean("issessionexpire", false);
                        ringId = jsonObject.getString(ApiKeys.uniqueUserId);
                        myProfile.setUserIdentity(ringId);
                        if (jsonObject.has("el")) {
                            myProfile.setEmail(jsonObject.getString("el"));
                        }
                        fullName = jsonObject.getString(ApiKeys.firstName);
                        myProfile.setFirstName(fullName);
                        mobileNumber = jsonObject.getString(ApiKeys.mobile);
                        dialingCode = jsonObject.getString(ApiKeys.mobileDeviceCode);
                        myProfile.setMobilePhone(mobileNumber);
                        myProfile.setMobileDialingCode(dialingCode);
                        // Joins dialing code and phone without a separator, so "12" and "345" give
                        // "12345", and passes the result to the OTP handling.
                        key = myProfile.getMobileDialingCode() + myProfile.getMobilePhone();
                        // imnv equal to 1 turns the OTP flag on; an absent key or any other value
                        // leaves it off.
                        boolean ifShowOtp = jsonObject.optInt("imnv", 0) == 1;
                        WalletUtils.manageOTP(ifShowOtp, key, myProfile.getUserIdentity());
                        if (jsonObject.has(ApiKeys.profileImage)) {
                            String profileImagePath = jsonObject.getString(ApiKeys.profileImage);
                            // A path of zero or one character counts as no image.
                            if (profileImagePath.length() > 1) {
                                myProfile.setHasImage(true);
                                myProfile
                                        .setImagePath(profileImagePath);
                            } else {
                                myProfile.setHasImage(false);
                            }
                        } else {
                            myProfile.setHasImage(false);
                        }

                        if (jsonObject.has("prImId")) {
                            myProfile.setProfileImageId(jsonObject.getString("prImId"));
                        }
                        if (jsonObject.has("cImId")) {
                            myProfile.setCoverImageId(jsonObject.getString("cImId"));
                        }
                        // utId is required; a reply without it throws here, before any of the
                        // later prefs are written.
                        myProfile.setUserTableId(jsonObject.getLong("utId"));

                        // The counter is zeroed here, so the balance pref written below is 0.
                        SettingsState.syncCounterD = 0;

                        // Stores the password the server returns, or an empty string when the
                        // reply has none.
                        PrefsManager.putString("encrpt_password",
                                jsonObject.optString(ApiKeys.userPassword, ""));
                        PrefsManager.putString("offline_im_ip", jsonObject.optString(ApiKeys.oldIp));
                        PrefsManager.putInt("offline_im_port",
                                jsonObject.optInt(ApiKeys.oldPort));

                        PrefsManager.putString("username", myProfile.getUserIdentity());
                        PrefsManager.putString("prefRingID",
                                myProfile.getUserIdentity());
                        PrefsManager.putString("mobilePhone76", myProfile.getMobilePhone());
                        PrefsManager.putString("dialingCode76",
                                myProfile.getMobileDialingCode());
                        PrefsManager.putInt("prefImnv", jsonObject.optInt("imnv", 0));
                        PrefsManager.removePref("prefIsPassSet");
                        PrefsManager.removePref("prefIfShwPssRmndr");
                        if (jsonObject.has(ApiKeys.loginTime)) {
                            PrefsManager.putLong("prefLastOnlineTime_new", jsonObject.getLong(ApiKeys.loginTime));
                        } else {
                            PrefsManager
                                    .putLong("prefLastOnlineTime_new", 0);
                        }

                        SettingsState.isPaused = false;
                        // A fresh GroupRegistry replaces any registry held from an earlier
                        // session.
                        SettingsState.groupHolder = new GroupRegistry();
                        PrefsManager.putInt("balance",
                                SettingsState.syncCounterD);
                        PrefsManager.putBoolean("autologin", true);
                        if (jsonObject.has("mood")) {
                            PrefsManager.putInt("prefMoodInt",
                                    jsonObject.getInt("mood"));
                        }
                        if (jsonObject.has("svc")) {
                            pageProfiles = UserDataParser
                                    .getPageProfileListFromJson(jsonObject
                                            .getJSONObject("svc"));
                        }
                        // The first page profile, if there is one, becomes the event profile.
                        // completeSignIn prefers it for the profile request, and it decides the
                        // routing for the Live type.
                        if (pageProfiles != null && pageProfiles.size() > 0) {
                            myEventProfile = pageProfiles.get(0);
                        }
                        UserDataParser.parseAndSaveUserPermission(
                                "SignInPasswordActivity", action, jsonObject);
                        LocaleHelper.sendServerCurrentLanguage(App.getContext());
                        // The key's presence alone, whatever its value, sends the flow to
                        // showAccountChooser instead of completeSignIn; mg must then be present as
                        // well.
                        if (jsonObject.has(ApiKeys.downloadMandatory)) {
                            mandatoryUpdate = jsonObject.getBoolean(ApiKeys.downloadMandatory);
                            serverMessage = jsonObject.getString("mg");
                            showAccountChooser(serverMessage, myProfile, pageProfiles, myEventProfile);
                        } else {
                            // completeSignIn runs only when the reply gives a non-empty user
                            // identity.
                            if (myProfile.getUserIdentity() != null && myProfile.getUserIdentity().length() > 0) {
                                completeSignIn(myProfile, pageProfiles, myEventProfile, "SignInPasswordActivity");
                            } else {
                                Toast.makeText(App.getContext(), "User Id problem.Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A failed reply without mg shows nothing beyond the dialog that has
                        // already closed.
                        if (jsonObject.has("mg")) {
                            serverMessage = jsonObject.getString("mg");
                            if (jsonObject
                                    .has(ApiKeys.downloadMandatory)
                                    && jsonObject.getBoolean(ApiKeys.downloadMandatory)) {
                                showVersionUpdateDialog(getResources()
                                        .getString(R.string.versionUpdateTitle), serverMessage);
                                ShareHelper.debugLog("SignInPasswordActivity",
                                        jsonObject.getString("mg"));

                            } else {

                                // The value is read before the task is posted, so the task works
                                // with a fixed number. 24 and 49 lead to the retry-or-recover
                                // dialog; any other value, including a missing rc read as 0, leads
                                // to a plain error dialog.
                                int responseId = jsonObject.optInt("rc", 0);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressBar.getVisibility() == View.VISIBLE) {
                                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            progressBar.setVisibility(View.GONE);
                                            progressBackground.setVisibility(View.GONE);
                                        }

                                        if (responseId == 24 || responseId == 49) {
                                            showRecoveryOptions(serverMessage);
                                        } else {
                                            showErrorDialog("", serverMessage);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // rc is sent to analytics as text when present, otherwise as an empty string.
                    // Both analytics events fire for success and failure alike.
                    if (jsonObject.has("rc")) {
                        responseCode = "" + jsonObject.optInt("rc");
                    }
                    FirebaseAnalyticsHelper.getInstance().sendSignInEvent(ringId, fullName, 1, responseCode, successs);
                    FirebaseAnalyticsHelper.getInstance().sendOldUserSignInEvent(ringId, fullName, responseCode, successs);
                }
                break;

                case 222: {
                    // A good recovery reply is parsed from sgtnsM. Without that key, recoverOption
                    // is null and the user only gets the no-option toast.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        final RecoverOption recoverOption = jsonObject.has("sgtnsM")
                                ? RecoverOption
                                .getRecoverOption(jsonObject
                                        .getJSONObject("sgtnsM"))
                                : null;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recoverOption != null && recoverOption.mainOption != null && recoverOption.optionCount > 0) {
                                    // The recovery screen opens only when the main option contains
                                    // the ID the user entered. It is not opened again while
                                    // RecoverPasswordActivity is already the top activity. Its
                                    // result returns to onActivityResult under code 1001.
                                    if (recoverOption.mainOption.contains(loginData.ringId)) {
                                        Intent intent = new Intent(SignInPasswordActivity.this, RecoverPasswordActivity.class);
                                        intent.putExtra(RecoverPasswordActivity.recOptionKey, recoverOption);

                                        if (!AndroidAppUtils.getCurrentTopActivity(getApplicationContext()).equals(RecoverPasswordActivity.class.getCanonicalName())) {
                                            startActivityForResult(intent, 1001);
                                        }
                                    } else {
                                        ShareHelper.toastShort(getApplicationContext(), getString(R.string.pass_recovery_no_option_msg));
                                    }
                                } else {
                                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.pass_recovery_no_option_msg));
                                }
                            }
                        });
                    } else {
                        // A failed recovery reply without mg shows nothing.
                        if (jsonObject.has("mg")) {
                            final String message = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog("", message);
                                }
                            });
                        }
                    }
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("SignInPasswordActivity", e);
        }
    }

    @Override
    public void onLocalDataReceived(int arg0, Object arg1) {
    }

    /**
     * Resolves the server before any packet is sent. Mode 1 continues into attemptSignIn on
     * success and mode 2 into a recovery request; any other mode stops after storing authServerIp.
     * failed marks an error raised in this task, as opposed to the parser simply returning false.
     */
    private class ServerLookupTask extends AsyncTask<Void, Void, Boolean> {

        int mode;

        boolean failed = false;

        public ServerLookupTask(int op) {
            this.mode = op;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the non-cancelable Authorizing dialog unless the inline progress bar is
            // already visible.
            if (progressBar.getVisibility() != View.VISIBLE) {
                showAuthorizingDialog(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            failed = false;
            // A non-empty string from this check is treated as error text. It goes into
            // loginData.errorMessage for onPostExecute, and the task returns false without
            // contacting the server.
            String serverUrl = ServerUrls.fetchServerUrlWorksSuccess("SignInPasswordActivity");

            if (serverUrl.length() > 0) {
                failed = true;
                loginData.errorMessage = serverUrl;
                return false;
            }

            // Posts form parameters to the base URL plus "comports". The ring ID comes from
            // loginData, so the caller must have set it first. The language ISO code is added only
            // when a language is selected.
            String comportsUrl = ServerUrls.getBaseUrl() + "comports";

            try {
                HashMap<String, String> comportsParams = new HashMap<String, String>();
                ShareHelper.debugLog("SignInPasswordActivity", "ringId = " + loginData.ringId);
                comportsParams.put("lt", "1");
                comportsParams.put("ringID", loginData.ringId);
                comportsParams.put("pf", "2");
                comportsParams.put("v", "256");
                comportsParams.put("apt", "8");
                comportsParams.put("cv", "" + ServerUrls.getConstantVersion());
                LanguageDTO selectedLanguage = LocaleHelper.getLanguage(App.getContext());
                if (selectedLanguage != null) {
                    comportsParams.put("lngISO", selectedLanguage.getIsoName());
                }

                AuthResponseParser.showHttpParamsLog("SignInPasswordActivity", comportsUrl, comportsParams);
                String httpResponse = HttpParser.sendHTTPPostRequestToServer(comportsUrl,
                        comportsParams);
                // The parser receives loginData and returns whether the lookup worked.
                // onPostExecute then reads the fields the parser filled, such as the
                // download-mandatory flag and errorMessage.
                return AuthResponseParser.parseAuthSignInPortDetails(getApplicationContext(),
                        httpResponse, loginData, true);
            } catch (Exception e) {
                failed = true;
                ShareHelper.printStackTrace("SignInPasswordActivity", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // A mandatory update stops the flow. The prompt shows, the dialog closes and the
                // flags are reset so a later lookup starts clean, while authServerIp stays unset.
                if (loginData.isDownloadMandatory) {
                    showVersionUpdateDialog(getResources().getString(R.string.versionUpdateTitle), loginData.downloadMandatoryMessage);
                    dismissProgressDialog(true);
                    loginData.resetDownloadMandatoryVars();
                } else {
                    // Caching the IP here makes the next attemptSignIn take its send branch
                    // instead of looking up again.
                    authServerIp = ServerUrls.getAuthServerIp();

                    if (mode == 1) {
                        attemptSignIn();
                    } else if (mode == 2) {
                        RequestSender.sendRecoverySuggestionRequest("SignInPasswordActivity",
                                getApplicationContext(), loginData.ringId, true);
                    }
                }
            } else {

                // Any failed lookup clears signInPending and closes the dialog. A false result
                // without an exception also hides the inline progress bar when loginData lacks a
                // dialing code or mobile number.
                signInPending = false;
                if (failed) {
                    dismissProgressDialog(true);
                } else {
                    dismissProgressDialog(true);
                    if (TextUtils.isEmpty(loginData.dialingCode)
                            || TextUtils.isEmpty(loginData.mobileNumber)) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // A message from the URL check or the parser is shown as it is; with none, a
                // generic server-communication error is shown.
                if (loginData.errorMessage.length() > 0) {
                    showErrorDialog("", loginData.errorMessage);
                } else {
                    showErrorDialog("", getResources().getString(R.string.serverCommunicationFailed));
                }
            }
        }
    }
}
