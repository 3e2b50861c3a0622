/*
 * Feeds a ViewPager a fixed set of fragments with matching titles, and builds a custom view for
 * each tab. addFragment appends to two parallel lists, so index i of one always pairs with index i
 * of the other. getCount, getItem and getPageTitle read those lists by position, and getTabView
 * inflates a tab layout that shows the title.
 */
package com.lantazo.wallet.adapter;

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
    /**
     * Null until setTextAllCaps is called; the tab titles then keep the layout's own setting.
     */
    private Boolean textAllCaps;

    public TabPagerAdapter(Activity activity,FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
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
        View view = LayoutInflater.from(activity).inflate(R.layout.customtab_add_frnd, null);
        TextView tabTitle = (TextView) view.findViewById(R.id.tab_text_view);
        tabTitle.setText(titles.get(position));
        if (textAllCaps != null) {
            tabTitle.setAllCaps(textAllCaps);
        }

        TextView notificationTxtView = (TextView) view.findViewById(R.id.notification_counter);
        // The divider follows every tab but the last. With three titles, positions 0 and 1 show it
        // and position 2 hides it.
        if (position < titles.size() - 1) {
            view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.searchTabDivider).setVisibility(View.GONE);
        }

        // The notification counter is hidden on every tab this method builds.
        notificationTxtView.setVisibility(View.GONE);
        return view;
    }
}
