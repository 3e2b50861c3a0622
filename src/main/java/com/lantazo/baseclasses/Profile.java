/*
 * Holds one user or page record: identity, names, contact data, image paths, privacy values,
 * friendship and follow counters, and counters that only pages use. Three static factories fill an
 * instance from different inputs. getProfileDTO reads a page or celebrity JSON payload,
 * getProfileFromCommonPacketAttributes reads a packet attribute bundle, and
 * getProfileFromJsonObject reads a full profile JSON; the last two return null on failure. Several
 * setters keep derived fields in step: identity refreshes the formatted uid, table id refreshes
 * the color, first name refreshes the ellipsized name, image paths produce thumb and crop
 * variants, and the day values refresh their display strings. Image getters add the server base
 * URL only when read, and UpdateProfileData merges a newer record with the same id into an
 * existing object.
 */
package com.lantazo.baseclasses;

import android.text.TextUtils;

import app.messages.CommonPacketAttributes;
import com.lantazo.live.services.model.BaseItem;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable means Java serialization writes every non-transient field, so jsonObject is always
 * null after an instance is read back; BaseItem is met through getItemType near the end of the
 * class.
 */
public class Profile implements Serializable, BaseItem {

    /**
     * Eight color ints indexed by getProperProfileColor with a modulo-8 remainder, so the array
     * must keep exactly eight entries unless that modulus changes with it.
     */
    public static final int[] PROFILE_COLORS = new int[]{
            -686972,
            -666748,
            -5249412,
            -8525672,
            -8074507,
            -8089611,
            -1538827,
            -686938
    };
    /**
     * Static and non-final; the static factories log under it, and toString prints it with every
     * instance.
     */
    private static String TAG = "Profile";
    /**
     * Should be changed through setUserIdentity so formatedUId is rebuilt; UpdateProfileData
     * assigns both fields directly, so they stay paired only if the source pair was already
     * consistent.
     */
    private String userIdentity = "";
    private String firstName = "";
    /**
     * Derived from firstName by setEllipsizedName: at most 30 characters, followed by "..." when
     * cut.
     */
    private String ellipsizedName = "";
    private String email = "";
    private String gender = "";
    private String mobilePhone = "";
    private String country = "";
    private String phoneContactName;
    private String whatisInYourMind = "";
    /**
     * The value 1 here, combined with a privacy value of 2, is what lets the privacy-checked image
     * getters return a path.
     */
    private int friendShipStatus = 0;
    private String deviceToken;
    private String royalMemberImage = "";
    private int level = 0;
    private int star = 0;
    /**
     * Changed only through setEmpty; nothing else in this class reads or derives it apart from
     * toString.
     */
    private boolean isEmpty = false;
    /**
     * Filled from the "cat" array in applyCelebInfo; within this class it is read only by
     * toString.
     */
    private String[] categoryList;
    private int chatEnabled, device;
    private long onlineTime;
    private String moodMSG;
    private boolean voteByMe;
    private long totalVotes;
    private int itemType;
    private int totalPostCount;
    private int weight;
    private boolean isDefaultPage, isVolunteer = false;
    private int verificationStatus;
    private boolean loadCatForFollowUnfollow;//check whether to load cat or not from service
    /**
     * Transient, so it is skipped by Java serialization and is null in a deserialized copy; it is
     * also not copied by UpdateProfileData.
     */
    private transient JSONObject jsonObject;
    private int featureType;
    private boolean isUserHidden;
    private boolean isFollowing;
    private long followerCount, followingCount;
    private long collectorCount, contributorCount = 0;
    /**
     * Boxed Long that is set through setBirthDayMiliSeconds, which rewrites the birthday display
     * text at the same time.
     */
    private Long birthDayMiliSeconds;
    private long totalSoldCount;
    private long totalResellerCount;
    private int donationPageCoinType;
    private double donationEquivalentPrice;
    private String donationPriceCurrency = "";
    private String fundDetailUrl = "";
    private int rank = 0;
    private long pageOwnerUtId;
    /**
     * Default 1 marks a plain user (isDefualtUser true, isPage false); any other value is treated
     * as a page. The factories also branch on 10 for celebrity parsing and on 5 and 40 for extra
     * counters.
     */
    private int profileType = 1;
    private String shortDescription = "", categoryName = "", slogan = "", pageFeedId = "";
    private String ringEmail = "";
    private boolean hasImage = false;
    /**
     * Server-relative path without the base URL; the thumb and crop fields below are this same
     * path with a marker inserted before the file name by setImagePath.
     */
    private String imagePathWithOutPrefix = "";
    private String profileImagePathThumb = "";
    private String profileImagePathCrop = "";
    private String birthday = "";
    private long updateTime = 0;
    private long contactUpdateTime = 0;
    private boolean isRecent = false;
    private long contactAddedTime = 0;
    private long contactRecentExpireTime = 0;
    private int isRecentSeen = 0;
    private int status = 0;
    private int totalFriend = 0;
    private int commonFriend = 0;
    private String friendTag = "";
    private boolean hasCoverImage = false;
    /**
     * Relative cover path; getCoverImagePath prepends the base URL when reading, and
     * setCoverImagePath derives coverImagePathCrop from it.
     */
    private String coverImagePath = "";
    private String coverImagePathCrop = "";
    /**
     * All five privacy values start at 1, the value the privacy-checked image getters accept
     * without looking at friendship status.
     */
    private int emailPrivacy = 1;
    private int mobilePrivacy = 1;
    private int profileImagePrivacy = 1;
    private int birthdayPrivacy = 1;
    private int coverImagePrivacy = 1;
    private int countryId = 0;
    private String profileImageId = "";
    private String coverImageId = "";
    private long userTableId = 0;
    private long balance = 0;
    private int friendActive = 0;
    private int startX = 0;
    private int startY = 0;
    private String mobileDialingCode = "";
    private int contactType = 1;
    private String currentCity = "";
    private String homeCity = "";
    private long marriageDay = 0;
    private String aboutMe = "";
    private String marriageDayString = "";
    private int feedAccess = 0;
    private int callAccess = 0;
    private int chatAccess = 0;
    /**
     * Display form of userIdentity produced by formatUid; see that method for how the digits are
     * cut and split.
     */
    private String formatedUId = "";
    private int matchedBy = 0;
    private int isFavorite = 0;
    private long numberOfCalls = 0;
    private long numberOfChats = 0;
    private int isTop = 0;
    /**
     * Stays 0 until setUserTableId runs setProperProfileColor; it is not copied by
     * UpdateProfileData.
     */
    private int profileColor = 0;
    private int viewType = 0;
    private boolean isSelected = false;
    private boolean isInTotalFavorite = false;
    public boolean editSelect = false;
    private boolean isHeader = false;

    /**
     * Written only by setFriendPageOwner, whose name differs from the getter's.
     */
    private long friendPageOwnerId = 0;

    /**
     * True only for profileType 1, which makes it the exact opposite of isPage.
     */
    public boolean isDefualtUser() {
        if (profileType == 1) {
            return true;
        }
        return false;
    }


    /**
     * Sorts by updateTime, newest first, because the arguments are passed to Long.compare in
     * reverse. For example, times 200 and 100 put the 200 profile first; Long.compare also avoids
     * the overflow that subtracting two longs could cause.
     */
    public static class UpdateTimeComparator implements Comparator<Profile> {
        @Override
        public int compare(Profile p1, Profile p2) {
            return Long.compare(p2.getUpdateTime(), p1.getUpdateTime());
        }
    }

