/*
 * Shows the user's exchange history in two swipeable tabs, Buy and Sell, under a toolbar with back
 * and settings buttons. The static startActivity is the entry point: without a network connection
 * it only shows a toast, otherwise it finishes any live instance and launches a new one with the
 * wallet info and starting tab as extras. onCreate reads those extras before building the toolbar
 * and tabs, because setupTabs depends on them. Results that come back are either passed to the
 * Sell tab or copied into this activity's own result for its caller.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.helpdesc.HelpDescActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter.TabPagerAdapter;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.buy.BuyHistoryFragment;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell.SellExchangeHistoryFragment;
import com.lantazo.wallet.coinexchange.sell.presentation.SaleFragment;
import com.lantazo.wallet.coinexchange.sell.presentation.WalletCoinsSellActivity;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import app.friends.UserHelper;

import java.io.Serializable;
import java.util.List;

public class MyExchangeHistoryActivity extends LocalizedActivity implements View.OnClickListener {
    private String                    TAG         = "MyExchangeHistoryActivity";
    /**
     * Pager position selected once the tabs are built, 0 unless the EXTRA_TAB_POS extra supplies
     * another; with the add order in setupTabs, 0 is Buy and 1 is Sell.
     */
    private        int         initialTab = 0;
    private Intent  intent;
    private TextView                                    titleText;
    private ImageView         backButton, settingsButton ;
    private UserWalletInfo userWalletInfo;
    private ViewPager             viewPager;
    private TabLayout              tabLayout;
    private TabPagerAdapter pagerAdapter;

    /**
     * Last created instance, used by startActivity to finish an open screen before a new one is
     * launched.
     */
    private static Activity instance;
    private SellExchangeHistoryFragment sellFragment;

    /**
     * Intent extra key for the starting tab index read in onCreate.
     */
    public static String EXTRA_TAB_POS = "tab_pos";

    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.exchange_history_view_pager);
        // Kept in a field so onActivityResult can push an updated history entry into this same
        // fragment later.
        sellFragment = new SellExchangeHistoryFragment();

        if (userWalletInfo != null) {
            sellFragment.setUserWalletInfo(userWalletInfo);
        }
        pagerAdapter = new TabPagerAdapter(MyExchangeHistoryActivity.this, getSupportFragmentManager());
        // The order of addFragment calls fixes the tab positions, Buy at 0 and Sell at 1, which
        // initialTab values refer to.
        pagerAdapter.addFragment(new BuyHistoryFragment(), "Buy");
        pagerAdapter.addFragment(sellFragment, "Sell");
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.exchange_history_tab_layout);
        // setupWithViewPager creates the tabs from the adapter, so it must follow setAdapter; the
        // loop then swaps each tab's default view for the adapter's custom one.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        // For example, a caller passing 1 opens on the Sell tab; ViewPager clamps indexes outside
        // 0..1 to the nearest page.
        viewPager.setCurrentItem(initialTab);
    }

    private void setupToolbar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.transactions));
        settingsButton = findViewById(R.id.coin_exchange_settings_img);
        settingsButton.setOnClickListener(this);
    }

    private void showSettingsMenu(Activity activity) {
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
        bottomSheetBuilder.sheet(R.menu.menu_my_exchange_settings);
        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the help desk item is handled; choosing any other menu id simply closes the
                // sheet.
                if (which == R.id.menu_coin_exchange_help_desk) {
                    HelpDescActivity.startActivity(activity);
                }
            }
        });
        bottomSheetBuilder.build().show();
    }

    public static void startActivity(Activity activity, UserWalletInfo userWalletInfo, int initialTab) {
        // With no connection the caller gets a short toast and nothing is launched.
        if (!NetworkUtils.isConnectedToInternet(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Finishing the old instance means the history reopens with fresh extras instead of
        // stacking a second copy.
        if (instance != null) {
            instance.finish();
        }
        Intent intent = new Intent(activity, MyExchangeHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Wallet info is optional; onCreate checks hasExtra before reading it, so omitting it
        // leaves userWalletInfo null and the Sell tab without it.
        if (userWalletInfo != null) {
            intent.putExtra(WalletCoinsSellActivity.EXTRA_USER_WALLET_DTO, userWalletInfo);
        }
        intent.putExtra(EXTRA_TAB_POS, initialTab);
        // The caller receives the result under request code 11, the same code this activity checks
        // in onActivityResult.
        activity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 11 with RESULT_OK, the returned ExchangeHistory stored under
        // SALE_HISTORY_DTO_KEY is handed to the Sell tab so its list shows the changed entry.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ExchangeHistory exchangeHistory = (ExchangeHistory) data.getSerializableExtra(SaleFragment.SALE_HISTORY_DTO_KEY);
                    if (sellFragment != null) {
                        sellFragment.updateListItem(exchangeHistory);
                    }
                }
            }
        } else if (requestCode == 5999) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 5999) {
                    List paymentMethods = (List) data.getSerializableExtra("payment_method_added");
                    Intent intent = new Intent();
                    intent.putExtra("payment_method_added", (Serializable) paymentMethods);
                    setResult(Activity.RESULT_OK, intent);
                }
            }
        }
        ShareHelper.debugLog(TAG, "onActivityResult Called....");
    }

    @Override
    public void onClick(View view) {

        // Both ids belong to the toolbar views registered in setupToolbar; clicks on other views
        // do nothing.
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.coin_exchange_settings_img:
                showSettingsMenu(this);
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_exchange_history_activity);
        ShareHelper.debugLog(TAG, "utid:" + UserHelper.getInstance(this).getUserTableId());
        // Recorded so a later startActivity call can finish this screen.
        instance = this;
        intent = getIntent();

        // Extras are read before setupToolbar and setupTabs, since setupTabs uses userWalletInfo
        // and initialTab.
        if (intent.hasExtra(WalletCoinsSellActivity.EXTRA_USER_WALLET_DTO)) {
            userWalletInfo = (UserWalletInfo) intent.getSerializableExtra(WalletCoinsSellActivity.EXTRA_USER_WALLET_DTO);
        }
        if (intent.hasExtra(EXTRA_TAB_POS)) {
            initialTab = intent.getIntExtra(EXTRA_TAB_POS, 0);
        }
        setupToolbar();
        setupTabs();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters because a newer instance may already have replaced this one
        // in the static field; clearing it unconditionally would lose that newer reference.
        if (instance == this) {
            instance = null;
        }
    }
}
