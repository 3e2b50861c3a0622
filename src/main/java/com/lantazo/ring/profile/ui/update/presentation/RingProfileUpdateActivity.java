/*
 * Hosts the profession screen: the static startActivity helpers pack the profile, option, title
 * and optionally the professions being edited into an Intent. onCreate reads these extras back,
 * sets the toolbar title and, on first creation only, adds ProfessionFragment with the same values
 * copied into its arguments. The EXTRA_ key constants are shared with the fragment, which reads
 * its arguments with them. Only options 1 and 2 produce a fragment; any other value leaves the
 * frame empty.
 */
package com.lantazo.ring.profile.ui.update.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;

public class RingProfileUpdateActivity extends LocalizedActivity implements View.OnClickListener {

    public static String EXTRA_PROFILE = "profile_dto";
    public static String EXTRA_EDITED_PROFESSIONS = "edited_profession_list";
    public static String EXTRA_PROFILE_OPTION = "profile_option";
    public static String EXTRA_TOOLBAR_TITLE = "toolbar_title";
    private ImageView backButton;
    private TextView titleView;
    private Intent intent;
    private Bundle extras;
    private Profile profile;
    /**
     * Stays 0 when the extra is absent, and showFragment then adds no fragment.
     */
    private int profileOption;
    private String toolbarTitle = "";
    private Fragment fragment;
    private ArrayList<String> editedProfessions;

    /**
     * Each field is set only when its extra is present, so absent values keep their defaults.
     */
    private void readIntentExtras() {
        if (intent == null) {
            intent = getIntent();
        }

        if (intent.hasExtra(EXTRA_PROFILE)) {
            profile = (Profile) intent.getSerializableExtra(EXTRA_PROFILE);
        }
        if (intent.hasExtra(EXTRA_PROFILE_OPTION)) {
            profileOption = intent.getIntExtra(EXTRA_PROFILE_OPTION, 1);
        }
        if (intent.hasExtra(EXTRA_TOOLBAR_TITLE)) {
            toolbarTitle = intent.getStringExtra(EXTRA_TOOLBAR_TITLE);
        }
        if (intent.hasExtra(EXTRA_EDITED_PROFESSIONS)) {
            editedProfessions = intent.getStringArrayListExtra(EXTRA_EDITED_PROFESSIONS);
        }
    }

    /**
     * For example, option 2 creates the fragment, while option 3 returns before any transaction
     * begins.
     */
    private void showFragment() {
        // only these profile options open the profession screen
        switch (profileOption){
            case 1:
            case 2:
                fragment = ProfessionFragment.newInstance();
                break;
            default:
                return;
        }


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The profile is written even when null, so the key is always present for the fragment.
        extras.putSerializable(EXTRA_PROFILE, profile);
        extras.putInt(EXTRA_PROFILE_OPTION, profileOption);
        // Written only when non-null; otherwise the fragment keeps its empty default list.
        if(editedProfessions!=null){
            extras.putStringArrayList(EXTRA_EDITED_PROFESSIONS, editedProfessions);
        }
        fragment.setArguments(extras);
        ft.add(R.id.frame_layout, fragment).commit();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(toolbarTitle);
    }

    public static void startActivity(Activity activity, Profile profile, int profileOption, String title) {
        Intent intent = new Intent(activity, RingProfileUpdateActivity.class);
        if (profile != null) {
            intent.putExtra(EXTRA_PROFILE, profile);
        }
        intent.putExtra(EXTRA_PROFILE_OPTION, profileOption);
        intent.putExtra(EXTRA_TOOLBAR_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ring_profile_add_update_activity);
        // Created before showFragment runs, because showFragment writes the fragment arguments
        // into it.
        extras = new Bundle();

        readIntentExtras();
        initViews();
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // would duplicate it.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    /**
     * Unlike the overload above, this one checks connectivity first; when offline it shows a short
     * toast and starts nothing.
     */
    public static void startActivity(Activity activity, Profile profile, int profileOption, String title, ArrayList<String> editedWorks) {
        if(NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, RingProfileUpdateActivity.class);
            if (profile != null) {
                intent.putExtra(EXTRA_PROFILE, profile);
            }
            // Omitted when null, so the extra is absent and the host reads editedProfessions as
            // null.
            if (editedWorks != null) {
                intent.putExtra(EXTRA_EDITED_PROFESSIONS, editedWorks);
            }

            intent.putExtra(EXTRA_PROFILE_OPTION, profileOption);
            intent.putExtra(EXTRA_TOOLBAR_TITLE, title);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }else{
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
