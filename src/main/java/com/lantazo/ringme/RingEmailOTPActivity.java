/*
 * Collects an email address, asks the server to send a code to it, then takes a 4-digit code from
 * the pin view and submits it, handing the outcome back to the caller through setResult. The
 * "extWorkId" launch extra picks the flow: 3 uses RequestSender.addSecondaryEmail, and 2 uses the
 * recovered-passcode get and verify requests with "extRingId" and the hash from the first reply.
 * Requests leave from onClick or the email confirm dialog, and replies arrive asynchronously in
 * onReceivedMessage, registered with PacketQueueProcessor in onCreate and removed in onDestroy. A
 * waitingForResponse flag with a 5-second handler callback pairs each request with its reply or a
 * network toast, and a 60-second CountDownTimer gates resending once the code page is shown.
 */
package com.lantazo.ringme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.PinEntryView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.HashMap;

import org.json.JSONObject;

public class RingEmailOTPActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private EditText emailEditText;
    private Button sendCodeButton, resendCodeButton, doneButton;
    private PinEntryView pinEntryView;
    private TextView sendCodeTimeText, mobileHintText;
	/**
	 * Built in initViews; while counting it keeps the email field locked, and when it ends it
	 * re-enables both send buttons and canResend.
	 */
	private CountDownTimer resendTimer;
	private LinearLayout page1Layout;
	private ConstraintLayout page2Layout;
    /**
     * Stays false for the whole countdown, so startResendTimer cannot restart a running timer;
     * onFinish sets it back to true.
     */
    private boolean canResend = true;
    private String pendingEmail = "";

    private ConstraintLayout headerContainer;
    private RelativeLayout outerRelativeLayout;

	private HashMap<String, Boolean> waitMap;
	/**
	 * Set true when a request is sent and cleared by onReceivedMessage or onNetworkTimeout; the
	 * delayed timeout runnable checks it, so a reply that arrives first suppresses the toast.
	 */
	private boolean waitingForResponse = false;

	private ProgressDialog progressDialog = null;
	/**
	 * Each send calls removeCallbacksAndMessages(null) before postDelayed, so at most one timeout
	 * is pending at a time.
	 */
	private final Handler timeoutHandler = new Handler();

	/**
	 * Read from "extWorkId" with a default of 0; for 0, sendOtpRequest sends nothing and the title
	 * is empty.
	 */
	private int workId = 0;
	private String errorTitle = "";

    /**
     * Captured when send or resend passes validation; the verify request and the returned
     * additional email use this value, not the field's current text.
     */
    private String submittedEmail = "";
	private String ringId = "";
	/**
	 * Filled from the "hcd" key of a successful 217 reply and passed into the workId 2 verify
	 * request.
	 */
	private String verifyHashCode = "";

	/**
	 * Holds the two-button dialog currently on screen; showEmailConfirmDialog checks it so dialogs
	 * do not stack, and its listeners null it after use.
	 */
	private Dialog doubleButtonDialog;

	AlertDialog alertDialog;


	/**
	 * The same array is passed to both addActionReceiveListener and removeActionReceiveListener,
	 * so the registration is undone for exactly these actions.
	 */
	private int[] actionCodes = {
    		317,
			217,
			218
    };

	final void finishWithFailure() {
		Intent intent = new Intent();
		intent.putExtra("returnISVerified", false);
		intent.putExtra("returneHashCode", "");
		intent.putExtra("returneAdditionalEmail", "");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Reports success as RESULT_OK with returnISVerified true; the failure path also uses
	 * RESULT_OK, so callers must read the flag, not the result code.
	 */
	final void finishWithVerified(String hashCode, String additionalEmail) {
		Intent intent = new Intent();
		intent.putExtra("returnISVerified", true);
		intent.putExtra("returneHashCode", hashCode);
		intent.putExtra("returneAdditionalEmail", additionalEmail);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Nulls the field so the next showProgress builds a fresh dialog; any exception thrown by
	 * dismiss is swallowed.
	 */
	private void dismissProgress(){
		try {
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}


    /**
     * Must run after readIntentExtras: workId 2 gets the recovery title, 3 the alternative-email
     * title, and any other value an empty one.
     */
    private void setupToolbar(){
        TextView title = (TextView)findViewById(R.id.r_otp_activity_title);
        title.setText(""+(workId == 2?getApplicationContext().getResources().getString(R.string.ring_otp_activity_title_recovery):
				workId == 3?getApplicationContext().getResources().getString(R.string.ring_email_alternative_activity_title):""));

        ImageView backbtn = (ImageView)findViewById(R.id.r_otp_btn_back);
        backbtn.setOnClickListener(this);
    }

    private void initViews() {
		emailEditText = (EditText) findViewById(R.id.a_r_otp_email_ET);
        sendCodeButton = (Button) findViewById(R.id.a_r_otp_SendCode_BTN);
        sendCodeButton.setEnabled(false);
        sendCodeTimeText = (TextView) findViewById(R.id.a_r_otp_SendCodeTime_TV);
        resendCodeButton = (Button) findViewById(R.id.a_r_otp_resendCode_BTN);
        pinEntryView = (PinEntryView)findViewById(R.id.a_r_otp_vc_ET);
        doneButton = (Button) findViewById(R.id.a_r_otp_done_BTN);
        mobileHintText = (TextView)findViewById(R.id.a_r_otp_mobile_hint_TV);
		page1Layout = (LinearLayout)findViewById(R.id.a_r_otp_page1);
		page2Layout = (ConstraintLayout)findViewById(R.id.a_r_otp_page2);
		page1Layout.setVisibility(View.VISIBLE);
		page2Layout.setVisibility(View.INVISIBLE);

		// Posting defers the step until after layout so getWidth is nonzero; with a width of 1080,
		// page 2 is parked at x=1080, just off screen, and only then made visible, ready for
		// switchPage to slide it in by the same distance.
		page1Layout.post(new Runnable() {
			@Override
			public void run() {
				int translateTo = page1Layout.getWidth();
				page2Layout.setTranslationX(translateTo);
				page2Layout.setVisibility(View.VISIBLE);
			}
		});

        doneButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        resendCodeButton.setOnClickListener(this);
        pinEntryView.setOnClickListener(this);

		// Any code event enables Done; a code of length 4 submits itself, while onDoneEntered
		// submits whatever is entered and leaves onClick to reject codes shorter than 4.
		pinEntryView.setCodeEnteredCallback(new PinEntryView.CodeEnteredListener() {
			@Override
			public void onCodeEntered(String Code) {
				doneButton.setAlpha(1f);
				doneButton.setEnabled(true);
				if(Code != null && Code.length() == 4){
					doneButton.performClick();
				}
			}

			@Override
			public void onDoneEntered() {
				doneButton.performClick();
			}
		});
		
		// 60000 ms with 1000 ms ticks; a tick at 59000 ms left shows "59".
		resendTimer = new CountDownTimer(60000, 1000) {
			public void onFinish() {
                canResend = true;

                updateWaitMap(pendingEmail, true);
                setEmailEnabled(true);

				sendCodeTimeText.setVisibility(View.INVISIBLE);
				sendCodeButton.setText(getResources().getString(R.string.rng_send_code));
				sendCodeButton.setEnabled(true);
				resendCodeButton.setEnabled(true);
			}

			public void onTick(long millisUntilFinished) {
                canResend = false;
				sendCodeTimeText.setText(""+(millisUntilFinished / 1000));
                updateWaitMap(pendingEmail, false);
                setEmailEnabled(false);
			}
		};

        String hint = getApplicationContext().getResources().getString(R.string.ring_otp_email_hint_verify_mobile_pro);
		// Only workIds 2 and 3 get this watcher, which enables Send Code only while the trimmed
		// text passes AppUtils.isValidEmail.
		if(workId == 3 || workId == 2)
		{
			emailEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					String email = s.toString().trim();
					if (!AppUtils.isValidEmail(email)){
						sendCodeButton.setEnabled(false);
					}
					else{
						sendCodeButton.setEnabled(true);
					}
				}
			});
		}
        
        mobileHintText.setText(hint);
        sendCodeTimeText.setVisibility(View.INVISIBLE);
        // All action buttons start disabled: the watcher enables Send Code, the timer's finish
        // enables Resend, and the pin callback enables Done.
        doneButton.setEnabled(false);
        resendCodeButton.setEnabled(false);
        sendCodeButton.setEnabled(false);

		// Only the recovery flow reads the ring id, because only its requests carry it.
		if(workId == 2)
			ringId = getIntent().getStringExtra("extRingId");

		headerContainer = (ConstraintLayout)findViewById(R.id.header_container);
		outerRelativeLayout = (RelativeLayout)findViewById(R.id.outter_relative);
		ScrollView rootView = (ScrollView)findViewById(R.id.root_view);
    }
    
    /**
     * Runs before setupToolbar and initViews, since both branch on workId.
     */
    private void readIntentExtras(){
		workId = getIntent().getIntExtra("extWorkId", 0);
	}

	/**
	 * When page 1 has been slid away, a dialog is shown and false is returned, and confirming
	 * slides back to page 1 rather than leaving. Otherwise the activity finishes and true is
	 * returned, so onBackPressed also calls super.
	 */
	private boolean confirmExit() {
		boolean confirmed = true;
		if(page1Layout.getTranslationX() != 0) {
			View.OnClickListener confirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switchPage(1);
				}
			};

			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			};

			confirmed = false;

			doubleButtonDialog = DialogUtils.showDialogWithDoubleBtn(this,
					getString(R.string.alert), getString(R.string.msg_code_entry_go_back),
				getString(R.string.cancel), getString(R.string.go_back), cancelListener, confirmListener, false);
		}
		else
			finish();

		return confirmed;
	}

    /**
     * For workId 2, isEntered picks the verify request, which carries the code and verifyHashCode,
     * over the get request. For workId 3, the same addSecondaryEmail call is used with either an
     * empty or an entered code.
     */
    private void sendOtpRequest(String emailAddress, String securityCode, boolean isEntered) {
		if(workId == 3) {
			RequestSender.addSecondaryEmail(emailAddress, securityCode);
		} else if(workId == 2) {
			if(isEntered)
				RequestSender.sendVerifyRecoverdPasscodeRequest("RingEmailOTPActivity", getApplicationContext(), emailAddress, ringId, securityCode, 3, 3, true, verifyHashCode);
			else
				RequestSender.sendGetRecoverdPasscodeRequest("RingEmailOTPActivity", getApplicationContext(), emailAddress, ringId, 3, 3, true);
		}
    }

	/**
	 * Does nothing while a confirm dialog is already showing; Yes sends the first request and arms
	 * the 5-second timeout, and Edit returns focus to the email field.
	 */
	private void showEmailConfirmDialog(final String emailAddress) {
		if(doubleButtonDialog == null || !doubleButtonDialog.isShowing()) {
			final Resources res = getApplicationContext().getResources();
			final View.OnClickListener yesListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendOtpRequest(emailAddress, "", false);
					waitingForResponse = true;
					showProgress();
					timeoutHandler.removeCallbacksAndMessages(null);
					timeoutHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(waitingForResponse)
								onNetworkTimeout();
						}
					}, 5000);

					doubleButtonDialog = null;
				}
			};

			View.OnClickListener editListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					emailEditText.requestFocus();
					doubleButtonDialog = null;
				}
			};

			doubleButtonDialog = DialogUtils.showDialogWithDoubleBtn(this, res.getString(R.string.ring_otp_email_address), emailAddress, res.getString(R.string.edit), res.getString(R.string.yes), editListener, yesListener, false);
		}
	}



	/**
	 * Each alert helper funnels into showAlertFull, which posts to the UI thread because packet
	 * handlers may call it from another thread.
	 */
	private void showAlert(String title, String message) {
		showAlertOptionalFinish(title, message, false);
	}

	private void showAlertOptionalFinish(String title, String message, boolean finishAfter) {
		showAlertFull(title, message, finishAfter, false, "");
	}

	private void showAlertFull(String title, String message, boolean finishAfter, boolean shouldVerify, String email) {
		try {
			this.runOnUiThread(new AlertDialogRunnable(this, title, message, finishAfter, shouldVerify, email));
		} catch (Exception e) {
		}
	}

	/**
	 * An empty server message finishes at once with the hash. Otherwise the alert's OK finishes as
	 * verified with the hash code.
	 */
	private void resolveVerification(String message, final String hashCode, final String email)
	{
		if (TextUtils.isEmpty(message)) {
			finishWithVerified(hashCode, email);
		} else {
			// The dialog is cancelable, so dismissing it without pressing OK leaves the activity
			// open and unverified.
			alertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishWithVerified(hashCode, email);
						}
					}).show();
		}
	}


	/**
	 * Page 1 moves page 2 back to +width and page 1 to 0, and any other value shows page 2 by
	 * moving page 1 to -width. With a width of 1080, page 2 gives page 1 a translation of -1080,
	 * which confirmExit reads as "on the code page".
	 */
	private void switchPage(int page) {
		if(page == 1) {
			doneButton.setText(""+getString(R.string.send_code));

			page2Layout.animate().translationX(page1Layout.getWidth());
			page1Layout.animate().translationX(0);

			// Tap-to-hide-keyboard listeners on the header and outer layout are attached on page 1
			// and removed on page 2.
			headerContainer.setOnClickListener(this);
			outerRelativeLayout.setOnClickListener(this);
		}
		else {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Forces the soft keyboard up for code entry; any failure is ignored.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			catch(Exception e) {}

			doneButton.setText(""+getString(R.string.next));

			page2Layout.animate().translationX(0);
			page1Layout.animate().translationX(-page1Layout.getWidth());

			headerContainer.setOnClickListener(null);
			outerRelativeLayout.setOnClickListener(null);
		}
	}

	private void showProgress(){
		if(progressDialog == null || !progressDialog.isShowing()){
			// Passes indeterminate true and cancelable false, so the user cannot dismiss it; it
			// waits for a reply or the timeout.
			progressDialog = ProgressDialog.show(RingEmailOTPActivity.this, getString(R.string.authorizing), getString(R.string.please_wait), true,false);
			progressDialog.setIndeterminate(true);
			progressDialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.ringprogress));
		}
	}

	/**
	 * Called after a successful reply; it locks both send buttons, shows "60" before the first
	 * tick, starts the countdown and slides to the code page.
	 */
	private void startResendTimer() {
		if(canResend) {
			canResend = false;
			sendCodeButton.setEnabled(false);
			resendCodeButton.setEnabled(false);
            sendCodeTimeText.setText("60");
			sendCodeTimeText.setVisibility(View.VISIBLE);

			resendTimer.start();
			switchPage(2);
		}
	}

	/**
	 * Runs only from the delayed runnable while waitingForResponse is still true.
	 */
	private void onNetworkTimeout() {
		dismissProgress();
		waitingForResponse = false;
		Toast.makeText(RingEmailOTPActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
	}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_ring_email_otp);
    	// Registered before the views exist, so replies may arrive on another thread; handlers
    	// below reach views through runOnUiThread.
    	PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		waitMap = new HashMap<String, Boolean>();
		HashMap<String, Boolean> tempMap = new HashMap<String, Boolean>();

		readIntentExtras();
		setupToolbar();

        initViews();
    }
    
    @Override
	protected void onDestroy() {
		// Cancelling the timer and unregistering stops callbacks from touching this activity after
		// destruction.
		resendTimer.cancel();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		super.onDestroy();
	}

	@Override
    protected void onPause() {
    	if(getCurrentFocus() != null){
    		AppUtils.hideKeyboardFromWindow(RingEmailOTPActivity.this, getCurrentFocus());
    	}
    	super.onPause();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
     	
    @Override
	public void onBackPressed() {
		if (confirmExit()) {
			super.onBackPressed();
		}
	}

	/**
	 * Writes only for a non-empty email whose entry is missing or false, so a stored true is never
	 * overwritten: false then true sticks, but true then false is ignored.
	 */
	private void updateWaitMap(String email, boolean sendCodeEnabled) {
		if(!TextUtils.isEmpty(email) && (!waitMap.containsKey(email) || !waitMap.get(email))) {
			ShareHelper.debugLog("RingEmailOTPActivity","updateWaitMap 2"+sendCodeEnabled);
			waitMap.put(email, sendCodeEnabled);
		}
	}

	/**
	 * Sets no "extRingId", which initViews reads only when workId is 2.
	 */
	public static void startActivityForResult(Fragment context, int workId, int moduleId) {
		Intent i = new Intent(context.getContext(), RingEmailOTPActivity.class);
		i.putExtra("extWorkId", workId);
		context.startActivityForResult(i, moduleId);
	}

	public static void startActivityForResult(Activity context, int workId, int moduleId, String ringId) {
		Intent i = new Intent(context, RingEmailOTPActivity.class);
		i.putExtra("extWorkId", workId);
		i.putExtra("extRingId", ringId);
		context.startActivityForResult(i, moduleId);
	}

	private void setEmailEnabled(boolean enabled) {
		emailEditText.setEnabled(enabled);
	}

	@Override
	public void onClick(View view) {
		// Send, Resend and Done each check connectivity before anything else and stop with a toast
		// when offline.
		switch (view.getId()) {
			case R.id.r_otp_btn_back:
				confirmExit();
				break;
			case R.id.header_container:
			case R.id.outter_relative:
			case R.id.root_view:
				AppUtils.hideKeyboardFromWindow(RingEmailOTPActivity.this, view);
				break;
			case R.id.a_r_otp_SendCode_BTN:
				if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
					AppUtils.checkNetworkToast(getApplicationContext());
					break;
				}
				String email = emailEditText.getText().toString().trim();
				if(!AppUtils.isValidEmail(email)) {
					showAlert(getResources().getString(R.string.signin_email_not_valid_title), getResources().getString(R.string.signin_email_not_valid));
					break;
				}
				// Send goes through the confirm dialog, but Resend below sends directly with the
				// same timeout handling.
				submittedEmail = email;
				showEmailConfirmDialog(email);
				break;
			case R.id.a_r_otp_resendCode_BTN:
				if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
					AppUtils.checkNetworkToast(getApplicationContext());
					break;
				}
				email = emailEditText.getText().toString().trim();
				if(!AppUtils.isValidEmail(email)) {
					showAlert(getResources().getString(R.string.signin_email_not_valid_title), getResources().getString(R.string.signin_email_not_valid));
					break;
				}
				submittedEmail = email;
				sendOtpRequest(email, "", false);
				waitingForResponse = true;
				showProgress();
				timeoutHandler.removeCallbacksAndMessages(null);
				timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(waitingForResponse)
							onNetworkTimeout();
					}
				}, 5000);
				break;
			case R.id.a_r_otp_done_BTN:
				if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
					AppUtils.checkNetworkToast(getApplicationContext());
					break;
				}
				String pin = pinEntryView.getText().toString().trim();
				// Codes shorter than 4 characters raise an alert and go no further.
				if (pin.length() < 4) {
					showAlert(errorTitle, "Verification Code is required!");
					pinEntryView.requestFocus();
				} else {
					sendOtpRequest(submittedEmail, pin, true);
					waitingForResponse = true;
					showProgress();
					timeoutHandler.removeCallbacksAndMessages(null);
					timeoutHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(waitingForResponse)
								onNetworkTimeout();
						}
					}, 5000);
				}
				break;
			case R.id.a_r_otp_vc_ET:
				pinEntryView.requestFocus();
				break;
			default:
				break;
		}
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			// Any of the subscribed actions clears the wait state and progress, even when its
			// branch does nothing for the current workId.
			waitingForResponse = false;
			timeoutHandler.removeCallbacksAndMessages(null);
			dismissProgress();
			ShareHelper.debugLog("RingEmailOTPActivity","action = "+packet.getAction()+ " data = " + packet.getJsonObject().toString());
			JSONObject jsonObject = packet.getJsonObject();
			switch (packet.getAction()) {
				default:
					break;
				// Handled for workId 3: a success with a non-empty "mg" starts the countdown and
				// shows it, and a success without one finishes at once with the submitted email.
				case 317:
					if(workId == 3) {
						if (jsonObject.getBoolean(ApiKeys.success)) {
							final String message = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
							RingEmailOTPActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (message != null && message.length() > 0) {
										startResendTimer();
										showAlert("", message);
									} else {
										Intent intent = new Intent();
										intent.putExtra("returneAdditionalEmail", submittedEmail);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							});
						} else {
							if (jsonObject.has("mg")) {
								final String message = jsonObject.getString("mg");
								this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showAlert(errorTitle, message);
									}
								});
							}
						}
					}
				break;
				case 217:
					if(workId == 2) {
						// Handled for workId 2: a success stores the hash and starts the
						// countdown.
						if (jsonObject.getBoolean(ApiKeys.success)) {
							final String message = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
							// getString throws JSONException when "hcd" is missing; the outer
							// catch logs it, and neither the timer nor the alert runs.
							verifyHashCode = jsonObject.getString("hcd");
							this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
                                    startResendTimer();
									if (message != null && message.length() > 0) {
										showAlert("", message);
									}
								}
							});
						} else {
							if (jsonObject.has("mg")) {
								final String message = jsonObject.getString("mg");
								this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showAlert(errorTitle, message);
									}
								});
							}
						}
					}
				break;
				// Handled for workId 2: a success passes the message and returned hash to
				// resolveVerification on the UI thread.
				case 218:
					if(workId == 2) {
						if (jsonObject.getBoolean(ApiKeys.success)) {
							final String message = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
							final String hashCode = jsonObject.getString("hcd");
							this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resolveVerification(message, hashCode, submittedEmail);
								}
							});
						} else {
							// A failure with no "mg" key shows nothing, and the user is left on
							// the current page.
							if (jsonObject.has("mg")) {
								final String message = jsonObject.getString("mg");
								this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showAlert(errorTitle, message);
									}
								});
							}
						}
					}
				break;
			}
		} catch (Exception e) {
			// Malformed packets, such as a missing success key, end here after the wait state has
			// already been cleared.
			ShareHelper.printStackTrace("RingEmailOTPActivity",e);
		}
	}

    @Override
	public void onLocalDataReceived(int action, Object obj) {

	}

}
