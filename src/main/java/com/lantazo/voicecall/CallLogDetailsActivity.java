/*
 * Shows the call history with one contact or page: it reads that user's call records from the chat
 * database and lists them under sticky section headers, below a profile header that slides up as
 * the list scrolls. It also offers call, video call, chat, profile, favourite and friendship
 * actions. onCreate reads the ids from the launching Intent, builds the profile, then the action
 * bar and buttons, registers for server packets and asks for the friend's online status. onResume
 * reloads the records, and a one-shot layout listener then measures the header, pads the list and
 * attaches the adapter. Server replies arrive through onReceivedMessage and are posted with
 * runOnUiThread before any view is touched, while the adapter switches the action bar into and out
 * of selection mode through the CallLogDeleteListener callbacks.
 */
package com.lantazo.voicecall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.CallRecord;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.layoutsForProfile.CustomRecycleviewForProfile;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.adapter.CallLogDetailsAdapter;
import com.lantazo.voicecall.calllog.CallLogManager;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.widgets.SlowScrollRecylerView;
import com.lantazo.widgets.StickyHeaderDecoration;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for every button itself, receives server packets as a PacketListener, and takes
 * selection and delete callbacks from its CallLogDetailsAdapter.
 */
@SuppressLint("InflateParams")
public class CallLogDetailsActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, CallLogDetailsAdapter.CallLogDeleteListener
{

	private Toolbar			actionBarToolbar;
	private TextView		friendNameView;
	private ImageView		coverPhotoView;
	private ImageButton		callButton;
	private ImageButton		videoCallButton;
	private ImageButton		chatButton;
	private ImageButton		infoButton;
	private Button			addFriendButton;
	private Button			acceptRequestButton;
	private Button			removeRequestButton;
	private Button			cancelRequestButton;
	private ImageView		selectAllIcon;
	private ImageView		deleteIcon;
	private LinearLayout	actionBarInfoContainer;
	private LinearLayout	actionBarBackContainer;
	private LinearLayout	selectionHeaderContainer;
	private LinearLayout	removeLogContainer;
	private LinearLayout	backBtnRemoveLogContainer;
	private TextView		selectedCountText;
	private CheckBox		favoriteCheckBox;
	private LinearLayout	friendshipStatusContainer;
	private LinearLayout	outgoingRequestContainer;
	private LinearLayout	incomingRequestContainer;
	private ImageView		presenceStatusIcon;
	private TextView		presenceStatusText;
	private LinearLayout	quickAccessContainer;
	private CustomRecycleviewForProfile profileRecyclerView;
	private View			headerView;
	/**
	 * Header height plus 30dp, measured in the layout listener; it stays 0 until the first layout
	 * pass.
	 */
	private int 			headerHeight = 0;
	/**
	 * Null until the first layout pass; updateHeaderOffset writes a negative topMargin into it and
	 * reapplies it to headerView.
	 */
	private RelativeLayout.LayoutParams headerLayoutParams;
	private SlowScrollRecylerView logRecyclerView;
	private LinearLayoutManager layoutManager;
	private CallLogDetailsAdapter callLogAdapter;
	/**
	 * Replaced on every loadCallLogs; an existing adapter receives the new list only through
	 * setAdapterData in setupAdapter.
	 */
	private List<CallRecord> callLogItems;
	private Intent				intent;
	private Profile profile;
	/**
	 * Set by each presence packet and shown as the status text whenever the friend is not reported
	 * online.
	 */
	String lastOnlineText;

