/*
 * Shows the cash wallet's balance and a list of coin bundles bought with that cash, and sends an
 * exchange request when one is picked. The static launcher passes the wallet in the intent.
 * onCreate registers for actions 1038 and 1073 and builds the views, and onResume asks for the
 * bundle list. A 1038 reply fills the adapter and the discount banner. onCoinPurchase checks the
 * balance, locks further purchases behind a progress dialog and sends the exchange. A 1073 reply
 * updates the balance and shows the server message, closing the screen on success.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.WalletCoinPurchaseAdapter;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CoinBundle;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.gift.CoinPurchaseListener;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletCashExchangeActivity extends LocalizedActivity implements View.OnClickListener,
        PacketListener, CoinPurchaseListener {
    /**
     * Holds this activity so dialogs built inside posted runnables have a context.
     */
    private Activity activity;
    private ImageView backButton;
    private TextView titleText;
    private WalletCoinPurchaseAdapter coinPurchaseAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView cashBalanceText;
    private CashWalletInfo cashWallet;
    private LinearLayout offerHolder;
    private TextView discountText;
    private TextView noBundleText;
    /**
     * Last discount from a successful 1038 reply, 0 when the key is absent; it is applied while
     * parsing bundles and drives the banner.
     */
    private int discountPercent = 0;
    private ProgressDialog progressDialog;
    /**
     * Set before an exchange request is sent and cleared by hideProgressDialog or the 10-second
     * timeout, so only one exchange is pending at a time.
     */
    private boolean purchaseInProgress;
    /**
     * Written by the packet handler and read later inside the posted runnable for the same 1073
     * reply.
     */
    private boolean isSuccess;
    /**
     * The same array is used to register and unregister, so both calls cover the same two actions.
     */
    private int[] actions = {
            1038,
            1073
    };

    /**
     * When the extra is absent, cashWallet stays null; later code treats that as a zero balance
     * with an empty currency.
     */
    private void readCashWallet() {
        Intent i = getIntent();
        cashWallet = (CashWalletInfo) i.getSerializableExtra("my_cash_dto");
    }

    /**
     * The purchase lock is released only when a visible dialog is dismissed; any exception from
     * dismissing is swallowed.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                purchaseInProgress = false;
            }
        } catch (Exception ignored) {
        }
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.buy_coin_wallet));
    }

    private void initViews() {
        offerHolder = findViewById(R.id.offer_holder);
        discountText = findViewById(R.id.tv_discount_amount);
        noBundleText = findViewById(R.id.no_bundle_list_text);
        cashBalanceText = findViewById(R.id.wallet_cash_balance_tv);
        recyclerView = findViewById(R.id.purchase_rate_recycler_view);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A null wallet is shown as "0 " with no currency text.
        long balance = cashWallet == null ? 0 : cashWallet.getmMyCashBalance();
        String currency = cashWallet == null ? "" : cashWallet.getmMyCashCurr();
        showCashBalance(balance, currency);
        // The adapter gets this activity twice and the cash-wallet gateway value, and purchases
        // from it come back through onCoinPurchase.
        coinPurchaseAdapter = new WalletCoinPurchaseAdapter(this, this, PaymentGateway.CASH_WALLET.getValue(), false);
        coinPurchaseAdapter.setFlag(true);
        recyclerView.setAdapter(coinPurchaseAdapter);
    }

    private void requestBundleList() {
        // Offline, nothing is sent and no message is shown, so the list keeps whatever it already
        // holds.
        if (NetworkUtils.isConnectedToInternet(this)) {
            WalletRequests.sendBundleListRequest(1, PaymentGateway.CASH_WALLET.getValue());
        }
    }

    private void updateEmptyState() {
        // Fewer than one item hides the list and shows the empty text; a null adapter falls to the
        // else branch and shows the list.
        if (coinPurchaseAdapter != null && coinPurchaseAdapter.getItemCount() < 1) {
            AppUtils.writeInAppLog("WalletCashExchangeActivity", "No contributor found");
            recyclerView.setVisibility(View.GONE);
            noBundleText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noBundleText.setVisibility(View.GONE);
        }
    }

    private void showProgressDialog() {
        // A new dialog and timer are created only when none is showing, so repeated calls do not
        // stack timeouts.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Indeterminate and not cancelable by the back key; the next line also blocks outside
            // touches.
            progressDialog = ProgressDialog.show(activity, "", "Processing.....", true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
            // After 10000 ms, the dialog is cancelled and purchases are allowed again even if no
            // 1073 reply came. Only the dialog shown here is cancelled, not one opened later.
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                    purchaseInProgress = false;
                }
            };
            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }

    private void showCashBalance(long balance, String curr) {
        // For example, balance 250 and currency "USD" display as "250 USD".
        cashBalanceText.setText(balance + " " + curr);
    }

    /**
     * Starts the screen only when online; otherwise it shows a no-internet toast and does nothing
     * else.
     */
    public static void startActivity(Activity activity, CashWalletInfo cashWalletInfo) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, WalletCashExchangeActivity.class);
            intent.putExtra("my_cash_dto", cashWalletInfo);

            // With SINGLE_TOP an instance already on top is reused rather than a new one created,
            // and onNewIntent is not overridden here, so its wallet extra is not re-read.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    private void showDiscount(int discountPercent) {
        // Zero or negative hides the banner; 15 shows "15%".
        if (discountPercent <= 0)
            offerHolder.setVisibility(View.GONE);
        else {
            offerHolder.setVisibility(View.VISIBLE);
            discountText.setText(discountPercent + "%");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the action bar back button is handled; it closes the screen.
        if (id == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    public void onCoinPurchase(CoinBundle bundle) {
        // Taps on bundles are ignored while an exchange is pending.
        if (!purchaseInProgress) {
            // A null wallet counts as insufficient. With balance 90 and price 100 the dialog
            // appears; with balance 100 and price 100 the purchase goes ahead because the test is
            // strict.
            if (cashWallet == null || (cashWallet != null && cashWallet.getmMyCashBalance() < bundle.getCoinBundlePrice())) {
                DialogUtils.showDialogWithSingleBtnNoTitle(this, getString(R.string.insuff_cash_balance), null, null, true);
            } else {
                // The lock is set before the request is sent so a second tap cannot send another
                // one.
                purchaseInProgress = true;
                showProgressDialog();
                WalletRequests.sendExchangeCoinRequestByRingWallet(bundle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_cash_exchange_activity);
        activity = this;
        // Registration happens here, before onResume sends the first bundle request, so its reply
        // is not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        readCashWallet();
        initActionBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Any exception here is swallowed with no UI change; if a 1073 reply fails before its
        // runnable is posted, the dialog's 10-second timeout is what releases the purchase lock.
        try {
            JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            JSONArray coinBundle;
            switch (action) {
                // On success the bundles are parsed with the discount applied; on failure the
                // adapter is cleared and discountPercent keeps its previous value.
                case 1038:
                    ShareHelper.debugLog("WalletCashExchangeActivity", "ACTION_GET_COIN_BUNDLE_LIST == ");
                    if (object.optBoolean(ApiKeys.SUCCESS, false)) {
                        discountPercent = object.optInt("discountPercentage", 0);
                        // A successful reply without a coinBundle key leaves the adapter's
                        // contents untouched.
                        if (object.has("coinBundle")) {
                            WalletCoinParser parser = new WalletCoinParser();
                            // Parsing runs on the calling thread; only the finished list is handed
                            // to the UI thread.
                            final ArrayList<CoinBundle> coinPurchaseList = parser.parseCoinBundles(object, discountPercent);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (coinPurchaseAdapter != null) {
                                        coinPurchaseAdapter.addCoinPurchaseList(coinPurchaseList);
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (coinPurchaseAdapter != null) {
                                    coinPurchaseAdapter.removeAll();
                                }
                            }
                        });

                    }
                    // Posted after the list update, so the empty-state check counts the adapter's
                    // new contents.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDiscount(discountPercent);
                            updateEmptyState();
                        }
                    });
                    break;
                case 1073:
                    // optBoolean with no default yields false when the key is missing.
                    isSuccess = object.optBoolean(ApiKeys.SUCCESS);
                    View.OnClickListener clickListener = null;
                    if (isSuccess) {
                        // The first element of this array carries the new balance and currency;
                        // missing keys give 0 and "".
                        coinBundle = object.optJSONArray(ApiKeys.MCAD);
                        if (coinBundle != null && coinBundle.length() > 0) {
                            // A wallet object is created when none came with the intent, so the
                            // new balance can still be stored.
                            if (cashWallet == null) cashWallet = new CashWalletInfo();
                            JSONObject cashObj = coinBundle.getJSONObject(0);
                            cashWallet.setmMyCashBalance(cashObj.optLong(ApiKeys.CASH_BALANCE, 0));
                            cashWallet.setmMyCashCurr(cashObj.optString(ApiKeys.CASH_CURRENCY, ""));
                        }
                        // On success, pressing the dialog button finishes the screen; on failure
                        // the listener stays null.
                        clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        };
                    }
                    // Server text shown in the result dialog, or an empty string if the key is
                    // absent.
                    final String message = object.optString("mg");

                    final View.OnClickListener finalClickListener = clickListener;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing also releases the purchase lock so another bundle can be
                            // bought.
                            hideProgressDialog();
                            if (isSuccess) {
                                showCashBalance(cashWallet == null ? 0 : cashWallet.getmMyCashBalance(),
                                        cashWallet == null ? "" : cashWallet.getmMyCashCurr());
                            }
                            DialogUtils.showDialogWithSingleBtnNoTitle(activity, message, null, finalClickListener, true);
                        }
                    });
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onLocalDataReceived(int type, Object extras) {

    }

    @Override
    protected void onResume() {
        ShareHelper.debugLog("WalletCashExchangeActivity", "onResume");
        super.onResume();
        // The bundle list is requested on every resume, including the first start and each return
        // from another screen.
        requestBundleList();
    }
}
