/*
 * An activity that hosts a NewsPortalProfileFragment for one page. The static launchers put the
 * page id and utId into intent extras, and onCreate reads them back and passes them to the
 * fragment in a Bundle under the same keys. A static isLaunching flag stops the second launcher
 * from opening the screen twice. It is set on launch and in onResume, and cleared in onPause. The
 * first launcher ignores the flag and the transition.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ring.profile.ui.FriendProfileFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class PagesProfileActivity extends LocalizedActivity {

    /**
     * It is static, so it is shared by every launch call and every instance of this activity.
     */
    private static boolean isLaunching = false;
    private static String pageIdKey = "page_id";
    private long pageId, utId;

    public PagesProfileActivity() {
    }

    /**
     * The page id and utId come from the DTO; the launch uses plain startActivity, with no
     * isLaunching guard and no custom transition.
     */
    public static void startNewsportalProfileActivity(Activity activity, int requestCode, NewsPortalDto newsPortalDto) {
        Intent mIntent = new Intent(activity, PagesProfileActivity.class);
        mIntent.putExtra(pageIdKey, newsPortalDto.getPageId());
        mIntent.putExtra(FriendProfileFragment.UT_ID_KEY, newsPortalDto.getUtid());
        ShareHelper.debugLog("", "newsPortal FriendID " + newsPortalDto.getUtid());
        activity.startActivity(mIntent);
    }

    public static void startNewsportalProfileActivity(Activity activity, long pageId, long utId) {
        // A second call made before the launched screen pauses is dropped, because the flag stays
        // true from launch until onPause.
        if (!isLaunching) {
            Intent mIntent = new Intent(activity, PagesProfileActivity.class);
            mIntent.putExtra(pageIdKey, pageId);
            mIntent.putExtra(FriendProfileFragment.UT_ID_KEY, utId);
            ShareHelper.debugLog("", "newsPortal FriendID " + utId);
            isLaunching = true;
            activity.startActivity(mIntent);
            // The slide animations replace the default transition for the activity just started.
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_layout);

        // A missing page id reads as 0 and a missing utId as -1, and the fragment receives these
        // values as they are.
        pageId = getIntent().getLongExtra(pageIdKey, 0L);
        utId = getIntent().getLongExtra(FriendProfileFragment.UT_ID_KEY, -1L);

        RelativeLayout recycleMainRL = findViewById(R.id.newProfileRecycleMainRL);

        NewsPortalProfileFragment chatAdapterItem = new NewsPortalProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(pageIdKey, pageId);
        bundle.putLong(FriendProfileFragment.UT_ID_KEY, utId);
        chatAdapterItem.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.newProfileRecycleMainRL,chatAdapterItem).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag when this screen leaves the foreground lets the next guarded launch go
        // through.
        isLaunching = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isLaunching = true;
    }
}
