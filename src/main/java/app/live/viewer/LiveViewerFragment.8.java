package app.live.viewer;

import android.media.AudioManager;
import android.view.View;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ViewerDTO;

import app.imaging.request.ImagePriority;
import app.ui.common.ImageLoader;
import app.gift.LiveActivityListener;
import live.audio.LiveMediaManager;
import app.friends.UserHelper;

import java.util.ArrayList;
import org.json.JSONObject;

public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {

    @Override
    public void sdkEventCallBack(int eventCode) {
        // Events are ignored while either the host activity or the lifecycle activity is null, so
        // none of the view or resource work below runs on a detached fragment.
        if (hostActivity != null && getLifecycleActivity() != null) {
            switch (eventCode) {

                case 1010:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoader();
                            if (liveVideoContainer.getVisibility() != View.VISIBLE) {
                                liveVideoContainer.setVisibility(View.VISIBLE);
                            }
                            // Landscape video: hide the background view
                            if (getVideoViewAspectRatio() > 1.0F) {
                                videoBackgroundView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    break;
                case 1011:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoader();
                        }
                    });
                    break;

                case 106:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            noDataDialogHolderLayout.setVisibility(View.GONE);
                            pageState = 0;
                            isTopPanelShown = false;
                            // The dialog flag is cleared only when a dialog was actually showing.
                            // The page state and top panel flag are reset in every case.
                            if (commonAlertDialog != null && commonAlertDialog.isShowing()) {
                                isDialogShowing = false;
                                commonAlertDialog.dismiss();
                            }
                        }
                    });
                    break;

                case 135:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showunavailableDialog(3, getResources().getString(R.string.video_not_available));
                        }
                    });
                    break;
                case 134:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveStreamingHelper.getInstance().setRecordedVideoState(1);
                            // A seek is done only when an earlier stop asked for re-registration.
                            // The width is reset to 0 and the flag is cleared afterwards, so a
                            // later start event does not seek again.
                            if (LiveStreamingHelper.getInstance().isNeedToReregistreLiveVideo()) {
                                VoiceSdkHelper.mediaStreamSeek(publisherVideoWidth);
                                publisherVideoWidth = 0;
                                LiveStreamingHelper.getInstance().setNeedToReregistreLiveVideo(false);
                            }
                            LiveMediaManager.getInstance().startPlayer(3, 8000, 4, 2, LiveStreamingHelper.getInstance().getCodec());
                            // While this activity is in the foreground, the hardware volume keys
                            // adjust the music stream.
                            hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            isChatVisible = true;
                            liveVideoSeekbar.setEnabled(true);
                        }
                    });
                    break;
                case 140:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveStreamingHelper.getInstance().setRecordedVideoState(3);
                            setPanelMode(0);
                        }
                    });
                    break;

                case 95:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveChatController.sendSpecialChatWithoutName(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getUtId(), getResources().getString(R.string.live_interrupt_msg), 1);
                        }
                    });
                    break;
                case 96:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveChatController.sendSpecialChatWithoutName(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getUtId(), getResources().getString(R.string.live_interrupt_over_msg), 1);
                        }
                    });
                    break;

                case 141:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveStreamingHelper.getInstance().setRecordedVideoState(3);
                            // The video has to be registered again before it is played next time
                            LiveStreamingHelper.getInstance().setNeedToReregistreLiveVideo(true);
                        }
                    });
                    break;

                case 93:
                    // The call-connected chat message goes out once per call. The flag is set
                    // right after sending and is cleared only by the end-call handling, which is
                    // also the only place that sends the matching call-ended message.
                    if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                    }
                    processCallAnswerWithVideo();
                    break;
                case 89:
                    if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                    }
                    // Only media type 1 takes the voice path. Any other value, including the 0
                    // stored when a call ends, takes the video path.
                    if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 1) {
                        processCallAnswerWithVoice();
                    } else
                        processCallAnswerWithVideo();
                    break;
                case 86:
                    if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                    }
                    processCallAnswerWithVoice();
                    break;
                case 87:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveOutgoingLayoutContainer.setVisibility(View.GONE);
                        }
                    });
                    break;

                // Both end events share one path. The call-ended message is sent only if a
                // connected message was sent earlier, so a second end event sends nothing. The
                // media type is reset to 0 in every case.
                case 88:
                case 90:
                    if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallEnded(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(false);
                    }
                    LiveStreamingHelper.getInstance().setLiveCallMediaType(0);
                    processByeOrDisconnedtedForViewer();
                    break;

                case 103:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveIncomingCallDialog();
                        }
                    });
                    break;
                case 118:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
                                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                            }
                            Toast.makeText(hostActivity, getResources().getString(R.string.publisher_in_call), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;

                case 85:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callingStateTxt.setText(getResources().getString(R.string.ringing));
                        }
                    });
                    break;

                // These five events are handled the same way: an outgoing-call layout that is
                // still shown is hidden first, and then the incoming call dialog is shown.
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
                                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                            }
                            liveIncomingCallDialog();
                        }
                    });
                    break;
                case 120:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The call is ended before the balance notice, whether or not the
                            // notice is shown. The notice is skipped while another dialog is
                            // flagged as showing, and both of its buttons do nothing.
                            endLiveCallFromViewer();
                            if (!isDialogShowing) {
                                String msg = getResources().getString(R.string.live_call_insufficient_balance);
                                String ok = getResources().getString(R.string.ok);
                                commonDialog(null, msg, null, ok, new DialogHelper.OkCancelListener() {
                                    @Override
                                    public void ok() {

                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void unRegister() {
    }


    /**
     * Level and star count are read once, before the switch. Types 1, 2 and 3 send the value 3
     * with a platform name, and type 4 sends 2 with the profile image path. Any other type sends
     * nothing.
     */
    @Override
    public void shareSocialMedia(int type) {
        int starCount = LiveStreamingHelper.getInstance().getStarCount();
        int level = LiveStreamingHelper.getInstance().getLevel();
        switch (type) {
            case 1:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "Facebook", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 3:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "Twitter", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 2:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "ringID", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 4:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 2, profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerType());
                break;
        }
    }

    @Override
    public void switchAudioVideo(boolean becomeAudio) {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void startLive() {

    }

    @Override
    public void activityOnDestroy() {

    }

    @Override
    public void facebookShare(boolean isChecked) {

    }

    @Override
    public void switchAccount(Profile profile) {

    }

    /**
     * Nothing happens when the OTP check returns 1 or 2. When a live call is already connected
     * with this user, only a toast is shown and no call is started.
     */
    @Override
    public void startLiveCall(long userTId, String callerName, String callerImageUrl, int mediaType, int callFrom) {
        int checkAccountType = LiveUtils.checkOTPVerification(getLifecycleActivity());
        if (checkAccountType != 2 && checkAccountType != 1) {
            if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                // The media type is stored before the call starts because the connection handling
                // reads it to choose between the voice and video answer paths.
                LiveStreamingHelper.getInstance().setLiveCallMediaType(mediaType);
                VoiceSdkHelper.startLiveCall(userTId, mediaType, UserHelper.getInstance(App.getContext()).getOwnerFullName(), UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), callFrom);
                liveOutgoingLayoutContainer.setVisibility(View.VISIBLE);
                // The caller id comes from the argument. The callee id, name and image come from
                // this fragment's profile.
                LiveStreamingHelper.getInstance().setLiveCallUtID(userTId);
                LiveStreamingHelper.getInstance().setLiveCalleeUtID(profile.getUserTableId());
                LiveStreamingHelper.getInstance().setLiveCalleeName(profile.getFullName());
                LiveStreamingHelper.getInstance().setLiveCalleImageurl(profile.getImagePathWithOutPrefix());
                callerNameTxt.setText(callerName);
                // The URL is trimmed and only spaces are encoded, so " a b.jpg " becomes
                // "a%20b.jpg". A null callerImageUrl would fail here.
                ImageLoader.loadCircleThumpImage(callerImageUrl.trim().replaceAll(" ", "%20"), calleeImage, ImagePriority.NORMAL);
                // An incoming call dialog is dismissed once the outgoing call starts, but only
                // while it is attached.
                if (callDialog != null && callDialog.isAdded()) {
                    callDialog.dismiss();
                }
            } else {
                String msg = hostActivity.getResources().getString(R.string.call_engage_notice);
                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void stopLiveView(long pubUtid) {
        quitViewing();
    }

    @Override
    public void subscribeSuccessfully() {
        // The paused flag is cleared before the coin information is updated and the viewer
        // contribution is sent.
        isPaused = false;
        updateCoinInformation(7);
        sendViewerContribution();
    }

    @Override
    public void onPublisherAdminListUpdate(long publisherUtid, ArrayList<ViewerDTO> viewers, boolean isAdmin) {

    }

    @Override
    public void onViewerUnregisterConfirmation(long channelId, String channelName, boolean isPublisher) {

    }

    @Override
    public void exitChannelView() {

    }

    @Override
    public void onLocalDataReceived(int type, Object object) {

    }

    @Override
    public void begin(JSONObject jsonObject) {

    }
}
