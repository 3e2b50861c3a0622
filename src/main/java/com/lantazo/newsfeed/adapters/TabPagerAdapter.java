/*
 * Feeds a ViewPager with fragments and titles registered in pairs through addFragment; the page
 * count is the list size, so pages must be added before the pager reads it. getTabView builds a
 * custom tab view for a position, picking the layout from darkTheme and the text from the same
 * title list.
 */
package com.lantazo.newsfeed.adapters;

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

public  class TabPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Index-aligned with titles; addFragment appends to both.
	 */
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();
	private Activity activity;
	private boolean darkTheme;
	private View tabView;

	public TabPagerAdapter(Activity activity, FragmentManager fm,boolean darkTheme) {
		super(fm);
		this.activity = activity;
		this.darkTheme = darkTheme;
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
	 * Inflates a new view on each call and stores it in tabView, so only the latest is kept. The
	 * divider shows on every tab but the last: with three titles, positions 0 and 1 show it and 2
	 * hides it.
	 */
	public View getTabView(int position) {
		if(darkTheme){
			tabView = LayoutInflater.from(activity).inflate(R.layout.black_selected_tab_custom_view, null);
		}else {
			tabView = LayoutInflater.from(activity).inflate(R.layout.media_custom_tab, null);
		}
		TextView tab = tabView.findViewById(R.id.media_custom_text);
		tab.setText(titles.get(position));
		if(position < titles.size()-1){
			tabView.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
		}else{
			tabView.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
		}
		return tabView;
	}
}
