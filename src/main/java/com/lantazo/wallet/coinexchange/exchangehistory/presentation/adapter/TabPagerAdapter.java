/*
 * Feeds a view pager with fragments and their tab titles, kept in two parallel lists. addFragment
 * extends both together, so index i of each list refers to the same page. getCount, getItem and
 * getPageTitle read those lists by position, and getTabView builds a custom tab view for a
 * position.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private Activity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private View tabView;

    public TabPagerAdapter(Activity main, FragmentManager fm) {
        super(fm);
        activity = main;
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
     * Inflates a fresh tab view on each call, stores it in tabView, and shows the divider on every
     * tab but the last. With three titles, positions 0 and 1 get a visible divider and position 2
     * gets an invisible one that still keeps its space.
     */
    public View getTabView(int position) {
        tabView = LayoutInflater.from(activity).inflate(R.layout.media_custom_tab, null);
        TextView tvTab = tabView.findViewById(R.id.media_custom_text);
        tvTab.setText(titles.get(position));
        if (position < titles.size() - 1) {
            tabView.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
        } else {
            tabView.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
        }
        return tabView;
    }
}
