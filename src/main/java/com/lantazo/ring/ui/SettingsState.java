/*
 * Provides static helpers and process-wide mutable state shared by other classes. The helpers
 * cache the device's ANDROID_ID in a preference store and create media folders under external
 * storage on demand. They also build packet ids from random characters and parts of the user's
 * identity, guess the user's country from SIM, network or locale, and report connectivity. The
 * public static fields hold caches, flags, counters and sync times that other classes read and
 * write directly, with no locking here. The two reset methods clear a subset of that state, and
 * the second also removes related stored preferences.
 */
package com.lantazo.ring.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.friends.PreferenceStore;
import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.celebrity.CelebrityCategory;
import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.group.GroupRegistry;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NoDelPrefUtils;
import com.lantazo.utils.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingsState {
    /**
     * The cached value is read first. Only when it is empty is ANDROID_ID read from the secure
     * settings and written back, so later calls skip the settings lookup. An empty result is
     * stored as empty and is therefore looked up again on the next call.
     */
    public static String GET_DEVICEID(Context context) {
        String deviceID = NoDelPrefUtils.getString("pref_and_dvc_did", "");
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            NoDelPrefUtils.putString("pref_and_dvc_did", deviceID);
        }
        return deviceID;
    }

    public static File fileSaveDirectory() {
        // Created on first use. Every other directory helper here builds its folder inside this
        // one.
        File fileSaveDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ringID_Media");
        if (!fileSaveDir.exists()) {
            fileSaveDir.mkdirs();
        }
        return fileSaveDir;
    }

    public static File getDownloadedGifDirectory() {
        File gifDir = new File(fileSaveDirectory(), "ringID_Downloaded_Gif");
        // The .nomedia marker is written only when this call creates the folder, and an existing
        // folder is returned as it is. A failure to write the marker is logged, and the folder is
        // still returned.
        if (!gifDir.exists()) {
            gifDir.mkdirs();
            // keeps the media scanner out of this folder
            File noMediaFile = new File(gifDir, ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                ShareHelper.printStackTrace("Settings_Constants", e);
            }
        }
        return gifDir;
    }

    public static File getDownloadedMediaDirectory() {
        File mediaDir = new File(fileSaveDirectory(), "ringID_Downloaded_Media");
        // Follows the same pattern as the GIF folder: the marker is added only on creation.
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
            // keeps the media scanner out of this folder
            File noMediaFile = new File(mediaDir, ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                ShareHelper.printStackTrace("Settings_Constants", e);
            }
        }
        return mediaDir;
    }

    public static File getGalleryDirectory() {
        // The leading slash in the child name still resolves inside the parent folder. Unlike the
        // two download folders, this one gets no .nomedia marker.
        File galleryDir = new File(fileSaveDirectory(), "/ringID_Gallery");
        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }
        return galleryDir;
    }

    public static File getVideoRecorderDirectory() {
        File videoDir = new File(fileSaveDirectory(), "/ringID_Video_recorder");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return videoDir;
    }

    public static String getRandomPacketIDLong() {

        // The id is seconds since the epoch followed by the last six characters of the user
        // identity. For example, time 42 and identity "99123456" give "42123456". The identity
        // must have at least six characters for the substring.
        long time = System.currentTimeMillis() / 1000;
        String userIdentity = UserHelper.getInstance(App.getContext()).getUserIdentity();
        String packetId = time + userIdentity.substring(userIdentity.length() - 6, userIdentity.length());

        return packetId;
    }

    public static String getRandromPacketId() {
        SecureRandom randomGenerator = new SecureRandom();
        // The length is 10 to 29, because Math.random() is in [0, 1) and the value before
        // truncation stays below 30.
        int randomLength = (int) (Math.random() * 20 + 10);
        char temp[] = new char[randomLength];
        for (int idx = 0; idx < randomLength; ++idx) {
            // The value, from 0 to 61, maps onto ASCII. 0–9 plus 48 gives '0'–'9', 10–35 plus 87
            // gives 'a'–'z', and 36–61 plus 29 gives 'A'–'Z'. For example, 10 becomes 97 ('a') and
            // 36 becomes 65 ('A').
            int c = randomGenerator.nextInt(62);
            if (c < 10) {
                c += 48;
            } else if (c < 10 + 26) {
                c += 97 - 10;
            } else {
                c += 65 - 10 - 26;
            }
            temp[idx] = (char) c;
        }
        String pid = new String(temp);

        Profile userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        int userIdLen = userProfile.getUserIdentity().length();
        String uid = "";
        // A prefix is built only when the user identity is non-empty. It takes the dialing code
        // plus the phone number with any leading '+' stripped, appends the last six digits of
        // System.nanoTime(), and writes the result as a long in hex. For example, "+1" and "5"
        // with nano digits "123456" give 15123456, which is hex "e6c400".
        if (userIdLen != 0) {
            String uidTmp = userProfile.getMobileDialingCode() + userProfile.getPhoneNo();
            if (uidTmp == null || uidTmp.length() < 1) {
                uidTmp = userProfile.getUserIdentity();
            }
            if (uidTmp.charAt(0) == '+') {
                uidTmp = uidTmp.substring(1);
            }
            String nanoStr = "" + System.nanoTime();
            uidTmp = uidTmp + nanoStr.substring(nanoStr.length() - 6, nanoStr.length());
            try {
                long miid = Long.parseLong(uidTmp);

                uid = Long.toHexString(miid);

            } catch (NumberFormatException ex) {

            }
        }

        // The hex prefix comes first. When the prefix could not be built or parsed, uid stays
        // empty and the id is only the random characters.
        pid = uid + pid;
        return pid;
    }

    /**
     * Builds the same random part as getRandromPacketId, with no user-based prefix.
     */
    public static String getRandromWithoutUserIdentityPacketId() {
        SecureRandom randomGenerator = new SecureRandom();
        int randomLength = (int) (Math.random() * 20 + 10);
        char temp[] = new char[randomLength];
        for (int idx = 0; idx < randomLength; ++idx) {
            int c = randomGenerator.nextInt(62);
            if (c < 10) {
                c += 48;
            } else if (c < 10 + 26) {
                c += 97 - 10;
            } else {
                c += 65 - 10 - 26;
            }
            temp[idx] = (char) c;
        }
        String pid = new String(temp);
        return pid;
    }

    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // A SIM country is used only when it is exactly two letters. It is upper-cased with
            // Locale.US so the result does not depend on the device language. Otherwise non-CDMA
            // phones use the network country under the same rule, and CDMA phones use the locale's
            // country as it is. Every other outcome, including any exception, returns "BD".
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toUpperCase(Locale.US);
                }
            } else

                return context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
        }
        return "BD";
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, and true while a network is connected or
        // still connecting.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void resetSomeStaticData(String tag) {
        try {
            ShareHelper.debugLog(tag, "Settings_Constants resetSomeStaticData");
            // Clears the sync timestamps and drops the feed cache, which stays null until other
            // code rebuilds it. Any exception is logged under the caller's tag rather than thrown.
            lastSuggestSyncTime = 0L;
            lastContactSyncTime = 0L;

            if (feedCacheByKey != null) {
                feedCacheByKey.clear();
                feedCacheByKey = null;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

    }

    public static void resetSomeDbRelatedStaticAndPreferenceData(String tag) {
        try {
            lastSuggestSyncTime = 0L;
            lastContactSyncTime = 0L;

            PrefsManager.removePref("prefSggstnLstChkTm");
            PrefsManager.removePref("pref_uo");
            PrefsManager.removePref("phone_contact_sync_time");
            // Removes every stored preference whose key starts with this prefix, not a single key.
            PreferenceStore.getInstance(App.getContext()).removePrefStartsWithKeyName("pref_block_list_ut");
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

    }

    public static int defaultPageSize = 2;
    public static boolean isPaused;
    public static final long MINUTE_MILLIS = 60 * 1000L;

    /**
     * Entries are looked up by position, and the trailing comments give each entry's index.
     * Inserting or removing an entry shifts every later key.
     */
    public static final String[] profileFieldKeys = {
            "", //0
            ApiKeys.firstName,//1
            "ln",//2
            ApiKeys.groupRef,//3
            ApiKeys.country,//4
            ApiKeys.mobile,//5
            "el",//6
            ApiKeys.personalSyncCode,//7
            ApiKeys.wallImage,//8
            "",//9
            ApiKeys.mobileDeviceCode,//10
            "",//11
            "",//12
            "",//13
            ApiKeys.birthday,//14
            "",//15
            "",//16
            "",//17
            "cc",//18
            "hc",//19
            "mDay",//20
            "am"//21

    };

    public static GroupRegistry groupHolder = new GroupRegistry();
    public static HomeFeed newsFeedHolder;
    public static CountryInfo celebrityState;
    public static HashMap<String, Profile> profilesByIdentity = new HashMap<>();
    public static HashMap<String, Profile> profilesByPhone = new HashMap<>();


    public static HashMap<Long, Boolean> blockedState = new HashMap<>();
    public static List<CelebrityCategory> celebrityList = new ArrayList<>();
    public static HashMap<Long, CelebrityCategory> celebrityById = new HashMap<>();
    public static HashMap<String, ImageDto> postsByKey;
    public static HashMap<String, ImageDto> postsById;
    public static ArrayList<ImageDto> postList;
    public static ArrayList<ImageDto> postListCache;

    public static boolean isCelebrityLoading;
    public static CelebrityCategory currentCelebrity;
    public static boolean isFeedLoading;
    /**
     * Both reset methods set these two back to zero.
     */
    public static long lastSuggestSyncTime = 0L;
    public static long lastContactSyncTime = 0L;

    public static int visibleCount = 0;
    public static int pendingCount = 0;
    public static int loadedCount = 0;
    /**
     * Null until another class fills it. resetSomeStaticData clears it and sets it back to null.
     */
    public static HashMap<String, HomeFeed> feedCacheByKey = null;
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7 200 000.
     */
    public static long cacheExpiryMillis = 2 * 60 * 60 * 1000L;

    public static MediaDTO pendingMedia;
    public static boolean isSyncing;
    /**
     * This is 60 000 ms, and retryDelayMillis below is 30 000 ms.
     */
    public static long refreshIntervalMillis = 60 * 1000L;
    public static long retryDelayMillis = 30 * 1000L;
    public static ArrayList<String> pendingIds = null;
    public static ArrayList<ContactItem> pendingItems = null;
    public static int syncCounterB;
    public static int syncCounterC;
    public static int syncCounterD;

    public static int retryCount;
    public static int sessionCount;

    /**
     * Contact id list (action 29): when it was last requested, and the pages expected and received
     * in the current round.
     */
    public static long lastContactUtidRequestTime = 0L;
    public static int contactUtidPacketCount, contactUtidReceivedCount;
    /**
     * Paged replies of the group list (action 70, first) and group members (action 99, second):
     * the page total from "n/total" and the pages received.
     */
    public static int firstSequenceTotal, firstSequenceCount, secondSequenceTotal, secondSequenceCount;

    public static int scrollPosition;

}
