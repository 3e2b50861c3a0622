/*
 * Shows the refer-and-earn screen: onCreate inflates the layout, sets up the action bar (sets the
 * title, makes the back arrow finish the screen, hides the three-dot button) and places an
 * InviteFriendFragment in the layout's container, which holds the invite content. Other screens
 * open it through startInviteFriendActivity.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class InviteFriendNewActivity extends LocalizedActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView moreOptionButton;
    private TextView titleView;

    /**
     * Must run after setContentView, because each findViewById here reads the inflated action bar
     * views.
     */
    private void initViews() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.start_refer_and_earn);
        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(R.drawable.invite_three_dot);
        // INVISIBLE rather than GONE, so the button still takes up its space and the title keeps
        // its position.
        moreOptionButton.setVisibility(View.INVISIBLE);
    }

    private void showInviteFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        InviteFriendFragment fragment = new InviteFriendFragment();
        // replace rather than add clears whatever is already in the container, so it holds a
        // single invite fragment.
        transaction.replace(R.id.relative_invite_fragment, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_new);
        initViews();
        showInviteFragment();
    }

    public static void startInviteFriendActivity(Activity activity) {
        Intent intent = new Intent(activity, InviteFriendNewActivity.class);
        // SINGLE_TOP reuses the instance when it is already at the top of the task instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }
}