    /**
     * Orders by the trimmed first name, ignoring case, so "alice" and "Alice " compare as equal; a
     * null firstName counts as the empty string through getFullName.
     */
    public static class FullNameComparator implements Comparator<Profile> {

        @Override
        public int compare(Profile o1, Profile o2) {
            return o1.getFullName().compareToIgnoreCase(o2.getFullName());
        }
    }

    /**
     * Built by the copy constructor, so only the fields that UpdateProfileData assigns carry over
     * to the new object.
     */
    public Profile getCopy() {
        return new Profile(this);
    }

    public Profile() {

    }

    /**
     * Sets the id first so the id-equality check in UpdateProfileData passes. The id is assigned
     * directly rather than through the setter, so setProperProfileColor does not run and the
     * copy's profileColor stays at 0.
     */
    public Profile(Profile P) {
        this.userTableId = P.userTableId;
        this.UpdateProfileData(P);
    }

    /**
     * Merges only when both objects have the same userTableId; with different ids nothing changes
     * and no error is raised. Fields missing from this list keep their current values, including
     * profileType, follower and page counters, profileColor, viewType and isSelected. Derived
     * fields such as formatedUId, ellipsizedName and the image variants are copied as they are,
     * not recomputed.
     */
    public void UpdateProfileData(Profile P) {
        if (this.userTableId == P.userTableId) {
            this.userIdentity = P.userIdentity;
            this.firstName = P.firstName;
            this.ellipsizedName = P.ellipsizedName;
            this.email = P.email;
            this.gender = P.gender;
            this.mobilePhone = P.mobilePhone;
            this.country = P.country;
            this.presence = P.presence;
            this.whatisInYourMind = P.whatisInYourMind;
            this.friendShipStatus = P.friendShipStatus;
            this.device = P.device;
            this.deviceToken = P.deviceToken;
            this.hasImage = P.hasImage;
            this.imagePathWithOutPrefix = P.imagePathWithOutPrefix;
            this.profileImagePathThumb = P.profileImagePathThumb;
            this.profileImagePathCrop = P.profileImagePathCrop;
            this.birthday = P.birthday;
            this.birthDayMiliSeconds = P.birthDayMiliSeconds;
            this.ringEmail = P.ringEmail;
            this.updateTime = P.updateTime;
            this.contactUpdateTime = P.contactUpdateTime;
            this.status = P.status;
            this.totalFriend = P.totalFriend;
            this.commonFriend = P.commonFriend;
            this.friendTag = P.friendTag;
            this.hasCoverImage = P.hasCoverImage;
            this.coverImagePath = P.coverImagePath;
            this.coverImagePathCrop = P.coverImagePathCrop;
            this.emailPrivacy = P.emailPrivacy;
            this.mobilePrivacy = P.mobilePrivacy;
            this.profileImagePrivacy = P.profileImagePrivacy;
            this.birthdayPrivacy = P.birthdayPrivacy;
            this.coverImagePrivacy = P.coverImagePrivacy;
            this.countryId = P.countryId;
            this.profileImageId = P.profileImageId;
            this.coverImageId = P.coverImageId;
            this.userTableId = P.userTableId;
            this.balance = P.balance;
            this.friendActive = P.friendActive;
            this.startX = P.startX;
            this.startY = P.startY;
            this.mobileDialingCode = P.mobileDialingCode;
            this.contactType = P.contactType;
            this.currentCity = P.currentCity;
            this.homeCity = P.homeCity;
            this.marriageDay = P.marriageDay;
            this.aboutMe = P.aboutMe;
            this.marriageDayString = P.marriageDayString;
            this.formatedUId = P.formatedUId;
            this.matchedBy = P.matchedBy;
            this.editSelect = P.editSelect;
            this.isHeader = P.isHeader;
            this.feedAccess = P.feedAccess;
            this.callAccess = P.callAccess;
            this.chatAccess = P.chatAccess;
        }
    }

    /**
     * Uses 0 as the "no date" marker and shows "N/A" for it; any other value becomes text in the
     * "MMMM dd,yyyy" pattern through DateUtils.
     */
    private void formatBirthday() {
        if (birthDayMiliSeconds == 0) {
            birthday = "N/A";
        } else {
            birthday = DateUtils.getDate(birthDayMiliSeconds, "MMMM dd,yyyy");
        }
    }

    /**
     * Same rule as formatBirthday, applied to marriageDay and marriageDayString.
     */
    private void formatMarriageDay() {
        if (marriageDay == 0) {
            marriageDayString = "N/A";
        } else {
            marriageDayString = DateUtils.getDate(marriageDay, "MMMM dd,yyyy");
        }
    }

    /**
     * Static form of formatUid for an id that is not held by a Profile. For example, if
     * getDisplayableDigits returns 8, then "2110012345" keeps its last 8 characters, "10012345",
     * and is split after the 4th one, giving "1001 2345".
     */
    public static String getNonProfileFormatedUid(String unformatedUid) {
        String formatedUId = new String("" + unformatedUid);
        try {
            int todigit = ServerUrls.getDisplayableDigits();
            // When the input is shorter than the digit count, this begin index is negative and
            // substring throws, which sends control to the fallback below.
            String halfVersion = formatedUId.substring((formatedUId.length() - todigit));
            int middleDigit = todigit / 2;
            formatedUId = halfVersion.substring(0, (middleDigit));
            formatedUId += " ";
            formatedUId += halfVersion.substring(middleDigit);
        } catch (Exception e) {
            // Fallback: drops the first two characters when more than two are present, otherwise
            // keeps the input as it is. With 8 digits, "12345" becomes "345" and "12" stays "12".
            try {
                if (unformatedUid.length() > 2) {
                    formatedUId = formatedUId.substring(2);
                }
            } catch (Exception xe) {
            }
        }
        return formatedUId;
    }

    /**
     * Same trimming as getNonProfileFormatedUid but with no space added, so the result is the last
     * digit-count characters. For example, with 8 digits, "2110012345" gives "10012345"; the same
     * two-character fallback applies when the input is short.
     */
    public static String getNonProfileFormatedUidWithOutSpace(String unformatedUid) {
        String formatedUId = new String("" + unformatedUid);
        try {
            int todigit = ServerUrls.getDisplayableDigits();
            String halfVersion = formatedUId.substring((formatedUId.length() - todigit));
            int middleDigit = todigit / 2;
            formatedUId = halfVersion.substring(0, (middleDigit));
            formatedUId += halfVersion.substring(middleDigit);
        } catch (Exception e) {
            try {
                if (unformatedUid.length() > 2) {
                    formatedUId = formatedUId.substring(2);
                }
            } catch (Exception xe) {
            }
        }
        return formatedUId;
    }

