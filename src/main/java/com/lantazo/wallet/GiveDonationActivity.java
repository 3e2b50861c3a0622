/*
 * Runs a screen for donating coins to one donation page. On creation it registers for three packet
 * actions, asks the server for the wallet balance and the page's donation bundles, and shows phone
 * or OTP verification when needed. Server replies arrive in onReceivedMessage, which records the
 * balance, merges parsed bundles through addBundles and settles donations, posting UI changes with
 * runOnUiThread. A bundle picked in the picker is kept only if the balance covers it. Confirming
 * sends the donation, records it by packet id and locks the controls until a reply comes or the
 * timer ends.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.wallet.accountsummary.DonationBundleDialog;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.ExchangeBundle;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click handler, packet listener and bundle-picker callback, so all three paths share
 * the fields below; the listener registered in onCreate is removed in onDestroy.
 */
public class GiveDonationActivity extends LocalizedActivity
		implements
			View.OnClickListener,
			PacketListener,
			DonationBundleDialog.DonationBundleListener {

	private ImageView backButton, moreOptionIcon;
	public TextView titleView;

	private TextView currencyNameView, totalCoinView, donateAmountView;
	private Button donateDoneButton;
	private ProgressBar donateProgressBar;
	private LinearLayout paypalLayout;
	private String donationPageName;
	/**
	 * Starts empty, so the currency label is left alone until a bundle-list reply carries a
	 * non-empty ISO code.
	 */
	private String priceCurrency = "";
	private long donationPageId;
	/**
	 * Set only when the balance covers the bundle; while null, the done button does nothing. A
	 * reply to a donation that resets the form clears it.
	 */
	private ExchangeBundle selectedBundle;
	private CountDownTimer countDownTimer;
	/**
	 * Maps the client packet id returned by sendOfflineDonation to the bundle sent, so the
	 * donation reply can be matched and its price shown; an entry is removed once its success
	 * dialog is shown.
	 */
	private HashMap<String, ExchangeBundle> pendingDonations = null;
	/**
	 * responseReceived turns true after a successful wallet-info reply and then stops
	 * requestDonationData from asking for it again; awaitingAmountClick holds a tap on the amount
	 * field made before both kinds of data were ready.
	 */
	private boolean responseReceived = false, awaitingAmountClick = false;
	private PaymentGateway paymentGateway;
	/**
	 * Stays 0 until a reply sets it, so before that any bundle with a positive amount is refused.
	 */
	private double myTotalCoin = 0;
	private ArrayList<ExchangeBundle> donationBundles;

	/**
	 * 1026 carries wallet info, 1081 a page's bundle list and 1082 a donation result, as handled
	 * in onReceivedMessage.
	 */
	private int[] actionCodes = new int[]{1026, 1081, 1082};

	/**
	 * Skips any bundle the list already contains, as judged by ExchangeBundle's equals, then
	 * re-sorts by amount. Example: list [A, B] plus batch [B, C] gives [A, B, C], so repeated
	 * replies add no duplicate picker rows.
	 */
	private void addBundles(ArrayList<ExchangeBundle> arrayList) {
		if (donationBundles == null) {
			donationBundles = new ArrayList<>();
		}
		for (ExchangeBundle bundle : arrayList) {
			if (donationBundles.contains(bundle)) {
				ShareHelper.debugLog("GiveDonationActivity", "addBundles duplicate " + bundle.getBundleId());
			} else {
				donationBundles.add(bundle);
			}
		}
		Collections.sort(donationBundles, new ExchangeBundle.AmountComparator());

		ShareHelper.debugLog("GiveDonationActivity", "addBundles " + arrayList);

		// The payment row appears only after a bundle-list reply has stored a gateway.
		if (paymentGateway != null && paypalLayout.getVisibility() != View.VISIBLE) {
			paypalLayout.setVisibility(View.VISIBLE);
		}
		// A tap on the amount field that came before the data arrived is replayed here, but only
		// once the wallet info has come back, so the replay does not request the data again.
		if (awaitingAmountClick && responseReceived) {
			awaitingAmountClick = false;
			donateAmountView.performClick();
		}
	}

	/**
	 * isOTPVerified value 2 opens mobile verification with request code 1001, 1 opens OTP
	 * verification with 1002, and any other value shows nothing; the outcome returns through
	 * onActivityResult.
	 */
	private void checkOtpVerification() {
		int isVerified = WalletUtils.isOTPVerified();
		ShareHelper.debugLog("GiveDonationActivity", "checkOTPVerification == " + isVerified);
		if (isVerified == 2) {
			WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
		} else if (isVerified == 1) {
			WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
		}
	}

	/**
	 * A missing page id becomes 0, and a null or empty name becomes "", so dialogs and purchase
	 * extras get a non-null name.
	 */
	private void readIntentExtras() {
		donationPageId = getIntent().getLongExtra(ProfileLauncher.KEY_PAGE_ID, 0);
		donationPageName = getIntent().getStringExtra(ProfileLauncher.KEY_FND_NAME);
		if(TextUtils.isEmpty(donationPageName)){
			donationPageName = "";
		}
	}

	private void bindActionBarViews() {
		backButton = findViewById(R.id.actionbar_back_selectionIV);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(R.string.agd_title);

		moreOptionIcon = (ImageView) findViewById(R.id.walletMoreOptionIV);
		moreOptionIcon.setImageResource(2131232063);
		// INVISIBLE keeps the icon's space in the bar without showing it.
		moreOptionIcon.setVisibility(View.INVISIBLE);
	}

	private void initViews() {

		pendingDonations = new HashMap<>();
		currencyNameView = findViewById(R.id.txt_currency_name);
		totalCoinView = findViewById(R.id.agd_total_coin_tv);

		donateAmountView = findViewById(R.id.agd_donate_coin_amount_tv);
		donateDoneButton = findViewById(R.id.agd_donate_coin_done_tv);
		donateProgressBar = findViewById(R.id.agd_donate_coin_done_PB);
		paypalLayout = findViewById(R.id.agd_paypal_LL);

		donateAmountView.setOnClickListener(this);
		donateDoneButton.setOnClickListener(this);

		paypalLayout.setOnClickListener(this);

		// Done stays disabled until a bundle is accepted, and the payment row stays hidden until a
		// gateway is known.
		donateDoneButton.setEnabled(false);
		donateProgressBar.setVisibility(View.GONE);
		paypalLayout.setVisibility(View.GONE);

		// Closes the screen if the connection drops while a donation is pending
		countDownTimer = new CountDownTimer(20000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Checks every 5 seconds over the 20-second window; cancel() also stops onFinish
				// from running after finish().
				if (!NetworkUtils.isConnectedToInternet(GiveDonationActivity.this)) {
					cancel();
					finish();
				}
			}

			@Override
			public void onFinish() {
				// If no donation reply cancels the timer within 20 seconds, the controls unlock.
				// selectedBundle is still set, so done leads to a new confirmation.
				donateAmountView.setEnabled(true);
				donateDoneButton.setEnabled(true);
				donateProgressBar.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Offline, only a toast is shown and nothing is sent. Wallet info is asked for only until the
	 * first success, but the bundle list is asked for on every call.
	 */
	private void requestDonationData() {
		if (!NetworkUtils.isConnectedToInternet(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!responseReceived) {
			WalletRequests.sendWalletInfoRequest();
		}
		WalletRequests.sendRequestForDonationBundleList(donationPageId);
	}

	/**
	 * Puts the page id and name under the ProfileLauncher keys that readIntentExtras reads back.
	 */
	public static void startActivity(Activity activity, long pageId, String pageName) {
		Intent intent = new Intent(activity, GiveDonationActivity.class);
		intent.putExtra(ProfileLauncher.KEY_PAGE_ID, pageId);
		intent.putExtra(ProfileLauncher.KEY_FND_NAME, pageName);
		activity.startActivity(intent);
	}

	/**
	 * Yes is the only button with a listener that sends anything; the caller checks that
	 * selectedBundle is non-null first.
	 */
	private void showConfirmationDialog() {
		View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pendingDonations == null) {
					pendingDonations = new HashMap<>();
				}
				// The returned packet id keys the pending entry so the matching reply can find
				// this bundle.
				String packetId = WalletRequests.sendOfflineDonation(donationPageId, selectedBundle.getBundleId());
				pendingDonations.put(packetId, selectedBundle);

				// Controls stay locked until a donation reply or the timer's onFinish unlocks
				// them, which blocks sending the same donation twice.
				donateAmountView.setEnabled(false);
				donateDoneButton.setEnabled(false);
				donateProgressBar.setVisibility(View.VISIBLE);
				countDownTimer.start();
			}
		};

		DialogUtils.showDialogWithDoubleBtnNoTitle(this,
				Html.fromHtml(getResources().getString(R.string.giveCoinConfirmation, selectedBundle.getEquivalentPrice() + "", selectedBundle.getPriceCurrency(), donationPageName, selectedBundle.getAmount() + "")),
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.yes),
				null,
				confirmListener,
				true);
	}

	private void showNotEnoughCoinAlert() {
		LiveDialogs.getNotEnoughGoldCoinAlert(this, getResources().getString(R.string.not_enough_gold_coin), myTotalCoin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShareHelper.debugLog("GiveDonationActivity", "onActivityResult -- " + requestCode + " res " + resultCode);
		// For request codes 1001 and 1002, a cancel or an OK whose returnISVerified extra is false
		// closes the screen. An OK that carries no data leaves it open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001 || requestCode == 1002) {
				if (data != null) {
					boolean isVerified = data.getBooleanExtra("returnISVerified", false);
					ShareHelper.debugLog("GiveDonationActivity", "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);
					if (!isVerified) {
						finish();
					}
				}
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == 1001 || requestCode == 1002) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_selectionIV:
				finish();
				break;
			case R.id.agd_donate_coin_amount_tv:
				ShareHelper.debugLog("GiveDonationActivity", "isResponseReceived " + responseReceived + " donationBundleDTOs " + donationBundles);
				// The picker opens only once the wallet info has arrived and bundles exist.
				// Otherwise the tap is remembered and data is requested, and whichever reply
				// completes the pair replays it with performClick.
				if (responseReceived && donationBundles != null) {
					ShareHelper.debugLog("GiveDonationActivity", "agd_donate_coin_amount_tv ");
					// The picker gets its own list, so later merges into donationBundles do not
					// change what it was handed.
					ArrayList<ExchangeBundle> arrayList = new ArrayList<>();
					arrayList.addAll(donationBundles);
					try {
						DonationBundleDialog.showDialog(getSupportFragmentManager(), arrayList, this, false);
					} catch (Exception e) {
					}
				} else {
					awaitingAmountClick = true;
					requestDonationData();
				}
				break;
			case R.id.agd_donate_coin_done_tv:
				if (NetworkUtils.isConnectedToInternet(this)) {
					// With no accepted bundle, the tap does nothing.
					if (selectedBundle != null) {
						showConfirmationDialog();
					}
				} else {
					AppUtils.checkNetworkToast(this);
				}

				break;
			case R.id.agd_paypal_LL:
				if (NetworkUtils.isConnectedToInternet(this)) {
					// With no stored gateway the tap does nothing; the extras pass the gateway's
					// type, name and email rule plus the page id and name.
					if (paymentGateway != null) {
						Intent intent = new Intent(this, WalletPurchaseActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("RING_WALLET_PAYMENT_TYPE", paymentGateway.getGatewayType());
						intent.putExtra("RING_WALLET_PAYMENT_TITLE", paymentGateway.getGatewayName());
						intent.putExtra("RING_WALLET_EMAIL_MANDATORY", paymentGateway.isEmailMandatory());
						intent.putExtra("extDntnPgId", donationPageId);
						intent.putExtra("extDntnPgNm", donationPageName);
						startActivity(intent);
					}
				} else {
					AppUtils.checkNetworkToast(this);
				}

				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_donation);

		readIntentExtras();
		// Registered before any request is sent, so no reply arrives unheard.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		bindActionBarViews();
		initViews();

		// Data is requested first; a verification dialog may then open on top.
		requestDonationData();
		checkOtpVerification();
	}

	@Override
	protected void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		// Stops the timer so its callbacks no longer touch this screen's views.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onDonationBundleSelected(ExchangeBundle bundle, int position) {
		ShareHelper.debugLog("GiveDonationActivity", "donationBundleDTO " + bundle.getAmount() + " position " + position);

		// Example: with a balance of 50, a 100-coin bundle shows the alert and keeps the previous
		// selection, while a 50-coin bundle is accepted because only a larger amount is refused.
		if (bundle.getAmount() > myTotalCoin) {
			showNotEnoughCoinAlert();
		} else {
			selectedBundle = bundle;
			// The field shows the bundle's equivalent price, not its coin amount.
			donateAmountView.setText(selectedBundle.getEquivalentPrice() + "");
			donateDoneButton.setEnabled(true);
		}
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jsonObject = packet.getJsonObject();

			int action = packet.getAction();
			String packetId = packet.getClientPacketID();
			// A reply without the success key counts as a failure.
			boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
			switch (action) {
				case 1026 :
					if (isSuccess) {
						responseReceived = true;
						JSONObject infoObj = jsonObject.getJSONObject(ApiKeys.information);
						myTotalCoin = infoObj.optDouble(ApiKeys.goldCoin);

						ShareHelper.debugLog("GiveDonationActivity", " my_total_coin_count = " + myTotalCoin);
						// A tap that waited for the wallet info is replayed now if the bundles came first.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (awaitingAmountClick && donationBundles != null) {
									awaitingAmountClick = false;
									donateAmountView.performClick();
								}
							}
						});
					}
					break;
				case 1081 : {
					// Replies for other pages are ignored; a missing dnPgId throws, and the outer
					// catch logs it.
					if (jsonObject.getLong("dnPgId") == donationPageId) {
						// Created before the success check, so a failed reply still posts an empty
						// merge. That merge can still show the payment row or replay a waiting
						// tap.
						final ArrayList<ExchangeBundle> bundles = new ArrayList<>();
						if (isSuccess) {
							JSONArray donationListArray = jsonObject.getJSONArray("donationList");
							// This reply's currency is stamped on every bundle built from it.
							priceCurrency = jsonObject.optString(ApiKeys.currencyIso);

							for (int i = 0; i < donationListArray.length(); i++) {
								JSONObject listItem = donationListArray.getJSONObject(i);

								ExchangeBundle bundle = new ExchangeBundle();
								bundle.setBundleId(listItem.getInt("donationBundleId"));
								bundle.setAmount(listItem.getLong("amount"));
								bundle.setEquivalentPrice(listItem.getDouble("equivalentPrice"));
								bundle.setPriceCurrency(priceCurrency);
								bundles.add(bundle);
							}
							// Only the first gateway whose type equals the PAYPAL constant is
							// kept, and later replies never replace it.
							if (jsonObject.has("paymentMethods") && paymentGateway == null) {
								for (PaymentGateway gateway : new WalletCoinParser().parsePaymentMethodList(jsonObject)) {
									if (gateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.PAYPAL.getValue()) {
										paymentGateway = gateway;
										break;
									}
								}
							}
						} else {
							int reasonCode = jsonObject.optInt("rc", 0);
							// Only reason code 7001 shows the server's message, in a dialog whose
							// OK closes the screen; other failures just merge an empty list.
							if (reasonCode == 7001) {
								final String msg = jsonObject.optString("mg", "");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										View.OnClickListener okClick = new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												GiveDonationActivity.this.finish();
											}
										};
										DialogUtils.showDialogWithSingleBtnNoTitle(GiveDonationActivity.this, msg, getResources().getString(R.string.ok), okClick, false);
									}
								});
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(priceCurrency)) {
									currencyNameView.setText("" + priceCurrency);
								}
								addBundles(bundles);
							}
						});

					}
					break;
				}
				case 1082 : {
					if (jsonObject.getLong("dnPgId") == donationPageId) {
						if (isSuccess) {
							JSONObject infoObject = jsonObject.getJSONObject(ApiKeys.information);
							// The balance from this reply is used for the next bundle check.
							myTotalCoin = infoObject.optDouble(ApiKeys.totalCoin, 0.0);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Resets the form to its start state for the next donation.
									selectedBundle = null;

									countDownTimer.cancel();
									donateAmountView.setText("0");
									donateAmountView.setEnabled(true);
									donateDoneButton.setEnabled(false);
									donateProgressBar.setVisibility(View.GONE);

									// A success dialog appears only for a donation sent from this
									// screen, matched by client packet id. Example: price 5.0 and
									// currency "USD" show as "5.0 USD".
									if (pendingDonations != null && pendingDonations.containsKey(packetId)) {

										String amountWithCurrencyIso = pendingDonations.get(packetId).getEquivalentPrice() + " " + pendingDonations.get(packetId).getPriceCurrency();
										WalletUtils.showDonationConfirmationDialog(GiveDonationActivity.this, getResources().getString(R.string.donation_successful_msg),
												amountWithCurrencyIso, donationPageName, null);
										pendingDonations.remove(packetId);
									}
								}
							});

						} else {

							final String msg = jsonObject.optString("mg", "");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failure resets the form only when the server sent a
									// message; otherwise the controls stay locked until the
									// timer's onFinish.
									if (!TextUtils.isEmpty(msg)) {
										selectedBundle = null;

										countDownTimer.cancel();
										donateAmountView.setText("0");
										donateAmountView.setEnabled(true);
										donateDoneButton.setEnabled(false);
										donateProgressBar.setVisibility(View.GONE);

										DialogUtils.showDialogWithSingleBtnNoTitle(GiveDonationActivity.this, msg, "", null, true);
									}
								}
							});
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			// A missing key or wrong type ends handling of that packet, so the controls keep
			// whatever state they had.
			ShareHelper.printStackTrace("GiveDonationActivity", e);
		}
	}

	/**
	 * Local data callbacks are ignored by this screen.
	 */
	@Override
	public void onLocalDataReceived(int requestCode, Object obj) {
	}

}
