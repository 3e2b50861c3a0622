/*
 * Collects a whole-number gold coin amount and a recipient, checks them against the wallet info
 * passed in the launching intent, and after a confirmation dialog sends a transfer through
 * WalletRequestSender. Tapping the recipient field opens ReferrerSearchActivity, and the Profile
 * it returns supplies the user table id sent with the transfer. The activity listens for the two
 * response actions from onCreate until onDestroy. A balance update refreshes the shown total, and
 * a transfer result unlocks the inputs and shows the server message, whose OK closes the screen.
 * While a request is pending the inputs stay locked under a 20-second timer.
 */
package com.lantazo.walletgold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.ReferrerSearchActivity;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

/**
 * <p>
 * This activity class will provide convenient way to make transfer of GoldCoins user
 * might have as per user ask
 */

public class TransferGoldCoinActivity extends LocalizedActivity implements OnClickListener, PacketListener {

    /**
     * Request code passed to startActivityForResult for the recipient search and matched again in
     * onActivityResult; it is public, static and not final.
     */
    public static int referrerSearchRequestCode = 1014;

    private ImageView backImageView;
    public TextView titleTextView;
    private ImageView moreOptionImageView;

    private LinearLayout mainLayout;
    private Button sendGoldCoinButton;

    private EditText amountEditText, ringIdEditText;
    private TextView totalGoldCoinTextView, chargeTextView;
    private ProgressBar progressBar;

    // 3050: balance update, 3065: transfer result
    private int[] responseActions = {3050, 3065};
    /**
     * Wallet snapshot read from the launching intent; when the extra is absent it stays null and
     * the send button only shows a "can not process" toast. Action 3050 writes the new balance
     * into it.
     */
    private GoldWalletInfo goldCoinDto;
    /**
     * Holds the id returned by the latest sendGoldCoinTransferRequest call.
     */
    private String transferRequestId;

