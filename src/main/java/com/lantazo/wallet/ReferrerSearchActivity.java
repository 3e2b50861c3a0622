/*
 * Hosts ReferrerSearchFragment for choosing a user profile and returns the chosen profile to the
 * caller. start passes a title, the current referrer utId and a search-only flag. onCreate copies
 * the referrer utId and flag into the fragment's arguments. In search-only mode the activity
 * becomes the fragment's selection listener, so a pick finishes the activity with RESULT_OK and
 * the profile under "USER_SEARCH_PROFILE".
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.accountsummary.ReferrerSearchFragment;
import com.lantazo.wallet.listener.ReferrerSelectedListener;

public class ReferrerSearchActivity extends LocalizedActivity implements View.OnClickListener, ReferrerSelectedListener {

    private ImageView backButton;
    private TextView titleView;

    /**
     * Overwritten in onCreate with the extra, which is null when the intent lacks it, and passed
     * unchanged to the fragment.
     */
    private String referrerUtId = "";
    private boolean searchOnly = false;

    private Profile selectedProfile = null;

    private String searchTitle = "";

    /**
     * A non-empty searchTitle overrides the mode-based title set just before it.
     */
    private void initViews() {

        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        if (searchOnly) {
            titleView.setText(getString(R.string.search_recipeient));

        } else {
            titleView.setText(getString(R.string.wallet_add_referrer));
        }
        if (!TextUtils.isEmpty(searchTitle)) {
            titleView.setText(searchTitle);
        }
    }

    /**
     * Without a selection no result is set, so the caller receives the default canceled result
     * with no data.
     */
    private void finishWithResult() {
        if (selectedProfile != null) {
            Intent data = new Intent();
            data.putExtra("USER_SEARCH_PROFILE", selectedProfile);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finishWithResult();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_referrer_layout);
        Intent intent = getIntent();
        if (intent != null) {
            referrerUtId = intent.getStringExtra("MY_REFERRER_UTID_SEARCH");
            searchOnly = intent.getBooleanExtra("USER_SEARCH_ONLY", false);
            if (intent.hasExtra("USER_SEARCH_ONLY_TITLE")) {
                searchTitle = intent.getStringExtra("USER_SEARCH_ONLY_TITLE");
            }
        }
        initViews();
        ReferrerSearchFragment referrerSearchFragment = new ReferrerSearchFragment();
        Bundle args = new Bundle();
        args.putString("MY_REFERRER_UTID_SEARCH", referrerUtId);
        args.putBoolean("USER_SEARCH_ONLY", searchOnly);
        referrerSearchFragment.setArguments(args);
        // Only in search-only mode does a selection come back here; otherwise the fragment gets no
        // return listener from this activity.
        if (searchOnly) {
            referrerSearchFragment.setReferrerReturnListener(this);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, referrerSearchFragment)
                .commit();
    }

    /**
     * Opens the search for a result under requestCode, which the caller uses to match the returned
     * profile.
     */
    public static void start(Activity activity, String title, String referrerUtId, int requestCode, boolean searchOnly) {
        Intent intent = new Intent(activity, ReferrerSearchActivity.class);
        intent.putExtra("USER_SEARCH_ONLY", searchOnly);
        intent.putExtra("USER_SEARCH_ONLY_TITLE", title);
        intent.putExtra("MY_REFERRER_UTID_SEARCH", referrerUtId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Keeps the profile and finishes at once, so the caller gets it as the activity's result.
     */
    @Override
    public void onReferrerSelected(Profile referrerProfile) {
        selectedProfile = referrerProfile;
        finishWithResult();
    }
}
