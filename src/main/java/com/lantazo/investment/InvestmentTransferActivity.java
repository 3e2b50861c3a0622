/*
 * Lets the user transfer whole units of an investment to another user. onCreate registers for
 * actions 535 and 538, reads the Investment passed by startActivity, builds the views and asks for
 * fresh details; a 535 reply replaces the investment and refreshes the balance. The recipient is
 * picked in ReferrerSearchActivity and returned as a Profile. onClick validates the amount and
 * recipient, a confirmation dialog locks the inputs, starts a 20-second timer and sends the
 * transfer. A 538 reply shows the server message and closes the screen on success; otherwise the
 * inputs are unlocked through the timer's onFinish.
 */
package com.lantazo.investment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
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
import com.lantazo.investment.model.Investment;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.ReferrerSearchActivity;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class InvestmentTransferActivity extends LocalizedActivity implements View.OnClickListener, PacketListener
{
    /**
     * Request code for the recipient search, matched in onActivityResult.
     */
    public static int requestCode = 1014;
    private Button btnSend;
    private EditText amountField;
    private EditText ringIdField;
    private TextView totalTv;
    private TextView chargeTv;
    private ProgressBar progressBar;

    private LinearLayout mainLayout;

    private Investment investmentDto;
    private CountDownTimer timer;

    private ImageView backIv;
    public TextView titleTv;
    private ImageView moreOptionIv;
    /**
     * Set from the search result; while null, the transfer is sent with user table id 0.
     */
    Profile recipientProfile;

    /**
     * Action codes for the details reply (535) and the transfer reply (538); the same array is
     * used to register and unregister.
     */
    private int[] actions = {535, 538};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_transfer);

        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

        // Must run before initViews, which fills the balance and charge from investmentDto.
        readIntentData();
        initActionBar();
        initViews();

        requestInvestmentDetails();
    }

    @Override
    protected void onDestroy()
    {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        // The timer is created in initViews, so it exists once onCreate has completed.
        timer.cancel();
        super.onDestroy();
    }

    private void readIntentData()
    {
        // The key must match the extra written by startActivity.
        if (getIntent().hasExtra("INVESTMENT_DTO"))
        {
            investmentDto = (Investment) getIntent().getSerializableExtra("INVESTMENT_DTO");
        }
    }

    private void initActionBar()
    {
        backIv = findViewById(R.id.actionbar_back_selectionIV);
        backIv.setOnClickListener(this);

        titleTv = findViewById(R.id.actionbar_title);
        titleTv.setText(R.string.gold_coin_transfer_title);

        moreOptionIv = findViewById(R.id.walletMoreOptionIV);
        moreOptionIv.setImageResource(R.drawable.imageview_selector_wallet_gold_coin_transfer_history);
        // INVISIBLE rather than GONE, so the icon keeps its space in the action bar.
        moreOptionIv.setVisibility(View.INVISIBLE);
    }

    private void initViews()
    {
        mainLayout = findViewById(R.id.linear_main);
        btnSend = findViewById(R.id.btn_send_investment);
        amountField = findViewById(R.id.edt_txt_transfer_amount);
        ringIdField = findViewById(R.id.edt_txt_ringid);
        totalTv = findViewById(R.id.total_goldcoin_tv);
        chargeTv = findViewById(R.id.charge_text_tv);
        progressBar = findViewById(R.id.progressbar_send_goldcoin);
        progressBar.setVisibility(View.GONE);

        ringIdField.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Action 1 is MotionEvent.ACTION_UP, so the search opens on release, seeded with
                // the current field text; returning true consumes every touch, so the field itself
                // never gets a cursor or keyboard.
                if (1 == event.getAction())
                {
                    Intent intent = new Intent(InvestmentTransferActivity.this, ReferrerSearchActivity.class);
                    intent.putExtra("USER_SEARCH_ONLY", true);
                    intent.putExtra("MY_REFERRER_UTID_SEARCH", ringIdField.getText().toString().trim());
                    startActivityForResult(intent, requestCode);
                }
                return true;
            }
        });

        if (investmentDto != null)
        {
            totalTv.setText("" + LotteryUtils.getFormattedAmount(investmentDto.getCurrentBalance()));
            // The formatted charge gets a percent sign appended, so a charge of 1.5 appears as the
            // formatted 1.5 followed by "%".
            String charge = getString(R.string.charge_applicable_txt, LotteryUtils.getFormattedAmount(investmentDto.getTransferCharge()) + "%");
            chargeTv.setText(charge);
        }

        btnSend.setOnClickListener(this);
        mainLayout.setOnClickListener(this);

        // Runs for 20000 ms and ticks about every 5000 ms: going offline while waiting closes the
        // screen, and onFinish unlocks the inputs on timeout or when called directly after a
        // failed reply.
        timer = new CountDownTimer(20000, 5000)
        {
            @Override
            public void onTick(long l)
            {
                if (!NetworkUtils.isConnectedToInternet(InvestmentTransferActivity.this))
                {
                    cancel();
                    finish();
                }
            }

            @Override
            public void onFinish()
            {
                btnSend.setEnabled(true);
                amountField.setEnabled(true);
                ringIdField.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    private void requestInvestmentDetails()
    {
        // When offline, no request is made and the screen keeps the values from the intent.
        if (!NetworkUtils.isConnectedToInternet(this))
        {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequestSender.getInvestmentDetailsRequest();
    }

    private void sendTransfer(long toUserTableId, int goldCoins, int convType)
    {
        if (!NetworkUtils.isConnectedToInternet(App.getContext()))
        {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // investmentDto is non-null here because onClick rejects a null investment before the
        // confirmation dialog can open.
        WalletRequestSender.sendTransferInvestment(investmentDto.getProductInfo().getProductId(), toUserTableId, goldCoins, convType);
    }

    private void showConfirmDialog()
    {
        View.OnClickListener onSendListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                btnSend.setEnabled(false);
                amountField.setEnabled(false);
                ringIdField.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Inputs are locked and the timer started before sending, so a second tap cannot
                // send twice; if sendTransfer returns early because the device is offline, the
                // timer's first tick closes the screen.
                timer.start();
                String recipant = ringIdField.getText().toString().trim();

                Profile chatProfile = recipientProfile;
                long toUserTableId = chatProfile == null ? 0 : chatProfile.getUserTableId();
                // The amount is truncated to int, which is lossless because onClick already
                // rejected fractions, so "25.0" sends 25.
                sendTransfer(toUserTableId, (int) Double.parseDouble(amountField.getText().toString()), 3);
            }
        };

        // The confirmation text is built from the raw field texts; the cancel button gets a null
        // listener, and only the yes button sends.
        DialogUtils.showDialogWithDoubleBtnNoTitle
                (
                        this,
                        Html.fromHtml(getResources().getString(R.string.send_investment_confirmation, "" + amountField.getText().toString(), ringIdField.getText().toString())),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.yes),
                        null, onSendListener, true
                );
    }

    private void showInsufficientBalanceDialog()
    {
        DialogUtils.showDialogWithSingleBtnNoTitle
                (
                        this,
                        getResources().getString(R.string.insufficient_investment_balance_to_transfer),
                        "", null, true
                );
    }

    public static void startActivity(Activity activity, Investment investment)
    {
        Intent intent = new Intent(activity, InvestmentTransferActivity.class);
        intent.putExtra("INVESTMENT_DTO", investment);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == InvestmentTransferActivity.requestCode && data != null)
            {
                recipientProfile = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
                Profile chatProfile = recipientProfile;
                if (chatProfile != null)
                {
                    int limit = ServerUrls.getDisplayableDigits();
                    // Shows only the last N characters of the identity, N coming from
                    // ServerUrls.getDisplayableDigits; a 10-character identity with N of 8 shows
                    // its last 8 characters.
                    String recipantId = chatProfile.getUserIdentity().substring(chatProfile.getUserIdentity().length() - limit);
                    ringIdField.setText(recipantId);
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.actionbar_back_selectionIV:

                this.finish();
                break;

            case R.id.btn_send_investment:

                // Checks run in this order and stop at the first failure: details loaded, amount
                // entered, amount non-zero and whole, within balance, within the maximum transfer,
                // recipient set, network up.
                if (investmentDto == null)
                {
                    Toast.makeText(this, getString(R.string.can_not_process), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (amountField.getText().length() < 1)
                {
                    Toast.makeText(this, R.string.validation_msg_transfer_gold_coin_amount, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The entered text is parsed once here; the later checks all compare this double.
                double amount = Double.parseDouble(amountField.getText().toString());

                if (amount == 0)
                {
                    Toast.makeText(this, getString(R.string.transfer_zero_amount), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rejects fractional amounts: 12.5 differs from its floor of 12 and is refused,
                // while 12.0 passes.
                if (amount != Math.floor(amount))
                {
                    Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checked against the balance before the maximum, so a balance of 100 and an
                // amount of 150 shows the insufficient balance dialog rather than the maximum
                // toast.
                if (amount > investmentDto.getCurrentBalance())
                {
                    showInsufficientBalanceDialog();
                    return;
                }

                if (amount > investmentDto.getMxTrnsfrAmnt())
                {
                    Toast.makeText(this, getString(R.string.maximum_ringbit_transfer_amount_txt, investmentDto.getMxTrnsfrAmnt()), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ringIdField.getText().length() < 1)
                {
                    Toast.makeText(this, R.string.validation_msg_transfer_recipant_ringid, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!NetworkUtils.isConnectedToInternet(this))
                {
                    AppUtils.checkNetworkToast(this);
                    return;
                }

                showConfirmDialog();

                break;

            case R.id.linear_main:
                // Tapping the background hides the soft keyboard.
                AppUtils.hideKeyboardFromWindow(this, view);

                break;
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o)
    {

    }

    @Override
    public void onReceivedMessage(Packet packet)
    {
        try
        {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without the success key counts as a failure.
            final boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            String message;
            switch (action)
            {
                case 535:
                    if (!success)
                        return;
                    // Replaces the investment from the intent with the freshly parsed one; only
                    // the balance text is refreshed on the UI thread, the charge text stays as
                    // first set.
                    investmentDto = Investment.parseInvestmentDTO(jsonObject);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            totalTv.setText("" + LotteryUtils.getFormattedAmount(investmentDto.getCurrentBalance()));
                        }
                    });
                    break;
                case 538:
                    // The transfer reply's message comes from "mg" and its outcome from "sucs",
                    // not from the success key read above.
                    message = jsonObject.optString("mg");
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (!TextUtils.isEmpty(message))
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            // The timer is cancelled first so it cannot fire later; on failure
                            // onFinish is called directly to unlock the inputs without waiting for
                            // the timeout.
                            timer.cancel();
                            if (jsonObject.optBoolean("sucs"))
                                InvestmentTransferActivity.this.finish();
                            else
                                timer.onFinish();
                        }
                    });
                    break;
            }
        }
        catch (Exception e)
        {
            // Any exception while handling a reply is only logged, so the inputs stay locked until
            // the timer unlocks them.
            ShareHelper.printStackTrace("InvestmentTransferActivity", e);
        }
    }
}
