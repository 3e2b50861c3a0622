/*
 * Lets the user pay for a ring-bit bundle chosen on an earlier screen, which arrives as a rate and
 * a bundle in the intent extras. On creation it registers for server packets, asks for the payment
 * methods that apply to the rate's currency, and shows only the option rows the server lists.
 * Tapping a row sends a purchase or pre-order request and stores its client packet id in
 * pendingPacketId. The reply with that id either opens an external browser or shows a result
 * dialog. While the browser is open, browserMode keeps the listener registered, so a later
 * transaction packet matched by pendingTranId can bring the app forward and onResume can show the
 * success dialog.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.model.BitWalletRateDto;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Packet replies come in through onReceivedMessage, and every view or dialog change made from
 * there is posted with runOnUiThread.
 */
public class BitWalletPreOrderRingBitBuyActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

	/* UI Components */
	private ImageView backButton;
	private ImageView moreOptionImage;
	public TextView titleText;

	private LinearLayout paypalLayout;
	private LinearLayout ringIdAgentLayout;
	private RelativeLayout goldCoinLayout;
	private RelativeLayout cashWalletLayout;

	private ProgressDialog progressDialog;

	/**
	 * Set only by openBrowser and cleared at the end of the next onResume. While it is true,
	 * onPause keeps the packet listener and onResume does not add it again.
	 */
	private boolean browserMode = false;
	/**
	 * Holds the tranId from a successful 3002 reply. A 3004 packet is acted on only when its
	 * tranId equals this value, and the value is reset to "" once matched.
	 */
	private String pendingTranId = "";
	/**
	 * Set by a successful 3004 packet and consumed once by onResume, which shows the success
	 * dialog and then clears it.
	 */
	private boolean paymentSucceeded = false;
	/**
	 * Client packet id returned by the last purchase or pre-order send. A 3002 or 3005 reply with
	 * any other id is ignored.
	 */
	private String pendingPacketId = "";
	private boolean isPaymentMethodsLoaded = false;
	/**
	 * One-shot flag that the next dialog-creating showProgressDialog reads and clears. This gives
	 * only the dialog for the method-list request a timeout that can finish the activity.
	 */
	private boolean loadingPaymentMethods = false;
	/**
	 * The pending timeout runnable, kept so that a newer dialog can remove it before posting its
	 * own.
	 */
	private Runnable progressTimeout;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * timeout runs on that thread.
	 */
	private final Handler progressHandler = new Handler();

	/**
	 * The same array is passed to both add and remove, so registration and removal always cover
	 * the same action codes.
	 */
	private int[] actionArray = { 3002, 3004, 3005, 1046, 1043, 3007 };

	private BitWalletRateDto rateDto;
	private BitWalletBundleDTO bundleDto;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bit_wallet_preorder_ringbit_buy);
		// The listener is added before requestPaymentMethods sends its request, so the 3007 reply
		// cannot arrive unobserved.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionArray, this);
		// Must run before requestPaymentMethods, which reads rateDto's currency, and
		// initPaymentViews must run before a 3007 reply changes the layouts' visibility.
		readIntentExtras();
		initActionBar();
		initPaymentViews();
		requestPaymentMethods();
	}

	@Override
	protected void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionArray, this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped while the browser is open, so the 3004 transaction packet still reaches this
		// activity.
		if (!browserMode) {
			ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "isBrowserMode == " + browserMode);
			PacketQueueProcessor.getInstance().removeActionReceiveListener(actionArray, this);
		}
		hideProgressDialog();
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			final JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			// A reply without the success key counts as a failure.
			boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
			switch (action) {
				case 3002:
					// The matching id is cleared at once, so a repeated reply with the same id is
					// ignored.
					if (packet.getClientPacketID().equals(pendingPacketId)) {
						pendingPacketId = "";
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgressDialog();
							}
						});

						// On failure the dialog is only hidden; no message is shown.
						if (isSuccess) {
							final String paymentUrl = jsonObject.getString("paymentUrl");
							String tranId = "";
							if (jsonObject.has("tranId")) {
								tranId = jsonObject.optString("tranId");
								jsonObject.optString(ApiKeys.cashAmountValue);
							}
							final String paymentTranId = tranId;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									openBrowser(paymentUrl, paymentTranId);
								}
							});
						}
					}
					break;
				case 3007:
					// The reply is used only if its currency equals the current rate's currency
					// and it reports success. Otherwise the dialog stays up until its 15 s timeout
					// cancels it and finishes the activity, because isPaymentMethodsLoaded is
					// still false.
					if (jsonObject.getString("curnIso").equals(rateDto.getCurrency()) && isSuccess) {
						final HashMap<Integer, String> paymentMethodMap = new HashMap<>();
						JSONArray jsonArray = jsonObject.getJSONArray("paymentMethods");
						// Builds a map from gateway id to name. If an id appears twice, the later
						// name wins.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							paymentMethodMap.put(jsonObj.getInt("id"), jsonObj.getString("name"));
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Set on the UI thread, the same thread the timeout runnable uses
								// to read it.
								isPaymentMethodsLoaded = true;
								updatePaymentMethodVisibility(paymentMethodMap);
								hideProgressDialog();
							}
						});
					}
					break;
				case 3004:
					// getString throws when tranId is absent; the outer catch logs the exception
					// and the packet is dropped.
					if (jsonObject.getString("tranId").equals(pendingTranId)) {
						pendingTranId = "";
						// A failed transaction still brings the app forward, but paymentSucceeded
						// stays false, so onResume shows nothing.
						if (isSuccess) {
							paymentSucceeded = true;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									bringAppToFront();
								} catch (Exception e) {
									ShareHelper.printStackTrace("BitWalletPreOrderRingBitBuyActivity", e);
								}
							}
						});
					}
					break;
				case 3005:
					if (packet.getClientPacketID().equals(pendingPacketId)) {
						pendingPacketId = "";
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgressDialog();
							}
						});

						if (isSuccess) {
							// Uses the server's mg text when present and falls back to the local
							// success message otherwise.
							String message = jsonObject.optString("mg", getResources().getString(R.string.abwprb_request_success_msg));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Wallet information is refreshed before the dialog is shown,
									// and pressing its button finishes the activity.
									WalletRequests.getBitWalletInformation();
									DialogUtils.showDialogWithSingleBtn(BitWalletPreOrderRingBitBuyActivity.this, getResources().getString(R.string.abwprb_request_success), message, getResources().getString(R.string.Ok), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									}, false);
								}
							});
						} else {
							// The failure dialog's click handler is empty, so the activity stays
							// open and the user can pick another method.
							String message = jsonObject.optString("mg", getResources().getString(R.string.abwprb_request_failed));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showDialogWithSingleBtnNoTitle(BitWalletPreOrderRingBitBuyActivity.this, message, getResources().getString(R.string.Ok), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}, false);
								}
							});
						}
					}
					break;
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace("BitWalletPreOrderRingBitBuyActivity", ex);
		}
	}

	@Override
	public void onLocalDataReceived(int reqType, Object data) {
	}

	@Override
	protected void onResume() {
		ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "onResume");
		super.onResume();
		// Runs when the app comes back after a successful 3004 packet. The flag is cleared
		// afterwards, so the dialog appears only once.
		if (paymentSucceeded) {
			WalletRequests.getBitWalletInformation();
			DialogUtils.showDialogWithSingleBtn(BitWalletPreOrderRingBitBuyActivity.this, getResources().getString(R.string.abwprb_payment_success), getResources().getString(R.string.abwprb_payment_success_msg), getResources().getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, false);
			paymentSucceeded = false;
		}

		// When returning from the browser, the listener was never removed, so it is not added a
		// second time.
		if (!browserMode) {
			PacketQueueProcessor.getInstance().addActionReceiveListener(actionArray, this);
		}
		browserMode = false;
	}

	private void readIntentExtras() {
		Intent data = getIntent();
		// getParcelableExtra returns null for a missing key.
		rateDto = data.getParcelableExtra("ext_rate_dto");
		bundleDto = data.getParcelableExtra("ext_bundle_dto");
	}

	private void initActionBar() {
		backButton = findViewById(R.id.actionbar_back_selectionIV);
		backButton.setOnClickListener(this);
		titleText = findViewById(R.id.actionbar_title);
		titleText.setText(R.string.abwprb_actvt_title);
		moreOptionImage = findViewById(R.id.walletMoreOptionIV);
		moreOptionImage.setImageResource(R.drawable.ic_more_option_white_reg);
		// INVISIBLE hides the icon but keeps its space in the action bar.
		moreOptionImage.setVisibility(View.INVISIBLE);
	}

	private void initPaymentViews() {
		paypalLayout = findViewById(R.id.abwprb_paypal_LL);
		ringIdAgentLayout = findViewById(R.id.abwprb_ringId_agent_LL);
		goldCoinLayout = findViewById(R.id.abwprb_gold_coin_LL);
		cashWalletLayout = findViewById(R.id.abwprb_cash_wallet_LL);

		paypalLayout.setOnClickListener(this);
		ringIdAgentLayout.setOnClickListener(this);
		goldCoinLayout.setOnClickListener(this);
		cashWalletLayout.setOnClickListener(this);
	}

	private void requestPaymentMethods() {
		// Without a connection no request is sent and no dialog is shown, so the option rows keep
		// their layout-defined visibility.
		if (!NetworkUtils.isConnectedToInternet(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		isPaymentMethodsLoaded = false;
		// Set just before showProgressDialog so that the dialog's timeout captures it.
		loadingPaymentMethods = true;
		showProgressDialog();
		WalletRequests.sendRingBitPaymentMethodListRequest(rateDto.getCurrency());
	}

	private void bringAppToFront() {
		ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean isAlreadyTaskRunning = false;

		// Before API 21 this scans the running tasks for a base activity whose name contains the
		// package string and moves the first match to the front. From API 21 getAppTasks returns
		// this app's own tasks, and the first one is moved.
		if (Build.VERSION.SDK_INT < 21) {
			List<ActivityManager.RunningTaskInfo> taskList2 = mAm.getRunningTasks(Integer.MAX_VALUE);
			for (int j = 0; j < taskList2.size(); j++) {
				isAlreadyTaskRunning = taskList2.get(j).baseActivity.toShortString().contains("com.lantazo.ringagent");
				if (isAlreadyTaskRunning) {
					mAm.moveTaskToFront(taskList2.get(j).id, 1);
					break;
				}
			}
		} else {
			List<ActivityManager.AppTask> taskList2 = mAm.getAppTasks();
			ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "isAlreadyTaskRunning>>>" + taskList2.size());
			if (taskList2.size() > 0) {
				ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "isAlreadyTaskRunning>>>" + taskList2.get(0).getTaskInfo().id);
				mAm.moveTaskToFront(taskList2.get(0).getTaskInfo().id, 1);
			}
		}
	}

	private void showProgressDialog() {
		ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "showProgressDialog === ");
		String text = this.getString(R.string.please_wait);
		// A call made while a dialog is already showing does nothing. It neither restarts the
		// timeout nor consumes loadingPaymentMethods.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, this.getString(R.string.loading_data), text, true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

			// Close the dialog after a timeout; leave the screen if the payment methods never arrived
			final boolean leaveIfNotLoaded = loadingPaymentMethods;
			loadingPaymentMethods = false;
			Runnable runnable = new Runnable() {
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					if (leaveIfNotLoaded && !isPaymentMethodsLoaded) {
						finish();
					}
				}
			};
			// Removes the previous timeout so that it cannot close the new dialog early.
			progressHandler.removeCallbacks(progressTimeout);
			progressTimeout = runnable;
			progressHandler.postDelayed(runnable, 15000);
		}
	}

	private void hideProgressDialog() {
		ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "hideProgressDialog === ");
		try {
			// Setting the field to null lets the next showProgressDialog create a fresh dialog,
			// and exceptions from dismiss are ignored. The posted timeout is not removed here, so
			// a method-list timeout can still finish the activity if the list has not loaded by
			// then.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each of the four rows is visible only if its gateway id is a key in the map; an empty map
	 * hides all four.
	 */
	private void updatePaymentMethodVisibility(HashMap<Integer, String> paymentMethodMap) {
		if (paymentMethodMap.containsKey(PaymentGateway.PAYPAL.getValue())) {
			paypalLayout.setVisibility(View.VISIBLE);
		} else {
			paypalLayout.setVisibility(View.GONE);
		}
		if (paymentMethodMap.containsKey(PaymentGateway.RINGID_AGENT.getValue())) {
			ringIdAgentLayout.setVisibility(View.VISIBLE);
		} else {
			ringIdAgentLayout.setVisibility(View.GONE);
		}
		if (paymentMethodMap.containsKey(PaymentGateway.GOLD_COIN.getValue())) {
			goldCoinLayout.setVisibility(View.VISIBLE);
		} else {
			goldCoinLayout.setVisibility(View.GONE);
		}
		if (paymentMethodMap.containsKey(PaymentGateway.CASH_WALLET.getValue())) {
			cashWalletLayout.setVisibility(View.VISIBLE);
		} else {
			cashWalletLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Packs the rate and bundle under the same extra keys that readIntentExtras reads.
	 */
	public static void startActivity(Activity act, BitWalletRateDto rateDto, BitWalletBundleDTO bundleDto) {
		Intent intent = new Intent(act, BitWalletPreOrderRingBitBuyActivity.class);
		intent.putExtra("ext_rate_dto", rateDto);
		intent.putExtra("ext_bundle_dto", bundleDto);
		act.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_selectionIV:
				finish();
				break;
			case R.id.abwprb_paypal_LL:
				// Pre-fills the email dialog with the previously stored address.
				String emailId = WalletPrefs.getString("", "");
				DialogUtils.showDialogWithInputAndDoubleBtn(BitWalletPreOrderRingBitBuyActivity.this,
						getResources().getString(R.string.inputOwnEmail),
						getResources().getString(R.string.example_email_add),
						emailId,
						InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.Ok),
						null, new DialogUtils.InputListener() {
							@Override
							public void onInputSubmitted(String input) {
								// A valid address is saved for buildPaymentUrl before the purchase
								// is sent. An invalid one only shows a toast.
								if (AppUtils.isValidEmail(input)) {
									WalletPrefs.putString("", input);
									showProgressDialog();
									pendingPacketId = WalletRequests.sendPurchaseRingBitRequest(bundleDto.getBitAmount(), bundleDto.getDiscountedPrice(), rateDto.getRate(), rateDto.getCurrency());
								} else {
									ShareHelper.toastShort(getApplicationContext(), getResources().getString(R.string.signin_email_not_valid));
								}
							}
						}, true);
				break;
			case R.id.abwprb_ringId_agent_LL:
				DialogUtils.showMobileNumberDialogWithInputAndSingleBtn(BitWalletPreOrderRingBitBuyActivity.this, getResources().getString(R.string.agentIdentityDialogTitle), "", InputType.TYPE_CLASS_PHONE, getResources().getString(R.string.Submit), new DialogUtils.InputListener() {
							@Override
							public void onInputSubmitted(String input) {
								// An invalid number sends no request and shows a toast instead.
								if (AppUtils.isValidPhoneNumber(input)) {
									showProgressDialog();
									pendingPacketId = WalletRequests.sendPreOrderRingBitRequest(bundleDto.getBitAmount(), input, PaymentGateway.RINGID_AGENT.getValue(), 0L);
								} else {
									ShareHelper.toastShort(getApplicationContext(), getResources().getString(R.string.agentIdentityInputError));
								}
							}
						}, true);
				break;
			case R.id.abwprb_gold_coin_LL:
				showWalletConfirmation(PaymentGateway.GOLD_COIN.getValue());
				break;
			case R.id.abwprb_cash_wallet_LL:
				showWalletConfirmation(PaymentGateway.CASH_WALLET.getValue());
				break;
		}
	}

	public void openBrowser(String paymentUrl, String tranId) {
		// Stored before the browser starts, so a 3004 packet arriving while the browser is open
		// can be matched.
		pendingTranId = tranId;
		browserMode = true;
		String webUrl = buildPaymentUrl(paymentUrl, tranId);
		ShareHelper.debugLog("BitWalletPreOrderRingBitBuyActivity", "webUrl == " + webUrl);
		Intent launchbrowse = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		// With NO_HISTORY the browser activity is not kept once the user leaves it, and NEW_TASK
		// starts it in its own task.
		launchbrowse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		launchbrowse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchbrowse.addFlags(Intent.FLAG_FROM_BACKGROUND);
		startActivity(launchbrowse);
	}

	private String buildPaymentUrl(String url, String tranid) {
		// Reads the same stored email that the PAYPAL row saved before sending the request.
		String uid = UserHelper.getInstance(this).getOwnerUserIdentity();
		String emailid = WalletPrefs.getString("", "");
		// The result is url?tranId=T&email=E&pf=2&uid=U&type=P, where P is the PayPal gateway id.
		// Values are percent-encoded before they are appended.
		return url + "?tranId=" + Uri.encode(tranid) + "&email=" + Uri.encode(emailid) + "&pf=2" + "&uid=" + Uri.encode(uid) + "&type=" + PaymentGateway.PAYPAL.getValue();
	}

	/**
	 * The left button does nothing. The right button sends a pre-order with an empty identity
	 * string for the given gateway id.
	 */
	public void showWalletConfirmation(final int paymentMethodId) {
		DialogUtils.DoubleButtonListener doubleButtonListener = new DialogUtils.DoubleButtonListener() {
			@Override
			public void onLeftButtonClick(View view) {
			}

			@Override
			public void onRightButtonClick(View view) {
				showProgressDialog();
				pendingPacketId = WalletRequests.sendPreOrderRingBitRequest(bundleDto.getBitAmount(), "", paymentMethodId, 0L);
			}
		};

		String message = "";
		// Only the GOLD_COIN and CASH_WALLET ids get a message; any other id leaves it empty. For
		// currency "USD" and a discounted price of 4.5, the format arguments are "USD" and "4.5".
		if (paymentMethodId == PaymentGateway.GOLD_COIN.getValue()) {
			message = String.format(getString(R.string.payment_confirmation_gold_coin_message), rateDto.getCurrency(), "" + bundleDto.getDiscountedPrice());
		} else if (paymentMethodId == PaymentGateway.CASH_WALLET.getValue()) {
			message = String.format(getString(R.string.payment_confirmation_cash_wallet_message), rateDto.getCurrency(), "" + bundleDto.getDiscountedPrice());
		}

		DialogUtils.showDialogWithDoubleBtnHtmlFormattedMessage(this,
				this.getString(R.string.payment_confirmation_title),
				message,
				getString(R.string.cancel), getString(R.string.ok), doubleButtonListener, true);
	}

}
