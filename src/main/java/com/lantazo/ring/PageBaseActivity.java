/*
 * Hosts a tabbed screen for one page type, chosen by an int intent extra, with tabs for feeds,
 * suggested pages, followed pages and saved items, plus matches and channel tabs when the type is
 * 7. onCreate registers for server packets, reads the extras, builds the header and then the
 * ViewPager, and this order matters because setupViewPager attaches a listener to the filter view
 * that setupHeader looks up. Subscription packets and profile-screen results are passed to both
 * list fragments so their rows match the new state. The filter view shows only while the
 * suggestion tab is selected, using defaultPageIndex as both the jump target and the visibility
 * test.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.ring.news.portal.SavedFeedFragment;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.pages.PagesListFragment;
import com.lantazo.ring.pages.PagesListSearchActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.sports.MatchListFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.wallet.adapter.TabPagerAdapter;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import app.channel.ui.StreamingChannelFragment;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class PageBaseActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PacketListener {
    /**
     * Intent extra keys shared by the two start helpers and readIntentExtras; the search screen
     * receives the type under PagesListFragment's own key instead.
     */
    public static String PAGE_PROFILE_TYPE_KEY = "page_profile_type";
    public static String PAGE_PROFILE_NAME_KEY = "page_profile_name";
    public static String SHOULD_SHOW_HEADER_KEY = "should_show_header";

    private TextView actionBarTitle;
    private LinearLayout backLayout;
    private ImageView searchButton;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private View filterSearchView;
    private int pageType;
    /**
     * True from onResume until onPause, so packet toasts appear only while the screen is in front;
     * it starts true because onResume follows onCreate.
     */
    private boolean isActive = true;
    private String pageName = "";

    /**
     * Held per instance, so each screen keeps what its own setupViewPager chose. It is the index
     * of the suggestion tab: 1 after the feeds tab, or 3 on
     * sports pages, where matches and channel tabs come before it.
     */
    private int defaultPageIndex = 1;

    /**
     * Kept as fields so onActivityResult and packet handling can update the same instances the
     * pager shows.
     */
    PagesListFragment suggestionFragment;
    PagesListFragment followingFragment;

    // packet actions this screen listens to
    private int[] actionIds = {
            296,
            706
    };

    /**
     * The type defaults to 0 when the extra is missing, and a missing name leaves pageName as "",
     * so setupHeader falls back to the type's name.
     */
    private void readIntentExtras() {
        pageType = getIntent().getIntExtra(PAGE_PROFILE_TYPE_KEY, 0);
        try {
            if (getIntent().hasExtra(PAGE_PROFILE_NAME_KEY)) {
                pageName = getIntent().getStringExtra(PAGE_PROFILE_NAME_KEY);
            }
        } catch (Exception e) {

        }
        // Type 5 is stored as 15 before the header or fragments are built, so an intent carrying 5
        // gets the type-15 title and fragments built with 15.
        if (pageType == 5) {
            pageType = 15;
        }
    }

    /**
     * Must run after setupHeader, which assigns filterSearchView; otherwise the click listener
     * below is set on null.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.page_ViewPager);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0f);
        }

        suggestionFragment = PagesListFragment.newInstance(pageType, PageInfo.SUBC_NOT_SUBSCRIBED);
        followingFragment = PagesListFragment.newInstance(pageType, PageInfo.SUBC_SUBSCRIBED);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        // The limit is at least the tab count minus one (4 tabs with limit 4, or 6 tabs with limit
        // 6), so every tab's fragment stays created while the user swipes.
        int offScreenLimit = 4;
        PageFeedFragment fragment = PageFeedFragment.newInstance(pageType, true);
        pagerAdapter.addFragment(fragment, getResources().getString(R.string.ring_feeds));

        // sports pages get extra matches and channel tabs
        if (pageType == 7) {
            MatchListFragment mf = new MatchListFragment().getFragment();
            pagerAdapter.addFragment(mf, getResources().getString(R.string.matches));

            StreamingChannelFragment cf = StreamingChannelFragment.newInstance(0, 7);
            pagerAdapter.addFragment(cf, getResources().getString(R.string.channel));

            defaultPageIndex = 3;
            offScreenLimit = 6;
        } else {
            defaultPageIndex = 1;
        }
        // Suggestion must be added right after the optional sports tabs so its index equals
        // defaultPageIndex; reordering these calls desyncs onPageSelected and
        // onLoadMoreItemClicked.
        pagerAdapter.addFragment(suggestionFragment, getResources().getString(R.string.suggestion_friend));
        pagerAdapter.addFragment(followingFragment, getResources().getString(R.string.following));
        pagerAdapter.addFragment(SavedFeedFragment.newInstance(pageType), getResources().getString(R.string.saved_txt));

        // The filter button always opens the suggestion fragment's dialog; onPageSelected hides
        // the button on other tabs.
        filterSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                suggestionFragment.showDialog();
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(offScreenLimit);
        viewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) findViewById(R.id.page_TabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager, which creates one tab per adapter page; custom views set
        // earlier would be replaced.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            // Tapping the selected tab again is forwarded only to fragments that are
            // VisibleHintFragment; other tabs ignore it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if (fragment != null && fragment instanceof VisibleHintFragment) {
                    VisibleHintFragment visibleHintFragment = (VisibleHintFragment) fragment;
                    visibleHintFragment.onSelectedTabClicked();
                }
            }
        });
    }

    /**
     * Title precedence: type 10, 7 and 15 use fixed strings; other service-type pages use the
     * passed name, or the type's name when it is empty; any other type leaves the title blank.
     */
    private void setupHeader() {
        filterSearchView = findViewById(R.id.filter_search);
        actionBarTitle = findViewById(R.id.page_actionbar_title);
        searchButton = findViewById(R.id.page_search);
        searchButton.setOnClickListener(this);
        String pageTitle = "";

        if (pageType == 10) {
            pageTitle = getResources().getString(R.string.celebrity);
        } else if (pageType == 7) {
            pageTitle = getResources().getString(R.string.sports_txt);
        } else if (pageType == 15) {
            pageTitle = getResources().getString(R.string.ring_newsportal);
        } else if (BasicProfile.isServiceTypePage(pageType)) {
            pageTitle = !TextUtils.isEmpty(pageName) ? pageName : BasicProfile.getPageTypeName(pageType);
        }
        actionBarTitle.setText(pageTitle);

        backLayout = findViewById(R.id.page_back_LL);
        backLayout.setOnClickListener(this);
    }

    /**
     * Opens the screen with only the type, so the title comes from the type rules in setupHeader.
     */
    public static void startPageActivity(Activity activity, int pageType) {
        Intent intent = new Intent(activity, PageBaseActivity.class);
        intent.putExtra(PAGE_PROFILE_TYPE_KEY, pageType);
        ShareHelper.errorLog("PageBaseActivity", "setSportsClick " + pageType);
        ActivityHelper.startAnim(activity, intent, 0,
                ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Same as startPageActivity but also passes a name, which becomes the title only for
     * service-type pages that no fixed string covers.
     */
    public static void startPageActivityWithName(Activity activity, int pageType, String pageName) {
        Intent intent = new Intent(activity, PageBaseActivity.class);
        intent.putExtra(PAGE_PROFILE_TYPE_KEY, pageType);
        intent.putExtra(PAGE_PROFILE_NAME_KEY, pageName);
        ShareHelper.errorLog("PageBaseActivity", "setSportsClick " + pageType);
        ActivityHelper.startAnim(activity, intent, 0,
                ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog("PageBaseActivity", "result code " + resultCode + " requestCode " + requestCode + " data " + data);

        // Request 1300 is handled only with RESULT_OK, data present, a successful flag and a
        // positive id; it only logs, choosing the message by whether tab index 3 is current.
        if (requestCode == 1300 && resultCode == Activity.RESULT_OK && data != null) {
            boolean isCATSelectionSuccessful = data.getBooleanExtra("isCATSelectionSuccessful", false);
            long newsPortalId = data.getLongExtra("NewsPotalId", 0);
            if (isCATSelectionSuccessful && newsPortalId > 0) {
                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == 3) {
                        ShareHelper.debugLog("PageBaseActivity", "onactivity result unfollow " + isCATSelectionSuccessful + " and " + newsPortalId);
                    } else {
                        ShareHelper.debugLog("PageBaseActivity", "onactivity result edit/follow " + isCATSelectionSuccessful + " and " + newsPortalId);
                    }
                }
            }
        }

        // A returned PageInfo updates only one list: subscribed pages go to the suggestion
        // fragment, unsubscribed ones to the following fragment, each with the page's subscription
        // type and id.
        if (requestCode == ProfileLauncher.REQUEST_PROFILE && data != null) {
            PageInfo pageInfo = (PageInfo) data.getSerializableExtra(ProfileLauncher.KEY_PAGE_PROFILE);
            if (pageInfo != null) {
                if (pageInfo.isSubscribed()) {
                    if (suggestionFragment != null) {
                        suggestionFragment.updateUI(pageInfo.getSubcType(), pageInfo.getPageId());
                    }
                } else {
                    if (followingFragment != null) {
                        followingFragment.updateUI(pageInfo.getSubcType(), pageInfo.getPageId());
                    }
                }
            }
        }
    }

    /**
     * Back press does not call super; it uses the same closing animation as the on-screen back
     * button.
     */
    @Override
    public void onBackPressed() {
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_back_LL:
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;

            case R.id.page_search:
                Intent searchIntent = new Intent(this, PagesListSearchActivity.class);
                searchIntent.putExtra(PagesListFragment.PAGE_TYPE_ARG, pageType);
                // Appending "" turns the title CharSequence into a String extra, so the search
                // screen shows the same title, including a custom page name.
                searchIntent.putExtra(PagesListSearchActivity.pageNameExtraKey, actionBarTitle.getText() + "");
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main_activity_layout);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        readIntentExtras();
        setupHeader();
        setupViewPager();
        ShareHelper.errorLog("PageBaseActivity", "setSportsClick " + pageType);
    }

    /**
     * Unregisters with the same action array used in onCreate, so the singleton processor holds no
     * reference to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    /**
     * Jumps to the suggestion tab, index 1 or 3 depending on the page type.
     */
    public void onLoadMoreItemClicked() {
        if (viewPager != null) {
            viewPager.setCurrentItem(defaultPageIndex, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Service-type pages never show the filter, even on the suggestion tab.
        if (position == defaultPageIndex && !BasicProfile.isServiceTypePage(pageType)) {
            filterSearchView.setVisibility(View.VISIBLE);
        } else {
            filterSearchView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Only action 296 is handled; other registered actions fall through the switch. A missing key
     * or a non-JSON body throws, and the catch logs it, so no update happens.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 296:
                    boolean success = jsonObject.getBoolean(ApiKeys.success);

                    // These fields are read before the success check, so a failed response without
                    // them also ends in the catch.
                    int pageTypeResponse = jsonObject.getInt("pType");
                    final long pageFriandTableId = jsonObject.getLong("utId");
                    final int subscriptionType = jsonObject.getInt("subscType");

                    // Responses for other page types are ignored, since another screen of that
                    // type handles them.
                    if (success && pageType == pageTypeResponse) {
                        final String message = jsonObject.optString("msg");
                        // Fragment updates and the toast are posted to the UI thread, whatever
                        // thread delivers the packet.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists get the same subscription type and id, so a page can
                                // move from suggestion to following, or back, without a reload.
                                if (suggestionFragment != null) {
                                    suggestionFragment.updateUI(subscriptionType, pageFriandTableId);
                                }

                                if (followingFragment != null) {
                                    followingFragment.updateUI(subscriptionType, pageFriandTableId);
                                }

                                if (isActive) {
                                    // optString gives "" for a missing msg, so the toast can be
                                    // empty but never null.
                                    Toast.makeText(PageBaseActivity.this, message + "", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("PageBaseActivity", e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int packetId, Object object) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }
}
