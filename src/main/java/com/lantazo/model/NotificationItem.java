/*
 * Builds a notification entry from a JSON object. Required top-level fields are read first; then
 * the optional nested promo, button and body objects are handed to MessageAction.getFromJson,
 * which writes them back through this class's setters. A failure in the required fields yields
 * null, while failures in the nested objects are caught inside MessageAction and still yield an
 * item.
 */
package com.lantazo.model;

import androidx.annotation.Nullable;

import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

public class NotificationItem extends FeedHeaderItem {

    public static int VALUE_ONE = 1;
    public static int VALUE_TWO = 2;
    public static int VALUE_THREE = 3;
    private int profileType;
    private long utId;
    private String title = "";
    private String name = "";

    /**
     * These stay null unless the payload contains the matching key, so readers must check them
     * before use.
     */
    private MessageAction promo;
    private MessageAction actionBtn;
    private MessageAction viewBtn;
    private MessageAction bodyType;


    /**
     * utId, rid, name, the profile image key and ttl are required: if any one is missing, getLong
     * or getString throws and the method returns null. pType is optional and defaults to 0.
     */
    @Nullable
    public static NotificationItem getFromJson(JSONObject jsonObject) {

        try {
            NotificationItem item = new NotificationItem();
            item.setUtId(jsonObject.getLong("utId"));
            item.setPageId(jsonObject.getLong("rid"));
            item.setName(jsonObject.getString("name"));
            item.setIcon(jsonObject.getString(ApiKeys.profileImage));
            item.setTitle(jsonObject.getString("ttl"));
            item.setProfileType(jsonObject.optInt("pType", 0));

            // Runs only after every required field has been read, so a half-built item is never
            // returned; its exceptions are caught inside it.
            MessageAction.getFromJson(jsonObject, item);

            return item;
        } catch (Exception e) {
            ShareHelper.errorLog("" + "CurrencyDTO", e.toString());
        }
        return null;
    }


    public MessageAction getActionBtn() {
        return actionBtn;
    }

    public MessageAction getBodyType() {
        return bodyType;
    }

    public String getName() {
        return name;
    }

    public int getProfileType() {
        return profileType;
    }

    public MessageAction getPromo() {
        return promo;
    }

    public String getTitle() {
        return title;
    }

    public long getUtId() {
        return utId;
    }

    public MessageAction getViewBtn() {
        return viewBtn;
    }

    public void setActionBtn(MessageAction actionBtn) {
        this.actionBtn = actionBtn;
    }

    public void setBodyType(MessageAction bodyType) {
        this.bodyType = bodyType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setPromo(MessageAction promo) {
        this.promo = promo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    public void setViewBtn(MessageAction viewBtn) {
        this.viewBtn = viewBtn;
    }

    public void setIcon(String url) {
    }

    public void setPageId(long id) {
    }
}
