/*
 * Backs a ViewPager with fragments and their titles, kept in two parallel lists so that index i of
 * one belongs with index i of the other. getTabView builds a custom tab label for a given
 * position.
 */
package com.lantazo.ring.profile.ui.contactrequests;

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

public class ProfileTabsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();//added tab item to the list
    private List<String> titles = new ArrayList<>();//contains tab item title
    private Activity activity;

    public ProfileTabsAdapter(FragmentManager manager, Activity activity) {
        super(manager);
        this.activity = activity;
    }

    /**
     * Adds to both lists together so they keep the same length.
     */
    public void addFragment(Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }
    @Override

    public int getCount() {
        return fragments.size() ;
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
        View v = LayoutInflater.from(activity).inflate(R.layout.customtab_add_frnd, null);
        TextView textView = (TextView) v.findViewById(R.id.tab_text_view);
        textView.setText(titles.get(position));
        TextView tv = (TextView) v.findViewById(R.id.notification_counter);
        // The divider shows after every tab except the last; e.g. with three tabs, positions 0 and
        // 1 show it and 2 hides it. All tabs should be added first, because this test uses the
        // current count.
        if(position <  titles.size()-1) {
            v.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.searchTabDivider).setVisibility(View.GONE);
        }
        tv.setVisibility(View.GONE);
        return v;
    }

}
