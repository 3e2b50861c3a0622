/*
 * Shows the server's notification list for one user role, kept newest first, with pull-to-refresh,
 * paging on scroll, removal, mark-all-seen and opening media from a notification. onCreate
 * registers for five packet actions, builds the list and sends the first page request. Responses
 * come back through onReceivedMessage, are parsed by parseNotificationJson and are applied on the
 * UI thread by mergeNotifications or removeNotifications. notificationList and notificationMap are
 * kept in step by uuid. Refresh and load-more each pair a SequenceTracker with a 15 s timer, and a
 * new request of a kind goes out only once its tracker reports reset.
 */
package com.lantazo.ringme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import actions.CommunicationProvider;
import actions.PacketListener;
import app.messages.Packet;
import app.messages.SendData;
import app.friends.RequestSender;

public class NotificationActivity extends BaseToolbarActivity implements PacketListener,
		NotificationAdapter.MediaNotificationListener, View.OnClickListener, DialogUtils.DoubleButtonListener {

	/**
	 * Set in onCreate and used by the packet handlers to post list and view work onto the UI
	 * thread.
	 */
	public NotificationActivity activity;
	private NotificationAdapter adapter;
	private ArrayList<NotificationItem> notificationList;
	/**
	 * Index by uuid of the items in notificationList, used to spot duplicates in merges and to
	 * find items to remove.
	 */
	private HashMap<String, NotificationItem> notificationMap = new HashMap<>();

	/**
	 * Mode 0 sends no time cursor, and sendRequest routes it through the load-more tracker, so the
	 * first page shows the loading row.
	 */
	public int modeInitial = 0;
	public int modeRefresh = 1;
	public int modeLoadMore = 2;

	ImageView noDataImage;
	LinearLayoutManager layoutManager;
	SwipeRefreshLayout swipeRefreshLayout;
	Toolbar toolbar42;
	private ImageButton allSeenButton;
	/**
	 * Both bounds are copied from the head and tail of the sorted list after each merge and sent
	 * as the "ut" cursor of refresh and load-more requests.
	 */
	private long newestUpdateTime;
	private long oldestUpdateTime;
	/**
	 * While true, each completed page schedules another fill check, so pages keep loading until
	 * the list reaches past the visible rows or a page fails.
	 */
	private boolean viewNotFilled = true;
	/**
	 * Remembers the last clicked media so a 262 response is used only if it matches; a newer click
	 * replaces it.
	 */
	private String pendingMediaContentId = null;
	private UserRoleDto userRole = new UserRoleDto();

	private SequenceTracker refreshSequence;
	private SequenceTracker loadMoreSequence;
	private CountDownTimer refreshTimeout, loadMoreTimeout;


	RecyclerView recyclerView;

	/**
	 * The same array is passed to both add and remove listener calls, so the registrations stay
	 * paired.
	 */
	private int[] listenedActions = new int[]{111, 195, 113, 112, 262};

	/**
	 * Ids not in the map are skipped. The final mergeNotifications(null) adds nothing but
	 * re-sorts, rebinds the adapter, updates the time bounds and the empty image, and clears
	 * spinners.
	 */
	private void removeNotifications(ArrayList<String> idList) {
		for (String id : idList) {
			if (notificationMap.containsKey(id)) {
				NotificationItem notification = notificationMap.remove(id);
				notificationList.remove(notification);
			}
		}
		mergeNotifications(null);
	}

	private void loadRoleFromIntent(){
		Intent intent = getIntent();
		userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, intent);
	}

	/**
	 * A null input gives an empty profile. On a JSONException the fields set before the failure
	 * stay and the partial profile is still returned.
	 */
	private BasicProfile parseBasicProfile(JSONObject fndDTOObj) {

		BasicProfile profile = new BasicProfile();
		if (fndDTOObj != null) {
			try {
				profile.setUserIdentity(fndDTOObj.getString(ApiKeys.receiverId));
				profile.setUserTableId(fndDTOObj.getLong("utId"));
				profile.setFullName(fndDTOObj.getString(ApiKeys.firstName));
				profile.setProfileType(fndDTOObj.getInt("pType"));

				// Read with a default so a missing key does not fail the parse; it runs last, so a
				// missing required field above skips it.
				String gender = fndDTOObj.optString(ApiKeys.groupRef, "");
				profile.setNotificationOwnerGender(gender);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return profile;
	}

	/**
	 * Builds an action 111 request. Refresh asks from newestUpdateTime with scale "1", load-more
	 * asks from oldestUpdateTime with scale "2", and the initial mode adds neither. Returns the
	 * random packet id so the caller's tracker can match replies, or an empty id if building or
	 * sending throws.
	 */
	private String sendNotificationRequest(int mode, UserRoleDto userRole) {
		try {
			String pakID = SettingsState.getRandromPacketId();
			JSONObject jObj = new JSONObject();

			jObj.put(ApiKeys.action, 111);
			jObj.put(ApiKeys.packageId, pakID);
			jObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			if (mode == modeRefresh) {
				jObj.put("ut", newestUpdateTime);
				jObj.put(ApiKeys.scale, "1");
			} else if (mode == modeLoadMore) {
				jObj.put("ut", oldestUpdateTime);
				jObj.put(ApiKeys.scale, "2");
			}

			RequestSender.addServiceUtidWithRoleCheck(jObj, userRole.getRoleId());
			RequestSender.addServiceUtidWithLiveAppCheck(jObj);

			SendData sendPdata = new SendData(pakID, 111, 5, jObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendPdata);
			return pakID;
		} catch (Exception e) {
			return "";
		}
	}


	/**
	 * Example: with 20 items and last visible position 16, 20 <= 21 so a load-more is asked for.
	 * With 30 items, 30 > 21 clears viewNotFilled and stops the automatic chaining. A call not
	 * from scrolling does nothing once the view is filled.
	 */
	private void requestMoreIfNeeded(boolean isFromScroll) {
		ShareHelper.debugLog("NotificationActivity", "sendRequestForMore isFromScroll " + isFromScroll + " isViewNotFilled " + viewNotFilled);
		if (isFromScroll || viewNotFilled) {

			if (notificationList.size() <= layoutManager.findLastVisibleItemPosition() + 5) {
				// No load-more is sent while the list holds fewer than two items.
				if (notificationList.size() > 1) {
					sendRequest(modeLoadMore);
				}
			} else {
				ShareHelper.debugLog("NotificationActivity", "sendRequestForMore else ");
				viewNotFilled = false;
			}
		}

	}

	/**
	 * Refresh uses refreshSequence; every other mode, including modeInitial, uses loadMoreSequence
	 * and adds a loading row. If replies don't complete the tracker first, the timer's onFinish
	 * resets it after 15 s so a later request can be sent.
	 */
	private void sendRequest(int mode) {
		ShareHelper.debugLog("NotificationActivity", "sendRequestWork " + mode);
		if (mode == modeRefresh) {

			if (refreshSequence.isPackedIdReseted()) {
				ShareHelper.debugLog("NotificationActivity", "sendRequestWork s " + mode);
				String pakId = sendNotificationRequest(mode, userRole);
				refreshSequence.setPacketId(pakId);
				refreshTimeout.start();

			}
		} else {
			if (loadMoreSequence.isPackedIdReseted()) {

				ShareHelper.debugLog("NotificationActivity", "sendRequestWork s " + mode);
				String pakId = sendNotificationRequest(mode, userRole);
				loadMoreSequence.setPacketId(pakId);
				if (mode != modeRefresh) {
					adapter.addLoadingView();
				}

				loadMoreTimeout.start();
			}
		}

	}

	/**
	 * A tracker is reset and its timer cancelled only once every sequence part of its packet has
	 * arrived, which frees it for the next request. The spinner and loading row are cleared on
	 * every call, even for a partial reply. Items whose uuid is known replace the old entry in
	 * place; new ones are appended. The map is then updated.
	 */
	private void mergeNotifications(ArrayList<NotificationItem> newItems) {

		if (loadMoreSequence.checkIfAllSequenceAvailableWithPackedId()) {
			loadMoreSequence.resetSequencesWithPacketId();
			loadMoreTimeout.cancel();
		}
		if (refreshSequence.checkIfAllSequenceAvailableWithPackedId()) {
			refreshSequence.resetSequencesWithPacketId();
			refreshTimeout.cancel();
		}

		swipeRefreshLayout.setRefreshing(false);
		adapter.removeLoadingView();

		if (newItems != null) {
			for (NotificationItem item : newItems) {
				if (notificationMap.containsKey(item.getUuIdString())) {
					for (int i = 0; i < notificationList.size(); i++) {
						if (notificationList.get(i).getUuIdString().equalsIgnoreCase(item.getUuIdString())) {
							notificationList.set(i, item);
							break;
						}
					}
				} else {
					notificationList.add(item);
				}
				notificationMap.put(item.getUuIdString(), item);
			}
		}

		// Sorting newest first puts the newest item at index 0 and the oldest last, which the
		// bound reads below depend on.
		Collections.sort(notificationList, new UpdateTimeComparator());
		adapter.setNotificationArrayList(notificationList);
		adapter.notifyDataSetChanged();

		ShareHelper.errorLog("NotificationActivity sender", "Notify hoise " + notificationList.size());

		int newsfeedsSize = notificationList.size();

		if (newsfeedsSize > 0) {
			// Example: sorted times 900, 700, 300 give newest 900 and oldest 300, so a refresh
			// asks from 900 and a load-more from 300.
			newestUpdateTime = notificationList.get(0).getUpdateTime();
			oldestUpdateTime = notificationList.get(newsfeedsSize - 1).getUpdateTime();
			noDataImage.setVisibility(View.GONE);
		} else {
			noDataImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the role as an intent extra; onCreate loads the role from the intent before the
	 * adapter and the first request use it.
	 */
	public static void startNotificationActivity(Context context, UserRoleDto userRoleDto) {
		Intent intent = new Intent(context, NotificationActivity.class);
		intent.putExtra("extRoleDto", userRoleDto);
		context.startActivity(intent);
	}

	/**
	 * The dialog reports back to this activity through onLeftButtonClick and onRightButtonClick.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notification_all_seen_btn){
			DialogUtils.showDialogWithDoubleBtn(NotificationActivity.this,
					getString(R.string.all_seen_notification_caption),
					getString(R.string.all_seen_notification_msg), getString(R.string.cancel),
					getString(R.string.yes),
					NotificationActivity.this, true);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);

		// Must run before the adapter is built and before the first request, since both read
		// userRole.
		loadRoleFromIntent();

		toolbar42 = setupCustomActionBar(this,
				getString(R.string.g_settings_notification), true);
		allSeenButton = toolbar42.findViewById(R.id.notification_all_seen_btn);
		allSeenButton.setVisibility(View.VISIBLE);
		allSeenButton.setOnClickListener(this);

		// Paired with the removal in onDestroy.
		PacketQueueProcessor.getInstance().addActionReceiveListener
				(listenedActions, this);

		activity = this;
		notificationList = new ArrayList<>();

		swipeRefreshLayout = findViewById(R.id.notificationList);
		swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
		noDataImage = findViewById(R.id.noDataYet);

		recyclerView = findViewById(R.id.refreshLayout);

		layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

		recyclerView.setLayoutManager(layoutManager);

		adapter = new NotificationAdapter(notificationList, activity, this, userRole);
		recyclerView.setAdapter(adapter);
		registerForContextMenu(recyclerView);

		// Starts true so the first page triggers the automatic fill check.
		viewNotFilled = true;
		loadMoreSequence = new SequenceTracker();
		// A 15 s limit per load-more; ticks are ignored. On expiry the loading row is removed and
		// the tracker reset so scrolling can ask again.
		loadMoreTimeout = new CountDownTimer(15000, 5000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				adapter.removeLoadingView();
				loadMoreSequence.resetSequencesWithPacketId();
			}
		};

		refreshSequence = new SequenceTracker();
		// The same 15 s limit for refresh; on expiry it stops the spinner and resets the tracker.
		refreshTimeout = new CountDownTimer(15000, 5000) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {
				swipeRefreshLayout.setRefreshing(false);
				refreshSequence.resetSequencesWithPacketId();
			}
		};

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendRequest(modeRefresh);
			}
		});




		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fires on every scroll state change; passing true bypasses the viewNotFilled
				// check.
				requestMoreIfNeeded(true);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		// Mode 0 goes through the load-more path with no time cursor.
		sendRequest(modeInitial);
	}

	@Override
	public void onDestroy() {

		PacketQueueProcessor.getInstance(). removeActionReceiveListener
				(listenedActions, this);

		super.onDestroy();
	}

	@Override
	public void onMediaNotificationClicked(String mediaContentId, long mediaUserTableId) {

		// The 262 response handled in onReceivedMessage opens the player only if its content id
		// still equals this one.
		pendingMediaContentId = mediaContentId;
		MediaRequests.sendMediaContentDetailsRequest("NotificationActivity", mediaContentId, mediaUserTableId,
				userRole.getRoleId());
	}

	@Override
	public void onLocalDataReceived(int packetId, Object object) {

	}

	@Override
	public void onReceivedMessage(Packet packet) {

		ShareHelper.errorLog("NotificationActivity", packet.getJsonObject().toString() + " " + packet.getAction());

		try {

			JSONObject data = packet.getJsonObject();
			int action = packet.getAction();

			switch (action) {
				// notifications removed on the server
				case 112: {
					// Ids are copied here, and the removal is posted to the UI thread because it
					// changes the list and the adapter.
					if (data.getBoolean(ApiKeys.success)) {
						JSONArray idListArray = data.getJSONArray(ApiKeys.notificationIdList);
						final ArrayList<String> idList = new ArrayList<>();
						for (int i = 0; i < idListArray.length(); i++) {
							idList.add(idListArray.getString(i));
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeNotifications(idList);
							}
						});
					}

					break;
				}

				// notification list page
				case 111:

					if (data.getBoolean(ApiKeys.success)) {

						final ArrayList<NotificationItem> tempNotList = new ArrayList<>();

						JSONArray arr = data.getJSONArray("nList");
						// A reply without a sequence counts as one part of one. Both trackers get
						// the part together with the client packet id, so each can match it to its
						// own request.
						String sequence = data.optString(ApiKeys.sequence, "1/1");

						loadMoreSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
						refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							tempNotList.add(parseNotificationJson(obj));
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mergeNotifications(tempNotList);

								// Only when no load-more is pending and the view is not yet
								// filled, a fill check runs 1 s later, chaining pages until the
								// screen is covered.
								if (loadMoreSequence.isPackedIdReseted() && viewNotFilled) {
									recyclerView.postDelayed(new Runnable() {
										@Override
										public void run() {
											requestMoreIfNeeded(false);
										}
									}, 1000);
								}
							}
						});

					}else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed page stops the chaining and clears the spinners; the
								// trackers are left for their timers to reset.
								viewNotFilled = false;
								swipeRefreshLayout.setRefreshing(false);
								if (adapter != null) {
									adapter.removeLoadingView();
								}
								if (notificationList.size() > 0) {
									noDataImage.setVisibility(View.GONE);
								} else {
									noDataImage.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					break;
				// all notifications marked as seen
				case 195:
					if (data.getBoolean(ApiKeys.success)) {
						// Only a reply with no id list marks every item seen; a reply that carries
						// one changes nothing here.
						if (!data.has(ApiKeys.notificationIdList)) {
							for (NotificationItem item : notificationList) {
								item.setSeen(true);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
					break;
				// single notification added or updated
				case 113:
					// On failure an empty list is still merged, which still clears the spinners
					// and may complete a tracker.
					final ArrayList<NotificationItem> tempNotList = new ArrayList<>();
					if(data.getBoolean(ApiKeys.success)) {
						tempNotList.add(parseNotificationJson(data));
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mergeNotifications(tempNotList);
						}
					});
					break;
				// media content details for a clicked notification
				case 262: {

					if (data.getBoolean(ApiKeys.success)) {

						ShareHelper.errorLog("NotificationActivity", "response aise");
						String mediaContentId = data.getString("cntntId");
						if (pendingMediaContentId != null && pendingMediaContentId.equals(mediaContentId)) {

							// Cleared before opening so the same response seen again does not
							// start the player a second time.
							pendingMediaContentId = null;
							JSONObject mediaJson = data.getJSONObject("mdaCntntDTO");
							MediaDTO mediaContentDTO = MediaRequests.processMediaContentJSON(mediaJson);
							mediaContentDTO.setMediaId(mediaContentId);
							ArrayList<MediaDTO> mediaDTOList = new ArrayList<>();
							mediaDTOList.add(mediaContentDTO);
							RingExoPlayerActivity.startPlayer(11, this, mediaContentDTO.getUtid(), "", mediaDTOList, 0, 0, 0, mediaContentDTO.getMediaPrivacy(), userRole, "");
						}
					}
					break;
				}
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onLeftButtonClick(View view) {

	}

	@Override
	public void onRightButtonClick(View view) {
		if (NetworkUtils.isConnectedToInternet(NotificationActivity.this)) {
			// Sends a null id list; the 195 handler marks all items seen only when the reply
			// carries no id list.
			RequestSender.sendNotificationChangeStatus(null, userRole.getRoleId());
		}else {
			Toast.makeText(NotificationActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * uuid, ut, notification type, activity id, message type and loc are required; the other
	 * fields are read only when present. On a JSONException the fields set so far stay and the
	 * item is still returned; the outer catch swallows anything else. "ut" fills both time fields:
	 * the comparator sorts by the view copy, while the time bounds read getUpdateTime.
	 */
	public NotificationItem parseNotificationJson(JSONObject jobj) {

		NotificationItem notificationitem = new NotificationItem(NotificationAdapter.TYPE_ITEM);
		try {
			try {
				notificationitem.setUuIdString(jobj.getString("uuid"));
				notificationitem.setUpdateTime(jobj.getLong("ut"));
				notificationitem.setupdateTime_toshowinview(jobj.getLong("ut"));
				notificationitem.setNotificationType(jobj.getInt(ApiKeys.notification));
				notificationitem.setActivityId(jobj.getLong(ApiKeys.accountId));
				notificationitem.setMessageType(jobj.getInt(ApiKeys.messageType));

				if (jobj.has("cntntId")) {
					notificationitem.setContentID(jobj.getString("cntntId"));
				}

				if (jobj.has("imgId")) {
					notificationitem.setImageId(jobj.getString("imgId"));
				}

				if (jobj.has(ApiKeys.commentId)) {
					notificationitem.setCommentId(jobj.getString(ApiKeys.commentId));
				}

				if (jobj.has(ApiKeys.newsFeedId)) {
					notificationitem.setNewsfeedId(jobj.getString(ApiKeys.newsFeedId));
				}

				notificationitem.setLoc(jobj.getInt("loc"));

				if (jobj.has("isSeen")) {
					notificationitem.setSeen(jobj.getBoolean("isSeen"));
				}
				if (jobj.has("fndDTO")) {
					notificationitem.setFrndDto(parseBasicProfile(jobj.getJSONObject("fndDTO")));
				}

				if(jobj.has("cntntOnrId")){
					notificationitem.setContntOnrID(jobj.getLong("cntntOnrId"));
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Throwable th) {
		}
		return notificationitem;

	}

	// Orders notifications newest first
	public class UpdateTimeComparator implements Comparator<NotificationItem> {
		public UpdateTimeComparator() {
		}

		/**
		 * Descending order by view time, using comparisons rather than subtraction. Example: left
		 * 500 and right 800 returns 1, so right comes first.
		 */
		public int compare(NotificationItem left, NotificationItem right) {
			if (right.getUpdateTime_toshowinview() > left.getUpdateTime_toshowinview()) {
				return 1;
			} else if (right.getUpdateTime_toshowinview() < left.getUpdateTime_toshowinview()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
