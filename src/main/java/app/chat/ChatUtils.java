package app.chat;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.chatsetting.ChatBackgroundItem;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.recent.ChatForwardActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.widgets.ProfileImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.database.NonFriendStore;
import app.emoticon.Emoticon;
import app.emoticon.EmoticonHelper;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.prefs.ChatSettings;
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

    /** Adds one unread message to the conversation's counter. */
    public static void updateChatCounter(String tag, long ownerId, long friendOrGroupId) {
        updateChatCounter(tag, ownerId, friendOrGroupId, 1);
    }

    /** Adds count unread messages to the conversation's counter, in ChatCounterStore (which the chat log reads). */
    public static void updateChatCounter(String tag, long ownerId, long friendOrGroupId, int count) {
        ChatCounterStore store = ChatCounterStore.getInstance();
        store.put(ownerId, friendOrGroupId, store.get(ownerId, friendOrGroupId) + count);
    }

    /** Clears the counters of the user and of the user's pages. */
    public static void removeAllChatCounterPref() {
        ChatCounterStore.getInstance().removePref(UserHelper.getInstance(App.getContext()).getUserTableId());
        for (Long pageId : getMyPageIdList()) {
            ChatCounterStore.getInstance().removePref(pageId);
        }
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

    /**
     * The chat-list line of a friendship message (type 18). The row shows its own time; callers
     * pass the packet time (chat log) or the chat's id (group list), so the line names neither.
     */
    public static String getFriendShipMessageLog(long timeOrId) {
        return "You are now friends";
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

    // ---- opening chats, sharing into chats ----

    /**
     * Opens the chat a picker chose (request 1131, or a forward target): "CallingFrom" 1
     * (chatListOrder) is a group given by "tid", otherwise a friend given by "friendId". The
     * picker's extras (what to send there) go along to the chat screen.
     */
    public static void startChatActivity(Activity activity, Intent data, long ownerId) {
        Intent intent;
        if (data.getIntExtra("CallingFrom", ChatConstants.chatMessageViewMode) == ChatConstants.chatListOrder) {
            if (data.getLongExtra("tid", 0) == 0) {
                return;
            }
            intent = new Intent(activity, GroupChatActivity.class);
        } else {
            long friendId = data.getLongExtra("friendId", 0);
            if (friendId == 0) {
                return;
            }
            if (isOwner(friendId)) {
                Toast.makeText(activity, R.string.chat_own, Toast.LENGTH_SHORT).show();
                return;
            }
            intent = new Intent(activity, SingleFriendChatActivity.class);
            intent.putExtra("is_special", false);
        }
        intent.putExtras(data);
        if (!data.hasExtra("current_sender")) {
            intent.putExtra("current_sender", ownerId);
        }
        intent.putExtra("is_comesfrom_push", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /** Opens the forward screen to pick the chats a feed item goes to; its result comes back as 1131. */
    private static void startFeedForward(Activity activity, Intent extras, long ownerId) {
        Intent intent = new Intent(activity, ChatForwardActivity.class);
        intent.putExtras(extras);
        intent.putExtra(ChatConstants.EXTRA_FORWARD_TYPE, ChatConstants.FORWARD_TYPE_FEED);
        intent.putExtra("current_sender", ownerId);
        activity.startActivityForResult(intent, 1131);
    }

    public static void shareLinkFromPost(Activity activity, String link, long ownerId) {
        Intent extras = new Intent();
        extras.putExtra(ChatConstants.EXTRA_FEED_LINK, link);
        startFeedForward(activity, extras, ownerId);
    }

    /** A post's text goes to the chosen chats like a link message; the chat screen sends it as text. */
    public static void sharePlainMessageFromPost(Activity activity, String text, long ownerId) {
        shareLinkFromPost(activity, text, ownerId);
    }

    public static void shareImageVideoFromPost(Activity activity, String caption, ArrayList<String> paths, long ownerId) {
        Intent extras = new Intent();
        extras.putExtra(ChatConstants.EXTRA_FEED_MEDIA_LIST, paths);
        extras.putExtra(ChatConstants.EXTRA_FEED_TEXT, caption);
        startFeedForward(activity, extras, ownerId);
    }

    public static void startFriendOrGroupInformationPickerForAudioVideo(Activity activity, MediaDTO media, long ownerId) {
        Intent extras = new Intent();
        extras.putExtra(ChatConstants.EXTRA_MEDIA_DTO, media);
        startFeedForward(activity, extras, ownerId);
    }

    public static void startFriendOrGroupInformationPickerForImage(Activity activity, ImageDto image, long ownerId) {
        Intent extras = new Intent();
        extras.putExtra(ChatConstants.EXTRA_IMAGE_DTO, image);
        startFeedForward(activity, extras, ownerId);
    }

    /** Shares an image file with another app through the system chooser. */
    public static void shareViaImage(String path, Activity activity) {
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        File file = new File(path);
        if (!file.exists()) {
            com.lantazo.ring.ShareHelper.errorLog(logTag, "shareViaImage: no file " + path);
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.lantazo.ringagent.provider", file) : Uri.fromFile(file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.send_link_via)));
    }

    // ---- profiles ----

    public static void openFriendProfile(Activity activity, long userTableId, int profileType) {
        ProfileLauncher.startMainProfile(activity, userTableId, profileType);
    }

    public static void openFriendProfile(Activity activity, long userTableId, String name, String imageUrl, int profileType) {
        ProfileLauncher.startMainProfile(activity, userTableId, "", name, profileType);
    }

    public static void openFriendProfile(Activity activity, Profile profile) {
        ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity(),
                profile.getFullName(), profile.getProfileType());
    }

    public static void openShortProfile(Activity activity, long userTableId) {
        ProfileLauncher.startMainOrShortProfile(activity, userTableId, "", "");
    }

    // ---- bars of the full-screen viewers ----

    /** Slides a top bar up out of sight, or back down. */
    public static void hideShowTopAnimation(View bar, boolean show) {
        float hidden = -bar.getHeight();
        ObjectAnimator animator = show ? ObjectAnimator.ofFloat(bar, "translationY", hidden, 0f)
                : ObjectAnimator.ofFloat(bar, "translationY", 0f, hidden);
        animator.setDuration(500L);
        animator.start();
    }

    /** Slides a bottom bar down out of sight, or back up. */
    public static void hideShowBottomAnimation(View bar, boolean show) {
        float hidden = bar.getHeight();
        ObjectAnimator animator = show ? ObjectAnimator.ofFloat(bar, "translationY", hidden, 0f)
                : ObjectAnimator.ofFloat(bar, "translationY", 0f, hidden);
        animator.setDuration(500L);
        animator.start();
    }

    // ---- images ----

    /** Loads an image as a bitmap and fades it in, with the placeholder while loading and on failure. */
    public static void setImageWithAnimWithBitmap(ImageView view, String url, int placeholderRes) {
        Glide.with(App.getContext()).load(url).asBitmap()
                .placeholder(placeholderRes).error(placeholderRes)
                .animate(android.R.anim.fade_in)
                .into(view);
    }

    public static void setImageAsTarget(String url, ImageView view, int placeholderRes) {
        ImageUtils.setImageAsTarget(url, view, placeholderRes);
    }

    /** Shows an image (path or url) in a viewer page; the colour shows while loading and on failure. */
    public static void setImageAsListener(String path, ImageView view, int colorRes) {
        Glide.with(App.getContext()).load(path)
                .placeholder(colorRes).error(colorRes)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        com.lantazo.ring.ShareHelper.errorLog(logTag, "image not loaded: " + model);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(view);
    }

    /** Shows an image, kept in the disk cache or not, with or without the fade-in. */
    public static void displayImage(String url, boolean cacheOnDisk, boolean animate, ImageView view) {
        DrawableRequestBuilder<String> request = Glide.with(App.getContext()).load(url)
                .diskCacheStrategy(cacheOnDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
        if (!animate) {
            request = request.dontAnimate();
        }
        request.into(view);
    }

    /** A picked image's thumbnail, cropped to the view or fitted into it. */
    public static void setThumbImage(String path, boolean centerCrop, DiskCacheStrategy strategy, ImageView view) {
        DrawableRequestBuilder<String> request = Glide.with(App.getContext()).load(path).diskCacheStrategy(strategy);
        request = centerCrop ? request.centerCrop() : request.fitCenter();
        request.into(view);
    }

    /** Frees the drawables of a closed screen's views. */
    public static void unbindDrawables(View view) {
        ImageUtils.unbindDrawables(view);
    }

    public static String getCompressImagePathForUpload(String path) {
        return ImageUtils.getCompressImagePathForUpload(path);
    }

    /** A new JPEG file in the sent-images folder for an edited picture. */
    public static String getImageFileNameForEffect() {
        return new File(getSentImagePath(), "IMG_" + getTakePhotoDateTime() + ".jpg").getAbsolutePath();
    }

    /**
     * A camera picture (JPEG data) scaled so its smaller side is at most minDimen, turned by angle
     * degrees and mirrored when asked (front camera); returned as JPEG data.
     */
    public static byte[] decodeImageWithMinDimenFromData(byte[] data, int minDimen, int angle, boolean mirror) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        int smaller = Math.min(bounds.outWidth, bounds.outHeight);
        while (minDimen > 0 && smaller / (sample * 2) >= minDimen) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return data;
        }
        Matrix matrix = new Matrix();
        int bitmapSmaller = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (minDimen > 0 && bitmapSmaller > minDimen) {
            float scale = minDimen / (float) bitmapSmaller;
            matrix.postScale(scale, scale);
        }
        if (angle != 0) {
            matrix.postRotate(angle);
        }
        if (mirror) {
            matrix.postScale(-1f, 1f);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The bitmap fitted into dstWidth x dstHeight with a blurred shadow of the given colour and
     * size, offset by dx, dy (secret stickers).
     */
    public static Bitmap addShadowImage(Bitmap bitmap, int dstHeight, int dstWidth, int color, int size, float dx, float dy) {
        Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);
        Matrix scaleToFit = new Matrix();
        scaleToFit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, dstWidth - dx, dstHeight - dy), Matrix.ScaleToFit.CENTER);
        Matrix dropShadow = new Matrix(scaleToFit);
        dropShadow.postTranslate(dx, dy);
        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskCanvas.drawBitmap(bitmap, scaleToFit, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(bitmap, dropShadow, paint);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        paint.setFilterBitmap(true);
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, 0, 0, paint);
        canvas.drawBitmap(bitmap, scaleToFit, null);
        mask.recycle();
        return result;
    }

    /** The highlighted tab image of a sticker set, from the sticker category folder; null when absent. */
    public static Bitmap getStickerCategoryHoverBitmap(String fileName) {
        File file = new File(getStickerCatPath(App.getContext()), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private static boolean copyToPublicFolder(String path, String publicDirectory) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File source = new File(path);
        File folder = new File(Environment.getExternalStoragePublicDirectory(publicDirectory), "ringID");
        folder.mkdirs();
        File target = new File(folder, source.getName());
        if (target.exists() || !source.exists()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
        addPictureToGallery(App.getContext(), target.getAbsolutePath());
        return true;
    }

    /** Copies a chat picture into the public pictures folder; false when it is already there. */
    public static boolean isSaveToGallery(String path) {
        return copyToPublicFolder(path, Environment.DIRECTORY_PICTURES);
    }

    /** Copies a chat video into the public movies folder; false when it is already there. */
    public static boolean isSaveToVideoGallery(String path) {
        return copyToPublicFolder(path, Environment.DIRECTORY_MOVIES);
    }

    // ---- emoticons ----

    /** The folder the emoticon images are kept in. */
    public static String getEmoLocalUrl() {
        return EmoticonHelper.getEmoLocalUrl().getAbsolutePath();
    }

    /** The text as an editable with each emoticon symbol shown as its image, textSize square. */
    public static Editable convertStringToEditableWithEmoticon(Context context, String text, int textSize) {
        Editable editable = Editable.Factory.getInstance().newEditable(text == null ? "" : text);
        HashMap<String, Emoticon> emoticons = EmoticonHelper.getEmoticonHashmap();
        if (emoticons == null || editable.length() == 0) {
            return editable;
        }
        String plain = editable.toString();
        for (Map.Entry<String, Emoticon> entry : emoticons.entrySet()) {
            String symbol = entry.getKey();
            if (symbol.isEmpty() || !plain.contains(symbol)) {
                continue;
            }
            File file = new File(getEmoLocalUrl(), entry.getValue().getName().trim());
            if (!file.exists()) {
                continue;
            }
            int start = plain.indexOf(symbol);
            while (start >= 0) {
                int end = start + symbol.length();
                if (editable.getSpans(start, end, ImageSpan.class).length == 0) {
                    Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                    if (drawable != null) {
                        drawable.setBounds(0, 0, textSize, textSize);
                        editable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                start = plain.indexOf(symbol, end);
            }
        }
        return editable;
    }

    // ---- chat list ----

    /** Gives every row the date section it belongs to: id yyyyMMdd, text "Today" or the date. */
    public static void updateSectionItemFromAdapter(Vector<ChatMessageItem> items) {
        if (items == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < items.size(); i++) {
            ChatMessageDTO message = items.get(i).getMessageDTO();
            if (message == null) {
                continue;
            }
            long date = message.getMessageDate();
            calendar.setTimeInMillis(date);
            message.setAdapterHeaderId(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                    + calendar.get(Calendar.DAY_OF_MONTH));
            message.setAdapterHeaderText(DateUtils.getCallChatHeaderTime(date, DateUtils.getDate(date, "dd MMM yyyy")));
        }
    }

    // ---- misc ----

    public static void toastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
