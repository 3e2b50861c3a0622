/*
 * Hosts CameraVideoFragment full screen and turns the file it captures into a launch of
 * ChatImagePickerActivity. onCreate reads the caller's extras and hands them, with this activity
 * as listener, to the fragment through setBundleData, then commits the fragment into
 * content_frame. Lifecycle hooks drive the fragment: onPause and back release the camera and
 * recorder, and onResume resets its capture state. The picker is started with request code 1112;
 * its result is passed back to this activity's caller, and a cancelled picker closes the activity.
 */
package com.lantazo.messenger.multimedia.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.messenger.multimedia.ChatImagePickerActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.localization.LocaleHelper;

import app.chat.ChatUtils;

import java.util.ArrayList;
import app.chat.ChatConstants;

public class SendVideoPhotoActivity extends FragmentActivity implements ActivityResultListener {
    int callingFrom;
    long friendId;
    String friendName;
    private CameraVideoFragment cameraFragment;
    int secretTime;
    private boolean isSecretVisible = true;

    private Fragment createCameraFragment() {
        return new CameraVideoFragment();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale wrapping applies only above API 25 (N_MR1); older versions use the context as
        // given.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        else super.attachBaseContext(newBase);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 (RESULT_CANCELED) closes the activity for any request; any other code with
        // request 1112 and non-null data is forwarded to this activity's caller as RESULT_OK.
        switch (resultCode) {
            case 0:
                finish();
                break;
            default:
                if (requestCode == 1112 && data != null) {
                    overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                    setResult(RESULT_OK, data);
                    finish();
                }
        }
    }

    @Override
    public void onActivityResultCallBack(String path, int timeSeconds, int type, int duration) {
        // Both path lists hold the same single file, which is first registered with the gallery.
        ArrayList<String> imgPaths = new ArrayList<>();
        ChatUtils.addPictureToGallery(App.getContext(), path);
        imgPaths.add(path);
        ArrayList<String> selectedImgPaths = new ArrayList<>();
        selectedImgPaths.add(path);
        Intent intent = new Intent(this, ChatImagePickerActivity.class);
        intent.putExtra(ChatConstants.pickerPickedFromKey, ChatConstants.pickerLimitEnabled);
        intent.putExtra("imgPaths", imgPaths);
        intent.putExtra("record_time", duration);
        intent.putExtra("imgPaths_selected", selectedImgPaths);
        intent.putExtra("RING_IMAGE_INDICATOR", path);
        intent.putExtra("friend_name", this.friendName);
        intent.putExtra("is_secret_visible", this.isSecretVisible);
        // Type 111 marks a photo, whose timeout comes from the launching intent's secret_time; any
        // other type is handled as a video and uses timeSeconds from the fragment, which is the
        // clip length.
        if (type == 111) {
            // The friend id and the timeout are attached only when callingFrom is 1.
            if (this.callingFrom == 1) {
                intent.putExtra("isComesFromFriendChat", true);
                intent.putExtra("friendId", this.friendId);
                intent.putExtra("CHAT_TIMEOUT_VALUE", this.secretTime);
            }
            startActivityForResult(intent, 1112);
        } else {
            intent.putExtra("RING_IMAGE_VEDIO_INDICATOR", true);
            if (this.callingFrom == 1) {
                intent.putExtra("isComesFromFriendChat", true);
                intent.putExtra("friendId", this.friendId);
                intent.putExtra("CHAT_TIMEOUT_VALUE", timeSeconds);
            }
            startActivityForResult(intent, 1112);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.cameraFragment.releaseMediaRecorderAndCamera();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidAppUtils.hideSystemUI(this);
        setContentView(R.layout.chat_camera_layout);
        // getExtras must not be null here; a missing CallingFrom or secret_time reads as 0.
        this.callingFrom = getIntent().getExtras().getInt("CallingFrom");
        if (getIntent().hasExtra("friendId")) {
            this.friendId = getIntent().getExtras().getLong("friendId");
        }
        if (getIntent().hasExtra("friend_name")) {
            this.friendName = getIntent().getExtras().getString("friend_name");
        }
        // Secret controls are shown by default when the extra is absent.
        this.isSecretVisible = getIntent().getBooleanExtra("is_secret_visible", true);
        this.secretTime = getIntent().getExtras().getInt("secret_time");
        this.cameraFragment = (CameraVideoFragment) createCameraFragment();
        // setBundleData runs before the commit, so the fragment has its listener before it can
        // capture.
        this.cameraFragment.setBundleData(this.callingFrom, this.secretTime, this);
        transactionFragment(this.cameraFragment, Boolean.valueOf(false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.cameraFragment.releaseMediaRecorderAndCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.cameraFragment.resumeMediaRecorder();
    }

    /**
     * When isRemove is true the fragment is removed; otherwise it replaces whatever is in
     * content_frame. The commit is carried out asynchronously.
     */
    public void transactionFragment(Fragment fragment, Boolean isRemove) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isRemove.booleanValue()) {
            transaction.remove(fragment);
        } else {
            transaction.replace(R.id.content_frame, fragment);
        }
        transaction.commit();
    }
}
