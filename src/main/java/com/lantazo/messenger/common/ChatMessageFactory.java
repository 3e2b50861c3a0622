/*
 * Turns stored chat message DTOs into list item objects for friend and group conversations,
 * picking the item class from message type, packet type, sender id and timeout. The two public
 * bridge methods dispatch to private builders. For file-bearing types (7, 8, 9, 10, 23), the
 * builders read the "prefautodownload" preference and may flag the item to start a download; they
 * may also replace the DTO's message with its remote URL and write the row back to ChatDatabase.
 * Builders change the DTO they are given, including its group flag, download status and message
 * text. The position helpers scan an already built item vector, and the first-item helpers set the
 * flag and then call createBaseMessage.
 */
package com.lantazo.messenger.common;

import app.chat.database.ChatDatabase;
import app.chat.ChatEventListener;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import app.prefs.PrefsStore;
import app.friends.UserHelper;
import com.lantazo.messenger.common.chatitem.ReceiverProfileMessage;
import com.lantazo.messenger.common.chatitem.SecretReceiverMessage;
import com.lantazo.messenger.common.chatitem.SecretSenderMessage;
import com.lantazo.messenger.common.chatitem.SenderMessageItem;
import com.lantazo.messenger.common.chatitem.UnreadMarkerItem;
import com.lantazo.messenger.common.chatitem.UnreadMarkerItem2;
import com.lantazo.messenger.common.chatitem.UnreadMessageView;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.Vector;

public class ChatMessageFactory {

