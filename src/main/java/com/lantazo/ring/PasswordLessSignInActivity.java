/*
 * Runs a passwordless phone sign-in screen. The user picks a country and enters a number, and Next
 * starts the SMS Retriever and asks the VerificationProcessor for a code. A 1251 packet then
 * chooses Firebase or OTP verification, and the code page slides in. When verification succeeds,
 * onVerify either signs in an existing account or opens the sign-up confirmation screen, whose
 * result comes back through onActivityResult into sign-in. Sign-in is two-stage: startSignIn first
 * fetches auth server ports over HTTP in ServerPortTask, then sends the login packet, and the
 * action-20 reply stores the session and routes to the next screen. The shared signUpData record
 * carries dial code, number, ring id and the stored password value across all of these steps.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.annotation.NonNull;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import app.friends.FriendListDataProcessor;
import app.friends.PreferenceStore;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.verification.FirebaseVerification;
import app.verification.OtpVerificationType;
import app.verification.VerificationCallback;
import app.verification.VerificationProcessor;
import app.verification.VerificationType;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.jobs.JobRequests;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupRegistry;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.SimpleEncryption;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.UserDataParser;
import com.lantazo.utils.VendorAppStarter;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.localization.dataModel.LanguageDTO;
import com.lantazo.wallet.WalletUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, packet listener and verification callback, so
 * VerificationProcessor, the packet queue and the views all call back into the same instance and
 * share its fields.
 */
public class PasswordLessSignInActivity extends LocalizedActivity implements OnClickListener, PacketListener, VerificationCallback {
	private static final String TAG = "PasswordLessSignInActivity";

	private ProgressDialog progressDialog;
	private Button nextButton, doneButton, btnCallMe, resendCodeButton;
	private ImageView showHidePassword, backButton, logo;
	private LinearLayout countryHolder, page2Layout;
	private RelativeLayout outerLayout, mainLayout, headerLayout;
	private EditText phoneEdit, codeEdit, countryCodeEdit;
	private ProgressBar phoneProgressBar;
	private Intent launchIntent;
	/**
	 * Set true right after the login packet is sent and cleared when any packet arrives or a port
	 * lookup fails; the 12-second watchdog in startSignIn and the auto sign-in check in onResume
	 * both read it.
	 */
	private boolean isRequesting = false;
	private ProgressBar centerProgressBar;
	private LinearLayout progressBgLayout;
	/**
	 * alreadyHaveId, newUser and fromSignUpData come from launch extras; firstResume limits field
	 * prefill to the first onResume; skipResume makes the next onResume return early after the
	 * confirmation screen is launched.
	 */
	private boolean alreadyHaveId = false, newUser = false, fromSignUpData = false, firstResume = true, autoLogin, skipResume = false;
	private String lastRingId;
	private TextView countryNameText, txtViewTitle, txtViewCodeTimer, codeForPhone;
	/**
	 * The same array is passed to addActionReceiveListener in onCreate and
	 * removeActionReceiveListener in onDestroy, so both calls must keep using this field.
	 */
	private int[] actionCodes = new int[] { 20, 3333, 1250, 1251, 1252 };
	String lastMessage = "";
	/**
	 * Stays null until ServerPortTask succeeds; startSignIn runs the port lookup while it is null
	 * or empty and sends the login packet once it is set. onVerify resets it to force a fresh
	 * lookup.
	 */
	private String authServerIp = null;
	/**
	 * Holds the dial code, number, ring id, password value (in the email field), verification mark
	 * and server error text that the code request, port lookup, login packet and confirmation
	 * screen all read and write.
	 */
	private AuthResponseParser.AuthDetails signUpData;
	/**
	 * Set from the downloadMandatory flag of a successful login reply; LoginFinishRunnable shows
	 * the update dialog instead of completing login when it is true.
	 */
	boolean forceUpdate = false;
	/**
	 * Set when back is pressed while the back button is disabled and the task is moved to the
	 * background, so the next onResume returns before any auto sign-in.
	 */
	private boolean sentToBackground = false;
	private BroadcastReceiver smsReceiver;
	/**
	 * Guards registerReceiver and unregisterReceiver, which onResume, onPause and the retriever
	 * success listener can each call repeatedly.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Tracks the single-button dialog from showSingleButtonDialog so dismissDialog can close it
	 * when a received code is filled in.
	 */
	Dialog dialog = null;
	/**
	 * fillCodeAndSubmit only auto-submits when this is false. sendCodeRequest and resend set it
	 * false. Call-me, any failure or timeout, and a finished verification set it back to true, so
	 * a late SMS is then ignored.
	 */
	private boolean isFirstCodeRequest = true;
	private String sentCodeMessage = "";
	private boolean callMeAvailable = false;
	/**
	 * Set in onVerify for the existing-account branch; the action-20 handler then sends the extra
	 * old-user sign-in analytics event.
	 */
	private boolean oldUserSignIn = false;
	private VerificationProcessor verificationManager;
	/**
	 * Short country code from the default country or the picker; onVerify puts it into
	 * signUpData.fullName for the new-account confirmation screen.
	 */
	private String countryShortCode = "";

	/**
	 * Receives the code string from onLocalDataReceived (command 3333). It fills and submits only
	 * while a code request is outstanding and OTP verification (verifiedMark 0) is in use.
	 * performClick routes through onClick's done branch, which sends verifyCodeReq with the
	 * trimmed code.
	 */
	private void fillCodeAndSubmit(String message) {
		if (!isFirstCodeRequest && signUpData != null && signUpData.verifiedMark == 0) {
			codeEdit.setText(message.trim().toString());
			dismissDialog();
			doneButton.performClick();
		}
	}

	/**
	 * Called from completeLogin after a successful login. lastRingId is the id read from
	 * preferences in onResume, so these per-account preferences are removed only when both ids are
	 * non-empty and differ; if either is empty nothing is removed.
	 */
	private void clearStalePrefs() {
		if (!TextUtils.isEmpty(signUpData.ringId) && !TextUtils.isEmpty(lastRingId) && !signUpData.ringId.equals(lastRingId)) {
			PrefsManager.removePref("prefWelcomeViewed");
			PrefsManager.removePref("pref_def_feed_exp_tm");
			PrefsManager.removePref("sPrefLiveCount");
		}
	}

