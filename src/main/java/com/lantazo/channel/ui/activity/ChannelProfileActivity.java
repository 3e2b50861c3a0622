/*
 * Hosts a ChannelProfileFragment for one ChannelDTO passed as the serializable extra "extChnlDto".
 * On first creation it passes that DTO to a new fragment under the same key in its arguments;
 * after recreation it reuses the fragment restored in the container. Back presses go to the
 * fragment, and the static starters open the activity with a right-to-left transition.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.channel.ui.ChannelProfileFragment;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class ChannelProfileActivity extends LocalizedActivity {
	private ChannelProfileFragment profileFragment;
	private ChannelDTO channel;

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so leaving this screen is left to the fragment.
		if (profileFragment != null) {
			profileFragment.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_profile);

		channel = (ChannelDTO) getIntent().getSerializableExtra("extChnlDto");

		// After recreation the fragment manager has already restored the fragment, so looking it
		// up avoids adding a second one to the container.
		if (savedInstanceState != null) {
			profileFragment = (ChannelProfileFragment) getSupportFragmentManager().findFragmentById(R.id.channel_profile_activity_RL);
		}
		if (profileFragment == null) {
			profileFragment = new ChannelProfileFragment();
			Bundle extras = new Bundle();
			extras.putSerializable("extChnlDto", channel);
			profileFragment.setArguments(extras);

			getSupportFragmentManager().beginTransaction().add(R.id.channel_profile_activity_RL, profileFragment).commit();
		}

	}

	public static void startChannelProfileActivity(Activity mContext, ChannelDTO channelDTO) {
		Intent startIntent = new Intent(mContext, ChannelProfileActivity.class);
		startIntent.putExtra("extChnlDto", channelDTO);
		ActivityHelper.startAnim(mContext, startIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	public static void startChannelProfileActivity(Activity mContext, ChannelDTO channelDTO, boolean isThisChannelPlaying) {
		Intent startIntent = new Intent(mContext, ChannelProfileActivity.class);
		startIntent.putExtra("extChnlDto", channelDTO);
		// Same as the other starter, but it also puts the boolean extra "isThisChannelPlaying" on
		// the intent.
		startIntent.putExtra("isThisChannelPlaying", isThisChannelPlaying);
		ActivityHelper.startAnim(mContext, startIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}
}
