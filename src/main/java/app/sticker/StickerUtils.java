/*
 * Static helpers for the sticker market: they build request URLs from the market API base, pick a
 * resource folder by screen density, assemble download form fields and keep in-memory download
 * state. Per-category status strings live in a lazily created map that takes precedence over the
 * database in getDownloadStatus. Default-sticker choices are kept in PrefsStore under keys derived
 * from the sticker id. The static maps are plain HashMap and LinkedHashMap, with no locking here.
 */
package app.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lantazo.ring.App;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.prefs.PrefsStore;
import app.sticker.database.StickerImageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class StickerUtils {
    /**
     * Query pieces that getPartialUrlForAllRequest joins into "sum&lmt=3&cLmt=5" with the default
     * limits below.
     */
    public static String paramSeparator = "&", limitKey = "lmt", collectionLimitKey = "cLmt", sumKey = "sum", cIdKey = "cId", keyValueSeparator = "=";
    public static int homeTypeCode = 6, bannerLimit = 5, collectionTypeCode = 3;
    public static String defaultStickerKey = "default_sticker";
    public static boolean defaultStickerReset;
    public static int mainStickerId = -1000;
    public static int favouriteStickerId = -1001;
    public static int defaultRemoteStickerId = -1002;
    public static int pageSize = 20;
    public static int homeStickerLimit = 11;
    public static int categoryLimit = 10;
    /**
     * Density folders appended to the resource base by getRingMarketStickersURL.
     */
    public static String mdpiFolder = "d2/mdpi/", hdpiFolder = "d2/hdpi/", xhdpiFolder = "d2/xhdpi/", xxhdpiFolder = "d2/xxhdpi/", xxxhdpiFolder = "d2/xxxhdpi/";
    public static String imageExtension = ".png";
    // What a sticker comment's path ends with, so the market URL can be built from it.
    public static String STICKER_SUFFIX = imageExtension;
    public static int defaultLimit = 3;
    public static int defaultCollectionLimit = 5;
    /**
     * These maps start null and are created on the first call of their getters, so read them only
     * through those getters.
     */
    private static HashMap<Integer, ArrayList<StickerImage>> downloadingStickerImages;
    private static LinkedHashMap<Integer, String> stickerStatusMap;
    private static HashMap<Integer, StickerCategory> downloadingStickers;

    /**
     * Removes every occurrence, not just a trailing one: "a.png" gives "a", and "x.pngy.jpg" gives
     * "xy".
     */
    public static String SaveImageNamewithoutExtension(String imageName) {
        return imageName.replace(".png", "").replace(".jpg", "");
    }

    /**
     * Appends the user's dialing code after the key from ApiKeys.country, with "+"
     * percent-encoded, so "+44" becomes "%2B44". Codes of one character or fewer add nothing.
     */
    public static String addCountryCode() {
        String countryCodeS = UserHelper.getInstance(App.getContext()).getUserProfile().getMobileDialingCode();
        if (countryCodeS.length() > 1) {
            return "&" + ApiKeys.country + "=" + countryCodeS.replace("+", "%2B");
        }
        return "";
    }

    /**
     * The current milliseconds make each URL differ from earlier ones.
     */
    public static String addTimeStamp() {
        return "&t=" + System.currentTimeMillis();
    }

    public static String getChatDownLoadStickerBaseURL() {
        return ringMarketURL() + "IStickeHandler?";
    }

    public static String getDownLoadUrl() {
        return ringMarketURL() + "StickerDownload";
    }

    /**
     * An in-memory status wins. Only when the map has no entry does the database choose between
     * COMPLETE and NOT_DOWNLOAD, so the map value is returned until removeDownloadStatus clears
     * it.
     */
    public static String getDownloadStatus(int sCatId) {
        if (StickerUtils.getStickerStatus().containsKey(sCatId))
            return StickerUtils.getStickerStatus().get(sCatId);
        else {
            boolean alreadyDownload = StickerImageDatabase.getStickerImageDatabase().isDownloadedCategoryId(sCatId);
            if (alreadyDownload) {
                return (StickerDownloadStatus.COMPLETE.toString());
            } else
                return (StickerDownloadStatus.NOT_DOWNLOAD.toString());
        }
    }

    /**
     * Reads the per-id flag written by setIsDefaultSticker; ids never set read false.
     */
    public static boolean getIsDefaultSticker(int sticker_id) {
        return PrefsStore.getBoolean(sticker_id + "_k_d_s", false);
    }

    /**
     * For example, from 0, limit 10, type 3 and cId 7 give the base plus
     * "lm&frm=0&lmt=10&type=3&cId=7".
     */
    public static String getMoreCategoryOfaCollection(int from, int limit, int type, int cId) {
        return getStickerBaseURL() +
                "lm" +
                "&frm=" + from +
                "&lmt=" + limit +
                "&type=" + type +
                paramSeparator + cIdKey + keyValueSeparator + cId;
    }

    /**
     * Same shape as the collection query, but it ends with "&lng=" and the language string as
     * given, with no encoding here.
     */
    public static String getMoreCategoryOfaLanguage(int from, int limit, int type, String lng) {
        return getStickerBaseURL() +
                "lm" +
                "&frm=" + from +
                "&lmt=" + limit +
                "&type=" + type +
                paramSeparator + "lng" + keyValueSeparator + lng;
    }

    /**
     * Uses cLmt for the collection count and lmt for stickers per collection.
     */
    public static String getMoreCollectionUrl(int from, int collectionLmt, int type, int stickerLmt) {
        return getStickerBaseURL() + "lm&frm=" + from +
                "&cLmt=" + collectionLmt +
                "&lmt=" + stickerLmt +
                "&type=" + type;
    }

    /**
     * Always sends type 6 and passes the id as dCatId rather than cId.
     */
    public static String getMoreStickerUrlForHome(int from, int stickerLmt, int cId) {
        return getStickerBaseURL() + "lm&frm=" + from +
                "&lmt=" + stickerLmt +
                "&type=" + homeTypeCode +
                "&dCatId=" + cId;
    }

    /**
     * Returns the id last stored by setIsDefaultSticker, or 1 if none was stored.
     */
    public static int getOneDefaultStickerID() {
        return PrefsStore.getInt("k_d_s_last", 1);
    }

    public static String getPartialUrlForAllRequest() {
        return sumKey + paramSeparator +
                limitKey + keyValueSeparator + defaultLimit + paramSeparator +
                collectionLimitKey + keyValueSeparator + defaultCollectionLimit;
    }

    public static String getRemoteStickerURL() {
        return getStickerBaseURL() + "default=1";
    }

    /**
     * Maps density to a folder: 1.0 gives mdpi, 1.5 hdpi, 2.0 xhdpi, 3.0 xxhdpi, and 4.0 and above
     * xxxhdpi. Any value matching no branch, such as 0.75 or 2.625, falls back to xhdpi.
     */
    public static String getRingMarketStickersURL(Context ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        @SuppressLint("WrongConstant")
        WindowManager wm = (WindowManager) ctx.getSystemService("window");
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        if (density == 1) {
            return stikerMarketURL() + mdpiFolder;
        } else if (density > 1 && density <= 1.5) {
            return stikerMarketURL() + hdpiFolder;
        } else if (density > 1.5 && density <= 2) {
            return stikerMarketURL() + xhdpiFolder;
        } else if (density >= 3 && density < 4) {
            return stikerMarketURL() + xxhdpiFolder;
        } else if (density >= 4) {
            return stikerMarketURL() + xxxhdpiFolder;
        }
        return stikerMarketURL() + xhdpiFolder;
    }

    /**
     * Appends the bar query, then the country parameter, then the timestamp, in that order.
     */
    public static String getShowOnBarStickerURL() {
        return ringMarketURL() +
                "StickerHandler?showOnBar=1" +
                addCountryCode() +
                addTimeStamp();
    }

    public static String getStickerBaseURL() {
        return ringMarketURL() + "StickerHandler?";
    }

    /**
     * Form fields for a download request: the user table id, auth server IP and port, session id
     * and category id, all as strings.
     */
    public static HashMap<String, String> getStickerDownload(int sCatID) {
        HashMap<String, String> content = new HashMap<>();
        content.put("utID", "" + UserHelper.getInstance(App.getContext()).getUserTableId());
        content.put("authIP", ServerUrls.getAuthServerIp());
        content.put("authPort", "" + ServerUrls.getComPort());
        content.put("sID", "" + ServerUrls.getSessionId());
        content.put("sCatID", "" + sCatID);
        return content;
    }

    public static HashMap<Integer, StickerCategory> getStickerDownloadingMap() {
        if (downloadingStickers == null)
            downloadingStickers = new HashMap<>();
        return downloadingStickers;
    }

    public static HashMap<Integer, ArrayList<StickerImage>> getStickerImageDownloadingMap() {
        if (downloadingStickerImages == null)
            downloadingStickerImages = new HashMap<>();
        return downloadingStickerImages;
    }

    public static String getStickerMarketUrl() {
        return getStickerBaseURL() +
                getPartialUrlForAllRequest();
    }

    /**
     * Insertion order is kept, so iteration follows the order in which categories first got a
     * status.
     */
    public static LinkedHashMap<Integer, String> getStickerStatus() {
        if (stickerStatusMap == null)
            stickerStatusMap = new LinkedHashMap<>();
        return stickerStatusMap;
    }

    public static void removeDownloadStatus(int sCatId) {
        if (StickerUtils.getStickerStatus().containsKey(sCatId))
            StickerUtils.getStickerStatus().remove(sCatId);
    }

    /**
     * Deletes only plain files directly under root/clId/ctId/, leaving subfolders and the folder
     * itself. The result is that of the last file deleted, so it is false if the folder is
     * missing, holds no files, or the final delete fails.
     */
    public static boolean removeImagesFromPath(StickerCategory stickerCategory) {
        boolean folderDeleted = false;
        String fullPath = ChatUtils.getStickerRootPath(App.getContext()) + "/" + stickerCategory.getsClId() + "/" + stickerCategory.getsCtId() + "/";
        File f = new File(fullPath);
        if (f.exists()) {
            for (File file : f.listFiles()) {
                if (file.isFile()) {
                    folderDeleted = file.delete();
                }
            }
        }
        return folderDeleted;
    }

    /**
     * Clears both the stored default-sticker flag and the static reset flag.
     */
    public static void resetValue() {
        PrefsStore.putBoolean(defaultStickerKey, false);
        defaultStickerReset = false;
    }

    /**
     * Handler requests use this API base, while stikerMarketURL serves as the base for resource
     * files.
     */
    public static String ringMarketURL() {
        return ServerUrls.getStickerMarketApiUrl() + "ringmarket/";
    }

    /**
     * Overwrites any earlier status for the id; getDownloadStatus then returns this string without
     * checking the database.
     */
    public static void setDownloadedStatus(int sCatId, String statusCode) {
        StickerUtils.getStickerStatus().put(sCatId, statusCode);
    }

    /**
     * Writes two keys: the last default id, read back by getOneDefaultStickerID, and a per-id flag
     * read by getIsDefaultSticker. For example, id 12 sets "k_d_s_last" to 12 and "12_k_d_s" to
     * true.
     */
    public static void setIsDefaultSticker(int sticker_id) {
        PrefsStore.putInt("k_d_s_last", sticker_id);
        PrefsStore.putBoolean(sticker_id + "_k_d_s", true);
    }

    public static String stikerMarketURL() {
        return ServerUrls.getStickerMarketResourceUrl() + "stickermarket/";
    }

}
