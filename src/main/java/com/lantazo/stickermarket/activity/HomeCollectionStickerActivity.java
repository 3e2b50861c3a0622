/*
 * Shows a home-page sticker collection, passed in through the launching intent, as a vertical list
 * with a banner pager fed from the collection's own banner list. Stickers already in the
 * collection are drawn first. A pull at the bottom sends a StickerSequenceTask request tagged with
 * the collection id, and resultSucess merges the returned categories by id into the same list
 * before redrawing. The banner is built once in onCreate; its Handler loop stops in onPause and
 * restarts in onResume. onBackPressed goes to StickerMarketActivity when the intent asked for it.
 */
package com.lantazo.stickermarket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.bottomswiper.SwipeRefreshLayoutBottom;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.sticker.ui.StickerMoreAdapter;
import app.sticker.ui.StickerPagerAdapter;
import app.callback.DetailResultCallback;
import app.callback.DetailsFragmentListener;
import app.sticker.FixedDurationScroller;
import app.sticker.StickerCategory;
import app.sticker.StickerCollection;
import app.sticker.StickerJobRequest;
import app.sticker.StickerParser;
import app.sticker.StickerRequest;
import app.sticker.StickerUtils;
import app.sticker.download.StickerSequenceTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class HomeCollectionStickerActivity extends LocalizedActivity implements DetailResultCallback, PacketListener,DetailsFragmentListener {

	@SuppressLint("ValidFragment")
	RecyclerView stickerRecycler;
	ProgressBar progressBar;
	ArrayList<StickerCategory> stickers ;
	Vector<StickerCategory> bannerStickers;
	StickerMoreAdapter stickerAdapter;
	PagerAdapter bannerAdapter;
	private Handler autoScrollHandler;
	private Runnable autoScrollRunnable;
	int bannerIndex = 0;
	int viewType = 1;
	RelativeLayout holderLayout;
	ViewPager bannerPager;
    public SwipeRefreshLayoutBottom swipeRefresh;
	// Local events after which the sticker list is refreshed
	private int[] refreshEvents = new int[] { 5020, 5033 };
	StickerCollection collection;
	/**
	 * Read from the toseenew extra; a value of 1 makes back navigation open StickerMarketActivity
	 * instead of the previous screen.
	 */
	int fromNewPage=0;
	int pageSize = 10;


	@Override
	public void onReceivedMessage(Packet packet) {
	}

	@Override
	public void bringDetailsFragment(StickerCategory stickerCategory, ArrayList<StickerCategory> stickerlist) {
		Intent newIntentIndex = new Intent(HomeCollectionStickerActivity.this,
				SingleStickerActivity.class);
		newIntentIndex.putExtra("Stickerfrom", SingleStickerActivity.FROM_COLLECTION);
		newIntentIndex.putExtra("RingIdSticker", stickerCategory);
		newIntentIndex.putExtra(SingleStickerActivity.STICKER_LIST_EXTRA, stickerlist);
		startActivity(newIntentIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PacketQueueProcessor.getInstance().addActionReceiveListener(
				refreshEvents, this);
		setContentView(R.layout.frag_collection);

		swipeRefresh = (SwipeRefreshLayoutBottom) findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setColorSchemeResources(R.color.ringIDColor,
				R.color.ringIDColor, R.color.ringIDColor);

		collection = (StickerCollection) getIntent().getSerializableExtra(
				"StickerCollection");
		fromNewPage = getIntent().getIntExtra("toseenew",0);
		stickers = new ArrayList<>();
		// Later pages are appended to this list, which the adapter also holds.
		stickers = collection.getStickerlist();

		bannerPager = (ViewPager) findViewById(R.id.pager);
		holderLayout = (RelativeLayout) findViewById(R.id.re_holder);
		progressBar = (ProgressBar) findViewById(R.id.pr_wait);
		stickerRecycler = (RecyclerView) findViewById(R.id.rv_sticker);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setSelected(true);
		title.setText(collection.getName());
		ImageView back = (ImageView) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_button) {
					finish();
				}
			}

		});

		LinearLayoutManager ln = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,  false);
		stickerRecycler.setLayoutManager(ln);

		// getThmColr must hold hex digits without the leading '#'; Color.parseColor throws
		// IllegalArgumentException for anything else.
		holderLayout.setBackgroundColor(Color.parseColor("#"
				+ collection.getThmColr()));

		stickerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
						.findLastCompletelyVisibleItemPosition();

				// Pull-to-load-more is only enabled at the bottom of the list
				swipeRefresh.setEnabled(lastVisibleItemPosition == stickerRecycler.getAdapter().getItemCount()-1 );
			}
		});
		// Each pull at the bottom requests the next page; the spinner is cleared on success, on
		// failure or when offline.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendStickerRequest();
			}
		});


		// Draws the held stickers, then requests more based on their count.
		refreshStickers();
		sendStickerRequest();
			// Unlike the list, the banner comes from getStickerBannerList and is not rebuilt when
			// new stickers arrive.
			ArrayList<StickerCategory> bannerList = collection
					.getStickerBannerList();
			bannerStickers = new Vector<>();
			bannerStickers.addAll(bannerList);

			setpager();

	}

	/**
	 * An empty list leaves the recycler without an adapter. The adapter is built once over the
	 * same list, so later additions need only notifyDataSetChanged, and the banner is not touched
	 * here.
	 */
	private void refreshStickers() {
		if (stickers != null && stickers.size() > 0) {
		if (stickerAdapter == null) {
				stickerAdapter = new StickerMoreAdapter(this, this, stickers,
						viewType, collection.gettxtColor());
				stickerRecycler.setAdapter(stickerAdapter);
		}

		else
			stickerAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onBackPressed() {
		// Opening the market screen and finishing this one keeps this screen off the back stack.
		if (fromNewPage == 1) {
			StickerMarketActivity.startStickerActivity(HomeCollectionStickerActivity.this);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(
				refreshEvents, this);
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int eventType, Object obj) {
		// Only Integer payloads trigger a redraw, and the view update is posted to the UI thread.
		if ((eventType == 5020 || eventType == 5033)
				&& Integer.class.isInstance(obj)) {
			final Integer pacID = (Integer) obj;
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					refreshStickers();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacks(autoScrollRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the banner auto-scroll once the screen is visible again.
		if (autoScrollHandler != null) {
			// Removing before posting keeps one pending callback; on the first resume this
			// replaces the one setpager posted from onCreate.
			autoScrollHandler.removeCallbacks(autoScrollRunnable);
			autoScrollHandler.postDelayed(autoScrollRunnable, 5000L);
		}
	}

	@Override
	public void resultFailure(StickerJobRequest request) {
		// A failure only clears the pull spinner.
		if(swipeRefresh != null && swipeRefresh.isRefreshing()){
			swipeRefresh.setRefreshing(false);
		}
	}
	/**
	 * Linear scan by getsCtId over every held sticker.
	 */
	boolean containsSticker(StickerCategory stickerCategory) {
		for (StickerCategory allStickerCategory : stickers) {
			if (stickerCategory.getsCtId() == allStickerCategory.getsCtId()) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void resultSucess(StickerJobRequest request, int calledPosition,
							 boolean moreSticker) {

		// Ignore responses that belong to another collection
		if (calledPosition != collection.getId()) {
			return;
		}
		 JSONObject object = request.getjObj();

		Map<String,StickerCategory> allCategoryMap = StickerParser.parseAllSticker(object.toString());

			if(swipeRefresh != null && swipeRefresh.isRefreshing()){
				swipeRefresh.setRefreshing(false);

			}
		// Merging runs whenever the list exists, including when it is still empty.
		if (stickers!= null ) {


			// generateStickerList joins the parsed category map with the response's individual
			// entries; only ids not yet held are appended, so holding 1, 2, 3 and receiving 3, 4
			// adds just 4.
			for (StickerCategory stickerCategory : StickerParser.generateStickerList(allCategoryMap, StickerParser.parseHomeStickerIndividual(object.toString()))) {
				if (!containsSticker(stickerCategory)) {

					stickers.add(stickerCategory);
				}


			}
			refreshStickers();

		}



	}

	public void sendStickerRequest() {
		// Offline, no request is sent and only the pull spinner is cleared.
		if (SettingsState.isOnline(this)) {
			String url;

			// stickers.size() and pageSize go to the URL builder, so with 20 held the request
			// passes 20 and 10 for this collection id.
			url = StickerUtils.getMoreStickerUrlForHome(stickers.size(),pageSize,collection.getId());

			StickerRequest request = new StickerRequest(null, url, 0, -1);
			request.setCallBackStickerWIthSeq(this);
			// The collection id comes back as calledPosition, which resultSucess checks before
			// merging.
			request.setCalledPosition(collection.getId());
			request.setMethodType(1);
			new StickerSequenceTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new StickerRequest[] { request });
		}

		else{
			if(swipeRefresh != null && swipeRefresh.isRefreshing()){
				swipeRefresh.setRefreshing(false);

			}
		}


	}

	/**
	 * Builds the banner only when bannerStickers is non-empty; otherwise no Handler exists and
	 * onPause and onResume skip the banner.
	 */
	public void setpager() {

		if (bannerStickers != null && bannerStickers.size() > 0) {
		bannerAdapter = new StickerPagerAdapter(this, bannerStickers, this);
		bannerPager.setAdapter(bannerAdapter);
		// Replace the pager's private scroller through reflection
		try {
			Class<?> viewPager = ViewPager.class;
			Field scroller = viewPager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FixedDurationScroller fixedScroller = new FixedDurationScroller(
					bannerPager.getContext(), null);
			scroller.set(bannerPager, fixedScroller);
		} catch (Exception e) {
		}

		autoScrollHandler = new Handler();
		autoScrollRunnable = new Runnable() {

			@Override
			public void run() {

				// With 3 banners the pages go 0, 1, 2, 0; with one banner the index stays 0 and
				// the same page is reselected every 5000 ms.
				if (bannerIndex >= bannerStickers.size() - 1) {
					StickerCategory first = bannerStickers.get(0);
					bannerIndex = 0;

				} else {
					bannerIndex++;
				}

				bannerPager.setCurrentItem(bannerIndex, true);

				// Reposts itself until onPause removes it; onResume posts it again.
				autoScrollHandler.postDelayed(autoScrollRunnable,
						5000L);
			}
		};
		autoScrollHandler.postDelayed(autoScrollRunnable,
				5000L);
	}
	}

}
