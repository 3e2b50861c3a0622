/*
 * Shows the user's coin, cash and gold wallet balances and a list of coin-earning rules, and sends
 * each button tap to the matching wallet, store or chat screen. Once the view is inflated,
 * onActivityCreated registers for a fixed set of server action ids, builds the payment presenter,
 * binds the views and requests the rule list and the referral summary; every onResume also
 * requests both wallet infos. Server replies arrive in onReceivedMessage, which parses the JSON
 * into coinInfo, goldWalletInfo and ruleList and posts view updates to the UI thread through
 * hostActivity. Cash-out results come back through paymentMethods, successPayment and onError, and
 * a single PaymentMethodDialog is shared by the cash and gold flows. The listener is unregistered
 * and the presenter disposed in onDestroy.
 */
package com.lantazo.wallet.accountsummary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringMarketPlace.presentation.CategoryWiseMarketHomeActivity;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.wallet.GiveGiftActivity;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.TransferCoinActivity;
import com.lantazo.wallet.WalletAccountSummaryActivity;
import com.lantazo.wallet.WalletCashExchangeActivity;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.adapter.RuleListAdapter;
import com.lantazo.wallet.cashout.CashoutTimerDialog;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.cashout2.ServerCashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.CoinBalance;
import com.lantazo.wallet.model.MyCoinInfo;
import com.lantazo.wallet.model.RuleDto;
import com.lantazo.wallet.payment2.PaymentPresenter;
import com.lantazo.wallet.payment2.PaymentView;
import com.lantazo.wallet.referearn.AddReferrerActivity;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.TransferGoldCoinActivity;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.friends.UserHelper;
import app.chat.ChatLauncher;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Four callback roles meet here: view clicks, packet delivery from PacketQueueProcessor, payment
 * results from PaymentPresenter and coin updates from the rule list adapter.
 */
