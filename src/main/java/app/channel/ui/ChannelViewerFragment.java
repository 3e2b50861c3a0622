/*
 * Runs one channel page for a viewer. When the page becomes visible it attaches itself to server
 * packets and stream-SDK callbacks, registers the viewer with the stream server, builds a render
 * view for incoming frames and asks for channel details. When the page becomes invisible it undoes
 * most of these steps. onPageSelected arms the pendingVisible and invisiblePending flags, and
 * onVisible and onInvisible each consume one of them, so a page is set up again only after it has
 * been selected again. Replies arrive in onReceivedMessage and the SDK callbacks, and each is
 * posted to the UI thread with runOnUiThread before it touches the binding. Most callbacks check
 * the shared channelDto by publisher id or channel id before they act, and its changes are
 * published to the activity-scoped ChannelStateViewModel. Viewing ends in quitViewing, which shuts
 * the channel down and finishes the host activity; a back press while registered instead hands the
 * channel to a floating overlay.
 */
package app.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelMediaDTO;
import com.lantazo.channel.services.model.ChannelSubsDto;
import com.lantazo.channel.ui.activity.ChannelProfileActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelNotification;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.channel.utils.ChannelViewHelper;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.utils.ChannelEndView;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.LiveVideoBinding;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ViewerDTO;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import channel.overlay.ChannelOverlayView;
import channel.overlay.NowPlayingListener;
import app.channel.viewmodel.ChannelStateViewModel;
import app.ui.common.ImageLoader;
import app.gift.ClickListener;
import app.gift.LiveActivityListener;
import app.gift.LiveStreamCallback;
import app.gift.SdkEventListener;
import live.audio.LiveMediaManager;
import app.live.render.ImageRenderView;
import app.messages.Packet;
import app.friends.UserHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays a channel stream for a viewer inside {@link ChannelViewerActivityNew}.
 *
 * @see ChannelViewerActivityNew
 */
