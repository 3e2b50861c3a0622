/*
 * Hosts two search panes in a ViewPager tied to a TabLayout, TenorFragment at position 0 and
 * YoutubeSearchFragment at position 1, and sends the host chat activity's search text to whichever
 * pane is selected. Both child fragments are built once in the constructor and returned by the
 * pager adapter, so search calls reach the same instances the pager shows. setInitialTab only
 * takes effect if called before the view is built, and navigateToTab needs the view to exist.
 * Selecting a tab updates the activity's search hint and reruns the current query in the newly
 * shown pane.
 */
package com.lantazo.messenger.youtube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.messenger.activity.ChatParentActivity;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.tenor.TenorFragment;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

public class SearchTabFragment extends Fragment {
    private Activity activity;
    /**
     * The order here sets both page titles and page count, and it matches getItem: index 0 is
     * TenorFragment and index 1 is YoutubeSearchFragment.
     */
    private String[] tabTitles = {App.getContext().getString(R.string.tenor), App.getContext().getString(R.string.youtube)};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab position that initUI selects once the tabs exist. It defaults to the first pane.
     */
    private int selectedTab = 0;

    private TenorFragment tenorFragment;
    private YoutubeSearchFragment youtubeFragment;

    /**
     * Both panes are created up front, so setSearchKey and the search forwarding can reach them
     * before any view exists.
     */
    public SearchTabFragment() {
        tenorFragment = new TenorFragment();
        youtubeFragment = new YoutubeSearchFragment();
    }

    private void initUI(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // The page listener moves the tab indicator when the user swipes. The selection listener
        // below moves the pager when a tab is tapped, so either path ends on the same page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                ((ChatParentActivity) activity).setSearchHint(tab.getPosition());
                String query = ((ChatParentActivity) activity).getSearchString();
                // Position 1 goes to the video search pane, and any other position goes to the
                // first pane.
                if (tab.getPosition() == 1) {
                    youtubeFragment.doSearch(query);
                } else {
                    tenorFragment.doSearch(query);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // If this tab is already the selected one, TabLayout reports a reselection, which the
        // listener ignores, so no search runs.
        tabLayout.getTabAt(selectedTab).select();
    }

    /**
     * Also stores the position, so a rebuilt view opens on the same tab.
     */
    public void navigateToTab(int tab) {
        selectedTab = tab;
        tabLayout.getTabAt(selectedTab).select();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fragment.onAttach(Context) also calls the onAttach(Activity) overload below, so both
        // store the same host.
        this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gif_yt_fragment_layout, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the two chat activity types are told to drop their fragment. Any other host gets no
        // call.
        if (activity instanceof SingleFriendChatActivity) {
            ((SingleFriendChatActivity) activity).destroyGifViewFragment();
        } else if (activity instanceof GroupChatActivity) {
            ((GroupChatActivity) activity).destroyGifViewFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the pre-built panes instead of creating new ones. Because getCount comes from
     * tabTitles, only positions 0 and 1 are requested.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return tenorFragment;
                case 1:
                    return youtubeFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Does nothing before the view exists. Appending an empty string turns a null query into the
     * text "null".
     */
    public void onSearchBtnClicked(String query) {
        if (tabLayout != null) {
            if (tabLayout.getSelectedTabPosition() == 0) {
                tenorFragment.doSearch(query + "");
            } else {
                youtubeFragment.doSearch(query + "");
            }
        }
    }

    /**
     * Only the video pane clears its list. The first pane keeps its results.
     */
    public void onSearchTextCleared() {
        if (tabLayout.getSelectedTabPosition() != 0) {
            youtubeFragment.onSearchTextCleared();
        }
    }

    /**
     * Only stores the position. It is applied when initUI runs.
     */
    public void setInitialTab(int tab) {
        selectedTab = tab;
    }

    /**
     * Passes the key to both panes without starting a search.
     */
    public void setSearchKey(String key) {
        if(tenorFragment!=null)
            tenorFragment.setSearchKey(key);
        if(youtubeFragment!=null)
            youtubeFragment.setSearchKey(key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

}
