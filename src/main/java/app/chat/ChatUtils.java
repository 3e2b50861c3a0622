package app.chat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.utils.ServerUrls;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;

import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.database.NonFriendStore;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.prefs.PrefsStore;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;

/**
 * Static helpers of the chat: storage folders, who is the owner, friend profiles for display,
 * blocking, chat counters, call messages and the hand-over of chat events to open screens.
 */
public class ChatUtils {

    public static String logTag = "ChatUtils";

    /** Call messages (type 16) carry their call type and duration as this JSON. */
    private static final String CALL_TYPE = "clTp";
    private static final String CALL_DURATION = "dur";

    // ---- owner, pages and special ids ----

    /** True for the signed-in user and for any of the user's pages. */
    public static boolean isOwner(long userTableId) {
        return UserHelper.getInstance(App.getContext()).isMySelfOrPage(userTableId);
    }

    public static ArrayList<Long> getMyPageIdList() {
        ArrayList<Long> ids = new ArrayList<>();
        for (Profile page : UserHelper.getInstance(App.getContext()).getPageHelper().getPageList()) {
            ids.add(page.getUserTableId());
        }
        return ids;
    }

    public static boolean isMyPageId(long userTableId) {
        return UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(userTableId);
    }

    /** The official account (help desk) whose id the server constants give. */
    public static boolean isOfficialId(long userTableId) {
        return userTableId != 0 && userTableId == ServerUrls.getRingIdOfficialUtid();
    }

    /** Ids anyone may chat with without being friends: the official account. */
    public static boolean isSpecialChattableId(long userTableId) {
        return isOfficialId(userTableId);
    }

    /** Profiles the chat server addresses directly by user id rather than as a page. */
    public static boolean isSpecialProfile(long userTableId) {
        return isSpecialChattableId(userTableId);
    }

    /** The other side of a friend message: the friend when the owner sent it, else the sender. */
    public static long getFriendIdFromMessage(ChatMessageDTO message) {
        return isOwner(message.getUserId()) ? message.getFriendId() : message.getUserId();
    }

    // ---- profiles ----

    /**
     * The profile to show for a chat partner: a friend, the user or a page, a stored non-friend,
     * else one built from the given name and image.
     */
    public static Profile getFriendProfileForImage(long userTableId, String name, String imageUrl) {
        UserHelper helper = UserHelper.getInstance(App.getContext());
        Profile profile = helper.getMyProfileOrPageProfile(userTableId);
        if (profile == null) {
            profile = helper.getFriendProfile(userTableId);
        }
        if (profile == null) {
            NonFriendStore store = new NonFriendStore();
            if (store.isNonProfileExist(userTableId)) {
                profile = store.getNonFriendProfileBYUserId(userTableId);
            }
        }
        if (profile == null) {
            profile = new Profile();
            profile.setUserTableId(userTableId);
            profile.setFirstName(name);
            profile.setImagePath(imageUrl);
        }
        return profile;
    }

    /** A group member as a profile, named as the group store has the member. */
    public static Profile getGroupMemberName(long groupId, long userTableId) {
        Profile profile = getFriendProfileForImage(userTableId, "", "");
        if (profile.getFullName() == null || profile.getFullName().trim().isEmpty()) {
            String name = new GroupStore().getGroupMemberNameByUTId(userTableId);
            if (name != null) {
                profile.setFirstName(name);
            }
        }
        return profile;
    }

    public static void insertOrUpdateNonFriendProfileTable(String tag, long userTableId, String name, String imageUrl,
                                                           int profileType, long pageOwnerId) {
        Profile profile = new Profile();
        profile.setUserTableId(userTableId);
        profile.setFirstName(name);
        profile.setImagePath(imageUrl);
        profile.setProfileType(profileType);
        if (pageOwnerId != userTableId) {
            profile.setFriendPageOwner(pageOwnerId);
        }
        new NonFriendStore().addOrUpdateNonFriendProfile(profile);
    }

    // ---- chat server ----

    /** Asks the auth server for the chat server of this friend (action 175). */
    public static void sendAuthReguestForFriendChat(long friendId, String tag, long ownerId) {
        try {
            RequestSender.sendFriendChatAuthRequest(friendId, tag, ownerId, 0,
                    getFriendProfileForImage(friendId, "", "").getProfileType());
        } catch (Exception e) {
            com.lantazo.ring.ShareHelper.printStackTrace(tag, e);
        }
    }

