/*
 * Offers a screen after a call to call the same friend again by voice or video, open a chat with
 * them, or cancel. onCreate reads a friend id, room id, call mode and redial count from the
 * launching intent and resolves a Profile before initViews runs. The redial and video buttons pick
 * one of three CallStarter overloads from roomId and redialCount, and only when no call is already
 * connected. The screen finishes after any successful action, and also 15 seconds after it
 * resumes.
 */
package com.lantazo.voicecall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.snackbar.NoticeBar;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

public class RedialActivity extends LocalizedActivity implements View.OnClickListener {
    private TextView calleeNameView;
    private Button cancelButton;
    private ImageButton redialButton;
    private RelativeLayout parentLayout;
    private ImageView chatButton, videoCallButton;
    /**
     * Read once from intent extras in onCreate; roomId and redialCount together decide which
     * CallStarter overload the call buttons use.
     */
    private long friendId,roomId;
    private int callMode, redialCount;

    private Profile friendProfile;

    /**
     * Binds the toolbar and buttons and routes their clicks to onClick. It must run after
     * friendProfile is assigned, because the callee name is read from it here.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.redial_text));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow acts the same as the back key.
                RedialActivity.this.onBackPressed();
            }
        });

        parentLayout = findViewById(R.id.parent_layout);

        redialButton = findViewById(R.id.redialBtn);
        redialButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancel_Redial_Btn);
        cancelButton.setOnClickListener(this);

        calleeNameView = findViewById(R.id.callee_name);
        calleeNameView.setText(friendProfile.getFullName());

        chatButton = findViewById(R.id.chat_btn);
        chatButton.setOnClickListener(this);

        videoCallButton = findViewById(R.id.video_call_Btn);
        videoCallButton.setOnClickListener(this);
    }

    /**
     * Shows a NoticeBar anchored on parentLayout saying a call is in progress. The -1 is passed
     * straight through as its duration argument.
     */
    private void showEngageNotice() {
        NoticeBar.make(parentLayout, getResources().getString(R.string.call_engage_notice), -1).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.redialBtn:
                // A new call starts only when none is connected; otherwise the screen stays open
                // and shows the engaged notice.
                if (!CallProperty.getInstance().isConnected()) {
                    // Example: roomId 0 and redialCount 1 use the friendId-only overload. roomId
                    // 55 with redialCount 1 takes the last branch, passing friendId first and 0
                    // later. Any redialCount above 1 passes 0 first and friendId later, whatever
                    // roomId is.
                    if(roomId <= 0 && redialCount <= 1){
                        CallStarter.startFriendCallActivity(friendId,RedialActivity.this);
                    }else {
                        if (redialCount > 1){
                            CallStarter.startFriendCallActivity(0, "",RedialActivity.this, roomId, callMode, friendId, redialCount);
                        }else {
                            CallStarter.startFriendCallActivity(friendId, "", this, roomId, callMode, 0, redialCount);
                        }
                    }
                    // Closes the redial screen once the call has been requested.
                    finish();
                } else {
                    showEngageNotice();
                }
                break;
            case R.id.video_call_Btn:
                // Same three-way choice as the redial button, sent to startVideoCall instead.
                if (!CallProperty.getInstance().isConnected()) {
                    if(roomId <= 0 && redialCount <= 1){
                        CallStarter.startVideoCall(friendId,RedialActivity.this);
                    }else {
                        if (redialCount > 1){
                            CallStarter.startVideoCall(0, "",RedialActivity.this, roomId, callMode, friendId, redialCount);
                        }else {
                            CallStarter.startVideoCall(friendId, "", this, roomId, callMode, 0, redialCount);
                        }
                    }
                    finish();
                } else {
                    showEngageNotice();
                }
                break;
            case R.id.chat_btn:
                // Chat opens only with a non-null profile; otherwise the screen stays open. The
                // current user's id comes from UserHelper.
                if (friendProfile != null) {
                    ChatLauncher.startSingleFriendChatActivity(RedialActivity.this, friendProfile.getUserTableId(), friendProfile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), friendProfile.getProfileType());
                    finish();
                }
                break;

            case R.id.cancel_Redial_Btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redial_layout);
        Intent i = getIntent();

        // Missing extras default to 0. With roomId 0 and redialCount 0, both call buttons take the
        // friendId-only path.
        friendId = i.getLongExtra(CallUtils.friendUtIdKey, 0);
        roomId = i.getLongExtra(CallUtils.myUtIdKey, 0);
        callMode = i.getIntExtra(CallUtils.myProfileTypeKey, 0);
        redialCount = i.getIntExtra(CallUtils.friendProfileTypeKey, 0);

        // A friend without a stored profile gets a blank Profile holding only the id, so the name
        // view and chat launch still have an object to read.
        if (UserHelper.getInstance(RedialActivity.this).hasProfile(friendId)) {
            friendProfile = UserHelper.getInstance(RedialActivity.this).getFriendProfile(friendId);
        } else {
            friendProfile = new Profile();
            friendProfile.setUserTableId(friendId);
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns off the transition animation when the screen comes back to the front.
        overridePendingTransition(0, 0);
        try {
            // Closes the screen 15000 ms after each resume. The Handler is created on the UI
            // thread here, and runOnUiThread keeps finish on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, 15000);
        } catch (Exception e) {
        }
    }
}
