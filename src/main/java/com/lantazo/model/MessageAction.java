/*
 * Parses the optional nested objects of a notification JSON payload into MessageAction instances
 * and attaches them to a NotificationItem. Each of four keys is handled on its own, and an absent
 * key leaves the matching item field untouched. The class itself is a plain holder whose string
 * fields start as empty strings and whose type starts at 0.
 */
package com.lantazo.model;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

public class MessageAction {

    /**
     * Defaults are empty strings, so a branch that sets only some fields, such as actnBtn setting
     * only txt, leaves the others readable without null checks.
     */
    private String msg = "";
    private String value = "";
    private String txt = "";
    private String strmId = "";
    private int type;

    /**
     * All four branches share one try, so a missing required field inside one object (getInt or
     * getString throws) stops the later branches, while objects parsed earlier stay attached to
     * the item.
     */
    public static void getFromJson(JSONObject jsonObject, NotificationItem notificationItem) {
        try {
            if (jsonObject.has("promo")) {
                MessageAction promo = new MessageAction();
                JSONObject proObject = jsonObject.getJSONObject("promo");
                promo.setType(proObject.getInt("type"));
                promo.setMsg(proObject.getString("mg"));
                promo.setValue(proObject.getString("val"));
                notificationItem.setPromo(promo);
            }
            if (jsonObject.has("actnBtn")) {
                MessageAction promo = new MessageAction();
                JSONObject proObject = jsonObject.getJSONObject("actnBtn");
                promo.setTxt(proObject.getString("txt"));
                notificationItem.setActionBtn(promo);
            }
            if (jsonObject.has("viewBtn")) {
                MessageAction promo = new MessageAction();
                JSONObject proObject = jsonObject.getJSONObject("viewBtn");
                promo.setType(proObject.getInt("type"));
                promo.setTxt(proObject.getString("txt"));
                promo.setStrmId(proObject.getString(ApiKeys.entryId));
                notificationItem.setViewBtn(promo);
            }
            if (jsonObject.has("body")) {
                MessageAction promo = new MessageAction();
                JSONObject proObject = jsonObject.getJSONObject("body");
                promo.setType(proObject.getInt("type"));
                // Only here is val optional: optString yields an empty string when the key is
                // absent instead of throwing.
                promo.setValue(proObject.optString("val"));

                notificationItem.setBodyType(promo);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller never sees an exception from this
            // method.
            ShareHelper.errorLog("", e.toString() + "");
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getStrmId() {
        return strmId;
    }

    public String getTxt() {
        return txt;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStrmId(String strmId) {
        this.strmId = strmId;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
