/*
 * Shows the user's saved feeds and keeps the list in step with server packets. onCreateView
 * registers the fragment with PacketQueueProcessor, and onDestroyView unregisters it. The first
 * onVisible sends the saved-feed request. An action 309 reply is parsed into HomeFeed objects. The
 * saved time of the entries moves the fallback pivot and the matching refresh or footer sequence,
 * and the list is then pushed to the UI thread. An action 300 reply either removes one status or
 * sets needUpdate, which makes the next onVisible reload. Packets that are not handled here go to
 * the base class.
 */
package com.lantazo.ring.pages;

import android.os.Bundle;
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
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesSavedFragment extends FeedFragmentBase {

	/**
	 * The same array is used to register and to unregister, so both calls cover the same action
	 * codes.
	 */
	private final int[] feedActionCodes = new int[] { 309 };
	/**
	 * Set by an action 300 reply whose option is not 2 while hosted in PagesMainActivity.
	 * onVisible reads and clears it to force a full reload.
	 */
	private boolean needUpdate = false;
	private TextView noSavedFeedText;
	/**
	 * Stays false until the first onVisible. Until then sendProperFeedRequest sends nothing and
	 * returns null.
	 */
	private boolean feedRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ShareHelper.errorLog("PADDING", "AISE ONCreateView");
		// Registering here and removing in onDestroyView ties the packet listener's lifetime to
		// the view's.
		PacketQueueProcessor.getInstance().addActionReceiveListener(feedActionCodes,this);
		needUpdate = false;

		rootView = inflater.inflate(R.layout.feed_list_view, null);
		noSavedFeedText = (TextView) rootView.findViewById(R.id.no_saved_feed_TV);

		initBase("PagesSavedFragment", this, R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler,
				new SimpleDownloadMediaEventListener(), true, false);

		return rootView;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(feedActionCodes, this);
		super.onDestroyView();
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		// packets that are not handled here go on to the base class
		boolean callSuperOnReceiveMessage = true;
		try {
			// Packets with a check byte above 1 skip the switch, and because the flag is still
			// true they go to the base class.
			if (packet.getCheckByte() <= 1) {

				final JSONObject _Json = packet.getJsonObject();
				final ArrayList<HomeFeed> feedList = new ArrayList<>();
				switch (packet.getAction()) {

				case 309:
					// The flag is cleared before parsing. A 309 reply that throws partway through
					// is logged and is not forwarded to the base class.
					callSuperOnReceiveMessage = false;
					boolean _Success = _Json.getBoolean(ApiKeys.success);
					// Only replies whose wOnrT equals 25 are handled. Other 309 replies are
					// dropped.
					if (_Success && _Json.getInt("wOnrT") == 25) {
						// Ends up holding the saved time of the last entry, or 0 for an empty
						// list. For entries with times 300, 200 and 100, the sequence gets 100.
						long savedTime = 0;
						// scale falls back to 2 when the reply has no scale field.
						final int scale = _Json.optInt(ApiKeys.scale, 2);
						JSONArray _JsonArray = _Json.getJSONArray(ApiKeys.newsFeedList);
						for (int i = 0; i < _JsonArray.length(); i++) {
							JSONObject _LocalJson = _JsonArray.getJSONObject(i);
							HomeFeed hf = FeedParser.getFeedFromJson("PagesSavedFragment", _LocalJson);
							ShareHelper.errorLog("PagesSavedFragment", "HomeFeed _id: "+ (hf != null ? hf.getStatusId() : null));
							if (hf != null) {
								ShareHelper.errorLog("PagesSavedFragment", "action = "
										+ packet.getAction() + " ====" + packet.getJsonObject().toString());
								savedTime = hf.getSavedTime();
								// For a shared post, the saved time comes from the first whoshared
								// entry and replaces the outer feed's time.
								if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
									HomeFeed hf_newsFeed = hf.getWhoshared().get(0);
									savedTime = hf_newsFeed.getSavedTime();
								}
								feedList.add(hf);
							} else {
								// An entry that fails to parse still gives its saved time, so the
								// pivot moves past it.
								savedTime = FeedParser.getSavedTimeOnlyFromJson("PagesSavedFragment", _LocalJson);
								ShareHelper.debugLog("PagesSavedFragment", "onRec hf = null | savedTime " + savedTime);
							}
							setFallBackFeedPivot(savedTime);
						}
						// The client packet ID decides which sequence advances: pull-to-refresh or
						// load-more. A reply matching neither still updates the UI.
						if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
							refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(),
									_Json.getString(ApiKeys.sequence), savedTime);
						} else if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
							footerSequence.processSequenceWithPacketId(packet.getClientPacketID(),
									_Json.getString(ApiKeys.sequence), savedTime);
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									callOnrefreshComplete();
									hideAllFooter();
									ShareHelper.debugLog("PagesSavedFragment", "HomeFeed " + feedList.size());
									noSavedFeedText.setVisibility(View.GONE);
									// feedList is filled on the receiving thread before this
									// runnable is posted and is not changed afterwards.
									updateUI(feedList, scale, 1);

								} catch (Exception e) {
									ShareHelper.printStackTrace("PagesSavedFragment", e);
								}
							}
						});
					} else if (!_Success && _Json.getInt("wOnrT") == 25) {
						// Only a failed refresh is marked here. A failed footer request is marked
						// further down, and only when rc is not 18.
						if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
							refreshSequence.setSuccessFalse();
						}
						// When rc is 18 and nothing is loaded, the empty-state text shows. When
						// feeds are loaded, or the map is null, the no-more footer shows instead.
						if (_Json.has("rc") && _Json.getInt("rc") == 18) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
											noSavedFeedText.setVisibility(View.VISIBLE);
											hideAllFooter();
										} else {
											showNoMoreFeedFooter();
										}
										callOnrefreshComplete();
									} catch (Exception e) {
									}
								}
							});
						} else {
							if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
								footerSequence.setSuccessFalse();
							}
							// A missing mg field counts as empty, so no toast is shown.
							String msg = _Json.has("mg") ? _Json.getString("mg") : "";
							if (msg.length() > 0) {
								runOnUiToast(msg);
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

					break;

				case 300:
					callSuperOnReceiveMessage = false;
					_Success = _Json.getBoolean(ApiKeys.success);
					if (_Success) {
						// With option 2, the first id in feedIds is removed from the UI. If the
						// array is empty, an empty string is passed to deleteUIStatus.
						int option = _Json.getInt("optn");
						if (option == 2) {
							final String statusId;
							String _Temp = "";
							JSONArray _JsonArray = _Json.getJSONArray("feedIds");
							if (_JsonArray != null && _JsonArray.length() > 0) {
								_Temp = _JsonArray.getString(0);
								ShareHelper.errorLog("PagesSavedFragment", "id of status: " + _Temp);
							}

							statusId = _Temp;

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									deleteUIStatus(statusId);
								}
							});
						} else {
							// Any other option only marks a reload, and only under
							// PagesMainActivity. The reload waits until the fragment is next
							// visible.
							if (activity instanceof PagesMainActivity) {
								needUpdate = true;
							}

						}
					}
					break;

				default:
					callSuperOnReceiveMessage = true;
					break;
				}
			}

		} catch (Exception e) {
			ShareHelper.printStackTrace("PagesSavedFragment", e);
		}

		if (callSuperOnReceiveMessage) {
			super.onReceivedMessage(packet);
		}
	}

	@Override
	public void onVisible() {
		ShareHelper.debugLog("PagesSavedFragment", "needUpdate " + needUpdate);
		if (!feedRequested) {
			// feedRequested must be set first, because sendProperFeedRequest returns null without
			// sending while it is false.
			feedRequested = true;
			sendProperFeedRequest(2);
		} else {
			if (needUpdate) {

				// Clears the stored feeds and the adapter, shows loading and resets the scroll
				// pivots, then requests again from the minimum pivot.
				needUpdate = false;
				if (feedsByStatusId != null)
					feedsByStatusId.clear();

				feedAdapter.removeAllHomeFeed();
				feedAdapter.showLoadingView();
				reInitScrollPivots();
				sendProperFeedRequest(FeedPivot.getMinPivot(), 2);

			}
		}
	}

	@Override
	public String sendProperFeedRequest(FeedPivot feedPivot, int isRefresh, int selectedTabType) {
		String packetId = null;
		// Returns the packet ID of the sent request, which the sequences later compare against
		// replies.
		if (feedRequested)
			packetId = RequestSender.savedFeedRequest(isRefresh, feedPivot, 10, 25);
		return packetId;
	}

	@Override
	public int getFeedPivotType() {
		return 1;
	}

}
