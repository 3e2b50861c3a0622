/*
 * Lists live streams of followed users, fetched page by page from the server. Each request's
 * packet id is stored in packetSequencer, and replies are accepted only when their client packet
 * id matches. A reply may come in several parts; each part is merged into streamers, with
 * duplicate stream ids removed through the params map. When the last part arrives, the start time
 * of the last sorted entry becomes the pivot for the next page. The adapter's load-more callback
 * asks for that page, and a local 6016 event removes a streamer by user id.
 */
package com.lantazo.live.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import app.messages.Packet;
import live.home.adapter.LiveStreamersAdapter2;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class LiveNotificationActivity extends BaseLiveStreamerListActivity {

	public static String LOG_TAG = "LiveNotificationActivity";

	private int[] actionIds = new int[] { 2013, 6015 };
	private CustomLinearLayoutManager layoutManager;

	@Override
	protected void onCreateActivity() {
		// The listener is registered before the first request, so the reply is not missed.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		initLayoutData();
		// initLayoutData must run first, because checkNoData and setPVT use the adapter it
		// creates.
		checkNoData();
		if (adapter != null) {
			// A pivot of 0 makes the first load-more start from the beginning.
			adapter.setPVT(0);
		}

		makeInitialRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending handler work, including the timeout task, so nothing runs after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
		swipeRefreshLayout.removeCallbacks(null);
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	private void refreshListState() {
		if (adapter != null) {
			// Chooses the adapter's footer state from loadingInitial: 1 while loading can continue
			// and 3 once it has stopped.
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
		// The no-data text is shown when there is no adapter or it has no items.
		if (adapter != null && adapter.getItemCount() > 0) {
			noDataTextView.setVisibility(View.GONE);
		} else {
			noDataTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jData = packet.getJsonObject();
			switch (packet.getAction()) {
				case 2013:
					// Replies from older or unrelated requests are dropped by packet id.
					if (!packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
						return;
					}
					if (jData.optBoolean(ApiKeys.success)) {
						final ArrayList<LiveStreamingUserDTO> streamList = LiveStreamingParser.parseLiveUserStreamsList(jData);
						String sequence = jData.optString(ApiKeys.sequence, "1/1");
						try {
							String[] sequences = sequence.split("/");
							// The pivot is set only on the final part. For example, "3/3" sets it,
							// while "2/3" does not. A missing sequence defaults to "1/1", meaning
							// a single final part. On an empty final list, get(-1) throws inside
							// this try, is logged, and processing goes on.
							if (Integer.parseInt(sequences[0]) == Integer.parseInt(sequences[1])) {
								Collections.sort(streamList);
								adapter.setPVT(streamList.get(streamList.size() - 1).getStartTime());
							}
						} catch (Exception e) {
							ShareHelper.printStackTrace(LOG_TAG, e);
						}
						packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
						// Once every part has arrived, the sequencer is reset; onLoadMore uses
						// this reset to allow the next page.
						if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
							packetSequencer.resetSequencesWithPacketId();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handler.removeCallbacks(timeoutTask);
								// When a refresh is pending, the first reply replaces the old list
								// and the dedupe map instead of adding to them.
								if (requestInProgress) {
									streamers.clear();
									params.clear();
									requestInProgress = false;
								}
								LiveStreamingUserDTO userDTO;
								int size0 = streamList.size();
								if (size0 > 0) {
									for (int i = 0; i < size0; i++) {
										userDTO = streamList.get(i);
										// params maps each stream id to itself and works only as a
										// set of ids already shown.
										if (!params.containsKey(userDTO.getStreamId())) {
											streamers.add(userDTO);
											params.put(userDTO.getStreamId(), userDTO.getStreamId());
										}
									}
								}
								refreshListState();
							}
						});

					} else {
						// A failed reply stops further paging and resets the sequencer, and any
						// pending refresh still empties the list.
						loadingInitial = false;
						packetSequencer.resetSequencesWithPacketId();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (requestInProgress) {
									streamers.clear();
									params.clear();
									requestInProgress = false;
								}
								refreshListState();
							}
						});
					}
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(LOG_TAG, e);
		}
	}

	@Override
	public void onLocalDataReceived(int action, Object object) {
		final JSONObject data = (JSONObject) object;
		// Only the first streamer whose utId matches is removed, together with its key in params,
		// so the same stream can be added again later.
		if (action == 6016) {
			try {
				long utId = data.optLong("utId");
				LiveStreamingUserDTO mLiveStreamingUserDTO;
				for (int i = 0; i < streamers.size(); i++) {
					mLiveStreamingUserDTO = streamers.get(i);
					if (utId == mLiveStreamingUserDTO.getUtId()) {
						params.remove(mLiveStreamingUserDTO.getStreamId());
						streamers.remove(i);
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshListState();
					}
				});
			} catch (Exception e) {
				ShareHelper.printStackTrace(LOG_TAG, e);
			}
		}
	}

	private void initLayoutData() {
		titleText.setText(getResources().getString(R.string.live_followers));

		layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		streamersRecyclerView.setLayoutManager(layoutManager);
		adapter = new LiveStreamersAdapter2(this, streamers, 2013, true, streamersRecyclerView);
		streamersRecyclerView.setAdapter(adapter);
		adapter.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A page is requested only while loading is allowed and no multi-part reply is
				// outstanding. While parts are still coming in, the footer is set to state 2.
				if (loadingInitial && packetSequencer.isPackedIdReseted()) {
					requestFollowingStreams();
				}
				if (!packetSequencer.isPackedIdReseted()) {
					adapter.setScrollState(2);
				}
			}
		});
	}

	@Override
	protected void makeInitialServerRequest() {
		// The first request uses a pivot of 0 and stores the returned packet id so its replies can
		// be matched.
		adapter.setScrollState(1);
		packetSequencer.setPacketId(LiveStreamRequests.sendFollowingStreamsRequest(LiveUtils.selectedTabIndex, 0, LiveUtils.maxMessageCount));
	}

	private void requestFollowingStreams() {
		refreshHandler();
		// Sends the pivot from the last complete reply so the next page follows it, then stores
		// the new packet id.
		packetSequencer.setPacketId(LiveStreamRequests.sendFollowingStreamsRequest(LiveUtils.maxRetryCount, adapter.getPVT(), LiveUtils.maxChatLines));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_back:
				// Runs the same left-to-right exit as onBackPressed.
				ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
				break;
		}
	}
}
