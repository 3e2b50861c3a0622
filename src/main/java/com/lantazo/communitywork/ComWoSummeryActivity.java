/*
 * Account-summary screen with two swipeable tabs. The first is a cash-out summary built from the
 * CashWalletInfo and main job type passed in the intent, and the second is a gold-coin summary
 * created with null. start() stores both extras under the keys onCreate reads back. onCreate then
 * sets up the action bar and the tabs, in that order.
 */
package com.lantazo.communitywork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.accountsummary.GoldCoinAccountSummaryFragment;
import com.lantazo.wallet.adapter.TabPagerAdapter;
import com.lantazo.wallet.model.CashWalletInfo;

public class ComWoSummeryActivity extends LocalizedActivity {
    /**
     * Null if the extra is missing, and passed unchanged to CashOutSummaryFragment.
     */
    private CashWalletInfo profile;
    private ImageView backButton;
    private View bottomLine;
    public TextView titleView;
    private int jobType;

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            }
        );

        bottomLine = findViewById(R.id.bottom_line);
        bottomLine.setVisibility(View.GONE);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.account_summary));
    }

    /**
     * The order of addFragment calls sets the tab order: index 0 is earn cash and index 1 is gold
     * coin. Tabs are created by setupWithViewPager from the adapter, so the custom views can only
     * be set after it runs. Each tab gets the view from getTabView at its own index.
     */
    private void initTabs() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        CashOutSummaryFragment cashOutSummaryFragment = CashOutSummaryFragment.newInstance(profile, jobType);
        GoldCoinAccountSummaryFragment goldCoinAccountSummaryFragment = GoldCoinAccountSummaryFragment.newInstance(null);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(ComWoSummeryActivity.this, getSupportFragmentManager());
        tabPagerAdapter.addFragment(cashOutSummaryFragment, getString(R.string.earn_cash));
        tabPagerAdapter.addFragment(goldCoinAccountSummaryFragment, getString(R.string.gold_coin));
        viewPager.setAdapter(tabPagerAdapter);
        // A limit of 2 keeps both pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        TabLayout homeFragment = findViewById(R.id.investment_summary_tl);
        homeFragment.setupWithViewPager(viewPager);
        for (int i = 0; i < homeFragment.getTabCount(); i++) {
            TabLayout.Tab tab = homeFragment.getTabAt(i);
            tab.setCustomView(tabPagerAdapter.getTabView(i));
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_wo_summery);
        profile = (CashWalletInfo) getIntent().getSerializableExtra(CashWalletInfo.class.getName());
        // Falls back to 0 when the extra is absent.
        jobType = getIntent().getIntExtra("extra_main_job_type", 0);
        initActionBar();
        initTabs();
    }

    public static void start(Context context, CashWalletInfo profile, int comWorkMainJobType) {
        Intent intent = new Intent(context, ComWoSummeryActivity.class);
        intent.putExtra(CashWalletInfo.class.getName(), profile);
        intent.putExtra("extra_main_job_type", comWorkMainJobType);
        context.startActivity(intent);
    }
}
