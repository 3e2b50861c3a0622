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
}
