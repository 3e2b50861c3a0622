/*
 * Builds, entirely in code, a scrolling app bar over a two-tab pager. The toolbar holds mainLayout
 * and a hidden chatLogBar, each sized to fill it. The tab strip below is bound to a ViewPager
 * whose adapter creates a feed fragment for tab 0 and a group chat-log fragment for tab 1. Both
 * children get a copy of this fragment's arguments, and the chat log also gets the page id as its
 * sender. The public view fields are assigned in onCreateView and are null before it runs.
 */
package app.userpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.messenger.chatlog.ChatLogDelete;
import com.lantazo.messenger.chatlog.GroupChatLogFragment;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;

/**
 * One's own page, opened in NewProfileRecycle: the page feed (UserPageFeedFragment) and the page's
 * chat log (GroupChatLogFragment, sending as the page) in two tabs under one toolbar. While chat
 * logs are being selected, chatLogBar replaces mainLayout in the toolbar (ChatLogListAdapter drives
 * it through these public fields).
 */
public class UserPageFragment extends Fragment {

    /**
     * Null until onCreateView has run, like the other public view fields.
     */
    public ChatLogDelete chatLogBar;
    public RelativeLayout mainLayout;
    public AppBarLayout appBar;
    public Toolbar toolbar;

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CoordinatorLayout root = new CoordinatorLayout(inflater.getContext());

        appBar = new AppBarLayout(inflater.getContext());
        toolbar = new Toolbar(inflater.getContext());
        mainLayout = new RelativeLayout(inflater.getContext());
        toolbar.addView(mainLayout, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chatLogBar = new ChatLogDelete(inflater.getContext(), null);
        chatLogBar.setVisibility(View.GONE);
        toolbar.addView(chatLogBar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AppBarLayout.LayoutParams toolbarParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // SCROLL lets the toolbar scroll off with the pager's content, and ENTER_ALWAYS brings it
        // back on any downward scroll. The tab strip, added with no flags, stays pinned.
        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        appBar.addView(toolbar, toolbarParams);

        TabLayout tabLayout = new TabLayout(inflater.getContext());
        appBar.addView(tabLayout, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CoordinatorLayout.LayoutParams appBarParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The behavior set here is what lets the app bar react to nested scrolling from the pager.
        appBarParams.setBehavior(new AppBarLayout.Behavior());
        root.addView(appBar, appBarParams);

        viewPager = new ViewPager(inflater.getContext());
        // FragmentPagerAdapter tags its child fragments with the container's id, so the pager
        // needs a real id before the adapter is set.
        viewPager.setId(View.generateViewId());
        CoordinatorLayout.LayoutParams pagerParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ScrollingViewBehavior places the pager below the app bar and passes its scrolls to it.
        pagerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        root.addView(viewPager, pagerParams);

        viewPager.setAdapter(new PagePagerAdapter());
        // setupWithViewPager takes tab titles from getPageTitle and keeps the selected tab in step
        // with the pager's position.
        tabLayout.setupWithViewPager(viewPager);
        return root;
    }

    private class PagePagerAdapter extends FragmentPagerAdapter {

        PagePagerAdapter() {
            // Only the visible tab's fragment is resumed; the other is held at most at STARTED.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each child gets its own copy of the Bundle, so adding current_sender changes neither
            // this fragment's arguments nor the other tab's. When KEY_UT_ID is absent, getLong
            // gives 0 and the chat log's sender is 0.
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            if (position == 0) {
                UserPageFeedFragment feedFragment = new UserPageFeedFragment();
                feedFragment.setArguments(args);
                return feedFragment;
            }
            // The page's chats are sent and listed with the page as the sender.
            args.putLong("current_sender", args.getLong(ProfileLauncher.KEY_UT_ID));
            GroupChatLogFragment chatLogFragment = new GroupChatLogFragment();
            chatLogFragment.setArguments(args);
            return chatLogFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two; getItem treats every position other than 0 as the chat tab.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.home : R.string.chat);
        }
    }
}
