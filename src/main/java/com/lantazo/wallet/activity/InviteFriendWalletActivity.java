/*
 * Hosts an invite-friends screen inside this activity. One of the two static helpers starts it,
 * storing the share URL in the intent under EXTRA_SHARE_URL. onCreate reads that URL back and
 * hands it to a new InviteFriendsFragment as an argument under the same key. If the extra is
 * absent, the fragment gets the empty-string default. The back arrow only finishes the activity.
 */
package com.lantazo.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ui.InviteFriendsFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class InviteFriendWalletActivity extends LocalizedActivity {

    /**
     * This key names both the intent extra and the fragment argument, so the launcher and the
     * fragment must use the same value.
     */
    public static String EXTRA_SHARE_URL = "share_url";
    private Intent intent;
    private String shareUrl = "";
    private ImageView backButton;

    public static void startActivity(Activity activity, String shareUrl) {
        Intent intent = new Intent(activity, InviteFriendWalletActivity.class);
        intent.putExtra(EXTRA_SHARE_URL, shareUrl);
        // With FLAG_ACTIVITY_SINGLE_TOP, a launch while this screen is already on top reuses it,
        // and the URL is read only in onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same launch as startActivity, but the caller is told under requestCode when this screen
     * finishes.
     */
    public static void startActivityForResult(Activity activity, String shareUrl, int requestCode) {
        Intent intent = new Intent(activity, InviteFriendWalletActivity.class);
        intent.putExtra(EXTRA_SHARE_URL, shareUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend_layout);
        backButton = findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        intent = getIntent();
        if (intent.hasExtra(EXTRA_SHARE_URL)) {
            shareUrl = intent.getStringExtra(EXTRA_SHARE_URL);
        }
        // replace puts exactly one fragment into the container, including when onCreate runs again
        // after the activity is recreated.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new InviteFriendsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SHARE_URL, shareUrl);
        fragment.setArguments(args);
        ft.replace(R.id.invite_friend_fragment, fragment);
        ft.commit();
    }
}
