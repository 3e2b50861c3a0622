/*
 * Hosts the celebrity area as four swipeable tabs: feeds, suggestions, following and saved. Each
 * page is a fragment held by TabPagerAdapter. onCreate stores a current country in SettingsState
 * if none is set. It then registers for action 1063, builds the action bar and pager, and requests
 * the celebrity categories. A successful 1063 reply makes both the suggestion and following lists
 * refresh. The filter button is shown only while the tab at filterTabIndex is selected and opens
 * the suggestion fragment's dialog. instantiateItem keeps the two fragment fields pointing at the
 * instances the pager actually shows, so those calls reach visible pages.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RingCelebrityMainActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {
    private TextView title;
    private LinearLayout backLayout;
    private ImageView searchButton;
    private TabLayout tabLayout;
    private CelebrityCustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View filterView;
    private CelebrityListFragment suggestionFragment, followingFragment;

    /**
     * Registered in onCreate and removed in onDestroy with this same array, so both calls cover
     * the same action set.
     */
    private int[] actionIds = new int[]{
            1063
    };
    public static boolean reloadPending = false;
    private String logTag = "RingCelebrityMainActivity";

    /**
     * suggestionTabIndex and followingTabIndex are passed to CelebrityListFragment.getFragment and
     * are not pager positions: suggestions sit at position 1 and following at 2. filterTabIndex is
     * compared with pager positions, so it matches the suggestions page.
     */
    public static int suggestionTabIndex = 3;
    public static int followingTabIndex = 2;
    public static int savedTabIndex = 4;
    public static int filterTabIndex = 1;

    private void initActionBar() {
        title = findViewById(R.id.news_portal_actionbar_title);
        searchButton = findViewById(R.id.media_global_search);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.celebrity));
        backLayout = findViewById(R.id.news_portal_back_LL);
        backLayout.setOnClickListener(this);
    }

    /**
     * Fragments must be added before setAdapter, and tabs must be linked before their custom views
     * are set.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.celebrity_view_pager);
        filterView = findViewById(R.id.filter_search);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // setElevation exists only from Lollipop on, so older devices keep the layout's default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        suggestionFragment = CelebrityListFragment.getFragment(RingCelebrityMainActivity.suggestionTabIndex);
        followingFragment = CelebrityListFragment.getFragment(RingCelebrityMainActivity.followingTabIndex);
        pagerAdapter.addFragment(new RingFeedsFragment(), getResources().getString(R.string.ring_feeds));
        pagerAdapter.addFragment(suggestionFragment, getResources().getString(R.string.suggestion_friend));
        pagerAdapter.addFragment(followingFragment, getResources().getString(R.string.following));
        pagerAdapter.addFragment(new CelebritySavedFragment(), getResources().getString(R.string.saved_txt_left_menu));
        pagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is at least the page count minus one (3), so all four fragments stay alive
        // instead of being destroyed when off screen.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = findViewById(R.id.celebrity_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager rebuilds the tabs from the adapter's titles, so custom views have to
        // be applied after it or they would be replaced.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
                // Example: selecting position 1 (suggestions) shows the filter button; positions
                // 0, 2 and 3 hide it.
                if (tab.getPosition() == filterTabIndex) {
                    filterView.setVisibility(View.VISIBLE);
                } else filterView.setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // getItem returns the instance the pager shows rather than a new one, so a
                // reselect reaches the fragment already built.
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if (fragment != null && fragment instanceof VisibleHintFragment) {
                    ((VisibleHintFragment) fragment).onSelectedTabClicked();
                }
            }
        });
        viewPager.setCurrentItem(0);
        viewPager.setPagingEnabled(true);

        // Reads the field at click time, so after instantiateItem swaps in a restored instance the
        // dialog opens on the fragment actually on screen.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggestionFragment!=null){
                    suggestionFragment.showDialog();
                }
            }
        });
    }


    /**
     * Launch helper that opens this screen with a right-to-left transition through ActivityHelper.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, RingCelebrityMainActivity.class);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.media_global_search: {
                Intent intent = new Intent(RingCelebrityMainActivity.this, CelebritySearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.news_portal_back_LL: {
                ActivityHelper.stopAnim(RingCelebrityMainActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.celebrity_main_layout);

        // Only fills the country when none is stored, so a value already in SettingsState is kept
        // for this screen.
        if (SettingsState.celebrityState == null) {
            SettingsState.celebrityState = CountryPicker.getCurrentCountry(logTag, this);
        }
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        setupViewPager();
        // Sent on every creation. This activity registers only for 1063, so the category reply is
        // not handled here.
        RequestSender.sendRequestForCelebrityCategory(logTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    /**
     * Jumps to the suggestions page, the one the filter applies to.
     */
    public void onLoadMoreItemClicked() {
        if (viewPager != null) {
            viewPager.setCurrentItem(filterTabIndex, true);
        }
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
    public void onLocalDataReceived(int packetId, Object data) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int eventType = packet.getAction();

            // Logs every received payload before dispatch, including actions not handled below.
            ShareHelper.debugLog(logTag, jsonObject + " Celebritys jsonObject ");
            switch (eventType) {
                case 1063:
                    // A missing success key throws; the catch logs it and no refresh happens.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        if (suggestionFragment!=null) {
                            suggestionFragment.makeUpdateUI(true);
                        }
                        if (followingFragment!=null){
                            followingFragment.makeUpdateUI(true);
                        }
                    }
                    break;
                case 286:
                    // Only the success flag is read for this action
                    jsonObject.getBoolean(ApiKeys.success);
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }


    /**
     * fragments and titles are parallel lists indexed by pager position, so addFragment must
     * always add to both.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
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
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * After recreation, FragmentStatePagerAdapter can return a fragment restored by the
         * FragmentManager instead of the one from getItem. The old entry is compared by identity
         * before being overwritten, so the matching field and the list both move to the live
         * instance. Reversing the set and the comparison would lose that match.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment old = fragments.get(position);
            if (old == suggestionFragment && fragment instanceof CelebrityListFragment) {
                suggestionFragment = (CelebrityListFragment) fragment;
            } else if (old == followingFragment && fragment instanceof CelebrityListFragment) {
                followingFragment = (CelebrityListFragment) fragment;
            }
            fragments.set(position, fragment);
            return fragment;
        }

        /**
         * Inflated without a parent, so the root's layout params from XML are not applied. Example
         * with 4 titles: positions 0–2 show a divider, and position 3 keeps its space but hides
         * it.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(RingCelebrityMainActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView tabText = v.findViewById(R.id.media_custom_text);
            tabText.setText(titles.get(position));
            if (position < titles.size() - 1) {
                v.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else v.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            return v;
        }

    }

}
