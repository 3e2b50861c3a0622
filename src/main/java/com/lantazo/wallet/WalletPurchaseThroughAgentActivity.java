/*
 * Lets the user pick a coin bundle and an agent, then sends an order to buy coins through that
 * agent, for either the gold or the regular wallet. onCreate reads the gateway and coin kind from
 * the intent, builds the views, registers for packets and sends wallet-info and bundle-list
 * requests. Replies arrive in onReceivedMessage, which fills the balance text and the spinner on
 * the UI thread. The agent comes back from AgentSelectionActivity through onActivityResult, and
 * the next button stays disabled until both an agent and a bundle are chosen. One shared progress
 * dialog covers the requests and closes on a reply or after ten seconds.
 */
package com.lantazo.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.BaseSpinnerAdapter;
import com.lantazo.wallet.model.CoinBundle;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.ring.ShareHelper;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class WalletPurchaseThroughAgentActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private String logTag = WalletPurchaseThroughAgentActivity.class.getName();

    /**
     * Read from the intent extras. Its name titles the action bar and its type goes with the
     * bundle-list request. When the extra is missing it stays null, and then no bundle request is
     * sent.
     */
    private PaymentGateway gatewayInfo;

    private ImageView backButton;
    private TextView titleText;
    private TextView historyLinkText;
    private TextView offerText;
    private TextView coinAmountText;
    private ImageView coinImage;
    private Button nextButton;
    private Spinner coinSpinner;

    private TextView totalBalanceText;

    /**
     * The drop-down binder and the selection listener both read this list by position, so they
     * rely on it matching what the adapter shows.
     */
    private ArrayList<CoinBundle> bundleList;
    private BaseSpinnerAdapter bundleAdapter;

    private ProgressDialog progressDialog;
    /**
     * While true, dismissLoadingDialog leaves the dialog open. It starts false.
     */
    private boolean dialogLocked = false;

    /**
     * Set by the spinner listener. Together with selectedAgent it gates the next button, and it is
     * the bundle sent in the order request.
     */
    private CoinBundle selectedBundle;

    /**
     * Packet actions this listener subscribes to in onCreate and unsubscribes from in onDestroy,
     * so both calls must use the same array. onReceivedMessage handles only 1026/3050, 1038/3051
     * and 2110, and ignores the rest.
     */
    private int[] actions = {1038, 1043, 1062, 1026, 1046, 1073, 3051, 3053, 3054, 3050, 3057, 2110};

    EditText agentSearchEdit;
    /**
     * Filled from the agent picker's result and null until one is chosen.
     */
    Profile selectedAgent;
    /**
     * Total from the latest wallet-balance reply, passed on to the history screen. It is 0 until a
     * reply arrives.
     */
    double coinBalance;
    /**
     * Fixed at launch. It picks the labels, which request sender is used, and coin type 2 (gold)
     * or 1 (regular).
     */
    boolean isGoldCoin;

    /**
     * Reuses the cancel text view as a history link. It must run after readIntentExtras because it
     * reads gatewayInfo; without a gateway name the title keeps its layout default.
     */
    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        historyLinkText = findViewById(R.id.txt_view_cancel);
        historyLinkText.setText(getString(R.string.history_toolbar_title));
        historyLinkText.setVisibility(View.VISIBLE);
        historyLinkText.setOnClickListener(this);

        if (gatewayInfo != null && !TextUtils.isEmpty(gatewayInfo.getGatewayName())) {
            titleText.setText(gatewayInfo.getGatewayName());
        }

    }

    /**
     * Depends on isGoldCoin, so it must run after readIntentExtras.
     */
    private void setupViews() {

        coinImage = findViewById(R.id.img_view_coin);
        offerText = findViewById(R.id.gift_purchage_offer);
        coinAmountText = findViewById(R.id.coin_amount_txt_tv);

        if (isGoldCoin) {
            offerText.setText(R.string.gold_coin_balance);
            coinImage.setImageResource(R.drawable.ic_money);
            coinAmountText.setText(getString(R.string.gold_coin_amount));
        } else {
            offerText.setText(R.string.wallet_coin_balance);
            coinImage.setImageResource(R.drawable.ring_coin);
            coinAmountText.setText(getString(R.string.coin_amount));
        }

        totalBalanceText = findViewById(R.id.total_balance);
        totalBalanceText.setText("");//will be set later on

        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        // Neither an agent nor a bundle is chosen yet, so this call starts the button disabled.
        updateNextButton();

        coinSpinner = findViewById(R.id.coin_amount_spinner);
        bundleList = new ArrayList<>();
        // Each row shows the bundle quantity. Drop-down rows (view type 1) also get 10dp padding
        // and an underline on every row except the last; with four bundles, rows 0 to 2 show it.
        bundleAdapter = new BaseSpinnerAdapter(this, R.layout.simple_spinner_item_with_underline, bundleList) {
            @Override
            public void bindSpinnerView(int viewType, int position, Object item, View row) {
                TextView textView = row
                        .findViewById(R.id.simple_spinner_item_tv);
                CoinBundle bundle = (CoinBundle) item;
                textView.setText("" + bundle.getQuantity());
                // view type 1: drop-down row
                if (viewType == 1) {
                    int padding = AppUtils.dpToPx(10);
                    textView.setPadding(padding, padding, padding, padding);
                    if (position != bundleList.size() - 1) {
                        ImageView underLineImageView = row.findViewById(R.id.underline_view);
                        underLineImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        coinSpinner.setAdapter(bundleAdapter);
        coinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is a position in bundleList, so it looks up the CoinBundle the user
                // picked and then re-checks the next button.
                selectedBundle = bundleList.get(i);
                ShareHelper.debugLog(logTag, "Coin amount=" + selectedBundle.getQuantity());
                updateNextButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        agentSearchEdit = findViewById(R.id.searchEt);
        // Returning true consumes every touch, so the field never takes focus or text input.
        // Lifting the finger opens AgentSelectionActivity instead, with request code 13, which
        // onActivityResult checks for.
        agentSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (selectedAgent != null) {
                        Profile.getNonProfileFormatedUidWithOutSpace(selectedAgent.getUserIdentity());
                    }

                    Intent intent = new Intent(WalletPurchaseThroughAgentActivity.this, AgentSelectionActivity.class);
                    WalletPurchaseThroughAgentActivity.this.startActivityForResult(intent, 13);
                }
                return true;
            }
        });
    }

    /**
     * Gold bundles go through WalletRequestSender and regular ones through WalletRequests, both
     * with 1 and the gateway type. With a null gateway the dialog is shown but no request goes
     * out, so only the ten-second timeout closes it. Offline, only a toast is shown.
     */
    private void loadBundleList() {
        boolean isOnline = NetworkUtils.isConnectedToInternet(this);
        if (isOnline) {
            showLoadingDialog();
            if (isGoldCoin) {
                if (gatewayInfo != null) {
                    WalletRequestSender.sendBundleListRequest(1, gatewayInfo.getGatewayType());
                }
            } else if (gatewayInfo != null) {
                WalletRequests.sendBundleListRequest(1, gatewayInfo.getGatewayType());
            }
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the gateway under its class-name key and the flag under "IS_GOLD_COIN", the same keys
     * readIntentExtras reads. SINGLE_TOP reuses an instance already at the top of the stack.
     */
    public static void startWalletPurchaseActivity(Context context, PaymentGateway gatewayInfo, boolean isGoldCoin) {
        Intent intent = new Intent(context, WalletPurchaseThroughAgentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PaymentGateway.class.getName(), gatewayInfo);
        intent.putExtra("IS_GOLD_COIN", isGoldCoin);
        context.startActivity(intent);
    }


    /**
     * Chooses the sender by isGoldCoin just as loadBundleList does. Offline, it shows a toast and
     * no dialog.
     */
    private void loadWalletInfo() {
        boolean isOnline = NetworkUtils.isConnectedToInternet(this);
        if (isOnline) {
            showLoadingDialog();
            if (isGoldCoin) {
                WalletRequestSender.sendWalletInfoRequest();
            } else
                WalletRequests.sendWalletInfoRequest();
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new dialog is made only when none is showing, so the two requests from onCreate share one.
     * The dialog can't be cancelled by the user. Each new dialog schedules a cancel after 10 *
     * 1000 ms, so a reply that never comes can't leave it up for good.
     */
    private void showLoadingDialog() {
        String message = getString(R.string.please_wait);
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.loading_data), message, true, false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

            Runnable runnable = new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(runnable, 10 * 1000);
        }
    }

    /**
     * runOnUiThread lets packet callbacks call this from any thread. Because the dialog is shared,
     * the first reply closes it even if another request is still pending. Exceptions while
     * dismissing are swallowed.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!dialogLocked) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * A missing flag defaults to false (regular coins), and a missing gateway leaves gatewayInfo
     * null.
     */
    void readIntentExtras() {
        Intent intent = getIntent();
        gatewayInfo = (PaymentGateway) intent.getSerializableExtra(PaymentGateway.class.getName());
        isGoldCoin = intent.getBooleanExtra("IS_GOLD_COIN", false);
    }

    /**
     * Only OK results for request 13 with data are used. The extra is assigned even when it is
     * null, so a result with no agent clears an earlier choice and disables the next button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 13) {
                if (data != null) {
                   selectedAgent = (Profile) data.getSerializableExtra(AgentSelectionActivity.EXTRA_SELECTED_AGENT);
                    if(selectedAgent!=null){
                        ShareHelper.debugLog(logTag, "selected agent id " + selectedAgent.getUserTableId());
                        agentSearchEdit.setText(selectedAgent.getFirstName());
                    }
                    updateNextButton();
                }
            }
        }
    }

    /**
     * For next, selectedAgent and selectedBundle are set, because updateNextButton enables the
     * button only then. Both branches map gold to coin type 2 and regular to 1; history also gets
     * the cached balance.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.next_btn: {
                showLoadingDialog();
                int coinType = (isGoldCoin) ? 2 : 1;
                WalletRequests.sendOrderCoinFromAgentRequest(selectedBundle, selectedAgent.getUserTableId(), coinType);
            }
            break;
            case R.id.txt_view_cancel: {//means history btn
                int coinType = !isGoldCoin ? 1 : 2;
                AgentCoinPurchaseHistoryActivity.start(this, isGoldCoin, coinBalance, coinType);
            }
            break;
        }
    }

    /**
     * The listener is registered before any request is sent, so replies can't arrive unobserved.
     * readIntentExtras runs first because both setup methods read its fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_purchase_through_agent);
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actions, WalletPurchaseThroughAgentActivity.this);

        readIntentExtras();
        setupActionBar();
        setupViews();
        loadWalletInfo();
        loadBundleList();

    }

    /**
     * Unregistering stops the processor from delivering packets to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actions, WalletPurchaseThroughAgentActivity.this);
        super.onDestroy();
    }

    /**
     * Called after each change to either selection, and once during setup.
     */
    final void updateNextButton() {
        if (selectedAgent != null && selectedBundle != null) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * Every exception is caught and dropped, so a malformed reply leaves the UI as it was. The
     * dialog is dismissed before parsing, though.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            JSONObject jsonObject = packet.getJsonObject();

            final int action = packet.getAction();
            // A missing success key reads as false.
            boolean success = jsonObject.optBoolean(ApiKeys.success);
            switch (action) {
                case 1026:
                case 3050: {// wallet balance
                    dismissLoadingDialog();

                    if (success) {

                        JSONObject infoObject = jsonObject.getJSONObject(ApiKeys.information);
                        // The balance text is set on the UI thread. Gold is formatted by
                        // LotteryUtils; regular is truncated to an int, so 125.9 shows as "125".
                        coinBalance = infoObject.optDouble(ApiKeys.totalCoin);
                        ShareHelper.debugLog(logTag, " mMyCoinBalance = " + coinBalance);
                        if (jsonObject.has(ApiKeys.cashList) && jsonObject.getJSONArray(ApiKeys.cashList).length() > 0) {
                            JSONObject coinObj = jsonObject.getJSONArray(ApiKeys.cashList).getJSONObject(0);
                            coinObj.optLong(ApiKeys.balance);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isGoldCoin) {
                                    totalBalanceText.setText("" + LotteryUtils.getFormattedAmount(coinBalance));
                                } else {
                                    totalBalanceText.setText("" + (int) coinBalance);
                                }
                            }
                        });
                    }
                }
                break;
                case 2110:// purchase order result
                    dismissLoadingDialog();
                    // The server text is under "mg". A result dialog is shown only when it is
                    // non-empty, and it gets the success flag.
                    String msg = jsonObject.optString("mg");
                    if (!TextUtils.isEmpty(msg)) {
                        runOnUiThread(new ResultDialogTask(this, success, msg));
                    }

                    break;
                case 1038:
                case 3051: {// coin bundle list
                    ShareHelper.debugLog(logTag, "ACTION_GET_COIN_BUNDLE_LIST == ");
                    dismissLoadingDialog();

                    if (success) {
                        // Defaults to 0 when absent and is handed to the parser for the bundles.
                        final int discountPercentage = jsonObject.optInt("discountPercentage", 0);

                        if (jsonObject.has("coinBundle")) {
                            int len = jsonObject.getJSONArray("coinBundle").length();
                            ShareHelper.debugLog(logTag, "VAR_COIN_BUNDLES len == " + len);
                            final ArrayList<CoinBundle> bundles = new WalletCoinParser().parseCoinBundles(jsonObject, discountPercentage);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bundleAdapter != null) {
                                        // New bundles are appended, so a repeated reply adds them
                                        // again. A failed reply empties the spinner instead.
                                        bundleAdapter.addAll(bundles);
                                    }
                                }
                            });
                            AppUtils.writeInAppLog(logTag, "purchase bundle List size === " + bundles.size());
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bundleAdapter != null) {
                                    bundleAdapter.clear();
                                }
                            }
                        });
                    }
                }
                break;
                default: {

                }
            }
        } catch (Exception e) {
        }
    }
}
