/*
 * Lets the owner of a newly created page copy the owner's own profile and cover photos onto the
 * page, then opens the live publisher. On create it registers for packet actions 21, 63 and 103,
 * reads the page id from the intent and requests the owner profile. The action 21 reply fills a
 * copy of the owner profile, previews its images and builds the image requests that enable Yes.
 * Yes clones the images in the background, sends them to the server, and waits up to 5 seconds for
 * a successful 63 or 103 reply before `decideToGoLive` launches the publisher.
 */
package com.lantazo.ring.pageCreation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lantazo.baseclasses.KeyValuePair;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ring.ui.FileUploader;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;

import org.json.JSONObject;

public class SetUpPageProfileActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

    /**
     * Read once from the `ext_page_id` extra; 0 when the extra is absent.
     */
    private long pageId;
    private Profile pageProfile;
    /**
     * Null until the action 21 reply arrives; `prepareImageRequests` and the upload task read it.
     */
    private Profile ownerProfile;
    private Button btnYes,btnSkipUpdateLater;

    private LinearLayout backLayout;
    private ProfileImageView profileImage;
    private ImageView coverImage;
    private TextView coverText;

    /**
     * Each stays null unless the owner has both an image id and a path for that image, as checked
     * in `prepareImageRequests`.
     */
    private ImageDto profileImageRequest,coverImageRequest;
    private ProgressDialog progressDialog;

    /**
     * Set true only by Yes and false by Skip; `decideToGoLive` does nothing while it is false, so
     * image replies after Skip never open the publisher.
     */
    private boolean goLive=false;
    /**
     * True from sending the images until `decideToGoLive` succeeds or the failure path runs; the
     * 5-second timeout reads it to decide whether to report failure.
     */
    private boolean uploadPending=false;

    /**
     * Packet actions this screen listens for. The same array is passed to both add and remove so
     * registration and removal match the cases in `onReceivedMessage`.
     */
    private int[] handledActions = {21, 63, 103};

    private void loadPageFromIntent() {
        pageId = getIntent().getLongExtra("ext_page_id", 0);
        // Looked up from the page helper's local data, not from the intent.
        pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(pageId);
    }

    /**
     * Clearing the field lets `showProgress` create a fresh dialog; any exception thrown by
     * `dismiss` is swallowed.
     */
    private void dismissProgress(){
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    private void requestOwnerProfile() {
        // Sends only when no owner profile is held yet; the reply is handled by case 21 of
        // `onReceivedMessage`.
        if (null==ownerProfile) {
            RequestSender.sendOwnerProfileRequest();
            ShareHelper.debugLog("SetUpPageProfileActivity", "initServerCall 1");
        }
    }

    private void bindViews() {
        coverText =  findViewById(R.id.txt_update_profile_cover);
        btnYes = findViewById(R.id.btn_yes);
        btnSkipUpdateLater = findViewById(R.id.btn_skip_update_later);
        backLayout = findViewById(R.id.actionbar_back_selection_LL);
        profileImage = findViewById(R.id.p_profilePhoto);
        coverImage = findViewById(R.id.p_profileCoverPhoto);
        btnYes.setOnClickListener(this);
        btnSkipUpdateLater.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // Yes stays disabled until `prepareImageRequests` finds an owner profile image to copy.
        btnYes.setEnabled(false);
        // Cleared first so the appended HTML-styled text replaces whatever the layout held.
        coverText.setText("");
        coverText.append(Html.fromHtml(getString(R.string.add_pro_cover_txt)));

    }

    /**
     * Runs on the UI thread after each successful 63 or 103 reply. The two replies may come
     * separately, so if a requested cover path is still empty after the first one, the check fails
     * and the later reply runs it again.
     */
    private void decideToGoLive() {
        if(goLive) {
            boolean flagFailed = false;
            // Re-reads the page from the helper rather than using the field, so it sees image
            // paths stored after the server replies.
            Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(pageId);
            if (coverImageRequest != null && TextUtils.isEmpty(pageProfile.getCoverImagePathWithOutPrefix())) {
                flagFailed = true;
                ShareHelper.debugLog("SetUpPageProfileActivity", "makeDecisionToGoLive 1");
            }
            if (TextUtils.isEmpty(pageProfile.getImagePathWithOutPrefix())) {
                flagFailed = true;
                ShareHelper.debugLog("SetUpPageProfileActivity", "makeDecisionToGoLive 2");
            }

            if (!flagFailed && !isFinishing()) {
                dismissProgress();
                uploadPending=false;
                ShareHelper.debugLog("SetUpPageProfileActivity", "makeDecisionToGoLive 3");

                //check permission before starting the publisher
                if (LiveUtils.checkPermission(this)) {
                    LivePublisherActivity.startPublisherActivity(this);
                    finish();
                }
            } else {
                ShareHelper.debugLog("SetUpPageProfileActivity", "makeDecisionToGoLive 4");
            }
        }
    }

    private void showProgress(){
        // Avoids stacking a second dialog while one is showing; the last argument makes it
        // non-cancelable.
        if (progressDialog==null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.stp_pg_uploading), getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    /**
     * Reached only from the 5-second timeout while `uploadPending` is still true.
     */
    private void onUploadFailed(){
        dismissProgress();
        uploadPending=false;
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
    }

    /**
     * Entry point; the extra key must match the one read in `loadPageFromIntent`.
     */
    public static void startActivity(Activity activity, long pageId){
        Intent intent=new Intent(activity, SetUpPageProfileActivity.class);
        intent.putExtra("ext_page_id", pageId);
        activity.startActivity(intent);
    }

    /**
     * An image request is built only when both its id and its path are non-empty. Only the profile
     * image enables Yes: an owner with just a cover gets a `coverImageRequest` but a disabled
     * button.
     */
    private void prepareImageRequests(){
        boolean btnYesVisibilityChanged=false;

        if (!TextUtils.isEmpty(ownerProfile.getCoverImageId()) && !TextUtils.isEmpty(ownerProfile.getCoverImagePathWithOutPrefix())) {
            coverImageRequest = new ImageDto();
            // Type 3 is also the type passed to `cloneImage` for the cover, and type 2 for the
            // profile image.
            coverImageRequest.setImageType(3);
            coverImageRequest.setImageId(ownerProfile.getCoverImageId());
        }

        if (!TextUtils.isEmpty(ownerProfile.getProfileImageId()) && !TextUtils.isEmpty(ownerProfile.getImagePathWithOutPrefix())) {
            profileImageRequest = new ImageDto();
            profileImageRequest.setImageType(2);
            profileImageRequest.setImageId(ownerProfile.getProfileImageId());
            btnYesVisibilityChanged=true;
        }

        btnYes.setEnabled(btnYesVisibilityChanged);
    }

    /**
     * Previews the owner's current images, which are the ones Yes would copy to the page.
     */
    private void updateData() {
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImage,
                ownerProfile.getImagePath(), ownerProfile.getFullName(), ownerProfile.getProfileColor(), ownerProfile.getUpdateTime());

        FriendUtils.setCoverImageFromPrrofile(App.getContext(), coverImage, ownerProfile, false, ownerProfile.getUpdateTime());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 matches the settings screen opened by Skip. An OK result goes straight to the
        // publisher without the permission check used in `decideToGoLive`.
        if (resultCode==RESULT_OK && requestCode==100){
            LivePublisherActivity.startPublisherActivity(this);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_LL:
                onBackPressed();
                break;

            case R.id.btn_skip_update_later:
                goLive=false;
                // Opens settings for this page's user table id; its result comes back through
                // `onActivityResult`.
                SettingsParentActivity.startActivityForResult(SetUpPageProfileActivity.this, pageProfile.getUserTableId(), 100);
                break;

            case R.id.btn_yes:

                goLive=true;
                // Uses the thread pool so cloning runs beside other AsyncTasks instead of queuing
                // on the serial executor.
                new ProfileUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before `requestOwnerProfile` runs, so the action 21 reply cannot arrive
        // before a listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(handledActions, this);

        setContentView(R.layout.activity_set_up_page_profile);

        loadPageFromIntent();

        bindViews();

        requestOwnerProfile();

    }

    @Override
    protected void onDestroy() {
        // Removed before destruction so later packets no longer reach this activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(handledActions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int taskId, Object object) {
        //do nothing
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Called off the UI thread, so every view change is posted with `runOnUiThread`; any
        // exception, such as a missing success key read by `getBoolean`, is only logged.
        try {
            final JSONObject jscomObject = packet.getJsonObject();
            final int action = packet.getAction();
            switch (action) {
             case 21:
                    // owner profile response
                    if (jscomObject.optLong("svcutId", 0)==0) {
                        if (jscomObject.getBoolean(ApiKeys.success)) {
                            Profile ownerProfile= UserHelper.getInstance(App.getContext()).getOwnerProfile();
                            // Parses into the object returned by `getCopy` rather than the one
                            // `UserHelper` holds.
                            this.ownerProfile=ownerProfile.getCopy();
                            ProfileJsonParser.parseMyProfile(App.getContext(), jscomObject, this.ownerProfile);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(); prepareImageRequests();
                                }
                            });
                        }
                    }
                    break;

                case 63:
                    // image update response for the page
                    if (UserRoleLoader.shouldHandleResponse(pageProfile.getUserTableId(), jscomObject)) {
                        if (jscomObject.getBoolean(ApiKeys.success)) {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   decideToGoLive();
                               }
                           });
                        }
                    }
                    break;

                case 103:
                    // image update response for the page
                    if (UserRoleLoader.shouldHandleResponse(pageProfile.getUserTableId(), jscomObject)) {
                        if (jscomObject.getBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    decideToGoLive();
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("SetUpPageProfileActivity", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needs code 7 and both the first and the second result granted before the publisher
        // starts.
        if (requestCode == 7 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            LivePublisherActivity.startPublisherActivity(this);
        }
    }

    /**
     * Clones the owner's images for the page in the background and returns whether every needed
     * clone worked; `onPostExecute` then sends them to the server on the UI thread.
     */
    private class ProfileUploadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Without a profile image request there is nothing to upload, so the result is
                // false and the failure dialog shows.
                if (profileImageRequest == null) {
                    ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground 1");
                    return false;
                } else {
                    //clone file
                    KeyValuePair<Integer,String> keyValuePair = FileUploader.cloneImage(pageProfile, ownerProfile.getImagePathWithOutPrefix(),2);
                    if (keyValuePair != null && keyValuePair.getKey()==1) {
                        profileImageRequest.setIurl(keyValuePair.getValue());
                        ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground p "+profileImageRequest.getImageUrlWithoutPrefix());
                    } else {
                        ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground 0");
                        return false;
                    }

                    // The cover is optional, but if one was requested and its clone fails, the
                    // whole task fails even though the profile image was cloned.
                    if (coverImageRequest != null) {
                        keyValuePair = FileUploader.cloneImage(pageProfile, ownerProfile.getCoverImagePathWithOutPrefix(),3);
                        if (keyValuePair != null && keyValuePair.getKey()==1) {
                            coverImageRequest.setIurl(keyValuePair.getValue());
                            ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground c "+coverImageRequest.getImageUrlWithoutPrefix());
                        } else {
                            ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground 2");
                            return false;
                        }
                    }
                    ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground 3");
                    return true;
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace("SetUpPageProfileActivity", e);
                ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground 4");
            }
            ShareHelper.debugLog("SetUpPageProfileActivity", "doInBackground 5");
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Leaves the dialog and server calls alone once the activity is closing.
            if (isFinishing()){
                return;
            }

            dismissProgress();

            // Checks the cloned URLs again: the profile URL must be non-empty, and so must the
            // cover URL when a cover was requested.
            if (result && profileImageRequest != null && !TextUtils.isEmpty(profileImageRequest.getImageUrlWithoutPrefix()) &&
                    (coverImageRequest==null || !TextUtils.isEmpty(coverImageRequest.getImageUrlWithoutPrefix()))) {

                RequestSender.sendProfileOrCoverImageToServer("SetUpPageProfileActivity", profileImageRequest, pageProfile.getProfileType(), pageProfile.getUserTableId());
                if (coverImageRequest != null && !TextUtils.isEmpty(coverImageRequest.getImageUrlWithoutPrefix())) {
                    RequestSender.sendProfileOrCoverImageToServer("SetUpPageProfileActivity", coverImageRequest, pageProfile.getProfileType(), pageProfile.getUserTableId());
                }
                // Set after both sends and paired with a new dialog, which `decideToGoLive`
                // dismisses on success.
                uploadPending=true;
                showProgress();

                // If no successful reply clears `uploadPending` within 5000 ms, the failure toast
                // shows. A reply arriving later still runs `decideToGoLive`, because `goLive`
                // stays true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadPending){
                            onUploadFailed();
                        }
                    }
                }, 5000);
            }
            else {
                // Shown on any clone failure or empty URL; nothing is sent to the server.
                DialogUtils.showDialogWithSingleBtnNoTitle(SetUpPageProfileActivity.this, getResources().getString(R.string.unableToUpload), null, null, true);
            }

        }
    }

}
