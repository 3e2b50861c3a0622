/*
 * Runs the chat list of a live stream, shown in a RecyclerView, where a notice about chat
 * restrictions always starts out as the first row. Event methods such as gifts, joins, blocks,
 * likes, follows, votes, calls and purchases each build a LiveChatMessage, tag it with a queue
 * type and add it to the shared LiveUtils.pendingChatMessages queue. ChatQueueThread drains that
 * queue and posts each message to the UI thread, which appends it to messages and refreshes the
 * list. The user's own text goes straight into messages and out through VoiceSdkHelper, split into
 * packets of at most 900 bytes. A touch pauses auto-scrolling for five seconds, and destroyAction
 * stops the worker thread.
 */
package com.lantazo.live.livechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import app.live.ambassador.LiveUserDetailsDialog;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveInfoMessageDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.Vector;

public class LiveChatController {

    private RecyclerView chatList;
    /**
     * Written by the scroll listener on every scroll event, so these hold the latest visible range
     * and adapter size for code that reads them from outside.
     */
    public int firstVisiblePosition;
    public int lastVisiblePosition;
    public int itemCount;
    private Profile profile;
    private LiveChatAdapter adapter;
    private String fullName;
    private long publisherId;
    private VariableScrollSpeedLinearLayoutManager layoutManager;
    /**
     * Entries are added from the UI thread, by sendChat, and by the adapter's close callback. The
     * restriction notice is re-added at index 0 whenever the history is cleared.
     */
    private Vector<LiveChatMessage> messages;
    private long userRoleId;
    private Activity activity;
    private LiveUserDetailsDialog profileFragment;
    private ChatQueueThread chatThread;

    /**
     * True from a touch down until resumeScrollTask runs five seconds later. While it is set,
     * refreshChat does not jump to the newest row.
     */
    private boolean userScrolling = false;

    boolean isBlocked = false;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the controller, so
     * resumeScrollTask runs on that thread.
     */
    Handler scrollHandler = new Handler();
    /**
     * Clears the pause and scrolls to adapter.getItemCount(), the position after the last row, so
     * the list follows new messages again.
     */
    Runnable resumeScrollTask = new Runnable() {
        @Override
        public void run() {
            userScrolling = false;
            chatList.getLayoutManager().smoothScrollToPosition(chatList, null, adapter.getItemCount());
        }
    };

