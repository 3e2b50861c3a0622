/*
 * Shows a paged list of the followers or followed users of one profile, acting as the role profile
 * from the launching intent or the signed-in user. initialize builds the views and sends the first
 * fetch. Replies arrive through onReceivedMessage, which parses them off the UI thread and hands
 * the results to the synchronized list methods via runOnUiThread. A SequenceTracker, a 15-second
 * CountDownTimer and the scroll listener share the in-flight request state. A new page is asked
 * for only after the last reply was complete or the timer ran out.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.profile.ui.contactrequests.CommonContactsAdapter;
import com.lantazo.ring.ui.UiUpdateListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListActivity extends BaseToolbarActivity implements PacketListener, UiUpdateListener
{
	private Toolbar toolbar;
	/**
	 * Stays false through the first onResume because onCreate has already registered the packet
	 * listener; later resumes register it again.
	 */
	private boolean resumed = false;
	private String TAG = "FollowListActivity";
	private long requestUserId = 0;
	/**
	 * Cursor for the next page, taken as the largest user table id received so far; 0 asks for the
	 * first page.
	 */
	private long pivotId = 0;
	private RecyclerView followList;
	private ArrayList<ContactItem> profileItems;
	/**
	 * Sorted set of ids already shown, used both to drop duplicates across pages and to pick the
	 * next pivot.
	 */
	private TreeSet<Long> userIds;
	private TextView actionBarTitle;
	private Profile profile;
	private long followCount;
	private boolean isFollower;
	private TextView followStringView;
	private TextView followCountView;
	private CommonContactsAdapter adapter;
	private CountDownTimer timer;
	private SequenceTracker sequenceTracker;
	private LinearLayoutManager layoutManager;
	private EndlessScrollListener scrollListener;
	private Profile roleProfile;

	// Packet actions this screen listens for
	private int[] actions = new int[] { 1065, 1063, 296, 127, 327, 129, 329, 128, 328 };

	private void initialize()
	{
		Bundle bundle = getIntent().getExtras();
		profile = (Profile) bundle.getSerializable("extProfile");
		isFollower = bundle.getBoolean("extIsFllw");
		// The request is sent with user id 0 when the viewed profile is the signed-in user,
		// otherwise with that profile's table id.
		if (UserHelper.getInstance(getApplicationContext()).isMySelf(profile.getUserTableId()))
		{
			requestUserId = 0;
		}
		else
		{
			requestUserId = profile.getUserTableId();
		}

		if (getIntent().hasExtra("extRoleProfile"))
		{
			roleProfile = (Profile) getIntent().getSerializableExtra("extRoleProfile");
		}

		// Without an explicit role profile, requests and reply filtering use the signed-in user's
		// profile.
		if (roleProfile == null)
			roleProfile = UserHelper.getInstance(App.getContext()).getUserProfile();

		ShareHelper.errorLog(TAG, "User table id: " + profile.getUserTableId() + " followCount : " + followCount + " isFollower : " + isFollower
				+ " roleProfile.getUserTableId() " + roleProfile.getUserTableId());

		toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);

		actionBarTitle = toolbar.findViewById(R.id.actionbar_title);

		profileItems = new ArrayList<>();
		userIds = new TreeSet<>();
		followList = (RecyclerView) findViewById(R.id.afl_followList);
		layoutManager = new LinearLayoutManager(this);
		followList.setLayoutManager(layoutManager);
		followStringView = (TextView) findViewById(R.id.afl_followString);
		followCountView = (TextView) findViewById(R.id.afl_followCount);

		adapter = new CommonContactsAdapter(this, roleProfile, this);
		followList.setAdapter(adapter);

		sequenceTracker = new SequenceTracker();

		// Watchdog for one fetch: it ticks every 5 seconds and, if the network drops, frees the
		// request slot at once; after 15 seconds it frees the slot anyway so scrolling can retry.
		timer = new CountDownTimer(15 * 1000, 5 * 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
				if (!NetworkUtils.isConnectedToInternet(getApplicationContext()))
				{
					scrollListener.clearPreviousData();
					sequenceTracker.resetSequencesWithPacketId();
					cancel();
					return;
				}
			}

			@Override
			public void onFinish()
			{
				ShareHelper.infoLog("onFinish");
				scrollListener.clearPreviousData();
				sequenceTracker.resetSequencesWithPacketId();
			}
		};

		// Built after the timer but before any fetch, because the timer callbacks dereference
		// scrollListener.
		scrollListener = new EndlessScrollListener(layoutManager)
		{
			@Override
			public void onLoadMore(int totalItemsCount)
			{
				// A new page is sent only while online and when no request is pending; otherwise
				// the listener's loading state is cleared so a later scroll can try again.
				if (NetworkUtils.isConnectedToInternet(App.getContext()) && sequenceTracker.isPackedIdReseted())
				{
					sendFollowListRequest();
				}
				else
				{
					clearPreviousData();
				}
			}
		};
		followList.addOnScrollListener(scrollListener);

		if (isFollower)
		{
			followStringView.setText(R.string.afl_follower);
			followCount = profile.getFollowerCount();
		}
		else
		{
			followStringView.setText(R.string.afl_following);
			followCount = profile.getFollowingCount();
		}

		followCountView.setText(ProfileImageUtils.getFormatedCount(followCount));

		// Runs after the timer and scroll listener exist, since sendFollowListRequest starts the
		// timer.
		sendFollowListRequest();
	}

	private void setupActionBar()
	{
		String titleString = isFollower ? TextViewUtils.getLeftToRightFormattedString(getString(R.string.usersFollower, profile.getEllipsizedName()))
				: TextViewUtils.getLeftToRightFormattedString(getString(R.string.usersFollowing, profile.getEllipsizedName()));
		actionBarTitle.setText(titleString);
		LinearLayout actionbarBackSelectionLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_layout);
		actionbarBackSelectionLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void sendFollowListRequest()
	{
		ShareHelper.infoLog("sendProperRequest : pivotId = " + pivotId);
		// The returned packet id is recorded so the tracker can match the reply's sequence parts
		// to this request, and the timer restarts for every request.
		String packetId = RequestSender.sendFollowListFetchRequest(requestUserId, pivotId, isFollower, roleProfile.getUserTableId());
		sequenceTracker.setPacketId(packetId);
		timer.start();
	}

	private void applyStyling()
	{
		ProfileMenuHelper.changeReflectionColor(getApplicationContext());
		setupActionBar();
	}

	/**
	 * Appends only profiles whose ids are not yet in userIds, so repeated or overlapping pages add
	 * no duplicates; for example, with ids {3,5} shown, a page of 5 and 9 adds only 9.
	 */
	private synchronized void addFollowers(ArrayList<Profile> profiles)
	{
		ArrayList<ContactItem> items = new ArrayList<>();

		for (Profile profile : profiles)
		{
			if (!userIds.contains(profile.getUserTableId()))
			{
				ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true, true);
				items.add(item);
				profileItems.add(item);
				userIds.add(profile.getUserTableId());
			}
		}

		// Only when every sequence part of the pending reply has arrived is the page closed: with
		// userIds {3,5,9} the next pivot becomes 9, the tracker and timer are reset and the scroll
		// listener may load again.
		if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId())
		{
			if (!userIds.isEmpty())
				pivotId = userIds.last();
			sequenceTracker.resetSequencesWithPacketId();
			timer.cancel();
			scrollListener.clearPreviousData();
		}

		adapter.addDataWithNotify(items);
	}

	/**
	 * Looks up the first list row with the given user table id, sets its follower flag and tells
	 * the adapter to redraw that row.
	 */
	private synchronized void updateFollowFlag(long userTableId, boolean isFollow)
	{
		if (!userIds.contains(profile.getUserTableId()))
		{
			for (ContactItem contactItem : profileItems)
			{
				if (contactItem.getProfile().getUserTableId() == userTableId)
				{
					contactItem.getProfile().setFollowerFlag(isFollow);
					adapter.notifyDtoChange(contactItem);
					break;
				}
			}
		}
	}

	/**
	 * Redraws the first row matching the id without changing its data, so the adapter can show
	 * state held outside this list.
	 */
	private synchronized void refreshUser(long userTableId)
	{
		if (!userIds.contains(profile.getUserTableId()))
		{
			for (ContactItem contactItem : profileItems)
			{
				if (contactItem.getProfile().getUserTableId() == userTableId)
				{
					adapter.notifyDtoChange(contactItem);
					break;
				}
			}
		}
	}

	/**
	 * The role profile extra is added only when given, letting initialize fall back to the
	 * signed-in user.
	 */
	public static void startActivity(Activity activity, Profile profile, Profile fromProfile, boolean isFollower)
	{
		Intent intent = new Intent(activity, FollowListActivity.class);
		intent.putExtra("extProfile", profile);

		if (fromProfile != null)
		{
			intent.putExtra("extRoleProfile", fromProfile);
		}

		intent.putExtra("extIsFllw", isFollower);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);
		// Registered before initialize sends the first fetch, so its reply cannot be missed.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
		resumed = false;
		initialize();
		applyStyling();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the timer so its callbacks cannot touch the scroll listener or tracker after the
		// screen is gone, then drops the packet listener.
		timer.cancel();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
		super.onDestroy();
	}

	/**
	 * Called off the UI thread; parsing happens here and list changes are posted to the UI thread.
	 * A missing or wrongly typed JSON field throws, which the catch below logs, and that packet is
	 * ignored.
	 */
	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			final JSONObject json = packet.getJsonObject();
			ArrayList<Profile> profiles;
			int action = packet.getAction();
			switch (action)
			{
				case 296:
					// Subscription replies count as following when the type is SUBC_SUBSCRIBED or
					// NONE_TYPE, and as not following for any other type.
					if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), json) && json.getBoolean(ApiKeys.WS_STATUS))
					{
						final long utId = json.getLong("utId");
						final int subscType = json.getInt("subscType");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateFollowFlag(utId, subscType == PageInfo.SUBC_SUBSCRIBED || subscType == PageInfo.NONE_TYPE);
							}
						});
					}
					break;
				case 127:
				case 129:
				case 329:
					// These actions are applied only when the role profile is the default user,
					// and they always set the flag to following.
					if (json.getBoolean(ApiKeys.WS_STATUS) && roleProfile.isDefualtUser())
					{
						final long utId = json.getLong("utId");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateFollowFlag(utId, true);
							}
						});
					}
					break;
				case 128:
				case 327:
				case 328:
					// For these actions the row is only redrawn, not changed.
					if (json.getBoolean(ApiKeys.WS_STATUS) && roleProfile.isDefualtUser())
					{
						final long utId = json.getLong("utId");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								refreshUser(utId);
							}
						});
					}
					break;
				case 1065:
				{
					// A fetch reply is ignored unless it is for this role profile, for the same
					// list kind (follower or following) and successful.
					if (!(UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), json) && json.getBoolean("follow") == isFollower && json
							.getBoolean(ApiKeys.WS_STATUS)))
						return;

					profiles = new ArrayList<>();

					JSONArray followListArray = json.getJSONArray("flLst");
					for (int i = 0; i < followListArray.length(); i++)
					{
						JSONObject follow = followListArray.getJSONObject(i);
						Profile profile = new Profile();
						profile.setUserIdentity(follow.getString(ApiKeys.RECEIVER_ID));
						profile.setUserTableId(follow.getLong("utId"));
						profile.setFirstName(follow.getString(ApiKeys.FIRST_NAME));
						profile.setImagePath(follow.optString(ApiKeys.IMAGE_PATH, ""));
						profile.setFollowerCount(follow.optLong("flrc"));
						profile.setFollowingCount(follow.optLong("flngc"));
						profile.setFollowerFlag(follow.optBoolean("isFlr"));
						// When pType is absent, the default depends on whether this is the
						// follower list.
						profile.setProfileType(follow.optInt("pType", isFollower ? 1 : 3));
						profiles.add(profile);
					}

					// A reply without a sequence field is treated as a single complete part,
					// "1/1", so the page closes on it.
					String sequence = json.optString(ApiKeys.SEQUENCE, "1/1");
					sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

					// The sequence is recorded before addFollowers runs, so the completion check
					// there sees this part.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							addFollowers(profiles);
						}
					});
					break;
				}
				case 1063:
					if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), json) && json.getBoolean(ApiKeys.WS_STATUS))
					{
						final long utId = json.getLong("utId");
						final boolean isFollow = json.getBoolean("follow");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateFollowFlag(utId, isFollow);
							}
						});
					}
					break;
			}
		}
		catch (Exception e)
		{
			ShareHelper.errorLog(TAG, "Exception: " + e.toString());
		}
	}

	@Override
	public void onLocalDataReceived(int requestId, Object data)
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-registers on every resume after the first, matching the registration done in
		// onCreate.
		if (resumed)
		{
			PacketQueueProcessor.getInstance().addActionReceiveListener(actions, FollowListActivity.this);
		}
		resumed = true;
	}

	@Override
	public void updateUI(int requestId)
	{

	}
}
