/*
 * Builds a header for a celebrity feed page that shows a row of ongoing live broadcasters and a
 * row of upcoming live feeds, and fills both rows from server packets. The constructor inflates
 * the header, adds it to the feed adapter, registers this object for packet actions and sends the
 * first requests. onReceivedMessage parses each reply on the thread that delivers it, then posts
 * list changes and view refreshes to the UI thread. In live mode one stream-list request, matched
 * by streamRequestId, fills the ongoing row. Otherwise a room-details reply supplies roomId, which
 * drives the upcoming-feed request. onDestroy must be called so that the listener registered here
 * is removed.
 */
package com.lantazo.newsfeed.celebrity.highlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.AllLiveCelebrityListActivity;
import com.lantazo.live.ui.activity.LiveStreamersListActivity;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.model.UserRoleDto;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.celebrity.upcominglive.UpcomingLiveListAdapter;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.PacketSequenceTracker;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.live.request.LiveStreamRequests;
import live.home.adapter.LiveStreamersAdapter2;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CelebrityHeaderView implements OnClickListener, PacketListener {

	private Activity activity;
	private BookHomeRecyclerAdapter feedAdapter;

	private View headerView;
	private LinearLayout upcomingContainer, ongoingContainer;
	private RecyclerView upcomingRecycler;
	private UpcomingLiveListAdapter liveAdapter;
	private CardView seeAllCard;
	private TextView seeAllText;

	private LinearLayoutManager upcomingLayoutManager;
	private ViewGroup ongoingHolder;
	private LinearLayout watchLaterHolder;

	private ArrayList <LiveStreamingUserDTO> ongoingUsers;
	private ArrayList<HomeFeed> upcomingFeeds;
	/**
	 * Indexes upcoming feeds by status id so that a feed repeated in a later reply is added only
	 * once.
	 */
	private HashMap <String, HomeFeed> feedById = new HashMap<String, HomeFeed>();
	/**
	 * Passed to the celebrity-list parser on every reply; it lives as long as this header does, so
	 * it is never cleared.
	 */
	private HashSet<String> knownIds = new HashSet<>();
	/**
	 * Client packet id of the latest upcoming-feed request; replies with any other id are ignored.
	 */
	private String pendingPacketId;
	/**
	 * Collects the sequence parts of one upcoming-feed reply, so the row is refreshed only once
	 * every part has arrived.
	 */
	public PacketSequenceTracker sequenceManager;

	private boolean hasMoreUpcoming, hasMoreOngoing;
	private int totalCount;
 	private long roomId;

 	/**
 	 * seeAllClicked is set when the see-all card opens the full list; after that, room-details,
 	 * upcoming-feed and celebrity-list replies no longer add to the lists.
 	 */
 	private boolean seeAllClicked, liveMode;
 	private int pageOffset;
	private String streamRequestId = "";

 	/**
 	 * The packet actions this listener is registered for; the same array is needed to unregister
 	 * it in onDestroy.
 	 */
 	private int[] actionIds;
 	private UserRoleDto userRole = new UserRoleDto();
	private LiveFloatingMenuDto floatingMenu;



	public CelebrityHeaderView(CelebrityPageFragment fragment, BookHomeRecyclerAdapter feedAdapter, TextView rightFlipper, UserRoleDto role, boolean liveMode, int pageOffset, LiveFloatingMenuDto floatingMenu) {

		// onReceivedMessage handles only 93, 2062, 2049 and 2061 of these actions.
		this.actionIds = new int[]{203, 2062, 2055, 2061, 93, 2049};

		activity = fragment.getActivity();

		this.feedAdapter = feedAdapter;
		this.floatingMenu = floatingMenu;
		// The listener is registered before the requests below are sent, so that no reply arrives
		// before it can be handled.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

		upcomingFeeds = new ArrayList<HomeFeed>();
		ongoingUsers = new ArrayList<LiveStreamingUserDTO>();
		seeAllClicked = false;
		this.liveMode = liveMode;
		this.pageOffset = pageOffset;

		sequenceManager = new PacketSequenceTracker();

		// The header views must exist before any reply is handled, because every refresh writes
		// into them.
		setupHeader();

		if(!liveMode){
			// A positive pageOffset sends the upcoming-feed request straight away with the current
			// roomId. Offset zero first asks for room details, and the 2062 reply then sends that
			// request.
			if (pageOffset > 0) {
				sequenceManager.resetSequencesWithPacketId();
				pendingPacketId = RequestSender.sendCelebrityFutureLiveFeedRequest(2, 5, null, roomId, pageOffset);
				sequenceManager.setPacketId(pendingPacketId);
				LiveStreamRequests.sendOngoingLiveCelebrityListRequest(2, 3, 0, pageOffset, 0);
			} else {
				RequestSender.sendCelebrityRoomDetailsRequest("CelebrityPageHeader");
				LiveStreamRequests.sendOngoingLiveCelebrityListRequest(2, 3, 0, pageOffset, 0);
			}
		}else {
			// Live mode fills only the ongoing row, from the stream list of the floating menu's
			// target.
			streamRequestId = LiveStreamRequests.sendStreamRequestinRoom(floatingMenu.getTargetId(), 0, 3, 1);
		}
		userRole = role;
	}

	/**
	 * Adds ongoing celebrity view to the horizontal list
     */
	private void addLiveUserView(LiveStreamingUserDTO user, int position, ArrayList<LiveStreamingUserDTO> users){
		// Live mode uses the vertical streamer layout; otherwise a celebrity card is built with a
		// 600-pixel profile image, a pulse animation and the name.
		if(liveMode){
			final View itemView = LayoutInflater.from (activity).inflate(R.layout.live_streamers_vertical, ongoingHolder, false);
			LiveStreamersAdapter2.StreamerHolder streamerHolder = new LiveStreamersAdapter2.StreamerHolder (itemView);
			streamerHolder.setLiveData (activity, user, 0);
			itemView.setOnClickListener (new OnClickListener () {

				@Override
				public void onClick(View arg0) {
					// The user is read back from the tag that is set below, before the view is
					// added.
					LiveStreamingUserDTO user = (LiveStreamingUserDTO) itemView.getTag ();
					// position and users are captured when the view is built, so the viewer opens
					// with this item's index in the list that was shown.
					StreamViewingParams streamParams = new StreamViewingParams (user, position, 2049, 0, 0,
							"", "", user.getRoomID (), false, 2);
					LiveViewerActivity.startLiveStreamingViewerActivity (activity, streamParams, users);
				}
			});
			itemView.setTag (user);
			ongoingHolder.addView (itemView);
		} else {
			final View itemView = LayoutInflater.from(activity).inflate(R.layout.celebrity_live_now_item, ongoingHolder, false);

			ImageView broadcasterImage = (ImageView) itemView.findViewById(R.id.celeb_item_broadcaster_image);
			String imgUrl = user.getProfileImgUrl();
			imgUrl = ImageUtils.getP600ProfileImage(imgUrl);

			FeedParser.loadImageToImageView("CelebrityPageHeader", imgUrl, broadcasterImage, R.drawable.default_cover_image);
			CircularPulseLayout livePulseView = (CircularPulseLayout) itemView.findViewById(R.id.live_cele_pulse_view);
			// The pulse is told to refresh on attach and is started here, because the card is not
			// yet attached to the window.
			livePulseView.setShouldRefreshOnAttach(true);
			livePulseView.start();
			TextView celebrityName = (TextView) itemView.findViewById(R.id.liveBroadcaster);
			celebrityName.setText(user.getName());

			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick (View arg0) {

					LiveStreamingUserDTO user = (LiveStreamingUserDTO) itemView.getTag();
					StreamViewingParams streamParams = new StreamViewingParams(user, position, 2049, 0, 0,
							"", "", user.getRoomID(), false, 2);
					LiveViewerActivity.startLiveStreamingViewerActivity(activity, streamParams, users);
				}
			});
			itemView.setTag(user);

			ongoingHolder.addView(itemView);
		}

	}

	/**
	 * Initialize ongoing and upcoming views  to be added into the header
     */
	@SuppressLint("InflateParams")
	private void initHeaderViews(){

		// The layout is inflated with no parent because the feed adapter attaches it as a header
		// item.
		headerView = activity.getLayoutInflater().inflate(R.layout.celebrity_second_header_view, null, false);
		upcomingContainer = (LinearLayout) headerView.findViewById(R.id.live_upcoming_celebrity_container);
		upcomingRecycler = (RecyclerView) headerView.findViewById(R.id.upcoming_list_recycler);
		upcomingLayoutManager = new CustomLinearLayoutManager (activity, CustomLinearLayoutManager.HORIZONTAL, false);
		upcomingRecycler.setLayoutManager (upcomingLayoutManager);

		ongoingHolder = (ViewGroup) headerView.findViewById(R.id.ongoing_linear_view_holder);
		ongoingContainer = (LinearLayout) headerView.findViewById(R.id.ongoing_live_celebrity_container);
		seeAllCard = (CardView) headerView.findViewById(R.id.see_all_ongoing_celebrity);
		seeAllCard.setOnClickListener(this);
		seeAllText = (TextView) headerView.findViewById(R.id.see_all_text_view);
		watchLaterHolder = (LinearLayout) headerView.findViewById(R.id.watch_later_title_holder);
		showHideWatchLaterContainer(true);
	}

	private void setupHeader(){
        initHeaderViews();
		// The adapter holds this header view; the rows inside it are later changed in place and
		// never replaced.
		feedAdapter.addFeedHeader(new HeaderViewItem(headerView));
	}

	/**
	 * Refreshes horizontal list of ongoing celebrity broadcasting
     */
	private void refreshOngoingList(boolean hasMoreCeleb, int totalCount){

		// The row is rebuilt from scratch on every refresh, so after ongoingUsers grows every view
		// is built again in the list's current order.
		ongoingHolder.removeAllViews();
		if(ongoingUsers.size() > 0){
			ongoingContainer.setVisibility(View.VISIBLE);
			for(int i = 0; i < ongoingUsers.size(); i++){
				addLiveUserView(ongoingUsers.get(i), i, ongoingUsers);
			}
			if(hasMoreCeleb){
				seeAllCard.setVisibility(View.VISIBLE);
				// The count is appended only when it is positive. For example, a total of 7 makes
				// the text the see_all string followed by " (7)". With zero, the previous text is
				// kept.
				if(totalCount > 0){
					seeAllText.setText(activity.getString(R.string.see_all) + " (" + totalCount + ")");
				}
			}else{
				seeAllCard.setVisibility(View.GONE);
			}
		}else{
			ongoingContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter is created on the first non-empty refresh and shares the upcomingFeeds list, so
	 * later refreshes only need to notify it.
	 */
	private void refreshUpcomingList(boolean hasMoreHighLights){
		if (upcomingFeeds != null && upcomingFeeds.size() > 0) {
			upcomingContainer.setVisibility(View.VISIBLE);
			if (liveAdapter == null) {
				liveAdapter = new UpcomingLiveListAdapter(upcomingFeeds, activity, roomId, hasMoreHighLights, true, pageOffset);
				upcomingRecycler.setAdapter(liveAdapter);
			} else {
				liveAdapter.notifyDataSetChanged();
			}
		} else {
			upcomingContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Sorts celebrity list by start time
     */
	private void sortByStartTime(ArrayList<LiveStreamingUserDTO> users){

		// Earliest start time first; Long.compare avoids the overflow that subtracting two longs
		// could cause.
		Collections.sort(users, new Comparator<LiveStreamingUserDTO>() {

			@Override
			public int compare(LiveStreamingUserDTO o1, LiveStreamingUserDTO o2) {
				return Long.compare(o1.getStartTime(), o2.getStartTime());
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

			case R.id.see_all_ongoing_celebrity:
				if(!NetworkUtils.isConnectedToInternet(activity)){
					Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					return;
				}
				// Set only after the network check passes, so a click while offline leaves the
				// incoming updates running.
				seeAllClicked = true;
				if(liveMode){
					LiveStreamersListActivity.startLiveStreamersListActivity(activity, floatingMenu.getName(), floatingMenu.getTargetId());
				}else{
					AllLiveCelebrityListActivity.startAllLiveCelebrityListActivity(activity, false, roomId, pageOffset);
				}
				break;
		}

	}

	/**
	 * Clears the tracker too, so a partly received upcoming-feed reply cannot be completed after
	 * teardown.
	 */
	public void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		sequenceManager.resetSequencesWithPacketId();
	}

	@Override
	public void onLocalDataReceived(int arg0, Object arg1) {
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		int action = packet.getAction();
		JSONObject jObj = packet.getJsonObject();
		switch (action) {

			case 93:

				try {
					boolean success = jObj.getBoolean(ApiKeys.success);
					// The reply is handled only if it answers the latest upcoming-feed request, it
					// succeeded and the full list has not been opened.
					if (!seeAllClicked && success && packet.getClientPacketID().equals(pendingPacketId)) {
						JSONArray feedArray = jObj.getJSONArray(ApiKeys.newsFeedList);
						// Any rc other than 18, including a missing rc (read as 0), means more
						// upcoming feeds are available.
						hasMoreUpcoming = jObj.optInt("rc", 0) == 18 ? false : true;

						// The sequence is recorded with the npuuid when the reply carries one, and
						// with 0 otherwise.
						if (jObj.has("npuuid")) {
							UUID npuuid = UUID.fromString(jObj.getString("npuuid"));
							sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(ApiKeys.sequence), npuuid);
						} else {
							sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(ApiKeys.sequence), 0);
						}
						// Parsing runs on the calling thread; only the list changes below run on
						// the UI thread.
						final ArrayList<HomeFeed> parsedFeeds = new ArrayList<HomeFeed>();
						for (int i = 0; i < feedArray.length(); i++) {
							parsedFeeds.add(FeedParser.getFeedFromJson("CelebrityPageHeader", feedArray.getJSONObject(i)));
						}

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								for (HomeFeed feed : parsedFeeds) {
									// Null results from the parser are skipped. A status id that
									// is already known is dropped, so a repeated reply leaves the
									// list unchanged.
									if (feed != null && !feedById.containsKey(feed.getStatusId())) {
										feedById.put(feed.getStatusId(), feed);
										feed.setLocalFeedType(1);
										upcomingFeeds.add(feed);
									}
								}

								// Upcoming feeds are kept in order of live time, earliest first,
								// across all the parts merged so far.
								Collections.sort(upcomingFeeds, new Comparator<HomeFeed>() {

									@Override
									public int compare(HomeFeed o1, HomeFeed o2) {
										return Long.compare(o1.getLiveDto().getLiveTime(), o2.getLiveDto().getLiveTime());
									}
								});
								if (liveAdapter != null) {
									liveAdapter.notifyDataSetChanged();
								}
								// The row is shown only when every part of the reply is in, and
								// the tracker is then reset for the next request.
								if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
									refreshUpcomingList(hasMoreUpcoming);
									sequenceManager.resetSequencesWithPacketId();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;

			case 2062:
				// Room details arrived: request the upcoming live feeds of the room
				if (jObj.optBoolean(ApiKeys.success)) {
					try {
						// A reply with no rmid gives roomId 0, and no upcoming-feed request is
						// sent.
						roomId = jObj.getJSONObject("celebRoom").optLong("rmid", 0);
						// The tracker is reset and given the new packet id before any part of the
						// reply can arrive.
						if (roomId > 0 && !seeAllClicked) {
							sequenceManager.resetSequencesWithPacketId();
							pendingPacketId = RequestSender.sendCelebrityFutureLiveFeedRequest(2, 5, null, roomId, pageOffset);
							sequenceManager.setPacketId(pendingPacketId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 2049:

				// Only the reply to this header's own stream request is used; seeAllClicked is not
				// checked in this case.
				if(packet.getClientPacketID().equals(streamRequestId)){

					boolean success = jObj.optBoolean(ApiKeys.success);

					if(success){
						final ArrayList <LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(jObj);
						// Same rule as for upcoming feeds: any rc other than 18 means more streams
						// are available.
						hasMoreOngoing = jObj.optInt("rc", 0) == 18 ? false : true;

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (streams != null && streams.size() > 0) {
									ongoingUsers.addAll(streams);
								}
								// totalCount is never set on this path, so it stays 0 and the
								// see-all text is left unchanged.
								refreshOngoingList(hasMoreOngoing, totalCount);
							}
						});
					}
				}

				break;
			case 2061:

				// The refresh below is posted even when the reply is ignored or fails, in which
				// case it rebuilds the row from the existing list.
				final ArrayList <LiveStreamingUserDTO> newStreamers = new ArrayList<LiveStreamingUserDTO>();
				if(!seeAllClicked){

					boolean success = jObj.optBoolean(ApiKeys.success);

					if(success){

						hasMoreOngoing = jObj.optInt("rc", 0) == 18 ? false : true;
						// The total number of broadcasters is read from the transactionRef field,
						// defaulting to 0.
						totalCount = jObj.optInt(ApiKeys.transactionRef, 0);

						// With 3 or fewer in total the see-all card is hidden; for example a total
						// of 3 hides it even when rc is not 18.
						if(totalCount <= 3){
							hasMoreOngoing = false;
						}
						ArrayList <LiveStreamingUserDTO> streamers = LiveStreamingParser.parseCelebrityList(jObj, knownIds);
						if(streamers != null && streamers.size() > 0){
							newStreamers.addAll(streamers);
						}
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(newStreamers.size() > 0){
							ongoingUsers.addAll(newStreamers);
							// The whole list is sorted again after merging, so new streamers take
							// their place by start time among the ones already shown.
							sortByStartTime(ongoingUsers);
						}
						refreshOngoingList(hasMoreOngoing, totalCount);
					}
				});

				break;
		}
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void showHideWatchLaterContainer(boolean show){
		if(show){
			watchLaterHolder.setVisibility(View.GONE);
		}else {
			watchLaterHolder.setVisibility(View.VISIBLE);
		}
	}
}