    /**
     * Fills a celebrity page from top-level keys and from the nested "celebInfo" object. Any
     * exception is logged and stops filling at that point, but the fields already set remain on
     * the profile, which the caller still receives.
     */
    private static void applyCelebInfo(JSONObject object, Profile profile) {
        try {
            if (object.has(ApiKeys.firstName)) {
                profile.setFirstName(object.getString(ApiKeys.firstName));
            }
            // The id is applied before the identity, so when the id is not positive the color is
            // chosen while userIdentity may still be empty.
            if (object.has("utId")) {
                profile.setUserTableId(object.getLong("utId"));
            }
            if (object.has(ApiKeys.uniqueUserId)) {
                profile.setUserIdentity(object.getString(ApiKeys.uniqueUserId));
            }
            if (object.has(ApiKeys.profileImage)) {
                profile.setImagePath(object.getString(ApiKeys.profileImage));
            }
            if (object.has("celebInfo")) {
                JSONObject obj = object.getJSONObject("celebInfo");
                if (obj.has("mmsg")) {
                    profile.setMoodMSG(obj.getString("mmsg"));
                }
                if (obj.has("cntr")) {
                    profile.setCountry(obj.getString("cntr"));
                }
                if (obj.has("fcount")) {
                    // Read as an int and widened to long by the setter.
                    profile.setFollowerCount(obj.getInt("fcount"));
                }
                if (obj.has("isFollower")) {
                    profile.setFollowerFlag(obj.getBoolean("isFollower"));
                }
                // optLong falls back to 0 when "olt" is absent or not a number, so this key never
                // triggers the catch block.
                profile.setOnlineTime(obj.optLong("olt", 0));
                if (obj.get("cat") != null) {
                    // Copies each array entry as a string into a new array of the same length; an
                    // empty JSON array gives an empty category list rather than leaving it null.
                    JSONArray jsonArray = obj.getJSONArray("cat");
                    String[] data = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        data[i] = jsonArray.optString(i);
                    }
                    profile.setCategoryList(data);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Keeps the last displayable digits of the user identity and splits them in half with a space.
     */
    private void formatUid() {
        formatedUId = new String(userIdentity);
        try {
            // Example: if getDisplayableDigits returns 6 and userIdentity is "99123456", the last
            // six characters "123456" are split after the third, giving "123 456". A shorter
            // identity makes the begin index negative and lands in the catch block.
            int todigit = ServerUrls.getDisplayableDigits();
            String halfVersion = formatedUId.substring((formatedUId.length() - todigit));
            int middleDigit = todigit / 2;
            formatedUId = halfVersion.substring(0, (middleDigit));
            formatedUId += " ";
            formatedUId += halfVersion.substring(middleDigit);
        } catch (Exception e) {
            try {
                // Fallback for identities shorter than the digit count: drop two leading
                // characters when more than two exist, otherwise keep the identity unchanged.
                if (userIdentity.length() > 2) {
                    formatedUId = formatedUId.substring(2);
                }
            } catch (Exception xe) {
            }
        }
    }

    /**
     * Builds a page or celebrity profile. profileType is set before parsing, so it survives even
     * when parsing fails. Exceptions are only logged, and the possibly partial profile is still
     * returned, never null.
     */
    public static Profile getProfileDTO(final JSONObject jData, int profileType) {
        Profile profile = new Profile();
        profile.setProfileType(profileType);
        try {
            // Type 10 takes the celebrity layout; every other type reads the page keys below.
            if (profileType == 10) {
                applyCelebInfo(jData, profile);
            } else {
                // Only positive ids are stored, so a missing, zero or negative "pId" leaves
                // userTableId at 0 and the color unset.
                if (jData.has("pId") && jData.getLong("pId") > 0) {
                    profile.setUserTableId(jData.getLong("pId"));
                }
                if (jData.has("utId") && jData.getLong("utId") > 0) {
                    profile.setPageOwnerUtId(jData.getLong("utId"));
                }
                // optString gives "" for a missing key, and setImagePath treats "" as no image,
                // clearing all three paths and setting hasImage to false.
                profile.setImagePath(jData.optString(ApiKeys.profileImage));
                profile.setShortDescription(jData.optString("nSDctn"));
                profile.setFirstName(jData.optString("nTtl"));
                profile.setFollowerCount(jData.optLong("subCount"));
                profile.setFollowerFlag(jData.optBoolean("subsc"));
                // "pttl" wins over "nTtl" when present; otherwise the default argument keeps the
                // name already taken from "nTtl".
                profile.setFirstName(jData.optString("pttl", profile.getFirstName()));
                profile.setFeedId(jData.optString("uuid"));
                profile.setWeight(jData.optInt("wt"));
                profile.setLoadCatForFollowUnfollow(jData.optBoolean("ldCatFlUfl"));
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return profile;
    }

    /**
     * Fills the given profile in place, or a new one when null is passed. It returns null when the
     * packet carries no user identity or anything throws. In both of those cases a passed-in
     * profile has already received the user id, and on exceptions also any fields set before the
     * failure.
     */
    public static Profile getProfileFromCommonPacketAttributes(String TAG, Profile profile, CommonPacketAttributes attributes) {
        try {

            if (profile == null) {
                profile = new Profile();
            }
            if (attributes.isHasUserID()) {
                profile.setUserTableId(attributes.getUserID());
            }

            if (attributes.isHasUserIdentity()) {
                profile.setUserIdentity(attributes.getUserIdentity());


                if (attributes.isHasUserName()) {
                    profile.setFirstName(attributes.getUserName());
                }

                // A path must be longer than one character to count as an image. The false
                // branches only set the flag and leave earlier path strings on a reused profile
                // unchanged.
                if (attributes.isHasProfileImage()) {
                    String imagePath = attributes.getProfileImage();
                    if (imagePath.length() > 1) {
                        profile.setImagePath(imagePath);
                        profile.setHasImage(true);
                    } else {
                        profile.setHasImage(false);
                    }
                } else {
                    profile.setHasImage(false);
                }

                if (attributes.isHasProfileImageId()) {
                    profile.setProfileImageId(attributes.getProfileImageId());
                }

                if (attributes.isHasUpdateTime()) {
                    long timeStamp = attributes.getUpdateTime();
                    profile.setUpdateTime(timeStamp);
                }
                if (attributes.isHasContactUpdateTime()) {
                    long timeStamp = attributes.getContactUpdateTime();
                    profile.setContactUpdateTime(timeStamp);
                }
                if (attributes.isHasContactType()) {
                    int type = attributes.getContactType();
                    profile.setContactType(type);
                }
                if (attributes.isHasDeleted()) {
                    int status = attributes.getDeleted();
                    profile.setStatus(status);
                }

                if (attributes.isHasFriendshipStatus()) {
                    int status = attributes.getFriendshipStatus();
                    profile.setFriendShipStatus(status);
                }

                if (attributes.isHasMutualFriendCount()) {
                    int count = attributes.getMutualFriendCount();
                    profile.setCommonFriend(count);
                }

                if (attributes.isHasFeedAccess()) {
                    int count = attributes.getFeedAccess();
                    profile.setFeedAccess(count);
                }
                if (attributes.isHasCallAccess()) {
                    int count = attributes.getCallAccess();
                    profile.setCallAccess(count);
                }
                if (attributes.isHasChatAccess()) {
                    int count = attributes.getChatAccess();
                    profile.setChatAccess(count);
                }
                if (attributes.isHasContactAddedTime()) {
                    // Unboxed from Long into the long setter.
                    Long ctTime = attributes.getContactAddedTime();
                    profile.setContactAddedTime(ctTime);
                }
                if (attributes.isHasMobileNumber()) {
                    String mobile = attributes.getMobileNumber();
                    profile.setMobilePhone(mobile);
                }
                if (attributes.isHasFeatureType()) {
                    profile.setFeatureType(attributes.getFeatureType());
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
            return null;
        }
        return profile;
    }

    /**
     * Parses a full profile object. uniqueUserId, firstName and "utId" are read with throwing
     * getters, so a missing one ends in the catch block and the method returns null, which is also
     * the result for any other exception. Optional keys are guarded by has checks.
     */
    public static Profile getProfileFromJsonObject(String TAG, final JSONObject jProfileObject) {
        Profile profile = null;
        try {
            profile = new Profile();
            profile.setUserIdentity(jProfileObject.getString(ApiKeys.uniqueUserId));
            // pType is read here and again near the end with the same default of 1, so both reads
            // give the same value.
            profile.setProfileType(jProfileObject.optInt("pType", 1));
            if (jProfileObject.has("rlMbrImg")) {
                profile.setRoyalMemberImage(jProfileObject.optString("rlMbrImg"));
            }

            if (jProfileObject.has("isFlr")) {
                profile.setFollowerFlag(jProfileObject.getBoolean("isFlr"));
            }
            if (jProfileObject.has("flrc")) {
                profile.setFollowerCount(jProfileObject.getLong("flrc"));
            }
            if (jProfileObject.has("flngc")) {
                profile.setFollowingCount(jProfileObject.getLong("flngc"));
            }

            if (jProfileObject.has("el")) {
                profile.setEmail(jProfileObject.getString("el"));
            }
            if (jProfileObject.has(ApiKeys.groupRef)) {
                profile.setGender(jProfileObject.getString(ApiKeys.groupRef));
            }
            if (jProfileObject.has(ApiKeys.mobileDeviceCode)) {
                profile.setMobileDialingCode(jProfileObject.getString(ApiKeys.mobileDeviceCode));
            }
            if (jProfileObject.has(ApiKeys.mobile)) {
                profile.setMobilePhone(jProfileObject.getString(ApiKeys.mobile));
            }
            // An empty first name is replaced with the unique user id, so the display name is
            // never left blank by this path.
            if (jProfileObject.getString(ApiKeys.firstName) == null ||
                    jProfileObject.getString(ApiKeys.firstName).length() < 1) {
                profile.setFirstName(jProfileObject.getString(ApiKeys.uniqueUserId));
            } else {
                profile.setFirstName(jProfileObject.getString(ApiKeys.firstName));
            }
            if (jProfileObject.has(ApiKeys.country)) {
                profile.setCountry(jProfileObject.getString(ApiKeys.country));
            }

            // Applied after setUserIdentity, so when utId is not positive the color can still be
            // derived from the identity digits.
            profile.setUserTableId(jProfileObject.getLong("utId"));
            if (jProfileObject.has(ApiKeys.date)) {
                profile.setDeviceToken(jProfileObject.getString(ApiKeys.date));
            }
            // Keys that are missing reset this field and the friendship status to "" and 0,
            // instead of leaving earlier values in place.
            if (jProfileObject.has(ApiKeys.reaction)) {
                profile.setRingEmail(jProfileObject.getString(ApiKeys.reaction));
            } else {
                profile.setRingEmail("");
            }
            if (jProfileObject.has(ApiKeys.friendStatus)) {
                profile.setFriendShipStatus(jProfileObject.getInt(ApiKeys.friendStatus));
            } else {
                profile.setFriendShipStatus(0);
            }

            if (jProfileObject.has(ApiKeys.birthday)) {
                profile.setBirthday(jProfileObject.getString(ApiKeys.birthday));
            }

            if (jProfileObject.has(ApiKeys.profileImage)) {
                String imagePath = jProfileObject.getString(ApiKeys.profileImage);
                // A path of length 0 or 1 counts as no image; a valid path is also written to the
                // error log through ShareHelper.
                if (imagePath.length() > 1) {
                    profile.setImagePath(imagePath);
                    profile.setHasImage(true);
                    ShareHelper.errorLog(ApiKeys.profileImage, imagePath);
                } else {
                    profile.setHasImage(false);
                }
            } else {
                profile.setHasImage(false);
            }
            if (jProfileObject.has(ApiKeys.coverImage)) {
                String coverImagePath = jProfileObject.getString(ApiKeys.coverImage);
                // Same length rule as the profile image; setCoverImagePath has already set
                // hasCoverImage when the path is non-empty.
                if (coverImagePath.length() > 1) {
                    profile.setCoverImagePath(coverImagePath);
                    profile.setHasCoverImage(true);
                } else {
                    profile.setHasCoverImage(false);
                }
            } else {
                profile.setHasCoverImage(false);
            }
            // Maps positions in the "pvc" array to the five privacy fields through the ApiKeys
            // index constants; positions that match none of them are ignored. A shorter array
            // leaves the remaining privacy fields at their defaults.
            if (jProfileObject.has("pvc")) {
                JSONArray jvector = jProfileObject.getJSONArray("pvc");
                for (int index = 0; index < jvector.length(); index++) {
                    int value = jvector.getInt(index);
                    if (index == ApiKeys.defaultCode) {
                        profile.setEmailprivacy(value);
                    } else if (index == ApiKeys.codeOne) {
                        profile.setMobileprivacy(value);
                    } else if (index == ApiKeys.codeTwo) {
                        profile.setProfileimageprivacy(value);
                    } else if (index == ApiKeys.codeThree) {
                        profile.setBirthdayprivacy(value);
                    } else if (index == ApiKeys.codeFour) {
                        profile.setCoverimageprivacy(value);
                    }
                }
            }
            if (jProfileObject.has("ut")) {
                profile.setUpdateTime(jProfileObject.getLong("ut"));
            }
            if (jProfileObject.has(ApiKeys.cutoff)) {
                profile.setContactUpdateTime(jProfileObject.getLong(ApiKeys.cutoff));
            }
            if (jProfileObject.has(ApiKeys.tag)) {
                profile.setFriendTag(jProfileObject.getString(ApiKeys.tag));
            } else {
                profile.setFriendTag("");
            }
            if (jProfileObject.has(ApiKeys.isStatus)) {
                profile.setStatus(jProfileObject.getInt(ApiKeys.isStatus));
            }
            if (jProfileObject.has("cnId")) {
                profile.setCountryId(jProfileObject.getInt("cnId"));
            }
            if (jProfileObject.has("prImId")) {
                profile.setProfileImageId(jProfileObject.getString("prImId"));
            }
            if (jProfileObject.has("cImId")) {
                profile.setCoverImageId(jProfileObject.getString("cImId"));
            }
            if (jProfileObject.has(ApiKeys.blockedAmount)) {
                profile.setBalance(jProfileObject.getLong((ApiKeys.blockedAmount)));
            }
            if (jProfileObject.has("actv")) {
                profile.setFriendActive(jProfileObject.getInt("actv"));
            }
            if (jProfileObject.has(ApiKeys.coverImageX)) {
                profile.setStartX(jProfileObject.getInt((ApiKeys.coverImageX)));
            }
            if (jProfileObject.has(ApiKeys.coverImageY)) {
                profile.setStartY(jProfileObject.getInt((ApiKeys.coverImageY)));
            }
            if (jProfileObject.has("ct")) {
                profile.setContactType(jProfileObject.getInt("ct"));
            }
            if (jProfileObject.has("cc")) {
                profile.setCurrentCity(jProfileObject.getString("cc"));
            }
            if (jProfileObject.has("hc")) {
                profile.setHomeCity(jProfileObject.getString("hc"));
            }
            if (jProfileObject.has("mDay")) {
                profile.setMarriageDay(jProfileObject.getLong("mDay"));
            }
            if (jProfileObject.has("am")) {
                profile.setAboutMe(jProfileObject.getString("am"));
            }

            if (jProfileObject.has("tf")) {
                profile.setTotalFriend(jProfileObject.getInt("tf"));
            }
            if (jProfileObject.has("nmf")) {
                profile.setCommonFriend(jProfileObject.getInt("nmf"));
            }
            if (jProfileObject.has("mb")) {
                profile.setMatchedBy(jProfileObject.getInt("mb"));
            }
            if (jProfileObject.has("fda")) {
                profile.setFeedAccess(jProfileObject.getInt("fda"));
            }
            if (jProfileObject.has("cla")) {
                profile.setCallAccess(jProfileObject.getInt("cla"));
            }
            if (jProfileObject.has("chta")) {
                profile.setChatAccess(jProfileObject.getInt("chta"));
            }
            profile.setVerificationStatus(jProfileObject.optInt("vrfSts", 0));
            profile.setProfileType(jProfileObject.optInt("pType", 1));
            // Page-only data: isPage is true for any profileType other than 1.
            if (profile.isPage()) {
                // Type 5 reads the recipient and contributor counts; type 40 below reads the same
                // two keys into the reseller and sold counters instead.
                if (profile.getProfileType() == 5) {
                    profile.setCollectorCount(jProfileObject.optLong("rcpntCnt", 0));
                    profile.setContributorCount(jProfileObject.optLong("cntrbtrCnt", 0));
                    profile.setVolunteer(jProfileObject.optBoolean("isVlntr", false));
                    profile.setFundDetailUrl(jProfileObject.optString("fdUrl", ""));
                    profile.setDonationPageCoinType(jProfileObject.optInt("dntnCnTyp"));
                }
                if (profile.getProfileType() == 40) {
                    profile.setTotalResellerCount(jProfileObject.optLong("rcpntCnt", 0));
                    profile.setTotalSoldCount(jProfileObject.optLong("cntrbtrCnt", 0));
                }

                // The nested page object overrides the name, image and cover read earlier.
                // optString returns "" for missing keys, so a missing image key here clears the
                // profile or cover image set above.
                if (jProfileObject.has("npDTO")) {
                    JSONObject npDTO = jProfileObject.optJSONObject("npDTO");
                    profile.setFirstName(npDTO.optString(ApiKeys.firstName));
                    profile.setImagePath(npDTO.optString(ApiKeys.profileImage));
                    profile.setCoverImagePath(npDTO.optString(ApiKeys.coverImage));
                    profile.setFollowerCount(npDTO.optInt("subCount"));
                    profile.setFollowerFlag(npDTO.optBoolean("subsc"));
                    profile.setSlogan(npDTO.optString("nPslgn"));
                    profile.setPageOwnerUtId(npDTO.optLong("pgOwnr", 0));
                } else if (jProfileObject.has("celebInfo")) {
                    JSONObject obj = jProfileObject.getJSONObject("celebInfo");
                    profile.setPageOwnerUtId(obj.optLong("pgOwnr", 0));
                }
            }
        } catch (Exception e) {
            ShareHelper.debugLog(TAG, e.toString());
            ShareHelper.printStackTrace(TAG, e);
            return null;
        }
        return profile;
    }

    public String getUserIdentity() {
        return this.userIdentity;
    }

    /**
     * Rebuilds formatedUId on every change, so the formatted id always matches the last identity
     * set this way.
     */
    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
        formatUid();
    }

    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Null becomes the empty string for both firstName and ellipsizedName, so getters in this
     * class do not return null for either after this call.
     */
    public void setFirstName(String firstName) {
        if (firstName != null) {
            this.firstName = firstName;
            setEllipsizedName();
        } else {
            this.firstName = "";
            ellipsizedName = "";
        }

    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobilePhone() {
        return this.mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Returns the same field as getMobilePhone.
     */
    public String getPhoneNo() {
        return mobilePhone;
    }



    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Declared here rather than with the other fields; it is written by setPresence and
     * UpdateProfileData and read only by toString.
     */
    private int presence = 0;

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public String getWhatisInYourMind() {
        return this.whatisInYourMind;
    }

    public void setWhatisInYourMind(String profileStatus) {
        this.whatisInYourMind = profileStatus;
    }

    public int getFriendShipStatus() {
        return this.friendShipStatus;
    }

    public void setFriendShipStatus(int friendShipStatus) {
        this.friendShipStatus = friendShipStatus;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean getIsDefaultPage() {
        return this.isDefaultPage;
    }

    public void setIsDefaultPage(boolean isDefaultPage) {
        this.isDefaultPage = isDefaultPage;
    }

    /**
     * Adds the server base URL to the thumbnail path; an empty or null path is returned as it is,
     * so callers must handle "" or null rather than a URL.
     */
    public String getImagePath() {

        if (profileImagePathThumb != null && profileImagePathThumb.length() > 0) {
            return ServerUrls.getImageServerBaseUrl() + this.profileImagePathThumb;
        } else {
            return profileImagePathThumb;
        }
    }

    public String getProfileImagePathCrop() {
        if (profileImagePathCrop != null && profileImagePathCrop.length() > 0) {
            return ServerUrls.getImageServerBaseUrl() + this.profileImagePathCrop;
        } else {
            return profileImagePathCrop;
        }
    }

    /**
     * Returns the base URL joined to imagePathWithOutPrefix when that path is non-empty, otherwise
     * the empty or null path itself.
     */
    public String getProfileImagePathMain() {
        if (imagePathWithOutPrefix != null && imagePathWithOutPrefix.length() > 0) {
            StringBuilder nImagePathBuilder = new StringBuilder(imagePathWithOutPrefix);
            int index = nImagePathBuilder.lastIndexOf("/") + 1;
            nImagePathBuilder.insert(index, "p");
            return ServerUrls.getImageServerBaseUrl() + imagePathWithOutPrefix;
        } else {
            return imagePathWithOutPrefix;
        }
    }

    public String getImagePathWithOutPrefix() {
        return this.imagePathWithOutPrefix;
    }

    public boolean isHasImage() {
        return this.hasImage;
    }

    /**
     * Recomputes the color from the current id and identity; see getProperProfileColor for how the
     * index is chosen.
     */
    public void setProperProfileColor() {
        this.profileColor = getProperProfileColor(userTableId, userIdentity);
    }

    /**
     * Inserts the marker right after the last "/". For example, "a/b/c.jpg" gives
     * "a/b/pthumbc.jpg" and "a/b/pcrpc.jpg". With no slash, lastIndexOf returns -1, so the index
     * is 0 and the marker goes at the start, as in "pthumbc.jpg". Null or "" clears all paths.
     */
    public void setImagePath(String imagePath) {
        if (imagePath != null && imagePath.length() > 0) {
            this.imagePathWithOutPrefix = imagePath;

            StringBuilder smallImage = new StringBuilder(imagePath);
            StringBuilder profileImage = new StringBuilder(imagePath);
            int index = smallImage.lastIndexOf("/") + 1;
            smallImage.insert(index, "pthumb");
            profileImage.insert(index, "pcrp");
            this.profileImagePathThumb = smallImage.toString();
            this.profileImagePathCrop = profileImage.toString();
            this.hasImage = true;
        } else {
            this.imagePathWithOutPrefix = "";
            this.profileImagePathThumb = "";
            this.profileImagePathCrop = "";
            this.hasImage = false;
        }
    }

    /**
     * Sets only the flag; the stored paths are not touched, so the flag and the paths can disagree
     * after this call.
     */
    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Stores display text as given; birthDayMiliSeconds is not updated, so the two can drift apart
     * until setBirthDayMiliSeconds runs again.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRingEmail() {
        return this.ringEmail;
    }

    public void setRingEmail(String ringEmail) {
        this.ringEmail = ringEmail;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getContactUpdateTime() {
        return contactUpdateTime;
    }

    public void setContactUpdateTime(long contactUpdateTime) {
        this.contactUpdateTime = contactUpdateTime;
    }


    public long getContactAddedTime() {
        return contactAddedTime;
    }

    public void setContactAddedTime(long contactAddedTime) {
        this.contactAddedTime = contactAddedTime;
    }

    public long getContactRecentExpireTime() {
        return contactRecentExpireTime;
    }

    public void setContactRecentExpireTime(long contactRecentExpireTime) {
        this.contactRecentExpireTime = contactRecentExpireTime;
    }

    public int getIsRecentSeen() {
        return isRecentSeen;
    }

    public void setIsRecentSeen(int isRecentSeen) {
        this.isRecentSeen = isRecentSeen;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalFriend(int totalFriend) {
        this.totalFriend = totalFriend;
    }

    public int getTotalFriend() {
        return this.totalFriend;
    }

    public int getCommonFriend() {
        return commonFriend;
    }

    public void setCommonFriend(int commonFriend) {
        this.commonFriend = commonFriend;
    }

    public String getFriendTag() {
        return this.friendTag;
    }

    public void setFriendTag(String friendTag) {
        this.friendTag = friendTag;
    }

    public void setHasCoverImage(boolean hasCoverImage) {
        this.hasCoverImage = hasCoverImage;
    }

    /**
     * Adds the base URL to a non-empty cover path; an empty or null path is returned unchanged.
     */
    public String getCoverImagePath() {
        if (coverImagePath != null && coverImagePath.length() > 0) {
            return ServerUrls.getImageServerBaseUrl() + this.coverImagePath;
        } else {
            return coverImagePath;
        }

    }

    public String getCoverImagePathCrop() {
        if (coverImagePathCrop != null && coverImagePathCrop.length() > 0) {
            return ServerUrls.getImageServerBaseUrl() + this.coverImagePathCrop;
        } else {
            return coverImagePathCrop;
        }

    }

    public String getCoverImagePathWithOutPrefix() {
        return this.coverImagePath;
    }

    /**
     * Only a crop variant is made for covers, with "pcrp" inserted after the last "/", for example
     * "x/cover.jpg" becomes "x/pcrpcover.jpg". An empty or null path clears both paths and the
     * flag.
     */
    public void setCoverImagePath(String coverImagePath) {
        if (coverImagePath != null && coverImagePath.length() > 0) {
            this.coverImagePath = coverImagePath;
            StringBuilder profileImage = new StringBuilder(coverImagePath);
            int index = profileImage.lastIndexOf("/") + 1;
            profileImage.insert(index, "pcrp");
            this.coverImagePathCrop = profileImage.toString();
            this.hasCoverImage = true;
        } else {
            this.coverImagePath = "";
            this.coverImagePathCrop = "";
            this.hasCoverImage = false;
        }

    }

    public int getEmailprivacy() {
        return this.emailPrivacy;
    }

    public void setEmailprivacy(int emailPrivacyValue) {
        this.emailPrivacy = emailPrivacyValue;
    }

    public int getMobileprivacy() {
        return this.mobilePrivacy;
    }

    public void setMobileprivacy(int mobilePrivacyValue) {
        this.mobilePrivacy = mobilePrivacyValue;
    }

    public int getProfileimageprivacy() {
        return this.profileImagePrivacy;
    }

    public void setProfileimageprivacy(int profileImagePrivacyValue) {
        this.profileImagePrivacy = profileImagePrivacyValue;
    }

    public int getBirthdayprivacy() {
        return this.birthdayPrivacy;
    }

    public void setBirthdayprivacy(int birthdayPrivacyValue) {
        this.birthdayPrivacy = birthdayPrivacyValue;
    }

    public int getCoverimageprivacy() {
        return this.coverImagePrivacy;
    }

    public void setCoverimageprivacy(int coverImagePrivacyValue) {
        this.coverImagePrivacy = coverImagePrivacyValue;
    }

    public int getCountryId() {
        return this.countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Returns the thumbnail URL when the profile image privacy is 1, or when it is 2 and
     * friendShipStatus is 1. Any other combination gives "", for example privacy 2 with friendship
     * 0, or privacy 3.
     */
    public String getProfileImageWithProperCheck() {
        if (this.profileImagePrivacy == 1) {
            return getImagePath();
        } else if (this.profileImagePrivacy == 2 && this.friendShipStatus == 1) {
            return getImagePath();
        } else {
            return "";
        }
    }

    /**
     * Same privacy and friendship rule as getProfileImageWithProperCheck, applied to the crop URL.
     */
    public String getProfileImageCropWithProperCheck() {
        if (this.profileImagePrivacy == 1) {
            return getProfileImagePathCrop();
        } else if (this.profileImagePrivacy == 2 && this.friendShipStatus == 1) {
            return getProfileImagePathCrop();
        } else {
            return "";
        }
    }

    /**
     * Same rule using coverImagePrivacy; note that it still checks friendShipStatus rather than
     * any cover-specific flag.
     */
    public String getCoverImageWithProperCheck() {
        if (this.coverImagePrivacy == 1) {
            return getCoverImagePath();
        } else if (this.coverImagePrivacy == 2 && this.friendShipStatus == 1) {
            return getCoverImagePath();
        } else {
            return "";
        }
    }

    public String getFormatedUId() {
        return formatedUId;
    }

    /**
     * Trims surrounding spaces, which is also what both the name comparator and getEllipsizeName
     * work on.
     */
    public String getFullName() {
        if (firstName != null) {
            return this.firstName.trim();
        } else {
            return "";
        }

    }


    public String getProfileImageId() {
        return profileImageId;
    }

    public void setProfileImageId(String profileImageId) {
        this.profileImageId = profileImageId;
    }

    public String getCoverImageId() {
        return coverImageId;
    }

    public void setCoverImageId(String coverImageId) {
        this.coverImageId = coverImageId;
    }

    public long getUserTableId() {
        return this.userTableId;
    }

    /**
     * Every id change refreshes profileColor; for ids of 0 or below, the color comes from whatever
     * userIdentity holds at that moment.
     */
    public void setUserTableId(long userTableId) {
        this.userTableId = userTableId;
        setProperProfileColor();
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public int getFriendActive() {
        return this.friendActive;
    }

    public void setFriendActive(int friendActive) {
        this.friendActive = friendActive;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public String getMobileDialingCode() {
        return this.mobileDialingCode;
    }

    public void setMobileDialingCode(String mobileDialingCode) {
        this.mobileDialingCode = mobileDialingCode;
    }

    /**
     * Joins the code and number with no separator, for example "44" and "7000" give "447000". An
     * empty or null number, or a null code, gives "".
     */
    public String getMobileWithDialingCode() {
        if (this.mobilePhone != null && this.mobileDialingCode != null && this.mobilePhone.length() > 0) {
            return this.mobileDialingCode + this.mobilePhone;
        }
        return "";
    }

    public String getPhoneContactName() {
        return this.phoneContactName;
    }

    public void setPhoneContactName(String phoneContactName) {
        this.phoneContactName = phoneContactName;
    }

    public boolean isuserHidden() {
        return this.isUserHidden;
    }

    public void setIsuserHidden(boolean isUserHidden) {
        this.isUserHidden = isUserHidden;
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int newValue) {
        featureType = newValue;
    }

    public long getFriendPageOwnerId() {
        return this.friendPageOwnerId;
    }

    public void setFriendPageOwner(long newValue) {
        this.friendPageOwnerId = newValue;
    }

    public void setShortDescription(String newValue) {
        this.shortDescription = newValue;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int newValue) {
        profileType = newValue;
    }

    /**
     * Every profileType other than 1 counts as a page, including 5, 10 and 40 handled by the
     * factories.
     */
    public boolean isPage() {
        return (profileType != 1);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int newValue) {
        viewType = newValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean newValue) {
        isSelected = newValue;
    }

    @Override
    public String toString() {
        // Writes almost every field in a single line for logging, including the static TAG and the
        // raw, unprefixed image paths.
        return new StringBuilder().append("Profile{userIdentity='").append(userIdentity).append('\'')
                .append(", firstName='").append(firstName).append('\'')
                .append(", ellipsizedName='").append(ellipsizedName).append('\'')
                .append(", email='").append(email).append('\'')
                .append(", gender='").append(gender).append('\'')
                .append(", mobilePhone='").append(mobilePhone).append('\'')
                .append(", country='").append(country).append('\'')
                .append(", presence=").append(presence)
                .append(", whatisInYourMind='").append(whatisInYourMind).append('\'')
                .append(", friendShipStatus=").append(friendShipStatus)
                .append(", device=").append(device)
                .append(", deviceToken='").append(deviceToken).append('\'')
                .append(", isFollowing=").append(isFollowing)
                .append(", followerCount=").append(followerCount)
                .append(", followingCount=").append(followingCount)
                .append(", collectorCount=").append(collectorCount)
                .append(", totalSoldCount=").append(totalSoldCount)
                .append(", totalResellerCount=").append(totalResellerCount)
                .append(", contributorCount=").append(contributorCount)
                .append(", isVolunteer=").append(isVolunteer)
                .append(", fundDetailUrl='").append(fundDetailUrl).append('\'')
                .append(", rank=").append(rank)
                .append(", level=").append(level)
                .append(", star=").append(star)
                .append(", pageOwnerUtId=").append(pageOwnerUtId)
                .append(", isEmpty=").append(isEmpty)
                .append(", profileType=").append(profileType)
                .append(", shortDsCrtn='").append(shortDescription).append('\'')
                .append(", catName='").append(categoryName).append('\'')
                .append(", slogan='").append(slogan).append('\'')
                .append(", pageFeedId='").append(pageFeedId).append('\'')
                .append(", categoryList=").append(Arrays.toString(categoryList))
                .append(", chatEnabled=").append(chatEnabled)
                .append(", onlineTime=").append(onlineTime)
                .append(", moodMSG='").append(moodMSG).append('\'')
                .append(", mVoteByMe=").append(voteByMe)
                .append(", mTotalVotes=").append(totalVotes)
                .append(", itemType=").append(itemType)
                .append(", tpCount=").append(totalPostCount)
                .append(", weight=").append(weight)
                .append(", isDefaultPage=").append(isDefaultPage)
                .append(", verificationStatus=").append(verificationStatus)
                .append(", featureType=").append(featureType)
                .append(", friendPageOwnerId=").append(friendPageOwnerId)
                .append(", isuserHidden=").append(isUserHidden)
                .append(", phoneContactName='").append(phoneContactName).append('\'')
                .append(", hasImage=").append(hasImage)
                .append(", imagePath='").append(imagePathWithOutPrefix).append('\'')
                .append(", profileImagePathThumb='").append(profileImagePathThumb).append('\'')
                .append(", profileImagePathCrop='").append(profileImagePathCrop).append('\'')
                .append(", birthday='").append(birthday).append('\'')
                .append(", birthDayMiliSeconds=").append(birthDayMiliSeconds)
                .append(", ringEmail='").append(ringEmail).append('\'')
                .append(", updateTime=").append(updateTime)
                .append(", contactUpdateTime=").append(contactUpdateTime)
                .append(", isRecent=").append(isRecent)
                .append(", contactAddedTime=").append(contactAddedTime)
                .append(", contactRecentExpireTime=").append(contactRecentExpireTime)
                .append(", isRecentSeen=").append(isRecentSeen)
                .append(", status=").append(status)
                .append(", totalFriend=").append(totalFriend)
                .append(", commonFriend=").append(commonFriend)
                .append(", friendTag='").append(friendTag).append('\'')
                .append(", hasCoverImage=").append(hasCoverImage)
                .append(", coverImagePath='").append(coverImagePath).append('\'')
                .append(", coverImagePathCrop='").append(coverImagePathCrop).append('\'')
                .append(", emailprivacy=").append(emailPrivacy)
                .append(", mobileprivacy=").append(mobilePrivacy)
                .append(", profileimageprivacy=").append(profileImagePrivacy)
                .append(", birthdayprivacy=").append(birthdayPrivacy)
                .append(", coverimageprivacy=").append(coverImagePrivacy)
                .append(", countryId=").append(countryId)
                .append(", profileImageId='").append(profileImageId).append('\'')
                .append(", coverImageId='").append(coverImageId).append('\'')
                .append(", userTableId=").append(userTableId)
                .append(", balance=").append(balance)
                .append(", friendActive=").append(friendActive)
                .append(", startX=").append(startX)
                .append(", startY=").append(startY)
                .append(", mobileDialingCode='").append(mobileDialingCode).append('\'')
                .append(", contactType=").append(contactType)
                .append(", currentCity='").append(currentCity).append('\'')
                .append(", homeCity='").append(homeCity).append('\'')
                .append(", marriageDay=").append(marriageDay)
                .append(", aboutMe='").append(aboutMe).append('\'')
                .append(", marriageDayString='").append(marriageDayString).append('\'')
                .append(", feedAccess=").append(feedAccess)
                .append(", callAccess=").append(callAccess)
                .append(", chatAccess=").append(chatAccess)
                .append(", formatedUId='").append(formatedUId).append('\'')
                .append(", matchedBy=").append(matchedBy)
                .append(", isFavorite=").append(isFavorite)
                .append(", numberOfCalls=").append(numberOfCalls)
                .append(", numberOfChats=").append(numberOfChats)
                .append(", isTop=").append(isTop)
                .append(", profileColor=").append(profileColor)
                .append(", viewType=").append(viewType)
                .append(", isSelected=").append(isSelected)
                .append(", is_in_total_favorite=").append(isInTotalFavorite)
                .append(", editSelect=").append(editSelect)
                .append(", TAG='").append(TAG).append('\'')
                .append(", isHeader=").append(isHeader)
                .append('}')
                .toString();
    }

    public long getCollectorCount() {
        return this.collectorCount;
    }

    public void setCollectorCount(long newValue) {
        this.collectorCount = newValue;
    }

    public String getEllipsizedName() {
        return this.ellipsizedName;
    }

    public String getNameTillFirstSpace() {
        // Splits on single spaces. A leading space makes the first word "", while a name made only
        // of spaces splits into an empty array and returns the name unchanged. An empty name gives
        // "".
        String[] words = this.firstName.split(" ");
        if (words != null && words.length > 0) {
            return words[0];
        }
        return this.firstName;
    }

    /**
     * Cuts names longer than 30 characters. For example, a 35-character name becomes its first 30
     * characters plus "...", 33 in total. It needs firstName to be non-null, which setFirstName
     * ensures before calling it.
     */
    public void setEllipsizedName() {
        if (this.firstName.length() > 30) {
            this.ellipsizedName = this.firstName.substring(0, 30) + "...";
        } else {
            this.ellipsizedName = this.firstName;
        }
    }

    public int getStar() {
        return this.star;
    }

    public void setStar(int newValue) {
        this.star = newValue;
    }

    public void setTotalSoldCount(long totalSoldCount) {
        this.totalSoldCount = totalSoldCount;
    }

    public void setTotalResellerCount(long totalResellerCount) {
        this.totalResellerCount = totalResellerCount;
    }

    public long getContributorCount() {
        return this.contributorCount;
    }

    public void setContributorCount(long newValue) {
        this.contributorCount = newValue;
    }

    public boolean isVolunteer() {
        return this.isVolunteer;
    }

    public void setVolunteer(boolean newValue) {
        this.isVolunteer = newValue;
    }

    public String getFundDetailUrl() {
        return this.fundDetailUrl;
    }

    public void setFundDetailUrl(String newValue) {
        this.fundDetailUrl = newValue;
    }

    public int getDonationPageCoinType() {
        return donationPageCoinType;
    }

    public void setDonationPageCoinType(int donationPageCoinType) {
        this.donationPageCoinType = donationPageCoinType;
    }

    public double getDonationEquivalentPrice() {
        return donationEquivalentPrice;
    }

    public void setDonationEquivalentPrice(double donationEquivalentPrice) {
        this.donationEquivalentPrice = donationEquivalentPrice;
    }

    public String getDonationPriceCurrency() {
        return donationPriceCurrency;
    }

    public void setDonationPriceCurrency(String donationPriceCurrency) {
        this.donationPriceCurrency = donationPriceCurrency;
    }

    public String getRoyalMemberImage() {
        return this.royalMemberImage;
    }

    public void setRoyalMemberImage(String newValue) {
        this.royalMemberImage = newValue;
    }

    public void setRank(int newValue) {
        this.rank = newValue;
    }

    public long getPageOwnerUtId() {
        return this.pageOwnerUtId;
    }

    public void setPageOwnerUtId(long newValue) {
        this.pageOwnerUtId = newValue;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String newValue) {
        this.categoryName = newValue;
    }

    public String getSlogan() {
        return this.slogan;
    }

    public void setSlogan(String newValue) {
        this.slogan = newValue;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setTotalPostCount(int totalPostCount) {
        this.totalPostCount = totalPostCount;
    }

    public int getVerificationStatus() {
        return verificationStatus;
    }



    public void setVerificationStatus(int newValue) {
        verificationStatus = newValue;
    }

    public void setFeedId(String newValue) {
        this.pageFeedId = newValue;
    }

    @Override
    public int getItemType() {
        // A positive itemType takes precedence; otherwise the profile type doubles as the list
        // item type, so pages and users are told apart by that value.
        if (this.itemType > 0) {
            return this.itemType;
        } else {
            return getProfileType();
        }
    }

    public boolean isLoadCatForFollowUnfollow() {
        return loadCatForFollowUnfollow;
    }

    public void setLoadCatForFollowUnfollow(boolean loadCatForFollowUnfollow) {
        this.loadCatForFollowUnfollow = loadCatForFollowUnfollow;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(long followingCount) {
        this.followingCount = followingCount;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    /**
     * Writes isFollowing, the flag read by isFollowing and getSubscriptionType.
     */
    public void setFollowerFlag(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    /**
     * Stores the value and immediately rebuilds the birthday display text, with 0 turning into
     * "N/A".
     */
    public void setBirthDayMiliSeconds(long birthDayMiliSeconds) {
        this.birthDayMiliSeconds = birthDayMiliSeconds;
        formatBirthday();
    }

    public int getSubscriptionType() {
        // A followed profile maps to HomeFeed.MODE_MULTI and an unfollowed one to
        // HomeFeed.MODE_SINGLE.
        return isFollowing ? HomeFeed.MODE_MULTI : HomeFeed.MODE_SINGLE;
    }

    public void setChatEnabled(int chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setMoodMSG(String moodMSG) {
        this.moodMSG = moodMSG;
    }

    public void setCategoryList(String[] categoryList) {
        this.categoryList = categoryList;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    public long getMarriageDay() {
        return marriageDay;
    }

    public void setMarriageDay(long marriageDay) {
        // Formats right away, so marriageDayString always reflects the last value set here, with 0
        // shown as "N/A".
        this.marriageDay = marriageDay;
        formatMarriageDay();
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public int getFeedAccess() {
        return feedAccess;
    }

    public void setFeedAccess(int feedAccess) {
        this.feedAccess = feedAccess;
    }

    public int getCallAccess() {
        return callAccess;
    }

    public void setCallAccess(int callAccess) {
        this.callAccess = callAccess;
    }

    public int getChatAccess() {
        return chatAccess;
    }

    public void setChatAccess(int chatAccess) {
        this.chatAccess = chatAccess;
    }

    /**
     * Writes one value to all three access fields, so getBlockValue reads 0 after
     * setBlockValue(0).
     */
    public void setBlockValue(int value) {
        this.callAccess = value;
        this.chatAccess = value;
        this.feedAccess = value;
    }

    public int getBlockValue() {
        // Any non-zero access field gives 1. For example, feed 0, call 2 and chat 0 still return
        // 1; only all three at zero return 0.
        if (this.feedAccess == 0 && this.callAccess == 0 && this.chatAccess == 0) {
            return 0;
        }
        return 1;
    }

    public int getMatchedBy() {
        return matchedBy;
    }

    public void setMatchedBy(int matchedBy) {
        this.matchedBy = matchedBy;
    }

    public void setNumberOfCalls(long numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public void setNumberOfChats(long numberOfChats) {
        this.numberOfChats = numberOfChats;
    }

    public int getProfileColor() {
        return this.profileColor;
    }


    /**
     * Positive ids choose by id modulo 8, for example id 13 gives 13 % 8 = 5, so
     * PROFILE_COLORS[5]. Otherwise a numeric identity is used the same way, for example "42" gives
     * index 2.
     */
    public static int getProperProfileColor(long userID, String userIdentityString) {
        int color;
        if (userID > 0) {
            color = PROFILE_COLORS[(int) (userID % 8)];
        } else {
            if (userIdentityString != null && userIdentityString.length() > 0) {

                // A non-numeric identity fails to parse. A negative number gives a negative
                // remainder and an out-of-range index. Both throw and are caught here, so they
                // fall back to a random color.
                try {
                    long phoneNumber = Long.parseLong(userIdentityString);
                    color = PROFILE_COLORS[(int) (phoneNumber % 8)];
                } catch (Exception e) {
                    color = PROFILE_COLORS[new Random().nextInt(PROFILE_COLORS.length)];
                }
            } else {
                // With no id and no identity, the color is random, so two calls for the same empty
                // profile can give different colors.
                Random random = new Random();
                color = PROFILE_COLORS[random.nextInt(PROFILE_COLORS.length)];
            }
        }
        return color;
    }

    /**
     * Prefers the current city over the home city, then appends the country after ", " when the
     * country is non-empty and differs, ignoring case, from the literal the code checks. For
     * example, home city "Paris" with country "France" gives "Paris, France", and a country alone
     * gives just "France".
     */
    public String getFormattedCityCountryText() {
        String formattedString = "";
        if (!TextUtils.isEmpty(getCurrentCity())) {
            formattedString += getCurrentCity();
        } else if (!TextUtils.isEmpty(getHomeCity())) {
            formattedString += getHomeCity();
        }
        if (!TextUtils.isEmpty(getCountry()) && !getCountry().equalsIgnoreCase("ringID")) {
            if (!TextUtils.isEmpty(formattedString)) {
                formattedString += ", ";
            }
            formattedString += getCountry();
        }
        return formattedString;
    }

    /**
     * Works on the trimmed full name. A name longer than maxLength is cut to maxLength characters
     * plus "...", for example "Alexander" with 5 gives "Alexa...". A negative maxLength makes
     * substring throw, and the catch returns "".
     */
    public String getEllipsizeName(int maxLength) {
        String fullName = this.getFullName();
        if (fullName != null) {
            try {

                if (fullName.length() > maxLength) {
                    fullName = fullName.substring(0, maxLength) + "...";
                }
            } catch (Exception e) {
                fullName = "";
            }
        } else {
            fullName = "";
        }
        return fullName;
    }
}
