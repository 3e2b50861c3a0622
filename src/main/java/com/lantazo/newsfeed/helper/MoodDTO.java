/*
 * Mood entries parsed from server JSON, each keeping the raw image path and a full image URL built
 * from it. The full URL joins the image server base, an emoticon folder, a quality string from
 * resources and the path. setMoodImageUrl is the one place that updates both URL fields together,
 * and copy refreshes an entry from a newer one with the same id and category. The nested
 * comparator orders moods by ascending serial.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.ring.App;
import com.lantazo.ring.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodDTO implements Serializable {
    private int id = 0;
    private int category = 0;
    private String name = "";
    private String rawImageUrl = "";
    private int weight = 0;
    private int serial;
    private String moodImageUrl = "";
    private long updateTime = 0;

    /**
     * A null path yields an empty string; otherwise the trimmed path is appended after the server
     * base, the emoticon folder and the resource quality segment.
     */
    private static String buildMoodImageUrl(String url) {
        return ((url != null) ? ServerUrls.getImageServerBaseUrl() + "emoticon/d2/"
                                + App.getContext().getResources().getString(R.string.image_quality_emote_2x) + "/" + url.trim()
                : "");
    }

    public static MoodDTO getMoodDTOFromJson(JSONObject moodJson) throws JSONException {
        MoodDTO moodDTO = new MoodDTO();
        moodDTO.setId(moodJson.getInt(ApiKeys.entryId));
        moodDTO.setCategory(moodJson.getInt("cat"));
        moodDTO.setName(moodJson.getString("nm"));
        moodDTO.setMoodImageUrl(moodJson.getString("url"));
        // Weight and update time are optional keys and keep their default of 0 when absent, while
        // id, category, name and url are required and throw JSONException if missing.
        if (moodJson.has("wgt")) {
            moodDTO.setWeight(moodJson.getInt("wgt"));
        }
        if (moodJson.has("ut")) {
            moodDTO.setUpdateTime(moodJson.getLong("ut"));
        }

        return moodDTO;
    }

    public static boolean ifImageServerUrlChanged(String rawUrl, String suffix) {
        // True when the full URL rebuilt from the raw path no longer equals the given stored
        // string, so a stored URL built with a different server base reports a change.
        return !buildMoodImageUrl(rawUrl).equals(suffix);
    }

    public void copy(MoodDTO newMood) {
        // Updates only when both id and category match, so copying from a different mood does
        // nothing; the image goes through setMoodImageUrl so the derived URL is rebuilt too.
        if (category == newMood.category && id == newMood.id) {
            name = newMood.name;
            setMoodImageUrl(newMood.getMoodImageUrlRaw());
            weight = newMood.weight;
            updateTime = newMood.updateTime;
        }
    }

    public int getId() {
        return id;
    }

    public String getMoodImageUrl() {
        return moodImageUrl;
    }

    public String getMoodImageUrlRaw() {
        return (rawImageUrl != null && rawImageUrl.trim().length() != 0) ? rawImageUrl.trim()
                : "";
    }

    public String getName() {
        return name;
    }

    public int getSerial() {
        return serial;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMoodImageUrl(String url) {
        rawImageUrl = url;
        moodImageUrl = buildMoodImageUrl(url);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override public String toString() {
        return "MoodDTO{"
               + "id="
               + id
               + ", category="
               + category
               + ", name='"
               + name
               + '\''
               + ", moodImageUrl='"
               + rawImageUrl
               + '\''
               + '}';
    }

    public static class MoodSerialComparator implements Comparator<MoodDTO> {

        @Override
        public int compare(MoodDTO lhs, MoodDTO rhs) {
            return lhs.getSerial() < rhs.getSerial() ? -1 : (lhs.getSerial() == rhs.getSerial() ? 0 : 1);
        }
    }
}
