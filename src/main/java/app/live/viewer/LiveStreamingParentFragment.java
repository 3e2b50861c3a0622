/*
 * Shared base for the live-stream screens of both broadcaster and viewer. oncreateActivity picks
 * the profile, builds the viewer strip and chat controller, and then hands over to the subclass
 * through onActivityReady. Much of the session state sits in the LiveStreamingHelper singleton.
 * Methods read it to choose a path (publisher or viewer, call connected, media type, split view)
 * and write it as live calls start and end. Received gifts go from prepareGift into viewerQueue
 * and play one at a time; follow and vote bubbles chain through pendingViewerQueue. Leaving always
 * ends in destroy, which unregisters listeners, stops media and finishes the host activity.
 */
package app.live.viewer;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lantazo.adSdk.adtypes.rewardedad.MediationRewardedVideoAd;
import com.lantazo.adSdk.adtypes.rewardedad.SDKRewardedVideoAdListener;
import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.livechat.LiveChatController;
import com.lantazo.live.notification.LiveNotification;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveInfoMessageDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.ui.activity.LiveEndActivity;
import com.lantazo.live.utils.ChatRateLimiter;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.live.utils.LiveEndDTO;
import com.lantazo.live.utils.LiveEndPresenter;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.TwitterLoginManager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.camera.CameraErrorListener;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.widgets.CircleImageView;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import live.audio.LiveMediaManager;
import app.gift.ClickListener;
import app.gift.ConfirmListener;
import app.gift.GiftSelectListener;
import app.gift.LiveSessionListener;
import app.gift.LiveStreamCallback;
import app.gift.SdkEventListener;
import app.live.modes.ScreenOrientation;
import app.live.modes.ViewerRank;
import app.live.request.LiveStreamRequests;
import app.live.bubble.LiveStreamViewFragment;
import live.home.adapter.LiveGiftBoxAdapter;
import live.home.adapter.ViewerAdapter;
import app.live.ambassador.LiveShareDialog;
import app.live.ambassador.LiveUserDetailsDialog;
import app.friends.PreferenceStore;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public abstract class LiveStreamingParentFragment extends LiveStreamViewFragment implements SdkEventListener, PacketListener, LiveStreamCallback, GiftSelectListener, CallReceiverHub.ReceiverListener, LiveSessionListener, CameraErrorListener {
    /**
     * Tag used by the ShareHelper log calls in this class. It is also the key handed to
     * ActivityHelper.enableOverlayPermission.
     */
    public static String LOG_TAG = "LiveStreamingParentFragment";
    /**
     * Listener and detector are built together in createGesture. The single-tap callback consumes
     * taps on interactive areas and otherwise toggles the header and footer overlay.
     */
    protected SingleTapGestureListener gestureListener;
    protected GestureDetectorCompat gestureDetector;
    /**
     * Profile dialog opened from the viewer strip. It is kept so that a second tap while it is
     * still added is ignored, and so that startLiveEndActivity can dismiss it.
     */
    private LiveUserDetailsDialog viewerProfileFragment;
    /**
     * Views inside the star/level dialog while it is open. liveLeveORstarlDialog sets them and the
     * dismiss listener nulls them, so updateStarLevelDialog only touches them while that dialog
     * exists.
     */
    private ProgressBar starLevelProgress;
    private TextView starLevelMessage;
    /**
     * Builder of the most recent commonDialog; each call replaces it.
     */
    protected AlertDialog.Builder dialogBuilder2;
    /**
     * Non-null once giftResetController has started its repeating reset, and that null check is
     * what keeps a second loop from starting. destroy removes its pending callbacks.
     */
    protected Handler giftResetHandler;
    /**
     * Both maps are keyed by the random packet id sendGiftPacket creates for each wallet request.
     * One holds the selected product and the other the chat details built for it, so the reply for
     * that packet can be matched to what was sent.
     */
    protected HashMap<String, LiveGiftProductDTO> pendingGiftProducts = new HashMap<>();
    protected HashMap<String, LiveInfoMessageDto> pendingGiftMessages = new HashMap<>();
    protected boolean isPublisherMuted = false;
    protected boolean isChatVisible = false;
    protected boolean isGiftAnimationEnabled = false;
    protected boolean isCoHostMode = false;
    protected int publisherVideoWidth = 0;
    protected int publisherVideoHeight = 0;
    protected int viewerVideoWidth = 0;
    protected int viewerVideoHeight = 0;
    protected double coinRatio = 0.0;
    protected long lastLiveCallTime = 0L;
    /**
     * Page id taken from the "page_utid" argument; it stays 0 when the user streams as themselves.
     * A positive value selects the page profile and the role overload of sendEndSignaltoAuth. It
     * also travels with viewer-profile dialogs, share dialogs and the notification service.
     */
    protected long userRoleId;
    /**
     * True while a following/vote bubble is on screen or about to chain to the next entry.
     * prepareFollowingmessage starts showFollowingMessage only while it is false, and
     * hideFollowingBubble clears it when the queue runs dry.
     */
    protected boolean isHeaderVisible = false;
    /**
     * True while a gift animation chain is running. prepareGift starts a new chain only while it
     * is false, and the last step of each chain clears it once viewerQueue is empty.
     */
    protected boolean isLiveStarted = false;
    protected boolean streamingHelperFlag = false;
    /**
     * Extra gate in quiitBroadcasting: the publisher end screen opens only while this is true.
     */
    protected boolean canShowEndScreen = true;
    protected LiveUserDetailsDialog userDetailsDialog;
    /**
     * Registered on the application context by registerScreenOnOff and removed by
     * unregisterScreenOnOff. It acts only in full-screen mode: screen off pauses streaming and
     * screen on resumes it through the publisher resume path.
     */
    BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (isFullScreen) {
                    resumePublisherLiveStreaming();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (isFullScreen) {
                    pauseLiveStreaming();
                }
            }
        }
    };
    /**
     * Holds at most one incoming-call dialog. liveIncomingCallDialog builds a new one only while
     * this is null, and every answer or reject click sets it back to null.
     */
    AlertDialog incomingCallDialog = null;
    /**
     * Invite dialog built by invitePublisherDialog. Its dismiss listener nulls it, and an incoming
     * call dismisses it before the call dialog opens.
     */
    protected AlertDialog publisherInviteDialog = null;
    /**
     * Set when commonDialog shows and cleared by either of its buttons. While it is true, both
     * showunavailableDialog variants return without ending the session.
     */
    protected boolean isDialogShowing = false;
    protected AlertDialog commonAlertDialog = null;
    protected boolean liveCallConnectedFlag = false;
    /**
     * Posted on delayHandler by liveCallConnectedTimerViewOnOff 5 s after it shows the
     * connected-call panel. When it runs, the panel is visible, so the toggle hides it again; the
     * net effect is that a shown panel hides itself after 5 s.
     */
    Runnable callTimerRunnable = new Runnable() {
        @Override
        public void run() {
            liveCallConnectedTimerViewOnOff();
        }
    };

    /**
     * Subclass hook called at the end of oncreateActivity, once the profile, chat controller and
     * viewer strip exist. It receives the saved-instance bundle, not the fragment arguments, which
     * are kept in savedState.
     */
    protected abstract void onActivityReady(Bundle args);

    // Gift grid uses one row for short lists and two rows from 10 items on.
    private void updateGridSpanCount(int chipCount) {
        if (chipCount < 10) {
            // The manager is rebuilt only when the span really changes, so ordinary data updates
            // keep the list as it is. The adapter is attached again after each swap. Example: 12
            // chips switch to span 2, and a later list of 6 chips switches back to span 1.
            if (giftBoxLayoutManager.getSpanCount() != 1) {
                giftBoxLayoutManager = new GridLayoutManager(giftBoxRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
                giftBoxRecyclerView.setLayoutManager(giftBoxLayoutManager);
                giftBoxRecyclerView.setAdapter(giftSendListener);
            }
        } else {
            if (giftBoxLayoutManager.getSpanCount() != 2) {
                giftBoxLayoutManager = new GridLayoutManager(giftBoxRecyclerView.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
                giftBoxRecyclerView.setLayoutManager(giftBoxLayoutManager);
                giftBoxRecyclerView.setAdapter(giftSendListener);
            }
        }
    }

    /**
     * Viewer exit path. It records watch time since callStartTime for the network usage counter,
     * says bye to the publisher if this user is in a live call, restores sound and mute, and
     * unregisters as a viewer of the stream owner's id. destroy runs last because it resets
     * LiveStreamingHelper and finishes the activity.
     */
    private void leaveLiveAsViewer() {
        NetworkUsageCounter.setLiveViewDuration(System.currentTimeMillis() - callStartTime);
        if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
        }
        CallAudioManager.getInstance().setLiveSoundOff(false);
        CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, false);
        VoiceSdkHelper.viewerUnregister(LiveStreamingHelper.getInstance().getUtId(), 0);
        destroy();
    }

    /**
     * Starts the fade-out 2 s after it is called. The fade's end callback then shows the next
     * queued bubble, so each bubble stays up about 2 s plus its animations.
     */
    private void scheduleFollowingBubbleHide() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFollowingBubble();
            }
        }, 2000);
    }

    /**
     * Measures both labels unconstrained (a spec of 0 is MeasureSpec.UNSPECIFIED) and returns the
     * wider one plus 55 dp. playGiftTextAnimation uses the result as the gift image's left margin.
     * Example: sender 180 px and gift text 240 px give 240 + dpToPx(55).
     */
    private int getGiftBubbleWidth() {
        giftSenderName.measure(0, 0);
        giftName.measure(0, 0);
        if (giftSenderName.getMeasuredWidth() > giftName.getMeasuredWidth()) {
            return giftSenderName.getMeasuredWidth() + AppUtils.dpToPx(55);
        } else {
            return giftName.getMeasuredWidth() + AppUtils.dpToPx(55);
        }
    }

    /**
     * Fills the live_chat_gift format string with the gift name. playGiftTextAnimation parses the
     * result as HTML.
     */
    private String buildGiftMessage(String giftName) {
        return String.format(hostActivity.getResources().getString(R.string.live_chat_gift), giftName);
    }

    /**
     * Reverse of showFollowingBubble over 200 ms, with alpha and both scales running from 1 to 0
     * together. Its end callback drives the bubble queue: it shows the next pending viewer, or
     * clears isHeaderVisible so that prepareFollowingmessage can start a new chain.
     */
    private void hideFollowingBubble() {
        footerAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                followingMessageShowingHolder.setAlpha(value);
                followingMessageShowingHolder.setScaleY(value);
                followingMessageShowingHolder.setScaleX(value);
            }
        });
        footerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    followingMessageShowingHolder.setVisibility(View.GONE);
                    if (pendingViewerQueue.size() > 0) {
                        showFollowingMessage();
                    } else {
                        isHeaderVisible = false;
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(LOG_TAG, "" + e.toString());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Duration and interpolator are applied to the animator just created above, right before
        // it starts.
        if (!footerAnimator.isStarted()) {
            footerAnimator.setDuration(200);
            footerAnimator.setInterpolator(new FastOutSlowInInterpolator());
            footerAnimator.start();
        }
    }

    /**
     * initUI must run first so that liveViewersRecycler exists. The strip is horizontal, and
     * scrolling to its end pages in more viewers.
     */
    private void setupViewerListView() {
        initUI();
        liveViewerLayoutManager = new CustomLinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        liveViewersRecycler.setLayoutManager(liveViewerLayoutManager);
        liveViewersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Request the next page of viewers when scrolled to the end.
                    if (!isLivePlaying && dx > 0) {
                        // Fires when the last visible item is the last one loaded: 20 items with
                        // position 19 visible give 20 <= 20. The request asks for viewers starting
                        // at the adapter's current count. isLivePlaying blocks further page
                        // requests while it is true.
                        if (liveViewerLayoutManager.getItemCount() <= liveViewerLayoutManager.findLastVisibleItemPosition() + 1) {
                            isLivePlaying = true;
                            VoiceSdkHelper.viewerList(LiveStreamingHelper.getInstance().getUtId(), getViewerAdapter().getItemCount());
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends typed text through liveChatController once chat is enabled.
     * Html.fromHtml(...).toString() turns any tags or entities typed into plain text. API 24+
     * takes the mode flag because the one-argument overload is deprecated there. The field is
     * cleared only after a send.
     */
    private void sendChatText(String chatText, final EditText edittext) {
        if (!LiveStreamingHelper.getInstance().isChatEnable()) {
            ThrottledToast.show(hostActivity, R.string.live_chat_access);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            liveChatController.sendChat(Html.fromHtml(chatText, Html.FROM_HTML_MODE_LEGACY).toString());
        } else {

            liveChatController.sendChat(Html.fromHtml(chatText).toString());
        }
        edittext.setText("");

    }

    /**
     * Text mode of the gift queue, used when isAnimatiOff is set. It polls one entry, fills in
     * sender and gift text, loads the gift PNG beside them and slides the strip across for 7 s.
     * When the slide ends it recurses for the next entry or clears isLiveStarted, so only one
     * strip runs at a time.
     */
    private void playGiftTextAnimation() {
        if (viewerQueue == null || viewerQueue.size() == 0) return;
        final StreamingViewerDTO viewerDTO = viewerQueue.poll();
        isLiveStarted = true;
        if (horizontalAnimViewHolder.getVisibility() != View.VISIBLE) {
            horizontalAnimViewHolder.setVisibility(View.VISIBLE);
        }
        giftName.setText(Html.fromHtml(buildGiftMessage(viewerDTO.getGiftName())));

        // Spaces in the gift name are escaped as %20 before it goes into the asset URL.
        // WalletUtils supplies the base, and pngExtension selects the still image.
        String wrappedGiftName = viewerDTO.getGiftName().replaceAll(" ", "%20");
        String giftNameWithBase = WalletUtils.getWalletGiftBaseUrl(wrappedGiftName, "");
        String gifUrlWithBase = giftNameWithBase + WalletUtils.pngExtension;

        // Viewer type 10 is shown with the ghost label, the ghost icon and a solid disc in the
        // viewer's ghost colour instead of a name and photo.
        if (viewerDTO.getViewerType() != 10) {
            String profileImageUrl = viewerDTO.getProfileImageURL();
            giftSenderName.setText(viewerDTO.getViewerFullName());
            ImageLoader.loadCircleThumpImage(profileImageUrl, giftSenderImage, com.bumptech.glide.Priority.HIGH);
            giftGhostIcon.setVisibility(View.GONE);
        } else {
            giftSenderName.setText(hostActivity.getString(R.string.ghost_txt));
            giftGhostIcon.setVisibility(View.VISIBLE);
            giftSenderImage.setImageDrawable(new ColorDrawable(viewerDTO.getGhostProfileColor()));
        }


        // Shifts the gift image right by the wider label plus 55 dp so that text and image do not
        // overlap.
        int normalOffset = getGiftBubbleWidth();
        RelativeLayout.LayoutParams giftParam = (RelativeLayout.LayoutParams) giftBoxImage.getLayoutParams();
        giftParam.setMargins(normalOffset, 0, 0, 0);
        giftBoxImage.setLayoutParams(giftParam);

        com.bumptech.glide.DrawableRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(App.getContext()).load(gifUrlWithBase);
        requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        requestBuilder.into(giftBoxImage);
        // Starts just off the right edge, one holder width to the right, and ends at minus
        // currentState, the screen width in pixels set in oncreateActivity. Example: a 900 px
        // holder on a 1080 px screen moves from +900 to -1080 over 7 s. setFillAfter(false) lets
        // it return to place before it is hidden.
        TranslateAnimation animate = new TranslateAnimation(horizontalAnimViewHolder.getWidth(), -currentState, 0, 0);
        animate.setDuration(7000);
        animate.setFillAfter(false);
        horizontalAnimViewHolder.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                horizontalAnimViewHolder.clearAnimation();
                horizontalAnimViewHolder.setVisibility(View.GONE);
                if (viewerQueue.size() > 0) {
                    playGiftTextAnimation();
                } else {
                    isLiveStarted = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Posts a gift into chat; the recipient shown depends on who the gift was for. For a gift to
     * the stream owner, split type 1 adds the publisher name, otherwise only the owner id goes.
     * For other gifts a publisher names the call partner, and a viewer names the owner when the
     * callee is the owner, otherwise the callee.
     */
    private void sendGiftMessage(LiveInfoMessageDto dto, long time, boolean isMine) {
        String wrappedGiftName = dto.getGiftName().replaceAll(" ", "%20");
        String giftNameWithBase = WalletUtils.getWalletGiftBaseUrl(wrappedGiftName, "");
        String gifUrlWithBase = giftNameWithBase + WalletUtils.pngExtension;

        if (isMine) {
            if (LiveStreamingHelper.getInstance().getVideoSplitType() == 1) {
                final String userName = LiveStreamingHelper.getInstance().getPublisherName();
                long calleeUtid = LiveStreamingHelper.getInstance().getUtId();
                liveChatController.sendGift(calleeUtid, time, userName, gifUrlWithBase, dto);
            } else {
                long calleeUtid = LiveStreamingHelper.getInstance().getUtId();
                liveChatController.sendGift(calleeUtid, time, gifUrlWithBase, dto);
            }
        } else {
            String calleName;
            long calleUtid;
            if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                calleName = LiveStreamingHelper.getInstance().getLiveCalleeName();
                calleUtid = LiveStreamingHelper.getInstance().getLiveCallUtID();
            } else {
                if (LiveStreamingHelper.getInstance().getLiveCalleeUtID() == LiveStreamingHelper.getInstance().getUtId()) {
                    calleName = LiveStreamingHelper.getInstance().getPublisherName();
                    calleUtid = LiveStreamingHelper.getInstance().getUtId();
                } else {
                    calleName = LiveStreamingHelper.getInstance().getLiveCalleeName();
                    calleUtid = LiveStreamingHelper.getInstance().getLiveCallUtID();
                }
            }
            liveChatController.sendGift(calleUtid, time, calleName, gifUrlWithBase, dto);
        }
    }

    /**
     * Lottery gifts (profile type 40) are posted as a ticket purchase rather than a gift. The post
     * carries buyer name, picture, star, level and viewer type together with the gift's PNG URL.
     */
    private void purchaseLotteryGift(LiveInfoMessageDto dto, long time) {
        String wrappedGiftName = dto.getGiftName().replaceAll(" ", "%20");
        String giftNameWithBase = WalletUtils.getWalletGiftBaseUrl(wrappedGiftName, "");
        String gifUrlWithBase = giftNameWithBase + WalletUtils.pngExtension;
        liveChatController.purchaseLottery(dto.getFullName(), time, dto.getGiftName(), dto.getGiftId(), gifUrlWithBase, dto.getProfileImage(), dto.getStar(), dto.getLevel(), dto.getViewerType());
    }

    /**
     * Animated mode of the gift queue. It polls one entry, loads its GIF with Glide and shows it
     * for 2 s once ready, then moves on to the next entry. A failed load hides the view and goes
     * straight to the next entry, so a bad asset does not hold up the rest of the queue.
     */
    private void playGiftGifAnimation() {
        if (viewerQueue == null || viewerQueue.size() == 0) return;
        final StreamingViewerDTO giftDto = viewerQueue.poll();
        isLiveStarted = true;
        String profileImageUrl = giftDto.getProfileImageURL();
        ImageLoader.loadCircleThumpImage(profileImageUrl, giftSenderImage, com.bumptech.glide.Priority.NORMAL);
        String wrappedGiftName = giftDto.getGiftName().replaceAll(" ", "%20");
        String giftNameWithBase = WalletUtils.getWalletGiftBaseUrl(wrappedGiftName, "");
        String gifUrlWithBase = giftNameWithBase + WalletUtils.gifExtension;

        com.bumptech.glide.GifTypeRequest<String> requestGifBuilder = com.bumptech.glide.Glide.with(App.getContext())
                .load(gifUrlWithBase).asGif();
        requestGifBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        requestGifBuilder.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.gif.GifDrawable>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                giftReceivedImage.setVisibility(View.GONE);
                if (viewerQueue.size() > 0) {
                    playGiftGifAnimation();
                } else {
                    isLiveStarted = false;
                }
                // Returning false leaves the failure to Glide's normal error handling on the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                giftReceivedImage.setVisibility(View.VISIBLE);
                // The 2 s starts when the resource is ready, not when the request begins, so a
                // slow download does not shorten the display time.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        giftReceivedImage.setVisibility(View.GONE);
                        if (viewerQueue.size() > 0) {

                            playGiftGifAnimation();
                        } else {
                            isLiveStarted = false;
                        }
                    }
                }, 2 * 1000);
                // Returning false lets Glide put the GIF into giftReceivedImage as usual.
                return false;
            }
        });
        requestGifBuilder.into(giftReceivedImage);
    }

    /**
     * Pops the bubble in over 400 ms. It is made visible at alpha 0 and scale 0 first so that the
     * growth is seen, and OvershootInterpolator briefly takes it past full size. No end listener
     * is added; scheduleFollowingBubbleHide handles the fade-out.
     */
    private void showFollowingBubble() {
        footerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        followingMessageShowingHolder.setAlpha(0.0f);
        followingMessageShowingHolder.setScaleX(0f);
        followingMessageShowingHolder.setScaleY(0f);
        followingMessageShowingHolder.setVisibility(View.VISIBLE);
        footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                followingMessageShowingHolder.setAlpha(value);
                followingMessageShowingHolder.setScaleY(value);
                followingMessageShowingHolder.setScaleX(value);
            }
        });
        if (!footerAnimator.isStarted()) {
            footerAnimator.setDuration(400);
            footerAnimator.setInterpolator(new OvershootInterpolator());
            footerAnimator.start();
        }
    }

    /**
     * Inserts or replaces a viewer by id, keeping viewersById and viewerList in step, then resorts
     * and refreshes. Ids of zero or below change nothing. A known id is taken out of both and
     * added back after LiveUtils.findViewerPosition, so an update lands wherever the sort now puts
     * it.
     */
    protected void addViewerData(StreamingViewerDTO dto) {
        if (dto.getViewerId() > 0) {
            if (!viewersById.containsKey(dto.getViewerId())) {
                LiveUtils.findViewerPosition(dto);
                viewerList.add(dto);
                viewersById.put(dto.getViewerId(), dto);
            } else {
                try {
                    viewersById.remove(Long.valueOf(dto.getViewerId()));
                    for (int i = 0; i < viewerList.size(); i++) {
                        StreamingViewerDTO viewerDTO = viewerList.get(i);
                        if (viewerDTO.getViewerId() == dto.getViewerId()) {
                            viewerList.remove(i);
                            LiveUtils.findViewerPosition(dto);
                            viewersById.put(dto.getViewerId(), dto);
                            viewerList.add(dto);
                            break;
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }
            }
            // Sorts by the DTO's natural order after every insert or replace.
            Collections.sort(viewerList);
            // The total shown is the count carried in the DTO, not viewerList.size().
            liveStreamingTotalViewer.setText("" + dto.getTotalCount());
            notifyViewerAdapter();
        }
    }

    protected void animateCrossButton() {
        // Flashes the close icon: it drops to alpha 0.1 and fades back over 400 ms.
        liveStreamingCrossIv.setAlpha(0.1f);
        liveStreamingCrossIv.animate().setDuration(400).alpha(1.0f).alphaBy(1.0f);
    }

    // Scales the reference video sizes to the device screen.
    protected void calculateInSetsSize(int bmpWidth, int bmpHeight) {
        // Writes three fields that resizeLiveCallLayout reads. giftCount is (int)(0.1 × reference
        // width × device height) / reference width. Example: reference width 360 and device height
        // 1920 give (int)(36.0 × 1920) / 360 = 192. collapsedHeight is bmpHeight / reference width
        // × device height: 108 / 360 × 1920 = 576. expandedHeight is bmpWidth / reference height ×
        // device width.
        double x = LiveUtils.videoWidth;
        x = x * 0.1;
        double y = LiveUtils.getDeviceHeight();
        giftCount = (int) (x * y) / (LiveUtils.videoWidth);
        collapsedHeight = (int) ((double) bmpHeight / LiveUtils.videoWidth * LiveUtils.getDeviceHeight());
        expandedHeight = (int) ((double) bmpWidth / LiveUtils.videoHeight * LiveUtils.getDeviceWidth());
    }

    /**
     * Returns true only when camera and microphone are both granted. Otherwise it requests camera,
     * audio and phone state under code 7 and returns false. onRequestPermissionsResult handles
     * that answer, and callers take false to mean "do nothing for now".
     */
    protected boolean checkPermission() {
        if (PermissionUtils.check_CAMERA_Permission(hostActivity) && PermissionUtils.check_RECORD_AUDIO_Permission(hostActivity)) {
            return true;
        }
        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 7);
        return false;
    }

    /**
     * Requests phone state on its own under request code 21, and only when it is not yet granted.
     */
    protected void checkPhoneStatePermission() {
        if (!PermissionUtils.check_PHONE_STATE_Permission(hostActivity)) {
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 21);
        }
    }

    /**
     * Collapses the publisher settings panel. The arrow goes INVISIBLE rather than GONE, so it
     * keeps its space in the layout.
     */
    public void closePublisherSetting() {
        try {
            publisherSettingExpand.setVisibility(View.GONE);
            imgViewSettingsArrow.setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Non-cancelable alert built from parts. Title, message and each button are added only when
     * their text is non-null and non-empty, so passing null for negativeText gives a one-button
     * dialog. Either button clears isDialogShowing before calling the listener, so the listener
     * must be non-null whenever a button text is given.
     */
    protected void commonDialog(String title, String message, String positiveText, String negativeText, final DialogHelper.OkCancelListener listener) {
        try {
            if (!hostActivity.isFinishing()) {
                dialogBuilder2 = new AlertDialog.Builder(hostActivity);
                if (title != null && title.length() > 0)
                    dialogBuilder2.setTitle(title);
                if (positiveText != null && positiveText.length() > 0) {
                    dialogBuilder2.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isDialogShowing = false;
                            listener.ok();
                            dialog.dismiss();
                        }
                    });
                }
                if (negativeText != null && negativeText.length() > 0) {
                    dialogBuilder2.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isDialogShowing = false;
                            listener.cancel();
                            dialog.dismiss();
                        }
                    });
                }
                if (message != null && message.length() > 0) {
                    dialogBuilder2.setMessage(message);
                }
                // Finishing is checked again right before show, since showing a dialog on a
                // finishing activity throws.
                if (!hostActivity.isFinishing()) {
                    commonAlertDialog = dialogBuilder2.create();
                    commonAlertDialog.setCancelable(false);
                    commonAlertDialog.show();
                    isDialogShowing = true;
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    protected void createGesture() {
        // Both are created here; the listener is an inner class that reads this fragment's views.
        gestureListener = new SingleTapGestureListener();
        gestureDetector = new GestureDetectorCompat(hostActivity, gestureListener);
    }

    /**
     * Teardown shared by every exit, always ending in finish() on the host activity. Listeners and
     * the notification service go first, then media and LiveStreamingHelper, then UI cleanup. All
     * steps before finish sit in one try block, so a failure skips the remaining steps, but the
     * activity still finishes.
     */
    protected void destroy() {
        try {
            unregisterBroadCastReceiver();
            stopLiveNotificationService();
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
            VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
            VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
            stopMedia();
            LiveStreamingHelper.getInstance().destroy(3);
            if (endReason != null) {
                endReason.destroy();
            }
            // Hiding the keyboard is posted to the UI thread, so this step works whichever thread
            // destroy runs on.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideKeyboardFromWindow(hostActivity, (EditText) findViewById(R.id.edit_text_chat_message));
                }
            });
            CallAudioManager.getInstance().setLiveSoundOff(false);
            CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, false);
            VoiceSdkHelper.stopSelfCameraView();
            // These LiveUtils statics outlive this fragment, so they are reset here for the next
            // session.
            LiveUtils.isMuted = false;
            LiveUtils.isCameraOn = false;
            LiveUtils.notificationCount = 0;
            if (viewerQueue != null && viewerQueue.size() > 0) {
                viewerQueue.clear();
            }
            // Drops every pending post on uiHandler and giftResetHandler, including the repeating
            // 30 s reset, the bubble hides and the gift display timers, so none of them run after
            // finish.
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (giftResetHandler != null) {
                giftResetHandler.removeCallbacksAndMessages(null);
            }
            if (liveChatController != null) {
                liveChatController.destroyAction();
            }
            if (centerCircularPulseLayout.getVisibility() == View.VISIBLE) {
                centerCircularPulseLayout.stop();
                centerCircularPulseLayout.setVisibility(View.VISIBLE);
            }
            streamingHelperFlag = false;
            isFullScreen = false;
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }

        hostActivity.finish();
    }

    /**
     * Cancels any pending reward runnable and detaches this screen's listener, found by liveId,
     * from the ad instance. Nulling handler also makes a late onRewarded skip its balance update.
     */
    protected void disposeAds() {
        try {
            if (handler != null) {
                handler.removeCallbacks(rewardRunnable);
                rewardRunnable = null;
                handler = null;
            }
            if (rewardedVideoAd != null) {
                rewardedVideoAd.removeRewardedVideoAdListener(liveId);
                rewardedVideoAd = null;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Publisher hangs up a live call. It stops the call player and restarts the recorder in mode
     * 1, the mode resumePublisherMedia uses when no call is connected. It then resets audio, sends
     * bye to the partner and clears the call UI on the UI thread. Nothing happens unless this user
     * is in the call.
     */
    protected void endLiveCallFromPublisher(final int mediaType) {
        try {
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                LiveMediaManager.getInstance().stopPlayer(4);
                LiveMediaManager.getInstance().stopRecorder();
                LiveMediaManager.getInstance().startRecorder(1);
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
                VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveCallConnectedUI(false, false);
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Viewer hangs up. Playback is restarted as listen-only, camera and recorder stop, bye goes to
     * the partner, the call UI is cleared and a call-ended line is posted to chat. With no call
     * connected, an admin instead sends inviteFromAdmin naming the stored callee.
     */
    protected void endLiveCallFromViewer() {
        try {
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                LiveMediaManager.getInstance().stopPlayer(5);
                // Uses the same player settings resumeViewerMedia uses outside a call:
                // MODE_IN_COMMUNICATION, 8000 Hz, mono, 16-bit PCM, with the session codec.
                LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_IN_COMMUNICATION, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
                LiveMediaManager.getInstance().stopCamera();
                LiveMediaManager.getInstance().stopRecorder();
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
                VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
                liveCallConnectedUI(false, false);
                liveChatController.sendCallEnded(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);

            } else {
                if (LiveUtils.isAdmin()) {
                    VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(), UserHelper.getInstance(App.getContext()).getUserTableId(), 4, UserHelper.getInstance(App.getContext()).getUserFullName(), UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getLiveCalleeUtID(), LiveStreamingHelper.getInstance().getLiveCalleeName(), LiveStreamingHelper.getInstance().getLiveCalleImageurl(), LiveStreamingHelper.getInstance().getViewerAdminStatus());
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected LiveDialogs getLiveCustomDialog() {
        // Created on first use and reused after that.
        if (liveChatHelper == null) {
            liveChatHelper = new LiveDialogs();
        }
        return liveChatHelper;
    }

    /**
     * Builds the adapter over viewerList on first use and attaches it to liveViewersRecycler, so
     * every caller gets the same instance. A tap on a viewer opens the profile dialog unless one
     * is already added. The dialog gets id, name, picture, role id, viewer type and ghost colour.
     */
    protected ViewerAdapter getViewerAdapter() {
        if (topViewerAdapter == null) {
            topViewerAdapter = new ViewerAdapter(hostActivity, viewerList, new ViewerAdapter.OnViewerClickListener() {
                @Override
                public void onListItemClickListener(StreamingViewerDTO streamingViewerDTO) {
                    if (viewerProfileFragment != null && viewerProfileFragment.isAdded()) {
                        return;
                    }
                    viewerProfileFragment = new LiveUserDetailsDialog();
                    Bundle data = new Bundle();
                    data.putLong("utId", streamingViewerDTO.getViewerId());
                    data.putString("userName", streamingViewerDTO.getViewerFullName());
                    data.putString("pro_img", streamingViewerDTO.getProfileImageURL());
                    data.putLong("user_role_id", userRoleId);
                    data.putInt("user_view_type", streamingViewerDTO.getViewerType());
                    data.putInt("user_view_ghost_color", streamingViewerDTO.getGhostProfileColor());

                    viewerProfileFragment.setArguments(data);
                    viewerProfileFragment.show(hostActivity.getFragmentManager(), null);
                }
            });
            liveViewersRecycler.setAdapter(topViewerAdapter);
        }
        return topViewerAdapter;
    }

    // Clears the recently shown gift groups every 30 seconds.
    protected void giftResetController() {
        // Only one reset loop may run, so repeated calls from prepareGift return here.
        if (giftResetHandler != null) {
            return;
        }
        giftResetHandler = new Handler();
        final int delay = 30000;
        // The runnable reposts itself, so the loop runs until destroy removes the handler's
        // callbacks. Clearing viewersByGroup lets a gift with the same time and id animate again
        // after a reset.
        giftResetHandler.postDelayed(new Runnable() {
            public void run() {
                if (viewersByGroup.size() > 0) {
                    viewersByGroup.clear();
                }
                giftResetHandler.postDelayed(this, delay);
            }
        }, delay);
    }

    protected void goneChatView() {
        // The keyboard is hidden before the chat bar is swapped back for the regular bottom bar.
        AppUtils.hideKeyboardFromWindow(hostActivity, (EditText) findViewById(R.id.edit_text_chat_message));
        chatBottomView.setVisibility(View.GONE);
        liveStreamingBottomView.setVisibility(View.VISIBLE);
    }

    protected void handleVastAd() {
        try {
            // Shows the ad only when initializeRewardedVideoAd has loaded one; otherwise the tap
            // does nothing.
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.showRewardedVideo(liveId);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Creates the main-thread handler that onRewarded posts to and registers RewardedAdListener.
     * The id returned by setRewardedVideoAdListener is what later show and remove calls use. It
     * sets video type 11 and starts loading; freeCoinBtn appears once onRewardedVideoAdLoaded
     * fires. Failures here are swallowed.
     */
    protected void initializeRewardedVideoAd() {
        try {
            handler = new Handler(Looper.getMainLooper());
            rewardedVideoAd = MediationRewardedVideoAd.getMediationRewardedVideoAdInstance(hostActivity);
            liveId = rewardedVideoAd.setRewardedVideoAdListener(new RewardedAdListener());
            rewardedVideoAd.setRewardedVideoType(11);
            rewardedVideoAd.loadAd();
        } catch (Exception e) {

        }
    }

    /**
     * Publisher-side dialog that invites a viewer into a live call. Any open invite is dismissed
     * and a fresh one is built. The audio and video buttons start a call of media type 1 or 2,
     * send the co-host checkbox as 1 or 0, store the callee in LiveStreamingHelper and show the
     * outgoing-call panel. If a call is already connected, they only show a toast.
     */
    protected void invitePublisherDialog(final long streamId, final long roomId, final int mediaType, final String callerFulledName, String exR, final long callerUtId, final String callerName, final String callerImageUrl) {
        try {
            if (!hostActivity.isFinishing()) {
                if (publisherInviteDialog != null) {
                    publisherInviteDialog.dismiss();
                    publisherInviteDialog = null;
                }
                if (publisherInviteDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                    View dialogView = getLayoutInflater().inflate(R.layout.live_invite_dialog, null);
                    builder.setView(dialogView);
                    publisherInviteDialog = builder.create();
                    // Window features must be requested before the dialog installs its content,
                    // which happens when it is shown.
                    publisherInviteDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    publisherInviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    publisherInviteDialog.getWindow().setGravity(Gravity.CENTER);
                    publisherInviteDialog.setCancelable(true);
                    publisherInviteDialog.show();
                    try {
                        String callTitle = getResources().getString(R.string.live_call_suggestion);
                        String liveCallInvitationMsg = String.format(hostActivity.getResources().getString(R.string.live_call_suggestion_message), callerFulledName);
                        TextView live_call_title = (TextView) dialogView.findViewById(R.id.live_call_title);
                        TextView viewer_name = (TextView) dialogView.findViewById(R.id.viewer_name);
                        final CheckBox co_host_switch = (CheckBox) dialogView.findViewById(R.id.co_host_switch);
                        TextView live_incoming_message = (TextView) dialogView.findViewById(R.id.live_incoming_message);
                        co_host_switch.setVisibility(View.VISIBLE);
                        LinearLayout audioCallLayout = (LinearLayout) dialogView.findViewById(R.id.live_incoming_audio_call_answer);
                        LinearLayout videoCallLayout = (LinearLayout) dialogView.findViewById(R.id.live_incoming_video_call_answer);
                        LinearLayout ignoreLayout = (LinearLayout) dialogView.findViewById(R.id.live_invite_ignore_layout);
                        final CircleImageView live_caller_image = (CircleImageView) dialogView.findViewById(R.id.live_caller_image);
                        viewer_name.setText(callerName);
                        live_call_title.setText(callTitle);
                        live_incoming_message.setText(Html.fromHtml(liveCallInvitationMsg));
                        audioCallLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                                    LiveStreamingHelper.getInstance().setLiveCallMediaType(1);
                                    VoiceSdkHelper.startLiveCall(callerUtId, 1, UserHelper.getInstance(App.getContext()).getOwnerFullName(), UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), co_host_switch.isChecked() ? 1 : 0);
                                    liveOutgoingLayoutContainer.setVisibility(View.VISIBLE);
                                    LiveStreamingHelper.getInstance().setLiveCallUtID(callerUtId);
                                    LiveStreamingHelper.getInstance().setLiveCalleeUtID(callerUtId);
                                    LiveStreamingHelper.getInstance().setLiveCalleeName(callerName);
                                    LiveStreamingHelper.getInstance().setLiveCalleImageurl(callerImageUrl);
                                    calleeName.setText(callerName);
                                    callingStateTxt.setText(getResources().getString(R.string.calling));
                                    // The caller image URL is trimmed and its spaces escaped as
                                    // %20 before loading.
                                    ImageLoader.loadCircleThumpImage(callerImageUrl.trim().replaceAll(" ", "%20"), live_caller_image, com.bumptech.glide.Priority.NORMAL);
                                    if (streamerInfo != null && streamerInfo.isAdded()) {
                                        streamerInfo.dismiss();
                                    }
                                } else {
                                    Toast.makeText(App.getContext(), hostActivity.getResources().getString(R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
                                }
                                if (publisherInviteDialog != null) {
                                    publisherInviteDialog.dismiss();
                                }
                            }
                        });
                        videoCallLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                                    LiveStreamingHelper.getInstance().setLiveCallMediaType(2);
                                    VoiceSdkHelper.startLiveCall(callerUtId, 2, UserHelper.getInstance(App.getContext()).getOwnerFullName(), UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), co_host_switch.isChecked() ? 1 : 0);
                                    liveOutgoingLayoutContainer.setVisibility(View.VISIBLE);
                                    LiveStreamingHelper.getInstance().setLiveCallUtID(callerUtId);
                                    LiveStreamingHelper.getInstance().setLiveCalleeUtID(callerUtId);
                                    LiveStreamingHelper.getInstance().setLiveCalleeName(callerName);
                                    LiveStreamingHelper.getInstance().setLiveCalleImageurl(callerImageUrl);
                                    calleeName.setText(callerName);
                                    callingStateTxt.setText(getResources().getString(R.string.calling));
                                    ImageLoader.loadCircleThumpImage(callerImageUrl.trim().replaceAll(" ", "%20"), live_caller_image, com.bumptech.glide.Priority.NORMAL);
                                    if (streamerInfo != null && streamerInfo.isAdded()) {
                                        streamerInfo.dismiss();
                                    }
                                } else {
                                    Toast.makeText(App.getContext(), hostActivity.getResources().getString(R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
                                }
                                if (publisherInviteDialog != null) {
                                    publisherInviteDialog.dismiss();
                                }
                            }
                        });
                        ignoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (publisherInviteDialog != null && publisherInviteDialog.isShowing()) {
                                    publisherInviteDialog.dismiss();
                                    publisherInviteDialog = null;
                                }
                            }
                        });
                        // Every dismiss path nulls the field, so the next invite always builds a
                        // new dialog.
                        publisherInviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                publisherInviteDialog = null;
                            }
                        });
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(LOG_TAG, e);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Hit test against the view's left, right, top and bottom within its parent, edges inclusive.
     * The event and that parent must therefore share an origin. A null varargs array or any
     * exception gives false.
     */
    protected boolean isClickInsideView(MotionEvent point, View... views) {
        if (views == null) {
            return false;
        }
        try {
            for (View view : views) {
                int x = Math.round(point.getX());
                int y = Math.round(point.getY());
                int left = view.getLeft();
                int right = view.getRight();
                int top = view.getTop();
                int bottom = view.getBottom();
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The vertical range is the view's on-screen top (getLocationOnScreen) plus its height, while
     * the horizontal range stays parent-relative. Example: screen top 400, height 200, left 0,
     * right 300; a tap at (120, 550) hits.
     */
    protected boolean isClickInsideViewLeft(MotionEvent point, View... views) {
        if (views == null) {
            return false;
        }
        try {
            for (View view : views) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int height = Math.round(view.getHeight());
                int x = Math.round(point.getX());
                int y = Math.round(point.getY());
                int left = Math.round(view.getLeft());
                int right = Math.round(view.getRight());
                int top = Math.round(location[1]);
                int bottom = Math.round(location[1]) + height;
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Like the Left variant, but the right edge is getRight() plus one more width. Example: left
     * 500 and right 700 (width 200) accept x from 500 up to 900.
     */
    protected boolean isClickInsideViewRight(MotionEvent point, View... views) {
        if (views == null) {
            return false;
        }
        try {
            for (View view : views) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int height = Math.round(view.getHeight());
                int width = Math.round(view.getWidth());
                int x = Math.round(point.getX());
                int y = Math.round(point.getY());
                int left = Math.round(view.getLeft());
                int right = Math.round(view.getRight() + width);
                int top = Math.round(location[1]);
                int bottom = Math.round(location[1]) + height;
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The right edge is the on-screen x plus width, that is, the on-screen right, while the left
     * edge stays parent-relative. Example: parent-relative left 20, screen x 540 and width 200
     * accept x from 20 to 740.
     */
    protected boolean isClickInsideViewRight_(MotionEvent point, View... views) {
        if (views == null) {
            return false;
        }
        try {
            for (View view : views) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int height = Math.round(view.getHeight());
                int width = Math.round(view.getWidth());
                int x = Math.round(point.getX());
                int y = Math.round(point.getY());
                int left = Math.round(view.getLeft());
                int right = Math.round(location[0] + width);
                int top = Math.round(location[1]);
                int bottom = Math.round(location[1]) + height;
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Toggle called by callTimerRunnable and by the 5 s post in liveCallConnectedUI. Showing
     * schedules the next hide, and hiding cancels any pending toggle.
     */
    protected void liveCallConnectedTimerViewOnOff() {
        if (liveConnectedCallLayout.getVisibility() == View.VISIBLE) {
            liveConnectedCallLayout.setVisibility(View.INVISIBLE);
            delayHandler.removeCallbacks(callTimerRunnable);
        } else {
            liveConnectedCallLayout.setVisibility(View.VISIBLE);
            delayHandler.postDelayed(callTimerRunnable, 5 * 1000);
        }
    }

    /**
     * Redraws the stream for a live call that starts (isConnected) or ends. isFromStatus marks a
     * call learned from a status update: it sets the status flag instead of the connected-with-me
     * flag and hides the timer. Split type 1 places both parties side by side and locks portrait,
     * while other values show a small overlay box.
     */
    protected void liveCallConnectedUI(boolean isConnected, boolean isVideoViewRequire, boolean isFromStatus, int videoSplitStatus) {
        String calleName = LiveStreamingHelper.getInstance().getLiveCalleeName();
        String callerImageUrl = LiveStreamingHelper.getInstance().getLiveCalleImageurl();
        liveCallConnectedFlag = false;
        if (isConnected) {
            if (isFromStatus) {
                LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
            } else {
                LiveStreamingHelper.getInstance().setLiveCallConnectedWithMe(true);
                // A viewer who joins the call gets the publisher controls. Audio is unmuted,
                // settings, switch camera and mute appear, and the chat button is shown dimmed and
                // disabled. Switch camera is also disabled for an audio call (media type 1).
                if (!LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, false);
                    livePublisherSetting.setVisibility(View.VISIBLE);
                    liveCommentButton.setVisibility(View.VISIBLE);
                    liveSwitchCamera.setVisibility(View.VISIBLE);
                    liveMuteButton.setVisibility(View.VISIBLE);
                    liveCommentButton.setEnabled(false);
                    liveCommentButton.setAlpha(0.4f);
                    if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 1) {
                        liveSwitchCamera.setEnabled(false);
                        liveSwitchCamera.setAlpha(0.4f);
                    } else {
                        liveSwitchCamera.setEnabled(true);
                        liveSwitchCamera.setAlpha(1.0f);
                    }
                }

            }
            // An audio-only live stream (the one shown with profileImageView) that gains a video
            // call needs the video frame, so the audio placeholder is swapped out.
            if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1 && LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                viewFrameLayout.setVisibility(View.VISIBLE);
                profileImageView.setVisibility(View.GONE);
            }
            if (videoSplitStatus < 0) {
                videoSplitStatus = CallProperty.getInstance().getLiveCallVideoSplitStatus();
            }
            LiveStreamingHelper.getInstance().setVideoSplitType(videoSplitStatus);
            if (videoSplitStatus == 1) {
                // The split view is laid out for the orientation current at this moment, and
                // orientation is then locked to sensor portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    processSplitView(ScreenOrientation.LANDSCAPE, isFromStatus);
                } else {
                    processSplitView(ScreenOrientation.PORTRAIT, isFromStatus);
                }
                // Streams of any media type other than 2 also hide the centre pulse and interrupt
                // text behind the split.
                if (LiveStreamingHelper.getInstance().getLiveMediaType() != 2) {
                    centerCircularPulseLayout.setVisibility(View.INVISIBLE);
                    centerCircularPulseLayout.stop();
                    interruptTextView.setVisibility(View.INVISIBLE);
                }
                // The footer is placed below the split holder; the end branch resets this rule
                // with anchor 0.
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) footerViewHolder.getLayoutParams());
                params.addRule(RelativeLayout.BELOW, splitViewHolderLl.getId());
                liveStreamingGiftIv.setVisibility(View.GONE);
                // The gift button is hidden in split view; viewers of a donation page still get
                // the donation icon.
                if (!LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        footerDonationIconHolder.setVisibility(View.VISIBLE);
                    } else {
                        footerDonationIconHolder.setVisibility(View.GONE);
                    }
                } else {
                    footerDonationIconHolder.setVisibility(View.GONE);
                }
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                if (isVideoViewRequire) {
                    // Overlay mode: orientation 0 takes resizeLiveCallLayout's overlay branch,
                    // with 64×108 as the bitmap size for the scaling.
                    resizeLiveCallLayout(1, 64, 108, 0);
                }
                if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    liveStreamingGiftIv.setVisibility(View.GONE);
                    footerDonationIconHolder.setVisibility(View.GONE);
                } else {
                    if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        liveStreamingGiftIv.setVisibility(View.GONE);
                        footerDonationIconHolder.setVisibility(View.VISIBLE);
                    } else {
                        liveStreamingGiftIv.setVisibility(View.VISIBLE);
                        footerDonationIconHolder.setVisibility(View.GONE);
                        shouldShowFooterEventCampaign();
                    }
                }
                circularPulseLayout.setVisibility(View.VISIBLE);
                liveConnectedCallName.setVisibility(View.VISIBLE);
                // A status-reported call shows no timer, and the reject button appears only for an
                // admin who is not playing the live video.
                if (isFromStatus) {
                    liveConnectedCallTimer.setVisibility(View.GONE);
                    if (LiveUtils.isAdmin() && !LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                        liveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                    } else {
                        liveConnectedCallRejectBtn.setVisibility(View.GONE);
                    }
                } else {
                    liveConnectedCallTimer.setVisibility(View.VISIBLE);
                    liveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                    // The timer base is back-dated by how long ago the call was received in server
                    // time. Received 45 s ago sets the base to now minus 45 000 ms, so the timer
                    // reads 00:45 at once. With no receive time stored it starts at zero.
                    if (LiveStreamingHelper.getInstance().getLiveCallReceiveTime() > 0) {
                        liveConnectedCallTimer.setBase(SystemClock.elapsedRealtime() - (ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper.getInstance().getLiveCallReceiveTime()));
                    } else {
                        liveConnectedCallTimer.setBase(SystemClock.elapsedRealtime());
                    }
                    liveConnectedCallTimer.start();
                }
                liveConnectedCallName.setText(calleName);
                if (callerImageUrl != null) {
                    ImageLoader.loadCircleThumpImage(callerImageUrl.trim().replaceAll(" ", "%20"), liveConnectedCallProPic, com.bumptech.glide.Priority.NORMAL);
                }
                // For a video call the panel turns transparent and toggles off after 5 s. An audio
                // call cancels any pending toggle, so its panel stays up.
                if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            liveConnectedCallLayoutContainer.setBackgroundResource(R.color.transparent);
                            liveCallConnectedTimerViewOnOff();
                        }
                    }, 5 * 1000);
                } else {
                    delayHandler.removeCallbacks(callTimerRunnable);
                }
                circularPulseLayout.startOver();
            }
            hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        } else {
            // On call end, a viewer loses the call controls, gets free rotation back
            // (SCREEN_ORIENTATION_USER) and sees the gift or donation icon again. A publisher
            // stays locked to sensor portrait and sees neither icon.
            if (!LiveStreamingHelper.getInstance().isIam_Publisher()) {
                publisherSettingExpand.setVisibility(View.GONE);
                imgViewSettingsArrow.setVisibility(View.GONE);
                livePublisherSetting.setVisibility(View.GONE);
                liveMuteButton.setVisibility(View.GONE);
                liveSwitchCamera.setVisibility(View.GONE);
                liveCommentButton.setVisibility(View.GONE);
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                    liveStreamingGiftIv.setVisibility(View.GONE);
                    footerDonationIconHolder.setVisibility(View.VISIBLE);
                } else {
                    liveStreamingGiftIv.setVisibility(View.VISIBLE);
                    liveStreamingGiftIv.setAlpha(1.0f);
                    footerDonationIconHolder.setVisibility(View.GONE);
                    shouldShowFooterEventCampaign();
                }

            } else {
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                liveStreamingGiftIv.setVisibility(View.GONE);
                footerDonationIconHolder.setVisibility(View.GONE);
            }
            // Clears split type, call media type and both connected flags in LiveStreamingHelper.
            LiveStreamingHelper.getInstance().setVideoSplitType(0);
            LiveStreamingHelper.getInstance().setLiveCallMediaType(0);
            LiveStreamingHelper.getInstance().setLiveCallConnectedWithMe(false);
            LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(false);
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) footerViewHolder.getLayoutParams());
            params.addRule(RelativeLayout.BELOW, 0);
            splitViewHolderLl.setVisibility(View.GONE);
            liveConnectedCallLayout.setVisibility(View.INVISIBLE);
            delayHandler.removeCallbacks(callTimerRunnable);
            liveChatController.setMarginForAdultAlertText(0);
            liveConnectedCallLayoutContainer.setVisibility(View.GONE);
            liveConnectedCallTimer.stop();
            rightLiveConnectedCallTimer.stop();
            leftLiveConnectedCallTimer.stop();
            circularPulseLayout.stop();
            leftSplitPulseView.stop();
            rightSplitPulseView.stop();
            // Streams of media type 1 get their audio placeholder back: the video frame is hidden,
            // and the profile image, centre pulse and interrupt text are shown again.
            if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1) {
                viewFrameLayout.setVisibility(View.GONE);
                profileImageView.setVisibility(View.VISIBLE);
                centerCircularPulseLayout.setVisibility(View.VISIBLE);
                interruptTextView.setVisibility(View.VISIBLE);
                centerCircularPulseLayout.startOver();
            }
            // An open gift box is closed when the call ends.
            if (isGiftBoxVisible) {
                isGiftBoxVisible = false;
                showHideGiftBoxView(isGiftBoxVisible, giftBoxHolder);
            }
        }
    }

    /**
     * Single-button, non-cancelable dialog; listener.ok runs before the dismiss. Any failure while
     * building or showing it is swallowed.
     */
    protected void liveErrorDialog(final ConfirmListener listener, String title, String message, String positive) {
        try {
            if (!hostActivity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setMessage(message).setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.ok();
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                if (!hostActivity.isFinishing()) {
                    alert.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shares the stream link through the Facebook ShareDialog. Results arrive through
     * AppUtils.facebookCallbackManager, which onActivityResult feeds, and each outcome shows a
     * toast. The description embeds the profile's formatted user id. With no network there is only
     * a toast and no dialog.
     */
    protected void liveFacebookShare(String url, final Activity activity) {
        if (!NetworkUtils.isConnectedToInternet(activity)) {
            AppUtils.checkNetworkToast(activity);
            return;
        }
        ShareDialog mShareDialog;
        mShareDialog = new ShareDialog(activity);
        mShareDialog.registerCallback(AppUtils.facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(activity, "Shared", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity.getApplicationContext(), "Share Canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(activity.getApplicationContext(), "Share Unsuccessful", Toast.LENGTH_SHORT).show();
            }
        });

        String shareText = String.format(getResources().getString(R.string.fb_text), Profile.getNonProfileFormatedUid(profile.getUserIdentity()));
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setContentDescription(shareText).build();
        mShareDialog.show(content);
    }

    protected void liveIncomingCallDialog() {
        // Shorthand that closes a showing incoming-call dialog; the zero and null arguments are
        // ignored on that path.
        liveIncomingCallDialog(0L, false, 0, null, null, 0);
    }

    /**
     * Star or level info dialog; ratingtype picks the icon. Without a message it opens on its
     * progress spinner and keeps its views in starLevelProgress and starLevelMessage, so
     * updateStarLevelDialog can fill in the text when data arrives. The dismiss listener clears
     * both views.
     */
    protected void liveLeveORstarlDialog(String title, String message, ViewerRank ratingtype) {
        try {
            if (!hostActivity.isFinishing()) {
                final Dialog dialog = new Dialog(hostActivity);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.star_level_dialog_layout);
                    dialog.setCancelable(true);
                    RelativeLayout rl_single_btn = (RelativeLayout) dialog.findViewById(R.id.rl_single_btn);
                    rl_single_btn.setVisibility(View.VISIBLE);
                    TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
                    ImageView title_image_source = (ImageView) dialog.findViewById(R.id.title_image_source);
                    if (ratingtype == ViewerRank.LEVEL) {
                        title_image_source.setImageResource(R.drawable.top_level);
                    } else {
                        title_image_source.setImageResource(R.drawable.top_star);
                    }
                    tv_dialog_title.setVisibility(View.VISIBLE);
                    if (title != null && title.length() > 0) {
                        tv_dialog_title.setText(title);
                    }
                    starLevelProgress = (ProgressBar) dialog.findViewById(R.id.star_level_dialog_progress);
                    starLevelMessage = (TextView) dialog.findViewById(R.id.tv_message);
                    if (message != null && message.length() > 0) {
                        starLevelProgress.setVisibility(View.GONE);
                        starLevelProgress.clearAnimation();
                        starLevelMessage.setVisibility(View.VISIBLE);
                        starLevelMessage.setText(message);
                    }
                    // The message view is forced to full width with wrapped height.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    starLevelMessage.setLayoutParams(param);
                    TextView tv_single = (TextView) dialog.findViewById(R.id.tv_single);
                    tv_single.setText("OK");
                    tv_single.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            starLevelProgress = null;
                            starLevelMessage = null;
                        }
                    });
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Yes/no prompt. Yes closes it and opens the Facebook share for liveShareUrl with spaces
     * escaped; no just closes.
     */
    protected void liveShareDialog(String title, String message) {
        try {
            if (!hostActivity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                if (title != null && title.length() > 0) {
                    builder.setTitle(title);
                }
                builder.setMessage(message).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        liveFacebookShare(liveShareUrl().replaceAll(" ", "%20"), hostActivity);
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(true);
                if (!hostActivity.isFinishing()) {
                    alert.show();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Web link built from the current session in LiveStreamingHelper: owner id, the unique user id
     * under the ApiKeys.uniqueUserId key, profile type, stream id, room id and media type. Values
     * are appended without URL encoding, and callers replace spaces with %20 afterwards.
     */
    protected String liveShareUrl() {
        return ServerUrls.getWebUrl() + "liveShare?utId=" + LiveStreamingHelper.getInstance().getUtId() + "&" + ApiKeys.uniqueUserId + "=" + LiveStreamingHelper.getInstance().getRingID() + "&pType=" + LiveStreamingHelper.getInstance().getpType() + "&streamId=" + LiveStreamingHelper.getInstance().getStreamId() + "&rmid=" + LiveStreamingHelper.getInstance().getRoomID() + "&mType=" + LiveStreamingHelper.getInstance().getLiveMediaType();
    }

    /**
     * Hands the URL to TwitterLoginManager in live-share mode and starts its login; with no
     * network it only shows a toast.
     */
    protected void liveTwitterShare(String url, final Activity activity) {
        if (!NetworkUtils.isConnectedToInternet(activity)) {
            AppUtils.checkNetworkToast(activity);
            return;
        }
        TwitterLoginManager twittermanager = new TwitterLoginManager(activity, activity);
        twittermanager.setIsLiveShare(true, url);
        twittermanager.loginToTwitter();
    }

    protected void notifyViewerAdapter() {
        getViewerAdapter().notifyDataSetChanged();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook request codes go only to the shared callback manager. Any other code is also
        // passed to the manager and then to the superclass.
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (AppUtils.facebookCallbackManager != null)
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Code 7 is checkPermission's camera, audio and phone-state request. If camera or audio was
     * refused, the pending live call is answered busy, the incoming-call dialog closes and the
     * user is pointed to app settings. Other request codes get no handling here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 7) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    VoiceSdkHelper.busyLiveCall(LiveStreamingHelper.getInstance().getUtId());
                    liveIncomingCallDialog();
                    permissionAlertDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Startup order matters here. The Facebook callback manager and screen size come first,
     * setupViewerListView builds the views, the arguments pick the profile, and only with a
     * profile are LiveChatController and onActivityReady run. If no profile results, a toast is
     * shown and the activity finishes before anything else is built.
     */
    @Override
    public void oncreateActivity(@Nullable Bundle savedInstanceState) {
        if (AppUtils.facebookCallbackManager == null) {
            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
        }
        savedState = getArguments();
        LiveUtils.hiddenRoomIds.clear();
        DisplayMetrics metrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // currentState holds the display width in pixels; playGiftTextAnimation slides the gift
        // strip out by this distance.
        currentState = metrics.widthPixels;
        hostActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        setupViewerListView();
        try {
            if (savedState != null) {
                if (savedState.containsKey("page_utid")) {
                    userRoleId = savedState.getLong("page_utid", 0);
                    if (userRoleId > 0) {
                        // A page profile is used only for a page this user owns; any other page id
                        // leaves profile unset.
                        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(savedState.getLong("page_utid", 0))) {
                            profile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(savedState.getLong("page_utid", 0));
                        }
                    }
                } else {
                    profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
        if (profile == null) {
            ThrottledToast.showShort(hostActivity, getResources().getString(R.string.some_went_wrong));
            hostActivity.finish();
            return;
        }
        // Needs the profile checked above; the controller posts chat, gifts and call lines for
        // this profile and role.
        liveChatController = new LiveChatController(hostActivity, liveStreamingChatRv, profile, userRoleId);
        try {
            AndroidAppUtils.pausePlayersIfAlreadyRunning(App.getContext());
        } catch (Exception e) {
        }
        hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        onActivityReady(savedInstanceState);
        LiveUtils.clearAllLiveNotification(hostActivity);
    }

    /**
     * Opens the chat bar with the keyboard and wires up the send button. The rate limiter is
     * created once per fragment. Publishers bypass it, and viewers over the limit have their text
     * cleared without sending. Blocked viewers and disabled chat get a toast instead.
     */
    protected void openSendChatView() {
        if (liveUserHelper == null)
            liveUserHelper = new ChatRateLimiter(hostActivity, profile);
        chatBottomView.setVisibility(View.VISIBLE);
        chatMessageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Chat messages are single line: strip any typed line breaks.
                try {
                    // Walks backwards so that a removal does not shift indexes still to be
                    // checked. Example: "a\nb\n" (length 4) loses index 3 and then index 1, giving
                    // "ab".
                    int len = s.length();
                    for (int i = len; i > 0; i--) {
                        if (s.subSequence(i - 1, i).toString().equals("\n")) {
                            s.replace(i - 1, i, "");
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }
            }
        });
        AppUtils.showKeyboardInWindow(hostActivity, chatMessageEdit);
        findViewById(R.id.image_btn_send_chat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Whitespace-only input is ignored, and the trimmed text is what gets sent.
                if (chatMessageEdit.getText().toString().trim().length() > 0) {
                    if (LiveStreamingHelper.getInstance().isViewerBlockbyPublisher()) {
                        ThrottledToast.show(hostActivity, R.string.live_chat_access_block_msg);
                    } else if (!LiveStreamingHelper.getInstance().isChatEnable()) {
                        ThrottledToast.show(hostActivity, R.string.live_chat_access);
                    } else if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                        sendChatText(chatMessageEdit.getText().toString().trim(), chatMessageEdit);
                    } else {
                        if (liveUserHelper.isValidChat()) {
                            sendChatText(chatMessageEdit.getText().toString().trim(), chatMessageEdit);
                        } else {
                            chatMessageEdit.setText("");
                        }
                    }
                }
            }
        });
    }

    protected void pauseLiveStreaming() {
        // Used by the screen-off receiver. While a session runs, it tells the SDK the stream is
        // interrupted and stops camera, recorder and player.
        if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
            VoiceSdkHelper.interrupt();
            stopMedia();
        }
    }

    /**
     * Non-cancelable prompt shown after a refused permission. The positive button opens this app's
     * settings page through LiveUtils.openAppInfoScreen.
     */
    protected void permissionAlertDialog() {
        try {
            if (!hostActivity.isFinishing()) {
                String message = getResources().getString(R.string.live_permission_msg);
                String title = getResources().getString(R.string.live_permission_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(title);
                builder.setMessage(message).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.live_permission_setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LiveUtils.openAppInfoScreen(hostActivity);
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                if (!hostActivity.isFinishing()) {
                    alert.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queues a bubble entry and starts the chain only when no bubble is showing. Otherwise
     * hideFollowingBubble picks up the entry when the current bubble ends.
     */
    protected void prepareFollowingmessage(final StreamingViewerDTO viewerDTO) {
        pendingViewerQueue.add(viewerDTO);
        if (!isHeaderVisible) {
            try {
                showFollowingMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for a received gift. It copies the gift into a StreamingViewerDTO and sets
     * isMine by comparing calleeUtid with the stream owner, replacing the value passed in. Gifts
     * are grouped by their time value in viewersByGroup. A gift id already in that group is only
     * forwarded to chat; a new one is also queued for animation.
     */
    protected void prepareGift(LiveInfoMessageDto dto, long time, long calleeUtid, boolean isMine) {
        try {
            giftResetController();
            boolean isViewerAvailable = false;
            StreamingViewerDTO viewerDTO = new StreamingViewerDTO();
            if (dto.getGiftType() == 2) {
                // Gift type 2 carries a double amount; other types carry a whole amount.
                viewerDTO.setGiftAmountDouble(dto.getGiftAmountDouble());
            } else {
                viewerDTO.setGiftAmount(dto.getGiftAmount());
            }
            viewerDTO.setGiftId(dto.getGiftId());
            viewerDTO.setGiftName(dto.getGiftName());
            viewerDTO.setViewerFullName(dto.getFullName());
            viewerDTO.setProfileImageURL(dto.getProfileImage());
            viewerDTO.setViewerType(dto.getViewerType());
            long utId = LiveStreamingHelper.getInstance().getUtId();
            if (calleeUtid == utId) {
                isMine = true;
            } else {
                isMine = false;
            }
            // A gift already shown for this time slot is only sent, not animated again.
            ArrayList<StreamingViewerDTO> dtos = viewersByGroup.get(time);
            if (dtos != null) {
                for (StreamingViewerDTO viewerDTO1 : dtos) {
                    if (viewerDTO1.getGiftId() == viewerDTO.getGiftId()) {
                        isViewerAvailable = true;
                        break;
                    } else {
                        isViewerAvailable = false;
                    }
                }
            }

            // Either way, profile type 40 is posted as a lottery purchase and every other type as
            // a gift message.
            if (isViewerAvailable) {
                if (LiveUtils.getGiftProfileTypeById((int) dto.getGiftId()) != 40)
                    sendGiftMessage(dto, time, isMine);
                else
                    purchaseLotteryGift(dto, time);

            } else {
                // An existing group list is reused and extended in place; a new time value gets a
                // new list.
                ArrayList<StreamingViewerDTO> list = new ArrayList<>();
                if (dtos != null) {
                    list = dtos;
                }
                list.add(viewerDTO);
                viewersByGroup.put(time, list);
                viewerQueue.add(viewerDTO);
                // Animation starts on the UI thread, and only if no chain is running; a running
                // chain polls this entry when it finishes. isAnimatiOff picks the sliding text
                // strip, otherwise the GIF.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveStreamingHelper.getInstance().isAnimatiOff()) {
                            if (!isLiveStarted) {
                                playGiftTextAnimation();
                            }
                        } else {
                            if (!isLiveStarted) {
                                playGiftGifAnimation();
                            }
                        }
                    }
                });

                if (LiveUtils.getGiftProfileTypeById((int) dto.getGiftId()) != 40)
                    sendGiftMessage(dto, time, isMine);
                else
                    purchaseLotteryGift(dto, time);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    protected void pressAnimationOnView(View view) {
        // Press feedback: drops to alpha 0.1 and fades back over 300 ms.
        view.setAlpha(0.1f);
        view.animate().setDuration(300).alpha(1.0f).alphaBy(1.0f);
    }

    /**
     * Viewer side of a call ending from the other side or the connection. It clears the receive
     * time, and if this user was in the call it restores listen-only playback and stops camera and
     * recorder. On the UI thread it then closes any incoming-call dialog, clears the call UI and
     * hides the outgoing-call panel.
     */
    protected void processByeOrDisconnedtedForViewer() {
        try {
            LiveStreamingHelper.getInstance().setLiveCallReceiveTime(0);
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                LiveMediaManager.getInstance().stopPlayer(10);
                LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_IN_COMMUNICATION, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
                LiveMediaManager.getInstance().stopCamera();
                LiveMediaManager.getInstance().stopRecorder();
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
            }

            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveIncomingCallDialog();
                    liveCallConnectedUI(false, false);
                    if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
                        liveOutgoingLayoutContainer.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * A video call was answered. The UI part is posted to the UI thread: media type 2, outgoing
     * panel hidden, connected UI without the overlay resize, video frame shown. On the calling
     * thread the receive time is stamped in server time for the call timer, and the camera, the
     * mode 7 recorder and a MODE_NORMAL player start.
     */
    protected void processCallAnswerWithVideo() {
        try {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveStreamingHelper.getInstance().setLiveCallMediaType(2);
                    liveOutgoingLayoutContainer.setVisibility(View.GONE);
                    liveCallConnectedUI(true, false);
                    if (viewFrameLayout.getVisibility() != View.VISIBLE) {
                        viewFrameLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            LiveStreamingHelper.getInstance().setLiveCallReceiveTime(ChatManager.getInstance().getCurrentServerSyncedTime());
            LiveMediaManager.getInstance().startCamera(hostActivity, false);
            LiveMediaManager.getInstance().stopRecorder();
            LiveMediaManager.getInstance().startRecorder(7, true);
            LiveMediaManager.getInstance().stopPlayer(8);
            LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_NORMAL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
            hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());

        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Audio counterpart of processCallAnswerWithVideo. It sets media type 1, draws the connected
     * UI with the overlay resize, and restarts recorder and player the same way without the
     * camera.
     */
    protected void processCallAnswerWithVoice() {

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveStreamingHelper.getInstance().setLiveCallMediaType(1);
                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                liveCallConnectedUI(true, true);
            }
        });
        LiveStreamingHelper.getInstance().setLiveCallReceiveTime(ChatManager.getInstance().getCurrentServerSyncedTime());
        LiveMediaManager.getInstance().stopRecorder();
        LiveMediaManager.getInstance().startRecorder(7, true);
        LiveMediaManager.getInstance().stopPlayer(7);
        LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_NORMAL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
        hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());

    }

    /**
     * Publisher counterpart of processByeOrDisconnedtedForViewer. It clears the receive time, and
     * if this user was in the call it stops the call player and restarts the recorder in mode 1.
     * The same UI cleanup runs on the UI thread.
     */
    protected void processCallByeOrDisconnectedForPublisher() {
        try {
            LiveStreamingHelper.getInstance().setLiveCallReceiveTime(0);
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                LiveMediaManager.getInstance().stopPlayer(9);
                LiveMediaManager.getInstance().stopRecorder();
                LiveMediaManager.getInstance().startRecorder(1);
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
            }

            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveIncomingCallDialog();
                    liveCallConnectedUI(false, false);
                    if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
                        liveOutgoingLayoutContainer.setVisibility(View.GONE);
                    }

                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    // After six reports without stream data, ask whether to keep waiting or leave.
    protected void processNoStreamData(final boolean isPublisher) {
        // pageState counts reports, and the prompt opens only on the sixth because the check is an
        // equality. Reports after that change nothing visible until a button resets the count to
        // 0. Continue hides the prompt and counting starts over; close ends the session as
        // publisher or viewer.
        pageState++;
        if (pageState == 6) {
            noDataDialogHolderLayout.setVisibility(View.VISIBLE);
            noStreamTvContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageState = 0;
                    noDataDialogHolderLayout.setVisibility(View.GONE);
                }
            });
            noStreamTvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageState = 0;
                    if (isPublisher) {
                        quiitBroadcasting();
                    } else {
                        quitViewing();
                    }
                }
            });
        }
    }

    /**
     * Publisher exit. It unregisters with the final view, coin and follower counts, stores the
     * duration and sends the end signal, using the role overload when streaming as a page. The end
     * screen opens only when endReason allows it, the session is still running and
     * canShowEndScreen is set. destroy then finishes this activity.
     */
    protected void quiitBroadcasting() {
        VoiceSdkHelper.publisherUnregister(LiveStreamingHelper.getInstance().getViewCount(), LiveStreamingHelper.getInstance().getPublisherCoinCount(), LiveStreamingHelper.getInstance().getFollowerCount());
        // The duration must be stored before startLiveEndActivity, which copies it into the end
        // DTO.
        LiveStreamingHelper.getInstance().setDuration(System.currentTimeMillis() - LiveStreamingHelper.getInstance().getStartTime());
        if (userRoleId > 0) {
            LiveStreamRequests.sendEndSignaltoAuth(LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getLikeCount(), LiveStreamingHelper.getInstance().getPublisherCoinCount(), userRoleId);
        } else {
            LiveStreamRequests.sendEndSignaltoAuth(LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getLikeCount(), LiveStreamingHelper.getInstance().getPublisherCoinCount());

        }
        if (endReason != null && !endReason.isDontshowEndScreen() && LiveStreamingHelper.getInstance().isLiveSessionRunning() && canShowEndScreen) {
            endReason.setPublisher(true);
            startLiveEndActivity(1);
        }
        unregisterScreenOnOff();
        startAppIfTaskRoot();
        destroy();
    }

    protected void quitViewing() {
        // Wallet info is requested before leaving. The leave step finishes the activity, and home
        // opens afterwards if this activity was the task root.
        WalletRequests.sendWalletInfoRequest();
        leaveLiveAsViewer();
        startAppIfTaskRoot();
    }

    protected void registerBroadCastReceiver() {
        // Adds this fragment to CallReceiverHub's listeners; destroy removes it again through
        // unregisterBroadCastReceiver.
        CallReceiverHub.getInstance().addReceiverListener(this);
    }

    protected void registerScreenOnOff() {
        try {
            // Registered on the application context, so it outlives the fragment until
            // unregisterScreenOnOff removes it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            App.getContext().registerReceiver(screenStateReceiver, intentFilter);
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }

    }

    protected void removeFollowingVoteBubble() {
        // Drops every queued bubble entry and hides the bubble at once.
        if (pendingViewerQueue != null) {
            pendingViewerQueue.clear();
        }
        followingMessageShowingHolder.setVisibility(View.GONE);
    }

    /**
     * Removes the viewer by id from the map and the first matching list entry, and shows the total
     * the caller passes. Ids of zero or below skip straight to the adapter refresh.
     */
    protected void removeViewer(StreamingViewerDTO viewerDTO, int totalViewer) {
        try {
            if (viewerDTO.getViewerId() > 0) {
                viewersById.remove(Long.valueOf(viewerDTO.getViewerId()));
                for (int i = 0; i < viewerList.size(); i++) {
                    StreamingViewerDTO dto = viewerList.get(i);
                    if (viewerDTO.getViewerId() == dto.getViewerId()) {
                        viewerList.remove(i);
                        break;
                    }
                }
                liveStreamingTotalViewer.setText("" + totalViewer);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
        getViewerAdapter().notifyDataSetChanged();
    }

    /**
     * Returns whether drawing over other apps still needs permission, and starts the request
     * through ActivityHelper when it does.
     */
    protected boolean requireOverlayPermission() {
        boolean isRequired = ActivityHelper.requireOverlayPermission(hostActivity);
        if (isRequired) {
            ActivityHelper.enableOverlayPermission(LOG_TAG, hostActivity);
        }
        return isRequired;
    }

    /**
     * Sizes the call views, but only while this user is in a call or a status-reported call
     * exists. Orientation 1 sets up the split: a scaled header height and a split holder half the
     * device height. Any other value shows the overlay box: video calls use the
     * calculateInSetsSize results, audio calls a fixed 70×120 dp box. The chat alert margin
     * follows the box width.
     */
    protected void resizeLiveCallLayout(int panelStatus, int bmpWidth, int bmpHeight, int orientation) {
        if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() && !LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
            return;
        }
        calculateInSetsSize(bmpWidth, bmpHeight);
        if (orientation == 1) {
            // The header is 57 reference units scaled to device height, minus the status bar, plus
            // 1. Example: reference width 360, device height 1920 and status bar 72 give 57 / 360
            // × 1920 − 72 + 1 ≈ 233 px.
            float deviceHeightInsets = 57.0F / LiveUtils.videoWidth * LiveUtils.getDeviceHeight() - LiveUtils.getStatusBarHeight(App.getContext()) + 1.0F;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveStreamingHeader.getLayoutParams();
            params.height = (int) deviceHeightInsets;
            liveStreamingHeader.setLayoutParams(params);
            int halfDeviceHeight = LiveUtils.getDeviceHeight() / 2;
            int halfDeviceWidth = LiveUtils.getDeviceWidth() / 2;
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) splitViewHolderLl.getLayoutParams();
            params2.height = halfDeviceHeight;
            splitViewHolderLl.setLayoutParams(params2);

        } else {
            liveConnectedCallLayoutContainer.setVisibility(View.VISIBLE);
            liveConnectedCallLayout.setVisibility(View.VISIBLE);
            if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveConnectedCallLayoutContainer.getLayoutParams();
                // The bottom margin is giftCount, height is collapsedHeight and width is
                // expandedHeight, all from calculateInSetsSize.
                params.setMargins(0, 0, 0, giftCount);
                params.height = collapsedHeight;
                params.width = expandedHeight;
                liveConnectedCallLayoutContainer.setLayoutParams(params);
                liveChatController.setMarginForAdultAlertText(expandedHeight);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveConnectedCallLayoutContainer.getLayoutParams();
                params.height = AppUtils.dpToPx(120);
                params.width = AppUtils.dpToPx(70);
                liveConnectedCallLayoutContainer.setLayoutParams(params);
                liveChatController.setMarginForAdultAlertText(AppUtils.dpToPx(70));
            }

        }
    }

    /**
     * On a new thread, stops camera and recorder and restarts playback as listen-only with the
     * session codec.
     */
    protected void restartViewerMediaOnSwipe() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LiveMediaManager.getInstance().stopCamera();
                LiveMediaManager.getInstance().stopRecorder();
                LiveMediaManager.getInstance().stopPlayer(11);
                LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_IN_COMMUNICATION, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        });
        thread.start();

    }

    protected void resumePublisherLiveStreaming() {
        // Screen-on counterpart of pauseLiveStreaming for the publisher: interruption over, then
        // media restarted.
        if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
            VoiceSdkHelper.interruptOver();
            resumePublisherMedia();
        }
    }

    /**
     * The camera comes back only for media type 2. With a call connected, the recorder restarts in
     * mode 7 with a MODE_NORMAL player for the partner; otherwise only the recorder restarts, in
     * mode 1. Failures are logged and swallowed.
     */
    protected void resumePublisherMedia() {
        try {
            if (LiveStreamingHelper.getInstance().getLiveMediaType() == 2) {
                LiveMediaManager.getInstance().startCamera(hostActivity, false);
            }
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                LiveMediaManager.getInstance().startRecorder(7, true);
                LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_NORMAL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
            } else {
                LiveMediaManager.getInstance().startRecorder(1);
                CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    protected void resumeViewerLiveStreaming() {
        // Viewer counterpart of resumePublisherLiveStreaming; it does nothing when no session
        // runs.
        if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
            VoiceSdkHelper.interruptOver();
            resumeViewerMedia();
        }
    }

    /**
     * Nothing resumes without camera and audio permission; checkPermission requests them instead.
     * In a call the viewer gets the camera (video calls only), the mode 7 recorder and a
     * MODE_NORMAL player. Outside a call only the listen-only player starts.
     */
    protected void resumeViewerMedia() {
        try {
            if (checkPermission()) {
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                    if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                        LiveMediaManager.getInstance().startCamera(hostActivity, false);
                    }
                    LiveMediaManager.getInstance().startRecorder(7, true);
                    LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_NORMAL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
                    hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
                } else {
                    LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_IN_COMMUNICATION, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
                    hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Checks run in this order: OTP status 1 or 2 stops here, gifts must be enabled or the page
     * must be a donation or lottery page, and a gift must be selected and affordable. The product
     * and a LiveInfoMessageDto are then stored under a fresh packet id. Exactly one wallet request
     * follows, chosen by gift profile type (5, 40 or other) and participantRole.
     */
    protected void sendGiftPacket() {
        int status = LiveUtils.checkOTPVerification(getActivity());
        if (status == 2 || status == 1) {
            return;
        }
        if (!(LiveStreamingHelper.getInstance().isGiftEnable() || LiveStreamingHelper.getInstance().isPageTypeDonation() || LiveStreamingHelper.getInstance().isPageTypeLottery())) {

            ThrottledToast.show(hostActivity, R.string.gift_send_message);
            return;
        }
        if (selectedGift != null && selectedGift.isGiftSelected()) {
            // Gift type 2 is paid with gold coins.
            int giftType = selectedGift.getGiftType() == 2 ? 1 : 0;
            ShareHelper.debugLog(LOG_TAG, "sendGiftPacket: " + selectedGift.toString());
            // Coin gifts compare against the publisher's coin count when this user is the
            // publisher, otherwise the viewer's. Example: a 50-coin gift with 30 coins available
            // opens the not-enough-coins alert and sends nothing.
            if (giftType == 0) {
                double coinCount = 0;
                if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    coinCount = LiveStreamingHelper.getInstance().getPublisherCoinCount();
                } else {
                    coinCount = LiveStreamingHelper.getInstance().getViewerCoinCount();
                }
                if (coinCount < selectedGift.getPriceCoinQuantity()) {
                    LiveDialogs.getNotEnoughCoinAlert(hostActivity, getResources().getString(R.string.not_enough_coin), coinCount, false);
                    return;
                }
            } else {
                // Gold-coin gifts compare against the viewer's gold balance as doubles.
                double goldCoinCount = LiveStreamingHelper.getInstance().getViewerGoldCoin();
                if (goldCoinCount < selectedGift.getPriceCoinQuantityDouble()) {
                    LiveDialogs.getNotEnoughCoinAlert(hostActivity, getResources().getString(R.string.not_enough_coin), goldCoinCount, true);
                    return;
                }
            }
            if (pendingGiftProducts == null) {
                pendingGiftProducts = new HashMap<>();
            }
            String packetId = SettingsState.getRandromPacketId();
            pendingGiftProducts.put(packetId, selectedGift);
            LiveInfoMessageDto details = new LiveInfoMessageDto();
            details.setFullName(profile.getFullName());
            details.setProfileImage(profile.getImagePathWithOutPrefix());
            details.setInfoType(2);
            details.setTotalCount(0L);
            details.setGiftName(selectedGift.getProductName());
            details.setGiftId(selectedGift.getProductId());
            if (giftType != 0) {
                details.setGiftAmountDouble(selectedGift.getPriceCoinQuantityDouble());
            } else {
                details.setGiftAmount(selectedGift.getPriceCoinQuantity());
            }
            details.setViewerType(LiveStreamingHelper.getInstance().getViewerType());
            pendingGiftMessages.put(packetId, details);
            if (LiveUtils.getGiftProfileTypeById(selectedGift.getProductId()) == 5) {
                // Donation gifts (type 5) go to the donation page when the role is publisher, or
                // to the stored callee for a co-host; any other role gets an error toast.
                if (participantRole == ParticipantRole.PUBLISHER) {
                    WalletRequests.sendDonationGiftRequest(LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getDonationPageId(), selectedGift.getProductId(), 1, packetId, LiveStreamingHelper.getInstance().getStreamId(), selectedGift.getGiftType());
                } else if (participantRole == ParticipantRole.CO_HOST) {
                    WalletRequests.sendGiftRequest(LiveStreamingHelper.getInstance().getLiveCalleeUtID(), selectedGift.getProductId(), 1, packetId, LiveStreamingHelper.getInstance().getStreamId(), 1, 1, 0L, selectedGift.getGiftType());
                } else {
                    ThrottledToast.showShort(hostActivity, getResources().getString(R.string.some_went_wrong));
                }
            } else if (LiveUtils.getGiftProfileTypeById(selectedGift.getProductId()) == 40) {
                if (participantRole == ParticipantRole.PUBLISHER) {
                    WalletRequests.sendLotteryGiftRequest(LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getEventPageId(),
                            selectedGift.getProductId(), selectedGift.getmQuantity(), packetId, LiveStreamingHelper.getInstance().getStreamId(),
                            LiveStreamingHelper.getInstance().getLotteryId(), LiveStreamingHelper.getInstance().getLiveEventType(),
                            selectedGift.getGiftType());
                } else if (participantRole == ParticipantRole.CO_HOST) {
                    WalletRequests.sendGiftRequest(LiveStreamingHelper.getInstance().getLiveCalleeUtID(), selectedGift.getProductId(), 1, packetId, LiveStreamingHelper.getInstance().getStreamId(), 1, 1, 0L, selectedGift.getGiftType());
                } else {
                    ThrottledToast.showShort(hostActivity, getResources().getString(R.string.some_went_wrong));
                }
            } else {
                if (participantRole == ParticipantRole.PUBLISHER) {
                    // A publisher-role gift goes to getOwn_id and also carries the stream owner's
                    // id. A co-host gift goes to whichever call party is not the stream owner.
                    WalletRequests.sendGiftRequest(LiveStreamingHelper.getInstance().getOwn_id(), selectedGift.getProductId(), 1, packetId, LiveStreamingHelper.getInstance().getStreamId(), 1, 1, LiveStreamingHelper.getInstance().getUtId(), selectedGift.getGiftType());
                } else if (participantRole == ParticipantRole.CO_HOST) {
                    if (LiveStreamingHelper.getInstance().getLiveCalleeUtID() == LiveStreamingHelper.getInstance().getUtId()) {
                        WalletRequests.sendGiftRequest(LiveStreamingHelper.getInstance().getLiveCallUtID(), selectedGift.getProductId(), 1, packetId, LiveStreamingHelper.getInstance().getStreamId(), 1, 1, 0L, selectedGift.getGiftType());
                    } else {
                        WalletRequests.sendGiftRequest(LiveStreamingHelper.getInstance().getLiveCalleeUtID(), selectedGift.getProductId(), 1, packetId, LiveStreamingHelper.getInstance().getStreamId(), 1, 1, 0L, selectedGift.getGiftType());
                    }
                } else {
                    ThrottledToast.showShort(hostActivity, getResources().getString(R.string.some_went_wrong));
                }
            }
            // The gift box closes after a request goes out.
            if (isGiftBoxVisible) {
                isGiftBoxVisible = false;
                showHideGiftBoxView(isGiftBoxVisible, giftBoxHolder);
            }
        } else {
            ThrottledToast.showShort(hostActivity, getResources().getString(R.string.gift_selection_message));
        }
    }

    protected void sendGiftProductReq(int packtype, long packageId) {
        // Asks for the gift product list of a package, for this stream's owner id.
        LiveStreamRequests.sendGiftProductsListUpdate(packageId, packtype, LiveStreamingHelper.getInstance().getUtId());
    }

    /**
     * Refills the gift grid on the UI thread from LiveUtils.giftProductCache. The saved tab
     * pref_gift_tab_selected, default 1, picks the list. Tab 1 is coins: type 5 lists donation
     * gifts, type 40 the current package's lottery products, and other types the forced or online
     * list. Any other tab value shows gold-coin gifts. Each refill may change the grid span.
     */
    protected void setGiftAdapterData(final int giftType, final boolean isServerForceGiftEnabled) {
        try {
            if (hostActivity == null)
                return;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        giftListProgressbar.setVisibility(View.GONE);
                        int prefTabId = PreferenceStore.getInstance(getContext()).getInt("pref_gift_tab_selected", 1);
                        if (prefTabId == 1) {
                            coinTabSelected();
                            ArrayList<LiveGiftProductDTO> tempList;
                            if (giftType == 5) {
                                tempList = LiveUtils.giftProductCache.getDonationGiftProducts();
                            } else if (giftType == 40) {
                                tempList = (ArrayList<LiveGiftProductDTO>) LiveUtils.giftProductCache.getLotteryProducts(LiveStreamingHelper.getInstance().getPackageId());
                            } else {
                                if (isServerForceGiftEnabled)
                                    tempList = LiveUtils.giftProductCache.getForceGiftProducts();
                                else
                                    tempList = LiveUtils.giftProductCache.getOnlineGiftProducts();
                            }
                            updateGridSpanCount(tempList.size());
                            giftSendListener.setAdapterData(tempList);
                        } else {
                            goldCoinTabSelected();
                            ArrayList<LiveGiftProductDTO> tempList = LiveUtils.giftProductCache.getGoldCoinGiftProducts();
                            updateGridSpanCount(tempList.size());
                            giftSendListener.setAdapterData(tempList);
                            ShareHelper.debugLog(LOG_TAG, "goldCoinTabSelected: " + tempList.size());
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(LOG_TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }

    }

    /**
     * Configures the gift sheet for its target. Type 40 makes it a ticket purchase with the
     * gold-coin and lottery holders, type 5 a donation sheet without star and level, and any other
     * type the normal sheet. Picture and page name are set in every case. Type and recipient are
     * stored in LiveStreamingHelper before the grid is refilled.
     */
    protected void setupGiftBox(int giftType, boolean isServerForceGiftEnabled, long calleeUtId, String calleeName, String imgUrl) {
        if (giftType == 40) {
            txtGiftName.setText(App.getContext().getResources().getString(R.string.live_buy_ticket));
            giftSendButton.setText(App.getContext().getResources().getString(R.string.lottery_purchase));
            avGiftCoinHolder.setVisibility(View.GONE);
            goldCoinHolder.setVisibility(View.VISIBLE);
            liveStreamingLevelForGift.setVisibility(View.GONE);
            liveStreamingTotalStartForGift.setVisibility(View.GONE);
            lotteryIndividualCoinHolder.setVisibility(View.VISIBLE);
            lotteryIndividualCoinHolderForGift.setVisibility(View.VISIBLE);
            ImageLoader.loadCircleThumpImage(imgUrl, event_page_pro_pic, com.bumptech.glide.Priority.NORMAL);
            lotteryPageNameText.setText("" + calleeName);

        } else if (giftType == 5) {
            txtGiftName.setText("");
            giftSendButton.setText(App.getContext().getResources().getString(R.string.gift_send));
            avGiftCoinHolder.setVisibility(View.VISIBLE);
            goldCoinHolder.setVisibility(View.GONE);
            liveStreamingLevelForGift.setVisibility(View.GONE);
            liveStreamingTotalStartForGift.setVisibility(View.GONE);
            lotteryIndividualCoinHolder.setVisibility(View.GONE);
            lotteryIndividualCoinHolderForGift.setVisibility(View.GONE);
            ImageLoader.loadCircleThumpImage(imgUrl, event_page_pro_pic, com.bumptech.glide.Priority.NORMAL);
            lotteryPageNameText.setText("" + calleeName);

        } else {
            txtGiftName.setText("");
            giftSendButton.setText(App.getContext().getResources().getString(R.string.gift_send));
            avGiftCoinHolder.setVisibility(View.VISIBLE);
            goldCoinHolder.setVisibility(View.GONE);
            liveStreamingLevelForGift.setVisibility(View.VISIBLE);
            liveStreamingTotalStartForGift.setVisibility(View.VISIBLE);
            lotteryIndividualCoinHolder.setVisibility(View.GONE);
            lotteryIndividualCoinHolderForGift.setVisibility(View.GONE);
            ImageLoader.loadCircleThumpImage(imgUrl, event_page_pro_pic, com.bumptech.glide.Priority.NORMAL);
            lotteryPageNameText.setText("" + calleeName);
        }

        LiveStreamingHelper.getInstance().setSelectedGiftType(giftType);
        LiveStreamingHelper.getInstance().setGiftRecipientId(calleeUtId);
        setGiftAdapterData(giftType, isServerForceGiftEnabled);

    }

    /**
     * Like setGiftAdapterData, but the list follows the page type in LiveStreamingHelper instead
     * of a gift type. The adapter is created on first use, with this fragment as its
     * GiftSelectListener.
     */
    protected void setupGiftBoxRecycler(final boolean isServerForceGiftEnabled) {
        try {
            if (hostActivity == null)
                return;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (giftSendListener == null) {
                            giftSendListener = new LiveGiftBoxAdapter(hostActivity, LiveStreamingParentFragment.this);
                            giftBoxRecyclerView.setAdapter(giftSendListener);
                        }
                        giftListProgressbar.setVisibility(View.GONE);
                        int prefTabId = PreferenceStore.getInstance(getContext()).getInt("pref_gift_tab_selected", 1);
                        ShareHelper.debugLog(LOG_TAG, "run: setupGiftBoxRecycler " + prefTabId);
                        if (prefTabId == 1) {
                            coinTabSelected();
                            ArrayList<LiveGiftProductDTO> tempList;
                            if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                                tempList = LiveUtils.giftProductCache.getDonationGiftProducts();
                                updateGridSpanCount(tempList.size());
                                giftSendListener.setAdapterData(tempList);
                            } else if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                                tempList = (ArrayList<LiveGiftProductDTO>) LiveUtils.giftProductCache.getLotteryProducts(LiveStreamingHelper.getInstance().getPackageId());
                                updateGridSpanCount(tempList.size());
                                giftSendListener.setAdapterData(tempList);
                            } else {
                                if (isServerForceGiftEnabled) {
                                    tempList = LiveUtils.giftProductCache.getForceGiftProducts();
                                    updateGridSpanCount(tempList.size());
                                    giftSendListener.setAdapterData(tempList);
                                } else {
                                    tempList = LiveUtils.giftProductCache.getOnlineGiftProducts();
                                    updateGridSpanCount(tempList.size());
                                    giftSendListener.setAdapterData(tempList);
                                }
                                ShareHelper.debugLog(LOG_TAG, "coinTabSelected: " + tempList.size());

                            }
                        } else {
                            goldCoinTabSelected();
                            ArrayList<LiveGiftProductDTO> tempList = LiveUtils.giftProductCache.getGoldCoinGiftProducts();
                            updateGridSpanCount(tempList.size());
                            giftSendListener.setAdapterData(tempList);
                            ShareHelper.debugLog(LOG_TAG, "goldCoinTabSelected: " + tempList.size());
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(LOG_TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    protected void shareLive(boolean isHashtagClicked) {

        try {
            // Opens the share sheet for this stream's link with spaces escaped; the hashtag flag
            // goes to LiveShareDialog unchanged.
            LiveShareDialog newInstance = LiveShareDialog.newInstance(liveShareUrl().replaceAll(" ", "%20"), userRoleId, isHashtagClicked);
            newInstance.show(getActivity().getSupportFragmentManager(), newInstance.getTag());
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * dialogBuilder stays set while the invite is open and blocks a second invite; it is cleared
     * whenever the dialog closes.
     */
    protected void showAdminInviteDialog(final DialogHelper.OkCancelListener listener) {
        try {
            // Both buttons call the listener when one is given and then dismiss. The dismiss
            // listener also covers closes by other means, such as back.
            if (!hostActivity.isFinishing() && dialogBuilder == null) {
                dialogBuilder = new AlertDialog.Builder(hostActivity);
                String title = getResources().getString(R.string.admin_invite_title);
                String message = getResources().getString(R.string.admin_invite_message);
                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(message).setNegativeButton(getResources().getString(R.string.decline_invite), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (listener != null) {
                            listener.cancel();
                        }
                        dialog.dismiss();
                        dialogBuilder = null;
                    }
                }).setPositiveButton(getResources().getString(R.string.accept_invite), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (listener != null) {
                            listener.ok();
                        }
                        dialog.dismiss();
                        dialogBuilder = null;
                    }
                });
                AlertDialog alert = dialogBuilder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogBuilder = null;
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }

    }

    /**
     * Exit confirmation whose text and exit path depend on the role. A viewer's confirm calls
     * LiveStreamingHelper.destroy(4) after quitViewing has already run destroy.
     */
    protected void showConfirmationDialog(final boolean isPublisher) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        String message = isPublisher ? getResources().getString(R.string.live_end_alert) : getResources().getString(R.string.live_end_alert_viewer);
        builder.setMessage(message).setPositiveButton(getResources().getString(R.string.live_exit_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isPublisher) {
                    quiitBroadcasting();
                } else {
                    quitViewing();
                    LiveStreamingHelper.getInstance().destroy(4);
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        if (!hostActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the next queued bubble; with animations off it returns and leaves entries queued.
     * Bubble type 1 shows following, 2 voted, 3 chat blocked and 4 chat muted. Types 1 and 2 add a
     * badge for viewer types 3 and 2. Ghost viewers (type 10) start the 2 s hide at once, while
     * others start it only when the picture loads or fails.
     */
    protected void showFollowingMessage() {
        try {
            if (LiveStreamingHelper.getInstance().isAnimatiOff()) {
                return;
            }
            if (hostActivity == null) {
                return;
            } else if (pendingViewerQueue != null && pendingViewerQueue.size() != 0) {
                StreamingViewerDTO viewerDTO = pendingViewerQueue.poll();
                int type = viewerDTO.getBubbleType();
                switch (type) {
                    case 1:
                        if (viewerDTO.getViewerType() == 3) {
                            blockBubbleImage.setVisibility(View.VISIBLE);
                            blockBubbleImage.setImageResource(R.drawable.live_unfollow_icon);
                        } else if (viewerDTO.getViewerType() == 2) {
                            blockBubbleImage.setVisibility(View.VISIBLE);
                            blockBubbleImage.setImageResource(R.drawable.ic_account_remote);
                        } else {
                            blockBubbleImage.setVisibility(View.GONE);
                        }
                        followingBubbleText.setText(getResources().getString(R.string.following));
                        followingBubbleText.setTextColor(getResources().getColor(R.color.green_following_button));
                        break;
                    case 2:
                        if (viewerDTO.getViewerType() == 3) {
                            blockBubbleImage.setVisibility(View.VISIBLE);
                            blockBubbleImage.setImageResource(R.drawable.live_unfollow_icon);
                        } else if (viewerDTO.getViewerType() == 2) {
                            blockBubbleImage.setVisibility(View.VISIBLE);
                            blockBubbleImage.setImageResource(R.drawable.ic_account_remote);
                        } else {
                            blockBubbleImage.setVisibility(View.GONE);
                        }
                        followingBubbleText.setText("Voted");
                        followingBubbleText.setTextColor(getResources().getColor(R.color.green_following_button));
                        break;
                    case 3:
                        blockBubbleImage.setImageResource(R.drawable.clock_img);
                        blockBubbleImage.setVisibility(View.VISIBLE);
                        followingBubbleText.setText(getResources().getString(R.string.chat_blocked));
                        break;
                    case 4:
                        blockBubbleImage.setImageResource(R.drawable.clock_img);
                        blockBubbleImage.setVisibility(View.VISIBLE);
                        followingBubbleText.setText(getResources().getString(R.string.live_chat_muted));
                        break;
                    default:
                        break;
                }
                // Set before the bubble animates, so that prepareFollowingmessage calls arriving
                // meanwhile only queue their entry.
                isHeaderVisible = true;
                if (viewerDTO.getViewerType() == 10) {
                    blockBubbleImage.setVisibility(View.GONE);
                    liveFollowerImg.setImageDrawable(new ColorDrawable(viewerDTO.getGhostProfileColor()));
                    liveFollowerName.setText(getString(R.string.ghost_txt));
                    relativeGhostImgView.setVisibility(View.VISIBLE);
                    showFollowingBubble();
                    scheduleFollowingBubbleHide();
                } else {
                    relativeGhostImgView.setVisibility(View.GONE);
                    liveFollowerName.setText(viewerDTO.getViewerFullName());
                    showFollowingBubble();
                    com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> imageViewTarget = new com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(liveFollowerImg) {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                            try {
                                if (liveFollowerImg != null && resource.getCurrent() != null) {
                                    liveFollowerImg.setImageDrawable(resource.getCurrent());
                                    scheduleFollowingBubbleHide();
                                }
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(LOG_TAG, e);
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // The default avatar shows while the picture loads and stays if the
                            // load fails.
                            liveFollowerImg.setImageResource(R.drawable.default_image_male_icon);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            liveFollowerImg.setImageResource(R.drawable.default_image_male_icon);
                            scheduleFollowingBubbleHide();
                        }
                    };

                    com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(App.getContext())
                            .load(ChatUtils.getUrlWithBase(viewerDTO.getProfileImageURL()));
                    requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);

                    requestBuilder.into(imageViewTarget);
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(LOG_TAG, "" + e.toString());
        }
    }

    /**
     * Non-cancelable dialog driven by a server JSON with title, message and action. Action 0 shows
     * OK, which calls ok. Action 1 shows download and cancel, action 2 download and later (later
     * calls ok), and action 3 OK calling closeSession. optString and optInt give "" and 0 for
     * missing keys.
     */
    protected void showServerMessageDialog(JSONObject dto, final DialogHelper.SessionDialogListener listener) {
        try {
            String title = dto.optString("title");
            String message = dto.optString("message");
            int type = dto.optInt("action");
            if (!hostActivity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(title);
                builder.setMessage(message);
                if (type == 0) {
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.ok();
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (type == 1) {
                    builder.setPositiveButton(getResources().getString(R.string.download_msg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.downLoad();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.cancel();
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (type == 2) {
                    builder.setPositiveButton(getResources().getString(R.string.download_msg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.downLoad();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.ok();
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (type == 3) {
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.closeSession();
                            }
                            dialog.dismiss();
                        }
                    });
                }
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                if (!hostActivity.isFinishing()) {
                    alert.show();
                }
            }
        } catch (Exception e) {

        }
    }

    protected void showunavailableDialog(int statuscode, String message) {
        // A commonDialog in progress takes precedence, so the session is not ended while it is
        // open.
        if (isDialogShowing) {
            return;
        }
        // Records an interrupted, non-publisher end with the given message, stops media and opens
        // the viewer end panel through startLiveEndActivity.
        endReason.setPublisher(false);
        endReason.setInterrupted(true);
        endReason.setReasonMessage(message);
        stopMedia();
        startLiveEndActivity(5);
    }

    /**
     * Publisher registration failure: marks the end as interrupted with the registration_fail_msg
     * text, then runs the normal publisher exit, which shows the end screen when allowed.
     */
    protected void showunavailableDialogPublisher() {
        if (isDialogShowing) {
            return;
        }
        String message = getResources().getString(R.string.registration_fail_msg);
        endReason.setPublisher(true);
        endReason.setInterrupted(true);
        endReason.setReasonMessage(message);
        quiitBroadcasting();

    }

    protected void startAppIfTaskRoot() {
        // If nothing lies below this activity in its task, the home screen opens so that leaving
        // the stream does not leave the app.
        if (hostActivity.isTaskRoot()) {
            HomeActivity.startMainHomeActivityAndSetSelectedIndex(hostActivity, -1);
        }
    }

    /**
     * isGiftAnimating is the re-entry guard, so this runs once; only the viewer end panel's button
     * clears it again. It closes the gift box, chat bar, no-data prompt, call UI and incoming-call
     * dialog. A publisher then gets LiveEndActivity with the session summary. A viewer gets an
     * in-place end panel run by LiveEndPresenter, and any open dialogs are dismissed.
     */
    protected void startLiveEndActivity(int reasonCode) {
        if (isGiftAnimating)
            return;
        isPaused = false;
        if (isGiftBoxVisible) {
            isGiftBoxVisible = false;
            showHideGiftBoxView(isGiftBoxVisible, giftBoxHolder);
        }
        if (chatBottomView.getVisibility() == View.VISIBLE) {
            goneChatView();
        }
        noDataDialogHolderLayout.setVisibility(View.GONE);
        isGiftAnimating = true;
        liveCallConnectedUI(false, false);
        liveIncomingCallDialog();
        ShareHelper.debugLog(LOG_TAG, "" + LiveStreamingHelper.getInstance().toString());
        if (endReason.isPublisher()) {
            LiveEndDTO dto = new LiveEndDTO();
            dto.setDuration(LiveStreamingHelper.getInstance().getDuration());
            dto.setPublisherName(LiveStreamingHelper.getInstance().getPublisherName());
            dto.setRingID(LiveStreamingHelper.getInstance().getRingID());
            dto.setProfileType(LiveStreamingHelper.getInstance().getpType());
            dto.setFollowing(LiveStreamingHelper.getInstance().isFollowing());
            dto.setFollowerCount(LiveStreamingHelper.getInstance().getFollowerCount());
            dto.setViewerCount(LiveStreamingHelper.getInstance().getViewCount());
            dto.setCoinCount(LiveStreamingHelper.getInstance().getPublisherCoinCount());
            dto.setProfileImgUrl(LiveStreamingHelper.getInstance().getProfileImgUrl());
            dto.setRoomId(LiveStreamingHelper.getInstance().getRoomID());
            dto.setStreamId(LiveStreamingHelper.getInstance().getStreamId());
            dto.setDonation(LiveStreamingHelper.getInstance().isPageTypeDonation());
            dto.setStartTime(LiveStreamingHelper.getInstance().getStartTime());
            dto.setUtId(LiveStreamingHelper.getInstance().getUtId());
            dto.setRoleId(userRoleId);
            dto.setPublisherEndByAdmin(isEventActive);
            dto.setInterrupted(endReason.isInterrupted());
            dto.setInterruptedMsg(endReason.getReasonMessage());
            LiveEndActivity.startLiveEndActivity(getActivity(), dto);
        } else {
            isPaused = false;
            liveEndHolder.setVisibility(View.VISIBLE);
            LiveEndDTO dto = new LiveEndDTO();
            dto.setPublisherAlreadyEndLive(true);
            dto.setDuration(LiveStreamingHelper.getInstance().getDuration());
            dto.setStartTime(LiveStreamingHelper.getInstance().getStartTime());
            dto.setPublisherName(LiveStreamingHelper.getInstance().getPublisherName());
            dto.setFollowing(LiveStreamingHelper.getInstance().isFollowing());
            dto.setViewerCount(LiveStreamingHelper.getInstance().getViewCount());
            dto.setFollowerCount(LiveStreamingHelper.getInstance().getFollowerCount());
            dto.setVoteCount(LiveStreamingHelper.getInstance().getVoteCount());
            dto.setCoinCount(LiveStreamingHelper.getInstance().getPublisherCoinCount());
            dto.setProfileImgUrl(LiveStreamingHelper.getInstance().getProfileImgUrl());
            dto.setRoomId(LiveStreamingHelper.getInstance().getRoomID());
            dto.setStreamId(LiveStreamingHelper.getInstance().getStreamId());
            dto.setUtId(LiveStreamingHelper.getInstance().getUtId());
            dto.setDonation(LiveStreamingHelper.getInstance().isPageTypeDonation());
            liveEndPresenter = new LiveEndPresenter(hostActivity, liveEndScreenViewer, dto, endReason, new ClickListener() {
                @Override
                public void onClick() {
                    quitViewing();
                    isGiftAnimating = false;
                }
            });
            try {
                if (giftHelper != null && giftHelper.isAdded() && giftHelper.isVisible()) {
                    giftHelper.dismiss();
                }
                if (viewerProfileFragment != null && viewerProfileFragment.isAdded() && viewerProfileFragment.isVisible()) {
                    viewerProfileFragment.dismiss();
                }
                if (topViewersDialog != null && topViewersDialog.isAdded() && topViewersDialog.isVisible()) {
                    topViewersDialog.dismiss();
                }
                if (giftTypeSelector != null && giftTypeSelector.isAdded() && giftTypeSelector.isVisible()) {
                    giftTypeSelector.dismiss();
                }
                if (topContributorsDialog != null && topContributorsDialog.isAdded() && topContributorsDialog.isVisible()) {
                    topContributorsDialog.dismiss();
                }
                if (viewersDialog != null && viewersDialog.isAdded() && viewersDialog.isVisible()) {
                    viewersDialog.dismiss();
                }
            } catch (Exception e) {
                ShareHelper.errorLog(LOG_TAG, "");
            }
        }
    }

    /**
     * Starts the LiveNotification service only if it is not running yet. It passes the publisher
     * flag, role id and viewing params, and keeps the intent in LiveUtils.pendingLaunchIntent so
     * that stopLiveNotificationService can stop the same service. On API 26+ with the app not
     * running it must be a foreground start, since background starts are refused there.
     */
    protected void startLiveNotificationService(boolean canOverlay, StreamViewingParams viewingParams) {
        if (!App.isServiceRunning(LiveNotification.class)) {
            LiveUtils.pendingLaunchIntent = new Intent(App.getContext(), LiveNotification.class);
            LiveUtils.pendingLaunchIntent.putExtra(LiveNotification.IS_PUBLISHER_KEY, canOverlay);
            LiveUtils.pendingLaunchIntent.putExtra("user_role_id", userRoleId);
            LiveUtils.pendingLaunchIntent.putExtra("extra_streaming_params_object", viewingParams);
            if (App.isAppRunning) {
                App.getContext().startService(LiveUtils.pendingLaunchIntent);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    App.getContext().startService(LiveUtils.pendingLaunchIntent);
                } else {
                    ContextCompat.startForegroundService(App.getContext(), LiveUtils.pendingLaunchIntent);
                }
            }
        }
    }

    protected void stopLiveNotificationService() {
        // Stops the service only when it is running and a launch intent was kept.
        if (App.isServiceRunning(LiveNotification.class)) {
            if (LiveUtils.pendingLaunchIntent != null) {
                App.getContext().stopService(LiveUtils.pendingLaunchIntent);
            }
        }

    }

    /**
     * Stops camera, recorder and player and returns audio to MODE_NORMAL. It is shared by pause,
     * interruption and destroy.
     */
    protected void stopMedia() {
        LiveMediaManager.getInstance().stopCamera();
        LiveMediaManager.getInstance().stopRecorder();
        LiveMediaManager.getInstance().stopPlayer(6);
        CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL, App.getContext());
    }

    protected void switchLiveCamera() {
        // isVideoScaled works as a busy flag. It is set before the switch runs on a worker thread
        // and cleared on the UI thread afterwards, so taps during a switch are ignored.
        if (!isVideoScaled) {
            isVideoScaled = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LiveMediaManager.getInstance().switchCamera();
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                isVideoScaled = false;
                            }
                        });
                    }
                }
            }).start();
        }
    }

    protected void unregisterBroadCastReceiver() {
        CallReceiverHub.getInstance().removeReceiverListener(this);
    }

    protected void unregisterScreenOnOff() {
        try {
            if (screenStateReceiver != null) {
                // unregisterReceiver throws for a receiver that is not registered; that case is
                // logged in the catch.
                App.getContext().unregisterReceiver(screenStateReceiver);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    protected void updateAudioPlayerCodec() {
        // Restarts listen-only playback so that the current codec in LiveStreamingHelper takes
        // effect.
        LiveMediaManager.getInstance().stopPlayer(21);
        LiveMediaManager.getInstance().startPlayer(AudioManager.MODE_IN_COMMUNICATION, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, LiveStreamingHelper.getInstance().getCodec());
    }

    /**
     * Copies every coin balance from LiveStreamingHelper into its label: own coins, gift coins,
     * viewer gold (gold_coin_format), publisher coins, publisher gold in short decimal form and
     * the lottery total. from only appears in the debug log.
     */
    protected void updateCoinInformation(int from) {
        liveMyCoinText.setText(String.valueOf(LiveStreamingHelper.getInstance().getAvailableCoin()));
        liveMyGiftCoinText.setText(String.valueOf(LiveStreamingHelper.getInstance().getGiftCoin()));
        liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format, Double.valueOf(LiveStreamingHelper.getInstance().getViewerGoldCoin())));
        liveStreamingTotalCoin.setText("" + LiveStreamingHelper.getInstance().getPublisherCoinCount());
        liveStreamingTotalGoldCoin.setText(LiveUtils.shortDecimalFormat.format(LiveStreamingHelper.getInstance().getPublisherGoldCoin()));
        lotteryTotalCoin.setText("" + LiveStreamingHelper.getInstance().getPublisherCoinCount());
        ShareHelper.debugLog(LOG_TAG, "updateCoinInformation: " + LiveStreamingHelper.getInstance().getViewerGoldCoin() + " goldCoin: " + LiveStreamingHelper.getInstance().getPublisherGoldCoin() + " from : " + from);
    }

    protected void updateStar() {
        // Star and level labels of the gift sheet use NumberFormatter's total-count form inside
        // their format strings.
        String text = String.format(App.getContext().getString(R.string.star_title), NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
        liveStreamingTotalStartForGift.setText(text);
        String levelText = String.format(App.getContext().getString(R.string.level_title), NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
        liveStreamingLevelForGift.setText(levelText);
        ShareHelper.debugLog(LOG_TAG, "updateStar: " + levelText);
    }

    protected void updateStarLevelDialog(String message) {
        // Fills an open star/level dialog with the loaded message; when that dialog is closed both
        // views are null and nothing changes.
        if (starLevelProgress != null) {
            starLevelProgress.setVisibility(View.GONE);
        }
        if (starLevelMessage != null) {
            starLevelMessage.setVisibility(View.VISIBLE);
            starLevelMessage.setText(message);
        }
    }

    protected void updateViewerCount(int totalViewer, int currentViewer) {
        try {
            // The video-mode viewer counter is updated only while it is visible.
            liveStreamingTotalViewer.setText("" + totalViewer);
            if (liveStreamingTotalViewerVideo.getVisibility() == View.VISIBLE)
                liveStreamingTotalViewerVideo.setText("" + totalViewer);
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Reads the shown number back from the label by stripping everything but digits and dots, and
     * only ever raises it. Example: "1,250 votes" parses as 1250, so an update to 1200 is ignored
     * and 1300 replaces it. Unparseable text leaves the previous value at 0, so any new count is
     * shown.
     */
    protected void updateVoteCount(long voteCount) {
        double previousVoteCount = 0;
        try {
            String voteText = liveVoteHolder.getText().toString().trim();
            if (voteText.length() > 0) {
                voteText = voteText.replaceAll("[^\\d.]", "");
                previousVoteCount = Double.parseDouble(voteText);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
        double vCount = voteCount;
        if (previousVoteCount < vCount) {
            liveVoteHolder.setText(LiveUtils.getFormatedVoteCount(vCount));
        }
    }

    /**
     * Keeps stream audio in step with the ad: playback pauses when the video starts and resumes on
     * the reward, close, load-failure and leave-app callbacks. freeCoinBtn appears when an ad has
     * loaded and hides once one completes or is closed.
     */
    private class RewardedAdListener implements SDKRewardedVideoAdListener {

        @Override
        public void onRewarded(final AdvertiseSeenReward rewardedVideoAdReward, String vId) {
            try {
                LiveMediaManager.getInstance().resumePlayer();
                // The balance update is posted to the main-thread handler from
                // initializeRewardedVideoAd. It adds the reward to both viewer coins and available
                // coins, refreshes the labels and logs an analytics event. Example: 100 available
                // plus a 20-coin reward shows 120. After disposeAds, handler is null and nothing
                // is posted.
                rewardRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (rewardedVideoAd != null) {
                            FirebaseAnalyticsHelper.getInstance().sendAdViewEarnCoinEvent(rewardedVideoAd.getAdTitle(), rewardedVideoAdReward.getCoinAmount());
                            WalletUtils.showAdEarnCoinSuccessDialog(hostActivity, rewardedVideoAdReward.getCoinAmount());
                            LiveStreamingHelper.getInstance().setViewerCoinCount(LiveStreamingHelper.getInstance().getViewerCoinCount() + rewardedVideoAdReward.getCoinAmount());
                            LiveStreamingHelper.getInstance().setAvailableCoin(LiveStreamingHelper.getInstance().getAvailableCoin() + rewardedVideoAdReward.getCoinAmount());
                            liveMyCoinText.setText("" + LiveStreamingHelper.getInstance().getAvailableCoin());
                            liveMyGiftCoinText.setText("" + LiveStreamingHelper.getInstance().getGiftCoin());
                        }
                    }
                };
                if (handler != null) {
                    handler.post(rewardRunnable);
                }

            } catch (Exception e) {
                ShareHelper.printStackTrace(LOG_TAG, e);
            }
        }

        @Override
        public void onRewardedFailed(AdsException error) {

        }

        @Override
        public void onRewardedVideoStarted() {
            LiveMediaManager.getInstance().pausePlayer();
            ShareHelper.debugLog(LOG_TAG, "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            try {
                // After a close the next ad starts loading right away, so freeCoinBtn can come
                // back.
                LiveMediaManager.getInstance().resumePlayer();
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.loadAd();
                }
                freeCoinBtn.setVisibility(View.GONE);
            } catch (Exception e) {
                ShareHelper.printStackTrace(LOG_TAG, e);
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(LoadFailState failState) {
            LiveMediaManager.getInstance().resumePlayer();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LiveMediaManager.getInstance().resumePlayer();
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (freeCoinBtn.getVisibility() != View.VISIBLE)
                freeCoinBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            ShareHelper.debugLog(LOG_TAG, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoAdDisplayCompleted() {
            if (freeCoinBtn.getVisibility() != View.GONE)
                freeCoinBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A single tap first closes the chat bar or the gift box if either is open; otherwise it
     * toggles the header, footer and help-desk overlay. Taps on interactive areas return true
     * early and toggle nothing.
     */
    private class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            try {
                // Taps on interactive areas are consumed without toggling the overlay.
                if (isClickInsideView(event, liveStreamingHeader, footerViewHolder) && liveStreamingHeader.getVisibility() == View.VISIBLE || (liveVideoReplay.getVisibility() == View.VISIBLE && isClickInsideView(event, liveVideoReplay))) {
                    return true;
                } else if (isGiftBoxVisible && isClickInsideView(event, giftBoxHolder)) {
                    return true;
                } else if (liveVideoReplayHolder.getVisibility() == View.VISIBLE && isClickInsideView(event, liveVideoReplayHolder)) {
                    return true;
                } else if (centerCircularPulseLayout.getVisibility() == View.VISIBLE && isClickInsideView(event, centerCircularPulseLayout)) {
                    return true;
                } else if (leftSplitPulseView.getVisibility() == View.VISIBLE && isClickInsideViewLeft(event, leftSplitPulseView)) {
                    return true;
                } else if (rightSplitPulseView.getVisibility() == View.VISIBLE && isClickInsideViewRight_(event, rightSplitPulseView)) {
                    return true;
                } else if (linearHelpDesk.getVisibility() == View.VISIBLE && isClickInsideView(event, linearHelpDesk)) {
                    return true;
                } else if (splitViewHolderLl.getVisibility() == View.VISIBLE && isClickInsideViewLeft(event, leftSplitLl)) {
                    return true;
                } else if (splitViewHolderLl.getVisibility() == View.VISIBLE && isClickInsideViewRight(event, callTimerHolder)) {
                    return true;
                }

                AppUtils.hideKeyboardFromWindow(hostActivity, (EditText) findViewById(R.id.edit_text_chat_message));
                if (chatBottomView.getVisibility() == View.VISIBLE) {
                    goneChatView();
                    return true;
                } else if (isGiftBoxVisible) {
                    isGiftBoxVisible = false;
                    showHideGiftBoxView(isGiftBoxVisible, giftBoxHolder);
                    footerViewHolder.setVisibility(View.VISIBLE);
                    return true;
                } else if (liveStreamingHeader.getVisibility() != View.VISIBLE) {
                    liveStreamingHeader.setVisibility(View.VISIBLE);
                    footerViewHolder.setVisibility(View.VISIBLE);
                    // The help desk follows the overlay only when getHeldDeskStatus is above 0;
                    // otherwise it stays gone.
                    if (LiveStreamingHelper.getInstance().getHeldDeskStatus() > 0) {
                        linearHelpDesk.setVisibility(View.VISIBLE);
                    } else {
                        linearHelpDesk.setVisibility(View.GONE);
                    }
                } else {
                    liveStreamingHeader.setVisibility(View.INVISIBLE);
                    footerViewHolder.setVisibility(View.INVISIBLE);
                    if (LiveStreamingHelper.getInstance().getHeldDeskStatus() > 0) {
                        linearHelpDesk.setVisibility(View.INVISIBLE);
                    } else {
                        linearHelpDesk.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ee) {
                ShareHelper.printStackTrace(LOG_TAG, ee);
            }


            // After any toggle this returns SimpleOnGestureListener's default, false.
            return super.onSingleTapUp(event);
        }

    }

    /**
     * Shows (isIncoming) or closes the incoming live-call dialog, one at a time, dismissing any
     * open invite first. Publishers get a co-host checkbox whose state goes with the answer.
     * Viewers see a message, the co-host variant when coHostMode is 1, and answer with the
     * caller's coHostMode. Answer buttons act only once checkPermission passes.
     */
    protected void liveIncomingCallDialog(long callerUtId, boolean isIncoming, final int mediaType, String callerName, final String callerImageUrl, final int coHostMode) {
        if (isIncoming) {
            try {
                if (hostActivity.isFinishing()) {
                    return;
                }
                if (publisherInviteDialog != null && publisherInviteDialog.isShowing()) {
                    publisherInviteDialog.dismiss();
                }
                if (incomingCallDialog == null) {
                    final long callerUtIdF = callerUtId;
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                    String callTitle = callerName + "  " + getResources().getString(R.string.calling);
                    String callMessage = getResources().getString(R.string.live_incoming_normal_call_message);
                    if (coHostMode == 1) {
                        callMessage = getResources().getString(R.string.live_incoming_co_host_message);
                    }
                    final String callMessagef = callMessage;
                    View dialogView = getLayoutInflater().inflate(R.layout.live_incoming_call_second, null);
                    builder.setView(dialogView);
                    final CheckBox coHostSwitch = (CheckBox) dialogView.findViewById(R.id.co_host_switch);
                    final TextView live_incoming_message = (TextView) dialogView.findViewById(R.id.live_incoming_message);
                    CircleImageView live_caller_image = (CircleImageView) dialogView.findViewById(R.id.live_caller_image);
                    TextView live_call_title = (TextView) dialogView.findViewById(R.id.live_call_title);
                    LinearLayout audioCallLayout = (LinearLayout) dialogView.findViewById(R.id.live_incoming_audio_call_answer);
                    LinearLayout videoCallLayout = (LinearLayout) dialogView.findViewById(R.id.live_incoming_video_call_answer);
                    LinearLayout rejectCallLayout = (LinearLayout) dialogView.findViewById(R.id.live_incoming_call_reject);
                    // callerImageUrl is trimmed here, so the showing path needs it non-null.
                    String callerImageUrlF = callerImageUrl.trim();
                    ImageLoader.loadCircleThumpImage(callerImageUrlF.replaceAll(" ", "%20"), live_caller_image, com.bumptech.glide.Priority.NORMAL);
                    live_call_title.setText(callTitle);

                    if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                        live_incoming_message.setVisibility(View.GONE);
                        coHostSwitch.setVisibility(View.VISIBLE);
                    } else {
                        coHostSwitch.setVisibility(View.GONE);
                        live_incoming_message.setVisibility(View.VISIBLE);
                        live_incoming_message.setText(Html.fromHtml(callMessagef));
                    }

                    // An audio-only caller (media type 1) gets a dimmed, disabled video answer
                    // button.
                    if (mediaType == 1) {
                        videoCallLayout.setAlpha(0.5f);
                        videoCallLayout.setEnabled(false);
                    }
                    audioCallLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (checkPermission()) {
                                if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                                    VoiceSdkHelper.answerLiveCallAsAudio(callerUtIdF, coHostSwitch.isChecked() ? 1 : 0);
                                } else {
                                    VoiceSdkHelper.answerLiveCallAsAudio(callerUtIdF, coHostMode);

                                }
                                LiveStreamingHelper.getInstance().setLiveCallMediaType(1);
                                if (incomingCallDialog != null) {
                                    incomingCallDialog.dismiss();
                                    incomingCallDialog = null;
                                }
                            }
                        }
                    });
                    videoCallLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (checkPermission()) {
                                if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                                    VoiceSdkHelper.answerLiveCallAsVideo(callerUtIdF, coHostSwitch.isChecked() ? 1 : 0);
                                } else {
                                    VoiceSdkHelper.answerLiveCallAsVideo(callerUtIdF, coHostMode);
                                }
                                LiveStreamingHelper.getInstance().setLiveCallMediaType(2);
                                if (incomingCallDialog != null) {
                                    incomingCallDialog.dismiss();
                                    incomingCallDialog = null;
                                }
                            }
                        }
                    });
                    rejectCallLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reject answers busy to the stored call id rather than callerUtId,
                            // then clears the call UI.
                            VoiceSdkHelper.busyLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
                            liveCallConnectedUI(false, false);
                            if (incomingCallDialog != null) {
                                incomingCallDialog.dismiss();
                                incomingCallDialog = null;
                            }
                        }
                    });
                    incomingCallDialog = builder.create();
                    incomingCallDialog.setCancelable(false);
                    // The no-title feature is requested before show, while the window can still
                    // accept it.
                    incomingCallDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    incomingCallDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    incomingCallDialog.getWindow().setGravity(Gravity.CENTER);

                    if (!hostActivity.isFinishing()) {
                        incomingCallDialog.show();
                    }
                }
            } catch (Exception e) {
                // A failure nulls the field so that the next call can build a new dialog.
                incomingCallDialog = null;
                ShareHelper.printStackTrace(LOG_TAG, e);
            }
        } else {
            try {
                if (hostActivity.isFinishing()) {
                    return;
                }
                // On the close path, a dialog that exists but is not showing is kept.
                if (incomingCallDialog != null) {
                    if (incomingCallDialog.isShowing()) {
                        incomingCallDialog.dismiss();
                        incomingCallDialog = null;
                    }
                }
            } catch (Exception e) {
                incomingCallDialog = null;
                ShareHelper.printStackTrace(LOG_TAG, e);
            }
        }
    }

    /**
     * Shortcut for a call involving this user: isFromStatus is false, and -1 makes the split
     * status come from CallProperty.
     */
    protected void liveCallConnectedUI(boolean isConnected, boolean isVideoViewRequire) {
        liveCallConnectedUI(isConnected, isVideoViewRequire, false, -1);
    }

}