public class ChannelViewerFragment extends VisibleHintFragment implements
        View.OnClickListener, SdkEventListener, PacketListener, LiveStreamCallback,
        CallReceiverHub.ReceiverListener, NowPlayingListener, LiveActivityListener {

    /**
     * Tag for stack traces and error logs. The second tag traces visibility changes and the
     * registration attempts.
     */
    private String logTag = "ChannelViewerActivity";
    private String visibilityLogTag = "FragVisibleInvisible";

    /**
     * Set in onAttach(Activity). Most callbacks post their UI work through it with runOnUiThread,
     * and several return early while it is still null.
     */
    private Activity hostActivity;
    /**
     * Bundle built by newInstance and read once in onActivityCreated; its "channel_dto" entry
     * seeds channelDto.
     */
    private Bundle arguments;

    /**
     * The channel being viewed. Most callbacks that carry a publisher id compare it with this DTO
     * and do nothing on a mismatch or when it is null. A 2023 reply replaces it wholesale.
     * quitViewing and the end view's close action set it to null, after which those callbacks stop
     * reacting.
     */
    private ChannelDTO channelDto = null;
    /**
     * Built lazily by resetViewState on the first end event, so later end events reuse the same
     * view. Both its own close action and processInvisibleState destroy it and clear the field.
     */
    private ChannelEndView channelEndView;
    /**
     * Render target, created anew in each processVisibleState and registered with
     * VoiceCallEventHandler as the frame receiver. Its reported video width and height drive the
     * orientation resizing and the size of the overlay created on back press.
     */
    private ImageRenderView videoView = null;
    /**
     * Kept so showSubscriptionDialog can refuse to open a second copy while one is attached, and
     * so the selection callback can dismiss the one it belongs to.
     */
    private CoinSelectionDialogFragment subsDialog;
    /**
     * Option that subscribeToChannel sends. updateChannelHeader sets it to the first parsed
     * option, and a pick in the dialog replaces it.
     */
    private ChannelSubsDto selectedSub;
    /**
     * Inflated in onCreateView. Every view change in this class, including those inside the
     * runnables posted to the UI thread, goes through this binding.
     */
    private LiveVideoBinding binding;
    /**
     * Obtained in onViewCreated from the host activity's scope. Other fragments of the same
     * activity that ask for ChannelStateViewModel therefore see the same channel, viewer count and
     * now-playing title.
     */
    private ChannelStateViewModel viewModel;

    // Action ids this fragment listens to
    private int[] actionIds = {2022, 2023, 2034, 2033, 2081};

    /**
     * Set by registerViewer2 when the DTO lacks a publisher id, stream address, channel id or
     * type. Each later 2023 reply for this channel retries the registration with the fuller DTO it
     * carries, until an attempt goes through.
     */
    private boolean needToRegister = false;
    /**
     * Becomes true when the SDK confirms registration, or at once when the page reopens from the
     * notification. On back press it decides between moving to the overlay bubble and showing the
     * exit confirmation.
     */
    private boolean viewerRegistered = false;

    /**
     * Options from the latest 2023 reply. It is cleared before each parse, and its first entry
     * becomes the default choice in the header.
     */
    private ArrayList<ChannelSubsDto> subsList = new ArrayList<>();

    /**
     * True while subscription options are on screen, and while it is set a back press is ignored
     * entirely. processVisibleState, processInvisibleState and a successful 2081 reply for this
     * channel clear it.
     */
    private boolean subsLoaded = false;
    /**
     * Counts no-stream reports for this channel's publisher. The wait/exit prompt appears when it
     * reaches exactly 6. SDK event 106 and either prompt button reset it to 0.
     */
    private int noStreamCount = 0;
    /**
     * Lets the very first onVisible set the page up without a preceding onPageSelected. Every
     * later appearance needs pendingVisible.
     */
    private boolean hasBeenVisible = false;
    /**
     * Armed by onPageSelected and consumed by the next onVisible, so reappearing without a new
     * selection does not register again.
     */
    boolean pendingVisible = false;
    /**
     * Armed by onPageSelected and consumed by the next onInvisible, so teardown runs at most once
     * per selection.
     */
    boolean invisiblePending = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. It is used only to post and
     * cancel resetStateRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Clears the global mute and camera flags in LiveUtils. processVisibleState posts it 2000 ms
     * after a start that did not come from the notification, and processInvisibleState cancels it
     * if the page is left sooner.
     */
    private Runnable resetStateRunnable = new Runnable() {
        @Override
        public void run() {
            // These flags are static on LiveUtils, so the reset applies to the whole app, not just
            // this page.
            LiveUtils.isMuted = false;
            LiveUtils.isCameraOn = false;
        }
    };

    /**
     * Lets onServerNotification show at most one dialog per visible session. processInvisibleState
     * and activityOnDestroy clear it.
     */
    boolean serverNotified = false;

    /**
     * Stops playback, unregisters the viewer and shows the channel end view
     */
    private void resetViewState() {
        try {
            // Playback is stopped before the viewer is unregistered, so no audio keeps running
            // behind the end view.
            LiveMediaManager.getInstance().stopPlayer(2);

            unRegister();
            // The end view takes the place of the subscription header.
            binding.channelEndContainer.setVisibility(View.VISIBLE);

            binding.subscriptionContainer.setVisibility(View.GONE);

            // Zeroing the shared amount means a later updateChannelHeader picks the first option
            // again rather than keeping an earlier choice.
            LiveStreamingHelper.getInstance().setLiveSubAmount(0);
            // Only the first end event builds the view. Its close action quits viewing, publishes
            // a null channel to the view model, marks the channel as not running, and destroys and
            // forgets the view.
            if (channelEndView == null) {
                channelEndView = new ChannelEndView(hostActivity, binding.channelEndLayout.endViewContainer, channelDto, new ClickListener() {
                    @Override
                    public void onClick() {
                        quitViewing();
                        channelDto = null;
                        // channelDto is already null here, so the view model's observers receive
                        // null.
                        pushChannelDto(channelDto);
                        LiveStreamingHelper.getInstance().setChannelRunning(false);
                        if (channelEndView != null) {
                            channelEndView.destroy();
                        }
                        channelEndView = null;

                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Obtains the instance of hosting activity of this fragment
     *
     * @return The instance of hosting Activity
     * @see ChannelViewerActivityNew
     */
    private ChannelViewerActivityNew getViewerActivity() {
        // Unchecked cast. It matches the type check in onVisible, which runs before
        // processVisibleState registers the packet listener whose 2023 handler calls this method.
        // While the fragment is detached getActivity() is null, and so is the result.
        return (ChannelViewerActivityNew) getActivity();
    }

    /**
     * Loads the argument passed at fragment creation. Argument {@code ChannelDTO} instance is
     * obtained from Bundle object.
     */
    private void loadChannelFromArguments() {
        try {
            // A missing key leaves channelDto null, and onActivityCreated then quits. A failing
            // cast or a null Bundle is logged, and channelDto keeps its earlier value, null on
            // first creation.
            channelDto = (ChannelDTO) arguments.getSerializable("channel_dto");
            // Publishes the argument to the view model at once, before any server data arrives.
            // This relies on onViewCreated having already set viewModel.
            pushChannelDto(channelDto);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Shows the subscription header with channel info and the first subscription option.
     */
    private void updateChannelHeader() {
        // The header is made visible before it is filled, so it shows even when the image or title
        // below is missing.
        if (binding.subscriptionContainer.getVisibility() != View.VISIBLE) {
            binding.subscriptionContainer.setVisibility(View.VISIBLE);
        }
        // The profile image loads only for a non-empty URL, so an absent image leaves whatever the
        // view already shows.
        if (channelDto != null && channelDto.getProfileImageUrlWithPrefix() != null && channelDto.getProfileImageUrlWithPrefix().length() > 0) {
            ImageLoader.loadRatioImage(channelDto.getProfileImageUrlWithPrefix(), binding.subscriptionLayout.chnlSubsImage);
        }
        if (channelDto != null && channelDto.getChannelTitle().length() > 0) {
            binding.subscriptionLayout.channelTitleText.setText(channelDto.getChannelTitle());
        }
        // The option line is filled only when no amount is chosen yet. Example: with options
        // [month 50, year 500] and amount 0, the first option is selected, the amount becomes 50
        // and the fee text reads "50.0" followed by the coin string. Once a dialog pick has set
        // 500, the amount is positive and a later call leaves that choice alone.
        if (LiveStreamingHelper.getInstance().getLiveSubAmount() <= 0 && subsList.size() > 0) {
            selectedSub = subsList.get(0);
            LiveStreamingHelper.getInstance().setLiveSubAmount(selectedSub.getSubFee());
            binding.subscriptionLayout.chnlSubsPeriod.setText(selectedSub.getSubTypeName());
            binding.subscriptionLayout.subsFeeText.setText(selectedSub.getSubFee() + getResources().getString(R.string.coin_txt));
        }
    }

    /**
     * This method parses channel subscription options list from the array found in the response
     * packet of action id 2023.
     *
     * @param subsArray The array contains data representing subscription options. Two important
     *                  items are {@code subTypeName} and {@code subFee}.
     */
    private void parseSubscriptionList(JSONArray subsArray) {
        try {
            // Clearing first makes a repeated 2023 reply replace the options rather than append to
            // them. A failure partway keeps the options parsed so far.
            subsList.clear();
            for (int index = 0; index < subsArray.length(); index++) {
                JSONObject subsOption = subsArray.optJSONObject(index);
                ChannelSubsDto dto = new ChannelSubsDto();
                // Missing fields take the opt defaults, 0 for numbers and an empty name, instead
                // of failing the whole list.
                dto.setSubTypeId(subsOption.optInt("subTypeId"));
                dto.setSubTypeName(subsOption.optString("subTypeName"));
                dto.setSubDuration(subsOption.optLong("subDuration"));
                dto.setSubFee((float) subsOption.optDouble("subFee"));
                subsList.add(dto);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Called only from onInvisible, when onPageSelected has armed it. It reverses the
     * registration, listeners and view state that processVisibleState set up.
     */
    private void processInvisibleState() {
        try {
            ShareHelper.debugLog(visibilityLogTag, " processInvisibleState ");
            // Clears the flag so options from this session no longer suppress back handling.
            subsLoaded = false;
            // Cancelling the delayed reset keeps the global mute and camera flags unchanged when
            // the page is left within 2000 ms of its start.
            handler.removeCallbacks(resetStateRunnable);
            // unRegister uses the current channelDto's publisher id, or 0 when it is null.
            unRegister();
            // Zeroes the viewer count that LiveStreamingHelper holds, which processVisibleState
            // republishes on the notification path.
            LiveStreamingHelper.getInstance().setViewCount(0);

            // The start time is set in onViewerRegisterSuccessful, and nothing is recorded while
            // it is 0. Example: started at 10000 ms and left at 70000 ms passes 60000 ms.
            if (channelDto != null && channelDto.getChannelViewStartTime() > 0) {
                NetworkUsageCounter.setChannelViewDuration(System.currentTimeMillis() - channelDto.getChannelViewStartTime());
            }

            // Drops the render view from the layout; the next visible state creates a fresh one.
            binding.videoContainer.removeAllViews();
            if (binding.videoContainer.getVisibility() == View.VISIBLE) {
                binding.videoContainer.setVisibility(View.GONE);
            }

            // Re-arms the one-time server-message dialog for the next session. The packet,
            // call-receiver and VoiceCallEventHandler listeners added in processVisibleState are
            // then detached, so this page stops reacting while another page is current.
            serverNotified = false;
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
            CallReceiverHub.getInstance().removeReceiverListener(this);
            VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
            VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
            VoiceCallEventHandler.getInstance().setChannelVideoChangeListener(null);

            // Restores the look from before playback: spinner stopped and hidden, cover shown, and
            // the end, subscription and no-stream panels hidden.
            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                binding.loadingView.stopAnimation();
                binding.loadingView.setVisibility(View.GONE);
            }

            if (binding.coverImage.getVisibility() != View.VISIBLE) {
                binding.coverImage.setVisibility(View.VISIBLE);
            }
            if (binding.channelEndContainer.getVisibility() == View.VISIBLE) {
                binding.channelEndContainer.setVisibility(View.GONE);
            }

            if (binding.subscriptionContainer.getVisibility() == View.VISIBLE) {
                binding.subscriptionContainer.setVisibility(View.GONE);
            }
            if (binding.noStreamContainer.getVisibility() == View.VISIBLE) {
                binding.noStreamContainer.setVisibility(View.GONE);
            }
            // resetViewState builds a new end view on the next end event.
            if (channelEndView != null) {
                channelEndView.destroy();
                channelEndView = null;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    private void processVisibleState() {
        // Without a connection the page quits at once, before any listener is attached, so nothing
        // has to be undone.
        if (!NetworkUtils.isConnectedToInternet(getActivity())) {
            ThrottledToast.showShort(App.getContext(), hostActivity.getResources().getString(R.string.check_network));
            quitViewing();
            return;
        }

        // Clears the now-playing title before this channel reports its own.
        viewModel.setNowPlayingMedia("");

        ShareHelper.debugLog(visibilityLogTag, " processVisibleState ");

        // Listeners are attached before registration starts and before details are requested, so
        // replies to those requests have a receiver.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        CallReceiverHub.getInstance().addReceiverListener(this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(this);
        VoiceCallEventHandler.getInstance().setChannelVideoChangeListener(this);
        LiveStreamingHelper.getInstance().setChannelRunning(true);

        // A zero amount makes updateChannelHeader pick this channel's first option, and clearing
        // subsLoaded lets back handling work until options arrive.
        LiveStreamingHelper.getInstance().setLiveSubAmount(0);
        subsLoaded = false;

        // When the page reopens from the notification, registration is skipped: the video area is
        // shown at once, viewerRegistered is set directly and the cached viewer count is
        // republished. LiveUtils.isFromNotification is read here before onVisible clears it.
        if (LiveUtils.isFromNotification) {
            binding.coverImage.setVisibility(View.GONE);

            binding.videoContainer.setVisibility(View.VISIBLE);
            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                binding.loadingView.setVisibility(View.GONE);
            }

            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            viewerRegistered = true;
            updateViewCount(LiveStreamingHelper.getInstance().getViewCount());
        } else {
            // A fresh start logs the start event, schedules the flag reset, shows the loading
            // animation and tries to register. SDK event 1010 or 1011 stops that animation, and so
            // do the end-view paths.
            FirebaseAnalyticsHelper.getInstance().sendChannelStartEvent(channelDto);
            handler.postDelayed(resetStateRunnable, 2000);

            binding.videoContainer.removeAllViews();
            binding.loadingView.setVisibility(View.VISIBLE);
            binding.loadingView.startAnimation();
            registerViewer2();
        }

        // Asks the server for channel details and the current media name. A later 2023 reply for
        // this channel can complete a registration that registerViewer2 deferred.
        if (channelDto != null) {
            ChannelRequests.getChannelDetails(channelDto.getChannelId());
            ChannelRequests.getChannelMediaName(channelDto.getChannelId());
            LiveStreamingHelper.getInstance().setChannelId(channelDto.getChannelId());
        }

        // The container is emptied again because the branch above may have left views in it. The
        // new render view is then registered as the receiver of frame data.
        binding.videoContainer.removeAllViews();
        videoView = new ImageRenderView(hostActivity, false, true);
        binding.videoContainer.addView(videoView);

        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(videoView);

        // Republishes the channel, so observers of the shared view model see this page's channel
        // once it is current.
        pushChannelToViewModel();
    }

    /**
     * Registers this viewer for the channel stream if the channel info is complete; otherwise
     * marks that registration is still needed.
     */
    private void registerViewer2() {
        ShareHelper.debugLog(visibilityLogTag, "registerViewer() " + channelDto);
        // Every one of these must hold: a positive publisher id, port and channel type, and a
        // non-empty server IP and channel id. Example: a DTO from the arguments with no server IP
        // defers registration until a 2023 reply supplies one.
        if (channelDto != null && channelDto.getPublisherId() > 0 &&
                channelDto.getStreamServerIp() != null && channelDto.getStreamServerIp().length() > 0 &&
                channelDto.getStreamServerPort() > 0 &&
                channelDto.getChannelId() != null && channelDto.getChannelId().length() > 0 &&
                channelDto.getChannelType() > 0) {

            // Channel type 1 maps to media type 1, and any other positive type maps to 2.
            LiveStreamingHelper.getInstance().setLiveMediaType(channelDto.getChannelType() == 1 ? 1 : 2);
            // Sends the viewer's own name, image path and owner table id, together with the
            // channel's publisher, stream endpoint, id and reg type.
            VoiceSdkHelper.viewerRegisterForChannel(channelDto.getPublisherId(),
                    channelDto.getStreamServerIp(),
                    channelDto.getStreamServerPort(),
                    UserHelper.getInstance(getActivity()).getUserFullName(),
                    UserHelper.getInstance(getActivity()).getUserProfile().getImagePathWithOutPrefix(),
                    channelDto.getChannelId(),
                    channelDto.getRegType(),
                    8,
                    UserHelper.getInstance(App.getContext()).getOwnerUserTableId());
            // The flag is cleared only by an attempt that goes out, so each 2023 reply retries
            // until the DTO is complete.
            needToRegister = false;

            ShareHelper.debugLog(visibilityLogTag, "viewerRegisterForChannel() ");
        } else {
            needToRegister = true;
        }
        ShareHelper.debugLog(visibilityLogTag, "NEED_TO_CALL_REGISTER() " + needToRegister);
    }

    /**
     * Loads the channel thumbnail, cover or profile image using image URL.
     */
    private void loadCoverImage() {
        // Picks the first non-empty image: the audio thumbnail, then the cover, then the profile
        // image, and otherwise the bundled default. Example: no thumbnail but a cover URL shows
        // the cover. A null channelDto lands in the catch with the cover shown but its image
        // unchanged.
        try {
            if (binding.coverImage.getVisibility() != View.VISIBLE) {
                binding.coverImage.setVisibility(View.VISIBLE);
            }
            if (channelDto.getAudioChannelThumbImgUrl() != null && channelDto.getAudioChannelThumbImgUrl().length() > 0) {
                ImageLoader.loadRatioImage(channelDto.getAudioChannelThumbImgUrl(), binding.coverImage);
            } else if (channelDto.getCoverImageUrlWithPrefix() != null && channelDto.getCoverImageUrlWithPrefix().length() > 0) {
                ImageLoader.loadRatioImage(channelDto.getCoverImageUrlWithPrefix(), binding.coverImage);
            } else if (channelDto.getProfileImageUrlWithPrefix() != null && channelDto.getProfileImageUrlWithPrefix().length() > 0) {
                ImageLoader.loadRatioImage(channelDto.getProfileImageUrlWithPrefix(), binding.coverImage);
            } else {
                binding.coverImage.setImageResource(R.drawable.default_cover_image);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Shows channel subscription options dialog.
     */
    private void showSubscriptionDialog() {
        // While a dialog is attached, another tap on the period does nothing, so dialogs never
        // stack.
        if (subsDialog != null && subsDialog.isAdded()) {
            return;
        }
        subsDialog = new CoinSelectionDialogFragment();
        subsDialog.show(getActivity().getSupportFragmentManager(), null);
        subsDialog.setListener(subsList, new CoinSelectionDialogFragment.CoinSelectionListener() {
            @Override
            public void coin(ChannelSubsDto dto) {
                // A pick updates selectedSub, the header text and the shared amount. A positive
                // amount then stops updateChannelHeader from overwriting this choice.
                selectedSub = dto;
                binding.subscriptionLayout.chnlSubsPeriod.setText(dto.getSubTypeName());
                binding.subscriptionLayout.subsFeeText.setText(dto.getSubFee() + " coin ");
                LiveStreamingHelper.getInstance().setLiveSubAmount(dto.getSubFee());

                // Dismisses only while the dialog is still attached and visible, because the user
                // may already have closed it.
                if (subsDialog != null && subsDialog.isAdded() && subsDialog.isVisible()) {
                    subsDialog.dismiss();
                }
            }

            @Override
            public void dismiss() {
            }
        });
    }

    /**
     * Starts ChannelNotification only when it is not already running. It passes the publisher id,
     * the title and the whole DTO, and keeps the intent in ChannelHelper.serviceIntent so
     * stopNotificationService can stop the same service.
     */
    private void startNotificationService() {
        try {
            if (!App.isServiceRunning(ChannelNotification.class)) {
                ChannelHelper.serviceIntent = new Intent(App.getContext(), ChannelNotification.class);
                ChannelHelper.serviceIntent.putExtra("publisherID", channelDto.getPublisherId());
                ChannelHelper.serviceIntent.putExtra("channelName", channelDto.getChannelTitle());
                ChannelHelper.serviceIntent.putExtra("channel_dto", channelDto);

                // While the app is flagged as running a plain startService is used. Otherwise
                // Android O and later require startForegroundService to start a service from the
                // background.
                if (App.isAppRunning) {
                    App.getContext().startService(ChannelHelper.serviceIntent);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(App.getContext(), ChannelHelper.serviceIntent);
                } else {
                    App.getContext().startService(ChannelHelper.serviceIntent);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Stops only when the service is running and an intent was stored. onVisible and
     * activityOnResume call it.
     */
    private void stopNotificationService() {
        try {
            if (App.isServiceRunning(ChannelNotification.class) && ChannelHelper.serviceIntent != null) {
                App.getContext().stopService(ChannelHelper.serviceIntent);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends subscription request for channel.
     */
    private void subscribeToChannel() {
        // Sends the request for selectedSub, then shows progress and greys out and disables the
        // button. The 2081 reply either hides the header or re-enables the button.
        if (channelDto != null) {
            ChannelRequests.sendChannelSubscripeUnSubscripe(channelDto.getChannelId(),
                    selectedSub.getSubTypeId(), ChannelHelper.ChannelStatus.modeOne,
                    channelDto.getChannelOwnerId());
            binding.subscriptionLayout.subsProgress.setVisibility(View.VISIBLE);
            binding.subscriptionLayout.chnlSubsBtn.setAlpha(.5f);
            binding.subscriptionLayout.chnlSubsBtn.setEnabled(false);
        }
    }

    /**
     * Runs after each 2023 reply. For any codec other than 3, the player is stopped and started
     * again with the codec the server reported. Codec 3 leaves the player from
     * onViewerRegisterSuccessful running.
     */
    private void restartAudioPlayer() {
        if (channelDto == null) {
            return;
        }
        if (channelDto.getCodec() != 3) {
            LiveMediaManager.getInstance().stopPlayer(21);
            LiveMediaManager.getInstance().startPlayer(3, 8000, 4, 2, channelDto.getCodec());
        }
    }

    /**
     * Notifies data observers about channel dto change
     */
    private void pushChannelToViewModel() {
        // Publishes the current field to the shared view model.
        viewModel.setChannelDto(channelDto);
    }

    /**
     * Pushes new channel dto to watchers
     */
    private void pushChannelDto(ChannelDTO value) {
        // Same effect as pushChannelToViewModel but publishes the value it is given, which lets
        // the end view's close action publish null.
        viewModel.setChannelDto(value);
    }

    /**
     * Pushes the viewer count to the view model
     */
    private void updateViewCount(long count) {
        // Failures are only logged. Example: a call before onViewCreated has set viewModel throws,
        // and the throw is caught here.
        try {
            viewModel.setViewCount(count);
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "");
        }
    }

    /**
     * General one time UI works, e.g. adding OnClickListener etc
     */
    private void initUI() {
        // Runs once from onActivityCreated, and only when a channel was supplied. Clicks reach
        // onClick, which dispatches by view id.
        binding.videoContainer.setOnClickListener(this);
        binding.subscriptionLayout.chnlSubsPeriod.setOnClickListener(this);
        binding.subscriptionLayout.chnlSubsBtn.setOnClickListener(this);
        binding.subscriptionLayout.chnlCancelSubsBtn.setOnClickListener(this);
        binding.subscriptionLayout.chnlSubsImage.setOnClickListener(this);
    }

    /**
     * Static factory method for fragment object creation.
     *
     * @param channelDto An object of ChannelDTO that holds the channel info to view
     * @return A fragment instance
     * @see ChannelDTO
     */
    public static ChannelViewerFragment newInstance(ChannelDTO channelDto) {
        // The DTO travels as a Serializable in the arguments Bundle, so a fragment recreated by
        // the system receives the same channel.
        Bundle args = new Bundle();
        args.putSerializable("channel_dto", channelDto);

        ChannelViewerFragment fragment = new ChannelViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shuts down the current channel and finishes the hosting activity
     */
    private void quitViewing() {
        // The helper receives the DTO before it is cleared, so it still knows which channel to
        // shut down; a second call passes null. The host finishes only while the fragment is
        // attached.
        try {
            ShareHelper.debugLog(logTag, "quitViewing ");
            ChannelViewHelper.shutDownChannel(channelDto);
            channelDto = null;

            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Resizes the video view to the new orientation
     */
    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {

        // Nothing is resized before processVisibleState has created the render view.
        if (videoView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape fills the screen height and scales the width by the same factor.
                // Example: a 640x360 stream on a screen 1080 pixels high gives a factor of 3.0 and
                // a width of 1920.
                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

                ViewGroup.LayoutParams layout = videoView.getLayoutParams();
                layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                float factoryVal = ((float) screenHeight / (float) videoView.getmVideoHeight());
                layout.width = Math.round((float) videoView.getmVideoWidth() * factoryVal);

                videoView.setLayoutParams(layout);
                binding.rootLayout.requestLayout();

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                // Portrait fills the width and scales the height instead. Example: the same
                // 640x360 stream on a screen 1080 pixels wide gives a factor of 1.6875 and a
                // height of 607.5, rounded to 608.
                ViewGroup.LayoutParams layout = videoView.getLayoutParams();
                int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                float factoryVal = ((float) screenWidth / (float) videoView.getmVideoWidth());
                layout.height = Math.round((float) videoView.getmVideoHeight() * factoryVal);

                videoView.setLayoutParams(layout);

            }
        }
    }

    @Override
    public void activityOnDestroy() {
        // When the host is destroyed, a later session may again show a server message, and the
        // packet and live callbacks are detached.
        serverNotified = false;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
    }

    @Override
    public void activityOnResume() {
        // On return to the activity, the floating bubble and the notification service are removed,
        // because the full view now shows the channel.
        ChannelOverlayView.getInstance().removeLiveBubbleView();

        stopNotificationService();
    }

    @Override
    public boolean activityOnkeyDown(int keyCode, KeyEvent event, StreamViewingParams callback) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !subsLoaded) {
            if (binding.channelEndContainer.getVisibility() == View.VISIBLE) {
                quitViewing();
                return false;
            }
            if (binding.noStreamContainer.getVisibility() != View.VISIBLE) {
                if (viewerRegistered) {
                    // When overlay permission is missing, ActivityHelper is asked to request it,
                    // and the activity stays open.
                    if (!requireOverlayPermission()) {
                        // Listeners are removed before the overlay takes the channel, so this
                        // fragment no longer reacts once its activity finishes.
                        CallReceiverHub.getInstance().removeReceiverListener(this);
                        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
                        ChannelOverlayView.getInstance().addView(channelDto, videoView.getmVideoWidth(), videoView.getmVideoHeight());
                        hostActivity.finish();
                    }
                } else {
                    ChannelViewerFragment.this.showConfirmationDialog(false);
                }
            }
        }
        return false;
    }

    @Override
    public void activityOnpause(StreamViewingParams callback) {
        // A channel still set when the host pauses starts the notification service. After
        // quitViewing channelDto is null, so no service starts.
        super.onPause();
        if (channelDto != null) {
            startNotificationService();
        }
    }

    @Override
    public void exitChannelView() {
        quitViewing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so viewModel exists when loadChannelFromArguments publishes
        // the channel.
        arguments = getArguments();
        loadChannelFromArguments();
        // Without a channel the fragment quits and skips all UI setup.
        if (channelDto == null) {
            quitViewing();
            return;
        }
        initUI();
        loadCoverImage();
        // The video area stays hidden until SDK event 1010 or the notification path shows it;
        // until then the cover is on screen.
        binding.videoContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity context) {
        // The super call of onAttach(Context) below reaches this overload when the host is an
        // Activity, and that is where hostActivity is captured.
        super.onAttach(context);
        this.hostActivity = context;
    }

    @Override
    public void onClick(@NonNull View v) {
        // The period opens the options dialog, the image opens the channel profile and subscribe
        // sends the request. Cancel zeroes the shared amount before quitting, so no chosen amount
        // outlives the session.
        switch (v.getId()) {
            case R.id.chnl_subs_period:
                showSubscriptionDialog();
                break;
            case R.id.chnl_subs_image:
                ChannelProfileActivity.startChannelProfileActivity(getActivity(), channelDto, true);
                break;
            case R.id.chnl_subs_btn:
                subscribeToChannel();
                break;
            case R.id.chnl_cancel_subs_btn:
                LiveStreamingHelper.getInstance().setLiveSubAmount(0);
                quitViewing();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.channel_stream_container, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInvisible() {
        // Tears down only when onPageSelected armed it. The flag is cleared first, so a second
        // onInvisible does nothing.
        if (invisiblePending) {
            invisiblePending = false;
            processInvisibleState();
        }
    }

    @Override
    public void onLiveStreamingNoStreamData(final long publisherId) {
        // Reports are counted only for this channel's publisher, and only while hostActivity is
        // set. The count is updated on the UI thread, where the prompt buttons reset it too.
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (channelDto != null && publisherId == channelDto.getPublisherId()) {
                            processNoStreamData();
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
                }
            });
        }
    }

    /**
     * Updates the now playing media title and type of this channel; for audio channels the
     * thumbnail of the media is shown as cover.
     */
    @Override
    public void onNowPlayingMedia(final long publisherId, final String streamId,
                                  final String imageUrl, final int videoContent) {
        try {
            // Acts only for this channel's publisher. A detached fragment has a null
            // getActivity(), and the outer catch logs that failure.
            if (channelDto != null && channelDto.getPublisherId() == publisherId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // videoContent replaces the channel type. For type 1 the image path is
                            // appended to the VOD resource base URL and shown as the cover.
                            channelDto.setNowPlayingMediaTitle(streamId);// streamId is holding title
                            channelDto.setChannelType(videoContent);
                            if (channelDto.getChannelType() == 1) {
                                channelDto.setAudioChannelThumbImgUrl(ServerUrls.getVodResServerBaseUrl() + imageUrl);
                                loadCoverImage();
                            }
                            // Publishes the updated DTO and the title together, so observers
                            // refresh both at once.
                            viewModel.setChannelDto(channelDto);
                            viewModel.setNowPlayingMedia(streamId);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(logTag, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Arms both one-shot flags: the next onVisible sets the page up and the next onInvisible
        // tears it down. The static viewing and publishing flags in LiveUtils are set as well.
        ShareHelper.debugLog(visibilityLogTag, " onPageSelected " + position);
        LiveUtils.isPublishing = true;
        LiveUtils.isViewing = true;
        pendingVisible = true;
        invisiblePending = true;
    }

    /**
     * Shows the channel end view when the publisher of this channel goes offline.
     *
     * @param publisherId Unique channel publisher identifier on server
     */
    @Override
    public void onPublisherLiveStatus(final long publisherId, int liveStatus) {
        // Only status 0 is acted on; any other status leaves the view as it is.
        if (liveStatus == 0)
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The DTO is checked on the UI thread, so a channel cleared after posting
                        // is ignored.
                        if (channelDto != null && channelDto.getPublisherId() == publisherId) {
                            resetViewState();
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
                }
            });
    }

    /**
     * Publisher not available; stops the loading animation and shows the channel end view.
     */
    @Override
    public void onPublisherNotAvailable(final long publisherId) {
        // The spinner is stopped before resetViewState shows the end view. Errors inside the UI
        // runnable are dropped without logging.
        try {
            if (channelDto != null && channelDto.getPublisherId() == publisherId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                                binding.loadingView.stopAnimation();
                                binding.loadingView.setVisibility(View.GONE);
                            }

                            resetViewState();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "onPublisherNotAvailable " + e.toString());
        }
    }

    /**
     * Updates the channel view count from the publisher status.
     *
     * @param publisherId Unique channel publisher identifier on server
     * @param viewerCount Viewer count of current channel
     */
    @Override
    public void onPublisherStatus(final long publisherId, int brl, int errorCode,
                                  int signalQuality, final int viewerCount,
                                  int startTime_hh, int startTime_mm, long startTime_ss,
                                  String codecInfo, int audioBitrate, int videoBitrate) {
        // Of all the status fields only viewerCount is used. It is stored in LiveStreamingHelper
        // so the notification path in processVisibleState can republish it.
        try {
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The DTO is checked on the UI thread, so a count arriving after a quit is
                    // ignored.
                    if (channelDto != null && publisherId == channelDto.getPublisherId()) {
                        LiveStreamingHelper.getInstance().setViewCount(viewerCount);
                        updateViewCount(viewerCount);
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Stops the loading animation and shows the channel end view
     */
    @Override
    public void onPublisherUnregister(final long publisherId, int leaveType, int version, int retrySeconds, long reason) {
        // Handled like onPublisherNotAvailable; leaveType, version, retrySeconds and reason are
        // not consulted.
        try {
            if (channelDto != null && channelDto.getPublisherId() == publisherId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ShareHelper.debugLog(logTag, "onPublisherUnregister");
                            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                                binding.loadingView.stopAnimation();
                                binding.loadingView.setVisibility(View.GONE);
                            }

                            resetViewState();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Dispatches by action id and posts every UI change to hostActivity's UI thread.
            // Exceptions thrown on this thread are logged, and a failure in one reply does not
            // affect later ones.
            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                // Subscription state of a channel
                case 2022: {
                    try {
                        // Only a successful 2022 for this channel changes the DTO: subVal 1 stamps
                        // the current time as the subscription time, subVal 2 sets it to 0 and
                        // other values change nothing. A failed reply shows its msg as a toast
                        // when one is present.
                        if (jsonObject.has(ApiKeys.success)) {
                            if (jsonObject.getBoolean(ApiKeys.success)) {
                                if (jsonObject.has("chnlId")) {
                                    hostActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fields are read inside the runnable, from the
                                            // JSONObject captured by the closure.
                                            final String channelId = jsonObject.optString("chnlId");

                                            final int subVal = jsonObject.optInt("subVal");
                                            if (channelDto != null && channelDto.getChannelId() != null && channelDto.getChannelId().length() > 0) {
                                                try {
                                                    if (channelId.equals(channelDto.getChannelId())) {
                                                        if (subVal == 2) {
                                                            channelDto.setSubscriptionTime(0);
                                                        } else if (subVal == 1) {
                                                            channelDto.setSubscriptionTime(System.currentTimeMillis());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    ShareHelper.printStackTrace(logTag, e);
                                                }
                                            }

                                        }
                                    });
                                }
                            } else {
                                if (jsonObject.has("msg")) {
                                    final String message = jsonObject.getString("msg");
                                    hostActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(App.getContext(), "" + message, Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
                }
                break;

                // Channel details with the subscription options
                case 2023: {
                    // Only a reply for the channel on screen is applied. The parsed DTO replaces
                    // channelDto on this thread, and the runnable then publishes it on the UI
                    // thread.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        final JSONObject cdto = jsonObject.getJSONObject("cdto");
                        final String channelId = cdto.optString("chnlId");

                        ShareHelper.debugLog(visibilityLogTag, "cnlId() " + channelId + " " + channelDto.getChannelId());
                        if (channelDto != null && channelDto.getChannelId().equals(channelId)) {
                            channelDto = ChannelParser.getSingleChannelDTO(cdto);
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        pushChannelDto(channelDto);
                                        ShareHelper.debugLog(visibilityLogTag, "cnlId " + channelId + " " + channelDto.getChannelId());

                                        ShareHelper.debugLog(visibilityLogTag, "cnlId -- " + channelId + " " + channelDto.getChannelId());
                                        // Options are shown only to a viewer who does not own the
                                        // channel, is not subscribed and gets a non-empty list.
                                        // Example: isSub false with two options sets subsLoaded
                                        // and fills the header with the first option.
                                        if (channelDto != null && channelDto.getChannelOwnerId() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                            if (!cdto.optBoolean("isSub")) {
                                                JSONArray subsArray = cdto.optJSONArray("subList");
                                                if (subsArray != null && subsArray.length() > 0) {
                                                    parseSubscriptionList(subsArray);
                                                    if (subsList.size() > 0) {
                                                        subsLoaded = true;
                                                    }
                                                }
                                            }
                                            // subsLoaded may still be true from an earlier reply,
                                            // and then the header is refreshed even when this
                                            // reply carried no options.
                                            if (subsLoaded)
                                                updateChannelHeader();
                                        }

                                        // register viewer here - for channel consumer
                                        ShareHelper.debugLog(visibilityLogTag, "cnlId() " + needToRegister);
                                        // Retries a registration deferred for missing stream info,
                                        // now with the server's DTO, and passes the new DTO to the
                                        // host activity's top-fragment adapter.
                                        if (needToRegister) {
                                            registerViewer2();
                                            getViewerActivity().notifyTopFragmentAdapter(channelDto);
                                        }

                                        pushChannelToViewModel();
                                        // Publishing comes before the player restart, so observers
                                        // see the DTO whose codec the player is about to use.
                                        restartAudioPlayer();

                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(logTag, e);
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed details reply ends the view, just as when the publisher goes
                        // offline.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetViewState();
                            }
                        });
                    }
                }
                break;

                // New thumbnail and title of the media now playing on the channel
                case 2034: {
                    if (jsonObject.optBoolean(ApiKeys.success)) {

                        // 2034 matches by channel owner id, not channel id, so a media update from
                        // the same owner applies to this channel.
                        ChannelMediaDTO mediaDto =
                                ChannelParser.getSingleChannelMediaDTO(jsonObject.getJSONObject("cmdto"));

                        if (channelDto != null &&
                                channelDto.getChannelOwnerId() == mediaDto.getChannelOwnerId() &&
                                channelDto != null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        channelDto.setAudioChannelThumbImgUrl(mediaDto.getMediaThumbImageUrlWithPrefix());
                                        channelDto.setNowPlayingMediaTitle(mediaDto.getMediaTitle());
                                        // Only type 1 channels show the thumbnail as the cover;
                                        // for other types the new URL and title are stored without
                                        // changing the screen.
                                        if (channelDto.getChannelType() == 1) {
                                            loadCoverImage();
                                        }
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(logTag, e);
                                    }
                                }
                            });
                        }
                    }
                }
                break;

                // Response to the subscription request
                case 2081:
                    try {
                        // Success for this channel hides the options and zeroes the amount, and
                        // shows the server's mg text or the default success string. Failure shows
                        // the failure text and restores the button to full opacity and enabled,
                        // undoing what subscribeToChannel did.
                        if (jsonObject.optBoolean(ApiKeys.success)) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The progress bar hides on any successful reply; the
                                        // remaining steps run only when the channel id matches.
                                        binding.subscriptionLayout.subsProgress.setVisibility(View.GONE);
                                        final String channelId = jsonObject.optString("chnlId");
                                        if (channelDto != null && channelId.equals(channelDto.getChannelId())) {
                                            final String message = jsonObject.optString("mg", hostActivity.getResources().getString(R.string.subscribe_sucs));
                                            ThrottledToast.show(hostActivity, message);
                                            subsLoaded = false;
                                            binding.subscriptionContainer.setVisibility(View.GONE);
                                            LiveStreamingHelper.getInstance().setLiveSubAmount(0);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String message = jsonObject.optString("mg", hostActivity.getResources().getString(R.string.subscribe_failed));
                                    binding.subscriptionLayout.subsProgress.setVisibility(View.GONE);
                                    binding.subscriptionLayout.chnlSubsBtn.setAlpha(1f);
                                    binding.subscriptionLayout.chnlSubsBtn.setEnabled(true);
                                    ThrottledToast.show(hostActivity, message);
                                }
                            });

                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onReceivingPublisherSummary(final long publisherId,
                                            int totalViewerCount,
                                            int signalQuality,
                                            int startTime_hh,
                                            int startTime_mm,
                                            int cpuUsage,
                                            int memoryUsage,
                                            int bytesSentPerSecond,
                                            int bytesReceivedPerSecond,
                                            float batteryLevel) {
        // Same flow as onPublisherStatus, using totalViewerCount; the other metrics are ignored.
        try {
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (channelDto != null && publisherId == channelDto.getPublisherId()) {
                        LiveStreamingHelper.getInstance().setViewCount(totalViewerCount);
                        updateViewCount(totalViewerCount);
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "onReceivingPublisherSummary " + e.toString());
        }
    }

    @Override
    public void onServerNotification(final String message) {
        // Only the first notification of a session opens a dialog; later ones are dropped until
        // processInvisibleState or activityOnDestroy clears the flag. The message must parse as a
        // JSON object with title, message and action, or the failure is logged and nothing is
        // shown.
        if (!serverNotified) {
            serverNotified = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(message);

                        // ok keeps viewing. closeSession and cancel quit, and downLoad calls
                        // AppUtils before quitting.
                        ChannelViewerFragment.this.showServerMessageDialog(jsonObject, new DialogHelper.SessionDialogListener() {
                            @Override
                            public void ok() {

                            }

                            @Override
                            public void closeSession() {
                                quitViewing();
                            }

                            @Override
                            public void cancel() {
                                quitViewing();
                            }

                            @Override
                            public void downLoad() {
                                AppUtils.openRingIDFromPlaystore(getActivity());
                                quitViewing();

                            }
                        });
                    } catch (Exception e) {
                        ShareHelper.errorLog(logTag, "onServerNotification " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onTopLevelAndStarViewerCountUpdate(long publisherId, int viewerCount, long viewerId,
                                                   String viewerName, String viewerImage, int viewerLevel,
                                                   int starLevel, int topLevel, int viewerType,
                                                   ArrayList<ViewerDTO> viewers,
                                                   int starCount, int topCount) {
        ShareHelper.debugLog(logTag, "onTopLevelAndStarViewerCountUpdate ");
    }

    @Override
    public void onTopLevelAndStarViewerListUpdate(long publisherId, ArrayList<ViewerDTO> viewers, int totalViewer) {
        // viewers must not be null, because its size is logged.
        ShareHelper.debugLog(logTag, "onTopLevelAndStarViewerListUpdate " + viewers.size() + " totalViewer " + totalViewer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity scope shares the instance with the host and its other fragments. It is
        // available before onActivityCreated, which loadChannelFromArguments relies on.
        viewModel = ViewModelProviders.of(getActivity()).get(ChannelStateViewModel.class);
    }

    /**
     * Viewer registration failed; shows the channel end view.
     */
    @Override
    public void onViewerRegisterFailure(final long publisherId) {
        // A failed registration for this publisher shows the end view.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareHelper.debugLog(logTag, "onViewerRegisterFailure");
                    if (channelDto != null && channelDto.getPublisherId() == publisherId) {
                        resetViewState();
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            }
        });
    }

    /**
     * Viewer registration succeeded; starts the audio player and records the view start time.
     */
    @Override
    public void onViewerRegisterSuccessful(final long publisherId, int leaveType) {
        // A detached fragment ignores the confirmation.
        if (null == hostActivity) {
            return;
        }
        try {
            if (channelDto != null) {
                if (channelDto.getPublisherId() == publisherId) {
                    if (hostActivity == null) {
                        return;
                    }

                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ShareHelper.debugLog(logTag, "onViewerRegisterSuccessful");
                                viewerRegistered = true;
                                // The player starts here with fixed parameters, and after a 2023
                                // reply restartAudioPlayer replaces it for codecs other than 3.
                                LiveMediaManager.getInstance().startPlayer(3, 44100, 12, 2, 3);
                                hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

                                // processInvisibleState later uses this start time to work out the
                                // view duration.
                                channelDto.setChannelViewStartTime(System.currentTimeMillis());
                                NetworkUsageCounter.setNoOfChannelView();
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(logTag, e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onViewerUnregister(long publisherId, long viewerId, int reason) {
        ShareHelper.debugLog(logTag, "onViewerUnregister");
    }

    @Override
    public void onViewerUnregisterConfirmation(long publisherId, String message, boolean status) {
        ShareHelper.debugLog(logTag, "onViewerUnregisterConfirmation " + publisherId);
    }

    @Override
    protected void onVisible() {

        // Removes any floating bubble, then installs this fragment as the activity's listener. A
        // host of any other type throws before any setup runs.
        ChannelOverlayView.getInstance().removeLiveBubbleView();

        if (hostActivity instanceof ChannelViewerActivityNew) {
            ((ChannelViewerActivityNew) hostActivity).setListener(this);
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement ActivityToFragmentCallback");
        }

        // The first appearance sets up without a selection; later ones need onPageSelected to have
        // armed pendingVisible.
        if (!hasBeenVisible) {
            hasBeenVisible = true;
            processVisibleState();
        } else if (pendingVisible) {
            pendingVisible = false;
            processVisibleState();
        }

        // isFromNotification is cleared only after processVisibleState has read it, so only the
        // first setup after a notification takes the shortcut.
        stopNotificationService();
        LiveUtils.isFromNotification = false;

    }

    protected void processNoStreamData() {
        noStreamCount++;
        // The prompt appears on exactly the sixth report. Further reports (7, 8, and so on) do
        // nothing until a reset brings the count back to 0. Wait hides the prompt and starts
        // counting again, and exit quits.
        if (noStreamCount == 6) {
            if (binding.noStreamContainer.getVisibility() != View.VISIBLE) {
                binding.noStreamContainer.setVisibility(View.VISIBLE);
                binding.noStreamLayout.waitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noStreamCount = 0;
                        binding.noStreamContainer.setVisibility(View.GONE);
                    }
                });
                binding.noStreamLayout.exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noStreamCount = 0;
                        quitViewing();
                    }
                });
            }
        }
    }

    @Override
    public void receiverCallBack(int event) {
        // Incoming call events end the viewing
        if (event == 11 || event == 420) {
            quitViewing();
        }
        // Every event is logged, including those that quit.
        ShareHelper.errorLog(logTag, "event-->" + event);
    }

    protected boolean requireOverlayPermission() {
        // Returns true when permission is still missing, after asking ActivityHelper to request
        // it; callers go on only when it is false.
        boolean needToAsk = ActivityHelper.requireOverlayPermission(hostActivity);
        if (needToAsk) {
            ActivityHelper.enableOverlayPermission(logTag, hostActivity);
        }
        return needToAsk;
    }

    @Override
    public void sdkEventCallBack(int event) {
        // 1010 swaps the cover for the video area and stops the loading animation. 1011 only stops
        // the animation. 106 hides the no-stream prompt and resets its count. Other events are
        // ignored.
        switch (event) {
            case 1010:
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            binding.coverImage.setVisibility(View.GONE);

                            if (binding.videoContainer.getVisibility() == View.GONE) {
                                binding.videoContainer.setVisibility(View.VISIBLE);
                            }

                            // The animation is stopped whatever its visibility; only hiding it
                            // depends on its state.
                            binding.loadingView.stopAnimation();
                            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                                binding.loadingView.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            ShareHelper.printStackTrace(logTag, e);
                        }
                    }
                });
                break;
            case 1011: {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.loadingView.stopAnimation();
                        if (binding.loadingView.getVisibility() == View.VISIBLE) {
                            binding.loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            break;
            case 106: {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.noStreamContainer.setVisibility(View.GONE);
                        noStreamCount = 0;
                    }
                });
                break;
            }
        }
    }

    protected void showConfirmationDialog(boolean silentDisconnection) {

        // Non-cancelable, so the user must choose: confirm quits and cancel keeps viewing.
        AlertDialog.Builder builer = new AlertDialog.Builder(getContext());
        builer.setMessage(getResources().getString(R.string.chnl_exit_msg))
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitViewing();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void showServerMessageDialog(JSONObject jsonObject, final DialogHelper.SessionDialogListener listener) {

        try {
            // Missing keys yield an empty title and message and action 0.
            String title = jsonObject.optString("title");
            String message = jsonObject.optString("message");
            final int action = jsonObject.optInt("action");

            // Activity state is checked both before building and before showing, and any failure
            // is swallowed without logging.
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builer = new AlertDialog.Builder(getContext());
                builer.setTitle(title);
                builer.setMessage(message);
                // Action 0 gives a single OK button, which calls ok(). Action 1 offers download or
                // cancel, and action 2 offers download or later, where later calls ok().
                if (action == 0) {
                    builer.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.ok();
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (action == 1) {
                    builer.setPositiveButton(getResources().getString(R.string.download_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.downLoad();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.cancel();
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (action == 2) {
                    builer.setPositiveButton(getResources().getString(R.string.download_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.downLoad();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.ok();
                            }
                            dialog.dismiss();
                        }
                    });
                }

                AlertDialog dialog = builer.create();
                dialog.setCancelable(false);

                if (!getActivity().isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void unRegister() {
        ShareHelper.debugLog(visibilityLogTag, "viewerUnregistered");
        // With no channel the SDK is asked to unregister publisher 0. resetViewState and
        // processInvisibleState call this.
        VoiceSdkHelper.viewerUnregister(channelDto == null ? 0 : channelDto.getPublisherId(), 3);
    }

    @Override
    public void onAttach(Context context) {
        // The super call passes control to onAttach(Activity) above when the host is an Activity.
        super.onAttach(context);
    }

    /**
     * The methods from here to the end satisfy the implemented interfaces and do nothing for a
     * channel viewer.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void insetSize(int width, int height) {

    }

    @Override
    public void notifyClientMethodWithAudioAlarm(int requestType, int[] data, int dataLength) {

    }

    @Override
    public void onActionFailed(long actionId, int type, String failReason) {

    }

    @Override
    public void onCallChargeForLiveCall(long fromUser, long roomId, int chargeVal) {

    }

    @Override
    public void onGeneralEncryptedPacket(long fromUser, String packetData) {

    }

    @Override
    public void onIncomingLiveCall(long roomId, long fromUserId, int event, String friendName, String imgUrl) {

    }

    @Override
    public void onInviteFromAdmin(long adminId, long roomId, int adminSub, String publisherName,
                                  String adminName, long adminId1, String roomName,
                                  String detailsUrl, int iconId) {

    }

    @Override
    public void onLiveCallConnectedStatus(long publisherId, long callerId, int eventCode, String callerName,
                                          String callerImage, int callStatus, long callId, int liveCallType) {

    }

    @Override
    public void onLiveCoinGift(long publisherId, long senderId, String senderName, String senderImage,
                               int giftId, int quantity, int coinAmount, final long count, String giftUrl,
                               float price, int comboCount, boolean isCombo) {

    }

    @Override
    public void onLiveGift(long groupId, long toId, String senderName, String giftName,
                           int giftId, int quantity, final long point,
                           String giftUrl, int bundleId, int flag, boolean isCombo) {

    }

    @Override
    public void onLiveInfoMessage(long publisherId, long senderId, String presenterName,
                                  int newCount, int likeCount, int followerCount,
                                  String subsType, int liveMediaType) {

    }

    @Override
    public void onLiveViewerBlocked(long publisherId, long viewerId, String msg, final String title, int countDown,
                                    int blockType, long blockTime, String viewerName) {

    }

    @Override
    public void onLocalDataReceived(int dataType, Object rawData) {

    }

    @Override
    public void onMediaStreamDataPlayTime(String streamId, long viewerCount) {

    }

    /**
     * Scroll state is not used; page setup is driven only by onPageSelected.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPopUpInfoResponse(long publisherId, int publisherOnlineStatus,
                                    String publisherMusicName) {

    }

    @Override
    public void onPublisherAdminListUpdate(long publisherId, ArrayList<ViewerDTO> dto, boolean added) {

    }

    @Override
    public void onViewerVoteToPublisher(long publisherId, long viewerId, String viewerName, String viewerImage,
                                        int eventCode, int voteType, int voteCount, int upVotes, int downVotes) {

    }
}
