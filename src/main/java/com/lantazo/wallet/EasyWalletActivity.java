/*
 * Shows one wallet coin (symbol RB) with its balance and the exchange rate for the base currency,
 * a discount banner and a list of other coins, all filled from server packets. onCreate registers
 * for three action codes, builds the views, then calls requestWalletData. That call asks for
 * wallet information until rates have loaded, and for the coin list when the tracker allows.
 * onReceivedMessage parses each reply, stores balances, discount and timing values in fields, and
 * posts view updates to the UI thread. Clicking the coin card or the pre-order button opens the
 * pre-order screen with the stored values, or shows the purchase-disabled message; onDestroy
 * unregisters the listener.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.CryptoCurrencyAdapter;
import com.lantazo.wallet.model.BitWalletRateDto;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EasyWalletActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {


    /**
     * Each parsed rate whose currency equals this, ignoring case, becomes selectedRate, so "usd"
     * from the server matches as well.
     */
    private String baseCurrency = "USD";
    /**
     * Set only on the UI thread after the first successful 3000 reply is parsed. Once true,
     * requestWalletData stops asking for wallet information and clicks stop taking the reload-only
     * path.
     */
    private boolean ratesLoaded = false;
    /**
     * The list handed to the pre-order screen; updateRates clears and refills this same instance
     * rather than assigning a new list.
     */
    private ArrayList<BitWalletRateDto> rateList;
    private CryptoCurrencyHelper.CryptoCurrencyViewHolder ccHolder;
    private CryptoCurrencyAdapter rateAdapter;
    // 3000: wallet information with rates, 3004: balance update, 3100: crypto coin list
    private int[] actionCodes = new int[]{3000, 3004, 3100};
    private ImageView backButton, moreOptionButton;
    public TextView actionBarTitle;
    /**
     * The coin drawn in the ccHolder card; refreshUi overwrites its owned amount from balance on
     * every call.
     */
    private WalletCurrency cryptoCoin;
    /**
     * Stays null until a 3000 reply holds an entry for baseCurrency, and while null refreshUi
     * hides the price row. If several entries match, the last one parsed wins.
     */
    private BitWalletRateDto selectedRate;
    /**
     * Holds the id of the latest coin-list request, so 3100 replies carrying any other id are
     * ignored. It also limits how often a new request may be sent.
     */
    private SequenceTracker packetTracker;

    private Button preOrderButton;
    private LinearLayout preOrderTimerLayout;
    private TextView secondsText, minutesText, hoursText, daysText, validityText;
    private RelativeLayout discountInfoLayout;
    private TextView discountPercentText, discountOnText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Read from the 3000 reply and false when the key is absent; when true, clicks show
     * purchaseDisabledText in a dialog instead of opening the pre-order screen.
     */
    private boolean purchaseDisabled;
    private String purchaseDisabledText;
    /**
     * Only balance reaches the screen through refreshUi; the other three are stored and logged.
     */
    private double availableBalance = 0, balance = 0, agentClaimedBalance = 0, unConfirmedBalance = 0;
    private int discountPercent = 0;
    private String discountText = "", discountTextFooter = "", strText = "";
    /**
     * Falls back to the device clock when the reply has no "ut" value.
     */
    private long serverTime = 0L;
    /**
     * Zero when the reply has no "stTime"; the timed pre-order launch is used only when this and
     * serverTime are both positive.
     */
    private long startTime = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Both action bar icons route to onClick, where their view ids choose the back or info action.
     */
    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionBarTitle.setText(R.string.easy_wallet);
        moreOptionButton = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(R.drawable.ic_action_info_dark);
        moreOptionButton.setVisibility(View.VISIBLE);
        moreOptionButton.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, since it looks up views. Within it, ccHolder and cryptoCoin
     * are assigned before the closing refreshUi call, which reads both. packetTracker is created
     * here, before onCreate calls requestWalletData.
     */
    private void setupViews() {
        packetTracker = new SequenceTracker();

        preOrderButton = (Button) findViewById(R.id.abwm_pre_order_BTN);

        preOrderTimerLayout = (LinearLayout) findViewById(R.id.abwm_preorder_timer_LL);
        secondsText = (TextView) findViewById(R.id.abwm_timer_sec_TV);
        minutesText = (TextView) findViewById(R.id.abwm_timer_min_TV);
        hoursText = (TextView) findViewById(R.id.abwm_timer_hour_TV);
        daysText = (TextView) findViewById(R.id.abwm_timer_day_TV);
        validityText = (TextView) findViewById(R.id.abwm_timer_validity_TV);

        discountInfoLayout = (RelativeLayout) findViewById(R.id.abwm_discount_info_RL);
        discountPercentText = (TextView) findViewById(R.id.abwm_dicount_percent_TV);
        discountOnText = (TextView) findViewById(R.id.abwm_dicount_on_TV);
        recyclerView = (RecyclerView) findViewById(R.id.abwm_RV);

        preOrderButton.setOnClickListener(EasyWalletActivity.this);
        discountPercentText.setText("");
        // INVISIBLE keeps the banner's space in the layout until updateRates switches it to
        // VISIBLE or GONE.
        discountInfoLayout.setVisibility(View.INVISIBLE);
        preOrderTimerLayout.setVisibility(View.GONE);
        // Joins three strings; the first and third are shrunk to 60% of the normal text size by a
        // relative span.
        validityText.setText(TextUtils.concat(TextViewUtils.getRelativeSpanText(getResources().getString(R.string.abwm_discount_avail_till1), 0.60f),
                getResources().getString(R.string.abwm_discount_avail_till2),
                TextViewUtils.getRelativeSpanText(getResources().getString(R.string.abwm_discount_avail_till3), 0.60f)));
        rateList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rateAdapter = new CryptoCurrencyAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rateAdapter);
        // Clicks on this card's mainHolder are routed to onClick by refreshUi.
        ccHolder = new CryptoCurrencyHelper.CryptoCurrencyViewHolder(findViewById(R.id.abwm_cc_holder));
        cryptoCoin = new WalletCurrency();
        cryptoCoin.setCcName(getResources().getString(R.string.ringbit));
        cryptoCoin.setSymbol("RB");
        refreshUi();
    }

    /**
     * Without a connection it shows a toast and sends nothing. Wallet information is re-requested
     * on every call until ratesLoaded is true, and its request id is not kept, so that reply is
     * matched by action code alone. The coin-list request goes out only when the tracker permits
     * it for 15000, and its returned id is stored so the 3100 handler can match the reply.
     */
    private void requestWalletData() {
        if (!NetworkUtils.isConnectedToInternet(EasyWalletActivity.this)) {
            Toast.makeText(EasyWalletActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            if (!ratesLoaded) {
                WalletRequests.getBitWalletInformation();
            }

            if (packetTracker.checkIfCanRequestNext(15000)) {
                packetTracker.setPacketId(WalletRequests.sendCryptoCoinListRequest());
            }
        }
    }

    /**
     * Runs on the UI thread; it is called from setupViews, from the 3004 handler and through
     * updateRates. When selectedRate is null only the price row is hidden, and the pre-order
     * button keeps whatever visibility it already had.
     */
    private void refreshUi() {
        cryptoCoin.setOwnedAmount(balance);
        ccHolder.updateUI(cryptoCoin);
        ccHolder.percentageView.setVisibility(View.GONE);
        ccHolder.mainHolder.setOnClickListener(EasyWalletActivity.this);
        // selectedRate is set on the packet thread before the update is posted, so by the time
        // this runs it already reflects the latest 3000 reply.
        if (selectedRate != null) {
            ccHolder.priceHolder.setVisibility(View.VISIBLE);
            ccHolder.priceView.setText("" + CryptoCurrencyHelper.getFormattedMoneyAmount(selectedRate.getRate(), 2, 5));
            if (!TextUtils.isEmpty(selectedRate.getDayString())) {
                ccHolder.dateView.setText(selectedRate.getDayString());
                ccHolder.dateView.setVisibility(View.VISIBLE);
            } else {
                ccHolder.dateView.setVisibility(View.GONE);
            }
            // The button is shown only when the base-currency rate carries a non-empty "str" text,
            // which also becomes its label.
            if (!TextUtils.isEmpty(selectedRate.getButtonText())) {
                preOrderButton.setVisibility(View.VISIBLE);
                preOrderButton.setText(selectedRate.getButtonText());
            } else {
                preOrderButton.setVisibility(View.GONE);
            }
        } else {
            ccHolder.priceHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Calls refreshUi first so the card shows the new selectedRate and balance. A discountPercent
     * of 0 or below hides the banner, while 15 shows it with "15%". The text is set even when the
     * banner is hidden. The given rates replace the contents of rateList.
     */
    private void updateRates(ArrayList<BitWalletRateDto> rates) {
        refreshUi();
        if (discountPercent > 0)
            discountInfoLayout.setVisibility(View.VISIBLE);
        else
            discountInfoLayout.setVisibility(View.GONE);
        discountPercentText.setText(discountPercent + "%");
        discountOnText.setText(discountText);
        rateList.clear();
        rateList.addAll(rates);
    }

    /**
     * Opens this screen from another activity with a right-to-left transition, passing 0 to the
     * helper.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, EasyWalletActivity.class);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.debugLog("BitWalletMainActivity","onActivityResult -- "+requestCode+" res "+resultCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.walletMoreOptionIV:
                String title=getResources().getString(R.string.easy_wallet_info_ttl);
                LoadUrlActivityNormal.startActivity(EasyWalletActivity.this,title,"http://coinpurse.example/");
                break;
            case R.id.ccdv_main_holder:
            case R.id.abwm_pre_order_BTN:
                // Before the first rates reply arrives, a tap only asks for the data again and
                // does not open the pre-order screen.
                if (!ratesLoaded) {
                    requestWalletData();
                    break;
                }
                // Both branches open the pre-order screen or the dialog in the same way; this
                // check only decides whether an empty coin list triggers a reload first.
                if (packetTracker.checkIfCanRequestNext(15000)) {
                    // Because ratesLoaded is already true here, requestWalletData can only resend
                    // the coin-list request, and only if the tracker permits it.
                    if (rateAdapter.getCryptoCurrencyBasicDtos().size() == 0) {
                        requestWalletData();
                    }
                    if (!purchaseDisabled) {
                        // For example, a reply without "stTime" leaves startTime at 0, so the
                        // plain launch without a timer is used.
                        if (startTime > 0 && serverTime > 0) {
                            BitWalletPreOrderRingBitActivity.startActivityWithTimer(EasyWalletActivity.this, rateList,
                                    cryptoCoin, discountPercent, discountText,discountTextFooter,serverTime,startTime,strText);
                        } else
                            BitWalletPreOrderRingBitActivity.startActivity(EasyWalletActivity.this, rateList,
                                    cryptoCoin, discountPercent, discountText,discountTextFooter);
                    } else {
                        // The message is empty when the reply had no "prchsDsbldStr", since
                        // optString returns "" for a missing key.
                        DialogUtils.showDialogWithSingleBtnNoTitle(EasyWalletActivity.this,purchaseDisabledText, null, null,true);
                    }
                } else {
                    if (!purchaseDisabled) {
                        if (startTime > 0 && serverTime > 0) {
                            BitWalletPreOrderRingBitActivity.startActivityWithTimer(EasyWalletActivity.this, rateList, cryptoCoin, discountPercent, discountText,
                                    discountTextFooter,serverTime,startTime,strText);
                        } else
                            BitWalletPreOrderRingBitActivity.startActivity(EasyWalletActivity.this, rateList, cryptoCoin, discountPercent, discountText,discountTextFooter);
                    } else {
                        DialogUtils.showDialogWithSingleBtnNoTitle(EasyWalletActivity.this,purchaseDisabledText, null, null,true);
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bit_wallet_main);
        // Registered before any request is sent so no reply arrives unheard; onDestroy removes the
        // listener with the same code array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setupActionBar();
        setupViews();
        requestWalletData();
    }

    @Override
    protected void onDestroy() {
        // Null-checked because nothing in setupViews creates the timer.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Unregistering stops packet callbacks from reaching this activity after it is destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without a success flag counts as failed, and every case then ignores it.
            boolean success = jsonObject.optBoolean(ApiKeys.SUCCESS, false);
            switch (action) {
                // A balance update changes only the four balance fields; refreshUi then shows the
                // new balance on the card.
                case 3004: {
                    if (success) {
                        JSONObject walletInfo = jsonObject.getJSONObject("bitWallet");
                        availableBalance = walletInfo.optDouble("avBlnc", 0);
                        balance = walletInfo.optDouble(ApiKeys.BALANCE, 0);
                        agentClaimedBalance = walletInfo.optDouble("agntBlnc", 0);
                        unConfirmedBalance = walletInfo.optDouble("unBlnc", 0);
                        ShareHelper.debugLog("BitWalletMainActivity", action + " availBalance = " + availableBalance
                                + " balance = " + balance + " agentClaimedBalance = " + agentClaimedBalance
                                + " unConfirmedBalance = " + unConfirmedBalance);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUi();
                            }
                        });
                    }
                }
                break;
                case 3000: {
                    if (success) {
                        JSONObject bitWalletInfo = jsonObject.getJSONObject("bitWallet");
                        availableBalance = bitWalletInfo.optDouble("avBlnc", 0);
                        balance = bitWalletInfo.optDouble(ApiKeys.BALANCE, 0);
                        agentClaimedBalance = bitWalletInfo.optDouble("agntBlnc", 0);
                        unConfirmedBalance = bitWalletInfo.optDouble("unBlnc", 0);
                        // The discount, timing and purchase fields come from the top level of the
                        // reply, not from the "bitWallet" object.
                        discountPercent = jsonObject.optInt("dscntCash", 0);
                        discountText = jsonObject.optString("dscntStr", "");
                        discountTextFooter = jsonObject.optString("dscntStrFtr", "");
                        serverTime = jsonObject.optLong("ut", System.currentTimeMillis());
                        startTime = jsonObject.optLong("stTime", 0l);
                        purchaseDisabled = jsonObject.optBoolean("prchsDsbld");
                        purchaseDisabledText = jsonObject.optString("prchsDsbldStr");
                        strText = jsonObject.optString("str");
                        ShareHelper.debugLog("BitWalletMainActivity", " availBalance = " + availableBalance
                                + " balance = " + balance + " agentClaimedBalance = " + agentClaimedBalance
                                + " unConfirmedBalance = " + unConfirmedBalance + " discountPercentage = " + discountPercent
                                + " serverTime = " + serverTime + " startTime = " + startTime);
                        // Rates are collected in a local list and handed to the UI thread, so
                        // rateList itself is changed only there.
                        final ArrayList<BitWalletRateDto> rates = new ArrayList<>();
                        JSONArray rateArray = jsonObject.getJSONArray("rate");
                        for (int i = 0; i < rateArray.length(); i++) {
                            JSONObject jMessage = rateArray.getJSONObject(i);
                            BitWalletRateDto bitWalletRate = new BitWalletRateDto();
                            bitWalletRate.setCurrency(jMessage.getString("curnIso"));
                            bitWalletRate.setRate(jMessage.getDouble("val"));
                            bitWalletRate.setButtonText(jMessage.optString("str", ""));
                            bitWalletRate.setDayString(jMessage.optString("strFtr", ""));
                            rates.add(bitWalletRate);
                            if (bitWalletRate.getCurrency().equalsIgnoreCase(baseCurrency)) {
                                selectedRate = bitWalletRate;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ratesLoaded = true;
                                updateRates(rates);
                            }
                        });
                    }
                }
                break;
                case 3100: {
                    if (success) {
                        // Only the reply to the most recent coin-list request is used; replies to
                        // older requests are dropped.
                        if (packet.getClientPacketID().equals(packetTracker.getPacketId())) {
                            // The default "1/1" treats a reply without a sequence value as a
                            // single part. A reply split as "1/3", "2/3" and "3/3" arrives as
                            // three packets, and each one adds its coins.
                            packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.SEQUENCE, "1/1"));
                            String baseCoinUrl = jsonObject.optString("baseCoinImgUrl", "");
                            final ArrayList<WalletCurrency> coinList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("cryptoCoinList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries for which the helper returns null are skipped.
                                WalletCurrency walletCurrency = CryptoCurrencyHelper.parseAndGetCryptoCurrencyBasicDto(jsonArray.getJSONObject(i), baseCoinUrl);
                                if (walletCurrency != null) {
                                    coinList.add(walletCurrency);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Coins are appended to the adapter; once every part of the
                                    // sequence has arrived, the tracker is reset so a new request
                                    // can be tracked.
                                    rateAdapter.addCryptoCurrencyDtosAndNotify(coinList);
                                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetTracker.resetSequencesWithPacketId();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("BitWalletMainActivity", e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }
}
