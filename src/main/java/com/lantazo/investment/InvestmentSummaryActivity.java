/*
 * Shows an account summary for one investment as two swipeable tabs, all investments and
 * withdrawals. onCreate reads the investment from the intent under the Investment class name as
 * key, then builds the toolbar and the tabs, so the investment is already set when both fragments
 * are created with it. The pager adapter holds both fragments, and the tab strip is linked to the
 * pager before each tab gets the adapter's custom view.
 */
package com.lantazo.investment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.investment.model.Investment;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.adapter.TabPagerAdapter;

public class InvestmentSummaryActivity extends AppCompatActivity {

    private View bottomLine;
    private ImageView backButton;
    public TextView titleView;

    private Investment investment;

    private void setupToolbar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomLine = findViewById(R.id.bottom_line);
        bottomLine.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.account_summary));
    }

    private void setupTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        InvestmentSummaryFragment fragment1 = InvestmentSummaryFragment.newInstance(investment);
        InvestmentSummaryFragment2 fragment2 = InvestmentSummaryFragment2.newInstance(investment);
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        adapter.addFragment(fragment1, getString(R.string.all_investments));
        adapter.addFragment(fragment2,getString(R.string.withdrawal));
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either fragment.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.investment_summary_tl);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates the tabs; replacing their views earlier
        // would find no tabs to change.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_summary);

        investment = (Investment) getIntent().getSerializableExtra(Investment.class.getName());

        setupToolbar();
        setupTabs();
    }
}
