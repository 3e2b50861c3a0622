/*
 * Holds one stream listing entry parsed from JSON. parseJson returns null for entries that have no
 * user or that belong to the signed-in user. getImagePath prefixes the image server base to the
 * stored relative path on every read.
 */
package com.lantazo.newsfeed.widgets.model;

import app.friends.UserHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamEntry implements Serializable {
    private String imagePath = "";
    private String name = "";
    private String streamId = "";
    private ArrayList<String> stringList;
    private long startTime;
    private int displayOrder;
    private long utId;

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * An unset path returns the base URL alone, because imagePath starts as an empty string.
     */
    public String getImagePath() {
        return ServerUrls.getImageServerBaseUrl() + imagePath;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * Stays null when the JSON has no str array or the array is empty.
     */
    public ArrayList<String> getStringList() {
        return stringList;
    }

    public long getUtId() {
        return utId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setStringList(ArrayList<String> stringList) {
        this.stringList = stringList;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    /**
     * A missing name or utId makes getString or getLong throw. The error is logged, and the partly
     * filled entry is returned rather than null. For example, a missing utId returns an entry that
     * has its name set and a utId of 0.
     */
    public static StreamEntry parseJson(JSONObject jo) {
        StreamEntry entry = null;
        try {
            entry = new StreamEntry();

            entry.setName(jo.getString(ApiKeys.firstName));
            long utId = jo.getLong("utId");
            // Entries without a user or belonging to the current user are skipped
            if (utId != 0 && UserHelper.getInstance(App.getContext()).getUserTableId() != utId) {
                entry.setUtId(utId);
            } else {
                return null;
            }

            entry.setImagePath(jo.optString(ApiKeys.profileImage));
            entry.setuId(jo.optString(ApiKeys.uniqueUserId));
            entry.setStreamId(jo.optString("streamId"));
            entry.setType(jo.optInt("pType"));
            entry.setStartTime(jo.optLong("stTm"));
            JSONArray sJarry = jo.optJSONArray("str");
            // Only a non-empty array is copied, and the order of its elements is kept.
            if (sJarry != null && sJarry.length() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < sJarry.length(); i++) {
                    list.add(sJarry.getString(i));
                }
                entry.setStringList(list);
            }


        } catch (Exception e) {
            ShareHelper.errorLog("", e.toString());
        }

        return entry;
    }

    public void setType(int type) {
    }

    public void setuId(String uId) {
    }
}
