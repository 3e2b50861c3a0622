package com.lantazo.adSdk.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lantazo.adSdk.adtypes.rewardedad.VideoAdCompletionListener;
import com.lantazo.adSdk.model.AdModel;
import com.lantazo.adSdk.other.AdConstants;

import java.io.File;

/**
 * Full-screen player for a downloaded video ad. The AdModel comes in the "i_vm" extra; its ad id
 * is the file name the video was saved under in AdConstants.AD_VIDEO_LOCATION (the video URL is
 * played when that file is missing). When the video ends, the listener set through
 * setVideoAdCompletionListener is told and the screen closes.
 */
public class AdPlayerActivity extends Activity {

    private static VideoAdCompletionListener videoAdCompletionListener;

    private VideoView videoView;

    public static void setVideoAdCompletionListener(VideoAdCompletionListener listener) {
        videoAdCompletionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        setContentView(root);

        AdModel adModel = (AdModel) getIntent().getSerializableExtra("i_vm");
        if (adModel == null) {
            finish();
            return;
        }
        File file = new File(AdConstants.AD_VIDEO_LOCATION, "" + adModel.getAdId());
        if (file.exists()) {
            videoView.setVideoURI(Uri.fromFile(file));
        } else {
            videoView.setVideoURI(Uri.parse("" + adModel.getVideoURL()));
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoAdCompletionListener != null) {
                    videoAdCompletionListener.onCompleted();
                    videoAdCompletionListener = null;
                }
                finish();
            }
        });
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
