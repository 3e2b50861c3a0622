/*
 * Shows two wish-list gift tabs, pending and received, in a ViewPager linked to a TabLayout with
 * custom tab views. Between onCreate and onDestroy the activity listens on PacketQueueProcessor
 * for three actions. A successful server response for two of them, or a local notification for the
 * third, moves the pager to the received tab. TabPagerAdapter keeps the fragments and titles in
 * two parallel lists, filled before the pager is attached, and also builds each tab's custom view.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringMarketPlace.WishListPendingGiftFragment;
import com.lantazo.ringMarketPlace.WishListReceivedGiftFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WishListReceivedGiftActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;

    /**
     * Registered in onCreate and removed in onDestroy with this same array. 4160 and 4162 are
     * handled as server responses and 4151 as local data.
     */
    private int[] tabActions = {4160, 4151, 4162};

    private void setupActionBar() {
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.wish_list_received_gift_title));
        backLayout = findViewById(R.id.actionbar_back_selection_LL);
        backLayout.setOnClickListener(this);
    }

    /**
     * TargetApi only silences the lint check for setElevation; the runtime SDK check below still
     * keeps older devices off that call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTabs() {
        viewPager = findViewById(R.id.receivedGiftViewPager);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero elevation removes the app bar shadow above the tabs.
            appBarLayout.setElevation(0);
        }
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new WishListPendingGiftFragment(), getString(R.string.wish_list_pending));
        adapter.addFragment(new WishListReceivedGiftFragment(), getString(R.string.wish_list_received));
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive when switching, so neither tab
        // is torn down and rebuilt.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.receivedGiftTabLayout);
        // setupWithViewPager creates the tabs from the adapter's page titles, so the custom views
        // must be set after it, one per tab index.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    // switches to the "received" tab (index 1)
    private void selectReceivedTab() {
        try {
            // Index 1 is the received tab, the second fragment added. The pager moves only when
            // another tab is selected, and any failure is logged instead of thrown.
            if (tabLayout.getSelectedTabPosition() != 1) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("WishListReceivedGiftActivity", e);
        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, WishListReceivedGiftActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selection_LL:
                // The exit goes through ActivityHelper.stopAnim with a left-to-right transition
                // instead of finish.
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list_received_gift);
        PacketQueueProcessor.getInstance().addActionReceiveListener(tabActions, this);
        setupActionBar();
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(tabActions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object obj) {
        // Local data for 4151 switches tabs directly, with no UI-thread posting; other actions are
        // ignored here.
        if (action == 4151) {
            selectReceivedTab();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 4160:
                case 4162:
                    // optBoolean returns false when the success key is missing, so only explicit
                    // successes switch tabs. The switch is posted to the UI thread because it
                    // moves the pager.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectReceivedTab();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors are logged by message only, unlike selectReceivedTab, which logs the stack
            // trace.
            ShareHelper.errorLog("WishListReceivedGiftActivity", " " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds pre-built fragment instances; getItem hands back the same instance for a position
     * instead of creating a new one.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * addFragment fills fragments and titles together, so position i in one list matches
         * position i in the other.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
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

        public View getTabView(int position) {
            // Inflates a fresh view on each call and shows the title for this position.
            View view = LayoutInflater.from(WishListReceivedGiftActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView tab = view.findViewById(R.id.media_custom_text);
            tab.setText(titles.get(position));
            // Every tab but the last shows its divider. The last uses INVISIBLE rather than GONE
            // so it keeps the same width. With two titles, position 0 shows the divider and
            // position 1 hides it.
            if (position < titles.size() - 1) {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
