/*
 * Shows a person's or a page's profile screen: a header object sits on top of that owner's feed,
 * in the RecyclerView set up by the base class, and the toolbar turns solid once the list scrolls
 * far enough. init is called from onCreateView; it reads the launch arguments, registers for the
 * listened actions, builds the views, header and feed, then applies any short profile JSON it was
 * given. Server packets reach onReceivedMessage, which filters each one by friendUtId and posts
 * view work through activity.runOnUiThread; actions it does not handle go to the base class. The
 * listener added in init is removed in onDestroyView and added again on each later onResume.
 */
package com.lantazo.ring.profile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.header.PageLiveStreamHeader;
import com.lantazo.ring.profile.ui.header.ProfileHeader;
import com.lantazo.ring.profile.ui.header.ProfileHeaderBase;
import com.lantazo.ring.profile.ui.header.ProfileHeaderPage;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;

import app.chat.ChatUtils;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.lib.page.listener.DownloadMediaEventProvider;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back and cover buttons, and as the ProfileDetailsListener the
 * header reports to once it has loaded profile details.
 */
public class FriendProfileFragment extends FeedFragmentBase implements View.OnClickListener,
		ProfileDetailsListener {

	/** Sent as "WHICH_ACTIVITY" to the screens this profile opens. */
	public static final int ACTIVITY_ID = 1;

	/**
	 * eventType, lotteryId and packageId come from the launch arguments, default to 0, and are
	 * only handed to ProfileHeaderPage.
	 */
	private int eventType;
	private long lotteryId;
	private long packageId;
	/**
	 * Optional profile JSON from the launch arguments; init runs it through processProfileJson
	 * before initUI, so the name and feed request can start without waiting for a server reply.
	 */
	public String shortDetailsJson;
	public static String FRIEND_ID_KEY = "friendId";
	public static String UT_ID_KEY = "utId";
	public static int pageSize = 2;
	public View toolbarProfile;
	public View profileContentView;
	private ImageView editCoverPhoto;
	public TextView nameText;
	private ImageView backButton;
	private ImageView presenceStatusIcon;
	private TextView presenceStatusText;
	private View toolbarBackground;
	/**
	 * Header chosen in initFeedAndHeader; onPause, onResume and onDestroyView forward to it, and
	 * several handlers read its profile, which can still be null.
	 */
	public ProfileHeaderBase profileDataSource;
	/**
	 * Cleared in onPause and set in onResume; openFriendProfile does nothing while it is false.
	 */
	private boolean isActive = true;
	private String TAG = "ProfileFragment";
	/**
	 * Identity string; it stays null when the argument is missing, and handleProfileResponse or a
	 * name update can fill it in later.
	 */
	private String friendId = "";
	/**
	 * Numeric id of the profile owner; almost every packet handler drops responses whose id
	 * differs from it.
	 */
	private long friendUtId;
	/**
	 * Type 1 is handled as a personal profile (presence, online status); every other value is
	 * handled as a page.
	 */
	private int profileType;
	/**
	 * Written by sendProperFeedRequest: false only when the viewed profile is the signed-in user,
	 * and action 25 is only applied in that case.
	 */
	private boolean isFriendFeed = true;
	/**
	 * Pixel height of the theme's action bar, or 0 if the theme does not define it; passed to
	 * AlphaListener.getMarginToShowBg.
	 */
	private int actionBarHeight;
	private UserRoleDto userRole = new UserRoleDto();
	private int responseCode;
	/**
	 * Stays false until the first onResume, so that onResume does not register the listener a
	 * second time on top of the registration done in init.
	 */
	private boolean wasResumed = false;
	/**
	 * Created only for non-personal profiles; sendProperFeedRequest resumes it on refresh
	 * requests.
	 */
	PageLiveStreamHeader profileStatusPoller;
	private AlphaListener alphaListener;
	/**
	 * The same array is passed to PacketQueueProcessor for adding and removing this listener, so
	 * both calls must keep using this field.
	 */
	private int[] listenedActions = {129, 4, 127, 94, 177, 377, 199, 110, 204, 391, 328, 329, 128, 25, 95, 21, 2042};

	/**
	 * Last mood value from action 199; mood 2 replaces the presence text with do-not-disturb.
	 */
	private int moodStatus = 0;


	/**
	 * Chooses the cover-button role. When viewing yourself it is shown with the own-profile icon
	 * and opens settings; for pages and types 3, 5, 40 and 6 it becomes a 35dp button with 2dp
	 * padding that opens block/report; otherwise it is hidden. onClick tests the same conditions
	 * in the same order, so both must change together. rootView must already be inflated.
	 */
	private void initViews() {
		editCoverPhoto = rootView.findViewById(R.id.edit_cover_photo);
		if (UserHelper.getInstance(App.getContext()).isMySelf(friendUtId)) {
			editCoverPhoto.setImageResource(2131232819);
			editCoverPhoto.setBackgroundResource(R.drawable.trns_white_selector);
			editCoverPhoto.setVisibility(View.VISIBLE);
		} else if (BasicProfile.isServiceTypePage(profileType)
				|| profileType == 3
				|| profileType == 5
				|| profileType == 40
				|| profileType == 6) {
			int padding = AppUtils.dpToPx(2);
			editCoverPhoto.getLayoutParams().width = AppUtils.dpToPx(35);
			editCoverPhoto.getLayoutParams().height = AppUtils.dpToPx(35);
			editCoverPhoto.setPadding(padding, padding, padding, padding);
			editCoverPhoto.setImageResource(2131232781);
			editCoverPhoto.setBackgroundResource(R.drawable.trns_white_selector);
			editCoverPhoto.setVisibility(View.VISIBLE);
		} else {
			editCoverPhoto.setVisibility(View.GONE);
		}
		// setToolbarVisibility and setPresenceText use these views directly, so they must be found
		// before the first scroll or packet.
		toolbarProfile = rootView.findViewById(R.id.toolbarprofile);
		nameText = rootView.findViewById(R.id.friendName);
		presenceStatusText = rootView.findViewById(R.id.presence_status_tv);
		presenceStatusIcon = rootView.findViewById(R.id.presence_status);
		toolbarBackground = rootView.findViewById(R.id.toolbar_bg);
		backButton = rootView.findViewById(R.id.tb_back_btn);
	}

	/**
	 * Refreshes the reflection colour through ProfileMenuHelper and, when a profile is given,
	 * writes its name into the toolbar; with null only the colour step runs.
	 */
	private void applyProfileColor(final Profile pr) {
		ProfileMenuHelper.changeReflectionColor(activity);
		if (pr != null) {
			pr.getProfileColor();
			setProfileName(pr);
		}
	}

	/**
	 * Throws JSONException if the success flag or the details object is missing;
	 * processProfileJson and action 204 catch it. The profile is only applied when its user table
	 * id equals friendUtId, yet success is still returned true for another user's details. A match
	 * requests online status for a personal profile, starts the first feed page from the minimum
	 * pivot, and records the identity so showRingIdLiveId can display it.
	 */
	private boolean handleProfileResponse(JSONObject jObject) throws JSONException {
		boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
		if (success) {
			JSONObject pr = jObject.getJSONObject(ApiKeys.PROFILE_DETAILS);
			Profile p = Profile.getProfileFromJsonObject(TAG, pr);
			if (p != null && friendUtId == p.getUserTableId()) {
				applyProfileColor(p);
				if (profileType == 1) {
					RequestSender.sendFriendOnlineOfflineStatus(friendUtId, profileType);
				}
				sendProperFeedRequest(FeedPivot.getMinPivot(), 2);
				setFriendUtId(p.getUserTableId());
				setFriendId(p.getUserIdentity());
				showRingIdLiveId();
			}
		}
		return success;
	}

	/**
	 * optInt returns 0 for an absent key, so JSON with no "bv" key takes the block-dialog branch
	 * and never reaches handleProfileResponse. The cast requires the host activity to be
	 * NewProfileRecycle; any failure is logged and false is returned.
	 */
	private boolean processProfileJson(String profileJsonString) {
		try {
			JSONObject jObject = new JSONObject(profileJsonString);
			if (jObject.optInt("bv") == 0) {
				((NewProfileRecycle) getActivity()).showBlockDialog();
				return false;
			} else if (jObject.optInt("mebv") == 0) {
				((NewProfileRecycle) getActivity()).showBlockMeDialog();
				return false;
			}
			return handleProfileResponse(jObject);
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
		return false;
	}

	/**
	 * Needs feedAdapter, so it runs at the end of initFeedAndHeader, after initBase.
	 */
	private void initStatusHelper() {
		if (profileType != 1) {
			profileStatusPoller = new PageLiveStreamHeader(this, friendUtId, feedAdapter, userRole);
		}
	}

	@Override
	public int getFeedPivotType() {
		return 0;
	}

	/**
	 * Only personal profiles have presence; the answer arrives as action 199.
	 */
	private void sendOnlineStatusRequest() {
		if (profileType == 1) {
			RequestSender.sendFriendOnlineOfflineStatus(friendUtId, profileType);
		}
	}

	/**
	 * Both views must already be found by initViews, so init calls this right after it.
	 */
	public void callallclicklistener() {
		backButton.setOnClickListener(this);
		editCoverPhoto.setOnClickListener(this);
	}

	/**
	 * Pages get the first word of the name inside the nameWithPage string; personal profiles get
	 * the ellipsized name plus "'s Profile", formatted left-to-right, so a name X shows as "X's
	 * Profile".
	 */
	private void setProfileName(Profile pr) {
		if (pr.getProfileType() != 1) {
			nameText.setText(activity.getString(R.string.nameWithPage,
					pr.getNameTillFirstSpace()));
		} else {
			nameText.setText(TextViewUtils.getLeftToRightFormattedString(
					activity, pr.getEllipsizedName() + "'s Profile"));
		}
	}

	/**
	 * For pages the block/report sheet only opens once the header has a profile; before that a tap
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.edit_cover_photo:
				if (UserHelper.getInstance(App.getContext()).isMySelf(friendUtId)) {
					startActivity(new Intent(activity,
							SettingsParentActivity.class));
				} else if (BasicProfile.isServiceTypePage(profileType)
						|| profileType == 3
						|| profileType == 5
						|| profileType == 40
						|| profileType == 6) {
					if (profileDataSource.getProfile() != null) {
						ProfileMenuHelper.bottomSheetBlockReportUser(profileDataSource.getProfile(),
								activity, friendUtId);
					}
				}
				break;

			// Closes the screen through ActivityHelper with a left-to-right transition instead of
			// the default back handling.
			case R.id.tb_back_btn:
				ActivityHelper.stopAnim(activity,
						ActivityHelper.TransitionType.LEFT_TO_RIGHT);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.new_profile_layout_v2, null);
		// Same view as rootView, exposed publicly for other classes.
		profileContentView = rootView;
		init();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before releasing the header and poller so no packet handler runs against
		// views being torn down.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActions, this);
		if (profileDataSource != null)

			profileDataSource.onDestroy();
		if (profileStatusPoller != null) {
			profileStatusPoller.onDestroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onLocalDataReceived(int action, Object object) {
		// True means the action is forwarded to the base class; only 6006 clears it, so 6006 is
		// never forwarded, even when it is ignored.
		boolean isDontCall = true;
		try {
			switch (action) {
				case 6006:
					isDontCall = false;
					if (object instanceof HomeFeed) {
						// Work on a new HomeFeed built from the received one, because whoshared is
						// cleared below.
						final HomeFeed fi = new HomeFeed((HomeFeed) object);
						// Ignored while the identity is unknown.
						if (friendId == null) {
							break;
						}

						// Kept only if this profile owns the wall or is the guest writer of the
						// status.
						if (friendUtId != fi.getWallOwner()
								.getUserTableId()) {
							if (!(fi.getGuestWriter() != null
									&& friendUtId == fi.getGuestWriter().getUserTableId())) {
								break;
							}
						}
						if (fi.getWhoshared() != null) {
							ShareHelper.debugLog(TAG, "hf.getWhoshared() not null");
							fi.setWhoshared(null);
							fi.makeDecision();
						}
						// The copy is final so the posted Runnable can read it after this method
						// returns.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateUIAfterAddOrShareStatus(fi);
							}
						});
					}
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}

		if (isDontCall) {
			super.onLocalDataReceived(action, object);
		}
	}

	/**
	 * Order matters. Arguments must be read before initViews and initFeedAndHeader, which depend
	 * on friendUtId and profileType. The header and poller must exist before processProfileJson,
	 * because handleProfileResponse sends a feed request that may resume the poller. getLong
	 * without a default yields 0 when the id is missing, and sendProperFeedRequest then sends
	 * nothing.
	 */
	private void init() {
		PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActions, this);
		wasResumed = false;
		if (getArguments() != null) {
			userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());
			friendId = getArguments().getString(ProfileLauncher.KEY_FRIEND_ID);
			friendUtId = getArguments().getLong(ProfileLauncher.KEY_UT_ID);
			lotteryId = getArguments().getLong(ProfileLauncher.KEY_LTR_ID, 0);
			packageId = getArguments().getLong(ProfileLauncher.KEY_PACKAGE_ID, 0);
			eventType = getArguments().getInt(ProfileLauncher.KEY_EVENT_TYPE, 0);
			profileType = getArguments().getInt(ProfileLauncher.KEY_PROFILE_TYPE);
			shortDetailsJson = getArguments().getString("bundle_extra_short_details_json", null);

			ShareHelper.debugLog(TAG, "getArguments() != null worked :) utId " + friendUtId
					+ " friendId " + friendId + " profileType " + profileType);
		}
		initViews();
		callallclicklistener();
		loadActionBarHeight();
		initFeedAndHeader();
		if (!TextUtils.isEmpty(shortDetailsJson)) {
			processProfileJson(shortDetailsJson);
		}
		initUI();
		showRingIdLiveId();
	}

	/**
	 * Only applies when the header already holds a profile, for example one it loaded itself;
	 * otherwise the name waits for a response.
	 */
	private void initUI() {
		if (profileDataSource != null && profileDataSource.getProfile() != null) {
			applyProfileColor(profileDataSource.getProfile());
		}
	}

	/**
	 * Scroll distance in pixels of the first list child at which the toolbar turns solid; 0 until
	 * AlphaListener supplies it.
	 */
	private int scrollThreshold = 0;

	/**
	 * Once the first item is off screen, the toolbar is always solid. Otherwise, with a threshold
	 * of 200 and the first child's top at -50: 50 < 200, so the toolbar stays hidden and the
	 * listener gets (200-50)/200 = 0.75; at a top of -250 the toolbar shows. While the threshold
	 * is still 0, each scroll at the top hides the toolbar and asks the listener for a threshold
	 * again.
	 */
	private void updateToolbarOnScroll() {
		if (layoutManager.findFirstVisibleItemPosition() > 0) {
			setToolbarVisibility(View.VISIBLE);
		} else if (scrollThreshold > 0) {
			View view = recyclerView.getChildAt(0);
			if (view != null) {
				int top = Math.abs(view.getTop());
				if (top >= scrollThreshold) {
					setToolbarVisibility(View.VISIBLE);
				} else {
					setToolbarVisibility(View.GONE);
					float percent = (scrollThreshold - top)
							/ (float) scrollThreshold;
					if (alphaListener != null) {
						alphaListener.alphaValueChange(percent);
					}
				}
			} else {
				setToolbarVisibility(View.GONE);
			}
		} else {
			setToolbarVisibility(View.GONE);
			if (alphaListener != null) {
				scrollThreshold = alphaListener.getMarginToShowBg(actionBarHeight);
			}
		}
	}

	/**
	 * Requires a success flag and a "utId" equal to friendUtId (optLong gives 0 when absent). It
	 * then opens the main profile with type 1 and finishes this activity. Any exception is
	 * swallowed, so a malformed reply just leaves the screen as it is.
	 */
	private void openMainProfileOnMatch(final JSONObject jObject) {
		try {
			boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
			long utId = jObject.optLong("utId", 0);
			if (success && utId == friendUtId) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProfileLauncher.startMainProfile(activity, friendUtId, 1);
						activity.finish();
					}
				});
			}
		} catch (Exception ignored) {
		}
	}

	// Only reacts while the fragment is active
	private void openFriendProfile(final JSONObject jObject) {
		// The friend must also be found through UserHelper.getFriendProfile; otherwise nothing
		// opens, even on a matching success.
		if (isActive) {
			try {
				final boolean success = jObject.getBoolean(ApiKeys.SUCCESS);
				final long utID = jObject.optLong("utId", 0);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success && utID == friendUtId) {
							final Profile friend = UserHelper.getInstance(activity)
									.getFriendProfile(utID);
							if (friend != null) {
								ProfileLauncher.startMainProfile(
										activity,
										friend.getUserTableId(),
										friend.getUserIdentity(),
										1);
								activity.finish();
							}
						}
					}
				});
			} catch (JSONException e) {
				ShareHelper.printStackTrace(TAG, e);
			}
		}
	}

	/**
	 * Leaves actionBarHeight at 0 when the theme does not resolve actionBarSize.
	 */
	private void loadActionBarHeight() {
		TypedValue typedValue = new TypedValue();
		if (activity.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					typedValue.data, getResources().getDisplayMetrics());
		}
	}

	/**
	 * initBase must run first because it supplies feedAdapter and recyclerView, which the header
	 * and scroll listener use. The host activity must implement DownloadMediaEventProvider or the
	 * cast fails. In the RingId Live app type every profile gets a ProfileHeaderPage; in other app
	 * types only type 1 gets the plain ProfileHeader.
	 */
	private void initFeedAndHeader() {
		initBase(this.TAG, this, R.id.swipeTorefresh, R.id.rvfeedList,
				((DownloadMediaEventProvider) activity)
						.getSimpleDownloadMediaEventListener(), friendUtId,
				false, false);
		if (AppUtils.isAppTypeRingIdLive()) {
			profileDataSource = new ProfileHeaderPage(this, friendId, friendUtId,
					profileType, feedAdapter, userRole, this);
			((ProfileHeaderPage) profileDataSource).setLotteryId(lotteryId);
			((ProfileHeaderPage) profileDataSource).setEventType(eventType);
			((ProfileHeaderPage) profileDataSource).setPackageId(packageId);
		} else if (profileType != 1) {
			ProfileHeaderPage profileHeader = new ProfileHeaderPage(this, friendId, friendUtId,
					profileType, feedAdapter, userRole, this);
			profileHeader.setLotteryId(lotteryId);
			profileHeader.setEventType(eventType);
			profileHeader.setPackageId(packageId);
			profileDataSource = profileHeader;
		} else {
			profileDataSource = new ProfileHeader(this, friendId, friendUtId,
					feedAdapter, userRole, this);
		}
		removeItemDecorator();
		// Every scroll step re-evaluates toolbar visibility and the fade ratio.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				updateToolbarOnScroll();
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		initStatusHelper();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's home item behaves like the back key.
			case android.R.id.home:
				activity.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		isActive = false;
		if (profileDataSource != null) {
			profileDataSource.onPause();
		}
		super.onPause();
	}

	@Override
	public void onProfileDetailsReceived(Profile profile) {
		ShareHelper.debugLog(TAG, "onProfileDetailsReceived worked "
				+ profile.getUserTableId() + " " + profile.getUserIdentity()
				+ " " + profile.getFullName() + " " + profile.getProfileType());
		sendOnlineStatusRequest();
	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		boolean isCallSuper = true;
		try {
			final JSONObject json = packet.getJsonObject();
			int action = packet.getAction();
			ShareHelper.errorLog(TAG, " <action> " + action + " JsonObject : " + json);

			switch (action) {
				// Applied only when viewing yourself (isFriendFeed false), for a role-matching
				// successful response.
				case 25:
					isCallSuper = false;
					try {
						boolean success = json.getBoolean(ApiKeys.SUCCESS);
						if (UserRoleLoader.shouldHandleResponse(friendUtId, json) && success) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!isFriendFeed) {
										handleFirstNameResponse(json, packet);
									}
								}
							});
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;
				// Friend feed page. On failure the refresh or footer sequence whose packet id
				// matches is marked failed; rc 18 shows the no-more footer and stops, and other
				// failures hide the footers and toast "mg" if the sender is this friend. On
				// success, a "wOnrId" different from friendUtId drops the page, and a missing one
				// throws and is logged.
				case 110: {
					isCallSuper = false;
					try {
						final ArrayList<HomeFeed> feeds = new ArrayList<>();
						boolean success = json.getBoolean(ApiKeys.SUCCESS);
						if (!success) {
							if (packet.getClientPacketID()
									.equals(refreshSequence.getPacketId())) {
								refreshSequence.setSuccessFalse();
							}

							if (json.has("rc")
									&& json.getInt("rc") == 18) {
								if (json.has(ApiKeys.SENDER_ID)) {
									json.getString(ApiKeys.SENDER_ID);
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											showNoMoreFeedFooter();
											callOnrefreshComplete();

										} catch (Exception ignored) {
										}
									}
								});
								break;
							}
							if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
								footerSequence.setSuccessFalse();
							}
							final String txt = json.has("mg") ? json.getString("mg") : "";
							final String senderId = json.has(ApiKeys.SENDER_ID) ? json.getString(ApiKeys.SENDER_ID) : "";
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										hideAllFooter();
										callOnrefreshComplete();

										if (senderId.equalsIgnoreCase(friendId)) {
											if (txt.length() > 0) {
												FriendProfileFragment.this.toast(txt);
											}
										}
									} catch (Exception ignored) {
									}
								}
							});
							break;
						}
						long userUID = json.getLong("wOnrId");
						if (userUID != friendUtId) {
							break;
						}
						// Sequence 1 is a pull-to-refresh page; any other value, including the
						// default 2, is a footer (next page) load.
						final int sequenceType = json.optInt(ApiKeys.SEQUENCE_TYPE, 2);
						if (!TextUtils.isEmpty(json.optString(ApiKeys.KEY_PACKET_ID, ""))) {
							JSONArray jarr = json.getJSONArray(ApiKeys.NEWSFEED_LIST);
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject a = jarr.getJSONObject(i);
								HomeFeed hf = FeedParser.getFeedFromJson(
										TAG, a);
								UUID statusUUID = null;
								if (hf != null) {
									statusUUID = hf.getStUUID();
									// For a shared item the pivot is the first sharer's status
									// UUID rather than the item's own, so paging continues from
									// the shared entry.
									if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
										statusUUID = hf.getWhoshared().get(0).getStUUID();
									}
									feeds.add(hf);
								} else {
									// Items that fail to parse still move the pivot forward
									// through their status id, so the next request does not fetch
									// them again.
									statusUUID = FeedParser.getStatusIdOnlyFromJson(TAG, a);
									ShareHelper.debugLog(TAG, "onRec hf = null | statusUUID " + statusUUID);
								}
								if (statusUUID != null) { // this will set fallback pivot for next request
									setFallBackFeedPivot(statusUUID);
								}
							}
							// Without "npuuid" the sequence is still closed with 0L, so the
							// refresh or footer state is not left waiting.
							if (json.has("npuuid")) {
								UUID nextPageFeedUUID = UUID.fromString(json
										.getString("npuuid"));
								String server_pckt_id = json.getString(ApiKeys.FRAGMENT_SEQUENCE);
								if (sequenceType == 1) {
									refreshSequence.processSequenceWithPacketId(
											packet.getClientPacketID(), server_pckt_id,
											nextPageFeedUUID);
								} else {
									footerSequence.processSequenceWithPacketId(
											packet.getClientPacketID(), server_pckt_id,
											nextPageFeedUUID);
								}
							} else {
								ShareHelper.errorLog(TAG, "missing npuuid at action " + action);
								if (sequenceType == 1) {
									refreshSequence.processSequenceWithPacketId(
											packet.getClientPacketID(),
											json.getString(ApiKeys.FRAGMENT_SEQUENCE), 0L);
								} else {
									footerSequence.processSequenceWithPacketId(
											packet.getClientPacketID(),
											json.getString(ApiKeys.FRAGMENT_SEQUENCE), 0L);
								}
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										callOnrefreshComplete();
										hideAllFooter();
										FriendProfileFragment.this.updateUI(feeds, sequenceType);
									} catch (Exception e) {
										ShareHelper.printStackTrace(TAG, e);
									}
								}
							});

						}
						// rc 18 on a footer page means the feed has no more items; it is checked
						// even when the page carried no packet id.
						if (json.has("rc")
								&& json.getInt("rc") == 18
								&& sequenceType == 2) {
							updateUIOnNoMoreData();
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;
				}
				// Presence reply, used only for a personal profile whose "futId" matches. Mood and
				// device are optional; lastOnlineTime is formatted here, before the UI post reads
				// it.
				case 199:
					isCallSuper = false;
					try {
						if (json.getBoolean(ApiKeys.SUCCESS)) {
							long futId = json.optLong("futId");
							if (friendUtId == futId
									&& profileType == 1) {
								final String status = json.getString(ApiKeys.PRESENCE);
								String deviceType = "";
								if (json.has("mood")) {
									moodStatus = json.getInt("mood");
								}
								if (json.has(ApiKeys.DEVICE)) {
									deviceType = json.getString(ApiKeys.DEVICE);
								}
								ShareHelper.debugLog(TAG, "My Status & deveice type : "
										+ status + " " + deviceType);
								final String device = deviceType;
								final long serverTime = json.optLong(ApiKeys.LAST_ONLINE_TIME);
								lastOnlineTime = ChatUtils.getLastONlineTime(serverTime);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Mood 2 takes priority over any presence value.
										if (moodStatus == 2) {
											setPresenceText(activity.getResources().getString(R.string.doNotdisturb));
											presenceStatusIcon.setVisibility(View.VISIBLE);
											presenceStatusIcon.setImageResource(2131231586);
										} else if (status.equals(SettingsState.defaultPageSize + "")) {
											setPresenceText(activity.getResources().getString(R.string.online));
											presenceStatusIcon.setVisibility(View.VISIBLE);
											if (presenceStatusIcon != null) {
												if (device.equals("1")) {
													presenceStatusIcon.setImageResource(2131231567);
												} else if (device.equals("2")) {
													presenceStatusIcon.setImageResource(2131230921);
												} else if (device.equals("3")) {
													presenceStatusIcon.setImageResource(2131230928);
												} else if (device.equals("4")) {
													presenceStatusIcon.setImageResource(2131233553);
												} else if (device.equals("5")) {
													presenceStatusIcon.setImageResource(2131233533);
												} else if (device.equals("6")) {
													presenceStatusIcon.setImageResource(2131230946);
												}
											}
										} else if (status == "3 ") {
											setPresenceText(lastOnlineTime);
											presenceStatusIcon.setVisibility(View.GONE);
											presenceStatusIcon.setImageResource(2131230946);
										} else {
											setPresenceText(lastOnlineTime);
											presenceStatusIcon.setVisibility(View.GONE);
											presenceStatusIcon.setImageResource(2131230946);
										}
									}
								});
							}
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;

				// A single new status is inserted with sequence 1 only when this profile owns the
				// wall or is its guest writer.
				case 177:
					isCallSuper = false;
					try {
						boolean success = json.getBoolean(ApiKeys.SUCCESS);
						if (success) {
							HomeFeed hf = FeedParser.getFeedFromJsonAddStatusType1(
									TAG, json);
							final ArrayList<HomeFeed> feeds = new ArrayList<>();
							if (hf != null && (friendUtId == hf.getWallOwner()
									.getUserTableId() || hf.getGuestWriter() != null && friendUtId == hf.getGuestWriter().getUserTableId())) {
								feeds.add(hf);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										FriendProfileFragment.this.updateUI(feeds, 1);
									}
								});
							}
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;
				// Runs entirely on the UI thread because handleProfileResponse updates views.
				// Unlike processProfileJson, the details are still applied after a block dialog is
				// shown.
				case 204: {
					isCallSuper = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (json.optInt("bv") == 0) {
									((NewProfileRecycle) getActivity()).showBlockDialog();
								} else if (json.optInt("mebv") == 0) {
									((NewProfileRecycle) getActivity()).showBlockMeDialog();
								}
								handleProfileResponse(json);
							} catch (Exception e) {
								ShareHelper.printStackTrace(TAG, e);
							}
						}
					});
				}
				break;

				// Edited status: same owner and guest-writer filter as 177, merged through
				// updateUI with sequence 1.
				case 377:
				case 391: {
					isCallSuper = false;
					try {
						boolean success = json.getBoolean(ApiKeys.SUCCESS);
						if (success) {
							HomeFeed hff = FeedParser.getFeedFromJsonUpdate(
									TAG, json);
							final ArrayList<HomeFeed> feeds = new ArrayList<>();
							if (hff != null && (friendUtId == hff.getWallOwner()
									.getUserTableId() || hff.getGuestWriter() != null && friendUtId == hff.getGuestWriter().getUserTableId())) {
								feeds.add(hff);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										FriendProfileFragment.this.updateUI(feeds, 1);
									}
								});
							}
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;
				}
				// Own-feed page. Responses whose "svcutId" fails the role check are dropped first,
				// and success is only applied when viewing yourself. Paging, pivots and the rc 18
				// end marker work as in action 110, but failures show no toast.
				case 94: {
					isCallSuper = false;
					try {
						final ArrayList<HomeFeed> feeds = new ArrayList<>();
						boolean success = json.getBoolean(ApiKeys.SUCCESS);
						long serviceUtId = json.optLong("svcutId", 0);
						if (!UserRoleLoader.shouldHandleResponse(userRole.getRoleId(),
								serviceUtId)) {
							break;
						}
						if (success) {
							if (UserHelper.getInstance(activity).isMySelf(friendUtId)) {
								int sequence = json.optInt(ApiKeys.SEQUENCE_TYPE,
										2);

								if (!TextUtils.isEmpty(json.optString(ApiKeys.KEY_PACKET_ID,
										""))) {
									JSONArray feedArr = json
											.getJSONArray(ApiKeys.NEWSFEED_LIST);
									for (int i = 0; i < feedArr.length(); i++) {
										JSONObject a = feedArr.getJSONObject(i);
										HomeFeed hf = FeedParser.getFeedFromJson(TAG, a);
										UUID statusUUID = null;
										if (hf != null) {
											statusUUID = hf.getStUUID();
											if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
												statusUUID = hf.getWhoshared().get(0).getStUUID();
											}
											feeds.add(hf);
										} else {
											statusUUID = FeedParser.getStatusIdOnlyFromJson(TAG, a);
											ShareHelper.debugLog(TAG, "onRec hf = null | statusUUID " + statusUUID);
										}
										if (statusUUID != null) { // this will set fallback pivot for next request
											setFallBackFeedPivot(statusUUID);
										}
									}
									if (json.has("npuuid")) {
										UUID nextPageFeedUUID = UUID.fromString(json
												.getString("npuuid"));
										String server_pckt_id = json.getString(ApiKeys.FRAGMENT_SEQUENCE);
										if (sequence == 1) {
											refreshSequence.processSequenceWithPacketId(
													packet.getClientPacketID(),
													server_pckt_id,
													nextPageFeedUUID);
										} else {
											footerSequence.processSequenceWithPacketId(
													packet.getClientPacketID(),
													server_pckt_id,
													nextPageFeedUUID);
										}
									} else {
										ShareHelper.errorLog(TAG, "missing npuuid at action " + action);
										if (sequence == 1) {
											refreshSequence.processSequenceWithPacketId(
													packet.getClientPacketID(),
													json.getString(ApiKeys.FRAGMENT_SEQUENCE), 0L);
										} else {
											footerSequence.processSequenceWithPacketId(
													packet.getClientPacketID(),
													json.getString(ApiKeys.FRAGMENT_SEQUENCE), 0L);
										}
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												callOnrefreshComplete();
												hideAllFooter();
												FriendProfileFragment.this.updateUI(feeds,
														sequence);
											} catch (Exception ignored) {
											}
										}
									});
								}
								if (json.has("rc")
										&& json.getInt("rc") == 18
										&& sequence == 2) {
									updateUIOnNoMoreData();
								}
							}
						} else {
							if (packet.getClientPacketID().equals(refreshSequence
									.getPacketId())) {
								refreshSequence.setSuccessFalse();
							}
							if (json.has("rc")
									&& json.getInt("rc") == 18) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											showNoMoreFeedFooter();
											callOnrefreshComplete();
										} catch (Exception ignored) {
										}
									}
								});
								break;
							}
							if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
								footerSequence.setSuccessFalse();
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										hideAllFooter();
										callOnrefreshComplete();
									} catch (Exception ignored) {
									}
								}
							});
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;
				}
				// Name update: action 21 applies when viewing yourself, and 95 when "utId"
				// matches. The first-name fallback reads the header profile immediately, so a null
				// profile throws here and is logged. Because has() is checked, block handling only
				// runs when "bv" or "mebv" is actually present and 0; the stored friend profile is
				// deleted before the dialog. A new identity is taken only if none was known.
				case 95:
				case 21: {
					isCallSuper = false;
					try {
						if (json.getBoolean(ApiKeys.SUCCESS)
								&& (action == 21
								&& UserHelper.getInstance(App.getContext()).isMySelf(friendUtId)
								|| action == 95
								&& json.getLong("utId") == friendUtId)) {
							final Profile profileN = new Profile();
							profileN.setFirstName(json.optString(ApiKeys.FIRST_NAME,
									profileDataSource.getProfile().getFirstName()));
							profileN.setUserIdentity(json.optString(ApiKeys.USER_IDENTITY, ""));
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (json.has("bv")
											&& json.optInt("bv") == 0) {
										UserHelper.getInstance(App.getContext())
												.deleteFriendProfileWithUtid(friendUtId);
										((NewProfileRecycle) getActivity()).showBlockDialog();
									} else if (json.has("mebv")
											&& json.optInt("mebv") == 0) {
										UserHelper.getInstance(App.getContext())
												.deleteFriendProfileWithUtid(friendUtId);
										((NewProfileRecycle) getActivity()).showBlockMeDialog();
									} else {
										setProfileName(profileN);
										if (!TextUtils.isEmpty(profileN.getUserIdentity()) && TextUtils.isEmpty(friendId)) {
											setFriendId(profileN.getUserIdentity());
											showRingIdLiveId();
										}
									}
								}
							});
						}
					} catch (Exception e) {
						ShareHelper.printStackTrace(TAG, e);
					}
					break;
				}
				// openFriendProfile posts again to the UI thread itself, so the redirect runs one
				// frame later.
				case 129:
				case 329: {
					isCallSuper = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openFriendProfile(json);
						}
					});
					break;
				}
				case 128:
				case 328: {
					isCallSuper = false;
					openMainProfileOnMatch(json);
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}

		if (isCallSuper) {
			super.onReceivedMessage(packet);
		}
	}

	/**
	 * Reads the values that NewProfileAboutActivity stored under this packet's client id and walks
	 * the codes in the updated-fields array. Code 1 takes the value stored under key 1 as the new
	 * first name and writes it to both the header profile and the signed-in user's stored profile,
	 * then refreshes the toolbar name. A missing entry for the packet throws and is logged.
	 */
	private void handleFirstNameResponse(JSONObject json, Packet packet) {
		try {
			boolean success = json.getBoolean(ApiKeys.SUCCESS);
			if (success) {
				if (NewProfileAboutActivity.packetValuesByClientId != null) {
					HashMap<Integer, String> recent = NewProfileAboutActivity.packetValuesByClientId
							.get(packet.getClientPacketID());
					ShareHelper.debugLog(TAG, "Values: " + recent);
					JSONArray array = json.getJSONArray(ApiKeys.UPDATED_FIELDS);
					new FriendsDatabaseFacade(App.getContext());
					for (int i = 0; i < array.length(); i++) {
						responseCode = array.getInt(i);
						ShareHelper.debugLog(TAG, "onReceived number = " + responseCode);
						if (responseCode == 1) {
							String firstName = recent.get(1);
							ShareHelper.errorLog(TAG, "text value= " + firstName);
							Profile pr = profileDataSource != null
									? profileDataSource.getProfile() : null;
							if (firstName != null && pr != null) {
								pr.setFirstName(firstName);
								Profile myProfile = UserHelper.getInstance(App.getContext())
										.getUserProfile();
								myProfile.setFirstName(firstName);
								UserHelper.getInstance(App.getContext())
										.updateUserProfile(myProfile);
								applyProfileColor(pr);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	@Override
	public void onResume() {
		// The first resume skips registering because init already did it; later resumes re-add
		// what onDestroyView or a recreated view needs.
		if (wasResumed) {
			PacketQueueProcessor.getInstance().addActionReceiveListener(
					listenedActions, this);
		}
		wasResumed = true;
		isActive = true;
		// Redraws all rows in case data changed while paused.
		if (feedAdapter != null) {
			feedAdapter.notifyDataSetChanged();
		}
		if (profileDataSource != null) {
			profileDataSource.onResume();
		}
		super.onResume();
	}

	/**
	 * Returns the request's packet id, or "" when friendUtId is not positive or no signed-in
	 * profile exists. A refresh (orderBy 1) or howLoad 0 also resumes the page poller. Viewing
	 * yourself sends the request with false and clears isFriendFeed; any other profile sends true
	 * and sets it.
	 */
	@Override
	public String sendProperFeedRequest(FeedPivot pivot, final int orderBy, int howLoad) {
		if (friendUtId > 0) {
			if (orderBy == 1 || howLoad == 0) {
				if (profileStatusPoller != null) {
					profileStatusPoller.onResume();
				}
			}
			if (UserHelper.getInstance(App.getContext()).getUserProfile() != null) {
				final String packetID;
				if (UserHelper.getInstance(App.getContext()).isMySelf(friendUtId)) {
					isFriendFeed = false;
					packetID = RequestSender.sendFriendsNewsfeed(false, pivot, friendUtId, orderBy,
							1, userRole.getRoleId());
				} else {
					isFriendFeed = true;
					packetID = RequestSender.sendFriendsNewsfeed(true, pivot, friendUtId, orderBy,
							1, userRole.getRoleId());
				}
				return packetID;
			}
		}
		return "";
	}

	/**
	 * Presence text only appears in the Pro, Agent and Vendor app types, and pages always get
	 * empty text even though the view is made visible.
	 */
	private void setPresenceText(String text) {
		if (AppUtils.isAppTypeRingIdPro()
				|| AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
			presenceStatusText.setVisibility(View.VISIBLE);
			String statusText = text;
			if (profileType != 1) {
				statusText = "";
			}
			presenceStatusText.setText(statusText);
		}
	}

	/**
	 * Last-online text from the latest action 199 reply, shown whenever the friend is neither
	 * online nor in mood 2.
	 */
	private String lastOnlineTime;

	/**
	 * In the RingId Live app type this replaces the presence text with the formatted id; init,
	 * handleProfileResponse and action 95/21 call it once the identity is known.
	 */
	private void showRingIdLiveId() {
		if (AppUtils.isAppTypeRingIdLive() && !TextUtils.isEmpty(friendId)) {
			presenceStatusText.setVisibility(View.VISIBLE);
			presenceStatusText.setText(Profile.getNonProfileFormatedUid(friendId));
		}
	}

	/**
	 * Returns early when the toolbar already has the requested visibility, so scroll events do not
	 * reset resources on every frame. Visible means a solid bar with gray selectors and
	 * navigation-bar text colour; gone means white icons and text over the cover. The cover icon
	 * is only swapped for your own profile or types 3, 5, 40 and 6; BasicProfile.isServiceTypePage
	 * is not checked here.
	 */
	private void setToolbarVisibility(int visibility) {
		if (toolbarBackground.getVisibility() != visibility) {
			toolbarBackground.setVisibility(visibility);
			rootView.findViewById(R.id.toolbar_bottom_line).setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				backButton.setImageResource(2131230949);
				backButton.setBackgroundResource(R.drawable.rng_gray_selector);
				nameText.setTextColor(ContextCompat.getColor(activity, R.color.navigation_bar_text_color));
				presenceStatusText.setTextColor(ContextCompat.getColor(activity, R.color.navigation_bar_text_color));
				if (UserHelper.getInstance(App.getContext()).isMySelf(friendUtId)) {
					editCoverPhoto.setImageResource(2131232813);
					editCoverPhoto.setBackgroundResource(R.drawable.rng_gray_selector);
				} else if (profileType == 3
						|| profileType == 5
						|| profileType == 40
						|| profileType == 6) {
					editCoverPhoto.setImageResource(2131232780);
					editCoverPhoto.setBackgroundResource(R.drawable.rng_gray_selector);
				}
			} else {
				backButton.setImageResource(2131230953);
				backButton.setBackgroundResource(R.drawable.trns_white_selector);
				nameText.setTextColor(ContextCompat.getColor(activity, R.color.white));
				presenceStatusText.setTextColor(ContextCompat.getColor(activity, R.color.white));
				if (UserHelper.getInstance(App.getContext()).isMySelf(friendUtId)) {
					editCoverPhoto.setImageResource(2131232819);
					editCoverPhoto.setBackgroundResource(R.drawable.trns_white_selector);
				} else if (profileType == 3
						|| profileType == 5
						|| profileType == 40
						|| profileType == 6) {
					editCoverPhoto.setImageResource(2131232781);
					editCoverPhoto.setBackgroundResource(R.drawable.trns_white_selector);
				}
			}
		}
	}

	/**
	 * A status already on the feed is merged in place and only its row is redrawn; an unknown one
	 * is inserted as a one-item list with sequence 1.
	 */
	public void updateUIAfterAddOrShareStatus(HomeFeed fi) {
		if (feedsByStatusId.containsKey(fi.getStatusId())) {
			for (HomeFeed oFeed : feedsByStatusId.values()) {
				if (oFeed.getStatusId() == fi.getStatusId()) {
					oFeed.updateChangeableFeedVars(fi, 0);
					feedAdapter.notifySpecificHomeFeed(oFeed.getStatusId());
					break;
				}
			}
		} else {
			ArrayList<HomeFeed> x = new ArrayList<>();
			x.add(fi);
			updateUI(x, 1);
		}
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setFriendUtId(long friendUtId) {
		this.friendUtId = friendUtId;
	}

	/**
	 * Supplied by the host to fade the header: getMarginToShowBg turns the action-bar height into
	 * the scroll threshold, and alphaValueChange receives 1 at the very top, falling toward 0 as
	 * the threshold nears.
	 */
	public interface AlphaListener {
		void alphaValueChange(float ratio);

		int getMarginToShowBg(int actionBarHeight);
	}

	/**
	 * Until a listener is set, the threshold stays 0 and the toolbar only turns solid once the
	 * first item has scrolled off screen.
	 */
	public void setAlphaListener(AlphaListener alphaListener) {
		this.alphaListener = alphaListener;
	}
}
