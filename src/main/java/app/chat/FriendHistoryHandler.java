/*
 * Merges a batch of history messages for one friend conversation into the chat list by queuing
 * work on SingleChatMessageQueue instead of editing the list directly. Each message that belongs
 * to the conversation leads to one of three outcomes: a new view item is built, a call log from
 * the same day with the same call type is folded into the previous item, or an item already in the
 * list is updated. After the batch, the adapter's header cache is cleared and the queue is
 * started. When the list data is null, the handler only asks the activity to refresh its
 * recent-chat layout.
 */
package app.chat;

import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.chatitem.CallMessageView;
import com.lantazo.ring.DateUtils;

import chat.ui.ChatAdapter;
import chat.ui.SingleChatMessageQueue;
import chat.message.ChatMessageDTO;

import java.util.ArrayList;
import java.util.Vector;

public class FriendHistoryHandler {
    /**
     * Messages are handled in list order. mUserId is the local user, used both to build items and
     * to tell own messages apart from received ones.
     */
    public static void onFriendHistoryMessageArrieved(long friendEntityId, ChatMessageDTO dto, Vector<ChatMessageItem> mListData, SingleFriendChatActivity activity, ChatAdapter adapter, long mUserId) {
        ArrayList<ChatMessageDTO> list = dto.getMessageList();
        if (mListData != null) {
            // A null or empty message list skips the loop but still clears the header cache and
            // starts the queue.
            if (list != null && list.size() > 0) {
                // Holds the latest item for call-log merging. It starts as the last item already
                // shown and moves to each newly built item.
                ChatMessageItem mFrontVerticleLayout = null;
                if (mListData.size() > 0) {
                    mFrontVerticleLayout = mListData.lastElement();
                }

                for (ChatMessageDTO chatMessageDTO : list) {

                    // only messages of this conversation, sent or received
                    if (friendEntityId != chatMessageDTO.getFriendId() && friendEntityId != chatMessageDTO.getUserId()) {
                        continue;
                    }
                    int messageType = chatMessageDTO.getMessageType();
                    // Messages not yet in the list are added; those already present may update
                    // their existing item instead.
                    if (!MessageViewFactory.isAlReadyContain(mListData, chatMessageDTO)) {
                        ChatMessageItem bridge = null;

                        if (messageType == 0) {
                            // Type 0 messages for which ChatUtils.isOwner is true leave bridge
                            // null, so nothing is added and the merge reference stays where it
                            // was.
                            if (!ChatUtils.isOwner(chatMessageDTO.getUserId())) {
                                bridge = ChatMessageFactory.makeFriendChatMessageBridge(chatMessageDTO, activity, mUserId);
                            }
                        } else {
                            // combine consecutive call log messages of the same call type on the same day
                            if (mFrontVerticleLayout != null && mFrontVerticleLayout.getmMessageContent() instanceof CallMessageView &&
                                    chatMessageDTO.getMessageType() == 16) {
                                // Any failure while comparing dates or call types is swallowed,
                                // and the message falls through to be added as its own item.
                                try {
                                    ChatMessageDTO lastMessage = mFrontVerticleLayout.getMessageDTO();
                                    // Dates are compared by day only, so calls at 09:00 and 23:00
                                    // on the same day match.
                                    String toDay = DateUtils.getDate(chatMessageDTO.getMessageDate(), "yyyy MMMM dd");
                                    String lastMsgDate = DateUtils.getDate(lastMessage.getMessageDate(), "yyyy MMMM dd");
                                    int lastmessageCallType = ChatUtils.getCallTypeInt(lastMessage.getMessage());
                                    int currentCallType = ChatUtils.getCallTypeInt(chatMessageDTO.getMessage());
                                    // Example: the previous item has a call type count of 2 and a
                                    // type 16 message of the same call type arrives on the same
                                    // day. The count becomes 3, the previous item is requeued with
                                    // operation 5, and continue skips building a new item.
                                    if (currentCallType == lastmessageCallType && toDay.equalsIgnoreCase(lastMsgDate)) {
                                        int callTypeCount = lastMessage.getCallTypeCount();
                                        lastMessage.setCallTypeCount(callTypeCount + 1);
                                        mFrontVerticleLayout.setMessageDTO(lastMessage);
                                        mFrontVerticleLayout.setmOperationTipe(5);
                                        SingleChatMessageQueue.getInstance().add(mFrontVerticleLayout);
                                        continue;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            bridge = ChatMessageFactory.makeFriendChatMessageBridge(chatMessageDTO, activity, mUserId);
                        }

                        if (bridge != null) {

                            // Items from a batch whose scroll value is 2 get operation 3 before
                            // being queued as history.
                            if (dto.getScroll() == 2) {
                                bridge.setmOperationTipe(3);
                            }
                            SingleChatMessageQueue.getInstance().addHistory(bridge);
                            // The new item becomes the comparison point for the next message's
                            // call merge.
                            mFrontVerticleLayout = bridge;
                        }

                    } else {
                        // Only type 0 and type -200 messages, or packet type 7, update an existing
                        // item; other duplicates are ignored.
                        if (messageType == 0 || messageType == -200 || chatMessageDTO.getPacketType() == 7) {
                            ChatMessageItem verticalLayout = MessageViewFactory.getExistingBridge(mListData, chatMessageDTO);
                            if (verticalLayout != null) {
                                // Packet type 7 replaces the DTO on both the item and its content
                                // view, queues the item with operation 11, starts the queue at
                                // once and begins a download that reports to the activity.
                                if (chatMessageDTO.getPacketType() == 7) {
                                    verticalLayout.setMessageDTO(chatMessageDTO);
                                    verticalLayout.getmMessageContent().setMessageDTO(chatMessageDTO);
                                    verticalLayout.setmOperationTipe(11);
                                    SingleChatMessageQueue.getInstance().add(verticalLayout);
                                    SingleChatMessageQueue.getInstance().startProcess();
                                    EmoticonMessageHelper downLoadHelper = new EmoticonMessageHelper();
                                    downLoadHelper.setDownLoadStateLisenar(activity);
                                    downLoadHelper.downLoadFile(verticalLayout.getmMessageContent());

                                } else if (chatMessageDTO.getUserId() == mUserId) {
                                    // The user's own duplicate goes to the queue's removed list
                                    // with operation 2; a received one gets download status -8 and
                                    // is requeued with operation 6.
                                    verticalLayout.setmOperationTipe(2);
                                    SingleChatMessageQueue.getInstance().addRemovedList(verticalLayout);
                                } else {
                                    verticalLayout.getMessageDTO().setFile_down_status(-8);
                                    verticalLayout.setmOperationTipe(6);
                                    SingleChatMessageQueue.getInstance().add(verticalLayout);
                                }
                            }
                        }
                    }
                }
            }
            // Runs once after the whole batch; startProcess then lets the queue apply everything
            // queued above.
            adapter.clearHeaderCache();
            SingleChatMessageQueue.getInstance().startProcess();

        } else {
            activity.onUpdateChatRecentLayout();
        }
    }
}
