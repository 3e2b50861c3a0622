/*
 * Hosts six friend-related tabs in a ViewPager. Indices 0 to 5 are add contact, friends, pending
 * requests, discover, invite and block list. When the page changes, updateActionBar swaps the
 * title and the optional action button, which opens global search on tab 1 and the block picker on
 * tab 5. The activity listens for friend-related packet actions and refreshes the unseen-request
 * badge on tab 2 when a successful update arrives. It shares the tab layout and pager built in
 * setupViewPager, so changeTabSelection and updateUIOnAddFriendUpdate both need that setup to have
 * run first.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddFriendTabFragmentActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {
    FragmentAdapter pagerAdapter;
    Toolbar actionBarToolbar;
    TextView titleText;
    LinearLayout backLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private Button addButton;
    private boolean tabsInitialized = false;
    private int selectedTab = 0;
    /**
     * Packet actions registered in onCreate and unregistered in onDestroy. onReceivedMessage acts
     * only on 24, 128, 129, 327 and 328.
     */
    private int[] listenedActions = new int[]{129, 128, 328, 329, 127, 327, 24};

    /**
     * Fragment order here fixes the tab indices that updateActionBar, onClick and the badge code
     * depend on. Index 2 must stay the pending tab, and index 5 must stay the block list.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.add_friend_ViewPager);
        PendingContactFragment pendingContactFragment = new PendingContactFragment();
        SuggestionFriendListFragment suggestionFriendListFragment = new SuggestionFriendListFragment();
        InviteFriendFragment inviteFriendFragment = new InviteFriendFragment();
        BlockListFragment blockListFragment = new BlockListFragment();
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new AddContactFragment(), getString(R.string.addFriend));
        pagerAdapter.addFragment(new ContactsFragment(), getString(R.string.friends));
        pagerAdapter.addFragment(pendingContactFragment, getString(R.string.pending_friend));
        pagerAdapter.addFragment(suggestionFriendListFragment, getString(R.string.discover));
        pagerAdapter.addFragment(inviteFriendFragment, getString(R.string.invite_friend));
        pagerAdapter.addFragment(blockListFragment, getString(R.string.block_list));
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 on either side keeps all six pages alive, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean selectionPending = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectionPending = true;
                updateActionBar(viewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (selectionPending) {
                        selectionPending = false;
                    }
                }
            }
        });
        // onPageSelected does not fire for the initial page, so the action bar is set once here
        // for the starting item.
        updateActionBar(viewPager.getCurrentItem());
        tabLayout = findViewById(R.id.add_friend_tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are applied after setupWithViewPager, because that call creates the tabs
        // from the adapter's page titles. Each tab then gets the label, divider and badge layout
        // from getTabView.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
    }

    /**
     * Opens this screen on a given tab. The position must be 0 to 5, because onCreate passes it to
     * getTabAt and selects the returned tab.
     */
    public static void startActivity(Activity from, int tabPos) {
        Intent intent = new Intent(from, AddFriendTabFragmentActivity.class);
        intent.putExtra("TAB_POSITION", tabPos);
        from.startActivity(intent);
    }

    /**
     * Needs setupViewPager to have run, since it uses tabLayout. An index outside 0 to 5 gives a
     * null tab.
     */
    public void changeTabSelection(int tabPos) {
        selectedTab = tabPos;
        tabLayout.getTabAt(tabPos).select();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the shared Facebook CallbackManager, if one exists, so a Facebook
        // SDK flow started from this screen receives its result.
        final CallbackManager callbackManager = AppUtils.facebookCallbackManager;
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The button is visible only on tabs 1 and 5 (see updateActionBar), so only those two
        // indices are handled.
        if (id == R.id.add) {
            // from block list
            if (viewPager.getCurrentItem() == 5) {
                Intent intent = new Intent(AddFriendTabFragmentActivity.this, FriendPickerForBlockActivity.class);
                startActivity(intent);
            } else if (viewPager.getCurrentItem() == 1) {
                GlobalSearchActivity.startActivity(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_tabs);
        // Registered before the pager exists; onReceivedMessage reads viewPager inside its try, so
        // an early packet is dropped silently.
        PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActions, this);

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getInt("FRIEND_REQUEST_COUNT");
        }
        actionBarToolbar = setupCustomActionBar(this, R.layout.custom_back_add_friend);
        titleText = actionBarToolbar.findViewById(R.id.actionbar_title);
        addButton = actionBarToolbar.findViewById(R.id.add);
        addButton.setOnClickListener(this);
        backLayout = actionBarToolbar.findViewById(R.id.bacKlayout_add_friend);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this activity is the only one in its task, home is started with selected
                // index 1 before finishing, so going back does not leave the app.
                if(isTaskRoot())
                    HomeActivity.startMainHomeActivityAndSetSelectedIndex(AddFriendTabFragmentActivity.this, 1);
                AddFriendTabFragmentActivity.this.finish();
            }
        });
        // setupViewPager has to run before the TAB_POSITION block below, because that block uses
        // tabLayout.
        if (!tabsInitialized) {
            setupViewPager();
        }

        if (getIntent().hasExtra("TAB_POSITION")) {
            selectedTab = getIntent().getIntExtra("TAB_POSITION", 0);
            // Selecting the tab moves the pager, which fires onPageSelected and updates the action
            // bar for that tab.
            tabLayout.getTabAt(selectedTab).select();
        }
    }

    @Override
    protected void onDestroy() {
        tabsInitialized = false;
        // Removes the listener with the same array used for registration, so packets stop reaching
        // the destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActions, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onLocalDataReceived(int dataType, Object data) {

    }

    @Override
    public void onReceivedMessage(Packet pak) {
        try {
            final JSONObject jsonObject = pak.getJsonObject();
            int action = pak.getAction();
            // A refresh happens only for successful replies to the listed actions, and only while
            // the user is not on the pending tab (index 2). Any JSON error is swallowed by the
            // empty catch.
            if ((action == 24 || action == 128 || action == 129 || action == 327 || action == 328)
                    && viewPager.getCurrentItem() != 2 && jsonObject.getBoolean(ApiKeys.success)) {
                // The badge is a view, so the update is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUIOnAddFriendUpdate();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchActivity.searchEnabled = false;
        AppUtils.hideKeyboardFromWindow(this);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
    }

    /**
     * Hides the keyboard, then sets the soft input mode. Tab 0 asks for the keyboard to stay
     * visible, and every other tab hides it. The switch then sets the title. Tab 1 turns the
     * button into search, tab 5 turns it into block, and the rest hide it.
     */
    public void updateActionBar(int selectedItem) {
        AppUtils.hideKeyboardFromWindow(this);
        if (selectedItem == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        switch (selectedItem) {
            case 0:
                titleText.setText(getText(R.string.addFriend));
                addButton.setVisibility(View.GONE);
                break;
            case 1:
                titleText.setText(R.string.profilefriendsSettings);
                addButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_search, 0, 0);
                addButton.setText(R.string.search);
                addButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleText.setText(R.string.pending_friend);
                addButton.setVisibility(View.GONE);
                break;
            case 3:
                titleText.setText(R.string.discover);
                addButton.setVisibility(View.GONE);
                break;
            case 4:
                titleText.setText(R.string.invite_friend);
                addButton.setVisibility(View.GONE);
                break;
            case 5:
                titleText.setText(R.string.block_list);
                addButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unblock, 0, 0);
                addButton.setText(R.string.block_txt);
                addButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void updateUIOnAddFriendUpdate() {
        final int pendingRequestCount = FriendUtils.getIncomingFriendCountUnseen();
        com.lantazo.ring.ShareHelper.errorLog("AddFriendTabFragmentActivity", pendingRequestCount + " friends");

        // The badge lives inside the custom view installed by getTabView, so this must run after
        // setupViewPager.
        View tabView = tabLayout.getTabAt(2).getCustomView();
        TextView notCounter = tabView.findViewById(R.id.notification_counter);
        if (pendingRequestCount > 0) {
            // For example, 3 unseen requests shows "3"; a count of 0 or less hides the badge.
            notCounter.setText("" + pendingRequestCount);
            notCounter.setVisibility(View.VISIBLE);
        } else {
            notCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the fragments and titles in two parallel lists, so that index i in one list matches
     * index i in the other.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Adds to both lists together so their sizes and indices stay aligned.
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
            // Returns the instance built in setupViewPager rather than creating a new fragment for
            // each position.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Inflates one tab's layout with no parent and sets its label from the titles list. Only
         * position 2 gets a badge showing the current unseen request count.
         */
        public View getTabView(int position) {
            LayoutInflater inflater = LayoutInflater.from(AddFriendTabFragmentActivity.this);
            View tabView = inflater.inflate(R.layout.customtab_add_frnd, null);
            TextView lbl = tabView.findViewById(R.id.tab_text_view);
            lbl.setText(titles.get(position));
            TextView notCounter = tabView.findViewById(R.id.notification_counter);
            // With six tabs, positions 0 to 4 show the divider and the last tab hides it.
            if (position < titles.size() - 1)
                tabView.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            else
                tabView.findViewById(R.id.searchTabDivider).setVisibility(View.GONE);
            if (position == 2) {// for Pending Tab
                int pendingRequestCount = FriendUtils.getIncomingFriendCountUnseen();
                if (pendingRequestCount > 0) {
                    notCounter.setVisibility(View.VISIBLE);
                    notCounter.setText("" + pendingRequestCount);
                } else {
                    notCounter.setVisibility(View.GONE);
                }
            } else {
                notCounter.setVisibility(View.GONE);
            }

            return tabView;
        }
    }
}
