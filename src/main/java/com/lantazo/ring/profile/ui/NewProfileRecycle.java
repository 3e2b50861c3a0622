/*
 * An activity that shows one person's or page's profile by putting a single fragment into a frame,
 * chosen from whether the viewed id is the viewer, the viewer's own page, or some other profile
 * type. onCreate reads the target from a URI query or from launcher extras. If the profile type is
 * already known, it adds the fragment at once. Otherwise it sends a details request and picks the
 * fragment when the action 204 reply arrives. The isNotLoaded and canCommitFragment flags make the
 * fragment load only once, and never between onSaveInstanceState and the next onPostResume. Packet
 * replies also drive block dialogs and media-download results, which go to a shared listener.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageProfileFragment;
import com.lantazo.ring.profile.ui.header.ProfileHeaderBase;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import app.userpage.UserPageFragment;
import celebrity.profile.CelebrityProfileFragment;
import app.lib.page.listener.DownloadMediaEventProvider;

import org.json.JSONObject;

public class NewProfileRecycle extends LocalizedActivity implements PacketListener, DownloadMediaEventProvider
{
	private FrameLayout mainFrame;
	/**
	 * userIdentity comes from the launcher extras and is set to "" in onCreate when absent, so it
	 * is never null once passed on.
	 */
	private String logTag = "NewProfileRecycle", userIdentity;
	/**
	 * isVisible is true between onResume and onPause and gates toasts and relayed results;
	 * hasResumed lets onResume skip re-registering on the first resume; the two dialog flags let
	 * each block dialog appear at most once per activity instance.
	 */
	private boolean isVisible = true, hasResumed = false, blockDialogShown, blockMeDialogShown;
	/**
	 * The same array is passed to add and remove on the packet queue; onReceivedMessage handles
	 * 204, 243 and 258, and onLocalDataReceived handles 6010.
	 */
	private int[] actionCodes = new int[] { 258, 204, 6010, 243 };
	/**
	 * Read from KEY_PROFILE_SLIDE_ANIM with default true; it picks the back-exit style and is also
	 * handed to the fragment.
	 */
	private boolean animateBack = true;
	
	/**
	 * Taken from extras with default 0 and forwarded to the fragment unchanged.
	 */
	private long userTableId, feedId, contextId;
	/**
	 * Zero means the type is still unknown; any nonzero value lets a fragment be loaded.
	 */
	private int profileType;
	private int extraType;
	/**
	 * Created in onCreate and filled step by step, then used as the chosen fragment's arguments,
	 * so a page profile or short-details JSON put earlier travels with it.
	 */
	private Bundle fragmentArgs;
	private Profile profile;
	/**
	 * Created in onCreate and shared with fragments through the getter and
	 * PageProfileFragment.newInstance; it receives media results from onActivityResult and action
	 * 258.
	 */
	private SimpleDownloadMediaEventListener simpleDownloadMediaListener;
	/**
	 * isNotLoaded stays true until a load passes the commit check; canCommitFragment is false from
	 * onSaveInstanceState until the next onPostResume.
	 */
	private boolean isNotLoaded = true, canCommitFragment;
	Fragment currentFragment;
	/**
	 * Replaced in onCreate by the role loaded from the intent; set to role 1 with the page id when
	 * the viewer's own page is shown.
	 */
	private UserRoleDto roleDto = new UserRoleDto();
	/**
	 * Holds the unblock dialog so a later 204 reply without a block can dismiss it.
	 */
	private Dialog dialog;
	private boolean isPageChat = false;

	/**
	 * Chooses the fragment in this order: own id gives FriendProfileFragment; own page, under the
	 * three app-type checks, gives UserPageFragment; otherwise type 10 gives the celebrity
	 * fragment, types 20, 35, 15 and 7 give the page fragment, and anything else the friend
	 * fragment. For example, another user's profile with type 35 loads PageProfileFragment. When
	 * commits are blocked it does nothing and leaves isNotLoaded true, so onPostResume retries
	 * later.
	 */
	private synchronized void loadProperFragment(int profileType, int flag)
	{
		ShareHelper.debugLog(logTag, "loadProperFragment " + flag);
		if(allowFragmentCommit())
		{
			// Cleared before the transaction, so a transaction that throws in the try below is not
			// attempted again.
			isNotLoaded = false;
			if(UserHelper.getInstance(App.getContext()).isMySelf(userTableId))
			{
				currentFragment = new FriendProfileFragment();
			}
			else if((AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor())
					&& UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(userTableId))
			{
				currentFragment = new UserPageFragment();
				roleDto.setUserCurrentRole(1);
				roleDto.setRoleId(userTableId);
			}
			else
			{
				if(profileType == 10)
					currentFragment = new CelebrityProfileFragment();
				else if(profileType == 20 || profileType == 35 || profileType == 15 || profileType == 7)
					currentFragment = PageProfileFragment.newInstance(roleDto, simpleDownloadMediaListener);
				else
					currentFragment = new FriendProfileFragment();
			}
			if(currentFragment != null)
			{
				// Written into the shared bundle, overwriting any earlier values for these keys
				// while keeping other keys such as the page profile.
				fragmentArgs.putParcelable("extRoleDto", roleDto);
				fragmentArgs.putLong(ProfileLauncher.KEY_UT_ID, userTableId);
				fragmentArgs.putInt(ProfileLauncher.KEY_PROFILE_TYPE, profileType);
				fragmentArgs.putString(ProfileLauncher.KEY_FRIEND_ID, userIdentity);
				fragmentArgs.putBoolean(ProfileLauncher.KEY_PAGE_PROFILE_FOR_CHAT, isPageChat);
				fragmentArgs.putBoolean(ProfileLauncher.KEY_PROFILE_SLIDE_ANIM, animateBack);
				fragmentArgs.putLong(ProfileLauncher.KEY_LTR_ID, feedId);
				fragmentArgs.putInt(ProfileLauncher.KEY_EVENT_TYPE, extraType);
				fragmentArgs.putLong(ProfileLauncher.KEY_PACKAGE_ID, contextId);
				ShareHelper.debugLog("showNotificationForPageChat" , "EXTRA_PAGE_FOR_CHAT:" + isPageChat );
				currentFragment.setArguments(fragmentArgs);
				try
				{
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft;
					// Flag 0 comes only from onCreate, where the frame is empty, so the fragment
					// is added; flags 1 (from the 204 reply) and 2 (from onPostResume) replace
					// whatever is there, with an open transition.
					if(flag == 0)
					{
						ft = fm.beginTransaction();
						ft.add(R.id.newProfileRecycleMainFL, currentFragment).commitAllowingStateLoss();
					}
					else
					{
						ft = fm.beginTransaction();
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.replace(R.id.newProfileRecycleMainFL, currentFragment).commitAllowingStateLoss();
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		else
			ShareHelper.debugLog(logTag, "loadProperFragment commit not allowed");
	}
	
	public boolean allowFragmentCommit()
	{
		return canCommitFragment;
	}
	
	@Override
	public SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener()
	{
		return simpleDownloadMediaListener;
	}

	/**
	 * Returns null unless the shown fragment is the own-page fragment.
	 */
	public UserPageFragment getUserFragment()
	{
		if(currentFragment instanceof UserPageFragment)
		{
			return (UserPageFragment)currentFragment;
		}
		return null;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results the Facebook SDK recognises go to the shared callback manager when one has been
        // set.
        if (AppUtils.facebookCallbackManager != null &&  FacebookSdk.isFacebookRequestCode(requestCode))
        {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // OK results for 1126 or 1127 get the role attached under "extRoleDto" before the media
        // listener handles them; an OK 1131 result opens chat using the logged-in user's table id.
        if(resultCode == Activity.RESULT_OK && data != null && (requestCode == 1126 || requestCode == 1127))
		{
			data.putExtra("extRoleDto", roleDto);
			simpleDownloadMediaListener.processOnActivityResult(requestCode, data);
		}
        if(resultCode == Activity.RESULT_OK && requestCode == 1131 && data != null) {
			ChatUtils.startChatActivity(NewProfileRecycle.this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
			}
    }
	

    @Override
	public void onBackPressed()
	{
    	if(currentFragment != null)
		{
			if(currentFragment instanceof PageProfileFragment)
			{
				((PageProfileFragment) currentFragment).onBackPressed();
			}
			else
			{
				super.onBackPressed();
			}
		}
    	else
		{
			super.onBackPressed();
		}
    	
    	// Runs after either branch above, ending with the slide-out animation or a plain finish.
    	if(animateBack)
    	{
    		ActivityHelper.stopAnim(NewProfileRecycle.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    	}
    	else
    	{
    		finish();
    	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_profile_recycle);
		// Registered before any request is sent at the end of onCreate, so the 204 reply reaches
		// this activity.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		// Allows the immediate load near the end of onCreate to commit.
		canCommitFragment = true;
		hasResumed = false;
		simpleDownloadMediaListener = new SimpleDownloadMediaEventListener();
		mainFrame = (FrameLayout) findViewById(R.id.newProfileRecycleMainFL);

		//getParameters
		Intent intent = getIntent();
		Uri data = intent.getData();
		this.roleDto = UserRoleLoader.loadRoleIdFromIntent(this.roleDto, intent);

		// A URI needs both utId and pType; a missing parameter or a parse failure calls finish(),
		// which does not return, so the rest of onCreate still runs with whatever was parsed. For
		// example, utId "12" with pType "x" sets userTableId to 12, then finishes.
		if(data != null)
		{
			String utId = data.getQueryParameter("utId");
			String type = data.getQueryParameter("pType");

			ShareHelper.debugLog(logTag, "data: " + data + " utId: " + utId + " pType:" + type);

			if(utId != null && type != null)
			{
				try
				{
					userTableId = Long.parseLong(utId);
					profileType = Integer.parseInt(type);
				}
				catch(Exception e)
				{
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		else
		{
			// Without a URI, every value comes from the launcher extras, with 0, false or true as
			// the defaults shown.
			userTableId = intent.getLongExtra(ProfileLauncher.KEY_UT_ID, 0);
			profileType = intent.getIntExtra(ProfileLauncher.KEY_PROFILE_TYPE, 0);
			userIdentity = intent.getStringExtra(ProfileLauncher.KEY_FRIEND_ID);
			feedId = intent.getLongExtra(ProfileLauncher.KEY_LTR_ID, 0);
			extraType = intent.getIntExtra(ProfileLauncher.KEY_EVENT_TYPE, 0);
			contextId = intent.getLongExtra(ProfileLauncher.KEY_PACKAGE_ID, 0);
			animateBack = intent.getBooleanExtra(ProfileLauncher.KEY_PROFILE_SLIDE_ANIM, true);
			isPageChat = intent.getBooleanExtra(ProfileLauncher.KEY_PAGE_PROFILE_FOR_CHAT, false);
			ShareHelper.debugLog(logTag, "else data: " + data + " userTableId: " + userTableId + " profileType:" + profileType);
		}

		fragmentArgs = new Bundle();
		if(userIdentity == null) userIdentity = "";
		ShareHelper.debugLog(logTag, "userTableId " + userTableId + " profileType " + profileType + " userIdentity " + userIdentity);

		// Page types get a Profile, either the serialized one from the extras or a minimal one
		// built from id, type and name, with "" when no name was passed.
		if(profileType == 20 || profileType == 35 || profileType == 15 || profileType == 7)
		{
			if(intent.hasExtra(ProfileLauncher.KEY_PAGE_PROFILE))
			{
				profile = (Profile) intent.getSerializableExtra(ProfileLauncher.KEY_PAGE_PROFILE);
			}
			else
			{
				profile = new Profile();
				profile.setProfileType(profileType);
				profile.setUserTableId(userTableId);
				if(intent.hasExtra(ProfileLauncher.KEY_FND_NAME))
					profile.setFirstName(intent.getStringExtra(ProfileLauncher.KEY_FND_NAME));
				else
					profile.setFirstName("");
			}
			fragmentArgs.putSerializable(ProfileLauncher.KEY_PAGE_PROFILE, profile);
		}

		// An unknown type for the viewer's own id is taken from the viewer's own profile type; for
		// the viewer's own page, under the app-type checks, it is taken from that page's profile.
		if(profileType == 0 && UserHelper.getInstance(getApplicationContext()).isMySelf(userTableId))
		{
			profileType = UserHelper.getInstance(App.getContext()).getUserProfileType();
			ShareHelper.debugLog(logTag, "profileType overridden on own profile");
		}
		else if((AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor())
				&& profileType == 0 && UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(userTableId))
		{
			profileType = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(userTableId).getProfileType();
		}

		// A known type loads the fragment now and hides the progress bar. An unknown type sends a
		// short-details request by table id, or a user-details request by identity when the id is
		// 0, and waits for action 204.
		if(profileType != 0)
		{
			loadProperFragment(profileType, 0);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.profile_progress);
			if(progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
		else
		{
			if(userTableId != 0)
			{
				RequestSender.newsPortalShortDetailsRequest(userTableId, profileType, roleDto.getRoleId());
			}
			else
			{
				RequestSender.sendUserDetailsRequest(userTableId, userIdentity);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ShareHelper.debugLog(logTag, "on create option menu");
		getMenuInflater().inflate(R.menu.profile_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		// Uses the same code array as registration, so all four actions are unsubscribed.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		super.onDestroy();
	}
	
	@Override
	public void onLocalDataReceived(final int action, final Object object)
	{
		try
		{
			ShareHelper.debugLog(logTag, "local Action " + action);
			if(action == 6010)
			{
				Bundle bundle = (Bundle) object;
				int requestCode = bundle.getInt("requestCode");
				int resultCode = bundle.getInt("resultCode");
				Intent data = (Intent) bundle.getParcelable("intentData");
				
				if(isVisible)
				{
					onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		catch (Exception e)
		{
			ShareHelper.errorLog(logTag, e.toString());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Calls the base back handling directly, so the fragment hook and exit animation in
        // onBackPressed are not run.
        case android.R.id.home:
        	super.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isVisible = false;
	}
	
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Commits are allowed again after resuming; a load that was blocked earlier runs now with
		// flag 2, which replaces the frame contents.
		canCommitFragment = true;
		if(isNotLoaded && profileType != 0)
		{
			loadProperFragment(profileType, 2);
		}
		else
		{
			ShareHelper.debugLog(logTag, "onPostResume not loading");
		}
	}

	@Override
	public void onReceivedMessage(final Packet packet)
	{
		try
		{
			JSONObject jsonObject = packet.getJsonObject();
			switch(packet.getAction())
			{
			case 204:
				// Only a successful reply for the current table id is used; the id is then reset
				// from the returned details.
				if(jsonObject.getLong("utId") == userTableId && jsonObject.getBoolean(ApiKeys.success))
				{
					final BasicProfile basicProfileFromJson = BasicProfile.getBasicProfileFromJson(jsonObject.getJSONObject(ApiKeys.userDetails));
					userTableId = basicProfileFromJson.getUserTableId();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Profile type 30 is not shown here; it is handed to the
							// market-profile launcher, which closes this activity.
							if(basicProfileFromJson.getProfileType() != 30)
							{
								ShareHelper.debugLog(logTag, "ACTION_USER_SHORT_DETAILS isNotLoaded " + isNotLoaded + " " + basicProfileFromJson.getUserTableId());
								
								// A missing "bv" or "mebv" defaults to 1, so a dialog appears only
								// when a key is present and 0; otherwise any open dialog is
								// dismissed and the friend fragment's content is shown again.
								if(jsonObject.optInt("bv", 1) == 0)
                                {
                                    showBlockDialog();
                                }
								else if(jsonObject.optInt("mebv", 1) == 0)
								{
									showBlockMeDialog();
								}
								else
								{
									if(dialog != null && dialog.isShowing())
									{
										dialog.dismiss();
									}
									if(currentFragment != null && currentFragment instanceof FriendProfileFragment )
									{
										if(((FriendProfileFragment) currentFragment).profileContentView != null)
											((FriendProfileFragment) currentFragment).profileContentView.setVisibility(View.VISIBLE);
									}
								}
								// The fragment is chosen only from the first reply; later replies,
								// such as refreshes after action 243, only update dialogs and
								// visibility.
								if(isNotLoaded)
								{
									profileType = basicProfileFromJson.getProfileType();
									fragmentArgs.putString("bundle_extra_short_details_json", jsonObject.toString());
									// Page types 20, 35, 15 and 7 get a page Profile built from
									// the reply.
									if(profileType == 20 || profileType == 35 || profileType == 15 || profileType == 7)
									{
										profile = new Profile();
										profile.setProfileType(profileType);
										profile.setUserTableId(userTableId);
										profile.setFirstName(basicProfileFromJson.getFullName());
										profile.setImagePath(basicProfileFromJson.getProfileImage());
										fragmentArgs.putSerializable(ProfileLauncher.KEY_PAGE_PROFILE, profile);
									}
									loadProperFragment(profileType, 1);
								}
								else
								{
									ShareHelper.debugLog(logTag, "ACTION_USER_SHORT_DETAILS 1 isNotLoaded " + isNotLoaded);
								}
							}
							else
							{
								ProfileLauncher.loadMarketProfileByClosingActivity(NewProfileRecycle.this, userTableId);
							}
						}
					});
				}
				break;
			case 243:
				// A successful reply with bv 1 whose first id is this user re-requests short
				// details, so the next 204 reply refreshes the block state. An empty idList throws
				// and is logged.
				boolean success = jsonObject.getBoolean(ApiKeys.success);
				if(success)
				{
					boolean bv = jsonObject.getInt("bv") == 1;
					if(bv && jsonObject.getJSONArray("idList").getLong(0) == this.userTableId)
					{
						RequestSender.newsPortalShortDetailsRequest(this.userTableId, profileType, roleDto.getRoleId());
					}
				}
				break;
			case 258:
				// On success, the media listener gets the client packet id and content id, and a
				// toast shows if visible. On failure, rc 5009 passes a null content id, and any
				// "mg" text is toasted while visible.
				if(jsonObject.getBoolean(ApiKeys.success))
				{
					final String contentId = jsonObject.getString("cntntId");
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							simpleDownloadMediaListener.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
							if(isVisible)
							{
								AppUtils.toast(getApplicationContext(), getString(R.string.media_add_to_album_success));
							}
						}
					});
				}
				else
				{
					if(jsonObject.has("rc") && jsonObject.getInt("rc") == 5009)
					{
						simpleDownloadMediaListener.processOnReceive(packet.getClientPacketID(), null, getApplicationContext());
					}
					if(jsonObject.has("mg") && isVisible)
					{
						AppUtils.toast(getApplicationContext(), jsonObject.getString("mg"));
					}
				}
				break;
			}

		}
		catch(Exception e)
		{
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 7 starts the live publisher only when at least three results exist and the first
		// three are all granted; if any is denied it shows a toast; with fewer than three results
		// nothing happens.
		if (requestCode == 7) {
			if (grantResults != null) {
				try {
					if (grantResults.length >= 3) {
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
							LivePublisherActivity.startPublisherActivity(NewProfileRecycle.this);
						} else {
							Toast.makeText(NewProfileRecycle.this, App.getContext().getResources().getString(R.string.microphone_camera_andtelephone_permi_denied), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onCreate already registered before the first resume, so only later resumes add the
		// listener again.
		if(hasResumed)
		{
			PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		}
		hasResumed = true;
		isVisible = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Cleared before saving state, so load calls wait until onPostResume sets it back.
		canCommitFragment = false;	//can not commit a fragment here
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Acts only when the current fragment is a FriendProfileFragment whose loaded profile has a
	 * non-empty full name. If the cast fails it is logged and nothing is shown, and the flag stays
	 * false so a later 204 reply can retry. It hides the content and shows a non-cancelable
	 * two-button dialog: cancel finishes the activity, and unblock sends an unblock request when
	 * online or shows a network toast otherwise.
	 */
	public void showBlockDialog()
    {
    	if(blockDialogShown)
    	{
    		return;
    	}
    	
		if(currentFragment != null)
		{
			ProfileHeaderBase profileDataSource = null;
			
	    	try
    		{
				profileDataSource = ((FriendProfileFragment) currentFragment).profileDataSource;
    		}
    		catch (Exception e)
    		{
    			ShareHelper.printStackTrace(logTag, e);
			}
	    	
	    	if(profileDataSource != null && profileDataSource.getProfile().getFullName().length() > 0)
			{
	    		((FriendProfileFragment) currentFragment).profileContentView.setVisibility(View.INVISIBLE);
				blockDialogShown = true;
				Profile chatProfile = profileDataSource.getProfile();
				OnClickListener cancel = new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						finish();
					}
				};
				OnClickListener unblock = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (NetworkUtils.isConnectedToInternet(getApplicationContext()))
						{
							ChatUtils.unblockNonFriend(userTableId, 0L);
						} else {
							Toast.makeText(App.getContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
						}
					}
				};
				String name = chatProfile.getFirstName();
				// The first name fills both the title and the message format strings.
				String message = String.format(getString(R.string.profile_unblock_text).toString(), name);
				dialog = DialogUtils.showNonCancelableDialogWithDoubleBtn(this, String.format(getString(R.string.unblock_chat_dialog_title), name), message, getString(R.string.cancel), getString(R.string.unblock_text), cancel, unblock, false);
			}
		}
    	
	}
    
    /**
     * Shows at most once and needs the same loaded friend fragment as showBlockDialog. It
     * dismisses any showing unblock dialog, hides the content and offers block or report. Block
     * opens a confirmation whose cancel finishes and whose yes sends a block request and finishes
     * when online. Report uses type 1, or 7 for profile type 3, then opens the report screen and
     * finishes.
     */
    public void showBlockMeDialog()
	{
    	if(blockMeDialogShown)
    	{
    		return;
    	}
    	if(currentFragment != null)
		{
			ProfileHeaderBase profileDataSource = null;
			
			try
			{
				profileDataSource = ((FriendProfileFragment) currentFragment).profileDataSource;
			} catch (Exception e)
			{
				ShareHelper.printStackTrace(logTag, e);
			} 
			
			if(profileDataSource != null && profileDataSource.getProfile().getFullName().length() > 0)
			{
				if(dialog != null)
				{
					if(dialog.isShowing())
						dialog.dismiss();
				}
				final Profile chatProfile = profileDataSource.getProfile();
				((FriendProfileFragment) currentFragment).profileContentView.setVisibility(View.INVISIBLE);
				blockMeDialogShown = true;
				
				OnClickListener blockListener = new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						View.OnClickListener cancel = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						};

						OnClickListener confirmClicklistener = new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if(NetworkUtils.isConnectedToInternet(getApplicationContext()))
								{
									ChatUtils.blockNonFriend(chatProfile.getUserTableId(),chatProfile.getFullName(), chatProfile.getImagePathWithOutPrefix(),0L);
									finish();
								} else {
									Toast.makeText(App.getContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
								}
								
							}
						};
						
						String userName =  chatProfile.getFirstName();
						// This confirmation dialog is not stored in the dialog field, so a later
						// 204 reply does not dismiss it.
						DialogUtils.showNonCancelableDialogWithDoubleBtn(NewProfileRecycle.this, String.format(getString(R.string.profile_want_to_block), userName), String.format(getString(R.string.profile_block_text), userName), getString(R.string.cancel), getString(R.string.yes), cancel, confirmClicklistener, false);
						
					}
				};
				
				OnClickListener reportListener = new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
				        if(NetworkUtils.isConnectedToInternet(getApplicationContext()))
						{
							int reportType = 1;
							if(chatProfile.getProfileType() == 3)
							{
								reportType = 7; 
							}
							ReportActivity.startActivityForReport(NewProfileRecycle.this, reportType, chatProfile.getUserTableId());
							finish();
						}
						else
						{
							Toast.makeText(App.getContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
						}
						
					}
				};
				
				
				DialogUtils.showProfileUnavailableDialog(NewProfileRecycle.this, getString(R.string.profile_unavilable), blockListener, reportListener, false);
				
				
			}
		}
	}
}
