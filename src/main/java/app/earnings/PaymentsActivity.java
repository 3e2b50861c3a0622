/*
 * A screen titled "Payments" that shows a custom action bar and a view pager holding a single
 * recent-payments fragment. onCreate sets the layout and then calls setupActionBar and setupTabs.
 * setupTabs builds the pager adapter through setupViewPager before it links the tab layout. It
 * then gives each tab the adapter's custom view and hides the whole tab strip. Other screens open
 * it through the static startActivity, which uses a right-to-left transition.
 */
package app.earnings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.wallet.referearn.RecentPaymentsFragment;
import com.lantazo.wallet.referearn.RecentPurchasedFragment;
import com.lantazo.wallet.referearn.ReferEarnPagerAdapter;
import com.lantazo.wallet.referearn.TopEarnersFragment;

/**
 * The views and the adapter are looked up or built once in onCreate and kept for the life of the
 * activity.
 */
public class PaymentsActivity extends AppCompatActivity {
    private ReferEarnPagerAdapter pagerAdapter;
    private RecentPaymentsFragment recentPaymentsFragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton, moreOptionsButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_top_earners_list);

        setupActionBar();
        setupTabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, but the call still falls through to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /***
     * handle actionbar
     */
    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.payments);

        moreOptionsButton = findViewById(R.id.walletMoreOptionIV);

        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, so the hidden button still takes up its space and the title keeps
        // its position.
        moreOptionsButton.setVisibility(View.INVISIBLE);
    }

    private void setupTabs() {
        viewPager = findViewById(R.id.earning_view_pager);
        // Must run before setupWithViewPager, because the tabs are created from the adapter's
        // pages and titles.
        setupViewPager();

        tabLayout = findViewById(R.id.earning_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabView(i) must return a view for every index up to getTabCount().
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        // The tabs are built and then hidden, so the single page shows without a tab strip.
        tabLayout.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        pagerAdapter = new ReferEarnPagerAdapter(this, getSupportFragmentManager());

        TopEarnersFragment topEarnersFragment = TopEarnersFragment.newInstance();
        recentPaymentsFragment = RecentPaymentsFragment.newInstance();
        RecentPurchasedFragment recentPurchasedFragment = RecentPurchasedFragment.newInstance();

        // Only this fragment is registered, so the pager has exactly one page.
        pagerAdapter.addFragment(recentPaymentsFragment, getString(R.string.recent_payments_txt));

        viewPager.setAdapter(pagerAdapter);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PaymentsActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }
}
