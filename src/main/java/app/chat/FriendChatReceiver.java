/*
 * Applies chat events for one open friend conversation to the message list shown by a
 * SingleFriendChatActivity, choosing the handling by an integer event class. Most branches first
 * check the event's user, owner and friend ids against the conversation's id (tableId) and the
 * local user's id (userTableId). They then look up the list item whose packet id matches and
 * change its DTO. Next they tag the item with an operation code and hand it to the
 * SingleChatMessageQueue singleton, and startProcess applies the queued work. A typing indicator
 * is drawn in progressView and hidden 1500 ms later by hideProgressTask, which is posted on the
 * shared handler; onDestroyTypingHandler cancels that pending hide, and case 5 calls it before
 * each new post. onChatReceive is synchronized, so on one instance only one event at a time
 * changes the shared messages vector.
 */
package app.chat;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.imsdk.FriendInformation;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageSelectionHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.messenger.common.chatitem.CallMessageView;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;

import app.chat.database.ChatDatabase;
import app.prefs.PrefsStore;
import chat.message.ChatMessageDTO;
import chat.message.SessionState;
import chat.ui.ChatAdapter;
import chat.ui.SingleChatMessageQueue;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Keeps only the typing-indicator view, its animation and the handler given by the owner; the
 * message list, adapter, activity and both ids are passed into each onChatReceive call instead of
 * being stored here.
 */
