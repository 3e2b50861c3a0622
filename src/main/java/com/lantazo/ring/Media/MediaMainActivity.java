/*
 * Hosts a seven-page tabbed media screen: a ViewPager backed by the inner FragmentTabAdapter holds
 * the feed, channel, suggestion pages, albums, recent, following pages and downloads, each tab
 * drawn with a custom view. A floating action menu offers search and audio or video upload, and a
 * shadow overlay collapses it. onCreate registers the activity with PacketQueueProcessor for three
 * action codes and onDestroy removes it. Replies for actions 258 and 296 go to the download
 * listener or to the two page-list fragments on the UI thread, and local action 6010 replays an
 * activity result. The resumed flag, cleared in onPause and set in onResume, gates toasts and that
 * replay.
 */
package com.lantazo.ring.Media;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.MediaFeedFragment;
import com.lantazo.newsfeed.MyAudioAlbumActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.view.MediaAlbumFragment;
import com.lantazo.newsfeed.media.view.MediaDownloadFragment;
import com.lantazo.newsfeed.media.view.MediaRecentFragment;
import com.lantazo.newsfeed.media.view.MediaSearchParentActivity;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.newsfeed.videoupload.VideoUploadActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.pages.PagesListFragment;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.ChatUtils;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.channel.ui.StreamingChannelFragment;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MediaMainActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PacketListener, MediaAlbumListener {
    /**
     * Static, so every instance shares it; setupViewPager sets it from the current user's profile
     * and requestedDownloadMedia stamps it onto each copied MediaDTO.
     */
    private static long userTableId;
    /**
     * Page position at which onPageSelected hides the action menu and shows the filter; with the
     * order in setupViewPager, position 2 is suggestionFragment, whose dialog the filter opens.
     */
    public static int friendTabIndex = 2;
    private TextView titleText;
    private ImageView searchButton;
    private LinearLayout backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Set only in onPageSelected, so it stays 0 until the first page change;
     * getCurrentVisibleFragmentTitle indexes the titles with it.
     */
    private int currentPage;
    /**
     * Starts true, so packets that arrive between onCreate and the first onResume can still show
     * toasts.
     */
    private boolean resumed = true;
    public SimpleDownloadMediaEventListener feedHandler;
    private View searchAction;
    private View uploadAudioAction;
    private View uploadVideoAction;
    private FloatingActionsMenu actionMenu;
    private View shadowView;
    /**
     * Holds the copies from requestedDownloadMedia, keyed by temporary id; setupViewPager creates
     * it, so it exists only once onCreate has run.
     */
    private ConcurrentHashMap<String, MediaDTO> pendingDownloads;
    private MediaDTO currentMedia;
    private PagesListFragment suggestionFragment;
    private PagesListFragment followingFragment;
    /**
     * Page index from the VIEW_TYPE extra; it stays 0 when the extra is absent, which leaves the
     * first page showing.
     */
    private int viewToShow;
    private View filterView;
    /**
     * The three action codes this activity listens for: onReceivedMessage handles 258 and 296,
     * onLocalDataReceived handles 6010. The same array goes to add and remove, so exactly these
     * codes are unregistered.
     */
    private int[] supportedActions = new int[]{296,
            258,
            6010};
    /**
     * Default instance, replaced in onCreate by the role loaded from the launching intent; it is
     * forwarded as the extRoleDto extra to search screens and album results.
     */
    private UserRoleDto roleDto = new UserRoleDto();

    /**
     * Must run before setupViewPager, which puts a click listener on the filterView found here;
     * onPageSelected also relies on actionMenu, shadowView and filterView being set.
     */
    private void setupActionViews() {
        shadowView = findViewById(R.id.shadowView);
        filterView = findViewById(R.id.filter_search);

        actionMenu = (FloatingActionsMenu) findViewById(R.id.floating_action_media_menu);
        // The shadow's visibility follows the menu, so it appears only while the menu is expanded.
        actionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
            }
        });

        searchAction = findViewById(R.id.action_search_media);
        uploadAudioAction = findViewById(R.id.action_upload_audio_media);
        uploadVideoAction = findViewById(R.id.action_upload_video_media);

        searchAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action first clicks the shadow, which collapses an expanded menu at once,
                // so the menu is closed before the next screen starts.
                shadowView.performClick();
                Intent intent = new Intent(MediaMainActivity.this, MediaSearchParentActivity.class);
                intent.putExtra("extRoleDto", roleDto);
                startActivity(intent);
            }
        });
        uploadVideoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                VideoUploadActivity.startActivityForChoiceFirst(MediaMainActivity.this);
            }
        });
        uploadAudioAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                MyAudioAlbumActivity.startActivityForChoiceFirst(MediaMainActivity.this);
            }
        });
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shadow is only visible while the menu is expanded; a tap on it collapses the
                // menu at once, without animation.
                if (actionMenu.isExpanded()) {
                    actionMenu.collapseImmediately();
                }
            }
        });

    }

    /**
     * The order of addFragment calls fixes the tab positions: 0 feed, 1 channel, 2 suggestions, 3
     * albums, 4 recent, 5 following, 6 downloads. onPageSelected compares against 1 and
     * friendTabIndex, and VIEW_TYPE selects a page by these indices.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.news_portal_ViewPager);

        pendingDownloads = new ConcurrentHashMap<>();
        userTableId = UserHelper.getInstance(App.getContext()).getUserProfile().getUserTableId();

        if (getIntent().hasExtra("VIEW_TYPE")) {
            this.viewToShow = getIntent().getIntExtra("VIEW_TYPE", 0);
        }
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appBarLayout);
        // setElevation exists from API 21, so older devices skip it and keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            appbar.setElevation(0);
        }
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        MediaFeedFragment mediaFeedFragment = new MediaFeedFragment();
        // Kept in fields so onActivityResult and action 296 can refresh these two lists after a
        // subscription change.
        suggestionFragment = PagesListFragment.newInstance(PageInfo.PAGE_TYPE_20, PageInfo.NEWS_PORTAL_TYPE);
        followingFragment = PagesListFragment.newInstance(PageInfo.PAGE_TYPE_20, PageInfo.SUBC_SUBSCRIBED);

        pagerAdapter.addFragment(mediaFeedFragment, getResources().getString(R.string.ring_feeds));
        StreamingChannelFragment channelFragment = StreamingChannelFragment.newInstance(0, 13);
        pagerAdapter.addFragment(channelFragment, getResources().getString(R.string.channel));
        pagerAdapter.addFragment(suggestionFragment, getResources().getString(R.string.suggestion_friend));
        pagerAdapter.addFragment(new MediaAlbumFragment(), getResources().getString(R.string.albums));
        pagerAdapter.addFragment(new MediaRecentFragment(), getString(R.string.media_playlist));
        pagerAdapter.addFragment(followingFragment, getString(R.string.media_following));
        pagerAdapter.addFragment(new MediaDownloadFragment(), getString(R.string.media_downloads));

        viewPager.setAdapter(pagerAdapter);
        // With seven pages and a limit of 7, every page stays attached once created;
        // onPageSelected also checks for this value of 7 to pick its branch.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) findViewById(R.id.news_portal_TabLayout);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the loop that
        // swaps in custom views must come after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
        ShareHelper.debugLog("MediaMainActivity", " viewToShow " + this.viewToShow);

        // Only a positive index switches pages. The page-change listener is already attached, so
        // the switch runs onPageSelected, e.g. VIEW_TYPE 2 shows the filter and hides the menu.
        if (this.viewToShow > 0) {
            viewPager.setCurrentItem(this.viewToShow, true);
        }

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                suggestionFragment.showDialog();
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // getItem returns the stored instance, so a reselected tab notifies the same fragment
            // object created in setupViewPager, when it is a VisibleHintFragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if (fragment != null && fragment instanceof VisibleHintFragment) {
                    VisibleHintFragment hintFragment = (VisibleHintFragment) fragment;
                    hintFragment.onSelectedTabClicked();
                }
            }
        });
    }


    /**
     * Both the search icon and the back area route to this activity's onClick.
     */
    private void setupToolbar() {
        titleText = (TextView) findViewById(R.id.news_portal_actionbar_title);
        searchButton = (ImageView) findViewById(R.id.news_portal_search);
        searchButton.setOnClickListener(this);
        titleText.setText(getString(R.string.media_cloud));
        backButton = (LinearLayout) findViewById(R.id.news_portal_back_LL);
        backButton.setOnClickListener(this);
    }

    /**
     * Posts the toast through runOnUiThread, so packet callbacks can call it, and uses the
     * application context.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static launcher that opens this screen with a right-to-left transition and request code 0.
     */
    public static void startMusicActivity(Activity activity) {
        Intent intent = new Intent(activity, MediaMainActivity.class);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Reads the adapter's title list directly; before any page change it returns the first title.
     */
    public String getCurrentVisibleFragmentTitle() {
        return pagerAdapter.titles.get(this.currentPage);
    }

    /**
     * Also reached from onLocalDataReceived for action 6010. Facebook request codes go to the
     * shared callback manager first. Then only RESULT_OK with data is handled: codes 1127, 1126
     * and the search adapter's default code pass the intent, with the role attached, to
     * feedHandler. Code 1131 opens chat, and a profile result refreshes one page list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        ShareHelper.debugLog("MediaMainActivity", "onActivityResult " + data + " ReqC " + requestCode + " RC " + resultCode);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1127 || requestCode == 1126) {

                    // The album is read only for the debug log; feedHandler receives the whole
                    // intent.
                    AlbumDTO result = data.getParcelableExtra("rtrnAlbm");
                    ShareHelper.debugLog("MediaMainActivity", "onActivityResult MediaMain " + data + " AlbumName " + result.getAlbn() + " AlbumID " + result.getAlbId());
                    data.putExtra("extRoleDto", roleDto);
                    feedHandler.processOnActivityResult(requestCode, data);
                }
                if (requestCode == MediaSearchItemAdapter.DEFAULT_REQUEST_CODE) {
                    AlbumDTO result = data.getParcelableExtra("rtrnAlbm");
                    data.putExtra("extRoleDto", roleDto);
                    feedHandler.processOnActivityResult(requestCode, data);
                } else if (requestCode == 1131) {
                    if (data != null) {
                        ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
                    }
                }
                if (requestCode == ProfileLauncher.REQUEST_PROFILE) {
                    PageInfo pageInfo = (PageInfo) data.getSerializableExtra(ProfileLauncher.KEY_PAGE_PROFILE);
                    if (pageInfo != null) {
                        // A page now subscribed is refreshed in the suggestion list, and one not
                        // subscribed is refreshed in the following list.
                        if (pageInfo.isSubscribed()) {
                            if (suggestionFragment != null)
                                suggestionFragment.updateUI(pageInfo.getSubcType(), pageInfo.getPageId());
                        } else {
                            if (followingFragment != null)
                                followingFragment.updateUI(pageInfo.getSubcType(), pageInfo.getPageId());
                        }
                    }
                } else {
                    // Every successful result with data that is not a profile result, including
                    // the album and chat cases above, plays the slide-in-from-left transition.
                    overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        Intent startIntent;
        switch (v.getId()) {
            case R.id.news_portal_back_LL:
                // Back goes through ActivityHelper.stopAnim with a left-to-right transition.
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            case R.id.news_portal_search:
                startIntent = new Intent(this, MediaSearchParentActivity.class);
                startIntent.putExtra("extRoleDto", roleDto);
                ActivityHelper.startAnim(this, startIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_main);
        PacketQueueProcessor.getInstance().addActionReceiveListener(supportedActions, this);
        feedHandler = new SimpleDownloadMediaEventListener();
        if (getIntent() != null) {
            roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());
        }
        setupToolbar();
        setupActionViews();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener with the same array used in onCreate.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(supportedActions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
        try {
            ShareHelper.debugLog("MediaMainActivity", "local Action " + action);
            switch (action) {
                case 6010:
                    // activity result forwarded as a local action
                    Bundle bundle = ((Bundle) object);
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent data = bundle.getParcelable("intentData");
                    if (resumed)
                        onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaMainActivity", e.toString());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (position == friendTabIndex) {
            actionMenu.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            filterView.setVisibility(View.VISIBLE);
        } else if (viewPager.getOffscreenPageLimit() == 7) {
            if (position == 1) {
                filterView.setVisibility(View.GONE);
                actionMenu.setVisibility(View.GONE);
            } else {
                filterView.setVisibility(View.GONE);
                actionMenu.setVisibility(View.VISIBLE);
            }
        } else {
            filterView.setVisibility(View.GONE);
            actionMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, toasts and replayed activity results are suppressed.
        resumed = false;
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 258:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // On success the content id is passed to feedHandler with the packet's
                        // client id on the UI thread, and a success toast shows only while
                        // resumed.
                        final String contentId = jsonObject.getString("cntntId");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (feedHandler != null) {
                                    feedHandler.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                    if (resumed)
                                        AppUtils.toast(MediaMainActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        });
                    } else {
                        if (jsonObject.has("rc")) {
                            // For result code 5009, feedHandler still receives the client packet
                            // id, with an empty content id; this call is made on the calling
                            // thread, not posted.
                            if (jsonObject.getInt("rc") == 5009) {
                                if (feedHandler != null) {
                                    feedHandler.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                                }
                            }
                        }
                        // A failure message under "mg" is toasted through showToast, only while
                        // resumed.
                        if (jsonObject.has("mg")) {
                            if (resumed) {
                                showToast(jsonObject.getString("mg"));
                            }

                        }
                    }
                    break;
                case 296:
                    boolean success = jsonObject.getBoolean(ApiKeys.success);
                    jsonObject.getInt("pType");
                    // utId and subscType are required; pType is read but its value is not kept, so
                    // its absence still aborts the packet.
                    final long pagetableid = jsonObject.getLong("utId");
                    final int subscType = jsonObject.getInt("subscType");
                    // Only a successful reply refreshes both page lists on the UI thread; a failed
                    // one does nothing.
                    if (success) {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (suggestionFragment != null) {
                                    suggestionFragment.updateUI(subscType, pagetableid);
                                }
                                if (followingFragment != null) {
                                    followingFragment.updateUI(subscType, pagetableid);
                                }
                                // optString returns an empty string when "msg" is absent, so the
                                // toast can be blank.
                                if (resumed) Toast.makeText(MediaMainActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaMainActivity", e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void requestServerForAlbumList(MediaDTO mediadto) {
        currentMedia = mediadto;
        ShareHelper.debugLog("MediaMainActivity", "currentMedia " + currentMedia);
    }

    @Override
    public void requestedDownloadMedia(String tempId, MediaDTO mediadto) {
        if (null != tempId) {
            MediaDTO localMediaDto = new MediaDTO(mediadto.getMediaType());
            localMediaDto.setMediaId(mediadto.getMediaId());
            localMediaDto.setStreamUrl(mediadto.getStreamUrl());
            localMediaDto.setThumbImageUrl(mediadto.getThumbImageUrl());
            localMediaDto.setThumbImageHeight(mediadto.getThumbImageHeight());
            localMediaDto.setThumbImageWidth(mediadto.getThumbImageWidth());
            localMediaDto.setAlbumName(mediadto.getAlbumName());
            localMediaDto.setAlbumId(mediadto.getAlbumId());
            localMediaDto.setUtid(userTableId);
            localMediaDto.setTitle(mediadto.getTitle());
            localMediaDto.setArtist(mediadto.getArtist());
            localMediaDto.setDuration(mediadto.getDuration());

            pendingDownloads.put(tempId, localMediaDto);
        }
    }

    /**
     * Keeps fragments and titles in parallel lists, so index i of one always matches index i of
     * the other; setupViewPager adds every page before setting the adapter on the pager.
     */
    class FragmentTabAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fm) {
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
         * Inflates a tab showing the title, with a divider on every tab but the last: with seven
         * titles, positions 0 to 5 show it and position 6 sets it INVISIBLE, which keeps its space
         * so the tabs stay the same width.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(MediaMainActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView textview = (TextView) view.findViewById(R.id.media_custom_text);
            textview.setText(titles.get(position));
            if (position < (titles.size() - 1)) {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
