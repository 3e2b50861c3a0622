/*
 * Shows a three-tab circle screen (feeds, the user's circles, saved posts) built on a ViewPager
 * linked to a TabLayout with custom tab views. onCreate must set the layout before setupActionBar
 * and setupViewPager, because both look up views in it. The back area and the right menu button
 * both go to onClick; the right button opens CreateGroupActivity. An int extra under
 * TAB_POSITION_KEY picks which tab is selected first.
 */
package com.lantazo.ring.ui.group;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;
import java.util.List;

public class CircleParentActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ImageView rightMenuButton;
	private ViewPager viewPager;
	private CircleTabsAdapter tabsAdapter;
	private TabLayout tabLayout;
	/**
	 * Written only from the TAB_POSITION extra, so it stays 0 (the first tab) when the extra is
	 * absent.
	 */
	private int selectedTabPosition = 0;
	/**
	 * Created in setupViewPager, so it is null until onCreate has run.
	 */
	public SimpleDownloadMediaEventListener feedManager;
	/**
	 * Intent extra key read in setupViewPager; its value is an int tab index in the order the
	 * fragments are added.
	 */
	public static String TAB_POSITION_KEY = "TAB_POSITION";
	
	private TextView actionBarTitle;
	private LinearLayout backSelectionLayout;
	
	/**
	 * Needs the layout from setContentView already in place, otherwise every findViewById here
	 * returns null.
	 */
	private void setupActionBar(){
		
		rightMenuButton = (ImageView) findViewById(R.id.right_menu_btn);
		
		actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionBarTitle.setText(getString(R.string.ring_circle));
		
		backSelectionLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_LL);
		backSelectionLayout.setOnClickListener(this);
		rightMenuButton.setOnClickListener(this);
	}

	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupViewPager(){

		feedManager = new SimpleDownloadMediaEventListener();
		
		viewPager = (ViewPager)findViewById(R.id.settingsViewPager);
		AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appBarLayout);
		// setElevation exists only from API 21, which is why the call is gated by this check and
		// the method carries the matching TargetApi annotation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			appBarLayout.setElevation(0);
		}
		tabsAdapter = new CircleTabsAdapter(getSupportFragmentManager());
		// Insertion order sets the tab indices: 0 feeds, 1 my circle, 2 saved. TAB_POSITION values
		// refer to this order.
		tabsAdapter.addFragment(new CircleFeedFragment(), getString(R.string.circle_feeds));
		tabsAdapter.addFragment(new GroupListFragment(), getString(R.string.my_circle));
		//add saved feeds fragment here
		tabsAdapter.addFragment(new CircleSavedFeedFragment(),getString(R.string.circle_saved));

		viewPager.setAdapter(tabsAdapter);
		// With three pages, a limit of 3 keeps every page attached, so switching tabs never
		// rebuilds a fragment.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(this);
		tabLayout = (TabLayout)findViewById(R.id.settingsTabLayout);
		tabLayout.setupWithViewPager(viewPager);
		
		// Runs after setupWithViewPager, which creates the tabs from the adapter titles; only then
		// do tabs exist to take custom views.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
        	tabLayout.getTabAt(i).setCustomView(tabsAdapter.getTabView(i));//TAB_UI
        }
		// A position outside 0–2 makes getTabAt return null; the exception is caught and printed,
		// and the first tab stays selected.
		try {
			if(getIntent().hasExtra(TAB_POSITION_KEY)){
				selectedTabPosition = getIntent().getExtras().getInt(TAB_POSITION_KEY);
				tabLayout.getTabAt(selectedTabPosition).select();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Holds fragments and titles in two parallel lists that addFragment keeps the same length, so
	 * a position indexes both. getItem returns the instances created in setupViewPager.
	 */
	class CircleTabsAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> titles = new ArrayList<String>();

		public CircleTabsAdapter(FragmentManager fm) {
			super(fm);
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
		}//TAB_UI
		
		/**
		 * The divider shows on every tab except the last: with three titles, positions 0 and 1 get
		 * a visible divider and position 2 an invisible one that still takes up its space.
		 */
		public View getTabView(int position) {
		        View v = LayoutInflater.from(CircleParentActivity.this).inflate(R.layout.media_custom_tab, null);
		        TextView tv = (TextView) v.findViewById(R.id.media_custom_text);

		        tv.setText(titles.get(position));
		        
		        if(position < titles.size()-1){
		        	v.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
		        }else{
		        	v.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
		        }
		        
		        return v;
		    } //END_TAB_UI
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		Intent i;
		switch (id) {
		case R.id.right_menu_btn:
			try {
				// Resets the static ShareHelper share flag before opening the create-group screen.
				ShareHelper.isFacebookShared = false;
				// Any exception while starting the activity is swallowed, leaving the user on this
				// screen.
				i = new Intent(CircleParentActivity.this, CreateGroupActivity.class);
				startActivity(i);
				
			} 
			catch (Exception e) {
				
			}	
			break;
		case R.id.actionbar_back_selection_LL:
			
			onBackPressed();
			
			break;
		
		default:
			break;
		
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_parent);
		setupActionBar();
		setupViewPager();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}


	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	
	
	
}
