/*
 * Shows a channel category screen that hosts ChannelStreamingFragment in the fragment_holder
 * container, titled with the category name from the launching intent. The floating button opens
 * ChannelDiscoverActivity with FROM_ROOM_SEARCH set to false, and both the back button and the
 * back key run the left-to-right closing transition.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import app.channel.ui.ChannelStreamingFragment;

public class ChannelHomeActivity extends LocalizedActivity implements View.OnClickListener {
    public static String EXTRA_CATEGORY_NAME = "category_name";
    private String categoryName;
    private FloatingActionButton fabButton;
    private ChannelStreamingFragment discoverFragment;

    private void loadIntentExtras() {
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
    }

    private void initLayout() {
        findViewById(R.id.discover_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.live_title_text)).setText("" + categoryName);
        fabButton = (FloatingActionButton) findViewById(R.id.discover_floating_btn);
        fabButton.setVisibility(View.VISIBLE);
        fabButton.setOnClickListener(this);
    }

    /**
     * Puts the name under the key loadIntentExtras reads and opens the screen with a right-to-left
     * transition.
     */
    public static void startActivity(Activity activity, String category_name) {
        Intent activity_intent = new Intent(activity, ChannelHomeActivity.class);
        activity_intent.putExtra(EXTRA_CATEGORY_NAME, category_name);
        ActivityHelper.startAnim(activity, activity_intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.discover_back:
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;

            case R.id.discover_floating_btn:
                Intent activityIntent = new Intent(this, ChannelDiscoverActivity.class);
                activityIntent.putExtra("FROM_ROOM_SEARCH", false);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                ActivityHelper.startAnim(this, activityIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_home);
        loadIntentExtras();

        initLayout();
        // A new fragment is created and added each time onCreate runs, whatever savedInstanceState
        // holds; initLayout runs first so the title and buttons are bound beforehand.
        discoverFragment = new ChannelStreamingFragment();
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.fragment_holder, discoverFragment).
                commit();
    }

}
