/*
 * Persists each incoming friend or group chat message and decides whether to post a system
 * notification for it. setData is the single entry point: it saves history and notifies the chat
 * UI. For messages not sent by the owner it then assigns a notification id and hands off to
 * dispatchMessage, which checks the foreground activity and screen lock before handleFriendMessage
 * or handleTagMessage call the show methods. State is shared through static fields:
 * ChatCache.friendStatusMap maps a user id or group tag id to its notification id, and flags in
 * ChatConstants and SessionState steer cancellation and suppression.
 */
package app.chat.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.chatlog.ChatPopupActivity;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ring.App;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.PrefsManager;

import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;
import chat.message.SessionState;
import app.chat.ChatConstants;
import app.chat.ChatHelper;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.util.Map;

/**
 * The Class ChatNotificationManager.
 *
 */
public class ChatNotificationManager {
    /**
     * Cached at construction and used by saveHistory; the show methods fetch the database instance
     * again instead.
     */
    private ChatDatabase chatSmsDatabase;

    /**
     * Constructor
     */
    public ChatNotificationManager() {
        chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
    }

    /**
     * Trim chat cache.
     */
    private void trimChatCache() {
        // Once more than 500 users or groups hold ids, the whole map is cleared, so numbering
        // restarts at 1 for the next new sender.
        Map<Long, Integer> statusMap = ChatCache.friendStatusMap;
        if (statusMap != null)
            if (statusMap.size() > 500) {
                ChatCache.friendStatusMap.clear();
            }
    }

    /**
     * Save history of friend & group
     *
     * @param chatSmsDatabase
     * @param packet
     * @param type
     * @param ownerId
     */
    private void saveHistory(ChatDatabase chatSmsDatabase, ChatMessageDTO packet, ChatType type, long ownerId) {
        if (type.equals(ChatType.FRIEND))
            chatSmsDatabase.addFriendHistory(packet, ownerId);
        else if (type.equals(ChatType.GROUP))
            chatSmsDatabase.addGroupHistory(packet);
    }

    /**
     * Store message data
     *
     * @param packet
     * @param type
     * @param ownerId
     */
    private void friendMessageData(ChatMessageDTO packet, ChatType type, long ownerId) {
        // For these message types the download status is normalised before saving: 12, 2 and 10
        // are kept, 17 becomes 20, and any other value becomes 1.
        if (packet.getMessageType() == 10 || packet.getMessageType() == 7 || packet.getMessageType() == 23 || packet.getMessageType() == 9 || packet.getMessageType() == 8) {
            if (packet.getFile_down_status() == 12 || packet.getFile_down_status() == 2 || packet.getFile_down_status() == 10 || packet.getFile_down_status() == 17) {
                if (packet.getFile_down_status() == 17)
                    packet.setFile_down_status(20);
            } else {
                packet.setFile_down_status(1);
            }
        }
        saveHistory(chatSmsDatabase, packet, type, ownerId);
    }

    /**
     * Ids come from the map size: with 3 entries the next new user or group gets id 4. Friends and
     * groups share the map, so their ids stay distinct until a trim.
     */
    private int getPendingChatCount() {
        return ChatCache.friendStatusMap.size();
    }

    /**
     * @param user     userId | tagId
     * @param objects  notification id for this user or group
     */
    private void putChatCount(long user, Integer objects) {
        ChatCache.friendStatusMap.put(user, objects);
    }

    /**
     * Check whether an entry already exists for this user or group
     *
     * @param user userId | tagId
     * @return
     */
    private boolean hasChatCount(long user) {
        return ChatCache.friendStatusMap.containsKey(user);
    }

    /**
     * @param user
     * @return notification id stored for this user or group
     */
    private int getChatCountFor(long user) {
        // Unboxes the stored Integer, so the key must already be present; both handle methods put
        // it before the show methods call this.
        return ChatCache.friendStatusMap.get(user);
    }