    public static long getMessageDateFromPacketId(String packetId) {
        return ChatManager.getInstance().getMessageDateFromPacketId(packetId);
    }

    // ---- events to screens ----

    /** Hands a chat event to the open chat screens. */
    public static void notfyChatOrConcernedClass(int actionType, ChatMessageDTO message) {
        ChatEventListener.getInstance().notifyChatReceiveListeners(actionType, message);
    }

    /** Hands a chat-log change (1029 new, 1030 updated) to the chat-log screens. */
    public static void notifyChatLog(int action, ChatMessageDTO message) {
        ChatEventListener.getInstance().notifyChatLogListeners(action, message);
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager manager = (KeyguardManager) App.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return manager != null && manager.isKeyguardLocked();
    }

    /** The activity a view belongs to, unwrapping context wrappers. */
    public static Activity getActivityCast(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---- counters ----

    private static String counterKey(long ownerId, long friendOrGroupId) {
        return "chat_counter_" + ownerId + "_" + friendOrGroupId;
    }

    /** Adds one unread message to the conversation's counter. */
    public static void updateChatCounter(String tag, long ownerId, long friendOrGroupId) {
        updateChatCounter(tag, ownerId, friendOrGroupId, 1);
    }

    /** Adds count unread messages to the conversation's counter. */
    public static void updateChatCounter(String tag, long ownerId, long friendOrGroupId, int count) {
        String key = counterKey(ownerId, friendOrGroupId);
        PrefsStore.putInt(key, PrefsStore.getInt(key, 0) + count);
        String keys = PrefsStore.getString("chat_counter_keys", "");
        if (!("," + keys + ",").contains("," + key + ",")) {
            PrefsStore.putString("chat_counter_keys", keys.isEmpty() ? key : keys + "," + key);
        }
    }

    public static void removeAllChatCounterPref() {
        for (String key : PrefsStore.getString("chat_counter_keys", "").split(",")) {
            if (!key.isEmpty()) {
                PrefsStore.putInt(key, 0);
            }
        }
        PrefsStore.putString("chat_counter_keys", "");
    }

    // ---- blocking ----

    public static boolean isBlockByFriend(long friendId, long ownerId) {
        return ChatCache.getInstance().blockByFriendListMap().contains(ownerId + "_" + friendId);
    }

    public static void addToBlockByFriend(long friendId, long ownerId) {
        ChatCache.getInstance().blockByFriendListMap().add(ownerId + "_" + friendId);
    }

    public static void removeFromBlockByFriend(long friendId, long ownerId) {
        ChatCache.getInstance().blockByFriendListMap().remove(ownerId + "_" + friendId);
    }

    // ---- storage ----

    private static File storageRoot() {
        File external = App.getContext().getExternalFilesDir(null);
        return external != null ? external : App.getContext().getFilesDir();
    }

    /** The chat SDK's own working folder. */
    public static String getImSdkPath() {
        File dir = new File(App.getContext().getFilesDir(), "imsdk");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getAppStoragePath() {
        File dir = storageRoot();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A folder (named like "/ringID_images") for chat files, made when missing. */
    public static File chatFileSaveDirectory(String folder) {
        File dir = new File(storageRoot(), folder);
        dir.mkdirs();
        return dir;
    }

    /** The folder for secret chat files of that kind, kept out of the gallery. */
    public static File chatFileSecretSaveDirectory(String folder) {
        File dir = new File(new File(storageRoot(), ".secret"), folder);
        dir.mkdirs();
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (Exception ignored) {
        }
        return dir;
    }

    /** The folder sent images are copied into. */
    public static String getSentImagePath() {
        return chatFileSaveDirectory("/ringID_images/sent").getAbsolutePath();
    }

    public static String getStickerRootPath(Context context) {
        File dir = new File(context.getFilesDir(), "stickers");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getStickerCatPath(Context context) {
        File dir = new File(getStickerRootPath(context), "category");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- images ----

    /** Decodes a file scaled down so that its smaller side is about size pixels. */
    public static Bitmap decodeFileChat(String path, int size, boolean keepRatio) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int smaller = Math.min(bounds.outWidth, bounds.outHeight);
        while (smaller / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || keepRatio) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** Lets the media scanner add the file to the gallery. */
    public static void addPictureToGallery(Context context, String path) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scan);
    }

    /** Shows a frame of the video (a local path or url) in the view. */
    public static void setVideoThumbImage(String path, ImageView imageView) {
        Glide.with(App.getContext()).load(path).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    /** A server-relative image path made absolute with the image server's base url. */
    public static String getUrlWithBase(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http") || path.startsWith("/storage")
                || path.startsWith("file:")) {
            return path;
        }
        return ChatUrls.FETCH_BASEURL() + path;
    }

    public static void showProgess(ImageView progressView, AnimationDrawable animation) {
        progressView.setVisibility(View.VISIBLE);
        animation.start();
    }

    public static void stopProgress(ImageView progressView, AnimationDrawable animation) {
        animation.stop();
        progressView.setVisibility(View.GONE);
    }

    // ---- screen ----

    /** Width and height of the activity's display in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The measured width of a cell view before it is laid out. */
    public static int measureCellWidth(Activity activity, View cell) {
        cell.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return cell.getMeasuredWidth();
    }

    // ---- call messages ----

    public static String makeCallJsonString(int callType, long duration) {
        try {
            JSONObject json = new JSONObject();
            json.put(CALL_TYPE, callType);
            json.put(CALL_DURATION, duration);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 1-3 voice outgoing, incoming, missed; 4-6 video the same; 0 when the text is no call. */
    public static int getCallTypeInt(String message) {
        try {
            return new JSONObject(message).optInt(CALL_TYPE, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The call's duration in seconds; 0 for a missed call or no call. */
    public static long getCallDuration(String message) {
        try {
            return new JSONObject(message).optLong(CALL_DURATION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Message types whose arrival is acknowledged with a seen packet. */
    public static boolean isFeasibleMessageTypeToSendSeen(int messageType) {
        return messageType != 16 && messageType != -200 && messageType != 26;
    }

    // ---- dates ----

    /** "Active 5 minutes ago" style text for a last-online time (milliseconds since 1970). */
    public static String getLastONlineTime(long time) {
        if (time <= 0) {
            return "";
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getTakePhotoDateTime() {
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date());
    }

    // ---- blocking by the owner ----

    private static long ownerOrUser(long ownerId) {
        return ownerId != 0 ? ownerId : UserHelper.getInstance(App.getContext()).getUserTableId();
    }

    /** True when the owner (0 for the signed-in user) has fully blocked this user. */
    public static boolean isFullBlockByMe(long friendId, long ownerId) {
        return UserHelper.getInstance(App.getContext()).getBlockListHelper()
                .isNonFriendBlocked(friendId, ownerOrUser(ownerId));
    }

    /** The full block of a non-friend, as the chat settings show it; the same block list. */
    public static boolean isNonFriendBlockByMe(long friendId, long ownerId) {
        return isFullBlockByMe(friendId, ownerId);
    }

    /** True when the owner blocked the user fully, or turned off a friend's chat access. */
    public static boolean isChatBlockByMe(long friendId, long ownerId) {
        if (isFullBlockByMe(friendId, ownerId)) {
            return true;
        }
        UserHelper helper = UserHelper.getInstance(App.getContext());
        if (ownerOrUser(ownerId) == helper.getUserTableId()) {
            Profile friend = helper.getFriendProfile(friendId);
            return friend != null && friend.getChatAccess() == 0;
        }
        return false;
    }

    /**
     * Asks the server to block a user (action 243, value 0). The user is kept in the block cache
     * so that the reply can store the block and tell the chat server.
     */
    public static void blockNonFriend(long friendId, String name, String imageUrl, long ownerId) {
        FriendProfile profile = new FriendProfile();
        profile.setUtid(friendId);
        profile.setFriendName(name);
        profile.setImagePath(imageUrl);
        profile.setBlock(true);
        ChatCache.getInstance().getBlockFriendMap().put(friendId, profile);
        RequestSender.sendBlockUnblockRequest(logTag, 0, new long[]{friendId}, ownerId);
    }

    /** Asks the server to lift a block (action 243, value 1); the reply updates the lists. */
    public static void unblockNonFriend(long friendId, long ownerId) {
        RequestSender.sendBlockUnblockRequest(logTag, 1, new long[]{friendId}, ownerId);
    }

    /** Stores a confirmed block in the owner's block list. */
    public static void addToNonFriendBlockList(FriendProfile blocked, long ownerId) {
        Profile profile = new Profile();
        profile.setUserTableId(blocked.getUtid());
        profile.setFirstName(blocked.getFriendName());
        profile.setImagePath(blocked.getImagePathMain());
        profile.setBlockValue(0);
        UserHelper.getInstance(App.getContext()).getBlockListHelper().addToBlockList(profile, ownerOrUser(ownerId));
    }

    /** Removes a lifted block from the owner's block list. */
    public static void deleteFromNonFriendBlock(long friendId, long ownerId) {
        UserHelper.getInstance(App.getContext()).getBlockListHelper().removeFromBlockList(friendId, ownerOrUser(ownerId));
    }

    /** Turns a friend's chat access off (contact setting 7, value 0). */
    public static void blockOnlyChatAccess(long friendId, String name, String imageUrl, long ownerId) {
        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS(logTag, 7, 0, friendId);
    }

    /** Turns a friend's chat access back on (contact setting 7, value 1). */
    public static void unblockOnlyChatAccess(long friendId, long ownerId) {
        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS(logTag, 7, 1, friendId);
    }

    // ---- chat backgrounds ----

    /** The folder the chat backgrounds are kept in. */
    public static String getChatBgLocalUrl() {
        File dir = new File(App.getContext().getFilesDir(), "chat_bg");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The server address of a stock background for this screen's density. */
    public static String getChatDefaultBg(String name) {
        return ChatUrls.getChatBgFullUrl("d2/" + getDeviceResolution(), name);
    }

    /** The density folder name ("hdpi", "xhdpi" ...) of the background and emoticon servers. */
    public static String getDeviceResolution() {
        return EmoticonHelper.getDeviceResolution();
    }

    /** Lists a background from the server in the chat background table. */
    public static void addChatUserBackground(ChatBackgroundItem item) {
        ChatDatabase.getChatSmsDatabaseInstance().addChatBg(item);
    }

    /** Lists a background given by its path (the current or a picked one). */
    public static void addChatUserBackground(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ChatBackgroundItem item = new ChatBackgroundItem();
        // Server backgrounds use their positive ids; a local path gets a negative id of its own.
        item.setId(-Math.abs(path.hashCode() % Integer.MAX_VALUE) - 1);
        item.setFullurl(path);
        addChatUserBackground(item);
    }

    /** Lists the default background (id 0). */
    public static void addDefaultBackgroundToDb(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ChatBackgroundItem item = new ChatBackgroundItem();
        item.setId(0);
        item.setFullurl(path);
        addChatUserBackground(item);
    }

    /** Sets the background of a friend or group chat and lists it among the backgrounds. */
    public static void updateChatBackground(long chatId, String url) {
        ChatSettings.setChatBg(chatId, url);
        if (ChatSettings.checkCurrentTime()) {
            // On the special day the default background wins unless this flag says the user chose one.
            ChatSettings.setChatBgAtVelentise(chatId, true);
        }
        addChatUserBackground(url);
    }

    // ---- preferences and storage upkeep ----

    /**
     * Forgets the chat sync markers (keys "chat_..." in PrefsManager's "ringID_Feed_Prefs" file),
     * so that conversations and history are fetched again for a new database or user.
     */
    public static void resetChatPreference() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("ringID_Feed_Prefs", Context.MODE_PRIVATE);
        for (String key : new ArrayList<>(prefs.getAll().keySet())) {
            if (key.startsWith("chat_")) {
                PrefsManager.removePref(key);
            }
        }
    }

    private static final int MAX_STORED_MESSAGES = 500;

    /** Trims every friend and group chat of the owner to its newest MAX_STORED_MESSAGES rows. */
    public static void deleteExcessiveChat(long ownerId) {
        ChatDatabase database = ChatDatabase.getChatSmsDatabaseInstance();
        for (Map.Entry<Long, Integer> entry : database.getUserTableIdMapWithMoreThanLimit(MAX_STORED_MESSAGES, ownerId).entrySet()) {
            database.deleteSingleChatOfGivenLimit(entry.getKey(), entry.getValue() - MAX_STORED_MESSAGES);
        }
        for (Map.Entry<Long, Integer> entry : database.getTagIdMapWithMoreThanLimit(MAX_STORED_MESSAGES).entrySet()) {
            database.deleteGroupChatOfGivenLimit(entry.getKey(), entry.getValue() - MAX_STORED_MESSAGES);
        }
    }

    /** Makes the chat file folders again (after storage permission is given or a transfer found none). */
    public static void updateSdcardFilePath() {
        getImSdkPath();
        getAppStoragePath();
        getSentImagePath();
        for (String folder : new String[]{"/ringID_images", "/ringID_audio", "/ringID_video"}) {
            chatFileSaveDirectory(folder);
            chatFileSecretSaveDirectory(folder);
        }
    }

    // ---- notifications ----

    /**
     * The notification id of a friend's chat, given out once per chat. When fromOffline is set,
     * a notification already shown for the chat is cleared first and its lines dropped, so the
     * messages fetched from the offline server replace it.
     */
    public static int processNotificationForFriend(long friendId, boolean fromOffline) {
        if (fromOffline && ChatCache.friendStatusMap.containsKey(friendId)) {
            NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(ChatCache.friendStatusMap.get(friendId));
            }
            ChatCache.friendPacketIds.remove(friendId);
            ChatCache.friendMessages.remove(friendId);
        }
        return notificationIdFor(friendId);
    }

    /** The notification id of a group's chat, given out once per group. */
    public static int processNotificationForGroup(long groupId) {
        return notificationIdFor(groupId);
    }

    private static synchronized int notificationIdFor(long chatId) {
        if (!ChatCache.friendStatusMap.containsKey(chatId)) {
            ChatCache.friendStatusMap.put(chatId, ChatCache.friendStatusMap.size() + 1);
        }
        return ChatCache.friendStatusMap.get(chatId);
    }

    /** Closes the chat popup (ChatPopupActivity listens for this). */
    public static void removeChatPopupBroadcast(Context context) {
        context.sendBroadcast(new Intent("finish_small_view_action"));
    }

    /** Closes an open image viewer (ImageViewActivity listens for this). */
    public static void removeImageViewPopupBroadcast(Context context) {
        context.sendBroadcast(new Intent("finish_image_view_action"));
    }

    /** Loads an image as a bitmap of the given size; blocks, so call it off the main thread. Null on failure. */
    public static Bitmap getBitmapFromGlide(Context context, String url, int size) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context).load(url).asBitmap().into(size, size).get();
        } catch (Exception e) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, e);
            return null;
        }
    }

    /** The bitmap cut to a circle (for notification icons). */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    // ---- system messages ----

    private static String nameOf(long userTableId) {
        String name = getFriendProfileForImage(userTableId, "", "").getFullName();
        return TextUtils.isEmpty(name) ? String.valueOf(userTableId) : TextUtils.htmlEncode(name);
    }

    /**
     * Adds the "you are now friends" line (type 18) to the chat with a new friend. The packet id
     * comes from the current server time, so the line sorts where the friendship began.
     */
    public static void generateFriendShipMessage(long friendId, int action) {
        long ownerId = UserHelper.getInstance(App.getContext()).getUserTableId();
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(ownerId);
        ChatMessageDTO message = new ChatMessageDTO();
        message.setPacketType(6);
        message.setMessageType(18);
        message.setUserId(friendId);
        message.setFriendId(ownerId);
        message.setOwnerId(ownerId);
        message.setPacketID(packetTimeId.getPacketId());
        message.setMessageDate(packetTimeId.getTime1970());
        message.setMessage(getFriendShipMessage(friendId));
        message.setMessageStatus(3);
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(message, ownerId);
        notfyChatOrConcernedClass(6, message);
    }

    public static String getFriendShipMessage(long friendId) {
        return "You and <b>" + nameOf(friendId) + "</b> are now friends";
    }

    /** The chat-log line of a friendship message, dated by its time. */
    public static String getFriendShipMessageLog(long time) {
        return "You became friends on " + DateUtils.getDate(time, "dd MMM yyyy");
    }

    /** The line shown when a screenshot of the chat was taken (type 17). */
    public static String getScreenShotMessage(long userTableId) {
        if (isOwner(userTableId)) {
            return "You took a screenshot";
        }
        return "<b>" + nameOf(userTableId) + "</b> took a screenshot";
    }

    /** A load-more marker (type -200) of a friend chat at the given time, stored with the history. */
    public static ChatMessageDTO makeLoadMoreMessage(long friendId, long ownerId, long time) {
        ChatMessageDTO marker = new ChatMessageDTO();
        marker.setPacketType(6);
        marker.setMessageType(-200);
        marker.setUserId(ownerId);
        marker.setFriendId(friendId);
        marker.setOwnerId(ownerId);
        marker.setPacketID(ChatManager.getInstance().generatePacketIdWithTime(ownerId, time).getPacketId());
        marker.setMessageDate(time);
        marker.setMessage("");
        marker.setMessageStatus(3);
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(marker, ownerId);
        return marker;
    }

    /** A load-more marker (type -200) of a group chat at the given time, stored with the history. */
    public static ChatMessageDTO makeLoadMoreGroupMessage(long groupId, long userId, long time) {
        ChatMessageDTO marker = new ChatMessageDTO();
        marker.setPacketType(63);
        marker.setMessageType(-200);
        marker.setUserId(userId);
        marker.setTagId(groupId);
        marker.setGroupMessage(true);
        marker.setPacketID(ChatManager.getInstance().generatePacketIdWithTime(userId, time).getPacketId());
        marker.setMessageDate(time);
        marker.setMessage("");
        marker.setMessageStatus(3);
        ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(marker);
        return marker;
    }

    // ---- call messages ----

    /**
     * Records a finished call (call type 1 outgoing, 2 incoming, 3 missed; calling mode 2 video)
     * as a call message (type 16) of the friend chat, packet id the call id. An outgoing call that
     * the friend's call access allowed is also sent to the friend.
     */
    public static void makeCallMessage(String callId, int callType, int callingMode, long duration, long friendId,
                                       boolean permissionDenied, long ownerId) {
        ownerId = ownerOrUser(ownerId);
        String callLog = makeCallJsonString(callingMode == 2 ? callType + 3 : callType, duration);
        long time = ChatManager.getInstance().getCurrentServerSyncedTime();
        ChatMessageDTO message = new ChatMessageDTO();
        message.setPacketType(6);
        message.setMessageType(16);
        message.setUserId(callType == 1 ? ownerId : friendId);
        message.setFriendId(callType == 1 ? friendId : ownerId);
        message.setOwnerId(ownerId);
        message.setPacketID(callId);
        message.setMessageDate(time);
        message.setMessage(callLog);
        message.setMessageStatus(callType == 1 ? 1 : 3);
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(message, ownerId);
        notfyChatOrConcernedClass(6, message);
        if (callType == 1 && !permissionDenied) {
            ChatManager.getInstance().sendCallMessage(ownerId, friendId, callId, time, callLog);
        }
    }

    /**
     * Tells a caller that the user is busy with a quick text, stored and sent as a text message.
     * Returns its packet id.
     */
    public static String makeSenderBusyMessage(String busyMessage, long friendId, long ownerId) {
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(ownerId);
        ChatMessageDTO message = new ChatMessageDTO();
        message.setPacketType(6);
        message.setMessageType(2);
        message.setUserId(ownerId);
        message.setFriendId(friendId);
        message.setOwnerId(ownerId);
        message.setPacketID(packetTimeId.getPacketId());
        message.setMessageDate(packetTimeId.getTime1970());
        message.setMessage(busyMessage);
        message.setMessageStatus(102);
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(message, ownerId);
        notfyChatOrConcernedClass(6, message);
        ChatManager.getInstance().sendSingleChat(message, ownerId);
        return message.getPacketID();
    }

    /**
     * A call message from the offline server's history, stored with the call type seen from the
     * owner's side (a call to the owner is incoming, or missed when it lasted 0). Null when the
     * text is no call record.
     */
    public static ChatMessageDTO setCallMessageFromOfflineServer(long senderId, long receiverId, String packetId,
                                                                 long messageDate, String callLog) {
        int callType = getCallTypeInt(callLog);
        if (callType == 0) {
            return null;
        }
        long duration = getCallDuration(callLog);
        long ownerId = isOwner(receiverId) ? receiverId : senderId;
        if (receiverId == ownerId) {
            if (callType == 1) {
                callType = duration == 0 ? 3 : 2;
            } else if (callType == 4) {
                callType = duration == 0 ? 6 : 5;
            }
        }
        ChatMessageDTO message = new ChatMessageDTO();
        message.setPacketType(6);
        message.setMessageType(16);
        message.setUserId(senderId);
        message.setFriendId(receiverId);
        message.setOwnerId(ownerId);
        message.setPacketID(packetId);
        message.setMessageDate(messageDate);
        message.setMessage(makeCallJsonString(callType, duration));
        message.setMessageStatus(3);
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(message, ownerId);
        return message;
    }

    // ---- forwarding and media messages ----

    /** The file part of a media message without the chat file server address. */
    public static String getOnlyUrlFromMessageWIthoutBase(String message) {
        if (message == null) {
            return null;
        }
        String url = MessageViewFactory.getOnlyUrlFromMessage(message);
        String base = ChatUrls.FETCH_BASEURL();
        if (!TextUtils.isEmpty(base) && url.startsWith(base)) {
            url = url.substring(base.length());
        }
        return url;
    }

    /** The server path of a video message's thumbnail: the video's path with ".jpg" in place of its extension. */
    public static String getVideoThumbUrl(String message) {
        String url = getOnlyUrlFromMessageWIthoutBase(message);
        if (url == null) {
            return "";
        }
        int dot = url.lastIndexOf('.');
        return (dot > url.lastIndexOf('/') ? url.substring(0, dot) : url) + ".jpg";
    }

    /**
     * Prepares a forwarded media copy for display: the local file when it is still there,
     * otherwise the file on the server, to be downloaded.
     */
    public static void updateMessageForFile(ChatMessageDTO message) {
        if (MessageViewFactory.isFileExist(MessageViewFactory.getOnlyUrlFromMessage(message.getMessage()))) {
            message.setFile_down_status(2);
        } else if (!TextUtils.isEmpty(message.getRemoteUrl())) {
            message.setMessage(MessageViewFactory.addBaseUrlToMessage(message.getRemoteUrl()));
            message.setFile_down_status(1);
        }
    }

    /** The server's form of a message: media messages carry their server file, not a local path. */
    private static String serverBody(ChatMessageDTO message) {
        int type = message.getMessageType();
        boolean media = type == 7 || type == 8 || type == 9 || type == 10 || type == 23;
        return media && !TextUtils.isEmpty(message.getRemoteUrl()) ? message.getRemoteUrl() : message.getMessage();
    }

    /** The copy of a friend message that goes to the chat server when it is forwarded or resent. */
    public static ChatMessageDTO generateServerSendingForwardMessageFriendChat(ChatMessageDTO message) {
        ChatMessageDTO copy = new ChatMessageDTO();
        copy.setPacketType(message.getPacketType());
        copy.setPacketID(message.getPacketID());
        copy.setMessageType(message.getMessageType());
        copy.setUserId(message.getUserId());
        copy.setFriendId(message.getFriendId());
        copy.setOwnerId(message.getOwnerId());
        copy.setTimeout(message.getTimeout());
        copy.setMessageDate(message.getMessageDate());
        copy.setSecretVisibilityOrActivityType(message.getSecretVisibilityOrActivityType());
        copy.setMessageStatus(message.getMessageStatus());
        copy.setMessage(serverBody(message));
        return copy;
    }

    /** The copy of a group message that goes to the chat server when it is forwarded or resent. */
    public static ChatMessageDTO generateServerSendingForwardMessageGroupChat(ChatMessageDTO message) {
        ChatMessageDTO copy = new ChatMessageDTO();
        copy.setPacketType(message.getPacketType());
        copy.setPacketID(message.getPacketID());
        copy.setMessageType(message.getMessageType());
        copy.setUserId(message.getUserId());
        copy.setTagId(message.getTagId());
        copy.setGroupMessage(true);
        copy.setMessageDate(message.getMessageDate());
        copy.setMessageStatus(message.getMessageStatus());
        copy.setMessage(serverBody(message));
        return copy;
    }

    private static ChatMessageDTO sendGroupMessage(int messageType, String body, long groupId, long userId) {
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
        ChatMessageDTO message = new ChatMessageDTO();
        message.setPacketType(63);
        message.setMessageType(messageType);
        message.setTagId(groupId);
        message.setUserId(userId);
        message.setMessage(body);
        message.setPacketID(packetTimeId.getPacketId());
        message.setMessageStatus(102);
        message.setGroupMessage(true);
        message.setMessageDate(packetTimeId.getTime1970());
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().sendGroupChat(message);
        } else {
            message.setMessageStatus(104);
        }
        return message;
    }

    /** Sends a Tenor GIF message (type 25) to the group; the caller stores and shows the returned message. */
    public static ChatMessageDTO sendTenorMessageForGroup(String tenorMessage, long groupId, long userId) {
        return sendGroupMessage(25, tenorMessage, groupId, userId);
    }

    /** Sends a YouTube message (type 26) to the group; the caller stores and shows the returned message. */
    public static ChatMessageDTO sendYoutubeMessageForGroup(String youtubeMessage, long groupId, long userId) {
        return sendGroupMessage(26, youtubeMessage, groupId, userId);
    }

    // ---- gift messages (type 19) ----

    private static final String GIFT_TYPE = "gftTp";
    private static final String GIFT_NAME = "gftNm";
    private static final String GIFT_COINS = "coin";

    /** After a gift was bought for a friend, tells the friend in the chat with a gift message. */
    public static void sendGiftMessageToServer(int productTypeId, String productName, int coins, long friendId, long ownerId) {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put(GIFT_TYPE, productTypeId);
            json.put(GIFT_NAME, productName);
            json.put(GIFT_COINS, coins);
            body = json.toString();
        } catch (Exception e) {
            return;
        }
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(ownerId);
        ChatMessageDTO message = new ChatMessageDTO();
        message.setPacketType(6);
        message.setMessageType(19);
        message.setUserId(ownerId);
        message.setFriendId(friendId);
        message.setOwnerId(ownerId);
        message.setPacketID(packetTimeId.getPacketId());
        message.setMessageDate(packetTimeId.getTime1970());
        message.setMessage(body);
        message.setMessageStatus(102);
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(message, ownerId);
        notfyChatOrConcernedClass(6, message);
        ChatManager.getInstance().sendSingleChat(message, ownerId);
    }

    private static void loadGiftImage(JSONObject gift, ImageView thumb) {
        if (gift.optInt(GIFT_TYPE) == 2) {
            Glide.with(App.getContext()).load(R.drawable.flower_vector).into(thumb);
        } else {
            String name = gift.optString(GIFT_NAME, "").replaceAll(" ", "%20");
            WalletUtils.loadProductIcon(ChatUrls.FETCH_BASEURL()
                    + WalletUtils.getWalletGiftBaseUrl(name, WalletUtils.pngExtension), thumb);
        }
    }

    private static String giftText(String prefix, JSONObject gift) {
        return prefix + " <b>" + TextUtils.htmlEncode(gift.optString(GIFT_NAME, "")) + "</b> ("
                + gift.optInt(GIFT_COINS) + " " + App.getContext().getString(R.string.gift_coins_text) + ")";
    }

    /** The owner's own gift message: shows the gift and returns its text. */
    public static String sendGiftMessage(String message, ImageView thumb) {
        try {
            JSONObject gift = new JSONObject(message);
            loadGiftImage(gift, thumb);
            return giftText("You sent", gift);
        } catch (Exception e) {
            return App.getContext().getString(R.string.gift_message);
        }
    }

    /** A gift message from a friend: shows the sender and the gift and returns its text. */
    public static String receivedGiftMessage(ProfileImageView senderImage, long senderId, String message, ImageView thumb) {
        Profile sender = getFriendProfileForImage(senderId, "", "");
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), senderImage,
                sender.getImagePath(), sender.getFullName(), sender.getProfileColor());
        try {
            JSONObject gift = new JSONObject(message);
            loadGiftImage(gift, thumb);
            return giftText("<b>" + nameOf(senderId) + "</b> sent you", gift);
        } catch (Exception e) {
            return App.getContext().getString(R.string.gift_message);
        }
    }
}