public class WalletHomeFragment extends Fragment implements View.OnClickListener, PacketListener,
		PaymentView, RuleListAdapter.CoinAmountListener {

	private static final String TAG = WalletHomeFragment.class.getSimpleName();

	private LinearLayout cashoutButton, transferGoldButton;
	private TextView goldOwnedAmountTv;
	private TextView goldPriceTv;
	private TextView goldPriceCurrencyTv;
	private LinearLayout buyGoldButton, cashoutGoldButton;
	private ConstraintLayout priceRateLayout;
	private LinearLayout myCoinContainer;
	private LinearLayout myCashContainer;
	private LinearLayout myGoldContainer;
	private TextView totalCoinTv;
	private TextView totalCashTv;
	private TextView currencyCashTv;
	private TextView giftCoinTv;
	private TextView myCoinTv;
	private LinearLayout exchangeButton,
			coinTransferButton,
			coinBuyButton,
			buyProductButton, earnFreeCoinsLayout;
	private RelativeLayout referrerLayout;
	private RecyclerView ruleRecycler;
	/**
	 * Holds the last amount passed to updatedCoinAmount. The action 1049 reply adds it to the
	 * awarded quantity to choose between the check-in success dialog and the already-checked-in
	 * dialog.
	 */
	private int dailyCheckInCount = 0;
	private LinearLayout coinSendButton;
	/**
	 * The same array is used to register and remove this fragment as a packet listener and is also
	 * handed to ServerCashOutGateway, so a change here affects all three. onReceivedMessage only
	 * handles ids it has a case for.
	 */
	private int[] actionIds = {
			1026,
			1045,
			1097,
			1098,
			1049,
			1036,
			1041,
			3050,
			3060,
			3059,
			6011
	};
	/**
	 * Set in onAttach and cleared in onDetach. Every background callback checks it before calling
	 * runOnUiThread, so replies that arrive after detach change no views.
	 */
	private Activity hostActivity;
	/**
	 * At most one dialog is kept. The dialog's dispose callback clears this field, and
	 * paymentMethods and goldCoinPaymentMethods open a new one only while it is null.
	 */
	private PaymentMethodDialog paymentDialog;
	/**
	 * Rebuilt from each successful action 1026 reply. It stays null until the first reply, so the
	 * exchange, coin buy, cash-out and transfer taps do nothing before then.
	 */
	private MyCoinInfo coinInfo;
	private EditText referIdEdit;
	private PaymentPresenter paymentPresenter;
	/**
	 * Rebuilt from each successful action 3050 reply; gold buy and gold cash-out checks read it.
	 */
	private GoldWalletInfo goldWalletInfo;
	/**
	 * Declared as the interface but always built as ServerCashOutGateway, and cast back when it is
	 * handed to the presenter.
	 */
	private CashOutGateway actionEventSource;
	private ProgressDialog progressDialog;
	private Button addReferrerButton;
	private ArrayList<RuleDto> ruleList;
	private View rootView;
	/**
	 * Cleared when the 1041 reply shows an existing referenceId; together with
	 * referralFieldEnabled it decides whether the refer button gets a click handler.
	 */
	private boolean referAllowed;
	/**
	 * True from sending an add-referral request until its 1036 reply, so repeated taps do not send
	 * duplicate requests.
	 */
	private boolean referralPending = false;
	private boolean referralFieldEnabled = false;
	/**
	 * Kept so that a second tap does not open another permission dialog while one is showing.
	 */
	private Dialog contactPermissionDialog;
	RuleListAdapter ruleAdapter;
	private LinearLayout adMinerLayout;

	/**
	 * Needs rootView from onCreateView. The three containers must be found first because the setup
	 * methods look up most of their views inside them.
	 */
	private void initViews() {

		myCoinContainer = (LinearLayout) findViewById(R.id.mycoin_container);
		myCashContainer = (LinearLayout) findViewById(R.id.my_cash_container);
		myGoldContainer = (LinearLayout) findViewById(R.id.my_gold_coin_container);

		setupCoinViews();
		setupCashViews();
		setupGoldViews();

		earnFreeCoinsLayout = (LinearLayout) findViewById(R.id.earn_free_coins_LL);
		ruleRecycler = (RecyclerView) findViewById(R.id.rule_list_recycler);

		// The layout manager is set here; the adapter is only attached later, when a non-empty
		// rule list arrives.
		ruleRecycler.setLayoutManager(new LinearLayoutManager(ruleRecycler.getContext()));

		// Turns off the recycler's own nested scrolling, guarded to Lollipop and later.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ruleRecycler.setNestedScrollingEnabled(false);
		}

		adMinerLayout = (LinearLayout) findViewById(R.id.ad_miner_ll);

		referIdEdit = (EditText) findViewById(R.id.edttxt_enter_refer_id);

		// The account summary row opens the same summary screen as the search icon case in
		// onClick.
		findViewById(R.id.account_summary_rl).setOnClickListener(this);
		referrerLayout = (RelativeLayout) findViewById(R.id.referrer_layout);
		addReferrerButton = (Button) findViewById(R.id.add_referrer_btn);
		addReferrerButton.setOnClickListener(this);
		adMinerLayout.setOnClickListener(this);
	}

	/**
	 * The balance text views are searched inside the coin container, while the three coin buttons
	 * are found through rootView.
	 */
	private void setupCoinViews() {
		totalCoinTv = myCoinContainer.findViewById(R.id.total_coin_tv);
		giftCoinTv = myCoinContainer.findViewById(R.id.gift_coin_tv);
		myCoinTv = myCoinContainer.findViewById(R.id.my_coin_tv);

		coinSendButton = (LinearLayout) findViewById(R.id.coin_send_button);
		coinTransferButton = (LinearLayout) findViewById(R.id.coin_transfer_button);
		coinBuyButton = (LinearLayout) findViewById(R.id.coin_buy_button);

		coinSendButton.setOnClickListener(this);
		coinTransferButton.setOnClickListener(this);
		coinBuyButton.setOnClickListener(this);

	}

	/**
	 * Because these ids are looked up inside the cash container, btn_cashout here is the cash
	 * button even though the gold container uses the same id.
	 */
	private void setupCashViews() {
		totalCashTv = myCashContainer.findViewById(R.id.total_cash_tv);
		currencyCashTv = myCashContainer.findViewById(R.id.currency_cash_tv);

		exchangeButton = myCashContainer.findViewById(R.id.btn_exchange);
		cashoutButton = myCashContainer.findViewById(R.id.btn_cashout);
		buyProductButton = myCashContainer.findViewById(R.id.btn_buy_product);

		buyProductButton.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		cashoutButton.setOnClickListener(this);
	}

	private void setupGoldViews() {
		goldOwnedAmountTv = myGoldContainer.findViewById(R.id.ccdv_owned_ammount_TV);
		goldPriceTv = myGoldContainer.findViewById(R.id.ccdv_price_TV);
		goldPriceCurrencyTv = myGoldContainer.findViewById(R.id.ccdv_price_currency_TV);
		priceRateLayout = myGoldContainer.findViewById(R.id.price_rate_layout);


		buyGoldButton = myGoldContainer.findViewById(R.id.btn_buy);
		// Same btn_cashout id as the cash button, but found inside the gold container.
		cashoutGoldButton = myGoldContainer.findViewById(R.id.btn_cashout);
		transferGoldButton = myGoldContainer.findViewById(R.id.btn_transfer);

		buyGoldButton.setOnClickListener(this);
		cashoutGoldButton.setOnClickListener(this);
		transferGoldButton.setOnClickListener(this);

		// Replaces the fragment listener set just above, so a tap on the gold cash-out button
		// opens the store and never reaches the btn_cashout case in onClick.
		cashoutGoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryWiseMarketHomeActivity.startRingStore(hostActivity);
			}
		});
	}

	/**
	 * Sends both requests only when online; otherwise it shows a network toast and sends nothing.
	 * Their replies come back through onReceivedMessage.
	 */
	private void requestWalletData() {
		if(NetworkUtils.isConnectedToInternet(hostActivity)){
			WalletRequests.sendCoinEarningRuleListRequest();
			WalletRequests.sendMyReferralNetworkSummaryRequest();
		}else {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the fragment is attached to a Context that is not
		// an Activity.
		hostActivity = (Activity) context;
	}



	@Override
	public void onDetach() {
		super.onDetach();
		hostActivity = null;
	}

	/**
	 * Returns early when no rule reply has arrived yet. A new adapter is built on each call, and
	 * the section is made visible only for a non-empty list; an empty list leaves the views as
	 * they were.
	 */
	private void setupRuleList() {
		if (ruleList == null) return;

		ShareHelper.debugLog(TAG, "setupRecyclerViewAndInviteFriend : ruleListSize = " + ruleList.size());

		if (ruleList.size() > 0) {
			earnFreeCoinsLayout.setVisibility(View.VISIBLE);
			ruleAdapter = new RuleListAdapter(ruleList, hostActivity, this);
			ruleRecycler.setAdapter(ruleAdapter);
		}
	}

	private void showCoinAmounts(MyCoinInfo data) {
		if (data != null && data.getWalletInfo() != null) {
			// Appending an empty string turns each long amount into text for setText.
			giftCoinTv.setText(data.getWalletInfo().getmGiftCoinAmount() + "");
			myCoinTv.setText(data.getWalletInfo().getmMyCoinAmount() + "");
			totalCoinTv.setText(data.getWalletInfo().getmTotalCoinAmount() + "");
		}
	}

	/**
	 * The owned amount goes through LotteryUtils formatting, the price is shown raw, and a space
	 * is put before the currency. The price rate row is hidden whenever data is present.
	 */
	private void showGoldBalance(GoldWalletInfo data) {
		if (data != null) {
			goldOwnedAmountTv.setText(LotteryUtils.getFormattedAmount(data.getGoldCoinBalance()) + "");
			goldPriceTv.setText(data.getGoldCoinValue() + "");
			goldPriceCurrencyTv.setText(" "+data.getCurrency());
			priceRateLayout.setVisibility(View.GONE);


		}
	}

	private void showCashBalance(MyCoinInfo data) {
		// Needs both the coin info and its cash wallet; the cash wallet is only set when the 1026
		// reply carries a non-empty cash list.
		if (data != null && data.getCashWallet() != null) {
			currencyCashTv.setText(data.getCashWallet().getmMyCashCurr());
			totalCashTv.setText(data.getCashWallet().getmMyCashBalance() + "");
		}

	}

	/**
	 * Only valid after onCreateView has set rootView; called earlier, it throws
	 * NullPointerException.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Any exception from dismiss is swallowed. The field is reset only when the dialog was
	 * showing, so a dialog that was already cancelled stays referenced until the next
	 * showProgressDialog replaces it.
	 */
	private void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a new dialog only when none is showing, so back-to-back calls share one dialog. It
	 * cannot be cancelled by the user, but it cancels itself after 10000 ms, which is 10 seconds.
	 */
	private void showProgressDialog() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(hostActivity, "", "Processing.....", true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
			final Runnable cancelTask = new Runnable() {
				@Override
				public void run() {
					// This check reads the field when the timer fires, so it cancels whichever
					// dialog is current then, which may be a newer one than the dialog that
					// started the timer.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			};

			// The no-argument Handler binds to the calling thread's Looper, so this method must
			// run on a thread that has one, such as the UI thread.
			new Handler().postDelayed(cancelTask, 10000);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is registered before any request goes out, so replies to the requests sent
		// at the end of this method are not missed.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		initPresenters();
		initViews();
		requestWalletData();
	}

	/**
	 * Returns false and opens a dialog when the status is 2 (mobile verification) or 1 (OTP
	 * verification); any other value passes and returns true.
	 */
	private boolean checkOtpVerified() {
		int otpVerified = WalletUtils.isOTPVerified();
		ShareHelper.debugLog(TAG, "checkOTPVerification == " + otpVerified);
		if (otpVerified == 2) {
			WalletDialogProvider.showMobileVerificationDialog(hostActivity, null,
					1001, true);
			return false;
		} else if (otpVerified == 1) {
			WalletDialogProvider.showOTPVerificationDialog(hostActivity, null,
					1002, true);
			return false;
		}
		return true;
	}

	private void initPresenters() {
		// The presenter works through the same gateway, built with the same action ids the
		// fragment listens for.
		actionEventSource = new ServerCashOutGateway(actionIds);
		paymentPresenter = new PaymentPresenter(this, (ServerCashOutGateway) actionEventSource);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ShareHelper.debugLog(TAG, " onCreateView ");
		// Keeps the inflated root so findViewById and initViews can search it later.
		rootView = inflater.inflate(R.layout.fragment_wallet_home_layout_new, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters with the same array that was used to register, so the same set of ids is
		// removed.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		hideProgressDialog();
		// Assumes onActivityCreated ran and built the presenter.
		paymentPresenter.dispose();
		if (ruleAdapter != null) {
			ruleAdapter.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a verification dialog appears each time the user comes back
		// while verification is incomplete.
		checkOtpVerified();
		requestWalletInfo();
	}

	/**
	 * Sends both wallet info requests: the gold one through WalletRequestSender and the coin one
	 * through WalletRequests. Their replies are handled as actions 3050 and 1026 where the reply
	 * carries that action.
	 */
	void requestWalletInfo() {
		WalletRequestSender.sendWalletInfoRequest();
		WalletRequests.sendWalletInfoRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_selectionIV:
				if (hostActivity != null) {
					hostActivity.finish();
				}
				break;
			case R.id.add_referrer_btn:
				AddReferrerActivity.start(hostActivity);
				break;
			case R.id.btn_exchange:
				// The exchange screen is opened only once coin info with a cash wallet has been
				// loaded.
				if (coinInfo != null) {
					CashWalletInfo cashWalletInfo = this.coinInfo.getCashWallet();
					if (cashWalletInfo != null) {
						WalletCashExchangeActivity.startActivity(hostActivity, cashWalletInfo);
					}
				}
				break;
			case R.id.coin_buy_button:
				try {

					// The return leaves onClick entirely, so nothing else runs for this tap when
					// offline.
					if (!NetworkUtils.isConnectedToInternet(hostActivity)) {
						Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
						return;
					}

					// Passes the total coin balance from the last 1026 reply; the tap does nothing
					// if that reply has not arrived.
					if (this.coinInfo != null && this.coinInfo.getWalletInfo() != null) {
						long totalCoin = this.coinInfo.getWalletInfo().getmTotalCoinAmount();
						ShareHelper.debugLog(TAG, "TOTAL_COIN_BALANCE = " + totalCoin);
						WalletPaymentGatewayActivity.startActivity(hostActivity, totalCoin, false, false);
					}
				} catch (Exception e) {
					ShareHelper.printStackTrace(TAG, e);
				}
				break;
			case R.id.btn_buy_product:
				NewMarketHomeActivity.startForMegaSale(hostActivity,0L,false);
				break;
			case R.id.btn_cashout:
				// When the cash wallet names a chat user (id above 0), cash-out opens a chat with
				// that user. Otherwise it shows progress and asks the presenter for payment
				// methods, which come back through paymentMethods or onError.
				if (coinInfo != null && coinInfo.getCashWallet() != null) {
					if (this.coinInfo.getCashWallet().getChatForwardUtid() > 0) {
						ChatLauncher.startSingleFriendChatActivity(hostActivity,
								this.coinInfo.getCashWallet().getChatForwardUtid(),
								this.coinInfo.getCashWallet().getChatForwardName(), false, false,
								UserHelper.getInstance(App.getContext()).getUserTableId(),
								this.coinInfo.getCashWallet().getChatForwardProfileType());
					} else {
						showProgressDialog();
						paymentPresenter.requestMethods(0);
					}
				}
				break;
			case R.id.coin_send_button:
				GiveGiftActivity.startActivityWithoutUserId(hostActivity);
				break;
			case R.id.coin_transfer_button:
				if (coinInfo != null) {
					TransferCoinActivity.startActivity(hostActivity, coinInfo.getWalletInfo());
				}
				break;
			case R.id.walletSearchIconIV:
				WalletAccountSummaryActivity.startActivity(hostActivity, goldWalletInfo, coinInfo);
				break;
			// Both wallet infos are passed as they are now, so either may still be null if its
			// reply has not arrived.
			case R.id.account_summary_rl:
				WalletAccountSummaryActivity.startActivity(hostActivity, goldWalletInfo, coinInfo);
				break;
			case R.id.walletMoreOptionIV:
				LoadUrlActivityNormal.startActivity(hostActivity, getString(R.string.wallet_info_ttl),
						"http://media.app.example/index.php?c=pages&appid=1&pagename=wallet");
				break;
			// Gold buy needs a network connection and loaded gold info, and it passes the current
			// gold balance.
			case R.id.btn_buy:
				if (!NetworkUtils.isConnectedToInternet(hostActivity)) {
					Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
					return;
				}
				if(goldWalletInfo!=null){
					WalletPaymentGatewayActivity.startActivityGoldCoin(hostActivity, goldWalletInfo.getGoldCoinBalance(), false, false);
				}
				break;
			case R.id.btn_transfer:
				// Passes goldWalletInfo even when it is still null.
				TransferGoldCoinActivity.startActivity(hostActivity, this.goldWalletInfo);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLocalDataReceived(int actionType, Object localData) {
		// action 6011 closes the host activity
		if (actionType == 6011) {
			if (hostActivity != null) {
				hostActivity.finish();
			}
		}
	}

	@Override
	public void onError(WalletException exception) {
		// Exceptions thrown while posting are swallowed.
		try {
			if (hostActivity != null) {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Hides progress and calls onPaymentSuccess on any open payment dialog
						// before deciding which message to show.
						hideProgressDialog();
						if (paymentDialog != null) {
							paymentDialog.onPaymentSuccess();
						}
						// A positive timer takes precedence: it shows a CashoutTimerDialog with
						// the server message and the timer value.
						if (exception.getTimer() > 0) {
							if (hostActivity != null) {
								(new CashoutTimerDialog(hostActivity, exception.getServerMessage(), exception.getTimer())).show();
							}
						} else {
							// A 1098 error is shown as a dialog unless the cash wallet forwards to
							// chat; then it is dropped silently, matching the silent return in
							// successPayment. Errors for any other action go to a long toast.
							if (exception != null &&
									exception.getAction() == 1098) {
								if (coinInfo != null
										&& coinInfo.getCashWallet() != null
										&& coinInfo.getCashWallet().getChatForwardUtid() > 0) {
									return;
								}
								DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity, exception.getServerMessage(),
										getResources().getString(R.string.ok), null, false);
							} else {
								Toast.makeText(App.getContext(), exception.getServerMessage(), Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				});
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void paymentMethods(final ArrayList<CashoutMethod> methodList) {

		// Updates nothing if the fragment has been detached.
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideProgressDialog();
					// An empty method list gives a not-supported toast. A non-empty list opens a
					// dialog only if none is open and coin info is loaded; otherwise it only hides
					// progress.
					if (methodList.size() > 0) {
						if (paymentDialog == null && coinInfo != null) {
							paymentDialog = PaymentMethodDialog.getDialog(new PaymentMethodDialog.PaymentActionHost() {

								@Override
								public void send(CashoutMethod method) {
									// Cashout type 0 marks this as the cash flow before the
									// presenter sends the request.
									method.setCashoutType(0);
									paymentPresenter.sendPaymentRequest(method);
								}

								@Override
								public void dispose() {
									// Clearing the field lets the next method reply open a fresh
									// dialog.
									paymentDialog = null;
								}

								@Override
								public Activity getActivityContext() {
									// getActivity returns null once the fragment is detached.
									return getActivity();
								}
							}, methodList, coinInfo.getCashWallet(), false);
							paymentDialog.show();
						}
					} else {
						Toast.makeText(App.getContext(), getResources().getString(R.string.cashout_not_supported),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void showProgress() {
		showProgressDialog();
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		// Any exception, such as a missing key read with getJSONObject or getBoolean, is logged
		// and the rest of that reply is dropped.
		try {
			JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			// Read once with default false, so a reply without the key counts as a failure in the
			// cases that use it.
			boolean success = jsonObject.optBoolean(ApiKeys.success, false);
			switch (action) {
				case 1049:
					final boolean checkedIn = jsonObject.optBoolean(ApiKeys.success);
					if (hostActivity != null) {
						hostActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int awardedQuantity = 0;
								// The awarded coins are added to the displayed total only;
								// coinInfo keeps the old total. For example, dailyCheckInCount 5
								// and awarded 0 give 5 > 0 and the success dialog with 5, while
								// both at 0 give the already-checked-in dialog.
								if (checkedIn) {
									awardedQuantity = jsonObject.optInt(ApiKeys.awardedQuantity);
									if (coinInfo != null && coinInfo.getWalletInfo() != null) {
										long totalCoin = coinInfo.getWalletInfo().getmTotalCoinAmount();
										totalCoin += awardedQuantity;
										totalCoinTv.setText(totalCoin + "");
									}

									if (dailyCheckInCount + awardedQuantity > 0) {
										WalletUtils.showDailyCheckInSuccessDialog(hostActivity, (dailyCheckInCount + awardedQuantity));
									} else {
										WalletUtils.showAlreadyCheckInDialog(hostActivity, dailyCheckInCount);
									}
								} else {
									int returnCode = jsonObject.optInt("rc");
									// Return code 100003 reuses the same two dialogs but with
									// dailyCheckInCount alone. Any other failure toasts the server
									// message, or a try-later string when the message is empty.
									if (returnCode == 100003) {
										if (dailyCheckInCount > 0) {
											WalletUtils.showDailyCheckInSuccessDialog(hostActivity, dailyCheckInCount);
										} else {
											WalletUtils.showAlreadyCheckInDialog(hostActivity, dailyCheckInCount);
										}
									} else {
										String failureMessage = jsonObject.optString("mg");
										if (failureMessage == null || failureMessage.length() <= 0) {
											failureMessage = getString(R.string.please_try_later);
										}
										Toast.makeText(App.getContext(), failureMessage, Toast.LENGTH_SHORT).show();
									}
								}
								// Sent in every branch, with an awarded quantity of 0 when the
								// check-in failed.
								FirebaseAnalyticsHelper.getInstance().sendCheckInEvent(awardedQuantity, checkedIn);
							}
						});
					}

					break;
				case 1026:
					if (success) {
						// A fresh object replaces the old one, so fields missing from this reply
						// do not carry over from an earlier reply.
						coinInfo = new MyCoinInfo();
						coinInfo.setmCoinConversionMinVal(jsonObject.optLong(ApiKeys.conversionMinValue));

						JSONObject dataObject = jsonObject.getJSONObject(ApiKeys.information);
						CoinBalance balance = new CoinBalance();
						balance.setmMyCoinAmount(dataObject.optLong(ApiKeys.myCoin));
						balance.setmGiftCoinAmount(dataObject.optLong(ApiKeys.giftCoin));
						balance.setmTotalCoinAmount(dataObject.optLong(ApiKeys.totalCoin));
						balance.setmCashOutLimit(dataObject.optLong(ApiKeys.cashOutLimitKey));
						balance.setmCashOutState(dataObject.optInt(ApiKeys.chargeRate));
						balance.setTransferCharge(jsonObject.optDouble(ApiKeys.transferCharge, 0));
						// A missing transfer charge defaults to 0 and a missing maximum transfer
						// amount to 100000.
						balance.setMaximumTransferCoinAmount(jsonObject.optLong(ApiKeys.maxTransferAmount, 100000));
						coinInfo.setWalletInfo(balance);
						// Read before the cash list is checked, so a reply without a banner object
						// throws here and the balances are not shown.
						JSONObject jsonobjectBanner = jsonObject.getJSONObject("banner");




						// Only the first cash list entry is used. With an empty or missing list,
						// coinInfo has no cash wallet and the cash balance views keep their old
						// text.
						if (jsonObject.has(ApiKeys.cashList) && jsonObject.getJSONArray(ApiKeys.cashList).length() > 0) {

							JSONObject jsonobjectcash = jsonobjectBanner.getJSONObject("cash");
							JSONObject cashObject = jsonObject.getJSONArray(ApiKeys.cashList).getJSONObject(0);
							CashWalletInfo cashWalletInfo = new CashWalletInfo();
							cashWalletInfo.setmMyCashBalance(cashObject.optLong(ApiKeys.balance));
							cashWalletInfo.setmMyCashLimit(cashObject.optLong(ApiKeys.cashOutLimit));
							cashWalletInfo.setMinCashLimit(cashObject.optLong(ApiKeys.minCashOutLimit));
							cashWalletInfo.setmMyCashCurr(cashObject.optString(ApiKeys.currency));

							cashWalletInfo.setHeaderImageUrl(jsonobjectcash.optString("img"));
							cashWalletInfo.setHeaderText(jsonobjectcash.optString("header"));
							cashWalletInfo.setHeaderBody(jsonobjectcash.optString("body"));
							// The chat user is optional. A utId above 0 sends cash-out to chat and
							// silences the later success and 1098 error dialogs.
							if(jsonObject.has(ApiKeys.chatUser)){
								JSONObject jsonObjectChatUser = jsonObject.getJSONObject(ApiKeys.chatUser);
								cashWalletInfo.setChatForwardUtid(jsonObjectChatUser.optLong("utId"));
								cashWalletInfo.setChatForwardName(jsonObjectChatUser.optString("nm"));
								cashWalletInfo.setChatForwardProfileType(jsonObjectChatUser.optInt("pType"));
							}
							coinInfo.setCashWallet(cashWalletInfo);
						}

						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCashBalance(coinInfo);
									showCoinAmounts(coinInfo);
								}
							});
						}
					}
					break;

				case 3059:
					// getBoolean throws when the key is missing, and the outer catch then drops
					// the reply.
					if (jsonObject.getBoolean(ApiKeys.success)) {
						ArrayList<CashoutMethod> methodList = new ArrayList<CashoutMethod>();
						if (jsonObject.has("cashoutPaymentMethods")) {
							JSONArray array = jsonObject.getJSONArray("cashoutPaymentMethods");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									CashoutMethod cashoutMethod = CashoutMethod.parse(array.getJSONObject(i));
									// Entries that CashoutMethod.parse returns as null are
									// skipped, so the list can end up empty, which leads to the
									// not-supported toast.
									if (cashoutMethod != null) methodList.add(cashoutMethod);
								}
							}
						}

						goldCoinPaymentMethods(methodList);
					} else {
						// optString gives an empty string for a missing message, and
						// onErrorShowMessage then shows no dialog.
						onErrorShowMessage("" + jsonObject.optString("mg"));
					}
					break;
				case 3060:
					if (jsonObject.getBoolean(ApiKeys.success)) {
						// A successful gold cash-out re-requests gold wallet info so the balance
						// is refreshed, then shows the server message.
						WalletRequestSender.sendWalletInfoRequest();
						successPayment(jsonObject.optString("mg"));
					} else {
						onErrorShowMessage("" + jsonObject.optString("mg"));
					}
					break;
				case 3050:
					if (jsonObject.optBoolean(ApiKeys.success)) {
						goldWalletInfo = new GoldWalletInfo();
						JSONArray jsonArray = jsonObject.getJSONArray("rate");

						// Only the first rate entry is read. A parse failure is ignored and leaves
						// value and currency unset.
						if (jsonArray.length() > 0) {
							try {
								goldWalletInfo.setGoldCoinValue(jsonArray.getJSONObject(0).getDouble("val"));
								goldWalletInfo.setCurrency(jsonArray.getJSONObject(0).getString("curnIso"));
							} catch (Exception e) {
							}
						}


						JSONObject dataObject = jsonObject.getJSONObject(ApiKeys.information);
						goldWalletInfo.setGoldCoinBalance(dataObject.optDouble(ApiKeys.totalCoin));

						// A missing transfer charge defaults to 10 here, unlike 0 for coins.
						goldWalletInfo.setTransferCharge(jsonObject.optDouble(ApiKeys.transferCharge, 10));
						goldWalletInfo.setMaximumTransferCoinAmount(jsonObject.optLong(ApiKeys.maxTransferAmount, 100000));

						CashWalletInfo cashWalletInfo = new CashWalletInfo();
						// The gold balance is cut to a long for the cash-out view, so 12.75
						// becomes 12. The min and max limits read next are the bounds that
						// sendGoldCoinPaymentRequest checks.
						cashWalletInfo.setmMyCashBalance((long)goldWalletInfo.getGoldCoinBalance());
						cashWalletInfo.setmMyCashLimit(dataObject.optLong(ApiKeys.maxCashOutLimit));
						cashWalletInfo.setMinCashLimit(dataObject.optLong(ApiKeys.minCashOutLimit));
						goldWalletInfo.setCashWallet(cashWalletInfo);
						goldWalletInfo.setCashOutState(dataObject.optInt(ApiKeys.chargeRate));

						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showGoldBalance(goldWalletInfo);
								}
							});
						}
					}

					break;
				case 1045: {
					if (jsonObject.optBoolean(ApiKeys.success)) {
						// A new list replaces the old one on each successful reply.
						this.ruleList = new ArrayList<>();
						try {
							JSONArray jsonArray = jsonObject.getJSONArray(ApiKeys.rulesList);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject ruleObj = (JSONObject) jsonArray.get(i);
								RuleDto ruleDto = new RuleDto();
								ruleDto.setRewardType(ruleObj.optInt(ApiKeys.rewardType));
								ruleDto.setRuleItemId(ruleObj.optInt(ApiKeys.ruleItemId));

								// Reward type 1 reads the cash quantity and 2 the coin quantity;
								// any other type leaves the quantity unset.
								if (ruleDto.getRewardType() == 1) {
									ruleDto.setQuantity(ruleObj.optInt(ApiKeys.cashQuantity));
								} else if (ruleDto.getRewardType() == 2) {
									ruleDto.setQuantity(ruleObj.optInt(ApiKeys.coinQuantity));
								}

								ruleDto.setRuleName(ruleObj.optString(ApiKeys.ruleName));
								ruleDto.setRuleDescription(ruleObj.optString(ApiKeys.description2));
								ruleDto.setRuleCurr(ruleObj.optString(ApiKeys.currency));
								ruleDto.setRuleType(ruleObj.optInt(ApiKeys.ruleType));

								// Only rule item ids 1, 2, 3, 4 and 6 get an icon and are kept;
								// the style also depends on ruleType for ids 1 to 3.
								if (ruleDto.getRuleItemId() == 1) {
									ruleDto.setDrawable(R.drawable.coin_invite_friend_btn_sketch);
									if (ruleDto.getRuleType() == 1) {
										ruleDto.setColor(R.drawable.coin_invite_friend_btn_selector);
									}
								} else if (ruleDto.getRuleItemId() == 2) {
									if (ruleDto.getRuleType() == 1) {
										ruleDto.setColor(R.drawable.coin_check_in_btn_selector);
										ruleDto.setDrawable(R.drawable.daily_check_colored);
									} else if (ruleDto.getRuleType() == 2) {
										ruleDto.setDrawable(2131233207);
									}

								} else if (ruleDto.getRuleItemId() == 3) {
									ruleDto.setDrawable(R.drawable.ic_share_one_friend);
									if (ruleDto.getRuleType() == 1) {
										ruleDto.setColor(R.drawable.coin_share_friend_btn_selector);
									}
								} else if (ruleDto.getRuleItemId() == 6) {
									ruleDto.setDrawable(R.drawable.ic_ads_banner);
									ruleDto.setColor(R.drawable.view_ads_btn_selector);
								} else if(ruleDto.getRuleItemId() == 4){
									ruleDto.setDrawable(R.drawable.ring_ui_01_copy_5);
									ruleDto.setColor(R.drawable.coin_check_in_btn_selector);
								} else {
									ShareHelper.debugLog(TAG, "parseRuleList " +
											"invalid ruleItemId = " +
											ruleDto.getRuleItemId());
									// Skips the rule, so unknown items are logged and never shown.
									continue;
								}

								ruleList.add(ruleDto);
							}
						} catch (Exception e) {
							ShareHelper.printStackTrace(TAG, e);
						}


						// With no usable rules the method returns before touching the UI, so an
						// earlier list stays on screen.
						if (ruleList.size() <= 0) {
							return;
						}

						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setupRuleList();
								}
							});
						}

					}
				}
				break;

				case 1036: {
					// Cleared whatever the result, so the refer button can send again after either
					// a success or a failure.
					referralPending = false;
					if (jsonObject.optBoolean(ApiKeys.success)) {
						// Remembers that a referrer was added; the 1041 handler sets the same flag
						// when the server already reports a referenceId.
						PrefsManager.putBoolean("prefHaveAddedReferrer", true);
						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Hides the referral card once the referrer has been accepted.
									adMinerLayout.setVisibility(View.GONE);
									String message = null;
									if (jsonObject.has("mg")) {
										try {
											message = jsonObject.getString("mg");
										} catch (JSONException e) {
										}
									}

									// Falls back to the app's own string when the server sends no
									// message or an empty one.
									if (TextUtils.isEmpty(message)) {
										message = getString(R.string.miner_added);
									}
									Toast.makeText(App.getContext(), message, Toast
											.LENGTH_LONG).show();
								}
							});
						}
					} else {
						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String failureMessage = jsonObject.optString("mg");
									if (TextUtils.isEmpty(failureMessage)) {
										failureMessage = getString(R.string.please_try_later);
									}
									Toast.makeText(App.getContext(), failureMessage, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}
				break;

				case 1041: {
					if (success) {
						// Starts as allowed and is turned off below when the server already
						// reports a referrer.
						referAllowed = true;
						referralFieldEnabled = jsonObject.optBoolean(ApiKeys.addPermitted, false);
						// The referral way (default 0) and the hint text are stored in preferences
						// for other screens to read.
						PrefsManager.putInt("prefRefWay", jsonObject.optInt(ApiKeys
								.referralWay, 0));
						PrefsManager.putString("prefEditTextReferHint", jsonObject.optString("referFieldHintMsg"));

						if (jsonObject.has(ApiKeys.myReferralStatus)) {
							JSONObject object = jsonObject.getJSONObject(ApiKeys.myReferralStatus);
							long referenceId = object.optLong(ApiKeys.referenceId);
							if (referenceId != 0) { //already added reference
								referAllowed = false;
								PrefsManager.putBoolean("prefHaveAddedReferrer", true);
							}
						}

						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The referrer row is hidden on every successful reply,
									// whatever the flags say.
									referrerLayout.setVisibility(View.GONE);
									// The refer button gets a handler only when both flags are
									// true; each such reply replaces the previous handler.
									if (referAllowed && referralFieldEnabled) {
										adMinerLayout.findViewById(R.id.btn_not_now).setVisibility(View.GONE);
										adMinerLayout.findViewById(R.id.btn_refer_txt).setOnClickListener(new View
												.OnClickListener() {
											@Override
											public void onClick(View v) {

												// Trimmed input is sent only when it is non-empty
												// and no request is pending. Without contacts
												// permission the permission dialog is shown instead,
												// at most one at a time.
												String referId = referIdEdit.getText().toString().trim();
												if (!referralPending && !TextUtils.isEmpty(referId)) {
													if (PermissionUtils.check_READ_CONTACTS_Permission(App.getContext())) {
														WalletRequests.sendAddReferralRequest(referId);
														referralPending = true;
													} else if (contactPermissionDialog == null || !contactPermissionDialog.isShowing()) {
														contactPermissionDialog = DialogUtils.showContactPermission(hostActivity);
													}
												}
											}
										});
									}
								}
							});
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	@Override
	public void successPayment(final String message) {
		// Exceptions thrown while posting are swallowed.
		try {
			if (hostActivity != null) {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						if (paymentDialog != null) {
							paymentDialog.onPaymentSuccess();
						}
						// When the cash wallet forwards to chat, the success message is dropped
						// after the dialog has been closed.
						if (coinInfo != null
								&& coinInfo.getCashWallet() != null
								&& coinInfo.getCashWallet().getChatForwardUtid() > 0) {
							return;
						}
						// An empty message closes the dialogs without showing anything.
						if (!TextUtils.isEmpty(message)) {
							DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity, message, getResources()
									.getString(R.string.ok), null, false);
						}
					}
				});
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * The button listener does nothing; unlike the other dialogs, this one passes true as the last
	 * argument.
	 */
	public void insufficientDialog(final String message) {
		DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity, message, getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, true);
	}

	public void onErrorShowMessage(final String message) {
		// Progress is hidden on the calling thread before the rest is posted to the UI thread.
		hideProgressDialog();
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (paymentDialog != null) {
						paymentDialog.onPaymentSuccess();
					}
					// A null or empty message only closes the payment dialog.
					if (message != null && message.length() > 0) {
						DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity, message, getResources()
								.getString(R.string.ok), null, false);
					}
				}
			});
		}


	}
	/**
	 * 0 gives the insufficient-balance text, 1 the min/max message filled from the gold cash
	 * wallet limits, and any other value an empty message. Case 1 needs goldWalletInfo and its
	 * cash wallet, which the 3050 handler always sets together.
	 */
	public void insufficientGoldCoinAmount(int errorType) {
		final String message;
		switch (errorType) {
			case 0:
				message = getResources().getString(R.string.insuff_balance_msg);
				break;
			case 1:
				message = String.format(getResources().getString(R.string.min_max_limit_msg),
						goldWalletInfo.getCashWallet().getMinCashLimit(), goldWalletInfo.getCashWallet().getmMyCashLimit());
				break;
			default:
				message = "";
				break;
		}
		insufficientDialog(message);
	}

	@Override
	public void updatedCoinAmount(int newAmount) {
		ShareHelper.debugLog(TAG, "updatedCoinAmount = " + newAmount);

		long totalCoin;
		try {
			// Display only: with a stored total of 120, newAmount 5 shows 125. coinInfo is not
			// changed, so a later call with 3 shows 123, not 128.
			if (coinInfo != null && coinInfo.getWalletInfo() != null) {
				totalCoin = coinInfo.getWalletInfo().getmTotalCoinAmount();
				totalCoin += newAmount;
				if (totalCoinTv != null) {
					totalCoinTv.setText(totalCoin + "");
				}
			}
		} catch (Exception e) {
		}
		dailyCheckInCount = newAmount; // for later use on clicking check in.
	}

	/**
	 * Progress is hidden on the calling thread. Nothing opens until gold info is loaded, and an
	 * existing dialog is never replaced.
	 */
	public void goldCoinPaymentMethods(final ArrayList<CashoutMethod> methodList) {
		hideProgressDialog();
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if(goldWalletInfo==null)return;
						if (methodList.size() > 0) {

							if (paymentDialog == null) {
								paymentDialog = PaymentMethodDialog.getDialog(new PaymentMethodDialog.PaymentActionHost() {

									@Override
									public void send(CashoutMethod method) {
										// Gold methods skip the presenter and go through the
										// amount checks in sendGoldCoinPaymentRequest.
										sendGoldCoinPaymentRequest(method);
									}

									@Override
									public void dispose() {
										paymentDialog = null;
									}

									@Override
									public Activity getActivityContext() {
										return getActivity();
									}
								}, methodList, goldWalletInfo.getCashWallet(), true);
								paymentDialog.show();
							}
						} else {
							Toast.makeText(App.getContext(), getResources().getString(R.string.cashout_not_supported),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ShareHelper.printStackTrace(TAG, ex);
					}
				}


			});
		}
	}

	public void sendGoldCoinPaymentRequest(CashoutMethod method) {

		// Checks run only when the amount is non-zero and either negative or paired with an email,
		// mobile number or extra field. For example, 50 with all three empty does nothing, while
		// 50 with an email set goes on to the checks below.
		if (method.getAmount() != 0 && (method.getAmount() <= 0 || !TextUtils.isEmpty(method.getEmail())
                || !TextUtils.isEmpty(method.getMobileNumber())
                || !TextUtils.isEmpty(method.getExtraField()))
                ) {
			// An actual amount of 40 against a requested 50 gives the insufficient-balance dialog.
			// With limits 10 and 500, a request of 5 or 600 gives the min/max dialog; 50 is sent
			// and progress is shown.
			if (method.getActualAmount() < method.getAmount()) {
                insufficientGoldCoinAmount(0);
            } else if (method.getAmount() < goldWalletInfo.getCashWallet().getMinCashLimit() ||
                    method.getAmount() > goldWalletInfo.getCashWallet().getmMyCashLimit()) {
                insufficientGoldCoinAmount(1);
            } else {
                WalletRequestSender.forCashOutRequest(method);
                showProgress();
            }
        }
	}

}
