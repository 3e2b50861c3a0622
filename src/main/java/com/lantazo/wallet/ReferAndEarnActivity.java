/*
 * Shows a refer-and-earn screen with the user's cash earnings, their ringbit balance, three tabbed
 * list fragments, and buttons that open related wallet and invite screens. On creation it
 * registers for packet actions 3000 and 542, builds the views and pager, sets the title from an
 * optional intent extra, and asks for bit-wallet information when a network connection exists.
 * Replies arrive in onReceivedMessage, which parses them into fields and posts updateData to the
 * UI thread. Action 3000 also stores a RingBitInfoDto, which the ringbit card needs before it can
 * open the ringbit screen. The packet listener is removed again in onDestroy.
 */
package com.lantazo.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.InviteFriendNewActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.BitWalletRateDto;
import com.lantazo.wallet.model.RingBitInfoDto;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.referearn.CashEarnActivity;
import com.lantazo.wallet.referearn.ProgressListener;
import com.lantazo.wallet.referearn.RecentPaymentsFragment;
import com.lantazo.wallet.referearn.RecentPurchasedFragment;
import com.lantazo.wallet.referearn.ReferEarnPagerAdapter;
import com.lantazo.wallet.referearn.TopEarnersFragment;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferAndEarnActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, ProgressListener {

    /**
     * Optional title from the "extraTitle" intent extra; if it stays null or empty, initViews uses
     * the default refer-and-earn title.
     */
    private String screenTitle;

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreOptionButton;

    private FloatingActionButton loveItButton;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private ReferEarnPagerAdapter pagerAdapter;

    private TopEarnersFragment topEarningsFragment;

    private RecentPaymentsFragment recentPaymentsFragment;

    private RecentPurchasedFragment recentPurchasedFragment;

    private TextView myEarningAmountTxt;
    private TextView myEarningCurrencyTxt;
    private TextView myRingbitAmountTxt;
    private TextView myRingbitCurrencyTxt;

    private Button inviteButton;

    private CardView myEarningCashAmountTxt;
    private CardView ringbitBalanceTxt;
    private RelativeLayout summaryBtn;

    /**
     * Cached display values written by updateData; they hold zero and empty until replies arrive,
     * so an amount with no reply yet shows as "0.0".
     */
    private Double myRingbitAmountVal = 0d;
    private String myRingbitCurrencyVal = "";
    private Double myEarningAmountVal = 0d;
    private String myEarningCurrencyVal = "";
    private ProgressBar progressBar;

    /**
     * Set only after a successful action 3000 reply has been fully parsed; while it is null,
     * clicks on the ringbit card do nothing.
     */
    private RingBitInfoDto ringBitInfo;

    /**
     * Packet actions this screen handles: 3000 carries bit-wallet data and 542 carries cash
     * earnings. The same array is passed to register and unregister, so both calls cover the same
     * actions.
     */
    private int[] actions = {3000, 542};


    /**
     * Any exception while reading extras is swallowed and screenTitle stays null. This must run
     * before initViews, which reads screenTitle.
     */
    private void readExtras() {
        if (getIntent() != null) {
            try {
                if(getIntent().hasExtra("extraTitle")){
                    screenTitle = getIntent().getStringExtra("extraTitle");
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * The more-options icon gets an image but is made INVISIBLE, which keeps its layout space
     * while hiding it.
     */
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.actionbar_title);
        if(!TextUtils.isEmpty(screenTitle)) {
            titleView.setText(screenTitle);
        }else{
            titleView.setText(R.string.refer_and_earn_title);
        }
        moreOptionButton = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(2131232063);
        moreOptionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * setupPager must run before setupWithViewPager so that the tabs are created from the
     * adapter's three pages.
     */
    private void setupViews(){
        loveItButton = (FloatingActionButton) findViewById(R.id.btn_love_it);
        loveItButton.setVisibility(View.VISIBLE);
        loveItButton.setOnClickListener(this);

        myEarningAmountTxt = (TextView) findViewById(R.id.txt_my_earning_amount);
        myEarningCurrencyTxt = (TextView) findViewById(R.id.my_earning_currency_txt);
        myEarningCashAmountTxt = (CardView) findViewById(R.id.linear_cash_amount);
        ringbitBalanceTxt = (CardView) findViewById(R.id.linear_ringbit);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        summaryBtn = (RelativeLayout) findViewById(R.id.btn_summary);
        myRingbitAmountTxt = (TextView) findViewById(R.id.txt_my_ringbit_amount);
        myRingbitCurrencyTxt = (TextView) findViewById(R.id.my_ringbit_currency_txt);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        inviteButton.setOnClickListener(this);
        summaryBtn.setOnClickListener(this);

        myEarningCashAmountTxt.setOnClickListener(this);
        ringbitBalanceTxt.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.earning_view_pager);
        setupPager();
        tabLayout = (TabLayout) findViewById(R.id.earning_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Replaces each tab's default label with the custom view that the adapter builds for the
        // same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        // The bar stays visible until the action 3000 reply arrives; it is hidden then whether or
        // not the reply reports success.
        onProgressShow(true);
    }

    /**
     * Without a connection it shows a toast and sends nothing. Otherwise it sends the request and
     * returns at once; any result is handled in onReceivedMessage.
     */
    private void fetchBitWalletInfo(){
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequests.getBitWalletInformation();
    }

    /**
     * The order of addFragment calls sets the tab order: top earnings, recent payments, then
     * recent purchased.
     */
    private void setupPager() {

        pagerAdapter = new ReferEarnPagerAdapter(this, getSupportFragmentManager());

        topEarningsFragment = TopEarnersFragment.newInstance();
        recentPaymentsFragment = RecentPaymentsFragment.newInstance();
        recentPurchasedFragment = RecentPurchasedFragment.newInstance();

        pagerAdapter.addFragment(topEarningsFragment, getString(R.string.top_earnings_txt));
        pagerAdapter.addFragment(recentPaymentsFragment,getString(R.string.recent_payments_txt));
        pagerAdapter.addFragment(recentPurchasedFragment,getString(R.string.recent_purchased_txt));

        viewPager.setAdapter(pagerAdapter);

    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; both back ids simply finish the activity.
        switch (v.getId()) {
            case R.id.btn_love_it:
                // Failures while opening the store are ignored, so the screen stays as it is.
                try {
                    AppUtils.openRingIDFromPlaystore(this);
                } catch (Exception ignored) {
                }
                break;
            case R.id.actionbar_back_selectionIV:
            case R.id.go_back_btn:
                finish();
                break;

            case R.id.linear_ringbit:
                if(ringBitInfo == null) return;

                // Builds the currency from the cached wallet info, using the "RB" symbol that the
                // 3000 handler also shows next to the balance.
                WalletCurrency walletCurrency = new WalletCurrency();

                walletCurrency.setCcName(getResources().getString(R.string.ringbit));
                walletCurrency.setSymbol("RB");
                walletCurrency.setOwnedAmount(ringBitInfo.getBalance());
                walletCurrency.setMxTrnsfrAmnt(ringBitInfo.getMxTrnsfrAmnt());
                walletCurrency.setTransferCharge(ringBitInfo.getTransferCharge());
                walletCurrency.setMaturedBalance(ringBitInfo.getMaturedBalance());

                RingbitHomeActivity.startActivityWithTimer(this, ringBitInfo.getRates(), walletCurrency,ringBitInfo.getDiscountPercentage(),
                        ringBitInfo.getDiscountString(), ringBitInfo.getDiscountStringFooter(), ringBitInfo.getServerTime(),
                        ringBitInfo.getRingbitTransferTime(), ringBitInfo.getRingbitTransferMessage(), ringBitInfo.getInformationMsg());
                break;

            case R.id.linear_cash_amount:
                CashEarnActivity.start(this);
                break;

            case R.id.btn_invite:
                InviteFriendNewActivity.startInviteFriendActivity(this);
                break;

            case R.id.btn_summary:
                // Opens the account summary with tab index 3 selected.
                WalletAccountSummaryActivity.startActivityWithTabSelect(this, 3);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        // Registers before the request is sent in fetchBitWalletInfo, so the reply cannot arrive
        // before a listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        setupViews();
        // readExtras must precede initViews because initViews sets the title from screenTitle.
        readExtras();
        initViews();
        fetchBitWalletInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same actions array used in onCreate.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
    }

    /**
     * Any exception while parsing is caught and logged. Because of that, a reply that is missing
     * required data leaves the stored state unchanged.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject data = packet.getJsonObject();
            JSONObject object;
            switch (action) {

                case 3000:
                    // Hidden before the success check, so a failed reply also clears the progress
                    // bar.
                    onProgressShow(false);
                    if (data.optBoolean(ApiKeys.SUCCESS, false)) {
                        final RingBitInfoDto ringBitInfo = new RingBitInfoDto();

                        // getJSONObject throws if "bitWallet" is absent, which ends handling in
                        // the catch block. The opt* reads below fall back to their defaults
                        // instead.
                        JSONObject bitWalletObj = data.getJSONObject("bitWallet");

                        ringBitInfo.setAvailableBalance(bitWalletObj.optDouble("avBlnc", 0));
                        ringBitInfo.setBalance(bitWalletObj.optDouble(ApiKeys.BALANCE, 0));
                        ringBitInfo.setAgentClaimedBalance(bitWalletObj.optDouble("agntBlnc", 0));
                        ringBitInfo.setUnConfirmedBalance(bitWalletObj.optDouble("unBlnc", 0));

                        ringBitInfo.setDiscountPercentage(data.optInt("dscntCash", 0));
                        ringBitInfo.setDiscountString(data.optString("dscntStr", ""));
                        ringBitInfo.setDiscountStringFooter(data.optString("dscntStrFtr", ""));
                        // With no "ut" key, the device clock is used as the server time.
                        ringBitInfo.setServerTime(data.optLong("ut", System.currentTimeMillis()));
                        ringBitInfo.setStartTime(data.optLong("stTime", 0));

                        ringBitInfo.setRingbitTransferTime(data.optLong("trnsfrTmout", 0));

                        ringBitInfo.setMinedCoin(bitWalletObj.optDouble("mnBlnc", 0));
                        ringBitInfo.setRingbitExploreBanner(data.optString("explrRingbitBnr", ""));

                        ringBitInfo.setTimerMsg(data.optString("str"));
                        ringBitInfo.setRingbitTransferMessage(data.optString("trnsfrMsg"));

                        ringBitInfo.setInformationMsg(data.optString("noteMsg"));
                        ringBitInfo.setMaturedBalance(bitWalletObj.optDouble("mtrdBlnc", 0));

                        ringBitInfo.setMxTrnsfrAmnt(data.optDouble("mxTrnsfrAmnt", 0));
                        ringBitInfo.setTransferCharge(data.optDouble("trnsfrChrg", 0));

                        // Each rate needs "curnIso" and "val", while "str" and "strFtr" default to
                        // empty. A rate whose currency is "USD" (any case) becomes the default
                        // rate. If several match, the last one wins; if none match, no default is
                        // set.
                        JSONArray ratesArray = data.getJSONArray("rate");
                        ArrayList<BitWalletRateDto> rates = new ArrayList<>();
                        for (int i = 0; i < ratesArray.length(); i++) {
                            JSONObject rateObj = ratesArray.getJSONObject(i);
                            BitWalletRateDto rateDto = new BitWalletRateDto();
                            rateDto.setCurrency(rateObj.getString("curnIso"));
                            rateDto.setRate(rateObj.getDouble("val"));
                            rateDto.setButtonText(rateObj.optString("str", ""));
                            rateDto.setDayString(rateObj.optString("strFtr", ""));

                            rates.add(rateDto);
                            if (rateDto.getCurrency().equalsIgnoreCase("USD")) {
                                ringBitInfo.setDefaultCurrencyRateDto(rateDto);
                            }
                        }
                        ringBitInfo.setRates(rates);
                        // The field is published only after every rate has parsed, so a throw
                        // part-way through keeps the previous value.
                        this.ringBitInfo = ringBitInfo;

                        // The UI work runs on the UI thread. It uses the local ringBitInfo
                        // captured here, not a later value of the field.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                myRingbitAmountVal = ringBitInfo.getBalance();
                                myRingbitCurrencyVal = "RB";

                                updateData();

                            }
                        });
                    }

                    break;
                case 542:
                    // Success is read from "sucs"; a missing key counts as false.
                    if (data.optBoolean("sucs")) {
                        JSONObject cashObject = data.optJSONObject("myErng");
                        // This return leaves the whole method, so both cash fields keep their
                        // earlier values.
                        if (cashObject == null) return;

                        // Each cash field changes only if its key is present; otherwise the
                        // earlier value stays.
                        if (cashObject.has("curnIso")) {
                            myEarningCurrencyVal = cashObject.optString("curnIso");
                        }

                        if (cashObject.has("amnt")) {
                            myEarningAmountVal = cashObject.optDouble("amnt");
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                updateData();

                            }
                        });
                    }

                    break;


            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("", e);
        }
    }

    /**
     * Rewrites all four labels from the cached fields, so a 542 reply also redraws the ringbit
     * values. Numbers are turned into text by string concatenation; for example, 12.5 shows as
     * "12.5" and 10000000.0 shows as "1.0E7". It touches views, so it must run on the UI thread.
     */
    public void updateData(){
        myEarningAmountTxt.setText(myEarningAmountVal + "");
        myEarningCurrencyTxt.setText(myEarningCurrencyVal + "");

        myRingbitAmountTxt.setText(myRingbitAmountVal + "");
        myRingbitCurrencyTxt.setText(myRingbitCurrencyVal + "");
    }

    @Override
    public void onLocalDataReceived(int requestType, Object data) {

    }

    /**
     * Posts the change through runOnUiThread, so it can be called from any thread; if the caller
     * is already on the UI thread, it runs at once.
     */
    @Override
    public void onProgressShow(final boolean show) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


    }
}
