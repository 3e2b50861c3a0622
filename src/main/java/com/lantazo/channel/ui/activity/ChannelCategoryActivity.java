/*
 * Shows a screen with a back control and a fixed title, and hosts one ChannelStreamingFragment in
 * the fragment_holder container. When the activity is recreated, onCreate reuses the fragment the
 * FragmentManager restored instead of adding a second one. The activity opens with a right-to-left
 * transition, and both exit paths pass the activity to ActivityHelper with the mirrored
 * left-to-right transition.
 */
package com.lantazo.channel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import app.channel.ui.ChannelStreamingFragment;

public class ChannelCategoryActivity extends LocalizedActivity implements View.OnClickListener {
    /**
     * Set in onCreate, either from the restored fragment or from a new instance.
     */
    private ChannelStreamingFragment categoryFragment;


    private void initLayout() {

        // The back control is routed to onClick rather than to onBackPressed.
        this.findViewById(R.id.discover_back).setOnClickListener(this);

        TextView titleText = findViewById(R.id.live_title_text);
        titleText.setText(getResources().getString(R.string.channel_category));


    }


    public static void start(Activity activity) {

        Intent intent = new Intent(activity, ChannelCategoryActivity.class);

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // LEFT_TO_RIGHT mirrors the RIGHT_TO_LEFT transition that start uses to open this screen.
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_back:
                // Unlike onBackPressed, this path calls only ActivityHelper.stopAnim and does not
                // call super.onBackPressed.
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_cat_activity_layout);

        initLayout();

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the container may already hold a fragment restored by the framework,
        // and looking it up prevents adding a duplicate on top of it.
        if (savedInstanceState != null) {
            categoryFragment = (ChannelStreamingFragment) manager.findFragmentById(R.id.fragment_holder);
        }
        // This branch runs on a fresh start, or when nothing was restored into the container.
        if (categoryFragment == null) {
            categoryFragment =new ChannelStreamingFragment();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_holder,  categoryFragment);
            transaction.commit();
        }

    }



}
