/*
 * Lists the live streams of one room in a vertical list, or store branding streams when launched
 * with the market store extra. onCreateActivity subscribes to packet actions and reads the room
 * name and id. It then builds the adapter, sets its room id, pivot and activity type, and sends
 * the first request. Each request stores its packet id. onReceivedMessage ignores other ids, takes
 * the next pivot from the last packet of a sequence, merges streams with no duplicate stream ids
 * and redraws. A 6016 local event removes one streamer by user id.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.gift.LoadMoreListener;
import app.live.request.LiveStreamRequests;
import live.home.adapter.LiveStreamersAdapter2;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class LiveStreamersListActivity extends BaseLiveStreamerListActivity {

	public static String listLogTag = "LiveStreamersListActivity";
	private static String marketStoreExtraKey = "extra_from_market_store";
	private long roomId;
	private String roomName;
	private FloatingActionButton floatingButton;

	private CustomLinearLayoutManager layoutManager;

	/**
	 * Subscribed in onCreateActivity and unsubscribed in onDestroy using this same array.
	 */
	private int[] actionCodes = {2049, 6016, 2091};

	private boolean fromMarketStore = false;

	/**
	 * rmid defaults to 1 when absent, and the market store flag defaults to false.
	 */
	private void readExtras() {
		roomName = getIntent().getStringExtra("rn");
		roomId = getIntent().getLongExtra("rmid", 1);
		fromMarketStore = getIntent().getBooleanExtra(marketStoreExtraKey, false);
	}

	private void sendStoreBrandingRequest(int start, int limit) {
		packetSequencer.setPacketId(LiveStreamRequests.sendStoreBrandingStreamRequest(start, limit));
	}

	/**
	 * Next page: store mode pages by offset, the current list size; room mode pages by the
	 * adapter's pivot, cast to int.
	 */
	private void loadRoomStreams() {
		refreshHandler();

		if (fromMarketStore) {
			sendStoreBrandingRequest(streamers.size(), LiveUtils.maxChatLines);
		} else {
			String packetId = LiveStreamRequests.sendStreamRequestinRoom(adapter.getRoomId(), (int) adapter.getPVT(),
					LiveUtils.maxChatLines, adapter.getActivityType());
			packetSequencer.setPacketId(packetId);
		}
	}

	private void initLayoutData() {
		floatingButton = findViewById(R.id.discover_floating_btn);
		floatingButton.setVisibility(View.GONE);
		floatingButton.setOnClickListener(this);
		titleText.setText(roomName);
		layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		streamersRecyclerView.setLayoutManager(layoutManager);
		// Store mode gives the adapter 2091 and room mode gives it 2049, the two actions
		// onReceivedMessage handles.
		if (fromMarketStore) {
			adapter = new LiveStreamersAdapter2(this, streamers, 2091,
					false, streamersRecyclerView);
		} else {
			adapter = new LiveStreamersAdapter2(this, streamers, 2049,
					false, streamersRecyclerView);
		}
		streamersRecyclerView.setAdapter(adapter);
		// Loads more only when loadingInitial is set and no reply sequence is pending; while one
		// is pending, the adapter is set to scroll state 2.
		adapter.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (loadingInitial && packetSequencer.isPackedIdReseted()) {
					loadRoomStreams();
				}
				if (!packetSequencer.isPackedIdReseted()) {
					adapter.setScrollState(2);
				}
			}
		});
	}

	public static void startLiveStreamersListActivity(Activity activity, String roomName, long roomId) {
		Intent intent = new Intent(activity, LiveStreamersListActivity.class);
		intent.putExtra("rn", roomName);
		intent.putExtra("rmid", roomId);
		ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	/**
	 * Only this overload sets the market store extra; the other leaves store mode off.
	 */
	public static void startLiveStreamersListActivity(Activity activity, String roomName, long roomId, boolean needMarketStore) {
		Intent intent = new Intent(activity, LiveStreamersListActivity.class);
		intent.putExtra("rn", roomName);
		intent.putExtra("rmid", roomId);
		intent.putExtra("rmid", roomId);
		intent.putExtra(marketStoreExtraKey, needMarketStore);
		ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	/**
	 * Sets scroll state 3 once paging has stopped (loadingInitial false) and 1 while more can
	 * load, then redraws.
	 */
	private void refreshList() {
		if (adapter != null) {
			if (!loadingInitial) {
				adapter.setScrollState(3);
			} else {
				adapter.setScrollState(1);
			}
			adapter.notifyDataSetChanged();
		}
		noDataFoundOnServer();
	}

	@Override
	protected void checkNoData() {
		if (adapter != null && adapter.getItemCount() > 0) {
			noDataTextView.setVisibility(View.GONE);
		} else {
			noDataTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void makeInitialServerRequest() {
		// First page: store mode starts at offset 0, and room mode starts with pivot 0.
		adapter.setScrollState(1);
		if (fromMarketStore) {
			sendStoreBrandingRequest(0, LiveUtils.refreshIntervalSeconds);
		} else {
			String packetId = LiveStreamRequests
					.sendStreamRequestinRoom(adapter.getRoomId(), 0, LiveUtils.maxMessageCount, adapter.getActivityType());
			packetSequencer.setPacketId(packetId);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityHelper.stopAnim(LiveStreamersListActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_back:
				ActivityHelper.stopAnim(LiveStreamersListActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
				break;
			case R.id.discover_floating_btn:
				Intent intent = new Intent(this, LiveDiscoverActivity.class);
				intent.putExtra("FROM_ROOM_SEARCH", "FROM_ROOM_SEARCH");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ActivityHelper.startAnim(this, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreateActivity() {
		PacketQueueProcessor.getInstance()
				.addActionReceiveListener(actionCodes, this);
		readExtras();
		initLayoutData();
		checkNoData();

		// makeInitialRequest relies on the room id, pivot and activity type held by the adapter,
		// so they are set first; actT defaults to 2.
		if (adapter != null) {
			adapter.setPVT(0);
			adapter.setRoomId(roomId);
			if (getIntent().hasExtra("actT")) {
				adapter.setActivityType(getIntent().getIntExtra("actT", 2));
			} else {
				adapter.setActivityType(2);
			}
		}
		makeInitialRequest();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		swipeRefreshLayout.removeCallbacks(null);
		handler.removeCallbacksAndMessages(null);
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
	}

	@Override
	public void onLocalDataReceived(int eventType, Object object) {
		JSONObject jsonObject = (JSONObject) object;
		if (eventType == 6016) {
			try {
				long userId = jsonObject.optLong("utId");
				for (int i = 0; i < streamers.size(); i++) {
					LiveStreamingUserDTO liveUserWithStream = streamers.get(i);
					if (userId == liveUserWithStream.getUtId()) {
						params.remove(liveUserWithStream.getStreamId());
						streamers.remove(i);
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			} catch (Exception e) {
				ShareHelper.printStackTrace(listLogTag, e);
			}
		}
	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		try {
			final JSONObject dataObject = packet.getJsonObject();
			final int action = packet.getAction();

			switch (action) {
				case 2049:
				case 2091:
					// Replies to any request other than the latest are ignored.
					if (!packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
						return;
					}
					handler.removeCallbacks(null);
					if (dataObject.optBoolean(ApiKeys.SUCCESS)) {
						final ArrayList<LiveStreamingUserDTO> liveUserWithStreamList = LiveStreamingParser
								.parseLiveUserStreamsList(dataObject);
						String sequenceKey = dataObject.optString(ApiKeys.SEQUENCE, "1/1");

						// Only the final packet of a sequence updates the pivot: 3/3 stores pvt if
						// present, while 2/3 does not. A key without "/" throws and is only
						// logged.
						try {
							// The last packet of the sequence carries the pivot for the next page
							String[] sequence = sequenceKey.split("/");
							if (Integer.parseInt(sequence[0]) == Integer.parseInt(sequence[1])) {
								if (dataObject.has("pvt")) {
									adapter.setPVT(dataObject.optInt("pvt"));
								}
							}
						} catch (Exception e) {
							ShareHelper.printStackTrace(listLogTag, e);
						}

						// After all parts arrive, the packet id is reset, which lets the next page
						// request go out.
						packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequenceKey);

						if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
							packetSequencer.resetSequencesWithPacketId();
						}
						// An rc equal to LiveUtils.LiveDefaults.defaultLevelValue stops further
						// paging by clearing loadingInitial.
						if ((dataObject.has("rc")) && (dataObject
								.optInt("rc") == LiveUtils.LiveDefaults.defaultLevelValue)) {
							loadingInitial = false;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handler.removeCallbacks(timeoutTask);
								// During a refresh, the first packet clears the old list so the
								// reply replaces it; later packets append, and params skips stream
								// ids already shown.
								if (requestInProgress) {
									params.clear();
									streamers.clear();
									requestInProgress = false;
								}
								int searchedLiveUsersSize = liveUserWithStreamList.size();
								if (searchedLiveUsersSize > 0) {
									for (int i = 0; i < searchedLiveUsersSize; i++) {
										LiveStreamingUserDTO liveUserWithStream = liveUserWithStreamList.get(i);
										if (!params.containsKey(liveUserWithStream.getStreamId())) {
											streamers.add(liveUserWithStream);
											params.put(liveUserWithStream.getStreamId(), liveUserWithStream.getStreamId());
										}
									}

								}
								refreshList();
							}
						});

					} else {
						// A failed reply stops paging and frees the packet id, so a new request
						// can start.
						loadingInitial = false;
						packetSequencer.resetSequencesWithPacketId();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (requestInProgress) {
									params.clear();
									streamers.clear();
									requestInProgress = false;
								}
								refreshList();
							}
						});
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(listLogTag, e);
		}
	}
}