	/**
	 * Clears the field after dismissing so a later call does nothing; a dialog that is not showing
	 * keeps its reference.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * true closes and drops the blocking ProgressDialog from showProgress(true); false hides the
	 * inline phone progress bar. Exceptions are logged so a dismiss after the window is gone does
	 * not crash the screen.
	 */
	private void dismissProgress(boolean isCenter) {
		if (isCenter) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				ShareHelper.printStackTrace(TAG, e);
			}
		} else {
			try {
				if (phoneProgressBar != null)
					phoneProgressBar.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				ShareHelper.printStackTrace(TAG, e);
			}
		}

	}

	/**
	 * Must run before setListeners and restoreSavedFields, because both use the views found here
	 * and the signUpData created here.
	 */
	private void initViews() {
		launchIntent = getIntent();

		phoneProgressBar = (ProgressBar) findViewById(R.id.a_progressbar_phn);

		alreadyHaveId = launchIntent.getBooleanExtra("extAlrdyHv", false);
		newUser = launchIntent.getBooleanExtra("extNwUsr", false);
		fromSignUpData = launchIntent.getBooleanExtra("extMonVolaUser", false);

		txtViewTitle = (TextView) findViewById(R.id.r_otp_activity_title);

		try {
			// Only launches with extMonVolaUser true carry a serialized AuthDetails; a failed cast
			// is logged and falls through to the default below.
			if (fromSignUpData)
				signUpData = (AuthResponseParser.AuthDetails) launchIntent.getSerializableExtra("extSignUpData");
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}

		// Ensures signUpData is never null for the rest of the activity; the default gets
		// statusCode 2, the same value onVerificationMethodChanged resets to.
		if (signUpData == null) {
			signUpData = new AuthResponseParser.AuthDetails();
			signUpData.statusCode = 2;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		centerProgressBar = (ProgressBar) findViewById(R.id.center_progress_dialog);
		progressBgLayout = (LinearLayout) findViewById(R.id.linear_hidden_bg_progress);
		centerProgressBar.setVisibility(View.GONE);
		progressBgLayout.setVisibility(View.GONE);

		phoneEdit = (EditText) findViewById(R.id.rng_new_signin_LoginPhoneEditText);
		phoneEdit.clearFocus();
		countryCodeEdit = (EditText) findViewById(R.id.rng_new_signin_LoginCountryDialCode);
		countryHolder = (LinearLayout) findViewById(R.id.rng_new_signin_CourtryHolderLLayout);

		codeEdit = (EditText) findViewById(R.id.edt_txt_password_phn_no);

		showHidePassword = (ImageView) findViewById(R.id.show_hide_pass_phone);
		showHidePassword.setVisibility(View.GONE);

		doneButton = (Button) findViewById(R.id.btn_phn_user_done);
		doneButton.setOnClickListener(this);
		doneButton.setAlpha(0.6f);
		doneButton.setEnabled(false);

		mainLayout = (RelativeLayout) findViewById(R.id.linear_main);
		page2Layout = (LinearLayout) findViewById(R.id.a_r_otp_page2);

		nextButton = (Button) findViewById(R.id.btn_phn_user_next);
		nextButton.setOnClickListener(this);

		countryNameText = (TextView) findViewById(R.id.txt_view_country_name);

		logo = (ImageView) findViewById(R.id.logo);
		headerLayout = (RelativeLayout) findViewById(R.id.new_signin_header);
		outerLayout = (RelativeLayout) findViewById(R.id.outter_relative);
		codeForPhone = (TextView) findViewById(R.id.plsa_code_for_phone_TV);
		resendCodeButton = (Button) findViewById(R.id.plsa_otp_resendCode_BTN);
		btnCallMe = (Button) findViewById(R.id.plsa_otp_CallMe_BTN);
		txtViewCodeTimer = (TextView) findViewById(R.id.plsa_otp_SendCodeTime_TV);

		mainLayout.setVisibility(View.VISIBLE);
		page2Layout.setVisibility(View.INVISIBLE);
		// Posted so it runs after layout, when getWidth is non-zero. It parks the code page one
		// full width to the right, the position switchPage(1) animates it back to.
		mainLayout.post(new Runnable() {

			@Override
			public void run() {
				page2Layout.setTranslationX(mainLayout.getWidth());
				page2Layout.setVisibility(View.VISIBLE);
				txtViewTitle.setText(getString(R.string.plsa_enter_phone_number));
			}
		});

		final View rootView = findViewById(R.id.root_view);

		// hide the header while the soft keyboard covers more than 15% of the screen
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Example: root height 2000 and visible frame bottom 1400 give a keypad height of
				// 600, above 2000 * 0.15 = 300, so the header is hidden; with the keyboard closed
				// the difference is near 0 and the header returns and takes focus.
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();
				int keypadHeight = screenHeight - r.bottom;
				if (keypadHeight > screenHeight * 0.15) {
					headerLayout.setVisibility(View.GONE);
				} else {
					headerLayout.setVisibility(View.VISIBLE);
					headerLayout.requestFocus();
				}
			}
		});

		backButton = (ImageView) findViewById(R.id.r_otp_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// These clicks land in onClick's keyboard-hiding case; the country code field's listener
		// is replaced later in setListeners.
		outerLayout.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
		rootView.setOnClickListener(this);
		countryCodeEdit.setOnClickListener(this);
		resendCodeButton.setOnClickListener(this);
		btnCallMe.setOnClickListener(this);

		findViewById(R.id.tv_signin_password).setOnClickListener(this);

	}

	/**
	 * Returns true, letting onBackPressed do the default back, only when the phone page is in
	 * place (translationX 0). On the code page it slides back to the phone page if the back button
	 * is enabled. If the button is disabled while a code is pending, the task is sent to the
	 * background and sentToBackground stops the next onResume from signing in again.
	 */
	private boolean handleBack() {
		if (mainLayout.getTranslationX() != 0) {
			if (backButton.isEnabled()) {
				switchPage(1);
			} else {
				sentToBackground = true;
				moveTaskToBack(true);
			}
		} else {
			return true;
		}
		return false;
	}

	private void openCreateChannel() {
		CreateChannelActivity.startActivity(this, 2);
	}


	/**
	 * Starts the SMS Retriever before the request so the receiver can be registered by the time
	 * the code SMS arrives; the request itself runs whether or not the retriever starts.
	 */
	private void onNextClicked() {

		startSmsRetriever2();
		sendCodeRequest();

	}

	/**
	 * The receiver instance is created once and reused; the flag prevents a second registration
	 * when both onResume and the retriever success listener call this.
	 */
	private void registerSmsReceiver() {
		if (!receiverRegistered) {
			if (smsReceiver == null)
				smsReceiver = new SignupCodeSMSBroadcastReceiver();
			registerReceiver(smsReceiver, SignupCodeSMSBroadcastReceiver.smsRetrievedFilter);
			receiverRegistered = true;
		}
	}

	/**
	 * Moves focus to the field with its text unchanged; used after the empty-number alert so the
	 * user can type at once.
	 */
	private void focusAndAppend(EditText et) {
		if (et != null) {
			et.requestFocus();
			et.append("");
		}
	}

	/**
	 * Builds the session-less login packet from signUpData. The password key carries
	 * signUpData.email, which onResume fills from the encrypted password preference and onVerify
	 * fills from the verifier's password argument. The FCM token is added only when non-empty. The
	 * reply is handled as action 20 in onReceivedMessage; failures while building JSON are only
	 * logged.
	 */
	private void sendLoginRequest() {
		try {
			JSONObject loginJson = new JSONObject();
			loginJson.put(ApiKeys.uniqueUserId, signUpData.ringId);
			loginJson.put(ApiKeys.mobileDeviceCode, signUpData.dialingCode);
			loginJson.put(ApiKeys.mobile, signUpData.mobileNumber);
			loginJson.put(ApiKeys.password, signUpData.email);
			loginJson.put("did", SettingsState.GET_DEVICEID(getApplicationContext()));
			loginJson.put("lt", 2);
			loginJson.put(ApiKeys.version, "256");
			loginJson.put(ApiKeys.device, 2);
			loginJson.put("apt", 8);

			String token = FcmTokenHelper.getFCMToken();
			if (token != null && token.length() > 0)
				loginJson.put(ApiKeys.date, token);

			loginJson.put("mdlNm", Build.MODEL);
			loginJson.put("osVsn", Build.VERSION.RELEASE);
			loginJson.put("appVsnCd", 13);
			loginJson.put("appVsnNm", "1.1.3");
			RequestSender.sendSessionLessPacket(20, 3, loginJson);
			ShareHelper.errorLog(TAG, "Execute sendLoginReuest");

		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	/**
	 * Copies the trimmed dial code and number into signUpData before validating. An empty number
	 * shows an alert and sends nothing. Otherwise the fields are locked and mode 1 is requested;
	 * the outcome returns through onCodeSent, onCodeSendFailed or onCodeSentReqTimeOut.
	 */
	private void sendCodeRequest() {
		signUpData.dialingCode = countryCodeEdit.getText().toString().trim();
		signUpData.mobileNumber = phoneEdit.getText().toString().trim();

		if (signUpData.mobileNumber.length() < 1) {
			showAlert(getString(R.string.signin_alert), getString(R.string.signin_mobile_not_given_alert));
			focusAndAppend(phoneEdit);
			return;
		}

		showProgress(false);
		setFieldsEnabled(false);

		isFirstCodeRequest = false;

		verificationManager.sendCodeReq(1, signUpData.dialingCode, signUpData.mobileNumber);

	}

	/**
	 * Two-stage entry point. With no auth server IP it launches ServerPortTask, which on success
	 * stores the IP and calls back with purpose + 10. For example startSignIn(5) runs the task
	 * with signInType 15, then startSignIn(15) sends the login packet. With an IP set it sends the
	 * packet, shows the blocking progress and arms a 12-second watchdog.
	 */
	private void startSignIn(final int purpose) {
		if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
			showAlert("", "Problem with server communication. Please check your internet or try again later.");
			return;
		}

		if ((authServerIp == null) || (authServerIp.length() < 1))
			new ServerPortTask(0, purpose).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else {
			try {
				sendLoginRequest();
				isRequesting = true;

				// Skips the progress dialog while the full-screen auto-login overlay is visible,
				// so two progress views are not stacked.
				if (centerProgressBar.getVisibility() != View.VISIBLE) {
					showProgress(true);
				}

				(new Handler()).postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isRequesting) {
							if (centerProgressBar.getVisibility() == View.VISIBLE)
								showAlert(getString(R.string.error), getString(R.string.check_network_and_retry_later));

							showNetworkError();
						}
					}
				}, 12 * 1000);

			} catch (Exception e) {
				showAlert("Error", "Please try again.");
			}
		}
	}

	/**
	 * Locks or unlocks every input on both pages while a code request or countdown runs; disabling
	 * the back button also changes what handleBack does.
	 */
	private void setFieldsEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
		countryHolder.setEnabled(enabled);
		phoneEdit.setEnabled(enabled);
		countryCodeEdit.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		resendCodeButton.setEnabled(enabled);
		btnCallMe.setEnabled(enabled);
	}

	/**
	 * Applies only to launches carrying sign-up data. It prefills the number and dial code, and if
	 * a password value was passed it signs in at once with purpose 5, which becomes 15 after the
	 * port lookup.
	 */
	private void restoreSavedFields() {

		if (fromSignUpData) {
			phoneEdit.setText("" + signUpData.mobileNumber);
			countryCodeEdit.setText(signUpData.dialingCode);
			if (!TextUtils.isEmpty(signUpData.email)) {
				startSignIn(5);
			}
		}
	}

	/**
	 * Stores the dialog in the field so fillCodeAndSubmit can close it; pressing OK just drops the
	 * reference.
	 */
	private void showSingleButtonDialog(String title, String message) {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = null;
			}
		};

		dialog = DialogUtils.showDialogWithSingleBtn(this, title, message, getResources().getString(R.string.ok), listener, false);
	}

	/**
	 * Posts to the UI thread so packet handlers and the AsyncTask can call it from any thread. OK
	 * finishes the activity only while the auto-login overlay is visible, which leaves the user on
	 * the phone page otherwise. Exceptions from posting are swallowed.
	 */
	private void showAlert(final String title, final String message) {

		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					OnClickListener listener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (centerProgressBar.getVisibility() == View.VISIBLE)
								finish();
						}
					};

					DialogUtils.showDialogWithSingleBtn(PasswordLessSignInActivity.this, title, message, "OK", listener, false);
				}

			});

		} catch (Exception e) {
		}

	}

	/**
	 * Page 1 slides the phone page back to 0 and the code page off to the right. Any other value
	 * shows the code page: the phone page moves left by its width, which is the non-zero
	 * translationX that handleBack checks. The code field is cleared and focused for a new code.
	 */
	private void switchPage(int page) {
		if (page == 1) {
			page2Layout.animate().translationX(mainLayout.getWidth());
			mainLayout.animate().translationX(0);
			txtViewTitle.setText(getString(R.string.plsa_enter_phone_number));
			txtViewTitle.setVisibility(View.VISIBLE);
			phoneEdit.requestFocus();

		} else {
			headerLayout.getVisibility();
			txtViewTitle.setText(getString(R.string.plsa_enter_code));
			txtViewTitle.setVisibility(View.GONE);
			codeForPhone.setText(signUpData.dialingCode + " " + signUpData.mobileNumber);
			codeEdit.setText("");
			codeEdit.requestFocus();
			AppUtils.hideKeyboardFromWindow(this, codeEdit);
			page2Layout.animate().translationX(0);
			mainLayout.animate().translationX(-mainLayout.getWidth());

		}
	}

	/**
	 * true shows one non-cancelable ProgressDialog and does not create another while one is
	 * showing; false re-finds and shows the inline phone progress bar. Exceptions are swallowed.
	 */
	private void showProgress(boolean isCenter) {
		try {
			if (isCenter) {

				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(this, getString(R.string.authorizing), getString(R.string.please_wait), true, false);
					progressDialog.setIndeterminate(true);
					progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
				}

			} else {
				phoneProgressBar = (ProgressBar) findViewById(R.id.a_progressbar_phn);
				phoneProgressBar.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Posted to the UI thread and not cancelable, so the user must choose. Download opens the
	 * store page for the dynamic package name and Cancel closes the dialog; both then finish the
	 * activity.
	 */
	private void showUpdateDialog(String title, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(PasswordLessSignInActivity.this);
				builder1.setTitle(getResources().getString(R.string.versionUpdateTitle));
				builder1.setMessage(message).setCancelable(false).setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String link = "https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
				builder1.show();
			}
		});
	}

	/**
	 * Clears the whole task so nothing from the signed-out session stays below this screen;
	 * extSmthngWrg is put in the extras for the new instance.
	 */
	public static void startActivityAfterSignOut(Activity activity, boolean isSmthngWrng) {
		Intent it = new Intent(activity, PasswordLessSignInActivity.class);
		it.putExtra("extAlrdyHv", false);
		it.putExtra("extNwUsr", false);
		it.putExtra("extSmthngWrg", isSmthngWrng);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(it);
		activity.finish();
	}

	/**
	 * Starts a fresh sign-in with neither new-user nor already-have-id set, so onResume auto-signs
	 * in only when the autologin preference is true.
	 */
	public static void startActivityForExistingUser(Activity activity) {
		Intent it = new Intent(activity, PasswordLessSignInActivity.class);
		it.putExtra("extAlrdyHv", false);
		it.putExtra("extNwUsr", false);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
		activity.finish();
	}

	/**
	 * Sets extAlrdyHv, which lets onResume sign in with purpose 3 when stored credentials exist
	 * and autologin is off.
	 */
	public static void startActivityFromAlreadyHaveId(Activity activity) {
		Intent it = new Intent(activity, PasswordLessSignInActivity.class);
		it.putExtra("extAlrdyHv", true);
		it.putExtra("extNwUsr", false);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
		activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
		activity.finish();
	}

	/**
	 * Called from the packet handler, off the UI thread, and hands the result to
	 * LoginFinishRunnable on the UI thread.
	 */
	private void runLoginFinish(final String message, final Profile userdata, final ArrayList<Profile> followingPageList, final Profile pageData) {
		runOnUiThread(new LoginFinishRunnable(message, userdata, followingPageList, pageData));
	}

	/**
	 * Hands the profile to UserHelper first, so the identity checked in the posted block is
	 * already stored. The profile request uses the page's table id when a page is present. The
	 * posted block hides the keyboard and overlay, then routes. With prefWelcomeViewed (default
	 * true) it opens channel creation or the welcome screen. Otherwise a live app without a page
	 * opens channel creation, a vendor app starts the vendor app, and the rest load conversations
	 * and open Home.
	 */
	final void completeLogin(final Profile userdata, final ArrayList<Profile> followingPageList, final Profile pageData, final String TAG) {
		UserHelper.handleLogin(App.getContext(), userdata, pageData, followingPageList);

		RequestSender.sendProfileRequest(pageData != null ? pageData.getUserTableId() : userdata.getUserTableId(), false);
		FriendListDataProcessor.getInstance().syncContact(true);

		PrefsManager.removePref("prefLstUsdRingID");
		PrefsManager.removePref("prefMltplLgn");
		PrefsManager.removePref("prefSssnInvldUidBl");

		if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor() || pageData != null) {
			ServerUrls.resetAppUpdateInfo(TAG);
		}

		RequestSender.sendFetchMySettingsRequest(TAG, userdata.getUserIdentity());

		clearStalePrefs();

		if (ChatManager.isInstanceExist()) {
			ChatManager.getInstance().updateSession();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					String userIdentity = UserHelper.getInstance(App.getContext()).getUserIdentity();
					if (userIdentity != null && userIdentity.length() > 0) {


						if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent()) {
							AppUtils.saveLoginProviderData(PasswordLessSignInActivity.this, userdata.getUserTableId(), userdata.getUserIdentity(), userdata.getFullName(), userdata.getImagePath(), userdata.getMobilePhone(), userdata.getMobileDialingCode(), true);
						}

						// A missing preference counts as true, so clearStalePrefs removing it
						// after an account change sends the new account through the welcome or
						// channel-creation branch.
						if (PrefsManager.getBoolean("prefWelcomeViewed", true)) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);

							if (centerProgressBar.getVisibility() == View.VISIBLE) {
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
								centerProgressBar.setVisibility(View.GONE);
								progressBgLayout.setVisibility(View.GONE);
							}

							if (AppUtils.isAppTypeRingIdLive() && pageData == null)
								openCreateChannel();
							else
								WelcomeActivity.startActivity(PasswordLessSignInActivity.this, newUser);

						} else if (AppUtils.isAppTypeRingIdLive() && pageData == null) {
							openCreateChannel();
						} else {
							if (AppUtils.isAppTypeVendor()) {
								VendorAppStarter.startVendorApp(PasswordLessSignInActivity.this);
							} else {
								// Conversation lists are requested for the user and each of the
								// user's pages before Home opens; failures here are ignored so
								// navigation still happens.
								try {
									ChatManager.getInstance().getConversationList("PasswordLessSignInActivity", UserHelper.getInstance(App.getContext()).getUserTableId());
									for (long pageId : ChatUtils.getMyPageIdList()) {
										ChatManager.getInstance().getConversationList("PasswordLessSignInActivity for my page", pageId);
									}
								} catch (Exception ignored) {
								}
								HomeActivity.startHomeActivity(PasswordLessSignInActivity.this);
							}
						}
					}
				} catch (Exception e) {
					ShareHelper.printStackTrace(TAG, e);
				}
			}
		});
	}

	/**
	 * Carries the login result onto the UI thread. It first clears the touch block and overlay set
	 * by auto-login, then shows the update dialog when forceUpdate is set, otherwise completes
	 * login.
	 */
	class LoginFinishRunnable implements Runnable {
		String message;
		Profile userdata;
		Profile pageData;
		ArrayList<Profile> followingPageList;

		LoginFinishRunnable(String message, Profile userdata, ArrayList<Profile> followingPageList, Profile pageData) {
			this.message = message;
			this.userdata = userdata;
			this.pageData = pageData;
			this.followingPageList = followingPageList;
		}

		public void run() {
			if (centerProgressBar.getVisibility() == View.VISIBLE) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				centerProgressBar.setVisibility(View.GONE);
				progressBgLayout.setVisibility(View.GONE);
			}

			if (forceUpdate) {
				showUpdateDialog(getResources().getString(R.string.versionUpdateTitle), message);
			} else {
				completeLogin(userdata, followingPageList, pageData, TAG);
			}
		}
	}

	/**
	 * The code SMS receiver is registered only after the retriever has started. Failure is only
	 * logged, and the user can still type the code manually.
	 */
	private void startSmsRetriever2() {
		ShareHelper.debugLog(TAG, "startSmsRetriever");
		Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				ShareHelper.debugLog(TAG, "startSmsRetriever onSuccess");
				registerSmsReceiver();
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				ShareHelper.debugLog(TAG, "startSmsRetriever onFailure");
			}
		});
	}

	/**
	 * Runs the port lookup off the UI thread before the first login packet.
	 * signUpData.errorMessage is filled on failure and shown in onPostExecute.
	 */
	private class ServerPortTask extends AsyncTask<Void, Void, Boolean> {
		boolean networkError = false;
		int signInType;

		/**
		 * Example: purpose 1 from auto-login gives signInType 11, which onPostExecute passes back
		 * to startSignIn once the IP is known.
		 */
		public ServerPortTask(int x, int xo) {
			this.signInType = xo + 10;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Skips the dialog while the auto-login overlay is already visible.
			if (centerProgressBar.getVisibility() != View.VISIBLE) {
				showProgress(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			networkError = false;
			// A non-empty result from the URL fetch is treated as the error text; it is saved and
			// the lookup stops without calling the ports endpoint.
			String forWarm = ServerUrls.fetchServerUrlWorksSuccess(TAG);

			if (forWarm.length() > 0) {
				networkError = true;
				signUpData.errorMessage = forWarm;
				return false;
			}

			String requestURL = ServerUrls.getBaseUrl() + "comports";

			try {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("lt", "2");
				params.put(ApiKeys.mobileDeviceCode, signUpData.dialingCode);
				params.put(ApiKeys.mobile, signUpData.mobileNumber);
				params.put("pf", "2");
				params.put("v", "256");
				params.put("apt", "8");
				params.put("cv", "" + ServerUrls.getConstantVersion());

				LanguageDTO language = LocaleHelper.getLanguage(App.getContext());
				if (language != null)
					params.put("lngISO", language.getIsoName());

				AuthResponseParser.showHttpParamsLog(TAG, requestURL, params);

				String result = HttpParser.sendHTTPPostRequestToServer(requestURL, params);
				// Parses the ports reply into signUpData and returns whether it succeeded; any
				// exception is treated as a network error and returns false.
				return AuthResponseParser.parseAuthSignInPortDetails(getApplicationContext(), result, signUpData, true);

			} catch (Exception e) {
				networkError = true;
				ShareHelper.printStackTrace(TAG, e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success, a mandatory update shows the update dialog, closes both progress views
			// and resets the flags so the next reply is judged afresh. Otherwise it stores the
			// auth server IP and re-enters startSignIn, which now sends the login packet.
			if (result) {

				if (signUpData.isDownloadMandatory) {
					showUpdateDialog(getResources().getString(R.string.versionUpdateTitle), signUpData.downloadMandatoryMessage);
					dismissProgress(false);
					dismissProgress(true);
					signUpData.resetDownloadMandatoryVars();
				} else {
					authServerIp = ServerUrls.getAuthServerIp();
					startSignIn(signInType);
				}
			} else {
				// Clearing isRequesting keeps onResume able to try again. A network error
				// re-enables the inputs; other failures close the dialog and also hide the inline
				// bars when the dial code or number is empty.
				isRequesting = false;
				if (networkError) {
					dismissProgress(false);
					setFieldsEnabled(true);
					dismissProgress(true);

				} else {
					dismissProgress(true);
					if (TextUtils.isEmpty(signUpData.dialingCode) || TextUtils.isEmpty(signUpData.mobileNumber)) {
						dismissProgress(false);
						centerProgressBar.setVisibility(View.GONE);
					}
				}

				// Prefers the server or fetch error text saved in signUpData over the generic
				// server-failure message.
				if (signUpData.errorMessage.length() > 0)
					showAlert("", signUpData.errorMessage);
				else
					showAlert("", getResources().getString(R.string.serverCommunicationFailed));
			}

		}
	}

	/**
	 * Called by the watchdog; clearing isRequesting lets the next onResume or user action start
	 * another request.
	 */
	private void showNetworkError() {
		dismissProgress(true);
		isRequesting = false;
		Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
	}

	/**
	 * The flag is reset even when unregisterReceiver throws, so a later registerSmsReceiver
	 * registers again.
	 */
	private void unregisterSmsReceiver() {
		if (receiverRegistered) {
			try {
				unregisterReceiver(smsReceiver);
			} catch (Exception e) {
				ShareHelper.printStackTrace(TAG, e);
			}
			receiverRegistered = false;
		}
	}

	/**
	 * Example: 45300 ms remaining shows "45"; exactly 0 shows "0" and hides the timer, and
	 * onCodeSentTimeRemain unlocks the fields on that value.
	 */
	private void updateCountdown(long remainingTime) {
		if (remainingTime == 0) {
			txtViewCodeTimer.setText("0");
			txtViewCodeTimer.setVisibility(View.INVISIBLE);
		} else {
			long secondsLeft = remainingTime / 1000;
			txtViewCodeTimer.setText("" + secondsLeft);
		}
	}

	/**
	 * Done is enabled only when both the phone and code fields are non-blank, and Next only when
	 * the phone field is non-blank; both start dimmed at 0.6 alpha.
	 */
	private void setListeners() {
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!phoneEdit.getText().toString().trim().equalsIgnoreCase("") && !codeEdit.getText().toString().trim().equalsIgnoreCase("")) {
					doneButton.setAlpha(1.0f);
					doneButton.setEnabled(true);
				} else {
					doneButton.setAlpha(0.6f);
					doneButton.setEnabled(false);
				}
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!phoneEdit.getText().toString().trim().equalsIgnoreCase("")) {
					nextButton.setAlpha(1.0f);
					nextButton.setEnabled(true);
				} else {
					nextButton.setAlpha(0.6f);
					nextButton.setEnabled(false);
				}
			}
		});

		codeEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doneButton.performClick();
					return true;
				} else
					return false;
			}
		});

		// Seeds the dial code from the default country; onResume and restoreSavedFields can later
		// overwrite the field with a saved code.
		CountryInfo info = CountryPicker.getDefaultCountryDto(TAG, this);
		signUpData.dialingCode = info.getCountryCode();
		countryCodeEdit.setText(info.getCountryCode());
		countryNameText.setText(info.getCountryName());
		countryShortCode = info.getCountryShortCode();

		// The picker writes the chosen dial code into signUpData and the field, and keeps the
		// short code for onVerify's new-account branch.
		OnClickListener onCountryClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CountryPicker.chooseCountry(TAG, PasswordLessSignInActivity.this, true, new CountryPicker.OnCountryChoiceListener() {
					@Override
					public void onCountryCoice(String countryDailingCode, String countryName, String countryCode, String _countryShortCode) {
						signUpData.dialingCode = countryDailingCode;
						countryCodeEdit.setText(signUpData.dialingCode);
						countryNameText.setText(countryName);
						countryShortCode = _countryShortCode;
					}
				});
			}
		};
		countryHolder.setOnClickListener(onCountryClick);
		// Replaces the listener set on this field in initViews, so a tap opens the picker
		// directly.
		countryCodeEdit.setOnClickListener(onCountryClick);
	}


	/**
	 * Handles the confirmation screen started in onVerify with request 1002. Only ringId and the
	 * password value are copied back. The user is marked new and sign-in starts with purpose 16,
	 * which becomes 26 if a port lookup is still needed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.hasExtra("signUpData")) {
				AuthResponseParser.AuthDetails signUpData = (AuthResponseParser.AuthDetails) data.getSerializableExtra("signUpData");
				this.signUpData.ringId = signUpData.ringId;
				this.signUpData.email = signUpData.email;
				newUser = true;
				startSignIn(16);
				ShareHelper.debugLog(TAG, " accountId::::: " + this.signUpData.ringId);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_less_signin_activity);

		// Ensures only the first onResume after creation prefills the phone fields from saved
		// values.
		firstResume = true;

		// Created before listener registration and initViews so the packet and verification
		// callbacks always find it.
		verificationManager = new VerificationProcessor(this, this);

		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		verificationManager.onCreate();

		initViews();

		setListeners();

		restoreSavedFields();

		// On API 26 and above, autofill is turned off for the whole window on devices whose model
		// name contains either string.
		if (Build.VERSION.SDK_INT >= 26) {
			String build = Build.MODEL;
			if (build != null) {
				if (build.contains("Redmi") || build.contains("itel"))
					getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Must use the same actionCodes array as onCreate to remove this listener from the shared
		// queue.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		verificationManager.onDestroy();

		try {
			// Clears the extras bundle returned by the launch intent; failures are only logged.
			if (launchIntent != null && launchIntent.getExtras() != null)
				launchIntent.getExtras().clear();
		} catch (Exception e) {
			ShareHelper.errorLog(TAG, "onDestroy " + e.toString());
		}

		super.onDestroy();
	}

	/**
	 * Pairs with onResume's registration so the receiver is held only while the screen is in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		if (getCurrentFocus() != null)
			AppUtils.hideKeyboardFromWindow(this, getCurrentFocus());
		unregisterSmsReceiver();
		verificationManager.onPause();
		super.onPause();
	}

	/**
	 * The receiver and verification manager resume before the early returns, so they run even when
	 * auto sign-in is skipped. Otherwise, for launches without sign-up data, it restores the id,
	 * number and dial code from preferences and migrates legacy preference entries. It then loads
	 * the stored password and, when nothing is in flight, may start sign-in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerSmsReceiver();
		verificationManager.onResume();

		// Set before the confirmation screen opens, so returning from it does not reload
		// preferences or trigger sign-in while onActivityResult takes over.
		if (skipResume) {
			skipResume = false;
			return;
		}

		if (sentToBackground) {
			sentToBackground = false;
			return;
		}

		if (!fromSignUpData) {

			if (TextUtils.isEmpty(signUpData.ringId))
				signUpData.ringId = PrefsManager.getString("prefRingID", null);
			// Remembered so clearStalePrefs can tell whether a different account signed in.
			lastRingId = signUpData.ringId;
			if (TextUtils.isEmpty(signUpData.mobileNumber))
				signUpData.mobileNumber = PrefsManager.getString("mobilePhone76", "");
			if (TextUtils.isEmpty(signUpData.dialingCode))
				signUpData.dialingCode = PrefsManager.getString("dialingCode76", "");

			// Moves a legacy plain password preference into the encrypted one and deletes the old
			// key, so the password value loaded below comes from a single key.
			if (PrefsManager.hasPref("password")) {
				String password = PrefsManager.getString("password", "");
				PrefsManager.putString("encrpt_password", SimpleEncryption.getEncryptedPassword(password));
				PrefsManager.removePref("password");
			}

			// Hands a legacy verified number, and the id when known, to WalletUtils, then removes
			// the preference so this runs once.
			if (PrefsManager.hasPref("pref_otp_verified_mob_num")) {
				WalletUtils.saveOTPVerifiedMobile(PrefsManager.getString("pref_otp_verified_mob_num", ""));
				if (!TextUtils.isEmpty(signUpData.ringId))
					WalletUtils.saveOTPVerifiedUserId(signUpData.ringId);

				PrefsManager.removePref("pref_otp_verified_mob_num");
			}

			// A number held by the friends preference store takes priority and is copied into
			// PrefsManager; its keys are removed even when one value is empty.
			if (PreferenceStore.getInstance(App.getContext()).hasPref("pref_mbl")) {
				String _mobileNumber = PreferenceStore.getInstance(App.getContext()).getString("pref_mbl", "");
				String _dialingCode = PreferenceStore.getInstance(App.getContext()).getString("pref_mblDc", "");
				if (!TextUtils.isEmpty(_mobileNumber) && !TextUtils.isEmpty(_dialingCode)) {
					signUpData.mobileNumber = _mobileNumber;
					signUpData.dialingCode = _dialingCode;

					PrefsManager.putString("mobilePhone76", _mobileNumber);
					PrefsManager.putString("dialingCode76", _dialingCode);
				}
				PreferenceStore.getInstance(App.getContext()).removePref("pref_mbl");
				PreferenceStore.getInstance(App.getContext()).removePref("pref_mblDc");
			}

			signUpData.email = PrefsManager.getString("encrpt_password", "");

			autoLogin = PrefsManager.getBoolean("autologin", false);

			if (firstResume) {
				if (!TextUtils.isEmpty(signUpData.mobileNumber) && !TextUtils.isEmpty(signUpData.dialingCode)) {
					phoneEdit.setText("" + signUpData.mobileNumber);
					countryCodeEdit.setText(signUpData.dialingCode);
				}
				firstResume = false;
			}

			// Sign-in starts only with a number, dial code and stored password, and no request
			// already in flight. Autologin wins over the new-user and already-have-id extras; with
			// none of the three nothing is sent.
			if (!TextUtils.isEmpty(signUpData.mobileNumber) && !TextUtils.isEmpty(signUpData.dialingCode) && !TextUtils.isEmpty(signUpData.email) && !isRequesting)
			{
				if (autoLogin) {

					// Blocks all touches and shows the full-screen overlay; LoginFinishRunnable,
					// completeLogin and the failure branches of the login reply clear both again.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					progressBgLayout.setVisibility(View.VISIBLE);
					centerProgressBar.setVisibility(View.VISIBLE);
					startSignIn(1);
				} else if (newUser) {
					startSignIn(2);
				} else if (alreadyHaveId) {
					startSignIn(3);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (handleBack())
			super.onBackPressed();
	}

	/**
	 * The done button verifies the typed code once a verification type is set. If no 1251 reply
	 * has set one yet, it returns to the phone page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_phn_user_next:
				ShareHelper.debugLog(TAG, "Next Button Action");
				onNextClicked();
				break;

			case R.id.tv_signin_password:
				startActivity(new Intent(this, SignInPasswordActivity.class));
				break;

			case R.id.btn_phn_user_done:
				if (verificationManager.getBasicVerificationType() == null) {
					switchPage(1);
				} else {
					String code = codeEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(code)) {
						showProgress(true);
						verificationManager.verifyCodeReq(code);
					}
				}
				break;

			case R.id.rng_new_signin_LoginCountryDialCode:
				countryHolder.performClick();
				break;

			// Repeats sendCodeRequest's steps without the empty-number check, again in mode 1.
			case R.id.plsa_otp_resendCode_BTN:
				signUpData.dialingCode = countryCodeEdit.getText().toString().trim();
				signUpData.mobileNumber = phoneEdit.getText().toString().trim();

				showProgress(false);
				setFieldsEnabled(false);

				isFirstCodeRequest = false;

				verificationManager.sendCodeReq(1, signUpData.dialingCode, signUpData.mobileNumber);

				break;

			// Mode 2 requests the call. isFirstCodeRequest stays true, so an SMS code arriving
			// meanwhile is not auto-submitted.
			case R.id.plsa_otp_CallMe_BTN:
				signUpData.dialingCode = countryCodeEdit.getText().toString().trim();
				signUpData.mobileNumber = phoneEdit.getText().toString().trim();

				showProgress(false);
				setFieldsEnabled(false);

				isFirstCodeRequest = true;

				verificationManager.sendCodeReq(2, signUpData.dialingCode, signUpData.mobileNumber);
				break;

			case R.id.new_signin_header:
			case R.id.outter_relative:
			case R.id.root_view:
				AppUtils.hideKeyboardFromWindow(this, v);
				break;
		}
	}

	/**
	 * Command 3333 carries the received code string; a non-string object fails the cast and is
	 * only logged.
	 */
	@Override
	public void onLocalDataReceived(int command, Object object) {
		if (command == 3333) {
			try {
				String code = (String) object;
				fillCodeAndSubmit(code);
			} catch (Exception e) {
				ShareHelper.printStackTrace(TAG, e);
			}
		}
	}

	/**
	 * UI work is posted through runOnUiThread. Every packet for the registered actions first
	 * closes the dialog and clears isRequesting, which stops the startSignIn watchdog.
	 */
	@Override
	public void onReceivedMessage(Packet packet) {
		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress(true);
					isRequesting = false;
				}
			});

			final JSONObject pcktDtls = packet.getJsonObject();
			final int pckt = packet.getAction();

			switch (pckt) {
				// A successful 1251 reply picks the verification method. verifiedMark 1 uses
				// Firebase; any other value is forced to 0 and uses OTP. The type is set on the
				// manager, call-me visibility is updated, and a mode-1 code is requested. A
				// mandatory update instead takes the download path and resets the flags.
				case 1251:
					if (AuthResponseParser.parseAuthDetails(this, pcktDtls.toString(), signUpData, true)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (signUpData.isDownloadMandatory) {
									onDownloadMandatory(signUpData.downloadMandatoryMessage);
									signUpData.resetDownloadMandatoryVars();
								} else {
									VerificationType verificationType;
									if (signUpData.verifiedMark == 1) {
										verificationType = new FirebaseVerification(PasswordLessSignInActivity.this, PasswordLessSignInActivity.this, signUpData);
									} else {
										signUpData.verifiedMark = 0;
										verificationType = new OtpVerificationType(PasswordLessSignInActivity.this, PasswordLessSignInActivity.this, signUpData);
									}
									verificationManager.setBasicVerificationType(verificationType);

									onVerificationMethodChanged(signUpData.verifiedMark);

									verificationType.requestForCode(1, signUpData.dialingCode, signUpData.mobileNumber);
								}
							}
						});
					}
					break;

				case 20: {

					// When the password sign-in screen is on top, this activity just finishes and
					// does not handle the reply.
					if (AndroidAppUtils.getCurrentTopActivity(getApplicationContext()).equals(SignInPasswordActivity.class.getCanonicalName())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
					} else {
						boolean success = pcktDtls.getBoolean(ApiKeys.success);
						String _ringId = "";
						String _name = "";
						Profile userdata = new Profile();
						final ArrayList<Profile> followingPageList;
						Profile pageData = null;

						String _rc = "";

						if (success) {

							// On success the session id, login flags, identity, contact numbers
							// and server-supplied password are stored; the next onResume reads the
							// password back into signUpData.email.
							PrefsManager.putString("sessionid", pcktDtls.getString(ApiKeys.sessionId));

							PrefsManager.putBoolean("pref_is_loggedin", true);
							PrefsManager.putBoolean("issessionexpire", false);

							_ringId = pcktDtls.getString(ApiKeys.uniqueUserId);
							userdata.setUserIdentity(_ringId);

							if (pcktDtls.has("el"))
								userdata.setEmail(pcktDtls.getString("el"));
							_name = pcktDtls.getString(ApiKeys.firstName);
							userdata.setFirstName(_name);
							userdata.setMobilePhone(pcktDtls.getString(ApiKeys.mobile));
							userdata.setMobileDialingCode(pcktDtls.getString(ApiKeys.mobileDeviceCode));

							// Example: dial code "+1" and phone "5550100" give "+15550100", which
							// WalletUtils.manageOTP receives with whether imnv equals 1.
							String mobileWithDC = userdata.getMobileDialingCode() + userdata.getMobilePhone();

							WalletUtils.manageOTP(pcktDtls.optInt("imnv", 0) == 1, mobileWithDC, userdata.getUserIdentity());

							if (pcktDtls.has(ApiKeys.profileImage)) {
								String url = pcktDtls.getString(ApiKeys.profileImage);

								// An image path of one character or less, including an empty one,
								// counts as no profile image.
								if (url.length() > 1) {
									userdata.setHasImage(true);
									userdata.setImagePath(url);
								} else {
									userdata.setHasImage(false);
								}
							} else {
								userdata.setHasImage(false);
							}

							if (pcktDtls.has("prImId"))
								userdata.setProfileImageId(pcktDtls.getString("prImId"));

							if (pcktDtls.has("cImId"))
								userdata.setCoverImageId(pcktDtls.getString("cImId"));

							userdata.setUserTableId(pcktDtls.getLong("utId"));

							SettingsState.syncCounterD = 0;

							PrefsManager.putString("encrpt_password", pcktDtls.optString(ApiKeys.password, ""));
							PrefsManager.putString("offline_im_ip", pcktDtls.optString(ApiKeys.oldIp));
							PrefsManager.putInt("offline_im_port", pcktDtls.optInt(ApiKeys.oldPort));

							PrefsManager.putString("username", userdata.getUserIdentity());
							PrefsManager.putString("prefRingID", userdata.getUserIdentity());

							PrefsManager.putString("mobilePhone76", userdata.getMobilePhone());
							PrefsManager.putString("dialingCode76", userdata.getMobileDialingCode());
							PrefsManager.putInt("prefImnv", pcktDtls.optInt("imnv", 0));

							PrefsManager.removePref("prefIsPassSet");
							PrefsManager.removePref("prefIfShwPssRmndr");

							if (pcktDtls.has(ApiKeys.lot))
								PrefsManager.putLong("prefLastOnlineTime_new", pcktDtls.getLong(ApiKeys.lot));
							else
								PrefsManager.putLong("prefLastOnlineTime_new", 0L);
							SettingsState.isPaused = false;
							SettingsState.groupHolder = new GroupRegistry();
							PrefsManager.putInt("balance", SettingsState.syncCounterD);
							// Makes later onResume calls sign in automatically once a number, dial
							// code and password are stored.
							PrefsManager.putBoolean("autologin", true);

							if (pcktDtls.has("mood")) {
								PrefsManager.putInt("prefMoodInt", pcktDtls.getInt("mood"));
							}

							// Pages from svc are parsed; the first page becomes pageData, which
							// changes the profile request id and navigation in completeLogin.
							if (pcktDtls.has("svc"))
								followingPageList = UserDataParser.getPageProfileListFromJson(pcktDtls.getJSONObject("svc"));
							else
								followingPageList = null;

							if (followingPageList != null && followingPageList.size() > 0)
								pageData = followingPageList.get(0);

							UserDataParser.parseAndSaveUserPermission(TAG, pckt, pcktDtls);

							LocaleHelper.sendServerCurrentLanguage(App.getContext());

							// With a downloadMandatory key the result goes through runLoginFinish,
							// and forceUpdate decides between the update dialog and completeLogin.
							// Otherwise, with a non-empty identity, completeLogin runs here and
							// the server map is then read.
							if (pcktDtls.has(ApiKeys.downloadMandatory)) {
								forceUpdate = pcktDtls.getBoolean(ApiKeys.downloadMandatory);
								lastMessage = pcktDtls.getString("mg");
								runLoginFinish(lastMessage, userdata, followingPageList, pageData);
							} else if (userdata.getUserIdentity() != null && userdata.getUserIdentity().length() > 0) {
								completeLogin(userdata, followingPageList, pageData, TAG);

								try {

									if (pcktDtls.has(ApiKeys.serverMap)) {
										JSONObject serverMapJson = pcktDtls.optJSONObject(ApiKeys.serverMap);

										if (serverMapJson != null) {
											// For each present key "12", "13" and "14", the
											// address and port are stored when the entry is an
											// object, and the matching registration packet is sent
											// either way.
											if (serverMapJson.has("12")) {

												JSONObject serverData = serverMapJson.optJSONObject("12");

												if (serverData != null) {
													PrefsManager.putString("marketServerIP", serverData.optString(ApiKeys.serverIp));
													PrefsManager.putInt("marketRegPort", serverData.optInt(ApiKeys.serverPort));
												}

												MarketplacePackets.sendMarketServerRegPacket(TAG, userdata.getUserTableId(), userdata.getUserIdentity());
											}

											if (serverMapJson.has("13")) {
												JSONObject serverData = serverMapJson.optJSONObject("13");
												if (serverData != null) {
													PrefsManager.putString("jobServerIP", serverData.optString(ApiKeys.serverIp));
													PrefsManager.putInt("jobRegPort", serverData.optInt(ApiKeys.serverPort));
												}
												JobRequests.sendJobServerRegPacket(TAG, userdata.getUserTableId(), userdata.getUserIdentity());
											}

											if (serverMapJson.has("14")) {
												JSONObject serverData = serverMapJson.optJSONObject("14");
												if (serverData != null) {
													PrefsManager.putString("liveChannelServerIP", serverData.optString(ApiKeys.serverIp));
													PrefsManager.putInt("liveChannelRegPort", serverData.optInt(ApiKeys.serverPort));
												}
												LiveStreamRequests.sendLiveServerRegPacket(TAG, userdata.getUserTableId(), userdata.getUserIdentity());
											}
										}
									}
								} catch (Exception e) {
									ShareHelper.printStackTrace(TAG, e);
								}

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (centerProgressBar.getVisibility() == View.VISIBLE) {
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
											centerProgressBar.setVisibility(View.GONE);
											progressBgLayout.setVisibility(View.GONE);
										}
										Toast.makeText(App.getContext(), "User Id problem.Please try again", Toast.LENGTH_SHORT).show();
									}
								});
							}

						} else {
							if (pcktDtls.has("mg")) {
								lastMessage = pcktDtls.getString("mg");

								// A failure with a message shows the update dialog when a download
								// is mandatory. Otherwise it clears the overlay and shows the
								// message, except for reason codes 24 and 49, which clear the
								// overlay with no alert.
								if (pcktDtls.has(ApiKeys.downloadMandatory) && pcktDtls.getBoolean(ApiKeys.downloadMandatory)) {
									showUpdateDialog(getResources().getString(R.string.versionUpdateTitle), lastMessage);
								} else {
									int finalReasonCode = pcktDtls.optInt("rc", 0);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (centerProgressBar.getVisibility() == View.VISIBLE) {
												getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
												centerProgressBar.setVisibility(View.GONE);
												progressBgLayout.setVisibility(View.GONE);
											}

											if (finalReasonCode != 24
													&& finalReasonCode != 49)
												showAlert("", lastMessage);
										}
									});
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (centerProgressBar.getVisibility() == View.VISIBLE) {
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
											centerProgressBar.setVisibility(View.GONE);
											progressBgLayout.setVisibility(View.GONE);
										}
									}
								});
							}
						}

						// Analytics are sent for success and failure alike; on failure the id and
						// name stay empty, and the reason code is empty when rc is absent.
						if (pcktDtls.has("rc"))
							_rc = pcktDtls.optInt("rc") + "";
						FirebaseAnalyticsHelper.getInstance().sendSignInEvent(_ringId, _name, 2, _rc, success);
						if (oldUserSignIn) {
							FirebaseAnalyticsHelper.getInstance().sendOldUserSignInEvent(_ringId, _name, _rc, success);
						}
					}
					break;
				}

				// The required keys use getString, getLong and getInt, so a missing one throws
				// before anything is stored and the exception is logged. Optional keys default to
				// empty, and the update URL is stored only when non-empty. The rest is stored only
				// when both the base and image URLs are non-empty.
				case 1250: {
					try {
						final String baseURL = pcktDtls.getString("ac");
						final String imageServerURL = pcktDtls.getString("ims");
						final String imageResourceServerURL = pcktDtls.getString("imsres");
						final String stmapiURL = pcktDtls.getString("stmapi");
						final String stmresURL = pcktDtls.getString("stmres");
						final String vodapiURL = pcktDtls.getString("vodapi");
						final String vodresURL = pcktDtls.getString("vodres");
						final String weburl = pcktDtls.getString("web");

						final String udtUrl = pcktDtls.optString("udtUrl", "");
						final String productShareUrlPrefix = pcktDtls.optString("productShareUrlPrefix", "");
						final String productShareUrlPostfix = pcktDtls.optString("productShareUrlPostfix", "");
						final String categoryImageUrlPrefix = pcktDtls.optString("categoryImageUrlPrefix", "");
						final String productImageUrlPrefix = pcktDtls.optString("productImageUrlPrefix", "");
						final String mgEmailIdPostfix = pcktDtls.optString("mgEmailIdPostfix", "");

						if (!TextUtils.isEmpty(udtUrl))
							PrefsManager.putString("pref_app_update_url", udtUrl);

						final String globalPaymentUrl = pcktDtls.getString("pmntUrl");
						final String adServerBaseUrl = pcktDtls.optString("adsc", "http://ads.messenger.example/");
						final String teamFlags = pcktDtls.getString("teamFlags");

						final long officialUserTableId = pcktDtls.getLong("utId");
						final int displayableDigit = pcktDtls.getInt("dd");
						final int constantVersion = pcktDtls.getInt("cv");

						ShareHelper.infoLog("baseUrl " + baseURL + " imageServer " + imageServerURL + " imageResource " + imageResourceServerURL + " stickerMarketApiUrl " + stmapiURL + " stickerMarketResourceUrl " + stmresURL + " vodServer " + vodapiURL + " vodResource " + vodresURL + " webUrl " + weburl + " displayableDigit " + displayableDigit + " constantVersion " + constantVersion + " globalPaymentUrl = " + globalPaymentUrl);

						if (baseURL.length() > 0 && imageServerURL.length() > 0) {
							PrefsManager.putString("pref_Base_Url", baseURL);
							PrefsManager.putString("pref_Image_Base_Url", imageServerURL);
							PrefsManager.putString("pref_Image_Resource_Base_Url", imageResourceServerURL);
							PrefsManager.putString("pref_Sticker_Market_Api_Url", stmapiURL);
							PrefsManager.putString("pref_Sticker_Market_Resource_Url", stmresURL);
							PrefsManager.putString("pref_Vod_Base_Url", vodapiURL);
							PrefsManager.putString("pref_Vod_Resource_Base_Url", vodresURL);
							PrefsManager.putLong("pref_RingID_Official_Utid", officialUserTableId);
							PrefsManager.putString("pref_web_url", weburl);
							PrefsManager.putString("pref_glbl_payment_url", globalPaymentUrl);
							PrefsManager.putString("pref_team_flags", teamFlags);
							PrefsManager.putInt("pref_displayable_digits", displayableDigit);
							PrefsManager.putInt("pref_Constant_Version", constantVersion);
							PrefsManager.putString("pref_ad_server_base_url", adServerBaseUrl);
							PrefsManager.putString("pref_product_share_url_prefix", productShareUrlPrefix);
							PrefsManager.putString("pref_product_share_url_postfix", productShareUrlPostfix);
							PrefsManager.putString("pref_category_image_url_prefix", categoryImageUrlPrefix);
							PrefsManager.putString("pref_product_image_url_prefix", productImageUrlPrefix);
							PrefsManager.putString("pref_mg_email_id_postfix", mgEmailIdPostfix);
						}

					} catch (Exception e) {
						ShareHelper.errorLog(TAG, "Exception - onReceivedMessage : " + e.toString());
						ShareHelper.printStackTrace(TAG, e);
					}
				}
				break;

			}
		} catch (Exception e) {
			ShareHelper.errorLog(TAG, "Exception - onReceivedMessage : " + e.toString());
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	@Override
	public void onAutoVerifyStarted() {
		// Shows the blocking dialog while the verifier checks the code on its own; onVerify or a
		// failure callback dismisses it.
		showProgress(true);
	}

	/**
	 * Inputs stay locked after the code page slides in; onCodeSentTimeRemain unlocks them when the
	 * countdown reaches zero. The call-me flag is kept for onVerificationMethodChanged, and any
	 * server message uses the tracked dialog so autofill can close it.
	 */
	@Override
	public void onCodeSent(String msg, String message, boolean isCallServiceAvailable) {
		dismissProgress(false);
		setFieldsEnabled(false);
		switchPage(2);
		txtViewCodeTimer.setVisibility(View.VISIBLE);

		sentCodeMessage = msg;
		ShareHelper.debugLog(TAG, "DESIRED MSG " + sentCodeMessage);

		callMeAvailable = isCallServiceAvailable;

		if (callMeAvailable)
			btnCallMe.setVisibility(View.VISIBLE);
		else
			btnCallMe.setVisibility(View.INVISIBLE);

		if (!TextUtils.isEmpty(message))
			showSingleButtonDialog("", message);
	}

	/**
	 * Unlocks the inputs and resets isFirstCodeRequest so a late SMS is ignored; an empty message
	 * shows no alert.
	 */
	@Override
	public void onCodeSendFailed(String message) {
		dismissProgress(false);
		setFieldsEnabled(true);
		isFirstCodeRequest = true;
		if (!TextUtils.isEmpty(message))
			showAlert("", message);
	}

	@Override
	public void onCodeSentReqTimeOut(String message) {
		dismissProgress(false);
		setFieldsEnabled(true);
		isFirstCodeRequest = true;
		if (!TextUtils.isEmpty(message))
			showAlert("", message);
	}

	/**
	 * Each tick refreshes the timer; the zero tick also unlocks the inputs, which re-enables back,
	 * resend and call-me.
	 */
	@Override
	public void onCodeSentTimeRemain(long millisUntilFinished) {
		updateCountdown(millisUntilFinished);
		if (millisUntilFinished == 0) {
			setFieldsEnabled(true);
		}
	}

	/**
	 * Reuses the failure path with an empty message, which unlocks the inputs without an alert,
	 * then shows the update dialog.
	 */
	@Override
	public void onDownloadMandatory(String message) {
		onCodeSendFailed("");
		showUpdateDialog(getResources().getString(R.string.versionUpdateTitle), message);
	}

	/**
	 * Closes only the blocking dialog; the inputs keep whatever state the countdown left them in.
	 */
	@Override
	public void onVerificationFailed(String message) {
		dismissProgress(true);
		isFirstCodeRequest = true;
		if (!TextUtils.isEmpty(message))
			showAlert("", message);
	}

	/**
	 * Clears the country code and token that onVerify's new-account branch hands on, and resets
	 * statusCode to 2. Call-me is shown only for a method other than 1 and when the last
	 * onCodeSent reported the call service available.
	 */
	@Override
	public void onVerificationMethodChanged(int type) {
		signUpData.verifiedMark = type;
		signUpData.countryCode = "";
		signUpData.token = "";
		signUpData.statusCode = 2;
		if (type != 1 && callMeAvailable)
			btnCallMe.setVisibility(View.VISIBLE);
		else
			btnCallMe.setVisibility(View.INVISIBLE);
	}

	/**
	 * verifyType 1 is an existing account. The IP is cleared to force a port lookup, so purpose 15
	 * reaches the login packet as 25. oldUserSignIn is set after startSignIn returns but before
	 * the reply, because the lookup runs asynchronously.
	 */
	@Override
	public void onVerify(int verifyType, String ringId, String countryDialingCode, String mobile, String password, String shortCode, String countryCode, String token) {

		signUpData.ringId = ringId;
		signUpData.dialingCode = countryDialingCode;
		signUpData.mobileNumber = mobile;
		signUpData.email = password;

		isFirstCodeRequest = true;

		if (verifyType == 1) {
			authServerIp = null;
			newUser = false;
			startSignIn(15);
			oldUserSignIn = true;
			signUpData.fullName = "";
		} else {
			// Any other verifyType goes to the confirmation screen: the password value is cleared,
			// fullName carries the country short code, and the country code and token go along.
			// skipResume stops the next onResume from signing in, and the result returns to
			// onActivityResult with request 1002.
			oldUserSignIn = false;
			dismissProgress(true);
			signUpData.email = "";
			signUpData.fullName = countryShortCode;

			skipResume = true;

			signUpData.countryCode = countryCode;
			signUpData.token = token;

			PasswordlessSignUpConfirmationActivity.startActivityForResult(this, signUpData, 1002);
		}
	}

	/**
	 * Closes the blocking dialog and resets isFirstCodeRequest so a late SMS is not
	 * auto-submitted; an empty message shows no alert.
	 */
	@Override
	public void onVerifyReqTimeOut(String message) {
		dismissProgress(true);
		isFirstCodeRequest = true;
		if (!TextUtils.isEmpty(message))
			showAlert("", message);
	}

}
