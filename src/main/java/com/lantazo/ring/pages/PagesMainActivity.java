/*
 * Shows the pages home screen: a toolbar with back and search buttons over a ViewPager of feed,
 * discover, following and saved fragments held by the inner PagesTabAdapter. onCreate binds the
 * toolbar views first because initTabs attaches a listener to the filter view, then creates the
 * fragments, wires the TabLayout to the pager and gives each tab a custom view. The filter button
 * is visible only while the discover tab at searchTabIndex is selected and opens that fragment's
 * dialog. Reselecting a tab forwards to VisibleHintFragment.onSelectedTabClicked, and search opens
 * PagesListSearchActivity for the news portal type.
 */
package com.lantazo.ring.pages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;
import java.util.List;

public class PagesMainActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Adapter position of the PagesDiscoverFragment; the filter click casts the fragment at this
     * index, so it must match the order of addFragment calls in initTabs.
     */
    public static int searchTabIndex = 1;
    private TextView titleText;
    private ImageView searchButton;
    private LinearLayout backLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagesTabAdapter pagerAdapter;
    private View filterView;

    private void initTabs() {
        viewPager = findViewById(R.id.news_portal_ViewPager);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists from API 21; zero removes the app bar shadow above the tabs.
            appBarLayout.setElevation(0);
        }

        PagesDiscoverFragment discoverFragment = PagesDiscoverFragment.newInstance(this);
        pagerAdapter = new PagesTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new PagesFeedFragment(), getResources().getString(R.string.ring_feeds));
        pagerAdapter.addFragment(discoverFragment, getResources().getString(R.string.suggestion_friend));
        pagerAdapter.addFragment(new PagesFollowingFragment(this, null), getResources().getString(R.string.following));
        pagerAdapter.addFragment(new PagesSavedFragment(), "Saved");

        // getItem returns the adapter's stored fragment, which instantiateItem keeps in step with
        // the instance actually attached.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PagesDiscoverFragment) pagerAdapter.getItem(searchTabIndex)).showDialog();
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of three keeps every other page alive, so no fragment is torn
        // down while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);

        tabLayout = findViewById(R.id.news_portal_TabLayout);
        // setupWithViewPager creates one tab per adapter page, so the custom views can only be set
        // after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab mTab = tabLayout.getTabAt(i);
            mTab.setCustomView(pagerAdapter.getTabView(i));
        }

        // Replaces the listener; a selected tab moves the pager with smooth scrolling.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if (null != fragment && fragment instanceof VisibleHintFragment) {
                    ((VisibleHintFragment) fragment).onSelectedTabClicked();
                }
            }
        });
    }

    private void initViews() {
        filterView = findViewById(R.id.filter_search);
        titleText = findViewById(R.id.news_portal_actionbar_title);
        searchButton = findViewById(R.id.news_portal_search);
        searchButton.setOnClickListener(this);
        titleText.setText(getString(R.string.ring_pages));
        backLayout = findViewById(R.id.news_portal_back_LL);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_main);
        initViews();
        initTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog("PagesMainActivity", "result code " + resultCode);
        // 1300 matches the request code used by
        // PagesCategorySelectionActivity.startCatagorySelectionForResult; a successful result with
        // a positive portal id is only logged, with a message chosen by whether the current page
        // is index 3.
        if (requestCode == 1300 && resultCode == RESULT_OK && data != null) {
            boolean isSuccess = data.getBooleanExtra("isCATSelectionSuccessful", false);
            long portalId = data.getLongExtra("NewsPotalId", 0);
            if (isSuccess && portalId > 0) {
                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == 3) {
                        ShareHelper.debugLog("PagesMainActivity", "onactivity result unfollow " + isSuccess + " and " + portalId);
                    } else {
                        ShareHelper.debugLog("PagesMainActivity", "onactivity result edit/follow " + isSuccess + " and " + portalId);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_portal_back_LL:
                finish();
                break;
            case R.id.news_portal_search:
                Intent intent = new Intent(this, PagesListSearchActivity.class);
                // The search screen always opens for the news portal page type, whatever tab is
                // showing.
                intent.putExtra(PagesListFragment.PAGE_TYPE_ARG, PageInfo.NEWS_PORTAL_TYPE);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The filter view is shown only on the discover page and hidden on every other page.
        if (position == searchTabIndex) {
            filterView.setVisibility(View.VISIBLE);
        } else {
            filterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so position i gives
     * both; the page count comes from the fragment list.
     */
    class PagesTabAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PagesTabAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the state adapter can return a restored fragment instead of the one
            // added; storing it keeps getItem returning the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public View getTabView(final int position) {
            // Inflates one tab view with its title; every tab but the last shows its divider.
            // Example: with four tabs, positions 0 to 2 show it and position 3 hides it.
            View v = LayoutInflater.from(PagesMainActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView title = (TextView) v.findViewById(R.id.media_custom_text);
            title.setText(titles.get(position));
            if (position < titles.size() - 1) {
                v.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }
}
