package com.lantazo.messenger.common;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.messenger.common.chatitem.AudioMessage;
import com.lantazo.messenger.common.chatitem.AudioMessageItem;
import com.lantazo.messenger.common.chatitem.ContactMessageItem;
import com.lantazo.messenger.common.chatitem.ContactMessageViewCreator;
import com.lantazo.messenger.common.chatitem.GifYoutubeMessageItem;
import com.lantazo.messenger.common.chatitem.GifYoutubeMessageView;
import com.lantazo.messenger.common.chatitem.ImageMessageView;
import com.lantazo.messenger.common.chatitem.LinkMessageItem;
import com.lantazo.messenger.common.chatitem.LocationMessageHolder;
import com.lantazo.messenger.common.chatitem.LocationMessageItem;
import com.lantazo.messenger.common.chatitem.MediaLinkMessageItem;
import com.lantazo.messenger.common.chatitem.MediaMessageItem;
import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;
import com.lantazo.messenger.common.chatitem.PlainMessageItem;
import com.lantazo.messenger.common.chatitem.ReceiverImageMessageViewCreator;
import com.lantazo.messenger.common.chatitem.ReceiverOfficialMessage;
import com.lantazo.messenger.common.chatitem.ReceiverStickerMessage;
import com.lantazo.messenger.common.chatitem.ReceiverTextMessage;
import com.lantazo.messenger.common.chatitem.SecretImageMessageItem;
import com.lantazo.messenger.common.chatitem.SecretMessageItem;
import com.lantazo.messenger.common.chatitem.StickerMessageItem;
import com.lantazo.messenger.common.chatitem.TextMessageHolder;
import com.lantazo.messenger.common.chatitem.VideoMessageHolder;
import com.lantazo.messenger.common.chatitem.VideoReceiverMessage;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import app.chat.ChatManager;
import app.chat.ChatUrls;
import app.friends.UserHelper;
import app.notify.sound.NotificationSoundPlayer;
import app.prefs.ChatSettings;
import app.prefs.PrefsStore;
import chat.message.ChatMessageDTO;

/**
 * Helpers for chat message bodies and the content creator of each chat row.
 * <p>
 * Bodies are JSON objects. A media message (image, video, audio, GIF file) holds "u" (the file's
 * path or address), "c" (caption), "h" (height, or the duration for audio and video) and "w"
 * (width, or the size in bytes for video). A link message holds "m" (the typed text), "u", "t",
 * "i" and "d" (address, title, image, description of the preview). A Tenor message holds "o"
 * (original GIF) and "tn" (tiny GIF); a YouTube message holds "id" (video id), "t" (title), "ch" (channel),
 * "vc" (view count), "du" (duration) and "th" (thumbnail). A location holds "la", "lo" and "loc".
 * A body that is not JSON is treated as the bare address or text.
 */
public class MessageViewFactory {

    private static final String TAG = "MessageViewFactory";

    private static JSONObject parse(String message) {
        if (message == null) {
            return null;
        }
        String trimmed = message.trim();
        if (!trimmed.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(trimmed);
        } catch (Exception e) {
            return null;
        }
    }

    private static String field(String message, String key, String fallback) {
        JSONObject object = parse(message);
        if (object == null) {
            return fallback;
        }
        return object.optString(key, fallback);
    }

    // ---------------------------------------------------------------------------------------------
    // Media messages

