/*
 * Extends Profile with the fields a celebrity card displays: a category array, call and chat
 * flags, a mood message, a follower count and a follow flag. getCategoryString turns the
 * categories into readable text, and getItemType reports item type 4 to BaseItem consumers.
 */
package com.lantazo.newsfeed.celebrity;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.BaseItem;

public class CelebrityProfile extends Profile implements BaseItem {
    private String[] categories;
    private int callEnabled;
    private String moodMsg;
    private int chatEnabled2;
    private long followerCount2;
    private boolean follower;

    /**
     * The display name is stored as the first name only.
     */
    public CelebrityProfile(String name) {
        setFirstName(name);
    }

    public int getCallEnabled() {
        return callEnabled;
    }

    public void setCallEnabled(int callEnabled) {
        this.callEnabled = callEnabled;
    }


    // Joins the categories with commas, putting " and" before the last one.
    public String getCategoryString() {
        // Example: {"A", null, "B", "C"} builds "A, B, C, ", trim gives "A, B, C,", dropping the
        // last char gives "A, B, C", and splitting at the last comma gives "A, B" + " and C" = "A,
        // B and C". {"A"} gives "A", and a null or empty array gives "".
        String text = "";
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (categories[i] != null) {
                    text += categories[i] + ", ";
                }
            }
        }

        String result = text.trim();
        if (result.length() > 1)
            result = result.substring(0, result.length() - 1);

        // The split uses the last comma in the joined text, so a comma inside a category name also
        // counts.
        if (result.contains(",")) {
            if (result.length() > 1) {
                int lastSlash = result.length() - 1;
                for (int i = lastSlash; i >= 0; i--) {
                    if (result.charAt(i) == ',') {
                        lastSlash = i;
                        break;
                    }
                }

                String c = result.substring(0, lastSlash);
                String l = result.substring(lastSlash + 1, result.length());

                String s = l;
                s = " and" + s;
                c += s;
                result = c;
            }
        }

        return result;
    }

    public String getMoodMSG() {
        return moodMsg;
    }

    @Override
    public void setMoodMSG(String moodMSG) {
        this.moodMsg = moodMSG;
    }

    /**
     * Filled by setfCount, which the dialog calls with the "fcount" value from profile-detail
     * replies.
     */
    public long getfCount() {
        return followerCount2;
    }

    public void setfCount(long fCount) {
        this.followerCount2 = fCount;
    }

    public void setpCount(long pCount) {

    }

    public void setOlt(long olt) {

    }

    public int getChatEnabled() {
        return chatEnabled2;
    }

    @Override
    public void setChatEnabled(int chatEnabled) {
        this.chatEnabled2 = chatEnabled;
    }


    public void setCat(String[] cat) {
        this.categories = cat;
    }

    public boolean isFollower() {
        return follower;
    }

    /**
     * Set from the "follow" field of a successful follow reply in the dialog.
     */
    public void setIsFollower(boolean isFollower2) {
        this.follower = isFollower2;
    }

    @Override
    public int getItemType() {
        // Fixed item type 4 for every instance.
        return 4;
    }
}
