/*
 * Lets the user pick friends for a new group, give it a name, and pass both on to
 * AddFriendToAdminActivity. Friends with friendship status 1 are read from UserHelper into the
 * friends list, which FriendListAdapter shows in full-name order. Checking a row puts that profile
 * into the shared SettingsState.profilesByIdentity map, keyed by user identity. Because the map is
 * keyed by identity and not by row position, selections survive search filtering and list
 * rebuilds. On the invite tap, the profiles in the map are copied into SelectedFriends and the
 * next screen starts. Packets with action 78 only refresh the list.
 */
package com.lantazo.ring.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class CreateGroupActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener{
	private EditText groupNameEdit;
	/**
	 * Packet action codes this screen listens for. The same array is passed when registering and
	 * unregistering, so the two calls match.
	 */
	private int[] actionIds = { 78 };
	private ListView listView;
	private TextView actionBarName;
	private ArrayList<Profile> friends;
	private ArrayList<Boolean> checkedStates;
	private FriendListAdapter friendAdapter;
	/**
	 * Static, and reassigned by each adapter constructor from the context it is given.
	 */
	private static LayoutInflater inflater = null;
	public static CreateGroupActivity instance;
	/**
	 * Per-row flags indexed by adapter position. Each adapter sizes them to friends when it is
	 * built, so they match only the list that existed at that moment.
	 */
	boolean[] checkedFlags;
	boolean[] selectionFlags;
	String groupName;
	
	SearchView searchView;
	ImageButton searchButton;
	Toolbar toolbar40;

	@SuppressLint("UseValueOf")
	private class FriendListAdapter extends BaseAdapter {
		CheckBox checkBox;
		ProfileImageView profileImage;
		TextView nameView;
		TextView statusView;
		ImageView statusIcon;

		/**
		 * Reads friends.size(), so friends must already be non-null when an adapter is built. It
		 * also sorts friends in place, which makes row positions follow name order.
		 */
		public FriendListAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			checkedFlags = new boolean[friends.size()];
			selectionFlags = new boolean[friends.size()];
			
			Collections.sort(friends,new Profile.FullNameComparator());
		}
		
		@Override
		public int getCount() {
			if (friends != null)
				return friends.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("UseValueOf")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.create_group_list_style, null);
			nameView = (TextView) vi.findViewById(R.id.name);
			statusView = (TextView) vi.findViewById(R.id.whatInMind);
			statusIcon = (ImageView) vi.findViewById(R.id.statusIcon);
			profileImage=(ProfileImageView) vi.findViewById(R.id.friendImage);
			checkBox = (CheckBox) vi.findViewById(R.id.checkBox);
			checkBox.setTag(Integer.valueOf(position));
			// The old listener is cleared before setChecked, so restoring a recycled row's state
			// does not fire the previous row's listener and change the shared map.
			checkBox.setOnCheckedChangeListener(null);
			
			// The check state comes from membership in the map, not from position flags. For
			// example, a friend checked before a search, then filtered out, shows checked again
			// once the search is cleared.
			if(SettingsState.profilesByIdentity.containsKey(friends.get(position).getUserIdentity())){
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
			// Captures the final position and writes both the row flag and the identity-keyed map.
			// Only the map is read when the group is submitted.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	@Override public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					selectionFlags[position] = true;
					SettingsState.profilesByIdentity.put(friends.get(position).getUserIdentity(),friends.get(position));
					
				} 
				else {
					selectionFlags[position] = false;
					SettingsState.profilesByIdentity.remove(friends.get(position).getUserIdentity());
				}
			}});
			
			nameView.setText(friends.get(position).getFirstName());
			
			// Status 1 shows the profile's status text, while 2 and 3 set an icon and a label.
			// statusView is then set GONE for every row, so none of this text is displayed.
			if(friends.get(position).getFriendShipStatus()==1){
				statusView.setText(friends.get(position).getWhatisInYourMind());
			}else if(friends.get(position).getFriendShipStatus()==2){
				statusIcon.setImageResource(R.drawable.not_friend);
				statusView.setText("Incoming Request");
			}else if(friends.get(position).getFriendShipStatus()==3){
				statusIcon.setImageResource(R.drawable.not_friend);
				statusView.setText("Pending Request");
			}
			
			friends.get(position).getGender().equals("Male");
			
			statusView.setVisibility(View.GONE);
			// Loads the avatar through Glide bound to this activity. The fallback colour is
			// derived from the user's table id and identity.
			ProfileImageUtils.setImageFromProfile(
		            Glide.with(CreateGroupActivity.this),
		            profileImage,
		            friends.get(position).getImagePath(),
		            friends.get(position).getFirstName(),
			        Profile.getProperProfileColor(friends.get(position).getUserTableId(), friends.get(position).getUserIdentity())
			);
			
			return vi;
		}
		
	}
	
	/**
	 * Rebuilds friends from every key in the friend uid map, keeping status-1 profiles. The order
	 * is left to the adapter's sort.
	 */
	private void loadAllFriends() {
		
			friends = new ArrayList<Profile>();
			Set<String> set = UserHelper.getInstance(getApplicationContext()).getFriendUidMap().keySet();

			for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
				Profile profile = UserHelper.getInstance(getApplicationContext()).getFriendProfile(iter.next());
				if (profile.getFriendShipStatus() == 1) {
					friends.add(profile);
				}
			}
	}
	/**
	 * Rebuilds friends from the uid map, keeping status-1 profiles whose first name or key
	 * contains the query, ignoring case. For example, the query "an" matches first name "Dan",
	 * because "dan".indexOf("an") is 1. A blank query keeps every status-1 friend.
	 */
	private void filterFriends(String searchedString) 
	{
		try
		{
			int textLen = searchedString.trim().length();
			
			if(textLen>0)
			{
				friends = new ArrayList<Profile>();
				Set<String> set = UserHelper.getInstance(getApplicationContext()).getFriendUidMap().keySet();
				
				for (Iterator<String> iter = set.iterator(); iter.hasNext();) 
				{
					String key = iter.next();			
					Profile profile = UserHelper.getInstance(getApplicationContext()).getFriendProfile(key);

					if (profile.getFriendShipStatus() == 1) 
					{
					   // The length test drops any query longer than both the first name and the
					   // key; such a query could not be a substring of either anyway.
					   if ((textLen <= profile.getFirstName().length() || textLen <= key.length()) && (profile.getFirstName().toLowerCase().indexOf(searchedString.toLowerCase()) >= 0 || key.toLowerCase().indexOf(searchedString.toLowerCase()) >= 0)) 
					   {
						   friends.add(profile);
					   }
					}
				}
			}
			else
			{
				friends = new ArrayList<Profile>();
				Set<String> set = UserHelper.getInstance(getApplicationContext()).getFriendUidMap().keySet();
				
				for (Iterator<String> iter = set.iterator(); iter.hasNext();) 
				{
					String key = iter.next();			
					Profile profile = UserHelper.getInstance(getApplicationContext()).getFriendProfile(key);

					if (profile.getFriendShipStatus() == 1) 
					{
						friends.add(profile);
					}
				}
			}
			
			// The first call builds the adapter, which also sorts. Later calls resize the
			// position flags to the new list and notify.
			if(friendAdapter != null){
					selectionFlags = new boolean[friends.size()];
					friendAdapter.notifyDataSetChanged();
			}else{
				friendAdapter=new FriendListAdapter(this);
				listView.setAdapter(friendAdapter);
			}
	        
		}catch(Exception e){
			// Any failure, such as a null profile from the map, is logged and ends the rebuild
			// early.
			ShareHelper.debugLog("setFriendList", ""+e.toString());
		}
		// Runs outside the try block, so the list is put back in name order even when the existing
		// adapter was only notified.
		Collections.sort(friends, new Profile.FullNameComparator());
		
	}

	
	/**
	 * Fills checkedStates with one false entry per friend, then notifies the adapter, or builds
	 * and attaches one if none exists. A null friends list throws, and the exception is swallowed.
	 */
	private void resetSelection(){
		try{
		checkedStates = new ArrayList<Boolean>();
			
			for (int i = 0; i < friends.size(); i++) {
				checkedStates.add(false);
			}
			
			if (friendAdapter != null) {
				friendAdapter.notifyDataSetChanged();
			}else{
				friendAdapter=new FriendListAdapter(this);
				listView.setAdapter(friendAdapter);
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onClick(View p) {
		
		// Dispatches on the clicked view's id. The invite text and the search button share this
		// listener.
		switch (p.getId()) {
		case R.id.txt_view_invite:
			{
				
				try {
					// SelectedFriends is emptied first, so each tap rebuilds it from the map
					// instead of adding to it.
					SelectedFriends.removeAllElements();
				
				} catch (Exception e) {
				
				}
				
				ShareHelper.isEmailSent = true;
				Intent i = new Intent(CreateGroupActivity.this,AddFriendToAdminActivity.class);
				
				groupName=groupNameEdit.getText().toString();
				
				
				// Only names of 5 to 60 characters go on. A name of 1 to 4 characters gets "too
				// small". An empty name, or one of 61 characters or more, falls to the last
				// branch.
				if (groupName.length() >= 5 && groupName.length()<=60) {
					i.putExtra(ApiKeys.groupName, groupName);
					
					
					for (String k: SettingsState.profilesByIdentity.keySet()) {
						SelectedFriends.addFriendObject(SettingsState.profilesByIdentity.get(k));
					}
					 
					// With a valid name but an empty map, the user is told to select a member and
					// no screen starts.
					if(SelectedFriends.getAllSelectedFriend().size()==0){
						
						Toast.makeText(getApplicationContext(), "Please Select at least one member", Toast.LENGTH_SHORT).show();
						
					} else if(SelectedFriends.getAllSelectedFriend().size()>0&&groupName.length()>0){
						
						startActivity(i);
					}
					
					
				}else if(groupName.length()<5 && groupName.length()>0){
					
					ShareHelper.toastLong(getApplicationContext(), "Circle name too small");
					
				}
				else
				{   
					Toast.makeText(getApplicationContext(), "Please Enter a Circle Name", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.search_memeber_to_add_group:
		{
			// Swaps the search button for the expanded SearchView and opens its text field.
			searchView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.GONE);
			searchView.setFocusable(true);
			searchView.setIconified(false);
		}
		break;
		default:
			break;
		}
		
	
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		groupNameEdit = (EditText) findViewById(R.id.group_name);
		// Static reference to the current screen. It is cleared in onDestroy.
		instance = this;
		TextWatcher textChangeListener = new TextWatcher() {
			   public void afterTextChanged(Editable s) {}
			   public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			   public void onTextChanged(CharSequence s, int start, int before, int count){
				   
			   }
			};
			groupNameEdit.addTextChangedListener(textChangeListener);
		// Registers for the action ids above; onDestroy removes the same registration.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		listView = (ListView) findViewById(R.id.group_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// An expired or empty session sends the user to HomeActivity with CLEAR_TOP and finishes
		// this screen. The setup below still runs in that call.
		if (ServerUrls.isSessionExpire()
				|| ServerUrls.getSessionId().length() < 1) {
			try {
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} catch (Exception e) {
			}
		}
		

		
		    // Builds the toolbar with a search field whose watcher filters on the raw, untrimmed
		    // text as it changes.
		    toolbar40 =setupCustomActionBarWithSearchEdittext(this, "Create Group",R.layout.group_add_custom_bar,"", new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					filterFriends(s.toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				
				}
			});
			
			ImageView createGroupBtn=(ImageView)toolbar40.findViewById(R.id.right_menu_btn);
		    TextView textViewInvite=(TextView)toolbar40.findViewById(R.id.txt_view_invite); 
		    textViewInvite.setVisibility(View.VISIBLE);

				
				actionBarName=(TextView)toolbar40.findViewById(R.id.custom_actionbar_tv_actionbarName);
				actionBarName.setText(getResources().getString(R.string.ringCircleCreate));
				
				searchView=(SearchView)toolbar40.findViewById(R.id.custom_actionbar_search_box_new_one);
				searchButton=(ImageButton)toolbar40.findViewById(R.id.search_memeber_to_add_group);
				
				searchButton.setOnClickListener(this);
				
				
				searchView.setQueryHint("Type contact name");
				
				// Restyles the SearchView's inner search plate background.
				View searchPlate = searchView.findViewById(com.facebook.R.id.search_plate);
				searchPlate.setBackgroundResource(R.drawable.top_bar_search_et_bg);
				// The SearchView starts hidden; the search button reveals it.
				searchView.setVisibility(View.GONE);
				// Both typing and submitting filter on the trimmed query. Returning false leaves
				// the default SearchView handling in place.
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextChange(String newText) {
						
						filterFriends(newText.toString().trim());
					    return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						
						filterFriends(query.toString().trim());
					    return false;
					}
				});
				
				
				searchView.onActionViewExpanded();
		    createGroupBtn.setVisibility(View.GONE);
		    
		    createGroupBtn.setOnClickListener(this);
			textViewInvite.setOnClickListener(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Loads friends, then resetSelection builds and attaches the first adapter. After that,
		// selections left in the shared map and SelectedFriends from an earlier visit are cleared,
		// so the screen starts with nothing checked.
		loadAllFriends();
		resetSelection();
		try{
			if(SettingsState.profilesByIdentity !=null)
				SettingsState.profilesByIdentity.clear();
			
			if(SelectedFriends.selectedFriends.size()>0)
				SelectedFriends.removeAllElements();
		}catch(Exception e) {
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters with the same ids. instance is cleared only while it still points here, so a
		// newer screen's reference is left intact.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds,this);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	
	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			packet.getJsonObject();

			// Only action 78 is handled. Its payload is not used; it just triggers a redraw of the
			// current list.
			switch (packet.getAction()) {
			case 78: 
				// The refresh is posted to the UI thread, because an adapter must be notified
				// there. Any exception is swallowed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(friendAdapter!=null)
							friendAdapter.notifyDataSetChanged();
					}
				});
				break;
			}
		} catch (Exception e) {
			
		}
	}
	@Override
	protected void onResume() {
		
		
		
		super.onResume();
		
		// Passing 0 for both animations shows the screen without a transition.
		overridePendingTransition(0, 0);
		// Repeats the onCreate session check each time the screen comes back to the foreground.
		if (ServerUrls.isSessionExpire()
				|| ServerUrls.getSessionId().length() < 1) {
			try {
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} catch (Exception e) {
			}
		}
		try {
			// A new adapter is attached on every resume, which re-creates the row flags and
			// re-sorts friends. Check states survive because they are read from the shared map.
			friendAdapter = new FriendListAdapter(this);
			listView.setAdapter(friendAdapter);
		} catch (Exception e) {
		}
		
				
	}
	@Override
	public void onLocalDataReceived(int pktId, Object object) {
	
		
	}
}