    /**
     * The order matters: messages and the gesture detector must exist before the listeners and the
     * adapter that use them are set up, and refreshChat at the end needs the adapter and layout
     * manager.
     */
    public LiveChatController(Activity mActivity, RecyclerView chatRecyclerList, Profile profile, long userRoleId) {
        this.profile = profile;
        this.userRoleId = userRoleId;
        this.activity = mActivity;
        // profile.getFullName() can throw, for example on a null profile, and the name from
        // UserHelper is then used for the user's own chat rows.
        try {
            this.fullName = profile.getFullName();
        } catch (Exception e) {
            fullName = UserHelper.getInstance(App.getContext()).getUserFullName();
        }
        this.chatList = chatRecyclerList;
        this.messages = new Vector<>();
        gestureListener = new ChatGestureListener();
        gestureDetector = new GestureDetectorCompat(activity, gestureListener);
        // This row is added before the adapter is built, so it is always the first entry the
        // adapter sees.
        LiveChatMessage restrictionMessage = new LiveChatMessage();
        restrictionMessage.setMessage(activity.getResources().getString(R.string.live_restriction_message));
        restrictionMessage.setIsDefaultTextExist(true);
        messages.add(restrictionMessage);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                try {
                    // A layout manager that is not a LinearLayoutManager makes this cast throw,
                    // and the catch only logs it, leaving the previous positions in place.
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    itemCount = layoutManager.getItemCount();
                } catch (Exception e) {
                    ShareHelper.printStackTrace("LiveChatController", e);
                }
            }
        });
        // Every touch is copied to the gesture detector for the auto-scroll pause. Returning false
        // leaves the event for the RecyclerView, so the user can still scroll by hand.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disPatchEvent(event);
                return false;
            }
        });
        if (adapter == null) {
            adapter = new LiveChatAdapter(new LiveChatCloseListener() {
                @Override
                public void OnClose(int pos) {
                    messages.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            }, new ProfileShowListener() {
                @Override
                public void onShowProfile(LiveChatMessage message) {

                    try {
                        // While an earlier details dialog is still attached, another tap is
                        // ignored, so at most one dialog shows at a time.
                        if (profileFragment != null && profileFragment.isAdded()) {
                            return;
                        }
                        profileFragment = new LiveUserDetailsDialog();
                        Bundle bundle = new Bundle();
                        // The dialog gets the tapped row's member id, name, image, viewer type and
                        // default colour, plus the current user's role id.
                        bundle.putLong("utId", message.getMemberId());
                        bundle.putString("userName", message.getName());
                        bundle.putString("pro_img", message.getProfileImage());
                        bundle.putInt("user_view_type", message.getViewerType());
                        bundle.putInt("user_view_ghost_color", message.getDefaultProfileColor());
                        bundle.putLong("user_role_id", userRoleId);
                        profileFragment.setArguments(bundle);
                        profileFragment.show(activity.getFragmentManager(), null);
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("LiveChatController", e);
                    }

                }
            }, messages, mActivity);
            // The custom manager slows smooth scrolling, so new rows glide in instead of jumping.
            layoutManager = new VariableScrollSpeedLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            chatList.setLayoutManager(layoutManager);
            chatList.setAdapter(adapter);
        }
        // Shows the restriction notice and scrolls to the end, since userScrolling is still false
        // here.
        refreshChat();
    }

    private String formatSharedVideo(String sharedName, String videoURL) {
        return String.format(App.getContext().getString(R.string.live_chat_shared_video), sharedName, videoURL);
    }

    private String formatCallInterrupt(String sharedName) {
        return String.format(App.getContext().getString(R.string.live_chat_call_interrupt_msg), sharedName);
    }

    private String formatProductSent(String sharedName) {
        return String.format(App.getContext().getString(R.string.wish_list_product_send), sharedName);
    }

    private String formatBlocked(String sharedName) {
        return String.format(App.getContext().getString(R.string.live_chat_blocked_message), sharedName);
    }

    private String formatBlockedWithName(String sharedName, String sharedName2) {
        return String.format(App.getContext().getString(R.string.live_chat_blocked), sharedName, sharedName2);
    }

    /**
     * An empty or null publisher name picks the template without a name. For example, ("", "10:05
     * PM") formats live_chat_call_connected_ with only the time.
     */
    private String formatCallConnected(String publisherName, String callTime) {
        return publisherName != null && publisherName.length() > 0
                ? String.format(App.getContext().getString(R.string.live_chat_call_connected), publisherName, callTime)
                : String.format(App.getContext().getString(R.string.live_chat_call_connected_), callTime);
    }

    private String formatCallEnded(String publisherName, String callTime) {
        return publisherName != null && publisherName.length() > 0
                ? String.format(App.getContext().getString(R.string.live_chat_call_ended), publisherName, callTime)
                : String.format(App.getContext().getString(R.string.live_chat_call_ended_), callTime);
    }

    private String formatFollowingMessage(String sharedName) {
        return String.format(App.getContext().getString(R.string.live_chat_following_message), sharedName);
    }

    private String formatFollowing(String sharedName, String sharedName2) {
        return String.format(App.getContext().getString(R.string.live_chat_following), sharedName, sharedName2);
    }

    private String formatGift(String giftName) {
        return String.format(App.getContext().getString(R.string.live_chat_gift), giftName);
    }

    private String formatGiftCoHost(String giftName, String coHostName) {
        return String.format(App.getContext().getString(R.string.live_chat_gift_co_host), giftName, coHostName);
    }

    private String formatLikeMessage(String sharedName) {
        return String.format(App.getContext().getString(R.string.live_chat_like_message), sharedName);
    }

    private String formatLike(String sharedName, String sharedName2) {
        return String.format(App.getContext().getString(R.string.live_chat_like), sharedName, sharedName2);
    }

    private String formatLotteryPurchase(String sharedName) {
        return String.format(App.getContext().getString(R.string.live_chat_lottery_purchase), sharedName);
    }

    private String formatNewJoinMessage(String sharedName) {
        return String.format(App.getContext().getString(R.string.live_chat_new_join_message), sharedName);
    }

    private String formatNewJoin(String sharedName, String sharedName2) {
        return String.format(App.getContext().getString(R.string.live_chat_new_join), sharedName, sharedName2);
    }

    private String formatProductPurchased(String sharedName) {
        return String.format(App.getContext().getString(R.string.product_purchased_txt), sharedName);
    }

    private String formatRingbitPurchase(String sharedName) {
        return String.format(App.getContext().getString(R.string.ringbit_purchase_msg), sharedName);
    }

    private String formatSharedVideoMessage(String videoURL) {
        return String.format(App.getContext().getString(R.string.live_chat_shared_video_message), videoURL);
    }

    /**
     * Redraws the full list and follows the newest row unless a touch within the last five seconds
     * has paused auto-scroll.
     */
    private void refreshChat() {
        adapter.notifyDataSetChanged();

        if (!userScrolling) {
            chatList.getLayoutManager().smoothScrollToPosition(chatList, null, adapter.getItemCount());
        }
    }

    /**
     * Called from ChatQueueThread. The append and redraw are moved onto the UI thread, so changes
     * to messages that the adapter shows happen where the views are updated.
     */
    private void addMessageOnUiThread(final LiveChatMessage message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.add(message);
                markChatUpdated();
                refreshChat();
            }
        });

    }

    private synchronized void markChatUpdated() {
    }


    /**
     * Passes touches to the detector, whose only custom behaviour is onDown in
     * ChatGestureListener.
     */
    public void disPatchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    protected GestureDetectorCompat gestureDetector;

    /**
     * Starts the worker on first use. After destroyAction clears chatThread, the next call here
     * starts a new thread.
     */
    public void notifyLiveChatThread(int num) {
        if (chatThread == null) {
            chatThread = new ChatQueueThread();
            chatThread.start();
        }
        // A live thread is always notified; a running thread ignores it and keeps polling until the
        // queue is empty. The monitor must be held for notify, or it throws IllegalMonitorStateException.
        if (chatThread.isAlive()) {
            synchronized (chatThread) {
                chatThread.notify();
            }
        }
    }

    /**
     * Only action 6 is handled, the same action number sendChat passes to VoiceSdkHelper for text.
     * Any other action does nothing.
     */
    public synchronized void processChatMessage(int action, LiveChatMessage chatItem) {
        switch (action) {
            case 6:
                // Queue type 11 marks an incoming text message. The worker handles it like every
                // other type from 1 to 11.
                chatItem.setQueueType(11);
                LiveUtils.pendingChatMessages.add(chatItem);
                notifyLiveChatThread(1);
                break;
        }
    }

    /**
     * Only a touch down is acted on. Each new touch moves the five-second resume deadline forward,
     * so continuous touching keeps auto-scroll paused.
     */
    private class ChatGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            try {
                userScrolling = true; // Mark that the user is scrolling

                // Remove any existing callback to avoid multiple triggers
                scrollHandler.removeCallbacks(resumeScrollTask);

                // Schedule the task to resume auto-scrolling after 5 seconds
                scrollHandler.postDelayed(resumeScrollTask, 5000);
            } catch (Exception exception) {
                ShareHelper.printStackTrace("LiveChatController", exception);
            }
            // Returning false from onDown makes the detector ignore later gestures of this touch.
            // Only the down event is needed here.
            return false;
        }
    }

    protected ChatGestureListener gestureListener;

    /**
     * Kept as the list's layout manager so every smoothScrollToPosition call in the controller
     * uses the slower scroller below.
     */
    public class VariableScrollSpeedLinearLayoutManager extends LinearLayoutManager {

        public VariableScrollSpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An exception during the layout pass is logged and the pass ends early, instead
                // of propagating out of RecyclerView.
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                ShareHelper.printStackTrace("LiveChatController", e);
            }
        }

        @Override
        public void scrollToPosition(int position) {
            super.scrollToPosition(position);

        }

        /**
         * Builds a new scroller for each request and starts it. Starting a new one replaces any
         * smooth scroll still running.
         */
        @Override
        public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position) {

            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The value is milliseconds per pixel. At 480 dpi it is 1000 / 480 ≈ 2.08 ms,
                    // so a 300-pixel scroll takes about 625 ms.
                    return 1000f / displayMetrics.densityDpi;
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    return super.calculateTimeForScrolling(dx);
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates to the layout manager, which returns a vertical direction toward
                    // the target based on its orientation.
                    return VariableScrollSpeedLinearLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Consumes pendingChatMessages one message per loop pass and sleeps on its own monitor when
     * the queue is empty. Producers wake it through notifyLiveChatThread.
     */
    public class ChatQueueThread extends Thread {
        /**
         * Changed by destroyAction while it holds this thread's monitor. The loop re-reads it
         * inside the same monitor before waiting.
         */
        boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    if (!LiveUtils.pendingChatMessages.isEmpty()) {
                        LiveChatMessage chat = LiveUtils.pendingChatMessages.poll();
                        // Types 1 to 11 all take the same path, so messages reach the list in the
                        // order poll returns them. A message with any other type is taken off the
                        // queue without being shown.
                        switch (chat.getQueueType()) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                addMessageOnUiThread(chat);
                                break;
                        }
                    } else {
                        // Checking the queue and waiting inside the monitor, while producers
                        // notify inside it too, means a notify sent after the check cannot arrive
                        // before wait() has released the monitor.
                        synchronized (this) {
                            try {
                                // Re-checking here means a message added, or a stop requested,
                                // since the outer test is handled at once instead of after a
                                // notify.
                                if (running && LiveUtils.pendingChatMessages.isEmpty()) {
                                    wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from one message is logged and the loop goes on with the next
                    // one.
                    ShareHelper.printStackTrace("LiveChatController", e);
                }
            }
        }
    }

    /**
     * Updates the identity used by later sendChat calls and profile dialogs. Rows already in
     * messages keep the names they were built with.
     */
    public void setDataAfterSwitchAcc(Profile profile, long userRoleId) {
        this.profile = profile;

        this.userRoleId = userRoleId;
        try {
            this.fullName = profile.getFullName();
        } catch (Exception e) {
            fullName = UserHelper.getInstance(App.getContext()).getUserFullName();
        }
    }

    public void setMarginForAdultAlertText(int margin) {
        if (adapter != null) {
            adapter.setMarginForAdultAlertText(margin);
        }
    }

    /**
     * Resets the view to just the restriction notice. Clearing pendingChatMessages too stops
     * messages queued for the old session from appearing afterwards.
     */
    public void removePreviousChatHistory() {
        // removing old values
        if (messages != null) {
            messages.clear();

            LiveChatMessage restrictionMessage = new LiveChatMessage();
            restrictionMessage.setMessage(activity.getResources().getString(R.string.live_restriction_message));
            restrictionMessage.setIsDefaultTextExist(true);
            // The queue is cleared before the notice is re-added, so the notice stays at index 0
            // when the list redraws.
            LiveUtils.pendingChatMessages.clear();
            messages.add(restrictionMessage);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Queues a purchase row whose text uses nextProfileName. Like the other purchase and gift
     * methods, it uses queue type 1.
     */
    public void sendRingbitItem(String publisherName, long nextProfileId, String nextProfileName, long giftId,
                                String giftUrl, String profileUrl, int viewType, int messageType,
                                int viewerType, String productSku, String productPrice) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setMessage(formatRingbitPurchase(nextProfileName));
        chat.setName(publisherName);
        chat.setGiftId(giftId);
        chat.setViewType(8); // Live chat view type
        chat.setMemberId(nextProfileId);
        // A viewer type of 0 is stored as 1. The same mapping is used in every event method here,
        // so rows never carry 0.
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setGiftUrl(giftUrl);
        chat.setProductPrice(productPrice);
        chat.setProfileImage(profileUrl);
        chat.setQueueType(1);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(2);
    }

    /**
     * The viewType argument picks the row: 44 gives view type 7 with the product-sent text, and 46
     * gives view type 9 with the purchased text. Any other value leaves view type and text unset.
     */
    public void productTypeMsgItem(int viewType, String publisherName, long nextProfileId, String nextProfileName, long giftId,
                                   String giftUrl, String profileUrl, int action, int messageType,
                                   int viewerType, String productSku, String productPrice) {
        LiveChatMessage chat = new LiveChatMessage();
        if (viewType == 44) {
            chat.setViewType(7); // Live chat view type
            chat.setMessage(formatProductSent(nextProfileName));
        } else if (viewType == 46) {
            chat.setViewType(9); // Live chat view type
            chat.setMessage(formatProductPurchased(nextProfileName));
        }
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setGiftId(giftId);
        chat.setProductSku(productSku);
        chat.setProductPrice(productPrice);
        chat.setMemberId(nextProfileId);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setGiftUrl(giftUrl);
        chat.setProfileImage(profileUrl);
        chat.setQueueType(1);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(2);
    }

    /**
     * Queues a lottery row (view type 6) whose text uses liveLiveName.
     */
    public void purchaseLottery(String publisherName, long nextProfileId, String liveLiveName, long filePath,
                                String giftUrl, String profileUrl, int viewType,
                                int messageType, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setMessage(formatLotteryPurchase(liveLiveName));
        chat.setName(publisherName);
        // The filePath argument is stored as the row's gift id.
        chat.setGiftId(filePath);
        chat.setViewType(6); // Live chat view type
        chat.setMemberId(nextProfileId);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setGiftUrl(giftUrl);
        chat.setProfileImage(profileUrl);
        chat.setQueueType(1);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(2);
    }

    /**
     * Builds a gift row (view type 2) from the info message. The gift name fills the text, and the
     * sender's name, image and gift id come from the same object.
     */
    public void sendGift(long utId, long liveInMemberId, String giftUrl, LiveInfoMessageDto object) {
        ShareHelper.debugLog("LiveChatController","sendGift111 : "+object.getGiftAmountDouble()+"  "+object.getGiftType());
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(utId);
        chat.setMessage(formatGift(object.getGiftName()));
        chat.setName(object.getFullName());
        chat.setGiftId(object.getGiftId());
        chat.setViewType(2); // Live chat view type
        chat.setMemberId(liveInMemberId);
        chat.setViewerType(object.getViewerType() == 0 ? 1 : object.getViewerType());
        chat.setGiftUrl(giftUrl);
        chat.setProfileImage(object.getProfileImage());
        // Gift type 2 carries its amount in the double field, and every other type uses
        // getGiftAmount, so only one of the two amounts is set on the row.
        if (object.getGiftType() == 2) {
            chat.setGiftAmountDouble(object.getGiftAmountDouble());
        }else {
            chat.setGiftAmount(object.getGiftAmount());
        }
        chat.setQueueType(1);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(2);
    }

    /**
     * Same as the other sendGift, except that the text also names the co-host the gift was sent
     * to.
     */
    public void sendGift(long utId, long liveInMemberId, String coHostName, String giftUrl, LiveInfoMessageDto object) {
        ShareHelper.debugLog("LiveChatController","sendGift: "+object.getGiftAmountDouble()+"  "+object.getGiftType());
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(utId);
        chat.setMessage(formatGiftCoHost(object.getGiftName(),coHostName));
        chat.setName(object.getFullName());
        chat.setGiftId(object.getGiftId());
        chat.setViewType(2); // Live chat view type
        chat.setMemberId(liveInMemberId);
        chat.setViewerType(object.getViewerType() == 0 ? 1 : object.getViewerType());
        chat.setGiftUrl(giftUrl);
        chat.setProfileImage(object.getProfileImage());
        if (object.getGiftType() == 2) {
            chat.setGiftAmountDouble(object.getGiftAmountDouble());
        }else {
            chat.setGiftAmount(object.getGiftAmount());
        }
        chat.setQueueType(1);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(2);
    }

    // New join in viewer chat
    public void sendNewViewerJoinedChat(String inviterName, long inviterId, int userRole, int defaultProfileColor, String inviteeName, int viewerType) {
        // A join row keeps the inviter's name and id, while the text and combined text name the
        // invitee.
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(inviterName);
        chat.setMessage(formatNewJoinMessage(inviteeName));
        chat.setNameAndMessage(formatNewJoin(inviterName, inviteeName));
        chat.setViewType(5);
        chat.setMemberId(inviterId);
        // The userRole argument fills the star value and defaultProfileColor fills the level.
        chat.setStar(userRole);
        chat.setLevel(defaultProfileColor);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(10);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(11);
    }

    /**
     * A block row is view type 4 with message type 5. The name-only text and the combined text are
     * both stored so the adapter can choose.
     */
    public void sendBlockChat(String publisherName, long nextProfileId, String nextProfileName, int viewType, int messageType, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setMessage(formatBlocked(nextProfileName));
        chat.setNameAndMessage(formatBlockedWithName(publisherName, nextProfileName));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(5);
        chat.setMemberId(nextProfileId);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(3);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(4);
    }

    /**
     * Uses the same following templates as sendFollowing and differs only in message type 3 and
     * queue type 4.
     */
    public void sendVoteChat(String publisherName, long nextProfileId, String nextProfileName, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setMessage(formatFollowingMessage(nextProfileName));
        chat.setNameAndMessage(formatFollowing(publisherName, nextProfileName));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(3); // voting messages
        chat.setMemberId(nextProfileId);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(4);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(5);
    }

    /**
     * The duration value is formatted with "hh:mm aaa", a 12-hour clock time with an AM/PM marker,
     * and is also stored as the row's date.
     */
    public void sendCallEnded(String publisherName, long nextProfileId, long duration, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        String friendDuration = DateUtils.getDate(duration, "hh:mm aaa");
        chat.setMessage(formatCallEnded(publisherName, friendDuration));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(2); // call ended
        chat.setMemberId(nextProfileId);
        chat.setDate(duration);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(8);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(9);
    }

    /**
     * Like sendCallEnded, but message type 1 and queue type 7. The callTime value is shown as an
     * hh:mm aaa clock time.
     */
    public void sendCallConnected(String publisherName, long nextProfileId, long callTime, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        String friendCallTime = DateUtils.getDate(callTime, "hh:mm aaa");
        chat.setMessage(formatCallConnected(publisherName, friendCallTime));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(1); // call connected
        chat.setMemberId(nextProfileId);
        chat.setDate(callTime);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(7);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(8);
    }

    /**
     * Both the text and the combined text use the call-interrupt template with nextProfileName
     * only, so the publisher's name is not in either one.
     */
    public void sendSpecialChatWithoutName(String publisherName, long nextProfileId, String nextProfileName, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setMessage(formatCallInterrupt(nextProfileName));
        chat.setNameAndMessage(formatCallInterrupt(nextProfileName));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(7);
        chat.setMemberId(nextProfileId);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(6);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(7);
    }

    /**
     * A like row is view type 4 with message type 6 and queue type 5. The text and combined text
     * come from the like templates.
     */
    public void sendLikesChat(String publisherName, long nextProfileId, String nextProfileName, int viewType, int messageType, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setMessage(formatLikeMessage(nextProfileName));
        chat.setNameAndMessage(formatLike(publisherName, nextProfileName));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(6);
        chat.setMemberId(nextProfileId);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        chat.setQueueType(5);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(6);
    }

    /**
     * A follow row is view type 4 with message type 4 and queue type 2.
     */
    public void sendFollowing(String publisherName, long nextProfileId, String nextProfileName, int viewType, int messageType, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setMessage(formatFollowingMessage(nextProfileName));
        chat.setNameAndMessage(formatFollowing(publisherName, nextProfileName));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(4);
        chat.setMemberId(nextProfileId);
        chat.setQueueType(2);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(3);
    }

    /**
     * The text holds only the video URL, while the combined text puts the publisher's name in
     * front of it.
     */
    public void sendSharedVideo(String publisherName, long nextProfileId, String videoUrl, int viewType, int messageType, int viewerType) {
        LiveChatMessage chat = new LiveChatMessage();
        chat.setPublisherId(publisherId);
        chat.setName(publisherName);
        chat.setMessage(formatSharedVideoMessage(videoUrl));
        chat.setNameAndMessage(formatSharedVideo(publisherName,videoUrl));
        chat.setViewType(4); // Live chat view type
        chat.setMessageType(8); // shared video chat
        chat.setMemberId(nextProfileId);
        chat.setQueueType(9);
        chat.setViewerType(viewerType == 0 ? 1 : viewerType);
        LiveUtils.pendingChatMessages.add(chat);
        notifyLiveChatThread(10);
    }

    /**
     * Shows the user's own text right away, without the queue, and then broadcasts it as action 6.
     * Stars and level come from the publisher or viewer fields, depending on whether this user is
     * publishing.
     */
    public void sendChat(String chatting) {
        // Null or empty text is dropped before anything is added or sent.
        if (chatting == null || chatting.length() < 1) return;

        int starCount = 0;
        int levelCount = 0;
        boolean isBroadcaster = false;
        if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
            starCount = LiveStreamingHelper.getInstance().getStarCount();
            levelCount = LiveStreamingHelper.getInstance().getLevel();
            isBroadcaster = true;
        } else {
            starCount = LiveStreamingHelper.getInstance().getViewerOwnStar();
            levelCount = LiveStreamingHelper.getInstance().getViewerOwnLevel();
        }

        LiveChatMessage chat = new LiveChatMessage();
        chat.setMessage(chatting);
        chat.setViewType(1); // Live chat view type
        chat.setName(fullName);
        chat.setMemberId(profile.getUserTableId());

        chat.setStar(starCount);
        chat.setLevel(levelCount);
        chat.setViewerType(LiveStreamingHelper.getInstance().getViewerType());
        chat.setBroadcaster(isBroadcaster);
        // Added on the caller's thread, not through addMessageOnUiThread. The list is redrawn at
        // the end of this method.
        messages.add(chat);

        byte[] chattingBytes = chatting.getBytes();
        int length = chattingBytes.length;
        // getBytes uses the platform charset, which is UTF-8 on Android, so the 900 limit counts
        // encoded bytes rather than characters.
        if (length > 900) { // Send long messages in packets of 900 bytes

            try {
                int partial_index = 0;
                // For 1900 single-byte characters: 3 packets of 900, 900 and 100 bytes.
                int parsingLength = 900;
                while (partial_index < length) {
                    int remainingLength = length - partial_index;

                    if (remainingLength >= parsingLength) {
                        remainingLength = parsingLength;
                        // A multi-byte character is kept whole by ending the packet before it.
                        while (remainingLength > 1 && partial_index + remainingLength < length
                                && (chattingBytes[partial_index + remainingLength] & 0xC0) == 0x80) {
                            // (b & 0xC0) == 0x80 marks a UTF-8 continuation byte. For one ASCII
                            // letter followed by 400 three-byte characters (1201 bytes), bytes 900
                            // and 899 are continuations, so the first packet is 898 bytes and the
                            // second is 303.
                            remainingLength--;
                        }
                    }

                    // Each packet ends on a character boundary, so decoding it alone gives whole
                    // characters.
                    String packetText = new String(chattingBytes,
                            partial_index, remainingLength);

                    // The offset advances by the bytes just sent. The loop stops when the offset
                    // reaches the end.
                    partial_index = partial_index + remainingLength;

                    // Every packet goes out as its own action-6 message with the same sender,
                    // level, stars and viewer type, and packets are sent in text order.
                    VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(),
                            profile.getFullName(),
                            levelCount,
                            starCount,
                            6,
                            packetText,
                            LiveStreamingHelper.getInstance().getViewerType());
                }

            } catch (Exception e) {
                ShareHelper.printStackTrace("LiveChatController", e);
            }

        } else {
            VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(),
                    profile.getFullName(),
                    levelCount,
                    starCount,
                    6,
                    chatting,
                    LiveStreamingHelper.getInstance().getViewerType());
        }

        markChatUpdated();
        adapter.notifyDataSetChanged();
        // Always scrolls to the end, even during a touch pause, so the user's own message is
        // visible.
        chatList.getLayoutManager().smoothScrollToPosition(chatList, null, adapter.getItemCount());

    }

    /**
     * Stops the worker without clearing pendingChatMessages. A new thread started later by
     * notifyLiveChatThread picks up whatever remains.
     */
    public void destroyAction() {
        if (chatThread != null) {
            synchronized (chatThread) {
                // Setting the flag and notifying under the monitor wakes a waiting thread, which
                // then sees running is false and leaves its loop. A thread that is busy stops
                // after its current pass.
                chatThread.running = false;
                chatThread.notify();
            }
            chatThread = null;
        }

    }

}
