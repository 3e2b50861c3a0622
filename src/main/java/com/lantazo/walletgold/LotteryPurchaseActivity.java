/*
 * Shows a three-column grid of lottery ticket products from one gift package, shows the user's
 * coin balance, and lets the user pick a ticket and confirm its purchase. onCreate registers this
 * activity for three packet actions and then requests the wallet info and a gift product list
 * update. Replies arrive in onReceivedMessage, which stores the balance, shows products from the
 * shared cache, or handles the purchase result. selectedProduct and pendingPurchaseId are shared
 * by the click handlers, the packet handler and the countdown timer. A non-empty pendingPurchaseId
 * blocks new selections and confirms until a reply, the timeout or a network loss clears it.
 */
package com.lantazo.walletgold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.walletgold.adapters.LotteryPurchaseAdapter;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketQueueProcessor;
import actions.PacketListener;

import app.live.request.LiveStreamRequests;
import app.messages.Packet;

import java.util.List;

import org.json.JSONObject;

public class LotteryPurchaseActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, LotteryPurchaseAdapter.ItemClickListener {
    private static final String TAG = LotteryPurchaseActivity.class.getName();
    private ImageView backButton;
    private TextView titleText;
    private TextView confirmButton;
    private TextView goldCoinText;
    private TextView noLotteryText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LotteryPurchaseAdapter adapter;
    private LiveGiftProductDTO selectedProduct;
    private int eventType;
    private long packageId;
    private long profileId;
    private long lotteryId;
    /**
     * The same array is passed to addActionReceiveListener in onCreate and to
     * removeActionReceiveListener in onDestroy, and it must list every action handled in
     * onReceivedMessage.
     */
    private int[] actionCodes = {3050, 1082, 1096};

    private CountDownTimer countDownTimer;
    /**
     * Set to true by any 3050 reply, successful or not, after which sendServerRequest no longer
     * asks for wallet info.
     */
    private boolean purchaseRequested = false;
    /**
     * Holds the ID returned by purchaseLotteryRequest; empty means no purchase is waiting for a
     * reply.
     */
    private String pendingPurchaseId = "";
    /**
     * Filled from the 3050 reply; only myCoinAmount, the total, is used for price checks and
     * display, and it stays 0 until that reply arrives.
     */
    double goldCoinBalance;
    double myCoinAmount;
    double secondaryCoinBalance;

    public static String LOTTERY_ID_KEY = "lotteryId";
    public static String EVENT_TYPE_KEY = "eventType";
    public static String PACKAGE_ID_KEY = "packageId";

