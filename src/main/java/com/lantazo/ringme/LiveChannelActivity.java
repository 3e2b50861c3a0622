/*
 * Hosts a two-page pager where page 0 shows live streams and page 1 shows channels, and swaps the
 * toolbar title, the floating buttons and the targets of the toolbar buttons to match the page on
 * screen. The activity subscribes to action 2006 packets from the shared PacketQueueProcessor in
 * onCreate and unsubscribes in onDestroy. When such a packet reports success, it refreshes the
 * antenna icon. The antenna is animated only while the stored live count is above zero and page 0
 * is current. onResume and page selection rerun that same check.
 */
package com.lantazo.ringme;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.channel.ui.activity.ChannelDiscoverActivity;
import com.lantazo.channel.ui.activity.MyChannelActivity;
import com.lantazo.live.ui.activity.LiveDiscoverActivity;
import com.lantazo.live.ui.activity.LiveNotificationActivity;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.channel.ui.MixedChannelStreamingFragment;
import app.live.viewer.LiveStreamingFragment;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar buttons, the page-change listener for the pager and
 * the packet listener for the queue processor. Views are looked up once in onCreate and kept in
 * fields for the later callbacks.
 */
public class LiveChannelActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PacketListener {

    /**
     * pagerAdapter holds the two tab fragments in the order they were added, so page indices 0 and
     * 1 map to the live and channel fragments.
     */
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageButton goOnlineButton;
    private View channelFloatingButton;

    /**
     * Set only when the launching intent carries TAB_POSITION, and used once to select that tab.
     */
    private int tabPosition;
    private FrameLayout backButton;
    private FrameLayout searchButton;
    private FrameLayout discoverButton;
    private TextView titleText;

    /**
     * Assigned only while the animated background is shown, so it may still be null when the stop
     * branches check it.
     */
    private AnimationDrawable antennaAnimation;
    private FloatingActionsMenu optionsMenu;

    private ImageView antennaIcon;
    private View shadowView;
    private View myChannelAction;
    private View createChannelAction;
    private View followingListAction;
    /**
     * The same array instance is passed to both the add and the remove listener calls, so
     * unregistration names exactly the action codes that were registered.
     */
    private int[] receiveActions = new int[]{2006};

    /**
     * The back, search and discover buttons all route to onClick(View), which tells them apart by
     * view id.
     */
    private void initToolbar() {
        backButton = findViewById(R.id.live_channel_toolbar_back);
        titleText = findViewById(R.id.live_channel_toolbar_title);
        backButton.setOnClickListener(this);

        searchButton = findViewById(R.id.live_channel_toolbar_search);
        discoverButton = findViewById(R.id.live_channel_toolbar_discover);

        searchButton.setOnClickListener(this);
        discoverButton.setOnClickListener(this);
    }