	/**
	 * Comes from the Intent and is 0 when the extra is missing; sendOnlineStatus skips the request
	 * for 0.
	 */
	private long				friendUserId;
	/**
	 * Stays 0 unless the Intent carries myUtIdKey; comparing it with the own user table id decides
	 * whether calls are placed as oneself or for a page.
	 */
	private long relatedUserId;
	/**
	 * Defaults to 1 when the Intent has no value; only type 1 keeps the friendship and
	 * quick-access rows and allows calling while acting as a page.
	 */
	private int profileType;
	private String			tag					= CallLogDetailsActivity.class.getSimpleName();
	private StickyHeaderDecoration logItemDecoration;
	private Animation		clickAnimation;
	private String contactName;
	/**
	 * The same array is passed to add and remove the packet listener, so both calls cover the same
	 * codes; onReceivedMessage has a case for each of these seven.
	 */
	private int[] listenedActionCodes = { 199, 128, 329, 129, 127, 327, 328 };
	/**
	 * Kept across packets and overwritten only when a packet has a "mood" key, so a packet without
	 * one reuses the previous mood.
	 */
	private int mood = 0;
	/**
	 * How far the header is pushed up, clamped to the range 0 to headerHeight.
	 */
	private int headerScrollOffset = 0;
	/**
	 * Non-null once attached; setupScrollListener checks it so the listener is added to the list
	 * only once.
	 */
	private RecyclerView.OnScrollListener headerScrollListener;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Left empty; this screen reacts only to server packets delivered through onReceivedMessage.
	 */
	@Override
	public void onLocalDataReceived(int jobIdCounter, Object object) {
	}
	
