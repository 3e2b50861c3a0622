/*
 * Group chat events are matched against an in-memory vector of chat items, and the matched or
 * newly built items are handed to the SingleChatMessageQueue singleton. Each handler takes the
 * history vector, which may be null, and an incoming DTO, and sometimes the activity or the
 * message adapter. Matched items get an operation code and go to the queue through add,
 * addHistory, addRemovedList or addPendingUpdateList. Most paths then call startProcess, and new
 * items are built by ChatMessageFactory.makeGroupChatMessageBridge. The two progress handlers skip
 * the queue and post notifyItemChanged to the UI thread. When the vector is null, several handlers
 * only refresh the activity's recent chat layout.
 */
package app.groupchat.events;


import chat.ui.SingleChatMessageQueue;
import android.view.View;

import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

import app.friends.UserHelper;
import app.groupchat.adapter.MessageAdapter;
import app.chat.ChatHelper;
import app.prefs.PrefsStore;
import chat.message.ChatMessageDTO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Applies incoming group chat events to the shared local message list. Most handlers find the
 * affected item by packet ID, change its DTO in place and pass the item to SingleChatMessageQueue.
 * Items with a null packet ID never match.
 */
public class GroupChatEventHandler {

//======================RECEIVE MESSAGE===============================

    public void onGroupChatMessageEditReceived(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity) {

        //======================EDIT EMOTICON MESSAGE===============================
        if (localHistoryItems != null) {
            // ishdhaknito records whether an existing item carries the edited packet ID. When it
            // stays false, the edit is handled as a new message further down.
            boolean ishdhaknito = false;
            // The scan runs from the newest item backward and stops at the first hit, so if two
            // items share a packet ID, the one with the higher index is updated.
            for (int k = localHistoryItems.size() - 1; k >= 0; k--) {
                ChatMessageDTO orgMsg = localHistoryItems.get(k).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(chatMessageDTO.getPacketID())) {
                    ishdhaknito = true;
                    // The incoming DTO replaces the local one on both the item and its message
                    // content. After this, both refer to the same DTO instance, so later reads
                    // through either one see the edited data.
                    localHistoryItems.get(k).setMessageDTO(chatMessageDTO);
                    localHistoryItems.get(k).getmMessageContent().setMessageDTO(chatMessageDTO);
                    // Operation code 11 is the same code the history handler sets for packet type
                    // 64 edits, so both edit paths queue the item the same way.
                    localHistoryItems.get(k).setmOperationTipe(11);
                    SingleChatMessageQueue.getInstance().add(localHistoryItems.get(k));
                    SingleChatMessageQueue.getInstance().startProcess();
                    //Emoticon Download Begin
                    EmoticonMessageHelper emoticonHelper = new EmoticonMessageHelper();
                    emoticonHelper.setDownLoadStateLisenar(groupChatActivity);
                    emoticonHelper.downLoadFile(localHistoryItems.get(k).getmMessageContent());
                    //Emoticon Download End
                    break;
                }
            }
            // No local item matched, so the edited DTO becomes a new item with operation code 1,
            // the code used for live arrivals elsewhere in this class.
            if (ishdhaknito == false) {
                ChatMessageItem chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(chatMessageDTO, groupChatActivity);
                // The factory can return null. In that case nothing is queued, but startProcess
                // below still runs.
                if (chatMessageItem != null) {
                    chatMessageItem.setmOperationTipe(1);
                    SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
                }
                SingleChatMessageQueue.getInstance().startProcess();
            }
        } else {
            // With no local list there is nothing to patch, so only the activity's recent chat
            // layout is refreshed.
            groupChatActivity.onUpdateChatRecentLayout();
        }
        //======================EDIT EMOTICON MESSAGE===============================


    }


    /**
     * Receipt handler that sets message status 2 on the matching item and queues it with operation
     * code 5. The sent and seen handlers have the same shape and use status 1 and 3.
     */
    public void onGroupDelivedReceived(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO) {
        if (localHistoryItems != null) {
            boolean isExist = false;
            // The backward scan with break updates only the newest item whose packet ID matches.
            for (int i = localHistoryItems.size() - 1; i >= 0; i--) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(chatMessageDTO.getPacketID())) {
                    isExist = true;
                    // The existing DTO is changed in place rather than replaced, so only the
                    // status changes and every other local field keeps its value.
                    orgMsg.setMessageStatus(2);
                    localHistoryItems.get(i).setmOperationTipe(5);
                    SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                    SingleChatMessageQueue.getInstance().startProcess();
                    break;
                }
            }
            // Receipt for a packet not in the list: a new item wrapping the incoming DTO goes to
            // the pending update list instead of the main queue. For example, if packet "p1" is
            // absent, the pending item has status 2, file status -10 and operation code 5.
            if (!isExist) {
                chatMessageDTO.setMessageStatus(2);
                ChatMessageItem chatMessage = new ChatMessageItem();
                chatMessage.setMessageDTO(chatMessageDTO);
                // The sent and seen handlers set the same -10 file status on their pending
                // entries.
                chatMessageDTO.setFile_down_status(-10);
                chatMessage.setmOperationTipe(5);
                // This branch does not call startProcess, unlike the matched branch above.
                SingleChatMessageQueue.getInstance().addPendingUpdateList(chatMessage);
            }

        }
    }

    /**
     * The list is not searched. A non-null list only acts as a guard before the DTO is passed to
     * the activity's DownLoadStateChange.
     */
    public void onGroupDownloadFailed(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity) {

        if (localHistoryItems != null) {
            groupChatActivity.DownLoadStateChange(chatMessageDTO);
        }

    }

    /**
     * On a match, the whole local DTO is swapped for the server DTO. The upload-complete handler
     * instead copies only selected fields into the local DTO.
     */
    public void onGroupFileDownloadComplete(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO serverChatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            // The forward scan with break updates the first item from the front whose packet ID
            // matches.
            for (int i = 0; i <= localHistoryItems.size() - 1; i++) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(serverChatMessageDTO.getPacketID())) {
                    localHistoryItems.get(i).setMessageDTO(serverChatMessageDTO);
                    localHistoryItems.get(i).setmOperationTipe(4);
                    // Without an activity, the item still gets the new DTO and operation code 4,
                    // but it is not queued and no processing starts.
                    if (groupChatActivity != null) {
                        SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                    break;
                }
            }
        }

    }

    /**
     * Only the file download status is copied into the local DTO. The local DTO, not the incoming
     * one, is then passed to startRedownloading with flag 1. onGroupMessageArrived passes flag 0.
     */
    public void onGroupFileTransferCanceled(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            for (int i = 0; i < localHistoryItems.size(); i++) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(chatMessageDTO.getPacketID())) {
                    orgMsg.setFile_down_status(chatMessageDTO.getFile_down_status());
                    // The activity is dereferenced here without a null check, unlike the queueing
                    // guards in the other file handlers.
                    groupChatActivity.startRedownloading(orgMsg, 1);
                    break;
                }
            }

        }
    }

    /**
     * On a match, the server's remote URL is copied and the file status is set to 7. All other
     * local fields, such as the text and the local state, stay as they were.
     */
    public void onGroupFileUploadComplete(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO serverChatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            for (int i = 0; i <= localHistoryItems.size() - 1; i++) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(serverChatMessageDTO.getPacketID())) {
                    orgMsg.setRemoteUrl(serverChatMessageDTO.getRemoteUrl());
                    orgMsg.setFile_down_status(7);
                    localHistoryItems.get(i).setmOperationTipe(4);
                    // The queue is fed only when an activity is present. Otherwise the DTO change
                    // stays in the list without a queued update.
                    if (groupChatActivity != null) {
                        SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Progress events update the matched item directly and redraw one adapter row. The
     * SingleChatMessageQueue is not used here.
     */
    public void onGroupFileUploadDownloadProgess(Vector<ChatMessageItem> localHistoryItems, final MessageAdapter adaptert, ChatMessageDTO serverChatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            for (int i = 0; i <= localHistoryItems.size() - 1; i++) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();

                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(serverChatMessageDTO.getPacketID())) {
                    final ChatMessageItem chatMessageItem = localHistoryItems.get(i);
                    // Below 100 percent the progress view is shown, and at 100 or more it is
                    // hidden. The percentage is copied in both cases. For example, 42 makes the
                    // view VISIBLE and stores 42, while 100 makes it GONE and stores 100.
                    if (serverChatMessageDTO.getPercentUploadOrDown() < 100) {
                        chatMessageItem.getmMessageContent().setmStatusUpdateProgressVis(View.VISIBLE);
                        chatMessageItem.getMessageDTO().setPercentUploadOrDown(serverChatMessageDTO.getPercentUploadOrDown());
                    } else {
                        chatMessageItem.getmMessageContent().setmStatusUpdateProgressVis(View.GONE);
                        chatMessageItem.getMessageDTO().setPercentUploadOrDown(serverChatMessageDTO.getPercentUploadOrDown());
                    }
                    if (groupChatActivity != null) {
                        // The loop counter changes with each pass, so it is copied into a final
                        // local that the anonymous Runnable can capture.
                        final int pos = i;
                        // The adapter notification is posted to the UI thread because Android
                        // views may only be changed on the main thread, while this handler may run
                        // elsewhere.
                        groupChatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adaptert.notifyItemChanged(pos);
                            }
                        });
                    }
                    break;
                }
            }
        }

    }

    /**
     * This method has the same body as onGroupFileUploadDownloadProgess, so a change to one
     * progress path needs the same change in the other.
     */
    public void onGroupFileUploadProgess(Vector<ChatMessageItem> localHistoryItems, final MessageAdapter adaptert, ChatMessageDTO serverChatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            for (int i = 0; i <= localHistoryItems.size() - 1; i++) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(serverChatMessageDTO.getPacketID())) {
                    final ChatMessageItem chatMessageItem = localHistoryItems.get(i);
                    // The progress view is visible below 100 and hidden at 100 or above, with the
                    // percentage stored either way.
                    if (serverChatMessageDTO.getPercentUploadOrDown() < 100) {
                        chatMessageItem.getmMessageContent().setmStatusUpdateProgressVis(View.VISIBLE);
                        chatMessageItem.getMessageDTO().setPercentUploadOrDown(serverChatMessageDTO.getPercentUploadOrDown());
                    } else {
                        chatMessageItem.getmMessageContent().setmStatusUpdateProgressVis(View.GONE);
                        chatMessageItem.getMessageDTO().setPercentUploadOrDown(serverChatMessageDTO.getPercentUploadOrDown());
                    }
                    if (groupChatActivity != null) {
                        // pos freezes the matched index for the posted Runnable. The row is
                        // notified later, on the UI thread, by this position.
                        final int pos = i;
                        groupChatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adaptert.notifyItemChanged(pos);
                            }
                        });
                    }
                    break;
                }
            }
        }

    }


    /**
     * A batch of history messages arrives inside the DTO's message list. Each message is either
     * added as a new item or, if already present, used to apply an edit or delete to the existing
     * item.
     */
    public void onGroupHistoryMessageArrieved(Vector<ChatMessageItem> localHistoryItems, MessageAdapter adapter, ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            ArrayList<ChatMessageDTO> chatMessageList = chatMessageDTO.getMessageList();
            if (chatMessageList != null && chatMessageList.size() > 0) {
                for (ChatMessageDTO message : chatMessageList) {
                    // Message types 1 and 14 are skipped entirely and never reach the list.
                    if (message.getMessageType() == 1 || message.getMessageType() == 14) {
                        continue;
                    }
                    if (!MessageViewFactory.isAlReadyContain(localHistoryItems, message)) {
                        ChatMessageItem chatMessageItem = null;
                        // A type 0 message sent by the current user is not rebuilt from history,
                        // so chatMessageItem stays null and nothing is queued. Other users' type 0
                        // messages, and all other types, go through the factory.
                        if (message.getMessageType() == 0) {
                            if (message.getUserId() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(message, groupChatActivity);
                            }
                        } else {
                            chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(message, groupChatActivity);
                        }
                        if (groupChatActivity != null && chatMessageItem != null) {
                            // Scroll value 2 on the outer DTO makes every new item in this batch
                            // use operation code 3. Otherwise the code set by the factory is kept.
                            if (chatMessageDTO.getScroll() == 2) {
                                chatMessageItem.setmOperationTipe(3);
                            }
                            SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
                            SingleChatMessageQueue.getInstance().startProcess();
                        }
                    } else {
                        //LOGIC FOR MESSAGE EDITTING
                        if (message.getMessageType() == 0 || message.getMessageType() == -200 || message.getPacketType() == 64) {
                            // This branch applies only to message type 0 or -200, or packet type
                            // 64, when the message is already in the list. getExistingBridge can
                            // return null, in which case nothing happens.
                            ChatMessageItem orginalItem = MessageViewFactory.getExistingBridge(localHistoryItems, message);
                            if (orginalItem != null) {
                                // Packet type 64 takes priority over the sender check. The new DTO
                                // replaces the old one on the item and its content, the item is
                                // queued with code 11, and an emoticon download starts, just as in
                                // onGroupChatMessageEditReceived.
                                if (message.getPacketType() == 64) {
                                    orginalItem.setMessageDTO(message);
                                    orginalItem.getmMessageContent().setMessageDTO(message);
                                    orginalItem.setmOperationTipe(11);
                                    SingleChatMessageQueue.getInstance().add(orginalItem);
                                    SingleChatMessageQueue.getInstance().startProcess();
                                    //Emoticon Download Begin
                                    EmoticonMessageHelper emoticonHelper = new EmoticonMessageHelper();
                                    emoticonHelper.setDownLoadStateLisenar(groupChatActivity);
                                    emoticonHelper.downLoadFile(orginalItem.getmMessageContent());
                                    //Emoticon Download End
                                } else if (message.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                    orginalItem.setmOperationTipe(2);
                                    SingleChatMessageQueue.getInstance().addRemovedList(orginalItem);
                                    SingleChatMessageQueue.getInstance().startProcess();
                                } else {
                                    orginalItem.getMessageDTO().setFile_down_status(-8);
                                    orginalItem.setmOperationTipe(6);
                                    SingleChatMessageQueue.getInstance().add(orginalItem);
                                    SingleChatMessageQueue.getInstance().startProcess();
                                }
                            }
                        }
                    }
                }
                // The adapter's header cache is cleared once per non-empty batch, even if every
                // message in it was skipped or already present.
                adapter.clearHeaderCache();
            }
        } else {
            // The list is null, so only the activity's recent chat layout is refreshed.
            groupChatActivity.onUpdateChatRecentLayout();
        }
    }

    /**
     * Group information always goes in as a new item. The list is not searched for duplicates.
     */
    public void onGroupInforMationArrived(ChatMessageDTO mDto, GroupChatActivity groupChatActivity, Vector<ChatMessageItem> localHistoryItems) {
        if (localHistoryItems != null) {
            ChatMessageItem chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(mDto, groupChatActivity);
            if (chatMessageItem != null) {
                chatMessageItem.setmOperationTipe(1);
                SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
            }
        } else {
            groupChatActivity.setRecentChatLayout(false);
        }
        // startProcess runs in both branches, including when the list is null and only the layout
        // flag was changed.
        SingleChatMessageQueue.getInstance().startProcess();
    }

    /**
     * Only messages whose tag ID equals mTagId are handled. Items for other tags in the same batch
     * are ignored.
     */
    public void onGroupMemberActivityChange(ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity, Vector<ChatMessageItem> localHistoryItems, long mTagId) {
        if (localHistoryItems != null) {
            ArrayList<ChatMessageDTO> chatMessageList = chatMessageDTO.getMessageList();
            if (chatMessageList != null && chatMessageList.size() > 0) {
                for (ChatMessageDTO message : chatMessageList) {
                    if (message.getTagId() != mTagId) {
                        continue;
                    }
                    if (!MessageViewFactory.isAlReadyContain(localHistoryItems, message)) {
                        ChatMessageItem chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(message, groupChatActivity);
                        if (chatMessageItem != null) {
                            ShareHelper.debugLog("GROUP_ACTIVITY", "onGroupMemberUpdateMessageEditHistoryReceived>>" + chatMessageItem.getMessageDTO().isFrom_history());
                            // Items not marked as coming from history get operation code 3.
                            // History items keep the code set by the factory.
                            if (!chatMessageItem.getMessageDTO().isFrom_history()) {
                                chatMessageItem.setmOperationTipe(3);
                            }
                            SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
                        }

                    } else {
                        // For a message already in the list, only type -200 sent by the current
                        // user has an effect: the existing item is moved to the removed list with
                        // code 2. Other existing messages are left unchanged.
                        if (message.getMessageType() == -200) {
                            ChatMessageItem orginalItem = MessageViewFactory.getExistingBridge(localHistoryItems, message);
                            if (orginalItem != null) {
                                if (message.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                    orginalItem.setmOperationTipe(2);
                                    SingleChatMessageQueue.getInstance().addRemovedList(orginalItem);
                                }
                            }
                        }
                    }
                }
                // startProcess runs once after the whole batch, not once per message as in the
                // history handler.
                SingleChatMessageQueue.getInstance().startProcess();
            }
        } else {
            groupChatActivity.setRecentChatLayout(false);
        }
    }

    /**
     * An already-known message is treated as a file state update. An unknown message is added as a
     * new item.
     */
    public void onGroupMessageArrived(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity) {


        // Here localHistoryItems is passed to isAlReadyContain before any null check. The null
        // case is handled only in the else branch below.
        if (MessageViewFactory.isAlReadyContain(localHistoryItems, chatMessageDTO)) {
            // Type 8 redownloads whenever file status is 1. Types 9, 10, 23 and 7 also need the
            // "prefautodownload" preference, which defaults to false. For example, a type 7
            // message with status 1 and the preference unset only updates the download state.
            if (chatMessageDTO.getMessageType() == 8) {
                groupChatActivity.DownLoadStateChange(chatMessageDTO);
                if (chatMessageDTO.getFile_down_status() == 1) {
                    groupChatActivity.startRedownloading(chatMessageDTO, 0);
                }
            } else if (chatMessageDTO.getMessageType() == 9 || chatMessageDTO.getMessageType() == 10 || chatMessageDTO.getMessageType() == 23 || chatMessageDTO.getMessageType() == 7) {
                groupChatActivity.DownLoadStateChange(chatMessageDTO);
                if (chatMessageDTO.getFile_down_status() == 1 && Boolean.valueOf(PrefsStore.getBoolean("prefautodownload", false))) {
                    groupChatActivity.startRedownloading(chatMessageDTO, 0);
                }
            }
        } else {
            // The sound plays only for online messages from other users. The current user's own
            // messages and non-online ones arrive silently.
            if (UserHelper.getInstance(App.getContext()).getUserTableId() != chatMessageDTO.getUserId() && chatMessageDTO.isOnlineMessage()) {
                MessageViewFactory.playSoundGroup(chatMessageDTO.getTagId(), 1);
            }
            if (localHistoryItems != null) {
                // The new DTO takes the header ID and text of the current last item, so it carries
                // the same header values as the latest message. An empty list leaves the DTO's own
                // header values.
                if (localHistoryItems.size() > 0) {
                    ChatMessageItem lastMessage = localHistoryItems.lastElement();
                    chatMessageDTO.setAdapterHeaderId(lastMessage.getMessageDTO().getAdapterHeaderId());
                    chatMessageDTO.setAdapterHeaderText(lastMessage.getMessageDTO().getAdapterHeaderText());
                }

                ChatMessageItem chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(chatMessageDTO, groupChatActivity);
                if (chatMessageItem != null) {
                    chatMessageItem.setmOperationTipe(1);
                    SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
                    SingleChatMessageQueue.getInstance().startProcess();
                }
            } else {
                // The list is null, so the layout flag is set and startProcess still runs.
                groupChatActivity.setRecentChatLayout(false);
                SingleChatMessageQueue.getInstance().startProcess();
            }
        }
    }

    /**
     * The first matching item from the front gets status 100. createBaseMessage is called after
     * that change, and the item is then queued with operation code 4.
     */
    public void onGroupMessageSendFailedReceived(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO serverChatMessageDTO) {
        if (localHistoryItems != null) {
            for (int i = 0; i < localHistoryItems.size(); i++) {
                if (localHistoryItems.get(i).getMessageDTO().getPacketID() != null && localHistoryItems.get(i).getMessageDTO().getPacketID().equals(serverChatMessageDTO.getPacketID())) {
                    localHistoryItems.get(i).getMessageDTO().setMessageStatus(100);
                    localHistoryItems.get(i).createBaseMessage();
                    localHistoryItems.get(i).setmOperationTipe(4);
                    SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                    SingleChatMessageQueue.getInstance().startProcess();
                    break;
                }
            }
        }
    }


    /**
     * Only messages missing from the list are added, with code 1. A message already present is
     * ignored, and startProcess runs only in the add branch.
     */
    public void onGroupMmberUpdateMessageEditReceived(ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity, Vector<ChatMessageItem> localHistoryItems) {
        if (localHistoryItems != null) {
            boolean isExist = MessageViewFactory.isAlReadyContain(localHistoryItems, chatMessageDTO);
            if (!isExist) {

                ChatMessageItem chatMessageItem = ChatMessageFactory.makeGroupChatMessageBridge(chatMessageDTO, groupChatActivity);
                if (chatMessageItem != null) {
                    chatMessageItem.setmOperationTipe(1);
                    SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
                }
                SingleChatMessageQueue.getInstance().startProcess();
            }
        } else {
            groupChatActivity.setRecentChatLayout(false);
        }

    }

    /**
     * This handler matches the delivered one except that status 1 is set, both on the matched item
     * and on the pending fallback.
     */
    public void onGroupSentReceived(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO) {
        if (localHistoryItems != null) {
            boolean isExist = false;
            for (int i = localHistoryItems.size() - 1; i >= 0; i--) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(chatMessageDTO.getPacketID())) {
                    isExist = true;
                    orgMsg.setMessageStatus(1);
                    localHistoryItems.get(i).setmOperationTipe(5);
                    SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                    SingleChatMessageQueue.getInstance().startProcess();
                    break;
                }
            }
            // An unmatched sent receipt goes to the pending update list with file status -10 and
            // operation code 5, without calling startProcess.
            if (!isExist) {
                chatMessageDTO.setMessageStatus(1);
                ChatMessageItem chatMessage = new ChatMessageItem();
                chatMessage.setMessageDTO(chatMessageDTO);
                chatMessageDTO.setFile_down_status(-10);
                chatMessage.setmOperationTipe(5);
                SingleChatMessageQueue.getInstance().addPendingUpdateList(chatMessage);
            }
        }

    }

    /**
     * On a match, besides the file status, the local DTO's packet type is changed to 63. The item
     * is queued with operation code 4 only when an activity is present.
     */
    public void onGroupUploadFailed(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO, GroupChatActivity groupChatActivity) {
        if (localHistoryItems != null) {
            boolean isExist = false;
            for (int i = 0; i <= localHistoryItems.size() - 1; i++) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(chatMessageDTO.getPacketID())) {
                    isExist = true;
                    orgMsg.setFile_down_status(6);    // that means file transfer failed
                    orgMsg.setPacketType(63);
                    localHistoryItems.get(i).setmOperationTipe(4);
                    if (groupChatActivity != null) {
                        SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                    break;
                }
            }
            // A failure for an unknown packet wraps the incoming DTO, with file status 6 and
            // operation code 4, and places it on the pending update list. Unlike the sent and
            // delivered fallbacks, this path also calls startProcess.
            if (!isExist) {
                ChatMessageDTO msgDto = new ChatMessageDTO();
                msgDto.setPacketID(chatMessageDTO.getPacketID());
                chatMessageDTO.setFile_down_status(6);
                if (groupChatActivity != null) {
                    ChatMessageItem chatMessage = new ChatMessageItem();
                    chatMessage.setMessageDTO(chatMessageDTO);
                    chatMessage.setmOperationTipe(4);
                    SingleChatMessageQueue.getInstance().addPendingUpdateList(chatMessage);
                    SingleChatMessageQueue.getInstance().startProcess();
                }
            }
        }
    }

    /**
     * There is no break, so every item whose packet ID ChatHelper.isContain matches against the
     * delete DTO is handled in one pass. startProcess runs once at the end, and only if something
     * matched.
     */
    public void onReceivedGroupMessageDelete(ChatMessageDTO chatMessageDTO, Vector<ChatMessageItem> localHistoryItems) {
        if (localHistoryItems != null) {
            boolean needToNotify = false;
            for (int i = localHistoryItems.size() - 1; i >= 0; i--) {
                if (ChatHelper.isContain(chatMessageDTO, localHistoryItems.get(i).getMessageDTO().getPacketID())) {
                    // The DTO's friend ID decides the outcome. If it equals the current user's ID,
                    // the item goes to the removed list. Otherwise the item stays, with file
                    // status -8 and operation code 6. The favorite flag is cleared in both cases.
                    if (chatMessageDTO.getFriendId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                        localHistoryItems.get(i).getMessageDTO().setFavorite(false);
                        localHistoryItems.get(i).setmOperationTipe(2);
                        SingleChatMessageQueue.getInstance().addRemovedList(localHistoryItems.get(i));
                    } else {
                        localHistoryItems.get(i).getMessageDTO().setFavorite(false);
                        localHistoryItems.get(i).getMessageDTO().setFile_down_status(-8);
                        localHistoryItems.get(i).setmOperationTipe(6);
                        SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                    }
                    needToNotify = true;
                }
            }
            if (needToNotify) {
                SingleChatMessageQueue.getInstance().startProcess();
            }
        }

    }

    /**
     * Confirmation removes every item whose packet ID appears in the DTO's packet ID list, each
     * with operation code 2, and starts processing once if any item was removed.
     */
    public void onReceivedGroupMessageDeleteConfirmationReceived(ChatMessageDTO chatMessageDTO, Vector<ChatMessageItem> localHistoryItems) {
        if (localHistoryItems != null) {
            boolean needToNotify = false;
            ArrayList<String> IDs = chatMessageDTO.getPacketIdList();
            for (int i = localHistoryItems.size() - 1; i >= 0; i--) {
                // ArrayList.contains compares with equals, so an item's packet ID must match a
                // list entry exactly. A null packet ID matches only if the list itself holds null.
                if (IDs.contains(localHistoryItems.get(i).getMessageDTO().getPacketID())) {
                    localHistoryItems.get(i).setmOperationTipe(2);
                    SingleChatMessageQueue.getInstance().addRemovedList(localHistoryItems.get(i));
                    needToNotify = true;
                }
            }
            if (needToNotify) {
                SingleChatMessageQueue.getInstance().startProcess();
            }
        }

    }

    /**
     * This handler has the same shape as the sent and delivered handlers, with status 3. The
     * fallback sets file status -10 on the incoming DTO before wrapping it in a pending update
     * item.
     */
    public void onSeenStatusReceived(Vector<ChatMessageItem> localHistoryItems, ChatMessageDTO chatMessageDTO) {
        if (localHistoryItems != null) {
            boolean isExist = false;
            for (int i = localHistoryItems.size() - 1; i >= 0; i--) {
                ChatMessageDTO orgMsg = localHistoryItems.get(i).getMessageDTO();
                if (orgMsg.getPacketID() != null && orgMsg.getPacketID().equals(chatMessageDTO.getPacketID())) {
                    isExist = true;
                    orgMsg.setMessageStatus(3);
                    localHistoryItems.get(i).setmOperationTipe(5);
                    SingleChatMessageQueue.getInstance().add(localHistoryItems.get(i));
                    SingleChatMessageQueue.getInstance().startProcess();
                    break;
                }
            }
            if (!isExist) {
                chatMessageDTO.setMessageStatus(3);
                ChatMessageItem chatMessage = new ChatMessageItem();
                chatMessageDTO.setFile_down_status(-10);
                chatMessage.setMessageDTO(chatMessageDTO);
                chatMessage.setmOperationTipe(5);
                SingleChatMessageQueue.getInstance().addPendingUpdateList(chatMessage);
            }
        }
    }
}
