/*
 * Hosts a CelebrityPageFragment in the main frame and passes on what it was started with. The
 * three static starters open it with FLAG_ACTIVITY_SINGLE_TOP and add a top-live flag with a
 * floating menu, a page profile type, or no extra. onCreate reads those extras into fields and
 * picks the toolbar title from them. It then hands the same values, plus the role loaded from the
 * intent, to the fragment as arguments under the same keys. The back frame finishes the activity.
 */
package com.lantazo.newsfeed.celebrity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.celebrity.highlight.CelebrityPageFragment;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import app.lib.page.listener.DownloadMediaEventProvider;

public class CelebrityPageActivity extends LocalizedActivity implements View.OnClickListener, DownloadMediaEventProvider
{
	
	private CelebrityPageFragment pageFragment;
	private boolean isTopLive;
	/**
	 * Starts as an empty role and is replaced in onCreate by whatever UserRoleLoader returns for
	 * this intent; the fragment receives it under "extRoleDto".
	 */
	private UserRoleDto roleDto = new UserRoleDto();
	private FrameLayout backFrame;
	private TextView liveTitleText;
	private int pageType;
	
	private Intent pageIntent;
	
	/**
	 * These key strings are shared by the intent extras and the fragment argument bundle, so the
	 * fragment finds each value under the name the starter used.
	 */
	public static String topLiveExtra = "isTopLive";
	public static String pageProfileTypeExtra = "pageProfileType";
	private LiveFloatingMenuDto floatingMenu;
	public static String floatingMenuExtra = "extra_live_floating_menu";
	
	public static void startCelebrityPageActivity(Context mContext)
	{
		Intent intent = new Intent(mContext, CelebrityPageActivity.class);
		// With SINGLE_TOP, an instance already at the top of the task is reused instead of a
		// second one being stacked on it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}
	
	public static void startCelebrityPageActivity(Context mContext, boolean isTopLive, LiveFloatingMenuDto floatingMenuDto)
	{
		Intent intent = new Intent(mContext, CelebrityPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(topLiveExtra, isTopLive);
		intent.putExtra(floatingMenuExtra, floatingMenuDto);
		mContext.startActivity(intent);
	}
	public static void startLivePageActivity(Context mContext, int pageProfileType)
	{
		Intent intent = new Intent(mContext, CelebrityPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(pageProfileTypeExtra, pageProfileType);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_frame:
				
				finish();
				
				break;
			
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celebrity_profile);
		
		liveTitleText = (TextView)findViewById(R.id.live_title_text);
		
		pageIntent = getIntent();
		roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, pageIntent);
		
		// The hasExtra checks leave isTopLive false and pageType 0 when the starter did not supply
		// them.
		if(pageIntent.hasExtra(topLiveExtra))
		{
			isTopLive = pageIntent.getBooleanExtra(topLiveExtra, false);
		}
		if(pageIntent.hasExtra(pageProfileTypeExtra))
		{
			pageType = pageIntent.getIntExtra(pageProfileTypeExtra, 0);
		}
		
		// Title choice: isTopLive true with pageType 0 gives the top string plus " LIVE".
		// isTopLive false with a positive pageType that BasicProfile accepts as a service-type
		// page gives that type's name plus " LIVE". Any other mix, such as isTopLive true with
		// pageType 3, leaves the layout's own title text.
		if(isTopLive && pageType == 0)
		{
			liveTitleText.setText(getResources().getString(R.string.top) + " LIVE");
		}
		else if(!isTopLive && (pageType > 0) && BasicProfile.isServiceTypePage(pageType))
		{
			String typeTxt = BasicProfile.getPageTypeName(pageType);
			liveTitleText.setText(typeTxt + " LIVE");
		}
		
		if(pageIntent.hasExtra(floatingMenuExtra))
			floatingMenu = (LiveFloatingMenuDto) pageIntent.getSerializableExtra(floatingMenuExtra);
		
		backFrame = (FrameLayout)findViewById(R.id.back_frame);
		backFrame.setOnClickListener(this);
		
		// After recreation the fragment manager restores the fragment already in mainFrameLayout;
		// creating one only when none is found keeps a second copy from being added over it.
		pageFragment = (CelebrityPageFragment) getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
		if(pageFragment == null)
		{
		pageFragment = new CelebrityPageFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("extRoleDto", roleDto);
		bundle.putBoolean(topLiveExtra, isTopLive);
		bundle.putInt(pageProfileTypeExtra, pageType);
		bundle.putSerializable(floatingMenuExtra, floatingMenu);
		pageFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, pageFragment).commit();
		}
	}
	
	@Override
	public SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener()
	{
		return null;
	}
}
