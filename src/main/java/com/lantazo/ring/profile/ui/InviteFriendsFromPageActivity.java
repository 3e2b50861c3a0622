/*
 * Screen for inviting people to a profile, with two tabs: phone contacts and invite friends.
 * onCreate reads the profile from the intent and sets up the toolbar before setupViews, because
 * the subtitle and both fragments need the profile. setupViews fills the toolbar, builds the pager
 * through setupViewPager, then attaches the tabs and gives each one a custom view.
 */
package com.lantazo.ring.profile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.profile.ui.contactrequests.ProfileTabsAdapter;
import com.lantazo.ring.ui.InviteFriendsFragment;
import com.lantazo.ring.ui.addphonecontacts.AddPhoneContactsFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;

import app.friends.UserHelper;

public class InviteFriendsFromPageActivity extends BaseToolbarActivity
{
	private Toolbar toolbar;
	private TextView titleView;
	private TextView subtitleView;
	private LinearLayout backLayout;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private ProfileTabsAdapter pagerAdapter;
	private Profile profile;

	private void setupViews()
	{
		titleView = toolbar.findViewById(R.id.actionbar_title);
		titleView.setText(R.string.invite_friend_txt);

		subtitleView = toolbar.findViewById(R.id.actionbar_subtitle);
		boolean ismypage = UserHelper.getInstance(this).getPageHelper().isMyPage(profile.getUserTableId());
		// For the user's own page the subtitle is a plain string. For anyone else's page, the
		// profile's full name is placed into the format.
		String subtitle = ismypage ? String.format(getResources().getString(R.string.invite_friend_to_page)) : String.format(getResources().getString(R.string.invite_friend_to_page_subtitle), profile.getFullName());
		subtitleView.setText(subtitle);

		backLayout = toolbar.findViewById(R.id.bacKlayout_invite_friend);
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Must run before setupWithViewPager, which creates the tabs from the pager adapter.
		setupViewPager();

		tabLayout = findViewById(R.id.invite_friend_tabLayout);
		tabLayout.setupWithViewPager(viewPager);

		// Custom tab views can only be set after setupWithViewPager has created one tab per page.
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(pagerAdapter.getTabView(i));
		}
	}

	private void setupViewPager()
	{
		viewPager = findViewById(R.id.invite_friends_ViewPager);

		Fragment inviteFriendsFragment = new InviteFriendsFragment();
		Fragment addContactFragment = new AddPhoneContactsFragment();

		// Both fragments get the same Bundle, which holds the profile under "inviteforprofile".
		Bundle bundle = new Bundle();
		bundle.putSerializable("inviteforprofile", profile);

		addContactFragment.setArguments(bundle);
		inviteFriendsFragment.setArguments(bundle);

		pagerAdapter = new ProfileTabsAdapter(getSupportFragmentManager(), this);
		// Tab order follows the order of addFragment: contacts first, invite second.
		pagerAdapter.addFragment(addContactFragment, getResources().getString(R.string.addFriendTabContact));
		pagerAdapter.addFragment(inviteFriendsFragment, getString(R.string.deactivate_others));
		viewPager.setAdapter(pagerAdapter);
	}

	public static void startInviteFriendActivity(Context context, Profile profile)
	{
		Intent intent = new Intent(context, InviteFriendsFromPageActivity.class);
		intent.putExtra("inviteforprofile", profile);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends_from_page);
		profile = (Profile) getIntent().getSerializableExtra("inviteforprofile");
		toolbar = setupCustomActionBar(this, R.layout.invite_friend_toolbar_layout);
		setupViews();
	}
}
