/*
 * Lets the user send a whole-number amount from the wallet held in a WalletCurrency to a recipient
 * chosen through ReferrerSearchActivity. The wallet comes in as an intent extra. onCreate asks the
 * server for fresh wallet data, and replies arriving through PacketQueueProcessor for the two
 * action codes in actions overwrite its fields. onClick validates the form and opens a
 * confirmation dialog. Its Yes button disables the form, starts a 20-second timer and sends the
 * transfer request, and the form comes back on the reply or, failing that, when the timer
 * finishes. View changes made while handling packets are posted with runOnUiThread.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import org.json.JSONObject;

public class RingbitTransferActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

	/**
	 * Holds the value returned by the most recent transfer request sent from the confirmation
	 * dialog.
	 */
	private        String          requestId;
	private static final String    TAG  = RingbitTransferActivity.class.getName();
	/**
	 * Passed to startActivityForResult for the recipient search; onActivityResult acts only on
	 * results carrying this code.
	 */
	public static int        REFERRER_SEARCH_REQUEST_CODE = 1014;
	private  ImageView      backIcon;
	public   TextView       titleView;
	private ImageView moreOptionIcon;

	/**
	 * Wallet state shared by display, validation and packet handling. It starts from the intent
	 * extra and is then overwritten field by field by successful 3000 and 3012 replies. onClick
	 * refuses to send while it is null.
	 */
	private WalletCurrency ringbitWalletInfo;

	private LinearLayout       mainLayout;
	private Button             sendButton;
	private TextView           chargeTextView;
	private EditText           amountInput;
	private EditText           ringIdInput;
	private ProgressBar        progressBar;
	private CountDownTimer     countDownTimer;
	private TextView           totalBalanceTextView;

	/**
	 * Registered with PacketQueueProcessor in onCreate and removed in onDestroy with this same
	 * array; onReceivedMessage switches on exactly these codes.
	 */
	private int[] actions = new int[]{3000, 3012};


	/**
	 * Without the extra the wallet stays null, which bindViews tolerates and onClick reports as
	 * can_not_process.
	 */
	private void loadWalletFromIntent() {
		if (getIntent().hasExtra("ext_cc_dto")) {
			final WalletCurrency ringbitWalletInfo = (WalletCurrency) getIntent().getSerializableExtra("ext_cc_dto");

			this.ringbitWalletInfo = ringbitWalletInfo;
		}
	}

	private void setupActionBar() {
		backIcon = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
		backIcon.setOnClickListener(this);
		titleView = findViewById(R.id.actionbar_title);
		titleView.setText(R.string.gold_coin_transfer_title);
		moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
		moreOptionIcon.setImageResource(R.drawable.ic_info_for_gold_coin_32);
		// The info icon gets its image but stays INVISIBLE, so it keeps its space in the bar
		// without being shown.
		moreOptionIcon.setVisibility(View.INVISIBLE);
	}

	private void bindViews() {
		mainLayout = (LinearLayout) findViewById(R.id.linear_main);
		sendButton = (Button) findViewById(R.id.btn_send_gold_coin);
		amountInput = (EditText) findViewById(R.id.edt_txt_transfer_amount);
		ringIdInput = findViewById(R.id.edt_txt_ringid);
		totalBalanceTextView = findViewById(R.id.total_goldcoin_tv);
		chargeTextView = findViewById(R.id.charge_text_tv);

		progressBar = (ProgressBar) findViewById(R.id.progressbar_send_goldcoin);
		progressBar.setVisibility(View.GONE);

		// A touch on the recipient field opens the user search, seeded with the field's current
		// text. Returning true consumes the event, so the field is filled from the search result
		// rather than by typing.
		ringIdInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
					Intent searchIntent = new Intent(RingbitTransferActivity.this, ReferrerSearchActivity.class);
					searchIntent.putExtra("USER_SEARCH_ONLY", true);
					searchIntent.putExtra("MY_REFERRER_UTID_SEARCH", ringIdInput.getText().toString().trim());
					startActivityForResult(searchIntent, REFERRER_SEARCH_REQUEST_CODE);
				}
				return true;
			}
		});

		// Balance and charge are filled here only when the intent supplied a wallet; otherwise
		// they appear when a successful 3000 reply arrives.
		if(ringbitWalletInfo!=null) {
			totalBalanceTextView.setText(LotteryUtils.getFormattedAmount(ringbitWalletInfo.getMaturedBalance()) + "");

			String chargeText = getString(R.string.charge_applicable_txt, LotteryUtils.getFormattedAmount(ringbitWalletInfo.getTransferCharge()) + "%");
			chargeTextView.setText(chargeText);
		}

		sendButton.setOnClickListener(this);
		mainLayout.setOnClickListener(this);

		// Re-enables the form when no response arrives in time; leaves the screen when offline.
		countDownTimer = new CountDownTimer(20000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Runs on each tick, roughly every 5 s across the 20 s. Going offline cancels the
				// timer, so onFinish never re-enables the form, and the screen closes.
				if (!NetworkUtils.isConnectedToInternet(RingbitTransferActivity.this)) {
					cancel();
					finish();
				}
			}

			@Override
			public void onFinish() {
				sendButton.setEnabled(true);
				amountInput.setEnabled(true);
				ringIdInput.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		};
	}

	private void showConfirmDialog() {
		View.OnClickListener positiveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the inputs before sending keeps the user from editing or resending
				// while the request is pending; the timer started next is the fallback that
				// re-enables them.
				sendButton.setEnabled(false);
				amountInput.setEnabled(false);
				ringIdInput.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);

				countDownTimer.start();

				final String reffererRingId = ringIdInput.getText().toString().trim();

				// The recipient is sent as the selected profile's table id, or 0 when no profile
				// came back from the search, alongside the trimmed field text.
				long userTableId = selectedProfile==null?0:selectedProfile.getUserTableId();
				// onClick already rejected fractional amounts, so the int cast loses nothing: "25"
				// parses to 25.0 and is sent as 25.
				requestId = RequestSender.sendRingbitTransferRequest((int) Double.parseDouble(amountInput.getText().toString()), reffererRingId, userTableId);
			}
		};

		// Built from the raw field texts and rendered as HTML. Yes runs positiveListener; Cancel
		// is given no listener.
		String confirmMsg = getResources().getString(R.string.send_ringbit_confirmation, amountInput.getText().toString()+"", ringIdInput.getText().toString());
		DialogUtils.showDialogWithDoubleBtnNoTitle(this, Html.fromHtml(confirmMsg),
				getResources().getString(R.string.cancel), getResources().getString(R.string.yes),
				null, positiveListener, true);
	}

	private void showInsufficientBalanceDialog() {
		String confirmMsg = getResources().getString(R.string.insufficient_ringbit_to_transfer);
		DialogUtils.showDialogWithSingleBtnNoTitle(this, confirmMsg, "", null, true);

	}

	/**
	 * A null or empty message shows nothing. Otherwise a dialog appears whose OK button closes the
	 * screen, so any non-empty reply text ends the transfer flow.
	 */
	private void showServerMessage(final String message) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (message != null && message.length() > 0) {
					View.OnClickListener btnCickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					};

					DialogUtils.showDialogWithSingleBtnNoTitle( RingbitTransferActivity.this,
							message, getResources().getString(R.string.ok), btnCickListener,
							false);
				}
			}
		});
	}

	/**
	 * On success the wallet was already updated from the 3012 reply, so the balance shown is the
	 * new matured balance. The countdown is not cancelled here; its later onFinish sets the same
	 * enabled state again.
	 */
	private void finishTransfer(final boolean isSuccess) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isSuccess) {
					amountInput.setText("");
					ringIdInput.setText("");
					totalBalanceTextView.setText(LotteryUtils.getFormattedAmount(ringbitWalletInfo.getMaturedBalance()) + "");
				}
				sendButton.setEnabled(true);
				amountInput.setEnabled(true);
				ringIdInput.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Callers open the screen through this, storing the wallet under the extra key that
	 * loadWalletFromIntent reads.
	 */
	public static void startActivity(Activity activity, WalletCurrency ringbitWalletInfo) {
		Intent intent = new Intent(activity, RingbitTransferActivity.class);
		intent.putExtra("ext_cc_dto", ringbitWalletInfo);
		activity.startActivity(intent);
	}

	/**
	 * When offline only a toast is shown, and the screen keeps the values from the intent. The
	 * 3000 branch of onReceivedMessage is the one that reads a bitWallet object and refreshes the
	 * display.
	 */
	private void sendServerRequest() {
		if (!NetworkUtils.isConnectedToInternet(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}

		WalletRequests.getBitWalletInformation();
	}

	/**
	 * Profile returned by the user search; its table id identifies the recipient in the transfer
	 * request.
	 */
	Profile selectedProfile;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == REFERRER_SEARCH_REQUEST_CODE) {
			if (data != null) {
				selectedProfile = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
				if(selectedProfile != null) {
					int displayableDigits = ServerUrls.getDisplayableDigits();
					// Only the last displayableDigits characters of the identity are shown. With
					// identity "12345678" and 6 digits, substring(8 - 6) gives "345678".
					String reffererRingId = selectedProfile.getUserIdentity().substring(selectedProfile.getUserIdentity().length() - displayableDigits);
					ringIdInput.setText(reffererRingId);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_selectionIV:
				finish();
				break;
			case R.id.btn_send_gold_coin:
				// The checks run in this order and stop at the first failure: wallet present,
				// amount entered, non-zero, whole number, within matured balance, within maximum,
				// recipient entered, network up.
				if (null == ringbitWalletInfo) {
					Toast.makeText(this, getString(R.string.can_not_process), Toast.LENGTH_SHORT).show();
					return;
				}

				if (amountInput.getText().length() < 1) {
					Toast.makeText(this, R.string.validation_msg_transfer_gold_coin_amount, Toast.LENGTH_SHORT).show();
					return;
				}

				double transferAmnt = Double.parseDouble(amountInput.getText().toString());

				if (transferAmnt == 0) {
					Toast.makeText(this, getString(R.string.transfer_zero_amount), Toast.LENGTH_SHORT).show();
					return;
				}

				// Whole-number test: 2.5 floors to 2.0, differs and is rejected; 3.0 floors to
				// itself and passes.
				if (transferAmnt != Math.floor(transferAmnt)) {
					Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return;
				}

				if (transferAmnt > ringbitWalletInfo.getMaturedBalance()) {
					showInsufficientBalanceDialog();
					return;
				}

				// The maximum comes from the intent or the latest 3000 reply. A reply without
				// mxTrnsfrAmnt stores 0, and then every positive amount fails this check.
				if (transferAmnt > ringbitWalletInfo.getMxTrnsfrAmnt()) {
					Toast.makeText(this, getString(R.string.maximum_ringbit_transfer_amount_txt, ringbitWalletInfo.getMxTrnsfrAmnt()), Toast.LENGTH_SHORT).show();
					return;
				}

				if (ringIdInput.getText().length() < 1) {
					Toast.makeText(this, R.string.validation_msg_transfer_recipant_ringid, Toast.LENGTH_SHORT).show();
					return;
				}

				if (!NetworkUtils.isConnectedToInternet(this)) {
					AppUtils.checkNetworkToast(this);
					return;
				}

				showConfirmDialog();
				break;
			case R.id.linear_main:
				AppUtils.hideKeyboardFromWindow(this, v);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringbit_transfer);
		// Registered before sendServerRequest so the wallet reply cannot arrive with no listener
		// in place.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

		// The wallet must be loaded before bindViews, which fills the balance and charge views
		// from it.
		loadWalletFromIntent();
		setupActionBar();
		bindViews();

		sendServerRequest();
	}

	@Override
	protected void onDestroy() {
		// The timer exists once bindViews has run in onCreate. Cancelling it stops onTick from
		// calling finish, and onFinish from touching views, after destruction.
		countDownTimer.cancel();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int arg0, Object arg1) {

	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jbody = packet.getJsonObject();
			int key = packet.getAction();

			// A missing success flag counts as failure.
			boolean success = jbody.optBoolean(ApiKeys.success, false);
			switch (key) {

				case 3000:
					if (success) {
						// getJSONObject throws when bitWallet is absent; the catch at the end logs
						// the exception and nothing is updated.
						JSONObject jData = jbody.getJSONObject("bitWallet");
						double availBalance = jData.optDouble("avBlnc", 0);
						double maturedBalance = jData.optDouble("mtrdBlnc", 0);

						// Charge and maximum are read from the top level of the body, not from
						// bitWallet; any missing number defaults to 0.
						double transferCharge = jbody.optDouble("trnsfrChrg", 0);
						double maximumTransferAmount = jbody.optDouble("mxTrnsfrAmnt", 0);
						double balance = jData.optDouble(ApiKeys.balanceShort, 0);

						// Creates the wallet when no intent extra supplied one, so onClick can
						// validate once this reply has arrived.
						if (ringbitWalletInfo == null) {
							ringbitWalletInfo = new WalletCurrency();
						}

						ringbitWalletInfo.setCcName(getResources().getString(R.string.ringbit));
						ringbitWalletInfo.setSymbol("RB");

						ringbitWalletInfo.setOwnedAmount(balance);
						ringbitWalletInfo.setMaturedBalance(maturedBalance);
						ringbitWalletInfo.setTransferCharge(transferCharge);
						ringbitWalletInfo.setMxTrnsfrAmnt(maximumTransferAmount);
						// availBalance is read only for this log line.
						ShareHelper.debugLog(TAG, " availBalance = "+availBalance+" balance = "+balance+" maturedBalance = "+maturedBalance+
								" maxTransferAmount = "+maximumTransferAmount+" transferCharge = "+transferCharge);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								totalBalanceTextView.setText(LotteryUtils.getFormattedAmount(ringbitWalletInfo.getMaturedBalance()) + "");
								String chargeText = getString(R.string.charge_applicable_txt, LotteryUtils.getFormattedAmount(ringbitWalletInfo.getTransferCharge()) + "%");
								chargeTextView.setText(chargeText);
							}
						});
					}
				break;

				case 3012: {
					// optString gives an empty string when mg is missing, and showServerMessage
					// then shows no dialog.
					String serverMsg = "" + jbody.optString("mg");

					if (success) {

						// A missing information object throws before finishTransfer runs, so the
						// form stays disabled until the timer's onFinish.
						JSONObject jData = jbody.getJSONObject(ApiKeys.information);

						double availBalance = jData.optDouble("avBlnc", 0);
						double maturedBalance = jData.optDouble("mtrdBlnc", 0);
						double balance = jData.optDouble(ApiKeys.balanceShort, 0);

						if (ringbitWalletInfo == null) {
							ringbitWalletInfo = new WalletCurrency();
						}

						ringbitWalletInfo.setCcName(getResources().getString(R.string.ringbit));
						ringbitWalletInfo.setSymbol("RB");

						ringbitWalletInfo.setOwnedAmount(balance);
						ringbitWalletInfo.setMaturedBalance(maturedBalance);
					}

					// Called after the wallet update so that a successful transfer shows the new
					// matured balance. The message dialog is posted to the UI thread after the
					// form reset.
					finishTransfer(success);
					showServerMessage(serverMsg);
				}
				break;
					default:
				break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}
}
