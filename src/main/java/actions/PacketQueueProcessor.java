/*
 * Runs one background thread that takes parsed packets off ParsedPacketQueue and applies each one
 * to local state according to its action code. runUDPProcessor first drops repeats by server or
 * client packet id. It then decodes the payload as JSON when the check byte is at most 1, or
 * through PacketParser otherwise, and runs that action's case, which may write preferences, the
 * friend database, the in-memory group and chat caches, or start an incoming call. Afterwards it
 * hands the packet to the listeners registered for that action, in a per-action map guarded by its
 * own monitor; notifyDataReceiveListener pushes locally produced events through the same map.
 * Login recovery runs through makeLoginHTTPRequest, parseLoginResponse, requestLogin and
 * handleLoginResponse, and a login reply is acted on only if its client packet id was recorded
 * when the request went out.
 */
package actions;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.ProfileWithDialingCode;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.newsfeed.celebrity.CelebrityCategory;
import com.lantazo.ring.App;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.jobs.JobRequests;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupInfo;
import com.lantazo.ring.ui.group.GroupMember;
import com.lantazo.ring.ui.group.GroupRegistry;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendDatabaseHandler;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.AuthenticationNotifier;
import com.lantazo.utils.ErrorNotificationUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.UserDataParser;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.receiver.CallSignalManager;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.wallet.WalletUtils;
import app.messages.CommonPacketAttributes;
import app.messages.Packet;
import app.messages.PacketParser;
import app.friends.BlockListManager;
import app.friends.FriendListDataProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.chat.FriendProfile;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.groupevent.MemberType;
import app.prefs.PrefsStore;
import chat.message.ChatCache;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread so that run() can drain the queue on its own thread. The constructor is private
 * and getInstance creates and starts the single instance on its first call, so every handler
 * below, including the blocking HTTP login lookup, runs on that one thread.
 */
public class PacketQueueProcessor extends Thread {
    /**
     * Used as the log tag and passed as the calling tag to helpers and request senders; failure
     * logs from runUDPProcessor append the action code to it.
     */
    private String TAG = "DataPacketQueueProcessor";

    /**
     * Loop condition for run(); the constructor sets it to true before getInstance starts the
     * thread.
     */
    private boolean running = false;

    /**
     * Remembers server packet ids (as decimal strings) and client packet ids in one shared key
     * space. A repeat is only caught while its key is still held in this map, which is created
     * with a bound of 500.
     */
    private BoundedCacheMap<String, Boolean> processedPacketIds;

    /**
     * Maps an action code to its listeners. It serves both incoming packets (onReceivedMessage)
     * and local events (onLocalDataReceived). Every read and write below happens inside a
     * synchronized block on this map, because registration can come from other threads while this
     * thread delivers.
     */
    private Map<Integer, ArrayList<PacketListener>> actionListeners;

    /**
     * Time of the last session check run for action 19. It starts at 0, so the first check is
     * always due. It is written only when a check actually runs, which throttles checks to one per
     * ten seconds.
     */
    private long lastLoginCheckTime = 0;

    /**
     * Last reported connectivity state. notifyNoInternetAvailable changes it and fires event 6008
     * only on a real change. run() clears it after every processed packet, because a packet
     * arriving proves the link works.
     */
    private boolean noInternet = false;

    /**
     * Client packet ids of login requests sent by requestLogin. handleLoginResponse ignores any
     * reply to action 20 whose id is not in this set, and removes the id once the reply is
     * handled.
     */
    private HashSet<String> pendingLoginRequests;

    /**
     * Action codes served by the live channel, market and job servers, filled through the
     * add...ServerAction methods. When one of those servers reports a new data port,
     * redirectPendingPackets uses the matching set to choose which pending resend packets to
     * readdress.
     */
    private HashSet<Integer> liveChannelActions, marketActions, jobActions;

    private static PacketQueueProcessor instance = null;

    /**
     * Private so that only getInstance constructs the object; getInstance also starts the thread
     * right after construction.
     */
    private PacketQueueProcessor() {
        running = true;
        processedPacketIds = new BoundedCacheMap<String, Boolean>(500);
        actionListeners = new HashMap<Integer, ArrayList<PacketListener>>();

        // Seeds the connectivity flag from the current network state, so the first
        // notifyNoInternetAvailable(false) after a packet fires event 6008 only if the device
        // started offline.
        noInternet = !NetworkUtils.isConnectedToInternet(App.getContext());

        pendingLoginRequests = new HashSet<String>();

        liveChannelActions = new HashSet<Integer>();
        marketActions = new HashSet<Integer>();
        jobActions = new HashSet<Integer>();
    }

