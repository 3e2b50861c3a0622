/*
 * Shows the user's gold coin balance with buy, transfer and cash-out buttons. A wallet info
 * request is sent in onCreate and again in every onResume, so a fresh launch sends it twice. The
 * 3050 reply is parsed into a new GoldWalletInfo with a nested CashWalletInfo and stored in
 * walletInfo, and the balance text is updated on the UI thread. walletInfo is shared with the
 * click handlers: buy needs it loaded, and transfer passes on whatever it currently holds. A
 * 20-second timer hides the progress bar when no reply arrives.
 */
package com.lantazo.communitywork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.walletgold.TransferGoldCoinActivity;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlyGoldCoinActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {


    private static final String TAG = ComWoWorkListActivity.class.getSimpleName();
    /**
     * Only wallet info replies, action 3050, are delivered to this screen.
     */
    private int[] actionIds = new int[]{3050};

    private ImageView backIcon;
    private TextView titleText;
    private TextView balanceText;
    private LinearLayout buyButton;
    private LinearLayout transferButton;
    private LinearLayout cashoutButton;
    private ProgressDialog progressDialog;
    /**
     * Replaced by a new object on each successful 3050 reply; the buy and transfer handlers read
     * it.
     */
    private GoldWalletInfo walletInfo;
    private ProgressBar progressBar;
    private CountDownTimer loadingTimer;

    private void hideProgress() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // Cancelling stops the timer's onFinish from hiding the bar again later;
                // loadingTimer must already exist from initViews.
                loadingTimer.cancel();
            }
        });
    }

    private void dismissDialog() {
        // Dismisses only a showing dialog and then clears the reference; any exception from
        // dismissing is ignored.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        } catch (Exception e) {
        }
    }

    private void initActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.gold_coin);
    }

    private void initViews() {
        cashoutButton = findViewById(R.id.btn_cashout);
        balanceText = findViewById(R.id.txt_balance);
        buyButton = findViewById(R.id.btn_buy);
        transferButton = findViewById(R.id.btn_transfer);
        progressBar = findViewById(R.id.progressbar);

        transferButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        cashoutButton.setOnClickListener(this);


        // hides the progress bar if no response arrives within 20 seconds
        loadingTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Runs only when hideProgress did not cancel the timer within the 20 seconds.
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OnlyGoldCoinActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_buy:
                // Buy checks connectivity first; transfer and cash-out do not.
                if (!NetworkUtils.isConnectedToInternet(OnlyGoldCoinActivity.this)) {
                    Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tapping buy does nothing until a successful reply has filled walletInfo; the
                // current balance is passed to the payment screen.
                if (walletInfo != null) {
                    WalletPaymentGatewayActivity.startActivityGoldCoin(this, walletInfo.getGoldCoinBalance(), false, false);
                }
                break;
            case R.id.btn_cashout:
                // Cash-out only shows a one-button notice, with no request sent.
                DialogUtils.showDialogWithSingleBtnNoTitle(OnlyGoldCoinActivity.this, App.getContext().getString(R.string.coming_soon), getResources().getString(R.string.ok), null, true);
                break;
            case R.id.btn_transfer:
                // Passes walletInfo as it currently stands, which before the first successful
                // reply is still unset.
                TransferGoldCoinActivity.startActivity(this, walletInfo);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_gold_coin);
        // Listener registered before any request goes out so the 3050 reply is received.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        initViews();

        sendServerRequest();

    }

    @Override
    public void onDestroy() {
        // Notifies listeners of local action 4158, with no payload, as this screen closes and
        // before it unregisters itself.
        PacketQueueProcessor.getInstance().notifyDataReceiveListener(4158, null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        // Cancels the timer so its onFinish does not touch this screen's views after destroy.
        hideProgress();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int pckt_action = packet.getAction();

            switch (pckt_action) {
                case 3050:
                    hideProgress();
                    // A reply missing the success key is treated as failure and changes nothing.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        walletInfo = new GoldWalletInfo();
                        // getJSONArray throws when "rate" is absent; the outer catch then logs it
                        // and skips the balance update, but walletInfo has already been replaced
                        // by the new object.
                        JSONArray goldCoinJsonArray = jsonObject.getJSONArray("rate");
                        if (goldCoinJsonArray.length() > 0) {
                            // A malformed first rate entry only leaves value and currency unset;
                            // parsing of the rest continues.
                            try {
                                walletInfo.setGoldCoinValue(goldCoinJsonArray.getJSONObject(0).getDouble("val"));
                                walletInfo.setCurrency(goldCoinJsonArray.getJSONObject(0).getString("curnIso"));
                            } catch (Exception e) {
                            }
                        }
                        // The information object is required; if it is missing, getJSONObject
                        // throws and the outer catch ends handling here.
                        JSONObject jsonObjectInfo = jsonObject.getJSONObject(ApiKeys.information);

                        walletInfo.setGoldCoinBalance(jsonObjectInfo.optDouble(ApiKeys.totalCoin));

                        // The transfer charge is 10 when the reply omits it.
                        double transferCharge = jsonObject.optDouble(ApiKeys.transferCharge, 10);
                        walletInfo.setTransferCharge(transferCharge);


                        CashWalletInfo cashWalletInfo = new CashWalletInfo();

                        // The cast drops the fraction, so a balance of 12.75 is stored as 12 in
                        // the cash wallet.
                        cashWalletInfo.setmMyCashBalance((long) (walletInfo.getGoldCoinBalance()));
                        cashWalletInfo.setmMyCashLimit(jsonObjectInfo.optLong(ApiKeys.maxCashOutLimit));
                        cashWalletInfo.setMinCashLimit(jsonObjectInfo.optLong(ApiKeys.minCashOutLimit));

                        walletInfo.setCashWallet(cashWalletInfo);
                        // The cash-out state is read from the chargeRate key of the information
                        // object.
                        walletInfo.setCashOutState(jsonObjectInfo.optInt(ApiKeys.chargeRate));

                        // View changes are posted to the UI thread; the null check reads the field
                        // at run time, when it may point to a newer reply.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (walletInfo != null) {
                                    balanceText.setText(LotteryUtils.getFormattedAmount(walletInfo.getGoldCoinBalance()));
                                }
                            }
                        });
                    }
                    break;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance every time the screen comes back, for example after returning from
        // the buy or transfer screens.
        sendServerRequest();
    }

    public void sendServerRequest() {
        // Offline: a toast is shown and neither the progress bar nor the timer starts.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The reply arrives later as action 3050 in onReceivedMessage.
        WalletRequestSender.sendWalletInfoRequest();
        progressBar.setVisibility(View.VISIBLE);
        loadingTimer.start();
    }
}
