/*
 * Shows the user's friends as a sorted, searchable, checkable list and asks the server to add the
 * checked ones to the group whose id arrives in the intent extras. onCreate registers this
 * activity for three packet action codes, builds the list, and clears the shared selection stores
 * SettingsState.profilesByIdentity and SelectedFriends. Checkbox changes in GroupMemberAdapter
 * write into profilesByIdentity. Tapping the invite text copies that map into SelectedFriends,
 * then either opens AddFriendToAdminActivity or sends the add request itself. The server's answer
 * reaches onReceivedMessage, which updates the group held in SettingsState.groupHolder and returns
 * to CircleParentActivity; onDestroy must undo the listener registration.
 */
package com.lantazo.ring.ui.group;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;
import app.messages.SendData;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupMemberActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener {

	private ListView groupListView;

	/**
	 * Friends currently shown; filterFriends and loadFriendList replace it with a new list, and
	 * adapter positions index into whichever list is current.
	 */
	private ArrayList<Profile> friendList;

	/**
	 * One false entry per friend, built by resetFriendList; sendAddMemberPacket copies it into
	 * ShareHelper.pendingFlags, and filterFriends does not resize it.
	 */
	private ArrayList<Boolean> selectionFlags;

	private GroupMemberAdapter adapter;

	private LayoutInflater layoutInflater;
	private TextView titleView;
	String logTag = "AddGroupMemberActivity";
	EditText groupNameEdit;
	String[] memberNames;
	boolean memberFlags[];
	/**
	 * Sized to friendList when the adapter is built and reallocated by filterFriends, so each
	 * index matches a row position in the current list.
	 */
	boolean checkedFlags[];
	ImageButton searchButton;
	SearchView searchView;
	TextView inviteTextView;;
	long groupId;
	String groupTitle = "";

	/**
	 * Shared across loop passes: filterFriends sets it while scanning existingMemberIds for each
	 * friend, and loadFriendList only reads it.
	 */
	boolean alreadyAdded = false;
	boolean isSuperAdmin = false;
	/**
	 * User identities that filterFriends leaves out, compared against the keys of the friend map.
	 */
	ArrayList<String> existingMemberIds = new ArrayList<String>();
	private Toolbar actionBarLayout;

	/**
	 * The same array goes to both addActionReceiveListener and removeActionReceiveListener, so
	 * registration and removal cover identical codes.
	 */
	private int[] actionCodes = new int[]{78, 156, 352};

	/**
	 * Written on the packet path in case 352 and read later inside the posted runnable.
	 */
	String currentActivityName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registration happens before the views exist; a code-78 packet arriving this early finds
		// adapter null and is skipped by the null check.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		groupListView = (ListView) findViewById(R.id.group_list);

		// finish() does not stop this method, so after redirecting to HomeActivity the rest of
		// onCreate still runs.
		if (ServerUrls.isSessionExpire() || ServerUrls.getSessionId().equalsIgnoreCase("")) {
			try {
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} catch (Exception e) {
			}
		}

		// The bar's edit text filters on every keystroke without trimming; filterFriends trims
		// only for its length test, so "  " shows the full list while "ab " must match including
		// the space.
		actionBarLayout = setupCustomActionBarWithSearchEdittext(this, "Add Group Member",
				R.layout.group_add_custom_bar, "", new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						filterFriends(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});

		ImageView rightButton = (ImageView) actionBarLayout.findViewById(R.id.right_menu_btn);

		titleView = (TextView) actionBarLayout.findViewById(R.id.custom_actionbar_tv_actionbarName);
		titleView.setText(getResources().getString(R.string.ringCircleEdit));

		searchView = (SearchView) actionBarLayout.findViewById(R.id.custom_actionbar_search_box_new_one);

		searchButton = (ImageButton) actionBarLayout.findViewById(R.id.search_memeber_to_add_group);

		inviteTextView = (TextView) actionBarLayout.findViewById(R.id.txt_view_invite);
		inviteTextView.setVisibility(View.VISIBLE);
		inviteTextView.setOnClickListener(this);

		searchButton.setOnClickListener(this);
		searchView.setQueryHint("Search...");
		// Uses the search widget's internal ids to restyle its input plate and hide its icon; the
		// whole view stays hidden until the search button is tapped.
		searchView.findViewById(com.facebook.R.id.search_plate)
				.setBackgroundResource(R.drawable.top_bar_search_et_bg);
		searchView.setVisibility(View.GONE);
		((ImageView) searchView.findViewById(com.facebook.R.id.search_button)).setVisibility(View.GONE);
		// Keeps the SearchView expanded, so making it visible shows an input field rather than a
		// collapsed icon.
		searchView.onActionViewExpanded();
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		// Returning false from both callbacks leaves the SearchView's default handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				filterFriends(query.toString().trim());
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				filterFriends(newText.toString().trim());
				return false;
			}
		});

		// getExtras() must be non-null; getLong yields 0 when the key is absent. groupId is the
		// key into groupHolder's group list for everything below.
		groupId = getIntent().getExtras().getLong(ApiKeys.groupKey);
		groupTitle = getIntent().getExtras().getString(ApiKeys.groupName);
		groupNameEdit = (EditText) findViewById(R.id.group_name);
		groupNameEdit.setVisibility(View.GONE);

		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Order matters: the adapter constructor sizes its arrays from friendList, so
		// loadFriendList must fill it before resetFriendList creates the adapter.
		loadFriendList();
		resetFriendList();

		// getView reads this static map to decide each checkbox state; rows are drawn after
		// onCreate returns, so they see the cleared map.
		if (SettingsState.profilesByIdentity != null) {
			SettingsState.profilesByIdentity.clear();
		}
		if (SelectedFriends.selectedFriends.size() > 0) {
			SelectedFriends.removeAllElements();
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate so the processor stops delivering packets to this
		// activity.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		super.onDestroy();
	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		final JSONObject jobject = packet.getJsonObject();
		switch (packet.getAction()) {
			// Only redraws the visible rows, on the UI thread.
			case 78: {
				runOnUiThread(new Runnable() {
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});

				break;
			}

			case 156:
				try {
					// On success, each friend in SelectedFriends becomes a GroupMember stored in
					// the group's member map under their user identity; a repeated identity
					// replaces the earlier entry. The group must already exist in groupHolder
					// under groupId.
					if (jobject.getBoolean(ApiKeys.success)) {
						ShareHelper.isSmsSent = true;
						ShareHelper.isFacebookShared = false;
						for (int i = 0; i < SelectedFriends.getAllSelectedFriend().size(); i++) {
							Profile newMember = SelectedFriends.getAllSelectedFriend().get(i);
							ShareHelper.errorLog(logTag, "Current friend : " + newMember);

							GroupMember groupMember = new GroupMember();
							ShareHelper.errorLog(logTag, "Group memember : " + groupMember);
							groupMember.setUserIdentity(newMember.getUserIdentity());
							groupMember.setUserTableId(newMember.getUserTableId());
							groupMember.setFirstName(newMember.getFirstName());
							groupMember.setGender(newMember.getGender());
							groupMember.setMobilePhone(newMember.getPhoneNo());
							ShareHelper.errorLog(logTag, "Group memember : " + groupMember);
							ShareHelper.errorLog(logTag, "Group memember List: "
									+ SettingsState.groupHolder.getGrouplist());
							ShareHelper.errorLog(logTag, "Group memember List item: "
									+ SettingsState.groupHolder.getGrouplist().get(groupId));
							ShareHelper.errorLog(logTag, "Group memember List item members: "
									+ SettingsState.groupHolder.getGrouplist().get(groupId).getMembers());

							// Members are written into the group stored under
							// groupId. sendAddMemberPacket sent that same key as
							// groupKey.
							SettingsState.groupHolder.getGrouplist().get(groupId).getMembers()
									.put(newMember.getUserIdentity(), groupMember);
						}

						// The stored count grows by the number of selected friends, e.g. 5 members
						// plus 3 selected gives 8.
						int beforeMemberCount = SettingsState.groupHolder.getGrouplist()
								.get(groupId).getMemberCount();
						final String groupName = SettingsState.groupHolder.getGrouplist()
								.get(groupId).getGroupName();
						SettingsState.groupHolder.getGrouplist().get(groupId)
								.setMemberCount(beforeMemberCount + SelectedFriends.getAllSelectedFriend().size());

						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AddGroupMemberActivity.this.getApplicationContext(),
										" Successfully added members into circle " + groupName, Toast.LENGTH_SHORT).show();
							}
						});

						// Returns to CircleParentActivity on tab position 1, with CLEAR_TOP, and
						// closes this screen.
						Intent intent = new Intent(AddGroupMemberActivity.this, CircleParentActivity.class);
						intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						// On failure, the toast shows the server's "mg" text, or an empty string
						// when that key is missing.
						final String message;
						if (jobject.has("mg")) {
							message = jobject.getString("mg");
						} else {
							message = "";
						}
						ShareHelper.errorLog(logTag, "Json object: " + jobject);

						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AddGroupMemberActivity.this.getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 352:

				// Read before posting, so the later UI check compares against the task's top
				// activity at receive time.
				currentActivityName = getTopActivityClassName();

				try {
					if (jobject.getBoolean(ApiKeys.success)) {

						// The group is no longer known locally: the user was removed from it
						if (!SettingsState.groupHolder.getGrouplist().containsKey(groupId)) {
							// The dialog appears only when this activity class is on top, so a
							// user on another screen is not interrupted.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (currentActivityName.equalsIgnoreCase(
											com.lantazo.ring.ui.group.AddGroupMemberActivity.class.getCanonicalName())) {
										showRemovedFromGroupDialog();
									}
								}
							});

						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									try {
										// Acts only when the packet's uniqueUserId field equals
										// this groupId; unlike the other exits this intent sets no
										// CLEAR_TOP, and finish runs before startActivity.
										if (groupId == jobject.getLong(ApiKeys.uniqueUserId)) {
											Intent intent = new Intent(AddGroupMemberActivity.this, CircleParentActivity.class);
											intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
											Toast.makeText(
													AddGroupMemberActivity.this.getApplicationContext(),
													"Group successfully deleted.", Toast.LENGTH_SHORT).show();
											finish();
											startActivity(intent);
										}
									} catch (JSONException ex) {
									}
								}
							});

							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds friendList from UserHelper's friend map, keeping profiles with friendship status 1,
	 * a table id other than the official account's, contact type other than 3, and no match in
	 * existingMemberIds. A non-blank filter also needs a case-insensitive substring match in the
	 * first name or the map key, e.g. "an" matches "Dana".
	 */
	private void filterFriends(String filterText) {
		int groupSize = existingMemberIds.size();
		try {
			int textLength = filterText.trim().length();
			if (textLength > 0) {
				friendList = new ArrayList<Profile>();
				for (String key : UserHelper.getInstance(getApplicationContext()).getFriendUidMap().keySet()) {
					Profile friendProfile = UserHelper.getInstance(getApplicationContext())
							.getFriendProfile(key);
					if (friendProfile.getFriendShipStatus() == 1) {
						if ((friendProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid())
								&& (friendProfile.getContactType() != 3)) {

							for (int i = 0; i < groupSize; i++) {
								if (existingMemberIds.get(i).equals(key)) {
									alreadyAdded = true;
									break;
								}
								alreadyAdded = false;
							}
							if (!alreadyAdded) {

								if (((textLength <= friendProfile.getFirstName().length()) || (textLength <= key.length()))
										&& ((friendProfile.getFirstName().toLowerCase().indexOf(filterText.toLowerCase()) >= 0)
										|| (key.toLowerCase().indexOf(filterText.toLowerCase()) >= 0))) {

									if ((friendProfile.getFriendShipStatus() == 1)
											&& (friendProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid())
											&& (friendProfile.getContactType() != 3)) {
										friendList.add(friendProfile);
										ShareHelper.errorLog(logTag, "UProfile UtID: " + friendProfile.getUserTableId()
												+ " " + friendProfile.getUserIdentity() + " "
												+ ServerUrls.getRingIdOfficialUtid() + " " + ServerUrls.getRingIdOfficialUid());
									}
								}
							}
						}
					}
				}
			} else {
				friendList = new ArrayList<Profile>();
				for (String key : UserHelper.getInstance(getApplicationContext()).getFriendUidMap().keySet()) {
					Profile friendProfile = UserHelper.getInstance(getApplicationContext()).getFriendProfile(key);
					if (friendProfile.getFriendShipStatus() == 1) {
						if ((friendProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid())
								&& (friendProfile.getContactType() != 3)) {

							for (int i = 0; i < groupSize; i++) {
								if (existingMemberIds.get(i).equals(key)) {
									alreadyAdded = true;
									break;
								}
								alreadyAdded = false;
							}

							if (!alreadyAdded) {
								if ((friendProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid())
										&& (friendProfile.getContactType() != 3)) {
									if ((friendProfile.getFriendShipStatus() == 1)) {
										friendList.add(friendProfile);
									}
								}
							}
						}
					}
				}
			}

			// Sorted by full name, ignoring case, so positions change after every filter.
			Collections.sort(friendList, new ProfileNameComparator());

			// checkedFlags is reset to all false for the new size, but profilesByIdentity is left
			// alone, so checks keyed by identity survive filtering.
			if (adapter != null) {
				checkedFlags = new boolean[friendList.size()];
				adapter.notifyDataSetChanged();
			} else {
				// First build only: clears SelectedFriends and attaches a fresh adapter.
				SelectedFriends.removeAllElements();
				adapter = new GroupMemberAdapter(this);
				groupListView.setAdapter(adapter);
			}

		} catch (Exception e) {
			// Any failure is only logged, and the list keeps its previous contents.
			ShareHelper.debugLog("setFriendList", e.toString() + "");
		}

	}

	/**
	 * Builds action 156 with a random packet id, the session id, groupId as groupKey, and one
	 * {utId, categoryType:false} object per friend in SelectedFriends. SelectedFriends must be
	 * filled first, as onClick does; it is also read again when the code-156 reply arrives.
	 */
	private void sendAddMemberPacket() throws JSONException {
		String packetId = SettingsState.getRandromPacketId();
		JSONObject pckt = new JSONObject();
		pckt.put(ApiKeys.action, 156);
		pckt.put(ApiKeys.packageId, packetId);
		pckt.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		pckt.put(ApiKeys.groupKey, groupId);

		JSONArray groupMemberList = new JSONArray();
		pckt.put(ApiKeys.groupMembers, groupMemberList);

		for (int i = 0; i < SelectedFriends.getAllSelectedFriend().size(); i++) {
			JSONObject groupMemberListObject = new JSONObject();
			// On a fresh object, accumulate stores the value just as put would.
			groupMemberListObject.accumulate("utId", SelectedFriends.selectedFriends.elementAt(i)
					.getUserTableId());
			groupMemberListObject.accumulate(ApiKeys.categoryType, false);
			groupMemberList.put(groupMemberListObject);
		}


		// Takes a copy, so later changes to selectionFlags do not alter the stored flags.
		ShareHelper.pendingFlags = new ArrayList<Boolean>(selectionFlags);

		SendData send = new SendData(packetId, 156, 4, pckt);


		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(send);
	}

	/**
	 * Asks ActivityManager for at most one running task and returns its top activity's class name;
	 * get(0) expects the list to be non-empty.
	 */
	private String getTopActivityClassName() {
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
				ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String className = componentInfo.getClassName().toString();
		return className;
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; OK closes this screen and opens
	 * CircleParentActivity on tab position 1 with CLEAR_TOP.
	 */
	private void showRemovedFromGroupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning!");
		builder.setMessage("You have been deleted from this group.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent in = new Intent(AddGroupMemberActivity.this.getApplicationContext(),
								CircleParentActivity.class);
						in.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						AddGroupMemberActivity.this.finish();
						AddGroupMemberActivity.this.startActivity(in);
					}
				}).show();
	}

	/**
	 * Sorts friendList, builds one false flag per friend, then refreshes or creates the adapter;
	 * any exception, such as a null friendList, is swallowed silently.
	 */
	private void resetFriendList() {
		try {
			Collections.sort(friendList, new ProfileNameComparator());
			selectionFlags = new ArrayList<Boolean>();
			for (int i = 0; i < friendList.size(); i++) {
				selectionFlags.add(false);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new GroupMemberAdapter(this);
				groupListView.setAdapter(adapter);
			}
		} catch (Exception e) {

		}
	}

	// Fills the list with all friends who can be added to the group
	private void loadFriendList() {
		existingMemberIds.size();
		friendList = new ArrayList<Profile>();
		// alreadyAdded starts false, so on first load every friend passing the status,
		// official-account and contact-type tests is admitted; unlike filterFriends, this does not
		// scan existingMemberIds.
		for (String key : UserHelper.getInstance(getApplicationContext()).getFriendUidMap().keySet()) {
			Profile friendProfile = UserHelper.getInstance(getApplicationContext()).getFriendProfile(key);
			if ((friendProfile.getFriendShipStatus() == 1)
					&& (friendProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid())
					&& (friendProfile.getContactType() != 3) && !alreadyAdded
					&& (friendProfile.getFriendShipStatus() == 1)
					&& (friendProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid())
					&& (friendProfile.getContactType() != 3)) {
				friendList.add(friendProfile);
			}
		}
	}

	/**
	 * Rows map directly to friendList positions; getItem and getItemId return the position, not
	 * the profile.
	 */
	private class GroupMemberAdapter extends BaseAdapter {

		TextView nameView;
		TextView statusView;

		ImageView statusIcon;
		ImageView friendImageView;
		CheckBox checkBox;

		/**
		 * Sets the outer layoutInflater and reallocates the outer flag and name arrays to the
		 * current list size, so every new adapter discards earlier checkedFlags values.
		 */
		public GroupMemberAdapter(Context context) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			memberFlags = new boolean[friendList.size()];
			checkedFlags = new boolean[friendList.size()];
			memberNames = new String[friendList.size()];
		}

		@Override
		public int getCount() {
			if (friendList != null) {
				return friendList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("UseValueOf")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as they are; the row fields are re-bound on every call.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.create_group_list_style, null);
			}
			nameView = (TextView) convertView.findViewById(R.id.name);
			statusView = (TextView) convertView.findViewById(R.id.whatInMind);
			statusIcon = (ImageView) convertView.findViewById(R.id.statusIcon);
			friendImageView = ((ProfileImageView) convertView.findViewById(R.id.friendImage)).getImageView();
			checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			statusView.setVisibility(View.GONE);
			checkBox.setTag(new Integer(position));
			// Clears the old listener before setChecked, so setting the state in code does not
			// fire a listener bound to the position the recycled view held before.
			checkBox.setOnCheckedChangeListener(null);

			checkBox.setOnCheckedChangeListener(null);

			// Check state comes from profilesByIdentity, keyed by user identity, not from row
			// position, so it survives sorting and filtering.
			if (SettingsState.profilesByIdentity.containsKey(friendList.get(position).getUserIdentity())) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			// Keeps checkedFlags and the shared map in step for this row, adding the profile on
			// check and removing it on uncheck.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean checkedState) {
					if (checkedState) {
						checkedFlags[position] = true;
						SettingsState.profilesByIdentity.put(friendList.get(position).getUserIdentity(),
								friendList.get(position));
					} else {
						checkedFlags[position] = false;
						SettingsState.profilesByIdentity.remove(friendList.get(position).getUserIdentity());
					}
				}
			});

			nameView.setText(friendList.get(position).getFirstName());
			if (friendList.get(position).getFriendShipStatus() == 1) {
				statusView.setText(friendList.get(position).getWhatisInYourMind());
			}

			else if (friendList.get(position).getFriendShipStatus() == 2) {
				statusIcon.setImageResource(R.drawable.not_friend);
				statusView.setText("Incoming Request");
			} else if (friendList.get(position).getFriendShipStatus() == 3) {
				statusIcon.setImageResource(R.drawable.not_friend);
				statusView.setText("Pending Request");
			}
			friendList.get(position).getGender().equals("Male");
			try {
				// Loads the profile image through Glide, caching it on disk; otherwise sets a
				// fixed drawable resource id. Image failures are swallowed so the row still
				// renders.
				if (friendList.get(position).isHasImage()) {
					com.bumptech.glide.DrawableRequestBuilder pendingCall = Glide
							.with(AddGroupMemberActivity.this)
							.load(friendList.get(position).getImagePath());
					pendingCall.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
					pendingCall.into(friendImageView);
				} else {
					friendImageView.setImageResource(2131232789);
				}
			} catch (Exception e) {

			}

			return convertView;
		}

	}

	@Override
	public void onLocalDataReceived(int action, Object data) {
	}

	/**
	 * Compares full names case-insensitively; used by both filterFriends and resetFriendList.
	 */
	public class ProfileNameComparator implements Comparator<Profile> {
		@Override
		public int compare(Profile lhs, Profile rhs) {
			return (lhs.getFullName().compareToIgnoreCase(rhs.getFullName()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Swaps the search button for the expanded search field.
			case R.id.search_memeber_to_add_group: {
				searchView.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.GONE);
				searchView.setFocusable(true);
				searchView.setIconified(false);
				break;
			}
			// SelectedFriends is cleared first so only this screen's current checks are sent.
			case R.id.txt_view_invite: {

				try {
					SelectedFriends.removeAllElements();
				} catch (Exception e) {
				}

				// The group must exist in groupHolder under groupId; its super admin decides which
				// path runs.
				isSuperAdmin = UserHelper.getInstance(getApplicationContext()).isMySelf(
						SettingsState.groupHolder.getGrouplist().get(groupId).getSuperAdmin());

				if (isSuperAdmin) {
					Intent addFriendToAdminIntent = new Intent(AddGroupMemberActivity.this, AddFriendToAdminActivity.class);
					ShareHelper.isFacebookShared = true;
					addFriendToAdminIntent.putExtra(ApiKeys.groupName, groupTitle);
					addFriendToAdminIntent.putExtra(ApiKeys.groupKey, groupId);

					// Copies every checked profile from the map into SelectedFriends, in the map's
					// iteration order.
					Iterator<String> keyItr = SettingsState.profilesByIdentity.keySet().iterator();
					while (keyItr.hasNext()) {
						SelectedFriends.addFriendObject(SettingsState.profilesByIdentity.get(keyItr.next()));
					}

					// AddFriendToAdminActivity opens only when at least one friend is selected;
					// otherwise a toast asks for a selection.
					if (SelectedFriends.getAllSelectedFriend().size() > 0) {
						startActivity(addFriendToAdminIntent);
					} else {
						Toast.makeText(getApplicationContext(), "Please Select at least one member",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						Iterator<String> keyItr = SettingsState.profilesByIdentity.keySet().iterator();
						while (keyItr.hasNext()) {
							SelectedFriends.addFriendObject(SettingsState.profilesByIdentity.get(keyItr.next()));
						}

						ShareHelper.isSmsSent = true;
						// Any exception while building or sending is swallowed, and the screen
						// stays open.
						sendAddMemberPacket();
					} catch (Exception e) {

					}
				}

				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns off the transition animation when this screen returns.
		overridePendingTransition(0, 0);

		// length() < 1 is the same empty-id test onCreate does with equalsIgnoreCase("").
		if (ServerUrls.isSessionExpire() || ServerUrls.getSessionId().length() < 1) {
			try {
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} catch (Exception e) {
			}
		}
		try {
			// Runs on every resume, including just after onCreate, resetting the adapter's arrays;
			// checkboxes keep their state because getView reads profilesByIdentity.
			adapter = new GroupMemberAdapter(this);
			groupListView.setAdapter(adapter);
		} catch (Exception e) {

		}
	}
}
