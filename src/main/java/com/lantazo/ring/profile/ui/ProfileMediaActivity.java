package com.lantazo.ring.profile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lantazo.model.UserRoleDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

/**
 * Photo albums of one user or page, opened from the "photos" tile of a profile header. Hosts
 * PhotosFragment, built from the extras below together with ProfileLauncher.KEY_UT_ID,
 * ProfileLauncher.KEY_PAGE_ID and "extRoleDto".
 */
public class ProfileMediaActivity extends LocalizedActivity implements View.OnClickListener {

    /** Identity (ringID) of the profile owner; PhotosFragment reads it back as "fuid". */
    public static String FUID_KEY = "fuid";
    /** Display name of the profile owner, shown in the title. */
    public static String FND_NAME_KEY = "fndName";
    /** Image path of the owner, handed on to the media album screens. */
    public static String PROFILE_IMAGE_URL_KEY = "profileImageUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_media_recyclelist);
        findViewById(R.id.actionbar_back_selection_LL).setOnClickListener(this);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            long userTableId = intent.getLongExtra(ProfileLauncher.KEY_UT_ID, 0);
            long pageId = intent.getLongExtra(ProfileLauncher.KEY_PAGE_ID, 0);
            String friendId = intent.getStringExtra(FUID_KEY);
            String name = intent.getStringExtra(FND_NAME_KEY);
            UserRoleDto userRole = UserRoleLoader.loadRoleIdFromIntent(new UserRoleDto(), intent);
            PhotosFragment fragment = PhotosFragment.newInstance(friendId, userTableId, pageId,
                    name == null ? "" : name, userRole);
            getSupportFragmentManager().beginTransaction().add(R.id.container_LL, fragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selection_LL) {
            finish();
        }
    }
}
