/*
 * Static helpers that read server JSON into Profile, AlbumDTO and ImageDto objects and build
 * call-charge text from stored preferences. getAllImagesList writes into the static
 * SettingsState.postsByKey map, and rebuildImageList then copies the map's values into
 * SettingsState.postList. Most parsers catch exceptions silently, so a missing required key or a
 * wrong type ends parsing early. Objects filled before that point, or returned list entries added
 * before it, are kept.
 */
package com.lantazo.ring.profile.ui.parser;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.callrate.CallRate;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.UserDataParser;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJsonParser {

    // Rebuilds the image list from the values of the image map.
    private static void rebuildImageList() {
        // Replaces postList with a new list whose order follows the map's iteration order, not
        // insertion order. If postsByKey is still null, this throws; getAllImagesList catches and
        // logs that.
        SettingsState.postList = new ArrayList<>();
        for (Map.Entry<String, ImageDto> entry : SettingsState.postsByKey.entrySet()) {
            String mapKey = entry.getKey();
            SettingsState.postList.add(SettingsState.postsByKey.get(mapKey));
        }
    }

    /**
     * Updates the cached friend profile only when the response's user id matches friendUserTable,
     * ignoring case; a null friendUserTable throws, and the exception is swallowed.
     */
    public static void getAcceptRequest(Context context, JSONObject jsonObj, String friendUserTable) {
        try {
            if (friendUserTable.equalsIgnoreCase(jsonObj.getString(ApiKeys.uniqueUserId))) {
                Profile profile = UserHelper.getInstance(context).getFriendProfile(friendUserTable);
                if (profile != null) {
                    profile.setFirstName(jsonObj.getString(ApiKeys.firstName));
                    profile.setGender(jsonObj.getString(ApiKeys.groupRef));
                    profile.setCountry(jsonObj.getString(ApiKeys.country));
                    // The phone number is the dial code concatenated with the number, so code 44
                    // and number 12345 give 4412345.
                    profile.setMobilePhone(jsonObj.getString(ApiKeys.mobileDeviceCode) + jsonObj.getString(ApiKeys.mobile));
                    profile.setEmail(jsonObj.getString("el"));
                    profile.setPresence(jsonObj.getInt(ApiKeys.personalSyncCode));
                    profile.setWhatisInYourMind(jsonObj.getString(ApiKeys.wallImage));

                    profile.setFriendShipStatus(jsonObj.getInt(ApiKeys.friendStatus));

                    if (jsonObj.has(ApiKeys.profileImage)) {
                        String imagepath = jsonObj.getString(ApiKeys.profileImage);
                        // A path counts as an image only if it is longer than one character; "" or
                        // "/" clears the flag and the path.
                        if (imagepath.length() > 1) {
                            profile.setHasImage(true);
                            profile.setImagePath(imagepath);
                        } else {
                            profile.setHasImage(false);
                            profile.setImagePath("");
                        }
                    } else {
                        profile.setHasImage(false);
                        profile.setImagePath("");
                    }
                    if (jsonObj.has(ApiKeys.coverImage)) {
                        String imagepath = jsonObj.getString(ApiKeys.coverImage);
                        if (imagepath.length() > 1) {
                            profile.setHasCoverImage(true);
                            profile.setCoverImagePath(imagepath);
                        } else {
                            profile.setHasCoverImage(false);
                            profile.setCoverImagePath("");
                        }
                    } else {
                        profile.setHasCoverImage(false);
                        profile.setCoverImagePath("");
                    }

                    // These fields are always reset to empty or zero, not kept from the cached
                    // profile.
                    profile.setBirthday("");
                    profile.setRingEmail("");
                    profile.setUpdateTime(0);
                    profile.setContactUpdateTime(0);
                    // Reached only if every getString and getInt above succeeded; any missing key
                    // jumps to the catch, and nothing is saved.
                    UserHelper.getInstance(context).addOrUpdateFriendProfile(profile);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty list when contactList is missing; a bad entry ends the loop, and earlier
     * profiles are kept.
     */
    public static ArrayList<Profile> getFriendContactList(JSONObject jsonObj) {

        ArrayList<Profile> friendContactList = new ArrayList<>();

        try {
            JSONArray array = jsonObj.getJSONArray(ApiKeys.contactList);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Profile profile = new Profile();
                // optString, optInt and optLong yield "" or 0 for absent keys, so entries with
                // missing fields are still added.
                profile.setUserIdentity(object.optString(ApiKeys.uniqueUserId));
                profile.setFirstName(object.optString(ApiKeys.firstName));
                if (object.has("utId")) {
                    // userTableId is set only when utId is present; a value that is not numeric
                    // throws and ends the loop.
                    profile.setUserTableId(object.getLong("utId"));
                }
                profile.setCommonFriend(object.optInt("nmf"));
                profile.setImagePath(object.optString(ApiKeys.profileImage));
                profile.setProfileImageId(object.optString("prImId"));
                profile.setUpdateTime(object.optLong("ut"));
                friendContactList.add(profile);
            }

        } catch (Exception e) {
        }

        return friendContactList;
    }

    /**
     * Does nothing for a null profile; each has-guarded field is overwritten only when its key is
     * present, so absent keys keep their earlier values.
     */
    public static void parseMyProfile(Context context, JSONObject jObj, Profile profile) {

        if (profile != null) {

            try {
                if (jObj.has("rlMbrImg")) {
                    profile.setRoyalMemberImage(jObj.optString("rlMbrImg"));
                }

                if (jObj.has("chta")) {
                    profile.setChatAccess(jObj.getInt("chta"));
                }
                if (jObj.has("cla")) {
                    profile.setCallAccess(jObj.getInt("cla"));
                }
                if (jObj.has("fda")) {
                    profile.setFeedAccess(jObj.getInt("fda"));
                }

                if (jObj.has("isFlr")) {
                    profile.setFollowerFlag(jObj.getBoolean("isFlr"));
                }

                if (jObj.has("flrc")) {
                    profile.setFollowerCount(jObj.getLong("flrc"));
                }

                if (jObj.has("flngc")) {
                    profile.setFollowingCount(jObj.getLong("flngc"));
                }

                if (jObj.has(ApiKeys.groupRef)) {
                    profile.setGender(jObj.getString(ApiKeys.groupRef));
                }
                if (jObj.has(ApiKeys.country)) {
                    profile.setCountry(jObj.getString(ApiKeys.country));
                }

                if (jObj.has(ApiKeys.coverImage)) {
                    profile.setCoverImagePath(jObj.getString(ApiKeys.coverImage));
                }
                if (jObj.has("cImId")) {
                    profile.setCoverImageId(jObj.getString("cImId"));
                }
                if (jObj.has(ApiKeys.coverImageX)) {
                    profile.setStartX(jObj.getInt(ApiKeys.coverImageX));
                }
                if (jObj.has(ApiKeys.coverImageY)) {
                    profile.setStartY(jObj.getInt(ApiKeys.coverImageY));
                }

                if (jObj.has("prImId")) {
                    profile.setProfileImageId(jObj.getString("prImId"));
                }
                if (jObj.has(ApiKeys.profileImage)) {
                    profile.setImagePath(jObj.getString(ApiKeys.profileImage));
                }

                // This field and the four at the end are always written, falling back to 0, false
                // or "" when their keys are absent.
                profile.setVerificationStatus(jObj.optInt("vrfSts", 0));

                if (jObj.has(ApiKeys.birthday)) {
                    // A birthday value of 1 is stored as 0 milliseconds; any other value is stored
                    // as given.
                    if (jObj.getInt(ApiKeys.birthday) == 1) {
                        profile.setBirthDayMiliSeconds(0);
                    } else {
                        profile.setBirthDayMiliSeconds(jObj.getLong(ApiKeys.birthday));
                    }
                }
                if (jObj.has("mDay")) {
                    if (jObj.getInt("mDay") == 1) {
                        profile.setMarriageDay(0);
                    } else {
                        profile.setMarriageDay(jObj.getLong("mDay"));
                    }
                }
                if (jObj.has("hc")) {
                    profile.setHomeCity(jObj.getString("hc"));
                }
                if (jObj.has("cc")) {
                    profile.setCurrentCity(jObj.getString("cc"));
                }
                if (jObj.has("am")) {
                    profile.setAboutMe(jObj.getString("am"));
                }

                if (jObj.has("pvc")) {
                    // The privacy list is saved only when this profile's user table id is the
                    // current user's own.
                    if (UserHelper.getInstance(App.getContext()).isMySelf(profile.getUserTableId())) {
                        UserDataParser.parseAndSaveUserPrivacy("ProfileParser", 21, jObj.getJSONArray("pvc"));
                    }
                }

                profile.setCollectorCount(jObj.optLong("rcpntCnt", 0));
                profile.setContributorCount(jObj.optLong("cntrbtrCnt", 0));
                profile.setVolunteer(jObj.optBoolean("isVlntr", false));
                profile.setFundDetailUrl(jObj.optString("fdUrl", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns only albums not already in albumDTOMap and adds them to it. For example, if the map
     * holds "a1" and the response lists "a1" and "a2", this returns [a2] and the map gains "a2".
     */
    public static List<AlbumDTO> getAlbumListFromJSON(JSONObject jsonObject, Map<String, AlbumDTO> albumDTOMap) {

        List<AlbumDTO> albumDTOs = new ArrayList<>();

        try {

            JSONArray arrayAlbum = jsonObject.getJSONArray(ApiKeys.albumList);

            for (int i = 0; i < arrayAlbum.length(); i++) {
                AlbumDTO albumDTO = new AlbumDTO();
                JSONObject object = arrayAlbum.getJSONObject(i);
                // Entries without albId are skipped; a missing album name, message count or albT
                // throws and ends the loop.
                if (object.has("albId")) {
                    albumDTO.setAlbId(object.getString("albId"));
                    albumDTO.setAlbn(object.getString(ApiKeys.albumName));
                    albumDTO.setCvImg(object.optString("cvrURL"));
                    albumDTO.setImgHight(object.optInt(ApiKeys.imageHeight));
                    albumDTO.setImgWidth(object.optInt(ApiKeys.imageWidth));
                    albumDTO.setUpdateTime(object.optLong("ut"));
                    albumDTO.setTotalImageCount(object.getInt(ApiKeys.messageCount));
                    albumDTO.setAlbumType(object.getInt("albT"));

                    ShareHelper.errorLog("Album fetch", "Cover Image of " + albumDTO.getAlbn() + " " + albumDTO.getCvImg());


                    // An existing album with the same id is neither replaced nor returned again.
                    if (!albumDTOMap.containsKey(albumDTO.getAlbId())) {
                        albumDTOMap.put(albumDTO.getAlbId(), albumDTO);
                        albumDTOs.add(albumDTO);
                    }
                }
            }

        } catch (Exception e) {

        }
        return albumDTOs;
    }

    /**
     * Stores each parsed image in SettingsState.postsByKey under its imgId, tagged with the
     * response's top-level albId. It then rebuilds postList and returns true even when parsing
     * fails.
     */
    public static boolean getAllImagesList(final JSONObject jsonObject, final String uId, final String fn) {

        try {

            JSONArray array = jsonObject.getJSONArray(ApiKeys.imageList);

            for (int i = 0; i < array.length(); i++) {
                // albId is read from the outer object on every pass; if it is missing, the first
                // image throws.
                String alID = jsonObject.getString("albId");
                JSONObject object = array.getJSONObject(i);
                ImageDto imageDto = FeedParser.getSingleImageObjectFromJson("pro", object, uId, fn);
                // Images that FeedParser returns as null are skipped.
                if (imageDto != null) {
                    // The map is created only when absent, so images from earlier calls stay, and
                    // a repeated imgId replaces its earlier entry.
                    if (SettingsState.postsByKey == null) {
                        SettingsState.postsByKey = new HashMap<>();
                    }
                    imageDto.setAlbId(alID);
                    SettingsState.postsByKey.put(object.getString("imgId"), imageDto);
                }
            }
            rebuildImageList();
        } catch (Exception e) {
            ShareHelper.errorLog("TOMAS",e.toString());
        }
        return true;
    }

    /**
     * Picks the friend or non-friend rate and access preferences. Access defaults to 1, so calls
     * count as enabled when unset, and the rate defaults to 0.
     */
    public static Spanned getCallChargeText(Activity activity, boolean bFriaend) {

        float callCharge = 0;
        boolean bCallAcs;
        if (bFriaend) {
            callCharge = PrefsManager.getFloat("preffriendcallrate", 0);
            bCallAcs = PrefsManager.getInt("preffriendcallacs", 1) == 1 ? true : false;
        } else {
            callCharge = PrefsManager.getFloat("prefnonfriendcallrate", 0);
            bCallAcs = PrefsManager.getInt("prefnonfriendanocallacs", 1) == 1 ? true : false;
        }

        String text = "";

        if (bCallAcs) {
            try {
                // If formatting throws, text stays "", and an empty Spanned is returned.
                text = String.format(activity.getResources().getString(R.string.own_tarrif_profile_txt), CallRate.getFormatedCallRateFromCallCharge(callCharge));
            } catch (Exception E) {

            }
        } else {
            text = activity.getResources().getString(R.string.own_tarrif_call_diable_txt);
        }
        // Html.fromHtml lets the string resources carry HTML markup.
        return Html.fromHtml(text);
    }

    /**
     * Uses the same preference selection as getCallChargeText but returns only the formatted rate,
     * without the surrounding tariff sentence.
     */
    public static Spanned getCallChargeTextProfile(Activity activity, boolean bFriaend) {

        float callCharge = 0;
        boolean bCallAcs;
        if (bFriaend) {
            callCharge = PrefsManager.getFloat("preffriendcallrate", 0);
            bCallAcs = PrefsManager.getInt("preffriendcallacs", 1) == 1 ? true : false;
        } else {
            callCharge = PrefsManager.getFloat("prefnonfriendcallrate", 0);
            bCallAcs = PrefsManager.getInt("prefnonfriendanocallacs", 1) == 1 ? true : false;
        }

        String text = "";

        if (bCallAcs) {
            try {
                // A formatting failure leaves text as "", just as in getCallChargeText.
                text = CallRate.getFormatedCallRateFromCallCharge(callCharge);
            } catch (Exception E) {

            }
        } else {
            text = activity.getResources().getString(R.string.own_tarrif_call_diable_txt);
        }
        return Html.fromHtml(text);
    }
}