    /**
     * Builds the item for type 16 messages, as routed by the friend bridge: an UnreadMessageView
     * marked as first item, with the DTO's group flag cleared. createBaseMessage runs last, after
     * the DTO, listener and flag are set.
     */
    private static ChatMessageItem buildCallMessage(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar) {
        ChatMessageItem mMakeFirst;

        chatMessageDTO.setGroupMessage(false);

        mMakeFirst = new UnreadMessageView();
        mMakeFirst.setMessageDTO(chatMessageDTO);
        mMakeFirst.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);
        mMakeFirst.setFirstItem(true);
        mMakeFirst.createBaseMessage();
        return mMakeFirst;
    }

    /**
     * Builder for friend messages whose sender id equals mTableId. A positive timeout selects
     * SecretSenderMessage; otherwise it uses SenderMessageItem. For file types, the DTO's download
     * status decides whether to start a download, mark the DTO as status 10, or persist it again.
     */
    private static ChatMessageItem buildFriendMessage(ChatMessageDTO chatMessageDTO,
                                                      MessageActionListener notifyDataSetChangeLisenar,
                                                      long mTableId) {
        ChatMessageItem mSenderMessageView;
        chatMessageDTO.setGroupMessage(false);

        String from = "" + chatMessageDTO.getUserId();
        int type = chatMessageDTO.getMessageType();

        if (chatMessageDTO.getTimeout() > 0) {

            mSenderMessageView = new SecretSenderMessage();
            if (chatMessageDTO.getFirstLongPressed() > 0) {
                // Whole seconds since the first long press, measured against server-synced time
                // and cast to int after division. For example, with a synced time of 1,000,030,000
                // ms and a first press of 1,000,000,000 ms, viewTime is 30. With a timeout of 45,
                // 15 seconds are left and the item stays shown; with a timeout of 20, -10 are
                // left, so the else branch marks it disappeared.
                int viewTime = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - chatMessageDTO.getFirstLongPressed())
                        / 1000L);
                int timeoutLeft = chatMessageDTO.getTimeout() - viewTime;
                // Zero seconds left still counts as visible here, while the receiver builder needs
                // more than zero. The upper bound fails only when viewTime is negative, that is,
                // when the first press is later than the current synced time.
                if (timeoutLeft >= 0 && timeoutLeft <= chatMessageDTO.getTimeout()) {
                    chatMessageDTO.setmViewdTime(viewTime);
                    mSenderMessageView.setNeedToAddOnSecret(true);
                    chatMessageDTO.setDisAppeared(false);

                } else {
                    chatMessageDTO.setmViewdTime(viewTime);
                    chatMessageDTO.setDisAppeared(true);

                }
            }
        } else {
            mSenderMessageView = new SenderMessageItem();
        }
        // The current sender id is set only on this friend sender path.
        mSenderMessageView.setCurrentSenderId(mTableId);

        mSenderMessageView.setMessageDTO(chatMessageDTO);
        mSenderMessageView.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);

        // file based message types; type 8 is downloaded even when auto download is off
        if (type == 7 || type == 10 || type == 23 || type == 8 || type == 9) {

            // Applies only to statuses 2 and 7 when no local file exists at the URL taken from the
            // message. Both branches switch the message text to the remote URL and replace the
            // database row by delete then addFriendHistory, so the stored row matches the changed
            // DTO. Only the no-download branch also moves the status to 10.
            if (chatMessageDTO.getFile_down_status() == 2 || chatMessageDTO.getFile_down_status() == 7) {
                if (!MessageViewFactory.isFileExist(MessageViewFactory.getOnlyUrlFromMessage(chatMessageDTO.getMessage()))) {
                    boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                    ChatDatabase cdb = ChatDatabase.getChatSmsDatabaseInstance();
                    if (isAutoDownloadOn || type == 8) {
                        //go for download
                        mSenderMessageView.setNeedtoStartDownload(true);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());

                        cdb.deleteFriendChat(chatMessageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(chatMessageDTO), mTableId, "getChatUserVector");
                        cdb.addFriendHistory(chatMessageDTO, mTableId);
                    } else {
                        chatMessageDTO.setFile_down_status(10);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());
                        cdb.deleteFriendChat(chatMessageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(chatMessageDTO), mTableId, "getChatUserVector2");
                        cdb.addFriendHistory(chatMessageDTO, mTableId);
                    }
                }

            } else if (chatMessageDTO.getFile_down_status() == 1) {
                // Status 1: with auto download off and a type other than 8, the DTO becomes status
                // 10 and is added to history. No delete precedes the add here.
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (!isAutoDownloadOn && type != 8) {
                    ChatDatabase cdb = ChatDatabase.getChatSmsDatabaseInstance();
                    chatMessageDTO.setFile_down_status(10);
                    cdb.addFriendHistory(chatMessageDTO, mTableId);
                } else {
                    //go for download
                    mSenderMessageView.setNeedtoStartDownload(true);
                }
            } else if (chatMessageDTO.getFile_down_status() == 10) {
                // Status 10 starts a download only when the preference is on; unlike the other
                // branches, type 8 gets no exception here.
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (isAutoDownloadOn) {
                    //go for download
                    mSenderMessageView.setNeedtoStartDownload(true);
                }
            }

        }
        // Runs after the download flag is decided, so the base message is built with the flag
        // already set.
        mSenderMessageView.createBaseMessage();
        return mSenderMessageView;
    }

    /**
     * Group builder for messages sent by the current user. It always uses SenderMessageItem and
     * has no timeout handling, so group messages never take the timed classes.
     */
    private static ChatMessageItem buildGroupMessage(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar) {

        chatMessageDTO.setGroupMessage(true);
        int type = chatMessageDTO.getMessageType();

        SenderMessageItem mSenderMessageView = new SenderMessageItem();
        mSenderMessageView.setMessageDTO(chatMessageDTO);
        mSenderMessageView.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);
        // Here createBaseMessage runs before the file-status block, so any setNeedtoStartDownload
        // call below comes after the base message is built, which is the reverse of the friend
        // builder's order.
        mSenderMessageView.createBaseMessage();

        if (type == 7
                || type == 10
                || type == 23
                || type == 8
                || type == 9) {

            if (chatMessageDTO.getFile_down_status() == 2
                    || chatMessageDTO.getFile_down_status() == 7) {
                if (!MessageViewFactory.isFileExist(MessageViewFactory.getOnlyUrlFromMessage(chatMessageDTO.getMessage()))) {
                    boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                    ChatDatabase cdb = ChatDatabase.getChatSmsDatabaseInstance();
                    if (isAutoDownloadOn || type == 8) {
                        //go for download
                        mSenderMessageView.setNeedtoStartDownload(true);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());

                        // Group rows are addressed by packet id plus tag id, not by a table id.
                        cdb.deleteGroupChat(chatMessageDTO.getPacketID(), chatMessageDTO.getTagId());
                        cdb.addGroupHistory(chatMessageDTO);
                    } else {
                        chatMessageDTO.setFile_down_status(10);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());
                        cdb.deleteGroupChat(chatMessageDTO.getPacketID(), chatMessageDTO.getTagId());
                        cdb.addGroupHistory(chatMessageDTO);
                    }
                }

            } else if (chatMessageDTO.getFile_down_status() == 1) {
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (!isAutoDownloadOn && type != 8) {
                    ChatDatabase cdb = ChatDatabase.getChatSmsDatabaseInstance();
                    chatMessageDTO.setFile_down_status(10);
                    cdb.addGroupHistory(chatMessageDTO);
                } else {
                    //go for download
                    mSenderMessageView.setNeedtoStartDownload(true);
                }
            } else if (chatMessageDTO.getFile_down_status() == 10) {
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (isAutoDownloadOn) {
                    //go for download
                    mSenderMessageView.setNeedtoStartDownload(true);
                }
            }

        }
        return mSenderMessageView;
    }

    /**
     * Builder for incoming friend messages (sender id differs from mTableId) and for every type 24
     * message. A positive timeout selects SecretReceiverMessage; otherwise it uses
     * ReceiverProfileMessage. It returns null when a timed message has run out.
     */
    private static ChatMessageItem buildFriendMessageWithSecret(ChatMessageDTO chatMessageDTO,
                                                                MessageActionListener notifyDataSetChangeLisenar,
                                                                long mTableId) {
        ChatMessageItem mReceiverMessageView;
        chatMessageDTO.setGroupMessage(false);
        int type = chatMessageDTO.getMessageType();

        ChatDatabase cdb = ChatDatabase.getChatSmsDatabaseInstance();

        if (chatMessageDTO.getTimeout() > 0) {

            mReceiverMessageView = new SecretReceiverMessage();

            if (chatMessageDTO.getFirstLongPressed() > 0) {
                int viewTime = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - chatMessageDTO.getFirstLongPressed())
                        / 1000L);
                int timeoutLeft = chatMessageDTO.getTimeout() - viewTime;
                // Strict bound: with a timeout of 10 and viewTime of 10, timeoutLeft is 0 and the
                // message is treated as expired.
                if (timeoutLeft > 0 && timeoutLeft <= chatMessageDTO.getTimeout()) {
                    chatMessageDTO.setmViewdTime(viewTime);
                    mReceiverMessageView.setNeedToAddOnSecret(true);
                } else {
                    // the secret message has expired
                    int secretMessageType = chatMessageDTO.getMessageType();
                    // The stored row status decides the cleanup. For file types the secret file
                    // named by the message text is deleted, and the row is removed only when the
                    // status is 4. For other types the row is removed when the status is 3. In
                    // every other case the row's status is updated to 105.
                    int status = cdb.getFriendChatStatus(chatMessageDTO.getPacketID());
                    boolean shouldDelete = false;
                    if (secretMessageType == 7
                            || secretMessageType == 10
                            || secretMessageType == 23
                            || secretMessageType == 8
                            || secretMessageType == 9) {

                        MessageViewFactory.deleteSecretFile(chatMessageDTO.getMessage());
                        if (status == 4) {
                            shouldDelete = true;
                        }
                    } else if (status == 3) {
                        shouldDelete = true;

                    }
                    if (shouldDelete) {
                        cdb.deleteFriendChat(chatMessageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(chatMessageDTO), mTableId, "getFriendChatUserVector");
                    } else {
                        cdb.updateFriendChatTable(chatMessageDTO.getPacketID(), 105);
                    }
                    // Null tells the caller to show no item; the friend bridge passes this null
                    // through unchanged.
                    return null;
                }
            }
        } else {
            mReceiverMessageView = new ReceiverProfileMessage();
        }
        mReceiverMessageView.setMessageDTO(chatMessageDTO);
        mReceiverMessageView.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);

        if (type == 7
                || type == 10 || type == 23
                || type == 8
                || type == 9) {

            // Download handling for incoming friend files. Only status 2 (not 7, unlike the sender
            // path) triggers the missing-file check below.
            if (chatMessageDTO.getFile_down_status() == 1) {
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (isAutoDownloadOn || type == 8) {
                    //go for download
                    mReceiverMessageView.setNeedtoStartDownload(true);
                } else {
                    if (chatMessageDTO.getFile_down_status() != 11 && chatMessageDTO.getFile_down_status() != 12) {
                        chatMessageDTO.setFile_down_status(10);
                        cdb.deleteFriendChat(chatMessageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(chatMessageDTO), mTableId, "getFriendChatUserVector file");
                        cdb.addFriendHistory(chatMessageDTO, mTableId);
                    }
                }

            } else if (chatMessageDTO.getFile_down_status() == 10) {
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (isAutoDownloadOn) {
                    //go for download
                    mReceiverMessageView.setNeedtoStartDownload(true);
                }
            } else if (chatMessageDTO.getFile_down_status() == 2) {
                if (!MessageViewFactory.isFileExist(MessageViewFactory.getOnlyUrlFromMessage(chatMessageDTO.getMessage()))) {
                    boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                    if (isAutoDownloadOn || type == 8) {
                        //go for download
                        mReceiverMessageView.setNeedtoStartDownload(true);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());
                        cdb.deleteFriendChat(chatMessageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(chatMessageDTO), mTableId, "getFriendChatUserVector3");
                        cdb.addFriendHistory(chatMessageDTO, mTableId);
                    } else {
                        chatMessageDTO.setFile_down_status(10);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());
                        cdb.deleteFriendChat(chatMessageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(chatMessageDTO), mTableId, "getFriendChatUserVector4");
                        cdb.addFriendHistory(chatMessageDTO, mTableId);
                    }
                }

            }
        }
        // The DTO is set again after the file block, so the item sees the message text and status
        // as changed above before createBaseMessage runs.
        mReceiverMessageView.setMessageDTO(chatMessageDTO);
        mReceiverMessageView.createBaseMessage();
        return mReceiverMessageView;
    }

    /**
     * Group builder for messages from other users (sender id differs from the current user's table
     * id). It always uses ReceiverProfileMessage and builds the base message before the download
     * flag is decided.
     */
    private static ChatMessageItem buildGroupOwnMessage(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar) {
        chatMessageDTO.setGroupMessage(true);
        int type = chatMessageDTO.getMessageType();

        ChatDatabase cdb = ChatDatabase.getChatSmsDatabaseInstance();

        ReceiverProfileMessage mReceiverMessageItem = new ReceiverProfileMessage();

        mReceiverMessageItem.setMessageDTO(chatMessageDTO);
        mReceiverMessageItem.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);
        mReceiverMessageItem.createBaseMessage();
        if (type == 7
                || type == 10 || type == 23
                || type == 8
                || type == 9) {

            if (chatMessageDTO.getFile_down_status() == 1) {
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);

                if (isAutoDownloadOn || type == 8) {
                    //go for download
                    mReceiverMessageItem.setNeedtoStartDownload(true);
                } else {
                    // Status 1 without auto download (and not type 8) becomes 10 and is added to
                    // group history without a prior delete.
                    chatMessageDTO.setFile_down_status(10);
                    cdb.addGroupHistory(chatMessageDTO);
                }

            } else if (chatMessageDTO.getFile_down_status() == 10) {
                boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                if (isAutoDownloadOn) {
                    //go for download
                    mReceiverMessageItem.setNeedtoStartDownload(true);
                }
            } else if (chatMessageDTO.getFile_down_status() == 2) {
                if (!MessageViewFactory.isFileExist(MessageViewFactory.getOnlyUrlFromMessage(chatMessageDTO.getMessage()))) {
                    boolean isAutoDownloadOn = PrefsStore.getBoolean("prefautodownload", false);
                    if (isAutoDownloadOn || type == 8) {
                        //go for download
                        mReceiverMessageItem.setNeedtoStartDownload(true);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());
                        cdb.deleteGroupChat(chatMessageDTO.getPacketID(), chatMessageDTO.getTagId());
                        cdb.addGroupHistory(chatMessageDTO);
                    } else {
                        chatMessageDTO.setFile_down_status(10);
                        chatMessageDTO.setMessage(chatMessageDTO.getRemoteUrl());
                        cdb.deleteGroupChat(chatMessageDTO.getPacketID(), chatMessageDTO.getTagId());
                        cdb.addGroupHistory(chatMessageDTO);
                    }
                }

            }
        }
        mReceiverMessageItem.setMessageDTO(chatMessageDTO);
        return mReceiverMessageItem;
    }

    /**
     * Used for friend type 19: an UnreadMarkerItem marked first, group flag cleared.
     */
    private static ChatMessageItem buildContactMessage(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar) {
        ChatMessageItem mUnreadView;
        chatMessageDTO.setGroupMessage(false);
        mUnreadView = new UnreadMarkerItem();
        mUnreadView.setMessageDTO(chatMessageDTO);
        mUnreadView.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);
        mUnreadView.setFirstItem(true);
        mUnreadView.createBaseMessage();
        return mUnreadView;
    }

    /**
     * Used by the friend bridge for types 17, 18 and -200, and by the group bridge for packet
     * types 51, 53, 55, 46 or message type -200. It builds an UnreadMarkerItem2 with the group
     * flag set.
     */
    private static ChatMessageItem buildGroupContactMessage(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar) {
        ChatMessageItem mUnreadView;
        chatMessageDTO.setGroupMessage(true);
        mUnreadView = new UnreadMarkerItem2();
        mUnreadView.setMessageDTO(chatMessageDTO);
        mUnreadView.setNotifyDataSetChangeLisenar(notifyDataSetChangeLisenar);
        mUnreadView.setFirstItem(true);
        mUnreadView.createBaseMessage();
        return mUnreadView;
    }

    /**
     * Scans from the end down to unreadPosition + 1, clamped to the last index, for the newest own
     * content message with status 1 or 2. If none is found it returns that lower bound. For
     * example, with size 10 and unreadPosition 4, it scans 9 down to 5: an own status-2 item at 7
     * (with none at 8 or 9) returns 7, and no match returns 5. An empty list returns 0.
     */
    public static int getLastDeliveredPosition(Vector<ChatMessageItem> msglist, int unreadPosition) {
        if (msglist.size() == 0)
            return 0;
        int lastSeenPosition = unreadPosition + 1;

        if (lastSeenPosition > msglist.size() - 1)
            lastSeenPosition = msglist.size() - 1;
        for (int i = msglist.size() - 1; i >= lastSeenPosition; i--) {
            if (msglist.get(i).getMessageDTO().isContent() && (UserHelper.getInstance(App.getContext()).isMySelf(msglist.get(i).getMessageDTO().getUserId()))) {
                if (msglist.get(i).getMessageDTO().getMessageStatus() == 1
                        || msglist.get(i).getMessageDTO().getMessageStatus() == 2) {
                    lastSeenPosition = i;
                    break;
                }
            }
        }
        return lastSeenPosition;
    }

    /**
     * Like the delivered search, but over the whole list and for statuses 3 or 4. It returns the
     * last index, not -1, when no own content message matches, and 0 for an empty list.
     */
    public static int getLastSeenPosition(Vector<ChatMessageItem> msglist) {
        if (msglist.size() == 0)
            return 0;
        int lastSeenPosition = msglist.size() - 1;
        for (int i = msglist.size() - 1; i >= 0; i--) {
            if (msglist.get(i).getMessageDTO().isContent() && (UserHelper.getInstance(App.getContext()).isMySelf(msglist.get(i).getMessageDTO().getUserId()))) {
                if (msglist.get(i).getMessageDTO().getMessageStatus() == 3
                        || msglist.get(i).getMessageDTO().getMessageStatus() == 4) {
                    lastSeenPosition = i;
                    break;
                }
            }
        }
        return lastSeenPosition;
    }

    /**
     * Entry for friend chats. Unsupported types only have their text replaced by the
     * unsupported-message string and still go through normal dispatch. The result can be null
     * through the receiver builder.
     */
    public static ChatMessageItem makeFriendChatMessageBridge(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar, long mTableId) {
        if (!ChatEventListener.getInstance().isValidMessageType(chatMessageDTO.getMessageType(), mTableId)) {
            chatMessageDTO.setMessage(App.getContext().getString(R.string.chat_unsup_msg));
        }
        if (chatMessageDTO.getMessageType() == 17
                || chatMessageDTO.getMessageType() == 18
                || chatMessageDTO.getMessageType() == -200) {
            return buildGroupContactMessage(chatMessageDTO, notifyDataSetChangeLisenar);
        } else if (chatMessageDTO.getMessageType() == 16) {
            chatMessageDTO.setCallTypeCount(1);
            return buildCallMessage(chatMessageDTO, notifyDataSetChangeLisenar);
        } else if (chatMessageDTO.getMessageType() == 19) {
            return buildContactMessage(chatMessageDTO, notifyDataSetChangeLisenar);
        } else if (chatMessageDTO.getMessageType() == 24) {
            return buildFriendMessageWithSecret(chatMessageDTO, notifyDataSetChangeLisenar, mTableId);
        } else {
            // mTableId is compared with the DTO's sender id: a different id goes to the receiver
            // builder, an equal one to the sender builder.
            if (chatMessageDTO.getUserId() != mTableId)
                return buildFriendMessageWithSecret(chatMessageDTO, notifyDataSetChangeLisenar, mTableId);
            else
                return buildFriendMessage(chatMessageDTO, notifyDataSetChangeLisenar, mTableId);
        }
    }

    public static ChatMessageItem makeGroupChatMessageBridge(ChatMessageDTO chatMessageDTO, MessageActionListener notifyDataSetChangeLisenar) {
        // System group packets (types 51, 55, 53, 46) or message type -200 skip the validity
        // check. They produce no item at all when the message text is null or empty.
        if( chatMessageDTO.getPacketType() == 51 ||
                chatMessageDTO.getPacketType() == 55 ||
                chatMessageDTO.getPacketType() == 53 ||
                chatMessageDTO.getPacketType() == 46 ||
                chatMessageDTO.getMessageType() == -200){
            if ( chatMessageDTO.getMessage()==null||chatMessageDTO.getMessage().isEmpty()){
                return null;
            }
            return buildGroupContactMessage(chatMessageDTO, notifyDataSetChangeLisenar);
        }
        if (!ChatEventListener.getInstance().isValidMessageType(chatMessageDTO.getMessageType(), UserHelper.getInstance(App.getContext()).getUserTableId())) {
            chatMessageDTO.setMessage(App.getContext().getString(R.string.chat_unsup_msg));
        }

        // Compares the sender with the current user's table id: other users go to
        // buildGroupOwnMessage (a receiver item), and the current user goes to buildGroupMessage
        // (a sender item).
        if (chatMessageDTO.getUserId() != UserHelper.getInstance(App.getContext()).getUserTableId())
            return buildGroupOwnMessage(chatMessageDTO, notifyDataSetChangeLisenar);
        else
            return buildGroupMessage(chatMessageDTO, notifyDataSetChangeLisenar);

    }

    /**
     * Sets whether this item starts a run of messages. It does so at index 0, when the vector's
     * entry at currentPosition is not content, when the sender differs from the previous item's
     * sender, or when the previous item's content type is 10. It then rebuilds the base message.
     * currentPosition must be a valid index, and when it is above 0 the previous item needs
     * non-null message content.
     */
    public static void setFriendFirstItem(Vector<ChatMessageItem> chatMessageItems, ChatMessageItem chatMessageItem,
                                          int currentPosition) {
        if (currentPosition == 0 || !chatMessageItems.get(currentPosition).getMessageDTO().isContent()) {
            chatMessageItem.setFirstItem(true);
        } else {
            if (chatMessageItem.getMessageDTO().getUserId() != chatMessageItems.get(currentPosition - 1).getMessageDTO().getUserId()) {

                chatMessageItem.setFirstItem(true);
            } else {
                chatMessageItem.setFirstItem(false);
            }

            // Checked after the sender comparison, so a previous item of type 10 forces a new run
            // even when the senders match.
            if (chatMessageItems.get(currentPosition - 1).getmMessageContent().getItemType() == 10) {
                chatMessageItem.setFirstItem(true);
            }

        }
        chatMessageItem.createBaseMessage();
    }

    /**
     * Same rule for the user's own side, but it checks only whether the previous item is from the
     * current user rather than comparing it with this item's sender.
     */
    public static void setUserFirstItem(Vector<ChatMessageItem> chatMessageItems, ChatMessageItem chatMessageItem,
                                        int currentPosition) {
        if (currentPosition == 0 || !chatMessageItems.get(currentPosition).getMessageDTO().isContent()) {
            chatMessageItem.setFirstItem(true);
        } else {
            if (UserHelper.getInstance(App.getContext()).isMySelf(chatMessageItems.get(currentPosition - 1).getMessageDTO().getUserId())) {
                chatMessageItem.setFirstItem(false);
            } else {
                chatMessageItem.setFirstItem(true);
            }

            if (chatMessageItems.get(currentPosition - 1).getmMessageContent().getItemType() == 10) {
                chatMessageItem.setFirstItem(true);
            }
        }
        chatMessageItem.createBaseMessage();
    }

}
