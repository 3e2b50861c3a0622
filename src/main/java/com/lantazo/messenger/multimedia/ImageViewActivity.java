/*
 * Full-screen viewer activity that shows one image or one video chosen by the integer extra
 * "type_action", then closes itself. onCreate reads the intent extras into fields, sets up the
 * window and calls one loader; the loaders share imageUrl, timeout, isSender and the single
 * handler. A positive timeout marks the window secure and posts a delayed finish, and a countdown
 * label can show the seconds left. The viewer also closes on touch, the close button, back, pause,
 * the end of the video or a "finish_image_view_action" broadcast.
 */
package com.lantazo.messenger.multimedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.chat.ChatUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class ImageViewActivity extends LocalizedActivity {

    ImageView imageFullView;
    ImageView closeButton;
    ImageView defaultImageView;
    private VideoView videoView;
    TextView captionView;
    TextView timeSpentView;
    private Handler handler;
    /**
     * Depending on typeAction this holds a message string parsed by MessageViewFactory, a plain
     * file path or a URI for the video view.
     */
    String imageUrl = "";
    String imageThumbUrl = "";
    int typeAction = 0;
    /**
     * Seconds before the viewer closes itself; 0 means no timed close.
     */
    int timeout = 0;
    /**
     * Seconds before the end of the video to start from; 0 plays from the start.
     */
    int startTime = 0;
    boolean isSender = false;
    boolean secretVisibility = false;

    /**
     * Needs the layout already set, since each view is looked up with findViewById; onCreate calls
     * it after setContentView.
     */
    private void initViews() {
        imageFullView = (ImageView) findViewById(R.id.imageFullView);
        closeButton = (ImageView) findViewById(R.id.close_button);
        videoView = (VideoView) findViewById(R.id.video_view);
        captionView = (TextView) findViewById(R.id.tv_caption);
        captionView.setVisibility(View.VISIBLE);
        imageFullView.setSelected(true);
        videoView.setSelected(true);
        timeSpentView = (TextView) findViewById(R.id.tvTimeSpent);

        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0);

        // Any touch event on the image, the first ACTION_DOWN included, closes the viewer.
        imageFullView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        // Only in timed mode does a touch close the video; otherwise returning false lets the
        // VideoView handle the touch itself.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (timeout > 0) {
                    finish();
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * In timed mode the video has no controls, starts once prepared and closes after timeout
     * seconds; otherwise a MediaController and the close button are shown and playback starts at
     * once.
     */
    private void playVideo() {
        Uri videoUri = Uri.parse(imageUrl);
        if (timeout > 0) {
            videoView.setVideoURI(videoUri);
            videoView.requestFocus();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Start playback, seeking to startTime seconds before the end when given
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (startTime > 0) {
                        // For example, a 30000 ms video with startTime 5 seeks to 30000 - 5000 =
                        // 25000 ms, leaving the last five seconds.
                        int position = videoView.getDuration() - startTime * 1000;
                        videoView.seekTo(position);
                    }

                    videoView.start();
                }
            });

            // The delay counts from this call rather than from the start of playback, so preparing
            // the video uses up part of the timeout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, timeout * 1000);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.bringToFront();
            // Passing false leaves out the fast-forward and rewind buttons.
            MediaController mediaController = new MediaController(this, false);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(videoUri);
            videoView.start();
            videoView.requestFocus();
        }
    }

    private void showDecodedImage() {
        // imageUrl holds a message string that carries both a path and an optional caption. The
        // path is used as a plain file path, and %20 in the caption becomes spaces again.
        if (imageUrl != null) {
            String localPath = MessageViewFactory.getOnlyUrlFromMessage(imageUrl);
            localPath = localPath.trim();
            String caption = MessageViewFactory.getOnlyCaptionFromMessage(imageUrl);
            if (caption == null || caption.equals("")) {
                captionView.setVisibility(View.GONE);
            } else {
                caption = caption.replaceAll("%20", " ");
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(caption);
            }

            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which leaves the image view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            imageFullView.setImageBitmap(bitmap);
            // The sender never gets the timed close; for a receiver, a timeout of 10 posts finish
            // after 10000 ms.
            if (timeout > 0 && !isSender) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, timeout * 1000);
            }
        }
    }

    /**
     * imageUrl is used as the file path as it is, with no caption parsing.
     */
    private void showLocalImage() {
        if (imageUrl != null) {
            captionView.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
            imageFullView.setImageBitmap(bitmap);
        }
    }

    private void loadImageWithGlide() {
        if (imageUrl != null) {
            String url = MessageViewFactory.getOnlyUrlFromMessage(imageUrl);
            // Spaces in the URL are encoded before loading, for example "a b.jpg" becomes
            // "a%20b.jpg", while the caption goes the other way.
            url = url.trim().replaceAll(" ", "%20");
            String caption = MessageViewFactory.getOnlyCaptionFromMessage(imageUrl);
            if (caption == null || caption.equals("")) {
                captionView.setVisibility(View.GONE);
            } else {
                caption = caption.replaceAll("%20", " ");
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(caption);
            }
            // The request is bound to the application context, so it does not follow this
            // activity's lifecycle.
            DrawableTypeRequest<String> requestItem = Glide.with(App.getContext()).load(url);
            // SOURCE keeps the original downloaded data in Glide's disk cache.
            requestItem.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            requestItem.into(imageFullView);
            if (timeout > 0 && !isSender) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, timeout * 1000);
            }
        }
    }

    /**
     * With no thumbnail the full image is loaded with a placeholder; otherwise the default view is
     * shown and passed to ImageUtils with both URLs.
     */
    private void loadImageWithThumbPreview() {
        if (TextUtils.isEmpty(imageThumbUrl)) {
            ChatUtils.setImageWithAnimWithBitmap(imageFullView, imageUrl, R.drawable.glide_default_placeholder);
        } else {
            defaultImageView.setVisibility(View.VISIBLE);
            ImageUtils.setImageWithThumbPreview("ImageViewActivity", this, imageFullView, imageThumbUrl, imageUrl, defaultImageView);
        }
    }

    /**
     * Only the type and URL are sent, so onCreate reads the other extras as their defaults: null
     * strings, 0 ints (no timeout, no start offset) and false booleans.
     */
    public static void startActivity(Activity activity, int typeAction, String imageUrl) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra("type_action", typeAction);
        intent.putExtra("imageUrl", imageUrl);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        defaultImageView = (ImageView) findViewById(R.id.imageDefaultView);
        handler = new Handler();
        initViews();
        Intent intent = getIntent();
        imageUrl = intent.getExtras().getString("imageUrl");
        imageThumbUrl = intent.getExtras().getString("imageThumbUrl");
        typeAction = intent.getExtras().getInt("type_action");
        startTime = intent.getExtras().getInt("start_time");
        timeout = intent.getExtras().getInt("timeout");
        secretVisibility = intent.getExtras().getBoolean("secret_visibilty");
        isSender = intent.getExtras().getBoolean("is_sender");
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays whenever a
        // timeout is set.
        if (timeout > 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Each branch sets which of the image and video views is visible before calling its
        // loader.
        if (typeAction == 1) {
            imageFullView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            loadImageWithThumbPreview();
        } else if (typeAction == 10 || typeAction == 7) {
            imageFullView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            showDecodedImage();
        } else if (typeAction == 2 || typeAction == 9) {
            imageFullView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            captionView.setVisibility(View.GONE);
            playVideo();
        } else if (typeAction == 23) {
            imageFullView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            loadImageWithGlide();
        } else if (typeAction == 3) {
            imageFullView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            String url = MessageViewFactory.getOnlyUrlFromMessage(imageUrl);
            url = url.trim().replaceAll(" ", "%20");
            DrawableTypeRequest<String> requestItem = Glide.with(App.getContext()).load(url);
            requestItem.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            requestItem.into(imageFullView);
        } else {
            imageFullView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            showLocalImage();
        }
        // The countdown only runs for a receiver with a positive timeout; without
        // "secret_visibilty" the close button is shown and the countdown hidden.
        if (secretVisibility) {
            if (timeout > 0 && !isSender) {
                setTimer(timeout);
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
            timeSpentView.setVisibility(View.GONE);
        }
        IntentFilter intentFilter = new IntentFilter("finish_image_view_action");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        try {
            unregisterReceiver(finishReceiver);
            // Removing every pending message also cancels any timed finish posted by the loaders.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Finishing on pause means leaving the screen closes the viewer instead of letting it resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    public void setTimer(int timeToSecond) {
        timeSpentView.setVisibility(View.VISIBLE);
        // The extra second makes the first tick show the full count; for 10 the timer runs 11000
        // ms with a tick each 1000 ms.
        new CountDownTimer((timeToSecond + 1) * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished / 1000 is long division, so ceil gets a whole number; 10998
                // ms left shows 10.
                int timeSpentSecond = (int) Math.ceil(millisUntilFinished / 1000);
                timeSpentView.setText(timeSpentSecond + "");
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Lets other code close the viewer by sending a broadcast with this action.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_image_view_action")) {
                finish();
            }
        }
    };
}
