/*
 * Shows an agent the bundles they can buy and their current security balance, with the list kind
 * set by an integer purchase type read from the launching intent: 1 and 2 load coin bundles, 5
 * loads security money products. onCreate registers for a fixed set of packet action codes and
 * builds the title and adapter, and each onResume sends the balance and list requests behind a
 * blocking progress dialog. Replies arrive in onReceivedMessage, which parses the JSON, stores the
 * balance and fills the adapter, then dismisses the dialog and toggles the empty view on the UI
 * thread. Adapter callbacks then either send a wallet purchase checked against the stored balance
 * or hand the chosen product back through setResult.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.adapter.CoinPurchaseAdapter;
import com.lantazo.ringagent.adapter.SecurityMoneyBundleAdapter;
import com.lantazo.ringagent.listeners.PurchaseListener;
import com.lantazo.ringagent.model.AgentBalanceDTO;
import com.lantazo.ringagent.model.SecurityMoneyProduct;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.AmountFormatter;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.CoinBundle;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for the action bar, the receiver for server packets and the selection
 * callback for both list adapters.
 */
public class AgentWalletPurchaseActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, PurchaseListener {

    private static final String TAG = "AgentWalletPurchaseActivity";

    private ImageView backButton, coinIcon;
    private RecyclerView purchaseRecyclerView;
    private LinearLayoutManager layoutManager;
    private TextView titleText, balanceText, emptyText, giftOfferText;
    private String actionBarTitle;
    private ProgressDialog progressDialog;
    private CoinPurchaseAdapter coinPurchaseAdapter;
    private SecurityMoneyBundleAdapter securityMoneyAdapter;
    /**
     * Stays 0 when the extra is missing; any value other than 1, 2 or 5 leaves the title unset,
     * creates no adapter and sends no list request.
     */
    private int purchaseType;
    /**
     * Null until a successful balance reply arrives; onPurchase and onSecurityMoneyBundleSelection
     * do nothing while it is null.
     */
    private AgentBalanceDTO agentBalance;
    private CoinBundle pendingBundle = null;
    private SecurityMoneyProduct selectedProduct = null;
    /**
     * Only set from the intent extra and only used as the argument of the security money product
     * list request.
     */
    private int paymentMethodType = 0;

    /**
     * The same array instance is passed to register and unregister, so both calls cover the same
     * codes.
     */
    private int[] actionCodes = {3071, 2109, 2102, 3051, 1038};

