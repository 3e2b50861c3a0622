/*
 * Hosts a ViralFeedFragment under a plain toolbar with a back icon and a title.
 * stratActivityForViralFeed puts the title, page id, page profile type and show-only-content flag
 * into the intent. onCreate reads them, sets up the toolbar, then puts the fragment into the
 * container, in that order because both steps use the extras.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.newsfeed.fragments.ViralFeedFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class ViralFeedsActivity extends LocalizedActivity implements View.OnClickListener {
    public TextView titleView;
    private String title;
    public static String PAGE_PROFILE_TYPE_KEY = "page_profile_type";
    public static String PAGE_ID_KEY = "page_id";
    public static String SHOW_ONLY_CONTENT_KEY = "should_show_only_content";

    private ImageView backIcon, moreOptionsIcon;
    private int pageProfileType;
    private long pageId;
    private boolean showOnlyContent;

    /**
     * Each field is set only when its extra is present; otherwise it keeps its Java default (null,
     * 0 or false).
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }
            if (getIntent().hasExtra(PAGE_PROFILE_TYPE_KEY)) {
                pageProfileType = getIntent().getIntExtra(PAGE_PROFILE_TYPE_KEY, 0);
            }
            if (getIntent().hasExtra(SHOW_ONLY_CONTENT_KEY)) {
                showOnlyContent = getIntent().getBooleanExtra(SHOW_ONLY_CONTENT_KEY, true);
            }
            if (getIntent().hasExtra(PAGE_ID_KEY)) {
                pageId = getIntent().getLongExtra(PAGE_ID_KEY, 0);
            }
        }
    }

    private void setupToolbar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        // A missing or empty title falls back to the drama_txt string.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.drama_txt);
        }
        titleView.setText(title);

        moreOptionsIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionsIcon.setImageResource(R.drawable.walletmoreoption_shape);
        // INVISIBLE keeps the icon's space in the toolbar layout, unlike GONE, so the title
        // position stays the same.
        moreOptionsIcon.setVisibility(View.INVISIBLE);

    }

    /**
     * Uses replace, so running it again swaps the fragment instead of stacking another. The
     * progress bar is hidden only if the layout has one.
     */
    private void showFeedFragment() {
        ViralFeedFragment fragment = ViralFeedFragment.newInstance(pageProfileType, pageId, showOnlyContent);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.viralFeedView, fragment).commit();

        ProgressBar pb = findViewById(R.id.profile_progress);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }


    public static void stratActivityForViralFeed(String title, long pageId, int pageProfileType, boolean showOnlyContent, Activity activity) {
        Intent viralFeedActivity = new Intent(activity, ViralFeedsActivity.class);
        // SINGLE_TOP reuses an instance already on top of the task instead of creating another.
        viralFeedActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        viralFeedActivity.putExtra(PAGE_PROFILE_TYPE_KEY, pageProfileType);
        viralFeedActivity.putExtra(ViralFeedsActivity.PAGE_ID_KEY, pageId);
        viralFeedActivity.putExtra("title", title);
        viralFeedActivity.putExtra(SHOW_ONLY_CONTENT_KEY, showOnlyContent);
        ActivityHelper.startAnim(activity, viralFeedActivity, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            default:
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viral_feeds);
        readIntentExtras();
        setupToolbar();
        showFeedFragment();
    }


}
