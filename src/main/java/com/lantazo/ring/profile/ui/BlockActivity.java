/*
 * Shows the block list for a page the user owns, or for the user's own account, based on a role id
 * passed in the launch intent. onCreate settles roleId and profile first. initViews then reads
 * roleId to decide whether the add-to-block button appears. Last, onCreate embeds a
 * BlockListFragment that gets the same roleId as its argument. The add button opens global search
 * with the settled profile, and the back button acts like system back.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.BlockListFragment;
import com.lantazo.ring.ui.GlobalSearchActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;

public class BlockActivity extends LocalizedActivity implements View.OnClickListener {

    /**
     * Set in onCreate before initViews reads it; after onCreate it holds either an owned page id
     * or the user's own table id.
     */
    private long roleId = 0;
    private Profile profile;
    private TextView titleView;
    private LinearLayout backButton;
    private LinearLayout addToBlockButton;
    private BlockListFragment blockFragment;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actvt_feeds_actionbar_title);
        titleView.setText(getString(R.string.g_settings_block_list_header));
        titleView.setOnClickListener(this);

        backButton = (LinearLayout) findViewById(R.id.actvt_feeds_actionbar_back_selection_LL);
        backButton.setOnClickListener(this);
        addToBlockButton = findViewById(R.id.actvt_blck_add_to_block_selection_LL);
        addToBlockButton.setOnClickListener(this);
        // The add button is made visible only for these app types and only when roleId is one of
        // the user's own pages; otherwise it keeps the layout's visibility.
        if ((AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) && UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(roleId)) {
            addToBlockButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The extra key here must match the one onCreate reads, or the screen falls back to the user's
     * own account.
     */
    public static void startActivity(Activity context, long roleId) {
        Intent intent = new Intent(context, BlockActivity.class);
        intent.putExtra("ext_roleId", roleId);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actvt_blck_add_to_block_selection_LL:
                // Hands over the settled profile, so the search acts for the page or for the user,
                // whichever onCreate chose.
                GlobalSearchActivity.startActivity(this, 3, profile, 2);
                break;

            case R.id.actvt_feeds_actionbar_back_selection_LL:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        if (getIntent() != null) {

            // A missing extra reads as 0.
            this.roleId = getIntent().getLongExtra("ext_roleId", 0);

            // An id that is not one of the user's pages is swapped for the user's own table id, so
            // another page's id never reaches the fragment.
            if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(roleId)) {
                profile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(roleId);
            } else {
                roleId = UserHelper.getInstance(App.getContext()).getUserTableId();
                profile = UserHelper.getInstance(App.getContext()).getUserProfile();
            }

        }

        // Covers a null intent, which leaves roleId at 0 and profile unset, by using the user's
        // own account.
        if (roleId == 0) {
            roleId = UserHelper.getInstance(App.getContext()).getUserTableId();
            profile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }

        // Must run after roleId is settled, because initViews checks isMyPage(roleId).
        initViews();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockFragment = new BlockListFragment();

        Bundle bundle = new Bundle();
        // The fragment reads the same key, so it lists blocks for the roleId chosen above.
        bundle.putLong("ext_roleId", roleId);
        blockFragment.setArguments(bundle);
        ft.replace(R.id.actvt_block_fragment, blockFragment);
        ft.commit();

    }
}
