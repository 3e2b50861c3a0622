/*
 * Builds and posts chat notifications for incoming messages, covering one-to-one and group chats,
 * each in a live-socket form and a push form. Every show method follows the same sequence. It
 * checks the per-user notification setting, sets the tap intent, icon, vibration and sound, and
 * makes sure the notification channel exists. It then appends the message to per-user lists in
 * ChatCache and rebuilds an inbox-style list of every message cached so far, adds an inline reply
 * action, and posts under the caller's notification id. The reply action carries the cached
 * message list through a broadcast or activity PendingIntent, and getReplyMessage reads the typed
 * text back using the same RemoteInput key.
 */
package app.chat.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.lantazo.baseclasses.Profile;
import com.lantazo.mediaplayer.FloatWindowPermissionHelper;
import com.lantazo.messenger.chatlog.ChatPopupActivity;
import com.lantazo.messenger.chatlog.NotificationBroadcastReceiver;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.voicesdk.CallProperty;

import app.friends.UserHelper;
import app.chat.ChatLauncher;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.chat.database.GroupStore;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;
import app.notify.sound.NotificationSoundPlayer;
import app.prefs.ChatSettings;
import app.prefs.PrefsStore;

import java.util.ArrayList;

/**
 * Holds no instance state; every member is static, and the shared message lists live in ChatCache.
 */
public class ChatNotificationHelper {
    /**
     * The RemoteInput result key. Each reply action is built with it and getReplyMessage reads it,
     * so both must keep the same value.
     */
    private static String replyKey = "key_ring_reply_message";

    /**
     * Picks how an inline reply is delivered, based on the sender and the platform level. Returns
     * null when no reply action should be added, and callers then skip the action.
     */
    private static PendingIntent createReplyIntent(int mNotificationId, long uid,
                                                   ArrayList<ChatMessageDTO> chatMessageDTOs, String title, boolean send, boolean isFromPush, String groupName, String serverAndPort, int portNo, long currentSender, long forward_time) {
        // Official ids never get a reply action, whatever the platform level.
        if (ChatUtils.isOfficialId(uid)) {
            return null;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return createBroadcastReplyIntent(mNotificationId, uid, chatMessageDTOs, title, send, isFromPush, groupName, serverAndPort, portNo, currentSender, forward_time);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return createActivityReplyIntent(mNotificationId, uid, chatMessageDTOs, title, send, isFromPush, groupName, serverAndPort, portNo, currentSender, forward_time);
        }
        // Below KitKat there is no reply path, so the notification shows no reply action.
        return null;
    }

