/*
 * Runs a four-tab pager screen (a media feed tab, a not-subscribed pages list, a subscribed pages
 * list and a saved feed tab) under a header with back, search and filter controls. onCreate
 * registers the activity for action 296 replies before building the header and the pager, and
 * onDestroy unregisters it with the same array. A successful 296 reply for the matching page type
 * updates both page lists on the UI thread. A toast is shown only while the resumed flag is true:
 * onResume sets it and onPause clears it. The filter control is visible only on the not-subscribed
 * tab, and clicking it opens that fragment's dialog.
 */
package com.lantazo.newsfeed.media.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.adapters.TabPagerAdapter;
import com.lantazo.newsfeed.media.feed.tabs.RingFeedFragment;
import com.lantazo.newsfeed.media.feed.tabs.SavedFeedFragment;
import com.lantazo.ring.pages.PagesListSearchActivity;
import com.lantazo.ring.pages.PagesListFragment;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import org.json.JSONObject;

public class RingMediaFeedActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PacketListener {

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private PagesListFragment suggestionsFragment;

	/**
	 * The same array instance goes to addActionReceiveListener and removeActionReceiveListener, so
	 * registration and removal cover the same actions.
	 */
	private int[] actions = new int[] { 296 };
	/**
	 * Used to build both page lists, passed to the search screen and compared with pType in 296
	 * replies. Both tab fragments compare against a literal 35, so changing only this value would
	 * split them apart.
	 */
	private int pageType = 35;
	private View filterSearchView;
	/**
	 * Index 1 is suggestionsFragment, the second fragment added in setupPager. The field is
	 * static, so every instance of this activity shares it.
	 */
	private static int filterTabIndex = 1;
	private PagesListFragment followingFragment;
	private TabPagerAdapter tabAdapter;
	private Activity activity;
	private TextView titleText;
	private ImageView searchButton;
	private LinearLayout backLayout;
	/**
	 * Starts true and is kept in step by onResume and onPause, so toasts appear only while the
	 * screen is in front.
	 */
	private boolean resumed = true;

	private void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.page_ViewPager);
		// Both lists are kept in fields because onReceivedMessage and the filter click reach them
		// directly, not through the adapter.
		suggestionsFragment = PagesListFragment.newInstance(pageType, PageInfo.SUBC_NOT_SUBSCRIBED);
		followingFragment = PagesListFragment.newInstance(pageType, PageInfo.SUBC_SUBSCRIBED);

		tabAdapter = new TabPagerAdapter(this, this.getSupportFragmentManager(), false);
		tabAdapter.addFragment(new RingFeedFragment(), getResources().getString(R.string.ring_feeds));
		tabAdapter.addFragment(suggestionsFragment, getResources().getString(R.string.suggestion_friend));
		tabAdapter.addFragment(followingFragment, getResources().getString(R.string.following));
		tabAdapter.addFragment(new SavedFeedFragment(), getResources().getString(R.string.saved_txt));
		viewPager.setAdapter(tabAdapter);
		// With four pages and a limit of 3 on each side, every page stays alive from any position.
		// For example, at index 0, pages 1 to 3 are retained, so both lists stay able to take
		// updateUI calls.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(this);

		tabLayout = (TabLayout) findViewById(R.id.page_TabLayout);
		tabLayout.setupWithViewPager(viewPager);

		// setupWithViewPager creates the tabs from the adapter titles, so the custom views can
		// only be set after it runs.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			tabLayout.getTabAt(i).setCustomView(tabAdapter.getTabView(i));
		}

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition(), true);
			}

			// Tapping the already-selected tab is forwarded to the fragment only when it is a
			// VisibleHintFragment.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				Fragment fragment = tabAdapter.getItem(tab.getPosition());
				if (fragment != null && fragment instanceof VisibleHintFragment) {
					VisibleHintFragment visibleHintFragment = (VisibleHintFragment) fragment;
					visibleHintFragment.onSelectedTabClicked();
				}
			}
		});
	}

	private void setupHeader() {

		filterSearchView = findViewById(R.id.filter_search);
		titleText = (TextView) findViewById(R.id.page_actionbar_title);

		searchButton = (ImageView) findViewById(R.id.page_search);

		searchButton.setOnClickListener(this);

		titleText.setText(getResources().getString(R.string.ring_media));
		backLayout = (LinearLayout) findViewById(R.id.page_back_LL);
		backLayout.setOnClickListener(this);

		filterSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suggestionsFragment.showDialog();
			}
		});

	}

	public static void startActivity(Activity activity) {
		ActivityHelper.startAnim(activity, new Intent(activity, RingMediaFeedActivity.class), 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_LL:
			// Uses the activity field, which onCreate assigns before any click can arrive.
			ActivityHelper.stopAnim(activity, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
			break;
		case R.id.page_search:
			Intent intent = new Intent(activity, PagesListSearchActivity.class);
			intent.putExtra(PagesListFragment.PAGE_TYPE_ARG, pageType);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main_activity_layout);
		activity = this;
		// Registration comes before setupHeader and setupPager, so a reply can arrive before the
		// list fields are set. The null checks in the UI runnable cover that case.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
		setupHeader();
		setupPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int tabIndex) {
		// Only the not-subscribed tab shows the filter control. Every other index hides it with
		// GONE, so it takes no space.
		if (tabIndex == filterTabIndex) {
			filterSearchView.setVisibility(View.VISIBLE);
		} else {
			filterSearchView.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onLocalDataReceived(int action, Object data) {

	}

	@Override
	public void onReceivedMessage(Packet packet) {
		// A missing key or bad JSON throws, and the catch drops the packet silently. UI work is
		// posted with runOnUiThread.
		try {
			JSONObject jsonObject = packet.getJsonObject();
			switch (packet.getAction()) {
			case 296:
				boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
				int pType = jsonObject.getInt("pType");
				final long utId = jsonObject.getLong("utId");
				final int subscType = jsonObject.getInt("subscType");
				// A failed reply, or a reply for another page type, changes nothing.
				if (isSuccess && pageType == pType) {
					final String msg = jsonObject.optString("msg");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (suggestionsFragment != null) {
								suggestionsFragment.updateUI(subscType, utId);
							}
							if (followingFragment != null) {
								followingFragment.updateUI(subscType, utId);
							}

							if (resumed) {
								// optString gives an empty string when msg is absent, so the toast
								// can be blank.
								Toast.makeText(RingMediaFeedActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				break;

			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
}
