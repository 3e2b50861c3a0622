/*
 * Hosts a MediaAlbumFragment for one user's albums and relays album edit or add results to its
 * caller. onCreate reads the user table id, album page id and role from the launching intent.
 * initLayout then adds the fragment and wires the back bar to finish.
 */
package com.lantazo.ring.profile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.view.MediaAlbumFragment;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

public class UserProfileMediaAlbumListActivity extends LocalizedActivity implements View.OnClickListener {

    private String TAG = "UserProfileMediaAlbumListActivity";
    private long userTableId,albumPageId;
    /**
     * Request codes matched in onActivityResult, which also handles code 3 as a file pick.
     */
    public static int REQUEST_ALBUM_EDIT = 11,REQUEST_ALBUM_ADD = 22;
    private UserRoleDto userRole = new UserRoleDto();
    LinearLayout actionBarBackLayout ;
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_media_recyclelist);
        // Both ids fall back to 0 when the extras are absent.
        userTableId = getIntent().getLongExtra(ProfileLauncher.KEY_UT_ID, 0);
        albumPageId = getIntent().getLongExtra(ProfileLauncher.KEY_PAGE_ID, 0);
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole,getIntent());
        ShareHelper.errorLog(TAG,"utID "+ userTableId + " album pageId "+albumPageId);
        initLayout();
    }


    private void initLayout() {
        actionBarBackLayout = findViewById(R.id.actionbar_back_selection_LL);
        actionBarBackLayout.setOnClickListener(this);
        MediaAlbumFragment mediaAlbumFragment = MediaAlbumFragment.newInstance(userTableId,albumPageId,userRole, "");
        getSupportFragmentManager().beginTransaction().add(R.id.container_LL, mediaAlbumFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(TAG, " requestCode " + requestCode + " " + data);
        // Only successful results that carry data are handled; a cancelled result or a null intent
        // is ignored.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ALBUM_EDIT){
                // Edit and add results are handled the same way: the returned intent is handed
                // back unchanged to whoever started this screen, which then closes.
                setResult(RESULT_OK, data);
                finish();
            }
            if (requestCode == REQUEST_ALBUM_ADD){
                setResult(RESULT_OK, data);
                finish();
            }
            // pick from file
            if (requestCode == 3) {

                // The URI is passed to ShareHelper for a path lookup whose result is not kept
                // here, and this branch does not finish the activity.
                Uri selectedImageUri = data.getData();
                ShareHelper.debugLog(TAG, "mImageCaptureUri pick from file" + selectedImageUri);
                if (selectedImageUri != null) {
                    try {
                        ShareHelper.getImagePath(selectedImageUri, this);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The action-bar back layout closes the screen without setting a result.
            case R.id.actionbar_back_selection_LL:
                finish();
                break;

        }
    }
}