    /**
     * Any missing extra defaults to 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            profileId = intent.getLongExtra(ProfileLauncher.KEY_PAGE_ID, 0);
            lotteryId = intent.getLongExtra(LOTTERY_ID_KEY, 0);
            packageId = intent.getLongExtra(PACKAGE_ID_KEY, 0);
            eventType = intent.getIntExtra(EVENT_TYPE_KEY, 0);
        }
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.ticket_purchase_title);
        confirmButton = findViewById(R.id.send_gift_button);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(this);
    }

    private void initViews() {
        goldCoinText = findViewById(R.id.gold_coin_tv);
        noLotteryText = findViewById(R.id.no_lottery_Text_tv);
        progressBar = findViewById(R.id.purchase_PB);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.lottery_recycler_view);
        // Three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new LotteryPurchaseAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // Clears the pending purchase when no answer arrives in time or the connection drops.
        countDownTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Checks connectivity on each 5-second tick of the 15-second window; if the
                // connection is lost, it clears the pending ID, hides the progress bar and cancels
                // the timer, so onFinish does not run.
                if (!NetworkUtils.isConnectedToInternet(LotteryPurchaseActivity.this)) {
                    pendingPurchaseId = "";
                    cancel();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // After 15 seconds with no reply, the user can confirm again; the selected product
                // is kept.
                pendingPurchaseId = "";
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    private void showLotteryProducts() {
        // Reads from the shared cache, which the 1096 handler fills through parseGiftProducts, and
        // picks only the products for this packageId.
        List<LiveGiftProductDTO> giftProductDTOList = LiveUtils.giftProductCache.getLotteryProducts(packageId);
        progressBar.setVisibility(View.GONE);
        // With no products, the grid is hidden and the empty-state text is shown instead.
        if (giftProductDTOList.size() == 0) {
            noLotteryText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            adapter.add(giftProductDTOList);
        }
    }

    /**
     * Called from the packet handler, so only the view changes are posted to the UI thread; the
     * fields are cleared on the caller's thread.
     */
    private void resetSelection() {
        pendingPurchaseId = "";
        selectedProduct = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                confirmButton.setEnabled(false);
                adapter.resetAdapterLotterySelection();
            }
        });
    }

    private void showNotEnoughCoinAlert() {
        String message = getResources().getString(R.string.not_enough_gold_coin);
        LiveDialogs.getNotEnoughGoldCoinAlert(this, message, myCoinAmount);
    }

    private void sendServerRequest() {
        // When offline, only a toast is shown and no request is sent.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            // Wallet info is requested only until a 3050 reply has been seen; the product list is
            // requested every time.
            if (!purchaseRequested) {
                WalletRequestSender.sendWalletInfoRequest();
            }
            sendGiftProductReq();
        }
    }

    /**
     * Puts the extras under the same keys that readIntentExtras reads back.
     */
    public static void startActivity(Activity activity, long pageId, long lotteryId, long giftPackageId, int eventType) {
        Intent intent = new Intent(activity, LotteryPurchaseActivity.class);
        intent.putExtra(ProfileLauncher.KEY_PAGE_ID, pageId);
        intent.putExtra(LOTTERY_ID_KEY, lotteryId);
        intent.putExtra(PACKAGE_ID_KEY, giftPackageId);
        intent.putExtra(EVENT_TYPE_KEY, eventType);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            case R.id.send_gift_button:
                if (!NetworkUtils.isConnectedToInternet(this)) {
                    Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    ShareHelper.debugLog(TAG, "Purchase on click");
                    // A purchase is already waiting for its reply, so extra taps are ignored.
                    if (!TextUtils.isEmpty(pendingPurchaseId)) {
                        return;
                    }
                    // Compares against the last known total, for example a price of 50 with no
                    // wallet reply yet (myCoinAmount 0) shows the not-enough-coin alert.
                    if (selectedProduct != null && selectedProduct.getmTotalPrice() > myCoinAmount) {
                        showNotEnoughCoinAlert();
                        return;
                    }
                    if (selectedProduct != null) {
                        String message = String.format(getResources().getString(R.string.ticket_purchase_message), selectedProduct.getmTotalPrice());
                        String title = getResources().getString(R.string.ticket_purchase_title);
                        String buttonTxt = getResources().getString(R.string.Ok);
                        String cancelBtn = getResources().getString(R.string.cancel);
                        // The left (cancel) button does nothing; only the right (OK) button sends
                        // the purchase.
                        DialogUtils.showDialogWithDoubleBtn(this, title, message, cancelBtn, buttonTxt, new DialogUtils.DoubleButtonListener() {
                            @Override
                            public void onLeftButtonClick(View view) {
                            }

                            @Override
                            public void onRightButtonClick(View view) {
                                // Storing the returned ID blocks further purchases until the 1082
                                // reply or the timer clears it.
                                pendingPurchaseId = WalletRequestSender.purchaseLotteryRequest(profileId, lotteryId, selectedProduct.getProductId(), selectedProduct.getmQuantity(), eventType);
                                progressBar.setVisibility(View.VISIBLE);
                                countDownTimer.start();
                            }
                        }, true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_lottery);
        // Registered before sendServerRequest runs, so the replies to its requests can reach this
        // listener.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initActionBar();
        // initViews must run before sendServerRequest, because the reply handlers use the adapter,
        // progress bar and timer it creates.
        initViews();
        readIntentExtras();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        // Stops the timer so its callbacks do not touch views after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }

    @Override
    public void onItemClick(LiveGiftProductDTO product) {
        if (product != null) {
            // An unaffordable product is not stored; the adapter is refreshed and the alert shown
            // instead.
            if (product.getmTotalPrice() > myCoinAmount) {
                adapter.notifyAdapterForLotteryItem();
                showNotEnoughCoinAlert();
                return;
            }
            // While a purchase is waiting for its reply, taps do not change the selection; the
            // first valid pick enables the confirm button.
            if (TextUtils.isEmpty(pendingPurchaseId)) {
                selectedProduct = product;
                if (!confirmButton.isEnabled())
                    confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without a success flag is treated as a failure.
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                // Reply to the ticket purchase.
                case 1082:
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        JSONObject myLottery = jsonObject.getJSONObject("ltrDtls");
                        Lottery lottery = LotteryUtils.parseLottery(myLottery, 0);
                        WalletRequestSender.sendWalletInfoRequest();
                        // The success screen gets selectedProduct before resetSelection sets it to
                        // null, so these two calls must stay in this order.
                        LotteryPurchaseSuccessActivity.startActivity(this, lottery, selectedProduct);
                        resetSelection();
                    } else {
                        // Only a non-empty message clears the pending ID here; with an empty
                        // message the pending state lasts until the timer clears it.
                        String message = jsonObject.optString("mg");
                        if (!TextUtils.isEmpty(message)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(LotteryPurchaseActivity.this, message, Toast.LENGTH_LONG).show();
                                    pendingPurchaseId = "";
                                }
                            });
                        }
                    }
                    break;

                // Reply to the wallet info request.
                case 3050:
                    purchaseRequested = true;
                    if (success) {
                        JSONObject infoObject = jsonObject.getJSONObject(ApiKeys.information);
                        // optDouble gives NaN for a missing key, and that value would then reach
                        // the display and the price checks.
                        goldCoinBalance = infoObject.optDouble(ApiKeys.myCoin);
                        secondaryCoinBalance = infoObject.optDouble(ApiKeys.giftCoin);
                        myCoinAmount = infoObject.optDouble(ApiKeys.totalCoin);
                        ShareHelper.debugLog(TAG, " myCoinAmount = " + goldCoinBalance + " " + secondaryCoinBalance + " " + myCoinAmount);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goldCoinText.setText(LotteryUtils.getFormattedAmount(myCoinAmount) + "");
                            }
                        });
                    }
                    break;

                // Reply to the gift product list update.
                case 1096:
                    try {
                        if (jsonObject.optBoolean(ApiKeys.success)) {
                            // The cache is updated only on success, but the list is shown either
                            // way, so a failed update shows whatever the cache already held.
                            LiveStreamingParser.parseGiftProducts(jsonObject);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLotteryProducts();
                            }
                        });
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, " ACTION_GET_GIFT_PRODUCTS_BY_UPDATETIME " + e.toString());
                    }
                    break;
            }

        } catch (Exception e) {
            // Any other JSON error, such as a missing ltrDtls or information object, ends up here;
            // the packet is logged and dropped.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    protected void sendGiftProductReq() {
        // Passes the cache's update time so the server sends only the products changed since then.
        LiveStreamRequests.sendGiftProductsListUpdate(LiveUtils.giftProductCache.getUpdateTime(), 0, 0);
        ShareHelper.debugLog(TAG, " sendGiftProductsListUpdate " + LiveUtils.giftProductCache.getUpdateTime());
    }
}
