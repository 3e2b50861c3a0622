/*
 * Runs the publisher side of a live broadcast: it shows a camera preview and category picker, asks
 * the server for stream data, registers with the streaming SDK, and then tells the server the
 * stream has started. Control passes through `begin` or `startLive`, then `sendInitiateLive`.
 * Action 2000 sets `streamDataReady`, which `streamDataPoller` waits on before calling
 * `registerPublisher`. SDK event 67 sets `recorderStarted`, which `sessionStartPoller` waits on
 * before calling `sendStartLiveStream`. Action 2001 sets `registered` and fills the shared
 * `LiveStreamingHelper` singleton, and a 30 s timeout shows a failure dialog if that reply never
 * comes. Once live, SDK callbacks and server packets update chat, gifts, viewers, coins and
 * co-host calls, and each UI change is posted with `runOnUiThread`.
 */
package app.live.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.livechat.LiveChatMessage;
import com.lantazo.live.services.model.LiveEventDTO;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveInfoMessageDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.CountDownHelper;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ServerAndClientKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.ViewerDTO;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.request.WalletRequests;

import app.chat.ChatUtils;
import app.chat.ChatManager;
import app.friends.UserHelper;
import app.gift.ConfirmListener;
import app.gift.LiveActivityListener;
import app.live.ambassador.LiveAmbassadorDialog;
import app.live.ambassador.LiveUserDetailsDialog;
import app.live.ambassador.TopViewersAndContributorDialog;
import app.live.modes.ScreenOrientation;
import app.live.modes.ViewerRank;
import app.live.render.ImageRenderView;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import actions.PacketQueueProcessor;
import live.audio.LiveMediaManager;
import app.ui.common.ImageLoader;
import app.live.bubble.LiveStreamViewFragment.ParticipantRole;
import app.ui.common.NumberFormatter;

import com.bumptech.glide.Priority;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher screen. It is driven by lifecycle callbacks relayed from `LivePublisherActivity`
 * (registered in `onAttach`), by streaming SDK callbacks from `VoiceCallEventHandler`, and by
 * server packets from `PacketQueueProcessor`. All live session data is read from and written to
 * the `LiveStreamingHelper` singleton rather than kept in this fragment.
 */
public class LivePublisherFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener, CountDownHelper.CountDownListener {
    /**
     * Profile dialog for the current co-host caller. It is kept so that a second tap while it is
     * still added returns early instead of stacking another copy.
     */
    private LiveUserDetailsDialog callerDetailsDialog;
    /**
     * Session flags, all false at start. `isInsetApplied` makes `insetSize` resize only once.
     * `isSuccess` is overwritten by each server reply that is handled. `liveStarted` decides
     * whether pausing starts the live notification service. `recorderStarted` is set by SDK event
     * 67 and gates both `sessionStartPoller` and the back-key confirmation. `registered` is set by
     * a successful 2001 reply. `serverNotificationShown` limits the server notice to one dialog.
     * `streamDataReady` is set by a successful 2000 reply.
     */
    private boolean isInsetApplied, isSuccess, liveStarted, recorderStarted, registered, serverNotificationShown, streamDataReady;


    /**
     * Log tag passed to every `ShareHelper` log call in this fragment.
     */
    private static String TAG = "LivePublisherFragment";

    /**
     * Dialog opened from the streamer or pulse view, kept so that repeated taps while it is added
     * do nothing.
     */
    private LiveUserDetailsDialog publisherDetailsDialog;

    /**
     * JSON handed to `begin`. It is forwarded unchanged as the last argument of every start-stream
     * request.
     */
    private JSONObject streamInfoJson;

    /**
     * Last info text built in onLiveInfoMessage.
     */
    String shareMessage;

    /**
     * Set only when a 2001 reply fails with rc 85, so that branch re-sends the initiate and start
     * requests at most once per fragment.
     */
    private boolean streamRequested = false;
    /**
     * Posts `streamDataPoller`. The no-argument `Handler` constructor binds it to the Looper of
     * the thread that built the fragment.
     */
    private Handler streamDataHandler = new Handler();
    /**
     * Posts `registrationTimeout`. `startPublishing` replaces it before any timeout is posted, so
     * later posts and removals all use that new instance.
     */
    private Handler timeoutHandler = new Handler();


    /**
     * Required by an implemented interface; a publisher does nothing on this event.
     */
    @Override
    public void subscribeSuccessfully() {

    }