    /**
     * Sets up the expandable options menu and its three actions, plus the shadow overlay that is
     * visible only while the menu is expanded.
     */
    private void initActionButtons() {
        shadowView = findViewById(R.id.shadowView);
        myChannelAction = findViewById(R.id.action_mychannel);
        createChannelAction = findViewById(R.id.action_create_channel);
        followingListAction = findViewById(R.id.action_following_list);
        antennaIcon = findViewById(R.id.img_view_antenna_icon);

        optionsMenu = findViewById(R.id.floating_channel_options);
        optionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
            }
        });

        // region View Click Listeners
        myChannelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the shadow collapses the menu at once, so it is not left open when this
                // activity is returned to. The same step appears in the other two actions.
                shadowView.performClick();
                Intent intent = new Intent(LiveChannelActivity.this, MyChannelActivity.class);
                intent.putExtra("TAB_POSITION", 1);
                startActivity(intent);
            }
        });

        // All three menu actions open MyChannelActivity and differ only in the TAB_POSITION extra:
        // 1 for my channel, 0 for the following list, 2 for create channel.
        followingListAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                Intent intent = new Intent(LiveChannelActivity.this, MyChannelActivity.class);
                intent.putExtra("TAB_POSITION", 0);
                startActivity(intent);
            }
        });

        createChannelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();

                Intent intent = new Intent(LiveChannelActivity.this, MyChannelActivity.class);
                intent.putExtra("TAB_POSITION", 2);
                startActivity(intent);
            }
        });

        // The shadow covers the screen while the menu is open, so tapping outside the menu lands
        // here and closes it.
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsMenu.isExpanded()) {
                    optionsMenu.collapseImmediately();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initTabs() {
        viewPager = findViewById(R.id.settingsViewPager);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // Elevation exists only from Lollipop on, and zeroing it removes the app bar shadow above
        // the tab strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }

        // The fragments are added before setAdapter, because the pager asks for the count and
        // items as soon as it is attached.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new LiveStreamingFragment(), getString(R.string.live_streaming_tab_name));
        pagerAdapter.addFragment(new MixedChannelStreamingFragment(), getString(R.string.live_channel_tab_name));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabLayout = findViewById(R.id.settingsTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager, which creates one tab per adapter page. Each tab then
        // gets a custom view built from the same title list.
        for (int tab = 0; tab < tabLayout.getTabCount(); tab++) {
            tabLayout.getTabAt(tab).setCustomView(pagerAdapter.getTabView(tab));
        }
    }

    /**
     * Chooses between the animated and the static antenna drawable from a stored counter and the
     * current page. For example, a count of 3 on page 0 animates, while a count of 3 on page 1 or
     * a count of 0 on any page shows the static icon.
     */
    private void updateAntennaAnimation() {
        if (PrefsManager.getInt("sPrefLiveCount", 0) > 0 && viewPager.getCurrentItem() == 0) {
            // Clears any image content so the view shows the background drawable that carries the
            // animation.
            antennaIcon.setImageBitmap(null);
            antennaIcon.setBackgroundResource(R.drawable.loading_antenna);
            // The cast requires the loading_antenna resource to inflate to an AnimationDrawable.
            antennaAnimation = (AnimationDrawable) antennaIcon.getBackground();
            // Posting start through runOnUiThread runs it right away when already on the UI
            // thread. Any exception from start is printed instead of crashing the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        antennaAnimation.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Stops a running animation before replacing the background, so the old drawable does
            // not keep animating.
            if (antennaAnimation != null && antennaAnimation.isRunning()) {
                antennaAnimation.stop();
            }
            antennaIcon.setBackgroundResource(R.drawable.dropdown_antenna);
        }
    }

    private void startLive() {
        LivePublisherActivity.startPublisherActivity(this);
    }

    /**
     * While the options menu is open, the back key only closes it, and the activity finishes on a
     * second press.
     */
    @Override
    public void onBackPressed() {
        if (optionsMenu.isExpanded()) {
            optionsMenu.collapseImmediately();
        } else {
            super.onBackPressed();
        }
    }

    //region onClickMethods
    @Override
    public void onClick(View view) {
        // The search and discover buttons depend on the page: page 0 leads to live screens and
        // page 1 to channel screens.
        switch (view.getId()) {
            case R.id.live_channel_toolbar_back:
                onBackPressed();
                break;
            case R.id.live_channel_toolbar_search:
                if (viewPager.getCurrentItem() == 0) {
                    // Resetting the live count before opening notifications means the antenna
                    // shows the static icon when onResume runs on return.
                    PrefsManager.putInt("sPrefLiveCount", 0);
                    startActivity(new Intent(this, LiveNotificationActivity.class));
                } else {
                    startActivity(new Intent(this, MyChannelActivity.class));
                }
                break;
            case R.id.live_channel_toolbar_discover:
                if (viewPager.getCurrentItem() == 0) {
                    Intent intent = new Intent(this, LiveDiscoverActivity.class);
                    // SINGLE_TOP reuses a discover activity already at the top of the stack
                    // instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ChannelDiscoverActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_channel);

        // Registers before the views exist, so a 2006 packet that arrives during setup reaches
        // onReceivedMessage. Its update still waits on the UI thread queue until onCreate returns.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receiveActions, this);

        // The action buttons and toolbar are set up before initTabs, because page callbacks touch
        // optionsMenu, antennaIcon and titleText.
        initActionButtons();
        initToolbar();
        initTabs();

        goOnlineButton = findViewById(R.id.live_go_online_btn);
        goOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts publishing only if the permission check passes. Otherwise the outcome
                // arrives later in onRequestPermissionsResult.
                if (LiveUtils.checkPermission(LiveChannelActivity.this)) {
                    startLive();
                }
            }
        });
        goOnlineButton.bringToFront();

        channelFloatingButton = findViewById(R.id.channel_floating_btn);
        // Hidden here and kept hidden by both page cases in onPageSelected, so this button never
        // shows.
        channelFloatingButton.setVisibility(View.GONE);
        channelFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveChannelActivity.this, MyChannelActivity.class);
                startActivity(intent);
            }
        });
        channelFloatingButton.bringToFront();

        if (getIntent().hasExtra("TAB_POSITION")) {
            tabPosition = getIntent().getIntExtra("TAB_POSITION", 0);
            // The tab is selected only after the go-online and channel buttons are assigned,
            // because a page change reaches onPageSelected, which uses both. The extra must be 0
            // or 1, the indices of the two added tabs.
            tabLayout.getTabAt(tabPosition).select();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so the queue processor no longer delivers
        // packets to this instance.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receiveActions, this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Only 0 and 1 are handled, which matches the two fragments added in initTabs. Page 0 shows
     * the go-online button and refreshes the antenna. Page 1 shows the options menu and forces the
     * static antenna.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                goOnlineButton.setVisibility(View.VISIBLE);
                channelFloatingButton.setVisibility(View.GONE);
                optionsMenu.setVisibility(View.GONE);
                updateAntennaAnimation();
                titleText.setText("" + getString(R.string.live_tooltip));
                break;
            case 1:
                goOnlineButton.setVisibility(View.GONE);
                channelFloatingButton.setVisibility(View.GONE);
                optionsMenu.setVisibility(View.VISIBLE);
                // Same stop-and-reset as the else branch of updateAntennaAnimation, applied
                // without reading the live count.
                if (antennaAnimation != null && antennaAnimation.isRunning()) {
                    antennaAnimation.stop();
                }
                antennaIcon.setBackgroundResource(R.drawable.dropdown_antenna);

                titleText.setText("" + getString(R.string.channel_tooltip));
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    /**
     * May be called off the UI thread, so view work is posted with runOnUiThread. Any exception,
     * including a missing success key in the JSON, is logged and does not reach the caller.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final int action = packet.getAction();
            ShareHelper.debugLog("LiveChannelActivity", " action == " + action + " " + packet.getJsonObject().toString());
            // Only packets with a check byte of 1 or less are processed, and others are ignored
            // apart from the debug log.
            if (packet.getCheckByte() <= 1) {
                ShareHelper.errorLog("LiveChannelActivity", "<onReceived> " + packet.getJsonObject().toString());
                final JSONObject jsonObject = packet.getJsonObject();
                switch (action) {
                    case 2006: {
                        // Only a successful 2006 reply triggers a refresh. The refresh itself
                        // rereads the stored live count, so this packet supplies no count of its
                        // own.
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAntennaAnimation();
                                }
                            });
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LiveChannelActivity", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 7 is handled here. Publishing starts only when the first two results are
        // both granted, and any other result shows the denial toast.
        if (requestCode == 7 && grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startLive();
            } else {
                Toast.makeText(this, getString(R.string.microphone_and_camera_permi_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the antenna on each return to the screen, which picks up a live count changed
        // elsewhere, such as the reset done before opening notifications.
        updateAntennaAnimation();
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so one
     * index selects a matching fragment and title.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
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
         * Builds each tab's custom view from the shared tab layout. The divider is shown on every
         * tab except the last; with two titles, tab 0 shows it and tab 1 gets INVISIBLE, which
         * keeps its layout space.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(LiveChannelActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView tabTitle = view.findViewById(R.id.media_custom_text);
            tabTitle.setText(titles.get(position));

            if (position < titles.size() - 1) {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
