/*
 * Shows a sticker market as four tabs in a ViewPager: home, category, language and my stickers.
 * onCreate starts an async catalogue fetch, but only when online, and passes this activity as the
 * request's callback. It also registers for two packet action ids and builds the pager with empty
 * lists. On success, resultSucess parses the JSON into three lists and, on the UI thread,
 * updateAdapter hands them to the fragments and rebuilds the tabs. Page changes and matching local
 * packets refresh the home fragment only while tab 0 is showing, and onDestroy unregisters the
 * listener.
 */
package com.lantazo.stickermarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.callback.ResultCallback;
import app.callback.DetailsFragmentListener;
import app.messages.Packet;
import app.sticker.StickerCategory;
import app.sticker.StickerCollection;
import app.sticker.StickerJobRequest;
import app.sticker.StickerRequest;
import app.sticker.StickerUtils;
import app.sticker.StickerParser;
import app.sticker.download.GetStickerTask;
import app.sticker.ui2.CategoryStickerFragment;
import app.sticker.ui2.DownloadedStickerFragment;
import app.sticker.ui2.LanguageStickerFragment;
import app.sticker.ui2.CollectionStickerFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StickerMarketActivity extends LocalizedActivity implements
	ResultCallback, PacketListener, DetailsFragmentListener, View.OnClickListener {
	/**
	 * Starts at 0 and is overwritten by the TAB_POSITION extra in setupViewPager.
	 */
	int initialTab = 0;
	ProgressBar progressBar;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	TabPagerAdapter tabAdapter;
	CollectionStickerFragment categoryFragment;
	LanguageStickerFragment languageFragment;
	CategoryStickerFragment homeFragment;

	/**
	 * On a successful load these lists are replaced, not filled in place, so the fragments only
	 * see the new data once updateAdapter passes the new references.
	 */
	ArrayList<StickerCollection> homeList;
	ArrayList<StickerCollection> collectionList;
	ArrayList<StickerCollection> languageList;
	/**
	 * The same array is used to register in onCreate and unregister in onDestroy.
	 * onLocalDataReceived tests these two values literally, so a change here must be made there
	 * too.
	 */
	private int[] actionIds = new int[] { 
            5020,
			5033 };
	public TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sticker_market);

		collectionList = new ArrayList<>();
		languageList = new ArrayList<>();
		Map<String, StickerCollection> stickerList = new LinkedHashMap<>();

		tabLayout = findViewById(R.id.tabs);
		viewPager = findViewById(R.id.sticker_pager);

		collectionList = new ArrayList<>();
		stickerList = new LinkedHashMap<>();

		progressBar = findViewById(R.id.pr_wait);
		// Draws the spinner above its sibling views, such as the pager, while the catalogue loads.
		progressBar.bringToFront();
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.sticker_market));
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(this);

		// Fetch the sticker market catalogue when a connection is available
		if(SettingsState.isOnline(this)){
			// Runs on the thread pool executor, so the fetch is not queued behind other
			// AsyncTasks.
			new GetStickerTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new StickerRequest(this, StickerUtils.getStickerMarketUrl(),
							6, -1));
		}else {
			// Offline, the spinner is hidden at once and the tabs keep their empty lists; nothing
			// shown here retries the fetch later.
			progressBar.setVisibility(View.GONE);
		}

		PacketQueueProcessor.getInstance().addActionReceiveListener(
				actionIds, this);

		// updateAdapter relies on the fragments created here. It is posted to the UI thread, so it
		// cannot run before onCreate returns.
		setupViewPager();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;

		}

	}

	/**
	 * Replaces homeList with a new empty list.
	 */
	public void generateCollection() {
		homeList = new ArrayList<StickerCollection>();
	}

	private void setupViewPager() {
		generateCollection();
		homeFragment = new CategoryStickerFragment();
		// The home fragment gets an empty list until a load succeeds.
		homeList = new ArrayList<StickerCollection>();
		homeFragment.setCategoriesList(homeList, this);

		languageFragment = new LanguageStickerFragment();
		languageFragment.setCategoriesList(languageList, this);

		categoryFragment = new CollectionStickerFragment();
		categoryFragment.setCategoriesList(collectionList, this);

		tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
		// The order of addFragment calls fixes the tab positions 0 to 3. refreshHomeTab assumes
		// position 0 is homeFragment, and TAB_POSITION 3 opens DownloadedStickerFragment.
		tabAdapter.addFragment(homeFragment, tabTitles[0]);
		tabAdapter.addFragment(categoryFragment, tabTitles[1]);
		tabAdapter.addFragment(languageFragment, tabTitles[2]);
		tabAdapter.addFragment(new DownloadedStickerFragment(), tabTitles[3]);

		viewPager.setAdapter(tabAdapter);
		initialTab = getIntent().getIntExtra("TAB_POSITION", initialTab);
		viewPager.setCurrentItem(initialTab);
		// With four pages, a limit of 4 keeps every fragment alive whichever tab is selected.
		viewPager.setOffscreenPageLimit(4);
		tabLayout.setupWithViewPager(viewPager);

		// setupWithViewPager recreates the tabs from the adapter's titles and drops custom views,
		// so they are set after it. updateAdapter repeats this for the same reason.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(tabAdapter.getTabView(i));
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Fires on every page change but only acts when the new page is the home tab.
				refreshHomeTab();
			}
		});
	}

	@Override
	public void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(
				actionIds, this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left_activity,
				R.anim.slide_out_right_activity);
	}

	public static void startStickerActivity(Activity activity) {
		Intent intent = new Intent(App.getContext(),
				StickerMarketActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The caller later receives this activity's result under request code 500.
		activity.startActivityForResult(intent,
				500);
		activity.overridePendingTransition(R.anim.slide_in_right_activity,
				R.anim.slide_out_left_activity);
	}

	public static void startMyStickerActivity(Activity activity) {
		Intent intent = new Intent(App.getContext(),
				StickerMarketActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Index of the "my sticker" tab
		intent.putExtra("TAB_POSITION", 3);
		activity.startActivityForResult(intent,
				500);
		activity.overridePendingTransition(R.anim.slide_in_right_activity,
				R.anim.slide_out_left_activity);
	}

	/**
	 * fragments and titles are parallel lists: index i in both describes the same tab.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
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
		}

		/**
		 * Inflates a new view on each call with the counter hidden, so each tab gets its own
		 * instance.
		 */
		public View getTabView(int position) {
			View customtabcontent = LayoutInflater.from(StickerMarketActivity.this).inflate(
					R.layout.customtab_add_frnd, null);
			TextView textView = customtabcontent.findViewById(R.id.tab_text_view);
			TextView pendingRequestView = customtabcontent.findViewById(R.id.notification_counter);
			pendingRequestView.setVisibility(View.GONE);
			textView.setText(titles.get(position));
			return customtabcontent;
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces the pager to rebuild its pages on notifyDataSetChanged
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * Resolved from the application context when the instance is constructed, so the strings are
	 * ready before setupViewPager uses them. Index order matches the tab positions.
	 */
	String tabTitles[] = new String[] { App.getContext().getResources().getString(R.string.home), 
            App.getContext().getResources().getString(R.string.category),
			App.getContext().getResources().getString(R.string.language),
			App.getContext().getResources().getString(R.string.my_sticker)};

	@Override
	public void onReceivedMessage(Packet packet) {

	}

	@Override
	public void resultSucess(StickerJobRequest stickerJobRequest, int amount) {
		progressBar.setVisibility(View.GONE);

		JSONObject jobj = stickerJobRequest.getjObj();

		// All three parsers below share the category map built here; they read different JSON keys
		// ("colList", "langLst") from the same payload.
		Map<String, StickerCategory> stickerList = StickerParser.parseAllSticker(jobj
				.toString());

		homeList = StickerParser.parseHomeScreenSticker(stickerList, //
				jobj.toString());

		collectionList = StickerParser.parseCollection(stickerList, //
				jobj.toString(), "colList");

		languageList = StickerParser.parseStickerLanguageCollection(stickerList, //
				jobj.toString(), "langLst");

		// Posted so that the fragment, pager and tab updates run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateAdapter();
			}
		});

	}

	@Override
	public void resultFailure(StickerJobRequest stickerJobRequest,
			int enumfailure) {
		// A failure only hides the spinner, so the tabs keep whatever lists they already had.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLocalDataReceived(int action, Object object) {
		// Only Integer payloads for the two registered ids count, and the integer's value is not
		// read.
		if ((action == 5020 || action == 5033) && Integer.class.isInstance(object)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshHomeTab();
				}
			});
		}
	}

	private void refreshHomeTab(){
		if (viewPager.getCurrentItem() == 0) {
			homeFragment.notifyDataSetChanged();
		}
	}

	public void updateAdapter() {
		// New list references go to each fragment. getItemPosition returns POSITION_NONE, so
		// notifyDataSetChanged then rebuilds every page.
		homeFragment.setCategoriesList(homeList, this);

		languageFragment.setCategoriesList(languageList, this);

		categoryFragment.setCategoriesList(collectionList, this);

		tabAdapter.notifyDataSetChanged();

		viewPager.setOffscreenPageLimit(4);
		// Called again because notifyDataSetChanged changes the adapter's pages, and the custom
		// tab views must be reapplied afterwards.
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(tabAdapter.getTabView(i));
		}

		// TAB_POSITION is applied again here, after a successful load. Offline, or on a failed
		// fetch, the pager stays on initialTab.
		if (getIntent().hasExtra("TAB_POSITION")) {
			try {
				// getTabAt returns null for an index outside the tabs. For example, TAB_POSITION 7
				// gives null, and the exception from select() is swallowed; 3 selects my stickers.
				tabLayout.getTabAt(getIntent().getIntExtra("TAB_POSITION", 0)).select();
			} catch (Exception e) {
				// Nothing to do
			}
		}
	}

	@Override
	public void bringDetailsFragment(StickerCategory category, ArrayList<StickerCategory> list) {
		// Opens SingleStickerActivity for the tapped category and passes the category and the list
		// it came from as extras.
		Intent intent = new Intent(StickerMarketActivity.this, SingleStickerActivity.class);
		intent.putExtra("Stickerfrom", SingleStickerActivity.FROM_COLLECTION);
		intent.putExtra("RingIdSticker", category);
		intent.putExtra(SingleStickerActivity.STICKER_LIST_EXTRA, list);
		startActivity(intent);
	}
}
