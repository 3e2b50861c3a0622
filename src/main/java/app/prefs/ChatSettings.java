/*
 * Static accessors for chat settings. Per-contact values go through a new ChatSettingsDao on each
 * call, keyed by the numeric id turned into a string. Video size limits, the resolution code and
 * the audio volume are stored through CallPrefs, and the message popup flag through PrefsStore. To
 * choose a chat background, getChatBg first works out a default file with loadDefaultChatBg, which
 * depends on checkCurrentTime. It then lets the contact's special flag and saved background decide
 * what is returned.
 */
package app.prefs;

import com.lantazo.messenger.chatsetting.ChatSettingsDao;
import com.lantazo.voicecall.utils.CallPrefs;

import app.emoticon.ImageSaver;
import app.chat.ChatUtils;

import java.io.File;
import java.util.Calendar;

public class ChatSettings {

    public static String timerStatusChatKey = "timerstatuschat";

    public static String chatTimeoutKey = "chattimeout";

    /**
     * The keys from here down name the CallPrefs entries for video capabilities; they are not
     * final, so reassigning one moves later reads and writes to a different entry.
     */
    public static String videoCapabilitiesCalledKey = "video_capabilities_called";

    public static String maxWidthKey = "max_w";

    public static String maxHeightKey = "max_h";

    public static String minWidthKey = "min_w";

    public static String minHeightKey = "min_h";

    public static String resolutionCodeKey = "resolution_code";

