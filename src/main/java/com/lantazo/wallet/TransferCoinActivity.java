/*
 * Lets the user send a whole number of coins to a recipient chosen through ReferrerSearchActivity,
 * checked against the CoinBalance passed in the intent. The screen makes no balance request and
 * never changes goldCoinInfo after loading it. onClick validates the form. A confirmation dialog's
 * Yes disables the form, starts a 20-second timer and sends the request. A 1040 packet reply then
 * re-enables the form and shows the server's message. The selected recipient profile is kept
 * across activity recreation through the saved instance state.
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
import com.lantazo.wallet.model.CoinBalance;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class TransferCoinActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

	private        String          requestId;
	/**
	 * Passed to startActivityForResult for the user search; onActivityResult acts only on results
	 * carrying this code.
	 */
	public static  int             REQUEST_CODE = 1014;
	private  ImageView      backIcon;
	public   TextView       titleView;
	private ImageView moreOptionIcon;

	/**
	 * Balance snapshot from the intent. Nothing in this class updates it, so the limits in onClick
	 * stay those passed in at start.
	 */
	private CoinBalance goldCoinInfo;

	private LinearLayout       mainLayout;
	private Button             sendButton;
	private TextView           chargeTextView;
	private EditText           amountInput;
	private EditText           ringIdInput;
	private ProgressBar        progressBar;
	private CountDownTimer     countDownTimer;
	private TextView           totalCoinTextView;
	private TextView           giftCoinTextView;
	private TextView           myCoinTextView;

	/**
	 * Only action 1040 is handled; it is registered in onCreate and removed in onDestroy with this
	 * same array.
	 */
	private int[] actions = new int[]{1040};


	/**
	 * Without the extra goldCoinInfo stays null: the balance views are left unset and onClick
	 * refuses to send.
	 */
	private void loadCoinInfoFromIntent() {
		if (getIntent().hasExtra("GOLD_COIN_DTO")) {
			final CoinBalance goldCoinInfo = (CoinBalance) getIntent().getSerializableExtra("GOLD_COIN_DTO");

			this.goldCoinInfo = goldCoinInfo;
		}
	}

	private void setupActionBar() {
		backIcon = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
		backIcon.setOnClickListener(this);
		titleView = findViewById(R.id.actionbar_title);
		titleView.setText(R.string.gold_coin_transfer_title);
		moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
		moreOptionIcon.setImageResource(R.drawable.ic_info_for_gold_coin_32);
		moreOptionIcon.setVisibility(View.INVISIBLE);
	}

	private void bindViews() {
		totalCoinTextView = findViewById(R.id.total_coin_tv);
		giftCoinTextView = findViewById(R.id.gift_coin_tv);
		myCoinTextView = findViewById(R.id.my_coin_tv);

		mainLayout = (LinearLayout) findViewById(R.id.linear_main);
		sendButton = (Button) findViewById(R.id.btn_send_gold_coin);
		amountInput = (EditText) findViewById(R.id.edt_txt_transfer_amount);
		ringIdInput = findViewById(R.id.edt_txt_ringid);
		chargeTextView = findViewById(R.id.charge_text_tv);

		progressBar = (ProgressBar) findViewById(R.id.progressbar_send_goldcoin);
		progressBar.setVisibility(View.GONE);

		// A touch opens the user search, seeded with the current text. Returning true consumes the
		// event, so the recipient comes from the search result rather than from typing.
		ringIdInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
					Intent searchIntent = new Intent(TransferCoinActivity.this, ReferrerSearchActivity.class);
					searchIntent.putExtra("USER_SEARCH_ONLY", true);
					searchIntent.putExtra("MY_REFERRER_UTID_SEARCH", ringIdInput.getText().toString().trim());
					startActivityForResult(searchIntent, REQUEST_CODE);
				}
				return true;
			}
		});

		if(goldCoinInfo!=null) {
			// The charge line is set only for a positive charge; with 0 the view keeps whatever
			// the layout gave it.
			if(goldCoinInfo.getTransferCharge()>0) {
				String chargeText = getString(R.string.charge_applicable_txt, LotteryUtils.getFormattedAmount(goldCoinInfo.getTransferCharge()) + "%");
				chargeTextView.setText(chargeText);
			}

			// The three amounts are shown by plain string concatenation, while the charge goes
			// through the formatter.
			giftCoinTextView.setText(goldCoinInfo.getmGiftCoinAmount()+"");
			myCoinTextView.setText(goldCoinInfo.getmMyCoinAmount()+"");
			totalCoinTextView.setText(goldCoinInfo.getmTotalCoinAmount()+"");
		}

		sendButton.setOnClickListener(this);
		mainLayout.setOnClickListener(this);

		// Re-enables the form when no response arrives in time; leaves the screen when offline.
		countDownTimer = new CountDownTimer(20000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Checked on each tick, roughly every 5 s across the 20 s. When offline the timer
				// is cancelled, so onFinish never runs, and the screen closes.
				if (!NetworkUtils.isConnectedToInternet(TransferCoinActivity.this)) {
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
				sendButton.setEnabled(false);
				amountInput.setEnabled(false);
				ringIdInput.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);

				countDownTimer.start();

				// The request carries only the amount and the selected profile's table id, 0 when
				// no profile was chosen. The field text appears only in the confirmation message.
				long userTableId = selectedProfile==null?0:selectedProfile.getUserTableId();
				// onClick rejected fractions, so the cast keeps the value: "40" is sent as 40.
				requestId = WalletRequests.sendCoinTransferRequest((int) Double.parseDouble(amountInput.getText().toString()),userTableId);
			}
		};

		// Rendered as HTML from the raw field texts. Yes runs positiveListener; Cancel is given no
		// listener.
		String confirmMsg = getResources().getString(R.string.send_coin_confirmation, amountInput.getText().toString()+"", ringIdInput.getText().toString());
		DialogUtils.showDialogWithDoubleBtnNoTitle(this, Html.fromHtml(confirmMsg),
				getResources().getString(R.string.cancel), getResources().getString(R.string.yes),
				null, positiveListener, true);
	}

	private void showInsufficientBalanceDialog() {
		String confirmMsg = getResources().getString(R.string.insufficient_coin_balance_to_transfer);
		DialogUtils.showDialogWithSingleBtnNoTitle(this, confirmMsg, "", null, true);

	}

	/**
	 * A null or empty message shows nothing; otherwise the dialog's OK button closes the screen.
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

					DialogUtils.showDialogWithSingleBtnNoTitle( TransferCoinActivity.this,
							message, getResources().getString(R.string.ok), btnCickListener,
							false);
				}
			}
		});
	}

	/**
	 * On success both fields are cleared; in every case the controls come back. The countdown is
	 * not cancelled, so its later onFinish sets the same state again.
	 */
	private void resetForm(final boolean isSuccess) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isSuccess) {
					amountInput.setText("");
					ringIdInput.setText("");
				}
				sendButton.setEnabled(true);
				amountInput.setEnabled(true);
				ringIdInput.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Callers open the screen through this, storing the balance under the extra key that
	 * loadCoinInfoFromIntent reads.
	 */
	public static void startActivity(Activity activity, CoinBalance goldCoinInfo) {
		Intent intent = new Intent(activity, TransferCoinActivity.class);
		intent.putExtra("GOLD_COIN_DTO", goldCoinInfo);
		activity.startActivity(intent);
	}



	Profile selectedProfile;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			if (data != null) {
				selectedProfile = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
				if(selectedProfile != null) {
					int displayableDigits = ServerUrls.getDisplayableDigits();
					// Only the last displayableDigits characters are shown. With identity
					// "12345678" and 6 digits, substring(8 - 6) gives "345678".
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
				// The checks run in this order and stop at the first failure: balance present,
				// amount entered, positive, whole number, within total, within maximum, recipient
				// entered, network up.
				if (null == goldCoinInfo) {
					Toast.makeText(this, getString(R.string.can_not_process), Toast.LENGTH_SHORT).show();
					return;
				}

				if (amountInput.getText().length() < 1) {
					Toast.makeText(this, R.string.validation_msg_transfer_gold_coin_amount, Toast.LENGTH_SHORT).show();
					return;
				}

				double transferAmnt = Double.parseDouble(amountInput.getText().toString());

				// Zero and negatives are both rejected here, so -3 stops at this check before the
				// whole-number test.
				if (transferAmnt <= 0) {
					Toast.makeText(this, getString(R.string.transfer_zero_amount), Toast.LENGTH_SHORT).show();
					return;
				}

				// 2.5 floors to 2.0, differs and is rejected; 3.0 passes.
				if (transferAmnt != Math.floor(transferAmnt)) {
					Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return;
				}

				// Checked against the total coin amount, not against the gift or own amounts
				// separately. With a total of 50, 45 passes and 55 opens the insufficient-balance
				// dialog.
				if (transferAmnt > goldCoinInfo.getmTotalCoinAmount()) {
					showInsufficientBalanceDialog();
					return;
				}

				// A maximum of 0 in the snapshot makes every positive amount fail here.
				if (transferAmnt > goldCoinInfo.getMaximumTransferCoinAmount()) {
					Toast.makeText(this, getString(R.string.maximum_coin_transfer_amount_txt, goldCoinInfo.getMaximumTransferCoinAmount()), Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_transfer_coin);
		// Restores the profile that onSaveInstanceState stored, so the recipient's table id
		// survives recreation of the activity.
		if (savedInstanceState != null) {
			selectedProfile = (Profile) savedInstanceState.getSerializable("USER_SEARCH_PROFILE");
		}
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

		loadCoinInfoFromIntent();
		setupActionBar();
		bindViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("USER_SEARCH_PROFILE", selectedProfile);
	}

	@Override
	protected void onDestroy() {
		// Stops onTick from calling finish, and onFinish from touching views, after destruction.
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

			// A missing success flag counts as failure, so resetForm keeps the entered values.
			boolean success = jbody.optBoolean(ApiKeys.success, false);
			switch (key) {
				case 1040: {
					// optString gives an empty string when mg is missing, and showServerMessage
					// then shows no dialog.
					String serverMsg = "" + jbody.optString("mg");

					// Both calls post to the UI thread, so the form is reset before the message
					// dialog appears.
					resetForm(success);
					showServerMessage(serverMsg);
				}
				break;
					default:
				break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace("TransferGoldCoinActivity", e);
		}
	}
}
