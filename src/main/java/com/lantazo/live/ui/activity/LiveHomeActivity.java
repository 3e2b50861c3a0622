/*
 * Hosts a CelebrityDiscoveryFragment under a title bar, configured by intent extras. The two
 * static starters build the intent: one sets only the category name, and the other also adds live
 * properties and an action id when they are given. loadIntentExtras reads the extras before
 * onCreate builds the layout and the fragment. The activity also handles the result of two
 * permission requests, starting the publisher screen or showing a denial toast.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.live.services.model.ServerLiveProperties;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import app.live.viewer.CelebrityDiscoveryFragment;

public class LiveHomeActivity extends LocalizedActivity implements View.OnClickListener {

	private FloatingActionButton discoverFab;
	/**
	 * Assigned only on first creation. After recreation the fragment manager restores the
	 * fragment, and this field stays null.
	 */
	private CelebrityDiscoveryFragment liveFragment;
	private String categoryName;
	/**
	 * Used when the intent carries no action extra; the dynamic starter omits the extra for values
	 * of 0 or below.
	 */
	private int dynamicAction = 2008;
	private ServerLiveProperties liveProperties;
	public static String EXTRA_CATEGORY_NAME = "category_name";
	public static String EXTRA_LIVE_PROPERTIES = "server_live_property_dto";
	public static String EXTRA_DYNAMIC_ACTION = "server_dynamic_action";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_home);
		loadIntentExtras();
		initLayout();
		// Adding the fragment only when there is no saved state keeps a restored fragment from
		// getting a duplicate.
		if (savedInstanceState == null) {
			liveFragment = CelebrityDiscoveryFragment.newInstance(liveProperties, dynamicAction);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, liveFragment).commit();
		}
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_CATEGORY_NAME)) {
				// A missing name stays null, and initLayout's + "" then shows the text "null".
				categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
			}
			if (intent.hasExtra(EXTRA_LIVE_PROPERTIES)) {
				liveProperties = (ServerLiveProperties) getIntent().getSerializableExtra(EXTRA_LIVE_PROPERTIES);
			}
			if (intent.hasExtra(EXTRA_DYNAMIC_ACTION)) {
				// The default passed here matches the field's initial value, so a missing or
				// unreadable extra keeps 2008.
				dynamicAction = getIntent().getIntExtra(EXTRA_DYNAMIC_ACTION, 2008);
			}
		}
	}

	private void initLayout() {
		findViewById(R.id.discover_back).setOnClickListener(this);
		((TextView) findViewById(R.id.live_title_text)).setText(categoryName + "");

		discoverFab = (FloatingActionButton) findViewById(R.id.discover_floating_btn);
		discoverFab.setVisibility(View.VISIBLE);
		discoverFab.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getIntent().getExtras() != null)
			getIntent().getExtras().clear();
	}

	public static void startActivity(Activity context, String categoryName) {
		Intent intent = new Intent(context, LiveHomeActivity.class);
		intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
		ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}


	public static void startActivityWithDynamicLiveList(Activity context, String categoryName, ServerLiveProperties liveProperties, int dynamicAction) {
		Intent intent = new Intent(context, LiveHomeActivity.class);
		intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
		// Null properties and non-positive action ids are left out, so the receiver falls back to
		// its defaults.
		if (liveProperties != null)
			intent.putExtra(EXTRA_LIVE_PROPERTIES, liveProperties);
		if (dynamicAction > 0)
			intent.putExtra(EXTRA_DYNAMIC_ACTION, dynamicAction);
		ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_floating_btn:
				Intent intent = new Intent(this, LiveDiscoverActivity.class);
				// SINGLE_TOP reuses the discover screen if it is already on top instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ActivityHelper.startAnim(this, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
				break;
			case R.id.discover_back:
				// Runs the same left-to-right exit that onBackPressed uses.
				ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
				break;
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 7:
				try {
					// Request 7 starts publishing only if at least three results came back and the
					// first three are all granted. Any other first three show the denial
					// toast, and fewer results do nothing.
					if (grantResults != null && grantResults.length >= 3) {
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
							LivePublisherActivity.startPublisherActivity(LiveHomeActivity.this);
						} else {
							Toast.makeText(LiveHomeActivity.this, App.getContext().getResources().getString(R.string.microphone_camera_andtelephone_permi_denied), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
				}
				break;
			case 44:
				// An empty result array counts as a denial of the location permission and shows
				// its toast.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(App.getContext(), App.getContext().getString(R.string.location_permi_denied), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

}
