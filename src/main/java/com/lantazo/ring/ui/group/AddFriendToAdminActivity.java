/*
 * Lets the user choose which already-selected friends become admins, then sends either a
 * create-group or an add-members request to the server. SelectedFriends supplies the rows, and
 * each checkbox writes the admin choice into SettingsState.blockedState by user table id, into
 * SettingsState.profilesByPhone by identity, and into selectedFlags by position. The OK button
 * reads ShareHelper.isFacebookShared to pick action 156 or action 50, builds a JSON packet listing
 * every selected friend with its admin flag, and shows a progress dialog. Replies arrive in
 * onReceivedMessage, registered in onCreate and removed in onDestroy, which update
 * SettingsState.groupHolder, dismiss the dialog on the UI thread and return to
 * CircleParentActivity on success.
 */
package com.lantazo.ring.ui.group;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendToAdminActivity extends BaseToolbarActivity implements PacketListener {

	private String tag = AddFriendToAdminActivity.class.getSimpleName();
	AdminSelectionAdapter adapter;
	ListView listView;
	ImageButton okButton;
	LinearLayout backLayout;
	TextView adminLabel;
	long groupId;
	String groupName = "";
	private ProgressDialog progressDialog;
	// Packet actions: 78 change admin, 50 create group, 156 add members
	private int[] colors = {78, 50, 156};

	boolean[] checkedState;
	/**
	 * One entry per selected friend in the same order as SelectedFriends, true when that friend is
	 * marked admin; rebuilt in setupFriendList and copied into ShareHelper.pendingFlags when
	 * members are added.
	 */
	private ArrayList<Boolean>selectedFlags;
	Toolbar toolbar;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adminselection_layout);

		// Registration happens before the session check, and onDestroy removes it with the same
		// array, so the pair stays balanced even when the activity finishes at once.
		PacketQueueProcessor.getInstance().addActionReceiveListener(colors, this);

		// Goes back to HomeActivity when the session has expired or no session id is held;
		// finish() does not stop this method, so the rest of onCreate still runs.
		if (ServerUrls.isSessionExpire() || (ServerUrls.getSessionId().equalsIgnoreCase(""))) {
			try {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (Exception e1) {
			}
		}

		// The starting intent must carry extras with the group name and key; getExtras() returns
		// null when it has none.
		groupName 	= getIntent().getExtras().getString(ApiKeys.groupName);
		groupId 	= getIntent().getExtras().getLong(ApiKeys.groupKey);

		listView = (ListView)findViewById(R.id.friend_List_View);
		adminLabel = (TextView)findViewById(R.id.select_admin);

		toolbar = setupCustomActionBar(AddFriendToAdminActivity.this, R.layout.custom_action_bar_layout_add_to_admin);
		okButton=(ImageButton)toolbar.findViewById(R.id.menu_ok);

		backLayout = (LinearLayout)toolbar.findViewById(R.id.actionbar_back_selection_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ShareHelper.errorLog(tag, "Gropoup name :"+groupName + " Group id:"+groupId);
						// In add-members mode the group already exists and addMembers targets it
						// by ShareHelper.lastShareTime; otherwise a new group is created, but only
						// when a non-empty group name was passed.
						if (ShareHelper.isFacebookShared) {
							ShareHelper.isSmsSent = true;
							addMembers();

						} else {
							if(groupName.length()!=0){
								ShareHelper.isTwitterShared = true;
								createGroup();
								progressDialog.show();
							}
						}
				}
				catch (Exception e){
				}
			}
		});

		// In add-members mode the group name becomes the title and the admin label is shown; the
		// isEmailSent block below can override both and clears its flag so it applies only once.
		if(ShareHelper.isFacebookShared){
			if(groupName!=null) {
				setTitleText(groupName, R.id.actionbar_title);
				adminLabel.setVisibility(View.VISIBLE);
			}

		}
		if(ShareHelper.isEmailSent){
			adminLabel.setVisibility(View.GONE);
			setTitleText(getString(R.string.select_admin), R.id.actionbar_title);
			ShareHelper.isEmailSent = false;
		}

		// Must run after listView is looked up, since it attaches the adapter to it.
		setupFriendList();
	}


	@Override
	protected void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(colors, this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The dialog is dismissed before finishing so it is not left attached to a closing window;
		// the field is nulled so reply handlers skip it.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			AddFriendToAdminActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Backed directly by the SelectedFriends collection, so removing a friend there and calling
	 * notifyDataSetChanged shrinks the list.
	 */
	class AdminSelectionAdapter extends ArrayAdapter<Profile> {
		Context context;
		AdminSelectionAdapter(Context c) {
			super(c, R.layout.admin_selection_list_style, SelectedFriends.getAllSelectedFriend());
			context=c;
			checkedState = new boolean[SelectedFriends.getAllSelectedFriend().size()];
		}

		@Override
		@SuppressLint("UseValueOf")
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row=inflater.inflate(R.layout.admin_selection_list_style, null);
			}

			// Rows past the end of SelectedFriends are returned without binding, which can happen
			// right after a removal.
			if(position < SelectedFriends.getAllSelectedFriend().size()) {

				final Profile item = SelectedFriends.getAllSelectedFriend().elementAt(position);
				TextView name = (TextView) row.findViewById(R.id.name);
				TextView whatInMindTextView = (TextView) row.findViewById(R.id.whatInMind);
				ImageView statusImageview = (ImageView) row.findViewById(R.id.statusIcon);
				ImageButton removeButton = (ImageButton) row.findViewById(R.id.btn_remove);
				CheckBox chkBox = (CheckBox) row.findViewById(R.id.chk_box);

				name.setText(item.getFirstName());

				chkBox.setTag(new Integer(position));
				// The old listener is detached before setChecked so restoring a recycled row's
				// state does not fire the previous row's listener and overwrite that friend's
				// admin choice.
				chkBox.setOnCheckedChangeListener(null);
				chkBox.setOnCheckedChangeListener(null);

				// Checked state comes from profilesByPhone, which setupFriendList empties, so
				// every row starts unchecked until the user ticks it.
				if (SettingsState.profilesByPhone.containsKey(SelectedFriends.selectedFriends.elementAt(position).getUserIdentity())){
					chkBox.setChecked(true);
				} else {
					chkBox.setChecked(false);
				}
				// Status 1 shows the friend's own text; 2 and 3 show a request label with the
				// not-friend icon; any other value sets neither view.
				if(item.getFriendShipStatus() == 1){
					whatInMindTextView.setText(item.getWhatisInYourMind());

				} else if(item.getFriendShipStatus() == 2){
					statusImageview.setImageResource(R.drawable.not_friend);
					whatInMindTextView.setText("Incoming Request");
				} else if(item.getFriendShipStatus() == 3){
					statusImageview.setImageResource(R.drawable.not_friend);
					whatInMindTextView.setText("Pending Request");
				}

				chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// A tick marks the friend as admin in all three stores; createGroup and
						// addMembers read the flag from blockedState, keyed by user table id.
						if (isChecked) {
							selectedFlags.set(position, true);
							SettingsState.blockedState.put(SelectedFriends.selectedFriends.elementAt(position).getUserTableId(), true);
							SettingsState.profilesByPhone.put(SelectedFriends.selectedFriends.elementAt(position).getUserIdentity(), SelectedFriends.selectedFriends.elementAt(position));
						} else {
							selectedFlags.set(position, false);
							SettingsState.blockedState.put(SelectedFriends.selectedFriends.elementAt(position).getUserTableId(), false);
							SettingsState.profilesByPhone.remove(SelectedFriends.selectedFriends.elementAt(position).getUserIdentity());
						}
					}
				});




				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {


						// The friend is removed from SelectedFriends and selectedFlags at the same
						// position so the two lists stay aligned; removing the last one closes the
						// screen.
						String userIdentity = SelectedFriends.selectedFriends.elementAt(position).getUserIdentity();
						SettingsState.blockedState.remove(userIdentity);
						SelectedFriends.removeElements(position);
						SettingsState.profilesByIdentity.remove(userIdentity);
						selectedFlags.remove(position);

						AdminSelectionAdapter.this.notifyDataSetChanged();
						if(SelectedFriends.selectedFriends.size()<1){
							finish();
						}
					}
				});
			}
			return row;
		}
	}

	/**
	 * Resets all admin choices before building the adapter: profilesByPhone is emptied, and each
	 * selected friend gets false in selectedFlags and in blockedState, so three friends give
	 * [false, false, false].
	 */
	private void setupFriendList() {

		if (SettingsState.profilesByPhone.size() > 0 || SettingsState.profilesByPhone != null){

			SettingsState.profilesByPhone.clear();
		}
		selectedFlags = new ArrayList<>();

		for (int i = 0; i < SelectedFriends.getAllSelectedFriend().size(); i++ ) {

			selectedFlags.add(false);
			SettingsState.blockedState.put(SelectedFriends.getAllSelectedFriend().get(i).getUserTableId(), false);
		}
		adapter=new AdminSelectionAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume(){
		super.onResume();

		overridePendingTransition(0,0);

		// Unlike onCreate, this returns home only when the session has expired and the session id
		// is also empty.
		if(ServerUrls.isSessionExpire() && ServerUrls.getSessionId().length() < 1){
			try {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (Exception e1) {
			}
		}
	}


	/**
	 * Builds an action 50 packet with the trimmed name and one entry per selected friend holding
	 * utId and its admin flag from blockedState; two friends with only the first ticked give
	 * [{utId: a, admin: true}, {utId: b, admin: false}] under the ApiKeys.admin key. The same
	 * random packet id goes into both the JSON and SendData.
	 */
	private void createGroup() throws JSONException{

		String creatingGroupMsg = getString(R.string.please_wait);
		progressDialog = ProgressDialog.show(this, "Creating group.", creatingGroupMsg, true,false);

		String pckId=SettingsState.getRandromPacketId();

		JSONObject addMemberDetails = new JSONObject();
		addMemberDetails.put(ApiKeys.action, 50);
		addMemberDetails.put(ApiKeys.packageId, pckId);
		addMemberDetails.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		addMemberDetails.put(ApiKeys.groupName, groupName.trim());

		JSONArray members   = new JSONArray();
		// The array is attached before it is filled; the object holds that same array, so the
		// later put calls appear in the sent packet.
		addMemberDetails.put(ApiKeys.groupMembers, members);
		for(int i=0; i<SelectedFriends.getAllSelectedFriend().size(); i++){
			JSONObject detail = new JSONObject();
			detail.accumulate("utId", SelectedFriends.selectedFriends.elementAt(i).getUserTableId());
			detail.accumulate(ApiKeys.admin, SettingsState.blockedState.get(SelectedFriends.selectedFriends.elementAt(i).getUserTableId()));
			members.put(detail);
		}

		SendData sendData = new SendData(pckId, 50, 4, addMemberDetails);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

	/**
	 * Same packet shape as createGroup but with action 156 and the group key taken from
	 * ShareHelper.lastShareTime; selectedFlags is copied into ShareHelper.pendingFlags before
	 * sending.
	 */
	private void addMembers() throws JSONException{

		String creatingGroupMsg = getString(R.string.please_wait);
		progressDialog = ProgressDialog.show(this, "Adding member.", creatingGroupMsg, true,false);

		String randromPacketId = SettingsState.getRandromPacketId();

		JSONObject addMemberDetails = new JSONObject();
		addMemberDetails.put(ApiKeys.action, 156);
		addMemberDetails.put(ApiKeys.packageId, randromPacketId);
		addMemberDetails.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		addMemberDetails.put(ApiKeys.groupKey, ShareHelper.lastShareTime);

		JSONArray members   = new JSONArray();
		addMemberDetails.put(ApiKeys.groupMembers, members);
		for(int i=0; i<SelectedFriends.getAllSelectedFriend().size(); i++){
			JSONObject detail = new JSONObject();
			detail.accumulate("utId", SelectedFriends.selectedFriends.elementAt(i).getUserTableId());
			detail.accumulate(ApiKeys.admin, SettingsState.blockedState.get(SelectedFriends.selectedFriends.elementAt(i).getUserTableId()));
			members.put(detail);
		}
		ShareHelper.pendingFlags = new ArrayList<Boolean>(selectedFlags);

		SendData sendData = new SendData(randromPacketId, 156, 4, addMemberDetails);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try{

			// Dialog and toast work is posted with runOnUiThread because this callback comes from
			// the packet processor, while groupHolder updates and navigation run directly here.
			final JSONObject jsonObject = packet.getJsonObject();
			final int packetAction = packet.getAction();

			switch(packetAction){
				case 50:{

					if(jsonObject.getBoolean(ApiKeys.success)){

						ShareHelper.isRetrying = false;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;
								}
								Toast.makeText(getApplicationContext(), "Your circle " + groupName +" created successfully", Toast.LENGTH_SHORT).show();
							}
						});

						// The server's group key becomes the map key in groupHolder; the member
						// count adds one for the creating user, so three selected friends give 4.
						long groupkey = jsonObject.getLong(ApiKeys.groupKey);
						ShareHelper.errorLog(tag,"Create group:"+groupkey);
						Long groupId = groupkey;
						String admin = UserHelper.getInstance(getApplicationContext()).getUserIdentity();

						GroupInfo groupInfo = new GroupInfo();

						groupInfo.setSuperAdmin(admin);
						groupInfo.setGroupId(groupId);
						groupInfo.setGroupName(groupName);
						groupInfo.setMemberCount(SelectedFriends.getAllSelectedFriend().size() + 1);
						groupInfo.setStatus(0);

						SettingsState.groupHolder.getGrouplist().put(groupId, groupInfo);


						Intent intent = new Intent(this, CircleParentActivity.class);
						intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					}else{

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;
								}
								Toast.makeText(getApplicationContext(), "Group Creation failed", Toast.LENGTH_SHORT).show();
							}
						});
					}

					break;
				}
				case 156: {

					final String message;

					if(jsonObject.getBoolean(ApiKeys.success)){
						ShareHelper.isSmsSent   = true;
						ShareHelper.isFacebookShared = false;

						// Each selected friend is copied into a GroupMember with its admin flag
						// and put in the group's member map keyed by identity; the group must
						// already be in groupHolder under lastShareTime.
						for(int i=0; i<SelectedFriends.getAllSelectedFriend().size(); i++){

							Profile p = SelectedFriends.getAllSelectedFriend().get(i);
							ShareHelper.errorLog(tag, "Current friend : "+p);

							GroupMember m = new GroupMember();
							m.setUserIdentity(p.getUserIdentity());
							m.setUserTableId(p.getUserTableId());
							m.setFirstName(p.getFirstName());
							m.setGender(p.getGender());
							m.setMobilePhone(p.getPhoneNo());
							m.setAdmin(SettingsState.blockedState.get(p.getUserTableId()));
							SettingsState.groupHolder.getGrouplist().get(ShareHelper.lastShareTime).getMembers().put(p.getUserIdentity(), m);

						}

						// The stored count grows by the number of friends sent, so a group of 5
						// with 2 added becomes 7.
						int memberCount = SettingsState.groupHolder.getGrouplist().get(ShareHelper.lastShareTime).getMemberCount();
						final String circleName = SettingsState.groupHolder.getGrouplist().get(ShareHelper.lastShareTime).getGroupName();
						SettingsState.groupHolder.getGrouplist().get(ShareHelper.lastShareTime).setMemberCount(memberCount + SelectedFriends.getAllSelectedFriend().size());

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;
								}
								ShareHelper.debugLog(tag, "Group admin page");
								if(circleName!= null && circleName.length() > 0) {
									Toast.makeText(getApplicationContext(), " Successfully added members into circle " + circleName, Toast.LENGTH_SHORT).show();
								}
							}
						});

						Intent intent = new Intent(this, CircleParentActivity.class);
						intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					} else {
						// Failure text comes from the optional mg field; without it the toast is
						// empty.
						if(jsonObject.has("mg")){
							message = jsonObject.getString("mg");
						} else {
							message = "";
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;
								}
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
					}
					break;
				}
				// Action 78 only redraws the list from the current selection state; the payload is
				// not read.
				case 78: {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
					});

					break;
				}
			}
		}catch (JSONException e){
			// A missing or mistyped field in any reply ends handling here and is only logged.
			ShareHelper.errorLog(tag, "onReceived"+e.toString());
		}
	}

	/**
	 * Required by PacketListener; local data is ignored on this screen.
	 */
	@Override
	public void onLocalDataReceived(int action, Object data) {

	}
}
