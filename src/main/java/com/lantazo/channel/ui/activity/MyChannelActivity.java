/*
 * Hosts three channel pages (following, my channel and create channel) in a swipeable pager with a
 * matching tab strip and toolbar title. onCreate binds the toolbar and then builds the pager. Only
 * after that does it select the tab given in the TAB_POSITION extra, because tabLayout is assigned
 * inside setupViewPager. The inner adapter keeps fragments and titles in two parallel lists filled
 * in the same order. The page titles, the tab custom views and the title chosen in onPageSelected
 * all follow that order.
 */
package com.lantazo.channel.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import app.channel.ui.CreateChannelFragment;
import app.channel.ui.FollowingChannelFragment;
import app.channel.ui.MyChannelFragment;

import java.util.ArrayList;
import java.util.List;

public class MyChannelActivity extends LocalizedActivity implements View.OnClickListener
{

	private ViewPager			viewPager;
	private TabLayout			tabLayout;
	private TabPagerAdapter		pagerAdapter;

	private FrameLayout			backButton, searchButton;
	private TextView			titleView;
	/**
	 * Stays 0 unless the TAB_POSITION extra is present.
	 */
	private int					selectedTab	= 0;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_channel);

		bindToolbar();
		setupViewPager();

		if (getIntent().hasExtra("TAB_POSITION"))
		{
			// Positions follow the addFragment order in setupViewPager. For example, an extra of 1
			// opens the my channel page and onPageSelected then shows its title.
			selectedTab = getIntent().getIntExtra("TAB_POSITION", 0);
			tabLayout.getTabAt(selectedTab).select();
		}
	}

	private void bindToolbar()
	{
		backButton = (FrameLayout) findViewById(R.id.live_channel_toolbar_back);
		backButton.setOnClickListener(this);
		searchButton = (FrameLayout) findViewById(R.id.live_channel_toolbar_search);
		// INVISIBLE hides the search button but keeps its space in the toolbar layout.
		searchButton.setVisibility(View.INVISIBLE);
		titleView = findViewById(R.id.live_channel_toolbar_title);
		// The starting title matches page 0, the page the pager shows first.
		titleView.setText("" + getString(R.string.live_streaming_following));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.myChannelViewPager);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

		// View.setElevation exists only from API 21, so older devices skip the call. Zero
		// elevation removes the app bar shadow above the tabs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			appBarLayout.setElevation(0);
		}

		// The order of the three addFragment calls fixes page positions 0, 1 and 2. onPageSelected
		// and the TAB_POSITION extra both rely on these positions.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new FollowingChannelFragment(), getString(R.string.live_streaming_following));
		pagerAdapter.addFragment(new MyChannelFragment(), getString(R.string.live_streaming_my_channel));
		pagerAdapter.addFragment(new CreateChannelFragment(), getString(R.string.live_create_channel));

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// The toolbar title follows the selected page
				if (position == 0)
				{
					titleView.setText("" + getString(R.string.live_streaming_following));
				}
				else if (position == 1)
				{
					titleView.setText("" + getString(R.string.live_streaming_my_channel));
				}
				else if (position == 2)
				{
					titleView.setText("" + getString(R.string.live_create_channel));
				}
			}

			@Override public void onPageScrollStateChanged(int state)
			{

			}
		});

		pagerAdapter.notifyDataSetChanged();
		// The adapter must be set before setupWithViewPager, because the tabs are created from the
		// adapter's getPageTitle values, one tab per page.
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.myChannelTabLayout);
		tabLayout.setupWithViewPager(viewPager);

		// Runs after setupWithViewPager so that all three tabs already exist when their custom
		// views are attached.
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(pagerAdapter.getTabView(i));
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		if (id == R.id.live_channel_toolbar_back)
		{
			onBackPressed();
		}
	}

	/**
	 * FragmentStatePagerAdapter asks getItem for each page's fragment. Here it hands back the
	 * instances created up front in setupViewPager.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter
	{

		private final List<Fragment>	fragments	= new ArrayList<>();
		private final List<String>		pageTitles	= new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Both lists grow together, so the same index refers to the same page in each.
		 */
		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			pageTitles.add(title);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return pageTitles.get(position);
		}

		public View getTabView(int position)
		{
			// Builds a tab label from the media_custom_tab layout instead of the default tab text.
			// The text comes from the same title list.
			View v = LayoutInflater.from(MyChannelActivity.this).inflate(R.layout.media_custom_tab, null);
			TextView tv = v.findViewById(R.id.media_custom_text);
			tv.setText(pageTitles.get(position));
			// Every tab except the last one shows a divider
			if (position < pageTitles.size() - 1)
			{
				// With three titles, positions 0 and 1 show the divider and position 2 hides it.
				v.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
			}
			else
			{
				v.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
			}
			return v;
		}
	}
}