    /**
     * Reads the contact's secret countdown flag from the DAO, keyed by the id as a decimal string.
     */
    public static boolean isSecretTimerVisible(long uId, String secretTimerTitle) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
        return chatSettingsDao.isSecretCountDown(uId + "");
    }


    public static void saveSecretTimerVisibility(long uId, boolean status) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
        chatSettingsDao.updateSecretCountDown(uId + "", status);
    }

    /**
     * On February 14 with the contact's special flag false, the day's default path is returned;
     * otherwise the contact's stored background wins if it is not null, else the default.
     * loadDefaultChatBg runs in every case, so the default may be saved locally even when it is
     * not used. Any exception yields an empty string.
     */
    public static String getChatBg(long uId) {
        String path = loadDefaultChatBg();
        try {
            // Example: on February 14 with getChatBgAtVelentise returning true, this test fails
            // and the stored background is used when present.
            if (checkCurrentTime() && getChatBgAtVelentise(uId) == false) {
                return path;
            }
            ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
            String localBgUrl = chatSettingsDao.getMainBackGround(uId + "");
            if(localBgUrl != null){
                path = localBgUrl;
                return path;
            }
            return path;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setChatBg(long uid, String bgUrl) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
        chatSettingsDao.updateMainBackground(uid + "", bgUrl);
    }

    /**
     * Looks for the chosen file in the local background folder first. If it is absent, takes the
     * path from ChatUtils.getChatDefaultBg and starts saving it locally; that unsaved path is
     * returned, and a later call finds the saved file.
     */
    public static String loadDefaultChatBg() {
        // The file name depends on the date: ValentineDay1.jpg on February 14 and bg_05.jpg on
        // every other day.
        String defaultBg = "bg_05.jpg";
        String path = "";
        if (checkCurrentTime()) {
            defaultBg = "ValentineDay1.jpg";
        }

        File mFile = new File(ChatUtils.getChatBgLocalUrl(), defaultBg);
        if (mFile.exists()) {
            path = mFile.getAbsolutePath();
            return path;
        }

        // Reached only when the local file is missing. If saveImage reports success, the local
        // absolute path replaces the one from ChatUtils; otherwise that path is returned as is.
        path = ChatUtils.getChatDefaultBg(defaultBg);
        File localmFile = new File(ChatUtils.getChatBgLocalUrl(), defaultBg);
        if (!localmFile.exists()) {
            if (ImageSaver.getInstance().saveImage(localmFile, path)) {
                path = localmFile.getAbsolutePath();
            }
        }

        return path;
    }

    /**
     * Calendar.getInstance uses the device's default time zone and locale, so the result flips at
     * local midnight.
     */
    public static boolean checkCurrentTime() {

        boolean isBgAtValentineTime = false;
        Calendar calendar = Calendar.getInstance();

        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        // February 14th (months are zero-based)
        if (date == 14 && month == 1) {
            isBgAtValentineTime = true;
        }
        return isBgAtValentineTime;
    }

    /**
     * Per-contact flag that getChatBg reads on February 14; true lets the stored background be
     * used that day.
     */
    public static boolean getChatBgAtVelentise(long uid) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
        return chatSettingsDao.isSpecialBackGround(uid + "");
    }

    public static void setChatBgAtVelentise(long uid, boolean value) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
        chatSettingsDao.updateSpecialBackground(uid + "", value);
    }

    /**
     * Draft text for a contact, read from and written to the DAO under the id string.
     */
    public static String getNotSentMessage(long userID) {
        return new ChatSettingsDao().getNotSentMessage(userID + "");
    }

    public static void saveNotSentMessage(long userID, String text) {
        new ChatSettingsDao().updateNotSentMessage(userID + "", text);
    }

    public static boolean isNewMsgPopupByUId() {
        // The default is itself a read of the same key defaulting to true, so the result is the
        // stored value, or true when nothing is stored.
        return PrefsStore.getBoolean("message_pop_up", PrefsStore.getBoolean("message_pop_up", true));
    }

    public static boolean isNotificationCheckedByUId(long friendId) {
        return new ChatSettingsDao().isChatNotification(friendId + "");
    }

    public static void saveNotificationCheckByUId(long friendId, boolean status) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();

        chatSettingsDao.updateChatNotification(friendId + "", status);
    }

    public static boolean isImageSaveCheckedByUId(long friendId) {
        return new ChatSettingsDao().isSaveMediaOption(friendId + "");
    }

    public static void saveImageCheckByUId(long friendId, boolean status) {
        ChatSettingsDao chatSettingsDao = new ChatSettingsDao();
        chatSettingsDao.updateSaveMediaOption(friendId + "", status);
    }

    /**
     * The volume level defaults to 0 when it has never been set.
     */
    public static int getAudioVolumeLevel() {
        return CallPrefs.getInt("pref_audio_volume_level", 0);
    }

    public static void setAudioVolumeLevel(int level) {
        CallPrefs.putInt("pref_audio_volume_level", level);
    }

    public static boolean isVideoCapablitiesCalled() {
        return CallPrefs.getBoolean(videoCapabilitiesCalledKey, false);
    }

    /**
     * Writes the four limits as separate entries; each getter below returns 0 until this has been
     * called.
     */
    public static void setVideoResulution(int maxW, int maxH, int minW, int minH) {

        CallPrefs.putInt(maxWidthKey, maxW);
        CallPrefs.putInt(maxHeightKey, maxH);
        CallPrefs.putInt(minWidthKey, minW);
        CallPrefs.putInt(minHeightKey, minH);
    }

    public static void setVideoCapabilitesCalled(boolean isCalled) {
        CallPrefs.putBoolean(videoCapabilitiesCalledKey, isCalled);
    }

    public static int getMaxWidth() {
        return CallPrefs.getInt(maxWidthKey, 0);
    }

    public static int getMaxHeight() {
        return CallPrefs.getInt(maxHeightKey, 0);
    }

    public static int getMinWidth() {
        return CallPrefs.getInt(minWidthKey, 0);
    }

    public static int getMinHeight() {
        return CallPrefs.getInt(minHeightKey, 0);
    }

    /**
     * Unlike the size getters, which default to 0, the resolution code has a non-zero default when
     * nothing is stored.
     */
    public static int getResolutionCode() {
        return CallPrefs.getInt(resolutionCodeKey, 207);
    }

    public static void setResolutionCode(int resolutionCode) {
        CallPrefs.putInt(resolutionCodeKey, resolutionCode);
    }
}
