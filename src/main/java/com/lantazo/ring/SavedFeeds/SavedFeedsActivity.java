/*
 * Hosts a six-tab pager of saved-content fragments under a titled action bar with a back button.
 * It also acts as a packet listener for actions 258 and 253. Results from album pickers are passed
 * to a shared SimpleDownloadMediaEventListener, and the album's media type is remembered. Later
 * 258 server replies are routed to the same listener, and that remembered media type decides
 * whether an album-list request is sent. The listener is registered in onCreate and removed in
 * onDestroy with the same action array, and isResumed limits some toasts to when the screen is in
 * the foreground.
 */
package com.lantazo.ring.SavedFeeds;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.newsfeed.celebrity.CelebritySavedFragment;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalSavedFragment;
import com.lantazo.ring.news.portal.SavedFeedFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SavedFeedsActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PacketListener {
    private TextView titleView;
    private LinearLayout backButtonLayout;
    /**
     * Packet actions this screen listens for; the same array instance is passed to both add and
     * remove so registration and removal match.
     */
    private int[] actionIds = {
            258,
            253,
    };
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set in onResume and cleared in onPause; used to show failure messages for action 258 only
     * while the activity is in the foreground.
     */
    private boolean isResumed = false;
    private FeedsPagerAdapter pagerAdapter;
    /**
     * Created in initViews and shared by onActivityResult and onReceivedMessage, so album results
     * and server replies reach the same instance.
     */
    public SimpleDownloadMediaEventListener feedHelper;
    /**
     * Copied from the album chosen in onActivityResult; stays 0 until a result arrives, and only a
     * positive value triggers the album-list request on a successful 258 reply.
     */
    private int mediaType;
    /**
     * Starts as an empty DTO so it is never null, even if the launching intent carries no role
     * data.
     */
    private UserRoleDto roleDto = new UserRoleDto();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_feeds);
        // Registered before any view setup; onDestroy must remove it, or the processor keeps
        // calling back into a destroyed activity.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        if (getIntent() != null) {
            roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());
        }

        initActionBar();
        initViews();
    }

    private void initActionBar() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.saved_txt_left_menu));
        backButtonLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_LL);
        backButtonLayout.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        feedHelper = new SimpleDownloadMediaEventListener();

        viewPager = (ViewPager) findViewById(R.id.settingsViewPager);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        // Tab order is the order of the addFragment calls below; titles and fragments are kept at
        // matching indices.
        pagerAdapter = new FeedsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new AllFeedSavedFragment(), getString(R.string.saved_all));
        pagerAdapter.addFragment(new NewsPortalSavedFragment(), getString(R.string.saved_news));
        pagerAdapter.addFragment(new MediaCloudSavedFragment(), getString(R.string.saved_music));
        pagerAdapter.addFragment(new CelebritySavedFragment(), getString(R.string.saved_celebrity));
        pagerAdapter.addFragment(SavedFeedFragment.newInstance(7), getString(R.string.sports_txt));
        // Fully qualified because the simple name SavedFeedFragment is already taken by the import
        // from the news portal package.
        pagerAdapter.addFragment(new com.lantazo.newsfeed.media.feed.tabs.SavedFeedFragment(), getString(R.string.saved_media));

        viewPager.setAdapter(pagerAdapter);
        // With six pages, a limit of 6 keeps every other page in range, so all six fragments stay
        // alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) findViewById(R.id.settingsTabLayout);
        // Must follow setAdapter; setupWithViewPager rebuilds the tabs from getPageTitle, so the
        // custom views below are applied only after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }

    /**
     * Posts to the UI thread so it can be called from the packet callback, and uses the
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

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog("SavedFeedsActivity", "onActivityResult " + data + " ReqC " + requestCode + " RC " + resultCode);
        // Facebook login or share results are forwarded first and independently of the checks
        // below, so they are handled whatever the result code is.
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // album selection results
                if (requestCode == 1127 || requestCode == 1126) {
                    // Both request-code branches store the album's media type and attach roleDto
                    // under "extRoleDto" before handing the intent to feedHelper.
                    AlbumDTO albumDTO = data.getParcelableExtra("rtrnAlbm");
                    mediaType = albumDTO.getMediaType();
                    data.putExtra("extRoleDto", roleDto);
                    feedHelper.processOnActivityResult(requestCode, data);
                } else if (requestCode == MediaSearchItemAdapter.DEFAULT_REQUEST_CODE) {
                    AlbumDTO albumDTO = data.getParcelableExtra("rtrnAlbm");
                    mediaType = albumDTO.getMediaType();
                    data.putExtra("extRoleDto", roleDto);
                    feedHelper.processOnActivityResult(requestCode, data);
                } else if (requestCode == 1131) {
                    if (data != null) {
                        ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
                    }
                } else {
                    // Any other successful result only replaces the transition animation.
                    overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_LL: {
                // Finishes through ActivityHelper with a left-to-right transition rather than
                // calling finish directly.
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * Only packets whose check byte is 0 or 1 are handled. Any exception, such as a JSONException
     * from a missing key, is caught and logged, so a bad packet never reaches the caller.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            if (packet.getCheckByte() <= 1) {
                ShareHelper.errorLog("SavedFeedsActivity", "<onReceived> " + packet.getJsonObject().toString());
                JSONObject jsonObject = packet.getJsonObject();
                if (action == 258) {

                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        // The content id is read before the UI-thread post, so the runnable
                        // captures a final local value.
                        final String feedId = jsonObject.getString("cntntId");
                        if (mediaType > 0) {
                            RequestSender.sendMediaAlbumListRequest("SavedFeedsActivity",
                                    UserHelper.getInstance(App.getContext()).getUserTableId(),
                                    mediaType,
                                    "", 10, 0);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Receives the client packet id together with the content id so
                                // the helper can link this reply to the request it made earlier.
                                feedHelper.processOnReceive(packet.getClientPacketID(), feedId, getApplicationContext());
                            }
                        });
                    } else {
                        if (jsonObject.has("rc")) {
                            // For result code 5009 the helper is still told, but with a null feed
                            // id instead of a content id.
                            if (jsonObject.getInt("rc") == 5009) {
                                feedHelper.processOnReceive(packet.getClientPacketID(), null, getApplicationContext());
                            }
                        }
                        if (jsonObject.has("mg") && isResumed) {
                            AppUtils.toast(getApplicationContext(), jsonObject.getString("mg"));
                        }
                    }
                    // Chained to the 258 check: every action other than 258 and 253 reaches
                    // the else below and toasts its "mg" without the isResumed check.
                } else if (action == 253) {
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    // Reading albId throws if the key is absent, so a reply without it ends in the
                    // catch block before the success check.
                    jsonObject.getLong("albId");
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } else {
                    if (jsonObject.has("mg")) {
                        showToast(jsonObject.getString("mg"));
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("SavedFeedsActivity", e);
        }
    }

    /**
     * Keeps fragment instances in memory and returns the same instance for a position. Pages are
     * never removed, so the two lists grow together only through addFragment.
     */
    class FeedsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FeedsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments and titles are appended together so index i in both lists describes the same
         * tab.
         */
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
         * Inflates a fresh tab view each time with no parent, so each tab gets its own view.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(SavedFeedsActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView tv = (TextView) view.findViewById(R.id.media_custom_text);
            tv.setText(titles.get(position));
            // Only the last tab hides its divider; with six titles, positions 0 to 4 show it and
            // position 5 sets it INVISIBLE, which keeps the tab width the same.
            if (position < titles.size() - 1) {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

}
