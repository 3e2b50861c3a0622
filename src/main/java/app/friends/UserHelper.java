/*
 * Holds the signed-in account's profile data and an in-memory cache of friend profiles, backed by
 * the preference store and the friends database. One shared instance from getInstance loads the
 * friends of the stored user identity into a list and two maps, one keyed by user table id and one
 * by user identity. Each method that changes a friend writes the database first and then updates
 * all three structures together. A dirty flag tells FriendListProcessor to regenerate its friend
 * list on the next read. handleLogin decides whether local data must be wiped, then fills the
 * "owner" preference keys and the plain user keys from different profiles depending on app type.
 */
package app.friends;

import android.annotation.SuppressLint;
import android.content.Context;

import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.chat.database.ChatDatabase;
import app.sticker.StickerCounterPrefs;
import app.sticker.database.StickerImageDatabase;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.PreferenceHelper;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.FileObjectStore;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.billing.GoogleWalletPurchaseQueue;
import com.lantazo.wallet.billing.SSLPurchaseQueue;
import com.lantazo.wallet.payment.shurjopay.ShurjoPayPurchaseHelper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The friend maps use boxed Long and String keys, so the lint advice to use sparse arrays is
 * silenced for the class.
 */
@SuppressLint("UseSparseArrays")
public class UserHelper {

	/**
	 * Used for every PreferenceStore lookup; it is the context given to the first getInstance
	 * call, and later calls reuse it.
	 */
	private Context context;
	private static UserHelper instance;

	/**
	 * The list and both maps hold the same Profile objects, so a profile updated through one
	 * structure is seen through the others; the mutating methods below keep all three in step.
	 */
	private ArrayList<Profile> friendList = null;
	private ConcurrentHashMap<Long, Profile> friendUtidMap = null;
	private ConcurrentHashMap<String, Profile> friendUidMap = null;
	private FriendsDatabaseFacade fnfDatabaseHandler = null;

	/**
	 * These two objects are reused: getUserProfile and getOwnerProfile refill them from
	 * preferences on every call and hand out the same instance each time.
	 */
	private Profile userProfile = null;
	private Profile ownerProfile = null;

	/**
	 * Starts true so the first read builds the friend list; any friend change sets it, and it is
	 * cleared under the processor lock just before regeneration.
	 */
	private volatile boolean friendListDirty = true;
	private FriendListProcessor friendListHelper = null;

	private BlockListCache blockListHelper = null;

	private GoogleWalletPurchaseQueue googleWalletPurchaseHelper = null;
	private SSLPurchaseQueue sslPurchaseHelper = null;
	private ShurjoPayPurchaseHelper shurjoPayPurchaseHelper = null;
	private PageHelper pageHelper = null;

	private UserHelper(Context ctx) {
		context = ctx;

		userProfile = new Profile();
		ownerProfile = new Profile();
		friendList = new ArrayList<Profile>();
		friendUidMap = new ConcurrentHashMap<String, Profile>();
		friendUtidMap = new ConcurrentHashMap<Long, Profile>();

		fnfDatabaseHandler = new FriendsDatabaseFacade(ctx);
		friendListDirty = true;
		friendListHelper = new FriendListProcessor();
		// Loads friends for whatever identity is already stored; with no stored identity this
		// returns at once and the cache stays empty.
		forceReloadContactList();
	}

	/**
	 * Failures are only logged, so a failed suggestion delete cannot abort
	 * addOrUpdateFriendProfile after the friend has already been written.
	 */
	private void removeFriendSuggestion(long userTableId) {
		try {
			getFnFDatabaseHandler().removeDetailsFromSuggestionList(userTableId, getUserIdentity());
		} catch (Exception e) {
			ShareHelper.printStackTrace("UserHelper", e);
		}
	}

