/*
 * Shows the media feed tab. It requests pages of ten items through
 * RequestSender.sendMediaFeedRequest, and FeedFragmentBase supplies the list, adapter, refresh and
 * footer sequences and pivot helpers. Between onCreateView and onDestroyView it listens for
 * actions 719, 1063 and 296. 719 replies are parsed into HomeFeed items, drive the sequence
 * objects and reach updateUI on the UI thread. A successful 296 reply for page type 35 only marks
 * the list stale. Any other action goes to the base handler. onVisible consumes the stale mark by
 * clearing the list and requesting again from the minimum pivot.
 */
package com.lantazo.newsfeed.media.feed.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingFeedFragment extends FeedFragmentBase {
	/**
	 * 1063 has no case below, so it reaches the base handler through the default branch.
	 */
	private int[] actions = new int[] { 719, 1063, 296 };
	/**
	 * Set by a successful 296 reply for page type 35 and cleared in onVisible, so each reload
	 * happens once, when the tab next becomes visible.
	 */
	private boolean needsUpdate = false;
	private int pageSize = 10;
	private TextView noSavedFeedText;

	public RingFeedFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity field must be set here, because every UI update in onReceivedMessage is
		// posted through it.
		activity = getActivity();
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions,
				this);
		rootView = inflater.inflate(R.layout.feed_list_view, null);
		noSavedFeedText = (TextView) rootView
				.findViewById(R.id.no_saved_feed_TV);
		initBase("FeedFragmentBase", this,
				R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler,
				new SimpleDownloadMediaEventListener(), true, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actions,
				this);
		super.onDestroyView();
	}

	@Override
	public void onInvisible() {
		super.onInvisible();
	}

	@Override
	public void onReceivedMessage(final Packet pak) {
		ShareHelper.errorLog("FeedFragmentBase", "action = " + pak.getAction()
				+ " ====" + pak.getJsonObject().toString());

		final ArrayList<HomeFeed> myUpdatedFeeds = new ArrayList<>();
		JSONObject jsonObject;
		int action;
		// If the JSON or the action cannot be read, the whole packet is handed to the base handler
		// instead.
		try {
			jsonObject = pak.getJsonObject();
			action = pak.getAction();
		} catch (Exception e) {
			super.onReceivedMessage(pak);
			return;
		}
		switch (action) {
		case 296:
			try {
				boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
				int pType = jsonObject.getInt("pType");
				// The literal 35 matches pageType in RingMediaFeedActivity. Any other page type is
				// ignored.
				if (isSuccess && pType == 35) {
					needsUpdate = true;
				}
			} catch (Exception e) {
			}
			break;
		case 719:
			try {

				boolean success = jsonObject.getBoolean(ApiKeys.success);
				if (jsonObject.has("svd")) {
					jsonObject.getBoolean("svd");
				}
				String message = "";
				if (success) {
					// A missing scale counts as 2. Scale 1 marks a refresh reply and is handled
					// apart from the others below.
					int scale = jsonObject.optInt(ApiKeys.scale, 2);
					String sequence = jsonObject.optString(
							ApiKeys.sequence, "");
					// An empty sequence skips the parsing, the sequence processing and the UI
					// update, but the rc 18 check after this block still runs.
					if (!TextUtils.isEmpty(sequence)) {
						JSONArray newsfeedArray = jsonObject
								.getJSONArray(ApiKeys.newsFeedList);
						for (int i = 0; i < newsfeedArray.length(); i++) {
							// Each non-null status id goes to setFallBackFeedPivot in array order.
							// For a shared feed, the id of its first whoshared entry replaces its
							// own. Items that FeedParser cannot build still give an id through
							// getStatusIdOnlyFromJson.
							UUID statusId = null;
							JSONObject obj = newsfeedArray.getJSONObject(i);
							HomeFeed feed = FeedParser.getFeedFromJson(
									"FeedFragmentBase", obj);
							if (feed != null) {
								statusId = feed.getStUUID();
								if (feed.getWhoshared() != null
										&& feed.getWhoshared().size() > 0) {
									statusId = feed.getWhoshared().get(0)
											.getStUUID();
								}
								myUpdatedFeeds.add(feed);
							} else {
								statusId = FeedParser.getStatusIdOnlyFromJson(
										"FeedFragmentBase", obj);
							}
							if (statusId != null)
								setFallBackFeedPivot(statusId);
						}
						// Scale 1 goes to refreshSequence and any other scale to
						// footerSequence. Without npuuid, 0L is passed in its place.
						if (jsonObject.has("npuuid")) {
							// UUID.fromString throws on a malformed value. The outer catch then
							// drops the packet, so neither sequence is processed and no UI update
							// is posted.
							UUID npuuid = UUID.fromString(jsonObject.getString("npuuid"));
							if (scale == 1) {
								refreshSequence.processSequenceWithPacketId(pak.getClientPacketID(),
										jsonObject.getString(ApiKeys.sequence), npuuid);
							} else {
								footerSequence.processSequenceWithPacketId(pak.getClientPacketID(),
										jsonObject.getString(ApiKeys.sequence), npuuid);
							}
						} else {
							ShareHelper.errorLog("FeedFragmentBase", "missing npuuid at action " + pak.getAction());
							if (scale == 1) {
								refreshSequence.processSequenceWithPacketId(pak.getClientPacketID(),
										jsonObject.getString(ApiKeys.sequence), 0L);
							} else {
								footerSequence.processSequenceWithPacketId(pak.getClientPacketID(),
										jsonObject.getString(ApiKeys.sequence), 0L);
							}
						}
						ShareHelper.debugLog("FeedFragmentBase", "Data call next");
						// Copied into a final local so the runnable can capture it. updateUI gets
						// the same scale that chose the sequence.
						final int sequenceType = scale;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									callOnrefreshComplete();
									hideAllFooter();
									ShareHelper.debugLog("FeedFragmentBase", "HomeFeed " + myUpdatedFeeds.size());
									updateUI(myUpdatedFeeds, sequenceType);
								} catch (Exception e) {
									ShareHelper.printStackTrace("FeedFragmentBase", e);
								}
							}
						});
					}
					// rc 18 on a successful reply ends paging only for scale 2. For example, a
					// scale 1 reply with rc 18 leaves the footer alone.
					if (jsonObject.has("rc")
							&& jsonObject.getInt("rc") == 18) // no more news feed
					{
						if (scale == 2)
							updateUIOnNoMoreData();
					}
				} else {

					// A failed reply marks the refresh sequence failed whenever its packet ID
					// matches, whatever the rc.
					if (pak.getClientPacketID().equals(
							refreshSequence.getPacketId())) {
						refreshSequence.setSuccessFalse();
					}

					// On failure, rc 18 shows the end-of-feed footer instead of an error toast.
					if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									showNoMoreFeedFooter();
									callOnrefreshComplete();
								} catch (Exception e) {
								}
							}
						});
					} else {
						// footerSequence is marked failed only on failures other than rc 18.
						if (pak.getClientPacketID().equals(footerSequence.getPacketId())) {
							footerSequence.setSuccessFalse();
						}
						// The optional mg text is shown as a toast only when it is not empty.
						if (jsonObject.has("mg")) {
							message = jsonObject.getString("mg");
						}
						if (message.length() > 0) {
							runOnUiToast(message);
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									hideAllFooter();
									callOnrefreshComplete();
								} catch (Exception e) {
								}
							}
						});
					}
				}
			} catch (Exception e) {

			}
			break;
		default:
			super.onReceivedMessage(pak);
			break;
		}

	}

	@Override
	public void onVisible() {
		ShareHelper.debugLog("FeedFragmentBase", "needUpdate " + needsUpdate);
		// The flag is cleared first. Then the map, adapter and scroll pivots are reset, and a
		// fresh request is sent from the minimum pivot with scale 2.
		if (needsUpdate) {
			needsUpdate = false;
			if (feedsByStatusId != null)
				feedsByStatusId.clear();
			feedAdapter.removeAllHomeFeed();
			feedAdapter.showLoadingView();
			reInitScrollPivots();
			sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
		}
	}

	/**
	 * The type argument is ignored. Scale, pivot and the page size of 10 are forwarded.
	 */
	@Override
	public String sendProperFeedRequest(FeedPivot feedPivot, int scale, int type) {

		return RequestSender.sendMediaFeedRequest(scale, feedPivot, pageSize);
	}

	@Override
	public int getFeedPivotType() {
		// Returns 0, where SavedFeedFragment returns 1.
		return 0;
	}
}