    /**
     * Handles one packet end to end: duplicate filter, clearing the failed-action mark, decoding,
     * the per-action case, listener delivery, then a pass over pending purchases. Any exception
     * inside the try is logged with the action code, and it stops listener delivery for that
     * packet. Public so callers other than run() can push a packet through the same path.
     */
    public void runUDPProcessor(Packet packet) {
        try {
            // check for duplicate
            if (packet.getServerPacketID() > 0) {
                // A positive server id takes priority, and the client id is then not checked at
                // all. For example, server id 42 becomes the key "42". A packet with id 0 and an
                // empty client id skips the filter and is processed every time it arrives.
                String key = packet.getServerPacketID() + "";
                if (processedPacketIds.containsKey(key)) {
                    return;
                }
                // The key is stored before any handling, so a packet whose handler throws is still
                // treated as seen, and a resent copy of it is dropped.
                processedPacketIds.put(key, true);
            } else if (!TextUtils.isEmpty(packet.getClientPacketID())) {
                if (processedPacketIds.containsKey(packet.getClientPacketID())) {
                    return;
                }
                processedPacketIds.put(packet.getClientPacketID(), true);
            }
            int action = packet.getAction();
            // Only non-duplicate packets reach this point. Receiving any reply for an action
            // clears that action from the communication provider's failed list before the payload
            // is even parsed.
            CommunicationProvider.getCommunicationProvider().removeFailedAction(action);
            if (packet.getCheckByte() <= 1) { // json
                // The bytes are decoded with the platform default charset and trimmed before
                // parsing. The parsed object is attached to the packet so that listeners called at
                // the end can read it without parsing again.
                String dataString = new String(packet.getDataBytes()).trim();
                JSONObject data = new JSONObject(dataString);
                packet.setJsonObject(data);
                // Most cases read required keys with getBoolean, getLong or getInt. A missing key
                // throws JSONException, which reaches the outer catch, so listeners for that
                // action are not called for that packet. Cases with their own try/catch swallow
                // these errors locally and still deliver to listeners.
                switch (action) {

                    // Session check trigger, throttled by isLoginCheckDue and only for a logged-in
                    // user. Example: a packet at t=0 runs the check, one at t=4s is ignored, one
                    // at t=12s runs again. rc 91 goes through the HTTP login lookup; any other rc
                    // asks the server to validate the session.
                    case 19: {
                        int rc = data.optInt("rc", 0);
                        boolean can_login = isLoginCheckDue();
                        boolean isLoogedIn = UserHelper.isLoogedIn(App.getContext());
                        if (can_login && isLoogedIn) {
                            // Pending outgoing messages are dropped before re-authentication, so
                            // nothing queued under the old session is sent during the check.
                            CommunicationProvider.getCommunicationProvider().clearSendingMesageListOnly();
                            if (rc == 91) {
                                AuthResponseParser.DownloadDetails details = new AuthResponseParser.DownloadDetails();
                                // A blocking HTTP call on this thread, so no other packet is
                                // processed until it returns. A false result, including every
                                // failure, leads to no login attempt and no session message.
                                boolean success = makeLoginHTTPRequest(TAG, UserHelper.getInstance(App.getContext()).getOwnerUserIdentity(), details);
                                if (success) {
                                    if (details.isMandatory) {
                                        // A mandatory download reported by the lookup replaces the
                                        // login: handleSessionInvalid informs the user instead,
                                        // and requestLogin is not called.
                                        handleSessionInvalid(action, details.mandatoryMessage);
                                    } else {
                                        requestLogin(8);
                                    }

                                }
                            } else {
                                RequestSender.sendSessionValidationRequest(TAG);
                            }
                            // Recorded whether or not the HTTP lookup succeeded, so a failed
                            // lookup still blocks the next check for ten seconds.
                            lastLoginCheckTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    case 20:
                        // The market flag is stored for every action-20 packet, with a default of
                        // 1 when mktEnbl is absent, before handleLoginResponse decides whether the
                        // reply belongs to this client.
                        PrefsManager.putInt("ismktenbld", data.optInt("mktEnbl", 1));
                        handleLoginResponse(action, data, packet.getClientPacketID());
                        break;

                    // Own profile or owned page refreshed after an edit. A nonzero svcutId
                    // different from the user's own id updates that page, but only if it is one of
                    // the user's pages. Zero, or the user's own id, updates the personal profile.
                    // Errors are logged here, and listeners still run.
                    case 21:
                        try {
                            boolean isSuccess = data.getBoolean(ApiKeys.success);
                            long cuttentPageId = data.optLong("svcutId", 0);
                            if (isSuccess) {
                                if (cuttentPageId != 0 && (UserHelper.getInstance(App.getContext()).getUserTableId() != cuttentPageId)) {
                                    if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(cuttentPageId)) {
                                        Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(cuttentPageId);
                                        // The value read here is discarded; the page's update time
                                        // is then overwritten unconditionally with ut, or 0 when
                                        // ut is missing.
                                        pageProfile.getUpdateTime();
                                        long update_time = data.optLong("ut", 0);
                                        // The name falls back to the current full name, but both
                                        // image paths fall back to "", so a reply without those
                                        // keys clears the stored paths.
                                        pageProfile.setFirstName(data.optString(ApiKeys.firstName, pageProfile.getFullName()));
                                        pageProfile.setImagePath(data.optString(ApiKeys.profileImage, ""));
                                        pageProfile.setCoverImagePath(data.optString(ApiKeys.coverImage, ""));
                                        pageProfile.setUpdateTime(update_time);
                                        pageProfile.setProfileImageId(data.optString("prImId"));
                                        UserHelper.getInstance(App.getContext()).savePageProfile(pageProfile);
                                    }

                                } else {
                                    Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                                    long oldUpdateTime = profile.getUpdateTime();
                                    long update_time = data.optLong("ut", 0);
                                    profile.setFirstName(data.optString(ApiKeys.firstName, profile.getFullName()));
                                    profile.setImagePath(data.optString(ApiKeys.profileImage, ""));
                                    profile.setCoverImagePath(data.optString(ApiKeys.coverImage, ""));
                                    profile.setUpdateTime(update_time);
                                    profile.setProfileImageId(data.optString("prImId"));
                                    UserHelper.getInstance(App.getContext()).updateUserProfile(profile);
                                    // Event 6009 fires only when ut differs from the stored time.
                                    // For example, an old time of 1000 and a reply with ut 1000
                                    // saves the profile but tells no listener.
                                    if (oldUpdateTime != update_time) {
                                        notifyDataReceiveListener(6009, profile);
                                    }
                                    // The page list from svc is saved only for the personal
                                    // profile, and only while no page is stored yet, so a later
                                    // reply never replaces an existing page list.
                                    if (cuttentPageId == 0 && !UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) { //cuttentPageId == 0 personal profile
                                        if (data.has("svc")) {
                                            ArrayList<Profile> pageProfileListFromJson = UserDataParser.getPageProfileListFromJson(data.getJSONObject("svc"));
                                            if (pageProfileListFromJson != null) {
                                                UserHelper.getInstance(App.getContext()).savePageList(pageProfileListFromJson);
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }

                        break;
                    // Mirrors the user's settings into preferences. Each key is written only when
                    // present, so absent keys keep their earlier values. The privacy array goes
                    // through UserDataParser, and the tariff object sets the friend and non-friend
                    // call rates.
                    case 28:
                        if (data.getBoolean(ApiKeys.success)) {
                            if (data.has("ple")) {
                                PrefsManager.putInt("prefDsklgn", data.getInt("ple"));
                            }
                            if (data.has("wle")) {
                                PrefsManager.putInt("prefWeblgn", data.getInt("wle"));
                            }
                            if (data.has("cfs")) {
                                PrefsManager.putInt("prefcfs", data.getInt("cfs"));
                            }
                            if (data.has("pns")) {
                                PrefsManager.putInt("prefpns", data.getInt("pns"));
                            }
                            if (data.has("cls")) {
                                PrefsManager.putInt("prefcls", data.getInt("cls"));
                            }

                            if (data.has("cla")) {
                                PrefsManager.putInt("prefcallacs", data.getInt("cla"));
                            }
                            if (data.has("chta")) {
                                PrefsManager.putInt("prefchatacs", data.getInt("chta"));
                            }
                            if (data.has("fda")) {
                                PrefsManager.putInt("preffeedacs", data.getInt("fda"));
                            }
                            if (data.has("anc")) {
                                PrefsManager.putInt("prefanocallacs", data.getInt("anc"));
                            }
                            if (data.has("frndCll")) {
                                PrefsManager.putInt("preffriendcallacs", data.getInt("frndCll"));
                            }
                            if (data.has("nnFrndCll")) {
                                PrefsManager.putInt("prefnonfriendanocallacs", data.getInt("nnFrndCll"));
                            }
                            if (data.has("ancht")) {
                                PrefsManager.putInt("prefanochatacs", data.getInt("ancht"));
                            }
                            if (data.has("aifr")) {
                                PrefsManager.putInt("prefaifr", data.getInt("aifr"));
                            }
                            if (data.has("afam")) {
                                PrefsManager.putInt("prefafam", data.getInt("afam"));
                            }
                            if (data.has("aaf")) {
                                PrefsManager.putInt("prefaaf", data.getInt("aaf"));
                            }
                            if (data.has("gstStgs")) {
                                PrefsManager.putInt("prefghostmode", data.getInt("gstStgs"));
                            }
                            // Parsing and storage of the privacy array are left to UserDataParser;
                            // action 74 and this case are the only callers here.
                            if (data.has("pvc")) {
                                UserDataParser.parseAndSaveUserPrivacy(TAG, action, data.getJSONArray("pvc"));
                            }
                            if (data.has("slvl")) {
                                PrefsManager.putInt("pref_pvc_searchable", data.getInt("slvl"));
                            }
                            if (data.has("tariff")) {
                                JSONObject jObject = data.getJSONObject("tariff");
                                if (jObject.has("frndTrf")) {
                                    JSONObject tariffCountry = jObject.getJSONObject("frndTrf");
                                    // optDouble without a default yields NaN for a missing gcn,
                                    // and that NaN is stored as the float rate. A missing entry id
                                    // is stored as 0.
                                    float gcn = (float) tariffCountry.optDouble("gcn");
                                    int entryId = tariffCountry.optInt(ApiKeys.entryId);
                                    PrefsManager.putFloat("preffriendcallrate", gcn);
                                    PrefsManager.putInt("preffriendcallrateid", entryId);
                                }
                                if (jObject.has("nonFrndTrf")) {
                                    JSONObject tariffCountry = jObject.getJSONObject("nonFrndTrf");
                                    float gcn = (float) tariffCountry.optDouble("gcn");
                                    int entryId = tariffCountry.optInt(ApiKeys.entryId);
                                    PrefsManager.putFloat("prefnonfriendcallrate", gcn);
                                    PrefsManager.putInt("prefnonfriendcallrateid", entryId);
                                }
                            }
                            // lnt equal to 1 turns live notifications on and any other value turns
                            // them off. On API 26 and above the live notification channel is
                            // deleted whatever the value is, before the flag is stored.
                            if (data.has("lnt")) {
                                boolean isNotificationActive = (data.getInt("lnt") == 1);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.deleteNotificationChannel(App.getContext().getString(R.string.notification_live_id));
                                }
                                PrefsStore.putBoolean("pref_live_notification", isNotificationActive);
                            }
                            // ring cash
                            if (data.has("sslStrId")) {
                                PrefsManager.putString("ssl_store_id", data.getString("sslStrId"));
                            }
                            if (data.has("sslStrPss")) {
                                PrefsManager.putString("ssl_store_password", data.getString("sslStrPss"));
                            }

                            //shurjopay

                            if (data.has("mrchntNm")) {
                                PrefsManager.putString("mrchntNm", data.getString("mrchntNm"));
                            }
                            if (data.has("mrchntPs")) {
                                PrefsManager.putString("mrchntPs", data.getString("mrchntPs"));
                            }
                            if (data.has("ipnTkn")) {
                                PrefsManager.putString("ipnTkn", data.getString("ipnTkn"));
                            }
                            if (data.has("ordrPrfx")) {
                                PrefsManager.putString("ordrPrfx", data.getString("ordrPrfx"));
                            }


                        }
                        break;
                    // Adds every id in the contact id list to the suggestion table. One database
                    // handle is opened for the whole loop and closed once at the end. The check
                    // time is stored only after a successful reply.
                    case 31: {
                        JSONObject jObj = data;
                        if (jObj.getBoolean(ApiKeys.success)) {
                            JSONArray jArray = jObj.getJSONArray(ApiKeys.contactIds);
                            FriendDatabaseHandler dbHelper = FriendDatabaseHandler.getFnfDatabaseInstance(App.getContext());
                            SQLiteDatabase db = dbHelper.openDatabse();
                            for (int i = 0; i < jArray.length(); i++) {
                                long userTableId = jArray.getLong(i);
                                // If getLong throws partway through, the exception skips
                                // closeDataBase and the stored check time; rows added before the
                                // failure stay.
                                dbHelper.addUtidToSuggestionList(userTableId, UserHelper.getInstance(App.getContext()).getUserIdentity(), db);
                            }
                            dbHelper.closeDataBase(db);
                            PrefsManager.putLong("prefSggstnLstChkTm", System.currentTimeMillis());
                        }
                        break;
                    }
                    // Stores suggestion details for each contact object that
                    // Profile.getProfileFromJsonObject can turn into a profile. Entries it returns
                    // null for are skipped without stopping the loop.
                    case 32: {
                        JSONObject jObj = data;
                        if (jObj.getBoolean(ApiKeys.success)) {
                            JSONArray jArray = jObj.getJSONArray(ApiKeys.contactList);
                            FriendDatabaseHandler dbHelper = FriendDatabaseHandler.getFnfDatabaseInstance(App.getContext());
                            SQLiteDatabase db = dbHelper.openDatabse();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject profileJson = jArray.getJSONObject(i);
                                Profile temp = Profile.getProfileFromJsonObject(TAG, profileJson);
                                if (temp != null) {
                                    dbHelper.addSuggestionDetails(temp, UserHelper.getInstance(App.getContext()).getUserIdentity(), db);
                                }
                            }
                            dbHelper.closeDataBase(db);
                        }
                        break;
                    }
                    // A successful reply removes the single utId from the suggestion list, scoped
                    // to the current user identity.
                    case 33: {
                        JSONObject jObj = data;
                        if (jObj.getBoolean(ApiKeys.success)) {
                            new FriendsDatabaseFacade(App.getContext()).removeDetailsFromSuggestionList(jObj.getLong("utId"), UserHelper.getInstance(App.getContext()).getUserIdentity());
                        }
                        break;
                    }
                    // Builds a fresh GroupInfo from the reply and puts it in the shared group
                    // registry. This replaces any GroupInfo already held for that group id.
                    // Errors, such as a missing group name, are logged here, so the registry is
                    // left untouched and listeners still run.
                    case 51:
                        try {
                            long groupId = data.getLong(ApiKeys.groupId);
                            GroupInfo group = new GroupInfo();
                            group.setGroupId(groupId);
                            group.setGroupName(data.getString(ApiKeys.groupName));
                            group.setSuperAdmin(data.getString(ApiKeys.sellerAd));
                            group.setMemberCount(data.getInt(ApiKeys.memberCount));
                            if (data.has("ut")) {
                                group.setUpdateTime(data.getLong("ut"));
                            }
                            SettingsState.groupHolder.getGrouplist().put(groupId, group);

                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }
                        break;
                    // Drops the group from the in-memory registry. A missing group id is silently
                    // ignored, and removing an unknown id changes nothing.
                    case 53:
                        try {
                            long groupId = data.getLong(ApiKeys.groupId);
                            SettingsState.groupHolder.getGrouplist().remove(groupId);
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    // New profile picture. For one of the user's pages (nonzero svcutId that is
                    // not the user's own id), the page profile is saved and 6009 fires. Otherwise,
                    // when imageUrl is present, the personal profile is changed under the
                    // UserHelper lock.
                    case 63:
                        if (data.getBoolean(ApiKeys.success)) {
                            long cuttentPageId = data.optLong("svcutId", 0);
                            if (cuttentPageId != 0 && (UserHelper.getInstance(App.getContext()).getUserTableId() != cuttentPageId)) {
                                if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(cuttentPageId)) {
                                    Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(cuttentPageId);
                                    String imagePath = data.getString(ApiKeys.imageUrl);
                                    pageProfile.setImagePath(imagePath);
                                    pageProfile.setUpdateTime(data.getLong("ut"));
                                    pageProfile.setProfileImageId(data.getString("imgId"));
                                    UserHelper.getInstance(App.getContext()).savePageProfile(pageProfile);
                                    notifyDataReceiveListener(6009, pageProfile);//notify page info update
                                }
                            } else if (data.has(ApiKeys.imageUrl)) {
                                Profile profile;
                                // getUserProfile refills its one profile from the stored one on every call, on any
                                // thread: held until the new picture is stored, or a call between would drop it
                                synchronized (UserHelper.getInstance(App.getContext())) {
                                    profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                                    profile.setImagePath(data.getString(ApiKeys.imageUrl));
                                    profile.setUpdateTime(data.getLong("ut"));
                                    profile.setProfileImageId(data.getString("imgId"));
                                    UserHelper.getInstance(App.getContext()).updateUserProfile(profile);
                                }
                                // The event is sent after the lock is released, so listener code
                                // does not run while UserHelper is held.
                                notifyDataReceiveListener(6009, profile);
                            }
                        }
                        break;
                    // The sequence value has the form "n/total", and only the part after the slash
                    // is kept. For example "3/7" sets the total to 7, and the counter rises by one
                    // per packet. Without a slash, indexing [1] throws into the outer catch, and
                    // neither field changes.
                    case 70:
                        if (data.has(ApiKeys.sequence)) {
                            SettingsState.firstSequenceTotal = Integer.parseInt(data.getString(ApiKeys.sequence).split("/")[1]);
                            SettingsState.firstSequenceCount++;
                        }
                        break;
                    // Saves the privacy array only when both success and pvc are present.
                    case 74:
                        if (data.getBoolean(ApiKeys.success) && data.has("pvc")) {
                            UserDataParser.parseAndSaveUserPrivacy(TAG, action, data.getJSONArray("pvc"));
                        }
                        break;
                    // Session problem reported by the server. The uid defaults to the logged-in
                    // identity, and a different uid sets a persisted flag. The HTTP lookup runs
                    // for that uid, and prefRingID is updated when it succeeds.
                    case 76: {
                        String ringID = data.optString(ApiKeys.uniqueUserId, UserHelper.getInstance(App.getContext()).getOwnerUserIdentity());
                        if (!ringID.equals(UserHelper.getInstance(App.getContext()).getOwnerUserIdentity())) {
                            PrefsManager.putBoolean("prefSssnInvldUidBl", true);
                        }
                        AuthResponseParser.DownloadDetails details = new AuthResponseParser.DownloadDetails();
                        boolean success = makeLoginHTTPRequest(TAG, ringID, details);
                        if (success) {
                            PrefsManager.putString("prefRingID", ringID);
                        }
                        // Checked in order, and the first match wins: the persisted mismatch flag
                        // (set now or earlier), rc 21, a mandatory download, then a plain
                        // successful lookup. For example, a matching uid, no rc and a successful
                        // non-mandatory lookup ends in requestLogin(9).
                        if (PrefsManager.getBoolean("prefSssnInvldUidBl", false)) {
                            showAuthAttentionNotification();
                        } else if (data.has("rc") && data.getInt("rc") == 21) {
                            showAuthAttentionNotification();
                        } else if (details.isMandatory) {
                            handleSessionInvalid(action, details.mandatoryMessage);
                        } else if (success) {
                            requestLogin(9);
                        }
                        break;
                    }
                    case 78:
                        // Hands over the raw string, not the parsed object, because
                        // processFriendUpdate parses it again on its own and has its own error
                        // handling.
                        processFriendUpdate(dataString);
                        break;
                    // Access setting for one contact. sn is the setting code, sv its value and
                    // utId the contact. The change is sent to UserHelper first, and then the
                    // cached friend profile is updated by applyAccessSetting.
                    case 82:
                        if (data.getBoolean(ApiKeys.success)) {
                            // The same three keys are read again just below; if any is missing,
                            // this call throws first and nothing is changed.
                            UserHelper.getInstance(App.getContext()).changeFriendAccessProperties(data.getInt("sn"), data.getInt("sv"), data.getLong("utId"));
                            int settingCode = data.getInt("sn");
                            int settingValue = data.getInt("sv");
                            long utId = data.getLong("utId");
                            long myUtid = UserHelper.getInstance(App.getContext()).getUserTableId();
                            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(utId);
                            applyAccessSetting(settingCode, settingValue, utId, profile);

                            // A friend whose block value reads 0 is moved into the block list and
                            // deleted from friends, and listeners for 5002 are told with a null
                            // payload.
                            if (profile != null && profile.getBlockValue() == 0) {
                                UserHelper.getInstance(App.getContext()).getBlockListHelper().addToBlockList(profile, UserHelper.getInstance(App.getContext()).getUserTableId());
                                UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(utId);
                                notifyDataReceiveListener(5002, null);
                            }

                            // The same profile object is checked again. With block value 0,
                            // setting code 7 sends a block packet. Otherwise setting code 7 with
                            // value 0 sends a block and value 1 an unblock, and other codes send
                            // nothing.
                            if (profile != null && profile.getBlockValue() == 0) {
                                if ((settingCode == 7)) {
                                    ChatManager.getInstance().sendBlockPacketToFriend(profile.getUserTableId(), "ServerConstants.TYPE_ACTION_UPDATE_CONTACT_ACCESS", myUtid);
                                }
                            } else if (profile != null) {
                                if ((settingCode == 7) && (settingValue == 0)) {
                                    ChatManager.getInstance().sendBlockPacketToFriend(profile.getUserTableId(), "2222ServerConstants.TYPE_ACTION_UPDATE_CONTACT_ACCESS", myUtid);
                                } else if ((settingCode == 7) && (settingValue == 1)) {
                                    ChatManager.getInstance().sendUnBlockPacketToFriend(profile.getUserTableId(), "TYPE_ACTION_UPDATE_CONTACT_ACCESS", myUtid);
                                }
                            }
                        }
                        break;
                    // Stores the offline chat address from the reply, then hands ChatManager the
                    // address as read back through ServerUrls.
                    case 83:
                        if (data.getBoolean(ApiKeys.success)) {
                            PrefsManager.putString("offline_im_ip", data.optString(ApiKeys.oldIp));
                            PrefsManager.putInt("offline_im_port", data.optInt(ApiKeys.oldPort));
                            ChatManager.getInstance().setOfflineIpPort(ServerUrls.getOfflineImIp(), ServerUrls.getOfflineImPort());
                        }
                        break;
                    // Same "n/total" parsing as action 70, but it fills the second sequence total
                    // and counter.
                    case 99:
                        if (data.has(ApiKeys.sequence)) {
                            SettingsState.secondSequenceTotal = Integer.parseInt(data.getString(ApiKeys.sequence).split("/")[1]);
                            SettingsState.secondSequenceCount++;
                        }
                        break;
                    // Cover image change, following the same page-or-personal split as action 63.
                    // No listener event fires here, and the personal branch holds the UserHelper
                    // lock around the read, update and store.
                    case 103:
                        if (data.getBoolean(ApiKeys.success)) {
                            long cuttentPageId = data.optLong("svcutId", 0);
                            if ((cuttentPageId != 0) && (UserHelper.getInstance(App.getContext()).getUserTableId() != cuttentPageId)) {
                                if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(cuttentPageId)) {
                                    Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(cuttentPageId);
                                    String coverImagePath = data.getString(ApiKeys.imageUrl);
                                    pageProfile.setCoverImagePath(coverImagePath);
                                    pageProfile.setUpdateTime(data.getLong("ut"));
                                    pageProfile.setCoverImageId(data.getString("imgId"));
                                    UserHelper.getInstance(App.getContext()).savePageProfile(pageProfile);
                                }
                            } else {
                                synchronized (UserHelper.getInstance(App.getContext())) {
                                    Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                                    profile.setCoverImagePath(data.getString(ApiKeys.imageUrl));
                                    profile.setUpdateTime(data.getLong("ut"));
                                    profile.setCoverImageId(data.getString("imgId"));
                                    UserHelper.getInstance(App.getContext()).updateUserProfile(profile);
                                }
                            }
                        }
                        break;
                    // The counter in the tableName key goes to syncCounterC when the content owner
                    // is one of the user's pages, and to syncCounterB otherwise. A missing or zero
                    // owner id leaves both untouched.
                    case 113:
                        if (data.has("cntntOnrId")) {
                            long authorId = data.getLong("cntntOnrId");
                            if (authorId != 0) {
                                if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(authorId)) {
                                    SettingsState.syncCounterC = data.getInt(ApiKeys.tableName);
                                } else {
                                    SettingsState.syncCounterB = data.getInt(ApiKeys.tableName);
                                }
                            }
                        }
                        break;
                    // Shared handling for friend-related replies. On failure, only 129 and 127
                    // react, each by rc, and the case ends early. On success the profile in the
                    // reply is added or updated. The request count is refreshed except for 127,
                    // and 129 also writes a friendship chat message.
                    case 127:
                    case 129:
                    case 327:
                    case 372:
                    case 373: {
                        if (!data.getBoolean(ApiKeys.success)) {
                            if (action == 129) {
                                long utId = data.getLong("utId");
                                int rc = data.getInt("rc");
                                // For 129, rc 35 refetches the contact and writes a friendship
                                // message, with errors ignored, while rc 36 deletes the friend
                                // locally. For 127, rc 35 refetches utId and rc 12 refetches
                                // futId. Other rc values do nothing.
                                if (rc == 35) {
                                    RequestSender.sendFetchSingleContactRequest(utId);
                                    try {
                                        ChatUtils.generateFriendShipMessage(utId, action);
                                    } catch (Exception e) {
                                        // ignored
                                    }
                                } else if (rc == 36) {
                                    UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(utId);
                                }
                            } else if (action == 127) {
                                int rc = data.getInt("rc");
                                if (rc == 35) {
                                    RequestSender.sendFetchSingleContactRequest(data.getLong("utId"));
                                } else if (rc == 12) {
                                    RequestSender.sendFetchSingleContactRequest(data.getLong("futId"));
                                }
                            }
                            break;
                        }
                        Profile profile = Profile.getProfileFromJsonObject(TAG, data);
                        if (profile != null) {
                            UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
                            if (action != 127) {
                                notifyFriendRequestCount();
                            }
                            if (action == 129) {
                                try {
                                    ChatUtils.generateFriendShipMessage(profile.getUserTableId(), action);
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        }
                        break;
                    }
                    case 128:
                    case 328: {
                        // The friend row is deleted whether or not the reply reports success, and
                        // 5004 is always sent with "friendReqCount". The unseen count query on
                        // success has its result discarded.
                        long utId = data.getLong("utId");
                        UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(utId);
                        if (data.getBoolean(ApiKeys.success)) {
                            new FriendsDatabaseFacade(App.getContext()).getUnseenIncommingReqCount();
                        }
                        notifyDataReceiveListener(5004, "friendReqCount");
                        break;
                    }
                    // Group chat registration. It needs success and a nonzero chat group id; the
                    // chat IP defaults to "" and the rate to 0.
                    case 134:
                    case 334:
                    case 335:
                        if (data.optBoolean(ApiKeys.success, false)) {
                            long groupId = data.optLong(ApiKeys.chatGroupId, 0);
                            if (groupId != 0) {
                                String chatIP = data.optString(ApiKeys.chatIp, "");
                                int chatRate = data.optInt(ApiKeys.chatRate, 0);
                                GroupStore groupStore = new GroupStore();
                                MemberDTO member = groupStore.getGroupMemberByUserId(groupId, UserHelper.getInstance(App.getContext()).getUserTableId());
                                // Full group details are fetched first when the group is unknown
                                // locally, the user is not in its member table, or the user's
                                // status is at or beyond REMOVED. The chat is registered in every
                                // case.
                                if (!groupStore.isGroupExist(groupId) || member == null || member.getStatus() >= MemberType.REMOVED.getType()) {
                                    ChatManager.getInstance().getGroupInformationWithMembers(groupId);
                                }
                                ChatManager.getInstance().registerGroupChat(groupId, chatIP, chatRate, data.optLong(ApiKeys.TIMESTAMP), action);
                            }
                        }
                        break;
                    // Same registry removal as action 53, but a missing group id is logged instead
                    // of ignored.
                    case 152:
                        try {
                            long groupId = data.getLong(ApiKeys.groupId);
                            SettingsState.groupHolder.getGrouplist().remove(groupId);

                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }
                        break;
                    // One member left a group. The identity comes from the uid key when it is not
                    // null, otherwise from the first entry of removedMembers. That identity is
                    // removed from the cached members and the count is lowered by one, for example
                    // 5 to 4. An unknown group id throws here and is logged.
                    case 154:
                        try {
                            if (data.getBoolean(ApiKeys.success)) {
                                long groupId = data.getLong(ApiKeys.groupId);
                                String identity = "";

                                if (!data.isNull(ApiKeys.uniqueUserId)) {
                                    identity = data.getString(ApiKeys.uniqueUserId);
                                } else {
                                    JSONArray user = data.getJSONArray("removedMembers");
                                    identity = user.getString(0);
                                }
                                ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getMembers().remove(identity);
                                int memberCount = ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getMemberCount();
                                memberCount--;
                                ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).setMemberCount(memberCount);

                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                        }
                        break;
                    case 158:
                        // Just sets the shared invite flag; the payload is not read.
                        ShareHelper.isAppInvited = true;
                        break;
                    // Adds or updates every friend object in the list that parses to a profile;
                    // unparseable entries are skipped.
                    case 172:
                        if (data.getBoolean(ApiKeys.success)) {
                            JSONArray friendList = data.getJSONArray("friendList");
                            for (int i = 0; i < friendList.length(); i++) {
                                Profile profile = Profile.getProfileFromJsonObject(TAG, friendList.getJSONObject(i));
                                if (profile != null) {
                                    UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
                                }
                            }
                        }
                        break;
                    case 174:
                        // The whole packet is queued for CallSignalManager, not just its JSON, so
                        // the signal is handled there and not on this thread.
                        CallSignalManager.getInstance().addData(packet);
                        break;
                    // Friend chat registration. svcutId picks the acting identity: a nonzero value
                    // uses that page's name, and zero uses the user's own id and name. fsvcutId,
                    // defaulting to futId, is the peer. 375 also lifts a block-by-friend mark
                    // after registration.
                    case 175:
                    case 375: {
                        long fromUserId = data.optLong("futId");
                        long funsvcutId = data.optLong("fsvcutId", 0);
                        long serviceUserId = data.optLong("svcutId", 0);
                        String fromFullName = "";
                        if (serviceUserId != 0) {
                            fromFullName = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(serviceUserId).getFullName();
                        } else {
                            serviceUserId = UserHelper.getInstance(App.getContext()).getUserTableId();
                            fromFullName = UserHelper.getInstance(App.getContext()).getUserFullName();
                        }

                        if (funsvcutId == 0) {
                            funsvcutId = fromUserId;
                        }
                        // rc 1 or 37 records that rc as the peer's permission and stops pending
                        // messages to that peer. The case then ends, so no registration,
                        // non-friend profile or block change follows.
                        if (data.optInt("rc") == 1 || data.optInt("rc") == 37) {
                            ChatCache.getInstance().getFriendPermission().put(funsvcutId, data.optInt("rc"));
                            ChatManager.getInstance().dontSendPendingMessages(serviceUserId, funsvcutId);
                            break;
                        }
                        // Any permission recorded by an earlier rc 1 or 37 reply is dropped once a
                        // normal reply arrives for that peer.
                        if (ChatCache.getInstance().getFriendPermission().containsKey(funsvcutId)) {
                            ChatCache.getInstance().getFriendPermission().remove(funsvcutId);
                        }
                        int syncCode = data.optInt(ApiKeys.personalSyncCode);
                        int mood = data.optInt("mood", 1);
                        String chatTime = data.optString(ApiKeys.chatTime);
                        String friendFullName = data.optString(ApiKeys.fullName);
                        String friendImageUrl = data.optString(ApiKeys.profileImage, "");
                        int profileType = data.optInt("pType", 1);
                        int device = data.optInt(ApiKeys.DEVICE, 1);
                        int appType = data.optInt("apt", 1);
                        int rpt = data.optInt("rpt");
                        // A failed reply registers the chat in offline mode without an IP. A
                        // successful one registers with the chat IP and rate and bumps the chat
                        // counter of futId, not of fsvcutId.
                        if (!data.optBoolean(ApiKeys.success, false)) {
                            ChatManager.getInstance().registerFriendChatFromOffline(serviceUserId, fromFullName, funsvcutId, syncCode, mood, device, chatTime, appType, rpt, friendFullName, friendImageUrl, data.optLong(ApiKeys.TIMESTAMP), profileType);
                        } else {
                            String chatIP = data.optString(ApiKeys.chatIp, "");
                            int chatRate = data.optInt(ApiKeys.chatRate, 0);
                            UserHelper.getInstance(App.getContext()).incrementFriendChatCounter(fromUserId);
                            ChatManager.getInstance().registerFriendChat(serviceUserId, fromFullName, funsvcutId, syncCode, mood, appType, chatIP, chatRate, device, chatTime, rpt, friendFullName, friendImageUrl, data.optLong(ApiKeys.TIMESTAMP), profileType);
                        }

                        // A peer with no stored profile gets a non-friend profile row, but only
                        // when the reply carries a non-empty full name.
                        if (!UserHelper.getInstance(App.getContext()).hasProfile(funsvcutId) && friendFullName != null && !friendFullName.equals("")) {
                            ChatUtils.insertOrUpdateNonFriendProfileTable("TYPE_START_FRIEND_CHAT", funsvcutId, friendFullName, friendImageUrl, profileType, fromUserId);
                        }

                        if (action == 375) {
                            ChatUtils.removeFromBlockByFriend(funsvcutId, serviceUserId);
                        }
                        break;
                    }
                    case 177:
                        try {
                            // Forwards the whole packet to listeners of local event 6014, in
                            // addition to the normal delivery to listeners of 177 at the end.
                            notifyDataReceiveListener(6014, packet);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG + " 177", e);
                        }
                        break;
                    case 193:
                        // The mood is stored only after a successful reply.
                        if (data.getBoolean(ApiKeys.success)) {
                            PrefsManager.putInt("prefMoodInt", data.getInt("mood"));
                        }
                        break;
                    // Short user details. The non-friend profile row is written only if a chat log
                    // already exists for that user. pgOwnr defaults to the user's utId. Any error
                    // is ignored.
                    case 204:
                        try {
                            JSONObject jObj = data.getJSONObject(ApiKeys.userDetails);
                            String imageUrl = jObj.optString(ApiKeys.profileImage);
                            String name = jObj.optString(ApiKeys.firstName);
                            long utId = jObj.optLong("utId");
                            long serviceUserId = data.optLong("pgOwnr", utId);
                            if (ChatDatabase.getChatSmsDatabaseInstance().isExistAllChatLog(utId)) {
                                ChatUtils.insertOrUpdateNonFriendProfileTable("ACTION_USER_SHORT_DETAILS DataPacketQ", utId, name, imageUrl, data.optInt("pType", 1), serviceUserId);
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    // Marks the device token as sent. requestLogin clears this flag again before
                    // each login.
                    case 205: {
                        JSONObject jObj = data;
                        if (jObj.getBoolean(ApiKeys.success)) {
                            PrefsManager.putBoolean("pref_dvc_tkn_snt_stts", true);
                        }
                        break;
                    }
                    // Single-setting change. The sn code picks the preference key, for example sn
                    // 7 writes sv to "prefchatacs". Codes map to the same keys that action 28
                    // fills in bulk.
                    case 216:
                        if (data.getBoolean(ApiKeys.success)) {

                            int sn = data.getInt("sn");
                            int sv = data.getInt("sv");
                            String prefKey = null;

                            if (sn == 1) {
                                prefKey = "prefWeblgn";
                            } else if (sn == 2) {
                                prefKey = "prefDsklgn";
                            } else if (sn == 3) {
                                prefKey = "prefcfs";
                            } else if (sn == 4) {
                                prefKey = "prefpns";
                            } else if (sn == 5) {
                                prefKey = "prefcls";
                            } else if (sn == 6) {
                                prefKey = "prefcallacs";
                            } else if (sn == 7) {
                                prefKey = "prefchatacs";
                            } else if (sn == 8) {
                                prefKey = "preffeedacs";
                            } else if (sn == 9) {
                                prefKey = "prefanocallacs";
                            } else if (sn == 10) {
                                prefKey = "prefanochatacs";
                                // Turning the sn 10 setting off (sv 0) also unregisters non-friend
                                // chat for the user's own id, in addition to storing the value.
                                if (sv == 0) {
                                    ChatManager.getInstance().sendNonFriendChatUnregister(UserHelper.getInstance(App.getContext()).getUserTableId());
                                }
                            } else if (sn == 11) {
                                prefKey = "prefaifr";
                            } else if (sn == 12) {
                                prefKey = "prefafam";
                            } else if (sn == 13) {
                                prefKey = "prefaaf";
                            } else if (sn == 17) {
                                prefKey = "prefghostmode";
                            } else if (sn == 18) {
                                prefKey = "preffriendcallacs";
                            } else if (sn == 19) {
                                prefKey = "prefnonfriendanocallacs";
                            }


                            PrefsManager.putInt(prefKey, sv);
                        }
                        break;
                    // Block (bv 0) or unblock (other bv) for each id in idList. The author is
                    // svcutId, or the user's own id when svcutId is 0. Ids that are accepted
                    // friends of the user go through the friend block list; all others go through
                    // the non-friend block tables.
                    case 243:
                        if (data.getBoolean(ApiKeys.success)) {
                            UserHelper helper = UserHelper.getInstance(App.getContext());
                            JSONArray utidList = data.getJSONArray("idList");
                            int bv = data.getInt("bv");
                            long authorId = data.optLong("svcutId", 0);
                            if (authorId == 0) {
                                authorId = UserHelper.getInstance(App.getContext()).getUserTableId();
                            }
                            Profile profile;
                            for (int i = 0; i < utidList.length(); i++) {
                                long utid = utidList.getLong(i);
                                profile = helper.getFriendProfile(utid);
                                // Friend handling applies only when the author is the user (not a
                                // page), the profile exists and its friendship status is 1. A
                                // block removes the friend after sending the packet; an unblock
                                // clears the non-friend block as well as the block list.
                                if (authorId == UserHelper.getInstance(App.getContext()).getUserTableId() && profile != null && profile.getFriendShipStatus() == 1) {
                                    if (bv == 0) {
                                        UserHelper.getInstance(App.getContext()).getBlockListHelper().addToBlockList(profile, authorId);
                                        ChatManager.getInstance().sendBlockPacketToFriend(profile.getUserTableId(), "ServerConstants.ACTION_BLOCK_UNBLOCK_FRIEND", authorId);
                                        UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(utid);
                                    } else {
                                        ChatUtils.deleteFromNonFriendBlock(profile.getUserTableId(), authorId);
                                        UserHelper.getInstance(App.getContext()).getBlockListHelper().removeFromBlockList(utid, authorId);
                                        ChatManager.getInstance().sendUnBlockPacketToFriend(profile.getUserTableId(), "ServerConstants.ACTION_BLOCK_UNBLOCK_FRIEND", authorId);
                                    }
                                } else if (bv == 0) {
                                    // The cached blocked-friend entry is removed from the map
                                    // whether or not it is used. Without a cached entry, a
                                    // non-friend block does nothing at all.
                                    FriendProfile blockedProfile = (FriendProfile) ChatCache.getInstance().getBlockFriendMap().remove(utid);
                                    if (blockedProfile != null) {
                                        ChatUtils.addToNonFriendBlockList(blockedProfile, authorId);
                                        ChatManager.getInstance().sendBlockPacketToNonFriend(blockedProfile, utid, TAG, authorId);
                                    }
                                } else {
                                    ChatUtils.deleteFromNonFriendBlock(utid, authorId);
                                    ChatManager.getInstance().sendUnBlockPacketToNonFriend(utid, TAG, authorId);
                                }
                            }
                        }
                        break;
                    // Copies the cached friend profile for utId into the friends database. The
                    // utId is first turned into a user identity through the database.
                    case 244:
                        if (data.getBoolean(ApiKeys.success)) {
                            FriendsDatabaseFacade db = new FriendsDatabaseFacade(App.getContext());
                            String userIdentity = db.getUserIdFromUserTableId(UserHelper.getInstance(App.getContext()).getUserIdentity(), data.getLong("utId"));
                            db.addFriendProfile(UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity), UserHelper.getInstance(App.getContext()).getUserIdentity());
                        }
                        break;
                    // Writes the cached friend profile for utId back through
                    // addOrUpdateFriendProfile; the reply itself carries no profile fields that
                    // are read here.
                    case 245:
                    case 445:
                        if (data.getBoolean(ApiKeys.success)) {
                            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(data.getLong("utId"));
                            UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
                        }
                        break;
                    case 251:
                        // Parsing and storage of the block list are done by BlockListManager from
                        // the packet.
                        BlockListManager.getInstance().processBlockList(packet);
                        break;
                    case 284:
                        if (data.getBoolean(ApiKeys.success)) {
                            // The friend id array goes to the phone contact sync processor; a
                            // failed reply is ignored.
                            FriendListDataProcessor.getInstance().processPhoneContactSyncResponse(data.getJSONArray("friendIDs"));
                        }
                        break;
                    // Adds celebrity categories not yet known by id to both the list and the
                    // index, then makes sure an "All" entry with id 0 sits first. Example: an
                    // empty list plus [Music, Sports] becomes [All, Music, Sports].
                    case 285:
                        if (data.getBoolean(ApiKeys.success)) {
                            if (data.has("celCatList")) {
                                List<CelebrityCategory> tempCategoryList = new ArrayList<>();
                                JSONArray celebrityArray = data.getJSONArray("celCatList");
                                for (int i = 0; i < celebrityArray.length(); i++) {
                                    CelebrityCategory celebCategory = new CelebrityCategory();
                                    JSONObject celebJson = celebrityArray.getJSONObject(i);
                                    if (celebJson.has("catId")) {
                                        celebCategory.setCategoryId(celebJson.getLong("catId"));
                                    }
                                    if (celebJson.has("catName")) {
                                        celebCategory.setCategoryName(celebJson.getString("catName"));
                                    }
                                    // A category whose id key is missing keeps the default id of a
                                    // new CelebrityCategory and is deduplicated on that value.
                                    if (!SettingsState.celebrityById.containsKey(celebCategory.getCategoryId())) {
                                        tempCategoryList.add(celebCategory);
                                        SettingsState.celebrityById.put(celebCategory.getCategoryId(), celebCategory);
                                    }
                                }
                                if (tempCategoryList.size() > 0) {
                                    SettingsState.celebrityList.addAll(tempCategoryList);
                                }
                                // Only the first entry is compared, so an "All" entry elsewhere in
                                // the list does not stop another one being inserted at the front.
                                if (!SettingsState.celebrityList.get(0).getCategoryName().equals("All")) {
                                    CelebrityCategory category = new CelebrityCategory();
                                    category.setCategoryId(0);
                                    category.setCategoryName("All");
                                    SettingsState.celebrityList.add(0, category);
                                }
                            }
                        }
                        break;
                    // The profile in the reply replaces the cached friend, but it keeps the old
                    // profile's feed, call and chat access when a cached friend exists. Any
                    // block-by-friend mark is lifted, and a friendship message is written with
                    // errors ignored.
                    case 329:
                        if (data.getBoolean(ApiKeys.success)) {
                            Profile profile = Profile.getProfileFromJsonObject(TAG, data);
                            if (profile != null) {
                                Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(profile.getUserTableId());
                                if (friendProfile != null) {
                                    profile.setFeedAccess(friendProfile.getFeedAccess());
                                    profile.setCallAccess(friendProfile.getCallAccess());
                                    profile.setChatAccess(friendProfile.getChatAccess());
                                }
                                UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
                                if (ChatUtils.isBlockByFriend(profile.getUserTableId(), UserHelper.getInstance(App.getContext()).getUserTableId())) {
                                    ChatUtils.removeFromBlockByFriend(profile.getUserTableId(), UserHelper.getInstance(App.getContext()).getUserTableId());
                                }
                                try {
                                    ChatUtils.generateFriendShipMessage(profile.getUserTableId(), action);
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        }
                        break;
                    case 352: {
                        // Group removal without a try/catch, so a missing group id goes to the
                        // outer catch and listeners are skipped.
                        long groupId = data.getLong(ApiKeys.groupId);
                        SettingsState.groupHolder.getGrouplist().remove(groupId);
                        break;
                    }
                    // Sets the invite flag, then removes from the group's members either every id
                    // in removedMembers or the single uid. An unknown group throws into the outer
                    // catch.
                    case 354: {
                        ShareHelper.isAppInvited = true;
                        String uid;
                        if (data.has(ApiKeys.removedMembers)) {
                            long groupId = data.getLong(ApiKeys.groupId);
                            JSONArray removedMembers = data.getJSONArray(ApiKeys.removedMembers);
                            for (int i = 0; i < removedMembers.length(); i++) {
                                uid = removedMembers.getString(i);
                                ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getMembers().remove(uid);
                            }
                        } else {
                            long groupId = data.getLong(ApiKeys.groupId);
                            uid = data.getString(ApiKeys.uniqueUserId);
                            ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getMembers().remove(uid);
                        }
                        break;
                    }
                    // Group member list. For a known group, its existing name and member map are
                    // kept and entries are added or overwritten in place. For a new group, the
                    // name comes from the reply. A fresh GroupInfo holding that map then replaces
                    // the registry entry.
                    case 356: {
                        String member_mobile = "";
                        String admin = "";
                        JSONArray jArray = data.getJSONArray(ApiKeys.groupMembers);
                        JSONObject emp;
                        if (data.has(ApiKeys.sellerAd)) {
                            admin = data.getString(ApiKeys.sellerAd);
                        }
                        long groupId = data.getLong(ApiKeys.groupId);
                        GroupInfo g = new GroupInfo();
                        HashMap<String, GroupMember> members = new HashMap<String, GroupMember>();
                        ArrayList<GroupMember> memberList = new ArrayList<GroupMember>();
                        String groupName = "";
                        // The group name in the reply is read only for a group not yet cached, so
                        // a cached group keeps its old name even if the reply carries a new one.
                        if (!SettingsState.groupHolder.getGrouplist().containsKey(groupId)) {
                            groupName = data.getString(ApiKeys.groupName);
                        } else {
                            groupName = ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getGroupName();
                            members = ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getMembers();
                        }

                        for (int i = 0; i < jArray.length(); i++) {
                            emp = (JSONObject) jArray.get(i);
                            member_mobile = "";
                            if (emp.has(ApiKeys.mobile)) {
                                member_mobile = emp.getString(ApiKeys.mobile);
                            }
                            GroupMember member = new GroupMember();
                            member.setUserIdentity(emp.getString(ApiKeys.uniqueUserId));
                            member.setUserTableId(emp.getLong("utId"));
                            member.setAdmin(emp.getBoolean(ApiKeys.admin));
                            member.setFirstName(emp.getString(ApiKeys.firstName));
                            if (emp.has("ut")) {
                                member.setUpdateTime(emp.getLong("ut"));
                            }
                            member.setMobilePhone(member_mobile);
                            member.setGroupId(groupId);
                            memberList.add(member);
                            // Members are keyed by identity, so one listed twice keeps the later
                            // entry. Mobile defaults to "" and the update time is set only when ut
                            // is present.
                            members.put(emp.getString(ApiKeys.uniqueUserId), member);
                        }
                        g.setSuperAdmin(admin);
                        g.setGroupId(groupId);
                        g.setGroupName(groupName);
                        g.setMembers(members);

                        SettingsState.groupHolder.getGrouplist().put(groupId, g);
                        break;
                    }
                    // Sets the admin flag for each listed identity in the cached group. An
                    // identity not in the cached member map throws on the cast result, and flags
                    // already set before it stay changed.
                    case 358: {
                        JSONArray admins = data.getJSONArray(ApiKeys.groupMembers);
                        long groupId = data.getLong(ApiKeys.groupId);
                        String uniqueUserId = "";
                        boolean admin = false;
                        for (int i = 0; i < admins.length(); i++) {
                            JSONObject emp = (JSONObject) admins.get(i);
                            uniqueUserId = emp.getString(ApiKeys.uniqueUserId);
                            admin = emp.getBoolean(ApiKeys.admin);
                            ((GroupMember) ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(groupId)).getMembers().get(uniqueUserId)).setAdmin(admin);
                        }
                        break;
                    }
                    case 374:
                        // A wake lock is taken before the call signal is processed, so incoming
                        // call setup can proceed while the device would otherwise sleep.
                        CallStarter.getWakeLock();
                        processCallSignal(data);
                        break;
                    // Same handling as 245: the cached friend for utId is passed back through
                    // addOrUpdateFriendProfile on success.
                    case 444:
                        if (data.getBoolean(ApiKeys.success)) {
                            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(data.getLong("utId"));
                            UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
                        }
                        break;
                    // A profile in the reply is marked with matchedBy 2 before it is added or
                    // updated.
                    case 484:
                        if (data.getBoolean(ApiKeys.success)) {
                            Profile profile = Profile.getProfileFromJsonObject(TAG, data);
                            if (profile != null) {
                                profile.setMatchedBy(2);
                                UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
                            }
                        }
                        break;
                    // The purchase response is removed from the SSL purchase helper by client
                    // packet id before success is checked. A failure shows a payment-failed
                    // notification only for rc 306 with a non-empty message; rc defaults to 305,
                    // which shows nothing.
                    case 540:
                        UserHelper.getInstance(App.getContext()).getSslPurchaseHelper().removeResponse(packet.getClientPacketID());
                        if (!data.getBoolean(ApiKeys.success)) {
                            int rc = data.optInt("rc", 305);
                            String mgs = data.optString("mg");
                            if ((rc == 306) && !TextUtils.isEmpty(mgs)) {
                                String tittle = App.getContext().getResources().getString(R.string.generic_payment_failed_title);
                                ErrorNotificationUtils.showNotificationCategoryError(TAG, App.getContext(), tittle, mgs, -540, true);
                            }
                        }
                        break;
                    // Server address assignment: type 12 stores the market address, 13 the job
                    // address and 14 the live channel address, each followed by a registration
                    // packet. The same type numbers appear as serverMap keys in
                    // handleSignInResponse.
                    case 549:
                    case 550:
                        if (data.getBoolean(ApiKeys.success)) {
                            int serverType = data.optInt("type");
                            String userIdentity = UserHelper.getInstance(App.getContext()).getUserProfile().getUserIdentity();
                            long userTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
                            if (serverType == 12) {
                                PrefsManager.putString("marketServerIP", data.optString(ApiKeys.serverIp));
                                PrefsManager.putInt("marketRegPort", data.optInt(ApiKeys.serverPort));
                                MarketplacePackets.sendMarketServerRegPacket(TAG, userTableId, userIdentity);
                            } else if (serverType == 13) {
                                PrefsManager.putString("jobServerIP", data.optString(ApiKeys.serverIp));
                                PrefsManager.putInt("jobRegPort", data.optInt(ApiKeys.serverPort));
                                JobRequests.sendJobServerRegPacket(TAG, userTableId, userIdentity);
                            } else if (serverType == 14) {
                                PrefsManager.putString("liveChannelServerIP", data.optString(ApiKeys.serverIp));
                                PrefsManager.putInt("liveChannelRegPort", data.optInt(ApiKeys.serverPort));
                                LiveStreamRequests.sendLiveServerRegPacket(TAG, userTableId, userIdentity);
                            }
                        }
                        break;
                    case 570:
                        // Same pattern as 540 but on the ShurjoPay purchase helper, with -570 as
                        // the notification id.
                        UserHelper.getInstance(App.getContext()).getShurjoPayPurchaseHelper().removeResponse(packet.getClientPacketID());
                        if (!data.getBoolean(ApiKeys.success)) {
                            int rc = data.optInt("rc", 305);
                            String mgs = data.optString("mg");
                            if ((rc == 306) && !TextUtils.isEmpty(mgs)) {
                                String tittle = App.getContext().getResources().getString(R.string.generic_payment_failed_title);
                                ErrorNotificationUtils.showNotificationCategoryError(TAG, App.getContext(), tittle, mgs, -570, true);
                            }
                        }
                        break;
                    case 1013:
                        // svcutId present sends the counter to syncCounterC, and absent sends it
                        // to syncCounterB. Without tableName, neither changes.
                        if (data.has("svcutId")) {
                            if (data.has(ApiKeys.tableName)) {
                                SettingsState.syncCounterC = data.getInt(ApiKeys.tableName);
                            }
                        } else if (data.has(ApiKeys.tableName)) {
                            SettingsState.syncCounterB = data.getInt(ApiKeys.tableName);
                        }
                        break;
                    case 1062:
                        // Removes the response from the coin purchase helper. A failure with rc
                        // 306 shows the coin purchase failure; here mg is read with getString, so
                        // a missing message throws into the outer catch.
                        UserHelper.getInstance(App.getContext()).getGoogleWalletPurchaseHelper().removeResponse(packet.getClientPacketID());
                        if (!data.getBoolean(ApiKeys.success) && data.optInt("rc", 305) == 306) {
                            String tittle = App.getContext().getResources().getString(R.string.coin_purchase_fail_title);
                            ErrorNotificationUtils.showNotificationCategoryError(TAG, App.getContext(), tittle, data.getString("mg"), -1062, true);
                        }
                        break;
                    case 1252: {
                        // The packet carries the same JSON as the HTTP login lookup, so it goes
                        // through parseLoginResponse. A mandatory download stops the login, and
                        // any other success calls requestLogin(8).
                        AuthResponseParser.DownloadDetails details = new AuthResponseParser.DownloadDetails();
                        if (parseLoginResponse(data.toString(), details)) {
                            if (details.isMandatory) {
                                handleSessionInvalid(action, details.mandatoryMessage);
                            } else {
                                requestLogin(8);
                            }
                        }
                        break;
                    }
                    case 1998:
                        // A reply without dataPort ends the case before anything is stored.
                        if (!data.has("dataPort")) {
                            break;
                        }
                        PrefsManager.putInt("liveChannelComPort", data.optInt("dataPort"));
                        try {
                            // 1998 is both this case and the live channel registration action, so
                            // the pending registration packet is dropped and the other live
                            // channel packets move to the stored IP and new port. Errors, such as
                            // an IP that cannot be resolved, are ignored.
                            redirectPendingPackets(liveChannelActions, 1998, ServerUrls.getLiveChannelServerIP(), ServerUrls.getLiveChannelComPort());
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    case 2006:
                        if (data.optBoolean(ApiKeys.success)) {
                            // Counts successful replies in a persisted counter, starting from 0.
                            PrefsManager.putInt("sPrefLiveCount", PrefsManager.getInt("sPrefLiveCount", 0) + 1);
                        }
                        break;
                    case 4000:
                        if (!data.has("dataPort")) {
                            break;
                        }
                        PrefsManager.putInt("marketComPort", data.optInt("dataPort"));
                        try {
                            // Market counterpart of the 1998 case: 4000 is the registration action
                            // removed from pending, and market actions are readdressed.
                            redirectPendingPackets(marketActions, 4000, ServerUrls.getMarketServerIP(), ServerUrls.getMarketComPort());
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    case 4205:
                        // Same as 540, including the -540 notification id, also through the SSL
                        // purchase helper.
                        UserHelper.getInstance(App.getContext()).getSslPurchaseHelper().removeResponse(packet.getClientPacketID());
                        if (!data.getBoolean(ApiKeys.success)) {
                            int rc = data.optInt("rc", 305);
                            String mgs = data.optString("mg");
                            if ((rc == 306) && !TextUtils.isEmpty(mgs)) {
                                String tittle = App.getContext().getResources().getString(R.string.generic_payment_failed_title);
                                ErrorNotificationUtils.showNotificationCategoryError(TAG, App.getContext(), tittle, mgs, -540, true);
                            }
                        }
                        break;
                    case 4500:
                        if (!data.has("dataPort")) {
                            break;
                        }
                        PrefsManager.putInt("jobComPort", data.optInt("dataPort"));
                        try {
                            // Job counterpart of the 1998 case: 4500 is the registration action
                            // removed from pending, and job actions are readdressed.
                            redirectPendingPackets(jobActions, 4500, ServerUrls.getJobServerIP(), ServerUrls.getJobComPort());
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    default:
                        break;

                }
            } else { // ProtoBuf
                // The whole data buffer is parsed from offset 0, and the result is attached to the
                // packet so listeners can read the fields.
                CommonPacketAttributes tempPacket = PacketParser.parsePacket(packet.getDataBytes(), 0, packet.getDataBytes().length);
                packet.setCommonPacketAttributes(tempPacket);
                switch (action) {
                    case 23:
                        FriendListDataProcessor.getInstance().processContactList(tempPacket);
                        break;
                    case 24:
                        FriendListDataProcessor.getInstance().processSingleContact(tempPacket);
                        break;
                    case 29:
                        FriendListDataProcessor.getInstance().processUtidList(tempPacket);
                        break;
                    case 75:
                        // The session is flagged as expired only when the reply succeeds and its
                        // session id equals the current one; a reply for an older session is
                        // ignored.
                        if (tempPacket.isSuccess() && tempPacket.getSessionID().equals(ServerUrls.getSessionId())) {
                            PrefsManager.putBoolean("issessionexpire", true);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Delivery runs while holding the listener map lock, so a listener that registers or
            // removes listeners from another thread waits until this delivery finishes.
            synchronized (actionListeners) {
                if (actionListeners.containsKey(action)) {
                    ArrayList<PacketListener> listeners = actionListeners.get(action);
                    for (PacketListener listener : listeners) {
                        listener.onReceivedMessage(packet);
                    }
                }
            }
        } catch (Exception e) {
            // packet.getAction() is read again here. If the exception came from decoding, the case
            // code and listeners did not run for this packet.
            ShareHelper.printStackTrace(TAG + " Action: " + packet.getAction(), e);
        }
        // Runs after every packet that got past the duplicate filter, even one whose handling
        // threw. A duplicate returns from inside the try and skips this.
        processPendingPurchases();
    }

    // points pending packets of the given server actions to the new address, dropping the old registration packet
    private void redirectPendingPackets(HashSet<Integer> serverActions, int registerAction, String serverIp, int comPort) throws Exception {
        // The address is resolved before any change. A failure throws out with nothing altered,
        // and each caller swallows it.
        InetAddress address = InetAddress.getByName(serverIp);
        // Iterates over a copy of the keys so that entries can be removed from pendingRequests
        // during the loop.
        for (String key : new HashSet<>(ShareHelper.pendingRequests.keySet())) {
            ResendPacket pendingPacket = ShareHelper.pendingRequests.get(key);
            if (serverActions.contains(pendingPacket.getAction())) {
                // The registration packet of that server is dropped instead of resent, since the
                // reply being handled is its response.
                if (pendingPacket.getAction().intValue() == registerAction) {
                    ShareHelper.pendingRequests.remove(key);
                    continue;
                }
                pendingPacket.getPacket().setAddress(address);
                pendingPacket.getPacket().setPort(comPort);
                // A resend count of 3 or more is set back to 1, and lower counts are kept.
                // Example: counts 0, 2 and 5 become 0, 2 and 1.
                if (pendingPacket.getNumberOfResend() >= 3) {
                    pendingPacket.setNumberOfResend(1);
                }
            }
        }
    }

    /**
     * Asks each of the three purchase helpers, in a fixed order, to start its next queued
     * purchase. Each call has its own try/catch, so a failure in one does not stop the others.
     */
    private void processPendingPurchases() {
        try {
            UserHelper.getInstance(App.getContext()).getGoogleWalletPurchaseHelper().callNextIfPossible();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        try {
            UserHelper.getInstance(App.getContext()).getSslPurchaseHelper().callNextIfPossible();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        try {
            UserHelper.getInstance(App.getContext()).getShurjoPayPurchaseHelper().callNextIfPossible();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Applies setting code 6 to call access, 7 to chat access and 8 to feed access on the cached
     * profile. It does nothing for a null profile, a profile whose utId differs, or any other
     * code.
     */
    private void applyAccessSetting(int settingCode, int settingValue, long utId, Profile profile) {
        if (profile == null || profile.getUserTableId() != utId) {
            return;
        }
        switch (settingCode) {
            case 6:
                profile.setCallAccess(settingValue);
                break;

            case 7:
                profile.setChatAccess(settingValue);
                break;

            case 8:
                profile.setFeedAccess(settingValue);
                break;
        }
    }

    /**
     * Incoming call setup. It acts only when success is present and true. While a live stream is
     * being published, a channel is running or a live session is running, the call is not started
     * and a missed-call notification is shown instead. Callers fully blocked by the user are
     * ignored.
     */
    private void processCallSignal(JSONObject data) {
        try {
            if (data.has(ApiKeys.success)) {
                if (data.getBoolean(ApiKeys.success)) {
                    if (!LiveStreamingHelper.getInstance().isIam_Publisher() && !LiveStreamingHelper.getInstance().isChannelRunning() && !LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
                        // The voice SDK is initialised first when the call properties belong to a
                        // different user id, and it is initialised again further down for this
                        // call.
                        if (CallProperty.getInstance().getCurrentUserId() != UserHelper.getInstance(App.getContext()).getUserTableId())
                            VoiceSdkHelper.initiateVoiceSdk();
                        long futId = data.getLong("futId");
                        if (!ChatUtils.isFullBlockByMe(futId, 0)) {
                            int device = data.getInt(ApiKeys.DEVICE);
                            String callId = data.getString(ApiKeys.switchIp);
                            int switchPref = data.getInt(ApiKeys.switchPref);
                            // Defaults used when keys are absent: peer-to-peer 2, timestamp 0,
                            // call type 1. switchIp is read into the call id passed to the SDK,
                            // while the callId key becomes the temp id.
                            int peerToPeer = 2;
                            if (data.has(ApiKeys.PEER_TO_PEER)) {
                                peerToPeer = data.getInt(ApiKeys.PEER_TO_PEER);
                            }
                            long time = 0;
                            if (data.has(ApiKeys.TIMESTAMP)) {
                                time = data.getLong(ApiKeys.TIMESTAMP);
                            }
                            int callType = 1;
                            if (data.has(ApiKeys.CALL_TYPE)) {
                                callType = data.getInt(ApiKeys.CALL_TYPE);
                            }

                            // The report value defaults by device: device 3 gives 2 and any other
                            // device gives 1. For example, device 3 with no report key registers
                            // report 2. An explicit report key wins.
                            int report = device == 3 ? 2 : 1;
                            if (data.has(ApiKeys.REPORT)) {
                                report = data.getInt(ApiKeys.REPORT);
                            }

                            String tempID = data.getString(ApiKeys.callId);
                            String friendName = data.getString(ApiKeys.firstName);
                            int duration = data.getInt(ApiKeys.personalSyncCode);
                            String friendImgPath = data.optString(ApiKeys.profileImage, "");
                            int friendProfType = data.optInt("pType", 1);
                            // Balance and call charge default to 0 and are narrowed to float
                            // before being passed to RegisterSDK.
                            float owningCurrency = (float) data.optDouble(ApiKeys.balanceShort, 0);
                            float marketplaceCurrencyToOwningCurrencyMultiplier = (float) data.optDouble("clChrg", 0);
                            long friendPageId = data.optLong("pId");
                            long friendPageOwnerId = data.optLong("fpId");
                            int swncPackType = data.optInt("fpType", 1);
                            // A caller with no stored profile gets a non-friend profile row using
                            // futId as both the user and the page owner, but only when the first
                            // name is non-empty.
                            if (!UserHelper.getInstance(App.getContext()).hasProfile(futId) && friendName != null && friendName.length() > 0) {
                                ChatUtils.insertOrUpdateNonFriendProfileTable("processCallSignal", futId, friendName, friendImgPath, friendProfType, futId);
                            }

                            if (data.has(ApiKeys.TIMESTAMP)) {
                                time = data.getLong(ApiKeys.TIMESTAMP);
                            }

                            // A positive page id starts the SDK for that page; otherwise the plain
                            // initialiser is used.
                            if (friendPageId > 0) {
                                VoiceSdkHelper.initiateVoiceSdk(friendPageId);
                            } else {
                                VoiceSdkHelper.initiateVoiceSdk();
                            }

                            // Video calls (type 2) wait 150 ms first when CallState reports no
                            // video resolution yet, then register and use speaker type 3. Other
                            // calls register at once and use speaker type 1.
                            if (callType == 2) {
                                if (!CallState.getInstace().isVideoResulotion()) {
                                    try {
                                        Thread.sleep(150);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                // The peer id is the page owner when fpId is nonzero, otherwise
                                // futId.
                                CallSdkCommunicationHelper.RegisterSDK(374, friendPageOwnerId == 0 ? futId : friendPageOwnerId, callId, switchPref, friendName, device, duration, 0, false, true, 8, "", tempID, time, false, 0L, callType, peerToPeer, report, CallUtils.isCallEngaged(), friendProfType, marketplaceCurrencyToOwningCurrencyMultiplier, owningCurrency, swncPackType, friendPageId, friendPageOwnerId);
                                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
                            } else {
                                CallSdkCommunicationHelper.RegisterSDK(374, friendPageOwnerId == 0 ? futId : friendPageOwnerId, callId, switchPref, friendName, device, duration, 0, false, true, 8, "", tempID, time, false, 0L, callType, peerToPeer, report, CallUtils.isCallEngaged(), friendProfType, marketplaceCurrencyToOwningCurrencyMultiplier, owningCurrency, swncPackType, friendPageId, friendPageOwnerId);
                                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
                            }
                        }
                    } else {
                        // Used while live streaming is active: the caller's name, call id and
                        // futId go to the missed-call notification, and no SDK call is made.
                        String userName = data.getString(ApiKeys.firstName);
                        String packetId = data.getString(ApiKeys.callId);
                        long futId = data.getLong("futId");
                        CallNotificationManager.getInstance().setUpMissCallNotificationDuringLiveRunning(userName, 1, packetId, futId);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Recounts unseen incoming requests and tells 5004 listeners with "friendReqCount". Errors are
     * logged and no event is sent.
     */
    private void notifyFriendRequestCount() {
        try {
            FriendsDatabaseFacade db = new FriendsDatabaseFacade(App.getContext());
            db.getUnseenIncommingReqCount();
            notifyDataReceiveListener(5004, "friendReqCount");
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

    }

    /**
     * Applies a list of changed attribute ids to a friend's cached profile and database row, and
     * to that identity in every cached group. The raw string is parsed again here, and any error,
     * including a missing field for a listed attribute, stops the remaining attributes.
     */
    private void processFriendUpdate(String dataJSON) {
        try {
            JSONObject json = new JSONObject(dataJSON);
            String userIdentity = json.getString(ApiKeys.uniqueUserId);
            JSONArray attributeArray = json.getJSONArray(ApiKeys.inOfficeHours);
            for (int i = 0; i < attributeArray.length(); i++) {
                int attributeId = attributeArray.getInt(i);
                // Friendship is rechecked for each attribute. Attributes with no case, such as 2,
                // change nothing for the friend but still reach the group loop.
                if (UserHelper.getInstance(App.getContext()).isFriend(userIdentity)) {

                    switch (attributeId) {
                        case 1:
                            String firstName = json.getString(ApiKeys.firstName);
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setFirstName(firstName);
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.firstName, firstName);
                            break;

                        case 3:
                            String gender = json.getString(ApiKeys.groupRef);
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setGender(gender);
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.groupRef, gender);
                            break;

                        case 4:
                            String country = json.getString(ApiKeys.country);
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setCountry(country);
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.country, country);
                            break;

                        case 5:
                            String mobile = json.getString(ApiKeys.mobile);
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setMobilePhone(mobile);
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.mobile, mobile);
                            break;

                        case 6:
                            String oeEmail = json.getString("el");
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setEmail(oeEmail);
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, "el", oeEmail);
                            break;

                        case 8:
                            String wallImage = json.getString(ApiKeys.wallImage);
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setWhatisInYourMind(wallImage);
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.wallImage, wallImage);
                            break;

                        case 9:
                            int status = json.getInt(ApiKeys.friendStatus);
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setFriendShipStatus(status);
                            // The status is stored in the database as its decimal string, for
                            // example 1 becomes "1".
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.friendStatus, status + "");
                            break;

                        case 13:
                            // Paths of one character or less count as no image: the flag is
                            // cleared, the cached path is left as it was, and the short value (or
                            // "" when absent) is written to the database.
                            String imgPath = "";
                            if (json.has(ApiKeys.profileImage)) {
                                imgPath = json.getString(ApiKeys.profileImage);
                                if (imgPath.length() > 1) {
                                    UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setHasImage(true);
                                    UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setImagePath(imgPath);
                                } else {
                                    UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setHasImage(false);
                                }
                            } else {
                                UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setHasImage(false);
                            }
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.profileImage, imgPath);
                            break;

                        case 14:
                            // The birthday is read as a long, then kept in the database as its
                            // decimal string and in memory as the same number.
                            String birthday = String.valueOf(json.getLong(ApiKeys.birthday));
                            UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setBirthDayMiliSeconds(Long.parseLong(birthday));
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.birthday, birthday);
                            break;

                        case 15:
                            // Same rule as the profile image: more than one character sets the
                            // cover flag and path, otherwise the flag is cleared and the short or
                            // empty value is stored.
                            String coverImg = "";
                            if (json.has(ApiKeys.coverImage)) {
                                coverImg = json.getString(ApiKeys.coverImage);
                                if (coverImg.length() > 1) {
                                    UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setHasCoverImage(true);
                                    UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setCoverImagePath(coverImg);
                                } else {
                                    UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setHasCoverImage(false);
                                }
                            } else {
                                UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity).setHasCoverImage(false);
                            }
                            new FriendsDatabaseFacade(App.getContext()).updateFriendData(userIdentity, ApiKeys.coverImage, coverImg);
                            break;

                        // Privacy codes are matched by array position against the ApiKeys index
                        // constants, and positions with no matching constant are ignored. Only the
                        // cached profile changes; no database write happens.
                        case 16:
                            JSONArray array = json.getJSONArray("pvc");
                            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity);
                            for (int j = 0; j < array.length(); j++) {
                                int code = array.getInt(j);
                                if (j == ApiKeys.defaultCode) {
                                    profile.setEmailprivacy(code);
                                } else if (j == ApiKeys.codeOne) {
                                    profile.setMobileprivacy(code);
                                } else if (j == ApiKeys.codeTwo) {
                                    profile.setProfileimageprivacy(code);
                                } else if (j == ApiKeys.codeThree) {
                                    profile.setBirthdayprivacy(code);
                                } else if (j == ApiKeys.codeFour) {
                                    profile.setCoverimageprivacy(code);
                                }
                            }
                            break;
                    }
                }
                // Runs for every listed attribute, friend or not, but only attributes 1, 3 and 5
                // change a group member.
                for (long key : SettingsState.groupHolder.getGrouplist().keySet()) {
                    if (((GroupInfo) SettingsState.groupHolder.getGrouplist().get(key)).getMembers().containsKey(userIdentity)) {
                        switch (attributeId) {
                            case 1:
                                ((GroupMember) ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(key)).getMembers().get(userIdentity)).setFirstName(json.getString(ApiKeys.firstName));
                                break;
                            case 3:
                                ((GroupMember) ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(key)).getMembers().get(userIdentity)).setGender(json.getString(ApiKeys.groupRef));
                                break;
                            case 5:
                                ((GroupMember) ((GroupInfo) SettingsState.groupHolder.getGrouplist().get(key)).getMembers().get(userIdentity)).setMobilePhone(json.getString(ApiKeys.mobile));
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Consumer loop of the queue. It pops one packet per pass, and after each one it reports that
     * internet is available.
     */
    @Override
    public void run() {

        // The loop drains the queue and then waits on this object. Whatever pushes into
        // ParsedPacketQueue calls notify on this processor; the wait is bounded because a push
        // between the empty check and the wait finds the thread not yet waiting and notifies no one.
        while (running) {
            try {
                // The queue is checked and then popped as two calls, so pop can still return null;
                // the null check covers that.
                if (!ParsedPacketQueue.getInstance().isEmpty()) {
                    /* do processing with data */
                    Packet packet = ParsedPacketQueue.getInstance().pop();
                    if (packet != null) {
                        runUDPProcessor(packet);
                    }
                    // Called after every non-empty pass, whether or not a packet was popped, so
                    // event 6008 fires only when the flag was previously true.
                    notifyNoInternetAvailable(false);
                } else {
                    /* wait for new data */
                    synchronized (this) {
                        // Sleeps at most 100 ms when the queue is empty, so a missed notify delays
                        // a packet by up to that long.
                        wait(100);
                    }
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    /**
     * Returns the flag last set by the constructor or notifyNoInternetAvailable.
     */
    public boolean isNoInternetAvailable() {
        return noInternet;
    }

    /**
     * Fires 6008 with the new value only on a change. For example, calling it with true twice
     * sends one event.
     */
    public void notifyNoInternetAvailable(boolean noInternet) {
        if (this.noInternet != noInternet) {
            this.noInternet = noInternet;
            notifyDataReceiveListener(6008, noInternet);
        }
    }

    /**
     * Sends a locally produced event to listeners registered for that code through
     * onLocalDataReceived. The event codes (such as 6009, 5004, 6008, 10101) share the same map as
     * packet action codes.
     */
    public void notifyDataReceiveListener(int action, Object object) {
        try {
            synchronized (actionListeners) {
                if (actionListeners.containsKey(action)) {
                    ArrayList<PacketListener> listeners = actionListeners.get(action);
                    for (PacketListener listener : listeners) {
                        listener.onLocalDataReceived(action, object);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Registers a listener for each given code. The same object already in a list is removed
     * first, so it appears once and moves to the end of the delivery order.
     */
    public void addActionReceiveListener(int[] actions, PacketListener listener) {
        synchronized (actionListeners) {
            for (int action : actions) {
                if (!actionListeners.containsKey(action)) {
                    actionListeners.put(action, new ArrayList<PacketListener>());
                }
                ArrayList<PacketListener> list = actionListeners.get(action);
                for (PacketListener pl : list) {
                    // Matching uses identity hash codes, not equals, so two distinct but equal
                    // listener objects can both be registered.
                    if (System.identityHashCode(pl) == System.identityHashCode(listener)) {
                        list.remove(pl);
                        break;
                    }
                }
                actionListeners.get(action).add(listener);
            }
        }
    }

    /**
     * Removes the listener from each given code with List.remove, which uses equals and drops only
     * the first match; an emptied list stays in the map.
     */
    public void removeActionReceiveListener(int[] actions, PacketListener listener) {
        synchronized (actionListeners) {
            for (int action : actions) {
                if (actionListeners.containsKey(action)) {
                    ArrayList<PacketListener> db = actionListeners.get(action);
                    db.remove(listener);
                }
            }
        }
    }

    /**
     * Adds codes to the live channel set used by redirectPendingPackets; repeated codes collapse
     * in the set.
     */
    public void addLiveChannelServerAction(int[] actions) {
        if (liveChannelActions != null) {
            for (int i : actions) {
                liveChannelActions.add(new Integer(i));
            }
        }
    }

    /**
     * Adds codes to the market set used when action 4000 reports a new port.
     */
    public void addMarketServerAction(int[] actions) {
        if (marketActions != null) {
            for (int i : actions) {
                marketActions.add(new Integer(i));
            }
        }
    }

    /**
     * Adds codes to the job set used when action 4500 reports a new port.
     */
    public void addJobServerAction(int[] actions) {
        if (jobActions != null) {
            for (int i : actions) {
                jobActions.add(new Integer(i));
            }
        }
    }

    /**
     * Returns the live set itself, not a copy, so changes through it affect later redirects.
     */
    public HashSet<Integer> getLiveChannelServerAction() {
        return liveChannelActions;
    }

    /**
     * Returns the market set itself, not a copy.
     */
    public HashSet<Integer> getMarketServerAction() {
        return marketActions;
    }

    /**
     * Returns the job set itself, not a copy.
     */
    public HashSet<Integer> getJobServerAction() {
        return jobActions;
    }

    /**
     * The first call constructs the processor and starts its thread; later calls return the same
     * instance without starting it again.
     */
    public static PacketQueueProcessor getInstance() {
        if (instance == null) {
            instance = new PacketQueueProcessor();
            instance.start();
        }
        return instance;
    }

    /**
     * Due when more than 10000 ms have passed since the last recorded check. Example: a check at
     * t=0 is not due again at exactly t=10000 ms, but is due at t=10001 ms.
     */
    private boolean isLoginCheckDue() {
        long due_time = 10000;
        return ((System.currentTimeMillis() - lastLoginCheckTime) > due_time);
    }

    /**
     * Looks up login server details for a user over HTTP and fills the given details. It returns
     * false at once when fetchServerUrlWorksSuccess returns a non-empty string. Any error,
     * including the 404 exception from parseLoginResponse, is logged and also returns false.
     */
    protected static boolean makeLoginHTTPRequest(String callingTag, String ringID, AuthResponseParser.DownloadDetails details) {
        boolean success = false;

        if (ServerUrls.fetchServerUrlWorksSuccess(callingTag).length() > 0) {
            return success;
        }
        String urlString = ServerUrls.getBaseUrl() + "comports";

        try {
            // Posts fixed form values with the given uid to the base URL plus "comports".
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("lt", "1");
            postDataParams.put("ringID", ringID);
            postDataParams.put("pf", "2");
            postDataParams.put("v", "256");
            postDataParams.put("apt", "8");

            String responseString = HttpParser.sendHTTPPostRequestToServer(urlString, postDataParams);
            ShareHelper.debugLog(callingTag, responseString);
            // The details object is filled even when the result is false, because
            // parseLoginResponse reads the mandatory-download fields before checking success.
            success = parseLoginResponse(responseString, details);
        } catch (Exception e) {
            ShareHelper.printStackTrace(callingTag, e);
        }
        return success;
    }

    /**
     * Parses the login server reply. Mandatory-download details are filled for every reply. A
     * success stores the optional uid and the auth server address and port. A failure with rc 404
     * resets the base RAC and throws. Any other failure returns false, but a failure without rc
     * throws on getInt.
     */
    private static boolean parseLoginResponse(String responseString, AuthResponseParser.DownloadDetails details) throws Exception {
        JSONObject json = new JSONObject(responseString);
        boolean success = json.getBoolean("success");
        AuthResponseParser.parseAndGetDownloadMandatoryDetails(details, json);
        if (success) {
            // set the urls
            if (json.has("ringID")) {
                // The uid arrives as a string and is stored as a long, so a non-numeric value
                // throws before the auth server address is stored.
                long ringID = Long.parseLong(json.getString("ringID"));
                PrefsManager.putLong("pref_u_r_id", ringID);
            }
            PrefsManager.putString("authServerIP", json.getString("authServerIP"));
            PrefsManager.putInt("comPort", json.getInt("comPort"));
        } else if (json.getInt("rc") == 404) {
            // request for base rac
            ServerUrls.resetBaseRAC();
            throw new Exception("Constant version mismatch. Need to fetch BaseRAC from DataPacketQueueProcessor");
        }
        return success;

    }

    /**
     * Clears the device token sent flag, so action 205 must confirm it again after this login,
     * then sends the login with the given reason code.
     */
    private void requestLogin(int loginReason) {
        // 1. send login request to server
        PrefsManager.putBoolean("pref_dvc_tkn_snt_stts", false);
        String packetId = RequestSender.sendLoginRequest(loginReason);
        // 2. remember it so that only our response is handled
        pendingLoginRequests.add(packetId);
    }

    /**
     * Acts only on action-20 replies whose client packet id was recorded by requestLogin, so a
     * reply meant for another login flow is only logged.
     */
    private void handleLoginResponse(int action, JSONObject data, String clientPacketId) throws JSONException {

        if (pendingLoginRequests.contains(clientPacketId)) {
            boolean isEligibleForLogin = true;
            if (data.optBoolean(ApiKeys.downloadMandatory, false)) {
                String message = data.optString("mg", "");
                boolean anyActivityOfAppInScreen = App.isAnyActivityOfAppInScreen();
                boolean isLogged = UserHelper.isLoogedIn(App.getContext());
                // With a mandatory download pending, login still proceeds when an app screen is
                // showing or the user is logged out. Only a logged-in user with nothing on screen
                // gets the update notification instead, and login is skipped.
                if (anyActivityOfAppInScreen || !isLogged) {
                    isEligibleForLogin = true;
                } else {
                    String title = App.getContext().getResources().getString(R.string.newVersionAvailable, App.getContext().getResources().getString(R.string.app_name));
                    if (TextUtils.isEmpty(message)) {
                        message = App.getContext().getResources().getString(R.string.downloadMandatoryText);
                    }
                    showAuthNotification(title, message);
                    isEligibleForLogin = false;
                }
            }
            if (isEligibleForLogin) {

                // A successful reply stores the session, fetches the push token and asks for the
                // user's settings, which come back as action 28. rc 24, 79 or 49 shows the
                // attention notification, and any other failure does nothing.
                if (data.getBoolean(ApiKeys.success)) {
                    // login success response
                    handleSignInResponse(TAG, data);
                    FcmTokenHelper.getFCMToken();
                    RequestSender.sendFetchMySettingsRequest(TAG, UserHelper.getInstance(App.getContext()).getUserIdentity());
                } else if (data.has("rc")) {
                    int rc = data.getInt("rc");
                    if (rc == 24
                            || rc == 79
                            || rc == 49) {
                        showAuthAttentionNotification();
                    }
                }
            }

            // The id is removed whatever the outcome, so a second reply with the same id is
            // ignored.
            pendingLoginRequests.remove(clientPacketId);
        } else {
            ShareHelper.errorLog(TAG, ":" + action + " not our response ");
        }
    }

    /**
     * On success, builds the user's profile from the reply, stores session and server details,
     * registers with the market, job and live channel servers, and hands the profile to
     * UserHelper.handleLogin. A sign-in event is always sent, on failure too.
     */
    private void handleSignInResponse(String callingTag, JSONObject data) throws JSONException {

        String userId = "";
        String name = "";
        boolean isSuccessfull = data.getBoolean(ApiKeys.success);

        ProfileWithDialingCode profile = new ProfileWithDialingCode();

        if (isSuccessfull) {
            PrefsManager.putString("sessionid", data.getString(ApiKeys.sessionId));
            PrefsManager.putBoolean("pref_is_loggedin", true);
            PrefsManager.putBoolean("issessionexpire", false);
            userId = data.getString(ApiKeys.uniqueUserId);
            profile.setUserIdentity(userId);
            profile.setEmail(data.optString("el", ""));
            if (data.has(ApiKeys.mobile)) {
                profile.setMobilePhone(data.getString(ApiKeys.mobile));
            } else {
                profile.setMobilePhone("");
            }
            name = data.getString(ApiKeys.firstName);
            profile.setFirstName(name);

            if (data.has(ApiKeys.country)) {
                profile.setCountry(data.getString(ApiKeys.country));
            }
            if (data.has("am")) {
                profile.setAboutMe(data.getString("am"));
            }
            if (data.has("cc")) {
                profile.setCurrentCity(data.getString("cc"));
            }
            if (data.has("hc")) {
                profile.setHomeCity(data.getString("hc"));
            }
            if (data.has("mDay")) {
                profile.setMarriageDay(data.getLong("mDay"));
            }

            if (data.has(ApiKeys.wallImage)) {
                profile.setWhatisInYourMind(data.getString(ApiKeys.wallImage));
            }
            if (data.has(ApiKeys.mobileDeviceCode)) {
                profile.setMobilePhoneDialingCode(data.getString(ApiKeys.mobileDeviceCode));
                profile.setMobileDialingCode(data.getString(ApiKeys.mobileDeviceCode));
            }
            // The combined number is the dialing code followed by the phone number, and it is
            // passed with the verification flag to the wallet OTP handling.
            String mobile = profile.getMobileDialingCode() + profile.getMobilePhone();
            int isMobileNumVarify = data.optInt("imnv", 0);
            boolean isMobNumVerified = isMobileNumVarify == 1;

            WalletUtils.manageOTP(isMobNumVerified, mobile, profile.getUserIdentity());
            if (data.has(ApiKeys.birthday)) {
                profile.setBirthday(data.getString(ApiKeys.birthday));
            }
            if (data.has(ApiKeys.reaction)) {
                profile.setRingEmail(data.getString(ApiKeys.reaction));
            } else {
                profile.setRingEmail("");
            }
            // Privacy codes are stored by position: 0 email, 1 mobile, 2 birthday, 3 photo, 4
            // cover image. Extra entries are ignored.
            if (data.has("pvc")) {
                JSONArray array = data.getJSONArray("pvc");
                for (int i = 0; i < array.length(); i++) {
                    int code = array.getInt(i);
                    if (i == 0) {
                        PrefsManager.putInt("shareemial", code);
                    } else if (i == 1) {
                        PrefsManager.putInt("sharemobile", code);
                    } else if (i == 3) {
                        PrefsManager.putInt("sharephoto", code);
                    } else if (i == 2) {
                        PrefsManager.putInt("sharebirthday", code);
                    } else if (i == 4) {
                        PrefsManager.putInt("sharecoverimage", code);
                    }
                }
            }
            if (data.has(ApiKeys.profileImage)) {
                String profileImagePath = data.getString(ApiKeys.profileImage);
                if (profileImagePath.length() > 1) {
                    profile.setHasImage(true);
                    profile.setImagePath(profileImagePath);
                } else {
                    profile.setHasImage(false);
                }
            } else {
                profile.setHasImage(false);
            }
            if (data.has("prImId")) {
                profile.setProfileImageId(data.getString("prImId"));
            }
            if (data.has("cImId")) {
                profile.setCoverImageId(data.getString("cImId"));
            }
            if (data.has(ApiKeys.blockedAmount)) {
                profile.setBalance(data.getLong(ApiKeys.blockedAmount));
            }
            if (data.has(ApiKeys.coverImageX)) {
                profile.setStartX(data.getInt(ApiKeys.coverImageX));
            }

            if (data.has(ApiKeys.coverImageY)) {
                profile.setStartY(data.getInt(ApiKeys.coverImageY));
            }

            profile.setUserTableId(data.getLong("utId"));

            if (data.has(ApiKeys.blockedAmount)) {
                // Integer division by 1000 drops the remainder. For example, 25500 gives 25, which
                // is also stored as the "balance" preference further down.
                SettingsState.syncCounterD = data.getInt(ApiKeys.blockedAmount) / 1000;
            }

            // store the market, job and live channel server addresses and register with them
            try {
                // Keys "12", "13" and "14" store the market, job and live channel addresses. The
                // registration packet is sent whenever the key exists, even if its value is not an
                // object and no address was stored. Errors here are logged, and sign-in continues.
                if (data.has(ApiKeys.serverMap)) {
                    JSONObject keyPServer = data.optJSONObject(ApiKeys.serverMap);
                    if (keyPServer != null) {
                        if (keyPServer.has("12")) {
                            JSONObject marketServer = keyPServer.optJSONObject("12");
                            if (marketServer != null) {
                                PrefsManager.putString("marketServerIP", marketServer.optString(ApiKeys.serverIp));
                                PrefsManager.putInt("marketRegPort", marketServer.optInt(ApiKeys.serverPort));
                            }
                            MarketplacePackets.sendMarketServerRegPacket(callingTag, profile.getUserTableId(), profile.getUserIdentity());
                        }
                        if (keyPServer.has("13")) {
                            JSONObject jobServer = keyPServer.optJSONObject("13");
                            if (jobServer != null) {
                                PrefsManager.putString("jobServerIP", jobServer.optString(ApiKeys.serverIp));
                                PrefsManager.putInt("jobRegPort", jobServer.optInt(ApiKeys.serverPort));
                            }
                            JobRequests.sendJobServerRegPacket(callingTag, profile.getUserTableId(), profile.getUserIdentity());
                        }
                        if (keyPServer.has("14")) {
                            JSONObject channelServer = keyPServer.optJSONObject("14");
                            if (channelServer != null) {
                                PrefsManager.putString("liveChannelServerIP", channelServer.optString(ApiKeys.serverIp));
                                PrefsManager.putInt("liveChannelRegPort", channelServer.optInt(ApiKeys.serverPort));
                            }
                            LiveStreamRequests.sendLiveServerRegPacket(callingTag, profile.getUserTableId(), profile.getUserIdentity());
                        }
                    }
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(callingTag, e);
            }

            // set offline chat ip port
            String offileIp = data.optString(ApiKeys.oldIp);
            int offlinePort = data.optInt(ApiKeys.oldPort);
            PrefsManager.putString("offline_im_ip", offileIp);
            PrefsManager.putInt("offline_im_port", offlinePort);

            PrefsManager.putString("username", profile.getUserIdentity());
            PrefsManager.putString("prefRingID", profile.getUserIdentity());

            PrefsManager.putInt("prefImnv", data.optInt("imnv", 0));

            if (data.has(ApiKeys.lot)) {
                PrefsManager.putLong("prefLastOnlineTime_new", data.getLong(ApiKeys.lot));
            } else {
                PrefsManager.putLong("prefLastOnlineTime_new", 0L);
            }


            ArrayList<Profile> myPageList = null;

            if (data.has("svc")) {
                myPageList = UserDataParser.getPageProfileListFromJson(data.getJSONObject("svc"));
            }
            // save user permissions
            UserDataParser.parseAndSaveUserPermission(callingTag, 20, data);

            // The first page in svc becomes the current profile; with no pages, the current
            // profile passed to handleLogin is null.
            Profile currentProfile = (myPageList != null && myPageList.size() > 0) ? myPageList.get(0) : null;
            UserHelper.handleLogin(App.getContext(), profile, currentProfile, myPageList);

            SettingsState.isPaused = false;

            // The group registry is replaced with an empty one, so group data cached before this
            // login is dropped.
            SettingsState.groupHolder = new GroupRegistry();

            PrefsManager.putInt("balance", SettingsState.syncCounterD);

            PrefsManager.putBoolean("autologin", true);
            if (data.has("wle")) {
                PrefsManager.putInt("prefWeblgn", data.getInt("wle"));
            }
            if (data.has("ple")) {
                PrefsManager.putInt("prefDsklgn", data.getInt("ple"));
            }
            if (data.has("cfs")) {
                PrefsManager.putInt("prefcfs", data.getInt("cfs"));
            }
            if (data.has("pns")) {
                PrefsManager.putInt("prefpns", data.getInt("pns"));
            }
            if (data.has("cls")) {
                PrefsManager.putInt("prefcls", data.getInt("cls"));
            }
            if (data.has("mood")) {
                PrefsManager.putInt("prefMoodInt", data.getInt("mood"));
            }

            // The chat session is updated last, after the session id, profile and offline address
            // are stored.
            ChatManager.getInstance().updateSession();
        }
        String rc = "";
        if (data.has("rc")) {
            // rc is sent as a string, or "" when absent; the user id and name stay "" for a failed
            // sign-in.
            rc = "" + data.optInt("rc");
        }

        FirebaseAnalyticsHelper.getInstance().sendSignInEvent(userId, name, 0, rc, isSuccessfull);
    }

    /**
     * Does nothing when the user is logged out. With an app screen visible, listeners of 10101 get
     * the message; otherwise the new-version notification is shown.
     */
    private void handleSessionInvalid(int action, String message) {
        boolean anyActivityOfAppInScreen = App.isAnyActivityOfAppInScreen();
        boolean isLogged = UserHelper.isLoogedIn(App.getContext());
        if (isLogged) {
            if (anyActivityOfAppInScreen) {
                notifyDataReceiveListener(10101, message);
            } else {
                String title = App.getContext().getResources().getString(R.string.newVersionAvailable, App.getContext().getResources().getString(R.string.app_name));
                showAuthNotification(title, message);
            }
        }
    }

    /**
     * Stops communication from being kept up, drops queued outgoing messages and cancels this
     * app's notifications, then shows the authentication notification. An error cancelling
     * notifications is ignored so the new notification is still shown.
     */
    private void showAuthNotification(String title, String message) {
        try {
            ServerUrls.setDontHaltCommunication(false);
            CommunicationProvider.getCommunicationProvider().clearSendingMesageListOnly();
            try {
                NotificationManager nMgr = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
            } catch (Exception e) {
                // ignore error
            }
            AuthenticationNotifier.createAuthenticationNotification(title, message);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }


    /**
     * Shows the generic authentication notice only when no app screen is visible; otherwise it
     * does nothing.
     */
    private void showAuthAttentionNotification() {
        boolean anyActivityOfAppInScreen = App.isAnyActivityOfAppInScreen();
        if (!anyActivityOfAppInScreen) {
            String title = App.getContext().getResources().getString(R.string.app_name);
            String message = App.getContext().getResources().getString(R.string.authentication_need_attention, App.getContext().getResources().getString(R.string.app_name));
            showAuthNotification(title, message);
        }
    }
}