    /**
     * Packs the reply context into extras for the popup activity. The key names match
     * createBroadcastReplyIntent exactly, so both receivers can read the same keys.
     */
    private static PendingIntent createActivityReplyIntent(int mNotificationId, long uId,
                                                           ArrayList<ChatMessageDTO> chatMessageDTOs, String title, boolean send, boolean isFromPush, String groupName, String serverAndPort, int portNo, long currentSender, long forward_time) {
        Intent intent = new Intent(App.getContext(), ChatPopupActivity.class);
        // NEW_TASK is needed because the app context is not an activity. CLEAR_TOP reuses an
        // existing popup instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("current_sender", currentSender);
        intent.putExtra("friendId", uId);
        // The whole accumulated message list goes with the intent, so the receiver sees every
        // message bundled in the notification, not just the latest.
        intent.putExtra("key_message_vector", chatMessageDTOs);
        intent.putExtra("contactName", title);
        intent.putExtra("isComesFromChat", send);
        intent.putExtra("group_name", groupName);
        intent.putExtra("is_comesfrom_push", isFromPush);
        intent.putExtra("server_port", portNo);
        intent.putExtra("server_ip", serverAndPort);
        intent.putExtra("server_time", forward_time);
        // The request code is the notification id. Together with FLAG_UPDATE_CURRENT, a later
        // message for the same notification replaces the extras of the existing PendingIntent
        // instead of creating a second one.
        return PendingIntent.getActivity(App.getContext(), mNotificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast counterpart of createActivityReplyIntent, with identical extras and the same
     * id-based request code.
     */
    private static PendingIntent createBroadcastReplyIntent(int mNotificationId, long uId,
                                                            ArrayList<ChatMessageDTO> chatMessageDTOs, String title, boolean send, boolean isFromPush, String groupName, String serverAndPort, int portNo, long currentSender, long forward_time) {
        Intent intent = new Intent(App.getContext(), NotificationBroadcastReceiver.class);
        // The explicit action string lets the receiver tell reply broadcasts apart from any other
        // action it handles.
        intent.setAction("com.lantazo.ring.REPLY_ACTION");
        intent.putExtra("current_sender", currentSender);
        intent.putExtra("friendId", uId);
        intent.putExtra("key_message_vector", chatMessageDTOs);
        intent.putExtra("contactName", title);
        intent.putExtra("isComesFromChat", send);
        intent.putExtra("group_name", groupName);
        intent.putExtra("is_comesfrom_push", isFromPush);
        intent.putExtra("server_port", portNo);
        intent.putExtra("server_ip", serverAndPort);
        intent.putExtra("server_time", forward_time);
        return PendingIntent.getBroadcast(App.getContext(), mNotificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Extracts the text the user typed into the notification's reply field from the delivered
     * intent.
     */
    public static CharSequence getReplyMessage(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // Returns null if results exist but hold nothing under replyKey.
            return remoteInput.getCharSequence(replyKey);
        }
        // Returns an empty string when the intent carries no RemoteInput results at all.
        return "";
    }

    /**
     * Shows or updates the one-to-one chat notification for a message that arrived while the app
     * was connected. The vibrate flag gates both vibration and sound, and chatId, when positive,
     * becomes the displayed timestamp.
     */
    public static void showFriendChatNotification(ChatMessageDTO chatMessageDTO, Context mContext, int mNotificationId,
                                                  String contactName, String message, long uId, boolean vibrate, long chatId, long forward_time) {
        // Nothing is posted or cached when notifications are off for this user, so the ChatCache
        // lists are not touched either.
        if (ChatSettings.isNotificationCheckedByUId(uId)) {
            String CHANNEL_ID = mContext.getString(R.string.notification_chat_id);
            String CHANNEL_NAME = mContext.getString(R.string.notification_chat);
            // Uses the application context's service, so a short-lived caller context is not held
            // by the manager.
            NotificationManager notificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            PendingIntent _FriendIntent;

            {
                // If the launcher returns null, the notification has no tap action, but it is
                // still posted.
                Intent intent = ChatLauncher.getSingleFriendChatStartIntent(uId, contactName, false, forward_time);
                if (intent != null) {
                    // FLAG_ONE_SHOT lets the tap intent fire only once. FLAG_UPDATE_CURRENT
                    // refreshes its extras when the same notification id is reused.
                    _FriendIntent = PendingIntent.getActivity(mContext, mNotificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(_FriendIntent);
                }
            }
            // Lollipop and later render small icons as a tinted silhouette, so a different
            // drawable and an accent colour are used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.setSmallIcon(R.drawable.small_notifcation_icon_lollipop);
                try {
                    // Any failure while resolving the colour is ignored, and the icon then keeps
                    // the default tint.
                    notification.setColor(ContextCompat.getColor(mContext, R.color.ringIDColor));
                } catch (Exception ignored) {
                }

            } else {
                notification.setSmallIcon(R.drawable.small_notification_icon);
            }

            // Vibration is added only when the "turnoffvibration" preference reads true (true when
            // unset), no call is connected, and the caller asked for vibration.
            if (PrefsStore.getBoolean("turnoffvibration",true) && CallProperty.getInstance().isConnected() == false) {
                // A pattern of 0 ms delay followed by 500 ms of vibration.
                long[] pattern_vibrate = {0, 500};
                if (vibrate) {
                    notification.setVibrate(pattern_vibrate);
                }
            }

            // The same preference-and-call check decides whether the channel is created with a
            // sound. The boolean matters only when the channel does not exist yet.
            if (PrefsStore.getBoolean("turnoffsound",true) && CallProperty.getInstance().isConnected() == false) {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, true);
                if (vibrate) {
                    // The sound is played through the builder only for vibrate-flagged messages.
                    // The numeric code is passed as it stands.
                    NotificationSoundPlayer.playNotificationSound(App.getContext(),
                            3, notification);
                }
            } else {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, false);
            }

            // Tapping the notification dismisses it.
            notification.setAutoCancel(true);

            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            // The two cached lists are parallel and keyed by uId: one holds display lines and the
            // other holds message objects. They grow together on each call until something else
            // clears them.
            ArrayList<String> mFriendPacketId = null;
            ArrayList<ChatMessageDTO> mFriendMessageTexts = null;
            // The user already has cached messages, so the new one is appended and every line is
            // re-added newest first. For example, cached ["a","b"] plus "c" gives inbox lines c,
            // b, a.
            if (ChatCache.friendPacketIds.containsKey(uId)) {
                mFriendPacketId = ChatCache.friendPacketIds.get(uId);
                mFriendMessageTexts = ChatCache.friendMessages.get(uId);
                mFriendPacketId.add(message);
                mFriendMessageTexts.add(chatMessageDTO);
                notification.setContentText(message);
                for (int i = mFriendPacketId.size() - 1; i >= 0; i--) {
                    inBoxStyle.addLine(mFriendPacketId.get(i));
                }
            } else {
                // First message for this user, so it starts fresh one-element lists.
                mFriendPacketId = new ArrayList<>();
                mFriendMessageTexts = new ArrayList<>();
                mFriendPacketId.add(message);
                mFriendMessageTexts.add(chatMessageDTO);
                notification.setContentText(message);
                inBoxStyle.addLine(message);
                // The new lists are stored by reference, so later calls append to these same
                // objects.
                ChatCache.friendPacketIds.put(uId, mFriendPacketId);
                ChatCache.friendMessages.put(uId, mFriendMessageTexts);
            }

            notification.setStyle(inBoxStyle);

            // The badge count shows only from the second bundled message on; a single message sets
            // no number.
            int mChatCount = mFriendPacketId.size();
            if (mChatCount > 1) {
                notification.setNumber(mChatCount);
            }
            // A positive chatId is used as the notification's timestamp. Zero or a negative value
            // keeps the builder's default time.
            if (chatId > 0) {
                notification.setWhen(chatId);
            }
            notification.setContentTitle(contactName);
            // Below Oreo the app name is shown as the inbox summary line. On Oreo and later this
            // text is not set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                inBoxStyle.setSummaryText(mContext.getResources().getString(R.string.app_name));
            }
            // Priority only affects pre-Oreo devices. From Oreo on, the channel's importance (HIGH
            // here) takes its place.
            notification.setPriority(Notification.PRIORITY_MAX);
            // The reply carries the full cached message list and the contact name as its title. It
            // is marked as sent from chat and not from push, with empty group and server fields.
            PendingIntent replyIntent = createReplyIntent(mNotificationId, uId, mFriendMessageTexts,
                    contactName, true, false, "", "", 0, forward_time, 0);
            if (replyIntent != null) {
                String replyLabel = mContext.getResources().getString(R.string.notif_action_reply);
                // The reply field uses replyKey, so getReplyMessage can find the typed text.
                RemoteInput remoteInput = new RemoteInput.Builder(replyKey)
                        .setLabel(replyLabel)
                        .build();
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.ic_notif_action_reply,
                                replyLabel, replyIntent)
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();
                notification.addAction(action);
            }
            // An OutOfMemoryError in this block is swallowed and no notification is posted. The
            // cache lists have already been updated by this point.
            try {
                // Loads the friend's cropped profile image at 55 dp for the large icon.
                Profile mProfile = ChatUtils.getFriendProfileForImage(uId, "", "");
                Bitmap largeIcon = null;
                largeIcon = ChatUtils.getBitmapFromGlide(mContext, mProfile.getProfileImageCropWithProperCheck(), AppUtils.dpToPx(55));
                if (largeIcon != null) {
                    // A loaded image is cropped into a circle. If loading fails, the default
                    // balloon drawable is used instead.
                    Bitmap bFinal = ChatUtils.getCircularBitmap(largeIcon);
                    notification.setLargeIcon(bFinal);
                } else {
                    largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.baloon_icon);
                    notification.setLargeIcon(largeIcon);
                }
                // Whether the notification can be swiped away follows a static flag shared with
                // the float-window helper.
                notification.setOngoing(FloatWindowPermissionHelper.ongoingNotification);
                // Posting under the same id replaces the earlier notification, which is how the
                // growing inbox list stays in a single entry.
                notificationManager.notify(mNotificationId, notification.build());
            } catch (OutOfMemoryError e) {

            }
        }
    }

    /**
     * Push counterpart of the friend notification. It builds its own message object from the text,
     * always vibrates and plays sound when the preferences and call state allow, uses a formatted
     * title, and always shows the default large icon.
     */
    public static void showFriendChatNotificationFromPush(Context mContext, int mNotificationId,
                                                          String contactName, String message, long uId, boolean vibrate, long chatId, long forward_time, int portNo) {
        // The channel strings are read before the per-user check, but they are used only inside
        // it.
        String CHANNEL_ID = mContext.getString(R.string.notification_chat_id);
        String CHANNEL_NAME = mContext.getString(R.string.notification_chat);

        if (ChatSettings.isNotificationCheckedByUId(uId)) {

            final NotificationManager notificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            PendingIntent _FriendIntent;

            {
                // The launcher gets the inverse of vibrate, along with the push port and forward
                // time, so the opened chat gets the push context.
                Intent intent = ChatLauncher.getSingleFriendChatStartIntentFromPush(uId, contactName, !vibrate, forward_time, portNo);
                if (intent != null) {
                    _FriendIntent = PendingIntent.getActivity(mContext, mNotificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(_FriendIntent);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.setSmallIcon(R.drawable.small_notifcation_icon_lollipop);
                try {
                    notification.setColor(ContextCompat.getColor(mContext, R.color.ringIDColor));
                } catch (Exception ignored) {
                }
            } else {
                notification.setSmallIcon(R.drawable.small_notification_icon);
            }

            if (PrefsStore.getBoolean("turnoffvibration", true) && !CallProperty.getInstance().isConnected()) {
                long[] pattern_vibrate = {0, 500};
                // Unlike the socket path, vibration here does not depend on the vibrate argument.
                notification.setVibrate(pattern_vibrate);
            }

            if (PrefsStore.getBoolean("turnoffsound", true) && !CallProperty.getInstance().isConnected()) {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, true);
                // The sound is played regardless of the vibrate argument, using its own numeric
                // sound code.
                NotificationSoundPlayer.playNotificationSound(App.getContext(),
                        4, notification);
            } else {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, false);
            }

            notification.setAutoCancel(true);

            String personName;
            // The title is the localized template filled with the contact name, not the bare name
            // the socket path shows.
            personName = String.format(mContext.getResources().getString(R.string.chat_notification_title), contactName);

            // A push carries only text, so a minimal message object is built to keep the message
            // list parallel to the line list.
            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
            chatMessageDTO.setMessage(message);
            chatMessageDTO.setMessageType(2);

            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();

            ArrayList<String> mFriendPacketId = null;
            ArrayList<ChatMessageDTO> mFriendMessageTexts = null;


            // Same append-and-rebuild logic as the socket path, writing into the same shared cache
            // maps. A push and a socket message for one user therefore join the same list.
            if (ChatCache.friendPacketIds.containsKey(uId)) {
                mFriendPacketId = ChatCache.friendPacketIds.get(uId);
                mFriendMessageTexts = ChatCache.friendMessages.get(uId);
                mFriendPacketId.add(message);
                mFriendMessageTexts.add(chatMessageDTO);
                notification.setContentText(message);
                for (int i = mFriendPacketId.size() - 1; i >= 0; i--) {
                    inBoxStyle.addLine(mFriendPacketId.get(i));
                }
            } else {
                mFriendPacketId = new ArrayList<>();
                mFriendMessageTexts = new ArrayList<>();
                mFriendPacketId.add(message);
                mFriendMessageTexts.add(chatMessageDTO);
                notification.setContentText(message);
                inBoxStyle.addLine(message);
                ChatCache.friendPacketIds.put(uId, mFriendPacketId);
                ChatCache.friendMessages.put(uId, mFriendMessageTexts);
            }

            notification.setStyle(inBoxStyle);

            int mChatCount = mFriendPacketId.size();
            if (mChatCount > 1) {
                notification.setNumber(mChatCount);
            }
            if (chatId > 0) {
                notification.setWhen(chatId);
            }
            // The formatted title is used, while the reply below still takes the plain contact
            // name.
            notification.setContentTitle(personName);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                inBoxStyle.setSummaryText(mContext.getResources().getString(R.string.app_name));
            }
            notification.setPriority(Notification.PRIORITY_MAX);
            // Marked as coming from push, so the reply handler can tell this origin apart.
            PendingIntent replyIntent = createReplyIntent(mNotificationId, uId, mFriendMessageTexts,
                    contactName, true, true, "", "", 0, forward_time, 0);
            if (replyIntent != null) {
                String replyLabel = mContext.getResources().getString(R.string.notif_action_reply);
                RemoteInput remoteInput = new RemoteInput.Builder(replyKey)
                        .setLabel(replyLabel)
                        .build();
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.ic_notif_action_reply,
                                replyLabel, replyIntent)
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();
                notification.addAction(action);
            }
            try {
                // Always uses the bundled balloon drawable; no profile image is fetched here.
                Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.baloon_icon);
                notification.setLargeIcon(largeIcon);
                notification.setOngoing(FloatWindowPermissionHelper.ongoingNotification);
                notificationManager.notify(mNotificationId, notification.build());
            } catch (OutOfMemoryError e) {

            }
        }
    }

    /**
     * Shows or updates a group chat notification for a live message. Each line is prefixed with
     * the sender's name, and the group's cover image is used as the large icon.
     */
    public static void showGroupChatNotification(Context mContext, ChatMessageDTO chatMessageDTO,
                                                 int mNotificationId, String contactName, long ringId,
                                                 long uId, long chatId, String message) {
        if (ChatSettings.isNotificationCheckedByUId(uId)) {

            String CHANNEL_ID = mContext.getString(R.string.notification_chat_id);
            String CHANNEL_NAME = mContext.getString(R.string.notification_chat);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            // This path asks the caller's context for the manager directly, unlike the friend
            // paths.
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Looks up the sending member's profile by group id and ringId. Its full name prefixes
            // each inbox line and becomes the reply title.
            Profile mProfile = ChatUtils.getGroupMemberName(uId,ringId);


            PendingIntent _FriendIntent = null;

            Intent intent = null;

            // Opens the group chat with default push fields: no vibrate flag, port 0, empty server
            // and zero forward time.
            intent = ChatLauncher.getGroupChatIntent(uId, false, 0, "", 0);

            if (intent != null) {
                _FriendIntent = PendingIntent.getActivity(mContext, mNotificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setContentIntent(_FriendIntent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.setSmallIcon(R.drawable.small_notifcation_icon_lollipop);
                try {
                    notification.setColor(ContextCompat.getColor(mContext, R.color.ringIDColor));
                } catch (Exception ignored) {
                }
            } else {
                notification.setSmallIcon(R.drawable.small_notification_icon);
            }

            if (PrefsStore.getBoolean("turnoffvibration", true) && !CallProperty.getInstance().isConnected()) {
                long[] pattern_vibrate = {0, 500};
                // Vibration and sound apply only to messages flagged as online, so other messages
                // update the list silently.
                if (chatMessageDTO.isOnlineMessage()) {
                    notification.setVibrate(pattern_vibrate);
                }
            }

            if (PrefsStore.getBoolean("turnoffsound", true) && !CallProperty.getInstance().isConnected()) {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, true);
                if (chatMessageDTO.isOnlineMessage()) {
                    NotificationSoundPlayer.playNotificationSound(App.getContext(),
                            3, notification);
                }
            } else {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, false);
            }

            notification.setAutoCancel(true);

            // The cover path is looked up by the message's tag id and appended to the group image
            // base URL.
            String coverPic = new GroupStore().getGroupCoverImage(chatMessageDTO.getTagId());
            coverPic = ChatUrls.FETCH_Group_BASEURL()+coverPic;
            // The URL is stored on the message object, so the cached copy carries the cover
            // picture too.
            chatMessageDTO.setProfilePicture(coverPic);
            String contentTitle = String.format(mContext.getResources().getString(R.string.chat_notification_title), contactName);
            // Lines take the form "Sender: text". These strings, not raw messages, go into the
            // cached line list.
            String contentText = mProfile.getFullName() + ": " + message;
            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            ArrayList<String> mGroupPacketId = null;
            ArrayList<ChatMessageDTO> mGroupMessageTexts = null;
            // Group notifications share the same ChatCache maps as friend chats, keyed by the
            // group id.
            if (ChatCache.friendPacketIds.containsKey(uId)) {
                mGroupPacketId = ChatCache.friendPacketIds.get(uId);
                mGroupMessageTexts = ChatCache.friendMessages.get(uId);
                mGroupPacketId.add(contentText);
                mGroupMessageTexts.add(chatMessageDTO);
                notification.setContentText(contentText);
                for (int i = mGroupPacketId.size() - 1; i >= 0; i--) {
                    inBoxStyle.addLine(mGroupPacketId.get(i));
                }
            } else {
                mGroupPacketId = new ArrayList<>();
                mGroupMessageTexts = new ArrayList<>();
                mGroupPacketId.add(contentText);
                mGroupMessageTexts.add(chatMessageDTO);
                notification.setContentText(contentText);
                inBoxStyle.addLine(contentText);
                ChatCache.friendPacketIds.put(uId, mGroupPacketId);
                ChatCache.friendMessages.put(uId, mGroupMessageTexts);
            }

            notification.setStyle(inBoxStyle);

            int mChatCount = mGroupPacketId.size();
            if (mChatCount > 1) {
                notification.setNumber(mChatCount);
            }

            if (chatId > 0) {
                notification.setWhen(chatId);
            }
            notification.setContentTitle(contentTitle);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                inBoxStyle.setSummaryText(mContext.getResources().getString(R.string.app_name));
            }
            notification.setPriority(Notification.PRIORITY_MAX);

            // The local user's table id is sent as the current sender of the reply.
            UserHelper mDataManager = UserHelper.getInstance(App.getContext());

            // Not marked as sent from chat; the group name travels as groupName, and the sender's
            // name is the title.
            PendingIntent replyIntent = createReplyIntent(mNotificationId, uId, mGroupMessageTexts,
                    mProfile.getFullName(), false, false, contactName, "", 0, mDataManager.getUserTableId(), 0);

            if (replyIntent != null) {
                String replyLabel = mContext.getResources().getString(R.string.notif_action_reply);
                RemoteInput remoteInput = new RemoteInput.Builder(replyKey)
                        .setLabel(replyLabel)
                        .build();
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.ic_notif_action_reply,
                                replyLabel, replyIntent)
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();

                notification.addAction(action);
            }

            try {
                Bitmap largeIcon = null;
                // Fetches the cover at 55 dp. If that fails, the bundled group cover drawable is
                // used.
                largeIcon = ChatUtils.getBitmapFromGlide(mContext, coverPic, AppUtils.dpToPx(55));
                if (largeIcon != null) {
                    Bitmap bFinal = ChatUtils.getCircularBitmap(largeIcon);
                    notification.setLargeIcon(bFinal);
                } else {
                    largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.group_chat_cover_image);
                    notification.setLargeIcon(largeIcon);
                }

                notification.setOngoing(FloatWindowPermissionHelper.ongoingNotification);
                notificationManager.notify(mNotificationId, notification.build());

            } catch (OutOfMemoryError e) {

            }


        }

    }

    /**
     * Push counterpart of the group notification. It builds its own message object, looks up the
     * cover by the group id, uses the forward time as the timestamp, and puts the server address
     * and port into the reply intent.
     */
    public static void showGroupChatNotificationFromPush(Context mContext, int mNotificationId,
                                                         String contactName, String message, long ringId, long uId, String serverIP, int portNo,
                                                         boolean vibrate, long mForwardTime) {
        if (ChatSettings.isNotificationCheckedByUId(uId)) {
            String CHANNEL_ID = mContext.getString(R.string.notification_chat_id);
            String CHANNEL_NAME = mContext.getString(R.string.notification_chat);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent _FriendIntent = null;

            // The launch intent carries the push server, port and forward time, so the chat opens
            // with that context.
            Intent intent = ChatLauncher.getGroupChatIntent(uId, vibrate, portNo, serverIP, mForwardTime);

            if (intent != null) {
                _FriendIntent = PendingIntent.getActivity(mContext, mNotificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setContentIntent(_FriendIntent);
            }

            // Placeholder title and text; both are overwritten further down before posting.
            notification.setContentTitle("");
            notification.setContentText(message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.setSmallIcon(R.drawable.small_notifcation_icon_lollipop);
                try {
                    notification.setColor(ContextCompat.getColor(mContext, R.color.ringIDColor));
                } catch (Exception ignored) {
                }

            } else {
                notification.setSmallIcon(R.drawable.small_notification_icon);
            }
            if (PrefsStore.getBoolean("turnoffvibration", true) && !CallProperty.getInstance().isConnected()) {
                long[] pattern_vibrate = {0, 500};
                // As in the friend push path, vibration depends only on the preference and call
                // state.
                notification.setVibrate(pattern_vibrate);
            }

            if (PrefsStore.getBoolean("turnoffsound", true) && !CallProperty.getInstance().isConnected()) {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, true);
                NotificationSoundPlayer.playNotificationSound(App.getContext(),
                        4, notification);
            } else {
                updateForOreoWithSoundCheck(notificationManager, CHANNEL_ID, CHANNEL_NAME, false);
            }

            notification.setAutoCancel(true);
            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
            chatMessageDTO.setMessage(message);
            chatMessageDTO.setMessageType(2);
            // The cover is looked up by uId here, whereas the socket path uses the message's tag
            // id.
            String coverPic = new GroupStore().getGroupCoverImage(uId);
            coverPic = ChatUrls.FETCH_Group_BASEURL() + coverPic;

            chatMessageDTO.setProfilePicture(coverPic);

            Profile mProfile = ChatUtils.getGroupMemberName(uId, ringId);

            String contentTitle = String.format(mContext.getResources().getString(R.string.chat_notification_title), contactName);
            String contentText = mProfile.getFullName() + ": " + message;
            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            ArrayList<String> mGroupPacketId = null;
            ArrayList<ChatMessageDTO> mGroupMessageTexts = null;
            if (ChatCache.friendPacketIds.containsKey(uId)) {
                mGroupPacketId = ChatCache.friendPacketIds.get(uId);
                mGroupMessageTexts = ChatCache.friendMessages.get(uId);
                mGroupPacketId.add(contentText);
                mGroupMessageTexts.add(chatMessageDTO);
                notification.setContentText(contentText);
                for (int i = mGroupPacketId.size() - 1; i >= 0; i--) {
                    inBoxStyle.addLine(mGroupPacketId.get(i));
                }
            } else {
                mGroupPacketId = new ArrayList<>();
                mGroupMessageTexts = new ArrayList<>();
                mGroupPacketId.add(contentText);
                mGroupMessageTexts.add(chatMessageDTO);
                notification.setContentText(contentText);
                inBoxStyle.addLine(contentText);
                ChatCache.friendPacketIds.put(uId, mGroupPacketId);
                ChatCache.friendMessages.put(uId, mGroupMessageTexts);
            }

            notification.setStyle(inBoxStyle);

            int mChatCount = mGroupPacketId.size();
            if (mChatCount > 1) {
                notification.setNumber(mChatCount);
            }
            notification.setContentTitle(contentTitle);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                inBoxStyle.setSummaryText(mContext.getResources().getString(R.string.app_name));
            }
            // A positive forward time becomes the displayed timestamp.
            if (mForwardTime > 0) {
                notification.setWhen(mForwardTime);
            }
            notification.setPriority(Notification.PRIORITY_MAX);
            UserHelper mDataManager = UserHelper.getInstance(App.getContext());
            // Also marked as from push, and it passes the server address, port and forward time to
            // the reply handler.
            PendingIntent replyIntent = createReplyIntent(mNotificationId, uId, mGroupMessageTexts,
                    mProfile.getFullName(), false, true, contactName, serverIP, portNo, mDataManager.getUserTableId(), mForwardTime);
            if (replyIntent != null) {
                String replyLabel = mContext.getResources().getString(R.string.notif_action_reply);
                RemoteInput remoteInput = new RemoteInput.Builder(replyKey)
                        .setLabel(replyLabel)
                        .build();
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.ic_notif_action_reply,
                                replyLabel, replyIntent)
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();
                notification.addAction(action);
            }
            try {
                // Always uses the bundled group cover drawable; no network image is loaded here.
                Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.group_chat_cover_image);
                notification.setLargeIcon(largeIcon);
                notification.setOngoing(FloatWindowPermissionHelper.ongoingNotification);
                notificationManager.notify(mNotificationId, notification.build());
            } catch (OutOfMemoryError e) {

            }
        }
    }

    /**
     * Ensures the channel exists on Oreo and later, without setting any sound. Earlier versions
     * return at once because they have no channels.
     */
    public static void updateForOreo(NotificationManager notificationManager, String CHANNEL_ID, String CHANNEL_NAME) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The app name is used both as the channel's constructor name and as its description. The
        // name is then replaced by CHANNEL_NAME.
        String id = App.getContext().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Falls back to the app context's manager when the caller passes null. If that lookup also
        // returns null, nothing happens.
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            // Checking if channel already exist
            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // An existing channel is left exactly as it is, so only the first call decides its
            // settings.
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, id, importance);
                mChannel.setDescription(id);
                mChannel.setName(CHANNEL_NAME);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Like updateForOreo, but on first creation it also sets whether the channel plays the bundled
     * chat sound. On Oreo and later, the channel, not the builder, controls the sound.
     */
    public static void updateForOreoWithSoundCheck(NotificationManager notificationManager, String CHANNEL_ID, String CHANNEL_NAME, boolean isSoundEnabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The sound is tagged as a notification, so it plays on the notification volume stream.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // Builds an android.resource URI to the raw resource chat_push_sound in this app's
        // package.
        String soundPath = "android.resource://"
                + App.getContext().getPackageName() + "/raw/chat_push_sound";
        Uri soundUri = Uri.parse(soundPath);
        String id = App.getContext().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            // Checking if channel already exist
            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // The sound choice is applied only when the channel is first created. Later calls with
            // the opposite flag do not change an existing channel.
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, id, importance);
                mChannel.setDescription(id);

                // creating rules for notification channel
                if (isSoundEnabled) {
                    mChannel.setSound(
                            soundUri,
                            audioAttributes
                    );
                } else {
                    // Passing null for both the URI and the attributes creates a silent channel.
                    mChannel.setSound(null, null);
                }

                mChannel.setName(CHANNEL_NAME);
                // The channel gets its visible name just before it is registered.
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