	/**
	 * Lazy singleton; handleLogin sets instance to null so the next call here builds a fresh
	 * helper.
	 */
	public static UserHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new UserHelper(ctx);
		}
		return instance;
	}

	public static void handleLogin(Context ctx, Profile userProfile, Profile ownerProfile, ArrayList<Profile> list) {
		// 0 means no owner table id has been stored yet.
		long prevoiusUserTableId = PreferenceStore.getInstance(ctx).getLong("pref_ownr_utId", 0);
		ShareHelper.debugLog("UserHelper", "handleLogin " + prevoiusUserTableId + " " + userProfile.getUserTableId() + ":userProfile" + userProfile.getUserIdentity());
		// Data is kept only when a previous id exists and matches: stored 42 and new 42 keeps it;
		// stored 0, or stored 42 and new 7, wipes it.
		if (!(prevoiusUserTableId != 0 && userProfile.getUserTableId() == prevoiusUserTableId)) {
			ShareHelper.debugLog("UserHelper", "handleLogin 2");
			// a different user logged in: wipe all locally stored data
			PreferenceStore.getInstance(ctx).removeAllData();
			PreferenceHelper.removeAllData(ctx);
			new FriendsDatabaseFacade(ctx).clearAllTables();
			ChatDatabase.getChatSmsDatabaseInstance().clearAllTables();
			StickerCounterPrefs.getInstance().removePref();
			ChatUtils.removeAllChatCounterPref();
			NetworkUsageCounter.removeSharedPref();
			StickerImageDatabase.getStickerImageDatabase().deleteAllTable();
			ChatUtils.resetChatPreference();
			FileObjectStore.deleteProperFileObjects(ctx);
			// Dropping the instance means the next getInstance builds new maps, page helper and
			// block list cache instead of keeping the previous account's cached friends.
			instance = null;

			// The owner keys always receive the userProfile argument; the branch below decides
			// which profile goes into the plain user keys.
			getInstance(ctx).saveOwnerProfile(userProfile);
			// With no ownerProfile the same profile fills both key sets and the page list is not
			// saved.
			if (ownerProfile == null) {
				getInstance(ctx).saveUserProfile(userProfile);
			} else {
				getInstance(ctx).savePageList(list);

				// In the default app type the plain keys take ownerProfile; when any of the three
				// AppUtils type checks is true they take userProfile.
				if (!(AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeVendor() || AppUtils.isAppTypeAgent())) {
					getInstance(ctx).saveUserProfile(ownerProfile);
				} else {
					getInstance(ctx).saveUserProfile(userProfile);
				}
			}
			ShareHelper.debugLog("UserHelper", "handleLogin 2 no problem");
		} else {
			ShareHelper.debugLog("UserHelper", "handleLogin 1");
			// Same account as before: nothing is wiped and the same save steps run on the existing
			// instance.
			getInstance(ctx).saveOwnerProfile(userProfile);
			if (ownerProfile == null) {
				getInstance(ctx).saveUserProfile(userProfile);
			} else {
				getInstance(ctx).savePageList(list);

				if (!(AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeVendor() || AppUtils.isAppTypeAgent())) {
					getInstance(ctx).saveUserProfile(ownerProfile);
				} else {
					getInstance(ctx).saveUserProfile(userProfile);
				}
			}
		}
	}

	public static boolean isLoogedIn(Context ctx) {
		// All three must hold: the server login flag, a session id of at least one character, and
		// a stored owner identity.
		return (ServerUrls.isLoggedin() && ServerUrls.getSessionId().length() >= 1 && PreferenceStore.getInstance(ctx).getString("pref_ownr_uId", "").length() != 0);
	}

	public static boolean resetSettingsIfLoggedin(Context ctx) {
		try {
			boolean loggedIn = ServerUrls.isLoggedin();
			if (loggedIn) {
				// Called only to build the helper and load friends; the return value is the server
				// flag, or false if anything throws.
				getInstance(ctx);
			}
			return loggedIn;
		} catch (Exception e) {
			ShareHelper.printStackTrace("UserHelper", e);
		}
		return false;
	}

	public int addFriendToFavorite(String fuId) {
		// The flag is set and listeners are notified before the database write; the returned int
		// is whatever the database call returns.
		friendListDirty = true;
		PacketQueueProcessor.getInstance().notifyDataReceiveListener(5002, null);
		return fnfDatabaseHandler.addFriendToFavorite(getUserIdentity(), fuId);

	}

	public void addOrUpdateFriendProfile(Profile uProfile) {
		// A missing added time (0 or negative) takes the update time, e.g. added 0 with update
		// 1500 becomes 1500.
		if (uProfile.getContactAddedTime() < 1) {
			uProfile.setContactAddedTime(uProfile.getUpdateTime());
		}
		getFnFDatabaseHandler().addFriendProfile(uProfile, getUserIdentity());
		Profile rProfile;
		// An already cached profile is updated in place so references held elsewhere see the new
		// data.
		if (friendUtidMap.containsKey(uProfile.getUserTableId())) {
			rProfile = friendUtidMap.get(uProfile.getUserTableId());
			// When the identity changed, the identity map is re-keyed around the update: cached
			// under "a" and updated to "b", only key "b" remains.
			if (!rProfile.getUserIdentity().equals(uProfile.getUserIdentity())) {
				friendUidMap.remove(rProfile.getUserIdentity());
				rProfile.UpdateProfileData(uProfile);
				friendUidMap.put(rProfile.getUserIdentity(), rProfile);
			} else {
				rProfile.UpdateProfileData(uProfile);
			}
			// In both branches the contact is cleared from the block list and from friend
			// suggestions.
			getBlockListHelper().removeFromBlockListWithCheck(rProfile, getUserTableId());
			removeFriendSuggestion(rProfile.getUserTableId());
		} else {
			// A new contact is cached as the very object passed in, not a copy.
			friendList.add(uProfile);
			friendUidMap.put(uProfile.getUserIdentity(), uProfile);
			friendUtidMap.put(uProfile.getUserTableId(), uProfile);
			getBlockListHelper().removeFromBlockListWithCheck(uProfile, getUserTableId());
			removeFriendSuggestion(uProfile.getUserTableId());

		}
		friendListDirty = true;

	}

	public boolean changeFriendAccessProperties(int accessFlag, int value,
			long userTableId) {
		// The option name is passed to the database to select what to change; false is returned
		// for an uncached friend or any other flag, and nothing is written then.
		String options = "";
		if (hasProfile(userTableId)) {
			// 8 = feed, 6 = call, 7 = chat
			if (accessFlag == 8) {
				// The cached profile is updated before the database, so it changes even if the
				// database call then reports failure.
				getFriendProfile(userTableId).setFeedAccess(value);
				options = "fda";

			} else if (accessFlag == 6) {
				getFriendProfile(userTableId).setCallAccess(value);

				options = "cla";
			} else if (accessFlag == 7) {
				getFriendProfile(userTableId).setChatAccess(value);

				options = "chta";
			} else {
				return false;
			}
			return getFnFDatabaseHandler()
					.changeFriendAccessProperties(getUserIdentity(), options,
							value, userTableId);

		}
		return false;
	}

	public int deleteFriendFromFavorite(String fuId) {
		friendListDirty = true;
		PacketQueueProcessor.getInstance().notifyDataReceiveListener(5002, null);
		// Same steps as addFriendToFavorite, with the database delete instead.
		return fnfDatabaseHandler.deleteFriendFromFavorite(getUserIdentity(), fuId);
	}

	public void deleteFriendProfileWithUtid(long userTableId) {

		// The database delete runs even when the friend is not cached; the cache is touched only
		// when a profile is found.
		getFnFDatabaseHandler().deleteFriendWithUserTableId(userTableId, getUserIdentity());
		Profile profile = friendUtidMap.get(userTableId);
		if (profile != null) {
			friendList.remove(profile);
			friendUtidMap.remove(userTableId);
			friendUidMap.remove(profile.getUserIdentity());
		}
		friendListDirty = true;
	}

	public void forceReloadContactList() {
		String ui_d = getUserIdentity();
		// Without a stored identity the existing cache is left unchanged.
		if (ui_d == null || ui_d.trim().length() == 0) {
			return;
		}
		// The list is replaced, not cleared, so callers holding the old list from getFriendlist
		// keep the old contents.
		friendList = getFnFDatabaseHandler().getFriendsLocalDBList(getUserIdentity());
		friendUtidMap.clear();
		friendUidMap.clear();
		// If two rows share a key, the later one wins in that map while the list keeps both.
		for (Profile profile : friendList) {
			friendUtidMap.put(profile.getUserTableId(), profile);
			friendUidMap.put(profile.getUserIdentity(), profile);
		}
	}

	public BlockListCache getBlockListHelper() {
		if (blockListHelper == null) {
			// The table id is read once, when the cache is first built, and stays fixed for this
			// helper.
			blockListHelper = new BlockListCache(fnfDatabaseHandler, getUserTableId());
		}
		return blockListHelper;
	}

	protected FriendsDatabaseFacade getFnFDatabaseHandler() {
		if (fnfDatabaseHandler == null) {
			fnfDatabaseHandler = new FriendsDatabaseFacade(context);
		}
		return fnfDatabaseHandler;
	}

	public FriendListProcessor getFriendListHelper() {
		// The flag is cleared before generating, so a change made during generation sets it again
		// and causes another run on the next call.
		synchronized (friendListHelper) {
			if (friendListDirty) {
				friendListDirty = false;
				friendListHelper.generateFriendList(context);
			}
			// getCopy is taken inside the lock, so it never sees a half-finished generation.
			return friendListHelper.getCopy();
		}
	}

	public Profile getFriendProfile(String uidentity) {
		return friendUidMap.get(uidentity);

	}

	/**
	 * These three getters return the live cache structures, so changes made by callers alter the
	 * cache itself.
	 */
	public ConcurrentHashMap<String, Profile> getFriendUidMap() {
		return friendUidMap;
	}

	public ConcurrentHashMap<Long, Profile> getFriendUtidMap() {
		return friendUtidMap;
	}

	public ArrayList<Profile> getFriendlist() {
		return friendList;
	}

	public GoogleWalletPurchaseQueue getGoogleWalletPurchaseHelper() {
		if (googleWalletPurchaseHelper == null) {
			googleWalletPurchaseHelper = new GoogleWalletPurchaseQueue();
		}
		return googleWalletPurchaseHelper;
	}

	public int getIncomingFriendListSize() {
		int incomingFriendSize = 0;
		// Statuses 2 and 3 are counted: statuses 1, 2, 3 and 3 give 3.
		for (Profile profile : friendList) {
			if (profile.getFriendShipStatus() == 2 || profile.getFriendShipStatus() == 3)
				incomingFriendSize++;

		}
		return incomingFriendSize;
	}

	public Profile getMyProfileOrPageProfile(long iUserTableId) {
		Profile profile = null;
		// Own table id is checked before pages; any other id gives null.
		if (iUserTableId == getUserTableId()) {
			profile = getUserProfile();
		} else if (getPageHelper().isMyPage(iUserTableId)) {
			profile = getPageHelper().getPageProfile(iUserTableId);
		}
		return profile;
	}

	public String getOwnerFullName() {
		// Falls back to the plain user full name when no owner name is stored.
		return PreferenceStore.getInstance(context).getString("pref_ownr_fn_ownr", getUserFullName());
	}

	public Profile getOwnerProfile() {
		// Email and phone come from the same keys getUserProfile reads, so both profiles always
		// show the same values there.
		ownerProfile.setUserIdentity(PreferenceStore.getInstance(context).getString("pref_ownr_uId", ""));
		ownerProfile.setUserTableId(PreferenceStore.getInstance(context).getLong("pref_ownr_utId", 0));
		ownerProfile.setFirstName(PreferenceStore.getInstance(context).getString("pref_ownr_fn_ownr", ""));
		ownerProfile.setEmail(PreferenceStore.getInstance(context).getString("pref_el", ""));
		ownerProfile.setMobilePhone(PreferenceStore.getInstance(context).getString("pref_mbl76", ""));
		ownerProfile.setMobileDialingCode(PreferenceStore.getInstance(context).getString("pref_mblDc76", ""));
		ownerProfile.setProfileImageId(PreferenceStore.getInstance(context).getString("pref_ownr_profileImageId", null));
		ownerProfile.setImagePath(PreferenceStore.getInstance(context).getString("pref_ownr_prIm", ""));
		ownerProfile.setUpdateTime(PreferenceStore.getInstance(context).getLong("pref_ownr_ut", 0));
		ownerProfile.setCoverImagePath(PreferenceStore.getInstance(context).getString("pref_ownr_cIm", ""));
		ownerProfile.setProfileType(PreferenceStore.getInstance(context).getInt("pref_ownr_pType", 1));
		return ownerProfile;
	}

	public String getOwnerUserIdentity() {
		// Each owner getter falls back to the matching plain user value when the owner key is
		// absent.
		return PreferenceStore.getInstance(context).getString("pref_ownr_uId", getUserIdentity());
	}

	public long getOwnerUserTableId() {
		return PreferenceStore.getInstance(context).getLong("pref_ownr_utId", getUserTableId());
	}

	public PageHelper getPageHelper() {
		if (pageHelper == null) {
			pageHelper = new PageHelper(this);
		}
		return pageHelper;
	}

	public ShurjoPayPurchaseHelper getShurjoPayPurchaseHelper() {
		if (shurjoPayPurchaseHelper == null) {
			shurjoPayPurchaseHelper = new ShurjoPayPurchaseHelper();
		}
		return shurjoPayPurchaseHelper;
	}

	public SSLPurchaseQueue getSslPurchaseHelper() {
		if (sslPurchaseHelper == null) {
			sslPurchaseHelper = new SSLPurchaseQueue();
		}
		return sslPurchaseHelper;
	}

	public String getUidFromUtid(long fuTId) {
		Profile profile = getFriendProfile(fuTId);
		// Gives an empty string, not null, for an id that is not cached.
		return profile == null ? "" : profile.getUserIdentity();
	}

	public String getUserFullName() {
		return PreferenceStore.getInstance(context).getString("pref_fn", "");
	}

	public Profile getFriendProfile(long userTableId) {
		return friendUtidMap.get(userTableId);
	}

	public String getUserIdentity() {
		return PreferenceStore.getInstance(context).getString("pref_uId", "");
	}

	/**
	 * Refills and returns the same shared object on every call, under this helper's lock: hold it
	 * while changing and storing that object (PacketQueueProcessor's 63), or a call between undoes the change.
	 */
	public synchronized Profile getUserProfile() {
		userProfile.setUserIdentity(PreferenceStore.getInstance(context).getString("pref_uId", ""));
		userProfile.setUserTableId(PreferenceStore.getInstance(context).getLong("pref_utId", 0));
		userProfile.setFirstName(PreferenceStore.getInstance(context).getString("pref_fn", ""));
		userProfile.setEmail(PreferenceStore.getInstance(context).getString("pref_el", ""));
		userProfile.setMobilePhone(PreferenceStore.getInstance(context).getString("pref_mbl76", ""));
		userProfile.setMobileDialingCode(PreferenceStore.getInstance(context).getString("pref_mblDc76", ""));
		userProfile.setProfileImageId(PreferenceStore.getInstance(context).getString("pref_profileImageId", null));
		userProfile.setImagePath(PreferenceStore.getInstance(context).getString("pref_prIm", ""));
		userProfile.setUpdateTime(PreferenceStore.getInstance(context).getLong("pref_ut", 0));
		userProfile.setCoverImagePath(PreferenceStore.getInstance(context).getString("pref_cIm", ""));
		userProfile.setProfileType(PreferenceStore.getInstance(context).getInt("pref_pType", 1));
		return userProfile;
	}

	public int getUserProfileType() {
		return PreferenceStore.getInstance(context).getInt("pref_pType", 1);
	}

	public long getUserTableId() {
		return PreferenceStore.getInstance(context).getLong("pref_utId", 0);
	}

	public long getUserTableIdWithChannelCreationCheck() {
		// When any of the three AppUtils type checks is true the table id is returned as is.
		if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeVendor() || AppUtils.isAppTypeAgent()) {
			return getUserTableId();
		} else {
			// In the default type, acting as the owner gives 0: user 42 and owner 42 return 0,
			// while user 99 and owner 42 return 99.
			if (getUserTableId() == getOwnerUserTableId()) {
				return 0;
			} else {
				return getUserTableId();
			}
		}
	}

	public boolean hasProfile(long fuTId) {
		return friendUtidMap.containsKey(fuTId);
	}

	public boolean hasProfile(String fuId) {
		return friendUidMap.containsKey(fuId);
	}

	public void incrementFriendChatCounter(long ftId) {
		friendListDirty = true;
		PacketQueueProcessor.getInstance().notifyDataReceiveListener(5002, null);
		// Marks the list dirty and notifies listeners before the counter is stored, like the
		// favorite methods.
		fnfDatabaseHandler.incrementFriendChatCounter(getUserIdentity(), ftId);
	}

	public boolean isFriend(String uId) {
		Profile profile = getFriendProfile(uId);
		// Only status 1 counts here; 2 and 3 are the statuses counted as incoming above.
		if (profile != null && profile.getFriendShipStatus() == 1) {
			return true;
		}
		return false;
	}

	public boolean isFriend(long userTableId) {
		Profile profile = getFriendProfile(userTableId);
		if (profile != null && profile.getFriendShipStatus() == 1) {
			return true;
		}
		return false;
	}

	public boolean isMySelf(int profileType, long userTableId) {

		// Type 0 must match the own table id and type 1 one of the owned pages; any other type
		// gives false.
		return (profileType == 0 && userTableId == getUserTableId()) || (profileType == 1 && getPageHelper().isMyPage(userTableId));

	}

	public boolean isMySelf(String uId) {
		// A null uId throws NullPointerException here.
		if (uId.equals(getUserIdentity())) {
			return true;
		}
		return false;
	}

	public boolean isMySelf(long userTableId) {
		return (userTableId == getUserTableId());
	}

	public boolean isMySelfOrPage(long iUserTableId){
		return (iUserTableId == getUserTableId() || getPageHelper().isMyPage(iUserTableId));
	}
	
	protected void reloadFriendListHelper() {
		// Same regeneration step as getFriendListHelper, for callers that need no copy.
		synchronized (friendListHelper) {
			if (friendListDirty) {
				friendListDirty = false;
				friendListHelper.generateFriendList(context);
			}
		}
	}

	public void saveOwnerProfile(Profile profile) {
		// Writes the owner keys plus the shared email and phone keys; image paths are stored
		// without their prefix.
		PreferenceStore.getInstance(context).setString("pref_ownr_uId", profile.getUserIdentity());
		PreferenceStore.getInstance(context).setLong("pref_ownr_utId", profile.getUserTableId());
		PreferenceStore.getInstance(context).setString("pref_ownr_fn_ownr", profile.getFullName());
		PreferenceStore.getInstance(context).setString("pref_el", profile.getEmail());
		PreferenceStore.getInstance(context).setString("pref_mbl76", profile.getMobilePhone());
		PreferenceStore.getInstance(context).setString("pref_mblDc76", profile.getMobileDialingCode());
		PreferenceStore.getInstance(context).setString("pref_ownr_profileImageId", profile.getProfileImageId());
		PreferenceStore.getInstance(context).setString("pref_ownr_prIm", profile.getImagePathWithOutPrefix());
		PreferenceStore.getInstance(context).setLong("pref_ownr_ut", profile.getUpdateTime());
		PreferenceStore.getInstance(context).setString("pref_ownr_cIm", profile.getCoverImagePathWithOutPrefix());
		PreferenceStore.getInstance(context).setInt("pref_ownr_pType", profile.getProfileType());

	}

	public void savePageList(ArrayList<Profile> pageList) {
		// Every page is stored first and the page map is built once, after the loop.
		for (Profile profile : pageList) {
			savePageProfile(profile);
		}
		getPageHelper().constructPageMap();
	}

	public void savePageProfile(Profile profile) {
		getPageHelper().addOrUpdatePageProfile(profile);
	}

	public void saveUserProfile(Profile profile) {
		// Writes only the plain keys and leaves the shared email and phone entries untouched.
		PreferenceStore.getInstance(context).setString("pref_uId", profile.getUserIdentity());
		PreferenceStore.getInstance(context).setLong("pref_utId", profile.getUserTableId());
		PreferenceStore.getInstance(context).setString("pref_fn", profile.getFullName());
		PreferenceStore.getInstance(context).setString("pref_profileImageId", profile.getProfileImageId());
		PreferenceStore.getInstance(context).setString("pref_prIm", profile.getImagePathWithOutPrefix());
		PreferenceStore.getInstance(context).setLong("pref_ut", profile.getUpdateTime());
		PreferenceStore.getInstance(context).setString("pref_cIm", profile.getCoverImagePathWithOutPrefix());
		PreferenceStore.getInstance(context).setInt("pref_pType", profile.getProfileType());
	}

	public void updateUserProfile(Profile profile) {
		// Unlike saveUserProfile, this leaves the stored table id as it is.
		PreferenceStore.getInstance(context).setString("pref_uId", profile.getUserIdentity());
		PreferenceStore.getInstance(context).setString("pref_fn", profile.getFullName());
		PreferenceStore.getInstance(context).setString("pref_profileImageId", profile.getProfileImageId());
		PreferenceStore.getInstance(context).setString("pref_prIm", profile.getImagePathWithOutPrefix());
		PreferenceStore.getInstance(context).setLong("pref_ut", profile.getUpdateTime());
		PreferenceStore.getInstance(context).setString("pref_cIm", profile.getCoverImagePathWithOutPrefix());
		PreferenceStore.getInstance(context).setInt("pref_pType", profile.getProfileType());
		// For the three app types the owner keys and the two "pv_" keys are updated as well;
		// otherwise the profile is handed to the page helper as a page.
		if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {

			PreferenceStore.getInstance(context).setString("pref_ownr_uId", profile.getUserIdentity());
			PreferenceStore.getInstance(context).setString("pref_ownr_fn_ownr", profile.getFullName());
			PreferenceStore.getInstance(context).setString("pref_ownr_profileImageId", profile.getProfileImageId());
			PreferenceStore.getInstance(context).setString("pref_ownr_prIm", profile.getImagePathWithOutPrefix());
			PreferenceStore.getInstance(context).setLong("pref_ownr_ut", profile.getUpdateTime());
			PreferenceStore.getInstance(context).setString("pref_ownr_cIm", profile.getCoverImagePathWithOutPrefix());
			PreferenceStore.getInstance(context).setInt("pref_ownr_pType", profile.getProfileType());
			PreferenceStore.getInstance(context).setString("pv_ringid", profile.getUserIdentity());
			PreferenceStore.getInstance(context).setString("pv_name", profile.getFullName());

		} else {
			savePageProfile(profile);
		}
	}

}