    /**
     * Handle Friend chat notification for new activity
     *
     * @param packet
     * @param inactiveClass
     * @param ownerId
     */
    private void handleFriendMessage(ChatMessageDTO packet, String inactiveClass, long ownerId) {
        // While ChatConstants.isChatLoading is set, an offline message from a user who already has
        // an id cancels that user's posted notification, drops the cached packet ids and messages
        // for the user, and clears the flag, so only the first such message does this. The id
        // entry itself stays, and the new notification reuses it.
        if (!packet.isOnlineMessage() && ChatConstants.isChatLoading) {
            if (ChatCache.friendStatusMap.containsKey(packet.getUserId())) {
                NotificationManager gcm_notification = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                gcm_notification.cancel(ChatCache.friendStatusMap.get(packet.getUserId()));
                ChatCache.friendPacketIds.remove(packet.getUserId());
                ChatCache.friendMessages.remove(packet.getUserId());
                ChatConstants.isChatLoading = false;
            }
        }
        if (hasChatCount(packet.getUserId()) == false) {
            putChatCount(packet.getUserId(), getPendingChatCount() + 1);
        }
        showFriendNotification(packet, inactiveClass, ownerId);
    }

    /**
     * Handle Group chat notification for new activity
     *
     * @param packet
     * @param inactiveClass
     */
    private void handleTagMessage(ChatMessageDTO packet, String inactiveClass) {

        // Same cancel-and-reset as the friend path, keyed on the tag id and gated by
        // ChatConstants.isChatScrolling.
        if (!packet.isOnlineMessage() && ChatConstants.isChatScrolling) {
            if (ChatCache.friendStatusMap.containsKey(packet.getTagId())) {
                NotificationManager gcm_notification = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                gcm_notification.cancel(ChatCache.friendStatusMap.get(packet.getTagId()));
                ChatCache.friendPacketIds.remove(packet.getTagId());
                ChatCache.friendMessages.remove(packet.getTagId());
                ChatConstants.isChatScrolling = false;
            }
        }
        if (hasChatCount(packet.getTagId()) == false) {
            putChatCount(packet.getTagId(), getPendingChatCount() + 1);
        }
        showGroupNotification(packet, inactiveClass);
    }

    /**
     * Decide whether to open notification or not
     *
     * @param currentActivity
     * @param packet
     * @param type
     * @param ownerId
     */
    private void dispatchMessage(String currentActivity, ChatMessageDTO packet, ChatType type, long ownerId) {
        // The device's top activity is compared, ignoring case, with the activity name the caller
        // passed in.
        String activeClass = AndroidAppUtils.getCurrentTopActivity(App.getContext());
        // When a different activity is on top, a notification path always runs.
        if (!activeClass.equalsIgnoreCase(currentActivity)) {
            if (type.equals(ChatType.FRIEND))
                handleFriendMessage(packet, activeClass, ownerId);
            else
                handleTagMessage(packet, activeClass);
        } else {
            if (type.equals(ChatType.FRIEND)) {
                // With the chat screen on top, the friend path runs only when
                // SessionState.lastActiveTime differs from userId plus ownerId (user 100 and owner
                // 5 give 105) or the keyguard is locked.
                if (SessionState.lastActiveTime != (packet.getUserId() + ownerId) || ChatUtils.isKeyguardLocked())
                    handleFriendMessage(packet, activeClass, ownerId);
            } else {
                // For groups the check compares GroupChatActivity.groupId with the tag id, and a
                // locked keyguard again overrides it.
                if (GroupChatActivity.groupId != packet.getTagId() || ChatUtils.isKeyguardLocked()) {
                    handleTagMessage(packet, activeClass);
                }
            }
        }
    }

    /**
     * Handle friend notification
     *
     * @param packet
     * @param activeClass
     * @param ownerId
     */
    private void showFriendNotification(ChatMessageDTO packet, String activeClass, long ownerId) {
        // Counter, read status and listener event 6005 are updated for every friend message that
        // reaches here, even when the owner checks below stop the notification.
        ChatUtils.updateChatCounter("showFriendChatNotification", ownerId, packet.getUserId());
        ChatDatabase chatDB = ChatDatabase.getChatSmsDatabaseInstance();
        chatDB.updateFriendChatReadStatus(packet.getPacketID(), ChatConstants.pickerMinCount);
        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6005, null);

        // Only the account whose id equals the owner user table id gets a visible notification.
        if (ownerId != UserHelper.getInstance(App.getContext()).getOwnerUserTableId()) return;

