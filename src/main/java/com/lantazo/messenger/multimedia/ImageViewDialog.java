/*
 * Shows one image or video full screen in a dialog fragment and closes it on a touch, the back
 * key, the end of the video, an optional timeout, or a broadcast of finishAction. The caller sets
 * the path and type through setBundleData before the dialog starts. onStart then chooses the view
 * by type code, starts the display, may start a visible countdown, and registers the finish
 * receiver, which onDestroyView unregisters.
 */
package com.lantazo.messenger.multimedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ringagent.R;

public class ImageViewDialog extends DialogFragment {
    ImageView imageView;
    TextView captionView;
    TextView timeSpentView;
    private VideoView videoView;
    private String mediaPath = "";
    private int mediaType = 0;
    /**
     * These four fields are package-visible and are only read in this class, so they must be set
     * before onStart for them to take effect.
     */
    int timeoutSeconds = 0;
    int skipFromEndSeconds = 0;
    boolean timerDisabled = false;
    boolean showTimer = false;

    private void dismissDialog() {
        ImageViewDialog.this.dismiss();
    }

    /**
     * With a timeout, playback starts once the player is prepared and may first seek to
     * skipFromEndSeconds before the end; for example, a 30 s video with 5 seconds to skip starts
     * at 25000 ms. The dialog then closes after timeoutSeconds whether or not the video has ended.
     * Without a timeout, start is called right after the path is set, and the completion listener
     * from initUI closes the dialog.
     */
    private void playVideo() {

        if (timeoutSeconds > 0) {
            videoView.setVideoPath(mediaPath);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    if (skipFromEndSeconds > 0) {
                        int currentMillis = videoView.getDuration();
                        currentMillis -= (skipFromEndSeconds * 1000);
                        videoView.seekTo(currentMillis);
                    }
                    videoView.start();
                }

            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, timeoutSeconds * 1000);


        } else {
            videoView.setVideoPath(mediaPath);
            videoView.start();
            videoView.requestFocus();
        }
    }

    /**
     * Decodes the full bitmap on the calling thread. If the file cannot be decoded, decodeFile
     * returns null and the view is left empty.
     */
    private void showImage() {
        if (mediaPath != null) {
            // The message holds both the file location and a caption. The location is used as a
            // plain file path, and %20 in the caption becomes a space again.
            String imagePath = MessageViewFactory.getOnlyUrlFromMessage(mediaPath).trim();
            String caption = MessageViewFactory.getOnlyCaptionFromMessage(mediaPath);
            if (caption != null && !caption.equals("")) {
                caption = caption.trim();
                caption = caption.replaceAll("%20", " ");
                captionView.setVisibility(View.GONE);
                captionView.setText(caption);
            } else {
                captionView.setVisibility(View.GONE);
            }

            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

            // This auto-close obeys timerDisabled, while the countdown label in onStart also needs
            // showTimer.
            if (timeoutSeconds > 0 && !timerDisabled) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                }, timeoutSeconds * 1000);
            }
        }
    }

    /**
     * Used for any type code that onStart does not handle; it treats mediaPath as a plain file
     * path with no caption part.
     */
    private void showLocalImage() {
        if (mediaPath != null) {
            captionView.setVisibility(View.GONE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(mediaPath));
        }
    }

    /**
     * Must be called before the dialog starts, because onStart reads both values.
     */
    public void setBundleData(String path, int type) {
        mediaType = type;
        mediaPath = path;

    }

    /**
     * Binds the views and sets up these ways to close the dialog: touching the image, touching the
     * video, and the video reaching its end. The caption and its scroll view start hidden.
     */
    private void initUI(View view) {
        imageView = view.findViewById(R.id.imageFullView);
        videoView = view.findViewById(R.id.video_view);
        captionView = view.findViewById(R.id.tv_caption);
        ScrollView scrollViewCaption = view.findViewById(R.id.caption_scroll_view);
        scrollViewCaption.setVisibility(View.GONE);
        captionView.setVisibility(View.GONE);
        imageView.setSelected(true);
        videoView.setSelected(true);

        timeSpentView = view.findViewById(R.id.tvTimeSpent);

        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, 0, 0.0f, 0.0f, 0);


        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissDialog();
                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissDialog();
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dismissDialog();
            }
        });
    }

    /**
     * requestFeature must come before the dialog's content is set, so it runs here before the view
     * is inflated. The background color 0 makes the window fully transparent.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.activity_image_view, container, false);
        view.setBackgroundResource(R.color.transparent);

        initUI(view);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Reverses onStart: stops any video that is playing and unregisters the receiver that onStart
     * registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        getActivity().unregisterReceiver(finishReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Type codes 10 and 7 show a message image with its caption split out, 9 plays a video, 23
        // closes the dialog at once, and any other code shows a local file.
        if (mediaType == 10) {
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            showImage();
        } else if (mediaType == 23) {
            dismissDialog();
        } else if(mediaType == 7){
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            showImage();

        }else if (mediaType == 9) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            captionView.setVisibility(View.GONE);
            playVideo();
        } else {
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            showLocalImage();
        }

        // With showTimer false the label is hidden; with showTimer true the countdown runs only
        // for a positive timeout that is not disabled.
        if (showTimer) {
            if (timeoutSeconds > 0 && !timerDisabled) {
                setTimer(timeoutSeconds);
            }
        } else {
            timeSpentView.setVisibility(View.GONE);
        }

        getActivity().registerReceiver(finishReceiver, new IntentFilter(finishAction));
    }

    /**
     * Any broadcast carrying finishAction closes this dialog, and because the receiver is
     * registered on the activity, every open instance reacts to it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            if (i.getAction().equals(finishAction)) {
                ImageViewDialog.this.dismissDialog();
            }
        }
    };


    public static String finishAction = "finish_action";


    /**
     * The timer runs for seconds + 1, ticking once per second, and the label keeps its last value
     * when the timer finishes.
     */
    public void setTimer(int seconds) {
        timeSpentView.setVisibility(View.VISIBLE);
        new CountDownTimer((seconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is divided by 1000 as a long before ceil is applied, so the
                // fraction is already lost; for example, 5999 ms shows 5.
                int seconds = (int) Math.ceil(millisUntilFinished / 1000L);
                timeSpentView.setText(seconds + "");
            }

            @Override
            public void onFinish() {
            }

        }.start();
    }

}