public class FriendChatReceiver {
    /**
     * Animation that runs inside progressView while the friend is typing; ChatUtils uses it both
     * to show and to stop the indicator.
     */
    private AnimationDrawable progressAnimation;
    ImageView progressView;
    /**
     * Handler on which hideProgressTask is posted and from which onDestroyTypingHandler removes
     * it.
     */
    private Handler handler;
    public FriendChatReceiver(ImageView progressView,AnimationDrawable progressAnimation,Handler handler){
        this.progressView=progressView;
        this.progressAnimation=progressAnimation;
        this.handler=handler;
    }
    /**
     * The same Runnable instance is posted each time, so removing it before posting again restarts
     * the timer: typing events at 0 ms and 1000 ms hide the indicator at 2500 ms, not at 1500 ms.
     */
    final Runnable hideProgressTask = new Runnable() {
        public void run() {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            // Stops the animation after the view has been hidden, so the drawable does not keep
            // running while the view is gone.
            ChatUtils.stopProgress(progressView, progressAnimation);
        }
    };
    /**
     * View changes have to run on the Android UI thread; runOnUiThread posts the stop when called
     * from another thread and runs it at once when already on the UI thread.
     */
    private void stopProgressOnUi(SingleFriendChatActivity activity){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressView != null) {
                    ChatUtils.stopProgress(progressView, progressAnimation);
                }
            }
        });
    }
    /**
     * Linear scan over the list for an item whose packet id equals pktId; a null list, items with
     * a null packet id and a null pktId all lead to false.
     */
    private boolean containsPacketId(Vector<ChatMessageItem> messages,String pktId){
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMessageDTO().getPacketID() != null && messages.get(i).getMessageDTO().getPacketID().equals(pktId)) {
                    return true;
                }
            }
        }
        return false;
    }
     /**
      * eventClass picks the branch and updatedMessage carries the incoming data. messages is the
      * live vector behind the adapter. tableId is compared with the friend side of the event and
      * userTableId with the owner or local sender. When messages is null, several branches call
      * activity.onUpdateChatRecentLayout instead of touching the list.
      */
     public synchronized void onChatReceive(int eventClass,ChatMessageDTO updatedMessage, Vector<ChatMessageItem> messages, long tableId, SingleFriendChatActivity activity, ChatAdapter adapter, long userTableId) {
        switch (eventClass) {
            case 5: { // friend is typing
                try {
                    // Only a typing event sent by this conversation's friend to the local owner
                    // shows the indicator; any exception thrown in this check or while posting is
                    // swallowed.
                    if (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressView != null) {
                                    ChatUtils.showProgess(progressView, progressAnimation);
                                    // Removes any hide that is still pending, so that only one
                                    // hideProgressTask is queued and the 1500 ms delay counts from
                                    // the latest typing event.
                                    onDestroyTypingHandler();
                                    handler.postDelayed(hideProgressTask, 1500L);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
            break;
            case 6: {
                // Accepts the message in either direction: from the friend to the local owner, or
                // sent by the local user to this friend.
                if ((updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId) || (updatedMessage.getUserId() == userTableId && updatedMessage.getFriendId() == tableId)) {
                    // A packet id that is already listed means the message is already shown, so
                    // only the file-state branches below act on it; other message types with a
                    // known id are ignored.
                    if (containsPacketId(messages, updatedMessage.getPacketID())) {
                        // Type 8 always reports the state change and restarts the download when
                        // file_down_status is 1, whatever the preference says.
                        if (updatedMessage.getMessageType() == 8) {
                            activity.DownLoadStateChange(updatedMessage);
                            if(updatedMessage.getFile_down_status() == 1){
                                activity.startRedownloading(updatedMessage, 0);
                            }
                        } else if (updatedMessage.getMessageType() == 9 || updatedMessage.getMessageType() == 10 || updatedMessage.getMessageType() == 7 || updatedMessage.getMessageType() == 23) {
                            activity.DownLoadStateChange(updatedMessage);
                            // For types 9, 10, 7 and 23 the download restarts only when
                            // file_down_status is 1 and the "prefautodownload" preference is true;
                            // that preference defaults to false.
                            if(updatedMessage.getFile_down_status() == 1 && Boolean.valueOf(PrefsStore.getBoolean("prefautodownload", false))){
                                activity.startRedownloading(updatedMessage, 0);
                            }
                        }
                    } else {
                        if (messages != null) {
                            // A type 16 message starts its own packet-id list holding only its id,
                            // with a count of 1, so that later messages of the same kind can be
                            // merged into it.
                            if (updatedMessage.getMessageType() == 16) {
                                ArrayList<String> pktList = new ArrayList<String>();
                                pktList.add(updatedMessage.getPacketID());
                                updatedMessage.setPacketIdList(pktList);
                                updatedMessage.setCallTypeCount(1);
                            }
                            // Copies the adapter header id and text from the last listed item, so
                            // the new message is filed under the same header as the newest one
                            // shown.
                            if (messages.size() > 0) {
                                ChatMessageItem prevItem = messages.lastElement();
                                updatedMessage.setAdapterHeaderId(prevItem.getMessageDTO().getAdapterHeaderId());
                                updatedMessage.setAdapterHeaderText(prevItem.getMessageDTO().getAdapterHeaderText());
                                // consecutive calls of the same type on the same day are grouped into one item
                                if (prevItem.getmMessageContent() instanceof CallMessageView && updatedMessage.getMessageType() == 16) {
                                    ChatMessageDTO prev = prevItem.getMessageDTO();
                                    String currentDate = DateUtils.getDate(updatedMessage.getMessageDate(), "yyyy MMMM dd");
                                    String previousDate = DateUtils.getDate(prev.getMessageDate(), "yyyy MMMM dd");
                                    int prevCallType = ChatUtils.getCallTypeInt(prev.getMessage());
                                    int currCallType = ChatUtils.getCallTypeInt(updatedMessage.getMessage());
                                    // Example: the previous call item has count 2 and list [a, b];
                                    // call c arrives with the same call type on the same day, so
                                    // the item ends with count 3 and list [a, b, c]. A different
                                    // type, or a different day in the "yyyy MMMM dd" form, makes a
                                    // separate item instead.
                                    if (currCallType == prevCallType && currentDate.equalsIgnoreCase(previousDate)) {
                                        prev.setCallTypeCount(prev.getCallTypeCount() + 1);
                                        prev.getPacketIdList().add(updatedMessage.getPacketID());
                                        prev.setPacketIdList(prev.getPacketIdList());
                                        prevItem.setMessageDTO(prev);
                                        // Operation 5 requeues the existing item rather than
                                        // adding a new one.
                                        prevItem.setmOperationTipe(5);
                                        SingleChatMessageQueue.getInstance().add(prevItem);
                                        SingleChatMessageQueue.getInstance().startProcess();
                                        // Returning here skips the new-item path, the sound and
                                        // stopProgressOnUi, so a merged call changes only the
                                        // existing row.
                                        return;
                                    }
                                }
                            }
                            // Builds a new row through the factory, tags it with operation 1 and
                            // adds it through addHistory before processing.
                            ChatMessageItem messageItem = ChatMessageFactory.makeFriendChatMessageBridge(updatedMessage, activity, userTableId);
                            messageItem.setmOperationTipe(1);
                            SingleChatMessageQueue.getInstance().addHistory(messageItem);
                            SingleChatMessageQueue.getInstance().startProcess();
                        } else {
                            // Without a loaded list the message is not added anywhere; the
                            // activity refreshes its recent-chat layout instead.
                            activity.onUpdateChatRecentLayout();
                        }
                        // A sound is played only for messages that were not sent by the local user
                        // and are marked as online messages; both message-type branches play sound
                        // 1.
                        if (!ChatUtils.isOwner(updatedMessage.getUserId())) {
                            if (updatedMessage.isOnlineMessage()) {
                                if (updatedMessage.getMessageType() == 6) {
                                    MessageViewFactory.playSoundSingleFriend(1);
                                } else {
                                    MessageViewFactory.playSoundSingleFriend(1);
                                }
                            }
                        }
                        // A delivered message ends the friend's typing state, so the indicator is
                        // stopped at once instead of waiting for the 1500 ms timer.
                        stopProgressOnUi(activity);
                    }
                }
            }
            break;
            case 7: {
                // Same two-direction check as case 6. The first item with a matching packet id
                // gets updatedMessage as its DTO on both the item and its content view, operation
                // 11, a queue pass, and an EmoticonMessageHelper download with the activity as
                // listener.
                if ((updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId) || (updatedMessage.getUserId() == userTableId && updatedMessage.getFriendId() == tableId)) {
                    if (messages != null) {
                        boolean isHandled = false;
                        for (int i = 0; i < messages.size(); i++) {
                            ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                            if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                                messages.get(i).setMessageDTO(updatedMessage);
                                messages.get(i).getmMessageContent().setMessageDTO(updatedMessage);
                                messages.get(i).setmOperationTipe(11);
                                SingleChatMessageQueue.getInstance().add(messages.get(i));
                                SingleChatMessageQueue.getInstance().startProcess();
                                EmoticonMessageHelper downloader = new EmoticonMessageHelper();
                                downloader.setDownLoadStateLisenar(activity);
                                downloader.downLoadFile(messages.get(i).getmMessageContent());
                                // A timeout of 0 or less ends handling here. A positive timeout
                                // removes the old entry from the vector and leaves isHandled
                                // false, so the code below adds the message again as a new row.
                                if (updatedMessage.getTimeout() <= 0) {
                                    isHandled = true;
                                } else {
                                    // a timed message is removed and added again as a new one
                                    MessageSelectionHelper.removeMessageFromVectorAndNotify(messages, updatedMessage.getPacketID(), true);
                                }
                                break;
                            }
                        }
                        // Also covers a packet id that is not listed. The factory result is
                        // null-checked before it is queued, and startProcess runs in either case.
                        if (!isHandled) {
                            ChatMessageItem messageItem = ChatMessageFactory.makeFriendChatMessageBridge(updatedMessage, activity, userTableId);
                            if (messageItem != null) {
                                messageItem.setmOperationTipe(1);
                                SingleChatMessageQueue.getInstance().addHistory(messageItem);
                            }
                            SingleChatMessageQueue.getInstance().startProcess();
                        }
                    } else {
                        activity.onUpdateChatRecentLayout();
                    }
                    // As in case 6, a delivered message stops the typing indicator.
                    stopProgressOnUi(activity);
                }
            }
            break;
            case 19: {
                // Both directions are accepted, but only when a list is loaded; the whole update
                // is passed to the activity.
                if (((updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId) || (updatedMessage.getUserId() == userTableId && updatedMessage.getFriendId() == tableId)) && messages != null) {
                    activity.notifyMultiMessageWithoutPopulatingFullData(updatedMessage);
                }
            }
            break;
            case 20: {
                // Only the friend-to-owner direction is accepted. Every item whose packet id is in
                // the event's packet-id list is tagged with operation 2 and handed to the queue's
                // removed list.
                if (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    ArrayList<String> packetIdList = updatedMessage.getPacketIdList();
                    boolean isRemoved = false;
                    // Items are only queued here, not taken out of the vector, so the scan covers
                    // every entry; startProcess runs once and only if at least one id matched.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (packetIdList.contains(messages.get(i).getMessageDTO().getPacketID())) {
                            messages.get(i).setmOperationTipe(2);
                            SingleChatMessageQueue.getInstance().addRemovedList(messages.get(i));
                            isRemoved = true;
                        }
                    }
                    if (isRemoved) {
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                }
            }
            break;
            case 101: {
                // There is no id check in this branch: every listed item, from last to first, is
                // matched against the event's message list.
                if (messages != null) {
                    for (int ii = messages.size() - 1; ii >= 0; ii--) {
                        ChatMessageItem msgItem = messages.get(ii);
                        ChatMessageDTO localMessage = msgItem.getMessageDTO();
                        // pktId is used only in the log line below.
                        String pktId = "";
                        for (ChatMessageDTO messageDTODelete : updatedMessage.getMessageList()) {
                            if (localMessage.getPacketID() != null && localMessage.getPacketID().equals(messageDTODelete.getPacketID())) {
                                pktId = messageDTODelete.getPacketID();
                                {
                                    // The time of the first long press is read from the database
                                    // for this packet, and the status is copied from the event;
                                    // the item is then queued with operation 5.
                                    long timeFirstLongPressed = ChatDatabase.getChatSmsDatabaseInstance().getFriendFirstLongPressedSenderEnd(messageDTODelete.getPacketID());
                                    ShareHelper.errorLog("onFriendMessagesStatusReceived", pktId + "     timeFirstLongPresses   " + timeFirstLongPressed);
                                    localMessage.setFirstLongPressed(timeFirstLongPressed);
                                    localMessage.setMessageStatus(messageDTODelete.getMessageStatus());
                                    messages.get(ii).setMessageDTO(localMessage);
                                    messages.get(ii).setmOperationTipe(5);
                                    SingleChatMessageQueue.getInstance().add(messages.get(ii));

                                    // Only messages with a timeout and a recorded first long press
                                    // go on. The elapsed seconds are the server-synced time minus
                                    // that press time, divided by 1000.
                                    if (messages.get(ii).getMessageDTO().getTimeout() > 0 && messages.get(ii).getMessageDTO().getFirstLongPressed() > 0) {
                                        int time = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - messages.get(ii).getMessageDTO().getFirstLongPressed()) / 1000);
                                        // Example: with timeout 10 and a press 4000 ms ago, time
                                        // is 4 and the remaining 6 lies in [0, 10], so the viewed
                                        // time is set and deleteSecrateMessage runs. A press 12 s
                                        // ago gives -2, and a negative time from a press time
                                        // ahead of the server time gives more than 10; both go to
                                        // the disappeared branch.
                                        if ((messages.get(ii).getMessageDTO().getTimeout() - time) >= 0 && (messages.get(ii).getMessageDTO().getTimeout() - time) <= messages.get(ii).getMessageDTO().getTimeout()) {

                                            messages.get(ii).getMessageDTO().setmViewdTime(time);
                                            messages.get(ii).getMessageDTO().setDisAppeared(false);
                                            activity.deleteSecrateMessage(messages.get(ii));
                                        } else {
                                            messages.get(ii).getMessageDTO().setmViewdTime(time);
                                            messages.get(ii).getMessageDTO().setDisAppeared(true);
                                            // Marks the message as disappeared and rebuilds the
                                            // item's base message instead of handing it to the
                                            // activity's delete path.
                                            messages.get(ii).createBaseMessage();
                                        }
                                    }
                                    // Processing starts for each matched item, and the break
                                    // leaves the inner loop after the first matching event entry,
                                    // so a local item is updated at most once.
                                    SingleChatMessageQueue.getInstance().startProcess();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            break;
            case 17: {
                // Only the friend-to-owner direction is accepted. The first item with a matching
                // packet id has its first-long-press time reloaded from the database before its
                // status changes.
                if (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            messageDTO.setFirstLongPressed(ChatDatabase.getChatSmsDatabaseInstance().getFriendFirstLongPressedSenderEnd(updatedMessage.getPacketID()));
                            // Status 4 is copied and the item goes to both the queue and the
                            // activity's delete path.
                            if (updatedMessage.getMessageStatus() == 4) {
                                messageDTO.setMessageStatus(4);
                                messages.get(i).setmOperationTipe(5);
                                SingleChatMessageQueue.getInstance().add(messages.get(i));
                                activity.deleteSecrateMessage(messages.get(i));
                            } else {
                                // Any other status is stored as 3. Types 10, 7, 8 and 9 are only
                                // requeued, while all other types also go through
                                // deleteSecrateMessage.
                                messageDTO.setMessageStatus(3);
                                if (messageDTO.getMessageType() != 10 && messageDTO.getMessageType() != 7 && messageDTO.getMessageType() != 8 && messageDTO.getMessageType() != 9) {
                                    messages.get(i).setmOperationTipe(5);
                                    SingleChatMessageQueue.getInstance().add(messages.get(i));
                                    activity.deleteSecrateMessage(messages.get(i));
                                } else {
                                    messages.get(i).setmOperationTipe(5);
                                    SingleChatMessageQueue.getInstance().add(messages.get(i));
                                }
                            }
                            SingleChatMessageQueue.getInstance().startProcess();
                            // Returns after the first match, and also after a scan with no match,
                            // so the break below is reached only when the id check fails.
                            return;
                        }
                    }
                    return;
                }
            }
            break;
            case -31: {
                // Accepts events whose user is the friend or the local user, as long as the owner
                // is local. The first item with a matching packet id takes the event's download
                // status, and the download restarts with 1 as the second argument, where case 6
                // passes 0.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            messageDTO.setFile_down_status(updatedMessage.getFile_down_status());
                            activity.startRedownloading(messageDTO, 1);
                            break;
                        }
                    }
                }
            }
            break;
            case -30: {
                ShareHelper.debugLog("ChatReceiverAndNotifyAdapterClass", "FRIEND_TO_FRIEND.CHAT_MESSAGE_EDIT:" + updatedMessage.getMessage());
                // Same id check as case -31, but the list is not searched; the event itself goes
                // to DownLoadStateChange.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    ShareHelper.errorLog("TransferFailed", "Auto cancelling  2  " + updatedMessage.getFile_down_status());
                    activity.DownLoadStateChange(updatedMessage);
                }
            }
            break;
            case -29: {
                ShareHelper.debugLog("ChatReceiverAndNotifyAdapterClass", "FRIEND_TO_FRIEND.CHAT_MESSAGE_EDIT:" + updatedMessage.getMessage());
                // The first matching item gets download status 6, packet type 6 and operation 4,
                // and it is queued only when an activity is present.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    boolean isFound = false;
                    for (int i = 0; i <= messages.size() - 1; i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            messageDTO.setFile_down_status(6);
                            messageDTO.setPacketType(6);
                            messages.get(i).setmOperationTipe(4);
                            if (activity != null) {
                                SingleChatMessageQueue.getInstance().add(messages.get(i));
                                SingleChatMessageQueue.getInstance().startProcess();
                            }
                            isFound = true;
                            break;
                        }
                    }
                    // When no listed item has the packet id, the event itself is set to status 6,
                    // wrapped in a new item with operation 4, and put on the queue's
                    // pending-update list instead of being processed now.
                    if (!isFound) {
                        ChatMessageDTO msgDTO = new ChatMessageDTO();
                        msgDTO.setPacketID(updatedMessage.getPacketID());
                        updatedMessage.setFile_down_status(6);
                        if (activity != null) {
                            ChatMessageItem newItem = new ChatMessageItem();
                            newItem.setMessageDTO(updatedMessage);
                            newItem.setmOperationTipe(4);
                            SingleChatMessageQueue.getInstance().addPendingUpdateList(newItem);
                        }
                    }
                }
            }
            break;
            case -28: {
                ShareHelper.debugLog("ChatReceiverAndNotifyAdapterClass", "FRIEND_TO_FRIEND.CHAT_MESSAGE_EDIT:" + updatedMessage.getMessage());
                // The first matching item gets the whole incoming DTO in place of its own and is
                // queued with operation 4.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i <= messages.size() - 1; i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            messages.get(i).setMessageDTO(updatedMessage);
                            messages.get(i).setmOperationTipe(4);
                            if (activity != null) {
                                SingleChatMessageQueue.getInstance().add(messages.get(i));
                                SingleChatMessageQueue.getInstance().startProcess();
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case -27: {
                // Reports transfer progress straight to the adapter instead of the queue. Below
                // 100 the item's status progress is shown, and at 100 or more it is hidden; the
                // percentage is copied in both cases.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i <= messages.size() - 1; i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            ChatMessageItem item = messages.get(i);
                            if (updatedMessage.getPercentUploadOrDown() < 100) {
                                item.getmMessageContent().setmStatusUpdateProgressVis(View.VISIBLE);
                                item.getMessageDTO().setPercentUploadOrDown(updatedMessage.getPercentUploadOrDown());
                            } else {
                                item.getmMessageContent().setmStatusUpdateProgressVis(View.GONE);
                                item.getMessageDTO().setPercentUploadOrDown(updatedMessage.getPercentUploadOrDown());
                            }
                            if (activity != null) {
                                // The loop index is copied into a local that never changes, so the
                                // anonymous Runnable can capture it; the Runnable runs later on
                                // the UI thread.
                                int position = i;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyItemChanged(position);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case -26: {
                // Same handling as case -27: the percentage is copied, progress is shown below 100
                // and hidden from 100 on, and the row is refreshed through notifyItemChanged on
                // the UI thread.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i <= messages.size() - 1; i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            ChatMessageItem item = messages.get(i);
                            if (updatedMessage.getPercentUploadOrDown() < 100) {
                                item.getmMessageContent().setmStatusUpdateProgressVis(View.VISIBLE);
                                item.getMessageDTO().setPercentUploadOrDown(updatedMessage.getPercentUploadOrDown());
                            } else {
                                item.getmMessageContent().setmStatusUpdateProgressVis(View.GONE);
                                item.getMessageDTO().setPercentUploadOrDown(updatedMessage.getPercentUploadOrDown());
                            }
                            if (activity != null) {
                                int position = i;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyItemChanged(position);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case -25: {
                ShareHelper.debugLog("ChatReceiverAndNotifyAdapterClass", "FRIEND_FILE_UPLOAD_COMPLETED:" + updatedMessage.getMessage() + ":sender id:" + updatedMessage.getUserId() + ":friendIdentity:" + tableId + ":owner:" + updatedMessage.getOwnerId() + ":currentSenderId" + userTableId);
                // The first matching item takes the remote URL from the event and download status
                // 7, then is queued with operation 4 when an activity is present.
                if ((updatedMessage.getUserId() == tableId || updatedMessage.getUserId() == userTableId) && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i <= messages.size() - 1; i++) {
                        ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                        if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                            messageDTO.setRemoteUrl(updatedMessage.getRemoteUrl());
                            messageDTO.setFile_down_status(7);
                            messages.get(i).setmOperationTipe(4);
                            if (activity != null) {
                                SingleChatMessageQueue.getInstance().add(messages.get(i));
                                SingleChatMessageQueue.getInstance().startProcess();
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case -100: {
                // Only the friend-to-owner direction is accepted. The first matching item gets
                // message status 100 and operation 4, and the method returns whether or not a
                // match is found.
                if (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId && messages != null) {
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getMessageDTO().getPacketID() != null && messages.get(i).getMessageDTO().getPacketID().equals(updatedMessage.getPacketID())) {
                            messages.get(i).getMessageDTO().setMessageStatus(100);
                            messages.get(i).setmOperationTipe(4);
                            SingleChatMessageQueue.getInstance().add(messages.get(i));
                            SingleChatMessageQueue.getInstance().startProcess();
                            return;
                        }
                    }
                    return;
                }
            }
            break;
            case 98: { // message history arrived
                // An empty message list is ignored. Otherwise, when the owner is the local user,
                // all context is passed to FriendHistoryHandler, which applies the history to the
                // list.
                if (updatedMessage.getMessageList().size() > 0) {
                    if (updatedMessage.getOwnerId() == userTableId) {
                        FriendHistoryHandler.onFriendHistoryMessageArrieved(tableId, updatedMessage, messages, activity, adapter, userTableId);
                    }
                }
            }
            break;
            case -112: { // no more history to load
                // Only an event from this friend to the local owner shows the notice; the work
                // runs on the UI thread because it touches views.
                if ((updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    View rootView = activity.findViewById(android.R.id.content);
                                    ThrottledToast.showSnake(rootView, activity.getString(R.string.chat_history_no_more));
                                } catch (Exception e) {
                                    // If showing the snackbar on the content root throws, the same
                                    // text is shown as a throttled toast instead.
                                    ThrottledToast.show(activity, activity.getString(R.string.chat_history_no_more));
                                }
                            }
                        });
                }
            }
            break;
            case 15: {
                // Only the owner is checked. Sound 2 plays before any list lookup, so it plays
                // even when the list is null or no item matches.
                if (updatedMessage.getOwnerId() == userTableId) {
                    MessageViewFactory.playSoundSingleFriend(2);
                    if (messages != null) {
                        boolean isFound = false;
                        for (int i = 0; i < messages.size(); i++) {
                            ChatMessageDTO messageDTO = messages.get(i).getMessageDTO();
                            if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(updatedMessage.getPacketID())) {
                                // The first matching item gets message status 2 and is requeued
                                // with operation 5.
                                messageDTO.setMessageStatus(2);
                                messages.get(i).setmOperationTipe(5);
                                SingleChatMessageQueue.getInstance().add(messages.get(i));
                                SingleChatMessageQueue.getInstance().startProcess();
                                isFound = true;
                                break;
                            }
                        }
                        // With no match, the event is stored with status 2 and download status -10
                        // in a new item with operation 5 on the pending-update list; the return
                        // skips the break.
                        if (!isFound) {
                            updatedMessage.setMessageStatus(2);
                            ChatMessageItem newItem = new ChatMessageItem();
                            updatedMessage.setFile_down_status(-10);
                            newItem.setMessageDTO(updatedMessage);
                            newItem.setmOperationTipe(5);
                            SingleChatMessageQueue.getInstance().addPendingUpdateList(newItem);
                        }
                        return;
                    }
                }
            }
            break;

            case 26: {
                ShareHelper.debugLog("ChatReceiverAndNotifyAdapterClass", "CallConstants.VOICE_BUSY_MESSAGE>>>friendIdentity:" + tableId + ":" + updatedMessage.getFriendId() + ":" + updatedMessage.getUserId() + ":" + updatedMessage.getOwnerId());
                // Accepted when the event's friend id is this conversation's id, or when it comes
                // from the friend to the local owner; a new row is always added, with no packet-id
                // lookup.
                if (tableId == updatedMessage.getFriendId() || (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId)) {
                    if (messages != null) {

                        ChatMessageItem messageItem = ChatMessageFactory.makeFriendChatMessageBridge(updatedMessage, activity, userTableId);
                        messageItem.setmOperationTipe(1);
                        SingleChatMessageQueue.getInstance().addHistory(messageItem);
                        SingleChatMessageQueue.getInstance().startProcess();
                    } else {
                        activity.onUpdateChatRecentLayout();
                    }
                }
            }
            break;
            case 27: {
                if (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId) {
                    // Only an event from this friend to the local owner is passed to the activity.
                    activity.notifyFriendChatBlock();
                }
            }
            break;
            case 28:
                if (updatedMessage.getUserId() == tableId && updatedMessage.getOwnerId() == userTableId) {
                    try {
                        // For a registered friend, the toolbar is updated only when the friend
                        // information exists and its status is 2. For an unregistered friend, a
                        // toast is shown when there is no network, and otherwise an auth request
                        // for this friend chat is sent.
                        if (ChatManager.getInstance().isRegisterFriend(tableId, userTableId)) {
                          FriendInformation friendInformation = ChatManager.getInstance().getFriendInformation(tableId, userTableId);
                            if (friendInformation != null) {
                                if (friendInformation.getFriendStatus() == 2) {
                                    activity.updateToolbar(SessionState.sessionStatus, 2, 1, friendInformation.getFriendDeviceType());
                                }
                            }
                        } else {
                            try {
                                if(!NetworkUtils.isConnectedToInternet(App.getContext())){
                                    ThrottledToast.showShort(App.getContext(),R.string.check_network);
                                }else{
                                    ChatUtils.sendAuthReguestForFriendChat(tableId, "ChatReceiverAndNotifyAdapterClass",userTableId);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs after the try/catch, so the activity is told to unblock even if the
                    // friend lookup or the request throws.
                    activity.notifyFriendChatUnblock();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Removes a pending hideProgressTask so it will not run later; after this the indicator keeps
     * its current state until something else stops it. With a null handler nothing is done.
     */
    public void onDestroyTypingHandler(){
        if(handler!=null){
            handler.removeCallbacks(hideProgressTask);
        }
    }
}
