/*
 * Shows the live streams linked to a donation page passed in the intent, loading them in pages.
 * onCreate registers for action 2075, reads the page DTO (closing if it is missing), builds the
 * layout and sends the first request. A reply may come in several sequence parts; SequenceTracker,
 * keyed by the request's packet id, reports when all parts are in, and then the pvt value is
 * stored on the adapter and the load is ended. Scrolling near the bottom asks for the next page
 * while hasMore holds, and swipe-to-refresh restarts from the beginning. The flags loadingMore,
 * hasMore and requestPending, shared by the scroll listener, the reply handler and a 10 s timer,
 * keep requests from overlapping.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.live.request.LiveStreamRequests;
import live.home.adapter.LiveStreamersAdapter2;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class DonationPageStreamListActivity extends LocalizedActivity implements PacketListener, View.OnClickListener
{
	/**
	 * Tag used when logging exceptions caught in onReceivedMessage.
	 */
	private static String TAG = "DonationPageStreamListActivity";
	private static String EXTRA_DONATION_PAGE = "donation_page_dto";
	// donation page stream list action
	private int[] actionIds = new int[]{2075};
	private SwipeRefreshLayout swipeRefresh;

	private ProgressBar loadingProgress;
	private TextView noDataText, noDataBottomText;
	private NestedScrollView scrollView;
	private TextView titleText;
	private RecyclerView streamRecycler;
	private ImageView infoButton;

	/**
	 * Backing list handed to the adapter; it is only changed on the UI thread inside runOnUiThread
	 * blocks.
	 */
	private ArrayList<LiveStreamingUserDTO> streams;
	/**
	 * Passed to the parser with every reply and cleared when a fresh load starts.
	 */
	private HashSet<String> streamIds;
	private LiveStreamersAdapter2 adapter;

	private DonationPageDTO donationPage;
	private Intent intent;

	private ImageView bannerImage;

	private Button donateButton;

	/**
	 * Ends a request that got no answer in time
	 */
	private Handler handler = new Handler();

	/**
	 * Holds the packet id of the latest request so reply parts can be matched and counted.
	 */
	private SequenceTracker sequenceTracker = new SequenceTracker();

	/**
	 * Set by sendInitialRequest; the first 2075 reply after it clears the list, streamIds and pvt,
	 * so a refresh replaces the streams instead of appending.
	 */
	private boolean requestPending = false;
	/**
	 * Guards against overlapping requests; only noDataFoundOnServer clears it, after a complete
	 * reply, a failure or the timeout.
	 */
	private boolean loadingMore = false;
	/**
	 * Set true on each initial load and false once a reply fails or reports the final rc value.
	 */
	private boolean hasMore = false;

	/**
	 * Scroll position seen on the previous scroll event, so only downward scrolls can trigger
	 * paging.
	 */
	private int lastScrollY = 0;

	private void initLayout()
	{
		loadingProgress = findViewById(R.id.live_data_loading);
		noDataText = findViewById(R.id.noDataViewLSF);
		noDataBottomText = findViewById(R.id.no_data_bottom_text);
		scrollView = findViewById(R.id.fragment_scrollview);

		findViewById(R.id.discover_back).setOnClickListener(this);

		titleText = findViewById(R.id.live_title_text);

		infoButton = findViewById(R.id.live_info);
		infoButton.setVisibility(View.VISIBLE);
		infoButton.setOnClickListener(this);

		titleText.setText(donationPage.getName());

		streamRecycler = findViewById(R.id.donation_stream_rv);
		adapter = new LiveStreamersAdapter2(this, streams, 2075, false, streamRecycler);
		// Nested scrolling is off so the outer NestedScrollView does the scrolling, and paging is
		// driven by its scroll events.
		streamRecycler.setNestedScrollingEnabled(false);
		streamRecycler.setHasFixedSize(true);
		scrollView.setSmoothScrollingEnabled(true);
		streamRecycler.setLayoutManager(new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false));
		streamRecycler.setAdapter(adapter);

		adapter.setDonationPageId(donationPage.getUtId());

		swipeRefresh = findViewById(R.id.swiperefresh);

		swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				makeInitialRequest();
			}
		});

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				if (scrollView.getScrollY() > lastScrollY)
				{
					// diff is how far the content bottom lies below the visible area; with a child
					// bottom of 3000, height 1200 and scrollY 1500, diff is 300, and a page is
					// requested only if 300 lies between LiveUtils.reconnectDelay and
					// LiveUtils.tokenExpirySeconds.
					View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

					int diff = view.getBottom() - (scrollView.getHeight() + scrollView
							.getScrollY());

					if (diff >= LiveUtils.reconnectDelay && diff <= LiveUtils.tokenExpirySeconds)
					{
						if (!loadingMore && hasMore)
						{
							loadingMore = true;
							loadingProgress.setVisibility(View.VISIBLE);
							noDataBottomText.setVisibility(View.GONE);
							refreshHandler();
							// Next page passes the adapter's pvt and LiveUtils.maxChatLines, while
							// the initial request passes 0 and LiveUtils.maxMessageCount.
							String packetId = LiveStreamRequests.sendDonationPageStreamRequest(donationPage.getUtId(), (int) adapter.getPVT(), LiveUtils.maxChatLines);

							sequenceTracker.setPacketId(packetId);
						}
					}
				}
				lastScrollY = scrollView.getScrollY();
			}
		});

		bannerImage = findViewById(R.id.donate_banner_img);
		bannerImage.setOnClickListener(this);

		MediaHelper.setImage(this, bannerImage, donationPage.getBannerImageUrl(), 0);

		donateButton = findViewById(R.id.btn_donate_now);
		donateButton.setOnClickListener(this);
	}

	private void makeInitialRequest()
	{
		// A refresh is ignored while any load is in progress.
		if (!loadingMore)
		{
			sendInitialRequest();
			swipeRefresh.setRefreshing(true);
			refreshHandler();

			// hasMore is reset so scroll paging can resume after the refresh, and lastScrollY
			// restarts from the top.
			loadingMore = true;
			hasMore = true;
			lastScrollY = 0;
		}
	}

	/**
	 * Common end of every load: it stops the spinners, shows the bottom end text only when streams
	 * exist and no more pages remain, and frees loadingMore and the tracked sequences.
	 */
	private void noDataFoundOnServer()
	{
		if (swipeRefresh != null)
		{
			swipeRefresh.setRefreshing(false);
		}
		if (streams.size() > 0 && !hasMore)
		{
			noDataBottomText.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataBottomText.setVisibility(View.GONE);
		}
		loadingProgress.setVisibility(View.GONE);

		loadingMore = false;
		sequenceTracker.resetSequencesWithPacketId();

		checkNoData();
	}

	private void sendInitialRequest()
	{
		requestPending = true;

		String packetId = LiveStreamRequests.sendDonationPageStreamRequest(donationPage.getUtId(), 0, LiveUtils.maxMessageCount);

		sequenceTracker.setPacketId(packetId);
	}

	private void onStreamsUpdated()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		noDataFoundOnServer();
	}

	private void refreshHandler()
	{
		if (handler != null)
		{
			// Fires 10 s after the latest request whether or not a reply came. It releases loadingMore
			// and hides progress.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					noDataFoundOnServer();
				}
			}, 10000);
		}
	}

	public static void startDonationPageStreamListActivity(Activity context, DonationPageDTO dto)
	{
		// A null DTO is ignored here; onCreate also closes itself if the extra is missing.
		if (dto == null)
		{
			return;
		}
		Intent intent = new Intent(context, DonationPageStreamListActivity.class);
		intent.putExtra(EXTRA_DONATION_PAGE, dto);

		context.startActivity(intent);
	}

	public void checkNoData()
	{
		if (adapter != null && adapter.getItemCount() > 0)
		{
			noDataText.setVisibility(View.GONE);
		}
		else
		{
			noDataText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The info button, banner and donate button all open the donation page's profile.
			case R.id.live_info:
			case R.id.donate_banner_img:
			case R.id.btn_donate_now:
				ProfileLauncher.startMainProfile(this, donationPage.getUtId(), donationPage.getProfileType());
				break;

			case R.id.discover_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.donation_page_stream_layout);

		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

		streams = new ArrayList<>();
		streamIds = new HashSet<>();

		intent = getIntent();

		// Without a page DTO the screen closes before initLayout, which reads the DTO.
		if ((donationPage = (DonationPageDTO) intent.getSerializableExtra(EXTRA_DONATION_PAGE)) == null)
		{
			finish();
			return;
		}

		initLayout();

		if (adapter != null)
		{
			adapter.setPVT(0);
			adapter.setDonationPageId(donationPage.getUtId());
		}

		makeInitialRequest();
		checkNoData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancels the pending 10 s timer so it cannot touch views after destroy.
		swipeRefresh.removeCallbacks(null);
		handler.removeCallbacksAndMessages(null);

		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			JSONObject object = packet.getJsonObject();

			switch (packet.getAction())
			{
				case 2075:
					// Clearing streams is posted to the UI thread because the adapter is bound to
					// that list, while streamIds and pvt are reset directly.
					if (requestPending)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								streams.clear();
								adapter.notifyDataSetChanged();
							}
						});
						streamIds.clear();

						adapter.setPVT(0);
						requestPending = false;
					}

					if (object.optBoolean(ApiKeys.success))
					{
						final ArrayList<LiveStreamingUserDTO> parsed = LiveStreamingParser.parseLiveUserStreamsList(object, streamIds);

						if (parsed != null && parsed.size() > 0)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									streams.addAll(parsed);
									adapter.notifyDataSetChanged();
								}
							});
						}

						// A reply without a sequence counts as "1/1", a single complete part.
						String sequence = object.optString(ApiKeys.sequence, "1/1");

						sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

						// Earlier parts only append streams; pvt is stored and the load ended once
						// all parts of this packet id have arrived.
						if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId())
						{
							if (object.has("pvt"))
							{
								adapter.setPVT(object.optInt("pvt"));
							}

							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									onStreamsUpdated();
								}
							});
						}

						// An rc equal to LiveUtils.LiveDefaults.defaultLevelValue marks the last
						// page, which stops further scroll requests.
						if (object.has("rc") && (object.optInt("rc") == LiveUtils.LiveDefaults.defaultLevelValue))
						{
							hasMore = false;
						}
					}
					else
					{
						// A failed reply ends paging and the current load.
						hasMore = false;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								noDataFoundOnServer();
							}
						});
					}

					break;
			}
		}
		catch (Exception e)
		{
			// Any exception while handling a reply is logged and not rethrown.
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	@Override
	public void onLocalDataReceived(int requestCode, Object obj)
	{

	}
}