    /**
     * Stores the four wallet values in the helper and then reads them back to fill the coin
     * labels. The labels therefore show whatever the helper holds after the setters run. Gold
     * coins are formatted through the `gold_coin_format` string, for example 12.5 passed as the
     * single format argument.
     */
    private void updateCoinCounts(int myCoin, int giftCoin, int totalCoin, double goldTotalCoinDouble) {
        LiveStreamingHelper.getInstance().setViewerCoinCount(totalCoin);
        LiveStreamingHelper.getInstance().setGiftCoin(giftCoin);
        LiveStreamingHelper.getInstance().setAvailableCoin(myCoin);
        LiveStreamingHelper.getInstance().setViewerGoldCoin(goldTotalCoinDouble);
        liveMyCoinText.setText(LiveStreamingHelper.getInstance().getAvailableCoin() + "");
        liveMyGiftCoinText.setText(LiveStreamingHelper.getInstance().getGiftCoin() + "");
        liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format, LiveStreamingHelper.getInstance().getViewerGoldCoin()));
    }

    /**
     * Client packet id returned by the last chat-access toggle request. A 1999 reply changes chat
     * access only when its packet id equals this value, ignoring case. An empty value matches no
     * real reply.
     */
    private String chatRequestPacketId = "";


    /**
     * Fires 30 s after a registration attempt. If another dialog is already up it does nothing. If
     * no successful 2001 reply has arrived yet, it offers a Close dialog that ends the broadcast.
     * If registration has succeeded and the media type is 2, it hides the interruption text. Any
     * exception is logged rather than thrown, because this runs from a `Handler` post.
     */
    private Runnable registrationTimeout = new Runnable() {
        @Override
        public void run() {
            try {
                // Avoids stacking the failure dialog over another dialog the base class reports as
                // showing.
                if (isDialogShowing) {
                    return;
                }

                if (!registered) {
                    String message = getResources().getString(R.string.registration_fail_msg);
                    String positiveBtnText = getResources().getString(R.string.close);
                    commonDialog(null, message, positiveBtnText, null, new DialogHelper.OkCancelListener() {
                        @Override
                        public void ok() {
                            // `sessionStartPoller` re-posts itself every second while the recorder
                            // has not started. It must be removed before quitting or it would keep
                            // running.
                            sessionStartHandler.removeCallbacks(sessionStartPoller);
                            quiitBroadcasting();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else if (LiveStreamingHelper.getInstance().getLiveMediaType() == 2) {
                    interruptTextView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Logged only. A failure here must not crash the posted runnable.
                ShareHelper.printStackTrace(TAG, ex);
            }
        }
    };

    /**
     * Polls once a second until a successful 2000 reply sets `streamDataReady`. It then registers
     * with the SDK, starts `sessionStartPoller` 1 s later, and arms the 30 s timeout. Example: if
     * the 2000 reply lands 2.5 s after `begin` posts this, checks run at 1 s, 2 s and 3 s, and
     * registration happens at about 3 s. After registering, the poller stops re-posting.
     */
    Runnable streamDataPoller = new Runnable() {
        @Override
        public void run() {

            if (!streamDataReady) {
                // Re-posts itself. Only `activityOnDestroy` removes a pending run before the data
                // arrives.
                streamDataHandler.postDelayed(this, 1 * 1000);
            } else {
                // Must run before the start-stream request. It passes the stream server address
                // that the 2000 reply stored in the helper.
                registerPublisher();
                sessionStartHandler.postDelayed(sessionStartPoller, 1000);
                startRegistrationTimeout();

            }
        }
    };


    /**
     * Posts `sessionStartPoller`. It uses the same constructing-thread Looper as the other
     * handlers.
     */
    Handler sessionStartHandler = new Handler();

    /**
     * Checks every second whether SDK event 67 has set `recorderStarted`. Once it has, the poller
     * sends the start-stream request exactly once and stops re-posting.
     */
    Runnable sessionStartPoller = new Runnable() {
        @Override
        public void run() {
            if (!recorderStarted) {
                sessionStartHandler.postDelayed(this, 1 * 1000);
            } else {
                // The server's 2001 reply to this request is what finally marks the session
                // `registered`.
                sendStartLiveStream();

            }
        }
    };

	/**
	 * Whatever the arguments, the confirmation ends the publisher screen. `finish` is posted to
	 * the UI thread because this callback can arrive off it.
	 */
	@Override
	public void onViewerUnregisterConfirmation(long callerUtid, String callerRingid, boolean isValid) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hostActivity.finish();
            }
        });
	}

    /**
     * Builds the fragment with the page id stored under the `page_utid` argument key.
     */
    public static LivePublisherFragment newInstance(long pageProfileId) {
        Bundle args = new Bundle();
        args.putLong("page_utid", pageProfileId);

        LivePublisherFragment fragment = new LivePublisherFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Swaps a child fragment into `fragment_container`. It is used for the category picker.
     * `disallowAddToBackStack` means the back key goes to `activityOnkeyDown` instead of popping
     * this transaction. Any exception, such as committing after state is saved, is logged under
     * the given tag.
     */
    private void replaceFragment(Fragment fragment, String tag, int animIn, int animOut) {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(animIn, animOut).
                    replace(R.id.fragment_container, fragment, tag).disallowAddToBackStack().commit();
        } catch (Exception ex) {
            ShareHelper.printStackTrace(tag, ex);
        }
    }

    /**
     * Plays the press animation on the lottery icon, then shows the ambassador dialog unless one
     * is already added. This keeps double taps from opening two copies.
     */
    private void showAmbassadorDialog() {
        pressAnimationOnView(footerLotteryIconHolder);
        if (giftHelper != null && giftHelper.isAdded()) {
            return;
        }
        giftHelper = LiveAmbassadorDialog.newInstance();
        giftHelper.show(hostActivity.getFragmentManager(), "AmbassadorDialog");
    }

    /**
     * Turns a product-event JSON string into a chat item. Keys used: `eTyp` (event type), `utId`,
     * `fn` (name), `prIm` (image), `lbl` (level), `star`, `prodPrc`, the `MarketUtils` product id
     * key, `prodImg` and `prodNm`. Missing keys become 0 or an empty string through the `opt`
     * calls. Gift id and viewer type are not set here, so the DTO passes on whatever those fields
     * hold by default. Empty input adds nothing, and malformed JSON is logged.
     */
    private void parseProductMessage(String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                JSONObject msgObj = new JSONObject(msg);
                int eType = msgObj.optInt("eTyp");
                long utId = msgObj.optLong("utId");

                LiveInfoMessageDto liveInfoDto = new LiveInfoMessageDto();
                liveInfoDto.setUtid(utId);
                liveInfoDto.setFullName(msgObj.optString("fn") + "");
                liveInfoDto.setProfileImage(msgObj.optString("prIm") + "");
                liveInfoDto.setLevel(msgObj.optInt("lbl"));
                liveInfoDto.setStar(msgObj.optInt("star"));
                liveInfoDto.seteType(eType);
                liveInfoDto.setProductPrice(msgObj.optString("prodPrc") + "");
                liveInfoDto.setProductSku(msgObj.optString(MarketUtils.productIdKey) + "");
                liveInfoDto.setProductImageUrl(msgObj.optString("prodImg") + "");
                liveInfoDto.setGiftName(msgObj.optString("prodNm") + "");

                // The event type goes first, so the chat controller can choose how to render the
                // product item, for example 44 for an order or 46 for a sale reply as built later
                // in this class.
                liveChatController.productTypeMsgItem(liveInfoDto.geteType(), liveInfoDto.getFullName(), liveInfoDto.getUtid(), liveInfoDto.getGiftName(), liveInfoDto.getGiftId(),
                        liveInfoDto.getProductImageUrl(), liveInfoDto.getProfileImage(), liveInfoDto.getStar(), liveInfoDto.getLevel(), liveInfoDto.getViewerType(),
                        liveInfoDto.getProductSku(), liveInfoDto.getProductPrice());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Same parsing and key set as `parseProductMessage`. The result goes to `sendRingbitItem`,
     * which takes no event type, so `eTyp` is read but not forwarded.
     */
    private void parseRingbitMessage(String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                JSONObject msgObj = new JSONObject(msg);
                int eType = msgObj.optInt("eTyp");
                long utId = msgObj.optLong("utId");

                LiveInfoMessageDto liveInfoDto = new LiveInfoMessageDto();
                liveInfoDto.setUtid(utId);
                liveInfoDto.setFullName(msgObj.optString("fn") + "");
                liveInfoDto.setProfileImage(msgObj.optString("prIm") + "");
                liveInfoDto.setLevel(msgObj.optInt("lbl"));
                liveInfoDto.setStar(msgObj.optInt("star"));
                liveInfoDto.seteType(eType);
                liveInfoDto.setProductPrice(msgObj.optString("prodPrc") + "");
                liveInfoDto.setProductSku(msgObj.optString(MarketUtils.productIdKey) + "");
                liveInfoDto.setProductImageUrl(msgObj.optString("prodImg") + "");
                liveInfoDto.setGiftName(msgObj.optString("prodNm") + "");

                liveChatController.sendRingbitItem(liveInfoDto.getFullName(), liveInfoDto.getUtid(), liveInfoDto.getGiftName(), liveInfoDto.getGiftId(),
                        liveInfoDto.getProductImageUrl(), liveInfoDto.getProfileImage(), liveInfoDto.getStar(), liveInfoDto.getLevel(), liveInfoDto.getViewerType(),
                        liveInfoDto.getProductSku(), liveInfoDto.getProductPrice());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Created on first use by `getCountDownTimer`, then reused for every countdown in this
     * fragment.
     */
    private CountDownHelper countDownTimer;

    /**
     * Lazily builds the countdown over `animationText` with the value 3. Callers set this fragment
     * as its listener before starting it, so `onCountDownEnd` runs when it finishes.
     */
    private CountDownHelper getCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownHelper(animationText, 3);
        }

        return countDownTimer;
    }

    /**
     * First setup step, run from `onActivityReady`. It resets the helper and the visible-viewer
     * ids. If a channel is already running it shows a toast and finishes before registering any
     * callback. Otherwise it registers the SDK and packet listeners, marks this user as publisher,
     * and fills in the profile. Header and footer stay hidden until the countdown ends. Finally it
     * starts the camera preview and shows the category picker, from which `startLive` is called.
     */
    private void startPublishing() {
        // Clears state left in the singleton by an earlier session, so values from a previous
        // stream do not leak into this one.
        LiveStreamingHelper.getInstance().destroy(5);
        LiveUtils.visibleRoomIds.clear();

        // A running channel and a publisher session cannot share the media engine, so the screen
        // closes at once.
        if (LiveStreamingHelper.getInstance().isChannelRunning()) {
            Toast.makeText(App.getContext(), hostActivity.getResources().getString(R.string.engage_notice_for_channel), Toast.LENGTH_SHORT).show();
            hostActivity.finish();
            return;
        }
        registerLiveCallbacks();
        // Later callbacks read this flag from the helper to tell publisher-side behaviour from
        // viewer-side behaviour.
        LiveStreamingHelper.getInstance().setIam_Publisher(true);
        updatePublisherInfo();


        LiveUtils.unlockScreen(getActivity());
        liveStreamingHeader.setVisibility(View.GONE);
        footerViewHolder.setVisibility(View.GONE);

        startCameraPreview();
        // Shown with no animation; `begin` and `startLive` remove it by its class-name tag.
        replaceFragment(LiveCategoryFragment.newInstance(profile), LiveCategoryFragment.class.getName(), 0, 0);
        timeoutHandler = new Handler();
        liveLike.setEnabled(true);
        liveLike.setImage(2131232378);
        // Lays out the top and bottom panels for the ready state, using the SDK's current video
        // split setting.
        resizeTopAndBottomPanel(ScreenOrientation.ON_READY, CallProperty.getInstance().getLiveCallVideoSplitStatus());
        registerScreenOnOff();
        registerBroadCastReceiver();


    }

    /**
     * Registers this device as the stream's publisher with the SDK. It uses the server address
     * from the 2000 reply, so it runs only after `streamDataReady` is set. The tariff goes into
     * one of two slots depending on currency. Currency 1 with amount 12.7 sends 12 in the int slot
     * and 0.0 in the last slot. Currency 2 with amount 1.5 sends 0 in the int slot and 1.5 in the
     * last slot. Any other currency sends zero in both. The vote count is cast to int.
     */
    private void registerPublisher() {

        LiveStreamingHelper liveStreamingHelper = LiveStreamingHelper.getInstance();
        VoiceSdkHelper.publisherRegister(liveStreamingHelper.getStreamingServerIp(), liveStreamingHelper.getStreamingServerPort(),
                ServerUrls.getAuthServerIp(), ServerUrls.getComPort(), ServerUrls.getSessionId(), liveStreamingHelper.getStreamId(),
                LiveStreamingHelper.getInstance().getLiveMediaType(), 8,
                (LiveStreamingHelper.getInstance().getTarrifCurrency() == 1) ? (int) LiveStreamingHelper.getInstance().getTarrifAmount() : 0,
                (int) LiveStreamingHelper.getInstance().getVoteCount(),
                UserHelper.getInstance(App.getContext()).getOwnerUserTableId(), LiveStreamingHelper.getInstance().getCodec(),
                (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) ? (LiveStreamingHelper.getInstance().getTarrifAmount()) : 0.0);

    }

    /**
     * Removes a child fragment by tag if it exists. A missing tag is a no-op, and exceptions are
     * logged under the tag.
     */
    private void removeFragmentByTag(String tag) {
        try {
            Fragment liveCateFragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (liveCateFragment != null) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction().remove(liveCateFragment).commit();
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(tag, ex);
        }
    }

    /**
     * Sends the start-stream request once the recorder runs. When `userRoleId` is above 0 it uses
     * the overload that carries the role id; otherwise it uses the one without. Profile type 10 is
     * passed as the literal 10 and any other type as-is, so both inner branches send the same
     * value. A wallet info request follows every start request.
     */
    private void sendStartLiveStream() {
        LiveStreamingHelper helper = LiveStreamingHelper.getInstance();
        if (userRoleId > 0) {
            if (profile.getProfileType() == 10) {
                LiveStreamRequests.sendStartLiveStreamRequest(helper.getStreamId(), helper.getTitle(),
                        helper.getLon(), helper.getLat(), helper.isGiftEnable(),
                        helper.isChatEnable(), userRoleId, 10, streamInfoJson);
            } else {
                LiveStreamRequests.sendStartLiveStreamRequest(helper.getStreamId(), helper.getTitle(),
                        helper.getLon(), helper.getLat(), helper.isGiftEnable(),
                        helper.isChatEnable(), userRoleId, profile.getProfileType(), streamInfoJson);
            }
        } else {
            if (profile.getProfileType() == 10) {
                LiveStreamRequests.sendStartLiveStreamRequest(helper.getStreamId(), helper.getTitle(),
                        helper.getLon(), helper.getLat(), helper.isGiftEnable(),
                        helper.isChatEnable(), 10, streamInfoJson);
            } else {
                LiveStreamRequests.sendStartLiveStreamRequest(helper.getStreamId(), helper.getTitle(),
                        helper.getLon(), helper.getLat(), helper.isGiftEnable(),
                        helper.isChatEnable(), profile.getProfileType(), streamInfoJson);
            }
        }

        WalletRequests.sendWalletInfoRequest();
    }

    /**
     * Asks the server for stream data. The successful 2000 reply sets `streamDataReady`. The role
     * id is sent only for a positive `userRoleId`.
     */
    private void sendInitiateLive() {
        if (userRoleId > 0) {
            LiveStreamRequests.sendInitiateLiveStream(userRoleId);
        } else {
            LiveStreamRequests.sendInitiateLiveStream();
        }
    }

    /**
     * Subscribes this fragment to the server actions listed in the inherited `actionCodes`, which
     * arrive in `onReceivedMessage`. It also subscribes to SDK live and info callbacks, then marks
     * the session as running in the helper. It must run before any request whose reply is handled
     * here.
     */
    private void registerLiveCallbacks() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);


        VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(this);
        LiveStreamingHelper.getInstance().setLiveSessionRunning(true);

    }

    /**
     * Initializes the SDK for the current profile and copies that profile into the helper. The
     * trimmed ellipsized name serves as both publisher name and stream title. A null image path
     * becomes an empty string. Spaces in the path are escaped before loading, so "a b.jpg" becomes
     * "a%20b.jpg". The same image fills the round avatar and the blurred background.
     */
    private void updatePublisherInfo() {
        com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk(profile.getUserTableId());
        LiveStreamingHelper.getInstance().setPublisherName(profile.getEllipsizedName().toString().trim());
        LiveStreamingHelper.getInstance().setRingID(profile.getUserIdentity());
        LiveStreamingHelper.getInstance().setTitle(profile.getEllipsizedName().toString().trim());
        LiveStreamingHelper.getInstance().setProfileImgUrl((profile.getImagePathWithOutPrefix() == null) ? "" : profile.getImagePathWithOutPrefix());
        livePublisherName.setText(LiveStreamingHelper.getInstance().getPublisherName());
        String imgUrl = "";
        // Guards the trim and replace against a null or empty URL. In that case the image loaders
        // receive an empty string.
        if (LiveStreamingHelper.getInstance().getProfileImgUrl() != null && LiveStreamingHelper.getInstance().getProfileImgUrl().length() > 0) {
            imgUrl = LiveStreamingHelper.getInstance().getProfileImgUrl().trim().replaceAll(" ", "%20");
        }
        ImageLoader.loadCircleThumpImage(imgUrl, livePublisherProPic, Priority.IMMEDIATE);
        ImageLoader.loadBlurImage(imgUrl, profileImageView, Priority.IMMEDIATE);
    }


    /**
     * Creates a fresh render view for the local camera, adds it to the video frame and starts the
     * camera. It then routes SDK image frames into that view. Each call adds a new view to
     * `viewFrameLayout`.
     */
    private void startCameraPreview() {
        videoView = new ImageRenderView(hostActivity, true, false);
        viewFrameLayout.addView(videoView);
        viewFrameLayout.setVisibility(View.VISIBLE);
        LiveMediaManager.getInstance().startCamera(hostActivity, true);
        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(videoView);
    }

    /**
     * Arms the 30 s registration check; a successful 2001 reply cancels it through
     * `cancelRegistrationTimeout`.
     */
    private void startRegistrationTimeout() {
        timeoutHandler.postDelayed(registrationTimeout, 30 * 1000);
    }

    /**
     * Drops any pending `registrationTimeout` from `timeoutHandler`.
     */
    private void cancelRegistrationTimeout() {
        timeoutHandler.removeCallbacks(registrationTimeout);
    }

    private void readLiveMediaType() {
        LiveStreamingHelper.getInstance().getLiveMediaType();
    }


    /**
     * Applies a confirmed chat-access change: 1 enables chat and any other value disables it. It
     * changes the comment button background and posts a system line to the chat. It returns early
     * after `onDetach` has cleared `hostActivity`, since the strings come from that activity.
     */
    private void updateChatEnabled(int isOn) {
        if (hostActivity == null) {
            return;
        }
        LiveStreamingHelper.getInstance().setChatEnable(isOn == 1);
        if (LiveStreamingHelper.getInstance().isChatEnable()) {
            liveCommentButton.setBackgroundResource(2131232250);
            liveChatController.sendChat(hostActivity.getResources().getString(R.string.live_msg_access_enabled));
        } else {
            liveCommentButton.setBackgroundResource(2131232305);
            liveChatController.sendChat(hostActivity.getResources().getString(R.string.live_msg_access_disabled));
        }
    }


    /**
     * Tells viewers about a chat-access change through the SDK's encrypted general packet,
     * addressed by the publisher's utId. The body is a small JSON object; for example isOn 0 gives
     * {"type":1,"isOn":0}. JSON or send errors are logged.
     */
    private void sendChatAccessPacket(int isOn) {
        try {
            JSONObject pack = new JSONObject();
            pack.put("type", 1);
            pack.put("isOn", isOn);

            String message = pack.toString();
            ShareHelper.debugLog(TAG, message + "");
            VoiceSdkHelper.SendGeneralEncryptedPacket(LiveStreamingHelper.getInstance().getUtId(), message);
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    /**
     * Shows the live layout after the countdown. Until registration succeeds the interruption text
     * stays visible. Media type 1 shows the pulsing profile circle with the camera-off text, while
     * any other type hides the interruption text, even if it was just shown for a missing
     * registration. Mute and chat buttons reflect the current state. The share icon shows when
     * sharing is on or recording is on.
     */
    private void updateLiveUi() {

        if (!registered) {
            interruptTextView.setVisibility(View.VISIBLE);
        }
        liveStreamingHeader.setVisibility(View.VISIBLE);
        footerViewHolder.setVisibility(View.VISIBLE);


        // For media type 1 the pulse view and camera-off text replace the video; its avatar uses
        // the helper's stored profile URL.
        if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1) {
            centerCircularPulseLayout.setVisibility(View.VISIBLE);
            centerCircularPulseLayout.startOver();
            interruptTextView.setVisibility(View.VISIBLE);
            interruptTextView.setText(getResources().getString(R.string.publisher_camera_off));
            readLiveMediaType();
            ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl(), centerCircularPulseProfilePic, Priority.HIGH);
        } else {
            interruptTextView.setVisibility(View.GONE);
        }

        if (CallAudioManager.getInstance().isLiveAudioMute()) {
            liveMuteButton.setBackgroundResource(2131232290);
        } else {
            liveMuteButton.setBackgroundResource(2131232377);
        }

        if (LiveStreamingHelper.getInstance().isChatEnable()) {
            liveCommentButton.setBackgroundResource(2131232250);
        } else {
            liveCommentButton.setBackgroundResource(2131232305);
        }

        donationPageNameText.setText("" + LiveStreamingHelper.getInstance().getDonationPageName());

        // Either flag alone is enough to show the share icon; only when both are off is it hidden.
        if (LiveStreamingHelper.getInstance().getIsShareOn() == 1)
            liveStreamingShareIv.setVisibility(View.VISIBLE);
        else if (LiveStreamingHelper.getInstance().isLiveRecordOn()) {
            liveStreamingShareIv.setVisibility(View.VISIBLE);
        } else {
            liveStreamingShareIv.setVisibility(View.GONE);
        }

        updateHeaderAndFooterView(true);
    }

    //////////////  VoiceSdk CallBack's   //////////////

    @Override
    public void receiverCallBack(final int typeOfCallBack) {
        // Maps SDK control codes in pairs: 11 or 420 pauses and reports share value 5, 22 or 421
        // resumes after a delay and reports 6, and 33 or 422 ends the broadcast. Any other code is
        // ignored.
        switch (typeOfCallBack) {
            case 11:
            case 420: {
                pauseLiveStreaming();
                shareSocialMedia(5);
                break;
            }
            case 22:
            case 421: {
                // Resume waits 2 s on the main thread's Looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumePublisherLiveStreaming();
                        shareSocialMedia(6);
                    }
                }, 2000);

                break;
            }
            case 33:
            case 422: {
                // Quits the broadcast for the stop codes.
                quiitBroadcasting();
                break;
            }
        }
    }

    @Override
    public void notifyClientMethodWithAudioAlarm(int audioAlarmType, final int[] log, int value) {
        // Only alarm type 6 is acted on; it sends device info with the alarm's value. The log
        // array is not read here.
        switch (audioAlarmType) {
            case 6:
                LiveUtils.sendDeviceInfo(profile, value);
                break;
            default:
                break;

        }
    }

    @Override
    public void sdkEventCallBack(int eventType) {
        // Reacts to SDK events. Most cases touch views and post to the UI thread. Cases 86, 89,
        // 93, 88, 90 and 120 call helper and chat methods directly from the calling thread.
        switch (eventType) {

            // Outgoing co-host call is ringing, so the calling state label changes.
            case 85:
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callingStateTxt.setText(getResources().getString(R.string.ringing));
                    }
                });
                break;
            // The recorder has started. The flag lets `sessionStartPoller` send the start-stream
            // request on its next tick. The start time recorded here is used by the details
            // dialogs to compute live duration until a 2001 reply overwrites it with the server's
            // `stTm`.
            case 67:
                recorderStarted = true;
                NetworkUsageCounter.setNoOfLivePublish();
                LiveStreamingHelper.getInstance().setStartTime(System.currentTimeMillis());

                LiveMediaManager.getInstance().startRecorder(1);
                VoiceSdkHelper.stopSelfCameraView();
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interruptTextView.setVisibility(View.GONE);
                    }
                });
                break;

            // The SDK asked to end the session, so the screen finishes on the UI thread.
            case 78:
            {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hostActivity.finish();
                    }
                });
            }
            break;

            // Shows the publisher-unavailable dialog.
            case 69:
            {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showunavailableDialogPublisher();
                    }
                });
            }
            break;

            // Posts the interruption notice into chat under the publisher's name.
            case 96:
            {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveChatController.sendSpecialChatWithoutName(LiveStreamingHelper.getInstance().getPublisherName(),
                                LiveStreamingHelper.getInstance().getUtId(),
                                getResources().getString(R.string.live_interrupt_msg), 1);
                    }
                });
            }
            break;

            // Posts the interruption-over notice into chat.
            case 95:
            {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveChatController.sendSpecialChatWithoutName(LiveStreamingHelper.getInstance().getPublisherName(),
                                LiveStreamingHelper.getInstance().getUtId(),
                                getResources().getString(R.string.live_interrupt_over_msg), 1);
                    }
                });
            }
            break;

            // Co-host voice call connected. The connected chat line is posted only if the helper
            // flag is still false, so repeated connect events add one line per call. Then the
            // voice call layout is set up.
            case 86:
            {
                if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getLiveCalleeName(),
                            LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(),
                            1);
                    LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                }
                processCallAnswerWithVoice();
            }
            break;

            // Connected with the media type stored when the call began: 1 sets up a voice layout,
            // and any other value a video layout.
            case 89:
            {
                if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getLiveCalleeName(),
                            LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(),
                            1);
                    LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                }
                if(LiveStreamingHelper.getInstance().getLiveCallMediaType() == 1){
                    processCallAnswerWithVoice();
                }else {
                    processCallAnswerWithVideo();
                }
            }
            break;

            // Co-host video call connected; the once-per-call chat line works as in the voice
            // case.
            case 93: {
                if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getLiveCalleeName(),
                            LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(),
                            1);
                    LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                }
                processCallAnswerWithVideo();
            }
            break;

            // Hides the outgoing-call banner.
            case 87:
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveOutgoingLayoutContainer.setVisibility(View.GONE);
                    }
                });
                break;
            // Call ended or disconnected. The ended line is posted only if a connected line was
            // posted earlier, and the flag is reset for the next call. Resetting the media type to
            // 0 lets `startLiveCall` record a new type.
            case 88:
            case 90:
            {
                if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallEnded(LiveStreamingHelper.getInstance().getLiveCalleeName(),
                            LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(),
                            1);
                    LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(false);
                }
                LiveStreamingHelper.getInstance().setLiveCallMediaType(0);
                processCallByeOrDisconnectedForPublisher();
            }
            break;

            // All of these codes only hide the outgoing-call banner.
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveOutgoingLayoutContainer.setVisibility(View.GONE);
                    }
                });
                break;

            // Ends the current co-host call with reason 2.
            case 120: {
                endLiveCallFromPublisher(2);
                break;
            }
            // Clears the no-data overlay and its page state, and dismisses a showing common alert.
            // `isDialogShowing` is reset so `registrationTimeout` can show its dialog again.
            case 106: {

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noDataDialogHolderLayout.setVisibility(View.GONE);
                        pageState = 0;
                        isTopPanelShown = false;
                        if (commonAlertDialog != null && commonAlertDialog.isShowing()) {
                            isDialogShowing = false;
                            commonAlertDialog.dismiss();
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tears the session down: resets the helper, stops all media, and removes all three pending
     * runnables. Without this the pollers would keep re-posting or the timeout dialog could fire
     * after the screen closes. `onBackPress` also calls this.
     */
    @Override
    public void activityOnDestroy() {
        try {
            LiveStreamingHelper.getInstance().destroy(0);
            LiveMediaManager.getInstance().stopAllMedia();
            sessionStartHandler.removeCallbacks(sessionStartPoller);
            streamDataHandler.removeCallbacks(streamDataPoller);
            timeoutHandler.removeCallbacks(registrationTimeout);
        } catch (Exception ex) {
            ShareHelper.errorLog(TAG, "onDestroy " + ex.toString());
        }

    }

    @Override
    public void activityOnResume() {
        // Returning to the foreground removes the background live notification.
        stopLiveNotificationService();
    }

    /**
     * When backgrounded while logged in, a started broadcast keeps a live notification running. A
     * logged-out user instead ends the broadcast.
     */
    @Override
    public void activityOnpause(StreamViewingParams param) {
        if (UserHelper.isLoogedIn(App.getContext())) {
            if (liveStarted) {
                startLiveNotificationService(true, null);
            }
        } else if (!UserHelper.isLoogedIn(App.getContext())) {
            quiitBroadcasting();
        }
    }

    @Override
    public void stopLiveView(long uId) {

    }

    /**
     * Back key order: close the chat input first, then the settings panel. After that, if
     * recording has started, it asks for confirmation; otherwise it simply finishes. It always
     * returns false.
     */
    @Override
    public boolean activityOnkeyDown(int keyCode, KeyEvent event, StreamViewingParams param) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chatBottomView.getVisibility() == View.VISIBLE) {
                goneChatView();
            } else if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                closePublisherSetting();
            } else {
                if (recorderStarted) {
                    showConfirmationDialog(true);
                } else {
                    hostActivity.finish();
                }
            }
        }
        return false;
    }

    /**
     * Switches the broadcasting identity. The role id becomes the new profile's user table id, so
     * later start and initiate requests use the role-id overloads whenever that id is positive.
     * The publisher info and the chat controller are refreshed to match.
     */
    @Override
    public void switchAccount(Profile profile) {
        this.profile = profile;
        this.userRoleId = profile.getUserTableId();
        updatePublisherInfo();
        liveChatController.setDataAfterSwitchAcc(profile, userRoleId);
        ShareHelper.debugLog(TAG, " " + this.userRoleId + " " + UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId() + " " + this.profile.getUserTableId());
    }

    /**
     * true switches to audio only: it hides the video, stops the camera and dims the camera-switch
     * button to 0.4 alpha. false reverses each step.
     */
    @Override
    public void switchAudioVideo(boolean b) {
        if (b) {
            viewFrameLayout.setVisibility(View.GONE);
            liveSwitchCamera.setEnabled(false);
            liveSwitchCamera.setAlpha(0.4f);
            LiveMediaManager.getInstance().stopCamera();
        } else {
            viewFrameLayout.setVisibility(View.VISIBLE);
            liveSwitchCamera.setEnabled(true);
            liveSwitchCamera.setAlpha(1f);
            LiveMediaManager.getInstance().startCamera(hostActivity, false);
        }

    }

    @Override
    public void unRegister() {

    }

    @Override
    public void switchCamera() {
        // Delegates to the inherited camera switch.
        switchLiveCamera();
    }

    @Override
    public void onViewerRegisterSuccessful(long utId, int mediaType) {

    }

    @Override
    public void onViewerRegisterFailure(long utId) {

    }

    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {
    }


    /**
     * Called when the category step is done. It stores the stream JSON, removes the picker and
     * sets the helper's utId to this profile. Profile type 10 and service-type pages go live at
     * once: they request stream data, run the countdown and start `streamDataPoller`. Every other
     * profile only requests stream data and puts the category picker back with a bounce animation;
     * `startLive` continues from there.
     */
    @Override
    public void begin(JSONObject streamInfoJson) {
        this.streamInfoJson = streamInfoJson;
        removeFragmentByTag(LiveCategoryFragment.class.getName());
        LiveStreamingHelper.getInstance().setUtId(profile.getUserTableId());
        if (profile.getProfileType() == 10
                || BasicProfile.isServiceTypePage(profile.getProfileType())) {
            sendInitiateLive();
            animationText.setVisibility(View.VISIBLE);
            getCountDownTimer().setCountDownListener(this);
            getCountDownTimer().startCountDownAnimation();
            streamDataHandler.postDelayed(streamDataPoller, 1000);
            liveStarted = true;
        } else {
            sendInitiateLive();
            replaceFragment(LiveCategoryFragment.newInstance(profile), LiveCategoryFragment.class.getName(),
                    R.anim.bounce_in, R.anim.bounce_in);
        }
    }

    /**
     * Only active once a gesture listener exists. A down press inside the footer is also handed to
     * the chat controller. Every event, footer or not, goes to the gesture detector.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        if (gestureListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN && isClickInsideView(ev, footerViewHolder)) {
                liveChatController.disPatchEvent(ev);
            }
            gestureDetector.onTouchEvent(ev);
        }
    }

    /**
     * Resizes the co-host layout for the first inset report only; later reports return at the
     * flag.
     */
    @Override
    public void insetSize(final int width, final int height) {
        if (isInsetApplied) {
            return;
        }
        isInsetApplied = true;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resizeLiveCallLayout(2, width, height, CallProperty.getInstance().getLiveCallVideoSplitStatus());
            }
        });
    }

    /**
     * Start button path. If the 2000 reply has already arrived, it registers immediately without
     * `streamDataPoller`, then schedules the start poller and timeout, removes the picker and runs
     * the countdown. Otherwise it re-sends the initiate request and shows a throttled notice, so
     * the user must tap again after the data arrives.
     */
    @Override
    public void startLive() {
        if (streamDataReady) {
            registerPublisher();
            sessionStartHandler.postDelayed(sessionStartPoller, 1000);
            startRegistrationTimeout();
            liveStarted = true;
            removeFragmentByTag(LiveCategoryFragment.class.getName());
            animationText.setVisibility(View.VISIBLE);
            getCountDownTimer().setCountDownListener(this);
            getCountDownTimer().startCountDownAnimation();
        } else {
            sendInitiateLive();
            ThrottledToast.show(hostActivity, getResources().getString(R.string.initiate_live_msg));
        }

    }

    @Override
    public void exitChannelView() {

    }

    @Override
    public void onFragmentVisible() {

    }

    @Override
    public void onFragmentInvisible() {

    }

    @Override
    public void onLocalDataReceived(int datatype, Object data) {

    }

    @Override
    protected void onActivityReady(Bundle savedState) {
        // The base class calls this once the host activity is ready; it starts the whole
        // publishing setup.
        startPublishing();
    }

    @Override
    public void onAttach(Context context) {
        // `hostActivity` is assigned before the type check, so it already holds the context when
        // the exception is thrown.
        Activity activity = hostActivity = (Activity) context;
        if (!(context instanceof LivePublisherActivity)) {
            // Only `LivePublisherActivity` can host this fragment, because it relays lifecycle
            // events through `setListener`.
            throw new RuntimeException(getContext().toString()
                    + " must implement ActivityToFragmentCallback and IFragmenttoActivity");
        }
        ((LivePublisherActivity) activity).setListener(this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cleared so posted callbacks can detect detachment; several handlers return early when it
        // is null.
        hostActivity = null;
        super.onDetach();
    }

    /**
     * Shows a camera error dialog whose OK button ends the broadcast. Nothing happens once
     * detached.
     */
    @Override
    public void onCameraError() {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.camera_error_title);
                    String message = getResources().getString(R.string.camera_error_text);
                    liveErrorDialog(new ConfirmListener() {
                        @Override
                        public void ok() {
                            quiitBroadcasting();
                        }
                    }, title, message, getResources().getString(R.string.ok));
                }
            });
        }
    }

    /**
     * Dispatches all taps. Each profile or leaderboard dialog case returns early while its dialog
     * is already added, which stops duplicates from double taps. Settings-related buttons close
     * the expanded settings panel first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the publisher's own details. When a start time exists, the live duration is
            // the server-synced now minus that start time. For example, a start of 1,000,000 ms
            // and a now of 1,090,000 ms gives 90,000 ms.
            case R.id.centerCircularPulseLayout:
            case R.id.streamer: {
                if (publisherDetailsDialog != null && publisherDetailsDialog.isAdded()) {
                    return;
                }
                try {
                    publisherDetailsDialog = new LiveUserDetailsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("utId", profile.getUserTableId());
                    bundle.putString("userName", profile.getEllipsizedName());
                    bundle.putString("pro_img", profile.getImagePathWithOutPrefix());
                    bundle.putLong("user_role_id", userRoleId);
                    if (LiveStreamingHelper.getInstance().getStartTime() > 0L) {
                        bundle.putLong("publisherLiveActiveTime",
                                ChatManager.getInstance().getCurrentServerSyncedTime()
                                        - LiveStreamingHelper.getInstance().getStartTime());
                    }
                    publisherDetailsDialog.setArguments(bundle);
                    publisherDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Shows the coin tab and refills the gift list without forced gifts.
            case R.id.coinTab:
                coinTabSelected();
                setupGiftBoxRecycler(false);
                break;
            // Leaderboard with contributor type 3, marked for donation and for donation
            // contributors.
            case R.id.donate_individual_coin_holder: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putInt("extra_contributor_type", 3);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    bundle.putBoolean("for_donnation", true);
                    bundle.putBoolean("for_donnation_contributor", true);
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Same as the individual donation holder, with a different title and without the
            // contributor flag.
            case R.id.donate_total_coin_holder: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_donation_collector));
                    bundle.putInt("extra_contributor_type", 3);
                    bundle.putBoolean("for_donnation", true);
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Opens the donation page's profile with profile kind 5.
            case R.id.donation_page_name_holder:
                pressAnimationOnView(donationPageNameHolder);
                ProfileLauncher.startMainProfile(hostActivity, LiveStreamingHelper.getInstance().getDonationPageId(),
                        "", LiveStreamingHelper.getInstance().getDonationPageName(), 5);
                break;
            // Hangs up the outgoing call to the stored call id and hides its banner without
            // waiting for an SDK event.
            case R.id.endImage:
                VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                break;
            // Event types 42 to 46 skip the lottery branch and fall through to the ambassador
            // dialog. Any other event type never opens that dialog: with a lottery page it opens
            // the gift box in type 40 for the event page, and without one the tap only closes
            // settings. For example, type 44 opens the ambassador dialog, while type 0 on a
            // lottery page shows the gift box.
            case R.id.footer_lottery_icon_holder:
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                // ticket and package sale events open the ambassador dialog instead
                if (LiveStreamingHelper.getInstance().getLiveEventType() != 46
                        && LiveStreamingHelper.getInstance().getLiveEventType() != 45
                        && LiveStreamingHelper.getInstance().getLiveEventType() != 44
                        && LiveStreamingHelper.getInstance().getLiveEventType() != 42
                        && LiveStreamingHelper.getInstance().getLiveEventType() != 43) {
                    if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                        setupGiftBox(40, false, LiveStreamingHelper.getInstance().getEventPageId(),
                                LiveStreamingHelper.getInstance().getEventPageName(),
                                LiveStreamingHelper.getInstance().getLotteryPageProfileImage());
                        pressAnimationOnView(footerLotteryIconHolder);
                        // `isGiftBoxVisible` prevents re-running the open animation while the box
                        // is already up.
                        if (!isGiftBoxVisible) {
                            isGiftBoxVisible = true;
                            participantRole = ParticipantRole.PUBLISHER;
                            showHideGiftBoxView(true, giftBoxHolder);
                        }
                    }
                    break;
                }
                showAmbassadorDialog();
                break;
            // Sends the selected gift; the server answer comes back as action 1040 or 1078.
            case R.id.gift_send:
                sendGiftPacket();
                break;
            case R.id.goldCoinTab:
                goldCoinTabSelected();
                setupGiftBoxRecycler(false);
                break;
            // Every reject button ends the current co-host call with reason 1.
            case R.id.left_live_connected_call_reject_btn:
            case R.id.live_connected_call_reject_btn:
            case R.id.right_live_connected_call_reject_btn:
                endLiveCallFromPublisher(1);
                break;
            // Left split view shows the publisher's own details from the helper, with live
            // duration when a start time is known.
            case R.id.left_name_time_ll:
            case R.id.left_split_pulseview: {
                if (userDetailsDialog != null && userDetailsDialog.isAdded()) {
                    return;
                }
                try {
                    userDetailsDialog = new LiveUserDetailsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                    bundle.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                    bundle.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                    bundle.putLong("user_role_id", userRoleId);
                    if (LiveStreamingHelper.getInstance().getStartTime() > 0L) {
                        bundle.putLong("publisherLiveActiveTime",
                                ChatManager.getInstance().getCurrentServerSyncedTime()
                                        - LiveStreamingHelper.getInstance().getStartTime());
                    }
                    userDetailsDialog.setArguments(bundle);
                    userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            case R.id.linear_publisher_setting_expand:
                closePublisherSetting();
                break;
            case R.id.live_ambassador:
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                showAmbassadorDialog();
                break;
            // Toggles chat access by asking the server: currently enabled requests 0, otherwise 1.
            // Nothing changes locally until a successful 1999 reply arrives with the packet id
            // saved here.
            case R.id.live_comment:
                try {
                    if (LiveStreamingHelper.getInstance().isChatEnable()) {
                        chatRequestPacketId = LiveStreamRequests.updateLiveStreamingIMStatus(0, LiveStreamingHelper.getInstance().getStreamId());
                        break;
                    }
                    chatRequestPacketId = LiveStreamRequests.updateLiveStreamingIMStatus(1, LiveStreamingHelper.getInstance().getStreamId());
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
                break;
            // Toggles the call timer overlay, but only for a co-host call connected with this
            // publisher whose media type is 2.
            case R.id.live_connected_call_layout_container:
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()
                        && LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                    liveCallConnectedTimerViewOnOff();
                }
                break;
            // Shows the co-host caller's details from the call fields in the helper.
            case R.id.live_connected_call_pro_pic: {
                if (callerDetailsDialog != null && callerDetailsDialog.isAdded()) {
                    return;
                }
                try {
                    callerDetailsDialog = new LiveUserDetailsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("utId", LiveStreamingHelper.getInstance().getLiveCallUtID());
                    bundle.putString("userName", LiveStreamingHelper.getInstance().getLiveCalleeName());
                    bundle.putString("pro_img", LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                    bundle.putLong("user_role_id", userRoleId);
                    callerDetailsDialog.setArguments(bundle);
                    callerDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Flips live audio mute; `CallAudioManager` also updates the button it is given.
            case R.id.live_mute:
                if (CallAudioManager.getInstance().isLiveAudioMute()) {
                    CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, false);
                    break;
                }
                CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, true);
                break;
            // Toggles the settings panel. On open, camera switching is disabled and dimmed for
            // media type 1 and enabled for any other type.
            case R.id.live_publisher_setting:
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                    break;
                }
                if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1) {
                    liveSwitchCamera.setEnabled(false);
                    liveSwitchCamera.setAlpha(0.4f);
                } else {
                    liveSwitchCamera.setEnabled(true);
                    liveSwitchCamera.setAlpha(1f);
                }
                publisherSettingExpand.setVisibility(View.VISIBLE);
                imgViewSettingsArrow.setVisibility(View.VISIBLE);
                break;
            // The cross button always asks for confirmation, even before recording starts.
            case R.id.live_streaming_cross_iv:
                animateCrossButton();
                showConfirmationDialog(true);
                break;
            // Opens the level dialog at once. If no popup text is cached, it requests type 1 from
            // the SDK. `onPopUpInfoResponse` caches the reply and refreshes the open dialog
            // through `updateStarLevelDialog`.
            case R.id.live_streaming_level_holder: {
                String title = String.format(hostActivity.getResources().getString(R.string.level_title),
                        "" + LiveStreamingHelper.getInstance().getLevel());
                String levelPopupMsg = LiveStreamingHelper.getInstance().getLevel_popup_msg();
                if (levelPopupMsg == null || levelPopupMsg.length() < 1) {
                    VoiceSdkHelper.sendPopUpInfoRequest(1);
                }
                liveLeveORstarlDialog(title, levelPopupMsg, ViewerRank.LEVEL);
                break;
            }
            // Shares the live stream after closing settings.
            case R.id.live_streaming_share_iv:
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                shareLive(true);
                break;
            // Star dialog; works like the level dialog but requests popup type 2.
            case R.id.live_streaming_star_holder: {
                String title = String.format(hostActivity.getResources().getString(R.string.star_title),
                        "" + LiveStreamingHelper.getInstance().getStarCount());
                String starPopupMsg = LiveStreamingHelper.getInstance().getStar_popup_msg();
                if (starPopupMsg == null || starPopupMsg.length() < 1) {
                    VoiceSdkHelper.sendPopUpInfoRequest(2);
                }
                liveLeveORstarlDialog(title, starPopupMsg, ViewerRank.STAR);
                break;
            }
            // Top viewers leaderboard, with no contributor type set.
            case R.id.live_streaming_top_viewer_holder: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_viewers));
                    bundle.putBoolean("extra_top_viewers", true);
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Top contributors with contributor type 3.
            case R.id.live_streaming_total_coin_holder: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putInt("extra_contributor_type", 3);
                    bundle.putBoolean("for_top_contributor", true);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Top contributors with contributor type 7, used for the gold coin total.
            case R.id.live_streaming_total_gold_coin_holder: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putInt("extra_contributor_type", 7);
                    bundle.putBoolean("for_top_contributor", true);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // With chat enabled, the type box is replaced by the chat input. Otherwise a toast
            // explains chat access and nothing opens.
            case R.id.live_streaming_typebox_ll:
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                if (LiveStreamingHelper.getInstance().isChatEnable()) {
                    liveStreamingTypeboxLl.setVisibility(View.GONE);
                    openSendChatView();
                    break;
                }
                Toast.makeText(hostActivity, getString(R.string.live_chat_access), Toast.LENGTH_SHORT).show();
                break;
            case R.id.live_switch_camera:
                switchLiveCamera();
                break;
            // Tapping the vote holder only closes the settings panel.
            case R.id.live_vote_holder:
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                break;
            // Top buyers with contributor type 6 and the lottery flag; both coin holders open the
            // same list.
            case R.id.lottery_individual_coin_holder:
            case R.id.lottery_individual_coin_holder_for_gift: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_buyers));
                    bundle.putInt("extra_contributor_type", 6);
                    bundle.putBoolean("for_lottery", true);
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Gift type 40 opens the event page and type 5 opens the donation page. Any other type
            // opens the gift recipient's details. When the recipient is the publisher, name and
            // image are filled from the helper; otherwise only the id is passed. Unlike the other
            // detail cases, this branch has no already-added check.
            case R.id.lottery_page_name_holder:
                pressAnimationOnView(lotteryPageNameHolder);
                if (LiveStreamingHelper.getInstance().getSelectedGiftType() == 40) {
                    ProfileLauncher.startMainProfile(hostActivity,
                            LiveStreamingHelper.getInstance().getEventPageId(), "",
                            LiveStreamingHelper.getInstance().getEventPageName(), 40);
                    break;
                }
                if (LiveStreamingHelper.getInstance().getSelectedGiftType() == 5) {
                    ProfileLauncher.startMainProfile(hostActivity,
                            LiveStreamingHelper.getInstance().getDonationPageId(), "",
                            LiveStreamingHelper.getInstance().getDonationPageName(), 5);
                    break;
                }
                try {
                    userDetailsDialog = new LiveUserDetailsDialog();
                    Bundle bundle = new Bundle();
                    if (LiveStreamingHelper.getInstance().getGiftRecipientId()
                            == LiveStreamingHelper.getInstance().getUtId()) {
                        bundle.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                        bundle.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                        bundle.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                    } else {
                        bundle.putLong("utId", LiveStreamingHelper.getInstance().getGiftRecipientId());
                    }
                    bundle.putLong("user_role_id", userRoleId);
                    if (LiveStreamingHelper.getInstance().getStartTime() > 0L) {
                        bundle.putLong("publisherLiveActiveTime",
                                ChatManager.getInstance().getCurrentServerSyncedTime()
                                        - LiveStreamingHelper.getInstance().getStartTime());
                    }
                    userDetailsDialog.setArguments(bundle);
                    userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            // Top contributors with contributor type 3 for the lottery total.
            case R.id.lottery_total_coin_holder: {
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_role_id", userRoleId);
                    bundle.putInt("extra_contributor_type", 3);
                    bundle.putBoolean("for_top_contributor", true);
                    bundle.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    topViewersDialog.setArguments(bundle);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Right split view shows the co-host callee's details, with no duration.
            case R.id.right_name_time_ll:
            case R.id.right_split_pulseview: {
                if (userDetailsDialog != null && userDetailsDialog.isAdded()) {
                    return;
                }
                try {
                    userDetailsDialog = new LiveUserDetailsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("utId", LiveStreamingHelper.getInstance().getLiveCallUtID());
                    bundle.putString("userName", LiveStreamingHelper.getInstance().getLiveCalleeName());
                    bundle.putString("pro_img", LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                    bundle.putLong("user_role_id", userRoleId);
                    userDetailsDialog.setArguments(bundle);
                    userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }
                break;
            }
            // Opens the gift box aimed at the co-host callee. On first open, product type 2 is
            // requested when a donation page id exists and type 1 otherwise, unless
            // `isPublisherMuted` is already true. `isPublisherMuted` is set by a loaded 1096
            // reply. Send stays disabled at 0.5 alpha until a gift is chosen.
            case R.id.right_split_gift_iv:
                setupGiftBox(1, false, LiveStreamingHelper.getInstance().getLiveCallUtID(),
                        LiveStreamingHelper.getInstance().getLiveCalleeName(),
                        LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                if (!isGiftBoxVisible) {
                    isGiftBoxVisible = true;
                    if (!isPublisherMuted) {
                        if (LiveStreamingHelper.getInstance().getDonationPageId() > 0L) {
                            sendGiftProductReq(2, 0L);
                        } else {
                            sendGiftProductReq(1, 0L);
                        }
                        giftListProgressbar.setVisibility(View.VISIBLE);
                    }
                    participantRole = ParticipantRole.CO_HOST;
                    showHideGiftBoxView(true, giftBoxHolder);
                    giftSendButton.setAlpha(0.5f);
                    giftSendButton.setEnabled(false);
                }
                break;
            // Both share buttons pass the same share URL; only the target differs.
            case R.id.shareFacebook:
                liveFacebookShare(liveShareUrl(), getActivity());
                break;
            case R.id.shareTwitter:
                liveTwitterShare(liveShareUrl(), getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the 3-step countdown. On the UI thread it enables gestures and shows the live
     * layout. When recording or sharing is on, it also offers the share dialog.
     */
    @Override
    public void onCountDownEnd(CountDownHelper countDownHelper) {
        try {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createGesture();
                    updateLiveUi();
                    if (LiveStreamingHelper.getInstance().isLiveRecordOn()
                            || LiveStreamingHelper.getInstance().getIsShareOn() == 1) {
                        String title = getResources().getString(R.string.live_share_on_fb_title);
                        String message = getResources().getString(R.string.live_share_on_fb_message);
                        liveShareDialog(title, message);
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "onCountDownEnd " + e.toString());
        }
    }

    @Override
    public void onGeneralEncryptedPacket(final long publisherId, final String message) {
        // Requires both the stored host and the current activity, so packets arriving after detach
        // are dropped.
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only packets whose sender id equals the helper's utId are parsed.
                    if (LiveStreamingHelper.getInstance().getUtId() == publisherId) {
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                JSONObject pack = new JSONObject(message);
                                pack.optInt("type");
                                pack.optInt("isOn");
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the chosen gift. A deselected gift clears the name and dims send to 0.4; a selected
     * one shows the trimmed product name at full alpha.
     */
    @Override
    public void onGiftSeleted(LiveGiftProductDTO gift) {
        this.selectedGift = gift;
        if (!gift.isGiftSelected()) {
            giftSendButton.setAlpha(0.4f);
            txtGiftName.setText("");
        } else {
            txtGiftName.setText(gift.getProductName().trim());
            giftSendButton.setAlpha(1f);
        }
        ShareHelper.debugLog(TAG, "onGiftSeleted: " + this.selectedGift.toString());
    }

    @Override
    public void onLiveCoinGift(final long senderId, final long receiverId, final String senderName, final String senderImage,
                               final int level, final int star, int coinType, final long giftId, final String giftName,
                               final float amount, final int viewerType, final boolean showEffect) {
        // The activity is captured once, so a detach after the null check cannot null it before
        // the post.
        final Activity activity = hostActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Coin gifts are shown only when sent to the publisher or the current callee. A
                // viewer type of 0 is treated as 1, and donation pages mark the gift as a
                // donation. The float amount goes into the double gift amount.
                if (receiverId == LiveStreamingHelper.getInstance().getUtId()
                        || receiverId == LiveStreamingHelper.getInstance().getLiveCalleeUtID()) {
                    LiveInfoMessageDto messageDto = new LiveInfoMessageDto();
                    messageDto.setUtid(senderId);
                    messageDto.setFullName(senderName);
                    messageDto.setProfileImage(senderImage);
                    messageDto.setLevel(level);
                    messageDto.setStar(star);
                    messageDto.setGiftId(giftId);
                    messageDto.setGiftName(giftName);
                    messageDto.setGiftAmountDouble(amount);
                    messageDto.setViewerType((viewerType == 0) ? 1 : viewerType);
                    if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        messageDto.setDonation(true);
                    }
                    prepareGift(messageDto, senderId, receiverId, showEffect);
                }
            }
        });
    }

    @Override
    public void onLiveGift(final long senderId, final long receiverId, final String senderName, final String senderImage,
                           final int level, final int star, final long giftId, final String giftName, final int amount,
                           final int viewerType, final boolean showEffect) {
        // Same filtering and mapping as `onLiveCoinGift`, but with an int amount and no detach
        // check.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (receiverId == LiveStreamingHelper.getInstance().getUtId()
                        || receiverId == LiveStreamingHelper.getInstance().getLiveCalleeUtID()) {
                    LiveInfoMessageDto messageDto = new LiveInfoMessageDto();
                    messageDto.setUtid(senderId);
                    messageDto.setFullName(senderName);
                    messageDto.setProfileImage(senderImage);
                    messageDto.setLevel(level);
                    messageDto.setStar(star);
                    messageDto.setGiftId(giftId);
                    messageDto.setGiftName(giftName);
                    messageDto.setGiftAmount(amount);
                    messageDto.setViewerType((viewerType == 0) ? 1 : viewerType);
                    if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        messageDto.setDonation(true);
                    }
                    prepareGift(messageDto, senderId, receiverId, showEffect);
                }
            }
        });
    }

    /**
     * Renders viewer info events into chat by type. 1 is a share, naming the target when `data` is
     * not empty. 2 is a follow, which also shows a follow bubble. 3 is a recorded-video share. 4
     * is a like count, so `data` of "15" gives " sent 15 likes". 6 is a viewer chat line, 9 a new
     * viewer, 11 or 13 a product event, and 12 a ringbit event. Other types are ignored.
     */
    @Override
    public void onLiveInfoMessage(final long senderId, final long publisherId, final String senderName, final int level,
                                  final int star, final int type, final String data, final int viewerType) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1: {
                        if (data != null && data.length() > 0) {
                            shareMessage = "has shared this LIVE on " + data;
                        } else {
                            shareMessage = "has shared this LIVE ";
                        }
                        liveChatController.sendSharedVideo(senderName, senderId, shareMessage, star, level, viewerType);
                        break;
                    }
                    case 2: {
                        StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                        streamingViewerDTO.setViewerFullName(senderName);
                        streamingViewerDTO.setViewerId(senderId);
                        streamingViewerDTO.setPublisherId(publisherId);
                        streamingViewerDTO.setProfileImageURL(data);
                        streamingViewerDTO.setViewerType((viewerType == 0) ? 1 : viewerType);
                        // Bubble type 1 marks a follow; votes use 2.
                        streamingViewerDTO.setBubbleType(1);
                        shareMessage = " is following the publisher";
                        liveChatController.sendFollowing(senderName, senderId, shareMessage, star, level, viewerType);
                        prepareFollowingmessage(streamingViewerDTO);
                        break;
                    }
                    case 3:
                        liveChatController.sendSharedVideo(senderName, senderId, "shared LIVE recorded video", star, level, viewerType);
                        break;
                    case 4:
                        shareMessage = " sent " + data + " likes";
                        liveChatController.sendLikesChat(senderName, senderId, shareMessage, star, level, viewerType);
                        break;
                    case 6:
                        // Skips this publisher's own messages and messages for another stream. A
                        // sender not in `hiddenRoomIds` is shown as a normal chat line.
                        if (senderId != profile.getUserTableId() && publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                            if (!LiveUtils.hiddenRoomIds.contains(senderId)) {
                                LiveChatMessage chatMessage = new LiveChatMessage();
                                chatMessage.setPublisherId(publisherId);
                                chatMessage.setMessage(data);
                                chatMessage.setName(senderName);
                                chatMessage.setViewType(1);
                                chatMessage.setMemberId(senderId);
                                chatMessage.setStar(star);
                                chatMessage.setLevel(level);
                                chatMessage.setViewerType((viewerType != 0) ? viewerType : 1);
                                liveChatController.processChatMessage(6, chatMessage);
                                break;
                            }
                            // messages from a blocked viewer renew the block
                            VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), senderId, senderName, "", 0, 3,
                                    profile.getUserTableId(), profile.getFullName());
                        }
                        break;
                    case 9:
                        // Join, product and ringbit events are shown only when they belong to this
                        // stream.
                        if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                            liveChatController.sendNewViewerJoinedChat(senderName, senderId, star, level,
                                    getResources().getString(R.string.new_joined), viewerType);
                        }
                        break;
                    case 11:
                    case 13:
                        if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                            parseProductMessage(data);
                        }
                        break;
                    case 12:
                        if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                            parseRingbitMessage(data);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Adds admins of this stream to the shared viewer map. Ids already present are skipped, so
     * repeated lists do not duplicate entries. An empty list changes nothing, and `isComplete` is
     * not read. A status of 0 becomes viewer type 1.
     */
    @Override
    public void onPublisherAdminListUpdate(final long publisherId, final ArrayList<ViewerDTO> adminList, boolean isComplete) {
        try {
            if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adminList.size() > 0) {
                        for (int i = 0; i < adminList.size(); i++) {
                            ViewerDTO viewerDTO = adminList.get(i);
                            StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                            streamingViewerDTO.setPublisherId(publisherId);
                            streamingViewerDTO.setViewerId(viewerDTO.getViewerId());
                            streamingViewerDTO.setViewerFullName(viewerDTO.getViewerFullName());
                            streamingViewerDTO.setProfileImageURL(viewerDTO.getProfileImageURL());
                            streamingViewerDTO.setRank(viewerDTO.getRank());
                            streamingViewerDTO.setTotalContribution(viewerDTO.getContribution());
                            streamingViewerDTO.setTotalStar(viewerDTO.getStar());
                            streamingViewerDTO.setTotalLevel(viewerDTO.getLevel());
                            streamingViewerDTO.setViewerType((viewerDTO.getViewerStatus() == 0) ? 1 : viewerDTO.getViewerStatus());
                            if (!LiveUtils.viewerById.containsKey(streamingViewerDTO.getViewerId())) {
                                // Position is computed before the entry goes into `viewerById`.
                                LiveUtils.findViewerPosition(streamingViewerDTO);
                                LiveUtils.viewerById.put(streamingViewerDTO.getViewerId(), streamingViewerDTO);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "onPublisherAdminListUpdate " + e.toString());
        }
    }


    @Override
    public void onPublisherUnregister(long callerutid, int callId, int result, int isVoted, long joiningtime) {

    }

    /**
     * Shows only the first server notice of the session. Close, cancel and download each end the
     * broadcast, with download also skipping the end screen and opening the store listing; OK does
     * nothing. A notice whose data is not valid JSON is logged and still counts as shown.
     */
    @Override
    public void onServerNotification(final String data) {
        if (!serverNotificationShown) {
            serverNotificationShown = true;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject streamJsonObject = new JSONObject(data);
                        showServerMessageDialog(streamJsonObject, new DialogHelper.SessionDialogListener() {
                            @Override
                            public void closeSession() {
                                quiitBroadcasting();
                            }

                            @Override
                            public void downLoad() {
                                if (endReason != null) {
                                    endReason.setDontshowEndScreen(true);
                                }
                                quiitBroadcasting();
                                AppUtils.openRingIDFromPlaystore(getActivity());
                            }

                            @Override
                            public void cancel() {
                                quiitBroadcasting();
                            }

                            @Override
                            public void ok() {

                            }
                        });
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, "onServerNotification " + e.toString());
                    }
                }
            });
        }

    }


    @Override
    public void onPublisherNotAvailable(long publisherId) {

    }

    @Override
    public void onPublisherStatus(long publisherId, int viewerCount, int likeCount, int unregreason, int localdiff, int shareCount,
                                  int liveStartType, long joiningTime, String playList, int levelIncrementValue, int starLevelIncrementValue) {

    }

    /**
     * A live status of 0 for this publisher shows the unavailable dialog; other statuses are
     * ignored.
     */
    @Override
    public void onPublisherLiveStatus(final long publisherId, int liveStatus) {
        if (liveStatus == 0) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LiveStreamingHelper.getInstance().getUtId() == publisherId) {
                        showunavailableDialogPublisher();
                    }
                }
            });
        }
    }


    /**
     * Builds one viewer entry from the counts and hands it to `addViewerData`, stamped with the
     * current time. A status of 0 becomes viewer type 1. The passed `userList` is not read.
     */
    @Override
    public void onTopLevelAndStarViewerCountUpdate(
            final long publisherId, final int totalUsers, final long utId, final String fullName,
            final String imgUrl, final int totalContribution, final int rank, final int level,
            final int star, ArrayList<ViewerDTO> userList, final int weight, final int useStatusType) {

        try {

            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StreamingViewerDTO mviewer = new StreamingViewerDTO();
                    mviewer.setTotalCount(totalUsers);
                    mviewer.setPublisherId(publisherId);
                    mviewer.setViewerId(utId);
                    mviewer.setRank(rank);
                    mviewer.setAddedTime(System.currentTimeMillis());
                    mviewer.setViewerFullName(fullName);
                    mviewer.setProfileImageURL(imgUrl);
                    mviewer.setTotalContribution(totalContribution);
                    mviewer.setTotalLevel(level);
                    mviewer.setTotalStar(star);
                    mviewer.setWeight(weight);
                    mviewer.setViewerType((useStatusType == 0) ? 1 : useStatusType);
                    addViewerData(mviewer);
                }
            });


        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);

        }

    }

    @Override
    public void onTopLevelAndStarViewerListUpdate(long publisherId, ArrayList<ViewerDTO> userList, int totalUsers) {

    }

    /**
     * Applies a server summary for this stream: viewer, star, level, vote, like and coin counts.
     * Donation pages show totals converted to money. For example, 250 coins at rate 0.02 show "5"
     * plus the currency, formatted by `getFormatedDigit`. Lottery pages show raw coin counts. An
     * animation flag of 0 turns viewer animations off and empties every queued viewer.
     */
    @Override
    public void onReceivingPublisherSummary(final long publisherId, final int viuserCount, final int likCount, final int voteCount, final int publisherCoin,
                                            final int animationflag, final int contributeTowardsLottery, final int publisherLevel, final int publisherSarCount,
                                            final float gcoin) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LiveStreamingHelper.getInstance().getUtId() == publisherId) {
                    updateViewerCount(viuserCount, 0);

                    LiveStreamingHelper.getInstance().setStarCount(publisherSarCount);
                    LiveStreamingHelper.getInstance().setLevel(publisherLevel);
                    liveStreamingTotalStart.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
                    liveStreamingLevel.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
                    updateStar();
                    updateVoteCount(voteCount);
                    LiveStreamingHelper.getInstance().setLikeCount(likCount);
                    LiveStreamingHelper.getInstance().setPublisherCoinCount(publisherCoin);
                    LiveStreamingHelper.getInstance().setPublisherGoldCoin(gcoin);
                    updateCoinInformation(10);
                    if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        // For donation streams the lottery contribution field carries the page's
                        // total coin.
                        LiveStreamingHelper.getInstance().setDonatePageTotalCoin(contributeTowardsLottery);

                        Log.e(TAG, "total donation from 1 : " + LiveStreamingHelper.getInstance().getDonatePageTotalCoin());
                        donateTotalCoin.setText("" + LiveUtils.getFormatedDigit((double) LiveStreamingHelper.getInstance().getDonatePageTotalCoin() * LiveStreamingHelper.getInstance().getConversionRate()) + " "
                                + LiveStreamingHelper.getInstance().getConversionCurn());

                        donateIndividualTotalCoin.setText("" + LiveUtils.getFormatedDigit((double) LiveStreamingHelper.getInstance().getPublisherCoinCount() * LiveStreamingHelper.getInstance().getConversionRate()) + " "
                                + LiveStreamingHelper.getInstance().getConversionCurn());
                    } else if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                        lotteryTotalCoin.setText("" + publisherCoin);
                        lotteryIndividualTotalCoin.setText("" + contributeTowardsLottery);
                        lotteryIndividualTotalCoinForGift.setText("" + contributeTowardsLottery);
                    }
                    // Clearing the queues stops already-queued join animations from playing after
                    // animations are turned off.
                    if (animationflag == 0) {
                        LiveStreamingHelper.getInstance().setAnimatiOff(true);
                        viewersByGroup.clear();
                        viewerQueue.clear();
                        pendingViewerQueue.clear();
                    } else {
                        LiveStreamingHelper.getInstance().setAnimatiOff(false);

                    }
                }
            }
        });
    }

    /**
     * Applies admin actions for this stream. 1 replaces the invite dialog. 2 blocks the viewer and
     * adds them to both room-id sets. 3 mutes and adds to the visible set. 4 ends the co-host call
     * with reason 3. 5 and 12 end the broadcast as an event. 7 confirms an admin add, and 8
     * announces a rejection. 10 unblocks and removes from both sets, and 11 unmutes and removes
     * from the visible set only.
     */
    @Override
    public void onInviteFromAdmin(final long publisherId, final long adminId, final int viewerAccessAction, final String adminName, final String publisherImgUrl,
                                  final long viewerutId, final String viewerName, final String viewerImage, final int viewerLevel) {

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                    return;
                }

                switch (viewerAccessAction) {
                    case 1:
                        if (publisherInviteDialog != null && publisherInviteDialog.isShowing()) {
                            publisherInviteDialog.dismiss();
                        }
                        invitePublisherDialog(publisherId, adminId, viewerAccessAction, adminName, publisherImgUrl, viewerutId, viewerName, viewerImage);
                        break;
                    case 2:
                        // The block is applied both as a chat block and as an SDK access change of
                        // 0. `hiddenRoomIds` also makes later chat from this sender renew the
                        // block.
                        ChatUtils.blockNonFriend(viewerutId, viewerName, viewerImage, userRoleId);
                        VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), viewerutId, viewerName, viewerImage, 0, viewerLevel, adminId, adminName);
                        LiveUtils.hiddenRoomIds.add(viewerutId);
                        LiveUtils.visibleRoomIds.add(viewerutId);
                        break;
                    case 3:
                        VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), viewerutId, viewerName, viewerImage, 2, viewerLevel, adminId, adminName);
                        LiveUtils.visibleRoomIds.add(viewerutId);
                        break;
                    case 4:
                        endLiveCallFromPublisher(3);
                        break;
                    case 5:
                        isEventActive = true;
                        quiitBroadcasting();
                        break;
                    case 7: {
                        // Confirms the admin add to the server and stores a stub viewer entry, so
                        // the admin list update will skip this id.
                        LiveStreamRequests.sendAdminAddRemoveRequest(viewerutId, 1);
                        String message = getResources().getString(R.string.admin_accept_msg);
                        liveChatController.sendNewViewerJoinedChat(viewerName, viewerutId, 0, 0, message, 1);
                        StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                        streamingViewerDTO.setViewerId(viewerutId);
                        LiveUtils.viewerById.put(viewerutId, streamingViewerDTO);
                        break;
                    }
                    case 8: {
                        String message = getResources().getString(R.string.admin_reject_msg);
                        liveChatController.sendNewViewerJoinedChat(viewerName, viewerutId, 0, 0, message, 1);
                        break;
                    }
                    case 10:
                        VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), viewerutId, viewerName, viewerImage, 1, viewerLevel, adminId, adminName);
                        LiveUtils.hiddenRoomIds.remove(viewerutId);
                        LiveUtils.visibleRoomIds.remove(viewerutId);
                        break;
                    case 11:
                        VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), viewerutId, viewerName, viewerImage, 1, viewerLevel, adminId, adminName);
                        LiveUtils.visibleRoomIds.remove(viewerutId);
                        break;
                    case 12:
                        isEventActive = true;
                        quiitBroadcasting();
                        break;
                    default:
                        break;

                }
            }
        });
    }


    /**
     * Turns an access change for this stream into a chat notice. Access 0 is a block, 2 a mute,
     * and 12 a ban. Admin role 2 names the admin and 1 the system, while 3 and any other role use
     * fixed texts. Other access types post nothing.
     */
    @Override
    public void onLiveViewerBlocked(final long publisherId, final long viewerUtId, final String name, final String image,
                                    final int accessType, final int adminRole, final long adminUtId, final String adminName) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                    return;
                }
                if (accessType == 0) {

                    String message;
                    if (adminRole == 2) {
                        message = String.format(hostActivity.getResources().getString(R.string.live_chat_block_msg_by_admin_sys),
                                getResources().getString(R.string.admin));
                    } else if (adminRole == 1) {
                        message = String.format(hostActivity.getResources().getString(R.string.live_chat_block_msg_by_admin_sys),
                                getResources().getString(R.string.system));
                    } else if (adminRole == 3) {
                        message = getResources().getString(R.string.live_chat_block_msg);
                    } else {
                        message = getResources().getString(R.string.live_chat_block_msg_general);
                    }
                    liveChatController.sendBlockChat(name, viewerUtId, message, 0, 0, 1);
                } else if (accessType == 2) {
                    String message;
                    if (adminRole == 2) {
                        message = String.format(hostActivity.getResources().getString(R.string.live_chat_mute_msg_by_admin_sys), getResources().getString(R.string.admin));
                    } else if (adminRole == 1) {
                        message = String.format(hostActivity.getResources().getString(R.string.live_chat_mute_msg_by_admin_sys), getResources().getString(R.string.system));
                    } else if (adminRole == 3) {
                        message = getResources().getString(R.string.live_chat_mute_msg);
                    } else {
                        message = getResources().getString(R.string.live_chat_mute_msg_general);
                    }
                    liveChatController.sendBlockChat(name, viewerUtId, message, 0, 0, 1);
                } else if (accessType == 12) {
                    try {
                        String message;
                        if (adminRole == 2) {
                            message = String.format(hostActivity.getResources().getString(R.string.live_chat_banned_msg_by_admin_sys), getResources().getString(R.string.admin));
                        } else if (adminRole == 1) {
                            message = String.format(hostActivity.getResources().getString(R.string.live_chat_banned_msg_by_admin_sys), getResources().getString(R.string.system));
                        } else if (adminRole == 3) {
                            message = getResources().getString(R.string.live_chat_block_msg);
                        } else {
                            message = getResources().getString(R.string.live_chat_block_msg_general);
                        }
                        liveChatController.sendBlockChat(name, viewerUtId, message, 0, 0, 1);
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, "onLiveViewerBlocked " + e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onLiveStreamingNoStreamData(final long publisherId) {
        // Shows the no-stream-data state only for this stream's publisher id.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LiveStreamingHelper.getInstance().getUtId() == publisherId) {
                    processNoStreamData(true);
                }
            }
        });
    }



    /**
     * Applies a vote on this stream: stores and shows the new total, shows a vote bubble of type
     * 2, and posts a vote line. A status of 0 becomes viewer type 1 for the bubble, while the chat
     * line gets the raw status.
     */
    @Override
    public void onViewerVoteToPublisher(final long publisherId, final long voterId, final String viewUserName, final String voterImage,
                                        final int totalVote, int star, int level, int viewerLevel, final int useStatusType) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LiveStreamingHelper.getInstance().getUtId() == publisherId) {
                    LiveStreamingHelper.getInstance().setVoteCount(totalVote);
                    updateVoteCount(totalVote);
                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                    streamingViewerDTO.setViewerFullName(viewUserName);
                    streamingViewerDTO.setViewerId(voterId);
                    streamingViewerDTO.setPublisherId(publisherId);
                    streamingViewerDTO.setProfileImageURL(voterImage);
                    streamingViewerDTO.setViewerType((useStatusType == 0) ? 1 : useStatusType);
                    streamingViewerDTO.setBubbleType(2);
                    prepareFollowingmessage(streamingViewerDTO);

                    String msg = getResources().getString(R.string.vote_message);
                    liveChatController.sendVoteChat(viewUserName, voterId, msg, useStatusType);
                }
            }
        });
    }


    /**
     * Removes a leaving viewer from this stream with the given reason. If that viewer was the
     * connected co-host caller, it also hangs up, resets the call layout, stops player 25 and
     * posts the ended line.
     */
    @Override
    public void onViewerUnregister(final long utID, final long callerutid, final int reason) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callerutid == LiveStreamingHelper.getInstance().getUtId()) {

                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                    streamingViewerDTO.setViewerId(utID);
                    streamingViewerDTO.setPublisherId(callerutid);
                    removeViewer(streamingViewerDTO, reason);
                    if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() && utID == LiveStreamingHelper.getInstance().getLiveCallUtID()) {
                        VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
                        liveCallConnectedUI(false, false);
                        LiveMediaManager.getInstance().stopPlayer(25);
                        liveChatController.sendCallEnded(LiveStreamingHelper.getInstance().getLiveCalleeName(),
                                utID, System.currentTimeMillis(), 1);
                    }
                }

            }
        });
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Announces shares to viewers through the SDK. Values 1 to 3 send info type 3 with the target
     * platform's name, and 4 sends type 2 with the profile image path. Any other value sends
     * nothing.
     */
    @Override
    public void shareSocialMedia(int shareSocialMedia) {
        int starCount = LiveStreamingHelper.getInstance().getStarCount();
        int level = LiveStreamingHelper.getInstance().getLevel();
        switch (shareSocialMedia) {
            case 1:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "Facebook", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 2:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "ringID", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 3:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "Twitter", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 4:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 2, profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerType());
                break;
        }

    }

    @Override
    public void onBackPress() {
        // Back press runs the same teardown as destroy.
        activityOnDestroy();
    }

    /**
     * Adds a co-host call charge to the publisher's coins, only for this profile and the current
     * caller. For example, 120 coins plus a cost of 30 gives 150. Donation pages ignore charges.
     */
    @Override
    public void onCallChargeForLiveCall(long publisherUtId, long callerUtId, int totalCost) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((publisherUtId == profile.getUserTableId()) && (callerUtId == LiveStreamingHelper.getInstance().getLiveCallUtID())) {
                    if (!LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        LiveStreamingHelper.getInstance().setPublisherCoinCount(LiveStreamingHelper.getInstance().getPublisherCoinCount() + totalCost);
                        updateCoinInformation(9);
                    }
                }
            }
        });
    }


    /**
     * Caches popup text by type, 1 for level and 2 for star, then refreshes the open dialog. Other
     * types only refresh the dialog.
     */
    @Override
    public void onPopUpInfoResponse(long callerUtId, final int type, final String msg) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    LiveStreamingHelper.getInstance().setLevel_popup_msg(msg);
                } else if (type == 2) {
                    LiveStreamingHelper.getInstance().setStar_popup_msg(msg);
                }
                updateStarLevelDialog(msg);
            }
        });

    }

    @Override
    public void onActionFailed(long pcktServerTime, int action, String reason) {

    }


    /////////////////////////////
    // LIVE CALL RELATED ARES //
    ///////////////////////////

    @Override
    public void startLiveCall(long calleeUTId, String calleeName, String calleeImageUrl, int callType,
                              final int isOpenHDCamera) {

        // One co-host call at a time. The media type is stored before the SDK call, so the connect
        // events can choose the voice or video layout. The callee fills both the call id and
        // callee id fields, the banner shows "calling", and any open leaderboard is closed. While
        // connected, a toast is shown instead.
        if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            LiveStreamingHelper.getInstance().setLiveCallMediaType(callType);
            VoiceSdkHelper.startLiveCall(calleeUTId, callType, UserHelper.getInstance(App.getContext()).getOwnerFullName(),
                    UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), isOpenHDCamera);

            liveOutgoingLayoutContainer.setVisibility(View.VISIBLE);
            LiveStreamingHelper.getInstance().setLiveCallUtID(calleeUTId);
            LiveStreamingHelper.getInstance().setLiveCalleeUtID(calleeUTId);
            LiveStreamingHelper.getInstance().setLiveCalleeName(calleeName);
            LiveStreamingHelper.getInstance().setLiveCalleImageurl(calleeImageUrl);
            this.calleeName.setText(calleeName);
            callingStateTxt.setText(getResources().getString(R.string.calling));
            if (calleeImageUrl != null) {
                ImageLoader.loadCircleThumpImage(calleeImageUrl.trim().replaceAll(" ", "%20"), calleeImage, Priority.HIGH);
            }

            if (topViewersDialog != null && topViewersDialog.isAdded()) {
                topViewersDialog.dismiss();
            }

        } else {
            Toast.makeText(App.getContext(), hostActivity.getResources().getString(R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onLiveCallConnectedStatus(long livecallId, long calleUtid, int useType, String calleName, String calleImageUrl, int mediaType, long callStarttime, int videoSplite) {

    }

    /**
     * Accepts only calls addressed to this profile. The caller's details go into the callee
     * fields, and `livecallId` becomes the call id used later for hangups and charges, before the
     * incoming call dialog is shown.
     */
    @Override
    public void onIncomingLiveCall(final long livecallId, final long utId, final int isVideoType, final String callerName, final String callerImageUrl) {
        try {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (utId == profile.getUserTableId()) {
                        LiveStreamingHelper.getInstance().setLiveCalleImageurl(callerImageUrl);
                        LiveStreamingHelper.getInstance().setLiveCalleeName(callerName);
                        LiveStreamingHelper.getInstance().setLiveCallUtID(livecallId);
                        LiveStreamingHelper.getInstance().setLiveCalleeUtID(profile.getUserTableId());
                        LiveStreamingHelper.getInstance().setLiveCallerName(callerName);
                        liveIncomingCallDialog(livecallId, true, isVideoType, callerName, callerImageUrl, CallProperty.getInstance().getLiveCallVideoSplitStatus());
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }


    @Override
    public void onMediaStreamDataPlayTime(String dataStreamId, long time) {

    }


    @Override
    public void facebookShare(boolean isSuccessful) {

    }


    /**
     * Handles server replies by action code. Off-thread work reads JSON and updates the helper,
     * and view changes are posted to the UI thread. Any exception not caught by an inner block is
     * logged here.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        JSONObject jObject;
        try {
            jObject = packet.getJsonObject();
            int action = packet.getAction();

            // Action 120 ends the broadcast at once.
            if (action == 120) {
                quiitBroadcasting();
                return;
            }
            if (action == 1026) {
                if (hostActivity == null) {
                    return;
                }
                // Nothing is shown when the reply reports failure; the assignment also sets
                // `isSuccess` for this packet.
                if (isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS)) {
                    JSONObject successJsonObject = jObject.getJSONObject(ServerAndClientKeys.INFORMATION);
                    publisherVideoHeight = successJsonObject.optInt(ServerAndClientKeys.MY_COIN);
                    viewerVideoWidth = successJsonObject.optInt(ServerAndClientKeys.GIFT_COIN);
                    viewerVideoHeight = successJsonObject.optInt(ServerAndClientKeys.TOTAL_COIN);
                    coinRatio = successJsonObject.optDouble(ServerAndClientKeys.GOLD_COIN);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCoinCounts(publisherVideoHeight, viewerVideoWidth, viewerVideoHeight, coinRatio);
                        }
                    });
                }
                return;
            } else if (action == 1040 || action == 1078) {
                // Gift send reply. The pending product and message are looked up by client packet
                // id and removed straight away, so each reply is consumed once. An id with no
                // pending product returns without any UI or analytics.
                try {

                    int rc = 0;
                    if (jObject.has("rc")) {
                        // `rc` defaults to 0 when absent and is used only for analytics.
                        rc = jObject.getInt("rc");
                    }

                    final LiveGiftProductDTO liveGiftProductDTO = pendingGiftProducts.get(packet.getClientPacketID());
                    final LiveInfoMessageDto messageDto = pendingGiftMessages.get(packet.getClientPacketID());
                    final long userid = jObject.optLong(ServerAndClientKeys.USER_ID);
                    pendingGiftProducts.remove(packet.getClientPacketID());
                    pendingGiftMessages.remove(packet.getClientPacketID());

                    ShareHelper.debugLog(TAG, "onReceivedMessage: " + messageDto.toString());

                    if (liveGiftProductDTO == null) {
                        return;
                    }
                    // On success the SDK broadcast runs only when the helper is not playing live
                    // video, using the `toUserId` value as the recipient.
                    if (jObject.optBoolean(ServerAndClientKeys.SUCCESS)) {
                        lastLiveCallTime = jObject.optLong("toUserId", 0);
                        final JSONObject successJSOnObject = jObject.optJSONObject(ServerAndClientKeys.INFORMATION);
                        if (!LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                            VoiceSdkHelper.sendLiveGift(lastLiveCallTime, profile.getFullName(),
                                    profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                                    LiveStreamingHelper.getInstance().getViewerOwnStar(),
                                    liveGiftProductDTO.getProductId(), liveGiftProductDTO.getProductName(),
                                    liveGiftProductDTO.getPriceCoinQuantity(), LiveStreamingHelper.getInstance().getViewerType(),
                                    liveGiftProductDTO.getGiftType(), liveGiftProductDTO.getPriceCoinQuantityDouble());


                        }
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long myCoin = successJSOnObject.optLong(ServerAndClientKeys.MY_COIN, 0);
                                long totalCoin = successJSOnObject.optLong(ServerAndClientKeys.TOTAL_COIN, 0);
                                long giftcoin = successJSOnObject.optLong(ServerAndClientKeys.GIFT_COIN, 0);
                                // `cnTyp` 2 means the total is a gold balance; otherwise gift,
                                // total and available coins are updated.
                                if (jObject.optInt("cnTyp", 0) == 2) {
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(successJSOnObject.optDouble(ServerAndClientKeys.TOTAL_COIN, 0d));
                                } else {
                                    LiveStreamingHelper.getInstance().setGiftCoin(giftcoin);
                                    LiveStreamingHelper.getInstance().setViewerCoinCount(totalCoin);
                                    LiveStreamingHelper.getInstance().setAvailableCoin(myCoin);
                                }

                                // Profile type 5 is an investment (donation) and 40 a ticket; each
                                // gets its own success toast.
                                if (LiveUtils.getGiftProfileTypeById(liveGiftProductDTO.getProductId()) == 5) {
                                    messageDto.setDonation(true);
                                    Toast.makeText(hostActivity, "Investment send successful", Toast.LENGTH_SHORT).show();
                                } else if (LiveUtils.getGiftProfileTypeById(liveGiftProductDTO.getProductId()) == 40) {
                                    Toast.makeText(hostActivity, "Ticket purchase successful", Toast.LENGTH_SHORT).show();
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(successJSOnObject.optDouble(ServerAndClientKeys.TOTAL_COIN, 0d));
                                } else {
                                    Toast.makeText(hostActivity, "Gift send successful", Toast.LENGTH_SHORT).show();
                                }

                                // Only the sender's own replies add the gift to this screen's gift
                                // display.
                                if (userid == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                    if (messageDto != null) {
                                        prepareGift(messageDto, profile.getUserTableId(), lastLiveCallTime, false);
                                    }
                                }

                                updateCoinInformation(12);
                                if (giftSendListener != null) {
                                    giftSendListener.notifyAfterGiftSending();
                                }
                                txtGiftName.setText("");
                            }
                        });
                    } else {
                        // Failure: rc 120 shows the not-enough-coin alert, while any other code
                        // shows the generic alert titled by product kind with the server message.
                        // `isPaid` is true only for tickets.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorCode = jObject.optInt("rc", 0);
                                String PlainSootripMsg = jObject.optString("mg");
                                String msg = "";
                                String title = "";
                                boolean isPaid = false;
                                if (LiveUtils.getGiftProfileTypeById(liveGiftProductDTO.getProductId()) == 5) {
                                    title = "Investment sent failed";
                                    isPaid = false;
                                } else if (LiveUtils.getGiftProfileTypeById(liveGiftProductDTO.getProductId()) == 40) {
                                    title = "Ticket purchase failed";
                                    isPaid = true;
                                } else {
                                    title = "Gift sent failed";
                                    isPaid = false;
                                }

                                if (errorCode == 120) {
                                    msg = getResources().getString(R.string.insufficient_balance);
                                    getLiveCustomDialog();
                                    LiveDialogs.getNotEnoughCoinAlert(hostActivity, PlainSootripMsg, LiveStreamingHelper.getInstance().getViewerCoinCount(), isPaid);
                                } else {
                                    getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity, title, PlainSootripMsg, LiveStreamingHelper.getInstance().getViewerCoinCount(), isPaid);
                                }

                            }
                        });
                    }
                    // Logged to analytics for both outcomes of a matched pending gift, with the
                    // success flag and rc.
                    FirebaseAnalyticsHelper.getInstance().sendGiftSendingEvent(LiveStreamingHelper.getInstance().getRingID(),
                            liveGiftProductDTO.getProductId(), liveGiftProductDTO.getProductName(),
                            liveGiftProductDTO.getPriceCoinQuantity(), jObject.optBoolean(ServerAndClientKeys.SUCCESS), rc);
                } catch (JSONException e) {
                    ShareHelper.errorLog(TAG, " ACTION_SEND_GIFT " + e.toString());
                } catch (Resources.NotFoundException e) {
                    ShareHelper.errorLog(TAG, " ACTION_SEND_GIFT " + e.toString());
                }
            } else if (action == 3005) {
                // Ringbit transfer reply, handled only when the broadcaster is this user. A
                // non-empty server message is toasted. On success the gold balance is taken from
                // `curBlnc` when present, and the stored bundle for this packet id is logged into
                // chat as a ringbit item.
                final String ringMessage = "" + jObject.optString("mg");
                final long broadcasterUtid = jObject.optLong("brdcstrId");
                ShareHelper.debugLog(TAG, "broadcasterUtid is " + broadcasterUtid);
                ShareHelper.debugLog(TAG, "currentPublisherUtid id is " + UserHelper.getInstance(App.getContext()).getUserTableId());
                if (broadcasterUtid != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    return;
                }

                if (hostActivity != null) {
                    isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);

                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(ringMessage)) {
                                ThrottledToast.show(hostActivity, ringMessage);
                            }

                            if (isSuccess) {
                                if (jObject.has("curBlnc")) {
                                    double ringBank = jObject.optDouble("curBlnc");
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(ringBank);
                                    liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format, LiveStreamingHelper.getInstance().getViewerGoldCoin()));
                                }
                            }

                        }
                    });

                    if (isSuccess) {
                        // The bundle is looked up here to decide whether to post, and again inside
                        // the runnable, because the runnable runs later on the UI thread.
                        BitWalletBundleDTO bitWalletBundleDTO = LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID());
                        if (bitWalletBundleDTO != null) {
                            try {
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitWalletBundleDTO bitWalletBundleDTO = LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID());
                                        if (bitWalletBundleDTO != null) {
                                            String msgJson = LiveUtils.ringbitMsgLogJson(bitWalletBundleDTO, LiveStreamingHelper.getInstance().getUtId());
                                            parseRingbitMessage(msgJson);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(TAG, e);
                            }
                        }
                    }
                }
            } else if (action == 4158) {
                // Product order reply for this publisher, matched by ring id ignoring case. A
                // non-empty message is toasted, and on success the gold balance comes from
                // `coinAmount`. Each ordered product found in the helper's product map becomes an
                // event-44 chat item, with one UI post per order entry.
                final String ringMessage = "" + jObject.optString("mg");
                final String receiverId = "" + jObject.optString("toRingID");
                final String senderId = LiveStreamingHelper.getInstance().getRingID();

                ShareHelper.debugLog(TAG, "publisher id is " + receiverId);
                ShareHelper.debugLog(TAG, "currentPublisherRingId id is " + LiveStreamingHelper.getInstance().getRingID());
                if (receiverId.equalsIgnoreCase(senderId)) {
                    if (hostActivity != null) {
                        isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(ringMessage)) {
                                    ThrottledToast.show(hostActivity, ringMessage);
                                }
                                if (isSuccess) {
                                    if (jObject.has("coinAmount")) {
                                        double coinAmount = jObject.optDouble("coinAmount");
                                        LiveStreamingHelper.getInstance().setViewerGoldCoin(coinAmount);
                                        liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format, LiveStreamingHelper.getInstance().getViewerGoldCoin()));
                                    }
                                }

                            }
                        });

                        if (isSuccess) {
                            if (jObject.has("ordrLst")) {
                                JSONArray orderListArray = jObject.optJSONArray("ordrLst");
                                if (orderListArray != null && orderListArray.length() > 0) {
                                    try {
                                        for (int i = 0; i < orderListArray.length(); i++) {
                                            JSONObject orderListJsonObj = orderListArray.getJSONObject(i);
                                            final String productId = orderListJsonObj.optString(MarketUtils.productIdKey);

                                            hostActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ProductDto productDto = LiveStreamingHelper.getInstance().getProductDtoHashMap(productId);
                                                    if (productDto != null) {
                                                        String msgJson = LiveUtils.generateProducttMsgLogJson(productDto,
                                                                LiveStreamingHelper.getInstance().getUtId(),
                                                                44);
                                                        parseProductMessage(msgJson);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }

                                }
                            }
                        }
                    }
                }
            } else if (action == 4185 || action == 4197) {
                // Product sale reply, accepted only when `fromUserId` is this stream's utId. On
                // success a non-empty message is shown in a dialog, and the stored product becomes
                // an event-46 chat item.
                final String ringMessage = "" + jObject.optString("mg");
                final long receiverId = jObject.optLong("fromUserId");
                final long senderId = LiveStreamingHelper.getInstance().getUtId();

                ShareHelper.debugLog(TAG, "publisher id is " + receiverId);
                ShareHelper.debugLog(TAG, "currentPublisherRingId id is " + LiveStreamingHelper.getInstance().getUtId());
                if (receiverId != senderId) {
                    return;
                }

                if (hostActivity != null) {
                    isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);
                    if (isSuccess) {
                        final String productId = jObject.optString(MarketUtils.productIdKey);
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(ringMessage)) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity,
                                            ringMessage, getResources().getString(R.string.ok),
                                            null, true);
                                }

                                ProductDto productDto = LiveStreamingHelper.getInstance().getProductDtoHashMap(productId);

                                if (productDto != null) {
                                    String msgJson = LiveUtils.generateProducttMsgLogJson(productDto,
                                            LiveStreamingHelper.getInstance().getUtId(),
                                            46);
                                    parseProductMessage(msgJson);
                                }
                            }
                        });
                    } else {
                        // The failure dialog shows the server message, and shows nothing if
                        // that text is empty.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String Oktxt = getString(R.string.fail);
                                if (!TextUtils.isEmpty(ringMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, Oktxt, ringMessage,
                                            App.getContext().getResources().getString(R.string.Ok), null, true);
                                }
                            }
                        });

                    }
                }
            } else if (action == 1096) {
                // Gift product list reply: parsed on the UI thread into the helper. A
                // `forceGiftIds` key switches the list to forced-gift mode. The gift box is then
                // reset to type 1 with no recipient, and `isPublisherMuted` stops the callee gift
                // box from requesting again.
                try {
                    if (jObject.optBoolean(ServerAndClientKeys.SUCCESS)) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LiveStreamingParser.parseGiftProducts(jObject);
                                if (jObject.has("forceGiftIds")) {
                                    setupGiftBoxRecycler(true);
                                } else {
                                    setupGiftBoxRecycler(false);
                                }

                                isPublisherMuted = true;
                                setupGiftBox(1, false, 0, "", "");
                            }
                        });
                    }
                } catch (Exception e) {
                    try {
                        ShareHelper.errorLog(TAG, " ACTION_GET_GIFT_PRODUCTS_BY_UPDATETIME " + e.toString());
                    } catch (Exception e1) {
                        ShareHelper.printStackTrace(TAG, e1);
                    }
                }

            } else if (action == 2002) {
                // Only the success flag is recorded for this action.
                isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);
                int rc = jObject.optInt("rc");

            } else if (action == 1999) {
                // Chat access reply. A non-empty message is toasted either way. On success, if the
                // packet id matches the last toggle request, viewers are told through the SDK and
                // then the local chat UI is updated, both on the UI thread.
                final String msg = "" + jObject.optString("mg");
                isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);
                final int isStatus = jObject.optInt(ServerAndClientKeys.IS_STATUS);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            ThrottledToast.show(hostActivity, msg);
                        }

                    }
                });
                if (isSuccess) {
                    if (chatRequestPacketId.equalsIgnoreCase(packet.getClientPacketID())) {
                        try {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendChatAccessPacket(isStatus);
                                    updateChatEnabled(isStatus);
                                }
                            });
                        } catch (Exception ex) {
                            ShareHelper.printStackTrace(TAG, ex);
                        }
                    }
                }
            } else if (action == 2001) {
                // Start-stream reply. On success it marks the session registered and fills the
                // helper from `streamDetails` and `user`. It then sends the extra publisher info
                // to the SDK and refreshes every counter on the UI thread. On failure, rc 85
                // retries once and rc 84 offers a retry dialog. A missing `streamDetails` object
                // throws into the catch below, which skips analytics.
                try {
                    isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);
                    int rc = jObject.optInt("rc");
                    ShareHelper.errorLog(LiveStreamRequests.logTag, "isSuccess == " + isSuccess);
                    if (isSuccess) {

                        registered = true;

                        JSONObject streamInfoJObject = jObject.getJSONObject("streamDetails");
                        LiveStreamingHelper.getInstance().setUtId(streamInfoJObject.optLong("utId"));
                        LiveStreamingHelper.getInstance().setViewCount(streamInfoJObject.optLong("vwc"));
                        LiveStreamingHelper.getInstance().setStreamId(streamInfoJObject.optString("streamId"));
                        LiveStreamingHelper.getInstance().setTitle(streamInfoJObject.optString("ttl"));
                        LiveStreamingHelper.getInstance().setFollowerCount(streamInfoJObject.optLong("followerCount"));
                        LiveStreamingHelper.getInstance().setFollowingCount(streamInfoJObject.optLong("followingCount"));
                        LiveStreamingHelper.getInstance().setCountry(streamInfoJObject.optString("cnty"));
                        // The server start time replaces the local one set at SDK event 67.
                        LiveStreamingHelper.getInstance().setStartTime(streamInfoJObject.optLong("stTm"));
                        LiveStreamingHelper.getInstance().setIncomingCallOn(streamInfoJObject.optInt("inCallOn") == 1);
                        LiveStreamingHelper.getInstance().setLiveMediaType(streamInfoJObject.optInt("mType"));
                        LiveStreamingHelper.getInstance().setRoomID(streamInfoJObject.optLong("rmid"));
                        LiveStreamingHelper.getInstance().setLiveRecordOn(streamInfoJObject.optBoolean("rcLive", false));
                        LiveStreamingHelper.getInstance().setIsShareOn(streamInfoJObject.optInt("shrSts", 0));
                        LiveStreamingHelper.getInstance().setLiveEventType(streamInfoJObject.optInt("eTyp"));
                        LiveStreamingHelper.getInstance().setPublisherGoldCoin(streamInfoJObject.optDouble("gCoin"));
                        // Event type 46 carries a package id in the stream details; lottery pages
                        // may overwrite it from the page data below.
                        if (LiveStreamingHelper.getInstance().getLiveEventType() == 46) {
                            LiveStreamingHelper.getInstance().setPackageId(streamInfoJObject.optLong("pkgId", 0));
                        }

                        // Event details are optional, and a parse failure there leaves the
                        // previous event DTO in place.
                        if (streamInfoJObject.has("evntDtls")) {
                            try {
                                JSONObject evntJson = streamInfoJObject.optJSONObject("evntDtls");
                                if (evntJson != null) {
                                    LiveEventDTO liveEventDTO = new LiveEventDTO();
                                    liveEventDTO.setName(evntJson.optString("nm"));
                                    liveEventDTO.setEventType(evntJson.optInt("eTyp"));
                                    liveEventDTO.setTargetId(evntJson.optInt("trgtId"));
                                    liveEventDTO.setImage(evntJson.optString("img"));
                                    LiveStreamingHelper.getInstance().setLiveEventDTO(liveEventDTO);
                                }
                            } catch (Exception ex) {

                            }
                        }

                        if (streamInfoJObject.has("spId")) {
                            LiveStreamingHelper.getInstance().setShopId(streamInfoJObject.optLong("spId", 0));
                        }

                        final boolean recOn = streamInfoJObject.optBoolean("rcLive", false);
                        float sbanFee = (float) streamInfoJObject.optDouble("subFee");

                        JSONObject userJObject = jObject.optJSONObject("user");
                        int contribution = userJObject.optInt("cnByPblshr");
                        LiveStreamingHelper.getInstance().setCoinGiftedbypublisher(contribution);
                        LiveStreamingHelper.getInstance().setWeight(userJObject.optInt("wgt", 0));
                        LiveStreamingHelper.getInstance().setVoted(userJObject.optInt("isVoted") == 1);
                        LiveStreamingHelper.getInstance().setStarCount(userJObject.optInt("star"));
                        LiveStreamingHelper.getInstance().setLevel(userJObject.optInt("lbl"));
                        // Lottery streams read the publisher coin count from the top-level reply;
                        // other streams read it from the user object.
                        if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                            LiveStreamingHelper.getInstance().setLotteryCoinByPublisher(userJObject.optInt("coin"));
                            LiveStreamingHelper.getInstance().setPublisherCoinCount(jObject.optLong("cnc"));
                        } else {
                            LiveStreamingHelper.getInstance().setPublisherCoinCount(userJObject.optLong("cnc"));
                        }

                        LiveStreamingHelper.getInstance().setGiftCoin(userJObject.optLong("giftCoin"));
                        // Available coins are publisher coins minus gift coins, never below zero.
                        // For example, 500 − 120 gives 380, and 100 − 150 gives 0.
                        long calCoin = LiveStreamingHelper.getInstance().getPublisherCoinCount() - LiveStreamingHelper.getInstance().getGiftCoin();
                        LiveStreamingHelper.getInstance().setAvailableCoin((calCoin > 0) ? calCoin : 0);
                        LiveStreamingHelper.getInstance().setViewerType(userJObject.optInt("vip", 1));

                        // Boolean chat and gift settings are sent to the SDK as 1 or 0.
                        int chatPacket = (LiveStreamingHelper.getInstance().isChatEnable()) ? 1 : 0;
                        int giftPacket = (LiveStreamingHelper.getInstance().isGiftEnable()) ? 1 : 0;
                        LiveStreamingHelper.getInstance().getWeight();

                        JSONObject donationJson;
                        // Page data is applied only for the page kind the helper reports. A
                        // missing `dnPg` leaves the page fields unchanged.
                        if (jObject.has("dnPg")) {
                            donationJson = jObject.optJSONObject("dnPg");

                            if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                                LiveStreamingHelper.getInstance().setDonationPageId(donationJson.optLong("utId"));
                                LiveStreamingHelper.getInstance().setDonationPageName(donationJson.optString(ServerAndClientKeys.PROFILE_NAME));
                                LiveStreamingHelper.getInstance().setDonatePageTotalCoin(donationJson.optInt("cnc", 0));
                                LiveStreamingHelper.getInstance().setConversionCurn(donationJson.optString("cnvrsnCurn"));
                                LiveStreamingHelper.getInstance().setConversionRate(donationJson.optDouble("cnvrsnRate"));
                            }


                            if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                                LiveStreamingHelper.getInstance().setEventPageId(donationJson.optLong("utId"));
                                LiveStreamingHelper.getInstance().setEventPageName(donationJson.optString(ServerAndClientKeys.PROFILE_NAME));
                                LiveStreamingHelper.getInstance().setPackageId(donationJson.optLong("pkgId"));
                                LiveStreamingHelper.getInstance().setLotteryPageProfileImage(donationJson.optString(ServerAndClientKeys.PROFILE_IMAGE));
                            }
                        }


                        // Page type is sent as 1 for donation, 2 for lottery and 0 otherwise. Page
                        // id, name and coin come from the donation fields for donation pages, and
                        // from the event or lottery fields for every other case. Room id, coin and
                        // vote counts are narrowed to int.
                        VoiceSdkHelper.sendPublisherExtraInfo(
                                (((int) LiveStreamingHelper.getInstance().getRoomID())),
                                ((int) LiveStreamingHelper.getInstance().getPublisherCoinCount()),
                                (int) LiveStreamingHelper.getInstance().getVoteCount(),
                                LiveStreamingHelper.getInstance().getLevel(),
                                LiveStreamingHelper.getInstance().getStarCount(),
                                giftPacket,
                                chatPacket,
                                (LiveStreamingHelper.getInstance().isIncomingCallOn() ? 1 : 0),
                                (LiveStreamingHelper.getInstance().isPageTypeDonation() ? 1 : (LiveStreamingHelper.getInstance().isPageTypeLottery() ? 2 : 0)),
                                (LiveStreamingHelper.getInstance().isPageTypeDonation() ? LiveStreamingHelper.getInstance().getDonationPageId() : LiveStreamingHelper.getInstance().getEventPageId()),
                                (LiveStreamingHelper.getInstance().isPageTypeDonation() ? LiveStreamingHelper.getInstance().getDonationPageName() : LiveStreamingHelper.getInstance().getEventPageName()),
                                (LiveStreamingHelper.getInstance().isPageTypeDonation() ? LiveStreamingHelper.getInstance().getDonatePageTotalCoin() : LiveStreamingHelper.getInstance().getLotteryCoinByPublisher()),
                                sbanFee,
                                recOn,
                                LiveStreamingHelper.getInstance().getPublisherGoldCoin());

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful registration cancels the 30 s failure dialog before
                                // the counters are shown.
                                cancelRegistrationTimeout();
                                liveStreamingTotalViewer.setText(LiveStreamingHelper.getInstance().getViewCount() + "");
                                liveStreamingTotalStart.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
                                liveStreamingLevel.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
                                updateStar();
                                updateCoinInformation(7);
                                Log.e(TAG, "total donation from 2 : " + LiveStreamingHelper.getInstance().getDonatePageTotalCoin());

                                // Both donation totals are shown as coins times the conversion
                                // rate plus the currency text, even when the page is not a
                                // donation page.
                                donateTotalCoin.setText("" + LiveUtils.getFormatedDigit((double) LiveStreamingHelper.getInstance().getDonatePageTotalCoin() * LiveStreamingHelper.getInstance().getConversionRate())
                                        + " " + LiveStreamingHelper.getInstance().getConversionCurn());

                                donateIndividualTotalCoin.setText("" + LiveUtils.getFormatedDigit((double) LiveStreamingHelper.getInstance().getPublisherCoinCount() * LiveStreamingHelper.getInstance().getConversionRate())
                                        + " " + LiveStreamingHelper.getInstance().getConversionCurn());

                                lotteryTotalCoin.setText("" + LiveStreamingHelper.getInstance().getPublisherCoinCount());

                                lotteryIndividualTotalCoin.setText("" + LiveStreamingHelper.getInstance().getLotteryCoinByPublisher());
                                lotteryIndividualTotalCoinForGift.setText("" + LiveStreamingHelper.getInstance().getLotteryCoinByPublisher());

                                liveMyCoinText.setText(LiveStreamingHelper.getInstance().getAvailableCoin() + "");
                                liveMyGiftCoinText.setText(LiveStreamingHelper.getInstance().getGiftCoin() + "");
                                liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format, LiveStreamingHelper.getInstance().getViewerGoldCoin()));

                                // Only lottery pages refresh the gift list here; both branches
                                // load the lottery page image.
                                if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                                    setupGiftBoxRecycler(false);
                                    ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getLotteryPageProfileImage(),
                                            event_page_pro_pic, Priority.NORMAL);
                                } else {
                                    ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getLotteryPageProfileImage(),
                                            event_page_pro_pic, Priority.NORMAL);
                                }
                            }
                        });

                    } else {

                        if (rc == 85) {
                            // retry the stream start once
                            if (!streamRequested) {
                                streamRequested = true;
                                sendInitiateLive();
                                sendStartLiveStream();
                                timeoutHandler.removeCallbacks(registrationTimeout);
                                startRegistrationTimeout();
                            }

                            // The interruption text stays visible while the retried start is
                            // pending.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    interruptTextView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if (rc == 84) {
                            // rc 84 offers Retry or Cancel. Retry re-sends the start request and
                            // re-arms the timeout when `streamRequested` is false, and Cancel
                            // finishes. Separately, the server message is shown through the
                            // register-fail dialog.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String cancelBtnText = getResources().getString(R.string.cancel);
                                    String okBtnText = getResources().getString(R.string.retry);
                                    DialogHelper.dialogWithTwoButton(hostActivity, cancelBtnText, okBtnText, "", getResources().getString(R.string.live_fail_msg), new DialogHelper.OkCancelListener() {
                                        @Override
                                        public void ok() {
                                            if (!streamRequested) {
                                                sendStartLiveStream();
                                                timeoutHandler.removeCallbacks(registrationTimeout);
                                                startRegistrationTimeout();
                                            }
                                            hostActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    interruptTextView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }

                                        @Override
                                        public void cancel() {
                                            hostActivity.finish();
                                        }
                                    });
                                }
                            });
                            String PlainSootripMsg = jObject.optString("mg", "");
                            getLiveCustomDialog().registerFailDialog(hostActivity, PlainSootripMsg, 0);

                        }

                    }
                    // Reports the start attempt and its rc to analytics for every 2001 reply that
                    // parsed.
                    FirebaseAnalyticsHelper.getInstance().sendStartLiveSessionEvent(isSuccess, LiveStreamingHelper.getInstance().getPublisherName(),
                            LiveStreamingHelper.getInstance().getStartTime(), rc);
                } catch (Exception ex) {
                    try {
                        ShareHelper.errorLog(TAG, "onReceivedMessage 2001" + ex.toString());
                    } catch (Exception e1) {
                        ShareHelper.printStackTrace(TAG, e1);

                    }
                }
            } else if (action == 2000) {
                // Stream data reply. On success the flag is set for `streamDataPoller`, and the
                // stream id, vote count, codec and stream server address are stored for
                // `registerPublisher`, with the vote count then shown on the UI thread. A missing
                // `strmSrvrDto` throws into the catch below, after the flag is already set.
                try {
                    isSuccess = jObject.optBoolean(ServerAndClientKeys.SUCCESS);
                    if (isSuccess) {
                        streamDataReady = true;
                        LiveStreamingHelper.getInstance().setStreamId(jObject.optString("streamId"));
                        LiveStreamingHelper.getInstance().setVoteCount(jObject.optInt("vote", 0));
                        LiveStreamingHelper.getInstance().setCodec(jObject.optInt("codec"));
                        JSONObject streamingInfoJObject = jObject.getJSONObject("strmSrvrDto");
                        LiveStreamingHelper.getInstance().setStreamingServerIp(streamingInfoJObject.optString("streamIp"));
                        LiveStreamingHelper.getInstance().setStreamingServerPort(streamingInfoJObject.optInt("streamPort"));

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVoteCount(LiveStreamingHelper.getInstance().getVoteCount());
                            }
                        });
                    }
                } catch (Exception e) {
                    try {
                        ShareHelper.errorLog(TAG, " 2000 " + e.toString());
                    } catch (Exception e1) {
                        ShareHelper.printStackTrace(TAG, e1);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

    }

}
