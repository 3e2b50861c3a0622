/*
 * Hosts one feed fragment, chosen by an is-upcoming flag that arrives in the launch intent
 * together with a profile id and a profile type. startAllLiveCelebrityListActivity packs these
 * extras, and onCreate reads them back and passes the id and type on as fragment arguments. A
 * click on go_back finishes the screen.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.newsfeed.fragments.CelebrityFeedFragment;
import com.lantazo.newsfeed.fragments.OngoingLiveFeedFragment;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import app.lib.page.listener.DownloadMediaEventProvider;

public class AllLiveCelebrityListActivity extends LocalizedActivity implements View.OnClickListener, DownloadMediaEventProvider {

    /**
     * Also used as the fragment-argument key for the profile type, so the hosted fragment reads
     * the type under the same key that the intent uses.
     */
    public static String EXTRA_PAGE_PROFILE_TYPE = "page_profile_type";
    public static String EXTRA_IS_UPCOMING = "is_upcoming";
    private String TAG = "AllLiveCelebrityListActivity";

    private Bundle intentExtras;

    private Toolbar toolbar;
    private Bundle fragmentArgs;

    private long profileId;
    private int profileType;
    private boolean isUpcoming;

    private CelebrityFeedFragment upcomingFragment;
    private OngoingLiveFeedFragment celebrityListFragment;

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, launching while this activity is already on top reuses that
     * instance instead of stacking a second copy.
     */
    public static void startAllLiveCelebrityListActivity(Activity activity, boolean isUpcoming, long pId, int pType) {
        Intent intent = new Intent(activity, AllLiveCelebrityListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_PAGE_PROFILE_TYPE, pType);
        intent.putExtra(EXTRA_IS_UPCOMING, isUpcoming);
        intent.putExtra(ProfileLauncher.KEY_UT_ID, pId);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_live_celebrity_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        intentExtras = getIntent().getExtras();
        // Each containsKey guard leaves its field at the Java default (false, 0 or 0L) when the
        // extra is absent, so a missing flag selects the OngoingLiveFeedFragment branch.
        if (intentExtras.containsKey(EXTRA_IS_UPCOMING)) {
            isUpcoming = intentExtras.getBoolean(EXTRA_IS_UPCOMING, false);
        }
        if (intentExtras.containsKey(EXTRA_PAGE_PROFILE_TYPE)) {
            profileType = intentExtras.getInt(EXTRA_PAGE_PROFILE_TYPE, 0);
        }
        if (intentExtras.containsKey(ProfileLauncher.KEY_UT_ID)) {
            profileId = intentExtras.getLong(ProfileLauncher.KEY_UT_ID);
        }

        fragmentArgs = new Bundle();
        // Fragments are added only on a fresh start; after a recreation the fragment manager
        // restores the fragment it already holds, and adding another would stack a duplicate in
        // frame_layout.
        if (savedInstanceState == null && isUpcoming) {
            fragmentArgs.putLong(ProfileLauncher.KEY_UT_ID, profileId);
            fragmentArgs.putInt(EXTRA_PAGE_PROFILE_TYPE, profileType);
            // When isUpcoming is true the screen hosts a CelebrityFeedFragment; otherwise it hosts
            // an OngoingLiveFeedFragment. Both get the same arguments.
            upcomingFragment = new CelebrityFeedFragment();
            upcomingFragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, upcomingFragment, TAG).commitAllowingStateLoss();
        } else if (savedInstanceState == null) {
            fragmentArgs.putLong(ProfileLauncher.KEY_UT_ID, profileId);
            fragmentArgs.putInt(EXTRA_PAGE_PROFILE_TYPE, profileType);
            celebrityListFragment = new OngoingLiveFeedFragment();
            celebrityListFragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, celebrityListFragment, TAG).commitAllowingStateLoss();
        }

    }

    @Override
    public SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