        String message = ChatHelper.getNotificationMessage(packet.getMessageType(), packet.getMessage(), packet.getTimeout());
        if (ChatUtils.isOwner(packet.getUserId())) {
            return;
        }
        Profile friendProfile = ChatUtils.getFriendProfileForImage(packet.getUserId(), "", "");
        // A stored mood of 2 suppresses display; a missing preference defaults to 1.
        int mood = PrefsManager.getInt("prefMoodInt", 1);
        if (mood != 2) {
            // Display is also suppressed when the popup chat screen is on top and
            // SessionState.lastInactiveTime equals userId plus ownerId.
            if (activeClass.equalsIgnoreCase(ChatPopupActivity.class.getCanonicalName()) && SessionState.lastInactiveTime == (packet.getUserId() + ownerId))
                return;
            ChatNotificationHelper.showFriendChatNotification(packet, App.getContext(), getChatCountFor(packet.getUserId()), friendProfile.getFullName(), message, packet.getUserId(), packet.isOnlineMessage(), packet.getMessageDate(), ownerId);
        }
    }

    /**
     * Handle group notification
     *
     * @param tag
     * @param currentActivity
     */
    private void showGroupNotification(ChatMessageDTO tag, String currentActivity) {
        // A group message with no tag name, or whose tag id is absent from GroupStore, produces no
        // counter update and no notification.
        if (tag.getTagName() != null) {
            // The owner id here comes from getUserTableId, not from the caller.
            long ownerId = UserHelper.getInstance(App.getContext()).getUserTableId();
            GroupStore groupDetailsStore = new GroupStore();
            boolean doesGroupExist = groupDetailsStore.isGroupExist(tag.getTagId());
            if (doesGroupExist) {

                // Failures in the counter, read status or event update are swallowed, so the
                // notification can still be shown.
                try {
                    ChatUtils.updateChatCounter("showGroupChatNotification", ownerId, tag.getTagId());
                    ChatDatabase chatDB = ChatDatabase.getChatSmsDatabaseInstance();
                    chatDB.updateGroupChatReadStatus(tag.getPacketID(), ChatConstants.pickerMinCount);
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(6005, null);

                } catch (Exception e) {
                }

                int mood = PrefsManager.getInt("prefMoodInt", 1);
                if (mood != 2) {
                    String message = ChatHelper.getNotificationMessage(tag.getMessageType(), tag.getMessage(), tag.getTimeout());
                    // Unlike the friend check, lastInactiveTime is compared with the tag id alone.
                    if (!currentActivity.equalsIgnoreCase(ChatPopupActivity.class.getCanonicalName()) || SessionState.lastInactiveTime != tag.getTagId())
                        ChatNotificationHelper.showGroupChatNotification(App.getContext(), tag, getChatCountFor(tag.getTagId()), tag.getTagName(), tag.getUserId(), tag.getTagId(), tag.getMessageDate(), message);
                }
            }
        }
    }

    /**
     * Entry point for receiving any kind of message(Group & Friend) for notification
     *
     * @param packet
     * @param type
     * @param currentActivity
     * @param direction
     * @param ownerId
     */
    public void setData(ChatMessageDTO packet, ChatType type, String currentActivity, int direction, long ownerId) {

        // History is saved and the UI is told about the message before any ownership check, so
        // messages the owner sent are still stored.
        friendMessageData(packet, type, ownerId);
        ChatUtils.notfyChatOrConcernedClass(direction, packet);

        if (!ChatUtils.isOwner(packet.getUserId())) {
            trimChatCache();
            long key;

            if (type == ChatType.FRIEND) {
                key = packet.getUserId();
            } else {
                key = packet.getTagId();
            }
            // Here a new id is assigned only for the owner account; for other accounts the handle
            // methods assign it if dispatchMessage reaches them.
            if (!hasChatCount(key)) {
                if (ownerId == UserHelper.getInstance(App.getContext()).getOwnerUserTableId()) {
                    putChatCount(key, getPendingChatCount() + 1);
                }
            }
            dispatchMessage(currentActivity, packet, type, ownerId);
        }
    }

    /**
     * Chooses between the user id and the tag id as key, and between friend and group storage.
     */
    public enum ChatType {
        FRIEND, GROUP,
    }
}
