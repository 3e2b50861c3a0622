/*
 * Shows a media feed plus a strip of trending media, both filled from server packets. The fragment
 * listens for the action codes in feedActions while its view exists, and onReceivedMessage parses
 * each packet on the calling thread before posting view changes through runOnUiThread. Action 87
 * brings feed pages that go into the base feed through the refresh or footer sequence. Action 308
 * brings trending items, deduplicated by media id and shown through one wrapper item in the feed.
 * Action 296 with pType 20 marks the feed stale, so the next onVisible reloads both lists.
 */
package com.lantazo.newsfeed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.TrendingMediaAdapter;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaFeedFragment extends FeedFragmentBase
{
	private TextView noMediaView;
	/**
	 * Keyed by media id and kept in insertion order. It stays null until onCreateView, and while
	 * it is null requestTrendingFeedIfEmpty sends nothing.
	 */
	public Map<String, MediaDTO> trendingMediaMap = null;

	private FeedAdapterItem trendingWrapperAdapter;
	private TrendingMediaAdapter trendingAdapter;

	private SimpleDownloadMediaEventListener feedHandler;

	private UserRoleDto userRole = new UserRoleDto();

	/**
	 * Written on the packet path for action 296, then read and cleared in onVisible.
	 */
	private boolean needsUpdate = false;

	/**
	 * The same array is used to register in onCreateView and to unregister in onDestroyView, so a
	 * change here applies to both; each code needs a matching case in onReceivedMessage or it
	 * falls to default.
	 */
	private int[] feedActions = {87, 308, 296};

	/**
	 * The adapter is built only once per fragment instance, so the trending request fires only on
	 * the first view creation, when the new map is still empty.
	 */
	private void initTrendingAdapter() {
		if (trendingAdapter == null) {
			trendingAdapter = new TrendingMediaAdapter(activity, 2, userRole);
			requestTrendingFeedIfEmpty();
		}
	}

	private void requestTrendingFeedIfEmpty() {
		// A null map, or one that already holds any item, skips the request.
		if (trendingMediaMap != null && trendingMediaMap.size() == 0) {
			RequestSender.sendMediaPageTrendingFeedRequest("MediaFeedFragment", 0L, 2, 1, 0, 10);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the removal in onDestroyView, so each created view holds exactly one
		// registration.
		PacketQueueProcessor.getInstance().addActionReceiveListener(feedActions, this);

		activity = getActivity();
		if(activity instanceof MediaMainActivity){
			feedHandler = ((MediaMainActivity)getActivity()).feedHandler;
		}else {
			feedHandler = new SimpleDownloadMediaEventListener();
		}

		needsUpdate = false;
		rootView = inflater.inflate(R.layout.fragment_media__feed, null);
		noMediaView = (TextView)rootView.findViewById(R.id.no_media_feed_TV);
		// A fresh map on every view creation, so trending ids cached by an earlier view no longer
		// block re-adding those items.
		trendingMediaMap = Collections.synchronizedMap(new LinkedHashMap<String, MediaDTO>());

		initBase("MediaFeedFragment", this, R.id.bookSwipeRefreshLayout, R.id.bookHomeList, feedHandler, true, false);
		// Must come after the map is created; otherwise requestTrendingFeedIfEmpty would see null
		// and send no trending request.
		initTrendingAdapter();

		return rootView;
	}

	@Override public void onDestroyView() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(feedActions, this);
		super.onDestroyView();
	}

	@Override public void onInvisible() {
		super.onInvisible();
		ShareHelper.debugLog("MediaFeedFragment", "MediaFeed Invisible ");

	}

	@Override public void onReceivedMessage(Packet packet) {
		boolean callParents = false;
		ShareHelper.errorLog("MediaFeedFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
		// Filled only on this packet path and then handed to a UI-thread runnable, which reads it
		// after posting.
		ArrayList<HomeFeed> hfList = new ArrayList<HomeFeed>();
		try {
			JSONObject jsonObject = packet.getJsonObject();
			switch (packet.getAction()) {
				case 296: {
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					int pType = jsonObject.getInt("pType");
					if (success && pType == 20) {
						needsUpdate = true;
					}
					break;
				}
				case 308: {
					// trending responses are passed on to the parent as well, even when parsing fails
					callParents = true;
					JSONArray mdaLst = jsonObject.getJSONArray("mdaCntntLst");
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					if (success) {
						for (int i = 0; i < mdaLst.length(); i++) {
							JSONObject mdaJSON = mdaLst.getJSONObject(i);
							// Entries that do not parse to a MediaDTO are skipped. Each good entry
							// is posted separately, and duplicates are dropped by id on the UI
							// thread.
							final MediaDTO mediaDto = MediaRequests.processMediaContentJSON(mdaJSON);
							ShareHelper.debugLog("MediaFeedFragment", "HomeFeed Trending " + mediaDto);
							if (mediaDto != null) {
								activity.runOnUiThread(new Runnable() {
									@Override public void run() {
										updateTrendingFeedUI(mediaDto);
									}
								});
							}
						}
					}
					break;
				}
				case 87:
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					boolean isSaved = false;
					if (jsonObject.has("svd")) {
						isSaved = jsonObject.getBoolean("svd");
					}
					ShareHelper.debugLog("MediaFeedFragment", "HomeFeed NewsPortal " + success + " visible " + isVisible() + " isSaved  "
							+ isSaved);
					String message = "";
					// A success that arrives while the fragment is not visible takes the else
					// branch, the same as a failure.
					if (success && isVisible()) {
						// When scale is missing it defaults to 2. A scale of 1 routes the sequence
						// to refreshSequence; any other value routes it to footerSequence.
						final int scale = jsonObject.optInt(ApiKeys.scale, 2);

						// A missing or empty sequence skips parsing and the UI update, but the rc
						// 18 check below still runs.
						if (!TextUtils.isEmpty(jsonObject.optString(ApiKeys.sequence, ""))) {
							JSONArray hfArray = jsonObject.getJSONArray(ApiKeys.newsFeedList);
							for (int i = 0; i < hfArray.length(); i++) {
								JSONObject feedJSON = hfArray.getJSONObject(i);
								UUID tmpStatusId = null;
								HomeFeed hf = FeedParser.getFeedFromJson("MediaFeedFragment", feedJSON);
								ShareHelper.debugLog("MediaFeedFragment", "HomeFeed NewsPortal hf " + hf);
								if (hf != null) {
									// The pivot uses the feed's own status id, or the first
									// sharer's status id when the feed was shared.
									tmpStatusId = hf.getStUUID();
									if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
										tmpStatusId = hf.getWhoshared().get(0).getStUUID();
									}
									hfList.add(hf);
								} else {
									// A feed that fails to parse can still yield an id, so the
									// pivot still moves past it.
									tmpStatusId = FeedParser.getStatusIdOnlyFromJson("MediaFeedFragment", feedJSON);
									ShareHelper.debugLog("MediaFeedFragment", "onRec hf = null | statusUUID " + tmpStatusId);
								}

								if (tmpStatusId != null) {
									setFallBackFeedPivot(tmpStatusId);
								}
							}

							if (jsonObject.has("npuuid")) {
								UUID newsFeedId = UUID.fromString(jsonObject.getString("npuuid"));
								if (scale == 1) {
									refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(),
											jsonObject.getString(ApiKeys.sequence), newsFeedId);
								} else {
									footerSequence.processSequenceWithPacketId(packet.getClientPacketID(),
											jsonObject.getString(ApiKeys.sequence), newsFeedId);
								}
							} else {
								ShareHelper.errorLog("MediaFeedFragment", "missing npuuid at action " + packet.getAction());
								if (scale == 1) {
									refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(),
											jsonObject.getString(ApiKeys.sequence), 0L);
								} else {
									footerSequence.processSequenceWithPacketId(packet.getClientPacketID(),
											jsonObject.getString(ApiKeys.sequence), 0L);
								}
							}
							ShareHelper.debugLog("MediaFeedFragment", "Data call next");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										callOnrefreshComplete();
										hideAllFooter();
										ShareHelper.debugLog("MediaFeedFragment", "HomeFeed " + hfList.size());
										noMediaView.setVisibility(View.GONE);
										recyclerView.setVisibility(View.VISIBLE);
										updateUI(hfList, scale);
									}catch (Exception e){
										ShareHelper.printStackTrace("MediaFeedFragment", e);
									}
								}
							});
						}

						// rc 18 on a scale-2 (older) page means there is no more data below.
						if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
							if(scale == 2) {
								updateUIOnNoMoreData();
							}
						}
					} else {
						// The refresh is marked failed only when this packet is the one
						// refreshSequence is waiting for.
						if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
							refreshSequence.setSuccessFalse();
						}

						if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
							activity.runOnUiThread(new Runnable() {
								@Override public void run() {
									try {
										// The empty view appears only when neither the feed map
										// nor the trending adapter holds any item.
										if( feedsByStatusId.size() == 0 && (trendingAdapter == null || trendingAdapter.getItemCount() == 0) ) {
											noMediaView.setVisibility(View.VISIBLE);
											recyclerView.setVisibility(View.GONE);
										}

										showNoMoreFeedFooter();
										callOnrefreshComplete();
									} catch (Exception e) {
									}
								}
							});
						} else {
							// On this path footerSequence is also reset when the packet matches
							// it, which the rc 18 path does not do.
							if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
								footerSequence.setSuccessFalse();
							}
							if (jsonObject.has("mg")) {
								message = jsonObject.getString("mg");
							}
							// A toast is shown only when the server sent a non-empty mg text.
							if (message.length() > 0) {
								runOnUiToast(message);
							}

							activity.runOnUiThread(new Runnable() {
								@Override public void run() {
									try {
										hideAllFooter();
										callOnrefreshComplete();
									} catch (Exception e) {
									}
								}
							});
						}
					}
					break;
				default:
					callParents = true;
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace("MediaFeedFragment", e);
		}
		if (callParents) {
			super.onReceivedMessage(packet);
		}
	}

	@Override public void onVisible() {
		ShareHelper.debugLog("MediaFeedFragment", "needUpdate " + needsUpdate);
		// Clears feeds, the trending adapter and the map before sending any request; clearing the
		// map first is what lets requestTrendingFeedIfEmpty send again.
		if (needsUpdate) {
			needsUpdate = false;

			if(feedsByStatusId != null){
				feedsByStatusId.clear();
			}

			feedAdapter.removeAllHomeFeed();

			trendingAdapter.clearData();
			if (trendingMediaMap != null) {
				trendingMediaMap.clear();
			}

			feedAdapter.showLoadingView();
			reInitScrollPivots();
			// Starts from the minimum pivot with scale 2, so the reload begins from the top of the
			// feed.
			FeedPivot feedPivot = FeedPivot.getMinPivot();
			sendProperFeedRequest(feedPivot, 2);
			requestTrendingFeedIfEmpty();
		}
	}

	@Override public int getFeedPivotType() {
		return 0;
	}

	@Override public String sendProperFeedRequest(FeedPivot feedPivot, int feedType, int extraType) {
		// Always asks for 10 items with type 0 and returns the packet id that RequestSender
		// produced.
		String packetId = RequestSender.sendMediafeedRequest("MediaFeedFragment", feedPivot, feedType, 0, 10);
		return packetId;
	}

	public void updateTrendingFeedUI(final MediaDTO dto) {
		ShareHelper.debugLog("MediaFeedFragment", "updateTrendingFeedUI");
		// Built lazily once and wraps trendingAdapter, so the feed holds a single entry for the
		// whole trending strip.
		if (trendingWrapperAdapter == null) {
			trendingWrapperAdapter = new FeedAdapterItem(0, 2, trendingAdapter, -2);
		}

		// A media id already in the map returns without any view change.
		if (!trendingMediaMap.containsKey(dto.getMediaId())) {
			trendingMediaMap.put(dto.getMediaId(), dto);
			trendingAdapter.addItem(dto);
		} else {
			return;
		}

		// The wrapper is inserted into the feed only when the first trending item arrives. Later
		// items only grow trendingAdapter, for example the second item raises the count to 2 and
		// skips this block.
		if (trendingAdapter.getItemCount() == 1) {
			ShareHelper.debugLog("MediaFeedFragment", "updateTrendingFeedUI mMediaTrendingAdpater.getItemCount()");
			noMediaView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			int pos = feedAdapter.addDynamicItemWithNotifyChanged(trendingWrapperAdapter);
			updateScrollPositionIfPositionInUp(pos);
		}
	}
}
