/*
 * Holds a user's identity, name and profile image path, and keeps derived values in step with
 * them: setting the name refreshes a shortened display name, setting the table id recomputes the
 * profile color, and setting the image path also builds a crop path. Instances come from the
 * default constructor plus setters, from the copy constructor, or from the JSON factories, which
 * call the setters in a fixed order. The image getters prepend the image server base URL only when
 * a path is present. Static helpers map the page type codes 60, 70 and 75 to an image value, a
 * localized name, a list and a membership test.
 */
package com.lantazo.baseclasses;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicProfile implements Serializable {
    private long userTableId;
    private String userIdentity = "";
    private String fullName = "";
    private String ellipsizedName = "";
    /**
     * Derived value, written only by updateProfileColor or the copy constructor.
     */
    private int profileColor = 0;
    private String profileImageWithoutPrefix = "";
    /**
     * Derived in setProfileImage from the plain image path and cleared together with it.
     */
    private String profileImageCrop = "";
    private int profileType;
    
    /**
     * Call this action for new {@link BasicProfile}
     * following class's getters depend on this class's each field it will update them.
     * So call the setters as required.
     */
    public BasicProfile() {
    }
    
    /**
     * Copies every field directly, including the derived name, color and crop path, so no
     * recomputation runs.
     */
    public BasicProfile(BasicProfile basicProfile) {
        userTableId = basicProfile.userTableId;
        userIdentity = basicProfile.userIdentity;
        fullName = basicProfile.fullName;
        ellipsizedName = basicProfile.ellipsizedName;
        profileType = basicProfile.profileType;
        profileColor = basicProfile.profileColor;
        profileImageWithoutPrefix = basicProfile.profileImageWithoutPrefix;
        profileImageCrop = basicProfile.profileImageCrop;
    }
    
    private void updateEllipsizedName() {
        // Names over 30 characters keep their first 30 plus "...", so a 35-character name becomes
        // 33 characters; a name of exactly 30 stays whole. A null name throws NullPointerException
        // here.
        if (fullName.length() > 30) {
            ellipsizedName = fullName.substring(0, 30) + "...";
        } else {
            ellipsizedName = fullName;
        }
    }
    
    private void updateProfileColor() {
        // The color uses the identity held at this moment. setUserIdentity does not recompute it,
        // so an identity set after the table id does not change the color.
        profileColor = Profile.getProperProfileColor(userTableId, userIdentity);
    }
    
    public static BasicProfile getBasicProfile(long userTableId, String fullName) {
        BasicProfile basicProfile = new BasicProfile();
        basicProfile.setUserTableId(userTableId);
        basicProfile.setFullName(fullName);
        // Type 1 is also the default that initBasicProfileFromJson uses when "pType" is absent.
        basicProfile.setProfileType(1);
        return basicProfile;
    }
    
    public static BasicProfile getBasicProfileFromJson(JSONObject jObjData) throws JSONException {
        BasicProfile basicProfile = new BasicProfile();
        basicProfile.initBasicProfileFromJson(jObjData);
        return basicProfile;
    }
    
    public String getEllipsizedName() {
        return ellipsizedName;
    }
    
    public String getFullName() {
        return fullName;
    }
    
    public String getP600ProfileImage() {
        if (profileImageWithoutPrefix != null && profileImageWithoutPrefix.length() > 0) {
            StringBuilder res = new StringBuilder(ServerUrls.getImageServerBaseUrl() + profileImageWithoutPrefix);
            // Inserts "p600" right after the last slash of the full URL, so a path "a/img.jpg"
            // yields a URL ending in "a/p600img.jpg".
            res.insert(res.lastIndexOf("/") + 1, "p600");
            return res.toString();
        }
        return "";
    }
    
    public int getProfileColor() {
        return profileColor;
    }
    
    public String getProfileImage() {
        if (profileImageWithoutPrefix != null && profileImageWithoutPrefix.length() > 0) {
            return ServerUrls.getImageServerBaseUrl() + profileImageWithoutPrefix;
        }
        return "";
    }
    
    public String getProfileImageCrop() {
        if (profileImageCrop != null && profileImageCrop.length() > 0) {
            return ServerUrls.getImageServerBaseUrl() + profileImageCrop;
        }
        return "";
    }
    
    public String getProfileImageWithoutPrefix() {
        return profileImageWithoutPrefix;
    }
    
    public int getProfileType() {
        return profileType;
    }
    
    public String getUserIdentity() {
        return userIdentity;
    }
    
    public long getUserTableId() {
        return userTableId;
    }
    
    public void initBasicProfileFromJson(JSONObject jObjData) throws JSONException {
        // Only "utId" is required, and getLong throws JSONException when it is missing; the other
        // keys fall back to defaults. The table id is set first, so the color is computed before
        // this JSON's identity is stored.
        setUserTableId(jObjData.getLong("utId"));
        setUserIdentity(jObjData.optString(ApiKeys.uniqueUserId, ""));
        setFullName(jObjData.optString(ApiKeys.fileName, ""));
        setProfileImage(jObjData.optString(ApiKeys.profileImage, ""));
        setProfileType(jObjData.optInt("pType", 1));
    }
    
    public void setFullName(String fullName) {
        this.fullName = fullName;
        updateEllipsizedName();
    }
    
    public void setProfileImage(String profileImageUrl) {
        // A null or empty path sets both stored paths to "", so both image getters then return "".
        if (profileImageUrl != null && profileImageUrl.length() > 0) {
            this.profileImageWithoutPrefix = profileImageUrl;
            StringBuilder builder = new StringBuilder(profileImageUrl);
            // Adds "pcrp" after the last slash, so "a/img.jpg" becomes "a/pcrpimg.jpg". With no
            // slash, lastIndexOf gives -1 and the prefix goes at the start: "img.jpg" becomes
            // "pcrpimg.jpg".
            builder.insert(builder.lastIndexOf("/") + 1, "pcrp");
            this.profileImageCrop = builder.toString();
        } else {
            this.profileImageWithoutPrefix = "";
            this.profileImageCrop = "";
        }
    }
    
    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setUserTableId(long userTableId) {
        this.userTableId = userTableId;
        updateProfileColor();
    }

    public void setNotificationOwnerGender(String notificationOwnerGender) {

    }

    
    /* pageType=60,  doctor
     * pageType=70,  Islamic scholar
     * pageType=75,  class room
     * getPageTypeImage return corresponding image according to page type.
     * */
    public static int getPageTypeImage(int pType) {
        // Any type other than 60, 70 or 75 returns 0.
        if (pType == 60) {
            return 2131231587;
        } else if (pType == 70) {
            return 2131232095;
        } else if (pType == 75) {
            return 2131231357;
        }
        return 0;
        
    }
    
    /* pageType=60,  doctor
     * pageType=70,  Islamic scholar
     * pageType=75,  class room
     * getPageTypeName return corresponding name according to page type.
     * */
    public static String getPageTypeName(int pType) {
        if (pType == 60) {
            // Reads the string through the App context; any other type returns "".
            return App.getContext().getResources().getString(R.string.doctor_txt);
        } else if (pType == 70) {
            return App.getContext().getResources().getString(R.string.islamic_scholar_text);
        } else if (pType == 75) {
            return App.getContext().getResources().getString(R.string.class_room_text);
        }
        return "";
        
    }
    
    public static ArrayList<Integer> getServiceTypePageList() {
        // Builds a new list on each call, holding the same three codes that isServiceTypePage
        // accepts.
        ArrayList<Integer> serviceTypes = new ArrayList<>();
        serviceTypes.add(60);
        serviceTypes.add(70);
        serviceTypes.add(75);
        return serviceTypes;
    }
    
    /* Condition for if given page type is service type page or not*/
    public static boolean isServiceTypePage(int pType) {
        return (pType == 60 || pType == 70 || pType == 75);
    }
}
