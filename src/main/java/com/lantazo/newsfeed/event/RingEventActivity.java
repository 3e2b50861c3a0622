/*
 * Shows events in three swipeable tabs: ongoing, upcoming and past. onCreate inflates the layout,
 * then binds the title bar views, then builds the ViewPager and TabLayout. Both later steps look
 * up views in that layout, so they must run after setContentView. Selecting a tab scrolls the
 * pager to it. Reselecting a tab tells its fragment, if it is a VisibleHintFragment. Tapping the
 * back area closes the screen.
 */
package com.lantazo.newsfeed.event;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.adapters.TabPagerAdapter;
import com.lantazo.newsfeed.event.tabs.OngoingEventFragment;
import com.lantazo.newsfeed.event.tabs.PastEventFragment;
import com.lantazo.newsfeed.event.tabs.UpcomingEventFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.localization.LocalizedActivity;

public class RingEventActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout backLayout;
    private TextView titleView;
    private ImageView searchIcon;
    private View filterSearchView;


    /**
     * Fragments are added in a fixed order, so positions 0, 1 and 2 are ongoing, upcoming and
     * past. A tab's index always equals its adapter position.
     */
    private void setupTabs() {

        viewPager = findViewById(R.id.event_view_pager);
        pagerAdapter = new TabPagerAdapter(RingEventActivity.this, getSupportFragmentManager(), false);

        pagerAdapter.addFragment(new OngoingEventFragment(), "Ongoing");
        pagerAdapter.addFragment(new UpcomingEventFragment(), "Upcoming");
        pagerAdapter.addFragment(new PastEventFragment(), "Past");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabLayout = findViewById(R.id.event_tab_layout);
        // setupWithViewPager builds one tab per adapter page, so it has to follow the three
        // addFragment calls and come before the custom-view loop.
        tabLayout.setupWithViewPager(viewPager);

        // Swaps each tab's default view for the adapter's custom tab view. getTabAt cannot return
        // null here because i stays below getTabCount.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //noinspection ConstantConditions
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The second argument makes the pager scroll smoothly instead of jumping to the
                // page.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Looks up the fragment for the reselected position. Only a VisibleHintFragment is
                // told about the repeat tap, so other fragments ignore a reselect.
                Fragment current = pagerAdapter.getItem(tab.getPosition());
                if (current != null) {
                    if (current instanceof VisibleHintFragment) {
                        ((VisibleHintFragment) current).onSelectedTabClicked();
                    }
                }
            }
        });
    }

    private void bindViews() {
        filterSearchView = findViewById(R.id.filter_search);
        titleView = (TextView) findViewById(R.id.event_actionbar_title);
        searchIcon = (ImageView) findViewById(R.id.event_search);
        // INVISIBLE rather than GONE, so the hidden icon still takes its space in the title bar.
        searchIcon.setVisibility(View.INVISIBLE);

        backLayout = findViewById(R.id.event_back_LL);
        backLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the back layout registers this listener, so taps on any other view id do nothing.
        if (v.getId() == R.id.event_back_LL) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews and setupTabs. Before it, findViewById has no layout to
        // search and returns null.
        setContentView(R.layout.ring_event_activity_layout);
        bindViews();
        setupTabs();
    }

    /**
     * These three callbacks are required by the page-change listener registered in setupTabs. None
     * of them does any work.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
