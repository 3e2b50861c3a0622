/*
 * Lets the user pay for a new or renewed community membership plan, taking the plan, an update
 * flag and a main job type from the launching intent. onCreate reads those extras, builds the
 * views and embeds a payment methods fragment set up for the matching transaction type; that
 * fragment's success callback moves on to the next screen. A gateway picked in the adapter is
 * confirmed in a dialog and then sent as a buy request. Packets 532 and 530 (agent payments only)
 * close the screen on success, and 1067 fills the adapter with payment methods. Mobile or OTP
 * verification is checked on every resume, and a failed or cancelled verification closes the
 * screen.
 */
package com.lantazo.communitywork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.monetization.adapters.PaymentMethodAdapter;
import com.lantazo.ring.monetization.listener.PaymentMethodListener;
import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.ringagent.R;
import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyCommunityMembershipActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
	private ImageView backIcon, moreOptionIcon, searchIcon;
	public TextView titleView;
	public String logTag = BuyCommunityMembershipActivity.class.getName();
	/**
	 * The same array is passed to add and remove the packet listener, so all three codes are
	 * registered and unregistered together; onReceivedMessage has one case for each.
	 */
	private int[] actionCodes = new int[]{532, 1067, 530};
	private RelativeLayout paymentMethodContainer;
	private ProgressBar loadingProgress;
	private CountDownTimer timeoutTimer;
	private MembershipPlan membershipBundle;
	private PaymentMethodAdapter paymentMethodAdapter;

	/**
	 * Stays 0 when no plan is passed; otherwise it is copied from the plan in setupPaymentUi.
	 */
	private int membershipType = 0;
	private PaymentMethodsFragment paymentFragment;
	private boolean isUpdate = false;
	/**
	 * Defaults to 0 when the extra is absent, which selects the community work branches.
	 */
	private int mainJobType;

	/**
	 * Calling onFinish directly hides the spinner by the same path as a natural timeout, and
	 * cancel stops any further ticks. Exceptions are swallowed, so a call before setupPaymentUi
	 * has created the spinner and timer does nothing.
	 */
	private void hideLoading() {
		try {
			loadingProgress.setVisibility(View.GONE);
			if (timeoutTimer != null) {
				timeoutTimer.onFinish();
				timeoutTimer.cancel();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only when WalletUtils reports neither 2 nor 1. A value of 2 opens the mobile
	 * verification dialog with request code 1001, and 1 opens the OTP dialog with 1002;
	 * onActivityResult then finishes the activity when that dialog is cancelled or reports not
	 * verified.
	 */
	private boolean checkOtpVerification() {
		boolean isVerified = false;
		int isVerifiedVal = WalletUtils.isOTPVerified();

		ShareHelper.debugLog(logTag, "checkOTPVerification == " + isVerifiedVal);

		if (isVerifiedVal == 2) {
			WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
		} else if (isVerifiedVal == 1) {
			WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
		} else {
			isVerified = true;
		}

		return isVerified;
	}

	/**
	 * The keys match those written by startBuyMembershipActivity. Any exception, such as a failed
	 * cast of the plan, is swallowed, leaving the fields at their defaults: no plan, not an
	 * update, job type 0.
	 */
	private void readIntentExtras() {
		if (getIntent() != null) {
			try {
				if (getIntent().hasExtra("extraCommunityMembershipBundleDTO"))
					membershipBundle = (MembershipPlan) getIntent().getSerializableExtra("extraCommunityMembershipBundleDTO");

				if (getIntent().hasExtra("extra_is_update"))
					isUpdate = getIntent().getBooleanExtra("extra_is_update", false);

				if (getIntent().hasExtra("extra_main_job_type"))
					mainJobType = getIntent().getIntExtra("extra_main_job_type", 0);

			} catch (Exception e) {
			}
		}
	}

	private void showFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		{
			ft.replace(R.id.content_frame, fragment);
		}

		// State loss is allowed, so a commit after onSaveInstanceState does not throw. The
		// fragment replaces any in the frame, such as one restored after a recreation.
		ft.commitAllowingStateLoss();
	}

	/**
	 * moreOptionIcon is made INVISIBLE so it still takes space in the action bar, while searchIcon
	 * is GONE and takes none.
	 */
	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
		backIcon.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(getResources().getString(R.string.select_payment_method));
		moreOptionIcon = (ImageView) findViewById(R.id.walletMoreOptionIV);
		moreOptionIcon.setVisibility(View.INVISIBLE);
		searchIcon = (ImageView) findViewById(R.id.walletSearchIconIV);
		searchIcon.setVisibility(View.GONE);

	}

	private void setupPaymentUi() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		paymentMethodContainer = findViewById(R.id.relative_payment_method_container);
		paymentMethodContainer.setVisibility(View.GONE);
		paymentMethodAdapter = new PaymentMethodAdapter(this);
		// The adapter's own confirmation is deferred because the listener below shows a
		// confirmation dialog with the plan's price and currency and the gateway name.
		paymentMethodAdapter.setShowConfimationDialogLater(true);

		paymentMethodAdapter.addCallBackListener(new PaymentMethodListener() {
			@Override
			public void onPaymentMethodSelected(final PaymentGateway paymentMethod) {
				if (paymentMethod != null) {
					// Without a plan there is no price to show, so a selection is ignored.
					if (membershipBundle != null) {
						DialogUtils.DoubleButtonListener doubleButtonListener = new DialogUtils.DoubleButtonListener() {
							@Override
							public void onRightButtonClick(View v) {
								// Only the right button leads to a purchase; the left button's
								// callback is empty and just lets the dialog close.
								processPaymentMethod(paymentMethod);
							}

							@Override
							public void onLeftButtonClick(View v) {
							}
						};
						DialogUtils.showDialogWithDoubleBtn(BuyCommunityMembershipActivity.this,
								getResources().getString(R.string.payment_confirmation_title),
								getResources().getString(R.string.payment_confirmation_body, membershipBundle.getPrice() + " " + membershipBundle.getCurrency(),
										paymentMethod.getGatewayName()), getResources().getString(R.string.cancel),
								App.getContext().getResources().getString(R.string.yes),
								doubleButtonListener, true).show();
					}
				}
			}
		});

		loadingProgress = findViewById(com.facebook.ads.R.id.progressBar);
		// Runs for 15 s, ticking every 5 s. Each tick checks connectivity, so a lost connection
		// hides the spinner within about 5 s instead of after the full 15 s, when onFinish hides
		// it anyway.
		timeoutTimer = new CountDownTimer(15000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
					loadingProgress.setVisibility(View.GONE);
					cancel();
				}
			}

			@Override
			public void onFinish() {
				loadingProgress.setVisibility(View.GONE);
			}
		};

		membershipType = (membershipBundle != null) ? membershipBundle.getMemberShipType()
				: 0;

		// main job type: 0 = community work, 1 = NRB work
		if (isUpdate) {
			if (mainJobType == 0) {
				paymentFragment = PaymentMethodsFragment.createInstance(membershipType, PaymentPurpose.COMMUNITY_MEMBERSHIP,
						WalletUtils.PaymentType.ANY_PRODUCT_PAYMENT, TransactionType.UPDATE_COMMUNITY_MEMBERSHIP,
						membershipBundle.getPrice(), membershipBundle.getCurrency(), 1, false);

			} else if (mainJobType == 1) {
				paymentFragment = PaymentMethodsFragment.createInstance(membershipType, PaymentPurpose.COMMUNITY_MEMBERSHIP,
						WalletUtils.PaymentType.ANY_PRODUCT_PAYMENT, TransactionType.UPDATE_NRB_COMMUNITY_MEMBERSHIP,
						membershipBundle.getPrice(), membershipBundle.getCurrency(), 1, false);
			}
		} else {
			if (mainJobType == 0) {
				paymentFragment = PaymentMethodsFragment.createInstance(membershipType, PaymentPurpose.COMMUNITY_MEMBERSHIP,
						WalletUtils.PaymentType.ANY_PRODUCT_PAYMENT, TransactionType.PURCHASE_COMMUNITY_MEMBERSHIP,
						membershipBundle.getPrice(), membershipBundle.getCurrency(), 1, false);

			} else if (mainJobType == 1) {
				paymentFragment = PaymentMethodsFragment.createInstance(membershipType, PaymentPurpose.COMMUNITY_MEMBERSHIP,
						WalletUtils.PaymentType.ANY_PRODUCT_PAYMENT, TransactionType.PURCHASE_NRB_COMMUNITY_MEMBERSHIP,
						membershipBundle.getPrice(), membershipBundle.getCurrency(), 1, false);
			}
		}

		// A payment completed inside the fragment is handled by PaymentCompleteHandler rather than
		// the packet path.
		paymentFragment.setPaymentCompleteListenter(new PaymentCompleteHandler());
		showFragment(paymentFragment);
	}

	/**
	 * With no connection only a toast appears and nothing is sent; a null gateway also sends
	 * nothing. The transaction type and description follow the same update and job type matrix as
	 * setupPaymentUi, and agentId is non-zero only when it comes from agent selection in
	 * onActivityResult.
	 */
	private void sendPurchaseRequest(PaymentGateway paymentMethod, long agentId) {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (paymentMethod != null) {

			if (isUpdate) {
				if (mainJobType == 0) {
					WalletRequests.sendBuyAnyProducts(membershipBundle.getMemberShipType(), paymentMethod.getGatewayType(),
							TransactionType.UPDATE_COMMUNITY_MEMBERSHIP.getValue(),
							"Update of Community Work Membership", null,
							0, agentId);

				} else if (mainJobType == 1) {
					WalletRequests.sendBuyAnyProducts(membershipBundle.getMemberShipType(), paymentMethod.getGatewayType(),
							TransactionType.UPDATE_NRB_COMMUNITY_MEMBERSHIP.getValue(),
							"Update of NRB Work Membership", null,
							0, agentId);
				}
			} else {
				if (mainJobType == 0) {
					WalletRequests.sendBuyAnyProducts(membershipBundle.getMemberShipType(), paymentMethod.getGatewayType(),
							TransactionType.PURCHASE_COMMUNITY_MEMBERSHIP.getValue(),
							"Purchase of Community Work Membership", null,
							0, agentId);

				} else if (mainJobType == 1) {
					WalletRequests.sendBuyAnyProducts(membershipBundle.getMemberShipType(), paymentMethod.getGatewayType(),
							TransactionType.PURCHASE_NRB_COMMUNITY_MEMBERSHIP.getValue(),
							"Purchase of NRB Work Membership", null,
							0, agentId);
				}
			}
		}
	}

	private void requestPaymentMethods() {
		if (!NetworkUtils.isConnectedToInternet(this)) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		// Once packet 1067 has made the container visible, later calls from onResume no longer
		// show the spinner or restart the timer.
		if (paymentMethodContainer.getVisibility() != View.VISIBLE) {
			loadingProgress.setVisibility(View.VISIBLE);
			timeoutTimer.start();
		}
	}

	private void processPaymentMethod(PaymentGateway paymentMethod) {
		// Two PaymentGateway types are in use: the adapter's gateway object carries a numeric
		// gateway type, which valueOf maps to the payment model enum. A null result sends nothing.
		com.lantazo.wallet.payment.model.PaymentGateway gateway = com.lantazo.wallet.payment.model.PaymentGateway.valueOf(paymentMethod.getGatewayType());

		if (gateway != null) {
			switch (gateway) {

				// Every gateway, whether listed or falling to default, sends the same request with
				// agent id 0.
				case SSL_WIRELESS_BANGLADESH:
				case BANK_ACCOUNT:
				case BKASH:
					sendPurchaseRequest(paymentMethod, 0);
					break;
				default:
					sendPurchaseRequest(paymentMethod, 0);
					break;
			}
		}
	}

	public static void startBuyMembershipActivity(Activity context, MembershipPlan membershipBundle, boolean isUpdate, int mainJobType) {
		Intent i = new Intent(context, BuyCommunityMembershipActivity.class);
		// SINGLE_TOP keeps a second instance from being created while this activity is already on
		// top; the extras match the keys readIntentExtras reads.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("extraCommunityMembershipBundleDTO", membershipBundle);
		i.putExtra("extra_is_update", isUpdate);
		i.putExtra("extra_main_job_type", mainJobType);
		ActivityHelper.startAnim(context, i, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.debugLog(logTag, "coin fragment onActivityResult -- " + requestCode + " res " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// agent selection
				case 13: {
					// The selected agent comes back as a Profile; a fresh gateway with the AGENT
					// type is built, because no adapter gateway exists on this path, and the
					// agent's user table id is sent as agentId.
					Profile profile = (Profile) data.getSerializableExtra(AgentSelectionActivity.EXTRA_SELECTED_AGENT);
					if (profile != null) {
						ShareHelper.debugLog(logTag, "selected agent id " + profile.getUserTableId());
						PaymentGateway paymentMethod = new PaymentGateway();
						paymentMethod.setGatewayType(com.lantazo.wallet.payment.model.PaymentGateway.AGENT.getValue());
						sendPurchaseRequest(paymentMethod, profile.getUserTableId());
					}
				}
				break;

				// mobile / OTP verification
				case 1001:
				case 1002: {
					// The screen closes only when the result carries returnISVerified as false;
					// with no data the activity stays open.
					if (data != null) {
						boolean isVerified = data.getBooleanExtra("returnISVerified", false);
						ShareHelper.debugLog(logTag, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);
						if (!isVerified) {
							finish();
						}
					}

				}
				break;
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling either verification dialog closes the screen, so a purchase cannot go on
			// unverified.
			switch (requestCode) {
				case 1001:
				case 1002: {
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.actionbar_back_selectionIV) {
				finish();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_community_membership);
		// Registered before the views exist. Packet handlers post their view work with
		// runOnUiThread, and by the time that work runs onCreate has finished building the views.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

		// readIntentExtras has to come first, because setupPaymentUi reads membershipBundle,
		// isUpdate and mainJobType. requestPaymentMethods needs the container, spinner and timer
		// that setupPaymentUi creates.
		readIntentExtras();
		initViews();
		setupPaymentUi();
		requestPaymentMethods();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so no tick or finish touches the spinner after the activity is gone.
		hideLoading();
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		try {
			switch (packet.getAction()) {
				case 532: {

					final JSONObject obj = packet.getJsonObject();

					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Brings this activity to the front before showing a result; a
									// failure there is only logged.
									AppUtils.moveToFront(BuyCommunityMembershipActivity.this);
								} catch (Exception e) {
									ShareHelper.printStackTrace(logTag, e);
								}
								if (obj.optBoolean("sucs")) {
									// On success it sends notification 4156 with no data, closes
									// this screen and opens the payment result screen for an
									// update or the refer screen for a new purchase, passing
									// mainJobType. On failure the server message mg is shown, and
									// an empty message shows nothing.
									PacketQueueProcessor.getInstance().notifyDataReceiveListener(4156, null);
									finish();
									if (isUpdate) {
										CommunityPaymentResultActivity.start(BuyCommunityMembershipActivity.this, mainJobType);
									} else {
										CommunityReferActivity.startFromRegistration(BuyCommunityMembershipActivity.this, 0, mainJobType);
									}
								} else {
									String message = obj.optString("mg");
									if (!TextUtils.isEmpty(message)) {
										DialogUtils.showDialogWithSingleBtnNoTitle(BuyCommunityMembershipActivity.this, message,
												App.getContext().getString(R.string.ok), new View.OnClickListener() {
													@Override
													public void onClick(View view) {

													}
												}, false);
									}
								}
							}
						});
					} catch (Exception e) {

					}
				}
				break;

				case 530: {

					final JSONObject obj = packet.getJsonObject();
					try {
						final String message = obj.optString("mg");

						com.lantazo.wallet.payment.model.PaymentGateway paymentGateway = com.lantazo.wallet.payment.model.PaymentGateway.valueOf(obj.optInt(ApiKeys.paymentMethodTypeId));


						// Packets for any other gateway are ignored here. Success is acted on only
						// when the user dismisses the message dialog, so an empty mg shows no
						// dialog and leaves the screen open.
						if (paymentGateway == com.lantazo.wallet.payment.model.PaymentGateway.AGENT) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(message)) {
										DialogUtils.showDialogWithSingleBtnNoTitle(BuyCommunityMembershipActivity.this, message,
												App.getContext().getString(R.string.ok), new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														if (obj.optBoolean("sucs")) {
															PacketQueueProcessor.getInstance().notifyDataReceiveListener(4156, null);
															finish();
														}
													}
												}, false);
									}
								}
							});
						}

					} catch (Exception e) {

					}

				}
				break;

				case 1067: {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The spinner is hidden whatever sucs says. The list is parsed on the
							// delivering thread, and only showing the container and adding the
							// items is posted to the main thread.
							hideLoading();
						}
					});

					JSONObject obj = packet.getJsonObject();
					if (obj.optBoolean("sucs")) {
						WalletCoinParser coinParser = new WalletCoinParser();
						final ArrayList<PaymentGateway> list = coinParser.parsePaymentMethodList(obj);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								paymentMethodContainer.setVisibility(View.VISIBLE);
								paymentMethodAdapter.setAddItems(list);
							}
						});

					}
				}
				break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace("", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a verification dialog checks the state again;
		// requestPaymentMethods does nothing once methods are shown.
		checkOtpVerification();
		requestPaymentMethods();
	}

	@Override
	public void onLocalDataReceived(int actionId, Object data) {
	}

	private class PaymentCompleteHandler implements PaymentCompleteListener {

		@Override
		public void onSuccess(PaymentResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PacketQueueProcessor.getInstance().notifyDataReceiveListener(4156, null);
					if (isUpdate) {
						CommunityPaymentResultActivity.start(BuyCommunityMembershipActivity.this, mainJobType);
					} else {
						CommunityReferActivity.startFromRegistration(BuyCommunityMembershipActivity.this, 0, mainJobType);
					}
					finish();
				}
			});
		}

		@Override
		public void onFailure(WalletException exception) {

		}
	}
}
