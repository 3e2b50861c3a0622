/*
 * Feeds a pager with fragments and titles that are added in pairs through addFragment, so one
 * position indexes both lists. It also builds custom tab views that show each title, with a
 * divider between neighbouring tabs.
 */
package com.lantazo.wallet.referearn;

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

public class ReferEarnPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Activity activity;

    public ReferEarnPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Keep calls paired: getItem and getPageTitle assume both lists have the same length.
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
     * Builds the tab for one position, with a divider on every tab except the last; with three
     * titles, positions 0 and 1 get a divider and 2 does not.
     */
    public View getTabView(int position) {
        // Inflated without a parent; the caller is expected to attach the returned view to its
        // tab.
        View v = LayoutInflater.from(activity).inflate(R.layout.refer_earn_tab_layout, null);
        TextView textView = v.findViewById(R.id.tab_text_view);
        textView.setText(titles.get(position));

        if (position < titles.size() - 1)
            v.findViewById(R.id.tabDivider).setVisibility(View.VISIBLE);
        else
            v.findViewById(R.id.tabDivider).setVisibility(View.GONE);
        return v;
    }
}