	/**
	 * Loads the friend's cropped profile image into the cover view through a custom Glide target,
	 * which shows the default cover while loading and again if loading fails.
	 */
	private void loadCoverImage() {
		
		ViewTarget<ImageView, GlideDrawable> coverTarget = new ViewTarget<ImageView, GlideDrawable>(coverPhotoView) {

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					coverPhotoView.setImageResource(R.drawable.default_cover_image);
				}
				
				@Override
				public void onLoadStarted(Drawable placeholder) {
					coverPhotoView.setImageResource(R.drawable.default_cover_image);
				}
				
				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					coverPhotoView.setImageDrawable(resource.getCurrent());
				}
			};
			
			try
			{
				// Requires profile to be set, since it is dereferenced here; any exception while
				// building the request is logged and the cover is left as it is.
				DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(profile.getProfileImageCropWithProperCheck());
				// SOURCE keeps the downloaded original on disk rather than the resized result.
				request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				request.into(coverTarget);
			} 
			catch (Exception e)
			{
				ShareHelper.printStackTrace(tag, e);
			}
	}
	
	/**
	 * Reads the records for friendUserId, lets CallUtils arrange them into sections, and only then
	 * arms the layout listener, which later hands the prepared list to the adapter through
	 * refreshLogList.
	 */
	private void loadCallLogs()
	{
		callLogItems = ChatDatabase.getChatSmsDatabaseInstance().getCallDetailsLog(friendUserId);
		CallUtils.updateSectionItemFromAdapter(callLogItems);
		CallUtils.prepareItems(callLogItems);
		// Each call adds a new listener, but the listener removes itself on its first layout, so
		// repeated resumes do not stack them.
		setupHeaderLayoutListener();	
	}
	
	/**
	 * Tolerates a null view; hiding uses GONE, so the hidden view gives up its layout space.
	 */
	private void setViewVisible(View view, boolean visible) {
		if (view != null) {
 			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);

			}
		}
	}
	
	/**
	 * The first call creates the adapter and a sticky header decoration over it, inserted at index
	 * 0; later calls only swap in the current list and refresh.
	 */
	private void setupAdapter(RecyclerView recycleView) {

		if(callLogAdapter == null)
		{
			callLogAdapter = new CallLogDetailsAdapter(this, callLogItems, this, friendUserId, contactName, (ImageView) findViewById(R.id.select_all_log));
			logItemDecoration = new StickyHeaderDecoration(callLogAdapter);
			recycleView.setAdapter(callLogAdapter);
			recycleView.addItemDecoration(logItemDecoration, 0);
			callLogAdapter.notifyDataSetChanged();	
		}
		else
		{
			callLogAdapter.setAdapterData(callLogItems);
			callLogAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds the custom toolbar's views and click handlers, then fills the name and favourite
	 * checkbox, so profile must already be set when this runs.
	 */
	private void setupActionBar() {
		actionBarToolbar = setupCustomActionBar(this, R.layout.call_log_details_actionbar_layout);
		friendNameView = (TextView) actionBarToolbar.findViewById(R.id.friendName);
		selectedCountText = (TextView) actionBarToolbar.findViewById(R.id.total_selected_log);
		selectAllIcon = (ImageView) actionBarToolbar.findViewById(R.id.select_all_log);
		deleteIcon = (ImageView) actionBarToolbar.findViewById(R.id.delete_log);
		removeLogContainer = (LinearLayout) actionBarToolbar.findViewById(R.id.remove_log_container);
		favoriteCheckBox = (CheckBox) actionBarToolbar.findViewById(R.id.friend_picker_fav_cb);
		backBtnRemoveLogContainer = (LinearLayout) actionBarToolbar.findViewById(R.id.back_btn_remove_log);
		actionBarInfoContainer = (LinearLayout) actionBarToolbar.findViewById(R.id.linearLayout1);
		selectionHeaderContainer = (LinearLayout) actionBarToolbar.findViewById(R.id.newLin);
		presenceStatusIcon = (ImageView) actionBarToolbar.findViewById(R.id.presence_status);
		presenceStatusText = (TextView) actionBarToolbar.findViewById(R.id.presence_status_tv);
		actionBarBackContainer = (LinearLayout) actionBarToolbar.findViewById(R.id.actionbar_back_selection_layout);
		actionBarBackContainer.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
		selectAllIcon.setOnClickListener(this);

		backBtnRemoveLogContainer.setOnClickListener(this);
		
		updateFriendHeader();
	}
	
	private void refreshLogList() {
		setupAdapter(logRecyclerView);

	}
	
	/**
	 * Reloads the cover image, then shows the friendship controls that fit the stored status.
	 * Status 2 shows the incoming-request row, 3 shows only the cancel button, and 1 hides the
	 * container and shows the info button. Any other stored status leaves visibility as it was,
	 * and a user with no stored profile gets the outgoing (add friend) row.
	 */
	private void updateFriendshipButtons()	
	{
		loadCoverImage();
			if (UserHelper.getInstance(this).hasProfile(friendUserId))
			{
				Profile friendProfile =UserHelper.getInstance(this).getFriendProfile(friendUserId);
				switch (friendProfile.getFriendShipStatus()) {
				case 2:
					friendshipStatusContainer.setVisibility(View.VISIBLE);
					incomingRequestContainer.setVisibility(View.VISIBLE);
					outgoingRequestContainer.setVisibility(View.GONE);
					cancelRequestButton.setVisibility(View.GONE);
					break;
				case 3:
					friendshipStatusContainer.setVisibility(View.VISIBLE);
					incomingRequestContainer.setVisibility(View.GONE);
					outgoingRequestContainer.setVisibility(View.GONE);
					cancelRequestButton.setVisibility(View.VISIBLE);
					break;

				case 1:
					friendshipStatusContainer.setVisibility(View.GONE);
					incomingRequestContainer.setVisibility(View.GONE);
					outgoingRequestContainer.setVisibility(View.GONE);
					cancelRequestButton.setVisibility(View.GONE);
					infoButton.setVisibility(View.VISIBLE);
					break;

				}
			} 
			else
			{
				friendshipStatusContainer.setVisibility(View.VISIBLE);
				incomingRequestContainer.setVisibility(View.GONE);
				outgoingRequestContainer.setVisibility(View.VISIBLE);
				cancelRequestButton.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Parses the presence fields, then updates the status views on the UI thread. A missing
	 * personalSyncCode makes getString throw, which is logged and leaves the views unchanged.
	 */
	private void updatePresenceFromJson(JSONObject obj)
	{
		final String syncCode;
		try
		{
			syncCode = obj.getString(ApiKeys.personalSyncCode);

			// Without a device key the value is empty, so none of the device icon branches match.
			final String device = obj.has(ApiKeys.device) ? obj.getString(ApiKeys.device) : "";
			// optLong yields 0 when the key is absent, and that 0 is what gets formatted.
			lastOnlineText = ChatUtils.getLastONlineTime(obj.optLong(ApiKeys.lot));
			if(obj.has("mood"))
			{
				mood = obj.getInt("mood");
			}
			
			// syncCode and device are captured as finals, while mood is a field and is read when
			// the Runnable runs.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Mood 2 takes priority over the sync code and always shows the do-not-disturb
					// text and icon.
					if(mood == 2)
					{
						presenceStatusText.setVisibility(View.VISIBLE);
						presenceStatusText.setText(R.string.doNotdisturb);
						presenceStatusIcon.setVisibility(View.VISIBLE);
						presenceStatusIcon.setImageResource(R.drawable.moon_icon);
					}
					else
					{
						
						// The online branch runs when the sync code equals the decimal text of
						// SettingsState.defaultPageSize.
						if (syncCode.equals("" + SettingsState.defaultPageSize))
						{
							presenceStatusText.setVisibility(View.VISIBLE);
							presenceStatusText.setText(R.string.online);
							presenceStatusIcon.setVisibility(View.VISIBLE);

							if (presenceStatusIcon != null)
							{
								// icon depends on the device the friend is online from
								if (device.equals("1"))
									presenceStatusIcon.setImageResource(R.drawable.computer_icon);
								else if (device.equals("2"))
									presenceStatusIcon.setImageResource(R.drawable.status_mobile_online_ic);
								else if (device.equals("3"))
									presenceStatusIcon.setImageResource(R.drawable.status_tablet_online_ic);
								else if (device.equals("4"))
									presenceStatusIcon.setImageResource(2131233553);
								else if (device.equals("5"))
									presenceStatusIcon.setImageResource(2131233533);
								else if (device.equals("6"))
									presenceStatusIcon.setImageResource(2131230946);

							}

						}
						else if (syncCode ==  "3 ")
						{
							presenceStatusText.setVisibility(View.VISIBLE);
							presenceStatusText.setText(lastOnlineText);
							presenceStatusIcon.setVisibility(View.GONE);
						presenceStatusIcon.setImageResource(2131230946);
						}
						else
						{
							presenceStatusText.setVisibility(View.VISIBLE);
							presenceStatusText.setText(lastOnlineText);
							presenceStatusIcon.setVisibility(View.GONE);
						presenceStatusIcon.setImageResource(2131230946);
						}

					}
				}
			});

		} catch (Exception e)
		{
			ShareHelper.printStackTrace(tag, e);
		}
	
	}
	
	/**
	 * Shows the name and sets the favourite checkbox from the profile; the box is INVISIBLE rather
	 * than GONE for statuses other than 1, so the toolbar layout keeps its shape.
	 */
	private void updateFriendHeader()
	{
		friendNameView.setText(profile.getFullName());
		
		if(profile.getFriendShipStatus() == 1)
		{
			favoriteCheckBox.setVisibility(View.VISIBLE);
		}
		else
		{
			favoriteCheckBox.setVisibility(View.INVISIBLE);
		}
		
		if (profile.getIsFavorite() == 1)
		{
			favoriteCheckBox.setChecked(true);
		}
		else
		{
			favoriteCheckBox.setChecked(false);
		}

		// On the first call the checked state is set above before any listener exists, so loading
		// the state does not add or remove a favourite.
		favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Changes are acted on only while the checkbox is enabled; they update the profile
				// object and the stored favourites by user identity.
				if (favoriteCheckBox.isEnabled())
				{
					if (isChecked)
					{
						profile.setIsFavorite(1);
						UserHelper.getInstance(getApplicationContext()).addFriendToFavorite(profile.getUserIdentity());
					}
					else
					{
						profile.setIsFavorite(0);
						UserHelper.getInstance(getApplicationContext()).deleteFriendFromFavorite(profile.getUserIdentity());
					}
				}
			}
		});
	}
	
	/**
	 * If the user is blocked by me, asks in a dialog before unblocking, and no friend request is
	 * sent in that path. Otherwise it sends a friend request at once, with no connectivity check.
	 */
	private void addFriendOrUnblock(final long friendId, final String friendName)
	{
		if (ChatUtils.isFullBlockByMe(friendId, 0))
		{
			Resources resources = App.getContext().getResources();

			final String title = String.format(resources.getString(R.string.unblock_title_msg_when_make_call),friendName);
			final String message = String.format(resources.getString(R.string.unblock_msg_when_make_call), friendName);
			final String cancelText = resources.getString(R.string.cancel);
			final String unblockText = resources.getString(R.string.unblock_text);

			DialogHelper.dialogWithTwoButton(this, cancelText, unblockText, title, message, new DialogHelper.OkCancelListener() {
				
				@Override
				public void ok() {
					// The unblock request is skipped, with a network toast, when there is no
					// connection.
					if (!NetworkUtils.isConnectedToInternet(App.getContext()))
					{
						AppUtils.checkNetworkToast(App.getContext());
						return;
					}
					ChatUtils.unblockNonFriend(friendId, 0);
				}
				
				@Override
				public void cancel() {
					
				}
			});
		}
		else
		{
			RequestSender.sendFriendRequest(tag, friendId);
		}
	}
	
	// shifts the header up as the first list row scrolls
	private void updateHeaderOffset(int currentScroll) {

		// Once the header is fully hidden, further upward scrolling changes nothing, so the layout
		// params are not reapplied.
		if (currentScroll < 0 && headerScrollOffset == headerHeight) {
			return;
		}
		if (currentScroll < 0) {
			headerScrollOffset = headerHeight;
		}
		else {
			// currentScroll is the first row's Y. Assuming dpToPx(30) gives 30 and headerHeight is
			// 330, a Y of 330 gives min(330, 30) = 30 and a Y of 100 gives 260. A Y above 360 goes
			// negative and is clamped to 0 below.
			headerScrollOffset = Math.min(headerHeight, headerHeight - currentScroll + AppUtils.dpToPx(30));
		}
		if (headerScrollOffset < 0) {
			headerScrollOffset = 0;
		}

		headerLayoutParams.topMargin = -headerScrollOffset;
		headerView.setLayoutParams(headerLayoutParams);
	}
	
	
	/**
	 * Restores the normal toolbar and clears the adapter's selection. The favourite box returns
	 * only under the same conditions that keep it visible in setupRecyclerView, plus friendship
	 * status 1.
	 */
	private void exitSelectionMode() {

		
		removeLogContainer.setVisibility(View.GONE);
		if (profile.getFriendShipStatus() == 1 && profile.getContactType() != 3 && profileType == 1
				&& UserHelper.getInstance(App.getContext()).getPageHelper().myPageProfileType(relatedUserId) == 1)
		{
			favoriteCheckBox.setVisibility(View.VISIBLE);
		}
		else
		{
			favoriteCheckBox.setVisibility(View.INVISIBLE);
		}
		actionBarInfoContainer.setVisibility(View.VISIBLE);
		selectionHeaderContainer.setVisibility(View.VISIBLE);
		if(callLogAdapter != null)
		{
			callLogAdapter.deseletAllLog();
		}
	}
	
	/**
	 * Swaps the toolbar to the delete row; the adapter calls this through enableLogDeleteView.
	 */
	private void enterSelectionMode() {
		
		favoriteCheckBox.setVisibility(View.GONE);
		actionBarInfoContainer.setVisibility(View.GONE);
		selectionHeaderContainer.setVisibility(View.GONE);
		removeLogContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * An id of 0 means the Intent had no friend id, so no status request is sent.
	 */
	private void sendOnlineStatus(long friendUtId, int profileType) {
		if (friendUtId != 0) {
			RequestSender.sendFriendOnlineOfflineStatus(friendUtId, profileType);
		}
	}
	
	/**
	 * Serves both removing an incoming request and cancelling an outgoing one; without a
	 * connection it only shows a toast.
	 */
	private void ignoreFriendRequest(final long friendId)
	{
		if (NetworkUtils.isConnectedToInternet(this))
		{
			RequestSender.sendIgnoreFriendUpdate(tag, friendId);
		}
		else
		{
			AppUtils.checkNetworkToast(this);
		}
	}
	
	/**
	 * Binds the content views and their click handlers. It must finish binding before
	 * updateFriendshipButtons, which uses the containers, the cancel and info buttons and the
	 * cover view.
	 */
	private void setupButtons()
	{
		coverPhotoView = (ImageView) findViewById(R.id.invite_profile_cover_photo);

		callButton = (ImageButton) findViewById(R.id.btn_call);
		videoCallButton = (ImageButton) findViewById(R.id.btn_viedo_call);
		chatButton = (ImageButton) findViewById(R.id.btn_chat);
		infoButton = (ImageButton) findViewById(R.id.btn_info);
		callButton.setOnClickListener(this);
		videoCallButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		coverPhotoView.setOnClickListener(this);
		
		addFriendButton =(Button) findViewById(R.id.add_friend_btn);
		acceptRequestButton =(Button) findViewById(R.id.accept_pending_req);
		removeRequestButton =(Button) findViewById(R.id.remove_pending_req);
		cancelRequestButton =(Button) findViewById(R.id.cancel_pending_req);
		
		addFriendButton.setOnClickListener(this);
		acceptRequestButton.setOnClickListener(this);
		removeRequestButton.setOnClickListener(this);
		cancelRequestButton.setOnClickListener(this);
		
		friendshipStatusContainer =(LinearLayout) findViewById(R.id.friendship_status_layout_container);
		outgoingRequestContainer =(LinearLayout) findViewById(R.id.outgoing_friend_req_layout_container);
		incomingRequestContainer =(LinearLayout) findViewById(R.id.incoming_friend_req_layout_container);
		quickAccessContainer =(LinearLayout) findViewById(R.id.quick_access);
		
		updateFriendshipButtons();
	}

	/**
	 * profileRecyclerView is the same list view cast to CustomRecycleviewForProfile, and the cast
	 * throws if the layout's view is not of that type. The field is assigned before the guard, so
	 * it is set on every call.
	 */
	private void setupScrollListener() {
		
		profileRecyclerView = (CustomRecycleviewForProfile) logRecyclerView;
		if (headerScrollListener != null) {
			return;
		}
		
		headerScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if(recyclerView.getChildAt(0) != null)
				{
					// Feeds the first visible child's Y, which shrinks as the list scrolls up,
					// into the header offset.
					updateHeaderOffset((int) recyclerView.getChildAt(0).getY());
				}
			}
		};
		logRecyclerView.addOnScrollListener(headerScrollListener);
	}
	
	
	/**
	 * Sets up the list and buttons, then hides the friendship and quick-access rows and the
	 * favourite box for contact type 3, for profile types other than 1, or when the page helper
	 * does not report 1 for relatedUserId.
	 */
	private void setupRecyclerView()
	{
		logRecyclerView = (SlowScrollRecylerView) findViewById(R.id.log_details_recyclerview);
		headerView = (LinearLayout) findViewById(R.id.new_header_profile);
		    layoutManager = new LinearLayoutManager(this);
			logRecyclerView.setLayoutManager(layoutManager);

		setupButtons();
		
		if(profile.getContactType() == 3 || profileType != 1 || UserHelper.getInstance(App.getContext()).getPageHelper().myPageProfileType(relatedUserId) != 1)
		{
			setViewVisible(friendshipStatusContainer, false);
			setViewVisible(quickAccessContainer, false);
			favoriteCheckBox.setVisibility(View.INVISIBLE);
		}
			// Paired with the removal in onDestroy, which passes the same code array.
			PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActionCodes, this);
			
	}
	
	// the header height is known only after layout; the list is padded by it
	private void setupHeaderLayoutListener() {
		
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// The listener removes itself before doing any work, so the measuring runs
					// once per registration; older APIs only offer the deprecated removal method.
					headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else {
					headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				headerHeight = headerView.getHeight() + AppUtils.dpToPx(30);
				setupScrollListener();
				// The cast assumes the header sits in a RelativeLayout, since topMargin is later
				// written through these params.
				headerLayoutParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
				profileRecyclerView.setBackGroundChildView(headerView);
				// The top padding starts the first row just below the header, and the header's
				// topMargin then follows that row.
				profileRecyclerView.setPadding(0, headerHeight, 0, 0);
				// The adapter is created or refreshed here, so the list stays empty until the
				// first layout after loadCallLogs.
				refreshLogList();
			}
		});
	}
	
	
	
	

	/**
	 * Called by the adapter when row selection starts or ends.
	 */
	@Override
	public void enableLogDeleteView(boolean isEnable)
	{
		if (isEnable)
		{
			enterSelectionMode();
		}
		else
		{
			exitSelectionMode();
		}
	}

	/**
	 * Lets the adapter close the screen.
	 */
	@Override
	public void finishActivity() {
		finish();
	}
	
	/**
	 * Leaves selection mode, clearing the adapter's selection, before the screen finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (removeLogContainer.getVisibility() == View.VISIBLE) {
			exitSelectionMode();
		}
		finish();
	}

	/**
	 * Dispatches on the id of the clicked view; each id not listed is ignored.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.remove_pending_req:
			ignoreFriendRequest(friendUserId);
			break;
		case R.id.cancel_pending_req:
			ignoreFriendRequest(friendUserId);
			break;
		case R.id.accept_pending_req:
			FriendUtils.sendAcceptUpdateWithUtID(tag, friendUserId, this);
			break;
		case R.id.add_friend_btn:
			addFriendOrUnblock(friendUserId, contactName);
			break;
		case R.id.select_all_log:
			if (callLogAdapter != null)
			{
				callLogAdapter.selectAllLog();
			}
			break;
		case R.id.delete_log:
			if (callLogAdapter != null)
			{
				callLogAdapter.deleteCallLog();
			}
			break;
		case R.id.actionbar_back_selection_layout:
			finish();
			break;
		case R.id.back_btn_remove_log:
			exitSelectionMode();
			updateFriendHeader();
			break;
		// When relatedUserId is the own user table id, calls are placed as oneself: a type 1
		// target gets its id as the friend, and other types pass 0 there and the target id and
		// type later. When acting as a page, only type 1 targets can be called, and the page's own
		// type goes along.
		case R.id.btn_call:
			if (relatedUserId == UserHelper.getInstance(App.getContext()).getUserTableId())
			{
				if (profileType == 1)
				{
					CallStarter.startFriendCallActivity(friendUserId, contactName, this);
				}
				else
				{
					CallStarter.startFriendCallActivity(0L, contactName, this, 0, 0, friendUserId, profileType);
				}
			}
			else
			{
				if (profileType == 1)
				{
					CallStarter.startFriendCallActivity(friendUserId, contactName, this, relatedUserId, UserHelper.getInstance(App.getContext()).getPageHelper().myPageProfileType(relatedUserId), 0, 0);
				}
				else
				{
					ShareHelper.debugLog(tag, "i am PAGE calling a page not supported");
				}
			}
			break;
		// Uses the same branching as the voice call above, with the video call starters.
		case R.id.btn_viedo_call:
			if (relatedUserId == UserHelper.getInstance(App.getContext()).getUserTableId())
			{
				if (profileType == 1)
				{
					CallStarter.startVideoCall(friendUserId, contactName, this);
				}
				else
				{
					CallStarter.startVideoCall(0L, contactName, this, 0, 0, friendUserId, profileType);
				}
			}
			else
			{
				if (profileType == 1)
				{
					CallStarter.startVideoCall(friendUserId, contactName, this, relatedUserId, UserHelper.getInstance(App.getContext()).getPageHelper().myPageProfileType(relatedUserId), 0, 0);
				}
				else
				{
					ShareHelper.debugLog(tag, "i am PAGE videocalling a page not supported");
				}
			}
			break;
		// Opens the friend's main profile, but only when a profile object exists.
		case R.id.invite_profile_cover_photo:
			if (profile != null) 
			{
				TextUtils.isEmpty(profile.getProfileImageId());
				ProfileLauncher.startMainProfile(this, friendUserId, profileType);
			}
			break;
		// Chat just closes this screen.
		case R.id.btn_chat:
			finish();
			break;
		case R.id.btn_info:
			ProfileLauncher.startMainOrShortProfile(this, friendUserId, "", contactName);
			break;
		default:
			break;
		}
	}

	/**
	 * The order matters: profile must exist before setupActionBar and setupRecyclerView read it,
	 * and the packet listener is registered before the online-status request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_details_screen);
		intent = getIntent();

		new CallLogManager(this);
		
		clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_animation);
		friendUserId =	intent.getLongExtra(CallUtils.friendUtIdKey, 0);
		// A missing profile type defaults to 1, the only type that keeps the friendship and
		// quick-access rows.
		profileType =	intent.getIntExtra(CallUtils.friendProfileTypeKey, 1);
		if(intent.hasExtra(CallUtils.myUtIdKey))
		{
			relatedUserId = intent.getLongExtra(CallUtils.myUtIdKey, 0);
		}
		String fullName = intent.getStringExtra(CallUtils.fullNameKey);

		profile = ChatUtils.getFriendProfileForImage(friendUserId, fullName, "");
		setupActionBar();

		setupRecyclerView();
		sendOnlineStatus(friendUserId, profileType);
	}

	/**
	 * Unregisters with the same code array used when registering, so packets no longer reach this
	 * finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActionCodes, this);
	}
	/**
	 * Home finishes the screen and still passes the item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();

	}
	
	/**
	 * Routes each listened action code; a missing key makes the JSON getters throw, and the
	 * exception is logged with no UI change.
	 */
	@Override
	public void onReceivedMessage(Packet packet) 
	{
		try
		{
			final JSONObject receivedJson = packet.getJsonObject();
			switch (packet.getAction()) {

			case 199:
				updatePresenceFromJson(receivedJson);
				break;
			case 127:
			case 129:
			case 327:
			case 329:
				// getBoolean throws when success is absent, so such packets go to the catch block.
				if (receivedJson.getBoolean(ApiKeys.success))
				{
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// When utId is absent or belongs to another user, the checkbox is left
							// alone but the friendship buttons are still refreshed.
							long friendId = receivedJson.optLong("utId", 0);
							if(friendId > 0)
							{
								if(friendId == friendUserId)
								{
									// This local profile shadows the field, and the field itself
									// is not updated here.
									Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendId);
									if(profile.getFriendShipStatus() == 1)
									{
										favoriteCheckBox.setVisibility(View.VISIBLE);
									}
									else
									{
										favoriteCheckBox.setVisibility(View.INVISIBLE);
									}
									
									if (profile.getIsFavorite() == 1)
									{
										favoriteCheckBox.setChecked(true);
									}
									else
									{
										favoriteCheckBox.setChecked(false);
									}
								}

							}
							updateFriendshipButtons();
						}
					});
				}
				else
				{
					// Failure replies must carry "mg" and "rc", otherwise the getters throw and
					// nothing is shown.
					final String failureMessage = receivedJson.getString("mg");
					int failureReason = receivedJson.getInt("rc");

					if(failureReason == 36)
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								ShareHelper.toastShort(CallLogDetailsActivity.this, failureMessage);
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								ShareHelper.toastShort(CallLogDetailsActivity.this, failureMessage);
							}
						});
					}

				}
				break;
			case 128:
			case 328:
				// Only packets whose utId matches the shown friend update the screen.
				final long friendId = receivedJson.optLong("utId", 0);
				if(friendId > 0)
				{
					if(friendId == friendUserId)
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								favoriteCheckBox.setVisibility(View.INVISIBLE);
								updateFriendshipButtons();
								// The scroll listener is attached only once; an existing one
								// is kept.
								setupScrollListener();
							}
						});


					}
				}
				break;
			}
		} catch (Exception e)
		{
			ShareHelper.printStackTrace(tag, e);
		}
	}
	
	/**
	 * Reloads the records on every resume. The notify call still uses the adapter's previous list,
	 * because the new one reaches it only after the layout listener fires.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		loadCallLogs();
		if(callLogAdapter!=null){
			callLogAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Every call reuses the single animation loaded in onCreate.
	 */
	public void startClickAnimation(View view)
	{
		view.startAnimation(clickAnimation);
	}

	/**
	 * The adapter sends the selected-count text for the toolbar through this callback.
	 */
	@Override
	public void updatecallLogDeleteToolbar(String updateText)
	{
		selectedCountText.setText(updateText);
		
	}
}