    public static String makeMultimediaMessage(String url, String caption, int heightOrDuration, int widthOrSize) {
        JSONObject object = new JSONObject();
        try {
            object.put("u", url == null ? "" : url);
            object.put("c", caption == null ? "" : caption);
            object.put("h", heightOrDuration);
            object.put("w", widthOrSize);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * The file part of a media message; a body that is not JSON is returned as it is.
     */
    public static String getOnlyUrlFromMessage(String message) {
        if (message == null) {
            return "";
        }
        return field(message, "u", message);
    }

    public static String getOnlyCaptionFromMessage(String message) {
        return field(message, "c", "");
    }

    public static int getOnlyHeightOrDurationFromMessage(String message) {
        JSONObject object = parse(message);
        return object == null ? 0 : object.optInt("h", 0);
    }

    /**
     * The size in bytes that a video message carries in its width slot.
     */
    public static int getVideoSizeFromMessage(String message) {
        JSONObject object = parse(message);
        return object == null ? 0 : object.optInt("w", 0);
    }

    /**
     * The same message with its file part replaced by the uploaded media id; caption and sizes
     * stay.
     */
    public static String getReplaceUrlPart(String message, String mediaId) {
        JSONObject object = parse(message);
        if (object == null) {
            return makeMultimediaMessage(mediaId, "", 0, 0);
        }
        try {
            object.put("u", mediaId);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * Puts the chat file server address in front of a relative file part, so the row can load it.
     */
    public static String addBaseUrlToMessage(String message) {
        String url = getOnlyUrlFromMessage(message);
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("/") || url.startsWith("file:")) {
            return message;
        }
        String full = ChatUrls.FETCH_BASEURL() + url;
        JSONObject object = parse(message);
        if (object == null) {
            return full;
        }
        try {
            object.put("u", full);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * The title of a shared media (type 15) message, or its caption when it has no title.
     */
    public static String getOnlyTitleFromMediaMessage(String message) {
        String title = field(message, "t", null);
        if (TextUtils.isEmpty(title)) {
            title = field(message, "c", message == null ? "" : message);
        }
        return title;
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        return new File(path).exists();
    }

    /**
     * Deletes the file a message or path points to and removes it from the media gallery.
     */
    public static void deleteFileFromSDCardAndGalley(Context context, String messageOrPath) {
        String path = getOnlyUrlFromMessage(messageOrPath);
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Uri[] collections = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
            for (Uri collection : collections) {
                context.getContentResolver().delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * A secret message's file is deleted without touching the gallery, which never listed it.
     */
    public static void deleteSecretFile(String message) {
        String path = getOnlyUrlFromMessage(message);
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Downloads a remote voice clip into the chat folder once and returns the local path; an
     * existing copy is reused. Returns null when the download fails. Must run off the main thread.
     */
    public static String playRecord(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            File dir = new File(App.getContext().getCacheDir(), "chat_audio");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment();
            File target = new File(dir, name);
            if (target.exists() && target.length() > 0) {
                return target.getAbsolutePath();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            File part = new File(dir, name + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            if (!part.renameTo(target)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
            return null;
        }
    }

    /**
     * Marks file transfers that were cut off when the app last stopped as failed, so their rows
     * offer a retry.
     */
    public static void updateFileFailedMessage() {
        app.chat.database.ChatDatabase.getChatSmsDatabaseInstance().updateFileFailedMessage();
    }

    // ---------------------------------------------------------------------------------------------
    // Link, location, Tenor and YouTube messages

    /**
     * The text a link message was typed with; a body that is not a link message is returned as it
     * is.
     */
    public static String getOnlyLinkFromMessage(String message) {
        if (message == null) {
            return "";
        }
        JSONObject object = parse(message);
        if (object == null) {
            return message;
        }
        String text = object.optString("m", "");
        if (TextUtils.isEmpty(text)) {
            text = object.optString("u", message);
        }
        return text;
    }

    public static String getLocationStringFromFullLocation(String message) {
        JSONObject object = parse(message);
        if (object == null) {
            return message;
        }
        return object.optString("loc", "");
    }

    public static String makeTenorMessage(String originalUrl, String tinyUrl) {
        JSONObject object = new JSONObject();
        try {
            object.put("o", originalUrl);
            object.put("tn", tinyUrl);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    public static String getOriginalTenorUrl(String message) {
        return field(message, "o", message);
    }

    public static String makeYoutubeMessage(String title, String channel, String thumbnail, Object viewCount,
                                            Object duration, String videoId) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", videoId);
            object.put("t", title);
            object.put("ch", channel);
            object.put("vc", String.valueOf(viewCount));
            object.put("du", String.valueOf(duration));
            object.put("th", thumbnail);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    public static String getYoutubeMessageVideoId(String message) {
        return field(message, "id", "");
    }

    public static String getYoutubeMessageTitle(String message) {
        return field(message, "t", "");
    }

    public static String getYoutubeMessageChannel(String message) {
        return field(message, "ch", "");
    }

    public static String getYoutubeMessageViewCount(String message) {
        return field(message, "vc", "");
    }

    public static String getYoutubeMessageDuration(String message) {
        return field(message, "du", "");
    }

    public static String getYoutubeMessageThumb(String message) {
        return field(message, "th", "");
    }

    /**
     * The time (server clock, ms since 1970) at which a timed message expires; 0 never expires.
     */
    public static long getTimeOutFromMessage(String message) {
        JSONObject object = parse(message);
        return object == null ? 0 : object.optLong("to", 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Text

    /**
     * Escapes the text for Html.fromHtml and keeps its line breaks.
     */
    public static String replaceToHtmlForText(String text) {
        if (text == null) {
            return "";
        }
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    public static Spannable makeSpannableString(String text, int colorRes) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), colorRes)),
                0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // ---------------------------------------------------------------------------------------------
    // Rows

    /**
     * Builds the content creator for a row from its message type and side, carrying over the
     * state already set on base (listener, position, flags, spans). Secret rows (a tag naming a
     * secret inflator) use the secret creators for text and images.
     */
    public static MessageViewCreatorBase createMessageType(ChatMessageDTO messageDTO, MessageViewCreatorBase base, String tag) {
        boolean sender = base.isUserSendar();
        boolean secret = tag != null && tag.startsWith("Secret");
        int type = messageDTO.getMessageType();
        MessageViewCreatorBase content;
        if (secret && (type == 2 || type == 3 || type == 7 || type == 10 || type == 23)) {
            content = sender ? new SecretImageMessageItem() : new SecretMessageItem();
        } else {
            switch (type) {
                case 4:
                    content = sender ? new LocationMessageItem() : new LocationMessageHolder();
                    break;
                case 5:
                    content = sender ? new LinkMessageItem() : new TextMessageHolder();
                    break;
                case 6:
                    content = sender ? new StickerMessageItem() : new ReceiverStickerMessage();
                    break;
                case 7:
                case 10:
                case 23:
                    content = sender ? new ImageMessageView() : new ReceiverImageMessageViewCreator();
                    break;
                case 8:
                    content = sender ? new AudioMessage() : new AudioMessageItem();
                    break;
                case 9:
                    content = sender ? new VideoMessageHolder() : new VideoReceiverMessage();
                    break;
                case 12:
                    content = sender ? new ContactMessageViewCreator() : new ContactMessageItem();
                    break;
                case 15:
                    content = sender ? new MediaLinkMessageItem() : new MediaMessageItem();
                    break;
                case 24:
                    content = new ReceiverOfficialMessage();
                    break;
                case 25:
                case 26:
                    content = sender ? new GifYoutubeMessageView() : new GifYoutubeMessageItem();
                    break;
                default:
                    content = sender ? new PlainMessageItem() : new ReceiverTextMessage();
                    break;
            }
        }
        content.setNotifyDataSetChangeLisenar(base.getNotifyDataSetChangeLisenar());
        content.setMessageDTO(messageDTO);
        content.setFirstItem(base.isFirstItem());
        content.setPosition_on_adapter(base.getPosition_on_adapter());
        content.setDeleteChecked(base.isDeleteChecked());
        content.setUserSendar(sender);
        // the row's bubble, shown opaque (the creators apply it with getBackground().setAlpha)
        content.setMBackGrouondDrawable(R.drawable.shape_bg_incoming_main_bubble);
        content.setmAlphaval(255);
        // a photo's picture: its file on this device, or its address on the chat's file server
        String path = getOnlyUrlFromMessage(addBaseUrlToMessage(messageDTO.getMessage()));
        if (content instanceof ImageMessageView) {
            ((ImageMessageView) content).setmImagePath(path);
        } else if (content instanceof ReceiverImageMessageViewCreator) {
            ((ReceiverImageMessageViewCreator) content).setmImagePath(path);
        }
        // a link row: the preview in the body ("u", "t", "d", "i"; the site is the address's)
        if (content instanceof TextMessageHolder) {
            String body = messageDTO.getMessage(), url = field(body, "u", body);
            ((TextMessageHolder) content).setUrl(url);
            ((TextMessageHolder) content).setTitle(field(body, "t", ""));
            ((TextMessageHolder) content).setDescription(field(body, "d", ""));
            ((TextMessageHolder) content).setdomainUrl(PageUrlUtil.cannonicalPage(url));
            ((TextMessageHolder) content).setImagePath(field(body, "i", ""));
        }
        // the row's time: the clock time today, the day before
        Spannable date = makeSpannableString(DateUtils.getShowableCallChatTime(messageDTO.getMessageDate()), R.color.gray);
        content.setmDateSpnable(date);
        content.setmDateSpannable(date);
        if (base.getmMessageSpanned() != null) {
            content.setmMessageSpanned(base.getmMessageSpanned());
        } else if (content instanceof TextMessageHolder) {
            // a link row shows the text the link was typed with
            content.setmMessageSpanned(Editable.Factory.getInstance().newEditable(getOnlyLinkFromMessage(messageDTO.getMessage())));
        } else if (content instanceof ReceiverTextMessage) {
            // a text row's text (emoticons, links) is built by EmoticonMessageHelper off the main thread
            content.setNeedtoStartEmoProces(true);
        }
        if (base.getMoreSpan() != null) {
            content.setMoreSpan(base.getMoreSpan());
        }
        return content;
    }

    /**
     * Shows "Seen" under the newest own message the friend has seen and "Delivered" under the
     * newest delivered one after it; every other own row hides the line.
     */
    public static void setMessageStatus(ChatMessageItem item, int size) {
        int position = item.getPosition_on_adapter();
        int status = item.getMessageDTO().getMessageStatus();
        if (size > 0 && position == item.getLast_seen_postion() && (status == 3 || status == 4)) {
            item.setmVisseen_txt_view(View.VISIBLE);
            item.setMseenText("Seen");
        } else if (size > 0 && position == item.getLast_delivered_postion() && (status == 1 || status == 2)) {
            item.setmVisseen_txt_view(View.VISIBLE);
            item.setMseenText(status == 2 ? "Delivered" : "Sent");
        } else {
            item.setmVisseen_txt_view(View.GONE);
            item.setMseenText("");
        }
    }

    public static boolean isAlReadyContain(Vector<ChatMessageItem> items, ChatMessageDTO messageDTO) {
        return getExistingBridge(items, messageDTO) != null;
    }

    /**
     * The row already in the list for this message's packet id, or null.
     */
    public static ChatMessageItem getExistingBridge(Vector<ChatMessageItem> items, ChatMessageDTO messageDTO) {
        if (items == null || messageDTO == null || messageDTO.getPacketID() == null) {
            return null;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            ChatMessageDTO dto = items.get(i).getMessageDTO();
            if (dto != null && messageDTO.getPacketID().equals(dto.getPacketID())) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Profiles of the present group members other than the user: the stored friend profile when
     * there is one, otherwise a profile made from the member's name and id.
     */
    public static ArrayList<Profile> GetFrndListFromDb(ArrayList<MemberDTO> members) {
        ArrayList<Profile> profiles = new ArrayList<>();
        if (members == null) {
            return profiles;
        }
        UserHelper userHelper = UserHelper.getInstance(App.getContext());
        for (MemberDTO member : members) {
            long id = member.getMemberIdentity();
            if (userHelper.isMySelf(id)) {
                continue;
            }
            Profile profile;
            if (userHelper.hasProfile(id)) {
                profile = userHelper.getFriendProfile(id);
            } else {
                profile = new Profile();
                profile.setFirstName(member.getFullName());
                profile.setUserTableId(id);
            }
            profiles.add(profile);
        }
        return profiles;
    }

    // ---------------------------------------------------------------------------------------------
    // Sounds

    /**
     * Type 1 plays the incoming tone and 2 the outgoing one, unless the group is muted.
     */
    public static void playSoundGroup(long groupId, int type) {
        if (type == 1 && !ChatSettings.isNotificationCheckedByUId(groupId)) {
            return;
        }
        NotificationSoundPlayer.playChatSound(App.getContext(), type);
    }

    public static void playSoundSingleFriend(int type) {
        NotificationSoundPlayer.playChatSound(App.getContext(), type);
    }

    // ---------------------------------------------------------------------------------------------
    // Sync markers kept in preferences

    public static void setUpConversationSyncTime(long userId, long time) {
        PrefsManager.putLong("chat_conversation_sync_" + userId, time);
    }

    public static void setUpFriendMessageSyncTime(long friendId, long ownerId, long time) {
        PrefsStore.putString(friendId + ownerId + "multi_msg_sync_frnd", String.valueOf(time));
    }

    public static void setUpGroupMessageSyncTime(long groupId, long time) {
        PrefsStore.putString(groupId + "multi_msg_sync_grp", String.valueOf(time));
    }

    public static void setGroupUpdateTime(long time) {
        PrefsManager.putLong("chat_group_update_time", time);
    }

    /**
     * Keeps the oldest packet id seen in a conversation (by the time its id begins with), the
     * point the next page of older history starts from (ChatHistoryRequests reads it under this
     * key, conversation and owner ids summed).
     */
    public static void setUpDownScrollPacketId(long conversationId, String packetId, long ownerId) {
        String key = conversationId + ownerId + "READTIME_SCROLL_UP_NEW";
        String stored = PrefsStore.getString(key, null);
        long time = ChatManager.getInstance().getMessageDateFromPacketId(packetId);
        if (time > 0 && (stored == null || time < ChatManager.getInstance().getMessageDateFromPacketId(stored)))
            PrefsStore.putString(key, packetId);
    }

    /**
     * Stores a block or unblock time that is newer than the stored one and tells whether it was
     * newer, so older server replies are ignored.
     */
    public static boolean setBlockUnblockUpdateTime(long time, String from) {
        long stored = PrefsManager.getLong("chat_block_unblock_time", 0);
        ShareHelper.debugLog(TAG, "setBlockUnblockUpdateTime from " + from + " " + time + " stored " + stored);
        if (time > stored) {
            PrefsManager.putLong("chat_block_unblock_time", time);
            return true;
        }
        return false;
    }

    /**
     * 0 until the conversation list of this user has been received once, then 1.
     */
    public static int getConversationLimit(long userId) {
        return PrefsManager.getInt("chat_conversation_limit_" + userId, 0);
    }

    public static void setConversationLimit(long userId) {
        PrefsManager.putInt("chat_conversation_limit_" + userId, 1);
    }

    /**
     * The last group id of the group list paged so far for a page type; "" before the first page.
     */
    public static String getLastGroupPivotId(int pageType) {
        return PrefsManager.getString("chat_group_pivot_" + pageType, "");
    }

    public static void setLastPivotGroupId(String pivotGroupId, int pagingDirection) {
        PrefsManager.putString("chat_group_pivot_" + pagingDirection, pivotGroupId);
    }
}
