/*
 * Shows the invite-friends screen: a title bar with a back control, and an InviteTabFragment
 * placed in actvt_invite_fragment on create. Activity results are passed to the static Facebook
 * CallbackManager when one is set, so the code that sets that field receives the results returned
 * through this activity.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.lantazo.ring.ui.InviteTabFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class InviteFriendOnlyActivity extends LocalizedActivity implements View.OnClickListener {

    private TextView titleText;
    private LinearLayout backLayout;

    /**
     * Static, so it is shared by all instances; while it is null, activity results are not
     * forwarded. Nothing in this class assigns it.
     */
    public static CallbackManager callbackManager;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, InviteFriendOnlyActivity.class);
        activity.startActivity(intent);
        // Replaces the default transition with a slide in from the right.
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_only);

        initViews();
        openDefaultFragment();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.actvt_feeds_actionbar_title);
        titleText.setText(getString(R.string.invite_friend));
        titleText.setOnClickListener(this);

        backLayout = (LinearLayout) findViewById(R.id.actvt_feeds_actionbar_back_selection_LL);
        backLayout.setOnClickListener(this);
    }

    /**
     * super runs first and the callback manager second, so both get every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openDefaultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace keeps a single invite fragment in the container.
        transaction.replace(R.id.actvt_invite_fragment, new InviteTabFragment());
        transaction.commit();
    }

    /**
     * Only the back layout is acted on; other views using this listener, such as the title, fall
     * through the switch.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The back control goes through onBackPressed, so it behaves the same as the system back
        // button.
        switch (id) {
            case R.id.actvt_feeds_actionbar_back_selection_LL:
                onBackPressed();
                break;
        }
    }
}