    /**
     * Created once in setupViews and started again on each confirmed transfer; onDestroy cancels
     * it so its callbacks do not reach a destroyed activity.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set from the search result; while it is null the transfer is sent with user table id 0.
     */
    Profile recipientProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_gold_coin);

        // Listening starts before the views are set up and is removed in onDestroy with the same
        // array instance.
        PacketQueueProcessor.getInstance().addActionReceiveListener(responseActions, this);
        // Must run before setupViews, which fills the balance and charge texts only when
        // goldCoinDto is already set.
        this.readIntentExtras();
        this.setupActionBar();
        this.setupViews();

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(responseActions, this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // startActivity(Activity, GoldWalletInfo) puts the wallet info under this same key.
        if (intent.hasExtra("GOLD_COIN_DTO")) {
            goldCoinDto = (GoldWalletInfo) intent.getSerializableExtra("GOLD_COIN_DTO");
        }
    }

    private void setupActionBar() {
        backImageView = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);

        titleTextView = (TextView) findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.send_gift);

        moreOptionImageView = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionImageView.setImageResource(R.drawable.ic_info_outline_white_24px);
        // The icon is set but kept INVISIBLE, so it still takes its layout space.
        moreOptionImageView.setVisibility(View.INVISIBLE);
    }

    private void setupViews() {
        mainLayout = findViewById(R.id.linear_main);
        sendGoldCoinButton = findViewById(R.id.btn_send_gold_coin);

        amountEditText = findViewById(R.id.edt_txt_transfer_amount);
        ringIdEditText = findViewById(R.id.edt_txt_ringid);

        totalGoldCoinTextView = findViewById(R.id.total_goldcoin_tv);
        chargeTextView = findViewById(R.id.charge_text_tv);

        progressBar = findViewById(R.id.progressbar_send_goldcoin);
        progressBar.setVisibility(View.GONE);

        // A touch listener is used instead of a click listener. Each ACTION_UP opens the search
        // screen, prefilled with the trimmed current text. Returning true consumes every touch, so
        // the field does not take focus or open the keyboard from touches, and the recipient comes
        // only from search.
        ringIdEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    Intent intent = new Intent(TransferGoldCoinActivity.this, ReferrerSearchActivity.class);
                    intent.putExtra("USER_SEARCH_ONLY", true);
                    intent.putExtra("MY_REFERRER_UTID_SEARCH", ringIdEditText.getText().toString().trim());
                    startActivityForResult(intent, referrerSearchRequestCode);
                }
                return true;
            }
        });

        if (goldCoinDto != null) {
            // The empty-string prefix turns the formatted balance into a String for setText.
            totalGoldCoinTextView.setText("" + LotteryUtils.getFormattedAmount(goldCoinDto.getGoldCoinBalance()));
            // A percent sign is appended to the formatted charge, and the result is inserted into
            // the charge_applicable_txt template.
            String transferCharge = LotteryUtils.getFormattedAmount(goldCoinDto.getTransferCharge()) + "%";
            String goldChargeText = getString(R.string.charge_applicable_txt, transferCharge);
            chargeTextView.setText(goldChargeText);
        }

        sendGoldCoinButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);

        // A 20-second window with a tick every 5 seconds, the first tick coming right at start. A
        // tick that finds the device offline stops the timer and closes the screen. If the timer
        // runs out, it unlocks the inputs that the confirm handler disabled.
        countDownTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(TransferGoldCoinActivity.this)) {
                    cancel();
                    TransferGoldCoinActivity.this.finish();
                }
            }

            @Override
            public void onFinish() {
                // A transfer result does not cancel the timer, so this also runs 20 seconds after
                // each confirmed send and repeats the unlock that restoreInputs already did.
                sendGoldCoinButton.setEnabled(true);
                amountEditText.setEnabled(true);
                ringIdEditText.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        };


    }

    /**
     * Reached only after every check in onClick passes; the Yes listener reads the field values
     * again at the moment it is pressed.
     */
    private void showConfirmDialog() {
        View.OnClickListener forYesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are locked and the timer started before sending. A second tap cannot
                // send again until restoreInputs or the timer's onFinish re-enables them.
                sendGoldCoinButton.setEnabled(false);
                amountEditText.setEnabled(false);
                ringIdEditText.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                countDownTimer.start();

                String recipientRingID = ringIdEditText.getText().toString().trim();
                long utID = (recipientProfile == null ? 0 : recipientProfile.getUserTableId());

                // The amount is parsed as a double and cast to int. onClick has already rejected
                // fractions, so "25.0" is sent as 25.
                transferRequestId = WalletRequestSender.sendGoldCoinTransferRequest((int) Double.parseDouble(amountEditText.getText().toString()), recipientRingID, utID);
            }
        };

        // Amount and recipient are inserted into the format resource, and the result is rendered
        // as HTML so markup in the resource shows as styled text.
        Spanned transferConfirmationText = Html.fromHtml(
                getResources().getString(R.string.send_gold_coin_confirmation,
                        ("" + amountEditText.getText().toString()), ringIdEditText.getText().toString()));

        // Cancel gets a null listener, so only Yes triggers the send.
        DialogUtils.showDialogWithDoubleBtnNoTitle(
                TransferGoldCoinActivity.this,
                transferConfirmationText,
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.yes),
                null, forYesListener, true
        );
    }

    private void showInsufficientBalanceDialog() {
        // Shown when the requested amount is larger than the balance held in goldCoinDto.
        DialogUtils.showDialogWithSingleBtnNoTitle(TransferGoldCoinActivity.this,
                getResources().getString(R.string.insufficient_goldcoin_balance_to_transfer), "", null, true);
    }

    /**
     * Posted to the UI thread because onReceivedMessage calls it. A null or empty message shows
     * nothing; otherwise the dialog's OK button closes the activity.
     */
    private void showErrorDialog(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null && message.length() > 0) {
                    View.OnClickListener okButtonListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TransferGoldCoinActivity.this.finish();
                        }
                    };

                    DialogUtils.showDialogWithSingleBtnNoTitle(
                            TransferGoldCoinActivity.this,
                            message, getResources().getString(R.string.ok),
                            okButtonListener, false);
                }
            }
        });

    }

    /**
     * When wholeReset is true (after a successful transfer) both fields are cleared. On failure
     * the entered values stay for a retry. Either way the inputs are unlocked on the UI thread,
     * because the packet callback is the caller.
     */
    private void restoreInputs(final boolean wholeReset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wholeReset) {
                    amountEditText.setText("");
                    ringIdEditText.setText("");
                }

                sendGoldCoinButton.setEnabled(true);
                amountEditText.setEnabled(true);
                ringIdEditText.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Stores the wallet info under the key that readIntentExtras looks for, so a screen opened
     * this way has a balance to check against.
     */
    public static void startActivity(Activity context, GoldWalletInfo goldWalletInfo) {
        Intent intent = new Intent(context, TransferGoldCoinActivity.class);
        intent.putExtra("GOLD_COIN_DTO", goldWalletInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled searches and other request codes are ignored. recipientProfile is assigned
        // inside the condition, so a result without the profile extra sets it back to null.
        if (resultCode == RESULT_OK && requestCode == referrerSearchRequestCode) {

            if (data == null)
                return;

            if ((recipientProfile = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE")) == null) {
                return;
            }

            // Only the trailing digits are shown. For example, if getDisplayableDigits() returns 8
            // and the identity is "2110012345678", substring(5) puts "12345678" in the field.
            int length = ServerUrls.getDisplayableDigits();
            String ringID = recipientProfile.getUserIdentity();
            String lastDigit = ringID.substring(ringID.length() - length);
            ringIdEditText.setText(lastDigit);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_send_gold_coin:
                if (goldCoinDto == null) {
                    Toast.makeText(TransferGoldCoinActivity.this, getString(R.string.can_not_process), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The checks run in this order: wallet info, empty amount, zero, whole, balance,
                // maximum, recipient, network. The first failure shows its message and stops.
                if (amountEditText.getText().length() < 1) {
                    Toast.makeText(TransferGoldCoinActivity.this, R.string.validation_msg_transfer_gold_coin_amount, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Parsed as a double so that a fractional entry such as 2.5 reaches the
                // whole-number check below.
                double given = Double.parseDouble(amountEditText.getText().toString());

                if (given == 0) {
                    Toast.makeText(TransferGoldCoinActivity.this, getString(R.string.transfer_zero_amount), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 2.5 differs from its floor 2.0 and is rejected; 3.0 equals its floor and passes.
                if (given != Math.floor(given)) {
                    Toast.makeText(TransferGoldCoinActivity.this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Balance is checked before the maximum, so an amount above both shows the
                // insufficient-balance dialog, not the maximum toast.
                if (given > goldCoinDto.getGoldCoinBalance()) {
                    showInsufficientBalanceDialog();
                    return;
                }

                if (given > goldCoinDto.getMaximumTransferCoinAmount()) {
                    Toast.makeText(TransferGoldCoinActivity.this,
                            getString(R.string.maximum_coin_transfer_amount_txt, goldCoinDto.getMaximumTransferCoinAmount()),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ringIdEditText.getText().length() < 1) {
                    Toast.makeText(TransferGoldCoinActivity.this, R.string.validation_msg_transfer_recipant_ringid, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Connectivity is checked last, just before the confirmation dialog.
                if (!NetworkUtils.isConnectedToInternet(TransferGoldCoinActivity.this)) {
                    AppUtils.checkNetworkToast(TransferGoldCoinActivity.this);
                    return;
                }

                showConfirmDialog();

                break;

            case R.id.linear_main:
                // Tapping the background hides the soft keyboard.
                AppUtils.hideKeyboardFromWindow(this, v);
                break;

            default:
                break;
        }

    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {

            JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            // A missing success flag counts as failure.
            boolean success = object.optBoolean(ApiKeys.success, false);

            switch (action) {

                case 3050:
                    if (success) {

                        JSONObject information = object.getJSONObject(ApiKeys.information);
                        // Only the balance is updated. optDouble gives NaN when totalCoin is
                        // missing.
                        goldCoinDto.setGoldCoinBalance(information.optDouble(ApiKeys.totalCoin));
                        // The text change is posted to the UI thread because this runs in the
                        // packet callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                totalGoldCoinTextView.setText("" + LotteryUtils.getFormattedAmount(goldCoinDto.getGoldCoinBalance()));

                            }
                        });

                    }
                    break;

                case 3065:

                    // optString returns "" when "mg" is absent, and showErrorDialog then shows
                    // nothing; appending "" changes nothing.
                    String message = object.optString("mg") + "";

                    // Success clears the fields; failure keeps them. In both cases the inputs are
                    // unlocked before the message dialog appears.
                    restoreInputs(success);
                    showErrorDialog(message);

                    break;


            }

        } catch (Exception e) {
            // Any error while handling a packet is logged and dropped. After such an error on a
            // transfer result, the inputs stay locked until the timer's onFinish.
            ShareHelper.printStackTrace("TransferGoldCoinActivity", e);
        }

    }

    /**
     * Local data events are not used by this screen.
     */
    @Override
    public void onLocalDataReceived(int action, Object extras) {


    }
}
