/*
 * Greets the signed-in user before channel creation. onCreate reads a channel target from the
 * intent, binds the back and add views, and fills the greeting from UserHelper's user profile.
 * Tapping the add area opens CreateChannelActivity with that target and closes this screen; back
 * closes it with a left-to-right exit transition.
 */
package com.lantazo.ring.pageCreation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.CreateChannelActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.friends.UserHelper;

public class WelcomeToPageCreateActivity extends LocalizedActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private RelativeLayout addAlbumLayout;
    private TextView userNameText;
    private ProfileImageView profileImage;
    /**
     * Read from the "ext_crt_chnl_for" extra, defaulting to 0, and passed unchanged to
     * CreateChannelActivity.
     */
    private int createChannelFor = 0;

    private void loadArguments() {
        createChannelFor = getIntent().getIntExtra("ext_crt_chnl_for", 0);
    }

    private void bindViews() {
        userNameText = (TextView) findViewById(R.id.txt_user_name);
        profileImage = (ProfileImageView) findViewById(R.id.rngMyImage);
        backLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_LL);
        addAlbumLayout = (RelativeLayout) findViewById(R.id.relative_add_new_album);

        backLayout.setOnClickListener(this);
        addAlbumLayout.setOnClickListener(this);
    }

    private void showUserInfo() {
        Profile userProfile = UserHelper.getInstance(this).getUserProfile();
        // The greeting is the string resource followed directly by the full name; no separator is
        // added here.
        userNameText.setText(getString(R.string.hi_txt) + userProfile.getFullName());
        ProfileImageUtils.setImageFromProfile(Glide.with(this), profileImage,
                userProfile.getImagePath(), userProfile.getFullName(), userProfile.getProfileColor(), userProfile.getUpdateTime());
    }

    public static void startActivity(Activity activity, int createChannelFor, boolean animate) {
        Intent intent = new Intent(activity, WelcomeToPageCreateActivity.class);
        intent.putExtra("ext_crt_chnl_for", createChannelFor);
        // The animated start uses a right-to-left transition, and the back button's exit uses
        // left-to-right.
        if (animate) {
            ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_LL:
                finish();
                // Applied after finish so the exit transition plays as the screen closes.
                ActivityHelper.stopAnim(WelcomeToPageCreateActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;

            case R.id.relative_add_new_album:
                CreateChannelActivity.startActivity(this, createChannelFor);
                // Finishing here keeps this screen out of the back stack once channel creation
                // opens.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_to_page_create);

        loadArguments();

        bindViews();

        showUserInfo();
    }

}
