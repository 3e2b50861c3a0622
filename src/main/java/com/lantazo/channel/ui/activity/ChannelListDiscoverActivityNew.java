/*
 * Shows a vertical list of channel categories for either one room or one country, built from the
 * shared ChannelHelper.categoryMap cache or fetched from the server when that cache is empty.
 * onCreate registers this activity as a packet listener for two action codes, reads the intent,
 * builds the list, then either sends a request or rebuilds from the cache. Responses are handled
 * in onReceivedMessage, and UI changes are posted with runOnUiThread. Once every sequence of the
 * tracked request has arrived, the list is rebuilt through loadFromCache. The requesting flag, the
 * 10-second timeout task and noDataFoundOnServer together close one request cycle and stop the
 * refresh spinner.
 */
package com.lantazo.channel.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketQueueProcessor;
import actions.PacketListener;
import channel.ui.adapter.ChannelCategoryAdapter;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public class ChannelListDiscoverActivityNew extends LocalizedActivity implements View.OnClickListener, PacketListener {

	private SwipeRefreshLayout	refreshLayout;
	private RecyclerView		categoryList;

	private ChannelCategoryAdapter adapter;

	private FrameLayout backLayout;

	private TextView noDataText, titleText;

	private int requestType;
	private int roomId = 0;
	private String roomName = "";
	private String country = "";

	/**
	 * The same list instance is given to the adapter in initLayout. Rebuilds clear and add to this
	 * instance and then call notifyDataSetChanged.
	 */
	private ArrayList<ChannelCategoryDTODummy> categories = new ArrayList<ChannelCategoryDTODummy>();

	/**
	 * Used only in room mode by splitChannels. They are reused across reloads, so their channel
	 * lists keep growing unless a fresh load clears them.
	 */
	private ChannelCategoryDTODummy liveCategory = new ChannelCategoryDTODummy();
	private ChannelCategoryDTODummy mediaCategory = new ChannelCategoryDTODummy();

	/**
	 * The same array is used to register in onCreate and to unregister in onDestroy, and
	 * onReceivedMessage switches over exactly these two codes.
	 */
	private int[] actionCodes = { 2032, 2022 };

	/**
	 * requesting stops makeInitialRequest from overlapping requests. freshLoad tells the 2032
	 * handler to empty the shown lists before rebuilding, so a refresh replaces the list rather
	 * than appending to it.
	 */
	private boolean requesting = false;
	private Handler handler = new Handler();
	private boolean freshLoad = false;
	/**
	 * Holds the client packet id of the outstanding request. Responses carrying any other id are
	 * logged and ignored.
	 */
	private SequenceTracker packetManager = new SequenceTracker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.channel_streaming_fragment);

		// The listener is registered before the first request is sent.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		readIntentExtras();
		initLayout();

		// An empty shared cache means there is nothing to show yet, so a request is sent;
		// otherwise the list is built from what is already cached.
		if (ChannelHelper.categoryMap.size() == 0) {
			makeInitialRequest();
		} else {
			loadFromCache();
		}

		// With an empty cache this shows the no-data text until a response fills the adapter.
		checkNoData();
	}

	@Override
	protected void onDestroy() {

		refreshLayout.removeCallbacks(null);
		// Drops any pending timeout so it cannot call noDataFoundOnServer after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
	}

	@Override
	public void onLocalDataReceived(int action, Object obj) {
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jObj = packet.getJsonObject();
			switch (packet.getAction()) {

			case 2032:
				// A response without success ends the request cycle through noDataFoundOnServer.
				if (jObj.optBoolean(ApiKeys.success)) {
					if (packetManager.getPacketId().equals(packet.getClientPacketID())) {
						// Each part of a multi-part response is parsed into the shared cache as it
						// arrives, before the completeness check.
						ChannelParser.parseChannelDataNewImpl(jObj);
						
						// A response without a sequence field defaults to "1/1".
						String sequence = jObj.optString(ApiKeys.sequence, "1/1");
						packetManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

						if (packetManager.checkIfAllSequenceAvailableWithPackedId()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On a fresh load the old lists are cleared first; otherwise
									// loadFromCache would add the cached categories again beside
									// those already shown.
									if (freshLoad) {
										liveCategory.getChannelDTOs().clear();
										mediaCategory.getChannelDTOs().clear();
										categories.clear();
										freshLoad = false;
									}
									loadFromCache();
								}
							});
						}
					} else {
						ShareHelper.debugLog("ChannelListDiscoverActivityNew", "RETURNED");
					}

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							noDataFoundOnServer();
						}
					});
				}

				break;
			case 2022:

				try {
					// Updates apply only while live channels are listed, and the channel is
					// searched for in liveCategory alone, so media channels are never updated
					// here.
					if (jObj.has(ApiKeys.success) && liveCategory != null && liveCategory.getChannelDTOs().size() > 0) {
						if (jObj.getBoolean(ApiKeys.success)) {
							if (jObj.has("chnlId")) {
								final String channelId = jObj.optString("chnlId");

								final int subVal = jObj.optInt("subVal");
								ShareHelper.errorLog("ChannelListDiscoverActivityNew", "SUBSCRIBE value " + subVal);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								for (int i = 0; i < liveCategory.getChannelDTOs().size(); i++) {
									ShareHelper.errorLog("ChannelListDiscoverActivityNew", "SUBSCRIBE check " + liveCategory.getChannelDTOs().get(i).getChannelId() + " = " + channelId);
									if (liveCategory.getChannelDTOs().get(i).getChannelId().equalsIgnoreCase(channelId)) {
										ShareHelper.errorLog("ChannelListDiscoverActivityNew", "SUBSCRIBE found ");

										// A subVal of 2 sets the subscription time to 0 and a
										// subVal of 1 stamps the current time; any other value
										// leaves it unchanged. The loop stops at the first channel
										// whose id matches, ignoring case.
										if (subVal == 2) {
											liveCategory.getChannelDTOs().get(i).setSubscriptionTime(0L);
											
										} else if (subVal == 1) {
											liveCategory.getChannelDTOs().get(i).setSubscriptionTime(System.currentTimeMillis());
										}
										break;
									}
								}
									}
								});
							}
							// The adapter refresh runs even when the response has no chnlId.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(adapter != null){
										adapter.notifyDataSetChanged();
									}
								}
							});
						} else {
							// A failed update shows the server message as a toast, but only if the
							// response carries one.
							if (jObj.has("msg")) {
								final String msg = jObj.getString("msg");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ChannelListDiscoverActivityNew.this, msg + "", Toast.LENGTH_SHORT).show();
									}
								});

							}

						}

					}

				} catch (Exception e) {
					ShareHelper.errorLog("ChannelListDiscoverActivityNew", "ACTION_FOLLOW_UNFOLLOW_CHANNEL " + e.toString());
				}

				break;
			}
		} catch (Exception e) {
			ShareHelper.errorLog("ChannelListDiscoverActivityNew", "onReceivedMessage " + e.toString());
		}

	}

	private void initLayout() {
		noDataText = (TextView) findViewById(R.id.noDataView);

		findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

		backLayout = (FrameLayout) findViewById(R.id.discover_back);
		backLayout.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.live_title_text);
		titleText.setText(roomName);

		categoryList = (RecyclerView) findViewById(R.id.channel_category_rv);
		categoryList.setHasFixedSize(true);
		
		// Any room other than "top" shows only that room's channels, split into live and media
		if (requestType == 1 && !roomName.equalsIgnoreCase("top")) {
			// The view mode must be set before the adapter is created below, because it is passed
			// to the constructor as a plain int.
			viewMode = 3;
			isRoomMode = true;
		}

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ChannelListDiscoverActivityNew.this, RecyclerView.VERTICAL, false);
		categoryList.setLayoutManager(mLayoutManager);
		adapter = new ChannelCategoryAdapter(this, categories, viewMode);
		categoryList.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ShareHelper.debugLog("ChannelListDiscoverActivityNew", "onRefresh() Called");
				// Pull-to-refresh goes through the same requesting guard, so swiping while a
				// request is running does nothing.
				makeInitialRequest();
			}
		});

	}

	private void readIntentExtras() {
		// Type 1 reads the room id (default 1) and the room name, and type 2 reads the country.
		// For any other type none are read and requestChannels stores an empty packet id.
		requestType = getIntent().getExtras().getInt("type");

		switch (requestType) {
		case 1:
			roomId = getIntent().getIntExtra("rmid", 1);
			roomName = getIntent().getStringExtra("rn");

			getIntent().getBooleanExtra("FROM_ROOM_SEARCH", false);

			break;

		case 2:
			country = getIntent().getExtras().getString("country");
			break;
		}
	}

	/**
	 * These are set only in initLayout. The defaults, 1 and false, give the all-categories layout.
	 */
	int	viewMode		= 1;
	boolean isRoomMode = false;

	/**
	 * Splits one room's channels into a live group (channel type 3, category id 100, placed first)
	 * and a media group (category id roomId). An empty group is left out. Example: channel types
	 * 3, 1, 3 give live with two channels, media with one, and categories = [live, media].
	 */
	private void splitChannels(ArrayList<ChannelDTO> channels) {
		liveCategory.setCategoryId(100);
		liveCategory.setCategory(getString(R.string.live_channel_txt));
		
		mediaCategory.setCategoryId(roomId);
		mediaCategory.setCategory(getString(R.string.media_channel_text));
		

		for (ChannelDTO dto : channels) {
			if (dto.getChannelType() == 3) {
				liveCategory.getChannelDTOs().add(dto);
			} else {
				mediaCategory.getChannelDTOs().add(dto);
			}
		}
		if (liveCategory.getChannelDTOs().size() > 0) {
			categories.add(0, liveCategory);
		}
		if (mediaCategory.getChannelDTOs().size() > 0) {
			categories.add(mediaCategory);
		}
	}

	private void requestChannels() {
		String packetId;
		switch (requestType) {
		case 1:
			// Room requests pass the room id with no country. Country requests pass the country
			// with -1 for the room.
			packetId = ChannelRequests.getChannelSearchList(0, 100, null, null, roomId);
		break;
		case 2:
			packetId = ChannelRequests.getChannelSearchList(0, 100, null, country, -1);
			break;
		default:
			packetId = "";
		}
		// onReceivedMessage compares incoming packets against this id, so only responses to the
		// latest request are used.
		packetManager.setPacketId(packetId);
	}

	private void refreshUi() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Every rebuild also ends the request cycle: it stops the spinner, clears requesting and
		// resets the tracker.
		noDataFoundOnServer();
	}

	private void makeInitialRequest() {
		if (!requesting) {
			ShareHelper.debugLog("ChannelListDiscoverActivityNew", "Initial Requesting...");
			// The shared cache is emptied before sending, so after the parser runs it holds only
			// this request's data.
			ChannelHelper.categoryMap.clear();
			requestChannels();
			refreshLayout.setRefreshing(true);
			// Starts or restarts the 10-second timeout for this request.
			refreshHandler();
			requesting = true;
			freshLoad = true;
		}
	}

	private void loadFromCache() {
		if (ChannelHelper.categoryMap.size() > 0) {
			
			// Room mode uses only the room's own cache entry. The other mode takes every entry
			// with a positive id, sorts them by weight and then puts entry 100 on top with the
			// localized live label.
			if(isRoomMode){
				if(ChannelHelper.categoryMap.containsKey(roomId)){
					splitChannels(ChannelHelper.categoryMap.get(roomId).getChannelDTOs());
				}
				
			}else{
				
				for (Map.Entry<Integer, ChannelCategoryDTODummy> entry : ChannelHelper.categoryMap.entrySet()) {
					ChannelCategoryDTODummy category = entry.getValue();
					// Entries with an id of 0 or less are not shown.
					if (category.getCategoryId() > 0) {
						categories.add(category);
					}
				}
				
				sortByWeight(categories);

				if (ChannelHelper.categoryMap.containsKey(100)) {
					ChannelCategoryDTODummy liveChannelCategory = ChannelHelper.categoryMap.get(100);
					liveChannelCategory.setCategory(getResources().getString(R.string.live_channel_txt));
					if (liveChannelCategory.getChannelDTOs().size() > 0) {
						categories.add(0, liveChannelCategory);
					}
				}
			}
			refreshUi();
		}

	}

	private void noDataFoundOnServer() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		requesting = false;
		// Clears the tracker's sequence state so the next request is counted on its own.
		packetManager.resetSequencesWithPacketId();
		checkNoData();
	}

	private void sortByWeight(ArrayList<ChannelCategoryDTODummy> oldChannelList) {
		if (oldChannelList != null && oldChannelList.size() > 0) {
			Collections.sort(oldChannelList, new Comparator<ChannelCategoryDTODummy>() {

				@Override
				public int compare(ChannelCategoryDTODummy lhs, ChannelCategoryDTODummy rhs) {
					// Sorts in descending order of vertical weight: weights 5, 9, 2 become 9, 5,
					// 2. Collections.sort is stable, so equal weights keep their map iteration
					// order.
					if (lhs.getVerticleWeight() < rhs.getVerticleWeight()) {
						return 1;
					} else if (lhs.getVerticleWeight() > rhs.getVerticleWeight()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}
	}

	private void refreshHandler() {
		if (handler != null) {
			// Removing first keeps at most one pending timeout, so a repeated request restarts the
			// 10 seconds instead of stacking timers.
			handler.removeCallbacks(timeoutTask);
			handler.postDelayed(timeoutTask, 1000 * 10);
		}
	}

	Runnable	timeoutTask	= new Runnable() {

								@Override
								public void run() {
									// If no complete response arrives within 10 seconds, the
									// spinner stops and a new request is allowed.
									noDataFoundOnServer();
								}
							};

	public void checkNoData() {

		// A null adapter counts as having no data.
		boolean isNoData = adapter == null || adapter.getItemCount() <= 0;

		if (isNoData) {
			noDataText.setVisibility(View.VISIBLE);
		} else {
			noDataText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.discover_back) {
			// The header back button uses the same left-to-right stopAnim call as onBackPressed,
			// but without super.onBackPressed.
			ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
		}

	}
}
