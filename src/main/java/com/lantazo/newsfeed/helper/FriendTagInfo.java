/*
 * Holds a tagged friend's basic profile plus the character position where the tag starts. It is
 * built from another tag, from a profile, or from tag JSON. The start index stays -1 until a
 * position is set, and the nested comparator orders tags by that position from highest to lowest.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.utils.ApiKeys;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendTagInfo extends BasicProfile {

    /**
     * -1 marks a tag with no known position, for example one parsed from JSON without all fields.
     */
    private int startIndex = -1;

    public FriendTagInfo() {
    }

    public FriendTagInfo(FriendTagInfo friendTagInfo) {
        super(friendTagInfo);
        this.startIndex = friendTagInfo.startIndex;
    }

    public FriendTagInfo(Profile profile) {
        setUserTableId(profile.getUserTableId());
        setFullName(profile.getFullName());
        setProfileImage(profile.getImagePathWithOutPrefix());
        setProfileType(1);
    }

    public static FriendTagInfo getFriendTagInfoDTO(JSONObject taggedFriendJson, boolean containAllFields) throws JSONException {

        FriendTagInfo taggedFriends = new FriendTagInfo();
        taggedFriends.initBasicProfileFromJson(taggedFriendJson);
        if (containAllFields) {
            // The position is read only when the caller says the JSON carries every field; getInt
            // throws JSONException if it is absent.
            taggedFriends.setStartIndex(taggedFriendJson.getInt(ApiKeys.position));
        }
        return taggedFriends;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public static class StartIndexComparator implements Comparator<FriendTagInfo> {

        @Override
        public int compare(FriendTagInfo lhs, FriendTagInfo rhs) {
            // Sorts in descending order: start indexes 3 and 10 compare as +1, so 10 comes before
            // 3.
            return lhs.getStartIndex() < rhs.getStartIndex() ? +1 : (lhs.getStartIndex() > rhs.getStartIndex() ? -1 : 0);
        }
    }
}