    /**
     * Sets only the purchase type extra, so an activity launched this way keeps paymentMethodType
     * at 0.
     */
    public static void startAgentWalletPurchaseActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, AgentWalletPurchaseActivity.class);
        intent.putExtra("extra_purchase_type", type);
        activity.startActivity(intent);
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();

        // Each hasExtra check keeps the field's default when that extra is absent.
        if (intent != null) {
            if (intent.hasExtra("extra_purchase_type")) {
                purchaseType = intent.getIntExtra("extra_purchase_type", 0);
            }
            if (intent.hasExtra("extra_payment_method_type")) {
                paymentMethodType = intent.getIntExtra("extra_payment_method_type", 0);
            }

        }
    }

    /**
     * The request type is only logged; any showing dialog is closed. Clearing the field makes the
     * next showProgressDialog create a fresh dialog, and exceptions thrown by dismiss are ignored.
     */
    private void hideProgressDialog(int requestType) {
        ShareHelper.debugLog(TAG, "hideProgressDialog === " + requestType);
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.actionbar_title);

        // 1 = normal coin, 2 = gold coin, 5 = security money
        if (purchaseType == 1) {
            actionBarTitle = App.getContext().getString(R.string.coin_purchase_txt_agent);
        } else if (purchaseType == 2) {
            actionBarTitle = App.getContext().getString(R.string.gold_coin_purchase_txt_agent);
        } else if (purchaseType == 5) {
            actionBarTitle = App.getContext().getString(R.string.agent_add_balance);
        }

        titleText.setText(actionBarTitle);
    }

    private void setupViews() {
        balanceText = findViewById(R.id.total_balance);
        balanceText.setText("");
        emptyText = findViewById(R.id.no_bundle_list_text);

        coinIcon = findViewById(R.id.img_view_coin);
        giftOfferText = findViewById(R.id.gift_purchage_offer);

        purchaseRecyclerView = findViewById(R.id.purchase_rate_recycler_view);
        layoutManager = new LinearLayoutManager(purchaseRecyclerView.getContext());
        purchaseRecyclerView.setLayoutManager(layoutManager);

        coinIcon.setImageResource(R.drawable.cash_icn_list);
        giftOfferText.setText(R.string.cash_balace);

        // Only the adapter that matches the purchase type is created, so the other adapter field
        // stays null for the life of the activity.
        if (purchaseType == 2 || purchaseType == 1) {
            // The adapter is given this activity for both constructor arguments.
            coinPurchaseAdapter = new CoinPurchaseAdapter(this, this);
            coinPurchaseAdapter.setAgentPurchaseType(purchaseType);
            purchaseRecyclerView.setAdapter(coinPurchaseAdapter);
        } else if (purchaseType == 5) {
            securityMoneyAdapter = new SecurityMoneyBundleAdapter(this, this);
            purchaseRecyclerView.setAdapter(securityMoneyAdapter);
        }
    }

    /**
     * Runs on every resume, so the balance and list are fetched again each time the screen comes
     * back to the front.
     */
    private void requestData() {
        if (NetworkUtils.isConnectedToInternet(this)) {
            AgentRequests.getAgentBalanceDetails();

            // Types 2 and 1 send the same purpose and gateway values but through different request
            // classes.
            if (purchaseType == 2) {
                WalletRequestSender.sendBundleListRequest(PaymentPurpose.AGENT_COIN_BUNDLE.getValue(), PaymentGateway.AGENT_WALLET.getValue());
            } else if (purchaseType == 1) {
                WalletRequests.sendBundleListRequest(PaymentPurpose.AGENT_COIN_BUNDLE.getValue(), PaymentGateway.AGENT_WALLET.getValue());
            } else if (purchaseType == 5) {
                AgentRequests.getSecurityMoneyProductList(paymentMethodType);
            }
            // One dialog covers both requests, and only a list reply or the ten second timer
            // closes it; a balance reply leaves it showing.
            showProgressDialog(REQ_TYPE_BUNDLE_LIST);
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: with type 5 and an adapter holding 0 items, the list is hidden and the empty text
     * shown. If the matching adapter is null, control falls through and the list stays visible.
     */
    private void updateEmptyState() {
        if (purchaseType == 5) {
            if (securityMoneyAdapter != null && securityMoneyAdapter.getItemCount() < 1) {
                purchaseRecyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            if (coinPurchaseAdapter != null && coinPurchaseAdapter.getItemCount() < 1) {
                purchaseRecyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
        }
        emptyText.setVisibility(View.GONE);
        purchaseRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The message depends on the request type; if a dialog is already showing, nothing changes,
     * including its message.
     */
    private void showProgressDialog(int requestType) {
        ShareHelper.debugLog(TAG, "showProgressDialog === " + requestType);
        String message = "";
        if (requestType == REQ_TYPE_BUNDLE_LIST) {
            message = getString(R.string.please_wait);
        } else if (requestType == REQ_TYPE_BUY_BUNDLE) {
            message = getString(R.string.agent_wallet_purchase_ongoing);
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            // The final false argument makes the dialog not cancelable, so back presses do not
            // close it and only code can.
            progressDialog = ProgressDialog.show(AgentWalletPurchaseActivity.this, getString(R.string.loading_data), message, true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
            // Reads the field when it runs, so after ten seconds it cancels whichever dialog is
            // stored then, which may be a newer one than the dialog shown here.
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            };
            // A Handler built with no arguments binds to the calling thread's looper; from
            // onResume that is the main thread, so the cancel runs there.
            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }

    private void showAgentBalance(AgentBalanceDTO agentBalance) {
        String balanceDetails;
        // Shows the security balance, the same figure onPurchase compares against the bundle
        // price, followed by the currency code.
        balanceDetails = AmountFormatter.getFormattedAmount(agentBalance.getSecurityBalance()) + " " + agentBalance.getCurrencyISO();

        balanceText.setText(balanceDetails.trim());
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_wallet_purchase);

        // Registered before requestData can run in onResume, so no reply to this screen's requests
        // arrives without a listener.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readIntentExtras();
        setupActionBar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same array and listener so the finished activity no longer receives
        // packets.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPurchase(CoinBundle bundle) {

        // The bundle is stored even when the purchase is not sent.
        pendingBundle = bundle;
        if (pendingBundle != null && agentBalance != null) {
            // Example: a balance of 500 and a price of 300 sends the purchase; a price of 600
            // shows the insufficient balance dialog instead. No progress dialog is shown for the
            // purchase.
            if (agentBalance.getSecurityBalance() >= pendingBundle.getCoinBundlePrice()) {
                AgentRequests.sendPurchaseWithSystemWallet(bundle, purchaseType, PaymentGateway.AGENT_WALLET.getValue());
            } else {
                DialogUtils.showDialogWithSingleBtnNoTitle(AgentWalletPurchaseActivity.this, getString(R.string.insuff_cash_balance), null, null, true);
            }
        }
    }

    /**
     * UI work is posted through runOnUiThread, so this can be called off the main thread; any
     * exception, such as a malformed array entry, is swallowed, and the progress dialog then waits
     * for its ten second timer.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject json = packet.getJsonObject();
            int action = packet.getAction();
            final boolean success = json.optBoolean(ApiKeys.success, false);

            switch (action) {
                // Both codes are handled as a coin bundle list reply and only update the coin
                // adapter.
                case 1038:
                case 3051: {
                    ShareHelper.debugLog(TAG, "ACTION_GET_COIN_BUNDLE_LIST == ");
                    if (success) {
                        // Missing discount defaults to 0 and is handed to the parser along with
                        // the whole reply.
                        int discountPercentage = json.optInt("discountPercentage", 0);
                        // A successful reply without the bundle key leaves the adapter unchanged,
                        // but the dialog is still hidden and the empty state refreshed below.
                        if (json.has("coinBundle")) {
                            ShareHelper.debugLog(TAG, "VAR_COIN_BUNDLES len == " + json.getJSONArray("coinBundle").length());
                            final ArrayList<CoinBundle> coinBundleList = new WalletCoinParser().parseCoinBundles(json, discountPercentage);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (coinPurchaseAdapter != null) {
                                        coinPurchaseAdapter.addCoinPurchaseList(coinBundleList);
                                    }
                                }
                            });
                            AppUtils.writeInAppLog(TAG, "purchase bundle List size === " + coinBundleList.size());
                        }
                    } else {
                        // A failed reply empties the adapter, so the empty text appears after
                        // updateEmptyState.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (coinPurchaseAdapter != null) {
                                    coinPurchaseAdapter.removeAll();
                                }
                            }
                        });
                    }
                    // Runs for success and failure alike, after the list update posted above, so
                    // updateEmptyState sees the new item count.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog(REQ_TYPE_BUNDLE_LIST);
                            updateEmptyState();
                        }
                    });
                }
                break;
                case 2109: {
                    ShareHelper.debugLog(TAG,"ACTIO NSecurity Money_COIN_BUNDLE_LIST == ");
                    if (success) {
                        // optJSONArray yields null when the key is absent, in which case the
                        // adapter is left as it was.
                        JSONArray bundles = json.optJSONArray("prdctLst");
                        if (bundles != null) {

                            final ArrayList<SecurityMoneyProduct> productList = new ArrayList<>();

                            // Each array entry becomes one product in the same order; a non-object
                            // entry makes getJSONObject throw and aborts the whole reply.
                            for (int i = 0; i < bundles.length(); i++) {
                                productList.add(SecurityMoneyProduct.parseSecurityMoneyProduct(bundles.getJSONObject(i)));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (securityMoneyAdapter != null) {
                                        securityMoneyAdapter.addList(productList);
                                    }
                                }
                            });
                            AppUtils.writeInAppLog(TAG,"purchase bundle List size === " + productList.size());
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (securityMoneyAdapter != null) {
                                    securityMoneyAdapter.removeAll();
                                }
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog(REQ_TYPE_BUNDLE_LIST);
                            updateEmptyState();
                        }
                    });
                }
                break;
                case 2102: {
                    if (success) {
                        // Assigned on the receiving thread and read later inside the posted
                        // runnable and by the selection callbacks.
                        agentBalance = AgentBalanceDTO.parseAgentBalanceDTO(json);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (agentBalance != null) {
                                    showAgentBalance(agentBalance);
                                }
                            }
                        });
                    }
                    break;
                }
                // On success the balance is requested again so the shown figure reflects the
                // purchase; the server message, when present, is shown whether or not it
                // succeeded.
                case 1073: {
                    if (success) {
                        AgentRequests.getAgentBalanceDetails();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog(REQ_TYPE_BUY_BUNDLE);
                            String msg = json.optString("mg");
                            if (!TextUtils.isEmpty(msg)) {
                                DialogUtils.showDialogWithSingleBtnNoTitle(AgentWalletPurchaseActivity.this, json.optString("mg"), App.getContext().getString(R.string.ok), null, true);
                            }
                        }
                    });
                    break;
                }
                // Nothing is shown when the message is empty. On success the OK button's listener
                // finishes the activity; on failure no listener is passed.
                case 3071: {
                    final String msg = json.optString("mg", "");
                    if (!TextUtils.isEmpty(msg)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View.OnClickListener btn1Listener;
                                if (success) {
                                    btn1Listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    };
                                } else {
                                    btn1Listener = null;
                                }
                                DialogUtils.showDialogWithSingleBtnNoTitle(AgentWalletPurchaseActivity.this, msg, App.getContext().getResources().getString(R.string.Ok), btn1Listener, true);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        ShareHelper.debugLog(TAG, "onResume");
        super.onResume();
        // Calls super first, then reloads data on every resume.
        requestData();
    }

    /**
     * Only a non-null product with a loaded balance is returned; the product travels as an intent
     * extra, so it must be a type putExtra accepts, such as Serializable or Parcelable.
     */
    @Override
    public void onSecurityMoneyBundleSelection(SecurityMoneyProduct selectedProduct) {
        this.selectedProduct = selectedProduct;

        if (this.selectedProduct != null && agentBalance != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_security_money_product_dto", this.selectedProduct);
            // The caller receives RESULT_OK with the product, and the screen closes immediately.
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /**
     * Local data callbacks are accepted but ignored.
     */
    @Override
    public void onLocalDataReceived(int language, Object object) {
    }


    /**
     * Passed to showProgressDialog to choose the wait message; hideProgressDialog only logs them.
     * Field initializers run at construction, so both are set before any method uses them.
     */
    private final int REQ_TYPE_BUNDLE_LIST = 1;
    private final int REQ_TYPE_BUY_BUNDLE = 2;
}
