/*
 * Hosts a full-screen camera screen whose only content is one CameraFragment, placed in
 * content_frame. The fragment reads and changes the public isFrontCamera and flashMode fields here
 * as shared camera settings. When a photo file is ready, the fragment calls
 * capturePreviewFragment, which returns the file's path to the caller under the "path" extra with
 * RESULT_OK and finishes.
 */
package com.lantazo.ring.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocaleHelper;

public class CameraActivity extends FragmentActivity
{
    public  Boolean isFrontCamera = false;
    public FlashMode flashMode = FlashMode.Auto;
    public AspectRatio ratio = AspectRatio.dfault;
    private CameraFragment cameraFragment;
    /**
     * This override and the next two only write a log line and change no state.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ShareHelper.errorLog("onUserLeaveHint","---->>paisi");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ShareHelper.errorLog("onwindoerLeaveHint","---->>paisi");

    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareHelper.errorLog("onpauseactivity","---->>paisi");

    }
    public enum FlashMode
    {
        On,
        Off,
        Auto
    }

    public enum TransitionType
    {
        None,
        TransitionIn,
        TransitionOut
    }

    public enum AspectRatio
    {
        dfault,
        sixteen,
        four,
        one

    }

    private Fragment createCameraFragment(){

        return new CameraFragment();
    }
    /**
     * rmv takes priority: when it is true the fragment is removed; otherwise the fragment is added
     * when non-null, and the transaction commits even if it holds no operation.
     */
    public void transactFragment(Fragment fragment,
                                 TransitionType transition, Boolean rmv){
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        if(rmv){
            transaction.remove(fragment);

        }
        else if(fragment !=null){

            transaction.add(R.id.content_frame, fragment);
        }
        transaction.commit();
    }

    public  void capturePreviewFragment(String tempFileName){
        ShareHelper.errorLog("capturePreviewFragment","---->>paisi");
        Intent intent = new Intent();
        intent.putExtra("path", tempFileName);

        setResult(RESULT_OK,intent);
        this.finish();
    }
    @Override
    protected void attachBaseContext(Context base) {
        // On API levels above 25 the base context is passed through LocaleHelper.onAttach before
        // the activity uses it, while older levels get it unchanged.
        if(Build.VERSION.SDK_INT > 25)
            super.attachBaseContext(LocaleHelper.onAttach(base));
        else
            super.attachBaseContext(base);
    }
    @Override
    public void  onBackPressed(){
        super.onBackPressed();
        setResult(RESULT_CANCELED,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system UI is hidden before the layout is set, so the camera layout is laid out
        // without it.
        BitmapUtils.hideSystemUI(this);
        setContentView(R.layout.camera_layout);
        // After recreation the fragment manager restores the fragment by itself, so it is looked
        // up instead of adding a second one to content_frame.
        if (savedInstanceState == null) {
            cameraFragment = (CameraFragment) createCameraFragment();
            transactFragment(cameraFragment,TransitionType.None,false);
        } else {
            cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }
}
