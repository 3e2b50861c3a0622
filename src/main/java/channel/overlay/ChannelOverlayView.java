/*
 * Shows a draggable floating window over other apps that renders a channel's video frames and
 * thumbnail, and lets the user tap it to reopen the full channel viewer or press a cross to close
 * the channel. addView inflates the layout, adds it to the WindowManager and wires its touch and
 * click handlers. It then registers this object with CallReceiverHub and VoiceCallEventHandler,
 * attaches a frame renderer, loads a thumbnail and sizes the video holder. The single shared
 * instance keeps the channel, the window layout params and a tap flag that the touch listener sets
 * and the click listener reads. Opening the viewer and quitting both unregister the listeners;
 * quitting also shuts the channel down and removes the window.
 */
package channel.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelNotification;
import com.lantazo.channel.utils.ChannelViewHelper;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicesdk.ViewerDTO;

import app.gift.LiveStreamCallback;
import app.gift.SdkEventListener;
import app.live.render.ImageRenderView;
import app.messages.Packet;
import actions.PacketListener;
import app.ui.common.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ChannelOverlayView implements View.OnClickListener, SdkEventListener, PacketListener, LiveStreamCallback, CallReceiverHub.ReceiverListener, NowPlayingListener {

    private WindowManager windowManager;
    private ImageRenderView previewView = null;
    /**
     * Shared by addView and the touch listener: dragging changes x and y on this same object and
     * then pushes it back through updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;
    private TextView crossButton;
    private ChannelDTO channel;
    /**
     * Reset on every ACTION_DOWN and set only by a short ACTION_UP, so the click listener can tell
     * a quick tap from a long press.
     */
    private boolean tapDetected = false;
    /**
     * Created eagerly; every addView call overwrites the fields of this one object, so the fields
     * describe only the most recent bubble.
     */
    private static ChannelOverlayView instance = new ChannelOverlayView();
    private View overlayView;
    private RelativeLayout channelViewHolder;
    private LinearLayout viewFrame;
    private ImageView profileImage;
    /**
     * The stream's pixel size as passed to addView; resizeView uses it only for the aspect ratio.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Bound to the main looper so callbacks arriving on other threads can post their view and
     * channel updates to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Makes the video holder 1/2.2 of the screen's short edge wide and keeps the video's aspect
     * ratio. For example, with a 1080 px edge and a 1280x720 video, the width is 490.9 (rounded to
     * 491), the ratio is 0.3835 and the height is round(276.1) = 276.
     */
    private void resizeView() {
        try {
            // Leaves the layout size unchanged for channel type 1 or for unknown sizes, which also
            // keeps videoWidth from being a zero divisor.
            if (channel.getChannelType() == 1 || videoHeight <= 0 || videoWidth <= 0) {
                return;
            }
            int screenWidth;
            Configuration config = App.getContext().getResources().getConfiguration();
            // Uses heightPixels in landscape so the bubble width is taken from the same screen
            // edge as widthPixels in portrait.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
            } else {
                screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            }
            float newWidth = (float) (screenWidth / 2.2);
            float ratio = newWidth / videoWidth;

            ViewGroup.LayoutParams params = channelViewHolder.getLayoutParams();
            int height = Math.round(videoHeight * ratio);
            int width = Math.round(newWidth);
            params.width = width;
            params.height = height;
            channelViewHolder.setLayoutParams(params);
        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelOverlayView", e);
        }
    }

    public static ChannelOverlayView getInstance() {
        return instance;
    }

    /**
     * Stops this overlay's listeners before handing over to the full viewer activity. The channel
     * goes along as Java-serialized bytes; if serialization fails, the activity still starts, just
     * without the channel_dto extra.
     */
    private void openChannelViewer() {
        unregisterListeners();
        Intent intent = new Intent(App.getContext(), ChannelViewerActivityNew.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("live_activity_old_session", true);
        if (channel != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(channel);
                out.flush();
                intent.putExtra("channel_dto", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        App.getContext().startActivity(intent);
    }

    /**
     * Undoes registerListeners by passing null to each setter, and also clears the image-data
     * callback that addPreviewView pointed at the renderer.
     */
    private void unregisterListeners() {
        CallReceiverHub.getInstance().removeReceiverListener(this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
        VoiceCallEventHandler.getInstance().setChannelVideoChangeListener(null);
        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(null);
    }

    /**
     * Tries the thumbnail URL first, then the cover URL, then the profile URL; a null or empty
     * string counts as missing. If all three are missing, the default cover drawable is shown.
     */
    private void loadThumbnail() {
        try {
            if (channel.getAudioChannelThumbImgUrl() != null && channel.getAudioChannelThumbImgUrl().length() > 0) {
                ImageLoader.loadRatioImage(channel.getAudioChannelThumbImgUrl(), profileImage);
            } else if (channel.getCoverImageUrlWithPrefix() != null && channel.getCoverImageUrlWithPrefix().length() > 0) {
                ImageLoader.loadRatioImage(channel.getCoverImageUrlWithPrefix(), profileImage);
            } else if (channel.getProfileImageUrlWithPrefix() != null && channel.getProfileImageUrlWithPrefix().length() > 0) {
                ImageLoader.loadRatioImage(channel.getProfileImageUrlWithPrefix(), profileImage);
            } else {
                profileImage.setImageResource(R.drawable.default_cover_img_loading);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelOverlayView", e);

        }
    }

    /**
     * The image-data callback is not set here; addPreviewView points it at the renderer once that
     * view exists.
     */
    private void registerListeners() {
        CallReceiverHub.getInstance().addReceiverListener(this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(this);
        VoiceCallEventHandler.getInstance().setChannelVideoChangeListener(this);
    }

    /**
     * Each call builds a new renderer inside viewFrame and makes it the target of incoming image
     * data.
     */
    private void addPreviewView() {
        previewView = new ImageRenderView(App.getContext(), true);
        viewFrame.addView(previewView);
        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(previewView);
    }

    /**
     * Stops the notification service only if it is running; errors are logged and do not stop the
     * window from being removed.
     */
    private void stopChannelService() {
        try {
            if (App.isServiceRunning(ChannelNotification.class)) {
                App.getContext().stopService(new Intent(App.getContext(), ChannelNotification.class));
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelOverlayView", e);
        }
    }


    /**
     * Sets up the whole bubble for one channel: it stores the channel and video size, builds and
     * adds the window, then wires listeners, renderer, thumbnail and size in that order.
     * resizeView runs last because it needs the holder's layout params after inflation.
     */
    public void addView(final ChannelDTO channelDTO, final int videoWidth, final int videoHeight) {
        channel = channelDTO;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        windowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);

        overlayView = ((LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.channel_bubble_view, null);
        channelViewHolder = overlayView.findViewById(R.id.channel_view_holder);
        viewFrame = overlayView.findViewById(R.id.viewFrameLayout);
        profileImage = overlayView.findViewById(R.id.profileImage);
        crossButton = overlayView.findViewById(R.id.channel_cross);

        //Add the view to the window.
        int LAYOUT_FLAG;
        // TYPE_APPLICATION_OVERLAY is the window type required from Android O onward; older
        // versions use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath, while the bubble
        // still gets touches on its own area.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.windowAnimations = android.R.style.Animation_Activity;
        // With RIGHT gravity, x is the distance from the right edge, which is why the drag code
        // subtracts the horizontal movement.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        layoutParams.x = 10;
        int dp = AppUtils.dpToPx(56);
        // The starting y is the margin dimension plus 56 dp plus 8 px. For example, with a 24 px
        // margin at density 3.0 this gives 24 + 168 + 8 = 200.
        layoutParams.y = (int) App.getContext().getResources().getDimension(R.dimen.bubble_view_top_margin) + dp + 8;

        windowManager.addView(overlayView, layoutParams);

        // Opens the viewer only when the touch that produced this click was judged a quick tap; a
        // long press does not open it.
        channelViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tapDetected) {
                    openChannelViewer();
                }
            }
        });
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitViewing();
            }
        });
        // Drags the window by moving the layout params relative to where both the window and the
        // finger started on ACTION_DOWN.
        channelViewHolder.setOnTouchListener(new View.OnTouchListener() {
            private int startParamX;
            private int startParamY;
            private float touchStartX;
            private float touchStartY;
            private long pressTime = 0;
            private long pressDuration = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The press time and the starting positions of both the window and the
                            // finger are captured here, and every ACTION_MOVE and ACTION_UP is
                            // measured against them.
                            pressTime = System.currentTimeMillis();
                            tapDetected = false;
                            //remember the starting position of the window
                            startParamX = layoutParams.x;
                            startParamY = layoutParams.y;

                            //remember the X and Y coordinates of the touch
                            touchStartX = event.getRawX();
                            touchStartY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                            pressDuration = System.currentTimeMillis() - pressTime;
                            // Only the press duration is checked, not the distance moved. A
                            // release under 150 ms counts as a tap; 150 ms or longer does not.
                            if (pressDuration < 150) {
                                tapDetected = true;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // For example, moving the finger 50 px right lowers x by 50, which
                            // moves the right-anchored window 50 px right.
                            layoutParams.x = startParamX - (int) (event.getRawX() - touchStartX);

                            // y grows with downward movement because gravity is TOP.
                            layoutParams.y = startParamY + (int) (event.getRawY() - touchStartY);

                            // Skips the update once the window has been removed and overlayView
                            // has been set to null.
                            if (overlayView != null && windowManager != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }

                            break;
                    }
                } catch (Exception e) {
                }
                // Leaving the event unconsumed lets the view's own click handling run after
                // ACTION_UP, by which point tapDetected is already set.
                return false;
            }
        });

        // Listeners are registered only after the window has been added.
        registerListeners();
        addPreviewView();
        loadThumbnail();
        resizeView();
    }

    /**
     * Required by View.OnClickListener but unused; the bubble's clicks go to the anonymous
     * listeners set in addView.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void notifyClientMethodWithAudioAlarm(int i, int[] ints, int i1) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }

    @Override
    public void onPublisherUnregister(long l, int i, int i1, int i2, long l1) {

    }

    @Override
    public void onTopLevelAndStarViewerListUpdate(long l, ArrayList<ViewerDTO> arrayList, int i) {

    }

    @Override
    public void onTopLevelAndStarViewerCountUpdate(long l, int i, long l1, String s, String s1, int i1, int i2, int i3, int i4, ArrayList<ViewerDTO> arrayList, int i5, int i6) {

    }


    /**
     * Updates the shared view count only when the summary is for this channel's publisher; it runs
     * on whichever thread delivers the callback.
     */
    @Override
    public void onReceivingPublisherSummary(long l, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, float v) {
        if (channel.getPublisherId() == l) {
            LiveStreamingHelper.getInstance().setViewCount(i);
        }
    }

    @Override
    public void onLiveViewerBlocked(long l, long l1, String s, String s1, int i, int i1, long l2, String s2) {

    }


    /**
     * Ignores other publishers. Matching updates are posted to the main thread, and for channel
     * type 1 the thumbnail URL is rebuilt from the VOD server base URL plus the given path.
     */
    @Override
    public void onNowPlayingMedia(long publisherId, String title, String thumbUrl, int channelType) {
        if (channel.getPublisherId() == publisherId) {
            // update channel info on main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    channel.setNowPlayingMediaTitle(title);
                    channel.setChannelType(channelType);
                    if (channel.getChannelType() == 1) {
                        channel.setAudioChannelThumbImgUrl(ServerUrls.getVodResServerBaseUrl() + thumbUrl);
                    }
                }
            });
        }
    }

    @Override
    public void sdkEventCallBack(int i) {
    }

    /**
     * Order matters here: listeners go first so no callbacks arrive during shutdown. An exception
     * from shutDownChannel is only logged, and the bubble removal that follows it is then skipped.
     */
    public void quitViewing() {
        try {
            unregisterListeners();
            ChannelViewHelper.shutDownChannel(channel);
            removeLiveBubbleView();
        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelOverlayView", e);
        }
    }

    @Override
    public void onLiveStreamingNoStreamData(long l) {

    }

    @Override
    public void onPublisherStatus(long l, int i, int i1, int i2, int i3, int i4, int i5, long l1, String s, int i6, int i7) {

    }

    @Override
    public void onViewerRegisterSuccessful(long l, int i) {

    }

    @Override
    public void onViewerRegisterFailure(long l) {

    }

    @Override
    public void onPublisherLiveStatus(long l, int i) {

    }

    @Override
    public void onViewerUnregister(long l, long l1, int i) {

    }

    @Override
    public void onPublisherNotAvailable(long l) {

    }

    @Override
    public void onViewerUnregisterConfirmation(long publisherId, String message, boolean shutdown) {
    }

    @Override
    public void onInviteFromAdmin(long l, long l1, int i, String s, String s1, long l2, String s2, String s3, int i1) {

    }

    @Override
    public void onGeneralEncryptedPacket(long l, String s) {

    }

    @Override
    public void onMediaStreamDataPlayTime(String s, long l) {

    }

    @Override
    public void onActionFailed(long l, int i, String s) {

    }

    @Override
    public void onViewerVoteToPublisher(long l, long l1, String s, String s1, int i, int i1, int i2, int i3, int i4) {

    }

    @Override
    public void onServerNotification(String s) {

    }

    @Override
    public void onLiveInfoMessage(long l, long l1, String s, int i, int i1, int i2, String s1, int i3) {

    }

    @Override
    public void onPopUpInfoResponse(long l, int i, String s) {

    }

    @Override
    public void onLiveGift(long l, long l1, String s, String s1, int i, int i1, long l2, String s2, int i2, int i3, boolean b) {

    }

    @Override
    public void onLiveCoinGift(long l, long l1, String s, String s1, int i, int i1, int i2, long l2, String s2, float v, int i3, boolean b) {

    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onPublisherAdminListUpdate(long l, ArrayList<ViewerDTO> arrayList, boolean b) {

    }

    @Override
    public void insetSize(int size, int pixels) {

    }

    /**
     * Only event types 11 and 420 close the bubble; every other type is ignored. The quit is
     * posted to the main thread because it touches the window.
     */
    @Override
    public void receiverCallBack(int eventType) {
        if (eventType == 11 ||
                eventType == 420) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    quitViewing();
                }
            });
        }
    }

    @Override
    public void onLiveCallConnectedStatus(long l, long l1, int i, String s, String s1, int i1, long l2, int i2) {

    }

    @Override
    public void onIncomingLiveCall(long index, long publisherId, int liveCallType, String userName, String profileImage) {

    }

    @Override
    public void onCallChargeForLiveCall(long publisherId, long pricePerMinute, int costId) {

    }

    /**
     * The null check makes a repeated call do nothing. Only the first call stops the notification
     * service and removes the window.
     */
    public void removeLiveBubbleView() {
        if (overlayView != null) {
            stopChannelService();
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

}
