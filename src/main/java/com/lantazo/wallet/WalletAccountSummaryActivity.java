/*
 * Shows a four-tab account summary (cash, gold coin, coins, earn) in a ViewPager, and fills each
 * tab from wallet objects passed as Intent extras. Any wallet object that is missing triggers a
 * server request from setupFragments. Replies come back through onReceivedMessage for the two
 * registered action codes, update the shared wallet fields, and push the new values into the
 * fragments on the UI thread. The packet listener is added in onCreate before the tabs are built
 * and removed in onDestroy. An info icon in the action bar opens a dialog whose layout depends on
 * the selected tab.
 */
package com.lantazo.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.accountsummary.AvailableAccountSummaryFragment;
import com.lantazo.wallet.accountsummary.GiftAccountSummaryFragment;
import com.lantazo.wallet.accountsummary.GoldCoinAccountSummaryFragment;
import com.lantazo.wallet.adapter.TabPagerAdapter;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CoinBalance;
import com.lantazo.wallet.model.MyCoinInfo;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.GoldWalletInfo;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletAccountSummaryActivity extends LocalizedActivity implements PacketListener {
    /**
     * Used as the log tag when reply parsing fails in onReceivedMessage.
     */
    public static String TAG = "WalletAccountSummaryActivity";
    public TextView titleText;
    /**
     * Holds the success flag of whichever reply was parsed last, for either action code.
     */
    protected boolean isSuccess;
    CoinBalance walletInfo;
    CashWalletInfo cashWallet;
    /**
     * The packet action codes this screen subscribes to. The same array is passed to both add and
     * remove, and onReceivedMessage branches on each value.
     */
    protected int[] receiveActions = {
            1026,
            3050
    };
    private ImageView backButton, searchIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View bottomLine;
    /**
     * Replaced with a new object on every successful 3050 reply, whereas walletInfo and cashWallet
     * are updated in place.
     */
    private GoldWalletInfo goldWallet;
    com.lantazo.wallet.accountsummary.AvailableAccountSummaryFragment cashFragment;
    com.lantazo.wallet.accountsummary.GoldCoinAccountSummaryFragment goldCoinFragment;
    GiftAccountSummaryFragment coinsFragment;
    ReferralListFragment earnFragment;
    /**
     * Index of the selected tab, written by onPageSelected and read by the info icon to pick its
     * dialog layout. It starts at 0, which is the cash tab.
     */
    private int currentPage = 0;

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomLine = findViewById(R.id.bottom_line);
        bottomLine.setVisibility(View.GONE);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.account_summary));
        searchIcon = findViewById(R.id.walletSearchIconIV);
        searchIcon.setImageResource(R.drawable.wallet_info_grey_outline);
        // The icon starts hidden and becomes visible only when onPageSelected fires for a page
        // other than 3.
        searchIcon.setVisibility(View.GONE);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutResId = R.layout.dialog_account_summary_icon_info;
                // Page 1 is the gold coin tab, the second fragment added in setupFragments, and it
                // has its own info layout. Pages 0 and 2 share the default layout, and page 3
                // never shows the icon.
                if (currentPage == 1) {
                    layoutResId = R.layout.dialog_golcoin_account_summary_icon_info;
                }
                LayoutInflater inflater = LayoutInflater.from(WalletAccountSummaryActivity.this);
                View promotionPopupView = inflater.inflate(layoutResId, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(WalletAccountSummaryActivity.this);
                builder.setCancelable(true);
                builder.setView(promotionPopupView);
                final Dialog dialog = builder.create();
                // Replaces the default dialog frame with a transparent one, so only the inflated
                // layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                // The lookup comes after show() because AlertDialog installs its content view only
                // when it is shown.
                TextView tvGotIt = dialog.findViewById(R.id.tv_got_it);
                tvGotIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void initTabs() {
        viewPager = (ViewPager) findViewById(R.id.account_summary_vp);
        // Must run before setupWithViewPager, because the tabs are created from the adapter's
        // pages and titles.
        setupFragments();
        tabLayout = (TabLayout) findViewById(R.id.account_summary_tl);
        tabLayout.setupWithViewPager(viewPager);

        // Swaps each auto-created tab's default view for the adapter's custom view. This only
        // works after setupWithViewPager has created the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        // Only startActivityWithTabSelect puts this extra. A missing value reads as 0.
        if (this.getIntent().hasExtra("TAB_POSITION")) {
            int tab_position = this.getIntent().getIntExtra("TAB_POSITION", 0);
            TabLayout.Tab tab = tabLayout.getTabAt(tab_position);
            tab.select();
        }
    }

    private void setupFragments() {
        Intent intent = getIntent();
        if (intent != null) {
            // These extras are present only when the screen is opened through startActivity. The
            // keys are shared with HomeWalletActivity.
            walletInfo = (CoinBalance) intent.getSerializableExtra(HomeWalletActivity.coinInfoKey);
            cashWallet = (CashWalletInfo) intent.getSerializableExtra(HomeWalletActivity.cashInfoKey);
            goldWallet = (GoldWalletInfo) intent.getSerializableExtra(HomeWalletActivity.goldCoinInfoKey);
        }

        // The fragments are still created below with any null values. Data that arrives later
        // through onReceivedMessage is pushed into them through their setters.
        if (walletInfo == null || cashWallet == null) {
            WalletRequests.sendWalletInfoRequest();
        }
        if (goldWallet == null) {
            WalletRequestSender.sendWalletInfoRequest();
        }

        // The order of addFragment calls fixes the tab indexes: 0 cash, 1 gold coin, 2 coins, 3
        // earn. currentPage and onPageSelected both depend on this order.
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        earnFragment = ReferralListFragment.newInstance(0);
        cashFragment = AvailableAccountSummaryFragment.newInstance(cashWallet);
        coinsFragment = GiftAccountSummaryFragment.newInstance(walletInfo);
        goldCoinFragment = GoldCoinAccountSummaryFragment.newInstance(goldWallet);

        pagerAdapter.addFragment(cashFragment, getString(R.string.wallet_my_cash));
        pagerAdapter.addFragment(goldCoinFragment, getString(R.string.gold_coin));
        pagerAdapter.addFragment(coinsFragment, getString(R.string.coins_text));
        pagerAdapter.addFragment(earnFragment, getString(R.string.earn));

        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every created page attached whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Index 3 is the earn tab, which has no info dialog.
                if (position == 3) {
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * goldWalletInfo is stored even when null. If myCoinInfo is null, the coin and cash extras are
     * left out, so setupFragments requests them.
     */
    public static void startActivity(Context context, GoldWalletInfo goldWalletInfo, MyCoinInfo myCoinInfo) {
        Intent intent = new Intent(context, WalletAccountSummaryActivity.class);
        intent.putExtra(HomeWalletActivity.goldCoinInfoKey, goldWalletInfo);

        if (myCoinInfo != null) {
            intent.putExtra(HomeWalletActivity.coinInfoKey, myCoinInfo.getWalletInfo());
            intent.putExtra(HomeWalletActivity.cashInfoKey, myCoinInfo.getCashWallet());
        }

        context.startActivity(intent);
    }

    /**
     * No wallet extras are added here, so setupFragments always sends both info requests.
     */
    public static void startActivityWithTabSelect(Context context, int tab_position) {
        Intent intent = new Intent(context, WalletAccountSummaryActivity.class);
        intent.putExtra("TAB_POSITION", tab_position);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_account_summary);
        initActionBar();
        // Registered before initTabs, so the listener is already in place when setupFragments
        // sends its requests.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receiveActions, this);
        initTabs();
    }

    @Override
    protected void onDestroy() {
        // Removed with the same array that was registered in onCreate.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receiveActions, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObj = packet.getJsonObject();
            int action = packet.getAction();

            if (action == 1026) {
                // optBoolean yields false when the key is absent, so the branch below is skipped.
                isSuccess = jObj.optBoolean(ApiKeys.SUCCESS);
                if (isSuccess) {
                    // Throws JSONException when the wallet info object is missing. The exception
                    // is caught at the bottom and only logged.
                    JSONObject objWObj = jObj.getJSONObject(ApiKeys.WALLET_INFO);

                    // Updated in place, so the object already handed to coinsFragment sees the new
                    // values.
                    if (walletInfo == null) walletInfo = new CoinBalance();

                    walletInfo.setmMyCoinAmount(objWObj.optLong(ApiKeys.MY_COIN));
                    walletInfo.setmGiftCoinAmount(objWObj.optLong(ApiKeys.GIFT_COIN));
                    walletInfo.setmTotalCoinAmount(objWObj.optLong(ApiKeys.TOTAL_COIN));
                    walletInfo.setmCashOutLimit(objWObj.optLong(ApiKeys.CASH_OUT_LIMIT));
                    walletInfo.setmCashOutState(objWObj.optInt(ApiKeys.CASH_OUT_STATE));
                    // The transfer charge is read from the top-level reply rather than the wallet
                    // info object, and defaults to 0.0.
                    walletInfo.setTransferCharge(jObj.optDouble(ApiKeys.TRANSFER_CHARGE, 0.0));

                    // If the banner object is missing, this throws after the coin fields are set,
                    // so neither fragment is notified.
                    JSONObject bObj = jObj.getJSONObject("banner");

                    // Only the first entry of the cash wallet array is used. When the array is
                    // absent or empty, cashWallet is left unchanged.
                    if (jObj.has(ApiKeys.CASH_WALLETS) && jObj.getJSONArray(ApiKeys.CASH_WALLETS).length() > 0) {

                        JSONObject bannerInfo = bObj.getJSONObject("cash");

                        JSONObject cashObj = jObj.getJSONArray(ApiKeys.CASH_WALLETS).getJSONObject(0);

                        if (cashWallet == null) cashWallet = new CashWalletInfo();

                        cashWallet.setmMyCashBalance(cashObj.optLong(ApiKeys.CASH_BALANCE));
                        cashWallet.setmMyCashLimit(cashObj.optLong(ApiKeys.CASH_LIMIT));
                        cashWallet.setMinCashLimit(cashObj.optLong(ApiKeys.MIN_CASH_LIMIT));
                        cashWallet.setmMyCashCurr(cashObj.optString(ApiKeys.CASH_CURRENCY));

                        // The header image and texts come from the banner's cash entry, not from
                        // the cash wallet entry.
                        cashWallet.setHeaderImageUrl(bannerInfo.optString("img"));
                        cashWallet.setHeaderText(bannerInfo.optString("header"));
                        cashWallet.setHeaderBody(bannerInfo.optString("body"));
                    }

                    // Both fragments are refreshed even when no cash wallet was parsed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cashFragment != null)
                                cashFragment.setCashWallet(cashWallet);
                            if (coinsFragment != null)
                                coinsFragment.setWalletInfo(walletInfo);
                        }
                    });


                }

            } else if (action == 3050) {
                isSuccess = jObj.optBoolean(ApiKeys.SUCCESS);
                if (isSuccess) {
                    // A fresh object on each success, so values from an earlier gold reply are not
                    // carried over.
                    goldWallet = new GoldWalletInfo();
                    JSONArray rateObject = jObj.getJSONArray("rate");
                    // Errors in the rate entry are swallowed, so the balance and limits below are
                    // still parsed.
                    if (rateObject.length() > 0) {
                        try {
                            goldWallet.setGoldCoinValue(rateObject.getJSONObject(0).getDouble("val"));
                            goldWallet.setCurrency(rateObject.getJSONObject(0).getString("curnIso"));
                        } catch (Exception e) {

                        }
                    }
                    JSONObject objWObj = jObj.getJSONObject(ApiKeys.WALLET_INFO);
                    goldWallet.setGoldCoinBalance(objWObj.optDouble(ApiKeys.TOTAL_COIN));
                    // Defaults to 10.0 when the key is absent, unlike the 0.0 default in the 1026
                    // branch.
                    goldWallet.setTransferCharge(jObj.optDouble(ApiKeys.TRANSFER_CHARGE, 10.0));

                    CashWalletInfo cashWalletInfo = new CashWalletInfo();
                    // The cash balance is the gold balance truncated toward zero; for example,
                    // 12.9 becomes 12.
                    cashWalletInfo.setmMyCashBalance((long) goldWallet.getGoldCoinBalance());
                    cashWalletInfo.setmMyCashLimit(objWObj.optLong(ApiKeys.GOLD_CASH_LIMIT));
                    cashWalletInfo.setMinCashLimit(objWObj.optLong(ApiKeys.MIN_CASH_LIMIT));
                    goldWallet.setCashWallet(cashWalletInfo);

                    goldWallet.setCashOutState(objWObj.optInt(ApiKeys.CASH_OUT_STATE));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the balance is pushed to the fragment. The rest stays in
                            // goldWallet.
                            if (goldCoinFragment != null)
                                goldCoinFragment.setCoin(goldWallet.getGoldCoinBalance());
                        }
                    });

                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Anything else propagates to the caller.
            ShareHelper.errorLog(TAG, "onReceivedMessage Exception" + e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int type, Object extras) {

    }

}
