/*
 * Loads and shows the user's saved feeds inside the shared feed list from FeedFragmentBase, with
 * the first load sent only when the fragment first becomes visible. It listens for server packets
 * while its view exists. A successful list reply is parsed into HomeFeed objects, which advance
 * the fallback pivot and the refresh or footer sequence and are then drawn on the UI thread.
 * Failure replies either show the empty or no-more state or reset the footer and show the server's
 * message. Packets it does not handle go to the base class.
 */
package com.lantazo.newsfeed.celebrity;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

public class CelebritySavedFragment extends FeedFragmentBase {

	private TextView noSavedFeedView;
	/**
	 * Set when the server reports a non-delete change while hosted in RingCelebrityMainActivity;
	 * the next onVisible then clears the list and reloads from the minimum pivot.
	 */
	private boolean needUpdate = false;
	/**
	 * The action ids registered with PacketQueueProcessor; the same array is used to unregister.
	 */
	private int[] actionIds = new int[] {309};
	/**
	 * Stays false until the first onVisible, and sendProperFeedRequest sends nothing while it is
	 * false.
	 */
	private boolean hasLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ShareHelper.errorLog("PADDING", "AISE ONCreateView");
		// Registration here is undone in onDestroyView, so packets are received only while the
		// view exists.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		needUpdate = false;
		rootView = inflater.inflate(R.layout.feed_list_view, null);
		noSavedFeedView = (TextView) rootView.findViewById(R.id.no_saved_feed_TV);
		initBase("CelebritySavedFragment", this, R.id.feedListViewSwipeRefreshLayout, R.id.feedListViewRecycler,
				new SimpleDownloadMediaEventListener(), true, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		super.onDestroyView();
	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		// packets that are not handled here (or fail before handling starts) go to the base class
		boolean passToSuper = true;
		try {
			// Packets with a check byte above 1 skip the handling here and go straight to the base
			// class.
			if (packet.getCheckByte() <= 1) {
				JSONObject data = packet.getJsonObject();
				final ArrayList<HomeFeed> feeds = new ArrayList<HomeFeed>();
				int action = packet.getAction();
				// From here on the packet counts as handled, so an exception in the switch is
				// logged and the packet is not passed to the base class.
				passToSuper = false;
				switch (action) {
					case 300:
						if (data.getBoolean(ApiKeys.success)) {
							int optn = data.getInt("optn");
							// optn 2 removes the first id in feedIds from the list; an empty array
							// leaves the id as an empty string.
							if (optn == 2) {
								JSONArray feedIdsArray = data.getJSONArray("feedIds");
								String idOfStatus = "";
								if (feedIdsArray != null) {
									if (feedIdsArray.length() > 0) {
										idOfStatus = feedIdsArray.getString(0);
										ShareHelper.errorLog("CelebritySavedFragment", "id of status: " + idOfStatus);
									}
								}
								final String statusId = idOfStatus;
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										deleteUIStatus(statusId);
									}
								});
							} else {
								// Other options only mark the list for reload, and only when
								// hosted in RingCelebrityMainActivity.
								if (activity instanceof RingCelebrityMainActivity) {
									needUpdate = true;
								}
							}
						}
						break;
					case 309: {
						boolean success = data.getBoolean(ApiKeys.success);
						int wall_or_timeline = data.getInt("wOnrT");

						// Only replies for wOnrT 10 are processed; a missing scale is treated as
						// 2.
						if (success && wall_or_timeline == 10) {
							int scale = data.optInt(ApiKeys.scale, 2);
							JSONArray arr = data.getJSONArray(ApiKeys.newsFeedList);
							long savedTime = 0;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject feedJsonObj = arr.getJSONObject(i);
								HomeFeed hf = FeedParser.getFeedFromJson("CelebritySavedFragment", feedJsonObj);
								ShareHelper.errorLog("CelebritySavedFragment",
										"HomeFeed _id: " + (hf != null ? hf.getStatusId() : null));
								if (hf != null) {
									ShareHelper.errorLog("CelebritySavedFragment", "action = " + packet.getAction() + " ===="
											+ packet.getJsonObject().toString());
									// A shared feed's saved time comes from its first sharer;
									// after the loop savedTime holds the last entry's value, which
									// is the value passed to the sequence.
									savedTime = hf.getSavedTime();
									if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
										savedTime = hf.getWhoshared().get(0).getSavedTime();
									}
									feeds.add(hf);
								} else {
									savedTime = FeedParser.getSavedTimeOnlyFromJson("CelebritySavedFragment", feedJsonObj);
									ShareHelper.debugLog("CelebritySavedFragment", "onRec hf = null | savedTime " + savedTime);
								}
								// The pivot advances for every entry, including ones that fail to
								// parse, by reading just their saved time.
								setFallBackFeedPivot(savedTime);
							}

							// The reply is credited to whichever sequence, refresh or footer, sent
							// the matching client packet id.
							if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
								refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(),
										data.getString(ApiKeys.sequence), savedTime);
							} else if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
								footerSequence.processSequenceWithPacketId(packet.getClientPacketID(),
										data.getString(ApiKeys.sequence), savedTime);
							}

							// The parsed feeds are drawn on the UI thread after the refresh
							// spinner and footers are cleared.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										callOnrefreshComplete();
										hideAllFooter();
										ShareHelper.debugLog("CelebritySavedFragment", "HomeFeed " + feeds.size());
										noSavedFeedView.setVisibility(View.GONE);
										updateUI(feeds, scale, 1);
									} catch (Exception ex) {
										ShareHelper.printStackTrace("CelebritySavedFragment", ex);
									}
								}
							});
						} else if (!success && data.getInt("wOnrT") == 10) {
							// A failed refresh marks the refresh sequence unsuccessful.
							if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
								refreshSequence.setSuccessFalse();
							}
							// rc 18 means no further feeds: with nothing in the list the no-saved
							// text is shown, otherwise the no-more footer.
							if (data.has("rc") && data.getInt("rc") == 18) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											if (feedsByStatusId != null && feedsByStatusId.size() == 0) {
												// there are no saved feeds
												noSavedFeedView.setVisibility(View.VISIBLE);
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
								// For other failures the footer sequence is marked unsuccessful,
								// and a non-empty server message is shown as a toast.
								if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
									footerSequence.setSuccessFalse();
								}
								String mg = "";
								if (data.has("mg")) {
									mg = data.getString("mg");
								}
								if (mg.length() > 0) {
									runOnUiToast(mg);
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
					}
						break;
					default:
						// Any other action is left to the base class.
						passToSuper = true;
						break;
				}
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace("CelebritySavedFragment", ex);
		}
		if (passToSuper) {
			super.onReceivedMessage(packet);
		}
	}

	@Override
	public void onVisible() {
		ShareHelper.debugLog("CelebritySavedFragment", "isVisible " + hasLoaded);
		ShareHelper.debugLog("CelebritySavedFragment", "needUpdate " + needUpdate);
		// hasLoaded is set before the first request because the override below returns an empty
		// string without sending while it is false.
		if (hasLoaded == false) {
			hasLoaded = true;
			sendProperFeedRequest(2);
			return;
		} else if (needUpdate) {
			needUpdate = false;
			// A pending reload empties both the status-id map and the adapter and resets the
			// scroll pivots before requesting from the minimum pivot.
			if (feedsByStatusId != null) {
				feedsByStatusId.clear();
			}
			feedAdapter.removeAllHomeFeed();
			feedAdapter.showLoadingView();
			reInitScrollPivots();
			sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
		}
	}

	@Override
	public String sendProperFeedRequest(FeedPivot pivot, int feedType, int preFetch) {
		// preFetch is not used; the feed type and pivot are passed on with two fixed arguments of
		// 10.
		if (hasLoaded) {
			return RequestSender.savedFeedRequest(feedType, pivot, 10, 10);
		} else {
			return "";
		}
	}

	@Override
	public int getFeedPivotType() {
		// A fixed pivot type of 1 is reported to the base class for this list.
		return 1;
	}
}
