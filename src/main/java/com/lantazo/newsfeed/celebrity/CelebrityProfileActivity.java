/*
 * Shows a CelebrityProfileFragment for one user, identified by a user table id and an identity
 * string taken from the starting intent. onCreate registers this activity for packet action 258
 * with PacketQueueProcessor, and onDestroy removes it with the same array. The
 * SimpleDownloadMediaEventListener created in onCreate is handed out through
 * getSimpleDownloadMediaEventListener. This activity feeds that listener both the results of
 * requests 1126 and 1127 and the replies to action 258, confirming a success with a toast.
 */
package com.lantazo.newsfeed.celebrity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.lib.page.listener.DownloadMediaEventProvider;
import celebrity.profile.CelebrityProfileFragment;

import org.json.JSONObject;

public class CelebrityProfileActivity extends LocalizedActivity implements View.OnClickListener, PacketListener,
		DownloadMediaEventProvider
{

	public CelebrityProfile celebrityProfile = null;

	private String userIdentity = "";
	private long userTableId;

	public SimpleDownloadMediaEventListener mediaListener;

	/**
	 * One array serves both addActionReceiveListener and removeActionReceiveListener, so
	 * registration and removal cover the same action ids.
	 */
	private int[] actionIds = { 258 };

	@Override
	public SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener()
	{
		return mediaListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ShareHelper.debugLog("CelebrityProfileActivity", "onActivityResult");
		// Only an OK result with data for request 1126 or 1127 reaches the media listener, after a
		// new UserRoleDto is put on the intent under "extRoleDto"; every other result only plays
		// the slide-out transition.
		if (resultCode == RESULT_OK && data != null
				&& (requestCode == 1126 || requestCode == 1127))
		{
			ShareHelper.debugLog("CelebrityProfileActivity", "onActivityResult inside");
			UserRoleDto roleDto = new UserRoleDto();
			data.putExtra("extRoleDto", roleDto);
			mediaListener.processOnActivityResult(requestCode, data);
		}
		else
		{
			overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celebrity_profile);

		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, CelebrityProfileActivity.this);

		Intent mIntent = getIntent();

		if (mIntent.hasExtra("celebrityProfileDTO"))
		{
			celebrityProfile = (CelebrityProfile) mIntent.getSerializableExtra("celebrityProfileDTO");
			userIdentity = celebrityProfile.getUserIdentity();
			userTableId = celebrityProfile.getUserTableId();
		}

		// When "utid" is present it overrides the values from the serialized profile; "uid" is
		// read with getStringExtra, which gives null if that extra is absent. With neither extra
		// the fragment gets table id 0 and identity "".
		if (mIntent.hasExtra("utid"))
		{
			userTableId = mIntent.getLongExtra("utid", 0);
			userIdentity = mIntent.getStringExtra("uid");
		}

		ShareHelper.debugLog("CelebrityProfileActivity", "Celebrity Profile ID: " + userIdentity);

		// Created before the fragment transaction is committed, so it already exists when the
		// fragment is attached and asks for it.
		mediaListener = new SimpleDownloadMediaEventListener();

		Bundle bundle = new Bundle();
		bundle.putLong(ProfileLauncher.KEY_UT_ID, userTableId);
		bundle.putString(ProfileLauncher.KEY_FRIEND_ID, userIdentity);

		CelebrityProfileFragment fragment = new CelebrityProfileFragment();
		fragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ShareHelper.debugLog("CelebrityProfileActivity", "on create option menu");
		getMenuInflater().inflate(R.menu.profile_option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, CelebrityProfileActivity.this);
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int actionType, Object object)
	{
		switch (actionType)
		{
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The toolbar's home button behaves like the back button.
				super.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Replies arrive on whatever thread the packet queue delivers on, and only the success branch
	 * switches to the UI thread. There are three outcomes: success passes the returned "cntntId"
	 * to the media listener and shows a toast, rc 5009 passes an empty id, and any other reply
	 * with "mg" shows that message. A missing key throws a JSONException that the catch logs, so
	 * that packet is dropped.
	 */
	@Override
	public void onReceivedMessage(final Packet packet)
	{
		try
		{
			int action = packet.getAction();
			final JSONObject jsonObject = packet.getJsonObject();
			if (action == 258)
			{
				if (jsonObject.getBoolean(ApiKeys.success))
				{
					final String id = jsonObject.getString("cntntId");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mediaListener.processOnReceive(packet.getClientPacketID(), id, getApplicationContext());
							AppUtils.toast(getApplicationContext(), getString(R.string.media_add_to_album_success));
						}
					});
				}
				else if (jsonObject.has("rc") && jsonObject.getInt("rc") == 5009)
				{
					mediaListener.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
				}
				else if (jsonObject.has("mg"))
				{
					AppUtils.toast(getApplicationContext(), jsonObject.getString("mg"));
				}
			}
		}
		catch (Exception e)
		{
			ShareHelper.printStackTrace("CelebrityProfileActivity", e);
		}
	}
}
