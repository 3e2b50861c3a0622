/*
 * Hosts a four-tab pager (news, a list of pages not subscribed to, a list of subscribed pages, and
 * a saved feed) under a header with back, search and a filter control that is shown only on the
 * suggestion tab. onCreate registers for packet action 296 before wiring the views, and onDestroy
 * unregisters with the same codes array. Subscription changes arrive either as a profile result in
 * onActivityResult or as a 296 packet from the queue processor. Both paths pass the page type and
 * id to the suggestion and following fragments through updateUI. The adapter keeps those two
 * fields pointing at the instances the pager actually attached, so updates reach the displayed
 * lists after a restore.
 */
package com.lantazo.ring.news.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.pages.PagesListFragment;
import com.lantazo.ring.pages.PagesListSearchActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsPortalMainActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PacketListener {

    private TextView titleView;
    private ImageView searchButton;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout backLayout;
    private View filterView;
    /**
     * Must equal the position at which the suggestion fragment is added in setupViewPager (second
     * add, index 1); onPageSelected compares against it to toggle the filter control.
     */
    public static int suggestionPageIndex = 1;

    PagesListFragment suggestionFragment;
    PagesListFragment followingFragment;
    /**
     * Cleared in onPause and set in onResume; it only gates the toast in the packet handler, not
     * the list updates.
     */
    private boolean isVisible = true;
    /**
     * The same array instance is passed to register and unregister, so both calls cover the same
     * action codes.
     */
    private int[] actionCodes = new int[]{296};


    /**
     * Must run after findViews, because filterView is dereferenced here and would still be null
     * otherwise.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.news_portal_ViewPager);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setElevation(0);
        }

        // The two lists share a page type and differ only in their subscription filter.
        suggestionFragment = PagesListFragment.newInstance(PageInfo.PAGE_TYPE_15, PageInfo.SUBC_NOT_SUBSCRIBED);
        followingFragment = PagesListFragment.newInstance(PageInfo.PAGE_TYPE_15, PageInfo.SUBC_SUBSCRIBED);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        NewsFragment newsFragment = new NewsFragment();
        pagerAdapter.addFragment(newsFragment, getResources().getString(R.string.news));
        pagerAdapter.addFragment(suggestionFragment, getResources().getString(R.string.suggestion_friend));
        pagerAdapter.addFragment(followingFragment, getResources().getString(R.string.following));
        pagerAdapter.addFragment(SavedFeedFragment.newInstance(15), getResources().getString(R.string.saved_txt));

        // Reads the suggestionFragment field at click time, so it follows the reassignment made in
        // instantiateItem.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestionFragment.showDialog();
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 covers all four pages, so once created every page stays attached and both
        // lists can receive updateUI while off screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);

        tabLayout = findViewById(R.id.news_portal_TabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager has already created one tab per adapter title; each one then gets the
        // inflated custom view for its index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }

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
                // After instantiateItem has run, getItem returns the attached instance, so the
                // reselect hook reaches the fragment actually on screen.
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if (fragment != null && fragment instanceof VisibleHintFragment) {
                    ((VisibleHintFragment) fragment).onSelectedTabClicked();
                }
            }
        });

    }

    /**
     * Must run before setupViewPager.
     */
    private void findViews() {
        filterView = findViewById(R.id.filter_search);
        titleView = findViewById(R.id.news_portal_actionbar_title);
        searchButton = findViewById(R.id.news_portal_search);

        searchButton.setOnClickListener(this);
        titleView.setText(getString(R.string.ring_newsportal));

        backLayout = (LinearLayout) findViewById(R.id.news_portal_back_LL);

        backLayout.setOnClickListener(this);
    }

    @Override
    public void onLocalDataReceived(int taskCode, Object taskItem) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ShareHelper.debugLog("NewsPortalMainActivity", "result code " + resultCode + " requestCode " + requestCode + " data " + data);

        // Request 1300 with a positive portal id only produces log output; index 3 (the saved tab)
        // is logged as unfollow and any other tab as edit/follow.
        if (requestCode == 1300 && resultCode == RESULT_OK && data != null) {

            boolean isSuccess = data.getBooleanExtra("isCATSelectionSuccessful", false);
            // The default of 0 makes a missing extra fail the potalId > 0 check.
            long potalId = data.getLongExtra("NewsPotalId", 0);

            if (isSuccess && potalId > 0) {

                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == 3) {
                        ShareHelper.debugLog("NewsPortalMainActivity", "onactivity result unfollow " + isSuccess + " and " + potalId);
                    } else {
                        ShareHelper.debugLog("NewsPortalMainActivity", "onactivity result edit/follow " + isSuccess + " and " + potalId);
                    }
                }
            }
        }

        // A page that is now subscribed goes to the suggestion (not-subscribed) list, and an
        // unsubscribed one goes to the following list, i.e. the list whose filter it no longer
        // matches.
        if (requestCode == ProfileLauncher.REQUEST_PROFILE && data != null) {
            PageInfo pageInfo = (PageInfo) data.getSerializableExtra(ProfileLauncher.KEY_PAGE_PROFILE);

            if (pageInfo != null) {
                if (pageInfo.isSubscribed()) {
                    if (suggestionFragment != null)
                        suggestionFragment.updateUI(pageInfo.getSubcType(), pageInfo.getPageId());
                } else {
                    if (followingFragment != null)
                        followingFragment.updateUI(pageInfo.getSubcType(), pageInfo.getPageId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through ActivityHelper.stopAnim rather than super.onBackPressed, the same
        // call the header back layout makes.
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_portal_search:
                Intent intent = new Intent(NewsPortalMainActivity.this, PagesListSearchActivity.class);
                intent.putExtra(PagesListFragment.PAGE_TYPE_ARG, PageInfo.PAGE_TYPE_15);
                startActivity(intent);
                break;
            case R.id.news_portal_back_LL:
                ActivityHelper.stopAnim(NewsPortalMainActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_portal_main);
        // Registration happens before the fragments exist; the null checks in the packet handler
        // cover a packet that arrives this early.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        findViews();
        setupViewPager();

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops packets from reaching the activity while it
        // is being torn down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, selecting position 1 shows the filter, and selecting 0, 2 or 3 hides it.
        if (position == suggestionPageIndex) {
            filterView.setVisibility(View.VISIBLE);
        } else {
            filterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Parallel lists: a fragment and its tab title share the same index, since addFragment
         * appends to both.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fn) {
            super(fn);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager hands back the restored fragment, so the fields follow it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Identity comparison against the list entry decides which field to redirect. Because
            // the field and the list entry are replaced together below, the check still matches on
            // later calls.
            Fragment added = fragments.get(position);
            if (added == suggestionFragment) {
                suggestionFragment = (PagesListFragment) fragment;
            } else if (added == followingFragment) {
                followingFragment = (PagesListFragment) fragment;
            }
            // Replacing the entry makes getItem, and so the reselect hook, return the attached
            // instance.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Inflated with no parent, so the TabLayout supplies its own layout params when the view
         * is set as the tab's custom view.
         */
        public View getTabView(int position) {
            View tab = LayoutInflater.from(NewsPortalMainActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView tv = tab.findViewById(R.id.media_custom_text);
            tv.setText(titles.get(position));
            // A divider shows after every tab but the last; with four titles, positions 0 to 2
            // show it and position 3 hides it.
            if (position < titles.size() - 1) {
                tab.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                tab.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return tab;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jobj = packet.getJsonObject();
            // Only action 296 is handled. getBoolean, getInt and getLong throw on a missing key,
            // so an incomplete packet ends in the catch and updates nothing.
            if (packet.getAction() == 296) {
                boolean success = jobj.getBoolean(JsonKeys.success);
                // The value is discarded, but a missing pType key still throws and aborts
                // handling.
                jobj.getInt("pType");
                long utid = jobj.getLong("utId");
                int subscType = jobj.getInt("subscType");

                if (success) {
                    // optString yields an empty string when msg is absent, so the toast then shows
                    // empty text.
                    String msg = jobj.optString("msg");
                    // The fragment updates and the toast are posted to the main thread; utid and
                    // subscType are captured as effectively final locals.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (suggestionFragment != null)
                                suggestionFragment.updateUI(subscType, utid);

                            if (followingFragment != null)
                                followingFragment.updateUI(subscType, utid);

                            // The toast appears only while the activity is resumed, but both lists
                            // are updated regardless.
                            if(isVisible)
                                Toast.makeText(NewsPortalMainActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        } catch (Exception e) {
            // Any failure, including JSON parsing and a null JSON object, is logged and the packet
            // is dropped.
            ShareHelper.errorLog("NewsPortalMainActivity", e.toString());
        }
    }
}
