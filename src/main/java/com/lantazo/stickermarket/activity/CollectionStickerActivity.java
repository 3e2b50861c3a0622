/*
 * Shows the stickers of one collection or language group, passed in through the launching intent,
 * as a vertical list under a banner pager of up to ten of them. The list starts from the stickers
 * already inside the collection. Each pull at the bottom sends a StickerSequenceTask request, and
 * its result comes back in resultSucess, is merged into the same list by category id and is
 * redrawn through refreshStickers. refreshStickers also rebuilds the banner and its auto-scroll
 * Handler loop, which onPause stops. The listener registered with PacketQueueProcessor in onCreate
 * is removed in onDestroy.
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
import app.sticker.ui.CollectionAdapter;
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

@SuppressLint("ValidFragment")
public class CollectionStickerActivity extends LocalizedActivity implements
		DetailResultCallback, PacketListener,DetailsFragmentListener {

	@SuppressLint("ValidFragment")
	RecyclerView stickerRecycler;
	ProgressBar progressBar;
	ArrayList<StickerCategory> stickers;
	Vector<StickerCategory> bannerStickers;
	StickerMoreAdapter stickerAdapter;
	PagerAdapter bannerAdapter;
	private Handler autoScrollHandler;
	private Runnable autoScrollRunnable;
	int bannerIndex = 0;
	int viewType = 1;
	RelativeLayout holderLayout;
	StickerCollection collection;
	ViewPager bannerPager;
	public SwipeRefreshLayoutBottom swipeRefresh;
	// Local events after which the sticker list is refreshed
	private int[] refreshEvents = new int[] { 5020, 5033 };

	/**
	 * pageSize is the page length sent with each request; fromSource, read from the intent, picks
	 * the language or collection request and is sent back as the called position.
	 */
	int pageSize = 10, fromSource = 0;
	int collectionType = 11;
	int languageType = 21;

	/**
	 * Does nothing while the list is null or empty. The adapter is built once over the stickers
	 * list itself, so later in-place additions only need notifyDataSetChanged; each non-empty call
	 * also rebuilds the banner through setpager.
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
			setpager();

		}

	}

	@Override
	public void onReceivedMessage(Packet packet) {
	}

	@Override
	public void bringDetailsFragment(StickerCategory stickerCategory,
			ArrayList<StickerCategory> stickerlist) {
		// Opens SingleStickerActivity with the source marker, the tapped category and the list it
		// came from.
		Intent newIntentIndex = new Intent(CollectionStickerActivity.this,
				SingleStickerActivity.class);
		newIntentIndex.putExtra("Stickerfrom", SingleStickerActivity.FROM_COLLECTION);
		newIntentIndex.putExtra("RingIdSticker", stickerCategory);
		newIntentIndex.putExtra(SingleStickerActivity.STICKER_LIST_EXTRA, stickerlist);
		startActivity(newIntentIndex);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onDestroy removes this registration using the same refreshEvents array.
		PacketQueueProcessor.getInstance().addActionReceiveListener(
				refreshEvents, this);
		 setContentView(R.layout.frag_collection);

		collection = (StickerCollection) getIntent().getSerializableExtra(
				"StickerCollection");
		fromSource = getIntent().getIntExtra("Sticker_from", 0);
		stickers = new ArrayList<>();
		// Later pages are appended to this same list, which the adapter also holds, so the first
		// screen shows stickers without waiting for the network.
		stickers = collection.getStickerlist();
		swipeRefresh = (SwipeRefreshLayoutBottom) findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setColorSchemeResources(R.color.ringIDColor,
				R.color.ringIDColor, R.color.ringIDColor);
		bannerPager = (ViewPager) findViewById(R.id.pager);
		holderLayout = (RelativeLayout) findViewById(R.id.re_holder);
		progressBar = (ProgressBar) findViewById(R.id.pr_wait);
		stickerRecycler = (RecyclerView) findViewById(R.id.rv_sticker);
		stickerRecycler.setNestedScrollingEnabled(false);

		TextView title = (TextView) findViewById(R.id.tv_title);

		title.setText(collection.getName());
		title.setSelected(true);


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

		// getThmColr must hold hex digits without the leading '#' (for example ff3366 becomes
		// #ff3366), otherwise Color.parseColor throws IllegalArgumentException.
		holderLayout.setBackgroundColor(Color.parseColor("#"
				+ collection.getThmColr()));

		// Shows the stickers already held, then asks for more based on how many are present.
		refreshStickers();
		sendStickerRequest();

		stickerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// With 25 items, pull-to-load is enabled only while item 24 is fully visible.
				int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
						.findLastCompletelyVisibleItemPosition();

				// Pull-to-load-more is only enabled at the bottom of the list
				swipeRefresh.setEnabled(lastVisibleItemPosition == stickerRecycler.getAdapter().getItemCount()-1 );
			}
		});


		// The spinner started by a pull is cleared by resultSucess, by resultFailure or by the
		// offline branch of sendStickerRequest.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendStickerRequest();
			}
		});

	}

	@Override
	public void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(
				refreshEvents, this);
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int eventType, Object obj) {
		// Only Integer payloads trigger a redraw, and refreshStickers touches views, so it is
		// posted to the UI thread.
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
		// Stops the pending banner page change while the screen is not in the foreground.
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacks(autoScrollRunnable);
		}
	}

	@Override
	public void resultFailure(StickerJobRequest request) {
		// A failed request only clears the pull spinner and leaves the list as it was.
		if(swipeRefresh != null && swipeRefresh.isRefreshing()){
			swipeRefresh.setRefreshing(false);
		}
	}



	@Override
	public void resultSucess(StickerJobRequest request, int calledPosition,
							 boolean moreSticker) {

		JSONObject object = request.getjObj();

		Map<String,StickerCategory> allCategoryMap = StickerParser.parseAllSticker(object.toString());
		StickerCollection category;

		// calledPosition is the fromSource value set in sendStickerRequest, so language screens
		// parse the response under the lng key and all others under col.
		if (calledPosition == CollectionAdapter.FROM_LANGUAGE) {
			category = StickerParser.parseSpecifiqCollection(allCategoryMap, object.toString(), "lng");
		} else {
			category = StickerParser.parseSpecifiqCollection(allCategoryMap, object.toString(), "col");
		}

			if(swipeRefresh != null && swipeRefresh.isRefreshing()){
				swipeRefresh.setRefreshing(false);

			}
			// New categories are appended only when the list already has entries, and only those
			// whose getsCtId is not yet present; holding ids 1, 2, 3 and receiving 3, 4 adds just
			// 4.
			if (stickers!= null && stickers.size() > 0) {
			if(category != null) {
				for (StickerCategory sticker : category.getStickerlist()) {
					if (!containsSticker(sticker)) {
						stickers.add(sticker);
					}
				}
			}
			}
			// Redraws the list and rebuilds the banner from the first ten entries.
			refreshStickers();

	}

	/**
	 * Linear scan by getsCtId, so merging a page of m stickers into n held ones costs up to n*m
	 * comparisons.
	 */
	boolean containsSticker(StickerCategory stickerCategory) {
		for (StickerCategory allStickerCategory : stickers) {
			if (stickerCategory.getsCtId() == allStickerCategory.getsCtId()) {
				return true;
			}
		}
		return false;
	}

	public void sendStickerRequest() {
		// Offline, no request is sent and only the pull spinner is cleared.
		if (SettingsState.isOnline(this)) {
			String url ;

				// stickers.size() and pageSize go to the URL builder, so with 20 stickers held the
				// call passes 20 and 10. Language screens key the request by collection name, the
				// others by collection id.
				if (fromSource == CollectionAdapter.FROM_LANGUAGE)
					url = StickerUtils.getMoreCategoryOfaLanguage(
							stickers.size(), pageSize, languageType,
							collection.getName());
				else
					url = StickerUtils.getMoreCategoryOfaCollection(
							stickers.size(), pageSize, collectionType,
							collection.getId());


			StickerRequest request = new StickerRequest(null, url, 0, -1);
			request.setCallBackStickerWIthSeq(this);
			// Comes back as calledPosition in resultSucess, where it picks the parse key.
			request.setCalledPosition(fromSource);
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
	 * The banner takes at most the first ten stickers: with 25 held it takes indices 0 to 9, with
	 * 4 it takes all four.
	 */
	public void setpager() {
		bannerStickers = new Vector<>();
		if (stickers.size() <= 10) {
			bannerStickers.addAll(stickers);

		} else {
			for (int i = 0; i < 10; i++) {
				StickerCategory stickerCategory = stickers.get(i);
				bannerStickers.add(stickerCategory);
			}
		}

		if (bannerStickers.size() > 0) {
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
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			// Advances one page every 5000 ms and wraps to the first page after the last. With 3
			// banners the order is 0, 1, 2, 0. With a single banner it stays on 0. A rebuild first
			// stops the scroll the previous build started, so one scroll runs at a time.
			if (autoScrollHandler != null) {
				autoScrollHandler.removeCallbacks(autoScrollRunnable);
			}
			autoScrollHandler = new Handler();
			autoScrollRunnable = new Runnable() {

				@Override
				public void run() {

					// bannerIndex is kept across rebuilds, and the >= test also sends an index
					// left past a smaller rebuilt banner back to 0; for example, index 7 with 4
					// banners gives 7 >= 3, so the pager goes to 0.
					if (bannerIndex >= bannerStickers.size() - 1) {
						StickerCategory first = bannerStickers.get(0);
						bannerIndex = 0;

					} else {
						bannerIndex++;
					}

					bannerPager.setCurrentItem(bannerIndex, true);

					// Reposts itself, so the loop keeps running until onPause or the next rebuild
					// removes it.
					autoScrollHandler.postDelayed(autoScrollRunnable,
							5000L);
				}
			};
			autoScrollHandler.postDelayed(autoScrollRunnable,
					5000L);

		}
	}

}
