/*
 * Holds a cash-out condition's title, weight and timestamp, built from a JSON object by
 * parseCashoutCondition. Conditions sort by ascending weight. The id read from JSON is passed to
 * setId, which does not store it.
 */
package com.lantazo.communitywork.model;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class CashoutCondition implements Serializable, Comparable<CashoutCondition> {
    private String title = "";
    private int weight;
    private long time = 0;

    public CashoutCondition() {
    }

    /**
     * The opt getters return defaults (0 or an empty string) for missing keys instead of throwing.
     * A null jsonObject throws inside the try and is caught, so the caller still gets a condition
     * with default fields.
     */
    public static CashoutCondition parseCashoutCondition(JSONObject jsonObject) {
        CashoutCondition condition = new CashoutCondition();
        try {
            condition.setId(jsonObject.optInt(ApiKeys.entryId));
            condition.setTitle(jsonObject.optString("ttl"));
            condition.setTime(jsonObject.optLong(ApiKeys.timestamp));
            condition.setWeight(jsonObject.optInt("wgt"));
        } catch (Exception ex) {

        }
        return condition;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setId(int id) {
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(CashoutCondition model) {
        // Sorts by ascending weight: this weight 3 against another weight 5 gives -1, so this
        // condition comes first; equal weights give 0.
        return (model.getWeight() > this.weight ?
                -1 : (model.getWeight() < this.weight ?
                1 : 0));

    }
}
